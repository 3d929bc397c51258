/*
 * Lays out one asset of a subsystem tree as grid rows, each holding a subsystem name box in column
 * 0 and an asset edit pane in column 1, starting with the root node of `multiSection` and
 * descending into children. Placement and refresh both walk the tree depth-first in the same
 * order. They visit a node's own asset, then for multi-selection subsystems the extra assets whose
 * parent ordnum matches, then that node's children. `rowIndex`, `sectionHeight`, the grid's row
 * constraints and the asset-edit-pane registry are shared state that every insert and removal
 * updates together. Refresh only inserts or removes rows whose show decision has changed and steps
 * past rows that stay.
 */
package com.bralador.asq.client.ui.controller.feeding;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.SubsystemTreeNode;
import com.bralador.asq.client.ui.controller.AbstractAssetEditPane;
import com.bralador.asq.client.ui.controller.AbstractAssetSection;
import com.bralador.asq.client.ui.controller.AssetEditPane;
import com.bralador.asq.client.ui.controller.AssetEditPaneBuilder;
import com.bralador.asq.client.ui.controller.MultiAssetSection;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.utils.Constants;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.RowConstraints;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FeedingAssetSection extends AbstractAssetSection {

  public FeedingAssetSection(MultiAssetSection multiSection,
                             Integer assetOrdnum, boolean first) {
    super(multiSection, assetOrdnum, first);
  }

  @Override
  protected final void placeRootAssetEditPane() {
    SubsystemTreeNode rootNode = multiSection.getRootNode();
    // The root asset is taken by this section's own `assetOrdnum`, so each section instance shows
    // one asset of the root subsystem.
    AssetModel assetModel = rootNode.getSubsystem().getAsset(assetOrdnum);

    // height
    RowConstraints row = new RowConstraints(40.0);
    // Every row gets a 40.0 preferred height, and `sectionHeight` grows by the same 40.0 further
    // down so the two stay in step.
    gridPane.getRowConstraints().add(row);

    // place subsystem name
    final HBox hBox = buildHBoxSubsystemName(rootNode.getSubsystem(), false);
    gridPane.add(hBox, 0, rowIndex);

    // create and place asset edit pane
    rootPane = AssetEditPaneBuilder.create()
      .withAsset(assetModel).withParentTab(multiSection.getParentTab()).withAssetOrdnum(assetOrdnum)
      .withAssetSection(this).setFirst(first).build();
    // The root pane is initialised with `load()`, while child panes use `fillDetails()` in
    // `insertEditPaneToGrid`.
    rootPane.load();
    addToAssetEditPanes(rootNode, rootPane); // simple to get/remove later
    gridPane.add(rootPane.getPane(), 1, rowIndex);

    rowIndex++;

    sectionHeight += 40.0;

    // Children are placed after `rowIndex` has moved past the root, so they appear below it.
    placeChildren(rootNode, assetOrdnum);
    applyStyles();
  }

  /**
   * A subtree is descended into only when the asset at this ordnum has a component installed;
   * otherwise none of its children get rows.
   */
  private void placeChildren(SubsystemTreeNode subsystemTreeNode, Integer currentAssetOrdnum) {
    AssetModel assetModel = subsystemTreeNode.getSubsystem().getAsset(currentAssetOrdnum);
    if (assetModel.isComponentInstalled()) {
      for (SubsystemTreeNode childSubsystemTreeNode : subsystemTreeNode.getChildren()) {
        placeChildAssetEditPane(childSubsystemTreeNode, currentAssetOrdnum);
      }
    }
  }

  /**
   * Places the pane for the asset at `currentAssetOrdnum`. For multi-selection subsystems it then
   * places one more pane for each asset whose parent ordnum is `currentAssetOrdnum`, in list
   * order.
   */
  private void placeChildAssetEditPane(SubsystemTreeNode subsystemTreeNode,
                                       Integer currentAssetOrdnum) {

    // create and place asset edit pane
    SubsystemModel subsystemModel = subsystemTreeNode.getSubsystem();

    // Ordnums above `BASIC_ASSET_ORDNUM` are resolved together with this section's ordnum; see
    // `getAssetModelByOrdnum`.
    AssetModel assetModel = getAssetModelByOrdnum(subsystemModel, currentAssetOrdnum);
    placeChildAssetEditPane(subsystemTreeNode, assetModel);

    // show asset edit panes one below one if asset qty is more than 1
    if (Utils.isChildAssetSectionForMultiSelection(subsystemModel.getId())) {
      List<AssetModel> assetModelsForMultiSelections =
              subsystemModel.getAssetsByParentAssetOrdnum(currentAssetOrdnum);
      if (!assetModelsForMultiSelections.isEmpty()) {
        assetModelsForMultiSelections.forEach(assetModelForMultiSelection ->
                placeChildAssetEditPane(subsystemTreeNode, assetModelForMultiSelection));
      }
    }
  }

  /**
   * `loadCompatibleComponents` must run before the compatible list is read. An asset with no
   * compatible items gets no row, only a registry entry with a null pane.
   */
  private void placeChildAssetEditPane(SubsystemTreeNode subsystemTreeNode, AssetModel assetModel) {
    assetModel.loadCompatibleComponents();

    if (!assetModel.getAssetItemList().getCompatibleAssetItems().isEmpty()) {
      Component component = assetModel.getComponent(); // installed component
      // The hose check applies only when no component is installed. With compatible items and an
      // installed component, the pane is always placed.
      if (component == null) {
        // hose is not installed
        if (Utils.isInstanceKeyFound("Subsystem Feeding Station Hose", assetModel.getSubsystem().getId())) {

          // get the component installed on the parent node
          Long parentComponentId = subsystemTreeNode.getParent().getSubsystem().getAsset(assetModel.getAssetOrdnum()).
                  getComponent().getId();
          // do not show asset edit pane, if IFS OR Internal controller on parent
          if (Utils.isInstanceKeyFound("Component IFS", parentComponentId) ||
                  Utils.isInstanceKeyFound("Component Internal", parentComponentId) ) {
           return;
          }
        }
      }

      // create and place asset edit pane
      insertEditPaneToGrid(subsystemTreeNode, assetModel, false);

      // Recursion continues only below an installed component, and it passes this asset's own
      // ordnum so grandchildren are matched to it.
      if (component != null) {
        placeChildren(subsystemTreeNode, assetModel.getAssetOrdnum());
      }
    } else {
      addToAssetEditPanes(subsystemTreeNode, null); // needed for correct refresh
    }
  }

  @Override
  public void refresh() {
    final SubsystemTreeNode rootNode = multiSection.getRootNode();
    // Refresh leaves the root row alone and recounts child rows from 1, advancing `rowIndex`
    // exactly as placement did.
    rowIndex = 1;
    for (SubsystemTreeNode childSubsystemTreeNode :
      rootNode.getChildren()) {
      refreshEditPane(childSubsystemTreeNode);
    }
    applyStyles();
  }

  private void refreshEditPane(SubsystemTreeNode subsystemTreeNode) {
    // The section's own ordnum is refreshed first and the multi-selection assets after it, the
    // same order `placeChildAssetEditPane` used, so `rowIndex` lines up with existing rows.
    refreshEditPane(subsystemTreeNode, assetOrdnum);

    // show asset edit panes one below one if asset qty is more than 1
    SubsystemModel subsystemModel = subsystemTreeNode.getSubsystem();
    if (Utils.isChildAssetSectionForMultiSelection(subsystemModel.getId())) {
      List<AssetModel> assetModelsForMultiSelections =
              subsystemModel.getAssetsByParentAssetOrdnum(assetOrdnum);

      if (!assetModelsForMultiSelections.isEmpty()) {
        assetModelsForMultiSelections.forEach(asset ->
                refreshEditPane(subsystemTreeNode, asset.getAssetOrdnum()));
      }
    }
  }

  // some new sets/children can appear with the change of component in parent asset
  // or their qty can be changed
  // we must create or remove corresponding edit panes only when
  // false/true determined by isShowEditPane() has changed compared to previous value
  private void refreshEditPane(SubsystemTreeNode subsystemTreeNode, Integer currentAssetOrdnum) {

    AssetModel assetModel = getAssetModelByOrdnum(subsystemTreeNode, currentAssetOrdnum);
    // Depth-first order: the node's own row is settled before its children, whose rows lie below
    // it.
    refreshEditPane(subsystemTreeNode, assetModel);

    refreshChildren(subsystemTreeNode, currentAssetOrdnum);

    log.debug("section height = {}", sectionHeight);
  }

  private AssetModel getAssetModelByOrdnum(SubsystemTreeNode subsystemTreeNode, Integer currentAssetOrdnum) {
    return getAssetModelByOrdnum(subsystemTreeNode.getSubsystem(), currentAssetOrdnum);
  }

  private AssetModel getAssetModelByOrdnum(SubsystemModel subsystemModel, Integer currentAssetOrdnum) {
    // Example: an ordnum at or below `BASIC_ASSET_ORDNUM` uses the plain one-argument lookup. An
    // ordnum above it uses the three-argument lookup with this section's ordnum and false.
    return currentAssetOrdnum > Constants.BASIC_ASSET_ORDNUM ?
            subsystemModel.getAsset(currentAssetOrdnum, this.assetOrdnum, false) :
            subsystemModel.getAsset(currentAssetOrdnum);
  }

  private void refreshEditPane(SubsystemTreeNode subsystemTreeNode, AssetModel assetModel) {

    // A pane is shown only when the parent conditions hold and the asset has at least one
    // compatible component. The compatible list is loaded before it is checked.
    boolean showPane = isShowEditPane(subsystemTreeNode, assetModel);
    if (showPane) {
      assetModel.loadCompatibleComponents();
      showPane = !assetModel.getAssetItemList().getCompatibleAssetItems().isEmpty();
    }
    AssetEditPane editPane = getFromAssetEditPanes(subsystemTreeNode, assetModel);

    // Four cases. Shown and absent inserts at `rowIndex`; shown and present just steps past its
    // row; hidden and present removes it without advancing, because later rows move up; hidden and
    // absent does nothing.
    if (showPane) {
      if (editPane == null) {
        insertEditPaneToGrid(subsystemTreeNode, assetModel, true);
      } else {
        rowIndex++;
      }
    } else {
      if (editPane != null) {
        // remove
        removeEditPaneFromGrid(subsystemTreeNode, editPane);
      }
    }
  }

  /**
   * Returns false for any node without a parent. Otherwise it looks up the parent asset matching
   * the child's ordnum and follows whether that parent has a component installed, except that a
   * Feeding Station parent whose component is not CFR100 hides its children.
   */
  private boolean isShowEditPane(SubsystemTreeNode subsystemTreeNode, AssetModel childAssetModel) {
    final SubsystemTreeNode parent = subsystemTreeNode.getParent();
    if (parent != null) {
      SubsystemModel parentSubsystemModel = parent.getSubsystem();
      // This local holds the child asset's ordnum and shadows the section's `assetOrdnum` field.
      Integer assetOrdnum = childAssetModel.getAssetOrdnum();
      Integer parentAssetOrdnum = childAssetModel.getParentAssetOrdnum();

      // The three-argument lookup with true is used only when the child ordnum is above
      // `BASIC_ASSET_ORDNUM` and the parent ordnum is 0 or more.
      AssetModel parentModel = (assetOrdnum > Constants.BASIC_ASSET_ORDNUM && parentAssetOrdnum >= 0) ?
              parentSubsystemModel.getAsset(assetOrdnum, parentAssetOrdnum, true) :
              parentSubsystemModel.getAsset(assetOrdnum);

      // do not show children of a feeding station if installed controller is not CFR100
      Component parentComponent = parentModel.getComponent();
      if (parentComponent != null) {
        if (Utils.isInstanceKeyFound("Subsystem Feeding Station", parentSubsystemModel.getId()) &&
                !Utils.isInstanceKeyFound("Component CFR100", parentComponent.getId()) ) {
          return false;
        }
      }

      return parentModel.isComponentInstalled();
    }
    return false;
  }

  private void refreshChildren(SubsystemTreeNode subsystemTreeNode, Integer currentAssetOrdnum) {
    for (SubsystemTreeNode childSubsystemTreeNode :
      subsystemTreeNode.getChildren()) {
      refreshEditPane(childSubsystemTreeNode, currentAssetOrdnum);
    }
  }

  /**
   * Adds a name box and a new child edit pane at `rowIndex`, then advances `rowIndex` and
   * `sectionHeight`. The new row constraint is appended at the end, which is harmless because all
   * rows are 40.0 high.
   */
  private void insertEditPaneToGrid(SubsystemTreeNode subsystemTreeNode, AssetModel assetModel,
                                    boolean refresh) {

    // height
    RowConstraints row = new RowConstraints(40.0);
    gridPane.getRowConstraints().add(row);

    // forced refresh after changing component in parent asset edit pane,
    // so we have to shift rows
    if (refresh) {
      // During refresh, every node at `rowIndex` or below moves down one first. Example: with
      // `rowIndex` 3, nodes on rows 3 and 4 move to 4 and 5, and the new pair takes row 3.
      for (javafx.scene.Node node : gridPane.getChildren()) {
        if (GridPane.getRowIndex(node).compareTo(rowIndex) >= 0) {
          GridPane.setRowIndex(node, GridPane.getRowIndex(node) + 1);
        }
      }
    }

    // place subsystem name
    final HBox hBox = buildHBoxSubsystemName(subsystemTreeNode.getSubsystem(), true);
    gridPane.add(hBox, 0, rowIndex);

    // create and place asset edit pane
    AssetEditPane editPane = AssetEditPaneBuilder.create()
      .withAsset(assetModel).withParentTab(multiSection.getParentTab())
      .withAssetOrdnum(assetModel.getAssetOrdnum())
      .withAssetSection(this)
      .setChild(true).build();

    editPane.fillDetails();
    gridPane.add(editPane.getPane(), 1, rowIndex);

    rowIndex++;
    // Registering the pane lets refresh find it later through `getFromAssetEditPanes`.
    addToAssetEditPanes(subsystemTreeNode, editPane);
    sectionHeight += 40.0;
  }

  /**
   * Unregisters and clears the pane, removes every node on its row (name box and pane), shifts
   * later rows up, and drops one 40.0 row constraint and 40.0 of `sectionHeight`.
   */
  private void removeEditPaneFromGrid(SubsystemTreeNode subsystemTreeNode,
                                       AssetEditPane editPane) {

    removeFromAssetEditPanes(subsystemTreeNode, editPane);
    editPane.clearAsset();

    Iterator<javafx.scene.Node> iterator = gridPane.getChildren().iterator();
    // The row is read before any node is removed, because the pane itself is removed during the
    // loop.
    int deletedRowIndex = GridPane.getRowIndex(editPane.getPane());
    while (iterator.hasNext()) {
      final javafx.scene.Node node = iterator.next();
      if (GridPane.getRowIndex(node).compareTo(deletedRowIndex) == 0) {
        iterator.remove();
      }

      // Example: deleting row 2 removes both nodes on row 2, then row 3 becomes 2 and row 4
      // becomes 3. A removed node has row 2 and so is never shifted.
      if (GridPane.getRowIndex(node).compareTo(deletedRowIndex) > 0) {
        GridPane.setRowIndex(node, GridPane.getRowIndex(node) - 1);
      }
    }
    // Because every constraint is 40.0, dropping the last one gives the same layout as dropping
    // the deleted row's own.
    gridPane.getRowConstraints().remove(gridPane.getRowConstraints().size() - 1);

    sectionHeight -= 40.0;
  }

  @Override
  public void setChildSubsystemsCounts(AssetModel assetModel) {

    final SubsystemModel subsystem = assetModel.getSubsystem();
    if (subsystem == null) {
      return;
    }

    if (!Utils.isInstanceKeyFound("Subsystem Feed wagon", subsystem.getId())
            && !Utils.isInstanceKeyFound("Subsystem Calf feeder", subsystem.getId())
            && !Utils.isInstanceKeyFound("Subsystem Feeding Station", subsystem.getId())) {
      return;
    }

    for (javafx.scene.Node node : gridPane.getChildren()) {
      if (node instanceof AbstractAssetEditPane) {
        final AbstractAssetEditPane assetEditPane = (AbstractAssetEditPane) node;
        final AssetModel childAssetModel = assetEditPane.getAssetModel();
        if (childAssetModel != null && childAssetModel.getSubsystem() != null) {
          final SubsystemModel childSubsystem = childAssetModel.getSubsystem();
          final String count = getCountStr(assetModel.getQuantity());
          if (!Utils.isInstanceKeyFound("Subsystem Cross conveyor", childSubsystem.getId())
                  && !Utils.isInstanceKeyFound("Subsystem Cross conveyor chain", childSubsystem.getId())
                  && !Utils.isInstanceKeyFound("Subsystem Power rail", childSubsystem.getId())) {
            continue;
          }
          assetEditPane.setCountText(count);
        }
      }
    }

  }

  private String getCountStr(BigDecimal quantity) {
    // A null quantity gives an empty count; otherwise `BigDecimal.toString` is used, which can
    // produce exponent notation for some scales.
    return quantity != null ? quantity.toString() : "";
  }
}
