/*
 * Pairs an incompatible flag with a list of subsystem ids.
 */
package com.bralador.asq.database.entities;

import java.util.ArrayList;
import java.util.List;

public class CompatibilityResultKey
{
    /**
     * Starts with an empty list, so the getter returns null only if null is passed to the setter.
     */
    public CompatibilityResultKey()
    {
        subsystemIds = new ArrayList<Long>();
    }

    private boolean incompatible;
    private List<Long> subsystemIds;

    public boolean isIncompatible()
    {
        return incompatible;
    }

    public void setIncompatible(boolean incompatible)
    {
        this.incompatible = incompatible;
    }

    /**
     * Returns the stored list itself, so callers adding to it change this key.
     */
    public List<Long> getSubsystemIds()
    {
        return subsystemIds;
    }

    public void setSubsystemIds(List<Long> subsystemIds)
    {
        this.subsystemIds = subsystemIds;
    }

    @Override
    public String toString()
    {
        return "CompatibilityResultKey [incompatible=" + incompatible + ", subsystemIds=" + subsystemIds + "]";
    }
}
