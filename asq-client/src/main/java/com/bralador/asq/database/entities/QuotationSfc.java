/*
 * Holds one link between a quotation and an Sfc, keyed by quotation, Sfc, group and asset order
 * number. It also holds the requested service interval, the maximum interval, the one-time flag
 * and the frequency unit. Each related entity sits beside its id. Only the frequency unit is
 * loaded on demand, through the FrequencyUnitService bean looked up from ApplicationContext.
 * Equality and hashing use the four key ids, so an instance can serve as a set member or map key
 * only while those ids stay unchanged.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.AsqInitializationException;
import com.bralador.asq.client.service.FrequencyUnitService;
import com.bralador.asq.client.web.service.ServiceException;

import java.io.Serializable;
import java.util.Objects;

public class QuotationSfc extends SyncEntity implements Serializable {

	private static final long serialVersionUID = -6064041967150890299L;

	private Long quotationId;
	private Quotation quotation;

	private Long sfcId;
	private Sfc sfc;

	private Long groupId;
	private Grouping group;
	/**
	 * Starts at 0, not null, so a fresh instance takes part in equals and hashCode with the value
	 * 0.
	 */
	private Integer assetOrdnum = 0;
	private Integer requestedServiceInterval;
	private Long frequencyUnitId;
	private FrequencyUnit frequencyUnit;
	private boolean requestedOneTime;
	private Integer requestedMaxInterval;

	public Long getQuotationId() {
		return quotationId;
	}

	public void setQuotationId(Long quotationId) {
		this.quotationId = quotationId;
	}

	public Quotation getQuotation() {
		return quotation;
	}

	public void setQuotation(Quotation quotation) {
		this.quotation = quotation;
	}

	public Long getSfcId() {
		return sfcId;
	}

	public void setSfcId(Long sfcId) {
		this.sfcId = sfcId;
	}

	public Sfc getSfc() {
		return sfc;
	}

	public void setSfc(Sfc sfc) {
		this.sfc = sfc;
	}

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public Grouping getGroup() {
		return group;
	}

	public void setGroup(Grouping group) {
		this.group = group;
	}

	public Integer getAssetOrdnum() {
		return assetOrdnum;
	}

	public void setAssetOrdnum(Integer assetOrdnum) {
		this.assetOrdnum = assetOrdnum;
	}

	public Integer getRequestedServiceInterval() {
		return requestedServiceInterval;
	}

	public void setRequestedServiceInterval(Integer requestedServiceInterval) {
		this.requestedServiceInterval = requestedServiceInterval;
	}

	public final Long getFrequencyUnitId() {
		return frequencyUnitId;
	}

	public final void setFrequencyUnitId(Long frequencyUnitId) {
		this.frequencyUnitId = frequencyUnitId;
	}

	/**
	 * On the first call this loads the unit by frequencyUnitId and caches it in the field. Later
	 * calls return the cached object, even if setFrequencyUnitId has changed the id since then. A
	 * ServiceException is rethrown wrapped in AsqInitializationException, which needs no throws
	 * clause here, so callers see an unchecked failure.
	 */
	public final FrequencyUnit getFrequencyUnit() {
		if (frequencyUnit == null) {
			FrequencyUnitService frequencyUnitService = ApplicationContext.getBean(FrequencyUnitService.class);
			try {
				frequencyUnit = frequencyUnitService.getFrequencyUnit(frequencyUnitId);
			} catch (ServiceException ex) {
				throw new AsqInitializationException(ex);
			}
		}
		return frequencyUnit;
	}

	public final void setFrequencyUnit(FrequencyUnit frequencyUnit) {
		this.frequencyUnit = frequencyUnit;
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

	/**
	 * Combines the same four ids that equals compares, so equal objects get equal hashes. Example:
	 * quotationId 1, sfcId 2, groupId null and assetOrdnum 0 give 7, then 204, 5918, 171622 and
	 * finally 4977038.
	 */
	@Override
	public final int hashCode() {
		int hash = 7;
		hash = 29 * hash + Objects.hashCode(this.quotationId);
		hash = 29 * hash + Objects.hashCode(this.sfcId);
		hash = 29 * hash + Objects.hashCode(this.groupId);
		hash = 29 * hash + Objects.hashCode(this.assetOrdnum);
		return hash;
	}

	/**
	 * Compares ids rather than the related objects, so two links built from separate loads of the
	 * same rows are equal. A subclass instance never equals a plain QuotationSfc, because getClass
	 * must match.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final QuotationSfc other = (QuotationSfc) obj;
		return Objects.equals(this.quotationId, other.quotationId) && Objects.equals(this.sfcId, other.sfcId) && Objects.equals(this.groupId, other.groupId) && Objects.equals(this.assetOrdnum, other.assetOrdnum);
	}

	/**
	 * Prints frequencyUnitId instead of calling getFrequencyUnit, so logging an instance never
	 * triggers a service lookup.
	 */
	@Override
	public final String toString() {
		return "QuotationSfc{" + "quotationId=" + quotationId + ", sfcId=" + sfcId + ", groupId=" + groupId + ", assetOrdnum=" + assetOrdnum + ", requestedServiceInterval=" + requestedServiceInterval + ", frequencyUnitId=" + frequencyUnitId + ", requestedOneTime=" + requestedOneTime + ", requestedMaxInterval=" + requestedMaxInterval + '}';
	}

}
