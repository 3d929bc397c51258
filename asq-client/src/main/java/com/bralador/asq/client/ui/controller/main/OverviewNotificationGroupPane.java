/*
 * Shows one notification group: a creation-time label above a vertical box holding one control per
 * notification. setNotificationGroup stores the group and builds the child controls through
 * OverviewNotificationBuilder, passing this pane as their parent. Child controls call back into
 * removeNotification, which marks the notification inactive, removes its control from the box, and
 * asks ApplicationService to drop the whole group once the box is empty.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.NotificationHelper;
import com.bralador.asq.database.entities.Notification;
import com.bralador.asq.database.entities.NotificationGroup;

import java.net.URL;
import java.util.Iterator;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewNotificationGroupPane extends StackPane implements Initializable {
	private static final Logger LOGGER = LoggerFactory.getLogger(OverviewNotificationGroupPane.class);

	private NotificationGroup notificationGroup;

	@FXML
	private Label lblTime;
	@FXML
	private VBox boxNotifications;

	public OverviewNotificationGroupPane() {
		loadFxml();
	}

	private void loadFxml() {
		UiInitializer.loadFxmlResource(this, "fxml/main/overviewNotificationGroup.fxml");
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		LOGGER.debug("initialize overviewNotificationGroup");
		lblTime.setText("");
	}

	/**
	 * Each call appends controls to the box without clearing earlier ones, so calling it twice
	 * shows every notification twice.
	 */
	public void setNotificationGroup(NotificationGroup notificationGroup) {
		this.notificationGroup = notificationGroup;
		fillDetails();
	}

	public NotificationGroup getNotificationGroup() {
		return notificationGroup;
	}

	public VBox getBoxNotifications() {
		return boxNotifications;
	}

	private void fillDetails() {
		if (notificationGroup != null) {
			lblTime.setText(ExtendedStringUtils.convertDateTime(notificationGroup.getCreated()));
			// Null entries are skipped; for the rest the builder picks OverviewNotificationPane
			// for type 1 and OverviewUpdateNotificationPane for any other type. The cast to Node
			// relies on every control implementation also being a JavaFX node.
			for (Notification notification : notificationGroup.getNotifications()) {
				if (notification == null) {
					continue;
				}
				OverviewNotificationControl builder = OverviewNotificationBuilder.createControl(notification).setParentPane(this).build();
				boxNotifications.getChildren().add((Node) builder);
			}

		} else {
			lblTime.setText("");
		}
	}

	public void removeNotification(Notification notification) {
		// .... set active = false
		NotificationHelper.setNotificationInactive(notificationGroup, notification);
		// ..... remove UI element
		Iterator<Node> it = boxNotifications.getChildren().iterator();
		// Only the first child of either pane type whose notification equals the argument is
		// removed; other node types are never matched, and an unmatched notification still stays
		// marked inactive.
		while (it.hasNext()) {
			Node node = it.next();
			if (node instanceof OverviewUpdateNotificationPane) {
				OverviewUpdateNotificationPane unp = (OverviewUpdateNotificationPane) node;
				if (unp.getNotification().equals(notification)) {
					it.remove();
					break;
				}
			}
			if (node instanceof OverviewNotificationPane) {
				OverviewNotificationPane np = (OverviewNotificationPane) node;
				if (np.getNotification().equals(notification)) {
					it.remove();
					break;
				}
			}
		}
		// ..... if no more notifications are shown then remove the NotificationGroup
		if (boxNotifications.getChildren().isEmpty()) {
			ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
			applicationService.removeNotificationGroup(notificationGroup);
		}
	}
}
