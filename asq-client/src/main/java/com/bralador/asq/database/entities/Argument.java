/*
 * Records one parameter value of a quotation: a decimal datum with its measurement unit, the Param
 * it belongs to and the parent Quotation. Each of the three id getters prefers the linked object's
 * id and uses the stored id field only while that object is null. Equality and hashing use the
 * stored argumentParentQuotationId and argumentParamId fields, not the ids the getters resolve.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

public class Argument extends SyncEntity implements Serializable {

	private static final long serialVersionUID = -2940643101470584801L;
	
	private BigDecimal argumentDatum;
	
	private MeasurementUnit argumentMeasurementUnit;
	
	private Param param;
	
	private Long argumentParentQuotationId;
	
	private Long argumentParamId;
	
	private Long argumentMeasurementUnitId;
	
	private Quotation parentQuotation;

	public final Long getArgumentParamId() {
		// While param is set, setArgumentParamId changes equals and hashCode but not the result of
		// this getter.
		return null == param? argumentParamId : param.getParamId();
	}

	public final Long getArgumentParentQuotationId() {
		return null == parentQuotation? argumentParentQuotationId : parentQuotation.getId();
	}
	
	public final Quotation getParentQuotation() {
		return parentQuotation;
	}

	public final void setParentQuotation(Quotation parentQuotation) {
		this.parentQuotation = parentQuotation;
	}

	public final Param getParam() {
		return param;
	}

	public final void setParam(Param attribute) {
		this.param = attribute;
	}

	public final BigDecimal getArgumentDatum() {
		return argumentDatum;
	}

	public final void setArgumentDatum(BigDecimal argumentDatum) {
		this.argumentDatum = argumentDatum;
	}

	public final MeasurementUnit getArgumentMeasurementUnit() {
		return argumentMeasurementUnit;
	}

	public final void setArgumentMeasurementUnit(MeasurementUnit argumentMeasurementUnit) {
		this.argumentMeasurementUnit = argumentMeasurementUnit;
	}

	public final Long getArgumentMeasurementUnitId() {
		return null == argumentMeasurementUnit? argumentMeasurementUnitId : argumentMeasurementUnit.getMeasurementUnitId();
	}

	public final void setArgumentParentQuotationId(Long argumentParentQuotationId) {
		this.argumentParentQuotationId = argumentParentQuotationId;
	}

	public final void setArgumentParamId(Long argumentParamId) {
		this.argumentParamId = argumentParamId;
	}

	public final void setArgumentMeasurementUnitId(Long argumentMeasurementUnitId) {
		this.argumentMeasurementUnitId = argumentMeasurementUnitId;
	}

	/**
	 * Uses the same two fields as equals, with a null counting as 0. When both are null the steps
	 * give 259, then 9583.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 37 * hash + Objects.hashCode(this.argumentParentQuotationId);
		hash = 37 * hash + Objects.hashCode(this.argumentParamId);	
		return hash;
	}

	/**
	 * Has no identity short-cut, but the null and class checks still make x.equals(x) true and
	 * reject instances of any other class, subclasses included.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final Argument other = (Argument) obj;
		if (!Objects.equals(this.argumentParentQuotationId, other.argumentParentQuotationId)) {
			return false;
		}
		if (!Objects.equals(this.argumentParamId, other.argumentParamId)) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the resolved ids from the getters and prints the full Param through its toString. The
	 * argumentMeasurementUnit and parentQuotation objects are not printed.
	 */
	@Override
	public final String toString() {
		return "Argument{" + "argumentDatum=" + argumentDatum + 
				", argumentParentQuotationId=" + getArgumentParentQuotationId() + 
				", argumentParamId=" + getArgumentParamId() + 
				", argumentParam=" + param +
				", argumentMeasurementUnitId=" + getArgumentMeasurementUnitId() + '}';
	}
}
