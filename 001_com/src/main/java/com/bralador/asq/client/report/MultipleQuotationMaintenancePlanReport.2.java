package com.bralador.asq.client.report;
import com.bralador.asq.client.report.beans.MaintenancePlanHeader;
import com.bralador.asq.client.report.beans.MaintenancePlanTable;
import com.bralador.asq.client.report.beans.PlanGroupField;
import com.bralador.asq.client.report.beans.ReportHeader;
import com.bralador.asq.client.report.beans.cooling.CoolingMaintenancePlanTable;
import com.bralador.asq.client.report.beans.cooling.CoolingReportHeader;
import com.bralador.asq.client.report.beans.cooling.CoolingSummary;
import com.bralador.asq.client.report.beans.feeding.FeedingMaintenancePlanTable;
import com.bralador.asq.client.report.beans.feeding.FeedingReportHeader;
import com.bralador.asq.client.report.beans.feeding.FeedingSummary;
import com.bralador.asq.client.report.beans.milking.MilkingReportHeader;
import com.bralador.asq.client.report.beans.milking.MilkingSummary;
import com.bralador.asq.client.report.beans.milking.vms.MilkingVmsReportHeader;
import com.bralador.asq.client.report.beans.milking.vms.MilkingVmsSummary;
import com.bralador.asq.client.report.beans.milking.vms.VmsMaintenancePlanTable;
import com.bralador.asq.utils.NumericUtils;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.builder.column.ColumnBuilder;
import net.sf.dynamicreports.report.builder.column.TextColumnBuilder;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.builder.expression.PrintInFirstPageExpression;
import net.sf.dynamicreports.report.builder.grid.ColumnGridComponentBuilder;
import net.sf.dynamicreports.report.builder.grid.ColumnTitleGroupBuilder;
import net.sf.dynamicreports.report.builder.style.BorderBuilder;
import net.sf.dynamicreports.report.builder.style.PaddingBuilder;
import net.sf.dynamicreports.report.builder.style.PenBuilder;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.builder.style.TemplateStylesBuilder;
import net.sf.dynamicreports.report.constant.SplitType;

import static net.sf.dynamicreports.report.builder.DynamicReports.cmp;
import static net.sf.dynamicreports.report.builder.DynamicReports.col;
import static net.sf.dynamicreports.report.builder.DynamicReports.grid;
import static net.sf.dynamicreports.report.builder.DynamicReports.report;
import static net.sf.dynamicreports.report.builder.DynamicReports.stl;
import static net.sf.dynamicreports.report.builder.DynamicReports.type;

@Slf4j
public class MultipleQuotationMaintenancePlanReport extends AbstractDynamicReport {

    private final List<ReportDataHolder> reportDataList = new ArrayList<>();
    private final boolean appendices;
    private final boolean liveContract;

    /**
     * Pairs the header and the summary of one system. The list order is the order the systems
     * appear in the report.
     */
    @Getter
    @Setter
    private class ReportDataHolder {
        private ReportHeader header;
        private ReportElement summary;

        public ReportDataHolder(ReportHeader header, ReportElement summary) {
            this.header = header;
            this.summary = summary;
        }
    }

