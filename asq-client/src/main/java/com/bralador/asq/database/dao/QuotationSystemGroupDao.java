/*
 * Declares persistence for QuotationSystemGroup on the plain backup-restore and sequence
 * contracts, with its own insert, update, transfer-id update, delete, lookup and orphan cleanup.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.QuotationSystemGroup;

public interface QuotationSystemGroupDao extends BackupRestoreDao<QuotationSystemGroup>, EntityWithSequenceDao<QuotationSystemGroup> {

    Long insert(QuotationSystemGroup quotationSystemGroup);

    int update(QuotationSystemGroup quotationSystemGroup);

    void updateTransferId(Long pk, Long modelPk);

    /**
     * Unlike insert and update, the delete, the single lookup and the orphan cleanup declare the
     * checked ServiceException, so callers must handle it.
     */
    void safeDelete(QuotationSystemGroup quotationSystemGroup) throws ServiceException;

    QuotationSystemGroup getQuotationSystemGroup(Long quotationSystemGroupPk) throws ServiceException;

    int deleteOrphanQuotationSystemGroups() throws ServiceException;

}
