/*
 * Fetches the currently active notification groups as a background task that takes no criteria.
 * The call method brackets the fetch with progress 0 and 1 out of 1. The service bean is looked up
 * on each run and kept in a field.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.NotificationService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.NotificationGroup;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadNotificationsTask extends AbstractDbTask<List<NotificationGroup>> {

    private NotificationService notificationService;

    public LoadNotificationsTask() {

    }

    @Override
    protected List<NotificationGroup> call() throws Exception {
        updateProgress(0, 1);
        List<NotificationGroup> publishes = getNotificationGroups();
        updateProgress(1, 1);
        return publishes;
    }

    private List<NotificationGroup> getNotificationGroups() throws ServiceException {
        log.debug("Fetching notification groups from database");
        // Resolved here rather than in the constructor, so the field stays null until call runs.
        notificationService = ApplicationContext.getBean(NotificationService.class);
        return notificationService.getActiveNotificationsGroups();
    }

}
