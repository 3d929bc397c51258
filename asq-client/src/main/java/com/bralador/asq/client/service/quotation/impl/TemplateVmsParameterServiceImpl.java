/*
 * Wraps TemplateVmsParameterDao in a Spring service for create, update, list, fetch and delete of
 * template VMS parameters, and rebuilds the TEMPLATE_VMS_PARAMETERS sequence with DatabaseDao. The
 * methods are independent, keep no state of their own, and make one DAO call each. Create, update
 * and single fetch turn any exception into the one ExceptionFactory builds, handing it the record
 * or id. List and delete calls propagate DAO failures as they arise. @DependsOn makes Spring
 * initialize templateVmsParameterDao before this service.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.TemplateVmsParameterService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateVmsParameterDao;
import com.bralador.asq.database.entities.TemplateVmsParameter;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link TemplateVmsParameterService}.
 */
@Service("templateVmsParameterService")
@DependsOn("templateVmsParameterDao")
public class TemplateVmsParameterServiceImpl implements TemplateVmsParameterService {
	/**
	 * Persistence access to {@link TemplateVmsParameter} records.
	 */
	@Autowired
	private TemplateVmsParameterDao templateVmsParameterDao;
	/**
	 * Persistence access to database.
	 */
	@Autowired
	private DatabaseDao databaseDao;

	/** {@inheritDoc} */
	@Override
	public Long create(final TemplateVmsParameter record) throws ServiceException {
		try {
			// The DAO's insert result is returned as is.
			return templateVmsParameterDao.insert(record);
		} catch (Exception e) {
			// Unchecked errors are caught here too, so callers only get the factory's exception
			// from this method.
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void update(final TemplateVmsParameter record) throws ServiceException {
		try {
			templateVmsParameterDao.update(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<TemplateVmsParameter> getTemplateVmsParameters() {
		// Not wrapped; any DAO exception keeps its own type.
		return templateVmsParameterDao.getAllRecords();
	}

	/** {@inheritDoc} */
	@Override
	public List<TemplateVmsParameter> getTemplateVmsParameters(Long templateId) {
		// The DAO does the filtering by templateId; a null id is forwarded unchanged.
		return templateVmsParameterDao.getAllRecords(templateId);
	}

	/** {@inheritDoc} */
	@Override
	public TemplateVmsParameter getTemplateVmsParameter(Long id) throws ServiceException {
		try {
			return templateVmsParameterDao.findById(id);
		} catch (Exception e) {
			// Carries the requested id as context for the failure.
			throw ExceptionFactory.createServiceException(e, id);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void deleteTemplateVmsParameters() {
		// Deletes every VMS parameter record regardless of template.
		templateVmsParameterDao.deleteAllRecords();
	}

	/** {@inheritDoc} */
	@Override
	public void deleteTemplateVmsParameters(Long templateId) {
		templateVmsParameterDao.deleteAllRecords(templateId);
	}

	/** {@inheritDoc} */
	@Override
	public void adjustSequence() {
		// The DAO value is computed first as an argument, so a failing query leaves the sequence
		// untouched.
		databaseDao.recreateSequence(SequenceEnum.TEMPLATE_VMS_PARAMETERS.getSequenceName(),
				templateVmsParameterDao.findNextValidId());
	}
}
