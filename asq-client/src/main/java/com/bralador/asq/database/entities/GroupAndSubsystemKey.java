package com.bralador.asq.database.entities;

import java.util.Objects;

/**
 * POJO that contains key for groupings and Subsystem.
 *
 * @see GroupAndSubsystemCompatibilityHolder
 */
public class GroupAndSubsystemKey {

    private Long groupId;
    private Long subsystemId;

    public GroupAndSubsystemKey(Long groupId, Long subsystemId) {
        this.groupId = groupId;
        this.subsystemId = subsystemId;
    }

    /**
     * Gets the grouping id
     *
     * @return the id of the associated {@code Grouping}
     */
    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    /**
     * Gets the subsystem id.
     *
     * @return the id of the associated {@code Subsystem}
     */
    public Long getSubsystemId() {
        return subsystemId;
    }

    public void setSubsystemId(Long subSystemId) {
        this.subsystemId = subSystemId;
    }

    @Override
    public int hashCode() {
        // Example: groupId 1 and subsystemId 2 give 11 * (11 * 3 + 1) + 2 = 376. Null ids add 0,
        // so two null ids give 363.
        int hash = 3;
        hash = 11 * hash + Objects.hashCode(this.groupId);
        hash = 11 * hash + Objects.hashCode(this.subsystemId);
        return hash;
    }

    @Override
    public boolean equals(Object obj){
        if (obj == null)
            return false;
        // Exact class match means a subclass instance never equals a base instance.
        if (this.getClass() != obj.getClass())
            return false;
        final GroupAndSubsystemKey other = (GroupAndSubsystemKey) obj;
        if (!Objects.equals(this.groupId, other.groupId))
            return false;
        return Objects.equals(this.subsystemId, other.subsystemId);
    }

    @Override
    public String toString() {
        return "GroupAndSubsystemKey{" + "groupId=" + groupId + ", subsystemId=" + subsystemId + '}';
    }
}
