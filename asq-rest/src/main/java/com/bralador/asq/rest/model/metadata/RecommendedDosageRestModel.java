/*
 * Serializable data holder whose Lombok annotations generate accessors, both constructors and
 * toString. Equality and hash code use id alone, so two instances with the same id are equal
 * whatever their other values.
 */
package com.bralador.asq.rest.model.metadata;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * The Class RecommendedDosageRestModel.
 */
@NoArgsConstructor
@AllArgsConstructor
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class RecommendedDosageRestModel implements Serializable {

    private static final long serialVersionUID = 7836689497941162364L;

    @EqualsAndHashCode.Include
    protected Integer id;
    protected Integer waterHardness;
    protected Boolean combined;
    protected BigDecimal alkaline;
    protected BigDecimal acid;
    protected BigDecimal sanitizer;


}
