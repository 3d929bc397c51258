/*
 * Holds one consumable type: its ID, the ID of its entity type and, when loaded, the
 * ConsumableEntityType object, with the display name coming from AbstractTranslatableEntity.
 * Consumable reads the loaded entity type through this class for its own entity-type accessors.
 * Equality, hash and getPrimaryKey all rest on consumableTypeId alone.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * Consumable Type entity.
 *
 */
public class ConsumableType extends AbstractTranslatableEntity implements Serializable, GenericEntity {

    private static final long serialVersionUID = 6325208129428186765L;

    private Long consumableTypeId;
    
    private Long consumableEntityTypeId;

    /**
     * Set apart from consumableEntityTypeId; setConsumableEntityType does not update the ID, so
     * the two can disagree when only one is set.
     */
    private ConsumableEntityType consumableEntityType;
    
    
    // --------------------------------------------
    // CORE FEATURES
    // --------------------------------------------
    
    /**
     * Empty constructor.
     */
    public ConsumableType() {
        // Nothing have to be done
    }

    /**
     * Constructor.
     * 
     * @param consumableTypeId
     * @param translationKeyId
     * @param consumableEntityTypeId
     */
    public ConsumableType(Long consumableTypeId, Long translationKeyId, Long consumableEntityTypeId) {
        this.consumableTypeId = consumableTypeId;
        this.translationKeyId = translationKeyId;
        this.consumableEntityTypeId = consumableEntityTypeId;
    }

    /**
     * @return the consumableTypeId
     */
    public Long getConsumableTypeId() {
        return consumableTypeId;
    }

    /**
     * @param consumabletypeId the consumableTypeId to set
     */
    public void setConsumableTypeId(Long consumabletypeId) {
        this.consumableTypeId = consumabletypeId;
    }

    /**
     * @return the consumableEntityTypeId
     */
    public Long getConsumableEntityTypeId() {
        return consumableEntityTypeId;
    }

    /**
     * @param consumableEntityTypeId the consumableEntityTypeId to set
     */
    public void setConsumableEntityTypeId(Long consumableEntityTypeId) {
        this.consumableEntityTypeId = consumableEntityTypeId;
    }

    /**
     * @return the consumableEntityType
     */
    public ConsumableEntityType getConsumableEntityType() {
        return consumableEntityType;
    }

    /**
     * @param consumableEntityType the consumableEntityType to set
     */
    public void setConsumableEntityType(ConsumableEntityType consumableEntityType) {
        this.consumableEntityType = consumableEntityType;
    }
    
    public String getEntityTypeName() {
        if (this.consumableEntityType != null) {
            // Returns null when no entity type object is loaded, even if consumableEntityTypeId is
            // set.
            return this.consumableEntityType.getTypeName();
        }
        return null;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
    	// Shows the translated name in upper case; with no name it falls back to the ID, so ID 4
    	// prints "ConsumableType ID=4".
    	if (getName() != null) {
    		return getName().toUpperCase();
    	} else {
    		return "ConsumableType ID=" + getConsumableTypeId();
    	}
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // With a null ID Objects.hashCode gives 0, so the hash is 59*7 = 413; ID 3 gives 416.
        hash = 59 * hash + Objects.hashCode(this.consumableTypeId);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class check; after it, Objects.equals treats two null IDs as equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ConsumableType other = (ConsumableType) obj;
        return Objects.equals(this.consumableTypeId, other.consumableTypeId);
    }
    
    @Override
    public final Object getPrimaryKey() {
        // Exposes consumableTypeId through GenericEntity, the same field that equals and hashCode
        // use.
        return this.consumableTypeId;
    }

}
