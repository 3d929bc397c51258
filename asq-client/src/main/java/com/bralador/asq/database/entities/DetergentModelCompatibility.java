/*
 * Pairs a detergent id with a model id as one compatibility row, built either empty or from both
 * ids at once. With no equals or hashCode, two rows naming the same pair are distinct objects, and
 * a HashSet will not merge duplicate pairs.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

/**
 * States that a detergent may be used with a model.
 */
public class DetergentModelCompatibility implements Serializable {

	private static final long serialVersionUID = 350015819499826005L;

	private Long detergentId;
	private Long modelId;

	public DetergentModelCompatibility() {
	}

	public DetergentModelCompatibility(Long detergentId, Long modelId) {
		this.detergentId = detergentId;
		this.modelId = modelId;
	}

	public Long getDetergentId() {
		return detergentId;
	}

	public void setDetergentId(Long detergentId) {
		this.detergentId = detergentId;
	}

	public Long getModelId() {
		return modelId;
	}

	public void setModelId(Long modelId) {
		this.modelId = modelId;
	}

	@Override
	public String toString() {
		return "DetergentModelCompatibility{" + "detergentId=" + detergentId + ", modelId=" + modelId
				+ '}';
	}

}
