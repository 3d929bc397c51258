/*
 * Pairs a group id with a subsystem id as a value whose equality, hash and ordering all depend on
 * both ids, so it can serve as a key in hash-based or sorted collections. Ordering is by group id
 * first, then by subsystem id, with a null subsystem placed before a present one.
 */
package com.bralador.asq.client.model;

import java.io.Serializable;
import java.util.Objects;

public class GroupSubsystemLink implements Comparable<GroupSubsystemLink>, Serializable {

    private static final long serialVersionUID = -7756877242750413536L;
    private Long groupId;
    private Long subsystemId;

    public GroupSubsystemLink(Long groupId, Long subsystemId) {
        this.groupId = groupId;
        this.subsystemId = subsystemId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getSubsystemId() {
        return subsystemId;
    }

    public void setSubsystemId(Long subsystemId) {
        this.subsystemId = subsystemId;
    }

    @Override
    public int hashCode() {
        // Mixes both ids with multiplier 47; for example, group 1 and subsystem 2 give 47 * (47 *
        // 5 + 1) + 2 = 47 * 236 + 2 = 11094.
        int hash = 5;
        hash = 47 * hash + Objects.hashCode(this.groupId);
        hash = 47 * hash + Objects.hashCode(this.subsystemId);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so an instance of a subclass never equals a plain
        // GroupSubsystemLink.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final GroupSubsystemLink other = (GroupSubsystemLink) obj;
        if (!Objects.equals(this.groupId, other.groupId)) {
            return false;
        }
        return Objects.equals(this.subsystemId, other.subsystemId);
    }

    @Override
    public String toString() {
        return "GroupSubsystemLink{" + "groupId=" + groupId + ", subsystemId=" + subsystemId + '}';
    }

    @Override
    public int compareTo(GroupSubsystemLink o) {
        // Equal links return 0 before any field is compared, which also covers two null subsystem
        // ids under the same group.
        if (this.equals(o)) {
            return 0;
        }

        // Group id decides first, so group 3 sorts before group 5 whatever their subsystems are.
        int i = this.groupId.compareTo(o.groupId);
        if (i != 0) {
            return i;
        }

        if (this.subsystemId != null) {
            // a present subsystem sorts after a missing one
            if (o.subsystemId == null) {
                return 1;
            }
            i = this.subsystemId.compareTo(o.subsystemId);
            if (i != 0) {
                return i;
            }
        } else {
            // a missing subsystem sorts before a present one
            i = -1;
        }

        return i;
    }

}
