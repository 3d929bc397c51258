/*
 * Value object for the visit frequency of a system and model; equals, hashCode and compareTo all
 * use the system id, model id and visit frequency, so two entries that differ only in frequency
 * are distinct.
 */
package com.bralador.asq.client.model;

import java.util.Objects;

/**
 * Model holding the visit frequency of a system and model.
 */
public class SystemVisitFrequency implements Comparable<SystemVisitFrequency> {

    private Long systemId;
    private Long modelId;

    private Integer visitFrequency;

    public SystemVisitFrequency(Long systemId, Long modelId, Integer visitFrequency) {
        this.systemId = systemId;
        this.modelId = modelId;
        this.visitFrequency = visitFrequency;
    }

    /**
     * Model id defaults to 0 when only a system is given.
     */
    public SystemVisitFrequency(Long systemId, Integer visitFrequency) {
        this(systemId, 0L, visitFrequency);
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

    public Integer getVisitFrequency() {
        return visitFrequency;
    }

    public void setVisitFrequency(Integer visitFrequency) {
        this.visitFrequency = visitFrequency;
    }

    /**
     * All three fields are mutable and feed the hash, so an instance must not be changed while it
     * sits in a hash-based collection; a null field hashes as 0.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 47 * hash + Objects.hashCode(this.systemId);
        hash = 47 * hash + Objects.hashCode(this.modelId);
        hash = 47 * hash + Objects.hashCode(this.visitFrequency);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SystemVisitFrequency other = (SystemVisitFrequency) obj;
        if (!Objects.equals(this.systemId, other.systemId)) {
            return false;
        }
        if (!Objects.equals(this.modelId, other.modelId)) {
            return false;
        }
        return Objects.equals(this.visitFrequency, other.visitFrequency);
    }

    @Override
    public String toString() {
        return "SystemVisitFrequency{" + "systemId=" + systemId + ", modelId=" + modelId + ", visitFrequency=" + visitFrequency + '}';
    }

    /**
     * Orders by system id, then model id, then visit frequency, matching equals; comparing
     * non-equal instances needs all three fields non-null on both sides, since Long and Integer
     * compareTo cannot take or be called on null.
     */
    @Override
    public int compareTo(SystemVisitFrequency o) {
        int comparison = 0;
        if (this.equals(o)) {
            return 0;
        }
        
        comparison = this.systemId.compareTo(o.systemId);
        if (comparison != 0) {
            return comparison;
        }
        
        comparison = this.modelId.compareTo(o.modelId);
        if (comparison != 0) {
            return comparison;
        }
        
        comparison = this.visitFrequency.compareTo(o.visitFrequency);
        if (comparison != 0) {
            return comparison;
        }
        
        return 0;
    }

}
