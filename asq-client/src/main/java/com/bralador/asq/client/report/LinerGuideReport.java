/*
 * Builds the liner guide report, a portrait A4 document, from a milking quotation, the selected
 * claw, shell, cluster cleaner and liner assets, one highlighted liner and two chart images that
 * are already rendered. The constructor stores these inputs and then runs initializeReport. That
 * method recalculates the quotation, builds a summary with its consumables delivery table, and
 * hands the summary to initReportElements. build() must run after construction. It stacks five
 * subreports in the master detail band: selected components, highlighted liner data, bar chart,
 * bubble chart and comments. Each subreport is a JasperReportBuilder with its own data source, and
 * the compiled report and print are stored through the base class setters.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.milking.LinerModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.beans.milking.MilkingConsumablesDeliveryTable;
import com.bralador.asq.client.report.beans.milking.MilkingSummary;
import com.bralador.asq.client.report.beans.milking.vms.MilkingVmsSummary;
import com.bralador.asq.client.util.ChartHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Liner;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.base.expression.AbstractSimpleExpression;
import net.sf.dynamicreports.report.builder.column.ComponentColumnBuilder;
import net.sf.dynamicreports.report.builder.column.TextColumnBuilder;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.builder.component.HorizontalListBuilder;
import net.sf.dynamicreports.report.builder.component.SubreportBuilder;
import net.sf.dynamicreports.report.builder.style.BorderBuilder;
import net.sf.dynamicreports.report.builder.style.PaddingBuilder;
import net.sf.dynamicreports.report.builder.style.PenBuilder;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.builder.style.TemplateStylesBuilder;
import net.sf.dynamicreports.report.constant.ComponentPositionType;
import net.sf.dynamicreports.report.constant.HorizontalImageAlignment;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;
import net.sf.dynamicreports.report.constant.ImageScale;
import net.sf.dynamicreports.report.constant.PageType;
import net.sf.dynamicreports.report.constant.SplitType;
import net.sf.dynamicreports.report.constant.StretchType;
import net.sf.dynamicreports.report.constant.VerticalImageAlignment;
import net.sf.dynamicreports.report.constant.VerticalTextAlignment;
import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.dynamicreports.report.definition.ReportParameters;
import net.sf.dynamicreports.report.exception.DRException;
import net.sf.jasperreports.engine.JRDataSource;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

/**
 * Liner guide report functionality implementation.
 *
 */

@Slf4j
public class LinerGuideReport extends AbstractDynamicReport {

    /**
     * Min width of product name column.
     */
    private final static int PRODUCT_NAME_COLUMN_MIN_WIDTH = 150;

    /**
     * Min width of warning sign column.
     */
    private final static int WARN_SIGN_COLUMN_MIN_WIDTH = 14;

    /**
     * Min height of table row.
     */
    private final static int TABLE_ROW_MIN_HEIGHT = 16;

    /**
     * It holds current MilkingQuotation object.
     */
    private final MilkingQuotation milkingQuotation;

    /**
     * Selected claw asset.
     */
    private final AssetModel clawAssetModel;

    /**
     * Selected shell asset.
     */
    private final AssetModel shellAssetModel;

    /**
     * Selected cluster cleaner asset.
     */
    private final AssetModel clusterCleanerAssetModel;

    /**
     * Selected liner asset.
     */
    private final AssetModel linerAssetModel;
    /**
     * Selected liner showing in chart.
     */
    private final LinerModel highlightedLiner;

    /**
     * List of all ReportDataHolder objects.
     */
    private final List<ReportDataHolder> reportDataList = new ArrayList<>();

    /**
     * List of all ReportElements with report data.
     */
    private final List<ReportElement> allReportElementList = new ArrayList<>();

    /**
     * Screenshot of bar chart.
     */
    private final BufferedImage barChartImage;

    /**
     * Screenshot of bubble chart.
     */
    private final BufferedImage bubbleChartImage;

