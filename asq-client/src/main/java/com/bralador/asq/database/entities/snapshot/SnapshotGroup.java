/*
 * Stores per-group totals of one snapshot: the grouping id, part, consumable and services sums,
 * and a forceRequestedInterval flag. It can be built from a QuotationGroup, from a snapshot id
 * alone, or with no arguments and then filled through init from a SnapshotGroupRestModel. Equality
 * and hashing use only the inherited id.
 */
package com.bralador.asq.database.entities.snapshot;

import com.bralador.asq.database.entities.QuotationGroup;
import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.rest.model.user.SnapshotGroupRestModel;
import com.bralador.asq.utils.NumericUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

public class SnapshotGroup extends SyncEntity implements Serializable{

    private static final long serialVersionUID = 6792593704696853307L;
    
    private Long        snapshotId;
    private Long        groupingId;
    private BigDecimal  partSum;
    private BigDecimal  consumableSum;
    private BigDecimal  servicesSum;
    /**
     * Primitive, so the snapshot-id-only and no-arg constructors leave it false, while the sums
     * stay null.
     */
    private boolean     forceRequestedInterval;

    public SnapshotGroup(){
    }
    
    /**
     * The source's getters all carry the quo2gro prefix. servicesSum is taken from the digital
     * services sum, and a null quotationGroup throws a NullPointerException.
     */
    public SnapshotGroup(QuotationGroup quotationGroup, Long snapshotId) {
        this.snapshotId = snapshotId;
        this.groupingId = quotationGroup.getQuo2groGroupingId();
        this.partSum = quotationGroup.getQuo2groPartSum();
        this.consumableSum = quotationGroup.getQuo2groConsumableSum();
        this.servicesSum = quotationGroup.getQuo2groDigitalServicesSum();
        this.forceRequestedInterval = quotationGroup.isForceRequestedInterval();
    }
    
    /**
     * Sets only the snapshot link, leaving groupingId and all three sums null until set by setters
     * or init.
     */
    public SnapshotGroup(Long snapshotId){
        this.snapshotId=snapshotId;
    }


    /**
     * No effect for a null rest model. Otherwise the id is replaced too, and the rest model's
     * getGroupId and getDigitalServicesSum feed groupingId and servicesSum.
     */
    public void init(SnapshotGroupRestModel restModel) {
        if (restModel != null) {
            this.id = NumericUtils.getLong(restModel.getId());
            this.snapshotId = NumericUtils.getLong(restModel.getSnapshotId());
            this.groupingId = NumericUtils.getLong(restModel.getGroupId());
            this.partSum = restModel.getPartSum();
            this.consumableSum = restModel.getConsumableSum();
            this.servicesSum = restModel.getDigitalServicesSum();
            this.forceRequestedInterval = restModel.isForceRequestedInterval();
        }
    }

    public Long getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(Long snapshotId) {
        this.snapshotId = snapshotId;
    }

    public Long getGroupingId() {
        return groupingId;
    }

    public void setGroupingId(Long groupingId) {
        this.groupingId = groupingId;
    }

    public BigDecimal getPartSum() {
        return partSum;
    }

    public void setPartSum(BigDecimal partSum) {
        this.partSum = partSum;
    }

    public BigDecimal getConsumableSum() {
        return consumableSum;
    }

    public void setConsumableSum(BigDecimal consumableSum) {
        this.consumableSum = consumableSum;
    }

    public BigDecimal getServicesSum() {
        return servicesSum;
    }

    public void setServicesSum(BigDecimal servicesSum) {
        this.servicesSum = servicesSum;
    }

    public boolean isForceRequestedInterval() {
        return forceRequestedInterval;
    }

    public void setForceRequestedInterval(boolean forceRequestedInterval) {
        this.forceRequestedInterval = forceRequestedInterval;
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        SnapshotGroup other = (SnapshotGroup) obj;
        return Objects.equals(this.id, other.id);
    }



    @Override
    public String toString() {
        return "SnapshotGroup{" + "id=" + this.id
                + ", snapshotId=" + this.snapshotId + ", groupingId=" + this.groupingId
                + ", partSum=" + this.partSum + ", consumableSum=" + this.consumableSum
                + ", servicesSum=" + this.servicesSum + ", forceRequestedInterval=" + this.forceRequestedInterval
                + "}";
    }   

}
