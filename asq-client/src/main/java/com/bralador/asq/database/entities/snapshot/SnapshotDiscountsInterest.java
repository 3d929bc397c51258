/*
 * Stores the discount and interest settings of one snapshot as a flat record. It is filled either
 * from a DiscountInterest together with a snapshot id, or from a SnapshotDiscountInterestRestModel
 * through init. Equality and hashing use only the inherited id.
 */
package com.bralador.asq.database.entities.snapshot;

import com.bralador.asq.database.entities.DiscountInterest;
import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.rest.model.user.SnapshotDiscountInterestRestModel;
import com.bralador.asq.utils.NumericUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

public class SnapshotDiscountsInterest extends SyncEntity implements Serializable {
    
    private static final long serialVersionUID = 2381942494031600985L;

    private Long        snapshotId;
    private Integer     discountInterestType;
    private Boolean     showDiscount;
    private BigDecimal  discount;
    private BigDecimal  interest;
    private Boolean     dealerFlag;
    private BigDecimal  fixedDiscount;

    public SnapshotDiscountsInterest(){
    }
    
    /**
     * The discountInterest argument is dereferenced at once, so null throws a
     * NullPointerException. Every value is copied field for field, and the inherited id is not
     * assigned here.
     */
    public SnapshotDiscountsInterest(DiscountInterest discountInterest, Long snapshotId) {
        this.snapshotId         = snapshotId;
        this.discountInterestType  = discountInterest.getDiscountInterestType();
        // The source exposes this as isShowDiscount, and the value lands in a boxed Boolean.
        this.showDiscount       = discountInterest.isShowDiscount();
        this.discount           = discountInterest.getDiscount();
        this.interest           = discountInterest.getInterest();
        this.dealerFlag         = discountInterest.getDealerFlag();
        this.fixedDiscount      = discountInterest.getFixedDiscount();
    }

    /**
     * Does nothing for a null rest model. Otherwise it replaces every field, including the id that
     * equals and hashCode depend on.
     */
    public void init(SnapshotDiscountInterestRestModel restModel) {
        if (restModel != null) {
            this.id = NumericUtils.getLong(restModel.getId());
            this.snapshotId = NumericUtils.getLong(restModel.getSnapshotId());
            this.discountInterestType = restModel.getDiscountInterestType();
            this.showDiscount = restModel.isShowDiscount();
            this.discount = restModel.getDiscount();
            this.interest = restModel.getInterest();
            // The rest model's isDealerFlag maps onto dealerFlag.
            this.dealerFlag = restModel.isDealerFlag();
            this.fixedDiscount = restModel.getFixedDiscount();
        }
    }

    public Long getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(Long snapshotId) {
        this.snapshotId = snapshotId;
    }

    public Integer getDiscountInterestType() {
        return discountInterestType;
    }

    public void setDiscountInterestType(Integer discountInterestType) {
        this.discountInterestType = discountInterestType;
    }

    public Boolean getShowDiscount() {
        return showDiscount;
    }

    public void setShowDiscount(Boolean showDiscount) {
        this.showDiscount = showDiscount;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getInterest() {
        return interest;
    }

    public void setInterest(BigDecimal interest) {
        this.interest = interest;
    }

    public Boolean getDealerFlag() {
        return dealerFlag;
    }

    public void setDealerFlag(Boolean dealerFlag) {
        this.dealerFlag = dealerFlag;
    }

    public BigDecimal getFixedDiscount() {
        return fixedDiscount;
    }

    public void setFixedDiscount(BigDecimal fixedDiscount) {
        this.fixedDiscount = fixedDiscount;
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
        SnapshotDiscountsInterest other = (SnapshotDiscountsInterest) obj;
        return Objects.equals(this.id, other.id);
    }

    @Override
    public String toString() {
        // Lists the id first and then each field in declaration order.
        return "SnapshotDiscountsInterest{" + "id=" + this.id +", snapshotId=" + this.snapshotId + ", discountInterestType=" + this.discountInterestType
                + ", showDiscount=" + this.showDiscount + ", discount=" + this.discount
                + ", interest=" + this.interest + ", dealerFlag=" + this.dealerFlag
                + ", fixedDiscount=" + this.fixedDiscount + "}";
    }
    
    
    

}
