/*
 * A link row between a subsystem and a group that also carries its own row id. Equality and hash
 * both cover all three ids together, so they stay consistent with each other.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * Links a subsystem to a group. Two keys with the same ids are equal; SubsystemGroupHolder rests
 * its identity on this.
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
	public int hashCode() {
		int hash = 7;
		// For ids 1, 2 and 3 the hash is ((7 * 31 + 1) * 31 + 2) * 31 + 3 = 209563. Null fields
		// count as 0.
		hash = 31 * hash + Objects.hashCode(this.id);
		hash = 31 * hash + Objects.hashCode(this.subsystemId);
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
		final SubsystemGroupKey other = (SubsystemGroupKey) obj;
		// All three ids must match, with null matching null. Changing any id through a setter
		// while the key sits in a hash set or map changes its hash, and it can then no longer be
		// found there.
		return Objects.equals(this.id, other.id)
				&& Objects.equals(this.subsystemId, other.subsystemId)
				&& Objects.equals(this.groupId, other.groupId);
	}

	@Override
	public String toString() {
		return "SubsystemGroupKey{" + "id=" + id + ", subsystemId=" + subsystemId
				+ ", groupId=" + groupId + '}';
	}

}
