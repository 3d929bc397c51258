/*
 * Handles snapshot dosage records as a Spring bean that delegates to SnapshotDosageDao and uses
 * DatabaseDao only to recreate the dosage sequence. The insert and lookups turn any DAO exception
 * into a ServiceException from ExceptionFactory. The delete methods let failures propagate
 * unchanged. @DependsOn makes the DAO bean initialise first.
 */
package com.bralador.asq.client.service.snapshot.impl;

import com.bralador.asq.client.service.snapshot.SnapshotDosageService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotDosageDao;
import com.bralador.asq.database.entities.snapshot.SnapshotDosage;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/** This class implements the service level methods for SnapshotDosage. */
@Service("snapshotDosageService")
@DependsOn("snapshotDosageDao")
public class SnapshotDosageServiceImpl implements SnapshotDosageService {

	private static final Logger LOGGER = LoggerFactory.getLogger(SnapshotDosageServiceImpl.class);

	/**
	 * Spring-injected DAO used by every data method here.
	 */
	@Autowired
	private SnapshotDosageDao snapshotDosageDao;

	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public void adjustSequence() {
		// Same fixed 1000000000L value as every other snapshot service, applied to the
		// SNAPSHOT_DOSAGE sequence.
		databaseDao.recreateSequence(SequenceEnum.SNAPSHOT_DOSAGE.getSequenceName(), 1000000000L);
	}

	@Override
	public Long create(SnapshotDosage record) throws ServiceException {
		LOGGER.debug("calling SnapshotDosage create({})", record);
		try {
			// Returns the DAO's Long result unchanged, handing the record to ExceptionFactory on
			// failure.
			return snapshotDosageDao.insert(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public void deleteAllRecords() {
		// Exceptions from the DAO are not wrapped here.
		snapshotDosageDao.deleteAllRecords();
	}

	@Override
	public void deleteByCustomer(Long customerId) {
		LOGGER.debug("calling SnapshotDiscountsInterest deleteByCustomer(customerId: {})", customerId);
		snapshotDosageDao.deleteByCustomer(customerId);
	}

	@Override
	public List<SnapshotDosage> getSnapshotData(Long id) throws ServiceException {
		LOGGER.debug("calling SnapshotDosage getSnapshotData(id: {})", id);
		try {
			// The id is forwarded both to the query and, on error, to ExceptionFactory.
			return snapshotDosageDao.findByDataId(id);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, id);
		}
	}

	@Override
	public List<SnapshotDosage> getSnapshotData() throws ServiceException {
		LOGGER.debug("calling SnapshotDosage getSnapshotData()");
		try {
			// Returns all dosage records; no context argument accompanies a failure.
			return snapshotDosageDao.getAllRecords();
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception);
		}
	}

	@Override
	public List<SnapshotDosage> getSnapshotDataByPk(Long id, Long snapshotId) throws ServiceException {
		// Unlike the sibling services, the key begins with id and puts snapshotId second.
		LOGGER.debug("calling SnapshotDosage getSnapshotDataByPk(id: {}, snapshotId: {})", id, snapshotId);
		try {
			// Arguments reach the DAO in the same id, snapshotId order, and the id is the value
			// attached to any ServiceException.
			return snapshotDosageDao.findByDataPk(id, snapshotId);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, id);
		}
	}
}
