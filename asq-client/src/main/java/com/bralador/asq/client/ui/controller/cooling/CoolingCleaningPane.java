/*
 * Shows, for one quotation group, the cleaning detergents chosen in four rows (primary alkaline,
 * second alkaline, acid, sanitizer) with each row's total monthly and yearly concentrate
 * consumption, plus the group's total sum. setGroup stores the group and calls fillDetails, which
 * sorts the quotation's detergents into the four slot fields and then calls loadControls once per
 * row. loadControls feeds each tank body into the quotation's cleaning calculator through its
 * shared context and adds up the results, each scaled by the tank body quantity. A primary double
 * click or the expand handler fires ON_DOUBLE_CLICK carrying this pane, which reaches the handler
 * held in onDoubleClick. fillDetails writes to FXML-injected labels, so the scene must be loaded
 * before setGroup is called.
 */
package com.bralador.asq.client.ui.controller.cooling;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.cooling.CoolingCalculationContext;
import com.bralador.asq.client.model.cooling.CoolingCleaningCalculator;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.cooling.TankBodyMap;
import com.bralador.asq.client.model.cooling.TankBodyModel;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.controller.CleaningDetergentTypeEnum;
import com.bralador.asq.client.ui.controller.GroupControl;
import com.bralador.asq.client.ui.controller.GroupDblClickEvent;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.net.URL;
import java.util.List;
import java.util.Map;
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

@Slf4j
public class CoolingCleaningPane extends AbstractComponent implements GroupControl {
    /*
     * Constants
     */
    private static final int DOUBLE_CLICK_COUNT = 2;
    /**
     * Name of the ON_DOUBLE_CLICK event type that this pane fires for both double clicks and
     * expand clicks.
     */
    private static final String EVENT_NAME_DOUBLE_CLICK = "ON_COOLING_CLEANING_PANE_DOUBLE_CLICK";
    private static final String PROP_ON_DOUBLE_CLICK = "onDoubleClick";
    private static final String EMPTY_STRING = "";


    /*
     * Event types and properties
     */
    public static final EventType<Event> ON_DOUBLE_CLICK = new EventType<>(Event.ANY, EVENT_NAME_DOUBLE_CLICK);

    /**
     * Each time a new handler is set, invalidated registers it as the pane's handler for
     * ON_DOUBLE_CLICK, so the property and the registered handler never diverge.
     */
    protected final ObjectProperty<EventHandler<Event>> onDoubleClick = new ObjectPropertyBase<>() {

        @Override
        protected void invalidated() {
            setEventHandler(ON_DOUBLE_CLICK, get());
        }

        @Override
        public Object getBean() {
            // Inside this anonymous class, this refers to the property object itself, not to the
            // enclosing pane.
            return this;
        }

        @Override
        public String getName() {
            return PROP_ON_DOUBLE_CLICK;
        }

    };


    /*
     * Internal Variables
     */
    private GroupModel group;


    /*
     * Local members
     */
    private QuotationDetergent alkaline;
    /**
     * Alkaline-usage detergent whose order number is non-null and not zero; order number 0 goes to
     * alkaline instead.
     */
    private QuotationDetergent secAlkaline;
    private QuotationDetergent acid;
    private QuotationDetergent sanitizer;
    /**
     * Reset to the session volume unit in fillDetails and then overwritten per row in
     * loadControls, so after fillDetails it holds the unit of the last row that had a detergent.
     */
    private String unitName;


    /*
     * GUI Components
     */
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


