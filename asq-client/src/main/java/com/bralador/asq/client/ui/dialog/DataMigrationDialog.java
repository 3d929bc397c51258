/*
 * Shows a warning dialog whose log area holds a data migration message, with a single OK button.
 * Both constructors, one taking a String and one a StringBuilder, go through showDialogContent.
 * That method sets the type, caption, header and button, then writes the text.
 */
package com.bralador.asq.client.ui.dialog;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

public class DataMigrationDialog extends CustomDialog {

	@FXML
	private Label lblMessage;

	@FXML
	private TextArea validationLog;

	public DataMigrationDialog(String message) {
		showDialogContent(message);
	}

	public DataMigrationDialog(StringBuilder message) {
		// The StringBuilder is read once through toString, so later appends to it do not reach the
		// dialog.
		showDialogContent(message.toString());
	}

	@Override
	public String getSceneFile() {
		return "fxml/main/dataMigrationDialog.fxml";
	}

	private void showDialogContent(String message) {
		dialogType = Alert.AlertType.WARNING;
		caption = resourceBundle.getString("common.dialog.warn.title");
		headerMessage = resourceBundle.getString("common.dialog.warn");

		final ButtonType buttonTypeCancel = new ButtonType(resourceBundle.getString("common.ok.btn"), ButtonBar.ButtonData.OK_DONE);
		buttonTypes.add(buttonTypeCancel);

		validationLog.setText(message);
	}
}
