/*
 * Loads every InstanceKey record through JdbcInstanceKeyDao on first read and indexes the records
 * by their instance key string. The map is kept until resetCache, and reInitCache rebuilds it
 * right after a reset.
 */
package com.bralador.asq.database.cache;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.database.dao.jdbc.JdbcInstanceKeyDao;
import com.bralador.asq.database.entities.InstanceKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * FactoryBean for a String -> InstanceKey Map
 */
@Component
public class InstanceKeyMapFactoryBean extends AbstractCacheBean<String, InstanceKey> {

    private Map<String, InstanceKey> instanceKeyMap;
    
    @Override
    public Map<String, InstanceKey> getObject() {
        return getInstanceKeyMap();
    }

    
    public Map<String, InstanceKey> getInstanceKeyMap() {
        if (instanceKeyMap == null) {
            // The map is assigned before the DAO call. If getAllRecords throws, the caller sees
            // the exception, but later reads get the cached empty map until the next reset.
            instanceKeyMap = new HashMap<>();
            final JdbcInstanceKeyDao instanceKeyDao = ApplicationContext.getBean(JdbcInstanceKeyDao.class);
            final List<InstanceKey> instanceKeys = instanceKeyDao.getAllRecords();

            for (final InstanceKey instanceKey : instanceKeys) {
                // Records sharing an instance key string leave only the last one in the map.
                instanceKeyMap.put(instanceKey.getInstanceKey(), instanceKey);
            }
        }
        return instanceKeyMap;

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
        instanceKeyMap = null;
    }

    @Override
    public void reInitCache() {
        getInstanceKeyMap();
    }
}
