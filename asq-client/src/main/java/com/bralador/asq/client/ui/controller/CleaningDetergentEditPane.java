/*
 * Edits one cleaning detergent of a cleaning group in a quotation: the user picks the detergent,
 * dosage, cleaning water volume, dilution rate and first delivery date, and each change is written
 * into a QuotationDetergent taken from the quotation. Change listeners on the controls create that
 * model on first input, update it, and ask the parent CleaningGroupEditControl to recompute group
 * totals once a detergent is chosen. fillDetails copies the model into the controls under the
 * valuesSetProgrammatically guard, then snapshots it so isPersisted can detect edits. The parent
 * pane, the detergent list and the detergent type must be set before fillDetails runs or the user
 * edits anything, because quotation lookup, combo filtering and model creation read them.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.comparator.DetergentEditComparator;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.ParameterModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.ui.DisposableContainer;
import com.bralador.asq.client.ui.component.AsqCollapsiblePane;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqDateFieldControl;
import com.bralador.asq.client.ui.component.AsqFavoriteComboBoxControl;
import com.bralador.asq.client.ui.component.AsqLabelControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.component.AsqTooltipControl;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.validation.CipCleaningGroupValidationInput;
import com.bralador.asq.client.validation.DateRangeValidation;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.DilutionRate;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.text.Text;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * Implements
 * {@link AsqCollapsiblePane} for Cleaning Detergents
 * .
 */
@Slf4j
public class CleaningDetergentEditPane extends AsqCollapsiblePane implements DisposableContainer {

    /**
     * Tells the {@link CleaningTotalPane} to display data in Months or Years.
     */
    private final BooleanProperty useMonths = new SimpleBooleanProperty(this, "useMonths", false);

    /**
     * Complete ASQ detergent.
     */
    protected QuotationDetergent detergentModel;

    /**
     * Detergent Ordinal, set on newly created detergent models.
     */
    private final IntegerProperty ordnum = new SimpleIntegerProperty(this, "ordnum", 0);

    /**
     * Text field control for cleaning volume value.
     */
    @FXML
    protected AsqTextFieldControl txtCleaningVolume;

    /**
     * {@link CleaningGroupEditControl} gives access to the
     * group, its totals and validation messages.
     */
    protected CleaningGroupEditControl cleaningEditPane;

    /**
     * Copy of the detergent, compared with the edited one to detect changes.
     */
    private QuotationDetergent originalDetergentModel;

    /**
     * Used to set values for available
     * detergents.
     */
    private ObservableList<Detergent> detergents;

    /**
     * Re-entrancy guard shared by all change listeners: each returns at once while it is true and
     * holds it true while it runs. Programmatic changes such as fillDetails or the combo
     * re-selection in initDetergentModel therefore do not trigger other listeners; dispose leaves
     * it true for good.
     */
    private boolean valuesSetProgrammatically;

    /**
     * Created only in initialize; its listener copies non-empty values into txtDetergentType,
     * while null or empty values leave the shown text unchanged.
     */
    private StringProperty detergentTypeName;

    /**
     * Supplies the usage code stamped on every model this pane creates; the listeners call
     * getUsageCode on it, so it must be set before the first user edit.
     */
    private CleaningDetergentTypeEnum detergentType;

    /**
     * Drum count compared with a threshold in isLowDrumConsumption; it is set from outside and
     * never computed in this pane.
     */
    @Getter
    @Setter
    private BigDecimal drumCount = BigDecimal.ZERO;

    /**
     * User can select the detergent used for this Group.
     */
    @FXML
    private AsqFavoriteComboBoxControl<Detergent> comboDetergent;

    /**
     * Shows the drum size.
     */
    @FXML
    protected AsqLabelControl lblDrumSize;

    /**
     * Shows the density.
     */
    @FXML
    protected AsqLabelControl lblDensity;

    /**
     * Dosage in percent.
     */
    @FXML
    protected AsqTextFieldControl txtDosage;

    /**
     * Date field control for start delivery.
     */
    @FXML
    private AsqDateFieldControl dateAgreedFirstDelivery;

    /**
     * Text display for Detergent Type.
     */
    @FXML
    protected Text txtDetergentType;

    /**
     * Detergent Name.
     */
    @FXML
    private Label lblDetergentName;

