/*
 * Serializable data holder for an address and a parallel set of legal address fields, plus audit
 * fields. Lombok generates the accessors and both constructors, and equality and hash code compare
 * only id.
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
public class AddressRestModel implements Serializable {

    private static final long serialVersionUID = 2766081443193296236L;

    /**
     * Two instances with the same id are equal even when every other field differs, and that
     * includes two instances whose ids are both null.
     */
    @EqualsAndHashCode.Include
    protected Integer id;

    protected String streetAddress;
    protected String streetAddress2;
    protected String city;
    protected String zipCode;
    protected Integer addressCountryId;

    protected String legalStreetAddress;
    protected String legalStreetAddress2;
    protected String legalCity;
    protected String legalZipCode;
    protected Integer legalAddressCountryId;

    /**
     * Defaults to false, and as a boolean its Lombok getter is isSameAsLegalAddress.
     */
    protected boolean sameAsLegalAddress;

    protected Date created;
    protected Integer createdBy;
    protected Date updated;
    protected Integer updatedBy;
    protected int version;
    protected Integer transferId;

}
