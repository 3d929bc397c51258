package com.bralador.asq.client.service.site;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;

import java.util.List;

/**
 * Service that contains methods for storing created farms in database and for
 * retrieving information about created farms.
 */
public interface FarmService extends EntityWithSequenceService {

	/***
	 * Deletes all records from the table.
	 *
	 * @throws ServiceException
	 *             if error occurs.
	 */
	void deleteAllRecords() throws ServiceException;

	/**
	 * Deletes farms of customer with given transfer identifier.
	 *
	 * @param customerId
	 *            transfer identifier of customer which farms need to be deleted.
	 * @throws ServiceException
	 *             if error occurs.
	 */
	void deleteFarms(Long customerId) throws ServiceException;

	/**
	 * Creates a new record.
	 *
	 * @param record
	 *            new record to add into table.
	 * @throws ServiceException
	 *             if error occurs.
	 */
	void create(Farm record) throws ServiceException;

	/***
	 * Returns farm identified by the given identifier.
	 *
	 * @param id
	 *            the farm identifier.
	 * @return farm with identifier {@code id} or {@code null} if farm not found.
	 * @throws ServiceException
	 *             if error occurs.
	 */
	Farm getFarm(Long id) throws ServiceException;

	/**
	 * Returns list of farms related to the customer.
	 * 
	 * @param customer
	 *            the customer.
	 *
	 * @return list of farms.
	 * @throws ServiceException
	 *             if error occurs.
	 */
	List<Farm> getFarms(Customer customer) throws ServiceException;

	/***
	 * Updates the record.
	 *
	 * @param record
	 *            record to update.
	 * @throws ServiceException
	 *             if error occurs.
	 */
	void update(Farm record) throws ServiceException;

	/**
	 * Updates the transfer identifier of the record.
	 *
	 * @param transferId
	 *            the new transfer identifier.
	 * @param id
	 *            record identifier which get transfer identifier.
	 * @throws ServiceException
	 *             if error occurs.
	 */
	void updateTransferId(Long transferId, Long id) throws ServiceException;
}
