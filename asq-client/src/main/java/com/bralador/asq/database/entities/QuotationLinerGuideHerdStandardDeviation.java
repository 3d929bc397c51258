/*
 * Stores herd standard-deviation figures (length and width) imported for a quotation, together
 * with the time of import. It is kept as a serializable, cloneable SyncEntity. The quotation id
 * comes from the linked quotation when one is set, and from the stored quotationId otherwise.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

public class QuotationLinerGuideHerdStandardDeviation extends SyncEntity
    implements Serializable, Cloneable {

  private static final long serialVersionUID = -7944499938745827073L;

  private Quotation parentQuotation;

  private Long quotationId;

  private BigDecimal length;

  private BigDecimal width;

  private Timestamp importedTimestamp;

  public QuotationLinerGuideHerdStandardDeviation() {
  }

  /**
   * The fourth argument becomes importedTimestamp and is stored directly, whereas
   * setImportedTimestamp passes its argument through TemporalUtils.safeCopyOfTimestamp.
   */
  public QuotationLinerGuideHerdStandardDeviation(Long quotationId,
      BigDecimal length, BigDecimal width, Timestamp valueTimestamp) {
    this.quotationId = quotationId;
    this.length = length;
    this.width = width;
    this.importedTimestamp = valueTimestamp;
  }

  public final Long getQuotationId() {
    return getParentQuotation() == null ? quotationId : getParentQuotation().getId();
  }

  public final void setQuotationId(Long quotationId) {
    this.quotationId = quotationId;
  }

  public final Quotation getParentQuotation() {
    return parentQuotation;
  }

  public final void setParentQuotation(Quotation parentQuotation) {
    this.parentQuotation = parentQuotation;
  }

  public BigDecimal getLength() {
    return length;
  }

  public void setLength(BigDecimal length) {
    this.length = length;
  }

  public BigDecimal getWidth() {
    return width;
  }

  public void setWidth(BigDecimal width) {
    this.width = width;
  }

  /**
   * Declared to return Date, but the object returned is the stored Timestamp.
   */
  public Date getImportedTimestamp() {
    return importedTimestamp;
  }

  public void setImportedTimestamp(Timestamp importedTimestamp) {
    this.importedTimestamp = TemporalUtils.safeCopyOfTimestamp(importedTimestamp);
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

}
