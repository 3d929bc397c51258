/*
 * Serializable REST data holder for an instance key: its name, the instanceKey text and the ids of
 * an entity instance and an entity type, with Lombok accessors and constructors.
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
public class InstanceKeyRestModel implements Serializable {

    private static final long serialVersionUID = -3522454847531407231L;

    /**
     * Equality uses id only, so the key text does not matter for it.
     */
    @EqualsAndHashCode.Include
    protected Integer id;
    protected String name;
    protected String instanceKey;
    protected Integer entityInstanceId;
    protected Integer entityTypeId;
}
