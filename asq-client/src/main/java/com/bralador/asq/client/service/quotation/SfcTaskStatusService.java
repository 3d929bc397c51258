/*
 * Declares create, update and lookup-by-id operations for SfcTaskStatus records, each able to
 * throw ServiceException; create returns a Long.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.SfcTaskStatus;

public interface SfcTaskStatusService {
    Long create(SfcTaskStatus sfcTaskStatus) throws ServiceException;

    void update(SfcTaskStatus sfcTaskStatus) throws ServiceException;

    SfcTaskStatus getSfcTaskStatus(Long id) throws ServiceException;
}
