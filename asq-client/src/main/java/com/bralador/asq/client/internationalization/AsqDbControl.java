/*
 * A ResourceBundle.Control that makes ResourceBundle.getBundle build the translations in code
 * instead of searching for files. getFormats limits the lookup to the class format.
 * getCandidateLocales and getFallbackLocale restrict it to the requested locale alone. newBundle
 * then creates the pair of bundles for that locale.
 */
package com.bralador.asq.client.internationalization;

import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Builds the translations bundle for a locale: an AsqDbResources with the database translations of
 * that locale's language, whose parent is the file bundle (AsqTextResources, /bundles/asq.properties)
 * that answers every key the database lacks. Only the requested locale is built; there is no
 * fallback to the default locale, since AsqDbResources already falls back to the first language.
 */
public class AsqDbControl extends ResourceBundle.Control {

	@Override
	public List<String> getFormats(final String baseName) {
		return FORMAT_CLASS;
	}

	@Override
	public List<Locale> getCandidateLocales(final String baseName, final Locale locale) {
		return List.of(locale);
	}

	@Override
	public Locale getFallbackLocale(final String baseName, final Locale locale) {
		return null;
	}

	@Override
	public ResourceBundle newBundle(final String baseName, final Locale locale, final String format,
			final ClassLoader loader, final boolean reload) {
		// baseName, format, loader and reload are ignored, and every call creates a new file
		// bundle as the parent.
		return new AsqDbResources(locale, new AsqTextResources());
	}
}
