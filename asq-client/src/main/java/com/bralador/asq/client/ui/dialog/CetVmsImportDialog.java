/*
 * Builds a confirmation-type information alert that reports a finished CET VMS import. It puts the
 * given notification text into its log area and offers a single OK button.
 */
package com.bralador.asq.client.ui.dialog;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

public class CetVmsImportDialog extends CustomDialog {

	@FXML
	private Label lblMessage;

	@FXML
	private TextArea validationLog;

	public CetVmsImportDialog(final String notification) {

		// lblMessage and validationLog are already injected here, because the implicit super()
		// call loads the FXML before this body runs.
		dialogType = Alert.AlertType.CONFIRMATION;
		caption = resourceBundle.getString("common.dialog.info.title");
		headerMessage = resourceBundle.getString("common.dialog.info");
		lblMessage.setText(resourceBundle.getString("customerMainPane.importCetVms.message.finished"));

		validationLog.setText(notification);
		
		defaultButtonType = new ButtonType(resourceBundle.getString("common.ok.btn"), ButtonBar.ButtonData.OK_DONE);
		buttonTypes.add(defaultButtonType);
	}

	@Override
	public String getSceneFile() {
		return "fxml/site/cetVmsImportDialog.fxml";
	}
}
