/*
 * Holds a measurement unit type: an id, a description and a category id. Identity is the id alone,
 * so equals and hashCode ignore the description and category. An instance made with the
 * one-argument constructor therefore compares equal to a fully loaded one with the same id.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * MeasurementUnitType
 */
@SuppressWarnings("PMD.DataClass")
public class MeasurementUnitType implements Serializable
{
	private static final long serialVersionUID = -4450915691223560784L;

	private Long measurementUnitTypeId;
	private String measurementUnitTypeDescr;
	private Long measurementUnitCategory;

	/**
	 * Constructor.
	 */
	public MeasurementUnitType()
	{
	}

	/**
	 * Constructor.
	 * 
	 * @param measurementUnitTypeId
	 */
	public MeasurementUnitType(Long measurementUnitTypeId)
	{
		// Sets only the id and leaves the description and category null, which is enough for
		// equality lookups and for MeasurementUnit.getMeasurementUnitTypeId to copy the id.
		this.measurementUnitTypeId = measurementUnitTypeId;
	}

	/**
	 * Constructor.
	 * 
	 * @param measurementUnitTypeId
	 * @param measurementUnitTypeDescr
	 * @param measurementUnitCategory
	 */
	public MeasurementUnitType(Long measurementUnitTypeId, String measurementUnitTypeDescr,
			Long measurementUnitCategory)
	{
		this.measurementUnitTypeId = measurementUnitTypeId;
		this.measurementUnitTypeDescr = measurementUnitTypeDescr;
		this.measurementUnitCategory = measurementUnitCategory;
	}

	public Long getMeasurementUnitTypeId()
	{
		return measurementUnitTypeId;
	}

	/**
	 * @param measurementUnitTypeId
	 */
	public void setMeasurementUnitTypeId(Long measurementUnitTypeId)
	{
		this.measurementUnitTypeId = measurementUnitTypeId;
	}

	public String getMeasurementUnitTypeDescr()
	{
		return measurementUnitTypeDescr;
	}

	public void setMeasurementUnitTypeDescr(String measurementUnitTypeDescr)
	{
		this.measurementUnitTypeDescr = measurementUnitTypeDescr;
	}

	public Long getMeasurementUnitCategory()
	{
		return measurementUnitCategory;
	}

	public void setMeasurementUnitCategory(Long measurementUnitCategory)
	{
		this.measurementUnitCategory = measurementUnitCategory;
	}

	@Override
	public int hashCode()
	{
		// With id 3 the hash is 21 * 92 + 3 = 1935; a null id gives 1932.
		int hash = 92;
		hash = 21 * hash + Objects.hashCode(this.measurementUnitTypeId);
		return hash;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final MeasurementUnitType other = (MeasurementUnitType) obj;
		// Two types whose ids are both null are equal, since Objects.equals treats two nulls as
		// equal.
		return Objects.equals(this.measurementUnitTypeId, other.measurementUnitTypeId);
	}

	@Override
	public String toString()
	{
		return "MeasurementUnitType{" + "measurementUnitTypeId=" + measurementUnitTypeId
				+ ", measurementUnitTypeDescr=" + measurementUnitTypeDescr + ", measurementUnitCategory="
				+ measurementUnitCategory + '}';
	}
}
