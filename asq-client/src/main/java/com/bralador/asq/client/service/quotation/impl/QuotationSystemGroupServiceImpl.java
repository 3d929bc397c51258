/*
 * Manages QuotationSystemGroup rows through QuotationSystemGroupDao and can reset their id
 * sequence through DatabaseDao. Create, update, the transfer-id update, the lookup and the three
 * delete variants each wrap one DAO call and convert any exception into a ServiceException via
 * ExceptionFactory. adjustSequence alone calls its DAO without that wrapping. Both DAO beans are
 * named in DependsOn, so Spring initializes them before this service.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.QuotationSystemGroupService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.QuotationSystemGroupDao;
import com.bralador.asq.database.entities.QuotationSystemGroup;
import com.bralador.asq.database.enumeration.SequenceEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 *Service for retrieving and updating system groups.
 */
@Service("quotationSystemGroupService")
@DependsOn({"quotationSystemGroupDao", "databaseDao" })
public class QuotationSystemGroupServiceImpl implements QuotationSystemGroupService {
    private static final Logger LOGGER = LoggerFactory
            .getLogger(QuotationSystemGroupServiceImpl.class);

    // Handles every system-group row operation.
    @Autowired
    private QuotationSystemGroupDao quotationSystemGroupDao;

    // Used only by adjustSequence, for the sequence rather than for row data.
    @Autowired
    private DatabaseDao databaseDao;

    /**
     * Recreate the system group sequence with a fixed start value.
     */
    @Override
    public void adjustSequence() {
        // The sequence name comes from the QUOTATION_SYSTEM_GROUPS enum constant, and the long
        // literal is the start value handed to recreateSequence. There is no try/catch, so
        // failures arrive unwrapped, and unlike the other methods this one writes no log line.
        databaseDao.recreateSequence(SequenceEnum.QUOTATION_SYSTEM_GROUPS.getSequenceName(), 1000000000L);
    }

    /**
    * Create a system group.
    *
    * @throws ServiceException
    */
    @Override
    public void create(QuotationSystemGroup systemGroup) throws ServiceException {
        LOGGER.debug("create({})", systemGroup);

        try {
            quotationSystemGroupDao.insert(systemGroup);
        } catch (Exception e) {
            // The system group goes to the factory with the cause, as it does in update.
            throw ExceptionFactory.createServiceException(e, systemGroup);
        }
    }

    /**
    * Update a system group.
    *
    * @throws ServiceException
    */
    @Override
    public void update(QuotationSystemGroup systemGroup) throws ServiceException {
        LOGGER.debug("update({})", systemGroup);

        try {
            quotationSystemGroupDao.update(systemGroup);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, systemGroup);
        }
    }

    /**
     * Update transfer identifier for a system group.
     *
     * @throws ServiceException
     */
    @Override
    public void updateTransferId(Long transferId, Long id) throws ServiceException {
        // Both arguments are Long, so swapping transferId and id still compiles; the DAO takes
        // transferId first.
        LOGGER.debug("updateTransferId({}, {})", transferId, id);

        try {
            quotationSystemGroupDao.updateTransferId(transferId, id);
        } catch (Exception e) {
            // Only transferId is passed to the factory; the system group id appears just in the
            // log.
            throw ExceptionFactory.createServiceException(e, transferId);
        }
    }


    /**
    * Delete all QuotationSystemGroups.
    *
    * @throws ServiceException
    */
    @Override
    public void deleteAllRecords() throws ServiceException {
        LOGGER.debug("deleteAllRecords()");

        try {
            // Removes the system groups of all customers in one call.
            quotationSystemGroupDao.deleteAllRecords();
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    /**
     * Delete the system groups for the given customer id.
     *
     * @throws ServiceException
     */
    @Override
    public void deleteQuotationSystemGroups(Long customerId)
            throws ServiceException {
        LOGGER.debug("deleteQuotationSystemGroups({})", customerId);

        try {
            quotationSystemGroupDao.deleteByCustomer(customerId);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    /**
     * Get system group by identifier.
     *
     * @throws ServiceException
     */
    @Override
    public QuotationSystemGroup getQuotationSystemGroup(Long systemGroupId) throws ServiceException {
        LOGGER.debug("getQuotationSystemGroup({})", systemGroupId);

        try {
            // Only the cause reaches the factory; the requested id is logged above but not
            // attached.
            return quotationSystemGroupDao.getQuotationSystemGroup(systemGroupId);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    /**
     * Delete all orphan QuotationSystemGroups.
     *
     * @throws ServiceException
     */
    @Override
    public void deleteOrphanQuotationSystemGroups() throws ServiceException {
        LOGGER.debug("deleteQuotationSystemGroups()");

        try {
            // The DAO reports how many rows it removed; the count is used only for the debug line
            // and is not returned to the caller.
            int count = quotationSystemGroupDao.deleteOrphanQuotationSystemGroups();
            LOGGER.debug("Deleted {} orphan QuotationSystemGroup records.", count);

        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

}