    /**
     * Totals display; its useMonths is bound to this pane's property in the constructor and it is
     * cleared by generateEmptyTotals.
     */
    @FXML
    private CleaningTotalPane totalPane;

    /**
     * Its items are replaced by loadControls with the dilution rates of the selected detergent.
     */
    @FXML
    protected AsqComboBoxControl<DilutionRate> comboDilutionRate;

    /**
     * Optional warning icon; initialize gets it a tooltip and hides it only when the layout
     * provides it.
     */
    @FXML
    private ImageView imgWarn;

    /**
     * The model starts empty and is supplied later by setDetergentModel or created on demand;
     * binding useMonths lets a month/year switch on this pane reach the totals pane.
     */
    public CleaningDetergentEditPane() {
        super();
        this.detergentModel = null;
        totalPane.useMonthsProperty().bind(useMonths);
    }

    /**
     * Layout loaded for this pane.
     */
    @Override
    public String getSceneFile() {
        return "fxml/cleaningDetergentEditPane.fxml";
    }

    /**
     * Fires when layout is initialized; sets up units, listeners and
     * formatters of the controls.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        super.initialize(url, rb);

        // Totals stay blank until a detergent is selected.
        this.generateEmptyTotals();

        // Initialize two labels for measurement unit from the user configuration;
        // the drum size unit is changed when a detergent is loaded.
        lblDrumSize.setMeasurementUnit(UserSession.getInstance().getVolumeUnit().getName());
        lblDensity.setMeasurementUnit(UserSession.getInstance().getDensityUnit().getName());

        // Qty Used has always % as unit
        txtDosage.setMeasurementUnit("%");

        // Cleaning volume is typed in the session volume unit, matching the conversion done in
        // fillDetails.
        txtCleaningVolume.setMeasurementUnit(UserSession.getInstance().getVolumeUnit().getName());

        // Selected Detergent: creates, updates or removes the detergent model.
        this.weak.addChangeListener(this.comboDetergent.selectedItemProperty(),
                    (ObservableValue<? extends Detergent> ov, Detergent oldValue, Detergent newValue) -> {
                        // Skips changes caused by the pane's own updates, for example the combo
                        // selection made at the end of initDetergentModel.
                        if (valuesSetProgrammatically) {
                            return;
                        }

                        // Set before initDetergentModel so its call to comboDetergent.select does
                        // not re-enter this listener.
                        valuesSetProgrammatically = true;

                        this.initDetergentModel(oldValue, newValue);

                        valuesSetProgrammatically = false;
                    });

        // The quantity & Selected Detergent have also a listener which will regenerate the totals
        this.weak.addChangeListener(this.txtDosage.textProperty(),
                        (ObservableValue<? extends String> ov, String oldValue, String newValue) -> {
                            if (valuesSetProgrammatically) {
                                return;
                            }

                            valuesSetProgrammatically = true;

                            if (newValue != null) {
                                // Same lazy creation as the other listeners: a model without
                                // detergent is added to the quotation and given the pane's ordinal
                                // and usage code.
                                if (this.detergentModel == null) {

                                    QuotationModel quotation = getQuotation();
                                    this.detergentModel = quotation.addDetergent(null);
                                    this.detergentModel.setOrdnum(this.ordnum.get());
                                    this.detergentModel.setUsageTypeCode(this.detergentType.getUsageCode());
                                }

                                // Text that parseBigDecimal cannot read yields null, so the stored
                                // consumption is cleared instead of keeping the previous number.
                                BigDecimal defaultDosage = StringUtils.parseBigDecimal(newValue);
                                if (defaultDosage != null) {
                                    this.detergentModel.setConsumptionPerCow(defaultDosage);
                                } else {
                                    this.detergentModel.setConsumptionPerCow(null);
                                }
                            } else if (oldValue != null) {
                                this.detergentModel.setConsumptionPerCow(null);
                            }

                            // In case, detergent value is selected , regenerate the totals
                            if (this.detergentModel.getDetergent() != null) {
                                generateTotals();
                            }

                            valuesSetProgrammatically = false;
                        });

        // Cleaning Volume
        this.weak.addChangeListener(this.txtCleaningVolume.textProperty(),
                        (ObservableValue<? extends String> ov, String oldValue, String newValue) -> {
                            if (valuesSetProgrammatically) {
                                return;
                            }

                            valuesSetProgrammatically = true;

                            // The typed number is stored as is and read as being in the user's
                            // volume unit, which fillDetails records on the model.
                            if (newValue != null) {
                                QuotationModel quotation = getQuotation();
                                if (this.detergentModel == null) {
                                    this.detergentModel = quotation.addDetergent(null);
                                    this.detergentModel.setOrdnum(this.ordnum.get());
                                    this.detergentModel.setUsageTypeCode(this.detergentType.getUsageCode());
                                }
                                // Unreadable text stores null, as with the dosage.
                                this.detergentModel.setCleaningVolume(StringUtils.parseBigDecimal(newValue));
                            } else if (oldValue != null) {
                                this.detergentModel.setCleaningVolume(null);
                            }

                            // In case, detergent value is selected , regenerate the totals
                            if (this.detergentModel.getDetergent() != null) {
                                generateTotals();
                            }

                            valuesSetProgrammatically = false;
                        });

        this.weak.addChangeListener(this.dateAgreedFirstDelivery.valueProperty(),
                        (ObservableValue<? extends LocalDate> ov, LocalDate oldValue, LocalDate newValue) -> {
                            if (valuesSetProgrammatically) {
                                return;
                            }
                            valuesSetProgrammatically = true;
                            // The picked LocalDate is stored on the model as a Date through
                            // TemporalUtils.
                            if (newValue != null) {
                                if (this.detergentModel == null) {
                                    this.detergentModel = getQuotation().addDetergent(null);
                                    this.detergentModel.setOrdnum(this.ordnum.get());
                                    this.detergentModel.setUsageTypeCode(this.detergentType.getUsageCode());
                                }
                                this.detergentModel.setFirstDeliveryDate(TemporalUtils.asDate(newValue));
                            } else if (this.detergentModel != null) {
                                // Reset first delivery date on detergent
                                this.detergentModel.setFirstDeliveryDate(null);
                            }

                            // In case, detergent value is selected , regenerate the totals
                            if (this.detergentModel != null && this.detergentModel.getDetergent() != null) {
                                generateTotals();
                            }

                            valuesSetProgrammatically = false;
                        });

        this.detergentTypeName = new SimpleStringProperty(this, "detergentTypeName", "");
        // Only non-empty type names reach the text node.
        this.weak.addChangeListener(detergentTypeNameProperty(), (observable, oldValue, newValue) -> {
            if (newValue != null && !newValue.isEmpty()) {
                this.txtDetergentType.setText(newValue);
            }
        });

        // Selected dilution rate
        this.weak.addChangeListener(this.comboDilutionRate.selectedItemProperty(),
                        (ObservableValue<? extends DilutionRate> ov, DilutionRate oldValue, DilutionRate newValue) -> {
                            if (valuesSetProgrammatically) {
                                return;
                            }
                            valuesSetProgrammatically = true;

                            // A cleared selection resets both the rate object and its id on the
                            // model.
                            if (newValue != null) {
                                if (this.detergentModel == null) {
                                    this.detergentModel = getQuotation().addDetergent(null);
                                    this.detergentModel.setOrdnum(this.ordnum.get());
                                    this.detergentModel.setUsageTypeCode(this.detergentType.getUsageCode());
                                }
                                updateDilutionRateInDetergentModel(newValue);
                            } else {
                                updateDilutionRateInDetergentModel(null);
                            }

                            // In case, detergent value is selected , regenerate the totals
                            if (this.detergentModel.getDetergent() != null) {
                                generateTotals();
                            }

                            valuesSetProgrammatically = false;
                        });

        // Detergent names are shown upper-cased in the combo.
        this.comboDetergent.setFormatter(detergent -> detergent.getName().toUpperCase());

        // Dilution values are shown with four decimals.
        this.comboDilutionRate.setFormatter(dilution -> StringUtils.convertBigDecimal(dilution.getDilution(), 4));

        this.lblDrumSize.setValue("");
        this.lblDensity.setValue("");

        this.lblDetergentName.setText("");

        // The tooltip text comes from the resource bundle; the icon stays hidden until something
        // else shows it.
        if (imgWarn != null) {
            AsqTooltipControl warningMessage = new AsqTooltipControl(resourceBundle.getString("abstractAssetEditPane.warnSign.incompatible.consumable.description"));
            AsqTooltipControl.install(imgWarn, warningMessage);

            imgWarn.setVisible(false);
        }
    }

    /**
     * Keeps the rate reference and its id in step; null clears both.
     */
    private void updateDilutionRateInDetergentModel(DilutionRate dilutionRate) {
        this.detergentModel.setDilutionRate(dilutionRate);
        this.detergentModel.setDilutionRateId(dilutionRate == null ? null : dilutionRate.getId());
    }

