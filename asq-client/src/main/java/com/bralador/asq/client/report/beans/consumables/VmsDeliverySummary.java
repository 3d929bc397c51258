package com.bralador.asq.client.report.beans.consumables;

import com.bralador.asq.client.report.ReportUtils;

/**
 * Unlike the milking summary, no figure is computed here: all three captions always show "0.00"
 * followed by the currency name.
 */
public class VmsDeliverySummary extends DeliverySummary {

	/**
	 * Constructor.
	 */
	public VmsDeliverySummary() {
		consumableDeliverySummaryTable = new VmsDeliverySummaryTable();
		initReportElements(consumableDeliverySummaryTable);		
	}

	/**
	 * Get investment per cow.
	 * 
	 * @return Investment per cow as string.
	 */
	public String getInvestmentPerCow() {
		StringBuilder sb = new StringBuilder(50);
		sb.append("0.00").append(" ").append(currencyName);
		return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.perCow"), sb.toString());
	}

	/**
	 * Get investment per milking unit.
	 * 
	 * @return Investment per milking unit as string.
	 */
	public String getInvestmentPerUnit() {
		StringBuilder sb = new StringBuilder(50);
		sb.append("0.00").append(" ").append(currencyName);
		return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.perMilkingUnit"), sb.toString());
	}

	/**
	 * Get investment per month.
	 * 
	 * @return Investment per month as string.
	 */
	public String getInvestmentPerMonth() {
		StringBuilder sb = new StringBuilder(50);
		sb.append("0.00").append(" ").append(currencyName);
		return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.perMonth"), sb.toString());
	}	

}
