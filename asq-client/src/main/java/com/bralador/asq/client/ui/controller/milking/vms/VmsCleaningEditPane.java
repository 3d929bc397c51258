/*
 * Provides the JavaFX edit pane for the cleaning setup of a milking quotation with VMS instances.
 * fillDetails loads the cleaning water volume, the four detergent panes, the cycle rows, one check
 * pane per VMS instance and the "apply routine to all" choice, then sizes the layout and computes
 * totals. During that fill, valuesSetProgrammatically is held true so the water-volume and
 * routine-combo listeners do not treat the loaded values as edits. generateTotals reads the water
 * volume, each detergent pane's model and each instance's dosage figures through the quotation's
 * shared MilkingCleaningCalculator context. updateGroup writes the edited values back to the
 * quotation and saves it on a background SaveQuotationTask, whose success handler clears dirty
 * flags and refreshes the related panes.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.CleaningCalculationContext;
import com.bralador.asq.client.model.ConsumableCalculator;
import com.bralador.asq.client.model.ParameterModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.milking.MilkingCleaningCalculator;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.component.AsqCheckEditControl;
import com.bralador.asq.client.ui.component.AsqComboBoxValueControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.controller.CleaningCheckControl;
import com.bralador.asq.client.ui.controller.CleaningDetergentEditPane;
import com.bralador.asq.client.ui.controller.CleaningDetergentTypeEnum;
import com.bralador.asq.client.ui.controller.CleaningTotalPane;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.milking.CleaningEditPane;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.database.entities.TranslatableEntity;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.RowConstraints;

import lombok.extern.slf4j.Slf4j;

/**
 * VMS variant of CleaningEditPane. It keeps the water volume field, the routine combo and the
 * per-instance check panes in step with the MilkingQuotation behind the current group, and it
 * recalculates detergent totals whenever one of them changes.
 */
@Slf4j
public class VmsCleaningEditPane extends CleaningEditPane {

    /**
     * Padding in pixels added to each detergent column's height, and added again to the detergent
     * row's preferred height.
     */
    private static final int OFFSET = 20;
    /**
     * Base height of the check grid before any cycle rows are counted.
     */
    private static final double FIXED_HEIGHT = 400.0;
    /**
     * Indexes into mainGrid's row constraints, so they have to match the row order of the grid
     * built from the FXML layout.
     */
    private static final int DETERGENT_CONTENT_ROW_INDEX = 4;
    private static final int CHECK_GRID_ROW_INDEX = 5;
    /**
     * Raised while code pushes values into controls; the water-volume and routine-combo listeners
     * skip dirty-marking and recalculation while it is true.
     */
    private boolean valuesSetProgrammatically;
    /**
     * Held in the session's volume unit after fillDetails converts it; it falls back to the VMS
     * default constant when the quotation parameter has no value.
     */
    private BigDecimal cleaningWaterVolume;
    /**
     * Unit stored with the quotation parameter, used as the source unit for conversion to the
     * session unit.
     */
    private MeasurementUnit cleaningWaterVolumeUnit;

    @FXML
    private AsqTextFieldControl txtCleaningWaterVolume;
    @FXML
    private Button btnAdd;
    @FXML
    private AsqComboBoxValueControl<VmsInstanceModel> comboApplyRoutine;

    public VmsCleaningEditPane(GroupsControl parentControl) {
        super(parentControl);
        loadFxml();
    }

    @Override
    public String getSceneFile() {
        return "fxml/milking/vms/cleaningEditPane.fxml";
    }

    @Override
    protected String removeRowConfirmationText() {
        // Gives the base class a warning text that is specific to the VMS pane, shown when a row
        // is about to be removed.
        return resourceBundle.getString("VmsCleaningEditPane.warning.deleteRow");
    }

    @Override
    protected void initializePane() {
        // The water volume is mandatory; the shared validator shows a warning tooltip on the field
        // when it is left empty.
        validator.addMandatoryRequirement(txtCleaningWaterVolume, resourceBundle.getString(
                        "CipCleaningEditPane.prompt.validation.specifyCleaningWaterVolume"),
                GraphicOptionEnum.SHOW_WARNING_TOOLTIP);

        // The unit label follows the session volume unit, which is why fillDetails converts the
        // stored value before showing it and updateGroup stores it with that same unit.
        txtCleaningWaterVolume.setMeasurementUnit(UserSession.getInstance().getVolumeUnit().getName());
        txtCleaningWaterVolume.setText("");
        txtCleaningWaterVolume.disableProperty().bind(readOnly);
        // Only user edits count here: programmatic fills are skipped through the flag and null
        // values are ignored. Each accepted change marks the pane dirty and recomputes all totals
        // at once.
        weak.addChangeListener(txtCleaningWaterVolume.textProperty(), (observable, oldValue, newValue) -> {
            if (newValue != null && !valuesSetProgrammatically) {
                dataChanged = true;
                generateTotals();
            }
        });
        // In read-only mode the routine combo is disabled and the add button is hidden, both
        // through bindings so they follow later changes to readOnly.
        comboApplyRoutine.disableProperty().bind(readOnly);
        btnAdd.visibleProperty().bind(readOnly.not());
    }

