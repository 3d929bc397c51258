package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.CustomNotification;

import java.util.List;

/**
 * Here delete removes the record, and setInactive is the separate way to deactivate one.
 * getAllRecords can therefore return inactive rows that getAllActiveRecords omits.
 * deleteAllRecords also resets the sequence, which adjustSequence realigns after a
 * synchronisation.
 */
public interface CustomNotificationService extends EntityWithSequenceService {

    /**
     * Creates a custom notification record in the database.
     *
     * @param record the custom notification
     * @return the custom notification id
     * @throws ServiceException
     */
    Long create(CustomNotification record) throws ServiceException;

    /**
     * Updates a custom notification in the database.
     *
     * @param record the custom notification
     * @throws ServiceException
     */
    void update(CustomNotification record) throws ServiceException;

    /**
     * Deletes custom notification in the database.
     *
     * @param record the custom notification to be deleted
     * @throws ServiceException
     */
    void delete(CustomNotification record) throws ServiceException;

    /**
     * Returns the custom notification with the given id
     *
     * @param id the id
     * @return the custom notification
     */
    CustomNotification getByCustomNotificationId(Long id);

    /**
     * Returns a list of all custom notification rows
     *
     * @return the list of custom notification rows
     */
    List<CustomNotification> getAllRecords();

    /**
     * Returns a list of all active custom notification rows
     *
     * @return the list of custom notification rows
     */
    List<CustomNotification> getAllActiveRecords();

    /**
     * Deletes records from T_CUSTOM_NOTIFICATION Then reset value of SEQ_CUSTOM_NOTIFICATION to 1
     */
    void deleteAllRecords();

    /**
     * Updates status of a custom notification by id
     *
     * @param customNotification
     */
    void setInactive(CustomNotification customNotification);
}
