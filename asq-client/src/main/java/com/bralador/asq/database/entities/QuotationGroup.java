/*
 * Stores the per-group totals of a quotation: separate sums for parts, consumables and digital
 * services. It also holds two kinds of notes, an update timestamp and a forced-interval flag, and
 * is tied to both a quotation and a grouping. As in the other quotation entities, the quotation
 * and grouping ids are read from the linked objects when those are set, and from the raw id fields
 * otherwise. getTotalSum combines whichever sums are present into one figure.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Timestamp;

/**
 * Entity that contains the sum of parts, consumables calculated for a group
 */
public class QuotationGroup extends SyncEntity implements Serializable {

  private static final long serialVersionUID = -8143988639787529841L;

  /**
   * When linked, its id replaces quo2groQuotationId in getQuo2groQuotationId and therefore in
   * toString.
   */
  private Quotation parentQuotation;

  private String quo2groNotes;

  private String personalNotes;

  private Timestamp updated;

  /**
   * A non-null grouping makes getQuo2groGroupingId return grouping.getGroupingId() instead of the
   * stored quo2groGroupingId.
   */
  private Grouping grouping;
  /**
   * The three sums may each be null independently. getTotalSum skips a null sum instead of
   * counting it as zero.
   */
  private BigDecimal quo2groPartSum;
  private BigDecimal quo2groConsumableSum;
  private BigDecimal quo2groDigitalServicesSum;

  private boolean forceRequestedInterval;

  private Long quo2groQuotationId;
  private Long quo2groGroupingId;

  public final Long getQuo2groQuotationId() {
    return parentQuotation == null ? quo2groQuotationId : parentQuotation.getId();
  }

  public final void setQuo2groQuotationId(Long quo2groQuotationId) {
    this.quo2groQuotationId = quo2groQuotationId;
  }

  public final Quotation getParentQuotation() {
    return parentQuotation;
  }

  public final void setParentQuotation(Quotation quotation) {
    parentQuotation = quotation;
  }

  /**
   * The notes for the grouping in this quotation.
   *
   * @return The group's notes
   */
  public final String getQuo2groNotes() {
    return quo2groNotes;
  }

  public final void setQuo2groNotes(String notes) {
    quo2groNotes = notes;
  }

  public final Long getQuo2groGroupingId() {
    return grouping == null ? quo2groGroupingId : grouping.getGroupingId();
  }

  public final void setQuo2groGroupingId(Long quo2groGroupingId) {
    this.quo2groGroupingId = quo2groGroupingId;
  }

  public final Grouping getGrouping() {
    return grouping;
  }

  public final void setGrouping(Grouping grouping) {
    this.grouping = grouping;
  }

  public final Timestamp getUpdated() {
    return updated;
  }

  public final void setUpdated(Timestamp updated) {
    this.updated = updated;
  }

  public final BigDecimal getQuo2groPartSum() {
    return quo2groPartSum;
  }

  public final void setQuo2groPartSum(BigDecimal quo2groPartSum) {
    this.quo2groPartSum = quo2groPartSum;
  }

  public final BigDecimal getQuo2groConsumableSum() {
    return quo2groConsumableSum;
  }

  public final void setQuo2groConsumableSum(BigDecimal quo2groConsumableSum) {
    this.quo2groConsumableSum = quo2groConsumableSum;
  }

  public boolean isForceRequestedInterval() {
    return forceRequestedInterval;
  }

  public void setForceRequestedInterval(boolean forceRequestedInterval) {
    this.forceRequestedInterval = forceRequestedInterval;
  }

  public BigDecimal getQuo2groDigitalServicesSum() {
    return quo2groDigitalServicesSum;
  }

  public void setQuo2groDigitalServicesSum(BigDecimal quo2groDigitalServicesSum) {
    this.quo2groDigitalServicesSum = quo2groDigitalServicesSum;
  }

  public String getPersonalNotes() {
    return personalNotes;
  }

  public void setPersonalNotes(String personalNotes) {
    this.personalNotes = personalNotes;
  }

  /**
   * Returns the group total including parts, consumables and digital services.
   *
   * @return the total, or null if none of the sums is set
   */
  public final BigDecimal getTotalSum() {
    // result stays null until a sum is found, which is how an entity with no sums yields null.
    BigDecimal result = null;

    // Parts and consumables are added with MathContext.DECIMAL64 (16 significant digits, half-even
    // rounding). When only one of them is set, it is taken as it is, with no rounding applied.
    if (quo2groPartSum != null && quo2groConsumableSum != null) {
      result = quo2groPartSum.add(quo2groConsumableSum, MathContext.DECIMAL64);
    } else if (quo2groPartSum != null) {
      result = quo2groPartSum;
    } else if (quo2groConsumableSum != null) {
      result = quo2groConsumableSum;
    }

    // Digital services are folded in last. Example: parts 10.50, consumables null and digital
    // services 2.25 give 10.50 from the first branch, then 10.50 + 2.25 = 12.75.
    if (quo2groDigitalServicesSum != null) {
      if (result == null) {
        result = quo2groDigitalServicesSum;
      } else {
        result = result.add(quo2groDigitalServicesSum, MathContext.DECIMAL64);
      }
    }

    return result;
  }

  @Override
  public final String toString() {
    // quo2groNotes and personalNotes are left out of this text. The ids come from the getters, so
    // linked objects take precedence over the raw fields.
    return "QuotationGroup{"
           + "quo2groGroupingId=" + getQuo2groGroupingId()
           + ", grouping=" + grouping
           + ", quo2groPartSum=" + quo2groPartSum
           + ", quo2groConsumableSum=" + quo2groConsumableSum
           + ", quo2groDigitalServicesSum=" + quo2groDigitalServicesSum
           + ", forceRequestedInterval=" + forceRequestedInterval
           + ", quo2groQuotationId=" + getQuo2groQuotationId()
           + ", updated=" + updated
           + '}';
  }
}
