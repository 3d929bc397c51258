/*
 * Serializable data holder with Lombok accessors and constructors. Equality uses id alone, and
 * JSON leaves out languageId and translation.
 */
package com.bralador.asq.rest.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * The Class ServiceTypeRestModel.
 */
@NoArgsConstructor
@AllArgsConstructor
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ServiceTypeRestModel implements Serializable {

    private static final long serialVersionUID = -3969973306619806925L;

    @EqualsAndHashCode.Include
    protected Integer id;

    @JsonIgnore
    protected Integer languageId;

    protected Integer translationKeyId;

    @JsonIgnore
    protected String translation;

    protected Integer orderNumber;

    /**
     * A primitive boolean, so it defaults to false, can never be null, and gets a Lombok getter
     * named isReplace.
     */
    protected boolean replace;

}
