/*
 * Compatible asset item list that refreshes linked consumable compatibility against the current
 * asset through the CompatibilityService bean. It then exposes either every item or only the
 * compatible, active ones, depending on the inherited filtered flag.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.quotation.CompatibilityService;

import java.util.ArrayList;
import java.util.List;

public class LinkedCompatibleAssetItemList extends CompatibleAssetItemList {

    private static final long serialVersionUID = 4610009800114210332L;

    public LinkedCompatibleAssetItemList(
            List<? extends AssetItem> assetItems, AssetModel asset) {
        super(assetItems, asset);
    }

    @Override
    public List<AssetItem> getCompatibleAssetItems() {
        // The list is replaced on every call, so a null asset yields an empty list instead of the
        // previous result.
        visibleAssetItems = new ArrayList<>();
        List<AssetItem> filteredAssetItems = new ArrayList<>();

        if (asset != null) {
            CompatibilityService compatibilityService = ApplicationContext.getBean(CompatibilityService.class);
            // The refresh happens before filtering, which reads getIncompatible on each item.
            compatibilityService.refreshCompatibilityOfLinkedConsumable(assetItems, asset);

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
}
