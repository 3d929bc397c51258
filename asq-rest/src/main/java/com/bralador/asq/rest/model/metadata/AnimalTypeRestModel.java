/*
 * Serializable REST model of an animal type, with Lombok accessors and constructors.
 */
package com.bralador.asq.rest.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class AnimalTypeRestModel implements Serializable {

    private static final long serialVersionUID = -4750618914833075573L;
    
    /**
     * Only field used by equals and hashCode, so instances with the same id are equal even when
     * their descriptions or translations differ.
     */
    @EqualsAndHashCode.Include
    protected Integer id;

    protected String description;

    /**
     * Jackson leaves this and translation out of JSON, but both still appear in toString.
     */
    @JsonIgnore
    protected Integer languageId;

    protected Integer translationKeyId;

    @JsonIgnore
    protected String translation;

    protected Boolean defaultAnimalType;

    protected boolean disabled;

}
