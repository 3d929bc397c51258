/*
 * Handles QuotationGroup rows the same way the other quotation child-record services handle
 * theirs: query by quotation id, insert one record, and delete either everything or one customer's
 * rows. Each method makes a single QuotationGroupDao call inside a try block and turns any
 * exception into a ServiceException through ExceptionFactory. A debug log precedes every call
 * except the query.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.QuotationGroupService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.QuotationGroupDao;
import com.bralador.asq.database.entities.QuotationGroup;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Service for retrieving and updating quotation groups.
 */
@Service("quotationGroupService")
@DependsOn("quotationGroupDao")
public class QuotationGroupServiceImpl implements QuotationGroupService {
    private static final Logger LOGGER = LoggerFactory
            .getLogger(QuotationGroupServiceImpl.class);

    /**
     * Filled by type after the DependsOn ordering has made Spring initialize the quotationGroupDao
     * bean.
     */
    @Autowired
    private QuotationGroupDao quotationGroupDao;

    /**
     * Get list of the quotation groups for the given quotation identifier.
     *
     * @throws ServiceException
     */
    @Override
    public List<QuotationGroup> getQuotationGroups(Long quotationId)
            throws ServiceException {
        try {
            // Returns the DAO's list as is; no sorting or filtering is added here.
            return quotationGroupDao.getQuotationGroups(quotationId);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    /**
     * Delete all QuotationGroups.
     *
     * @throws ServiceException
     */
    @Override
    public void deleteAllRecords() throws ServiceException {
        LOGGER.debug("deleteAllRecords()");

        try {
            // The broadest delete here: no customer or quotation filter is applied.
            quotationGroupDao.deleteAllRecords();
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    /**
     * Delete the quotation groups for the given customer id.
     *
     * @throws ServiceException
     */
    @Override
    public void deleteQuotationGroups(Long customerId)
            throws ServiceException {
        LOGGER.debug("deleteQuotationGroups({})", customerId);

        try {
            // The scope is the customer, not a single quotation.
            quotationGroupDao.deleteByCustomer(customerId);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    /**
     * Create a quotation group.
     * 
     * @throws ServiceException
     */
    @Override
    public void create(QuotationGroup record) throws ServiceException {
        LOGGER.debug("create({})", record);

        try {
            quotationGroupDao.insert(record);
        } catch (Exception e) {
            // Only create hands its argument to the factory, so the failure carries the record
            // that was being inserted.
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

}
