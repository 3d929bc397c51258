/*
 * Provides template system parameter records to Spring callers by delegating each operation to
 * TemplateSystemParameterDao, and resets the TEMPLATE_SYSTEM_PARAMETERS sequence through
 * DatabaseDao. Beyond the two injected DAOs the service holds no state, and each method performs a
 * single DAO call. Create, update and single lookup catch any Exception and rethrow the one
 * ExceptionFactory returns for it, together with the record or id. List and delete methods do no
 * such conversion, so DAO errors reach callers as raised. Spring creates
 * templateSystemParameterDao before this bean because of @DependsOn.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.TemplateSystemParameterService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateSystemParameterDao;
import com.bralador.asq.database.entities.TemplateSystemParameter;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link TemplateSystemParameterService}.
 */
@Service("templateSystemParameterService")
@DependsOn("templateSystemParameterDao")
public class TemplateSystemParameterServiceImpl implements TemplateSystemParameterService {
	/**
	 * Persistence access to {@link TemplateSystemParameter} records.
	 */
	@Autowired
	private TemplateSystemParameterDao templateSystemParameterDao;
	/**
	 * Persistence access to database.
	 */
	@Autowired
	private DatabaseDao databaseDao;

	/** {@inheritDoc} */
	@Override
	public Long create(final TemplateSystemParameter record) throws ServiceException {
		try {
			// Returns the DAO's insert value without change.
			return templateSystemParameterDao.insert(record);
		} catch (Exception e) {
			// The record is attached so that the resulting exception can identify what failed to
			// be inserted.
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void update(final TemplateSystemParameter record) throws ServiceException {
		try {
			templateSystemParameterDao.update(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<TemplateSystemParameter> getTemplateSystemParameters() {
		// Reads all records with no filter; exceptions pass through untouched.
		return templateSystemParameterDao.getAllRecords();
	}

	/** {@inheritDoc} */
	@Override
	public List<TemplateSystemParameter> getTemplateSystemParameters(Long templateId) {
		// Filtering by templateId is done inside the DAO, and the argument is forwarded even if
		// null.
		return templateSystemParameterDao.getAllRecords(templateId);
	}

	/** {@inheritDoc} */
	@Override
	public TemplateSystemParameter getTemplateSystemParameter(Long id) throws ServiceException {
		try {
			return templateSystemParameterDao.findById(id);
		} catch (Exception e) {
			// Converted with the looked-up id as context.
			throw ExceptionFactory.createServiceException(e, id);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void deleteTemplateSystemParameters() {
		templateSystemParameterDao.deleteAllRecords();
	}

	/** {@inheritDoc} */
	@Override
	public void deleteTemplateSystemParameters(Long templateId) {
		// Removes only the rows tied to templateId; the no-argument form above removes them all.
		templateSystemParameterDao.deleteAllRecords(templateId);
	}

	/** {@inheritDoc} */
	@Override
	public void adjustSequence() {
		// findNextValidId runs before recreateSequence because it is an argument, so a failing
		// query means the sequence is not rebuilt.
		databaseDao.recreateSequence(SequenceEnum.TEMPLATE_SYSTEM_PARAMETERS.getSequenceName(),
				templateSystemParameterDao.findNextValidId());
	}
}
