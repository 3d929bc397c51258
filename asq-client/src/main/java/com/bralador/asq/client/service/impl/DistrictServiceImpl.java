/*
 * Spring service that reads, inserts and updates District records through DistrictDao. Writes wrap
 * any failure in a ServiceException that carries the district, while getDistrict lets DAO
 * exceptions pass through unchanged. create returns nothing, so callers do not receive a new id
 * from it.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.DistrictService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DistrictDao;
import com.bralador.asq.database.entities.District;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("districtService")
@DependsOn({ "districtDao" })
public class DistrictServiceImpl implements DistrictService {

	@Autowired
	private DistrictDao districtDao;

	@Override
	public District getDistrict(Long districtId) {
		return districtDao.findById(districtId);
	}

	@Override
	public void create(District district) throws ServiceException {
		try {
			districtDao.insert(district);
		} catch (Exception exc) {
			// The district is attached to the exception so the failing input travels with it.
			throw ExceptionFactory.createServiceException(exc, district);
		}
	}

	@Override
	public void update(District district) throws ServiceException {
		try {
			districtDao.update(district);
		} catch (Exception exc) {
			throw ExceptionFactory.createServiceException(exc, district);
		}
	}
	
}
