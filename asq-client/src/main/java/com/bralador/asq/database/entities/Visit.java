/*
 * Represents a service visit under a parent quotation, with its type, dates, running hours, test
 * results, notes and an ordered list of tasks. The parent quotation and the visit type can each be
 * held as an object or as a bare id, and the id getters prefer the object's id when one is set.
 * addTask is the path that links a new task back to this visit and stamps it with the current
 * parent quotation id. Date fields are read and written through TemporalUtils.safeCopyOfDate.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class Visit extends SyncEntity implements Serializable {

    /**
     * An explicit value stops Java serialization from computing a new one whenever the class
     * changes.
     */
    private static final long serialVersionUID = -8640326561775680704L;

    /**
     * Final and never replaced, so a list obtained from getTaskList stays current; insertion order
     * is kept, which getFirstTask depends on.
     */
    private final List<VisitTask> taskList = new ArrayList<>();

    @Setter
    private Quotation visitParentQuotation;

    private VisitType visitType;

    private Boolean visitCompleted;

    private Integer visitCompletedFrequency;

    private Date visitDate;

    @Setter
    private Long visitParentQuotationId;

    private Long visitTypeId;

    private BigDecimal visitLaborTime;

    private Date actualServiceDate;

    @Setter
    @Getter
    private Integer assetOrdnum;

    @Setter
    private Integer subsystemId;

    @Setter
    @Getter
    private Integer actualPumpRunningHours;
    
    @Setter
    @Getter
    private Integer actualCompressorRunningHours;

    @Setter
    @Getter
    private boolean reducedTest;
    
    private Date reducedTestDate;

    @Setter
    @Getter
    private boolean fullTest;
    
    private Date fullTestDate;
    
    @Setter
    @Getter
    private String notes;
    
    @Getter
    private Integer visitTime;
    
    @Setter
    @Getter
    private boolean downtime;
    
    @Setter
    @Getter
    private boolean transferIncompleteTasks;

    public final Quotation getVisitParentQuotation() {
        return visitParentQuotation;
    }

    public final Long getVisitParentQuotationId() {
        // The linked quotation's id wins: with a quotation of id 7 set and visitParentQuotationId
        // 3, this returns 7; with no quotation object it returns 3.
        return (visitParentQuotation == null) ? visitParentQuotationId : visitParentQuotation.getId();
    }

    public final VisitType getVisitType() {
        return visitType;
    }

    public final void setVisitType(VisitType visitType) {
        this.visitType = visitType;
    }

    public Long getVisitTypeId() {
        // Same rule as the parent quotation id: a set VisitType supplies the id, otherwise
        // visitTypeId is returned.
        return (visitType == null) ? visitTypeId : visitType.getTypeId();
    }

    public final void setVisitTypeId(Long visitTypeId) {
        this.visitTypeId = visitTypeId;
    }

    public final Boolean getVisitCompleted() {
        return visitCompleted;
    }

    public final void setVisitCompleted(Boolean visitCompleted) {
        this.visitCompleted = visitCompleted;
    }

    public final Date getVisitDate() {
        // Reads and writes go through TemporalUtils.safeCopyOfDate, as for the other date fields;
        // toString prints the raw field instead.
        return TemporalUtils.safeCopyOfDate(visitDate);
    }

    public final void setVisitDate(Date visitDate) {
        this.visitDate = TemporalUtils.safeCopyOfDate(visitDate);
    }

    public BigDecimal getVisitLaborTime() {
        return visitLaborTime;
    }

    public final void setVisitLaborTime(BigDecimal visitLaborTime) {
        this.visitLaborTime = visitLaborTime;
    }

    public final Date getActualServiceDate() {
        return TemporalUtils.safeCopyOfDate(actualServiceDate);
    }
    
    public final void setActualServiceDate(Date actualServiceDate) {
        this.actualServiceDate = TemporalUtils.safeCopyOfDate(actualServiceDate);
    }


    public final Integer getVisitCompletedFrequency() {
        return visitCompletedFrequency;
    }

    public final void setVisitCompletedFrequency(Integer visitCompletedFrequency) {
        this.visitCompletedFrequency = visitCompletedFrequency;
    }

    public Integer getAssetOrdnum() {
        return assetOrdnum;
    }

    // A subsystem id of 0 means no subsystem
    public Integer getSubsystemId() {
        // The null check comes first because comparing a null Integer with 0 would unbox it and
        // throw; 0 gives null, 5 gives 5 and null stays null, while toString still prints the raw
        // 0.
        return subsystemId != null && subsystemId == 0 ? null : subsystemId;
    }
    
    public Integer getActualCompressorRunningHours() {
        return actualCompressorRunningHours;
    }
    
    public boolean isReducedTest() {
        return reducedTest;
    }
    
    public Date getReducedTestDate() {
        return TemporalUtils.safeCopyOfDate(reducedTestDate);
    }
    
    public void setReducedTestDate(Date reducedTestDate) {
        this.reducedTestDate = TemporalUtils.safeCopyOfDate(reducedTestDate);
    }
    
    public boolean isFullTest() {
        return fullTest;
    }
    
    public Date getFullTestDate() {
        return TemporalUtils.safeCopyOfDate(fullTestDate);
    }
    
    public void setFullTestDate(Date fullTestDate) {
        this.fullTestDate = TemporalUtils.safeCopyOfDate(fullTestDate);
    }
    
    public String getNotes() {
        return notes;
    }
    
    public final Integer getVisitTime() {
        return visitTime;
    }

    public final void setVisitTime(Integer visitTime) {
        this.visitTime = visitTime;
    }
   
    
    public final void removeTask(VisitTask rec) {
        // List.remove(Object) drops only the first element equal to rec and ignores a task that is
        // absent; the visit link set by addTask is left on the task.
        taskList.remove(rec);
    }

    public final List<VisitTask> getTaskList() {
        // Returns the live list, so adding to it directly skips the visit and quotation links that
        // addTask sets.
        return taskList;
    }

    public final VisitTask getFirstTask() {
        // List.getFirst throws on an empty list, so the empty case is answered with null first.
        if (taskList.isEmpty()) {
            return null;
        }
        return taskList.getFirst();
    }

    public final VisitTask addTask() {
        VisitTask task = new VisitTask();
        task.setVisit(this);
        // Copied once at creation, so a parent quotation set later does not update tasks already
        // added.
        task.setQuotationId(getVisitParentQuotationId());
        taskList.add(task);
        return task;
    }

    public final String visitTaskString() {
        // Two tasks A and B give a newline, "Visit Tasks:A", then a newline and nine spaces before
        // B; nothing follows the last task, an empty list yields only the heading, and null
        // entries print as #NULL#.
        String separator = "\n         ";

        StringBuilder result = new StringBuilder();
        for (Iterator<VisitTask> it = getTaskList().iterator(); it.hasNext(); ) {
            VisitTask o = it.next();
            result.append(o != null ? o.toString() : "#NULL#");
            if (it.hasNext()) {
                result.append(separator);
            }
        }

        return "\nVisit Tasks:" + result.toString();
    }

    @Override
    public final String toString() {
        // Uses getVisitParentQuotationId so a linked quotation's id is shown, but leaves out the
        // task list, which visitTaskString renders separately.
        return "Visit{" + "visitId=" + getId() + ", parentQuotationId=" + getVisitParentQuotationId()
                + ", visitDate=" + visitDate + ", visitType=" + visitType
                + ", visitLaborTime=" + visitLaborTime + ", visitTime=" + visitTime
                + ", visitCompletedFrequency=" + visitCompletedFrequency + ", visitCompleted=" + visitCompleted
                + ", actualServiceDate=" + actualServiceDate + ", assetOrdnum=" + assetOrdnum
                + ", subsystemId=" + subsystemId + ", actualPumpRunningHours=" + actualPumpRunningHours 
                + ", actualCompressorRunningHours=" + actualCompressorRunningHours
                + ", reducedTest=" + reducedTest
                + ", reducedTestDate=" + reducedTestDate + ", fullTest=" + fullTest + ", fullTestDate=" + fullTestDate
                + ", notes=" + notes + ", downtime=" + downtime + ", transferIncompleteTasks=" + transferIncompleteTasks + "}";
    }
}
