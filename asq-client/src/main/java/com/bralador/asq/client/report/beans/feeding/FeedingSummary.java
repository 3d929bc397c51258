/*
 * Report bean that turns a feeding quotation into caption-and-amount strings for a summary report,
 * together with the maintenance plan table it exposes. The constructor gets the quotation service
 * and active currency name, builds the plan table from the service types and hands it to
 * initReportElements. setQuotation must run before any getter, because nearly every getter reads
 * the feeding field, and it also forwards the quotation to the plan table. Amounts are rounded to
 * whole units half up, converted for the report and paired with the currency name. The calculate
 * methods subtract discounts only when applyDiscountInSum is set.
 */
package com.bralador.asq.client.report.beans.feeding;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.report.ReportElement;
import com.bralador.asq.client.report.ReportUtils;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.ServiceType;
import com.bralador.asq.database.entities.Sfc;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FeedingSummary extends ReportElement {

	private final transient QuotationService quotationService;
	private final transient FeedingMaintenancePlanTable planTable;
	private final transient String currencyName;
	/**
	 * Null until setQuotation is called, so any getter that reads it throws NullPointerException
	 * before then.
	 */
	private transient FeedingQuotation feeding;
	/**
	 * When true, calculateSumWithDiscount subtracts the matching discount from the part,
	 * consumable and labor sums; the additional sums get a zero discount either way, so they never
	 * change.
	 */
	@Setter private boolean applyDiscountInSum = false;

	public FeedingSummary() {
		quotationService = ApplicationContext.getBean(QuotationService.class);
		currencyName = Utils.getActiveCurrencyName();

		// Table used for initializing the local reports
		List<ServiceType> serviceTypeList = quotationService.getServiceTypes();

		planTable = new FeedingMaintenancePlanTable(serviceTypeList);
		// The table is created here, before any quotation exists, so that setQuotation can forward
		// the quotation to it.
		initReportElements(planTable);
	}

	@Override
	public String getParameterName() {
		return "summary";
	}

	/**
	 * Stores the quotation and forwards the same instance to the plan table, keeping the summary
	 * and the table on one quotation; calling it again switches both.
	 */
	public void setQuotation(final FeedingQuotation feedingQuotation) {
		feeding = feedingQuotation;
		planTable.setQuotation(feeding);
	}

	public List<Sfc> fetchSfcs(final Component component) {
		return quotationService.getSfcs(component);
	}

	public String getTotalPartsSum() {
		// Rounding to scale 0 with HALF_UP drops the fraction before formatting, e.g. 1234.50
		// becomes 1235 and 1234.49 becomes 1234; the other amount getters repeat this pattern with
		// their own sum and label.
		var value = feeding.getPartSum().setScale(0, RoundingMode.HALF_UP);
		var result = StringUtils.convertCurrencyToReport(value);
		return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.originalParts"),
			ReportUtils.formatResultWithCurrency(result, currencyName));
	}

	public String getTotalConsumablesSum() {
		var value = feeding.getConsumableSum().setScale(0, RoundingMode.HALF_UP);
		var result = StringUtils.convertCurrencyToReport(value);
		return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.originalConsumables"),
			ReportUtils.formatResultWithCurrency(result, currencyName));
	}

	public String getTotalLaborSum() {
		var value = feeding.getLaborTotalSum().setScale(0, RoundingMode.HALF_UP);
		var result = StringUtils.convertCurrencyToReport(value);
		return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.laborCost"),
			ReportUtils.formatResultWithCurrency(result, currencyName));
	}

	/**
	 * Goes through calculateAdditionalPartSum, but that passes a zero discount, so the value
	 * equals the quotation's additional part sum whatever applyDiscountInSum is.
	 */
	public String getAdditionalPartsSum() {
		var value = calculateAdditionalPartSum().setScale(0, RoundingMode.HALF_UP);
		var result = StringUtils.convertCurrencyToReport(value);
		return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.additionalParts"),
			ReportUtils.formatResultWithCurrency(result, currencyName));
	}

	public String getAdditionalConsumablesSum() {
		var value = calculateAdditionalConsumableSum().setScale(0, RoundingMode.HALF_UP);
		var result = StringUtils.convertCurrencyToReport(value);
		return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.additionalConsumables"),
			ReportUtils.formatResultWithCurrency(result, currencyName));
	}

	public String getAdditionalInvestmentSum() {
		// Adds the two unrounded sums first and rounds once, so 10.4 plus 10.4 gives 20.8 and
		// shows 21, while the separately shown part and consumable lines would each show 10.
		var sum = calculateAdditionalPartSum().add(calculateAdditionalConsumableSum(), MathContext.DECIMAL64).setScale(0, RoundingMode.HALF_UP);
		var result = StringUtils.convertCurrencyToReport(sum);
		return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.totalAdditionalInvestment"),
			ReportUtils.formatResultWithCurrency(result, currencyName));
	}

	/**
	 * Shares the originalParts caption with getTotalPartsSum but reads only the non-additional
	 * part sum.
	 */
	public String getNonAdditionalPartsSum() {
		var value = feeding.getNonAdditionalPartSum().setScale(0, RoundingMode.HALF_UP);
		var result = StringUtils.convertCurrencyToReport(value);
		return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.originalParts"),
			ReportUtils.formatResultWithCurrency(result, currencyName));
	}

	public String getNonAdditionalConsumablesSum() {
		var value = feeding.getNonAdditionalConsumableSum().setScale(0, RoundingMode.HALF_UP);
		var result = StringUtils.convertCurrencyToReport(value);
		return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.originalConsumables"),
			ReportUtils.formatResultWithCurrency(result, currencyName));
	}

	/**
	 * Sums the non-additional part and consumable totals at DECIMAL64 precision before rounding
	 * once, the same rule as getAdditionalInvestmentSum.
	 */
	public String getOriginalInvestmentSum() {
		var sum = feeding.getNonAdditionalPartSum().add(feeding.getNonAdditionalConsumableSum(), MathContext.DECIMAL64)
			.setScale(0, RoundingMode.HALF_UP);
		var result = StringUtils.convertCurrencyToReport(sum);
		return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.totalOriginalInvestment"),
			ReportUtils.formatResultWithCurrency(result, currencyName));
	}

	public String getDiscountPartsSum() {
		// Each discount getter returns an empty string when its show flag is off, so the report
		// line stays blank instead of showing a zero discount.
		if (feeding.isShowPartDiscount()) {
			var value = feeding.getPartDiscountSum().setScale(0, RoundingMode.HALF_UP);
			var result = StringUtils.convertCurrencyToReport(value);
			return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.discountParts"),
				ReportUtils.formatResultWithCurrency(result, currencyName));
		} else {
			return "";
		}
	}

	public String getDiscountConsumablesSum() {
		if (feeding.isShowConsumableDiscount()) {
			var value = feeding.getConsumableDiscountSum().setScale(0, RoundingMode.HALF_UP);
			var result = StringUtils.convertCurrencyToReport(value);
			return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.discountConsumables"),
				ReportUtils.formatResultWithCurrency(result, currencyName));
		} else {
			return "";
		}
	}

	public String getDiscountLaborSum() {
		if (feeding.isShowLaborDiscount()) {
			var value = feeding.getLaborDiscountSum().setScale(0, RoundingMode.HALF_UP);
			var result = StringUtils.convertCurrencyToReport(value);
			return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.discountLabor"),
				ReportUtils.formatResultWithCurrency(result, currencyName));
		} else {
			return "";
		}
	}

	public String getDiscountAdditionalArticlesSum() {
		// Unlike the part, consumable and labor discounts, the additional-articles show flag is
		// read from the discount interest for ADDITIONAL_ARTICLES rather than from the quotation
		// itself.
		final var discount = feeding.getDiscountInterest(DiscountInterestTypeEnum.ADDITIONAL_ARTICLES);
		if (discount.isShowDiscount()) {
			var value = feeding.getAdditionalArticlesDiscountSum().setScale(0, RoundingMode.HALF_UP);
			var result = StringUtils.convertCurrencyToReport(value);
			return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.discountAdditionalArticles"),
				ReportUtils.formatResultWithCurrency(result, currencyName));
		} else {
			return "";
		}
	}

	/**
	 * True when any of the four discount flags is set; getQuotationDiscountSum uses it to decide
	 * whether to print the overall discount.
	 */
	public Boolean isShowTotalDiscount() {
		final var additionalArticlesDiscount = feeding.getDiscountInterest(DiscountInterestTypeEnum.ADDITIONAL_ARTICLES);
		return feeding.isShowPartDiscount() || feeding.isShowConsumableDiscount()
			|| feeding.isShowLaborDiscount() || additionalArticlesDiscount.isShowDiscount();
	}

	/**
	 * Returns only the currency-formatted amount with no caption, unlike the line getters, and
	 * getQuotationTotalSum does the same.
	 */
	public String getQuotationDiscountSum() {
		if (isShowTotalDiscount()) {
			var value = feeding.getDiscountSum().setScale(0, RoundingMode.HALF_UP);
			var result = StringUtils.convertCurrencyToReport(value);
			return ReportUtils.formatResultWithCurrency(result, currencyName);
		} else {
			return "";
		}
	}

	public String getQuotationTotalSum() {
		var value = feeding.getTotalSum().setScale(0, RoundingMode.HALF_UP);
		var result = StringUtils.convertCurrencyToReport(value);
		return ReportUtils.formatResultWithCurrency(result, currencyName);
	}

	public FeedingMaintenancePlanTable getPlanTable() {
		return planTable;
	}

	public FeedingQuotation getFeedingQuotation() {
		return feeding;
	}

	/**
	 * A null billing frequency leaves the value empty but still returns the caption, so the line
	 * keeps its label.
	 */
	public String getQuotationBillingFrequency() {
		String result;
		Integer frequency = feeding.getBillingFrequency();
		if (frequency != null) {
			result = Utils.getQuotationBillingFrequency(resourceBundle, frequency, false);
		} else {
			result = "";
		}
		return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.billingFrequency"), result);
	}

	/**
	 * When convertInteger yields null for the payment term, the text falls back to 0 followed by
	 * the days label; otherwise the converted number, a space and the days label are used.
	 */
	public String getQuotationPaymentTerm() {
		StringBuilder sb = new StringBuilder();
		String result = StringUtils.convertInteger(feeding.getPaymentTerm());
		if (result == null) {
			sb.append("0 ").append(resourceBundle.getString("summaryReport.label.days"));
		} else {
			sb.append(result).append(' ').append(resourceBundle.getString("summaryReport.label.days"));
		}
		return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.paymentTerm"), sb.toString());
	}

	/**
	 * A missing date leaves its side blank, so with only an end date the text starts with " - ",
	 * and with neither date it is just " - "; no caption is added here.
	 */
	public String getTotalInvestmentPeriod() {
		var sb = new StringBuilder();
		String startDate = feeding.getContractStartDate() == null ?
			"" : ExtendedStringUtils.convertLocalDate(feeding.getContractStartDate());
		String endDate = feeding.getContractEndDate() == null ?
			"" : ExtendedStringUtils.convertLocalDate(feeding.getContractEndDate());
		sb.append(startDate).append(" - ").append(endDate);
		return sb.toString();
	}

	/**
	 * Worked case: a sum of 500 with a discount of 50 returns 450 when applyDiscountInSum is true
	 * and 500 when false; the debug log records both inputs, the result and the flag.
	 */
	private BigDecimal calculateSumWithDiscount(final BigDecimal sum, final BigDecimal discountSum) {
		var result = sum;
		if (applyDiscountInSum) {
			result = result.subtract(discountSum, MathContext.DECIMAL64);
		}
		log.debug("calculateSumWithDiscount: {} - {} = {}. Discount applied: {}", sum, discountSum, result, applyDiscountInSum);
		return result;
	}

	/**
	 * Pairs the non-additional part sum with the part discount; the consumable and labor variants
	 * pair their sums with their own discounts in the same way.
	 */
	public BigDecimal calculateNonAdditionalPartsSum() {
		return calculateSumWithDiscount(feeding.getNonAdditionalPartSum(), feeding.getPartDiscountSum());
	}

    public BigDecimal calculateNonAdditionalConsumableSum() {
		return calculateSumWithDiscount(feeding.getNonAdditionalConsumableSum(), feeding.getConsumableDiscountSum());
    }

	/**
	 * Additional parts and consumables never have a discount subtracted, since a zero discount is
	 * passed.
	 */
	public BigDecimal calculateAdditionalPartSum() {
		return calculateSumWithDiscount(feeding.getAdditionalPartSum(), BigDecimal.ZERO);
	}

	public BigDecimal calculateAdditionalConsumableSum() {
		return calculateSumWithDiscount(feeding.getAdditionalConsumableSum(), BigDecimal.ZERO);
	}

    public BigDecimal calculateLaborTotalSum() {
		return calculateSumWithDiscount(feeding.getLaborTotalSum(), feeding.getLaborDiscountSum());
    }

	/**
	 * Turns a null note into an empty string so the report never receives null.
	 */
	public String getPublicNotes() {
		final String feedingPublicNotes = feeding.getPublicNotes();
		if (feedingPublicNotes != null) {
			return feedingPublicNotes;
		}

		return "";
	}
}
