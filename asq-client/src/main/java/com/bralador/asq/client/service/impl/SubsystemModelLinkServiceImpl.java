/*
 * Thin service over SubsystemModelLinkDao that inserts single records and deletes all of them,
 * registered as a plain @Component. Both methods wrap any DAO exception into ServiceException
 * through ExceptionFactory. create passes the record with the exception, while deleteAll passes
 * only the exception.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.SubsystemModelLinkService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.SubsystemModelLinkDao;
import com.bralador.asq.database.entities.SubsystemModelLink;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The implementation of the {@link SubsystemModelLinkService} interface.
 * 
 * @see SubsystemModelLinkService
 */
@Component
public class SubsystemModelLinkServiceImpl implements SubsystemModelLinkService {

    @Autowired
    private SubsystemModelLinkDao subsystemModelLinkDao;

    @Override
    public void create(final SubsystemModelLink record) throws ServiceException {

        try {
            subsystemModelLinkDao.insert(record);
        } catch (final Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }

    }

    /**
     * Removes every record with one call to deleteAllRecords. No per-record delete is offered by
     * this service.
     */
    @Override
    public void deleteAll() throws ServiceException {
        try {
            subsystemModelLinkDao.deleteAllRecords();
        } catch (final Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }

    }
}
