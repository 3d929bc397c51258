/*
 * Spring service bean for quotation detergent records. It reads those of a quotation, inserts one,
 * deletes all or those of one customer, and runs a bulk update that fills missing dilution rates.
 * Each DAO call sits in a try block, and its exception is replaced by the one ExceptionFactory
 * builds. Only create passes its argument to the factory.
 */
package com.bralador.asq.client.service.milking.impl;

import com.bralador.asq.client.service.milking.QuotationDetergentService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.QuotationDetergentDao;
import com.bralador.asq.database.entities.QuotationDetergent;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service(value = "quotationDetergentService")
@DependsOn("quotationDetergentDao")
public class QuotationDetergentServiceImpl implements QuotationDetergentService {

    private static final Logger LOGGER = LoggerFactory.getLogger(QuotationDetergentServiceImpl.class);

    @Autowired
    private QuotationDetergentDao quotationDetergentDao;

    @Override
    public List<QuotationDetergent> getQuotationDetergents(final Long quotationId) throws ServiceException {
        try {
            // Returned exactly as the DAO gives it. Unlike the other methods, this one does no
            // debug logging.
            return quotationDetergentDao.getQuotationDetergents(quotationId);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    @Override
    public void deleteAllRecords() throws ServiceException {
        LOGGER.debug("deleteAllRecords()");
        try {
            quotationDetergentDao.deleteAllRecords();
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    @Override
    public void deleteQuotationDetergents(final Long customerId) throws ServiceException {
        LOGGER.debug("deleteQuotationDetergents({})", customerId);
        try {
            // Deletes by customer id, not by quotation id.
            quotationDetergentDao.deleteByCustomer(customerId);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    @Override
    public void create(final QuotationDetergent quotationDetergent) throws ServiceException {
        LOGGER.debug("create({})", quotationDetergent);
        try {
            quotationDetergentDao.insert(quotationDetergent);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, quotationDetergent);
        }
    }

    @Override
    public void updateMissingDilutionRates() throws ServiceException {
        LOGGER.debug("updateMissingDilutionRates()");
        try {
            // The DAO performs the whole update in one call and returns the number of rows
            // changed. The count is only logged, so zero changed rows is not an error.
            final int affectedRows = quotationDetergentDao.updateMissingDilutionRates();
            LOGGER.debug("updateMissingDilutionRates() updated {} records.", affectedRows);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

}
