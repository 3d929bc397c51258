/*
 * Manages a persisted queue of SyncQueueItem records in SyncQueueItemDao. Two methods enqueue
 * items built from fixed constructor values, getQueue reads the queue and removes duplicates, and
 * deleteItems and clearQueue remove items. Two items are duplicates when both their entity id and
 * their entity type are equal. Only the first one read is kept, and the others are deleted from
 * storage as a side effect of getQueue. None of the methods shown wrap DAO exceptions.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.SyncQueueService;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.SyncQueueItemDao;
import com.bralador.asq.database.entities.SyncQueueItem;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * The implementation of the {@link SyncQueueService} interface.
 * 
 * @see SyncQueueService
 */
@Service("syncQueueService")
@DependsOn("syncQueueItemDao")
public class SyncQueueServiceImpl implements SyncQueueService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SyncQueueServiceImpl.class);

    @Autowired
    private LocalDataSyncService localDataSyncService;

    @Autowired
    private SyncQueueItemDao syncQueueItemDao;

    /**
     * Stores a new item built with the constant 6. A DAO exception propagates unwrapped.
     */
    @Override
    public void insertCountryTemplate() throws ServiceException {
        LOGGER.debug("insertCountryTemplate()");
        final SyncQueueItem item = new SyncQueueItem(6);
        syncQueueItemDao.insert(item);
    }

    /**
     * Stores a new item built with the constant 9. A DAO exception propagates unwrapped.
     */
    @Override
    public void insertDealerPrices() throws ServiceException {
        LOGGER.debug("insertDealerPrices()");
        final SyncQueueItem item = new SyncQueueItem(9);
        syncQueueItemDao.insert(item);
    }

    /**
     * Compares each item with the items already kept, so the check is quadratic in queue length.
     * For example, A(id 5, type 2), B(id 7, type 2) and C(id 5, type 2) keep A and B and delete C.
     * The survivor of a duplicate group depends on the order that getAllRecords returns.
     */
    @Override
    public List<SyncQueueItem> getQueue() throws ServiceException {
        final List<SyncQueueItem> items = syncQueueItemDao.getAllRecords();
        final List<SyncQueueItem> results = new ArrayList<>();
        boolean found;
        for (final SyncQueueItem item : items) {
            found = false;
            for (final SyncQueueItem result : results) {
                if (item.getEntityId().equals(result.getEntityId()) && item.getEntityType().equals(result.getEntityType())) {
                    found = true;
                    break;
                }
            }
            if (found) {
                syncQueueItemDao.delete(item);
            } else {
                results.add(item);
            }
        }
        return results;
    }

    /**
     * Deletes each item with its own DAO call, in list order. An empty list does nothing.
     */
    @Override
    public void deleteItems(final List<SyncQueueItem> items) throws ServiceException {
        for (final SyncQueueItem item : items) {
            syncQueueItemDao.delete(item);
        }
    }

    /**
     * Empties the whole queue in one DAO call, whether or not the items were read.
     */
    @Override
    public void clearQueue() throws ServiceException {
        syncQueueItemDao.deleteAllRecords();
    }
}
