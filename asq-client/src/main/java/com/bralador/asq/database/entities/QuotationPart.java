/*
 * Records one part added to a quotation, with its placement (group, component, asset order number,
 * subsystem, service task). It also holds the requested service terms: interval, fixed schedule,
 * one-time and optional flags, maximum interval, discount price and frequency unit. Linked objects
 * and raw ids coexist, and the id getters prefer the linked object's id. The frequency unit is
 * loaded lazily through a FrequencyUnitService bean from ApplicationContext. equals and hashCode
 * use seven placement fields, so two instances with the same placement compare equal whatever
 * their requested terms.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.AsqInitializationException;
import com.bralador.asq.client.service.FrequencyUnitService;
import com.bralador.asq.client.web.service.ServiceException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

/**
 * Represents a part that is added to the quotation.
 */
public class QuotationPart extends SyncEntity implements Serializable {

  private static final long serialVersionUID = 4477864621220807200L;

  private Quotation parentQuotation;

  private Part part;

  private FrequencyUnit frequencyUnit;

  private Long quotationId;

  private Long partId;

  private Long groupId;

  private Long componentId;

  private Component component;

  /**
   * Starts at 0 rather than null, and this value takes part in equals and hashCode.
   */
  private Integer assetOrdnum = 0;

  private Integer subsystemId;
  private Integer serviceTaskId;

  private Grouping group;

  private Integer requestedServiceInterval;

  private String requestedFixedSchedule;

  private BigDecimal discountPrice;

  /**
   * This raw id drives the lazy lookup in getFrequencyUnit. Its getter has no fallback to the
   * linked FrequencyUnit, unlike getPartId or getGroupId.
   */
  private Long frequencyUnitId;

  private boolean requestedOneTime;

  private Integer requestedMaxInterval;

  private boolean requestedOptional;

  public final Long getQuotationId() {
    return parentQuotation == null ? quotationId : parentQuotation.getId();
  }

  public final void setQuotationId(Long quotationId) {
    this.quotationId = quotationId;
  }

  public final Quotation getParentQuotation() {
    return parentQuotation;
  }

  public final void setParentQuotation(Quotation quotation) {
    parentQuotation = quotation;
  }

  /**
   * Example: with a linked Part whose id is 5 and partId set to 9, this returns 5, while equals
   * and hashCode still use 9.
   */
  public final Long getPartId() {
    return part == null ? partId : part.getPartId();
  }

  public final void setPartId(Long partId) {
    this.partId = partId;
  }

  public final Part getPart() {
    return part;
  }

  public final void setPart(Part part) {
    this.part = part;
  }

  public final Integer getRequestedServiceInterval() {
    return requestedServiceInterval;
  }

  public final void setRequestedServiceInterval(Integer requestedServiceInterval) {
    this.requestedServiceInterval = requestedServiceInterval;
  }

  public String getRequestedFixedSchedule() {
    return requestedFixedSchedule;
  }

  public void setRequestedFixedSchedule(String requestedFixedSchedule) {
    this.requestedFixedSchedule = requestedFixedSchedule;
  }

  public final BigDecimal getDiscountPrice() {
    return discountPrice;
  }

  public final void setDiscountPrice(BigDecimal discountPrice) {
    this.discountPrice = discountPrice;
  }

  public final Component getComponent() {
    return component;
  }

  public final void setComponent(Component component) {
    this.component = component;
  }

  public final Long getComponentId() {
    return component == null ? componentId : component.getComponentId();
  }

  public final void setComponentId(Long componentId) {
    this.componentId = componentId;
  }

  public final Grouping getGroup() {
    return group;
  }

  public final void setGroup(Grouping group) {
    this.group = group;
  }

  public final Long getGroupId() {
    return group == null ? groupId : group.getGroupingId();
  }

  public final void setGroupId(Long groupId) {
    this.groupId = groupId;
  }

  public final Integer getAssetOrdnum() {
    return assetOrdnum;
  }

  public final void setAssetOrdnum(Integer assetOrdnum) {
    this.assetOrdnum = assetOrdnum;
  }

  public final Integer getSubsystemId() {
    return subsystemId;
  }

  public final void setSubsystemId(Integer subsystemId) {
    this.subsystemId = subsystemId;
  }

  public Integer getServiceTaskId() {
    return serviceTaskId;
  }

  public final void setServiceTaskId(Integer serviceTaskId) {
    this.serviceTaskId = serviceTaskId;
  }

