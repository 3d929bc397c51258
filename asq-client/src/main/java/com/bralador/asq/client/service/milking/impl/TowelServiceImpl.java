/*
 * Thin service over the towel DAO that offers insert, update and lookup by id; each call is logged
 * at debug level, and any exception from the DAO is rethrown as a ServiceException built by
 * ExceptionFactory.
 */
package com.bralador.asq.client.service.milking.impl;

import com.bralador.asq.client.service.milking.TowelService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.TowelDao;
import com.bralador.asq.database.entities.Towel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Created after the towelDao bean, so the autowired DAO is available.
 */
@Service("towelService")
@DependsOn("towelDao")
public class TowelServiceImpl implements TowelService {

	private static final Logger LOGGER = LoggerFactory.getLogger(TowelServiceImpl.class);

	@Autowired
	private TowelDao towelDao;

	@Override
	public void create(Towel record) throws ServiceException {
		LOGGER.debug("create({})", record);
		try {
			towelDao.insert(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	@Override
	public void update(Towel record) throws ServiceException {
		LOGGER.debug("update({})", record);
		try {
			towelDao.update(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	@Override
	public Towel getObject(Long id) throws ServiceException {
		LOGGER.debug("getObject({})", id);
		try {
			return towelDao.findById(id);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, id);
		}
	}
}
