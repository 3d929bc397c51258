/*
 * Declares how ServiceTask records are created, updated and read back by id, with failures
 * reported as ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.ServiceTask;

public interface ServiceTaskService {

	void create(ServiceTask record) throws ServiceException;

	void update(ServiceTask record) throws ServiceException;

	ServiceTask getServiceTask(Long id) throws ServiceException;
}
