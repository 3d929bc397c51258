/*
 * Service over NotificationDao that loads active notification groups, adds a group, and marks one
 * notification or all update notifications inactive. Each call goes straight to the DAO and then
 * logs its outcome at debug level. DAO exceptions are not wrapped.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.NotificationService;
import com.bralador.asq.database.dao.NotificationDao;
import com.bralador.asq.database.entities.Notification;
import com.bralador.asq.database.entities.NotificationGroup;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Default implementation of the notification service
 */
@Component
public class NotificationServiceImpl implements NotificationService {

	private static final Logger LOGGER = LoggerFactory.getLogger(NotificationService.class);

	@Autowired
	private NotificationDao notificationDao;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bralador.asq.client.service.NotificationService#getActiveNotificationsGroups
	 * ()
	 */
	@Override
	public List<NotificationGroup> getActiveNotificationsGroups() {
		// size() is called on the result for the log, so the DAO must return a list, possibly
		// empty, never null.
		List<NotificationGroup> notificationGroups = notificationDao.getActiveNotificationGroups();
		LOGGER.debug("Notification groups' list was loaded. {} active notification group(s) found",
				notificationGroups.size());
		return notificationGroups;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bralador.asq.client.service.NotificationService#insertNotificationGroup(
	 * com.bralador.asq.database.entities.NotificationGroup)
	 */
	@Override
	public void insertNotificationGroup(NotificationGroup notificationGroup) {
		// The id the DAO returns for the new group is only logged; callers get nothing back.
		Long groupId = notificationDao.insertNotificationGroup(notificationGroup);
		LOGGER.debug("Notification group with id = {} was added", groupId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bralador.asq.client.service.NotificationService#setNotificationInactive(
	 * com.bralador.asq.database.entities.Notification)
	 */
	@Override
	public void setNotificationInactive(Notification notification) {
		notificationDao.setInactive(notification);
		// The notification id is read after the DAO call, so a failure there skips this log line.
		LOGGER.debug("Notification with id = {} was set inactive", notification.getNotificationId());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bralador.asq.client.service.NotificationService#setUpdateNotificationsInactive
	 * ()
	 */
	@Override
	public void setUpdateNotificationsInactive() {
		// Deactivates all update notifications in one DAO call, without naming any single
		// notification.
		notificationDao.setUpdatesInactive();
		LOGGER.debug("Update notifications were set inactive");
	}

}
