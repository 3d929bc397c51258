/*
 * Shows one milking-part consumable of an asset (a liner, tube or cartridge) as a JavaFX row. The
 * row holds the article number, name, quantity, unit and total price, the recommended replacement
 * interval and the interval the user requested. setDetails loads the recommended values through
 * the matching service and chooses a mode: a free milkings count, or a month choice from a combo.
 * fillTableRow then fills in prices and requested values. toggleEdit swaps the read-only texts for
 * input controls, update writes the inputs back to the asset, cancel restores them, and
 * resetIntervalAction clears them and makes the parent tab save. The valuesSetProgrammatically
 * flag keeps code-driven control changes from counting as user edits in dataChanged.
 */
package com.bralador.asq.client.ui.controller.sfc;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.FrequencyUnits;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.milking.CartridgeService;
import com.bralador.asq.client.service.milking.LinerService;
import com.bralador.asq.client.service.milking.TubeService;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.component.AsqComboBoxValueControl;
import com.bralador.asq.client.ui.component.AsqTooltipControl;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.ReplacementIntervalHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Cartridge;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.Liner;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.Tube;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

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
public class MilkingPartConsumableRow extends AbstractComponent implements WeakContainer, SfcPartEditRowControl {

	/**
	 * Owning tab. The row's read-only state is bound to it, and the reset action asks it to
	 * disable the adjustments button and to save and run.
	 */
	private final AbstractPartsConsumablesTab parent;
	private AssetModel asset;
	/**
	 * In milkings mode this holds the part's replace frequency. For non-short tubes it holds the
	 * tube's max interval in months. It stays null until a lookup succeeds, and while null,
	 * toggleEdit, update, cancel and setRequestedMilkings return early.
	 */
	private Integer recommendedMilkings;
	/**
	 * Set to true around code-driven changes to the controls, so the listeners registered in
	 * initialize ignore them and neither mark the row changed nor call setRequestedMilkings again.
	 */
	private boolean valuesSetProgrammatically;
	/**
	 * Set by user edits and by the reset action, and cleared by fillDetails, update and cancel.
	 * isPersisted reports its negation.
	 */
	private boolean dataChanged;
	/**
	 * Starts as the active currency name. fillTableRow replaces it with the quotation price's
	 * currency symbol, or with its ISO alpha code when there is no symbol.
	 */
	private String currencyName;
	/**
	 * Set to zero in initialize. It is recomputed only when fillTableRow shows a price, so it
	 * otherwise keeps its last value.
	 */
	private BigDecimal totalPrice;

	/**
	 * Owns the change listeners added in initialize and drops them in disposeReferences.
	 */
	private WeakAdapter weak;

	@FXML
	private Text txtRequestedMilkings;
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
	private TextField txtConsumableName;
	@FXML
	private ImageView imgWarn;
	@FXML
	private TextField inputRequestedMilkings;
	@FXML
	private AsqComboBoxValueControl<ReplacementInterval> comboRequestedInterval;
	@FXML
	private Text txtRequestedMaxInterval;
	@FXML
	private AsqComboBoxValueControl<ReplacementInterval> comboRequestedMaxInterval;
	@FXML
	private CheckBox checkOneTime;
	@FXML
	private Hyperlink resetIntervalLink;

	/**
	 * Link visibility requires both this flag and a row that is not read-only.
	 */
	private BooleanProperty resetIntervalLinkProperty;
	private User activeUser;
	private String noPrice;
	/**
	 * Chosen in fillDetails from the consumable's entity type. It is not set for dynamically added
	 * assets or for other type names.
	 */
	private RecommendedSettingsTypeEnum mode;

	public MilkingPartConsumableRow(AbstractPartsConsumablesTab parent) {
		this.parent = parent;
		// Without a parent the row keeps its own read-only state.
		if (parent != null) this.readOnlyProperty().bind(parent.readOnlyProperty());
	}

	@Override
	public BigDecimal getTotalPrice() {
		return totalPrice;
	}

	@Override
	public Text getTxtPrice() {
		return txtPrice;
	}

