/*
 * Links a subsystem to a parent grouping, with gro2subOrdnum giving its position. Identity is the
 * pair of parentGroupingId and subsystemId: equals and hashCode read only those stored ids, not
 * the attached Grouping or Subsystem objects and not the order number, so the same link at a
 * different position still counts as equal. Unlike the fallback getters in sibling entities, the
 * id getters here return only the stored fields, so setting parentGrouping or subsystem does not
 * change them.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

@SuppressWarnings("unused")
public class Gro2sub implements Serializable {

    private static final long serialVersionUID = 4400823134498914327L;

    private Long parentGroupingId;

    private Long subsystemId;

    private Integer gro2subOrdnum;

    /**
     * Attached grouping object, kept separately from parentGroupingId; nothing here copies one
     * into the other.
     */
    private Grouping parentGrouping;

    private Subsystem subsystem;

    public Gro2sub() {
    }

    public Gro2sub(Long parentGroupingId, Long subsystemId, Integer gro2subOrdnum) {
        this.parentGroupingId = parentGroupingId;
        this.subsystemId = subsystemId;
        this.gro2subOrdnum = gro2subOrdnum;
    }

    /**
     * @return the parentGroupingId
     */
    public Long getParentGroupingId() {
        return parentGroupingId;
    }

    /**
     * @param parentGroupingId the parentGroupingId to set
     */
    public void setParentGroupingId(Long parentGroupingId) {
        this.parentGroupingId = parentGroupingId;
    }

    /**
     * @return the subsystemId
     */
    public Long getSubsystemId() {
        return subsystemId;
    }

    /**
     * @param subsystemId the subsystemId to set
     */
    public void setSubsystemId(Long subsystemId) {
        this.subsystemId = subsystemId;
    }

    /**
     * @return the gro2subOrdnum
     */
    public Integer getGro2subOrdnum() {
        return gro2subOrdnum;
    }

    /**
     * @param gro2subOrdnum the gro2subOrdnum to set
     */
    public void setGro2subOrdnum(Integer gro2subOrdnum) {
        this.gro2subOrdnum = gro2subOrdnum;
    }

    /**
     * @return the parentGrouping
     */
    public Grouping getParentGrouping() {
        return parentGrouping;
    }

    /**
     * @param parentGrouping the parentGrouping to set
     */
    public void setParentGrouping(Grouping parentGrouping) {
        this.parentGrouping = parentGrouping;
    }

    /**
     * @return the subsystem
     */
    public Subsystem getSubsystem() {
        return subsystem;
    }

    /**
     * @param subsystem the subsystem to set
     */
    public void setSubsystem(Subsystem subsystem) {
        this.subsystem = subsystem;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int hash = 33;
        // The hash combines both ids in order; for example, a null parent and a null subsystem
        // give 13 * (13 * 33 + 0) + 0 = 5577.
        hash = 13 * hash + Objects.hashCode(this.parentGroupingId);
        hash = 13 * hash + Objects.hashCode(this.subsystemId);
        return hash;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // There is no identity shortcut, so a self-comparison goes through the field checks, which
        // return true.
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Gro2sub other = (Gro2sub) obj;
        // Both ids must match; gro2subOrdnum is not compared, which is consistent with hashCode.
        if (!Objects.equals(this.parentGroupingId, other.parentGroupingId)) {
            return false;
        }
        return Objects.equals(this.subsystemId, other.subsystemId);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Prints the ids and the order number only, not the attached objects.
        return "Gro2sub{parentGroupingId=" + parentGroupingId + ", subsystemId=" + subsystemId + ", gro2subOrdnum=" + gro2subOrdnum + "}";
    }
}
