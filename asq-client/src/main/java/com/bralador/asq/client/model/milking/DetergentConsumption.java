/*
 * Ties a consumption tally to one quotation detergent entity. The totals are inherited from
 * Consumption and the detergent reference is fixed.
 */
package com.bralador.asq.client.model.milking;

import com.bralador.asq.database.entities.QuotationDetergent;

public class DetergentConsumption extends Consumption {

	/** Serialization UID */
	private static final long serialVersionUID = 411753370265705299L;

	private final QuotationDetergent detergentModel;

	/**
	 * The inherited no-argument constructor has already set the totals to zero.
	 */
	public DetergentConsumption(final QuotationDetergent detergentModel) {
		this.detergentModel = detergentModel;
	}

	public QuotationDetergent getDetergentModel() {
		return detergentModel;
	}

	@Override
	public String toString() {
		// The drum or package count is printed under the label totalDrumCount.
		return "DetergentConsumption{" + "detergentModel=" + detergentModel
			   + ", totalConsumption=" + getTotalConsumption()
			   + ", totalSum=" + getTotalSum()
			   + ", totalDrumCount=" + getTotalDrumOrPackageCount()
			   + ", usageDayCount=" + getUsageDayCount()
			   + ", exchangeInterval=" + getExchangeInterval() + '}';
	}
}
