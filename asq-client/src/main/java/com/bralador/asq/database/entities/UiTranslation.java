/*
 * Holds one translated UI string: the key, the language id and the text, plus the row id. There is
 * no equals or hashCode override, so finding a translation means comparing getTranslationKey and
 * getLanguageId explicitly.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

/**
 * The translation of one user interface key into one language.
 */
public class UiTranslation implements Serializable {

	private static final long serialVersionUID = 4115370184472607471L;

	private Long id;
	private Long languageId;
	private String translationKey;
	private String translationValue;

	public UiTranslation() {
	}

	/**
	 * Stores all four values as given, with no checks for null or empty input.
	 */
	public UiTranslation(Long id, Long languageId, String translationKey, String translationValue) {
		this.id = id;
		this.languageId = languageId;
		this.translationKey = translationKey;
		this.translationValue = translationValue;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getLanguageId() {
		return languageId;
	}

	public void setLanguageId(Long languageId) {
		this.languageId = languageId;
	}

	public String getTranslationKey() {
		return translationKey;
	}

	public void setTranslationKey(String translationKey) {
		this.translationKey = translationKey;
	}

	public String getTranslationValue() {
		return translationValue;
	}

	public void setTranslationValue(String translationValue) {
		this.translationValue = translationValue;
	}

	@Override
	public String toString() {
		// The dump includes the translated text itself, not only its key.
		return "UiTranslation{" + "id=" + id + ", languageId=" + languageId
				+ ", translationKey=" + translationKey + ", translationValue=" + translationValue + '}';
	}

}
