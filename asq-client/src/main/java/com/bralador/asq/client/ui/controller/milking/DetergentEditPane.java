/*
 * Edits a single teat-dip detergent entry of a milking quotation and shows its consumption totals.
 * A Builder creates the pane, sets the application method type, quotation, buttons, order number,
 * model and detergent list, and then calls build, which runs fillDetails to copy the model into
 * the controls. After that, change listeners write each user edit back into the QuotationDetergent
 * held by the quotation and recompute totals through the quotation's UdderHygieneCalculator. The
 * valuesSetProgrammatically flag keeps programmatic control updates from re-entering those
 * listeners. Application methods and default consumption values are loaded through
 * DatabaseExecutor tasks, and a cloned snapshot of the model lets isPersisted detect unsaved
 * changes.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.comparator.DetergentEditComparator;
import com.bralador.asq.client.model.enumeration.ApplicationMethodTypeEnum;
import com.bralador.asq.client.model.milking.DetergentConsumption;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.model.milking.UdderHygieneCalculationContext;
import com.bralador.asq.client.model.milking.UdderHygieneCalculator;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.service.milking.UdderHygieneDetergentService;
import com.bralador.asq.client.ui.DisposableContainer;
import com.bralador.asq.client.ui.component.AsqCollapsiblePane;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqDateFieldControl;
import com.bralador.asq.client.ui.component.AsqFavoriteComboBoxControl;
import com.bralador.asq.client.ui.component.AsqIntervalControl;
import com.bralador.asq.client.ui.component.AsqLabelControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.component.AsqTooltipControl;
import com.bralador.asq.client.ui.controller.MonthWrapper;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.validation.DateRangeValidation;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.client.validation.UdderHygieneGroupValidationInput;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadAppmethodsTask;
import com.bralador.asq.database.concurrency.LoadDefaultConsumptionValueTask;
import com.bralador.asq.database.entities.App2Det;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.DilutionRate;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.database.models.QuotationDetergentApplicationMethod;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Predicate;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

/**
 * Controller that handles the appearance and interaction of detergent consumption details.
 */
@Slf4j
public class DetergentEditPane extends AsqCollapsiblePane implements DisposableContainer {

    /**
     * Position of this entry among entries of the same application method type. It defaults to 1,
     * is replaced by the model's own number in setDetergentModel, and is copied into every model
     * this pane creates.
     */
    private Integer ordnum = 1;
    private ApplicationMethodTypeEnum applicationMethodType;
    private MilkingQuotation quotation;
    /**
     * Entry edited by this pane. It is created through quotation.addDetergent, so it also belongs
     * to the quotation's list. The detergent listener and the remove button drop it from the
     * quotation and set it back to null.
     */
    private QuotationDetergent detergentModel = null;
    /**
     * Snapshot taken by updateBaseDetergentModel at the end of fillDetails. isPersisted compares
     * the live model against it.
     */
    private QuotationDetergent originalDetergentModel;
    private ObservableList<Detergent> detergents;
    /**
     * Source list behind the application method combo. fillDetails hands the combo a filtered view
     * of it, so each later setAll (from the async load task or fillDetails) also updates the
     * combo's items.
     */
    private ObservableList<QuotationDetergentApplicationMethod> applicationMethods = FXCollections.observableArrayList();
    private UdderHygieneTeatdipsTab parentPane;
    private ConversionHelper conversionHelper;
    /**
     * Unit in which consumption per cow is stored in the model and shown in the text field. Both
     * generateTotals and the consumption listeners convert into, or tag values with, this unit.
     */
    private MeasurementUnit millilitersAnalog;
    private ConsumableService consumableService;
    private UdderHygieneDetergentService udderHygieneDetergentService;

    /**
     * Re-entrancy guard. Every listener returns at once while it is true, and each listener sets
     * it while it writes to other controls. This keeps those writes, and fillDetails' whole
     * population pass, from being treated as user edits.
     */
    private boolean valuesSetProgrammatically;
    /**
     * The twelve month items (values 1 to 12) offered as the start and end of the usage period.
     */
    private List<MonthWrapper> months;
    /**
     * One-shot flag. The default-consumption task sets it just before writing the text field, so
     * the text listener handles that single programmatic change and then clears the flag.
     */
    private boolean isDefaultConsumptionPerCow;

    @FXML
    private AsqFavoriteComboBoxControl<Detergent> comboDetergent;
    @FXML
    private AsqComboBoxControl<QuotationDetergentApplicationMethod> comboAppMethod;
    @FXML
    private AsqComboBoxControl<DilutionRate> comboDilutionRate;
    @FXML
    private AsqLabelControl lblDrumSize;
    @FXML
    private AsqLabelControl lblDensity;
    @FXML
    private AsqTextFieldControl txtConsumptionPerCow;
    @FXML
    private UdderHygieneTotalPane udderHygieneTotalPane;
    @FXML
    private Button btnAdd;
    @FXML
    private Button btnRemove;
    @FXML
    private AsqIntervalControl<MonthWrapper> intervalMonth;
    @FXML
    private AsqDateFieldControl dateAgreedFirstDelivery;
    @FXML
    private AsqDateFieldControl dateUseUntil;
    @FXML
    private CheckBox chkFirstYearOnly;
    @FXML
    private Text txtDetergentType;
    @FXML
    private Label lblDetergentName;
    @FXML
    private HBox hboxButtons;
    @FXML
    private CheckBox chkSeeIncompatible;

    @FXML
    private ImageView imgWarn;

    /**
     * True only while both a start and an end month are chosen. It enables the first-year-only
     * checkbox through the binding in initialize.
     */
    private SimpleBooleanProperty usagePeriodSelected;
    
    /**
     * Optional buttons for the pane. Each constant's value is one more than its predecessor, so
     * NONE is 0, ADD_BUTTON is 1 and REMOVE_BUTTON is 2.
     */
    public enum Attribute {
        NONE(0),
        ADD_BUTTON(NONE),
        REMOVE_BUTTON(ADD_BUTTON);

        static {
            // Evaluate that there are no duplicate values used
            Set<Integer> values = new HashSet<>();
            for (Attribute button : Attribute.values()) {
                values.add(button.value);
            }
            // Checks that no two constants share a value. The assert statement only runs when the
            // JVM has assertions enabled.
            assert values.size() == Attribute.values().length;
        }

        private final int value;

        Attribute(int value) {
            this.value = value;
        }

