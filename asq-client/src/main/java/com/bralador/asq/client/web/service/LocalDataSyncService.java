package com.bralador.asq.client.web.service;

import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationSystemGroup;
import com.bralador.asq.database.entities.snapshot.Snapshot;
import com.bralador.asq.rest.model.user.UserSupplierRestModel;

import java.util.List;

/**
 * Processes, removes, imports and moves local entities. Every method except
 * processCountryTemplateData writes into an ExecutionResult that the caller supplies.
 * processCountryTemplateData returns one instead. Methods may also throw the checked
 * ServiceException, so callers handle both paths. removeQuotationSystemGroup takes a quotation id,
 * not an entity, unlike the other remove methods. The processQuotation overload with a userId is
 * the variant for offline user switching. moveCustomer and moveCustomers hand the customers to the
 * owner identified by userId.
 */
public interface LocalDataSyncService {

	/**
	 * Fill Supplier Data
	 * 
	 * @param supplierData
	 * @throws ServiceException
	 */
	void fillSupplierData(final List<UserSupplierRestModel> supplierData) throws ServiceException;

	/**
	 * Import the local country template data
	 * 
	 * @param executionResult
	 * @throws ServiceException
	 */
	void importLocalCountryTemplateData(final ExecutionResult executionResult) throws ServiceException;

	/**
	 * Process the template data contained in directory
	 * 
	 * @throws ServiceException
	 */
	ExecutionResult processCountryTemplateData() throws ServiceException;

	/**
	 * Process Customer Data
	 * 
	 * @param result
	 * @param customer
	 */
	void processCustomer(ExecutionResult result, Customer customer) throws ServiceException;

	/**
	 * Process Farm Data
	 * 
	 * @param result
	 * @param farm
	 */
	void processFarm(ExecutionResult result, Farm farm) throws ServiceException;

	/**
	 * Process Barn Data
	 * 
	 * @param result
	 * @param barn
	 * @throws ServiceException
	 */
	void processBarn(ExecutionResult result, Barn barn) throws ServiceException;

	/**
	 * Process Quotation Data
	 * 
	 * @param result
	 * @param quotation
	 */
	void processQuotation(ExecutionResult result, Quotation quotation) throws ServiceException;

	/**
	 * Process Quotation Data for offline User Switching
	 * 
	 * @param result
	 * @param quotation
	 * @param userId
	 */
	void processQuotation(ExecutionResult result, Quotation quotation, Integer userId) throws ServiceException;

	/**
	 * Process QuotationSystemGroup Data
	 * 
	 * @param result
	 * @param quotationSystemGroup
	 * @throws ServiceException
	 */
	void processQuotationSystemGroup(final ExecutionResult result, final QuotationSystemGroup quotationSystemGroup) throws ServiceException;

	/**
	 * Process Snapshot
	 * 
	 * @param result
	 * @param snapshot
	 * @throws ServiceException
	 */
	void processSnapshot(final ExecutionResult result, final Snapshot snapshot) throws ServiceException;

	/**
	 * Remove Customer Data
	 * 
	 * @param result
	 * @param customer
	 */
	void removeCustomer(ExecutionResult result, Customer customer) throws ServiceException;

	/**
	 * Remove Farm Data
	 * 
	 * @param result
	 * @param farm
	 */
	void removeFarm(ExecutionResult result, Farm farm) throws ServiceException;

	/**
	 * Remove Barn Data
	 * 
	 * @param result
	 * @param barn
	 * @throws ServiceException
	 */
	void removeBarn(ExecutionResult result, Barn barn) throws ServiceException;

	/**
	 * Remove QuotationSystemGroup Data
	 *
	 * @param result
	 * @param quotationId
	 * @throws ServiceException
	 */
	void removeQuotationSystemGroup(final ExecutionResult result, final Integer quotationId) throws ServiceException;

	/**
	 * Import Customers
	 * 
	 * @param result
	 * @param customers
	 */
	void importCustomers(ExecutionResult result, List<Customer> customers) throws ServiceException;

	/**
	 * Move the provided customer from its current owner to the provided user ID.
	 * @param executionResult
	 * @param customer
	 * @param userId
	 * @throws ServiceException
	 */
	void moveCustomer(ExecutionResult executionResult, Customer customer, final Integer userId) throws ServiceException;

	/**
	 * 
	 * @param executionResult
	 * @param customers
	 * @param userId
	 * @throws ServiceException
	 */
	void moveCustomers(ExecutionResult executionResult, final List<Customer> customers, Integer userId) throws ServiceException;
}
