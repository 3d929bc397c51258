/*
 * Builds and saves the feeding parts and consumables tab of a group. fillDetails writes the
 * updated time and the footer sums, then lays out one TableBlock per installed component, each
 * holding a FeedingPartEditRow for every sfc entry that has a part, while rowCount tracks the rows
 * to size the table. Every row is also recorded in the shared controls map under its asset.
 * updateGroup walks that map to push row edits into the models and set each asset's request
 * interval flag. It then saves the quotation on a background thread and restores the UI in the
 * task callbacks.
 */
package com.bralador.asq.client.ui.controller.sfc;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.SubsystemTreeNode;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.MaintenancePaneControl;
import com.bralador.asq.client.ui.controller.SystemEditControl;
import com.bralador.asq.client.ui.controller.TableBlock;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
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
public class FeedingPartsConsumablesTab extends AbstractPartsConsumablesTab {

  public FeedingPartsConsumablesTab(GroupsControl parentControl) {
    super(parentControl, "fxml/feeding/partsConsumablesTab.fxml");
    loadFxml();
  }

  @Override
  protected void fillDetails() {
    log.debug("calling FeedingPartsConsumablesTab.fillDetails()...");

    // updated
    if (group.getUpdated() != null) {
      // Shows the localized updated label followed by the formatted timestamp; a group with no
      // updated time gets an empty text instead.
      txtUpdated.setText(resourceBundle.getString("groupEditPane.label.updated") + " " + ExtendedStringUtils.convertDateTime(group.getUpdated()));
    } else {
      txtUpdated.setText("");
    }

    // The footer details take the group's part and consumable sums, and the footer total takes
    // getTotalSum(false).
    String details = generateDetails(group.getPartSum(), group.getConsumableSum());
    tableFooter.setDetails(details);
    String totals = generateTotals(group.getTotalSum(false));
    tableFooter.setTotal(totals);

    // rowCount starts at 1 and grows by one per edit row and one per block caption as blocks are
    // placed; afterwards it sets the visible table height.
    rowCount = 1;

    boolean anyOptional = isOptional();

    //assembly
    if (anyOptional) {
      placeSubsystemBlockSection(false);
      placeSubsystemBlockSection(true);
    } else {
      placeSubsystemBlockSection();
    }

    // Caps the height at 11 rows: for example, 20 counted rows give 11 * 34.0 = 374 pixels, so
    // longer tables scroll instead of growing.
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
  protected void placeSubsystemBlock(SubsystemTreeNode subsystemTreeNode, Boolean optional) {
    SubsystemModel subsystemModel = subsystemTreeNode.getSubsystem();

    for (AssetModel asset : subsystemModel.getAssets()) {

      List<SfcModel> sfcModels = asset.getSfcModels();

      // optional is false in the mandatory pass and true in the optional pass, and a null value is
      // treated like false here.
      boolean notOptional = optional == null || !optional;
      // In the optional pass an asset is considered only when at least one of its sfc entries is
      // optional; in other passes every installed asset is.
      boolean optionalEnableBySfc = notOptional || sfcModels.stream().anyMatch(SfcModel::isOptional);

      if (optionalEnableBySfc && asset.isComponentInstalled()) {
        List<SfcEditRowControl> assetControls = new ArrayList<>();

        Component installedComponent = asset.getComponent();

        if (installedComponent != null) {

          // component
          TableBlock<FeedingPartEditRow> block = new TableBlock<>();
          block.setCaption(subsystemModel.getName(), installedComponent.getName(), scrollPane, container, rowCount, false, "");

          block.setMarginTxtSubsystemPrice(720);

          // parts
          for (SfcModel sfc : sfcModels) {

            // Per entry filter: with optional=true an sfc flagged non-optional is skipped, and
            // with optional=false an optional one is skipped, while null accepts both. Entries
            // without a part are never shown here.
            boolean optionalEnable = optional == null || (optional == sfc.isOptional());

            if (sfc.hasPart() && optionalEnable) {
              Part part = sfc.getPart();

              log.debug("Part with id = {} proceed", part.getPartId());

              FeedingPartEditRow editRow = new FeedingPartEditRow(this);
              editRow.setDetails(sfc);

              // One row with problems marks the whole tab; problems is reset only at the start of
              // updateGroup.
              if (editRow.hasProblems()) {
                log.debug("Group has problem part");
                problems = true;
              }

              block.addRow(editRow);
              assetControls.add(editRow);
              rowCount++;
            }
          }

          // The block price is computed from its rows, so it must follow the loop that adds them.
          block.calcSubsystemPrice();
          container.getChildren().add(block);

          // One extra row accounts for the block caption.
          rowCount++;
        }

        // computeIfAbsent plus addAll appends rather than replaces, so an asset reached in both
        // the mandatory and the optional pass keeps the rows from both. An installed asset with a
        // null component still gets an empty entry.
        controls.computeIfAbsent(asset, a -> new ArrayList<>()).addAll(assetControls);
      }

    } // assets

    // for all childrenTreeNode
    placeChildrenSubsystemBlocks(subsystemTreeNode);
  }

  @Override
  protected void updateGroup(Runnable successAction) {
    // The group's updated time is stamped with the current time before the save task is built.
    long updated = System.currentTimeMillis();
    group.setUpdated(new Timestamp(updated));

    problems = false;

    // update all changed parts and consumables
    for (Map.Entry<AssetModel, List<SfcEditRowControl>> entry : controls.entrySet()) {
      List<SfcEditRowControl> assetControls = entry.getValue();
      AssetModel assetModel = entry.getKey();

      // first of all default value
      assetModel.setRequestIntervalFlag(1); // 1 - normal

      for (SfcEditRowControl editRow : assetControls) {
        // update() writes the row's edits into its sfc before hasProblems() is checked.
        editRow.update();

        if (editRow.hasProblems()) {
          assetModel.setRequestIntervalFlag(2); // 2 - with problems
          problems = true;
          log.debug("Group has problem part");
        }
      }
    }

    FeedingQuotation feeding = (FeedingQuotation) group.getQuotation();

    // Autoscroll and the container stay disabled while the save runs; finalizeTask re-enables both
    // and the buttons.
    parentControl.getSystemControl().setAutoScrollDisable(true);
    container.setDisable(true);
    showSavingMessage();
    SaveQuotationTask task = new SaveQuotationTask("saving quotation", resourceBundle) {
      @Override
      protected void handleSuccess() {
        // On success every row returns to read mode and the group edit pane is refreshed, along
        // with the system and maintenance panes when present. ON_SAVED_ACTION is then fired from
        // this tab, and successAction runs last.
        initButtons();
        for (Map.Entry<AssetModel, List<SfcEditRowControl>> entry : controls.entrySet()) {
          List<SfcEditRowControl> assetControls = entry.getValue();
          for (SfcEditRowControl editRow : assetControls) {
            editRow.toggleEdit(false);
          }
        }

        getParentGroupEditControl().refresh();
        SystemEditControl feedingSystemEditPane = parentControl.getSystemEditControl();
        if (feedingSystemEditPane != null) {
          feedingSystemEditPane.refreshPane();
        }

        MaintenancePaneControl feedingMaintenancePane = parentControl.getMaintenancePaneControl();
        if (feedingMaintenancePane != null) {
          feedingMaintenancePane.refresh();
        }

        Event.fireEvent(FeedingPartsConsumablesTab.this, new Event(ON_SAVED_ACTION));
        showSavedMessage();

        if (successAction != null) {
          successAction.run();
        }
      }

      @Override
      protected void finalizeTask() {
        parentControl.getSystemControl().setAutoScrollDisable(false);
        progressIndicator.setVisible(false);
        container.setDisable(false);
        enableButtons();
        // savedAndClosedAction makes a finished save also close the active group editor.
        if (savedAndClosedAction) {
          closeActiveGroupEditControl();
        }
      }
    };
    task.setQuotationModelCriteria(feeding);
    // The save runs on a new plain thread, and the UI stays disabled until finalizeTask.
    new Thread(task).start();
  }

  @Override
  public void refreshNotes() {
    throw new UnsupportedOperationException("Not supported yet.");
  }
}
