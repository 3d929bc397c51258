package com.bralador.asq.database.entities;

/**
 * A holder class mapping one compatibility link from a consumable type to a
 * group and subsystem.
 *
 */
public class ConsumableTypeToGroupAndSubsystemCompatibilityHolder {
    
    /**
     * Has no equals or hashCode, so instances compare by identity in collections.
     */
    private Long compatibleFrom;
    
    private GroupAndSubsystemKey compatibleTo;

    /**
     * @return the compatibleFrom
     */
    public Long getCompatibleFrom() {
        return compatibleFrom;
    }

    /**
     * @param compatibleFrom the compatibleFrom to set
     */
    public void setCompatibleFrom(Long compatibleFrom) {
        this.compatibleFrom = compatibleFrom;
    }

    /**
     * @return the compatibleTo
     */
    public GroupAndSubsystemKey getCompatibleTo() {
        return compatibleTo;
    }

    /**
     * @param compatibleTo the compatibleTo to set
     */
    public void setCompatibleTo(GroupAndSubsystemKey compatibleTo) {
        this.compatibleTo = compatibleTo;
    }
}
