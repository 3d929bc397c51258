/*
 * Holds one asset row of a snapshot: a flat record of an asset's component, quantities,
 * consumable, cleaning and usage settings, tagged with the snapshotId it belongs to. A record is
 * filled in one of two ways. The Asset constructor copies every property from a live Asset and
 * leaves the inherited id alone. init copies a SnapshotAssetRestModel, id included, converting ids
 * through NumericUtils and dates through TemporalUtils. equals and hashCode rest only on the
 * inherited id, so two records with the same id compare equal whatever their other fields hold.
 */
package com.bralador.asq.database.entities.snapshot;

import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.rest.model.user.SnapshotAssetRestModel;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

/**
 * Extends SyncEntity, which supplies the id field read by init, equals, hashCode and toString;
 * being Serializable, adding, removing or retyping fields changes the serialized form that
 * serialVersionUID guards.
 */
public class SnapshotAsset extends SyncEntity implements Serializable {
    /** Le numéro de série. */
    private static final long serialVersionUID = 7216267743745751128L;


    /**
     * Every field is a boxed type, so null stands for a value that was never set and stays
     * distinct from zero or false; nothing in this class checks ranges or required values.
     */
    private Long snapshotId;
    /**
     * Dates are held as mutable java.util.Date; see the constructor, init and the date accessors
     * for how each path stores them.
     */
    private Date installationDate;
    private Long componentId;
    private Integer ordnum;
    /**
     * Filled from Asset.getParentAssetOrdnum, and in init from the model's getParentAssetOrdnum,
     * while ordnum comes from getAssetOrdnum on both sources.
     */
    private Integer parentOrdnum;
    private Long groupId;
    private Integer assetType;
    private Long consumableId;
    private Long consumableTypeId;
    private Long measurementUnitId;
    private BigDecimal quantity;
    private BigDecimal supplementaryQuantity;
    private BigDecimal consumableQuantity;
    private Long subsystemId;
    private Integer compatibleFlag;
    private Integer requestIntervalFlag;
    /**
     * Filled from getEntityId on an Asset but from getAssetEntityId on the rest model, so the two
     * sources name this value differently.
     */
    private Long entityId;
    private Integer exchangeInterval;
    private Boolean additional;
    private Date firstDeliveryDate;
    private Integer requestedMilkingsNumber;
    /**
     * cleaningIntervalChoice and cleaningInterval are stored independently; nothing here keeps one
     * consistent with the other.
     */
    private Integer cleaningIntervalChoice;
    private Integer cleaningInterval;
    private BigDecimal cleaningVolume;
    private BigDecimal disinfectionVolume;
    /**
     * Stored next to componentId, so a snapshot keeps the name its source held at copy time; this
     * class never looks it up again.
     */
    private String componentName;
    private BigDecimal consumptionMultiplier;
    private Boolean dynamicallyAdded;
    /**
     * usageStartMonth and usageEndMonth are stored as given; no range or ordering between them is
     * checked here.
     */
    private Integer usageStartMonth;
    private Integer usageEndMonth;
    private Boolean firstYearOnly;
    private Integer usesPerTowel;
    private Integer requestedMaxInterval;


    /**
     * Leaves every field declared here null; callers then fill the record through init or the
     * setters.
     */
    public SnapshotAsset() {
    }

    /**
     * Copies each property of the given Asset and stamps it with snapshotId. The inherited id is
     * never read from the asset. A null asset throws NullPointerException at the first getter
     * call, after snapshotId has already been assigned.
     */
    public SnapshotAsset(final Asset asset, final Long snapshotId) {


        this.snapshotId = snapshotId;
        // Both date values pass through TemporalUtils.safeCopyOfDate; the BigDecimal, String and
        // boxed values are assigned exactly as the asset returns them.
        this.installationDate = TemporalUtils.safeCopyOfDate(asset.getAssetInstallationDate());
        this.componentId = asset.getAssetComponentId();
        this.ordnum = asset.getAssetOrdnum();
        this.parentOrdnum = asset.getParentAssetOrdnum();
        this.groupId = asset.getGroupId();
        this.assetType = asset.getAssetType();
        this.consumableId = asset.getConsumableId();
        this.consumableTypeId = asset.getConsumableTypeId();
        this.measurementUnitId = asset.getAssetMeasurementUnitId();
        this.quantity = asset.getAssetQuantity();
        this.supplementaryQuantity = asset.getAssetSupplementaryQuantity();
        this.consumableQuantity = asset.getAssetConsumableQuantity();
        this.subsystemId = asset.getSubsystemId();
        this.compatibleFlag = asset.getAssetCompatibleFlag();
        this.requestIntervalFlag = asset.getAssetRequestIntervalFlag();
        this.entityId = asset.getEntityId();
        this.exchangeInterval = asset.getAssetExchangeInterval();
        // additional is read through the is-style isAdditional, while dynamicallyAdded and
        // firstYearOnly use get-style accessors on Asset.
        this.additional = asset.isAdditional();
        this.firstDeliveryDate = TemporalUtils.safeCopyOfDate(asset.getFirstDeliveryDate());
        this.requestedMilkingsNumber = asset.getRequestedMilkingsNumber();
        this.cleaningIntervalChoice = asset.getCleaningIntervalChoice();
        this.cleaningInterval = asset.getCleaningInterval();
        this.cleaningVolume = asset.getCleaningVolume();
        this.disinfectionVolume = asset.getDisinfectionVolume();
        this.componentName = asset.getComponentName();
        this.consumptionMultiplier = asset.getConsumptionMultiplier();
        this.dynamicallyAdded = asset.getDynamicallyAdded();
        this.usageStartMonth = asset.getUsageStartMonth();
        this.usageEndMonth = asset.getUsageEndMonth();
        this.firstYearOnly = asset.getFirstYearOnly();
        this.usesPerTowel = asset.getUsesPerTowel();
        this.requestedMaxInterval = asset.getRequestedMaxInterval();
    }


