/*
 * Backs the summary tab of a cooling quotation editor: it shows the quotation's part, consumable,
 * labor, additional-article, discount and total sums, and edits per-category discounts and
 * interest, billing, payment, delivery, supplier, labor type and terms settings. initialize binds
 * the inputs to the inherited readOnly flag, builds the option lists, groups the per-category
 * controls into index-aligned arrays and starts an asynchronous load of labor types. fillDetails
 * copies a quotation into the form, refreshQuotationValues redraws only the computed sums, and
 * fillQuotationWithFormData writes the form back. setParent must run before btnDetailsClick or
 * initValidations, because both read the parent pane.
 */
package com.bralador.asq.client.ui.controller.cooling;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum;
import com.bralador.asq.client.model.enumeration.InterestApplicationFrequencyEnum;
import com.bralador.asq.client.model.enumeration.LaborTypeEnum;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.quotation.PartService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.component.AsqCheckBoxControl;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqComboBoxValueControl;
import com.bralador.asq.client.ui.component.AsqLabelControl;
import com.bralador.asq.client.ui.component.AsqTextField;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.controller.BillingFrequencyWrapper;
import com.bralador.asq.client.ui.controller.BulkOrderWrapper;
import com.bralador.asq.client.ui.controller.CommonSummaryTab;
import com.bralador.asq.client.ui.controller.CompleteDeliveryWrapper;
import com.bralador.asq.client.ui.controller.EnumWrapper;
import com.bralador.asq.client.ui.controller.UserSupplierWrapper;
import com.bralador.asq.client.ui.controller.helper.DiscountInterestHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.DbTask;
import com.bralador.asq.database.entities.AbstractTranslatableEntity;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.utils.CurrencyUtils;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.text.Text;

public class CoolingQuotationSummaryTab extends CommonSummaryTab {

	@FXML
	protected Button btnDetail;

	/**
	 * Option lists behind the combo boxes, built once in initialize; fillDetails matches stored
	 * quotation values against their entries.
	 */
	private ObservableList<BillingFrequencyWrapper> billingFrequencies;
	private ObservableList<EnumWrapper> interestApplications;
	private ObservableList<Integer> paymentTerms;
	/**
	 * Stays null until the labor-type database task succeeds, so any method reading it must run
	 * after that load.
	 */
	private ObservableList<Part> laborTypes;

	/**
	 * Built in initialize in a fixed display order; fillDetails looks up quotation values in these
	 * lists by key.
	 */
	private ObservableList<BulkOrderWrapper> bulkOrders;
	private ObservableList<CompleteDeliveryWrapper> completeDeliveries;

	/**
	 * Filled by Utils.prepareSuppliers at the start of fillDetails and searched by id there.
	 */
	private final ObservableList<UserSupplierWrapper> suppliers = FXCollections.observableArrayList();
	/**
	 * Owning edit pane, set through setParent; it supplies the quotation for the details dialog
	 * and the validator for initValidations.
	 */
	private CoolingSystemEditPane parent;

	// Labels
	@FXML
	private Text txtPartsTotal;

	@FXML
	private Text txtConsumablesTotal;

	@FXML
	private AsqLabelControl lblLaborSum;

	@FXML
	private AsqComboBoxValueControl<Part> comboLaborType;

	@FXML
	private Text txtLaborTotal;

	@FXML
	private AsqTextFieldControl txtFixedLaborFee;

	@FXML
	private Text txtAdditionalTotal;

	@FXML
	private AsqLabelControl lblAdditionalParts;

	@FXML
	private AsqLabelControl lblAdditionalConsumables;

	@FXML
	private Text txtDiscountTotal;

	// Global Discount and Interest
	@FXML
	private CheckBox checkLaborDealerFlag;

	@FXML
	private CheckBox checkAdditionalArticlesDealerFlag;

	@FXML
	private CheckBox checkPartsDealerFlag;

	@FXML
	private CheckBox checkConsumableDealerFlag;

	@FXML
	private AsqTextField txtHeaderDiscount;

	@FXML
	private AsqTextField txtHeaderInterest;

	@FXML
	private Button btnApply;

