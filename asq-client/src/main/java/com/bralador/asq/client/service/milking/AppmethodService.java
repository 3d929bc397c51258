package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcAppmethodDao;
import com.bralador.asq.database.entities.Appmethod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class AppmethodService.
 */
public class AppmethodService
{

	/**
	 * Not a Spring bean. Callers create it with new and pick either the context-backed constructor
	 * or the one that takes a DAO.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(AppmethodService.class);

	/** The appmethod dao. */
	private final JdbcAppmethodDao appmethodDao;

	/**
	 * Instantiates a new appmethod service.
	 */
	public AppmethodService()
	{
		// Looks the DAO up once, at construction. The ApplicationContext must already hold a
		// JdbcAppmethodDao bean by then.
		this.appmethodDao = ApplicationContext.getBean(JdbcAppmethodDao.class);
	}

	/**
	 * Instantiates a new appmethod service.
	 *
	 * @param appmethodDao
	 *            the appmethod dao
	 */
	public AppmethodService(final JdbcAppmethodDao appmethodDao)
	{
		// Skips the context lookup and uses whatever DAO is given. A null DAO only fails later, on
		// the first call.
		this.appmethodDao = appmethodDao;
	}

	/**
	 * Creates the record.
	 *
	 * @param record
	 *            the record
	 * @throws ServiceException
	 */
	public void create(final Appmethod record) throws ServiceException
	{
		LOGGER.debug("create({})", record);
		try
		{
			this.appmethodDao.insert(record);
		}
		catch (final Exception e)
		{
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/**
	 * Update.
	 *
	 * @param record
	 *            the record
	 * @throws ServiceException
	 */
	public void update(final Appmethod record) throws ServiceException
	{
		LOGGER.debug("update({})", record);
		try
		{
			this.appmethodDao.update(record);
		}
		catch (final Exception e)
		{
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/**
	 * Gets the appmethod.
	 *
	 * @param id
	 *            the id
	 * @return the appmethod
	 * @throws ServiceException
	 */
	public Appmethod getAppmethod(final Long id) throws ServiceException
	{
		LOGGER.debug("getAppmethod({})", id);
		// Stays null only if findById itself returns null, because a DAO exception always leaves
		// through the throw.
		Appmethod record = null;
		try
		{
			record = this.appmethodDao.findById(id);
		}
		catch (final Exception e)
		{
			// The id is passed as context, since there is no record on a lookup failure.
			throw ExceptionFactory.createServiceException(e, id);
		}
		return record;
	}

}
