/*
 * Forwards barn storage and lookup to BarnDao. Each method logs its arguments at debug level and
 * wraps any DAO exception into a ServiceException from ExceptionFactory. adjustSequence is the one
 * method that goes to DatabaseDao instead, recreating the BARNS sequence; it has no try block, so
 * its exceptions are not converted. @DependsOn makes the barnDao bean initialise before this
 * service.
 */
package com.bralador.asq.client.service.site.impl;

import com.bralador.asq.client.service.site.BarnService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.BarnDao;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * The implementation of the service responsible for working with records from
 * BARN table.
 * 
 * @see BarnService
 */
@Service("barnService")
@DependsOn("barnDao")
public class BarnServiceImpl implements BarnService {

	private static final Logger LOGGER = LoggerFactory.getLogger(BarnServiceImpl.class);

	@Autowired
	private BarnDao barnDao;

	@Autowired
	private DatabaseDao databaseDao;

	public BarnServiceImpl() {
		// nothing to do here
	}

	@Override
	public void deleteAllRecords() throws ServiceException {
		LOGGER.debug("deleteAllRecords()");
		try {
			barnDao.deleteAllRecords();
		} catch (Exception exc) {
			throw ExceptionFactory.createServiceException(exc);
		}
	}

	@Override
	public void deleteBarns(Long customerId) throws ServiceException {
		LOGGER.debug("deleteBarns({})", customerId);
		try {
			// customerId is passed straight to deleteByCustomer; on failure only the cause reaches
			// ExceptionFactory.
			barnDao.deleteByCustomer(customerId);
		} catch (Exception exc) {
			throw ExceptionFactory.createServiceException(exc);
		}
	}

	@Override
	public void create(final Barn record) throws ServiceException{
		LOGGER.debug("create({})", record);
		try {
			// The write is done by the DAO's insertBarnItself, and the record is also handed to
			// ExceptionFactory if it fails.
			barnDao.insertBarnItself(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	@Override
	public Barn getBarn(final Long siteId) throws ServiceException {
		LOGGER.debug("getBarn({})", siteId);
		try {
			// Returns what BarnDao.getBarn gives for siteId, and on failure passes siteId to
			// ExceptionFactory.
			return barnDao.getBarn(siteId);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, siteId);
		}
	}

	@Override
	public List<Barn> getBarns(Farm farm) throws ServiceException {
		LOGGER.debug("getBarns({})", farm);
		try {
			return barnDao.getFarmBarns(farm);
		} catch (Exception e) {
			// The farm's id, not the whole farm, is passed to ExceptionFactory as context.
			throw ExceptionFactory.createServiceException(e, farm.getId());
		}
	}

	@Override
	public void update(final Barn record) throws ServiceException {
		LOGGER.debug("update({})", record);
		try {
			barnDao.updateBarnItself(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	@Override
	public void updateTransferId(final Long transferId, final Long id) throws ServiceException {
		LOGGER.debug("updateTransferId({}, {})", transferId, id);
		try {
			barnDao.updateTransferId(transferId, id);
		} catch (Exception e) {
			// Only transferId, not the record id, is given to ExceptionFactory as context.
			throw ExceptionFactory.createServiceException(e, transferId);
		}
	}

    @Override
    public void adjustSequence() {
        // Recreates the BARNS sequence with the same fixed value 1000000000L that
        // AddressServiceImpl uses for ADDRESSES.
        databaseDao.recreateSequence(SequenceEnum.BARNS.getSequenceName(), 1000000000L);
    }
}
