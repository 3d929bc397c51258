/*
 * Owns one root node and keeps the asset rows of every subsystem in the section aligned: adding or
 * removing an asset is applied to the root's subsystem and recursively to each descendant. The
 * child variants first look up a node among the root's direct children by subsystem equality, then
 * apply the same recursive change from that node. In subsystems that Utils marks as
 * multi-selection child sections, adding can create child assets, and removal also drops the
 * children of a removed parent; after each removal, child assets above the removed number are
 * renumbered.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Asset;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;

/**
 * Section of a subsystem tree with a single root node.
 *
 */
public class SubsystemTreeSection implements Serializable {

    private static final long serialVersionUID = 4181362579846033842L;

    public SubsystemTreeSection(SubsystemTree tree) {
        this.tree = tree;
        this.root = new SubsystemTreeNode(this);
    }

    /**
     * The root must have its subsystem set; counts only the root subsystem's assets.
     */
    public final Integer getAssetCount() {
        return root.getSubsystem().getAssets().size();
    }

    public final SubsystemTreeNode getRoot() {
        return root;
    }

    private final SubsystemTree tree;
    private final SubsystemTreeNode root;

    /**
     * Add empty asset to all rows in current section.
     */
    public final void addEmptyAsset() {
        addEmptyAssetModel(root);
    }
    
    /**
     * Does nothing when no direct child of the root holds an equal subsystem.
     */
    public final void addChildEmptyAsset(SubsystemModel subSystemModel, Integer parentAssetOrdnum) {
        Optional<SubsystemTreeNode> optionalSubsystemTreeNode = getTreeNodeBySubsystem(subSystemModel);
        optionalSubsystemTreeNode.ifPresent((subsystemTreeNode) -> addEmptyAssetModel(subsystemTreeNode, parentAssetOrdnum));
    }
    
    /**
     * Searches only the root's direct children, not the root itself or deeper nodes, and matches
     * by SubsystemModel equality, that is group and id.
     */
    public Optional<SubsystemTreeNode> getTreeNodeBySubsystem(SubsystemModel subSystemModel) {
        return this.root.getChildren()
                .stream()
                .filter((tn) -> tn.getSubsystem().equals(subSystemModel))
                .findFirst();        
    }

    private void addEmptyAssetModel(SubsystemTreeNode subsystemTreeNode) {
        addEmptyAssetModel(subsystemTreeNode, null);
    }

    /**
     * A child asset is added only when a parent number is given and the node's subsystem id is a
     * multi-selection child section; every other case adds an empty asset. Descendants get the
     * same parent number and make the choice for their own subsystem.
     */
    private void addEmptyAssetModel(SubsystemTreeNode subsystemTreeNode, Integer parentAssetOrdNum) {
        final SubsystemModel subsystemModel = subsystemTreeNode.getSubsystem();
        if (parentAssetOrdNum != null && Utils.isEmptyChildAssetSectionForMultiSelection(subsystemModel.getId()) ) {
            subsystemModel.addAsset(parentAssetOrdNum);
        } else {
            subsystemModel.addAsset((Asset) null);
        }
        for (SubsystemTreeNode tn : subsystemTreeNode.getChildren()) {
            addEmptyAssetModel(tn, parentAssetOrdNum);
        }
    }

    /**
     * Removes the asset with this number from the root subsystem and from every descendant.
     */
    public final void removeAsset(Integer assetOrdNum) {
        removeAssetModel(root, assetOrdNum);
    }

    public final void removeChildAsset(AssetModel assetModel) {
        Optional<SubsystemTreeNode> optionalSubsystemTreeNode = getTreeNodeBySubsystem(assetModel.getSubsystem());
        optionalSubsystemTreeNode.ifPresent((subsystemTreeNode) -> {
            Integer assetOrdNum = assetModel.getAssetOrdnum();
            removeAssetModel(subsystemTreeNode, assetOrdNum);
        });        
    }

    /**
     * Order: remove, renumber the remaining child assets, then drop children whose parent was the
     * removed asset, then recurse into child nodes with the original number.
     */
    private void removeAssetModel(SubsystemTreeNode subsystemTreeNode, Integer assetOrdNum) {
        final SubsystemModel subsystemModel = subsystemTreeNode.getSubsystem();
        
        subsystemModel.removeAsset(assetOrdNum);
        refreshAssetOrdnum(subsystemModel, assetOrdNum);
           
        // for multi-selection asset parents can be deleted and also all assets containing that id as parent
        // so we have also to check for asset ordnums containing removed asset as parent
        if (Utils.isEmptyChildAssetSectionForMultiSelection(subsystemModel.getId())) {
            List<AssetModel> assetModelsForMultiSelection = subsystemModel.getAssetsByParentAssetOrdnum(assetOrdNum);
            if (!assetModelsForMultiSelection.isEmpty()) {
                assetModelsForMultiSelection.forEach((assetModelForMultiSelection) -> {
                    // Each child's number is read at removal time, because earlier removals in
                    // this loop have already shifted it down.
                    Integer currentAssetOrdnum = assetModelForMultiSelection.getAssetOrdnum();
                    subsystemModel.removeAsset(currentAssetOrdnum);
                    refreshAssetOrdnum(subsystemModel, currentAssetOrdnum);
                });
            }
        }
        // remove the asset from all child nodes (recursive call)
        for (SubsystemTreeNode tn : subsystemTreeNode.getChildren()) {
            removeAssetModel(tn, assetOrdNum);
        }
    }
    
    /**
     * Only child assets (number above BASIC_ASSET_ORDNUM, parent number zero or more) above the
     * removed number move down by one, closing the gap: after removing BASIC_ASSET_ORDNUM + 2, the
     * child at + 3 becomes + 2 and the one at + 1 is unchanged.
     */
    private void refreshAssetOrdnum(SubsystemModel subsystemModel, Integer removedAssetOrdnum) {
        List<AssetModel> assetModelList = subsystemModel.getAssetsWithParentAssetOrdnum();
        for (AssetModel assetModel : assetModelList) {
            Integer assetOrdnum = assetModel.getAssetOrdnum();
            if (assetOrdnum > removedAssetOrdnum) {
                assetModel.setAssetOrdnum(assetOrdnum - 1);
            }             
        }
    }

    @Override
    public String toString() {
        return "SubsystemTreeSection{"
                + "root=" + root
                + '}';
    }

    /**
     * Must be called before getAssetCount or the tree's fillChildren, which read the root's
     * subsystem.
     */
    public final void setRootSubsystem(SubsystemModel subsystem) {
        root.setSubsystem(subsystem);
    }

    public String getFullDetails() {
        final StringBuilder sb = new StringBuilder();
        if (root != null) {
            sb.append(root.getFullDetails());
        } else {
            sb.append(this);
        }
        return sb.toString();
    }

    public final SubsystemTree getTree() {
        return tree;
    }

    public final boolean isComponentInstalled() {
        return root.isComponentInstalled();
    }
}
