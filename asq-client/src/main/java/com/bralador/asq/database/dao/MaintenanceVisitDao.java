/*
 * Data access for Visit records with sequence ids and per-quotation listing; its update declares
 * ServiceException in its throws clause.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Visit;

import java.util.List;

public interface MaintenanceVisitDao extends BackupRestoreExtendedDao<Visit>, EntityWithSequenceDao<Visit> {

    int update(Visit visit) throws ServiceException;

    List<Visit> getQuotationVisits(Long quotationId);
}
