/*
 * Reads, creates and updates ServiceType records through one JDBC DAO. Every method logs its input
 * at debug level and wraps the DAO call in a try block. Every failure is rethrown through
 * ExceptionFactory as the checked ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcServiceTypeDao;
import com.bralador.asq.database.entities.ServiceType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps JdbcServiceTypeDao for the service types. Not a Spring bean: the DAO is looked up from ApplicationContext on construction, and
 * every exception becomes a ServiceException.
 */
public class ServiceTypeService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceTypeService.class);

    /**
     * Resolved a single time in the constructor and reused by every call.
     */
    private final JdbcServiceTypeDao serviceTypeDao;

    public ServiceTypeService() {
        // Building the service fails unless the application context can already supply a
        // JdbcServiceTypeDao.
        this.serviceTypeDao = ApplicationContext.getBean(JdbcServiceTypeDao.class);
    }

    public void create(ServiceType record) throws ServiceException {
        LOGGER.debug("create({})", record);
        // Catching Exception means runtime errors from the DAO also reach callers as
        // ServiceException.
        try {
            this.serviceTypeDao.insert(record);
        } catch (Exception e) {
            // The record is handed to the factory together with the cause. The read method below
            // has no record and passes only the cause.
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public void update(ServiceType record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            this.serviceTypeDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * Returns whatever the DAO finds for the id.
     */
    public ServiceType getServiceType(Long id) throws ServiceException {
        // No null check is made on the id before it goes to the DAO.
        LOGGER.debug("getServiceType({})", id);
        try {
            return this.serviceTypeDao.findById(id);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }
}
