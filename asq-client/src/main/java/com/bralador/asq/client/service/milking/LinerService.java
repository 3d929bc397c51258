/*
 * Service over the JDBC liner DAO. Each public method logs its argument at debug level, calls the
 * matching DAO method, and converts any exception into a ServiceException that includes the record
 * or id.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcLinerDao;
import com.bralador.asq.database.entities.Liner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinerService {
    /**
     * logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(LinerService.class);

    private final JdbcLinerDao linerDao;

    /**
     * Fetches the DAO bean from ApplicationContext at construction time. Creating this service
     * before that context is ready would therefore fail.
     */
    public LinerService() {
        linerDao = ApplicationContext.getBean(JdbcLinerDao.class);
    }

    public void create(final Liner record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            linerDao.insert(record);
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception, record);
        }
    }

    public void update(final Liner record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            linerDao.update(record);
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception, record);
        }
    }

    public Liner getLiner(final Long linerId) throws ServiceException {
        LOGGER.debug("getLiner({})", linerId);
        try {
            // The DAO's result is returned unchanged to the caller.
            return linerDao.findById(linerId);
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception, linerId);
        }
    }
}
