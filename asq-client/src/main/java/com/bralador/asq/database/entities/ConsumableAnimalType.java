package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * Class modeling one link between a consumable and an animal type.
 *
 */
public class ConsumableAnimalType implements Serializable {

    private static final long serialVersionUID = 6908681398601838690L;
    
    /**
     * One consumable to animal-type link. The pair of ids is the identity, and either id may be
     * null.
     */
    private Long consumableId;
    
    private Long animalTypeId;
    
    /** Default constructor. */
    public ConsumableAnimalType() {
        // Nothing to do
    }
    
    /**
     * Constructor.
     * 
     * @param consumableId
     * @param animalTypeId
     */
    public ConsumableAnimalType(Long consumableId, Long animalTypeId) {
        this.consumableId = consumableId;
        this.animalTypeId = animalTypeId;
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
     * @return the animalTypeId
     */
    public Long getAnimalTypeId() {
        return animalTypeId;
    }

    /**
     * @param animalTypeId the animalTypeId to set
     */
    public void setAnimalTypeId(Long animalTypeId) {
        this.animalTypeId = animalTypeId;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash is order-dependent over the two ids and matches the two fields compared in
        // equals.
        result = prime * result + ((consumableId == null) ? 0 : consumableId.hashCode());
        result = prime * result + ((animalTypeId == null) ? 0 : animalTypeId.hashCode());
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
        // This is an exact class match, so a subclass instance is never equal to a plain link.
        if (getClass() != obj.getClass())
            return false;
        ConsumableAnimalType other = (ConsumableAnimalType) obj;
        // Objects.equals treats two null ids as equal and a null against a value as unequal.
        return Objects.equals(consumableId, other.consumableId)
            && Objects.equals(animalTypeId, other.animalTypeId)
        ;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "ConsumableAnimalType [consumableId=" + consumableId + ", animalTypeId=" + animalTypeId + "]";
    }
}