	@Override
	public String getCurrencyName() {
		return currencyName;
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		// Blanks every text and hides the edit controls and the warning icon, so the row shows
		// nothing until setDetails is called.
		super.initialize(url, rb);

		activeUser = UserSession.getInstance().getActiveUser();
		noPrice = resourceBundle.getString("label.noPrice");

		txtRecommendedInterval.setText("");
		txtMaxInterval.setText("");
		txtArtNumber.setText("");
		txtConsumableName.setText("");
		txtQty.setText("");
		txtPrice.setText("");
		txtUnitPrice.setText("");
		txtRequestedMilkings.setText("");
		inputRequestedMilkings.setVisible(false);
		comboRequestedInterval.setVisible(false);
		txtRequestedMaxInterval.setText("");
		comboRequestedMaxInterval.setVisible(false);
		checkOneTime.setVisible(false);
		imgWarn.setVisible(false);

		totalPrice = BigDecimal.ZERO;
		currencyName = Utils.getActiveCurrencyName();

		resetIntervalLinkProperty = new SimpleBooleanProperty(this, "resetIntervalLinkProperty", false);
		// The link shows only when the row is editable and the property is true.
		resetIntervalLink.visibleProperty().bind((readOnly.not()).and(resetIntervalLinkProperty));

		weak = new WeakAdapter();
		// Each user keystroke goes through setRequestedMilkings, which validates the text and may
		// rewrite the field, for example replacing out-of-range input with the recommended value.
		weak.addChangeListener(inputRequestedMilkings.textProperty(), (observableValue, oldValue, newValue) -> {
			if (valuesSetProgrammatically) {
				return;
			}

			dataChanged = true;
			setRequestedMilkings(newValue);
		});
		// Changing the month interval only re-evaluates the warning. The asset itself is written
		// by update.
		weak.addChangeListener(comboRequestedInterval.selectedItemProperty(), (observableValue, oldValue, newValue) -> {
			if (valuesSetProgrammatically) {
				return;
			}

			dataChanged = true;
			showWarn(newValue);
		});
		weak.addChangeListener(comboRequestedMaxInterval.selectedItemProperty(), (observableValue, oldValue, newValue) -> {
			if (valuesSetProgrammatically) {
				return;
			}
			dataChanged = true;
		});

		// The warning icon carries a tooltip that explains why it is shown.
		AsqTooltipControl excludedWarning = new AsqTooltipControl(resourceBundle.getString("PartEditRow.excludedWarning.text"));
		AsqTooltipControl.install(imgWarn, excludedWarning);
	}

	@Override
	public String getSceneFile() {
		return "fxml/milking/partConsumableRow.fxml";
	}

	@Override
	public void disposeReferences() {
		weak.dispose();
	}

	public void setDetails(AssetModel asset) {
		// Call this only after initialize, because fillDetails uses the controls and
		// resetIntervalLinkProperty that initialize sets up.
		this.asset = asset;
		fillDetails();
	}

