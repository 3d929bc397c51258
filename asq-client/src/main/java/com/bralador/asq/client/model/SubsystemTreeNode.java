/*
 * Tree node linking one subsystem model to its section, its parent and its depth, with children
 * added only through fillChildren. fillChildren finds the stored holder entries for this node's
 * group and subsystem, creates a child node and a SubsystemModel for each child subsystem listed
 * there, and recurses into that child. Building a child SubsystemModel also loads its assets and
 * registers it with the quotation. Compatibility and installation queries read the node's
 * subsystem, and the installation check also walks every descendant.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.SubsystemGroupHolder;
import com.bralador.asq.database.entities.SubsystemSubsystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Hierarchical structure for subsystems.
 * Rules:
 * * node has at most ONE parent
 * * node has ZERO OR MORE child nodes
 */
public class SubsystemTreeNode implements Serializable {

    private static final long serialVersionUID = 7027908710985767562L;

    public SubsystemTreeNode(SubsystemTreeSection section) {
        super();
        this.section = section;
        this.parent = null;
        this.level = 0;
    }

    /**
     * The parent must be non-null; the child's level is one more than the parent's, so the root is
     * 0 and its direct children are 1.
     */
    public SubsystemTreeNode(SubsystemTreeSection section, SubsystemTreeNode parent) {
        super();
        this.section = section;
        this.parent = parent;
        this.level = parent.level + 1;
    }

    /**
     * Null until setSubsystem is called; fillChildren needs it set.
     */
    private SubsystemModel subsystem;

    public final SubsystemModel getSubsystem() {
        return subsystem;
    }

    // 'relations' AND 'reversed relations' are built in: section and parent;
    private final SubsystemTreeSection section;
    private final SubsystemTreeNode parent;
    private final Integer level;

    public final SubsystemTreeNode getParent() {
        return parent;
    }

    public final int getLevel() {
        return level;
    }

    public final List<SubsystemTreeNode> getChildren() {
        return children;
    }

    public final boolean hasChildren() {
        return !children.isEmpty();
    }

    private final List<SubsystemTreeNode> children = new ArrayList<>();

    /**
     * Every holder whose key matches this node's group and subsystem ids contributes its child
     * subsystems, so two matching holders add children twice. Each child model gets the group of
     * this node's subsystem and the compatibility flag of the matching holder. Recursion ends at
     * subsystems with no matching holder or no child subsystems.
     */
    public final void fillChildren(List<Asset> assets, List<SubsystemGroupHolder> subsystemGroupHolders) {
        final GroupModel subsystemGroup = subsystem.getGroup();
        for (final SubsystemGroupHolder subsystemGroupHolder : subsystemGroupHolders) {
            // get the correct SubsystemGroupLink entry
            if (subsystemGroupHolder.getSubsystemGroupKey().getGroupId().equals(subsystemGroup.getId())
                    && subsystemGroupHolder.getSubsystemGroupKey().getSubsystemId().equals(subsystem.getId())) {
                // fill the children for the current node (recursive call)
                for (final SubsystemSubsystem subsystemSubsystem : subsystemGroupHolder.getChildSubsystems()) {
                    final SubsystemTreeNode childSubsystemTreeNode = this.addChild();
                    final SubsystemModel childSubsystemModel = new SubsystemModel(subsystemGroup, subsystemSubsystem
                            .getSubsystem(), assets, subsystemGroupHolder.isCompatible());

                    childSubsystemTreeNode.setSubsystem(childSubsystemModel);
                    childSubsystemTreeNode.fillChildren(assets, subsystemGroupHolders);
                }
            }
        }
    }

    /**
     * The child shares this node's section and records this node as its parent.
     */
    private SubsystemTreeNode addChild() {
        final SubsystemTreeNode child = new SubsystemTreeNode(section, this);
        children.add(child);
        return child;
    }

    @Override
    public String toString() {
        return "SubsystemTreeNode{"
                + "subsystemId=" + (subsystem != null ? subsystem.getId() : "#NULL#")
                + ", level=" + level
                + ", children=" + children
                + '}';
    }

    /**
     * Recursive dump: a header, this node's toString, the subsystem's details, then each child's
     * full details in order, closed by an end marker.
     */
    public String getFullDetails() {
        final String separator = "\n---- ";
        final StringBuilder sb = new StringBuilder(256);
        sb.append(separator).append("TreeNode {subsystemId=").append(subsystem != null ? subsystem.getId() : "#NULL#")
                .append("} details:");
        sb.append(separator).append(this);
        sb.append(separator).append(subsystem != null ? subsystem.getFullDetails() : "#NULL#");
        Iterator<SubsystemTreeNode> iterator = children.iterator();
        if (iterator.hasNext()) {
            sb.append(separator).append("Child subsystems:");
        }
        while (iterator.hasNext()) {
            final SubsystemTreeNode child = iterator.next();
            sb.append(child != null ? child.getFullDetails() : "#NULL#");
        }
        sb.append(separator).append("TreeNode {subsystemId=").append(subsystem != null ? subsystem.getId() : "#NULL#")
                .append("} end;\n         ");
        return sb.toString();
    }

    public final void setSubsystem(SubsystemModel subsystem) {
        this.subsystem = subsystem;
    }

    public final SubsystemTreeSection getSection() {
        return section;
    }

    /**
     * Reached through the section's tree rather than the subsystem, so it works on a node whose
     * subsystem is not set.
     */
    public final GroupModel getGroup() {
        return section.getTree().getGroup();
    }

    /**
     * Return compatibility status of the node's subsystem; true when the node has no subsystem.
     *
     * @return compatibility status
     */
    public final boolean isCompatible() {
        return subsystem != null ? subsystem.isCompatible() : true;
    }

    /**
     * Checks children first and returns at the first installed one; a node without a subsystem
     * contributes false itself but can still be true through its children.
     */
    public final boolean isComponentInstalled() {
        for (final SubsystemTreeNode child : children) {
            if (child.isComponentInstalled()) {
                return true;
            }
        }
        return subsystem != null ? subsystem.isComponentInstalled() : false;
    }
}
