/*
 * Shows one scheduled-part entry of an asset as a table row and lets the user view or edit its
 * requested service interval, requested maximum interval, one-time flag and optional flag.
 * setDetails stores the asset and model and fills every control; toggleEdit switches between text
 * labels and combo boxes; update writes the combo selections back into the model and registers it
 * as modified on the quotation. Change listeners mark the row dirty only while
 * valuesSetProgrammatically is false, so any code that fills controls raises that flag first.
 * Quantity and prices come from the quotation calculator in fillTableRow, which refresh reruns.
 */
package com.bralador.asq.client.ui.controller.sfc;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.FrequencyUnits;
import com.bralador.asq.client.model.QuotationCalculator;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.milking.MilkingCalculator;
import com.bralador.asq.client.model.milking.vms.VmsCalculator;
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
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

/**
 * This controller shows the part according to the {@link SfcModel} object. The
 * editors for the intervals are only shown if the part is in edit mode.
 */
@Slf4j
public class VmsPartEditRow extends AbstractComponent implements WeakContainer, SfcPartEditRowControl {

	/** The parent tab. */
	private final AbstractPartsConsumablesTab parent;

	/** The asset. */
	private AssetModel asset;

	/** The sfc model. */
	private SfcModel sfc;

	/** The values set programmatically. */
	private boolean valuesSetProgrammatically;

	/** If true then the data have changed. */
	private boolean dataChanged;

	/** The currency name. */
	private String currencyName;

	/** The total price of this part. */
	private BigDecimal totalPrice;

	/** Use interval in months to calculate max interval */
	private Boolean useMonthsInterval;

	/** The txt recommended interval. */
	@FXML
	private Text txtRecommendedInterval;
	/**
	 * Label for the maximum interval in months; it is filled only for non-fixed schedules that
	 * have an interval.
	 */
	@FXML
	private Text txtMaxInterval;

	/** The txt art number. */
	@FXML
	private TextField txtArtNumber;

	/** The included parts info. */
	@FXML
	private ImageView includedPartsInfo;

	/** The txt part name. */
	@FXML
	private TextField txtPartName;

	/** The txt qty. */
	@FXML
	private Text txtQty;

	/** The txt price. */
	@FXML
	private Text txtPrice;

	/** The txt unit price. */
	@FXML
	private Text txtUnitPrice;

	/** The txt requested interval. */
	@FXML
	private Text txtRequestedInterval;
	/**
	 * Editor for the requested interval, filled with hour-based options when edit mode starts.
	 */
	@FXML
	private AsqComboBoxValueControl<ReplacementInterval> comboRequestedInterval;
	/**
	 * Label for the requested maximum interval, shown instead of its combo outside edit mode.
	 */
	@FXML
	private Text txtRequestedMaxInterval;
	/**
	 * Editor for the requested maximum interval, filled with month-based options; it is never
	 * shown for fixed schedules.
	 */
	@FXML
	private AsqComboBoxValueControl<ReplacementInterval> comboRequestedMaxInterval;

	/** The img warn. */
	@FXML
	private ImageView imgWarn;

	/** The one time checkbox. */
	@FXML
	private CheckBox checkOneTime;

	/**
	 * Visible only for optional parts; ticking it changes the model and saves at once.
	 */
	@FXML
	private CheckBox cbOptional;

	/**
	 * Offers to clear all requested overrides; its visibility is bound in initialize.
	 */
	@FXML
	private Hyperlink resetIntervalLink;
	/**
	 * Combined with the negated read-only state to drive the reset link's visibility.
	 */
	private BooleanProperty resetIntervalLinkProperty;
	/**
	 * Combined with the read-only state to disable the optional checkbox.
	 */
	private BooleanProperty cbOptionalDisableProperty;

	/** The active user */
	private User activeUser;

	/**
	 * Localized placeholder shown in the quantity and price cells when no value can be shown.
	 */
	private String noPrice;

	/**
	 * Holds the listeners registered in initialize so that disposeReferences can release them
	 * together.
	 */
	private WeakAdapter weak;

	/**
	 * Instantiates a new part edit row.
	 *
	 * @param parent
	 *            the parent tab
	 */
	public VmsPartEditRow(AbstractPartsConsumablesTab parent) {
		super();
		this.parent = parent;
		if (parent != null) {
			// Binding to the parent makes every binding built on readOnly in initialize follow the
			// parent tab's read-only state.
			readOnlyProperty().bind(parent.readOnlyProperty());
		}
	}

