/*
 * Declares Visit operations on top of EntityWithSequenceService: create, update, listing and
 * deleting by quotationId, and deleting all records. Every method declares ServiceException, and
 * create returns nothing.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Visit;

import java.util.List;

public interface VisitService extends EntityWithSequenceService {

    List<Visit> getMaintenanceVisits(Long quotationId) throws ServiceException;

    void deleteAllRecords() throws ServiceException;

    void deleteMaintenanceVisits(Long quotationId) throws ServiceException;

    void create(Visit record) throws ServiceException;

    void update(Visit record) throws ServiceException;

}
