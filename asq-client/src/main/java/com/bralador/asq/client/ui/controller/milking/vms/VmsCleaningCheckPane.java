/*
 * Shows one VMS instance of a quotation as a grid of check-and-dosage controls, one row per
 * cleaning cycle and one column per detergent type, and lets the user reuse another instance's
 * cleaning routine through a combo box. The Builder sets the parent pane, the read-only flag, the
 * quotation, the instance and the row count, and build() calls fillDetails(). fillDetails() loads
 * the matching dosages into the controls, fills the labels and the combo, and wires the combo
 * listener. Cycle and dosage-sum hooks from the base pane are forwarded to the VmsInstanceModel,
 * so the model keeps the checked cycles and detergent totals. Code that changes the combo
 * selection itself sets valuesSetProgrammatically around the change so the listener ignores it.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.ui.component.AsqCheckEditControl;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqLabelControl;
import com.bralador.asq.client.ui.controller.CleaningCheckState;
import com.bralador.asq.client.ui.controller.CleaningDetergentTypeEnum;
import com.bralador.asq.client.ui.controller.CleaningGroupEditControl;
import com.bralador.asq.client.ui.controller.milking.CleaningCheckPane;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.database.entities.TranslatableEntity;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

public class VmsCleaningCheckPane extends CleaningCheckPane {

    /** number of grid pane items placed before the cleaning schedule rows */
    private static final int GRID_PANE_ITEMS_BEFORE_SCHEDULE = 4;

    /**
     * Holds every VMS instance of the quotation and is filled in fillDetails(); the combo shows it
     * only through filteredData.
     */
    private final ObservableList<VmsInstanceModel> vmsInstances = FXCollections.observableArrayList();

    /**
     * The predicate starts by accepting every item and is replaced in filterVmsInstances(), which
     * hides the instances that may not be chosen as a routine source.
     */
    private final FilteredList<VmsInstanceModel> filteredData = new FilteredList<>(vmsInstances, p -> true);

    @FXML
    private AsqLabelControl txtSerialNumber;

    @FXML
    private AsqLabelControl txtNumberOfCleanings;

    @FXML
    private AsqComboBoxControl<VmsInstanceModel> comboUseRoutineFrom;

    /**
     * Set by the Builder; fillDetails() and most hooks dereference it, so it must be set before
     * build().
     */
    private VmsInstanceModel vmsInstance;

    public static class Builder {

        protected VmsCleaningCheckPane cleaningCheckPane;

        /**
         * creates new pane
         * @param parent CleaningEditPane parent control
         * @param readOnly indication if the pane is in read-only mode
         * @return builder object
         */
        public static Builder newPane(CleaningGroupEditControl parent, Boolean readOnly) {

            Builder builder = new Builder();
            builder.cleaningCheckPane = new VmsCleaningCheckPane();
            builder.cleaningCheckPane.setCleaningEditPane(parent);
            builder.cleaningCheckPane.setReadOnly(readOnly);

            return builder;
        }

        /**
         * adds quotation model
         * @param quotation current quotation
         * @return builder object
         */
        public Builder withQuotation(QuotationModel quotation) {
            cleaningCheckPane.quotation = quotation;
            return this;
        }

        /**
         * adds VmsInstance model
         * @param vmsInstance pane's VmsInstance
         * @return builder object
         */
        public Builder withVmsInstance(VmsInstanceModel vmsInstance) {
            // Also replaces the quotation with the instance's own, so whichever of withQuotation()
            // and withVmsInstance() is called last decides the quotation.
            cleaningCheckPane.vmsInstance = vmsInstance;
            cleaningCheckPane.quotation = vmsInstance.getQuotation();
            return this;
        }

        /**
         * sets number of cleaning procedure rows
         * @param cycleCount amount of rows
         * @return builder object
         */
        public Builder withCycleCount(Integer cycleCount) {
            // Must come before build() so the rows exist when fillDetails() looks up controls by
            // cleaning number.
            cleaningCheckPane.setRowCount(cycleCount);
            return this;
        }

        /**
         * finishes construction and returns the resulting pane
         * @return VmsCleaningCheckPane object
         */
        public VmsCleaningCheckPane build() {

            cleaningCheckPane.fillDetails();
            return cleaningCheckPane;
        }

    }

    @Override
    protected void fillDetails() {

        // Cleared before saved values are loaded into the controls.
        dataChanged = false;
        // Bound, not set once, so the combo follows later changes of the read-only state.
        comboUseRoutineFrom.disableProperty().bind(readOnly);

        for (Dosage dosage : quotation.getDosages()) {

            // Only dosages whose asset ordnum equals this instance's ordnum are loaded; dosages
            // with a null asset ordnum are skipped.
            if (dosage.getAssetOrdnum() != null && dosage.getAssetOrdnum().equals(vmsInstance.getOrdnum())) {

                for (CleaningDetergentTypeEnum detergentType : CleaningDetergentTypeEnum.values()) {

                    // When no control exists for this cleaning number and detergent type, that
                    // pair is skipped.
                    AsqCheckEditControl control = findControl(dosage.getCleaningNumber(), detergentType);
                    if (control != null) {

                        // A null checked state leaves the control as it is; a checked dosage also
                        // registers its cycle with the instance through checkCycle().
                        if (dosage.isChecked(detergentType) != null) {
                            control.setChecked(dosage.isChecked(detergentType));
                            if (control.isChecked()) {
                                checkCycle(detergentType, dosage.getCleaningNumber());
                            }
                        }

                        // The dosage value and its state link are applied whether or not the
                        // dosage is checked.
                        setDosageValue(control, detergentType, dosage);
                    }
                }
            }
        }

        // Builds the caption from the instance name and the component name, adding the separator
        // only when both are present; for example, "A" and "B" give "A - B", and a blank name with
        // "B" gives "B".
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isEmpty(vmsInstance.getInstanceName())) {
            sb.append(vmsInstance.getInstanceName());
        }

        if (!StringUtils.isEmpty(vmsInstance.getComponentName())) {
            if (!sb.isEmpty()) {
                sb.append(" - ");
            }
            sb.append(vmsInstance.getComponentName());
        }

        txtCaption.setText(sb.toString());
        txtSerialNumber.setValue(vmsInstance.getSerialNumber());

        int numberOfCleanings = vmsInstance.getCleaningSessionsCount();
        txtNumberOfCleanings.setValue(StringUtils.convertInteger(numberOfCleanings));

        // The combo items are the filtered view, so later filterVmsInstances() calls change what
        // the user can pick without replacing the list.
        vmsInstances.addAll(quotation.getVmsInstances());
        comboUseRoutineFrom.setItems(filteredData);
        comboUseRoutineFrom.setFormatter(TranslatableEntity::getName);

        VmsInstanceModel selectedCleaningRoutine = quotation.findVmsInstance(vmsInstance.getCleaningRoutineOrdnum());
        comboUseRoutineFrom.setSelectedItem(selectedCleaningRoutine);

        // set controls enabled/disabled after binding has finished.
        PlatformHelper.run(this::disableControlsIfNotUsingOwnSchedule, true);

        // Runs only for user changes; programmatic changes made under valuesSetProgrammatically
        // are ignored.
        weak.addChangeListener(comboUseRoutineFrom.selectedItemProperty(),
                (ObservableValue<? extends VmsInstanceModel> observable, VmsInstanceModel oldValue, VmsInstanceModel newValue) -> {

            if (!valuesSetProgrammatically) {

                if (newValue == null) {
                    // Selection was cleared: fall back to this instance's own routine.
                    if (vmsInstance.equals(oldValue)) {
                        valuesSetProgrammatically = true;
                        comboUseRoutineFrom.setSelectedItem(vmsInstance);
                        valuesSetProgrammatically = false;
                    } else {
                        comboUseRoutineFrom.setSelectedItem(vmsInstance);
                    }

                    vmsInstance.setCleaningRoutineOrdnum(vmsInstance.getOrdnum());
                    disableControlsIfNotUsingOwnSchedule();
                    cleaningEditPane.generateTotals();

                } else {

                    // The routine ordnum is stored and the parent pane refreshed only on a real
                    // change; the parent must be a VmsCleaningEditPane because of the cast.
                    if (!newValue.equals(oldValue)) {
                        vmsInstance.setCleaningRoutineOrdnum(newValue.getOrdnum());
                        ((VmsCleaningEditPane) cleaningEditPane).refreshAndFilter(vmsInstance, oldValue);
                    }

                    // The control state and totals are recomputed even when the selection did not
                    // really change.
                    disableControlsIfNotUsingOwnSchedule();
                    cleaningEditPane.generateTotals();
                }
            }
        });
    }

    @Override
    public String getSceneFile() {
        return "fxml/milking/vms/cleaningCheckPane.fxml";
    }

    /**
     * Writes the formatted dosage into the control, leaving the text untouched when the value is
     * null. It then attaches the dosage to the control's check state, which the base pane stores
     * in the control properties under its own class name.
     */
    private void setDosageValue(AsqCheckEditControl control, CleaningDetergentTypeEnum detergentType, Dosage dosage) {
        if (dosage.getDosage(detergentType) != null) {
            control.setText(StringUtils.convertBigDecimal(dosage.getDosage(detergentType), 2));
        }

        CleaningCheckState state = (CleaningCheckState) control.getProperties().get("com.bralador.asq.client.ui.controller.milking.CleaningCheckPane");
        if (state != null) {
            state.setDosage(dosage);
        }
    }

    @Override
    public void updateDosageValue(AsqCheckEditControl control, CleaningDetergentTypeEnum detergentType, Dosage dosage, String dosageValue) {

        AssetModel asset = vmsInstance.getVmsAsset();
        if (Objects.equals(dosage.getAssetOrdnum(), asset.getAssetOrdnum()) && Objects.equals(dosage.getSubsystemId(), asset.getSubsystem().getId())) {

            if (dosage.getDosage(detergentType) != null) {
                subtractDosageSum(detergentType, dosage.getDosage(detergentType));
            }

            if (StringUtils.isEmpty(dosageValue)) {
                dosage.setDosage(detergentType, null);
            } else {
                dosage.setDosage(detergentType, StringUtils.parseBigDecimal(dosageValue));
            }

            if (dosage.getDosage(detergentType) != null) {
                addDosageSum(detergentType, dosage.getDosage(detergentType));
                // Rewrites the control text from the parsed value so the display matches the
                // stored number.
                control.setText(StringUtils.convertBigDecimal(dosage.getDosage(detergentType), 2));
            }

            CleaningCheckState state = (CleaningCheckState) control.getProperties().get("com.bralador.asq.client.ui.controller.milking.CleaningCheckPane");
            if (state != null) {
                state.setDosage(dosage);
            }
        }

    }

    /**
     * These overrides forward to the VmsInstanceModel, which keeps the checked-cycle state and the
     * per-detergent dosage sums for this pane.
     */
    @Override
    protected void checkCycle(CleaningDetergentTypeEnum detergentType, CleaningCheckState state) {
        vmsInstance.checkCycle(detergentType, state.getCycleNumber());
    }

    @Override
    protected void checkCycle(CleaningDetergentTypeEnum detergentType, Integer cycleNumber) {
        vmsInstance.checkCycle(detergentType, cycleNumber);
    }

    @Override
    protected void uncheckCycle(CleaningDetergentTypeEnum detergentType, CleaningCheckState state) {
        vmsInstance.uncheckCycle(detergentType, state.getCycleNumber());
    }

    @Override
    protected void addDosageSum(CleaningDetergentTypeEnum detergentType, BigDecimal difference) {
        vmsInstance.addDosageSum(detergentType, difference);
    }

    @Override
    protected void subtractDosageSum(CleaningDetergentTypeEnum detergentType, BigDecimal difference) {
        vmsInstance.subtractDosageSum(detergentType, difference);
    }

    @Override
    protected Dosage addDosage(CleaningCheckState state) {

        // The new dosage is created inside the quotation, so it is stored with the quotation's
        // other dosages.
        Dosage dosage = quotation.addDosage();

        AssetModel asset = vmsInstance.getVmsAsset();
        dosage.setAssetOrdnum(asset.getAssetOrdnum());
        dosage.setSubsystemId(asset.getSubsystem().getId());
        dosage.setCleaningNumber(state.getCycleNumber());
        // New dosages start on day 0 with every detergent type unchecked.
        dosage.setDayNumber(0);

        for (CleaningDetergentTypeEnum detergentType : CleaningDetergentTypeEnum.values()) {
            dosage.setChecked(detergentType, false);

            // Every detergent control in the cycle's row gets the same dosage object, so the whole
            // row edits one dosage.
            AsqCheckEditControl control = findControl(dosage.getCleaningNumber(), detergentType);
            CleaningCheckState controlState = (CleaningCheckState) control.getProperties().get("com.bralador.asq.client.ui.controller.milking.CleaningCheckPane");
            controlState.setDosage(dosage);
        }

        return dosage;
    }

    @Override
    protected int calculateDeletedRowIndex(int index) {
        return index + GRID_PANE_ITEMS_BEFORE_SCHEDULE;
    }

    @Override
    protected void addCycle() {
        vmsInstance.addCycle();
    }

    @Override
    protected void removeCycle(int index) {
        vmsInstance.removeCycle(index);
    }

    @Override
    public void setColumnVisible(CleaningDetergentTypeEnum detergentType, boolean isVisible) {

        // Show or hide all single-column children in the target column
        int targetColIndex = detergentType.getValue();

        for (Node node : gridPane.getChildren()) {
            Integer nodeColIndex = GridPane.getColumnIndex(node);
            int actualColIndex = (nodeColIndex == null ? 0 : nodeColIndex);

            Integer colSpan = GridPane.getColumnSpan(node);
            int actualColSpan = (colSpan == null ? 1 : colSpan);

            // Only adjust single-column (non-spanning) items for the requested column
            if (actualColIndex == targetColIndex && actualColSpan <= 1) {
                node.setVisible(isVisible);
                // Unmanaged nodes take no layout space, and the later passes treat a column as
                // empty when none of its single-column nodes is managed.
                node.setManaged(isVisible); // removes from layout when hidden
            }
        }

        int colCount = gridPane.getColumnConstraints().size();
        boolean[] colHasVisibleContent = new boolean[colCount];
        boolean allHidden = true;

        for (Node node : gridPane.getChildren()) {
            Integer nodeColIndex = GridPane.getColumnIndex(node);
            int actualColIndex = (nodeColIndex == null ? 0 : nodeColIndex);

            Integer colSpan = GridPane.getColumnSpan(node);
            int actualColSpan = (colSpan == null ? 1 : colSpan);

            // Only consider single-column content for layout
            if (actualColSpan <= 1 && node.isManaged() && actualColIndex < colCount) {
                colHasVisibleContent[actualColIndex] = true;
                allHidden = false;
            }
        }

        for (int i = 0; i < colCount; i++) {
            ColumnConstraints constraints = gridPane.getColumnConstraints().get(i);
            // Columns with content get min 10, preferred 75 and unbounded max; empty columns get 0
            // for all three so they take no width.
            if (colHasVisibleContent[i]) {
                // Restore defaults for visible columns
                constraints.setMinWidth(10.0);
                constraints.setPrefWidth(75.0);
                constraints.setMaxWidth(Double.MAX_VALUE);
            } else {
                // Collapse entirely when no visible content
                constraints.setMinWidth(0.0);
                constraints.setPrefWidth(0.0);
                constraints.setMaxWidth(0.0);
            }
        }

        // Handle the special case where everything is hidden:
        // keep the first column wide so something on the screen is visible.
        if (allHidden && colCount > 0) {
            ColumnConstraints firstCol = gridPane.getColumnConstraints().getFirst();
            firstCol.setPrefWidth(2.5 * 126);
            firstCol.setMaxWidth(Double.MAX_VALUE);
        }

        // Recompute leading padding from consecutive hidden columns at the start.
        int hiddenLeadingColumns = 0;
        // Counts the empty columns before the first column with content and uses that count as the
        // left padding; for example, empty columns 0 and 1 give left padding 2. When all columns
        // are hidden the count stays 0.
        for (int i = 0; i < colCount && !colHasVisibleContent[i] && !allHidden; i++) {
            hiddenLeadingColumns++;
        }
        gridPane.setPadding(new Insets(0, 0, 0, hiddenLeadingColumns));
    }

    /**
     * Selects the given instance's routine in comboUseRoutineFrom (or this pane's own
     * instance when <code>null</code>) and stores it as the cleaning routine, without
     * triggering the combo box change handling.
     * @param selectedVmsInstance the VmsInstanceModel whose routine is used
     */
    public void updateRoutineSelection(VmsInstanceModel selectedVmsInstance) {

        // The flag stops the combo listener from reacting, so the parent pane is not asked to
        // refresh again. That is why the enabled state is updated directly below.
        valuesSetProgrammatically = true;
        if (selectedVmsInstance == null) {
            comboUseRoutineFrom.setSelectedItem(vmsInstance);
            vmsInstance.setCleaningRoutineOrdnum(vmsInstance.getOrdnum());
        } else {
            comboUseRoutineFrom.setSelectedItem(selectedVmsInstance);
            vmsInstance.setCleaningRoutineOrdnum(selectedVmsInstance.getOrdnum());
        }

        disableControlsIfNotUsingOwnSchedule();
        valuesSetProgrammatically = false;
    }

    /**
     * Disables the check controls when another instance's routine is selected.
     */
    private void disableControlsIfNotUsingOwnSchedule() {

        // With its own routine selected, the pane follows the read-only flag; with another
        // instance's routine selected, every check control is disabled.
        if (vmsInstance.equals(comboUseRoutineFrom.getSelectedItem())) {
            disabled.setValue(false);
            disableCheckControls(readOnly.get());
        } else {
            disabled.setValue(true);
            disableCheckControls(true);
        }
    }

    /**
     * Restricts the items of comboUseRoutineFrom to the given instances plus this
     * pane's own instance, keeping the current selection.
     * @param selectableVmsInstances the available VmsInstanceModel items
     */
    public void filterVmsInstances(List<VmsInstanceModel> selectableVmsInstances) {

        // This pane's own instance is always kept selectable so the user can return to their own
        // schedule.
        List<VmsInstanceModel> newVmsInstances = new ArrayList<>(selectableVmsInstances);
        newVmsInstances.add(vmsInstance);
        // The selection is read before the predicate changes because the filtering can change the
        // combo's selection. It is then restored under the flag so the listener does not react.
        VmsInstanceModel selectedItem = comboUseRoutineFrom.getSelectedItem();

        valuesSetProgrammatically = true;
        filteredData.setPredicate(newVmsInstances::contains);
        comboUseRoutineFrom.setSelectedItem(selectedItem);
        valuesSetProgrammatically = false;
    }

    private void disableCheckControls(boolean disable) {
        // Applies to every check control the base pane registered, in every row and column.
        for (AsqCheckEditControl entry : controls.values()) {
            entry.setDisableControl(disable);
        }
    }

    /**
     * Called after the given instance switched away from oldRoutine. Every other pane that still
     * has oldRoutine selected falls back to its own routine, while the pane of that instance is
     * left alone. oldRoutine must be non-null because equals() is called on it.
     */
    public void resetRoutineIfNeeded(VmsInstanceModel instance, VmsInstanceModel oldRoutine) {

        if (!vmsInstance.equals(instance)) {

            VmsInstanceModel selectedItem = comboUseRoutineFrom.getSelectedItem();
            if (oldRoutine.equals(selectedItem)) {
                updateRoutineSelection(vmsInstance);
            }
        }
    }

}