	/**
	 * Initializes the layout controller.
	 *
	 * @param url
	 *            the URL
	 * @param rb
	 *            the resourceBundle
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);
		// Read once here; fillTableRow uses it to hide prices from users who are only service
		// technicians.
		activeUser = UserSession.getInstance().getActiveUser();
		noPrice = resourceBundle.getString("label.noPrice");
		txtRecommendedInterval.setText("");
		txtMaxInterval.setText("");
		txtArtNumber.setText("");
		txtPartName.setText("");
		txtQty.setText("");
		txtPrice.setText("");
		txtUnitPrice.setText("");
		txtRequestedInterval.setText("");
		// The combos stay hidden until toggleEdit(true) swaps them in for the text labels.
		comboRequestedInterval.setVisible(false);
		txtRequestedMaxInterval.setText("");
		comboRequestedMaxInterval.setVisible(false);
		imgWarn.setVisible(false);
		checkOneTime.setVisible(false);
		cbOptional.setVisible(false);
		// Default currency name; fillTableRow replaces it when the part's price carries its own
		// currency.
		currencyName = Utils.getActiveCurrencyName();
		totalPrice = BigDecimal.ZERO;
		resetIntervalLinkProperty = new SimpleBooleanProperty(this, "resetIntervalLinkProperty", false);
		// The reset link is visible only when the row is editable and resetIntervalLinkProperty is
		// true.
		resetIntervalLink.visibleProperty().bind(readOnly.not().and(resetIntervalLinkProperty));

		cbOptionalDisableProperty = new SimpleBooleanProperty(this, "cbOptionalDisableProperty", false);
		// The checkbox is disabled while read-only, and also while the part is not optional or the
		// row is in edit mode.
		cbOptional.disableProperty().bind(readOnly.or(cbOptionalDisableProperty));

		weak = new WeakAdapter();
		// A user change to the requested interval marks the row dirty and recomputes the warning
		// icon at once; fills made by code are ignored.
		weak.addChangeListener(comboRequestedInterval.selectedItemProperty(), (ObservableValue<? extends ReplacementInterval> observable, ReplacementInterval oldValue,
				ReplacementInterval newValue) -> {
			if (!valuesSetProgrammatically) {
				log.debug("In comboRequestedInterval.selectedItemProperty() changeListener oldValue {} -> newValue {}", oldValue, newValue);
				dataChanged = true;
				showWarn(newValue);
			}
		});

		// A change to the maximum interval only marks the row dirty; it has no effect on the
		// warning icon.
		weak.addChangeListener(comboRequestedMaxInterval.selectedItemProperty(),
				(ObservableValue<? extends ReplacementInterval> observable, ReplacementInterval oldValue, ReplacementInterval newValue) -> {
					if (!valuesSetProgrammatically) {
						log.debug("In comboRequestedMaxInterval.selectedItemProperty() changeListener oldValue {} -> newValue {}", oldValue, newValue);
						dataChanged = true;
					}
				});

		// Unlike the combos, which wait for update(), the one-time flag is written straight into
		// the model, and the recommended text is rebuilt so its asterisk and tooltip follow the
		// new flag.
		weak.addChangeListener(checkOneTime.selectedProperty(), (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
			if (!valuesSetProgrammatically) {
				dataChanged = true;
				sfc.setRequestedOneTime(newValue);
				fillRecommendedInterval();
			}
		});

		// Writes the optional flag into the model, disables the parent's adjustments button if it
		// is still enabled, then asks the parent to save and run so that quantity and price are
		// recomputed.
		weak.addChangeListener(cbOptional.selectedProperty(), (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
			if (!valuesSetProgrammatically) {
				dataChanged = true;
				sfc.setRequestedOptional(newValue);
				if (!parent.isDisableBtnPerformAdjustments()) {
					parent.disableBtnPerformAdjustments(true);
				}
				parent.saveAndRun(null);
			}
		});
		AsqTooltipControl excludedWarning = new AsqTooltipControl(resourceBundle.getString("PartEditRow.excludedWarning.text"));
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

	/**
	 * Sets the details.
	 *
	 * @param asset
	 *            the asset
	 * @param sfc
	 *            the sfc
	 */
	public void setDetails(AssetModel asset, SfcModel sfc) {
		// Must be called before toggleEdit, update or refresh, since they all read sfc without a
		// null check.
		this.asset = asset;
		this.sfc = sfc;
		fillDetails();
	}

