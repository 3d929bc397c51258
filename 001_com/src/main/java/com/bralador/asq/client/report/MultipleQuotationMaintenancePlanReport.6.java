package com.bralador.asq.client.report;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.beans.AgreedMaintenancePlanReportParams;
import com.bralador.asq.client.report.beans.ReportHeader;
import com.bralador.asq.client.report.beans.cooling.CoolingSummary;
import com.bralador.asq.client.report.beans.feeding.FeedingSummary;
import com.bralador.asq.client.report.beans.milking.MilkingSummary;
import com.bralador.asq.client.report.beans.milking.vms.MilkingVmsSummary;
import com.bralador.asq.client.util.Utils;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.MathContext;
import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.component.HorizontalListBuilder;
import net.sf.dynamicreports.report.builder.component.VerticalListBuilder;
import net.sf.dynamicreports.report.builder.style.BorderBuilder;
import net.sf.dynamicreports.report.builder.style.PaddingBuilder;
import net.sf.dynamicreports.report.builder.style.PenBuilder;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.builder.style.TemplateStylesBuilder;

import static com.bralador.asq.client.model.enumeration.AgreedMaintenancePlanReportDetailsOptionEnum.DETAILED;
import static com.bralador.asq.client.model.enumeration.AgreedMaintenancePlanReportDetailsOptionEnum.TOTAL;
import static java.math.BigDecimal.ZERO;
import static java.math.MathContext.DECIMAL64;
import static java.math.RoundingMode.HALF_UP;
import static net.sf.dynamicreports.report.builder.DynamicReports.cmp;
import static net.sf.dynamicreports.report.builder.DynamicReports.report;
import static net.sf.dynamicreports.report.builder.DynamicReports.stl;

/**
 * Builds the investment summary for one or several maintenance-plan quotations. A single milking
 * quotation gets four aligned columns: key figures, investment, split payment and discounts.
 * Everything else gets a two-column investment and discount table.
 */
@Slf4j
public class MultipleQuotationMaintenancePlanReport extends AbstractDynamicReport {

    /**
     * Chooses the layout together with the type of the last summary, and controls whether billing
     * frequency and payment term text reach the totals block.
     */
    private final boolean singleQuotationReport;
    /**
     * May be null; every check treats null as show everything in DETAILED form.
     */
    private final AgreedMaintenancePlanReportParams params;

    /**
     * Pairs one quotation's header with its summary; the summary's runtime type decides how it is
     * added up.
     */
    @AllArgsConstructor
    @Getter
    @Setter
    private class ReportDataHolder {
        private ReportHeader header;
        private ReportElement summary;
    }

