/*
 * Declares reading VMS instance records, either all of them or those for one quotation, creating a
 * record, and deleting either every record or those for a customer id.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.VmsInstance;

import java.util.List;

public interface VmsInstanceService {

	List<VmsInstance> getVmsInstances();

	List<VmsInstance> getVmsInstances(Quotation quotation);

	void deleteAllRecords() throws ServiceException;

	void deleteVmsInstances(Long customerId) throws ServiceException;

	void create(VmsInstance record) throws ServiceException;
}
