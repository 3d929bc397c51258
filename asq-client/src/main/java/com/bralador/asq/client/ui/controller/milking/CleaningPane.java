/*
 * Shows a milking group's cleaning detergents with their monthly and yearly consumption, and the
 * group's total sum. setGroup stores the group and runs fillDetails. fillDetails sorts the
 * quotation's detergents into four slots (alkaline, second alkaline, acid, sanitizer) and reads
 * the cleaning water volume and session count parameters into fields. It then calls loadControls
 * once per slot to fill that slot's name, month and year labels. Consumption comes either from the
 * detergent's own consumption period or from the quotation's cleaning calculator. Clicks on the
 * pane fire ON_DOUBLE_CLICK carrying this pane to the handler set through onDoubleClick.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.CleaningCalculationContext;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.ParameterModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.milking.MilkingCleaningCalculator;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.controller.CleaningDetergentTypeEnum;
import com.bralador.asq.client.ui.controller.GroupControl;
import com.bralador.asq.client.ui.controller.GroupDblClickEvent;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

/**
 * The component that represents cleaning parameters for Milking System configuration.
 */
@Slf4j
public class CleaningPane extends AbstractComponent implements GroupControl {

    /**
     * Click count that handleMouseClick requires, so a single click is ignored there;
     * handleExpandClick does not check the count at all.
     */
    private static final int DOUBLE_CLICK_COUNT = 2;
    private static final String EVENT_NAME_DOUBLE_CLICK = "ON_MILKING_CLEANING_PANE_DOUBLE_CLICK";
    private static final String PROP_ON_DOUBLE_CLICK = "onDoubleClick";
    private static final String EMPTY_STRING = "";

    /**
     * The event type to fire.
     */
    public static final EventType<Event> ON_DOUBLE_CLICK = new EventType<>(Event.ANY, EVENT_NAME_DOUBLE_CLICK);

    /**
     * Handler for ON_DOUBLE_CLICK: invalidated registers each new value through setEventHandler
     * whenever the property changes, so setting null unregisters the handler.
     */
    protected final ObjectProperty<EventHandler<Event>> onDoubleClick =
            new ObjectPropertyBase<EventHandler<Event>>() {
                @Override
                protected void invalidated() {
                    setEventHandler(ON_DOUBLE_CLICK, get());
                }

                @Override
                public Object getBean() {
                    return this;
                }

                @Override
                public String getName() {
                    return PROP_ON_DOUBLE_CLICK;
                }
            };

    /**
     * Group being shown; fillDetails, loadControls and refresh all dereference it, so setGroup
     * must run before refresh is called.
     */
    private GroupModel group;
    /**
     * Detergent slots filled by fillDetails from the quotation; a slot stays null when no
     * detergent matches its role, and loadControls then leaves that row's labels as they were.
     */
    private QuotationDetergent alkaline;
    private QuotationDetergent secAlkaline;
    private QuotationDetergent acid;
    private QuotationDetergent sanitizer;
    /**
     * Unit name written after each consumption figure. fillDetails sets it to the session volume
     * unit, then each loadControls call replaces it with the weight or volume unit of the
     * detergent being shown.
     */
    private String unitName;
    /**
     * Quotation-wide cleaning water volume, already converted to the session volume unit;
     * getCleaningWaterVolume falls back to it when a detergent has no positive volume of its own.
     */
    private BigDecimal cleaningWaterVolume;
    /**
     * Unit the water-volume parameter is stored in; it is also the source unit for a detergent's
     * own volume when that detergent has no user unit.
     */
    private MeasurementUnit cleaningWaterVolumeUnit;
    /**
     * Sessions per day from the quotation parameter, used as the session count for non-voluntary
     * quotations; it keeps its previous value when the parameter is absent.
     */
    private Integer cleaningSessionsPerDay;

