/*
 * Holds a supplier company's name, registration number, address and phone numbers for a user;
 * equals and hashCode compare only id.
 */
package com.bralador.asq.database.entities;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class UserSupplier {
    @Getter
    @EqualsAndHashCode.Include
    private Integer id;

    @Getter
    private Integer userId;

    @Getter
    private String companyName;

    @Getter
    private String companyRegNumber;

    @Getter
    private String address;

    @Getter
    private String mainPhone;

    @Getter
    private String mobilePhone;

}