	/**
	 * Fill details.
	 */
	private void fillDetails() {
		// The flag stays raised for the whole fill so that selecting items and ticking boxes here
		// does not set dataChanged or reach the model through the listeners.
		dataChanged = false;
		valuesSetProgrammatically = true;

		fillRecommendedInterval();
		initStyleRequestedInterval();
		if (!sfc.getSfc().isFixedSchedule()) {
			if (sfc.getInterval() != null) {
				// The text is the interval followed by the lowercased month unit name; for
				// example, an interval of 12 and a unit named Months gives "12 months".
				String sbMaxInterval = sfc.getInterval().toString() + " " + FrequencyUnits.getInstance().getMonthUnit().getName().toLowerCase();
				txtMaxInterval.setText(sbMaxInterval);
			}
			checkOneTime.setVisible(true);
			// Shown but disabled here; toggleEdit enables it for non-fixed schedules in edit mode.
			checkOneTime.setDisable(true);
			checkOneTime.setSelected(sfc.isRequestedOneTime());
		}
		if (sfc.hasPart()) {
			Part part = sfc.getPart();
			txtArtNumber.setText(part.getPartArticleNumber());
			if (!Utils.isTranslationEmpty(part)) {
				txtPartName.setText(part.getName());
			}
			// The included-parts icon and tooltip are set up only when the part has child parts.
			if (!part.getChildren().isEmpty()) {
				AsqTooltipControl includedPartsTooltip = new AsqTooltipControl(getIncludedPartsTooltip(part), true);
				AsqTooltipControl.install(includedPartsInfo, includedPartsTooltip);
				includedPartsInfo.setVisible(true);
			}
			// Quantity, unit price and total are filled only when the model has a part, so rows
			// without one keep the blank texts set in initialize.
			fillTableRow();
		}
		resetIntervalLinkProperty.setValue(showResetIntervalLink());
		// the optional checkbox is only shown and enabled for optional parts
		boolean optional = sfc.isOptional();
		cbOptional.setVisible(optional);
		cbOptionalDisableProperty.set(!optional);

		valuesSetProgrammatically = false;
	}

	/**
	 * Toggle editing mode.
	 *
	 * @param enable
	 *            true to enable the editor controls, false to show text
	 *            components
	 */
	@Override
	public void toggleEdit(boolean enable) {
		// Entering edit mode swaps the labels for combos and fills those combos; leaving it
		// rebuilds the labels from the model, so update() must run first if the edits are to
		// appear.
		log.debug("toggleEdit {}", enable);
		txtRequestedInterval.setVisible(!enable);
		comboRequestedInterval.setVisible(enable);
		if (!sfc.getSfc().isFixedSchedule()) {
			txtRequestedMaxInterval.setVisible(!enable);
			comboRequestedMaxInterval.setVisible(enable);
		}
		// The one-time checkbox is enabled only for a non-fixed schedule in edit mode.
		checkOneTime.setDisable(sfc.getSfc().isFixedSchedule() || !enable);
		// The reset link is hidden during editing and recomputed from the model when editing ends.
		resetIntervalLinkProperty.setValue(!enable);
		if (enable) {
			valuesSetProgrammatically = true;
			ObservableList<ReplacementInterval> intervals = ReplacementIntervalHelper.getReplacementIntervalInHours(resourceBundle);
			comboRequestedInterval.setItems(intervals);
			// The combo is cleared before matching, so a model value with no equal option leaves
			// it empty, and a later update() would then store 0.
			comboRequestedInterval.select(null);
			Integer newInterval = sfc.getRequestedServiceInterval();
			if (newInterval != null) {
				for (ReplacementInterval interval : intervals) {
					if (interval.getValue().compareTo(newInterval) == 0) {
						comboRequestedInterval.select(interval);
					}
				}
			}
			if (!sfc.getSfc().isFixedSchedule()) {
				Integer newMaxInterval = sfc.getRequestedMaxInterval();
				ObservableList<ReplacementInterval> maxIntervals;
					// Month-based options are built with the current requested maximum passed to
					// the helper.
					maxIntervals = ReplacementIntervalHelper.getReplacementIntervalInMonthWithInterval(resourceBundle, newMaxInterval, true);

				comboRequestedMaxInterval.setItems(maxIntervals);
				comboRequestedMaxInterval.select(null);
				if (newMaxInterval != null) {
					for (ReplacementInterval interval : maxIntervals) {
						if (interval.getValue().compareTo(newMaxInterval) == 0) {
							comboRequestedMaxInterval.select(interval);
						}
					}
				}
			}
			valuesSetProgrammatically = false;
		} else {
			// The labels are rebuilt from the model, not from the combos, and the warning icon is
			// recomputed from the same value.
			ReplacementInterval newInterval = new ReplacementInterval(resourceBundle, sfc.getRequestedServiceInterval(), sfc.getRequestedFrequencyUnit());
			txtRequestedInterval.setText(newInterval.toString());
			showWarn(newInterval);
			ReplacementInterval newMaxInterval = new ReplacementInterval(resourceBundle, sfc.getRequestedMaxInterval(), FrequencyUnits.getInstance().getMonthUnit());
			txtRequestedMaxInterval.setText(newMaxInterval.toString());
			resetIntervalLinkProperty.setValue(showResetIntervalLink());
		}
		// The optional checkbox is locked while editing and unlocked when editing ends.
		cbOptionalDisableProperty.set(enable);
	}

