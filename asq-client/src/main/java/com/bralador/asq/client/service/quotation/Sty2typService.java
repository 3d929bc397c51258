/*
 * Wraps JdbcSty2typDao so that Sty2typ rows can be inserted one at a time or removed all at once.
 * Any exception from the DAO becomes a ServiceException built by ExceptionFactory. Each call logs
 * its argument at debug level before touching the DAO.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcSty2typDao;
import com.bralador.asq.database.entities.Sty2typ;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sty2typService {

    private static final Logger LOGGER = LoggerFactory.getLogger(Sty2typService.class);

    private final JdbcSty2typDao sty2TypDao;

    /**
     * Gets the DAO from ApplicationContext, so the context must already hold a JdbcSty2typDao bean
     * when this runs; the other constructor takes a DAO directly instead.
     */
    public Sty2typService() {
        this.sty2TypDao = ApplicationContext.getBean(JdbcSty2typDao.class);
    }

    public Sty2typService(JdbcSty2typDao dao) {
        this.sty2TypDao = dao;
    }

    public void create(Sty2typ record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            this.sty2TypDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * Only the caught exception goes to ExceptionFactory here, since there is no record to attach.
     */
    public void deleteAll() throws ServiceException {
        LOGGER.debug("deleteAll()");
        try {
            this.sty2TypDao.deleteAllRecord();
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

}
