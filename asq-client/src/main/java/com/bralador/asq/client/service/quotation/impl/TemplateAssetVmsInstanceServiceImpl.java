/*
 * Spring service bean for TemplateAssetVmsInstance records, built like the other template services
 * in this package. TemplateAssetVmsInstanceDao does the storage work: create, update and the
 * lookup by id turn any exception into the one ExceptionFactory builds from the argument. The list
 * and delete calls forward directly and keep the DAO's own exceptions. DatabaseDao is needed only
 * to rebuild the table's id sequence in adjustSequence.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.TemplateAssetVmsInstanceService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateAssetVmsInstanceDao;
import com.bralador.asq.database.entities.TemplateAssetVmsInstance;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("templateAssetVmsInstanceService")
@DependsOn("templateAssetVmsInstanceDao")
public class TemplateAssetVmsInstanceServiceImpl implements TemplateAssetVmsInstanceService {

	@Autowired
	private TemplateAssetVmsInstanceDao templateAssetVmsInstanceDao;

	/**
	 * Only adjustSequence reads this field. Spring must inject it before that method is called.
	 */
	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public Long create(TemplateAssetVmsInstance record) throws ServiceException {

		try {
			return templateAssetVmsInstanceDao.insert(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public void update(TemplateAssetVmsInstance record) throws ServiceException {

		try {
			templateAssetVmsInstanceDao.update(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public List<TemplateAssetVmsInstance> getTemplateAssetVmsInstances() {
		return templateAssetVmsInstanceDao.getAllRecords();
	}

	@Override
	public List<TemplateAssetVmsInstance> getTemplateAssetVmsInstances(Long templateId) {
		// The template id goes to the DAO unchecked. Filtering and empty results are left to
		// getAllRecords.
		return templateAssetVmsInstanceDao.getAllRecords(templateId);
	}

	@Override
	public TemplateAssetVmsInstance getTemplateAssetVmsInstance(Long id) throws ServiceException {

		try {
			return templateAssetVmsInstanceDao.findById(id);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, id);
		}
	}

	@Override
	public void deleteTemplateAssetVmsInstances() {
		// Calls the no-argument deleteAllRecords, with no template id and no exception wrapping.
		templateAssetVmsInstanceDao.deleteAllRecords();
	}

	@Override
	public void deleteTemplateAssetVmsInstances(Long templateId) {
		// Same delete, but with the template id passed to the overload.
		templateAssetVmsInstanceDao.deleteAllRecords(templateId);
	}

	@Override
	public void adjustSequence() {

		// The enum constant used here is TEMPLATE_ASSETS_VMS_INSTANCES, with ASSETS in the plural.
		// The DAO's findNextValidId is queried before the sequence is recreated, because of Java's
		// argument evaluation order.
		databaseDao.recreateSequence(SequenceEnum.TEMPLATE_ASSETS_VMS_INSTANCES.getSequenceName(),
				templateAssetVmsInstanceDao.findNextValidId());
	}
}
