package com.bralador.asq.client.report;
import static net.sf.dynamicreports.report.builder.DynamicReports.cmp;
import static net.sf.dynamicreports.report.builder.DynamicReports.report;
import static net.sf.dynamicreports.report.builder.DynamicReports.stl;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.beans.AgreedMaintenancePlanReportParams;
import com.bralador.asq.client.report.beans.ReportHeader;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.QuotationAdvisoryContractParameter;
import com.bralador.asq.utils.StringUtils;

import java.awt.Color;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.List;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.component.FillerBuilder;
import net.sf.dynamicreports.report.builder.component.HorizontalListBuilder;
import net.sf.dynamicreports.report.builder.component.RectangleBuilder;
import net.sf.dynamicreports.report.builder.style.PaddingBuilder;
import net.sf.dynamicreports.report.builder.style.PenBuilder;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.builder.style.TemplateStylesBuilder;

public class MultipleQuotationMaintenancePlanReport extends AbstractDynamicReport {

    private final List<QuotationModel> quotations;
    private final boolean singleQuotationReport;
    private final AgreedMaintenancePlanReportParams params;

    /**
     * Pairs a report header with its summary element so both can be passed around together.
     */
    private class ReportDataHolder {

        private ReportHeader header;
        private ReportElement summary;

        public ReportDataHolder(ReportHeader header, ReportElement summary) {
            this.header = header;
            this.summary = summary;
        }

        public ReportHeader getHeader() {

            return header;
        }

        public void setHeader(ReportHeader header) {

            this.header = header;
        }

        public ReportElement getSummary() {

            return summary;
        }

        public void setSummary(ReportElement summary) {

            this.summary = summary;
        }

    }

    private JasperReportBuilder signaturesSubreport(TemplateStylesBuilder templateStyles) {
        PaddingBuilder paddingBulder = stl.padding().setLeft(2).setTop(2).setBottom(2);

        StyleBuilder cyanCaptionStyle = obtainStyle(templateStyles, "cyan-caption").setPadding(paddingBulder);
        StyleBuilder greyTextStyle = obtainStyle(templateStyles, "grey-text").setPadding(paddingBulder);

        // Each padding call makes a new builder, so reassigning the variable leaves the styles
        // above with their 2-point padding.
        paddingBulder = stl.padding(5).setLeft(16);

        StyleBuilder footerCaptionStyle = obtainStyle(templateStyles, "footer-caption").setPadding(paddingBulder);
        StyleBuilder footerText2Style = obtainStyle(templateStyles, "footer-text2").setPadding(paddingBulder);

        paddingBulder = stl.padding(5).setLeft(32);

        StyleBuilder footerTextStyle = obtainStyle(templateStyles, "footer-text").setPadding(paddingBulder);

        // White-bordered rectangles serve as blank fields to write in. The double-height one
        // leaves room for a signature.
        PenBuilder penBuilder = stl.pen().setLineColor(Color.WHITE);

        RectangleBuilder whiteRectangle = cmp.rectangle().setPen(penBuilder).setHeight(20);
        RectangleBuilder whiteDoubleHeightRectangle = cmp.rectangle().setPen(penBuilder).setHeight(40);

        // The same gap builders are added in several places, so changing their size changes every
        // row that uses them.
        FillerBuilder greyHorizontalGap = cmp.horizontalGap(16).setStyle(greyTextStyle);
        FillerBuilder greyVerticalGap = cmp.verticalGap(16).setStyle(greyTextStyle);

        return report()
                .detail(cmp.verticalList()
                        .add(createStyledHtmlText(resourceBundle.getString("reportFooter.signatures"), cyanCaptionStyle))
                        .add(cmp.verticalList().add(greyVerticalGap).add(cmp.horizontalList()
                                .add(cmp.horizontalList()
                                        .add(createStyledHtmlText(resourceBundle.getString("reportFooter.date"), footerTextStyle))
                                        .add(whiteRectangle)
                                        .add(cmp.horizontalList().add(whiteRectangle).add(greyHorizontalGap))
                                )
                                .add(cmp.horizontalList()
                                        .add(createStyledHtmlText(resourceBundle.getString("reportFooter.location"), footerTextStyle))
                                        .add(whiteRectangle)
                                )
                                .add(whiteRectangle)
                                .add(whiteRectangle)
                                .add(cmp.horizontalList().add(whiteRectangle).add(greyHorizontalGap))
                        ).add(greyVerticalGap)
                                .add(cmp.horizontalList()
                                        .add(cmp.verticalList()
                                                .add(createStyledHtmlText(resourceBundle.getString("reportFooter.supplierRepresentative"), footerCaptionStyle))
                                                .add(createStyledHtmlText(resourceBundle.getString("reportFooter.name"), footerText2Style))
                                                .add(cmp.horizontalList().add(greyHorizontalGap).add(whiteRectangle).add(greyHorizontalGap))
                                                .add(createStyledHtmlText(resourceBundle.getString("reportFooter.signature"), footerText2Style))
                                                .add(cmp.horizontalList().add(greyHorizontalGap).add(whiteDoubleHeightRectangle).add(greyHorizontalGap))
                                        )
                                        .add(cmp.verticalList()
                                                .add(createStyledHtmlText(resourceBundle.getString("reportFooter.customerRepresentative"), footerCaptionStyle))
                                                .add(createStyledHtmlText(resourceBundle.getString("reportFooter.name"), footerText2Style))
                                                .add(cmp.horizontalList().add(greyHorizontalGap).add(whiteRectangle).add(greyHorizontalGap))
                                                .add(createStyledHtmlText(resourceBundle.getString("reportFooter.signature"), footerText2Style))
                                                .add(cmp.horizontalList().add(greyHorizontalGap).add(whiteDoubleHeightRectangle).add(greyHorizontalGap))
                                        )
                                )
                                .add(greyVerticalGap))
                )
                .setDataSource(emptyDataSource());
    }