    /**
     * Overwrites this record from a REST model, including the inherited id, which the Asset
     * constructor leaves alone. A null model is ignored and leaves every field as it was. Fields
     * copied directly, such as ordnum or quantity, take the model's value even when it is null. If
     * a conversion throws partway, the fields assigned before it keep their new values.
     */
    public void init(final SnapshotAssetRestModel model) {
        if (model != null) {
            // Id fields are converted with NumericUtils.getLong before being stored as Long;
            // Integer, BigDecimal and String fields are copied directly.
            this.id = NumericUtils.getLong(model.getId());
            this.snapshotId = NumericUtils.getLong(model.getSnapshotId());
            // Model dates are converted with TemporalUtils.asDate, not passed through
            // safeCopyOfDate as in the constructor and setters.
            this.installationDate = TemporalUtils.asDate(model.getAssetInstallationDate());
            this.componentId = NumericUtils.getLong(model.getComponentId());
            this.ordnum = model.getAssetOrdnum();
            this.parentOrdnum = model.getParentAssetOrdnum();
            this.groupId = NumericUtils.getLong(model.getGroupId());
            this.assetType = model.getAssetType();
            this.consumableId = NumericUtils.getLong(model.getConsumableId());
            this.consumableTypeId = NumericUtils.getLong(model.getConsumableTypeId());
            this.measurementUnitId = NumericUtils.getLong(model.getMeasurementUnitId());
            this.quantity = model.getAssetQuantity();
            this.supplementaryQuantity = model.getAssetSupplementaryQuantity();
            this.consumableQuantity = model.getAssetConsumableQuantity();
            this.subsystemId = NumericUtils.getLong(model.getSubsystemId());
            this.compatibleFlag = model.getAssetCompatibleFlag();
            this.requestIntervalFlag = model.getAssetRequestIntervalFlag();
            this.entityId = NumericUtils.getLong(model.getAssetEntityId());
            this.exchangeInterval = model.getAssetExchangeInterval();
            // additional, dynamicallyAdded and firstYearOnly are all read through is-style
            // accessors on the model.
            this.additional = model.isAdditional();
            this.firstDeliveryDate = TemporalUtils.asDate(model.getFirstDeliveryDate());
            this.requestedMilkingsNumber = model.getRequestedMilkingsNumber();
            this.cleaningIntervalChoice = model.getCleaningIntervalChoice();
            this.cleaningInterval = model.getCleaningInterval();
            this.cleaningVolume = model.getCleaningVolume();
            this.disinfectionVolume = model.getDisinfectionVolume();
            this.componentName = model.getComponentName();
            this.consumptionMultiplier = model.getConsumptionMultiplier();
            this.dynamicallyAdded = model.isDynamicallyAdded();
            this.usageStartMonth = model.getUsageStartMonth();
            this.usageEndMonth = model.getUsageEndMonth();
            this.firstYearOnly = model.isFirstYearOnly();
            this.usesPerTowel = model.getUsesPerTowel();
            this.requestedMaxInterval = model.getRequestedMaxInterval();
        }
    }


    public Long getSnapshotId() {
        return this.snapshotId;
    }


    /**
     * Reassigns the owning snapshot; equals and hashCode are unaffected since they read only id.
     */
    public void setSnapshotId(final Long snapshotId) {
        this.snapshotId = snapshotId;
    }


    /**
     * Both date getters and setters pass the value through TemporalUtils.safeCopyOfDate, while
     * every other accessor returns or stores the reference it is given.
     */
    public Date getInstallationDate() {
        return TemporalUtils.safeCopyOfDate(this.installationDate);
    }


