package com.bralador.asq.client.web.service;

import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.rest.model.user.BarnRestModel;
import com.bralador.asq.rest.model.user.CustomerMigrationRestModel;
import com.bralador.asq.rest.model.user.CustomerRestModel;
import com.bralador.asq.rest.model.user.ErrorRestModel;
import com.bralador.asq.rest.model.user.FarmRestModel;
import com.bralador.asq.rest.model.user.LocalEventQueueRestModel;
import com.bralador.asq.rest.model.user.QuotationRestModel;
import com.bralador.asq.rest.model.user.QuotationSystemGroupRestModel;
import com.bralador.asq.rest.model.user.QuotationUploadContractRestModel;
import com.bralador.asq.rest.model.user.SnapshotRestModel;
import com.bralador.asq.rest.model.user.UserAccessRestModel;
import com.bralador.asq.rest.model.user.UserSupplierRestModel;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public interface UserDataService {

	/**
	 * Process Streaming Customers Data
	 * 
	 * @param executionResult
	 * @param rmCustomers
	 */
	List<CustomerMigrationRestModel> verifyDataMigration(ExecutionResult executionResult, List<CustomerMigrationRestModel> rmCustomers) throws ServiceException;

	/**
	 * Process Customer Data
	 * 
	 * @param executionResult
	 * @param customerId
	 */
	void loadCustomer(ExecutionResult executionResult, Integer customerId) throws ServiceException;

	/**
	 * Process Customers Data
	 * 
	 * @param executionResult
	 * @param customerIds
	 */
	void loadCustomers(ExecutionResult executionResult, List<Integer> customerIds) throws ServiceException;

	/**
	 * Process Customers Data
	 * 
	 * @param executionResult
	 */
	void loadCustomers(ExecutionResult executionResult) throws ServiceException;

	/**
	 * Process Team Customers Data
	 * 
	 * @param executionResult
	 * @throws ServiceException
	 */
	void loadTeamCustomers(ExecutionResult executionResult) throws ServiceException;

	/**
	 * Process Quotation Data
	 * 
	 * @param executionResult
	 * @param quotationId
	 */
	void loadQuotation(ExecutionResult executionResult, Integer quotationId) throws ServiceException;

	/**
	 * Process Quotations for Customer Data
	 * 
	 * @param executionResult
	 * @param customerId
	 */
	void loadQuotations(ExecutionResult executionResult, Integer customerId) throws ServiceException;

	/**
	 * Process Quotations for Customers Data
	 * 
	 * @param executionResult
	 * @param customerIds
	 */
	void loadQuotations(ExecutionResult executionResult, List<Integer> customerIds) throws ServiceException;

	/**
	 * Save Customer Data
	 * 
	 * @param executionResult
	 * @param rmCustomer
	 */
	void saveCustomer(ExecutionResult executionResult, CustomerRestModel rmCustomer) throws ServiceException;

	/**
	 * Save Farm Data
	 * 
	 * @param executionResult
	 * @param rmFarm
	 */
	void saveFarm(ExecutionResult executionResult, Integer customerId, FarmRestModel rmFarm) throws ServiceException;

	/**
	 * Save Barn Data
	 * 
	 * @param executionResult
	 * @param rmBarn
	 */
	void saveBarn(ExecutionResult executionResult, Integer farmId, BarnRestModel rmBarn) throws ServiceException;

	/**
	 * Save Quotation Data
	 * 
	 * @param executionResult
	 * @param rmQuotation
	 */
	void saveQuotation(ExecutionResult executionResult, Integer customerId, QuotationRestModel rmQuotation, Integer userId) throws ServiceException;

	/**
	 * Save QuotationSystemGroup Data
	 * 
	 * @param executionResult
	 * @param rmQuotationSystemGroup
	 */
	void saveQuotationSystemGroup(ExecutionResult executionResult, Integer customerId, QuotationSystemGroupRestModel rmQuotationSystemGroup) throws ServiceException;

	/**
	 * Process Snapshot Data
	 * 
	 * @param executionResult
	 * @param rmSnapshot
	 */
	void saveSnapshot(ExecutionResult executionResult, Integer customerId, SnapshotRestModel rmSnapshot) throws ServiceException;
	
	/**
	 * Remove Customer Data
	 * 
	 * @param executionResult
	 * @param rmCustomer
	 */
	void removeCustomer(ExecutionResult executionResult, CustomerRestModel rmCustomer) throws ServiceException;

	/**
	 * Remove Farm Data
	 * 
	 * @param executionResult
	 * @param rmFarm
	 */
	void removeFarm(ExecutionResult executionResult, FarmRestModel rmFarm) throws ServiceException;

	/**
	 * Remove Barn Data
	 * 
	 * @param executionResult
	 * @param rmBarn
	 */
	void removeBarn(ExecutionResult executionResult, BarnRestModel rmBarn) throws ServiceException;

	/**
	 * Remove QuotationSystemGroup Data
	 * 
	 * @param executionResult
	 * @param rmQuotationSystemGroup
	 */
	void removeQuotationSystemGroup(ExecutionResult executionResult, QuotationSystemGroupRestModel rmQuotationSystemGroup) throws ServiceException;

	/**
	 * Import Customers
	 * 
	 * @param executionResult
	 * @param rmCustomers
	 */
	void importCustomers(ExecutionResult executionResult, List<CustomerRestModel> rmCustomers) throws ServiceException;

	/**
	 * 
	 * @param executionResult
	 * @param rmCustomer
	 * @param userId
	 */
	void moveCustomer(ExecutionResult executionResult, CustomerRestModel rmCustomer, Integer userId) throws ServiceException;

	/**
	 * 
	 * @param executionResult
	 * @param rmCustomers
	 * @param userId
	 */
	void moveCustomers(ExecutionResult executionResult, List<CustomerRestModel> rmCustomers, Integer userId) throws ServiceException;

	/**
	 * 
	 * @param executionResult
	 * @return
	 */
	List<CustomerRestModel> getBackups(final ExecutionResult executionResult) throws ServiceException;

	/**
	 * 
	 * @param executionResult
	 * @param customerIds
	 */
	void backupCustomers(final ExecutionResult executionResult, final List<Integer> customerIds) throws ServiceException;

	/**
	 * 
	 * @param executionResult
	 * @param customerIds
	 */
	List<CustomerRestModel> restoreCustomers(final ExecutionResult executionResult, final List<Integer> customerIds) throws ServiceException;

	/**
	 * 
	 * @param executionResult
	 */
	List<LocalEventQueueRestModel> checkEvents(final ExecutionResult executionResult) throws ServiceException;

	/**
	 * 
	 * @param executionResult
	 * @param remoteEvents
	 */
	void processEvents(final ExecutionResult executionResult, final List<LocalEventQueueRestModel> remoteEvents) throws ServiceException;

	/**
	 * 
	 * @param executionResult
	 * @param rmCustomer
	 */
	void restoreCustomer(final ExecutionResult executionResult, final CustomerRestModel rmCustomer) throws ServiceException;

	/**
	 * Completely deletes a customer and their related records (farms, quotations etc.)
	 * 
	 * @param customerId
	 * @param forceOwnership
	 */
	void deleteCustomer(final Long customerId, final boolean forceOwnership) throws ServiceException;

	/**
	 * Completely deletes a customer and their related records (farms, quotations etc.)
	 * 
	 * @param customerIds
	 * @param forceOwnership
	 */
	void deleteCustomer(final Set<Long> customerIds, final boolean forceOwnership) throws ServiceException;

	/**
	 * Logs the exception on the remote side
	 * 
	 * @param exceptionRestModel
	 */
	void saveError(final ErrorRestModel exceptionRestModel);

	/**
	 * Removes obsolete local data, including sensitive information for multi-user mode
	 * 
	 * @throws ServiceException
	 */
	void cleanupLocalData() throws ServiceException;

	/**
	 * Remove all data which is not linked to User Customers
	 * 
	 * @param excludeMyCustomers
	 * @throws ServiceException
	 */
	void cleanupTeamData(final boolean excludeMyCustomers) throws ServiceException;

	/**
	 * Reconditions identity sequences if they are beneath what has been used in imports and creations so far
	 * 
	 * @throws ServiceException
	 */
	void adjustSequences() throws ServiceException;

	/**
	 * 
	 * @param componentId
	 */
	void loadComponent(final Integer componentId) throws ServiceException;

	/**
	 * 
	 * @param consumableId
	 * @throws ServiceException
	 */
	void loadConsumable(final Integer consumableId) throws ServiceException;

	/**
	 * 
	 * @param searchString
	 * @return List of UserAccessRestModel instances matching the search criteria.
	 */
	List<UserAccessRestModel> getUsersForAccess(ExecutionResult executionResult, String searchString);

	/**
	 * 
	 * @param executionResult
	 * @param quotationId
	 * @param customerId
	 * @throws ServiceException
	 */
	void copyQuotation(final ExecutionResult executionResult, final Integer quotationId, final Integer customerId) throws ServiceException;

	/**
	 * 
	 * @param contract a {@link QuotationUploadContractRestModel} instance.
	 */
	void saveQuotationContract(final ExecutionResult executionResult, final QuotationUploadContractRestModel contract);

	/**
	 * 
	 * @param executionResult
	 * @param customerId
	 * @return
	 */
	Optional<QuotationUploadContractRestModel> getQuotationContract(final ExecutionResult executionResult, final Integer customerId);

	/**
	 * 
	 * @param executionResult
	 * @param supplierData
	 * @throws ServiceException
	 */
	void saveUserSuppliers(final ExecutionResult executionResult, final List<UserSupplierRestModel> supplierData) throws ServiceException;
}
