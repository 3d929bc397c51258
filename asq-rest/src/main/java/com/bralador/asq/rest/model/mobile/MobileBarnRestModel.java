/*
 * Serializable barn holder for mobile payloads: a name, BigDecimal longitude and latitude and a
 * nested address, all of which @Data compares in equals.
 */
package com.bralador.asq.rest.model.mobile;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MobileBarnRestModel implements Serializable {

    private static final long serialVersionUID = -7113634307602424537L;

    private String name;
    private BigDecimal longitude;
    private BigDecimal latitude;
    private MobileAddressRestModel address;
}
