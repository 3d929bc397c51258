/*
 * Plain class wrapping the JDBC component-to-model compatibility DAO: it inserts single records
 * and deletes all of them, logging each call and wrapping any exception into a ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcComponentModelCompatibilityDao;
import com.bralador.asq.database.entities.ComponentModelCompatibility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentModelCompatibilityService {

	private static final Logger LOGGER = LoggerFactory.getLogger(ComponentModelCompatibilityService.class);
	/**
	 * Looked up once from ApplicationContext when the object is built, so that bean must be
	 * resolvable first.
	 */
	private final JdbcComponentModelCompatibilityDao componentModelCompatibilityDao = ApplicationContext.getBean(JdbcComponentModelCompatibilityDao.class);

	public void create(ComponentModelCompatibility record) throws ServiceException {
		LOGGER.debug("create({})", record);
		try {
			componentModelCompatibilityDao.insert(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/**
	 * Removes every record, and no record is available as context, so only the cause goes to
	 * ExceptionFactory.
	 */
	public void deleteAll() throws ServiceException {
		LOGGER.debug("deleteAll()");
		try {
			componentModelCompatibilityDao.deleteAllRecord();
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e);
		}
	}
}
