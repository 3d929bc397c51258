/*
 * Declares the operations on QuotationSfc records: listing them for a quotation, creating one, and
 * deleting them singly keyed or all at once.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.QuotationSfc;

import java.util.List;

public interface QuotationSfcService {

	List<QuotationSfc> getQuotationSfcs(Long quotationId) throws ServiceException;

	void deleteAllRecords() throws ServiceException;

	/**
	 * Deletion is keyed by a customer id, while the lookup above takes a quotation id.
	 */
	void deleteQuotationSfcs(Long customerId) throws ServiceException;

	void create(QuotationSfc record) throws ServiceException;
}
