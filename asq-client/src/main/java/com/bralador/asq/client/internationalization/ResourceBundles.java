/*
 * Each constant holds the base name that is passed to ResourceBundle lookups and returned by
 * getBundleName.
 */
package com.bralador.asq.client.internationalization;

/**
 * The resource bundles the application obtains by base name.
 */
public enum ResourceBundles {

	/**
	 * The UI translations: read from the database through AsqDbControl, with the file bundle
	 * /bundles/asq.properties as parent. The name only identifies the bundle in the
	 * ResourceBundle cache, so it must differ from the plain file bundle "bundles.asq".
	 */
	TRANSLATIONS("bundles.translations");

	/**
	 * Fixed per constant when the enum is initialised.
	 */
	private final String bundleName;

	ResourceBundles(final String bundleName) {
		this.bundleName = bundleName;
	}

	public String getBundleName() {
		return bundleName;
	}
}
