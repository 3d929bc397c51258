/*
 * Each method logs at debug level, makes one DAO call and rethrows any failure as the
 * ServiceException built by ExceptionFactory. create passes the failing record along with the
 * cause, while deleteAll passes only the cause.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcMod2groDao;
import com.bralador.asq.database.entities.Mod2gro;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Not a Spring bean. The DAO is looked up from the application context on each construction.
 */
public class Mod2groService {

	private static final Logger LOGGER = LoggerFactory.getLogger(Mod2groService.class);
	/**
	 * getBean runs in the field initializer, so the application context must be able to supply the
	 * DAO whenever an instance is created.
	 */
	private final JdbcMod2groDao mod2groDao = ApplicationContext.getBean(JdbcMod2groDao.class);
	

	public void create(Mod2gro record) throws ServiceException {
		LOGGER.debug("create({})", record);
		try {
			mod2groDao.insert(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/**
	 * No filter is passed, so every row is removed.
	 */
	public void deleteAll() throws ServiceException {
		LOGGER.debug("deleteAll()");
		try {
			// Catching Exception also wraps runtime failures of the delete.
			mod2groDao.deleteAllRecord();
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e);
		}
	}
}
