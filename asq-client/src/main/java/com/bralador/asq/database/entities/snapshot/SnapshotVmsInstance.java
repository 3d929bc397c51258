/*
 * Holds the configuration and contract data of one VMS instance, tied to a snapshot id, as a
 * serializable entity that extends SyncEntity. Values arrive by one of two paths. The two-argument
 * constructor copies them from a live VmsInstance. The no-argument constructor followed by init
 * fills them from a SnapshotVmsInstanceRestModel, converting ids with NumericUtils.getLong and
 * dates with TemporalUtils.asDate. Every Date field passes through TemporalUtils.safeCopyOfDate in
 * its getter and setter, while all other fields are stored and returned as given. Identity for
 * equals and hashCode rests only on the inherited id, not on any field declared here.
 */
package com.bralador.asq.database.entities.snapshot;

import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.database.entities.VmsInstance;
import com.bralador.asq.rest.model.user.SnapshotVmsInstanceRestModel;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

/**
 * Takes the id field from SyncEntity; init sets that id, and equals, hashCode and toString read
 * it, while nothing declared in this class adds any other identity.
 */
public class SnapshotVmsInstance extends SyncEntity implements Serializable {

    /**
     * Fixed serialization version; changing it makes instances serialized under the old value fail
     * to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 7458404171436846604L;

    /**
     * Id of the snapshot this record belongs to; the constructor takes it as a separate argument
     * rather than from the VmsInstance, and init reads it from the model through
     * NumericUtils.getLong.
     */
    private Long snapshotId;

    // VMS specific parameters
    private String serialNumber;

    /**
     * Copied as-is from whichever source fills the object; no ordering or range is enforced here.
     */
    private Integer ordnum;
    private Integer milkingCowsCount;
    /**
     * BigDecimal, so a fractional per-cow session count is kept without binary floating-point
     * rounding.
     */
    private BigDecimal milkingSessionsCountPerCow;
    private Integer cleaningSessionsCount;
    /**
     * These equipment flags are Boolean wrappers and may hold null as a third state, unlike the
     * primitive booleans further down, which default to false.
     */
    private Boolean onlineCellCounter;
    private Boolean milkSampler;
    private Boolean herdNavigator;
    private Boolean steamBackFlush;
    private Boolean sandBedding;

    /**
     * Stored as java.util.Date; every accessor for these fields routes the value through
     * TemporalUtils.safeCopyOfDate.
     */
    private Date contractStartDate;
    private Date contractEndDate;
    private Date agreedFirstServiceDate;
    private Date lastKnownServiceDate;
    private Long agreedFirstVisitTypeId;

    /**
     * Primitive, so it is false until set, and toString never shows null for it.
     */
    private boolean contractSigned;
    private Date contractSignDate;

    /**
     * Integer wrappers; null and any numeric value are accepted without a range check.
     */
    private Integer initialPumpRunningHours;
    private Integer initialCompressorRunningHours;

    private String componentName;

    /**
     * Reference id held as a Long; init obtains it from the model via NumericUtils.getLong, while
     * the constructor copies the VmsInstance value directly.
     */
    private Long supportContractTypeId;
    private BigDecimal yearlySupportFee;

    private Boolean useSponges;
    private Boolean useHydraulicOil;

    /**
     * Integer copied from the source like ordnum; neither value is validated in this class.
     */
    private Integer cleaningRoutineOrdnum;

    // 500 specific flags
    private Boolean hn500Separate;

    /**
     * Wrapper Boolean like the flags above, while the flags after it are primitives that default
     * to false.
     */
    private Boolean teatCleaningAdditive;
    private boolean samplerIntake;
    private boolean plasticGripper;
    private boolean batchMilking;

    private boolean vmsHwFrm2025;
    private boolean milkCellAnalysis;

    private Date parentReducedTestDate;
    private Date parentFullTestDate;
    /**
     * Set by the two-argument constructor and by its setter; init does not assign it.
     */
    private Date herdNavigatorInstallationDate;
    private String deviceId;

