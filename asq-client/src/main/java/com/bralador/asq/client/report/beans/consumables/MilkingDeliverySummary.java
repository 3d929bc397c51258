/*
 * Builds the summary figures for a milking quotation: investment per cow, per milking unit and per
 * month, each shown with a caption. The constructor installs a MilkingDeliverySummaryTable.
 * setQuotation must run before any getter, because it stores the casted quotation and calculator
 * that the getters read and passes the quotation on to the table.
 */
package com.bralador.asq.client.report.beans.consumables;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.milking.MilkingCalculator;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.ReportUtils;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MilkingDeliverySummary extends DeliverySummary {

	private MilkingQuotation milking;
	private MilkingCalculator calculator;
	
	/**
	 * Constructor.
	 */
	public MilkingDeliverySummary() {
		// The table is created here and prepared once, so every later setQuotation only hands it a
		// new quotation.
		consumableDeliverySummaryTable = new MilkingDeliverySummaryTable();
		initReportElements(consumableDeliverySummaryTable);		
	}

	@Override
	public void setQuotation(QuotationModel quotation) {
		this.quotation = quotation;
		// The quotation must be a MilkingQuotation and its calculator a MilkingCalculator,
		// otherwise these casts throw ClassCastException.
		this.milking = (MilkingQuotation) quotation;
		this.calculator = (MilkingCalculator) milking.getCalculator();
		consumableDeliverySummaryTable.setQuotation(quotation);
	}

	/**
	 * Get investment per cow.
	 * 
	 * @return Investment per cow as string.
	 */
	public String getInvestmentPerCow() {
		StringBuilder sb = new StringBuilder(50);
		// Rounds to whole currency units half up, so for example 1234.5 becomes 1235 and 1234.4
		// becomes 1234.
		BigDecimal value = calculator.getQuotationTotalSumPerCow().setScale(0, RoundingMode.HALF_UP);
		String result = StringUtils.convertCurrencyToReport(value);
		// An empty formatted result falls back to "0.00". Either branch appends a space and the
		// inherited currencyName, so the output reads like "1235 EUR".
		if (StringUtils.isEmpty(result)) {
			sb.append("0.00").append(' ').append(currencyName);
		} else {
			sb.append(result).append(' ').append(currencyName);
		}
		return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.perCow"), sb.toString());
	}

	/**
	 * Get investment per milking unit.
	 * 
	 * @return Investment per milking unit as string.
	 */
	public String getInvestmentPerUnit() {
		StringBuilder sb = new StringBuilder(50);
		BigDecimal value = calculator.getQuotationTotalSumPerUnit().setScale(0, RoundingMode.HALF_UP);
		String result = StringUtils.convertCurrencyToReport(value);
		if (StringUtils.isEmpty(result)) {
			sb.append("0.00").append(' ').append(currencyName);
		} else {
			sb.append(result).append(' ').append(currencyName);
		}
		return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.perMilkingUnit"), sb.toString());
	}

	/**
	 * Get investment per month.
	 * 
	 * @return Investment per month as string.
	 */
	public String getInvestmentPerMonth() {
		StringBuilder sb = new StringBuilder(50);
		BigDecimal value = calculator.getQuotationTotalSumPerMonth().setScale(0, RoundingMode.HALF_UP);
		String result = StringUtils.convertCurrencyToReport(value);
		if (StringUtils.isEmpty(result)) {
			sb.append("0.00").append(' ').append(currencyName);
		} else {
			sb.append(result).append(' ').append(currencyName);
		}
		return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.perMonth"), sb.toString());
	}
	
}
