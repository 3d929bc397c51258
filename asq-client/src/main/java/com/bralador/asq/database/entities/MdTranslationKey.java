/*
 * Links a master data translation key id to the entity type id it belongs to, as a plain
 * serializable bean with no equals, so instances compare by identity.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

/**
 * A master data translation key and the entity type it belongs to.
 */
public class MdTranslationKey implements Serializable {

	private static final long serialVersionUID = 2231072582308671055L;

	private Long id;
	private Long entityTypeId;

	public MdTranslationKey() {
	}

	/**
	 * Either id may be passed as null; nothing here checks them.
	 */
	public MdTranslationKey(Long id, Long entityTypeId) {
		this.id = id;
		this.entityTypeId = entityTypeId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(Long entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	@Override
	public String toString() {
		return "MdTranslationKey{" + "id=" + id + ", entityTypeId=" + entityTypeId + '}';
	}

}
