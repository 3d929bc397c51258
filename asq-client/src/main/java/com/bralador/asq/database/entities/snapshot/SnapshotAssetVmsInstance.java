/*
 * Holds one snapshot row tying an assetOrdnum to a vmsInstanceOrdnum, together with a subsystemId
 * and an excludeSubSystem flag, tagged with its snapshotId. It is filled by the constructor, which
 * copies an AssetVmsInstance and leaves the inherited id alone, or by init, which copies a
 * SnapshotAssetVmsInstanceRestModel including id. equals and hashCode use only that id, as in
 * SnapshotAsset.
 */
package com.bralador.asq.database.entities.snapshot;

import com.bralador.asq.database.entities.AssetVmsInstance;
import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.rest.model.user.SnapshotAssetVmsInstanceRestModel;
import com.bralador.asq.utils.NumericUtils;

import java.io.Serializable;
import java.util.Objects;

public class SnapshotAssetVmsInstance extends SyncEntity implements Serializable {
    /** Le numéro de série. */
    private static final long serialVersionUID = 7211826890825721148L;


    private Long snapshotId;
    private Long subsystemId;
    private Integer assetOrdnum;
    private Integer vmsInstanceOrdnum;
    private Boolean excludeSubSystem;


    public SnapshotAssetVmsInstance() {
    }


    /**
     * Copies the four fields of the given AssetVmsInstance and adds snapshotId; the inherited id
     * is not read. A null argument throws NullPointerException after snapshotId is set.
     */
    public SnapshotAssetVmsInstance(final AssetVmsInstance assetVmsInstance, final Long snapshotId) {


        this.snapshotId = snapshotId;
        this.subsystemId = assetVmsInstance.getSubsystemId();
        this.assetOrdnum = assetVmsInstance.getAssetOrdnum();
        this.vmsInstanceOrdnum = assetVmsInstance.getVmsInstanceOrdnum();
        this.excludeSubSystem = assetVmsInstance.getExcludeSubSystem();
    }


    /**
     * A null model is ignored. Otherwise id, snapshotId and subsystemId are converted with
     * NumericUtils.getLong and the rest copied directly, so a null ordnum in the model clears the
     * stored one.
     */
    public void init(final SnapshotAssetVmsInstanceRestModel model) {
        if (model != null) {
            this.id = NumericUtils.getLong(model.getId());
            this.snapshotId = NumericUtils.getLong(model.getSnapshotId());
            this.subsystemId = NumericUtils.getLong(model.getSubsystemId());
            this.assetOrdnum = model.getAssetOrdnum();
            this.vmsInstanceOrdnum = model.getVmsInstanceOrdnum();
            // The model spells this accessor isExcludeSubsystem with a lower-case s, while the
            // entity uses getExcludeSubSystem.
            this.excludeSubSystem = model.isExcludeSubsystem();
        }
    }


    public Long getSnapshotId() {
        return this.snapshotId;
    }


    public void setSnapshotId(final Long snapshotId) {
        this.snapshotId = snapshotId;
    }


    public Long getSubsystemId() {
        return this.subsystemId;
    }


    public void setSubsystemId(final Long subsystemId) {
        this.subsystemId = subsystemId;
    }


    public Integer getAssetOrdnum() {
        return this.assetOrdnum;
    }


    public void setAssetOrdnum(final Integer assetOrdnum) {
        this.assetOrdnum = assetOrdnum;
    }


    public Integer getVmsInstanceOrdnum() {
        return this.vmsInstanceOrdnum;
    }


    public void setVmsInstanceOrdnum(final Integer vmsInstanceOrdnum) {
        this.vmsInstanceOrdnum = vmsInstanceOrdnum;
    }


    public Boolean getExcludeSubSystem() {
        return this.excludeSubSystem;
    }


    public void setExcludeSubSystem(final Boolean excludeSubSystem) {
        this.excludeSubSystem = excludeSubSystem;
    }


    /**
     * Only id counts: 13 * 8 = 104 for a null id, and 104 + 7 = 111 for id 7.
     */
    @Override
    public int hashCode() {
        final int prime = 13;
        int result = 8;
        result = prime * result + (this.id == null ? 0 : this.id.hashCode());
        return result;
    }


    /**
     * Equal when both are exactly this class with equal ids; two null ids match, and other fields
     * are ignored.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final SnapshotAssetVmsInstance other = (SnapshotAssetVmsInstance) obj;
        return Objects.equals(this.id, other.id);
    }


    @Override
    public String toString() {
        return "SnapshotAssetVmsInstance{" + "id=" + this.id + ", snapshotId=" + this.snapshotId + ", subsystemId=" + this.subsystemId
                + ", assetOrdnum=" + this.assetOrdnum + ", vmsInstanceOrdnum=" + this.vmsInstanceOrdnum + ", excludeSubSystem="
                + this.excludeSubSystem + '}';
    }

}
