/*
 * Passes QuotationType inserts, updates and lookups by id to JdbcTypeDao, logging each call at
 * debug level. Any exception is rethrown as a ServiceException from ExceptionFactory.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcTypeDao;
import com.bralador.asq.database.entities.QuotationType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TypeService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TypeService.class);

    private final JdbcTypeDao typeDao;

    /**
     * This is the only constructor, so a JdbcTypeDao bean must be available from
     * ApplicationContext.
     */
    public TypeService() {
        this.typeDao = ApplicationContext.getBean(JdbcTypeDao.class);
    }

    public void create(QuotationType record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            this.typeDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * Unlike create, only the caught exception is passed to ExceptionFactory here; the record does
     * not go into that call.
     */
    public void update(QuotationType record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            this.typeDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    /**
     * Returns whatever findById yields; on failure, only the cause, without the id, reaches
     * ExceptionFactory.
     */
    public QuotationType getType(Long id) throws ServiceException {
        LOGGER.debug("getType({})", id);
        try {
            return this.typeDao.findById(id);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }
}
