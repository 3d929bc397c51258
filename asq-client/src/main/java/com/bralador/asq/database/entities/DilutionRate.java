/*
 * Holds one dilution rate as an identifier paired with a BigDecimal dilution value. Equality and
 * hashing rest on the identifier alone, so two rates with the same id but different dilutions
 * count as equal and share a hash.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

public class DilutionRate implements Serializable {

    private static final long serialVersionUID = 6194643384224263551L;

    private Long id;

    private BigDecimal dilution;

    public DilutionRate() {
    }

    public DilutionRate(Long id, BigDecimal dilution) {
        this.id = id;
        this.dilution = dilution;
    }

    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return the dilution
     */
    public BigDecimal getDilution() {
        return dilution;
    }

    /**
     * @param dilution the dilution to set
     */
    public void setDilution(BigDecimal dilution) {
        this.dilution = dilution;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int hash = 5;
        // Only id feeds the hash, matching equals; a null id hashes through Objects.hashCode to 0,
        // giving 23 * 5 + 0 = 115.
        hash = 23 * hash + Objects.hashCode(this.id);
        return hash;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact class is compared rather than using instanceof, so a subclass instance never
        // equals a plain DilutionRate even with the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DilutionRate other = (DilutionRate) obj;
        return Objects.equals(this.id, other.id);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "DilutionRate{id=" + id + ", dilution=" + dilution + "}";
    }
}
