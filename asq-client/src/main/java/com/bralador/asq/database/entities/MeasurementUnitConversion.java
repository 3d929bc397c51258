/*
 * Holds one conversion factor between two measurement units, named by a from-unit id and a to-unit
 * id. Equality and hashing use only the unit pair, not conversionValue. Two entries for the same
 * pair with different factors therefore count as the same element in sets and as the same map key.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

public class MeasurementUnitConversion implements Serializable
{
	private static final long serialVersionUID = 5204672682296870584L;

	private Long measurementUnitFromId;
	private Long measurementUnitToId;
	private BigDecimal conversionValue;

	/**
	 * Constructor.
	 */
	public MeasurementUnitConversion()
	{
		// Defaulted.
	}

	/**
	 * Constructor.
	 * 
	 * @param measurementUnitFromId
	 * @param measurementUnitToId
	 * @param conversionValue
	 */
	public MeasurementUnitConversion(Long measurementUnitFromId, Long measurementUnitToId, BigDecimal conversionValue)
	{
		this.measurementUnitFromId = measurementUnitFromId;
		this.measurementUnitToId = measurementUnitToId;
		this.conversionValue = conversionValue;
	}

	public Long getMeasurementUnitFromId()
	{
		return measurementUnitFromId;
	}

	/**
	 * @param measurementUnitFromId
	 */
	public void setMeasurementUnitFromId(Long measurementUnitFromId)
	{
		this.measurementUnitFromId = measurementUnitFromId;
	}

	public Long getMeasurementUnitToId()
	{
		return measurementUnitToId;
	}

	/**
	 * @param measurementUnitToId
	 */
	public void setMeasurementUnitToId(Long measurementUnitToId)
	{
		this.measurementUnitToId = measurementUnitToId;
	}

	public BigDecimal getConversionValue()
	{
		return conversionValue;
	}

	/**
	 * @param conversionValue
	 */
	public void setConversionValue(BigDecimal conversionValue)
	{
		this.conversionValue = conversionValue;
	}

	@Override
	public int hashCode()
	{
		// Order matters, so A to B and B to A hash differently. From 1 to 2 gives 12 * (12 * 93 +
		// 1) + 2 = 13406, while from 2 to 1 gives 12 * (12 * 93 + 2) + 1 = 13417.
		int hash = 93;
		hash = 12 * hash + Objects.hashCode(this.measurementUnitFromId);
		hash = 12 * hash + Objects.hashCode(this.measurementUnitToId);
		return hash;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		// Uses an exact class match rather than instanceof, so a subclass instance never equals
		// this type.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final MeasurementUnitConversion other = (MeasurementUnitConversion) obj;
		if (!Objects.equals(this.measurementUnitFromId, other.measurementUnitFromId))
		{
			return false;
		}
		// Both ids must match, and a null id matches only another null id.
		return Objects.equals(this.measurementUnitToId, other.measurementUnitToId);
	}

	@Override
	public String toString()
	{
		return "MeasurementUnitConversion{" + "measurementUnitFromId=" + measurementUnitFromId
				+ ", measurementUnitToId=" + measurementUnitToId + ", conversionValue=" + conversionValue + '}';
	}
}
