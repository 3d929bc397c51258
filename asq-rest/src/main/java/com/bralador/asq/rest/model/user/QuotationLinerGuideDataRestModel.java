/*
 * Serializable bean pairing a quotation with a liner guide parameter value held in integer,
 * boolean and timestamp fields. Lombok generates the accessors, constructors and toString.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Quotation liner guide data.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode(of = {"quotationId", "linerGuideParameterId"})
public class QuotationLinerGuideDataRestModel implements Serializable {

    private static final long serialVersionUID = -8048725124005131882L;

    // Equality uses only this field and linerGuideParameterId, so the value fields never affect
    // equals or hashCode.
    protected Integer quotationId;

    protected Integer linerGuideParameterId;

    protected Integer valueInteger;

    protected Boolean valueBoolean;

    protected Date valueTimestamp;

}
