/*
 * Contract for quotation groups. Groups are read by quotation id, deleted all at once or by
 * customer id, and created one at a time. Every method declares ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.QuotationGroup;

import java.util.List;

public interface QuotationGroupService {

	List<QuotationGroup> getQuotationGroups(Long quotationId) throws ServiceException;

	void deleteAllRecords() throws ServiceException;

	void deleteQuotationGroups(Long customerId) throws ServiceException;

	void create(QuotationGroup record) throws ServiceException;
}
