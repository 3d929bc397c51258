/*
 * Plain class wrapping the JDBC component-to-system-type compatibility DAO: it inserts single
 * records and deletes all of them. Each call is logged at debug level, and any exception becomes a
 * ServiceException via ExceptionFactory.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcComponentSystemTypeCompatibilityDao;
import com.bralador.asq.database.entities.ComponentSystemTypeCompatibility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentSystemTypeCompatibilityService {

	private static final Logger LOGGER = LoggerFactory.getLogger(ComponentSystemTypeCompatibilityService.class);
	/**
	 * Fetched from ApplicationContext during construction, so the bean must be resolvable before
	 * an instance of this class is created.
	 */
	private final JdbcComponentSystemTypeCompatibilityDao componentSystemTypeCompatibilityDao = ApplicationContext.getBean(JdbcComponentSystemTypeCompatibilityDao.class);

	public void create(ComponentSystemTypeCompatibility record) throws ServiceException {
		LOGGER.debug("create({})", record);
		try {
			componentSystemTypeCompatibilityDao.insert(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/**
	 * Clears the entire table through deleteAllRecord; there is no narrower delete, and only the
	 * cause goes to ExceptionFactory.
	 */
	public void deleteAll() throws ServiceException {
		LOGGER.debug("deleteAll()");
		try {
			componentSystemTypeCompatibilityDao.deleteAllRecord();
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e);
		}
	}
}
