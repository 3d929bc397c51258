/*
 * Forwards contact operations to ContactDao; each call is logged at debug level and any DAO
 * exception is wrapped by ExceptionFactory into a ServiceException. Contacts are reached through
 * an address id, either as the whole list for one address or as a single entry picked by address
 * id plus contact number. updateAddressId hands an old and a new address id to the DAO to replace
 * the one the contacts carry. @DependsOn makes the contactDao bean initialise first.
 */
package com.bralador.asq.client.service.site.impl;

import com.bralador.asq.client.service.site.ContactService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.ContactDao;
import com.bralador.asq.database.entities.Contact;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * The implementation of the service responsible for working with records from
 * CONTACT table.
 * 
 * @see ContactService
 */
@Service("contactService")
@DependsOn("contactDao")
public class ContactServiceImpl implements ContactService {

	private static final Logger LOGGER = LoggerFactory.getLogger(ContactServiceImpl.class);

	@Autowired
	private ContactDao contactDao;

	public ContactServiceImpl() {
		// nothing to do here
	}

	@Override
	public void deleteAllRecords() throws ServiceException {
		LOGGER.debug("deleteAllRecords()");
		try {
			contactDao.deleteAllRecords();
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e);
		}
	}

	@Override
	public void deleteContacts(Long customerId) throws ServiceException {
		LOGGER.debug("deleteContacts({})", customerId);
		try {
			// customerId goes as is to deleteByCustomer, and only the cause is given to
			// ExceptionFactory on failure.
			contactDao.deleteByCustomer(customerId);
		} catch (Exception exc) {
			throw ExceptionFactory.createServiceException(exc);
		}
	}

	@Override
	public void create(final Contact record) throws ServiceException{
		LOGGER.debug("create({})", record);
		try {
			contactDao.insert(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	@Override
	public List<Contact> getAddressContacts(final Long addressId) throws ServiceException {
		// The debug label reads getSiteContacts rather than this method's name, so log searches
		// must use that text.
		LOGGER.debug("getSiteContacts({})", addressId);
		try {
			return contactDao.getContacts(addressId);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, addressId);
		}
	}

	@Override
	public Contact getContact(final Long addressId, final Integer contactNum) throws ServiceException {
		LOGGER.debug("getContact({}, {})", addressId, contactNum);
		try {
			// Unlike the list lookup, a failure here passes no ids to ExceptionFactory.
			return contactDao.getContact(addressId, contactNum);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e);
		}
	}

	@Override
	public void update(final Contact record) throws ServiceException {
		LOGGER.debug("update({})", record);
		try {
			contactDao.update(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	@Override
	public void updateAddressId(final Long oldId, final Long newId) throws ServiceException {
		LOGGER.debug("updateAddressId({}, {})", oldId, newId);
		try {
			// The argument order is old id first, then new id, matching the DAO call; only oldId
			// is passed to ExceptionFactory on failure.
			contactDao.updateAddressId(oldId, newId);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, oldId);
		}
	}
}
