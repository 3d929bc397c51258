/*
 * Holds an entity type's id and type string, with the translation key id and name inherited from
 * AbstractTranslatableEntity. Equality and hashCode use the id alone, so the type string and name
 * play no part in set or map lookups.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * The type of an entity that prices, articles and keys refer to (part, consumable, ...).
 */
public class EntityType extends AbstractTranslatableEntity implements Serializable {

	private static final long serialVersionUID = -972001790905404534L;

	private Long id;
	private String type;

	public EntityType() {
	}

	/**
	 * This constructor leaves the inherited translation key id and name unset.
	 */
	public EntityType(Long id, String type) {
		this.id = id;
		this.type = type;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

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
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final EntityType other = (EntityType) obj;
		return Objects.equals(this.id, other.id);
	}

	@Override
	public String toString() {
		// translationKeyId and name are the inherited fields, read directly here.
		return "EntityType{" + "id=" + id + ", type=" + type
				+ ", translationKeyId=" + translationKeyId + ", name=" + name + '}';
	}

}
