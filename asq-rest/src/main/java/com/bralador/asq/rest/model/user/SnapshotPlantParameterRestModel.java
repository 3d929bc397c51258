/*
 * Serializable data holder for one snapshot's plant parameters, mostly BigDecimal measurements
 * plus integer ids tying it to a snapshot and a water volume unit; Lombok generates accessors,
 * toString and both constructors.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equality and hash code use only id, so two instances with the same id are equal even when every
 * other field differs, and two instances whose ids are both null also compare equal.
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@AllArgsConstructor
public class SnapshotPlantParameterRestModel implements Serializable {

    private static final long serialVersionUID = -6775940032485183525L;

    @EqualsAndHashCode.Include
    protected Integer id;

    protected Integer snapshotId;

    protected Integer waterVolumeMeasurementUnitId;

    protected BigDecimal milkingUnitsNumber;

    protected BigDecimal milkingCowsNumber;

    protected BigDecimal milkingSessionsNumber;

    protected BigDecimal cowsMilkedInOneHour;

    protected BigDecimal cowsMilkedAt34Session;

    protected BigDecimal cleaningCycleLength;

    protected BigDecimal numberOfCleaningSessions;

    protected BigDecimal waterHardness;

    protected BigDecimal cleaningWaterVolume;

    protected BigDecimal pumpRunningHours;

    protected BigDecimal compressorRunningHours;

    protected BigDecimal dailyCleaningSession;

    protected Integer applyCleaningRoutineOrdnum;

    protected BigDecimal frequencyOfVisits;

    protected BigDecimal agreedFirstServiceType;

    protected BigDecimal startOfCalculationsHours;

    protected BigDecimal agreedServiceIntervalDays;

}
