/*
 * Maintains the stored price-list version through the DAO. create inserts a row, and
 * createOrUpdate inserts when the DAO signals there is no row, otherwise updating only on a
 * changed non-null version. getPriceListVersionOrCreate reads the version and seeds 0 when no row
 * exists. DAO failures on insert and update are wrapped as ServiceException.
 */
package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ExternalDealershipPriceVersionService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.ExternalDealershipPriceVersionException;
import com.bralador.asq.database.dao.ExternalDealershipPriceVersionDao;
import com.bralador.asq.database.entities.ExternalDealershipPriceVersionEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("externalDealershipPriceVersionService")
public class ExternalDealershipPriceVersionServiceImpl implements ExternalDealershipPriceVersionService {

	@Autowired
	private ExternalDealershipPriceVersionDao dao;

	/**
	 * @see com.bralador.asq.client.web.service.ExternalDealershipPriceVersionService#create(Integer)
	 */
	@Override
	public void create(Integer pricelistVersion) throws ServiceException {
		ExternalDealershipPriceVersionEntity entity = ExternalDealershipPriceVersionEntity.create(pricelistVersion);
		try {
			dao.insert(entity);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e);
		}
	}

	/**
	 * @see com.bralador.asq.client.web.service.ExternalDealershipPriceVersionService#createOrUpdate(java.lang.Integer)
	 */
	@Override
	public void createOrUpdate(Integer newPricelistVersion) throws ServiceException {
		ExternalDealershipPriceVersionEntity entity;
		try {
			// An ExternalDealershipPriceVersionException from the lookup is treated as "no row
			// yet"; any other exception from it propagates unwrapped.
			entity = dao.getPriceVersionEntity();
		} catch (ExternalDealershipPriceVersionException e) {
			// No row yet: insert one with the given version.
			create(newPricelistVersion);
			return;
		}
		// Updates the existing row only when the version changes.
		if(needToUpdate(newPricelistVersion, entity)) {
			entity.setPriceVersion(newPricelistVersion);
			try {
				dao.update(entity);
			} catch (Exception e) {
				throw ExceptionFactory.createServiceException(e);	
			}
		}
	}

	private boolean needToUpdate(Integer newPricelistVersion, ExternalDealershipPriceVersionEntity entity) {
		// A null version never overwrites the stored one. For example, with 3 stored: new 3 gives
		// no update, new 4 gives an update, and null gives no update.
		return newPricelistVersion != null && !newPricelistVersion.equals(entity.getPriceVersion());
	}

	/**
	 * @see com.bralador.asq.client.web.service.ExternalDealershipPriceVersionService#getPriceListVersionOrCreate()
	 */
	@Override
	public Integer getPriceListVersionOrCreate() throws ServiceException {
		try {
			ExternalDealershipPriceVersionEntity entity = dao.getPriceVersionEntity();
			return entity.getPriceVersion();
		} catch (ExternalDealershipPriceVersionException e) {
			// After inserting version 0 the method reads the new row back through the same path,
			// so a first call on an empty table returns 0.
			create(0);
			return getPriceListVersionOrCreate();
		}
	}
}
