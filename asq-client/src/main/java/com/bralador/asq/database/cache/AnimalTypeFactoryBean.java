/*
 * Lazily loads animal types from AnimalTypeService into a map keyed by id, which Spring gets as
 * this FactoryBean's product and callers get through the getters. The map is built on first access
 * and kept until resetCache sets it to null. reInitCache then rebuilds it at once rather than on
 * the next read.
 */
package com.bralador.asq.database.cache;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.AnimalTypeService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.AnimalType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * FactoryBean for AnimalTypes
 */
@Component
public class AnimalTypeFactoryBean extends AbstractCacheBean<Long, AnimalType> {
   
    private static final Logger LOGGER = LoggerFactory.getLogger(AnimalTypeFactoryBean.class);
    private Map<Long, AnimalType> animalTypeMap;

    @Override
    public Map<Long, AnimalType> getObject() {
        return getAnimalTypeMap();
    }

    public Map<Long, AnimalType> getAnimalTypeMap() {

        if (animalTypeMap == null) {
            // The empty map is stored before the fetch. A ServiceException is therefore only
            // logged and the empty map stays cached, with no retry until resetCache.
            animalTypeMap = new HashMap<>();
            List<AnimalType> animalTypes = null;
            try {
                AnimalTypeService animalTypeService = ApplicationContext.getBean(AnimalTypeService.class);
                animalTypes = animalTypeService.getAnimalTypes();                
            } catch (ServiceException exc) {
                LOGGER.error(exc.getMessage(), exc);
            }

            if (animalTypes != null) {
                for (AnimalType animalType : animalTypes) {
                    // If the service returns the same id twice, the later entry wins.
                    animalTypeMap.put(animalType.getId(), animalType);
                }
            }
        }
        return animalTypeMap;
    }

    public AnimalType getDefaultAnimalType() {
        AnimalType animalType = null;
        // Takes the first flagged entry in HashMap iteration order, so with several defaults the
        // choice is not fixed. Returns null when none is flagged or the load failed.
        for (Map.Entry<Long, AnimalType> entry : getAnimalTypeMap().entrySet()) {
            if (entry.getValue().getDefaultAnimalType()) {
                animalType = entry.getValue();
                break;
            } 
        }
        return animalType;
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
        animalTypeMap = null;
    }

    @Override
    public void reInitCache() {
        getAnimalTypeMap();
    }
}
