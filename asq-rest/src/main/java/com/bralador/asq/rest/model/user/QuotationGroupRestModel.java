/*
 * Serializable bean for a group within a quotation, holding notes, three BigDecimal sums and audit
 * fields. Lombok supplies the accessors, constructors, toString, and equals/hashCode on id only.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Quotation group.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode(of = {"id"})
public class QuotationGroupRestModel implements Serializable {

    private static final long serialVersionUID = -3467499174695403089L;

    protected Integer id;

    protected Integer quotationId;

    protected Integer groupId;

    protected String groupNotes;

    // Equality ignores the sums, so instances with the same id are equal even when their sums
    // differ.
    protected BigDecimal partSum;

    protected BigDecimal consumableSum;

    protected BigDecimal digitalServicesSum;

    // Primitive, so a new instance starts false, and version likewise starts at 0.
    protected boolean forceRequestedInterval;

    protected Date created;

    protected Integer createdBy;

    protected Date updated;

    protected Integer updatedBy;

    protected int version;

}
