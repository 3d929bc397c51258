/*
 * Carries discount, interest and fixed-discount amounts for a quotation, along with a
 * show-discount flag and a dealer flag. The Lombok-generated equals and hashCode use only
 * quotationId and discountInterestType, and ignore the amounts and any SyncEntity state. The
 * getters and setters for the amounts turn null into BigDecimal.ZERO, so callers can do arithmetic
 * without null checks.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = false, of = {"quotationId", "discountInterestType"})
public class DiscountInterest extends SyncEntity implements Serializable {
    private static final long serialVersionUID = -5540339762252900153L;

    @Setter
    @Getter
    private Long quotationId;

    @Setter
    @Getter
    private Integer discountInterestType;

    @Setter
    private Boolean showDiscount;

    @Setter
    @Getter
    private Boolean dealerFlag;

    private BigDecimal discount;

    private BigDecimal interest;

    private BigDecimal fixedDiscount;

    public DiscountInterest(DiscountInterest discountInterest) {
        // The copy is detached from any quotation because quotationId is cleared. It will not
        // equal its source under the generated equals until a quotation id is set, even though
        // every other value matches.
        quotationId = null;
        discountInterestType = discountInterest.getDiscountInterestType();
        showDiscount = discountInterest.isShowDiscount();
        // Values are copied through the getters, so null amounts in the source arrive here as
        // ZERO.
        discount = discountInterest.getDiscount();
        interest = discountInterest.getInterest();
        dealerFlag = discountInterest.getDealerFlag();
        fixedDiscount = discountInterest.getFixedDiscount();
    }

    public DiscountInterest() {
        super();
        showDiscount = false;
        discount = BigDecimal.ZERO;
        interest = BigDecimal.ZERO;
        dealerFlag = true;
        fixedDiscount = BigDecimal.ZERO;
    }

    public Boolean isShowDiscount() {
        return showDiscount;
    }

    public BigDecimal getDiscount() {
        return discount == null ? BigDecimal.ZERO : discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount == null ? BigDecimal.ZERO : discount;
    }

    public BigDecimal getInterest() {
        return interest == null ? BigDecimal.ZERO : interest;
    }

    public void setInterest(BigDecimal interest) {
        this.interest = interest == null ? BigDecimal.ZERO : interest;
    }

    public BigDecimal getFixedDiscount() {
        return fixedDiscount == null ? BigDecimal.ZERO : fixedDiscount;
    }

    public void setFixedDiscount(BigDecimal fixedDiscount) {
        this.fixedDiscount = fixedDiscount == null ? BigDecimal.ZERO : fixedDiscount;
    }
}
