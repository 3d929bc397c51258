/*
 * Serializable value holder for one detergent line of a quotation, with Lombok-generated
 * accessors, toString, id-based equality and constructors.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@AllArgsConstructor
public class QuotationDetergentRestModel implements Serializable {

    private static final long serialVersionUID = 8393265883806711851L;

    protected Integer id;
    protected Integer quotationId;
    protected Integer detergentId;
    protected Integer appmethodId;
    protected Integer userMeasurementUnitId;
    protected Integer dilutionRateId;
    protected BigDecimal consumptionPerCow;
    protected BigDecimal consumableQuantity;
    protected Integer exchangeInterval;
    /**
     * Primitive fields such as this one start at 0 or false after the no-arguments constructor,
     * whereas the Integer, BigDecimal, LocalDate and Date fields start null.
     */
    protected int ordnum;
    protected LocalDate firstDeliveryDate;
    protected Integer usageStartMonth;
    protected Integer usageEndMonth;
    protected int usageTypeCode;
    protected BigDecimal cleaningVolume;
    protected boolean firstYearOnly;
    protected LocalDate useUntilDate;
    protected boolean overrideSchedule;
    protected int drumsDeliveredPerYear;
    protected Date created;
    protected Integer createdBy;
    protected Date updated;
    protected Integer updatedBy;
    protected int version;

}
