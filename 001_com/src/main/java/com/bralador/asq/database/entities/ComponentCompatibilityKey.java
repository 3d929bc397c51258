package com.bralador.asq.database.entities;

import java.io.Serializable;

/**
 * Links a component to a group; the key of the component compatibility rows.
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

	@Override
	public String toString() {
		return "ComponentCompatibilityKey{" + "id=" + id + ", componentId=" + componentId + ", groupId=" + groupId + '}';
	}

}
