/*
 * Carries one VMS instance as captured in a snapshot, with its milking figures, equipment flags,
 * contract, service and analysis dates and support fee, as a serializable bean. Lombok generates
 * its getters, setters, toString and both constructors, and the class has no behaviour of its own.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * A single VMS instance captured in a snapshot; equality is based on the id only.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class SnapshotVmsInstanceRestModel implements Serializable {

    /**
     * Must stay fixed so that instances serialized earlier can still be deserialized.
     */
    private static final long serialVersionUID = -1368650300380373612L;

    /**
     * Only id feeds equals and hashCode, so two unsaved instances with null ids compare equal and
     * collapse into one entry of a HashSet.
     */
    @EqualsAndHashCode.Include
    protected Integer id; // PK
    protected Integer snapshotId; // FK

    // descriptive and identification fields
    protected int ordnum;
    protected String serialNumber;

    // milking details
    protected Integer milkingCowsCount;
    /**
     * BigDecimal allows a fractional average, such as 2.7 sessions per cow.
     */
    protected BigDecimal milkingSessionsCountPerCow;
    protected Integer cleaningSessionsCount;

    // equipment details
    protected boolean onlineCellCounter;
    protected boolean milkSampler;
    protected boolean herdNavigator;
    protected boolean steamBackFlush;
    protected boolean sandBedding;

    // contract details
    protected LocalDate contractStartDate;
    protected LocalDate contractEndDate;
    protected LocalDate agreedFirstServiceDate;
    /**
     * Wrapper types such as this stay null when unset, while the primitive flags and counts
     * default to false or 0.
     */
    protected Integer agreedFirstVisitTypeId;
    protected LocalDate lastKnownServiceDate;
    protected boolean contractSigned;
    protected LocalDate contractSignDate;

    /**
     * A missing value reads as 0 hours, not as unknown.
     */
    protected int initialPumpRunningHours;
    protected int initialCompressorRunningHours;

    // identification field

    protected String componentName;

    // support details

    protected Integer supportContractTypeId;
    protected BigDecimal yearlySupportFee;

    // service details
    protected boolean useSponges;
    protected boolean useHydraulicOil;
    protected int cleaningRoutineOrdnum;
    protected boolean hn500Separate;
    protected boolean teatCleaningAdditive;

    // milk sampler data
    protected boolean samplerIntake;

    // analysis scheduled date
    protected LocalDate parentReducedTestDate;
    protected LocalDate parentFullTestDate;

    protected LocalDate herdNavigatorInstallationDate;

    protected boolean plasticGripper;
    protected boolean batchMilking;

    protected boolean vmsHwFrm2025;
    protected boolean milkCellAnalysis;

    protected String deviceId;

    protected boolean skippedFirstHydraulicOilVisit;

    protected boolean transferIncompleteTasks;
    /**
     * The all-args constructor takes parameters in field order, so adding or reordering fields
     * changes its signature.
     */
    protected boolean liquidDispenser;

}
