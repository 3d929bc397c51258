/*
 * Spring service bean over SfcTaskStatusDao that offers insert, update and lookup by id for
 * SfcTaskStatus records. Every call sits in a try block: any exception becomes the one
 * ExceptionFactory builds from it and the argument, and the caller only sees it through the
 * declared ServiceException.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.SfcTaskStatusService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.SfcTaskStatusDao;
import com.bralador.asq.database.entities.SfcTaskStatus;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("sfcTaskStatusService")
@DependsOn("sfcTaskStatusDao")
public class SfcTaskStatusServiceImpl implements SfcTaskStatusService {

	@Autowired
	private SfcTaskStatusDao sfcTaskStatusDao;

	@Override
	public Long create(SfcTaskStatus record) throws ServiceException {

		try {
			// The Long from the DAO's insert is returned as it is, without a null check or a
			// lookup of the stored row.
			return sfcTaskStatusDao.insert(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public void update(SfcTaskStatus record) throws ServiceException {

		try {
			sfcTaskStatusDao.update(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public SfcTaskStatus getSfcTaskStatus(Long id) throws ServiceException {

		try {
			return sfcTaskStatusDao.findById(id);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, id);
		}
	}
}
