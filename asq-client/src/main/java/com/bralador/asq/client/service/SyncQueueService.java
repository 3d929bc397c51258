package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.SyncQueueItem;

import java.util.List;

/** Business Service for Sync_Queues. */
public interface SyncQueueService
{
    /**
     * Inserts a record in the queue to get the list of countries.
     *
     * @throws ServiceException
     *             when an error occurred.
     */
    void insertCountryTemplate() throws ServiceException;

    /**
     * Inserts a record in the queue to check for new dealer prices data.
     *
     * @throws ServiceException
     *             when an error occurred.
     */
    void insertDealerPrices() throws ServiceException;

    /**
     * Gets the Sync Queue records from the Sync_Queues table.
     *
     * @return List<SyncQueueItem>.
     */
    List<SyncQueueItem> getQueue() throws ServiceException;

    /**
     * Deletes the SyncQueue items that match the given context.
     *
     * @param pendingItems
     *            The SyncQueue items to delete.
     * @throws ServiceException
     *             when an error occurred.
     */
    void deleteItems(List<SyncQueueItem> pendingItems) throws ServiceException;

    /**
     * Deletes all the local SyncQueue items.
     *
     * @throws ServiceException
     *             when an error occurred.
     */
    void clearQueue() throws ServiceException;
}
