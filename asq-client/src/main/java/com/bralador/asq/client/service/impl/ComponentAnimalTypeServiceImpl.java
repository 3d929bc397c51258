/*
 * Passes ComponentAnimalType records to an injected DAO for insertion, listing and bulk deletion.
 * Only create converts DAO exceptions into a ServiceException carrying the record; listing and
 * deleting pass the DAO's result and exceptions straight through. The @DependsOn annotation makes
 * Spring build the DAO bean before this service.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.ComponentAnimalTypeService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.ComponentAnimalTypeDao;
import com.bralador.asq.database.entities.ComponentAnimalType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Implementation of the Business Service for ComponentsAnimalTypes.
 */
@Service("componentAnimalTypeService")
@DependsOn("componentAnimalTypeDao")
public class ComponentAnimalTypeServiceImpl implements ComponentAnimalTypeService
{
    // Initialize Logger
    private static final Logger LOGGER = LoggerFactory.getLogger(ComponentAnimalTypeServiceImpl.class);

    /**
     * Injected by Spring, so the service must come from the container for this field to be set.
     */
    @Autowired
    private ComponentAnimalTypeDao componentAnimalTypeDao;

    @Override
    public void create(ComponentAnimalType record) throws ServiceException
    {
        LOGGER.debug("create({})", record);

        try
        {
            this.componentAnimalTypeDao.insert(record);
        }
        catch (Exception exception)
        {
            throw ExceptionFactory.createServiceException(exception, record);
        }
    }

    @Override
    public List<ComponentAnimalType> getComponentsAnimalTypes()
    {
        // No logging or exception wrapping here, so callers see the DAO's own runtime exceptions.
        return componentAnimalTypeDao.getAllRecords();
    }

    @Override
    public void deleteComponentsAnimalTypes()
    {
        // Removes every stored record, not only those of one type; callers reloading the table
        // must create the records again afterwards.
        this.componentAnimalTypeDao.deleteAllRecords();
    }

}
