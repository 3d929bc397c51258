/*
 * Builds the confirmation dialog that ends the customers import wizard, with buttons and message
 * chosen by the validation outcome. The constructor calls super() first, so the FXML load injects
 * lblMessage and validationLog before they are written. On success the buttons are Import then
 * Cancel. On failure only Cancel is added, and the label shows the failure text.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.ui.ExecutionResult;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

/**
 * Dialog for customers import wizard.
 */
public class CustomersImportDialog extends CustomDialog {

	/**
	 * Label for dialog message.
	 */
	@FXML
	private Label lblMessage;

	/**
	 * Text area to show validation messages.
	 */
	@FXML
	private TextArea validationLog;

	public CustomersImportDialog(final ExecutionResult validationResult) {

		super();

		dialogType = Alert.AlertType.CONFIRMATION;
		caption = resourceBundle.getString("CustomersImportDialog.caption.text");
		headerMessage = resourceBundle.getString("CustomersImportDialog.header.text");

		final ButtonType buttonTypeImport = new ButtonType(resourceBundle.getString("CustomersImportDialog.import.button"), ButtonBar.ButtonData.YES);
		defaultButtonType = buttonTypeImport;
		final ButtonType buttonTypeCancel = new ButtonType(resourceBundle.getString("common.cancel.btn"), ButtonBar.ButtonData.CANCEL_CLOSE);

		if (validationResult.isSuccessful()) {
			buttonTypes.add(buttonTypeImport);
			lblMessage.setText(resourceBundle.getString("CustomersImportDialog.message.validationSucceded"));
		} else {
			lblMessage.setText(resourceBundle.getString("CustomersImportDialog.message.validationFailed"));
		}

		buttonTypes.add(buttonTypeCancel);

		// Each message is followed by a newline, so messages a and b give a, newline, b, newline,
		// and an empty message list leaves the log blank.
		final StringBuilder sb = new StringBuilder();
		for (final String message : validationResult.getMessages()) {
			sb.append(message).append('\n');
		}
		validationLog.setText(sb.toString());
	}

	@Override
	public String getSceneFile() {
		return "fxml/site/customersImportDialog.fxml";
	}
}
