/*
 * Spring service that stores and reads detergent model compatibility records through the JDBC DAO.
 * create and deleteAll log at debug level, call the DAO, and turn any exception into a
 * ServiceException built by ExceptionFactory. getAll passes the DAO result straight through,
 * without logging or wrapping.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcDetergentModelCompatibilityDao;
import com.bralador.asq.database.entities.DetergentModelCompatibility;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Detergent model compatibility bean
 */
@Service("detergentModelCompatibilityService")
public class DetergentModelCompatibilityService {
    /**
     * logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DetergentModelCompatibilityService.class);

    /**
     * Set by Spring field injection, so it stays null unless the instance comes from the Spring
     * context.
     */
    @Autowired
    private JdbcDetergentModelCompatibilityDao detergentModelCompatibilityDao;

    /**
     * Create a detergent model compatibility
     *
     * @param record detergent model compatibility to create
     * @throws ServiceException when an error occurs during creation
     */
    public void create(final DetergentModelCompatibility record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            detergentModelCompatibilityDao.insert(record);
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception, record);
        }
    }

    /**
     * Removes every compatibility record. There is no argument to attach to a failure, so the
     * wrapper gets only the exception.
     */
    public void deleteAll() throws ServiceException {
        LOGGER.debug("deleteAll()");
        try {
            detergentModelCompatibilityDao.deleteAllRecord();
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception);
        }
    }

    /**
     * Unlike the other two methods, any DAO exception propagates unchanged here.
     */
    public List<DetergentModelCompatibility> getAll() {
        return detergentModelCompatibilityDao.getAllRecords();
    }
}
