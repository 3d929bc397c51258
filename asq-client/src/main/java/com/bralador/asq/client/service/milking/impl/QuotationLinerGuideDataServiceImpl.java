/*
 * Service layer over the liner guide data DAO for quotations: it reads rows for a quotation,
 * optionally filtered by parameter type, replaces all rows of one type with a new list, inserts
 * single records, and deletes either all rows or the rows of one customer. Each method logs its
 * call at debug level and then delegates to the DAO. The two type-based methods let DAO exceptions
 * escape unchanged, while the rest wrap any exception into a ServiceException through
 * ExceptionFactory.
 */
package com.bralador.asq.client.service.milking.impl;

import com.bralador.asq.client.service.milking.QuotationLinerGuideDataService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.QuotationLinerGuideDataDao;
import com.bralador.asq.database.entities.QuotationLinerGuideData;
import com.bralador.asq.liner.guide.enumeration.LinerGuideParameterTypeEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Registered under this bean name, and created only after the quotationLinerGuideDataDao bean
 * exists, so the autowired field below can be filled.
 */
@Service("quotationLinerGuideDataService")
@DependsOn(value = { "quotationLinerGuideDataDao" })
public class QuotationLinerGuideDataServiceImpl implements QuotationLinerGuideDataService {

	private static final Logger LOGGER = LoggerFactory.getLogger(QuotationLinerGuideDataServiceImpl.class);

	@Autowired
	private QuotationLinerGuideDataDao quotationLinerGuideDataDao;

	@Override
	public List<QuotationLinerGuideData> getQuotationLinerGuideData(Long quotationId, LinerGuideParameterTypeEnum parameterTypeEnum) {
		LOGGER.debug("getQuotationLinerGuideData({}, {})", quotationId, parameterTypeEnum);
		return quotationLinerGuideDataDao.findByParameterType(quotationId, parameterTypeEnum.getType());
	}

	@Override
	public void saveQuotationLinerGuideData(Long quotationId, LinerGuideParameterTypeEnum parameterTypeEnum,
			List<QuotationLinerGuideData> quotationLinerGuideDataList) {
		// Calling size() for the log means a null list fails here, before anything has been
		// deleted.
		LOGGER.debug("saveQuotationLinerGuideData({}, {}, {})", quotationId, parameterTypeEnum, quotationLinerGuideDataList.size());

		// first delete all existing data for a given type
		quotationLinerGuideDataDao.deleteByParameterType(quotationId, parameterTypeEnum.getType());

		// then save all given data
		for (QuotationLinerGuideData quotationLinerGuideData : quotationLinerGuideDataList) {
			// Overwrites the quotation id on the caller's own objects, so every inserted row
			// belongs to the given quotation whatever id it carried before.
			quotationLinerGuideData.setQuotationId(quotationId);
			quotationLinerGuideDataDao.insert(quotationLinerGuideData);
		}

	}

	@Override
	public List<QuotationLinerGuideData> getQuotationLinerGuideData(Long quotationId) throws ServiceException {
		LOGGER.debug("getQuotationLinerGuideData({})", quotationId);
		try {
			return quotationLinerGuideDataDao.getQuotationLinerGuideData(quotationId);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e);
		}
	}

	@Override
	public void deleteAllRecords() throws ServiceException {
		LOGGER.debug("deleteAllRecords()");
		try {
			quotationLinerGuideDataDao.deleteAllRecords();
		} catch (Exception exc) {
			throw ExceptionFactory.createServiceException(exc);
		}
	}

	@Override
	public void deleteQuotationLinerGuideData(Long customerId) throws ServiceException {
		LOGGER.debug("deleteQuotationLinerGuideData({})", customerId);
		try {
			quotationLinerGuideDataDao.deleteByCustomer(customerId);
		} catch (Exception exc) {
			throw ExceptionFactory.createServiceException(exc);
		}
	}

	@Override
	public void create(QuotationLinerGuideData record) throws ServiceException {
		LOGGER.debug("create({})", record);
		try {
			quotationLinerGuideDataDao.insert(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}
}
