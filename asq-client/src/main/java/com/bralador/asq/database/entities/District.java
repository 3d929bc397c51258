/*
 * Describes a district by id, region id, description and status, with the translation key id and
 * the display name inherited from AbstractTranslatableEntity. Equality rests on id, and toString
 * returns the translated name when there is one, so the text shown for a district depends on
 * whether its name has been filled in.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.utils.StringUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * A district of a region. The name comes from the translation key.
 */
public class District extends AbstractTranslatableEntity implements Serializable {

	private static final long serialVersionUID = 1924901167584585865L;

	private Long id;
	private Long regionId;
	private String description;
	private Integer status;

	public District() {
	}

	public District(Long id, Long regionId, Long translationKeyId, String description, Integer status) {
		this.id = id;
		this.regionId = regionId;
		// translationKeyId is the inherited field; it is assigned directly because this class
		// declares no setter of its own for it.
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

	public Long getRegionId() {
		return regionId;
	}

	public void setRegionId(Long regionId) {
		this.regionId = regionId;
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
		// Example: while getName gives nothing, a district prints as District{id=4, regionId=2,
		// ...}; once getName returns a translated name, only that name is printed.
		final String dump = "District{" + "id=" + id + ", regionId=" + regionId + ", description=" + description
				+ ", status=" + status + ", translationKeyId=" + translationKeyId + '}';
		return StringUtils.isEmpty(getName()) ? dump : getName();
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
		final District other = (District) obj;
		return Objects.equals(this.id, other.id);
	}

}