	private void fillDetails() {
		dataChanged = false;
		// A dash stays visible when no recommended value can be found.
		txtRecommendedInterval.setText("-");

		Consumable consumable = asset.getConsumable();

		if (consumable != null) {

			// Dynamically added assets skip the service lookup, so recommendedMilkings stays unset
			// on a fresh row and toggleEdit never offers editing for them.
			if (!asset.getDynamicallyAdded()) {
				switch (consumable.getConsumableEntityTypeName()) {
					case "liner":
						mode = RecommendedSettingsTypeEnum.USE_MILKINGS;
						LinerService linerService = new LinerService();
						Liner liner;
						try {
							liner = linerService.getLiner(consumable.getId());
							recommendedMilkings = liner.getLinerReplaceFrequency();
							txtRecommendedInterval.setText(recommendedMilkings.toString());
							if (liner.getLinerMaxInterval() != null) {
								// The max interval is shown with the lowercased month unit name,
								// for example "12" followed by that name. The asset's requested
								// max interval is shown as text and preselected in the combo.
								String sbMaxInterval = liner.getLinerMaxInterval().toString() + " " + FrequencyUnits.getInstance().getMonthUnit().getName().toLowerCase();
								txtMaxInterval.setText(sbMaxInterval);
								var newMaxInterval = new ReplacementInterval(resourceBundle, this.asset.getRequestedMaxInterval(), FrequencyUnits.getInstance().getMonthUnit());
								txtRequestedMaxInterval.setText(newMaxInterval.toString());
								comboRequestedMaxInterval.setSelectedItem(newMaxInterval);
							}
						} catch (ServiceException exc) {
							log.error(exc.getMessage(), exc);
						}
						break;
					case "tube":
						TubeService tubeService = new TubeService();
						// Short milk tubes are counted in milkings like liners. All other tubes
						// fall to the month mode below.
						if (Utils.isInstanceKeyFound("Consumable Type Short Milk Tube", consumable.getConsumableTypeId())) {
							// Short milk tubes: interval in milkings
							mode = RecommendedSettingsTypeEnum.USE_MILKINGS;
							Tube tube;
							try {
								tube = tubeService.getTube(consumable.getId());
								recommendedMilkings = tube.getTubeReplaceFrequency();
								txtRecommendedInterval.setText(recommendedMilkings.toString());
								if (tube.getTubeMaxInterval() != null) {
									String sbMaxInterval = tube.getTubeMaxInterval().toString() + " " + FrequencyUnits.getInstance().getMonthUnit().getName().toLowerCase();
									txtMaxInterval.setText(sbMaxInterval);
									var newMaxInterval = new ReplacementInterval(resourceBundle, this.asset.getRequestedMaxInterval(), FrequencyUnits.getInstance().getMonthUnit());
									txtRequestedMaxInterval.setText(newMaxInterval.toString());
									comboRequestedMaxInterval.setSelectedItem(newMaxInterval);
								}
							} catch (ServiceException exc) {
								log.error(exc.getMessage(), exc);
							}
						} else {
							// Other tubes: interval in months
							mode = RecommendedSettingsTypeEnum.USE_MONTHS;
							try {
								Tube tube = tubeService.getTube(consumable.getId());
								// For these tubes the recommended value is the tube's max interval
								// in months. A null value leaves the dash and keeps editing
								// disabled.
								recommendedMilkings = tube.getTubeMaxInterval();
								if (recommendedMilkings != null) {
									txtRecommendedInterval.setText(recommendedMilkings.toString());
								}
							} catch (ServiceException exc) {
								log.error(exc.getMessage(), exc);
							}
						}
						break;
					case "cartridge":
						mode = RecommendedSettingsTypeEnum.USE_MILKINGS;
						// The cartridge service comes from the application context, while the
						// liner and tube services are created directly.
						CartridgeService cartridgeService = ApplicationContext.getBean(CartridgeService.class);
						Cartridge cartridge;
						try {
							cartridge = cartridgeService.getObject(consumable.getId());
							recommendedMilkings = cartridge.getReplaceFrequency();
							txtRecommendedInterval.setText(recommendedMilkings.toString());
							if (cartridge.getMaxInterval() != null) {
								String sbMaxInterval = cartridge.getMaxInterval().toString() + " " + FrequencyUnits.getInstance().getMonthUnit().getName().toLowerCase();
								txtMaxInterval.setText(sbMaxInterval);
								var newMaxInterval = new ReplacementInterval(resourceBundle, this.asset.getRequestedMaxInterval(), FrequencyUnits.getInstance().getMonthUnit());
								txtRequestedMaxInterval.setText(newMaxInterval.toString());
								comboRequestedMaxInterval.setSelectedItem(newMaxInterval);
							}
						} catch (ServiceException exc) {
							log.error(exc.getMessage(), exc);
						}
						break;
				}
			}

			// Article number, name and prices are filled even for dynamically added assets. The
			// name is kept blank when the consumable's translation is empty.
			txtArtNumber.setText(consumable.getConsumableArticleNumber());
			if (!Utils.isTranslationEmpty(consumable)) {
				txtConsumableName.setText(consumable.getName());
			}
			fillTableRow();
		}

		// After loading, the link reflects whether the asset already has a requested interval.
		resetIntervalLinkProperty.setValue(showResetIntervalLink());
	}


