/*
 * Serializable value holder for one delivery entry of a quotation; Lombok generates its accessors,
 * toString and both constructors, so it carries data only.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@AllArgsConstructor
public class QuotationDeliveryDataRestModel implements Serializable {

    private static final long serialVersionUID = -5544135440620125932L;

    protected Integer id;
    protected Integer quotationId;
    protected Integer entityTypeId;
    protected String articleNumber;
    protected Integer quantity;
    protected LocalDate deliveryDate;
    protected String countryTranslation;

}