    /**
     * Creates or remove detergent for handled group.
     *
     * @param oldValue previously selected detergent
     * @param newValue newly selected detergent
     */
    protected void initDetergentModel(Detergent oldValue, Detergent newValue) {

        // Choosing a detergent while a model exists only swaps the detergent, so dosage, volume,
        // date and ordinal are kept; a first choice creates the model through the quotation with
        // the detergent already set.
        if (newValue != null) {
            if (this.detergentModel != null) {
                this.detergentModel.setDetergent(newValue);
            } else {
                this.detergentModel = getQuotation().addDetergent(newValue);
                this.detergentModel.setOrdnum(this.ordnum.get());
                this.detergentModel.setUsageTypeCode(this.detergentType.getUsageCode());
            }
            // Must run after the model exists because loadControls reads and may overwrite the
            // model's dilution rate.
            this.loadControls(newValue);
            this.generateTotals();
        } else if (oldValue != null) {
            getQuotation().removeDetergent(this.detergentModel);
            this.detergentModel = null;

            this.lblDetergentName.setText(null);

            this.lblDrumSize.setValue(null);
            this.lblDensity.setValue(null);

            this.generateEmptyTotals();
        }
        // Keep the combo selection consistent with the model.
        if (this.detergentModel != null) {
            this.comboDetergent.select(this.detergentModel.getDetergent());
        } else {
            this.comboDetergent.select(null);
        }
    }