	// Additional Discount and Interest entries
	@FXML
	private CheckBox checkPartDiscount;

	@FXML
	private AsqTextField txtPartDiscount;

	@FXML
	private AsqTextField txtPartInterest;

	@FXML
	private AsqTextField txtPartFixedDiscount;

	@FXML
	private CheckBox checkConsumableDiscount;

	@FXML
	private AsqTextField txtConsumableDiscount;

	@FXML
	private AsqTextField txtConsumableInterest;

	@FXML
	private AsqTextField txtConsumableFixedDiscount;

	@FXML
	private CheckBox checkLaborDiscount;

	@FXML
	private AsqTextField txtLaborDiscount;

	@FXML
	private AsqTextField txtLaborInterest;

	@FXML
	private AsqTextField txtLaborFixedDiscount;

	@FXML
	private CheckBox checkAdditionalArticlesDiscount;

	@FXML
	private AsqTextField txtAdditionalArticlesDiscount;

	@FXML
	private AsqTextField txtAdditionalArticlesInterest;

	@FXML
	private AsqTextField txtAdditionalArticlesFixedDiscount;

	@FXML
	private AsqLabelControl lblPartDiscountSum;

	@FXML
	private AsqLabelControl lblConsumableDiscountSum;

	@FXML
	private AsqLabelControl lblLaborDiscountSum;

	@FXML
	private AsqLabelControl lblAdditionalArticlesDiscountSum;

	@FXML
	private Text txtTotalSum;

	@FXML
	private AsqComboBoxControl<BillingFrequencyWrapper> comboBillingFrequency;

	@FXML
	private AsqComboBoxControl<Integer> comboPaymentTerm;

	@FXML
	private AsqComboBoxControl<EnumWrapper> comboInterestApplication;

	@FXML
	private AsqCheckBoxControl checkTermsOfService;

	@FXML
	private AsqComboBoxControl<UserSupplierWrapper> comboSuppliers;
	
	@FXML
	private AsqLabelControl lbLaborMileage;
	
	@FXML
	private CheckBox sapIntegrated;

	@FXML
	private AsqCheckBoxControl orderCombination;

	@FXML
	private AsqComboBoxControl<BulkOrderWrapper> comboBulkOrder;

	@FXML
	private AsqComboBoxControl<CompleteDeliveryWrapper> comboCompleteDelivery;

	/**
	 * Five parallel arrays, one slot per DiscountInterestTypeEnum constant, where slot getValue()
	 * - 1 holds that category's control. The helper receives all five together, so a category
	 * keeps the same index in every array.
	 */
	private AsqTextField[] txtInterests;
	private AsqTextField[] txtDiscounts;
	private AsqTextField[] txtFixedDiscounts;
	private CheckBox[] checkDiscounts;
	private CheckBox[] checkDealerFlags;
	/**
	 * Created in initialize with the cooling subset of discount and interest categories; it moves
	 * values between these arrays and the quotation.
	 */
	private DiscountInterestHelper discountInterestHelper;

	/**
	 * Opens the labour and mileage dialog for the parent's quotation, owned by the main stage;
	 * parent must already be set.
	 */
	@FXML
	protected void btnDetailsClick(final ActionEvent event) {
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		AsqDialogBuilder.createQuotationLabourAndMileageDialog(applicationService.getMainSceneController().getStage(), parent.getObject(), parent).show();
	}
	

	/**
	 * Classpath location of the FXML layout for this tab.
	 */
	@Override
	public String getSceneFile() {
		return "fxml/cooling/quotationSummaryTab.fxml";
	}

