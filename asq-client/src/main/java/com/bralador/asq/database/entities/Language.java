/*
 * Holds a language by id and language code, with the translation key id and name inherited from
 * AbstractTranslatableEntity. Equality and hashCode rest on id alone, so two Language objects with
 * the same id but different codes are equal.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * A language the user interface and the master data can be shown in. The name comes from the translation key.
 */
public class Language extends AbstractTranslatableEntity implements Serializable {

	private static final long serialVersionUID = 1463266275936690483L;

	private Long id;
	private String languageCode;

	public Language() {
	}

	/**
	 * Leaves the inherited translationKeyId unset; use the three-argument constructor when a
	 * translation key id is known.
	 */
	public Language(Long id, String languageCode) {
		this.id = id;
		this.languageCode = languageCode;
	}

	public Language(Long id, Long translationKeyId, String languageCode) {
		this.id = id;
		this.translationKeyId = translationKeyId;
		this.languageCode = languageCode;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		// With id 2 the result is 31 * 7 + 2 = 219; a null id gives 217.
		hash = 31 * hash + Objects.hashCode(this.id);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final Language other = (Language) obj;
		return Objects.equals(this.id, other.id);
	}

	@Override
	public String toString() {
		return "Language{" + "id=" + id + ", languageCode=" + languageCode
				+ ", translationKeyId=" + translationKeyId + ", name=" + name + '}';
	}

}
