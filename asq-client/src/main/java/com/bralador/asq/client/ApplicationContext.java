package com.bralador.asq.client;

import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public final class ApplicationContext {

	/**
	 * Created eagerly during class initialization, so the first static call loads all the Spring
	 * XML files. If that load fails, the class fails to initialize and the error surfaces through
	 * that first caller.
	 */
	private static final ApplicationContext instance = new ApplicationContext();

	private final ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("classpath:/spring/*.xml");

	private ApplicationContext() {
	}

	private static ApplicationContext getInstance() {
		return instance;
	}

	/**
	 * Lookup by type alone, so Spring throws if the context holds no bean of that type or more
	 * than one.
	 */
	public static <T> T getBean(Class<T> requiredType) {
		return getInstance().ctx.getBean(requiredType);
	}

	public static <T> T getBean(String beanName, Class<T> requiredType) {
		return getInstance().ctx.getBean(beanName, requiredType);
	}

	public static org.springframework.context.ApplicationContext getContext() {
		return getInstance().ctx;
	}

	/**
	 * Clears the named caches of the context's cache manager. Names it does not hold are skipped.
	 */
	public static void evictCaches(String... cacheNames) {
		// The cache manager is fetched by type, so exactly one CacheManager bean must be defined.
		CacheManager cacheManager = getBean(CacheManager.class);
		for (String cacheName : cacheNames) {
			Cache cache = cacheManager.getCache(cacheName);
			if (cache != null) {
				cache.clear();
			}
		}
	}

}
