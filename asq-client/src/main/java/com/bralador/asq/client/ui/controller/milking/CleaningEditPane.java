/*
 * Provides the milking cleaning edit pane, where the user sets daily cleaning sessions, cleaning
 * water volume, four detergent panes and a grid of numbered cleaning cycles, and sees consumption
 * and drum totals for each detergent. fillDetails loads the quotation into the controls with
 * listeners muted, builds one cycle button row per stored cycle plus a check pane, sizes the
 * workspace and computes totals. Add, remove and check actions keep the button rows and every
 * check pane's rows in step, and edits to sessions, water volume or dosages rerun generateTotals.
 * updateGroup writes the values back into the quotation and saves it on a background thread.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.CleaningCalculationContext;
import com.bralador.asq.client.model.ConsumableCalculator;
import com.bralador.asq.client.model.ParameterModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.milking.MilkingCleaningCalculator;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.ui.component.AsqCheckEditControl;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.controller.AbstractCleaningEditPane;
import com.bralador.asq.client.ui.controller.CleaningCheckControl;
import com.bralador.asq.client.ui.controller.CleaningDetergentTypeEnum;
import com.bralador.asq.client.ui.controller.CleaningTotalPane;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Param;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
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
 * Cleaning Edit (data input) pane.
 */
@Slf4j
public class CleaningEditPane extends AbstractCleaningEditPane {

    /**
     * Extra pixels added to the detergent row's preferred height on top of the taller detergent
     * column.
     */
    private static final int OFFSET = 20;

    /**
     * Check pane fixed height [px].
     */
    private static final double FIXED_HEIGHT = 320.0;

    /**
     * Detergent pane row index.
     */
    private static final int DETERGENT_CONTENT_ROW_INDEX = 4;

    /**
     * Check grid row index.
     */
    private static final int CHECK_GRID_ROW_INDEX = 5;

    /**
     * Check button panes.
     */
    protected final List<CheckButtonPane> checkButtonPanes = new ArrayList<>();

    /**
     * Check panes.
     */
    protected final List<CleaningCheckControl> checkPanes = new ArrayList<>();

    /**
     * Returns the live list that prepareInstances fills, so callers see check panes added later.
     */
    @Override
    protected Collection<CleaningCheckControl> getCheckPanes() {
        return checkPanes;
    }

    /**
     * Check button row content pane.
     */
    public class CheckButtonPane extends StackPane {

        /**
         * Shows the cycle number that setCycle writes.
         */
        private final Text text;

        /**
         * Remove button; it is hidden while the pane is read-only.
         */
        private final Button button;

        /**
         * Row checkbox whose state is forwarded to checkRow; it is disabled while read-only.
         */
        private final CheckBox check;

        /**
         * 1-based cycle number; it changes when an earlier row is removed and the rows are
         * renumbered.
         */
        private int cycle;

        /**
         * Constructor.
         */
        public CheckButtonPane(int cycle) {
            // Lays out one row: the number at the left, then the remove button and the checkbox
            // stacked at the right with different right margins so both stay visible.
            setPrefSize(145, 35);
            text = new Text();
            text.getStyleClass().add("cip-cleaning-text");
            StackPane.setMargin(text, new Insets(0, 0, 0, 20));
            StackPane.setAlignment(text, Pos.CENTER_LEFT);

            button = new Button();
            button.setText(resourceBundle.getString("multiAssetSection.button.remove"));
            button.getStyleClass().add("button-remove");
            button.setMinWidth(80);
            button.setPrefHeight(20);
            // Shares the outer pane's handlers; they find this row again through the source
            // control's parent, so the button and checkbox must stay direct children of this pane.
            button.setOnAction(removeActionHandler);
            button.visibleProperty().bind(readOnly.not());
            StackPane.setMargin(button, new Insets(0, 27, 0, 0));
            StackPane.setAlignment(button, Pos.CENTER_RIGHT);

            check = new CheckBox();
            StackPane.setMargin(check, new Insets(0, 2, 0, 0));
            StackPane.setAlignment(check, Pos.CENTER_RIGHT);
            check.setOnAction(checkActionHandler);
            check.setFocusTraversable(false);
            check.disableProperty().bind(readOnly);

            // Called before the children are added so the striping style and the number text are
            // set from the start.
            setCycle(cycle);

            getChildren().add(text);
            getChildren().add(button);
            getChildren().add(check);
        }

        /**
         * Gets cycle.
         *
         * @return the cycle
         */
        public int getCycle() {
            return cycle;
        }

        /**
         * Sets cycle.
         *
         * @param cycle the cycle
         */
        public final void setCycle(int cycle) {
            // Both striping classes are removed first so renumbering never leaves two styles on
            // one row; for example, cycle 4 renumbered to 3 switches from "cip-cleaning-row" to
            // "cip-cleaning-row-odd".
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
         * Set the control selected.
         *
         * @param value the value to selected
         */
        public void setSelected(boolean value) {
            // Only sets the checkbox state; the check panes are updated separately by checkAll or
            // checkRow.
            check.setSelected(value);
        }

    }

    /**
     * Check event handler.
     */
    protected final EventHandler<ActionEvent> checkActionHandler = new EventHandler<>() {

        @Override
        public void handle(ActionEvent t) {
            log.debug("handle check Cycle...");

            // The source is always a CheckButtonPane checkbox, so both casts depend on that
            // parent-child layout.
            CheckBox control = (CheckBox) t.getSource();
            CheckButtonPane parentPane = (CheckButtonPane) control.getParent();

            // checkRow receives a 0-based index, so cycle 3 becomes row 2.
            checkRow(parentPane.getCycle() - 1, control.isSelected());
        }

    };

    /**
     * Holds the node of each check pane built by prepareInstances; the scroll pane is shown only
     * when it has children.
     */
    @FXML
    protected HBox hboxInstances;

