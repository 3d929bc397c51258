/*
 * Caches, per liner id, a map from parameter id to BigDecimal value obtained from
 * LinerParameterValueService. The map is fetched on first read and kept until resetCache, and
 * reInitCache triggers the fetch right after a reset.
 */
package com.bralador.asq.database.cache;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.milking.LinerParameterValueService;
import com.bralador.asq.client.web.service.ServiceException;

import java.math.BigDecimal;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * FactoryBean  for Liner -> List of ParamId, Value Map 
 */
@Component
public class LinerGuideScoreMetaDataFactoryBean extends AbstractCacheBean<Long, Map<Long, BigDecimal>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(LinerGuideScoreMetaDataFactoryBean.class);
    private Map<Long, Map<Long, BigDecimal>> linerGuideScoreMetaDataMap;

    @Override
    public Map<Long, Map<Long, BigDecimal>> getObject() {
        return getLinerGuideScoreMetaDataMap();
    }

    public Map<Long, Map<Long, BigDecimal>> getLinerGuideScoreMetaDataMap() {
        if (linerGuideScoreMetaDataMap == null) {
            final LinerParameterValueService linerParameterValueService = ApplicationContext.getBean(LinerParameterValueService.class);
            
            try {
                // The cache stores the map returned by the service itself, so every caller of the
                // getter shares that one instance.
                linerGuideScoreMetaDataMap = linerParameterValueService.getAllValuesMappedByLiner();
                LOGGER.debug("Fetched metadata for {} liners.", linerGuideScoreMetaDataMap.keySet());
            } catch (ServiceException ex) {
                // On a ServiceException the field stays null. This read then returns null after
                // logging, and the next read calls the service again.
                LOGGER.error(ex.getMessage(), ex);
            }
        }
        return linerGuideScoreMetaDataMap;
    }


    @Override
    public Class<Map> getObjectType() {
        return Map.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public void resetCache() {
        linerGuideScoreMetaDataMap = null;
    }

    @Override
    public void reInitCache() {
        getLinerGuideScoreMetaDataMap();
    }
}
