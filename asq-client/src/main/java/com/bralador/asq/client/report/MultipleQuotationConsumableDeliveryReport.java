/*
 * Builds a consumable delivery report for one or more quotations with the DynamicReports library,
 * and keeps the compiled Jasper report and its filled print. The nested Builder creates the
 * instance around a quotation list. Calling build() then turns each milking, cooling or feeding
 * quotation into header beans, and for milking and cooling also into delivery summary beans, all
 * filled from the shared resource bundle. The summaries' type trees are merged by type name and
 * subtype name into one tree. That tree becomes nested subreports: one per type and one table per
 * subtype, each table fed by its own DRDataSource of product rows. The outer report and its
 * section subreports all run on emptyDataSource(), so quotation data reaches the layout only
 * through these Java-built components and the per-subtype sources.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.beans.ReportHeader;
import com.bralador.asq.client.report.beans.consumables.ConsumableDetailsField;
import com.bralador.asq.client.report.beans.consumables.CoolingDeliverySummary;
import com.bralador.asq.client.report.beans.consumables.DeliverySummary;
import com.bralador.asq.client.report.beans.consumables.DeliverySummaryTable;
import com.bralador.asq.client.report.beans.consumables.MilkingDeliverySummary;
import com.bralador.asq.client.report.beans.consumables.ProductField;
import com.bralador.asq.client.report.beans.consumables.SubTypeField;
import com.bralador.asq.client.report.beans.consumables.TypeField;
import com.bralador.asq.client.report.beans.consumables.VmsDeliverySummary;
import com.bralador.asq.client.report.beans.cooling.CoolingReportHeader;
import com.bralador.asq.client.report.beans.feeding.FeedingReportHeader;
import com.bralador.asq.client.report.beans.milking.MilkingReportHeader;
import com.bralador.asq.client.report.beans.milking.vms.MilkingVmsReportHeader;
import com.bralador.asq.client.transfer.MultipleQuotationConsumableDeliveryExporter;
import com.bralador.asq.client.transfer.ReportTxtExporter;
import com.bralador.asq.utils.CollectionUtils;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.base.expression.AbstractSimpleExpression;
import net.sf.dynamicreports.report.builder.column.ComponentColumnBuilder;
import net.sf.dynamicreports.report.builder.column.TextColumnBuilder;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.builder.component.HorizontalListBuilder;
import net.sf.dynamicreports.report.builder.component.SubreportBuilder;
import net.sf.dynamicreports.report.builder.component.VerticalListBuilder;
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
import net.sf.dynamicreports.report.constant.StretchType;
import net.sf.dynamicreports.report.constant.VerticalImageAlignment;
import net.sf.dynamicreports.report.constant.VerticalTextAlignment;
import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.dynamicreports.report.definition.ReportParameters;
import net.sf.dynamicreports.report.exception.DRException;
import net.sf.jasperreports.engine.JRDataSource;

import static net.sf.dynamicreports.report.builder.DynamicReports.cmp;
import static net.sf.dynamicreports.report.builder.DynamicReports.col;
import static net.sf.dynamicreports.report.builder.DynamicReports.exp;
import static net.sf.dynamicreports.report.builder.DynamicReports.field;
import static net.sf.dynamicreports.report.builder.DynamicReports.report;
import static net.sf.dynamicreports.report.builder.DynamicReports.stl;
import static net.sf.dynamicreports.report.builder.DynamicReports.type;

/**
 * Report over several quotations. The constructor is private, so instances come only from Builder,
 * and the Jasper layout exists only after build() has run.
 */
@Slf4j
public class MultipleQuotationConsumableDeliveryReport extends AbstractDynamicReport {

    /**
     * Edge length of the alert icon, used both in the legend under the tables and in each table's
     * warning column.
     */
    private static final int IMAGE_SIZE_PIXELS = 12;
    /**
     * Fixed width of the legend's icon box; with the 12-pixel icon this leaves 8 pixels before the
     * description text.
     */
    private static final int WARN_SIGN_DESCRIPTION_WIDTH = 20;
    /**
     * Minimum width of the warning column; 14 leaves 2 pixels beside the 12-pixel icon.
     */
    private static final int WARN_SIGN_COLUMN_MIN_WIDTH = 14;
    private static final int PRODUCT_NAME_COLUMN_MIN_WIDTH = 280;
    /**
     * Minimum height applied to every table column, so rows keep room for the icon.
     */
    private static final int TABLE_ROW_MIN_HEIGHT = 16;
    private static final int WARN_DESCRIPTION_FONT_SIZE = 8;