    @Override
    protected void fillDetails() {
        dataChanged = false;
        // Stays true until the end of this method, so loading the water volume and the routine
        // selection does not set dataChanged or trigger early recalculation.
        valuesSetProgrammatically = true;
        MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();

        // The parameter is looked up by this exact name, and updateGroup writes it back under the
        // same name.
        ParameterModel cleaningWaterVolumeParam = quotation.getParameterModel(
                "Param Cleaning Water volume");
        cleaningWaterVolume = cleaningWaterVolumeParam.getParameterValue();
        cleaningWaterVolumeUnit = cleaningWaterVolumeParam.getParameterMeasurementUnit();
        ConversionHelper conversionHelper = new ConversionHelper();
        // A stored value is converted from its own unit to the session unit. When it is missing,
        // the default constant is converted as if it were given in the parameter's unit.
        if (cleaningWaterVolume != null) {
            cleaningWaterVolume = conversionHelper.convertValue(cleaningWaterVolume, cleaningWaterVolumeUnit,
                    UserSession.getInstance().getVolumeUnit());
        } else {
            cleaningWaterVolume = conversionHelper.convertValue(AsqConstants.DEFAULT_CLEANING_VOL_VMS,
                    cleaningWaterVolumeUnit, UserSession.getInstance().getVolumeUnit());
        }
        txtCleaningWaterVolume.setText(StringUtils.convertBigDecimal(cleaningWaterVolume, 2));

        // Alkaline pane
        alkalineEditPane.setDetergents(alkalines);
        // Each dosage listener copies a newly entered dosage into every checked cell of its
        // detergent type across all check panes; see updateDetergentDosageForSelectedCheckboxes.
        weak.addChangeListener(alkalineEditPane.dosageProperty(), (observable, oldValue, newValue) -> {
            updateDetergentDosageForSelectedCheckboxes(newValue, CleaningDetergentTypeEnum.ALKALINE);
        });

        // Second alkaline pane
        secondAlkalineEditPane.setDetergents(alkalines);
        weak.addChangeListener(secondAlkalineEditPane.dosageProperty(), (observable, oldValue, newValue) -> {
            updateDetergentDosageForSelectedCheckboxes(newValue, CleaningDetergentTypeEnum.SECOND_ALKALINE);
        });

        // Acid pane
        acidEditPane.setDetergents(acids);
        weak.addChangeListener(acidEditPane.dosageProperty(), (observable, oldValue, newValue) -> {
            updateDetergentDosageForSelectedCheckboxes(newValue, CleaningDetergentTypeEnum.ACID);
        });

        // Sanitizer pane
        sanitizerEditPane.setDetergents(sanitizers);
        weak.addChangeListener(sanitizerEditPane.dosageProperty(), (observable, oldValue, newValue) -> {
            updateDetergentDosageForSelectedCheckboxes(newValue, CleaningDetergentTypeEnum.SANITIZER);
        });

        initMilkingCleaningDetergentEditPaneDetergentActiveProperty();

        // Detergents
        List<QuotationDetergent> quoteDetergents = quotation.getDetergents();
        log.debug("Detergent list of quotation was obtained. {} detergents(s) found", quoteDetergents.size());
        // Skips null entries, entries without a detergent and detergents whose consumable type
        // maps to no enum value; every other detergent is routed by type to its edit pane.
        for (QuotationDetergent quoteDetergent : quoteDetergents) {
            if ((quoteDetergent != null) && (quoteDetergent.getDetergent() != null)) {
                ConsumableType consumableType = quoteDetergent.getDetergent().getConsumableType();
                ConsumableTypeEnum consumableTypeEnum = ConsumableTypeEnum.getEnum(consumableType);
                if (consumableTypeEnum != null) {
                    fillCleaningDetergentEditPane(quoteDetergent, consumableTypeEnum);
                }
            }
        }

        fillDetailsForCleaningDetergentPane();

        // Cycle rows are numbered from 1 up to and including cycleCount; a count of zero adds no
        // rows. cycleCount has to be set before prepareInstances and calculateEditPaneHeight,
        // because both read it.
        cycleCount = quotation.getCleaningCycleCount();
        for (int cycle = 1; cycle <= cycleCount; cycle++) {
            addCycleRow(cycle);
        }

        // The combo offers every VMS instance of the quotation and shows each one by its name.
        ObservableList<VmsInstanceModel> vmsInstances = FXCollections.observableArrayList(quotation.getVmsInstances());
        comboApplyRoutine.setItems(vmsInstances);
        comboApplyRoutine.setFormatter(TranslatableEntity::getName);

        // The parameter holds the ordnum of the instance whose routine applies to all VMS, so its
        // integer part is used to find that instance. The selection is made before the listener
        // below is added, so loading it fires no listener.
        BigDecimal value = quotation.getParameterValue("Param Apply cleaning routine to all VMS");
        if (value != null) {
            VmsInstanceModel selectedVmsInstance = quotation.findVmsInstance(value.intValue());
            comboApplyRoutine.setSelectedItem(selectedVmsInstance);
        }
        // When the user makes a choice, the ordnum is stored (or null is stored when the choice is
        // cleared), every check pane is told the new routine, the selectable instances are
        // filtered again and totals are recomputed. Every child of hboxInstances is cast to
        // VmsCleaningCheckPane.
        weak.addChangeListener(comboApplyRoutine.selectedItemProperty(), (observable, oldValue, newValue) -> {
            if (!valuesSetProgrammatically) {
                updateSystemParameterValue(newValue);
                ObservableList<Node> children = hboxInstances.getChildren();
                for (Node child : children) {
                    VmsCleaningCheckPane checkPane = (VmsCleaningCheckPane) child;
                    checkPane.updateRoutineSelection(newValue);
                }
                filterVmsInstances();
                generateTotals();
            }
        });
        // Check panes are built only after the detergent panes and cycle rows exist, because each
        // builder is given the current cycleCount.
        prepareInstances(quotation);

        // Filtering runs after the panes are built, because it walks the children of
        // hboxInstances.
        filterVmsInstances();

        // size the detergent columns and the check grid together
        double newWorkspaceHeight = calculateEditPaneHeight();
        // Height is computed only now, because it depends on the filled detergent panes' control
        // heights and on cycleCount.
        setWorkspaceHeight(newWorkspaceHeight);

        generateTotals();

        // The text area starts with the public notes, and the personal notes wait in notes.
        // updateGroup handles this as the case where the public toggle is selected.
        txtNotes.setText(group.getPublicNotes());
        notes = group.getPersonalNotes();
        if (group.getUpdated() != null) {
            txtUpdated.setText(resourceBundle.getString("cipCleaningEditPane.label.updated") + " " + ExtendedStringUtils.convertDateTime(
                    group.getUpdated()));
        } else {
            txtUpdated.setText("");
        }

        // An empty text is shown when the group has no total sum.
        if (group.getTotalSum(false) != null) {
            log.debug("Quotation group sum {}", group.getTotalSum(false));
            txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(false)));
        } else {
            txtTotal.setText("");
        }
        valuesSetProgrammatically = false;
        // The check grid is shown only after it has been sized and filled.
        checkGrid.setVisible(true);
    }

    @Override
    protected void prepareInstances(MilkingQuotation quotation) {

        for (VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
            VmsCleaningCheckPane newPane = VmsCleaningCheckPane.Builder.newPane(this, readOnly.getValue())
                    .withQuotation(quotation)
                    .withCycleCount(cycleCount)
                    .withVmsInstance(vmsInstance)
                    .build();

            hboxInstances.getChildren().add(newPane.getNode());
            checkPanes.add(newPane);
        }
        updateMilkingCleaningCheckPaneVisible();
    }

    private void fillAlkalineEditPaneWithDetergent(QuotationDetergent quoteDetergent) {
        if (quoteDetergent.getOrdnum() != null) {
            if (quoteDetergent.getOrdnum() == 1) {// nr 1
                alkalineEditPane.setDetergentModel(quoteDetergent);
            } else { // nr 2
                secondAlkalineEditPane.setDetergentModel(quoteDetergent);
            }
        }
    }

    /**
     * Does nothing for a null or empty value. For each check pane, every dosage of its quotation
     * is matched to a control under the key cleaning number plus detergent type name; for example,
     * cleaning number 2 with ACID gives "2ACID". A cell is updated only when its control is
     * checked and the dosage is marked for that type. Totals are recalculated once, after all
     * panes are updated.
     */
    private void updateDetergentDosageForSelectedCheckboxes(String newValue, CleaningDetergentTypeEnum detergentType) {
        if (!StringUtils.isEmpty(newValue)) {
            for (CleaningCheckControl weekPane : checkPanes) {
                if (weekPane != null) {
                    VmsCleaningCheckPane vmsCleaningCheckPane = (VmsCleaningCheckPane) weekPane;

                    Map<String, AsqCheckEditControl> controls = vmsCleaningCheckPane.getControls();
                    MilkingQuotation quotation = vmsCleaningCheckPane.getQuotation();
                    for (Dosage dosage : quotation.getDosages()) {
                        AsqCheckEditControl control = controls.get(dosage.getCleaningNumber() + detergentType.name());
                        if (control.isChecked() && dosage.isChecked(detergentType)) {
                            vmsCleaningCheckPane.updateDosageValue(control, detergentType, dosage, newValue);
                        }
                    }
                }
            }
            generateTotals();
        }
    }

    @Override
    public Double calculateEditPaneHeight() {
        // The left column holds the alkaline and acid panes and the right column holds the second
        // alkaline and sanitizer panes. Each column adds OFFSET, and both columns are pinned to
        // the taller of the two so they line up.
        double leftHeight = alkalineEditPane.getControlHeight() + acidEditPane.getControlHeight() + OFFSET;
        double rightHeight = secondAlkalineEditPane.getControlHeight() + sanitizerEditPane.getControlHeight() + OFFSET;

        double vboxHeight = leftHeight > rightHeight ? leftHeight : rightHeight;
        vboxLeftColumn.setPrefHeight(vboxHeight);
        vboxRightColumn.setPrefHeight(vboxHeight);
        vboxLeftColumn.setMinHeight(vboxHeight);
        vboxRightColumn.setMinHeight(vboxHeight);
        vboxLeftColumn.setMaxHeight(vboxHeight);
        vboxRightColumn.setMaxHeight(vboxHeight);

        // The detergent row gets OFFSET more than the columns. For example, an alkaline pane of
        // 150 and an acid pane of 120 give 290, and a second alkaline pane of 100 with a sanitizer
        // pane of 130 give 250. Both columns become 290 and the row becomes 310.
        RowConstraints rowConstraintDetergent = mainGrid.getRowConstraints().get(DETERGENT_CONTENT_ROW_INDEX);
        rowConstraintDetergent.setPrefHeight(vboxHeight + (double) OFFSET);

        // Min, pref and max are all set to the same value, so the grid does not stretch or shrink
        // with the window.
        double gridHeight = calculateCheckPaneHeight();
        checkGrid.setMinHeight(gridHeight);
        checkGrid.setPrefHeight(gridHeight);
        checkGrid.setMaxHeight(gridHeight);

        RowConstraints rowConstraint = mainGrid.getRowConstraints().get(CHECK_GRID_ROW_INDEX);
        rowConstraint.setPrefHeight(gridHeight);

        // Total = column height + grid height + a fixed 165. Continuing the example with 3 cycles:
        // 290 + (400 + 102) + 165 = 957.
        return vboxHeight + gridHeight + 165.0;
    }

    /**
     * Reads cycleCount, so it has to be called after cycleCount reflects the current rows; for
     * example, 0 cycles gives 400.
     */
    @Override
    public Double calculateCheckPaneHeight() {
        // Fixed base height; each cycle row adds 34.
        return FIXED_HEIGHT + (cycleCount * 34.0);
    }

    @Override
    protected void updateGroup(Runnable successAction) {

        // The cycle count is written to the quotation as a parameter before the save task copies
        // the quotation.
        MilkingQuotation milking = (MilkingQuotation) group.getQuotation();
        milking.setParameterValue("Param Milking Cleaning cycle count", BigDecimal.valueOf(cycleCount));

        // Set group fields
        long updated = System.currentTimeMillis();
        group.setUpdated(new Timestamp(updated));

        // txtNotes holds whichever notes the selected toggle names, and notes holds the other set,
        // so the two are swapped back into the right group fields here.
        if (tgNotes.getSelectedToggle().equals(btnPublicNotes)) {
            group.setPublicNotes(txtNotes.getText());
            group.setPersonalNotes(notes);
        } else if (tgNotes.getSelectedToggle().equals(btnPersonalNotes)) {
            group.setPublicNotes(notes);
            group.setPersonalNotes(txtNotes.getText());
        }
        // The water volume is stored with the session volume unit, so fillDetails can convert it
        // back later.
        if (txtCleaningWaterVolume.getText() != null) {
            milking.setParameterValue("Param Cleaning Water volume",
                    StringUtils.parseBigDecimal(txtCleaningWaterVolume.getText()),
                    UserSession.getInstance().getVolumeUnit());
        }
        // Auto-scroll stays disabled for the whole save, and finalizeTask turns it back on.
        parentControl.getSystemControl().setAutoScrollDisable(true);
        showSavingMessage();

        // The save runs on a new plain thread, so the pane is not blocked while the quotation is
        // written.
        SaveQuotationTask task = new SaveQuotationTask("saving quotation", resourceBundle) {

            @Override
            protected void handleSuccess() {
                // Show Sap integration warning message
                if (!milking.isQuotationPriceChangeFlag() && ((milking.getVmsInstances() != null && !milking.getVmsInstances().isEmpty() && milking.getVmsInstances().get(0).isContractSigned()) || milking.isContractSigned()) && milking.isSapIntegrated()) {

                    ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
                    applicationService.showWarningDialog(resourceBundle.getString(
                            "Quotation.warning.text"));
                }
                // After a successful save, the dirty flags of the pane and of every check pane are
                // cleared, the delivery plan is marked obsolete, and the related panes are
                // refreshed. The base detergent models are then updated, so later edits are
                // compared against the saved state.
                dataChanged = false;
                group.getQuotation().setDeliveryPlanObsolete();
                for (CleaningCheckControl checkPane : checkPanes) {
                    if (checkPane != null) {
                        checkPane.resetDataChanged();
                    }
                }
                VmsCleaningEditPane.this.refresh();
                refreshEditPanes();
                parentControl.getSystemEditControl().refreshPane();
                parentControl.getMaintenancePaneControl().refresh();
                for (CleaningDetergentEditPane editPane : getDetergentPanes()) {
                    editPane.updateBaseDetergentModel();
                }

                // Listeners are notified only after the refreshes, and successAction runs last.
                Event.fireEvent(VmsCleaningEditPane.this, new Event(ON_SAVED_ACTION));

                showSavedMessage();

                if (successAction != null) {
                    successAction.run();
                }
            }

            @Override
            protected void finalizeTask() {
                // Runs after the task ends, even when the save fails: it restores auto-scroll,
                // hides the progress indicator, re-enables the buttons and closes the edit control
                // when a save-and-close was requested.
                parentControl.getSystemControl().setAutoScrollDisable(false);
                progressIndicator.setVisible(false);
                enableButtons();
                if (savedAndClosedAction) {
                    closeActiveGroupEditControl();
                }
            }
        };

        task.setQuotationModelCriteria(milking);
        new Thread(task).start();
    }

    @Override
    public final void generateTotals() {
        log.debug("calling generateTotals...");

        MilkingQuotation milking = (MilkingQuotation) group.getQuotation();
        MilkingCleaningCalculator cleaningCalculator = milking.getCleaningCalculator();
        String volumeUnitName = UserSession.getInstance().getVolumeUnit().getName();
        for (CleaningDetergentTypeEnum detergentType : CleaningDetergentTypeEnum.values()) {
            CleaningDetergentEditPane editPane = getEditPane(detergentType);
            CleaningTotalPane totalPane = editPane.getTotalPane();

            // Stays null when the pane has no model or the model has no detergent; both cases fall
            // into the empty-totals branch.
            Detergent detergent = null;
            QuotationDetergent detergentModel = editPane.getDetergentModel();
            if (detergentModel != null) {
                detergent = detergentModel.getDetergent();
            }

            if (detergent == null) {
                totalPane.setPeriodSessionCount("0");
                totalPane.setYearSessionCount("0");

                String emptyDelivery = generateTotalDelivery("0");
                totalPane.setTotalDelivery(emptyDelivery);
            } else {
                MeasurementUnit measurementUnit = detergent.getMeasurementUnit();
                MeasurementUnit userUnit;
                if (MeasurementUnit.WEIGHT_UNIT.equals(measurementUnit.getMeasurementUnitTypeId())) {
                    userUnit = UserSession.getInstance().getWeightUnit();
                } else {
                    userUnit = UserSession.getInstance().getVolumeUnit();
                }
                boolean overrideSchedule = detergentModel.isOverrideSchedule();

                totalPane.initTotalsFieldVisibleByOverrideSchedule(overrideSchedule);

                // Override path: yearly consumption comes from the drums delivered per year and
                // the drum size converted to the user unit. For example, 240 a year gives 240/365
                // ≈ 0.6575 a day and ≈ 19.73 over 30 days.
                if (detergentModel.isOverrideSchedule()) {
                    totalPane.setPeriodSessionCount("0");
                    totalPane.setYearSessionCount("0");
                    totalPane.clearTotalConsumption();

                    BigDecimal drumCount = BigDecimal.valueOf(detergentModel.getDrumsDeliveredPerYear());
                    editPane.setDrumCount(drumCount);

                    ConversionHelper conversionHelper = new ConversionHelper();
                    BigDecimal drumVolume = conversionHelper.convertValue(detergent.getConsumableQuantityInPackage(),
                            measurementUnit, userUnit);

                    BigDecimal totalConsumptionPerYear = ConsumableCalculator.getYearConsumption(drumCount, drumVolume);
                    totalPane.setYearTotalConsumption(StringUtils.convertBigDecimal(totalConsumptionPerYear, 2),
                            userUnit.getName(), StringUtils.convertBigDecimal(drumCount));

                    BigDecimal totalDrums = BigDecimal.ZERO;
                    // Drums over the service period are daily consumption times the days returned
                    // by Utils.getDaysInServicePeriod; they stay at zero when there is no yearly
                    // consumption.
                    if (totalConsumptionPerYear.compareTo(BigDecimal.ZERO) > 0) {
                        BigDecimal totalConsumptionPeriod = totalConsumptionPerYear.divide(BigDecimal.valueOf(365),
                                MathContext.DECIMAL64);

                        int daysInServicePeriod = Utils.getDaysInServicePeriod(milking,
                                detergentModel);

                        totalDrums = totalConsumptionPeriod.multiply(BigDecimal.valueOf(daysInServicePeriod),
                                MathContext.DECIMAL64);

                        BigDecimal totalConsumptionPerMonth = totalConsumptionPeriod.multiply(BigDecimal.valueOf(30),
                                MathContext.DECIMAL64);
                        totalPane.setPeriodTotalConsumption(StringUtils.convertBigDecimal(totalConsumptionPerMonth, 2),
                                userUnit.getName());
                    }
                    BigDecimal totalDrumCount = ConsumableCalculator.getDrumCount(totalDrums, drumVolume);
                    // setPeriodTotalConsumption is called again here, with the value from
                    // Utils.getConsumptionPeriod times 30, so this value is what remains on the
                    // pane.
                    BigDecimal totalConsumptionPeriod = Utils.getConsumptionPeriod(detergentModel);
                    BigDecimal totalConsumptionPerMonth = totalConsumptionPeriod.multiply(BigDecimal.valueOf(30),
                            MathContext.DECIMAL64);

                    totalPane.setPeriodTotalConsumption(StringUtils.convertBigDecimal(totalConsumptionPerMonth, 2),
                            userUnit.getName());
                    String totalDeliveryStr = generateTotalDelivery(StringUtils.convertBigDecimal(totalDrumCount, 2));
                    totalPane.setTotalDelivery(totalDeliveryStr);

                } else {
                    // The field text is parsed as the fallback water volume. A null text leaves
                    // the fallback empty.
                    BigDecimal waterVolume = null;
                    if (txtCleaningWaterVolume.getText() != null) {
                        waterVolume = StringUtils.parseBigDecimal(txtCleaningWaterVolume.getText());
                    }
                    BigDecimal selectedCleaningWaterVolume = detergentModel.getCleaningVolume();

                    // Prefer the cleaning volume set at detergent level.
                    BigDecimal volume = BigDecimal.ZERO;
                    // The detergent's own cleaning volume wins only when its integer part is above
                    // zero. For example, 0.8 has integer part 0, so the field value is used
                    // instead; when both are missing, the volume stays at zero.
                    if (selectedCleaningWaterVolume != null && (selectedCleaningWaterVolume.intValue() > 0)) {
                        volume = selectedCleaningWaterVolume;
                    } else if (waterVolume != null) {
                        volume = waterVolume;
                    }
                    // The calculator's context is shared across all instances. The detergent is
                    // set once, and the per-instance counts below overwrite the context before
                    // each read.
                    CleaningCalculationContext context = cleaningCalculator.getContext();
                    context.setDetergent(detergentModel);
                    BigDecimal sessionsMonthCount = BigDecimal.ZERO;
                    BigDecimal sessionsYearCount = BigDecimal.ZERO;
                    BigDecimal monthReadyToUse = BigDecimal.ZERO;
                    BigDecimal yearReadyToUse = BigDecimal.ZERO;
                    BigDecimal totalDayConsumption = BigDecimal.ZERO;
                    BigDecimal totalMonthConsumption = BigDecimal.ZERO;
                    BigDecimal totalYearConsumption = BigDecimal.ZERO;

                    for (VmsInstanceModel vmsInstance : milking.getVmsInstances()) {
                        int cleaningSessionCount = vmsInstance.getCleaningSessionsCount();
                        BigDecimal checkDosageSum = vmsInstance.getDosageSum(detergentType);
                        int checkCycleCount = vmsInstance.getCycleCount(detergentType);
                        int totalCycleCount = vmsInstance.getTotalCycleCount();
                        context.setSessionsCount(cleaningSessionCount);
                        context.setDosageSum(checkDosageSum);
                        context.setCheckCycleCount(checkCycleCount);
                        context.setTotalCycleCount(totalCycleCount);

                        // Consumption is added only when the volume's integer part is positive.
                        // Session counts are added for every instance regardless of volume.
                        if (volume.intValue() > 0) {
                            context.setCleaningVolume(volume);
                            monthReadyToUse = monthReadyToUse.add(cleaningCalculator.getCleaningConsumptionPerMonth(),
                                    MathContext.DECIMAL64);
                            yearReadyToUse = yearReadyToUse.add(cleaningCalculator.getCleaningConsumptionPerYear(),
                                    MathContext.DECIMAL64);
                            totalDayConsumption = totalDayConsumption.add(
                                    cleaningCalculator.getCleaningConsumptionPerDay(),
                                    MathContext.DECIMAL64);
                            totalMonthConsumption = totalMonthConsumption.add(
                                    cleaningCalculator.getCleaningConcentrateConsumptionPerMonth(),
                                    MathContext.DECIMAL64);
                            totalYearConsumption = totalYearConsumption.add(
                                    cleaningCalculator.getCleaningConcentrateConsumptionPerYear(),
                                    MathContext.DECIMAL64);
                        }
                        sessionsMonthCount = sessionsMonthCount.add(cleaningCalculator.getCleaningSessionsCountPerMonth(),
                                MathContext.DECIMAL64);
                        sessionsYearCount = sessionsYearCount.add(cleaningCalculator.getCleaningSessionsCountPerYear(),
                                MathContext.DECIMAL64);
                    }
                    // With no usable volume, consumption is cleared, but the session counts below
                    // are still shown.
                    if (volume.intValue() > 0) {
                        totalPane.setPeriodTotalConsumption(StringUtils.convertBigDecimal(totalMonthConsumption, 2),
                                userUnit.getName());

                        ConversionHelper conversionHelper = new ConversionHelper();
                        BigDecimal drumVolume = conversionHelper.convertValue(detergent.getConsumableQuantityInPackage(),
                                measurementUnit, userUnit);

                        // Yearly drum count is the yearly concentrate consumption measured against
                        // the drum size in the user unit.
                        BigDecimal drumCount = ConsumableCalculator.getDrumCount(totalYearConsumption, drumVolume);
                        editPane.setDrumCount(drumCount);

                        TotalInServicePeriod totalInServicePeriod = getTotalInServicePeriod(milking);


                        BigDecimal totalDrums = BigDecimal.ZERO;
                        if (totalYearConsumption.compareTo(BigDecimal.ZERO) > 0) {
                            BigDecimal totalConsumptionPeriod = totalYearConsumption.divide(BigDecimal.valueOf(365),
                                    MathContext.DECIMAL64);

                            // When the detergent has a first delivery date, the period runs from
                            // that date to the latest contract end; otherwise the full contract
                            // span is used. For a quotation that is not voluntary, the span is 0
                            // days, so the drum total stays at zero in the second case.
                            if (detergentModel.getFirstDeliveryDate() != null) {
                                int daysInServicePeriod = TemporalUtils.daysBetween(
                                        TemporalUtils.asLocalDate(detergentModel.getFirstDeliveryDate()),
                                        totalInServicePeriod.endDate());
                                totalDrums = totalConsumptionPeriod.multiply(
                                        BigDecimal.valueOf(daysInServicePeriod), MathContext.DECIMAL64);
                            } else {
                                totalDrums = totalConsumptionPeriod.multiply(
                                        BigDecimal.valueOf(totalInServicePeriod.totalDays()), MathContext.DECIMAL64);
                            }
                        }

                        BigDecimal totalDrumCount = ConsumableCalculator.getDrumCount(totalDrums, drumVolume);

                        // concentrate consumption
                        totalPane.setYearTotalConsumption(StringUtils.convertBigDecimal(totalYearConsumption, 2),
                                userUnit.getName(),
                                StringUtils.convertBigDecimal(drumCount));
                        String totalDeliveryStr = generateTotalDelivery(StringUtils.convertBigDecimal(totalDrumCount, 2));
                        totalPane.setTotalDelivery(totalDeliveryStr);

                        // Ready-to-use figures are always labelled with the session volume unit,
                        // even for a weighed detergent.
                        totalPane.setReadyToUseConsumption(StringUtils.convertBigDecimal(monthReadyToUse, 2),
                                StringUtils.convertBigDecimal(yearReadyToUse, 2),
                                volumeUnitName);
                    } else {
                        totalPane.clearTotalConsumption();
                    }
                    totalPane.setPeriodSessionCount(StringUtils.convertBigDecimal(sessionsMonthCount));
                    totalPane.setYearSessionCount(StringUtils.convertBigDecimal(sessionsYearCount));
                }
            }
        }
    }

    /**
     * Clears the apply-to-all choice in both the combo and the quotation parameter. The flag is
     * raised first so the combo listener does not react to the clearing. Check panes reset their
     * routine only when the updated instance is the one that was the old routine. Filtering runs
     * after the flag is lowered.
     */
    public void refreshAndFilter(VmsInstanceModel updatedInstance, VmsInstanceModel oldRoutine) {
        valuesSetProgrammatically = true;
        comboApplyRoutine.setSelectedItem(null);
        updateSystemParameterValue(null);

        if (oldRoutine != null && updatedInstance.equals(oldRoutine)) {
            ObservableList<Node> children = hboxInstances.getChildren();
            for (Node child : children) {
                VmsCleaningCheckPane checkPane = (VmsCleaningCheckPane) child;
                checkPane.resetRoutineIfNeeded(updatedInstance, oldRoutine);
            }
        }
        valuesSetProgrammatically = false;
        filterVmsInstances();
    }

    private void updateSystemParameterValue(VmsInstanceModel newValue) {
        MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();
        BigDecimal cleaningOrnumToApply;
        // A null choice clears the parameter; otherwise the instance's ordnum is stored as the
        // value.
        if (newValue == null) {
            cleaningOrnumToApply = null;
        } else {
            cleaningOrnumToApply = BigDecimal.valueOf(newValue.getOrdnum());
        }
        quotation.setParameterValue("Param Apply cleaning routine to all VMS", cleaningOrnumToApply);
    }

    /**
     * An instance is selectable only when its cleaning routine ordnum equals its own ordnum,
     * meaning it runs its own routine. For example, instance 3 with routine 3 is offered, while
     * instance 4 with routine 3 is not. Each check pane then receives this list.
     */
    public void filterVmsInstances() {
        MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();
        List<VmsInstanceModel> vmsInstances = quotation.getVmsInstances();
        List<VmsInstanceModel> selectableVmsInstances = new ArrayList<>();
        for (VmsInstanceModel instance : vmsInstances) {
            if (instance.getCleaningRoutineOrdnum().equals(instance.getOrdnum())) {
                selectableVmsInstances.add(instance);
            }
        }
        ObservableList<Node> children = hboxInstances.getChildren();
        for (Node child : children) {
            VmsCleaningCheckPane checkPane = (VmsCleaningCheckPane) child;
            checkPane.filterVmsInstances(selectableVmsInstances);
        }
    }

    /**
     * Adds the localized drums label after the count, for example "12.00" becomes "12.00 "
     * followed by the label. A null count is shown as "0".
     */
    private String generateTotalDelivery(String drumCount) {
        String drumCountStr = drumCount == null ? "0" : drumCount;
        StringBuilder sb = new StringBuilder();
        sb.append(drumCountStr).append(' ').append(resourceBundle.getString("cipCleaningPane.label.drums"));
        return sb.toString();
    }

    private TotalInServicePeriod getTotalInServicePeriod(MilkingQuotation milking) {
        // Returns the earliest contract start, the latest contract end and the days between them,
        // across all VMS instances. For a quotation that is not voluntary, both dates stay null
        // and the day count is 0.
        LocalDate startDate = null;
        LocalDate endDate = null;

        int totalDaysInServicePeriod = 0;

        // Contract dates are only taken into account for voluntary quotations.
        if (milking.isVoluntary()) {
            for (VmsInstanceModel vmsInstance : milking.getVmsInstances()) {

                // The first non-null start and end seed the search, and later instances can only
                // move the start earlier or the end later. For example, spans from day 10 to 100
                // and from day 50 to 200 give day 10 to day 200.
                if (startDate == null) {
                    startDate = vmsInstance.getContractStartDate();
                }
                if (endDate == null) {
                    endDate = vmsInstance.getContractEndDate();
                }
                if (vmsInstance.getContractStartDate() != null && startDate.isAfter(vmsInstance.getContractStartDate())) {
                    startDate = vmsInstance.getContractStartDate();
                }
                if (vmsInstance.getContractEndDate() != null && endDate.isBefore(vmsInstance.getContractEndDate())) {
                    endDate = vmsInstance.getContractEndDate();
                }
            }
            // When either date is missing, the day count is 0.
            if (startDate != null && endDate != null) {
                totalDaysInServicePeriod = TemporalUtils.daysBetween(startDate, endDate);
            } else {
                totalDaysInServicePeriod = 0;
            }
        }
        return new TotalInServicePeriod(startDate, endDate, totalDaysInServicePeriod);
    }

    /**
     * Groups the service-period bounds and their day count, so generateTotals can use either the
     * end date alone or the whole span.
     */
    private record TotalInServicePeriod(LocalDate startDate, LocalDate endDate, int totalDays) { }
}
