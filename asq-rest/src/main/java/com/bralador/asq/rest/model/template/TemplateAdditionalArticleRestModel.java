/*
 * Serializable data holder for one additional article of a template, with quantity, price,
 * delivery and pricing flags. Lombok's annotations generate its getters, setters, toString, and
 * both a no-argument and an all-fields constructor.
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
 * Equality and hash code use only id, so two instances with the same id, including both null, are
 * equal whatever their other fields hold.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = {"id"})
@ToString
public class TemplateAdditionalArticleRestModel implements Serializable {

  // A fixed value keeps serialized instances readable for as long as it stays unchanged.
  private static final long serialVersionUID = -4469999218672452649L;

  protected Integer id;

  protected Integer countryTemplateId;

  protected Integer objectId;

  protected Integer templateId;

  protected Integer entityTypeId;

  protected Integer entityId;

  protected String articleNumber;

  protected String articleName;

  protected Integer articleQuantity;

  protected BigDecimal articlePrice;

  protected Integer deliveryInterval;

  protected String deliveryVisits;

  protected String shortName;

  protected Integer frequencyUnitId;

  protected Integer groupId;

  protected Integer originalEntityId;

  // These primitive flags start as false after the no-argument constructor, while the wrapper
  // fields start as null.
  protected boolean applyDiscount;

  protected boolean applyInterest;

  protected boolean systemDealerPrice;

  protected Integer countVisits;
}
