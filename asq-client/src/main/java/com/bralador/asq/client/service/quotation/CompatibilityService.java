/*
 * Contract for compatibility checks among assets, components, consumables, groups and subsystems.
 * It maps group/subsystem keys to their compatible keys, tests an AssetModel for incompatible
 * components or consumables, refreshes compatibility given a list of parent asset items, and
 * filters the components compatible with a model or component within a subsystem and group.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.database.entities.CompatibilityResultKey;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.GroupAndSubsystemKey;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface CompatibilityService {

	Map<GroupAndSubsystemKey, Set<GroupAndSubsystemKey>> fetchAvailableGroupToSubSystemCompatibilities();

	CompatibilityResultKey isComponentIncompatible(AssetModel assetModel);

	void refreshCompatibility(List<AssetItem> parents, AssetModel assetModel, boolean deep);

	void refreshCompatibilityOfLinkedConsumable(List<AssetItem> parents, AssetModel assetModel);

	/**
	 * These return Boolean objects rather than primitives, so an implementation may return null,
	 * and callers should check before unboxing.
	 */
	Boolean isConsumableIncompatible(AssetModel assetModel);

	Boolean isLinkedConsumableIncompatible(AssetModel assetModel);

	List<Component> getCompatibleComponents(AssetModel model, SubsystemModel subsystem, GroupModel groupModel);

	List<Component> getCompatibleComponents(Component component, SubsystemModel subsystem, GroupModel groupModel);

	Set<Component> getSamplerIntakesByModelAndComponentCompatible(List<Component> modelCompatibility, List<Component> previousIntakeCompatibilities);

	String getIncompatibleComponentAnimalType(AssetModel assetModel);

	String getIncompatibleConsumableAnimalType(AssetModel assetModel);

}
