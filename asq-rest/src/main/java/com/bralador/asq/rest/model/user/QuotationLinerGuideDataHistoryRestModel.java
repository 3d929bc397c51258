/*
 * Serializable bean for one history entry of a quotation's liner guide parameter, identified by
 * quotation, parameter and temporal key, with integer, boolean and timestamp value fields.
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
 * Quotation liner guide data history.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode(of = {"quotationId", "linerGuideParameterId", "temporalKeyId"})
public class QuotationLinerGuideDataHistoryRestModel implements Serializable {

    private static final long serialVersionUID = -7114286668209668456L;

    protected Integer quotationId;

    protected Integer linerGuideParameterId;

    // Part of the equality key, so entries that differ only here stay distinct in sets and maps.
    protected Integer temporalKeyId;

    protected Integer valueInteger;

    protected Boolean valueBoolean;

    protected Date valueTimestamp;

}
