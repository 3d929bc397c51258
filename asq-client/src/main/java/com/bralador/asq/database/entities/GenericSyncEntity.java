package com.bralador.asq.database.entities;

/**
 * Generic interface for all entities with an ID field
 */
public interface GenericSyncEntity extends GenericEntity {

    /**
     * @return the ID
     */
    Long getId();

    /**
     * Modifies the ID
     * @param id the id to set
     */
    void setId(Long id);

    /**
     * Default implementation!
     * <p>
     * Will return the ID of this entity. Can be overridden in entity if necessary!
     *
     * @return the ID of this entity.
     */
    @Override
    default Object getPrimaryKey() {
        // A missing ID yields the text "null" rather than a null key, so the key is always a
        // String.
        return String.valueOf(this.getId());
    }
}
