/*
 * Builds one JasperReports document, through the DynamicReports builders, for one or several
 * maintenance quotations of the milking, cooling and feeding kinds. A nested Builder creates the
 * instance, and its private constructor at once runs initializeReport. That method recalculates
 * every quotation and pairs a header and a summary per quotation in reportDataList. build() then
 * calls buildJasperReport, which stacks the section subreports in a vertical list; the
 * liveContract and appendices flags decide which sections appear and in what order. The investment
 * summary sums figures across every holder in that list. The two service images are loaded while
 * the premium contract section is built and are read only later, when the report is filled.
 */
package com.bralador.asq.client.report;
import static com.bralador.asq.client.model.enumeration.AgreedMaintenancePlanReportDetailsOptionEnum.DETAILED;
import static com.bralador.asq.client.model.enumeration.AgreedMaintenancePlanReportDetailsOptionEnum.TOTAL;
import static java.math.BigDecimal.ZERO;
import static java.math.MathContext.DECIMAL64;
import static java.math.RoundingMode.HALF_UP;
import static net.sf.dynamicreports.report.builder.DynamicReports.*;
import static net.sf.dynamicreports.report.builder.DynamicReports.cmp;
import static net.sf.dynamicreports.report.builder.DynamicReports.col;
import static net.sf.dynamicreports.report.builder.DynamicReports.grid;
import static net.sf.dynamicreports.report.builder.DynamicReports.report;
import static net.sf.dynamicreports.report.builder.DynamicReports.stl;
import static net.sf.dynamicreports.report.builder.DynamicReports.type;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.beans.AgreedMaintenancePlanReportParams;
import com.bralador.asq.client.report.beans.ConsumablesDeliveryTable;
import com.bralador.asq.client.report.beans.DeliveryMonthField;
import com.bralador.asq.client.report.beans.DeliveryWarnSignMapping;
import com.bralador.asq.client.report.beans.DeliveryYearField;
import com.bralador.asq.client.report.beans.MaintenancePlanHeader;
import com.bralador.asq.client.report.beans.MaintenancePlanTable;
import com.bralador.asq.client.report.beans.PlanCaptionField;
import com.bralador.asq.client.report.beans.PlanGroupField;
import com.bralador.asq.client.report.beans.PlanSubsystemField;
import com.bralador.asq.client.report.beans.PlanTaskField;
import com.bralador.asq.client.report.beans.ReportHeader;
import com.bralador.asq.client.report.beans.cooling.CoolingConsumablesDeliveryTable;
import com.bralador.asq.client.report.beans.cooling.CoolingMaintenancePlanTable;
import com.bralador.asq.client.report.beans.cooling.CoolingReportHeader;
import com.bralador.asq.client.report.beans.cooling.CoolingSummary;
import com.bralador.asq.client.report.beans.feeding.FeedingMaintenancePlanTable;
import com.bralador.asq.client.report.beans.feeding.FeedingReportHeader;
import com.bralador.asq.client.report.beans.feeding.FeedingSummary;
import com.bralador.asq.client.report.beans.milking.MilkingConsumablesDeliveryTable;
import com.bralador.asq.client.report.beans.milking.MilkingReportHeader;
import com.bralador.asq.client.report.beans.milking.MilkingSummary;
import com.bralador.asq.client.report.beans.milking.vms.MilkingVmsReportHeader;
import com.bralador.asq.client.report.beans.milking.vms.MilkingVmsSummary;
import com.bralador.asq.client.report.beans.milking.vms.VmsMaintenancePlanTable;
import com.bralador.asq.client.report.beans.milking.vms.VmsPlanCaptionField;
import com.bralador.asq.client.report.beans.milking.vms.VmsPlanTaskField;
import com.bralador.asq.client.report.beans.milking.vms.VmsPremiumSupportInstanceField;
import com.bralador.asq.client.report.beans.milking.vms.VmsPremiumSupportTable;
import com.bralador.asq.client.report.beans.milking.vms.VmsPremiumSupportTableRow;
import com.bralador.asq.client.transfer.MultipleQuotationMaintenancePlanExporter;
import com.bralador.asq.client.transfer.ReportTxtExporter;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.QuotationAdvisoryContractParameter;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;
import java.awt.Color;
import java.awt.Image;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import lombok.extern.slf4j.Slf4j;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.base.expression.AbstractSimpleExpression;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.builder.FieldBuilder;
import net.sf.dynamicreports.report.builder.column.ColumnBuilder;
import net.sf.dynamicreports.report.builder.column.ComponentColumnBuilder;
import net.sf.dynamicreports.report.builder.column.TextColumnBuilder;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.builder.component.FillerBuilder;
import net.sf.dynamicreports.report.builder.component.HorizontalListBuilder;
import net.sf.dynamicreports.report.builder.component.RectangleBuilder;
import net.sf.dynamicreports.report.builder.component.SubreportBuilder;
import net.sf.dynamicreports.report.builder.component.VerticalListBuilder;
import net.sf.dynamicreports.report.builder.expression.PrintInFirstPageExpression;
import net.sf.dynamicreports.report.builder.expression.PrintInOddRowExpression;
import net.sf.dynamicreports.report.builder.grid.ColumnGridComponentBuilder;
import net.sf.dynamicreports.report.builder.grid.ColumnTitleGroupBuilder;
import net.sf.dynamicreports.report.builder.group.ColumnGroupBuilder;
import net.sf.dynamicreports.report.builder.style.BorderBuilder;
import net.sf.dynamicreports.report.builder.style.PaddingBuilder;
import net.sf.dynamicreports.report.builder.style.PenBuilder;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.builder.style.TemplateStylesBuilder;
import net.sf.dynamicreports.report.constant.ComponentPositionType;
import net.sf.dynamicreports.report.constant.HorizontalImageAlignment;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;
import net.sf.dynamicreports.report.constant.ImageScale;
import net.sf.dynamicreports.report.constant.LineStyle;
import net.sf.dynamicreports.report.constant.PageType;
import net.sf.dynamicreports.report.constant.Rotation;
import net.sf.dynamicreports.report.constant.SplitType;
import net.sf.dynamicreports.report.constant.StretchType;
import net.sf.dynamicreports.report.constant.VerticalImageAlignment;
import net.sf.dynamicreports.report.constant.VerticalTextAlignment;
import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.dynamicreports.report.definition.ReportParameters;
import net.sf.dynamicreports.report.exception.DRException;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

/**
 * Instances come only from the nested Builder factories, because both constructors are private.
 * Each constructor finishes by calling initializeReport, so the header and summary objects already
 * exist when build() is called later. Only the list order of the quotations and the two flags
 * shape the output.
 */
@Slf4j
public class MultipleQuotationMaintenancePlanReport extends AbstractDynamicReport {

    /**
     * Pairs one quotation's header with its summary. Holders are appended in the order of the
     * quotation list. Several methods rely on the first holder: its header feeds the customer
     * section, and its quotation feeds the billing frequency.
     */
    private class ReportDataHolder {

        private ReportHeader header;

        /**
         * Typed as ReportElement, so every consumer dispatches with instanceof. initializeReport
         * stores a MilkingVmsSummary in a MilkingSummary variable, so the VMS type is assignable
         * to the plain milking type. For that reason each instanceof chain tests MilkingVmsSummary
         * first; otherwise VMS summaries would fall into the plain milking branch.
         */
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

    /**
     * Feeds the nested task table of one subsystem row. At fill time it wraps the current row's
     * "tasks" value in a map-backed data source, so SubreportDesign gets one row per task map.
     */
    private class SubreportData extends AbstractSimpleExpression<JRDataSource> {

        private static final long serialVersionUID = 10000L;

        @SuppressWarnings("unchecked")
        @Override
        public JRDataSource evaluate(ReportParameters reportParameters) {
            // The unchecked cast holds because maintenancePlanGroupDataSource is the only source
            // of the "tasks" field, and it always stores a List of Map<String, Object>.
            return new JRMapCollectionDataSource(
                    (Collection<Map<String, ?>>) reportParameters.getValue("tasks"));
        }

    }

    /**
     * Reads a named field of the current row and returns it as text. It is used for the rotated
     * subsystem caption and subsystem name cells. The field must be declared as String on the
     * table report, which maintenancePlanGroupSubreport does.
     */
    private class StringFieldExpression extends AbstractSimpleExpression<String> {

        private static final long serialVersionUID = 10000L;

        private final String fieldName;

        public StringFieldExpression(final String fieldName) {
            this.fieldName = fieldName;
        }

        @Override
        public String evaluate(ReportParameters reportParameters) {
            return (String) reportParameters.getValue(fieldName);
        }

    }

    /**
     * Turns one Boolean delivery flag of a month row into a cell text. Its field names must match
     * three things: the names used in originalConsumablesAndChemicalsDeliveryDataSource, the field
     * declarations in the reportFieldArray, and the column order in the prepare…Columns methods.
     */
    private class SimpleBulletExpression extends AbstractSimpleExpression<String> {
        private static final long serialVersionUID =10000L;
        private final String fieldName;

        public SimpleBulletExpression(final String fieldName) {
            this.fieldName = fieldName;
        }

        @Override
        public String evaluate(ReportParameters reportParameters) {
            Boolean fieldValue = (Boolean) reportParameters.getValue(fieldName);
            // True yields the localized bullet from the "summaryReport.bullet" key. False yields
            // an empty string, so that month cell stays blank.
            return fieldValue ? resourceBundle.getString("summaryReport.bullet") : "";
        }
    }

    /** Chooses the checkmark image for included services and the dash image for the others. */
    private class ServiceImageExpression extends AbstractSimpleExpression<Image> {
        private static final long serialVersionUID = 10000L;

        @Override
        public Image evaluate(ReportParameters reportParameters) {
            // Boolean.TRUE.equals sends both false and a missing value to the dash image. The two
            // image fields are set only in premiumContractSubreport. That runs while the layout is
            // built, before any filling, so the images are in place when this expression is
            // evaluated.
            return Boolean.TRUE.equals(reportParameters.getValue("serviceImage")) ? greenCheckmarkImage : blackDashImage;
        }
    }

    /**
     * Each factory constructs the report at once, so the quotations are recalculated when the
     * factory is called, not in build(). The single-quotation factory fixes appendices to false
     * and liveContract to true. The multi-quotation factory passes no params, which turns on every
     * optional row of the investment summary. The snapshot factories take appendices from the
     * caller and set liveContract to its opposite.
     */
    public static class Builder
    {
        protected MultipleQuotationMaintenancePlanReport report;

        public static Builder newSingleQuotationReport(QuotationModel quotation, AgreedMaintenancePlanReportParams params)
        {
            Builder builder = new Builder();
            // Collections.singletonList gives an immutable one-element list. The report only
            // iterates over it and reads its first element.
            builder.report = new MultipleQuotationMaintenancePlanReport(Collections.singletonList(quotation), true, params);
            return builder;
        }

        public static Builder newMultiQuotationReport(List<QuotationModel> quotations)
        {
            Builder builder = new Builder();
            // With params null, every "params == null || …" test in investmentSummarySubreport is
            // true, so all indicator, detail and split-payment rows are shown.
            builder.report = new MultipleQuotationMaintenancePlanReport(quotations, false, null);
            return builder;
        }

        public static Builder newSingleSnapshotQuotationReport(QuotationModel quotation, AgreedMaintenancePlanReportParams params, boolean appendices)
        {
            Builder builder = new Builder();
            builder.report = new MultipleQuotationMaintenancePlanReport(Collections.singletonList(quotation), true, params, appendices);
            return builder;
        }

        public static Builder newMultiSnapshotQuotationReport(List<QuotationModel> quotations, AgreedMaintenancePlanReportParams params, boolean appendices)
        {
            Builder builder = new Builder();
            builder.report = new MultipleQuotationMaintenancePlanReport(quotations, true, params, appendices);
            return builder;
        }

        public MultipleQuotationMaintenancePlanReport build()
        {
            return report;
        }
    }

    /**
     * Marks the visit-state value 2. SubreportDesign uses it as the condition for a red, 12-point
     * style on that cell. That cell is the one ComplexBulletExpression draws as a hollow circle,
     * which makes state-2 cells stand out from state-1 bullets.
     */
    private class ConditionalBullet extends AbstractSimpleExpression<Boolean>
    {
        private static final long serialVersionUID = 10000L;

        private final String fieldName;

        public ConditionalBullet(final String fieldName)
        {
            this.fieldName = fieldName;
        }

        @Override
        public Boolean evaluate(ReportParameters reportParameters)
        {
            // The field is declared as Integer in SubreportDesign, and
            // maintenancePlanGroupDataSource fills it from the task getters, so the cast to
            // Integer matches.
            int fieldValue = (Integer) reportParameters.getValue(fieldName);
            return fieldValue == 2;
        }
    }

    private class ComplexBulletExpression extends AbstractSimpleExpression<String>
    {
        private static final long serialVersionUID = 10000L;

        private final String fieldName;

        public ComplexBulletExpression(final String fieldName)
        {
            this.fieldName = fieldName;
        }

        @Override
        public String evaluate(ReportParameters reportParameters)
        {
            int fieldValue = (Integer) reportParameters.getValue(fieldName);
            final String result;
            // Value 1 gives the localized bullet and value 2 gives the Unicode white bullet. Any
            // other value, 0 included, gives an empty string. For example, a task row with states
            // 1, 0, 2 prints a bullet, a blank and a red circle.
            switch (fieldValue)
            {
                case 1:
                    result = resourceBundle.getString("summaryReport.bullet");
                    break;
                case 2:
                    result = "\u25e6";
                    break;
                default:
                    result = "";
                    break;
            }
            return result;
        }
    }

    /**
     * Supplies the layout of the nested per-subsystem task table. Styles are built once in the
     * constructor and shared by every evaluation. evaluate builds the columns again for each
     * subsystem row, because DynamicReports asks for a subreport design per row.
     */
    private class SubreportDesign extends AbstractSimpleExpression<JasperReportBuilder>
    {
        private static final long serialVersionUID = 10000L;

        private final PaddingBuilder paddingBuilder;
        
        private final BorderBuilder boxBorderBuilder;
        
        private final StyleBuilder taskStyle;
        
        private final StyleBuilder planDetailStyle;

        private final StyleBuilder planDetailOddStyle;
        
        /**
         * The number of visit columns: 12 for VMS plans, 6 for feeding plans and 8 for the others,
         * as set in maintenancePlanSubreport. It must match the number of date columns in
         * maintenancePlanHeaderSubreport, or the header dates and the bullets will not line up.
         */
        private final int visitTypeCount;
        
