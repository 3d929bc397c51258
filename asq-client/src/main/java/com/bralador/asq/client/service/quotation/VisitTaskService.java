/*
 * Declares VisitTask operations: listing by a visit id and a subsystem id, deleting by visit id or
 * entirely, and creating. Each declares ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.VisitTask;

import java.util.List;

public interface VisitTaskService {

    List<VisitTask> getVisitTasks(Long visitId, Long subsystemId) throws ServiceException;

    void deleteAllRecords() throws ServiceException;

    void deleteVisitTasks(Long visitId) throws ServiceException;

    void create(VisitTask record) throws ServiceException;

}
