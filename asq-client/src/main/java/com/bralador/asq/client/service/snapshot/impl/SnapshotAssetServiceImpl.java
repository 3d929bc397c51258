/*
 * Spring-managed implementation that delegates each SnapshotAsset operation to SnapshotAssetDao
 * and sequence recreation to DatabaseDao. Each create and read logs its arguments at debug level
 * and makes exactly one DAO call. It rethrows any Exception as a ServiceException from
 * ExceptionFactory. The two delete methods skip that conversion.
 */
package com.bralador.asq.client.service.snapshot.impl;

import com.bralador.asq.client.service.snapshot.SnapshotAssetService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotAssetDao;
import com.bralador.asq.database.entities.snapshot.SnapshotAsset;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("snapshotAssetService")
@DependsOn(value={"snapshotAssetDao"})
public class SnapshotAssetServiceImpl implements SnapshotAssetService {

	private static final Logger LOGGER = LoggerFactory.getLogger(SnapshotAssetServiceImpl.class);
	
	@Autowired
	private SnapshotAssetDao snapshotAssetDao;
	
	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public void adjustSequence() {
		// Recreates the SequenceEnum.SNAPSHOT_ASSET sequence, passing the fixed value 1000000000L.
		databaseDao.recreateSequence(SequenceEnum.SNAPSHOT_ASSET.getSequenceName(), 1000000000L);
	}

	@Override
	public Long create(SnapshotAsset record) throws ServiceException {
		LOGGER.debug("calling SnapshotAsset create({})", record);
        // Returns the DAO's Long unchanged. On any Exception the record goes to ExceptionFactory
        // with the cause.
        try {
            return snapshotAssetDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
	}

	@Override
	public void deleteAllRecords() {
		// No exception conversion is done here. deleteByCustomer below likewise lets DAO failures
		// escape as unchecked exceptions.
		snapshotAssetDao.deleteAllRecords();
	}

	@Override
	public void deleteByCustomer(Long custId) {
		LOGGER.debug("calling SnapshotAsset deleteByCustomer(customerId: {})", custId);
		snapshotAssetDao.deleteByCustomer(custId);
	}
	
	@Override
	public List<SnapshotAsset> getSnapshotData(Long id) throws ServiceException {
		LOGGER.debug("calling SnapshotAsset getSnapshotData(id: {})", id);
		// The requested id is attached to any ServiceException raised from this lookup.
		try {
			return snapshotAssetDao.findByDataId(id);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, id);
		}
	}
	
	@Override
	public List<SnapshotAsset> getSnapshotData() throws ServiceException {
		LOGGER.debug("calling SnapshotAsset getSnapshotData()");
		// Returns every SnapshotAsset record with no filter. A failure is wrapped with no extra
		// context.
		try {
			return snapshotAssetDao.getAllRecords();
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e);
		}
	}
	
	@Override
	public List<SnapshotAsset> getSnapshotDataByPk(Long snapshotId, Integer ordnum, Long groupId, Long entityId, Boolean additional, Integer assetType)
			throws ServiceException {
		// Logs all six key values, because the catch below wraps the failure without them.
		LOGGER.debug("calling SnapshotAsset getSnapshotDataByPk(snapshotId: {}, ordnum: {}, groupId: {}, entityId: {}, additional: {}, assetType: {})", snapshotId, ordnum, groupId, entityId, additional, assetType);
		try {
			// The six values go to the DAO in exactly the received order. Several share a type,
			// such as groupId and entityId as Long and ordnum and assetType as Integer. A
			// reordering would therefore still compile.
			return snapshotAssetDao.findByDataPk(snapshotId, ordnum, groupId, entityId, additional, assetType);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e);
		}
	}
}
