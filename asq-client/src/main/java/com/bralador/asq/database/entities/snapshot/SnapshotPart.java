/*
 * Holds one quotation part's requested service settings tied to a snapshot id. It is filled either
 * from a QuotationPart through the two-argument constructor or from a REST model through init,
 * with Lombok supplying the accessors. Only init sets the inherited id, and it converts the id,
 * snapshot, part, group, component and frequency-unit values with NumericUtils.getLong. Equality
 * and hashing rest on that id alone, while toString lists every field.
 */
package com.bralador.asq.database.entities.snapshot;

import com.bralador.asq.database.entities.QuotationPart;
import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.rest.model.user.SnapshotPartRestModel;
import com.bralador.asq.utils.NumericUtils;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

@NoArgsConstructor
@Data

public class SnapshotPart extends SyncEntity implements Serializable {


    /**
     * Fixed so serialized forms stay readable after recompiling; changing it breaks
     * deserialization of earlier forms.
     */
    private static final long serialVersionUID = -8938051584138828001L;

    private Long snapshotId;

    private Long partId;

    /**
     * quotationPart must be non-null or the first getter call throws NullPointerException. Values
     * are copied as returned, and the id stays unset here, so equality uses whatever id the
     * superclass already holds.
     */
    public SnapshotPart(QuotationPart quotationPart, Long snapshotId) {
        this.snapshotId = snapshotId;
        this.partId = quotationPart.getPartId();
        this.requestedServiceInterval = quotationPart.getRequestedServiceInterval();
        this.discountPrice = quotationPart.getDiscountPrice();
        this.groupId = quotationPart.getGroupId();
        this.componentId = quotationPart.getComponentId();
        this.assetOrdnum = quotationPart.getAssetOrdnum();
        this.subsystemId = quotationPart.getSubsystemId();
        this.serviceTaskId = quotationPart.getServiceTaskId();
        this.frequencyUnitId = quotationPart.getFrequencyUnitId();
        this.requestedFixedSchedule = quotationPart.getRequestedFixedSchedule();
        this.requestedOneTime = quotationPart.isRequestedOneTime();
        this.requestedMaxInterval = quotationPart.getRequestedMaxInterval();
        this.requestedOptional = quotationPart.isRequestedOptional();
    }

    private Integer requestedServiceInterval;

    private BigDecimal discountPrice;

    private Long groupId;

    private Long componentId;

    private Integer assetOrdnum;

    /**
     * Unlike the maintenance visit entity, there is no getter mapping 0 to null, so a 0 is
     * returned as stored.
     */
    private Integer subsystemId;

    private Integer serviceTaskId;

    private Long frequencyUnitId;

    private String requestedFixedSchedule;

    /**
     * Primitive, like requestedOptional, so it reads false until a fill path sets it.
     */
    private boolean requestedOneTime;

    private Integer requestedMaxInterval;

    private boolean requestedOptional;


    /**
     * Overwrites this object, id included, from a REST model; a null argument leaves all fields
     * unchanged. Fields not passed through NumericUtils.getLong are assigned exactly as the model
     * returns them.
     */
    public void init(SnapshotPartRestModel value){
        if (value != null) {
            id = NumericUtils.getLong(value.getId());
            snapshotId = NumericUtils.getLong(value.getSnapshotId());
            partId = NumericUtils.getLong(value.getPartId());
            requestedServiceInterval = value.getRequestedServiceInterval();
            discountPrice = value.getDiscountPrice();
            groupId = NumericUtils.getLong(value.getGroupId());
            componentId = NumericUtils.getLong(value.getComponentId());
            assetOrdnum = value.getAssetOrdnum();
            subsystemId = value.getSubsystemId();
            serviceTaskId = value.getServiceTaskId();
            frequencyUnitId = NumericUtils.getLong(value.getFrequencyUnitId());
            requestedFixedSchedule = value.getRequestedFixedSchedule();
            requestedOneTime = value.isRequestedOneTime();
            requestedMaxInterval = value.getRequestedMaxInterval();
            requestedOptional = value.isRequestedOptional();
        }
    }

    @Override
    public int hashCode() {
        // Hashes only id, matching equals: 104 plus id.hashCode(). For example, id 12 gives 116
        // and a null id gives 104.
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
        // Requires the exact class, so a subclass instance never equals this one.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SnapshotPart other = (SnapshotPart) obj;
        // Other fields are ignored, so two parts with the same id, or both with null ids, are
        // equal.
        return Objects.equals(id, other.id);
    }

    @Override
    public String toString() {
        // requestedFixedSchedule is the only value wrapped in single quotes, marking it as text in
        // the output.
        return "SnapshotPart{id=" + id + ", snapshotId=" + snapshotId + ", partId=" + partId
                + ", requestedServiceInterval=" + requestedServiceInterval + ", discountPrice=" + discountPrice
                + ", groupId=" + groupId + ", componentId=" + componentId + ", assetOrdnum=" + assetOrdnum
                + ", subsystemId=" + subsystemId + ", serviceTaskId=" + serviceTaskId + ", frequencyUnitId="
                + frequencyUnitId + ", requestedFixedSchedule='" + requestedFixedSchedule + "', requestedOneTime="
                + requestedOneTime + ", requestedMaxInterval=" + requestedMaxInterval + ", requestedOptional="
                + requestedOptional + "}";
    }


}
