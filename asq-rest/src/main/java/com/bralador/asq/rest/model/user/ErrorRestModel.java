/*
 * Serializable Lombok record of an error tied to a user, customer and quotation, holding a type
 * code, message and creation time; equality uses id alone.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ErrorRestModel implements Serializable {

    private static final long serialVersionUID = -187093747926018174L;

    // equality is based on the id only
    @EqualsAndHashCode.Include
    protected Integer id;

    protected Integer userId;
    protected Integer customerId;
    protected Integer quotationId;

    /**
     * Primitive, so an unset type reads as 0.
     */
    protected int errorType;
    protected String errorMsg;

    protected Date created;
}
