/*
 * Serializable address holder for mobile payloads; @Data compares all five fields in equals and
 * hashCode, and the all-args constructor takes them in declared order.
 */
package com.bralador.asq.rest.model.mobile;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MobileAddressRestModel implements Serializable {

    private static final long serialVersionUID = -911433021973108049L;

    private String streetAddress;
    private String streetAddress2;
    private String city;
    private String zipCode;
    private String country;
}
