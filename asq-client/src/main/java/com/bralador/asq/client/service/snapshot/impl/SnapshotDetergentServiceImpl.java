/*
 * Serves snapshot detergent records as a Spring bean whose methods delegate to
 * SnapshotDetergentDao, while DatabaseDao is used only to recreate this table's sequence. The
 * create and lookup methods catch any exception from the DAO and rethrow it as a ServiceException
 * from ExceptionFactory. The delete methods do not, so their DAO exceptions reach the caller
 * unchanged. @DependsOn orders Spring startup so the DAO bean exists before this service.
 */
package com.bralador.asq.client.service.snapshot.impl;

import com.bralador.asq.client.service.snapshot.SnapshotDetergentService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotDetergentDao;
import com.bralador.asq.database.entities.snapshot.SnapshotDetergent;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/** This class implements the service level methods for SnapshotDetergent. */
@Service("snapshotDetergentService")
@DependsOn("snapshotDetergentDao")
public class SnapshotDetergentServiceImpl implements SnapshotDetergentService {

	private static final Logger LOGGER = LoggerFactory.getLogger(SnapshotDetergentServiceImpl.class);
	
	/**
	 * Spring-injected DAO that performs all detergent record work for this service.
	 */
	@Autowired
	private SnapshotDetergentDao snapshotDetergentDao;

	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public void adjustSequence() {
		// Uses the SNAPSHOT_DETERGENT sequence name with the same fixed 1000000000L value as the
		// other snapshot services.
		databaseDao.recreateSequence(SequenceEnum.SNAPSHOT_DETERGENT.getSequenceName(), 1000000000L);
	}

	@Override
	public Long create(SnapshotDetergent record) throws ServiceException {
		LOGGER.debug("calling SnapshotDetergent create({})", record);
		try {
			// The insert result is returned as-is, and the failing record is given to
			// ExceptionFactory.
			return snapshotDetergentDao.insert(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public void deleteAllRecords() {
		// Not wrapped, so exceptions from the DAO surface directly to the caller.
		snapshotDetergentDao.deleteAllRecords();
	}

	@Override
	public void deleteByCustomer(Long customerId) {
		LOGGER.debug("calling SnapshotDetergent deleteByCustomer(customerId: {})", customerId);
		// customerId is forwarded unchecked.
		snapshotDetergentDao.deleteByCustomer(customerId);
	}

	@Override
	public List<SnapshotDetergent> getSnapshotData(Long id) throws ServiceException {
		LOGGER.debug("calling SnapshotDetergent getSnapshotData(id: {})", id);
		try {
			// Lookup by a single id; the id travels with any resulting ServiceException.
			return snapshotDetergentDao.findByDataId(id);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, id);
		}
	}

	@Override
	public List<SnapshotDetergent> getSnapshotData() throws ServiceException {
		LOGGER.debug("calling SnapshotDetergent getSnapshotData()");
		try {
			// Returns every detergent record the DAO yields; ExceptionFactory receives only the
			// exception here.
			return snapshotDetergentDao.getAllRecords();
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception);
		}
	}

	@Override
	public List<SnapshotDetergent> getSnapshotDataByPk(Long snapshotId, Long detergentId, Long applicationMethodId,
			Long userMeasurementUnitId, Long dilutionRateId) throws ServiceException {
		// Five values exceed SLF4J's two-argument overloads, so they are passed as an explicit
		// Object array.
		LOGGER.debug(
				"calling SnapshotDetergent getSnapshotDataByPk(snapshotId: {}, detergentId: {}, applicationMethodId: {}, userMeasurementUnitId: {}, dilutionRateId: {})",
				new Object[]{snapshotId, detergentId, applicationMethodId, userMeasurementUnitId, dilutionRateId});
		try {
			// The lookup uses snapshot, detergent, application method, user measurement unit and
			// dilution rate ids together, in that order.
			return snapshotDetergentDao.findByDataPk(snapshotId, detergentId, applicationMethodId,
					userMeasurementUnitId, dilutionRateId);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception);
		}
	}
}
