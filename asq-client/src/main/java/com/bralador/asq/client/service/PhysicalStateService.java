package com.bralador.asq.client.service;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcPhysicalStateDao;
import com.bralador.asq.database.entities.PhysicalState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service which manages physical state entities
 */
public class PhysicalStateService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PhysicalStateService.class);

    private final JdbcPhysicalStateDao physicalStateDao;

    /**
     * This is the only constructor, so the DAO always comes from the application context, which
     * must be initialised before this service is created.
     */
    public PhysicalStateService() {
        this.physicalStateDao = ApplicationContext.getBean(JdbcPhysicalStateDao.class);
    }

    /**
     * Persists a new physical state in the database
     *
     * @param record
     * @throws ServiceException
     */
    public void create(PhysicalState record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            this.physicalStateDao.insert(record);
        } catch (Exception e) {
            // Any exception from the DAO is rethrown as a ServiceException that carries the
            // record.
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * Updates a physical state with the details provided
     *
     * @param record
     * @throws ServiceException
     */
    public void update(PhysicalState record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            this.physicalStateDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * Returns the physical state for the provided id.
     *
     * @param id
     * @return
     * @throws ServiceException
     */
    public PhysicalState getPhysicalState(Long id) throws ServiceException {
        LOGGER.debug("getPhysicalState({})", id);
        try {
            return physicalStateDao.findById(id);
        } catch (Exception e) {
            // The wrapped exception carries the requested id rather than a record.
            throw ExceptionFactory.createServiceException(e, id);
        }
    }

}
