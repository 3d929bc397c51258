package com.bralador.asq.client.service.site;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Contact;

import java.util.List;

/**
 * Service that contains methods for storing created contacts in database and
 * for retrieving information about created contacts.
 */
public interface ContactService {

	/***
	 * Deletes all records from the table.
	 *
	 * @throws ServiceException
	 *             if error occurs.
	 */
	void deleteAllRecords() throws ServiceException;

	/**
	 * Deletes contacts of customer with given transfer identifier.
	 *
	 * @param customerId
	 *            transfer identifier of customer which contacts need to be
	 *            deleted.
	 * @throws ServiceException
	 *             if error occurs.
	 */
	void deleteContacts(Long customerId) throws ServiceException;

	/**
	 * Creates a new record.
	 *
	 * @param record
	 *            new record to add into table.
	 * @throws ServiceException
	 *             if error occurs.
	 */
	void create(Contact record) throws ServiceException;

	/***
	 * Returns list of address contacts.
	 *
	 * @param addressId
	 *            the address identifier.
	 * @return list of address contacts or empty list if address has no
	 *         contacts.
	 * @throws ServiceException
	 *             if error occurs.
	 */
	List<Contact> getAddressContacts(Long addressId) throws ServiceException;

	/***
	 * Returns contact identified by the identifier of the given addres and the
	 * contact number.
	 *
	 * @param addressId
	 *            the address identifier.
	 * @param contactNum
	 *            the contact number.
	 * @return address contact.
	 * @throws ServiceException
	 *             if error occurs.
	 */
	Contact getContact(Long addressId, Integer contactNum) throws ServiceException;

	/***
	 * Updates the record.
	 *
	 * @param record
	 *            record to update.
	 * @throws ServiceException
	 *             if error occurs.
	 */
	void update(Contact record) throws ServiceException;

	/**
	 * Updates the address identifier of the contact.
	 *
	 * @param id
	 *            the address identifier that will be replaced.
	 * @param newId
	 *            the new address identifier.
	 * @throws ServiceException
	 *             if error occurs.
	 */
	void updateAddressId(Long id, Long newId) throws ServiceException;
}
