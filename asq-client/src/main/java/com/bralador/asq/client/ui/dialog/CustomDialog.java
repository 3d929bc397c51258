package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.ui.component.AbstractComponent;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.StackPane;

/**
 * Base for content shown in an Alert-style dialog. Subclass constructors fill in type, caption,
 * header and buttons after this constructor has loaded the FXML.
 */
public class CustomDialog extends AbstractComponent {

	/**
	 * Type of dialog.
	 */
	protected Alert.AlertType dialogType = Alert.AlertType.NONE;

	/**
	 * Root pane for dialog content.
	 */
	@FXML
	protected StackPane contentPane;

	/**
	 * Dialog window title bar caption.
	 */
	protected String caption;

	/**
	 * Dialog heading message.
	 */
	protected String headerMessage;

	/**
	 * List of buttons displayed on dialog.
	 */
	protected final List<ButtonType> buttonTypes;

	/**
	 * Type of the default button on dialog.
	 */
	protected ButtonType defaultButtonType = ButtonType.OK;

	/**
	 * Initializes the class with default values.
	 */
	public CustomDialog() {
		super();
		// Created before loadFxml, so the list exists during loading and for subclass constructors
		// that add to it.
		buttonTypes = new ArrayList<>();
		// Subclass @FXML fields must not have initializers. Those run after this constructor
		// returns and would overwrite whatever loading set.
		loadFxml();
	}

	/**
	 * @return the dialogType
	 */
	public final Alert.AlertType getDialogType() {
		return dialogType;
	}

	/**
	 * @return the contentPane
	 */
	public final StackPane getContentPane() {
		return contentPane;
	}

	/**
	 * @return the caption
	 */
	public final String getCaption() {
		return caption;
	}

	/**
	 * @return the headerMessage
	 */
	public final String getHeaderMessage() {
		return headerMessage;
	}

	/**
	 * @return the buttonTypes
	 */
	public final List<ButtonType> getButtonTypes() {
		// Returns the live list, so adding to it changes which buttons the dialog shows.
		return buttonTypes;
	}

	/**
	 * @return the defaultButtonType
	 */
	public ButtonType getDefaultButtonType() {
		return defaultButtonType;
	}

}
