/*
 * JavaFX controller for the summary tab of a milking quotation. It moves data both ways between a
 * MilkingQuotation and the form. In initialize it builds the option lists for the combo boxes,
 * binds most edit controls' disable state to readOnly, and starts an asynchronous load of the
 * labor-type parts. fillDetails copies a quotation into the form, or applies defaults when it is
 * null. fillQuotationSummaryValues redraws the computed totals, and fillQuotationWithFormData
 * writes the user's choices back. The discount, interest, fixed-discount and flag controls for
 * each category are gathered into arrays indexed by DiscountInterestTypeEnum value minus one,
 * which DiscountInterestHelper uses to reset, fill, validate and read them. initialize must run
 * first, and setParent must be called before btnDetailsClick or initValidations, because both read
 * the parent.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum;
import com.bralador.asq.client.model.enumeration.InterestApplicationFrequencyEnum;
import com.bralador.asq.client.model.enumeration.LaborTypeEnum;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.quotation.PartService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.component.AsqCheckBoxControl;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqComboBoxValueControl;
import com.bralador.asq.client.ui.component.AsqLabelControl;
import com.bralador.asq.client.ui.component.AsqMultiControl;
import com.bralador.asq.client.ui.component.AsqTextField;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.controller.BillingFrequencyWrapper;
import com.bralador.asq.client.ui.controller.BulkOrderWrapper;
import com.bralador.asq.client.ui.controller.CommonSummaryTab;
import com.bralador.asq.client.ui.controller.CompleteDeliveryWrapper;
import com.bralador.asq.client.ui.controller.EnumWrapper;
import com.bralador.asq.client.ui.controller.UserSupplierWrapper;
import com.bralador.asq.client.ui.controller.helper.DiscountInterestHelper;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.DbTask;
import com.bralador.asq.database.entities.AbstractSupportContractType;
import com.bralador.asq.database.entities.AbstractTranslatableEntity;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.utils.CurrencyUtils;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * Summary tab controller; the base class supplies resourceBundle, readOnly and weak, which are not
 * declared here.
 */
public class MilkingQuotationSummaryTab extends CommonSummaryTab {
    /**
     * Blank text written into every total, label and input whenever the tab is cleared.
     */
    public static final String EMPTY_VALUE = "";
    /**
     * Filled by Utils.prepareSuppliers at the start of fillDetails; fillDetails then matches the
     * stored supplier id against these wrappers.
     */
    private final ObservableList<UserSupplierWrapper> suppliers = FXCollections.observableArrayList();

    @FXML protected Button btnDetail;
    /**
     * Read in initialize, initDiscountInterestEditControls and switchToCmsMode to decide whether
     * the digital services controls take part.
     */
    private AsqConfiguration asqConfiguration;

    private ObservableList<BillingFrequencyWrapper> billingFrequencies;
    private ObservableList<EnumWrapper> interestApplications;
    private ObservableList<Integer> paymentTerms;
    private ObservableList<Part> laborTypes;
    private ObservableList<BulkOrderWrapper> bulkOrders;
    private ObservableList<CompleteDeliveryWrapper> completeDeliveries;

    private MilkingSystemEditPane parent;
    /**
     * Re-entrancy guard for the sapIntegrated listener: while true, the listener returns at once.
     * It is raised while fillDetails loads values and while the listener writes back the dialog
     * answer, so neither opens the confirmation dialog.
     */
    private boolean valuesSetProgrammaticallySAPIntegrated;

    @FXML private Text txtPartsTotal;
    @FXML private Text txtConsumablesTotal;
    @FXML private Text txtLinersAndTubesTotal;

    @FXML private AsqLabelControl lblLinersOrCartridgesSum;
    @FXML private AsqLabelControl lblTubesSum;
    @FXML private AsqLabelControl lblUdderHygieneSum;
    @FXML private AsqLabelControl lblCipCleaningSum;
    @FXML private AsqLabelControl lblMilkFiltersSum;
    @FXML private AsqLabelControl lblOilSum;

    /* Labor and mileage */
    @FXML private AsqLabelControl lblLaborSum;
    @FXML private AsqComboBoxValueControl<Part> comboLaborType;

    /* Labor total */
    @FXML private Text txtLaborTotal;
    @FXML private AsqTextFieldControl txtFixedLaborFee;

    /* Additional articles */
    @FXML private Text txtAdditionalTotal;
    @FXML private AsqLabelControl lblAdditionalParts;
    @FXML private AsqLabelControl lblAdditionalConsumables;

    /* Discount and interest header (apply to all) */
    @FXML private AsqTextField txtHeaderDiscount;
    @FXML private AsqTextField txtHeaderInterest;
    @FXML private Button btnApply;

    /* Discount and interest - Parts */
    @FXML private CheckBox checkPartDiscount;
    @FXML private AsqTextField txtPartDiscount;
    @FXML private AsqTextField txtPartInterest;
    @FXML private AsqTextField txtPartFixedDiscount;

    /* Discount and interest - LinersAndTubes */
    @FXML private CheckBox checkLinerOrCartridgeDiscount;
    @FXML private AsqTextField txtLinerOrCartridgeDiscount;
    @FXML private AsqTextField txtLinerOrCartridgeInterest;
    @FXML private AsqTextField txtLinerOrCartridgeFixedDiscount;

    @FXML private CheckBox checkTubeDiscount;
    @FXML private AsqTextField txtTubeDiscount;
    @FXML private AsqTextField txtTubeInterest;
    @FXML private AsqTextField txtTubeFixedDiscount;

    /* Discount and interest - Consumables */
    @FXML private CheckBox checkUdderHygieneDiscount;

    @FXML private CheckBox checkPartsDealerFlag;
    @FXML private CheckBox checkLinerOrCartridgeDealerFlag;
    @FXML private CheckBox checkTubeDealerFlag;
    @FXML private CheckBox checkUdderHygieneDealerFlag;
    @FXML private CheckBox checkCipCleaningDealerFlag;
    @FXML private CheckBox checkFilterDealerFlag;
    @FXML private CheckBox checkOilDealerFlag;
    @FXML private CheckBox checkAdvisoryDealerFlag;
    @FXML private CheckBox checkLaborDealerFlag;
    @FXML private CheckBox checkAdditionalArticlesDealerFlag;

    @FXML private AsqTextField txtUdderHygieneDiscount;
    @FXML private AsqTextField txtUdderHygieneInterest;
    @FXML private AsqTextField txtUdderHygieneFixedDiscount;

    @FXML private CheckBox checkCipCleaningDiscount;
    @FXML private AsqTextField txtCipCleaningDiscount;
    @FXML private AsqTextField txtCipCleaningInterest;
    @FXML private AsqTextField txtCipCleaningFixedDiscount;

    @FXML private CheckBox checkFilterDiscount;
    @FXML private AsqTextField txtFilterDiscount;
    @FXML private AsqTextField txtFilterInterest;
    @FXML private AsqTextField txtFilterFixedDiscount;

