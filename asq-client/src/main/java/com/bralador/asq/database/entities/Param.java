/*
 * Holds a parameter definition: its id, a system id, a measurement unit id, an ordinal, and an
 * allowed range in paramMin and paramMax as BigDecimal values. The name and translation key come
 * from AbstractTranslatableEntity. The unit is held both as measurementUnitId and as an optionally
 * loaded MeasurementUnit, and the two are set independently. No equals or hashCode is declared
 * here, so equality is whatever the parent class provides.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Param
 */
@SuppressWarnings("PMD.DataClass")
public class Param extends AbstractTranslatableEntity implements Serializable
{
	private static final long serialVersionUID = -2371557241032741015L;

	private Long paramId;
	private Long systemId;
	private Long measurementUnitId;
	private Integer paramOrdnum;
	/**
	 * Nothing here checks that paramMin does not exceed paramMax, or that either bound is
	 * non-null.
	 */
	private BigDecimal paramMin;
	private BigDecimal paramMax;

	/**
	 * setMeasurementUnitId does not update this object, so the id and the loaded unit can differ.
	 */
	private MeasurementUnit paramMeasurementUnit;

	/**
	 * Constructor.
	 */
	public Param()
	{
	}

	/**
	 * Constructor.
	 * 
	 * @param paramId
	 * @param translationKeyId
	 * @param systemId
	 * @param measurementUnitId
	 * @param paramOrdnum
	 * @param paramMin
	 * @param paramMax
	 */
	public Param(Long paramId, Long translationKeyId, Long systemId, Long measurementUnitId, Integer paramOrdnum,
			BigDecimal paramMin, BigDecimal paramMax)
	{
		this.paramId = paramId;
		this.translationKeyId = translationKeyId;
		this.systemId = systemId;
		this.measurementUnitId = measurementUnitId;
		this.paramOrdnum = paramOrdnum;
		this.paramMin = paramMin;
		this.paramMax = paramMax;
	}

	public Long getParamId()
	{
		return paramId;
	}

	public void setParamId(Long anId)
	{
		this.paramId = anId;
	}

	public Long getSystemId()
	{
		return systemId;
	}

	/**
	 * @param systemId
	 */
	public void setSystemId(Long systemId)
	{
		this.systemId = systemId;
	}

	public Long getMeasurementUnitId()
	{
		return measurementUnitId;
	}

	/**
	 * @param measurementUnitId
	 */
	public void setMeasurementUnitId(Long measurementUnitId)
	{
		this.measurementUnitId = measurementUnitId;
	}

	public Integer getParamOrdnum()
	{
		return paramOrdnum;
	}

	/**
	 * @param paramOrdnum
	 */
	public void setParamOrdnum(Integer paramOrdnum)
	{
		this.paramOrdnum = paramOrdnum;
	}

	public BigDecimal getParamMin()
	{
		return paramMin;
	}

	public void setParamMin(BigDecimal aMin)
	{
		this.paramMin = aMin;
	}

	public BigDecimal getParamMax()
	{
		return paramMax;
	}

	public void setParamMax(BigDecimal aMax)
	{
		this.paramMax = aMax;
	}

	@Override
	public String toString()
	{
		// Lists the ids, range and name but not the loaded unit object.
		return "Param{" + "paramId=" + paramId + ", systemId=" + systemId + ", measurementUnitId="
				+ measurementUnitId + ", paramOrdnum=" + paramOrdnum + ", paramMin=" + paramMin
				+ ", paramMax=" + paramMax + ", name=" + name + '}';
	}

	public MeasurementUnit getParamMeasurementUnit()
	{
		return paramMeasurementUnit;
	}

	/**
	 * @param paramMeasurementUnit
	 */
	public void setParamMeasurementUnit(MeasurementUnit paramMeasurementUnit)
	{
		this.paramMeasurementUnit = paramMeasurementUnit;
	}
}