    @FXML
    private Label lblAlkaline;
    @FXML
    private Label lblAlkConsumptionMonth;
    @FXML
    private Label lblAlkConsumptionYear;
    @FXML
    private Label lblSecAlkaline;
    @FXML
    private Label lblSecAlkConsumptionMonth;
    @FXML
    private Label lblSecAlkConsumptionYear;
    @FXML
    private Label lblAcid;
    @FXML
    private Label lblAcidConsumptionMonth;
    @FXML
    private Label lblAcidConsumptionYear;
    @FXML
    private Label lblSanitizer;
    @FXML
    private Label lblSanConsumptionMonth;
    @FXML
    private Label lblSanConsumptionYear;
    @FXML
    private Text txtTotal;

    @Override
    public final String getSceneFile() {
        return "fxml/milking/cleaningPane.fxml";
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // Clear every label and the total so nothing is shown until setGroup supplies a group.
        lblAlkaline.setText(EMPTY_STRING);
        lblAlkConsumptionMonth.setText(EMPTY_STRING);
        lblAlkConsumptionYear.setText(EMPTY_STRING);
        lblSecAlkaline.setText(EMPTY_STRING);
        lblSecAlkConsumptionMonth.setText(EMPTY_STRING);
        lblSecAlkConsumptionYear.setText(EMPTY_STRING);
        lblAcid.setText(EMPTY_STRING);
        lblAcidConsumptionMonth.setText(EMPTY_STRING);
        lblAcidConsumptionYear.setText(EMPTY_STRING);
        lblSanitizer.setText(EMPTY_STRING);
        lblSanConsumptionMonth.setText(EMPTY_STRING);
        lblSanConsumptionYear.setText(EMPTY_STRING);
        txtTotal.setText(EMPTY_STRING);
    }

    @Override
    public GroupModel getGroup() {
        return group;
    }

    @Override
    public void setGroup(GroupModel group) {
        // fillDetails reads from the new group right away, so the FXML labels must already be
        // injected before this is called.
        this.group = group;
        fillDetails();
    }

