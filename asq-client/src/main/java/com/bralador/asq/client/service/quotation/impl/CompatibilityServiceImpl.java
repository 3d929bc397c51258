/*
 * Keeps the incompatible flag of the asset items offered for a quotation asset in step with what
 * the DAOs report, and answers related compatibility queries. Component assets (type 1) take their
 * flags from the components the DAO returns for the asset's subsystem; consumable assets (type 2)
 * are routed by the consumable type's entity name to the filter, liner, tube or cartridge DAO.
 * When the active user's country enforces animal compatibility, the fetched entities are first
 * flagged incompatible if they share none of the quotation's animal types, so that check must run
 * before the flags are copied onto the items. The class also builds a two-way group/subsystem
 * compatibility map, lists uncovered animal types as text, and passes single-asset checks straight
 * to the DAOs.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.service.quotation.CompatibilityService;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.dao.CartridgeDao;
import com.bralador.asq.database.dao.ComponentAnimalTypeDao;
import com.bralador.asq.database.dao.ComponentDao;
import com.bralador.asq.database.dao.ConsumableAnimalTypeDao;
import com.bralador.asq.database.dao.ConsumableDao;
import com.bralador.asq.database.dao.FilterDao;
import com.bralador.asq.database.dao.LinerDao;
import com.bralador.asq.database.dao.TubeDao;
import com.bralador.asq.database.entities.AbstractTranslatableEntity;
import com.bralador.asq.database.entities.AnimalType;
import com.bralador.asq.database.entities.CompatibilityResultKey;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.ComponentAnimalType;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableAnimalType;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.GroupAndSubsystemCompatibilityHolder;
import com.bralador.asq.database.entities.GroupAndSubsystemKey;
import com.bralador.asq.utils.CollectionUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean registered as "compatibilityService"; it holds no state besides the injected DAOs,
 * so a single instance can serve every caller.
 */
@Service("compatibilityService")
public class CompatibilityServiceImpl implements CompatibilityService {

    /** Logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(CompatibilityServiceImpl.class);

    /**
     * Supplies the subsystem component lists, the group/subsystem pairs and the
     * component-to-component compatibility queries.
     */
    @Autowired
    private ComponentDao componentDao;

    @Autowired
    private ConsumableDao consumableDao;

    @Autowired
    private LinerDao linerDao;

    @Autowired
    private TubeDao tubeDao;

    @Autowired
    private FilterDao filterDao;

    @Autowired
    private CartridgeDao cartridgeDao;

    /**
     * Animal-type rows per component, read singly for messages and in one batch when flagging a
     * subsystem's components.
     */
    @Autowired
    private ComponentAnimalTypeDao componentAnimalTypeDao;

    /**
     * Animal-type rows per consumable, used the same way as the component rows above.
     */
    @Autowired
    private ConsumableAnimalTypeDao consumableAnimalTypeDao;

    /**
     * Asset types other than 1 and 2 leave every item untouched; linerGuide only matters for liner
     * consumables.
     */
    @Override
    public void refreshCompatibility(List<AssetItem> assetItems, AssetModel asset, boolean linerGuide) {
        // asset type 1: component, 2: consumable
        if (1 == asset.getAssetType().intValue()) {
            // The refresh below sets flags on this component list, and the loop after it writes
            // them back onto the asset items by matching the item id to the component id.
            List<Component> components = CollectionUtils.castCollection(assetItems, Component.class);
            refreshComponentCompatibility(components, asset);
            for (AssetItem assetItem : assetItems) {
                for (Component component : components) {
                    if (assetItem.getId().equals(component.getComponentId())) {
                        LOGGER.debug("refreshCompatibility. Refreshing compatibility for: {}, compatible: {}", component,
                                !component.getIncompatible());

                        assetItem.setIncompatible(component.getIncompatible());

                        // Stops at the first component with the same id, so a duplicate id later
                        // in the list is never read.
                        break;
                    }
                }
            }
        }

        else if (2 == asset.getAssetType().intValue()) {
            refreshConsumableCompatibility(assetItems, asset, linerGuide);
        }
    }

