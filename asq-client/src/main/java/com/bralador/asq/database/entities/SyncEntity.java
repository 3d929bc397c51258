/*
 * Supplies synced entities with a Long id through the GenericSyncEntity accessors.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

/**
 * Base class of the entities that are kept in sync with the server and identified by a Long ID.
 */
public class SyncEntity implements GenericSyncEntity, Serializable, Cloneable {

	private static final long serialVersionUID = 2873590475263849173L;

	/**
	 * Protected so that subclasses can read and assign it directly.
	 */
	protected Long id;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

}
