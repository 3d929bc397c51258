/*
 * Delegates AnimalType record handling to an injected DAO: create, update, lookup by id, listing
 * all records and picking the default type. Every method except getDefaultAnimalType logs its call
 * at debug level and turns any exception from the DAO into a ServiceException through
 * ExceptionFactory, passing the input value along as context. The @DependsOn annotation makes
 * Spring create the DAO bean before this service.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.AnimalTypeService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.AnimalTypeDao;
import com.bralador.asq.database.entities.AnimalType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Implementation of the Business Service for AnimalTypes.
 */
@Service("animalTypeService")
@DependsOn("animalTypeDao")
public class AnimalTypeServiceImpl implements AnimalTypeService
{
    // Initialize Logger
    private static final Logger LOGGER = LoggerFactory.getLogger(AnimalTypeServiceImpl.class);

    /**
     * Set by Spring field injection, so the methods only work on a container-managed instance, not
     * on one built with new.
     */
    @Autowired
    private AnimalTypeDao animalTypeDao;

    @Override
    public void create(AnimalType record) throws ServiceException
    {
        LOGGER.debug("create({})", record);

        try
        {
            animalTypeDao.insert(record);
        }
        catch (Exception exception)
        {
            throw ExceptionFactory.createServiceException(exception, record);
        }

    }

    @Override
    public boolean update(AnimalType record) throws ServiceException
    {
        LOGGER.debug("update({})", record);
        int updatedRecordCount = 0;

        try
        {
            // The count starts at 0, so if the DAO throws, the catch block rethrows and no boolean
            // is returned.
            updatedRecordCount = this.animalTypeDao.update(record);
            // True only when exactly one row changed; 0 rows (no matching record) or more than one
            // row both give false.
            return updatedRecordCount == 1;
        }
        catch (Exception exception)
        {
            throw ExceptionFactory.createServiceException(exception, record);
        }
    }

    @Override
    public AnimalType getAnimalType(Long id) throws ServiceException
    {
        LOGGER.debug("getAnimalType({})", id);
        AnimalType result = null;

        try
        {
            // A null id skips the DAO entirely and the method returns null instead of querying or
            // throwing.
            if (id != null)
            {
                result = this.animalTypeDao.findById(id);
            }
        }
        catch (Exception exception)
        {
            throw ExceptionFactory.createServiceException(exception, id);
        }

        return result;
    }

    @Override
    public List<AnimalType> getAnimalTypes() throws ServiceException
    {
        LOGGER.debug("getAnimalTypes()");

        try
        {
            return animalTypeDao.getAllRecords();
        }
        catch (Exception exception)
        {
            throw ExceptionFactory.createServiceException(exception);
        }
    }

    @Override
    public AnimalType getDefaultAnimalType()
    {
        AnimalType result = null;
        // Has no try/catch, unlike the other methods, so a DAO failure reaches the caller
        // unwrapped rather than as a ServiceException.
        List<AnimalType> animalTypes = this.animalTypeDao.getAllRecords();
        if (!animalTypes.isEmpty())
        {
            // Takes the first record whose default flag is set, in the order the DAO returns them;
            // if no record has it set, the result is null, the same as for an empty list.
            result = animalTypes.stream().filter(AnimalType::getDefaultAnimalType).findFirst().orElse(null);
        }

        return result;
    }

}
