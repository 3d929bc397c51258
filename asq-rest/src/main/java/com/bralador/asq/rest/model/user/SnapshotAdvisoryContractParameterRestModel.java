/*
 * Holds the advisory contract parameters of one snapshot as a serializable value, with Lombok
 * accessors and constructors; equality and hash code use only id.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serial;
import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@AllArgsConstructor
public class SnapshotAdvisoryContractParameterRestModel implements Serializable {
  /**
   * Changing this value makes instances serialized under the old value fail to deserialize.
   */
  @Serial
  private static final long serialVersionUID = -7321225429493257005L;

  @EqualsAndHashCode.Include
  protected Integer id;

  protected Integer snapshotId;
  protected BigDecimal travelCostDistance;

  protected BigDecimal distance;

  protected BigDecimal travelCostTime;

  protected BigDecimal travelTime;

  protected Integer advisoryServiceVisit;

  protected LocalDate advisoryServiceStartDate;

  protected LocalDate advisoryServiceEndDate;

  protected BigDecimal fixedVisitFee;

  /**
   * Primitive boolean, so a no-args instance defaults to false rather than null.
   */
  protected boolean includeInSummary;
}
