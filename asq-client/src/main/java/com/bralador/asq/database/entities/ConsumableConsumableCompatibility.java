/*
 * Pairs two consumable IDs into one compatibility link value, with both IDs in equals and
 * hashCode. The pair is ordered: consumableId1 is compared only with consumableId1, and
 * consumableId2 only with consumableId2. So (1, 2) and (2, 1) are different values, and code
 * matching a link must try both directions itself.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

public class ConsumableConsumableCompatibility implements Serializable {

    /** Serial UID */
    private static final long serialVersionUID = -9076486413025348354L;

    private Long consumableId1;
    
    private Long consumableId2;
    
    /** Default constructor. */
    public ConsumableConsumableCompatibility() {
        // Nothing to do
    }
    
    /**
     * Constructor.
     * 
     * @param consumableId1
     * @param consumableId2
     */
    public ConsumableConsumableCompatibility(Long consumableId1, Long consumableId2) {
        this.consumableId1 = consumableId1;
        this.consumableId2 = consumableId2;
    }

    /**
     * @return the consumableId1
     */
    public Long getConsumableId1() {
        return consumableId1;
    }

    /**
     * @param consumableId1 the consumableId1 to set
     */
    public void setConsumableId1(Long consumableId1) {
        this.consumableId1 = consumableId1;
    }

    /**
     * @return the consumableId2
     */
    public Long getConsumableId2() {
        return consumableId2;
    }

    /**
     * @param consumableId2 the consumableId2 to set
     */
    public void setConsumableId2(Long consumableId2) {
        this.consumableId2 = consumableId2;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((consumableId1 == null) ? 0 : consumableId1.hashCode());
        // Ordered hash that matches the ordered equals: (1, 2) gives 31*(31+1)+2 = 994, while (2,
        // 1) gives 31*(31+2)+1 = 1024.
        result = prime * result + ((consumableId2 == null) ? 0 : consumableId2.hashCode());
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
        // The exact class check means subclass instances never compare equal to instances of this
        // class.
        if (getClass() != obj.getClass())
            return false;
        ConsumableConsumableCompatibility other = (ConsumableConsumableCompatibility) obj;
        // A null ID equals only another null ID in the same position; any other mismatch returns
        // false.
        if (consumableId1 == null) {
            if (other.consumableId1 != null)
                return false;
        } else if (!consumableId1.equals(other.consumableId1))
            return false;
        // Checked only after consumableId1 has matched, under the same null rule.
        if (consumableId2 == null) {
            if (other.consumableId2 != null)
                return false;
        } else if (!consumableId2.equals(other.consumableId2))
            return false;
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "ConsumableConsumableCompatibility [consumableId1=" + consumableId1 + ", consumableId2=" + consumableId2 + "]";
    }

}
