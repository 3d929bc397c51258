/*
 * Spring service bean that exposes CRUD-style access to TemplateAdvisoryContractParameter rows
 * through TemplateAdvisoryContractParameterDao, plus a sequence reset through DatabaseDao. Create,
 * update and the lookup by id turn any failure into the exception that ExceptionFactory builds,
 * with the record or id attached. The listing, deleting and sequence methods let exceptions from
 * the DAO propagate unchanged. The bean is registered under an explicit name and is only created
 * after the DAO bean.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.TemplateAdvisoryContractParameterService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateAdvisoryContractParameterDao;
import com.bralador.asq.database.entities.TemplateAdvisoryContractParameter;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("templateAdvisoryContractParameterService")
@DependsOn("templateAdvisoryContractParameterDao")
public class TemplateAdvisoryContractParameterServiceImpl implements TemplateAdvisoryContractParameterService {

	@Autowired
	private TemplateAdvisoryContractParameterDao templateAdvisoryContractParameterDao;

	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public Long create(TemplateAdvisoryContractParameter record) throws ServiceException {

		try {
			return templateAdvisoryContractParameterDao.insert(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public void update(TemplateAdvisoryContractParameter record) throws ServiceException {

		try {
			templateAdvisoryContractParameterDao.update(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public List<TemplateAdvisoryContractParameter> getTemplateAdvisoryContractParameters() {
		return templateAdvisoryContractParameterDao.getAllRecords();
	}

	@Override
	public List<TemplateAdvisoryContractParameter> getTemplateAdvisoryContractParameters(Long templateId) {
		// Passes templateId straight to the DAO overload. The no-argument version above calls the
		// overload without a template id.
		return templateAdvisoryContractParameterDao.getAllRecords(templateId);
	}

	@Override
	public TemplateAdvisoryContractParameter getTemplateAdvisoryContractParameter(Long id) throws ServiceException {

		try {
			return templateAdvisoryContractParameterDao.findById(id);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, id);
		}
	}

	@Override
	public void deleteTemplateAdvisoryContractParameters() {
		// This overload passes no template id. No try block is used, so failures reach the caller
		// as raw DAO exceptions.
		templateAdvisoryContractParameterDao.deleteAllRecords();
	}

	@Override
	public void deleteTemplateAdvisoryContractParameters(Long templateId) {
		templateAdvisoryContractParameterDao.deleteAllRecords(templateId);
	}

	@Override
	public void adjustSequence() {

		// The sequence name comes from the enum constant, and the start value comes from
		// findNextValidId. The DAO query runs before recreateSequence is entered.
		databaseDao.recreateSequence(SequenceEnum.TEMPLATE_ADVISORY_CONTRACT_PARAMETERS.getSequenceName(),
				templateAdvisoryContractParameterDao.findNextValidId());
	}
}
