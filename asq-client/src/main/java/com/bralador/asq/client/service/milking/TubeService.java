/*
 * Service over the JDBC tube DAO. create, update and getTube each log at debug level, call the
 * DAO, and rethrow any exception as a ServiceException that carries the record or id passed in.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcTubeDao;
import com.bralador.asq.database.entities.Tube;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TubeService {
    /**
     * logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(TubeService.class);

    private final JdbcTubeDao tubeDao;

    /**
     * Resolves the DAO from ApplicationContext once, so the context must be able to supply it
     * before construction.
     */
    public TubeService() {
        tubeDao = ApplicationContext.getBean(JdbcTubeDao.class);
    }

    public void create(final Tube record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            tubeDao.insert(record);
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception, record);
        }
    }

    public void update(final Tube record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            tubeDao.update(record);
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception, record);
        }
    }

    public Tube getTube(final Long tubeId) throws ServiceException {
        LOGGER.debug("getTube({})", tubeId);
        try {
            // Returns the DAO's lookup result without any conversion.
            return tubeDao.findById(tubeId);
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception, tubeId);
        }
    }
}
