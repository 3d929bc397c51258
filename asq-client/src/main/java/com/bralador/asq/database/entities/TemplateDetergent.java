package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable holder for one detergent row of a template. Equality and hashing use only id and
 * templateId.
 */
@SuppressWarnings( { "boxing", "unused" } )
public class TemplateDetergent implements Serializable {

	// Fixed so that previously serialized instances keep deserializing. Changing it breaks reading
	// them back.
	private static final long serialVersionUID = -4717724975628488970L;

	private Long id;
	private Long templateId;
	private Long detergentId;
	private Long appmethodId;
	private BigDecimal consumptionPerCow;
	private Long userMeasurementUnitId;
	private BigDecimal consumableQuantity;
	private Long ordnum;
	// Long here, while TemplateAsset keeps the same month fields as Integer.
	private Long usageStartMonth;
	private Long usageEndMonth;
	private Long usageTypeCode;
	private BigDecimal cleaningVolume;
	private Boolean firstYearOnly;
	
	/* 'Consumables' counting related fields */
	// Technical Id of the dilution rate for the detergent
	private Long dilutionRateId;
	// Whether to count drums for the whole year, or rather use the
	// consumption based schedule
	private boolean overrideSchedule;
	// Number of drums required for the whole year (relevant only if
	// overrideSchedule is true)
	private int drumsDeliveredPerYear;

	/**
	 * @return the id
	 */
	public Long getId() {
		return this.id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId( Long id ) {
		this.id = id;
	}

	/**
	 * @return the templateId
	 */
	public Long getTemplateId() {
		return this.templateId;
	}

	/**
	 * @param templateId the templateId to set
	 */
	public void setTemplateId( Long templateId ) {
		this.templateId = templateId;
	}

	/**
	 * @return the detergentId
	 */
	public Long getDetergentId() {
		return this.detergentId;
	}

	/**
	 * @param detergentId the detergentId to set
	 */
	public void setDetergentId( Long detergentId ) {
		this.detergentId = detergentId;
	}

	/**
	 * @return the appmethodId
	 */
	public Long getAppmethodId() {
		return this.appmethodId;
	}

	/**
	 * @param appmethodId the appmethodId to set
	 */
	public void setAppmethodId( Long appmethodId ) {
		this.appmethodId = appmethodId;
	}

	/**
	 * @return the consumptionPerCow
	 */
	public BigDecimal getConsumptionPerCow() {
		return this.consumptionPerCow;
	}

	/**
	 * @param consumptionPerCow the consumptionPerCow to set
	 */
	public void setConsumptionPerCow( BigDecimal consumptionPerCow ) {
		this.consumptionPerCow = consumptionPerCow;
	}

	/**
	 * @return the userMeasurementUnitId
	 */
	public Long getUserMeasurementUnitId() {
		return this.userMeasurementUnitId;
	}

	/**
	 * @param userMeasurementUnitId the userMeasurementUnitId to set
	 */
	public void setUserMeasurementUnitId( Long userMeasurementUnitId ) {
		this.userMeasurementUnitId = userMeasurementUnitId;
	}

	/**
	 * @return the consumableQuantity
	 */
	public BigDecimal getConsumableQuantity() {
		return this.consumableQuantity;
	}

	/**
	 * @param consumableQuantity the consumableQuantity to set
	 */
	public void setConsumableQuantity( BigDecimal consumableQuantity ) {
		this.consumableQuantity = consumableQuantity;
	}

	/**
	 * @return the ordnum
	 */
	public Long getOrdnum() {
		return this.ordnum;
	}

	/**
	 * @param ordnum the ordnum to set
	 */
	public void setOrdnum( Long ordnum ) {
		this.ordnum = ordnum;
	}

	/**
	 * @return the usageStartMonth of a detergent
	 */
	public Long getUsageStartMonth() {
		return this.usageStartMonth;
	}

	/**
	 * @param usageStartMonth the usageStartMonth to set
	 */
	public void setUsageStartMonth( Long usageStartMonth ) {
		this.usageStartMonth = usageStartMonth;
	}

	/**
	 * @return the usageEndMonth of a detergent
	 */
	public Long getUsageEndMonth() {
		return this.usageEndMonth;
	}

	/**
	 * @param usageEndMonth the usageEndMonth to set
	 */
	public void setUsageEndMonth( Long usageEndMonth ) {
		this.usageEndMonth = usageEndMonth;
	}

	/**
	 * @return the usageTypeCode of a detergent
	 */
	public Long getUsageTypeCode() {
		return this.usageTypeCode;
	}

	/**
	 * @param usageTypeCode the usageTypeCode to set
	 */
	public void setUsageTypeCode( Long usageTypeCode ) {
		this.usageTypeCode = usageTypeCode;
	}

	/**
	 * @return the cleaningVolume of a cleaning consumable
	 */
	public final BigDecimal getCleaningVolume() {
		return this.cleaningVolume;
	}

	/**
	 * @param cleaningVolume the cleaningVolume to set
	 */
	public final void setCleaningVolume( BigDecimal cleaningVolume ) {
		this.cleaningVolume = cleaningVolume;
	}

	/**
	 * @return the firstYearOnly
	 */
	public Boolean getFirstYearOnly() {
		return this.firstYearOnly;
	}

	/**
	 * @param firstYearOnly the firstYearOnly to set
	 */
	public void setFirstYearOnly( Boolean firstYearOnly ) {
		this.firstYearOnly = firstYearOnly;
	}

	/**
	 * @return the dilutionRateId
	 */
	public Long getDilutionRateId() {
		return this.dilutionRateId;
	}

	/**
	 * @param dilutionRateId the dilutionRateId to set
	 */
	public void setDilutionRateId(Long dilutionRateId) {
		this.dilutionRateId = dilutionRateId;
	}

	/**
	 * @return the overrideSchedule
	 */
	public boolean isOverrideSchedule() {
		return this.overrideSchedule;
	}

	/**
	 * @param overrideSchedule the overrideSchedule to set
	 */
	public void setOverrideSchedule(boolean overrideSchedule) {
		this.overrideSchedule = overrideSchedule;
	}

	/**
	 * @return the drumsDeliveredPerYear
	 */
	public int getDrumsDeliveredPerYear() {
		return this.drumsDeliveredPerYear;
	}

	/**
	 * @param drumsDeliveredPerYear the drumsDeliveredPerYear to set
	 */
	public void setDrumsDeliveredPerYear(int drumsDeliveredPerYear) {
		this.drumsDeliveredPerYear = drumsDeliveredPerYear;
	}

	// Uses the same fields as equals. Changing id or templateId while the object is held in a
	// hash-based collection makes it unreachable there.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ( ( this.id == null ) ? 0 : this.id.hashCode() );
		result = prime * result + ( ( this.templateId == null ) ? 0 : this.templateId.hashCode() );
		return result;
	}

