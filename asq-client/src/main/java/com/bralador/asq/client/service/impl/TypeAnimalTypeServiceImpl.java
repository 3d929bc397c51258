/*
 * Thin Spring service over TypeAnimalTypeDao that inserts one TypeAnimalType record, lists all of
 * them and deletes all of them. Only create wraps failures into ServiceException, and it passes
 * the record to ExceptionFactory together with the exception. The list and delete-all calls let
 * DAO exceptions propagate unchanged.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.TypeAnimalTypeService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.TypeAnimalTypeDao;
import com.bralador.asq.database.entities.TypeAnimalType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * The implementation of the {@link TypeAnimalTypeService} interface.
 * 
 * @see TypeAnimalTypeService
 */
@Service("typeAnimalTypeService")
@DependsOn("typeAnimalTypeDao")
public class TypeAnimalTypeServiceImpl implements TypeAnimalTypeService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TypeAnimalTypeServiceImpl.class);

    @Autowired
    private TypeAnimalTypeDao typeAnimalTypeDao;

    @Override
    public void create(final TypeAnimalType record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            typeAnimalTypeDao.insert(record);
        } catch (final Exception exception) {
            throw ExceptionFactory.createServiceException(exception, record);
        }
    }

    @Override
    public List<TypeAnimalType> getTypesAnimalTypes() {
        return typeAnimalTypeDao.getAllRecords();
    }

    @Override
    public void deleteTypesAnimalTypes() {
        typeAnimalTypeDao.deleteAllRecords();
    }

}
