/*
 * Builds the service tasks tab of a cooling group. fillDetails writes the updated time and the sum
 * texts, then hands the root of every subsystem tree section to placeSubsystemBlock. That method
 * adds one TableBlock per asset with an installed component and one CoolingServiceTaskEditRow per
 * SFC, then passes the child subsystems on. rowCount counts rows and blocks to size the scroll
 * pane, up to 11 rows.
 */
package com.bralador.asq.client.ui.controller.sfc;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.SubsystemTreeNode;
import com.bralador.asq.client.model.SubsystemTreeSection;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.TableBlock;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Component;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.layout.StackPane;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CoolingServiceTasksTab extends AbstractServiceTasksTab {

    public CoolingServiceTasksTab(GroupsControl parentControl) {
        super(parentControl, "fxml/cooling/serviceTasksTab.fxml");
        loadFxml();
    }

    @Override
    protected void fillDetails() {
        log.debug("calling CoolingServiceTasksTab.fillDetails()...");
        if (group.getUpdated() != null) {
            txtUpdated.setText(resourceBundle.getString("groupEditPane.label.updated")
                    + " " + ExtendedStringUtils.convertDateTime(group.getUpdated()));
        } else {
            txtUpdated.setText("");
        }
        String details = generateDetails(group.getPartSum(), group.getConsumableSum());
        tableFooter.setDetails(details);
        String totals = generateTotals(group.getTotalSum(false));
        tableFooter.setTotal(totals);
        // rowCount grows by one per row and one per block. Two blocks of two rows each take it
        // from 1 to 7, so the panes get 7 * 34 = 238.
        rowCount = 1;
        for (SubsystemTreeSection treeSection : group.getSubsystemTreeSections()) {
            placeSubsystemBlock(treeSection.getRoot());
        }
        // More than 11 counted rows are capped, leaving the rest to scrolling.
        if (rowCount > 11) {
            rowCount = 11;
        }
        // An empty pane of preferred height 35 goes below the last block.
        StackPane dummy = new StackPane();
        dummy.setPrefHeight(35);
        dummy.setMinHeight(Double.NEGATIVE_INFINITY);
        dummy.setMinHeight(Double.NEGATIVE_INFINITY);
        container.getChildren().add(dummy);
        scrollPane.setPrefHeight(rowCount * 34);
        tablePane.setPrefHeight(rowCount * 34);
    }

    @Override
    protected void placeSubsystemBlock(final SubsystemTreeNode subsystemTreeNode) {
        // the tank volume subsystem is not listed
        if (Utils.isInstanceKeyFound("Subsystem Tank Volume", subsystemTreeNode.getSubsystem().getId())) {
            return;
        }
        SubsystemModel subsystemModel = subsystemTreeNode.getSubsystem();
        for (AssetModel assetModel : subsystemModel.getAssets()) {
            List<SfcEditRowControl> assetControls = new ArrayList<>();
            if (assetModel.isComponentInstalled()) {
                Component installedComponent = assetModel.getComponent();
                if (installedComponent != null) {
                    TableBlock<CoolingServiceTaskEditRow> block = new TableBlock<>();
                    block.setCaption(subsystemModel.getName(), installedComponent.getName(), scrollPane, container,
                            rowCount, false, "");
                    // Every SFC of the asset gets a row in task-priority order, with no filter on
                    // parts or the optional flag.
                    List<SfcModel> sfcModels = assetModel.getSfcModelsWithTaskPriorityOrdered();
                    for (SfcModel sfcModel : sfcModels) {
                        CoolingServiceTaskEditRow editRow = new CoolingServiceTaskEditRow(this);
                        editRow.setDetails(sfcModel);
                        block.addRow(editRow);
                        assetControls.add(editRow);
                        rowCount++;
                    }
                    container.getChildren().add(block);
                    rowCount++;
                }
            }
            // put replaces any earlier list for the asset, and an asset without an installed
            // component still gets an empty entry.
            controls.put(assetModel, assetControls);
        }
        placeChildrenSubsystemBlocks(subsystemTreeNode);
    }

    @Override
    public void refreshNotes() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
