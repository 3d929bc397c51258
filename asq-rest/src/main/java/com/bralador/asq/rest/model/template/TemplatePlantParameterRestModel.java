/*
 * Holds one template's plant parameters as a serializable data object. Lombok generates the
 * getters, setters, toString, both constructors and id-based equality from the fields.
 */
package com.bralador.asq.rest.model.template;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equality and hash code use only id, so two instances that both have a null id compare equal and
 * collapse to one entry in a HashSet.
 */
@Data
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@AllArgsConstructor
public class TemplatePlantParameterRestModel implements Serializable {

    private static final long serialVersionUID = 6384524118610379844L;

    protected Integer id;
    protected Integer countryTemplateId;
    protected Integer objectId;
    protected Integer templateId;
    protected BigDecimal milkingUnitsNumber;
    protected BigDecimal milkingCowsNumber;
    protected BigDecimal milkingSessionsNumber;
    protected BigDecimal cowsMilkedInOneHour;
    protected BigDecimal cowsMilkedAt34Session;
    protected BigDecimal cleaningCycleLength;
    protected BigDecimal numberOfCleaningSessions;
    protected BigDecimal waterHardness;
    protected BigDecimal cleaningWaterVolume;
    protected Integer waterVolumeMeasurementUnitId;
    protected BigDecimal pumpRunningHours;
    protected BigDecimal compressorRunningHours;
    protected BigDecimal dailyCleaningSessions;
    protected Integer applyCleaningRoutineOrdnum;
    /**
     * This is a primitive, so it reads false when never set and its Lombok getter is
     * isTransferIncompleteTasks. The Boolean flags below can stay null instead.
     */
    protected boolean transferIncompleteTasks;

    protected Boolean useCartridgeSmtKit;
    protected Boolean useCartridgeDeliveryFirst;

}