        public SubreportDesign(final TemplateStylesBuilder templateStyles, final int visitTypeCount)
        {
            this.visitTypeCount = visitTypeCount;
            paddingBuilder = DynamicReports.stl.padding(2);
            PenBuilder penBuilder = DynamicReports.stl.penThin().setLineColor(Color.WHITE);
            boxBorderBuilder = DynamicReports.stl.border(penBuilder);
            // The task-name style gets a white background on odd rows through
            // PrintInOddRowExpression, so rows alternate against the template background. The
            // white thin border separates the cells.
            taskStyle = MultipleQuotationMaintenancePlanReport.this.obtainStyle(templateStyles, "plan-task")
                .setPadding(paddingBuilder)
                .setBorder(boxBorderBuilder)
                .addConditionalStyle(
                            DynamicReports.stl.conditionalStyle(new PrintInOddRowExpression())
                                .setBackgroundColor(Color.WHITE)
                );
            planDetailStyle = MultipleQuotationMaintenancePlanReport.this.obtainStyle(templateStyles, "plan-detail");
            planDetailOddStyle = MultipleQuotationMaintenancePlanReport.this.obtainStyle(templateStyles, "plan-detail-odd");
        }
            
        @Override
        public JasperReportBuilder evaluate(ReportParameters reportParameters)
        {
            List<FieldBuilder<Integer>> fieldList = new ArrayList<>();
            List<TextColumnBuilder<String>> columnList = new ArrayList<>();
            // The fixed width of 30 is one of the three widths, 20 + 20 + 30 = 70, that
            // maintenancePlanHeaderSubreport matches with its 70-wide gap.
            columnList.add(DynamicReports.col.column("taskName", DynamicReports.type.stringType()).setFixedWidth(30).setStyle(taskStyle));
            for (int i = 0; i < visitTypeCount; i++)
            {
                // The index is 1-based because the task maps are keyed "visitStateCol1" to
                // "visitStateCol12". With index 1 the column reads visitStateCol1 and, since 1 is
                // odd, gets planDetailOddStyle. Index 2 gets planDetailStyle.
                int index = i + 1;
                String fieldName = "visitStateCol" + index;
                columnList.add(
                    DynamicReports.col.column(new ComplexBulletExpression(fieldName))
                        .setStyle(DynamicReports.stl.style(NumericUtils.isEven(index) ? planDetailStyle : planDetailOddStyle)
                            .setPadding(paddingBuilder)
                            .setBorder(boxBorderBuilder)
                            .addConditionalStyle(DynamicReports.stl.conditionalStyle(new ConditionalBullet(fieldName))
                                .setForegroundColor(Color.RED)
                                .setFontSize(12)
                            )
                        )
                );
                // Each visit field is declared as Integer so that ComplexBulletExpression and
                // ConditionalBullet can cast the value they read by name.
                fieldList.add(DynamicReports.field(fieldName, Integer.class));
           }

            @SuppressWarnings("unchecked")
            ColumnBuilder<?, ?>[] columnArray = new ColumnBuilder[columnList.size()];
            @SuppressWarnings("unchecked")
            FieldBuilder<?>[] fieldArray = new FieldBuilder[fieldList.size()];
            return DynamicReports.report().columns(columnList.toArray(columnArray)).fields(fieldList.toArray(fieldArray));
        }
    }

    /**
     * Public text for a missing result.
     */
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

    /**
     * Kept as the caller passed it. initializeReport changes each quotation by recalculating it,
     * and getQuotations hands the same list to the text exporter.
     */
    private final List<QuotationModel> quotations;

    /**
     * Holds one entry per quotation of the milking, cooling or feeding type, in input order. A
     * quotation of any other type gets no holder and so appears in no section.
     */
    private final List<ReportDataHolder> reportDataList = new ArrayList<>();

    /**
     * The flattened sequence header, summary, header, summary…, which is handed once to
     * initReportElements.
     */
    private final List<ReportElement> allReportElementList = new ArrayList<>();

    private final AgreedMaintenancePlanReportParams params;

    /**
     * Read once at construction. Every amount that outputInvestmentSummaryValue formats carries
     * this currency name.
     */
    private final String currencyName;

    /**
     * In both constructors liveContract ends up as the opposite of appendices, so exactly one of
     * the two is true. buildJasperReport and multipleSystemDataWithInvestmentSummarySubreport
     * choose their layout from these two flags.
     */
    private final boolean appendices;

    private final boolean liveContract;

    private final boolean singleQuotationReport;

    /**
     * Null until premiumContractSubreport loads the two PNG resources. Only ServiceImageExpression
     * reads them.
     */
    private Image greenCheckmarkImage;

    private Image blackDashImage;

    private MultipleQuotationMaintenancePlanReport(List<QuotationModel> quotations, boolean singleQuotationReport,
            AgreedMaintenancePlanReportParams params) {
        // The report is portrait and uses the user's locale. The resource bundle used below is
        // read after this call.
        super(Report.ORIENTATION.PORTRAIT, Report.REPORT_TYPE.MULTIPLE_QUOTATION_MAINTENANCE_PLAN_REPORT,
                AsqLocale.getUserAsqLocale());
        this.quotations = quotations;
        this.singleQuotationReport = singleQuotationReport;
        this.params = params;
        this.currencyName = Utils.getActiveCurrencyName();
        this.appendices = false;
        this.liveContract = true;
        // Called last, because initializeReport reads quotations and liveContract, so every final
        // field must already be assigned.
        initializeReport();
    }

