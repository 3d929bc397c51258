/*
 * Stores one translated text for a pair of language id and master data translation key id. It is a
 * plain bean without equals or hashCode, and nothing here stops two rows from holding the same
 * language and key.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

/**
 * The translation of one master data translation key into one language.
 */
public class MdTranslation implements Serializable {

	private static final long serialVersionUID = 313877998065013881L;

	private Long id;
	private Long languageId;
	private Long translationKeyId;
	/**
	 * The text is stored as given; an empty or null value is accepted here.
	 */
	private String translationValue;

	public MdTranslation() {
	}

	/**
	 * The argument order is id, languageId, translationKeyId, translationValue; both ids are
	 * Longs, so swapping them still compiles.
	 */
	public MdTranslation(Long id, Long languageId, Long translationKeyId, String translationValue) {
		this.id = id;
		this.languageId = languageId;
		this.translationKeyId = translationKeyId;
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

	public Long getTranslationKeyId() {
		return translationKeyId;
	}

	public void setTranslationKeyId(Long translationKeyId) {
		this.translationKeyId = translationKeyId;
	}

	public String getTranslationValue() {
		return translationValue;
	}

	public void setTranslationValue(String translationValue) {
		this.translationValue = translationValue;
	}

	@Override
	public String toString() {
		return "MdTranslation{" + "id=" + id + ", languageId=" + languageId
				+ ", translationKeyId=" + translationKeyId + ", translationValue=" + translationValue
				+ '}';
	}

}
