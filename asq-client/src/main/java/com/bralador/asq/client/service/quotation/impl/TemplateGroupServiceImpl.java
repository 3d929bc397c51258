/*
 * Gives Spring callers create, read, update and delete access to template group records, each call
 * going straight to TemplateGroupDao. adjustSequence uses DatabaseDao to rebuild the
 * TEMPLATE_GROUPS sequence from a value the group DAO supplies. Failures in create, update and
 * single lookup are caught as any Exception and rethrown as what ExceptionFactory builds, carrying
 * the record or id. Reads of lists and deletes pass DAO exceptions through untouched.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.TemplateGroupService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateGroupDao;
import com.bralador.asq.database.entities.TemplateGroup;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link TemplateGroupService}.
 */
@Service("templateGroupService")
@DependsOn("templateGroupDao")
public class TemplateGroupServiceImpl implements TemplateGroupService {
	/**
	 * Persistence access to {@link TemplateGroup} records.
	 */
	@Autowired
	private TemplateGroupDao templateGroupDao;
	/**
	 * Persistence access to database.
	 */
	@Autowired
	private DatabaseDao databaseDao;

	/** {@inheritDoc} */
	@Override
	public Long create(final TemplateGroup record) throws ServiceException {
		try {
			// Returns the DAO's insert result unchanged.
			return templateGroupDao.insert(record);
		} catch (Exception e) {
			// The record goes to the factory so the resulting exception can refer to the input
			// that failed.
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void update(final TemplateGroup record) throws ServiceException {
		try {
			templateGroupDao.update(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<TemplateGroup> getTemplateGroups() {
		return templateGroupDao.getAllRecords();
	}

	/** {@inheritDoc} */
	@Override
	public List<TemplateGroup> getTemplateGroups(Long templateId) {
		// Only the DAO decides how templateId filters the rows; a null argument is forwarded as
		// given.
		return templateGroupDao.getAllRecords(templateId);
	}

	/** {@inheritDoc} */
	@Override
	public TemplateGroup getTemplateGroup(Long id) throws ServiceException {
		try {
			return templateGroupDao.findById(id);
		} catch (Exception e) {
			// Wraps the failure with the requested id.
			throw ExceptionFactory.createServiceException(e, id);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void deleteTemplateGroups() {
		// Removes all template group records without any template filter, and with no exception
		// conversion.
		templateGroupDao.deleteAllRecords();
	}

	/** {@inheritDoc} */
	@Override
	public void deleteTemplateGroups(Long templateId) {
		templateGroupDao.deleteAllRecords(templateId);
	}

	/** {@inheritDoc} */
	@Override
	public void adjustSequence() {
		// The DAO query runs first as an argument, so the sequence is only rebuilt once that value
		// has been obtained.
		databaseDao.recreateSequence(SequenceEnum.TEMPLATE_GROUPS.getSequenceName(),
				templateGroupDao.findNextValidId());
	}
}
