/*
 * Holds one detergent line of a quotation: which detergent is used, how it is applied, its
 * consumption, dilution and delivery schedule settings. It is kept as a serializable SyncEntity
 * that can be cloned. Each relation (quotation, detergent, application method, measurement unit,
 * dilution rate) is stored twice, as a linked object and as a raw id. The id getters prefer the
 * linked object's id whenever one is set, so callers may fill in either form. toString lists the
 * fields with the ids resolved through those getters.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.client.model.enumeration.DetergentUsageTypeEnum;
import com.bralador.asq.database.models.QuotationDetergentApplicationMethod;
import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class QuotationDetergent extends SyncEntity implements Serializable, Cloneable {

  private static final long serialVersionUID = 521900831314070350L;

  /**
   * Linked quotation; while it is set, getQuotationId reports its id and the raw quotationId field
   * is ignored.
   */
  private Quotation parentQuotation;

  private Detergent detergent;

  private QuotationDetergentApplicationMethod applicationMethod;

  private BigDecimal consumptionPerCow;

  private MeasurementUnit userMeasurementUnit;

  private BigDecimal consumableQuantity;

  private Integer exchangeInterval;

  private DilutionRate dilutionRate;

  /**
   * Raw foreign keys. The id getters read these only when the matching linked object is null, for
   * example when a row is loaded without its relations.
   */
  private Long quotationId;

  private Long detergentId;

  private Long applicationMethodId;

  private Long userMeasurementUnitId;

  private Long dilutionRateId;

  /**
   * Starts at 1 rather than null, so a line built with either constructor already has an order
   * number.
   */
  private Integer ordnum = 1;

  private Date firstDeliveryDate;

  /**
   * The usage period bounds are stored as given, with no range or ordering check between start and
   * end.
   */
  private Integer usageStartMonth;
  private Integer usageEndMonth;

  private DetergentUsageTypeEnum usageTypeCode;
  private BigDecimal cleaningVolume;

  private Boolean firstYearOnly;

  private Date useUntilDate;

  /**
   * These primitive fields default to false and 0 when never set, while the boxed fields above
   * default to null.
   */
  private boolean overrideSchedule;

  private int drumsDeliveredPerYear;

  public QuotationDetergent() {
  }

  /**
   * Only the linked detergent is set and detergentId stays null. getDetergentId still returns a
   * value, because it reads the detergent's own id while one is linked.
   */
  public QuotationDetergent(Detergent d) {
    detergent = d;
  }

  /**
   * Example: with a parent quotation of id 42 linked and quotationId set to 7, this returns 42.
   * After setParentQuotation(null) it returns 7.
   */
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

  public Long getDetergentId() {
    return getDetergent() == null ? detergentId : getDetergent().getDetergentId();
  }

  public final void setDetergentId(Long detergentId) {
    this.detergentId = detergentId;
  }

  public final Detergent getDetergent() {
    return detergent;
  }

  public final void setDetergent(Detergent detergent) {
    this.detergent = detergent;
  }

  public final Long getApplicationMethodId() {
    return getApplicationMethod() == null ? applicationMethodId : getApplicationMethod().getId();
  }

  public final void setApplicationMethodId(Long applicationMethodId) {
    this.applicationMethodId = applicationMethodId;
  }

  public QuotationDetergentApplicationMethod getApplicationMethod() {
    return applicationMethod;
  }

  public void setApplicationMethod(QuotationDetergentApplicationMethod applicationMethod) {
    this.applicationMethod = applicationMethod;
  }

  public final BigDecimal getConsumptionPerCow() {
    return consumptionPerCow;
  }

  public final void setConsumptionPerCow(BigDecimal consumptionPerCow) {
    this.consumptionPerCow = consumptionPerCow;
  }

  public final Long getUserMeasurementUnitId() {
    return getUserMeasurementUnit() == null ?
      userMeasurementUnitId :
      getUserMeasurementUnit().getMeasurementUnitId();
  }

  public final void setUserMeasurementUnitId(Long userMeasurementUnitId) {
    this.userMeasurementUnitId = userMeasurementUnitId;
  }

  public final MeasurementUnit getUserMeasurementUnit() {
    return userMeasurementUnit;
  }

  public final void setUserMeasurementUnit(MeasurementUnit userMeasurementUnit) {
    this.userMeasurementUnit = userMeasurementUnit;
  }

  public final BigDecimal getConsumableQuantity() {
    return consumableQuantity;
  }

  public final void setConsumableQuantity(BigDecimal consumableQuantity) {
    this.consumableQuantity = consumableQuantity;
  }

  public final Integer getExchangeInterval() {
    return exchangeInterval;
  }

  public final void setExchangeInterval(Integer exchangeInterval) {
    this.exchangeInterval = exchangeInterval;
  }

  public Boolean getFirstYearOnly() {
    return firstYearOnly;
  }

  public void setFirstYearOnly(Boolean firstYearOnly) {
    this.firstYearOnly = firstYearOnly;
  }

  public final Integer getOrdnum() {
    return ordnum;
  }

  public final void setOrdnum(Integer ordnum) {
    this.ordnum = ordnum;
  }

  /**
   * Both the getter and the setter pass the date through TemporalUtils.safeCopyOfDate rather than
   * handing the field or the argument over directly.
   */
  public final Date getFirstDeliveryDate() {
    return TemporalUtils.safeCopyOfDate(firstDeliveryDate);
  }

  public final void setFirstDeliveryDate(Date firstDeliveryDate) {
    this.firstDeliveryDate = TemporalUtils.safeCopyOfDate(firstDeliveryDate);
  }

  public final Integer getUsageStartMonth() {
    return usageStartMonth;
  }

  public final void setUsageStartMonth(Integer usageStartMonth) {
    this.usageStartMonth = usageStartMonth;
  }

  public final Integer getUsageEndMonth() {
    return usageEndMonth;
  }

  public final void setUsageEndMonth(Integer usageEndMonth) {
    this.usageEndMonth = usageEndMonth;
  }

  /**
   * Used only by toString. It prints the application method's own toString, or the marker "#NULL#"
   * when none is linked, so a missing method stands out in the output.
   */
  private String getAppmethodDetails() {
    return applicationMethod != null ? applicationMethod.toString() : "#NULL#";
  }

  public final DetergentUsageTypeEnum getUsageTypeCode() {
    return usageTypeCode;
  }

  public final void setUsageTypeCode(DetergentUsageTypeEnum usageTypeCode) {
    this.usageTypeCode = usageTypeCode;
  }

  public final BigDecimal getCleaningVolume() {
    return cleaningVolume;
  }

  public final void setCleaningVolume(BigDecimal cleaningVolume) {
    this.cleaningVolume = cleaningVolume;
  }

  public DilutionRate getDilutionRate() {
    return dilutionRate;
  }

  public void setDilutionRate(DilutionRate dilutionRate) {
    this.dilutionRate = dilutionRate;
  }

  /**
   * Same rule as the other id getters: the linked DilutionRate's id wins over the stored
   * dilutionRateId.
   */
  public Long getDilutionRateId() {
    return getDilutionRate() == null ? dilutionRateId : getDilutionRate().getId();
  }

  public void setDilutionRateId(Long dilutionRateId) {
    this.dilutionRateId = dilutionRateId;
  }

  public Date getUseUntilDate() {
    return useUntilDate;
  }

  public void setUseUntilDate(Date useUntilDate) {
    this.useUntilDate = useUntilDate;
  }

  public boolean isOverrideSchedule() {
    return overrideSchedule;
  }

  public void setOverrideSchedule(boolean overrideSchedule) {
    this.overrideSchedule = overrideSchedule;
  }

  public int getDrumsDeliveredPerYear() {
    return drumsDeliveredPerYear;
  }

  public void setDrumsDeliveredPerYear(int drumsDeliveredPerYear) {
    this.drumsDeliveredPerYear = drumsDeliveredPerYear;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Widens clone to public and delegates to the superclass implementation; the class declares
    // Cloneable for it.
    return super.clone();
  }

  @Override
  public final String toString() {
    // Ids are printed through their getters, so they show the linked objects' ids when present.
    // The detergent prints via its own toString, and firstDeliveryDate is read from the field
    // without going through TemporalUtils.
    return "QuotationDetergent{"
           + "detergent=" + detergent
           + ", appmethod=" + getAppmethodDetails()
           + ", consumptionPerCow=" + consumptionPerCow
           + ", consumableQuantity=" + consumableQuantity
           + ", exchangeInterval=" + exchangeInterval
           + ", dilutionRate=" + dilutionRate
           + ", quotationId=" + getQuotationId()
           + ", detergentId=" + getDetergentId()
           + ", applicationMethodId=" + getApplicationMethodId()
           + ", userMeasurementUnitId=" + getUserMeasurementUnitId()
           + ", dilutionRateId=" + getDilutionRateId()
           + ", ordnum=" + ordnum
           + ", firstDeliveryDate=" + firstDeliveryDate
           + ", usageStartMonth=" + usageStartMonth
           + ", usageEndMonth=" + usageEndMonth
           + ", usageTypeCode=" + usageTypeCode
           + ", cleaningVolume=" + cleaningVolume
           + ", firstYearOnly=" + firstYearOnly
           + ", useUntilDate=" + useUntilDate
           + ", overrideSchedule=" + overrideSchedule
           + ", drumsDeliveredPerYear=" + drumsDeliveredPerYear
           + '}';
  }
}
