/*
 * Describes one extra article line on a quotation as a serializable Lombok bean equal by id alone.
 * It holds what the article is, its quantity and price, its delivery schedule and its discount and
 * interest flags.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(of = { "id" })
public class QuotationAdditionalArticleRestModel implements Serializable {
    
    private static final long serialVersionUID = 8401114436729466743L;
    
    // The order of these fields fixes the parameter order of the generated all-args constructor,
    // so moving a field shifts every caller's arguments.
    protected Integer id;
    protected Integer quotationId;
    protected Integer entityTypeId;
    protected Integer frequencyUnitId;
    protected Integer groupId;
    protected Integer entityId;
    protected Integer originalEntityId;
    protected String articleNumber;
    protected String articleName;
    // Unlike the Integer ids, these int fields start at 0 and can never hold null.
    protected int articleQuantity;
    protected BigDecimal articlePrice;
    protected int deliveryInterval;
    protected String deliveryVisits;
    protected LocalDate deliveryDate;
    protected String shortName;
    protected boolean applyDiscount;
    protected boolean applyInterest;
    protected boolean systemDealerPrice;
    protected Integer countVisits;
    protected Date created;
    protected Integer createdBy;
    protected Date updated;
    protected Integer updatedBy;
    protected int version;

}
