/*
 * An FXMLLoader that finds its FXML by classpath resource path through the thread context class
 * loader and loads classes named in the FXML through the shared AsqFxmlClassLoader instance.
 */
package com.bralador.asq.client.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;

public class AsqFxmlLoader extends FXMLLoader {

	private final String resourceLocation;

	public AsqFxmlLoader(String resourceLocation) {
		super.setClassLoader(AsqFxmlClassLoader.getInstance());

		this.resourceLocation = resourceLocation;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		setLocation(cl.getResource(resourceLocation));
	}

	public AsqFxmlLoader(String resourceLocation, ResourceBundle resources) {
		setResources(resources);
		super.setClassLoader(AsqFxmlClassLoader.getInstance());

		this.resourceLocation = resourceLocation;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		setLocation(cl.getResource(resourceLocation));
	}

	/**
	 * Opens the stream from the same resource path at load time, on the calling thread's context
	 * class loader, while the location URL set in the constructor is kept for resolving relative
	 * references.
	 */
	@Override
	public Object load() throws IOException {

		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		InputStream result = cl.getResourceAsStream(resourceLocation);

		return super.load(result);
	}
}
