/*
 * Data access for Filter records, with selection by ConsumableType in a quotation or asset context
 * and lookup of the Filter that belongs to a Consumable.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Filter;

import java.util.List;

public interface FilterDao extends GenericDao<Filter> {

    @Override
    List<Filter> getAllRecords();

    /**
     * Narrows by a QuotationModel, whereas getLinkedFiltersByConsumableType below narrows the same
     * ConsumableType by an AssetModel.
     */
    List<Filter> getFiltersByConsumableType(ConsumableType consumableType, QuotationModel quotationModel);

    List<Filter> getLinkedFiltersByConsumableType(ConsumableType consumableType, AssetModel asset);

    Filter getFilterForConsumable(Consumable consumable);

}
