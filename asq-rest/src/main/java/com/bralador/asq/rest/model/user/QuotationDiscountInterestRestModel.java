/*
 * Serializable value holder for the discount and interest settings of a quotation; Lombok supplies
 * its accessors, toString and constructors.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@AllArgsConstructor
public class QuotationDiscountInterestRestModel implements Serializable {

    private static final long serialVersionUID = 2336907870513963683L;

    protected Integer id;
    protected Integer quotationId;
    /**
     * With the no-arguments constructor this type code starts at 0 and the boolean flags start at
     * false.
     */
    protected int discountInterestType;
    protected boolean showDiscount;
    protected BigDecimal discount;
    protected BigDecimal interest;
    protected boolean dealerFlag;
    protected BigDecimal fixedDiscount;
    protected Date created;
    protected Integer createdBy;
    protected Date updated;
    protected Integer updatedBy;
    protected int version;

}