    /**
     * Copies each DB component's flag onto the caller's component with the same id; caller
     * components the subsystem query does not return keep whatever flag they already had.
     */
    private void refreshComponentCompatibility(List<Component> components, AssetModel asset) {
        LOGGER.debug("In refreshComponentCompatibility");

        final List<Component> componentsForSubsystem = componentDao.getComponentsForSubsystem(asset);

        
        // Must come before the copy loop, because it only changes the freshly fetched DB
        // components, and their flags are what get copied.
        if(UserSession.getInstance().getActiveUser().getCountry().isEnforceAnimalCompatibility()){
        	initCompatibleComponentAnimalType(asset.getQuotation().getQuotationAnimalTypes(), componentsForSubsystem);
        }
        
        LOGGER.debug("Components' list for subsystem {} was obtained. {} component(s) found", asset.getSubsystem(),
                componentsForSubsystem.size());
        // Loops over the DB list first, so each DB component updates at most one caller component,
        // the first with a matching id.
        for (Component dbComponent : componentsForSubsystem) {
            for (Component component : components) {
                if (component.getComponentId().equals(dbComponent.getComponentId())) {
                    LOGGER.debug("refreshComponentCompatibility. Refreshing compatibility for: {}, compatible: {}",
                            component, !dbComponent.getIncompatible());
                    component.setIncompatible(dbComponent.getIncompatible());
                    break;
                }
            }
        }
    }

    /**
     * A null entity type name or an unknown name falls through without touching any item; each
     * known name follows the same fetch, optional animal check and copy steps.
     */
    private void refreshConsumableCompatibility(List<AssetItem> assetItems, AssetModel asset, boolean linerGuide) {
        LOGGER.debug("In refreshConsumableCompatibility");

        final ConsumableType consumableType = asset.getConsumableType();
        final QuotationModel quotation = asset.getQuotation();
        
        List<AnimalType> animalTypes = quotation.getQuotationAnimalTypes();

        // Guards the switch, which would throw a NullPointerException on a null string.
        if (null != consumableType.getEntityTypeName()) {
            switch (consumableType.getEntityTypeName()) {

            case "filter":
                List<? extends Consumable> compatibleFilterConsumables = filterDao.getFiltersByConsumableType(
                        consumableType, quotation);
                if(UserSession.getInstance().getActiveUser().getCountry().isEnforceAnimalCompatibility()){
                	initCompatibleConsumableAnimalType(animalTypes, compatibleFilterConsumables);
                }
                LOGGER.debug("FILTERS: Re-fetched. [{}] records.", compatibleFilterConsumables.size());
                updateConsumableCompatibility(assetItems, compatibleFilterConsumables);

                break;

            case "liner":
                // Liners are the only consumables whose query also receives the linerGuide flag.
                List<? extends Consumable> compatibleLinerConsumables = linerDao.getLinersByConsumableType(
                        consumableType, quotation, linerGuide);
                if(UserSession.getInstance().getActiveUser().getCountry().isEnforceAnimalCompatibility()){
                	initCompatibleConsumableAnimalType(animalTypes, compatibleLinerConsumables);
                }
                LOGGER.debug("LINERS: Re-fetched. [{}] records.", compatibleLinerConsumables.size());
                updateConsumableCompatibility(assetItems, compatibleLinerConsumables);

                break;

            case "tube":
                List<? extends Consumable> compatibleTubeConsumables = tubeDao.getTubesByConsumableType(consumableType,
                        quotation);
                if(UserSession.getInstance().getActiveUser().getCountry().isEnforceAnimalCompatibility()){
                	initCompatibleConsumableAnimalType(animalTypes, compatibleTubeConsumables);
                }
                LOGGER.debug("TUBES: Re-fetched. [{}] records.", compatibleTubeConsumables.size());
                updateConsumableCompatibility(assetItems, compatibleTubeConsumables);

                break;

            case "cartridge":
                List<? extends Consumable> compatibleCartridgeConsumables = cartridgeDao.getCartridgesByConsumableType(
                        consumableType, quotation);
                if(UserSession.getInstance().getActiveUser().getCountry().isEnforceAnimalCompatibility()){
                	initCompatibleConsumableAnimalType(animalTypes, compatibleCartridgeConsumables);
                }
                LOGGER.debug("CARTRIDGES: Re-fetched. [{}] records.", compatibleCartridgeConsumables.size());
                updateConsumableCompatibility(assetItems, compatibleCartridgeConsumables);

                break;

            default:
                break;
            }
        }
    }

    /**
     * For each fetched consumable only the first asset item with an equal id, as judged by
     * Utils.isEqualId, is updated; items matching no fetched consumable keep their previous flag.
     * The nested loops cost fetched size times item count.
     */
    private void updateConsumableCompatibility(List<AssetItem> assetItems, List<? extends Consumable> compatibleConsumables) {
        for (Consumable consumable : compatibleConsumables) {
            for (AssetItem assetItem : assetItems) {
                if (Utils.isEqualId(consumable, assetItem)) {
                    assetItem.setIncompatible(consumable.getIncompatible());
                    break;
                }
            }
        }
    }

