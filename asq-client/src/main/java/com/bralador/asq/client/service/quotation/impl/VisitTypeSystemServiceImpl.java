/*
 * Wraps VisitTypeSystemDao for rows keyed by visit type and system, and optionally by model. Each
 * method logs its arguments at debug level and hands them unchanged to the DAO. Any exception is
 * turned into a ServiceException through ExceptionFactory. The only state is the injected DAO.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.VisitTypeSystemService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.VisitTypeSystemDao;
import com.bralador.asq.database.entities.VisitTypeSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The implementation of the service responsible for working with records from
 * VISIT_TYPE_SYSTEM table.
 * 
 * @see VisitTypeSystemService
 */
@Service("visitTypeSystemService")
public class VisitTypeSystemServiceImpl implements VisitTypeSystemService {

	private static final Logger LOGGER = LoggerFactory.getLogger(VisitTypeSystemServiceImpl.class);

	@Autowired
	private VisitTypeSystemDao visitTypeSystemDao;

	@Override
	public void create(VisitTypeSystem record) throws ServiceException {
		LOGGER.debug("create({})", record);
		try {
			visitTypeSystemDao.insert(record);
		} catch (Exception e) {
			// The failing record goes to ExceptionFactory along with the cause, while both lookups
			// below pass only the cause.
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	@Override
	public VisitTypeSystem getVisitTypeSystem(Long visitTypeId, Long systemId) throws ServiceException {
		LOGGER.debug("getVisitTypeSystem({}, {})", visitTypeId, systemId);
		try {
			return visitTypeSystemDao.getVisitTypeSystem(visitTypeId, systemId);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e);
		}
	}

	/**
	 * Same lookup as the two-key overload with modelId added as a third key; the DAO decides how
	 * it narrows the match, and whatever it returns is passed back unchanged.
	 */
	@Override
	public VisitTypeSystem getVisitTypeSystem(Long visitTypeId, Long systemId, Long modelId) throws ServiceException {
		LOGGER.debug("getVisitTypeSystem({}, {}, {})", visitTypeId, systemId, modelId);
		try {
			return visitTypeSystemDao.getVisitTypeSystem(visitTypeId, systemId, modelId);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e);
		}
	}

	@Override
	public void update(VisitTypeSystem record) throws ServiceException {
		LOGGER.debug("update({})", record);
		try {
			visitTypeSystemDao.update(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}
}
