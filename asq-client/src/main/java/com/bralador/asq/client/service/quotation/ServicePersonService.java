/*
 * Reads, creates and updates ServicePerson records through one JDBC DAO. Each public method logs
 * its arguments at debug level and runs the DAO call inside a try. Any exception is passed to
 * ExceptionFactory, so callers only ever see ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcServicePersonDao;
import com.bralador.asq.database.entities.ServicePerson;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps JdbcServicePersonDao for the service persons. Not a Spring bean: the DAO is looked up from ApplicationContext on construction, and
 * every exception becomes a ServiceException.
 */
public class ServicePersonService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServicePersonService.class);

    /**
     * Fetched once in the constructor and kept for the life of this service.
     */
    private final JdbcServicePersonDao servicePersonDao;

    public ServicePersonService() {
        // The application context must already hold a JdbcServicePersonDao when this constructor
        // runs, because no later lookup is made.
        this.servicePersonDao = ApplicationContext.getBean(JdbcServicePersonDao.class);
    }

    public void create(ServicePerson record) throws ServiceException {
        LOGGER.debug("create({})", record);
        // The catch takes every Exception, so unchecked DAO errors are also turned into the
        // checked ServiceException.
        try {
            this.servicePersonDao.insert(record);
        } catch (Exception e) {
            // The record being written goes to the factory along with the cause. getServicePerson
            // passes only the cause, because it has no record.
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public void update(ServicePerson record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            this.servicePersonDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * Returns whatever the DAO finds for the id.
     */
    public ServicePerson getServicePerson(Long id) throws ServiceException {
        // The id is passed to the DAO without a null check.
        LOGGER.debug("getServicePerson({})", id);
        try {
            return this.servicePersonDao.findById(id);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }
}
