package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.ui.AsqForm;
import com.bralador.asq.client.ui.GraphicPane;
import com.bralador.asq.client.ui.Refreshable;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.StringFormatter;
import com.bralador.asq.database.models.PricedEntityModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javafx.beans.property.ReadOnlyObjectProperty;

/**
 * Represents asset edit details pane.
 */
public interface AssetEditPane extends AsqForm, Refreshable, GraphicPane, WeakContainer {

    /**
     * Select asset item for further operations.
     *
     * @param treeItem the selected asset tree item
     */
    void selectAssetItem(AssetItem treeItem);

    /** @return model of the selected asset item */
    AssetItem getSelectedAssetItem();

    /**
     * Sets the selected asset item.
     *
     * @param assetItem the selected asset item
     */
    void setSelectedAssetItem(AssetItem assetItem);

    /** @return self-type selected asset item property */
    ReadOnlyObjectProperty<AssetItem> selectedAssetItemProperty();

    /** @return Model of the asset */
    AssetModel getAssetModel();

    /** Fills the pane details. */
    void fillDetails();

    /** Init class properties */
    void load();

    /** Load compatible consumable items */
    void refreshCompatibilityList();

    /** Recalculates the default counts */
    void recalculateDefaultCounts();

    /**
     * check if all services and consumables have at least one price (ignored for each asset's root node)
     *
     * @return is ok, false if prices for service or consumables are missed
     */
    boolean hasPrices();

    /**
     * warn if only voluntary or only required units are included, not both. No Warning if only one node (asset is counted).
     *
     * @return is ok, true if if all is good
     */
    boolean hasValidResult();

    /**
     * @return if there is a problem (i.e. missing or duplicated VMS) with the selected items
     */
    boolean hasProblems();

    /** update asset model param to base param */
    void updateBaseAsset();

    /** clear all checks for selected asset */
    void clearAsset();

    /**
     * Gets the selected milking {@link VmsInstanceModel}s.
     *
     * @return the selected milking {@link VmsInstanceModel}s, an empty list by default
     */
    default List<VmsInstanceModel> getSelectedVmsInstances() {
        // Each call returns a new, empty, modifiable list. Implementations that do not override
        // this report no selected VMS instances. Changes a caller makes to the returned list do
        // not reach the pane.
        return new ArrayList<>();
    }

    /**
     * Sets string formatter for asset items
     *
     * @param formatter the formatter
     */
    void setFormatter(StringFormatter<AssetItem> formatter);

    /** @return the items without price */
    Set<PricedEntityModel> getItemsWithoutPrice();

    /**
     * invoked before removing an asset
     */
    void beforeRemoveAsset();
}