    /**
     * Holds the CheckButtonPane rows; removeRow expects the row for cycle 1 to sit at child index
     * 2, after two earlier children.
     */
    @FXML
    protected VBox vboxButtons;

    /**
     * Cycle count.
     */
    protected Integer cycleCount;

    /**
     * Fixed choices 1 through MilkingQuotation.MAX_NUMBER_OF_DAILY_CLEANINGS for the sessions
     * combo; fillDetails matches the stored count against them.
     */
    private ObservableList<Integer> cleaningSessionsCounts;

    /**
     * Field representing internal state of components which can be programmatically changed.
     */
    private boolean valuesSetProgrammatically;

    /**
     * Cleaning water volume.
     */
    private BigDecimal cleaningWaterVolume;

    /**
     * Unit of measurement of cleaning water volume.
     */
    private MeasurementUnit cleaningWaterVolumeUnit;

    /**
     * Daily cleaning sessions; its selection feeds the calculator context in generateTotals and is
     * saved by updateGroup.
     */
    @FXML
    private AsqComboBoxControl<Integer> comboCleaningSessionsCount;

    /**
     * Water volume in the user's volume unit; it is also the fallback cleaning volume for
     * detergents that have none of their own.
     */
    @FXML
    private AsqTextFieldControl txtCleaningWaterVolume;

    /**
     * Constructor.
     */
    public CleaningEditPane(GroupsControl parentControl) {
        // The FXML is loaded after the superclass is set up, so the injected controls exist only
        // from this point on.
        super(parentControl, "fxml/milking/cleaningEditPane.fxml");

        loadFxml();
    }

    /**
     * Remove event handler.
     */
    private final EventHandler<ActionEvent> removeActionHandler = t -> {
        log.debug("handle remove Cycle...");
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        // The row is removed only after the user confirms; cancelling changes nothing.
        if (applicationService.showConfirmDialog(removeRowConfirmationText())) {
            Button control = (Button) t.getSource();
            CheckButtonPane parentPane = (CheckButtonPane) control.getParent();

            // Passes the clicked row's current 1-based cycle, which may differ from the number it
            // was created with after earlier removals.
            removeRow(parentPane.getCycle());
        }
    };

    @FXML
    private Button btnAdd;

    @Override
    protected void initializePane() {
        // The add button stays visible only while the pane is editable.
        btnAdd.visibleProperty().bind(readOnly.not());

        validator.addMandatoryRequirement(txtCleaningWaterVolume, resourceBundle.getString("CipCleaningEditPane.prompt.validation.specifyCleaningWaterVolume"),
                GraphicOptionEnum.SHOW_WARNING_TOOLTIP);

        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
        // When the system parameter exists, its upper-cased name replaces the combo caption;
        // otherwise the FXML caption stays.
        Param param = quotationService.getSystemParam("Param Number Of Cleaning Sessions");
        if (param != null) {
            comboCleaningSessionsCount.setCaption(param.getName().toUpperCase());
        }
        cleaningSessionsCounts = FXCollections.observableList(new ArrayList<>());
        // Lists session counts from 1 up to the maximum inclusive, so with a maximum of 3 the
        // choices are 1, 2 and 3.
        for (int idx = 1; idx <= MilkingQuotation.MAX_NUMBER_OF_DAILY_CLEANINGS; idx++) {
            cleaningSessionsCounts.add(idx);
        }
        comboCleaningSessionsCount.setItems(cleaningSessionsCounts);
        // Starts with nothing selected; fillDetails selects the stored count later.
        comboCleaningSessionsCount.select(null);

        param = quotationService.getSystemParam("Param Cleaning Water volume");
        if (param != null) {
            txtCleaningWaterVolume.setCaption(param.getName().toUpperCase());
        }
        // The field shows and accepts values in the user's volume unit; fillDetails converts the
        // stored value into it and updateGroup saves it tagged with that unit.
        txtCleaningWaterVolume.setMeasurementUnit(UserSession.getInstance().getVolumeUnit().getName());
        txtCleaningWaterVolume.setText("");

        comboCleaningSessionsCount.disableProperty().bind(readOnly);
        txtCleaningWaterVolume.disableProperty().bind(readOnly);

        // User changes mark the pane dirty; totals are recomputed only when a count is actually
        // selected, since clearing the combo gives null.
        weak.addChangeListener(comboCleaningSessionsCount.selectedItemProperty(),
                (ObservableValue<? extends Integer> observable, Integer oldValue, Integer newValue) -> {
                    if (valuesSetProgrammatically) {
                        return;
                    }
                    dataChanged = true;
                    if (newValue != null) {
                        log.debug("Cleaning session count changed {} -> {}", oldValue, newValue);
                        generateTotals();
                    }
                });

        // Every user edit of the volume, including partial text, marks the pane dirty and
        // recomputes totals; null text and programmatic updates are ignored.
        weak.addChangeListener(txtCleaningWaterVolume.textProperty(), (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            if (newValue == null || valuesSetProgrammatically) {
                return;
            }
            dataChanged = true;
            generateTotals();
        });
        validator.addComboBoxControlValidation(comboCleaningSessionsCount, resourceBundle.getString("contract.validation.supportContractDates"));
    }

