/*
 * Declares access to CustomNotification records: listing active ones against a Timestamp, fetching
 * by notification id, marking one inactive, and deleting one or all.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.CustomNotification;

import java.sql.Timestamp;
import java.util.List;

public interface CustomNotificationDao extends GenericDao<CustomNotification>, EntityWithSequenceDao<CustomNotification> {
    public void delete(CustomNotification notification);
    public void deleteAll();

    /**
     * Takes a java.sql.Timestamp, so which records are active is judged against a time the caller
     * supplies.
     */
    public List<CustomNotification> getAllActiveRecords(Timestamp timestamp);
    public CustomNotification getByCustomNotificationId(Long customNotificationId);
    public void setInactive(CustomNotification notification);
}
