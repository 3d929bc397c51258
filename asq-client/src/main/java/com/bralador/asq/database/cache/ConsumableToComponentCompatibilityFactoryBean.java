/*
 * Caches, per consumable id, the set of group-and-subsystem keys that ConsumableService defines as
 * compatible, loading it on first read and keeping it until resetCache. It is the reverse
 * direction of the component-to-consumable cache, but each map comes from its own service call and
 * is reset on its own.
 */
package com.bralador.asq.database.cache;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.database.entities.GroupAndSubsystemKey;

import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * FactoryBean for consumable to component compatibilities
 */
@Component
public class ConsumableToComponentCompatibilityFactoryBean extends AbstractCacheBean<Long, Set<GroupAndSubsystemKey>> {

    private Map<Long, Set<GroupAndSubsystemKey>> availableCompatibilities;

    @Override
    public Map<Long, Set<GroupAndSubsystemKey>> getObject() {
        return getAvailableCompatibilities();
    }

    public Map<Long, Set<GroupAndSubsystemKey>> getAvailableCompatibilities() {
        // Errors from the service are not caught, so they reach the caller. The field stays null,
        // so the next read retries.
        if (availableCompatibilities == null) {
            final ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
            availableCompatibilities = consumableService.getDefinedConsumableToComponentCompatibilities();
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
