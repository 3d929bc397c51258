/*
 * Serializable data holder for a quotation's length, width and import timestamp, keyed by its own
 * id and the owning quotation id. Lombok generates the accessors, toString and both constructors.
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
public class QuotationLinerGuideHerdStdevRestModel implements Serializable {

    private static final long serialVersionUID = -6428113045436233125L;

    protected Integer id;

    protected Integer quotationId;

    /**
     * Length
     */
    protected BigDecimal length;
    /**
     * Width
     */
    protected BigDecimal width;
    /**
     * Imported
     */
    protected Date importedTimestamp;
}