    /**
     * Primitives that stay false on an instance built with the no-argument constructor and never
     * passed to init.
     */
    private boolean skippedFirstHydraulicOilVisit;
    private boolean transferIncompleteTasks;
    private boolean liquidDispenser;

    /**
     * Leaves every field at its default, null for wrappers and references and false for
     * primitives; call init afterwards to fill it from a REST model.
     */
    public SnapshotVmsInstance() {

    }

    /**
     * Copies each field from vmsInstance and tags the result with snapshotId. The inherited id is
     * not assigned here, so equals and hashCode on the new object depend on whatever id it
     * receives later. A null vmsInstance throws NullPointerException at the first getter call.
     */
    public SnapshotVmsInstance(VmsInstance vmsInstance, Long snapshotId) {

        this.snapshotId = snapshotId;
        this.serialNumber = vmsInstance.getSerialNumber();
        this.ordnum = vmsInstance.getOrdnum();
        this.milkingCowsCount = vmsInstance.getMilkingCowsCount();
        this.milkingSessionsCountPerCow = vmsInstance.getMilkingSessionsCountPerCow();
        this.cleaningSessionsCount = vmsInstance.getCleaningSessionsCount();
        this.onlineCellCounter = vmsInstance.getOnlineCellCounter();
        this.milkSampler = vmsInstance.getMilkSampler();
        this.herdNavigator = vmsInstance.getHerdNavigator();
        this.steamBackFlush = vmsInstance.getSteamBackFlush();
        this.sandBedding = vmsInstance.getSandBedding();
        // Date values go through TemporalUtils.safeCopyOfDate, the same helper the date accessors
        // use, while numbers, strings and flags are assigned directly.
        this.contractStartDate = TemporalUtils.safeCopyOfDate(vmsInstance.getContractStartDate());
        this.contractEndDate = TemporalUtils.safeCopyOfDate(vmsInstance.getContractEndDate());
        this.agreedFirstServiceDate = TemporalUtils.safeCopyOfDate(vmsInstance.getAgreedFirstServiceDate());
        this.lastKnownServiceDate = TemporalUtils.safeCopyOfDate(vmsInstance.getLastKnownServiceDate());
        this.agreedFirstVisitTypeId = vmsInstance.getAgreedFirstVisitTypeId();
        // Primitive targets such as contractSigned and the later is-prefixed flags are read
        // through boolean accessors, not through the get-prefixed getters used for the wrapper
        // fields above.
        this.contractSigned = vmsInstance.isContractSigned();
        this.contractSignDate = TemporalUtils.safeCopyOfDate(vmsInstance.getContractSignDate());
        this.initialPumpRunningHours = vmsInstance.getInitialPumpRunningHours();
        this.initialCompressorRunningHours = vmsInstance.getInitialCompressorRunningHours();
        this.componentName = vmsInstance.getComponentName();
        this.supportContractTypeId = vmsInstance.getSupportContractTypeId();
        // BigDecimal values are assigned by reference, which cannot leak later changes because
        // BigDecimal is immutable; the same holds for the Long, Integer and String fields.
        this.yearlySupportFee = vmsInstance.getYearlySupportFee();
        this.useSponges = vmsInstance.getUseSponges();
        this.useHydraulicOil = vmsInstance.getUseHydraulicOil();
        this.cleaningRoutineOrdnum = vmsInstance.getCleaningRoutineOrdnum();
        this.hn500Separate = vmsInstance.getHn500Separate();
        this.teatCleaningAdditive = vmsInstance.getTeatCleaningAdditive();
        this.samplerIntake = vmsInstance.isSamplerIntake();
        this.plasticGripper = vmsInstance.isPlasticGripper();
        this.batchMilking = vmsInstance.isBatchMilking();
        this.vmsHwFrm2025 = vmsInstance.isVmsHwFrm2025();
        this.milkCellAnalysis = vmsInstance.isMilkCellAnalysis();
        this.parentReducedTestDate = TemporalUtils.safeCopyOfDate(vmsInstance.getParentReducedTestDate());
        this.parentFullTestDate = TemporalUtils.safeCopyOfDate(vmsInstance.getParentFullTestDate());
        // herdNavigatorInstallationDate is filled on this path; init does not set it.
        this.herdNavigatorInstallationDate = TemporalUtils.safeCopyOfDate(vmsInstance.getHerdNavigatorInstallationDate());
        this.deviceId = vmsInstance.getDeviceId();
        this.skippedFirstHydraulicOilVisit = vmsInstance.isSkippedFirstHydraulicOilVisit();
        this.transferIncompleteTasks = vmsInstance.isTransferIncompleteTasks();
        this.liquidDispenser = vmsInstance.isLiquidDispenser();
    }

