/*
 * Serializable data holder pairing a quotation and a visit type with a labour time value, plus
 * audit fields. Lombok generates the accessors and constructors.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@AllArgsConstructor
public class QuotationMaintenanceVisitTypeLabourTimeRestModel implements Serializable {


    private static final long serialVersionUID = 4084895250715753611L;
    protected Integer id;
    protected Integer quotationId;
    protected Integer visitTypeId;
    protected BigDecimal visitTypeLaborTime;
    protected Date created;
    protected Integer createdBy;
    protected Date updated;
    protected Integer updatedBy;
    /**
     * The version field is a primitive, so it reads 0 until set.
     */
    protected int version;

}