    /**
     * Quotations in the order they are rendered. The list passed to newMultiQuotationReport is
     * kept as given, so later changes by the caller show up in the next build().
     */
    private final List<QuotationModel> quotations;

    private MultipleQuotationConsumableDeliveryReport(List<QuotationModel> quotations) {
        // Orientation, report type and the current user's locale are fixed at construction; the
        // locale later also sets the Jasper report locale.
        super(Report.ORIENTATION.PORTRAIT, Report.REPORT_TYPE.MULTIPLE_QUOTATION_CONSUMABLE_DELIVERY_REPORT, AsqLocale.getUserAsqLocale());
        this.quotations = quotations;
    }

    /**
     * Returns the stored list itself, the same one the text exporter reads.
     */
    public List<QuotationModel> getQuotations() {
        return quotations;
    }

    @Override
    public ReportTxtExporter getTxtExporter(final String fileName) {
        // The exporter receives this report, so it can read the quotations from it.
        return new MultipleQuotationConsumableDeliveryExporter(fileName, this);
    }

    /**
     * Collects header and summary beans per quotation, then assembles the page. The page holds the
     * header subreport, the merged delivery tables, an optional warning legend and a page break,
     * followed by the comments subreport, with a page x of y footer. Quotations of any other type
     * are skipped without a log entry. DRException and IOException are logged and swallowed, so a
     * caller sees no exception when compiling or filling fails.
     */
    @Override
    public void build() {
        log.debug("build()");
        List<ReportHeader> headers = new ArrayList<>();
        List<DeliverySummary> summaries = new ArrayList<>();

        for (QuotationModel quotation : quotations) {
            if (quotation instanceof MilkingQuotation) {
                log.debug("MilkingQuotation found");
                MilkingQuotation milkingQuotation = (MilkingQuotation) quotation;

                ReportHeader header;
                DeliverySummary summary;

                // Voluntary milking quotations get the VMS header and summary variants; both
                // branches then feed the same two lists.
                if (quotation.isVoluntary()) {
                    header = new MilkingVmsReportHeader();
                    summary = new VmsDeliverySummary();
                } else {
                    header = new MilkingReportHeader();
                    summary = new MilkingDeliverySummary();
                }

                // header fill data start
                header.setQuotation(milkingQuotation);
                // The header reads its labels from the report's resource bundle, so the bundle is
                // set before the header is placed in a subreport.
                header.setResourceBundle(resourceBundle);
                headers.add(header);
                //header fill data end

                // summary fill data start
                summary.setQuotation(milkingQuotation);
                summary.setResourceBundle(resourceBundle);
                // The table needs the bundle as well, and must have it before fillDetails(), which
                // builds the type tree that is later merged and checked for the warning legend.
                DeliverySummaryTable consumableDeliverySummaryTable = summary.getConsumableDeliverySummaryTable();
                consumableDeliverySummaryTable.setResourceBundle(resourceBundle);
                consumableDeliverySummaryTable.fillDetails();
                summaries.add(summary);
                // summary fill data end
            } else if (quotation instanceof CoolingQuotation) {
                log.debug("CoolingQuotation found");
                CoolingQuotation coolingQuotation = (CoolingQuotation) quotation;
                ReportHeader header = new CoolingReportHeader();

                // header fill data start
                header.setQuotation(coolingQuotation);
                header.setResourceBundle(resourceBundle);
                headers.add(header);
                //header fill data end

                // summary fill data start
                DeliverySummary summary = new CoolingDeliverySummary();
                summary.setQuotation(coolingQuotation);
                summary.setResourceBundle(resourceBundle);
                DeliverySummaryTable consumableDeliverySummaryTable = summary.getConsumableDeliverySummaryTable();
                consumableDeliverySummaryTable.setResourceBundle(resourceBundle);
                consumableDeliverySummaryTable.fillDetails();
                summaries.add(summary);
                // summary fill data end

            } else if (quotation instanceof FeedingQuotation) {
                log.debug("FeedingQuotation found");
                FeedingQuotation feedingQuotation = (FeedingQuotation) quotation;
                ReportHeader feedingHeader = new FeedingReportHeader();

                // header fill data start
                feedingHeader.setQuotation(feedingQuotation);
                feedingHeader.setResourceBundle(resourceBundle);
                headers.add(feedingHeader);
                //header fill data end
            }
        }

        //output data for debug
        headers.forEach(h -> log.debug("Header: {}", h));
        summaries.forEach(m -> log.debug("Summary: {}", m));

        TemplateStylesBuilder jasperTemplateStyles = loadTemplateStyles();
        // Style for the page number footer.
        final StyleBuilder reportFooterStyle = obtainStyle(jasperTemplateStyles, "report-footer");

        SubreportBuilder headerSubreport = cmp.subreport(createHeaderSubreport(jasperTemplateStyles, headers));
        // Built only after all quotations are processed, because this subreport merges every
        // summary's type tree at once.
        SubreportBuilder deliverySummarySubreport = cmp.subreport(createDeliverySummarySubreport(jasperTemplateStyles, summaries));

        // The legend is shown when at least one table reports a warning sign; for example, flags
        // false, true and false OR together to true. exp.value fixes this at build time rather
        // than per row.
        boolean showWarnDescription = false;
        for (DeliverySummary summary : summaries) {
            boolean warnDescr = summary.getConsumableDeliverySummaryTable().getWarnSignDescription();
            showWarnDescription |= warnDescr;
        }
        final StyleBuilder warnDescrText = obtainStyle(jasperTemplateStyles, "regular")
                .setFontSize(WARN_DESCRIPTION_FONT_SIZE)
                .setTextAlignment(HorizontalTextAlignment.LEFT, VerticalTextAlignment.MIDDLE);
        // Legend row: a fixed-width box holding the alert icon at real size, then the localized
        // description as styled HTML, printed in the first whole band.
        HorizontalListBuilder warnSignDescription =
                cmp.horizontalList()
                        .setPrintWhenExpression(exp.value(showWarnDescription))
                        .setPrintInFirstWholeBand(Boolean.TRUE)
                        .add(
                                cmp.horizontalList(
                                        cmp.image(getClass().getResourceAsStream("/img/alert.png"))
                                                .setFixedDimension(IMAGE_SIZE_PIXELS, IMAGE_SIZE_PIXELS)
                                                .setImageScale(ImageScale.REAL_SIZE)
                                                .setStretchType(StretchType.NO_STRETCH))
                                        .setFixedWidth(WARN_SIGN_DESCRIPTION_WIDTH))
                        .add(createStyledHtmlText(resourceBundle.getString("consumableReport.warnSign.description"), warnDescrText));
        SubreportBuilder comments = cmp.subreport(commentsSectionSubreport(jasperTemplateStyles));

        try {
            // The report has no title band; the localized title sits in the page header so it
            // repeats on every page. The page break after the legend starts the comments subreport
            // on a new page.
            JasperReportBuilder report =
                    report()
                            .setPageFormat(PageType.A4)
                            .title(/* no title on this report (multi-quote) */)
                            .pageHeader(prepareReportTitle("consumableReport.title2", jasperTemplateStyles))
                            .detail(
                                    cmp.verticalList().setGap(5)
                                            .add(headerSubreport)
                                            .add(deliverySummarySubreport)
                                            .add(warnSignDescription)
                                            .add(cmp.pageBreak()))
                            .detail(comments)
                            .pageFooter(cmp.pageXofY().setStyle(reportFooterStyle))
                            .setLocale(locale.toLocale())
                            .setDataSource(emptyDataSource());

            // Compiling and filling both happen here, so build() must run before the stored report
            // or print is used.
            setJasperReport(report.toJasperReport());
            setJasperPrint(report.toJasperPrint());

        } catch (DRException | IOException exc) {
            log.error(exc.getMessage(), exc);
        }
    }

