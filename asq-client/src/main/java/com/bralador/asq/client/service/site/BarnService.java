package com.bralador.asq.client.service.site;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Farm;

import java.util.List;

/**
 * Service that contains methods for storing created barns in database and
 * for retrieving information about created barns.
 */
public interface BarnService extends EntityWithSequenceService {

	/***
	 * Deletes all records from the table.
	 *
	 * @throws ServiceException
	 *             if error occurs.
	 */
	void deleteAllRecords() throws ServiceException;

	/**
	 * Deletes barns of customer with given transfer identifier.
	 *
	 * @param customerId
	 *            transfer identifier of customer which barns need to be deleted.
	 * @throws ServiceException
	 *             if error occurs.
	 */
	void deleteBarns(Long customerId) throws ServiceException;

	/**
	 * Creates a new record.
	 *
	 * @param record
	 *            new record to add into table.
	 * @throws ServiceException
	 *             if error occurs.
	 */
	void create(Barn record) throws ServiceException;

	/***
	 * Returns barn identified by the given identifier.
	 *
	 * @param siteId
	 *            the barn identifier.
	 * @return barn with identifier {@code siteId} or {@code null} if barn not
	 *         found.
	 * @throws ServiceException
	 *             if error occurs.
	 */
	Barn getBarn(Long siteId) throws ServiceException;

	/**
	 * Returns list of barns related to the farm.
	 * 
	 * @param farm
	 *            the farm.
	 *
	 * @return list of barns.
	 * @throws ServiceException
	 *             if error occurs.
	 */
	List<Barn> getBarns(Farm farm) throws ServiceException;

	/***
	 * Updates the record.
	 *
	 * @param record
	 *            record to update.
	 * @throws ServiceException
	 *             if error occurs.
	 */
	void update(Barn record) throws ServiceException;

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
