/*
 * Thin Spring service over StyleAnimalTypeDao that inserts one StyleAnimalType record, lists all
 * of them and deletes all of them. Only create wraps failures into ServiceException, and it passes
 * the record to ExceptionFactory together with the exception. The list and delete-all calls let
 * DAO exceptions propagate unchanged.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.StyleAnimalTypeService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.StyleAnimalTypeDao;
import com.bralador.asq.database.entities.StyleAnimalType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * The implementation of the {@link StyleAnimalTypeService} interface.
 * 
 * @see StyleAnimalTypeService
 */
@Service("styleAnimalTypeService")
@DependsOn("styleAnimalTypeDao")
public class StyleAnimalTypeServiceImpl implements StyleAnimalTypeService {

    private static final Logger LOGGER = LoggerFactory.getLogger(StyleAnimalTypeServiceImpl.class);

    @Autowired
    private StyleAnimalTypeDao styleAnimalTypeDao;

    @Override
    public void create(final StyleAnimalType record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            styleAnimalTypeDao.insert(record);
        } catch (final Exception exception) {
            throw ExceptionFactory.createServiceException(exception, record);
        }
    }

    /**
     * Returns the DAO's list directly, with no filtering or sorting here.
     */
    @Override
    public List<StyleAnimalType> getStylesAnimalTypes() {
        return styleAnimalTypeDao.getAllRecords();
    }

    /**
     * Removes every record in one DAO call. Nothing is logged and nothing is wrapped.
     */
    @Override
    public void deleteStylesAnimalTypes() {
        styleAnimalTypeDao.deleteAllRecords();
    }

}
