/*
 * Produces the feeding summary report. Construction picks the feeding summary template in
 * portrait, with a stylesheet path, and registers a header block and a summary block. setQuotation
 * stores the quotation and passes it to both blocks. fillParameters then adds the image and
 * subreport URLs and the terms-of-service flag, so setQuotation must run first because that flag
 * is read from the stored quotation.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.report.beans.feeding.FeedingReportHeader;
import com.bralador.asq.client.report.beans.feeding.FeedingSummary;
import com.bralador.asq.client.transfer.ReportTxtExporter;
import com.bralador.asq.client.transfer.SummaryReportExporter;

import java.net.URL;

import net.sf.jasperreports.engine.JREmptyDataSource;

public class FeedingSummaryReport extends DataSourceReport implements QuotationReport {

    /**
     * Template name for subreport in summary plan.
     */
    private static final String SUBREPORT_PLAN_TEMPLATE = "/templates/jasper/feeding-summary-plan.jasper";

    /**
     * Report building block: header.
     */
    private final FeedingReportHeader header = new FeedingReportHeader();

    /**
     * Report building block: summary.
     */
    private final FeedingSummary summary = new FeedingSummary();

    /**
     * Associated quotation.
     */
    private FeedingQuotation quotation;

    /**
     * Creates a new instance using the locale set for the user.
     */
    public FeedingSummaryReport() {
        // Both constructors end up in the locale constructor, so the template and block setup
        // exist in one place.
        this(AsqLocale.getUserAsqLocale());
    }

    /**
     * Creates a new instance using the given locale.
     */
    public FeedingSummaryReport(AsqLocale locale) {
        super("/templates/jasper/feeding-summary.jasper", Report.ORIENTATION.PORTRAIT,
                Report.REPORT_TYPE.FEEDING_SUMMARY_REPORT, locale, "/styles/bralador-plan-webview.css");
        // Field initializers run before this body, so both blocks already exist when they are
        // registered.
        initReportElements(header, summary);
    }

    @Override
    public FeedingQuotation getQuotation() {
        return quotation;
    }

    @Override
    public void setQuotation(QuotationModel quotation) {
        // The cast throws ClassCastException for any quotation other than a FeedingQuotation. A
        // null passes the cast and is handed to both blocks.
        this.quotation = (FeedingQuotation) quotation;
        header.setQuotation(this.quotation);
        summary.setQuotation(this.quotation);
    }

    @Override
    protected void fillParameters() {
        super.fillParameters();
        // A one-record JREmptyDataSource makes JasperReports print the detail band exactly once,
        // so the page is driven by parameters and subreports rather than by data rows.
        setDatasource(new JREmptyDataSource(1));
        final URL logoUrl = getClass().getResource("/img/BralaDor_Logo.png");
        final URL headerSubreportUrl = getClass().getResource("/templates/jasper/feeding-header.jasper");
        final URL planSubreportUrl = getClass().getResource(SUBREPORT_PLAN_TEMPLATE);
        final URL inserviceImageUrl = getClass().getResource("/img/in-service-image.png");

        parameters.put("imgLogo", logoUrl);
        parameters.put("headerSubreport", headerSubreportUrl);
        parameters.put("planSubreport", planSubreportUrl);
        // The boolean is autoboxed into the parameter map and is the only value here taken from
        // the quotation.
        parameters.put("useBraladorTermsOfService", quotation.isUseBraladorTermsOfService());
        parameters.put("inserviceImgLogo", inserviceImageUrl);
    }

    @Override
    public ReportTxtExporter getTxtExporter(String fileName) {
        // Overrides the Report default, which throws UnsupportedOperationException.
        return new SummaryReportExporter(fileName, this);
    }

}
