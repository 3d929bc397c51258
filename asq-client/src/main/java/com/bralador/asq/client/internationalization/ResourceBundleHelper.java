/*
 * Singleton that gets the translations bundle for the current user's locale, loaded through an
 * AsqDbControl, and that can empty the JDK bundle cache.
 */
package com.bralador.asq.client.internationalization;

import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceBundleHelper {

	private static final Logger LOGGER = LoggerFactory.getLogger(AsqDbResources.class);

	private static final ResourceBundleHelper INSTANCE = new ResourceBundleHelper();

	public static ResourceBundleHelper getInstance() {
		return INSTANCE;
	}

	private ResourceBundleHelper() {
		// private - access trough getInstance
	}

	/**
	 * The locale comes from AsqLocale.getUserLocale, so a session with no active locale gets the
	 * English bundle.
	 */
	public ResourceBundle obtainSystemBundle() {
		ResourceBundle translations = ResourceBundle.getBundle(ResourceBundles.TRANSLATIONS.getBundleName(),
				AsqLocale.getUserLocale(), new AsqDbControl());

		return translations;
	}

	/**
	 * The JDK cache is cleared for bundles loaded by the caller's class loader, so the next
	 * obtainSystemBundle call builds the bundle again instead of reusing the cached one.
	 */
	public void resetSystemBundle() {
		ResourceBundle.clearCache();
	}

}