    /**
     * Footer layout: a two-column legend printed only on the first page, then "page X of Y" on
     * every page. Milking systems use a check mark as the legend symbol and other systems a
     * bullet. The second symbol is red.
     */
    private ComponentBuilder prepareFooterComponent() {
        TemplateStylesBuilder templateStyles = loadTemplateStyles();
        StyleBuilder footerStyle = obtainStyle(templateStyles, "report-footer");
        PenBuilder whiteThinLine = DynamicReports.stl.penThin().setLineColor(Color.WHITE);
        
        BorderBuilder boxBorderBuilder = DynamicReports.stl.border().setLeftPen(whiteThinLine);
        PaddingBuilder paddingBuilder = DynamicReports.stl.padding().setLeft(2);
        StyleBuilder greyCaptionLeftStyle = obtainStyle(templateStyles, "grey-caption").setPadding(paddingBuilder)
                .setBorder(boxBorderBuilder);
        
        boxBorderBuilder = DynamicReports.stl.border().setRightPen(whiteThinLine);
        paddingBuilder = DynamicReports.stl.padding().setRight(2);
        StyleBuilder greyCaptionRightStyle = obtainStyle(templateStyles, "grey-caption").setPadding(paddingBuilder)
                .setBorder(boxBorderBuilder);
        
        boxBorderBuilder = DynamicReports.stl.border().setLeftPen(whiteThinLine);
        // This all-sides padding is shared by both grey row styles below.
        paddingBuilder = DynamicReports.stl.padding(2);
        StyleBuilder greyRowLeftStyle = obtainStyle(templateStyles, "grey-row").setPadding(paddingBuilder)
                .setBorder(boxBorderBuilder);
        
        boxBorderBuilder = DynamicReports.stl.border().setRightPen(whiteThinLine);
        StyleBuilder greyRowRightStyle = obtainStyle(templateStyles, "grey-row").setPadding(paddingBuilder)
                .setBorder(boxBorderBuilder);
        
        // Reassigned padding, shared by the legend text and both symbol styles.
        paddingBuilder = DynamicReports.stl.padding().setLeft(2).setTop(2).setBottom(2);
        StyleBuilder greyRowTextStyle = obtainStyle(templateStyles, "grey-row").setPadding(paddingBuilder);

        StyleBuilder footerCheckmarkStyle = obtainStyle(templateStyles, "footer-checkmark-text")
                .setPadding(paddingBuilder);
        StyleBuilder footerCheckmarkRedStyle = obtainStyle(templateStyles, "footer-checkmark-text")
                .setPadding(paddingBuilder).setForegroundColor(Color.RED);        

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
     * Builds the system sections for all holders, either as one report or, with appendices, as one
     * report per system joined together.
     */
    private JasperReportBuilder multipleSystemDataWithInvestmentSummarySubreport(TemplateStylesBuilder templateStyles, List<ReportDataHolder> reportDataList) throws IOException {
        log.debug("multipleSystemDataSubreport()");

        PaddingBuilder paddingTopBottom = DynamicReports.stl.padding().setTop(2).setBottom(2);
        StyleBuilder cyanCaptionStyle = obtainStyle(templateStyles, "cyan-caption");
        cyanCaptionStyle.setPadding(paddingTopBottom);

        StyleBuilder greyCaptionStyle = obtainStyle(templateStyles, "grey-caption");
        greyCaptionStyle.setPadding(paddingTopBottom);

        PenBuilder whiteThinLine = DynamicReports.stl.penThin().setLineColor(Color.WHITE);
        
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
                // When the contract is not live, each system starts with an empty list. Without
                // appendices, the report returned at the end therefore holds only the last
                // system's sections.
                subreports.clear();
            }

            ReportHeader header = reportDataHolder.getHeader();
            ReportElement summary = reportDataHolder.getSummary();

            // The header and the summary of one holder must be of matching kinds. This branch
            // casts the summary, not the header, so a VMS header paired with another summary type
            // fails with a ClassCastException.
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

            // Stays 0 when the summary matches none of the branches below. The getters return an
            // Integer, which may be null, so the title falls back to 0 at the point of use.
            Integer amendmentCount = 0;

            // Kept ahead of the MilkingSummary branch. If MilkingVmsSummary is also a
            // MilkingSummary, moving it later would give VMS systems a preventive maintenance
            // section they do not get here.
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
                if (planTable != null) {
                    subreports.add(cmp.subreport(maintenancePlanSubreport(planTable, templateStyles)));
                }
                // Cooling always gets the consumables section, even without a plan table. Feeding
                // gets only the plan, and only when one exists.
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

            // With appendices, each system becomes its own report with a title page header and an
            // investment summary limited to that one system. The reports are joined after the
            // loop.
            if(appendices) {
                // With live contracts the list is never cleared, so each per-system report here
                // also carries the sections and investment summaries added for earlier systems.
                subreports.add(cmp.subreport(investmentSummarySubreport(templateStyles,Collections.singletonList(reportDataHolder))));
                // The array is sized to the list, so toArray fills it in place rather than
                // allocating a new one.
                ComponentBuilder[] subreportComponents = new ComponentBuilder[subreports.size()];
                JasperReportBuilder reportBuilder = report()
                        .pageHeader(prepareReportTitle(templateStyles, amendmentCount != null ? amendmentCount : 0))
                        .detail(subreports.toArray(subreportComponents))
                        .setDataSource(emptyDataSource());

                reportBuilders.add(reportBuilder);
            }
        }
        if(appendices) {
            return initJasperReportBuilderFromSubreport(reportBuilders);
        }

        // Without appendices there is a single report with no page header and no investment
        // summary.
        ComponentBuilder[] subreportComponents = new ComponentBuilder[subreports.size()];
        return report()
            .detail(subreports.toArray(subreportComponents))
            .setDataSource(emptyDataSource());
    }




    /**
     * Builds one block per non-empty group of the plan table. Each block pairs the visit header
     * with that group's rows, using the same visit count for both.
     */
    private JasperReportBuilder maintenancePlanSubreport(MaintenancePlanTable planTable, TemplateStylesBuilder templateStyles) {

        List<ComponentBuilder> subreports = new ArrayList<>();
        
        for (PlanGroupField planGroupField : planTable.getGroupFields()) {
            
            // The count depends only on the plan type, so it is the same for every group: 12 for
            // VMS, 6 for feeding, and 8 for any other plan, cooling included.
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

            // Empty groups are skipped. If every group is empty, the result is a report with no
            // detail components.
            if (!planGroupField.isEmpty()) {
                // The plan header is rebuilt for each group, so every group prints under its own
                // copy of the date columns.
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
     * Builds the caption and the date header row of a plan, with one column per visit type. The
     * header must supply types and captions for indexes 0 to visitTypeCount - 1.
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

        for (int i = 0; i < visitTypeCount; i++) {
            // Field names are 1-based. For example, a count of 6 gives date1 to date6, and these
            // must match the fields that maintenanceDataSource fills from the plan captions.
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

        JasperReportBuilder tableReport = report()
            .columnGrid(columnGridList.toArray(columnGridArray))
            .columns(columnList.toArray(columnArray))
            .setDataSource(maintenancePlanHeaderDataSource(planTable.getPlanCaptions(),
                    dsFieldNameList.toArray(dsFieldNameArray)));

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

}
