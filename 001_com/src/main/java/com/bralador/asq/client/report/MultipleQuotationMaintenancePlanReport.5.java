package com.bralador.asq.client.report;
import static net.sf.dynamicreports.report.builder.DynamicReports.cmp;
import static net.sf.dynamicreports.report.builder.DynamicReports.col;
import static net.sf.dynamicreports.report.builder.DynamicReports.grid;
import static net.sf.dynamicreports.report.builder.DynamicReports.stl;

import com.bralador.asq.client.report.beans.ConsumablesDeliveryTable;
import com.bralador.asq.client.report.beans.DeliveryMonthField;
import com.bralador.asq.client.report.beans.DeliveryYearField;
import com.bralador.asq.utils.StringUtils;
import java.util.ArrayList;
import java.util.List;
import net.sf.dynamicreports.report.base.expression.AbstractSimpleExpression;
import net.sf.dynamicreports.report.builder.column.TextColumnBuilder;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.builder.grid.ColumnGridComponentBuilder;
import net.sf.dynamicreports.report.builder.grid.ColumnTitleGroupBuilder;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.builder.style.TemplateStylesBuilder;
import net.sf.dynamicreports.report.constant.ComponentPositionType;
import net.sf.dynamicreports.report.constant.HorizontalImageAlignment;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;
import net.sf.dynamicreports.report.constant.Rotation;
import net.sf.dynamicreports.report.constant.VerticalImageAlignment;
import net.sf.dynamicreports.report.constant.VerticalTextAlignment;
import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.dynamicreports.report.definition.ReportParameters;
import net.sf.jasperreports.engine.JRDataSource;

public class MultipleQuotationMaintenancePlanReport extends AbstractDynamicReport {
    
    /**
     * Bullet cell for one Boolean field. It is an inner class because it reads the outer report's
     * resourceBundle. Each field name passed in must be one of the names declared in
     * originalConsumablesAndChemicalsDeliveryDataSource.
     */
    private class SimpleBulletExpression extends AbstractSimpleExpression<String> {
        private static final long serialVersionUID =10000L;
        private final String fieldName;

        public SimpleBulletExpression(final String fieldName) {
            this.fieldName = fieldName;
        }

        @Override
        public String evaluate(ReportParameters reportParameters) {
            // The field must hold a non-null Boolean, since unboxing a null value throws. A true
            // value prints the localized bullet and false leaves the cell blank.
            Boolean fieldValue = (Boolean) reportParameters.getValue(fieldName);
            return fieldValue ? resourceBundle.getString("summaryReport.bullet") : "";
        }
    }

    /**
     * Builds the milking table. It has 13 bullet columns (1 liner, 5 tube, 1 filter, 1 oil, 2
     * udder hygiene, 3 CIP), so addEmptyColumns appends 2 blank ones. Each column goes into
     * columnList before the title group that holds it is added to columnGridList, and groups are
     * added left to right.
     */
    private void prepareOriginalConsumablesAndChemicalsDeliveryMilkingColumns(List<TextColumnBuilder<String>> columnList,
                                                                              List<ColumnGridComponentBuilder> columnGridList,
                                                                              StyleBuilder columnTitleGroupStyle,
                                                                              StyleBuilder scheduleDetailOddStyle,
                                                                              StyleBuilder scheduleDetailStyle) {
        // Odd and plain styles alternate column by column to stripe the table. Keep the
        // alternation when adding, removing or reordering columns.
        TextColumnBuilder<String> linersOrCartridgesColumn = col
                .column(new SimpleBulletExpression("linersOrCartridges")).setStyle(scheduleDetailOddStyle);
        columnList.add(linersOrCartridgesColumn);

        // Every group, including the blank padding group, uses two title rows, which keeps header
        // heights equal across groups.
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
        // Padding must come last so that it counts every column already added.
        addEmptyColumns(columnList, columnGridList, scheduleDetailStyle, columnTitleGroupStyle);
    }

