/*
 * Lists every service-task SFC of a milking group as editable rows, grouped into one table block
 * per asset with an installed component. setGroup clears old rows, reads the quotation's voluntary
 * flag and calls fillDetails. fillDetails writes the date and footer, then walks the subsystem
 * tree through placeSubsystemBlock, counting rows to size the scroll area. Voluntary quotations
 * get VmsServiceTaskEditRow rows and others get MilkingServiceTaskEditRow. updateGroup pushes
 * every row into its model, flags assets whose rows show problems and saves the quotation on a
 * background thread. On success it takes rows out of edit mode and refreshes the related panes.
 */
package com.bralador.asq.client.ui.controller.sfc;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.SubsystemTreeNode;
import com.bralador.asq.client.model.SubsystemTreeSection;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.MaintenancePaneControl;
import com.bralador.asq.client.ui.controller.SystemEditControl;
import com.bralador.asq.client.ui.controller.TableBlock;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.database.entities.Component;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MilkingServiceTasksTab extends AbstractServiceTasksTab {

        /**
         * Set in setGroup before any row is built; it chooses the row class for the whole group.
         */
        private boolean isVoluntary;

        /**
         * Creates the tab and loads its FXML.
         *
         * @param parentControl the parent control
         */
        public MilkingServiceTasksTab(GroupsControl parentControl) {
            super(parentControl, "fxml/milking/serviceTasksTab.fxml");
            // The FXML is loaded in the constructor, so the injected container and panes exist
            // before setGroup is called.
            loadFxml();
        }

        @Override
        public void setGroup(GroupModel group) {
            this.group = group;
            // Clear stale data
            PlatformHelper.deepClearChildren(container);
            // Both the visible rows and the asset-to-rows map are emptied, so switching groups
            // does not add rows from the previous group.
            controls.clear();

            // The group's quotation must be a MilkingQuotation, or the cast throws
            // ClassCastException.
            MilkingQuotation milking = (MilkingQuotation) group.getQuotation();
            isVoluntary = milking.isVoluntary();

            fillDetails();
        }

        @Override
        protected void fillDetails() {
            log.debug("calling MilkingServiceTasksTab.fillDetails()...");
            // Show update date
            if (group.getUpdated() == null) {
                txtUpdated.setText("");
            } else {
                txtUpdated.setText(resourceBundle.getString("groupEditPane.label.updated") + " " + ExtendedStringUtils.convertDateTime(group.getUpdated()));
            }

            String details = generateDetails(group.getPartSum(), group.getConsumableSum());
            tableFooter.setDetails(details);
            String totals = generateTotals(group.getTotalSum(false));
            tableFooter.setTotal(totals);

            // Counting starts at 1. Each SFC row adds 1 and each asset block adds 1 more. One
            // asset with 3 SFCs gives 5 and a height of 170. Two assets with 6 SFCs each give 15,
            // which is capped to 11, giving 374.
            rowCount = 1;
            for (SubsystemTreeSection treeSection : group.getSubsystemTreeSections()) {
                placeSubsystemBlock(treeSection.getRoot());
            }
            // Limit the visible table height to 11 rows
            if (rowCount > 11) {
                rowCount = 11;
            }
            // A 35-pixel spacer is appended after all blocks; it is not included in rowCount.
            StackPane dummy = new StackPane();
            dummy.setPrefHeight(35.0);
            dummy.setMinHeight(Double.NEGATIVE_INFINITY);
            dummy.setMinHeight(Double.NEGATIVE_INFINITY);
            container.getChildren().add(dummy);

            scrollPane.setPrefHeight(rowCount * 34);
            tablePane.setPrefHeight(rowCount * 34);

        }

        /**
         * Overridden. Create SfcEditRows in place of Asset blocks.
         */
        @Override
        protected void placeSubsystemBlock(SubsystemTreeNode subsystemTreeNode) {
            SubsystemModel subsystemModel = subsystemTreeNode.getSubsystem();
            // Every asset of the subsystem gets a map entry, even when it has no installed
            // component or no SFCs, so updateGroup visits it and sets its flag.
            for (AssetModel asset : subsystemModel.getAssets()) {
                List<SfcEditRowControl> assetControls = new ArrayList<>();
                // Only assets with an installed component get rows
                if (asset.isComponentInstalled()) {
                    Component installedComponent = asset.getComponent();
                    // An asset marked installed but with a null component gets no block and an
                    // empty row list.
                    if (installedComponent != null) {
                        TableBlock<Node> block = new TableBlock<>();
                        // The block caption shows the subsystem name and the installed component
                        // name.
                        block.setCaption(
                                subsystemModel.getName(),
                                installedComponent.getName(),
                                scrollPane, container, rowCount, false, "");
                        // This can be List as it is ordered already
                        List<SfcModel> sfcModels = asset.getSfcModelsWithTaskPriorityOrdered();
                        for (SfcModel sfcModel : sfcModels) {
                            // Row type depends on voluntary status
                            if (isVoluntary) {
                                VmsServiceTaskEditRow editRow = new VmsServiceTaskEditRow(this);
                                editRow.setDetails(sfcModel);
                                block.addRow(editRow);
                                // Collect rows to controls map
                                assetControls.add(editRow);
                            } else {
                                MilkingServiceTaskEditRow editRow = new MilkingServiceTaskEditRow(this);
                                editRow.setDetails(sfcModel);
                                block.addRow(editRow);
                                // Collect rows to controls map
                                assetControls.add(editRow);
                            }
                            rowCount++;
                        }
                        // The block is added only after all its rows exist, and only for assets
                        // that produced one.
                        container.getChildren().add(block);
                        // Increase RowCount to accommodate an addition empty row
                        rowCount++;
                    }
                }
                // Collect controls for the given Asset.
                // We could have still no controls, but we need the key present.
                controls.put(asset, assetControls);
            }
            // Child subsystems are placed after this node's assets, so blocks follow the tree
            // order.
            placeChildrenSubsystemBlocks(subsystemTreeNode);
        }

        /**
         * Write the table rows back to the entities and save the quotation
         */
        @Override
        protected void updateGroup(final Runnable successAction) {
            long updated = System.currentTimeMillis();
            // The update time is set before the rows are read, so it is saved even when rows
            // report problems.
            group.setUpdated(new Timestamp(updated));
            problems = false;
            for (Map.Entry<AssetModel, List<SfcEditRowControl>> entry : controls.entrySet()) {
                List<SfcEditRowControl> assetControls = entry.getValue();
                AssetModel asset = entry.getKey();
                // Each asset starts at flag 1 and moves to 2 if any of its rows shows a warning;
                // problems becomes true if any asset does.
                asset.setRequestIntervalFlag(1);
                for (SfcEditRowControl editRow : assetControls) {
                    // update runs before hasProblems, but it does not change the warning icon, so
                    // the check reflects what the row last displayed.
                    editRow.update();
                    if (editRow.hasProblems()) {
                        asset.setRequestIntervalFlag(2);
                        problems = true;
                        log.debug("Group has problem asset {}", asset);
                    }
                }
            }
            MilkingQuotation milking = (MilkingQuotation) group.getQuotation();

            // Auto-scroll stays disabled for the whole save and is restored in finalizeTask.
            parentControl.getSystemControl().setAutoScrollDisable(true);

            showSavingMessage();
            SaveQuotationTask task = new SaveQuotationTask("saving quotation", resourceBundle) {
                @Override
                protected void handleSuccess() {
                    // On success, each row leaves edit mode and redisplays the values update just
                    // stored.
                    initButtons();

                    for (Map.Entry<AssetModel, List<SfcEditRowControl>> entry : controls.entrySet()) {
                        List<SfcEditRowControl> assetControls = entry.getValue();
                        for (SfcEditRowControl editRow : assetControls) {
                            editRow.toggleEdit(false);
                        }
                    }

                    // After the save the delivery plan is marked obsolete, and the group, system
                    // and maintenance panes are refreshed; the last two only if present.
                    group.getQuotation().setDeliveryPlanObsolete();

                    parentControl.getActiveGroupEditControl().refresh();
                    SystemEditControl milkingSystemEditPane = parentControl.getSystemEditControl();
                    if (milkingSystemEditPane != null) milkingSystemEditPane.refreshPane();

                    MaintenancePaneControl milkingMaintenancePane = parentControl.getMaintenancePaneControl();
                    if (milkingMaintenancePane != null) milkingMaintenancePane.refresh();

                    Event.fireEvent(MilkingServiceTasksTab.this, new Event(MilkingServiceTasksTab.ON_SAVED_ACTION));
                    showSavedMessage();
                    // successAction runs only here, after a successful save, never directly from
                    // updateGroup.
                    if (successAction != null) {
                        successAction.run();
                    }
                }

                @Override
                protected void finalizeTask() {
                    // Restores auto-scroll, hides the progress indicator and re-enables buttons.
                    // It closes the active group editor when savedAndClosedAction is set.
                    parentControl.getSystemControl().setAutoScrollDisable(false);
                    progressIndicator.setVisible(false);
                    enableButtons();
                    if (savedAndClosedAction) {
                        closeActiveGroupEditControl();
                    }
                }
            };
            task.setQuotationModelCriteria(milking);
            // The save runs on a new plain thread, so updateGroup returns before the quotation is
            // stored.
            new Thread(task).start();
        }

        @Override
        public void refreshNotes() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

}
