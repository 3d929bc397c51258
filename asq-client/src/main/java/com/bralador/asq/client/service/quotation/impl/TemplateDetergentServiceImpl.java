/*
 * Spring service bean for TemplateDetergent records. It combines TemplateDetergentDao for row
 * access with DatabaseDao for sequence rebuilding. Create, update, the lookup by id and
 * updateMissingDilutionRates wrap any failure through ExceptionFactory. The list and delete
 * methods and adjustSequence let DAO exceptions pass unchanged. Unlike its siblings, this class
 * logs, but only around the bulk dilution-rate update.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.TemplateDetergentService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateDetergentDao;
import com.bralador.asq.database.entities.TemplateDetergent;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("templateDetergentService")
@DependsOn("templateDetergentDao")
public class TemplateDetergentServiceImpl implements TemplateDetergentService {

	/**
	 * Logger keyed to this implementation class. It is used only by updateMissingDilutionRates.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(TemplateDetergentServiceImpl.class);

	@Autowired
	private TemplateDetergentDao templateDetergentDao;

	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public Long create(TemplateDetergent record) throws ServiceException {

		try {
			return templateDetergentDao.insert(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public void update(TemplateDetergent record) throws ServiceException {

		try {
			templateDetergentDao.update(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public List<TemplateDetergent> getTemplateDetergents() {
		return templateDetergentDao.getAllRecords();
	}

	@Override
	public List<TemplateDetergent> getTemplateDetergents(Long templateId) {
		return templateDetergentDao.getAllRecords(templateId);
	}

	@Override
	public TemplateDetergent getTemplateDetergent(Long id) throws ServiceException {

		try {
			return templateDetergentDao.findById(id);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, id);
		}
	}

	@Override
	public void deleteTemplateDetergents() {
		templateDetergentDao.deleteAllRecords();
	}

	@Override
	public void deleteTemplateDetergents(Long templateId) {
		templateDetergentDao.deleteAllRecords(templateId);
	}

	@Override
	public void updateMissingDilutionRates() throws ServiceException {

		LOGGER.debug("updateMissingDilutionRates()");

		try {
			// The DAO reports how many rows its bulk update touched, and that count is used only
			// for the debug log below. A count of 0 is not treated as an error.
			int affectedRows = templateDetergentDao.updateMissingDilutionRates();

			LOGGER.debug("updateMissingDilutionRates() updated {} records.", affectedRows);
		} catch (Exception exception) {
			// No record or id exists to pass as context, so ExceptionFactory gets only the
			// exception.
			throw ExceptionFactory.createServiceException(exception);
		}
	}

	@Override
	public void adjustSequence() {
		// Arguments are evaluated first: the sequence name comes from TEMPLATE_DETERGENTS, and the
		// value comes from the table through findNextValidId. Only then is recreateSequence
		// called.
		databaseDao.recreateSequence(SequenceEnum.TEMPLATE_DETERGENTS.getSequenceName(),
				templateDetergentDao.findNextValidId());
	}
}
