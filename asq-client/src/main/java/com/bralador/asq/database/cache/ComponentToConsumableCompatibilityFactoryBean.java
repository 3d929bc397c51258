/*
 * Caches, for each group-and-subsystem key, the set of consumable ids that ConsumableService
 * defines as compatible. The map is fetched lazily on first read and dropped by resetCache.
 * reInitCache reloads only after such a reset, since the getter skips the fetch while the field is
 * set.
 */
package com.bralador.asq.database.cache;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.database.entities.GroupAndSubsystemKey;

import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * FactoryBean for component to consumable compatibilities
 */
@Component
public class ComponentToConsumableCompatibilityFactoryBean extends AbstractCacheBean<GroupAndSubsystemKey, Set<Long>> {

    private Map<GroupAndSubsystemKey, Set<Long>> availableCompatibilities;

    @Override
    public Map<GroupAndSubsystemKey, Set<Long>> getObject() {
        return getAvailableCompatibilities();
    }

    public Map<GroupAndSubsystemKey, Set<Long>> getAvailableCompatibilities() {
        // Exceptions from the service propagate to the caller and leave the field null, so each
        // later read retries the fetch. A null result is also fetched again each time.
        if (availableCompatibilities == null) {
            final ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
            availableCompatibilities = consumableService.getDefinedComponentToConsumableCompatibilities();
        }
        return availableCompatibilities;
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
        availableCompatibilities = null;
    }

    @Override
    public void reInitCache() {
        getAvailableCompatibilities();
    }
}
