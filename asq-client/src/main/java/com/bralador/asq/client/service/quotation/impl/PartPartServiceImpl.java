/*
 * Delegates creating, listing and deleting parent-to-child part links to PartPartDao, logging each
 * call at debug level first. Every method catches any exception from the DAO and rethrows it as a
 * ServiceException built by ExceptionFactory, so callers see one checked failure type.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.PartPartService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.PartPartDao;
import com.bralador.asq.database.entities.PartPart;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of part-part service.
 */
@Slf4j
@Service("partPartService")
public class PartPartServiceImpl implements PartPartService {
    /**
     * Sole collaborator; the log field used below is generated by the Lombok Slf4j annotation.
     */
    @Autowired
    private PartPartDao dao;

    /**
     * Create a new record.
     * 
     * @throws ServiceException
     */
    @Override
    public void create(PartPart record) throws ServiceException {
        log.debug("create({})", record);

        try {
            dao.insert(record);
        } catch (Exception exception) {
            // The failed record goes to the factory with the cause; the two parent-id methods
            // below pass only the cause.
            throw ExceptionFactory.createServiceException(exception, record);
        }
    }

    /**
     * Get records by parent part identifier.
     * 
     * @throws ServiceException
     */
    @Override
    public List<PartPart> getChildren(Long parentId) throws ServiceException {
        log.debug("getChildren({})", parentId);

        try {
            return dao.findByParent(parentId);
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception);
        }
    }

    /**
     * Delete records by parent part identifier.
     * 
     * @throws ServiceException
     */
    @Override
    public void deleteChildren(Long parentId) throws ServiceException {
        log.debug("deleteChildren({})", parentId);

        try {
            // Nothing is returned, so a caller cannot tell from here how many links were removed.
            dao.deleteByParent(parentId);
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception);
        }
    }

}
