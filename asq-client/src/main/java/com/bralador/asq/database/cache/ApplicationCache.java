/*
 * Holds one registry that maps each cache bean's concrete class to the Spring bean of that class,
 * so callers can fetch a typed cache bean and clear or reload all of them together. The singleton
 * is created when the class is initialised, and its constructor pulls every bean from
 * ApplicationContext at that moment. clearCache only drops the data, so each bean reloads on its
 * next read. resetCache drops the data and reloads it at once.
 */
package com.bralador.asq.database.cache;

import com.bralador.asq.client.ApplicationContext;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Create Spring's beans easily accessible.
 * 
 * Easier to manage beans as cache by having a common interface {@link com.bralador.asq.database.cache.CacheBean}
 * that we implement by all cache bean
 * In addition the interface is more typesafe than using getBeans() in the ApplicationContext.
 */
public class ApplicationCache {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationCache.class);

    private static final ApplicationCache INSTANCE = new ApplicationCache();

    /**
     * Raw keys, so lookups must use the exact concrete class registered here.
     */
    private final Map<Class, AbstractCacheBean> caches = new HashMap<>();

    /**
     * A new cache bean must be registered here. Otherwise getCacheBean returns null for it, and
     * neither clearCache nor resetCache reaches it.
     */
    private ApplicationCache() {
        caches.put(ConsumableEntityTypeFactoryBean.class, ApplicationContext.getBean(ConsumableEntityTypeFactoryBean.class));
        caches.put(ConsumableTypeFactoryBean.class, ApplicationContext.getBean(ConsumableTypeFactoryBean.class));
        caches.put(InstanceKeyMapFactoryBean.class, ApplicationContext.getBean(InstanceKeyMapFactoryBean.class));
        caches.put(ParamsFactoryBean.class, ApplicationContext.getBean(ParamsFactoryBean.class));
        caches.put(TranslationMapFactoryBean.class, ApplicationContext.getBean(TranslationMapFactoryBean.class));
        caches.put(VisitTypeFactoryBean.class, ApplicationContext.getBean(VisitTypeFactoryBean.class));
        caches.put(ComponentToComponentCompatibilityFactoryBean.class, ApplicationContext.getBean(ComponentToComponentCompatibilityFactoryBean.class));
        caches.put(ComponentToConsumableCompatibilityFactoryBean.class, ApplicationContext.getBean(ComponentToConsumableCompatibilityFactoryBean.class));
        caches.put(ConsumableToComponentCompatibilityFactoryBean.class, ApplicationContext.getBean(ConsumableToComponentCompatibilityFactoryBean.class));
        caches.put(ConsumableToConsumableCompatibilityFactoryBean.class, ApplicationContext.getBean(ConsumableToConsumableCompatibilityFactoryBean.class));
        caches.put(DefaultComponentForModelFactoryBean.class, ApplicationContext.getBean(DefaultComponentForModelFactoryBean.class));
        caches.put(LinerGuideScoreMetaDataFactoryBean.class, ApplicationContext.getBean(LinerGuideScoreMetaDataFactoryBean.class));
        caches.put(AnimalTypeFactoryBean.class, ApplicationContext.getBean(AnimalTypeFactoryBean.class));        
    }

    public static ApplicationCache getInstance() {
        return INSTANCE;
    }
    
    public <T extends CacheBean> T getCacheBean(Class<T> clazz) {
        // Class.cast passes null through, so an unregistered class, or an interface such as
        // CacheBean itself, yields null rather than an exception.
        return clazz.cast(caches.get(clazz));
    }

    public void clearCache() {
        caches.entrySet().stream().forEach((e) -> {
            if (e != null && e.getValue() != null) {
                LOGGER.debug("Clearing cache for {}.", e.getKey());
                e.getValue().resetCache();
            }
        });
    }

    public void resetCache() {
        caches.entrySet().stream().forEach((e) -> {
            LOGGER.debug("Resetting cache for {}.", e.getKey());
            // The reset must come before reInitCache, because each bean's reInitCache only fetches
            // when its field is null. In the other order it would just return the old data.
            e.getValue().resetCache();

            LOGGER.debug("Re-initializing cache for {}.", e.getKey());
            e.getValue().reInitCache();
        });
    }
}
