/*
 * A single callback that receives a chosen AssetItem to select.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.model.AssetItem;

@FunctionalInterface
public interface ListViewControl {
    void selectAndClose(final AssetItem assetItem);
}
