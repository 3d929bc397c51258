/*
 * Plain class, not a Spring-annotated service, that wraps the JDBC component compatibility key DAO
 * for insert, update and lookup by id. Each method logs at debug level and converts any exception
 * into a ServiceException via ExceptionFactory, passing along the record or id.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcComponentCompatibilityKeyDao;
import com.bralador.asq.database.entities.ComponentCompatibilityKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentCompatibilityKeyService {

	private static final Logger LOGGER = LoggerFactory.getLogger(ComponentCompatibilityKeyService.class);
	/**
	 * The DAO is fetched from ApplicationContext once, when an instance is constructed, so the
	 * bean must be resolvable by then; a failed lookup breaks construction rather than a later
	 * call.
	 */
	private final JdbcComponentCompatibilityKeyDao componentCompatibilityKeyDao = ApplicationContext.getBean(JdbcComponentCompatibilityKeyDao.class);

	public void create(ComponentCompatibilityKey record) throws ServiceException {
		LOGGER.debug("create({})", record);
		try {
			componentCompatibilityKeyDao.insert(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	public void update(ComponentCompatibilityKey record) throws ServiceException {
		LOGGER.debug("update({})", record);
		try {
			componentCompatibilityKeyDao.update(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	public ComponentCompatibilityKey getComponentCompatibilityKey(Long id) throws ServiceException {
		LOGGER.debug("getComponentCompatibilityKey({})", id);
		try {
			return componentCompatibilityKeyDao.findById(id);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, id);
		}
	}
}
