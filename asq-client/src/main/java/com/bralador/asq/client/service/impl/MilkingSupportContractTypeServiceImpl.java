/*
 * Service for milking support contract types that creates, updates and looks them up through
 * MilkingSupportContractTypeDao, wrapping failures via ExceptionFactory with the record or id. It
 * finds the default contract type by scanning all records for the first one flagged as default. A
 * missing result is reported as null, which the default lookup returns through EMPTY_VALUE.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.MilkingSupportContractTypeService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.MilkingSupportContractTypeDao;
import com.bralador.asq.database.entities.AbstractSupportContractType;
import com.bralador.asq.database.entities.MilkingSupportContractType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Implementation of service interface to manage MilkingSupportContractType
 */
@Service("milkingSupportContractTypeService")
@DependsOn("milkingSupportContractTypeDao")
public class MilkingSupportContractTypeServiceImpl implements MilkingSupportContractTypeService {

	private static final Logger LOGGER = LoggerFactory.getLogger(MilkingSupportContractTypeServiceImpl.class);

	/**
	 * Null value returned when no default contract type exists, so callers must check for null
	 * rather than expect an empty object.
	 */
	public static final MilkingSupportContractType EMPTY_VALUE = null;

	@Autowired
	private MilkingSupportContractTypeDao milkingSupportContractTypeDao;

	/* (non-Javadoc)
	 * @see com.bralador.asq.client.service.MilkingSupportContractTypeService#create(com.bralador.asq.database.entities.MilkingSupportContractType)
	 */
	@Override
	public void create(MilkingSupportContractType record) throws ServiceException {
		LOGGER.debug("create({})", record);
		try {
			milkingSupportContractTypeDao.insert(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	/* (non-Javadoc)
	 * @see com.bralador.asq.client.service.MilkingSupportContractTypeService#update(com.bralador.asq.database.entities.MilkingSupportContractType)
	 */
	@Override
	public boolean update(MilkingSupportContractType record) throws ServiceException {
		LOGGER.debug("update({})", record);
		int updatedRecordCount = 0;
		try {
			updatedRecordCount = milkingSupportContractTypeDao.update(record);
			// True only when the DAO reports exactly one updated row; zero rows, such as for an
			// unknown id, or more than one give false.
			return updatedRecordCount == 1;
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	/* (non-Javadoc)
	 * @see com.bralador.asq.client.service.MilkingSupportContractTypeService#getMilkingSupportContractType(java.lang.Long)
	 */
	@Override
	public MilkingSupportContractType getMilkingSupportContractType(Long id) throws ServiceException {
		// A null id returns null without logging or reaching the DAO.
		if (id == null) {
			return null;
		}
		LOGGER.debug("getMilkingSupportContractType({})", id);
		try {
			return milkingSupportContractTypeDao.findById(id);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, id);
		}
	}

	/* (non-Javadoc)
	 * @see com.bralador.asq.client.service.MilkingSupportContractTypeService#getMilkingSupportContractTypes()
	 */
	@Override
	public List<MilkingSupportContractType> getMilkingSupportContractTypes() {
		return milkingSupportContractTypeDao.getAllRecords();
	}

	/* (non-Javadoc)
	 * @see com.bralador.asq.client.service.MilkingSupportContractTypeService#getDefaultMilkingSupportContractType()
	 */
	@Override
	public MilkingSupportContractType getDefaultMilkingSupportContractType() {
		// The first default in the DAO's list order wins; isEmpty is called on the list, so the
		// DAO must not return null.
		List<MilkingSupportContractType> milkingSupportContractTypes = milkingSupportContractTypeDao.getAllRecords();
		if (!milkingSupportContractTypes.isEmpty()) {
			// Keeps the records whose getDefaultContractType is true and takes the first; e.g.
			// with A (not default), B (default) and C (default), the result is B.
			return milkingSupportContractTypes.stream().filter(AbstractSupportContractType::getDefaultContractType)
					.findFirst().orElse(EMPTY_VALUE);
		}
		return EMPTY_VALUE;
	}
}
