/*
 * Thin service over SubsystemGroupKeyDao for creating, updating and looking up records by id. It
 * is registered as a plain @Component with no bean name and no @DependsOn. Every method wraps DAO
 * exceptions into ServiceException through ExceptionFactory. The two writes pass the record along
 * with the exception, and the lookup passes the id.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.SubsystemGroupKeyService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.SubsystemGroupKeyDao;
import com.bralador.asq.database.entities.SubsystemGroupKey;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The implementation of the {@link SubsystemGroupKeyService} interface.
 * 
 * @see SubsystemGroupKeyService
 */
@Component
public class SubsystemGroupKeyServiceImpl implements SubsystemGroupKeyService {

    @Autowired
    private SubsystemGroupKeyDao subsystemGroupKeyDao;

    /**
     * The record travels to ExceptionFactory with the exception when the insert fails.
     */
    @Override
    public void create(final SubsystemGroupKey record) throws ServiceException {
        try {
            subsystemGroupKeyDao.insert(record);
        } catch (final Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    @Override
    public void update(final SubsystemGroupKey record) throws ServiceException {
        try {
            subsystemGroupKeyDao.update(record);
        } catch (final Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * Unlike getRegion in RegionServiceImpl, a failed lookup here is wrapped, and the requested id
     * is given to ExceptionFactory.
     */
    @Override
    public SubsystemGroupKey getSubsystemGroupKey(final Long id) throws ServiceException {
        try {
            return subsystemGroupKeyDao.findById(id);
        } catch (final Exception e) {
            throw ExceptionFactory.createServiceException(e, id);
        }
    }

}
