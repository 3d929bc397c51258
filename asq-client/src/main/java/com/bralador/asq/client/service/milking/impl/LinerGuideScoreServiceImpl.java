/*
 * Spring service bean that forwards liner guide score create, update and lookup by id to
 * LinerGuideScoreDao. Each method logs its argument at debug level. It then catches any exception
 * from the DAO and throws the one ExceptionFactory builds from the cause and that argument.
 */
package com.bralador.asq.client.service.milking.impl;

import com.bralador.asq.client.service.milking.LinerGuideScoreService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.LinerGuideScoreDao;
import com.bralador.asq.database.entities.LinerGuideScore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service(value = "linerGuideScoreService")
@DependsOn("linerGuideScoreDao")
public class LinerGuideScoreServiceImpl implements LinerGuideScoreService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LinerGuideScoreServiceImpl.class);

    @Autowired
    private LinerGuideScoreDao linerGuideScoreDao;

    @Override
    public void create(final LinerGuideScore linerGuideScore) throws ServiceException {
        LOGGER.debug("create({})", linerGuideScore);
        try {
            linerGuideScoreDao.insert(linerGuideScore);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, linerGuideScore);
        }
    }

    @Override
    public void update(final LinerGuideScore linerGuideScore) throws ServiceException {
        LOGGER.debug("update({})", linerGuideScore);
        try {
            // The score is passed directly to the DAO. Any failure surfaces only through the catch
            // block below.
            linerGuideScoreDao.update(linerGuideScore);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, linerGuideScore);
        }
    }

    @Override
    public LinerGuideScore getLinerGuideScore(Long linerGuideScoreId) throws ServiceException {
        LOGGER.debug("getLinerGuideScore({})", linerGuideScoreId);
        try {
            // The DAO's result for that id is returned as is.
            return linerGuideScoreDao.findById(linerGuideScoreId);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, linerGuideScoreId);
        }
    }

}
