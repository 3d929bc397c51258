/*
 * Holds one consumable entity type with its type name. It gets its translation key and display
 * name from AbstractTranslatableEntity. Equality and hashing use only the id.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * The kind of entity a consumable is (tube, oil, filter, ...). Equality rests on the id alone.
 */
public class ConsumableEntityType extends AbstractTranslatableEntity implements Serializable {

	private static final long serialVersionUID = -4073959320988850989L;

	private Long id;
	private String typeName;

	public ConsumableEntityType() {
	}

	/**
	 * The translation key goes into the field inherited from AbstractTranslatableEntity; the name
	 * is not set here.
	 */
	public ConsumableEntityType(Long id, String typeName, Long translationKeyId) {
		this.id = id;
		this.typeName = typeName;
		this.translationKeyId = translationKeyId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	@Override
	public int hashCode() {
		// Only the id feeds the hash, matching equals; e.g. ids 4 and 4 with different type names
		// hash and compare alike.
		int hash = 7;
		hash = 31 * hash + Objects.hashCode(this.id);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// An exact getClass() match is required, so subclasses never compare equal.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final ConsumableEntityType other = (ConsumableEntityType) obj;
		// Two types with null ids are equal, so unsaved instances collapse into one entry in a
		// set.
		return Objects.equals(this.id, other.id);
	}

	@Override
	public String toString() {
		return "ConsumableEntityType{" + "id=" + id + ", typeName=" + typeName
				+ ", translationKeyId=" + translationKeyId + ", name=" + name + '}';
	}

}
