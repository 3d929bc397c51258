package com.bralador.asq.client.service;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcMeasurementUnitDao;
import com.bralador.asq.database.entities.MeasurementUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service which manages measurement unit entities
 */
public class MeasurementUnitService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MeasurementUnitService.class);

    private final JdbcMeasurementUnitDao measurementUnitDao;

    public MeasurementUnitService() {
        // The DAO is fetched from the application context when this runs, so the context must
        // already be initialised.
        this.measurementUnitDao = ApplicationContext.getBean(JdbcMeasurementUnitDao.class);
    }

    /**
     * This constructor takes the DAO directly and does not use the application context.
     */
    public MeasurementUnitService(JdbcMeasurementUnitDao measurementUnitDao) {
        this.measurementUnitDao = measurementUnitDao;
    }

    /**
     * Persists a new measurement unit in the database
     *
     * @param record
     * @throws ServiceException
     */
    public void create(MeasurementUnit record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            this.measurementUnitDao.insert(record);
        } catch (Exception e) {
            // Any exception from the DAO is rethrown as a ServiceException that carries the
            // record.
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * Updates a measurement unit with the details provided
     *
     * @param record
     * @throws ServiceException
     */
    public void update(MeasurementUnit record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            this.measurementUnitDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * Returns the measurement unit for the provided id
     *
     * @param id
     * @return
     * @throws ServiceException
     */
    public MeasurementUnit getMeasurementUnit(Long id) throws ServiceException {
        LOGGER.debug("getMeasurementUnit({})", id);
        try {
            return this.measurementUnitDao.findById(id);
        } catch (Exception e) {
            // The wrapped exception carries the requested id rather than a record.
            throw ExceptionFactory.createServiceException(e, id);
        }
    }

}
