/*
 * Describes one liner guide parameter by id, description, parameter type and value type, with the
 * translation key id and name inherited from AbstractTranslatableEntity. It implements
 * EntityWithCompatibility and carries an incompatibility tooltip message. Equality and hashCode
 * use the id only, so the tooltip text and the types never affect membership in a set or map.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * A parameter of the liner guide. It carries the tooltip text that explains why it is incompatible with a choice.
 */
public class LinerGuideParameter extends AbstractTranslatableEntity implements Serializable, EntityWithCompatibility {

	private static final long serialVersionUID = 3790912192811538364L;

	private Long id;
	private String description;
	/**
	 * parameterType and valueType are raw Integers with no range check here; null is allowed.
	 */
	private Integer parameterType;
	private Integer valueType;
	/**
	 * Not set by the constructor and not printed by toString; it stays null until its setter runs.
	 */
	private String incompatibilityTooltipMessage;

	public LinerGuideParameter() {
	}

	public LinerGuideParameter(Long id, Long translationKeyId, String description, Integer parameterType, Integer valueType) {
		this.id = id;
		this.translationKeyId = translationKeyId;
		this.description = description;
		this.parameterType = parameterType;
		this.valueType = valueType;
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

	public Integer getParameterType() {
		return parameterType;
	}

	public void setParameterType(Integer parameterType) {
		this.parameterType = parameterType;
	}

	public Integer getValueType() {
		return valueType;
	}

	public void setValueType(Integer valueType) {
		this.valueType = valueType;
	}

	public String getIncompatibilityTooltipMessage() {
		return incompatibilityTooltipMessage;
	}

	public void setIncompatibilityTooltipMessage(String incompatibilityTooltipMessage) {
		this.incompatibilityTooltipMessage = incompatibilityTooltipMessage;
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
		// Comparing getClass keeps a subclass instance from ever equalling a LinerGuideParameter,
		// even when the ids match.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final LinerGuideParameter other = (LinerGuideParameter) obj;
		return Objects.equals(this.id, other.id);
	}

	@Override
	public String toString() {
		return "LinerGuideParameter{" + "id=" + id + ", description=" + description
				+ ", parameterType=" + parameterType + ", valueType=" + valueType
				+ ", translationKeyId=" + translationKeyId + ", name=" + name + '}';
	}

}
