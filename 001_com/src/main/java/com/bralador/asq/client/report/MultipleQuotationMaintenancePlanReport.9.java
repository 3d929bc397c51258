package com.bralador.asq.client.report;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.beans.AgreedMaintenancePlanReportParams;
import com.bralador.asq.client.report.beans.ReportHeader;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.database.entities.QuotationAdvisoryContractParameter;
import com.bralador.asq.utils.NumericUtils;

import java.awt.Color;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.base.expression.AbstractSimpleExpression;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.builder.FieldBuilder;
import net.sf.dynamicreports.report.builder.column.ColumnBuilder;
import net.sf.dynamicreports.report.builder.column.TextColumnBuilder;
import net.sf.dynamicreports.report.builder.expression.PrintInOddRowExpression;
import net.sf.dynamicreports.report.builder.style.BorderBuilder;
import net.sf.dynamicreports.report.builder.style.ConditionalStyleBuilder;
import net.sf.dynamicreports.report.builder.style.PaddingBuilder;
import net.sf.dynamicreports.report.builder.style.PenBuilder;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.builder.style.TemplateStylesBuilder;
import net.sf.dynamicreports.report.definition.ReportParameters;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

public class MultipleQuotationMaintenancePlanReport extends AbstractDynamicReport
{
    public static class Builder
    {
        protected MultipleQuotationMaintenancePlanReport report;

        public static Builder newSingleQuotationReport(QuotationModel quotation, AgreedMaintenancePlanReportParams params)
        {
            Builder builder = new Builder();
            // The single-quotation factories wrap the quotation in a one-element list from
            // Collections.singletonList, which cannot be modified.
            builder.report = new MultipleQuotationMaintenancePlanReport(Collections.singletonList(quotation), true, params);
            return builder;
        }

        public static Builder newMultiQuotationReport(List<QuotationModel> quotations)
        {
            Builder builder = new Builder();
            // Multi-quotation reports carry no plan parameters, so params is null on this path.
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

    private class StringFieldExpression extends AbstractSimpleExpression<String>
    {
        private static final long serialVersionUID = 10000L;

        private final String fieldName;

        public StringFieldExpression(final String fieldName)
        {
            this.fieldName = fieldName;
        }

        @Override
        public String evaluate(ReportParameters reportParameters)
        {
            // The cast throws ClassCastException if the field does not hold a String.
            return (String) reportParameters.getValue(fieldName);
        }
    }

    private class ServiceImageExpression extends AbstractSimpleExpression<Image>
    {
        private static final long serialVersionUID = 10000L;

        @Override
        public Image evaluate(ReportParameters reportParameters)
        {
            // Only Boolean.TRUE shows the checkmark. Both false and a missing value show the dash.
            return Boolean.TRUE.equals(reportParameters.getValue("serviceImage")) ?
                greenCheckmarkImage :
                blackDashImage;
        }
    }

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
            // Unboxing throws NullPointerException when the field is null, so every row must carry
            // an Integer here.
            int fieldValue = (Integer) reportParameters.getValue(fieldName);
            return fieldValue == 2;
        }
    }

    private class SimpleBulletExpression extends AbstractSimpleExpression<String>
    {
        private static final long serialVersionUID = 10000L;

        private final String fieldName;

        public SimpleBulletExpression(final String fieldName)
        {
            this.fieldName = fieldName;
        }

