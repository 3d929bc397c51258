/*
 * Spring service bean for liner parameter values. Create, update and lookup by id go to
 * LinerParameterValueDao, with each exception turned into a service exception.
 * getAllValuesMappedByLiner reads every liner guide score and every parameter value and combines
 * them into a per-liner table of scores keyed by liner guide parameter id. That method performs
 * both reads in sequence and has no try block, so DAO exceptions reach the caller unchanged.
 */
package com.bralador.asq.client.service.milking.impl;

import com.bralador.asq.client.service.milking.LinerParameterValueService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.LinerGuideScoreDao;
import com.bralador.asq.database.dao.LinerParameterValueDao;
import com.bralador.asq.database.entities.LinerGuideScore;
import com.bralador.asq.database.entities.LinerParameterValue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service(value = "linerParameterValueService")
@DependsOn({"linerParameterValueDao", "linerGuideScoreDao"})
public class LinerParameterValueServiceImpl implements LinerParameterValueService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LinerParameterValueServiceImpl.class);

    @Autowired
    private LinerParameterValueDao linerParameterValueDao;

    @Autowired
    private LinerGuideScoreDao linerGuideScoreDao;

    @Override
    public void create(final LinerParameterValue linerParameterValue) throws ServiceException {
        LOGGER.debug("create({})", linerParameterValue);
        try {
            linerParameterValueDao.insert(linerParameterValue);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, linerParameterValue);
        }
    }

    @Override
    public void update(final LinerParameterValue linerParameterValue) throws ServiceException {
        LOGGER.debug("update({})", linerParameterValue);
        try {
            linerParameterValueDao.update(linerParameterValue);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, linerParameterValue);
        }
    }

    @Override
    public LinerParameterValue getLinerParameterValue(Long linerParameterValueId) throws ServiceException {
        LOGGER.debug("getLinerParameterValue({})", linerParameterValueId);
        try {
            return linerParameterValueDao.findById(linerParameterValueId);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, linerParameterValueId);
        }
    }

    @Override
    public Map<Long, Map<Long, BigDecimal>> getAllValuesMappedByLiner() throws ServiceException {
        LOGGER.debug("getAllValuesMappedByLiner()");
        // The outer key is the liner id, the inner key is the liner guide parameter id, and the
        // value is the chosen score.
        final Map<Long, Map<Long, BigDecimal>> result = new HashMap<>();
        List<LinerGuideScore> linerGuideScores = linerGuideScoreDao.getAllRecords();
        Map<Long, BigDecimal> teatSizingScores = new HashMap<>();
        for (LinerGuideScore linerGuideScore : linerGuideScores) {
            // Scores are keyed by liner guide parameter id. If two scores share an id, the one
            // read later overwrites the earlier one.
            teatSizingScores.put(linerGuideScore.getLinerGuideParameterId(), linerGuideScore.getScore());
        }
        final List<LinerParameterValue> linerParameterValues = linerParameterValueDao.getAllRecords();
        for (LinerParameterValue linerParameterValue : linerParameterValues) {
            // A value with no valueParameterId keeps its own value. Otherwise its score is looked
            // up by that id, falling back to ZERO only when the id is absent. Example: with scores
            // {7=2.5}, a value with valueParameterId 7 gets 2.5, one with 8 gets 0, and one with
            // null and value 10 gets 10.
            final BigDecimal score = linerParameterValue.getValueParameterId() == null ? linerParameterValue.getValue()
                    : (teatSizingScores.containsKey(linerParameterValue.getValueParameterId()) 
                    ? teatSizingScores.get(linerParameterValue.getValueParameterId()) : BigDecimal.ZERO);
            final Map<Long, BigDecimal> linerScoreMetadata;
            // The inner map is created the first time a liner id is seen and reused afterwards, so
            // all values of one liner end up in one map.
            if (result.containsKey(linerParameterValue.getLinerId())) {
                linerScoreMetadata = result.get(linerParameterValue.getLinerId());
            } else {
                linerScoreMetadata = new HashMap<>();
                result.put(linerParameterValue.getLinerId(), linerScoreMetadata);
            }
            // A second value for the same liner and parameter replaces the first.
            linerScoreMetadata.put(linerParameterValue.getLinerGuideParameterId(), score);
        }
        return result;
    }

}