    public QuotationDetergent getDetergentModel() {

        return this.detergentModel;
    }

    /**
     * As model is detailed enough to handle each usage, we have only 1
     * detergent per model.
     *
     * @param detergentModel detergent of this pane
     */
    public void setDetergentModel(QuotationDetergent detergentModel) {
        // Only the first model is accepted; later calls are logged and ignored, including after
        // fillDetails has already created an empty model.
        if (this.detergentModel != null) {
            log.error("More than one detergent of given type in quotation");
        } else {
            this.detergentModel = detergentModel;
            // A model set after setDetergentType still receives the pane's usage code.
            if (detergentType != null && detergentModel != null) {
                detergentModel.setUsageTypeCode(detergentType.getUsageCode());
            }
        }
    }

    /**
     * Grant access to methods of {@link CleaningGroupEditControl}.
     *
     * @param cleaningEditPane parent control
     */
    public void setCleaningEditPane(CleaningGroupEditControl cleaningEditPane) {
        this.cleaningEditPane = cleaningEditPane;
    }

    /**
     * Sets value to enable binding to selection models.
     *
     * @param detergents available detergents
     */
    public void setDetergents(List<Detergent> detergents) {
        // The observable list is backed by the given list, so dispose clearing it also empties the
        // caller's list.
        this.detergents = FXCollections.observableList(detergents);
    }

    /**
     * Uses reference to {@link QuotationModel} to get data for
     * current quotation.
     *
     * @return currentQuotation
     */
    public QuotationModel getQuotation() {
        // Returns null when the parent pane or its group is missing; the listeners and fillDetails
        // call the result directly, so the parent must be set first.
        QuotationModel quotation = null;

        if (this.cleaningEditPane != null) {
            GroupModel group = this.cleaningEditPane.getGroup();
            if (group != null) {
                quotation = group.getQuotation();
            }
        }

        return quotation;
    }

