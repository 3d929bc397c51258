/*
 * Builds and runs the cleaning editor for a cooling quotation, covering its cooling tanks and
 * buffer systems. fillDetails spreads the quotation's detergents over four detergent edit panes.
 * It reads the cycle count, which defaults to 10, and builds one row of CheckButtonPane per cycle
 * plus one check pane per tank body. Adding or removing a cycle changes the button column, every
 * check pane and the computed pane height together, so these stay aligned by cycle number. Dosage
 * edits and row changes end in generateTotals, which sums per-tank consumption times quantity for
 * each detergent type. updateGroup writes the cycle count, notes and timestamp back and saves the
 * quotation on a background thread.
 */
package com.bralador.asq.client.ui.controller.cooling;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.ConsumableCalculator;
import com.bralador.asq.client.model.cooling.CoolingCalculationContext;
import com.bralador.asq.client.model.cooling.CoolingCleaningCalculator;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.cooling.TankBodyMap;
import com.bralador.asq.client.model.cooling.TankBodyModel;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.component.AsqCheckEditControl;
import com.bralador.asq.client.ui.controller.AbstractCleaningEditPane;
import com.bralador.asq.client.ui.controller.CleaningCheckControl;
import com.bralador.asq.client.ui.controller.CleaningDetergentEditPane;
import com.bralador.asq.client.ui.controller.CleaningDetergentTypeEnum;
import com.bralador.asq.client.ui.controller.CleaningTotalPane;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

/**
 * Cooling and BufferSystem edit pane of cleaning group.
 */
@Slf4j
public class CoolingCleaningEditPane extends AbstractCleaningEditPane {

    /**
     * Padding added under each detergent column, and again under the alkaline grid row on top of
     * the column height.
     */
    private static final int OFFSET = 20;

    /**
     * Base height of the check grid before any cycle rows; each cycle adds 34, so 10 cycles give
     * 450 + 340 = 790.
     */
    private static final double FIXED_HEIGHT = 450.0;

    /**
     * Index into mainGrid's row constraints whose preferred height follows the detergent columns;
     * it must match the row order of the FXML grid.
     */
    private static final int ALKALINE_CONTENT_ROW_INDEX = 2;

    /**
     * Index of the mainGrid row that holds checkGrid, sized from calculateCheckPaneHeight.
     */
    private static final int CHECK_GRID_ROW_INDEX = 3;

    /**
     * One pane per cycle row, kept in ascending cycle order; removeRow renumbers the panes after a
     * deleted row so their cycle values stay 1..cycleCount.
     */
    private final List<CheckButtonPane> checkButtonPanes;

    /**
     * One check pane per cooling tank, then one per buffer system, in the order they were added to
     * hboxTanks; other methods cast every entry to CoolingCleaningCheckPane.
     */
    private final List<CleaningCheckControl> checkPanes;

    /**
     * Shared by every row's checkbox; the row is found from the checkbox's parent rather than
     * captured, so renumbering a row after a removal needs no new handler.
     */
    private final EventHandler<ActionEvent> checkActionHandler = new EventHandler<ActionEvent>() {

        @Override
        public void handle(ActionEvent event) {
            log.debug("handle check Cycle...");
            CheckBox control = (CheckBox) event.getSource();

            CheckButtonPane parentPane = (CheckButtonPane) control.getParent();
            // Cycles are 1-based but checkRow takes a 0-based row index, so cycle 3 selects row 2.
            checkRow(parentPane.getCycle() - 1, control.isSelected());
        }
    };

    @FXML
    private HBox hboxTanks;

    @FXML
    private VBox vboxButtons;

    @FXML
    private Button btnAdd;

    /**
     * Number of cycle rows; it is null until fillDetails sets it, so calculateCheckPaneHeight and
     * handleBtnAddAction must not run before that. It is saved as a quotation parameter by
     * updateGroup.
     */
    private Integer cycleCount;

    /**
     * Deletes the row only if the user confirms; cancelling leaves every pane and the count
     * unchanged.
     */
    private final EventHandler<ActionEvent> removeActionHandler = new EventHandler<ActionEvent>() {

        @Override
        public void handle(ActionEvent event) {
            log.debug("handle remove Cycle...");

            ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            if (applicationService.showConfirmDialog(resourceBundle.getString("coolingCleaningEditPane.warning.deleteRow"))) {
                Button control = (Button) event.getSource();

                CheckButtonPane parentPane = (CheckButtonPane) control.getParent();
                // removeRow takes the 1-based cycle shown on the row, not a child index.
                removeRow(parentPane.getCycle());
            }
        }
    };

