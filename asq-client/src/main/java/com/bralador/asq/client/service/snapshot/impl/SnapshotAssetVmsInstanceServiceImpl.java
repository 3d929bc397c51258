/*
 * Provides the service layer for snapshot asset VMS instance records as a Spring bean that hands
 * each call to SnapshotAssetVmsInstanceDao, with DatabaseDao used only to recreate the sequence.
 * The insert and the three lookups are wrapped so that any exception from the DAO reaches callers
 * as a ServiceException built by ExceptionFactory. The two delete methods let DAO exceptions pass
 * through unchanged. @DependsOn makes Spring initialise the DAO bean before this service, and the
 * class keeps no state of its own beyond its injected collaborators.
 */
package com.bralador.asq.client.service.snapshot.impl;

import com.bralador.asq.client.service.snapshot.SnapshotAssetVmsInstanceService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotAssetVmsInstanceDao;
import com.bralador.asq.database.entities.snapshot.SnapshotAssetVmsInstance;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/** This class implements the service level methods for SnapshotAssetVmsInstance. */
@Service("snapshotAssetVmsInstanceService")
@DependsOn("snapshotAssetVmsInstanceDao")
public class SnapshotAssetVmsInstanceServiceImpl implements SnapshotAssetVmsInstanceService{

    private static final Logger LOGGER = LoggerFactory.getLogger(SnapshotAssetVmsInstanceServiceImpl.class);

    /**
     * Injected by Spring; every record read, insert and delete in this class goes through this
     * DAO.
     */
    @Autowired
    private SnapshotAssetVmsInstanceDao snapshotAssetVmsInstanceDao;

    /**
     * Used only by adjustSequence, for sequence maintenance.
     */
    @Autowired
    private DatabaseDao databaseDao;


    @Override
    public void adjustSequence() {
        // The sequence name comes from the enum entry rather than a literal, and the fixed value
        // 1000000000L is the same one every snapshot service in this package passes.
        databaseDao.recreateSequence(SequenceEnum.SNAPSHOT_ASSETS_VMS_INSTANCE.getSequenceName(),1000000000L);
    }

    @Override
    public Long create(SnapshotAssetVmsInstance record) throws ServiceException{
        LOGGER.debug("calling SnapshotAssetVmsInstance create({})", record);
        try {
            // Returns the Long produced by the DAO insert unchanged; the record itself is handed
            // to ExceptionFactory if the insert fails.
            return snapshotAssetVmsInstanceDao.insert(record);
        }
        catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception, record);
        }
    }

    @Override
    public void deleteAllRecords() {
    	// No try/catch here, so a DAO failure propagates as thrown rather than as a
    	// ServiceException.
    	snapshotAssetVmsInstanceDao.deleteAllRecords();
    }

    @Override
    public void deleteByCustomer(Long customerId) {
        LOGGER.debug("calling SnapshotAssetVmsInstance deleteByCustomer(customerId: {})", customerId);
        // The customerId goes straight to the DAO without a null or range check.
        snapshotAssetVmsInstanceDao.deleteByCustomer(customerId);
    }

    @Override
    public List<SnapshotAssetVmsInstance> getSnapshotData(Long id) throws ServiceException{
        LOGGER.debug("calling SnapshotAssetVmsInstance getSnapshotData(id: {})", id);
        try {
            // The id is also passed to ExceptionFactory on failure.
            return snapshotAssetVmsInstanceDao.findByDataId(id);
        }
        catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception, id);
        }
    }

    @Override
    public List<SnapshotAssetVmsInstance> getSnapshotData() throws ServiceException {
        LOGGER.debug("calling SnapshotAssetVmsInstance getSnapshotData()");
        try {
            return snapshotAssetVmsInstanceDao.getAllRecords();
        }
        catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception);
        }
    }
    
    @Override
    public List<SnapshotAssetVmsInstance> getSnapshotDataByPk(Long snapshotId, Long subsystemId, Integer assetOrdnum, Integer vmsInstanceOrdnum) throws ServiceException {
        // The four key values are packed into an Object array because SLF4J's debug overloads take
        // at most two separate arguments before switching to varargs.
        LOGGER.debug("calling SnapshotAssetVmsInstance getSnapshotDataByPk(snapshotId: {}, subsystemId: {}, assetOrdnum: {}, vmsInstanceOrdnum: {})", 
        		new Object[]{snapshotId, subsystemId, assetOrdnum, vmsInstanceOrdnum});
        try {
            // The four values together form the lookup, and the matches come back as a List rather
            // than a single entity.
            return snapshotAssetVmsInstanceDao.findByDataPk(snapshotId, subsystemId, assetOrdnum, vmsInstanceOrdnum);
        }
        catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception);
        }
    }
}
