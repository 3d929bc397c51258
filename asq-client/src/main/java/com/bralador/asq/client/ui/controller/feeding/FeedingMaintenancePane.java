/*
 * Draws the maintenance plan as six columns, each a header naming a visit frequency in months
 * above a `VisitPane` holding the plan's visits of that frequency. `fillDetails` builds the
 * columns and the `controls` map from frequency to pane. `refreshPanes` reuses that map, so it
 * needs `fillDetails` to have run. Both size the visit row and the groups control's top margin by
 * the column with the most visits.
 */
package com.bralador.asq.client.ui.controller.feeding;

import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.ui.controller.AbstractMaintenancePane;
import com.bralador.asq.client.ui.controller.VisitPane;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.utils.NumericUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FeedingMaintenancePane extends AbstractMaintenancePane {

  @Override
  protected String getSceneFile() {
    return "fxml/feeding/feedingMaintenancePane.fxml";
  }

  @Override
  protected void fillDetails() {
    super.fillDetails();

    // Frequencies start at the first visit type's frequency, or at 2 when the plan has none.
    int curMonths = 2;
    List<VisitModel> visits = new ArrayList<>();

    if (quotation != null) {
      final MaintenancePlan maintenancePlan = quotation.getMaintenancePlan();
      if (maintenancePlan.getFirstVisitType() != null) {
        curMonths = maintenancePlan.getFirstVisitType().getVisitFrequency();
      }
      visits = maintenancePlan.getVisits();

      // Six columns, stepping by 2 months and wrapping past 12 back to 2. Example: a start of 6
      // gives headers 6, 8, 10, 12, 2, 4.
      for (int i = 0; i < 6; i++) {
        // columns titles
        StackPane title = new StackPane();
        Text titleText = new Text(curMonths + resourceBundle.getString("FeedingMaintenancePane.label.month"));
        title.getChildren().add(titleText);

        // Even and odd columns get alternating style classes.
        if (NumericUtils.isEven(i)) {
          title.getStyleClass().add("maintenance-plan-column");
          titleText.getStyleClass().add("maintenance-plan-column-text");
        } else {
          title.getStyleClass().add("maintenance-plan-column-odd");
          titleText.getStyleClass().add("maintenance-plan-column-text-odd");
        }

        final VisitType curVisitType = maintenancePlan.getVisitType(curMonths);
        // columns contents
        final VisitPane visitPane = new VisitPane(this);
        visitPane.readOnlyProperty().bind(readOnly);
        // in case we do not have first service date, mark the first column
        if (i == 0 && quotation.getAgreedFirstServiceDate() == null) {
          visitPane.setNoFirstVisitDate();
        }
        visitPane.setVisitType(curVisitType);
        // Visits are later matched to columns by their visit type's frequency through this key.
        controls.put(curMonths, visitPane);

        gridPane.add(title, i, 0);
        gridPane.add(visitPane, i, 1);

        curMonths += 2;
        if (curMonths > 12) {
          curMonths = 2;
        }
      }
    }

    // Starts at 1 so columns without visits still keep one row. With no quotation, there are no
    // columns and no visits, and export is disabled.
    maxRows = 1;
    for (VisitModel visitModel : visits) {
      if (visitModel == null || visitModel.getVisitType() == null) {
        continue;
      }
      final VisitPane visitPane = controls.get(visitModel.getVisitType().getVisitFrequency());
      visitPane.addVisit(visitModel);
      if (visitPane.getVisitsSize() > maxRows) {
        maxRows = visitPane.getVisitsSize();
      }
    }
    setBtnExportDisable(visits.isEmpty());

    log.debug("maxRows = {}", maxRows);
    // Example: 3 visits in the fullest column give a preferred height of 15 + 3 × 20 = 75.0 and a
    // top margin of 60 + 3 × 20 = 120.0.
    gridPane.getRowConstraints().get(1).setPrefHeight(15.0 + maxRows * 20);

    if (groupsControl != null) {
      log.debug("margin() = {}", StackPane.getMargin(groupsControl.getNode()));
      StackPane.setMargin(groupsControl.getNode(), new Insets(60.0 + maxRows * 20, 0, 0, 0));
    }
  }

  @Override
  public void refreshPanes() {
    log.debug("Refresh visit panes...");

    // Three passes run in order over all panes: `prepareRefresh`, then `refreshVisitFromQuotation`
    // for each plan visit, then `removeOldLinks`. Every pane thus sees all of its visits before
    // pruning.
    for (Map.Entry<Integer, VisitPane> entry : controls.entrySet()) {
      final VisitPane visitPane = entry.getValue();
      visitPane.prepareRefresh();
    }

    final List<VisitModel> visitModels = quotation.getMaintenancePlan().getVisits();
    for (VisitModel visitModel : visitModels) {
      if (visitModel == null || visitModel.getVisitType() == null) {
        continue;
      }
      final VisitPane visitPane = controls.get(visitModel.getVisitType().getVisitFrequency());

      visitPane.refreshVisitFromQuotation(visitModel);
    }
    setBtnExportDisable(visitModels.isEmpty());

    maxRows = 1;
    for (Map.Entry<Integer, VisitPane> entry : controls.entrySet()) {
      final VisitPane visitPane = entry.getValue();
      visitPane.removeOldLinks();
      if (visitPane.getVisitsSize() > maxRows) {
        maxRows = visitPane.getVisitsSize();
      }
    }

    log.debug("maxRows = {}", maxRows);
    gridPane.getRowConstraints().get(1).setPrefHeight(15.0 + maxRows * 20);
    if (groupsControl != null) {
      log.debug("margin() = {}", StackPane.getMargin(groupsControl.getNode()));
      StackPane.setMargin(groupsControl.getNode(), new Insets(60.0 + maxRows * 20, 0, 0, 0));
    }
  }

  @Override
  public double getWorkspaceHeight() {
    // Example: 2 rows give 58 + 2 × 20 = 98.0.
    return 58.0 + maxRows * 20;
  }


  @FXML
  public final void handleBtnExportClick(MouseEvent event) {
    exportToCalendar(quotation);
  }
}
