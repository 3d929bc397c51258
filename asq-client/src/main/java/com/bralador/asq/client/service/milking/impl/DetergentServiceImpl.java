/*
 * Spring service bean that forwards detergent create, update and lookup by id to DetergentDao.
 * Each method logs its argument at debug level. It then catches any exception from the DAO and
 * throws the one ExceptionFactory builds from the cause and that argument, so callers see a single
 * kind of failure.
 */
package com.bralador.asq.client.service.milking.impl;

import com.bralador.asq.client.service.milking.DetergentService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DetergentDao;
import com.bralador.asq.database.entities.Detergent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service(value = "detergentService")
@DependsOn("detergentDao")
public class DetergentServiceImpl implements DetergentService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DetergentServiceImpl.class);

    @Autowired
    private DetergentDao detergentDao;

    @Override
    public void create(final Detergent detergent) throws ServiceException {
        LOGGER.debug("create({})", detergent);
        try {
            detergentDao.insert(detergent);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, detergent);
        }
    }

    @Override
    public void update(final Detergent detergent) throws ServiceException {
        LOGGER.debug("update({})", detergent);
        try {
            // The entity goes straight to the DAO. This layer adds no check that the detergent
            // already exists.
            detergentDao.update(detergent);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, detergent);
        }
    }

    @Override
    public Detergent getDetergent(Long detergentId) throws ServiceException {
        LOGGER.debug("getDetergent({})", detergentId);
        try {
            // The result of findById is returned unchanged, whatever it is when no detergent has
            // that id.
            return detergentDao.findById(detergentId);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, detergentId);
        }
    }

}
