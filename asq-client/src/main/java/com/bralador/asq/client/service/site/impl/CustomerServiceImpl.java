/*
 * Wraps CustomerDao so that callers in the client deal with ServiceException rather than raw
 * data-access errors. Every method except adjustSequence logs its call at debug level, hands its
 * arguments to one CustomerDao method, and rethrows any failure through ExceptionFactory, usually
 * attaching the record or id involved. The class keeps no state of its own beyond the two injected
 * DAOs, so its methods can be called in any order. adjustSequence is the only method that touches
 * DatabaseDao, and the only one that lets errors pass through unwrapped.
 */
package com.bralador.asq.client.service.site.impl;

import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.CustomerDao;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.TeamUser;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * This implementation of the {@link CustomerService} interface is used to access and modify data in the customers database table.
 */
@Service("customerService")
@DependsOn("customerDao")
public class CustomerServiceImpl implements CustomerService {

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomerServiceImpl.class);
    
    @Autowired
    private CustomerDao customerDao;
    
    /**
     * Used only by adjustSequence, to rebuild the customers sequence.
     */
    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public void deleteAllRecords() throws ServiceException {
        LOGGER.debug("deleteAllRecords()");
        try {
            // Empties the whole customers table through the DAO, not just one customer's rows.
            customerDao.deleteAllRecords();
        } catch (Exception exc) {
            // The exception is built from the cause alone, with no record or id attached as
            // context.
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    @Override
    public void deleteCustomers(final Long customerId) throws ServiceException {
        LOGGER.debug("deleteCustomers({})", customerId);
        try {
            // Deletes by the given customer id; as in deleteAllRecords, the wrapped exception
            // carries no id.
            customerDao.deleteByCustomer(customerId);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    @Override
    public void create(final Customer record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            customerDao.insertCustomerItself(record);
        } catch (Exception e) {
            // The record is passed to the factory so the resulting ServiceException can refer to
            // the customer that failed to insert.
            throw ExceptionFactory.createServiceException(e,record);
        }
    }

    @Override
    public Customer getCustomer(final Long siteId) throws ServiceException {
        LOGGER.debug("getCustomer({})",siteId);
        try {
            // The parameter named siteId is used as the customer lookup key; whatever the DAO
            // returns, including null, is passed back unchanged.
            return customerDao.getCustomer(siteId);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, siteId);
        }
    }

    @Override
    public Customer getFullCustomer(final Long siteId) throws ServiceException {
        LOGGER.debug("getFullCustomer({})", siteId);
        try {
            // Same key and error handling as getCustomer, but served by the DAO's full-customer
            // query.
            return customerDao.getFullCustomer(siteId);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, siteId);
        }
    }

    @Override
    public void update(final Customer record) throws ServiceException {
        LOGGER.debug("update({})",record);
        try {
            customerDao.updateCustomerItself(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e,record);
        }
    }

    @Override
    public void updateTransferId(final Long transferId, final Long id) throws ServiceException {
        LOGGER.debug("updateTransferId({}, {})", transferId, id);
        try {
            // Both ids go to the DAO in the same order they were received, but only transferId is
            // attached to a failure, not id.
            customerDao.updateTransferId(transferId,id);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e,transferId);
        }
    }

    @Override
    public Customer getByTransferId(final Long transferId) throws ServiceException {
        LOGGER.debug("getByTransferId({})", transferId);
        try {
            return customerDao.getByTransferId(transferId);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, transferId);
        }
    }

    @Override
    public List<Customer> getAllByTransferId(final Long transferId) throws ServiceException {
        LOGGER.debug("getAllByTransferId({})", transferId);
        try {
            // Unlike getByTransferId, this returns the DAO's list of every matching customer.
            return customerDao.getAllByTransferId(transferId);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, transferId);
        }
    }
    
    @Override
    public void changeOwner(final Customer customer, final TeamUser newUser) throws ServiceException {
    	LOGGER.debug("changeOwner({}, {})", customer, newUser);
        try {
            // On failure the customer, not the new owner, is attached to the exception.
            customerDao.changeOwner(customer,newUser);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e,customer);
        }    	
    }

	@Override
	public void adjustSequence() {
		// Recreates the sequence named by SequenceEnum.CUSTOMERS, passing the fixed value
		// 1000000000L; there is no try/catch, so any runtime error from the DAO reaches the caller
		// as is.
		databaseDao.recreateSequence(SequenceEnum.CUSTOMERS.getSequenceName(), 1000000000L);		
	}               
}
