/*
 * Thin service over FrequencyUnitDao that creates, updates and looks up frequency units by id. It
 * rethrows any DAO exception through ExceptionFactory.createServiceException, passing the record
 * or id along with the cause.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.FrequencyUnitService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.FrequencyUnitDao;
import com.bralador.asq.database.entities.FrequencyUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implementation of service interface to manage frequency unit's information
 */
@Component
public class FrequencyUnitServiceImpl implements FrequencyUnitService {

	/**
	 * Injected by Spring; each of the three methods delegates straight to it.
	 */
	@Autowired
	private FrequencyUnitDao frequencyUnitDao;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bralador.asq.client.service.FrequencyUnitService#create(java.lang.Object)
	 */
	@Override
	public void create(FrequencyUnit record) throws ServiceException {
		try {
			frequencyUnitDao.insert(record);
		} catch (Exception e) {
			// The record being inserted goes to the factory together with the cause.
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bralador.asq.client.service.FrequencyUnitService#update(java.lang.Object)
	 */
	@Override
	public void update(FrequencyUnit record) throws ServiceException {
		try {
			frequencyUnitDao.update(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bralador.asq.client.service.FrequencyUnitService#
	 * getFrequencyUnit(java.lang.Long)
	 */
	@Override
	public FrequencyUnit getFrequencyUnit(Long id) throws ServiceException {
		try {
			return frequencyUnitDao.findById(id);
		} catch (Exception e) {
			// Whatever findById returns passes through unchanged; only thrown exceptions are
			// wrapped, here with the requested id.
			throw ExceptionFactory.createServiceException(e, id);
		}
	}
}