	/**
	 * Update field in model.
	 */
	@Override
	public void update() {
		// requestedInterval
		ReplacementInterval interval = comboRequestedInterval.getSelectedItem();
		// An empty selection and an option without a value both store 0 as the interval and clear
		// the frequency unit.
		if (interval != null) {
			if (interval.getValue() != null) {
				sfc.setRequestedServiceInterval(interval.getValue());
				sfc.setRequestedFrequencyUnit(interval.getFrequencyUnit());
			} else {
				sfc.setRequestedServiceInterval(0);
				sfc.setRequestedFrequencyUnit(null);
			}
		} else { // nothing selected
			sfc.setRequestedServiceInterval(0);
			sfc.setRequestedFrequencyUnit(null);
		}
		// requestedMaxInterval
		ReplacementInterval maxInterval = comboRequestedMaxInterval.getSelectedItem();
		if (maxInterval != null) {
			if (maxInterval.getValue() != null) {
				sfc.setRequestedMaxInterval(maxInterval.getValue());
			} else {
				sfc.setRequestedMaxInterval(0);
			}
		} else { // nothing selected
			sfc.setRequestedMaxInterval(0);
		}
		// After writing back, the row counts as persisted, and the model is added to the
		// quotation's list of modified entries.
		dataChanged = false;
		QuotationModel quotation = sfc.getAsset().getQuotation();
		quotation.addModifiedSfc(sfc); // Add to list of modified
	}

	/**
	 * Fill recommended interval.
	 */
	private void fillRecommendedInterval() {
		// The hour unit name is used only in the one-time warning tooltip.
		String frequencyUnits = FrequencyUnits.getInstance().getHourUnit().getName().toLowerCase();
		StringBuilder sbRecommendedInterval = new StringBuilder(24);
		Integer interval;
		boolean fixedSchedule = sfc.getSfc().isFixedSchedule();
		// For fixed schedules or a missing frequency, the text starts with "-" and the tooltip
		// receives 0 as the interval.
		if (sfc.getFrequency() != null && !fixedSchedule) {
			interval = sfc.getFrequency();
			sbRecommendedInterval.append(sfc.getFrequency().toString());
		} else {
			interval = 0;
			sbRecommendedInterval.append("-");
		}
		if (!fixedSchedule) {
			// For non-fixed schedules, the requested labels and combos are synced again from the
			// model, and the warning is recomputed.
			ReplacementInterval newInterval = new ReplacementInterval(resourceBundle, sfc.getRequestedServiceInterval(), sfc.getRequestedFrequencyUnit());
			txtRequestedInterval.setText(newInterval.toString());
			comboRequestedInterval.setSelectedItem(newInterval);
			showWarn(newInterval);
			ReplacementInterval newMaxInterval = new ReplacementInterval(resourceBundle, sfc.getRequestedMaxInterval(), FrequencyUnits.getInstance().getMonthUnit());
			txtRequestedMaxInterval.setText(newMaxInterval.toString());
			comboRequestedMaxInterval.setSelectedItem(newMaxInterval);
			// One-time entries get an asterisk, for example "2000*" for a frequency of 2000, plus
			// a tooltip formatted with the interval and the hour unit; otherwise any earlier
			// tooltip is removed.
			if (sfc.isOneTime() || sfc.isRequestedOneTime()) {
				sbRecommendedInterval.append("*");
				String message = MessageFormat.format(resourceBundle.getString("PartEditRow.oneTime.warning.text"), interval.toString(), frequencyUnits);
				AsqTooltipControl warningOneTime = new AsqTooltipControl(message);
				AsqTooltipControl.install(txtRecommendedInterval, warningOneTime);
			} else {
				AsqTooltipControl.uninstall(txtRecommendedInterval);
			}
			txtRecommendedInterval.setText(sbRecommendedInterval.toString());
		} else {
			// Fixed schedules show the model's visit schedule text instead of an hour interval.
			txtRecommendedInterval.setText(sfc.getSfc().getVisitSchedule());
		}
	}

