/*
 * Passes QuotationStyle inserts, updates and lookups by id straight to JdbcStyleDao and logs each
 * call at debug level. Any exception, checked or runtime, is rethrown as a ServiceException that
 * ExceptionFactory builds from the cause and the record or id involved.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcStyleDao;
import com.bralador.asq.database.entities.QuotationStyle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StyleService {

    private static final Logger LOGGER = LoggerFactory.getLogger(StyleService.class);

    private final JdbcStyleDao styleDao;

    /**
     * Looks the DAO up in ApplicationContext, which must hold a JdbcStyleDao bean; the second
     * constructor takes one directly instead.
     */
    public StyleService() {
        this.styleDao = ApplicationContext.getBean(JdbcStyleDao.class);
    }

    public StyleService(JdbcStyleDao dao) {
        this.styleDao = dao;
    }

    public void create(QuotationStyle record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            this.styleDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public void update(QuotationStyle record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            this.styleDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * Returns whatever findById yields. When the lookup fails, the id is handed to
     * ExceptionFactory along with the cause.
     */
    public QuotationStyle getStyle(Long id) throws ServiceException {
        LOGGER.debug("getStyle({})", id);
        try {
            return this.styleDao.findById(id);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, id);
        }
    }

}
