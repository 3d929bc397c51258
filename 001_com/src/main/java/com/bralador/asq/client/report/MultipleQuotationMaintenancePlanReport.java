package com.bralador.asq.client.report;
import static net.sf.dynamicreports.report.builder.DynamicReports.cmp;
import static net.sf.dynamicreports.report.builder.DynamicReports.report;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.beans.AgreedMaintenancePlanReportParams;
import com.bralador.asq.client.report.beans.ReportHeader;
import com.bralador.asq.client.report.beans.cooling.CoolingConsumablesDeliveryTable;
import com.bralador.asq.client.report.beans.cooling.CoolingReportHeader;
import com.bralador.asq.client.report.beans.cooling.CoolingSummary;
import com.bralador.asq.client.report.beans.feeding.FeedingReportHeader;
import com.bralador.asq.client.report.beans.feeding.FeedingSummary;
import com.bralador.asq.client.report.beans.milking.MilkingConsumablesDeliveryTable;
import com.bralador.asq.client.report.beans.milking.MilkingReportHeader;
import com.bralador.asq.client.report.beans.milking.MilkingSummary;
import com.bralador.asq.client.report.beans.milking.vms.MilkingVmsReportHeader;
import com.bralador.asq.client.report.beans.milking.vms.MilkingVmsSummary;
import com.bralador.asq.client.transfer.MultipleQuotationMaintenancePlanExporter;
import com.bralador.asq.client.transfer.ReportTxtExporter;
import com.bralador.asq.client.util.Utils;
import java.awt.Image;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.extern.slf4j.Slf4j;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.component.SubreportBuilder;
import net.sf.dynamicreports.report.builder.component.VerticalListBuilder;
import net.sf.dynamicreports.report.builder.style.TemplateStylesBuilder;
import net.sf.dynamicreports.report.constant.PageType;
import net.sf.dynamicreports.report.exception.DRException;

@Slf4j
public class MultipleQuotationMaintenancePlanReport extends AbstractDynamicReport {

    /**
     * Pairs the header and summary built for one recognised quotation, kept in the same order as
     * the quotations list.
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

    public static final String EMPTY_RESULT = "N/A";

    private static final int FONT_SIZE_12 = 12;

    private static final int ORIGINAL_CONSUMABLES_AND_CHEMICALS_REPORT_COLUMNS = 15;

    private static final int ORIGINAL_CONSUMABLES_AND_CHEMICALS_REPORT_TITLES = 13;

    private static final int GROUP_TITLE_ROWS = 2;

    private static final String DS_FIELD_YEAR_NAME = "yearName";

    private static final String DS_FIELD_MONTH_NAME = "monthName";

    private static final String DS_FIELD_LINERS_OR_CARTRIDGES = "linersOrCartridges";

    private static final String DS_FIELD_MILK_TUBES = "milkTubes";

    private static final String DS_FIELD_SHORT_MILK_TUBES = "shortMilkTubes";

    private static final String DS_FIELD_SHORT_PULSE_TUBES = "shortPulseTubes";

    private static final String DS_FIELD_TWIN_PULSE_TUBES = "twinPulseTubes";

    private static final String DS_FIELD_ADDITIONAL_TUBES = "additionalTubes";

    private static final String DS_FIELD_FILTERS = "filters";

    private static final String DS_FIELD_OILS = "oils";

    private static final String DS_FIELD_PRE_DIPPING = "preDipping";

    private static final String DS_FIELD_POST_DIPPING = "postDipping";

    private static final String DS_FIELD_ALKALINES = "alkalines";

    private static final String DS_FIELD_ACIDS = "acids";

    private static final String DS_FIELD_SANITIZERS = "sanitizers";

    private static final String DS_FIELD_SUBSYSTEM_CAPTION = "subsystemCaption";

    private static final String DS_FIELD_SUBSYSTEM_NAME = "subsystemName";

    private static final String DS_FIELD_TASKS = "tasks";

    private static final String DS_FIELD_TASK_NAME = "taskName";

    private static final String STYLE_PLAN_SUBSYSTEM_RECT = "plan-subsystem-rect";

    private static final int SUBSYSTEM_NAME_ROWS = 2;

    private static final String BULLET_CIRCLE = "\u25e6";

    private static final String SUMMARY_REPORT_BULLET = "summaryReport.bullet";

    private static final int PREMIUM_CONTRACT_IMAGE_SIZE_PIXELS = 8;

    private static final String FOOTER_CHECKMARK_STYLE = "footer-checkmark-text";

    private final List<QuotationModel> quotations;

    private final List<ReportDataHolder> reportDataList = new ArrayList<>();

    private final List<ReportElement> allReportElementList = new ArrayList<>();

    private final AgreedMaintenancePlanReportParams params;

    private final String currencyName;

    private final boolean appendices;

    private final boolean liveContract;

    private final boolean singleQuotationReport;

    private Image greenCheckmarkImage;

    private Image blackDashImage;

    /**
     * Live-contract variant: no appendices. initializeReport runs last because it reads
     * quotations, liveContract and the inherited resourceBundle.
     */
    private MultipleQuotationMaintenancePlanReport(List<QuotationModel> quotations, boolean singleQuotationReport,
            AgreedMaintenancePlanReportParams params) {
        super(Report.ORIENTATION.PORTRAIT, Report.REPORT_TYPE.MULTIPLE_QUOTATION_MAINTENANCE_PLAN_REPORT,
                AsqLocale.getUserAsqLocale());
        this.quotations = quotations;
        this.singleQuotationReport = singleQuotationReport;
        this.params = params;
        this.currencyName = Utils.getActiveCurrencyName();
        this.appendices = false;
        this.liveContract = true;
        initializeReport();
    }

