/*
 * Holds the ordered sections of subsystem trees for one group; fillChildren builds every section's
 * hierarchy from stored relations, and clear drops all sections.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.SubsystemGroupHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubsystemTree implements Serializable {

    private static final long serialVersionUID = 1510836937149654687L;

    public SubsystemTree(GroupModel group) {
        super();
        this.group = group;
    }

    final private GroupModel group;

    public final List<SubsystemTreeSection> getSections() {
        return sections;
    }

    private final List<SubsystemTreeSection> sections = new ArrayList<>();

    public final SubsystemTreeSection addSection() {
        final SubsystemTreeSection section = new SubsystemTreeSection(this);
        sections.add(section);
        return section;
    }

    /**
     * Each section's root must already have its subsystem set, since filling starts from that
     * subsystem's group and id; sections are filled in list order.
     */
    public final void fillChildren(List<Asset> assets, List<SubsystemGroupHolder> subsystemGroupHolders) {
        for (final SubsystemTreeSection section : sections) {
            section.getRoot().fillChildren(assets, subsystemGroupHolders);
        }
    }

    @Override
    public String toString() {
        // Null-tolerant, so toString also works on a tree built without a group.
        final Long groupId = group == null ? null : group.getId();
        return "SubsystemTree{"
                + "groupId=" + groupId
                + ", sections=" + sections
                + '}';
    }

    public final GroupModel getGroup() {
        return group;
    }

    public final void clear() {
        sections.clear();
    }
}
