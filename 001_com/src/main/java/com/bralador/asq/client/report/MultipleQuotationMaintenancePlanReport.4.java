package com.bralador.asq.client.report;
import com.bralador.asq.client.report.beans.DeliveryWarnSignMapping;
import com.bralador.asq.client.report.beans.cooling.CoolingConsumablesDeliveryTable;
import com.bralador.asq.client.report.beans.cooling.CoolingSummary;
import com.bralador.asq.client.report.beans.milking.MilkingConsumablesDeliveryTable;
import com.bralador.asq.client.report.beans.milking.MilkingSummary;
import com.bralador.asq.client.report.beans.milking.vms.MilkingVmsSummary;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.FieldBuilder;
import net.sf.dynamicreports.report.builder.column.ColumnBuilder;
import net.sf.dynamicreports.report.builder.column.TextColumnBuilder;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.builder.component.HorizontalListBuilder;
import net.sf.dynamicreports.report.builder.grid.ColumnGridComponentBuilder;
import net.sf.dynamicreports.report.builder.group.ColumnGroupBuilder;
import net.sf.dynamicreports.report.builder.style.BorderBuilder;
import net.sf.dynamicreports.report.builder.style.PaddingBuilder;
import net.sf.dynamicreports.report.builder.style.PenBuilder;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.builder.style.TemplateStylesBuilder;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;
import net.sf.dynamicreports.report.constant.ImageScale;
import net.sf.dynamicreports.report.constant.StretchType;
import net.sf.dynamicreports.report.constant.VerticalTextAlignment;
import net.sf.jasperreports.engine.JRDataSource;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

/**
 * Builds the maintenance-plan report pieces; this part lays out the consumables and chemicals
 * delivery schedule as a table with a year and a month column.
 */
public class MultipleQuotationMaintenancePlanReport extends AbstractDynamicReport {

