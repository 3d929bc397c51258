/*
 * Builds a new CustomNotificationGroup holding every active custom notification read through
 * CustomNotificationService.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.CustomNotificationService;
import com.bralador.asq.database.entities.CustomNotification;
import com.bralador.asq.database.entities.CustomNotificationGroup;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadCustomNotificationsTask extends AbstractDbTask<CustomNotificationGroup> {

    /**
     * Left null until the first fetch, which looks the service up from ApplicationContext and
     * stores it here.
     */
    private CustomNotificationService customNotificationService;

    @Override
    protected CustomNotificationGroup call() throws Exception {
        updateProgress(0, 1);
        CustomNotificationGroup publish = getCustomNotificationGroup();
        updateProgress(1, 1);
        return publish;
    }

    private CustomNotificationGroup getCustomNotificationGroup() {
        log.debug("Fetching custom notification group from database");
        customNotificationService = ApplicationContext.getBean(CustomNotificationService.class);
        CustomNotificationGroup customNotificationGroup = new CustomNotificationGroup();
        List<CustomNotification> customNotifications = customNotificationService.getAllActiveRecords();
        // Notifications are added in the order the service returns them; with none active, the
        // group stays empty.
        customNotifications.forEach(customNotificationGroup::addNotification);
        return customNotificationGroup;
    }

}
