/*
 * Serializable REST data holder pairing an id with a BigDecimal dilution; Lombok generates the
 * accessors and both constructors, whose arguments follow field order.
 */
package com.bralador.asq.rest.model.metadata;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class DilutionRateRestModel implements Serializable {

    private static final long serialVersionUID = 4800246716200532778L;

    /**
     * Only id enters equals and hashCode, so two rates with the same id but different dilutions
     * count as equal.
     */
    @EqualsAndHashCode.Include
    protected Integer id;
    protected BigDecimal dilution;
}
