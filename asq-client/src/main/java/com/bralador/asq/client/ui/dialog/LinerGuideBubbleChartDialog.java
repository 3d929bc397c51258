/*
 * Transparent-style dialog that keeps a BubbleChart given by the caller and hands it out through
 * getBubbleChart, with its layout from linerGuideBubbleChartDialog.fxml; it does not call
 * setResizable.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.ui.AbstractDialog;

import javafx.scene.chart.BubbleChart;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class LinerGuideBubbleChartDialog extends AbstractDialog {

	private final BubbleChart bubbleChart;

	public LinerGuideBubbleChartDialog(Stage owner, BubbleChart bubbleChart) {
		super(owner);
		this.bubbleChart = bubbleChart;
	}

	public BubbleChart getBubbleChart() {
		return bubbleChart;
	}

	@Override
	protected String getSceneFile() {
		return "fxml/main/linerGuideBubbleChartDialog.fxml";
	}
	
	@Override
    protected final StageStyle getDialogStyle() {
        return StageStyle.TRANSPARENT;
    }
}
