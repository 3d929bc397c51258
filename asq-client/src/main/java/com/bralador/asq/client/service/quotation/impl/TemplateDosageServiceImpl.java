/*
 * Serves template dosage records through Spring by handing each call to TemplateDosageDao, and
 * rebuilds the TEMPLATE_DOSAGES database sequence through DatabaseDao. Create, update and single
 * lookup catch every exception and rethrow what ExceptionFactory builds from it, giving the record
 * or id as context. The list and delete calls have no such wrapping, so DAO failures reach the
 * caller unchanged. @DependsOn makes Spring initialize the templateDosageDao bean before this
 * service.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.TemplateDosageService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateDosageDao;
import com.bralador.asq.database.entities.TemplateDosage;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link TemplateDosageService}.
 */
@Service("templateDosageService")
@DependsOn("templateDosageDao")
public class TemplateDosageServiceImpl implements TemplateDosageService {
	/**
	 * Persistence access to {@link TemplateDosage} records.
	 */
	@Autowired
	private TemplateDosageDao templateDosageDao;
	/**
	 * Persistence access to database.
	 */
	@Autowired
	private DatabaseDao databaseDao;

	/** {@inheritDoc} */
	@Override
	public Long create(final TemplateDosage record) throws ServiceException {
		try {
			// The Long that insert returns is handed back as is; this layer never touches the
			// record first.
			return templateDosageDao.insert(record);
		} catch (Exception e) {
			// Catching Exception rather than a narrower type means unchecked DAO errors are
			// converted as well.
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void update(final TemplateDosage record) throws ServiceException {
		try {
			templateDosageDao.update(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<TemplateDosage> getTemplateDosages() {
		// Not wrapped, so any DAO exception propagates in its own type.
		return templateDosageDao.getAllRecords();
	}

	/** {@inheritDoc} */
	@Override
	public List<TemplateDosage> getTemplateDosages(Long templateId) {
		return templateDosageDao.getAllRecords(templateId);
	}

	/** {@inheritDoc} */
	@Override
	public TemplateDosage getTemplateDosage(Long id) throws ServiceException {
		try {
			return templateDosageDao.findById(id);
		} catch (Exception e) {
			// The id, not a record, is passed as context because no record exists yet.
			throw ExceptionFactory.createServiceException(e, id);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void deleteTemplateDosages() {
		templateDosageDao.deleteAllRecords();
	}

	/** {@inheritDoc} */
	@Override
	public void deleteTemplateDosages(Long templateId) {
		// Scoped delete; the no-argument overload above removes every dosage record instead.
		templateDosageDao.deleteAllRecords(templateId);
	}

	/** {@inheritDoc} */
	@Override
	public void adjustSequence() {
		// Java evaluates findNextValidId before recreateSequence is called, so a failing query
		// leaves the sequence as it was.
		databaseDao.recreateSequence(SequenceEnum.TEMPLATE_DOSAGES.getSequenceName(),
				templateDosageDao.findNextValidId());
	}
}
