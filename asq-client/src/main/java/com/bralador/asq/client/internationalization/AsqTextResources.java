/*
 * Builds a resource bundle from the classpath file /bundles/asq.properties, which is loaded
 * through PropertiesUtil. Every property becomes one key/value pair.
 */
package com.bralador.asq.client.internationalization;

import com.bralador.asq.client.util.PropertiesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ListResourceBundle;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsqTextResources extends ListResourceBundle {

	private static final Logger LOGGER = LoggerFactory.getLogger(AsqTextResources.class);
	
	private static final int DIMENSION_SIZE_KEY_VALUE = 2;

	@Override
	protected Object[][] getContents() {
		// A failure to read the file is only logged. The contents are then read back through
		// getProperties, so load has to run before that call.
		try (InputStream inputStream = getClass().getResourceAsStream("/bundles/asq.properties")) {
			PropertiesUtil.load(inputStream);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		Properties properties = PropertiesUtil.getProperties();
		Object[][] contents = new Object[properties.size()][DIMENSION_SIZE_KEY_VALUE];
		final Set<Object> keySet = properties.keySet();
		// The row index follows the key set's iteration order, which carries no meaning because
		// lookups are made by key.
		int i = 0;
		for (final Object key : keySet) {
			final String value = properties.getProperty((String) key);
			contents[i][0] = key;
			contents[i][1] = value;
			i++;
		}
		return contents;
	}

}
