/*
 * Contract for the argument records of quotations: list them for a quotation, insert one, and
 * delete either all records or those of one customer.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Argument;

import java.util.List;

public interface ArgumentService {

	List<Argument> getArguments(Long quotationId) throws ServiceException;

	void deleteAllRecords() throws ServiceException;

	void deleteArguments(Long customerId) throws ServiceException;

	void create(Argument argument) throws ServiceException;
}
