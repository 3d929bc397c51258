/*
 * Represents a unit used for frequencies and intervals by id and description, with the translation
 * key id and name inherited from AbstractTranslatableEntity. Two units are equal when their ids
 * are equal, including when both ids are null, and hashCode follows the same id.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * A unit of a frequency or an interval (day, week, month, ...). The name comes from the translation key.
 */
public class FrequencyUnit extends AbstractTranslatableEntity implements Serializable {

	private static final long serialVersionUID = -350892775728280370L;

	private Long id;
	private String description;

	public FrequencyUnit() {
	}

	/**
	 * The argument order is id, description, key id, unlike District, where the key id comes
	 * before the description, so positional calls must follow each class's order.
	 */
	public FrequencyUnit(Long id, String description, Long translationKeyId) {
		this.id = id;
		this.description = description;
		this.translationKeyId = translationKeyId;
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
		final FrequencyUnit other = (FrequencyUnit) obj;
		return Objects.equals(this.id, other.id);
	}

	@Override
	public String toString() {
		return "FrequencyUnit{" + "id=" + id + ", description=" + description
				+ ", translationKeyId=" + translationKeyId + ", name=" + name + '}';
	}

}
