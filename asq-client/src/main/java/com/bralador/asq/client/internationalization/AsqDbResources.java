/*
 * Builds the resource bundle for one locale from the UI translation rows stored in the database.
 * getContents turns the locale's language tag into a language id and loads that language's rows.
 * It then logs the parent's keys that have no row and returns the rows as key/value pairs. A key
 * that this bundle lacks is looked up in the parent set by the constructor.
 */
package com.bralador.asq.client.internationalization;

import com.bralador.asq.client.service.LanguageService;
import com.bralador.asq.client.service.UiTranslationService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Language;
import com.bralador.asq.database.entities.UiTranslation;
import com.bralador.asq.utils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsqDbResources extends ListResourceBundle implements Serializable {

	private static final long serialVersionUID = -4635825296350428657L;

	private static final Logger LOGGER = LoggerFactory.getLogger(AsqDbResources.class);

	private static final int DIMENSION_SIZE_KEY_VALUE = 2;

	private final Locale locale;

	public AsqDbResources(final Locale locale, final ResourceBundle parent) {
		this.locale = locale;
		setParent(parent);
	}

	@Override
	protected Object[][] getContents() {
		// When no Language matches the locale's tag, the lookup keeps the fallback id 1 instead of
		// failing.
		Long languageId = 1L;
		UiTranslationService uiTranslationService = new UiTranslationService();
		LanguageService languageService = new LanguageService();
		String languageCode = locale.toLanguageTag();

		Language language = languageService.getLanguageByLanguageCode(languageCode);
		if (language != null) {
			languageId = language.getId();
		}

		List<UiTranslation> uiTranslations = new ArrayList<>();

		// A service failure is only logged, so the list stays empty; the bundle then has no
		// entries and every lookup goes to the parent.
		try {
			uiTranslations = uiTranslationService.getUiTranslationsByLanguage(languageId);
		} catch (ServiceException e) {
			LOGGER.error(e.getMessage(), e);
		}
	

		// Check for missing translations
		Set<String> missingKeys = new HashSet<>(parent.keySet());
		// The set built just above reads parent.keySet(), so a parent must have been given. Each
		// key that has a database row is removed from that set. For example, parent keys {a, b, c}
		// with rows for a and c leave {b} as missing.
		for (UiTranslation dbTranslation: uiTranslations) {
			missingKeys.remove(dbTranslation.getTranslationKey());
		}
		// Only the count of missing keys is logged as a warning; the individual keys appear at
		// debug level.
		if (!CollectionUtils.isEmpty(missingKeys)) {
			LOGGER.warn("{} UI translations are missing for language code {} in Central Application.", missingKeys.size(), languageCode);
			for (String missingKey: missingKeys) {
				LOGGER.debug("Missing: {}", missingKey);
			}
		}

		// Each row becomes one two-column entry, holding the key at index 0 and the value at index
		// 1, in the order the service returned the rows.
		Object[][] contents = new Object[uiTranslations.size()][DIMENSION_SIZE_KEY_VALUE];
		for (int i = 0; i < uiTranslations.size(); i++) {
			UiTranslation uiTranslation = uiTranslations.get(i);
			contents[i][0] = uiTranslation.getTranslationKey();
			contents[i][1] = uiTranslation.getTranslationValue();
		}

		return contents;
	}

}