    public void setInstallationDate(final Date installationDate) {
        this.installationDate = TemporalUtils.safeCopyOfDate(installationDate);
    }


    public Long getComponentId() {
        return this.componentId;
    }


    public void setComponentId(final Long componentId) {
        this.componentId = componentId;
    }


    public Integer getOrdnum() {
        return this.ordnum;
    }


    public void setOrdnum(final Integer ordnum) {
        this.ordnum = ordnum;
    }


    public Integer getParentOrdnum() {
        return this.parentOrdnum;
    }


    public void setParentOrdnum(final Integer parentOrdnum) {
        this.parentOrdnum = parentOrdnum;
    }


    public Long getGroupId() {
        return this.groupId;
    }


    public void setGroupId(final Long groupId) {
        this.groupId = groupId;
    }


    public Integer getAssetType() {
        return this.assetType;
    }


    public void setAssetType(final Integer assetType) {
        this.assetType = assetType;
    }


    public Long getConsumableId() {
        return this.consumableId;
    }


    public void setConsumableId(final Long consumableId) {
        this.consumableId = consumableId;
    }


    public Long getConsumableTypeId() {
        return this.consumableTypeId;
    }


    public void setConsumableTypeId(final Long consumableTypeId) {
        this.consumableTypeId = consumableTypeId;
    }


    public Long getMeasurementUnitId() {
        return this.measurementUnitId;
    }


    public void setMeasurementUnitId(final Long measurementUnitId) {
        this.measurementUnitId = measurementUnitId;
    }


    /**
     * The stored BigDecimal is returned as is; BigDecimal is immutable, so callers cannot alter
     * this record through it.
     */
    public BigDecimal getQuantity() {
        return this.quantity;
    }


    public void setQuantity(final BigDecimal quantity) {
        this.quantity = quantity;
    }


    public BigDecimal getSupplementaryQuantity() {
        return this.supplementaryQuantity;
    }


    public void setSupplementaryQuantity(final BigDecimal supplementaryQuantity) {
        this.supplementaryQuantity = supplementaryQuantity;
    }


    public BigDecimal getConsumableQuantity() {
        return this.consumableQuantity;
    }


    public void setConsumableQuantity(final BigDecimal consumableQuantity) {
        this.consumableQuantity = consumableQuantity;
    }


    public Long getSubsystemId() {
        return this.subsystemId;
    }


    public void setSubsystemId(final Long subsystemId) {
        this.subsystemId = subsystemId;
    }


    public Integer getCompatibleFlag() {
        return this.compatibleFlag;
    }


    public void setCompatibleFlag(final Integer compatibleFlag) {
        this.compatibleFlag = compatibleFlag;
    }


    public Integer getRequestIntervalFlag() {
        return this.requestIntervalFlag;
    }


    public void setRequestIntervalFlag(final Integer requestIntervalFlag) {
        this.requestIntervalFlag = requestIntervalFlag;
    }


    public Long getEntityId() {
        return this.entityId;
    }


    public void setEntityId(final Long entityId) {
        this.entityId = entityId;
    }


    public Integer getExchangeInterval() {
        return this.exchangeInterval;
    }


    public void setExchangeInterval(final Integer exchangeInterval) {
        this.exchangeInterval = exchangeInterval;
    }


    public Boolean getAdditional() {
        return this.additional;
    }


    public void setAdditional(final Boolean additional) {
        this.additional = additional;
    }


    /**
     * Same treatment as installationDate: reads and writes go through
     * TemporalUtils.safeCopyOfDate.
     */
    public Date getFirstDeliveryDate() {
        return TemporalUtils.safeCopyOfDate(this.firstDeliveryDate);
    }


    public void setFirstDeliveryDate(final Date firstDeliveryDate) {
        this.firstDeliveryDate = TemporalUtils.safeCopyOfDate(firstDeliveryDate);
    }


    public Integer getRequestedMilkingsNumber() {
        return this.requestedMilkingsNumber;
    }


    public void setRequestedMilkingsNumber(final Integer requestedMilkingsNumber) {
        this.requestedMilkingsNumber = requestedMilkingsNumber;
    }


    public Integer getCleaningIntervalChoice() {
        return this.cleaningIntervalChoice;
    }


    public void setCleaningIntervalChoice(final Integer cleaningIntervalChoice) {
        this.cleaningIntervalChoice = cleaningIntervalChoice;
    }


    public Integer getCleaningInterval() {
        return this.cleaningInterval;
    }


    public void setCleaningInterval(final Integer cleaningInterval) {
        this.cleaningInterval = cleaningInterval;
    }


    public BigDecimal getCleaningVolume() {
        return this.cleaningVolume;
    }


    public void setCleaningVolume(final BigDecimal cleaningVolume) {
        this.cleaningVolume = cleaningVolume;
    }


