/*
 * Loads consumable entity types from ConsumableEntityTypeService into a map keyed by id on first
 * read, and keeps it until resetCache sets the field to null. getObject and reInitCache both go
 * through the same getter, so Spring and ApplicationCache see one map instance until the next
 * reset.
 */
package com.bralador.asq.database.cache;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.milking.ConsumableEntityTypeService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.ConsumableEntityType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * FactoryBean for ConsumableEntityTypes
 */
@Component
public class ConsumableEntityTypeFactoryBean extends AbstractCacheBean<Long, ConsumableEntityType> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConsumableEntityTypeFactoryBean.class);
    private Map<Long, ConsumableEntityType> consumableEntityTypeMap;

    @Override
    public Map<Long, ConsumableEntityType> getObject() {
        return getConsumableEntityTypeMap();
    }

    public Map<Long, ConsumableEntityType> getConsumableEntityTypeMap() {

        if (consumableEntityTypeMap == null) {
            // The map is assigned before the service call, so a ServiceException is logged and an
            // empty map stays cached. Later reads return that empty map without retrying until
            // resetCache.
            consumableEntityTypeMap = new HashMap<>();
            List<ConsumableEntityType> consumableEntityTypes = null;
            try {
                final ConsumableEntityTypeService consumableEntityTypeService = ApplicationContext.getBean(ConsumableEntityTypeService.class);
                consumableEntityTypes = consumableEntityTypeService.getConsumableEntityTypes();
            } catch (final ServiceException e) {
                LOGGER.error(e.getMessage(), e);
            }

            // A null list from the service is handled like a failure and also leaves the map
            // empty.
            if (consumableEntityTypes != null) {
                for (final ConsumableEntityType consumableEntityType : consumableEntityTypes) {
                    // When two types share an id, the one later in the list replaces the earlier
                    // one.
                    consumableEntityTypeMap.put(consumableEntityType.getId(), consumableEntityType);
                }
            }
        }
        return consumableEntityTypeMap;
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
        consumableEntityTypeMap = null;
    }

    @Override
    public void reInitCache() {
        getConsumableEntityTypeMap();
    }
}