    /**
     * Blank fixed-height comments box with no text, unlike the overload that fills in the
     * quotations' public notes.
     */
    protected JasperReportBuilder commentsSectionPublicNotesSubreport(TemplateStylesBuilder templateStyles) {
        PaddingBuilder paddingBuilder = stl.padding().setLeft(2).setTop(2).setBottom(2);
        StyleBuilder cyanCaptionStyle = obtainStyle(templateStyles, "cyan-caption").setPadding(paddingBuilder);

        return report()
                .detail(cmp.verticalList().add(cmp.text(resourceBundle.getString("summaryReport.appendix.comment")).setStyle(cyanCaptionStyle))
                        .add(8, cmp.horizontalList()
                                .add(8, cmp.text("")
                                        .setHeight(120)
                                        .setStyle(templateStyles.getStyle("comments-dynamic-value")))
                                .add(cmp.horizontalGap(8)))
                        .add(cmp.verticalGap(8))
                ).setDataSource(emptyDataSource());
    }

    /**
     * Joins all non-null public notes with ", ", e.g. "A", null, "B" gives "A, B". An empty note
     * that comes first leaves the builder empty, so the next note gets no leading separator. With
     * no notes the box is still drawn at its fixed height of 120.
     */
    protected JasperReportBuilder commentsSectionPublicNotesSubreport(TemplateStylesBuilder templateStyles, List<QuotationModel> quotations) {

        StringBuilder publicNotes = new StringBuilder();
        for (QuotationModel quotation : quotations) {
            if (quotation.getPublicNotes() != null) {
                if (publicNotes.length() > 0) {
                    publicNotes.append(", ").append(quotation.getPublicNotes());
                } else {
                    publicNotes.append(quotation.getPublicNotes());
                }
            }
        }

        return report()
                .detail(cmp.verticalList().add(cmp.text(resourceBundle.getString("DeliveryOverviewReportWizard.report.label.comments")).setStyle(templateStyles.getStyle("cyan-subreport-title")))
                        .add(8, cmp.horizontalList()
                                .add(8, cmp.text(publicNotes.toString())
                                        .setHeight(120)
                                        .setStyle(templateStyles.getStyle("comments-dynamic-value")))
                                .add(cmp.horizontalGap(8)))
                        .add(cmp.verticalGap(8))
                ).setDataSource(emptyDataSource());
    }

    /**
     * Legal text is always bold grey, whatever the template sets for "grey-text".
     */
    private JasperReportBuilder legalSubreport(TemplateStylesBuilder templateStyles) {
        PaddingBuilder paddingBuilder = stl.padding().setLeft(2).setTop(2).setBottom(2);

        StyleBuilder greyTextStyle = obtainStyle(templateStyles, "grey-text").setPadding(paddingBuilder).setBold(Boolean.TRUE);

        return report()
                .detail(cmp.verticalList()
                        .add(1, createStyledHtmlText(resourceBundle.getString("summaryReport.appendix.legal"), greyTextStyle))
                ).setDataSource(emptyDataSource());
    }

