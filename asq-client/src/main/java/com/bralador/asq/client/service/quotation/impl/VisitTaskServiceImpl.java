/*
 * Manages visit tasks for Spring callers through VisitTaskDao, reading them by visit and quotation
 * and deleting them in full or per customer. Every DAO call is wrapped so that any exception is
 * rethrown as the one ExceptionFactory builds. create calls prepare before insert, so a task with
 * no taskUpdated value is stamped with the current UTC time before it is stored, while an existing
 * value is kept. There is no sequence reset here, and no DatabaseDao is injected.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.VisitTaskService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.VisitTaskDao;
import com.bralador.asq.database.entities.VisitTask;
import com.bralador.asq.utils.TemporalUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * {@link VisitTaskService} implementation.
 */
@Service("visitTaskService")
@DependsOn("visitTaskDao")
public class VisitTaskServiceImpl implements VisitTaskService {
	/**
	 * Debug messages use SLF4J placeholders, so arguments are only formatted when debug logging is
	 * on.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(VisitTaskServiceImpl.class);

	/**
	 * {@link VisitTask} persistence access.
	 */
	@Autowired
	private VisitTaskDao visitTaskDao;

	/** {@inheritDoc} */
	@Override
	public List<VisitTask> getVisitTasks(final Long visitId, final Long quotationId) throws ServiceException {
		try {
			// Both visitId and quotationId are forwarded; the DAO decides how they narrow the
			// result.
			return visitTaskDao.getVisitTasks(visitId, quotationId);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void deleteAllRecords() throws ServiceException {
		LOGGER.debug("deleteAllRecords()");
		try {
			visitTaskDao.deleteAllRecords();
		} catch (Exception exc) {
			throw ExceptionFactory.createServiceException(exc);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void deleteVisitTasks(final Long customerId) throws ServiceException {
		LOGGER.debug("deleteVisitTasks({})", customerId);
		try {
			// Deletes by customer, even though tasks are read by visit and quotation.
			visitTaskDao.deleteByCustomer(customerId);
		} catch (Exception exc) {
			throw ExceptionFactory.createServiceException(exc);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void create(final VisitTask record) throws ServiceException {
		LOGGER.debug("create({})", record);
		try {
			// prepare runs inside the try, so its failures are converted too, and it changes the
			// caller's record object before insert.
			prepare(record);
			visitTaskDao.insert(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/**
	 * Prepare record for insertion into database.
	 * @param record is the {@link VisitTask} record to insert.
	 */
	public void prepare(VisitTask record) {
		// Only a null taskUpdated is filled in; a timestamp already set, for example on copied
		// data, is kept.
		if (record.getTaskUpdated() == null) {
			// Stamps the record with the current time in UTC.
			record.setTaskUpdated(TemporalUtils.utcNow());
		}
	}
}
