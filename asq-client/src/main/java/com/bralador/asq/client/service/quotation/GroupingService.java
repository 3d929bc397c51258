/*
 * Each method logs its call at debug level, forwards to the DAO and converts any failure through
 * ExceptionFactory. create and update hand the record to the factory together with the cause.
 * getGrouping passes only the cause.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcGroupingDao;
import com.bralador.asq.database.entities.Grouping;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps JdbcGroupingDao for the groupings. Not a Spring bean: the DAO is looked up from ApplicationContext on construction, and
 * every exception becomes a ServiceException.
 */
public class GroupingService {

    private static final Logger LOGGER = LoggerFactory.getLogger(GroupingService.class);

    /**
     * getBean runs in the constructor, so the application context must be able to supply the DAO
     * whenever an instance is created.
     */
    private final JdbcGroupingDao groupingDao;

    public GroupingService() {
        this.groupingDao = ApplicationContext.getBean(JdbcGroupingDao.class);
    }

    public void create(Grouping record) throws ServiceException {
        LOGGER.debug("create({})", record);
        // Catching Exception also wraps runtime failures from the DAO, so callers handle one
        // checked type.
        try {
            this.groupingDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public void update(Grouping record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            this.groupingDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * Returns whatever the DAO finds for the id.
     */
    public Grouping getGrouping(Long id) throws ServiceException {
        LOGGER.debug("getGrouping({})", id);
        try {
            // The id, even a null one, is passed to the DAO unchecked.
            return this.groupingDao.findById(id);
        } catch (Exception e) {
            // There is no record to report here, so only the cause reaches the factory.
            throw ExceptionFactory.createServiceException(e);
        }
    }
}