    /**
     * Stacks customer information above the system information sections, taking customer data from
     * the first header only. reportHeaders must not be empty: getFirst() throws
     * NoSuchElementException on an empty list, which is what results when no quotation is milking,
     * cooling or feeding.
     */
    private JasperReportBuilder createHeaderSubreport(final TemplateStylesBuilder styles, final List<ReportHeader> reportHeaders) {
        return report()
                .detail(
                        cmp.verticalList()
                                .add(cmp.subreport(createCustomerInformationSectionSubreport(reportHeaders.getFirst(), styles)))
                                .add(cmp.subreport(createSystemInformationSectionsSubreport(reportHeaders, styles)))
                )
                .setDataSource(emptyDataSource());
    }

    /**
     * Builds one system information subreport per header, in list order. The caption and row
     * styles are obtained once here and shared by every section. Milking headers also receive the
     * template styles, and headers of any other class are left out.
     */
    private JasperReportBuilder createSystemInformationSectionsSubreport(final List<ReportHeader> reportHeaders,
                                                                         final TemplateStylesBuilder jasperTemplateStyles) {

        log.debug("createSystemInformationSections()");

        PaddingBuilder topBottom2;
        PaddingBuilder topBottom1;
        // Captions are padded 2 at top and bottom. Rows are padded 2 on top and 1 at the bottom
        // and get white thin top and bottom borders, which separate stacked rows.
        topBottom2 = stl.padding().setTop(2).setBottom(2);

        final StyleBuilder cyanCaptionStyle = obtainStyle(jasperTemplateStyles, "cyan-caption");
        cyanCaptionStyle.setPadding(topBottom2);

        final StyleBuilder greyCaptionStyle = obtainStyle(jasperTemplateStyles, "grey-caption");
        greyCaptionStyle.setPadding(topBottom2);

        final PenBuilder whiteThinLine = stl.penThin().setLineColor(Color.WHITE);
        final BorderBuilder borderBotTop = stl.border().setTopPen(whiteThinLine).setBottomPen(whiteThinLine);
        topBottom1 = stl.padding().setTop(2).setBottom(1);

        final StyleBuilder cyanRowStyle = obtainStyle(jasperTemplateStyles, "cyan-row");
        cyanRowStyle.setPadding(topBottom1);
        cyanRowStyle.setBorder(borderBotTop);

        final StyleBuilder greyRowStyle = obtainStyle(jasperTemplateStyles, "grey-row");
        greyRowStyle.setPadding(topBottom1);
        greyRowStyle.setBorder(borderBotTop);

        List<ComponentBuilder> subreports = new ArrayList<>();
        for (ReportHeader rh : reportHeaders) {
            if (rh instanceof MilkingReportHeader) {
                subreports.add(cmp.subreport(createSystemInformationSectionSubreport((MilkingReportHeader) rh, cyanCaptionStyle, greyCaptionStyle, cyanRowStyle, greyRowStyle, jasperTemplateStyles)));
            } else if (rh instanceof CoolingReportHeader) {
                subreports.add(cmp.subreport(createSystemInformationSectionSubreport((CoolingReportHeader) rh, cyanCaptionStyle, greyCaptionStyle, cyanRowStyle, greyRowStyle)));
            } else if (rh instanceof FeedingReportHeader) {
                subreports.add(cmp.subreport(createSystemInformationSectionSubreport((FeedingReportHeader) rh, cyanCaptionStyle, greyCaptionStyle, cyanRowStyle, greyRowStyle)));
            }
        }
        // A presized array lets toArray fill it directly; an empty list gives a report with no
        // detail components.
        ComponentBuilder[] arrSubreports = new ComponentBuilder[subreports.size()];
        return report()
                .detail(subreports.toArray(arrSubreports))
                .setDataSource(emptyDataSource());
    }