	@Override
	public void initialize(final URL url, final ResourceBundle rb) {
		// Runs first so that the inherited setup is done before this method uses resourceBundle
		// and readOnly.
		super.initialize(url, rb);

		discountInterestHelper= new DiscountInterestHelper(resourceBundle, DiscountInterestTypeEnum.getCoolingDiscountsAndInterests());

		// Each input's disabled state follows readOnly, so flipping that one property locks or
		// unlocks the whole tab.
		txtHeaderInterest.disableProperty().bind(readOnly);
		txtHeaderDiscount.disableProperty().bind(readOnly);
		btnApply.disableProperty().bind(readOnly);
		txtPartInterest.disableProperty().bind(readOnly);
		txtPartDiscount.disableProperty().bind(readOnly);
		txtPartFixedDiscount.disableProperty().bind(readOnly);
		checkPartDiscount.disableProperty().bind(readOnly);
		txtConsumableInterest.disableProperty().bind(readOnly);
		txtConsumableDiscount.disableProperty().bind(readOnly);
		txtConsumableFixedDiscount.disableProperty().bind(readOnly);
		checkConsumableDiscount.disableProperty().bind(readOnly);
		txtLaborInterest.disableProperty().bind(readOnly);
		txtLaborDiscount.disableProperty().bind(readOnly);
		txtLaborFixedDiscount.disableProperty().bind(readOnly);
		checkLaborDiscount.disableProperty().bind(readOnly);
		//Hide Additional Articles completely
		txtAdditionalArticlesInterest.setVisible(false);
		txtAdditionalArticlesDiscount.setVisible(false);
		txtAdditionalArticlesFixedDiscount.setVisible(false);
		checkAdditionalArticlesDiscount.disableProperty().bind(readOnly);		
		comboBillingFrequency.disableProperty().bind(readOnly);
		comboPaymentTerm.disableProperty().bind(readOnly);
		comboInterestApplication.disableProperty().bind(readOnly);
		sapIntegrated.disableProperty().bind(readOnly);
		orderCombination.disableProperty().bind(readOnly);
		comboBulkOrder.disableProperty().bind(readOnly);
		comboCompleteDelivery.disableProperty().bind(readOnly);
		checkTermsOfService.disableProperty().bind(readOnly);
		comboSuppliers.disableProperty().bind(readOnly);
		txtFixedLaborFee.disableProperty().bind(readOnly);
		comboLaborType.disableProperty().bind(readOnly);
		btnDetail.disableProperty().bind(readOnly);

		// The enum's getValue() is used as a 1-based index: a constant whose value is 1 goes to
		// slot 0, and each array is sized to the number of constants.
		this.txtInterests = new AsqTextField[DiscountInterestTypeEnum.values().length];
		txtInterests[DiscountInterestTypeEnum.PARTS.getValue() - 1] = txtPartInterest;
		txtInterests[DiscountInterestTypeEnum.LABOR.getValue() - 1] = txtLaborInterest;
		txtInterests[DiscountInterestTypeEnum.CONSUMABLES.getValue() - 1] = txtConsumableInterest;
		txtInterests[DiscountInterestTypeEnum.ADDITIONAL_ARTICLES.getValue() - 1] = txtAdditionalArticlesInterest;

		this.txtDiscounts = new AsqTextField[DiscountInterestTypeEnum.values().length];
		txtDiscounts[DiscountInterestTypeEnum.PARTS.getValue() - 1] = txtPartDiscount;
		txtDiscounts[DiscountInterestTypeEnum.LABOR.getValue() - 1] = txtLaborDiscount;
		txtDiscounts[DiscountInterestTypeEnum.CONSUMABLES.getValue() - 1] = txtConsumableDiscount;
		txtDiscounts[DiscountInterestTypeEnum.ADDITIONAL_ARTICLES.getValue() - 1] = txtAdditionalArticlesDiscount;

		this.txtFixedDiscounts = new AsqTextField[DiscountInterestTypeEnum.values().length];
		txtFixedDiscounts[DiscountInterestTypeEnum.PARTS.getValue() - 1] = txtPartFixedDiscount;
		txtFixedDiscounts[DiscountInterestTypeEnum.LABOR.getValue() - 1] = txtLaborFixedDiscount;
		txtFixedDiscounts[DiscountInterestTypeEnum.CONSUMABLES.getValue() - 1] = txtConsumableFixedDiscount;
		txtFixedDiscounts[DiscountInterestTypeEnum.ADDITIONAL_ARTICLES.getValue() - 1] = txtAdditionalArticlesFixedDiscount;

		this.checkDiscounts = new CheckBox[DiscountInterestTypeEnum.values().length];
		checkDiscounts[DiscountInterestTypeEnum.PARTS.getValue() - 1] = checkPartDiscount;
		checkDiscounts[DiscountInterestTypeEnum.LABOR.getValue() - 1] = checkLaborDiscount;
		checkDiscounts[DiscountInterestTypeEnum.CONSUMABLES.getValue() - 1] = checkConsumableDiscount;
		checkDiscounts[DiscountInterestTypeEnum.ADDITIONAL_ARTICLES.getValue() - 1] = checkAdditionalArticlesDiscount;

		this.checkDealerFlags = new CheckBox[DiscountInterestTypeEnum.values().length];
		checkDealerFlags[DiscountInterestTypeEnum.PARTS.getValue() - 1] = checkPartsDealerFlag;
		checkDealerFlags[DiscountInterestTypeEnum.LABOR.getValue() - 1] = checkLaborDealerFlag;
		checkDealerFlags[DiscountInterestTypeEnum.CONSUMABLES.getValue() - 1] = checkConsumableDealerFlag;
		checkDealerFlags[DiscountInterestTypeEnum.ADDITIONAL_ARTICLES.getValue() - 1] = checkAdditionalArticlesDealerFlag;

		// Entries are listed in display order, not numeric order (6 comes before 5). fillDetails
		// falls back to index 1 of this list, the wrapper built with 2.
		billingFrequencies = FXCollections.observableList(new ArrayList<BillingFrequencyWrapper>());
		billingFrequencies.add(new BillingFrequencyWrapper(1));
		billingFrequencies.add(new BillingFrequencyWrapper(2));
		billingFrequencies.add(new BillingFrequencyWrapper(3));
		billingFrequencies.add(new BillingFrequencyWrapper(4));
		billingFrequencies.add(new BillingFrequencyWrapper(6));
		billingFrequencies.add(new BillingFrequencyWrapper(5));

		// Display order again differs from the numeric keys; the keys are what the quotation
		// stores.
		bulkOrders = FXCollections.observableList(new ArrayList<BulkOrderWrapper>());
		bulkOrders.add(new BulkOrderWrapper(1));
		bulkOrders.add(new BulkOrderWrapper(4));
		bulkOrders.add(new BulkOrderWrapper(5));
		bulkOrders.add(new BulkOrderWrapper(6));
		bulkOrders.add(new BulkOrderWrapper(7));
		bulkOrders.add(new BulkOrderWrapper(2));
		bulkOrders.add(new BulkOrderWrapper(3));
		comboBulkOrder.setItems(bulkOrders);
		completeDeliveries = FXCollections.observableList(new ArrayList<CompleteDeliveryWrapper>());
		completeDeliveries.add(new CompleteDeliveryWrapper(1));
		completeDeliveries.add(new CompleteDeliveryWrapper(2));
		completeDeliveries.add(new CompleteDeliveryWrapper(3));
		comboCompleteDelivery.setItems(completeDeliveries);

		// Offered payment terms in ascending order; fillDetails selects 30 when the quotation has
		// none.
		paymentTerms = FXCollections.observableList(new ArrayList<Integer>());
		paymentTerms.add(8);
		paymentTerms.add(10);
		paymentTerms.add(15);
		paymentTerms.add(20);
		paymentTerms.add(30);
		paymentTerms.add(45);
		paymentTerms.add(60);

		comboBillingFrequency.setItems(billingFrequencies);
		comboPaymentTerm.setItems(paymentTerms);

		// ANNUAL comes first because both fillDetails branches fall back to the first entry.
		interestApplications = FXCollections.observableList(new ArrayList<EnumWrapper>());
		interestApplications.add(new EnumWrapper(InterestApplicationFrequencyEnum.ANNUAL));
		interestApplications.add(new EnumWrapper(InterestApplicationFrequencyEnum.EVERY_6_MONTHS));
		comboInterestApplication.setItems(interestApplications);

		// Clears the labor fields and discount-sum labels until a quotation is loaded. The
		// fixed-fee field shows the active currency as its unit.
		txtFixedLaborFee.setText("");
		final String currencyName = Utils.getActiveCurrencyName();
		txtFixedLaborFee.setMeasurementUnit(currencyName);
		txtLaborTotal.setText("");
		lblPartDiscountSum.setValue("");
		lblConsumableDiscountSum.setValue("");
		lblLaborSum.setValue("");
		lbLaborMileage.setValue("");
		lblLaborDiscountSum.setValue("");
		lblAdditionalArticlesDiscountSum.setValue("");

		// Each Part in the labor-type combo is shown by its translated name.
		comboLaborType.setFormatter(AbstractTranslatableEntity::getName);

		// Starts the asynchronous load; the combo stays empty until the task succeeds.
		loadAndProcessLaborTypes();
		
		// Shows a warning only on a change from selected to cleared, not when the box is ticked.
		// The listener also fires on programmatic changes, such as those made by fillDetails.
		weak.addChangeListener(checkTermsOfService.selectedProperty(), (observable, oldValue, newValue) -> {
			if (Boolean.TRUE.equals(oldValue) && Boolean.FALSE.equals(newValue)) {
				final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
				applicationService.showWarningDialog(resourceBundle.getString("useDefaultTerms.warning.text"));
			}
		});
	}

