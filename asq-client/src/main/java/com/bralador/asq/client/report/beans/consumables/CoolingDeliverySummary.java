/*
 * Summary section variant that installs a CoolingDeliverySummaryTable and redeclares the caption
 * getters of DeliverySummary with the same bodies. Each money getter rounds a quotation sum to
 * whole units and formats it. It falls back to 0.00 when formatting yields nothing, then appends
 * the active currency name. The remaining getters map the billing frequency code and the payment
 * term to localized text. setQuotation must be called before any getter, because each one reads
 * the quotation field.
 */
package com.bralador.asq.client.report.beans.consumables;

import com.bralador.asq.client.report.ReportUtils;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CoolingDeliverySummary extends DeliverySummary {
	
	public CoolingDeliverySummary() {
		// The table has to exist before the inherited setQuotation runs, because that method
		// forwards the quotation to the table and would hit a null reference otherwise.
		consumableDeliverySummaryTable = new CoolingDeliverySummaryTable();
		initReportElements(consumableDeliverySummaryTable);		
	}
	
	public String getTotalPartsSum() {
		StringBuilder sb = new StringBuilder(DEFAULT_STRING_BUFFER_SIZE);
		// HALF_UP at scale 0 rounds to whole units before formatting, so 1234.50 becomes 1235 and
		// 1234.49 becomes 1234.
		BigDecimal value = quotation.getPartSum().setScale(0, RoundingMode.HALF_UP);
		String result = StringUtils.convertCurrencyToReport(value);
		
		// An empty formatted result is printed as 0.00 followed by the currency name, rather than
		// as a bare currency name.
		if (StringUtils.isEmpty(result)) {
			sb.append("0.00").append(' ').append(currencyName);
		} else {
			sb.append(result).append(' ').append(currencyName);
		}
		
		return ReportUtils.formatCaption(
				resourceBundle.getString("summaryReport.originalParts"),
				sb.toString());
	}
	
	public String getTotalConsumablesSum() {
		StringBuilder sb = new StringBuilder(DEFAULT_STRING_BUFFER_SIZE);
		BigDecimal value = quotation.getConsumableSum().setScale(0, RoundingMode.HALF_UP);
		String result = StringUtils.convertCurrencyToReport(value);

		if (StringUtils.isEmpty(result)) {
			sb.append("0.00").append(' ').append(currencyName);
		} else {
			sb.append(result).append(' ').append(currencyName);
		}
				
		return ReportUtils.formatCaption(
				resourceBundle.getString("summaryReport.originalConsumables"),
				sb.toString());
	}
	
	public String getTotalLaborSum() {
		StringBuilder sb = new StringBuilder(DEFAULT_STRING_BUFFER_SIZE);

		BigDecimal value = quotation.getLaborSum().setScale(0, RoundingMode.HALF_UP);
		String result = StringUtils.convertCurrencyToReport(value);

		if (StringUtils.isEmpty(result)) {
			sb.append("0.00").append(' ').append(currencyName);
		} else {
			sb.append(result).append(' ').append(currencyName);
		}
		
		return ReportUtils.formatCaption(
				resourceBundle.getString("summaryReport.laborCost"),
				sb.toString());
	}
	
	
	public String getQuotationTotalSum() {
		StringBuilder sb = new StringBuilder(DEFAULT_STRING_BUFFER_SIZE);
		// Unlike the other sums, the grand total is returned without a caption.
		BigDecimal value = quotation.getTotalSum().setScale(0, RoundingMode.HALF_UP);
		String result = StringUtils.convertCurrencyToReport(value);

		if (StringUtils.isEmpty(result)) {
			sb.append("0.00").append(' ').append(currencyName);
		} else {
			sb.append(result).append(' ').append(currencyName);
		}

		return sb.toString();
	}
	
	
	public String getQuotationBillingFrequency() {
		Integer frequency = quotation.getBillingFrequency();
		String result;
		if (frequency != null) {
			// Codes 1 to 6 map to localized frequency names. Any other code, or a null frequency,
			// leaves an empty value under the caption.
			switch (frequency) {
			case 1: result = resourceBundle.getString("frequency.value.annually"); break;
			case 2: result = resourceBundle.getString("frequency.value.monthly"); break;
			case 3: result = resourceBundle.getString("frequency.value.biMonthly"); break;
			case 4: result = resourceBundle.getString("frequency.value.quarterly"); break;
			case 5: result = resourceBundle.getString("frequency.value.halfYear"); break;
			case 6: result = resourceBundle.getString("frequency.value.fourMonths"); break;
			default: result = ""; break;
			}
		} else {
			result = "";
		}

		return ReportUtils.formatCaption(
				resourceBundle.getString("summaryReport.billingFrequency"),
				result);
	}
	
	public String getQuotationPaymentTerm() {
		StringBuilder sb = new StringBuilder(100);
		String term = StringUtils.convertInteger(quotation.getPaymentTerm());
		// A payment term that converts to null is shown as 0 days.
		if (term == null) {
			sb.append("0").append(' ').append(resourceBundle.getString("summaryReport.label.days"));
		} else {
			sb.append(term).append(' ').append(resourceBundle.getString("summaryReport.label.days"));
		}

		return ReportUtils.formatCaption(
				resourceBundle.getString("summaryReport.paymentTerm"),
				sb.toString());
	}
}
