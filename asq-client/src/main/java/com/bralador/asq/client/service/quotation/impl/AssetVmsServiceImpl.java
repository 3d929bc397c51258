/*
 * Spring service over AssetVmsInstanceDao that lists, creates and deletes asset VMS instance
 * records and picks a VMS option from VMS instance models. Deletes and create wrap DAO exceptions
 * in a ServiceException from ExceptionFactory, while the two list reads let them propagate
 * unchanged. Choosing an option needs no DAO: the list overload reduces to its first model, and
 * the single overload asks that model.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.service.quotation.AssetVmsService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.AssetVmsInstanceDao;
import com.bralador.asq.database.entities.AssetVmsInstance;
import com.bralador.asq.database.entities.Quotation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("assetVmsService")
@DependsOn("assetVmsInstanceDao")
public class AssetVmsServiceImpl implements AssetVmsService {

	private static final Logger LOGGER = LoggerFactory.getLogger(AssetVmsServiceImpl.class);

	@Autowired
	private AssetVmsInstanceDao assetVmsInstanceDao;

	@Override
	public List<AssetVmsInstance> getAssetVmsInstances() {
		return assetVmsInstanceDao.getAllRecords();
	}

	@Override
	public List<AssetVmsInstance> getAssetVmsInstances(Quotation quotation) {
		return assetVmsInstanceDao.getAssetVmsInstances(quotation);
	}

	@Override
	public void deleteAllRecords() throws ServiceException {

		LOGGER.debug("deleteAllRecords()");
		try {
			assetVmsInstanceDao.deleteAllRecords();
		} catch (Exception exc) {
			throw ExceptionFactory.createServiceException(exc);
		}
	}

	/**
	 * Logs the customer id and forwards it to the DAO's per-customer delete; the exception is
	 * wrapped without the id.
	 */
	@Override
	public void deleteAssetVmsInstances(Long customerId) throws ServiceException {

		LOGGER.debug("deleteAssetVmsInstances({})", customerId);
		try {
			assetVmsInstanceDao.deleteByCustomer(customerId);
		} catch (Exception exc) {
			throw ExceptionFactory.createServiceException(exc);
		}
	}

	@Override
	public void create(AssetVmsInstance record) throws ServiceException {
		try {
			assetVmsInstanceDao.insert(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	/**
	 * Consults only the first model through List.getFirst, so an empty list throws
	 * NoSuchElementException and later elements are ignored.
	 */
	@Override
	public AssetModel getVmsOption(List<VmsInstanceModel> vmsInstances, String entityInstanceName) {
		return getVmsOption(vmsInstances.getFirst(), entityInstanceName);
	}

	/**
	 * Delegates to the model's own getVmsOption with the entity instance name; a null model throws
	 * NullPointerException.
	 */
	@Override
	public AssetModel getVmsOption(VmsInstanceModel vmsInstance, String entityInstanceName) {
		return vmsInstance.getVmsOption(entityInstanceName);
	}
}
