package com.bralador.asq.rest.model.metadata;

import com.bralador.asq.rest.model.ActivityStatusRestModel;
import com.bralador.asq.rest.model.CountryRestModel;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The Class ConsumableRestModel. This is a DTO
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = { "id" })
public class ConsumableRestModel implements Serializable {

    // Fixed serialVersionUID keeps Java serialization compatible; changing it makes previously
    // serialized instances fail with InvalidClassException. Equality and hash use only id, so two
    // consumables with the same id are equal whatever their other fields, and all instances with a
    // null id equal each other and collapse to one entry in a set. Changing id after adding an
    // instance to a hash set breaks lookups. Fields marked JsonIgnore are never read from or
    // written to JSON, so only the plain ids of related objects travel over the wire. Description
    // is not ignored and always travels. AnimalTypeList is left in toString, unlike the other
    // lists.
    private static final long serialVersionUID = -7096665712354763262L;

    /** The consumable id. */
    protected Integer id;

    /** The language id. to be filled if you want only one language */
    @JsonIgnore
    protected Integer languageId;

    /** The translation key id. */
    protected Integer translationKeyId;

    /** The translation. To be filled if you want only one translation */
    @JsonIgnore
    protected String translation;

    /** The consumable type id. */
    protected Integer consumableTypeId;

    /** The measurement unit id. */
    protected Integer measurementUnitId;

    /** The article number. */
    protected String articleNumber;

    /** The description translation key id. */
    protected Integer descriptionTranslationKeyId;

    /** The description. To be filled if you want only one description */
    protected String description;

    /** The grosp code. */
    protected String grospCode;

    /** The qty in package. */
    protected BigDecimal qtyInPackage;

    /** The bfr fda. */
    protected String bfrFda;

    /** The replace frequency. */
    protected Integer replaceFrequency;

    /** The max interval. */
    protected Integer maxInterval;

    /** The physical state id. */
    protected Integer physicalStateId;

    /** The recommended dosage id. */
    protected Integer recommendedDosageId;

    /** The density. */
    protected BigDecimal density;

    /** The uses per towel. */
    protected Integer usesPerTowel;

    /** The activity status id. */
    protected Integer activityStatusId;

    /** The consumableType. */
    @JsonIgnore
    @ToString.Exclude
    protected ConsumableTypeRestModel consumableType;

    /** The measurement unit. */
    @JsonIgnore
    @ToString.Exclude
    protected MeasurementUnitRestModel measurementUnit;

    /** The physical state. */
    @JsonIgnore
    @ToString.Exclude
    protected PhysicalStateRestModel physicalState;

    /** The recommended dosage. */
    @JsonIgnore
    @ToString.Exclude
    protected RecommendedDosageRestModel recommendedDosage;

    /** The activity status. */
    @JsonIgnore
    @ToString.Exclude
    protected ActivityStatusRestModel activityStatus;

    /** The list of Countries. */
    @JsonIgnore
    @ToString.Exclude
    protected List<CountryRestModel> countryList;

    /** The list of ConsumableDetergentApplicationMethod. */
    @JsonIgnore
    @ToString.Exclude
    protected List<ConsumableDetergentApplicationMethodRestModel> consumableDetergentApplicationMethodList;

    /** The list of ConsumableDilutionRate. */
    @JsonIgnore
    @ToString.Exclude
    protected List<ConsumableDilutionRateRestModel> consumableDilutionRateList;

    /** The list of ConsumableComponentCompatibility. */
    @JsonIgnore
    @ToString.Exclude
    protected List<ConsumableComponentCompatibilityRestModel> componentCompatibilityList;

    /** The list of ConsumableConsumableCompatibility. */
    @JsonIgnore
    @ToString.Exclude
    protected List<ConsumableConsumableCompatibilityRestModel> consumableCompatibilityList;

    /** The comment. */
    protected String comment;

    /** The AnimalTypeList. */
    @JsonIgnore
    protected List<AnimalTypeRestModel> animalTypeList;
}
