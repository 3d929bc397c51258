/*
 * Spring service that exposes custom additional article records by passing each call through to
 * CustomAdditionalArticleDao, with debug logging on most calls. Writes and the backup read turn
 * any exception into a ServiceException via ExceptionFactory, while the other reads return the
 * DAO's lists or entities unchanged, with no caching or extra filtering here. adjustSequence uses
 * the shared DatabaseDao to rebuild the article id sequence from the DAO's next valid id.
 * getCustomAdditionalArticleGroupingKey builds a string key from an article's number and entity
 * type name without touching the database.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.CustomAdditionalArticleService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.CustomAdditionalArticleDao;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.entities.CustomAdditionalArticle;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("customAdditionalArticleService")
@DependsOn({ "customAdditionalArticleDao" })
public class CustomAdditionalArticleServiceImpl implements CustomAdditionalArticleService 
{
	
	private static final Logger LOGGER = LoggerFactory.getLogger(CustomAdditionalArticleServiceImpl.class);
	// Joins the article number and the entity type name in the grouping key.
	private static final String SEPARATOR = ":";
	
	@Autowired
    private DatabaseDao databaseDao;
    
    @Autowired
    private CustomAdditionalArticleDao customAdditionalArticleDao;

	@Override
	public void adjustSequence() 
	{
		// The DAO lookup runs first as an argument, so the sequence named by
		// CUSTOM_ADDITIONAL_ARTICLES is rebuilt from the next valid id read at that moment.
		databaseDao.recreateSequence(SequenceEnum.CUSTOM_ADDITIONAL_ARTICLES.getSequenceName(), customAdditionalArticleDao.findNextValidId());
	}

	@Override
	public Long create(CustomAdditionalArticle record) throws ServiceException 
	{
		LOGGER.debug("create({})", record);
		try
		{
			// Returns the id the DAO produces for the inserted row; any failure, checked or not,
			// is caught and rethrown as a ServiceException that carries the record for context.
			return customAdditionalArticleDao.insert(record);
		}
		catch (Exception e) 
		{
            throw ExceptionFactory.createServiceException(e, record);
        }
	}

	@Override
	public void update(CustomAdditionalArticle record) throws ServiceException
	{
		LOGGER.debug("update({})", record);
		try
		{
			customAdditionalArticleDao.update(record);
		}
		catch (Exception e) 
		{
            throw ExceptionFactory.createServiceException(e, record);
        }	
	}

	@Override
	public void delete(CustomAdditionalArticle record) throws ServiceException 
	{
		LOGGER.debug("delete({})", record);
		try
		{
			customAdditionalArticleDao.delete(record);
		}
		catch (Exception e) 
		{
            throw ExceptionFactory.createServiceException(e, record);
        }		
	}

	@Override
	public List<CustomAdditionalArticle> getAllActiveRecords() 
	{
		LOGGER.debug("getAllActiveRecords()");
		return customAdditionalArticleDao.getAllActiveRecords();
	}

	@Override
	public List<CustomAdditionalArticle> getAllRecords() 
	{
		LOGGER.debug("getAllRecords()");
		return customAdditionalArticleDao.getAllRecords();
	}

	@Override
	public String getCustomAdditionalArticleGroupingKey(CustomAdditionalArticle customAdditionalArticle) 
	{
		LOGGER.debug("getCustomAdditionalArticleGroupingKey({})", customAdditionalArticle);
		// There are no null checks: a null article or a null entity type throws
		// NullPointerException, while a null article number becomes the text null. For example,
		// article number A100 with entity type name Part gives A100:Part.
		return customAdditionalArticle.getArticleNumber() + SEPARATOR + customAdditionalArticle.getEntityType().getName();
	}

	@Override
	public List<CustomAdditionalArticle> getAllActiveRecordByEntityTypeId(Long entityTypeId) 
	{
		LOGGER.debug("getAllActiveRecordByEntityTypeId({})", entityTypeId);
		return customAdditionalArticleDao.getAllActiveRecordByEntityTypeId(entityTypeId);
	}

	@Override
	public CustomAdditionalArticle getActiveByArticleNumberAndEntityType(String articleNumber, Long entityTypeId) 
	{
		LOGGER.debug("getActiveByArticleNumberAndEntityType({}, {})", articleNumber, entityTypeId);
		return customAdditionalArticleDao.getActiveByArticleNumberAndEntityType(articleNumber, entityTypeId);
	}

	@Override
	public CustomAdditionalArticle getByArticleNumberAndEntityType(String articleNumber, Long entityTypeId) 
	{
		LOGGER.debug("getByArticleNumberAndEntityType({}, {})", articleNumber, entityTypeId);
		return customAdditionalArticleDao.getByArticleNumberAndEntityType(articleNumber, entityTypeId);
	}

	@Override
	public void deleteCustomAdditionalArticles() 
	{
		// Delegates to deleteBackupRecords, so it acts on the DAO's backup records rather than the
		// active ones, and it neither logs nor wraps exceptions.
		customAdditionalArticleDao.deleteBackupRecords();
	}

	@Override
	public List<CustomAdditionalArticle> getCustomAdditionalArticlesData() throws ServiceException 
	{
		LOGGER.debug("calling CustomAdditionalArticle getCustomAdditionalArticleData()");
		try 
		{
			// Reads the backup records, the same set that deleteCustomAdditionalArticles removes.
			return customAdditionalArticleDao.getBackupRecords();
		} 
		catch (Exception exception)
		{
			// Wrapped without a record because this read has no single input entity.
			throw ExceptionFactory.createServiceException(exception);
		}
	}

	@Override
	public void deleteActiveRecordsByIds(List<CustomAdditionalArticle> customAdditionalArticles)
	{
		// Only the ids are passed on. A null list throws NullPointerException here, and an empty
		// list is still handed to the DAO as an empty id list.
		List<Long> customAdditionalArticleIds = customAdditionalArticles.stream().map(CustomAdditionalArticle::getId).collect(Collectors.toList());
		LOGGER.debug("deleteActiveRecordsByIds({})", customAdditionalArticleIds);
		customAdditionalArticleDao.deleteActiveRecordsByIds(customAdditionalArticleIds);
	}

	@Override
	public CustomAdditionalArticle getById(Long id)
	{
		LOGGER.debug("getById({})", id);
		return customAdditionalArticleDao.getById(id);
	}
}
