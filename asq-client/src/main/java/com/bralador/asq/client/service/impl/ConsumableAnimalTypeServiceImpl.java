/*
 * Passes ConsumableAnimalType records to an injected DAO for insertion, listing and bulk deletion.
 * Only create converts DAO exceptions into a ServiceException carrying the record; listing and
 * deleting return the DAO's result and let its exceptions through unchanged. The @DependsOn
 * annotation makes Spring build the DAO bean before this service.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.ConsumableAnimalTypeService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.ConsumableAnimalTypeDao;
import com.bralador.asq.database.entities.ConsumableAnimalType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Implementation of the Business Service for ConsumablesAnimalTypes.
 */
@Service("consumableAnimalTypeService")
@DependsOn("consumableAnimalTypeDao")
public class ConsumableAnimalTypeServiceImpl implements ConsumableAnimalTypeService
{
    // Initialize Logger
    private static final Logger LOGGER = LoggerFactory.getLogger(ConsumableAnimalTypeServiceImpl.class);

    /**
     * Injected by Spring, so the service must come from the container for this field to be set.
     */
    @Autowired
    private ConsumableAnimalTypeDao consumableAnimalTypeDao;

    @Override
    public void create(ConsumableAnimalType record) throws ServiceException
    {
        LOGGER.debug("create({})", record);

        try
        {
            this.consumableAnimalTypeDao.insert(record);
        }
        catch (Exception exception)
        {
            throw ExceptionFactory.createServiceException(exception, record);
        }
    }

    @Override
    public List<ConsumableAnimalType> getConsumablesAnimalTypes()
    {
        // No logging or exception wrapping here, so callers see the DAO's own runtime exceptions.
        return consumableAnimalTypeDao.getAllRecords();
    }

    @Override
    public void deleteConsumablesAnimalTypes()
    {
        // Removes every stored record at once; callers reloading the table must create the records
        // again afterwards.
        this.consumableAnimalTypeDao.deleteAllRecords();
    }

}
