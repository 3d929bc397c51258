/*
 * Spring-managed implementation that passes each SnapshotAdvisoryContractParameter operation to
 * SnapshotAdvisoryContractParameterDao and sequence maintenance to DatabaseDao. The create and
 * read methods log at debug level and make a single DAO call. Any Exception from that call is
 * turned into a ServiceException by ExceptionFactory. The delete methods call the DAO directly, so
 * their failures propagate unchanged.
 */
package com.bralador.asq.client.service.snapshot.impl;

import com.bralador.asq.client.service.snapshot.SnapshotAdvisoryContractParameterService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotAdvisoryContractParameterDao;
import com.bralador.asq.database.entities.snapshot.SnapshotAdvisoryContractParameter;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("snapshotAdvisoryContractParameterService")
@DependsOn(value={"snapshotAdvisoryContractParameterDao"})
public class SnapshotAdvisoryContractParameterServiceImpl implements SnapshotAdvisoryContractParameterService {

	private static final Logger LOGGER = LoggerFactory.getLogger(SnapshotAdvisoryContractParameterServiceImpl.class);
	
	@Autowired
	private SnapshotAdvisoryContractParameterDao snapshotAdvisoryContractParameterDao;
	
	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public void adjustSequence() {
		// Recreates the sequence from SequenceEnum.SNAPSHOT_ADVISORY_CONTRACT_PARAMETERS with the
		// same fixed 1000000000L argument used by the other implementations here.
		databaseDao.recreateSequence(SequenceEnum.SNAPSHOT_ADVISORY_CONTRACT_PARAMETERS.getSequenceName(), 1000000000L);
	}

	@Override
	public Long create(SnapshotAdvisoryContractParameter record) throws ServiceException {
		LOGGER.debug("calling SnapshotAdvisoryContractParameter create({})", record);
        // The DAO's returned Long is passed straight back. On any Exception the record is supplied
        // to ExceptionFactory along with the cause.
        try {
            return snapshotAdvisoryContractParameterDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
	}

	@Override
	public void deleteAllRecords() {
		// Not wrapped: only unchecked exceptions can leave this method, because neither it nor the
		// interface declares ServiceException.
		snapshotAdvisoryContractParameterDao.deleteAllRecords();
	}

	@Override
	public void deleteByCustomer(Long custId) {
		LOGGER.debug("calling SnapshotAdvisoryContractParameter deleteByCustomer(customerId: {})", custId);
		snapshotAdvisoryContractParameterDao.deleteByCustomer(custId);
	}
	
	@Override
	public List<SnapshotAdvisoryContractParameter> getSnapshotData(Long id) throws ServiceException {
		LOGGER.debug("calling SnapshotAdvisoryContractParameter getSnapshotData(id: {})", id);
		// A failure carries the requested id into the ServiceException.
		try {
			return snapshotAdvisoryContractParameterDao.findByDataId(id);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, id);
		}
	}

	@Override
	public List<SnapshotAdvisoryContractParameter> getSnapshotDataByPk(Long id, Long snapshotId) throws ServiceException {
		LOGGER.debug("calling SnapshotAdvisoryContractParameter getSnapshotDataByPk(id: {}, snapshotId: {})", id, snapshotId);
		// The id and snapshotId go to the DAO in the order received. A failure is wrapped without
		// them, so the debug log is the only trace of the keys.
		try {
			return snapshotAdvisoryContractParameterDao.findByDataPk(id, snapshotId);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e);
		}
	}
}
