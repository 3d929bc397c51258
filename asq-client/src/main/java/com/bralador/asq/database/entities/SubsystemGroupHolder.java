/*
 * Holds one subsystem group key together with two lists it owns: child subsystem rows and model
 * link rows. Callers grow each list through an add method that creates an empty row, appends it
 * and returns it so the caller can fill it in. Equality, hash code and getPrimaryKey depend only
 * on the key, so neither list nor the compatible flag affects identity. The key must be set before
 * getPrimaryKey is called.
 */
package com.bralador.asq.database.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Container class that holds the SubsystemGroupKey,
 * a child list of subsystems covered by this group and a list of model links.
 */
public class SubsystemGroupHolder implements GenericEntity {

    /**
     * Null until setSubsystemGroupKey is called, and the only field read by equals, hashCode and
     * getPrimaryKey.
     */
    private SubsystemGroupKey subsystemGroupKey;
    /**
     * The getters return these final lists directly, so any change a caller makes to a returned
     * list changes this holder.
     */
    private final List<SubsystemSubsystem> childSubsystems = new ArrayList<>();
    private final List<SubsystemModelLink> subsystemModelLinks = new ArrayList<>();

    /**
     * Whether the child subsystems of this group are compatible; true by default.
     */
    private boolean compatible = true;

    public SubsystemGroupKey getSubsystemGroupKey() {
        return subsystemGroupKey;
    }

    public final void setSubsystemGroupKey(SubsystemGroupKey subsystemGroupKey) {
        this.subsystemGroupKey = subsystemGroupKey;
    }

    public final List<SubsystemSubsystem> getChildSubsystems() {
        return childSubsystems;
    }

    /**
     * The appended row has all fields null, so the caller must set its group key id, subsystem id
     * and order number afterwards.
     */
    public final SubsystemSubsystem addChildSubsystem() {
        SubsystemSubsystem subsystemSubsystem = new SubsystemSubsystem();
        this.childSubsystems.add(subsystemSubsystem);
        return subsystemSubsystem;
    }

    @Override
    public final Object getPrimaryKey() {
        // Throws NullPointerException if no key has been set yet.
        return subsystemGroupKey.getId();
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // With a null key this gives 83 * 7 + 0 = 581.
        hash = 83 * hash + Objects.hashCode(this.subsystemGroupKey);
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
        final SubsystemGroupHolder other = (SubsystemGroupHolder) obj;
        // Two holders with equal keys, or with null keys on both sides, are equal even when their
        // child lists differ.
        return Objects.equals(this.subsystemGroupKey, other.subsystemGroupKey);
    }

    public boolean isCompatible() {
        return compatible;
    }

    public void setCompatible(boolean compatible) {
        this.compatible = compatible;
    }

    public final List<SubsystemModelLink> getSubsystemModelLinks() {
        return subsystemModelLinks;
    }

    public final SubsystemModelLink addSubsystemModelLink() {
        SubsystemModelLink link = new SubsystemModelLink();
        this.subsystemModelLinks.add(link);
        return link;
    }
}
