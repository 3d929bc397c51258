/*
 * Plain class wrapping the JDBC component-to-component compatibility DAO with two operations,
 * inserting one record and deleting every record. Each call is logged at debug level, and any
 * failure is turned into a ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcComponentComponentCompatibilityDao;
import com.bralador.asq.database.entities.ComponentComponentCompatibility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentComponentCompatibilityService {

	private static final Logger LOGGER = LoggerFactory.getLogger(ComponentComponentCompatibilityService.class);
	/**
	 * Resolved from ApplicationContext at construction time, so instances must not be created
	 * before that bean is available.
	 */
	private final JdbcComponentComponentCompatibilityDao componentComponentCompatibilityDao = ApplicationContext.getBean(JdbcComponentComponentCompatibilityDao.class);

	public void create(ComponentComponentCompatibility record) throws ServiceException {
		LOGGER.debug("create({})", record);
		try {
			componentComponentCompatibilityDao.insert(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/**
	 * Empties the whole table through deleteAllRecord; there is no per-customer or per-key
	 * variant, and only the cause is given to ExceptionFactory.
	 */
	public void deleteAll() throws ServiceException {
		LOGGER.debug("deleteAll()");
		try {
			componentComponentCompatibilityDao.deleteAllRecord();
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e);
		}
	}
}
