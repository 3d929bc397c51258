/*
 * Resizable, transparent-style dialog that holds a DeliveryOverviewReportParams object, with its
 * layout from selectDecimalSeparatorDialog.fxml. The object is kept by reference, so any change
 * made through getParams is visible to the caller that passed it in.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.report.beans.DeliveryOverviewReportParams;
import com.bralador.asq.client.ui.AbstractDialog;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class SelectDecimalSeparatorDialog extends AbstractDialog {

	private final DeliveryOverviewReportParams params;

	public SelectDecimalSeparatorDialog(Stage owner, DeliveryOverviewReportParams params) {
		super(owner);
		this.params = params;
		setResizable(true);
	}

	@Override
	protected String getSceneFile() {
		return "fxml/report/selectDecimalSeparatorDialog.fxml";
	}

	@Override
	protected final StageStyle getDialogStyle() {
		return StageStyle.TRANSPARENT;
	}

	public DeliveryOverviewReportParams getParams() {
		return params;
	}
}
