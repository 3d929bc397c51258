/*
 * Wraps the JDBC country DAO for creating, updating and reading countries by ordnum, by short
 * name, as a full list or as a default. Each method logs at debug level and converts any DAO
 * exception into a ServiceException via ExceptionFactory. The DAO comes either from the
 * application context or from the constructor argument.
 */
package com.bralador.asq.client.service;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcCountryDao;
import com.bralador.asq.database.entities.Country;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CountryService {

    private static final Logger LOGGER = LoggerFactory.getLogger(CountryService.class);

    /**
     * Fixed ordnum that getDefaultCountry looks up.
     */
    private static final long COUNTRY_SWEDEN_ID = 214L;

    private final JdbcCountryDao countryDao;

    /**
     * Takes the DAO from the application context, while the other constructor uses the DAO the
     * caller passes in.
     */
    public CountryService() {
        this.countryDao = ApplicationContext.getBean(JdbcCountryDao.class);
    }

    /**
     * The constructor
     *
     * @param countryDao - injected country dao
     */
    public CountryService(JdbcCountryDao countryDao) {
        this.countryDao = countryDao;
    }

    public void create(Country record) throws ServiceException {
        LOGGER.debug("create({})", record);

        try {
            countryDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public void update(Country record) throws ServiceException {
        LOGGER.debug("update({})", record);

        try {
            countryDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * Passes the ordnum to ExceptionFactory with the cause, unlike getAllCountries and
     * getDefaultCountry, which pass only the cause.
     */
    public Country getCountry(Long ordnum) throws ServiceException {
        LOGGER.debug("getCountry({})", ordnum);

        try {
            return countryDao.findById(ordnum);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, ordnum);
        }
    }

    public List<Country> getAllCountries() throws ServiceException {
        LOGGER.debug("getAllCountries()");

        try {
            return countryDao.getAllRecords();
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    /**
     * Returns the country stored under COUNTRY_SWEDEN_ID rather than anything configured, so the
     * default changes only if that constant changes.
     */
    public Country getDefaultCountry() throws ServiceException {
        LOGGER.debug("getDefaultCountry()");

        try {
            return countryDao.findById(COUNTRY_SWEDEN_ID);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    /**
     * The debug log omits the shortName argument, and a failure passes only the cause to
     * ExceptionFactory.
     */
    public Country getCountryByShortName(String shortName) throws ServiceException {
        LOGGER.debug("getCountryByShortName()");

        try {
            return countryDao.findByShortName(shortName);
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception);
        }
    }
}
