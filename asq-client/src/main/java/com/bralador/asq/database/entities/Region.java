/*
 * A country region with a status and description, whose display name comes from the inherited
 * translatable base. Because toString returns that name when present, instances can be listed
 * directly, and identity is the id alone.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.utils.StringUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * A region of a country. The name comes from the translation key.
 */
public class Region extends AbstractTranslatableEntity implements Serializable {

	private static final long serialVersionUID = -1204526320487021842L;

	private Long id;
	private Long countryId;
	private String description;
	private Integer status;

	public Region() {
	}

	public Region(Long id, Long countryId, Long translationKeyId, String description, Integer status) {
		this.id = id;
		this.countryId = countryId;
		// This assigns the field inherited from AbstractTranslatableEntity, since this class
		// declares no translation key of its own.
		this.translationKeyId = translationKeyId;
		this.description = description;
		this.status = status;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCountryId() {
		return countryId;
	}

	public void setCountryId(Long countryId) {
		this.countryId = countryId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * A non-empty name wins over the field dump, so combo boxes show the translated name.
	 */
	@Override
	public String toString() {
		// The dump is built on every call, even when the name is what gets returned. It is the
		// fallback used while StringUtils.isEmpty reports the name empty.
		final String dump = "Region{" + "id=" + id + ", countryId=" + countryId + ", description=" + description
				+ ", status=" + status + ", translationKeyId=" + translationKeyId + '}';
		return StringUtils.isEmpty(getName()) ? dump : getName();
	}

	@Override
	public int hashCode() {
		int hash = 7;
		// Only id feeds the hash, matching equals. countryId, description and status are ignored,
		// so two regions with the same id but different countries are equal.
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
		final Region other = (Region) obj;
		return Objects.equals(this.id, other.id);
	}

}
