/*
 * Holds one detergent line of a snapshot as a flat record of ids and values, detached from the
 * linked objects of a quotation detergent. It is filled in one of two ways: by the constructor,
 * which reads a QuotationDetergent and turns its nested detergent, application method and usage
 * type code into plain ids, or by init, which reads a SnapshotDetergentRestModel. Identity comes
 * only from the inherited id, which equals and hashCode compare, so the entity needs its id before
 * it goes into a hash set or map. The two date fields pass through TemporalUtils.safeCopyOfDate in
 * their getter and setter.
 */
package com.bralador.asq.database.entities.snapshot;

import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.rest.model.user.SnapshotDetergentRestModel;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

public class SnapshotDetergent extends SyncEntity implements Serializable {
    
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -1223019751412308444L;

    /**
     * Taken as given from the constructor argument or the rest model, never from the source
     * detergent.
     */
    private Long               snapshotId;
    /**
     * Left null when the source QuotationDetergent has no detergent.
     */
    private Long               detergentId;
    /**
     * Left null when the source QuotationDetergent has no application method.
     */
    private Long               applicationMethodId;
    private BigDecimal         consumptionPerCow;
    private Long               userMeasurementUnitId;
    private BigDecimal         consumableQuantity;
    private Integer            exchangeInterval;
    private Integer            ordnum;
    
    private Date               firstDeliveryDate;
    private Integer            usageStartMonth;
    private Integer            usageEndMonth;
    /**
     * Holds only the id of the usage type code, so a null code in the source leaves this null.
     */
    private Integer            usageTypeCodeId;
    private BigDecimal         cleaningVolume;
    private Boolean            firstYearOnly;
    private Long               dilutionRateId;
    private Date               useUntilDate;
    /**
     * Primitive, so a record built with the no-arg constructor starts at false, while the boxed
     * fields start at null.
     */
    private boolean            overrideSchedule;
    /**
     * Primitive like overrideSchedule, so it starts at 0 rather than null.
     */
    private int                drumsDeliveredPerYear;
    
    public SnapshotDetergent(){
    }
    
    /**
     * The detergent argument is dereferenced at once, so passing null throws a
     * NullPointerException. The inherited id is not assigned here, so a new snapshot row has
     * whatever id SyncEntity gives it until one is set.
     */
    public SnapshotDetergent(QuotationDetergent detergent, Long snapshotId) {
        this.snapshotId = snapshotId;
        // Each nested object is checked before its id is read, so a partly filled quotation
        // detergent still copies and the missing ids stay null.
        if(detergent.getDetergent() != null)
            this.detergentId        = detergent.getDetergent().getDetergentId();
        if(detergent.getApplicationMethod() != null)
            this.applicationMethodId= detergent.getApplicationMethod().getId();
        this.consumptionPerCow      = detergent.getConsumptionPerCow();
        this.userMeasurementUnitId  = detergent.getUserMeasurementUnitId();
        this.consumableQuantity     = detergent.getConsumableQuantity();
        this.exchangeInterval       = detergent.getExchangeInterval();
        this.ordnum                 = detergent.getOrdnum();
        
        // Unlike the other fields, this date goes through the same safeCopyOfDate call that its
        // getter and setter use.
        this.firstDeliveryDate      = TemporalUtils.safeCopyOfDate( detergent.getFirstDeliveryDate());
        this.usageStartMonth        = detergent.getUsageStartMonth();
        this.usageEndMonth          = detergent.getUsageEndMonth();
        // Without this guard, a detergent with no usage type code would throw on getId().
        if(detergent.getUsageTypeCode() != null) {
            this.usageTypeCodeId        = detergent.getUsageTypeCode().getId();
        }
        this.cleaningVolume         = detergent.getCleaningVolume();
        this.firstYearOnly          = detergent.getFirstYearOnly();
        this.dilutionRateId         = detergent.getDilutionRateId();
        this.useUntilDate           = detergent.getUseUntilDate();
        this.overrideSchedule       = detergent.isOverrideSchedule();
        this.drumsDeliveredPerYear  = detergent.getDrumsDeliveredPerYear();
    }
    
    
    /**
     * A null rest model leaves every field as it was. Otherwise every field is overwritten,
     * including the inherited id. That changes the result of equals and hashCode, so the object
     * must not sit in a hash set or map while init runs.
     */
    public void init(SnapshotDetergentRestModel restModel) {
        if (restModel != null) {
            this.id = NumericUtils.getLong(restModel.getId());
            this.snapshotId = NumericUtils.getLong(restModel.getSnapshotId());
            this.detergentId = NumericUtils.getLong(restModel.getDetergentId());
            // The rest model names this value appmethodId.
            this.applicationMethodId = NumericUtils.getLong(restModel.getAppmethodId());
            this.consumptionPerCow = restModel.getConsumptionPerCow();
            this.userMeasurementUnitId = NumericUtils.getLong(restModel.getUserMeasurementUnitId());
            this.consumableQuantity = restModel.getConsumableQuantity();
            this.exchangeInterval = restModel.getExchangeInterval();
            this.ordnum = restModel.getOrdnum();
            // Dates are converted from the rest model's form by TemporalUtils.asDate.
            this.firstDeliveryDate = TemporalUtils.asDate(restModel.getFirstDeliveryDate());
            this.usageStartMonth = restModel.getUsageStartMonth();
            this.usageEndMonth = restModel.getUsageEndMonth();
            // The rest model supplies the id directly, so no null check on a nested object is
            // needed here.
            this.usageTypeCodeId = restModel.getUsageTypeCode();
            this.cleaningVolume = restModel.getCleaningVolume();
            this.firstYearOnly = restModel.isFirstYearOnly();
            this.dilutionRateId = NumericUtils.getLong(restModel.getDilutionRateId());
            this.useUntilDate = TemporalUtils.asDate(restModel.getUseUntilDate());
            this.overrideSchedule = restModel.isOverrideSchedule();
            this.drumsDeliveredPerYear = restModel.getDrumsDeliveredPerYear();
         
        }
    }
    public Long getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(Long snapshotId) {
        this.snapshotId = snapshotId;
    }