    /**
     * VMS variant of the milking table. It has only two tube columns and titles the first group
     * with the "summaryReport.liners" key, giving 10 bullet columns, so 5 blank columns are
     * appended. Its striping starts differently after the first column from the plain milking
     * table.
     */
    private void prepareOriginalConsumablesAndChemicalsDeliveryMilkingVmsColumns(List<TextColumnBuilder<String>> columnList,
                                                                                 List<ColumnGridComponentBuilder> columnGridList,
                                                                                 StyleBuilder columnTitleGroupStyle,
                                                                                 StyleBuilder scheduleDetailOddStyle,
                                                                                 StyleBuilder scheduleDetailStyle) {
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
        if (columnList.size() < 15) {
            // Example: the cooling table has 3 columns, so 15 - 3 = 12 blank columns are added.
            int additionalColumns = 15 - columnList.size();
            if (additionalColumns > 0) {
                List<TextColumnBuilder<String>> newColumnList = new ArrayList<>();
                for (int i = 0; i < additionalColumns; i++) {
                    // Blank columns take the caller's plain detail style so their borders and
                    // background match the data cells.
                    TextColumnBuilder<String> column = col.emptyColumn(false, true).setStyle(lastColumnStyle);
                    newColumnList.add(column);
                }
                columnList.addAll(newColumnList);

                // The typed array is needed because titleGroup takes varargs of column builders
                // rather than a List.
                TextColumnBuilder<?>[] newColumnArray = new TextColumnBuilder[newColumnList.size()];
                ColumnTitleGroupBuilder titleGroup = grid
                        .titleGroup("", newColumnList.toArray(newColumnArray))
                        .setTitleStyle(columnTitleGroupStyle).setTitleRows(2);
                columnGridList.add(titleGroup);
            }
        }
    }

    /**
     * Cooling table: only the three tank-cleaning columns, then padding to 15.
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

    /**
     * Produces one row per month of each year, in the order the table returns them. A year with no
     * months adds no rows, and an empty table yields a source with no rows.
     */
    private JRDataSource originalConsumablesAndChemicalsDeliveryDataSource(ConsumablesDeliveryTable consumablesDeliveryTable) {
        // These names are the keys SimpleBulletExpression looks up. The values passed to add below
        // must follow this same order, because DRDataSource matches values to names by position.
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
     * Header cell of fixed width and 90 units height: a 12-unit icon row above 78 units of rotated
     * title text (12 + 78 = 90).
     */
    private ComponentBuilder<?, ?> createTitleWithWarning(String titleTranslationKey, boolean showWarningImage,
                                                          StyleBuilder titleStyle, Integer columnWidth,
                                                          TemplateStylesBuilder templateStyles) {
        StyleBuilder imageStyle = stl.style().setImageAlignment(HorizontalImageAlignment.CENTER,
                        VerticalImageAlignment.MIDDLE)
                .setTextAlignment(HorizontalTextAlignment.CENTER, VerticalTextAlignment.MIDDLE);

        StyleBuilder style = obtainStyle(templateStyles, "schedule-subcaption");

        // Rotation.LEFT turns the title text to run vertically, which lets a long label fit inside
        // a narrow column.
        StyleBuilder rotatedTextStyle =
                (StyleBuilder) obtainStyle(templateStyles, "schedule-subcaption")
                        .setHorizontalTextAlignment(HorizontalTextAlignment.LEFT)
                        .setRotation(Rotation.LEFT);
        // An empty key is used as the text directly instead of being looked up in the bundle, so
        // the header shows no title.
        String titleText = StringUtils.isEmpty(titleTranslationKey) ? titleTranslationKey : resourceBundle.getString(titleTranslationKey);
        // When there is no warning, a filler takes the place of the icon. That keeps the 12-unit
        // row, so titles line up whether or not the warning is shown. The icon resource is read
        // only when showWarningImage is true.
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
}
