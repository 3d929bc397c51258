/*
 * Wraps the JDBC country price DAO for creating, updating, reading by ordnum and deleting all
 * prices. Every method logs its call at debug level. It turns any exception from the DAO into a
 * ServiceException through ExceptionFactory, so callers handle a single checked exception type.
 */
package com.bralador.asq.client.service;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcCountryPriceDao;
import com.bralador.asq.database.entities.Price;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CountryPriceService {

    private static final Logger LOGGER = LoggerFactory.getLogger(CountryPriceService.class);

    private final JdbcCountryPriceDao countryPriceDao;

    public CountryPriceService() {
        this.countryPriceDao = ApplicationContext.getBean(JdbcCountryPriceDao.class);
    }

    /**
     * Passes the record to ExceptionFactory along with the cause so the resulting ServiceException
     * can carry the failing price; update does the same.
     */
    public void create(Price record) throws ServiceException {
        LOGGER.debug("create({})", record);

        try {
            countryPriceDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public void update(Price record) throws ServiceException {
        LOGGER.debug("update({})", record);

        try {
            countryPriceDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * Returns whatever findById returns for the ordnum. Only the cause goes to ExceptionFactory
     * here, not the ordnum.
     */
    public Price getCountryPrice(Long ordnum) throws ServiceException {
        LOGGER.debug("getCountryPrice({})", ordnum);

        try {
            return countryPriceDao.findById(ordnum);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    /**
     * Removes every price record in one DAO call.
     */
    public void deleteAllPrices() throws ServiceException {
        LOGGER.debug("deleteAllPrices()");

        try {
            countryPriceDao.deleteAllRecords();
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }
}
