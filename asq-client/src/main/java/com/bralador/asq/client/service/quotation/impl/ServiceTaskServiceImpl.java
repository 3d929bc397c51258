/*
 * Creates, updates and fetches ServiceTask records by delegating each call to ServiceTaskDao.
 * Every method logs its argument at debug level, then wraps any DAO exception in a
 * ServiceException from ExceptionFactory, passing the record or id along with the cause.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.ServiceTaskService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.ServiceTaskDao;
import com.bralador.asq.database.entities.ServiceTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Spring registers this bean under the name serviceTaskService and, through DependsOn, initializes
 * the serviceTaskDao bean first.
 */
@Service("serviceTaskService")
@DependsOn("serviceTaskDao")
public class ServiceTaskServiceImpl implements ServiceTaskService {
    /**
     * The logger is created for the ServiceTaskService interface rather than for this class, so
     * its output appears under the interface's name.
     */
    private static final Logger LOGGER = LoggerFactory
            .getLogger(ServiceTaskService.class);

    @Autowired
    private ServiceTaskDao serviceTaskDao;

    /**
     * Create a new record.
     * 
     * @throws ServiceException
     */
    @Override
    public void create(ServiceTask record) throws ServiceException {
        LOGGER.debug("create({})", record);

        try {
            serviceTaskDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * Update a record.
     * 
     * @throws ServiceException
     */
    @Override
    public void update(ServiceTask record) throws ServiceException {
        LOGGER.debug("update({})", record);

        try {
            serviceTaskDao.update(record);
        } catch (Exception e) {
            // Same wrapping as create; the record travels with the cause on failure.
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * Get service task by identifier.
     * 
     * @throws ServiceException
     */
    @Override
    public ServiceTask getServiceTask(Long id) throws ServiceException {
        LOGGER.debug("getServiceTask({})", id);

        try {
            // Exceptions from the lookup carry the requested id; a missing row comes back however
            // findById reports it, not as an exception thrown here.
            return serviceTaskDao.findById(id);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, id);
        }
    }

}
