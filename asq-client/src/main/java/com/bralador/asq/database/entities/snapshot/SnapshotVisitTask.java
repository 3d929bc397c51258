package com.bralador.asq.database.entities.snapshot;

import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.database.entities.VisitTask;
import com.bralador.asq.rest.model.user.SnapshotVisitTaskRestModel;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.TemporalUtils;
import com.bralador.asq.utils.XMLDateUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Objects;

/**
 * Point-in-time copy of a visit task, tied to a snapshot. Identity rests only on the inherited id;
 * none of the task fields take part in equals or hashCode.
 */
public class SnapshotVisitTask extends SyncEntity implements Serializable {

    /**
     * Changing this value makes previously serialized instances unreadable, since deserialization
     * checks it.
     */
    private static final long serialVersionUID = -8029916201008012904L;

    private Long               snapshotId;
    /**
     * From a VisitTask this holds the snapshot visit id passed in, not the source task's own
     * visit; from a rest model it takes the maintenance visit id.
     */
    private Long               visitId;

    private Long               componentId;

    private Long               taskId;

    private Long               partId;

    private Integer            partQuantity;

    private BigDecimal         partPrice;

    private Long               partCurrencyId;

    private Long               groupId;

    private Long               subsystemId;

    private Integer            recommendedInterval;

    private Long               recommendedFrequencyUnitId;

    private Integer            agreedInterval;

    private Long               agreedFrequencyUnitId;

    private Integer            groupOrdnum;

    private Integer            subsystemOrdnum;

    private Integer            assetOrdnum;

    /**
     * Held as Integer, unlike the other ids, which are Long; both the constructor and init assign
     * it as given, without NumericUtils.
     */
    private Integer            refTaskId;

    private Integer            taskPriority;

    private String             taskModule;

    private String             taskStatus;

    /**
     * Primitive, so it defaults to false; the constructor and init both overwrite it
     * unconditionally.
     */
    private boolean            done;

    private boolean            transferred;

    private String             transferredComments;

    private Timestamp          taskUpdated;

    /**
     * Instantiates a new SnapshotVisitTask.
     */
    public SnapshotVisitTask() {
        // Leaves every field null and both flags false until init or the setters fill them.
        super();
    }

    /**
     * Create a SnapshotVisitTask from a VisitTask
     *
     * @param i_visitTask the visit task
     * @param i_snapshotId the snapshot
     * @param i_snapshotVisitId the snapshot visit
     */
    public SnapshotVisitTask(VisitTask i_visitTask, Long i_snapshotId, Long i_snapshotVisitId) {
        // The inherited id is not set here, so the new snapshot row does not reuse the visit
        // task's identity. The caller supplies both the snapshot and snapshot visit ids.
        super();
        snapshotId = i_snapshotId;
        visitId = i_snapshotVisitId;
        componentId = i_visitTask.getComponentId();
        taskId = i_visitTask.getTaskId();
        partId = i_visitTask.getPartId();
        partQuantity = i_visitTask.getPartQuantity();
        partPrice = i_visitTask.getPartPrice();
        partCurrencyId = i_visitTask.getPartCurrencyId();
        groupId = i_visitTask.getGroupId();
        subsystemId = i_visitTask.getSubsystemId();
        recommendedInterval = i_visitTask.getRecommendedInterval();
        recommendedFrequencyUnitId = i_visitTask.getRecommendedFrequencyUnitId();
        agreedInterval = i_visitTask.getAgreedInterval();
        agreedFrequencyUnitId = i_visitTask.getAgreedFrequencyUnitId();
        groupOrdnum = i_visitTask.getGroupOrdnum();
        subsystemOrdnum = i_visitTask.getSubsystemOrdnum();
        assetOrdnum = i_visitTask.getAssetOrdnum();
        refTaskId = i_visitTask.getRefTaskId();
        taskPriority = i_visitTask.getTaskPriority();
        taskModule = i_visitTask.getTaskModule();
        taskStatus = i_visitTask.getTaskStatus();
        done = i_visitTask.isDone();
        transferred = i_visitTask.isTransferred();
        transferredComments = i_visitTask.getTransferredComments();
        // Assigned straight from the source getter, bypassing the setter that the other write
        // paths use.
        taskUpdated = i_visitTask.getTaskUpdated();
    }