    /**
     * Overwrites this object's fields, including id, from a REST model, and a null model leaves
     * the object unchanged. Ids go through NumericUtils.getLong and dates through
     * TemporalUtils.asDate before being stored. herdNavigatorInstallationDate is not assigned, so
     * it keeps whatever value the object already held.
     */
    public void init(SnapshotVmsInstanceRestModel model) {

        if (model != null) {
            // Setting id changes the result of equals and hashCode, so do not call init on an
            // instance already stored in a HashSet or used as a HashMap key.
            this.id = NumericUtils.getLong(model.getId());
            this.snapshotId = NumericUtils.getLong(model.getSnapshotId());

            this.serialNumber = model.getSerialNumber();
            this.ordnum = model.getOrdnum();
            this.milkingCowsCount = model.getMilkingCowsCount();
            this.milkingSessionsCountPerCow = model.getMilkingSessionsCountPerCow();
            this.cleaningSessionsCount = model.getCleaningSessionsCount();
            // Wrapper fields such as onlineCellCounter are filled from the model's is-prefixed
            // accessors, whereas the constructor reads the same fields through get-prefixed
            // getters.
            this.onlineCellCounter = model.isOnlineCellCounter();
            this.milkSampler = model.isMilkSampler();
            this.herdNavigator = model.isHerdNavigator();
            this.steamBackFlush = model.isSteamBackFlush();
            this.sandBedding = model.isSandBedding();
            // Each converted date is stored directly in the field, without the safeCopyOfDate step
            // that the setters apply.
            this.contractStartDate = TemporalUtils.asDate(model.getContractStartDate());
            this.contractEndDate = TemporalUtils.asDate(model.getContractEndDate());
            this.agreedFirstServiceDate = TemporalUtils.asDate(model.getAgreedFirstServiceDate());
            this.lastKnownServiceDate = TemporalUtils.asDate(model.getLastKnownServiceDate());
            this.agreedFirstVisitTypeId = NumericUtils.getLong(model.getAgreedFirstVisitTypeId());

            this.contractSigned = model.isContractSigned();
            this.contractSignDate = TemporalUtils.asDate(model.getContractSignDate());

            this.initialPumpRunningHours = model.getInitialPumpRunningHours();
            this.initialCompressorRunningHours = model.getInitialCompressorRunningHours();

            this.componentName = model.getComponentName();
            this.supportContractTypeId = NumericUtils.getLong(model.getSupportContractTypeId());
            this.yearlySupportFee = model.getYearlySupportFee();
            this.useSponges = model.isUseSponges();
            this.useHydraulicOil = model.isUseHydraulicOil();
            this.cleaningRoutineOrdnum = model.getCleaningRoutineOrdnum();
            this.hn500Separate = model.isHn500Separate();
            this.teatCleaningAdditive = model.isTeatCleaningAdditive();
            this.samplerIntake = model.isSamplerIntake();
            this.plasticGripper = model.isPlasticGripper();
            this.batchMilking = model.isBatchMilking();
            this.vmsHwFrm2025 = model.isVmsHwFrm2025();
            this.milkCellAnalysis = model.isMilkCellAnalysis();
            this.parentReducedTestDate = TemporalUtils.asDate(model.getParentReducedTestDate());
            this.parentFullTestDate = TemporalUtils.asDate(model.getParentFullTestDate());
            // Written straight to the field rather than through the final setDeviceId.
            this.deviceId = model.getDeviceId();
            this.skippedFirstHydraulicOilVisit = model.isSkippedFirstHydraulicOilVisit();
            this.transferIncompleteTasks = model.isTransferIncompleteTasks();
            this.liquidDispenser = model.isLiquidDispenser();
        }
    }

