/*
 * Checked exception that carries a message, an optional cause and an optional entity for client
 * service failures.
 */
package com.bralador.asq.client.web.service;

/**
 * Checked; thrown by the client services. Besides message and cause it may carry the entity that
 * was being handled when the call failed.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = -3126084507925183370L;

	/**
	 * Marked transient, so the entity is not serialized. A deserialized copy returns null from
	 * getEntity.
	 */
	private final transient Object entity;

	public ServiceException(String message) {
		// Both cause and entity are null with this constructor.
		this(message, null, null);
	}

	public ServiceException(String message, Exception cause) {
		// Gives a cause but no entity.
		this(message, cause, null);
	}

	public ServiceException(String message, Exception cause, Object entity) {
		super(message, cause);
		this.entity = entity;
	}

	public Object getEntity() {
		return entity;
	}
}
