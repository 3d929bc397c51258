/*
 * Turns a cooling quotation into captioned, currency-formatted strings for the summary section of
 * a report. It also holds the nested maintenance-plan and consumables-delivery tables that are
 * printed with it. The constructor fetches the quotation service and the active currency name
 * once, then builds both tables. setQuotation must run before any getter, because every getter
 * reads the cooling field and that field stays null until then. Each amount getter rounds a sum
 * from the quotation to whole units, converts it for the report and adds a resource-bundle
 * caption, while the calculate methods return raw BigDecimal sums that subtract discounts only
 * while applyDiscountInSum is true.
 */
package com.bralador.asq.client.report.beans.cooling;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum;
import com.bralador.asq.client.report.ReportElement;
import com.bralador.asq.client.report.ReportUtils;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.DiscountInterest;
import com.bralador.asq.database.entities.ServiceType;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

/**
 * Summary report element for cooling quotations.
 */
@Slf4j
public class CoolingSummary extends ReportElement {
    //region fields
    private final transient QuotationService quotationService;

    /**
     * Built in the constructor from the service types the quotation service returns, and handed
     * the quotation in setQuotation.
     */
    private final transient CoolingMaintenancePlanTable planTable;

    private final transient CoolingConsumablesDeliveryTable consumablesDeliveryTable;

    /**
     * Read once at construction, so every amount this element prints carries the currency that was
     * active when it was created.
     */
    private final transient String currencyName;

    /**
     * Null until setQuotation is called, and every getter and calculate method dereferences it.
     */
    private transient CoolingQuotation cooling;

    /**
     * Off by default, so the calculate methods return sums without discounts until
     * setApplyDiscountInSum(true) is called.
     */
    private boolean applyDiscountInSum = false;
    //endregion

    //region constructor

    /**
     * Default constructor.
     *
     * It will also create nested blocks.
     */
    public CoolingSummary() {
        // Resolved from the application context rather than passed in, so the context must be
        // ready before this element is constructed.
        quotationService = ApplicationContext.getBean(QuotationService.class);
        currencyName = Utils.getActiveCurrencyName();

        List<ServiceType> serviceTypeList = quotationService.getServiceTypes();
        planTable = new CoolingMaintenancePlanTable(serviceTypeList);
        consumablesDeliveryTable = new CoolingConsumablesDeliveryTable();

        // Hands both tables to the base class as nested report elements of this summary.
        initReportElements(planTable, consumablesDeliveryTable);
    }
    //endregion

    @Override
    public String getParameterName() {
        return "summary";
    }

    //region Properties for parameters

    /**
     * Sets the quotation that will be printed in this summary report.
     *
     * @param quotation - the quotation
     */
    public void setQuotation(final QuotationModel quotation) {
        // The cast throws ClassCastException for any model that is not a CoolingQuotation. The
        // plan table receives the cast type, while the delivery table takes the plain model.
        cooling = (CoolingQuotation) quotation;
        planTable.setQuotation(cooling);
        consumablesDeliveryTable.setQuotation(quotation);
    }

    public CoolingQuotation getCoolingQuotation() {
        return cooling;
    }

    public CoolingMaintenancePlanTable getPlanTable() {
        return planTable;
    }

    public CoolingConsumablesDeliveryTable getConsumablesDeliveryTable() {
        return consumablesDeliveryTable;
    }


    /**
     * Total sum of parts used in this contract. This is not the same as the total sum AFTER discounts.
     *
     * @return the total sum of parts in this quotation.
     */
    public String getTotalPartsSum() {
        // Rounding to scale 0 with HALF_UP drops the fraction before conversion, so 1234.50
        // becomes 1235 and 1234.49 becomes 1234.
        BigDecimal value = cooling.getPartSum().setScale(0, RoundingMode.HALF_UP);
        String result = StringUtils.convertCurrencyToReport(value);
        return ReportUtils.formatCaption(
            resourceBundle.getString("summaryReport.originalParts"),
            ReportUtils.formatResultWithCurrency(result, currencyName));
    }

