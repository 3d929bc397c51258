package com.bralador.asq.database.cache;

/**
 * Interface for Spring beans which contain cached data.
 */
public interface CacheBean {

    /**
     * Sets the cached data to <code>null</code>.
     */
    void resetCache();

    /**
     * Force a first fetch of the cache data.
     * When initializing a spring bean we may not want to wait for the cache data to be fetched for the
     * first time so we can force the initialization.
     */
    void reInitCache();
}