    private MultipleQuotationMaintenancePlanReport(List<QuotationModel> quotations, boolean singleQuotationReport,
            AgreedMaintenancePlanReportParams params, boolean appendices) {
        super(Report.ORIENTATION.PORTRAIT, Report.REPORT_TYPE.MULTIPLE_QUOTATION_MAINTENANCE_PLAN_REPORT,
                AsqLocale.getUserAsqLocale());
        this.quotations = quotations;
        this.singleQuotationReport = singleQuotationReport;
        this.params = params;
        this.currencyName = Utils.getActiveCurrencyName();
        this.appendices = appendices;
        // Snapshot reports with appendices are not live contracts. This drops the customer
        // section, premium contract, terms, comments and agreement, and suppresses the
        // terms-of-service parameter.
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
     * Runs in this order for each quotation: refresh the maintenance parameters, recalculate the
     * quotation, then build its header and summary. The summaries read figures that only exist
     * after calculateQuotation. The terms-of-service flag is OR-ed over all quotations, so one
     * quotation that uses it is enough to turn it on.
     */
    private void initializeReport() {
        boolean useBraladorTermsOfService = false;
        for (QuotationModel quotation : quotations) {
            MaintenancePlan maintenancePlan = quotation.getMaintenancePlan();
            maintenancePlan.actualizeMaintenanceParameters();
            quotation.calculateQuotation();
            if (quotation instanceof MilkingQuotation) {
                log.debug("MilkingQuotation found");
                MilkingQuotation milking = (MilkingQuotation) quotation;
                // Set before the summary and the delivery table are filled, so the liners and
                // tubes figures read later (calculateLinersSum, calculateTubesSum) come from a
                // quotation that computes them separately.
                milking.setCalculateLinersAndTubesSeparately(true);
                useBraladorTermsOfService |= milking.isUseBraladorTermsOfService();
                ReportHeader header;
                MilkingSummary summary;
                // Voluntary milking quotations get the VMS header and summary. Every later
                // instanceof dispatch depends on this choice.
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
                // fillDetails is called after the quotation and bundle are set, because it builds
                // the month rows that originalConsumablesAndChemicalsDeliveryDataSource and
                // consumablesDeliverySubreport read later.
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
                // Cooling and feeding summaries are told to apply the discount in their sums.
                // Milking summaries are not given this setting here.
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
        // Keeps each header directly before its summary. initReportElements gets them in that
        // interleaved order.
        for (ReportDataHolder dataHolder : reportDataList) {
            allReportElementList.add(dataHolder.getHeader());
            allReportElementList.add(dataHolder.getSummary());
        }
        ReportElement[] allReportElementArray = new ReportElement[allReportElementList.size()];
        initReportElements(allReportElementList.toArray(allReportElementArray));
        // The terms-of-service parameter is only true for a live contract. Snapshot appendices
        // never set it, even when a quotation uses those terms.
        parameters.put("useBraladorTermsOfService", useBraladorTermsOfService && liveContract);
    }

    @Override
    public void build() {
        log.debug("build()");
        JasperReportBuilder report = buildJasperReport();
        try {
            setJasperReport(report.toJasperReport());
            setJasperPrint(report.toJasperPrint());
        } catch (DRException exception) {
            log.error(exception.getMessage(), exception);
        }
    }

    private JasperReportBuilder buildJasperReport() {
        TemplateStylesBuilder templateStyles = loadTemplateStyles();
        // Built outside the try block because it throws no IOException. It is added last in both
        // layouts.
        SubreportBuilder signaturesSubreport = cmp.subreport(signaturesSubreport(templateStyles));
        try {
            SubreportBuilder multipleSystemDataWithInvestmentSummarySubreport = cmp
                    .subreport(multipleSystemDataWithInvestmentSummarySubreport(templateStyles, reportDataList));
            VerticalListBuilder verticalListBuilder = cmp.verticalList();
            // Only a live contract opens with the customer information taken from the first
            // quotation's header.
            if (liveContract) {
                SubreportBuilder headerSubreport = cmp.subreport(headerSubreport(templateStyles, reportDataList));
                verticalListBuilder.add(headerSubreport);
            }
            verticalListBuilder.add(multipleSystemDataWithInvestmentSummarySubreport);
            // In appendices mode each system section already carries its own investment summary,
            // so the combined summary is left out here.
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
                // The number passed to add is the vertical gap DynamicReports places before the
                // component. Live contracts continue with premium support, terms, public-note
                // comments and agreement, each 2 units apart.
                verticalListBuilder.add(2, premiumContractSubreport)
                        .add(2, termsOfServiceSubreport)
                        .add(2, commentsSubreport)
                        .add(2, agreementSubreport);
            }
            if (appendices) {
                // Appendices use the overload without quotations, which prints a blank comment box
                // rather than the quotations' public notes.
                SubreportBuilder commentsSubreport = cmp.subreport(commentsSectionPublicNotesSubreport(templateStyles));
                SubreportBuilder legalSubreport = cmp.subreport(legalSubreport(templateStyles));
                verticalListBuilder.add(4, commentsSubreport);
                verticalListBuilder.add(4, legalSubreport);
            }
            verticalListBuilder.add(4, signaturesSubreport);
            // Appendices omit the shared page header, because each system's report built in
            // multipleSystemDataWithInvestmentSummarySubreport has its own page header carrying
            // the amendment count.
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
            // Any IOException from the system sections gives an empty detail report, so build()
            // produces an empty document rather than failing.
            log.error(exception.getMessage(), exception);
            return report().detail();
        }
    }

    /**
     * Puts one system report after another in a vertical list. Each is a subreport, with a page
     * break before every one except the first. For three builders the list is sub0, break, sub1,
     * break, sub2.
     */
    private JasperReportBuilder initJasperReportBuilderFromSubreport(List<JasperReportBuilder> jasperReportBuilders) {
        VerticalListBuilder listBuilder = cmp.verticalList();
        List<SubreportBuilder> subreports = jasperReportBuilders.stream().map(cmp::subreport).collect(Collectors.toList());
        IntStream.range(0, subreports.size()).forEach(idx -> initListBuilder(idx, listBuilder, subreports.get(idx)));
        return report().detail(listBuilder).setDataSource(emptyDataSource());
    }

    private void initListBuilder(int idx, VerticalListBuilder listBuilder, SubreportBuilder subreport) {
        if (idx > 0) {
            listBuilder.add(cmp.pageBreak()).add(subreport);
        } else {
            listBuilder.add(subreport);
        }
    }

    /**
     * Only the first holder's header is used, so every quotation in a multi report shares the
     * first one's customer section. List.getFirst throws NoSuchElementException on an empty list.
     */
    private JasperReportBuilder headerSubreport(TemplateStylesBuilder templateStyles,
            List<ReportDataHolder> reportDataHolders) {
        return report()
                .detail(cmp.subreport(createCustomerInformationSectionSubreport(reportDataHolders.getFirst().getHeader(), templateStyles)))
                .setDataSource(emptyDataSource());
    }

    /**
     * Builds the page footer. The legend block is printed only on page 1 through
     * PrintInFirstPageExpression; the "page X of Y" line follows on every page. The left and right
     * cells each get a white thin border on one side only, so the two legend halves are visibly
     * separated.
     */
    private ComponentBuilder prepareFooterComponent() {
        TemplateStylesBuilder templateStyles = loadTemplateStyles();
        StyleBuilder footerStyle = obtainStyle(templateStyles, "report-footer");
        PenBuilder whiteThinLine = DynamicReports.stl.penThin().setLineColor(Color.WHITE);
        
        BorderBuilder boxBorderBuilder = DynamicReports.stl.border().setLeftPen(whiteThinLine);
        PaddingBuilder paddingBuilder = DynamicReports.stl.padding().setLeft(2);
        // Setters on a DynamicReports StyleBuilder change that builder in place. Each variant
        // therefore asks obtainStyle for a new builder instead of changing one it already holds.
        StyleBuilder greyCaptionLeftStyle = obtainStyle(templateStyles, "grey-caption").setPadding(paddingBuilder)
                .setBorder(boxBorderBuilder);
        
        boxBorderBuilder = DynamicReports.stl.border().setRightPen(whiteThinLine);
        paddingBuilder = DynamicReports.stl.padding().setRight(2);
        StyleBuilder greyCaptionRightStyle = obtainStyle(templateStyles, "grey-caption").setPadding(paddingBuilder)
                .setBorder(boxBorderBuilder);
        
        boxBorderBuilder = DynamicReports.stl.border().setLeftPen(whiteThinLine);
        paddingBuilder = DynamicReports.stl.padding(2);
        StyleBuilder greyRowLeftStyle = obtainStyle(templateStyles, "grey-row").setPadding(paddingBuilder)
                .setBorder(boxBorderBuilder);
        
        boxBorderBuilder = DynamicReports.stl.border().setRightPen(whiteThinLine);
        StyleBuilder greyRowRightStyle = obtainStyle(templateStyles, "grey-row").setPadding(paddingBuilder)
                .setBorder(boxBorderBuilder);
        
        paddingBuilder = DynamicReports.stl.padding().setLeft(2).setTop(2).setBottom(2);
        StyleBuilder greyRowTextStyle = obtainStyle(templateStyles, "grey-row").setPadding(paddingBuilder);

        StyleBuilder footerCheckmarkStyle = obtainStyle(templateStyles, "footer-checkmark-text")
                .setPadding(paddingBuilder);
        // The second marker is red, like the red state-2 cells of the plan table, so legend2 pairs
        // with those cells and legend1 with the plain bullets.
        StyleBuilder footerCheckmarkRedStyle = obtainStyle(templateStyles, "footer-checkmark-text")
                .setPadding(paddingBuilder).setForegroundColor(Color.RED);        

        // True only for single-quotation reports whose first quotation belongs to a milking
        // system. Those get the check-mark glyph, all others a plain bullet.
        boolean milkingSystem = isMilkingSystem();

        return cmp.verticalList().add(
            cmp.horizontalList()
                .setPrintWhenExpression(new PrintInFirstPageExpression())
                .add(createStyledHtmlText("", greyCaptionLeftStyle).setHeight(5))
                .add(createStyledHtmlText("", greyCaptionRightStyle).setHeight(5))
                .newRow()
                .add(cmp.horizontalList().setStyle(greyRowLeftStyle)
                    .add(createStyledHtmlText(milkingSystem? "\u2714" : "•", footerCheckmarkStyle).setWidth(5))
                    .add(createStyledHtmlText(resourceBundle.getString("summaryReport.label.legend1"), greyRowTextStyle)))
                .add(cmp.horizontalList().setStyle(greyRowRightStyle)
                    .add(createStyledHtmlText(milkingSystem? "\u2714" : "•", footerCheckmarkRedStyle).setWidth(5))
                    .add(createStyledHtmlText(resourceBundle.getString("summaryReport.label.legend2"), greyRowTextStyle)))
            ).add(cmp.pageXofY().setStyle(footerStyle));
    }

    /**
     * Builds the per-system sections from each holder: system information, then maintenance plan
     * or preventive maintenance, then consumables delivery. A live contract stacks every system's
     * components in one report. In appendices mode each holder gets its own report with a page
     * header and its own investment summary, and the reports are joined with page breaks.
     */
    private JasperReportBuilder multipleSystemDataWithInvestmentSummarySubreport(TemplateStylesBuilder templateStyles, List<ReportDataHolder> reportDataList) throws IOException {
        log.debug("multipleSystemDataSubreport()");

        PaddingBuilder paddingTopBottom = DynamicReports.stl.padding().setTop(2).setBottom(2);
        StyleBuilder cyanCaptionStyle = obtainStyle(templateStyles, "cyan-caption");
        cyanCaptionStyle.setPadding(paddingTopBottom);

        StyleBuilder greyCaptionStyle = obtainStyle(templateStyles, "grey-caption");
        greyCaptionStyle.setPadding(paddingTopBottom);

        PenBuilder whiteThinLine = DynamicReports.stl.penThin().setLineColor(Color.WHITE);
        
        // Cyan and grey rows share a white top and bottom border, which draws thin separators
        // between the data rows of the system tables.
        BorderBuilder borderTopBottom = DynamicReports.stl.border().setTopPen(whiteThinLine).setBottomPen(
                whiteThinLine );

        paddingTopBottom = DynamicReports.stl.padding().setTop(2).setBottom(1);

        StyleBuilder cyanRowStyle = obtainStyle(templateStyles, "cyan-row");
        cyanRowStyle.setPadding(paddingTopBottom);
        cyanRowStyle.setBorder( borderTopBottom );
        
        StyleBuilder greyRowStyle = obtainStyle(templateStyles, "grey-row");
        greyRowStyle.setPadding(paddingTopBottom);
        greyRowStyle.setBorder( borderTopBottom );

        List<ComponentBuilder> subreports = new ArrayList<>();
        List<JasperReportBuilder> reportBuilders = new ArrayList<>();

        // -----------------------------------------------
        //             Creating Subreports
        // -----------------------------------------------
        for(ReportDataHolder reportDataHolder : reportDataList){

            // Only live contracts keep the sections of all systems together
            if (!liveContract && !subreports.isEmpty()) {
                subreports.clear();
            }

            ReportHeader header = reportDataHolder.getHeader();
            ReportElement summary = reportDataHolder.getSummary();

            // VMS headers are tested first, and their section is built from the VMS summary, not
            // from the header. Plain milking passes both caption and row styles together with the
            // template styles.
            if (header instanceof MilkingVmsReportHeader) {
                subreports.add(cmp.subreport(vmsSystemInformationSectionSubreport((MilkingVmsSummary)summary, cyanCaptionStyle, templateStyles)));
            }
            else if (header instanceof MilkingReportHeader) {    
                subreports.add(cmp.subreport(createSystemInformationSectionSubreport((MilkingReportHeader)header, cyanCaptionStyle, greyCaptionStyle, cyanRowStyle, greyRowStyle, templateStyles)));
            }
            else if (header instanceof CoolingReportHeader) {
                subreports.add(cmp.subreport(createSystemInformationSectionSubreport((CoolingReportHeader)header, cyanCaptionStyle, greyCaptionStyle, cyanRowStyle, greyRowStyle)));
            }            
            else if (header instanceof FeedingReportHeader) {
                subreports.add(cmp.subreport(createSystemInformationSectionSubreport(
                    (FeedingReportHeader)header, cyanCaptionStyle, greyCaptionStyle, cyanRowStyle, greyRowStyle)));
            }            

            // Boxed, so a null amendment count from a quotation can be replaced by 0 when the page
            // title is built.
            Integer amendmentCount = 0;

            // VMS systems get only the consumables delivery table. Plain milking systems get
            // preventive maintenance followed by consumables delivery.
            if (summary instanceof MilkingVmsSummary) {
                amendmentCount = ((MilkingVmsSummary)summary).getQuotation().getAmendmentCount();
                subreports.add(cmp.subreport(consumablesDeliverySubreport(summary, templateStyles)));
            } 
            else if (summary instanceof MilkingSummary) {
                amendmentCount = ((MilkingSummary)summary).getQuotation().getAmendmentCount();
                subreports.add(cmp.subreport(preventiveMaintenanceSubreport(summary, templateStyles)));
                subreports.add(cmp.subreport(consumablesDeliverySubreport(summary, templateStyles)));
            } 
            else if (summary instanceof CoolingSummary coolingSummary) {
                CoolingMaintenancePlanTable planTable = coolingSummary.getPlanTable();
                amendmentCount = coolingSummary.getCoolingQuotation().getAmendmentCount();
                // A cooling or feeding system without a plan table shows no plan. Cooling still
                // always gets the consumables and chemicals delivery table.
                if (planTable != null) {
                    subreports.add(cmp.subreport(maintenancePlanSubreport(planTable, templateStyles)));
                }
                subreports.add(cmp.subreport(originalConsumablesAndChemicalsDeliverySubreport(summary, templateStyles)));
            }    
            else if (summary instanceof FeedingSummary feedingSummary) {    
                FeedingMaintenancePlanTable planTable = ((FeedingSummary) summary).getPlanTable();
                amendmentCount = ((FeedingSummary) summary).getFeedingQuotation().getAmendmentCount();
                if (planTable != null) {
                    subreports.add(
                        cmp.subreport(maintenancePlanSubreport(planTable, templateStyles)));
                }
            }

            // Only in appendices mode is the holder's report built here. It has its own page title
            // with the amendment count and an investment summary restricted to this one holder
            // through a singleton list.
            if(appendices) {
                subreports.add(cmp.subreport(investmentSummarySubreport(templateStyles,Collections.singletonList(reportDataHolder))));
                ComponentBuilder[] subreportComponents = new ComponentBuilder[subreports.size()];
                JasperReportBuilder reportBuilder = report()
                        .pageHeader(prepareReportTitle(templateStyles, amendmentCount != null ? amendmentCount : 0))
                        .detail(subreports.toArray(subreportComponents))
                        .setDataSource(emptyDataSource());

                reportBuilders.add(reportBuilder);
            }
        }
        // Appendices return the per-system reports joined by page breaks. The shared list built
        // below is used only for live contracts.
        if(appendices) {
            return initJasperReportBuilderFromSubreport(reportBuilders);
        }

        ComponentBuilder[] subreportComponents = new ComponentBuilder[subreports.size()];
        return report()
            .detail(subreports.toArray(subreportComponents))
            .setDataSource(emptyDataSource());
    }

    /**
     * Builds one block per plan group that is not empty, skipping empty groups. Each block repeats
     * the visit-date header above that group's task table, so every group starts with its own
     * dates.
     */
    private JasperReportBuilder maintenancePlanSubreport(MaintenancePlanTable planTable, TemplateStylesBuilder templateStyles) {

        List<ComponentBuilder> subreports = new ArrayList<>();
        
        for (PlanGroupField planGroupField : planTable.getGroupFields()) {
            
            // 12 visit columns for VMS, 6 for feeding, 8 otherwise. The same count is given to
            // both the header and the group table, so dates and bullets use the same columns.
            int visitTypeCount = 0;
            if (planTable instanceof VmsMaintenancePlanTable) {
                visitTypeCount = 12;
            } 
            else if (planTable instanceof FeedingMaintenancePlanTable){
                visitTypeCount = 6;
            }
            else {
                visitTypeCount = 8;
            }

            if (!planGroupField.isEmpty()) {
                JasperReportBuilder maintenancePlanSubreport = report()
                    .detail(cmp.verticalList()
                        .add(cmp.subreport(maintenancePlanHeaderSubreport(planTable, visitTypeCount, templateStyles)))
                        .add(cmp.subreport(maintenancePlanGroupSubreport(planGroupField, visitTypeCount, templateStyles))))
                    .setDataSource(emptyDataSource());

                subreports.add(cmp.subreport(maintenancePlanSubreport));
            }
        }

        ComponentBuilder[] subreportComponents = new ComponentBuilder[subreports.size()];
        return report()
            .detail(subreports.toArray(subreportComponents))
            .setDataSource(emptyDataSource());
    }    

    /**
     * Makes one date column per visit type, reading fields "date1" to "dateN", with the visit type
     * as the column title. Each column is wrapped in a title group captioned with its visit
     * caption. The whole table sits to the right of a gap that lines it up with the visit columns
     * below.
     */
    private JasperReportBuilder maintenancePlanHeaderSubreport(MaintenancePlanTable planTable, int visitTypeCount, TemplateStylesBuilder templateStyles) {

        MaintenancePlanHeader header = planTable.getHeader();

        PaddingBuilder paddingBulder = stl.padding().setLeft(2).setTop(2).setBottom(2);
        StyleBuilder cyanCaptionStyle = obtainStyle(templateStyles, "cyan-caption").setPadding(paddingBulder);

        PaddingBuilder paddingTopBottom = DynamicReports.stl.padding().setTop(2).setBottom(2);
        StyleBuilder planCaptionOddStyle = obtainStyle(templateStyles, "plan-caption-odd").setPadding(paddingTopBottom);
        StyleBuilder planCaptionStyle = obtainStyle(templateStyles, "plan-caption").setPadding(paddingTopBottom);

        StyleBuilder planCaptionDateStyle = obtainStyle(templateStyles, "plan-caption-date")
            .setPadding(paddingTopBottom);

        StyleBuilder gapStyle = obtainStyle(templateStyles, "plan-subsystem-rect");

        List<TextColumnBuilder<String>> columnList = new ArrayList<>();
        List<ColumnGridComponentBuilder> columnGridList = new ArrayList<>();
        List<String> dsFieldNameList = new ArrayList<>();

        // i is 0-based here, so the first group (i = 0, even) gets planCaptionOddStyle.
        // SubreportDesign gives its first visit column (index 1, odd) planDetailOddStyle, so both
        // tables open with the odd shade and keep the same alternation.
        for (int i = 0; i < visitTypeCount; i++) {
            String dsFieldName = "date" + (i + 1);
            dsFieldNameList.add(dsFieldName);
            TextColumnBuilder<String>column = col
                .column(header.getVisitType(i), dsFieldName, type.stringType())
                .setTitleStyle(planCaptionDateStyle)
                .setStyle(planCaptionDateStyle);

            columnList.add(column);
            ColumnTitleGroupBuilder columnTitleGroup = grid.titleGroup(header.getVisitCaption(i), column)
                .setTitleStyle(NumericUtils.isEven(i) ? planCaptionOddStyle : planCaptionStyle);

            columnGridList.add(columnTitleGroup);
        }

        ColumnGridComponentBuilder[] columnGridArray = new ColumnGridComponentBuilder[columnGridList.size()];
        ColumnBuilder<?, ?>[] columnArray = new ColumnBuilder[columnList.size()];
        String[] dsFieldNameArray = new String[dsFieldNameList.size()];

        // Each caption row becomes one data row, and its values are in the same order as the date
        // field names.
        JasperReportBuilder tableReport = report()
            .columnGrid(columnGridList.toArray(columnGridArray))
            .columns(columnList.toArray(columnArray))
            .setDataSource(maintenancePlanHeaderDataSource(planTable.getPlanCaptions(),
                    dsFieldNameList.toArray(dsFieldNameArray)));

        // The caption reprints when the detail overflows onto a new page.
        return report()
            .detail(cmp.verticalList()
                    .add(createStyledHtmlText(resourceBundle.getString("summaryReport.maintenancePlan") , cyanCaptionStyle).setPrintInFirstWholeBand(Boolean.TRUE)
                        .setPrintWhenDetailOverflows(Boolean.TRUE))
                    .add(cmp.horizontalList()
                        .add(cmp.horizontalGap(70).setStyle(gapStyle))
                        .add(cmp.subreport(tableReport))))
            .setDetailSplitType(SplitType.PREVENT)
            .setDataSource(emptyDataSource());
    }

    /**
     * The parameter holds plan caption rows, not a delivery table. For each row, values are
     * appended in the order of the field names, and date9 to date12 come only from
     * VmsPlanCaptionField. So a VMS caption row yields 12 values for the 12 names, and a plain row
     * 8 values for 8 names.
     */
    private JRDataSource maintenancePlanHeaderDataSource(
            List<PlanCaptionField> consumablesDeliveryTable, String... fieldNameArray) {
        DRDataSource dataSource = new DRDataSource(fieldNameArray);
        for(PlanCaptionField planCaptionField : consumablesDeliveryTable) {
            List<String> dsValueList = new ArrayList<String>();
            for(String dsFieldName : fieldNameArray) {
                switch(dsFieldName) {
                case "date1" :
                    dsValueList.add(planCaptionField.getDate1());
                    break;
                case "date2" :
                    dsValueList.add(planCaptionField.getDate2());
                    break;
                case "date3" :
                    dsValueList.add(planCaptionField.getDate3());
                    break;
                case "date4" :
                    dsValueList.add(planCaptionField.getDate4());
                    break;
                case "date5" :
                    dsValueList.add(planCaptionField.getDate5());
                    break;
                case "date6" :
                    dsValueList.add(planCaptionField.getDate6());
                    break;
                case "date7" :
                    dsValueList.add(planCaptionField.getDate7());
                    break;
                case "date8" :
                    dsValueList.add(planCaptionField.getDate8());
                    break;

                    // VMS specific fields
                case "date9" :
                    if(planCaptionField instanceof VmsPlanCaptionField) {
                        dsValueList.add(((VmsPlanCaptionField) planCaptionField).getDate9());
                    }
                    break;
                case "date10" :
                    if(planCaptionField instanceof VmsPlanCaptionField) {
                        dsValueList.add(((VmsPlanCaptionField) planCaptionField).getDate10());
                    }
                    break;
                case "date11" :
                    if(planCaptionField instanceof VmsPlanCaptionField) {
                        dsValueList.add(((VmsPlanCaptionField) planCaptionField).getDate11());
                    }
                    break;
                case "date12" :
                    if(planCaptionField instanceof VmsPlanCaptionField) {
                        dsValueList.add(((VmsPlanCaptionField) planCaptionField).getDate12());
                    }
                    break;
                }
            }
            // The values are collected as Strings and passed as an Object array, because
            // DRDataSource.add takes varargs of Object.
            Object[] dsValueArray = new String[dsValueList.size()];
            dataSource.add(dsValueList.toArray(dsValueArray));
        }
        return dataSource;
    }

    /**
     * Builds one group block: the group name in grey, then a table with one row per subsystem.
     * Each row has a rotated subsystem caption, a rotated subsystem name and a nested task
     * subreport. That subreport gets its layout from SubreportDesign and its rows from the row's
     * "tasks" list.
     */
    private JasperReportBuilder maintenancePlanGroupSubreport(PlanGroupField planGroupField,
            int visitTypeCount, TemplateStylesBuilder templateStyles) {
        PaddingBuilder paddingBulder = DynamicReports.stl.padding().setLeft(2).setTop(2).setBottom(
                2);
        StyleBuilder greyCaptionStyle = obtainStyle(templateStyles,
                "grey-caption").setPadding(paddingBulder);
        StyleBuilder subsystemStyle = obtainStyle(templateStyles,
                "plan-subsystem").setTextAlignment(HorizontalTextAlignment.LEFT,
                VerticalTextAlignment.JUSTIFIED).setRotation(Rotation.LEFT);
        StyleBuilder subsystemConditionalStyle = obtainStyle(
                templateStyles, "plan-subsystem").addConditionalStyle(
                        DynamicReports.stl.conditionalStyle(new PrintInOddRowExpression()).setBackgroundColor(
                                Color.WHITE)).setTextAlignment(HorizontalTextAlignment.LEFT,
                                        VerticalTextAlignment.JUSTIFIED).setRotation(Rotation.LEFT);
        // On odd rows the rectangle style sets both foreground and background to white, so those
        // rows of the name column show plain white.
        StyleBuilder subsystemRectStyle = obtainStyle(
                templateStyles, "plan-subsystem-rect").addConditionalStyle(
                        DynamicReports.stl.conditionalStyle(new PrintInOddRowExpression()).setForegroundColor(
                                Color.WHITE).setBackgroundColor(Color.WHITE)).setTextAlignment(
                                        HorizontalTextAlignment.LEFT, VerticalTextAlignment.JUSTIFIED).setRotation(
                                                Rotation.LEFT);
        // Every row carries the same localized caption. With repeated values suppressed, it prints
        // only where it differs from the previous row, and printWhenDetailOverflows brings it back
        // after a page overflow.
        ComponentBuilder subSystemCaptionComponent = DynamicReports.cmp.centerVertical(
                DynamicReports.cmp.text(new StringFieldExpression(
                        "subsystemCaption")).setStretchType(StretchType.CONTAINER_HEIGHT).setPrintRepeatedValues(
                                Boolean.FALSE).setStyle(subsystemStyle)).setFixedWidth(20).setHeight(
                                        60).setStretchType(StretchType.CONTAINER_HEIGHT).setPrintWhenDetailOverflows(
                                                Boolean.TRUE).setStyle(subsystemStyle);
        ComponentColumnBuilder subsystemCaptionColumn = DynamicReports.col.componentColumn(
                subSystemCaptionComponent);
        // Two text rows let longer subsystem names wrap inside the 20-wide rotated cell, and the
        // cell stretches to the height of the task subreport.
        ComponentBuilder subSystemNameComponent = DynamicReports.cmp.centerVertical(
                DynamicReports.cmp.text(new StringFieldExpression(
                        "subsystemName")).setStretchType(StretchType.CONTAINER_HEIGHT).setRows(2).setStyle(
                                subsystemConditionalStyle)).setFixedWidth(20).setHeight(
                                        60).setStretchType(StretchType.CONTAINER_HEIGHT).setPrintWhenDetailOverflows(
                                                Boolean.TRUE).setStyle(subsystemRectStyle);
        ComponentColumnBuilder subsystemColumn = DynamicReports.col.componentColumn(
                subSystemNameComponent);
        SubreportBuilder subreport = DynamicReports.cmp.subreport(
                new SubreportDesign(templateStyles, visitTypeCount)).setDataSource(
                        new SubreportData());
        ComponentColumnBuilder subreportColumn = DynamicReports.col.componentColumn(subreport);
        // All three fields are declared because StringFieldExpression and SubreportData read them
        // by name from the current row.
        JasperReportBuilder tableReport = DynamicReports.report().fields(
                DynamicReports.field("subsystemCaption", String.class),
                DynamicReports.field("subsystemName", String.class),
                DynamicReports.field("tasks", List.class)).columns(subsystemCaptionColumn,
                        subsystemColumn, subreportColumn).setDataSource(
                                maintenancePlanGroupDataSource(planGroupField.getSubsystems()));
        return DynamicReports.report().detail(
                DynamicReports.cmp.verticalList().add(
                        createStyledHtmlText(planGroupField.getGroupName(), greyCaptionStyle).setPrintWhenDetailOverflows(
                                Boolean.TRUE)).add(
                                        1, DynamicReports.cmp.horizontalList(
                                                DynamicReports.cmp.subreport(tableReport)))).setDataSource(
                                                        emptyDataSource());
    }

    /**
     * Builds one row per subsystem that has tasks, skipping empty subsystems. Each task becomes a
     * map keyed "taskName" and "visitStateCol1" to "visitStateCol8", plus "visitStateCol9" to
     * "visitStateCol12" for VMS tasks. These keys must match the field names SubreportDesign
     * declares.
     */
    private JRDataSource maintenancePlanGroupDataSource(
            List<PlanSubsystemField> planSubsystemFields) {
        DRDataSource dataSource = new DRDataSource("subsystemCaption", "subsystemName", "tasks");
        // Looked up once. Every row carries the same caption text, which is why the caption column
        // suppresses repeats.
        String subsystemCaption = resourceBundle.getString("summaryReport.subsystem");
        for(PlanSubsystemField planSubsystemField : planSubsystemFields) {
            if(!planSubsystemField.isEmpty()) {
                List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
                for(PlanTaskField task : planSubsystemField.getTasks()) {
                    Map<String, Object> values = new HashMap<String, Object>();
                    values.put("taskName", task.getTaskName());
                    values.put("visitStateCol1", task.getVisitStateCol1());
                    values.put("visitStateCol2", task.getVisitStateCol2());
                    values.put("visitStateCol3", task.getVisitStateCol3());
                    values.put("visitStateCol4", task.getVisitStateCol4());
                    values.put("visitStateCol5", task.getVisitStateCol5());
                    values.put("visitStateCol6", task.getVisitStateCol6());
                    values.put("visitStateCol7", task.getVisitStateCol7());
                    values.put("visitStateCol8", task.getVisitStateCol8());

                    // VMS specific fields
                    if(task instanceof VmsPlanTaskField) {
                        VmsPlanTaskField vmsPlanTask = (VmsPlanTaskField) task;
                        values.put("visitStateCol9", vmsPlanTask.getVisitStateCol9());
                        values.put("visitStateCol10", vmsPlanTask.getVisitStateCol10());
                        values.put("visitStateCol11", vmsPlanTask.getVisitStateCol11());
                        values.put("visitStateCol12", vmsPlanTask.getVisitStateCol12());
                    }
                    tasks.add(values);
                }
                dataSource.add(subsystemCaption, planSubsystemField.getSubsystemName(), tasks);
            }
        }
        return dataSource;
    }

    /**
     * Builds the consumables and chemicals delivery subreport, choosing its columns, titles and data
     * according to the type of summary it is given.
     */
    private JasperReportBuilder originalConsumablesAndChemicalsDeliverySubreport(ReportElement summary, TemplateStylesBuilder templateStyles) {

        PaddingBuilder paddingBuilder = stl.padding(2);

        // A padding of 2 on all sides is shared by the caption, the title groups and the
        // subcaptions.
        StyleBuilder cyanCaptionStyle = obtainStyle(templateStyles, "cyan-caption").setPadding(paddingBuilder);
        PenBuilder penBuilder = stl.penThin().setLineColor(Color.WHITE);
        BorderBuilder leftRightBottomBorderBuilder = stl.border().setLeftPen(penBuilder).setRightPen(penBuilder).setBottomPen(penBuilder);
        BorderBuilder boxBorderBuilder = stl.border(penBuilder);

        // Group titles are centered and have no top border, so they sit directly on the column
        // titles below.
        StyleBuilder columnTitleGroupStyle = obtainStyle(templateStyles, "schedule-caption").setHorizontalTextAlignment(HorizontalTextAlignment.CENTER)
                .setPadding(paddingBuilder).setBorder(leftRightBottomBorderBuilder);
        StyleBuilder columnTitleStyle = obtainStyle(templateStyles, "schedule-subcaption").setPadding(paddingBuilder).setBorder(boxBorderBuilder);

        StyleBuilder scheduleDetailStyle = obtainStyle(templateStyles, "schedule-detail").setBorder(boxBorderBuilder);
        StyleBuilder scheduleDetailOddStyle = obtainStyle(templateStyles, "schedule-detail-odd").setBorder(boxBorderBuilder);

        List<TextColumnBuilder<String>> columnList = new ArrayList<>();
        List<ColumnGridComponentBuilder> columnGridList = new ArrayList<>();

        StyleBuilder scheduleYearStyle = obtainStyle(templateStyles, "schedule-year").setHorizontalTextAlignment(HorizontalTextAlignment.LEFT)
                .setPadding(paddingBuilder).setBorder(boxBorderBuilder);
        // The year cell reprints when a month row overflows onto another page.
        TextColumnBuilder<String> yearColumn = col.column("yearName", type.stringType()).printWhenDetailOverflows().setStyle(scheduleYearStyle);
        columnList.add(yearColumn);
        columnGridList.add(yearColumn);
        StyleBuilder scheduleMonthStyle = obtainStyle(templateStyles, "schedule-month").setPadding(paddingBuilder)
                .setBorder(boxBorderBuilder);
        TextColumnBuilder<String> monthColumn = col.column("monthName", type.stringType()).setStyle(scheduleMonthStyle);
        columnList.add(monthColumn);
        columnGridList.add(monthColumn);

        // The group breaks on each change of year name and reprints its header on every page. This
        // depends on rows arriving year by year, which the nested loop in
        // originalConsumablesAndChemicalsDeliveryDataSource provides.
        ColumnGroupBuilder yearGroup = grp.group(yearColumn).reprintHeaderOnEachPage();

        // Every column, year and month included, is 38 wide, and the padded table always has 15
        // columns, 570 in all. The 13 padded header titles, also 38 each, take 494 and line up
        // with the last 13 columns, while the leading filler stands in for the 76 used by year and
        // month.
        int columnWidth = 38;
        boolean showWarnDescription = false;
        List<ComponentBuilder> columnTitleList = new ArrayList<>();
        // Assigned in every branch, the else included, so the table is always given a source and a
        // field list.
        JRDataSource reportDataSource;
        FieldBuilder<?>[] reportFieldArray;
        // VMS is tested before plain milking because a VMS summary is also a MilkingSummary.
        if (summary instanceof MilkingVmsSummary) {
            MilkingVmsSummary milkingVmsSummary = (MilkingVmsSummary) summary;
            MilkingConsumablesDeliveryTable consumablesDeliveryTable = milkingVmsSummary.getConsumablesDeliveryTable();
            prepareOriginalConsumablesAndChemicalsDeliveryMilkingVmsColumns(columnList, columnGridList, columnTitleGroupStyle, scheduleDetailOddStyle, scheduleDetailStyle);
            for (TextColumnBuilder<String> column : columnList) {
                column.setFixedWidth(columnWidth);
            }

            DeliveryWarnSignMapping warnSignMapping = consumablesDeliveryTable.getWarnSignMapping();
            // Warning flags come from the delivery table's mapping. Filters, oil-free hygiene and
            // cleaning titles pass false and never show the alert image. The order of titles must
            // follow the column order set in
            // prepareOriginalConsumablesAndChemicalsDeliveryMilkingVmsColumns.
            columnTitleList.add(createTitleWithWarning("summaryReport.liners", warnSignMapping.getLinersOrCartridges(), columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.shortMilkTube", warnSignMapping.getShortMilkTubes(), columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.additionalPulseTube", warnSignMapping.getAdditionalTubes(), columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.disposableFilters", false, columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.vacuumPumpOil", warnSignMapping.getOils(), columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.preMilking", false, columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.postMilking", false, columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.alkaline", false, columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.acid", false, columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.sanitizer", false, columnTitleStyle, columnWidth, templateStyles));
            addEmptyTitles(columnTitleList, columnTitleStyle, columnWidth, templateStyles);
            // When any month carries a warning, the legend line below the table is printed.
            showWarnDescription = consumablesDeliveryTable.containsWarning();

            // The same 15-field source serves every type. Only the fields for this type's columns
            // are declared, and the columns read them by name.
            reportDataSource = originalConsumablesAndChemicalsDeliveryDataSource(consumablesDeliveryTable);
            reportFieldArray = new FieldBuilder[]{
                    field("linersOrCartridges", Boolean.class),
                    field("shortMilkTubes", Boolean.class),
                    field("additionalTubes", Boolean.class),
                    field("filters", Boolean.class),
                    field("oils",  Boolean.class),
                    field("preDipping", Boolean.class ),
                    field("postDipping",  Boolean.class),
                    field("alkalines", Boolean.class),
                    field("acids", Boolean.class),
                    field("sanitizers", Boolean.class)
            };
        }
        else if (summary instanceof MilkingSummary) {
            MilkingSummary originalMilkingSummary = (MilkingSummary) summary;
            MilkingConsumablesDeliveryTable consumablesDeliveryTable = originalMilkingSummary.getConsumablesDeliveryTable();
            prepareOriginalConsumablesAndChemicalsDeliveryMilkingColumns(columnList, columnGridList, columnTitleGroupStyle, scheduleDetailOddStyle, scheduleDetailStyle);
            for (TextColumnBuilder<String> column : columnList) {
                column.setFixedWidth(columnWidth);
            }
            DeliveryWarnSignMapping warnSignMapping = consumablesDeliveryTable.getWarnSignMapping();
            // Thirteen titles for the thirteen milking columns, in the same order as
            // prepareOriginalConsumablesAndChemicalsDeliveryMilkingColumns. So addEmptyTitles adds
            // none here.
            columnTitleList.add(createTitleWithWarning("summaryReport.linersOrCartridges", warnSignMapping.getLinersOrCartridges(), columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.milkTube", warnSignMapping.getMilkTubes(), columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.shortMilkTube", warnSignMapping.getShortMilkTubes(), columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.shortPulseTube", warnSignMapping.getShortPulseTubes(), columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.twinPulseTube", warnSignMapping.getTwinPulseTubes(), columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.additionalPulseTube", warnSignMapping.getAdditionalTubes(), columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.disposableFilters", false, columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.vacuumPumpOil", warnSignMapping.getOils(), columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.preMilking", false, columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.postMilking", false, columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.alkaline", false, columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.acid", false, columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.sanitizer", false, columnTitleStyle, columnWidth, templateStyles));
            addEmptyTitles(columnTitleList, columnTitleStyle, columnWidth, templateStyles);
            showWarnDescription = consumablesDeliveryTable.containsWarning();

            reportDataSource = originalConsumablesAndChemicalsDeliveryDataSource(consumablesDeliveryTable);
            reportFieldArray = new FieldBuilder[]{
                    field("linersOrCartridges", Boolean.class),
                    field("milkTubes", Boolean.class),
                    field("shortMilkTubes", Boolean.class),
                    field("shortPulseTubes", Boolean.class),
                    field("twinPulseTubes", Boolean.class),
                    field("additionalTubes", Boolean.class),
                    field("filters", Boolean.class),
                    field("oils",  Boolean.class),
                    field("preDipping", Boolean.class),
                    field("postDipping",  Boolean.class),
                    field("alkalines", Boolean.class),
                    field("acids", Boolean.class),
                    field("sanitizers", Boolean.class)
            };
        }
        else if (summary instanceof CoolingSummary) {
            CoolingSummary coolingSummary = (CoolingSummary) summary;
            CoolingConsumablesDeliveryTable consumablesDeliveryTable = coolingSummary.getConsumablesDeliveryTable();
            prepareOriginalConsumablesAndChemicalsDeliveryCoolingColumns(columnList, columnGridList, columnTitleGroupStyle, scheduleDetailOddStyle, scheduleDetailStyle);
            for (TextColumnBuilder<String> column : columnList) {
                column.setFixedWidth(columnWidth);
            }
            // Cooling has three cleaning titles, so addEmptyTitles pads with 10 blanks to reach
            // 13.
            columnTitleList.add(createTitleWithWarning("summaryReport.alkaline", false, columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.acid", false, columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.sanitizer", false, columnTitleStyle, columnWidth, templateStyles));
            addEmptyTitles(columnTitleList, columnTitleStyle, columnWidth, templateStyles);
            showWarnDescription = consumablesDeliveryTable.containsWarning();

            reportDataSource = originalConsumablesAndChemicalsDeliveryDataSource(consumablesDeliveryTable);
            reportFieldArray = new FieldBuilder[]{
                    field("alkalines", Boolean.class),
                    field("acids", Boolean.class),
                    field("sanitizers", Boolean.class)
            };
        }
        else {
            // Any other summary type gets a table with only year and month columns, no titles and
            // no rows.
            reportDataSource = emptyDataSource();
            reportFieldArray = new FieldBuilder[0];
        }

        // The height of 90 matches the fixed 90 of each title from createTitleWithWarning: 12 for
        // the image and 78 for the rotated text.
        HorizontalListBuilder tableHeader = cmp.horizontalList().setHeight(90).
                add(cmp.filler());

        for (ComponentBuilder columnTitle : columnTitleList) {
            tableHeader.add(columnTitle);
        }

        ColumnGridComponentBuilder[] columnGridArray = new ColumnGridComponentBuilder[columnGridList.size()];
        ColumnBuilder<?, ?>[] columnArray = new ColumnBuilder[columnList.size()];
        // The data columns have no titles of their own. The grid supplies the grouped captions,
        // and the column header band supplies the rotated subcaptions with their warning images.
        JasperReportBuilder tableReport = report()
                .columnGrid(columnGridList.toArray(columnGridArray))
                .columns(columnList.toArray(columnArray))
                .columnHeader(tableHeader)
                .groupBy(yearGroup)
                .fields(reportFieldArray)
                .setDataSource(reportDataSource);

        StyleBuilder warnDescriptionTextStyle = obtainStyle(templateStyles, "regular")
                .setFontSize(8)
                .setTextAlignment(HorizontalTextAlignment.LEFT, VerticalTextAlignment.MIDDLE);
        // A 12×12 alert image at real size, followed by the localized explanation in 8-point text.
        // It is printed only when showWarnDescription is true.
        ComponentBuilder warnSignDescription = cmp.horizontalList()
                .setPrintWhenExpression(exp.value(showWarnDescription))
                .setPrintInFirstWholeBand(Boolean.TRUE)
                .add(cmp.horizontalList(cmp.image(getClass().getResourceAsStream("/img/alert.png")).setFixedDimension(12, 12).setImageScale(ImageScale.REAL_SIZE).setStretchType(StretchType.NO_STRETCH)).setFixedWidth(20))
                .add(createStyledHtmlText(resourceBundle.getString("consumableReport.warnSign.description"), warnDescriptionTextStyle));

        return report().detail(
                cmp.verticalList().add(
                        createStyledHtmlText(resourceBundle.getString("summaryReport.consumablesDelivery"), cyanCaptionStyle).setPrintInFirstWholeBand(Boolean.TRUE).setPrintWhenDetailOverflows(Boolean.TRUE)
                ).add(1, cmp.subreport(tableReport)
                ).add(showWarnDescription ? warnSignDescription : cmp.columnBreak())
        ).setDataSource(emptyDataSource());
    }

    /**
     * Pads the title list with empty titles so that the header always has the same number of columns.
     */
    private void addEmptyTitles(List<ComponentBuilder> columnTitleList, StyleBuilder columnTitleStyle, int columnWidth, TemplateStylesBuilder templateStyles) {
        // 13 is the number of milking titles. Cooling with 3 titles gets 10 blanks, VMS with 10
        // gets 3. A list that already has 13 or more is left alone.
        int MAX_COLUMNS = 13;
        if (columnTitleList.size() < MAX_COLUMNS) {
            int missingTitles = MAX_COLUMNS - columnTitleList.size();
            for (int i = 0; i < missingTitles; i++) {
                // An empty key makes createTitleWithWarning skip the bundle lookup and show an
                // empty rotated title.
                columnTitleList.add(createTitleWithWarning("", false, columnTitleStyle, columnWidth, templateStyles));
            }
        }
    }

    private void prepareOriginalConsumablesAndChemicalsDeliveryMilkingColumns(List<TextColumnBuilder<String>> columnList,
                                                                              List<ColumnGridComponentBuilder> columnGridList,
                                                                              StyleBuilder columnTitleGroupStyle,
                                                                              StyleBuilder scheduleDetailOddStyle,
                                                                              StyleBuilder scheduleDetailStyle) {
        // Thirteen columns in six title groups: liners 1, tubes 5, filters 1, oil 1, udder hygiene
        // 2 and CIP cleaning 3. Styles alternate odd, plain, odd… without restarting at group
        // borders, starting and ending on odd. Together with year and month this reaches exactly
        // 15, so addEmptyColumns adds nothing.
        TextColumnBuilder<String> linersOrCartridgesColumn = col
                .column(new SimpleBulletExpression("linersOrCartridges")).setStyle(scheduleDetailOddStyle);
        columnList.add(linersOrCartridgesColumn);

        ColumnTitleGroupBuilder linersOrCartridgesTitleGroup = grid
                .titleGroup(resourceBundle.getString("summaryReport.linersOrCartridges"),
                        linersOrCartridgesColumn)
                .setTitleStyle(columnTitleGroupStyle).setTitleRows(2);
        columnGridList.add(linersOrCartridgesTitleGroup);

        TextColumnBuilder<String> milkTubeColumn = col
                .column(new SimpleBulletExpression("milkTubes")).setStyle(scheduleDetailStyle);
        columnList.add(milkTubeColumn);
        TextColumnBuilder<String> shortMilkTubeColumn = col
                .column(new SimpleBulletExpression("shortMilkTubes")).setStyle(scheduleDetailOddStyle);
        columnList.add(shortMilkTubeColumn);
        TextColumnBuilder<String> shortPulseTubeColumn = col
                .column(new SimpleBulletExpression("shortPulseTubes")).setStyle(scheduleDetailStyle);
        columnList.add(shortPulseTubeColumn);
        TextColumnBuilder<String> twinPulseTubeColumn = col
                .column(new SimpleBulletExpression("twinPulseTubes")).setStyle(scheduleDetailOddStyle);
        columnList.add(twinPulseTubeColumn);
        TextColumnBuilder<String> additionalPulseTubeColumn = col
                .column(new SimpleBulletExpression("additionalTubes")).setStyle(scheduleDetailStyle);
        columnList.add(additionalPulseTubeColumn);

        ColumnTitleGroupBuilder tubeTitleGroup = grid
                .titleGroup(resourceBundle.getString("summaryReport.tubes"),
                        milkTubeColumn, shortMilkTubeColumn, shortPulseTubeColumn, twinPulseTubeColumn, additionalPulseTubeColumn)
                .setTitleStyle(columnTitleGroupStyle).setTitleRows(2);
        columnGridList.add(tubeTitleGroup);

        TextColumnBuilder<String> filterColumn = col
                .column(new SimpleBulletExpression("filters")).setStyle(scheduleDetailOddStyle);
        columnList.add(filterColumn);

        ColumnTitleGroupBuilder titleGroup = grid
                .titleGroup(resourceBundle.getString("summaryReport.filters"),
                        filterColumn)
                .setTitleStyle(columnTitleGroupStyle).setTitleRows(2);
        columnGridList.add(titleGroup);

        TextColumnBuilder<String> oilColumn = col.column(new SimpleBulletExpression("oils"))
                .setStyle(scheduleDetailStyle);
        columnList.add(oilColumn);

        ColumnTitleGroupBuilder oilTitleGroup = grid
                .titleGroup(resourceBundle.getString("summaryReport.oil"), oilColumn)
                .setTitleStyle(columnTitleGroupStyle).setTitleRows(2);
        columnGridList.add(oilTitleGroup);

        TextColumnBuilder<String> preDippingColumn = col
                .column(new SimpleBulletExpression("preDipping")).setStyle(scheduleDetailOddStyle);
        columnList.add(preDippingColumn);
        TextColumnBuilder<String> postDippingColumn = col
                .column(new SimpleBulletExpression("postDipping")).setStyle(scheduleDetailStyle);
        columnList.add(postDippingColumn);

        ColumnTitleGroupBuilder udderHygieneTitleGroup = grid
                .titleGroup(resourceBundle.getString("summaryReport.udderHygiene"),
                        preDippingColumn, postDippingColumn)
                .setTitleStyle(columnTitleGroupStyle).setTitleRows(2);
        columnGridList.add(udderHygieneTitleGroup);

        TextColumnBuilder<String> alkalineColumn = col
                .column(new SimpleBulletExpression("alkalines")).setStyle(scheduleDetailOddStyle);
        columnList.add(alkalineColumn);
        TextColumnBuilder<String> acidColumn = col
                .column(new SimpleBulletExpression("acids")).setStyle(scheduleDetailStyle);
        columnList.add(acidColumn);
        TextColumnBuilder<String> sanitizerColumn = col
                .column(new SimpleBulletExpression("sanitizers")).setStyle(scheduleDetailOddStyle);
        columnList.add(sanitizerColumn);

        ColumnTitleGroupBuilder cipCleaningTitleGroup = grid
                .titleGroup(resourceBundle.getString("summaryReport.cipCleaning"),
                        alkalineColumn, acidColumn, sanitizerColumn)
                .setTitleStyle(columnTitleGroupStyle).setTitleRows(2);
        columnGridList.add(cipCleaningTitleGroup);
        addEmptyColumns(columnList, columnGridList, scheduleDetailStyle, columnTitleGroupStyle);
    }

    private void prepareOriginalConsumablesAndChemicalsDeliveryMilkingVmsColumns(List<TextColumnBuilder<String>> columnList,
                                                                                 List<ColumnGridComponentBuilder> columnGridList,
                                                                                 StyleBuilder columnTitleGroupStyle,
                                                                                 StyleBuilder scheduleDetailOddStyle,
                                                                                 StyleBuilder scheduleDetailStyle) {
        // Ten columns in six title groups: liners 1, tubes 2, filters 1, oil 1, udder hygiene 2
        // and CIP cleaning 3. The odd/plain alternation runs through all ten and ends on plain.
        // With year and month that is 12, so addEmptyColumns adds 3 empty columns under a blank
        // title.
        TextColumnBuilder<String> linersOrCartridgesColumn = col
                .column(new SimpleBulletExpression("linersOrCartridges")).setStyle(scheduleDetailOddStyle);
        columnList.add(linersOrCartridgesColumn);

        ColumnTitleGroupBuilder linersOrCartridgesTitleGroup = grid
                .titleGroup(resourceBundle.getString("summaryReport.liners"),
                        linersOrCartridgesColumn)
                .setTitleStyle(columnTitleGroupStyle).setTitleRows(2);
        columnGridList.add(linersOrCartridgesTitleGroup);

        /* Tubes */
        TextColumnBuilder<String> shortMilkTubeColumn = col
                .column(new SimpleBulletExpression("shortMilkTubes")).setStyle(scheduleDetailStyle);
        columnList.add(shortMilkTubeColumn);
        TextColumnBuilder<String> additionalPulseTubeColumn = col
                .column(new SimpleBulletExpression("additionalTubes")).setStyle(scheduleDetailOddStyle);
        columnList.add(additionalPulseTubeColumn);

        ColumnTitleGroupBuilder tubeTitleGroup = grid
                .titleGroup(resourceBundle.getString("summaryReport.tubes"),
                        shortMilkTubeColumn, additionalPulseTubeColumn)
                .setTitleStyle(columnTitleGroupStyle).setTitleRows(2);
        columnGridList.add(tubeTitleGroup);
        /* End tubes */

        TextColumnBuilder<String> filterColumn = col
                .column(new SimpleBulletExpression("filters")).setStyle(scheduleDetailStyle);
        columnList.add(filterColumn);

        ColumnTitleGroupBuilder filterTitleGroup = grid
                .titleGroup(resourceBundle.getString("summaryReport.filters"),
                        filterColumn)
                .setTitleStyle(columnTitleGroupStyle).setTitleRows(2);
        columnGridList.add(filterTitleGroup);

        TextColumnBuilder<String> oilColumn = col.column(new SimpleBulletExpression("oils"))
                .setStyle(scheduleDetailOddStyle);
        columnList.add(oilColumn);

        ColumnTitleGroupBuilder oilTitleGroup = grid
                .titleGroup(resourceBundle.getString("summaryReport.oil"), oilColumn)
                .setTitleStyle(columnTitleGroupStyle).setTitleRows(2);
        columnGridList.add(oilTitleGroup);

        TextColumnBuilder<String> preDippingColumn = col
                .column(new SimpleBulletExpression("preDipping")).setStyle(scheduleDetailStyle);
        columnList.add(preDippingColumn);
        TextColumnBuilder<String> postDippingColumn = col
                .column(new SimpleBulletExpression("postDipping")).setStyle(scheduleDetailOddStyle);
        columnList.add(postDippingColumn);

        ColumnTitleGroupBuilder udderHygieneTitleGroup = grid
                .titleGroup(resourceBundle.getString("summaryReport.udderHygiene"),
                        preDippingColumn, postDippingColumn)
                .setTitleStyle(columnTitleGroupStyle).setTitleRows(2);
        columnGridList.add(udderHygieneTitleGroup);

        TextColumnBuilder<String> alkalineColumn = col
                .column(new SimpleBulletExpression("alkalines")).setStyle(scheduleDetailStyle);
        columnList.add(alkalineColumn);
        TextColumnBuilder<String> acidColumn = col
                .column(new SimpleBulletExpression("acids")).setStyle(scheduleDetailOddStyle);
        columnList.add(acidColumn);
        TextColumnBuilder<String> sanitizerColumn = col
                .column(new SimpleBulletExpression("sanitizers")).setStyle(scheduleDetailStyle);
        columnList.add(sanitizerColumn);

        ColumnTitleGroupBuilder cipCleaningTitleGroup = grid
                .titleGroup(resourceBundle.getString("summaryReport.cipCleaning"),
                        alkalineColumn, acidColumn, sanitizerColumn)
                .setTitleStyle(columnTitleGroupStyle).setTitleRows(2);
        columnGridList.add(cipCleaningTitleGroup);
        addEmptyColumns(columnList, columnGridList, scheduleDetailStyle, columnTitleGroupStyle);
    }

    // Pads the table with empty columns up to 15 columns, grouped under an empty title
    private void addEmptyColumns(List<TextColumnBuilder<String>> columnList,
                                 List<ColumnGridComponentBuilder> columnGridList,
                                 StyleBuilder lastColumnStyle,
                                 StyleBuilder columnTitleGroupStyle) {
        // The limit of 15 counts year and month as well. Milking reaches 15 exactly, VMS is padded
        // from 12 and cooling from 5, so every delivery table has the same width of 15 × 38.
        if (columnList.size() < 15) {
            int additionalColumns = 15 - columnList.size();
            if (additionalColumns > 0) {
                List<TextColumnBuilder<String>> newColumnList = new ArrayList<>();
                for (int i = 0; i < additionalColumns; i++) {
                    // The padding columns use the plain detail style passed in, so the empty cells
                    // keep the table's background and borders.
                    TextColumnBuilder<String> column = col.emptyColumn(false, true).setStyle(lastColumnStyle);
                    newColumnList.add(column);
                }
                columnList.addAll(newColumnList);

                TextColumnBuilder<?>[] newColumnArray = new TextColumnBuilder[newColumnList.size()];
                // The extra columns get one blank two-row title group, which keeps the grid band
                // as high as the named groups.
                ColumnTitleGroupBuilder titleGroup = grid
                        .titleGroup("", newColumnList.toArray(newColumnArray))
                        .setTitleStyle(columnTitleGroupStyle).setTitleRows(2);
                columnGridList.add(titleGroup);
            }
        }
    }

    /**
     * Three cleaning columns, alkaline, acid and sanitizer, styled odd, plain, odd under the
     * cooling-tank title. addEmptyColumns then fills the table from 5 to 15 columns.
     */
    private void prepareOriginalConsumablesAndChemicalsDeliveryCoolingColumns(List<TextColumnBuilder<String>> columnList,
                                                                              List<ColumnGridComponentBuilder> columnGridList,
                                                                              StyleBuilder columnTitleGroupStyle,
                                                                              StyleBuilder scheduleDetailOddStyle,
                                                                              StyleBuilder scheduleDetailStyle) {
        TextColumnBuilder<String> alkalineColumn = col
                .column(new SimpleBulletExpression("alkalines")).setStyle(scheduleDetailOddStyle);
        columnList.add(alkalineColumn);
        TextColumnBuilder<String> acidColumn = col
                .column(new SimpleBulletExpression("acids")).setStyle(scheduleDetailStyle);
        columnList.add(acidColumn);
        TextColumnBuilder<String> sanitizerColumn = col
                .column(new SimpleBulletExpression("sanitizers")).setStyle(scheduleDetailOddStyle);
        columnList.add(sanitizerColumn);

        ColumnTitleGroupBuilder cipCleaningTitleGroup = grid
                .titleGroup(resourceBundle.getString("summaryReport.coolingTankCleaning"),
                        alkalineColumn, acidColumn, sanitizerColumn)
                .setTitleStyle(columnTitleGroupStyle).setTitleRows(2);
        columnGridList.add(cipCleaningTitleGroup);
        addEmptyColumns(columnList, columnGridList, scheduleDetailStyle, columnTitleGroupStyle);
    }

    private JRDataSource originalConsumablesAndChemicalsDeliveryDataSource(ConsumablesDeliveryTable consumablesDeliveryTable) {
        // Years form the outer loop and months the inner loop, so rows come out year by year, as
        // the year group needs. The values are added in exactly the order of the field names.
        DRDataSource dataSource = new DRDataSource("yearName", "monthName", "linersOrCartridges",
                "milkTubes", "shortMilkTubes", "shortPulseTubes", "twinPulseTubes", "additionalTubes",
                "filters", "oils", "preDipping", "postDipping", "alkalines", "acids", "sanitizers");

        for (DeliveryYearField deliveryYearField : consumablesDeliveryTable.getYearFields()) {
            for (DeliveryMonthField monthField : deliveryYearField.getMonthFields()) {
                dataSource.add(deliveryYearField.getYearName(), monthField.getMonthName(),
                        monthField.getLinersOrCartridges(), monthField.getMilkTubes(),
                        monthField.getShortMilkTubes(), monthField.getShortPulseTubes(),
                        monthField.getTwinPulseTubes(), monthField.getAdditionalTubes(),
                        monthField.getFilters(), monthField.getOils(), monthField.getPreDipping(),
                        monthField.getPostDipping(), monthField.getAlkalines(), monthField.getAcids(),
                        monthField.getSanitizers());
            }
        }
        return dataSource;
    }

    /**
     * Builds a 90-high cell of the given width. The top 12 hold the alert image when asked, or a
     * filler otherwise; the bottom 78 hold the title text turned to read upward. An empty key
     * gives an empty title without a bundle lookup.
     */
    private ComponentBuilder<?, ?> createTitleWithWarning(String titleTranslationKey, boolean showWarningImage,
                                                          StyleBuilder titleStyle, Integer columnWidth,
                                                          TemplateStylesBuilder templateStyles) {
        // Centering both image and text keeps the 12×12 alert image in the middle of the 12-high
        // top strip.
        StyleBuilder imageStyle = stl.style().setImageAlignment(HorizontalImageAlignment.CENTER,
                        VerticalImageAlignment.MIDDLE)
                .setTextAlignment(HorizontalTextAlignment.CENTER, VerticalTextAlignment.MIDDLE);

        StyleBuilder style = obtainStyle(templateStyles, "schedule-subcaption");

        StyleBuilder rotatedTextStyle =
                obtainStyle(templateStyles, "schedule-subcaption")
                        .setHorizontalTextAlignment(HorizontalTextAlignment.LEFT)
                        .setRotation(Rotation.LEFT);
        String titleText = StringUtils.isEmpty(titleTranslationKey) ? titleTranslationKey : resourceBundle.getString(titleTranslationKey);
        return cmp.verticalList()
                .setFixedWidth(columnWidth)
                .setFixedHeight(90)
                .setStyle(titleStyle)
                .add(cmp.centerHorizontal(showWarningImage ?
                                cmp.image(getClass().getResourceAsStream("/img/alert.png")).setFixedDimension(12, 12)
                                        .setPositionType(ComponentPositionType.FLOAT)
                                        .setStyle(imageStyle) :
                                cmp.filler())
                        .setFixedHeight(12)
                        .setStyle(style))
                .add(createStyledHtmlText(titleText, rotatedTextStyle)
                        .setFixedHeight(78)
                );
    }

    /**
     * Builds the investment summary subreport, summing the investment figures and discounts of all given quotations.
     */
    private JasperReportBuilder investmentSummarySubreport(TemplateStylesBuilder templateStyles, final List<MultipleQuotationMaintenancePlanReport.ReportDataHolder> reportDataHolders) {
        log.debug("investmentSummarySubreport({})", templateStyles);

        // Read only for isShowFrmFeature, which decides whether the digital services row appears
        // in the single milking layout.
        final AsqConfiguration asqConfiguration = ApplicationContext.getBean(AsqConfiguration.class);

        // Taken from the first holder. A single report has one holder; a multi report uses the
        // first quotation's frequency for the split-payment header and the disclaimers.
        final Integer billingFrequency = getBillingFrequency(reportDataHolders.getFirst());

        // style definitions
        PaddingBuilder paddingBuilder = stl.padding().setLeft(2).setTop(2).setBottom(2);
        StyleBuilder cyanCaptionStyle = obtainStyle(templateStyles, "cyan-caption").setPadding(paddingBuilder);

        PenBuilder whiteThinLine = stl.penThin().setLineColor(Color.WHITE);
        BorderBuilder borderTopBottom = stl.border().setTopPen(whiteThinLine).setBottomPen(whiteThinLine);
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

        // Accumulators start at zero, and each add uses the DECIMAL64 context, which rounds to 16
        // significant digits. BigDecimal is immutable, so every add must be assigned back.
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
        // Starts as null rather than zero. It stays null when no quotation provides a per-kilogram
        // value, and is then formatted with "N/A" as the empty value instead of a zero amount.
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
        // showDiscountTotalSum takes the value of the last milking holder. This flag instead ORs
        // the per-holder flags and, after the loop, every discount flag, so any discount anywhere
        // in the group shows the total discount.
        boolean showDiscountTotalSumForGroups = false;

        // Like the texts, these flags reflect the last holder processed, and they decide which
        // layout is built.
        boolean isMilking = false;
        boolean isVoluntary = false;
        boolean showEmergencyFee = false;
        boolean showSupportFee = false;

        // Track the earliest contract start and the latest contract end across all holders, for
        // the group's investment period text.
        LocalDate startDateForGroup = null;
        LocalDate endDateForGroup = null;

        // Summarize the investment part of the quotation
        for (final ReportDataHolder reportDataHolder : reportDataHolders) {
            final ReportElement summary = reportDataHolder.getSummary();

            if (summary instanceof final MilkingVmsSummary milkingVmsSummary) {
                isMilking = true;
                isVoluntary = true;
                final MilkingQuotation quotation = milkingVmsSummary.getQuotation();

                // for both single- and multipleQuotationreports
                quotationBillingFrequencyText = milkingVmsSummary.getQuotationBillingFrequency();
                quotationPaymentTermText = milkingVmsSummary.getQuotationPaymentTerm();
                quotationTotalInvestmentPeriodText = milkingVmsSummary.getTotalInvestmentPeriod();
                quotationTextPerBillingFreq = milkingVmsSummary.getTextPerBillingFrequency();
                // The per-billing-interval total is accumulated twice: once here for the totals
                // block, and once below for the split-payment column.
                quotationValuePerBillingFreq = quotationValuePerBillingFreq.add(milkingVmsSummary.calculateTotalInvestmentPerBillingInterval(), MathContext.DECIMAL64);

                showDiscountTotalSum = milkingVmsSummary.isShowTotalDiscount();
                showDiscountTotalSumForGroups = showDiscountTotalSumForGroups || showDiscountTotalSum;

                // Amounts per Key Figures
                BigDecimal sum = milkingVmsSummary.calculateInvestmentPerCow();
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
                // A quotation without a per-kilogram figure is skipped, and the sum only becomes
                // non-null at the first value that is present.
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
                // Liners, tubes, their total and total consumables are rounded to 2 places, half
                // up, before summing, so the printed total equals the sum of the printed parts.
                // For example, 10.005 + 10.005 becomes 10.01 + 10.01 = 20.02, not 20.01.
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

                // The original investment total builds up as parts + consumables (including liners
                // and tubes) + labour + technical + advisory + support fee, plus emergency fee
                // when premium. Additional parts and consumables go only into the separate
                // additional total.
                sum = milkingVmsSummary.calculateNonAdditionalPartsSum();
                originalPartsSum = originalPartsSum.add(sum, DECIMAL64);
                totalOriginalInvestmentSum = totalOriginalInvestmentSum.add(sum, DECIMAL64);
                // The liners-and-tubes amount here is added unrounded, unlike the rounded figure
                // accumulated a few lines above.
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
                // The grand total comes from the quotation's own total sum, not from the
                // accumulated parts above.
                totalInvestmentSum = totalInvestmentSum.add(quotation.getTotalSum(), DECIMAL64);
                discountPartsSum = discountPartsSum.add(quotation.getPartDiscountSum(), DECIMAL64);
                discountConsumablesSum = discountConsumablesSum.add(quotation.getConsumableDiscountSum(), DECIMAL64);
                //VMS
                discountLinersSum = discountLinersSum.add(milkingVmsSummary.calculateDiscountLinersSum(), DECIMAL64);
                discountTubesSum = discountTubesSum.add(milkingVmsSummary.calculateDiscountTubesSum(), DECIMAL64);
                // The combined liners-and-tubes discount adds both discounts to the running value,
                // so it always equals the liners discount plus the tubes discount.
                discountLinersAndTubesSum = discountLinersAndTubesSum.add(milkingVmsSummary.calculateDiscountLinersSum(), DECIMAL64).add(milkingVmsSummary.calculateDiscountTubesSum(), DECIMAL64);
                discountUdderHygieneSum = discountUdderHygieneSum.add(milkingVmsSummary.calculateDiscountUdderHygieneSum(), DECIMAL64);
                discountCipCleaningSum = discountCipCleaningSum.add(milkingVmsSummary.calculateDiscountCipCleaningSum(), DECIMAL64);
                discountMilkFiltersSum = discountMilkFiltersSum.add(milkingVmsSummary.calculateDiscountMilkFiltersSum(), DECIMAL64);
                discountOilSum = discountOilSum.add(milkingVmsSummary.calculateDiscountOilSum(), DECIMAL64);
                //VMS end
                discountLabourSum = discountLabourSum.add(quotation.getLaborDiscountSum(), DECIMAL64);
                discountAdvisoryServicesSum = discountAdvisoryServicesSum.add(quotation.getAdvisoryServicesDiscountSum(), DECIMAL64);
                discountAdditionalArticlesSum = discountAdditionalArticlesSum.add(quotation.getAdditionalArticlesDiscountSum(), DECIMAL64);
                discountTotalSum = discountTotalSum.add(quotation.getDiscountSum(), DECIMAL64);

                showDiscountPartsSum |= quotation.isShowPartDiscount();
                // The consumables discount row is shown when any of the six consumable-related
                // interests asks to show its discount.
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
                showDiscountAdditionalArticlesSum |= quotation.getDiscountInterest(DiscountInterestTypeEnum.ADDITIONAL_ARTICLES).isShowDiscount();

                // VMS contract dates come from the summary; the other branches read them from the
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

        // The discount column header and total discount appear when any group shows a discount.
        // The liners, tubes and consumable sub-flags are already covered by
        // showDiscountConsumablesSum.
        final boolean showDiscounts = showDiscountPartsSum
                || showDiscountConsumablesSum
                || showDiscountLabourSum
                || showDiscountAdvisoryServicesSum
                || showDiscountDigitalServicesSum
                || showDiscountAdditionalArticlesSum;

        showDiscountTotalSumForGroups = showDiscountTotalSumForGroups || showDiscounts;

        final JasperReportBuilder report;
        // A single milking quotation, VMS included, gets the four-column layout with indicators,
        // investment, split payment and discounts. Every other case gets the two-column investment
        // and discount layout.
        if (singleQuotationReport && isMilking) {
            // These counters track how many rows the indicator and investment columns hold, so the
            // shorter one can be padded and the parallel columns stay aligned row by row.
            int customerIndicatorsRows = 0;
            int customerInvestmentRows = 0;
            int customerIndicatorsAdvisoryServiceRow = 0;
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
                // Per kilogram of milk is shown with 5 decimals and per working hour with 2, each
                // with "N/A" for a missing value.
                customerIndicators.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.perKgOfMilk", perKgOfMilkSum, "N/A", 5), cyanSummaryRowStyle));
                customerIndicatorsRows++;
            }
            if (params == null || params.isShowPerWorkingHours()) {
                customerIndicators.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.perWorkingHours", perWorkingHoursSum, "N/A", 2), cyanSummaryRowStyle));
                customerIndicatorsRows++;
            }

            // populate Customer Investment
            customerInvestment.add(createStyledHtmlText(this.resourceBundle.getString("vmsSummaryReport.customerInvestment"), darkGreyHeaderRowStyle));
            // The split-payment column is blanked only when params exist and turn split payment
            // off. With null params the cost-per-frequency header is shown.
            splitPayment.add(createStyledHtmlText((params != null) && !params.isShowSplitPayment() ? "" : getCostBillingFrequency(billingFrequency), mediumGreyHeaderRowStyle));
            customerDiscounts.add(createStyledHtmlText(showDiscounts ? this.resourceBundle.getString("vmsSummaryReport.customerDiscounts") : "", greyHeaderRowStyle));
            customerInvestmentRows++;

            // Each investment row adds one cell to each of the three parallel columns and
            // increments customerInvestmentRows once, so all three columns always have the same
            // length. Any value other than DETAILED leaves only the services total line.
            if (params == null || params.getServices() == DETAILED) {
                customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.originalParts", originalPartsSum), darkGreySummaryRowStyle));
                splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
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
                // In detailed mode the support fee row is always present, even at zero. The
                // emergency fee row is added only for VMS quotations.
                customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("vmsSummaryReport.supportFee", supportFeeSum), darkGreySummaryRowStyle));
                splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
                customerDiscounts.add(createStyledHtmlText("", greySummaryRowStyle));
                customerInvestmentRows++;
                if (isVoluntary) {
                    customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("vmsSummaryReport.emergencyFee", emergencyFeeSum), darkGreySummaryRowStyle));
                    splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
                    customerDiscounts.add(createStyledHtmlText("", greySummaryRowStyle));
                    customerInvestmentRows++;
                }
            }
            customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.totalServices", totalServicesSum), darkGreyBoldSummaryRowStyle));
            // Bold total lines carry the matching per-billing-interval amount in the split-payment
            // column. The detail lines leave that column blank.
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
            // The combined liners-and-tubes discount appears when either the liners or the tubes
            // discount is shown.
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
            // Shown when the consumables discount is enabled and params are null or set to TOTAL.
            customerDiscounts.add(createStyledHtmlText(showDiscountConsumablesSum && (params == null || params.getConsumables() == TOTAL) ? outputInvestmentSummaryValue("summaryReport.consumablesDiscountTotal", discountConsumablesSum) : "", greySummaryRowStyle));
            customerInvestmentRows++;

            customerInvestment.add(createStyledHtmlText("", darkGreySummaryRowStyle));
            splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
            customerDiscounts.add(createStyledHtmlText("", greySummaryRowStyle));
            customerInvestmentRows++;
            customerInvestment.add(createStyledHtmlText(outputInvestmentSummaryValue("summaryReport.advisoryServices", advisoryServicesTotalSum), darkGreySummaryRowStyle));
            splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
            customerDiscounts.add(createStyledHtmlText("", greySummaryRowStyle));
            // Records the 0-based row index of the advisory services line before the counter moves
            // on. For example, with null params, a VMS quotation and digital services off, this is
            // row 22.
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

            // Pads the indicator column up to the investment column. Continuing the example, 27
            // investment rows against 8 indicator rows give 19 padding rows. The mapped index 22 −
            // 8 = 14 puts the advisory service dates on padding row 14, level with the advisory
            // services line.
            if (customerInvestmentRows > customerIndicatorsRows) {
                // Safe here because this branch requires a single milking report, whose only
                // summary is a MilkingSummary or its VMS subtype.
                final MilkingQuotation milkingQuotation = ((MilkingSummary) (reportDataHolders.getFirst().getSummary())).getQuotation();

                customerIndicatorsAdvisoryServiceRow = getCustomerIndicatorsAdvisoryServiceRow(isMilking, customerIndicatorsAdvisoryServiceRow, customerIndicatorsRows, milkingQuotation);

                for (int i = 0; i < (customerInvestmentRows - customerIndicatorsRows); i++) {
                    String textField = "";
                    if (customerIndicatorsAdvisoryServiceRow == i) {
                        textField = getAdvisoryServiceDatesFormat(milkingQuotation);
                    }
                    customerIndicators.add(createStyledHtmlText(textField, cyanSummaryRowStyle));
                }

            } else if (customerInvestmentRows < customerIndicatorsRows) {
                // The other way round, blank rows are added to all three investment-side columns.
                for (int i = 0; i < (customerIndicatorsRows - customerInvestmentRows); i++) {
                    customerInvestment.add(createStyledHtmlText("", darkGreySummaryRowStyle));
                    splitPayment.add(createStyledHtmlText("", mediumGreySummaryRowStyle));
                    customerDiscounts.add(createStyledHtmlText("", greySummaryRowStyle));
                }
            }
            // The first enabled replacement wins, in the order per cow, unit, day, month, year, kg
            // of milk, working hours. getTotalInvestmentTitle checks the same order, so caption
            // and value always match.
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
                    replaceTotalInvestmentSum = perKgOfMilkSum;
                } else if (params.isReplaceTotalPerWorkingHours()) {
                    replaceTotalInvestmentSum = perWorkingHoursSum;
                }
            }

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

            report = report()
                    .detail(horizontalList)
                    .setDataSource(emptyDataSource());

        } else {
            // The period is built from the earliest start and latest end across all quotations.
            // Billing frequency and payment term are printed only for a single report, because in
            // a multi report they would only show the last quotation's values.
            String quotationTotalInvestmentPeriodFoGroupText = Utils.getTotalInvestmentPeriodByDates(startDateForGroup, endDateForGroup);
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

            // Two columns: investment figures on the left, and on the right the matching discount,
            // blank when that discount is not shown.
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

            // Technical services, emergency fee and support fee rows appear only in multi reports.
            // Each fee cell is blank unless some quotation actually carried that fee.
            if (!singleQuotationReport) {
                horizontalList.newRow().add(createStyledHtmlText(outputInvestmentSummaryValue("MultipleQuotationMaintenancePlanReport.technicalServicesTotal", technicalServicesTotalSum), darkGreySummaryRowStyle))
                        .add(createStyledHtmlText(showDiscountAdvisoryServicesSum ? outputInvestmentSummaryValue("summaryReport.discountAdvisoryServices", discountAdvisoryServicesSum) : "", greySummaryRowStyle))
                        // VMS
                        .newRow().add(createStyledHtmlText(showEmergencyFee ? outputInvestmentSummaryValue("vmsSummaryReport.emergencyFee", emergencyFeeSum) : "", darkGreySummaryRowStyle))
                        .add(createStyledHtmlText("", greySummaryRowStyle));
                horizontalList.newRow().add(createStyledHtmlText(showSupportFee ? outputInvestmentSummaryValue("vmsSummaryReport.supportFee", supportFeeSum) : "", darkGreySummaryRowStyle))
                        .add(createStyledHtmlText("", greySummaryRowStyle));
            }

            // VMS
            horizontalList.newRow().add(createStyledHtmlText("", darkGreySummaryRowStyle))
                    .add(createStyledHtmlText("", greySummaryRowStyle));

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

    /**
     * Produces content only for a single report whose summary is VMS with premium support
     * contracts. Otherwise it returns an empty detail report. It also loads the two images
     * ServiceImageExpression uses, so those fields are set only when this section is built.
     */
    private JasperReportBuilder premiumContractSubreport(TemplateStylesBuilder templateStyles) {
        log.debug("premiumContractSubreport({})", templateStyles);
        JasperReportBuilder report = report().detail();
        if (singleQuotationReport) {
            for (ReportDataHolder reportDataHolder : reportDataList) {
                ReportElement summary = reportDataHolder.getSummary();
                if (summary instanceof MilkingVmsSummary) {
                    MilkingVmsSummary milkingVmsSummary = (MilkingVmsSummary) summary;
                    MilkingQuotation quotation = milkingVmsSummary.getQuotation();
                    VmsPremiumSupportTable premiumSupportTable = new VmsPremiumSupportTable();
                    premiumSupportTable.setLocale(locale);
                    premiumSupportTable.setResourceBundle(resourceBundle);
                    premiumSupportTable.setQuotation(quotation);
                    // The table is filled before the premium check, because the same object
                    // supplies both the rows and the legal texts used below.
                    premiumSupportTable.fillDetails();
                    if (milkingVmsSummary.hasPremiumSupportContracts()) {
                        PenBuilder whiteThinLine = stl.penThin().setLineColor(Color.WHITE);
                        BorderBuilder borderBuilder = stl.border().setTopPen(whiteThinLine).setRightPen(whiteThinLine).setBottomPen(whiteThinLine).setLeftPen(whiteThinLine);
                        StyleBuilder darkGreyBackgroundStyle = obtainStyle(templateStyles, "dark-grey-background");
                        PaddingBuilder paddingBuilder = stl.padding().setLeft(2).setTop(2).setBottom(2);
                        StyleBuilder cyanCaptionStyle = obtainStyle(templateStyles, "cyan-caption").setPadding(paddingBuilder);
                        paddingBuilder = stl.padding().setLeft(5).setTop(5).setBottom(20);
                        StyleBuilder greyTextStyle = obtainStyle(templateStyles, "grey-text").setPadding(paddingBuilder);
                        paddingBuilder = stl.padding().setLeft(2).setTop(2).setBottom(2);
                        StyleBuilder greyRowCaptionStyle = obtainStyle(templateStyles, "grey-row-caption").setPadding(paddingBuilder).setBorder(borderBuilder);
                        StyleBuilder greyRowStyle = obtainStyle(templateStyles, "grey-row").setPadding(paddingBuilder).setBorder(borderBuilder);
                        StyleBuilder greyRowImageStyle = obtainStyle(templateStyles, "grey-row").setPadding(paddingBuilder).setBorder(borderBuilder)
                            .setHorizontalImageAlignment(HorizontalImageAlignment.CENTER).setHorizontalTextAlignment(HorizontalTextAlignment.CENTER);
                        paddingBuilder = stl.padding().setLeft(5).setTop(5).setBottom(5).setRight(5);
                        StyleBuilder greyRowLegalStyle = obtainStyle(templateStyles, "grey-row").setVerticalTextAlignment(VerticalTextAlignment.TOP)
                            .setPadding(paddingBuilder);
                        paddingBuilder = stl.padding().setBottom(10);
                        StyleBuilder greyTextFooterStyle = obtainStyle(templateStyles, "grey-text").setPadding(paddingBuilder);
                        TextColumnBuilder<String> subsystemColumn = col.column(resourceBundle.getString("vmsPremiumSupportReport.table.header.optionSubsystem"), "subsystem", type.stringType()).setTitleStyle(greyRowCaptionStyle)
                            .setStyle(greyRowStyle);
                        try {
                            greenCheckmarkImage = ImageIO.read(getClass().getResourceAsStream("/img/green-checkmark-16.png"));
                            blackDashImage = ImageIO.read(getClass().getResourceAsStream("/img/black-dash-16.png"));
                        } catch (IOException ex) {
                            // A read failure is only logged, and the image fields keep their
                            // earlier values.
                            log.error(ex.getMessage(), ex);
                        }
                        // An 8×8 image, scaled with its shape kept, centered both ways in a cell
                        // that stretches with the subsystem text.
                        ComponentBuilder imageComponent = cmp.centerVertical(cmp.centerHorizontal(cmp.image(new ServiceImageExpression()).setFixedDimension(8, 8).setImageScale(ImageScale.RETAIN_SHAPE)))
                            .setStretchType(StretchType.CONTAINER_HEIGHT).setPrintWhenDetailOverflows(Boolean.TRUE);
                        ComponentColumnBuilder imageColumn = col.componentColumn(resourceBundle.getString("vmsPremiumSupportReport.table.header.emergencyService"), imageComponent).setFixedWidth(80)
                            .setTitleStyle(greyRowCaptionStyle).setStyle(greyRowImageStyle);
                        // Only "serviceImage" is declared as a field, because the image column
                        // reads it by name. The subsystem text column is bound to "subsystem"
                        // directly.
                        JasperReportBuilder tableReport = report().columns(subsystemColumn, imageColumn).fields(field("serviceImage", Boolean.class)).setDataSource(premiumContractDataSource(premiumSupportTable.getPremiumSupportTableRows()));
                        // The legal text and the co-payment fee are separated by a blank line, and
                        // every newline is turned into an HTML break for the styled HTML text.
                        String emergencyServiceLegalText = (premiumSupportTable.getEmergencyServiceLegalText() + "\n\n" + premiumSupportTable.getEmergencyServiceCoPaymentFee()).replace("\n", "<br>");
                        // Layout: caption row, description row, then a dark grey band. The band
                        // holds gaps of 30 and 20 around the service table and a 245-wide legal
                        // text, ending with a gap of 30.
                        report = report().detail(cmp.horizontalList()
                            .add(createStyledHtmlText(resourceBundle.getString("vmsPremiumSupportReport.title.scopeOfEmergencyServices"), cyanCaptionStyle).setPrintInFirstWholeBand(Boolean.TRUE).setPrintWhenDetailOverflows(Boolean.TRUE)).add(createStyledHtmlText("", cyanCaptionStyle)).newRow()
                            .add(createStyledHtmlText(resourceBundle.getString("vmsPremiumSupportReport.body.description"), greyTextStyle)).newRow()
                            .add(cmp.horizontalList().add(cmp.horizontalGap(30)).add(cmp.subreport(tableReport)).add(cmp.horizontalGap(20)).add(createStyledHtmlText(emergencyServiceLegalText, greyRowLegalStyle).setFixedWidth(245)).add(cmp.horizontalGap(30))
                                .setStyle(darkGreyBackgroundStyle)).newRow().add(createStyledHtmlText("", greyTextFooterStyle)))
                            .setDataSource(emptyDataSource());
                    }
                }
            }
        }
        return report;
    }

    /**
     * Lists included rows first, marked true for the check mark, then excluded rows, marked false
     * for the dash. So covered services always lead the table. When a row asks for its list, each
     * instance is appended on its own line as a bullet, the model, and " - name" if a name is
     * present.
     */
    private JRDataSource premiumContractDataSource(List<VmsPremiumSupportTableRow> premiumSupportTableRows) {
        DRDataSource dataSource = new DRDataSource("subsystem", "serviceImage");
        StringBuilder subsystem;
        for (VmsPremiumSupportTableRow row : premiumSupportTableRows) {
            if (row.getIncluded()) {
                subsystem = new StringBuilder(row.getOptionOrSubsystemName().length());
                // Included rows get an extra newline after the name, so their instance list starts
                // after a blank line. Excluded rows start their list on the next line.
                subsystem.append(row.getOptionOrSubsystemName()).append("\n");
                if (row.getShowList()) {
                    for (VmsPremiumSupportInstanceField instance : row.getInstances()) {
                        subsystem.append("\n").append(resourceBundle.getString("summaryReport.bullet")).append(' ')
                            .append(instance.getComponentModel()).append(instance.getComponentName() == null ? "" : " - " + instance.getComponentName());
                    }
                }
                dataSource.add(subsystem.toString(), Boolean.TRUE);
            }
        }
        for (VmsPremiumSupportTableRow row : premiumSupportTableRows) {
            if (!row.getIncluded()) {
                subsystem = new StringBuilder(row.getOptionOrSubsystemName().length());
                subsystem.append(row.getOptionOrSubsystemName());
                if (row.getShowList()) {
                    for (VmsPremiumSupportInstanceField instance : row.getInstances()) {
                        subsystem.append("\n").append(resourceBundle.getString("summaryReport.bullet")).append(' ')
                            .append(instance.getComponentModel()).append(instance.getComponentName() == null ? "" : " - " + instance.getComponentName());
                    }
                }
                dataSource.add(subsystem.toString(), Boolean.FALSE);
            }
        }
        return dataSource;
    }

    /**
     * Two decimals and no empty-value text.
     */
    private String outputInvestmentSummaryValue(String captionKey, BigDecimal value) {
        return outputInvestmentSummaryValue(captionKey, value, null, 2);
    }

    /**
     * With a caption key, the value is first rounded half up to the given decimals and then put
     * into the localized caption. For example, ("summaryReport.perKgOfMilk", 0.123456, "N/A", 5)
     * gives 0.12346. Without a key, only the currency-formatted amount is returned, and this
     * method does not round it before formatting.
     */
    private String outputInvestmentSummaryValue(String captionKey, BigDecimal value, String emptyValue, int decimals) {
        BigDecimal result = (value != null ? value.setScale(decimals, RoundingMode.HALF_UP) : null);
        String output;
        // An empty caption key is how the bare amounts for the split-payment and total cells are
        // requested.
        if (!StringUtils.isEmpty(captionKey)) {
            output = emptyValue != null ? ReportUtils.formatCaption(resourceBundle.getString(captionKey), ReportUtils.formatResultWithCurrency(StringUtils.convertCurrencyToReport(result, decimals), emptyValue, currencyName))
                : ReportUtils.formatCaption(resourceBundle.getString(captionKey), ReportUtils.formatResultWithCurrency(StringUtils.convertCurrencyToReport(result, decimals), currencyName));
        } else {
            String reportValue = StringUtils.convertCurrencyToReport(value, decimals);
            output = emptyValue != null ? ReportUtils.formatResultWithCurrency(reportValue, emptyValue, currencyName) : ReportUtils.formatResultWithCurrency(reportValue, currencyName);
        }
        return output;
    }

    private JasperReportBuilder termsOfServiceSubreport(TemplateStylesBuilder templateStyles) {
        PaddingBuilder paddingBuilder = stl.padding().setLeft(2).setTop(2).setBottom(2);
        StyleBuilder cyanCaptionStyle = obtainStyle(templateStyles, "cyan-caption").setPadding(paddingBuilder);
        StyleBuilder greyTextStyle = obtainStyle(templateStyles, "grey-text").setPadding(paddingBuilder);
        // The localized terms follow their caption after a gap of 1.
        return report().detail(cmp.verticalList()
            .add(createStyledHtmlText(resourceBundle.getString("summaryReport.termsOfService"), cyanCaptionStyle))
            .add(1, createStyledHtmlText(resourceBundle.getString("summaryReport.terms"), greyTextStyle)))
            .setDataSource(emptyDataSource());
    }

    private JasperReportBuilder agreementSubreport(TemplateStylesBuilder templateStyles) {
        PaddingBuilder paddingBuilder = stl.padding().setLeft(2).setTop(5).setBottom(5);
        StyleBuilder greyTextStyle = obtainStyle(templateStyles, "grey-text");
        greyTextStyle.setPadding(paddingBuilder);
        // A 1-point solid black border sets the second, bold agreement text apart as a box below
        // the first, after a gap of 5.
        PenBuilder blackSolidPen = stl.pen(1f, LineStyle.SOLID).setLineColor(Color.BLACK);
        BorderBuilder borderBuilder = stl.border(blackSolidPen);
        StyleBuilder greyTextStyleWithBorder = obtainStyle(templateStyles, "grey-text");
        greyTextStyleWithBorder.setPadding(paddingBuilder);
        greyTextStyleWithBorder.setBorder(borderBuilder);
        greyTextStyleWithBorder.setBold(Boolean.TRUE);
        return report().detail(cmp.verticalList()
            .add(createStyledHtmlText(resourceBundle.getString("summaryReport.agreement"), greyTextStyle))
            .add(5, createStyledHtmlText(resourceBundle.getString("summaryReport.agreement2"), greyTextStyleWithBorder)))
            .setDataSource(emptyDataSource());
    }

    /**
     * Draws a signature block. A row of date and location labels is followed by white 20-high
     * fill-in rectangles. Below it, supplier and customer columns each have a name field 20 high
     * and a signature field 40 high, set between grey 16-unit gaps that frame the white fields.
     */
    private JasperReportBuilder signaturesSubreport(TemplateStylesBuilder templateStyles) {
        PaddingBuilder paddingBulder = stl.padding().setLeft(2).setTop(2).setBottom(2);

        StyleBuilder cyanCaptionStyle = obtainStyle(templateStyles, "cyan-caption").setPadding(paddingBulder);
        StyleBuilder greyTextStyle = obtainStyle(templateStyles, "grey-text").setPadding(paddingBulder);

        // Padding of 5 all round with a left indent of 16 for captions. The labels below use a
        // left indent of 32, which puts them under the captions.
        paddingBulder = stl.padding(5).setLeft(16);

        StyleBuilder footerCaptionStyle = obtainStyle(templateStyles, "footer-caption").setPadding(paddingBulder);
        StyleBuilder footerText2Style = obtainStyle(templateStyles, "footer-text2").setPadding(paddingBulder);

        paddingBulder = stl.padding(5).setLeft(32);

        StyleBuilder footerTextStyle = obtainStyle(templateStyles, "footer-text").setPadding(paddingBulder);

        PenBuilder penBuilder = stl.pen().setLineColor(Color.WHITE);

        RectangleBuilder whiteRectangle = cmp.rectangle().setPen(penBuilder).setHeight(20);
        RectangleBuilder whiteDoubleHeightRectangle = cmp.rectangle().setPen(penBuilder).setHeight(40);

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
     * The appendix variant prints the appendix caption over an empty 120-high comment box, which
     * is left to be filled in.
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
     * Joins the non-null public notes with ", " in quotation order. For example "A", null, "B"
     * gives "A, B". A leading empty note adds nothing and no comma, so "", "B" gives "B".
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

    private JasperReportBuilder legalSubreport(TemplateStylesBuilder templateStyles) {
        PaddingBuilder paddingBuilder = stl.padding().setLeft(2).setTop(2).setBottom(2);

        StyleBuilder greyTextStyle = obtainStyle(templateStyles, "grey-text").setPadding(paddingBuilder).setBold(Boolean.TRUE);

        return report()
                .detail(cmp.verticalList()
                        .add(1, createStyledHtmlText(resourceBundle.getString("summaryReport.appendix.legal"), greyTextStyle))
                ).setDataSource(emptyDataSource());
    }

    private Long getSupportContractTypeId(MilkingQuotation quotation) {
        // Returns null when there is no support contract type, so callers compare against null
        // before testing the id.
        return quotation.getSupportContractType() != null ? quotation.getSupportContractType().getId() : null;
    }

    /**
     * Returns one row of six cells: billing frequency, payment term, period caption with period,
     * total discount (blank unless shown), the per-billing-frequency text with its amount (amount
     * blank when the text is empty), and the total title with its amount. The title comes from
     * getTotalInvestmentTitle, so it matches any replaced total.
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
     * Keeps the earliest date. An empty group value is always replaced, even by null, while a null
     * current date never replaces a set one. For example, group B and current A with A before B
     * gives A, and group A with current null keeps A.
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
     * The mirror of updateStartDateForGroup that keeps the latest end date. An empty group value
     * takes the current one, and a null current date leaves a set one unchanged.
     */
    private LocalDate updateEndDateForGroup(LocalDate endDateForGroup, LocalDate currentEndDate) {
        boolean changedEndDateForGroup = (endDateForGroup == null) || (currentEndDate != null && endDateForGroup.isBefore(currentEndDate));
        if (changedEndDateForGroup) {
            return currentEndDate;
        } else {
            return endDateForGroup;
        }
    }

    private boolean isMilkingSystem() {
        // Reads only the first quotation, which for a single report is the only one.
        return singleQuotationReport && Utils.isMilkingSystem(quotations.getFirst().getSystem());
    }

    private String getDisclaimerParagraphOne(String costBillingFrequency) {
        // MessageFormat fills the paragraph's placeholder with the localized cost-per-frequency
        // text.
        return MessageFormat.format(resourceBundle.getString("summaryReport.milking.disclaimer.paragraph.one"), costBillingFrequency);
    }

    private String getDisclaimerParagraphTwo(String costBillingFrequency) {
        return MessageFormat.format(resourceBundle.getString("summaryReport.milking.disclaimer.paragraph.two"), costBillingFrequency);
    }

    private Integer getBillingFrequency(ReportDataHolder reportDataHolder) {
        // Taken from the header's quotation, which is the same quotation the holder's summary
        // uses.
        return reportDataHolder.getHeader().getQuotation().getBillingFrequency();
    }

    private String getCostBillingFrequency(Integer frequency) {
        String result;
        if (frequency != null) {
            // The frequency code picks a bundle key, for example 4 gives the quarterly text. A
            // null or unknown code gives an empty value, so the cost title is formatted with an
            // empty string instead of a lookup.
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
        return MessageFormat.format(resourceBundle.getString("summaryReport.billingFrequency.title.cost"), !StringUtils.isEmpty(result) ? resourceBundle.getString(result) : result);
    }

    private String getTotalInvestmentTitle() {
        // Checks the replacement flags in the same order as the value choice in
        // investmentSummarySubreport. Replaced titles get a trailing colon; the default total
        // title is used as it stands.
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

    private boolean isIncludedInSummary(QuotationModel quotation, boolean isMilking) {
        QuotationAdvisoryContractParameter quotationAdvisoryContractParameter = quotation.getQuotationAdvisoryContractParameter();
        // Requires a single milking report and an advisory contract parameter that asks to be
        // included in the summary.
        return singleQuotationReport && isMilking && quotationAdvisoryContractParameter != null && quotationAdvisoryContractParameter.getIncludeInSummary();
    }

    private String getAdvisoryServiceDatesFormat(MilkingQuotation milkingQuotation)
    {
        QuotationAdvisoryContractParameter quotationAdvisoryContractParameter = milkingQuotation.getQuotationAdvisoryContractParameter();
        String advisoryServiceStartDate = ExtendedStringUtils.convertDate(quotationAdvisoryContractParameter.getAdvisoryServiceStartDate());
        String advisoryServiceEndDate = ExtendedStringUtils.convertDate(quotationAdvisoryContractParameter.getAdvisoryServiceEndDate());
        String captionKey = resourceBundle.getString("summaryReport.advisoryServicesDateFormat");
        // The localized pattern is filled through String.format with the converted start and end
        // dates, in that order.
        String advisoryServiceDateFormat = String.format(captionKey, advisoryServiceStartDate, advisoryServiceEndDate);
        return ReportUtils.formatSimpleCaption(advisoryServiceDateFormat);
    }

    private int getCustomerIndicatorsAdvisoryServiceRow(boolean isMilking, int indicatorsAdvisoryServiceRow, int customerIndicatorsRows,
            MilkingQuotation quotation)
    {
        if (isIncludedInSummary(quotation, isMilking))
        {
            // Turns an investment row index into an index of the indicator padding loop by
            // subtracting the indicator rows, so 22 with 8 rows gives 14. When the advisory row
            // does not lie past the indicator rows, or the quotation is not included, it returns
            // −1, which the loop index never matches.
            return indicatorsAdvisoryServiceRow > customerIndicatorsRows ? indicatorsAdvisoryServiceRow - customerIndicatorsRows : -1;
        }
        else
        {
            return -1;
        }
    }

}
