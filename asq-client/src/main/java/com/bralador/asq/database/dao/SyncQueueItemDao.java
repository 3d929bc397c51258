/*
 * Generic DAO for SyncQueueItem adding an entity delete that declares ServiceException and a
 * deletion of every record.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.SyncQueueItem;

public interface SyncQueueItemDao extends GenericDao<SyncQueueItem> {

    void delete(SyncQueueItem entity) throws ServiceException;

    void deleteAllRecords();
}