	/**
	 * Show warn.
	 *
	 * @param interval
	 *            the interval
	 */
	private void showWarn(final ReplacementInterval interval) {
		// A value of -1 always shows the warning and 0 always hides it. Any other value warns only
		// when it exceeds a known frequency: with a frequency of 2000, a request of 3000 warns and
		// 1500 does not.
		if (interval != null && interval.getValue() != null) {
			switch (interval.getValue()) {
			case -1:
				imgWarn.setVisible(true);
				break;
			case 0:
				imgWarn.setVisible(false);
				break;
			default:
				imgWarn.setVisible(sfc.getFrequency() != null && interval.getValue().compareTo(sfc.getFrequency()) > 0);
			}
		} else {
			imgWarn.setVisible(false);
		}
	}

	@Override
	public void refresh() {
		// Rows without a part are skipped, since fillTableRow reads the part's id and name.
		if (sfc.hasPart()) {
			initStyleRequestedInterval();
			fillTableRow();
		}
	}

	/**
	 * Fill table row.
	 */
	private void fillTableRow() {
		Part part = sfc.getPart();
		log.debug("Replacement part = {}", part.getName());
		QuotationModel quotation = sfc.getAsset().getQuotation();

		/*
		 * Qty, unit price and prices depend on the calculation results.
		 * Recalculate always.
		 */
		Price unitPrice = quotation.getPartPrice(part.getPartId());
		// The currency symbol is preferred, and the ISO alpha code is used when the symbol is
		// null.
		if (unitPrice != null && !Utils.isTranslationEmpty(unitPrice.getCurrency())) {
			currencyName = unitPrice.getCurrency().getCurrencySymbol() != null ? unitPrice.getCurrency().getCurrencySymbol() : unitPrice.getCurrency().getIsoCodeAlpha();
		}

		QuotationCalculator calculator = quotation.getCalculator();
		// The result is cleared first so that the error check below reflects only this quantity
		// calculation.
		calculator.getResult().clear();
		// An optional part that was not requested gets quantity zero without asking the
		// calculator.
		BigDecimal partQuantity = sfc.isOptional() && !sfc.isRequestedOptional() ? BigDecimal.ZERO : asset.getPartQuantity(quotation, calculator, sfc);
		if (calculator.getResult().isErrorsFound()) {
			txtQty.setText(noPrice);
		} else {
			// the quantity may have decimals, which are not displayed in the table
			// so we round up like math.ceil
			partQuantity = partQuantity.setScale(0, RoundingMode.UP);
			txtQty.setText(StringUtils.convertBigDecimal(partQuantity, 0));
		}
		// The placeholders stay unless the user is not technician-only and a price value exists;
		// in that case totalPrice keeps its earlier value, which is zero after initialize.
		txtUnitPrice.setText(noPrice);
		txtPrice.setText(noPrice);
		if (!activeUser.isServiceTechnicianOnly() && unitPrice != null && unitPrice.getPriceValue() != null) {
			txtUnitPrice.setText(StringUtils.convertCurrency(unitPrice.getPriceValue()) + " " + currencyName);
			// The total is the unit price times the quantity at 16-digit precision; for example,
			// 12.50 × 3 gives 37.50.
			totalPrice = unitPrice.getPriceValue().multiply(partQuantity, MathContext.DECIMAL64);
			txtPrice.setText(StringUtils.convertCurrency(totalPrice) + " " + currencyName);
		}
		// The checkbox is ticked only when the part is both optional and requested as optional.
		cbOptional.setSelected(sfc.isOptional() && sfc.isRequestedOptional());
	}

	@Override
	public boolean hasProblems() {
		// The warning icon's visibility, set by showWarn and reset, serves as this row's problem
		// flag.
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
		// Releases the listeners that initialize registered through the adapter.
		weak.dispose();
	}

