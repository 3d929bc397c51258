/*
 * Contract for quotation animal types. Types are read by quotation id, deleted all at once or by
 * customer id, and created one at a time. Every method declares ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.QuotationAnimalType;

import java.util.List;

public interface QuotationAnimalTypeService {

	List<QuotationAnimalType> getQuotationAnimalTypes(Long quotationId) throws ServiceException;

	void deleteAllRecords() throws ServiceException;

	void deleteQuotationAnimalTypes(Long customerId) throws ServiceException;

	void create(QuotationAnimalType record) throws ServiceException;
}
