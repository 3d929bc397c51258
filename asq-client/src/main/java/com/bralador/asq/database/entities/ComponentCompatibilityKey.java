/*
 * Holds the key of a component compatibility row. It keeps its own id, a component id and a group
 * id. The equals and hashCode methods both use all three fields, so the key works inside hashed
 * sets and maps.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * Links a component to a group; the key of the component compatibility rows. Two keys with the
 * same ids are equal, so a set holds each key once.
 */
public class ComponentCompatibilityKey implements Serializable {

	private static final long serialVersionUID = -958453603597024028L;

	private Long id;
	private Long componentId;
	private Long groupId;

	public ComponentCompatibilityKey() {
	}

	public ComponentCompatibilityKey(Long id, Long componentId, Long groupId) {
		this.id = id;
		this.componentId = componentId;
		this.groupId = groupId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getComponentId() {
		return componentId;
	}

	public void setComponentId(Long componentId) {
		this.componentId = componentId;
	}

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	/**
	 * All three fields are folded as 31 * hash + field, the same fields equals compares, so equal
	 * keys always hash alike.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 31 * hash + Objects.hashCode(this.id);
		hash = 31 * hash + Objects.hashCode(this.componentId);
		hash = 31 * hash + Objects.hashCode(this.groupId);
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
		final ComponentCompatibilityKey other = (ComponentCompatibilityKey) obj;
		// The row id takes part in equality, so keys with the same component and group but ids 1
		// and 2 are distinct; two keys whose fields are all null are equal.
		return Objects.equals(this.id, other.id)
				&& Objects.equals(this.componentId, other.componentId)
				&& Objects.equals(this.groupId, other.groupId);
	}

	@Override
	public String toString() {
		return "ComponentCompatibilityKey{" + "id=" + id + ", componentId=" + componentId
				+ ", groupId=" + groupId + '}';
	}

}