    @Override
    protected void fillDetails() {
        // The flag is raised for the whole load so the field listeners do not mark the pane dirty
        // or recompute totals for every value set here; it is cleared near the end.
        dataChanged = false;
        valuesSetProgrammatically = true;
        MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();

        Integer newNumberOfCleanings = quotation.getNumberOfCleanings();
        // Selects the entry equal to the stored number of cleanings; if none matches, the combo
        // keeps its current selection.
        for (Integer count : cleaningSessionsCounts) {
            if (count.compareTo(newNumberOfCleanings) == 0) {
                comboCleaningSessionsCount.select(count);
            }
        }

        ParameterModel cleaningWaterVolumeParam = quotation.getParameterModel("Param Cleaning Water volume");
        // The stored volume is converted from its saved unit into the user's volume unit before
        // display, for example a value saved in one unit shown in another chosen by the user.
        cleaningWaterVolume = cleaningWaterVolumeParam.getParameterValue();
        cleaningWaterVolumeUnit = cleaningWaterVolumeParam.getParameterMeasurementUnit();
        if (cleaningWaterVolume != null) {
            ConversionHelper conversionHelper = new ConversionHelper();
            cleaningWaterVolume = conversionHelper.convertValue(cleaningWaterVolume, cleaningWaterVolumeUnit, UserSession.getInstance().getVolumeUnit());
        }
        txtCleaningWaterVolume.setText(StringUtils.convertBigDecimal(cleaningWaterVolume, 2));

        // Each detergent pane gets its candidate list and a dosage listener that pushes a new
        // dosage into the checked grid cells of that detergent type.
        alkalineEditPane.setDetergents(alkalines);
        weak.addChangeListener(alkalineEditPane.dosageProperty(), (ObservableValue<? extends String> observableValue, String oldValue, String newValue)
                -> updateDetergentDosageForSelectedCheckboxes(newValue, CleaningDetergentTypeEnum.ALKALINE));

        secondAlkalineEditPane.setDetergents(alkalines);
        weak.addChangeListener(secondAlkalineEditPane.dosageProperty(), (ObservableValue<? extends String> observableValue, String oldValue, String newValue)
                -> updateDetergentDosageForSelectedCheckboxes(newValue, CleaningDetergentTypeEnum.SECOND_ALKALINE));

        acidEditPane.setDetergents(acids);
        weak.addChangeListener(acidEditPane.dosageProperty(), (ObservableValue<? extends String> observableValue, String oldValue, String newValue)
                -> updateDetergentDosageForSelectedCheckboxes(newValue, CleaningDetergentTypeEnum.ACID));

        sanitizerEditPane.setDetergents(sanitizers);
        weak.addChangeListener(sanitizerEditPane.dosageProperty(), (ObservableValue<? extends String> observableValue, String oldValue, String newValue)
                -> updateDetergentDosageForSelectedCheckboxes(newValue, CleaningDetergentTypeEnum.SANITIZER));
        // Registered before the stored detergents are loaded, so override schedule changes made
        // while loading are already handled by the listener.
        initMilkingCleaningDetergentEditPaneDetergentActiveProperty();

        List<QuotationDetergent> quoteDetergents = quotation.getDetergents();
        log.debug("Detergent list of quotation was obtained. {} detergents(s) found", quoteDetergents.size());
        // Entries without a detergent, or whose consumable type maps to no enum value, are skipped
        // and leave their pane unset.
        for (QuotationDetergent quoteDetergent : quoteDetergents) {
            if (quoteDetergent == null || quoteDetergent.getDetergent() == null) {
                continue;
            }
            ConsumableType consumableType = quoteDetergent.getDetergent().getConsumableType();
            ConsumableTypeEnum consumableTypeEnum = ConsumableTypeEnum.getEnum(consumableType);
            if (consumableTypeEnum != null) {
                fillCleaningDetergentEditPane(quoteDetergent, consumableTypeEnum);
            }
        }
        fillDetailsForCleaningDetergentPane();

        // cycleCount must be set here before the rows, the check pane and the height calculation
        // use it.
        cycleCount = quotation.getCleaningCycleCount();

        // Builds rows 1 to cycleCount; the check pane does not exist yet, so only button rows are
        // added here and prepareInstances sizes it with the same count.
        for (int cycle = 1; cycle <= cycleCount; cycle++) {
            addCycleRow(cycle);
        }

        prepareInstances(quotation);

        scrollPane.setVisible(!hboxInstances.getChildren().isEmpty());

        // Height is computed after the rows and detergent panes are filled, since it depends on
        // their sizes and on cycleCount.
        double newWorkspaceHeight = calculateEditPaneHeight();
        setWorkspaceHeight(newWorkspaceHeight);

        // Called explicitly because the field listeners are still muted at this point.
        generateTotals();

        txtNotes.setText(group.getPublicNotes());
        notes = group.getPersonalNotes();

        if (group.getUpdated() != null) {
            txtUpdated.setText(resourceBundle.getString("cipCleaningEditPane.label.updated") + " " + ExtendedStringUtils.convertDateTime(group.getUpdated()));
        } else {
            txtUpdated.setText("");
        }

        if (group.getTotalSum(false) != null) {
            log.debug("Quotation group sum {}", group.getTotalSum(false));
            txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(false)));
        } else {
            txtTotal.setText("");
        }

