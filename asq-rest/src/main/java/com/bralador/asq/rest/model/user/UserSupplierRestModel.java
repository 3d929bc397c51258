/*
 * Holds a user's supplier company name, registration number, address and phone numbers as a
 * serializable Lombok bean tied to its user through userId.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Supplier details of a user; equality is based on the id only.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class UserSupplierRestModel implements Serializable {

    private static final long serialVersionUID = 5085422947451017157L;

    /**
     * Equality ignores every other field, so records with the same id match.
     */
    @EqualsAndHashCode.Include
    protected Integer id; // PK

    protected Integer userId;

    protected String companyName;
    protected String companyRegNumber;
    protected String address;
    protected String mainPhone;
    protected String mobilePhone;

}
