package com.bralador.asq.client.service;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcMeasurementUnitConversionDao;
import com.bralador.asq.database.entities.MeasurementUnitConversion;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service which manages measurement unit conversion entities
 */
public class MeasurementUnitConversionService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MeasurementUnitConversionService.class);

    private final JdbcMeasurementUnitConversionDao measurementUnitConversionDao;

    /**
     * The no-argument constructor fetches the DAO from the application context when it runs, so
     * the context must be initialised before this service is created.
     */
    public MeasurementUnitConversionService() {
        this.measurementUnitConversionDao = ApplicationContext.getBean(JdbcMeasurementUnitConversionDao.class);
    }

    /**
     * This constructor takes the DAO directly and does not use the application context.
     */
    public MeasurementUnitConversionService(JdbcMeasurementUnitConversionDao measurementUnitConversionDao) {
        this.measurementUnitConversionDao = measurementUnitConversionDao;
    }

    /**
     * Persists a new measurement unit conversion in the database
     *
     * @param record
     * @throws ServiceException
     */
    public void create(MeasurementUnitConversion record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            this.measurementUnitConversionDao.insert(record);
        } catch (Exception e) {
            // Any exception from the DAO, checked or unchecked, is rethrown as a ServiceException
            // that carries the record.
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * Updates a measurement unit conversion with the details provided
     *
     * @param record
     * @throws ServiceException
     */
    public void update(MeasurementUnitConversion record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            this.measurementUnitConversionDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * Returns the measurement unit conversion for the provided measurement unit identifiers
     *
     * @param fromId
     * @param toId
     * @return
     * @throws ServiceException
     */
    public MeasurementUnitConversion getMeasurementUnitConversion(Long fromId, Long toId) throws ServiceException {
        LOGGER.debug("getMeasurementUnitConversion({}, {})", fromId, toId);
        try {
            // The conversion is keyed by the ordered pair of unit ids, passed to the DAO in from,
            // to order.
            return this.measurementUnitConversionDao.findById(fromId, toId);
        } catch (Exception e) {
            // Unlike create and update, the ids are not attached to the wrapped exception.
            throw ExceptionFactory.createServiceException(e);
        }
    }

}
