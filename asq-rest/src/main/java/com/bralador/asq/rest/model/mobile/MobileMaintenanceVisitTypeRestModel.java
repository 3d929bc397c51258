/*
 * Describes a maintenance visit type for mobile clients: its name, recurrence interval and whether
 * an initial visit is allowed.
 */
package com.bralador.asq.rest.model.mobile;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@AllArgsConstructor
@NoArgsConstructor
public class MobileMaintenanceVisitTypeRestModel implements Serializable {

    private static final long serialVersionUID = 2262554493660303430L;

    private String name;
    /**
     * Paired with visitFrequencyUnit, which gives its unit.
     */
    private Integer visitFrequency;
    private String visitFrequencyUnit;
    private String visitFrequencyUnitDescription;
    private Boolean initialVisitAllowed;

}
