package com.bralador.asq.client.report;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.beans.ReportHeader;
import com.bralador.asq.client.report.beans.milking.vms.MilkingVmsSummary;
import com.bralador.asq.client.report.beans.milking.vms.VmsPremiumSupportInstanceField;
import com.bralador.asq.client.report.beans.milking.vms.VmsPremiumSupportTable;
import com.bralador.asq.client.report.beans.milking.vms.VmsPremiumSupportTableRow;
import com.bralador.asq.utils.StringUtils;

import java.awt.Color;
import java.awt.Image;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import lombok.extern.slf4j.Slf4j;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.base.expression.AbstractSimpleExpression;
import net.sf.dynamicreports.report.builder.column.ComponentColumnBuilder;
import net.sf.dynamicreports.report.builder.column.TextColumnBuilder;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.builder.style.BorderBuilder;
import net.sf.dynamicreports.report.builder.style.PaddingBuilder;
import net.sf.dynamicreports.report.builder.style.PenBuilder;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.builder.style.TemplateStylesBuilder;
import net.sf.dynamicreports.report.constant.HorizontalImageAlignment;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;
import net.sf.dynamicreports.report.constant.ImageScale;
import net.sf.dynamicreports.report.constant.LineStyle;
import net.sf.dynamicreports.report.constant.StretchType;
import net.sf.dynamicreports.report.constant.VerticalTextAlignment;
import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.dynamicreports.report.definition.ReportParameters;
import net.sf.jasperreports.engine.JRDataSource;

@Slf4j
public class MultipleQuotationMaintenancePlanReport extends AbstractDynamicReport {

    private final List<ReportDataHolder> reportDataList = new ArrayList<>();
    private final String currencyName;
    private final boolean singleQuotationReport;
    private Image greenCheckmarkImage;
    private Image blackDashImage;

    /** Chooses the checkmark image for included services and the dash image for the others. */
    private class ServiceImageExpression extends AbstractSimpleExpression<Image> {
        private static final long serialVersionUID = 10000L;

        @Override
        public Image evaluate(ReportParameters reportParameters) {
            // A null or missing "serviceImage" value shows the dash, so only an explicit TRUE from
            // the data source gives the checkmark.
            return Boolean.TRUE.equals(reportParameters.getValue("serviceImage")) ? greenCheckmarkImage : blackDashImage;
        }
    }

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

