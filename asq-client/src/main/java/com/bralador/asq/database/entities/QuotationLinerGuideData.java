/*
 * Stores one liner-guide parameter value for a quotation as a serializable, cloneable SyncEntity.
 * The value sits in one of three typed slots (integer, boolean, timestamp), and nothing in this
 * class limits how many of them are set. The quotation id follows the linked quotation when one is
 * present, while the parameter id is always the stored field.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.sql.Timestamp;

public class QuotationLinerGuideData extends SyncEntity implements Serializable, Cloneable {

  private static final long serialVersionUID = -7996048951851854022L;

  private Quotation parentQuotation;

  private LinerGuideParameter linerGuideParameter;

  private Long quotationId;

  private Long linerGuideParameterId;

  private Integer valueInteger;

  private Boolean valueBoolean;

  private Timestamp valueTimestamp;

  public QuotationLinerGuideData() {
  }

  /**
   * Sets only raw ids and values, with no linked Quotation or LinerGuideParameter. getQuotationId
   * therefore returns the quotationId given here until setParentQuotation is called. The timestamp
   * is stored as given, not through TemporalUtils as setValueTimestamp does.
   */
  public QuotationLinerGuideData(
      Long quotationId, Long linerGuideParameterId,
      Integer valueInteger, Boolean valueBoolean, Timestamp valueTimestamp) {
    this.quotationId = quotationId;
    this.linerGuideParameterId = linerGuideParameterId;
    this.valueInteger = valueInteger;
    this.valueBoolean = valueBoolean;
    this.valueTimestamp = valueTimestamp;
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

  /**
   * Unlike getQuotationId, this never looks at the linked linerGuideParameter, so calling
   * setLinerGuideParameter alone leaves this id unchanged.
   */
  public Long getLinerGuideParameterId() {
    return linerGuideParameterId;
  }

  public void setLinerGuideParameterId(Long linerGuideParameterId) {
    this.linerGuideParameterId = linerGuideParameterId;
  }

  public LinerGuideParameter getLinerGuideParameter() {
    return linerGuideParameter;
  }

  public void setLinerGuideParameter(LinerGuideParameter linerGuideParameter) {
    this.linerGuideParameter = linerGuideParameter;
  }

  public Integer getValueInteger() {
    return valueInteger;
  }

  public void setValueInteger(Integer valueInteger) {
    this.valueInteger = valueInteger;
  }

  public Boolean getValueBoolean() {
    return valueBoolean;
  }

  public void setValueBoolean(Boolean valueBoolean) {
    this.valueBoolean = valueBoolean;
  }

  public Timestamp getValueTimestamp() {
    return valueTimestamp;
  }

  public void setValueTimestamp(Timestamp valueTimestamp) {
    this.valueTimestamp = TemporalUtils.safeCopyOfTimestamp(valueTimestamp);
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Widens clone to public and delegates to the superclass implementation.
    return super.clone();
  }

}
