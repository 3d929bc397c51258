package com.bralador.asq.client.service;

import com.bralador.asq.database.entities.Notification;
import com.bralador.asq.database.entities.NotificationGroup;

import java.util.List;

/**
 * Handles all operation related to the {@link Notification}.
 */
public interface NotificationService {

    /**
     * Retrieves a list of {@link NotificationGroup}
     *
     * @return
     */
    List<NotificationGroup> getActiveNotificationsGroups();

    /**
     * Persists a new instance of {@link NotificationGroup} in the persistent storage
     *
     * @param notificationGroup
     */
    void insertNotificationGroup(NotificationGroup notificationGroup);

    /**
     * Set a specified instance of {@link Notification} as inactive (active = false).
     *
     * @param notification
     */
    void setNotificationInactive(Notification notification);

    /**
     * This method takes no argument, unlike setNotificationInactive, so the implementation decides
     * which notifications become inactive.
     */
    void setUpdateNotificationsInactive();
}
