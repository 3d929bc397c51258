package com.bralador.asq.client.report;
import com.bralador.asq.client.report.beans.PlanCaptionField;
import com.bralador.asq.client.report.beans.PlanGroupField;
import com.bralador.asq.client.report.beans.PlanSubsystemField;
import com.bralador.asq.client.report.beans.PlanTaskField;
import com.bralador.asq.client.report.beans.milking.vms.VmsPlanCaptionField;
import com.bralador.asq.client.report.beans.milking.vms.VmsPlanTaskField;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.base.expression.AbstractSimpleExpression;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.builder.column.ComponentColumnBuilder;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.builder.component.SubreportBuilder;
import net.sf.dynamicreports.report.builder.component.TextFieldBuilder;
import net.sf.dynamicreports.report.builder.component.VerticalListBuilder;
import net.sf.dynamicreports.report.builder.expression.PrintInOddRowExpression;
import net.sf.dynamicreports.report.builder.style.PaddingBuilder;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.builder.style.TemplateStylesBuilder;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;
import net.sf.dynamicreports.report.constant.Rotation;
import net.sf.dynamicreports.report.constant.StretchType;
import net.sf.dynamicreports.report.constant.VerticalTextAlignment;
import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.dynamicreports.report.definition.ReportParameters;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

public class MultipleQuotationMaintenancePlanReport extends AbstractDynamicReport {

    /**
     * Feeds the nested task subreport from the current row's "tasks" field, which holds the list
     * of per-task maps built in maintenancePlanGroupDataSource. Each map becomes one subreport
     * row.
     */
    private class SubreportData extends AbstractSimpleExpression<JRDataSource> {

        private static final long serialVersionUID = 10000L;

        /**
         * The field is declared as a raw List, so the element type cannot be checked here.
         */
        @SuppressWarnings("unchecked")
        @Override
        public JRDataSource evaluate(ReportParameters reportParameters) {
            return new JRMapCollectionDataSource(
                    (Collection<Map<String, ?>>) reportParameters.getValue("tasks"));
        }

    }