    /**
     * Produces one list of type fields for all summaries. With one summary its types are taken as
     * they are. With several, the first summary that has types seeds the list and each later one
     * is merged in by name, so two quotations both listing a type X yield one X section. An empty
     * summary list, as with only feeding quotations, gives no delivery tables.
     */
    private JasperReportBuilder createDeliverySummarySubreport(final TemplateStylesBuilder styles,
                                                               final List<DeliverySummary> summaries) {
        log.debug("createDeliverySummarySubreport()");
        List<TypeField> typeFields = new ArrayList<>();
        if (!CollectionUtils.isEmpty(summaries)) {
            if (summaries.size() > 1) {
                for (DeliverySummary s : summaries) {
                    log.debug("summary: {}", s);
                    DeliverySummaryTable consumableDeliverySummaryTable = s.getConsumableDeliverySummaryTable();
                    // While typeFields is still empty, a summary's types are copied rather than
                    // merged, so a first summary without types leaves the next one to seed the
                    // list.
                    if (CollectionUtils.isEmpty(typeFields)) {
                        typeFields.addAll(consumableDeliverySummaryTable.getTypeFields());
                    } else {
                        mergeTypeFields(typeFields, consumableDeliverySummaryTable.getTypeFields());
                    }
                }
            } else {
                typeFields.addAll(summaries.getFirst().getConsumableDeliverySummaryTable().getTypeFields());
            }
        }
        return report()
                .detail(
                        cmp.subreport(createDeliveryDetailsSubreport(styles, typeFields))
                )
                .setDataSource(emptyDataSource());
    }

