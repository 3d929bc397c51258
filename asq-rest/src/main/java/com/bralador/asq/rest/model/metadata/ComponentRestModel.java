/*
 * Carries a component's metadata between the REST layer and its clients as a Lombok bean with
 * getters, setters, a no-argument and an all-argument constructor. Related records are held twice:
 * as plain id fields that Jackson writes to JSON, and as nested model objects that Jackson skips,
 * so JSON output carries only the ids. The two forms are separate fields, and a setter on one
 * never updates the other, so callers must keep them in step themselves.
 */
package com.bralador.asq.rest.model.metadata;

import com.bralador.asq.rest.model.ActivityStatusRestModel;
import com.bralador.asq.rest.model.CountryRestModel;
import com.bralador.asq.rest.model.FormulaRestModel;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality and hash code use only id, so two instances with the same id match whatever else they
 * hold, and two instances whose ids are both null also compare equal; toString prints the scalar
 * fields plus animalTypeList but none of the other nested objects.
 */
@Getter
@Setter
@ToString(of = {
        "id",
        "languageId",
        "translationKeyId",
        "translation",
        "articleNumber",
        "description",
        "subSystemId",
        "activityStatusId",
        "capacity",
        "consumption",
        "installationDate",
        "countRequired",
        "defaultCount",
        "defaultCountFormulaValue",
        "defaultCountFormulaId",
        "supplementaryCountRequired",
        "supplementaryDefaultCount",
        "supplementaryDefaultCountFormulaValue",
        "supplementaryDefaultCountFormulaId",
        "componentPictureId",
        "supportContractAvailable",
        "subsystemDescription",
        "rating",
        "excludeEmergencyServiceCountry",
        "defaultCleaningVolume",
        "defaultDisinfectionVolume",
        "pulsatorIncluded",
        "acrIncluded",
        "modelKey",
        "animalTypeList"
})
@EqualsAndHashCode(of={"id"})
@AllArgsConstructor
@NoArgsConstructor
public class ComponentRestModel implements Serializable {

    private static final long serialVersionUID = 4547063039898493229L;

    // The all-argument constructor takes its parameters in the declaration order of these fields,
    // so reordering or inserting a field changes its signature for every caller.
    protected Integer id;

    @JsonIgnore
    protected Integer languageId;
    protected Integer translationKeyId;

    @JsonIgnore
    protected String translation;

    protected String articleNumber;

    protected String description;

    protected Integer subSystemId;

    protected Integer activityStatusId;

    protected Integer capacity;

    protected BigDecimal consumption;

    protected Boolean installationDate;

    protected Boolean countRequired;

    protected Integer defaultCount;

    protected String defaultCountFormulaValue;

    protected Integer defaultCountFormulaId;

    // Unlike the Boolean fields, this primitive, like rating, pulsatorIncluded and acrIncluded,
    // falls back to false or 0 instead of null when JSON omits it.
    protected boolean supplementaryCountRequired;

    protected Integer supplementaryDefaultCount;

    protected String supplementaryDefaultCountFormulaValue;

    protected Integer supplementaryDefaultCountFormulaId;

    protected Integer componentPictureId;

    protected Boolean supportContractAvailable;

    protected String subsystemDescription;

    protected int rating;

    protected Boolean excludeEmergencyServiceCountry;

    protected Integer defaultCleaningVolume;

    protected Integer defaultDisinfectionVolume;

    protected boolean pulsatorIncluded;

    protected boolean acrIncluded;

    protected String modelKey;

    @JsonIgnore
    protected List<GroupRestModel> groups;

    @JsonIgnore
    protected List<CountryRestModel> countryList;

    @JsonIgnore
    protected SubSystemRestModel subSystem;

    @JsonIgnore
    protected ActivityStatusRestModel activityStatus;

    @JsonIgnore
    protected FormulaRestModel defaultCountFormula;

    @JsonIgnore
    protected FormulaRestModel supplementaryDefaultCountFormula;

    @JsonIgnore
    protected List<AnimalTypeRestModel> animalTypeList;

}
