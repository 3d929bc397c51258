/*
 * Describes one kind of visit: its id, a visit frequency with its unit id, whether an initial
 * visit is allowed and a sort number, plus the translation key and name inherited from
 * AbstractTranslatableEntity. Identity rests on typeId alone, and toString prefers a readable
 * frequency-and-name label.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * Various types of visits for the service.
 * 
 * Project: com.bralador.asq
 */
public class VisitType extends AbstractTranslatableEntity implements Serializable {

    private static final long serialVersionUID = 5271968213358876512L;
    
    private Long typeId;
    private Integer visitFrequency;
    private Long visitFrequencyUnitId;
    private Boolean initialVisitAllowed;
    private Integer ordnum;

    public VisitType() {
    }
    
    public VisitType(Long typeId, Long translationKeyId, Integer visitFrequency, Long visitFrequencyUnitId, Boolean initialVisitAllowed, Integer ordnum) {
        this.typeId = typeId;
        // translationKeyId is an inherited field, assigned here directly.
        this.translationKeyId = translationKeyId;
        this.visitFrequency = visitFrequency;
        this.visitFrequencyUnitId = visitFrequencyUnitId;
        this.initialVisitAllowed = initialVisitAllowed;
        this.ordnum = ordnum;
    }
    
    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public Integer getVisitFrequency() {
        return visitFrequency;
    }

    public void setVisitFrequency(Integer visitFrequency) {
        this.visitFrequency = visitFrequency;
    }
    
    /**
     * Returns the boxed Boolean, which may be null; using it directly in a condition would then
     * throw a NullPointerException on unboxing.
     */
    public Boolean isInitialVisitAllowed() {
        return initialVisitAllowed;
    }

    public void setInitialVisitAllowed(Boolean initialVisitAllowed) {
        this.initialVisitAllowed = initialVisitAllowed;
    }

    public Integer getOrdnum() {
        return ordnum;
    }

    public void setOrdnum(Integer ordnum) {
        this.ordnum = ordnum;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(20);
        // Falls back to the id when either part of the label is missing. Example: visitFrequency 6
        // and name "Quarterly" give "6 (Quarterly)", while a null name gives "VisitType ID="
        // followed by typeId.
        if(name==null || visitFrequency==null) {
            sb.append("VisitType ID=").append(typeId);
        }
        else {
            sb.append(visitFrequency).append(" (").append(name).append(")");
        }
        return sb.toString();
    }

    public Long getVisitFrequencyUnitId() {
        return visitFrequencyUnitId;
    }

    public void setVisitFrequencyUnitId(Long visitFrequencyUnitId) {
        this.visitFrequencyUnitId = visitFrequencyUnitId;
    }

    @Override
    public int hashCode() {
        // Only typeId is hashed, matching equals; a null typeId gives 71 times 60, which is 4260,
        // and all types with a null typeId are equal to each other.
        int hash = 71;
        hash = 60 * hash + Objects.hashCode(this.typeId);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj==null) return false;
        if (getClass() != obj.getClass()) return false;
        final VisitType other = (VisitType) obj;
        return Objects.equals(this.typeId, other.typeId);
    }
    
}