    /**
     * Returns null when no support contract type is set, rather than throwing.
     */
    private Long getSupportContractTypeId(MilkingQuotation quotation) {
        return quotation.getSupportContractType() != null ? quotation.getSupportContractType().getId() : null;
    }

    /**
     * The discount column is always added and is only blanked when hidden, so the other columns
     * keep their places. The per-billing-frequency value is shown only when its label is
     * non-empty. Captions get 10 top padding and values get 1, so each value sits under its
     * caption.
     */
    private HorizontalListBuilder getQuotationsTotalInvestment(TemplateStylesBuilder templateStyles, String quotationBillingFrequencyText, String quotationPaymentTermText, String quotationTotalInvestmentPeriodText, BigDecimal discountTotalSum, BigDecimal totalInvestmentSum, boolean showDiscountTotalSum,
            String quotationTextPerBillingFreq, BigDecimal quotationValuePerBillingFreq) {
        PaddingBuilder paddingBuilder = stl.padding().setTop(10).setRight(3).setBottom(1).setLeft(3);

        StyleBuilder greyTotalTextStyle = obtainStyle(templateStyles, "grey-total-text").setPadding(paddingBuilder);
        StyleBuilder greyTotalRightTextStyle = obtainStyle(templateStyles, "grey-total-right-text").setPadding(paddingBuilder);

        paddingBuilder = stl.padding().setTop(1).setRight(3).setBottom(1).setLeft(3);

        StyleBuilder greyTotalValueStyle = obtainStyle(templateStyles, "grey-total-value").setPadding(paddingBuilder);
        StyleBuilder greyTotalValue2Style = obtainStyle(templateStyles, "grey-total-value2").setPadding(paddingBuilder);

        return cmp.horizontalList()
                .add(createStyledHtmlText(quotationBillingFrequencyText, greyTotalTextStyle))
                .add(createStyledHtmlText(quotationPaymentTermText, greyTotalTextStyle))
                .add(cmp.verticalList()
                        .add(createStyledHtmlText(resourceBundle.getString("summaryReport.totalInvestmentForPeriod"), greyTotalTextStyle))
                        .add(createStyledHtmlText(quotationTotalInvestmentPeriodText, greyTotalValue2Style))
                )
                .add(cmp.verticalList()
                        .add(createStyledHtmlText(showDiscountTotalSum ? resourceBundle.getString("summaryReport.totalDiscount") : "", greyTotalRightTextStyle))
                        .add(createStyledHtmlText(showDiscountTotalSum ? outputInvestmentSummaryValue("", discountTotalSum) : "", greyTotalValueStyle))
                )
                .add(cmp.verticalList()
                        .add(createStyledHtmlText(quotationTextPerBillingFreq, greyTotalRightTextStyle))
                        .add(createStyledHtmlText(StringUtils.isEmpty(quotationTextPerBillingFreq) ? "" : outputInvestmentSummaryValue("", quotationValuePerBillingFreq), greyTotalValueStyle))
                )
                .add(cmp.verticalList()
                        .add(createStyledHtmlText(getTotalInvestmentTitle(), greyTotalRightTextStyle))
                        .add(createStyledHtmlText(outputInvestmentSummaryValue("", totalInvestmentSum), greyTotalValueStyle))
                );
    }

    /**
     * Keeps the earliest start date seen so far. A null group date always takes the current date,
     * even a null one, and a null current date never replaces a set group date. Example: group
     * 2024-03-01 with current 2024-01-15 gives 2024-01-15; with current null it stays 2024-03-01.
     */
    private LocalDate updateStartDateForGroup(LocalDate startDateForGroup, LocalDate currentStartDate) {
        boolean changedStartDateForGroup = (startDateForGroup == null) || (currentStartDate != null && startDateForGroup.isAfter(currentStartDate));
        if (changedStartDateForGroup) {
            return currentStartDate;
        } else {
            return startDateForGroup;
        }
    }

    /**
     * Mirror of updateStartDateForGroup that keeps the latest end date. A null group date takes
     * the current date, and a null current date never clears a set one. Example: group 2024-06-30
     * with current 2024-09-30 gives 2024-09-30.
     */
    private LocalDate updateEndDateForGroup(LocalDate endDateForGroup, LocalDate currentEndDate) {
        boolean changedEndDateForGroup = (endDateForGroup == null) || (currentEndDate != null && endDateForGroup.isBefore(currentEndDate));
        if (changedEndDateForGroup) {
            return currentEndDate;
        } else {
            return endDateForGroup;
        }
    }

