/*
 * Serializable data holder for one maintenance visit on a quotation subsystem. It carries visit
 * timing and labour, pump and compressor running hours, reduced and full test flags with their
 * dates, downtime, audit fields and the visit's task list. Lombok generates the accessors,
 * toString and both constructors.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@AllArgsConstructor
public class QuotationMaintenanceVisitRestModel implements Serializable {

    private static final long serialVersionUID = 2625296774035046106L;
    protected Integer id;
    protected Integer quotationId;
    protected Integer subsystemId;
    /**
     * As a primitive, assetOrdnum defaults to 0 rather than null, unlike the Integer ids.
     */
    protected int assetOrdnum;
    protected Integer visitTypeId;
    protected boolean visitCompleted;
    protected LocalDate visitDate;
    protected BigDecimal visitLaborTime;
    protected Integer visitCompletedFrequency;
    protected Integer actualPumpRunningHours;
    protected Integer actualCompressorRunningHours;
    protected boolean reducedTest;
    protected LocalDate reducedTestDate;
    protected boolean fullTest;
    protected LocalDate fullTestDate;
    protected String notes;

    /**
     * Actual Downtime and actualServiceDate
     */
    protected boolean downtime;
    protected LocalDate actualServiceDate;
    protected boolean transferIncompleteTasks;

    protected Date created;
    protected Integer createdBy;
    protected Date updated;
    protected Integer updatedBy;
    protected int version;

    /**
     * The no-arg constructor leaves this as an empty list rather than null, but the all-args
     * constructor stores whatever list is passed, including null.
     */
    protected List<QuotationVisitTaskRestModel> visitTasks = new ArrayList<>();
}
