/*
 * Links a visit type to a system and a model by their ids, as a plain value holder. Equality and
 * hashing cover only visitTypeId and systemId, so the model takes no part in identity.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * Class representing a link between VisitType, SystemType and Model.
 * 
 * Project: com.bralador.asq
 */
public class VisitTypeSystem implements Serializable {

    private static final long serialVersionUID = -3092075100738680203L;
    
    private Long visitTypeId;
    private Long systemId;
    private Long modelId;

    public VisitTypeSystem() {
    }

    public VisitTypeSystem(Long visitTypeId, Long systemId, Long modelId) {
        this.visitTypeId = visitTypeId;
        this.systemId = systemId;
        this.modelId = modelId;
    }    

    public Long getVisitTypeId() {
        return visitTypeId;
    }

    public void setVisitTypeId(Long visitTypeId) {
        this.visitTypeId = visitTypeId;
    }

    public Long getSystemId() {
        return systemId;
    }

    public void setSystemId(Long systemId) {
        this.systemId = systemId;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }
    
    @Override
    public int hashCode() {
        // modelId is left out here and in equals, so links that differ only by model are equal and
        // a hash set keeps just one of them. With both ids null, the hash is 17 × 3 = 51, then 17
        // × 51 = 867.
        int hash = 3;
        hash = 17 * hash + Objects.hashCode(this.visitTypeId);
        hash = 17 * hash + Objects.hashCode(this.systemId);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj==null) return false;
        if (getClass() != obj.getClass()) return false;
        final VisitTypeSystem other = (VisitTypeSystem) obj;
        if (!Objects.equals(this.visitTypeId, other.visitTypeId)) return false;
        return Objects.equals(this.systemId, other.systemId);
    }

    @Override
    public String toString() {
        // Unlike equals, the text includes modelId, so two equal links can print differently.
        return "VisitTypeSystem{" + "visitTypeId=" + visitTypeId + ", systemId=" + systemId + ", modelId=" + modelId + '}';
    }
    
}
