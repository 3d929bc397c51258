/*
 * Logs each call at debug level, then delegates to the DAO. create and update hand the record to
 * ExceptionFactory together with the cause, and getParam passes only the cause. All failures,
 * checked or unchecked, reach the caller as ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcParamDao;
import com.bralador.asq.database.entities.Param;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps JdbcParamDao for the system parameters. Not a Spring bean: the DAO is looked up from ApplicationContext on construction, and
 * every exception becomes a ServiceException.
 */
public class ParamService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ParamService.class);

    /**
     * Fetched once in the constructor, so the application context must already hold the DAO
     * whenever an instance is created.
     */
    private final JdbcParamDao paramDao;

    public ParamService() {
        this.paramDao = ApplicationContext.getBean(JdbcParamDao.class);
    }

    public void create(Param record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            // A runtime exception from insert is wrapped as well, since the catch covers all of
            // Exception.
            this.paramDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public void update(Param record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            this.paramDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * Returns whatever the DAO finds for the id.
     */
    public Param getParam(Long id) throws ServiceException {
        LOGGER.debug("getParam({})", id);
        try {
            // The id, even a null one, is passed to the DAO unchecked.
            return this.paramDao.findById(id);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }
}
