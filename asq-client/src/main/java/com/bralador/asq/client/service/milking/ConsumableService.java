package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.enumeration.ApplicationMethodTypeEnum;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.App2Det;
import com.bralador.asq.database.entities.Appmethod;
import com.bralador.asq.database.entities.Cartridge;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableComponentCompatibility;
import com.bralador.asq.database.entities.ConsumableEntityType;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.Filter;
import com.bralador.asq.database.entities.GroupAndSubsystemKey;
import com.bralador.asq.database.entities.Liner;
import com.bralador.asq.database.entities.Towel;
import com.bralador.asq.database.entities.Tube;
import com.bralador.asq.database.models.QuotationDetergentApplicationMethod;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Interface ConsumableService.
 */
public interface ConsumableService
{

	/**
	 * Creates the entity.
	 *
	 * @param entity
	 *            the entity
	 * @throws ServiceException
	 */
	void create(Consumable entity) throws ServiceException;

	/**
	 * Update.
	 *
	 * @param entity
	 *            the entity
	 * @throws ServiceException
	 */
	void update(Consumable entity) throws ServiceException;

	/**
	 * Gets the consumable.
	 *
	 * @param productId
	 *            the consumable id
	 * @return the consumable
	 * @throws ServiceException
	 */
	Consumable getConsumable(Long productId) throws ServiceException;

	/**
	 * Unlike most list getters here, this one declares no ServiceException.
	 */
	List<ConsumableType> getConsumableTypes();
	/**
	 * Maps an article number to an id only. getByArticleNumber below returns the whole consumable.
	 */
	public Long getConsumableId(String articleNumber) throws ServiceException;
	public List<Consumable> getConsumables() throws ServiceException;
	/**
	 * Returns Consumable objects, not ids. The id set comes from getAllConsumableIds.
	 */
	public abstract List<Consumable> getConsumableIds() throws ServiceException;

	/**
	 * Ids come back as Integer while getConsumableId returns Long. A Set<Integer> never contains a
	 * Long, so convert before calling contains.
	 */
	public abstract Set<Integer> getAllConsumableIds() throws ServiceException;

	public abstract List<Consumable> getOils();

	void saveFavouriteMark(Consumable consumable);

	/**
	 * Gets the consumable type by name.
	 *
	 * @param name
	 *            the name
	 * @return the consumable type
	 */
	public abstract ConsumableType getConsumableType(String name);

	/**
	 * Gets the consumable type by id.
	 *
	 * @param id
	 *            the id
	 * @return the consumable type
	 */
	public abstract ConsumableType getConsumableType(Long id);


	/**
	 * Same lookup as on ConsumableEntityTypeService, but without the checked ServiceException.
	 */
	public ConsumableEntityType getConsumableEntityType(final String name);

	/**
	 * Gets the pre dipping type.
	 *
	 * @return the pre dipping type
	 */
	public ConsumableType getPreDippingType();

	/**
	 * Gets the post dipping type.
	 *
	 * @return the post dipping type
	 */
	public ConsumableType getPostDippingType();

	/**
	 * Gets the pre & post dipping type.
	 *
	 * @return the pre & post dipping type
	 */
	public ConsumableType getPrePostDippingType();

	/**
	 * Returns a ConsumableType, not a consumable, like the dipping type accessors above.
	 */
	public ConsumableType getShortMilkTube();
	/**
	 * Single lookup by id. It declares ServiceException, whereas the detergent list getters below
	 * do not.
	 */
	public abstract Detergent getDetergent(Long id) throws ServiceException;

	public abstract List<Detergent> getDetergents();

	/**
	 * A call with no arguments binds to getDetergents() above, not to this varargs form with an
	 * empty array.
	 */
	public abstract List<Detergent> getDetergents(ConsumableType... consumableTypes);

	/**
	 * When called with only an appmethod, the varargs parameter receives an empty array.
	 */
	public abstract List<Detergent> getDetergentsForAppmethod(Appmethod appmethod, ConsumableType... consumableTypes);

	/**
	 * Pre and post lists come separately. The combined pre & post dipping type has an accessor
	 * above but no list getter here.
	 */
	public abstract List<Detergent> getPreDetergents();

	public abstract List<Detergent> getPostDetergents();

	/**
	 * Narrows the pre list to one application method, in the same way as the varargs form above.
	 */
	public abstract List<Detergent> getPreDetergentsForAppmethod(Appmethod appmethod);

	public abstract List<Detergent> getPostDetergentsForAppmethod(Appmethod appmethod);

	public abstract ConsumableType getVacuumPumpOilType();

