/*
 * Holds one line item of a quotation: either a component or a consumable, told apart by assetType,
 * plus quantities, dates, intervals and cleaning settings. Each of the two typed constructors sets
 * assetType and the matching linked object, and fills the flags, booleans and ordnum with
 * defaults. Id getters return the id of the linked object when one is set and fall back to the
 * stored raw id only when it is null, so a raw id set while the object is present is never read.
 * Dates go through TemporalUtils.safeCopyOfDate on both set and get.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Asset extends SyncEntity implements Serializable, Cloneable
{
	private static final long serialVersionUID = 4452582328141326031L;
	
	// TODO replace this with an enum.
	public static final Integer ASSET_TYPE_COMPONENT = 1;
	/**
	 * The type constants are boxed Integers, so the code compares them with equals and keeps the
	 * constant on the left, which also works when assetType is null.
	 */
	public static final Integer ASSET_TYPE_CONSUMABLE = 2;
	
	private Quotation parentQuotation;
	/**
	 * Expected to hold ASSET_TYPE_COMPONENT or ASSET_TYPE_CONSUMABLE; getEntityId picks its source
	 * from this value, and any other value, including null, makes it return the raw entityId.
	 */
	private Integer assetType;
	private Consumable assetConsumable;
	private Component assetComponent;

	private Long groupId;
	
	private Long subsystemId;
	
	private ConsumableType assetConsumableType;
	
	private Integer assetOrdnum;
	private Integer parentAssetOrdnum;

	
	private Date assetInstallationDate;
	private BigDecimal assetQuantity;
	private BigDecimal assetSupplementaryQuantity;
	private BigDecimal assetConsumableQuantity;
	private Integer assetExchangeInterval;
	private MeasurementUnit assetMeasurementUnit;
	private Integer assetCompatibleFlag;
	private Integer assetRequestIntervalFlag;
	private Boolean additional;
	private Integer requestedMilkingsNumber;
	
	private Date firstDeliveryDate;

	/**
	 * The raw ids below are read only when the matching linked object (quotation, component,
	 * consumable, measurement unit, consumable type) is null.
	 */
	private Long assetParentQuotationId;
	private Long assetComponentId;
	private Long consumableId;
	private Long consumableTypeId;
	private Long assetMeasurementUnitId;
	
	/**
	 * Fallback id, used when neither the component nor the consumable object is set.
	 */
	private Long entityId;

	private BigDecimal cleaningVolume;
	private BigDecimal disinfectionVolume;
	private Integer cleaningIntervalChoice;
	private Integer cleaningInterval;
	
	private String componentName;
	
	private BigDecimal consumptionMultiplier;
		
	private Boolean dynamicallyAdded;
	private Integer usageStartMonth;
	private Integer usageEndMonth;
	private Boolean firstYearOnly;
	private Integer usesPerTowel;
	private Boolean replacementKit;
	private Integer requestedMaxInterval;
	
	/**
	 * No-argument constructor leaves every field null, including assetType, flags and booleans, so
	 * callers must fill them before relying on getEntityId or on the boolean getters.
	 */
	public Asset()
	{
	}

	/**
	 * Component variant: sets assetType to 1 and leaves consumptionMultiplier null, unlike the
	 * consumable constructor, which sets it to zero.
	 */
	public Asset(Quotation parentQuotation, Component assetComponent, Long groupId)
	{
		this.parentQuotation = parentQuotation;
		this.assetComponent = assetComponent;
		this.groupId = groupId;

		this.assetType = ASSET_TYPE_COMPONENT;
		this.assetCompatibleFlag = 0;
		this.assetRequestIntervalFlag = 0;
		this.additional = false;
		this.assetOrdnum = 0;
		this.dynamicallyAdded = false;
		this.replacementKit = false;
	}

	/**
	 * Consumable variant: same defaults as the component constructor, plus consumptionMultiplier
	 * set to BigDecimal.ZERO so it starts as a number rather than null.
	 */
	public Asset(Quotation parentQuotation, Consumable assetConsumable, Long groupId)
	{
		this.parentQuotation = parentQuotation;
		this.assetConsumable = assetConsumable;
		this.groupId = groupId;

		this.assetType = ASSET_TYPE_CONSUMABLE;
		this.assetCompatibleFlag = 0;
		this.assetRequestIntervalFlag = 0;
		this.additional = false;
		this.assetOrdnum = 0;
		this.consumptionMultiplier = BigDecimal.ZERO;
		this.dynamicallyAdded = false;
		this.replacementKit = false;
	}
	
	/**
	 * Resolves one id whatever the asset type; for example, with assetType 1, a component whose id
	 * is 42 and entityId 7, it returns 42, and with the component null it returns 7.
	 */
	public final Long getEntityId()
	{
		
		//for component, return the component id AND not the entityId
		//for consumable, return the consumable id AND not the entityId
		if (Asset.ASSET_TYPE_COMPONENT.equals(this.assetType))
		{
			return this.assetComponent == null ? this.entityId : this.assetComponent.getComponentId();
		}
		else if (Asset.ASSET_TYPE_CONSUMABLE.equals(this.assetType))
		{
			// For a consumable, a linked consumable's id wins over entityId in the same way as for
			// a component.
			return this.assetConsumable == null ? this.entityId : this.assetConsumable.getConsumableId();
		}
		
		// Reached when assetType is null or matches neither constant.
		return this.entityId;
	}	

	public final void setEntityId(Long entityId)
	{
		this.entityId = entityId;
	}
	
	public final Integer getAssetOrdnum()
	{
		return assetOrdnum;
	}

	public final void setAssetOrdnum(Integer assetOrdnum)
	{
		this.assetOrdnum = assetOrdnum;
	}
	
	/**
	 * The getter never returns null, so callers cannot tell an unset parent ordnum from one
	 * explicitly stored as -1; toString prints the raw field and shows null instead.
	 */
	public Integer getParentAssetOrdnum()
	{
	    // -1 when no parent ordnum is set
	    return this.parentAssetOrdnum != null ? this.parentAssetOrdnum  : -1;
	}

	public void setParentAssetOrdnum(Integer parentAssetOrdnum)
	{
	    this.parentAssetOrdnum = parentAssetOrdnum;
	}

	public final Date getAssetInstallationDate()
	{
		// Dates pass through TemporalUtils.safeCopyOfDate in both directions, so the getter and
		// setter never deal with the field directly.
		return TemporalUtils.safeCopyOfDate(assetInstallationDate);
	}

	public final void setAssetInstallationDate(Date assetInstallationDate)
	{
		this.assetInstallationDate = TemporalUtils.safeCopyOfDate(assetInstallationDate);
	}

	public final BigDecimal getAssetQuantity()
	{
		return assetQuantity;
	}

	public final void setAssetQuantity(BigDecimal assetQuantity)
	{
		this.assetQuantity = assetQuantity;
	}

	public final BigDecimal getAssetSupplementaryQuantity()
	{
		return assetSupplementaryQuantity;
	}

	public final void setAssetSupplementaryQuantity(BigDecimal assetSupplementaryQuantity)
	{
		this.assetSupplementaryQuantity = assetSupplementaryQuantity;
	}

	public final Long getAssetParentQuotationId()
	{
		// The parent quotation's id takes precedence; setAssetParentQuotationId only has an effect
		// while parentQuotation is null.
		return parentQuotation == null ? this.assetParentQuotationId : this.parentQuotation.getId();
	}

	public final void setAssetParentQuotationId(Long assetParentQuotationId)
	{
		this.assetParentQuotationId = assetParentQuotationId;
	}

	public final Quotation getParentQuotation()
	{
		return parentQuotation;
	}

	public final void setParentQuotation(Quotation parentQuotation)
	{
		this.parentQuotation = parentQuotation;
	}

	public final Long getAssetComponentId()
	{
		// Same precedence as the quotation id: the linked component's id wins over
		// assetComponentId.
		return this.assetComponent == null ? this.assetComponentId : this.assetComponent.getComponentId();
	}

	public final void setAssetComponentId(Long assetComponentId)
	{
		this.assetComponentId = assetComponentId;
	}

	public final Component getAssetComponent()
	{
		return this.assetComponent;
	}

	public final void setAssetComponent(Component assetComponent)
	{
		this.assetComponent = assetComponent;
	}

	public final Long getGroupId()
	{
		return groupId;
	}

	public final void setGroupId(Long groupId)
	{
		this.groupId = groupId;
	}

	public final Integer getAssetType()
	{
		return assetType;
	}

	public final void setAssetType(Integer assetType)
	{
		this.assetType = assetType;
	}

	public final Consumable getAssetConsumable()
	{
		return this.assetConsumable;
	}

	public final void setAssetConsumable(Consumable assetConsumable)
	{
		this.assetConsumable = assetConsumable;
	}

	public final Long getConsumableId()
	{
		// The consumable's own id wins; consumableId is the fallback used only when no consumable
		// object is linked.
		return this.assetConsumable == null ? this.consumableId : this.assetConsumable.getConsumableId();
	}

	public final void setConsumableId(Long consumableId)
	{
		this.consumableId = consumableId;
	}

	public final MeasurementUnit getAssetMeasurementUnit()
	{
		return this.assetMeasurementUnit;
	}

	public final void setAssetMeasurementUnit(MeasurementUnit assetMeasurementUnit)
	{
		this.assetMeasurementUnit = assetMeasurementUnit;
	}

	public final Long getAssetMeasurementUnitId()
	{
		// A linked measurement unit's id wins over assetMeasurementUnitId.
		return this.assetMeasurementUnit == null ? this.assetMeasurementUnitId : this.assetMeasurementUnit.getMeasurementUnitId();
	}

	public final void setAssetMeasurementUnitId(Long measurementUnitId)
	{
		this.assetMeasurementUnitId = measurementUnitId;
	}

	public final ConsumableType getAssetConsumableType()
	{
		return this.assetConsumableType;
	}

	public final void setAssetConsumableType(ConsumableType assetConsumableType)
	{
		this.assetConsumableType = assetConsumableType;
	}

	public final Long getConsumableTypeId()
	{
		// A linked consumable type's id wins over consumableTypeId.
		return this.assetConsumableType == null ? this.consumableTypeId : this.assetConsumableType.getConsumableTypeId();
	}

	public final void setConsumableTypeId(Long consumableTypeId)
	{
		this.consumableTypeId = consumableTypeId;
	}

	public final BigDecimal getAssetConsumableQuantity()
	{
		return assetConsumableQuantity;
	}

	public final void setAssetConsumableQuantity(BigDecimal assetConsumableQuantity)
	{
		this.assetConsumableQuantity = assetConsumableQuantity;
	}

	public final Long getSubsystemId()
	{
		return this.subsystemId;
	}

	public final void setSubsystemId(Long subsystemId)
	{
		this.subsystemId = subsystemId;
	}

	public final Integer getAssetCompatibleFlag()
	{
		return assetCompatibleFlag;
	}

	public final void setAssetCompatibleFlag(Integer assetCompatibleFlag)
	{
		this.assetCompatibleFlag = assetCompatibleFlag;
	}

	public final Integer getAssetRequestIntervalFlag()
	{
		return assetRequestIntervalFlag;
	}

	public final void setAssetRequestIntervalFlag(Integer assetRequestIntervalFlag)
	{
		this.assetRequestIntervalFlag = assetRequestIntervalFlag;
	}

	public final Integer getAssetExchangeInterval()
	{
		return this.assetExchangeInterval;
	}

	public final void setAssetExchangeInterval(Integer assetExchangeInterval)
	{
		this.assetExchangeInterval = assetExchangeInterval;
	}

	/**
	 * Returns the boxed value as stored, so it is null for an asset built with the no-argument
	 * constructor and never set.
	 */
	public final Boolean isAdditional()
	{
		return this.additional;
	}

	public final void setAdditional(Boolean additional)
	{
		this.additional = additional;
	}

	public final Integer getRequestedMilkingsNumber()
	{
		return this.requestedMilkingsNumber;
	}

	public final void setRequestedMilkingsNumber(Integer requestedMilkingsNumber)
	{
		this.requestedMilkingsNumber = requestedMilkingsNumber;
	}

	public final Date getFirstDeliveryDate()
	{
		return TemporalUtils.safeCopyOfDate(firstDeliveryDate);
	}

	public final void setFirstDeliveryDate(Date firstDeliveryDate)
	{
		this.firstDeliveryDate = TemporalUtils.safeCopyOfDate(firstDeliveryDate);
	}

	public BigDecimal getCleaningVolume()
	{
		return this.cleaningVolume;
	}

	public void setCleaningVolume(BigDecimal cleaningVolume)
	{
		this.cleaningVolume = cleaningVolume;
	}

	public BigDecimal getDisinfectionVolume()
	{
		return this.disinfectionVolume;
	}

	public void setDisinfectionVolume(BigDecimal disinfectionVolume)
	{
		this.disinfectionVolume = disinfectionVolume;
	}

	public Integer getCleaningIntervalChoice()
	{
		return this.cleaningIntervalChoice;
	}

	public void setCleaningIntervalChoice(Integer cleaningIntervalChoice)
	{
		this.cleaningIntervalChoice = cleaningIntervalChoice;
	}

	public Integer getCleaningInterval()
	{
		return this.cleaningInterval;
	}

	public void setCleaningInterval(Integer cleaningInterval)
	{
		this.cleaningInterval = cleaningInterval;
	}

	public String getComponentName()
	{
		return this.componentName;
	}

	public void setComponentName(String componentName)
	{
		this.componentName = componentName;
	}

	public BigDecimal getConsumptionMultiplier()
	{
		return this.consumptionMultiplier;
	}

	public void setConsumptionMultiplier(BigDecimal consumptionMultiplier)
	{
		this.consumptionMultiplier = consumptionMultiplier;
	}

	public Boolean getDynamicallyAdded() {
		return dynamicallyAdded;
	}

	public void setDynamicallyAdded(Boolean dynamicallyAdded) {
		this.dynamicallyAdded = dynamicallyAdded;
	}

	public Integer getUsageStartMonth() {
		return usageStartMonth;
	}

	public void setUsageStartMonth(Integer usageStartMonth) {
		this.usageStartMonth = usageStartMonth;
	}

	public Integer getUsageEndMonth() {
		return usageEndMonth;
	}

	public void setUsageEndMonth(Integer usageEndMonth) {
		this.usageEndMonth = usageEndMonth;
	}

	public Boolean getFirstYearOnly() {
		return firstYearOnly;
	}

	public void setFirstYearOnly(Boolean firstYearOnly) {
		this.firstYearOnly = firstYearOnly;
	}

	public Integer getUsesPerTowel() {
		return usesPerTowel;
	}

	public void setUsesPerTowel(Integer usesPerTowel) {
		this.usesPerTowel = usesPerTowel;
	}

	public Boolean getReplacementKit() {
		return replacementKit;
	}

	public void setReplacementKit(Boolean replacementKit) {
		this.replacementKit = replacementKit;
	}

	public Integer getRequestedMaxInterval() {
		// Null is reported as 0, so callers can do arithmetic on the result directly; toString
		// prints the raw field and may show null.
		return requestedMaxInterval == null ? 0 : requestedMaxInterval;
	}

	public void setRequestedMaxInterval(Integer requestedMaxInterval) {
		this.requestedMaxInterval = requestedMaxInterval;
	}

	/**
	 * Public override that delegates to the superclass clone, so callers outside the package can
	 * copy an asset.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}


	@Override
    public final String toString() {
		// Id entries are printed through their getters, so they show the resolved ids (for example
		// the component's id rather than assetComponentId). Dates, parentAssetOrdnum and
		// requestedMaxInterval are printed from the raw fields and may show null.
		return "Asset{" +
                "assetType=" + assetType +
                ", assetConsumableType="+assetConsumableType+
				", assetOrdnum="+ assetOrdnum +
				", parentAssetOrdnum="+ parentAssetOrdnum +
                ", assetComponent=" + assetComponent +
                ", assetConsumable=" + assetConsumable +
                ", assetInstallationDate=" + assetInstallationDate +
                ", assetQuantity=" + assetQuantity +
                ", assetSupplementaryQuantity=" + assetSupplementaryQuantity +
                ", assetConsumableQuantity=" + assetConsumableQuantity +
                ", assetExchangeInterval=" + assetExchangeInterval +
                ", assetCompatibleFlag=" + assetCompatibleFlag +
                ", assetRequestIntervalFlag=" + assetRequestIntervalFlag +
                ", additional=" + additional +
                ", assetParentQuotationId=" + this.getAssetParentQuotationId() +
                ", assetComponentId=" + this.getAssetComponentId() +
                ", groupId=" + groupId +
				", consumableId=" + this.getConsumableId() +
                ", consumableTypeId=" + this.getConsumableTypeId() +
                ", assetMeasurementUnitId=" + this.getAssetMeasurementUnitId() +
				", subsystemId=" + subsystemId +
				", requestedMilkingsNumber=" + requestedMilkingsNumber +
				", firstDeliveryDate=" + firstDeliveryDate +
                ", entityId=" + this.getEntityId() +
				", cleaningVolume=" + cleaningVolume +
				", disinfectionVolume=" + disinfectionVolume +
				", cleaningIntervalChoice=" + cleaningIntervalChoice +
				", cleaningInterval=" + cleaningInterval +
				", componentName=" + componentName +
				", consumptionMultiplier=" + consumptionMultiplier +
				", dynamic=" + dynamicallyAdded +
				", usageStartMonth=" + usageStartMonth +
				", usageEndMonth=" + usageEndMonth +
				", firstYearOnly=" + firstYearOnly+
				", usesPerTowel=" + usesPerTowel+
				", replacementKit=" + replacementKit+
				", requestedMaxInterval=" + requestedMaxInterval+
                '}';
    }
}
