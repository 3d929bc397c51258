/*
 * Serializable farm holder for mobile payloads: a name, BigDecimal longitude and latitude and a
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
public class MobileFarmRestModel implements Serializable {

    private static final long serialVersionUID = -3687591629530785947L;

    private String name;
    private BigDecimal longitude;
    private BigDecimal latitude;
    private MobileAddressRestModel address;
}
