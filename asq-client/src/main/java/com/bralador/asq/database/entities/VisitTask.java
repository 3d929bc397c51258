/*
 * Holds one task of a visit, tying together a visit, a component, a service task, a part, a group
 * and a subsystem, along with part quantity and price, interval settings, ordering numbers and
 * status flags. Each of those six links, plus the part currency, is kept twice: as the related
 * object and as a raw id field. Every such id getter returns the object's id when the object is
 * set and falls back to the raw id otherwise. Equality and hashing use the related objects plus
 * refTaskId and assetOrdnum, never the raw ids. The update timestamp passes through
 * TemporalUtils.safeCopyOfTimestamp on both read and write, and can also be set from a Long.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Objects;

/**
 * The class for the visit tasks -> each visit task is bound to
 * an asset (component), a service task and a part.
 * 
 * Project: com.bralador.asq
 */
public class VisitTask extends SyncEntity implements Serializable {
    
    private static final long serialVersionUID = 5200205511637151251L;

    /**
     * Related objects; when one is non-null, its id takes precedence over the matching raw id
     * field below in the id getters.
     */
    private Visit visit;
    private Component component;
    private ServiceTask serviceTask;
    private Part part;
    private Grouping group;
    private Subsystem subsystem;
    private Integer partQuantity;
    private BigDecimal partPrice;
    private Currency partCurrency;
    private Integer recommendedInterval;
    private Long recommendedFrequencyUnitId;
    private Integer agreedInterval;
    private Long agreedFrequencyUnitId;

    // FKs
    private Long visitId;
    private Long componentId;
    private Long taskId;
    private Long partId;
    private Long partCurrencyId;
    private Long groupId;
    private Long subsystemId;
    /**
     * Unlike the other ids, quotationId has no related object and is returned exactly as stored.
     */
    private Long quotationId;

    private Integer groupOrdnum;
    private Integer subsystemOrdnum;
    /**
     * Starts at 0 rather than null, so two fresh tasks match on this field in equals; the setter
     * can still set it to null.
     */
    private Integer assetOrdnum=0;
    private Integer refTaskId;
    private Integer taskPriority;
    private String taskModule;
    private String taskStatus;
    /**
     * Primitive flags, so they default to false and can never be null.
     */
    private boolean done;
    private boolean transferred;
    private String transferredComments;
    private String comments;
    private Timestamp taskUpdated;

    public Visit getVisit() {
        return visit;
    }

    public void setVisit(Visit visit) {
        this.visit = visit;
    }

    public Long getVisitId() {
        // The raw visitId is read only while visit is null, so setVisitId has no visible effect
        // while a visit is attached. Example: visitId 7 with an attached visit whose id is 9
        // yields 9.
        return (visit == null) ? visitId : visit.getId();
    }

    public void setVisitId(Long visitId) {
        this.visitId = visitId;
    }

    public Component getComponent() {
        return component;
    }

    public void setComponent(Component component) {
        this.component = component;
    }

    public Long getComponentId() {
        // Same precedence as getVisitId: the component's id hides componentId whenever a component
        // is set.
        return (component == null) ? componentId : component.getComponentId();
    }

    public void setComponentId(Long componentId) {
        this.componentId = componentId;
    }

    public ServiceTask getServiceTask() {
        return serviceTask;
    }

    public void setServiceTask(ServiceTask serviceTask) {
        this.serviceTask = serviceTask;
    }

