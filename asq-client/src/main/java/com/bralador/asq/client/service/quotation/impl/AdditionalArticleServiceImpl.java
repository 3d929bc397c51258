/*
 * Manages additional articles as a Spring service over AdditionalArticleDao. Writes, single
 * lookups and the customer delete rethrow DAO errors as ServiceException. Versions of an article
 * are ranked newest first by their updated time, or by their created time when never updated.
 * getAdditionalArticlesForPrice uses the shared grouping key to keep only the newest version per
 * article number and entity type name. adjustSequence recreates the additional-article sequence
 * through DatabaseDao.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.EntityTypeService;
import com.bralador.asq.client.service.quotation.AdditionalArticleService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.AdditionalArticleDao;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.entities.AdditionalArticle;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("additionalArticleService")
@DependsOn("additionalArticleDao")
public class AdditionalArticleServiceImpl implements AdditionalArticleService {

	private static final Logger LOGGER = LoggerFactory.getLogger(AdditionalArticleServiceImpl.class);
	/**
	 * Joins article number and entity type name in the grouping key, so article 100 of type X
	 * gives the key 100:X.
	 */
	private static final String SEPARATOR = ":";
	public static final int FIRST_INDEX = 0;

	@Autowired
	private AdditionalArticleDao additionalArticleDao;

	@Autowired
	private DatabaseDao databaseDao;

	@Autowired
	private EntityTypeService entityTypeService;

	@Override
	public Long create(AdditionalArticle record) throws ServiceException {
		try {
			return additionalArticleDao.insert(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	@Override
	public void update(AdditionalArticle record) throws ServiceException {
		try {
			additionalArticleDao.update(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	@Override
	public void delete(AdditionalArticle record) throws ServiceException {
		try {
			additionalArticleDao.delete(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/**
	 * This list read, the other list reads and the two bulk deletes further down have no try
	 * block, so DAO exceptions reach the caller unwrapped.
	 */
	@Override
	public List<AdditionalArticle> getAdditionalArticlesByQuotation(Long quotationId){
		return additionalArticleDao.getAllRecordsByQuotation(quotationId);
	}


	@Override
	public List<AdditionalArticle> getAdditionalArticles() {
		return additionalArticleDao.getAllRecords();
	}

	@Override
	public List<AdditionalArticle> getAdditionalArticles(Long quotationId, Long entityTypeId) {
		return additionalArticleDao.getAllRecords(quotationId, entityTypeId);
	}

	@Override
	public List<AdditionalArticle> getAdditionalArticlesByEntityType(Long entityTypeId) {
		return additionalArticleDao.getAllRecordsByEntityType(entityTypeId);
	}


	/**
	 * Example: article 100 of type X has one record updated on day 2 and one created on day 1 and
	 * never updated. They sort as [day 2, day 1] into group 100:X, and only the day-2 record is
	 * kept. If that record has an original entity id the group yields nothing, because the older
	 * record is never used in its place. The surviving records are then ordered by article number,
	 * and the stable sort keeps newest-first order among equal article numbers of different types.
	 */
	@Override
	public List<AdditionalArticle> getAdditionalArticlesForPrice() {

		try {
			var entityTypeIds = entityTypeService.getEntityTypeIdsForPrice();

			Map<String, List<AdditionalArticle>> groupedAdditionalArticles = additionalArticleDao.getAllRecords(entityTypeIds).stream()
					.sorted(getAdditionalArticleComparator().reversed())
					.collect(Collectors.groupingBy(this::getAdditionalArticleGroupingKey, LinkedHashMap::new, Collectors.toList()));

			return groupedAdditionalArticles.values().stream()
					.map(list -> list.get(FIRST_INDEX))
					.filter(aa -> aa.getOriginalEntityId() == null)
					.sorted(Comparator.comparing(AdditionalArticle::getArticleNumber))
					.collect(Collectors.toList());

		} catch (ServiceException exception) {
			// A ServiceException raised inside the try is logged and turned into an empty list;
			// any other exception propagates.
			LOGGER.error(exception.getMessage(), exception);
		}
		return new ArrayList<>();
	}

	@Override
	public List<AdditionalArticle> getAdditionalArticleByArticleNumber(String articleNumber, Long entityTypeId) {

		// Sorts the DAO's list in place, newest first, so the DAO must return a modifiable list.
		List<AdditionalArticle> additionalArticles = additionalArticleDao.getRecordByArticleNumber(articleNumber, entityTypeId);

		additionalArticles.sort(getAdditionalArticleComparator().reversed());

		return additionalArticles;
	}

	@Override
	public AdditionalArticle getAdditionalArticle(Long id) throws ServiceException {
		try {
			return additionalArticleDao.findById(id);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, id);
		}
	}

	@Override
	public AdditionalArticle getAdditionalArticle(Long id, Long quotationId) throws ServiceException {
		try {
			return additionalArticleDao.findById(id, quotationId);
		} catch (Exception exc) {
			throw ExceptionFactory.createServiceException(exc, id);
		}
	}

	@Override
	public void deleteAllRecords() {
		additionalArticleDao.deleteAllRecords();
	}

	@Override
	public void deleteAdditionalArticlesByEntityType(Long entityTypeId) {
		additionalArticleDao.deleteAllRecords(entityTypeId);
	}

	@Override
	public void deleteAdditionalArticlesByCustomer(Long customerId) throws ServiceException {
		LOGGER.debug("deleteAdditionalArticles({})", customerId);
		try {
			additionalArticleDao.deleteByCustomer(customerId);
		} catch (Exception exc) {
			throw ExceptionFactory.createServiceException(exc);
		}
	}

	/**
	 * Recreates the sequence named by SequenceEnum.ADDITIONAL_ARTICLES, always passing the fixed
	 * value 1000000000.
	 */
	@Override
	public void adjustSequence() {
		databaseDao.recreateSequence(SequenceEnum.ADDITIONAL_ARTICLES.getSequenceName(),
				1000000000L);
	}

	/**
	 * Needs a non-null entity type; a null article number becomes the text null in the key.
	 */
	@Override
	public String getAdditionalArticleGroupingKey(AdditionalArticle additionalArticle) {
		return additionalArticle.getArticleNumber() + SEPARATOR + additionalArticle.getEntityType().getName();
	}

	/**
	 * Uses updated when it is set, otherwise created; a record with both null makes any sort using
	 * this comparator throw NullPointerException.
	 */
	private Comparator<AdditionalArticle> getAdditionalArticleComparator() {
		return Comparator.comparing(aa -> aa.getUpdated() != null ? aa.getUpdated() : aa.getCreated());
	}
}
