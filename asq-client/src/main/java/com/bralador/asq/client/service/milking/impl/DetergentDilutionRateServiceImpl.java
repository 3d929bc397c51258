/*
 * Spring service bean that passes detergent dilution rate records to DetergentDilutionRateDao,
 * both to insert them and to delete them by detergent id. Each call is logged at debug level, and
 * any exception from the DAO is replaced by the one ExceptionFactory.createServiceException builds
 * from the cause and the call's argument.
 */
package com.bralador.asq.client.service.milking.impl;

import com.bralador.asq.client.service.milking.DetergentDilutionRateService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DetergentDilutionRateDao;
import com.bralador.asq.database.entities.DetergentDilutionRate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service(value = "detergentDilutionRateService")
@DependsOn("detergentDilutionRateDao")
public class DetergentDilutionRateServiceImpl implements DetergentDilutionRateService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DetergentDilutionRateServiceImpl.class);

    @Autowired
    private DetergentDilutionRateDao detergentDilutionRateDao;

    @Override
    public void create(final DetergentDilutionRate detergentDilutionRate) throws ServiceException {
        LOGGER.debug("create({})", detergentDilutionRate);
        try {
            detergentDilutionRateDao.insert(detergentDilutionRate);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, detergentDilutionRate);
        }
    }

    @Override
    public void deleteByDetergentId(Long detergentId) throws ServiceException {
        LOGGER.debug("deleteByDetergentId({})", detergentId);
        try {
            // The DAO returns the number of deleted rows. Zero means no rate was linked to that
            // detergent id; it is only logged and is not treated as an error.
            final int affectedRows = detergentDilutionRateDao.deleteByDetergentId(detergentId);
            LOGGER.debug("deleteByDetergentId(). Rows affected: {}", affectedRows);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, detergentId);
        }
    }

}
