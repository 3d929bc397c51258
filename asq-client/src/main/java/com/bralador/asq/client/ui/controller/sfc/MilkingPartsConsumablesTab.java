/*
 * Builds and saves the parts-and-consumables table of a milking quotation group inside a JavaFX
 * tab. setGroup clears the container and calls fillDetails, which places the subsystem sections
 * through the inherited section logic (that logic calls back into placeSubsystemBlock per tree
 * node), then gathers loose consumables into one block per consumable entity type and sizes the
 * scroll area from the running rowCount. Each row it creates is recorded in the shared controls
 * map keyed by asset, and updateGroup later walks that map to push edits into the model and flag
 * problems before running a SaveQuotationTask on its own thread. The valuesSetProgrammatically
 * flag stops the force-interval checkbox listener from saving while fillDetails writes the
 * checkbox.
 */
package com.bralador.asq.client.ui.controller.sfc;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.SubsystemTreeNode;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.MaintenancePaneControl;
import com.bralador.asq.client.ui.controller.SystemEditControl;
import com.bralador.asq.client.ui.controller.TableBlock;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.Part;

import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

/**
 * Milking variant of the parts and consumables tab; the quotation's voluntary flag chooses between
 * the Milking and Vms row types for parts.
 */
@Slf4j
public class MilkingPartsConsumablesTab extends AbstractPartsConsumablesTab {

    /**
     * Column header texts; their texts are only replaced when the quotation is neither voluntary
     * nor heavy loaded, otherwise they keep what the FXML gives them.
     */
    @FXML
    private Text txtRequestedInterval;
    @FXML
    private Text txtRequestedMaxInterval;
    @FXML
    private Text txtRecommendedInterval;
    @FXML
    private Text txtRecommendedMaxInterval;

    /**
     * Mirrors the group's forceRequestedInterval; a user toggle writes the group and starts a
     * save.
     */
    @FXML
    private CheckBox cbForceRequestedInterval;

    /**
     * Copied from the quotation in setGroup before fillDetails runs; picks the part row type and
     * is negated into the consumable visibility check.
     */
    private boolean isVoluntary;
    /**
     * Set while placing a claw or shell subsystem and read by the consumable visibility checks, so
     * its value depends on sections being placed before consumables are filtered.
     */
    private boolean isCartridgeModeEnabled;
    /**
     * True only for the span of fillDetails, so the checkbox listener can tell a programmatic
     * setSelected from a user click.
     */
    private boolean valuesSetProgrammatically;

    /**
     * Used to disable the cbForceRequestedInterval while the group is being saved
     */
    private BooleanProperty cbForceRequestedIntervalDisableProperty;

    public MilkingPartsConsumablesTab(GroupsControl parentControl) {
        super(parentControl, "fxml/milking/partsConsumablesTab.fxml");
        loadFxml();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // Created here, before the binding below, because the binding needs a non-null property.
        cbForceRequestedIntervalDisableProperty = new SimpleBooleanProperty(this, "cbForceRequestedIntervalDisableProperty", false);

        // the Force Parts checkbox is disabled
        //      1. when the readOnly is true, or
        //      2. while the group is being saved
        cbForceRequestedInterval
                .disableProperty()
                .bind(readOnly.or(cbForceRequestedIntervalDisableProperty));
        weak = new WeakAdapter();

        // On a user toggle the group is updated at once, but a save is only started when the
        // adjustments button is still enabled; the button is disabled first so a toggle during a
        // running adjustment does not start a second one.
        weak.addChangeListener(cbForceRequestedInterval.selectedProperty(), (observable, oldValue, newValue) -> {
            if (!valuesSetProgrammatically) {
                group.setForceRequestedInterval(newValue);
                if (!isDisableBtnPerformAdjustments()) {
                    disableBtnPerformAdjustments(true);
                    saveAndRun(null);
                }
            }
        });
    }

    @Override
    public void setGroup(GroupModel group) {
        // Old rows and the controls map are cleared first, otherwise updateGroup would also update
        // rows of the previous group.
        this.group = group;

        PlatformHelper.deepClearChildren(container);
        controls.clear();
        initButtons();

        MilkingQuotation milking = (MilkingQuotation) group.getQuotation();
        // Read before fillDetails because row types and consumable visibility depend on it.
        isVoluntary = milking.isVoluntary();
        fillDetails();
    }

