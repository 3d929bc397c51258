/*
 * Links a group, a consumable type, a subsystem and a measurement unit by id, with calculation and
 * consumption settings that travel in JSON. The related model objects are kept out of both JSON
 * and toString. Equality and hash use id only. An instance initializer gives each new object a
 * consumption-rate calculation, an interval of 1 and a unit of hours.
 */
package com.bralador.asq.rest.model;

import com.bralador.asq.enumeration.CalculationTypeEnum;
import com.bralador.asq.enumeration.ConsumptionUnitEnum;
import com.bralador.asq.rest.model.metadata.ConsumableTypeRestModel;
import com.bralador.asq.rest.model.metadata.GroupRestModel;
import com.bralador.asq.rest.model.metadata.MeasurementUnitRestModel;
import com.bralador.asq.rest.model.metadata.SubSystemRestModel;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class GroupConsumableTypeRestModel implements Serializable
{
    private static final long serialVersionUID = -7769665251903440770L;

    @EqualsAndHashCode.Include
    protected Integer id;
    protected Integer groupId;
    protected Integer consumableTypeId;
    protected Integer subsystemId;
    protected Integer calculationType;
    protected boolean multiplyByInput;
    protected Integer measurementUnitId;
    protected Integer consumptionInterval;
    /**
     * This holds the integer code of a ConsumptionUnitEnum value, just as calculationType holds a
     * CalculationTypeEnum code.
     */
    protected Integer consumptionUnit;
    protected String formulaStr;
    
    /**
     * The related objects are left out of toString, so the generated string shows only the ids and
     * settings.
     */
    @JsonIgnore
    @ToString.Exclude
    protected GroupRestModel group;
    @JsonIgnore
    @ToString.Exclude
    protected ConsumableTypeRestModel consumableType;
    @JsonIgnore
    @ToString.Exclude
    protected SubSystemRestModel subsystem;
    @JsonIgnore
    @ToString.Exclude
    protected MeasurementUnitRestModel measurementUnit;
    @JsonIgnore
    @ToString.Exclude
    protected FormulaRestModel formula;
    
    {
        // This runs before each constructor body, so the no-argument constructor keeps these
        // defaults while the all-arguments constructor overwrites them with its arguments, nulls
        // included.
        this.calculationType = CalculationTypeEnum.CONSUMPTION_RATE.getCode();
        this.consumptionInterval = 1;
        this.consumptionUnit = ConsumptionUnitEnum.HOURS.getCode();
    }
}
