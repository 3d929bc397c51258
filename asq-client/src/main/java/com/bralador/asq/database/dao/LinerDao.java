/*
 * Data access for Liner records, with selection by ConsumableType in a quotation or asset context
 * and lookup of the Liner that belongs to a Consumable.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Liner;

import java.util.List;

public interface LinerDao extends GenericDao<Liner> {

    @Override
    List<Liner> getAllRecords();

    /**
     * Matches the FilterDao selection by quotation but takes an extra isSampling flag alongside
     * the QuotationModel.
     */
    List<Liner> getLinersByConsumableType(ConsumableType consumableType, QuotationModel quotationModel, boolean isSampling);

    List<Liner> getLinkedLinersByConsumableType(ConsumableType consumableType, AssetModel asset);

    Liner getLinerForConsumable(Consumable consumable);
}
