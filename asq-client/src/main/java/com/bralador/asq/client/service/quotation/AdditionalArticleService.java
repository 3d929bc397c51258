/*
 * Contract for the additional-article records of quotations. It covers create, update and delete,
 * lookups (all, by quotation, by quotation and version, by entity type, for pricing, by article
 * number, by id), bulk deletes and a grouping-key helper, and it inherits the
 * EntityWithSequenceService contract.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.AdditionalArticle;

import java.util.List;

public interface AdditionalArticleService extends EntityWithSequenceService {

	/**
	 * Unlike the other create methods in these services, this one returns a Long.
	 */
	Long create(AdditionalArticle record) throws ServiceException;

	void update(AdditionalArticle record) throws ServiceException;

	void delete(AdditionalArticle record) throws ServiceException;

	/**
	 * Methods without a throws clause cannot raise the checked ServiceException, so their
	 * implementations can signal failure only with unchecked exceptions.
	 */
	List<AdditionalArticle> getAdditionalArticlesByQuotation(Long quotationId);

	List<AdditionalArticle> getAdditionalArticles();

	List<AdditionalArticle> getAdditionalArticles(Long quotationId, Long quotationVersion);

	List<AdditionalArticle> getAdditionalArticlesByEntityType(Long entityTypeId);

	List<AdditionalArticle> getAdditionalArticlesForPrice();

	List<AdditionalArticle> getAdditionalArticleByArticleNumber(String articleNumber, Long additionalArticleId);

	AdditionalArticle getAdditionalArticle(Long id) throws ServiceException;

	AdditionalArticle getAdditionalArticle(Long id, Long quotationId) throws ServiceException;

	void deleteAllRecords() throws ServiceException;

	void deleteAdditionalArticlesByEntityType(Long entityTypeId);

	void deleteAdditionalArticlesByCustomer(Long customerId) throws ServiceException;

	String getAdditionalArticleGroupingKey(AdditionalArticle additionalArticleEntity);
}
