/*
 * Bundles dealer rows, quotation rows and a quotation data object into one holder. The constructor
 * stores the three references as given, and each getter returns that same object, with no copying.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.model.dashboard.DashboardQuotationData;
import com.bralador.asq.database.entities.DashboardDealer;
import com.bralador.asq.database.entities.DashboardQuotation;

import java.util.List;

public class DashboardData {
	
	private final List<DashboardDealer> dealers;
	
	private final List<DashboardQuotation> quotations;
	
	private final DashboardQuotationData quotationData;

	/**
	 * Arguments are stored without checks, so a null passes straight through to the getters.
	 */
	public DashboardData(List<DashboardDealer> dealers,
			List<DashboardQuotation> quotations,
			DashboardQuotationData quotationData) {
		this.dealers = dealers;
		this.quotations = quotations;
		this.quotationData = quotationData;
	}

	/**
	 * @return the dealers
	 */
	public List<DashboardDealer> getDealers() {
		return dealers;
	}

	/**
	 * @return the quotations
	 */
	public List<DashboardQuotation> getQuotations() {
		return quotations;
	}

	/**
	 * @return the quotationData
	 */
	public DashboardQuotationData getQuotationData() {
		return quotationData;
	}
}