    /**
     * Builds the investment summary subreport, summing the investment figures and discounts of all given quotations.
     */
    private JasperReportBuilder investmentSummarySubreport(TemplateStylesBuilder templateStyles, final List<MultipleQuotationMaintenancePlanReport.ReportDataHolder> reportDataHolders) {
        log.debug("investmentSummarySubreport({})", templateStyles);

        // Used only for the FRM feature check on the digital-services row.
        final AsqConfiguration asqConfiguration = ApplicationContext.getBean(AsqConfiguration.class);

        // The billing frequency comes from the first holder, so the list must not be empty;
        // getFirst throws NoSuchElementException on an empty list. It labels the split-payment
        // column and both disclaimer paragraphs.
        final Integer billingFrequency = getBillingFrequency(reportDataHolders.getFirst());

        // style definitions
        PaddingBuilder paddingBuilder = stl.padding().setLeft(2).setTop(2).setBottom(2);
        StyleBuilder cyanCaptionStyle = obtainStyle(templateStyles, "cyan-caption").setPadding(paddingBuilder);

        PenBuilder whiteThinLine = stl.penThin().setLineColor(Color.WHITE);
        BorderBuilder borderTopBottom = stl.border().setTopPen(whiteThinLine).setBottomPen(whiteThinLine);
        // paddingBuilder is reassigned; each style takes the padding current when it is built, so
        // reordering these lines changes the styles. Header and summary rows share top 2, bottom 1
        // padding and thin white top and bottom borders.
        paddingBuilder = stl.padding().setTop(2).setBottom(1);
        final StyleBuilder cyanHeaderRowStyle = obtainStyle(templateStyles, "cyan-header-row").setPadding(paddingBuilder).setBorder(borderTopBottom);
        final StyleBuilder darkGreyHeaderRowStyle = obtainStyle(templateStyles, "dark-grey-header-row").setPadding(paddingBuilder).setBorder(borderTopBottom);
        final StyleBuilder mediumGreyHeaderRowStyle = obtainStyle(templateStyles, "medium-grey-header-row").setPadding(paddingBuilder).setBorder(borderTopBottom);
        final StyleBuilder greyHeaderRowStyle = obtainStyle(templateStyles, "grey-header-row").setPadding(paddingBuilder).setBorder(borderTopBottom);

        final StyleBuilder cyanSummaryRowStyle = obtainStyle(templateStyles, "cyan-summary-row").setPadding(paddingBuilder).setBorder(borderTopBottom);
        final StyleBuilder darkGreySummaryRowStyle = obtainStyle(templateStyles, "dark-grey-summary-row").setPadding(paddingBuilder).setBorder(borderTopBottom);
        final StyleBuilder darkGreyBoldSummaryRowStyle = obtainStyle(templateStyles, "dark-grey-bold-summary-row").setPadding(paddingBuilder).setBorder(borderTopBottom);
        final StyleBuilder mediumGreySummaryRowStyle = obtainStyle(templateStyles, "medium-grey-summary-row").setPadding(paddingBuilder).setBorder(borderTopBottom);
        final StyleBuilder mediumGreyBoldSummaryRowStyle = obtainStyle(templateStyles, "medium-grey-bold-summary-row").setPadding(paddingBuilder).setBorder(borderTopBottom);
        final StyleBuilder greySummaryRowStyle = obtainStyle(templateStyles, "grey-summary-row").setPadding(paddingBuilder).setBorder(borderTopBottom);

        paddingBuilder = stl.padding().setTop(5).setRight(10).setBottom(5).setLeft(10);
        StyleBuilder greyTextStyle = obtainStyle(templateStyles, "grey-text").setPadding(paddingBuilder);

        // All category sums start at zero, so a category no summary contributes to prints 0 rather
        // than being left out.
        BigDecimal originalPartsSum = ZERO;
        BigDecimal originalConsumablesSum = ZERO;
        BigDecimal labourTotalSum = ZERO;
        BigDecimal technicalServicesTotalSum = ZERO;
        BigDecimal digitalServicesTotalSum = ZERO;
        BigDecimal advisoryServicesTotalSum = ZERO;
        BigDecimal totalOriginalInvestmentSum = ZERO;
        BigDecimal additionalPartsSum = ZERO;
        BigDecimal additionalConsumablesSum = ZERO;
        BigDecimal totalAdditionalInvestmentSum = ZERO;
        BigDecimal emergencyFeeSum = ZERO;
        BigDecimal supportFeeSum = ZERO;
        BigDecimal totalInvestmentSum = ZERO;
        //VMS
        BigDecimal originalNonAdditionalConsumablesSum = ZERO;
        // Filled by both milking branches; cooling and feeding leave these at zero.
        BigDecimal originalUdderHygieneSum = ZERO;
        BigDecimal originalCipCleaningSum = ZERO;
        BigDecimal originalMilkFiltersSum = ZERO;
        BigDecimal originalOilSum = ZERO;
        // Amounts per Key Figures
        BigDecimal perCowSum = ZERO;
        BigDecimal perMilkingUnitSum = ZERO;
        BigDecimal perDaySum = ZERO;
        BigDecimal perMonthSum = ZERO;
        BigDecimal perYearSum = ZERO;
        // Starts as null rather than zero so the per-kg figure stays null when no milking summary
        // supplies one. Once any summary supplies a value, the total is the sum of the supplied
        // values and summaries returning null add nothing.
        BigDecimal perKgOfMilkSum = null;
        BigDecimal perWorkingHoursSum = ZERO;
        // VMS liners & tubes
        BigDecimal totalServicesSum = ZERO;
        BigDecimal totalServicesPerBillingIntervalSum = ZERO;
        BigDecimal originalLinersSum = ZERO;
        BigDecimal originalTubesSum = ZERO;
        BigDecimal totalLinersAndTubesSum = ZERO;
        BigDecimal totalLinersAndTubesPerBillingIntervalSum = ZERO;
        BigDecimal totalConsumablesSum = ZERO;
        BigDecimal totalConsumablesPerBillingIntervalSum = ZERO;
        BigDecimal totalInvestmentPerBillingIntervalSum = ZERO;

        // for both single- and multipleQuotationreports
        String quotationBillingFrequencyText = "";
        // These stay empty when no summary sets them.
        String quotationPaymentTermText = "";
        String quotationTotalInvestmentPeriodText = "";
        String quotationTextPerBillingFreq = "";
        BigDecimal quotationValuePerBillingFreq = ZERO;

        BigDecimal discountPartsSum;
        BigDecimal discountConsumablesSum;
        BigDecimal discountLinersSum;
        BigDecimal discountTubesSum;
        BigDecimal discountLinersAndTubesSum;
        BigDecimal discountUdderHygieneSum;
        BigDecimal discountCipCleaningSum;
        BigDecimal discountMilkFiltersSum;
        BigDecimal discountOilSum;
        BigDecimal discountLabourSum;
        BigDecimal discountAdvisoryServicesSum;
        BigDecimal discountDigitalServicesSum;
        BigDecimal discountAdditionalArticlesSum;
        BigDecimal discountTotalSum;

        discountPartsSum = ZERO;
        discountConsumablesSum = ZERO;
        discountLinersSum = ZERO;
        discountTubesSum = ZERO;
        discountLinersAndTubesSum = ZERO;
        discountUdderHygieneSum = ZERO;
        discountCipCleaningSum = ZERO;
        discountMilkFiltersSum = ZERO;
        discountOilSum = ZERO;
        discountLabourSum = ZERO;
        discountAdvisoryServicesSum = ZERO;
        discountDigitalServicesSum = ZERO;
        discountAdditionalArticlesSum = ZERO;
        discountTotalSum = ZERO;

        // OR-ed across quotations: a discount cell shows if any quotation asks for it.
        boolean showDiscountPartsSum = false;
        boolean showDiscountConsumablesSum = false;
        boolean showDiscountLinersSum = false;
        boolean showDiscountTubesSum = false;
        boolean showDiscountUdderHygieneSum = false;
        boolean showDiscountCipCleaningSum = false;
        boolean showDiscountMilkFiltersSum = false;
        boolean showDiscountOilSum = false;
        boolean showDiscountLabourSum = false;
        boolean showDiscountAdvisoryServicesSum = false;
        boolean showDiscountDigitalServicesSum = false;
        boolean showDiscountAdditionalArticlesSum = false;
        boolean showDiscountTotalSum = false;
        boolean showDiscountTotalSumForGroups = false;

        // These flags and the text fields above are overwritten by each summary, so after the loop
        // they describe the last holder in the list only. The show flags, in contrast, are OR-ed,
        // so a discount appears if any quotation asks for it.
        boolean isMilking = false;
        boolean isVoluntary = false;
        boolean showEmergencyFee = false;
        boolean showSupportFee = false;

        // Null until the first summary; the update helpers receive null on their first call.
        LocalDate startDateForGroup = null;
        LocalDate endDateForGroup = null;

        // Summarize the investment part of the quotation
        for (final ReportDataHolder reportDataHolder : reportDataHolders) {
            final ReportElement summary = reportDataHolder.getSummary();

            // The VMS branch is tested first; a summary that matches it never reaches the plain
            // milking branch. Summaries of any type not listed in this chain are skipped and add
            // nothing to the totals.
            if (summary instanceof final MilkingVmsSummary milkingVmsSummary) {
                isMilking = true;
                isVoluntary = true;
                final MilkingQuotation quotation = milkingVmsSummary.getQuotation();

                // for both single- and multipleQuotationreports
                quotationBillingFrequencyText = milkingVmsSummary.getQuotationBillingFrequency();
                quotationPaymentTermText = milkingVmsSummary.getQuotationPaymentTerm();
                quotationTotalInvestmentPeriodText = milkingVmsSummary.getTotalInvestmentPeriod();
                quotationTextPerBillingFreq = milkingVmsSummary.getTextPerBillingFrequency();
                // The same per-billing-interval total is also added to
                // totalInvestmentPerBillingIntervalSum further down; this copy feeds the
                // total-investment block, the other the split-payment column. Cooling and feeding
                // summaries contribute to neither.
                quotationValuePerBillingFreq = quotationValuePerBillingFreq.add(milkingVmsSummary.calculateTotalInvestmentPerBillingInterval(), MathContext.DECIMAL64);

                showDiscountTotalSum = milkingVmsSummary.isShowTotalDiscount();
                // showDiscountTotalSum keeps only the last milking summary's setting and feeds the
                // single-quotation layout; the group flag is OR-ed across all milking summaries.
                showDiscountTotalSumForGroups = showDiscountTotalSumForGroups || showDiscountTotalSum;

                // Amounts per Key Figures
                BigDecimal sum = milkingVmsSummary.calculateInvestmentPerCow();
                // DECIMAL64 keeps 16 significant digits with HALF_EVEN rounding, so sums longer
                // than that lose their trailing digits.
                perCowSum = perCowSum.add(sum, DECIMAL64);
                sum = milkingVmsSummary.calculateInvestmentPerUnit();
                perMilkingUnitSum = perMilkingUnitSum.add(sum, DECIMAL64);
                sum = milkingVmsSummary.calculateInvestmentPerDay();
                perDaySum = perDaySum.add(sum, DECIMAL64);
                sum = milkingVmsSummary.calculateInvestmentPerMonth();
                perMonthSum = perMonthSum.add(sum, DECIMAL64);
                sum = milkingVmsSummary.calculateInvestmentPerYear();
                perYearSum = perYearSum.add(sum, DECIMAL64);
                sum = milkingVmsSummary.calculateInvestmentPerKgOfMilk();
                if (sum != null) {
                    if (perKgOfMilkSum == null) {
                        perKgOfMilkSum = BigDecimal.ZERO;
                    }
                    perKgOfMilkSum = perKgOfMilkSum.add(sum, DECIMAL64);
                }
                sum = milkingVmsSummary.calculateInvestmentPerWorkingHours();
                perWorkingHoursSum = perWorkingHoursSum.add(sum, DECIMAL64);

                sum = milkingVmsSummary.calculateTotalServicesSum();
                totalServicesSum = totalServicesSum.add(sum, DECIMAL64);
                sum = milkingVmsSummary.calculateTotalServicesSumPerBillingInterval();
                totalServicesPerBillingIntervalSum = totalServicesPerBillingIntervalSum.add(sum, DECIMAL64);
                // Liners, tubes, their total and total consumables are rounded to 2 places with
                // HALF_UP per quotation before summing, so the total is a sum of rounded values.
                // Example: two quotations of 10.005 each give 10.01 + 10.01 = 20.02, while
                // rounding the unrounded total 20.010 would give 20.01.
                sum = milkingVmsSummary.calculateLinersSum().setScale(2, HALF_UP);
                originalLinersSum = originalLinersSum.add(sum, DECIMAL64);
                sum = milkingVmsSummary.calculateTubesSum().setScale(2, HALF_UP);
                originalTubesSum = originalTubesSum.add(sum, DECIMAL64);
                sum = milkingVmsSummary.calculateLinersAndTubesSum().setScale(2, HALF_UP);
                totalLinersAndTubesSum = totalLinersAndTubesSum.add(sum, DECIMAL64);
                sum = milkingVmsSummary.calculateTotalLinersAndTubesSumPerBillingInterval();
                totalLinersAndTubesPerBillingIntervalSum = totalLinersAndTubesPerBillingIntervalSum.add(sum, DECIMAL64);
                sum = milkingVmsSummary.calculateTotalConsumables().setScale(2, HALF_UP);
                totalConsumablesSum = totalConsumablesSum.add(sum, DECIMAL64);
                sum = milkingVmsSummary.calculateTotalConsumablesSumPerBillingInterval();
                totalConsumablesPerBillingIntervalSum = totalConsumablesPerBillingIntervalSum.add(sum, DECIMAL64);
                sum = milkingVmsSummary.calculateTotalInvestmentPerBillingInterval();
                totalInvestmentPerBillingIntervalSum = totalInvestmentPerBillingIntervalSum.add(sum, DECIMAL64);

                sum = milkingVmsSummary.calculateNonAdditionalPartsSum();
                originalPartsSum = originalPartsSum.add(sum, DECIMAL64);
                totalOriginalInvestmentSum = totalOriginalInvestmentSum.add(sum, DECIMAL64);
                // The original-consumables figure includes liners and tubes and uses the unrounded
                // liners-and-tubes amount, not the rounded one added to totalLinersAndTubesSum.
                // originalNonAdditionalConsumablesSum excludes liners and tubes. The
                // single-quotation layout prints that one; the group layout prints this one.
                sum = milkingVmsSummary.calculateNonAdditionalConsumableSum().add(milkingVmsSummary.calculateLinersAndTubesSum(), DECIMAL64);
                originalConsumablesSum = originalConsumablesSum.add(sum, DECIMAL64);
                totalOriginalInvestmentSum = totalOriginalInvestmentSum.add(sum, DECIMAL64);
                //VMS
                sum = milkingVmsSummary.calculateUdderHygieneSum();
                originalUdderHygieneSum = originalUdderHygieneSum.add(sum, DECIMAL64);
                sum = milkingVmsSummary.calculateCipCleaningSum();
                originalCipCleaningSum = originalCipCleaningSum.add(sum, DECIMAL64);
                sum = milkingVmsSummary.calculateMilkFiltersSum();
                originalMilkFiltersSum = originalMilkFiltersSum.add(sum, DECIMAL64);
                sum = milkingVmsSummary.calculateOilSum();
                originalOilSum = originalOilSum.add(sum, DECIMAL64);
                sum = milkingVmsSummary.calculateNonAdditionalConsumableSum();
                originalNonAdditionalConsumablesSum = originalNonAdditionalConsumablesSum.add(sum, DECIMAL64);
                // End VMS
                sum = milkingVmsSummary.calculateLaborTotalSum();
                labourTotalSum = labourTotalSum.add(sum, DECIMAL64);
                totalOriginalInvestmentSum = totalOriginalInvestmentSum.add(sum, DECIMAL64);
                sum = milkingVmsSummary.calculateTechnicalServicesSum();
                technicalServicesTotalSum = technicalServicesTotalSum.add(sum, DECIMAL64);
                totalOriginalInvestmentSum = totalOriginalInvestmentSum.add(sum, DECIMAL64);
                sum = milkingVmsSummary.calculateAdditionalPartSum();
                additionalPartsSum = additionalPartsSum.add(sum, DECIMAL64);
                totalAdditionalInvestmentSum = totalAdditionalInvestmentSum.add(sum, DECIMAL64);
                sum = milkingVmsSummary.calculateAdditionalConsumableSum();
                additionalConsumablesSum = additionalConsumablesSum.add(sum, DECIMAL64);
                totalAdditionalInvestmentSum = totalAdditionalInvestmentSum.add(sum, DECIMAL64);
                sum = milkingVmsSummary.calculateAdvisoryServicesSum();
                advisoryServicesTotalSum = advisoryServicesTotalSum.add(sum, DECIMAL64);
                totalOriginalInvestmentSum = totalOriginalInvestmentSum.add(sum, DECIMAL64);
                // VMS
                if (quotation.hasSupportContractVms()) {
                    showSupportFee = true;
                    sum = quotation.getSupportFeeSum();
                    supportFeeSum = supportFeeSum.add(sum, DECIMAL64);
                    totalOriginalInvestmentSum = totalOriginalInvestmentSum.add(sum, DECIMAL64);
                    if (quotation.hasPremiumVms()) {
                        showEmergencyFee = true;
                        sum = quotation.getEmergencyFeeSum();
                        emergencyFeeSum = emergencyFeeSum.add(sum, DECIMAL64);
                        totalOriginalInvestmentSum = totalOriginalInvestmentSum.add(sum, DECIMAL64);
                    }
                }
                // The total investment is taken from the quotation itself and is not built from
                // the category sums above, so changing how categories are summed does not change
                // it.
                totalInvestmentSum = totalInvestmentSum.add(quotation.getTotalSum(), DECIMAL64);
                discountPartsSum = discountPartsSum.add(quotation.getPartDiscountSum(), DECIMAL64);
                discountConsumablesSum = discountConsumablesSum.add(quotation.getConsumableDiscountSum(), DECIMAL64);
                //VMS
                discountLinersSum = discountLinersSum.add(milkingVmsSummary.calculateDiscountLinersSum(), DECIMAL64);
                discountTubesSum = discountTubesSum.add(milkingVmsSummary.calculateDiscountTubesSum(), DECIMAL64);
                // Adds this quotation's liners discount plus its tubes discount to the running
                // total.
                discountLinersAndTubesSum = discountLinersAndTubesSum.add(milkingVmsSummary.calculateDiscountLinersSum(), DECIMAL64).add(milkingVmsSummary.calculateDiscountTubesSum(), DECIMAL64);
                discountUdderHygieneSum = discountUdderHygieneSum.add(milkingVmsSummary.calculateDiscountUdderHygieneSum(), DECIMAL64);
                discountCipCleaningSum = discountCipCleaningSum.add(milkingVmsSummary.calculateDiscountCipCleaningSum(), DECIMAL64);
                discountMilkFiltersSum = discountMilkFiltersSum.add(milkingVmsSummary.calculateDiscountMilkFiltersSum(), DECIMAL64);
                discountOilSum = discountOilSum.add(milkingVmsSummary.calculateDiscountOilSum(), DECIMAL64);
                //VMS end
                discountLabourSum = discountLabourSum.add(quotation.getLaborDiscountSum(), DECIMAL64);
                discountAdvisoryServicesSum = discountAdvisoryServicesSum.add(quotation.getAdvisoryServicesDiscountSum(), DECIMAL64);
                discountAdditionalArticlesSum = discountAdditionalArticlesSum.add(quotation.getAdditionalArticlesDiscountSum(), DECIMAL64);
                // The total discount likewise comes from the quotation, not from the per-category
                // discount sums.
                discountTotalSum = discountTotalSum.add(quotation.getDiscountSum(), DECIMAL64);

                // For milking quotations the consumables discount shows when any of the six
                // consumable discount interests asks for it, so this flag covers liners, tubes,
                // udder hygiene, CIP cleaning, milk filters and oil.
                showDiscountPartsSum |= quotation.isShowPartDiscount();
                showDiscountConsumablesSum |= quotation.getDiscountInterest(DiscountInterestTypeEnum.CIP_CLEANING).isShowDiscount()
                        || quotation.getDiscountInterest(DiscountInterestTypeEnum.MILK_FILTERS).isShowDiscount()
                        || quotation.getDiscountInterest(DiscountInterestTypeEnum.OIL).isShowDiscount()
                        || quotation.getDiscountInterest(DiscountInterestTypeEnum.UDDER_HYGIENE).isShowDiscount()
                        || quotation.getDiscountInterest(DiscountInterestTypeEnum.LINERS).isShowDiscount()
                        || quotation.getDiscountInterest(DiscountInterestTypeEnum.TUBES).isShowDiscount();
                //VMS
                showDiscountLinersSum |= quotation.getDiscountInterest(DiscountInterestTypeEnum.LINERS).isShowDiscount();
                showDiscountTubesSum |= quotation.getDiscountInterest(DiscountInterestTypeEnum.TUBES).isShowDiscount();
                showDiscountUdderHygieneSum |= quotation.getDiscountInterest(DiscountInterestTypeEnum.UDDER_HYGIENE).isShowDiscount();
                showDiscountCipCleaningSum |= quotation.getDiscountInterest(DiscountInterestTypeEnum.CIP_CLEANING).isShowDiscount();
                showDiscountMilkFiltersSum |= quotation.getDiscountInterest(DiscountInterestTypeEnum.MILK_FILTERS).isShowDiscount();
                showDiscountOilSum |= quotation.getDiscountInterest(DiscountInterestTypeEnum.OIL).isShowDiscount();

                showDiscountLabourSum |= quotation.isShowLaborDiscount();
                // The advisory discount uses the ADVISORY_TECHNICAL_SERVICES interest; the
                // single-quotation layout prints it beside the technical-services row.
                showDiscountAdvisoryServicesSum |= quotation.getDiscountInterest(DiscountInterestTypeEnum.ADVISORY_TECHNICAL_SERVICES).isShowDiscount();
                showDiscountAdditionalArticlesSum |= quotation.getDiscountInterest(DiscountInterestTypeEnum.ADDITIONAL_ARTICLES).isShowDiscount();

                // VMS contract dates are read from the summary; the other types read them from the
                // quotation.
                LocalDate currentStartDate = milkingVmsSummary.getContractStartDate();
                startDateForGroup = updateStartDateForGroup(startDateForGroup, currentStartDate);
                LocalDate currentEndDate = milkingVmsSummary.getContractEndDate();
                endDateForGroup = updateEndDateForGroup(endDateForGroup, currentEndDate);

            } else if (summary instanceof final MilkingSummary milkingSummary) {
                isMilking = true;
                isVoluntary = false;
                final MilkingQuotation quotation = milkingSummary.getQuotation();

                // for both single- and multipleQuotationreports
                quotationBillingFrequencyText = milkingSummary.getQuotationBillingFrequency();
                quotationPaymentTermText = milkingSummary.getQuotationPaymentTerm();
                quotationTotalInvestmentPeriodText = milkingSummary.getTotalInvestmentPeriod();
                quotationTextPerBillingFreq = milkingSummary.getTextPerBillingFrequency();
                quotationValuePerBillingFreq = quotationValuePerBillingFreq.add(milkingSummary.calculateTotalInvestmentPerBillingInterval(), DECIMAL64);

                showDiscountTotalSum = milkingSummary.isShowTotalDiscount();
                showDiscountTotalSumForGroups = showDiscountTotalSumForGroups || showDiscountTotalSum;

                // Amounts per Key Figures
                BigDecimal sum = milkingSummary.calculateInvestmentPerCow();
                perCowSum = perCowSum.add(sum, DECIMAL64);
                sum = milkingSummary.calculateInvestmentPerUnit();
                perMilkingUnitSum = perMilkingUnitSum.add(sum, DECIMAL64);
                sum = milkingSummary.calculateInvestmentPerDay();
                perDaySum = perDaySum.add(sum, DECIMAL64);
                sum = milkingSummary.calculateInvestmentPerMonth();
                perMonthSum = perMonthSum.add(sum, DECIMAL64);
                sum = milkingSummary.calculateInvestmentPerYear();
                perYearSum = perYearSum.add(sum, DECIMAL64);
                sum = milkingSummary.calculateInvestmentPerKgOfMilk();
                if (sum != null) {
                    if (perKgOfMilkSum == null) {
                        perKgOfMilkSum = BigDecimal.ZERO;
                    }
                    perKgOfMilkSum = perKgOfMilkSum.add(sum, DECIMAL64);
                }
                sum = milkingSummary.calculateInvestmentPerWorkingHours();
                perWorkingHoursSum = perWorkingHoursSum.add(sum, DECIMAL64);

                sum = milkingSummary.calculateTotalServicesSum();
                totalServicesSum = totalServicesSum.add(sum, DECIMAL64);
                sum = milkingSummary.calculateTotalServicesSumPerBillingInterval();
                totalServicesPerBillingIntervalSum = totalServicesPerBillingIntervalSum.add(sum, DECIMAL64);
                sum = milkingSummary.calculateLinersSum().setScale(2, HALF_UP);
                originalLinersSum = originalLinersSum.add(sum, DECIMAL64);
                sum = milkingSummary.calculateTubesSum().setScale(2, HALF_UP);
                originalTubesSum = originalTubesSum.add(sum, DECIMAL64);
                sum = milkingSummary.calculateLinersAndTubesSum().setScale(2, HALF_UP);
                totalLinersAndTubesSum = totalLinersAndTubesSum.add(sum, DECIMAL64);
                sum = milkingSummary.calculateTotalLinersAndTubesSumPerBillingInterval();
                totalLinersAndTubesPerBillingIntervalSum = totalLinersAndTubesPerBillingIntervalSum.add(sum, DECIMAL64);
                sum = milkingSummary.calculateTotalConsumables().setScale(2, HALF_UP);
                totalConsumablesSum = totalConsumablesSum.add(sum, DECIMAL64);
                sum = milkingSummary.calculateTotalConsumablesSumPerBillingInterval();
                totalConsumablesPerBillingIntervalSum = totalConsumablesPerBillingIntervalSum.add(sum, DECIMAL64);
                sum = milkingSummary.calculateTotalInvestmentPerBillingInterval();
                totalInvestmentPerBillingIntervalSum = totalInvestmentPerBillingIntervalSum.add(sum, DECIMAL64);

                sum = milkingSummary.calculateNonAdditionalPartsSum();
                originalPartsSum = originalPartsSum.add(sum, DECIMAL64);
                totalOriginalInvestmentSum = totalOriginalInvestmentSum.add(sum, DECIMAL64);
                sum = milkingSummary.calculateNonAdditionalConsumableSum().add(milkingSummary.calculateLinersAndTubesSum(), DECIMAL64);
                originalConsumablesSum = originalConsumablesSum.add(sum, DECIMAL64);
                totalOriginalInvestmentSum = totalOriginalInvestmentSum.add(sum, DECIMAL64);
                //VMS
                sum = milkingSummary.calculateUdderHygieneSum();
                originalUdderHygieneSum = originalUdderHygieneSum.add(sum, DECIMAL64);
                sum = milkingSummary.calculateCipCleaningSum();
                originalCipCleaningSum = originalCipCleaningSum.add(sum, DECIMAL64);
                sum = milkingSummary.calculateMilkFiltersSum();
                originalMilkFiltersSum = originalMilkFiltersSum.add(sum, DECIMAL64);
                sum = milkingSummary.calculateOilSum();
                originalOilSum = originalOilSum.add(sum, DECIMAL64);
                sum = milkingSummary.calculateNonAdditionalConsumableSum();
                originalNonAdditionalConsumablesSum = originalNonAdditionalConsumablesSum.add(sum, DECIMAL64);
                // End VMS
                sum = milkingSummary.calculateLaborTotalSum();
                labourTotalSum = labourTotalSum.add(sum, DECIMAL64);
                totalOriginalInvestmentSum = totalOriginalInvestmentSum.add(sum, DECIMAL64);
                sum = milkingSummary.calculateTechnicalServicesSum();
                technicalServicesTotalSum = technicalServicesTotalSum.add(sum, DECIMAL64);
                totalOriginalInvestmentSum = totalOriginalInvestmentSum.add(sum, DECIMAL64);
                // Digital services are summed only for plain milking summaries; the VMS branch
                // never adds to them, so a report with only VMS quotations shows zero there.
                sum = milkingSummary.calculateDigitalServicesSum();
                digitalServicesTotalSum = digitalServicesTotalSum.add(sum, DECIMAL64);
                totalOriginalInvestmentSum = totalOriginalInvestmentSum.add(sum, DECIMAL64);
                sum = milkingSummary.calculateAdditionalPartSum();
                additionalPartsSum = additionalPartsSum.add(sum, DECIMAL64);
                totalAdditionalInvestmentSum = totalAdditionalInvestmentSum.add(sum, DECIMAL64);
                sum = milkingSummary.calculateAdditionalConsumableSum();
                additionalConsumablesSum = additionalConsumablesSum.add(sum, DECIMAL64);
                totalAdditionalInvestmentSum = totalAdditionalInvestmentSum.add(sum, DECIMAL64);
                // VMS
                Long supportContractTypeId = getSupportContractTypeId(quotation);
                if ((supportContractTypeId != null) && (supportContractTypeId > 0L)) {
                    showSupportFee = true;
                    sum = quotation.getSupportFeeSum();
                    supportFeeSum = supportFeeSum.add(sum, DECIMAL64);
                    totalOriginalInvestmentSum = totalOriginalInvestmentSum.add(sum, DECIMAL64);
                }
                // VMS
                sum = milkingSummary.calculateAdvisoryServicesSum();
                advisoryServicesTotalSum = advisoryServicesTotalSum.add(sum, DECIMAL64);
                totalOriginalInvestmentSum = totalOriginalInvestmentSum.add(sum, DECIMAL64);
                totalInvestmentSum = totalInvestmentSum.add(quotation.getTotalSum(), DECIMAL64);
                discountPartsSum = discountPartsSum.add(quotation.getPartDiscountSum(), DECIMAL64);
                discountConsumablesSum = discountConsumablesSum.add(quotation.getConsumableDiscountSum(), DECIMAL64);
                //VMS
                discountLinersSum = discountLinersSum.add(milkingSummary.calculateDiscountLinersSum(), DECIMAL64);
                discountTubesSum = discountTubesSum.add(milkingSummary.calculateDiscountTubesSum(), DECIMAL64);
                discountLinersAndTubesSum = discountLinersAndTubesSum.add(milkingSummary.calculateDiscountLinersSum(), DECIMAL64).add(milkingSummary.calculateDiscountTubesSum(), DECIMAL64);
                discountUdderHygieneSum = discountUdderHygieneSum.add(milkingSummary.calculateDiscountUdderHygieneSum(), DECIMAL64);
                discountCipCleaningSum = discountCipCleaningSum.add(milkingSummary.calculateDiscountCipCleaningSum(), DECIMAL64);
                discountMilkFiltersSum = discountMilkFiltersSum.add(milkingSummary.calculateDiscountMilkFiltersSum(), DECIMAL64);
                discountOilSum = discountOilSum.add(milkingSummary.calculateDiscountOilSum(), DECIMAL64);
                //VMS end
                discountLabourSum = discountLabourSum.add(quotation.getLaborDiscountSum(), DECIMAL64);
                discountAdvisoryServicesSum = discountAdvisoryServicesSum.add(quotation.getAdvisoryServicesDiscountSum(), DECIMAL64);
                discountDigitalServicesSum = discountDigitalServicesSum.add(quotation.getDigitalServicesDiscountSum(), DECIMAL64);
                discountAdditionalArticlesSum = discountAdditionalArticlesSum.add(quotation.getAdditionalArticlesDiscountSum(), DECIMAL64);
                discountTotalSum = discountTotalSum.add(quotation.getDiscountSum(), DECIMAL64);
                showDiscountPartsSum |= quotation.isShowPartDiscount();
                showDiscountConsumablesSum |= quotation.getDiscountInterest(DiscountInterestTypeEnum.CIP_CLEANING).isShowDiscount()
                        || quotation.getDiscountInterest(DiscountInterestTypeEnum.MILK_FILTERS).isShowDiscount()
                        || quotation.getDiscountInterest(DiscountInterestTypeEnum.OIL).isShowDiscount()
                        || quotation.getDiscountInterest(DiscountInterestTypeEnum.UDDER_HYGIENE).isShowDiscount()
                        || quotation.getDiscountInterest(DiscountInterestTypeEnum.LINERS).isShowDiscount()
                        || quotation.getDiscountInterest(DiscountInterestTypeEnum.TUBES).isShowDiscount();
                //VMS
                showDiscountLinersSum |= quotation.getDiscountInterest(DiscountInterestTypeEnum.LINERS).isShowDiscount();
                showDiscountTubesSum |= quotation.getDiscountInterest(DiscountInterestTypeEnum.TUBES).isShowDiscount();
                showDiscountUdderHygieneSum |= quotation.getDiscountInterest(DiscountInterestTypeEnum.UDDER_HYGIENE).isShowDiscount();
                showDiscountCipCleaningSum |= quotation.getDiscountInterest(DiscountInterestTypeEnum.CIP_CLEANING).isShowDiscount();
                showDiscountMilkFiltersSum |= quotation.getDiscountInterest(DiscountInterestTypeEnum.MILK_FILTERS).isShowDiscount();
                showDiscountOilSum |= quotation.getDiscountInterest(DiscountInterestTypeEnum.OIL).isShowDiscount();

                showDiscountLabourSum |= quotation.isShowLaborDiscount();
                showDiscountAdvisoryServicesSum |= quotation.getDiscountInterest(DiscountInterestTypeEnum.ADVISORY_TECHNICAL_SERVICES).isShowDiscount();
                showDiscountDigitalServicesSum |= quotation.getDiscountInterest(DiscountInterestTypeEnum.DIGITAL_SERVICES).isShowDiscount();
                showDiscountAdditionalArticlesSum |= quotation.getDiscountInterest(DiscountInterestTypeEnum.ADDITIONAL_ARTICLES).isShowDiscount();

                LocalDate currentStartDate = quotation.getContractStartDate();
                startDateForGroup = updateStartDateForGroup(startDateForGroup, currentStartDate);
                LocalDate currentEndDate = quotation.getContractEndDate();
                endDateForGroup = updateEndDateForGroup(endDateForGroup, currentEndDate);

            } else if (summary instanceof CoolingSummary coolingSummary) {
                isMilking = false;
                isVoluntary = false;
                final CoolingQuotation quotation = coolingSummary.getCoolingQuotation();

                // for both single- and multipleQuotationreports
                quotationBillingFrequencyText = coolingSummary.getQuotationBillingFrequency();
                quotationPaymentTermText = coolingSummary.getQuotationPaymentTerm();

                // Cooling adds only parts, consumables, labour and additional articles; feeding
                // has no original consumables at all.
                BigDecimal sum = coolingSummary.calculateNonAdditionalPartsSum();
                originalPartsSum = originalPartsSum.add(sum, DECIMAL64);
                totalOriginalInvestmentSum = totalOriginalInvestmentSum.add(sum, DECIMAL64);
                sum = coolingSummary.calculateNonAdditionalConsumableSum();
                originalConsumablesSum = originalConsumablesSum.add(sum, DECIMAL64);
                totalOriginalInvestmentSum = totalOriginalInvestmentSum.add(sum, DECIMAL64);
                sum = coolingSummary.calculateLaborTotalSum();
                labourTotalSum = labourTotalSum.add(sum, DECIMAL64);
                totalOriginalInvestmentSum = totalOriginalInvestmentSum.add(sum, DECIMAL64);
                sum = coolingSummary.calculateAdditionalPartSum();
                additionalPartsSum = additionalPartsSum.add(sum, DECIMAL64);
                totalAdditionalInvestmentSum = totalAdditionalInvestmentSum.add(sum, DECIMAL64);
                sum = coolingSummary.calculateAdditionalConsumableSum();
                additionalConsumablesSum = additionalConsumablesSum.add(sum, DECIMAL64);
                totalAdditionalInvestmentSum = totalAdditionalInvestmentSum.add(sum, DECIMAL64);

                totalInvestmentSum = totalInvestmentSum.add(quotation.getTotalSum(), DECIMAL64);
                discountPartsSum = discountPartsSum.add(quotation.getPartDiscountSum(), DECIMAL64);
                discountConsumablesSum = discountConsumablesSum.add(quotation.getConsumableDiscountSum(), DECIMAL64);
                discountLabourSum = discountLabourSum.add(quotation.getLaborDiscountSum(), DECIMAL64);
                discountAdditionalArticlesSum = discountAdditionalArticlesSum.add(quotation.getAdditionalArticlesDiscountSum(), DECIMAL64);
                discountTotalSum = discountTotalSum.add(quotation.getDiscountSum(), DECIMAL64);
                showDiscountPartsSum |= quotation.isShowPartDiscount();
                showDiscountConsumablesSum |= quotation.isShowConsumableDiscount();
                showDiscountLabourSum |= quotation.isShowLaborDiscount();
                showDiscountAdditionalArticlesSum |= quotation.getDiscountInterest(DiscountInterestTypeEnum.ADDITIONAL_ARTICLES).isShowDiscount();

                LocalDate currentStartDate = quotation.getContractStartDate();
                startDateForGroup = updateStartDateForGroup(startDateForGroup, currentStartDate);
                LocalDate currentEndDate = quotation.getContractEndDate();
                endDateForGroup = updateEndDateForGroup(endDateForGroup, currentEndDate);

            } else if (summary instanceof FeedingSummary feedingSummary) {
                isMilking = false;
                isVoluntary = false;
                final FeedingQuotation quotation = feedingSummary.getFeedingQuotation();

                // for both single- and multipleQuotationreports
                quotationBillingFrequencyText = feedingSummary.getQuotationBillingFrequency();
                quotationPaymentTermText = feedingSummary.getQuotationPaymentTerm();

                BigDecimal sum = feedingSummary.calculateNonAdditionalPartsSum();
                originalPartsSum = originalPartsSum.add(sum, DECIMAL64);
                totalOriginalInvestmentSum = totalOriginalInvestmentSum.add(sum, DECIMAL64);
                sum = feedingSummary.calculateLaborTotalSum();
                labourTotalSum = labourTotalSum.add(sum, DECIMAL64);
                totalOriginalInvestmentSum = totalOriginalInvestmentSum.add(sum, DECIMAL64);
                sum = feedingSummary.calculateAdditionalPartSum();
                additionalPartsSum = additionalPartsSum.add(sum, DECIMAL64);
                totalAdditionalInvestmentSum = totalAdditionalInvestmentSum.add(sum, DECIMAL64);
                sum = feedingSummary.calculateAdditionalConsumableSum();
                additionalConsumablesSum = additionalConsumablesSum.add(sum, DECIMAL64);
                totalAdditionalInvestmentSum = totalAdditionalInvestmentSum.add(sum, DECIMAL64);

                totalInvestmentSum = totalInvestmentSum.add(quotation.getTotalSum(), DECIMAL64);
                discountPartsSum = discountPartsSum.add(quotation.getPartDiscountSum(), DECIMAL64);
                discountConsumablesSum = discountConsumablesSum.add(quotation.getConsumableDiscountSum(), DECIMAL64);
                discountLabourSum = discountLabourSum.add(quotation.getLaborDiscountSum(), DECIMAL64);
                discountAdditionalArticlesSum = discountAdditionalArticlesSum.add(quotation.getAdditionalArticlesDiscountSum(), DECIMAL64);
                discountTotalSum = discountTotalSum.add(quotation.getDiscountSum(), DECIMAL64);
                showDiscountPartsSum |= quotation.isShowPartDiscount();
                showDiscountConsumablesSum |= quotation.isShowConsumableDiscount();
                showDiscountLabourSum |= quotation.isShowLaborDiscount();
                showDiscountAdditionalArticlesSum |= quotation.getDiscountInterest(DiscountInterestTypeEnum.ADDITIONAL_ARTICLES).isShowDiscount();

                LocalDate currentStartDate = quotation.getContractStartDate();
                startDateForGroup = updateStartDateForGroup(startDateForGroup, currentStartDate);
                LocalDate currentEndDate = quotation.getContractEndDate();
                endDateForGroup = updateEndDateForGroup(endDateForGroup, currentEndDate);
            }
        }

        // The individual consumable flags are not listed because for milking they are already
        // folded into showDiscountConsumablesSum. This decides whether the discounts column header
        // appears.
        final boolean showDiscounts = showDiscountPartsSum
                || showDiscountConsumablesSum
                || showDiscountLabourSum
                || showDiscountAdvisoryServicesSum
                || showDiscountDigitalServicesSum
                || showDiscountAdditionalArticlesSum;

        // The group layout shows the total discount when any quotation asked for a total discount
        // or any discount row is visible.
        showDiscountTotalSumForGroups = showDiscountTotalSumForGroups || showDiscounts;

        final JasperReportBuilder report;
        // The four-column layout is used only for a single-quotation report whose last summary is
        // milking; everything else, including a single cooling or feeding quotation, gets the
        // two-column layout.
        if (singleQuotationReport && isMilking) {
            int customerIndicatorsRows = 0;
            int customerInvestmentRows = 0;
            int customerIndicatorsAdvisoryServiceRow = 0;
            // Rows of customerInvestment, splitPayment and customerDiscounts are always added
            // together, three cells at a time, and customerInvestmentRows counts one per such
            // triple. Adding a cell to only one of them shifts every later row out of line.
            // customerIndicators is counted separately in customerIndicatorsRows.
            final VerticalListBuilder customerIndicators = cmp.verticalList();
            final VerticalListBuilder customerInvestment = cmp.verticalList();
            final VerticalListBuilder splitPayment = cmp.verticalList();
            final VerticalListBuilder customerDiscounts = cmp.verticalList();

            // populate Customer Indicators
            if (params == null
                    || (params.isShowPerCow()
                    || params.isShowPerMilkingUnit()
                    || params.isShowPerDay()
                    || params.isShowPerMonth()
                    || params.isShowPerYear()
                    || params.isShowPerKgOfMilk()
                    || params.isShowPerWorkingHours()
            )) {
                customerIndicators.add(createStyledHtmlText(resourceBundle.getString("vmsSummaryReport.customerIndicators"), cyanHeaderRowStyle));
                customerIndicatorsRows++;
            }
            if (params == null || params.isShowPerCow()) {
                customerIndicators.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.perCow", perCowSum), cyanSummaryRowStyle));
                customerIndicatorsRows++;
            }
            if (params == null || params.isShowPerMilkingUnit()) {
                customerIndicators.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.perMilkingUnit", perMilkingUnitSum), cyanSummaryRowStyle));
                customerIndicatorsRows++;
            }
            if (params == null || params.isShowPerDay()) {
                customerIndicators.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.perDay", perDaySum), cyanSummaryRowStyle));
                customerIndicatorsRows++;
            }
            if (params == null || params.isShowPerMonth()) {
                customerIndicators.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.perMonth", perMonthSum), cyanSummaryRowStyle));
                customerIndicatorsRows++;
            }
            if (params == null || params.isShowPerYear()) {
                customerIndicators.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.perYear", perYearSum), cyanSummaryRowStyle));
                customerIndicatorsRows++;
            }
            if (params == null || params.isShowPerKgOfMilk()) {
                customerIndicators.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.perKgOfMilk", perKgOfMilkSum, "N/A", 5), cyanSummaryRowStyle));
                customerIndicatorsRows++;
            }
            if (params == null || params.isShowPerWorkingHours()) {
                customerIndicators.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.perWorkingHours", perWorkingHoursSum, "N/A", 2), cyanSummaryRowStyle));
                customerIndicatorsRows++;
            }

            // populate Customer Investment
            customerInvestment.add(createStyledHtmlText(this.resourceBundle.getString("vmsSummaryReport.customerInvestment"), darkGreyHeaderRowStyle));
            // The split-payment cells are emptied rather than left out when split payment is off,
            // so rows stay aligned with the other columns.
            splitPayment.add(createStyledHtmlText((params != null) && !params.isShowSplitPayment() ? "" : getCostBillingFrequency(billingFrequency), mediumGreyHeaderRowStyle));
            customerDiscounts.add(createStyledHtmlText(showDiscounts ? this.resourceBundle.getString("vmsSummaryReport.customerDiscounts") : "", greyHeaderRowStyle));
            customerInvestmentRows++;

            if (params == null || params.getServices() == DETAILED) {
                customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.originalParts", originalPartsSum), darkGreySummaryRowStyle));
                splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
                // The parts discount sits beside the original parts row; additional parts have no
                // discount cell in this layout.
                customerDiscounts.add(createStyledHtmlText(showDiscountPartsSum ? outputInvestmentSummaryValue("summaryReport.discountParts", discountPartsSum) : "", greySummaryRowStyle));
                customerInvestmentRows++;
                customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.additionalParts", additionalPartsSum), darkGreySummaryRowStyle));
                splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
                customerDiscounts.add(createStyledHtmlText("", greySummaryRowStyle));
                customerInvestmentRows++;
                customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.laborCost", labourTotalSum), darkGreySummaryRowStyle));
                splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
                customerDiscounts.add(createStyledHtmlText(showDiscountLabourSum ? outputInvestmentSummaryValue("summaryReport.discountLabor", discountLabourSum) : "", greySummaryRowStyle));
                customerInvestmentRows++;
                customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.technicalServices", technicalServicesTotalSum), darkGreySummaryRowStyle));
                splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
                customerDiscounts.add(createStyledHtmlText(showDiscountAdvisoryServicesSum ? outputInvestmentSummaryValue("summaryReport.discountAdvisoryServices", discountAdvisoryServicesSum) : "", greySummaryRowStyle));
                customerInvestmentRows++;

                // digital services only with the FRM feature enabled
                if (asqConfiguration.isShowFrmFeature()) {
                    customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.digitalServices", digitalServicesTotalSum), darkGreySummaryRowStyle));
                    splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
                    customerDiscounts.add(createStyledHtmlText(showDiscountDigitalServicesSum ? outputInvestmentSummaryValue("summaryReport.discountDigitalServices", discountDigitalServicesSum) : "", greySummaryRowStyle));
                    customerInvestmentRows++;
                }
                customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("vmsSummaryReport.supportFee", supportFeeSum), darkGreySummaryRowStyle));
                splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
                customerDiscounts.add(createStyledHtmlText("", greySummaryRowStyle));
                customerInvestmentRows++;
                // Shown only when the last summary was VMS, and printed even when the emergency
                // fee sum is zero.
                if (isVoluntary) {
                    customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("vmsSummaryReport.emergencyFee", emergencyFeeSum), darkGreySummaryRowStyle));
                    splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
                    customerDiscounts.add(createStyledHtmlText("", greySummaryRowStyle));
                    customerInvestmentRows++;
                }
            }
            customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.totalServices", totalServicesSum), darkGreyBoldSummaryRowStyle));
            splitPayment.add(createStyledHtmlText((params != null) && !params.isShowSplitPayment() ? "" : outputInvestmentSummaryValue("", totalServicesPerBillingIntervalSum), mediumGreyBoldSummaryRowStyle));
            customerDiscounts.add(createStyledHtmlText("", greySummaryRowStyle));
            customerInvestmentRows++;

            // VMS
            customerInvestment.add(createStyledHtmlText("", darkGreySummaryRowStyle));
            splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
            customerDiscounts.add(createStyledHtmlText("", greySummaryRowStyle));
            customerInvestmentRows++;
            if (params == null || params.getLinersTubes() == DETAILED) {
                customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("vmsSummaryReport.originalLiners", originalLinersSum), darkGreySummaryRowStyle));
                splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
                customerDiscounts.add(createStyledHtmlText(showDiscountLinersSum ? outputInvestmentSummaryValue("summaryReport.discountLiners", discountLinersSum) : "", greySummaryRowStyle));
                customerInvestmentRows++;
                customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("vmsSummaryReport.originalTubes", originalTubesSum), darkGreySummaryRowStyle));
                splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
                customerDiscounts.add(createStyledHtmlText(showDiscountTubesSum ? outputInvestmentSummaryValue("summaryReport.discountTubes", discountTubesSum) : "", greySummaryRowStyle));
                customerInvestmentRows++;
            }
            customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("vmsSummaryReport.totalLinersAndTubes", totalLinersAndTubesSum), darkGreyBoldSummaryRowStyle));
            splitPayment.add(createStyledHtmlText((params != null) && !params.isShowSplitPayment() ? "" : outputInvestmentSummaryValue("", totalLinersAndTubesPerBillingIntervalSum), mediumGreyBoldSummaryRowStyle));
            // Shown when either the liners or the tubes discount is shown.
            customerDiscounts.add(createStyledHtmlText((!showDiscountLinersSum && !showDiscountTubesSum) ? "" : outputInvestmentSummaryValue("summaryReport.discountLinersAndTubes", discountLinersAndTubesSum), greySummaryRowStyle));
            customerInvestmentRows++;

            // VMS
            customerInvestment.add(createStyledHtmlText("", darkGreySummaryRowStyle));
            splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
            customerDiscounts.add(createStyledHtmlText("", greySummaryRowStyle));
            customerInvestmentRows++;
            if (params == null || params.getConsumables() == DETAILED) {
                customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.udderHygiene", originalUdderHygieneSum), darkGreySummaryRowStyle));
                splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
                customerDiscounts.add(createStyledHtmlText(showDiscountUdderHygieneSum ? outputInvestmentSummaryValue("summaryReport.discountUdderHygiene", discountUdderHygieneSum) : "", greySummaryRowStyle));
                customerInvestmentRows++;
                customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.cipCleaning", originalCipCleaningSum), darkGreySummaryRowStyle));
                splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
                customerDiscounts.add(createStyledHtmlText(showDiscountCipCleaningSum ? outputInvestmentSummaryValue("summaryReport.discountCipCleaning", discountCipCleaningSum) : "", greySummaryRowStyle));
                customerInvestmentRows++;
                customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.milkFilters", originalMilkFiltersSum), darkGreySummaryRowStyle));
                splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
                customerDiscounts.add(createStyledHtmlText(showDiscountMilkFiltersSum ? outputInvestmentSummaryValue("summaryReport.discountMilkFilters", discountMilkFiltersSum) : "", greySummaryRowStyle));
                customerInvestmentRows++;
                customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.originalOil", originalOilSum), darkGreySummaryRowStyle));
                splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
                customerDiscounts.add(createStyledHtmlText(showDiscountOilSum ? outputInvestmentSummaryValue("summaryReport.discountOil", discountOilSum) : "", greySummaryRowStyle));
                customerInvestmentRows++;
                customerInvestment.add(createStyledHtmlText("", darkGreySummaryRowStyle));
                splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
                customerDiscounts.add(createStyledHtmlText("", greySummaryRowStyle));
                customerInvestmentRows++;
                customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.originalConsumables", originalNonAdditionalConsumablesSum), darkGreySummaryRowStyle));
                splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
                customerDiscounts.add(createStyledHtmlText(showDiscountConsumablesSum ? outputInvestmentSummaryValue("summaryReport.consumablesDiscountTotal", discountConsumablesSum) : "", greySummaryRowStyle));
                customerInvestmentRows++;
                customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.additionalConsumables", additionalConsumablesSum), darkGreySummaryRowStyle));
                splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
                customerDiscounts.add(createStyledHtmlText("", greySummaryRowStyle));
                customerInvestmentRows++;
            }
            customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("vmsSummaryReport.totalConsumables", totalConsumablesSum), darkGreyBoldSummaryRowStyle));
            splitPayment.add(createStyledHtmlText((params != null) && !params.isShowSplitPayment() ? "" : outputInvestmentSummaryValue("", totalConsumablesPerBillingIntervalSum), mediumGreyBoldSummaryRowStyle));
            // When params is set, the consumables discount appears on this total row only in TOTAL
            // mode; in DETAILED mode it sits on the original-consumables row. With params null
            // both rows carry it.
            customerDiscounts.add(createStyledHtmlText(showDiscountConsumablesSum && (params == null || params.getConsumables() == TOTAL) ? outputInvestmentSummaryValue("summaryReport.consumablesDiscountTotal", discountConsumablesSum) : "", greySummaryRowStyle));
            customerInvestmentRows++;

            customerInvestment.add(createStyledHtmlText("", darkGreySummaryRowStyle));
            splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
            customerDiscounts.add(createStyledHtmlText("", greySummaryRowStyle));
            customerInvestmentRows++;
            customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.advisoryServices", advisoryServicesTotalSum), darkGreySummaryRowStyle));
            splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
            customerDiscounts.add(createStyledHtmlText("", greySummaryRowStyle));
            // Records the zero-based position of the advisory-services row in the investment
            // columns, taken before the increment. In the 27-row example it is 22, the 23rd row.
            customerIndicatorsAdvisoryServiceRow = customerInvestmentRows;
            customerInvestmentRows++;

            // VMS
            customerInvestment.add(createStyledHtmlText("", darkGreySummaryRowStyle));
            splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
            customerDiscounts.add(createStyledHtmlText("", greySummaryRowStyle));
            customerInvestmentRows++;
            customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.totalOriginalInvestment", totalOriginalInvestmentSum), darkGreySummaryRowStyle));
            splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
            customerDiscounts.add(createStyledHtmlText("", greySummaryRowStyle));
            customerInvestmentRows++;
            customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.totalAdditionalInvestment", totalAdditionalInvestmentSum), darkGreyBoldSummaryRowStyle));
            splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
            customerDiscounts.add(createStyledHtmlText(showDiscountAdditionalArticlesSum ? outputInvestmentSummaryValue("summaryReport.discountAdditionalArticles", discountAdditionalArticlesSum) : "", greySummaryRowStyle));
            customerInvestmentRows++;

            customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.totalInvestment", totalInvestmentSum), darkGreyBoldSummaryRowStyle));
            splitPayment.add(createStyledHtmlText((params != null) && !params.isShowSplitPayment() ? "" : outputInvestmentSummaryValue("", totalInvestmentPerBillingIntervalSum), mediumGreyBoldSummaryRowStyle));
            customerDiscounts.add(createStyledHtmlText("", greySummaryRowStyle));
            customerInvestmentRows++;

            // The four columns are vertical lists placed side by side, so they must end with the
            // same number of rows or their rows drift out of line. Whichever side is shorter is
            // padded with blank rows. Worked example with params null, a VMS summary last and the
            // FRM feature off: the indicator side has 8 rows (header plus seven figures) and the
            // investment side 27, so 19 blank indicator rows are appended.
            if (customerInvestmentRows > customerIndicatorsRows) {
                // The cast requires the first holder's summary to be a MilkingSummary or a
                // subtype; any other type throws ClassCastException. isMilking, which gated this
                // branch, reflects the last summary in the list, not the first.
                final MilkingQuotation milkingQuotation = ((MilkingSummary) (reportDataHolders.getFirst().getSummary())).getQuotation();

                // isMilking is always true here because the enclosing branch requires it.
                customerIndicatorsAdvisoryServiceRow = getCustomerIndicatorsAdvisoryServiceRow(isMilking, customerIndicatorsAdvisoryServiceRow, customerIndicatorsRows, milkingQuotation);

                for (int i = 0; i < (customerInvestmentRows - customerIndicatorsRows); i++) {
                    String textField = "";
                    // i counts padding rows from the first blank indicator row, not from the top
                    // of the column, so the value compared here is the one returned by
                    // getCustomerIndicatorsAdvisoryServiceRow, which is given the indicator row
                    // count. At most one padding row receives the advisory-service dates; all
                    // others stay blank.
                    if (customerIndicatorsAdvisoryServiceRow == i) {
                        textField = getAdvisoryServiceDatesFormat(milkingQuotation);
                    }
                    customerIndicators.add(createStyledHtmlText(textField, cyanSummaryRowStyle));
                }

            } else if (customerInvestmentRows < customerIndicatorsRows) {
                for (int i = 0; i < (customerIndicatorsRows - customerInvestmentRows); i++) {
                    customerInvestment.add(createStyledHtmlText("", darkGreySummaryRowStyle));
                    splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
                    customerDiscounts.add(createStyledHtmlText("", greySummaryRowStyle));
                }
            }
            // Only one replacement applies; the flags are checked in this order and the first one
            // set wins. The group layout always prints totalInvestmentSum.
            BigDecimal replaceTotalInvestmentSum = totalInvestmentSum;
            if (params != null) {
                if (params.isReplaceTotalPerCow()) {
                    replaceTotalInvestmentSum = perCowSum;
                } else if (params.isReplaceTotalPerMilkingUnit()) {
                    replaceTotalInvestmentSum = perMilkingUnitSum;
                } else if (params.isReplaceTotalPerDay()) {
                    replaceTotalInvestmentSum = perDaySum;
                } else if (params.isReplaceTotalPerMonth()) {
                    replaceTotalInvestmentSum = perMonthSum;
                } else if (params.isReplaceTotalPerYear()) {
                    replaceTotalInvestmentSum = perYearSum;
                } else if (params.isReplaceTotalPerKgOfMilk()) {
                    // perKgOfMilkSum can still be null here when no milking summary supplied a
                    // per-kg figure.
                    replaceTotalInvestmentSum = perKgOfMilkSum;
                } else if (params.isReplaceTotalPerWorkingHours()) {
                    replaceTotalInvestmentSum = perWorkingHoursSum;
                }
            }

            // The texts and showDiscountTotalSum passed here come from the last summary only.
            HorizontalListBuilder quotationsTotalInvestment = getQuotationsTotalInvestment(templateStyles, quotationBillingFrequencyText, quotationPaymentTermText, quotationTotalInvestmentPeriodText, discountTotalSum, replaceTotalInvestmentSum, showDiscountTotalSum, quotationTextPerBillingFreq, quotationValuePerBillingFreq);

            HorizontalListBuilder horizontalList = cmp.horizontalList()
                    .add(createStyledHtmlText(resourceBundle.getString("summaryReport.investmentSummary"), cyanCaptionStyle))
                    .newRow().add(customerIndicators)
                    .add(customerInvestment)
                    .add(splitPayment)
                    .add(customerDiscounts)
                    .newRow(1)
                    .add(quotationsTotalInvestment.newRow()
                            .add(createStyledHtmlText(getDisclaimerParagraphOne(getCostBillingFrequency(billingFrequency)), greyTextStyle)).newRow()
                            .add(createStyledHtmlText(getDisclaimerParagraphTwo(getCostBillingFrequency(billingFrequency)), greyTextStyle)))
                    .newRow(1);

            // No values are read from the data source; everything shown is in the components built
            // above.
            report = report()
                    .detail(horizontalList)
                    .setDataSource(emptyDataSource());

        } else {
            // Investment period for the whole group, from the dates collected across all summaries
            // by updateStartDateForGroup and updateEndDateForGroup.
            String quotationTotalInvestmentPeriodFoGroupText = Utils.getTotalInvestmentPeriodByDates(startDateForGroup, endDateForGroup);
            // Billing frequency and payment term hold only the last summary's text, so they are
            // passed for a single-quotation report and left empty for groups.
            HorizontalListBuilder quotationsTotalInvestment = getQuotationsTotalInvestment(templateStyles,
                    singleQuotationReport ? quotationBillingFrequencyText : "",
                    singleQuotationReport ? quotationPaymentTermText : "",
                    quotationTotalInvestmentPeriodFoGroupText,
                    discountTotalSum,
                    totalInvestmentSum,
                    showDiscountTotalSumForGroups,
                    quotationTextPerBillingFreq,
                    quotationValuePerBillingFreq
            );

            // Each newRow adds exactly one investment cell and one discount cell, keeping the two
            // columns paired; a row without a discount gets an empty cell.
            final HorizontalListBuilder horizontalList = cmp.horizontalList()
                    .add(createStyledHtmlText(resourceBundle.getString("summaryReport.investmentSummary"), cyanCaptionStyle))
                    .add(createStyledHtmlText("", cyanCaptionStyle))
                    .newRow().add(createStyledHtmlText(resourceBundle.getString("MultipleQuotationMaintenancePlanReport.customerInvestment"), darkGreyHeaderRowStyle))
                    .add(createStyledHtmlText(showDiscounts ? resourceBundle.getString("MultipleQuotationMaintenancePlanReport.customerDiscounts") : "", greyHeaderRowStyle))
                    .newRow().add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.originalParts", originalPartsSum), darkGreySummaryRowStyle))
                    .add(createStyledHtmlText(showDiscountPartsSum ? outputInvestmentSummaryValue("summaryReport.discountParts", discountPartsSum) : "", greySummaryRowStyle))
                    .newRow().add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.originalConsumables", originalConsumablesSum), darkGreySummaryRowStyle))
                    .add(createStyledHtmlText(showDiscountConsumablesSum ? outputInvestmentSummaryValue("summaryReport.consumablesDiscountTotal", discountConsumablesSum) : "", greySummaryRowStyle))
                    .newRow().add(createStyledHtmlText(outputInvestmentSummaryValue("MultipleQuotationMaintenancePlanReport.labourTotal", labourTotalSum), darkGreySummaryRowStyle))
                    .add(createStyledHtmlText(showDiscountLabourSum ? outputInvestmentSummaryValue("summaryReport.discountLabor", discountLabourSum) : "", greySummaryRowStyle));

            // Technical services, emergency fee and support fee rows appear only for
            // multiple-quotation reports; the fee cells stay blank unless some quotation had that
            // fee.
            if (!singleQuotationReport) {
                horizontalList.newRow().add(createStyledHtmlText(outputInvestmentSummaryValue("MultipleQuotationMaintenancePlanReport.technicalServicesTotal", technicalServicesTotalSum), darkGreySummaryRowStyle))
                        .add(createStyledHtmlText(showDiscountAdvisoryServicesSum ? outputInvestmentSummaryValue("summaryReport.discountAdvisoryServices", discountAdvisoryServicesSum) : "", greySummaryRowStyle))
                        // VMS
                        .newRow().add(createStyledHtmlText(showEmergencyFee ? outputInvestmentSummaryValue("vmsSummaryReport.emergencyFee", emergencyFeeSum) : "", darkGreySummaryRowStyle))
                        .add(createStyledHtmlText("", greySummaryRowStyle));
                // Blank unless some VMS quotation had a support contract or some milking quotation
                // had a positive support contract type id.
                horizontalList.newRow().add(createStyledHtmlText(showSupportFee ? outputInvestmentSummaryValue("vmsSummaryReport.supportFee", supportFeeSum) : "", darkGreySummaryRowStyle))
                        .add(createStyledHtmlText("", greySummaryRowStyle));
            }

            // VMS
            horizontalList.newRow().add(createStyledHtmlText("", darkGreySummaryRowStyle))
                    .add(createStyledHtmlText("", greySummaryRowStyle));

            // The advisory-services row appears in both group layouts, single and multiple.
            horizontalList.newRow().add(createStyledHtmlText(outputInvestmentSummaryValue("MultipleQuotationMaintenancePlanReport.advisoryServicesTotal", advisoryServicesTotalSum), darkGreySummaryRowStyle))
                    .add(createStyledHtmlText("", greySummaryRowStyle));

            // VMS
            horizontalList.newRow().add(createStyledHtmlText("", darkGreySummaryRowStyle))
                    .add(createStyledHtmlText("", greySummaryRowStyle));

            horizontalList.newRow().add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.totalOriginalInvestment", totalOriginalInvestmentSum), darkGreySummaryRowStyle))
                    .add(createStyledHtmlText("", greySummaryRowStyle))

                    // VMS
                    .newRow().add(createStyledHtmlText("", darkGreySummaryRowStyle))
                    .add(createStyledHtmlText("", greySummaryRowStyle))

                    // VMS
                    .newRow().add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.additionalParts", additionalPartsSum), darkGreySummaryRowStyle))
                    .add(createStyledHtmlText(showDiscountAdditionalArticlesSum ? outputInvestmentSummaryValue("summaryReport.discountAdditionalArticles", discountAdditionalArticlesSum) : "", greySummaryRowStyle))
                    .newRow().add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.additionalConsumables", additionalConsumablesSum), darkGreySummaryRowStyle))
                    .add(createStyledHtmlText("", greySummaryRowStyle))
                    .newRow().add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.totalAdditionalInvestment", totalAdditionalInvestmentSum), darkGreySummaryRowStyle))
                    .add(createStyledHtmlText("", greySummaryRowStyle))

                    // VMS
                    .newRow().add(createStyledHtmlText("", darkGreySummaryRowStyle))
                    .add(createStyledHtmlText("", greySummaryRowStyle))

                    .newRow().add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.totalInvestment", totalInvestmentSum), darkGreySummaryRowStyle))
                    .add(createStyledHtmlText(showDiscounts ? outputInvestmentSummaryValue("summaryReport.totalDiscount", discountTotalSum) : "", greySummaryRowStyle))
                    .newRow(1)
                    .add(quotationsTotalInvestment);

            report = report()
                    .detail(horizontalList)
                    .setDataSource(emptyDataSource());
        }

        return report;
    }
}
