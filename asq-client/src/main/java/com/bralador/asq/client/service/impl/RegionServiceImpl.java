/*
 * Thin Spring service over RegionDao that reads a region by id and inserts or updates region
 * records. On a write failure, ExceptionFactory receives both the exception and the record to
 * build the ServiceException. getRegion passes DAO exceptions through unwrapped.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.RegionService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.RegionDao;
import com.bralador.asq.database.entities.Region;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * The implementation of the {@link RegionService} interface.
 * 
 * @see RegionService
 */
@Service("regionService")
@DependsOn("regionDao")
public class RegionServiceImpl implements RegionService {

    @Autowired
    private RegionDao regionDao;

    /**
     * There is no try/catch here, so any runtime exception from findById reaches the caller
     * unchanged.
     */
    @Override
    public Region getRegion(final Long id) {
        return regionDao.findById(id);
    }

    @Override
    public void create(final Region record) throws ServiceException {
        try {
            regionDao.insert(record);
        } catch (final Exception exc) {
            throw ExceptionFactory.createServiceException(exc, record);
        }
    }

    @Override
    public void update(final Region record) throws ServiceException {
        try {
            regionDao.update(record);
        } catch (final Exception exc) {
            throw ExceptionFactory.createServiceException(exc, record);
        }
    }

}
