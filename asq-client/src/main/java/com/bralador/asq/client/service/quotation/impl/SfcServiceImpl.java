/*
 * Spring service bean that passes Sfc reads and writes to SfcDao and logs the arguments of the
 * single-record methods at debug level. Create, update and both lookups catch any exception from
 * the DAO and rethrow what ExceptionFactory builds from it and the input, so callers see it
 * through the declared ServiceException. The two list methods have no such wrapping and let DAO
 * exceptions through unchanged.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.service.quotation.SfcService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.SfcDao;
import com.bralador.asq.database.entities.Sfc;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("sfcService")
@DependsOn("sfcDao")
public class SfcServiceImpl implements SfcService {

	private static final Logger LOGGER = LoggerFactory.getLogger(SfcService.class);

	@Autowired
	private SfcDao sfcDao;

	@Override
	public void create(Sfc record) throws ServiceException {

		LOGGER.debug("create({})", record);

		try {
			sfcDao.insert(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public void update(Sfc record) throws ServiceException {

		LOGGER.debug("update({})", record);

		try {
			sfcDao.update(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public Sfc getSfc(Long id) throws ServiceException {

		LOGGER.debug("getSfc({})", id);

		try {
			return sfcDao.findById(id);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, id);
		}
	}

	@Override
	public Sfc getSfc(Long componentId, Long serviceTaskId, Long partId) throws ServiceException {

		LOGGER.debug("getSfc({}, {}, {})", componentId, serviceTaskId, partId);

		try {
			return sfcDao.getSfc(componentId, serviceTaskId, partId);
		} catch (Exception exception) {
			// The three keys are folded into one context string, e.g. componentId=4,
			// serviceTaskId=null, partId=9, because String.format writes null as the text null.
			throw ExceptionFactory.createServiceException(exception,
					String.format("componentId=%s, serviceTaskId=%s, partId=%s", componentId, serviceTaskId, partId));
		}
	}

	@Override
	public List<Sfc> getSfcs() {
		return sfcDao.getAllRecords();
	}

	@Override
	public List<Sfc> getSfcs(AssetModel assetModel) {
		// assetModel must not be null: a null argument ends in a NullPointerException that is not
		// turned into a ServiceException.
		return sfcDao.getSfcsForComponentInQuotation(assetModel.getComponent());
	}
}