    /**
     * Total sum of consumables used in this contract. This is not the same as the total sum AFTER discounts.
     *
     * @return the total sum of consumables in this quotation.
     */
    public String getTotalConsumablesSum() {
        BigDecimal value = cooling.getConsumableSum().setScale(0, RoundingMode.HALF_UP);
        String result = StringUtils.convertCurrencyToReport(value);
        return ReportUtils.formatCaption(
            resourceBundle.getString("summaryReport.originalConsumables"),
            ReportUtils.formatResultWithCurrency(result, currencyName));
    }

    /**
     * Total sum of labor cost in this contract. This is not the same as the total sum AFTER discounts.
     *
     * @return the total labor cost in this quotation.
     */
    public String getTotalLaborSum() {
        BigDecimal value = cooling.getLaborTotalSum().setScale(0, RoundingMode.HALF_UP);
        String result = StringUtils.convertCurrencyToReport(value);
        return ReportUtils.formatCaption(
            resourceBundle.getString("summaryReport.laborCost"),
            ReportUtils.formatResultWithCurrency(result, currencyName));
    }

    public String getAdditionalPartsSum() {
        // Goes through the calculate method, which passes a zero discount, so the printed value
        // equals the quotation's additional part sum whether or not applyDiscountInSum is set.
        BigDecimal value = calculateAdditionalPartSum().setScale(0, RoundingMode.HALF_UP);
        String result = StringUtils.convertCurrencyToReport(value);
        return ReportUtils.formatCaption(
            resourceBundle.getString("summaryReport.additionalParts"),
            ReportUtils.formatResultWithCurrency(result, currencyName));
    }

    public String getAdditionalConsumablesSum() {
        BigDecimal value = calculateAdditionalConsumableSum().setScale(0, RoundingMode.HALF_UP);
        String result = StringUtils.convertCurrencyToReport(value);
        return ReportUtils.formatCaption(
            resourceBundle.getString("summaryReport.additionalConsumables"),
            ReportUtils.formatResultWithCurrency(result, currencyName));
    }

    /*
     * Additional Articles - Investment
     */
    public String getAdditionalInvestmentSum() {
        // The two sums are added before rounding, so 10.4 and 10.4 print as 21 here, while the
        // separate part and consumable lines print 10 each.
        BigDecimal sum = calculateAdditionalPartSum().add(calculateAdditionalConsumableSum(), MathContext.DECIMAL64)
                .setScale(0, RoundingMode.HALF_UP);
        String result = StringUtils.convertCurrencyToReport(sum);
        return ReportUtils.formatCaption(
            resourceBundle.getString("summaryReport.totalAdditionalInvestment"),
            ReportUtils.formatResultWithCurrency(result, currencyName));
    }

    /*
     * Non Additional Articles - Original Investment
     */
    public String getNonAdditionalPartsSum() {
        // Shares the summaryReport.originalParts caption with getTotalPartsSum but reads only the
        // non-additional part sum. That sum comes straight from the quotation, without the
        // discount handling of calculateNonAdditionalPartsSum.
        BigDecimal value = cooling.getNonAdditionalPartSum().setScale(0, RoundingMode.HALF_UP);
        String result = StringUtils.convertCurrencyToReport(value);
        return ReportUtils.formatCaption(
            resourceBundle.getString("summaryReport.originalParts"),
            ReportUtils.formatResultWithCurrency(result, currencyName));
    }

    public String getNonAdditionalConsumablesSum() {
        BigDecimal value = cooling.getNonAdditionalConsumableSum().setScale(0, RoundingMode.HALF_UP);
        String result = StringUtils.convertCurrencyToReport(value);
        return ReportUtils.formatCaption(
            resourceBundle.getString("summaryReport.originalConsumables"),
            ReportUtils.formatResultWithCurrency(result, currencyName));
    }

    public String getOriginalInvestmentSum() {
        BigDecimal sum = cooling.getNonAdditionalPartSum()
                .add(cooling.getNonAdditionalConsumableSum(), MathContext.DECIMAL64)
                .setScale(0, RoundingMode.HALF_UP);
        String result = StringUtils.convertCurrencyToReport(sum);
        return ReportUtils.formatCaption(
            resourceBundle.getString("summaryReport.totalOriginalInvestment"),
            ReportUtils.formatResultWithCurrency(result, currencyName));
    }

