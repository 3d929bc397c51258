/*
 * Caches, per model id, the set of component compatibility keys that ComponentService returns as
 * that model's defaults. The map is fetched on first read and kept until resetCache. Spring gets
 * the same map as a singleton Map product through getObject.
 */
package com.bralador.asq.database.cache;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.quotation.ComponentService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.ComponentCompatibilityKey;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * FactoryBean for the default components of each model
 */
@Component
public class DefaultComponentForModelFactoryBean extends AbstractCacheBean<Long, Set<ComponentCompatibilityKey>> {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ComponentToComponentCompatibilityFactoryBean.class);
    private Map<Long, Set<ComponentCompatibilityKey>> defaultComponentForModelMap;

    @Override
    public Map<Long, Set<ComponentCompatibilityKey>> getObject() {
        return getDefaultComponentForModelMap();
    }

    public Map<Long, Set<ComponentCompatibilityKey>> getDefaultComponentForModelMap() {
        if (defaultComponentForModelMap == null) {
            ComponentService componentService = ApplicationContext.getBean(ComponentService.class);
            // The field is assigned only by a successful fetch. After a logged ServiceException it
            // stays null, so this call returns null and each later read tries the service again,
            // unlike the caches that store an empty map first.
            try{
                defaultComponentForModelMap = componentService.fetchDefaultComponentsForModel();
            } catch (ServiceException ex) {
                LOGGER.error(ex.getMessage(), ex);
            }
        }
        return defaultComponentForModelMap;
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
        defaultComponentForModelMap = null;
    }

    @Override
    public void reInitCache() {
        getDefaultComponentForModelMap();
    }
}
