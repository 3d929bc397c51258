/*
 * Declares a resizable, borderless dialog for the admin delivery overview settings wizard. It
 * loads its scene from a fixed FXML path and opens at 700 by 600 with a transparent stage style.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.ui.AbstractDialog;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminDeliveryOverviewSettingsWizardDialog extends AbstractDialog {

	private static final Logger LOGGER = LoggerFactory.getLogger(AdminDeliveryOverviewSettingsWizardDialog.class);

	private static final Double DIALOG_WIDTH = 700.0d;

	private static final Double DIALOG_HEIGHT = 600.0d;

	public AdminDeliveryOverviewSettingsWizardDialog(Stage owner) {
		super(owner);
		setResizable(true);
	}

	@Override
	protected String getSceneFile() {
		return "fxml/main/adminDeliveryOverviewSettingsWizard.fxml";
	}

	@Override
	protected final Double getDialogWidth() {
		return DIALOG_WIDTH;
	}

	@Override
	protected final Double getDialogHeight() {
		return DIALOG_HEIGHT;
	}

	/**
	 * The final modifiers on the width, height and style overrides stop subclasses from changing
	 * them.
	 */
	@Override
	protected final StageStyle getDialogStyle() {
		return StageStyle.TRANSPARENT;
	}

}
