/*
 * Holds an animal type with its description and a default flag, and gets its translation key and
 * display name from AbstractTranslatableEntity. Equality and hashing use only the id.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * An animal type (cows, goats, ...) with its default flag. The name comes from the translation key.
 */
public class AnimalType extends AbstractTranslatableEntity implements Serializable {

	private static final long serialVersionUID = 2725947186490732009L;

	/**
	 * The id is boxed, so a type that has not yet been saved can carry a null id.
	 */
	private Long id;
	private String description;
	private boolean defaultAnimalType;

	public AnimalType() {
	}

	public AnimalType(Long id, String description, Long translationKeyId, boolean defaultAnimalType) {
		this.id = id;
		this.description = description;
		// translationKeyId is a field inherited from AbstractTranslatableEntity; this constructor
		// fills it directly.
		this.translationKeyId = translationKeyId;
		this.defaultAnimalType = defaultAnimalType;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The boolean getter is named getDefaultAnimalType, not isDefaultAnimalType.
	 */
	public boolean getDefaultAnimalType() {
		return defaultAnimalType;
	}

	public void setDefaultAnimalType(boolean defaultAnimalType) {
		this.defaultAnimalType = defaultAnimalType;
	}

	/**
	 * Hashing uses only the id, matching equals; e.g. two types with id 3 but different
	 * descriptions collide on purpose.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 31 * hash + Objects.hashCode(this.id);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// getClass() is compared rather than instanceof, so an instance of a subclass never equals
		// an AnimalType.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final AnimalType other = (AnimalType) obj;
		// Two types with null ids compare equal, since Objects.equals(null, null) is true.
		return Objects.equals(this.id, other.id);
	}

	@Override
	public String toString() {
		return "AnimalType{" + "id=" + id + ", description=" + description
				+ ", defaultAnimalType=" + defaultAnimalType + ", translationKeyId=" + translationKeyId
				+ ", name=" + name + '}';
	}

}