    /**
     * Shows the details of the given detergent.
     *
     * @param detergent detergent to show
     */
    private void loadControls(Detergent detergent) {

        // Drum size is shown in the user's weight unit when the detergent's unit type is weight,
        // otherwise in the user's volume unit, converted from the detergent's own unit and rounded
        // to two decimals.
        this.lblDetergentName.setText(detergent.getName());

        // Directly switch to appropriate unit for detergent selected.
        ConversionHelper con = new ConversionHelper();

        if (detergent.getConsumableQuantityInPackage() != null) {

            MeasurementUnit measurementUnit = detergent.getMeasurementUnit();
            BigDecimal value;

            if (MeasurementUnit.WEIGHT_UNIT.equals(measurementUnit.getMeasurementUnitTypeId())) {
                this.lblDrumSize.setMeasurementUnit(UserSession.getInstance().getWeightUnit().getName());
                value = con.convertWeight(detergent.getConsumableQuantityInPackage(),
                                detergent.getMeasurementUnit());
            } else {
                this.lblDrumSize.setMeasurementUnit(UserSession.getInstance().getVolumeUnit().getName());
                value = con.convertVolume(detergent.getConsumableQuantityInPackage(),
                                detergent.getMeasurementUnit());
            }
            this.lblDrumSize.setValue(StringUtils.convertBigDecimal(value, 2));
        }

        // Density
        if (detergent.getDetergentDensityKgLiter() != null) {
            BigDecimal value
                            = con.convertDensity(detergent.getDetergentDensityKgLiter());

            this.lblDensity.setValue(StringUtils.convertBigDecimal(value, 2));
        }

        // Update dilution rates
        // A detergent without dilution rates carries a null list.
        ObservableList<DilutionRate> detergentDilutionRateItems = detergent.getDilutionRates() == null
                ? FXCollections.observableArrayList() : FXCollections.observableList(detergent.getDilutionRates());
        this.comboDilutionRate.setItems(detergentDilutionRateItems);
        // A rate already on the model is kept only if it is in the new detergent's list; otherwise
        // the first rate, or null for an empty list, is written to the model. Example: model holds
        // r2, new detergent offers r1 and r2, so r2 stays; a detergent offering only r3 sets r3.
        DilutionRate dilutionRate = this.detergentModel.getDilutionRate();
        if (dilutionRate == null || !detergentDilutionRateItems.contains(dilutionRate)) {
            dilutionRate = detergentDilutionRateItems.isEmpty() ? null : detergentDilutionRateItems.getFirst();
            updateDilutionRateInDetergentModel(dilutionRate);
        }
        this.comboDilutionRate.select(dilutionRate);
    }

    /**
     * Clears the totals.
     */
    private void generateEmptyTotals() {
        // Clears the totals pane without involving the parent group.
        totalPane.clearTotalConsumption();
    }

    /**
     * Triggers recalculation of total numbers.
     */
    public final void generateTotals() {
        // The parent computes totals for the whole group, so cleaningEditPane must be set before
        // this is called.
        log.debug("calling generateTotals...");

        this.cleaningEditPane.generateTotals();
    }