    /**
     * Adds one subreport per type field in merged order, each followed by a 5-pixel gap, including
     * the last.
     */
    private JasperReportBuilder createDeliveryDetailsSubreport(TemplateStylesBuilder styles, List<TypeField> typeFields) {
        final VerticalListBuilder deliveryDetailsList = cmp.verticalList();
        for (TypeField tf : typeFields) {
            deliveryDetailsList
                    .add(cmp.subreport(createDeliveryDetailSubreport(styles, tf)))
                    .add(cmp.verticalGap(5));
        }
        return report()
                .detail(deliveryDetailsList)
                .setDataSource(emptyDataSource());
    }

    /**
     * Type section: a cyan caption with the type name, reprinted when the detail overflows onto a
     * new page, above one table per subtype.
     */
    private JasperReportBuilder createDeliveryDetailSubreport(final TemplateStylesBuilder styles, final TypeField typeField) {

        PaddingBuilder box2PaddingBuilder = stl.padding().setLeft(2).setTop(2).setBottom(2);
        final StyleBuilder cyanCaptionStyle = obtainStyle(styles, "cyan-caption");
        cyanCaptionStyle.setPadding(box2PaddingBuilder);

        HorizontalListBuilder caption = cmp.horizontalList().add(
                createStyledHtmlText(
                        typeField.getTypeName(),
                        cyanCaptionStyle
                ).setPrintWhenDetailOverflows(Boolean.TRUE));

        // Subtypes keep the order left by the merge, with appended subtypes last.
        List<SubTypeField> subTypeFields = typeField.getSubTypeFields();
        List<ComponentBuilder> subreports = new ArrayList<>();
        for (SubTypeField stf : subTypeFields) {
            subreports.add(cmp.subreport(createDeliveryDetailSubreport(styles, stf)));
        }
        ComponentBuilder[] arrSubreports = new ComponentBuilder[subreports.size()];
        return report()
                .detail(
                        cmp.verticalList()
                                .add(caption)
                                .add(subreports.toArray(arrSubreports))
                )
                .setDataSource(emptyDataSource());
    }

