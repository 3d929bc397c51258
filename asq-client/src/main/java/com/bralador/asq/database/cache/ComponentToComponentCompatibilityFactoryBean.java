/*
 * Caches the map from a group-and-subsystem key to its compatible group-and-subsystem keys,
 * fetched from CompatibilityService on first read and dropped by resetCache. The Spring
 * FactoryBean methods expose the same map as a singleton Map product.
 */
package com.bralador.asq.database.cache;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.quotation.CompatibilityService;
import com.bralador.asq.database.entities.GroupAndSubsystemKey;

import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * FactoryBean for component to component compatibilities
 */
@Component
public class ComponentToComponentCompatibilityFactoryBean extends AbstractCacheBean<GroupAndSubsystemKey, Set<GroupAndSubsystemKey>> {

    private Map<GroupAndSubsystemKey, Set<GroupAndSubsystemKey>> availableGroupToSubSystemCompatibilities;

    @Override
    public Map<GroupAndSubsystemKey, Set<GroupAndSubsystemKey>> getObject() {
        return getAvailableGroupToSubSystemCompatibilities();
    }

    public Map<GroupAndSubsystemKey, Set<GroupAndSubsystemKey>> getAvailableGroupToSubSystemCompatibilities() {
        // No exception handling here. A failing fetch propagates to the caller and leaves the
        // field null, so the next read tries again, and a null result from the service is likewise
        // fetched again on every read.
        if (availableGroupToSubSystemCompatibilities == null) {
            CompatibilityService compatibilityService = ApplicationContext.getBean(CompatibilityService.class);
            availableGroupToSubSystemCompatibilities = compatibilityService.fetchAvailableGroupToSubSystemCompatibilities();
        }
        return availableGroupToSubSystemCompatibilities;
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
        availableGroupToSubSystemCompatibilities = null;
    }

    @Override
    public void reInitCache() {
        // Loads only if resetCache ran first. Otherwise it returns at once without touching the
        // cached map.
        getAvailableGroupToSubSystemCompatibilities();
    }
}
