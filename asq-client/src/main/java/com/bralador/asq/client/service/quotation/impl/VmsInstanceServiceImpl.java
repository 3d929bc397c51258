/*
 * Delegates VMS instance reads, inserts and deletions to VmsInstanceDao, its only state, which
 * Spring injects. @DependsOn makes the vmsInstanceDao bean initialise first. The write methods
 * convert DAO exceptions into ServiceException through ExceptionFactory, while the two read
 * methods return the DAO lists directly.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.VmsInstanceService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.VmsInstanceDao;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.VmsInstance;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * The implementation of the service responsible for working with records from
 * VMS_INSTANCE table.
 * 
 * @see VmsInstanceService
 */
@Service("vmsInstanceService")
@DependsOn("vmsInstanceDao")
public class VmsInstanceServiceImpl implements VmsInstanceService {

    private static final Logger LOGGER = LoggerFactory.getLogger(VmsInstanceServiceImpl.class);

    @Autowired
    private VmsInstanceDao vmsInstanceDao;

    public VmsInstanceServiceImpl() {
        // Nothing to do here.
    }

    /**
     * Neither read method logs or catches, so a runtime exception from the DAO reaches the caller
     * unwrapped, unlike the ServiceException that the write methods throw.
     */
    @Override
    public List<VmsInstance> getVmsInstances() {
        return vmsInstanceDao.getAllRecords();
    }

    @Override
    public List<VmsInstance> getVmsInstances(Quotation quotation) {
        return vmsInstanceDao.getVmsInstances(quotation);
    }

    @Override
    public void deleteAllRecords() throws ServiceException {
        LOGGER.debug("deleteAllRecords()");
        try {
            vmsInstanceDao.deleteAllRecords();
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    /**
     * customerId is forwarded as is to deleteByCustomer; the id is logged but is not passed to
     * ExceptionFactory on failure.
     */
    @Override
    public void deleteVmsInstances(Long customerId) throws ServiceException {
        LOGGER.debug("deleteVmsInstances({})", customerId);
        try {
            vmsInstanceDao.deleteByCustomer(customerId);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    /**
     * Unlike the delete methods this one writes no debug log, but it does hand the record to
     * ExceptionFactory together with the cause.
     */
    @Override
    public void create(VmsInstance record) throws ServiceException {
        try {
            vmsInstanceDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

}
