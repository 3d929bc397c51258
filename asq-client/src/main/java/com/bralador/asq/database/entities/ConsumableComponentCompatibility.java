/*
 * Represents one link between a consumable ID and a component compatibility key ID as a plain
 * value pair. Both IDs feed equals and hashCode, so two instances naming the same pair act as one
 * set member or map key. Changing either ID after insertion leaves the entry under its old hash.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

public class ConsumableComponentCompatibility implements Serializable {

    /** Serial UID */
    private static final long serialVersionUID = -6378671952651083256L;

    private Long consumableId;

    private Long componentCompatibilityKeyId;
    
    
    /** Default constructor. */
    public ConsumableComponentCompatibility() {
        // Nothing to do
    }

    /**
     * Constructor.
     * 
     * @param consumableId the consumable ID
     * @param componentCompatibilityKeyId the component compatibility key ID
     */
    public ConsumableComponentCompatibility(Long consumableId, Long componentCompatibilityKeyId) {
        this.consumableId = consumableId;
        this.componentCompatibilityKeyId = componentCompatibilityKeyId;
    }

    /**
     * @return the consumableId
     */
    public Long getConsumableId() {
        return consumableId;
    }

    /**
     * @param consumableId the consumableId to set
     */
    public void setConsumableId(Long consumableId) {
        this.consumableId = consumableId;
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

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Order is fixed, key ID first and consumable ID second: with key 2 and consumable 5 the
        // result is 31*(31*1+2)+5 = 1028, and with both null it is 31*31 = 961.
        result = prime * result + ((componentCompatibilityKeyId == null) ? 0 : componentCompatibilityKeyId.hashCode());
        result = prime * result + ((consumableId == null) ? 0 : consumableId.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact class check means an instance of a subclass never equals an instance of this
        // class, even when both IDs match.
        if (getClass() != obj.getClass())
            return false;
        ConsumableComponentCompatibility other = (ConsumableComponentCompatibility) obj;
        // Null-safe field check: two null key IDs match, while a null on one side only returns
        // false.
        if (componentCompatibilityKeyId == null) {
            if (other.componentCompatibilityKeyId != null)
                return false;
        } else if (!componentCompatibilityKeyId.equals(other.componentCompatibilityKeyId))
            return false;
        // Same null rule for the consumable ID, checked only after the key IDs have matched.
        if (consumableId == null) {
            if (other.consumableId != null)
                return false;
        } else if (!consumableId.equals(other.consumableId))
            return false;
        // Reached only when both fields match under these null rules.
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "ConsumableComponentCompatibility [consumableId=" + consumableId + ", componentCompatibilityKeyId=" + componentCompatibilityKeyId + "]";
    }
}