    /**
     * Total sum of discount for parts.
     *
     * @return the total sum of discount in parts for this quotation.
     */
    public String getDiscountPartsSum() {
        // When the quotation hides the part discount, the method returns an empty string, so the
        // report prints neither caption nor amount.
        if (cooling.isShowPartDiscount()) {
            BigDecimal value = cooling.getPartDiscountSum().setScale(0, RoundingMode.HALF_UP);
            String result = StringUtils.convertCurrencyToReport(value);
            return ReportUtils.formatCaption(
                resourceBundle.getString("summaryReport.discountParts"),
                ReportUtils.formatResultWithCurrency(result, currencyName));
        }
        return "";
    }

    /**
     * Total sum of discount for consumables.
     *
     * @return the total sum of discount in consumables for this quotation.
     */
    public String getDiscountConsumablesSum() {
        if (cooling.isShowConsumableDiscount()) {
            BigDecimal value = cooling.getConsumableDiscountSum().setScale(0, RoundingMode.HALF_UP);
            String result = StringUtils.convertCurrencyToReport(value);
            return ReportUtils.formatCaption(
                resourceBundle.getString("summaryReport.discountConsumables"),
                ReportUtils.formatResultWithCurrency(result, currencyName));
        }
        return "";
    }

    /**
     * The discount on labor.
     *
     * @return the total sum of discount in labor for this quotation.
     */
    public String getDiscountLaborSum() {
        if (cooling.isShowLaborDiscount()) {
            BigDecimal value = cooling.getLaborDiscountSum().setScale(0, RoundingMode.HALF_UP);
            String result = StringUtils.convertCurrencyToReport(value);
            return ReportUtils.formatCaption(
                resourceBundle.getString("summaryReport.discountLabor"),
                ReportUtils.formatResultWithCurrency(result, currencyName));
        }
        return "";
    }

    public String getDiscountAdditionalArticlesSum() {
        // The additional-articles discount entry is dereferenced without a null check, so the
        // quotation must hold one for this type.
        DiscountInterest discount = cooling.getDiscountInterest(DiscountInterestTypeEnum.ADDITIONAL_ARTICLES);
        if (discount.isShowDiscount()) {
            BigDecimal value = cooling.getAdditionalArticlesDiscountSum()
                    .setScale(0, RoundingMode.HALF_UP);
            String result = StringUtils.convertCurrencyToReport(value);
            return ReportUtils.formatCaption(
                resourceBundle.getString("summaryReport.discountAdditionalArticles"),
                ReportUtils.formatResultWithCurrency(result, currencyName));
        }
        return "";
    }

    public Boolean isShowTotalDiscount() {
        DiscountInterest additionalArticlesDiscount = cooling.getDiscountInterest(DiscountInterestTypeEnum.ADDITIONAL_ARTICLES);
        // True when at least one of the four discount kinds is shown. getQuotationDiscountSum uses
        // it to decide whether the total discount is printed at all.
        return cooling.isShowPartDiscount()
                || cooling.isShowConsumableDiscount()
                || cooling.isShowLaborDiscount()
                || additionalArticlesDiscount.isShowDiscount();
    }

    /**
     * The discount sum, formatted as a string with currency.
     *
     * @return the discount sum of this quotation.
     */
    public String getQuotationDiscountSum() {
        if (isShowTotalDiscount()) {
            // Unlike the per-category lines, this method and getQuotationTotalSum return only the
            // amount with currency, with no caption.
            BigDecimal value = cooling.getDiscountSum().setScale(0, RoundingMode.HALF_UP);
            String result = StringUtils.convertCurrencyToReport(value);
            return ReportUtils.formatResultWithCurrency(result, currencyName);
        }
        return "";
    }

    /**
     * The total sum, formatted as a string with currency.
     *
     * @return the total sum of this quotation.
     */
    public String getQuotationTotalSum() {
        BigDecimal value = cooling.getTotalSum().setScale(0, RoundingMode.HALF_UP);
        String result = StringUtils.convertCurrencyToReport(value);
        return ReportUtils.formatResultWithCurrency(result, currencyName);
    }

