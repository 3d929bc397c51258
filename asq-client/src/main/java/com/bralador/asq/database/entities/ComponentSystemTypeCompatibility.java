/*
 * ComponentSystemTypeCompatibility is a serializable value object that links one component
 * compatibility key id to one system type id. Both ids together decide equality and the hash, and
 * either may be null.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

public class ComponentSystemTypeCompatibility implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 2172408371653671525L;

	private Long componentCompatibilityKeyId;

	private Long systemTypeId;

	public ComponentSystemTypeCompatibility() {
	}

	public ComponentSystemTypeCompatibility(Long componentCompatibilityKeyId, Long systemTypeId) {
		this.componentCompatibilityKeyId = componentCompatibilityKeyId;
		this.systemTypeId = systemTypeId;
	}

	/**
	 * @return the componentCompatibilityKeyId
	 */
	public Long getComponentCompatibilityKeyId() {
		return componentCompatibilityKeyId;
	}

	/**
	 * @param componentCompatibilityKeyId the componentCompatibilityKeyId to set
	 */
	public void setComponentCompatibilityKeyId(Long componentCompatibilityKeyId) {
		this.componentCompatibilityKeyId = componentCompatibilityKeyId;
	}

	/**
	 * @return the systemTypeId
	 */
	public Long getSystemTypeId() {
		return systemTypeId;
	}

	/**
	 * @param systemTypeId the systemTypeId to set
	 */
	public void setSystemTypeId(Long systemTypeId) {
		this.systemTypeId = systemTypeId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the key id, then the system type id, with 0 for null. For key id 2 and system
		// type id 9: 31*(31*1+2)+9 = 1032.
		result = prime * result + (componentCompatibilityKeyId == null ? 0 : componentCompatibilityKeyId.hashCode());
		result = prime * result + (systemTypeId == null ? 0 : systemTypeId.hashCode());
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
		ComponentSystemTypeCompatibility other = (ComponentSystemTypeCompatibility) obj;
		// Null-safe comparison: two null values match, and a null never matches a non-null value.
		// The system type id follows the same rule.
		if (componentCompatibilityKeyId == null) {
			if (other.componentCompatibilityKeyId != null) {
				return false;
			}
		} else if (!componentCompatibilityKeyId.equals(other.componentCompatibilityKeyId)) {
			return false;
		}
		if (systemTypeId == null) {
			if (other.systemTypeId != null) {
				return false;
			}
		} else if (!systemTypeId.equals(other.systemTypeId)) {
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "ComponentSystemTypeCompatibility [componentCompatibilityKeyId=" + componentCompatibilityKeyId + ", systemTypeId=" + systemTypeId + "]";
	}

}
