/*
 * Service layer for the herd standard deviation records of quotations. It inserts records, lists
 * them for a quotation, and deletes either all of them or those of one customer. It can also
 * recreate the database sequence named by SequenceEnum.QUOTATION_LINER_GUIDE_HERD_STDEV. The
 * record methods log at debug level and convert any exception into a ServiceException through
 * ExceptionFactory. The sequence reset goes through a separate general database DAO.
 */
package com.bralador.asq.client.service.milking.impl;

import com.bralador.asq.client.service.milking.QuotationLinerGuideHerdStandardDeviationService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.QuotationLinerGuideHerdStandardDeviationDao;
import com.bralador.asq.database.entities.QuotationLinerGuideHerdStandardDeviation;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Both DAO beans must be initialized before this service, since each is autowired into a field
 * below.
 */
@Service("quotationLinerGuideHerdStandardDeviationService")
@DependsOn(value = { "quotationLinerGuideHerdStandardDeviationDao", "databaseDao" })
public class QuotationLinerGuideHerdStandardDeviationServiceImpl implements QuotationLinerGuideHerdStandardDeviationService {

	private static final Logger LOGGER = LoggerFactory.getLogger(QuotationLinerGuideHerdStandardDeviationServiceImpl.class);

	@Autowired
	private QuotationLinerGuideHerdStandardDeviationDao quotationLinerGuideHerdStandardDeviationDao;
	// General database DAO, used here only by adjustSequence.
	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public void adjustSequence() {
		// recreate the sequence starting at 1,000,000,000
		databaseDao.recreateSequence(SequenceEnum.QUOTATION_LINER_GUIDE_HERD_STDEV.getSequenceName(), 1_000_000_000L);
	}

	@Override
	public void create(QuotationLinerGuideHerdStandardDeviation record) throws ServiceException {
		LOGGER.debug("create({})", record);
		try {
			quotationLinerGuideHerdStandardDeviationDao.insert(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

	@Override
	public List<QuotationLinerGuideHerdStandardDeviation> getQuotationLinerGuideHerdStandardDeviations(Long quotationId) throws ServiceException {
		LOGGER.debug("getQuotationLinerGuideHerdStandardDeviations({})", quotationId);
		try {
			return quotationLinerGuideHerdStandardDeviationDao.getQuotationLinerGuideHerdStandardDeviations(quotationId);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e);
		}
	}

	@Override
	public void deleteAllRecords() throws ServiceException {
		LOGGER.debug("deleteAllRecords()");
		try {
			quotationLinerGuideHerdStandardDeviationDao.deleteAllRecords();
		} catch (Exception exc) {
			throw ExceptionFactory.createServiceException(exc);
		}
	}

	@Override
	public void deleteQuotationLinerGuideHerdStandardDeviations(Long customerId) throws ServiceException {
		LOGGER.debug("deleteQuotationLinerGuideHerdStandardDeviations({})", customerId);
		try {
			quotationLinerGuideHerdStandardDeviationDao.deleteByCustomer(customerId);
		} catch (Exception exc) {
			throw ExceptionFactory.createServiceException(exc);
		}
	}
}
