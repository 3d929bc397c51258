/*
 * Exposes snapshot VMS instance records through a Spring service bean that forwards each call to
 * SnapshotVmsInstanceDao, with DatabaseDao used only to recreate the instance id sequence. Create
 * and the three read methods catch any DAO exception and rethrow it as a ServiceException from
 * ExceptionFactory. The two delete methods let DAO exceptions pass through unchanged. No state is
 * held beyond the injected DAOs, and @DependsOn makes Spring initialise snapshotVmsInstanceDao
 * before this bean.
 */
package com.bralador.asq.client.service.snapshot.impl;

import com.bralador.asq.client.service.snapshot.SnapshotVmsInstanceService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotVmsInstanceDao;
import com.bralador.asq.database.entities.snapshot.SnapshotVmsInstance;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Implementation of snapshot VMS instance service class.
 * This class contains all functions for snapshot VMS instances.
 */
@Service("snapshotVmsInstanceService")
@DependsOn("snapshotVmsInstanceDao")
public class SnapshotVmsInstanceServiceImpl  implements SnapshotVmsInstanceService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SnapshotServiceImpl.class);

    @Autowired
    private SnapshotVmsInstanceDao snapshotVmsInstanceDao;

    @Autowired
    private DatabaseDao databaseDao;

    /**
     * Adjust VMS instance id's sequence.
     */
    @Override
    public void adjustSequence() {
        // Recreates the SNAPSHOT_VMS_INSTANCE sequence with the same fixed value 1000000000 passed
        // by the sibling snapshot services.
        databaseDao.recreateSequence( SequenceEnum.SNAPSHOT_VMS_INSTANCE.getSequenceName(), 1000000000L);
    }


    /**
     * {@inheritDoc} Create snapshot VMS instance record.
     *
     * @param record  Snapshot VMS instance record to create
     * @return Id of the created record
     */
    @Override
    public Long create(SnapshotVmsInstance record) throws ServiceException {
        LOGGER.debug("calling SnapshotVmsInstance SnapshotVmsInstance create({})", record);
        try {
            // Returns the DAO's insert result as the new id. On failure the record goes to the
            // exception factory with the cause.
            return this.snapshotVmsInstanceDao.insert(record);
        }
        catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception, record);
        }
    }

    @Override
    public void deleteAllRecords() {
        // Not wrapped, so DAO exceptions reach the caller unchanged rather than as
        // ServiceException.
        snapshotVmsInstanceDao.deleteAllRecords();
    }

	@Override
	public void deleteByCustomer(Long customerId) {
		LOGGER.debug("calling SnapshotVmsInstance deleteByCustomer(customerId: {})", customerId);
		// Customer-scoped delete, forwarded as is. A DAO failure propagates without conversion.
		snapshotVmsInstanceDao.deleteByCustomer(customerId);
	}

    @Override
    public List<SnapshotVmsInstance> getSnapshotData(Long id) throws ServiceException {
        LOGGER.debug("calling SnapshotVmsInstance getSnapshotData(id: {})", id);
        try {
            // The id is passed with the cause so the ServiceException identifies the requested
            // key.
            return snapshotVmsInstanceDao.findByDataId(id);
        }
        catch (Exception exception){
            throw ExceptionFactory.createServiceException(exception, id);
        }
    }

    @Override
    public List<SnapshotVmsInstance> getSnapshotData() throws ServiceException {
    	LOGGER.debug("calling SnapshotVmsInstance getSnapshotData()");
        try {
            // Fetches all VMS instance records without filtering. Only the cause is given to the
            // exception factory.
            return snapshotVmsInstanceDao.getAllRecords();
        }
        catch (Exception exception){
            throw ExceptionFactory.createServiceException(exception);
        }
    }

    @Override
    public List<SnapshotVmsInstance> getSnapshotDataByPk(Long snapshotId, Integer ordnum) throws ServiceException {
        LOGGER.debug("calling SnapshotVmsInstance getSnapshotDataByPk(snapshotId: {}, ordnum: {})", snapshotId, ordnum);
        try {
            // The key is the snapshot id plus an ordnum. On failure neither value reaches the
            // exception factory, so they appear only in the debug log above.
            return snapshotVmsInstanceDao.findByDataPk(snapshotId, ordnum);
        }
        catch (Exception exception){
            throw ExceptionFactory.createServiceException(exception);
        }
    }
}