    private void fillDetails() {
        // The cast requires the group's quotation to be a MilkingQuotation; any other quotation
        // type throws ClassCastException here.
        MilkingQuotation milking = (MilkingQuotation) group.getQuotation();

        // Reset all detergents before assigning them from the quotation
        alkaline = null;
        secAlkaline = null;
        acid = null;
        sanitizer = null;
        List<QuotationDetergent> detergents = milking.getDetergents();

        // update total sum
        if (group.getTotalSum(false) != null) {
            log.debug("Quotation group sum {}", group.getTotalSum(false));
            txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(false)));
        } else {
            // A null sum shows an empty total rather than a zero amount.
            txtTotal.setText(EMPTY_STRING);
        }
        log.debug("Detergent list of quotation was obtained. {} detergents(s) found", detergents.size());
        for (QuotationDetergent detergent : detergents) {
            // Entries without a detergent are skipped, so they never occupy a slot.
            if (detergent == null || detergent.getDetergent() == null) {
                continue;
            }
            ConsumableType consumableType = detergent.getDetergent().getConsumableType();
            ConsumableTypeEnum consumableTypeEnum = ConsumableTypeEnum.getEnum(consumableType);
            // When several detergents map to the same slot, the one later in the list wins,
            // because each match overwrites the field.
            switch (consumableTypeEnum) {
                case ALKALINE:
                    log.debug("Alkaline detergent with id {} was obtained", detergent.getDetergentId());
                    // Ordnum 1 marks the first alkaline. Any other number, such as 2, goes to the
                    // second-alkaline slot, and a null ordnum leaves the detergent unassigned.
                    if (detergent.getOrdnum() != null) {
                        if (detergent.getOrdnum() == 1) {
                            alkaline = detergent;
                        } else {
                            secAlkaline = detergent;
                        }
                    }
                    break;
                case ACID:
                    log.debug("Acid detergent with id {} was obtained", detergent.getDetergentId());
                    acid = detergent;
                    break;
                case SANITIZER:
                    log.debug("Sanitizer detergent with id {} was obtained", detergent.getDetergentId());
                    sanitizer = detergent;
                    break;
                case ALKALINE_SANITIZER:
                    log.debug("Alkaline & sanitizer detergent with id {} was obtained", detergent.getDetergentId());
                    // Combined products are placed by the usage type code of this quotation entry,
                    // not by the product's consumable type; usage codes other than alkaline or
                    // sanitizer are ignored.
                    switch (detergent.getUsageTypeCode()) {
                        case ALKALINE:
                            if (detergent.getOrdnum() != null) {
                                if (detergent.getOrdnum() == 1) {
                                    alkaline = detergent;
                                } else {
                                    secAlkaline = detergent;
                                }
                            }
                            break;
                        case SANITIZER:
                            sanitizer = detergent;
                            break;
                        default:
                            break;
                    }
                    break;
                case ACID_SANITIZER:
                    log.debug("Acid & sanitizer detergent with id {} was obtained", detergent.getDetergentId());
                    // Same rule for acid-and-sanitizer products: the usage code decides between
                    // the acid and sanitizer slots, and any other code is ignored.
                    switch (detergent.getUsageTypeCode()) {
                        case SANITIZER:
                            sanitizer = detergent;
                            break;
                        case ACID:
                            acid = detergent;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        // get cleaning parameters
        ParameterModel cleaningWaterVolumeParam = milking.getParameterModel("Param Cleaning Water volume");
        // Only the value is checked for null, so the parameter itself must exist. A null value
        // skips the conversion and leaves the field null.
        cleaningWaterVolume = cleaningWaterVolumeParam.getParameterValue();
        cleaningWaterVolumeUnit = cleaningWaterVolumeParam.getParameterMeasurementUnit();
        if (cleaningWaterVolume != null) {
            ConversionHelper conversionHelper = new ConversionHelper();
            // Converted once here to the session volume unit, so getCleaningWaterVolume can return
            // it without converting again.
            cleaningWaterVolume = conversionHelper.convertValue(cleaningWaterVolume, cleaningWaterVolumeUnit,
                    UserSession.getInstance().getVolumeUnit());
        }
        unitName = UserSession.getInstance().getVolumeUnit().getName();

        BigDecimal parameterValue = milking.getParameterValue("Param Number Of Cleaning Sessions");
        if (parameterValue != null) {
            // intValue drops any fraction, so a parameter of 2.5 sessions becomes 2.
            cleaningSessionsPerDay = parameterValue.intValue();
        }

        // load controls
        loadControls(alkaline, CleaningDetergentTypeEnum.ALKALINE, lblAlkaline,
                lblAlkConsumptionMonth, lblAlkConsumptionYear);
        // These calls, like the alkaline one above, run only after the parameters are read,
        // because loadControls depends on cleaningWaterVolume, its unit and
        // cleaningSessionsPerDay.
        loadControls(secAlkaline, CleaningDetergentTypeEnum.SECOND_ALKALINE, lblSecAlkaline,
                lblSecAlkConsumptionMonth, lblSecAlkConsumptionYear);
        loadControls(acid, CleaningDetergentTypeEnum.ACID, lblAcid,
                lblAcidConsumptionMonth, lblAcidConsumptionYear);
        loadControls(sanitizer, CleaningDetergentTypeEnum.SANITIZER, lblSanitizer,
                lblSanConsumptionMonth, lblSanConsumptionYear);
    }

    /**
     * Fills one detergent row: the name in upper case, then the month and year consumption, each
     * followed by the unit name. lblWeek receives the month label from fillDetails. Both figures
     * default to "0". Nothing changes when the slot is null or Utils.isTranslationEmpty returns
     * true for the detergent.
     */
    private void loadControls(QuotationDetergent quoteDetergent, CleaningDetergentTypeEnum detergentType,
            Label lblName, Label lblWeek, Label lblYear) {
        if (quoteDetergent != null) {
            Detergent detergent = quoteDetergent.getDetergent();
            if (!Utils.isTranslationEmpty(detergent)) {
                lblName.setText(detergent.getName().toUpperCase());
                MeasurementUnit detergentUnit = detergent.getMeasurementUnit();
                // Detergents measured by weight are shown in the session weight unit; all others
                // are shown in the session volume unit.
                MeasurementUnit detergentVolumeMeasurementUnit = MeasurementUnit.WEIGHT_UNIT.equals(detergentUnit.getMeasurementUnitTypeId())
                        ? UserSession.getInstance().getWeightUnit() : UserSession.getInstance().getVolumeUnit();
                unitName = detergentVolumeMeasurementUnit.getName();
                String weekConsumptionStr = "0";
                String yearConsumptionStr = "0";
                BigDecimal volume = this.getCleaningWaterVolume(quoteDetergent);
                // intValue truncates, so a volume of 0.5 counts as zero and the row shows "0" for
                // both periods.
                if (volume != null && volume.intValue() > 0) {
                    MilkingQuotation milking = (MilkingQuotation) group.getQuotation();
                    MilkingCleaningCalculator calculator = milking.getCleaningCalculator();
                    boolean overrideSchedule = quoteDetergent.isOverrideSchedule();
                    // With an overridden schedule the calculator is bypassed. The value from
                    // Utils.getConsumptionPeriod is multiplied by 30 for the month and 365 for the
                    // year, so 0.2 gives 6 and 73.
                    if (overrideSchedule) {
                        BigDecimal totalConsumptionPeriod = Utils.getConsumptionPeriod(quoteDetergent);
                        BigDecimal monthConsumption = totalConsumptionPeriod
                                .multiply(BigDecimal.valueOf(30), MathContext.DECIMAL64);
                        weekConsumptionStr = StringUtils.convertBigDecimal(monthConsumption, 2);
                        BigDecimal yearConsumption = totalConsumptionPeriod
                                .multiply(BigDecimal.valueOf(365), MathContext.DECIMAL64);
                        yearConsumptionStr = StringUtils.convertBigDecimal(yearConsumption, 2);
                    } else {
                        // The month and year getters take no arguments, so the detergent, volume,
                        // dosage, cycle and session values are all written into the calculator's
                        // context before either getter is called.
                        CleaningCalculationContext context = calculator.getContext();
                        context.setDetergent(quoteDetergent);
                        context.setCleaningVolume(volume);
                        int checkCycleCount = 0;
                        int totalCycleCount = 0;
                        int cleaningSessionCount = 0;
                        BigDecimal checkDosageSum = BigDecimal.ZERO;
                        // Voluntary quotations sum sessions, dosage and cycle counts over all VMS
                        // instances; for example, two instances with 3 and 2 sessions give a
                        // session count of 5.
                        if (milking.isVoluntary()) {
                            for (VmsInstanceModel vmsInstance : milking.getVmsInstances()) {
                                cleaningSessionCount += vmsInstance.getCleaningSessionsCount();
                                checkDosageSum = checkDosageSum.add(vmsInstance.getDosageSum(detergentType),
                                        MathContext.DECIMAL64);
                                checkCycleCount += vmsInstance.getCycleCount(detergentType);
                                totalCycleCount += vmsInstance.getTotalCycleCount();

                                log.debug("vmsInstance = {}", vmsInstance);
                                log.debug("checkDosageSum = {}", checkDosageSum);
                            }
                        } else {
                            // Otherwise the quotation-level dosage and cycle figures are used, and
                            // the session count comes from the parameter read in fillDetails.
                            checkDosageSum = milking.getDosageSum(detergentType);
                            checkCycleCount = milking.getCycleCount(detergentType);
                            totalCycleCount = milking.getTotalCycleCount();
                            cleaningSessionCount = cleaningSessionsPerDay;
                        }
                        log.debug("checkDosageSum = {}", checkDosageSum);
                        context.setDosageSum(checkDosageSum);
                        context.setCheckCycleCount(checkCycleCount);
                        context.setTotalCycleCount(totalCycleCount);
                        context.setSessionsCount(cleaningSessionCount);

                        BigDecimal monthConsumption = calculator.getCleaningConcentrateConsumptionPerMonth();
                        // A null result from the calculator leaves the default "0" in place.
                        if (monthConsumption != null) {
                            weekConsumptionStr = StringUtils.convertBigDecimal(monthConsumption, 2);
                        }
                        BigDecimal yearConsumption = calculator.getCleaningConcentrateConsumptionPerYear();
                        if (yearConsumption != null) {
                            yearConsumptionStr = StringUtils.convertBigDecimal(yearConsumption, 2);
                        }
                    }
                }
                lblWeek.setText(weekConsumptionStr + " " + unitName);
                lblYear.setText(yearConsumptionStr + " " + unitName);
            }
        }
    }

    /**
     * Fires ON_DOUBLE_CLICK with this pane attached, but only for a primary-button double click;
     * other buttons and single clicks do nothing beyond the log line.
     */
    @FXML
    public void handleMouseClick(MouseEvent event) {
        log.debug("CleaningPane double clicked");
        if (event.getButton() == MouseButton.PRIMARY //NOPMD literal used
                && event.getClickCount() == DOUBLE_CLICK_COUNT) { //NOPMD literal used
            GroupDblClickEvent dblClickEvent = new GroupDblClickEvent(ON_DOUBLE_CLICK);
            dblClickEvent.setGroupControl(this);
            Event.fireEvent(this, dblClickEvent);
        }
    }

    /**
     * Returns the water volume for one detergent in the session volume unit. If the detergent's
     * own cleaning volume is positive, it is converted from the detergent's user unit, or from the
     * parameter's unit when there is none. Otherwise the already converted quotation-wide volume
     * is used, and if that is also null the result is zero.
     */
    private BigDecimal getCleaningWaterVolume(QuotationDetergent quoteDetergent) {
        BigDecimal selectedCleaningWaterVolume = quoteDetergent.getCleaningVolume();
        BigDecimal volume = BigDecimal.ZERO;
        // A volume below 1 fails intValue() > 0, so it falls through to the quotation-wide value.
        if (selectedCleaningWaterVolume != null && selectedCleaningWaterVolume.intValue() > 0) {
            MeasurementUnit detergentVolumeMeasurementUnit = quoteDetergent.getUserMeasurementUnit();
            MeasurementUnit volumeUnit;
            if (detergentVolumeMeasurementUnit == null) {
                volumeUnit = cleaningWaterVolumeUnit;
            } else {
                volumeUnit = detergentVolumeMeasurementUnit;
            }
            ConversionHelper conversionHelper = new ConversionHelper();
            volume = conversionHelper.convertValue(selectedCleaningWaterVolume, volumeUnit, UserSession.getInstance().getVolumeUnit());
        } else if (cleaningWaterVolume != null) {
            volume = cleaningWaterVolume;
        }
        log.debug("resulted volume = {}", volume);
        return volume;
    }

    @Override
    public final ObjectProperty<EventHandler<Event>> onDoubleClickProperty() {
        return onDoubleClick;
    }

    @Override
    public final EventHandler<Event> getOnDoubleClick() {
        return onDoubleClickProperty().get();
    }

    @Override
    public final void setOnDoubleClick(EventHandler<Event> value) {
        onDoubleClickProperty().set(value);
    }

    /**
     * Updates only the total sum; detergent rows are redrawn only through setGroup.
     */
    @Override
    public void refresh() {
        // update total sum
        if (group.getTotalSum(false) != null) {
            txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(false)));
        } else {
            txtTotal.setText(EMPTY_STRING);
        }
    }

    /**
     * Fires the same event and payload as a double click, but on any single primary click.
     */
    @FXML
    public void handleExpandClick(MouseEvent event) {
        log.debug("CleaningPane expand clicked");
        if (event.getButton() == MouseButton.PRIMARY) {
            GroupDblClickEvent dblClickEvent = new GroupDblClickEvent(ON_DOUBLE_CLICK);
            dblClickEvent.setGroupControl(this);
            Event.fireEvent(this, dblClickEvent);
        }
    }

    @Override // NOPMD: UnnecessaryOverride
    public Node getNode() {
        return this;
    }

    @Override
    public void setParent(GroupsControl parent) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