	@Override
	public boolean equals( Object obj ) {
		if ( this == obj )
			return true;
		if ( obj == null )
			return false;
		// instanceof allows subclass instances to compare equal.
		if ( !( obj instanceof TemplateDetergent ) )
			return false;
		TemplateDetergent other = (TemplateDetergent)obj;
		// Null-safe: two instances whose ids are both null are equal when their templateIds also
		// match.
		if ( this.id == null ) {
			if ( other.id != null )
				return false;
		} else if ( !this.id.equals( other.id ) )
			return false;
		if ( this.templateId == null ) {
			if ( other.templateId != null )
				return false;
		} else if ( !this.templateId.equals( other.templateId ) )
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Does not include firstYearOnly, overrideSchedule or drumsDeliveredPerYear, so those
		// values are absent from logged output.
		return "TemplateDetergent [id=" + this.id + ", templateId=" + this.templateId + ", detergentId=" + this.detergentId
				+ ", appmethodId=" + this.appmethodId + ", dilutionRateId=" + this.dilutionRateId + ", consumptionPerCow=" + this.consumptionPerCow
				+ ", userMeasurementUnitId=" + this.userMeasurementUnitId + ", consumableQuantity=" + this.consumableQuantity + ", ordnum=" + this.ordnum
				+ ", usageStartMonth=" + this.usageStartMonth + ", usageEndMonth=" + this.usageEndMonth + ", usageTypeCode=" + this.usageTypeCode
				+ ", cleaningVolume=" + this.cleaningVolume + "]";
	}

}
