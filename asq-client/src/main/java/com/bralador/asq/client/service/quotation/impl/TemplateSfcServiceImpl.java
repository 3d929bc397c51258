/*
 * Lets Spring callers create, update, list, fetch and delete template SFC records, each through
 * one TemplateSfcDao call, and rebuilds the TEMPLATE_SFCS sequence through DatabaseDao. Exceptions
 * from create, update and single fetch are caught broadly and rethrown as ExceptionFactory builds
 * them, with the record or id as context. The list and delete methods propagate DAO errors in
 * their own type. @DependsOn makes the templateSfcDao bean initialize first.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.TemplateSfcService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateSfcDao;
import com.bralador.asq.database.entities.TemplateSfc;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link TemplateSfcService}.
 */
@Service("templateSfcService")
@DependsOn("templateSfcDao")
public class TemplateSfcServiceImpl implements TemplateSfcService {
	/**
	 * Persistence access to {@link TemplateSfc} records.
	 */
	@Autowired
	private TemplateSfcDao templateSfcDao;
	/**
	 * Persistence access to database.
	 */
	@Autowired
	private DatabaseDao databaseDao;

	/** {@inheritDoc} */
	@Override
	public Long create(final TemplateSfc record) throws ServiceException {
		try {
			// The insert result is passed back unchanged.
			return templateSfcDao.insert(record);
		} catch (Exception e) {
			// Catching Exception also converts unchecked errors, not only checked ones.
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void update(final TemplateSfc record) throws ServiceException {
		try {
			templateSfcDao.update(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<TemplateSfc> getTemplateSfcs() {
		return templateSfcDao.getAllRecords();
	}

	/** {@inheritDoc} */
	@Override
	public List<TemplateSfc> getTemplateSfcs(Long templateId) {
		// The DAO decides how templateId filters; this layer does not check it.
		return templateSfcDao.getAllRecords(templateId);
	}

	/** {@inheritDoc} */
	@Override
	public TemplateSfc getTemplateSfc(Long id) throws ServiceException {
		try {
			return templateSfcDao.findById(id);
		} catch (Exception e) {
			// The id is used for context because no record has been loaded.
			throw ExceptionFactory.createServiceException(e, id);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void deleteTemplateSfcs() {
		// Clears every SFC record and converts no failures.
		templateSfcDao.deleteAllRecords();
	}

	/** {@inheritDoc} */
	@Override
	public void deleteTemplateSfcs(Long templateId) {
		templateSfcDao.deleteAllRecords(templateId);
	}

	/** {@inheritDoc} */
	@Override
	public void adjustSequence() {
		// The DAO call inside the argument list completes before recreateSequence starts, so a
		// failing query leaves the sequence alone.
		databaseDao.recreateSequence(SequenceEnum.TEMPLATE_SFCS.getSequenceName(), templateSfcDao.findNextValidId());
	}
}
