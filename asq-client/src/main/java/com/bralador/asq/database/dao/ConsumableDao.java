/*
 * Declares consumable lookups by article number or id, and reads of the defined
 * consumable-to-component and consumable-to-consumable compatibility sets. It also declares
 * compatibility handling of consumable lists against a quotation or an asset. The
 * sortAndProcessCompatibility overloads return nothing, while isIncompatible answers a single
 * check as a boolean and the getCompatible... methods return filtered lists. Favorite flags are
 * updated per Consumable.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.ConsumableTypeToGroupAndSubsystemCompatibilityHolder;
import com.bralador.asq.database.entities.TwoIdHolder;

import java.util.List;

public interface ConsumableDao extends GenericDao<Consumable>{
    public List<Consumable> getOils();
    public Consumable getConsumable(String articleNumber);
    public Consumable getConsumableById(Long id);
    public Long getConsumableId(String articleNumber);
    /**
     * Returns a list of Consumable objects rather than Long ids.
     */
    public List<Consumable> getConsumableIds();

    public List<ConsumableTypeToGroupAndSubsystemCompatibilityHolder> getDefinedConsumableToComponentCompatibilities();
    /**
     * Returns TwoIdHolder entries rather than compatibility entities.
     */
    public List<TwoIdHolder> getDefinedConsumableToConsumableCompatibilities();

    public void sortAndProcessCompatibility(QuotationModel quotation, List<? extends Consumable> consumables, ConsumableType type);
    /**
     * Adds a liner flag to the three-argument quotation overload; the asset overload below has no
     * such flag.
     */
    public void sortAndProcessCompatibility(QuotationModel quotation, List<? extends Consumable> consumables, ConsumableType type, boolean liner);
    public void sortAndProcessCompatibility(AssetModel asset, List<? extends Consumable> consumables, ConsumableType type);

    public boolean isIncompatible(QuotationModel quotation, Consumable consumable, ConsumableType type);
    /**
     * Takes only an AssetModel, with no consumable or type, unlike the quotation overload above.
     */
    public boolean isIncompatible(AssetModel asset);

    public List<Consumable> getCompatibleConsumablesForComponent(Component component, GroupModel group, ConsumableType consumableType);
    /**
     * Id-only overload: the component, group and consumable type are passed as Long ids instead of
     * objects.
     */
    public List<Consumable> getCompatibleConsumablesForComponent(Long componentId, Long groupId, Long consumableType);

    /**
     * Liner counterpart of getCompatibleConsumablesForComponent, taking the same three object
     * arguments.
     */
    public List<Consumable> getCompatibleLinersForComponent(Component component, GroupModel group, ConsumableType consumableType);

    public boolean isLinkedConsumableIncompatible(AssetModel asset);

    public void updateFavorite(Consumable consumable);
}
