package com.bralador.asq.database.entities;

import java.io.Serializable;

/**
 * Links a subsystem to a group.
 */
public class SubsystemGroupKey implements Serializable {

	private static final long serialVersionUID = -1622970833020323223L;

	private Long id;
	private Long subsystemId;
	private Long groupId;

	public SubsystemGroupKey() {
	}

	public SubsystemGroupKey(Long id, Long subsystemId, Long groupId) {
		this.id = id;
		this.subsystemId = subsystemId;
		this.groupId = groupId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getSubsystemId() {
		return subsystemId;
	}

	public void setSubsystemId(Long subsystemId) {
		this.subsystemId = subsystemId;
	}

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	@Override
	public String toString() {
		return "SubsystemGroupKey{" + "id=" + id + ", subsystemId=" + subsystemId + ", groupId=" + groupId + '}';
	}

}
