/*
 * Spring service that reads every customer migration row from CustomerMigrationDao. It returns
 * them either as entities or as CustomerMigrationRestModel objects, built one per row. Both paths
 * catch any exception and rethrow it as a ServiceException, so the DAO's own exception types do
 * not reach callers.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.CustomerMigrationService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.CustomerMigrationDao;
import com.bralador.asq.database.entities.CustomerMigration;
import com.bralador.asq.rest.model.user.CustomerMigrationRestModel;
import com.bralador.asq.utils.NumericUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("customerMigrationService")
@DependsOn({ "customerMigrationDao" })
public class CustomerMigrationServiceImpl implements CustomerMigrationService {

	private static final Logger LOGGER = LoggerFactory.getLogger(CustomerMigrationServiceImpl.class);

	@Autowired
    private CustomerMigrationDao customerMigrationDao;

	@Override
	public List<CustomerMigration> getMigration() throws ServiceException 
	{
		LOGGER.debug("getMigration()");
		try 
		{
			// Returns the DAO's list as is.
			return customerMigrationDao.getAll();
		}
		catch (Exception e) 
		{
            throw ExceptionFactory.createServiceException(e);
        }
	}
	
	@Override
	public List<CustomerMigrationRestModel> getMigrationModels() throws ServiceException
	{
		LOGGER.debug("getMigrationModels()");
		// Filled in the DAO's order with one model per migration row; an empty table gives an
		// empty list.
		List<CustomerMigrationRestModel> models = new ArrayList<>();
		try 
		{
			List<CustomerMigration> migrations = customerMigrationDao.getAll();
			for (CustomerMigration migration : migrations) 
			{
				CustomerMigrationRestModel model = new CustomerMigrationRestModel();
				// Customer, user and team ids go through NumericUtils.getInt before reaching the
				// model's setters, while the name and installation id are copied directly.
				model.setCustomerId(NumericUtils.getInt(migration.getCustomerId()));
				model.setCustomerName(migration.getCustomerName());
				model.setInstallationId(migration.getInstallationId());
				model.setUserId(NumericUtils.getInt(migration.getUserId()));
				model.setTeamId(NumericUtils.getInt(migration.getTeamId()));
				models.add(model);
			}
			
			return models;
		}
		catch (Exception e) 
		{
            // Any failure in the read or while building a model drops the partly filled list and
            // surfaces only as the ServiceException.
            throw ExceptionFactory.createServiceException(e);
        }
	}
}
