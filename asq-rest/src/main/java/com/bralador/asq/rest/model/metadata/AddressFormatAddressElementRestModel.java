/*
 * Equality and the hash cover the pair of ids, so the same format and element pair counts once in
 * a set; there is no separate id field.
 */
package com.bralador.asq.rest.model.metadata;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Link between an address format and one of its address elements. This is a DTO.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = { "addressFormatId", "addressElementId" })
public class AddressFormatAddressElementRestModel implements Serializable {

    private static final long serialVersionUID = -400285018695818942L;

    protected Integer addressFormatId;
    protected Integer addressElementId;
}
