/*
 * A JavaFX row controller that shows one replacement part of a VMS service item and lets the user
 * edit its requested replacement interval. setDetails stores the instances, the item and the
 * herd-navigator flag, then fills the texts and computes quantity and price; refresh recomputes
 * only the quantity and price. toggleEdit switches between read-only texts and the combo editors,
 * and update writes the edited value back to this item and to matching items on the other assets
 * of the subsystem. The valuesSetProgrammatically flag is shared by every fill method and the
 * listeners, so only user edits set dataChanged, show warnings or trigger a save.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.FrequencyUnits;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.model.milking.vms.VmsCalculator;
import com.bralador.asq.client.model.milking.vms.VmsSfc;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.component.AsqComboBoxValueControl;
import com.bralador.asq.client.ui.component.AsqMultiChoiceControl;
import com.bralador.asq.client.ui.component.AsqTooltipControl;
import com.bralador.asq.client.ui.controller.sfc.AbstractPartsConsumablesTab;
import com.bralador.asq.client.ui.controller.sfc.ReplacementInterval;
import com.bralador.asq.client.ui.controller.sfc.ScheduleReplacementInterval;
import com.bralador.asq.client.ui.controller.sfc.SfcPartEditRowControl;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.ReplacementIntervalHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.VmsUtils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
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
public class VmsPartRow extends AbstractComponent implements WeakContainer, SfcPartEditRowControl {

	public static final String DEFAULT_HYDRAULIC_OIL_INTERVAL = "7";
	private static final String DELIMITER = ",";
	private static final String EXCLUDED = "EXCLUDED";
	private static final String EMPTY_VALUE = "";

	/**
	 * Owning tab; the row binds its read-only state to it and calls saveAndRun on it after
	 * optional or reset changes.
	 */
	private final AbstractPartsConsumablesTab parent;
	private List<VmsInstanceModel> vmsInstances;
	private VmsSfc sfc;
	private boolean herdNavigator;
	private WeakAdapter weak;
	/**
	 * True when the part's article number equals the literal checked in fillDetails; it switches
	 * the recommended text, the editor choices and the quantity formula.
	 */
	private boolean spongeSelected;
	/**
	 * Set by user edits and cleared by fillDetails and update; isPersisted reports its negation.
	 */
	private boolean dataChanged;
	/**
	 * While true the listeners registered in initialize ignore changes, so filling controls from
	 * the model does not count as an edit.
	 */
	private boolean valuesSetProgrammatically;
	private String currencyName;
	/**
	 * Unit price times the rounded quantity from the last fillTableRow; stays zero if no price was
	 * applied.
	 */
	private BigDecimal totalPrice;

	@FXML
	private Text txtRecommendedInterval;
	@FXML
	private TextField txtArtNumber;
	@FXML
	private TextField txtPartName;
	@FXML
	private Text txtQty;
	@FXML
	private Text txtUnitPrice;
	@FXML
	private Text txtPrice;
	@FXML
	private Text txtRequestedInterval;
	@FXML
	private AsqComboBoxValueControl<ReplacementInterval> comboRequestedInterval;
	@FXML
	private AsqMultiChoiceControl<ScheduleReplacementInterval> multiComboRequestedInterval;
	@FXML
	private ImageView imgWarn;
	@FXML
	private Hyperlink resetIntervalLink;
	@FXML
	private CheckBox cbOptional;

	private BooleanProperty resetIntervalLinkProperty;
	private BooleanProperty cbOptionalDisableProperty;

	private User activeUser;
	private String noPrice;

	/**
	 * A null parent still builds the row, but then nothing binds its read-only state.
	 */
	public VmsPartRow(AbstractPartsConsumablesTab parent) {
		super();
		this.parent = parent;
		if (parent != null) {
			readOnlyProperty().bind(parent.readOnlyProperty());
		}
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);
		// The active user is read once here; fillTableRow uses it to hide prices from
		// service-technician-only users.
		activeUser = UserSession.getInstance().getActiveUser();

		noPrice = resourceBundle.getString("label.noPrice");

		txtRecommendedInterval.setText(EMPTY_VALUE);
		txtArtNumber.setText(EMPTY_VALUE);
		txtPartName.setText(EMPTY_VALUE);
		txtQty.setText(EMPTY_VALUE);
		txtPrice.setText(EMPTY_VALUE);
		txtUnitPrice.setText(EMPTY_VALUE);
		txtRequestedInterval.setText(EMPTY_VALUE);

		comboRequestedInterval.setVisible(false);
		multiComboRequestedInterval.setVisible(false);

		cbOptional.setVisible(false);

		imgWarn.setVisible(false);

		currencyName = Utils.getActiveCurrencyName();
		totalPrice = BigDecimal.ZERO;

		spongeSelected = false;
		// Raised so that any change fired while the listeners are being wired is ignored; it is
		// lowered again once they are registered.
		valuesSetProgrammatically = true;

		resetIntervalLinkProperty = new SimpleBooleanProperty(this, "resetIntervalLinkProperty");
		resetIntervalLinkProperty.setValue(false);
		// The reset link is visible only when the row is editable and resetIntervalLinkProperty is
		// true.
		resetIntervalLink.visibleProperty().bind(readOnlyProperty().not().and(resetIntervalLinkProperty));

		cbOptionalDisableProperty = new SimpleBooleanProperty(this, "cbOptionalDisableProperty");
		cbOptionalDisableProperty.setValue(false);
		// The optional checkbox is disabled when the row is read-only or when
		// cbOptionalDisableProperty is set, which happens for non-optional items and during edit
		// mode.
		cbOptional.disableProperty().bind(readOnlyProperty().or(cbOptionalDisableProperty));

		// Listeners go through this adapter so disposeReferences can release them all in one call.
		weak = new WeakAdapter();
		weak.addChangeListener(comboRequestedInterval.selectedItemProperty(), (observable, oldValue, newValue) -> {
			if (!valuesSetProgrammatically) {
				log.debug("In comboRequestedInterval.selectedItemProperty() changeListener oldValue {} -> newValue {}",
						oldValue, newValue);
				dataChanged = true;
				// A selection equal to the item's frequency, or an empty one, is replaced by a
				// zero-valued interval, which update later stores as no requested interval.
				if (clearComboRequestedInterval(newValue)) {
					comboRequestedInterval.setText(null);
					comboRequestedInterval.setSelectedItem(getReplacementIntervalNotSet());
				}
				showWarn(newValue);
			}
		});
		weak.addListChangeListener(multiComboRequestedInterval.getSelectionModel().getSelectedItems(), change -> {
			if (!valuesSetProgrammatically) {
				// The text shows the joined visit numbers, or null when they match the default
				// schedule, and the same value is used for the warning.
				String replacementVisitInterval = getReplacementVisitInterval();
				multiComboRequestedInterval.setText(replacementVisitInterval);
				dataChanged = true;
				showWarn(replacementVisitInterval);
			}
		});
		weak.addChangeListener(cbOptional.selectedProperty(), (observable, oldValue, newValue) -> {
			if (!valuesSetProgrammatically) {
				dataChanged = true;
				// Toggling optional changes the item at once and recomputes through the parent,
				// instead of waiting for update.
				sfc.setRequestedOptional(newValue);
				if (!parent.isDisableBtnPerformAdjustments()) {
					parent.disableBtnPerformAdjustments(true);
				}
				parent.saveAndRun(null);
			}
		});

		valuesSetProgrammatically = false;

		final AsqTooltipControl excludedWarning = new AsqTooltipControl(resourceBundle.getString("PartEditRow.excludedWarning.text"));
		AsqTooltipControl.install(imgWarn, excludedWarning);

	}

	@Override
	public String getSceneFile() {
		return "fxml/milking/vms/partRow.fxml";
	}

	@Override
	public boolean isPersisted() {
		return !dataChanged;
	}

	@Override
	public Text getTxtPrice() {
		return txtPrice;
	}

	/**
	 * Joins the selected visit numbers with commas; for example visits 2 and 4 give "2,4". If the
	 * result equals the item's default visit schedule it returns null, so an unchanged selection
	 * is not stored as a request.
	 */
	private String getReplacementVisitInterval() {
		String currentReplacementVisitInterval = multiComboRequestedInterval.getContent().getSelectionModel().getSelectedItems().stream()
				.map(ScheduleReplacementInterval::getNumberVisit)
				.map(String::valueOf)
				.collect(Collectors.joining(DELIMITER));
		if (currentReplacementVisitInterval.equals(sfc.getVisitSchedule())) {
			currentReplacementVisitInterval = null;
		}
		return currentReplacementVisitInterval;
	}

	public void setDetails(final List<VmsInstanceModel> vmsInstances, final VmsSfc sfc, final boolean herdNavigator) {
		this.vmsInstances = vmsInstances;
		this.sfc = sfc;
		this.herdNavigator = herdNavigator;
		// Assumes sfc is not null; every later method reads it.
		fillDetails();
	}

	/**
	 * Rebuilds the whole row from the item and clears dataChanged; the flag is raised for the
	 * duration so no listener reacts.
	 */
	private void fillDetails() {
		dataChanged = false;
		valuesSetProgrammatically = true;

		if (sfc.hasPart()) {
			final Part part = sfc.getPart();
			log.debug("Replacement part = {}", part.getName());

			// Compares against a fixed article number literal to choose the sponge handling used
			// by getInterval, getPartQuantity and toggleEdit.
			spongeSelected = "91309280".equals(part.getPartArticleNumber());
			txtRecommendedInterval.setText(getRecommendedInterval(part));

			txtArtNumber.setText(part.getPartArticleNumber());
			if (!Utils.isTranslationEmpty(part)) {
				txtPartName.setText(part.getName());
			}

			// Service kits get no requested interval text or warning.
			if (!part.isServiceKit()) {
				initRequestedIntervalAndWarn();
			}
			fillTableRow();
		}

		resetIntervalLinkProperty.setValue(showResetIntervalLink());
		final boolean optional = sfc.isOptional();
		cbOptional.setVisible(optional);
		// The checkbox is hidden and disabled for items that are not optional.
		cbOptionalDisableProperty.set(!optional);

		valuesSetProgrammatically = false;
	}

	/**
	 * Returns "-" when the item has no frequency, the 48-month label for service kits, and
	 * otherwise the interval text from getInterval.
	 */
	private String getRecommendedInterval(final Part part) {
		if (sfc.getFrequency() == null) {
			return "-";
		}
		return part.isServiceKit() ? resourceBundle.getString("deliveryInterval.value.48Months") : getInterval();
	}

	private String getInterval() {
		// The sponge always shows the default 30-day interval, whatever the item holds.
		if (spongeSelected) {
			return getDefaultIntervalForSponge().toString();
		} else {
			return sfc.isFixedSchedule() ? sfc.getVisitSchedule() : sfc.getInterval().toString();
		}
	}

	/**
	 * A requested schedule that is non-null but empty means the part was excluded from every
	 * visit; null means nothing was requested.
	 */
	private boolean isExcludedRequestedFixedSchedule(final String requestedFixedSchedule) {
		return requestedFixedSchedule != null && requestedFixedSchedule.isEmpty();
	}

	/**
	 * For fixed schedules the text shows EXCLUDED for an empty request while the multi-choice text
	 * stays empty; otherwise the combo is preset from the requested interval, with 0 when none is
	 * set.
	 */
	private void initRequestedIntervalAndWarn() {
		String requestedFixedSchedule;
		valuesSetProgrammatically = true;
		if (sfc.isFixedSchedule()) {
			requestedFixedSchedule = sfc.getRequestedFixedSchedule();
			boolean excludedRequestedFixedSchedule = isExcludedRequestedFixedSchedule(requestedFixedSchedule);
			txtRequestedInterval.setText(excludedRequestedFixedSchedule ? EXCLUDED : requestedFixedSchedule);
			multiComboRequestedInterval.setText(excludedRequestedFixedSchedule ? EMPTY_VALUE : requestedFixedSchedule);
			showWarn(requestedFixedSchedule);
		} else {
			final ReplacementInterval replacementInterval = getIntervalForSponge();
			txtRequestedInterval.setText(replacementInterval.toString());
			comboRequestedInterval.setSelectedItem(replacementInterval);
			showWarn(replacementInterval);
		}
		valuesSetProgrammatically = false;
	}

	/**
	 * Sums the quantity over every VMS instance with DECIMAL64 precision, choosing one formula per
	 * instance: items that appear in the OCC map count only on instances that have the same item
	 * on their OCC asset; the sponge uses the sponge formula with the requested interval or null;
	 * otherwise the matching item, if found, is computed with the herd-navigator or the standard
	 * part formula.
	 */
	private BigDecimal getPartQuantity(final VmsCalculator calculator) {
		BigDecimal partQuantity = BigDecimal.ZERO;
		for (final VmsInstanceModel vmsInstance : vmsInstances) {
			if (isOccSfc()) {
				if (getOccSfcModel(vmsInstance) != null) {
					partQuantity = partQuantity.add(calculator.calculatePartQuantity(sfc, vmsInstance), MathContext.DECIMAL64);
				}
				// An OCC item never falls through to the sponge or standard branches, even when
				// the instance has no matching item.
				continue;
			}
			if (spongeSelected) {
				partQuantity = partQuantity
						.add(calculator.calculateSpongeQuantity(vmsInstance, getSpongeRequestedInterval()), MathContext.DECIMAL64);
				continue;
			}
			final VmsSfc vmsSfc = getCurrentVmsSfc(vmsInstance);
			if (vmsSfc != null) {
				final BigDecimal currentPartQuantity = herdNavigator ? calculator.calculateHerdNavigatorQuantity(vmsSfc, vmsInstance)
						: calculator.calculatePartQuantity(vmsSfc, vmsInstance);
				partQuantity = partQuantity.add(currentPartQuantity, MathContext.DECIMAL64);
			}
		}
		return partQuantity;
	}

	/**
	 * Zero and null both mean no requested interval, so the sponge formula receives null in either
	 * case.
	 */
	private Integer getSpongeRequestedInterval() {
		return isSpongeRequestedInterval() ? sfc.getRequestedServiceInterval() : null;
	}

	private boolean isSpongeRequestedInterval() {
		return sfc.getRequestedServiceInterval() != null && sfc.getRequestedServiceInterval() != 0;
	}

	/**
	 * Without the herd-navigator flag the row's own item is used for every instance; with it, the
	 * item is looked up on the instance's sampler intake or herd navigator option, depending on
	 * which subsystem this item belongs to.
	 */
	private VmsSfc getCurrentVmsSfc(final VmsInstanceModel vmsInstance) {
		VmsSfc vmsSfc;
		if (herdNavigator) {
			if (isSamplerIntake()) {
				vmsSfc = getSfcByVmsInstance(vmsInstance, "Subsystem Sampler Intake");
			} else {
				vmsSfc = getSfcByVmsInstance(vmsInstance, "Subsystem Herd Navigator");
			}
		} else {
			vmsSfc = sfc;
		}
		return vmsSfc;
	}

	private boolean isSamplerIntake() {
		return Utils.isInstanceKeyFound("Subsystem Sampler Intake", sfc.getAsset().getSubsystem().getId());
	}

	/**
	 * Returns the first item on the instance's option asset with the same id as this row's item,
	 * or null when the option or the item is absent.
	 */
	private VmsSfc getSfcByVmsInstance(final VmsInstanceModel vmsInstance, final String instanceKeySubsystemName) {
		final AssetModel asset = vmsInstance.getVmsOption(instanceKeySubsystemName);
		if (asset != null) {
			return asset.getSfcModels().stream()
					.filter(this::checkSfcModel)
					.map(sfcModel -> (VmsSfc) sfcModel)
					.findFirst()
					.orElse(null);
		}
		return null;
	}

	private boolean checkSfcModel(final SfcModel sfcModel) {
		return sfcModel.getSfc().getId().equals(sfc.getSfc().getId());
	}

	/**
	 * True only when the OCC map built from all instances holds a non-empty list for this item.
	 */
	private boolean isOccSfc() {
		final List<SfcModel> sfcModels = VmsUtils.getOccSfcModels(vmsInstances).get(sfc.getSfc());
		return sfcModels != null ? !sfcModels.isEmpty() : false;
	}

	private SfcModel getOccSfcModel(final VmsInstanceModel vmsInstance) {
		final AssetModel occAssetModel = VmsUtils.getOccAsset(vmsInstance);
		if (occAssetModel != null) {
			return occAssetModel.getSfcModels().stream()
					.filter(sfcModel -> sfcModel.getSfc().equals(sfc.getSfc()))
					.findFirst()
					.orElse(null);
		}
		return null;
	}

	/**
	 * Recomputes only quantity and price; texts, editors and warnings keep their current state.
	 */
	@Override
	public void refresh() {
		if (sfc.hasPart()) {
			fillTableRow();
		}
	}

	private void fillTableRow() {
		final Part part = sfc.getPart();
		log.debug("Replacement part = {}", part.getName());

		final MilkingQuotation quotation = (MilkingQuotation) sfc.getAsset().getQuotation();
		final Price unitPrice = quotation.getPartPrice(part.getPartId());
		// get currency name
		if (unitPrice != null && !Utils.isTranslationEmpty(unitPrice.getCurrency())) {
			currencyName = unitPrice.getCurrency().getCurrencySymbol() != null ? unitPrice.getCurrency().getCurrencySymbol()
					: unitPrice.getCurrency().getIsoCodeAlpha();
		}

		final VmsCalculator calculator = (VmsCalculator) quotation.getCalculator();
		// The calculator's result is cleared first so that isErrorsFound reflects only the
		// quantities computed for this row.
		calculator.getResult().clear();
		// An optional item the user has not requested has quantity zero and skips the calculation.
		BigDecimal partQuantity = sfc.isOptional() && !sfc.isRequestedOptional() ? BigDecimal.ZERO : getPartQuantity(calculator);

		if (calculator.getResult().isErrorsFound()) {
			txtQty.setText(noPrice);
		} else {
			// Quantities are rounded up to whole parts, for example 2.1 becomes 3; with a unit
			// price of 12.50 the total is then 37.50.
			partQuantity = partQuantity.setScale(0, RoundingMode.UP);
			txtQty.setText(StringUtils.convertBigDecimal(partQuantity, 0));
		}

		// Both prices default to the no-price label and are replaced only when the user may see
		// prices and a price value exists.
		txtUnitPrice.setText(noPrice);
		txtPrice.setText(noPrice);

		if (!activeUser.isServiceTechnicianOnly() && unitPrice != null && unitPrice.getPriceValue() != null) {
			txtUnitPrice.setText(StringUtils.convertCurrency(unitPrice.getPriceValue()) + " " + currencyName);
			totalPrice = unitPrice.getPriceValue().multiply(partQuantity, MathContext.DECIMAL64);
			txtPrice.setText(StringUtils.convertCurrency(totalPrice) + " " + currencyName);
		}
		// Shows the checkbox ticked only for optional items the user has requested.
		cbOptional.setSelected(sfc.isOptional() && sfc.isRequestedOptional());
	}

	@Override
	public void disposeReferences() {
		weak.dispose();
	}

	/**
	 * Preselects the visit entries listed in the requested schedule, or in the default schedule
	 * when none is requested, then sets the text as getReplacementVisitInterval computes it; the
	 * flag is lowered at the end, which also closes the edit branch of toggleEdit for fixed
	 * schedules.
	 */
	private void initReplacementScheduleInterval(final String visitSchedule,
			final List<ScheduleReplacementInterval> scheduleIntervals) {
		valuesSetProgrammatically = true;
		final String requestedFixedSchedules = sfc.getRequestedFixedSchedule();
		List<Integer> newScheduleIntervals = requestedFixedSchedules != null ? VmsUtils.getReplacementVisitSchedule(requestedFixedSchedules)
				: VmsUtils.getReplacementVisitSchedule(visitSchedule);
		if (!newScheduleIntervals.isEmpty()) {
			// Each available visit is selected when its number appears in the list; with an empty
			// list nothing is selected.
			scheduleIntervals.forEach(interval -> initReplacementScheduleInterval(interval, newScheduleIntervals));
		}
		final String replacementVisitInterval = getReplacementVisitInterval();
		multiComboRequestedInterval.setText(replacementVisitInterval);
		valuesSetProgrammatically = false;
	}

	/**
	 * Entering edit mode hides the text and reset link and fills the editor that matches the
	 * schedule type; leaving it redraws the text, warning and reset link from the values stored on
	 * the item, not from the editors.
	 */
	@Override
	public void toggleEdit(final boolean enable) {
		log.debug("toggleEdit {}", enable);
		txtRequestedInterval.setVisible(!enable);
		resetIntervalLinkProperty.setValue(!enable);
		boolean fixedSchedule = sfc.isFixedSchedule();
		if (fixedSchedule) {
			multiComboRequestedInterval.setVisible(enable);
		} else {
			comboRequestedInterval.setVisible(enable);
		}

		if (enable) {
			valuesSetProgrammatically = true;
			if (fixedSchedule) {
				// Items are reloaded on every edit start, so any previous selection is rebuilt
				// from the item.
				List<ScheduleReplacementInterval> scheduleIntervals = VmsUtils.getVisitSchedule();
				multiComboRequestedInterval.setItems(FXCollections.observableList(scheduleIntervals));
				multiComboRequestedInterval.setText(null);
				initReplacementScheduleInterval(sfc.getVisitSchedule(), scheduleIntervals);
			} else {
				final ObservableList<ReplacementInterval> intervals = FXCollections.observableList(new ArrayList<>());
				Integer newInterval = sfc.getRequestedServiceInterval();
				// The sponge offers day-based intervals; other parts get month-based intervals
				// built around the requested value.
				if (spongeSelected) {
					intervals.addAll(ReplacementIntervalHelper.getReplacementIntervalInDays(resourceBundle));
				} else {
					intervals.addAll(ReplacementIntervalHelper.getReplacementIntervalInMonthWithInterval(resourceBundle, newInterval, true));
				}
				comboRequestedInterval.setItems(intervals);
				// The selection is cleared first and then set to the entry whose value equals the
				// requested interval, if any.
				comboRequestedInterval.select(null);
				if (newInterval != null) {
					intervals.forEach(interval -> initReplacementInterval(interval, newInterval));
				}
				valuesSetProgrammatically = false;
			}
		} else {
			if (fixedSchedule) {
				String requestedFixedSchedule = sfc.getRequestedFixedSchedule();
				txtRequestedInterval.setText(isExcludedRequestedFixedSchedule(requestedFixedSchedule) ? EXCLUDED : requestedFixedSchedule);
				showWarn(requestedFixedSchedule);
			} else {
				final ReplacementInterval newInterval = new ReplacementInterval(resourceBundle, sfc.getRequestedServiceInterval(),
						sfc.getRequestedFrequencyUnit());
				txtRequestedInterval.setText(newInterval.toString());
				showWarn(newInterval);
			}
			resetIntervalLinkProperty.setValue(showResetIntervalLink());
		}
		// The optional checkbox is disabled while editing and enabled again afterwards.
		cbOptionalDisableProperty.set(enable);
	}

	/**
	 * Writes the edited value to matching items on every asset of the subsystem and then to this
	 * item, clears dataChanged and registers the changes with the quotations.
	 */
	@Override
	public void update() {
		if (sfc.isFixedSchedule()) {
			setRequestedFixedSchedule();
		} else {
			setRequestedServiceInterval();
		}
		dataChanged = false;
		sfc.getAsset().getQuotation().addModifiedSfc(sfc);
		// mark SFCs with the same part article number on the other assets of the subsystem as modified
		getAssetModelsBySubsystem().forEach(this::addModifiedSfc);
	}

	@Override
	public boolean hasProblems() {
		// A row counts as problematic exactly when its warning icon is shown.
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

	/**
	 * Warns when the requested schedule string is shorter than the default one, for example "2"
	 * against "2,4"; an excluded schedule, being empty, warns whenever the default is not empty,
	 * and null on either side clears the warning.
	 */
	private void showWarn(final String requestedFixedSchedule) {
		if (requestedFixedSchedule != null && sfc.getVisitSchedule() != null) {
			final boolean showedWarn = requestedFixedSchedule.length() < sfc.getVisitSchedule().length();
			imgWarn.setVisible(showedWarn);
		} else {
			imgWarn.setVisible(false);
		}
	}

	private List<AssetModel> getAssetModelsBySubsystem() {
		return sfc.getAsset().getSubsystem().getAssets();
	}

	private void addModifiedSfc(final AssetModel assetModel) {
		final SfcModel sfcModel = getSfcByAsset(assetModel);
		if (sfcModel != null) {
			assetModel.getQuotation().addModifiedSfc(sfcModel);
		}
	}

	private SfcModel getSfcByAsset(final AssetModel assetModel) {
		return assetModel.getSfcModels().stream()
				.filter(this::filteredSfc)
				.findFirst()
				.orElse(null);
	}

	/**
	 * Picks the first item with a part whose article number equals this row's part; items without
	 * a part are skipped.
	 */
	private boolean filteredSfc(final SfcModel sfcModel) {
		return sfcModel.hasPart() && getSfcPartArticleNumber(sfc).equals(getSfcPartArticleNumber(sfcModel));
	}

	private String getSfcPartArticleNumber(final SfcModel sfcModel) {
		return sfcModel.getPart().getPartArticleNumber();
	}

	/**
	 * The multi-choice text, null when unchanged from the default, is copied to matching items on
	 * every subsystem asset and then to this item.
	 */
	private void setRequestedFixedSchedule() {
		final String requestedFixedSchedule = multiComboRequestedInterval.getText();
		getAssetModelsBySubsystem().forEach(assetModel -> setRequestedFixedSchedule(assetModel, requestedFixedSchedule));
		sfc.setRequestedFixedSchedule(requestedFixedSchedule);
	}

	private void setRequestedFixedSchedule(final AssetModel assetModel, final String requestedFixedSchedule) {
		final SfcModel sfcModel = getSfcByAsset(assetModel);
		if (sfcModel != null) {
			sfcModel.setRequestedFixedSchedule(requestedFixedSchedule);
		}
	}

	/**
	 * A missing selection or a zero value, including the one set for a choice equal to the
	 * frequency, clears the requested interval and its unit.
	 */
	private void setRequestedServiceInterval() {
		final ReplacementInterval interval = comboRequestedInterval.getSelectedItem();
		ReplacementInterval currentInterval = interval != null && interval.getValue() != 0 ? interval : null;
		getAssetModelsBySubsystem().forEach(assetModel -> setRequestedServiceInterval(assetModel, currentInterval));
		setRequestedServiceInterval(this.sfc, currentInterval);
	}

	private void setRequestedServiceInterval(final AssetModel assetModel, final ReplacementInterval interval) {
		final SfcModel sfcModel = getSfcByAsset(assetModel);
		if (sfcModel != null) {
			setRequestedServiceInterval(sfcModel, interval);
		}
	}

	private void setRequestedServiceInterval(final SfcModel sfcModel, final ReplacementInterval interval) {
		if (interval != null) {
			sfcModel.setRequestedServiceInterval(interval.getValue());
			sfcModel.setRequestedFrequencyUnit(interval.getFrequencyUnit());
		} else {
			setEmptyRequestedServiceInterval(sfcModel);
		}
	}

	private void setEmptyRequestedServiceInterval(final SfcModel sfcModel) {
		sfcModel.setRequestedServiceInterval(null);
		sfcModel.setRequestedFrequencyUnit(null);
	}

	/**
	 * Builds the interval from the requested value and unit, using 0 when no value is set; it is
	 * used for every non-fixed part in initRequestedIntervalAndWarn.
	 */
	private ReplacementInterval getIntervalForSponge() {
		final Integer requestedServiceInterval = sfc.getRequestedServiceInterval();
		return new ReplacementInterval(resourceBundle, requestedServiceInterval != null ? requestedServiceInterval : 0,
				sfc.getRequestedFrequencyUnit());
	}

	private ReplacementInterval getDefaultIntervalForSponge() {
		return new ReplacementInterval(resourceBundle, 30, FrequencyUnits.getInstance().getDayUnit());
	}

	/**
	 * Compares by value only, so an entry with the same number but another unit would also be
	 * selected.
	 */
	private void initReplacementInterval(final ReplacementInterval interval, final int newInterval) {
		if (interval.getValue().compareTo(newInterval) == 0) {
			comboRequestedInterval.select(interval);
		}
	}

	private void initReplacementScheduleInterval(final ScheduleReplacementInterval interval, final List<Integer> newScheduleIntervals) {
		if (newScheduleIntervals.contains(interval.getNumberVisit())) {
			multiComboRequestedInterval.getSelectionModel().select(interval);
		}
	}

	/**
	 * Value -1 always warns and 0 never does; any other value warns when it exceeds the item's
	 * frequency, converted from hours to months first when the interval is in months.
	 */
	private void showWarn(final ReplacementInterval interval) {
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
				if (interval.getFrequencyUnit() != null && interval.getFrequencyUnit().equals(FrequencyUnits.getInstance().getMonthUnit())) {
					imgWarn.setVisible(interval.getValue().compareTo(Utils.convertFrequencyHoursToMonths(sfc.getFrequency())) > 0);
				} else {
					imgWarn.setVisible(interval.getValue().compareTo(sfc.getFrequency()) > 0);
				}
				break;
			}
		}
	}

	private ReplacementInterval getReplacementIntervalNotSet() {
		return new ReplacementInterval(resourceBundle, 0, null);
	}

	/**
	 * After confirmation clears the one-time flag and the requested fixed schedule on the item,
	 * empties the editor and text, hides link and warning, and saves through the parent straight
	 * away.
	 */
	@FXML
	protected void resetIntervalAction(final ActionEvent event) {
		final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		if (applicationService.showConfirmDialogWithCustomOK(ExtendedStringUtils.getConfirmDialogMessage(resourceBundle, sfc),
				resourceBundle.getString("common.yes.btn"))) {
			sfc.setRequestedOneTime(false);
			sfc.setRequestedFixedSchedule(null);
			if (sfc.isFixedSchedule()) {
				multiComboRequestedInterval.setText(null);
			} else {
				comboRequestedInterval.setSelectedItem(null);
			}
			txtRequestedInterval.setText(EMPTY_VALUE);
			resetIntervalLinkProperty.setValue(false);
			imgWarn.setVisible(false);
			dataChanged = true;
			parent.disableBtnPerformAdjustments(true);
			parent.saveAndRun(null);
		}
	}

	/**
	 * For fixed schedules any stored request, including an excluded one, shows the link; otherwise
	 * only a requested interval above zero does.
	 */
	private boolean showResetIntervalLink() {
		Integer requestedInterval = sfc.getRequestedServiceInterval();
		return sfc.isFixedSchedule() ? sfc.getRequestedFixedSchedule() != null : requestedInterval != null && requestedInterval > 0;
	}

	/**
	 * True for no selection or for a value equal to the item's frequency, which the listener then
	 * turns into the not-set interval.
	 */
	private boolean clearComboRequestedInterval(ReplacementInterval newValue) {
		return newValue == null || newValue.getValue() == null || newValue.getValue().equals(sfc.getFrequency());
	}

}