    /**
     * Table for one subtype with columns for article number, product name and warning icon. It
     * then has month, quantity and unit columns that each show a list, one entry per delivery
     * detail. The subtype name sits in the subreport's page header, and that line is removed when
     * blank.
     */
    private JasperReportBuilder createDeliveryDetailSubreport(final TemplateStylesBuilder styles, final SubTypeField subTypeField) {

        PaddingBuilder box2PaddingBuilder = stl.padding().setLeft(2).setTop(2).setBottom(2);
        final StyleBuilder subTypeFieldStyle = obtainStyle(styles, "grey-caption");
        subTypeFieldStyle.setPadding(box2PaddingBuilder);

        // The padding builder is reused: 5 on top and bottom for the column titles, then back to 2
        // for the rows.
        box2PaddingBuilder = stl.padding().setLeft(2).setTop(5).setBottom(5);
        final StyleBuilder tableHeaderStyle = obtainStyle(styles, "visit-column-caption");
        tableHeaderStyle.setPadding(box2PaddingBuilder);

        final PenBuilder whiteThinLine = stl.penThin().setLineColor(Color.WHITE);
        final BorderBuilder borderBotTop = stl.border().setBottomPen(whiteThinLine).setTopPen(whiteThinLine);
        box2PaddingBuilder = stl.padding().setLeft(2).setTop(2).setBottom(2);
        final StyleBuilder cyanRowStyle = obtainStyle(styles, "cyan-row");
        cyanRowStyle.setPadding(box2PaddingBuilder);
        cyanRowStyle.setBorder(borderBotTop);

        StyleBuilder imgStyle = stl
                .style()
                .setImageAlignment(HorizontalImageAlignment.LEFT, VerticalImageAlignment.MIDDLE)
                .setTextAlignment(HorizontalTextAlignment.LEFT, VerticalTextAlignment.MIDDLE);

        // The column field names must match the names given to the DRDataSource in
        // subTypeFieldDataSource, or their values are not found.
        TextColumnBuilder<String> artNumCol =
                col
                        .column(
                                resourceBundle.getString("consumableReport.artNumber"),
                                "consArtNum",
                                type.stringType())
                        .printWhenDetailOverflows()
                        .setMinHeight(TABLE_ROW_MIN_HEIGHT);

        TextColumnBuilder<String> nameCol =
                col
                        .column(
                                resourceBundle.getString("consumableReport.product"),
                                "consName",
                                type.stringType())
                        .printWhenDetailOverflows()
                        .setMinWidth(PRODUCT_NAME_COLUMN_MIN_WIDTH)
                        .setMinHeight(TABLE_ROW_MIN_HEIGHT);

        // Warning cell: the icon prints only when WarnSignExpression finds the row's warnSign
        // true. The outer component, which has no print condition, carries the cyan row style, so
        // the cell keeps its background on rows without a warning.
        final ComponentBuilder warnSignElement =
                cmp.centerVertical(
                        cmp.centerVertical(
                                cmp
                                        .image(getClass().getResource("/img/alert.png"))
                                        .setDimension(IMAGE_SIZE_PIXELS, IMAGE_SIZE_PIXELS)
                                        .setPositionType(ComponentPositionType.FLOAT)
                                        .setImageScale(ImageScale.REAL_SIZE)
                                        .setStretchType(StretchType.CONTAINER_HEIGHT)
                                        .setStyle(imgStyle)
                        )
                                .setStretchType(StretchType.CONTAINER_HEIGHT)
                                .setPrintWhenExpression(new MultipleQuotationConsumableDeliveryReport.WarnSignExpression())
                )
                                .setStretchType(StretchType.CONTAINER_HEIGHT)
                                .setPrintWhenDetailOverflows(Boolean.TRUE)
                                .setStyle(cyanRowStyle);

        ComponentColumnBuilder warnSign = col
                .componentColumn("", warnSignElement)
                .setMinWidth(WARN_SIGN_COLUMN_MIN_WIDTH)
                .setMinHeight(TABLE_ROW_MIN_HEIGHT);

        // Raw TextColumnBuilder with listType: the value is a List of strings shown as a stacked
        // list in one cell, so one product row can show several months with their matching
        // quantities and units.
        TextColumnBuilder monthCol =
                col.column(
                        resourceBundle.getString("consumableReport.deliveryMnth"),
                        "month",
                        type.listType())
                        .setMinHeight(TABLE_ROW_MIN_HEIGHT);

        TextColumnBuilder qtyCol =
                col.column(
                        resourceBundle.getString("consumableReport.qty"),
                        "qty",
                        type.listType())
                        .setMinHeight(TABLE_ROW_MIN_HEIGHT);

        TextColumnBuilder uomCol =
                col.column(
                        resourceBundle.getString("consumableReport.uom"),
                        "uom",
                        type.listType())
                        .setMinHeight(TABLE_ROW_MIN_HEIGHT);

        // warnSign is declared as a field because no column displays it, yet WarnSignExpression
        // reads it for each row.
        return report()
                .pageHeader(
                        cmp.text(subTypeField.getName()).setStyle(subTypeFieldStyle).removeLineWhenBlank()
                )
                .columns(
                        artNumCol,
                        nameCol,
                        warnSign,
                        monthCol,
                        qtyCol,
                        uomCol)
                .fields(field("warnSign", Boolean.class))
                .setColumnStyle(cyanRowStyle)
                .setColumnTitleStyle(tableHeaderStyle)
                .setDataSource(subTypeFieldDataSource(subTypeField));
    }

    /**
     * Reads the current row's warnSign value, which subTypeFieldDataSource fills from
     * getWarnSign() and which the field declaration types as Boolean.
     */
    private class WarnSignExpression extends AbstractSimpleExpression<Boolean> {
        private static final long serialVersionUID = 1L;

        @Override
        public Boolean evaluate(ReportParameters reportParameters) {
            return reportParameters.getValue("warnSign");
        }
    }

