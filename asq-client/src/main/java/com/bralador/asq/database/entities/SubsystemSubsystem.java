/*
 * Serializable row that links a subsystem group key id to a subsystem id at an order position, and
 * can carry a loaded Subsystem object. Equality and hash code read only the two ids, so rows that
 * differ only in order number or in the attached object count as the same.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * Subsystem related to a SubsystemGroupKey item
 *
 */
public class SubsystemSubsystem implements Serializable {
    
    private static final long serialVersionUID = -4860668564122857360L;
    
    private Long subsystemGroupKeyId;
    private Long subsystemId;
    /**
     * Not part of equals or hashCode, so a set of these rows keeps only one entry per group and
     * subsystem pair whatever its order.
     */
    private Integer orderNumber;

    /**
     * Set independently of subsystemId and left out of equals, hashCode and toString.
     */
    private Subsystem subsystem;
    
    /**
     * Leaves every field null. SubsystemGroupHolder.addChildSubsystem uses this constructor and
     * expects the caller to fill the fields in later.
     */
    public SubsystemSubsystem() {
    }

    public SubsystemSubsystem(Long subsystemGroupKeyId, Long subsystemId, Integer orderNumber) {
        this.subsystemGroupKeyId = subsystemGroupKeyId;
        this.subsystemId = subsystemId;
        this.orderNumber = orderNumber;
    }

    public Long getSubsystemGroupKeyId() {
        return subsystemGroupKeyId;
    }

    public void setSubsystemGroupKeyId(Long subsystemGroupKeyId) {
        this.subsystemGroupKeyId = subsystemGroupKeyId;
    }

    public Long getSubsystemId() {
        return subsystemId;
    }

    public void setSubsystemId(Long subsystemId) {
        this.subsystemId = subsystemId;
    }

    public Integer getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }

    @Override
    public int hashCode() {
        int hash = 65;
        // With both ids null this gives 2 * 65 = 130 and then 2 * 130 = 260. Id pairs (1, 0) and
        // (0, 2) both give 262.
        hash = 2 * hash + Objects.hashCode(this.subsystemGroupKeyId);
        hash = 2 * hash + Objects.hashCode(this.subsystemId);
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
        final SubsystemSubsystem other = (SubsystemSubsystem) obj;
        if (!Objects.equals(this.subsystemGroupKeyId, other.subsystemGroupKeyId)) {
            return false;
        }
        // Null ids compare equal to null ids on the other side.
        return Objects.equals(this.subsystemId, other.subsystemId);
    }

    public Subsystem getSubsystem() {
        return subsystem;
    }

    public void setSubsystem(Subsystem subsystem) {
        this.subsystem = subsystem;
    }

    @Override
    public String toString() {
        return "SubsystemSubsystem{" + "subsystemGroupKeyId=" + subsystemGroupKeyId + ", subsystemId=" + subsystemId + ", orderNumber=" + orderNumber + '}';
    }
    
}