    @FXML private CheckBox checkOilDiscount;
    @FXML private AsqTextField txtOilDiscount;
    @FXML private AsqTextField txtOilInterest;
    @FXML private AsqTextField txtOilFixedDiscount;

    /* Discount and interest - Labor */
    @FXML private CheckBox checkLaborDiscount;
    @FXML private AsqTextField txtLaborDiscount;
    @FXML private AsqTextField txtLaborInterest;
    @FXML private AsqTextField txtLaborFixedDiscount;

    /* Discount and interest - Additional articles */
    @FXML private CheckBox checkAdditionalArticlesDiscount;
    @FXML private AsqTextField txtAdditionalArticlesDiscount;
    @FXML private AsqTextField txtAdditionalArticlesInterest;
    @FXML private AsqTextField txtAdditionalArticlesFixedDiscount;

    @FXML private CheckBox checkAdvisoryDiscount;
    @FXML private AsqTextField txtAdvisoryDiscount;
    @FXML private AsqTextField txtAdvisoryInterest;
    @FXML private AsqTextField txtAdvisoryFixedDiscount;

    /* Discount and interest - Digital Services */
    @FXML private AsqMultiControl digitalDiscountAndInterest;
    @FXML private CheckBox checkDigitalDiscount;
    @FXML private AsqTextField txtDigitalDiscount;
    @FXML private AsqTextField txtDigitalInterest;
    @FXML private AsqTextField txtDigitalFixedDiscount;

    /* Totals + general info */
    @FXML private Text txtDiscountTotal;
    @FXML private VBox discountsTotalsFieldContainer;
    @FXML private AsqLabelControl lblPartDiscountSum;
    @FXML private AsqLabelControl lblConsumableDiscountSum;
    @FXML private AsqLabelControl lblLaborDiscountSum;
    @FXML private AsqLabelControl lblLinersAndTubesDiscountSum;
    @FXML private Text txtTotalSum;

    /* General info */
    @FXML private AsqComboBoxControl<BillingFrequencyWrapper> comboBillingFrequency;
    @FXML private AsqComboBoxControl<EnumWrapper> comboInterestApplication;
    @FXML private AsqComboBoxControl<Integer> comboPaymentTerm;

    @FXML private AsqCheckBoxControl checkTermsOfService;
    @FXML private AsqComboBoxControl<UserSupplierWrapper> comboSuppliers;

    @FXML private AsqLabelControl lblAdditionalArticlesDiscountSum;

    /* Technical services */
    @FXML private Text txtAdvisoryTechnicalTotal;

    @FXML private Text txtAdvisoryContractTotal;
    @FXML private AsqLabelControl lblAdvisoryDiscountSum;

    /* Digital services total */
    @FXML private StackPane digitalTotalPane;
    @FXML private Text txtDigitalTotal;
    @FXML private AsqLabelControl lblDigitalDiscountSum;

    /* Support fee total */
    @FXML private StackPane supportFeeTotalPane;
    @FXML private Text txtSupportFeeTotal;

    @FXML private AsqMultiControl linerOrCartridgeDiscountAndInterest;

    @FXML private AsqLabelControl lbLaborMileage;

    /* Support Fee */
    @FXML private StackPane supportFeePane;
    @FXML private AsqTextFieldControl txtYearlySupportFee;
    @FXML private CheckBox sapIntegrated;
    @FXML private AsqCheckBoxControl orderCombination;
    @FXML private AsqComboBoxControl<BulkOrderWrapper> comboBulkOrder;
    @FXML private AsqComboBoxControl<CompleteDeliveryWrapper> comboCompleteDelivery;

    /**
     * The five arrays below hold one slot per DiscountInterestTypeEnum constant at index value
     * minus one; a slot that gets no control stays null.
     */
    private AsqTextField[] txtInterests;
    private AsqTextField[] txtDiscounts;
    private AsqTextField[] txtFixedDiscounts;
    private CheckBox[] checkDiscounts;
    private CheckBox[] checkDealerFlags;

    /**
     * Replaced in initialize by a helper built over the type list that has been filtered by
     * configuration; all later reset, fill, validation and write-back goes through that instance.
     */
    private DiscountInterestHelper discountInterestHelper;

