/*
 * Serializable data holder that keeps plain ids next to the linked objects. Lombok supplies
 * accessors and constructors, and equality uses id alone. Fields marked JsonIgnore stay out of
 * Jackson's JSON in both directions, so only id, countryId, translationKeyId, description and
 * statusId travel over the wire.
 */
package com.bralador.asq.rest.model.metadata;

import com.bralador.asq.rest.model.ActivityStatusRestModel;
import com.bralador.asq.rest.model.CountryRestModel;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The Class RegionRestModel.
 */
@NoArgsConstructor
@AllArgsConstructor
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class RegionRestModel implements Serializable {

    private static final long serialVersionUID = 6807476204681192955L;


    @EqualsAndHashCode.Include
    protected Integer id;

    protected Integer countryId;

    protected Integer translationKeyId;

    protected String description;

    protected Integer statusId;

    @JsonIgnore
    protected CountryRestModel country;

    @JsonIgnore
    protected Integer languageId;

    @JsonIgnore
    protected String translation;


    @JsonIgnore
    @ToString.Exclude
    protected ActivityStatusRestModel status;

    /**
     * Starts as an empty list so callers can add to it without a null check, but the all-arguments
     * constructor can still set it to null.
     */
    @JsonIgnore
    @ToString.Exclude
    protected List<DistrictRestModel> districts = new ArrayList<>();


}
