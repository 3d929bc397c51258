/*
 * Displays one CustomNotification in a resizable 600 by 380 dialog loaded from the customDetails
 * FXML, keeping the overview group pane that opened it. Unlike the other AbstractDialog subclasses
 * here, it uses StageStyle.DECORATED, so the window keeps the platform title bar and borders.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.client.ui.controller.main.OverviewCustomNotificationGroupPane;
import com.bralador.asq.database.entities.CustomNotification;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class CustomNotificationDetailsDialog extends AbstractDialog {

	private final CustomNotification customNotification;
	private final OverviewCustomNotificationGroupPane parentPane;

	/**
	 * The parent pane and the notification are stored without checks, and the getters return nulls
	 * as they were passed.
	 */
	public CustomNotificationDetailsDialog(Stage owner, OverviewCustomNotificationGroupPane parentPane, CustomNotification customNotification) {
		super(owner);
		this.parentPane = parentPane;
		this.customNotification = customNotification;
		setResizable(true);
	}

	public OverviewCustomNotificationGroupPane getParentPane () {
		return parentPane;
	}
	
	public CustomNotification getCustomNotification() {
		return customNotification;
	}

	@Override
	protected String getSceneFile() {
		return "fxml/main/customDetails.fxml";
	}

	@Override
	protected final Double getDialogWidth() {
		return 600d;
	}

	@Override
	protected final Double getDialogHeight() {
		return 380d;
	}

	@Override
	protected final StageStyle getDialogStyle() {
		return StageStyle.DECORATED;
	}

}