    /**
     * Default constructor.
     * 
     * @param controlParam the parent control
     */
    public CoolingCleaningEditPane(final GroupsControl controlParam) {
        // The superclass is given the FXML resource for the layout; loadFxml runs last, after the
        // lists are created, and injects the @FXML fields such as btnAdd and vboxButtons.
        super(controlParam, "fxml/cooling/cleaningEditPane.fxml");

        checkButtonPanes = new ArrayList<>();
        checkPanes = new ArrayList<>();

        loadFxml();
    }

    @Override
    protected void initializePane() {
        // The binding keeps the add button hidden for as long as the pane is read-only, including
        // later changes of readOnly.
        btnAdd.visibleProperty().bind(readOnly.not());
    }

    @Override
    protected void fillDetails() {
        // Cleared first so the programmatic filling below does not count as a user edit.
        dataChanged = false;

        CoolingQuotation quotation = (CoolingQuotation) group.getQuotation();
        alkalineEditPane.setDetergents(alkalines);
        // Each dosage field routes its changes into updateDetergentDosageForSelectedCheckboxes,
        // tagged with the matching detergent type, so a new dosage is pushed into every checked
        // cycle of that type.
        weak.addChangeListener(alkalineEditPane.dosageProperty(),
                (ObservableValue<? extends String> ov, String oldValue,
                        String newValue) -> updateDetergentDosageForSelectedCheckboxes(newValue, CleaningDetergentTypeEnum.ALKALINE));

        secondAlkalineEditPane.setDetergents(alkalines);
        weak.addChangeListener(secondAlkalineEditPane.dosageProperty(),
                (ObservableValue<? extends String> ov, String oldValue,
                        String newValue) -> updateDetergentDosageForSelectedCheckboxes(newValue, CleaningDetergentTypeEnum.SECOND_ALKALINE));

        acidEditPane.setDetergents(acids);
        weak.addChangeListener(acidEditPane.dosageProperty(),
                (ObservableValue<? extends String> ov, String oldValue,
                        String newValue) -> updateDetergentDosageForSelectedCheckboxes(newValue, CleaningDetergentTypeEnum.ACID));

        sanitizerEditPane.setDetergents(sanitizers);
        weak.addChangeListener(sanitizerEditPane.dosageProperty(),
                (ObservableValue<? extends String> ov, String oldValue,
                        String newValue) -> updateDetergentDosageForSelectedCheckboxes(newValue, CleaningDetergentTypeEnum.SANITIZER));

        // Assigns each quotation detergent to a pane by its consumable type. Entries that are null
        // or have no detergent are skipped. A later detergent for the same pane replaces an
        // earlier one.
        List<QuotationDetergent> quoteDetergents = quotation.getDetergents();
        log.debug("Detergent list of quotation was obtained. {} detergents(s) found", quoteDetergents.size());
        for (QuotationDetergent quoteDetergent : quoteDetergents) {
            if (quoteDetergent != null && quoteDetergent.getDetergent() != null) {
                ConsumableType consumableType = quoteDetergent.getDetergent().getConsumableType();

                ConsumableTypeEnum consumableTypeEnum = ConsumableTypeEnum.getEnum(consumableType);
                switch (consumableTypeEnum) {
                case ALKALINE:
                    log.debug("Alkaline detergent with id {} was obtained", quoteDetergent.getDetergentId());
                    fillAlkalineEditPaneWithDetergent(quoteDetergent);
                    break;
                case ACID:
                    log.debug("Acid detergent with id {} was obtained", quoteDetergent.getDetergentId());
                    acidEditPane.setDetergentModel(quoteDetergent);
                    break;
                case SANITIZER:
                    log.debug("Sanitizer detergent with id {} was obtained", quoteDetergent.getDetergentId());
                    sanitizerEditPane.setDetergentModel(quoteDetergent);
                    break;
                case ALKALINE_SANITIZER:
                    log.debug("Alkaline & sanitizer detergent with id {} was obtained", quoteDetergent.getDetergentId());
                    // A combined detergent goes to the pane named by its usage type code; any
                    // other usage code is ignored.
                    switch (quoteDetergent.getUsageTypeCode()) {
                    case ALKALINE:
                        fillAlkalineEditPaneWithDetergent(quoteDetergent);
                        break;
                    case SANITIZER:
                        sanitizerEditPane.setDetergentModel(quoteDetergent);
                        break;
                    default:
                        break;
                    }
                    break;
                case ACID_SANITIZER:
                    log.debug("Acid & sanitizer detergent with id {} was obtained", quoteDetergent.getDetergentId());
                    switch (quoteDetergent.getUsageTypeCode()) {
                    case SANITIZER:
                        sanitizerEditPane.setDetergentModel(quoteDetergent);
                        break;
                    case ACID:
                        acidEditPane.setDetergentModel(quoteDetergent);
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
        // Runs after all models are assigned, so each pane shows its final detergent.
        for (CleaningDetergentEditPane editPane : getDetergentPanes()) {
            editPane.fillDetails();
        }

        // A stored count with a fraction is truncated by intValue, so 7.9 becomes 7 rows.
        BigDecimal value = quotation.getParameterValue("Param Cleaning cycle count");
        if (value != null) {
            this.cycleCount = value.intValue();
        } else {
            this.cycleCount = 10;
        }
        // At this point checkPanes is still empty, so addCycleRow only builds the button column.
        // The tank check panes get their rows from withCycleCount in their builder below.
        for (int cycle = 1; cycle <= cycleCount; cycle++) {
            addCycleRow(cycle);
        }

        // Height is computed after cycleCount is known, because the check grid height grows by 34
        // per cycle.
        double newWorkspaceHeight = calculateEditPaneHeight();
        setWorkspaceHeight(newWorkspaceHeight);

        TankBodyMap tankBodies = quotation.getTankBodyMap();

        log.debug("coolingTanksAmount = {}", tankBodies.getCoolingTanksAmount());
        // Cooling tanks are added before buffer systems, and that order is reused by every loop
        // over checkPanes.
        tankBodies.runForCoolingTanks(tankBodyModel -> {
            log.debug("tankBody found = {}", tankBodyModel.getTankBody());
            final CoolingCleaningCheckPane checkPane = CoolingCleaningCheckPane.Builder.newPane(this, readOnly.getValue()).
                    withCycleCount(cycleCount).
                    withTankBodyModel(tankBodyModel).build();
            hboxTanks.getChildren().add(checkPane);
            checkPanes.add(checkPane);
        });

        log.debug("bufferSystemsAmount = {}", tankBodies.getBufferSystemsAmount());
        tankBodies.runForBufferSystems(tankBodyModel -> {
            log.debug("tankBody found = {}", tankBodyModel.getTankBody());
            final CoolingCleaningCheckPane checkPane = CoolingCleaningCheckPane.Builder.newPane(this, readOnly.getValue()).
                    withCycleCount(cycleCount).
                    withTankBodyModel(tankBodyModel).build();
            hboxTanks.getChildren().add(checkPane);
            checkPanes.add(checkPane);
        });

        // With no tanks and no buffer systems there is nothing to check, so the scroll area is
        // hidden.
        scrollPane.setVisible(!hboxTanks.getChildren().isEmpty());

        // Runs only after the check panes exist, because the totals are summed over their tank
        // body models.
        generateTotals();

        txtNotes.setText(group.getPublicNotes());
        notes = group.getPersonalNotes();

        if (group.getUpdated() != null) {
            txtUpdated.setText(resourceBundle.getString("cipCleaningEditPane.label.updated") + " " + ExtendedStringUtils.convertDateTime(group.getUpdated()));
        } else {
            txtUpdated.setText("");
        }

        // getTotalSum(false) is read twice; if it is null, the total field is cleared instead of
        // showing a formatted zero.
        if (group.getTotalSum(false) != null) {
            log.debug("Quotation group sum {}", group.getTotalSum(false));
            txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(false)));
        } else {
            txtTotal.setText("");
        }
        checkGrid.setVisible(true);
    }

    /**
     * ordnum 0 goes to the first alkaline pane and any other number to the second. A detergent
     * with a null ordnum is not shown in either pane.
     */
    private void fillAlkalineEditPaneWithDetergent(QuotationDetergent quoteDetergent) {
        if (quoteDetergent.getOrdnum() != null) {
            if (quoteDetergent.getOrdnum() == 0) {
                alkalineEditPane.setDetergentModel(quoteDetergent);
            } else {
                secondAlkalineEditPane.setDetergentModel(quoteDetergent);
            }
        }
    }

    /**
     * Ignores null or empty values. For every tank pane, the control for a dosage is looked up by
     * cleaning number plus the type name, such as "3ACID". Only cells that are checked in the UI
     * and whose dosage is marked for this type get the new value. Totals are recomputed once after
     * all panes are updated.
     */
    private void updateDetergentDosageForSelectedCheckboxes(String newValue, CleaningDetergentTypeEnum detergentType) {
        if (!StringUtils.isEmpty(newValue)) {
            for (CleaningCheckControl checkPane : checkPanes) {
                if (checkPane != null) {
                    final CoolingCleaningCheckPane coolingCleaningCheckPane = (CoolingCleaningCheckPane) checkPane;
                    Map<String, AsqCheckEditControl> controls = coolingCleaningCheckPane.getControls();
                    // The dosages come from each check pane's own quotation reference rather than
                    // from group.
                    CoolingQuotation quotation = coolingCleaningCheckPane.getQuotation();

                    for (Dosage dosage : quotation.getDosages()) {
                        AsqCheckEditControl control = controls.get(dosage.getCleaningNumber() + detergentType.name());

                        if (control.isChecked() && dosage.isChecked(detergentType)) {
                            coolingCleaningCheckPane.updateDosageValue(control, detergentType, dosage, newValue);
                        }
                    }
                }
            }
            generateTotals();
        }
    }

    /**
     * Both detergent columns are locked to the taller column so they line up. For example, left
     * 200 + 150 + 20 = 370 and right 180 + 100 + 20 = 300 give 370, and the alkaline row gets 390.
     * With 10 cycles the grid is 790, so the method returns 370 + 790 + 139 = 1299.
     */
    @Override
    public Double calculateEditPaneHeight() {
        final double leftHeight = alkalineEditPane.getControlHeight() + acidEditPane.getControlHeight() + OFFSET;
        final double rightHeight = secondAlkalineEditPane.getControlHeight() + sanitizerEditPane.getControlHeight() + OFFSET;
        final double vboxHeight = leftHeight > rightHeight ? leftHeight : rightHeight;

        vboxLeftColumn.setPrefHeight(vboxHeight);
        vboxRightColumn.setPrefHeight(vboxHeight);
        vboxLeftColumn.setMinHeight(vboxHeight);
        vboxRightColumn.setMinHeight(vboxHeight);
        vboxLeftColumn.setMaxHeight(vboxHeight);
        vboxRightColumn.setMaxHeight(vboxHeight);

        mainGrid.getRowConstraints().get(ALKALINE_CONTENT_ROW_INDEX).setPrefHeight(vboxHeight + OFFSET);

        // Min, pref and max are all set to the same value so the grid cannot stretch or shrink
        // away from the row count.
        final double gridHeight = calculateCheckPaneHeight();
        checkGrid.setMinHeight(gridHeight);
        checkGrid.setPrefHeight(gridHeight);
        checkGrid.setMaxHeight(gridHeight);

        mainGrid.getRowConstraints().get(CHECK_GRID_ROW_INDEX).setPrefHeight(gridHeight);

        return vboxHeight + gridHeight + 139.0;
    }

    /**
     * Calculate result height of dynamic pane.
     * 
     * @return result height of dynamic pane
     */
    public Double calculateCheckPaneHeight() {
        // Linear in the row count; for example 12 cycles give 450 + 408 = 858.
        return FIXED_HEIGHT + cycleCount * 34.0;
    }

    /**
     * Writes the current cycle count into the quotation parameter that fillDetails reads, so
     * adding and removing rows survives a reload.
     */
    @Override
    protected void updateGroup(final Runnable successAction) {
        CoolingQuotation quotation = (CoolingQuotation) group.getQuotation();

        quotation.setParameterValue("Param Cleaning cycle count",
                BigDecimal.valueOf(cycleCount));

        long updated = System.currentTimeMillis();
        group.setUpdated(new Timestamp(updated));

        // txtNotes holds whichever note the toggle shows, and the other one is kept in notes, so
        // each pair is stored according to the toggle. If neither toggle matches, both notes stay
        // as they were.
        if (tgNotes.getSelectedToggle().equals(btnPublicNotes)) {
            group.setPublicNotes(txtNotes.getText());
            group.setPersonalNotes(notes);
        } else if (tgNotes.getSelectedToggle().equals(btnPersonalNotes)) {
            group.setPublicNotes(notes);
            group.setPersonalNotes(txtNotes.getText());
        }

        // Auto-scroll is turned off for the duration of the save; finalizeTask turns it back on.
        parentControl.getSystemControl().setAutoScrollDisable(true);
        showSavingMessage();

        // On success the dirty flags are cleared, the delivery plan is marked obsolete, and
        // dependent panes are refreshed. ON_SAVED_ACTION is then fired before the optional
        // successAction runs.
        SaveQuotationTask task = new SaveQuotationTask("saving quotation", resourceBundle) {

            @Override
            protected void handleSuccess() {
                dataChanged = false;
                group.getQuotation().setDeliveryPlanObsolete();
                for (CleaningCheckControl checkPane : checkPanes) {
                    if (checkPane != null) {
                        checkPane.resetDataChanged();
                    }
                }
                refresh();
                refreshEditPanes();
                parentControl.getSystemEditControl().refreshPane();
                parentControl.getMaintenancePaneControl().refresh();
                // Refreshes each detergent pane's base model from the saved state, after the panes
                // themselves are refreshed.
                for (CleaningDetergentEditPane editPane : CoolingCleaningEditPane.this.getDetergentPanes()) {
                    editPane.updateBaseDetergentModel();
                }

                Event.fireEvent(CoolingCleaningEditPane.this, new Event(ON_SAVED_ACTION));
                showSavedMessage();
                if (successAction != null) {
                    successAction.run();
                }
            }

            // Undoes the UI state set before the save and closes the group editor when a
            // save-and-close was requested.
            @Override
            protected void finalizeTask() {
                parentControl.getSystemControl().setAutoScrollDisable(false);
                progressIndicator.setVisible(false);
                enableButtons();

                if (savedAndClosedAction) {
                    closeActiveGroupEditControl();
                }
            }
        };
        task.setQuotationModelCriteria(quotation);

        // The task runs on its own new thread, so updateGroup returns before saving finishes.
        new Thread(task).start();
    }

    /**
     * Runs for every detergent type. A type with no detergent just shows "0" drums. Otherwise,
     * per-tank figures from the shared calculator are multiplied by that tank's quantity and
     * summed. Drum counts come from the yearly concentrate total and from the service period.
     */
    @Override
    public final void generateTotals() {
        log.debug("calling generateTotals...");

        CoolingQuotation quotation = (CoolingQuotation) group.getQuotation();
        CoolingCleaningCalculator calculator = quotation.getCleaningCalculator();
        final String volumeUnitName = UserSession.getInstance().getVolumeUnit().getName();

        for (CleaningDetergentTypeEnum detergentType : CleaningDetergentTypeEnum.values()) {
            CleaningDetergentEditPane editPane = getEditPane(detergentType);
            CleaningTotalPane cleaningTotalPane = editPane.getTotalPane();
            Detergent detergent = null;
            if (editPane.getDetergentModel() != null) {
                detergent = editPane.getDetergentModel().getDetergent();
            }
            if (detergent == null) {
                String emptyDelivery = generateTotalDelivery("0");
                cleaningTotalPane.setTotalDelivery(emptyDelivery);
            } else {
                MeasurementUnit measurementUnit = detergent.getMeasurementUnit();

                // pick the user's unit matching the detergent's measurement type
                MeasurementUnit userUnit;

                // Weight-measured detergents are reported in the user's weight unit, all others in
                // the user's volume unit.
                if (MeasurementUnit.WEIGHT_UNIT.equals(measurementUnit.getMeasurementUnitTypeId())) {
                    userUnit = UserSession.getInstance().getWeightUnit();
                } else {
                    userUnit = UserSession.getInstance().getVolumeUnit();
                }

                BigDecimal sessionsYearCount = BigDecimal.ZERO;
                BigDecimal sessionsMonthCount = BigDecimal.ZERO;
                BigDecimal totalYearConsumption = BigDecimal.ZERO;
                BigDecimal totalYearConcentrateConsumption = BigDecimal.ZERO;
                BigDecimal totalMonthConsumption = BigDecimal.ZERO;
                BigDecimal totalMonthConcentrateConsumption = BigDecimal.ZERO;
                // The calculator reads from a single shared context, so the context is overwritten
                // for each tank body and its six results are read before moving to the next one.
                for (CleaningCheckControl checkPane : checkPanes) {
                    TankBodyModel tankBodyModel = ((CoolingCleaningCheckPane) checkPane).getTankBodyModel();
                    Integer checkCycleCount = tankBodyModel.getCycleCount(detergentType);
                    Integer totalCycleCount = tankBodyModel.getTotalCycleCount();
                    BigDecimal checkDosageSum = tankBodyModel.getDosageSum(detergentType);
                    log.debug("tankBodyModel = {}", tankBodyModel);
                    log.debug("checkCycleCount = {}", checkCycleCount);
                    log.debug("totalCycleCount = {}", totalCycleCount);

                    AssetModel tankBody = tankBodyModel.getTankBody();
                    CoolingCalculationContext context = calculator.getContext();
                    context.setTankBody(tankBody);
                    context.setCheckCycleCount(checkCycleCount);
                    context.setTotalCycleCount(totalCycleCount);
                    BigDecimal volume;
                    // Sanitizer uses the tank's disinfection volume, the other detergent types its
                    // cleaning volume.
                    if (detergentType.equals(CleaningDetergentTypeEnum.SANITIZER)) {
                        volume = tankBody.getDisinfectionVolume();
                    } else {
                        volume = tankBody.getCleaningVolume();
                    }
                    context.setCleaningVolume(volume);
                    context.setDosageSum(checkDosageSum);
                    context.setDetergent(editPane.getDetergentModel());

                    // DECIMAL64 rounds each product and sum to 16 significant digits.
                    sessionsYearCount = sessionsYearCount.add(calculator.getCleaningSessionsCountPerYear().
                            multiply(tankBody.getQuantity(), MathContext.DECIMAL64), MathContext.DECIMAL64);
                    sessionsMonthCount = sessionsMonthCount.add(calculator.getCleaningSessionsCountPerMonth().
                            multiply(tankBody.getQuantity(), MathContext.DECIMAL64), MathContext.DECIMAL64);
                    totalYearConsumption = totalYearConsumption.add(calculator.getCleaningConsumptionPerYear().
                            multiply(tankBody.getQuantity(), MathContext.DECIMAL64), MathContext.DECIMAL64);
                    totalYearConcentrateConsumption = totalYearConcentrateConsumption.add(calculator.getCleaningConcentrateConsumptionPerYear().
                            multiply(tankBody.getQuantity(), MathContext.DECIMAL64), MathContext.DECIMAL64);

                    totalMonthConsumption = totalMonthConsumption.add(calculator.getCleaningConsumptionPerMonth().
                            multiply(tankBody.getQuantity(), MathContext.DECIMAL64), MathContext.DECIMAL64);
                    totalMonthConcentrateConsumption = totalMonthConcentrateConsumption.add(calculator.getCleaningConcentrateConsumptionPerMonth().
                            multiply(tankBody.getQuantity(), MathContext.DECIMAL64), MathContext.DECIMAL64);

                }

                // The package size is converted from the detergent's own unit into userUnit, the
                // unit in which the concentrate totals are shown, before drums are counted.
                ConversionHelper conversionHelper = new ConversionHelper();

                // convert package volume to user volume value
                final BigDecimal drumVolume = conversionHelper.convertValue(detergent.getConsumableQuantityInPackage(),
                        measurementUnit, userUnit);

                BigDecimal drumCount = ConsumableCalculator.getDrumCount(totalYearConcentrateConsumption, drumVolume);
                BigDecimal totalConsumptionPeriod = BigDecimal.ZERO;
                BigDecimal TotalDrums = BigDecimal.ZERO;
                BigDecimal totalDrumCount;

                // The per-year drum count is set on the edit pane, separately from the
                // service-period drum count shown in the delivery text.
                editPane.setDrumCount(drumCount);

                // With no yearly concentrate consumption, TotalDrums stays zero and no daily rate
                // is computed.
                if (totalYearConcentrateConsumption.compareTo(BigDecimal.ZERO) > 0) {
                    // A MathContext is needed here because dividing by 365 often gives a
                    // non-terminating decimal, which a plain BigDecimal divide would reject. For
                    // example, 730 per year gives 2 per day.
                    totalConsumptionPeriod = totalYearConcentrateConsumption.divide(BigDecimal.valueOf(365), MathContext.DECIMAL64);

                    if (editPane.getDetergentModel().getFirstDeliveryDate() != null) {
                        // Service days run from the detergent's first delivery to the contract
                        // end; for example, 2 per day over 100 days gives 200 before drums are
                        // counted.
                        int daysInServicePeriod = TemporalUtils.daysBetween(
                                TemporalUtils.asLocalDate(editPane.getDetergentModel().getFirstDeliveryDate()),
                                quotation.getContractEndDate());
                        TotalDrums = totalConsumptionPeriod.multiply(BigDecimal.valueOf(daysInServicePeriod), MathContext.DECIMAL64);
                    } else {
                        // Without a first delivery date, the quotation's total day count is used,
                        // truncated to an int.
                        TotalDrums = totalConsumptionPeriod.multiply(BigDecimal.valueOf(quotation.getTotalDaysCountInQuotation().intValue()), MathContext.DECIMAL64);
                    }
                }
                totalDrumCount = ConsumableCalculator.getDrumCount(TotalDrums, drumVolume);

                CleaningTotalPane totalPane = editPane.getTotalPane();
                // Session counts are shown for the month period and for the year.
                totalPane.setPeriodSessionCount(StringUtils.convertBigDecimal(sessionsMonthCount));
                totalPane.setYearSessionCount(StringUtils.convertBigDecimal(sessionsYearCount));

                // total period consumption in user base units with 2 decimal places accuracy
                totalPane.setPeriodTotalConsumption(StringUtils.convertBigDecimal(totalMonthConcentrateConsumption, 2), userUnit.getName());
                // total year consumption in user base units with 2 decimal places accuracy
                totalPane.setYearTotalConsumption(StringUtils.convertBigDecimal(totalYearConcentrateConsumption, 2), userUnit.getName(), StringUtils.convertBigDecimal(drumCount));
                // Ready-to-use consumption is always labelled in the user's volume unit, even for
                // weight-measured detergents.
                totalPane.setReadyToUseConsumption(StringUtils.convertBigDecimal(totalMonthConsumption, 2),
                        StringUtils.convertBigDecimal(totalYearConsumption, 2), volumeUnitName);
                String totalDeliveryStr = generateTotalDelivery(StringUtils.convertBigDecimal(totalDrumCount, 2));
                totalPane.setTotalDelivery(totalDeliveryStr);
            }
        }
    }

    /**
     * The count is raised before the height is recomputed, so the new height already includes the
     * new row. The new row then gets the number cycleCount.
     */
    @FXML
    protected void handleBtnAddAction(ActionEvent event) {
        log.debug("handle add Cycle...");

        dataChanged = true;
        cycleCount++;

        Double newWorkspaceHeight = calculateEditPaneHeight();
        setWorkspaceHeight(newWorkspaceHeight);

        addCycleRow(cycleCount);
    }

    /**
     * A new row starts with its checkbox matching the check-all box. Each tank pane also gets a
     * row, so every column keeps the same row count.
     */
    private void addCycleRow(int cycle) {
        log.debug("cycle={}", cycle);

        CheckButtonPane pane = new CheckButtonPane(cycle);
        pane.setSelected(checkAll.isSelected());
        checkButtonPanes.add(pane);
        vboxButtons.getChildren().add(pane);

        for (CleaningCheckControl checkPane : checkPanes) {
            checkPane.addRow();
        }
    }

    /**
     * cycle is 1-based. vboxButtons holds two nodes before the first row, so cycle 3 is child 4.
     * Later rows are renumbered down; removing row 3 of 5 turns 4 into 3 and 5 into 4, and each
     * renumbered row gets the matching parity style. Tank panes, height and totals are then
     * updated.
     */
    private void removeRow(int cycle) {
        dataChanged = true;
        cycleCount--;
        log.debug("cycle = {}", cycle);
        
        vboxButtons.getChildren().remove(cycle + 1);
        Iterator<CheckButtonPane> iterator = checkButtonPanes.iterator();
        // Only the first pane with the deleted cycle is removed; any other pane after it with a
        // higher number is shifted down by one.
        boolean first = true;
        while (iterator.hasNext()) {
            CheckButtonPane pane = iterator.next();
            if (first && pane.getCycle() == cycle) {
                first = false;
                iterator.remove();
            } else {
                if (pane.getCycle() > cycle) {
                    pane.setCycle(pane.getCycle() - 1);
                }
            }
        }

        for (CleaningCheckControl checkPane : checkPanes) {
            // Each tank pane receives the same 1-based cycle number that was removed from the
            // button column.
            checkPane.removeRow(cycle);
        }

        Double newWorkspaceHeight = calculateEditPaneHeight();
        setWorkspaceHeight(newWorkspaceHeight);

        generateTotals();
    }

    @Override
    protected final Collection<CleaningCheckControl> getCheckPanes() {
        return checkPanes;
    }

    /**
     * Pushes the check-all state to every row checkbox and every tank pane. Setting a checkbox in
     * code does not fire its action handler, so checkRow is not called once per row.
     */
    @Override
    protected void checkAll() {
        for (CheckButtonPane pane : checkButtonPanes) {
            pane.setSelected(checkAll.isSelected());
        }
        for (CleaningCheckControl checkPane : checkPanes) {
            checkPane.checkAll(checkAll.isSelected());
        }
    }

    /**
     * Builds "<count> <drums label>", using "0" when the count is null; for example, "2.50" gives
     * "2.50" followed by the localised drums label.
     */
    private String generateTotalDelivery(String drumCount) {
        final String drumCountStr = null == drumCount ? "0" : drumCount;
        final StringBuilder sb = new StringBuilder();
        sb.append(drumCountStr).append(' ').append(resourceBundle.getString("cipCleaningPane.label.drums"));
        return sb.toString();
    }

    /**
     * Simple container with check and button.
     */
    public class CheckButtonPane extends StackPane {

        /**
         * One cycle row in the button column: the cycle number on the left, with the remove button
         * and checkbox on the right. Both handlers find this pane as the direct parent of their
         * control.
         */
        private final Text text;
        private final Button button;
        private final CheckBox check;
        /**
         * The 1-based cycle number this row currently stands for; removeRow can change it through
         * setCycle.
         */
        private int cycle;

        /**
         * Default constructor.
         *
         * @param cycle cycle value
         */
        public CheckButtonPane(int cycle) {
            // init pane
            setPrefSize(145.0, 35.0);

            // add label
            text = new Text();
            text.getStyleClass().add("cip-cleaning-text");
            StackPane.setMargin(text, new Insets(0.0, 0.0, 0.0, 20.0));
            StackPane.setAlignment(text, Pos.CENTER_LEFT);

            // add button
            button = new Button();
            // Shares removeActionHandler, which reads the row to delete from this pane's current
            // cycle.
            button.setText(resourceBundle.getString("multiAssetSection.button.remove"));
            button.getStyleClass().add("button-remove");
            button.setMinWidth(80.0);
            button.setPrefHeight(20.0);
            button.setOnAction(removeActionHandler);
            // Hidden while read-only, so rows cannot be removed then; the checkbox below is
            // disabled instead of hidden.
            button.visibleProperty().bind(readOnly.not());
            // The 27 right margin keeps the button clear of the checkbox, which sits 2 from the
            // right edge.
            StackPane.setMargin(button, new Insets(0.0, 27.0, 0.0, 0.0));
            StackPane.setAlignment(button, Pos.CENTER_RIGHT);

            // add check
            check = new CheckBox();
            StackPane.setMargin(check, new Insets(0.0, 2.0, 0.0, 0.0));
            StackPane.setAlignment(check, Pos.CENTER_RIGHT);
            check.setOnAction(checkActionHandler);
            check.setFocusTraversable(false);
            check.disableProperty().bind(readOnly);

            // Called after text is created, because setCycle writes the number into it.
            setCycle(cycle);
            getChildren().add(text);
            getChildren().add(button);
            getChildren().add(check);
        }

        /**
         * @see CheckButtonPane#cycle
         * 
         * @return a value of cycle
         */
        public int getCycle() {
            // Read by both handlers at click time, so a row renumbered after a removal reports its
            // new number.
            return cycle;
        }

        /**
         * Set cycle number to the pane and installs css style class,
         * based on cycle number parity
         * 
         * @param cycle a value of the cycle to set
         */
        public final void setCycle(int cycle) {
            // Both style classes are removed before one is added, so repeated renumbering leaves
            // exactly one. For example, cycle 4 is even and gets "cip-cleaning-row", and cycle 5
            // gets "cip-cleaning-row-odd".
            this.cycle = cycle;

            getStyleClass().removeAll("cip-cleaning-row", "cip-cleaning-row-odd");
            if (NumericUtils.isEven(cycle)) {
                getStyleClass().add("cip-cleaning-row");
            } else {
                getStyleClass().add("cip-cleaning-row-odd");
            }
            text.setText(String.valueOf(cycle));
        }

        /**
         * Set check box selected.
         * 
         * @param value check value
         */
        public void setSelected(boolean value) {
            // Only changes the checkbox state; the tank panes are updated separately by checkAll.
            check.setSelected(value);
        }
    }
}