    /**
     * Init the snapshot visit task from a rest model
     *
     * @param i_restModel the rest model
     */
    public void init(SnapshotVisitTaskRestModel i_restModel) {
        // A null model leaves the entity unchanged rather than clearing it.
        if (i_restModel != null) {
            // Unlike the copy constructor, this overwrites the id as well. Id-like fields go
            // through NumericUtils.getLong, while quantities, price, intervals and ordering
            // numbers are assigned as given.
            id = NumericUtils.getLong(i_restModel.getId());
            snapshotId = NumericUtils.getLong(i_restModel.getSnapshotId());
            visitId = NumericUtils.getLong(i_restModel.getMaintenanceVisitId());
            componentId = NumericUtils.getLong(i_restModel.getComponentId());
            // The rest model names this service task id; here it is stored as taskId.
            taskId = NumericUtils.getLong(i_restModel.getServiceTaskId());
            partId = NumericUtils.getLong(i_restModel.getPartId());
            partQuantity = i_restModel.getPartQuantity();
            partPrice = i_restModel.getPartPrice();
            partCurrencyId = NumericUtils.getLong(i_restModel.getPartCurrencyId());
            groupId = NumericUtils.getLong(i_restModel.getGroupId());
            subsystemId = NumericUtils.getLong(i_restModel.getSubsystemId());
            recommendedInterval = i_restModel.getRecommendedInterval();
            recommendedFrequencyUnitId = NumericUtils.getLong(i_restModel.getRecommendedFrequencyUnitId());
            agreedInterval = i_restModel.getAgreedInterval();
            agreedFrequencyUnitId = NumericUtils.getLong(i_restModel.getAgreedFrequencyUnitId());
            groupOrdnum = i_restModel.getGroupOrdnum();
            subsystemOrdnum = i_restModel.getSubsystemOrdnum();
            assetOrdnum = i_restModel.getAssetOrdnum();
            refTaskId = i_restModel.getRefTaskId();
            taskPriority = i_restModel.getTaskPriority();
            taskModule = i_restModel.getTaskModule();
            taskStatus = i_restModel.getTaskStatus();
            done = i_restModel.isDone();
            transferred = i_restModel.isTransferred();
            transferredComments = i_restModel.getTransferredComments();
            // The rest model's updated value is converted with XMLDateUtils and assigned directly,
            // not through setTaskUpdated.
            taskUpdated = XMLDateUtils.toTimestamp(i_restModel.getUpdated());
        }
    }

    /**
     * @return the snapshotId
     */
    public Long getSnapshotId() {
        return snapshotId;
    }

    /**
     * @param i_snapshotId the snapshotId to set
     */
    public void setSnapshotId(Long i_snapshotId) {
        snapshotId = i_snapshotId;
    }

    /**
     * @return the visitId
     */
    public Long getVisitId() {
        return visitId;
    }

    /**
     * @param i_visitId the visitId to set
     */
    public void setVisitId(Long i_visitId) {
        visitId = i_visitId;
    }

    /**
     * @return the componentId
     */
    public Long getComponentId() {
        return componentId;
    }

    /**
     * @param i_componentId the componentId to set
     */
    public void setComponentId(Long i_componentId) {
        componentId = i_componentId;
    }

    /**
     * @return the taskId
     */
    public Long getTaskId() {
        return taskId;
    }

    /**
     * @param i_taskId the taskId to set
     */
    public void setTaskId(Long i_taskId) {
        taskId = i_taskId;
    }

    /**
     * @return the partId
     */
    public Long getPartId() {
        return partId;
    }

    /**
     * @param i_partId the partId to set
     */
    public void setPartId(Long i_partId) {
        partId = i_partId;
    }

    /**
     * @return the partQuantity
     */
    public Integer getPartQuantity() {
        return partQuantity;
    }

    /**
     * @param i_partQuantity the partQuantity to set
     */
    public void setPartQuantity(Integer i_partQuantity) {
        partQuantity = i_partQuantity;
    }

    /**
     * @return the partPrice
     */
    public BigDecimal getPartPrice() {
        return partPrice;
    }