    public BigDecimal getDisinfectionVolume() {
        return this.disinfectionVolume;
    }


    public void setDisinfectionVolume(final BigDecimal disinfectionVolume) {
        this.disinfectionVolume = disinfectionVolume;
    }


    public String getComponentName() {
        return this.componentName;
    }


    public void setComponentName(final String componentName) {
        this.componentName = componentName;
    }


    public BigDecimal getConsumptionMultiplier() {
        return this.consumptionMultiplier;
    }


    public void setConsumptionMultiplier(final BigDecimal consumptionMultiplier) {
        this.consumptionMultiplier = consumptionMultiplier;
    }


    public Boolean getDynamicallyAdded() {
        return this.dynamicallyAdded;
    }


    public void setDynamicallyAdded(final Boolean dynamicallyAdded) {
        this.dynamicallyAdded = dynamicallyAdded;
    }


    public Integer getUsageStartMonth() {
        return this.usageStartMonth;
    }


    public void setUsageStartMonth(final Integer usageStartMonth) {
        this.usageStartMonth = usageStartMonth;
    }


    public Integer getUsageEndMonth() {
        return this.usageEndMonth;
    }


    public void setUsageEndMonth(final Integer usageEndMonth) {
        this.usageEndMonth = usageEndMonth;
    }


    public Boolean getFirstYearOnly() {
        return this.firstYearOnly;
    }


    public void setFirstYearOnly(final Boolean firstYearOnly) {
        this.firstYearOnly = firstYearOnly;
    }


    public Integer getUsesPerTowel() {
        return this.usesPerTowel;
    }


    public void setUsesPerTowel(final Integer usesPerTowel) {
        this.usesPerTowel = usesPerTowel;
    }


    public Integer getRequestedMaxInterval() {
        return this.requestedMaxInterval;
    }


    public void setRequestedMaxInterval(final Integer requestedMaxInterval) {
        this.requestedMaxInterval = requestedMaxInterval;
    }


    /**
     * Hash uses only the inherited id: 13 * 8 + id.hashCode(), which is 104 when id is null; for
     * id 5 the result is 104 + 5 = 109. Keep id unchanged while the record is a HashSet member or
     * HashMap key, since init rewrites it and so changes the hash.
     */
    @Override
    public int hashCode() {
        final int prime = 13;
        int result = 8;
        result = prime * result + (this.id == null ? 0 : this.id.hashCode());
        return result;
    }


    /**
     * Two records are equal when they are of exactly the same class and have equal ids; every
     * other field is ignored. Objects.equals treats two null ids as equal, so any two records with
     * a null id compare equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // getClass rather than instanceof keeps equals symmetric: a subclass instance never equals
        // a plain SnapshotAsset.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final SnapshotAsset other = (SnapshotAsset) obj;
        return Objects.equals(this.id, other.id);
    }


    @Override
    public String toString() {
        // Lists id and then every field in declaration order; dates print from the stored fields
        // directly, not through getInstallationDate or getFirstDeliveryDate.
        return "SnapshotAsset{" + "id=" + this.id + ", snapshotId=" + this.snapshotId + ", installationDate=" + this.installationDate
                + ", componentId=" + this.componentId + ", ordnum=" + this.ordnum + ", parentOrdnum=" + this.parentOrdnum + ", groupId="
                + this.groupId + ", assetType=" + this.assetType + ", consumableId=" + this.consumableId + ", consumableTypeId=" + this.consumableTypeId
                + ", measurementUnitId=" + this.measurementUnitId + ", quantity=" + this.quantity + ", supplementaryQuantity="
                + this.supplementaryQuantity + ", consumableQuantity=" + this.consumableQuantity + ", subsystemId=" + this.subsystemId
                + ", compatibleFlag=" + this.compatibleFlag + ", requestIntervalFlag=" + this.requestIntervalFlag + ", entityId=" + this.entityId
                + ", exchangeInterval=" + this.exchangeInterval + ", additional=" + this.additional + ", firstDeliveryDate="
                + this.firstDeliveryDate + ", requestedMilkingsNumber=" + this.requestedMilkingsNumber + ", cleaningIntervalChoice="
                + this.cleaningIntervalChoice + ", cleaningInterval=" + this.cleaningInterval + ", cleaningVolume=" + this.cleaningVolume
                + ", disinfectionVolume=" + this.disinfectionVolume + ", componentName=" + this.componentName + ", consumptionMultiplier="
                + this.consumptionMultiplier + ", dynamicallyAdded=" + this.dynamicallyAdded + ", usageStartMonth=" + this.usageStartMonth
                + ", usageEndMonth=" + this.usageEndMonth + ", firstYearOnly=" + this.firstYearOnly + ", usesPerTowel=" + this.usesPerTowel
                + ", requestedMaxInterval=" + this.requestedMaxInterval + '}';
    }

}