	public abstract ConsumableType getLinerType();

	public abstract ConsumableType getCartridgeType();


	/**
	 * The alkaline, acid and sanitizer type accessors pair with getAlkalines, getAcids and
	 * getSanitizers below.
	 */
	public abstract ConsumableType getAlkalineType();

	public abstract ConsumableType getAcidType();

	public abstract ConsumableType getSanitizerType();

	public abstract List<Detergent> getAlkalines();

	public abstract List<Detergent> getAcids();

	public abstract List<Detergent> getSanitizers();

	/**
	 * Gets the application methods by category according to common rules.
	 *
	 * @param methodType
	 *            the method type
	 * @return the application methods
	 */
	public abstract List<Appmethod> getAppMethods(ApplicationMethodTypeEnum methodType);

	/**
	 * Gets the application methods by category for given detergent.
	 *
	 * @param methodType
	 *            the method type
	 * @param detergent
	 *            the detergent
	 * @return the application methods
	 */
	public abstract List<QuotationDetergentApplicationMethod> getApplicationMethodsForDetergent(ApplicationMethodTypeEnum methodType,
	                                                                                            Detergent detergent);

	/**
	 * Gets the application methods by category for given detergent list.
	 *
	 * @param methodType
	 *            the method type
	 * @param detergents
	 *            the detergents
	 * @return the application methods
	 */
	public abstract List<QuotationDetergentApplicationMethod> getApplicationMethodsForDetergents(ApplicationMethodTypeEnum methodType,
	                                                                                             List<Detergent> detergents);

	/**
	 * Sets up <b>animalCompatible</b> flag for list of {@link Detergent} using specific logic based on detergent type. The flag on object stay
	 * unchanged
	 * when detergent is not eligible in our compatibility map
	 *
	 * @param quotation
	 *            the quotation is used to check if vms instance with needed uid exist
	 * @param detergents
	 *            list of detergents to evaluate
	 * @return list of detergents with updated flags
	 */
	List<Detergent> initAnimalCompatibleForDetergents(final MilkingQuotation quotation, List<Detergent> detergents);

	/**
	 * Method used to init compatible flag for list of {@link Detergent}. The main idea of the method is collect compatibility list on runtime.
	 *
	 * @param quotation
	 *            the quotation to analize
	 * @param detergents
	 *            list of detergent which need to be marked
	 *
	 * @return set of chemicals ids which could be used with current applications method in table
	 */
	Set<Long> initCompatibleForDetergents(MilkingQuotation quotation, ApplicationMethodTypeEnum methodType, List<Detergent> detergents);

	/**
	 * This method return actually filtered by compatibility methods list by defined algorithm
	 * 
	 * @param quotation source quotation
	 * @param allMethods list to filter
	 * @return filtered final list
	 */
	List<QuotationDetergentApplicationMethod> filteredByCompatibility(MilkingQuotation quotation,
	                                                                  List<QuotationDetergentApplicationMethod> allMethods);

	/**
	 * Gets the ConsumableTypes by consumable_Type_entity_id
	 * @param entityName
	 * @return List of ConsumableTypes
	 */
	List<ConsumableType> getTypesByConsumableTypeEntity(String entityName);

	/**
	 * Gets a list of liners that could be applied to the specified quotation.
	 * @param consumableType need to use "liner" only
	 * @param quotation need to provide the quotation
	 * @return Liner list
	 */
	List<Liner> getLinersByConsumableType(ConsumableType consumableType, QuotationModel quotation);


	/**
	 * Gets a list of liners that could be applied to the specified quotation.
	 * @param consumableType need to use "liner" only
	 * @param quotation need to provide the quotation
	 * @param enableAll whether all other liners are included
	 * @return Liner compatible list and all other liners in database
	 */
	List<Liner> getLinersByConsumableType(ConsumableType consumableType, QuotationModel quotation, Boolean enableAll);

	/**
	 * Gets a list of cartridges that could be applied to the specified quotation.
	 * @param consumableType need to use "cartridge" only
	 * @param asset need to provide the quotation
	 * @return cartridge list
	 */
	List<Cartridge> getCartridgesByConsumableType(ConsumableType consumableType, QuotationModel asset);

	/**
	 * Gets a list of tubes that could be applied to the specified quotation.
	 * @param consumableType need to use "tube" only
	 * @param asset need to provide the quotation
	 * @return Tube list
	 */
	List<Tube> getTubesByConsumableType(ConsumableType consumableType, QuotationModel asset);

