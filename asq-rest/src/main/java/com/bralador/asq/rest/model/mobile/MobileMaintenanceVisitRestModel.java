/*
 * Carries one maintenance visit for the mobile REST API as a Lombok bean whose getters, setters
 * and constructors are generated from the fields below. Linked records appear both as ids and as
 * nested models, such as the quotation, visit type and subsystem.
 */
package com.bralador.asq.rest.model.mobile;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@AllArgsConstructor
@NoArgsConstructor
public class MobileMaintenanceVisitRestModel implements Serializable {

    private static final long serialVersionUID = -9042070411693598455L;

    /**
     * Equality and hash code use only this id, so visits with equal ids match even when other
     * fields differ.
     */
    @EqualsAndHashCode.Include
    protected Integer id;
    protected Integer userId;
    protected Integer dataId;
    protected String installationId;
    protected Integer visitId;
    protected Integer parentQuotationId;
    protected MobileQuotationRestModel quotation;
    protected Integer typeId;
    protected MobileMaintenanceVisitTypeRestModel visitType;

    protected Boolean completed;
    protected Date visitDate;
    protected Integer previousVisitId;
    protected Date previousVisitDate;
    protected BigDecimal laborTime;
    protected Integer completedFrequency;
    protected Integer assetOrdnum;
    protected Integer subsystemId;
    protected MobileSubSystemRestModel subSystem;
    protected Integer actualPumpRunningHours;
    protected Integer actualCompressorRunningHours;

    /**
     * These primitive flags default to false, while completed above may stay null.
     */
    protected boolean reducedTest;
    protected Date reducedTestDate;
    protected boolean fullTest;
    protected Date fullTestDate;

    protected String notes;

}
