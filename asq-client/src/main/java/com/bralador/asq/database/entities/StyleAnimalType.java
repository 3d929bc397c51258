/*
 * Represents one row of a join between a style and an animal type, and holds only the two IDs.
 * Equality and hashing use both IDs and treat nulls as equal values. That lets instances serve as
 * set members or map keys for a pair.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * Pojo for the data join table
 *
 */
public class StyleAnimalType implements Serializable {

    private static final long serialVersionUID = -235439322275284249L;

    private Long styleId;

    private Long animalTypeId;

    /**
     * Empty constructor.
     */
    public StyleAnimalType() {
        super();
    }

    /**
     * Constructor stores the identifiers
     */
    public StyleAnimalType(Long styleId, Long animalTypeId) {
        // Both IDs may be null; no check is made here.
        super();
        this.styleId = styleId;
        this.animalTypeId = animalTypeId;
    }

    public Long getStyleId() {
        return styleId;
    }

    public void setStyleId(Long styleId) {
        this.styleId = styleId;
    }

    public Long getAnimalTypeId() {
        return animalTypeId;
    }

    public void setAnimalTypeId(Long animalTypeId) {
        this.animalTypeId = animalTypeId;
    }

    /**
     * hashCode method
     *
     * @see Object #hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each ID folds in with the factor 31, and a null contributes 0. For styleId 2 and
        // animalTypeId 3, this gives 31*(31*1+2)+3 = 1026. With both IDs null it gives 961.
        result = prime * result + ((styleId == null) ? 0 : styleId.hashCode());
        result = prime * result + ((animalTypeId == null) ? 0 : animalTypeId.hashCode());
        return result;
    }

    /**
     * equals method
     *
     * @see Object #equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        StyleAnimalType other = (StyleAnimalType) obj;
        // Both IDs must match, and a pair of nulls counts as a match.
        return Objects.equals(styleId, other.styleId) && Objects.equals(animalTypeId, other.animalTypeId);
    }

    @Override
    public String toString() {
        return "StyleAnimalType [styleId=" + styleId + ", animalTypeId=" + animalTypeId + "]";
    }

}
