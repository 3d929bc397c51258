/*
 * Plain class over JdbcGro2subDao with two operations, inserting a Gro2sub record and deleting all
 * of them; calls are logged at debug level, and any exception becomes a ServiceException via
 * ExceptionFactory.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcGro2subDao;
import com.bralador.asq.database.entities.Gro2sub;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Gro2subService {

	private static final Logger LOGGER = LoggerFactory.getLogger(Gro2subService.class);
	/**
	 * Obtained from ApplicationContext during construction, so the bean must be resolvable before
	 * an instance is created.
	 */
	private final JdbcGro2subDao gro2SubDao = ApplicationContext.getBean(JdbcGro2subDao.class);
	

	public void create(Gro2sub record) throws ServiceException {
		LOGGER.debug("create({})", record);
		try {
			gro2SubDao.insert(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	public void deleteAll() throws ServiceException {
		LOGGER.debug("deleteAll()");
		try {
			gro2SubDao.deleteAllRecord();
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e);
		}
	}
}
