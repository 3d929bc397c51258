package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable holder for one asset row of a template. Equality and hashing use only id and
 * templateId, so two instances with the same keys count as equal whatever their other fields hold.
 */
@SuppressWarnings({ "boxing", "unused" })
public class TemplateAsset implements Serializable {

	// Fixed so that instances serialized earlier still deserialize after fields are added.
	// Changing it makes those instances fail to load.
	private static final long serialVersionUID = -5449187475553757242L;
	
	// Descriptor
	private Long id;
	private Long templateId;
	
	private Long componentId;
	// Schedule Relevant Data
	private Long ordnum;
	// An Integer, while ordnum is a Long. Matching a parent by ordnum needs an explicit
	// conversion, because Long.equals(Integer) is always false.
	private Integer parentOrdnum;
	private Long groupingId;
	private Long assetType;
	private Long consumableId;
	private Long consumableTypeId;
	private Long measurementUnitId;
	// BigDecimal.equals also compares scale (1.0 is not equal to 1.00). Use compareTo when
	// comparing these quantities by value.
	private BigDecimal quantity;
	private BigDecimal supplementaryQuantity;
	private BigDecimal consumableQuantity;
	private Long subsystemId;
	private Long compatibleFlag;
	private Long entityId;
	// A Boolean that may be null. Unboxing it directly, as in an if condition, throws
	// NullPointerException when unset.
	private Boolean isAdditional;
	
	// Line draining relevant Data
	private BigDecimal cleaningVolume;
	private BigDecimal disinfectionVolume;
	private Integer cleaningIntervalChoice;
	private Integer cleaningInterval;
	
	// Rubber/Hoses Relevant Data
	 private Boolean dynamicallyAdded;
	 // Integer here, while TemplateDetergent keeps its usage months as Long. Code that copies
	 // between the two has to convert.
	 private Integer usageStartMonth;
	 private Integer usageEndMonth;
	 private Boolean firstYearOnly;
	 
	// Sanitizing Towels and Hand Care Products  Data
	 private Integer usesPerTowel;

	 // Cleaning Consumable Quantities
	 private Integer requestedMilkingsNumber;
	 private BigDecimal consumptionMultiplier;
	 
	 // for Cleaning Filters
	 // The maximum interval of the components
	private Integer requestedMaxInterval;
	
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
	 * @return the componentId
	 */
	public Long getComponentId() {
		return this.componentId;
	}

