/*
 * Shows one custom notification as a JavaFX StackPane that acts as both the FXML root and its own
 * controller inside an OverviewNotificationGroupPane. The constructor loads the FXML, which calls
 * initialize to keep the resource bundle and blank the labels, then stores the parent pane and
 * notification and calls fillDetails. Clicking the close icon hands the notification back to the
 * group pane, and clicking the link opens a details dialog on the main stage.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.AsqFxmlLoader;
import com.bralador.asq.client.ui.AsqUiException;
import com.bralador.asq.database.entities.CustomNotification;
import com.bralador.asq.utils.StringUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class OverviewCustomNotificationPane extends StackPane implements Initializable {

	/**
	 * Taken in initialize from the bundle FXMLLoader passes in; fillDetails reads the caption from
	 * it.
	 */
	private ResourceBundle resourceBundle;

	private CustomNotification notification;

	private OverviewCustomNotificationGroupPane parentPane;

	// Form fields:

	@FXML
	private ImageView btnClose;

	@FXML
	private Label lblText;

	@FXML
	private Label lblDetailsText;

	@FXML
	private Label lblCaption;

	@FXML
	private ImageView imgInfo;

	@FXML
	private Hyperlink link;

	public OverviewCustomNotificationPane(OverviewCustomNotificationGroupPane parentPane, CustomNotification notification) {

		// FXML:

		FXMLLoader fxmlLoader = new AsqFxmlLoader(getSceneFile(), ResourceBundleHelper.getInstance().obtainSystemBundle());
		// With this pane as root and controller, the FXML builds into this StackPane and injects
		// the @FXML fields here; load also runs initialize before the fields below are assigned.
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);
		try {
			fxmlLoader.load();
		} catch (IOException exception) {
			throw new AsqUiException(exception);
		}

		this.parentPane = parentPane;
		this.notification = notification;

		// Must follow load, since it reads the injected controls and the bundle stored by
		// initialize.
		fillDetails();
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		this.resourceBundle = rb;

		lblText.setText("");
		lblCaption.setText("");
		imgInfo.setVisible(false);
		link.setVisible(false);
		lblDetailsText.setVisible(false);
	}

	public void fillDetails() {
		if (notification != null) {
			// The close icon shows only for hideable notifications; the details label always
			// shows, but the link only when the notification has body text.
			btnClose.setVisible(notification.getHideable());
			lblText.setText(notification.getHeader());
			lblText.setTooltip(new Tooltip(notification.getHeader()));
			link.setVisible(!StringUtils.isEmpty(notification.getText()));
			lblDetailsText.setVisible(true);
			lblCaption.setText(resourceBundle.getString("overviewCustomNotificationPane.info.caption"));
			imgInfo.setVisible(true);
		} else {
			lblText.setText("");
			lblCaption.setText("");
			imgInfo.setVisible(false);
		}
	}

	/**
	 * The group pane marks the notification inactive and may drop the whole group once its box is
	 * empty.
	 */
	@FXML
	protected void handleCloseClick(MouseEvent event) {
		log.debug("handleCloseClick clicked");
		parentPane.removeNotification(notification);
	}

	@FXML
	public void handleHyperLinkClick(MouseEvent event) {
		log.debug("handleHyperLinkClick clicked");
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		AsqDialogBuilder.createCustomNotificationDetailsDialog(applicationService.getMainSceneController().getStage(), parentPane, notification).withTitle(lblCaption.getText()).show();
	}

	public String getSceneFile() {
		return "fxml/main/overviewCustomNotification.fxml";
	}

	public CustomNotification getNotification() {
		return notification;
	}

}
