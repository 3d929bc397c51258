package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.database.entities.Notification;

public class OverviewNotificationBuilder {

	private OverviewNotificationControl control;

	/**
	 * Creates {@link OverviewNotificationControl} of the right type
	 */
	public static OverviewNotificationBuilder createControl(Notification notification) {
		OverviewNotificationBuilder builder = new OverviewNotificationBuilder();
		// type 1 is a plain notification, every other type is an update notification
		if (1 == notification.getNotificationType()) {
			builder.control = new OverviewNotificationPane();
		} else {
			builder.control = new OverviewUpdateNotificationPane();
		}
		// The control gets its notification before a parent pane. Callers must chain setParentPane
		// before build.
		builder.control.setNotification(notification);
		return builder;
	}

	/**
	 * Only builders from createControl hold a control; on any other builder this throws
	 * NullPointerException.
	 */
	public OverviewNotificationBuilder setParentPane(OverviewNotificationGroupPane parentPane) {
		control.setParentPane(parentPane);
		return this;
	}

	public OverviewNotificationControl build() {
		return control;
	}

}