    /**
     * Every field is final and assigned here, and initializeReport is called only after all of
     * them are set, because it reads milkingQuotation.
     */
    public LinerGuideReport(final QuotationModel originalQuotation,
                            final AssetModel clawAssetModel,
                            final AssetModel shellAssetModel,
                            final AssetModel clusterCleanerAssetModel,
                            final AssetModel linerAssetModel,
                            final LinerModel highlightedLiner,
                            final BufferedImage barChartImage,
                            final BufferedImage bubbleChartImage) {
        // The report is fixed to portrait orientation and the liner guide type, and uses the
        // current user's locale. The inherited resourceBundle and locale that later methods use
        // come from this base constructor call.
        super(Report.ORIENTATION.PORTRAIT, Report.REPORT_TYPE.LINER_GUIDE_REPORT, AsqLocale.getUserAsqLocale());

        // The cast throws ClassCastException when the given quotation is not a MilkingQuotation,
        // so only milking quotations can produce this report.
        this.milkingQuotation = (MilkingQuotation) originalQuotation;
        this.clawAssetModel = clawAssetModel;
        this.shellAssetModel = shellAssetModel;
        this.clusterCleanerAssetModel = clusterCleanerAssetModel;
        this.linerAssetModel = linerAssetModel;
        this.highlightedLiner = highlightedLiner;
        this.barChartImage = barChartImage;
        this.bubbleChartImage = bubbleChartImage;

        // Initialization runs inside the constructor, so the summary data exists before build() is
        // ever called.
        initializeReport();
    }

    /**
     * Initialization of a LinerGuideReport class fields.
     */
    private void initializeReport() {

        // The maintenance plan's parameters are refreshed before calculateQuotation below, so the
        // recalculation runs on the refreshed values rather than on earlier ones.
        MaintenancePlan maintenancePlan = milkingQuotation.getMaintenancePlan();
        maintenancePlan.actualizeMaintenanceParameters();

        // Recalculated on every report construction, so the summary and delivery table below read
        // freshly computed figures.
        milkingQuotation.calculateQuotation();  // recalculate the quotation model
        // The flag is set after calculateQuotation has returned, so it applies to calls made from
        // here on, such as fillDetails below, and not to the recalculation just done.
        milkingQuotation.setCalculateLinersAndTubesSeparately(true);

        MilkingSummary reportSummary;
        // Voluntary milking quotations get the VMS summary subclass and all others get the plain
        // MilkingSummary. Both are used through the MilkingSummary type afterwards.
        if (milkingQuotation.isVoluntary()) {
            reportSummary = new MilkingVmsSummary();
        } else {
            reportSummary = new MilkingSummary();
        }
        // The summary needs both the quotation and the localized bundle before its delivery table
        // is fetched and filled.
        reportSummary.setQuotation(milkingQuotation);
        reportSummary.setResourceBundle(resourceBundle);

        // The delivery table comes from the summary, but it is given the same quotation and bundle
        // separately. fillDetails must come after both setters, because it fills the table from
        // them.
        MilkingConsumablesDeliveryTable consumablesDeliveryTable = reportSummary.getConsumablesDeliveryTable();
        consumablesDeliveryTable.setQuotation(milkingQuotation);
        consumablesDeliveryTable.setResourceBundle(resourceBundle);
        consumablesDeliveryTable.fillDetails();

        // Exactly one holder is added, so the loop below yields a one-element list.
        reportDataList.add(new ReportDataHolder(reportSummary));

        // collecting all ReportElements with data into single list
        for (ReportDataHolder dataHolder : reportDataList) {
            // Only each holder's summary becomes a report element. For the single holder above,
            // this produces a list of size 1.
            allReportElementList.add(dataHolder.getSummary());
        }

        // Preparation of the report to output
        ReportElement[] allReportElementArray = new ReportElement[allReportElementList.size()];
        // The array is presized to the list's length, so toArray fills it in place. A one-element
        // array reaches the base class's initReportElements.
        initReportElements(allReportElementList.toArray(allReportElementArray));
    }

