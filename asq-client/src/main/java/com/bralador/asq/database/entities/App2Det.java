/*
 * Links a detergent to an application method, with a default consumption per cow, a measurement
 * unit id, a status and an optional user measurement unit. The plain ids set by the constructor
 * sit beside object references that are set later. The object-based id getters return null while
 * their object is unset and never fall back to a stored id. No equals or hashCode is defined, so
 * instances compare by identity.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.math.BigDecimal;

public class App2Det implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Long consumableId;
	
	private Long detergentApplicationMethodId;

	private Long measurementUnitId;
	
	private Integer status;
	
	private Detergent detergent;
	
	private Appmethod appmethod;
	
	private BigDecimal defaultConsumptionPerCow;
	
	private MeasurementUnit userMeasurementUnit;
	
	public App2Det() {

	}
	
	/**
	 * Fills only the five id and value fields; detergent, appmethod and userMeasurementUnit stay
	 * null until their setters run.
	 */
	public App2Det(Long consumableId, Long detergentApplicationMethodId, Long measurementUnitId, 
			BigDecimal defaultConsumptionPerCow, Integer status) {

		this.consumableId = consumableId;
		this.detergentApplicationMethodId = detergentApplicationMethodId;
		this.measurementUnitId = measurementUnitId;
		this.defaultConsumptionPerCow = defaultConsumptionPerCow;
		this.status = status;
		
	}

	public Long getConsumableId() {
		return consumableId;
	}

	public void setConsumableId(Long consumableId) {
		this.consumableId = consumableId;
	}
	
	public Long getDetergentApplicationMethodId() {
		return detergentApplicationMethodId;
	}

	public void setDetergentApplicationMethodId(Long detergentApplicationMethodId) {
		this.detergentApplicationMethodId = detergentApplicationMethodId;
	}

	public Long getMeasurementUnitId() {
		return measurementUnitId;
	}

	public void setMeasurementUnitId(Long measurementUnitId) {
		this.measurementUnitId = measurementUnitId;
	}
	
	/**
	 * Independent of consumableId: this id comes only from the linked Detergent.
	 */
	public Long getDetergentId() {
		return detergent == null ? null : detergent.getDetergentId();
	}

	public Detergent getDetergent() {
		return detergent;
	}

	public void setDetergent(Detergent detergent) {
		this.detergent = detergent;
	}

	public Long getAppmethodId() {
		return appmethod == null ? null : appmethod.getAppmethodId();
	}

	public Appmethod getAppmethod() {
		return appmethod;
	}

	public void setAppmethod(Appmethod appmethod) {
		this.appmethod = appmethod;
	}

	public BigDecimal getDefaultConsumptionPerCow() {
		return defaultConsumptionPerCow;
	}

	public void setDefaultConsumptionPerCow(BigDecimal defaultConsumptionPerCow) {
		this.defaultConsumptionPerCow = defaultConsumptionPerCow;
	}
	
	/**
	 * Reads only userMeasurementUnit, not measurementUnitId, so it is null whenever that object is
	 * unset, even if measurementUnitId holds a value.
	 */
	public Long getUserMeasurementUnitId() {
		return userMeasurementUnit == null ? null : userMeasurementUnit.getMeasurementUnitId();
	}
	
	public MeasurementUnit getUserMeasurementUnit() {
		return userMeasurementUnit;
	}

	public void setUserMeasurementUnit(MeasurementUnit userMeasurementUnit) {
		this.userMeasurementUnit = userMeasurementUnit;
	}
	
	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
