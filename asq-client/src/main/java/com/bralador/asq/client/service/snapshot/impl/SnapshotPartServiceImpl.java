/*
 * Exposes snapshot part records through a Spring service bean that forwards each call to
 * SnapshotPartDao, using DatabaseDao only to recreate the part id sequence. Create and the three
 * read methods catch any exception from the DAO and rethrow it as a ServiceException built by
 * ExceptionFactory. The two delete methods let DAO exceptions pass through unchanged. The bean
 * keeps no state beyond its injected DAOs, and @DependsOn makes Spring initialise the
 * snapshotPartDao bean before this one.
 */
package com.bralador.asq.client.service.snapshot.impl;

import com.bralador.asq.client.service.snapshot.SnapshotPartService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotPartDao;
import com.bralador.asq.database.entities.snapshot.SnapshotPart;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Implementation of snapshot part service class. This class contains all functions for snapshot parts.
 */
@Service("snapshotPartService")
@DependsOn("snapshotPartDao")
public class SnapshotPartServiceImpl implements SnapshotPartService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SnapshotPartServiceImpl.class);

    @Autowired
    private SnapshotPartDao snapshotPartDao;

    @Autowired
    private DatabaseDao databaseDao;

    /**
     * Adjust part id's sequence.
     */
    @Override
    public void adjustSequence() {
        // Recreates the sequence named by SequenceEnum.SNAPSHOT_PART, passing the same fixed value
        // 1000000000 that the other snapshot services pass for their own sequences.
        databaseDao.recreateSequence(SequenceEnum.SNAPSHOT_PART.getSequenceName(), 1000000000L);
    }

    /**
     * Create part record.
     *  @param record  Part record to create
     *
     */
    @Override
    public Long create(SnapshotPart record) throws ServiceException {
        LOGGER.debug("calling SnapshotPart create({})", record);

        try {
            // Returns the id the DAO's insert yields. If the insert fails, the record itself goes
            // to the exception factory, so the failing input travels with the ServiceException.
            return snapshotPartDao.insert(record);
        }
        catch (Exception e){
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    @Override
    public void deleteAllRecords() {
        // Not wrapped in a try block, so a DAO failure reaches the caller as the original
        // exception rather than as a ServiceException.
        snapshotPartDao.deleteAllRecords();
    }

	@Override
	public void deleteByCustomer(Long customerId) {
		LOGGER.debug("calling SnapshotPart deleteByCustomer(customerId: {})", customerId);
		this.snapshotPartDao.deleteByCustomer(customerId);
	}

    @Override
    public List<SnapshotPart> getSnapshotData(Long id) throws ServiceException {
        LOGGER.debug("calling SnapshotPart getSnapshotData(id: {})", id);
        try {
            // Only the id is handed to the exception factory, which gives the error its lookup
            // key.
            return snapshotPartDao.findByDataId(id);
        }
        catch (Exception exception){
            throw ExceptionFactory.createServiceException(exception, id);
        }
    }

    @Override
    public List<SnapshotPart> getSnapshotData() throws ServiceException {
    	LOGGER.debug("calling SnapshotPart getSnapshotData()");
        try {
            return snapshotPartDao.getAllRecords();
        }
        catch (Exception exception){
            throw ExceptionFactory.createServiceException(exception);
        }
    }

    @Override
    public List<SnapshotPart> getSnapshotDataByPk(Long snapshotId, Long partId, Long groupId, Long componentId, Integer assetOrdnum, Integer subsystemId, Integer serviceTaskId) throws ServiceException {
        LOGGER.debug("calling SnapshotPart getSnapshotDataByPk(snapshotId: {}, partId: {}, groupId: {}, componentId: {}, assetOrdnum: {}, subsystemId: {}, serviceTaskId: {})", snapshotId, partId, groupId, componentId, assetOrdnum, subsystemId, serviceTaskId);
        try {
            return snapshotPartDao.findByDataPk(snapshotId, partId, groupId, componentId, assetOrdnum, subsystemId, serviceTaskId);
        }
        catch (Exception exception){
            // No key values are handed to the exception factory here, so the seven key parts of a
            // failed lookup are recorded only in the debug log line above.
            throw ExceptionFactory.createServiceException(exception);
        }
    }
}
