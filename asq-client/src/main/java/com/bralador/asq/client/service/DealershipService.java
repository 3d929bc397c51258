/*
 * Creates, updates and finds Dealership records by id through a JdbcDealershipDao and logs each
 * call at debug level. Every DAO failure, checked or unchecked, is caught and rethrown as a
 * ServiceException that ExceptionFactory builds from the cause plus the record or id involved.
 */
package com.bralador.asq.client.service;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcDealershipDao;
import com.bralador.asq.database.entities.Dealership;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DealershipService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DealershipService.class);

    private final JdbcDealershipDao dealershipDao;

    public DealershipService() {
        // The DAO comes only from ApplicationContext, and no constructor accepts one directly, so
        // this class can be built only once that context can supply a JdbcDealershipDao.
        this.dealershipDao = ApplicationContext.getBean(JdbcDealershipDao.class);
    }

    public void create(final Dealership record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            this.dealershipDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public void update(final Dealership record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            this.dealershipDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public Dealership getDealership(Long id) throws ServiceException {
        LOGGER.debug("getDealership({})", id);
        try {
            return this.dealershipDao.findById(id);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, id);
        }
    }
}
