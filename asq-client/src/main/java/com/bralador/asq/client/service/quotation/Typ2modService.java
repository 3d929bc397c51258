/*
 * Wraps JdbcTyp2modDao so that Typ2mod rows can be inserted one at a time or removed all at once.
 * Each call logs at debug level, and any DAO exception is rethrown as a ServiceException built by
 * ExceptionFactory.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcTyp2modDao;
import com.bralador.asq.database.entities.Typ2mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Typ2modService {

    private static final Logger LOGGER = LoggerFactory.getLogger(Typ2modService.class);

    private final JdbcTyp2modDao typ2ModDao;

    /**
     * This is the only constructor, so the DAO always comes from ApplicationContext, which must
     * hold a JdbcTyp2modDao bean.
     */
    public Typ2modService() {
        this.typ2ModDao = ApplicationContext.getBean(JdbcTyp2modDao.class);
    }

    public void create(Typ2mod record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            this.typ2ModDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * There is no record to attach, so only the cause goes to ExceptionFactory.
     */
    public void deleteAll() throws ServiceException {
        LOGGER.debug("deleteAll()");
        try {
            this.typ2ModDao.deleteAllRecord();
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

}
