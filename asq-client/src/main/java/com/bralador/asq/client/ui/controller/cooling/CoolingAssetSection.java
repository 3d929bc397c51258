/*
 * Lays out, in a grid, the asset edit panes for one asset ordinal across a subsystem tree, one
 * 40-pixel row per pane shown, and keeps the grid in step as installed components change.
 * placeRootAssetEditPane builds the root row and then walks the tree depth-first. It adds a
 * child's row only when the parent's asset has a component installed and the child has compatible
 * components. refresh repeats that walk, inserting or removing rows and shifting the row indices
 * of the nodes after them. Two shared fields track the grid: rowIndex holds the next row, and
 * sectionHeight holds the total height. Tank body assets also push their quantity and
 * single-choice defaults into the other panes in the grid.
 */
package com.bralador.asq.client.ui.controller.cooling;

import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.SubsystemTreeNode;
import com.bralador.asq.client.ui.controller.AbstractAssetEditPane;
import com.bralador.asq.client.ui.controller.AbstractAssetSection;
import com.bralador.asq.client.ui.controller.AssetEditPane;
import com.bralador.asq.client.ui.controller.AssetEditPaneBuilder;
import com.bralador.asq.client.ui.controller.MultiAssetSection;
import com.bralador.asq.client.util.Utils;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.RowConstraints;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CoolingAssetSection extends AbstractAssetSection {

  public CoolingAssetSection(MultiAssetSection multiSection, Integer assetOrdnum, boolean first) {
    super(multiSection, assetOrdnum, first);
  }

  @Override
  protected final void placeRootAssetEditPane() {
    SubsystemTreeNode rootNode = multiSection.getRootNode();
    AssetModel assetModel = rootNode.getSubsystem().getAsset(assetOrdnum);

    RowConstraints row = new RowConstraints(40.0);
    gridPane.getRowConstraints().add(row);
    HBox hBox = buildHBoxSubsystemName(rootNode.getSubsystem(), false);
    gridPane.add(hBox, 0, rowIndex);
    rootPane = AssetEditPaneBuilder.create().withAsset(assetModel).withParentTab(multiSection.getParentTab()).withAssetOrdnum(assetOrdnum).withAssetSection(this).setFirst(first).build();
    // The root pane is filled with load(), while child panes use fillDetails() in
    // insertEditPaneToGrid.
    rootPane.load();
    addToAssetEditPanes(rootNode, rootPane);
    gridPane.add(rootPane.getPane(), 1, rowIndex);
    // rowIndex and sectionHeight advance together, one row and 40.0 per pane placed.
    rowIndex++;
    sectionHeight += 40.0;

    placeChildren(rootNode);
    applyStyles();
  }

  private void placeChildren(SubsystemTreeNode subsystemTreeNode) {
    AssetModel assetModel = subsystemTreeNode.getSubsystem().getAsset(assetOrdnum);
    // Children are visited only when this asset has a component installed; otherwise the whole
    // subtree gets no rows.
    if (assetModel.isComponentInstalled()) {
      for (SubsystemTreeNode childSubsystemTreeNode : subsystemTreeNode.getChildren()) {
        placeChildAssetEditPane(childSubsystemTreeNode);
      }
    }
  }

  private void placeChildAssetEditPane(SubsystemTreeNode subsystemTreeNode) {
    AssetModel assetModel = subsystemTreeNode.getSubsystem().getAsset(assetOrdnum);
    assetModel.loadCompatibleComponents();
    if (!assetModel.getAssetItemList().getCompatibleAssetItems().isEmpty()) {
      insertEditPaneToGrid(subsystemTreeNode, false);
      placeChildren(subsystemTreeNode);
    } else {
      // A child with no compatible components is passed to addToAssetEditPanes with a null pane,
      // and its own children are not placed.
      addToAssetEditPanes(subsystemTreeNode, null);
    }
  }

  /**
   * Refresh whole section.
   */
  @Override
  public void refresh() {
    SubsystemTreeNode rootNode = multiSection.getRootNode();
    // The walk restarts at row 1, the row below the root. Each pane shown either already sits at
    // rowIndex and is skipped past, or is inserted there. So the walk must visit nodes in the same
    // depth-first order used for placement.
    rowIndex = 1;
    for (SubsystemTreeNode childSubsystemTreeNode : rootNode.getChildren()) {
      refreshEditPane(childSubsystemTreeNode);
    }
    applyStyles();
  }

  private void refreshEditPane(SubsystemTreeNode subsystemTreeNode) {
    boolean showEditPane = false;
    List<AssetItem> compatibleItems = null;
    // A node is shown only when its parent's asset has a component installed and it has at least
    // one compatible item. Nodes without a parent stay hidden here.
    if (subsystemTreeNode.getParent() != null) {
      AssetModel parentModel = subsystemTreeNode.getParent().getSubsystem().getAsset(assetOrdnum);
      showEditPane = parentModel.isComponentInstalled();
    }
    AssetModel assetModel = subsystemTreeNode.getSubsystem().getAsset(assetOrdnum);
    AssetEditPane editPane = getFromAssetEditPanes(subsystemTreeNode, assetModel);
    if (showEditPane) {
      assetModel.loadCompatibleComponents();
      compatibleItems = assetModel.getAssetItemList().getCompatibleAssetItems();
      showEditPane = !compatibleItems.isEmpty();
    }
    if (showEditPane) {
      if (editPane == null) {
        insertEditPaneToGrid(subsystemTreeNode, true);
      } else {
        // An existing pane is taken to be already at rowIndex, so the cursor just moves past it.
        rowIndex++;
      }
    } else {
      if (editPane != null) {
        removeEditPaneFromGrid(subsystemTreeNode, editPane);
      }
    }
    // Children are walked whether or not this node's pane is shown. Each child decides from its
    // own parent's installed state.
    refreshChildren(subsystemTreeNode);
    log.debug("section height = {}", sectionHeight);
  }

  private void refreshChildren(SubsystemTreeNode subsystemTreeNode) {
    for (SubsystemTreeNode childSubsystemTreeNode : subsystemTreeNode.getChildren()) {
      refreshEditPane(childSubsystemTreeNode);
    }
  }

  private void insertEditPaneToGrid(SubsystemTreeNode subsystemTreeNode, boolean refresh) {
    SubsystemModel subsystem = subsystemTreeNode.getSubsystem();
    AssetModel assetModel = subsystem.getAsset(assetOrdnum);
    RowConstraints row = new RowConstraints(40.0);
    gridPane.getRowConstraints().add(row);
    // On refresh, every node at or below rowIndex moves down one row to free the slot, e.g.
    // inserting at row 2 moves rows 2 and 3 to 3 and 4. Initial placement appends at the end, so
    // it needs no shift.
    if (refresh) {
      for (Node node : gridPane.getChildren()) {
        if (GridPane.getRowIndex(node).compareTo(rowIndex) >= 0) {
          GridPane.setRowIndex(node, GridPane.getRowIndex(node) + 1);
        }
      }
    }
    // The cleaning unit subsystem passes false to buildHBoxSubsystemName; every other child passes
    // true.
    boolean isRootNode = Utils.isInstanceKeyFound("Subsystem Cleaning Unit for Cooling System", subsystem.getId());
    HBox hBox = buildHBoxSubsystemName(subsystem, !isRootNode);
    gridPane.add(hBox, 0, rowIndex);

    AssetEditPane editPane = AssetEditPaneBuilder.create().withAsset(assetModel).withParentTab(multiSection.getParentTab()).withAssetOrdnum(assetOrdnum).withAssetSection(this).setChild(true).build();
    editPane.fillDetails();
    gridPane.add(editPane.getPane(), 1, rowIndex);
    rowIndex++;
    addToAssetEditPanes(subsystemTreeNode, editPane);
    sectionHeight += 40.0;
  }

  private void removeEditPaneFromGrid(SubsystemTreeNode subsystemTreeNode, AssetEditPane editPane) {
    removeFromAssetEditPanes(subsystemTreeNode, editPane);
    editPane.clearAsset();
    Iterator<Node> iterator = gridPane.getChildren().iterator();
    // The removed pane's row is read before any node is removed. Every node in that row (its name
    // box and pane) is removed through the iterator, and every node below moves up one, e.g.
    // deleting row 3 turns rows 4 and 5 into 3 and 4.
    int deletedRowIndex = GridPane.getRowIndex(editPane.getPane());
    while (iterator.hasNext()) {
      Node node = iterator.next();
      if (GridPane.getRowIndex(node).compareTo(deletedRowIndex) == 0) {
        iterator.remove();
      }
      if (GridPane.getRowIndex(node).compareTo(deletedRowIndex) > 0) {
        GridPane.setRowIndex(node, GridPane.getRowIndex(node) - 1);
      }
    }
    // All row constraints are the same 40.0 height, so dropping the last one is enough to shrink
    // the grid by one row.
    gridPane.getRowConstraints().remove(gridPane.getRowConstraints().size() - 1);
    sectionHeight -= 40.0;
  }

  /**
   * Set the number of equipments to be installed for subsystems downstream of
   * this asset. The count is set to the quantity selected in the quantity
   * control for this asset
   * 
   * @param assetModel the asset whose children subsystems are to be set the
   *          count
   */
  @Override
  public void setChildSubsystemsCounts(AssetModel assetModel) {
    if (assetModel.getSubsystem() == null) {
      return;
    }
    // Only tank body subsystems pass on their quantity. A null quantity becomes an empty string;
    // otherwise BigDecimal.toString is used, so 2.50 is passed as "2.50".
    if (Utils.isInstanceKeyFound("Subsystem Tank Body", assetModel.getSubsystem().getId())
            || Utils.isInstanceKeyFound("Subsystem Tank Body for Buffer System", assetModel.getSubsystem().getId())) {
      String count;
      BigDecimal quantity = assetModel.getQuantity();
      count = quantity != null ? quantity.toString() : "";
      // Only grid children that are AbstractAssetEditPane instances with a model and subsystem get
      // the count. Tank volume and cooling dosing pump panes keep their own.
      for (Node node : gridPane.getChildren()) {
        if (node instanceof AbstractAssetEditPane) {
          AbstractAssetEditPane assetEditPane = (AbstractAssetEditPane) node;
          AssetModel childAssetModel = assetEditPane.getAssetModel();
          if (childAssetModel != null && childAssetModel.getSubsystem() != null) {
            if (!Utils.isInstanceKeyFound("Subsystem Tank Volume", childAssetModel.getSubsystem().getId())
                    && !Utils.isInstanceKeyFound("Subsystem Dosing Pump for Cooling System", childAssetModel.getSubsystem().getId())) {
              assetEditPane.setCountText(count);
            }
          }
        }
      }
    }
  }

  /**
   * For tank body assets, gives each edit pane in the grid a default selection when its model
   * shows exactly one visible item. Every AssetEditPane node found here must be a
   * CoolingAssetEditPane, because of the cast below.
   */
  public void setChildSubsystemsDefaultSelections(AssetModel assetModel) {
    if (assetModel.getSubsystem() == null) {
      return;
    }
    if (Utils.isInstanceKeyFound("Subsystem Tank Body", assetModel.getSubsystem().getId())
            || Utils.isInstanceKeyFound("Subsystem Tank Body for Buffer System", assetModel.getSubsystem().getId())) {
      for (Node node : gridPane.getChildren()) {
        if (node instanceof AssetEditPane) {
          AssetEditPane editPane = (AssetEditPane) node;
          AssetModel childAssetModel = editPane.getAssetModel();
          if (childAssetModel != null && childAssetModel.getSubsystem() != null) {
            List<AssetItem> compatibleItems = childAssetModel.getAssetItemList().getVisibleAssetItems();
            log.debug("editPane = {}", editPane);
            log.debug("compatibleItems.size() = {}", compatibleItems.size());
            // With zero or several visible items, the pane is left as it is.
            if (compatibleItems.size() == 1) {
              log.debug("Asset {} set default component to {}", assetModel, compatibleItems.get(0));
              ((CoolingAssetEditPane) editPane).setDefaultAssetItem((compatibleItems.get(0)));
            }
          }
        }
      }
    }
  }
}
