/*
 * Caches class lookups on top of the loader that loaded this class. A single instance is shared
 * through getInstance. Each name's outcome is remembered, whether it is a class or a failure, so
 * later requests for that name are answered from memory.
 */
package com.bralador.asq.client.ui;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class loader shared by every AsqFxmlLoader. FXMLLoader asks its class loader for each element
 * and import of every FXML file, so this loader remembers both the classes found and the names
 * that could not be found, and asks the parent loader only once per name.
 */
public class AsqFxmlClassLoader extends ClassLoader {

	/**
	 * Created eagerly when the class is initialised.
	 */
	private static final AsqFxmlClassLoader INSTANCE = new AsqFxmlClassLoader();

	/**
	 * Concurrent collections let several threads read and fill the caches without extra locking.
	 */
	private final Map<String, Class<?>> classes = new ConcurrentHashMap<>();

	private final Set<String> notFound = ConcurrentHashMap.newKeySet();

	public static AsqFxmlClassLoader getInstance() {
		return INSTANCE;
	}

	/**
	 * The parent is the loader of this class, so FXML code resolves the same classes as the rest
	 * of the client.
	 */
	private AsqFxmlClassLoader() {
		// private - access trough getInstance
		super(AsqFxmlClassLoader.class.getClassLoader());
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		// Positive hits are checked first, then remembered misses, and only then is the parent
		// asked.
		Class<?> result = classes.get(name);
		if (result != null) {
			return result;
		}
		if (notFound.contains(name)) {
			throw new ClassNotFoundException(name);
		}

		try {
			result = super.loadClass(name, resolve);
		} catch (ClassNotFoundException e) {
			// The miss is remembered before rethrowing, so a later request for the same name
			// throws at once.
			notFound.add(name);
			throw e;
		}
		// Only classes the parent actually found are cached.
		classes.put(name, result);
		return result;
	}
}
