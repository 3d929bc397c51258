/*
 * Builds the cooling maintenance plan grid: eight columns of visit frequencies in steps of six
 * months, starting at the first visit type's frequency and wrapping from past 48 back to 6, each
 * column holding a VisitPane stored in controls under its frequency. Visits are then placed in the
 * pane whose key equals their visit type frequency, and the grid row height, the groups-control
 * margin and the workspace height all grow with the largest number of visits in any one column.
 * refreshPanes updates the existing panes in place instead of rebuilding them.
 */
package com.bralador.asq.client.ui.controller.cooling;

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
public class CoolingMaintenancePane extends AbstractMaintenancePane {
    @Override
    protected String getSceneFile() {
        return "fxml/cooling/coolingMaintenancePane.fxml";
    }


    /**
     * Fill pane components
     */
    @Override
    protected void fillDetails() {
        super.fillDetails();

        // Defaults to 6 when there is no quotation or the plan has no first visit type.
        int curMonths = 6;
        List<VisitModel> visitModels = new ArrayList<>();

        if (quotation != null) {
            MaintenancePlan maintenancePlan = quotation.getMaintenancePlan();
            // Start from the frequency of the first visit type, if one is set
            if (maintenancePlan.getFirstVisitType() != null) {
                // For example a frequency of 18 gives columns 18, 24, 30, 36, 42, 48, 6 and 12.
                curMonths = maintenancePlan.getFirstVisitType().getVisitFrequency();
            }

            visitModels = maintenancePlan.getVisits();
            for (int i = 0; i < 8; i++) {
                StackPane title = new StackPane();
                // Column title is the month number followed by the localized month text.
                Text titleText = new Text(curMonths + resourceBundle.getString("FeedingMaintenancePane.label.month"));
                title.getChildren().add(titleText);
                // Alternate the CSS style of the column titles
                if (NumericUtils.isEven(i)) {
                    title.getStyleClass().add("maintenance-plan-column");
                    titleText.getStyleClass().add("maintenance-plan-column-text");
                } else {
                    title.getStyleClass().add("maintenance-plan-column-odd");
                    titleText.getStyleClass().add("maintenance-plan-column-text-odd");
                }

                // visit type for the current month
                VisitType curVisitType = maintenancePlan.getVisitType(curMonths);
                VisitPane visitPane = new VisitPane(this); // controller
                // Bound rather than copied, so later read-only changes reach every visit pane.
                visitPane.readOnlyProperty().bind(readOnly);

                // The first column gets no first visit date if no first service date is agreed
                if (i == 0 && quotation.getAgreedFirstServiceDate() == null) {
                    visitPane.setNoFirstVisitDate();
                }

                visitPane.setVisitType(curVisitType); // model

                // Panes are keyed by frequency; the visit loop below finds them by this key.
                controls.put(curMonths, visitPane);
                // Title goes in row 0 and the visit pane in row 1 of column i.
                gridPane.add(title, i, 0);
                gridPane.add(visitPane, i, 1);
                // Next in range
                curMonths += 6;
                // With steps of 6 the value passes 48 as 54, which wraps back to 6.
                if (curMonths > 48) {
                    curMonths = 6;
                }
            }
        }

        // Fill the panes with the visits (if exist)
        maxRows = 1;

        for (VisitModel visitModel : visitModels) {
            if (visitModel != null && visitModel.getVisitType() != null) {
                // Each visit's frequency must match a column key, or get returns null and addVisit
                // cannot be called on it.
                VisitPane visitPane = controls.get(visitModel.getVisitType().getVisitFrequency());
                visitPane.addVisit(visitModel); // add visit

                if (visitPane.getVisitsSize().intValue() > maxRows) {
                    maxRows = visitPane.getVisitsSize();
                }
            }
        }

        // Export is disabled when there are no visits, which includes the case of no quotation,
        // since the list then stays empty.
        setBtnExportDisable(visitModels.isEmpty());

        log.debug("maxRows = {}", maxRows);
        // Row 1 must exist in the grid's row constraints; for example 3 visits in the fullest
        // column give 15 + 3 × 20 = 75.
        gridPane.getRowConstraints().get(1).setPrefHeight(15D + maxRows * 20D);

        if (groupsControl != null) {
            log.debug("margin() = {}", StackPane.getMargin(groupsControl.getNode()));
            // Pushes the groups control down below the plan; with 3 rows the top margin is 60 + 60
            // = 120.
            StackPane.setMargin(groupsControl.getNode(), new Insets(60D + maxRows * 20D, 0, 0, 0));
        }
    }


    /**
     * Refresh visits panes
     */
    @Override
    public void refreshPanes() {
        log.debug("Refresh visit panes...");

        // Prepare all visit panes for visit refreshing
        for (Map.Entry<Integer, VisitPane> entry : controls.entrySet()) {
            VisitPane visitPane = entry.getValue();
            visitPane.prepareRefresh();
        }

        // Refresh every visit
        List<VisitModel> visitModels = quotation.getMaintenancePlan().getVisits();
        for (VisitModel visitModel : visitModels) {
            if (visitModel != null && visitModel.getVisitType() != null) {
                VisitPane visitPane = controls.get(visitModel.getVisitType().getVisitFrequency());
                visitPane.refreshVisitFromQuotation(visitModel);
            }
        }

        setBtnExportDisable(visitModels.isEmpty());

        // Remove all links for unused visits
        maxRows = 1;
        // maxRows is recomputed across all panes, so rows dropped by removeOldLinks can shrink the
        // grid again.
        for (Map.Entry<Integer, VisitPane> entry : controls.entrySet()) {
            VisitPane visitPane = entry.getValue();
            visitPane.removeOldLinks();

            if (visitPane.getVisitsSize().intValue() > maxRows) {
                maxRows = visitPane.getVisitsSize();
            }
        }

        log.debug("maxRows = {}", maxRows);
        gridPane.getRowConstraints().get(1).setPrefHeight(15D + maxRows * 20D);

        if (groupsControl != null) {
            log.debug("margin() = {}", StackPane.getMargin(groupsControl.getNode()));
            StackPane.setMargin(groupsControl.getNode(), new Insets(60D + maxRows * 20D, 0, 0, 0));
        }
    }


    @Override
    public double getWorkspaceHeight() {
        // Workspace height is 58 plus 20 per row; with 3 rows it is 118.
        return 58d + maxRows * 20d;
    }


    /**
     * Export maintenance plan
     *
     * @param event MouseEvent
     */
    @FXML
    public final void handleBtnExportClick(MouseEvent event) {
        exportToCalendar(quotation);
    }
}
