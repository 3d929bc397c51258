/*
 * Serializable REST data holder for a measurement unit type: a description and an integer
 * measurementUnitCategory, with Lombok accessors and constructors.
 */
package com.bralador.asq.rest.model.metadata;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class MeasurementUnitTypeRestModel implements Serializable {

    private static final long serialVersionUID = -2095936039712565758L;

    /**
     * Only id decides equality; description and category are ignored by equals and hashCode.
     */
    @EqualsAndHashCode.Include
    protected Integer id;
    protected String description;
    protected Integer measurementUnitCategory;
}
