/*
 * Caches, per consumable id, the ids of consumables that ConsumableService defines as compatible
 * with it. The map is fetched on first read and held until resetCache. getObject, the public
 * getter and reInitCache all share this one lazy load.
 */
package com.bralador.asq.database.cache;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.milking.ConsumableService;

import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * FactoryBean for consumable to consumable compatibilities
 */
@Component
public class ConsumableToConsumableCompatibilityFactoryBean extends AbstractCacheBean<Long, Set<Long>> {

    private Map<Long, Set<Long>> availableCompatibilities;

    @Override
    public Map<Long, Set<Long>> getObject() {
        return getAvailableCompatibilities();
    }

    public Map<Long, Set<Long>> getAvailableCompatibilities() {
        // Service exceptions are not caught and reach the caller. The field stays null, so the
        // fetch is tried again on the next read.
        if (availableCompatibilities == null) {
            final ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
            availableCompatibilities = consumableService.getDefinedConsumableToConsumableCompatibilities();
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
