/*
 * Lombok's @Data generates getters, setters, toString, and equals and hashCode over every
 * non-static field. Two rows are therefore equal only when all their values, id included, match.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * An additional article stored in a template.
 */
@Data
public class TemplateAdditionalArticle implements Serializable {

  private static final long serialVersionUID = -1929870717099065867L;

  private Long id;
  private Long templateId;
  private Long entityTypeId;
  private Long entityId;
  private String articleNumber;
  private String articleName;
  private Long articleQuantity;
  private BigDecimal articlePrice;
  private Long deliveryInterval;
  private String deliveryVisits;
  private Long frequencyUnitId;
  private Long groupId;
  private String shortName;
  private Long originalEntityId;
  /**
   * The three flags are primitives and default to false, while every numeric field stays null
   * until it is set.
   */
  private boolean applyDiscount;
  private boolean applyInterest;
  private boolean systemDealerPrice;
  private Integer countVisits;

}
