/*
 * Provides create, update and lookup by id for Currency records by handing each call to a
 * JdbcCurrencyDao after logging it at debug level. Any exception the DAO throws, checked or
 * unchecked, is caught and rethrown as the ServiceException that ExceptionFactory builds from the
 * cause and the call's argument, so callers deal with a single checked type.
 */
package com.bralador.asq.client.service;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcCurrencyDao;
import com.bralador.asq.database.entities.Currency;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CurrencyService {

    private static final Logger LOGGER = LoggerFactory.getLogger(CurrencyService.class);

    private final JdbcCurrencyDao currencyDao;

    public CurrencyService() {
        // The no-argument constructor resolves the DAO from ApplicationContext, so that context
        // must be able to supply a JdbcCurrencyDao before this service is built.
        this.currencyDao = ApplicationContext.getBean(JdbcCurrencyDao.class);
    }

    /**
     * Uses the given DAO instead of the ApplicationContext lookup.
     */
    public CurrencyService(final JdbcCurrencyDao currencyDao) {
        this.currencyDao = currencyDao;
    }

    public void create(final Currency record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            this.currencyDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public void update(final Currency record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            this.currencyDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public Currency getCurrency(Long id) throws ServiceException {
        LOGGER.debug("getCurrency({})", id);
        try {
            return this.currencyDao.findById(id);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, id);
        }
    }
}
