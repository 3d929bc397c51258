/*
 * Spring service bean that forwards liner guide parameter create, update, lookup by id and lookup
 * by parameter type to LinerGuideParameterDao. Each method logs its argument at debug level.
 * Inside a try block, every exception is replaced by the one ExceptionFactory builds from the
 * cause and the argument.
 */
package com.bralador.asq.client.service.milking.impl;

import com.bralador.asq.client.service.milking.LinerGuideParameterService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.LinerGuideParameterDao;
import com.bralador.asq.database.entities.LinerGuideParameter;
import com.bralador.asq.liner.guide.enumeration.LinerGuideParameterTypeEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service(value = "linerGuideParameterService")
@DependsOn("linerGuideParameterDao")
public class LinerGuideParameterServiceImpl implements LinerGuideParameterService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LinerGuideParameterServiceImpl.class);

    @Autowired
    private LinerGuideParameterDao linerGuideParameterDao;

    @Override
    public void create(final LinerGuideParameter linerGuideParameter) throws ServiceException {
        LOGGER.debug("create({})", linerGuideParameter);
        try {
            linerGuideParameterDao.insert(linerGuideParameter);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, linerGuideParameter);
        }
    }

    @Override
    public void update(final LinerGuideParameter linerGuideParameter) throws ServiceException {
        LOGGER.debug("update({})", linerGuideParameter);
        try {
            linerGuideParameterDao.update(linerGuideParameter);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, linerGuideParameter);
        }
    }

    @Override
    public LinerGuideParameter getLinerGuideParameter(Long linerGuideParameterId) throws ServiceException {
        LOGGER.debug("getLinerGuideParameter({})", linerGuideParameterId);
        try {
            // Returns the DAO's result for that id unchanged. This layer does no mapping or
            // checking.
            return linerGuideParameterDao.findById(linerGuideParameterId);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, linerGuideParameterId);
        }
    }

    @Override
    public List<LinerGuideParameter> getLinerGuideParameters(
            final LinerGuideParameterTypeEnum parameterType) throws ServiceException {
        LOGGER.debug("getLinerGuideParameters({})", parameterType);
        try {
            // The DAO is queried by the type value taken from the enum, not by the enum itself.
            // Because parameterType.getType() runs inside the try block, a null parameterType
            // raises a NullPointerException here. That exception is caught and turned into a
            // service exception, just like any DAO failure.
            return linerGuideParameterDao.findByParameterType(parameterType.getType());
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, parameterType);
        }
    }

}
