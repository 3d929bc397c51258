/*
 * Identifies a physical state by id alone, with the translation key id and name inherited from
 * AbstractTranslatableEntity. Equality and hashCode use only the id, so two instances with the
 * same id but different names are equal.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * The physical state of a detergent (powder or liquid). The name comes from the translation key.
 */
public class PhysicalState extends AbstractTranslatableEntity implements Serializable {

	private static final long serialVersionUID = -2620116775216727979L;

	private Long id;

	public PhysicalState() {
	}

	public PhysicalState(Long id, Long translationKeyId) {
		this.id = id;
		this.translationKeyId = translationKeyId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public int hashCode() {
		// With id 1 the result is 31 * 7 + 1 = 218; a null id gives 217.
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
		final PhysicalState other = (PhysicalState) obj;
		return Objects.equals(this.id, other.id);
	}

	@Override
	public String toString() {
		// Prints the inherited translationKeyId and name fields directly.
		return "PhysicalState{" + "id=" + id + ", translationKeyId=" + translationKeyId
				+ ", name=" + name + '}';
	}

}