    /*
     * Initialization
     */

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getSceneFile() {
        return "fxml/cooling/cleaningPane.fxml";
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // Starts every field blank until a group is set.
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


    /*
     * Interface methods and property accessors
     */

    /**
     * {@inheritDoc}
     */
    @Override
    public GroupModel getGroup() {
        return group;
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setGroup(GroupModel group) {
        // The group must be non-null, because fillDetails dereferences it immediately; every call
        // rebuilds all four rows from the new group's quotation.
        this.group = group;
        fillDetails();
    }


    /*
     * Private logics
     */

    /**
     * Fill Pane details from Group model
     */
    private void fillDetails() {
        // The group's quotation must be a CoolingQuotation, or this cast throws
        // ClassCastException.
        CoolingQuotation quotation = (CoolingQuotation) group.getQuotation();
        // Clears the slots so a detergent from a previously set group does not stay on screen when
        // the new quotation has none of that category.
        alkaline = null;
        secAlkaline = null;
        acid = null;
        sanitizer = null;
        TankBodyMap tankBodies = quotation.getTankBodyMap();
        List<QuotationDetergent> detergents = quotation.getDetergents();
        // A null total sum leaves the total text blank instead of a formatted amount.
        if (group.getTotalSum(false) != null) {
            log.debug("Quotation group sum {}", group.getTotalSum(false));
            txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(false)));
        } else {
            txtTotal.setText(EMPTY_STRING);
        }
        // The detergent list must be non-null, since size() is called on it before the loop.
        log.debug("Detergent list of quotation was obtained. {} detergents(s) found", detergents.size());
        //Searching detergents by Detergent category and usage types
        for (QuotationDetergent detergent : detergents) {
            // Null entries and entries with no linked detergent are skipped and fill no slot.
            if (detergent != null && detergent.getDetergent() != null) {
                ConsumableType consumableType = detergent.getDetergent().getConsumableType();
                ConsumableTypeEnum consumableTypeEnum = ConsumableTypeEnum.getEnum(consumableType);

                // A switch on a null enum throws NullPointerException, so getEnum must map every
                // consumable type it receives to a constant.
                switch (consumableTypeEnum) {
                    case ALKALINE:
                        log.debug("Alkaline detergent with id {} was obtained", detergent.getDetergentId());
                        // A null order number leaves both alkaline slots untouched; if several
                        // detergents fit the same slot, the last one in the list wins because each
                        // match overwrites the field.
                        if (detergent.getOrdnum() != null) {
                            if (detergent.getOrdnum().intValue() == 0) {
                                alkaline = detergent;
                            } else {
                                secAlkaline = detergent;
                            }
                        }
                        break;
                    case ACID:
                        log.debug("Acid detergent with id {} was obtained", detergent.getDetergentId());
                        // A later acid in the list overwrites an earlier one; the same holds for
                        // the sanitizer below.
                        acid = detergent;
                        break;
                    case SANITIZER:
                        log.debug("Sanitizer detergent with id {} was obtained", detergent.getDetergentId());
                        sanitizer = detergent;
                        break;
                    case ALKALINE_SANITIZER:
                        log.debug("Alkaline & sanitizer detergent with id {} was obtained", detergent.getDetergentId());
                        // Combined alkaline-and-sanitizer products fill a slot according to their
                        // usage type; an alkaline usage follows the same order-number rule as pure
                        // alkaline, and any other usage fills nothing.
                        switch (detergent.getUsageTypeCode()) {
                        case ALKALINE:
                            if (detergent.getOrdnum() != null) {
                                if (detergent.getOrdnum().intValue() == 0) {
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
                        // Combined acid-and-sanitizer products go to the sanitizer or acid slot by
                        // usage type; any other usage is ignored.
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
        }
        //Units voluming consumption
        unitName = UserSession.getInstance().getVolumeUnit().getName();
        //loading controls contents
        loadControls(tankBodies, alkaline, CleaningDetergentTypeEnum.ALKALINE, lblAlkaline, lblAlkConsumptionMonth, lblAlkConsumptionYear);
        loadControls(tankBodies, secAlkaline, CleaningDetergentTypeEnum.SECOND_ALKALINE,  lblSecAlkaline, lblSecAlkConsumptionMonth, lblSecAlkConsumptionYear);
        loadControls(tankBodies, acid, CleaningDetergentTypeEnum.ACID, lblAcid, lblAcidConsumptionMonth, lblAcidConsumptionYear);
        loadControls(tankBodies, sanitizer, CleaningDetergentTypeEnum.SANITIZER, lblSanitizer, lblSanConsumptionMonth, lblSanConsumptionYear);
    }


    /**
     * Put data from detergent usages into pane.
     *
     * @param tankBodies TankBodyMap with the quotation's tank bodies
     * @param quoteDetergent QuotationDetergent
     * @param detergentType CleaningDetergentTypeEnum
     * @param lblName Label control
     * @param lblMonth Label control
     * @param lblYear Label control
     */
    private void loadControls(TankBodyMap tankBodies, QuotationDetergent quoteDetergent, CleaningDetergentTypeEnum detergentType, Label lblName, Label lblMonth, Label lblYear) {
        // The calculator comes from the quotation, and its single context object is overwritten
        // for each tank body, so each calculator call below must come after that body's context
        // setters.
        CoolingQuotation quotation = (CoolingQuotation) group.getQuotation();
        CoolingCleaningCalculator calculator = quotation.getCleaningCalculator();
        // With no detergent or no translated name, the labels of this row are cleared.
        if (quoteDetergent != null && !Utils.isTranslationEmpty(quoteDetergent.getDetergent())) {
            lblName.setText(quoteDetergent.getDetergent().getName());
            // Obtain the consumption values for month and year
            BigDecimal totalYearConcentrateConsumption = BigDecimal.ZERO;
            BigDecimal totalMonthConcentrateConsumption = BigDecimal.ZERO;

            for (Map.Entry<String, TankBodyModel> entry : tankBodies.getTankBodies().entrySet()) {
                TankBodyModel tankBodyModel = entry.getValue();
                AssetModel tankBody = tankBodyModel.getTankBody();
                // Get the proper cleaning volume
                BigDecimal volume;
                // Only the sanitizer row uses the disinfection volume; the alkaline, second
                // alkaline and acid rows all use the cleaning volume.
                if (detergentType.equals(CleaningDetergentTypeEnum.SANITIZER)) {
                    volume = tankBody.getDisinfectionVolume();
                }
                else {
                    volume = tankBody.getCleaningVolume();
                }

                // Dosage sum and cycle count are specific to this row's detergent type, while the
                // total cycle count covers all types of the tank body.
                BigDecimal checkDosageSum = tankBodyModel.getDosageSum(detergentType);
                Integer checkCycleCount = tankBodyModel.getCycleCount(detergentType);
                Integer totalCycleCount = tankBodyModel.getTotalCycleCount();
                log.debug("tankBodyModel = {}", tankBodyModel);
                log.debug("checkCycleCount = {}", checkCycleCount);
                log.debug("totalCycleCount = {}", totalCycleCount);
                log.debug("checkDosageSum = {}", checkDosageSum);
                // Set the parameters for calculation
                CoolingCalculationContext context = calculator.getContext();
                context.setTankBody(tankBody);
                context.setCheckCycleCount(checkCycleCount);
                context.setTotalCycleCount(totalCycleCount);
                context.setCleaningVolume(volume);
                context.setDosageSum(checkDosageSum);
                context.setDetergent(quoteDetergent);

                // Calculator results are per single tank body, so each is multiplied by the body's
                // quantity before it is added, all in DECIMAL64 (16 significant digits, half-even
                // rounding); for example 12.5 per year with quantity 3 adds 37.5 to the yearly
                // total.
                totalYearConcentrateConsumption = totalYearConcentrateConsumption.add(calculator.getCleaningConcentrateConsumptionPerYear().multiply(tankBody.getQuantity(), MathContext.DECIMAL64), MathContext.DECIMAL64);
                totalMonthConcentrateConsumption = totalMonthConcentrateConsumption.add(calculator.getCleaningConcentrateConsumptionPerMonth().multiply(tankBody.getQuantity(), MathContext.DECIMAL64), MathContext.DECIMAL64);
            }

            // The unit shown follows the detergent's measurement unit type: the weight type id
            // selects the session weight unit, and any other type selects the session volume unit.
            MeasurementUnit measurementUnit = quoteDetergent.getDetergent().getMeasurementUnit();
            if (MeasurementUnit.WEIGHT_UNIT.equals(measurementUnit.getMeasurementUnitTypeId())) {
                //Units changed to weight
                unitName = UserSession.getInstance().getWeightUnit().getName();
            } else {
                // Units changed to volume
                unitName = UserSession.getInstance().getVolumeUnit().getName();
            }

            // Put the data to labels
            String monthConsumptionStr = "0";
            String yearConsumptionStr = "0";
            if (totalMonthConcentrateConsumption != null) {
                monthConsumptionStr = StringUtils.convertBigDecimal(totalMonthConcentrateConsumption, 1);
            }
            if (totalYearConcentrateConsumption != null) {
                yearConsumptionStr = StringUtils.convertBigDecimal(totalYearConcentrateConsumption, 0);
            }
            // Each label shows the formatted number, a space and the unit name.
            lblMonth.setText(monthConsumptionStr + " " + unitName);
            lblYear.setText(yearConsumptionStr + " " + unitName);
        } else {
            // A missing detergent or an empty translation clears all three labels of the row.
            lblName.setText(EMPTY_STRING);
            lblMonth.setText(EMPTY_STRING);
            lblYear.setText(EMPTY_STRING);
        }
    }


    /*
     * FXML-bound events handlers
     */

    /**
     * Handles events of double click mouse button.
     *
     * @param event MouseEvent
     */
    @FXML
    public void handleMouseClick(MouseEvent event) {
        log.debug("CoolingCleaningPane double clicked");
        // Only the primary button with a click count of exactly two fires the event; a single
        // click or a triple click (count 3) does nothing beyond the log line.
        if (event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() == DOUBLE_CLICK_COUNT) {
            log.debug("Double click detected");
            // The event carries this pane as its group control, so the receiving handler can tell
            // which group was opened.
            GroupDblClickEvent dblClickEvent = new GroupDblClickEvent(ON_DOUBLE_CLICK);
            dblClickEvent.setGroupControl(this);
            // Dispatches through this node, where the handler installed by onDoubleClick receives
            // it.
            Event.fireEvent(this, dblClickEvent);
        }
    }


    /*
     * API
     */

    /**
     * {@inheritDoc}
     */
    @Override
    public final ObjectProperty<EventHandler<Event>> onDoubleClickProperty() {
        return onDoubleClick;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final EventHandler<Event> getOnDoubleClick() {
        return onDoubleClickProperty().get();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final void setOnDoubleClick(EventHandler<Event> value) {
        onDoubleClickProperty().set(value);
    }

    @Override
    public void refresh() {
        // Only the total sum is redrawn; the detergent rows change only through setGroup.
        if (group.getTotalSum(false) != null) {
            txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(false)));
        } else {
            txtTotal.setText(EMPTY_STRING);
        }
    }


    @FXML
    public void handleExpandClick(MouseEvent event) {
        log.debug("CoolingCleaningPane expand clicked");
        // Fires the same ON_DOUBLE_CLICK event as a double click, with no button or click-count
        // check.
        GroupDblClickEvent dblClickEvent = new GroupDblClickEvent(ON_DOUBLE_CLICK);
        dblClickEvent.setGroupControl(this);
        Event.fireEvent(this, dblClickEvent);
    }


    @Override
    public Node getNode() {
        // The pane itself is the node placed in the scene.
        return this;
    }


    @Override
    public void setParent(GroupsControl parent) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