	/**
	 * Wraps the part-service query in a DbTask and hands it to the shared DatabaseExecutor with a
	 * handler that runs once the task succeeds.
	 */
	private void loadAndProcessLaborTypes() {
		final DbTask<List<Part>> loadTask = new DbTask<List<Part>>() {
			@Override
			protected List<Part> processTask() throws Exception {
				final PartService partService = ApplicationContext.getBean(PartService.class);
				return partService.getLaborTypes();
			}
		};

		// On success, stores the loaded parts, makes them the combo's items and selects nothing.
		final EventHandler<WorkerStateEvent> successEventHandler = (event) -> {
			laborTypes = FXCollections.observableList(loadTask.getValue());
			comboLaborType.setItems(laborTypes);
			comboLaborType.select(null);
		};

		// Submitting only queues the task; executeSubmittedTasks starts the queued work.
		DatabaseExecutor.getInstance().submitDbTask(loadTask, successEventHandler);
		DatabaseExecutor.getInstance().executeSubmittedTasks();
	}


	/**
	 * Copies a quotation into the form, or resets it to defaults when the quotation is null. The
	 * computed sums are filled only for a non-null quotation; refreshQuotationValues clears them
	 * for null.
	 */
	public void fillDetails(final CoolingQuotation quote) {
		// Runs before the null check, so the supplier list is prepared in both branches.
		Utils.prepareSuppliers(quote, suppliers, comboSuppliers);
		
		// Null branch: chooses defaults for some controls, while billing frequency, payment term,
		// bulk order and the terms checkbox keep their current state.
		if (quote == null) {
			txtFixedLaborFee.setText("");
			comboInterestApplication.select(interestApplications.getFirst());
			discountInterestHelper.resetUiValues(txtInterests, txtDiscounts, checkDiscounts, checkDealerFlags, txtFixedDiscounts);
			// getFirst() needs the labor-type load to have finished and returned at least one
			// part; a null list or an empty list makes this call throw.
			comboLaborType.select(laborTypes.getFirst());
			comboCompleteDelivery.select(completeDeliveries.getFirst());
			sapIntegrated.setSelected(true);
			orderCombination.setSelected(true);
		} else {
			// The helper fills all five control arrays from the quotation in one call.
			discountInterestHelper.fillFormWithQuotationData(quote,txtInterests, txtDiscounts, checkDiscounts, checkDealerFlags, txtFixedDiscounts);
			// Each lookup below compares the stored key with compareTo; when no entry matches, the
			// combo keeps its previous selection.
			Integer value = quote.getInterestApplicationFrequency();
			if (value != null) {
				for (final EnumWrapper ew : interestApplications) {
					if (value.compareTo(ew.getKey()) == 0) {
						comboInterestApplication.select(ew);
						break;
					}
				}
			} else {
				comboInterestApplication.select(interestApplications.getFirst());
			}

			value = quote.getBillingFrequency();
			if (value != null) {
				for (final BillingFrequencyWrapper bwf : billingFrequencies) {
					if (value.compareTo(bwf.getFrequency()) == 0) {
						comboBillingFrequency.select(bwf);
						break;
					}
				}
			} else {
				// Default when the quotation has no billing frequency: the second list entry, the
				// wrapper built with 2, not the first.
				comboBillingFrequency.select(billingFrequencies.get(1));
			}

			value = quote.getPaymentTerm();
			if (value != null) {
				for (final Integer pt : paymentTerms) {
					if (value.compareTo(pt) == 0) {
						comboPaymentTerm.select(pt);
						break;
					}
				}
			} else {
				// Selects by value; 30 is in paymentTerms, so it matches that entry.
				comboPaymentTerm.select(30); // default payment term
			}

			// No else branch: a quotation without a bulk order leaves the combo as it was.
			value = quote.getBulkOrder();
			if (value != null) {
				for (final BulkOrderWrapper bo : bulkOrders) {
					if (value.compareTo(bo.getBulkOrder()) == 0) {
						comboBulkOrder.select(bo);
						break;
					}
				}
			}

			value = quote.getCompleteDelivery();
			if (value != null) {
				for (final CompleteDeliveryWrapper cd : completeDeliveries) {
					if (value.compareTo(cd.getCompleteDelivery()) == 0) {
						comboCompleteDelivery.select(cd);
						break;
					}
				}
			} else {
				comboCompleteDelivery.select(completeDeliveries.getFirst());
			}

			// Suppliers are matched with equals on the id; with no stored id, the first supplier
			// is chosen, or none when the list is empty.
			Integer id = quote.getUserSupplierId();
			if (id != null) {
				for (final UserSupplierWrapper supp : suppliers) {
					if (supp.getId().equals(id)) {
						comboSuppliers.select(supp);
						break;
					}
				}
			} else {
				if (!suppliers.isEmpty()) {
					comboSuppliers.select(suppliers.getFirst());
				}
			}
			sapIntegrated.setSelected(quote.isSapIntegrated());
			orderCombination.setSelected(quote.isOrderCombination());
			checkTermsOfService.setSelected(quote.isUseBraladorTermsOfService());
			
			// Each sum is formatted and followed by a space and the active currency name.
			final String currencyName = Utils.getActiveCurrencyName();
			txtPartsTotal.setText(StringUtils.convertCurrency(quote.getNonAdditionalPartSum()) + " " + currencyName);
			txtConsumablesTotal.setText(StringUtils.convertCurrency(quote.getNonAdditionalConsumableSum()) + " " + currencyName);
			txtLaborTotal.setText(StringUtils.convertCurrency(quote.getLaborTotalSum()) + " " + currencyName);
			lblLaborSum.setValue(StringUtils.convertCurrency(quote.getLaborSum()) + " " + currencyName);
			// Mileage goes through CurrencyUtils, which takes the currency name itself instead of
			// having it appended here.
			lbLaborMileage.setValue(CurrencyUtils.convertToCurrency(quote.getLaborMileage(), currencyName));
			// The fixed fee is shown with two decimal places and no unit suffix, since the field
			// already shows the currency as its unit.
			txtFixedLaborFee.setText(StringUtils.convertBigDecimal(quote.getFixedLaborFee(), 2));
			txtAdditionalTotal.setText(StringUtils.convertCurrency(quote.getAdditionalTotalSum()) + " " + currencyName);
			lblAdditionalParts.setValue(StringUtils.convertCurrency(quote.getAdditionalPartSum()) + " " + currencyName);
			lblAdditionalConsumables.setValue(StringUtils.convertCurrency(quote.getAdditionalConsumableSum()) + " " + currencyName);
			txtDiscountTotal.setText(StringUtils.convertCurrency(quote.getDiscountSum()) + " " + currencyName);
			lblPartDiscountSum.setValue(StringUtils.convertCurrency(quote.getPartDiscountSum()) + " " + currencyName);
			lblConsumableDiscountSum.setValue(StringUtils.convertCurrency(quote.getConsumableDiscountSum()) + " " + currencyName);
			lblLaborDiscountSum.setValue(StringUtils.convertCurrency(quote.getLaborDiscountSum()) + " " + currencyName);
			lblAdditionalArticlesDiscountSum.setValue(StringUtils.convertCurrency(quote.getAdditionalArticlesDiscountSum()) + " " + currencyName);

			// Maps the stored LaborTypeEnum to a loaded Part by comparing the part's article
			// number with the enum's article; with no stored type, the first loaded part is
			// selected.
			LaborTypeEnum laborType = quote.getLaborType();
			if (laborType != null) {
				for (Part part : laborTypes) {
					if (part.getPartArticleNumber().equals(laborType.getArticle())) {
						comboLaborType.select(part);
						break;
					}
				}
			} else {
				comboLaborType.select(laborTypes.getFirst());
			}

			txtTotalSum.setText(StringUtils.convertCurrency(quote.getTotalSum()) + " " + currencyName);
		}
	}

