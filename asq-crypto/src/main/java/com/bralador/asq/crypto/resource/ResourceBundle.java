/*
 * Loads application.properties through the thread's context class loader once, at construction,
 * then answers property lookups from it and resolves resource names to file paths.
 */
package com.bralador.asq.crypto.resource;

import com.bralador.asq.crypto.util.InitializationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

public class ResourceBundle {
	
	private PropertyResourceBundle propertyResourceBundle;
	
	public ResourceBundle() {
		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream("application.properties");
		try {
			propertyResourceBundle = new PropertyResourceBundle(is);
		} catch (IOException e) {
			throw new InitializationException(e);
		}
	}
	
	public String getPropertyValue(String propertyName) {
		// An unknown property name raises MissingResourceException from PropertyResourceBundle.
		return propertyResourceBundle.getString(propertyName);
	}

	public String getResourceAbsolutePath(String resourceName) {
		return Thread.currentThread().getContextClassLoader().getResource(resourceName).getFile();
	}
}
