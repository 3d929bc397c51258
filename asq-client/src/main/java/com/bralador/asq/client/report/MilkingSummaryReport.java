/*
 * Produces the milking summary report. Construction picks the milking summary template in
 * portrait, with a stylesheet path, and registers a header block and a summary block. setQuotation
 * casts and stores the quotation, then passes it to both blocks. fillParameters adds images, the
 * header and plan subreport URLs, and the terms-of-service flag read from the stored quotation, so
 * setQuotation has to be called before parameters are filled. Text export goes through a
 * SummaryReportExporter, which it shares with the feeding summary report.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.beans.milking.MilkingReportHeader;
import com.bralador.asq.client.report.beans.milking.MilkingSummary;
import com.bralador.asq.client.transfer.ReportTxtExporter;
import com.bralador.asq.client.transfer.SummaryReportExporter;

import java.net.URL;

import net.sf.jasperreports.engine.JREmptyDataSource;

/**
 * Data source and content for summary report.
 *
 */
public class MilkingSummaryReport extends DataSourceReport implements QuotationReport {

    /**
     * Template name for subreport in summary plan.
     */
    private static final String SUBREPORT_PLAN_TEMPLATE = "/templates/jasper/milking-summary-plan.jasper";

    /**
     * Report building block: header.
     */
    private final MilkingReportHeader header = new MilkingReportHeader();

    /**
     * Report building block: summary.
     */
    private final MilkingSummary summary = new MilkingSummary();

    /**
     * Associated quotation.
     */
    private MilkingQuotation quotation;

    /**
     * Creates a new instance using the locale set for the user.
     */
    public MilkingSummaryReport() {
        // Delegates with the user's locale, keeping template and block setup in one constructor.
        this(AsqLocale.getUserAsqLocale());
    }

    /**
     * Creates a new instance using the given locale.
     */
    public MilkingSummaryReport(AsqLocale locale) {
        // The fifth argument is the stylesheet path, which this report shares with the feeding
        // summary report.
        super("/templates/jasper/milking-summary.jasper", Report.ORIENTATION.PORTRAIT,
                Report.REPORT_TYPE.MILKING_SUMMARY_REPORT, locale, "/styles/bralador-plan-webview.css");
        initReportElements(header, summary);
    }

    @Override
    public final MilkingQuotation getQuotation() {
        return quotation;
    }

    @Override
    public void setQuotation(QuotationModel quotation) {
        // Non-milking quotations throw ClassCastException here, before either block sees them.
        this.quotation = (MilkingQuotation) quotation;
        // The header gets the QuotationModel argument and the summary gets the cast field, which
        // is the same object.
        header.setQuotation(quotation);
        summary.setQuotation(this.quotation);
    }

    @Override
    protected void fillParameters() {
        super.fillParameters();
        // One empty record makes the detail band print once; the data reaches the page through
        // parameters and subreports.
        setDatasource(new JREmptyDataSource(1));
        final URL logoUrl = getClass().getResource("/img/BralaDor_Logo.png");
        final URL warnUrl = getClass().getResource("/img/alert.png");
        final URL headerSubreportUrl = getClass().getResource("/templates/jasper/milking-header.jasper");
        final URL planSubreportUrl = getClass().getResource(SUBREPORT_PLAN_TEMPLATE);
        final URL inserviceImageUrl = getClass().getResource("/img/in-service-image.png");

        parameters.put("imgLogo", logoUrl);
        parameters.put("warnImg", warnUrl);
        parameters.put("headerSubreport", headerSubreportUrl);
        parameters.put("planSubreport", planSubreportUrl);
        // This key is read from the stored quotation, so it reflects the last value passed to
        // setQuotation.
        parameters.put("useBraladorTermsOfService", quotation.isUseBraladorTermsOfService());
        parameters.put("inserviceImgLogo", inserviceImageUrl);
    }

    @Override
    public ReportTxtExporter getTxtExporter(String fileName) {
        // Overrides the Report default, which throws UnsupportedOperationException, and hands this
        // report to the exporter.
        return new SummaryReportExporter(fileName, this);
    }

}