	/**
	 * Gets a list of filters that could be applied to the specified quotation.
	 * @param consumableType need to use "filter" only
	 * @param asset need to provide the quotation
	 * @return filter list
	 */
	List<Filter> getFiltersByConsumableType(ConsumableType consumableType, QuotationModel asset);

	/**
	 * Gets the towels
	 *
	 * @return the towels
	 */
	List<Towel> getTowels();

	/**
	 * Gets cartridges.
	 *
	 * @return the cartridge list
	 */
	List<Cartridge> getCartridges();

	/**
	 * Gets a list of liners that are already linked to the specified asset.
	 * @param consumableType need to use "liner" only
	 * @param asset need to provide the asset
	 * @return Liner
	 */
	List<Liner> getLinkedLinersByConsumableType(ConsumableType consumableType, AssetModel asset);

	/**
	 *  Gets a list of cartridges that are already linked to the specified asset.
	 * @param consumableType need to use "cartridge" only
	 * @param asset need to provide the asset
	 * @return Cartridge list
	 */
	List<Cartridge> getLinkedCartridgesByConsumableType(ConsumableType consumableType, AssetModel asset);

	/**
	 *  Gets a list of Tubes that are already linked to the specified asset.
	 * @param consumableType need to use "tube" only
	 * @param asset need to provide the asset
	 * @return Tube list
	 */
	List<Tube> getLinkedTubesByConsumableType(ConsumableType consumableType, AssetModel asset);

	/**
	 * Gets a list of filters that are already linked to the specified asset.
	 * @param consumableType need to use "filter" only
	 * @param asset need to provide the asset
	 * @return Filter list
	 */
	List<Filter> getLinkedFiltersByConsumableType(ConsumableType consumableType, AssetModel asset);

	/**
	 * The consumption rate of detergent for each cleaning method
	 * @param detergent used Chemical
	 * @param appmethod cleaning method
	 * @return the value of consumption rate of the chemical
	 */
	App2Det getDefaultConsumptionValue(Detergent detergent, Appmethod appmethod);

	/**
	 * Gets the liner for the specified consumable.
	 * @param asset the consumable
	 * @return Liner
	 */
	Liner getLinerForConsumable(Consumable asset);

	/**
	 * Gets the cartridge for the specified consumable.
	 * @param asset the consumable
	 * @return Cartridge
	 */
	Cartridge getCartridgeForConsumable(Consumable asset);

	/**
	 * Gets the tube for the specified consumable.
	 * @param asset the consumable
	 * @return Tube
	 */
	Tube getTubeForConsumable(Consumable asset);

	/**
	 * Gets the filter for the specified consumable.
	 * @param asset the consumable
	 * @return Filter
	 */
	Filter getFilterForConsumable(Consumable asset);

	/**
	 * @return a Map of consumable IDs to their compatible group and subsystem keys
	 */
	Map<Long, Set<GroupAndSubsystemKey>> getDefinedConsumableToComponentCompatibilities();

	/**
	 * @return a Map of consumable IDs to their compatibility with each other
	 */
	Map<Long, Set<Long>> getDefinedConsumableToConsumableCompatibilities();

	/**
	 * @return a Map of components to their compatibility with consumable IDs
	 */
	Map<GroupAndSubsystemKey, Set<Long>> getDefinedComponentToConsumableCompatibilities();

	/**
	 * Gets the cartridge compatibilities for the specified component and group.
	 * @param componentId Component Id to filter cartridge compatibility
	 * @param groupId group Id to filter cartridge compatibility
	 * @return Cartridge compatibility list
	 */
	List<ConsumableComponentCompatibility> getCartridgeCompatibilitiesForComponent(Long componentId, Long groupId);

	/**
	 * Gets a list of consumables that are compatible
	 */
	List<Consumable> getCompatibleConsumablesForComponent(Component component, GroupModel group, ConsumableType consumableType);

	/**
	 * Gets a boolean indication if any consumable is compatible with component and group specified
	 */
	boolean anyMatchComponentCompatibleConsumables(Component component, GroupModel group, ConsumableType consumableType);

	/**
	 * Gets a list of liners that are compatible with the specified component and group.
	 * @param component the component
	 * @param group the group
	 * @param consumableType need to use "liner" only
	 * @return Liner list
	 */
	List<Consumable> getCompatibleLinersForComponent(Component component, GroupModel group, ConsumableType consumableType);

	/**
	 * Gets a consumable instance specified by an article number
	 *
	 * @param articleNumber Article number used to find a consumable
	 * @return Consumable instance
	 */
	Consumable getByArticleNumber(String articleNumber);
}
