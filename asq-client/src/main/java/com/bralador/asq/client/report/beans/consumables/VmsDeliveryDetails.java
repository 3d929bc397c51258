package com.bralador.asq.client.report.beans.consumables;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VmsInstanceModel;

public class VmsDeliveryDetails extends DeliveryDetails {

	@Override
	public void setQuotation(QuotationModel quotation) {
		this.quotation = quotation;

		// Reset start and end date.
		startDate = null;
		endDate = null;

		// Loop over all VmsInstances and take contract dates to find the start date of VMS (earliest date) and the end date
		// (latest date).
		for (VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
			// The first non-null date seeds each bound and later instances only widen it, giving
			// the earliest start and latest end. With no instances both bounds stay null.
			if (startDate == null) {
				startDate = vmsInstance.getContractStartDate();
			}

			if (endDate == null) {
				endDate = vmsInstance.getContractEndDate();
			}

			if ((vmsInstance.getContractStartDate() != null) && startDate.isAfter(vmsInstance.getContractStartDate())) {
				startDate = vmsInstance.getContractStartDate();
			}

			if ((vmsInstance.getContractEndDate() != null) && endDate.isBefore(vmsInstance.getContractEndDate())) {
				endDate = vmsInstance.getContractEndDate();
			}
		}

	}

	@Override
	protected void fillVisits() {
		// Visits of every instance go onto one timeline, grouped by the year of the visit date.
		for (VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
			for (VisitModel visit : vmsInstance.getVisits()) {
				timeline.addVisitDate(visit.getVisitDate());
			}
		}
	}	
}
