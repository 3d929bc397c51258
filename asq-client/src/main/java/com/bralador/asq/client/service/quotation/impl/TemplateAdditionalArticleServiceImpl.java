/*
 * Spring service bean for TemplateAdditionalArticle records that combines
 * TemplateAdditionalArticleDao with the shared DatabaseDao. Create, update and the lookup by id
 * wrap DAO failures through ExceptionFactory. The list and delete methods call the DAO directly
 * and let its exceptions pass unchanged. adjustSequence is the only place where the two DAOs work
 * together: it rebuilds the table's database sequence from a value that the entity DAO computes.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.TemplateAdditionalArticleService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateAdditionalArticleDao;
import com.bralador.asq.database.entities.TemplateAdditionalArticle;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("templateAdditionalArticleService")
@DependsOn("templateAdditionalArticleDao")
public class TemplateAdditionalArticleServiceImpl implements TemplateAdditionalArticleService {

	@Autowired
	private TemplateAdditionalArticleDao templateAdditionalArticleDao;

	/**
	 * Used only by adjustSequence, to recreate a sequence by its name.
	 */
	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public Long create(TemplateAdditionalArticle record) throws ServiceException {

		try {
			return templateAdditionalArticleDao.insert(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public void update(TemplateAdditionalArticle record) throws ServiceException {

		try {
			templateAdditionalArticleDao.update(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public List<TemplateAdditionalArticle> getTemplateAdditionalArticles() {
		return templateAdditionalArticleDao.getAllRecords();
	}

	@Override
	public List<TemplateAdditionalArticle> getTemplateAdditionalArticles(Long templateId) {
		// The template id is passed to the DAO unchecked, so what a null id returns is up to
		// getAllRecords.
		return templateAdditionalArticleDao.getAllRecords(templateId);
	}

	@Override
	public TemplateAdditionalArticle getTemplateAdditionalArticle(Long id) throws ServiceException {

		try {
			return templateAdditionalArticleDao.findById(id);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, id);
		}
	}

	@Override
	public void deleteTemplateAdditionalArticles() {
		// This overload takes no template id, so it does not filter by template, and any DAO
		// exception leaves this method unwrapped.
		templateAdditionalArticleDao.deleteAllRecords();
	}

	@Override
	public void deleteTemplateAdditionalArticles(Long templateId) {
		templateAdditionalArticleDao.deleteAllRecords(templateId);
	}

	@Override
	public void adjustSequence() {
		// findNextValidId runs first, because Java evaluates the arguments before the call. The
		// value is therefore read from the table before recreateSequence touches the sequence that
		// SequenceEnum names.
		databaseDao.recreateSequence(SequenceEnum.TEMPLATE_ADDITIONAL_ARTICLES.getSequenceName(),
				templateAdditionalArticleDao.findNextValidId());
	}
}
