/*
 * Declares ConsumableType lookups by a String entity type. It also reads and removes wash tube
 * data spread across assets, tubes, consumables and the consumable type.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.ConsumableType;

import java.util.List;

public interface ConsumableTypeDao extends GenericDao<ConsumableType> {
    List<ConsumableType> getTypesByConsumableTypeEntity(String consumableEntityType);

    List<Asset> getWashTubeAssets();
    /**
     * Each removal is a separate method with no arguments and no return value, so the caller
     * decides their order.
     */
    void removeWashTubeAssets();
    void removeWashTubes();
    void removeWashTubeConsumables();
    void removeWashTubeConsumableType();
}
