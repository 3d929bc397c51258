/*
 * Handles notification groups without GenericDao: inserting a group returns a Long, a single
 * Notification or all updates can be set inactive, and active groups are listed.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Notification;
import com.bralador.asq.database.entities.NotificationGroup;

import java.util.List;

public interface NotificationDao {

    Long insertNotificationGroup(NotificationGroup notificationGroup);

    void setInactive(Notification notification);

    void setUpdatesInactive();

    List<NotificationGroup> getActiveNotificationGroups();
}
