/*
 * Thin service over JdbcConsumableComponentCompatibilityDao that inserts
 * ConsumableComponentCompatibility records one at a time and deletes all records. Each call is
 * logged at debug level, and any DAO exception is wrapped in a ServiceException. It is not a
 * Spring-managed bean: the no-argument constructor pulls the DAO from ApplicationContext, so the
 * context must be initialised before the service is created.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcConsumableComponentCompatibilityDao;
import com.bralador.asq.database.entities.ConsumableComponentCompatibility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumableComponentCompatibilityService
{

	private static final Logger LOGGER = LoggerFactory.getLogger(ConsumableComponentCompatibilityService.class);

	/** The consumable component compatibility dao. */
	private final JdbcConsumableComponentCompatibilityDao consumableComponentCompatibilityDao;

	/**
	 * Instantiates a new ConsumableComponentCompatibilityService.
	 */
	public ConsumableComponentCompatibilityService()
	{
		// Looked up once at construction and kept in a final field, so a later change to the
		// context's bean is not seen by this instance.
		this.consumableComponentCompatibilityDao = ApplicationContext.getBean(JdbcConsumableComponentCompatibilityDao.class);
	}

	/**
	 * Creates record.
	 *
	 * @param record
	 *            the record
	 * @throws ServiceException
	 */
	public void create(final ConsumableComponentCompatibility record) throws ServiceException
	{
		LOGGER.debug("create({})", record);
		try
		{
			this.consumableComponentCompatibilityDao.insert(record);
		}
		catch (final Exception e)
		{
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/**
	 * Delete records.
	 *
	 * @throws ServiceException
	 */
	public void deleteAll() throws ServiceException
	{
		LOGGER.debug("deleteAll()");
		try
		{
			this.consumableComponentCompatibilityDao.deleteAllRecord();
		}
		catch (final Exception e)
		{
			throw ExceptionFactory.createServiceException(e);
		}
	}
}