    /**
     * Main function of the class.
     */
    @Override
    @SuppressWarnings({"CPD-START"})
    public void build() {
        // Template styles are loaded once and passed to every subreport builder. Each builder is
        // called exactly once, in the order the sections appear on the page.
        log.debug("build()");

        // Getting report's styles
        final TemplateStylesBuilder templateStyles = loadTemplateStyles();

        // Getting style for footer of the report
        final StyleBuilder footerStyle = obtainStyle(templateStyles, "report-footer");

        // Subreport with selected components
        final SubreportBuilder componentsSubreport = cmp
                .subreport(componentsSubreport(templateStyles));

        // Subreport with consumables fields
        final SubreportBuilder consumablesSubreport = cmp
                .subreport(consumablesSubreport(templateStyles));

        // Subreport with liner's barChart diagram
        final SubreportBuilder barChartSubreport = cmp
                .subreport(barChartSubreport(templateStyles));

        // Subreport with liner's bubbleChart diagram
        final SubreportBuilder bubbleChartSubreport = cmp
                .subreport(bubbleChartSubreport(templateStyles));

        // Subreport with comments section field
        final SubreportBuilder commentsSubreport = cmp
                .subreport(commentsSectionSubreport(templateStyles));

        // Setting page number of the report
        final ComponentBuilder footerComponent = cmp.verticalList().add(cmp.pageXofY().setStyle(footerStyle));

        // Build final report from components
        JasperReportBuilder report = report()
                .setPageFormat(PageType.A4)
                .title() // Leave place for Title
                .pageHeader(prepareReportTitle("linerGuideReport.title1", "linerGuideReport.title2", templateStyles))
                .detail(
                        cmp.verticalList()
                                .add(2, componentsSubreport)
                                .add(2, consumablesSubreport)
                                .add(2, barChartSubreport)
                                .add(2, bubbleChartSubreport)
                                .add(2, commentsSubreport))
                .pageFooter(footerComponent)
                .setLocale(locale.toLocale())
                .setDataSource(emptyDataSource());

        // The print is produced only after the report compiles. A DRException from either call
        // skips the remaining setter and leaves it at its previous value.
        try {
            setJasperReport(report.toJasperReport());
            setJasperPrint(report.toJasperPrint());
        } catch (DRException ex) {
            // The failure is only logged and is not rethrown, so callers of build() get no signal
            // that the report is missing.
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * Build subreport with selected object and it's components info.
     *
     * @param templateStyles - report's styles
     */
    private JasperReportBuilder componentsSubreport(final TemplateStylesBuilder templateStyles) {

        // Style of box-paddings
        PaddingBuilder paddingTopBottom = stl.padding()
                .setLeft(2)
                .setTop(2)
                .setBottom(2);

        // Style of caption
        StyleBuilder cyanCaptionStyle = obtainStyle(templateStyles, "cyan-caption");
        // The caption style returned by obtainStyle is changed in place to get 2-point left, top
        // and bottom padding before the caption uses it.
        cyanCaptionStyle.setPadding(paddingTopBottom);

        // Caption of this subreport section
        HorizontalListBuilder caption = cmp.horizontalList().add(createStyledHtmlText(
                resourceBundle.getString("linerGuideReport.selectedComponents"), cyanCaptionStyle)
                .setPrintWhenDetailOverflows(Boolean.TRUE));

        // Prepare a list with components subreports
        final List<ComponentBuilder> subreports = new ArrayList<>();

        // A component subreport is added only when the asset exists and has a component. This
        // guard is what lets componentDataSource read the component without a null check. Sections
        // appear in the order claw, shell, cluster cleaner. If none qualify, only the caption is
        // printed.
        if (clawAssetModel != null && clawAssetModel.getComponent() != null) {
            subreports.add(cmp.subreport(componentSubreport(templateStyles, clawAssetModel)));
        }

        // Uses the same guard as the claw asset, so a shell without a selected component is left
        // out.
        if (shellAssetModel != null && shellAssetModel.getComponent() != null) {
            subreports.add(cmp.subreport(componentSubreport(templateStyles, shellAssetModel)));
        }

        // Uses the same guard as the claw asset. The section list can therefore hold zero to three
        // tables.
        if (clusterCleanerAssetModel != null && clusterCleanerAssetModel.getComponent() != null) {
            subreports.add(cmp.subreport(componentSubreport(templateStyles, clusterCleanerAssetModel)));
        }

        // Prepare an array for report builder
        ComponentBuilder[] subreportComponents = new ComponentBuilder[subreports.size()];

        // Build report from components
        return report()
                .detail(cmp.verticalList()
                        .add(caption)
                        .add(subreports.toArray(subreportComponents)))
                .setDataSource(emptyDataSource());
    }

    /**
     * Build subreport with component that need to be replaced or info about compatibility with object.
     *
     * @param assetModel - object which components will be printed
     * @param templateStyles - report's styles
     * @return - base class for report and sub-report objects
     */
    private JasperReportBuilder componentSubreport(final TemplateStylesBuilder templateStyles, final AssetModel assetModel) {

        // Style of first category
        PaddingBuilder paddingBuilder = stl.padding()
                .setLeft(2)
                .setTop(2)
                .setBottom(2);
        // Grey caption style for the subsystem name in the page header, padded 2 points on the
        // left, top and bottom.
        final StyleBuilder greyCaptionStyle = obtainStyle(templateStyles, "grey-caption");
        greyCaptionStyle.setPadding(paddingBuilder);

        // Style of first table
        paddingBuilder = stl.padding()
                .setLeft(2)
                .setTop(5)
                .setBottom(5);
        // Column titles get taller 5-point top and bottom padding than the data rows, which have 2
        // points.
        final StyleBuilder tableHeaderStyle = obtainStyle(templateStyles, "visit-column-caption");
        tableHeaderStyle.setPadding(paddingBuilder);

        // A thin white pen is used as the top and bottom border of every row, so adjacent cyan
        // rows show a white separating line.
        PenBuilder whiteThinLine = stl.penThin()
                .setLineColor(Color.WHITE);

        // Only the top and bottom pens are set, so rows have no vertical borders.
        BorderBuilder borderBuilder = stl.border()
                .setBottomPen(whiteThinLine)
                .setTopPen(whiteThinLine);

        paddingBuilder = stl.padding()
                .setLeft(2)
                .setTop(2)
                .setBottom(2);

        // The row style is used both as the column style of the table and as the style of the
        // warning-image cell. This keeps the icon column's background the same as the text
        // columns.
        StyleBuilder tableRowStyle = obtainStyle(templateStyles, "cyan-row");
        tableRowStyle.setPadding(paddingBuilder);
        tableRowStyle.setBorder(borderBuilder);

        // The image and text are aligned left and centered vertically, so the alert icon sits at
        // the middle of a row taller than its minimum height.
        StyleBuilder imageStyle = stl.style()
                .setImageAlignment(HorizontalImageAlignment.LEFT, VerticalImageAlignment.MIDDLE)
                .setTextAlignment(HorizontalTextAlignment.LEFT, VerticalTextAlignment.MIDDLE);

        // Columns of the table
        final TextColumnBuilder<String> articleNumberColumn = col.column(resourceBundle.getString("linerGuideReport.articleNumber"),
                "articleNumber", type.stringType())
                .printWhenDetailOverflows()
                .setMinHeight(TABLE_ROW_MIN_HEIGHT);

        // The product-name column gets a minimum width of 150 so that names are not squeezed by
        // the other columns. It reads the componentName field.
        final TextColumnBuilder<String> componentNameColumn = col.column(resourceBundle.getString("linerGuideReport.productName"),
                "componentName", type.stringType())
                .printWhenDetailOverflows()
                .setMinWidth(PRODUCT_NAME_COLUMN_MIN_WIDTH)
                .setMinHeight(TABLE_ROW_MIN_HEIGHT);

        // The alert icon is wrapped in two vertical centering containers that stretch to the row
        // height. The print-when condition sits on the inner container, so the icon is hidden when
        // warnSign is false. The outer cell still prints with the row style, so the background
        // stays.
        final ComponentBuilder cellWithImage = cmp
                .centerVertical(cmp.centerVertical(cmp.image(getClass().getResource("/img/alert.png"))
                        .setStretchType(StretchType.CONTAINER_HEIGHT)
                        .setStyle(imageStyle))
                        .setStretchType(StretchType.CONTAINER_HEIGHT)
                        .setPrintWhenExpression(new WarnSignExpression())
                )
                .setStretchType(StretchType.CONTAINER_HEIGHT)
                .setPrintWhenDetailOverflows(Boolean.TRUE)
                .setStyle(tableRowStyle);


        // The icon column has an empty title and a minimum width of 14, just wide enough for the
        // small warning sign.
        final ComponentColumnBuilder warnImgColumn = col.componentColumn("", cellWithImage)
                .setMinWidth(WARN_SIGN_COLUMN_MIN_WIDTH)
                .setMinHeight(TABLE_ROW_MIN_HEIGHT);

        // Build table from components
        return report()
                .pageHeader(cmp.text(assetModel.getSubsystem()
                        .getName())
                        .setStyle(greyCaptionStyle)
                        .removeLineWhenBlank())
                .columns(articleNumberColumn, componentNameColumn, warnImgColumn)
                .fields(field("warnSign", Boolean.class))
                .setColumnStyle(tableRowStyle)
                .setColumnTitleStyle(tableHeaderStyle)
                .setDataSource(componentDataSource(assetModel));
    }

    /**
     * Get component of the table and define true if it need to be replaced.
     *
     * @param assetModel - object which components will be printed
     * @return - a JRDataSource object
     */
    private JRDataSource componentDataSource(final AssetModel assetModel) {

        // The component is non-null here only because componentsSubreport checks getComponent()
        // before calling this method.
        final Component component = assetModel.getComponent();
        // These field names must match the column field names in componentSubreport and the
        // declared warnSign field. A mismatch would make the columns or the expression find no
        // value.
        final DRDataSource dataSource = new DRDataSource("articleNumber", "componentName", "warnSign");
        // Exactly one row is added. warnSign is true when the component is not in the asset's
        // compatible item list, so a claw missing from that list is shown with the alert icon.
        // contains relies on the component's equals.
        dataSource.add(component.getArticleNumber(), component.getName(), !assetModel.getAssetItemList()
                .getCompatibleAssetItems()
                .contains(component));

        // Each asset table therefore always has exactly one data row.
        return dataSource;
    }

    /**
     * Build subreport with consumables parameters and recommendations.
     *
     * @param templateStyles - report's styles
     */
    private JasperReportBuilder consumablesSubreport(final TemplateStylesBuilder templateStyles) {

        // Style of box-paddings
        PaddingBuilder paddingTopBottom = stl.padding()
                .setLeft(2)
                .setTop(2)
                .setBottom(2);

        // Style of caption
        StyleBuilder cyanCaptionStyle = obtainStyle(templateStyles, "cyan-caption");
        // The same in-place padding is applied as in componentsSubreport, this time for the
        // highlighted-liner caption.
        cyanCaptionStyle.setPadding(paddingTopBottom);

        // Caption of this subreport section
        HorizontalListBuilder caption = cmp.horizontalList().add(createStyledHtmlText(
                resourceBundle.getString("linerGuideReport.highlightedLiner"), cyanCaptionStyle)
                .setPrintWhenDetailOverflows(Boolean.TRUE));

        // Prepare a list with components subreports
        final List<ComponentBuilder> subreports = new ArrayList<>();

        // Both liner tables are added together, and only when a highlighted liner with a Liner
        // entity exists. This check is what lets the data sources read the liner without null
        // checks. Otherwise only the caption prints.
        if (highlightedLiner != null && highlightedLiner.getLiner() != null) {
            // The info table comes first and the replacement-interval table second. The two are
            // spaced 2 points apart by the add call below.
            subreports.add(cmp.subreport(consumableInfoSubreport(templateStyles, highlightedLiner)));
            subreports.add(cmp.subreport(consumableReplacementSubreport(templateStyles, highlightedLiner)));
        }

        // Prepare an array for report builder
        ComponentBuilder[] subreportComponents = new ComponentBuilder[subreports.size()];

        // Build report from components
        return report()
                .detail(cmp.verticalList()
                        .add(caption)
                        .add(2, subreports.toArray(subreportComponents)))
                .setDataSource(emptyDataSource());
    }

    /**
     * Build subreport with consumable info.
     *
     * @param linerModel - liner model from asset liner list
     * @param templateStyles - report's styles
     * @return - base class for report and sub-report objects
     */
    private JasperReportBuilder consumableInfoSubreport(final TemplateStylesBuilder templateStyles, final LinerModel linerModel) {

        // Style of first category
        PaddingBuilder paddingBuilder = stl.padding()
                .setLeft(2)
                .setTop(2)
                .setBottom(2);
        final StyleBuilder greyCaptionStyle = obtainStyle(templateStyles, "grey-caption");
        greyCaptionStyle.setPadding(paddingBuilder);

        // Style of first table
        paddingBuilder = stl.padding()
                .setLeft(2)
                .setTop(5)
                .setBottom(5);
        // Title and row styles follow the same padding and white-border scheme as the component
        // tables, so both sections look alike.
        final StyleBuilder tableHeaderStyle = obtainStyle(templateStyles, "visit-column-caption");
        tableHeaderStyle.setPadding(paddingBuilder);

        PenBuilder whiteThinLine = stl.penThin().setLineColor(Color.WHITE);
        BorderBuilder borderBuilder = stl.border().setBottomPen(whiteThinLine).setTopPen(whiteThinLine);
        paddingBuilder = stl.padding().setLeft(2).setTop(2).setBottom(2);

        StyleBuilder tableRowStyle = obtainStyle(templateStyles, "cyan-row");
        tableRowStyle.setPadding(paddingBuilder);
        tableRowStyle.setBorder(borderBuilder);

        // Columns of the table
        final TextColumnBuilder<String> articleNumberColumn = col.column(resourceBundle.getString("linerGuideReport.articleNumber"),
                "articleNumber", type.stringType())
                .printWhenDetailOverflows()
                .setMinHeight(TABLE_ROW_MIN_HEIGHT);

        // Despite the variable name, this column shows the liner's name through the consumableName
        // field.
        final TextColumnBuilder<String> componentNameColumn = col.column(resourceBundle.getString("linerGuideReport.productName"),
                "consumableName", type.stringType())
                .printWhenDetailOverflows()
                .setMinWidth(PRODUCT_NAME_COLUMN_MIN_WIDTH)
                .setMinHeight(TABLE_ROW_MIN_HEIGHT);

        // The description column shares the 150 minimum width with the product-name column.
        // Together they take most of the table width.
        final TextColumnBuilder<String> descriptionColumn = col.column(resourceBundle.getString("linerGuideReport.description"),
                "description", type.stringType())
                .printWhenDetailOverflows()
                .setMinWidth(PRODUCT_NAME_COLUMN_MIN_WIDTH)
                .setMinHeight(TABLE_ROW_MIN_HEIGHT);

        // Build table from components
        return report()
                .columns(articleNumberColumn, componentNameColumn, descriptionColumn)
                .setColumnStyle(tableRowStyle)
                .setColumnTitleStyle(tableHeaderStyle)
                .setDataSource(consumableInfoDataSource(linerModel));
    }

    /**
     * Prepare a JRDataSource with preview of new values for consumables table.
     *
     * @param linerModel - liner model from asset liner list
     * @return - JRDataSource object from specified source
     */
    private JRDataSource consumableInfoDataSource(final LinerModel linerModel) {

        // The liner is non-null here because consumablesSubreport checks getLiner() first.
        final Liner liner = linerModel.getLiner();

        // One row holding the liner's consumable article number, name and description. The field
        // names match the three columns of consumableInfoSubreport.
        final DRDataSource dataSource = new DRDataSource("articleNumber", "consumableName", "description");
        dataSource.add(liner.getConsumableArticleNumber(), liner.getName(), liner.getDescription());

        return dataSource;
    }

    /**
     * Build subreport with consumable info.
     *
     * @param linerModel - liner model from asset liner list
     * @param templateStyles - report's styles
     */
    private JasperReportBuilder consumableReplacementSubreport(final TemplateStylesBuilder templateStyles, final LinerModel linerModel) {

        // Style of first category
        PaddingBuilder paddingBuilder = stl.padding()
                .setLeft(2)
                .setTop(2)
                .setBottom(2);
        final StyleBuilder greyCaptionStyle = obtainStyle(templateStyles, "grey-caption");
        greyCaptionStyle.setPadding(paddingBuilder);

        // Style of first table
        paddingBuilder = stl.padding()
                .setLeft(2)
                .setTop(5)
                .setBottom(5);
        final StyleBuilder tableHeaderStyle = obtainStyle(templateStyles, "visit-column-caption");
        tableHeaderStyle.setPadding(paddingBuilder);

        PenBuilder whiteThinLine = stl.penThin().setLineColor(Color.WHITE);
        BorderBuilder borderBuilder = stl.border().setBottomPen(whiteThinLine).setTopPen(whiteThinLine);
        paddingBuilder = stl.padding().setLeft(2).setTop(2).setBottom(2);

        StyleBuilder tableRowStyle = obtainStyle(templateStyles, "cyan-row");
        tableRowStyle.setPadding(paddingBuilder);
        tableRowStyle.setBorder(borderBuilder);

        // Columns of the table
        final TextColumnBuilder<String> articleNumberColumn = col.column(resourceBundle.getString("linerGuideReport.recommendedReplaceIntervalDays"),
                "recommendedReplaceIntervalDays", type.stringType())
                .printWhenDetailOverflows()
                .setMinHeight(TABLE_ROW_MIN_HEIGHT);

        // Despite the variable names, the first column shows the recommended interval in days and
        // this one the interval in milkings. Both are string columns, so their values are
        // converted with String.valueOf in the data source.
        final TextColumnBuilder<String> componentNameColumn = col.column(resourceBundle.getString("linerGuideReport.recommendedReplaceIntervalMilkings"),
                "recommendedReplaceIntervalMilkings", type.stringType())
                .printWhenDetailOverflows()
                .setMinHeight(TABLE_ROW_MIN_HEIGHT);

        // Build table from components
        return report()
                .columns(articleNumberColumn, componentNameColumn)
                .setColumnStyle(tableRowStyle)
                .setColumnTitleStyle(tableHeaderStyle)
                .setDataSource(consumableReplacementDataSource(linerModel));
    }

    /**
     * Prepare a JRDataSource with preview of new values for consumables table.
     *
     * @param linerModel - liner model from asset liner list
     * @return - JRDataSource object from specified source
     */
    private JRDataSource consumableReplacementDataSource(final LinerModel linerModel) {

        // The liner is guaranteed non-null by the same guard in consumablesSubreport.
        final Liner liner = linerModel.getLiner();

        // The milking units count is looked up by its parameter name in the quotation. It decides
        // whether an hourly interval can be calculated.
        BigDecimal milkingUnitsCount = milkingQuotation.getParameterValue("Param Number Of Milking Units");
        // Zero hours is the fallback. When Utils.isMilkingUnitsCount rejects the count, the day
        // calculation below receives zero instead of a computed interval.
        BigDecimal exchangeIntervalInHours = BigDecimal.ZERO;
        if (Utils.isMilkingUnitsCount(milkingUnitsCount)) {
            // The hourly interval is computed from the selected liner asset field, not from the
            // highlighted liner's model, together with the highlighted liner entity.
            exchangeIntervalInHours = milkingQuotation.getMilkingCalculator().
                    calculateLinerExchangeIntervalInHours(linerAssetModel, liner);
        }
        // Days are always computed, whether the hours came from the calculator or from the zero
        // fallback.
        BigDecimal exchangeIntervalInDays = milkingQuotation.getMilkingCalculator().
                calculateLinerExchangeIntervalInDays(liner, exchangeIntervalInHours);

        final DRDataSource dataSource = new DRDataSource("recommendedReplaceIntervalDays", "recommendedReplaceIntervalMilkings");
        // The days column shows the calculated BigDecimal as text. The milkings column shows the
        // liner's own replace frequency directly, not a calculated value.
        dataSource.add(String.valueOf(exchangeIntervalInDays), String.valueOf(liner.getLinerReplaceFrequency()));

        return dataSource;
    }

    /**
     * Build subreport with liner's barChart diagram.
     *
     * @param templateStyles - report's styles
     */
    private JasperReportBuilder barChartSubreport(TemplateStylesBuilder templateStyles) {

        // An Object that represents an JasperReport instance
        JasperReportBuilder result = report().setDataSource(emptyDataSource());

        // result already has an empty data source, so an IOException still returns a valid, empty
        // subreport instead of null. This lets build() add it unconditionally.
        try {

            // Style of box-paddings
            PaddingBuilder paddingTopBottom = stl.padding()
                    .setLeft(2)
                    .setTop(2)
                    .setBottom(2);

            // Style of caption
            StyleBuilder cyanCaptionStyle = obtainStyle(templateStyles, "cyan-caption");
            cyanCaptionStyle.setPadding(paddingTopBottom);

            // Caption of this subreport section
            HorizontalListBuilder caption = cmp.horizontalList().add(createStyledHtmlText(
                    resourceBundle.getString("linerGuideReport.barGraph"), cyanCaptionStyle)
                    .setPrintInFirstWholeBand(true));

            // The pre-rendered bar chart is encoded as PNG into a stream. This encoding is the
            // step that can throw IOException.
            final InputStream is = ChartHelper.bufferedImageToInputStream(barChartImage, "png");

            // The image is 575 wide at real size and floats below the caption. SplitType.PREVENT
            // keeps the caption and chart together rather than splitting the detail band across a
            // page break.
            result = result
                    .detail(cmp.verticalList()
                            .add(caption)
                            .add(cmp.image(is)
                                    .setPositionType(ComponentPositionType.FLOAT)
                                    .setWidth(575)
                                    .setImageScale(ImageScale.REAL_SIZE)
                                    .setStretchType(StretchType.CONTAINER_HEIGHT)))
                    .setDetailSplitType(SplitType.PREVENT);

        } catch (IOException ex) {
            // Only logged. The report then prints without the bar chart section content.
            log.error(ex.getMessage(), ex);
        }

        return result;
    }

    /**
     * Build subreport with liner's bubbleChart diagram.
     *
     * @param templateStyles - report's styles
     */
    private JasperReportBuilder bubbleChartSubreport(TemplateStylesBuilder templateStyles) {

        // An Object that represents an JasperReport instance
        JasperReportBuilder result = report().setDataSource(emptyDataSource());

        // This method mirrors barChartSubreport for the bubble chart image. It starts from an
        // empty subreport, so a failure still returns a usable builder.
        try {

            // Style of box-paddings
            PaddingBuilder paddingTopBottom = stl.padding()
                    .setLeft(2)
                    .setTop(2)
                    .setBottom(2);

            // Style of caption
            StyleBuilder cyanCaptionStyle = obtainStyle(templateStyles, "cyan-caption");
            cyanCaptionStyle.setPadding(paddingTopBottom);

            // Caption of this subreport section
            HorizontalListBuilder caption = cmp.horizontalList().add(createStyledHtmlText(
                    resourceBundle.getString("linerGuideReport.bubbleGraph"), cyanCaptionStyle)
                    .setPrintInFirstWholeBand(true));

            // The bubble chart image is PNG-encoded here, and this is the only call in the method
            // that can throw IOException.
            final InputStream is = ChartHelper.bufferedImageToInputStream(bubbleChartImage, "png");

            // The bubble chart uses the same 575 width, real-size scaling and split prevention as
            // the bar chart, so both charts look alike on the page.
            result = result
                    .detail(cmp.verticalList()
                            .add(caption)
                            .add(cmp.image(is)
                                    .setPositionType(ComponentPositionType.FLOAT)
                                    .setWidth(575)
                                    .setImageScale(ImageScale.REAL_SIZE)
                                    .setStretchType(StretchType.CONTAINER_HEIGHT)))
                    .setDetailSplitType(SplitType.PREVENT);


        } catch (IOException ex) {
            // On failure the bubble chart section is dropped after logging, and the rest of the
            // report still builds.
            log.error(ex.getMessage(), ex);
        }

        return result;
    }

    /**
     * Object to determine whether to show warning sign or not.
     */
    private class WarnSignExpression extends AbstractSimpleExpression<Boolean> {

        /**
         * Fixed serialization version for this expression class.
         */
        private static final long serialVersionUID = 1L;

        @Override
        public Boolean evaluate(final ReportParameters reportParameters) {
            // Reads the per-row warnSign value that componentSubreport declares with fields(). It
            // returns true only for components outside the compatible list, and that controls
            // whether the alert icon prints.
            return reportParameters.getValue("warnSign");
        }
    }

    /**
     * Filling model for report.
     */
    private class ReportDataHolder {

        /**
         * Each holder wraps one report element. initializeReport creates one holder per summary
         * and gathers their summaries into the element list.
         */
        private ReportElement summary;

        public ReportDataHolder(ReportElement summary) {
            this.summary = summary;
        }

        public ReportElement getSummary() {
            return summary;
        }

        public void setSummary(ReportElement summary) {
            this.summary = summary;
        }
    }
}
