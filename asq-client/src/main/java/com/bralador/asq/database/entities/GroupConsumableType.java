/*
 * Records, for one group and subsystem, which consumable type applies and the inputs for working
 * out its consumption: a calculation type, whether to multiply by an input, a measurement unit, an
 * interval with its unit, and a formula string. It is a plain bean filled through setters, with no
 * constructor arguments and no equals, so instances compare by identity.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

/**
 * Links a consumable type to a group and subsystem and says how its consumption is calculated.
 */
public class GroupConsumableType implements Serializable {

	private static final long serialVersionUID = -3664354939583623804L;

	private Long id;
	private Long groupId;
	private Long consumableTypeId;
	private Long subsystemId;
	/**
	 * calculationType and consumptionUnit are bare Integers whose meaning is not checked here; any
	 * value, or null, is stored as given.
	 */
	private Integer calculationType;
	/**
	 * As a primitive boolean this defaults to false when never set, while the boxed fields default
	 * to null.
	 */
	private boolean multiplyByInput;
	private Long measurementUnitId;
	private Integer consumptionInterval;
	private Integer consumptionUnit;
	/**
	 * The formula is kept as a string; this class neither parses nor checks it.
	 */
	private String formula;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public Long getConsumableTypeId() {
		return consumableTypeId;
	}

	public void setConsumableTypeId(Long consumableTypeId) {
		this.consumableTypeId = consumableTypeId;
	}

	public Long getSubsystemId() {
		return subsystemId;
	}

	public void setSubsystemId(Long subsystemId) {
		this.subsystemId = subsystemId;
	}

	public Integer getCalculationType() {
		return calculationType;
	}

	public void setCalculationType(Integer calculationType) {
		this.calculationType = calculationType;
	}

	public boolean isMultiplyByInput() {
		return multiplyByInput;
	}

	public void setMultiplyByInput(boolean multiplyByInput) {
		this.multiplyByInput = multiplyByInput;
	}

	public Long getMeasurementUnitId() {
		return measurementUnitId;
	}

	public void setMeasurementUnitId(Long measurementUnitId) {
		this.measurementUnitId = measurementUnitId;
	}

	public Integer getConsumptionInterval() {
		return consumptionInterval;
	}

	public void setConsumptionInterval(Integer consumptionInterval) {
		this.consumptionInterval = consumptionInterval;
	}

	public Integer getConsumptionUnit() {
		return consumptionUnit;
	}

	public void setConsumptionUnit(Integer consumptionUnit) {
		this.consumptionUnit = consumptionUnit;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	@Override
	public String toString() {
		return "GroupConsumableType{" + "id=" + id + ", groupId=" + groupId
				+ ", consumableTypeId=" + consumableTypeId + ", subsystemId=" + subsystemId
				+ ", calculationType=" + calculationType + ", multiplyByInput=" + multiplyByInput
				+ ", measurementUnitId=" + measurementUnitId
				+ ", consumptionInterval=" + consumptionInterval
				+ ", consumptionUnit=" + consumptionUnit + ", formula=" + formula + '}';
	}

}
