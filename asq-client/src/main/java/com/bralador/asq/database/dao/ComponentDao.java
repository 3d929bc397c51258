/*
 * Declares component queries around assets, subsystems and groups. It lists components for an
 * asset's subsystem and checks whether compatibility rules are defined against another component,
 * a quotation type or a model. It fetches the compatible components for each case and tests an
 * asset for incompatibility. Each rule kind comes as a pair: an is...Defined check that takes Long
 * ids and returns a boolean, and a getCompatible... fetch that takes model objects and returns a
 * list.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.database.entities.CompatibilityResultKey;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.DefaultComponentForModelHolder;
import com.bralador.asq.database.entities.GroupAndSubsystemCompatibilityHolder;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.QuotationType;

import java.util.List;

public interface ComponentDao extends GenericDao<Component> {
    public List<Component> getComponentsForSubsystem(AssetModel asset);

    /**
     * Returns only whether a rule is defined for these ids, whereas
     * getCompatibleComponentsForComponent returns the matching components themselves.
     */
    public boolean isComponentToComponentCompatibilityDefined(Long componentID, Long subsystemId, Long groupId, Long otherComponentID);

    public List<Component> getCompatibleComponentsForComponent(Component component, GroupModel otherGroup, SubsystemModel subsystem, GroupModel group);

    public boolean isComponentToTypeCompatibilityDefined(Long componentID, Long subsystemId, Long groupId);

    /**
     * Uses QuotationType as the counterpart in place of another component; the subsystem and group
     * arguments keep the same order as in the other fetches.
     */
    public List<Component> getCompatibleComponentsForType(QuotationType type, SubsystemModel subsystem, GroupModel group);

    public boolean isComponentToModelCompatibilityDefined(Long componentID, Long subsystemId, Long groupId);

    public List<Component> getCompatibleComponentsForModel(Model model, SubsystemModel subsystem, GroupModel group);

    /**
     * Returns a CompatibilityResultKey rather than a boolean, unlike the isIncompatible methods of
     * ConsumableDao.
     */
    public CompatibilityResultKey isIncompatible(AssetModel asset);

    public void updateFavorite(Component component);

    public List<Component> getRecordsByArticle(String articleNumber);

    /**
     * Singular counterpart of getRecordsByArticle, returning one Component for an article number
     * instead of a list.
     */
    public Component getRecordByArticle(String articleNumber);

    public List<Component> getComponents();

    /**
     * Takes no arguments and returns holder objects describing group-to-subsystem pairs rather
     * than components.
     */
    public List<GroupAndSubsystemCompatibilityHolder> fetchAvailableGroupToSubSystemCompatibilities();

    public List<DefaultComponentForModelHolder> fetchDefaultComponentsForModel();
}
