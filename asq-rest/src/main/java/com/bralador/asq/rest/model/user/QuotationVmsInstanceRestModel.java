/*
 * Holds the data of one instance on a quotation as a serializable bean. Lombok generates
 * accessors, toString, a no-argument constructor and an all-argument constructor, while equality
 * and hashing use only id.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * The all-argument constructor takes every instance field in declaration order, so inserting or
 * reordering fields changes its parameter list for all callers.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class QuotationVmsInstanceRestModel implements Serializable {
    /**
     * Set explicitly so that adding or removing fields does not by itself break deserialization,
     * as a computed default would.
     */
    private static final long serialVersionUID = -2162247601226877930L;

    /**
     * The only member compared by equals and hashCode: two objects with the same id are equal
     * whatever their other fields hold, and two with a null id also compare equal.
     */
    @EqualsAndHashCode.Include
    protected Integer id;

    protected Integer quotationId;

    /**
     * Primitive fields such as this one read 0 or false after the no-argument constructor, whereas
     * wrapper fields like quotationId may stay null.
     */
    protected int ordnum;

    protected String serialNumber;

    protected Integer milkingCowsCount;

    protected BigDecimal milkingSessionsCountPerCow;

    protected Integer cleaningSessionsCount;

    protected boolean onlineCellCounter;

    protected boolean milkSampler;

    protected boolean herdNavigator;

    protected boolean steamBackFlush;

    protected boolean sandBedding;

    protected LocalDate contractStartDate;

    protected LocalDate contractEndDate;

    protected LocalDate agreedFirstServiceDate;

    protected Integer agreedFirstVisitTypeId;

    protected LocalDate lastKnownServiceDate;

    protected boolean contractSigned;

    protected LocalDate contractSignDate;

    protected int initialPumpRunningHours;

    protected int initialCompressorRunningHours;

    protected String notes;

    protected String componentName;

    protected Integer supportContractTypeId;

    protected BigDecimal yearlySupportFee;

    protected boolean useSponges;

    protected boolean useHydraulicOil;

    protected int cleaningRoutineOrdnum;

    protected boolean hn500Separate;

    protected boolean teatCleaningAdditive;

    protected boolean samplerIntake;

    protected LocalDate parentReducedTestDate;

    protected LocalDate parentFullTestDate;

    protected int parentOrdnum;

    protected LocalDate herdNavigatorInstallationDate;

    protected boolean plasticGripper;

    protected boolean batchMilking;

    protected boolean vmsHwFrm2025;

    protected boolean milkCellAnalysis;

    protected String deviceId;

    protected boolean skippedFirstHydraulicOilVisit;

    protected boolean transferIncompleteTasks;

    protected boolean liquidDispenser;

    protected Date created;

    protected Integer createdBy;

    protected Date updated;

    protected Integer updatedBy;

    /**
     * Being primitive, it reads 0 rather than null when never set.
     */
    protected int version;
}
