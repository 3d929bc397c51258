/*
 * Declares adding an entry by ConsumableType and removing one by its AssetEditPane.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.database.entities.ConsumableType;

public interface ConsumableSection {

    void add(ConsumableType consumableType);

    void remove(AssetEditPane assetEditPane);

}
