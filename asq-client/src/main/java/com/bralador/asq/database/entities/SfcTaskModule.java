/*
 * A service-task module identified by id, with a description plus the inherited translation key
 * and name. Equality and hash use the id only.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * The module of a service task. The name comes from the translation key.
 */
public class SfcTaskModule extends AbstractTranslatableEntity implements Serializable {

	private static final long serialVersionUID = 3142887783033407804L;

	private Long id;
	private String description;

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
		final SfcTaskModule other = (SfcTaskModule) obj;
		return Objects.equals(this.id, other.id);
	}

	@Override
	public String toString() {
		// Unlike Region and Role, this always returns the field dump. It reads the inherited name
		// field directly instead of calling getName.
		return "SfcTaskModule{" + "id=" + id + ", description=" + description
				+ ", translationKeyId=" + translationKeyId + ", name=" + name + '}';
	}

}