    /**
     * @param i_partPrice the partPrice to set
     */
    public void setPartPrice(BigDecimal i_partPrice) {
        partPrice = i_partPrice;
    }

    /**
     * @return the partCurrencyId
     */
    public Long getPartCurrencyId() {
        return partCurrencyId;
    }

    /**
     * @param i_partCurrencyId the partCurrencyId to set
     */
    public void setPartCurrencyId(Long i_partCurrencyId) {
        partCurrencyId = i_partCurrencyId;
    }

    /**
     * @return the groupId
     */
    public Long getGroupId() {
        return groupId;
    }

    /**
     * @param i_groupId the groupId to set
     */
    public void setGroupId(Long i_groupId) {
        groupId = i_groupId;
    }

    /**
     * @return the subsystemId
     */
    public Long getSubsystemId() {
        return subsystemId;
    }

    /**
     * @param i_subsystemId the subsystemId to set
     */
    public void setSubsystemId(Long i_subsystemId) {
        subsystemId = i_subsystemId;
    }

    /**
     * @return the recommendedInterval
     */
    public Integer getRecommendedInterval() {
        return recommendedInterval;
    }

    /**
     * @param i_recommendedInterval the recommendedInterval to set
     */
    public void setRecommendedInterval(Integer i_recommendedInterval) {
        recommendedInterval = i_recommendedInterval;
    }

    /**
     * @return the recommendedFrequencyUnitId
     */
    public Long getRecommendedFrequencyUnitId() {
        return recommendedFrequencyUnitId;
    }

    /**
     * @param i_recommendedFrequencyUnitId the recommendedFrequencyUnitId to set
     */
    public void setRecommendedFrequencyUnitId(Long i_recommendedFrequencyUnitId) {
        recommendedFrequencyUnitId = i_recommendedFrequencyUnitId;
    }

    /**
     * @return the agreedInterval
     */
    public Integer getAgreedInterval() {
        return agreedInterval;
    }

    /**
     * @param i_agreedInterval the agreedInterval to set
     */
    public void setAgreedInterval(Integer i_agreedInterval) {
        agreedInterval = i_agreedInterval;
    }

    /**
     * @return the agreedFrequencyUnitId
     */
    public Long getAgreedFrequencyUnitId() {
        return agreedFrequencyUnitId;
    }

    /**
     * @param i_agreedFrequencyUnitId the agreedFrequencyUnitId to set
     */
    public void setAgreedFrequencyUnitId(Long i_agreedFrequencyUnitId) {
        agreedFrequencyUnitId = i_agreedFrequencyUnitId;
    }

    /**
     * @return the groupOrdnum
     */
    public Integer getGroupOrdnum() {
        return groupOrdnum;
    }

    /**
     * @param i_groupOrdnum the groupOrdnum to set
     */
    public void setGroupOrdnum(Integer i_groupOrdnum) {
        groupOrdnum = i_groupOrdnum;
    }

    /**
     * @return the subsystemOrdnum
     */
    public Integer getSubsystemOrdnum() {
        return subsystemOrdnum;
    }

    /**
     * @param i_subsystemOrdnum the subsystemOrdnum to set
     */
    public void setSubsystemOrdnum(Integer i_subsystemOrdnum) {
        subsystemOrdnum = i_subsystemOrdnum;
    }

    /**
     * @return the assetOrdnum
     */
    public Integer getAssetOrdnum() {
        return assetOrdnum;
    }

    /**
     * @param i_assetOrdnum the assetOrdnum to set
     */
    public void setAssetOrdnum(Integer i_assetOrdnum) {
        assetOrdnum = i_assetOrdnum;
    }

    /**
     * @return the refTaskId
     */
    public Integer getRefTaskId() {
        return refTaskId;
    }

    /**
     * @param i_refTaskId the refTaskId to set
     */
    public void setRefTaskId(Integer i_refTaskId) {
        refTaskId = i_refTaskId;
    }

    /**
     * @return the taskPriority
     */
    public Integer getTaskPriority() {
        return taskPriority;
    }

