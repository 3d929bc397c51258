/*
 * Holds a language's id, translation key id, name and code, copied from a Language entity. It can
 * turn these into a java.util.Locale or back into a Language. Its static helpers read the active
 * locale from the UserSession singleton. When no locale is active, getUserLocale falls back to
 * English and getUserLanguageCode falls back to "en".
 */
package com.bralador.asq.client.internationalization;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.database.entities.Language;

import java.util.Locale;

public class AsqLocale {
	
	public static final String DEFAULT_LANGUAGE_CODE = "en";
	
	public static final Locale DEFAULT_LOCALE = Locale.ENGLISH;
	
	private final Long languageId;
	
	private Long translationKeyId;
	
	private String language;
	
	private String languageCode;
	
	/**
	 * The entity is read straight away, so it must not be null.
	 */
	public AsqLocale(final Language language) {
		this.languageId = language.getId();
		this.translationKeyId = language.getTranslationKeyId();
		this.language = language.getName();
		this.languageCode = language.getLanguageCode();
	}

	public Long getTranslationKeyId() {
		return translationKeyId;
	}

	public void setTranslationKeyId(final Long translationKeyId) {
		this.translationKeyId = translationKeyId;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(final String language) {
		this.language = language;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(final String languageCode) {
		this.languageCode = languageCode;
	}

	@Override
	public String toString() {
		return this.language + " - " + this.languageCode;
	}
	
	/**
	 * The code is parsed as a language tag, such as "de" or "en-US". An ill-formed tag does not
	 * throw; it produces a locale built from whatever part of the tag could be parsed.
	 */
	public Locale toLocale() {
		return Locale.forLanguageTag(this.languageCode);
	}
	
	/**
	 * The display name is not passed on, so the returned Language carries only the id, the
	 * translation key id and the code.
	 */
	public Language toLanguage() {
		return new Language(this.languageId, this.translationKeyId, this.languageCode);
	}
	
	public static Locale getUserLocale() {
		return UserSession.getInstance().getActiveLocale() == null ? AsqLocale.DEFAULT_LOCALE
				: UserSession.getInstance().getActiveLocale().toLocale();
	}

	
	/**
	 * Unlike the two helpers beside it, this one has no default and returns null when the session
	 * has no active locale.
	 */
	public static AsqLocale getUserAsqLocale() {
		return UserSession.getInstance().getActiveLocale();
	}
	
	public static String getUserLanguageCode() {
		return UserSession.getInstance().getActiveLocale() == null ? AsqLocale.DEFAULT_LANGUAGE_CODE
				: UserSession.getInstance().getActiveLocale().getLanguageCode();
	}
	
}
