/*
 * Holds one VMS instance record as a mutable bean: farm counts, equipment flags, contract and
 * service dates, notes, and numeric ids, built on SyncEntity and marked Serializable. Each field
 * is read and written only through its own getter and setter. The setters assign values directly,
 * with no validation and no cross-field checks, so null is accepted for every boxed or reference
 * field. Date fields are handled differently from the rest: each date getter and setter passes the
 * value through TemporalUtils.safeCopyOfDate instead of handing the field reference straight in or
 * out. toString builds a single-line dump of most fields.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * VMS instance entity.
 **/
public class VmsInstance extends SyncEntity implements Serializable {

  /**
   * Fixed serialization stream id; changing it makes previously serialized instances fail to
   * deserialize with InvalidClassException, while keeping it lets compatible field additions still
   * read old streams.
   */
  private static final long serialVersionUID = 4504970377157323335L;

  /**
   * Stored exactly as passed in, with no trimming or format check.
   */
  private String             serialNumber;
  /**
   * Boxed, so null means unset; unboxing a null into an int throws NullPointerException.
   */
  private Integer            ordnum;
  private Integer            milkingCowsCount;
  /**
   * BigDecimal keeps an exact decimal rate such as 2.7 without binary rounding; null means not
   * set.
   */
  private BigDecimal         milkingSessionsCountPerCow;
  private Integer            cleaningSessionsCount;
  /**
   * These boxed Boolean flags have three states (true, false, null); a caller writing if
   * (getOnlineCellCounter()) throws NullPointerException when the value is null.
   */
  private Boolean            onlineCellCounter;
  private Boolean            milkSampler;
  private Boolean            herdNavigator;
  private Boolean            steamBackFlush;
  private Boolean            sandBedding;
  /**
   * java.util.Date is mutable; every accessor for the Date fields routes through
   * TemporalUtils.safeCopyOfDate, although toString reads the fields directly.
   */
  private Date               contractStartDate;
  private Date               contractEndDate;
  private Date               agreedFirstServiceDate;
  private Date               lastKnownServiceDate;
  private String             publicNotes;
  private String             personalNotes;
  /**
   * Primitive boolean, so a new instance reads false here and can never hold null, unlike the
   * Boolean flags above.
   */
  private boolean            contractSigned;
  private Date               contractSignDate;
  /**
   * Nullable running-hour baselines; arithmetic on them must check for null first to avoid an
   * unboxing NullPointerException.
   */
  private Integer            initialPumpRunningHours;
  private Integer            initialCompressorRunningHours;
  /**
   * Boxed Long ids: compare with equals, not ==, because == only reliably matches cached values
   * from -128 to 127, so two Long 128 objects may compare unequal.
   */
  private Long               quotationId;
  private Long               subsystemId;
  private Long               agreedFirstVisitTypeId;
  private String             componentName;
  private Long               supportContractTypeId;
  /**
   * Compare fees with compareTo rather than equals, since BigDecimal.equals treats 100.0 and
   * 100.00 as different because their scales differ.
   */
  private BigDecimal         yearlySupportFee;
  private Boolean            useSponges;
  private Boolean            useHydraulicOil;
  private Integer            cleaningRoutineOrdnum;
  private Boolean            hn500Separate;
  private Boolean            teatCleaningAdditive;
  /**
   * This group of primitive flags defaults to false on a new instance and cannot be null.
   */
  private boolean            samplerIntake;
  private boolean            plasticGripper;
  private boolean            batchMilking;
  private boolean            vmsHwFrm2025;
  private boolean            milkCellAnalysis;
  /**
   * Nullable like ordnum; it is a plain Integer with no link to another object enforced here.
   */
  private Integer            parentOrdnum;
  /**
   * These three dates use the same safeCopyOfDate accessors as the contract dates.
   */
  private Date               parentReducedTestDate;
  private Date               parentFullTestDate;
  private Date               herdNavigatorInstallationDate;
  private String             deviceId;
  /**
   * The last three flags are primitive and default to false.
   */
  private boolean            skippedFirstHydraulicOilVisit;
  private boolean            transferIncompleteTasks;
  private boolean            liquidDispenser;

  /**
   * Accessors up to getYearlySupportFee, plus the deviceId pair, are final, so subclasses cannot
   * override them; the others from getUseSponges onward can be overridden.
   */
  public final String getSerialNumber() {
    return this.serialNumber;
  }

