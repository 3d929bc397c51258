/*
 * Spring service over JdbcDetergentComponentCompatibilityDao that inserts single
 * DetergentComponentCompatibility records, deletes all of them and lists all of them. Create and
 * deleteAll log at debug level and wrap any DAO exception in a ServiceException, while getAll
 * returns the DAO result directly with no logging or wrapping. Unlike the sibling compatibility
 * services, which fetch their DAO from ApplicationContext in the constructor, this one gets it
 * through field injection. An instance built with new therefore has a null DAO.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcDetergentComponentCompatibilityDao;
import com.bralador.asq.database.entities.DetergentComponentCompatibility;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Manage detergent component compatibilities.
 */
@Service("detergentComponentCompatibilityService")
public class DetergentComponentCompatibilityService
{

	private static final Logger LOGGER = LoggerFactory.getLogger(DetergentComponentCompatibilityService.class);

	/** The detergent component compatibility dao. */
	@Autowired
	private JdbcDetergentComponentCompatibilityDao detergentComponentCompatibilityDao;

	/**
	 * Instantiates a new DetergentComponentCompatibilityService.
	 */
	public DetergentComponentCompatibilityService()
	{
	}

	/**
	 * Creates record.
	 *
	 * @param record
	 *            the record
	 * @throws ServiceException
	 */
	public void create(final DetergentComponentCompatibility record) throws ServiceException
	{
		LOGGER.debug("create({})", record);
		try
		{
			this.detergentComponentCompatibilityDao.insert(record);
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
			this.detergentComponentCompatibilityDao.deleteAllRecord();
		}
		catch (final Exception e)
		{
			throw ExceptionFactory.createServiceException(e);
		}
	}

	public List<DetergentComponentCompatibility> getAll()
	{
		return this.detergentComponentCompatibilityDao.getAllRecords();
	}
}
