/*
 * Collects CustomNotification instances in insertion order and records the moment the group object
 * was built. The list is created once and returned directly by its getter, so callers of
 * getCustomNotifications and addNotification read and change the same list.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Grouping of {@link CustomNotification}.
 *
 */
public class CustomNotificationGroup implements Serializable {

    private static final long          serialVersionUID     = 4695241960137060646L;

    private final Timestamp            created;
    private final List<CustomNotification> customNotifications = new ArrayList<>();

    public CustomNotificationGroup() {
        // Taken from the system clock at construction; there is no setter, so the field is never
        // reassigned.
        created = new Timestamp(System.currentTimeMillis());
    }

    public Timestamp getCreated() {
        return created;
    }

    public List<CustomNotification> getCustomNotifications() {
        return customNotifications;
    }

    public void addNotification(CustomNotification notification) {
        // ArrayList accepts nulls and duplicates, so neither is filtered here.
        customNotifications.add(notification);
    }

}
