/*
 * Pairs a quotation and a visit type with the labour time for that visit type as a BigDecimal.
 * With no equals or hashCode override, two instances holding the same ids are still distinct.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Entity to represent the labour time of a visit type within a quotation.
 */
public class MaintenanceVisitTypeLabourTime implements Serializable {

	private static final long serialVersionUID = 2630082809355839354L;

	private Long quotationId;

	private Long visitTypeId;

	private BigDecimal visitTypeLaborTime;

	public Long getQuotationId() {
		return quotationId;
	}

	public void setQuotationId(Long quotationId) {
		this.quotationId = quotationId;
	}

	public Long getVisitTypeId() {
		return visitTypeId;
	}

	public void setVisitTypeId(Long visitTypeId) {
		this.visitTypeId = visitTypeId;
	}

	public BigDecimal getVisitTypeLaborTime() {
		return visitTypeLaborTime;
	}

	public void setVisitTypeLaborTime(BigDecimal visitTypeLaborTime) {
		this.visitTypeLaborTime = visitTypeLaborTime;
	}

	@Override
	public final String toString() {
		// Final, so subclasses keep this format; visitTypeId is printed before quotationId.
		return "MaintenanceVisitTypeLabourTime{" + "visitTypeId=" + visitTypeId + ", quotationId=" + quotationId
				+ ", visitTypeLaborTime=" + visitTypeLaborTime + '}';
	}

}
