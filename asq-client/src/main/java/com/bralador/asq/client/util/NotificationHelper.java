/*
 * Keeps stored notifications, the in-memory notification groups held by ApplicationService and the
 * overview UI in step. Methods that change data do so on the calling thread through
 * NotificationService, CustomNotificationService or the group lists, then hand any UI change to
 * PlatformHelper.run so it executes on the JavaFX thread. Every UI task reads the overview
 * controller only when it runs and skips the change if there is none, so these calls do not fail
 * before the overview exists. Beans are looked up from ApplicationContext on every call.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.CustomNotificationService;
import com.bralador.asq.client.service.NotificationService;
import com.bralador.asq.client.ui.controller.main.OverviewController;
import com.bralador.asq.database.entities.CustomNotification;
import com.bralador.asq.database.entities.Notification;
import com.bralador.asq.database.entities.NotificationGroup;

import java.util.Iterator;

public final class NotificationHelper {

    private NotificationHelper() {

    }


    public static void insertNotificationGroupToOverviewPane(NotificationGroup notificationGroup) {
        final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

        NotificationService notificationService = ApplicationContext.getBean(NotificationService.class);
        // Stored before the UI task is queued, so the service receives the group even when no
        // overview controller exists.
        notificationService.insertNotificationGroup(notificationGroup);

        PlatformHelper.run(() -> {
            // Insert notification on the first position of notifications list
            OverviewController overviewController = applicationService.getOverviewController();
            if (overviewController != null) {
                overviewController.insertNotificationGroup(0, notificationGroup);
            }
        });
    }

    public static void insertTeamNotificationGroupToOverviewPane(NotificationGroup notificationGroup) {
        NotificationService notificationService = ApplicationContext.getBean(NotificationService.class);
        // Team groups go through the same insertNotificationGroup as ordinary groups; only the
        // overview call differs.
        notificationService.insertNotificationGroup(notificationGroup);

        final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

        PlatformHelper.run(() -> {
            // Insert notification on the first position of notifications list
            OverviewController overviewController = applicationService.getOverviewController();
            if (overviewController != null) {
                overviewController.insertTeamNotificationGroup(0, notificationGroup);
            }
        });
    }

    public static void refreshNotificationGroups() {
        final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        PlatformHelper.run(() -> {
            OverviewController overviewController = applicationService.getOverviewController();
            if (overviewController != null) {
                // Reloads every notification pane rather than updating one group; no service data
                // is changed.
                overviewController.loadNotificationPanes();
            }
        });
    }


    public static void setNotificationInactive(NotificationGroup notificationGroup, Notification notification) {
        // Removes the notification from the in-memory group first, then marks it inactive through
        // the service. The overview is not updated here, and a group left empty is not removed.
        notificationGroup.getNotifications().remove(notification);
        NotificationService notificationService = ApplicationContext.getBean(NotificationService.class);
        notificationService.setNotificationInactive(notification);
    }

    /***
     * Set inactive all PUBLISH notifications and remove them from overview
     */
    public static void setUpdateNotificationsInactive() {
        final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        // Iterator.remove is used at both levels so notifications and groups can be dropped during
        // iteration without ConcurrentModificationException.
        Iterator<NotificationGroup> groupIterator = applicationService.getNotificationGroups().iterator();
        NotificationService notificationService = ApplicationContext.getBean(NotificationService.class);
        while (groupIterator.hasNext()) {
            NotificationGroup notificationGroup = groupIterator.next();
            Iterator<Notification> iterator = notificationGroup.getNotifications().iterator();
            while (iterator.hasNext()) {
                Notification notification = iterator.next();
                // Every notification whose type is not 1, the value decodeNotificationType returns
                // for unknown names, is removed and set inactive; type-1 notifications stay.
                if (!notification.getNotificationType().equals(1)) {
                    iterator.remove();
                    notificationService.setNotificationInactive(notification);
                }
            }

            // A group left with no notifications is removed from the group list.
            if (notificationGroup.getNotifications().isEmpty()) {
                groupIterator.remove();
            }
        }
        // The UI removal is queued only after the whole data loop has run on the caller's thread.
        PlatformHelper.run(() -> {
            OverviewController overviewController = applicationService.getOverviewController();
            if (overviewController != null) {
                overviewController.removeUpdateNotifications();
            }
        });
    }

    /***
     * Set inactive particular PUBLISH notification and remove it from overview
     */
    public static void setUpdateNotificationsInactive(final String publishName) {
        final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        Iterator<NotificationGroup> groupIterator = applicationService.getNotificationGroups().iterator();
        NotificationService notificationService = ApplicationContext.getBean(NotificationService.class);
        while (groupIterator.hasNext()) {
            NotificationGroup notificationGroup = groupIterator.next();
            Iterator<Notification> iterator = notificationGroup.getNotifications().iterator();
            while (iterator.hasNext()) {
                Notification notification = iterator.next();
                // The name is decoded for each notification. For example, PRICE_LIST gives 4, so
                // only type-4 notifications are removed, and an unknown name gives 1.
                Integer notificationType = decodeNotificationType(publishName);
                if (notification.getNotificationType().equals(notificationType)) {
                    iterator.remove();
                    notificationService.setNotificationInactive(notification);
                }
            }

            // Emptied groups are dropped, as in the parameterless overload.
            if (notificationGroup.getNotifications().isEmpty()) {
                groupIterator.remove();
            }
        }
        PlatformHelper.run(() -> {
            OverviewController overviewController = applicationService.getOverviewController();
            if (overviewController != null) {
                // The overview receives the publish name, not the decoded type.
                overviewController.removeUpdateNotifications(publishName);
            }
        });
    }

    /**
     * Maps a publish name to its notification type number, and any name not listed yields 1. A
     * null name makes the String switch throw NullPointerException. The numbers do not follow case
     * order: BINARY_DATA is 5 and DEALER_PRICE_LIST is 6.
     */
    public static Integer decodeNotificationType(final String publishName) {
        Integer notificationType;
        switch (publishName) {
            case "USER_INTERFACE":
                notificationType = 2;
                break;
            case "BUSINESS_DATA":
                notificationType = 3;
                break;
            case "PRICE_LIST":
                notificationType = 4;
                break;
            case "DEALER_PRICE_LIST":
                notificationType = 6;
                break;
            case "BINARY_DATA":
                notificationType = 5;
                break;
            case "CUSTOM_NOTIFICATIONS":
                notificationType = 7;
                break;
            default:
                notificationType = 1;
                break;
        }
        return notificationType;
    }

    public static void removeNotificationGroupFromOverviewPane(NotificationGroup notificationGroup) {
        final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        PlatformHelper.run(() -> {
            OverviewController overviewController = applicationService.getOverviewController();
            if (overviewController != null) {
                // Only the UI is updated; the stored state of the group's notifications is left
                // untouched.
                overviewController.removeNotificationGroup(notificationGroup);
            }
        });
    }

    public static void removeTeamNotificationGroupFromOverviewPane(NotificationGroup notificationGroup) {
        final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        PlatformHelper.run(() -> {
            OverviewController overviewController = applicationService.getOverviewController();
            if (overviewController != null) {
                overviewController.removeTeamNotificationGroup(notificationGroup);
            }
        });
    }

    public static void refreshCustomNotificationGroup() {
        final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

        PlatformHelper.run(() -> {
            OverviewController overviewController = applicationService.getOverviewController();
            if (overviewController != null) {
                overviewController.loadCustomNotificationPane();
            }
        });
    }

    public static void setCustomNotificationInactive(CustomNotification customNotification) {
        final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        // Removes the notification from the application's custom group, then flags the object
        // inactive before passing it to the service's setInactive.
        applicationService.getCustomNotificationGroup().getCustomNotifications().remove(customNotification);
        CustomNotificationService customNotificationService = ApplicationContext.getBean(CustomNotificationService.class);
        customNotification.setActive(false);
        customNotificationService.setInactive(customNotification);
    }

    public static void removeCustomNotificationGroupFromOverviewPane() {
        final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        PlatformHelper.run(() -> {
            OverviewController overviewController = applicationService.getOverviewController();
            if (overviewController != null) {
                // The group is read from ApplicationService when the task runs, not when this
                // method is called.
                overviewController.removeCustomNotificationGroup(applicationService.getCustomNotificationGroup());
            }
        });
    }

}