    private JasperReportBuilder premiumContractSubreport(TemplateStylesBuilder templateStyles) {
        log.debug("premiumContractSubreport({})", templateStyles);
        // Stays an empty detail report unless this is a single-quotation report holding a VMS
        // milking summary with premium support contracts; the caller always gets a builder back.
        JasperReportBuilder report = report().detail();
        if (singleQuotationReport) {
            // Each matching summary replaces the report built so far, so when several qualify,
            // only the last one is printed.
            for (ReportDataHolder reportDataHolder : reportDataList) {
                ReportElement summary = reportDataHolder.getSummary();
                if (summary instanceof MilkingVmsSummary) {
                    MilkingVmsSummary milkingVmsSummary = (MilkingVmsSummary) summary;
                    MilkingQuotation quotation = milkingVmsSummary.getQuotation();
                    VmsPremiumSupportTable premiumSupportTable = new VmsPremiumSupportTable();
                    premiumSupportTable.setLocale(locale);
                    premiumSupportTable.setResourceBundle(resourceBundle);
                    premiumSupportTable.setQuotation(quotation);
                    premiumSupportTable.fillDetails();
                    // The table details are filled for every VMS summary, but the subreport is
                    // only built when contracts exist.
                    if (milkingVmsSummary.hasPremiumSupportContracts()) {
                        PenBuilder whiteThinLine = stl.penThin().setLineColor(Color.WHITE);
                        BorderBuilder borderBuilder = stl.border().setTopPen(whiteThinLine).setRightPen(whiteThinLine).setBottomPen(whiteThinLine).setLeftPen(whiteThinLine);
                        StyleBuilder darkGreyBackgroundStyle = obtainStyle(templateStyles, "dark-grey-background");
                        PaddingBuilder paddingBuilder = stl.padding().setLeft(2).setTop(2).setBottom(2);
                        StyleBuilder cyanCaptionStyle = obtainStyle(templateStyles, "cyan-caption").setPadding(paddingBuilder);
                        paddingBuilder = stl.padding().setLeft(5).setTop(5).setBottom(20);
                        StyleBuilder greyTextStyle = obtainStyle(templateStyles, "grey-text").setPadding(paddingBuilder);
                        // This padding instance is shared by the caption, row and image-row styles
                        // below.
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
                        // The images must be loaded before the report evaluates
                        // ServiceImageExpression, which reads these fields. On an IOException the
                        // error is only logged and the fields keep their earlier values, null on
                        // the first run.
                        try {
                            greenCheckmarkImage = ImageIO.read(getClass().getResourceAsStream("/img/green-checkmark-16.png"));
                            blackDashImage = ImageIO.read(getClass().getResourceAsStream("/img/black-dash-16.png"));
                        } catch (IOException ex) {
                            log.error(ex.getMessage(), ex);
                        }
                        // The 16 pixel images are drawn in an 8 by 8 box, with RETAIN_SHAPE
                        // keeping their proportions.
                        ComponentBuilder imageComponent = cmp.centerVertical(cmp.centerHorizontal(cmp.image(new ServiceImageExpression()).setFixedDimension(8, 8).setImageScale(ImageScale.RETAIN_SHAPE)))
                            .setStretchType(StretchType.CONTAINER_HEIGHT).setPrintWhenDetailOverflows(Boolean.TRUE);
                        ComponentColumnBuilder imageColumn = col.componentColumn(resourceBundle.getString("vmsPremiumSupportReport.table.header.emergencyService"), imageComponent).setFixedWidth(80)
                            .setTitleStyle(greyRowCaptionStyle).setStyle(greyRowImageStyle);
                        // The field name "serviceImage" and its Boolean type must match the second
                        // column of premiumContractDataSource, or the image expression cannot
                        // resolve the value.
                        JasperReportBuilder tableReport = report().columns(subsystemColumn, imageColumn).fields(field("serviceImage", Boolean.class)).setDataSource(premiumContractDataSource(premiumSupportTable.getPremiumSupportTableRows()));
                        // The HTML text component ignores plain newlines, so each "\n" becomes
                        // "<br>"; the blank line between legal text and co-payment fee becomes two
                        // breaks.
                        String emergencyServiceLegalText = (premiumSupportTable.getEmergencyServiceLegalText() + "\n\n" + premiumSupportTable.getEmergencyServiceCoPaymentFee()).replace("\n", "<br>");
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
     * Rows are split into two passes, so all included rows come before all excluded ones, each
     * group in input order.
     */
    private JRDataSource premiumContractDataSource(List<VmsPremiumSupportTableRow> premiumSupportTableRows) {
        DRDataSource dataSource = new DRDataSource("subsystem", "serviceImage");
        StringBuilder subsystem;
        for (VmsPremiumSupportTableRow row : premiumSupportTableRows) {
            if (row.getIncluded()) {
                // The capacity is only a starting size; the builder grows as bullet lines are
                // appended.
                subsystem = new StringBuilder(row.getOptionOrSubsystemName().length());
                // Included rows get an extra trailing newline, which excluded rows do not.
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

    private String outputInvestmentSummaryValue(String captionKey, BigDecimal value) {
        // This uses no empty-value text and two decimals.
        return outputInvestmentSummaryValue(captionKey, value, null, 2);
    }

    private String outputInvestmentSummaryValue(String captionKey, BigDecimal value, String emptyValue, int decimals) {
        // HALF_UP rounding at two decimals turns 2.345 into 2.35 and 2.344 into 2.34; a null value
        // stays null.
        BigDecimal result = (value != null ? value.setScale(decimals, RoundingMode.HALF_UP) : null);
        String output;
        if (!StringUtils.isEmpty(captionKey)) {
            // A non-null emptyValue selects the formatter overload that takes the empty-value
            // text.
            output = emptyValue != null ? ReportUtils.formatCaption(resourceBundle.getString(captionKey), ReportUtils.formatResultWithCurrency(StringUtils.convertCurrencyToReport(result, decimals), emptyValue, currencyName))
                : ReportUtils.formatCaption(resourceBundle.getString(captionKey), ReportUtils.formatResultWithCurrency(StringUtils.convertCurrencyToReport(result, decimals), currencyName));
        } else {
            // This branch passes the original value, not the rounded result, to the currency
            // conversion.
            String reportValue = StringUtils.convertCurrencyToReport(value, decimals);
            output = emptyValue != null ? ReportUtils.formatResultWithCurrency(reportValue, emptyValue, currencyName) : ReportUtils.formatResultWithCurrency(reportValue, currencyName);
        }
        return output;
    }

    private JasperReportBuilder termsOfServiceSubreport(TemplateStylesBuilder templateStyles) {
        PaddingBuilder paddingBuilder = stl.padding().setLeft(2).setTop(2).setBottom(2);
        StyleBuilder cyanCaptionStyle = obtainStyle(templateStyles, "cyan-caption").setPadding(paddingBuilder);
        StyleBuilder greyTextStyle = obtainStyle(templateStyles, "grey-text").setPadding(paddingBuilder);
        return report().detail(cmp.verticalList()
            .add(createStyledHtmlText(resourceBundle.getString("summaryReport.termsOfService"), cyanCaptionStyle))
            .add(1, createStyledHtmlText(resourceBundle.getString("summaryReport.terms"), greyTextStyle)))
            .setDataSource(emptyDataSource());
    }

    private JasperReportBuilder agreementSubreport(TemplateStylesBuilder templateStyles) {
        PaddingBuilder paddingBuilder = stl.padding().setLeft(2).setTop(5).setBottom(5);
        StyleBuilder greyTextStyle = obtainStyle(templateStyles, "grey-text");
        // The padding is set on the style builder itself, so the return value of setPadding is not
        // needed.
        greyTextStyle.setPadding(paddingBuilder);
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
}