    @Override
    protected void fillDetails() {

        log.debug("calling MilkingPartsConsumablesTab.fillDetails()...");

        // Raised before any value is set so the setSelected call near the end does not trigger a
        // save.
        valuesSetProgrammatically = true;

        initLabelsRecommendedAndRequestedIntervals();

        if (group.getUpdated() != null) {
            txtUpdated.setText(resourceBundle.getString("groupEditPane.label.updated") + " " + ExtendedStringUtils.convertDateTime(group.getUpdated()));
        } else {
            txtUpdated.setText("");
        }

        // Footer totals come from the group's sums, not from the rows built below.
        String details = generateDetails(group.getPartSum(), group.getConsumableSum());
        tableFooter.setDetails(details);

        String totals = generateTotals(group.getTotalSum(false));
        tableFooter.setTotal(totals);

        // Counts the table's lines as blocks and rows are added; it later sets the table height.
        rowCount = 1;

        // With optional items present the subsystem sections are placed twice, the non-optional
        // pass before the consumable blocks and the optional pass after them.
        boolean anyOptional = isOptional();
        if (anyOptional) {
            placeSubsystemBlockSection(false);
        } else {
            placeSubsystemBlockSection();
        }

        List<TableBlock<Node>> tableBlocks = new ArrayList<>();
        List<AssetModel> assetModels = group.getConsumables();
        boolean found;
        // Groups consumables by entity type with a linear search over the blocks, matching the
        // entity name that buildConsumableBlock stores as the block object; for entities liner,
        // filter, liner this gives two blocks, the liner block holding two rows.
        for (AssetModel asset : assetModels) {

            if (Utils.isShowConsumableBasedOnSelectedClawOrShell(!isVoluntary, isCartridgeModeEnabled, asset)) {
                found = false;
                String consumableEntity = asset.getConsumableTypeEntityTypeName();

                TableBlock<Node> seekBlock = null;

                for (TableBlock<Node> block : tableBlocks) {
                    if (consumableEntity.equals(block.getObject())) {
                        seekBlock = block;
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    seekBlock = buildConsumableBlock(asset);
                    tableBlocks.add(seekBlock);
                }

                if (seekBlock != null) {
                    addConsumableRow(asset, seekBlock);
                }
            }
        }

        // Blocks are added to the container only after all their rows exist, and each adds one
        // line to rowCount for its caption.
        for (TableBlock<Node> block : tableBlocks) {
            container.getChildren().add(block);
            block.calcSubsystemPrice();
            rowCount++;
        }

        if (anyOptional) {
            placeSubsystemBlockSection(true);
        }

        // Caps the table height at 11 lines, 374 pixels; longer tables scroll.
        if (rowCount > 11) {
            rowCount = 11;  // it's the max count enabled
        }

        // Fixed 35 pixel spacer after the last block.
        StackPane dummy = new StackPane();
        dummy.setPrefHeight(35);
        dummy.setMinHeight(Double.NEGATIVE_INFINITY);
        dummy.setMinHeight(Double.NEGATIVE_INFINITY);

        container.getChildren().add(dummy);

        // Each line is 34 pixels, so 5 lines give a height of 170.
        scrollPane.setPrefHeight(rowCount * 34);
        tablePane.setPrefHeight(rowCount * 34);

        // Set while the flag is still raised, so the listener ignores it.
        cbForceRequestedInterval.setSelected(group.isForceRequestedInterval());

        valuesSetProgrammatically = false;
    }

    @Override
    protected void placeSubsystemBlock(SubsystemTreeNode subsystemTreeNode, Boolean optional) {

        // Called per subsystem tree node; optional is null for a single pass over everything,
        // false for the non-optional pass and true for the optional pass.
        SubsystemModel subsystemModel = subsystemTreeNode.getSubsystem();
        for (AssetModel asset : subsystemModel.getAssets()) {
            List<SfcEditRowControl> assetControls = new ArrayList<>();
            List<SfcModel> sfcModels = asset.getSfcModels();
            // An asset is skipped only in the optional pass when none of its SFCs is optional.
            boolean notOptional = optional == null || !optional;
            boolean optionalEnableBySfc = sfcModels.stream().anyMatch(SfcModel::isOptional);
            if (!(notOptional || optionalEnableBySfc)) {
                continue;
            }

            // A parts block is only built when the asset has an installed, non-null component.
            if (asset.isComponentInstalled()) {

                Component installedComponent = asset.getComponent();
                if (installedComponent != null) {

                    SubsystemModel subsystem = asset.getSubsystem();

                    // For claw or shell subsystems the cartridge flag is refreshed from the
                    // selected component, which decides which consumables are shown below and in
                    // fillDetails.
                    if (Utils.isInstanceKeyFound("Subsystem Claw", subsystem.getId()) ||
                            Utils.isInstanceKeyFound("Subsystem Shell", subsystem.getId())) {
                        isCartridgeModeEnabled
                                = Utils.getSelectedClawOrShellComponent(group.getSubsystemTreeSections(), subsystem)
                                .filter(Component::isUseCartridges).isPresent();
                    }

                    TableBlock<Node> block = new TableBlock<>();
                    block.setCaption(subsystemModel.getName(), installedComponent.getName(), scrollPane, container, rowCount, false, "");

                    for (SfcModel sfc : sfcModels) {
                        // A null pass accepts every SFC; otherwise the SFC's optional flag must
                        // match the pass, so the optional pass shows only optional parts.
                        boolean optionalEnable = optional == null || optional == sfc.isOptional();
                        if (sfc.hasPart() && optionalEnable) {

                            Part part = sfc.getPart();

                            log.debug("Part with id = {} proceed", part.getPartId());

                            // Non-voluntary rows are always tracked for updates; voluntary rows
                            // are always shown but only tracked when their SFC has no fixed
                            // schedule, so fixed-schedule rows are neither updated nor toggled in
                            // updateGroup.
                            if (!isVoluntary) {
                                MilkingPartEditRow editRow = new MilkingPartEditRow(this);
                                editRow.setDetails(sfc);

                                if (editRow.hasProblems()) {
                                    log.debug("Group has problem part");
                                    problems = true;
                                }

                                block.addRow(editRow);
                                assetControls.add(editRow);
                            } else {
                                VmsPartEditRow editRow = new VmsPartEditRow(this);
                                editRow.setDetails(asset, sfc);

                                if (editRow.hasProblems()) {
                                    log.debug("Group has problem part");
                                    problems = true;
                                }

                                block.addRow(editRow);

                                if (!sfc.getSfc().isFixedSchedule()) {
                                    assetControls.add(editRow);
                                }

                            }

                            // One line per part row; the block caption adds one more after the
                            // loop.
                            rowCount++;

                        }
                    } // for (SfcModel sfc : sfcModels) {

                    block.calcSubsystemPrice();
                    container.getChildren().add(block);
                    rowCount++;
                }
            }

            // Consumables are only placed in the non-optional or single pass, so the two passes
            // never show the same consumable twice.
            if (notOptional) {
                if (asset.isConsumableInstalled()) {

                    Consumable linkedConsumable = asset.getConsumable();

                    if (linkedConsumable != null
                            && Utils.isShowConsumableBasedOnSelectedClawOrShell(!isVoluntary, isCartridgeModeEnabled, asset)) {

                        // Unlike fillDetails, each installed consumable here gets a block of its
                        // own; rowCount grows once for the row and once for the caption.
                        TableBlock<Node> block = buildConsumableBlock(asset);

                        MilkingPartConsumableRow consumableRow = new MilkingPartConsumableRow(this);

                        consumableRow.setDetails(asset);
                        if (consumableRow.hasProblems()) {
                            log.debug("Group has problem asset {}", asset);
                            problems = true;
                        }

                        block.addRow(consumableRow);
                        rowCount++;
                        assetControls.add(consumableRow);

                        container.getChildren().add(block);
                        block.calcSubsystemPrice();
                        rowCount++;
                    }
                }
            }

            // Merges rows from both passes under the same asset key; the entry is created even
            // when no row was built.
            controls.computeIfAbsent(asset, key -> new ArrayList<>()).addAll(assetControls);
        }

        // fill the children being non optional, optional or even both
        placeChildrenSubsystemBlocks(subsystemTreeNode, optional);
    }

    @Override
    protected void updateGroup(Runnable successAction) {
        // The update time is stamped on the group before the save starts.
        long updated = System.currentTimeMillis();
        group.setUpdated(new Timestamp(updated));

        // Problems are recomputed from scratch across every tracked row after each row writes its
        // edits.
        problems = false;

        for (Map.Entry<AssetModel, List<SfcEditRowControl>> entry : controls.entrySet()) {

            List<SfcEditRowControl> assetControls = entry.getValue();
            AssetModel asset = entry.getKey();
            // The asset's flag is 1 unless one of its rows reports problems after update, then it
            // becomes 2.
            asset.setRequestIntervalFlag(1);
            for (SfcEditRowControl editRow : assetControls) {
                editRow.update();
                if (editRow.hasProblems()) {
                    asset.setRequestIntervalFlag(2);
                    problems = true;
                    log.debug("Group has problem asset {}", asset);
                }
            }
        }

        MilkingQuotation milking = (MilkingQuotation) group.getQuotation();

        // The UI is locked before the task starts; finalizeTask releases the same four things.
        parentControl.getSystemControl().setAutoScrollDisable(true);
        container.setDisable(true);
        // Goes through the extra property because the checkbox's disable state is bound and cannot
        // be set directly.
        cbForceRequestedIntervalDisableProperty.set(true);
        showSavingMessage();

        SaveQuotationTask task = new SaveQuotationTask("saving quotation", resourceBundle) {

            @Override
            protected void handleSuccess() {

                // Warns only when the price change flag is off, a contract is signed on the first
                // VMS instance or on the quotation, and the quotation is integrated.
                if (!milking.isQuotationPriceChangeFlag() &&
                        (((milking.getVmsInstances() != null) && !milking.getVmsInstances().isEmpty()
                                && milking.getVmsInstances().get(0).isContractSigned()) || milking.isContractSigned())
                        && milking.isSapIntegrated()) {
                    ApplicationService applicationService = ApplicationContext
                            .getBean(ApplicationService.class);
                    applicationService.showWarningDialog(resourceBundle.getString("Quotation.warning.text"));
                }

                // After a save the rows leave edit mode, the delivery plan is marked obsolete and
                // the other panes refresh before the saved event fires.
                initButtons();
                for (Map.Entry<AssetModel, List<SfcEditRowControl>> entry : controls.entrySet()) {

                    List<SfcEditRowControl> assetControls = entry.getValue();
                    for (SfcEditRowControl editRow : assetControls) {
                        editRow.toggleEdit(false);
                    }
                }

                group.getQuotation().setDeliveryPlanObsolete();
                parentControl.getActiveGroupEditControl().refresh();

                SystemEditControl milkingSystemEditPane = parentControl.getSystemEditControl();
                if (milkingSystemEditPane != null) {
                    milkingSystemEditPane.refreshPane();
                }

                MaintenancePaneControl milkingMaintenancePane = parentControl.getMaintenancePaneControl();
                if (milkingMaintenancePane != null) {
                    milkingMaintenancePane.refresh();
                }

                // inform the other tabs listening the event that the group is saved
                Event.fireEvent(MilkingPartsConsumablesTab.this, new Event(ON_SAVED_ACTION));

                // The caller's action runs last, after every pane has been refreshed.
                showSavedMessage();
                if (successAction != null) {
                    successAction.run();
                }
            }

            @Override
            protected void finalizeTask() {
                // Undoes the locking done before the save, and closes the edit control when the
                // save was requested with close.
                parentControl.getSystemControl().setAutoScrollDisable(false);
                cbForceRequestedIntervalDisableProperty.set(false);
                progressIndicator.setVisible(false);
                container.setDisable(false);
                enableButtons();

                if (savedAndClosedAction) {
                    closeActiveGroupEditControl();
                }
            } // finalizeTask
        };
        // The quotation is handed to the task before it starts on a new plain thread.
        task.setQuotationModelCriteria(milking);
        new Thread(task).start();
    }

    /**
     * Does nothing when the asset has no consumable; otherwise adds one row to the given block,
     * counts it and records it under the asset for updateGroup.
     */
    private void addConsumableRow(AssetModel asset, TableBlock<Node> block) {
        Consumable consumable = asset.getConsumable();
        if (consumable != null) {

            List<SfcEditRowControl> consumableControls = new ArrayList<>();

            MilkingPartConsumableRow consumableRow = new MilkingPartConsumableRow(this);
            consumableRow.setDetails(asset);
            if (consumableRow.hasProblems()) {
                log.debug("Group has problem asset {}", asset);
                problems = true;
            }

            block.addRow(consumableRow);
            consumableControls.add(consumableRow);
            rowCount++;

            controls.computeIfAbsent(asset, key -> new ArrayList<>()).addAll(consumableControls);
        }
    }

    /**
     * Stores the entity name as the block object, which the grouping loop in fillDetails matches
     * on, and picks the caption by entity type; an unknown type returns a block without a caption.
     */
    private TableBlock<Node> buildConsumableBlock(AssetModel asset) {
        TableBlock<Node> block = new TableBlock<>();
        String consumableEntity = asset.getConsumableTypeEntityTypeName();

        block.setObject(consumableEntity);
        switch (consumableEntity) {

            case "liner":
                block.setCaption(resourceBundle.getString("PartsEditPane.label.recommendedNumberOfMilkings"),
                        resourceBundle.getString("PartsEditPane.label.liners"),
                        scrollPane, container, rowCount, true, resourceBundle.getString("PartsEditPane.label.requestedNumberOfMilkings"));
                break;

            case "filter":
                block.setCaption(resourceBundle.getString("PartsEditPane.label.consumables"),
                        resourceBundle.getString("PartsEditPane.label.milkFilters"),
                        scrollPane, container, rowCount, false, "");
                break;

            // Tubes matching the short milk tube key are captioned in milkings, other tubes in
            // months.
            case "tube":
                Long consumableTypeId = asset.getConsumableTypeId();
                if (Utils.isInstanceKeyFound("Consumable Type Short Milk Tube", consumableTypeId)) { // consumable type short milk tube
                    block.setCaption(resourceBundle.getString("PartsEditPane.label.recommendedNumberOfMilkings"),
                            resourceBundle.getString("PartsEditPane.label.tubes"),
                            scrollPane, container, rowCount, true, resourceBundle.getString("PartsEditPane.label.requestedNumberOfMilkings"));
                } else {
                    block.setCaption(resourceBundle.getString("PartsEditPane.label.recommendedIntervalMonth"),
                            resourceBundle.getString("PartsEditPane.label.tubes"),
                            scrollPane, container, rowCount, true, resourceBundle.getString("PartsEditPane.label.requestedIntervalMonth"));
                }
                break;

            case "oil":
                block.setCaption(resourceBundle.getString("PartsEditPane.label.consumables"),
                        resourceBundle.getString("PartsEditPane.label.vacuumPumpOil"),
                        scrollPane, container, rowCount, false, "");
                break;

            case "cartridge":
                block.setCaption(resourceBundle.getString("PartsEditPane.label.recommendedNumberOfMilkings"),
                        resourceBundle.getString("PartsEditPane.label.cartridges"),
                        scrollPane, container, rowCount, true, resourceBundle.getString("PartsEditPane.label.requestedNumberOfMilkings"));
                break;

            default:
                break;
        } // switch (consumableEntity)
        return block;
    }

    @Override
    public void refreshNotes() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private void initLabelsRecommendedAndRequestedIntervals() {
        // Voluntary or heavy-loaded quotations keep the FXML header texts.
        if (!isVoluntaryOrHeavyLoaded()) {
            txtRecommendedInterval.setWrappingWidth(80);
            txtRecommendedInterval.setText(resourceBundle.getString("partsEditPane.label.maxInterval"));

            txtRecommendedMaxInterval.setWrappingWidth(100);
            txtRecommendedMaxInterval.setText(resourceBundle.getString("partsEditPane.label.recommendedInterval"));

            txtRequestedInterval.setText(resourceBundle.getString("partsEditPane.label.requestedMaxInterval"));
            txtRequestedMaxInterval.setText(resourceBundle.getString("partsEditPane.label.requestedInterval"));
        }
    }

    private boolean isVoluntaryOrHeavyLoaded() {
        final MilkingQuotation milking = (MilkingQuotation) group.getQuotation();
        // The voluntary check comes first, so the maintenance plan is only read for non-voluntary
        // quotations.
        if (milking.isVoluntary()) {
            return true;
        }
        return milking.getMilkingMaintenancePlan().isHeavyLoaded();
    }
}
