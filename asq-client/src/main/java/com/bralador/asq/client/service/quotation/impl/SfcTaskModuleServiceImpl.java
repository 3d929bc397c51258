/*
 * Spring service bean that hands SfcTaskModule inserts, updates and lookups by id to
 * SfcTaskModuleDao. Each method catches any exception from the DAO and rethrows the exception that
 * ExceptionFactory builds from it, with the record or the id as context. create returns the Long
 * that the DAO's insert gives back.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.SfcTaskModuleService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.SfcTaskModuleDao;
import com.bralador.asq.database.entities.SfcTaskModule;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("sfcTaskModuleService")
@DependsOn("sfcTaskModuleDao")
public class SfcTaskModuleServiceImpl implements SfcTaskModuleService {

	@Autowired
	private SfcTaskModuleDao sfcTaskModuleDao;

	@Override
	public Long create(SfcTaskModule record) throws ServiceException {

		try {
			// The value from insert is passed on unchecked, so a null from the DAO reaches the
			// caller as null.
			return sfcTaskModuleDao.insert(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public void update(SfcTaskModule record) throws ServiceException {

		try {
			sfcTaskModuleDao.update(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public SfcTaskModule getSfcTaskModule(Long id) throws ServiceException {

		try {
			return sfcTaskModuleDao.findById(id);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, id);
		}
	}
}
