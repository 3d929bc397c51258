/*
 * Loads the additional articles of one quotation, optionally narrowed to one entity type, and
 * wraps each in an AdditionalArticleModel bound to that quotation. Callers construct the task with
 * a label, set the quotation and optionally the entity type name, then run it. call picks one of
 * the two getArticles overloads depending on which criteria are present. A missing quotation
 * yields an empty list with a warning rather than an error.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.EntityTypeService;
import com.bralador.asq.client.service.quotation.AdditionalArticleService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.AdditionalArticle;
import com.bralador.asq.database.entities.EntityType;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadAdditionalArticlesTask extends AbstractDbTask<List<AdditionalArticleModel>> {

	/**
	 * Both services are resolved from ApplicationContext once, in the constructor, so the context
	 * must already hold them when the task is created.
	 */
	private final transient AdditionalArticleService additionalArticleService;
	private final transient EntityTypeService entityTypeService;
	private final transient String taskName;

	/**
	 * When null, call fetches every article of the quotation; otherwise the name is first resolved
	 * to an entity type id.
	 */
	private String entityTypeCriteria;
	private QuotationModel quotationCriteria;

	public LoadAdditionalArticlesTask(String taskName) {
		this.taskName = taskName;
		additionalArticleService = ApplicationContext.getBean(AdditionalArticleService.class);
		entityTypeService = ApplicationContext.getBean(EntityTypeService.class);
	}

	public String getEntityTypeCriteria() {
		return entityTypeCriteria;
	}

	public void setEntityTypeCriteria(String entityTypeCriteria) {
		this.entityTypeCriteria = entityTypeCriteria;
	}

	public QuotationModel getQuotationCriteria() {
		return quotationCriteria;
	}

	public void setQuotationCriteria(QuotationModel quotationCriteria) {
		this.quotationCriteria = quotationCriteria;
	}

	@Override
	protected String getTaskInfo() {
		return taskName;
	}

	@Override
	protected List<AdditionalArticleModel> call() {
		updateProgress(0, 1);
		List<AdditionalArticleModel> articleModels = new ArrayList<>();
		List<AdditionalArticle> articles = new ArrayList<>();

		if (quotationCriteria != null) {
			if (entityTypeCriteria == null) {
				articles = getArticles();
			} else {
				articles = getArticles(entityTypeCriteria);
			}
		} else {
			log.warn("call() - Cannot fetch Additional Articles from database. Quotation criteria is not set.");
		}

		for (AdditionalArticle article : articles) {
			// Each model receives the same quotationCriteria instance alongside its article.
			articleModels.add(new AdditionalArticleModel(quotationCriteria, article));
		}
		updateProgress(1, 1);
		return articleModels;
	}

	private List<AdditionalArticle> getArticles() {
		log.debug("getArticles() - Fetching Additional Articles from database");
		return additionalArticleService.getAdditionalArticlesByQuotation(quotationCriteria.getId());
	}

	private List<AdditionalArticle> getArticles(String entityName) {
		log.debug("getArticles({}) - Fetching Additional Articles from database", entityName);

		// Stays 0 if the entity type lookup throws ServiceException, so the article query still
		// runs with id 0 instead of aborting the task.
		Long entityTypeId = 0L;
		try {
			EntityType entityType = entityTypeService.getEntityTypeByType(entityName);
			entityTypeId = entityType.getId();
		} catch (ServiceException e) {
			log.error(e.getMessage(), e);
		}

		return additionalArticleService.getAdditionalArticles(quotationCriteria.getId(), entityTypeId);
	}
}
