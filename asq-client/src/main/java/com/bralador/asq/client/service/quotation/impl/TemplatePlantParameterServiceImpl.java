/*
 * Makes template plant parameter records available to Spring callers through thin wrappers over
 * TemplatePlantParameterDao, plus a reset of the TEMPLATE_PLANT_PARAMETERS sequence through
 * DatabaseDao. No method keeps state between calls; each forwards to a single DAO method. Create,
 * update and single fetch catch any Exception and rethrow the exception ExceptionFactory creates,
 * naming the record or id involved. Lists and deletes have no try block, so their DAO failures
 * surface unchanged. @DependsOn has Spring set up templatePlantParameterDao before this bean.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.TemplatePlantParameterService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplatePlantParameterDao;
import com.bralador.asq.database.entities.TemplatePlantParameter;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link TemplatePlantParameterService}.
 */
@Service("templatePlantParameterService")
@DependsOn("templatePlantParameterDao")
public class TemplatePlantParameterServiceImpl implements TemplatePlantParameterService {
	/**
	 * Persistence access to {@link TemplatePlantParameter} records.
	 */
	@Autowired
	private TemplatePlantParameterDao templatePlantParameterDao;
	/**
	 * Persistence access to database.
	 */
	@Autowired
	private DatabaseDao databaseDao;

	/** {@inheritDoc} */
	@Override
	public Long create(final TemplatePlantParameter record) throws ServiceException {
		try {
			// Hands back whatever Long the DAO's insert returns.
			return templatePlantParameterDao.insert(record);
		} catch (Exception e) {
			// Converted with the record so the failure can be traced to its input.
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void update(final TemplatePlantParameter record) throws ServiceException {
		try {
			templatePlantParameterDao.update(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<TemplatePlantParameter> getTemplatePlantParameters() {
		// Returns every plant parameter record with no template filter; errors are not wrapped.
		return templatePlantParameterDao.getAllRecords();
	}

	/** {@inheritDoc} */
	@Override
	public List<TemplatePlantParameter> getTemplatePlantParameters(Long templateId) {
		// The templateId filter is applied by the DAO, and null is passed on as given.
		return templatePlantParameterDao.getAllRecords(templateId);
	}

	/** {@inheritDoc} */
	@Override
	public TemplatePlantParameter getTemplatePlantParameter(Long id) throws ServiceException {
		try {
			return templatePlantParameterDao.findById(id);
		} catch (Exception e) {
			// The requested id travels with the converted exception.
			throw ExceptionFactory.createServiceException(e, id);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void deleteTemplatePlantParameters() {
		// Removes all records at once; use the templateId overload below to limit the delete to
		// one template.
		templatePlantParameterDao.deleteAllRecords();
	}

	/** {@inheritDoc} */
	@Override
	public void deleteTemplatePlantParameters(Long templateId) {
		templatePlantParameterDao.deleteAllRecords(templateId);
	}

	/** {@inheritDoc} */
	@Override
	public void adjustSequence() {
		// The next-id query is an argument and runs first, so if it throws the sequence is never
		// recreated.
		databaseDao.recreateSequence(SequenceEnum.TEMPLATE_PLANT_PARAMETERS.getSequenceName(),
				templatePlantParameterDao.findNextValidId());
	}
}