	/**
	 * Redraws only the computed sums, so it can run after a recalculation without touching inputs
	 * the user is editing. A null quotation blanks every sum.
	 */
	public void refreshQuotationValues(final CoolingQuotation quote) {
		if (quote != null) {
			final String currencyName = Utils.getActiveCurrencyName();
			txtPartsTotal.setText(StringUtils.convertCurrency(quote.getNonAdditionalPartSum()) + " " + currencyName);
			txtConsumablesTotal.setText(StringUtils.convertCurrency(quote.getNonAdditionalConsumableSum()) + " " + currencyName);
			txtLaborTotal.setText(StringUtils.convertCurrency(quote.getLaborTotalSum()) + " " + currencyName);
			lblLaborSum.setValue(StringUtils.convertCurrency(quote.getLaborSum()) + " " + currencyName);
			lbLaborMileage.setValue(CurrencyUtils.convertToCurrency(quote.getLaborMileage(), currencyName));
			txtAdditionalTotal.setText(StringUtils.convertCurrency(quote.getAdditionalTotalSum()) + " " + currencyName);
			lblAdditionalParts.setValue(StringUtils.convertCurrency(quote.getAdditionalPartSum()) + " " + currencyName);
			lblAdditionalConsumables.setValue(StringUtils.convertCurrency(quote.getAdditionalConsumableSum()) + " " + currencyName);
			txtDiscountTotal.setText(StringUtils.convertCurrency(quote.getDiscountSum()) + " " + currencyName);
			lblPartDiscountSum.setValue(StringUtils.convertCurrency(quote.getPartDiscountSum()) + " " + currencyName);
			lblConsumableDiscountSum.setValue(StringUtils.convertCurrency(quote.getConsumableDiscountSum()) + " " + currencyName);
			lblLaborDiscountSum.setValue(StringUtils.convertCurrency(quote.getLaborDiscountSum()) + " " + currencyName);
			lblAdditionalArticlesDiscountSum.setValue(StringUtils.convertCurrency(quote.getAdditionalArticlesDiscountSum()) + " " + currencyName);
			txtTotalSum.setText(StringUtils.convertCurrency(quote.getTotalSum()) + " " + currencyName);
		} else {
			// Null quotation: every sum field and label is cleared.
			txtPartsTotal.setText("");
			txtConsumablesTotal.setText("");
			txtLaborTotal.setText("");
			lblLaborSum.setValue("");
			lbLaborMileage.setValue("");
			txtAdditionalTotal.setText("");
			lblAdditionalParts.setValue("");
			lblAdditionalConsumables.setValue("");
			txtDiscountTotal.setText("");
			lblPartDiscountSum.setValue("");
			lblConsumableDiscountSum.setValue("");
			lblLaborDiscountSum.setValue("");
			lblAdditionalArticlesDiscountSum.setValue("");
			txtTotalSum.setText("");
		}
	}

