package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.database.entities.Notification;

/**
 * All Notification-Controls must implement this interface
 *
 */
public interface OverviewNotificationControl {

	/**
	 * Sets the {@link Notification} to display
	 */
	void setNotification(Notification notification);

	/**
	 * Returns the {@link Notification} that will be displayed
	 */
	Notification getNotification();

	/**
	 * Sets the parentPane
	 */
	void setParentPane(OverviewNotificationGroupPane parentPane);

	/**
	 *
	 * @return The parentPane
	 */
	OverviewNotificationGroupPane getParentPane();

}