  public final void setSerialNumber(final String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public final Integer getOrdnum() {
    return this.ordnum;
  }

  public final void setOrdnum(final Integer ordnum) {
    this.ordnum = ordnum;
  }

  public final Integer getMilkingCowsCount() {
    return this.milkingCowsCount;
  }

  public final void setMilkingCowsCount(final Integer milkingCowsCount) {
    this.milkingCowsCount = milkingCowsCount;
  }

  public final BigDecimal getMilkingSessionsCountPerCow() {
    return this.milkingSessionsCountPerCow;
  }

  public final void setMilkingSessionsCountPerCow(final BigDecimal countPerCow) {
    this.milkingSessionsCountPerCow = countPerCow;
  }

  public final Integer getCleaningSessionsCount() {
    return this.cleaningSessionsCount;
  }

  public final void setCleaningSessionsCount(final Integer cleaningSessionsCount) {
    this.cleaningSessionsCount = cleaningSessionsCount;
  }

  public final Boolean getOnlineCellCounter() {
    return this.onlineCellCounter;
  }

  public final void setOnlineCellCounter(final Boolean onlineCellCounter) {
    this.onlineCellCounter = onlineCellCounter;
  }

  public final Boolean getMilkSampler() {
    return this.milkSampler;
  }

  public final void setMilkSampler(final Boolean milkSampler) {
    this.milkSampler = milkSampler;
  }

  public final Boolean getHerdNavigator() {
    return this.herdNavigator;
  }

  public final void setHerdNavigator(final Boolean herdNavigator) {
    this.herdNavigator = herdNavigator;
  }

  public final Boolean getSteamBackFlush() {
    return this.steamBackFlush;
  }

  public final void setSteamBackFlush(final Boolean steamBackFlush) {
    this.steamBackFlush = steamBackFlush;
  }

  public final Boolean getSandBedding() {
    return this.sandBedding;
  }

  public final void setSandBedding(final Boolean sandBedding) {
    this.sandBedding = sandBedding;
  }

  public final Date getContractStartDate() {
    // The getter and setter for the same field both call safeCopyOfDate, so the stored reference
    // is treated the same way on input and output; new date fields follow this pattern.
    return TemporalUtils.safeCopyOfDate(this.contractStartDate);
  }

  public final void setContractStartDate(final Date contractStartDate) {
    // The incoming Date goes through the helper rather than being assigned directly like the
    // non-date fields.
    this.contractStartDate = TemporalUtils.safeCopyOfDate(contractStartDate);
  }

  public final Date getContractEndDate() {
    return TemporalUtils.safeCopyOfDate(this.contractEndDate);
  }

  public final void setContractEndDate(final Date contractEndDate) {
    this.contractEndDate = TemporalUtils.safeCopyOfDate(contractEndDate);
  }

  public final Date getAgreedFirstServiceDate() {
    return TemporalUtils.safeCopyOfDate(this.agreedFirstServiceDate);
  }

  public final void setAgreedFirstServiceDate(final Date agreedFirstServiceDate) {
    this.agreedFirstServiceDate = TemporalUtils.safeCopyOfDate(agreedFirstServiceDate);
  }

  public final Date getLastKnownServiceDate() {
    return TemporalUtils.safeCopyOfDate(this.lastKnownServiceDate);
  }

  public final void setLastKnownServiceDate(final Date lastKnownServiceDate) {
    this.lastKnownServiceDate = TemporalUtils.safeCopyOfDate(lastKnownServiceDate);
  }

  public final String getPublicNotes() {
    return this.publicNotes;
  }

  public final void setPublicNotes(final String notes) {
    this.publicNotes = notes;
  }

  public final String getPersonalNotes() {
    return this.personalNotes;
  }

  public final void setPersonalNotes(final String personalNotes) {
    this.personalNotes = personalNotes;
  }

  public final boolean isContractSigned() {
    return this.contractSigned;
  }

  public final void setContractSigned(final boolean contractSigned) {
    this.contractSigned = contractSigned;
  }

  public final Date getContractSignDate() {
    return TemporalUtils.safeCopyOfDate(this.contractSignDate);
  }

  public final void setContractSignDate(final Date contractSignDate) {
    this.contractSignDate = TemporalUtils.safeCopyOfDate(contractSignDate);
  }

  public final Integer getInitialPumpRunningHours() {
    return this.initialPumpRunningHours;
  }

  public final void setInitialPumpRunningHours(final Integer initialPumpRunningHours) {
    this.initialPumpRunningHours = initialPumpRunningHours;
  }

  public final Integer getInitialCompressorRunningHours() {
    return this.initialCompressorRunningHours;
  }

  public final void setInitialCompressorRunningHours(final Integer initialCompressorRunningHours) {
    this.initialCompressorRunningHours = initialCompressorRunningHours;
  }

  public final Long getQuotationId() {
    return this.quotationId;
  }

  public final void setQuotationId(final Long quotationId) {
    this.quotationId = quotationId;
  }

  public final Long getSubsystemId() {
    return this.subsystemId;
  }

  public final void setSubsystemId(final Long subsystemId) {
    this.subsystemId = subsystemId;
  }

  public final Long getAgreedFirstVisitTypeId() {
    return this.agreedFirstVisitTypeId;
  }

  public final void setAgreedFirstVisitTypeId(final Long agreedFirstVisitTypeId) {
    this.agreedFirstVisitTypeId = agreedFirstVisitTypeId;
  }

  public final String getComponentName() {
    return this.componentName;
  }

  public final void setComponentName(String componentName) {
    this.componentName = componentName;
  }

  public final Long getSupportContractTypeId() {
    return this.supportContractTypeId;
  }

  public final void setSupportContractTypeId(final Long supportContractTypeId) {
    this.supportContractTypeId = supportContractTypeId;
  }

  public final BigDecimal getYearlySupportFee() {
    return this.yearlySupportFee;
  }

  public final void setYearlySupportFee(final BigDecimal yearlySupportFee) {
    this.yearlySupportFee = yearlySupportFee;
  }

  /**
   * This accessor and most of those after it are not final, unlike the earlier block.
   */
  public Boolean getUseSponges() {
    return this.useSponges;
  }

  public void setUseSponges(Boolean useSponges) {
    this.useSponges = useSponges;
  }

  public Boolean getUseHydraulicOil() {
    return this.useHydraulicOil;
  }

  public void setUseHydraulicOil(Boolean useHydraulicOil) {
    this.useHydraulicOil = useHydraulicOil;
  }

  public Integer getCleaningRoutineOrdnum() {
    return this.cleaningRoutineOrdnum;
  }

  public void setCleaningRoutineOrdnum(Integer cleaningRoutineOrdnum) {
    this.cleaningRoutineOrdnum = cleaningRoutineOrdnum;
  }

  public Boolean getHn500Separate() {
    return this.hn500Separate;
  }

  public void setHn500Separate(Boolean hn500Separate) {
    this.hn500Separate = hn500Separate;
  }

  public Boolean getTeatCleaningAdditive() {
    return this.teatCleaningAdditive;
  }

  public void setTeatCleaningAdditive(Boolean teatCleaningAdditive) {
    this.teatCleaningAdditive = teatCleaningAdditive;
  }

  public boolean isSamplerIntake() {
    return this.samplerIntake;
  }

  public void setSamplerIntake(boolean samplerIntake) {
    this.samplerIntake = samplerIntake;
  }

  public boolean isPlasticGripper() {
    return this.plasticGripper;
  }

  public void setPlasticGripper(boolean plasticGripper) {
    this.plasticGripper = plasticGripper;
  }

  public boolean isBatchMilking() {
    return this.batchMilking;
  }

  public void setBatchMilking(boolean batchMilking) {
    this.batchMilking = batchMilking;
  }

  public boolean isVmsHwFrm2025() {
    return vmsHwFrm2025;
  }

  public void setVmsHwFrm2025(boolean vmsHwFrm2025) {
    this.vmsHwFrm2025 = vmsHwFrm2025;
  }

  public boolean isMilkCellAnalysis() {
    return milkCellAnalysis;
  }

  public void setMilkCellAnalysis(boolean milkCellAnalysis) {
    this.milkCellAnalysis = milkCellAnalysis;
  }

  public Integer getParentOrdnum() {
    return parentOrdnum;
  }

  public void setParentOrdnum(Integer parentOrdnum) {
    this.parentOrdnum = parentOrdnum;
  }

  public Date getParentReducedTestDate() {
    // Uses the same helper as the contract date accessors, so every Date field is handled
    // uniformly.
    return TemporalUtils.safeCopyOfDate(this.parentReducedTestDate);
  }

  public void setParentReducedTestDate(Date parentReducedTestDate) {
    this.parentReducedTestDate = TemporalUtils.safeCopyOfDate(parentReducedTestDate);
  }

  public Date getParentFullTestDate() {
    return TemporalUtils.safeCopyOfDate(this.parentFullTestDate);
  }

  public void setParentFullTestDate(Date parentFullTestDate) {
    this.parentFullTestDate = TemporalUtils.safeCopyOfDate(parentFullTestDate);
  }

  public Date getHerdNavigatorInstallationDate() {
    return TemporalUtils.safeCopyOfDate(this.herdNavigatorInstallationDate);
  }

  public void setHerdNavigatorInstallationDate(Date herdNavigatorInstallationDate) {
    this.herdNavigatorInstallationDate = TemporalUtils.safeCopyOfDate(herdNavigatorInstallationDate);
  }

  public final String getDeviceId() {
    return this.deviceId;
  }

  public final void setDeviceId(final String deviceId) {
    this.deviceId = deviceId;
  }

  public boolean isSkippedFirstHydraulicOilVisit() {
    return skippedFirstHydraulicOilVisit;
  }

  public void setSkippedFirstHydraulicOilVisit(boolean skippedFirstHydraulicOilVisit) {
    this.skippedFirstHydraulicOilVisit = skippedFirstHydraulicOilVisit;
  }

  public boolean isTransferIncompleteTasks() {
    return transferIncompleteTasks;
  }

  public void setTransferIncompleteTasks(boolean transferIncompleteTasks) {
    this.transferIncompleteTasks = transferIncompleteTasks;
  }

  public boolean isLiquidDispenser() {
    return liquidDispenser;
  }

  public void setLiquidDispenser(boolean liquidDispenser) {
    this.liquidDispenser = liquidDispenser;
  }

  @Override
  public String toString() {
    // String concatenation prints null fields as "null" and prints Date fields with Date.toString
    // in the JVM default time zone. personalNotes, quotationId, subsystemId and any SyncEntity
    // state are not included, so a field appears in the output only if it is listed here.
    return "VmsInstance{" + "serialNumber=" + serialNumber + ", ordnum=" + ordnum + ", milkingCowsCount="
        + milkingCowsCount + ", milkingSessionsCountPerCow=" + milkingSessionsCountPerCow + ", cleaningSessionsCount="
        + cleaningSessionsCount + ", onlineCellCounter=" + onlineCellCounter + ", milkSampler=" + milkSampler
        + ", herdNavigator=" + herdNavigator + ", steamBackFlush=" + steamBackFlush + ", sandBedding=" + sandBedding
        + ", contractStartDate=" + contractStartDate + ", contractEndDate=" + contractEndDate
        + ", agreedFirstServiceDate=" + agreedFirstServiceDate + ", agreedFirstVisitTypeId=" + agreedFirstVisitTypeId
        + ", lastKnownServiceDate=" + lastKnownServiceDate + ", publicNotes=" + publicNotes + ", contractSigned="
        + contractSigned + ", contractSignDate=" + contractSignDate + ", initialPumpRunningHours="
        + initialPumpRunningHours + ", initialCompressorRunningHours=" + initialCompressorRunningHours
        + ", componentName=" + componentName + ", supportContractTypeId=" + supportContractTypeId + ", yearlySupportFee="
        + yearlySupportFee + ", useSponges=" + useSponges + ", useHydraulicOil=" + useHydraulicOil
        + ", cleaningRoutineOrdnum=" + cleaningRoutineOrdnum + ", hn500Separate=" + hn500Separate
        + ", teatCleaningAdditive=" + teatCleaningAdditive + ", samplerIntake=" + samplerIntake + ", plasticGripper="
        + plasticGripper + ", batchMilking=" + batchMilking + ", vmsHwFrm2025=" + vmsHwFrm2025 + ", milkCellAnalysis="
        + milkCellAnalysis + ", parentOrdnum=" + parentOrdnum + ", parentReducedTestDate=" + parentReducedTestDate
        + ", parentFullTestDate=" + parentFullTestDate + ", herdNavigatorInstallationDate=" + herdNavigatorInstallationDate
        + ", deviceId=" + deviceId + ", skippedFirstHydraulicOilVisit=" + skippedFirstHydraulicOilVisit + ", "
        + "transferIncompleteTasks=" + transferIncompleteTasks + ", liquidDispenser=" + liquidDispenser + '}';
  }
}
