package com.bralador.asq.client.service;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcMeasurementUnitTypeDao;
import com.bralador.asq.database.entities.MeasurementUnitType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service which manages measurement unit type entities
 */
public class MeasurementUnitTypeService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MeasurementUnitTypeService.class);

    private final JdbcMeasurementUnitTypeDao measurementUnitTypeDao;

    public MeasurementUnitTypeService() {
        // The DAO is fetched from the application context when this runs, so the context must
        // already be initialised.
        this.measurementUnitTypeDao = ApplicationContext.getBean(JdbcMeasurementUnitTypeDao.class);
    }

    /**
     * This constructor takes the DAO directly and does not use the application context.
     */
    public MeasurementUnitTypeService(JdbcMeasurementUnitTypeDao measurementUnitTypeDao) {
        this.measurementUnitTypeDao = measurementUnitTypeDao;
    }

    /**
     * Persists a new measurement unit type in the database
     *
     * @param record
     * @throws ServiceException
     */
    public void create(MeasurementUnitType record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            this.measurementUnitTypeDao.insert(record);
        } catch (Exception e) {
            // Any exception from the DAO, checked or unchecked, is rethrown as a ServiceException
            // that carries the record.
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * Updates a measurement unit type with the details provided
     *
     * @param record
     * @throws ServiceException
     */
    public void update(MeasurementUnitType record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            this.measurementUnitTypeDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * Returns the measurement unit type for the provided id
     *
     * @param id
     * @return
     * @throws ServiceException
     */
    public MeasurementUnitType getMeasurementUnitType(Long id) throws ServiceException {
        LOGGER.debug("getMeasurementUnitType({})", id);
        try {
            return this.measurementUnitTypeDao.findById(id);
        } catch (Exception e) {
            // The wrapped exception carries the requested id rather than a record.
            throw ExceptionFactory.createServiceException(e, id);
        }
    }

}
