/*
 * Exposes snapshot group records through a Spring bean that forwards each call to
 * SnapshotGroupDao, with DatabaseDao used only to recreate the group sequence. The create and read
 * methods catch any exception and rethrow it as a ServiceException from ExceptionFactory. The
 * deletes let DAO exceptions escape as thrown. @DependsOn guarantees the DAO bean is ready before
 * this service.
 */
package com.bralador.asq.client.service.snapshot.impl;

import com.bralador.asq.client.service.snapshot.SnapshotGroupService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotGroupDao;
import com.bralador.asq.database.entities.snapshot.SnapshotGroup;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/** This class implements the service level methods for SnapshotGroup. */
@Service("snapshotGroupService")
@DependsOn("snapshotGroupDao")
public class SnapshotGroupServiceImpl implements SnapshotGroupService {

	private static final Logger LOGGER = LoggerFactory.getLogger(SnapshotGroupServiceImpl.class);

	/**
	 * Injected DAO handling all group record reads, inserts and deletes.
	 */
	@Autowired
	private SnapshotGroupDao snapshotGroupDao;

	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public void adjustSequence() {
		// Resets the SNAPSHOT_GROUP sequence with the fixed 1000000000L value used across these
		// services.
		databaseDao.recreateSequence(SequenceEnum.SNAPSHOT_GROUP.getSequenceName(), 1000000000L);
	}

	@Override
	public Long create(SnapshotGroup record) throws ServiceException {
		LOGGER.debug("calling SnapshotGroup create({})", record);
		try {
			// The DAO's Long is returned directly; on failure the record accompanies the exception
			// to ExceptionFactory.
			return snapshotGroupDao.insert(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	@Override
	public void deleteAllRecords() {
		// Not wrapped, so DAO failures reach the caller in their original type.
		snapshotGroupDao.deleteAllRecords();
	}

	@Override
	public void deleteByCustomer(Long customerId) {
		LOGGER.debug("calling SnapshotGroup deleteByCustomer(customerId: {})", customerId);
		// customerId is passed on without checks.
		snapshotGroupDao.deleteByCustomer(customerId);
	}

	@Override
	public List<SnapshotGroup> getSnapshotData(Long id) throws ServiceException {
		LOGGER.debug("calling SnapshotGroup getSnapshotData(id: {})", id);
		try {
			// On failure the id is given to ExceptionFactory along with the exception.
			return snapshotGroupDao.findByDataId(id);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, id);
		}
	}

	@Override
	public List<SnapshotGroup> getSnapshotData() throws ServiceException {
		LOGGER.debug("calling SnapshotGroup getSnapshotData()");
		try {
			// Returns every group record; a failure carries no extra context.
			return snapshotGroupDao.getAllRecords();
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception);
		}
	}

	@Override
	public List<SnapshotGroup> getSnapshotDataByPk(Long snapshotId, Long groupingId) throws ServiceException {
		// Two key values fit SLF4J's two-argument overload directly.
		LOGGER.debug("calling SnapshotGroup getSnapshotDataByPk(snapshotId: {}, groupingId: {})", snapshotId,
				groupingId);
		try {
			// Snapshot id and grouping id together select the rows, and the matches are returned
			// as a List.
			return snapshotGroupDao.findByDataPk(snapshotId, groupingId);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception);
		}
	}
}