        // Listeners are re-enabled only after all values are in place; the check grid is then
        // shown.
        valuesSetProgrammatically = false;
        checkGrid.setVisible(true);
    }

    /**
     * Routes one quotation detergent to the matching pane. Single-type detergents go to their own
     * pane; combined types use the usage type code, so an alkaline-sanitizer used as sanitizer
     * fills the sanitizer pane. Alkaline use always goes through the order number rule, and any
     * other combination is ignored.
     */
    protected void fillCleaningDetergentEditPane(QuotationDetergent quoteDetergent, ConsumableTypeEnum consumableTypeEnum) {
        switch (consumableTypeEnum) {
            case ALKALINE -> {
                log.debug("Alkaline detergent with id {} was obtained", quoteDetergent.getDetergentId());
                fillAlkalineEditPaneWithDetergent(quoteDetergent);
            }
            case ACID -> {
                log.debug("Acid detergent with id {} was obtained", quoteDetergent.getDetergentId());
                acidEditPane.setDetergentModel(quoteDetergent);
            }
            case SANITIZER -> {
                log.debug("Sanitizer detergent with id {} was obtained", quoteDetergent.getDetergentId());
                sanitizerEditPane.setDetergentModel(quoteDetergent);
            }
            case ALKALINE_SANITIZER -> {
                log.debug("Alkaline & sanitizer detergent with id {} was obtained", quoteDetergent.getDetergentId());
                switch (quoteDetergent.getUsageTypeCode()) {
                    case ALKALINE -> fillAlkalineEditPaneWithDetergent(quoteDetergent);
                    case SANITIZER -> sanitizerEditPane.setDetergentModel(quoteDetergent);
                    default -> { /* Empty */ }
                }
            }
            case ACID_SANITIZER -> {
                log.debug("Acid & sanitizer detergent with id {} was obtained", quoteDetergent.getDetergentId());
                switch (quoteDetergent.getUsageTypeCode()) {
                    case SANITIZER -> sanitizerEditPane.setDetergentModel(quoteDetergent);
                    case ACID -> acidEditPane.setDetergentModel(quoteDetergent);
                    default -> { /* Empty */ }
                }
            }
            default -> { /* Empty */ }
        }
    }

    /**
     * Prepares instances of <code>CleaningCheckPane</code> and adds them to the container
     *
     * @param quotation quotation whose data is used to build panes
     */
    protected void prepareInstances(MilkingQuotation quotation) {
        // The builder receives the current read-only value, not the property, along with the
        // quotation and the cycle count so the new pane has one row per cycle.
        CleaningCheckPane newPane = CleaningCheckPane.Builder.newPane(this, readOnly.getValue())
                .withQuotation(quotation)
                .withCycleCount(cycleCount)
                .build();
        hboxInstances.getChildren().add(newPane.getNode());
        checkPanes.add(newPane);
        // Applies the override schedule state of each detergent pane to the new pane's columns
        // right after it is added.
        updateMilkingCleaningCheckPaneVisible();
    }

    /**
     * Include the quotation detergents into Alkaline editPane and Second Alkaline editPane based on order number. Like 1 is Alkaline editPane,
     * any other is Second Alkaline editPane.
     *
     * @param quoteDetergent The quotation detergents.
     */
    private void fillAlkalineEditPaneWithDetergent(QuotationDetergent quoteDetergent) {
        // A null order number leaves both alkaline panes untouched; 1 goes to the first pane and
        // any other value, such as 2, to the second.
        if (quoteDetergent.getOrdnum() != null) {
            if (quoteDetergent.getOrdnum() == 1) {
                alkalineEditPane.setDetergentModel(quoteDetergent);
            } else {
                secondAlkalineEditPane.setDetergentModel(quoteDetergent);
            }
        }
    }

    @SuppressWarnings("java:S1066")
    private void updateDetergentDosageForSelectedCheckboxes(String newValue, CleaningDetergentTypeEnum cleaningDetergentTypeEnum) {
        // Only when the value is not empty
        if (!StringUtils.isEmpty(newValue)) {
            for (CleaningCheckControl checkPane : checkPanes) {
                if (checkPane != null) {
                    CleaningCheckPane cleaningCheckPane = (CleaningCheckPane) checkPane;
                    Map<String, AsqCheckEditControl> controls = cleaningCheckPane.getControls();
                    MilkingQuotation quotation = cleaningCheckPane.getQuotation();
                    for (Dosage dosage : quotation.getDosages()) {
                        // Cell controls are keyed by cleaning number followed by the detergent
                        // type name, so cleaning 2 of the acid column is looked up as "2ACID".
                        AsqCheckEditControl control = controls.get(dosage.getCleaningNumber() + cleaningDetergentTypeEnum.name());
                        // The new dosage is written only where the grid cell is ticked and the
                        // quotation's dosage record is also marked for this detergent type.
                        if (control.isChecked()) {
                            if (dosage.isChecked(cleaningDetergentTypeEnum)) {
                                cleaningCheckPane.updateDosageValue(control, cleaningDetergentTypeEnum, dosage, newValue);
                            }
                        }
                    }
                }
            }
            // Totals are recomputed once after all cells are updated, not per cell.
            generateTotals();
        }
    }

    @Override
    public Double calculateEditPaneHeight() {
        // Each side adds 20 px to its two stacked detergent panes, and the taller side sets a
        // shared height; for example, left 200 + 150 + 20 = 370 and right 180 + 100 + 20 = 300
        // give 370.
        double leftHeight = alkalineEditPane.getControlHeight() + acidEditPane.getControlHeight() + 20;
        double rightHeight = secondAlkalineEditPane.getControlHeight() + sanitizerEditPane.getControlHeight() + 20;
        double vboxHeight = leftHeight > rightHeight ? leftHeight : rightHeight;

        // Pref, min and max are all set to the same value so both columns keep exactly this height
        // regardless of their content.
        vboxLeftColumn.setPrefHeight(vboxHeight);
        vboxRightColumn.setPrefHeight(vboxHeight);

        vboxLeftColumn.setMinHeight(vboxHeight);
        vboxRightColumn.setMinHeight(vboxHeight);

        vboxLeftColumn.setMaxHeight(vboxHeight);
        vboxRightColumn.setMaxHeight(vboxHeight);

        // Get grid pane row constraints
        // Detergent pane row index
        mainGrid.getRowConstraints().get(DETERGENT_CONTENT_ROW_INDEX).setPrefHeight(vboxHeight + OFFSET);

        // Check grid height follows the cycle count; with 370 for the columns and 422 for the
        // grid, the method returns 370 + 422 + 165 = 957.
        double gridHeight = calculateCheckPaneHeight();
        checkGrid.setMinHeight(gridHeight);
        checkGrid.setPrefHeight(gridHeight);
        checkGrid.setMaxHeight(gridHeight);
        mainGrid.getRowConstraints().get(CHECK_GRID_ROW_INDEX).setPrefHeight(gridHeight);

        return vboxHeight + gridHeight + 165;
    }

    /**
     * Calculates the grid height depending on the cycle count.
     *
     * @return grid's height [px]
     */
    public Double calculateCheckPaneHeight() {
        // Adds 34 px per cycle to the fixed base, so 3 cycles give 320 + 102 = 422; cycleCount
        // must already be set, since a null value cannot be unboxed.
        return FIXED_HEIGHT + cycleCount * 34.0;
    }

    @Override
    protected void updateGroup(Runnable successAction) {
        MilkingQuotation milking = (MilkingQuotation) group.getQuotation();
        // The current cycle count is stored as a quotation parameter so the next load rebuilds the
        // same number of rows.
        milking.setParameterValue("Param Milking Cleaning cycle count", BigDecimal.valueOf(cycleCount));

        long updated = System.currentTimeMillis();
        Timestamp timestamp = new Timestamp(updated);
        group.setUpdated(timestamp);

        // The notes text area shows whichever notes kind is toggled, and the other kind is held in
        // notes, so the two values are swapped accordingly before saving.
        if (tgNotes.getSelectedToggle().equals(btnPublicNotes)) {
            group.setPublicNotes(txtNotes.getText());
            group.setPersonalNotes(notes);
        } else if (tgNotes.getSelectedToggle().equals(btnPersonalNotes)) {
            group.setPublicNotes(notes);
            group.setPersonalNotes(txtNotes.getText());
        }

        // Session count and water volume are written only when present; the volume is saved tagged
        // with the user's volume unit, matching what the field shows.
        if (comboCleaningSessionsCount.getSelectedItem() != null) {
            milking.setParameterValue("Param Number Of Cleaning Sessions", new BigDecimal(comboCleaningSessionsCount.getSelectedItem()));
        }

        if (txtCleaningWaterVolume.getText() != null) {
            milking.setParameterValue("Param Cleaning Water volume", StringUtils.parseBigDecimal(txtCleaningWaterVolume.getText()),
                    UserSession.getInstance().getVolumeUnit());
        }

        // Auto-scroll is turned off while saving and turned back on in finalizeTask.
        parentControl.getSystemControl().setAutoScrollDisable(true);

        showSavingMessage();

        SaveQuotationTask task = new SaveQuotationTask("saving quotation", resourceBundle) {
            @Override
            protected void handleSuccess() {
                // On success the pane is clean again, the delivery plan is marked outdated, each
                // check pane's dirty flag is reset and the related panes are refreshed before the
                // saved event is fired.
                dataChanged = false;

                // mark delivery plan as outdated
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
                // Makes each detergent pane take its current model as the new baseline after the
                // save.
                for (com.bralador.asq.client.ui.controller.CleaningDetergentEditPane editPane : getDetergentPanes()) {
                    editPane.updateBaseDetergentModel();
                }
                Event.fireEvent(CleaningEditPane.this, new Event(ON_SAVED_ACTION));

                showSavedMessage();
                // successAction is optional; null means nothing extra runs after saving.
                if (successAction != null) {
                    successAction.run();
                }
            }

            @Override
            protected void finalizeTask() {
                parentControl.getSystemControl().setAutoScrollDisable(false);
                progressIndicator.setVisible(false);
                enableButtons();

                // Closing the group editor after the save is done here so it follows the clean-up
                // steps above.
                if (savedAndClosedAction) {
                    closeActiveGroupEditControl();
                }
            }
        };
        task.setQuotationModelCriteria(milking);
        // The save runs on a new thread so the UI stays responsive; the task callbacks handle the
        // result.
        new Thread(task).start();
    }

    @Override
    public void generateTotals() {
        log.debug("calling generateTotals...");

        MilkingQuotation milking = (MilkingQuotation) group.getQuotation();
        MilkingCleaningCalculator cleaningCalculator = milking.getCleaningCalculator();
        String volumeUnitName = UserSession.getInstance().getVolumeUnit().getName();

        // Calculating
        for (CleaningDetergentTypeEnum detergentType : CleaningDetergentTypeEnum.values()) {
            com.bralador.asq.client.ui.controller.CleaningDetergentEditPane editPane = getEditPane(detergentType);
            CleaningTotalPane totalPane = editPane.getTotalPane();
            QuotationDetergent detergentModel = editPane.getDetergentModel();

            Detergent detergent = null;
            if (detergentModel != null) {
                detergent = detergentModel.getDetergent();
            }
            if (detergent == null) {
                totalPane.setPeriodSessionCount("0");
                totalPane.setYearSessionCount("0");

                // The empty case still shows a localized "0 drums" label instead of a blank field.
                String emptyDelivery = generateTotalDelivery("0");
                totalPane.setTotalDelivery(emptyDelivery);
                continue;
            }

            MeasurementUnit measurementUnit = detergent.getMeasurementUnit();
            // Weight-type detergents are shown in the user's weight unit and all others in the
            // user's volume unit.
            MeasurementUnit userUnit =
                    MeasurementUnit.WEIGHT_UNIT.equals(measurementUnit.getMeasurementUnitTypeId()) ? UserSession.getInstance().getWeightUnit()
                            : UserSession.getInstance().getVolumeUnit();

            boolean overrideSchedule = detergentModel.isOverrideSchedule();
            // The override flag decides which total fields are visible before any value is set.
            totalPane.initTotalsFieldVisibleByOverrideSchedule(overrideSchedule);
            if (overrideSchedule) {
                totalPane.setPeriodSessionCount("0");
                totalPane.setYearSessionCount("0");
                totalPane.clearTotalConsumption();

                // With an override, the drum count comes straight from the drums delivered per
                // year and the yearly consumption is derived from it and the drum content in the
                // user's unit.
                BigDecimal drumCount = BigDecimal.valueOf(detergentModel.getDrumsDeliveredPerYear());
                editPane.setDrumCount(drumCount);

                ConversionHelper conversionHelper = new ConversionHelper();
                BigDecimal drumVolume = conversionHelper.convertValue(detergent.getConsumableQuantityInPackage(), measurementUnit, userUnit);
                BigDecimal totalConsumptionPerYear = ConsumableCalculator.getYearConsumption(drumCount, drumVolume);
                totalPane.setYearTotalConsumption(StringUtils.convertBigDecimal(totalConsumptionPerYear, 2), userUnit.getName(),
                        StringUtils.convertBigDecimal(drumCount));

                BigDecimal totalDrums = BigDecimal.ZERO;
                if (totalConsumptionPerYear.compareTo(BigDecimal.ZERO) > 0) {
                    // A MathContext is needed because dividing by 365 rarely terminates, and
                    // BigDecimal.divide without one would throw an ArithmeticException. For
                    // example, 730 L a year gives 2 L a day, 60 L a month shown, and 360 L for a
                    // 180-day service period.
                    BigDecimal totalConsumptionPeriod = totalConsumptionPerYear.divide(BigDecimal.valueOf(365L), MathContext.DECIMAL64);
                    int daysInServicePeriod = Utils.getDaysInServicePeriod(milking, detergentModel);
                    // totalDrums holds a quantity in the user's unit for the service period, not a
                    // drum count; calculateTotalDrumCount turns it into drums using drumVolume.
                    totalDrums = totalConsumptionPeriod.multiply(BigDecimal.valueOf(daysInServicePeriod), MathContext.DECIMAL64);
                    BigDecimal totalConsumptionPerMonth = totalConsumptionPeriod.multiply(BigDecimal.valueOf(30L), MathContext.DECIMAL64);
                    totalPane.setPeriodTotalConsumption(StringUtils.convertBigDecimal(totalConsumptionPerMonth, 2), userUnit.getName());
                }

                BigDecimal totalDrumCount = calculateTotalDrumCount(milking, detergent, cleaningCalculator, totalDrums, drumVolume);
                String totalDeliveryStr = generateTotalDelivery(StringUtils.convertBigDecimal(totalDrumCount, 2));
                totalPane.setTotalDelivery(totalDeliveryStr);
            } else {
                Integer checkCycleCount = milking.getCycleCount(detergentType);
                log.debug("checkCycleCount = {}", checkCycleCount);
                Integer totalCycleCount = milking.getTotalCycleCount();
                log.debug("totalCycleCount = {}", totalCycleCount);
                BigDecimal checkDosageSum = milking.getDosageSum(detergentType);

                // The calculator context is shared across the loop, so each type overwrites the
                // detergent, cycle counts, sessions and dosage sum before any result is read.
                CleaningCalculationContext context = cleaningCalculator.getContext();
                context.setDetergent(detergentModel);
                context.setCheckCycleCount(checkCycleCount);
                context.setTotalCycleCount(totalCycleCount);
                context.setSessionsCount(comboCleaningSessionsCount.getSelectedItem());
                context.setDosageSum(checkDosageSum);

                BigDecimal volume = resolveCleaningVolume(detergentModel.getCleaningVolume());
                // Only the integer part is checked, so a volume of 0.5 counts as none and clears
                // the consumption totals.
                if (volume.intValue() > 0) {
                    context.setCleaningVolume(volume);

                    totalPane.setPeriodTotalConsumption(StringUtils.convertBigDecimal(cleaningCalculator.getCleaningConcentrateConsumptionPerMonth(), 2),
                            userUnit.getName());

                    BigDecimal totalConsumption = cleaningCalculator.getCleaningConcentrateConsumptionPerYear();

                    ConversionHelper conversionHelper = new ConversionHelper();
                    BigDecimal drumVolume = conversionHelper.convertValue(detergent.getConsumableQuantityInPackage(), measurementUnit, userUnit);
                    // The yearly drum count is stored on the detergent pane as well as shown in
                    // the totals pane.
                    BigDecimal drumCount = ConsumableCalculator.getDrumCount(totalConsumption, drumVolume);
                    editPane.setDrumCount(drumCount);

                    totalPane.setYearTotalConsumption(StringUtils.convertBigDecimal(totalConsumption, 2), userUnit.getName(),
                            StringUtils.convertBigDecimal(drumCount));

                    BigDecimal totalDrums = BigDecimal.ZERO;
                    if (totalConsumption.compareTo(BigDecimal.ZERO) > 0) {
                        // Same daily-rate and service-period step as the override branch, here
                        // based on the calculated yearly consumption.
                        BigDecimal totalConsumptionPeriod = totalConsumption.divide(BigDecimal.valueOf(365L), MathContext.DECIMAL64);
                        int daysInServicePeriod = Utils.getDaysInServicePeriod(milking, detergentModel);
                        totalDrums = totalConsumptionPeriod.multiply(BigDecimal.valueOf(daysInServicePeriod), MathContext.DECIMAL64);
                    }

                    BigDecimal totalDrumCount = calculateTotalDrumCount(milking, detergent, cleaningCalculator, totalDrums, drumVolume);
                    String totalDeliveryStr = generateTotalDelivery(StringUtils.convertBigDecimal(totalDrumCount, 2));
                    totalPane.setTotalDelivery(totalDeliveryStr);

                    // Ready-to-use values are shown in the user's volume unit, while the
                    // concentrate values above use the detergent's own unit type.
                    BigDecimal weekReadyToUse = cleaningCalculator.getCleaningConsumptionPerMonth();
                    BigDecimal yearReadyToUse = cleaningCalculator.getCleaningConsumptionPerYear();
                    totalPane.setReadyToUseConsumption(StringUtils.convertBigDecimal(weekReadyToUse, 2),
                            StringUtils.convertBigDecimal(yearReadyToUse, 2), volumeUnitName);
                } else {
                    totalPane.clearTotalConsumption();
                }

                // Session counts are shown even when the cleaning volume is zero, since they do
                // not depend on it.
                BigDecimal sessionsMonthCount = cleaningCalculator.getCleaningSessionsCountPerMonth();
                totalPane.setPeriodSessionCount(StringUtils.convertBigDecimal(sessionsMonthCount));

                BigDecimal sessionsYearCount = cleaningCalculator.getCleaningSessionsCountPerYear();
                totalPane.setYearSessionCount(StringUtils.convertBigDecimal(sessionsYearCount));
            }
        }

    }

    private BigDecimal calculateTotalDrumCount(MilkingQuotation milking, Detergent detergent, MilkingCleaningCalculator cleaningCalculator, BigDecimal totalDrums,
            BigDecimal drumVolume) {
        // Seasonal milking with the delivery flag set uses the milking calculator's quantity for
        // this detergent; a zero result, like every other case, falls back to dividing the period
        // quantity by the drum volume.
        boolean shortShelf = isShortShelf(milking);
        if (milking.isSeasonalMilking() && shortShelf) {
            BigDecimal totalDrumCount = getDetergentQuantity(milking, detergent, cleaningCalculator);
            // if totalDrumCount is zero
            if (totalDrumCount.signum() == 0) {
                return ConsumableCalculator.getDrumCount(totalDrums, drumVolume);
            }
            return totalDrumCount;
        } else {
            return ConsumableCalculator.getDrumCount(totalDrums, drumVolume);
        }
    }

    private boolean isShortShelf(MilkingQuotation milking) {
        // True only when the parameter equals 1; a missing parameter reads as zero and gives
        // false.
        return NumericUtils.areBigDecimalsEqual(BigDecimal.ONE, getParameterValue(milking, "Param Seasonal Milking deliver detergents"));
    }

    private BigDecimal resolveCleaningVolume(BigDecimal selectedCleaningWaterVolume) {
        // A positive volume on the detergent itself wins; otherwise the water volume field is
        // parsed, and empty or unparseable text gives zero, so a model volume of 0 with the field
        // at "12.5" resolves to 12.5.
        if (selectedCleaningWaterVolume != null && selectedCleaningWaterVolume.compareTo(BigDecimal.ZERO) > 0) {
            return selectedCleaningWaterVolume;
        } else if (txtCleaningWaterVolume.getText() != null) {
            BigDecimal waterVolume = StringUtils.parseBigDecimal(txtCleaningWaterVolume.getText());
            return waterVolume != null ? waterVolume : BigDecimal.ZERO;
        } else {
            return BigDecimal.ZERO;
        }
    }

    private BigDecimal getDetergentQuantity(MilkingQuotation milking, Detergent detergent, MilkingCleaningCalculator cleaningCalculator) {
        // Takes the first quotation detergent whose detergent equals the given one; when none
        // matches, zero is returned, which makes the caller fall back to the drum count.
        QuotationDetergent quotationDetergent = milking.getDetergents().stream()
                .filter(quotaDetergent -> detergent.equals(quotaDetergent.getDetergent()))
                .findFirst()
                .orElse(null);

        if (quotationDetergent != null) {
            return milking.getMilkingCalculator().getDetergentQuantity(quotationDetergent, cleaningCalculator);
        }
        return BigDecimal.ZERO;
    }

    @Override
    protected void checkAll() {
        // Button rows and check panes are both set, since the row checkboxes do not forward to the
        // check panes by themselves.
        for (CheckButtonPane pane : checkButtonPanes) {
            pane.setSelected(checkAll.isSelected());
        }

        for (CleaningCheckControl checkPane : checkPanes) {
            checkPane.checkAll(checkAll.isSelected());
        }
    }

    protected BigDecimal getParameterValue(QuotationModel quotation, String fieldName) {
        // A missing parameter is read as zero so comparisons in callers need no null handling.
        BigDecimal result = quotation.getParameterValue(fieldName);
        return result == null ? BigDecimal.ZERO : result;
    }

    @FXML
    protected void handleBtnAddAction(ActionEvent event) {
        log.debug("handle add Cycle...");

        // cycleCount is raised before the height is computed so the workspace already has room for
        // the new row; totals are not recomputed here.
        dataChanged = true;
        ++cycleCount;

        Double newWorkspaceHeight = calculateEditPaneHeight();
        setWorkspaceHeight(newWorkspaceHeight);

        addCycleRow(cycleCount);
    }

    /**
     * Adds check button row.
     *
     * @param cycle cycle
     */
    protected void addCycleRow(int cycle) {
        log.debug("cycle={}", cycle);

        // A new row takes the current check-all state so it matches the others.
        CheckButtonPane pane = new CheckButtonPane(cycle);
        pane.setSelected(checkAll.isSelected());
        checkButtonPanes.add(pane);
        vboxButtons.getChildren().add(pane);

        // Every check pane gets a matching row so the grid stays aligned with the button rows.
        for (CleaningCheckControl checkPane : checkPanes) {
            checkPane.addRow();
        }
    }

    /**
     * Removes check button row.
     *
     * @param cycle cycle
     */
    @SuppressWarnings({"java:S1066", "java:S3776"})
    private void removeRow(int cycle) {
        dataChanged = true;
        --cycleCount;

        log.debug("cycle = {}", cycle);

        // Index cycle + 1 puts cycle 1 at child index 2, after the two children that precede the
        // rows.
        vboxButtons.getChildren().remove(cycle + 1);
        // Removes the first row with this cycle and renumbers every later row down by one; rows 1
        // to 4 with 2 removed become 1, 2, 3 with new striping.
        Iterator<CheckButtonPane> iterator = checkButtonPanes.iterator();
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

        // Check panes get the same 1-based cycle, unlike the checkbox handler, which passes cycle
        // - 1.
        for (CleaningCheckControl checkPane : checkPanes) {
            checkPane.removeRow(cycle);
        }

        // Height is recomputed after cycleCount drops so the grid shrinks by one row, and totals
        // are then refreshed.
        Double newWorkspaceHeight = calculateEditPaneHeight();
        setWorkspaceHeight(newWorkspaceHeight);

        generateTotals();
    }

    /**
     * Gets the text for removing row confirmation dialog.
     *
     * @return confirmation text
     */
    protected String removeRowConfirmationText() {
        return resourceBundle.getString("CleaningEditPane.warning.deleteRow");
    }

    protected void fillDetailsForCleaningDetergentPane() {
        // Runs initEditPane for every pane from getDetergentPanes, in that order.
        Arrays.asList(getDetergentPanes()).forEach(this::initEditPane);
    }

    private void initEditPane(com.bralador.asq.client.ui.controller.CleaningDetergentEditPane editPane) {
        // The listener is attached before fillDetails and the current volume text is passed
        // afterwards through setModified, so the pane starts with the value shown in the field.
        editPane.initCleaningWaterVolumeListener(txtCleaningWaterVolume.textProperty());
        editPane.fillDetails();

        // Initialize cleaning volume field of the edit pane.
        String cleaningWaterVolume = txtCleaningWaterVolume.getText();
        if (cleaningWaterVolume != null) {
            editPane.setModified(cleaningWaterVolume);
        }
    }

    private String generateTotalDelivery(String drumCount) {
        // Null becomes "0"; "3.50" gives "3.50" followed by a space and the localized drums label.
        String drumCountStr = drumCount == null ? "0" : drumCount;

        StringBuilder totalDelivery = new StringBuilder();
        totalDelivery.append(drumCountStr).append(' ').append(resourceBundle.getString("cipCleaningPane.label.drums"));

        return totalDelivery.toString();
    }

    /**
     * Updates the visibility of the check pane for each milking cleaning pane by updating the visibility of the detergent columns.
     */
    protected void updateMilkingCleaningCheckPaneVisible() {
        // Runs once for each of the four detergent panes with its matching column type.
        updateMilkingCleaningCheckPaneVisible(alkalineEditPane, CleaningDetergentTypeEnum.ALKALINE);
        updateMilkingCleaningCheckPaneVisible(secondAlkalineEditPane, CleaningDetergentTypeEnum.SECOND_ALKALINE);
        updateMilkingCleaningCheckPaneVisible(acidEditPane, CleaningDetergentTypeEnum.ACID);
        updateMilkingCleaningCheckPaneVisible(sanitizerEditPane, CleaningDetergentTypeEnum.SANITIZER);
    }

    private void updateMilkingCleaningCheckPaneVisible(com.bralador.asq.client.ui.controller.CleaningDetergentEditPane cleaningDetergentEditPane,
            CleaningDetergentTypeEnum detergentType) {
        // Only panes of the CleaningDetergentEditPane class in this package carry an override
        // schedule; for them, the column of the matching type is hidden in every check pane while
        // the override is on.
        if (cleaningDetergentEditPane instanceof CleaningDetergentEditPane milkingCleaningDetergentEditPane) {
            for (CleaningCheckControl checkPane : checkPanes) {
                if (checkPane != null) {
                    CleaningCheckPane cleaningCheckPane = (CleaningCheckPane) checkPane;
                    cleaningCheckPane.setColumnVisible(detergentType, !milkingCleaningDetergentEditPane.getOverrideSchedule());
                }
            }
        }
    }

    /**
     * Initializes the listener{@link ObservableValue} of override schedule {@link ObservableValue} in every milking detergent edit pane.
     */
    protected void initMilkingCleaningDetergentEditPaneDetergentActiveProperty() {
        initMilkingCleaningDetergentEditPaneDetergentActiveProperty(alkalineEditPane, CleaningDetergentTypeEnum.ALKALINE);
        initMilkingCleaningDetergentEditPaneDetergentActiveProperty(secondAlkalineEditPane, CleaningDetergentTypeEnum.SECOND_ALKALINE);
        initMilkingCleaningDetergentEditPaneDetergentActiveProperty(acidEditPane, CleaningDetergentTypeEnum.ACID);
        initMilkingCleaningDetergentEditPaneDetergentActiveProperty(sanitizerEditPane, CleaningDetergentTypeEnum.SANITIZER);
    }

    private void initMilkingCleaningDetergentEditPaneDetergentActiveProperty(com.bralador.asq.client.ui.controller.CleaningDetergentEditPane cleaningDetergentEditPane,
            CleaningDetergentTypeEnum detergentType) {
        // For the CleaningDetergentEditPane class in this package, a listener on the override flag
        // keeps each check pane's column for this type in step with it.
        if (cleaningDetergentEditPane instanceof CleaningDetergentEditPane milkingCleaningDetergentEditPane) {
            weak.addChangeListener(milkingCleaningDetergentEditPane.overrideScheduleProperty(),
                    (ObservableValue<? extends Boolean> ob, Boolean oldValue, Boolean newValue) -> {
                        // Runs only when the helper reports a real change, so re-setting the same
                        // value leaves the grid alone.
                        if (Utils.isChangedBooleanValue(oldValue, newValue)) {
                            for (CleaningCheckControl checkPane : checkPanes) {
                                if (checkPane != null) {
                                    CleaningCheckPane cleaningCheckPane = (CleaningCheckPane) checkPane;

                                    // Turning the override on hides the column and unticks all its
                                    // cells; turning it off shows the column and ticks them all
                                    // again.
                                    cleaningCheckPane.setColumnVisible(detergentType, !newValue);
                                    cleaningCheckPane.checkColumn(detergentType, !newValue);
                                }
                            }
                        }
                    });
        }
    }
}
