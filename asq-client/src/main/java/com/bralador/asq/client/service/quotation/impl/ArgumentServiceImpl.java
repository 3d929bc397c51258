/*
 * Reads, creates and deletes arguments as a Spring service over ArgumentDao, which @DependsOn
 * makes Spring initialize first. Every method catches any DAO exception and rethrows the
 * ServiceException that ExceptionFactory builds. Only create also passes its record as context.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.service.quotation.ArgumentService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.ArgumentDao;
import com.bralador.asq.database.entities.Argument;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("argumentService")
@DependsOn("argumentDao")
public class ArgumentServiceImpl implements ArgumentService {

	private static final Logger LOGGER = LoggerFactory.getLogger(ArgumentServiceImpl.class);

	@Autowired
	private ArgumentDao argumentDao;

	/**
	 * Returns the DAO's arguments for the given quotation id, and unlike the other methods it logs
	 * nothing.
	 */
	@Override
	public List<Argument> getArguments(Long quotationId) throws ServiceException {

		try {
			return argumentDao.getQuotationArguments(quotationId);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e);
		}
	}

	@Override
	public void deleteAllRecords() throws ServiceException {

		LOGGER.debug("deleteAllRecords()");
		try {
			argumentDao.deleteAllRecords();
		} catch (Exception exc) {
			throw ExceptionFactory.createServiceException(exc);
		}
	}

	/**
	 * Delegates to the DAO's per-customer delete, whereas deleteAllRecords above clears every
	 * record.
	 */
	@Override
	public void deleteArguments(Long customerId) throws ServiceException {

		LOGGER.debug("deleteArguments({})", customerId);
		try {
			argumentDao.deleteByCustomer(customerId);
		} catch (Exception exc) {
			throw ExceptionFactory.createServiceException(exc);
		}
	}

	@Override
	public void create(Argument record) throws ServiceException {
		LOGGER.debug("create({})", record);
		try {
			argumentDao.insert(record);
		} catch (Exception e) {
			throw ExceptionFactory.createServiceException(e, record);
		}
	}

}