    /**
     * Extracts details from {@link QuotationDetergent} to display on
     * GUI controls.
     */
    public void fillDetails() {
        // Event handling is suspended for the whole fill, so setting controls does not write back
        // into the model or recompute totals.
        QuotationModel quotation = getQuotation();

        // Ignore events to set values
        this.valuesSetProgrammatically = true;

        // Every input follows the pane's read-only flag through a binding.
        this.comboDetergent.disableProperty().bind(this.readOnly);
        this.txtDosage.disableProperty().bind(this.readOnly);
        this.dateAgreedFirstDelivery.disableProperty().bind(this.readOnly);
        this.txtCleaningVolume.disableProperty().bind(this.readOnly);
        this.comboDilutionRate.disableProperty().bind(this.readOnly);

        Predicate<Detergent> activeOnly;
        // The current detergent stays selectable even when inactive, so existing quotations still
        // show it; other inactive detergents are hidden.
        if (this.detergentModel != null && this.detergentModel.getDetergent() != null) {
            // Current one in any case + all active ones
            activeOnly = d -> Boolean.TRUE.equals(d.getActive()) || d.getId().equals(this.detergentModel.getDetergent().getId());
        } else {
            // Active ones
            activeOnly = d -> Boolean.TRUE.equals(d.getActive());
        }
        // The filtered view is live over the detergent list, so later changes to that list show up
        // in the combo.
        this.comboDetergent.setItems(this.detergents.filtered(activeOnly));

        if (this.detergentModel != null) {

            Detergent newDetergent = this.detergentModel.getDetergent();
            // The match is made by detergentId against the available list, so the combo selects
            // the list's own instance; this runs only when Utils.isTranslationEmpty returns false
            // for the model's detergent.
            if (!Utils.isTranslationEmpty(newDetergent)) {

                for (Detergent detergent : this.detergents) {

                    if (detergent.getDetergentId().compareTo(newDetergent.getDetergentId()) == 0) {
                        this.comboDetergent.select(detergent);

                        this.loadControls(detergent);
                        break;
                    }
                }
            }

            // Dosage is shown with two decimals; a missing value shows as zero.
            if (this.detergentModel.getConsumptionPerCow() != null) {

                this.txtDosage.setText(StringUtils.convertBigDecimal(this.detergentModel.getConsumptionPerCow(), 2));
            } else {
                this.txtDosage.setText(StringUtils.convertBigDecimal(BigDecimal.ZERO, 2));
            }

            BigDecimal cleaningWaterVolume = this.detergentModel.getCleaningVolume();
            if (cleaningWaterVolume == null) {
                cleaningWaterVolume = BigDecimal.ZERO;
            }

            // Directly switch to appropriate unit set by user.
            // In case of zero, we cannot calculate anything, so no conversion necessary; without a
            // stored unit only milking has the parameter to convert from (as in CleaningCalculator)
            if (!NumericUtils.areBigDecimalsEqual(cleaningWaterVolume, BigDecimal.ZERO) && (this.detergentModel.getUserMeasurementUnitId() != null
                    || "System Milking".equals(quotation.getSystemInstanceName()))) {
                MeasurementUnit detergentVolumeMeasurementUnit = this.detergentModel.getUserMeasurementUnit();
                MeasurementUnit cleaningWaterVolumeUnit;
                // Without a user unit the stored volume is taken to be in the unit of the
                // quotation parameter named "Param Cleaning Water volume".
                if (detergentVolumeMeasurementUnit == null || detergentVolumeMeasurementUnit.getMeasurementUnitId() == null) {
                    // No user unit: use the unit of the Cleaning Water volume parameter
                    ParameterModel cleaningWaterVolumeParam = quotation.getParameterModel("Param Cleaning Water volume");
                    cleaningWaterVolumeUnit = cleaningWaterVolumeParam.getParameterMeasurementUnit();
                } else {
                    cleaningWaterVolumeUnit = detergentVolumeMeasurementUnit;
                }
                ConversionHelper con = new ConversionHelper();
                // Converts from the source unit to the session volume unit; after the model
                // records that unit, a later fill converts from the session unit to itself, so the
                // value is not converted twice.
                cleaningWaterVolume = con.convertValue(cleaningWaterVolume, cleaningWaterVolumeUnit,
                                UserSession.getInstance().getVolumeUnit());
            }

            // Store the converted volume together with the user's unit
            this.detergentModel.setCleaningVolume(cleaningWaterVolume);
            this.detergentModel.setUserMeasurementUnit(UserSession.getInstance().getVolumeUnit());

            this.txtCleaningVolume.setText(StringUtils.convertBigDecimal(cleaningWaterVolume, 2));

            // A missing delivery date falls back to the quotation default.
            if (this.detergentModel.getFirstDeliveryDate() == null) {

                this.dateAgreedFirstDelivery.setValue(quotation.getDefaultFirstDeliveryDate());
            } else {
                this.dateAgreedFirstDelivery.setValue(TemporalUtils.asLocalDate(this.detergentModel.getFirstDeliveryDate()));
            }
        } else {

            // Without a model an empty one is created at once with the default delivery date, so
            // the pane always owns an entry in the quotation after filling.
            this.detergentModel = quotation.addDetergent(null);
            this.detergentModel.setFirstDeliveryDate(TemporalUtils.asDate(quotation.getDefaultFirstDeliveryDate()));

            this.detergentModel.setOrdnum(this.ordnum.get());
            this.detergentModel.setUsageTypeCode(this.detergentType.getUsageCode());

            this.comboDetergent.select(null);
            this.comboDilutionRate.select(null);
            // The dilution list is emptied because no detergent supplies rates yet.
            this.comboDilutionRate.getItems().clear();

            this.lblDrumSize.setValue("");
            this.lblDensity.setValue("");

            this.txtDosage.setText(StringUtils.convertBigDecimal(BigDecimal.ZERO, 2));
            this.initDefaultTxtCleaningVolume();
            this.dateAgreedFirstDelivery.setValue(quotation.getDefaultFirstDeliveryDate());

            this.generateEmptyTotals();
        }

        // The snapshot is taken after filling, so normalisations above such as unit conversion and
        // defaults do not count as user changes in isPersisted.
        this.updateBaseDetergentModel();

        //
        // Validator
        //
        this.initValidations(quotation);

        // Continue with event handling
        this.valuesSetProgrammatically = false;
    }

