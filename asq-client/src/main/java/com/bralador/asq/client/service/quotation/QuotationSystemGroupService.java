/*
 * Declares how QuotationSystemGroup records are created, updated, read by id and deleted, either
 * per customer, as orphans, or all together.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.QuotationSystemGroup;

public interface QuotationSystemGroupService {

	/**
	 * The only method here that does not declare ServiceException.
	 */
	void adjustSequence();

	void create(QuotationSystemGroup systemGroup) throws ServiceException;

	void update(QuotationSystemGroup systemGroup) throws ServiceException;

	/**
	 * Takes the transfer id first and the id of the record to change second.
	 */
	void updateTransferId(Long transferId, Long id) throws ServiceException;

	void deleteAllRecords() throws ServiceException;

	void deleteQuotationSystemGroups(Long customerId) throws ServiceException;

	QuotationSystemGroup getQuotationSystemGroup(Long systemGroupId) throws ServiceException;

	void deleteOrphanQuotationSystemGroups() throws ServiceException;
}
