/*
 * Serializable REST data holder for a service person, holding only an id and a translation key id,
 * with Lombok accessors and constructors.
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
public class ServicePersonRestModel implements Serializable {

    private static final long serialVersionUID = -149976557243551511L;

    /**
     * Equality and hash code use id alone.
     */
    @EqualsAndHashCode.Include
    protected Integer id;
    protected Integer translationKeyId;
}