    /**
     * With appendices the report is never a live contract, and without them it always is. The two
     * flags stay opposite for the object's lifetime.
     */
    private MultipleQuotationMaintenancePlanReport(List<QuotationModel> quotations, boolean singleQuotationReport,
            AgreedMaintenancePlanReportParams params, boolean appendices) {
        super(Report.ORIENTATION.PORTRAIT, Report.REPORT_TYPE.MULTIPLE_QUOTATION_MAINTENANCE_PLAN_REPORT,
                AsqLocale.getUserAsqLocale());
        this.quotations = quotations;
        this.singleQuotationReport = singleQuotationReport;
        this.params = params;
        this.currencyName = Utils.getActiveCurrencyName();
        this.appendices = appendices;
        this.liveContract = !appendices;
        initializeReport();
    }

    public List<QuotationModel> getQuotations() {
        return quotations;
    }

    @Override
    public ReportTxtExporter getTxtExporter(String filePath) {
        return new MultipleQuotationMaintenancePlanExporter(filePath, this);
    }

    /**
     * Builds one header and one summary per milking, cooling or feeding quotation. Any other
     * quotation type is skipped and adds nothing to the report.
     */
    private void initializeReport() {
        boolean useBraladorTermsOfService = false;
        for (QuotationModel quotation : quotations) {
            MaintenancePlan maintenancePlan = quotation.getMaintenancePlan();
            // Maintenance parameters are actualized before the quotation is calculated, so the
            // calculation and the tables filled below see the updated plan.
            maintenancePlan.actualizeMaintenanceParameters();
            quotation.calculateQuotation();
            if (quotation instanceof MilkingQuotation) {
                log.debug("MilkingQuotation found");
                MilkingQuotation milking = (MilkingQuotation) quotation;
                // This flag is set on the caller's own quotation object and stays set after the
                // report is built.
                milking.setCalculateLinersAndTubesSeparately(true);
                // The flag ends up true if any one quotation uses these terms; an empty list
                // leaves it false.
                useBraladorTermsOfService |= milking.isUseBraladorTermsOfService();
                ReportHeader header;
                MilkingSummary summary;
                // A voluntary milking quotation gets the VMS header and summary. Both are used
                // through their milking base types below.
                if (quotation.isVoluntary()) {
                    header = new MilkingVmsReportHeader();
                    summary = new MilkingVmsSummary();
                } else {
                    header = new MilkingReportHeader();
                    summary = new MilkingSummary();
                }
                header.setQuotation(milking);
                header.setResourceBundle(resourceBundle);
                summary.setQuotation(milking);
                summary.setResourceBundle(resourceBundle);
                MilkingConsumablesDeliveryTable consumablesDeliveryTable = summary.getConsumablesDeliveryTable();
                consumablesDeliveryTable.setQuotation(quotation);
                consumablesDeliveryTable.setResourceBundle(resourceBundle);
                // The delivery table is filled only after its quotation and resource bundle are
                // set.
                consumablesDeliveryTable.fillDetails();
                reportDataList.add(new ReportDataHolder(header, summary));
            } else if (quotation instanceof CoolingQuotation) {
                log.debug("CoolingQuotation found");
                CoolingQuotation cooling = (CoolingQuotation) quotation;
                useBraladorTermsOfService |= cooling.isUseBraladorTermsOfService();
                ReportHeader header = new CoolingReportHeader();
                header.setQuotation(cooling);
                header.setResourceBundle(resourceBundle);
                CoolingSummary summary = new CoolingSummary();
                summary.setQuotation(cooling);
                summary.setApplyDiscountInSum(true);
                summary.setResourceBundle(resourceBundle);
                CoolingConsumablesDeliveryTable consumablesDeliveryTable = summary.getConsumablesDeliveryTable();
                consumablesDeliveryTable.setResourceBundle(resourceBundle);
                consumablesDeliveryTable.fillDetails();
                reportDataList.add(new ReportDataHolder(header, summary));
            } else if (quotation instanceof FeedingQuotation) {
                log.debug("FeedingQuotation found");
                FeedingQuotation feeding = (FeedingQuotation) quotation;
                useBraladorTermsOfService |= feeding.isUseBraladorTermsOfService();
                ReportHeader header = new FeedingReportHeader();
                header.setQuotation(feeding);
                header.setResourceBundle(resourceBundle);
                FeedingSummary summary = new FeedingSummary();
                summary.setApplyDiscountInSum(true);
                summary.setQuotation(feeding);
                summary.setResourceBundle(resourceBundle);
                reportDataList.add(new ReportDataHolder(header, summary));
            }
        }
        // Header before summary for each quotation keeps the element order aligned with
        // reportDataList. The customer header subreport relies on the first entry.
        for (ReportDataHolder dataHolder : reportDataList) {
            allReportElementList.add(dataHolder.getHeader());
            allReportElementList.add(dataHolder.getSummary());
        }
        // The presized array is filled by toArray. Zero recognised quotations give an empty array.
        ReportElement[] allReportElementArray = new ReportElement[allReportElementList.size()];
        initReportElements(allReportElementList.toArray(allReportElementArray));
        // Even when a quotation asks for these terms, they are switched off for an appendix
        // report.
        parameters.put("useBraladorTermsOfService", useBraladorTermsOfService && liveContract);
    }