    @FXML
    protected void btnDetailsClick(ActionEvent event) {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        AsqDialogBuilder.createQuotationLabourAndMileageDialog(applicationService.getMainSceneController().getStage(),
                parent.getObject(), parent).show();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Must come first, because resourceBundle, readOnly and weak used below are set up by the
        // base class.
        super.initialize(location, resources);

        discountInterestHelper = new DiscountInterestHelper(resourceBundle,
                DiscountInterestTypeEnum.getMilkingDiscountsAndInterests());

        asqConfiguration = ApplicationContext.getBean(AsqConfiguration.class);
        Collection<DiscountInterestTypeEnum> discountTypes = DiscountInterestTypeEnum.getMilkingDiscountsAndInterests();

        if (!asqConfiguration.isShowFrmFeature()) {
            discountTypes.remove(DiscountInterestTypeEnum.DIGITAL_SERVICES);
        }

        discountInterestHelper = new DiscountInterestHelper(resourceBundle, discountTypes);

        String currencyName = Utils.getActiveCurrencyName();
        // The fixed labor fee field shows the active currency name as its unit.
        txtFixedLaborFee.setMeasurementUnit(currencyName);

        // Hidden until switchToCmsMode or switchToVmsMode decides whether a support fee total
        // applies.
        supportFeeTotalPane.setVisible(false);

        // Digital discount and interest start disabled, and only switchToCmsMode enables them;
        // with the feature flag off they are also hidden together with their total and discount
        // sum.
        digitalDiscountAndInterest.setDisable(true);
        if (!asqConfiguration.isShowFrmFeature()) {
            digitalDiscountAndInterest.setVisible(false);
            digitalTotalPane.setVisible(false);
            lblDigitalDiscountSum.setVisible(false);
        }

        // The labor type combo shows each Part by its translated name.
        comboLaborType.setFormatter(AbstractTranslatableEntity::getName);

        /* disable controls if locked */
        txtHeaderInterest.disableProperty().bind(readOnly);
        txtHeaderDiscount.disableProperty().bind(readOnly);
        btnApply.disableProperty().bind(readOnly);
        txtPartDiscount.disableProperty().bind(readOnly);
        txtPartFixedDiscount.disableProperty().bind(readOnly);
        checkPartDiscount.disableProperty().bind(readOnly);
        txtLaborDiscount.disableProperty().bind(readOnly);
        txtLaborFixedDiscount.disableProperty().bind(readOnly);
        checkLaborDiscount.disableProperty().bind(readOnly);
        checkPartsDealerFlag.disableProperty().bind(readOnly);
        // The additional articles discount, interest and fixed discount fields are hidden, while
        // their checkbox is still bound to readOnly.
        txtAdditionalArticlesInterest.setVisible(false);
        txtAdditionalArticlesDiscount.setVisible(false);
        txtAdditionalArticlesFixedDiscount.setVisible(false);
        checkAdditionalArticlesDiscount.disableProperty().bind(readOnly);
        comboBillingFrequency.disableProperty().bind(readOnly);
        comboPaymentTerm.disableProperty().bind(readOnly);
        checkTermsOfService.disableProperty().bind(readOnly);
        comboSuppliers.disableProperty().bind(readOnly);
        comboInterestApplication.disableProperty().bind(readOnly);
        sapIntegrated.disableProperty().bind(readOnly);
        orderCombination.disableProperty().bind(readOnly);
        comboBulkOrder.disableProperty().bind(readOnly);
        comboCompleteDelivery.disableProperty().bind(readOnly);
        btnDetail.disableProperty().bind(readOnly);
        initDiscountInterestEditControls();

        // Billing frequency codes in display order, with 6 listed before 5. The default
        // billingFrequencies.get(1) used in fillDetails is the wrapper for code 2, which matches
        // the fallback of 2 in fillQuotationWithFormData.
        billingFrequencies = FXCollections.observableList(new ArrayList<>());
        billingFrequencies.add(new BillingFrequencyWrapper(1));
        billingFrequencies.add(new BillingFrequencyWrapper(2));
        billingFrequencies.add(new BillingFrequencyWrapper(3));
        billingFrequencies.add(new BillingFrequencyWrapper(4));
        billingFrequencies.add(new BillingFrequencyWrapper(6));
        billingFrequencies.add(new BillingFrequencyWrapper(5));
        comboBillingFrequency.setItems(billingFrequencies);

        // Bulk order codes in display order; unlike the other combos, none of them is selected by
        // default anywhere in this class.
        bulkOrders = FXCollections.observableList(new ArrayList<>());
        bulkOrders.add(new BulkOrderWrapper(1));
        bulkOrders.add(new BulkOrderWrapper(4));
        bulkOrders.add(new BulkOrderWrapper(5));
        bulkOrders.add(new BulkOrderWrapper(6));
        bulkOrders.add(new BulkOrderWrapper(7));
        bulkOrders.add(new BulkOrderWrapper(2));
        bulkOrders.add(new BulkOrderWrapper(3));
        comboBulkOrder.setItems(bulkOrders);

        // The first entry, code 1, is the default in fillDetails and the fallback in
        // fillQuotationWithFormData.
        completeDeliveries = FXCollections.observableList(new ArrayList<>());
        completeDeliveries.add(new CompleteDeliveryWrapper(1));
        completeDeliveries.add(new CompleteDeliveryWrapper(2));
        completeDeliveries.add(new CompleteDeliveryWrapper(3));
        comboCompleteDelivery.setItems(completeDeliveries);

        // ANNUAL is listed first, so it becomes the selection whenever a quotation has no interest
        // application frequency.
        interestApplications = FXCollections.observableList(new ArrayList<>());
        interestApplications
                .add(new EnumWrapper(InterestApplicationFrequencyEnum.ANNUAL));
        interestApplications
                .add(new EnumWrapper(InterestApplicationFrequencyEnum.EVERY_6_MONTHS));
        comboInterestApplication.setItems(interestApplications);

        // The default payment term of 30 used in fillDetails and fillQuotationWithFormData is one
        // of these entries, so select(30) finds it.
        paymentTerms = FXCollections.observableList(new ArrayList<>());
        paymentTerms.add(8);
        paymentTerms.add(10);
        paymentTerms.add(15);
        paymentTerms.add(20);
        paymentTerms.add(30);
        paymentTerms.add(45);
        paymentTerms.add(60);
        comboPaymentTerm.setItems(paymentTerms);

        txtFixedLaborFee.setText(EMPTY_VALUE);
        txtFixedLaborFee.disableProperty().bind(readOnly);

        // Walks every enum slot: for categories with controls it clears the checkbox and blanks
        // the three text fields, and it checks every dealer flag. Each array is checked for null
        // on its own, since the dealer-flag array has no DIGITAL_SERVICES entry while the others
        // do.
        for (int i = 0; i < DiscountInterestTypeEnum.values().length; i++) {
            if (checkDiscounts[i] != null) {
                checkDiscounts[i].setSelected(false);
                txtDiscounts[i].setText(EMPTY_VALUE);
                txtInterests[i].setText(EMPTY_VALUE);
                txtFixedDiscounts[i].setText(EMPTY_VALUE);
            }

            if (checkDealerFlags[i] != null) {
                checkDealerFlags[i].setSelected(true);
            }
        }

        // Blanks all computed totals and the yearly support fee before any quotation is shown.
        resetQuotationSummaryValues();

        // Only checking the box asks for confirmation, and the answer is written back, so
        // declining unchecks it again. Unchecking never shows a dialog. The guard flag stops the
        // write-back, and any programmatic fill, from re-entering this listener.
        sapIntegrated.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            if (valuesSetProgrammaticallySAPIntegrated) {
                return;
            }
            valuesSetProgrammaticallySAPIntegrated = true;
            if (sapIntegrated.isSelected()) {
                ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
                boolean result = applicationService.showConfirmDialog(resourceBundle.getString("Quotation.SAP.integrated.confirm.text"));

                sapIntegrated.setSelected(result);
            }
            valuesSetProgrammaticallySAPIntegrated = false;
        });

        // Registered through the base class's weak helper. It warns only on a true-to-false
        // transition, and it does not tell user clicks from setSelected calls: if fillDetails
        // loads a quotation with false while the box is checked, the warning also appears.
        weak.addChangeListener(checkTermsOfService.selectedProperty(), new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (Boolean.TRUE.equals(oldValue) && Boolean.FALSE.equals(newValue)) {
                    ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
                    applicationService.showWarningDialog(resourceBundle.getString("useDefaultTerms.warning.text"));
                }
            }
        });

        // Loads labor types in the background; laborTypes stays null until the success handler
        // runs, and fillDetails dereferences it, so it expects this load to have finished.
        loadAndProcessLaborTypes();
        comboLaborType.disableProperty().bind(readOnly);

        // Sets up the yearly support fee field's input format and currency unit.
        initTxtYearlySupportFee(currencyName);
    }

    @Override
    public String getSceneFile() {
        return "fxml/milking/quotationSummaryTab.fxml";
    }

    /**
     * Must be called before btnDetailsClick or initValidations, which both use the parent.
     */
    public final void setParent(MilkingSystemEditPane parent) {
        this.parent = parent;
    }

    /**
     * processTask fetches the labor-type parts through PartService, and the success handler then
     * puts them into the combo. The task is queued with its handler, and the executor is then
     * asked to run the submitted tasks.
     */
    protected void loadAndProcessLaborTypes() {
        DbTask<List<Part>> loadTask = new DbTask<List<Part>>() {
            @Override
            protected List<Part> processTask() throws Exception {
                PartService partService = ApplicationContext.getBean(PartService.class);

                return partService.getLaborTypes();
            }
        };

        EventHandler<WorkerStateEvent> successEventHandler = new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                // Wraps the loaded list so that fillDetails can search it and pick its first
                // element.
                laborTypes = FXCollections.observableList(loadTask.getValue());

                comboLaborType.setItems(laborTypes);
                // Leaves the combo with no selection until fillDetails chooses a labor type.
                comboLaborType.select(null);
            }
        };

        DatabaseExecutor.getInstance().submitDbTask(loadTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Shows a quotation in the form, or defaults when quotation is null. In both cases it needs
     * laborTypes loaded and non-empty, because getFirst on an empty list throws
     * NoSuchElementException.
     */
    public void fillDetails(MilkingQuotation quotation) {
        Utils.prepareSuppliers(quotation, suppliers, comboSuppliers);

        // clear all controls
        if (quotation == null) {
            // Defaults: ANNUAL interest, billing code 2, payment term 30, first complete-delivery
            // code, all three checkboxes ticked and an empty fixed labor fee.
            comboInterestApplication.select(interestApplications.getFirst());
            comboBillingFrequency.select(billingFrequencies.get(1));
            comboPaymentTerm.select(30);
            comboCompleteDelivery.select(completeDeliveries.getFirst());
            sapIntegrated.setSelected(true);
            orderCombination.setSelected(true);
            checkTermsOfService.setSelected(true);
            txtFixedLaborFee.setText(EMPTY_VALUE);

            // Only the helper clears the per-category discount inputs; resetQuotationSummaryValues
            // clears the computed totals.
            discountInterestHelper.resetUiValues(txtInterests, txtDiscounts, checkDiscounts, checkDealerFlags, txtFixedDiscounts);
            resetQuotationSummaryValues();

            comboLaborType.select(laborTypes.getFirst());

            txtYearlySupportFee.setText("");
            txtSupportFeeTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(BigDecimal.ZERO));
        } else {
            // Set for every non-null quotation here, while fillQuotationSummaryValues sets it only
            // for voluntary ones.
            quotation.setCalculateLinersAndTubesSeparately(true);
            // suppress the SAP confirmation while values are filled programmatically; released at the end
            valuesSetProgrammaticallySAPIntegrated = true;

            if (quotation.isVoluntary()) {
                switchToVmsMode(quotation);
                triggerLinerTranslations(true);
            } else {
                switchToCmsMode(quotation);
                // Only a non-voluntary quotation shows its yearly support fee, formatted to two
                // decimals.
                txtYearlySupportFee.setText(StringUtils.convertBigDecimal(quotation.getYearlySupportFee(), 2));
                triggerLinerTranslations(false);
            }

            txtSupportFeeTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(quotation.getSupportTotalSum()));

            // Copies each category's discount, interest, fixed discount, checkbox and dealer flag
            // from the quotation into the matching array slots.
            discountInterestHelper.fillFormWithQuotationData(quotation, txtInterests, txtDiscounts, checkDiscounts, checkDealerFlags, txtFixedDiscounts);

            // Each stored code is matched by compareTo against the listed wrappers, and the first
            // match is selected. If a code matches no entry, the combo keeps its previous
            // selection: a stored billing frequency of 6 selects the fifth wrapper, while a
            // payment term of 25 selects nothing new.
            Integer interestApplicationFrequency = quotation.getInterestApplicationFrequency();
            if (interestApplicationFrequency != null) {
                for (EnumWrapper frequency : interestApplications) {
                    if (interestApplicationFrequency.compareTo(frequency.getKey()) == 0) {
                        comboInterestApplication.select(frequency);

                        break;
                    }
                }
            } else {
                comboInterestApplication.select(interestApplications.getFirst());
            }

            Integer billingFrequency = quotation.getBillingFrequency();
            if (billingFrequency != null) {
                for (BillingFrequencyWrapper frequency : billingFrequencies) {
                    if (billingFrequency.compareTo(frequency.getFrequency()) == 0) {
                        comboBillingFrequency.select(frequency);

                        break;
                    }
                }
            } else {
                comboBillingFrequency.select(billingFrequencies.get(1));
            }

            Integer paymentTerm = quotation.getPaymentTerm();
            if (paymentTerm != null) {
                for (Integer term : paymentTerms) {
                    if (paymentTerm.compareTo(term) == 0) {
                        comboPaymentTerm.select(term);

                        break;
                    }
                }
            } else {
                comboPaymentTerm.select(30);
            }

            // A null bulk order leaves the combo's current selection unchanged, because there is
            // no else branch here.
            Integer bulkOrder = quotation.getBulkOrder();
            if (bulkOrder != null) {
                for (BulkOrderWrapper order : bulkOrders) {
                    if (bulkOrder.compareTo(order.getBulkOrder()) == 0) {
                        comboBulkOrder.select(order);

                        break;
                    }
                }
            }

            Integer completeDelivery = quotation.getCompleteDelivery();
            if (completeDelivery != null) {
                for (CompleteDeliveryWrapper delivery : completeDeliveries) {
                    if (completeDelivery.compareTo(delivery.getCompleteDelivery()) == 0) {
                        comboCompleteDelivery.select(delivery);

                        break;
                    }
                }
            } else {
                comboCompleteDelivery.select(completeDeliveries.getFirst());
            }

            // Suppliers are matched by id with equals; with no stored id, the first supplier is
            // chosen when the list is not empty.
            Integer userSupplierId = quotation.getUserSupplierId();
            if (userSupplierId != null) {
                for (UserSupplierWrapper supplier : suppliers) {
                    if (supplier.getId().equals(userSupplierId)) {
                        comboSuppliers.select(supplier);

                        break;
                    }
                }
            } else {
                if (!suppliers.isEmpty()) {
                    comboSuppliers.select(suppliers.getFirst());
                }
            }

            // The terms-of-service listener is not guarded, so loading false over a checked box
            // shows its warning.
            checkTermsOfService.setSelected(quotation.isUseBraladorTermsOfService());

            // These run while the guard flag is raised, so loading a quotation with sapIntegrated
            // true shows no confirmation dialog.
            sapIntegrated.setSelected(quotation.isSapIntegrated());
            orderCombination.setSelected(quotation.isOrderCombination());

            String currencyName = Utils.getActiveCurrencyName();
            // Parts and consumables totals here include the additional sums, added in DECIMAL64
            // precision: for example 1200.50 + 99.50 gives 1300.00 before formatting.
            // fillQuotationSummaryValues shows the non-additional sums instead.
            txtPartsTotal.setText(StringUtils.convertCurrency(quotation.getPartSum().add(quotation.getAdditionalPartSum(), MathContext.DECIMAL64)) + " " + currencyName);
            lblPartDiscountSum.setValue(StringUtils.convertCurrency(quotation.getPartDiscountSum()) + " " + currencyName);
            txtConsumablesTotal.setText(StringUtils.convertCurrency(quotation.getConsumableSum().add(quotation.getAdditionalConsumableSum(), MathContext.DECIMAL64)) + " " + currencyName);
            txtLinersAndTubesTotal.setText(StringUtils.convertCurrency(quotation.getLinersAndTubesSum()) + " " + currencyName);

            lblConsumableDiscountSum.setValue(StringUtils.convertCurrency(quotation.getConsumableDiscountSum()) + " " + currencyName);
            lblLinersAndTubesDiscountSum.setValue(StringUtils.convertCurrency(quotation.getLinersAndTubesDiscountSum()) + " " + currencyName);
            lblLaborDiscountSum.setValue(StringUtils.convertCurrency(quotation.getLaborDiscountSum()) + " " + currencyName);

            txtLaborTotal.setText(StringUtils.convertCurrency(quotation.getLaborTotalSum()) + " " + currencyName);
            // Mileage is formatted by CurrencyUtils with the currency name passed in, instead of
            // having the name appended.
            lbLaborMileage.setValue(CurrencyUtils.convertToCurrency(quotation.getLaborMileage(), currencyName));
            lblLaborSum.setValue(StringUtils.convertCurrency(quotation.getLaborSum()) + " " + currencyName);
            txtFixedLaborFee.setText(StringUtils.convertBigDecimal(quotation.getFixedLaborFee(), 2));
            lblAdditionalArticlesDiscountSum
                    .setValue(StringUtils.convertCurrency(quotation.getAdditionalArticlesDiscountSum())  + " " + currencyName);
            txtTotalSum.setText(StringUtils.convertCurrency(quotation.getTotalSum()) + " " + currencyName);

            // Filling the form also writes the current total back into the quotation's
            // totalSumQuotation.
            quotation.setTotalSumQuotation(quotation.getTotalSum());

            // A stored labor type is matched to a loaded Part by comparing its article with the
            // part article number; with none stored, the first loaded type is chosen.
            LaborTypeEnum selectedLaborType = quotation.getLaborType();
            if (selectedLaborType != null) {
                for (Part laborType : laborTypes) {
                    if (laborType.getPartArticleNumber().equals(selectedLaborType.getArticle())) {
                        comboLaborType.select(laborType);

                        break;
                    }
                }
            } else {
                comboLaborType.select(laborTypes.getFirst());
            }

            // release flag
            valuesSetProgrammaticallySAPIntegrated = false;
        }
    }

    /**
     * Voluntary mode: the support fee input is hidden, its total shows only when the quotation has
     * a support contract, and digital discounts are disabled.
     */
    public final void switchToVmsMode(MilkingQuotation quotation) {
        this.supportFeePane.setVisible(false);
        this.supportFeeTotalPane.setVisible(quotation.hasSupportContractVms());

        this.digitalDiscountAndInterest.setDisable(true);
    }

    /**
     * Non-voluntary mode: digital discount and interest are enabled, and both support fee panes
     * are shown.
     */
    public final void switchToCmsMode(MilkingQuotation quotation) {
        this.digitalDiscountAndInterest.setDisable(false);
        if (asqConfiguration.isShowFrmFeature()) {
            this.digitalDiscountAndInterest.setDisable(false);
        }
        this.supportFeePane.setVisible(true);
        this.supportFeeTotalPane.setVisible(true);
    }

    /**
     * true switches both liner captions to the liners text; false changes nothing, so each caption
     * keeps whatever text it last had.
     */
    private void triggerLinerTranslations(boolean enable) {
        if (enable) {
            this.lblLinersOrCartridgesSum.setCaption(resourceBundle.getString("quotationSummaryTab.label.discountAndInterest.liners"));
            this.linerOrCartridgeDiscountAndInterest.setCaption(resourceBundle.getString("quotationSummaryTab.label.discountAndInterest.liners"));
        }
    }

    /**
     * Maps each category's controls into the arrays at index getValue() minus one, so a type with
     * value 1 lands in slot 0. Every getValue() used here must lie between 1 and the number of
     * enum constants, or the assignment throws ArrayIndexOutOfBoundsException.
     */
    private void initDiscountInterestEditControls() {
        /* initialize interest text fields */
        this.txtInterests = new AsqTextField[DiscountInterestTypeEnum.values().length];
        this.txtInterests[DiscountInterestTypeEnum.LINERS.getValue() - 1] = txtLinerOrCartridgeInterest;
        this.txtInterests[DiscountInterestTypeEnum.TUBES.getValue() - 1] = txtTubeInterest;
        this.txtInterests[DiscountInterestTypeEnum.UDDER_HYGIENE.getValue() - 1] = txtUdderHygieneInterest;
        this.txtInterests[DiscountInterestTypeEnum.CIP_CLEANING.getValue() - 1] = txtCipCleaningInterest;
        this.txtInterests[DiscountInterestTypeEnum.MILK_FILTERS.getValue() - 1] = txtFilterInterest;
        this.txtInterests[DiscountInterestTypeEnum.OIL.getValue() - 1] = txtOilInterest;
        this.txtInterests[DiscountInterestTypeEnum.ADVISORY_TECHNICAL_SERVICES.getValue() - 1] = txtAdvisoryInterest;
        this.txtInterests[DiscountInterestTypeEnum.PARTS.getValue() - 1] = txtPartInterest;
        this.txtInterests[DiscountInterestTypeEnum.LABOR.getValue() - 1] = txtLaborInterest;
        this.txtInterests[DiscountInterestTypeEnum.ADDITIONAL_ARTICLES.getValue() - 1] = txtAdditionalArticlesInterest;
        this.txtInterests[DiscountInterestTypeEnum.DIGITAL_SERVICES.getValue() - 1] = txtDigitalInterest;

        /* initialize discount text fields */
        this.txtDiscounts = new AsqTextField[DiscountInterestTypeEnum.values().length];
        this.txtDiscounts[DiscountInterestTypeEnum.LINERS.getValue() - 1] = txtLinerOrCartridgeDiscount;
        this.txtDiscounts[DiscountInterestTypeEnum.TUBES.getValue() - 1] = txtTubeDiscount;
        this.txtDiscounts[DiscountInterestTypeEnum.UDDER_HYGIENE.getValue() - 1] = txtUdderHygieneDiscount;
        this.txtDiscounts[DiscountInterestTypeEnum.CIP_CLEANING.getValue() - 1] = txtCipCleaningDiscount;
        this.txtDiscounts[DiscountInterestTypeEnum.MILK_FILTERS.getValue() - 1] = txtFilterDiscount;
        this.txtDiscounts[DiscountInterestTypeEnum.OIL.getValue() - 1] = txtOilDiscount;
        this.txtDiscounts[DiscountInterestTypeEnum.ADVISORY_TECHNICAL_SERVICES.getValue() - 1] = txtAdvisoryDiscount;
        this.txtDiscounts[DiscountInterestTypeEnum.PARTS.getValue() - 1] = txtPartDiscount;
        this.txtDiscounts[DiscountInterestTypeEnum.LABOR.getValue() - 1] = txtLaborDiscount;
        this.txtDiscounts[DiscountInterestTypeEnum.ADDITIONAL_ARTICLES.getValue() - 1] = txtAdditionalArticlesDiscount;
        this.txtDiscounts[DiscountInterestTypeEnum.DIGITAL_SERVICES.getValue() - 1] = txtDigitalDiscount;

        /* initialize fixed discount controls */
        this.txtFixedDiscounts = new AsqTextField[DiscountInterestTypeEnum.values().length];
        this.txtFixedDiscounts[DiscountInterestTypeEnum.LINERS.getValue() - 1] = txtLinerOrCartridgeFixedDiscount;
        this.txtFixedDiscounts[DiscountInterestTypeEnum.TUBES.getValue() - 1] = txtTubeFixedDiscount;
        this.txtFixedDiscounts[DiscountInterestTypeEnum.UDDER_HYGIENE.getValue() - 1] = txtUdderHygieneFixedDiscount;
        this.txtFixedDiscounts[DiscountInterestTypeEnum.CIP_CLEANING.getValue() - 1] = txtCipCleaningFixedDiscount;
        this.txtFixedDiscounts[DiscountInterestTypeEnum.MILK_FILTERS.getValue() - 1] = txtFilterFixedDiscount;
        this.txtFixedDiscounts[DiscountInterestTypeEnum.OIL.getValue() - 1] = txtOilFixedDiscount;
        this.txtFixedDiscounts[DiscountInterestTypeEnum.ADVISORY_TECHNICAL_SERVICES.getValue() - 1] = txtAdvisoryFixedDiscount;
        this.txtFixedDiscounts[DiscountInterestTypeEnum.PARTS.getValue() - 1] = txtPartFixedDiscount;
        this.txtFixedDiscounts[DiscountInterestTypeEnum.LABOR.getValue() - 1] = txtLaborFixedDiscount;
        this.txtFixedDiscounts[DiscountInterestTypeEnum.ADDITIONAL_ARTICLES.getValue() - 1] = txtAdditionalArticlesFixedDiscount;
        this.txtFixedDiscounts[DiscountInterestTypeEnum.DIGITAL_SERVICES.getValue() - 1] = txtDigitalFixedDiscount;

        /* initialize checkboxes */
        this.checkDiscounts = new CheckBox[DiscountInterestTypeEnum.values().length];
        this.checkDiscounts[DiscountInterestTypeEnum.LINERS.getValue() - 1] = checkLinerOrCartridgeDiscount;
        this.checkDiscounts[DiscountInterestTypeEnum.TUBES.getValue() - 1] = checkTubeDiscount;
        this.checkDiscounts[DiscountInterestTypeEnum.UDDER_HYGIENE.getValue() - 1] = checkUdderHygieneDiscount;
        this.checkDiscounts[DiscountInterestTypeEnum.CIP_CLEANING.getValue() - 1] = checkCipCleaningDiscount;
        this.checkDiscounts[DiscountInterestTypeEnum.MILK_FILTERS.getValue() - 1] = checkFilterDiscount;
        this.checkDiscounts[DiscountInterestTypeEnum.OIL.getValue() - 1] = checkOilDiscount;
        this.checkDiscounts[DiscountInterestTypeEnum.ADVISORY_TECHNICAL_SERVICES.getValue() - 1] = checkAdvisoryDiscount;
        this.checkDiscounts[DiscountInterestTypeEnum.PARTS.getValue() - 1] = checkPartDiscount;
        this.checkDiscounts[DiscountInterestTypeEnum.LABOR.getValue() - 1] = checkLaborDiscount;
        this.checkDiscounts[DiscountInterestTypeEnum.ADDITIONAL_ARTICLES.getValue() - 1] = checkAdditionalArticlesDiscount;
        this.checkDiscounts[DiscountInterestTypeEnum.DIGITAL_SERVICES.getValue() - 1] = checkDigitalDiscount;

        /* initialize dealer flag checkboxes */
        this.checkDealerFlags = new CheckBox[DiscountInterestTypeEnum.values().length];
        this.checkDealerFlags[DiscountInterestTypeEnum.LINERS.getValue() - 1] = checkLinerOrCartridgeDealerFlag;
        this.checkDealerFlags[DiscountInterestTypeEnum.TUBES.getValue() - 1] = checkTubeDealerFlag;
        this.checkDealerFlags[DiscountInterestTypeEnum.UDDER_HYGIENE.getValue() - 1] = checkUdderHygieneDealerFlag;
        this.checkDealerFlags[DiscountInterestTypeEnum.CIP_CLEANING.getValue() - 1] = checkCipCleaningDealerFlag;
        this.checkDealerFlags[DiscountInterestTypeEnum.MILK_FILTERS.getValue() - 1] = checkFilterDealerFlag;
        this.checkDealerFlags[DiscountInterestTypeEnum.OIL.getValue() - 1] = checkOilDealerFlag;
        this.checkDealerFlags[DiscountInterestTypeEnum.ADVISORY_TECHNICAL_SERVICES.getValue() - 1] = checkAdvisoryDealerFlag;
        this.checkDealerFlags[DiscountInterestTypeEnum.PARTS.getValue() - 1] = checkPartsDealerFlag;
        this.checkDealerFlags[DiscountInterestTypeEnum.LABOR.getValue() - 1] = checkLaborDealerFlag;
        this.checkDealerFlags[DiscountInterestTypeEnum.ADDITIONAL_ARTICLES.getValue() - 1] = checkAdditionalArticlesDealerFlag;

        if (asqConfiguration.isShowFrmFeature()) {
            this.txtInterests[DiscountInterestTypeEnum.DIGITAL_SERVICES.getValue() - 1] = txtDigitalInterest;
            this.txtDiscounts[DiscountInterestTypeEnum.DIGITAL_SERVICES.getValue() - 1] = txtDigitalDiscount;
            this.checkDiscounts[DiscountInterestTypeEnum.DIGITAL_SERVICES.getValue() - 1] = checkDigitalDiscount;
        }
    }

    /**
     * Registers range checks of 0 to 9.999999999E07, which is 99,999,999.99, for the fixed labor
     * fee and the yearly support fee. It also lets the helper add per-category checks that take
     * readOnly into account. It uses the parent's validator, so setParent must come first.
     */
    public void initValidations() {
        parent.getValidator().addDecimalRangeValidation(txtFixedLaborFee, Integer.valueOf(0),
                Double.valueOf(9.999999999E07), resourceBundle.getString("common.error.inputInvalid"),
                GraphicOptionEnum.SHOW_ERROR_CAPTION);

        discountInterestHelper.initializeValidations(txtInterests, txtDiscounts, checkDiscounts, checkDealerFlags, txtFixedDiscounts,
                parent.getValidator(), readOnly);
        parent.getValidator().addDecimalRangeValidation(txtYearlySupportFee, Integer.valueOf(0),
                Double.valueOf(9.999999999E07), resourceBundle.getString("common.error.inputInvalid"),
                GraphicOptionEnum.SHOW_ERROR_CAPTION);
    }

    /**
     * Blanks every computed total, sum label and the yearly support fee; combo selections and the
     * per-category discount inputs are left unchanged.
     */
    public void resetQuotationSummaryValues() {
        txtPartsTotal.setText(EMPTY_VALUE);
        txtConsumablesTotal.setText(EMPTY_VALUE);
        txtLinersAndTubesTotal.setText(EMPTY_VALUE);
        lblLinersOrCartridgesSum.setValue(EMPTY_VALUE);
        lblTubesSum.setValue(EMPTY_VALUE);
        lblUdderHygieneSum.setValue(EMPTY_VALUE);
        lblCipCleaningSum.setValue(EMPTY_VALUE);
        lblMilkFiltersSum.setValue(EMPTY_VALUE);
        lblOilSum.setValue(EMPTY_VALUE);

        /* Labor total */
        txtLaborTotal.setText(EMPTY_VALUE);
        lblLaborSum.setValue(EMPTY_VALUE);
        lbLaborMileage.setValue(EMPTY_VALUE);

         /* Additional total */
        txtAdditionalTotal.setText(EMPTY_VALUE);
        lblAdditionalParts.setValue(EMPTY_VALUE);
        lblAdditionalConsumables.setValue(EMPTY_VALUE);

        /* Advisory total */
        txtAdvisoryTechnicalTotal.setText(EMPTY_VALUE);

        /* Digital services total */
        txtDigitalTotal.setText(EMPTY_VALUE);

        txtAdvisoryContractTotal.setText(EMPTY_VALUE);

        /* Totals */
        txtDiscountTotal.setText(EMPTY_VALUE);
        lblPartDiscountSum.setValue(EMPTY_VALUE);
        lblConsumableDiscountSum.setValue(EMPTY_VALUE);
        lblLaborDiscountSum.setValue(EMPTY_VALUE);
        lblAdditionalArticlesDiscountSum.setValue(EMPTY_VALUE);
        lblAdvisoryDiscountSum.setValue(EMPTY_VALUE);
        lblDigitalDiscountSum.setValue(EMPTY_VALUE);
        lblLinersAndTubesDiscountSum.setValue(EMPTY_VALUE);
        txtTotalSum.setText(EMPTY_VALUE);
        txtSupportFeeTotal.setText(EMPTY_VALUE);

        txtYearlySupportFee.setText(EMPTY_VALUE);
    }

    /**
     * Redraws the computed totals from the quotation's getters after a recalculation, leaving
     * combos and discount inputs alone; milking must not be null.
     */
    public void fillQuotationSummaryValues(MilkingQuotation milking) {
        String currencyName = Utils.getActiveCurrencyName();

        if (milking.isVoluntary()) {
            milking.setCalculateLinersAndTubesSeparately(true);
            switchToVmsMode(milking);
            triggerLinerTranslations(true);
        } else {
            switchToCmsMode(milking);
            // Also decides whether the yearly support fee field is editable, based on whether a
            // support contract type is set.
            setTxtYearlySupportFee(milking);
            triggerLinerTranslations(false);
        }

        txtSupportFeeTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(milking.getSupportTotalSum()));

        // Here the parts and consumables totals use the non-additional sums, because the
        // additional amounts have their own lines further down.
        txtPartsTotal.setText(StringUtils.convertCurrency(milking.getNonAdditionalPartSum()) + " " + currencyName);
        txtConsumablesTotal.setText(StringUtils.convertCurrency(milking.getNonAdditionalConsumableSum()) + " " + currencyName);
        txtLinersAndTubesTotal.setText(StringUtils.convertCurrency(milking.getLinersAndTubesSum()) + " " + currencyName);

        lblLinersOrCartridgesSum.setValue(StringUtils.convertCurrency(milking.getLinerOrCartridgeSum()) + " " + currencyName);
        lblTubesSum.setValue(StringUtils.convertCurrency(milking.getTubeSum()) + " " + currencyName);
        lblUdderHygieneSum.setValue(StringUtils.convertCurrency(milking.getUdderHygieneSum()) + " " + currencyName);
        lblCipCleaningSum.setValue(StringUtils.convertCurrency(milking.getCipCleaningSum()) + " " + currencyName);
        lblMilkFiltersSum.setValue(StringUtils.convertCurrency(milking.getFilterSum()) + " " + currencyName);
        lblOilSum.setValue(StringUtils.convertCurrency(milking.getOilSum()) + " " + currencyName);

        /* Labor total */
        txtLaborTotal.setText(StringUtils.convertCurrency(milking.getLaborTotalSum()) + " " + currencyName);
        lblLaborSum.setValue(StringUtils.convertCurrency(milking.getLaborSum()) + " " + currencyName);
        lbLaborMileage.setValue(CurrencyUtils.convertToCurrency(milking.getLaborMileage(), currencyName));

        /* Advisory total */
    txtAdvisoryTechnicalTotal.setText(StringUtils.convertCurrency(milking.getAdvisoryTechnicalServicesSum()) + " " + currencyName);

        /* Digital services total */
        txtDigitalTotal.setText(StringUtils.convertCurrency(milking.getDigitalServicesSum()) + " " + currencyName);

        txtAdvisoryContractTotal.setText(StringUtils.convertCurrency(milking.getAdvisoryContractServicesSum()) + " " + currencyName);

        /* Additional total */
        txtAdditionalTotal.setText(StringUtils.convertCurrency(milking.getAdditionalTotalSum())  + " " + currencyName);
        lblAdditionalParts.setValue(StringUtils.convertCurrency(milking.getAdditionalPartSum()) + " " + currencyName);
        lblAdditionalConsumables.setValue(StringUtils.convertCurrency(milking.getAdditionalConsumableSum()) + " " + currencyName);

        /* Totals */
    txtDiscountTotal.setText(StringUtils.convertCurrency(milking.getDiscountSum()) + " " + currencyName);
        lblPartDiscountSum.setValue(StringUtils.convertCurrency(milking.getPartDiscountSum()) + " " + currencyName);
        lblConsumableDiscountSum.setValue(StringUtils.convertCurrency(milking.getConsumableDiscountSum()) + " " + currencyName);
        lblLinersAndTubesDiscountSum.setValue(StringUtils.convertCurrency(milking.getLinersAndTubesDiscountSum()) + " " + currencyName);
        lblLaborDiscountSum.setValue(StringUtils.convertCurrency(milking.getLaborDiscountSum()) + " " + currencyName);
        lblAdditionalArticlesDiscountSum
                .setValue(StringUtils.convertCurrency(milking.getAdditionalArticlesDiscountSum()) + " " + currencyName);
        lblAdvisoryDiscountSum.setValue(StringUtils.convertCurrency(milking.getAdvisoryServicesDiscountSum()) + " " + currencyName);
        lblDigitalDiscountSum.setValue(StringUtils.convertCurrency(milking.getDigitalServicesDiscountSum()) + " " + currencyName);
        txtTotalSum.setText(StringUtils.convertCurrency(milking.getTotalSum()) + " " + currencyName);
    }

    /**
     * Reads the form back into the quotation, beginning with the per-category values that the
     * helper collects from the arrays.
     */
    public void fillQuotationWithFormData(MilkingQuotation quotation) {
        discountInterestHelper.updateQuotationWithFormData(quotation, txtInterests, txtDiscounts, checkDiscounts, checkDealerFlags, txtFixedDiscounts);

        if (comboInterestApplication.getSelectedItem() != null) {
            // Fallbacks when nothing is selected: interest frequency null, billing frequency 2,
            // payment term 30, complete delivery 1, supplier null.
            quotation.setInterestApplicationFrequency(comboInterestApplication.getSelectedItem().getKey());
        } else {
            quotation.setInterestApplicationFrequency(null);
        }

        if (comboBillingFrequency.getSelectedItem() != null) {
            quotation.setBillingFrequency(comboBillingFrequency.getSelectedItem().getFrequency());
        } else {
            quotation.setBillingFrequency(2);
        }

        if (comboPaymentTerm.getSelectedItem() != null) {
            quotation.setPaymentTerm(comboPaymentTerm.getSelectedItem());
        } else {
            quotation.setPaymentTerm(30);
        }

        quotation.setSapIntegrated(sapIntegrated.isSelected());
        quotation.setOrderCombination(orderCombination.isSelected());

        // With no bulk order selected, the quotation keeps its previous value.
        if (comboBulkOrder.getSelectedItem() != null) {
            quotation.setBulkOrder(comboBulkOrder.getSelectedItem().getBulkOrder());
        }

        if (comboCompleteDelivery.getSelectedItem() != null) {
            quotation.setCompleteDelivery(comboCompleteDelivery.getSelectedItem().getCompleteDelivery());
        } else {
            quotation.setCompleteDelivery(1);
        }

        if (comboSuppliers.getSelectedItem() != null) {
            quotation.setUserSupplierId(comboSuppliers.getSelectedItem().getId());
        } else {
            quotation.setUserSupplierId(null);
        }

        quotation.setUseBraladorTermsOfService(checkTermsOfService.isSelected());

        // An empty fixed labor fee is stored as null, not as zero.
        if (!StringUtils.isEmpty(txtFixedLaborFee.getText())) {
            quotation.setFixedLaborFee(StringUtils.parseBigDecimal(txtFixedLaborFee.getText()));
        } else {
            quotation.setFixedLaborFee(null);
        }

        if (comboLaborType.getSelectedItem() != null) {
            Part selectedLaborType = comboLaborType.getSelectedItem();

            // The first LaborTypeEnum whose article equals the selected part's article number is
            // stored; with no match, the quotation keeps its old labor type.
            for (LaborTypeEnum laborType : LaborTypeEnum.values()) {
                if (laborType.getArticle().equals(selectedLaborType.getPartArticleNumber())) {
                    quotation.setLaborType(laborType);

                    break;
                }
            }
        }

        // Same empty-to-null rule as the fixed labor fee.
        if (!StringUtils.isEmpty(txtYearlySupportFee.getText())) {
            quotation.setYearlySupportFee(StringUtils.parseBigDecimal(txtYearlySupportFee.getText()));
        } else {
            quotation.setYearlySupportFee(null);
        }
    }

    private void initTxtYearlySupportFee(String currencyName) {
        txtYearlySupportFee.setText("");
        // The pattern admits whole numbers, or numbers with a dot or comma and at most two
        // decimals, such as 12, 12., .5 or 3,50; a value like 1.234 matches none of its
        // alternatives in full.
        txtYearlySupportFee.setFormat("([0-9]+\\.[0-9]{0,2})|([0-9]*\\.[0-9]{1,2})|([0-9]+\\,[0-9]{0,2})|([0-9]*\\,[0-9]{1,2})|([0-9]+)");
        txtYearlySupportFee.setMeasurementUnit(currencyName);
    }

    /**
     * With no support contract type, the field shows zero with two decimals and is disabled.
     * Otherwise it shows the quotation's yearly fee and becomes editable.
     */
    private void setTxtYearlySupportFee(MilkingQuotation milking) {
        BigDecimal yearlySupportFee = BigDecimal.ZERO;
        boolean isDisableTxtYearlySupportFee = true;

        AbstractSupportContractType supportContractType = milking.getSupportContractType();

        if (supportContractType != null) {
            yearlySupportFee = milking.getYearlySupportFee();
            isDisableTxtYearlySupportFee = false;
        }

        txtYearlySupportFee.setText(StringUtils.convertBigDecimal(yearlySupportFee, 2));
        txtYearlySupportFee.setDisable(isDisableTxtYearlySupportFee);
    }

    /**
     * Copy header discount and interest values to quotation position
     * discounts/interests values
     */
    @FXML
    public void handleOnApplyAction() {
        // Discount and interest are copied independently, each only when the header text is a
        // valid double, so a blank header discount still lets a valid header interest be applied.
        // The text is copied as typed. The hidden additional-articles fields are not touched, and
        // digital services take the value only while their controls are enabled.
        if (NumericUtils.isValidDouble(txtHeaderDiscount.getText())) {
            txtPartDiscount.setText(txtHeaderDiscount.getText());
            txtLinerOrCartridgeDiscount.setText(txtHeaderDiscount.getText());
            txtTubeDiscount.setText(txtHeaderDiscount.getText());
            txtUdderHygieneDiscount.setText(txtHeaderDiscount.getText());
            txtCipCleaningDiscount.setText(txtHeaderDiscount.getText());
            txtFilterDiscount.setText(txtHeaderDiscount.getText());
            txtOilDiscount.setText(txtHeaderDiscount.getText());
            txtLaborDiscount.setText(txtHeaderDiscount.getText());
            txtAdvisoryDiscount.setText(txtHeaderDiscount.getText());

            if (!this.digitalDiscountAndInterest.isDisabled()) {
                txtDigitalDiscount.setText(txtHeaderDiscount.getText());
            }
        }

        if (NumericUtils.isValidDouble(txtHeaderInterest.getText())) {
            txtPartInterest.setText(txtHeaderInterest.getText());
            txtLinerOrCartridgeInterest.setText(txtHeaderInterest.getText());
            txtTubeInterest.setText(txtHeaderInterest.getText());
            txtUdderHygieneInterest.setText(txtHeaderInterest.getText());
            txtCipCleaningInterest.setText(txtHeaderInterest.getText());
            txtFilterInterest.setText(txtHeaderInterest.getText());
            txtOilInterest.setText(txtHeaderInterest.getText());
            txtLaborInterest.setText(txtHeaderInterest.getText());
            txtAdvisoryInterest.setText(txtHeaderInterest.getText());

            if (!this.digitalDiscountAndInterest.isDisabled()) {
                txtDigitalInterest.setText(txtHeaderInterest.getText());
            }
        }
    }

}
