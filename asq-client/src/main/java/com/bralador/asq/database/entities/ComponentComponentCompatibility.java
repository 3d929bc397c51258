/*
 * ComponentComponentCompatibility is a serializable value object that holds a pair of component
 * compatibility key ids. Equality and hashing use both ids in their slot order. A pair stored as
 * (a, b) is therefore a different value from (b, a), and any lookup has to use the same order the
 * pair was stored in.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

public class ComponentComponentCompatibility implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = -1103107475873749366L;

	private Long componentCompatibilityKeyId1;

	private Long componentCompatibilityKeyId2;

	public ComponentComponentCompatibility() {
	}

	public ComponentComponentCompatibility(Long componentCompatibilityKeyId1, Long componentCompatibilityKeyId2) {
		this.componentCompatibilityKeyId1 = componentCompatibilityKeyId1;
		this.componentCompatibilityKeyId2 = componentCompatibilityKeyId2;
	}

	/**
	 * @return the componentCompatibilityKeyId1
	 */
	public Long getComponentCompatibilityKeyId1() {
		return componentCompatibilityKeyId1;
	}

	/**
	 * @param componentCompatibilityKeyId1 the componentCompatibilityKeyId1 to set
	 */
	public void setComponentCompatibilityKeyId1(Long componentCompatibilityKeyId1) {
		this.componentCompatibilityKeyId1 = componentCompatibilityKeyId1;
	}

	/**
	 * @return the componentCompatibilityKeyId2
	 */
	public Long getComponentCompatibilityKeyId2() {
		return componentCompatibilityKeyId2;
	}

	/**
	 * @param componentCompatibilityKeyId2 the componentCompatibilityKeyId2 to set
	 */
	public void setComponentCompatibilityKeyId2(Long componentCompatibilityKeyId2) {
		this.componentCompatibilityKeyId2 = componentCompatibilityKeyId2;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Order matters in this hash. For ids 1 and 2 the result is 31*(31*1+1)+2 = 994, but for 2
		// and 1 it is 31*(31*1+2)+1 = 1024.
		result = prime * result + (componentCompatibilityKeyId1 == null ? 0 : componentCompatibilityKeyId1.hashCode());
		result = prime * result + (componentCompatibilityKeyId2 == null ? 0 : componentCompatibilityKeyId2.hashCode());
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
		ComponentComponentCompatibility other = (ComponentComponentCompatibility) obj;
		// Null-safe comparison of the first slot: two nulls match, and a null never matches a
		// non-null value.
		if (componentCompatibilityKeyId1 == null) {
			if (other.componentCompatibilityKeyId1 != null) {
				return false;
			}
		} else if (!componentCompatibilityKeyId1.equals(other.componentCompatibilityKeyId1)) {
			return false;
		}
		// The second slot uses the same null rule, and it is compared only against the other
		// object's second slot, never crosswise.
		if (componentCompatibilityKeyId2 == null) {
			if (other.componentCompatibilityKeyId2 != null) {
				return false;
			}
		} else if (!componentCompatibilityKeyId2.equals(other.componentCompatibilityKeyId2)) {
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "ComponentComponentCompatibility [componentCompatibilityKeyId1=" + componentCompatibilityKeyId1 + ", componentCompatibilityKeyId2="
				+ componentCompatibilityKeyId2 + "]";
	}

}
