/*
 * Spring service bean that connects callers to TemplateAssetDao for TemplateAsset records and to
 * DatabaseDao for sequence maintenance. The record-level methods (create, update, lookup by id)
 * catch every exception and rethrow the one built by ExceptionFactory. The bulk list and delete
 * methods do not catch anything. adjustSequence uses both injected DAOs in a single call.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.TemplateAssetService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateAssetDao;
import com.bralador.asq.database.entities.TemplateAsset;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("templateAssetService")
@DependsOn("templateAssetDao")
public class TemplateAssetServiceImpl implements TemplateAssetService {

	@Autowired
	private TemplateAssetDao templateAssetDao;

	/**
	 * Shared DAO, used here only by adjustSequence.
	 */
	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public Long create(TemplateAsset record) throws ServiceException {

		try {
			return templateAssetDao.insert(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public void update(TemplateAsset record) throws ServiceException {

		try {
			templateAssetDao.update(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public List<TemplateAsset> getTemplateAssets() {
		return templateAssetDao.getAllRecords();
	}

	@Override
	public List<TemplateAsset> getTemplateAssets(Long templateId) {
		// Result comes straight from getAllRecords with the template id. No empty-list or null
		// handling happens here.
		return templateAssetDao.getAllRecords(templateId);
	}

	@Override
	public TemplateAsset getTemplateAsset(Long id) throws ServiceException {

		try {
			return templateAssetDao.findById(id);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, id);
		}
	}

	@Override
	public void deleteTemplateAssets() {
		// Calls deleteAllRecords without a template id. A DAO failure propagates unwrapped.
		templateAssetDao.deleteAllRecords();
	}

	@Override
	public void deleteTemplateAssets(Long templateId) {
		templateAssetDao.deleteAllRecords(templateId);
	}

	@Override
	public void adjustSequence() {
		// findNextValidId is evaluated before recreateSequence runs. It supplies the value given
		// for the sequence named by TEMPLATE_ASSETS.
		databaseDao.recreateSequence(SequenceEnum.TEMPLATE_ASSETS.getSequenceName(), templateAssetDao.findNextValidId());
	}
}
