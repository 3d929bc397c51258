/*
 * Creates, updates and loads visit types through a JDBC DAO. Each method logs its argument at
 * debug level and rethrows any DAO exception as the ServiceException that ExceptionFactory builds
 * from the exception and that argument. The class carries no Spring annotation and fetches its DAO
 * itself.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcVisitTypeDao;
import com.bralador.asq.database.entities.VisitType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VisitTypeService {

	private static final Logger LOGGER = LoggerFactory.getLogger(VisitTypeService.class);

	/**
	 * Looked up once per instance, when the field initializes, and shared by all three methods.
	 */
	private final JdbcVisitTypeDao visitTypeDao = ApplicationContext.getBean(JdbcVisitTypeDao.class);

	public void create(VisitType record) throws ServiceException {
		LOGGER.debug("create({})", record);
		try {
			visitTypeDao.insert(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	public void update(VisitType record) throws ServiceException {
		LOGGER.debug("update({})", record);
		try {
			visitTypeDao.update(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	public VisitType getVisitType(Long id) throws ServiceException {
		LOGGER.debug("getVisitType({})", id);
		try {
			return visitTypeDao.findById(id);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, id);
		}
	}

}
