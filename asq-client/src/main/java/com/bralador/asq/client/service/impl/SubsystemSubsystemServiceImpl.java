/*
 * Thin service over SubsystemSubsystemDao that inserts single records and deletes all of them,
 * registered as a plain @Component. Both methods wrap any DAO exception into ServiceException
 * through ExceptionFactory. create passes the record with the exception, while deleteAll passes
 * only the exception.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.SubsystemSubsystemService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.SubsystemSubsystemDao;
import com.bralador.asq.database.entities.SubsystemSubsystem;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The implementation of the {@link SubsystemSubsystemService} interface.
 * 
 * @see SubsystemSubsystemService
 */
@Component
public class SubsystemSubsystemServiceImpl implements SubsystemSubsystemService {

    @Autowired
    private SubsystemSubsystemDao subsystemSubsystemDao;

    @Override
    public void create(final SubsystemSubsystem record) throws ServiceException {
        try {
            subsystemSubsystemDao.insert(record);
        } catch (final Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    /**
     * Removes all records through the single DAO call deleteAllRecord. A failure is wrapped
     * without a record.
     */
    @Override
    public void deleteAll() throws ServiceException {
        try {
            subsystemSubsystemDao.deleteAllRecord();
        } catch (final Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }
}
