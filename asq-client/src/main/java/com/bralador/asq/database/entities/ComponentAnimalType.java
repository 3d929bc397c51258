/*
 * ComponentAnimalType is a serializable value object that links one component id to one animal
 * type id. Two instances are equal when both ids match, with null treated as a value of its own.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

public class ComponentAnimalType implements Serializable {

	private static final long serialVersionUID = -6217336399465113770L;

	private Long componentId;

	private Long animalTypeId;

	public ComponentAnimalType() {
	}

	public ComponentAnimalType(Long componentId, Long animalTypeId) {
		this.componentId = componentId;
		this.animalTypeId = animalTypeId;
	}

	/**
	 * @return the componentId
	 */
	public Long getComponentId() {
		return componentId;
	}

	/**
	 * @param componentId the componentId to set
	 */
	public void setComponentId(Long componentId) {
		this.componentId = componentId;
	}

	/**
	 * @return the animalTypeId
	 */
	public Long getAnimalTypeId() {
		return animalTypeId;
	}

	/**
	 * @param animalTypeId the animalTypeId to set
	 */
	public void setAnimalTypeId(Long animalTypeId) {
		this.animalTypeId = animalTypeId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Combines the two ids in a fixed order, with 0 standing in for null. For componentId 3
		// and animalTypeId 5: 31*(31*1+3)+5 = 1059.
		final int prime = 31;
		int result = 1;
		result = prime * result + (componentId == null ? 0 : componentId.hashCode());
		result = prime * result + (animalTypeId == null ? 0 : animalTypeId.hashCode());
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison, so an instance of a subclass never equals an instance of this
		// class.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ComponentAnimalType other = (ComponentAnimalType) obj;
		// Objects.equals treats two nulls as equal, so two instances made with the no-arg
		// constructor compare equal.
		return Objects.equals(componentId, other.componentId) && Objects.equals(animalTypeId, other.animalTypeId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "ComponentAnimalType [componentId=" + componentId + ", animalTypeId=" + animalTypeId + "]";
	}
}
