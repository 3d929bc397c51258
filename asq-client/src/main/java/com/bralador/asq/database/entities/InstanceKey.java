/*
 * Binds a name and a key string to one entity instance id and one entity type id, with an optional
 * EntityType object for the same type. It is a plain bean without equals or hashCode, so two keys
 * with the same content are still unequal.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

/**
 * A named key that points at one instance of an entity type, so code can find that instance by name.
 */
public class InstanceKey implements Serializable {

	private static final long serialVersionUID = -3648848559273241298L;

	private Long id;
	private String name;
	/**
	 * The key string is stored as given; nothing here requires it to be unique or non-empty.
	 */
	private String instanceKey;
	private Long entityInstanceId;
	private Long entityTypeId;
	/**
	 * Not set by the constructor and not printed by toString; it stays null until setEntityType is
	 * called, and nothing keeps it in step with entityTypeId.
	 */
	private EntityType entityType;

	public InstanceKey() {
	}

	public InstanceKey(Long id, String name, String instanceKey, Long entityInstanceId, Long entityTypeId) {
		this.id = id;
		this.name = name;
		this.instanceKey = instanceKey;
		this.entityInstanceId = entityInstanceId;
		this.entityTypeId = entityTypeId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInstanceKey() {
		return instanceKey;
	}

	public void setInstanceKey(String instanceKey) {
		this.instanceKey = instanceKey;
	}

	public Long getEntityInstanceId() {
		return entityInstanceId;
	}

	public void setEntityInstanceId(Long entityInstanceId) {
		this.entityInstanceId = entityInstanceId;
	}

	public Long getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(Long entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	public EntityType getEntityType() {
		return entityType;
	}

	public void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}

	@Override
	public String toString() {
		return "InstanceKey{" + "id=" + id + ", name=" + name + ", instanceKey=" + instanceKey
				+ ", entityInstanceId=" + entityInstanceId + ", entityTypeId=" + entityTypeId + '}';
	}

}
