/*
 * Lists, creates and deletes the animal-type entries of quotations, delegating each operation to
 * QuotationAnimalTypeDao. Every method catches any exception and rethrows it as a ServiceException
 * from ExceptionFactory, so DAO errors never reach callers unwrapped. Deletion works at two
 * scopes: all rows, or the rows tied to one customer.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.QuotationAnimalTypeService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.QuotationAnimalTypeDao;
import com.bralador.asq.database.entities.QuotationAnimalType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Service for retrieving and updating QuotationAnimalTypes.
 */
@Service("quotationAnimalTypeService")
@DependsOn("quotationAnimalTypeDao")
public class QuotationAnimalTypeServiceImpl implements QuotationAnimalTypeService {
    private static final Logger LOGGER = LoggerFactory.getLogger(
            QuotationAnimalTypeServiceImpl.class);

    /**
     * Class-level DependsOn makes Spring create the DAO bean first; the service keeps no other
     * state.
     */
    @Autowired
    private QuotationAnimalTypeDao quotationAnimalTypeDao;

    /**
     * Get list of QuotationAnimalTypes for the given
     * quotation identifier.
     *
     * @throws ServiceException
     */
    @Override
    public List<QuotationAnimalType> getQuotationAnimalTypes(Long quotationId)
            throws ServiceException {
        // The only method here that writes no debug log before calling the DAO.
        try {
            return quotationAnimalTypeDao.getQuotationAnimalTypes(quotationId);
        } catch (Exception exc) {
            // The quotation id is not handed to the factory, only the cause.
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    /**
    * Delete all QuotationAnimalTypes.
    *
    * @throws ServiceException
    */
    @Override
    public void deleteAllRecords() throws ServiceException {
        LOGGER.debug("deleteAllRecords()");

        try {
            // Clears the whole table regardless of customer or quotation; the per-customer variant
            // below narrows the scope.
            quotationAnimalTypeDao.deleteAllRecords();
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    /**
     * Delete the QuotationAnimalTypes for the given customer id.
     *
     * @throws ServiceException
     */
    @Override
    public void deleteQuotationAnimalTypes(Long customerId)
            throws ServiceException {
        LOGGER.debug("deleteQuotationAnimalTypes({})", customerId);

        try {
            quotationAnimalTypeDao.deleteByCustomer(customerId);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    /**
     * Create a quotation animal type.
     * 
     * @throws ServiceException
     */
    @Override
    public void create(QuotationAnimalType record) throws ServiceException {
        LOGGER.debug("create({})", record);

        try {
            quotationAnimalTypeDao.insert(record);
        } catch (Exception exc) {
            // The record is passed with the cause, unlike in the delete and query methods.
            throw ExceptionFactory.createServiceException(exc, record);
        }
    }
}
