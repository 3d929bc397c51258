/*
 * Service over the JDBC oil DAO. create, update and getOil log their input at debug level, forward
 * it to the DAO, and wrap any exception in a ServiceException built from that input.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcOilDao;
import com.bralador.asq.database.entities.Oil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OilService {
    /**
     * logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(OilService.class);

    private final JdbcOilDao oilDao;

    /**
     * The DAO comes from ApplicationContext.getBean, called once per instance. Construction
     * depends on the context being ready at that point.
     */
    public OilService() {
        oilDao = ApplicationContext.getBean(JdbcOilDao.class);
    }

    public void create(final Oil record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            oilDao.insert(record);
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception, record);
        }
    }

    public void update(final Oil record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            oilDao.update(record);
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception, record);
        }
    }

    public Oil getOil(final Long oilId) throws ServiceException {
        LOGGER.debug("getOil({})", oilId);
        try {
            // findById's result is passed back as is.
            return oilDao.findById(oilId);
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception, oilId);
        }
    }
}