    /**
     * The DAO builds the whole result key; this method adds nothing.
     */
    @Override
    public CompatibilityResultKey isComponentIncompatible(AssetModel asset) {
        return componentDao.isIncompatible(asset);
    }

    @Override
    public Map<GroupAndSubsystemKey, Set<GroupAndSubsystemKey>> fetchAvailableGroupToSubSystemCompatibilities() {
        LOGGER.debug("fetchAvailableGroupToSubSystemCompatibilities");
        Map<GroupAndSubsystemKey, Set<GroupAndSubsystemKey>> groupToSubSystemCompatibilityMap = new HashMap<>();
        List<GroupAndSubsystemCompatibilityHolder> groupToSubSystemCompatibilities = componentDao
                .fetchAvailableGroupToSubSystemCompatibilities();
        for (GroupAndSubsystemCompatibilityHolder compatibilityHolder : groupToSubSystemCompatibilities) {
            // Each endpoint gets its set on first sight, and because the values are sets, repeated
            // pairs add nothing; an empty DAO list yields an empty map.
            if (!groupToSubSystemCompatibilityMap.containsKey(compatibilityHolder.getCompatibleFrom())) {
                groupToSubSystemCompatibilityMap.put(compatibilityHolder.getCompatibleFrom(), new HashSet<>());
            }
            groupToSubSystemCompatibilityMap.get(compatibilityHolder.getCompatibleFrom()).add(
                    compatibilityHolder.getCompatibleTo());
            // The reverse entry makes a lookup from either side of a pair find the other side.
            if (!groupToSubSystemCompatibilityMap.containsKey(compatibilityHolder.getCompatibleTo())) {
                groupToSubSystemCompatibilityMap.put(compatibilityHolder.getCompatibleTo(), new HashSet<>());
            }
            groupToSubSystemCompatibilityMap.get(compatibilityHolder.getCompatibleTo()).add(
                    compatibilityHolder.getCompatibleFrom());
        }
        LOGGER.debug("fetchAvailableGroupToSubSystemCompatibilities list was obtained. {} value(s) found",
                groupToSubSystemCompatibilities.size());
        LOGGER.debug("fetchAvailableGroupToSubSystemCompatibilities map initialized. {}",
                groupToSubSystemCompatibilityMap);

        return groupToSubSystemCompatibilityMap;
    }

    @Override
    public Boolean isConsumableIncompatible(AssetModel asset) {
        return consumableDao.isIncompatible(asset);
    }

    /**
     * Same dispatch by entity name as the consumable refresh, but it uses the DAOs'
     * linked-consumable queries keyed by the asset itself, and it applies no animal-type check and
     * no liner guide.
     */
    @Override
    public void refreshCompatibilityOfLinkedConsumable(final List<AssetItem> assetItems, final AssetModel asset) {
        LOGGER.debug("In refreshCompatibilityOfLinkedConsumable");

        final ConsumableType consumableType = asset.getConsumableType();

        if (null != consumableType.getEntityTypeName()) {
            switch (consumableType.getEntityTypeName()) {

            case "filter":
                List<? extends Consumable> linkedFilterConsumables = filterDao.getLinkedFiltersByConsumableType(
                        consumableType, asset);
                LOGGER.debug("FILTERS: Re-fetched. [{}] records.", linkedFilterConsumables.size());
                updateConsumableCompatibility(assetItems, linkedFilterConsumables);

                break;

            case "liner":
                List<? extends Consumable> linkedLinerConsumables = linerDao.getLinkedLinersByConsumableType(
                        consumableType, asset);
                LOGGER.debug("LINERS: Re-fetched. [{}] records.", linkedLinerConsumables.size());
                updateConsumableCompatibility(assetItems, linkedLinerConsumables);

                break;

            case "tube":
                List<? extends Consumable> linkedTubeConsumables = tubeDao.getLinkedTubesByConsumableType(
                        consumableType, asset);
                LOGGER.debug("TUBES: Re-fetched. [{}] records.", linkedTubeConsumables.size());
                updateConsumableCompatibility(assetItems, linkedTubeConsumables);

                break;

            case "cartridge":
                List<? extends Consumable> linkedCartridgeConsumables = cartridgeDao
                        .getLinkedCartridgesByConsumableType(consumableType, asset);
                LOGGER.debug("CARTRIDGES: Re-fetched. [{}] records.", linkedCartridgeConsumables.size());
                updateConsumableCompatibility(assetItems, linkedCartridgeConsumables);

                break;

            default:
                break;
            }
        }
    }

