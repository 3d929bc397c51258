/*
 * Carries one template detergent record as a serializable bean for REST exchange, with Lombok
 * generating accessors, both constructors and equality based on id alone.
 */
package com.bralador.asq.rest.model.template;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * TemplateDetergent DTO (Rest).
 * <p>DTO model should be designed to serialize in some data format (e.g. used for rest services interchange).
 */
@AllArgsConstructor
@Data
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
public class TemplateDetergentRestModel implements Serializable {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 6507766126721655621L;

    /**
     * Only field used by equals and hashCode, so changing it while the object sits in a hash set
     * breaks lookup; fields keep declaration order as all-args constructor parameters.
     */
    protected Integer id;

    protected Integer countryTemplateId;

    protected Integer objectId;

    protected Integer templateId;

    protected Integer detergentId;

    protected Integer appmethodId;

    protected BigDecimal consumptionPerCow;

    protected Integer userMeasurementUnitId;

    protected BigDecimal consumableQuantity;

    protected Integer ordnum;

    protected Integer usageStartMonth;

    protected Integer usageEndMonth;

    protected Integer usageTypeCode;

    protected BigDecimal cleaningVolume;

    protected Boolean firstYearOnly;

    protected Integer dilutionRateId;

    /**
     * Primitive, so it defaults to false rather than null, and its Lombok getter is
     * isOverrideSchedule.
     */
    protected boolean overrideSchedule;

    /**
     * Primitive, so it defaults to zero rather than null.
     */
    protected int drumsDeliveredPerYear;

}