	/**
	 * Writes the form back into q, which must not be null. Most cleared combos store null, but
	 * bulk order and labor type stay unchanged and complete delivery gets a default.
	 */
	public void fillQuotationWithFormData(final CoolingQuotation q) {
		discountInterestHelper.updateQuotationWithFormData(q, txtInterests, txtDiscounts, checkDiscounts, checkDealerFlags, txtFixedDiscounts);

		if (comboInterestApplication.getSelectedItem() != null) {
			q.setInterestApplicationFrequency(comboInterestApplication.getSelectedItem().getKey());
		} else {
			q.setInterestApplicationFrequency(null);
		}

		if (comboBillingFrequency.getSelectedItem() != null) {
			q.setBillingFrequency(comboBillingFrequency.getSelectedItem().getFrequency());
		} else {
			q.setBillingFrequency(null);
		}

		if (comboPaymentTerm.getSelectedItem() != null) {
			q.setPaymentTerm(comboPaymentTerm.getSelectedItem());
		} else {
			q.setPaymentTerm(null);
		}

		q.setSapIntegrated(sapIntegrated.isSelected());
		q.setOrderCombination(orderCombination.isSelected());
		// With nothing selected, the quotation's existing bulk order is kept, not cleared.
		if (comboBulkOrder.getSelectedItem() != null) {
			q.setBulkOrder(comboBulkOrder.getSelectedItem().getBulkOrder());
		}
		if (comboCompleteDelivery.getSelectedItem() != null) {
			q.setCompleteDelivery(comboCompleteDelivery.getSelectedItem().getCompleteDelivery());
		} else {
			// No complete-delivery selection stores 1, the key of the list's first entry.
			q.setCompleteDelivery(1);
		}

		if (comboSuppliers.getSelectedItem() != null) {
			q.setUserSupplierId(comboSuppliers.getSelectedItem().getId());
		} else {
			q.setUserSupplierId(null);
		}

		// Empty text clears the fee; other text is parsed by StringUtils.parseBigDecimal, with its
		// range left to the validation set up in initValidations.
		if (!StringUtils.isEmpty(txtFixedLaborFee.getText())) {
			q.setFixedLaborFee(StringUtils.parseBigDecimal(txtFixedLaborFee.getText()));
		} else {
			q.setFixedLaborFee(null);
		}

		// Reverse of the mapping in fillDetails: the first LaborTypeEnum whose article equals the
		// selected part's article number is stored. With no match, the quotation keeps its current
		// labor type.
		if (comboLaborType.getSelectedItem() != null) {
			Part selectedLaborType = comboLaborType.getSelectedItem();
			for (LaborTypeEnum laborType : LaborTypeEnum.values()) {
				if (laborType.getArticle().equals(selectedLaborType.getPartArticleNumber())) {
					q.setLaborType(laborType);
					break;
				}
			}
		}
		
		// Stores the state of the terms checkbox as the quotation's flag for using Bralador's
		// terms of service.
		q.setUseBraladorTermsOfService(checkTermsOfService.isSelected());

	}