    @Override
    public void build() {
        log.debug("build()");
        JasperReportBuilder report = buildJasperReport();
        try {
            // If toJasperPrint fails after toJasperReport succeeded, the compiled report is set
            // but the print is not. The error is only logged and build() returns normally.
            setJasperReport(report.toJasperReport());
            setJasperPrint(report.toJasperPrint());
        } catch (DRException exception) {
            log.error(exception.getMessage(), exception);
        }
    }

    private JasperReportBuilder buildJasperReport() {
        TemplateStylesBuilder templateStyles = loadTemplateStyles();
        SubreportBuilder signaturesSubreport = cmp.subreport(signaturesSubreport(templateStyles));
        try {
            SubreportBuilder multipleSystemDataWithInvestmentSummarySubreport = cmp
                    .subreport(multipleSystemDataWithInvestmentSummarySubreport(templateStyles, reportDataList));
            VerticalListBuilder verticalListBuilder = cmp.verticalList();
            // Because liveContract and appendices are always opposite, exactly one of the
            // live-only or appendix-only blocks below runs.
            if (liveContract) {
                SubreportBuilder headerSubreport = cmp.subreport(headerSubreport(templateStyles, reportDataList));
                verticalListBuilder.add(headerSubreport);
            }
            verticalListBuilder.add(multipleSystemDataWithInvestmentSummarySubreport);
            if (!appendices) {
                SubreportBuilder investmentSummarySubreport = cmp
                        .subreport(investmentSummarySubreport(templateStyles, reportDataList));
                verticalListBuilder.add(investmentSummarySubreport);
            }
            if (liveContract) {
                SubreportBuilder premiumContractSubreport = cmp.subreport(premiumContractSubreport(templateStyles));
                SubreportBuilder termsOfServiceSubreport = cmp.subreport(termsOfServiceSubreport(templateStyles));
                SubreportBuilder commentsSubreport = cmp.subreport(commentsSectionPublicNotesSubreport(templateStyles, quotations));
                SubreportBuilder agreementSubreport = cmp.subreport(agreementSubreport(templateStyles));
                // Each insert at index 2 lands after the header and system data and pushes earlier
                // inserts down, so the last call comes first. The result is header, system data,
                // agreement, comments, terms of service, premium contract, investment summary.
                verticalListBuilder.add(2, premiumContractSubreport)
                        .add(2, termsOfServiceSubreport)
                        .add(2, commentsSubreport)
                        .add(2, agreementSubreport);
            }
            if (appendices) {
                SubreportBuilder commentsSubreport = cmp.subreport(commentsSectionPublicNotesSubreport(templateStyles));
                SubreportBuilder legalSubreport = cmp.subreport(legalSubreport(templateStyles));
                verticalListBuilder.add(4, commentsSubreport);
                verticalListBuilder.add(4, legalSubreport);
            }
            // Index 4 counts the components inserted above, so changing any earlier insert moves
            // where the signatures land.
            verticalListBuilder.add(4, signaturesSubreport);
            // Appendix output has no page header. Only the live contract repeats the report title
            // at the top of each page.
            if (appendices) {
                return report()
                        .setPageFormat(PageType.A4)
                        .title()
                        .detail(verticalListBuilder)
                        .pageFooter(prepareFooterComponent())
                        .setLocale(locale.toLocale())
                        .setDataSource(emptyDataSource());
            }
            return report()
                    .setPageFormat(PageType.A4)
                    .title()
                    .pageHeader(prepareReportTitle(templateStyles, null))
                    .detail(verticalListBuilder)
                    .pageFooter(prepareFooterComponent())
                    .setLocale(locale.toLocale())
                    .setDataSource(emptyDataSource());
        } catch (IOException exception) {
            // On a failed style or resource load the caller gets an empty report with no data
            // source instead of an exception.
            log.error(exception.getMessage(), exception);
            return report().detail();
        }
    }