	@Override
	public boolean isPersisted() {
		// Becomes false after a user edit or a reset, and true again after fillDetails or update.
		return !dataChanged;
	}

	/**
	 * Reset the requested intervals on user action.
	 *
	 * @param event
	 *            the event
	 */
	@FXML
	protected void resetIntervalAction(ActionEvent event) {
		final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		// Nothing changes unless the user confirms the dialog.
		if (applicationService.showConfirmDialogWithCustomOK(ExtendedStringUtils.getConfirmDialogMessage(resourceBundle, sfc), resourceBundle.getString("common.yes.btn"))) {
			sfc.setRequestedOneTime(false);
			// Clearing the combos runs their listeners, since the flag is down; this marks the row
			// dirty and hides the warning through showWarn(null).
			comboRequestedInterval.setSelectedItem(null);
			comboRequestedMaxInterval.setSelectedItem(null);
			txtRequestedInterval.setText("");
			txtRequestedMaxInterval.setText("");
			checkOneTime.setSelected(false);
			resetIntervalLinkProperty.setValue(false);
			imgWarn.setVisible(false);
			dataChanged = true;
			// The parent's adjustments button is disabled and a save-and-run is started so that
			// the cleared overrides take effect.
			parent.disableBtnPerformAdjustments(true);
			parent.saveAndRun(null);
		}
	}

	/**
	 * Show the reset link?
	 */
	private boolean showResetIntervalLink() {
		// The link is offered whenever either interval is overridden or excluded, or a one-time
		// replacement is requested.
		return sfc.isIntervalOverridden() || sfc.isIntervalExcluded() || sfc.isMaxIntervalOverridden() || sfc.isMaxIntervalExcluded() || sfc.isRequestedOneTime();
	}

	private void initUseMonthsInterval() {
		// The quotation's calculator must be a VmsCalculator here; otherwise the cast throws
		// ClassCastException.
		MilkingCalculator milkingCalculator = (VmsCalculator) sfc.getAsset().getQuotation().getCalculator();
		useMonthsInterval = milkingCalculator.isUseMonthsInterval(sfc);
	}

	private void initStyleRequestedInterval() {
		initUseMonthsInterval();

		// Requested labels default to red; bold underline then marks the single value that governs
		// the schedule.
		txtRecommendedInterval.setStyle("");
		txtMaxInterval.setStyle("");
		txtRequestedInterval.setStyle("-fx-fill: RED;");
		txtRequestedMaxInterval.setStyle("-fx-fill: RED;");

		boolean fixedSchedule = sfc.getSfc().isFixedSchedule();
		if (!fixedSchedule) {
			boolean forceRequestedInterval = parent.getGroup().isForceRequestedInterval();
			boolean maxIntervalOverridden = TemporalUtils.nullSafetyBoolean(sfc.isMaxIntervalOverridden());
			boolean intervalOverridden = TemporalUtils.nullSafetyBoolean(sfc.isIntervalOverridden());

			// When the group forces requested intervals, the overridden requested value is
			// emphasized, preferring the maximum interval. Otherwise, months mode emphasizes the
			// requested maximum if it is overridden, else the recommended maximum; hours mode does
			// the same with the requested and recommended intervals.
			if (forceRequestedInterval && TemporalUtils.isForceRequestedInterval(maxIntervalOverridden, intervalOverridden)) {
				if (maxIntervalOverridden) {
					txtRequestedMaxInterval.setStyle("-fx-fill: RED; -fx-font-weight: bold; -fx-underline: true;");
				} else {
					txtRequestedInterval.setStyle("-fx-fill: RED; -fx-font-weight: bold; -fx-underline: true;");
				}
			} else {
				if (useMonthsInterval) {
					if (maxIntervalOverridden) {
						txtRequestedMaxInterval.setStyle("-fx-fill: RED; -fx-font-weight: bold; -fx-underline: true;");
					} else {
						txtMaxInterval.setStyle("-fx-font-weight: bold; -fx-underline: true;");
					}
				} else {
					if (intervalOverridden) {
						txtRequestedInterval.setStyle("-fx-fill: RED; -fx-font-weight: bold; -fx-underline: true;");
					} else {
						txtRecommendedInterval.setStyle("-fx-font-weight: bold; -fx-underline: true;");
					}
				}
			}
		}

	}

}