  public final Long getFrequencyUnitId() {
    return frequencyUnitId;
  }

  public final void setFrequencyUnitId(Long frequencyUnitId) {
    this.frequencyUnitId = frequencyUnitId;
  }

  /**
   * Resolves the unit on first call by asking the FrequencyUnitService bean for frequencyUnitId,
   * then caches the result. Later calls reuse the cached unit even after setFrequencyUnitId
   * changes the id. A null answer from the service means the lookup runs again next time.
   */
  public final FrequencyUnit getFrequencyUnit() {
    if (frequencyUnit == null) {
      FrequencyUnitService frequencyUnitService =
          ApplicationContext.getBean(FrequencyUnitService.class);
      try {
        frequencyUnit = frequencyUnitService.getFrequencyUnit(frequencyUnitId);
      } catch (ServiceException ex) {
        // The method declares no checked exception, so AsqInitializationException must be
        // unchecked. It carries the ServiceException out to the caller.
        throw new AsqInitializationException(ex);
      }
    }
    return frequencyUnit;
  }

  public final void setFrequencyUnit(FrequencyUnit frequencyUnit) {
    this.frequencyUnit = frequencyUnit;
  }

  public boolean isRequestedOneTime() {
    return requestedOneTime;
  }

  public void setRequestedOneTime(boolean requestedOneTime) {
    this.requestedOneTime = requestedOneTime;
  }

  public Integer getRequestedMaxInterval() {
    return requestedMaxInterval;
  }

  public void setRequestedMaxInterval(Integer requestedMaxInterval) {
    this.requestedMaxInterval = requestedMaxInterval;
  }

  public boolean isRequestedOptional() {
    return requestedOptional;
  }

  public void setRequestedOptional(boolean requestedOptional) {
    this.requestedOptional = requestedOptional;
  }

  @Override
  public final int hashCode() {
    // Mixes the same seven fields as equals with the 7/29 multiply-and-add scheme, so equal
    // objects get equal hashes. It reads the raw fields, not the getters that resolve linked
    // objects.
    int hash = 7;
    hash = 29 * hash + Objects.hashCode(this.quotationId);
    hash = 29 * hash + Objects.hashCode(this.partId);
    hash = 29 * hash + Objects.hashCode(this.groupId);
    hash = 29 * hash + Objects.hashCode(this.componentId);
    hash = 29 * hash + Objects.hashCode(this.assetOrdnum);
    hash = 29 * hash + Objects.hashCode(this.subsystemId);
    hash = 29 * hash + Objects.hashCode(this.serviceTaskId);
    return hash;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }

    // Requires the exact same runtime class rather than an instanceof match. The method is final,
    // so subclasses cannot change this.
    if (getClass() != obj.getClass()) {
      return false;
    }

    final QuotationPart other = (QuotationPart) obj;
    // Objects.equals lets two null ids match, so two parts with all seven fields null are equal.
    // The requested interval, schedule, discount price and flags are not compared.
    return Objects.equals(this.quotationId, other.quotationId)
           && Objects.equals(this.partId, other.partId)
           && Objects.equals(this.groupId, other.groupId)
           && Objects.equals(this.componentId, other.componentId)
           && Objects.equals(this.assetOrdnum, other.assetOrdnum)
           && Objects.equals(this.subsystemId, other.subsystemId)
           && Objects.equals(this.serviceTaskId, other.serviceTaskId);
  }

  @Override
  public final String toString() {
    // Ids are shown through the getters; the linked part, component and group objects themselves
    // are not printed.
    return "QuotationPart{"
           + "quo2parQuotationId=" + getQuotationId()
           + ", partId=" + getPartId()
           + ", groupId=" + getGroupId()
           + ", componentId=" + getComponentId()
           + ", assetOrdnum=" + assetOrdnum
           + ", subsystemId=" + subsystemId
           + ", serviceTaskId=" + serviceTaskId
           + ", requestedServiceInterval=" + requestedServiceInterval
           + ", requestedFixedSchedule=" + requestedFixedSchedule
           + ", discountPrice=" + discountPrice
           + ", frequencyUnitId=" + frequencyUnitId
           + ", requestedOneTime=" + requestedOneTime
           + ", requestedMaxInterval=" + requestedMaxInterval
           + ", requestedOptional=" + requestedOptional
           + '}';
  }
}
