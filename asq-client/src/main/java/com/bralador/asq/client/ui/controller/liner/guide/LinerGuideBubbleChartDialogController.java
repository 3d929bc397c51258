/*
 * Controller for a dialog that, before each showing, places the bubble chart held by its
 * LinerGuideBubbleChartDialog stage into an anchor pane; validation messages are only written to
 * the debug log, and the close handler closes the stage.
 */
package com.bralador.asq.client.ui.controller.liner.guide;

import com.bralador.asq.client.ui.AbstractFormController;
import com.bralador.asq.client.ui.dialog.LinerGuideBubbleChartDialog;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.chart.BubbleChart;
import javafx.scene.layout.AnchorPane;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LinerGuideBubbleChartDialogController extends AbstractFormController {
	@FXML
	private AnchorPane bubbleChartContainer;

	@Override
	public void beforeShow() {
		LinerGuideBubbleChartDialog currentStage = (LinerGuideBubbleChartDialog) getStage();
		BubbleChart bubbleChart = currentStage.getBubbleChart();
		log.debug("init Bubble Chart");
		// Cleared first because JavaFX rejects adding a node that is already among the children,
		// so a second showing would otherwise fail.
		bubbleChartContainer.getChildren().clear();
		bubbleChartContainer.getChildren().add(bubbleChart);
	}

	@Override
	public void showValidationMessage(String message) {
		log.debug(message);
	}

	@Override
	public void hideValidationMessage() {
		log.debug("Not supported yet.");
	}

	@FXML
	protected void handleCloseAction(ActionEvent event) {
		getStage().close();
	}
}
