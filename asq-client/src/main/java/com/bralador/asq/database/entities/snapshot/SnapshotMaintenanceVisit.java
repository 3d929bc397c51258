/*
 * Holds a copy of one maintenance visit's values tied to a snapshot id. It is filled either from a
 * live Visit through the two-argument constructor or from a REST model through init, and read back
 * through Lombok-generated accessors. Both paths set the same copied fields, so a new field needs
 * a line in each. Only init also sets the inherited id. Identity rests on that id alone: equals
 * and hashCode ignore every copied value, while toString prints all of them.
 */
package com.bralador.asq.database.entities.snapshot;

import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.database.entities.Visit;
import com.bralador.asq.rest.model.user.SnapshotMaintenanceVisitRestModel;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.TemporalUtils;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

@NoArgsConstructor
@Data
public class SnapshotMaintenanceVisit extends SyncEntity implements Serializable {

    /**
     * Fixed so serialized forms stay readable after recompiling; changing it makes previously
     * serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = -4716454983774199554L;


    private Long snapshotId;

    private Long visitId;

    private Long visitTypeId;

    /**
     * Boxed, unlike the primitive flags below, so it can hold null as well as true or false.
     */
    private Boolean visitCompleted;

    private Date visitDate;

    private BigDecimal visitLaborTime;

    private Integer visitCompletedFrequency;

    private Integer assetOrdnum;

    private Integer subsystemId;

    private Integer actualPumpRunningHours;

    private Integer actualCompressorRunningHours;

    /**
     * Primitive, so it reads false until one of the fill paths sets it.
     */
    private boolean reducedTest;

    /**
     * The visit and its visit type must be non-null, or the type-id read throws
     * NullPointerException. The id is not set here, so equals and hashCode use whatever id the
     * superclass already holds.
     */
    public SnapshotMaintenanceVisit(Visit visit, Long snapshotId) {
        this.snapshotId = snapshotId;
        this.visitId = visit.getId();
        this.visitTypeId = visit.getVisitType().getTypeId();
        this.visitCompleted = visit.getVisitCompleted();
        this.visitDate = visit.getVisitDate();
        this.visitLaborTime = visit.getVisitLaborTime();
        this.visitCompletedFrequency = visit.getVisitCompletedFrequency();
        this.assetOrdnum = visit.getAssetOrdnum();
        this.subsystemId = visit.getSubsystemId();
        this.actualPumpRunningHours = visit.getActualPumpRunningHours();
        this.actualCompressorRunningHours = visit.getActualCompressorRunningHours();
        this.reducedTest = visit.isReducedTest();
        this.reducedTestDate = visit.getReducedTestDate();
        this.fullTest = visit.isFullTest();
        this.fullTestDate = visit.getFullTestDate();
        this.downtime = visit.isDowntime();
        this.actualServiceDate = visit.getActualServiceDate();
        this.transferIncompleteTasks = visit.isTransferIncompleteTasks();
    }

    private Date reducedTestDate;

    private boolean fullTest;

    private Date fullTestDate;

    private boolean downtime;

    private Date actualServiceDate;

    private boolean transferIncompleteTasks;

    /**
     * Overwrites this object from a REST model, including the id; a null argument leaves every
     * field as it was. Date fields go through TemporalUtils.asDate, Long ids through
     * NumericUtils.getLong, and the rest are assigned as given.
     */
    public void init(SnapshotMaintenanceVisitRestModel value){
        if (value != null) {
            id = NumericUtils.getLong(value.getId());
            snapshotId = NumericUtils.getLong(value.getSnapshotId());
            visitId = NumericUtils.getLong(value.getId());
            visitTypeId = NumericUtils.getLong(value.getVisitTypeId());
            visitCompleted = value.isVisitCompleted();
            visitDate = TemporalUtils.asDate(value.getVisitDate());
            visitLaborTime = value.getVisitLaborTime();
            visitCompletedFrequency = value.getVisitCompletedFrequency();
            assetOrdnum = value.getAssetOrdnum();
            subsystemId = value.getSubsystemId();
            actualPumpRunningHours = value.getActualPumpRunningHours();
            actualCompressorRunningHours = value.getActualCompressorRunningHours();
            reducedTest = value.isReducedTest();
            reducedTestDate = TemporalUtils.asDate(value.getReducedTestDate());
            fullTest = value.isFullTest();
            fullTestDate = TemporalUtils.asDate(value.getFullTestDate());
            downtime = value.isDowntime();
            actualServiceDate = TemporalUtils.asDate(value.getActualServiceDate());
            transferIncompleteTasks = value.isTransferIncompleteTasks();
        }
    }

    // A subsystem id of 0 means no subsystem
    public Integer getSubsystemId() {
        // The field keeps the stored value and only the read maps it: 0 gives null, 7 gives 7, and
        // null stays null.
        return subsystemId != null && subsystemId.intValue() == 0 ? null : subsystemId;
    }

    @Override
    public int hashCode() {
        // Uses only id, to match equals: 13 * 8 = 104 plus id.hashCode(). For example, id 5 gives
        // 109 and a null id gives 104.
        int prime = 13;
        int result = 8;
        result = prime * result + (id == null ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact class, so a subclass instance is never equal to this one even with
        // the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SnapshotMaintenanceVisit other = (SnapshotMaintenanceVisit) obj;
        // Only ids are compared, so two objects with null ids are equal whatever their other
        // fields hold.
        return Objects.equals(id, other.id);
    }

    @Override
    public String toString() {
        // Reads the raw subsystemId field, so a stored 0 prints as 0 rather than the null the
        // getter returns.
        return "SnapshotMaintenanceVisit{id=" + id + ", snapshotId=" + snapshotId + ", visitId=" + visitId
                + ", visitTypeId=" + visitTypeId + ", visitCompleted=" + visitCompleted + ", visitDate=" + visitDate
                + ", visitLaborTime=" + visitLaborTime + ", visitCompletedFrequency=" + visitCompletedFrequency
                + ", assetOrdnum=" + assetOrdnum + ", subsystemId=" + subsystemId + ", actualPumpRunningHours="
                + actualPumpRunningHours + ", actualCompressorRunningHours=" + actualCompressorRunningHours
                + ", reducedTest=" + reducedTest + ", reducedTestDate=" + reducedTestDate + ", fullTest=" + fullTest
                + ", fullTestDate=" + fullTestDate + ", downtime=" + downtime + ", actualServiceDate="
                + actualServiceDate + ", transferIncompleteTasks=" + transferIncompleteTasks + "}";
    }

}
