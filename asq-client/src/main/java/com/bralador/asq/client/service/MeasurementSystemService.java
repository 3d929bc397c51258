/*
 * Creates, updates and finds MeasurementSystem records by id through a JdbcMeasurementSystemDao
 * and logs each call at debug level first. Any exception the DAO throws, checked or unchecked, is
 * caught and rethrown as a ServiceException built by ExceptionFactory from the cause and the
 * record or id.
 */
package com.bralador.asq.client.service;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcMeasurementSystemDao;
import com.bralador.asq.database.entities.MeasurementSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeasurementSystemService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MeasurementSystemService.class);

    private final JdbcMeasurementSystemDao measurementSystemDao;

    public MeasurementSystemService() {
        // Resolves the DAO from ApplicationContext, which must already be able to supply a
        // JdbcMeasurementSystemDao.
        this.measurementSystemDao = ApplicationContext.getBean(JdbcMeasurementSystemDao.class);
    }

    public MeasurementSystemService(final JdbcMeasurementSystemDao measurementSystemDao) {
        // Stores the given DAO as is. A null argument is not rejected here and only shows up on
        // the first operation, as a ServiceException wrapping the NullPointerException.
        this.measurementSystemDao = measurementSystemDao;
    }

    public void create(final MeasurementSystem record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            this.measurementSystemDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public void update(final MeasurementSystem record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            this.measurementSystemDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public MeasurementSystem getMeasurementSystem(Long id) throws ServiceException {
        LOGGER.debug("getMeasurementSystem({})", id);
        try {
            return this.measurementSystemDao.findById(id);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, id);
        }
    }
}
