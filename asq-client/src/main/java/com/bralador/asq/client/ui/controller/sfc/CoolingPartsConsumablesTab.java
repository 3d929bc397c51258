/*
 * Builds and saves the parts and consumables tab of a cooling group. fillDetails writes the
 * updated time and the sum texts, then walks the subsystem tree through placeSubsystemBlock. That
 * method adds one TableBlock per asset with an installed component, and one CoolingPartEditRow per
 * SFC that has a part. Each row is kept in the inherited controls map under its asset, and the
 * shared rowCount sizes the scroll pane. updateGroup later walks the same map, pushes every row's
 * edits into the model and saves the quotation on a background thread, so it only sees rows that
 * fillDetails has placed.
 */
package com.bralador.asq.client.ui.controller.sfc;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.SubsystemTreeNode;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.MaintenancePaneControl;
import com.bralador.asq.client.ui.controller.SystemEditControl;
import com.bralador.asq.client.ui.controller.TableBlock;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Part;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.event.Event;
import javafx.scene.layout.StackPane;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CoolingPartsConsumablesTab extends AbstractPartsConsumablesTab {

    public CoolingPartsConsumablesTab(final GroupsControl parentControl) {
        super(parentControl, "fxml/cooling/partsConsumablesTab.fxml");
        loadFxml();
    }

    @Override
    protected void fillDetails() {
        log.debug("calling CoolingPartsConsumablesTab.fillDetails()...");
        // A group with no updated time gets an empty label instead of a timestamp.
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
        // rowCount starts at 1 and grows by one per row and one per block. One block of three rows
        // ends at 5, which gives the panes 5 * 34 = 170 as preferred height.
        rowCount = 1;
        // When isOptional() reports true, two passes are made, the FALSE one first; otherwise a
        // single pass covers all SFCs.
        boolean anyOptional = isOptional();
        if (anyOptional) {
            placeSubsystemBlockSection(Boolean.FALSE);
            placeSubsystemBlockSection(Boolean.TRUE);
        } else {
            placeSubsystemBlockSection();
        }
        // Caps the height at 11 rows, so 15 counted rows give 11 * 34 = 374 and the rest is
        // reached by scrolling.
        if (rowCount > 11) {
            rowCount = 11;
        }
        // An empty pane of preferred height 35 is appended after the last block as spacing below
        // it.
        StackPane dummy = new StackPane();
        dummy.setPrefHeight(35);
        dummy.setMinHeight(Double.NEGATIVE_INFINITY);
        dummy.setMinHeight(Double.NEGATIVE_INFINITY);
        container.getChildren().add(dummy);
        scrollPane.setPrefHeight(rowCount * 34);
        tablePane.setPrefHeight(rowCount * 34);
    }

    /**
     * optional selects which SFCs get rows: null takes all of them, FALSE only non-optional ones,
     * TRUE only optional ones. With TRUE, an asset that has no optional SFC is skipped whole, so
     * it gets no empty block.
     */
    @Override
    protected void placeSubsystemBlock(final SubsystemTreeNode subsystemTreeNode, final Boolean optional) {
        // the tank volume subsystem is not listed
        if (Utils.isInstanceKeyFound("Subsystem Tank Volume", subsystemTreeNode.getSubsystem().getId())) {
            return;
        }
        SubsystemModel subsystemModel = subsystemTreeNode.getSubsystem();
        for (AssetModel asset : subsystemModel.getAssets()) {
            List<SfcModel> sfcModels = asset.getSfcModels();
            //skip asset if no sfc with provided optional option
            boolean notOptional = optional == null || !optional;
            boolean optionalEnableBySfc = notOptional || sfcModels.stream().anyMatch(SfcModel::isOptional);
            if (!optionalEnableBySfc) {
                continue;
            }
            // Assets without an installed component get no block and no controls entry.
            if (!asset.isComponentInstalled()) {
                continue;
            }
            List<SfcEditRowControl> assetControls = new ArrayList<>();
            Component installedComponent;
            installedComponent = asset.getComponent();
            // A null component adds no block, but the asset still gets a possibly empty entry in
            // controls below.
            if (installedComponent != null) {
                TableBlock<CoolingPartEditRow> block = new TableBlock<>();
                block.setCaption(subsystemModel.getName(), installedComponent.getName(), scrollPane, container,
                        rowCount, false, "");
                block.setMarginTxtSubsystemPrice(720);
                for (SfcModel sfc : sfcModels) {
                    // The Boolean is compared by value with the SFC flag, so FALSE keeps an SFC
                    // whose isOptional() is false.
                    boolean optionalEnable = optional == null || optional == sfc.isOptional();
                    if (sfc.hasPart() && optionalEnable) {
                        Part part = sfc.getPart();
                        log.debug("Part with id = {} proceed", part.getPartId());
                        CoolingPartEditRow editRow = new CoolingPartEditRow(this);
                        editRow.setDetails(sfc);
                        // A single problem row marks the whole group as having problems.
                        if (editRow.hasProblems()) {
                            log.debug("Group has problem part");
                            problems = true;
                        }
                        block.addRow(editRow);
                        assetControls.add(editRow);
                        rowCount++;
                    }
                }
                // The subsystem price is computed after all rows are added, so it covers each of
                // them.
                block.calcSubsystemPrice();
                container.getChildren().add(block);
                rowCount++;
            }
            // concat
            controls.computeIfAbsent(asset, key -> new ArrayList<>()).addAll(assetControls);
        }
        // Child subsystems are handed on with the same optional value, so rowCount and controls
        // keep growing across the tree.
        placeChildrenSubsystemBlocks(subsystemTreeNode, optional);
    }


    @Override
    protected void updateGroup(final Runnable successAction) {
        // The group's updated time is set before the save starts.
        long updated = System.currentTimeMillis();
        group.setUpdated(new Timestamp(updated));
        // problems is recomputed from scratch. Each asset's flag starts at 1 and becomes 2 when
        // any of its rows still reports problems after update() has written that row's values.
        problems = false;
        for (Map.Entry<AssetModel, List<SfcEditRowControl>> entry : controls.entrySet()) {
            List<SfcEditRowControl> assetControls = entry.getValue();
            AssetModel assetModel = entry.getKey();
            assetModel.setRequestIntervalFlag(1);
            for (SfcEditRowControl editRow : assetControls) {
                editRow.update();
                if (editRow.hasProblems()) {
                    assetModel.setRequestIntervalFlag(2);
                    problems = true;
                    log.debug("Group has problem part");
                }
            }
        }
        CoolingQuotation cooling = (CoolingQuotation) group.getQuotation();
        // Auto scrolling and the container stay disabled while the save runs; finalizeTask turns
        // them back on.
        parentControl.getSystemControl().setAutoScrollDisable(true);
        container.setDisable(true);
        showSavingMessage();
        // On success every row leaves edit mode, and the group, system and maintenance panes are
        // refreshed when they exist. Then ON_SAVED_ACTION is fired and successAction runs if one
        // was given.
        SaveQuotationTask task = new SaveQuotationTask("saving quotation", resourceBundle) {
            @Override
            protected void handleSuccess() {
                initButtons();
                for (Map.Entry<AssetModel, List<SfcEditRowControl>> entry : controls.entrySet()) {
                    List<SfcEditRowControl> assetControls = entry.getValue();
                    for (SfcEditRowControl editRow : assetControls) {
                        editRow.toggleEdit(false);
                    }
                }
                getParentGroupEditControl().refresh();
                SystemEditControl coolingSystemEditPane = parentControl.getSystemEditControl();
                if (coolingSystemEditPane != null) {
                    coolingSystemEditPane.refreshPane();
                }
                MaintenancePaneControl coolingMaintenancePane = parentControl.getMaintenancePaneControl();
                if (coolingMaintenancePane != null) {
                    coolingMaintenancePane.refresh();
                }
                Event.fireEvent(CoolingPartsConsumablesTab.this, new Event(ON_SAVED_ACTION));
                showSavedMessage();
                if (successAction != null) {
                    successAction.run();
                }
            }

            // Restores scrolling, the progress indicator, the container and the buttons, and
            // closes the group editor when savedAndClosedAction is set.
            @Override
            protected void finalizeTask() {
                parentControl.getSystemControl().setAutoScrollDisable(false);
                progressIndicator.setVisible(false);
                container.setDisable(false);
                enableButtons();
                if (savedAndClosedAction) {
                    closeActiveGroupEditControl();
                }
            }
        };
        task.setQuotationModelCriteria(cooling);
        // The save runs on a new thread, so the calling UI thread is not blocked while the
        // quotation is written.
        new Thread(task).start();
    }

    @Override
    public void refreshNotes() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