	/**
	 * Must be called before initValidations and before the details button is used.
	 */
	public final void setParent(final CoolingSystemEditPane parent) {
		this.parent = parent;
	}

	/**
	 * Registers a 0 to 99999999.99 decimal range check on the fixed labor fee, then the helper's
	 * checks for the category controls. The helper also receives readOnly.
	 */
	public void initValidations() {
		parent
			.getValidator()
			.addDecimalRangeValidation(txtFixedLaborFee, 0, 99999999.99, resourceBundle.getString("common.error.inputInvalid"), GraphicOptionEnum.SHOW_ERROR_CAPTION);
		discountInterestHelper.initializeValidations(txtInterests, txtDiscounts, checkDiscounts, checkDealerFlags, txtFixedDiscounts, parent.getValidator(), readOnly);
	}

	/**
	 * Copies the header discount and header interest into the part, consumable and labor fields;
	 * additional articles are never changed here.
	 */
	@FXML
	public void handleOnApplyAction() {
		// Each header value is checked on its own: with discount "5" and interest "abc", the three
		// discount fields become "5" and the interest fields stay as they were.
		if (NumericUtils.isValidDouble(txtHeaderDiscount.getText())) {
			this.txtPartDiscount.setText(txtHeaderDiscount.getText());
			this.txtConsumableDiscount.setText(txtHeaderDiscount.getText());
			this.txtLaborDiscount.setText(txtHeaderDiscount.getText());
		}
		if (NumericUtils.isValidDouble(txtHeaderInterest.getText())) {
			this.txtPartInterest.setText(txtHeaderInterest.getText());
			this.txtConsumableInterest.setText(txtHeaderInterest.getText());
			this.txtLaborInterest.setText(txtHeaderInterest.getText());
		}

	}


}
