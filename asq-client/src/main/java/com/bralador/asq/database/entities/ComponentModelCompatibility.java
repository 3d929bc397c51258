/*
 * ComponentModelCompatibility is a serializable value object that ties one component compatibility
 * key id to one model id and adds a defaultForModel flag. Identity comes from the key id and model
 * id together. Two instances that differ only in the flag are equal and hash the same, so a set
 * keeps whichever one was added first.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

public class ComponentModelCompatibility implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 7010083820052591686L;

	private Long componentCompatibilityKeyId;

	private Long modelId;

	/**
	 * Not part of equals or hashCode. It changes nothing about identity and appears only in
	 * toString.
	 */
	private Boolean defaultForModel;

	public ComponentModelCompatibility() {
	}

	public ComponentModelCompatibility(Long componentCompatibilityKeyId, Long modelId, Boolean defaultForModel) {
		this.componentCompatibilityKeyId = componentCompatibilityKeyId;
		this.modelId = modelId;
		this.defaultForModel = defaultForModel;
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
	 * @return the modelId
	 */
	public Long getModelId() {
		return modelId;
	}

	/**
	 * @param modelId the modelId to set
	 */
	public void setModelId(Long modelId) {
		this.modelId = modelId;
	}

	/**
	 * @return the defaultForModel
	 */
	public Boolean getDefaultForModel() {
		return defaultForModel;
	}

	/**
	 * @param defaultForModel the defaultForModel to set
	 */
	public void setDefaultForModel(Boolean defaultForModel) {
		this.defaultForModel = defaultForModel;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the key id, then the model id, with 0 for null. For key id 4 and model id 7:
		// 31*(31*1+4)+7 = 1092, whatever the flag holds.
		result = prime * result + (componentCompatibilityKeyId == null ? 0 : componentCompatibilityKeyId.hashCode());
		result = prime * result + (modelId == null ? 0 : modelId.hashCode());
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
		ComponentModelCompatibility other = (ComponentModelCompatibility) obj;
		// Null-safe comparison: two null key ids match, and a null never matches a non-null value.
		// The model id follows the same rule.
		if (componentCompatibilityKeyId == null) {
			if (other.componentCompatibilityKeyId != null) {
				return false;
			}
		} else if (!componentCompatibilityKeyId.equals(other.componentCompatibilityKeyId)) {
			return false;
		}
		if (modelId == null) {
			if (other.modelId != null) {
				return false;
			}
		} else if (!modelId.equals(other.modelId)) {
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "ComponentModelCompatibility{" + "componentCompatibilityKeyId=" + componentCompatibilityKeyId + ", modelId=" + modelId + ", defaultForModel="
				+ defaultForModel + '}';
	}

}
