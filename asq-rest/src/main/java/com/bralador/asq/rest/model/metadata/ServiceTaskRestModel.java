/*
 * Serializable data holder that refers to a person, a type and a status by id and also holds the
 * matching objects. Lombok supplies accessors and constructors, and equality uses id alone. The
 * three linked objects are left out of JSON and toString.
 */
package com.bralador.asq.rest.model.metadata;

import com.bralador.asq.rest.model.ActivityStatusRestModel;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The Class ServiceTaskRestModel.
 */
@NoArgsConstructor
@AllArgsConstructor
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ServiceTaskRestModel implements Serializable {

    private static final long serialVersionUID = -8213380882497228924L;

    @EqualsAndHashCode.Include
    protected Integer id;

    /**
     * Unlike in the region and service type models, translation and languageId carry no JsonIgnore
     * here, so they do appear in JSON.
     */
    protected String translation;

    protected Integer languageId;

    protected Integer translationKeyId;

    protected String description;

    protected Integer servicePersonId;

    protected Integer serviceTypeId;

    protected Integer activityStatusId;

    @JsonIgnore
    @ToString.Exclude
    protected ServicePersonRestModel servicePerson;

    @JsonIgnore
    @ToString.Exclude
    protected ServiceTypeRestModel serviceType;

    @JsonIgnore
    @ToString.Exclude
    protected ActivityStatusRestModel activityStatus;

}
