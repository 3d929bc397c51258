/*
 * Exposes snapshot plant parameter records through a Spring service bean that delegates to
 * SnapshotPlantParameterDao, and to DatabaseDao for recreating the id sequence. Create and the
 * read methods convert any DAO exception into a ServiceException through ExceptionFactory, while
 * the deletes pass DAO exceptions through unchanged. getSnapshotPlantParameter builds on
 * getSnapshotData(Long), so it inherits that method's exception wrapping. The only state is the
 * injected DAOs, and @DependsOn makes Spring create snapshotPlantParameterDao first.
 */
package com.bralador.asq.client.service.snapshot.impl;

import com.bralador.asq.client.service.snapshot.SnapshotPlantParameterService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotPlantParameterDao;
import com.bralador.asq.database.entities.snapshot.SnapshotPlantParameter;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Implementation of snapshot plant parameter service class.
 * This class contains all functions for snapshot plant parameters.
 */
@Service("snapshotPlantParameterService")
@DependsOn("snapshotPlantParameterDao")
public class SnapshotPlantParameterServiceImpl implements SnapshotPlantParameterService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SnapshotServiceImpl.class);

    @Autowired
    private SnapshotPlantParameterDao snapshotPlantParameterDao;

    @Autowired
    private DatabaseDao databaseDao;

    /**
     * Adjust plant parameter id's sequence.
     */
    @Override
    public void adjustSequence() {
        // Uses the same fixed value 1000000000 as the other snapshot services, applied to the
        // SNAPSHOT_PLANT_PARAMETER sequence.
        databaseDao.recreateSequence(SequenceEnum.SNAPSHOT_PLANT_PARAMETER.getSequenceName(), 1000000000L);
    }

    /**
     * {@inheritDoc} Create snapshot plant parameter record.
     *
     * @param record  Snapshot plant parameter record to create
     * @return Id of the created record
     */
    @Override
    public Long create(SnapshotPlantParameter record) throws ServiceException {
        LOGGER.debug("calling SnapshotPlantParameter create({})", record);
        try {
            // On failure the record is passed to the exception factory alongside the cause, so the
            // ServiceException carries the rejected input.
            return this.snapshotPlantParameterDao.insert(record);
        }
        catch (Exception e){
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    @Override
    public void deleteAllRecords() {
        // DAO exceptions are not caught here and reach the caller unwrapped.
        snapshotPlantParameterDao.deleteAllRecords();
    }

	@Override
	public void deleteByCustomer(Long customerId) {
		LOGGER.debug("calling SnapshotPlantParameter deleteByCustomer(customerId: {})", customerId);
		snapshotPlantParameterDao.deleteByCustomer(customerId);
	}

    @Override
    public List<SnapshotPlantParameter> getSnapshotData(Long id) throws ServiceException {
        LOGGER.debug("calling SnapshotPlantParameter getSnapshotData(id: {})", id);
        try {
            return snapshotPlantParameterDao.findByDataId(id);
        }
        catch (Exception exception){
            // The id is forwarded with the cause so the resulting ServiceException names the
            // lookup key.
            throw ExceptionFactory.createServiceException(exception, id);
        }
    }

    @Override
    public List<SnapshotPlantParameter> getSnapshotData() throws ServiceException {
        LOGGER.debug("calling SnapshotPlantParameter getSnapshotData()");
        try {
            return snapshotPlantParameterDao.getAllRecords();
        }
        catch (Exception exception){
            throw ExceptionFactory.createServiceException(exception);
        }
    }

    @Override
    public List<SnapshotPlantParameter> getSnapshotDataByPk(Long snapshotId) throws ServiceException {
        LOGGER.debug("calling SnapshotPlantParameter getSnapshotDataByPk(snapshotId: {})", snapshotId);
        try {
            // Unlike the part and SFC services, the key lookup here takes only the snapshot id.
            return snapshotPlantParameterDao.findByDataPk(snapshotId);
        }
        catch (Exception exception){
            throw ExceptionFactory.createServiceException(exception);
        }
    }

    @Override
    public SnapshotPlantParameter getSnapshotPlantParameter(Long snapshotId) throws ServiceException {
        LOGGER.debug("calling SnapshotPlantParameter getSnapshotPlantParameter()");
        List<SnapshotPlantParameter> snapshotData = getSnapshotData(snapshotId);
        // Yields null when the snapshot has no plant parameter rows, and otherwise the first row
        // of a second getSnapshotData call. For example, rows [A, B] for snapshot 7 give A, and B
        // is ignored. Any DAO failure arrives as a ServiceException from getSnapshotData.
        return snapshotData.isEmpty() ? null : getSnapshotData(snapshotId).getFirst();
    }
}