    /**
     * The date range validation is registered first; refresh reads it back as the first validation
     * in the validator.
     */
    private void initValidations(QuotationModel quotation) {
        CipCleaningGroupValidationInput cvi = new CipCleaningGroupValidationInput(comboDetergent, comboDilutionRate, txtCleaningVolume, dateAgreedFirstDelivery);

        // Delivery dates must fall between the quotation's first delivery start date and its
        // maximum contract end date; violations show a warning tooltip.
        this.validator.addDateRangeValidation(this.dateAgreedFirstDelivery, quotation.getFirstDeliveryStartDate(),
                        quotation.getMaxContractEndDate(), this.resourceBundle.getString("detergent.deliveryDate.message"),
                        GraphicOptionEnum.SHOW_WARNING_TOOLTIP);

        this.validator.addPercentageValidation(this.txtDosage, this.resourceBundle.getString("procent.validation.message"),
                        GraphicOptionEnum.SHOW_WARNING_TOOLTIP);

        // Cross-field check over the detergent, dilution rate, cleaning volume and delivery date
        // controls together.
        this.validator.addCipCleaningGroupValidation(cvi, resourceBundle.getString("contract.validation.supportContractDates"));
    }

    /**
     * Sets default text for the cleaning volume.
     */
    protected void initDefaultTxtCleaningVolume() {

        // Cleaning volume defaults to zero, formatted as an integer.
        this.txtCleaningVolume.setText(StringUtils.convertInteger(0));
    }

    /**
     * Provide access to selected instance.
     *
     * @return selected detergent
     */
    public Detergent getSelectedDetergent() {
        return this.comboDetergent.getSelectedItem();
    }

    @Override
    public boolean isInputValid() {

        // A failed validation expands a collapsed pane so the warnings become visible; the result
        // is also stored in formValid.
        boolean isValid = this.validator.validate();

        if (!isValid && !this.getExpanded()) {
            this.setExpanded(true);
        }
        formValid.set(isValid);
        return formValid.get();
    }

    @Override
    public boolean isPersisted() {
        // A read-only pane always counts as persisted; otherwise the model is compared with the
        // snapshot from updateBaseDetergentModel and only a comparator result of zero counts as
        // unchanged.
        if (this.readOnly.getValue()) {
            this.formPersisted.set(true);
        } else {
            this.formPersisted.set(new DetergentEditComparator().compare(detergentModel, originalDetergentModel) == 0);
        }
        return this.formPersisted.getValue();
    }

    @Override
    public void showValidationMessage(String message) {
        // Messages are shown by the parent group pane, so cleaningEditPane must be set.
        this.cleaningEditPane.showValidationMessage(message);
    }

    @Override
    public void hideValidationMessage() {
        this.cleaningEditPane.hideValidationMessage();
    }

    /**
     * Recalculates the height of the parent edit pane and applies it
     * to the workspace.
     */
    @Override
    protected void onEditPaneExpand(boolean expanded) {
        // Expanding or collapsing changes the parent's required height, which is recomputed and
        // applied to the workspace.
        if (this.cleaningEditPane != null) {
            double newEditHeight = this.cleaningEditPane.calculateEditPaneHeight();
            this.cleaningEditPane.setWorkspaceHeight(newEditHeight);
        }
    }

