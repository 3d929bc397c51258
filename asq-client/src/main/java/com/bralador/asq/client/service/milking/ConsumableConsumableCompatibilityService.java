/*
 * Thin service over JdbcConsumableConsumableCompatibilityDao that inserts
 * ConsumableConsumableCompatibility records one at a time and deletes all records. Each call is
 * logged at debug level, and any DAO exception is wrapped in a ServiceException. The DAO is
 * fetched from ApplicationContext in the constructor rather than injected, so the context must be
 * ready before the service is instantiated with new.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcConsumableConsumableCompatibilityDao;
import com.bralador.asq.database.entities.ConsumableConsumableCompatibility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumableConsumableCompatibilityService
{

	private static final Logger LOGGER = LoggerFactory.getLogger(ConsumableConsumableCompatibilityService.class);

	/** The consumable consumable compatibility dao. */
	private final JdbcConsumableConsumableCompatibilityDao consumableConsumableCompatibilityDao;

	/**
	 * Instantiates a new ConsumableConsumableCompatibilityService.
	 */
	public ConsumableConsumableCompatibilityService()
	{
		// Resolved once and stored in a final field, so this instance keeps using the bean found
		// at construction time.
		this.consumableConsumableCompatibilityDao = ApplicationContext.getBean(JdbcConsumableConsumableCompatibilityDao.class);
	}

	/**
	 * Creates record.
	 *
	 * @param record
	 *            the record
	 * @throws ServiceException
	 */
	public void create(final ConsumableConsumableCompatibility record) throws ServiceException
	{
		LOGGER.debug("create({})", record);
		try
		{
			this.consumableConsumableCompatibilityDao.insert(record);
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
			this.consumableConsumableCompatibilityDao.deleteAllRecord();
		}
		catch (final Exception e)
		{
			throw ExceptionFactory.createServiceException(e);
		}
	}
}