    /**
     * Billing frequency of this quotation.
     *
     * @return the parameter of type string with billing frequency caption.
     */
    public String getQuotationBillingFrequency() {
        Integer frequency = cooling.getBillingFrequency();
        // A null billing frequency still yields the caption, with an empty value after it.
        String result = frequency != null ? Utils.getQuotationBillingFrequency(resourceBundle, frequency, false) : "";
        return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.billingFrequency"), result);
    }

    /**
     * Quotation payment term.
     *
     * @return The caption with payment term.
     */
    public String getQuotationPaymentTerm() {
        final StringBuilder sb = new StringBuilder(100);
        String term = StringUtils.convertInteger(cooling.getPaymentTerm());
        // When the conversion yields null, "0" is printed in its place, so the caption always
        // shows a number before the days label; a term of 30 prints as "30" followed by the label.
        if (term == null) {
            sb.append("0 ").append(resourceBundle.getString("summaryReport.label.days"));
        }
        else {
            sb.append(term).append(' ').append(resourceBundle.getString("summaryReport.label.days"));
        }

        return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.paymentTerm"), sb.toString());
    }

    /**
     * Get the total investment period.
     *
     * @return the investment period as string.
     */
    public String getTotalInvestmentPeriod() {
        StringBuilder sb = new StringBuilder();
        // A missing date becomes an empty string. With no end date the result is the formatted
        // start date followed by " - ", and with neither date it is just " - ".
        String startDate = cooling.getContractStartDate() == null ?
                "" :
                ExtendedStringUtils.convertLocalDate(cooling.getContractStartDate());
        String endDate = cooling.getContractEndDate() == null ?
                "" :
                ExtendedStringUtils.convertLocalDate(cooling.getContractEndDate());
        sb.append(startDate).append(" - ").append(endDate);
        return sb.toString();
    }

    public void setApplyDiscountInSum(boolean applyDiscountInSum) {
        this.applyDiscountInSum = applyDiscountInSum;
    }

    /*
     * Subtracts the discount from the sum when applyDiscountInSum is set.
     */
    private BigDecimal calculateSumWithDiscount(BigDecimal sum, BigDecimal discountSum) {
        // A sum of 1000 and a discount of 150 give 850 when applyDiscountInSum is true and 1000
        // when it is false. DECIMAL64 limits the subtraction to 16 significant digits.
        BigDecimal result = sum;
        if (this.applyDiscountInSum) {
            result = result.subtract(discountSum, MathContext.DECIMAL64);
        }
        log.debug("calculateSumWithDiscount: {} - {} = {}. Discount applied: {}", sum, discountSum, result, this.applyDiscountInSum);
        return result;
    }

    public BigDecimal calculateNonAdditionalPartsSum() {
        // Only the part discount is taken off, and only from the non-additional part sum.
        return calculateSumWithDiscount(cooling.getNonAdditionalPartSum(), cooling.getPartDiscountSum());
    }

    public BigDecimal calculateNonAdditionalConsumableSum() {
        return calculateSumWithDiscount(cooling.getNonAdditionalConsumableSum(), cooling.getConsumableDiscountSum());
    }

    public BigDecimal calculateAdditionalPartSum() {
        // A zero discount is passed, so additional parts are never reduced here, whatever
        // applyDiscountInSum holds.
        return calculateSumWithDiscount(cooling.getAdditionalPartSum(), BigDecimal.ZERO);
    }

    public BigDecimal calculateAdditionalConsumableSum() {
        return calculateSumWithDiscount(cooling.getAdditionalConsumableSum(), BigDecimal.ZERO);
    }

    public BigDecimal calculateLaborTotalSum() {
        return calculateSumWithDiscount(cooling.getLaborTotalSum(), cooling.getLaborDiscountSum());
    }

    public String getPublicNotes() {
        // Null notes become an empty string, so the report never receives null for this field.
        return Objects.requireNonNullElse(cooling.getPublicNotes(), "");
    }
    //endregion
}
