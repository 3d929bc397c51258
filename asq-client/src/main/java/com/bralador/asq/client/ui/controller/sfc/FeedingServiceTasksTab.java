/*
 * Builds the feeding service tasks tab of a group. It fills the updated time and the footer sums,
 * then walks each subsystem tree section from its root, adding a TableBlock per installed
 * component with one FeedingServiceTaskEditRow per sfc entry in task priority order. Row lists are
 * stored per asset in the controls map, and rowCount sizes the visible table.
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
import com.bralador.asq.database.entities.Component;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.layout.StackPane;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FeedingServiceTasksTab extends AbstractServiceTasksTab {

  public FeedingServiceTasksTab(GroupsControl parentControl) {
    super(parentControl, "fxml/feeding/serviceTasksTab.fxml");
    loadFxml();
  }

  @Override
  protected void fillDetails() {
    log.debug("calling FeedingServiceTasksTab.fillDetails()...");

    // updated
    if (group.getUpdated() != null) {
      txtUpdated.setText(resourceBundle.getString("groupEditPane.label.updated") + " " + ExtendedStringUtils.convertDateTime(group.getUpdated()));
    } else {
      txtUpdated.setText("");
    }

    String details = generateDetails(group.getPartSum(), group.getConsumableSum());
    tableFooter.setDetails(details);
    String totals = generateTotals(group.getTotalSum(false));
    tableFooter.setTotal(totals);

    // Counts one per row plus one per block caption, then is capped at 11 rows of 34.0 pixels
    // each.
    rowCount = 1;

    // assembly
    for (SubsystemTreeSection treeSection : group.getSubsystemTreeSections()) {
      placeSubsystemBlock(treeSection.getRoot());
    }

    if (rowCount > 11) {
      rowCount = 11;
    }

    //don't allow to scrollPane under floating table footer
    StackPane dummy = new StackPane();
    dummy.setPrefHeight(35);
    dummy.setMinHeight(Double.NEGATIVE_INFINITY);
    dummy.setMinHeight(Double.NEGATIVE_INFINITY);
    container.getChildren().add(dummy);

    scrollPane.setPrefHeight(rowCount * 34.0);
    tablePane.setPrefHeight(rowCount * 34.0);
  }

  @Override
  protected void placeSubsystemBlock(SubsystemTreeNode subsystemTreeNode) {
    SubsystemModel subsystemModel = subsystemTreeNode.getSubsystem();

    for (AssetModel assetModel : subsystemModel.getAssets()) {

      // A fresh list is made for each asset, and put below replaces any earlier list for that
      // asset. Assets without an installed component are still registered, with an empty list.
      List<SfcEditRowControl> assetControls = new ArrayList<>();

      if (assetModel.isComponentInstalled()) {
        Component installedComponent = assetModel.getComponent();

        if (installedComponent != null) {
          // component
          TableBlock<FeedingServiceTaskEditRow> block = new TableBlock<>();
          block.setCaption(subsystemModel.getName(), installedComponent.getName(), scrollPane, container, rowCount, false, "");

          // service tasks, ordered by priority
          List<SfcModel> sfcModels = assetModel.getSfcModelsWithTaskPriorityOrdered();
          for (SfcModel sfcModel : sfcModels) {
            // Every sfc of the asset gets a row, including entries without a part.
            FeedingServiceTaskEditRow editRow = new FeedingServiceTaskEditRow(this);
            editRow.setDetails(sfcModel);

            block.addRow(editRow);
            assetControls.add(editRow);
            rowCount++;
          }

          container.getChildren().add(block);

          // One extra row accounts for the block caption.
          rowCount++;
        }

      }

      controls.put(assetModel, assetControls);
    }

    // for all childrenTreeNode
    placeChildrenSubsystemBlocks(subsystemTreeNode);
  }

  @Override
  public void refreshNotes() {
    throw new UnsupportedOperationException("Not supported yet.");
  }
}
