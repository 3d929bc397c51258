/*
 * Declares create, update and lookup-by-id operations for SfcTaskModule records, each able to
 * throw ServiceException; create returns a Long.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.SfcTaskModule;

public interface SfcTaskModuleService {
    Long create(SfcTaskModule quotation) throws ServiceException;

    void update(SfcTaskModule quotation) throws ServiceException;

    SfcTaskModule getSfcTaskModule(Long id) throws ServiceException;
}
