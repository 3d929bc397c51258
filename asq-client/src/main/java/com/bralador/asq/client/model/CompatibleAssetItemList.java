package com.bralador.asq.client.model;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.quotation.CompatibilityService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Returns the compatible AssetItems that was passed to the constructor. The list is never updated by itself, and there
 * is no hooking on any list content changes. Needs to be manually refreshed through getCompatibleAssetItems().
 * Will not update any compatibility related fields unless getCompatibleAssetItems() is called.
 */
public class CompatibleAssetItemList implements Serializable {

    private static final long serialVersionUID = -5897825675348365201L;

    protected final List<AssetItem> assetItems;
    protected List<AssetItem> visibleAssetItems = new ArrayList<>();
    protected boolean filtered = true;
    protected final AssetModel asset;

    public CompatibleAssetItemList(final List<? extends AssetItem> assetItems, final AssetModel asset) {
        // The cast is unchecked and the list is not copied, so this object and the caller share
        // it. Changes made by the caller show up on the next refresh.
        this.assetItems = (List<AssetItem>) assetItems;
        this.asset = asset;
    }

    public List<AssetItem> getCompatibleAssetItems() {
        return getCompatibleAssetItems(false);
    }

    /**
     * Rebuilds visibleAssetItems on every call, and it stays empty when there is no asset.
     * Compatibility must be refreshed before filtering, because the filter reads
     * getIncompatible(). When filtered, only compatible and active items are kept; otherwise all
     * items are.
     */
    public List<AssetItem> getCompatibleAssetItems(boolean linerGuide) {
        // A new list is assigned rather than the old one cleared, so lists returned by earlier
        // calls do not change.
        visibleAssetItems = new ArrayList<>();
        List<AssetItem> filteredAssetItems = new ArrayList<>();

        if (this.asset != null) {
            CompatibilityService compatibilityService = ApplicationContext
                    .getBean(CompatibilityService.class);

            compatibilityService.refreshCompatibility(assetItems, asset, linerGuide);
            if (filtered) {
                for (AssetItem assetItem : assetItems) {
                    if (!assetItem.getIncompatible() && assetItem.getActive()) {
                        filteredAssetItems.add(assetItem);
                    }
                }
                visibleAssetItems.addAll(filteredAssetItems);
            } else {
                visibleAssetItems.addAll(assetItems);
            }
        }
        return visibleAssetItems;
    }

    /**
     *
     * @return all asset items
     */
    public final List<AssetItem> getAssetItems() {
        return assetItems;
    }

    /**
     *
     * @return only the asset items that are considered compatible
     */
    public final List<AssetItem> getVisibleAssetItems() {
        // Holds the result of the last getCompatibleAssetItems call and is empty before the first
        // one.
        return visibleAssetItems;
    }

    public final boolean isFiltered() {
        return filtered;
    }

    public final void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

}
