/*
 * Spring service bean that forwards dilution rate create, update and lookup by id to
 * DilutionRateDao. Every method logs its argument at debug level. Any exception thrown by the DAO
 * is caught, and the exception that ExceptionFactory builds from that cause and the argument is
 * thrown in its place.
 */
package com.bralador.asq.client.service.milking.impl;

import com.bralador.asq.client.service.milking.DilutionRateService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DilutionRateDao;
import com.bralador.asq.database.entities.DilutionRate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service(value = "dilutionRateService")
@DependsOn("dilutionRateDao")
public class DilutionRateServiceImpl implements DilutionRateService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DilutionRateServiceImpl.class);

    @Autowired
    private DilutionRateDao dilutionRateDao;

    @Override
    public void create(final DilutionRate dilutionRate) throws ServiceException {
        LOGGER.debug("create({})", dilutionRate);
        try {
            dilutionRateDao.insert(dilutionRate);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, dilutionRate);
        }
    }

    @Override
    public void update(final DilutionRate dilutionRate) throws ServiceException {
        LOGGER.debug("update({})", dilutionRate);
        try {
            // The update goes directly to the DAO. A failure there only surfaces through the catch
            // block below.
            dilutionRateDao.update(dilutionRate);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, dilutionRate);
        }
    }

    @Override
    public DilutionRate getDilutionRate(Long dilutionRateId) throws ServiceException {
        LOGGER.debug("getDilutionRate({})", dilutionRateId);
        try {
            // The value found by the DAO is returned as is, with no further mapping in this layer.
            return dilutionRateDao.findById(dilutionRateId);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, dilutionRateId);
        }
    }

}
