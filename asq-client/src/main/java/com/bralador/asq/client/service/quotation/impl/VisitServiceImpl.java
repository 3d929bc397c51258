/*
 * Handles maintenance visit records for Spring callers by delegating to MaintenanceVisitDao, and
 * resets the MAINTENANCE_VISITS sequence through DatabaseDao. Every DAO call is wrapped so that
 * any exception is rethrown as the exception ExceptionFactory builds, with the record attached
 * where one is available. Only update runs in a Spring transaction, and that transaction rolls
 * back on ServiceException as well as on runtime errors. Visits are read per quotation but deleted
 * per customer. Unlike the template services, create returns nothing, and the sequence reset uses
 * a fixed value rather than a DAO query.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.VisitService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.MaintenanceVisitDao;
import com.bralador.asq.database.entities.Visit;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * {@link VisitService} implementation.
 */
@Service("visitService")
@DependsOn("maintenanceVisitDao")
public class VisitServiceImpl implements VisitService {
	/**
	 * SLF4J placeholders defer formatting, so a record's toString only runs when debug logging is
	 * enabled.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(VisitServiceImpl.class);

	/**
	 * {@link Visit} persistence access.
	 */
	@Autowired
	private MaintenanceVisitDao maintenanceVisitDao;
	/**
	 * Used only by adjustSequence.
	 */
	@Autowired
	private DatabaseDao databaseDao;

	/** {@inheritDoc} */
	@Override
	public List<Visit> getMaintenanceVisits(final Long quotationId) throws ServiceException {
		try {
			return maintenanceVisitDao.getQuotationVisits(quotationId);
		} catch (Exception e) {
			// Only the exception is passed; quotationId is not attached as context.
			throw ExceptionFactory.createServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void deleteAllRecords() throws ServiceException {
		LOGGER.debug("deleteAllRecords()");
		try {
			maintenanceVisitDao.deleteAllRecords();
		} catch (Exception exc) {
			throw ExceptionFactory.createServiceException(exc);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void deleteMaintenanceVisits(final Long customerId) throws ServiceException {
		LOGGER.debug("deleteMaintenanceVisits({})", customerId);
		try {
			// Deletes by customer id, while reads are by quotation id.
			maintenanceVisitDao.deleteByCustomer(customerId);
		} catch (Exception exc) {
			throw ExceptionFactory.createServiceException(exc);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void create(final Visit record) throws ServiceException {
		LOGGER.debug("create({})", record);
		try {
			// The DAO's insert result is discarded because this create returns void.
			maintenanceVisitDao.insert(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/** {@inheritDoc} */
	@Override
	@Transactional(timeout = 1800, rollbackFor = ServiceException.class)
	public void update(final Visit visit) throws ServiceException {
		try {
			LOGGER.debug("--- Visit update ---");
			LOGGER.debug("{}", visit);
			// The transaction set on update has a 1800-second timeout; the ServiceException thrown
			// from the catch below triggers rollback because of rollbackFor.
			maintenanceVisitDao.update(visit);
			// visit.getId() is evaluated even when debug logging is off.
			LOGGER.debug("Visit with id {} was updated", visit.getId());
		} catch (Exception ex) {
			throw ExceptionFactory.createServiceException(ex, visit);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void adjustSequence() {
		// The restart value is a fixed constant, independent of the visit rows already stored.
		databaseDao.recreateSequence(SequenceEnum.MAINTENANCE_VISITS.getSequenceName(), 1000000000L);
	}
}
