/*
 * Declares queries for Cartridge records. Cartridges are selected by consumable type in the
 * context of a quotation or an asset, the cartridge for a consumable can be resolved, and
 * component compatibilities can be read.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.database.entities.Cartridge;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableComponentCompatibility;
import com.bralador.asq.database.entities.ConsumableType;

import java.util.List;

public interface CartridgeDao extends GenericDao<Cartridge> {

    public List<Cartridge> getAllRecords();

    public List<Cartridge> getCartridgesByConsumableType(ConsumableType type, QuotationModel quotation);

    /**
     * Takes an AssetModel where the method above takes a QuotationModel, so the same consumable
     * type can be resolved per asset.
     */
    public List<Cartridge> getLinkedCartridgesByConsumableType(ConsumableType type, AssetModel asset);

    public Cartridge getCartridgeForConsumable(Consumable consumable);

    /**
     * Takes both a component id and a consumable id and returns ConsumableComponentCompatibility
     * entries, not cartridges.
     */
    public List<ConsumableComponentCompatibility> getCartridgeCompatibilitiesForComponent(Long componentId, Long consumableId);
}
