/*
 * Draws the milking maintenance calendar as eight columns. Each column has an hours header and a
 * VisitPane stored in controls under that column's visit frequency. fillDetails builds the columns
 * and drops the plan's visits into the pane whose key equals the visit type's frequency.
 * refreshPanes reapplies the quotation's visits to the existing panes. Both recompute maxRows,
 * which sizes the grid row and the margins that stack the other calendar pane and the groups
 * control below this one. Frequencies are counted in hours, stepping by 1000, for heavy loaded
 * plans, and in months, stepping by 6, otherwise.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.milking.MilkingMaintenancePlan;
import com.bralador.asq.client.ui.controller.AbstractMaintenancePane;
import com.bralador.asq.client.ui.controller.VisitPane;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.utils.NumericUtils;

import java.util.List;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MilkingMaintenancePane extends AbstractMaintenancePane {

	@Override
	protected String getSceneFile() {
		return "fxml/milking/milkingMaintenancePane.fxml";
	}

	@Override
	protected void fillDetails() {
		super.fillDetails();

		// These defaults apply when the plan has no typed first visit: the header starts at 1000 h
		// and the key starts at 6 months, or at 1000 h for heavy loaded plans.
		int visitFrequencyInHours = 1000;
		int freq = 6;
		MilkingMaintenancePlan maintenancePlan = (MilkingMaintenancePlan) quotation.getMaintenancePlan();
		boolean heavyLoaded = maintenancePlan.isHeavyLoaded();
		if (heavyLoaded) {
			freq = 1000;
		}
		// The first column starts at the first visit's frequency. For month plans only the header
		// is converted to hours; the key stays in months.
		if (maintenancePlan.getFirstVisit() != null && maintenancePlan.getFirstVisit().getVisitType() != null) {
			freq = maintenancePlan.getFirstVisit().getVisitType().getVisitFrequency();
			if (heavyLoaded) {
				visitFrequencyInHours = freq;
			} else {
				visitFrequencyInHours = Utils.convertFrequencyMonthsToHours(freq);
			}
		}

		List<VisitModel> visits = Utils.getMaintenancePlanVisits(maintenancePlan);

		// Worked example: a heavy loaded plan whose first visit is 3000 gives keys and headers
		// 3000 to 8000, then 1000 and 2000. A month plan starting at 12 gives keys 12 to 48 and
		// then 6, while its header advances by 1000 on its own and wraps above 8000.
		for (int col = 0; col < 8; col++) {
			StackPane title = new StackPane();
			Text titleText = new Text(visitFrequencyInHours + resourceBundle.getString("MaintenancePlanPane.label.h"));
			title.getChildren().add(titleText);
			// Odd column indexes get the plain style classes and even indexes the "-odd" ones.
			if (!NumericUtils.isEven(col)) {
				title.getStyleClass().add("maintenance-plan-column");
				titleText.getStyleClass().add("maintenance-plan-column-text");
			} else {
				title.getStyleClass().add("maintenance-plan-column-odd");
				titleText.getStyleClass().add("maintenance-plan-column-text-odd");
			}

			VisitType visitType = maintenancePlan.getVisitType(freq);

			VisitPane visitPane = new VisitPane(this);
			visitPane.readOnlyProperty().bind(readOnly);
			// The missing-date marker goes only on the first column.
			if (col == 0 && quotation.getAgreedFirstServiceDate() == null) {
				visitPane.setNoFirstVisitDate();
			}
			visitPane.setVisitType(visitType);
			// Visits are later found by the frequency of their visit type, so they land only in a
			// pane whose key was put here.
			this.controls.put(freq, visitPane);
			gridPane.add(title, col, 0);
			gridPane.add(visitPane, col, 1);

			visitFrequencyInHours += 1000;
			if (visitFrequencyInHours > 8000) {
				visitFrequencyInHours = 1000;
			}
			if (heavyLoaded) {
				freq += 1000;
				if (freq > 8000) {
					freq = 1000;
				}
			} else {
				freq += 6;
				if (freq > 48) {
					freq = 6;
				}
			}

		}

		// maxRows is at least 1, so an empty plan still keeps one row of height.
		maxRows = 1;
		for (VisitModel visit : visits) {
			if (visit != null && visit.getVisitType() != null) {
				VisitPane visitPane = controls.get(visit.getVisitType().getVisitFrequency());
				visitPane.addVisit(visit);
				if (visitPane.getVisitsSize() > maxRows) {
					maxRows = visitPane.getVisitsSize();
				}
			}
		}
		setBtnExportDisable(visits.isEmpty());

		log.debug("maxRows = {}", maxRows);
		// The row height is 15 plus 20 per row; for example, 3 rows give 75.
		gridPane.getRowConstraints().get(1).setPrefHeight(15 + (maxRows * 20));

		updateRelatedControlMargins();
	}

	@Override
	public void refreshPanes() {
		// 1. Update all related visits
		log.debug("Refresh visit panes...");
		// Every pane is prepared before visits are reapplied, and old links are removed only
		// afterwards. That order lets each pane tell which visits were refreshed.
		for (Map.Entry<Integer, VisitPane> entry : this.controls.entrySet()) {
			VisitPane visitPane = entry.getValue();
			visitPane.prepareRefresh();
		}

		MaintenancePlan maintenancePlan = quotation.getMaintenancePlan();
		// Unlike fillDetails, this path reads the plan's visit list directly.
		List<VisitModel> visits = maintenancePlan.getVisits();

		for (VisitModel visit : visits) {
			if (visit != null && visit.getVisitType() != null) {
				VisitPane visitPane = controls.get(visit.getVisitType().getVisitFrequency());
				visitPane.refreshVisitFromQuotation(visit);
			}
		}
		setBtnExportDisable(visits.isEmpty());

		// 2. Refresh max rows and iterate applying max
		maxRows = 1;
		for (Map.Entry<Integer, VisitPane> entry : this.controls.entrySet()) {
			VisitPane visitPane = entry.getValue();
			visitPane.removeOldLinks();
			if (visitPane.getVisitsSize() > maxRows) {
				maxRows = visitPane.getVisitsSize();
			}
		}

		log.debug("maxRows = {}", maxRows);
		gridPane.getRowConstraints().get(1).setPrefHeight(15 + (maxRows * 20));

		updateRelatedControlMargins();
	}

	@Override
	public double getWorkspaceHeight() {
		// The workspace height is 58 plus 20 per row; for example, 2 rows give 98.
		return 58 + maxRows * 20;
	}

	@FXML
	public final void handleBtnExportClick(final MouseEvent event) {
		this.exportToCalendar(this.quotation);
	}

	/**
	 * Pushes the other calendar pane down by this pane's height, and the groups control by both
	 * heights. For example, 98 and 78 give a top margin of 176.
	 */
	private void updateRelatedControlMargins() {
		double otherCalendarPaneHeight = 0;

		if (this.otherCalendarPane == null) {
			otherCalendarPaneHeight = 0;
		} else {
			otherCalendarPaneHeight = this.otherCalendarPane.getWorkspaceHeight();
			StackPane.setMargin(this.otherCalendarPane.getNode(), new Insets(getWorkspaceHeight(), 0, 0, 0));
		}

		if (this.groupsControl != null) {
			StackPane.setMargin(this.groupsControl.getNode(), new Insets(getWorkspaceHeight() + otherCalendarPaneHeight, 0, 0, 0));
		}
	}
}
