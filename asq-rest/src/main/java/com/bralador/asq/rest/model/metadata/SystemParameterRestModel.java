/*
 * Carries one system parameter with its translation, system, measurement unit, order number and
 * bounds. Unlike the subsystem models here, no field is hidden from JSON. Equality rests on id
 * alone.
 */
package com.bralador.asq.rest.model.metadata;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * The system parameter rest model class
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true, callSuper = false)
public class SystemParameterRestModel implements Serializable {

  private static final long serialVersionUID = -7232163689698348950L;

  @EqualsAndHashCode.Include
  protected Integer id;

  protected Integer languageId;

  protected Integer translationKeyId;

  protected String translation;

  protected Integer systemId;

  protected Integer measurementUnitId;

  protected Integer orderNumber;

  /**
   * BigDecimal keeps decimal limits exact, and neither bound affects equality.
   */
  protected BigDecimal minValue;

  protected BigDecimal maxValue;

}
