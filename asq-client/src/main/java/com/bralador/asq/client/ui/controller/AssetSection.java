package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.ui.Editable;
import com.bralador.asq.client.ui.GraphicNode;
import com.bralador.asq.client.ui.Refreshable;
import com.bralador.asq.client.ui.Validatable;
import com.bralador.asq.database.models.PricedEntityModel;

import java.util.List;
import java.util.Set;

import javafx.collections.ObservableList;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.layout.HBox;

/**
 * The section with service product selection. Contains everything between Asset
 * list and details panes. The connectType holds information about the
 * installation type. The section provides for displaying different data for
 * different installation types and its actions.
 *
 */
public interface AssetSection extends Initializable, Refreshable, Editable, Validatable, GraphicNode {

    /**
     * Boxed Integer, so null is a possible value alongside real ordinals.
     */
    void setAssetOrdnum(Integer assetOrdnum);

    Integer getAssetOrdnum();

    boolean isFirst();

    /**
     * Update all base assets listing asset quantities and "addable" "deletable"
     * properties. The child assets are disabled if no supplementary asset is
     * selected in one of the parent assets.
     *
     * For CONNECT type installation updates the subsystem list as well.
     */
    void updateBaseAssets();

    /**
     * Refresh all user interaction panes separately in case of multi
     * selections.
     */
    void refreshMultiSection();

    /**
     * Sets subsystemsCounts lists content according to the selected asset base
     * sections.
     *
     * @param refAsset selected AssetModel
     */
    default void setChildSubsystemsCounts(AssetModel refAsset) {
        // The default always throws UnsupportedOperationException. Only implementations that
        // override it can be called safely.
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * 
     *  Updates the counts of the default children subsystems 
     * of the given asset according to the subsystemsCounts of each 
     * selected base asset in which given asset is contained.
     * (Both leading in hidden fields.)
     * 
     * @param asset Child asset whose default children subsystems should be refreshed
     */
    void refreshDefaultCountsForDependencyChildren(AssetModel asset);

    /**
     * Checks if the quotationItems list is not null.
     *
     * @return true if the quotationItems list is not null
     */
    boolean hasPrices();

    /**
     * Checks if the item section has valid result (aligned configurations and
     * etc.).
     *
     * @return true if valid result
     */
    boolean hasValidResult();

    /**
     * Gets the warning messages for the current item settings
     *
     * @return the warnings list
     */
    List<String> getWarnings();

    /**
     * Gets the multi asset section.
     *
     * @return multi asset section
     */
    MultiAssetSection getMultiSection();

    /**
     * Gets the sections shown height.
     *
     * @return height of the section
     */
    Double getSectionHeight();

    /**
     * Gets the root asset edit pane for selected asset
     *
     * @return the root asset edit pane
     */
    AssetEditPane getRootAssetEditPane();
    
    
    /**
     * This is an ObservableList, so adding or removing nodes notifies any listeners attached to
     * it.
     */
    ObservableList<Node> getSectionChildren();
    
    /**
     * Being a Set, each priced entity appears at most once, as judged by its equals and hashCode.
     */
    Set<PricedEntityModel> getItemsWithoutPrice();

    /**
     * Gets the main asset name label as HBox
     * @param subsystemName given subsystem name
     * @param addToolTip add tooltip for tech. item
     * @return build HBox
     */
    HBox buildHBoxSubsystemName(SubsystemModel subsystemName, boolean addToolTip);
}
