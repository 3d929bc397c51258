/*
 * Shows and edits the replacement intervals, quantity and price of one SFC entry of a milking
 * quotation as a single table row. setDetails stores the SfcModel and fills every control;
 * toggleEdit swaps the interval text labels for combo boxes and back; update writes the combo
 * selections into the model and registers it with the quotation as modified. While the code fills
 * controls itself it raises valuesSetProgrammatically, so the change listeners mark the row dirty
 * only on user input, and isPersisted reports that dirty flag. The maintenance plan's heavy-loaded
 * flag decides whether the recommended interval is given in hours and whether the max-interval
 * controls are used. Optional-checkbox changes and interval resets call back into the parent tab
 * to save and rerun the calculation.
 */
package com.bralador.asq.client.ui.controller.sfc;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.FrequencyUnits;
import com.bralador.asq.client.model.QuotationCalculator;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.milking.MilkingCalculator;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.component.AsqComboBoxValueControl;
import com.bralador.asq.client.ui.component.AsqTooltipControl;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.ReplacementIntervalHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MilkingPartEditRow extends AbstractComponent implements WeakContainer, SfcPartEditRowControl {

	/**
	 * Owning tab; the row follows its read-only state, and its save-and-run and adjustment button
	 * are driven from the optional checkbox and the reset action.
	 */
	private final AbstractPartsConsumablesTab parent;
	private SfcModel sfc;
	/**
	 * True while fillDetails or toggleEdit set control values, so the listeners ignore the change
	 * events this produces.
	 */
	private boolean valuesSetProgrammatically;
	/**
	 * Set by user changes to the combos, checkboxes or the reset action, and cleared by
	 * fillDetails and update; isPersisted returns its negation.
	 */
	private boolean dataChanged;
	private String currencyName;
	/**
	 * Starts at zero in initialize and is overwritten only when fillTableRow shows a unit price,
	 * so otherwise it keeps its previous value.
	 */
	private BigDecimal totalPrice;
	/**
	 * Recomputed on every restyle; it picks whether the max interval or the recommended interval
	 * gets the bold emphasis.
	 */
	private Boolean useMonthsInterval;
	
	@FXML
	private Text txtRecommendedInterval;
	@FXML
	private Text txtMaxInterval;
	@FXML
	private Text txtQty;
	@FXML
	private Text txtPrice;
	@FXML
	private Text txtUnitPrice;
	@FXML
	private TextField txtArtNumber;
	@FXML
	private ImageView includedPartsInfo;
	@FXML
	private TextField txtPartName;
	@FXML
	private Text txtRequestedInterval;
	@FXML
	private AsqComboBoxValueControl<ReplacementInterval> comboRequestedInterval;
	@FXML
	private Text txtRequestedMaxInterval;
	@FXML
	private AsqComboBoxValueControl<ReplacementInterval> comboRequestedMaxInterval;
	@FXML
	private ImageView imgWarn;
	@FXML
	private CheckBox checkOneTime;
	@FXML
	private CheckBox cbOptional;
	@FXML
	private Hyperlink resetIntervalLink;

	/**
	 * The reset link is visible only when this is true and the row is not read-only.
	 */
	private BooleanProperty resetIntervalLinkProperty;
	/**
	 * The optional checkbox is disabled when the row is read-only or this is true.
	 */
	private BooleanProperty cbOptionalDisableProperty;
	
	private User activeUser;
	private String noPrice;
	private WeakAdapter weak;

	/**
	 * Binding readOnly to the parent makes the row's bindings in initialize follow the tab's
	 * read-only state.
	 */
	public MilkingPartEditRow(AbstractPartsConsumablesTab parent) {
		this.parent = parent;
		if (parent != null) {
			readOnlyProperty().bind(parent.readOnlyProperty());
		}
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);
		
		activeUser = UserSession.getInstance().getActiveUser();
		// Placeholder text shown for quantity and prices when there is no data or the user may not
		// see prices.
		noPrice = resourceBundle.getString("label.noPrice");

		// initialize all components
		txtRecommendedInterval.setText("");
		txtMaxInterval.setText("");
		txtArtNumber.setText("");
		txtPartName.setText("");
		txtQty.setText("");
		txtPrice.setText("");
		txtUnitPrice.setText("");
		txtRequestedInterval.setText("");
		comboRequestedInterval.setVisible(false);
		txtRequestedMaxInterval.setText("");
		comboRequestedMaxInterval.setVisible(false);
		imgWarn.setVisible(false);
		checkOneTime.setDisable(true);
		cbOptional.setVisible(false);
		
		// Default currency label, replaced in fillTableRow by the currency of the part's price
		// when there is one.
		currencyName = Utils.getActiveCurrencyName();
		totalPrice = BigDecimal.ZERO;
		
		resetIntervalLinkProperty = new SimpleBooleanProperty(this, "resetIntervalLinkProperty", false);
		// Bound rather than set, so the link also hides as soon as the tab turns read-only.
		resetIntervalLink.visibleProperty().bind(readOnly.not().and(resetIntervalLinkProperty));
		
		cbOptionalDisableProperty = new SimpleBooleanProperty(this, "cbOptionalDisableProperty", false);
		cbOptional.disableProperty().bind(readOnly.or(cbOptionalDisableProperty));
		
		// Use WeakReference so the ObservableValue don't have a reference to
		// the component so it can be removed by gc.
		weak = new WeakAdapter();
		
		// A user selection marks the row dirty and re-evaluates the warning icon at once; the
		// max-interval listener below only marks it dirty.
		weak.addChangeListener(comboRequestedInterval.selectedItemProperty(),
				(observable, oldValue, newValue) -> {
					if (!valuesSetProgrammatically) {
						log.debug("In comboRequestedInterval.selectedItemProperty() changeListener " +
								"oldValue {} -> newValue {}", oldValue, newValue);
						dataChanged = true;
						showWarn(newValue);
					}
				});
		
		weak.addChangeListener(comboRequestedMaxInterval.selectedItemProperty(),
				(observable, oldValue, newValue) -> {
					if (!valuesSetProgrammatically) {
						log.debug("In comboRequestedMaxInterval.selectedItemProperty() changeListener " +
								"oldValue {} -> newValue {}", oldValue, newValue);
						dataChanged = true;
					}
				});
		
		// The one-time choice is written straight into the model, and the recommended text is
		// rebuilt so its asterisk and tooltip follow it.
		weak.addChangeListener(checkOneTime.selectedProperty(),
				(observable, oldValue, newValue) -> {
					if (!valuesSetProgrammatically) {
						dataChanged = true;
						sfc.setRequestedOneTime(newValue);
						fillRecommendedInterval();
					}
				});
		
		// Toggling optional changes the model and saves and reruns at once through the parent,
		// disabling the adjustments button first.
		weak.addChangeListener(cbOptional.selectedProperty(),
				(observable, oldValue, newValue) -> {
					if (!valuesSetProgrammatically) {
						dataChanged = true;
						sfc.setRequestedOptional(newValue);
						if (!parent.isDisableBtnPerformAdjustments()) {
							parent.disableBtnPerformAdjustments(true);
						}
						parent.saveAndRun(null);
					}
				});

		// Create Tooltips
		AsqTooltipControl excludedWarning = new AsqTooltipControl(
				resourceBundle.getString("PartEditRow.excludedWarning.text"));
		AsqTooltipControl.install(imgWarn, excludedWarning);
	}

	@Override
	public String getSceneFile() {
		return "fxml/milking/partEditRow.fxml";
	}

	@Override
	public Text getTxtPrice() {
		return txtPrice;
	}

	public void setDetails(SfcModel sfc) {
		this.sfc = sfc;
		// Needs initialize to have run, since fillDetails writes into the FXML controls;
		// toggleEdit, update and refresh also need sfc set here first.
		fillDetails();
	}

	private MilkingQuotation getMilkingQuotation() {
		// Assumes the asset's quotation is a MilkingQuotation; any other type ends in a
		// ClassCastException.
		return (MilkingQuotation) sfc.getAsset().getQuotation();
	}

	private boolean isHeavyLoaded() {
		return getMilkingQuotation().getMilkingMaintenancePlan().isHeavyLoaded();
	}

	/**
	 * Teat-spray robots get an interval calculated in hours; every other entry uses its frequency
	 * value as is.
	 */
	private Integer getRecommendedIntervalHours() {
		MilkingCalculator milkingCalculator = getMilkingQuotation().getMilkingCalculator();
		if (milkingCalculator.isTeatSprayRobot(sfc)) {
			return milkingCalculator.calculateTeatSprayRobotIntervalInHours(sfc);
		} else {
			return sfc.getFrequency();
		}
	}

	/**
	 * Resets the dirty flag and raises the programmatic flag, so the combo and checkbox values set
	 * below do not count as user edits.
	 */
	private void fillDetails() {
		dataChanged = false;
		valuesSetProgrammatically = true;
		fillRecommendedInterval();
		initStyleRequestedInterval();

		/***	Fill In Max Interval	***/
		if (isHeavyLoaded() && sfc.getInterval() != null) {
			String sbMaxInterval = sfc.getInterval().toString() + " "
					+ (FrequencyUnits.getInstance().getMonthUnit().getName()).toLowerCase();
			txtMaxInterval.setText(sbMaxInterval);
		}

		/***	Fill In Requested Interval	***/
		ReplacementInterval newInterval = new ReplacementInterval(resourceBundle,
				sfc.getRequestedServiceInterval(), sfc.getRequestedFrequencyUnit());
		txtRequestedInterval.setText(newInterval.toString());
		comboRequestedInterval.setSelectedItem(newInterval);
		showWarn(newInterval);

		/***	Fill In Requested Max Interval	***/
		if (isHeavyLoaded()) {
			// On heavy-loaded plans the requested max interval is always expressed in months.
			ReplacementInterval newMaxInterval = new ReplacementInterval(resourceBundle,
					sfc.getRequestedMaxInterval(), FrequencyUnits.getInstance().getMonthUnit());
			txtRequestedMaxInterval.setText(newMaxInterval.toString());
			comboRequestedMaxInterval.setSelectedItem(newMaxInterval);
		} else {
			// Without a heavy load the max interval does not apply, so both its label and its
			// combo are disabled.
			txtRequestedMaxInterval.setDisable(true);
			comboRequestedMaxInterval.setDisable(true);
		}

		if (sfc.hasPart()) {
			Part part = sfc.getPart();
			txtArtNumber.setText(part.getPartArticleNumber());
			if (!Utils.isTranslationEmpty(part)) {
				txtPartName.setText(part.getName());
			}
			// Parts that have child parts get a tooltip on the info icon listing the included
			// parts.
			if (!part.getChildren().isEmpty()) {
				AsqTooltipControl includedPartsTooltip = new AsqTooltipControl(getIncludedPartsTooltip(part), true);
				AsqTooltipControl.install(includedPartsInfo, includedPartsTooltip);
				includedPartsInfo.setVisible(true);
			}
			fillTableRow();
		}
		checkOneTime.setSelected(sfc.isRequestedOneTime());

		resetIntervalLinkProperty.setValue(showResetIntervalLink());

		// The optional checkbox is shown and enabled only for entries the model marks as optional.
		boolean optional = sfc.isOptional();
		cbOptional.setVisible(optional);
		cbOptionalDisableProperty.set(!optional);
		
		valuesSetProgrammatically = false;
	}

	/**
	 * Heavy-loaded plans show the recommended interval as a bare hour count, others as months
	 * followed by the unit name; a missing value shows "-" and uses 0 in the tooltip. For a
	 * non-heavy entry with interval 6 the text is "6 " plus the lower-cased month unit name.
	 */
	private void fillRecommendedInterval() {
		StringBuilder sbRecommendedInterval = new StringBuilder(24);
		String frequencyUnits;
		Integer interval;
		if (isHeavyLoaded()) {
			frequencyUnits = (FrequencyUnits.getInstance().getHourUnit().getName()).toLowerCase();
			if (sfc.getFrequency() != null) {
				interval = getRecommendedIntervalHours();
				sbRecommendedInterval.append(getRecommendedIntervalHours().toString());
			} else {
				interval = 0;
				sbRecommendedInterval.append("-");
			}
		} else if (sfc.getInterval() != null) {
			interval = sfc.getInterval();
			frequencyUnits = FrequencyUnits.getInstance().getMonthUnit().getName().toLowerCase();
			sbRecommendedInterval.append(sfc.getInterval().toString()).append(' ').append(frequencyUnits);
		} else {
			interval = 0;
			frequencyUnits = "";
			sbRecommendedInterval.append("-");
		}
		// A one-time entry, by default or by request, gets an asterisk and a warning tooltip built
		// from the interval and unit; otherwise any earlier tooltip is removed.
		if (sfc.isOneTime() || sfc.isRequestedOneTime()) {
			sbRecommendedInterval.append("*");
			String message = MessageFormat.format(resourceBundle
					.getString("PartEditRow.oneTime.warning.text"), interval.toString(), frequencyUnits);
			AsqTooltipControl warningOneTime = new AsqTooltipControl(message);
			AsqTooltipControl.install(txtRecommendedInterval, warningOneTime);
		} else {
			AsqTooltipControl.uninstall(txtRecommendedInterval);
		}
		txtRecommendedInterval.setText(sbRecommendedInterval.toString());
	}

	@Override
	public void toggleEdit(boolean enable) {
		log.debug("toggleEdit {}", enable);
		txtRequestedInterval.setVisible(!enable);
		comboRequestedInterval.setVisible(enable);
		txtRequestedMaxInterval.setVisible(!enable);
		comboRequestedMaxInterval.setVisible(enable && isHeavyLoaded());
		checkOneTime.setDisable(!enable);
		resetIntervalLinkProperty.setValue(!enable);
		if (enable) {
			valuesSetProgrammatically = true;
			/***	Fill Edit Interval	***/
			Integer newInterval = sfc.getRequestedServiceInterval();
			// Heavy-loaded plans offer hour intervals; others get a month list built around the
			// current requested value. The combo is cleared first, so a value with no matching
			// entry leaves nothing selected, and if several entries match the last one wins.
			ObservableList<ReplacementInterval> intervals = isHeavyLoaded()
					? ReplacementIntervalHelper
							.getReplacementIntervalInHours(resourceBundle)
					: ReplacementIntervalHelper
							.getReplacementIntervalInMonthWithInterval(
									resourceBundle, newInterval, false);
			comboRequestedInterval.setItems(intervals);
			comboRequestedInterval.select(null);
			if (newInterval != null) {
				for (ReplacementInterval interval : intervals) {
					if (interval.getValue().compareTo(newInterval) == 0) {
						comboRequestedInterval.select(interval);
					}
				}
			}
			
			/***	Fill Edit Max Interval	***/
			Integer newMaxInterval = sfc.getRequestedMaxInterval();
			// The max-interval list is always in months, built around the current requested max
			// value.
			ObservableList<ReplacementInterval> maxIntervals = ReplacementIntervalHelper
					.getReplacementIntervalInMonthWithInterval(
							resourceBundle, newMaxInterval, false
							);
			comboRequestedMaxInterval.setItems(maxIntervals);
			comboRequestedMaxInterval.select(null);
			if (newMaxInterval != null) {
				for (ReplacementInterval interval : maxIntervals) {
					if (interval.getValue().compareTo(newMaxInterval) == 0) {
						comboRequestedMaxInterval.select(interval);
					}
				}
			}
			valuesSetProgrammatically = false;
		} else {
			/***	Fill In Requested Interval	***/
			ReplacementInterval newInterval = new ReplacementInterval(resourceBundle
					, sfc.getRequestedServiceInterval(), sfc.getRequestedFrequencyUnit());
			txtRequestedInterval.setText(newInterval.toString());
			showWarn(newInterval);
			
			/***	Fill In Requested Max Interval	***/
			ReplacementInterval newMaxInterval = new ReplacementInterval(resourceBundle
					, sfc.getRequestedMaxInterval(), FrequencyUnits.getInstance().getMonthUnit());
			txtRequestedMaxInterval.setText(newMaxInterval.toString());
			
			resetIntervalLinkProperty.setValue(showResetIntervalLink());
		}
		cbOptionalDisableProperty.set(enable);
	}

	@Override
	public void update() {
		/* Update requested Interval */
		ReplacementInterval interval = comboRequestedInterval.getSelectedItem();
		if (interval != null) {
			if (interval.getValue() != null) {
				sfc.setRequestedServiceInterval(interval.getValue());
				sfc.setRequestedFrequencyUnit(interval.getFrequencyUnit());
			} else {
				sfc.setRequestedServiceInterval(0);
				sfc.setRequestedFrequencyUnit(null);
			}
		} else {
			sfc.setRequestedServiceInterval(0);
			sfc.setRequestedFrequencyUnit(null);
		}
		/* Update requested Max Interval */
		ReplacementInterval maxInterval = comboRequestedMaxInterval.getSelectedItem();
		if (maxInterval != null) {
			if (maxInterval.getValue() != null) {
				sfc.setRequestedMaxInterval(maxInterval.getValue());
			} else {
				sfc.setRequestedMaxInterval(0);
			}
		} else {
			sfc.setRequestedMaxInterval(0);
		}

		//color
		initStyleRequestedInterval();
		
		dataChanged = false;

		QuotationModel quotation = sfc.getAsset().getQuotation();
		quotation.addModifiedSfc(sfc);
	}

	/**
	 * -1 always shows the warning and 0 always hides it. Any other value is compared with the
	 * entry's frequency: for the month unit the frequency is first converted from hours to months;
	 * otherwise both are compared as is. A requested 2000 against a frequency of 1500 shows the
	 * icon. hasProblems reports this icon.
	 */
	private void showWarn(ReplacementInterval interval) {
		if (interval == null || interval.getValue() == null) {
			imgWarn.setVisible(false);
		} else {
			switch (interval.getValue()) {
			case -1:
				imgWarn.setVisible(true);
				break;
			case 0:
				imgWarn.setVisible(false);
				break;
			default:
				if (sfc.getFrequency() == null) {
					imgWarn.setVisible(false);
				} else if (interval.getFrequencyUnit() != null) {
					if (interval.getFrequencyUnit().equals(FrequencyUnits.getInstance().getMonthUnit())) {
						imgWarn.setVisible(interval.getValue().compareTo(
								Utils.convertFrequencyHoursToMonths(sfc.getFrequency())) > 0);
					} else {
						imgWarn.setVisible(interval.getValue().compareTo(sfc.getFrequency()) > 0);
					}
				} else {
					imgWarn.setVisible(interval.getValue().compareTo(sfc.getFrequency()) > 0);
				}
				break;
			}
		}
	}

	/**
	 * Only entries with a part have a quantity and price to recalculate.
	 */
	@Override
	public void refresh() {
		if (sfc.hasPart()) {
			fillTableRow();
		}
	}

	/**
	 * The currency symbol is preferred over the ISO code when the price's currency provides one.
	 */
	private void fillTableRow() {
		Part part = sfc.getPart();
		log.debug("Replacement part = {}", part.getName());

		QuotationModel quotation = sfc.getAsset().getQuotation();
		Price unitPrice = quotation.getPartPrice(part.getPartId());
		if ((unitPrice != null) && !Utils.isTranslationEmpty(unitPrice.getCurrency())) {
			currencyName = unitPrice.getCurrency().getCurrencySymbol() != null ? unitPrice.getCurrency()
					.getCurrencySymbol() : unitPrice.getCurrency().getIsoCodeAlpha();
		}

		QuotationCalculator calculator = quotation.getCalculator();
		// Clearing the shared calculator result first means the error check below reflects only
		// this part's quantity calculation.
		calculator.getResult().clear();
		
		// An optional part the user has not asked for counts as quantity zero, which also makes
		// its total price zero.
		BigDecimal partQuantity = ((sfc.isOptional() && !sfc.isRequestedOptional())
				? BigDecimal.ZERO : calculator.calculatePartQuantity(sfc));
		
		if (calculator.getResult().isErrorsFound()) { // no data
			txtQty.setText(noPrice);
		} else {
			// Quantities round up to whole parts, so 2.1 becomes 3; a unit price of 12.50 then
			// gives a total of 37.50.
			partQuantity = partQuantity.setScale(0, RoundingMode.UP);
			txtQty.setText(StringUtils.convertBigDecimal(partQuantity, 0));
		}
		txtUnitPrice.setText(noPrice);
		txtPrice.setText(noPrice);
		// Service-technician-only users and parts without a price value keep the placeholder in
		// both price fields.
		if (!activeUser.isServiceTechnicianOnly()
				&& ((unitPrice != null) && (unitPrice.getPriceValue() != null))) {
			txtUnitPrice.setText(StringUtils.convertCurrency(
					unitPrice.getPriceValue()) + " " + currencyName);

			totalPrice = unitPrice.getPriceValue().multiply(partQuantity, MathContext.DECIMAL64);
			txtPrice.setText(StringUtils.convertCurrency(totalPrice) + " " + currencyName);
		}
		// Checked only when the entry is both optional and requested. Inside fillDetails the flag
		// keeps the listener quiet; reached from refresh it is not raised, so a changed value here
		// reaches the optional listener.
		cbOptional.setSelected(sfc.isOptional() && sfc.isRequestedOptional());
	}

	@Override
	public boolean hasProblems() {
		return imgWarn.isVisible();
	}

	@Override
	public BigDecimal getTotalPrice() {
		return totalPrice;
	}

	@Override
	public String getCurrencyName() {
		return currencyName;
	}

	@Override
	public void disposeReferences() {
		// Calls dispose on the adapter that holds the listeners added in initialize.
		weak.dispose();
	}
	
	@Override
	public boolean isPersisted() {
		return !dataChanged;
	}

	@FXML
	protected void resetIntervalAction(ActionEvent event) {
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		if (applicationService.showConfirmDialogWithCustomOK(
				ExtendedStringUtils.getConfirmDialogMessage(resourceBundle, sfc),
				resourceBundle.getString("common.yes.btn"))) {
			sfc.setRequestedOneTime(false);
			comboRequestedInterval.setSelectedItem(null);
			comboRequestedMaxInterval.setSelectedItem(null);
			txtRequestedInterval.setText("");
			txtRequestedMaxInterval.setText("");
			checkOneTime.setSelected(false);
			resetIntervalLinkProperty.setValue(false);
			imgWarn.setVisible(false);
			dataChanged = true;
			
			//Reset is an immediate reset so disable btnPerformAdjustments and reevaluate.
			parent.disableBtnPerformAdjustments(true);
			parent.saveAndRun(null);
		}
	}

	/**
	 * The link is offered whenever an interval or max interval is overridden or excluded, or a
	 * one-time replacement is requested.
	 */
	private boolean showResetIntervalLink() {
		return sfc.isIntervalOverridden() || sfc.isIntervalExcluded()
				|| sfc.isMaxIntervalOverridden() || sfc.isMaxIntervalExcluded()
				|| sfc.isRequestedOneTime();
	}

	private void initUseMonthsInterval() {
		// Assumes the quotation's calculator is a MilkingCalculator.
		MilkingCalculator milkingCalculator =
				(MilkingCalculator) sfc.getAsset().getQuotation().getCalculator();
		useMonthsInterval =
				milkingCalculator.isUseMonthsInterval(sfc);
	}

	private void initStyleRequestedInterval() {
		// Both requested labels start red and the other two plain; then exactly one label is made
		// bold and underlined. When the group forces requested intervals and the helper agrees,
		// that is the requested max label if the max interval is overridden, otherwise the
		// requested interval. Otherwise month-based entries emphasise the requested max label if
		// overridden, else the max interval; hour-based entries emphasise the requested interval
		// if overridden, else the recommended interval.
		initUseMonthsInterval();
		Text typeInterval;
		Text reqTypeInterval;
		// Clearing these styles first keeps an earlier emphasis from staying after the choice
		// changes.
		txtRecommendedInterval.setStyle("");
		txtMaxInterval.setStyle("");
		txtRequestedInterval.setStyle("-fx-fill: RED;");
		txtRequestedMaxInterval.setStyle("-fx-fill: RED;");
		boolean forceRequestedInterval = parent.getGroup().isForceRequestedInterval();
		boolean maxIntervalOverridden = TemporalUtils.nullSafetyBoolean(sfc.isMaxIntervalOverridden());
		boolean intervalOverridden = TemporalUtils.nullSafetyBoolean(sfc.isIntervalOverridden());
		if (forceRequestedInterval && TemporalUtils.isForceRequestedInterval(maxIntervalOverridden, intervalOverridden)) {
			if (maxIntervalOverridden) {
				reqTypeInterval = txtRequestedMaxInterval;
			} else {
				reqTypeInterval = txtRequestedInterval;
			}
			reqTypeInterval.setStyle("-fx-fill: RED; -fx-font-weight: bold; -fx-underline: true;");
		} else {
			if (useMonthsInterval) {
				if (maxIntervalOverridden) {
					reqTypeInterval = txtRequestedMaxInterval;
					reqTypeInterval.setStyle("-fx-fill: RED; -fx-font-weight: bold; -fx-underline: true;");
				} else {
					typeInterval = txtMaxInterval;
					typeInterval.setStyle("-fx-font-weight: bold; -fx-underline: true;");
				}
			} else {
				if (intervalOverridden) {
					reqTypeInterval = txtRequestedInterval;
					reqTypeInterval.setStyle("-fx-fill: RED; -fx-font-weight: bold; -fx-underline: true;");
				} else {
					typeInterval = txtRecommendedInterval;
					typeInterval.setStyle("-fx-font-weight: bold; -fx-underline: true;");
				}
			}
		}
	}
}
