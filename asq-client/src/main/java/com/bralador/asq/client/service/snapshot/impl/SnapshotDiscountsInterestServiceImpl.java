/*
 * Offers snapshot discounts-interest records through a Spring bean that forwards each operation to
 * SnapshotDiscountsInterestDao, with DatabaseDao reserved for recreating the sequence. Reads and
 * the insert convert any DAO exception into a ServiceException via ExceptionFactory. The deletes
 * let exceptions escape unchanged. @DependsOn ensures the DAO bean is created before this one.
 */
package com.bralador.asq.client.service.snapshot.impl;

import com.bralador.asq.client.service.snapshot.SnapshotDiscountsInterestService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotDiscountsInterestDao;
import com.bralador.asq.database.entities.snapshot.SnapshotDiscountsInterest;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/** This class implements the service level methods for SnapshotDiscountsInterest. */
@Service("snapshotDiscountsInterestService")
@DependsOn("snapshotDiscountsInterestDao")
public class SnapshotDiscountsInterestServiceImpl implements SnapshotDiscountsInterestService {

	private static final Logger LOGGER = LoggerFactory.getLogger(SnapshotDiscountsInterestServiceImpl.class);

	/**
	 * Injected DAO behind every record operation in this class.
	 */
	@Autowired
	private SnapshotDiscountsInterestDao snapshotDiscountsInterestDao;

	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public void adjustSequence() {
		// Recreates the SNAPSHOT_DISCOUNTS_INTEREST sequence with the fixed 1000000000L value
		// shared by the sibling services.
		databaseDao.recreateSequence(SequenceEnum.SNAPSHOT_DISCOUNTS_INTEREST.getSequenceName(), 1000000000L);
	}

	@Override
	public Long create(SnapshotDiscountsInterest record) throws ServiceException {
		LOGGER.debug("calling SnapshotDiscountsInterest create({})", record);
		try {
			// The generated Long from the DAO is passed straight back; on failure the record goes
			// to ExceptionFactory as context.
			return snapshotDiscountsInterestDao.insert(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public void deleteAllRecords() {
		// No exception translation, unlike the read methods.
		snapshotDiscountsInterestDao.deleteAllRecords();
	}

	@Override
	public void deleteByCustomer(Long customerId) {
		LOGGER.debug("calling SnapshotDiscountsInterest deleteByCustomer(customerId: {})", customerId);
		// The customerId is passed through without validation.
		snapshotDiscountsInterestDao.deleteByCustomer(customerId);
	}

	@Override
	public List<SnapshotDiscountsInterest> getSnapshotData(Long id) throws ServiceException {
		LOGGER.debug("calling SnapshotDiscountsInterest getSnapshotData(id: {})", id);
		try {
			// The id is both the lookup value and the context given to ExceptionFactory on error.
			return snapshotDiscountsInterestDao.findByDataId(id);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, id);
		}
	}

	@Override
	public List<SnapshotDiscountsInterest> getSnapshotData() throws ServiceException {
		LOGGER.debug("calling SnapshotDiscountsInterest getSnapshotData()");
		try {
			// Full-table read; ExceptionFactory gets no extra arguments on failure.
			return snapshotDiscountsInterestDao.getAllRecords();
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception);
		}
	}

	@Override
	public List<SnapshotDiscountsInterest> getSnapshotDataByPk(Long snapshotId, Integer discountInterestType)
			throws ServiceException {
		// With only two placeholders, SLF4J's two-argument overload is used directly, so no Object
		// array is needed.
		LOGGER.debug(
				"calling SnapshotDiscountsInterest getSnapshotDataByPk(snapshotId: {}, discountInterestType: {})",
				snapshotId, discountInterestType);
		try {
			// The lookup takes a Long snapshot id and an Integer discount-interest type, and the
			// results come back as a List.
			return snapshotDiscountsInterestDao.findByDataPk(snapshotId, discountInterestType);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception);
		}
	}
}
