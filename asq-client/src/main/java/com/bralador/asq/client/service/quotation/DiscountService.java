/*
 * Contract for the discount and interest records of quotations: list all of them or those of one
 * quotation, insert one, and delete either all records or those of one customer.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.DiscountInterest;

import java.util.List;

public interface DiscountService {

	List<DiscountInterest> getQuotationDiscountsInterests() throws ServiceException;

	List<DiscountInterest> getQuotationDiscountsInterests(Long quotationId) throws ServiceException;

	void deleteAllRecords() throws ServiceException;

	void deleteQuotationDiscountsInterests(Long customerId) throws ServiceException;

	void create(DiscountInterest discountInterest) throws ServiceException;
}