	/**
	 * @param componentId the componentId to set
	 */
	public void setComponentId( Long componentId ) {
		this.componentId = componentId;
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
	 * @return the parentOrdnum
	 */
	public Integer getParentOrdnum() {
		return this.parentOrdnum;
	}

	/**
	 * @param parentOrdnum the parentOrdnum to set
	 */
	public void setParentOrdnum( Integer parentOrdnum ) {
		this.parentOrdnum = parentOrdnum;
	}

	/**
	 * @return the groupingId
	 */
	public Long getGroupingId() {
		return this.groupingId;
	}

	/**
	 * @param groupingId the groupingId to set
	 */
	public void setGroupingId( Long groupingId ) {
		this.groupingId = groupingId;
	}

	/**
	 * @return the assetType
	 */
	public Long getAssetType() {
		return this.assetType;
	}

	/**
	 * @param assetType the assetType to set
	 */
	public void setAssetType( Long assetType ) {
		this.assetType = assetType;
	}

	/**
	 * @return the consumableId
	 */
	public Long getConsumableId() {
		return this.consumableId;
	}

	/**
	 * @param consumableId the consumableId to set
	 */
	public void setConsumableId( Long consumableId ) {
		this.consumableId = consumableId;
	}

	/**
	 * @return the consumableTypeId
	 */
	public Long getConsumableTypeId() {
		return this.consumableTypeId;
	}

	/**
	 * @param consumableTypeId the consumableTypeId to set
	 */
	public void setConsumableTypeId( Long consumableTypeId ) {
		this.consumableTypeId = consumableTypeId;
	}

	/**
	 * @return the measurementUnitId
	 */
	public Long getMeasurementUnitId() {
		return this.measurementUnitId;
	}

	/**
	 * @param measurementUnitId the measurementUnitId to set
	 */
	public void setMeasurementUnitId( Long measurementUnitId ) {
		this.measurementUnitId = measurementUnitId;
	}

	/**
	 * @return the quantity
	 */
	public BigDecimal getQuantity() {
		return this.quantity;
	}

	/**
	 * @param quantity the quantity to set
	 */
	public void setQuantity( BigDecimal quantity ) {
		this.quantity = quantity;
	}

	/**
	 * @return the supplementaryQuantity
	 */
	public BigDecimal getSupplementaryQuantity() {
		return this.supplementaryQuantity;
	}

	/**
	 * @param supplementaryQuantity the supplementaryQuantity to set
	 */
	public void setSupplementaryQuantity( BigDecimal supplementaryQuantity ) {
		this.supplementaryQuantity = supplementaryQuantity;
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
	 * @return the subsystemId
	 */
	public Long getSubsystemId() {
		return this.subsystemId;
	}

	/**
	 * @param subsystemId the subsystemId to set
	 */
	public void setSubsystemId( Long subsystemId ) {
		this.subsystemId = subsystemId;
	}

	/**
	 * @return the compatibleFlag
	 */
	public Long getCompatibleFlag() {
		return this.compatibleFlag;
	}

	/**
	 * @param compatibleFlag the compatibleFlag to set
	 */
	public void setCompatibleFlag( Long compatibleFlag ) {
		this.compatibleFlag = compatibleFlag;
	}

	/**
	 * @return the entityId
	 */
	public Long getEntityId() {
		return this.entityId;
	}

	/**
	 * @param entityId the entityId to set
	 */
	public void setEntityId( Long entityId ) {
		this.entityId = entityId;
	}

	/**
	 * @return the isAdditional
	 */
	public Boolean getIsAdditional() {
		return this.isAdditional;
	}

	/**
	 * @param isAdditional the isAdditional to set
	 */
	public void setIsAdditional( Boolean isAdditional ) {
		this.isAdditional = isAdditional;
	}
	/**
	 * @return the cleaningVolume
	 */
	public BigDecimal getCleaningVolume() {
		return this.cleaningVolume;
	}

	/**
	 * @param cleaningVolume the cleaningVolume to set
	 */
	public void setCleaningVolume( BigDecimal cleaningVolume ) {
		this.cleaningVolume = cleaningVolume;
	}

	/**
	 * @return the disinfectionVolume
	 */
	public BigDecimal getDisinfectionVolume() {
		return this.disinfectionVolume;
	}

	/**
	 * @param disinfectionVolume the disinfectionVolume to set
	 */
	public void setDisinfectionVolume( BigDecimal disinfectionVolume ) {
		this.disinfectionVolume = disinfectionVolume;
	}

	/**
	 * @return the cleaningIntervalChoice
	 */
	public Integer getCleaningIntervalChoice() {
		return this.cleaningIntervalChoice;
	}

	/**
	 * @param cleaningIntervalChoice the cleaningIntervalChoice to set
	 */
	public void setCleaningIntervalChoice( Integer cleaningIntervalChoice ) {
		this.cleaningIntervalChoice = cleaningIntervalChoice;
	}

	/**
	 * @return the cleaningInterval
	 */
	public Integer getCleaningInterval() {
		return this.cleaningInterval;
	}

	/**
	 * @param cleaningInterval the cleaningInterval to set
	 */
	public void setCleaningInterval( Integer cleaningInterval ) {
		this.cleaningInterval = cleaningInterval;
	}

	/**
	 * @return the dynamicallyAdded
	 */
	public Boolean getDynamicallyAdded() {
		return this.dynamicallyAdded;
	}

	/**
	 * @param dynamicallyAdded the dynamicallyAdded to set
	 */
	public void setDynamicallyAdded( Boolean dynamicallyAdded ) {
		this.dynamicallyAdded = dynamicallyAdded;
	}

	/**
	 * @return the usageStartMonth
	 */
	public Integer getUsageStartMonth() {
		return this.usageStartMonth;
	}


	/**
	 * @param usageStartMonth the usageStartMonth to set
	 */
	public void setUsageStartMonth( Integer usageStartMonth ) {
		this.usageStartMonth = usageStartMonth;
	}

	/**
	 * @return the usageEndMonth
	 */
	public Integer getUsageEndMonth() {
		return this.usageEndMonth;
	}

	/**
	 * @param usageEndMonth the usageEndMonth to set
	 */
	public void setUsageEndMonth( Integer usageEndMonth ) {
		this.usageEndMonth = usageEndMonth;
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
	 * @return the usesPerTowel
	 */
	public Integer getUsesPerTowel() {
		return this.usesPerTowel;
	}

	/**
	 * @param usesPerTowel the usesPerTowel to set
	 */
	public void setUsesPerTowel( Integer usesPerTowel ) {
		this.usesPerTowel = usesPerTowel;
	}

	/**
	 * @return the requestedMilkingsNumber
	 */
	public Integer getRequestedMilkingsNumber() {
		return this.requestedMilkingsNumber;
	}

	/**
	 * @param requestedMilkingsNumber the requestedMilkingsNumber to set
	 */
	public void setRequestedMilkingsNumber( Integer requestedMilkingsNumber ) {
		this.requestedMilkingsNumber = requestedMilkingsNumber;
	}

	/**
	 * @return the consumptionMultiplier
	 */
	public BigDecimal getConsumptionMultiplier() {
		return this.consumptionMultiplier;
	}

	/**
	 * @param consumptionMultiplier the consumptionMultiplier to set
	 */
	public void setConsumptionMultiplier( BigDecimal consumptionMultiplier ) {
		this.consumptionMultiplier = consumptionMultiplier;
	}
	
	/**
	 * @return the requestedMaxInterval, or 0 if it is not set
	 */
	public Integer getRequestedMaxInterval() {
		
		// A null field is reported as 0, so callers cannot tell "not set" from an explicit 0.
		// toString prints the raw field, so it can show null where this getter returns 0.
		Integer maxInterval = this.requestedMaxInterval == null ? 0 : this.requestedMaxInterval.intValue();
		
		return maxInterval;
		
	}
	
	/**
	 * @param requestedMaxInterval the requestedMaxInterval to set
	 */
	public void setRequestedMaxInterval( Integer requestedMaxInterval ) {
		this.requestedMaxInterval = requestedMaxInterval;
	}

	// Uses the same two fields as equals, which keeps the equals/hashCode contract. If neither key
	// is set, the result is 31 * (31 * 1 + 0) + 0 = 961. Changing id or templateId while the
	// object sits in a HashSet or HashMap leaves it in the wrong bucket.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
		result = prime * result + ((this.templateId == null) ? 0 : this.templateId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if ( this == obj )
			return true;
		if ( obj == null )
			return false;
		// instanceof rather than a getClass() check, so a subclass instance can compare equal to a
		// plain TemplateAsset.
		if ( !( obj instanceof TemplateAsset ) )
			return false;
		TemplateAsset other = (TemplateAsset)obj;
		// Null-safe comparison: two instances with a null id match each other. Two unsaved assets
		// of the same template therefore compare equal.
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
		// Lists every field, including the raw requestedMaxInterval (null stays null here).
		return "TemplateAsset [id=" + this.id + ", templateId=" + this.templateId + ", componentId=" + this.componentId
				+ ", ordnum=" + this.ordnum + ", parentOrdnum=" + this.parentOrdnum + ", groupingId=" + this.groupingId
				+ ", assetType=" + this.assetType + ", consumableId=" + this.consumableId
				+ ", consumableTypeId=" + this.consumableTypeId + ", measurementUnitId=" + this.measurementUnitId
				+ ", quantity=" + this.quantity + ", supplementaryQuantity=" + this.supplementaryQuantity + ", consumableQuantity="
				+ this.consumableQuantity + ", subsystemId=" + this.subsystemId + ", compatibleFlag=" + this.compatibleFlag
				+ ", entityId=" + this.entityId + ", isAdditional=" + this.isAdditional  + ", cleaningVolume="
				+ this.cleaningVolume + ", disinfectionVolume=" + this.disinfectionVolume  + ", cleaningIntervalChoice="
				+ this.cleaningIntervalChoice + ", cleaningInterval=" + this.cleaningInterval + ", dynamicallyAdded=" + this.dynamicallyAdded + ", usageStartMonth="
				+ this.usageStartMonth + ", usageEndMonth=" + this.usageEndMonth  + ", firstYearOnly="
				+ this.firstYearOnly + ", usesPerTowel=" + this.usesPerTowel + ", requestedMilkingsNumber=" + this.requestedMilkingsNumber
				+ ", consumptionMultiplier=" + this.consumptionMultiplier + ", requestedMaxInterval=" + this.requestedMaxInterval + "]";
	}
}
