/*
 * Records one service-frequency choice copied from a quotation into a snapshot, and rebuilds it
 * from a REST model. Both paths fill the same eight fields, and only the REST path sets the
 * inherited id, on which equality and hashing depend.
 */
package com.bralador.asq.database.entities.snapshot;

import com.bralador.asq.database.entities.QuotationSfc;
import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.rest.model.user.SnapshotSfcRestModel;
import com.bralador.asq.utils.NumericUtils;

import java.io.Serializable;
import java.util.Objects;

public class SnapshotSfc extends SyncEntity implements Serializable {
	
	private static final long serialVersionUID = 9060584037718518802L;
	private Long snapshotId;
	private Long sfcId;
	private Integer requestedServiceInterval;
	private Long groupId;
	private Integer assetOrdnum;
	private Long frequencyUnitId;
	/**
	 * A primitive, so it defaults to false on the no-argument constructor rather than null like
	 * the other fields.
	 */
	private boolean requestedOneTime;
	private Integer requestedMaxInterval;
	
	public SnapshotSfc() {
	}
	
	/**
	 * Copies each field of qs without conversion, so qs must be non-null; id is left unset and the
	 * new instance compares equal to any other unsaved one.
	 */
	public SnapshotSfc(QuotationSfc qs, Long snapshotId) {
		this.snapshotId = snapshotId;
		this.sfcId = qs.getSfcId();
		this.requestedServiceInterval = qs.getRequestedServiceInterval();
		this.groupId = qs.getGroupId();
		this.assetOrdnum = qs.getAssetOrdnum();
		this.frequencyUnitId = qs.getFrequencyUnitId();
		this.requestedOneTime = qs.isRequestedOneTime();
		this.requestedMaxInterval = qs.getRequestedMaxInterval();
	}
	
	
	/**
	 * A null model leaves the entity unchanged. Otherwise every field is replaced, and the
	 * id-typed values pass through NumericUtils.getLong while the Integer and boolean values are
	 * taken directly.
	 */
	public void init(SnapshotSfcRestModel sm) {
		if (sm != null) {
			this.id = NumericUtils.getLong(sm.getId());
			this.snapshotId = NumericUtils.getLong(sm.getSnapshotId());
			this.sfcId = NumericUtils.getLong(sm.getSfcId());
			this.requestedServiceInterval = sm.getRequestedServiceInterval();
			this.groupId = NumericUtils.getLong(sm.getGroupId());
			this.assetOrdnum = sm.getAssetOrdnum();
			this.frequencyUnitId = NumericUtils.getLong(sm.getFrequencyUnitId());
			// Copied into a primitive, so the REST model supplies a boolean here rather than a
			// nullable value.
			this.requestedOneTime = sm.isRequestedOneTime();
			this.requestedMaxInterval = sm.getRequestedMaxInterval();
		}
	}
	
	public Long getSnapshotId() {
		return snapshotId;
	}
	public void setSnapshotId(Long snapshotId) {
		this.snapshotId = snapshotId;
	}
	public Long getSfcId() {
		return sfcId;
	}
	public void setSfcId(Long sfcId) {
		this.sfcId = sfcId;
	}
	public Integer getRequestedServiceInterval() {
		return requestedServiceInterval;
	}
	public void setRequestedServiceInterval(Integer requestedServiceInterval) {
		this.requestedServiceInterval = requestedServiceInterval;
	}
	public Long getGroupId() {
		return groupId;
	}
	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}
	public Integer getAssetOrdnum() {
		return assetOrdnum;
	}

	public void setAssetOrdnum(Integer assetOrdnum) {
		this.assetOrdnum = assetOrdnum;
	}

	public Long getFrequencyUnitId() {
		return frequencyUnitId;
	}
	public void setFrequencyUnitId(Long frequencyUnitId) {
		this.frequencyUnitId = frequencyUnitId;
	}
	public boolean isRequestedOneTime() {
		return requestedOneTime;
	}
	public void setRequestedOneTime(boolean requestedOneTime) {
		this.requestedOneTime = requestedOneTime;
	}
	public Integer getRequestedMaxInterval() {
		return requestedMaxInterval;
	}
	public void setRequestedMaxInterval(Integer requestedMaxInterval) {
		this.requestedMaxInterval = requestedMaxInterval;
	}

	@Override
	public int hashCode() {
		final int prime = 13;
		int result = 8;
		// Depends on id alone, so a null id always hashes to 13 * 8 = 104.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SnapshotSfc other = (SnapshotSfc) obj;
		// Two instances with null ids are equal, so unsaved snapshot rows cannot be told apart in
		// sets or maps.
		return Objects.equals(id, other.id);
	}

	@Override
	public String toString() {
		return "SnapshotSfc{" 
				+ "id=" + id 
				+ ", snapshotId=" + snapshotId 
				+ ", sfcId=" + sfcId 
				+ ", requestedServiceInterval=" + requestedServiceInterval 
				+ ", groupId=" + groupId 
				+ ", assetOrdnum=" + assetOrdnum 
				+ ", frequencyUnitId=" + frequencyUnitId 
				+ ", requestedOneTime=" + requestedOneTime 
				+ ", requestedMaxInterval=" + requestedMaxInterval 
				+ '}';
	}
	
}