    /**
     * Merges by type name using Objects.equals, so two null names also match. A matching type has
     * its subtypes merged into the entry already in typeFields, and an unmatched type is appended.
     * Entries already collected are changed in place, not replaced.
     */
    private void mergeTypeFields(List<TypeField> typeFields, List<TypeField> summaryTypeFields) {
        log.debug("mergeTypeFields()");
        for (TypeField tfS : summaryTypeFields) {
            boolean present = false;
            for (TypeField tf : typeFields) {
                if (Objects.equals(tfS.getTypeName(), tf.getTypeName())) {
                    mergeTypeField(tfS, tf);
                    present = true;
                    break;
                }
            }
            if (!present) {
                log.debug("new typeField: {}", tfS.getTypeName());
                typeFields.add(tfS);
            }
        }
    }

    /**
     * Merges the subtypes of tfS into tf by name. A matching subtype gets all of tfS's products
     * appended with no duplicate check, so a product listed under the same subtype in two
     * quotations appears twice. An unmatched subtype is appended to tf. For example, tf holding A
     * with 2 products and tfS holding A with 1 product plus B gives A with 3 products, then B.
     */
    private void mergeTypeField(TypeField tfS, TypeField tf) {
        log.debug("mergeTypeField({},{})", tfS, tf);
        for (SubTypeField stfs : tfS.getSubTypeFields()) {
            boolean present = false;
            for (SubTypeField stf : tf.getSubTypeFields()) {
                if (Objects.equals(stfs.getName(), stf.getName())) {
                    stf.getProductFields().addAll(stfs.getProductFields());
                    present = true;
                    break;
                }
            }
            if (!present) {
                log.debug("new subTypeField: {}", stfs.getName());
                tf.getSubTypeFields().add(stfs);
            }
        }
    }

    /**
     * Builds one row per product. Its delivery details are split into three parallel lists, so
     * index i of months, qties and uoms belongs to the same detail. For example, two details give
     * two-entry lists shown side by side in the month, quantity and unit columns. A product list
     * that is empty gives a source with no rows.
     */
    private JRDataSource subTypeFieldDataSource(final SubTypeField subTypeField) {
        DRDataSource listDs = new DRDataSource("consArtNum", "consName", "warnSign", "month", "qty", "uom");
        final List<ProductField> productFields = subTypeField.getProductFields();

        if (!CollectionUtils.isEmpty(productFields)) {
            for (ProductField pf : subTypeField.getProductFields()) {
                ArrayList<String> months = new ArrayList<>();
                ArrayList<String> qties = new ArrayList<>();
                ArrayList<String> uoms = new ArrayList<>();

                for (ConsumableDetailsField cs : pf.getConsumableDetailsFields()) {
                    months.add(cs.getMonth());
                    qties.add(cs.getQty());
                    uoms.add(cs.getUom());
                }
                // The argument order follows the column names declared for listDs.
                listDs.add(pf.getConsArtNum(), pf.getConsName(), pf.getWarnSign(), months, qties, uoms);
            }
        }
        return listDs;
    }

    /**
     * Factory for reports. Its build() only returns the instance; laying out the report still
     * needs a separate call to the report's own build().
     */
    public static class Builder {
        protected MultipleQuotationConsumableDeliveryReport report;

        /**
         * Wraps the single quotation in a new list, so it is laid out as a multi-quotation report
         * with one entry.
         */
        public static MultipleQuotationConsumableDeliveryReport.Builder newSingleQuotationReport(QuotationModel quotation) {
            final MultipleQuotationConsumableDeliveryReport.Builder builder = new MultipleQuotationConsumableDeliveryReport.Builder();
            List<QuotationModel> quotations = new ArrayList<>();
            quotations.add(quotation);
            builder.report = new MultipleQuotationConsumableDeliveryReport(quotations);
            return builder;
        }

        /**
         * Keeps the caller's list without copying it.
         */
        public static MultipleQuotationConsumableDeliveryReport.Builder newMultiQuotationReport(List<QuotationModel> quotations) {
            final MultipleQuotationConsumableDeliveryReport.Builder builder = new MultipleQuotationConsumableDeliveryReport.Builder();
            builder.report = new MultipleQuotationConsumableDeliveryReport(quotations);
            return builder;
        }


        /**
         * Returns the same instance on every call.
         */
        public MultipleQuotationConsumableDeliveryReport build() {
            return report;
        }
    }
}
