/*
 * Serializable data holder for a template's advisory contract parameters. Lombok generates its
 * accessors, toString and constructors.
 */
package com.bralador.asq.rest.model.template;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Only id counts for equals and hashCode, so instances that differ only in cost or distance values
 * are equal.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString
public class TemplateAdvisoryContractParameterRestModel implements Serializable {

  private static final long serialVersionUID = -1754733786599210368L;

  protected Integer id;

  protected Integer countryTemplateId;

  protected Integer objectId;

  protected Integer templateId;

  /**
   * BigDecimal keeps these decimal amounts exact.
   */
  protected BigDecimal travelCostDistance;

  protected BigDecimal distance;

  protected BigDecimal travelCostTime;

  protected BigDecimal travelTime;

  protected BigDecimal fixedVisitFee;

  protected Integer advisoryServiceVisit;
}
