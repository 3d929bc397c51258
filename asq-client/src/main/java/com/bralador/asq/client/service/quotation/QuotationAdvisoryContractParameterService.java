/*
 * Contract for the advisory contract parameters of a quotation. Only the two deletes declare
 * ServiceException, and the targeted delete is keyed by a customer id rather than a quotation.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationAdvisoryContractParameter;

public interface QuotationAdvisoryContractParameterService {

	void create(QuotationAdvisoryContractParameter record);

	void update(QuotationAdvisoryContractParameter record);

	QuotationAdvisoryContractParameter findByQuotation(Quotation quotation);

	void deleteAllRecords() throws ServiceException;

	void deleteAdvisoryContractParameters(Long customerId) throws ServiceException;
}