    /**
     * Builds the consumables and chemicals delivery subreport, choosing its columns, titles and data
     * according to the type of summary it is given.
     */
    private JasperReportBuilder originalConsumablesAndChemicalsDeliverySubreport(ReportElement summary, TemplateStylesBuilder templateStyles) {

        // One two-point padding is shared by the caption, title, year and month styles so their
        // cells line up.
        PaddingBuilder paddingBuilder = stl.padding(2);

        StyleBuilder cyanCaptionStyle = obtainStyle(templateStyles, "cyan-caption").setPadding(paddingBuilder);
        // Thin white pens draw the cell borders; the group title style leaves out the top pen, so
        // only its sides and bottom are drawn.
        PenBuilder penBuilder = stl.penThin().setLineColor(Color.WHITE);
        BorderBuilder leftRightBottomBorderBuilder = stl.border().setLeftPen(penBuilder).setRightPen(penBuilder).setBottomPen(penBuilder);
        BorderBuilder boxBorderBuilder = stl.border(penBuilder);

        StyleBuilder columnTitleGroupStyle = obtainStyle(templateStyles, "schedule-caption").setHorizontalTextAlignment(HorizontalTextAlignment.CENTER)
                .setPadding(paddingBuilder).setBorder(leftRightBottomBorderBuilder);
        StyleBuilder columnTitleStyle = obtainStyle(templateStyles, "schedule-subcaption").setPadding(paddingBuilder).setBorder(boxBorderBuilder);

        StyleBuilder scheduleDetailStyle = obtainStyle(templateStyles, "schedule-detail").setBorder(boxBorderBuilder);
        StyleBuilder scheduleDetailOddStyle = obtainStyle(templateStyles, "schedule-detail-odd").setBorder(boxBorderBuilder);

        List<TextColumnBuilder<String>> columnList = new ArrayList<>();
        List<ColumnGridComponentBuilder> columnGridList = new ArrayList<>();

        StyleBuilder scheduleYearStyle = obtainStyle(templateStyles, "schedule-year").setHorizontalTextAlignment(HorizontalTextAlignment.LEFT)
                .setPadding(paddingBuilder).setBorder(boxBorderBuilder);
        // The year cell is printed again when a detail row overflows onto a new page, so a
        // continued block still shows its year.
        TextColumnBuilder<String> yearColumn = col.column("yearName", type.stringType()).printWhenDetailOverflows().setStyle(scheduleYearStyle);
        columnList.add(yearColumn);
        columnGridList.add(yearColumn);
        StyleBuilder scheduleMonthStyle = obtainStyle(templateStyles, "schedule-month").setPadding(paddingBuilder)
                .setBorder(boxBorderBuilder);
        TextColumnBuilder<String> monthColumn = col.column("monthName", type.stringType()).setStyle(scheduleMonthStyle);
        columnList.add(monthColumn);
        columnGridList.add(monthColumn);

        // Rows are grouped by year, and the group header is repeated on every page the group
        // spans.
        ColumnGroupBuilder yearGroup = grp.group(yearColumn).reprintHeaderOnEachPage();

        // One width, in report units, serves every column and every header title. With the
        // 13-title header this gives 13 × 38 = 494 across the titles, plus the leading filler.
        int columnWidth = 38;
        boolean showWarnDescription = false;
        List<ComponentBuilder> columnTitleList = new ArrayList<>();
        JRDataSource reportDataSource;
        FieldBuilder<?>[] reportFieldArray;
        // The first matching instanceof wins, so this order matters if one summary type extends
        // another.
        if (summary instanceof MilkingVmsSummary) {
            MilkingVmsSummary milkingVmsSummary = (MilkingVmsSummary) summary;
            MilkingConsumablesDeliveryTable consumablesDeliveryTable = milkingVmsSummary.getConsumablesDeliveryTable();
            prepareOriginalConsumablesAndChemicalsDeliveryMilkingVmsColumns(columnList, columnGridList, columnTitleGroupStyle, scheduleDetailOddStyle, scheduleDetailStyle);
            // This loop runs after the prepare call, so the year and month columns added earlier
            // also get the fixed width. In the fallback branch no width is set.
            for (TextColumnBuilder<String> column : columnList) {
                column.setFixedWidth(columnWidth);
            }

            DeliveryWarnSignMapping warnSignMapping = consumablesDeliveryTable.getWarnSignMapping();
            // Titles are added in the same order as the fields in reportFieldArray below. Keep
            // both lists aligned when adding or removing an entry.
            columnTitleList.add(createTitleWithWarning("summaryReport.liners", warnSignMapping.getLinersOrCartridges(), columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.shortMilkTube", warnSignMapping.getShortMilkTubes(), columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.additionalPulseTube", warnSignMapping.getAdditionalTubes(), columnTitleStyle, columnWidth, templateStyles));
            // Titles given false never show the warning mark, whatever the table contains.
            columnTitleList.add(createTitleWithWarning("summaryReport.disposableFilters", false, columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.vacuumPumpOil", warnSignMapping.getOils(), columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.preMilking", false, columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.postMilking", false, columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.alkaline", false, columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.acid", false, columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.sanitizer", false, columnTitleStyle, columnWidth, templateStyles));
            // This branch has 10 titles, so 3 empty ones are added to reach 13.
            addEmptyTitles(columnTitleList, columnTitleStyle, columnWidth, templateStyles);
            // The note explaining the warning sign is shown only if this table reports a warning.
            showWarnDescription = consumablesDeliveryTable.containsWarning();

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
            // This branch already has 13 titles, so nothing is added.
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
            columnTitleList.add(createTitleWithWarning("summaryReport.alkaline", false, columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.acid", false, columnTitleStyle, columnWidth, templateStyles));
            columnTitleList.add(createTitleWithWarning("summaryReport.sanitizer", false, columnTitleStyle, columnWidth, templateStyles));
            // This branch has 3 titles, so 10 empty ones are added.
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
            // An unknown summary type gets no fields, no titles and no data. The table keeps only
            // the year and month columns, the header holds only the filler, and the warning note
            // is never shown.
            reportDataSource = emptyDataSource();
            reportFieldArray = new FieldBuilder[0];
        }

        // The filler is added before the titles, and the titles follow in list order.
        HorizontalListBuilder tableHeader = cmp.horizontalList().setHeight(90).
                add(cmp.filler());

        for (ComponentBuilder columnTitle : columnTitleList) {
            tableHeader.add(columnTitle);
        }

        // The arrays are sized from the lists, so toArray fills them in place.
        ColumnGridComponentBuilder[] columnGridArray = new ColumnGridComponentBuilder[columnGridList.size()];
        ColumnBuilder<?, ?>[] columnArray = new ColumnBuilder[columnList.size()];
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
        // The warning note has a fixed 20-wide cell holding a 12×12 icon at real size, with no
        // stretching. The text follows in the remaining width.
        ComponentBuilder warnSignDescription = cmp.horizontalList()
                .setPrintWhenExpression(exp.value(showWarnDescription))
                .setPrintInFirstWholeBand(Boolean.TRUE)
                .add(cmp.horizontalList(cmp.image(getClass().getResourceAsStream("/img/alert.png")).setFixedDimension(12, 12).setImageScale(ImageScale.REAL_SIZE).setStretchType(StretchType.NO_STRETCH)).setFixedWidth(20))
                .add(createStyledHtmlText(resourceBundle.getString("consumableReport.warnSign.description"), warnDescriptionTextStyle));

        // The outer report has no data of its own. Its empty data source only drives the detail
        // band that holds the caption, the table and the trailing element. The caption is printed
        // again when that band overflows.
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
        // Matches the longest field list, the 13 milking columns, so every summary type gets a
        // header of the same width.
        int MAX_COLUMNS = 13;
        if (columnTitleList.size() < MAX_COLUMNS) {
            int missingTitles = MAX_COLUMNS - columnTitleList.size();
            for (int i = 0; i < missingTitles; i++) {
                // An empty key with no warning gives a blank cell that takes up one column width.
                columnTitleList.add(createTitleWithWarning("", false, columnTitleStyle, columnWidth, templateStyles));
            }
        }
    }

}