    public Long getDetergentId() {
        return detergentId;
    }

    public void setDetergentId(Long detergentId) {
        this.detergentId = detergentId;
    }

    public Long getApplicationMethodId() {
        return applicationMethodId;
    }

    public void setApplicationMethodId(Long applicationMethodId) {
        this.applicationMethodId = applicationMethodId;
    }

    public BigDecimal getConsumptionPerCow() {
        return consumptionPerCow;
    }

    public void setConsumptionPerCow(BigDecimal consumptionPerCow) {
        this.consumptionPerCow = consumptionPerCow;
    }

    public Long getUserMeasurementUnitId() {
        return userMeasurementUnitId;
    }

    public void setUserMeasurementUnitId(Long userMeasurementUnitId) {
        this.userMeasurementUnitId = userMeasurementUnitId;
    }

    public BigDecimal getConsumableQuantity() {
        return consumableQuantity;
    }

    public void setConsumableQuantity(BigDecimal consumableQuantity) {
        this.consumableQuantity = consumableQuantity;
    }

    public Integer getExchangeInterval() {
        return exchangeInterval;
    }

    public void setExchangeInterval(Integer exchangeInterval) {
        this.exchangeInterval = exchangeInterval;
    }

    public Integer getOrdnum() {
        return ordnum;
    }

    public void setOrdnum(Integer ordnum) {
        this.ordnum = ordnum;
    }

    public Date getFirstDeliveryDate() {
        // Reads go through safeCopyOfDate, as getUseUntilDate does too.
        return TemporalUtils.safeCopyOfDate( firstDeliveryDate);
    }

    public void setFirstDeliveryDate(Date firstDeliveryDate) {
        // Writes go through the same call, so stored dates and returned dates are handled alike.
        this.firstDeliveryDate = TemporalUtils.safeCopyOfDate( firstDeliveryDate);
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

    public Integer getUsageTypeCodeId() {
        return usageTypeCodeId;
    }

    public void setUsageTypeCodeId(Integer usageTypeCode) {
        this.usageTypeCodeId = usageTypeCode;
    }

    public BigDecimal getCleaningVolume() {
        return cleaningVolume;
    }

    public void setCleaningVolume(BigDecimal cleaningVolume) {
        this.cleaningVolume = cleaningVolume;
    }

    public Boolean getFirstYearOnly() {
        return firstYearOnly;
    }

    public void setFirstYearOnly(Boolean firstYearOnly) {
        this.firstYearOnly = firstYearOnly;
    }

    public Long getDilutionRateId() {
        return dilutionRateId;
    }

    public void setDilutionRateId(Long dilutionRateId) {
        this.dilutionRateId = dilutionRateId;
    }

    public Date getUseUntilDate() {
        return TemporalUtils.safeCopyOfDate( useUntilDate);
    }

    public void setUseUntilDate(Date useUntilDate) {
        this.useUntilDate = TemporalUtils.safeCopyOfDate( useUntilDate);
    }

    public boolean isOverrideSchedule() {
        return overrideSchedule;
    }

    public void setOverrideSchedule(boolean overrideSchedule) {
        this.overrideSchedule = overrideSchedule;
    }

    public int getDrumsDeliveredPerYear() {
        return drumsDeliveredPerYear;
    }

    public void setDrumsDeliveredPerYear(int drumsDeliveredPerYear) {
        this.drumsDeliveredPerYear = drumsDeliveredPerYear;
    }

    @Override
    public int hashCode() {
        final int prime = 13;
        int result = 8;
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The class must match exactly, so an instance of a subclass never equals an instance of
        // this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SnapshotDetergent other = (SnapshotDetergent) obj;
        return Objects.equals(this.id, other.id);
    }

    @Override
    public String toString() {
        // Reads the date fields directly rather than through their getters, and prints every field
        // in declaration order after the id.
        return "SnapshotDetergent{" + "id=" + this.id +", snapshotId=" + this.snapshotId +
                ", detergentId=" + this.detergentId + ", applicationMethodId="
                + this.applicationMethodId + ", consumptionPerCow=" + this.consumptionPerCow
                + ", userMeasurementUnitId=" + this.userMeasurementUnitId
                + ", consumableQuantity=" + this.consumableQuantity + ", exchangeInterval="
                + this.exchangeInterval + ", ordnum=" + this.ordnum
                + ", firstDeliveryDate=" + this.firstDeliveryDate
                + ", usageStartMonth=" + this.usageStartMonth
                + ", usageEndMonth=" + this.usageEndMonth
                + ", usageTypeCodeId=" + this.usageTypeCodeId
                + ", cleaningVolume=" + this.cleaningVolume
                + ", firstYearOnly=" + this.firstYearOnly + ", dilutionRateId="
                + this.dilutionRateId + ", useUntilDate=" + this.useUntilDate
                + ", overrideSchedule=" + this.overrideSchedule
                + ", drumsDeliveredPerYear=" + this.drumsDeliveredPerYear
                + "}";
    }

}