    public Long getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(Long snapshotId) {
        this.snapshotId = snapshotId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Integer getOrdnum() {
        return ordnum;
    }

    public void setOrdnum(Integer ordnum) {
        this.ordnum = ordnum;
    }

    public Integer getMilkingCowsCount() {
        return milkingCowsCount;
    }

    public void setMilkingCowsCount(Integer milkingCowsCount) {
        this.milkingCowsCount = milkingCowsCount;
    }

    public BigDecimal getMilkingSessionsCountPerCow() {
        return milkingSessionsCountPerCow;
    }

    public void setMilkingSessionsCountPerCow(BigDecimal milkingSessionsCountPerCow) {
        this.milkingSessionsCountPerCow = milkingSessionsCountPerCow;
    }

    public Integer getCleaningSessionsCount() {
        return cleaningSessionsCount;
    }

    public void setCleaningSessionsCount(Integer cleaningSessionsCount) {
        this.cleaningSessionsCount = cleaningSessionsCount;
    }

    /**
     * Returns the wrapper as stored, so a caller that unboxes it to boolean must check for null
     * first or get a NullPointerException.
     */
    public Boolean getOnlineCellCounter() {
        return onlineCellCounter;
    }

    public void setOnlineCellCounter(Boolean onlineCellCounter) {
        this.onlineCellCounter = onlineCellCounter;
    }

    public Boolean getMilkSampler() {
        return milkSampler;
    }

    public void setMilkSampler(Boolean milkSampler) {
        this.milkSampler = milkSampler;
    }

    public Boolean getHerdNavigator() {
        return herdNavigator;
    }

    public void setHerdNavigator(Boolean herdNavigator) {
        this.herdNavigator = herdNavigator;
    }

    public Boolean getSteamBackFlush() {
        return steamBackFlush;
    }

    public void setSteamBackFlush(Boolean steamBackFlush) {
        this.steamBackFlush = steamBackFlush;
    }

    public Boolean getSandBedding() {
        return sandBedding;
    }

    public void setSandBedding(Boolean sandBedding) {
        this.sandBedding = sandBedding;
    }

    /**
     * Returns the stored date through TemporalUtils.safeCopyOfDate; the paired setter applies the
     * same helper on the way in, as do all Date accessors in this class.
     */
    public Date getContractStartDate() {
        return TemporalUtils.safeCopyOfDate(contractStartDate);
    }

    public void setContractStartDate(Date contractStartDate) {
        this.contractStartDate = TemporalUtils.safeCopyOfDate(contractStartDate);
    }

    public Date getContractEndDate() {
        return TemporalUtils.safeCopyOfDate(contractEndDate);
    }

    public void setContractEndDate(Date contractEndDate) {
        this.contractEndDate = TemporalUtils.safeCopyOfDate(contractEndDate);
    }

    public Date getAgreedFirstServiceDate() {
        return TemporalUtils.safeCopyOfDate(agreedFirstServiceDate);
    }

    public void setAgreedFirstServiceDate(Date agreedFirstServiceDate) {
        this.agreedFirstServiceDate = TemporalUtils.safeCopyOfDate(agreedFirstServiceDate);
    }

    public Date getLastKnownServiceDate() {
        return TemporalUtils.safeCopyOfDate(lastKnownServiceDate);
    }

    public void setLastKnownServiceDate(Date lastKnownServiceDate) {
        this.lastKnownServiceDate = TemporalUtils.safeCopyOfDate(lastKnownServiceDate);
    }

    public Long getAgreedFirstVisitTypeId() {
        return agreedFirstVisitTypeId;
    }

    public void setAgreedFirstVisitTypeId(Long agreedFirstVisitTypeId) {
        this.agreedFirstVisitTypeId = agreedFirstVisitTypeId;
    }

    /**
     * The primitive getter uses the is prefix, unlike the getters of the Boolean wrapper fields,
     * which use get.
     */
    public boolean isContractSigned() {
        return contractSigned;
    }

    public void setContractSigned(boolean contractSigned) {
        this.contractSigned = contractSigned;
    }

    public Date getContractSignDate() {
        return TemporalUtils.safeCopyOfDate(contractSignDate);
    }

    public void setContractSignDate(Date contractSignDate) {
        this.contractSignDate = TemporalUtils.safeCopyOfDate(contractSignDate);
    }

    public Integer getInitialPumpRunningHours() {
        return initialPumpRunningHours;
    }

    public void setInitialPumpRunningHours(Integer initialPumpRunningHours) {
        this.initialPumpRunningHours = initialPumpRunningHours;
    }

    public Integer getInitialCompressorRunningHours() {
        return initialCompressorRunningHours;
    }

    public void setInitialCompressorRunningHours(Integer initialCompressorRunningHours) {
        this.initialCompressorRunningHours = initialCompressorRunningHours;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public Long getSupportContractTypeId() {
        return supportContractTypeId;
    }

    public void setSupportContractTypeId(Long supportContractTypeId) {
        this.supportContractTypeId = supportContractTypeId;
    }

    public BigDecimal getYearlySupportFee() {
        return yearlySupportFee;
    }

    /**
     * Accepts null as well as any scale or sign of BigDecimal; no check is applied.
     */
    public void setYearlySupportFee(BigDecimal yearlySupportFee) {
        this.yearlySupportFee = yearlySupportFee;
    }

    public Boolean getUseSponges() {
        return useSponges;
    }

    public void setUseSponges(Boolean useSponges) {
        this.useSponges = useSponges;
    }

    public Boolean getUseHydraulicOil() {
        return useHydraulicOil;
    }

    public void setUseHydraulicOil(Boolean useHydraulicOil) {
        this.useHydraulicOil = useHydraulicOil;
    }

    public Integer getCleaningRoutineOrdnum() {
        return cleaningRoutineOrdnum;
    }

    public void setCleaningRoutineOrdnum(Integer cleaningRoutineOrdnum) {
        this.cleaningRoutineOrdnum = cleaningRoutineOrdnum;
    }

    public Boolean getHn500Separate() {
        return hn500Separate;
    }

    public void setHn500Separate(Boolean hn500Separate) {
        this.hn500Separate = hn500Separate;
    }

    public Boolean getTeatCleaningAdditive() {
        return teatCleaningAdditive;
    }

    public void setTeatCleaningAdditive(Boolean teatCleaningAdditive) {
        this.teatCleaningAdditive = teatCleaningAdditive;
    }

    public boolean isSamplerIntake() {
        return samplerIntake;
    }

    public void setSamplerIntake(boolean samplerIntake) {
        this.samplerIntake = samplerIntake;
    }

    public boolean isPlasticGripper() {
        return plasticGripper;
    }

    public void setPlasticGripper(boolean plasticGripper) {
        this.plasticGripper = plasticGripper;
    }

    public boolean isBatchMilking() {
        return batchMilking;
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

    public Date getParentReducedTestDate() {
        return TemporalUtils.safeCopyOfDate(parentReducedTestDate);
    }

    public void setParentReducedTestDate(Date parentReducedTestDate) {
        this.parentReducedTestDate = TemporalUtils.safeCopyOfDate(parentReducedTestDate);
    }

    public Date getParentFullTestDate() {
        return TemporalUtils.safeCopyOfDate(parentFullTestDate);
    }

    public void setParentFullTestDate(Date parentFullTestDate) {
        this.parentFullTestDate = TemporalUtils.safeCopyOfDate(parentFullTestDate);
    }

    public Date getHerdNavigatorInstallationDate() {
        return TemporalUtils.safeCopyOfDate(herdNavigatorInstallationDate);
    }

    public void setHerdNavigatorInstallationDate(Date herdNavigatorInstallationDate) {
        this.herdNavigatorInstallationDate = TemporalUtils.safeCopyOfDate(herdNavigatorInstallationDate);
    }

    /**
     * Declared final, so subclasses cannot override the deviceId accessors, unlike every other
     * getter and setter here.
     */
    public final String getDeviceId() {
        return deviceId;
    }

    public final void setDeviceId(String deviceId) {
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

    /**
     * Mixes only id: 13 * 8 plus id.hashCode(). A null id gives 104, and id 5L gives 104 + 5 =
     * 109. This stays consistent with equals, which also compares id alone.
     */
    @Override
    public int hashCode() {
        final int prime = 13;
        int result = 8;
        result = prime * result + ((id == null) ? 0 : id.hashCode());

        return result;
    }

    @Override
    public boolean equals(Object obj) {

        // The same reference returns true before any field is read.
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        // Requires an exact class match, so an instance of a subclass never equals a
        // SnapshotVmsInstance even when both have the same id.
        if (getClass() != obj.getClass())
            return false;

        SnapshotVmsInstance other = (SnapshotVmsInstance)obj;
        // Objects.equals treats two null ids as equal, so two instances that never received an id
        // compare equal and also share hash 104.
        return Objects.equals(this.id, other.id);
    }

    @Override
    public String toString() {

        // Lists id and then every instance field in declaration order; dates are printed from the
        // raw fields through Date.toString rather than through the safeCopyOfDate getters, and
        // null wrappers print as null.
        return "SnapshotVmsInstance{" +
                "id=" + id +
                ", snapshotId=" + snapshotId +
                ", serialNumber=" + serialNumber +
                ", ordnum=" + ordnum +
                ", milkingCowsCount=" + milkingCowsCount +
                ", milkingSessionsCountPerCow=" + milkingSessionsCountPerCow +
                ", cleaningSessionsCount=" + cleaningSessionsCount +
                ", onlineCellCounter=" + onlineCellCounter +
                ", milkSampler=" + milkSampler +
                ", herdNavigator=" + herdNavigator +
                ", steamBackFlush=" + steamBackFlush +
                ", sandBedding=" + sandBedding +
                ", contractStartDate=" + contractStartDate +
                ", contractEndDate=" + contractEndDate +
                ", agreedFirstServiceDate=" + agreedFirstServiceDate +
                ", lastKnownServiceDate=" + lastKnownServiceDate +
                ", agreedFirstVisitTypeId=" + agreedFirstVisitTypeId +
                ", contractSigned=" + contractSigned +
                ", contractSignDate=" + contractSignDate +
                ", initialPumpRunningHours=" + initialPumpRunningHours +
                ", initialCompressorRunningHours=" + initialCompressorRunningHours +
                ", componentName=" + componentName +
                ", supportContractTypeId=" + supportContractTypeId +
                ", yearlySupportFee=" + yearlySupportFee +
                ", useSponges=" + useSponges +
                ", useHydraulicOil=" + useHydraulicOil +
                ", cleaningRoutineOrdnum=" + cleaningRoutineOrdnum +
                ", hn500Separate=" + hn500Separate +
                ", teatCleaningAdditive=" + teatCleaningAdditive +
                ", samplerIntake=" + samplerIntake +
                ", plasticGripper=" + plasticGripper +
                ", batchMilking=" + batchMilking +
                ", vmsHwFrm2025=" + vmsHwFrm2025 +
                ", milkCellAnalysis=" + milkCellAnalysis +
                ", parentReducedTestDate=" + parentReducedTestDate +
                ", parentFullTestDate=" + parentFullTestDate +
                ", herdNavigatorInstallationDate=" + herdNavigatorInstallationDate +
                ", deviceId=" + deviceId +
                ", skippedFirstHydraulicOilVisit=" + skippedFirstHydraulicOilVisit +
                ", transferIncompleteTasks=" + transferIncompleteTasks +
                ", liquidDispenser=" + liquidDispenser +
                '}';
    }
}
