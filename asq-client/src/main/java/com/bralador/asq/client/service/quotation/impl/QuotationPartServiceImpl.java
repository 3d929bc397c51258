/*
 * Routes reads, inserts and deletes of QuotationPart rows to QuotationPartDao, wrapping any
 * failure as a ServiceException from ExceptionFactory. Reads select by quotation id, while deletes
 * act on the entire table or on one customer's rows. No state is held besides the injected DAO, so
 * each call's result depends only on what the DAO returns.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.QuotationPartService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.QuotationPartDao;
import com.bralador.asq.database.entities.QuotationPart;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Service for retrieving and updating quotation parts.
 */
@Service("quotationPartService")
@DependsOn("quotationPartDao")
public class QuotationPartServiceImpl implements QuotationPartService {
    private static final Logger LOGGER = LoggerFactory
            .getLogger(QuotationPartServiceImpl.class);

    /**
     * Injected by type; DependsOn on the class makes Spring create the DAO bean before this one.
     */
    @Autowired
    private QuotationPartDao quotationPartDao;

    /**
     * Get list of the quotation parts for the given quotation identifier.
     *
     * @throws ServiceException
     */
    @Override
    public List<QuotationPart> getQuotationParts(Long quotationId)
            throws ServiceException {
        try {
            // Not logged at debug level, unlike every other method in the class.
            return quotationPartDao.getQuotationParts(quotationId);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    /**
     * Delete all QuotationParts.
     *
     * @throws ServiceException
     */
    @Override
    public void deleteAllRecords() throws ServiceException {
        LOGGER.debug("deleteAllRecords()");

        try {
            // Wipes the QuotationParts of all customers; use deleteQuotationParts to limit the
            // scope.
            quotationPartDao.deleteAllRecords();
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    /**
     * Delete the quotation parts for the given customer id.
     *
     * @throws ServiceException
     */
    @Override
    public void deleteQuotationParts(Long customerId)
            throws ServiceException {
        LOGGER.debug("deleteQuotationParts({})", customerId);

        try {
            // The customer id appears only in the debug log; the factory receives just the cause.
            quotationPartDao.deleteByCustomer(customerId);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    /**
     * Create a quotation part.
     * 
     * @throws ServiceException
     */
    @Override
    public void create(QuotationPart record) throws ServiceException {
        LOGGER.debug("create({})", record);

        try {
            quotationPartDao.insert(record);
        } catch (Exception e) {
            // On failure, the part that could not be inserted goes to ExceptionFactory along with
            // the cause.
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

}
