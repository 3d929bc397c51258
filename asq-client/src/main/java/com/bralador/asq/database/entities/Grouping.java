/*
 * Models a grouping that owns an ordered list of Gro2sub links to subsystems and a separate list
 * of SubsystemGroupHolder entries, on top of the translatable name kept by
 * AbstractTranslatableEntity. Lombok supplies the remaining accessors. Equality and hashing use
 * groupingId alone, whatever the lists hold. The add methods create a child, append it and return
 * it for the caller to fill in.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Grouping class. It will have multiple subsystems added to it.
 *
 * @see Gro2sub
 */
@Data
@EqualsAndHashCode(callSuper = false, of = {"groupingId"})
public class Grouping extends AbstractTranslatableEntity implements Serializable, GenericEntity {

    private static final long serialVersionUID = -6809406289972351737L;

    private final List<Gro2sub> gro2subList;

    private final List<SubsystemGroupHolder> subsystemGroups;

    private Long groupingId;

    private Integer groupingStatus;

    private Integer ordnum;

    private Integer groupingType;

    {
        // Field initializations
        gro2subList = new ArrayList<>();
        subsystemGroups = new ArrayList<>();
        ordnum = 0;
        groupingType = 1;
    }

    public Grouping() {
    }

    // The instance initializer runs before this body, so ordnum stays 0 while the passed
    // groupingType replaces the default 1, even when it is null.
    public Grouping(Long id, Long translationKeyId, Integer groupingStatus, Integer groupingType) {
        this.groupingId = id;
        this.setTranslationKeyId(translationKeyId);
        this.groupingStatus = groupingStatus;
        this.groupingType = groupingType;
    }

    /**
     * Returns a list of subsystem that this grouping is associated with.
     *
     * @return A list of subsystem.
     * @see Subsystem
     * @see Gro2sub
     */
    public List<Subsystem> getSubsystemList() {
        // A fresh list is built on each call, so changing it leaves gro2subList untouched; a link
        // without a subsystem adds a null entry.
        List<Subsystem> subsystemList = new ArrayList<>();
        for (final Gro2sub g2s : this.getGro2subList()) {
            final Subsystem ss = g2s.getSubsystem();
            subsystemList.add(ss);
        }
        return subsystemList;
    }

    public Gro2sub getFirstGro2sub() {
        // Returns null rather than throwing when there are no links.
        if (this.gro2subList.isEmpty()) {
            return null;
        }
        return this.gro2subList.get(0);
    }

    public void removeGro2sub(Gro2sub rec) {
        // Removes the first element equal to rec; nothing happens if none matches.
        this.gro2subList.remove(rec);
    }

    public Gro2sub addGro2sub() {
        final Gro2sub gro2sub = new Gro2sub();
        // The new link points back to this grouping before it is appended.
        gro2sub.setParentGrouping(this);
        this.gro2subList.add(gro2sub);
        return gro2sub;
    }

    /**
     * Returns a string representation of the gro2sub list of this group.
     *
     * @return gro2sub list as a string
     * @see Gro2sub
     */
    public String gro2subListString() {
        // Entries are joined by a newline plus padding, with none after the last, and null entries
        // are shown as #NULL#; for links a and b the result is "\nGro2subs:a\n         b", and an
        // empty list gives only the heading.
        final String separator = "\n         ";
        final StringBuilder result = new StringBuilder();
        for (final Iterator<Gro2sub> it = this.getGro2subList().iterator(); it.hasNext();) {
            final Gro2sub o = it.next();
            result.append((o != null) ? o.toString() : "#NULL#");
            if (it.hasNext()) {
                result.append(separator);
            }
        }
        return "\nGro2subs:" + result;
    }

    public void removeSubsystemGroup(SubsystemGroupHolder rec) {
        this.subsystemGroups.remove(rec);
    }

    public SubsystemGroupHolder addSubsystemGroup() {
        // Unlike addGro2sub, no reference back to this grouping is set on the new holder.
        final SubsystemGroupHolder subsystemGroup = new SubsystemGroupHolder();
        this.subsystemGroups.add(subsystemGroup);
        return subsystemGroup;
    }

    @Override
    public final String toString() {
        return "Grouping{" + "groupingId=" + groupingId + ", name=" + this.getName() + '}';
    }

    @Override
    public final Object getPrimaryKey() {
        return groupingId;
    }

}
