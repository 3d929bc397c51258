package com.bralador.asq.database.entities;

/**
 * POJO that contains a pair of GroupAndSubsystemKey to hold compatibility information for a
 * Subsystem.
 *
 * @see GroupAndSubsystemKey
 */
public class GroupAndSubsystemCompatibilityHolder {

    private GroupAndSubsystemKey compatibleFrom;
    private GroupAndSubsystemKey compatibleTo;

    public GroupAndSubsystemCompatibilityHolder() {
    }

    public GroupAndSubsystemKey getCompatibleFrom() {
        return compatibleFrom;
    }

    public void setCompatibleFrom(GroupAndSubsystemKey compatibleFrom) {
        this.compatibleFrom = compatibleFrom;
    }

    public GroupAndSubsystemKey getCompatibleTo() {
        return compatibleTo;
    }

    public void setCompatibleTo(GroupAndSubsystemKey compatibleTo) {
        this.compatibleTo = compatibleTo;
    }


}