    /**
     * Only a single-quotation report can count as a milking system. The flag is checked first, so
     * getFirst is never reached for multi-quotation reports, but it throws NoSuchElementException
     * if a single report was built with an empty list.
     */
    private boolean isMilkingSystem() {
        return singleQuotationReport && Utils.isMilkingSystem(quotations.getFirst().getSystem());
    }

    /**
     * The bundle text takes the cost billing frequency as argument {0}.
     */
    private String getDisclaimerParagraphOne(String costBillingFrequency) {
        return MessageFormat.format(resourceBundle.getString("summaryReport.milking.disclaimer.paragraph.one"), costBillingFrequency);
    }

    private String getDisclaimerParagraphTwo(String costBillingFrequency) {
        return MessageFormat.format(resourceBundle.getString("summaryReport.milking.disclaimer.paragraph.two"), costBillingFrequency);
    }

    /**
     * Assumes the holder's header and its quotation are both non-null.
     */
    private Integer getBillingFrequency(ReportDataHolder reportDataHolder) {
        return reportDataHolder.getHeader().getQuotation().getBillingFrequency();
    }

    /**
     * Maps billing frequency codes 1 to 6 to bundle keys. A null or unknown code fills the cost
     * title placeholder with an empty string instead of a looked-up label, so the title still
     * renders.
     */
    private String getCostBillingFrequency(Integer frequency) {
        String result;
        if (frequency != null) {
            switch (frequency) {
                case 1 -> result = "summaryReport.billingFrequency.value.annually";
                case 2 -> result = "summaryReport.billingFrequency.value.monthly";
                case 3 -> result = "summaryReport.billingFrequency.value.biMonthly";
                case 4 -> result = "summaryReport.billingFrequency.value.quarterly";
                case 5 -> result = "summaryReport.billingFrequency.value.halfYear";
                case 6 -> result = "summaryReport.billingFrequency.value.fourMonths";
                default -> result = "";
            }
        } else {
            result = "";
        }
        // The empty check keeps the bundle from being asked for an empty key. MessageFormat treats
        // single quotes in the bundle text as escapes, so apostrophes there must be doubled.
        return MessageFormat.format(resourceBundle.getString("summaryReport.billingFrequency.title.cost"), !StringUtils.isEmpty(result) ? resourceBundle.getString(result) : result);
    }

    /**
     * The first set flag wins, in the order checked here, so per cow beats per day if both are
     * set. Per-unit titles get a trailing colon; the default total title and a null params do not.
     */
    private String getTotalInvestmentTitle() {
        if (params != null) {
            if (params.isReplaceTotalPerCow()) {
                return resourceBundle.getString("summaryReport.perCow") + ":";
            } else if (params.isReplaceTotalPerMilkingUnit()) {
                return resourceBundle.getString("summaryReport.perMilkingUnit") + ":";
            } else if (params.isReplaceTotalPerDay()) {
                return resourceBundle.getString("summaryReport.perDay") + ":";
            } else if (params.isReplaceTotalPerMonth()) {
                return resourceBundle.getString("summaryReport.perMonth") + ":";
            } else if (params.isReplaceTotalPerYear()) {
                return resourceBundle.getString("summaryReport.perYear") + ":";
            } else if (params.isReplaceTotalPerKgOfMilk()) {
                return resourceBundle.getString("summaryReport.perKgOfMilk") + ":";
            } else if (params.isReplaceTotalPerWorkingHours()) {
                return resourceBundle.getString("summaryReport.perWorkingHours") + ":";
            }
        }
        return resourceBundle.getString("summaryReport.totalInvestment");
    }

    /**
     * All four conditions must hold. The null check on the advisory parameter comes before
     * getIncludeInSummary is read.
     */
    private boolean isIncludedInSummary(QuotationModel quotation, boolean isMilking) {
        QuotationAdvisoryContractParameter quotationAdvisoryContractParameter = quotation.getQuotationAdvisoryContractParameter();
        return singleQuotationReport && isMilking && quotationAdvisoryContractParameter != null && quotationAdvisoryContractParameter.getIncludeInSummary();
    }
}
