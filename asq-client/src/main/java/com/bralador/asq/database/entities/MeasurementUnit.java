/*
 * Holds one measurement unit row: its id, the ids of its short-name and full-name translation
 * keys, its system and type ids, optionally loaded MeasurementSystem and MeasurementUnitType
 * objects, and a default name. The TranslatableEntity contract uses the short-name key:
 * getTranslationKeyId and setTranslationKeyId read and write the same field as
 * getShortNameTranslationKeyId and its setter. getName(locale) translates that key and falls back
 * to the stored name. Equality and hashing use only measurementUnitId, and toString shows the name
 * when one is set.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.utils.StringUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * MeasurementUnit
 */
@SuppressWarnings("PMD.DataClass")
public class MeasurementUnit implements Serializable, TranslatableEntity
{
	private static final long serialVersionUID = 3753895970355309524L;

	/**
	 * These ids are boxed Long values, so compare them with equals rather than ==.
	 */
	public static final Long LENGTH_UNIT = Long.valueOf(1);
	public static final Long WEIGHT_UNIT = Long.valueOf(2);
	public static final Long VOLUME_UNIT = Long.valueOf(3);
	public static final Long DENSITY_UNIT = Long.valueOf(4);

	public static final Long COILS_UNIT = Long.valueOf(15);

	private Long measurementUnitId;
	/**
	 * The TranslatableEntity translation key accessors also read and write this field, so setting
	 * either one changes both.
	 */
	private Long shortNameTranslationKeyId;
	private Long fullNameTranslationKeyId;
	private Long measurementSystemId;
	private Long measurementUnitTypeId;

	private String name;
	private String fullDescription;

	/**
	 * These are loaded related objects, held apart from their id fields; measurementUnitType also
	 * supplies the type id when measurementUnitTypeId is null.
	 */
	private MeasurementSystem measurementSystem;
	private MeasurementUnitType measurementUnitType;

	/**
	 * Constructor.
	 */
	public MeasurementUnit()
	{
	}

	/**
	 * Constructor.
	 * 
	 * @param measurementUnitId
	 * @param shortNameTranslationKeyId
	 * @param fullNameTranslationKeyId
	 * @param measurementSystemId
	 * @param measurementUnitTypeId
	 */
	public MeasurementUnit(Long measurementUnitId, Long shortNameTranslationKeyId, Long fullNameTranslationKeyId,
			Long measurementSystemId, Long measurementUnitTypeId)
	{
		this.measurementUnitId = measurementUnitId;
		this.shortNameTranslationKeyId = shortNameTranslationKeyId;
		this.fullNameTranslationKeyId = fullNameTranslationKeyId;
		this.measurementSystemId = measurementSystemId;
		this.measurementUnitTypeId = measurementUnitTypeId;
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

	@Override
	public Long getTranslationKeyId()
	{
		// Returns the short-name key, so callers that translate through this contract get the
		// short name and never the full one.
		return shortNameTranslationKeyId;
	}

	@Override
	public void setTranslationKeyId(Long translationKeyId)
	{
		this.shortNameTranslationKeyId = translationKeyId;
	}

	public Long getFullNameTranslationKeyId()
	{
		return fullNameTranslationKeyId;
	}

	/**
	 * @param fullNameTranslationKeyId
	 */
	public void setFullNameTranslationKeyId(Long fullNameTranslationKeyId)
	{
		this.fullNameTranslationKeyId = fullNameTranslationKeyId;
	}

	public Long getMeasurementSystemId()
	{
		return measurementSystemId;
	}

	/**
	 * @param measurementSystemId
	 */
	public void setMeasurementSystemId(Long measurementSystemId)
	{
		this.measurementSystemId = measurementSystemId;
	}

	public Long getMeasurementUnitTypeId()
	{
		// Copies the type id from the loaded measurementUnitType when only the object was set. The
		// copied value is kept, so once this field is non-null, later changes to
		// measurementUnitType no longer show here.
		if (measurementUnitTypeId == null && measurementUnitType != null)
		{
			measurementUnitTypeId = measurementUnitType.getMeasurementUnitTypeId();
		}
		return measurementUnitTypeId;
	}

	/**
	 * @param measurementUnitTypeId
	 */
	public void setMeasurementUnitTypeId(Long measurementUnitTypeId)
	{
		this.measurementUnitTypeId = measurementUnitTypeId;
	}

	/**
	 * @return the measurement unit descriptive name
	 */
	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getName(AsqLocale locale)
	{
		// Translates the short-name key; a null translation, such as none existing for the locale,
		// falls back to the stored name.
		String translation = Utils.translate(shortNameTranslationKeyId, locale);
		return translation != null ? translation : name;
	}

	/**
	 * Sets the measurement unit descriptive name as default.
	 * 
	 * @param name
	 */
	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	public String getFullDescription()
	{
		return fullDescription;
	}

	/**
	 * @param fullDescription
	 */
	public void setFullDescription(String fullDescription)
	{
		this.fullDescription = fullDescription;
	}

	public MeasurementSystem getMeasurementSystem()
	{
		return measurementSystem;
	}

	/**
	 * @param measurementSystem
	 */
	public void setMeasurementSystem(MeasurementSystem measurementSystem)
	{
		this.measurementSystem = measurementSystem;
	}

	public MeasurementUnitType getMeasurementUnitType()
	{
		return measurementUnitType;
	}

	/**
	 * @param measurementUnitType
	 */
	public void setMeasurementUnitType(MeasurementUnitType measurementUnitType)
	{
		this.measurementUnitType = measurementUnitType;
	}

	@Override
	public int hashCode()
	{
		// The hash comes only from measurementUnitId, matching equals; every instance with a null
		// id hashes to 45 * 25 + 0 = 1125.
		int hash = 25;
		hash = 45 * hash + Objects.hashCode(this.measurementUnitId);
		return hash;
	}

	public Long getShortNameTranslationKeyId()
	{
		return shortNameTranslationKeyId;
	}

	/**
	 * @param shortNameTranslationKeyId
	 */
	public void setShortNameTranslationKeyId(Long shortNameTranslationKeyId)
	{
		this.shortNameTranslationKeyId = shortNameTranslationKeyId;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		// The exact class check means a subclass instance never equals a MeasurementUnit, even
		// with the same id.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final MeasurementUnit other = (MeasurementUnit) obj;
		// Two units whose ids are both null count as equal, since Objects.equals treats two nulls
		// as equal.
		return Objects.equals(this.measurementUnitId, other.measurementUnitId);
	}

	@Override
	public String toString()
	{
		final String toString = "MeasurementUnit{" + "measurementUnitId=" + measurementUnitId
				+ ", shortNameTranslationKeyId=" + shortNameTranslationKeyId + ", fullNameTranslationKeyId="
				+ fullNameTranslationKeyId + ", measurementSystemId=" + measurementSystemId
				+ ", measurementUnitTypeId=" + measurementUnitTypeId + '}';
		// getName() is called without a locale, so the untranslated stored name is shown; when
		// StringUtils.isEmpty reports it empty, the id summary is returned instead.
		return StringUtils.isEmpty(getName()) ? toString : getName();
	}
}