        @Override
        public String evaluate(ReportParameters reportParameters)
        {
            // Unboxing throws NullPointerException on a null field, so rows must supply a Boolean.
            Boolean fieldValue = (Boolean) reportParameters.getValue(fieldName);
            return fieldValue ?
                resourceBundle.getString("summaryReport.bullet") :
                "";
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
            // A value of 1 draws the bundle bullet and 2 draws the white bullet U+25E6. Any other
            // value, including 0, leaves the cell empty.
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

    private class SubreportData extends AbstractSimpleExpression<JRDataSource>
    {
        private static final long serialVersionUID = 10000L;

        @SuppressWarnings("unchecked")
        @Override
        public JRDataSource evaluate(ReportParameters reportParameters)
        {
            // The unchecked cast relies on "tasks" holding a collection of maps. Each map becomes
            // one subreport row, keyed by field name.
            return new JRMapCollectionDataSource((Collection<Map<String, ?>>) reportParameters.getValue("tasks"));
        }
    }

    private class SubreportDesign extends AbstractSimpleExpression<JasperReportBuilder>
    {
        private static final long serialVersionUID = 10000L;

        private final PaddingBuilder paddingBuilder;
        
        private final BorderBuilder boxBorderBuilder;
        
        private final StyleBuilder taskStyle;
        
        private final StyleBuilder planDetailStyle;

        private final StyleBuilder planDetailOddStyle;
        
        private final int visitTypeCount;
        
        public SubreportDesign(final TemplateStylesBuilder templateStyles, final int visitTypeCount)
        {
            this.visitTypeCount = visitTypeCount;
            paddingBuilder = DynamicReports.stl.padding(2);
            // Thin white borders make gaps between cells rather than visible grid lines.
            PenBuilder penBuilder = DynamicReports.stl.penThin().setLineColor(Color.WHITE);
            boxBorderBuilder = DynamicReports.stl.border(penBuilder);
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
            
        /**
         * A new subreport design is built on every evaluation. The styles are built once in the
         * constructor and shared by every evaluation.
         */
        @Override
        public JasperReportBuilder evaluate(ReportParameters reportParameters)
        {
            List<FieldBuilder<Integer>> fieldList = new ArrayList<>();
            List<TextColumnBuilder<String>> columnList = new ArrayList<>();
            // The task column has a fixed width of 30. The visit state columns that follow are not
            // fixed.
            columnList.add(((TextColumnBuilder<String>) DynamicReports.col.column("taskName", DynamicReports.type.stringType()).setFixedWidth(30)).setStyle(taskStyle));
            for (int i = 0; i < visitTypeCount; i++)
            {
                // Column numbers start at 1, so visitTypeCount 3 yields visitStateCol1,
                // visitStateCol2 and visitStateCol3. Their styles alternate plan-detail-odd,
                // plan-detail, plan-detail-odd.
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
                // Each visit state field is declared as Integer, because ComplexBulletExpression
                // and ConditionalBullet cast the value to Integer.
                fieldList.add(DynamicReports.field(fieldName, Integer.class));
           }

            // The arrays are sized to the lists, so toArray fills them in place.
            @SuppressWarnings("unchecked")
            ColumnBuilder<?, ?>[] columnArray = new ColumnBuilder[columnList.size()];
            @SuppressWarnings("unchecked")
            FieldBuilder<?>[] fieldArray = new FieldBuilder[fieldList.size()];
            return DynamicReports.report().columns(columnList.toArray(columnArray)).fields(fieldList.toArray(fieldArray));
        }
    }

    /**
     * Pairs the header for one quotation with its summary element.
     */
    private class ReportDataHolder
    {
        private ReportHeader header;
        private ReportElement summary;

        public ReportDataHolder(ReportHeader header, ReportElement summary)
        {
            this.header = header;
            this.summary = summary;
        }

        public ReportHeader getHeader()
        {
            return header;
        }

        public void setHeader(ReportHeader header)
        {
            this.header = header;
        }

        public ReportElement getSummary()
        {
            return summary;
        }

        public void setSummary(ReportElement summary)
        {
            this.summary = summary;
        }
    }

    private final List<QuotationModel> quotations;
    private final AgreedMaintenancePlanReportParams params;
    private final boolean appendices;

    /**
     * These images are read when ServiceImageExpression evaluates, so they must be assigned before
     * the report is filled.
     */
    private Image greenCheckmarkImage;
    private Image blackDashImage;
    
    private String getAdvisoryServiceDatesFormat(MilkingQuotation milkingQuotation)
    {
        QuotationAdvisoryContractParameter quotationAdvisoryContractParameter = milkingQuotation.getQuotationAdvisoryContractParameter();
        // The getter's result is dereferenced without a null check, so a milking quotation passed
        // here must have an advisory contract parameter.
        String advisoryServiceStartDate = ExtendedStringUtils.convertDate(quotationAdvisoryContractParameter.getAdvisoryServiceStartDate());
        String advisoryServiceEndDate = ExtendedStringUtils.convertDate(quotationAdvisoryContractParameter.getAdvisoryServiceEndDate());
        String captionKey = resourceBundle.getString("summaryReport.advisoryServicesDateFormat");
        // The bundle text is a format pattern that takes the start date first and the end date
        // second.
        String advisoryServiceDateFormat = String.format(captionKey, advisoryServiceStartDate, advisoryServiceEndDate);
        return ReportUtils.formatSimpleCaption(advisoryServiceDateFormat);
    }
    
    private int getCustomerIndicatorsAdvisoryServiceRow(boolean isMilking, int indicatorsAdvisoryServiceRow, int customerIndicatorsRows,
            MilkingQuotation quotation)
    {
        if (isIncludedInSummary(quotation, isMilking))
        {
            // Converts an overall row index into one counted after the customer indicator rows,
            // e.g. row 7 with 5 customer rows gives 2. The test is strict, so row 5 with 5
            // customer rows gives -1, the same as a quotation left out of the summary.
            return indicatorsAdvisoryServiceRow > customerIndicatorsRows ? indicatorsAdvisoryServiceRow - customerIndicatorsRows : -1;
        }
        else
        {
            return -1;
        }
    }
}
