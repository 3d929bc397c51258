/*
 * Generic DAO for Tube that redeclares getAllRecords and adds lookups filtered by ConsumableType,
 * scoped either to a QuotationModel or, for linked tubes, to an AssetModel.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Tube;

import java.util.List;

public interface TubeDao extends GenericDao<Tube> {

    @Override
    List<Tube> getAllRecords();

    List<Tube> getTubesByConsumableType(ConsumableType consumableType, QuotationModel quotation);

    List<Tube> getLinkedTubesByConsumableType(ConsumableType consumableType, AssetModel installedBase);

    /**
     * Resolves one Tube from a Consumable entity rather than from a key.
     */
    Tube getTubeForConsumable(Consumable consumable);
}