    /**
     * Like the other boolean check, the result comes straight from the DAO.
     */
    @Override
    public Boolean isLinkedConsumableIncompatible(AssetModel asset) {
        return consumableDao.isLinkedConsumableIncompatible(asset);
    }

    /**
     * The asset's own component and the asset's group describe the source side; the subsystem and
     * group arguments describe the target side.
     */
    @Override
    public List<Component> getCompatibleComponents(AssetModel asset, SubsystemModel subsystem, GroupModel group) {
        return componentDao.getCompatibleComponentsForComponent(asset.getComponent(), asset.getGroup(), subsystem,
                group);
    }

    /**
     * The one group argument is passed both as the source component's group and as the target
     * group.
     */
    @Override
    public List<Component> getCompatibleComponents(Component component, SubsystemModel subsystem, GroupModel group) {
        return componentDao.getCompatibleComponentsForComponent(component, group, subsystem, group);
    }

    /**
     * Keeps the model-compatible components that also appear in the component-compatible list,
     * compared with Component.equals; the result set merges duplicates, and List.contains makes
     * this cost the product of the two sizes.
     */
    @Override
    public Set<Component> getSamplerIntakesByModelAndComponentCompatible(
            List<Component> componentsByModelCompatible, List<Component> componentsByComponentCompatible) {
        return componentsByModelCompatible.stream()
                .filter(componentsByComponentCompatible::contains)
                .collect(Collectors.toSet());
    }

	/**
	 * Returns "" as soon as any quotation animal type is among the component's animal types;
	 * otherwise it returns the names of the quotation's animal types, joined by ", ". For example,
	 * quotation types with ids 1 and 2 against a component linked only to id 3 give both names; a
	 * quotation with no animal types also gives "".
	 */
	@Override
	public String getIncompatibleComponentAnimalType(AssetModel asset) {
		final List<Long> componentAnimalTypeIds = componentAnimalTypeDao.findByComponentId(asset.getComponent().getComponentId())
				.stream()
				.map(ComponentAnimalType::getAnimalTypeId)
				.collect(Collectors.toList());
		final List<AnimalType> quotationAnimalTypes = asset.getQuotation().getQuotationAnimalTypes();
		boolean found = false;
		// Both loops stop at the first shared id, so the number of matches has no effect on the
		// result.
		for (AnimalType animalType : quotationAnimalTypes) {
			for (Long componentAnimalTypeId : componentAnimalTypeIds) {
				if (animalType.getId().equals(componentAnimalTypeId)) {
					found = true;
					break;
				}
			}
			if (found) {
				break;
			}
		}
		return found ? "" : getIncompatibleComponentAnimalType(quotationAnimalTypes, componentAnimalTypeIds);
	}

	/**
	 * Every caller passes the quotation's animal types as the first list. Since callers reach it
	 * only when no id is shared, every element passes the filter and all of the quotation's type
	 * names are joined.
	 */
	private String getIncompatibleComponentAnimalType(final List<AnimalType> componentAnimalTypes, final List<Long> animalTypeIds) {
		return componentAnimalTypes.stream()
				.filter(componentAnimalType -> !animalTypeIds.contains(componentAnimalType.getId()))
				.map(AbstractTranslatableEntity::getName)
				.collect(Collectors.joining(", "));
	}

	/**
	 * Consumable counterpart of the component method above. It reads the consumable's animal-type
	 * rows by consumable id and applies the same rule: "" when one quotation type is shared,
	 * otherwise the joined names.
	 */
	@Override
	public String getIncompatibleConsumableAnimalType(AssetModel asset) {
		final List<Long> consumableAnimalTypeIds = consumableAnimalTypeDao.findByConsumableId(asset.getConsumable().getConsumableId())
				.stream()
				.map(ConsumableAnimalType::getAnimalTypeId)
				.collect(Collectors.toList());
		final List<AnimalType> quotationAnimalTypes = asset.getQuotation().getQuotationAnimalTypes();
		boolean found = false;
		for (AnimalType animalType : quotationAnimalTypes) {
			for (Long componentAnimalTypeId : consumableAnimalTypeIds) {
				if (animalType.getId().equals(componentAnimalTypeId)) {
					found = true;
					break;
				}
			}
			if (found) {
				break;
			}
		}
		return found ? "" : getIncompatibleConsumableAnimalType(quotationAnimalTypes, consumableAnimalTypeIds);
	}

