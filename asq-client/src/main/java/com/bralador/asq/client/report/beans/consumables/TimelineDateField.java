package com.bralador.asq.client.report.beans.consumables;

import com.bralador.asq.utils.TemporalUtils;

import java.util.Date;

// Holds a delivery date and a visit date as java.util.Date for one dot of the timeline chart.
public class TimelineDateField {

	private Date deliveryDate;
	private Date visitDate;

	/**
	 * Every path in and out goes through TemporalUtils.safeCopyOfDate; new accessors should do the
	 * same. One of the two dates may be the filler date for a missing partner.
	 */
	public TimelineDateField(Date deliveryDate, Date visitDate) {
		this.deliveryDate = TemporalUtils.safeCopyOfDate(deliveryDate);
		this.visitDate = TemporalUtils.safeCopyOfDate(visitDate);
	}

	public final Date getDeliveryDate() {
		return TemporalUtils.safeCopyOfDate(deliveryDate);
	}

	public final void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = TemporalUtils.safeCopyOfDate(deliveryDate);
	}

	public final Date getVisitDate() {
		return TemporalUtils.safeCopyOfDate(visitDate);
	}

	public final void setVisitDate(Date visitDate) {
		this.visitDate = TemporalUtils.safeCopyOfDate(visitDate);
	}

}
