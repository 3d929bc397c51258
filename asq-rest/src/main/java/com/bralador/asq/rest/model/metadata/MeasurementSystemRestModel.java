/*
 * Serializable REST data holder for a measurement system, holding only an id and a translation key
 * id, with Lombok accessors and constructors.
 */
package com.bralador.asq.rest.model.metadata;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class MeasurementSystemRestModel implements Serializable {

    private static final long serialVersionUID = -2249235913199535493L;

    /**
     * Equality and hash code use id alone.
     */
    @EqualsAndHashCode.Include
    protected Integer id;
    protected Integer translationKeyId;
}
