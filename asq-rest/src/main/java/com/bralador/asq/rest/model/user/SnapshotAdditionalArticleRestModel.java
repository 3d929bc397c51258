/*
 * Holds one additional article of a snapshot as a serializable value, with Lombok generating
 * accessors, toString and both constructors.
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

/**
 * The generated all-arguments constructor takes its parameters in field declaration order, so
 * reordering or adding fields changes its signature for every caller.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@AllArgsConstructor
public class SnapshotAdditionalArticleRestModel implements Serializable {
  @Serial
  private static final long serialVersionUID = 7724355898785534216L;

  /**
   * Equality and hash code depend on id alone, so two instances with equal ids, or both ids null,
   * compare equal.
   */
  @EqualsAndHashCode.Include
  protected Integer id;

  protected Integer snapshotId;

  protected Integer entityTypeId;

  protected Integer frequencyUnitId;

  protected Integer groupId;

  protected Integer entityId;
  protected Integer originalEntityId;

  protected String articleNumber;

  protected String articleName;

  /**
   * Primitive, so a no-args instance holds 0 here, while the Integer fields start as null.
   */
  protected int articleQuantity;

  protected BigDecimal articlePrice;

  protected int deliveryInterval;

  protected String deliveryVisits;

  protected LocalDate deliveryDate;

  protected String shortName;

  protected boolean applyDiscount;

  protected boolean applyInterest;

  protected boolean systemDealerPrice;

  protected Integer countVisits;
}
