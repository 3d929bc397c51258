/*
 * Wraps the single object id of a customer row in a serializable bean; with no equals or hashCode,
 * instances compare by identity.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

/**
 * The object id of a customer row.
 */
public class CustomerObjectKey implements Serializable {

	private static final long serialVersionUID = -4126822895620608621L;

	private Long objectId;

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	@Override
	public String toString() {
		return "CustomerObjectKey{" + "objectId=" + objectId + '}';
	}

}
