/*
 * Wraps QuotationSfcDao so that QuotationSfc rows can be listed per quotation, inserted one at a
 * time, and deleted for all customers or for one. Each method performs a single DAO call and
 * rethrows any exception as a ServiceException built by ExceptionFactory, so callers handle one
 * checked type. Only the insert passes its argument to the factory along with the cause.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.QuotationSfcService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.QuotationSfcDao;
import com.bralador.asq.database.entities.QuotationSfc;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Service for retrieving and updating quotation sfcs.
 */
@Service("quotationSfcService")
@DependsOn("quotationSfcDao")
public class QuotationSfcServiceImpl implements QuotationSfcService {
    private static final Logger LOGGER = LoggerFactory
            .getLogger(QuotationSfcServiceImpl.class);

    /**
     * Filled by type once Spring has initialized the quotationSfcDao bean named in DependsOn.
     */
    @Autowired
    private QuotationSfcDao quotationSfcDao;

    /**
     * Get list of the quotation sfcs for the given quotation identifier.
     *
     * @throws ServiceException
    */
    @Override
    public List<QuotationSfc> getQuotationSfcs(Long quotationId)
            throws ServiceException {
        try {
            // No debug log precedes this query, and the quotation id is not attached on failure.
            return quotationSfcDao.getQuotationSfcs(quotationId);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    /**
    * Delete all QuotationSfcs.
    *
    * @throws ServiceException
    */
    @Override
    public void deleteAllRecords() throws ServiceException {
        LOGGER.debug("deleteAllRecords()");

        try {
            // Removes every QuotationSfc row, with no customer filter.
            quotationSfcDao.deleteAllRecords();
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    /**
    * Delete the quotation sfcs for the given customer id.
    *
    * @throws ServiceException
    */
    @Override
    public void deleteQuotationSfcs(Long customerId)
            throws ServiceException {
        LOGGER.debug("deleteQuotationSfcs({})", customerId);

        try {
            // Narrower than deleteAllRecords: only the given customer's rows are targeted, and the
            // customer id is logged but not passed to the factory.
            quotationSfcDao.deleteByCustomer(customerId);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    /**
     * Create a quotation sfc.
     * 
     * @throws ServiceException
     */
    @Override
    public void create(QuotationSfc record) throws ServiceException {
        LOGGER.debug("create({})", record);

        try {
            quotationSfcDao.insert(record);
        } catch (Exception e) {
            // The record being inserted accompanies the cause in the ServiceException.
            throw ExceptionFactory.createServiceException(e, record);
        }
    }
}
