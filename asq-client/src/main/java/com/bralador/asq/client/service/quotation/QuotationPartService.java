/*
 * Contract for quotation parts. Parts are read by quotation id, deleted all at once or by customer
 * id, and created one at a time. Every method declares ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.QuotationPart;

import java.util.List;

public interface QuotationPartService {

	List<QuotationPart> getQuotationParts(Long quotationId) throws ServiceException;

	void deleteAllRecords() throws ServiceException;

	void deleteQuotationParts(Long customerId) throws ServiceException;

	void create(QuotationPart record) throws ServiceException;
}
