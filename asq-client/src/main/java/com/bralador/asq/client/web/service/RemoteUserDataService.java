package com.bralador.asq.client.web.service;

import com.bralador.asq.rest.UserResponse;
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
import com.bralador.asq.rest.model.user.UserSupplierRestModel;

import java.util.List;

/**
 * Most calls mirror the UserDataService methods of the same name, but here each returns a
 * UserResponse and none declares a checked exception. Entities travel as rest models, and ids are
 * Integer. getCustomers has an overload without ids. moveCustomer and moveCustomers take the new
 * owner's userId.
 */
public interface RemoteUserDataService {

	/**
	 * Process Streaming Customers Data
	 * 
	 * @param customers
	 * @return
	 */
	UserResponse checkDataMigration(List<CustomerMigrationRestModel> customers);

	/**
	 * Get Customer Data
	 * 
	 * @param customerId
	 * @return
	 */
	UserResponse getCustomer(Integer customerId);

	/**
	 * Get Customers Data
	 * 
	 * @param customerIds
	 * @return
	 */
	UserResponse getCustomers(List<Integer> customerIds);

	/**
	 * Get Customers Data
	 * 
	 * @return
	 */
	UserResponse getCustomers();

	/**
	 * Get Team Customers Data
	 * 
	 * @return
	 */
	UserResponse getTeamCustomers();

	/**
	 * Get Quotation Data
	 * 
	 * @param quotationId
	 * @return
	 */
	UserResponse getQuotation(Integer quotationId);

	/**
	 * Get Quotations for Customers Data
	 * 
	 * @param customerIds
	 * @return
	 */
	UserResponse getQuotations(List<Integer> customerIds);

	/**
	 * Save Customer Data
	 * 
	 * @param customer
	 * @return
	 */
	UserResponse saveCustomer(CustomerRestModel customer);

	/**
	 * Save Farm Data
	 * 
	 * @param customerId
	 * @param farm
	 * @return
	 */
	UserResponse saveFarm(Integer customerId, FarmRestModel farm);

	/**
	 * Save Barn Data
	 * 
	 * @param farmId
	 * @param barn
	 * @return
	 */
	UserResponse saveBarn(Integer farmId, BarnRestModel barn);

	/**
	 * Save Quotation Data
	 * 
	 * @param customerId
	 * @param quotation
	 * @param userId
	 * @return
	 */
	UserResponse saveQuotation(Integer customerId, QuotationRestModel quotation, Integer userId);

	/**
	 * Save QuotationSystemGroup Data
	 * 
	 * @param quotationId
	 * @param quotationSystemGroup
	 * @return
	 */
	UserResponse saveQuotationSystemGroup(Integer quotationId, QuotationSystemGroupRestModel quotationSystemGroup);

	/**
	 * Save Snapshot Data
	 * 
	 * @param customerId
	 * @param rmSnapshot
	 * @return
	 */
	UserResponse saveSnapshot(Integer customerId, SnapshotRestModel rmSnapshot);
	
	/**
	 * Remove Customer Data
	 * 
	 * @param customer
	 * @return
	 */
	UserResponse removeCustomer(CustomerRestModel customer);

	/**
	 * Remove Farm Data
	 * 
	 * @param farm
	 * @return
	 */
	UserResponse removeFarm(FarmRestModel farm);

	/**
	 * Remove Barn Data
	 * 
	 * @param barn
	 * @return
	 */
	UserResponse removeBarn(BarnRestModel barn);

	/**
	 * Remove Quotation SystemGroup
	 * 
	 * @param quotationSystemGroup
	 * @return
	 */
	UserResponse removeQuotationSystemGroup(QuotationSystemGroupRestModel quotationSystemGroup);

	/**
	 * Import Customers Data
	 * 
	 * @param customers
	 * @return
	 */
	UserResponse importCustomers(List<CustomerRestModel> customers);

	/**
	 * Change Customer Ownership
	 * 
	 * @param customer
	 * @param userId
	 * @return
	 */
	UserResponse moveCustomer(CustomerRestModel customer, Integer userId);

	/**
	 * @param customers
	 * @param userId
	 * @return
	 */
	UserResponse moveCustomers(List<CustomerRestModel> customers, Integer userId);

	/**
	 * 
	 * @return
	 */
	UserResponse getBackups();

	/**
	 * 
	 * @param customerIds
	 * @return
	 */
	UserResponse backupCustomers(List<Integer> customerIds);

	/**
	 * 
	 * @param customerIds
	 * @return
	 */
	UserResponse restoreCustomers(List<Integer> customerIds);

	/**
	 * 
	 * @return
	 */
	UserResponse checkEvents();

	/**
	 * 
	 * @param remoteEvents
	 * @return
	 */
	UserResponse processEvents(List<LocalEventQueueRestModel> remoteEvents);

	/**
	 * 
	 * @param exceptionRestModel
	 * @return
	 */
	UserResponse saveError(ErrorRestModel exceptionRestModel);

	/**
	 * 
	 * @param componentId
	 * @return
	 */
	UserResponse getComponent(final Integer componentId);

	/**
	 * 
	 * @param consumableId
	 * @return
	 */
	UserResponse getConsumable(final Integer consumableId);

	/**
	 * @param searchString
	 * @return List of users matching the search criteria.
	 */
	UserResponse getUsersForAccess(final String searchString);

	/**
	 * 
	 * @param quotationId
	 * @param userId
	 * @return
	 */
	UserResponse copyQuotation(Integer quotationId, Integer userId);

	/**
	 * Uploads a quotation contract; the outcome comes back in the response, and no exception is
	 * declared.
	 */
	UserResponse saveQuotationContract(QuotationUploadContractRestModel contract);

	/**
	 * The UserDataService wrapper returns an Optional, so a response without a contract is an
	 * expected case.
	 */
	UserResponse getQuotationContract(Integer quotationId);

	/**
	 * Saves the whole supplier list in one call. LocalDataSyncService.fillSupplierData and
	 * UserDataService.saveUserSuppliers take the same model list.
	 */
	UserResponse saveSuppliers(List<UserSupplierRestModel> suppliers);
}
