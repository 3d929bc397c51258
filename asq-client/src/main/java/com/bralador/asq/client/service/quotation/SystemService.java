/*
 * Passes QuotationSystem inserts, updates and lookups by id straight to JdbcSystemDao and logs
 * each call at debug level. Any exception is rethrown as a ServiceException that ExceptionFactory
 * builds from the cause and the record or id involved.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcSystemDao;
import com.bralador.asq.database.entities.QuotationSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SystemService.class);

    private final JdbcSystemDao systemDao;

    /**
     * Looks the DAO up in ApplicationContext, which must hold a JdbcSystemDao bean; the second
     * constructor takes one directly instead.
     */
    public SystemService() {
        this.systemDao = ApplicationContext.getBean(JdbcSystemDao.class);
    }

    public SystemService(JdbcSystemDao dao) {
        this.systemDao = dao;
    }

    public void create(QuotationSystem record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            this.systemDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public void update(QuotationSystem record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            this.systemDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * Returns whatever findById yields. On failure, the id goes to ExceptionFactory with the
     * cause.
     */
    public QuotationSystem getSystem(Long id) throws ServiceException {
        LOGGER.debug("getSystem({})", id);
        try {
            return this.systemDao.findById(id);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, id);
        }
    }

}