	@Override
	public void toggleEdit(boolean enable) {
		// Dynamically added assets never switch to input controls.
		boolean enabledAndAllowed = enable && !asset.getDynamicallyAdded();

		// While editing, the reset link is hidden. When edit ends it is recomputed further down,
		// unless an early return leaves it set to true.
		resetIntervalLinkProperty.setValue(!enabledAndAllowed);

		// disable if recommended value is not set
		if (recommendedMilkings == null) return;

		Consumable consumable = asset.getConsumable();
		if(consumable == null) return;

		consumable.getConsumableEntityTypeName();
		// The read-only text and the input controls are shown in turn. Which inputs appear depends
		// on the mode.
		txtRequestedMilkings.setVisible(!enabledAndAllowed);
		if (mode == RecommendedSettingsTypeEnum.USE_MONTHS) {
			comboRequestedInterval.setVisible(enabledAndAllowed);
		} else {
			inputRequestedMilkings.setVisible(enabledAndAllowed);
			txtRequestedMaxInterval.setVisible(!enabledAndAllowed);
			comboRequestedMaxInterval.setVisible(enabledAndAllowed);
		}
		if (enabledAndAllowed) {
			// The combos are repopulated and selected below without marking the row changed.
			valuesSetProgrammatically = true;
			ObservableList<ReplacementInterval> intervals = FXCollections.observableList(new ArrayList<>());
			if (Utils.isInstanceKeyFound("Consumable Type Additional Tube", asset.getConsumableTypeId())) {
				// Only additional tubes get an extra "none" entry. It has the value -2 and no
				// unit, and fillTableRow displays -2 with the ReplacementInterval.none label.
				intervals.add(new ReplacementInterval(resourceBundle, -2, null));
			}
			// Fixed month choices from 6 to 72.
			intervals.add(new ReplacementInterval(resourceBundle, 6, FrequencyUnits.getInstance().getMonthUnit()));
			intervals.add(new ReplacementInterval(resourceBundle, 12, FrequencyUnits.getInstance().getMonthUnit()));
			intervals.add(new ReplacementInterval(resourceBundle, 24, FrequencyUnits.getInstance().getMonthUnit()));
			intervals.add(new ReplacementInterval(resourceBundle, 36, FrequencyUnits.getInstance().getMonthUnit()));
			intervals.add(new ReplacementInterval(resourceBundle, 48, FrequencyUnits.getInstance().getMonthUnit()));
			intervals.add(new ReplacementInterval(resourceBundle, 60, FrequencyUnits.getInstance().getMonthUnit()));
			intervals.add(new ReplacementInterval(resourceBundle, 72, FrequencyUnits.getInstance().getMonthUnit()));
			comboRequestedInterval.setItems(intervals);
			// Clearing the selection first means a stored value that is not in the list leaves
			// nothing selected. For example, a stored 24 selects the 24-month entry, while a
			// stored 18 selects none.
			comboRequestedInterval.select(null);
			Integer newInterval = asset.getRequestedMilkingsNumber();
			if (newInterval != null) {
				intervals.forEach(replacementInterval -> {
							if (replacementInterval.getValue().compareTo(newInterval) == 0) {
								comboRequestedInterval.select(replacementInterval);
							}
						}
				);
			}

			if (mode == RecommendedSettingsTypeEnum.USE_MILKINGS) {
				// Max-interval choices come from the helper, and the stored max interval is
				// preselected by the same value match.
				ObservableList<ReplacementInterval> maxIntervals = ReplacementIntervalHelper.getReplacementMaxIntervalValues(resourceBundle);
				comboRequestedMaxInterval.setItems(maxIntervals);
				comboRequestedMaxInterval.select(null);
				Integer newMaxInterval = asset.getRequestedMaxInterval();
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
			// When edit ends, the stored requested value is rendered through ReplacementInterval
			// with the month unit, and the warning is re-evaluated against recommendedMilkings.
			ReplacementInterval newInterval = new ReplacementInterval(resourceBundle, asset.getRequestedMilkingsNumber(), FrequencyUnits.getInstance().getMonthUnit());
			txtRequestedMilkings.setText(newInterval.toString());
			showWarn(newInterval);

			if (mode == RecommendedSettingsTypeEnum.USE_MILKINGS) {
				ReplacementInterval newMaxInterval = new ReplacementInterval(resourceBundle, this.asset.getRequestedMaxInterval(), FrequencyUnits.getInstance().getMonthUnit());
				txtRequestedMaxInterval.setText(newMaxInterval.toString());
			}
			resetIntervalLinkProperty.setValue(showResetIntervalLink());
		}
	}


	@Override
	public boolean hasProblems() {
		// A row reports a problem exactly while its warning icon is visible.
		return this.imgWarn.isVisible();
	}

	@Override
	public void update() {
		dataChanged = false;
		// skip if recommended value is not set
		if (recommendedMilkings == null) return;
		Consumable consumable = asset.getConsumable();
		if(consumable == null) return;

		consumable.getConsumableEntityTypeName();
		if (mode == RecommendedSettingsTypeEnum.USE_MONTHS) {
			// In month mode, the selected entry's value becomes the requested number, or null when
			// nothing is selected. A max interval does not apply here, so it is always stored as
			// 0.
			ReplacementInterval interval = comboRequestedInterval.getSelectedItem();
			if (interval != null) {
				asset.setRequestedMilkingsNumber(interval.getValue());
			} else {
				asset.setRequestedMilkingsNumber(null);
			}
			asset.setRequestedMaxInterval(0);
		} else {
			// In milkings mode, the input text is validated again and stored through
			// setRequestedMilkings. A missing combo selection, or one without a value, stores 0.
			setRequestedMilkings(inputRequestedMilkings.getText());

			ReplacementInterval maxInterval = comboRequestedMaxInterval.getSelectedItem();
			if (maxInterval != null) {
				if (maxInterval.getValue() != null) {
					asset.setRequestedMaxInterval(maxInterval.getValue());
				} else {
					asset.setRequestedMaxInterval(0);
				}
			} else {
				asset.setRequestedMaxInterval(0);
			}
		}
	}

	@Override
	public void cancel() {
		dataChanged = false;
		// disable if recommended value is not set
		if (recommendedMilkings == null) return;

		if (asset != null) {
			valuesSetProgrammatically = true;
			if (asset.getRequestedMilkingsNumber() != null) {
				Integer requestedMilkings = asset.getRequestedMilkingsNumber();
				txtRequestedMilkings.setText(requestedMilkings.toString());
				inputRequestedMilkings.setText(requestedMilkings.toString());
				imgWarn.setVisible(asset.getRequestedMilkingsNumber().compareTo(recommendedMilkings) > 0);
			} else {
				txtRequestedMilkings.setText("");
				inputRequestedMilkings.setText("");
			}
			valuesSetProgrammatically = false;
		}
	}

	@Override
	public void refresh() {
		Consumable consumable = asset.getConsumable();
		if (consumable != null) {
			fillTableRow();
		}
	}

	private void fillTableRow() {
		// Requires the asset to have a consumable, since its name and id are read without a check.
		valuesSetProgrammatically = true;
		Consumable consumable = asset.getConsumable();

		log.debug("Consumable = {}", consumable.getName());

		QuotationModel quotation = asset.getQuotation();
		Price unitPrice = quotation.getConsumablePrice(consumable.getId());
		if (unitPrice != null && !Utils.isTranslationEmpty(unitPrice.getCurrency())) {
			currencyName = unitPrice.getCurrency().getCurrencySymbol() != null ? unitPrice.getCurrency().getCurrencySymbol() : unitPrice.getCurrency().getIsoCodeAlpha();
		}

		// A missing quantity counts as zero, so the total becomes zero whenever a price is shown.
		BigDecimal consumableQuantity = asset.getConsumableQuantity() != null ? asset.getConsumableQuantity() : BigDecimal.ZERO;
		txtQty.setText(StringUtils.convertBigDecimal(consumableQuantity));

		// The no-price label stays for users who are only service technicians and whenever the
		// quotation has no price for the consumable.
		txtUnitPrice.setText(noPrice);
		txtPrice.setText(noPrice);
		if (!activeUser.isServiceTechnicianOnly() && unitPrice != null && unitPrice.getPriceValue() != null) {
			txtUnitPrice.setText(StringUtils.convertCurrency(unitPrice.getPriceValue()) + " " + currencyName);

			// For example, a unit price of 12.50 with a quantity of 4 gives a total of 50.00.
			// DECIMAL64 limits the product to 16 significant digits.
			totalPrice = unitPrice.getPriceValue().multiply(consumableQuantity, MathContext.DECIMAL64);
			txtPrice.setText(StringUtils.convertCurrency(totalPrice) + " " + currencyName);
		}

		Integer requestedMilkings = asset.getRequestedMilkingsNumber();
		if (requestedMilkings != null) {
			// The value -2 is displayed as the localized "none" label instead of a number.
			String requestedMilkingsString = requestedMilkings.equals(-2) ? resourceBundle.getString("ReplacementInterval.none") : requestedMilkings.toString();
			txtRequestedMilkings.setText(requestedMilkingsString);
			if (mode == RecommendedSettingsTypeEnum.USE_MONTHS) {
				var newMaxInterval = new ReplacementInterval(resourceBundle, requestedMilkings, FrequencyUnits.getInstance().getMonthUnit());
				comboRequestedInterval.setSelectedItem(newMaxInterval);
			} else {
				inputRequestedMilkings.setText(requestedMilkingsString);
			}
			// This method can only turn the warning on. It is cleared elsewhere, for example by
			// showWarn or setRequestedMilkings.
			if (recommendedMilkings != null && this.asset.getRequestedMilkingsNumber().compareTo(recommendedMilkings) > 0) {
				imgWarn.setVisible(true);
			}
		}
		valuesSetProgrammatically = false;
	}

	@Override
	public boolean isPersisted() {
		return !dataChanged;
	}

	/**
	 * Normalizes a requested milkings count and stores it on the asset. Empty text stores null and
	 * blanks the fields. A number at or below 0, or above 50 000, is replaced by the recommended
	 * value: with a recommendation of 2500, the input 60000 becomes 2500. Text that does not parse
	 * stores the recommended value but leaves both fields blank.
	 */
	public void setRequestedMilkings(String value) {
		if (recommendedMilkings == null) return;

		// The guard keeps the rewrite of inputRequestedMilkings below from re-entering this method
		// through its listener.
		valuesSetProgrammatically = true;
		String checkedStrValue = "";
		Integer checkedIntValue = null;
		if (!StringUtils.isEmpty(value)) {
			try {
				checkedIntValue = Integer.valueOf(value);
				if (checkedIntValue <= 0 || checkedIntValue > 50000) {
					checkedIntValue = recommendedMilkings;
				}
				checkedStrValue = checkedIntValue.toString();
			} catch (NumberFormatException e) {
				checkedIntValue = recommendedMilkings;
			}
		}
		txtRequestedMilkings.setText(checkedStrValue);
		inputRequestedMilkings.setText(checkedStrValue);

		if (this.asset != null) {
			this.asset.setRequestedMilkingsNumber(checkedIntValue);
			// The warning shows when the stored count exceeds the recommendation, for example 3000
			// against 2500.
			imgWarn.setVisible(this.asset.getRequestedMilkingsNumber() != null && this.asset.getRequestedMilkingsNumber().compareTo(recommendedMilkings) > 0);
		}
		valuesSetProgrammatically = false;
	}

	private void showWarn(ReplacementInterval interval) {
		// A missing interval, or one without a value, hides the warning. Otherwise the warning
		// shows when the value is greater than recommendedMilkings.
		if (interval != null) {
			if (interval.getValue() != null) {
				imgWarn.setVisible(interval.getValue().compareTo(recommendedMilkings) > 0);
			} else {
				imgWarn.setVisible(false);
			}
		} else {
			imgWarn.setVisible(false);
		}
	}

	@FXML
	protected void resetIntervalAction(ActionEvent event) {
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		if (applicationService.showConfirmDialogWithCustomOK(ExtendedStringUtils.getConfirmDialogMessage(resourceBundle, this.asset), resourceBundle.getString("common.yes.btn"))) {
			if (mode == RecommendedSettingsTypeEnum.USE_MONTHS) {
				comboRequestedInterval.setSelectedItem(null);
				this.asset.setRequestedMilkingsNumber(null);
			} else {
				comboRequestedMaxInterval.setSelectedItem(null);
				txtRequestedMaxInterval.setText("");
				// In milkings mode, the requested count is cleared through setRequestedMilkings,
				// which stores null on the asset.
				setRequestedMilkings("");
			}
			this.asset.setRequestedMaxInterval(0);
			txtRequestedMilkings.setText("");
			resetIntervalLinkProperty.setValue(false);
			imgWarn.setVisible(false);
			dataChanged = true;
			parent.disableBtnPerformAdjustments(true);
			parent.saveAndRun(null);
		}
	}

	private boolean showResetIntervalLink() {

		Integer requestedMilkingNumber = asset.getRequestedMilkingsNumber();
		Integer requestedMaxInterval = asset.getRequestedMaxInterval();
		return ((requestedMilkingNumber != null && requestedMilkingNumber > 0 && requestedMilkingNumber < 50000)
				|| (requestedMaxInterval != null && requestedMaxInterval > 0));
	}

	/**
	 * USE_MONTHS edits the request through the month combo only. USE_MILKINGS edits a free count
	 * plus a max-interval combo.
	 */
	private enum RecommendedSettingsTypeEnum {
		USE_MONTHS,
		USE_MILKINGS
	}

}
