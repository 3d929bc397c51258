/*
 * Service facade over FarmDao that mirrors the customer service: each method logs at debug level,
 * forwards to a single DAO call, and turns failures into ServiceException via ExceptionFactory.
 * Only adjustSequence uses DatabaseDao, and it alone leaves its errors unwrapped. No state is
 * shared between calls other than the injected DAOs.
 */
package com.bralador.asq.client.service.site.impl;

import com.bralador.asq.client.service.site.FarmService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.FarmDao;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * This implementation of the {@link FarmService} interface is used to access and modify data in the farms database table.
 */
@Service("farmService")
@DependsOn("farmDao")
public class FarmServiceImpl implements FarmService {

    private static final Logger LOGGER = LoggerFactory.getLogger(FarmServiceImpl.class);

    @Autowired
    private FarmDao farmDao;
    
    /**
     * Needed only for adjustSequence.
     */
    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public void deleteAllRecords() throws ServiceException {
        LOGGER.debug("deleteAllRecords()");
        try {
            // Deletes every farm record; a failure is wrapped without any context value.
            farmDao.deleteAllRecords();
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }


    @Override
    public void deleteFarms(final Long customerId) throws ServiceException {
        LOGGER.debug("deleteFarms({})", customerId);
        try {
            // Removes the farms of one customer, keyed by the given customer id; the id is not
            // attached to a failure.
            farmDao.deleteByCustomer(customerId);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    @Override
    public void create(final Farm record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            // The farm record is attached to any failure.
            farmDao.insertFarmItself(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    @Override
    public Farm getFarm(final Long siteId) throws ServiceException {
        LOGGER.debug("getFarm({})", siteId);
        try {
            // The siteId parameter is the farm key; a missing farm is returned as whatever the DAO
            // yields.
            return farmDao.getFarm(siteId);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, siteId);
        }
    }

    @Override
    public List<Farm> getFarms(final Customer customer) throws ServiceException {
        LOGGER.debug("getFarms({})", customer);
        try {
            return farmDao.getCustomerFarms(customer);
        } catch (Exception e) {
            // The catch block reads customer.getId(), so customer must be non-null; a null
            // customer would make the handler itself throw a NullPointerException instead of a
            // ServiceException.
            throw ExceptionFactory.createServiceException(e,customer.getId());
        }
    }

    @Override
    public void update(final Farm record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            farmDao.updateFarmItself(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    @Override
    public void updateTransferId(final Long transferId, final Long id) throws ServiceException {
        LOGGER.debug("updateTransferId({}, {})", transferId, id);
        try {
            farmDao.updateTransferId(transferId,  id);
        } catch (Exception e) {
            // Only transferId is attached as context, even though both ids reach the DAO.
            throw ExceptionFactory.createServiceException(e,transferId);
        }
    }

	@Override
	public void adjustSequence() {
		// Recreates the farms sequence with the fixed value 1000000000L; errors are not wrapped
		// here.
		databaseDao.recreateSequence(SequenceEnum.FARMS.getSequenceName(), 1000000000L);		
	}               
}
