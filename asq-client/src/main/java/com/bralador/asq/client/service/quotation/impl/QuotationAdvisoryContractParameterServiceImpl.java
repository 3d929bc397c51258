/*
 * Reads and writes the advisory contract parameters attached to a quotation through
 * QuotationAdvisoryContractParameterDao. Create, update and the lookup by quotation call the DAO
 * directly, so any failure there propagates unchanged. The two delete operations convert failures
 * into ServiceException via ExceptionFactory. The lookup keys the parameter row by the quotation's
 * own id.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.QuotationAdvisoryContractParameterService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.QuotationAdvisoryContractParameterDao;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationAdvisoryContractParameter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Service for retrieving and updating the parameters of an advisory contract.
 */
@Service("quotationAdvisoryContractParameterService")
@DependsOn("quotationAdvisoryContractParameterDao")
public class QuotationAdvisoryContractParameterServiceImpl
        implements QuotationAdvisoryContractParameterService {
    private static final Logger LOGGER = LoggerFactory
            .getLogger(QuotationAdvisoryContractParameterServiceImpl.class);

    /**
     * DependsOn on the class makes Spring initialize the DAO bean before this service, and the
     * field is then filled by type.
     */
    @Autowired
    private QuotationAdvisoryContractParameterDao advisoryContractParameterDao;

    /**
    * Create quotation advisory contract parameter.
    */
    @Override
    public void create(QuotationAdvisoryContractParameter record) {
        LOGGER.debug("insert()");

        // No try/catch here, unlike the deletes, so DAO exceptions reach the caller in their
        // original form; the log line does not include the record.
        advisoryContractParameterDao.insert(record);
    }

    /**
    * Update quotation advisory contract parameter.
    */
    @Override
    public void update(QuotationAdvisoryContractParameter record) {
        LOGGER.debug("update()");

        // Also unwrapped, so update failures surface as whatever the DAO throws rather than as
        // ServiceException.
        advisoryContractParameterDao.update(record);
    }

    /**
     * Get quotation advisory contract parameter for the given quotation.
     */
    @Override
    public QuotationAdvisoryContractParameter findByQuotation(Quotation quotation) {
        // quotation must not be null, because its id is read for the log before the DAO call.
        LOGGER.debug("findByQuotation({})", quotation.getId());

        // The quotation id is passed straight to findById as the parameter's key, so one quotation
        // maps to at most one parameter record; when no row matches, the caller gets whatever
        // findById returns for no match.
        QuotationAdvisoryContractParameter value = advisoryContractParameterDao
                .findById(quotation.getId());

        return value;
    }

    /**
    * Delete all QuotationAdvisoryContractParameters.
    *
    * @throws ServiceException
    */
    @Override
    public void deleteAllRecords() throws ServiceException {
        LOGGER.debug("deleteAllRecords()");

        try {
            advisoryContractParameterDao.deleteAllRecords();
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception);
        }
    }

    /**
    * Delete the QuotationAdvisoryContractParameters for the given customer id.
    *
    * @throws ServiceException
    */
    @Override
    public void deleteAdvisoryContractParameters(Long customerId)
            throws ServiceException {
        LOGGER.debug("deleteAdvisoryContractParameters({})", customerId);

        try {
            // Deletes by customer id rather than by quotation; the id is logged but not passed to
            // the factory on failure.
            advisoryContractParameterDao.deleteByCustomer(customerId);
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception);
        }
    }
}