        /**
         * Derives the value from the preceding constant. For example, REMOVE_BUTTON follows
         * ADD_BUTTON (1) and so gets 2.
         */
        Attribute(Attribute preceding) {
            this.value = preceding.getValue() + 1;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Builder of the application method pane, which is used in the {@link UdderHygieneTeatdipsTab}.
     *
     */
    public static class Builder {
        /**
         * The pane under construction. Each with-method writes straight into it, and build returns
         * the same instance.
         */
        private DetergentEditPane detergentEditPane;

        /**
         * Builds a new application method pane with its prime parameter.
         * 
         * @param parent
         *            the teatdips tab containing this pane
         * @return the builder object
         */
        public static Builder newPane(UdderHygieneTeatdipsTab parent) {
            // Only the parent is set here. Every later with-method acts on the same new pane
            // instance.
            Builder builder = new Builder();
            builder.detergentEditPane = new DetergentEditPane();
            builder.detergentEditPane.setParentPane(parent);
            return builder;
        }

        /**
         * Must be called before withAttributes and build. initElements, fillDetails and
         * checkIsEmptyAndInitDetergentModel all read the type without a null check.
         */
        public Builder withApplicationMethodType(ApplicationMethodTypeEnum applicationMethodType) {
            detergentEditPane.setApplicationMethodType(applicationMethodType);
            return this;
        }

        /**
         * Adds a milking quotation model pertaining to the application method pane.
         * 
         * @param quotation
         *            the milking quotation model
         * @return the builder object
         */
        public Builder withQuotation(MilkingQuotation quotation) {
            detergentEditPane.quotation = quotation;
            return this;
        }

        /**
         * Defines the availability of the buttons
         *
         * @param attributes
         *            minimum have as parameter: {@link Attribute#NONE} that means no buttons
         * @return the builder object
         */
        public Builder withAttributes(Attribute... attributes) {
            // Removes the buttons that were not requested and sets the pre- or post-milking title.
            // This needs the FXML controls and the application method type to be in place already.
            detergentEditPane.initElements(attributes);
            return this;
        }

        /**
         * Adds an sequential number depending on the ordering of this application method in the
         * parent's list of application methods.
         * 
         * @param ordnum
         *            the ordinal number
         * @return the builder object
         */
        public Builder withOrdnum(Integer ordnum) {
            // When a model is already set, the number is written into the model too.
            detergentEditPane.setOrdnum(ordnum);
            return this;
        }

        /**
         * Adds a quo2det object which tells which detergent is selected for editing..
         * 
         * @param quo2det
         *            the quo2det object
         * @return the builder object
         */
        public Builder withSelectedDetergent(QuotationDetergent quo2det) {
            // Also replaces the pane's order number with the model's own, so a withOrdnum call
            // placed after this one overrides that number in both the pane and the model.
            detergentEditPane.setDetergentModel(quo2det);
            return this;
        }

        /**
         * Adds list of all approved detergents.
         * 
         * @param detergents
         *            the list of detergents
         * @return the builder object
         */
        public Builder withDetergentList(List<Detergent> detergents) {
            // The list is wrapped, not copied, so dispose clearing it also empties the caller's
            // list.
            detergentEditPane.setDetergents(detergents);
            return this;
        }

        /**
         * Sets the sections on the screen to a read only state. Used for contract view.
         * 
         * @param readOnly
         *            whether the pane should be presented read only
         * @return the builder object
         */
        public Builder withReadOnly(Boolean readOnly) {
            detergentEditPane.setReadOnly(readOnly);
            return this;
        }

        /**
         * Presents the final application pane.
         * 
         * @param expanded
         *            whether the pane should be expanded
         * @return the application method pane
         */
        public DetergentEditPane build(Boolean expanded) {
            // Expansion is set before fillDetails, which then needs the quotation, detergent list
            // and application method type supplied by the earlier builder calls.
            detergentEditPane.setExpanded(expanded);
            detergentEditPane.fillDetails();
            return detergentEditPane;
        }
    }

    public DetergentEditPane() {
        super();
    }

    /**
     * Keeps the model's usage type code in step with the pane's type, whichever of the two is set
     * first.
     */
    public void setApplicationMethodType(ApplicationMethodTypeEnum applicationMethodType) {
        this.applicationMethodType = applicationMethodType;
        if (detergentModel != null) {
            detergentModel.setUsageTypeCode(applicationMethodType.getUsageCode());
        }
    }

    public void setParentPane(UdderHygieneTeatdipsTab parentPane) {
        this.parentPane = parentPane;
    }

    public QuotationDetergent getDetergentModel() {
        return detergentModel;
    }

    /**
     * Defines the model that is controlled by this pane.
     * 
     * @param detergentModel
     *            the quo2det model
     */
    public void setDetergentModel(QuotationDetergent detergentModel) {
        // A null model resets the order number to 1. A non-null model brings its own number, and
        // it also receives the usage code once the type is known.
        this.detergentModel = detergentModel;
        this.ordnum = (detergentModel != null) ? detergentModel.getOrdnum() : 1;

        if (applicationMethodType != null && detergentModel != null) {
            detergentModel.setUsageTypeCode(applicationMethodType.getUsageCode());
        }
    }

    public Integer getOrdnum() {
        return ordnum;
    }

    /**
     * Defines the order amongst similar application methods.
     * 
     * @param ordnum
     *            the ordering number
     */
    public void setOrdnum(Integer ordnum) {
        // Keeps the model's order number in step with the pane.
        this.ordnum = ordnum;
        if (detergentModel != null) {
            detergentModel.setOrdnum(ordnum);
        }
    }

    public void setDetergents(List<Detergent> detergents) {
        // FXCollections.observableList is backed by the given list. Filtering and clearing
        // therefore act on the caller's list.
        this.detergents = FXCollections.observableList(detergents);
    }    

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // Services are looked up from the application context rather than injected.
        consumableService = ApplicationContext.getBean(ConsumableService.class);
        udderHygieneDetergentService = ApplicationContext.getBean(UdderHygieneDetergentService.class);
        usagePeriodSelected = new SimpleBooleanProperty(this, "usagePeriodSelected", false);

        conversionHelper = new ConversionHelper();

        comboDetergent.disableProperty().bind(readOnly);
        comboAppMethod.disableProperty().bind(readOnly);
        txtConsumptionPerCow.disableProperty().bind(readOnly);
        dateAgreedFirstDelivery.disableProperty().bind(readOnly);
        dateUseUntil.disableProperty().bind(readOnly);
        // The first-year-only choice is editable only when the pane is not read-only and both
        // months of the usage period are chosen.
        chkFirstYearOnly.disableProperty().bind(readOnly.or(usagePeriodSelected.not()));
        intervalMonth.disableProperty().bind(readOnly);
        comboDilutionRate.disableProperty().bind(readOnly);
        chkSeeIncompatible.disableProperty().bind(readOnly);

        // In read-only mode the add and remove buttons are hidden rather than disabled.
        btnAdd.visibleProperty().bind(readOnly.not());
        btnRemove.visibleProperty().bind(readOnly.not());

        generateEmptyTotals();

        // Set the prefered units.
        lblDrumSize.setMeasurementUnit(UserSession.getInstance().getVolumeUnit().getName());
        lblDensity.setMeasurementUnit(UserSession.getInstance().getDensityUnit().getName());

        // Set default unit and current preference.
        millilitersAnalog = conversionHelper.getMilliLitersAnalog();
        // The consumption unit label is built as the analog unit's name, a slash, then the
        // localized per-cow text.
        txtConsumptionPerCow.setMeasurementUnit(millilitersAnalog.getName() + "/" + 
                resourceBundle.getString("UdderHygienePane.label.perCow")); 

        /*
         * Set up the listeners in every field. The details are cleared
         * after the listeners are in place.
         */
        weak.addChangeListener(comboDetergent.selectedItemProperty(),
                (ObservableValue<? extends Detergent> observable, Detergent oldValue, Detergent newValue) -> {
                    // Detergent change. Clearing the selection removes the entry from the
                    // quotation and resets the fields. Choosing another detergent replaces the
                    // entry with a new one for that detergent.
                    if (valuesSetProgrammatically) {
                        return;
                    }

                    valuesSetProgrammatically = true;
                    // Only a real transition from a detergent to none clears anything. Null to
                    // null does nothing.
                    if (newValue == null) {
                        if (oldValue != null) {
                            quotation.removeDetergent(detergentModel);
                            this.detergentModel = null;

                            lblDetergentName.setText(null);
                            comboAppMethod.setSelectedItem(null);
                            lblDrumSize.setValue(null);
                            lblDensity.setValue(null);
                            txtConsumptionPerCow.setText(null);
                            imgWarn.setVisible(false);
                            generateEmptyTotals();
                        }
                    } else {
                        // The old entry is kept so its delivery date, usage months, use-until date
                        // and first-year flag can be carried over to the replacement entry.
                        QuotationDetergent previousModel = detergentModel;
                        quotation.removeDetergent(detergentModel);
                        this.detergentModel = null;

                        lblDetergentName.setText(null);
                        comboAppMethod.setSelectedItem(null);
                        lblDrumSize.setValue(null);
                        lblDensity.setValue(null);
                        txtConsumptionPerCow.setText(null);

                        // Starts the async load of application methods for the new detergent. Its
                        // success handler refills the shared method list and clears the method
                        // selection.
                        loadAndProcessCompatibleAppMethods(newValue, comboAppMethod);
                        if (this.detergentModel != null) {
                            this.detergentModel.setDetergent(newValue);
                        } else {
                            // The new entry gets the pane's order number and usage code, the same
                            // way checkIsEmptyAndInitDetergentModel initialises one.
                            detergentModel = quotation.addDetergent(newValue);
                            detergentModel.setOrdnum(ordnum);
                            detergentModel.setUsageTypeCode(applicationMethodType.getUsageCode());
                            if (previousModel != null) {
                                detergentModel.setFirstDeliveryDate(previousModel.getFirstDeliveryDate());
                                detergentModel.setUsageStartMonth(previousModel.getUsageStartMonth());
                                detergentModel.setUsageEndMonth(previousModel.getUsageEndMonth());
                                detergentModel.setUseUntilDate(previousModel.getUseUntilDate());
                                detergentModel.setFirstYearOnly(previousModel.getFirstYearOnly());
                            }
                        }
                        // Fills the name, drum size, density and dilution rate for the new
                        // detergent. This also gives the model a dilution rate when it has none.
                        this.loadControls(newValue);

                        // Totals need a consumption per cow. Otherwise the summary shows zeros.
                        if (detergentModel.getConsumptionPerCow() != null) {
                            this.generateTotals();
                        } else {
                            generateEmptyTotals();
                        }
                        imgWarn.setVisible(newValue.getIncompatible());
                    }
                    // Rebuilds the detergent list because the filter predicate depends on the
                    // current model's detergent.
                    refreshComboDetergent();
                    valuesSetProgrammatically = false;
                });

        weak.addChangeListener(comboAppMethod.selectedItemProperty(),
                (ObservableValue<? extends QuotationDetergentApplicationMethod> observable,
                        QuotationDetergentApplicationMethod oldValue, QuotationDetergentApplicationMethod newValue) -> {
                    if (valuesSetProgrammatically) {
                        return;
                    }

                    valuesSetProgrammatically = true;
                    // Clearing the method also clears the consumption text and shows zero totals.
                    // The consumption stored in the model is left as it was.
                    if (newValue == null) {
                        if (oldValue != null) {
                            if (this.detergentModel != null) {
                                this.detergentModel.setApplicationMethod(null);
                            }
                            txtConsumptionPerCow.setText(null);
                            generateEmptyTotals();
                        }
                    } else {
                        // The model may not exist yet, for example on a pane whose detergent was
                        // never chosen, so one is created before the method is stored.
                        checkIsEmptyAndInitDetergentModel();
                        Detergent detergent = detergentModel.getDetergent();
                        if (detergent != null) {
                            // Requests the default consumption for this detergent and method pair.
                            // The success handler fills the text field, which the text listener
                            // then stores.
                            loadAndProcessDefaultConsumptionValue(detergent, newValue);
                        }
                        this.detergentModel.setApplicationMethod(newValue);
                    }
                    valuesSetProgrammatically = false;
                });

        // Reacts only to text written by the default-consumption task, marked by
        // isDefaultConsumptionPerCow. Typed text is evaluated when the field loses focus instead.
        weak.addChangeListener(txtConsumptionPerCow.textProperty(),
                (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                    if (valuesSetProgrammatically) {
                        return;
                    }

                    // Only handles the text set from a default consumption value.
                    if (isDefaultConsumptionPerCow) {
                        valuesSetProgrammatically = true;

                        // Parse the input string.
                        if (newValue == null) {
                            if (oldValue != null) {
                                detergentModel.setConsumptionPerCow(null);
                                detergentModel.setUserMeasurementUnit(null);
                                generateEmptyTotals();
                            }
                        } else {
                            checkIsEmptyAndInitDetergentModel();
                            BigDecimal consumptionPerCow = StringUtils.parseBigDecimal(newValue);

                            // If the consumption is valid then store it inside the model.
                            if (consumptionPerCow != null) {
                                detergentModel.setConsumptionPerCow(consumptionPerCow);
                                detergentModel.setUserMeasurementUnit(millilitersAnalog);
                                if (detergentModel.getDetergent() != null) {
                                    this.generateTotals();
                                }
                            } else {
                                // If the consumption is invalid then clear it from the model.
                                detergentModel.setConsumptionPerCow(null);
                                detergentModel.setUserMeasurementUnit(null);
                                generateEmptyTotals();
                            }
                        }

                        valuesSetProgrammatically = false;
                        // The flag is cleared after one use, so later typing is left to the focus
                        // listener.
                        isDefaultConsumptionPerCow = false;
                    }
                });

        // Let consumption value be evaluated when the field loses focus
        weak.addChangeListener(txtConsumptionPerCow.textFieldFocusedProperty(),
                (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
                    if (valuesSetProgrammatically) {
                        return;
                    }

                    // Runs only when focus leaves the field. An unparseable or empty entry clears
                    // the stored consumption and shows zero totals, while a parsed value is stored
                    // in the analog unit.
                    if (!newValue) {
                        valuesSetProgrammatically = true;

                        checkIsEmptyAndInitDetergentModel();
                        // The raw text is read from the control, not from the change event, since
                        // the focus event carries no text.
                        BigDecimal consumptionPerCow = StringUtils.parseBigDecimal(txtConsumptionPerCow.getText());

                        if (consumptionPerCow != null) {
                            detergentModel.setConsumptionPerCow(consumptionPerCow);
                            detergentModel.setUserMeasurementUnit(millilitersAnalog);
                            if (detergentModel.getDetergent() != null) {
                                this.generateTotals();
                            }
                        } else {
                            detergentModel.setConsumptionPerCow(null);
                            detergentModel.setUserMeasurementUnit(null);
                            generateEmptyTotals();
                        }

                        valuesSetProgrammatically = false;
                    }
                });

        weak.addChangeListener(dateAgreedFirstDelivery.valueProperty(),
                (ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) -> {
                    if (valuesSetProgrammatically) {
                        return;
                    }

                    valuesSetProgrammatically = true;
                    // The date is stored on the model as a Date converted from the picker's
                    // LocalDate. A cleared picker stores null.
                    checkIsEmptyAndInitDetergentModel();
                    if (newValue == null) {
                        detergentModel.setFirstDeliveryDate(null);
                    } else {
                        detergentModel.setFirstDeliveryDate(TemporalUtils.asDate(newValue));
                    }

                    // Totals are recomputed only when both a consumption and a detergent exist, as
                    // generateTotals needs both.
                    if (detergentModel.getConsumptionPerCow() != null && detergentModel.getDetergent() != null) {
                        this.generateTotals();
                    }

                    valuesSetProgrammatically = false;
                });

        weak.addChangeListener(intervalMonth.startItemProperty(),
                (ObservableValue<? extends MonthWrapper> observable, MonthWrapper oldValue, MonthWrapper newValue) -> {
                    if (valuesSetProgrammatically) {
                        return;
                    }

                    valuesSetProgrammatically = true;
                    checkIsEmptyAndInitDetergentModel();
                    // Clearing either month ends the complete usage period and disables the
                    // first-year-only checkbox through the binding.
                    if (newValue == null) {
                        detergentModel.setUsageStartMonth(null);
                        usagePeriodSelected.set(Boolean.FALSE);
                    } else {
                        detergentModel.setUsageStartMonth(newValue.getValue());
                        // The period counts as selected only when the end month is also set.
                        usagePeriodSelected.set(intervalMonth.getEndItem() != null);
                    }

                    if (detergentModel.getConsumptionPerCow() != null && detergentModel.getDetergent() != null) {
                        this.generateTotals();
                    }

                    valuesSetProgrammatically = false;
                });

        weak.addChangeListener(intervalMonth.endItemProperty(),
                (ObservableValue<? extends MonthWrapper> observable, MonthWrapper oldValue, MonthWrapper newValue) -> {
                    if (valuesSetProgrammatically) {
                        return;
                    }

                    valuesSetProgrammatically = true;
                    checkIsEmptyAndInitDetergentModel();
                    // The mirror of the start-month listener: the period is complete only when a
                    // start month is already chosen.
                    if (newValue == null) {
                        detergentModel.setUsageEndMonth(null);
                        usagePeriodSelected.set(Boolean.FALSE);
                    } else {
                        detergentModel.setUsageEndMonth(newValue.getValue());
                        usagePeriodSelected.set(intervalMonth.startItemProperty().getValue() != null);
                    }

                    if (detergentModel.getConsumptionPerCow() != null && detergentModel.getDetergent() != null) {
                        this.generateTotals();
                    }

                    valuesSetProgrammatically = false;
                });

        weak.addChangeListener(chkFirstYearOnly.selectedProperty(),
                (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
                    if (valuesSetProgrammatically) {
                        return;
                    }

                    valuesSetProgrammatically = true;
                    // A checkbox always delivers a Boolean, so the null branch stores null without
                    // first making sure a model exists.
                    if (newValue == null) {
                        detergentModel.setFirstYearOnly(null);
                    } else {
                        checkIsEmptyAndInitDetergentModel();
                        detergentModel.setFirstYearOnly(newValue.booleanValue());
                    }

                    if (detergentModel.getConsumptionPerCow() != null && detergentModel.getDetergent() != null) {
                        this.generateTotals();
                    }

                    valuesSetProgrammatically = false;
                });

        // Copies the period-selected flag into the model's first-year-only value and recomputes
        // totals when they can be computed.
        weak.addChangeListener(usagePeriodSelected,
                (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
                    if (valuesSetProgrammatically) {
                        return;
                    }

                    valuesSetProgrammatically = true;
                    checkIsEmptyAndInitDetergentModel();
                    detergentModel.setFirstYearOnly(newValue.booleanValue());

                    if (detergentModel.getConsumptionPerCow() != null && detergentModel.getDetergent() != null) {
                        this.generateTotals();
                    }

                    valuesSetProgrammatically = false;
                });

        weak.addChangeListener(comboDilutionRate.selectedItemProperty(),
                (ObservableValue<? extends DilutionRate> observable, DilutionRate oldValue,
                        DilutionRate newValue) -> {
                    if (valuesSetProgrammatically) {
                        return;
                    }

                    valuesSetProgrammatically = true;
                    // The model is created only when a rate is picked. Clearing the rate writes
                    // null for both the rate object and its id.
                    if (newValue != null) {
                        checkIsEmptyAndInitDetergentModel(); 
                        updateDilutionRateInDetergentModel(newValue);
                    } else {
                        updateDilutionRateInDetergentModel(null);
                    }

                    if (detergentModel.getConsumptionPerCow() != null && detergentModel.getDetergent() != null) {
                        this.generateTotals();
                    }

                    valuesSetProgrammatically = false;
                });

        // Toggling the see-incompatible checkbox only rebuilds the detergent list, since
        // isDetergentCompatible reads the checkbox each time the filter runs.
        weak.addChangeListener(chkSeeIncompatible.selectedProperty(), 
                (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> { 
                    if (valuesSetProgrammatically) {
                        return;
                    }

                    valuesSetProgrammatically = true;

                    // Reset detergents in combo depending on this value
                    refreshComboDetergent();

                    valuesSetProgrammatically = false;
                });

        // Stored like the first delivery date, as a Date converted from the LocalDate, or null
        // when the picker is cleared.
        weak.addChangeListener(dateUseUntil.valueProperty(),
                (ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) -> {
                    if (valuesSetProgrammatically) {
                        return;
                    }

                    valuesSetProgrammatically = true;
                    checkIsEmptyAndInitDetergentModel();
                    if (newValue == null) {
                        detergentModel.setUseUntilDate(null);
                    } else {
                        detergentModel.setUseUntilDate(TemporalUtils.asDate(newValue));
                    }

                    if (detergentModel.getConsumptionPerCow() != null && detergentModel.getDetergent() != null) {
                        this.generateTotals();
                    }

                    valuesSetProgrammatically = false;
                });

        // Detergents and methods are shown by upper-cased name. Dilution rates are formatted by
        // StringUtils.convertBigDecimal with argument 4.
        comboDetergent.setFormatter(detergent -> detergent.getName().toUpperCase());
        comboAppMethod.setFormatter(method -> method.getName().toUpperCase());
        comboDilutionRate.setFormatter(dilution -> StringUtils.convertBigDecimal(dilution.getDilution(), 4));

        months = new ArrayList<>();

        // Months are numbered 1 to 12. The model stores only that number, and fillDetails matches
        // it back to the wrapper by value.
        for (int i = 1; i <= 12; ++i) {
            months.add(new MonthWrapper(i));
        }

        intervalMonth.setItems(months);
        intervalMonth.selectStart(null);
        intervalMonth.selectEnd(null);

        // These resets run after the listeners are registered. The consumption text listener
        // ignores them because its one-shot flag is false.
        lblDrumSize.setValue("");
        lblDensity.setValue("");
        lblDetergentName.setText("");
        txtConsumptionPerCow.setText("");
        chkSeeIncompatible.setSelected(false); 

        // The warning icon carries a localized tooltip. Its visibility follows whether the chosen
        // detergent is flagged incompatible.
        AsqTooltipControl warning = new AsqTooltipControl(resourceBundle.getString("udderHygieneEditPane.warning.text"));
        AsqTooltipControl.install(imgWarn, warning);
    }

    /**
     * The rate object and its id are always updated together.
     */
    private void updateDilutionRateInDetergentModel(DilutionRate dilutionRate) {
        detergentModel.setDilutionRate(dilutionRate);
        detergentModel.setDilutionRateId(dilutionRate == null ? null : dilutionRate.getId());
    }

    /**
     * Buttons that are not requested are removed from the layout, not hidden. Only list membership
     * counts, and the constants' numeric values are not used here.
     */
    private void initializeAttributes(Attribute... attributes) {
        List<Attribute> attributesList = new ArrayList<>(Arrays.asList(attributes));
        if (!attributesList.contains(Attribute.ADD_BUTTON)) {
            hboxButtons.getChildren().remove(btnAdd);
        }
        if (!attributesList.contains(Attribute.REMOVE_BUTTON)) {
            hboxButtons.getChildren().remove(btnRemove);
        }
    }

    private void initElements(Attribute... attributes) {
        // Present optional elements based on their attribute
        initializeAttributes(attributes);

        // Set title.
        if (applicationMethodType.equals(ApplicationMethodTypeEnum.APPMETHOD_PRE)) {
            // The title depends only on whether the type is the pre-milking one. Every other type
            // gets the post-milking title.
            txtDetergentType.setText(resourceBundle.getString("udderHygieneEditPane.label.preMilkingProduct"));               
        } else {
            txtDetergentType.setText(resourceBundle.getString("udderHygieneEditPane.label.postMilkingProduct"));
        }
    }

    /**
     * Populate controls with details of the detergent model.
     */
    private void fillDetails() {
        // The whole population pass runs with the guard set, so selecting items and setting values
        // here changes no model field through the listeners.
        valuesSetProgrammatically = true;

        // Read once here. Later changes need refreshComboDetergent, because a FilteredList
        // re-tests its items only when its source list changes.
        Predicate<Detergent> activeOnlyDetergents = getDetergentPredicate();

        Predicate<QuotationDetergentApplicationMethod> activeOnlyApplicationMethods;
        // No method is offered while the model lacks a detergent. Otherwise active methods are
        // offered, and so is the model's current method even if inactive, matched by id.
        activeOnlyApplicationMethods = a ->
                (detergentModel != null && detergentModel.getDetergent() != null)
                && (detergentModel.getApplicationMethod() == null ? Boolean.TRUE.equals(a.getActive()) 
                : Boolean.TRUE.equals(a.getActive()) || a.getId().equals(detergentModel.getApplicationMethod().getId()));

        // Lets the detergent service mark detergents as incompatible for this quotation and type
        // before the filter reads those flags.
        this.initIncompatibleForDetergents();

        // Prefill combo-box items.
        comboDetergent.setItems(detergents.filtered(activeOnlyDetergents));
        // filteredByCompatibility also writes the flag into the quotation. A pane without a model
        // filters with compatible set to false.
        if (detergentModel != null) {
            applicationMethods.setAll(filteredByCompatibility(applicationMethods, detergentModel.getDetergent().getIncompatible()));
        } else {
            applicationMethods.setAll(filteredByCompatibility(applicationMethods, false));
        }
        // The combo shows a live filtered view, so the later setAll calls on applicationMethods
        // change its items directly.
        comboAppMethod.setItems(applicationMethods.filtered(activeOnlyApplicationMethods));
        
        // With no model supplied, an empty entry is created and registered in the quotation,
        // starting with the quotation's default first delivery date.
        if (detergentModel == null) {
            checkIsEmptyAndInitDetergentModel();

            // The model keeps a Date, while the quotation supplies a LocalDate, hence the
            // conversion.
            detergentModel.setFirstDeliveryDate(TemporalUtils.asDate(quotation.getDefaultFirstDeliveryDate()));

            comboDetergent.select(null);
            comboAppMethod.select(null);
            comboDilutionRate.select(null);
            // A fresh pane has no detergent, so it offers no dilution rates.
            comboDilutionRate.getItems().clear();

            lblDrumSize.setValue("");
            lblDensity.setValue("");
            intervalMonth.setItems(months);
            intervalMonth.selectStart(null);
            intervalMonth.selectEnd(null);
            lblDetergentName.setText("");
            txtConsumptionPerCow.setText("");
            dateAgreedFirstDelivery.setValue(quotation.getDefaultFirstDeliveryDate());
            chkFirstYearOnly.setSelected(Boolean.FALSE);
            imgWarn.setVisible(false);

            generateEmptyTotals();
        } else { //if <detergentModel> is not null

            // Existing entry: select its detergent, load its methods, then restore the method,
            // totals, months, dates, flags and warning.
            Detergent newDetergent = detergentModel.getDetergent();
            if (!Utils.isTranslationEmpty(newDetergent)) {
                for (Detergent detergent : detergents) {
                    // The match uses detergentId, so the list's own Detergent object is the one
                    // selected, not the model's instance.
                    if (detergent.getDetergentId().compareTo(newDetergent.getDetergentId()) == 0) {
                        comboDetergent.select(detergent);
                        loadControls(detergent);
                        break;
                    }
                }
                List<QuotationDetergentApplicationMethod> applicationMethodsForDetergent = null;
                // Loaded synchronously here, unlike the async task the detergent listener starts,
                // so the method can be selected right away.
                applicationMethodsForDetergent = consumableService.getApplicationMethodsForDetergent(applicationMethodType, newDetergent);
                applicationMethods.setAll(filteredByCompatibility(applicationMethodsForDetergent, newDetergent.getIncompatible()));
            }

            QuotationDetergentApplicationMethod newApplicationMethod = detergentModel.getApplicationMethod();
            // The labeled break leaves the whole if block once the model's method has been matched
            // by id and selected.
            findApplicationMehod: 
            if (!Utils.isTranslationEmpty(newApplicationMethod)) {
                for (QuotationDetergentApplicationMethod method : applicationMethods) {
                    if (method.getId().compareTo(newApplicationMethod.getId()) == 0) {
                        comboAppMethod.select(method);
                        break findApplicationMehod;
                    }
                }
            }

            // Retrieve existing consumption statistics from model, if already set.
            if (detergentModel.getConsumptionPerCow() != null && detergentModel.getUserMeasurementUnit() != null) {
                // Totals are rebuilt only when both a consumption and its unit are stored.
                generateTotals();
            }

            // Each stored month number is matched against the control's items. A number with no
            // matching item leaves that side unselected.
            Integer startMonth = detergentModel.getUsageStartMonth();
            if (startMonth != null) {
                for (MonthWrapper month : intervalMonth.getStartItems()) {
                    if (month.getValue().compareTo(startMonth) == 0) {
                        intervalMonth.selectStart(month);
                        break;
                    }
                }
            }

            Integer endMonth = detergentModel.getUsageEndMonth();
            if (endMonth != null) {
                for (MonthWrapper month : intervalMonth.getEndItems()) {
                    if (month.getValue().compareTo(endMonth) == 0) {
                        intervalMonth.selectEnd(month);
                        break;
                    }
                }
            }
            // Set directly because the month listeners are muted by the guard during this pass.
            usagePeriodSelected.set(startMonth != null && endMonth != null);

            // A missing first delivery date shows the quotation default. The model itself keeps
            // null.
            if(detergentModel.getFirstDeliveryDate() == null){
                dateAgreedFirstDelivery.setValue(quotation.getDefaultFirstDeliveryDate());
            } else { 
                dateAgreedFirstDelivery.setValue(TemporalUtils.asLocalDate(detergentModel.getFirstDeliveryDate()));
            }

            if (detergentModel.getUseUntilDate() != null) {
                dateUseUntil.setValue(TemporalUtils.asLocalDate(detergentModel.getUseUntilDate()));
            }

            if(detergentModel.getFirstYearOnly() == null){
                chkFirstYearOnly.setSelected(Boolean.FALSE);
            } else {
                chkFirstYearOnly.setSelected(detergentModel.getFirstYearOnly());
            }

            // The warning icon is only switched on here. It stays hidden from the initialize reset
            // otherwise.
            if(newDetergent.getIncompatible()){
                imgWarn.setVisible(true);
            }
        } //if <detergentModel> is not null

        // Snapshot taken after population, so values set while filling, such as a default dilution
        // rate, count as the saved state.
        updateBaseDetergentModel();

        LocalDate contractEndDate = quotation.getMaxContractEndDate();
        LocalDate firstDeliveryStartDate = quotation.getFirstDeliveryStartDate();

        // The first delivery date must lie between the quotation's first delivery start and its
        // latest contract end. refresh later updates these bounds.
        validator.addDateRangeValidation(dateAgreedFirstDelivery, firstDeliveryStartDate,
                contractEndDate, resourceBundle.getString("detergent.deliveryDate.message"), GraphicOptionEnum.SHOW_WARNING_TOOLTIP);

        // The use-until range starts at the model's first delivery date, or at the quotation's
        // start when none is set. This bound is taken once, here.
        LocalDate agreedFirstDeliveryDate = (detergentModel.getFirstDeliveryDate() == null) ? firstDeliveryStartDate : TemporalUtils.asLocalDate(detergentModel.getFirstDeliveryDate());
        validator.addDateRangeValidation(dateUseUntil,
                agreedFirstDeliveryDate, contractEndDate,  resourceBundle.getString("detergent.useUntilDate.message"), GraphicOptionEnum.SHOW_WARNING_TOOLTIP);

        // Group check over detergent, dilution rate, consumption and first delivery date. The
        // fourth slot is passed as null.
        UdderHygieneGroupValidationInput input =
                new UdderHygieneGroupValidationInput(comboDetergent, comboDilutionRate, txtConsumptionPerCow, null, dateAgreedFirstDelivery);
        validator.addUdderHygieneGroupValidation(input, resourceBundle.getString("contract.validation.supportContractDates"));

        // The guard is lowered only after validations are added, so user edits are handled from
        // here on.
        valuesSetProgrammatically = false;
    } //fillDetails

    private Predicate<Detergent> getDetergentPredicate() {

        Predicate<Detergent> activeOnlyDetergents;
        // Example: if the model's detergent is inactive it still passes, so the combo can show it.
        // Incompatible detergents pass only through isDetergentCompatible.
        if (detergentModel != null && detergentModel.getDetergent() != null) {
            activeOnlyDetergents = d -> (Boolean.TRUE.equals(d.getActive()) 
                    || d.getId().equals(detergentModel.getDetergent().getId()))
                    && Boolean.TRUE.equals(isDetergentCompatible(d));
        } else {
            activeOnlyDetergents = d -> Boolean.TRUE.equals(d.getActive())
                    && Boolean.TRUE.equals(isDetergentCompatible(d));     
        }

        return activeOnlyDetergents;

    }

    /**
     * A detergent passes when the see-incompatible box is ticked, when it is not flagged
     * incompatible, or when it equals the model's current detergent.
     */
    private boolean isDetergentCompatible(Detergent detergent) {
        boolean isChkSeeIncompatible = chkSeeIncompatible.isSelected();
        if (isChkSeeIncompatible) {
            return true;
        }
        if (detergentModel != null && detergentModel.getDetergent() != null) {
            // Article was selected by user or coming from recovering quotation record
            return !detergent.getIncompatible() || detergentModel.getDetergent().equals(detergent);
        }
        return !detergent.getIncompatible();
    }

    private void initIncompatibleForDetergents() {
        // The service returns the ids involved in incompatibility. The model's detergent is then
        // checked against that set in a separate call.
        Set<Long> detergentsByIncompatible = this.udderHygieneDetergentService.initIncompatibleForDetergents(this.quotation, 
                this.applicationMethodType, this.detergents);
        if (detergentModel != null) {
            this.udderHygieneDetergentService.checkAndInitIncompatible(detergentModel.getDetergent(), detergentsByIncompatible);
        }
    }

    /**
     * Sets a new filtered list so the predicate runs again against the current model and checkbox,
     * then restores the model's detergent, or no selection.
     */
    private void refreshComboDetergent() {
        comboDetergent.setItems(this.detergents.filtered(getDetergentPredicate()));
        if (detergentModel != null) {
            this.comboDetergent.select(detergentModel.getDetergent());
        } else {
            this.comboDetergent.select(null);
        }
    }

    /**
     * Loads the application methods of the detergent and filters them by compatibility.
     *
     */
    private void loadAndProcessCompatibleAppMethods(final Detergent detergent,
            final AsqComboBoxControl<QuotationDetergentApplicationMethod> comboControl) {
        // The task is filtered by both the pane's application method type and the chosen
        // detergent.
        final LoadAppmethodsTask loadAppmethodsTask = new LoadAppmethodsTask();
        loadAppmethodsTask.setCriteria(applicationMethodType);
        loadAppmethodsTask.setDetergentCriteria(detergent);

        EventHandler<WorkerStateEvent> successEventHandler = new EventHandler<WorkerStateEvent>() {

            @Override
            public void handle(WorkerStateEvent state) {
                // Runs on success only. The loaded methods are filtered by the detergent's
                // incompatible flag, and the selection is cleared so the user picks again.
                applicationMethods.setAll(filteredByCompatibility(loadAppmethodsTask.getValue(), 
                        detergent.getIncompatible()));
                comboControl.select(null);
            }
        };

        // The task is queued and then the executor is told to run its queued tasks.
        DatabaseExecutor.getInstance().submitDbTask(loadAppmethodsTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Sets the quotation's compatibility flag as a side effect before the service filters against
     * that quotation.
     */
    private List<QuotationDetergentApplicationMethod> filteredByCompatibility(List<QuotationDetergentApplicationMethod> methods, boolean incompatible) { 
        quotation.setInCompatible(incompatible);
        return consumableService.filteredByCompatibility(quotation, methods);
    }

    /**
     * Populates the controls according to the detergent chosen.
     * 
     * @param detergent
     *            the new, selected detergent
     */
    private void loadControls(Detergent detergent) {
        lblDetergentName.setText(detergent.getName());

        // The drum size is shown in the user's weight unit when the detergent is measured by
        // weight, otherwise in the user's volume unit, converted and passed to convertBigDecimal
        // with argument 2.
        if (detergent.getConsumableQuantityInPackage() != null) {
            BigDecimal value;
            MeasurementUnit measurementUnit = detergent.getMeasurementUnit();
            if (MeasurementUnit.WEIGHT_UNIT.equals(measurementUnit.getMeasurementUnitTypeId())) {
                lblDrumSize.setMeasurementUnit(UserSession.getInstance().getWeightUnit().getName());
                value = conversionHelper.convertWeight(detergent.getConsumableQuantityInPackage(), detergent.getMeasurementUnit());
            } else {
                lblDrumSize.setMeasurementUnit(UserSession.getInstance().getVolumeUnit().getName());
                value = conversionHelper.convertVolume(detergent.getConsumableQuantityInPackage(), detergent.getMeasurementUnit());
            }
            lblDrumSize.setValue(StringUtils.convertBigDecimal(value, 2));
        }

        // Density is converted from kilograms per litre by the conversion helper. It is left
        // unchanged when the detergent has no density.
        if (detergent.getDetergentDensityKgLiter() != null) {
            BigDecimal value = conversionHelper.convertDensity(detergent.getDetergentDensityKgLiter());
            lblDensity.setValue(StringUtils.convertBigDecimal(value, 2));
        }

        // This observable list is backed by detergent.getDilutionRates(), so adding the model's
        // rate below also adds it to the detergent's own list. A detergent without dilution rates
        // carries a null list.
        ObservableList<DilutionRate> detergentDilutionRateItems = detergent.getDilutionRates() == null
                ? FXCollections.observableArrayList() : FXCollections.observableList(detergent.getDilutionRates());
        comboDilutionRate.setItems(detergentDilutionRateItems);
        // This method dereferences detergentModel, so callers must have a model in place first.
        DilutionRate dilutionRate = this.detergentModel.getDilutionRate();
        if (dilutionRate == null) {
            // A model without a rate takes the detergent's first one, if it has any.
            dilutionRate = detergentDilutionRateItems.isEmpty() ? null : detergentDilutionRateItems.get(0);
            updateDilutionRateInDetergentModel(dilutionRate);
        } else if (!detergentDilutionRateItems.contains(dilutionRate)) {
            // A stored rate missing from the detergent's list is appended so the combo can still
            // select it.
            detergentDilutionRateItems.add(dilutionRate);
        }
        comboDilutionRate.select(dilutionRate);
    }

    /**
     * Populates the consumption per cow with the default value from the database.
     * 
     * @param detergent
     *            the detergent chosen
     * @param applicationMethod
     *            the application method chosen
     */
    private void loadAndProcessDefaultConsumptionValue(final Detergent detergent, final QuotationDetergentApplicationMethod applicationMethod) {
        // The lookup keys are the detergent and the method's underlying application method.
        final LoadDefaultConsumptionValueTask loadDefaultConsumptionValueTask = new LoadDefaultConsumptionValueTask();
        loadDefaultConsumptionValueTask.setDetergentCriteria(detergent);
        loadDefaultConsumptionValueTask.setMethodCriteria(applicationMethod.getApplicationMethod());

        EventHandler<WorkerStateEvent> successEventHandler = new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                // A null result leaves the consumption field as it is.
                App2Det defaultConsumptionValue = loadDefaultConsumptionValueTask.getValue();
                if (defaultConsumptionValue != null) {

                    // Consumption per cow retrieved from database is marked as a default
                    // consumption value.
                    BigDecimal value = conversionHelper.convertValue(defaultConsumptionValue.getDefaultConsumptionPerCow(), defaultConsumptionValue.getUserMeasurementUnit(), millilitersAnalog);
                    // The flag must be set before setText, because the text listener checks it on
                    // that very change.
                    isDefaultConsumptionPerCow = true; 
                    txtConsumptionPerCow.setText(StringUtils.convertBigDecimal(value, 4));
                    
                }
            }
        };

        DatabaseExecutor.getInstance().submitDbTask(loadDefaultConsumptionValueTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Generates the consumption statistics per usage.
     *
     * @return the consumption string
     */
    private String generateTotalConsumption(String dayConsumption, String weekConsumption, String totalConsumption) {
        String dayConsumptionStr, weekConsumptionStr, totalConsumptionStr;
        // Without a detergent the unit name stays empty, so the numbers are printed without a
        // unit.
        String unitName = "";
        if (detergentModel != null && detergentModel.getDetergent() != null) {
            MeasurementUnit measurementUnit = detergentModel.getDetergent().getMeasurementUnit();
            if (MeasurementUnit.WEIGHT_UNIT.equals(measurementUnit.getMeasurementUnitTypeId())) {
                unitName = UserSession.getInstance().getWeightUnit().getName();
            } else {
                unitName = UserSession.getInstance().getVolumeUnit().getName();
            }
        }

        // A null amount prints as 0.
        dayConsumptionStr = (dayConsumption == null) ? "0" : dayConsumption;
        weekConsumptionStr = (weekConsumption == null) ? "0" : weekConsumption;
        totalConsumptionStr = (totalConsumption == null) ? "0" : totalConsumption;

        StringBuilder str = new StringBuilder(64);
        // Example: day 1.20, week 8.40, total 100.00 with unit U gives "<day>: 1.20 U | <week>:
        // 8.40 U | <total>: 100.00 U", using the localized labels.
        str.append(resourceBundle.getString("udderHygieneEditPane.label.day")).append(": ")
                .append(dayConsumptionStr).append(' ').append(unitName).append(" | ")
                .append(resourceBundle.getString("udderHygieneEditPane.label.week")).append(": ")
                .append(weekConsumptionStr).append(' ').append(unitName).append(" | ")
                .append(resourceBundle.getString("udderHygieneEditPane.label.totalForContract")).append(": ")
                .append(totalConsumptionStr).append(' ').append(unitName);

        return str.toString();
    }


    private String generateTotalDelivery(String drumCount) {
        // Example: "3.00" gives "3.00 <drums label>". A null count gives "0 <drums label>".
        String drumCountStr = (drumCount == null) ? "0" : drumCount;
        StringBuilder sb = new StringBuilder();
        sb.append(drumCountStr).append(' ').append(resourceBundle.getString("udderHygieneEditPane.label.drums"));
        return sb.toString();
    }


    private String generateReadyToUseConsumption(String dayReadyToUse, String weekReadyToUse) {
        // Ready-to-use amounts always use the user's volume unit, whatever the detergent's own
        // unit type.
        String unitName = UserSession.getInstance().getVolumeUnit().getName();
        String dayReadyToUseStr;
        String weekReadyToUseStr;
        dayReadyToUseStr = (dayReadyToUse == null) ? "0" : dayReadyToUse;
        weekReadyToUseStr = (weekReadyToUse == null) ? "0" : weekReadyToUse;

        StringBuilder str = new StringBuilder(64);
        str.append(resourceBundle.getString("udderHygieneEditPane.label.readyToUse")).append(" - ")
                .append(resourceBundle.getString("udderHygieneEditPane.label.day")).append(": ")
                .append(dayReadyToUseStr).append(' ').append(unitName).append(" | ")
                .append(resourceBundle.getString("udderHygieneEditPane.label.week")).append(": ")
                .append(weekReadyToUseStr).append(' ').append(unitName);

        return str.toString();
    }

    private void generateEmptyTotals() {
        // Feeds "0" into every formatter, so the summary keeps its layout with zero values.
        String nullStr = "0";
        String emptyConsumption = generateTotalConsumption(nullStr, nullStr, nullStr);
        String emptyDelivery = generateTotalDelivery(nullStr);
        String emptyReadyToUse = generateReadyToUseConsumption(nullStr, nullStr);
        this.udderHygieneTotalPane.setTotalConsumptionAndDelivery(emptyConsumption, emptyDelivery);
        this.udderHygieneTotalPane.setReadyToUse(emptyReadyToUse);
    }

    @FXML
    protected void handleBtnAddClick(MouseEvent event) {
        // Adding is delegated to the parent, which builds another pane of the same application
        // method type.
        log.debug("Adding empty detergent to quotation");

        // Add a new empty detergent application method pane to the set of application methods.
        parentPane.addDetergentPane(applicationMethodType);
    }

    @FXML
    protected void handleBtnRemoveClick(MouseEvent event) {
        // Confirmation is asked only when a detergent is chosen. A pane without a detergent is
        // removed at once.
        Detergent detergent = comboDetergent.getSelectedItem();
        if (detergent != null) {
            ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            if (!applicationService.showConfirmDialog(StringUtils.formatString(resourceBundle.getString("detergent.warning.deleteDetergent"), detergent.getName()))) {
                return;
            }

            // Remove the active detergent.
            log.debug("Removing detergent from quotation");
            this.quotation.removeDetergent(detergentModel);
            this.detergentModel = null;

            // The model is taken out of the quotation before the parent drops this pane.
            parentPane.removeDetergentPane(this);
        } else {
            parentPane.removeDetergentPane(this);
        }
    }

    /**
     * Reads the combo, not the model, so it reflects what is displayed.
     */
    public Detergent getSelectedDetergent() {
        return comboDetergent.getSelectedItem();
    }

    @Override
    public void dispose() {
        // The guard is set for good, so listeners ignore any control changes during and after
        // teardown.
        valuesSetProgrammatically = true;
        // Clearing this list also clears the list handed to the builder, since the observable
        // wrapper is backed by it.
        detergents.clear();
        detergents = null;
        if (applicationMethods != null) {
            applicationMethods.clear();
            applicationMethods = null;
        }
    }

    @Override
    protected void onEditPaneExpand(boolean expanded) {
        if (parentPane != null) {
            // Expanding or collapsing changes the pane's height, so the parent recomputes and
            // applies its workspace height.
            double newEditHeight = parentPane.calculateBoxHeight();
            parentPane.setWorkspaceHeight(newEditHeight);
        }
    }

    @Override
    public String getSceneFile() {
        return "fxml/milking/detergentEditPane.fxml";
    }

    public void refresh() {
        // The cast expects the first registered validation to be a date range. In this class the
        // first one added is the first-delivery range in fillDetails.
        if (!validator.getValidations().isEmpty()) {
            DateRangeValidation validation = (DateRangeValidation) validator.getValidations().get(0);
            validation.setValidationMin(quotation.getFirstDeliveryStartDate());
            validation.setValidationMax(quotation.getMaxContractEndDate());
        }

        // Retrieve existing consumption statistics from model, if already set.
        if (detergentModel != null && detergentModel.getDetergent() != null
                && detergentModel.getConsumptionPerCow() != null && detergentModel.getUserMeasurementUnit() != null) {
            // Totals need a detergent, a consumption and its unit. Anything missing shows zeros.
            generateTotals();
        } else {
            generateEmptyTotals();
        }
    }

    /**
     * Generates the consumption statistics per usage after a detergent is selected.
     * Converts the consumption per cow into milliliters.
     */
    private void generateTotals() {
        // Convert to milliliters for calculations.
        BigDecimal consumptionPerCow = conversionHelper.convertValue(detergentModel.getConsumptionPerCow(), detergentModel.getUserMeasurementUnit(), millilitersAnalog);

        // Populate user interface and model.
        txtConsumptionPerCow.setText(StringUtils.convertBigDecimal(consumptionPerCow, 4));
        // The quotation's shared calculator is pointed at this entry and its consumption before
        // any result is read, because the getters below compute from that context.
        UdderHygieneCalculator detergentCalculator = quotation.getUdderHygieneCalculator();
        UdderHygieneCalculationContext context = detergentCalculator.getContext();
        context.setDetergent(detergentModel); 
        context.setConsumptionPerCow(consumptionPerCow);
        // The model is rewritten in the analog unit, so later conversions start from the same
        // unit.
        detergentModel.setConsumptionPerCow(consumptionPerCow);
        detergentModel.setUserMeasurementUnit(millilitersAnalog);

        // Ready-to-use figures are the diluted amounts, and the concentrate figures are the
        // undiluted ones. The total and drum count come from the teat-dip consumption object.
        BigDecimal dayReadyToUse = detergentCalculator.getConsumptionPerDay();
        BigDecimal dayConsumption = detergentCalculator.getConcentrateConsumptionPerDay();
        BigDecimal weekReadyToUse = detergentCalculator.getConsumptionPerWeek();
        BigDecimal weekConsumption = detergentCalculator.getConcentrateConsumptionPerWeek();
        DetergentConsumption teatdipConsumption = detergentCalculator.getTeatdipConsumption();
        BigDecimal totalConsumption = teatdipConsumption.getTotalConsumption();

        String totalConsumptionStr = generateTotalConsumption(StringUtils.convertBigDecimal(dayConsumption, 2) , StringUtils.convertBigDecimal(weekConsumption, 2), StringUtils.convertBigDecimal(totalConsumption, 2));
        
        String totalDeliveryStr = generateTotalDelivery(StringUtils.convertBigDecimal(teatdipConsumption.getTotalDrumOrPackageCount(), 2));
        
        String readyToUseStr = generateReadyToUseConsumption(StringUtils.convertBigDecimal(dayReadyToUse, 2) , StringUtils.convertBigDecimal(weekReadyToUse, 2));
        
        udderHygieneTotalPane.setTotalConsumptionAndDelivery(totalConsumptionStr, totalDeliveryStr);
        udderHygieneTotalPane.setReadyToUse(readyToUseStr);
    }

    public void updateBaseDetergentModel() {
        try {
            // A clone gives isPersisted an independent copy to compare against. A null model gives
            // a null snapshot.
            originalDetergentModel = detergentModel == null ? null : (QuotationDetergent) detergentModel.clone();
        } catch (CloneNotSupportedException ex) {
            log.warn("Cannot clone Quo2det {}", detergentModel);
            // When cloning fails, the snapshot is the live model itself, so isPersisted then
            // compares the model with itself.
            originalDetergentModel = detergentModel;
        }
    }

    @Override
    public boolean isInputValid() {
        // A failed check expands a collapsed pane so its warnings can be seen.
        boolean isValid = validator.validate();
        if (!isValid && !getExpanded()) {
            setExpanded(true);
        }

        formValid.set(isValid);
        return formValid.get();
    }

    @Override
    public boolean isPersisted() {
        // A comparator result of 0 means the entry matches its snapshot and counts as saved.
        formPersisted.set(new DetergentEditComparator().compare(detergentModel, originalDetergentModel) == 0);
        return formPersisted.getValue();
    }

    @Override
    public void showValidationMessage(String message) {
        // Messages are shown by the parent tab, not by this pane.
        parentPane.showValidationMessage(message);
    }

    @Override
    public void hideValidationMessage() {
        parentPane.hideValidationMessage();
    }

    /**
     * In case any input was filled in on an empty detergent model, init model with default values.
     */
    private void checkIsEmptyAndInitDetergentModel() {
        // Creates a detergent-less entry in the quotation with the pane's order number and usage
        // code. An existing model is left as it is.
        if (detergentModel == null) {
            detergentModel = quotation.addDetergent(null);
            detergentModel.setOrdnum(ordnum);
            detergentModel.setUsageTypeCode(applicationMethodType.getUsageCode());
        }
    }
}
