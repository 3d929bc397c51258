/*
 * Reads, creates and deletes assets as a Spring service over AssetDao, initialized after the
 * assetDao bean because of @DependsOn. Each method wraps any DAO exception in a ServiceException
 * from ExceptionFactory. Create adds its record as context, while the others pass only the
 * exception. The deletes and create log their argument at debug level.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.AssetService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.AssetDao;
import com.bralador.asq.database.entities.Asset;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("assetService")
@DependsOn("assetDao")
public class AssetServiceImpl implements AssetService {

	private static final Logger LOGGER = LoggerFactory.getLogger(AssetServiceImpl.class);

	@Autowired
	private AssetDao assetDao;

	/**
	 * Returns every asset regardless of quotation, while getAssets limits the DAO query to one
	 * quotation id.
	 */
	@Override
	public List<Asset> getAllRecords() throws ServiceException {
		try {
			return assetDao.getAllRecords();
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e);
		}
	}

	@Override
	public List<Asset> getAssets(Long quotationId) throws ServiceException {
		try {
			return assetDao.getQuotationAssets(quotationId);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e);
		}
	}

	@Override
	public void deleteAllRecords() throws ServiceException {

		LOGGER.debug("deleteAllRecords()");
		try {
			assetDao.deleteAllRecords();
		} catch (Exception exc) {
			throw ExceptionFactory.createServiceException(exc);
		}
	}

	/**
	 * Forwards the customer id to the DAO's per-customer delete, whereas deleteAllRecords clears
	 * every record; the id is not passed into the wrapped exception.
	 */
	@Override
	public void deleteAssets(Long customerId) throws ServiceException {

		LOGGER.debug("deleteAssets({})", customerId);
		try {
			assetDao.deleteByCustomer(customerId);
		} catch (Exception exc) {
			throw ExceptionFactory.createServiceException(exc);
		}
	}

	@Override
	public void create(Asset record) throws ServiceException {
		LOGGER.debug("create({})", record);
		try {
			assetDao.insert(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}
}