	/**
	 * As with the component helper, the first list is the quotation's animal types, and the names
	 * are joined in that list's order.
	 */
	private String getIncompatibleConsumableAnimalType(final List<AnimalType> consumableAnimalTypes, final List<Long> animalTypeIds) {
		return consumableAnimalTypes.stream()
				.filter(consumableAnimalType -> !animalTypeIds.contains(consumableAnimalType.getId()))
				.map(AbstractTranslatableEntity::getName)
				.collect(Collectors.joining(", "));
	}
	
	/**
	 * Flags each component that shares no animal type with the quotation, using one batch query
	 * for all ids instead of one query per component. It only ever sets the flag to true, so a
	 * component already marked incompatible by the DAO stays so, and a shared type leaves the
	 * DAO's flag as it was.
	 */
	private void initCompatibleComponentAnimalType(final List<AnimalType> animalTypes, final List<Component> components) {
		// An empty id list skips the DAO call, so an empty subsystem never issues a query with no
		// ids.
		final List<Long> componentsIds = components.stream().map(Component::getComponentId).collect(Collectors.toList());
		// A component id with no rows in the result is treated as having no animal types.
		final Map<Long, List<ComponentAnimalType>> compatibleComponentAnimalTypes = componentsIds.isEmpty() ? new HashMap<>()
				: componentAnimalTypeDao.findByComponentIds(componentsIds)
					.stream()
					.collect(Collectors.groupingBy(ComponentAnimalType::getComponentId, LinkedHashMap::new, Collectors.toList()));
		components.forEach(component -> {
			final List<Long> componentAnimalTypeIds = compatibleComponentAnimalTypes.getOrDefault(component.getComponentId(), Collections.emptyList())
					.stream()
					.map(ComponentAnimalType::getAnimalTypeId)
					.collect(Collectors.toList());
			boolean found = false;
			for (AnimalType animalType : animalTypes) {
				for (Long componentAnimalTypeId : componentAnimalTypeIds) {
					if (animalType.getId().equals(componentAnimalTypeId)) {
						found = true;
						break;
					}
				}
				if (found) {
					break;
				}
			}
			// The name string is empty only when the quotation has no animal types, so a quotation
			// without animal types never flags a component here.
			if (!found) {
				final String incompatibleComponentAnimalType = getIncompatibleComponentAnimalType(animalTypes, componentAnimalTypeIds);
				if (!incompatibleComponentAnimalType.isEmpty()) {
					component.setIncompatible(true);
				}
			}
		});
	}
	
	/**
	 * Same rule as the component version, applied to filters, liners, tubes or cartridges: it only
	 * sets the flag to true, and a single shared animal type leaves the fetched flag untouched.
	 */
	private void initCompatibleConsumableAnimalType(final List<AnimalType> animalTypes, final List<? extends Consumable> consumables) {
		// The query is skipped when the fetched list is empty.
		final List<Long> consumableIds = consumables.stream().map(Consumable::getConsumableId).collect(Collectors.toList());
		// A consumable id with no rows in the result is treated as having no animal types.
		final Map<Long, List<ConsumableAnimalType>> compatibleConsumableAnimalTypes = consumableIds.isEmpty() ? new HashMap<>()
				: consumableAnimalTypeDao.findByConsumableIds(consumableIds)
					.stream()
					.collect(Collectors.groupingBy(ConsumableAnimalType::getConsumableId, LinkedHashMap::new, Collectors.toList()));
		consumables.forEach(consumable -> {
			final List<Long> consumableAnimalTypeIds = compatibleConsumableAnimalTypes.getOrDefault(consumable.getConsumableId(), Collections.emptyList())
					.stream()
					.map(ConsumableAnimalType::getAnimalTypeId)
					.collect(Collectors.toList());
			boolean found = false;
			for (AnimalType animalType : animalTypes) {
				for (Long consumableAnimalTypeId : consumableAnimalTypeIds) {
					if (animalType.getId().equals(consumableAnimalTypeId)) {
						found = true;
						break;
					}
				}
				if (found) {
					break;
				}
			}
			// A consumable with no animal-type rows shares nothing, so it is flagged whenever the
			// quotation lists at least one animal type.
			if (!found) {
				final String incompatibleConsumableAnimalType = getIncompatibleConsumableAnimalType(animalTypes, consumableAnimalTypeIds);
				if (!incompatibleConsumableAnimalType.isEmpty()) {
					consumable.setIncompatible(true);
				}
			}
		});
	}
}