    /**
     * Turns each builder into a subreport, one after another in a single detail band. An empty
     * list gives a report with an empty list.
     */
    private JasperReportBuilder initJasperReportBuilderFromSubreport(List<JasperReportBuilder> jasperReportBuilders) {
        VerticalListBuilder listBuilder = cmp.verticalList();
        List<SubreportBuilder> subreports = jasperReportBuilders.stream().map(cmp::subreport).collect(Collectors.toList());
        IntStream.range(0, subreports.size()).forEach(idx -> initListBuilder(idx, listBuilder, subreports.get(idx)));
        return report().detail(listBuilder).setDataSource(emptyDataSource());
    }

    /**
     * A page break goes before every subreport except the first, so each one starts on a new page
     * without a blank leading page.
     */
    private void initListBuilder(int idx, VerticalListBuilder listBuilder, SubreportBuilder subreport) {
        if (idx > 0) {
            listBuilder.add(cmp.pageBreak()).add(subreport);
        } else {
            listBuilder.add(subreport);
        }
    }

    private JasperReportBuilder headerSubreport(TemplateStylesBuilder templateStyles,
            List<ReportDataHolder> reportDataHolders) {
        // Only the first quotation's header feeds the customer section. getFirst throws
        // NoSuchElementException when no quotation was recognised.
        return report()
                .detail(cmp.subreport(createCustomerInformationSectionSubreport(reportDataHolders.getFirst().getHeader(), templateStyles)))
                .setDataSource(emptyDataSource());
    }

}
