/*
 * Holds one metadata reply as a plain serializable bean: an optional error, a long count, a
 * boolean updates flag, one list per kind of metadata record, three lists of integer ids and a
 * single binary data object. Lombok generates the no-argument constructor, getters, setters,
 * equals, hashCode and toString at compile time, so the class has no hand-written logic and no
 * call order to keep. A new instance holds null in every reference field, 0 in count and false in
 * updates until setters change them. Nothing here fills or checks the lists, so code reading any
 * getter must handle null.
 */
package com.bralador.asq.rest;

import com.bralador.asq.rest.model.ActivityStatusRestModel;
import com.bralador.asq.rest.model.CountryRestModel;
import com.bralador.asq.rest.model.GroupConsumableTypeRestModel;
import com.bralador.asq.rest.model.metadata.AddressElementRestModel;
import com.bralador.asq.rest.model.metadata.AddressFormatAddressElementRestModel;
import com.bralador.asq.rest.model.metadata.AddressFormatRestModel;
import com.bralador.asq.rest.model.metadata.AnimalTypeRestModel;
import com.bralador.asq.rest.model.metadata.BinaryDataRestModel;
import com.bralador.asq.rest.model.metadata.ComponentAnimalTypeRestModel;
import com.bralador.asq.rest.model.metadata.ComponentCompatibilityKeyRestModel;
import com.bralador.asq.rest.model.metadata.ComponentComponentCompatibilityRestModel;
import com.bralador.asq.rest.model.metadata.ComponentModelCompatibilityRestModel;
import com.bralador.asq.rest.model.metadata.ComponentRestModel;
import com.bralador.asq.rest.model.metadata.ComponentSystemTypeCompatibilityRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableAnimalTypeRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableComponentCompatibilityRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableConsumableCompatibilityRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableDetergentApplicationMethodRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableDilutionRateRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableEntityTypeRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableTypeRestModel;
import com.bralador.asq.rest.model.metadata.ContactRoleRestModel;
import com.bralador.asq.rest.model.metadata.CountryAddressFormatRestModel;
import com.bralador.asq.rest.model.metadata.CountryPriceRestModel;
import com.bralador.asq.rest.model.metadata.CurrencyRestModel;
import com.bralador.asq.rest.model.metadata.CustomNotificationRestModel;
import com.bralador.asq.rest.model.metadata.DealerPriceRestModel;
import com.bralador.asq.rest.model.metadata.DealershipRestModel;
import com.bralador.asq.rest.model.metadata.DetergentApplicationMethodComponentCompatibilityRestModel;
import com.bralador.asq.rest.model.metadata.DetergentApplicationMethodModelCompatibilityRestModel;
import com.bralador.asq.rest.model.metadata.DetergentApplicationMethodRestModel;
import com.bralador.asq.rest.model.metadata.DilutionRateRestModel;
import com.bralador.asq.rest.model.metadata.DistrictRestModel;
import com.bralador.asq.rest.model.metadata.EntityTypeRestModel;
import com.bralador.asq.rest.model.metadata.FormulaParameterRestModel;
import com.bralador.asq.rest.model.metadata.FrequencyUnitRestModel;
import com.bralador.asq.rest.model.metadata.Group2SubSystemRestModel;
import com.bralador.asq.rest.model.metadata.GroupRestModel;
import com.bralador.asq.rest.model.metadata.InstanceKeyRestModel;
import com.bralador.asq.rest.model.metadata.LanguageRestModel;
import com.bralador.asq.rest.model.metadata.LinerGuideParameterRestModel;
import com.bralador.asq.rest.model.metadata.LinerGuideScoreRestModel;
import com.bralador.asq.rest.model.metadata.LinerParameterValueRestModel;
import com.bralador.asq.rest.model.metadata.MaintenanceVisitTypeRestModel;
import com.bralador.asq.rest.model.metadata.MaintenanceVisitTypeSystemRestModel;
import com.bralador.asq.rest.model.metadata.MdTranslationKeyRestModel;
import com.bralador.asq.rest.model.metadata.MdTranslationRestModel;
import com.bralador.asq.rest.model.metadata.MeasurementSystemRestModel;
import com.bralador.asq.rest.model.metadata.MeasurementUnitConversionRestModel;
import com.bralador.asq.rest.model.metadata.MeasurementUnitRestModel;
import com.bralador.asq.rest.model.metadata.MeasurementUnitTypeRestModel;
import com.bralador.asq.rest.model.metadata.MilkingSupportContractTypeRestModel;
import com.bralador.asq.rest.model.metadata.Model2GroupRestModel;
import com.bralador.asq.rest.model.metadata.ModelAnimalTypeRestModel;
import com.bralador.asq.rest.model.metadata.ModelRestModel;
import com.bralador.asq.rest.model.metadata.PartRestModel;
import com.bralador.asq.rest.model.metadata.PhysicalStateRestModel;
import com.bralador.asq.rest.model.metadata.PublishRestModel;
import com.bralador.asq.rest.model.metadata.RecommendedDosageRestModel;
import com.bralador.asq.rest.model.metadata.RegionRestModel;
import com.bralador.asq.rest.model.metadata.ServicePersonRestModel;
import com.bralador.asq.rest.model.metadata.ServiceTaskRestModel;
import com.bralador.asq.rest.model.metadata.ServiceTypeRestModel;
import com.bralador.asq.rest.model.metadata.SfcRestModel;
import com.bralador.asq.rest.model.metadata.SfcTaskModuleRestModel;
import com.bralador.asq.rest.model.metadata.SfcTaskStatusRestModel;
import com.bralador.asq.rest.model.metadata.Style2TypeRestModel;
import com.bralador.asq.rest.model.metadata.SubSystemRestModel;
import com.bralador.asq.rest.model.metadata.SubsystemGroupKeyRestModel;
import com.bralador.asq.rest.model.metadata.SubsystemModelLinkRestModel;
import com.bralador.asq.rest.model.metadata.SubsystemSubsystemRestModel;
import com.bralador.asq.rest.model.metadata.SystemParameterRestModel;
import com.bralador.asq.rest.model.metadata.SystemRestModel;
import com.bralador.asq.rest.model.metadata.SystemStyleAnimalTypeRestModel;
import com.bralador.asq.rest.model.metadata.SystemStyleRestModel;
import com.bralador.asq.rest.model.metadata.SystemTypeAnimalTypeRestModel;
import com.bralador.asq.rest.model.metadata.SystemTypeRestModel;
import com.bralador.asq.rest.model.metadata.Type2ModelRestModel;
import com.bralador.asq.rest.model.metadata.UiTranslationRestModel;
import com.bralador.asq.rest.model.metadata.VmsSupportContractTypeRestModel;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class MetadataResponse implements Serializable {

    /**
     * This fixed id lets Java serialization read back streams written by earlier builds of this
     * class while the value stays the same. Changing it makes those streams fail with
     * InvalidClassException. Under default serialization, adding a field is tolerated, and the new
     * field reads as null or zero from old streams. Serialization itself succeeds only if
     * ErrorResponse, BinaryDataRestModel and every list element type are also Serializable.
     */
    private static final long serialVersionUID = 4037168152968927725L;
    /**
     * Kept next to the data rather than replacing it. A single instance can therefore carry an
     * error and list contents at once, and nothing in this class forbids that.
     */
    private ErrorResponse error;
    /**
     * A primitive, so it defaults to 0 and can never be null. Nothing here ties it to the size of
     * any list, so it is not derived from the collections below.
     */
    private long count;
    /**
     * A primitive boolean, so Lombok names its getter isUpdates rather than getUpdates. Renaming
     * the field renames both accessors.
     */
    private boolean updates;
    /**
     * Every list field gets a getter and setter named after the field, for example getPublishes
     * and setPublishes. Renaming a field therefore changes the public accessor names that other
     * code calls.
     */
    private List<PublishRestModel> publishes;
    private List<LanguageRestModel> languages;
    private List<EntityTypeRestModel> entityTypes;
    private List<MdTranslationKeyRestModel> mdTranslationKeys;
    private List<MdTranslationRestModel> mdTranslations;
    private List<UiTranslationRestModel> uiTranslations;
    private List<ActivityStatusRestModel> activityStatuses;
    private List<CountryRestModel> countries;
    private List<RegionRestModel> regions;
    private List<DistrictRestModel> districts;
    private List<InstanceKeyRestModel> instanceKeys;
    private List<FormulaParameterRestModel> formulaParameters;
    private List<MeasurementSystemRestModel> measurementSystems;
    private List<MeasurementUnitTypeRestModel> measurementUnitTypes;
    private List<MeasurementUnitRestModel> measurementUnits;
    private List<MeasurementUnitConversionRestModel> measurementUnitConversions;
    private List<ServiceTypeRestModel> serviceTypes;
    private List<ServicePersonRestModel> servicePersons;
    private List<ServiceTaskRestModel> serviceTasks;
    private List<SystemRestModel> systems;
    private List<SystemStyleRestModel> systemStyles;
    private List<SystemTypeRestModel> systemTypes;
    private List<Style2TypeRestModel> style2Types;
    private List<ModelRestModel> models;
    private List<Type2ModelRestModel> type2Models;
    private List<GroupRestModel> groups;
    private List<Model2GroupRestModel> model2Groups;
    private List<SubSystemRestModel> subSystems;
    private List<SubsystemSubsystemRestModel> subsystemSubsystems;
    private List<SubsystemModelLinkRestModel> subsystemModelLinks;
    private List<Group2SubSystemRestModel> group2SubSystems;
    private List<ComponentRestModel> components;
    /**
     * Holds only Integer ids next to the full components list above. The two are separate fields,
     * and nothing in this class keeps them consistent with each other.
     */
    private List<Integer> componentIds;
    private List<ComponentCompatibilityKeyRestModel> componentCompatibilityKeys;
    private List<ComponentComponentCompatibilityRestModel> componentComponentCompatibilities;
    private List<ComponentModelCompatibilityRestModel> componentModelCompatibilities;
    private List<ComponentSystemTypeCompatibilityRestModel> componentSystemTypeCompatibilities;
    private List<ConsumableEntityTypeRestModel> consumableEntityTypes;
    private List<ConsumableTypeRestModel> consumableTypes;
    private List<ConsumableRestModel> consumables;
    /**
     * Holds plain Integer values beside consumables, as componentIds does for components. Elements
     * may be null because the element type is boxed.
     */
    private List<Integer> consumableIds;
    private List<PartRestModel> parts;
    private List<SfcRestModel> sfcs;
    /**
     * Follows the same pattern for sfcs: a bare list of boxed integers kept apart from the model
     * list.
     */
    private List<Integer> sfcIds;
    private List<CurrencyRestModel> currencies;
    private List<AddressElementRestModel> addressElements;
    private List<AddressFormatRestModel> addressFormats;
    private List<AddressFormatAddressElementRestModel> addressFormatAddressElements;
    private List<ContactRoleRestModel> contactRoles;
    private List<MaintenanceVisitTypeRestModel> maintenanceVisitTypes;
    private List<MaintenanceVisitTypeSystemRestModel> maintenanceVisitTypeSystems;
    private List<PhysicalStateRestModel> physicalStates;
    private List<CountryAddressFormatRestModel> countryAddressFormats;
    private List<RecommendedDosageRestModel> recommendedDosages;
    private List<DetergentApplicationMethodRestModel> detergentApplicationMethods;
    private List<DetergentApplicationMethodModelCompatibilityRestModel> detergentApplicationMethodModelCompatibilities;
    private List<DetergentApplicationMethodComponentCompatibilityRestModel> detergentApplicationMethodComponentCompatibilities;
    private List<SystemParameterRestModel> systemParameters;
    private List<ConsumableComponentCompatibilityRestModel> consumableComponentCompatibilities;
    private List<ConsumableConsumableCompatibilityRestModel> consumableConsumableCompatibilities;
    private List<ConsumableDetergentApplicationMethodRestModel> consumableDetergentApplicationMethods;
    private List<CountryPriceRestModel> countryPrices;
    private List<DealershipRestModel> dealerships;
    /**
     * The only metadata field that is a single object rather than a list. It is null until set,
     * and equality compares it through BinaryDataRestModel's own equals.
     */
    private BinaryDataRestModel binaryData;
    private List<SubsystemGroupKeyRestModel> subsystemGroupKeys;
    private List<FrequencyUnitRestModel> frequencyUnits;
    private List<SfcTaskModuleRestModel> sfcTaskModules;
    private List<SfcTaskStatusRestModel> sfcTaskStatuses;
    private List<VmsSupportContractTypeRestModel> vmsSupportContractTypes;
    private List<MilkingSupportContractTypeRestModel> milkingSupportContractTypes;
    private List<GroupConsumableTypeRestModel> groupConsumableTypes;
    private List<DilutionRateRestModel> dilutionRates;
    private List<ConsumableDilutionRateRestModel> consumableDilutionRates;
    private List<LinerGuideParameterRestModel> linerGuideParameters;
    private List<LinerGuideScoreRestModel> linerGuideScores;
    private List<LinerParameterValueRestModel> linerParameterValues;
    private List<AnimalTypeRestModel> animalTypes;
    /**
     * The field names from here to consumablesAnimals do not repeat their element type names. For
     * example, this one holds SystemStyleAnimalTypeRestModel values, and its accessors are
     * getStylesAnimals and setStylesAnimals.
     */
    private List<SystemStyleAnimalTypeRestModel> stylesAnimals;
    /**
     * Holds SystemTypeAnimalTypeRestModel values under the shorter name typesAnimals. The
     * accessors follow the field name, not the type name.
     */
    private List<SystemTypeAnimalTypeRestModel> typesAnimals;
    /**
     * Holds ModelAnimalTypeRestModel values. Its accessors are getModelsAnimals and
     * setModelsAnimals.
     */
    private List<ModelAnimalTypeRestModel> modelsAnimals;
    /**
     * Holds ComponentAnimalTypeRestModel values. Its accessors are getComponentsAnimals and
     * setComponentsAnimals.
     */
    private List<ComponentAnimalTypeRestModel> componentsAnimals;
    /**
     * Holds ConsumableAnimalTypeRestModel values. Its accessors are getConsumablesAnimals and
     * setConsumablesAnimals.
     */
    private List<ConsumableAnimalTypeRestModel> consumablesAnimals;
    private List<DealerPriceRestModel> dealerPrices;
    /**
     * Like every other field, it is part of the generated toString. Printing a fully filled
     * response writes out every element of every list, which can produce very long output.
     */
    private List<CustomNotificationRestModel> customNotifications;
}
