/*
 * Builds a map from consumable type id to ConsumableType out of ConsumableService's list on first
 * read, and holds it until resetCache sets the field to null. reInitCache forces the build right
 * after a reset.
 */
package com.bralador.asq.database.cache;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.database.entities.ConsumableType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * FactoryBean for ConsumableTypes
 */
@Component
public class ConsumableTypeFactoryBean extends AbstractCacheBean<Long, ConsumableType> {

    private Map<Long, ConsumableType> consumableTypeMap;

    @Override
    public Map<Long, ConsumableType> getObject() {
        return getConsumableTypeMap();
    }

    public Map<Long, ConsumableType> getConsumableTypeMap() {

        if (consumableTypeMap == null) {
            // The map is stored before the fetch. If getConsumableTypes throws, the exception
            // reaches the caller but the empty map stays cached, so later reads return it with no
            // retry until reset.
            consumableTypeMap = new HashMap<>();
            final ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
            final List<ConsumableType> consumableTypes = consumableService.getConsumableTypes();

            for (final ConsumableType consumableType : consumableTypes) {
                // Keyed by getConsumableTypeId, so a repeated id keeps the last type in the list.
                consumableTypeMap.put(consumableType.getConsumableTypeId(), consumableType);
            }
        }
        return consumableTypeMap;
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
        consumableTypeMap = null;
    }

    @Override
    public void reInitCache() {
        getConsumableTypeMap();
    }
}