    /**
     * Reads the named field of the current row as a String; a non-String value would fail the
     * cast.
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
     * Builds one header row per caption, holding the dates named in fieldNameArray.
     */
    private JRDataSource maintenancePlanHeaderDataSource(
            List<PlanCaptionField> consumablesDeliveryTable, String... fieldNameArray) {
        DRDataSource dataSource = new DRDataSource(fieldNameArray);
        for(PlanCaptionField planCaptionField : consumablesDeliveryTable) {
            List<String> dsValueList = new ArrayList<String>();
            for(String dsFieldName : fieldNameArray) {
                // Each value is appended in the order of fieldNameArray, so the row's columns line
                // up with the field names. A name that no case matches adds no value to the row.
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
            // The array is typed String[] but held as Object[] so toArray fills it with the row's
            // strings in the order of fieldNameArray, matching the column names given to
            // DRDataSource.
            Object[] dsValueArray = new String[dsValueList.size()];
            dataSource.add(dsValueList.toArray(dsValueArray));
        }
        return dataSource;
    }

    /**
     * Builds one plan group: the group name as a grey caption, then a table with one row per
     * non-empty subsystem. The columns are the rotated subsystem caption, the rotated subsystem
     * name and a nested subreport of that subsystem's tasks, sized by visitTypeCount.
     */
    private JasperReportBuilder maintenancePlanGroupSubreport(PlanGroupField planGroupField,
            int visitTypeCount, TemplateStylesBuilder templateStyles) {
        PaddingBuilder paddingBulder = DynamicReports.stl.padding().setLeft(2).setTop(2).setBottom(
                2);
        StyleBuilder greyCaptionStyle = ((StyleBuilder) obtainStyle(templateStyles,
                "grey-caption")).setPadding(paddingBulder);
        StyleBuilder subsystemStyle = ((StyleBuilder) obtainStyle(templateStyles,
                "plan-subsystem")).setTextAlignment(HorizontalTextAlignment.LEFT,
                VerticalTextAlignment.JUSTIFIED).setRotation(Rotation.LEFT);
        // On odd rows the background is white; otherwise the template style applies.
        StyleBuilder subsystemConditionalStyle = ((StyleBuilder) ((StyleBuilder) obtainStyle(
                templateStyles, "plan-subsystem")).addConditionalStyle(
                        DynamicReports.stl.conditionalStyle(new PrintInOddRowExpression()).setBackgroundColor(
                                Color.WHITE))).setTextAlignment(HorizontalTextAlignment.LEFT,
                                        VerticalTextAlignment.JUSTIFIED).setRotation(Rotation.LEFT);
        // On odd rows the text and background are both white.
        StyleBuilder subsystemRectStyle = ((StyleBuilder) ((StyleBuilder) obtainStyle(
                templateStyles, "plan-subsystem-rect")).addConditionalStyle(
                        DynamicReports.stl.conditionalStyle(new PrintInOddRowExpression()).setForegroundColor(
                                Color.WHITE).setBackgroundColor(Color.WHITE))).setTextAlignment(
                                        HorizontalTextAlignment.LEFT, VerticalTextAlignment.JUSTIFIED).setRotation(
                                                Rotation.LEFT);
        // The text is rotated left inside a 20-wide cell that stretches to the row height.
        // Repeated captions are hidden, and the cell is printed again when a row overflows onto
        // the next page.
        ComponentBuilder subSystemCaptionComponent = (VerticalListBuilder) ((VerticalListBuilder) ((VerticalListBuilder) ((VerticalListBuilder) ((VerticalListBuilder) DynamicReports.cmp.centerVertical(
                ((TextFieldBuilder<String>) DynamicReports.cmp.text(new StringFieldExpression(
                        "subsystemCaption")).setStretchType(StretchType.CONTAINER_HEIGHT)).setPrintRepeatedValues(
                                Boolean.FALSE).setStyle(subsystemStyle)).setFixedWidth(20)).setHeight(
                                        60)).setStretchType(StretchType.CONTAINER_HEIGHT)).setPrintWhenDetailOverflows(
                                                Boolean.TRUE)).setStyle(subsystemStyle);
        ComponentColumnBuilder subsystemCaptionColumn = DynamicReports.col.componentColumn(
                subSystemCaptionComponent);
        ComponentBuilder subSystemNameComponent = (VerticalListBuilder) ((VerticalListBuilder) ((VerticalListBuilder) ((VerticalListBuilder) ((VerticalListBuilder) DynamicReports.cmp.centerVertical(
                ((TextFieldBuilder<String>) DynamicReports.cmp.text(new StringFieldExpression(
                        "subsystemName")).setStretchType(StretchType.CONTAINER_HEIGHT)).setRows(2).setStyle(
                                subsystemConditionalStyle)).setFixedWidth(20)).setHeight(
                                        60)).setStretchType(StretchType.CONTAINER_HEIGHT)).setPrintWhenDetailOverflows(
                                                Boolean.TRUE)).setStyle(subsystemRectStyle);
        ComponentColumnBuilder subsystemColumn = DynamicReports.col.componentColumn(
                subSystemNameComponent);
        SubreportBuilder subreport = DynamicReports.cmp.subreport(
                new SubreportDesign(templateStyles, visitTypeCount)).setDataSource(
                        new SubreportData());
        ComponentColumnBuilder subreportColumn = DynamicReports.col.componentColumn(subreport);
        // The field declarations must keep the names used by the data source and expressions; the
        // column order sets the left-to-right layout.
        JasperReportBuilder tableReport = ((JasperReportBuilder) ((JasperReportBuilder) DynamicReports.report().fields(
                DynamicReports.field("subsystemCaption", String.class),
                DynamicReports.field("subsystemName", String.class),
                DynamicReports.field("tasks", List.class))).columns(subsystemCaptionColumn,
                        subsystemColumn, subreportColumn)).setDataSource(
                                maintenancePlanGroupDataSource(planGroupField.getSubsystems()));
        // The group name and the table are stacked vertically with a gap of 1.
        return (JasperReportBuilder) DynamicReports.report().detail(
                DynamicReports.cmp.verticalList().add(
                        createStyledHtmlText(planGroupField.getGroupName(), greyCaptionStyle).setPrintWhenDetailOverflows(
                                Boolean.TRUE)).add(
                                        1, DynamicReports.cmp.horizontalList(
                                                DynamicReports.cmp.subreport(tableReport)))).setDataSource(
                                                        emptyDataSource());
    }

    private JRDataSource maintenancePlanGroupDataSource(
            List<PlanSubsystemField> planSubsystemFields) {
        // These names must match the fields declared in maintenancePlanGroupSubreport and the
        // names read by StringFieldExpression and SubreportData.
        DRDataSource dataSource = new DRDataSource("subsystemCaption", "subsystemName", "tasks");
        // The caption is the same localized string on every row; the caption column hides repeated
        // values, so it shows only where the value changes.
        String subsystemCaption = resourceBundle.getString("summaryReport.subsystem");
        for(PlanSubsystemField planSubsystemField : planSubsystemFields) {
            // Subsystems that report themselves empty get no row, so their caption, name and task
            // subreport are not printed.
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

}
