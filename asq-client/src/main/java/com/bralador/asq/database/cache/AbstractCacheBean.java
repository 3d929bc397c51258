package com.bralador.asq.database.cache;

import java.util.Map;

import org.springframework.beans.factory.FactoryBean;

/**
 * Abstract class that implements both {@link CacheBean} and {@link org.springframework.beans.factory.FactoryBean}
 *
 * @param <A> the first generic type for the Map
 * @param <B> the second generic type for the Map
 */
public abstract class AbstractCacheBean<A, B> implements FactoryBean<Map<A, B>>, CacheBean {

}
