/*
 * Service that inserts model animal type records, lists them all and deletes them all through
 * ModelAnimalTypeDao. Only create wraps DAO exceptions via ExceptionFactory, passing the record;
 * listing and deletion let exceptions propagate.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.ModelAnimalTypeService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.ModelAnimalTypeDao;
import com.bralador.asq.database.entities.ModelAnimalType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Implementation of service interface to manage model animal types entities
 */

@Service("modelAnimalTypeService")
@DependsOn("modelAnimalTypeDao")
public class ModelAnimalTypeServiceImpl implements ModelAnimalTypeService {

	private static final Logger LOGGER = LoggerFactory.getLogger(ModelAnimalTypeServiceImpl.class);

	@Autowired
	private ModelAnimalTypeDao modelAnimalTypeDao;

	@Override
	public void create(ModelAnimalType record) throws ServiceException {
		// The record is logged before the insert, so it appears in the log even when the insert
		// fails.
		LOGGER.debug("create({})", record);
		try {
			modelAnimalTypeDao.insert(record);
		} catch (Exception exception) {
			throw ExceptionFactory.createServiceException(exception, record);
		}
	}

	@Override
	public List<ModelAnimalType> getModelsAnimalTypes() {
		return modelAnimalTypeDao.getAllRecords();
	}

	@Override
	public void deleteModelsAnimalTypes() {
		// Removes every record with no filter, and failures are not wrapped.
		modelAnimalTypeDao.deleteAllRecords();
	}
}
