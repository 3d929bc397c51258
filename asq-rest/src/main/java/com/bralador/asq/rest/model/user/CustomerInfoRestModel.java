/*
 * Serializable holder that groups six SystemInfoRestModel values under one customer id. Lombok
 * generates the accessors and constructors, and equality uses only customerId.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class CustomerInfoRestModel implements Serializable {

    private static final long serialVersionUID = 4651271116623863185L;

    @EqualsAndHashCode.Include
    private Integer customerId;
    /**
     * These fields are private, unlike those in the other models, so all access goes through the
     * generated getters and setters.
     */
    private SystemInfoRestModel vms;
    private SystemInfoRestModel cms;
    private SystemInfoRestModel feeding;
    private SystemInfoRestModel cooling;
    private SystemInfoRestModel signed;
    private SystemInfoRestModel expired;

}
