/*
 * Builds the money, date and naming lines of a VMS milking summary report. setQuotation first runs
 * the parent's version, then creates one VmsSummary per VMS instance, sharing a single
 * service-type list fetched from QuotationService, and registers each as a report element. Sums
 * are added with DECIMAL64, scaled to decimalPrecisionInSum places with HALF_UP, and formatted as
 * currency captions from the resource bundle. Contract dates come from Utils helpers over the VMS
 * instances. Premium and support-contract flags decide whether the fee lines show, and each gated
 * line is an empty string otherwise.
 */
package com.bralador.asq.client.report.beans.milking.vms;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.ReportUtils;
import com.bralador.asq.client.report.beans.milking.MilkingSummary;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.ServiceType;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class MilkingVmsSummary extends MilkingSummary {

    /**
     * Filled only by setQuotation, in the order of the quotation's VMS instances; each call
     * appends and nothing here clears it. transient keeps it out of Java serialization.
     */
    private final transient List<VmsSummary> vmsSummaries = new ArrayList<>();

    private final QuotationService quotationService;

    /**
     * Sums are scaled to two decimals, and the discount flag is exposed through
     * isApplyDiscountInSum. The service is looked up from ApplicationContext at construction, so
     * the context must be ready before this bean is created.
     */
    public MilkingVmsSummary() {
        decimalPrecisionInSum = 2;
        applyDiscountInSum = true;
        this.quotationService = ApplicationContext.getBean(QuotationService.class);
    }

    /**
     * Adds both non-additional and additional parts, labor, emergency fee, support fee and
     * technical services. The result is left unscaled; getTotalServicesSum rounds it, so for
     * example parts 1000.125 plus labor 200 gives 1200.125, which shows as 1200.13.
     */
    @Override
    public BigDecimal calculateTotalServicesSum() {
        BigDecimal nonAdditionalPartsSum = calculateNonAdditionalPartsSum();
        BigDecimal additionalPartsSum = calculateAdditionalPartSum();
        BigDecimal laborTotalSum = calculateLaborTotalSum();
        BigDecimal emergencyFeeSum = quotation.getEmergencyFeeSum();
        BigDecimal supportFeeSum = quotation.getSupportFeeSum();
        BigDecimal advisoryServicesSum = calculateTechnicalServicesSum();
        // DECIMAL64 caps each intermediate sum at 16 significant digits, with half-even rounding.
        return nonAdditionalPartsSum.add(additionalPartsSum, MathContext.DECIMAL64)
                                    .add(laborTotalSum, MathContext.DECIMAL64)
                                    .add(emergencyFeeSum, MathContext.DECIMAL64)
                                    .add(supportFeeSum, MathContext.DECIMAL64)
                                    .add(advisoryServicesSum, MathContext.DECIMAL64);
    }

    @Override
    public void setQuotation(MilkingQuotation quotation) {
        super.setQuotation(quotation);
        // Fetched once and handed to every VmsSummary rather than queried per instance.
        List<ServiceType> serviceTypeList = quotationService.getServiceTypes();
        for (VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
            VmsSummary vmsSummary = new VmsSummary(vmsInstance, serviceTypeList);
            vmsSummaries.add(vmsSummary);
            addReportElement(vmsSummary);
        }
    }

    public final List<VmsSummary> getVmsSummaries() {
        return vmsSummaries;
    }

    /**
     * The period text is derived from the start and end dates that Utils computes over all VMS
     * instances.
     */
    @Override
    public String getTotalInvestmentPeriod() {
        LocalDate startDate = Utils.getVmsContractStartDate(quotation.getVmsInstances());
        LocalDate endDate = Utils.getVmsContractEndDate(quotation.getVmsInstances());
        return Utils.getTotalInvestmentPeriodByDates(startDate, endDate);
    }

    @Override
    public String getTotalConsumablesSum() {
        BigDecimal value = calculateTotalConsumables().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
        String result = StringUtils.convertCurrencyToReport(value);

        return ReportUtils.formatCaption(
                resourceBundle.getString("vmsSummaryReport.totalConsumables"),
                ReportUtils.formatResultWithCurrency(result, currencyName));
    }

    /**
     * Shown only for quotations with a support-contract VMS.
     */
    public String getSupportFee() {
        String result = "";
        if (quotation.hasSupportContractVms()) {
            BigDecimal value = quotation.getSupportFeeSum().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
            result = ReportUtils.formatCaption(
                resourceBundle.getString("vmsSummaryReport.supportFee"),
                ReportUtils.formatResultWithCurrency(StringUtils.convertCurrencyToReport(value), currencyName));
        }
        return result;
    }

    /**
     * Shown only when a premium VMS exists; the co-payment line below uses the same condition.
     */
    public String getEmergencyFee() {
        String result = "";
        if (quotation.hasPremiumVms()) {
            BigDecimal value = quotation.getEmergencyFeeSum().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
            result = ReportUtils.formatCaption(
                resourceBundle.getString("vmsSummaryReport.emergencyFee"),
                ReportUtils.formatResultWithCurrency(StringUtils.convertCurrencyToReport(value), currencyName));
        }
        return result;
    }

    public String getEmergencyServiceCoPaymentFee() {
        String result = "";
        if (quotation.hasPremiumVms()) {
            BigDecimal value = quotation.getServiceCoPaymentFee().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
            result = ReportUtils.formatCaption(
                resourceBundle.getString("vmsSummaryReport.emergencyServiceCoPaymentFee"),
                ReportUtils.formatResultWithCurrency(StringUtils.convertCurrencyToReport(value), currencyName));
        }
        return result;
    }

    public boolean hasPremiumSupportContracts() {
        return quotation.hasPremiumVms();
    }

    /**
     * Visibility comes from the parent's isShowTotalDiscount; when it is false the line is empty.
     */
    public String getDiscountTotalSum() {
        if (isShowTotalDiscount()) {
            BigDecimal value = quotation.getDiscountSum().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
            String result = StringUtils.convertCurrencyToReport(value);

            return ReportUtils.formatCaption(
                    resourceBundle.getString("vmsSummaryReport.totalDiscount"),
                    ReportUtils.formatResultWithCurrency(result, currencyName));
        }
        return "";
    }

    /**
     * Unlike calculateTotalServicesSum, this leaves out the additional parts and adds the
     * liners-and-tubes and non-additional consumable sums. It is already scaled, so 1000 plus
     * 200.004 plus 0.001 returns 1200.01 (1200.005 rounded half up).
     */
    public BigDecimal calculateOriginalInvestmentSum() {
        BigDecimal nonAdditionalPartsSum = calculateNonAdditionalPartsSum();
        BigDecimal laborTotalSum = calculateLaborTotalSum();
        BigDecimal emergencyFeeSum = quotation.getEmergencyFeeSum();
        BigDecimal supportFeeSum = quotation.getSupportFeeSum();
        BigDecimal advisoryServicesSum = calculateTechnicalServicesSum();
        BigDecimal originalLinersAndTubesSum = calculateLinersAndTubesSum();
        BigDecimal nonAdditionalConsumableSum = calculateNonAdditionalConsumableSum();
        return nonAdditionalPartsSum.add(laborTotalSum, MathContext.DECIMAL64)
                                    .add(emergencyFeeSum, MathContext.DECIMAL64)
                                    .add(supportFeeSum, MathContext.DECIMAL64)
                                    .add(advisoryServicesSum, MathContext.DECIMAL64)
                                    .add(originalLinersAndTubesSum, MathContext.DECIMAL64)
                                    .add(nonAdditionalConsumableSum, MathContext.DECIMAL64)
                                    .setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
    }

    /**
     * No further scaling is needed because calculateOriginalInvestmentSum already rounds.
     */
    @Override
    public String getOriginalInvestmentSum() {
        BigDecimal value = calculateOriginalInvestmentSum();
        String result = StringUtils.convertCurrencyToReport(value);

        return ReportUtils.formatCaption(
                resourceBundle.getString("summaryReport.totalOriginalInvestment"),
                ReportUtils.formatResultWithCurrency(result, currencyName));
    }

    public boolean isApplyDiscountInSum() {
        return applyDiscountInSum;
    }

    @Override
    public LocalDate getContractStartDate() {
        return Utils.getVmsContractStartDate(quotation.getVmsInstances());
    }

    @Override
    public LocalDate getContractEndDate() {
        return Utils.getVmsContractEndDate(quotation.getVmsInstances());
    }

    /**
     * The original and total liners-and-tubes lines come from the same sum and differ only in
     * their caption key.
     */
    @Override
    public String getOriginalLinersAndTubesSum() {
        BigDecimal value = calculateLinersAndTubesSum().setScale(this.decimalPrecisionInSum, RoundingMode.HALF_UP);
        return ReportUtils.formatCaption(
                resourceBundle.getString("vmsSummaryReport.originalLinersAndTubes"),
                ReportUtils.formatResultWithCurrency(StringUtils.convertCurrencyToReport(value), currencyName));
    }

    @Override
    public String getTotalLinersAndTubesSum() {
        BigDecimal value = calculateLinersAndTubesSum().setScale(this.decimalPrecisionInSum, RoundingMode.HALF_UP);
        return ReportUtils.formatCaption(
            resourceBundle.getString("vmsSummaryReport.totalLinersAndTubes"),
            ReportUtils.formatResultWithCurrency(StringUtils.convertCurrencyToReport(value), currencyName));
    }

    @Override
    public String getTotalServicesSum() {
        BigDecimal value = calculateTotalServicesSum().setScale(this.decimalPrecisionInSum, RoundingMode.HALF_UP);
        final String result = StringUtils.convertCurrencyToReport(value);
        return ReportUtils.formatCaption(
                resourceBundle.getString("vmsSummaryReport.totalServices"),
                ReportUtils.formatResultWithCurrency(result, currencyName));
    }

    /**
     * Returns empty text when no quotation is set or the quotation has no name.
     */
    public String getSystemName() {
        return quotation != null && quotation.getName() != null ? quotation.getName() : "";
    }

    /**
     * When the style translation is empty, only the caption is formatted, with no value.
     */
    public String getStyleName() {
        return !Utils.isTranslationEmpty(quotation.getStyle()) ?
                ReportUtils.formatCaption(
                        resourceBundle.getString("summaryReport.styleName"),
                        quotation.getStyle().getName(locale)) :
                ReportUtils.formatCaption(resourceBundle.getString("summaryReport.styleName"));

    }

    public String getTypeName() {
        return !Utils.isTranslationEmpty(quotation.getType()) ?
                ReportUtils.formatCaption(
                        resourceBundle.getString("summaryReport.typeName"),
                        quotation.getType().getName(locale)) :
                ReportUtils.formatCaption(resourceBundle.getString("summaryReport.typeName"));
    }


    /**
     * Returns the bare localized type name without a caption, or empty text.
     */
    public String getTypeNameString () {
        return !Utils.isTranslationEmpty(quotation.getType()) ? quotation.getType().getName(locale) : "";
    }

    /**
     * Dates are formatted by ExtendedStringUtils, and a null contract date gives empty text; the
     * end-date method works the same way.
     */
    public String getQuotationStartDate () {
        return getContractStartDate() ==  null ? "" : ExtendedStringUtils.convertLocalDate(getContractStartDate());
    }

    public String getQuotationEndDate () {
        return getContractEndDate() ==  null ? "" : ExtendedStringUtils.convertLocalDate(getContractEndDate());
    }

    public String getQuotationReferenceNumber () {
        return quotation.getSystemReferenceNumber() ==  null ? "" : quotation.getSystemReferenceNumber();
    }

    /**
     * The per-interval amount is formatted as returned by the parent's calculation, with no
     * rounding applied here.
     */
    @Override
    public String getValuePerBillingFrequency() {
        BigDecimal value = calculateTotalInvestmentPerBillingInterval();
        String result = StringUtils.convertCurrencyToReport(value);
        return ReportUtils.formatResultWithCurrency(result, currencyName);
    }

    /**
     * Maps the billing frequency code to a bundle key. For example, 4 selects the quarterly text,
     * which is inserted into the cost title pattern.
     */
    @Override
    public String getTextPerBillingFrequency () {
        Integer frequency = quotation.getBillingFrequency();
        String result;
        if (frequency != null) {
            switch (frequency) {
                case 1:
                    result = "summaryReport.billingFrequency.value.annually";
                    break;
                case 2:
                    result = "summaryReport.billingFrequency.value.monthly";
                    break;
                case 3:
                    result = "summaryReport.billingFrequency.value.biMonthly";
                    break;
                case 4:
                    result = "summaryReport.billingFrequency.value.quarterly";
                    break;
                case 5:
                    result = "summaryReport.billingFrequency.value.halfYear";
                    break;
                case 6:
                    result = "summaryReport.billingFrequency.value.fourMonths";
                    break;
                // Unknown codes and a null frequency leave the key empty.
                default:
                    result = "";
                    break;
            }
        } else {
            result = "";
        }

        // An empty key is passed as the format argument itself rather than looked up, so the title
        // is rendered with a blank frequency.
        String billingFreqText =
                MessageFormat.format(
                        resourceBundle.getString("summaryReport.billingFrequency.title.cost"),
                        !StringUtils.isEmpty(result) ?
                                resourceBundle.getString(result) :
                                result
                );
        return billingFreqText;
    }
}