    public Long getTaskId() {
        return (serviceTask == null) ? taskId : serviceTask.getId();
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Part getPart() {
        return part;
    }

    public void setPart(Part part) {
        this.part = part;
    }

    public Long getPartId() {
        return (part == null) ? partId : part.getPartId();
    }

    public void setPartId(Long partId) {
        this.partId = partId;
    }

    public boolean hasPart() {
        // True only when a Part object is attached and its id is non-null; a raw partId set
        // through setPartId alone still yields false, even though getPartId would return it.
        return (part != null) ? (part.getPartId() != null) : false;
    }
    
    public Integer getPartQuantity() {
        return partQuantity;
    }

    public void setPartQuantity(Integer partQuantity) {
        this.partQuantity = partQuantity;
    }

    public BigDecimal getPartPrice() {
        return partPrice;
    }

    public void setPartPrice(BigDecimal partPrice) {
        this.partPrice = partPrice;
    }

    public Currency getPartCurrency() {
        return partCurrency;
    }

    public void setPartCurrency(Currency partCurrency) {
        this.partCurrency = partCurrency;
    }

    public Long getPartCurrencyId() {
        // Same precedence rule: a partCurrencyId stored while partCurrency is set is ignored here.
        return (partCurrency == null) ? partCurrencyId : partCurrency.getCurrencyId();
    }

    public void setPartCurrencyId(Long partCurrencyId) {
        this.partCurrencyId = partCurrencyId;
    }

    public Grouping getGroup() {
        return group;
    }

    public void setGroup(Grouping group) {
        this.group = group;
    }

    public Long getGroupId() {
        return (group == null) ? groupId : group.getGroupingId();
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Subsystem getSubsystem() {
        return subsystem;
    }

    public void setSubsystem(Subsystem subsystem) {
        this.subsystem = subsystem;
    }

    public Long getSubsystemId() {
        return (subsystem == null) ? subsystemId : subsystem.getSubsystemId();
    }

    public void setSubsystemId(Long subsystemId) {
        this.subsystemId = subsystemId;
    }

    public Integer getRecommendedInterval() {
        return recommendedInterval;
    }

    public void setRecommendedInterval(Integer recommendedInterval) {
        this.recommendedInterval = recommendedInterval;
    }
    
    public Integer getAgreedInterval() {
        return agreedInterval;
    }

    public void setAgreedInterval(Integer agreedInterval) {
        this.agreedInterval = agreedInterval;
    }

    public Integer getGroupOrdnum() {
        return groupOrdnum;
    }

    public void setGroupOrdnum(Integer groupOrdnum) {
        this.groupOrdnum = groupOrdnum;
    }

    public Integer getSubsystemOrdnum() {
        return subsystemOrdnum;
    }

    public void setSubsystemOrdnum(Integer subsystemOrdnum) {
        this.subsystemOrdnum = subsystemOrdnum;
    }
    
    public Integer getAssetOrdnum() {
        return assetOrdnum;
    }

    public void setAssetOrdnum(Integer assetOrdnum) {
        this.assetOrdnum = assetOrdnum;
    }
    
    public Integer getRefTaskId() {
        return refTaskId;
    }

    public void setRefTaskId(Integer refTaskId) {
        this.refTaskId = refTaskId;
    }

    public Integer getTaskPriority() {
        return taskPriority;
    }

    public void setTaskPriority(Integer taskPriority) {
        this.taskPriority = taskPriority;
    }

    public String getTaskModule() {
        return taskModule;
    }

    public void setTaskModule(String taskModule) {
        this.taskModule = taskModule;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public boolean isTransferred() {
        return transferred;
    }

    public void setTransferred(boolean transferred) {
        this.transferred = transferred;
    }

    public String getTransferredComments() {
        return transferredComments;
    }

    public void setTransferredComments(String transferredComments) {
        this.transferredComments = transferredComments;
    }

    @Override
    public int hashCode() {
        // Mixes the same eight fields that equals compares, so equal tasks hash alike; the raw ids
        // are left out, so tasks with no objects attached that differ only in raw ids share a hash
        // and are equal. Changing any of these fields while the task sits in a hash-based
        // collection makes later lookups for it fail.
        int hash = 5;
        // Each step multiplies by 73 and adds the field's hash, with Objects.hashCode giving 0 for
        // null; with every object null and assetOrdnum 0, the result is 5 times 73 to the eighth
        // power, wrapped to int.
        hash = 73 * hash + Objects.hashCode(this.visit);
        hash = 73 * hash + Objects.hashCode(this.component);
        hash = 73 * hash + Objects.hashCode(this.serviceTask);
        hash = 73 * hash + Objects.hashCode(this.part);
        hash = 73 * hash + Objects.hashCode(this.group);
        hash = 73 * hash + Objects.hashCode(this.subsystem);
        hash = 73 * hash + Objects.hashCode(this.refTaskId);
        hash = 73 * hash + Objects.hashCode(this.assetOrdnum);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj==null) return false;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain VisitTask.
        if (getClass() != obj.getClass()) return false;
        
        final VisitTask other = (VisitTask) obj;
        // Related objects are compared with their own equals, so the outcome depends on how those
        // classes define equality.
        if (!Objects.equals(this.visit, other.visit)) return false;
        if (!Objects.equals(this.component, other.component)) return false;
        if (!Objects.equals(this.serviceTask, other.serviceTask)) return false;
        if (!Objects.equals(this.part, other.part)) return false;
        if (!Objects.equals(this.group, other.group)) return false;
        if (!Objects.equals(this.subsystem, other.subsystem)) return false;
        if (!Objects.equals(this.refTaskId, other.refTaskId)) return false;
        if (!Objects.equals(this.assetOrdnum, other.assetOrdnum)) return false;
        return true;
    }

    public final Long getRecommendedFrequencyUnitId() {
        return recommendedFrequencyUnitId;
    }

    public final void setRecommendedFrequencyUnitId(Long recommendedFrequencyUnitId) {
        this.recommendedFrequencyUnitId = recommendedFrequencyUnitId;
    }

    public final Long getAgreedFrequencyUnitId() {
        return agreedFrequencyUnitId;
    }

    public final void setAgreedFrequencyUnitId(Long agreedFrequencyUnitId) {
        this.agreedFrequencyUnitId = agreedFrequencyUnitId;
    }

    /**
     * @return the quotationId
     */
    public Long getQuotationId() {
        return quotationId;
    }

    /**
     * @param quotationId the quotationId to set
     */
    public void setQuotationId(Long quotationId) {
        this.quotationId = quotationId;
    }

    /**
     * @return the taskUpdated
     */
    public Timestamp getTaskUpdated() {
        // Both read and write go through TemporalUtils.safeCopyOfTimestamp, while toString prints
        // the field directly without it.
        return TemporalUtils.safeCopyOfTimestamp(taskUpdated);
    }

    /**
     * @param taskUpdated the taskUpdated to set
     */
    public void setTaskUpdated(Timestamp taskUpdated) {
        this.taskUpdated = TemporalUtils.safeCopyOfTimestamp(taskUpdated);
    }
    
    /**
     * @param taskUpdated the taskUpdated to set
     */
    public void setTaskUpdated(Long taskUpdated) {
        // Treats the Long as milliseconds since the epoch, per the Timestamp(long) constructor,
        // and maps null to null, skipping safeCopyOfTimestamp. A bare null literal matches both
        // overloads and will not compile without a cast that picks one.
        this.taskUpdated = (taskUpdated==null) ? null : new Timestamp(taskUpdated);
    }

    @Override
    public final String toString() {
        // Ids are printed through the getters, so they show the attached object's id when there is
        // one. Visit, group and subsystem appear only as ids, while component, serviceTask, part
        // and partCurrency are also printed whole.
        return "VisitTask{" + "partQuantity=" + partQuantity + ", recommendedInterval=" + recommendedInterval
                + ", recommendedFrequencyUnitId=" + recommendedFrequencyUnitId + ", agreedInterval=" + agreedInterval
                + ", agreedFrequencyUnitId=" + agreedFrequencyUnitId + ", visitId=" + getVisitId() + ", quotationId="
                + quotationId + ", componentId=" + getComponentId() + ", component=" + component + ", taskId=" + getTaskId()
                + ", serviceTask=" + serviceTask + ", partId=" + getPartId() + ", part=" + part
                + ", partCurrencyId=" + getPartCurrencyId() + ", partPrice=" + partPrice + ", partCurrency=" + partCurrency
                + ", groupId=" + getGroupId() + ", subsystemId=" + getSubsystemId()
                + ", groupOrdnum=" + groupOrdnum + ", subsystemOrdnum=" + subsystemOrdnum + ", assetOrdnum=" + assetOrdnum 
                + ", refTaskId=" + refTaskId
                + ", taskPriority=" + taskPriority + ", taskModule=" + taskModule + ", taskStatus=" + taskStatus
                + ", done=" + done + ", comments=" + comments + ", transferred=" + transferred + ", transferredComments=" + transferredComments
                + ", taskUpdated=" + taskUpdated + '}';
    }

}
