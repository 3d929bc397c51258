/*
 * Wraps TemplateLinerGuideDataDao as a Spring service for creating, updating, listing, fetching
 * and deleting template liner guide data, and rebuilds the TEMPLATE_LINER_GUIDE_DATA sequence
 * through DatabaseDao. Each method makes one DAO call and holds no state of its own beyond the two
 * injected DAOs. Create, update and getTemplateLinerGuideData turn any exception into the one
 * ExceptionFactory returns, passing the record or id for context. The list and delete methods let
 * DAO exceptions escape as they are. @DependsOn orders creation of the named DAO bean before this
 * one.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.TemplateLinerGuideDataService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateLinerGuideDataDao;
import com.bralador.asq.database.entities.TemplateLinerGuideData;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link TemplateLinerGuideDataService}.
 */
@Service("templateLinerGuideDataService")
@DependsOn("templateLinerGuideDataDao")
public class TemplateLinerGuideDataServiceImpl implements TemplateLinerGuideDataService {
	/**
	 * Persistence access to {@link TemplateLinerGuideData} records.
	 */
	@Autowired
	private TemplateLinerGuideDataDao templateLinerGuideDataDao;
	/**
	 * Persistence access to database.
	 */
	@Autowired
	private DatabaseDao databaseDao;

	/** {@inheritDoc} */
	@Override
	public Long create(final TemplateLinerGuideData record) throws ServiceException {
		try {
			// The DAO's insert result is returned unchanged to the caller.
			return templateLinerGuideDataDao.insert(record);
		} catch (Exception e) {
			// Both checked and unchecked failures end up converted here, with the record attached.
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void update(final TemplateLinerGuideData record) throws ServiceException {
		try {
			templateLinerGuideDataDao.update(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<TemplateLinerGuideData> getTemplateLinerGuideDataList() {
		// Unlike the id lookup, failures here are not converted by ExceptionFactory.
		return templateLinerGuideDataDao.getAllRecords();
	}

	/** {@inheritDoc} */
	@Override
	public List<TemplateLinerGuideData> getTemplateLinerGuideDataList(Long templateId) {
		// Filtering by templateId happens inside the DAO; this method forwards the value
		// unchecked.
		return templateLinerGuideDataDao.getAllRecords(templateId);
	}

	/** {@inheritDoc} */
	@Override
	public TemplateLinerGuideData getTemplateLinerGuideData(Long id) throws ServiceException {
		try {
			return templateLinerGuideDataDao.findById(id);
		} catch (Exception e) {
			// Context here is the id that was asked for, since no record object is at hand.
			throw ExceptionFactory.createServiceException(e, id);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void deleteTemplateLinerGuideData() {
		templateLinerGuideDataDao.deleteAllRecords();
	}

	/** {@inheritDoc} */
	@Override
	public void deleteTemplateLinerGuideData(Long templateId) {
		// Deletes only rows tied to templateId; failures propagate in their original type.
		templateLinerGuideDataDao.deleteAllRecords(templateId);
	}

	/** {@inheritDoc} */
	@Override
	public void adjustSequence() {
		// findNextValidId is evaluated before recreateSequence runs, so an error in that query
		// leaves the sequence unchanged.
		databaseDao.recreateSequence(SequenceEnum.TEMPLATE_LINER_GUIDE_DATA.getSequenceName(),
				templateLinerGuideDataDao.findNextValidId());
	}
}