    /**
     * Stops event handling and releases the detergent list.
     */
    @Override
    public void dispose() {
        // Left true so listeners firing during teardown do nothing.
        this.valuesSetProgrammatically = true;

        if (this.detergents != null) {
            this.detergents.clear();
            this.detergents = null;
        }
    }

    public final boolean getUseMonths() {
        return this.useMonthsProperty().get();
    }

    public final void setUseMonths(boolean value) {
        this.useMonthsProperty().set(value);
    }

    public final BooleanProperty useMonthsProperty() {
        return this.useMonths;
    }

    public final Integer getOrdnum() {
        return this.ordnumProperty().get();
    }

    public final void setOrdnum(Integer value) {
        this.ordnumProperty().set(value);
    }

    public final IntegerProperty ordnumProperty() {
        return this.ordnum;
    }

    public void initCleaningWaterVolumeListener(StringProperty txtCleaningWaterVolumeProperty) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setModified(String cleaningWaterVolume) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Snapshot used by isPersisted; when cloning fails the snapshot is the model itself, so later
     * edits also appear in it and comparisons report no change.
     */
    public void updateBaseDetergentModel() {
        try {
            this.originalDetergentModel = (this.detergentModel == null) ? null : (QuotationDetergent) this.detergentModel.clone();
        } catch (CloneNotSupportedException ex) {
            log.warn("Cannot clone QuotationDetergent {}", this.detergentModel);
            this.originalDetergentModel = this.detergentModel;
        }
    }

    public final String getDetergentTypeName() {
        return this.detergentTypeName.get();
    }

    public final void setDetergentTypeName(String detergentType) {
        this.detergentTypeName.set(detergentType);
    }

    public final StringProperty detergentTypeNameProperty() {
        return this.detergentTypeName;
    }

    public final CleaningTotalPane getTotalPane() {
        return totalPane;
    }

    public final CleaningDetergentTypeEnum getDetergentType() {
        return detergentType;
    }

    public final void setDetergentType(CleaningDetergentTypeEnum detergentType) {
        // Re-stamps an existing model with the new usage code.
        this.detergentType = detergentType;
        if (this.detergentModel != null) {
            this.detergentModel.setUsageTypeCode(detergentType.getUsageCode());
        }
    }

    /**
     * Returns zero when there is no model or no consumption value.
     */
    public final BigDecimal getDefaultDosageForDetergent() {
        if (this.detergentModel != null && this.detergentModel.getConsumptionPerCow() != null) {
            return this.detergentModel.getConsumptionPerCow();
        }
        return BigDecimal.ZERO;
    }

    public final void refresh() {
        // Re-applies the quotation's current delivery bounds to the date range validation, relying
        // on initValidations having added it first.
        QuotationModel quotation = getQuotation();

        //
        // Update validation
        //
        if (!this.validator.getValidations().isEmpty()) {
            DateRangeValidation validation = (DateRangeValidation) this.validator.getValidations().get(0);
            validation.setValidationMin(quotation.getFirstDeliveryStartDate());
            validation.setValidationMax(quotation.getMaxContractEndDate());
        }
    }

    /**
     * Only counts when a detergent is selected; intValue drops the fraction, so a drum count of
     * 2.7 against a threshold of 3 gives 2 < 3 and returns true.
     */
    public final boolean isLowDrumConsumption(int consumptionThreshold) {
        //
        // DRUMS low consumption
        //
        boolean isLowDrumCount = false;
        if (comboDetergent.getSelectedItem() != null) {
            isLowDrumCount = getDrumCount().intValue() < consumptionThreshold;
        }
        return isLowDrumCount;
    }

    /**
     * Looks up the quotation price by the selected detergent's id; a missing price or missing
     * price value returns true, and no selection returns false.
     */
    public final boolean isPriceNotDefined() {
        //
        // Price defined
        //
        boolean badPrice = false;
        Detergent selectedItem = comboDetergent.getSelectedItem();
        if (selectedItem != null) {
            QuotationModel quotation = getQuotation();
            Price price = quotation.getConsumablePrice(selectedItem.getId());
            badPrice = price == null || price.getPriceValue() == null;
        }
        return badPrice;
    }

    /**
     * Exposes the dosage text so other panes can listen to or bind the raw typed value.
     */
    public StringProperty dosageProperty() {
        return this.txtDosage.textProperty();
    }
}