    /**
     * @param i_taskPriority the taskPriority to set
     */
    public void setTaskPriority(Integer i_taskPriority) {
        taskPriority = i_taskPriority;
    }

    /**
     * @return the taskModule
     */
    public String getTaskModule() {
        return taskModule;
    }

    /**
     * @param i_taskModule the taskModule to set
     */
    public void setTaskModule(String i_taskModule) {
        taskModule = i_taskModule;
    }

    /**
     * @return the taskStatus
     */
    public String getTaskStatus() {
        return taskStatus;
    }

    /**
     * @param i_taskStatus the taskStatus to set
     */
    public void setTaskStatus(String i_taskStatus) {
        taskStatus = i_taskStatus;
    }

    /**
     * @return the done
     */
    public boolean isDone() {
        return done;
    }

    /**
     * @param i_done the done to set
     */
    public void setDone(boolean i_done) {
        done = i_done;
    }

    /**
     * @return the transferred
     */
    public boolean isTransferred() {
        return transferred;
    }

    /**
     * @param i_transferred the transferred to set
     */
    public void setTransferred(boolean i_transferred) {
        transferred = i_transferred;
    }

    /**
     * @return the transferredComments
     */
    public String getTransferredComments() {
        return transferredComments;
    }

    /**
     * @param i_transferredComments the transferredComments to set
     */
    public void setTransferredComments(String i_transferredComments) {
        transferredComments = i_transferredComments;
    }

    /**
     * @return the taskUpdated
     */
    public Timestamp getTaskUpdated() {
        // Timestamp is mutable, so reads and writes both pass through
        // TemporalUtils.safeCopyOfTimestamp. Any new accessor for this field should do the same.
        return TemporalUtils.safeCopyOfTimestamp(this.taskUpdated);
    }

    /**
     * @param i_taskUpdated the taskUpdated to set
     */
    public void setTaskUpdated(Timestamp i_taskUpdated) {
        this.taskUpdated = TemporalUtils.safeCopyOfTimestamp(i_taskUpdated);
    }

    /**
     * @param i_taskUpdated the taskUpdated to set
     */
    public void setTaskUpdated(Long i_taskUpdated) {
        // Takes epoch milliseconds, so 0L becomes 1970-01-01T00:00:00 UTC, and null clears the
        // field. A bare null literal matches both overloads and will not compile without a cast.
        this.taskUpdated = (i_taskUpdated == null) ? null : new Timestamp(i_taskUpdated);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hashes the id alone so that it agrees with equals. A null id gives 13 * 8 + 0 = 104.
        final int prime = 13;
        int result = 8;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so a subclass instance never equals a plain
        // SnapshotVisitTask even with the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SnapshotVisitTask other = (SnapshotVisitTask) obj;
        // Objects.equals treats two null ids as equal, so any two instances that have no id yet
        // compare equal. In a hash set they end up as a single entry.
        return Objects.equals(id, other.id);
    }

    /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
    @Override
    public String toString() {
        // Prints every field, including transferredComments, but reads the taskUpdated field
        // directly rather than through its getter.
        return "SnapshotVisitTask{" + "id=" + id + ", snapshotId=" + snapshotId + ", visitId=" + visitId
               + ", componentId=" + componentId + ", taskId=" + taskId + ", partId=" + partId + ", partQuantity="
               + partQuantity + ", partPrice=" + partPrice + ", partCurrencyId=" + partCurrencyId + ", groupId="
               + groupId + ", subsystemId=" + subsystemId + ", recommendedInterval=" + recommendedInterval
               + ", recommendedFrequencyUnitId=" + recommendedFrequencyUnitId + ", agreedInterval=" + agreedInterval
               + ", agreedFrequencyUnitId=" + agreedFrequencyUnitId + ", groupOrdnum=" + groupOrdnum
               + ", subsystemOrdnum=" + subsystemOrdnum + ", assetOrdnum=" + assetOrdnum + ", refTaskId=" + refTaskId
               + ", taskPriority=" + taskPriority + ", taskModule=" + taskModule + ", taskStatus=" + taskStatus
               + ", done=" + done + ", transferred=" + transferred + ", transferredComments=" + transferredComments
               + ", taskUpdated=" + taskUpdated + "}";
    }

}
