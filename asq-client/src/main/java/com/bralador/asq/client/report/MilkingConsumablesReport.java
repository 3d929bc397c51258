/*
 * Produces the milking consumables delivery report, in a shape that subclasses can reuse. The
 * public constructors default to the consumables template in portrait. A four-argument constructor
 * lets a subclass choose a different template, orientation, type and locale while keeping the same
 * header and delivery summary blocks. setQuotation stores the quotation and passes it to both
 * blocks. fillParameters adds images and the header and plan subreport URLs without reading the
 * quotation. The fields are protected, so subclasses can reach the blocks and the stored
 * quotation.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.beans.consumables.MilkingDeliverySummary;
import com.bralador.asq.client.report.beans.milking.MilkingReportHeader;
import com.bralador.asq.client.transfer.ConsumablesReportExporter;
import com.bralador.asq.client.transfer.ReportTxtExporter;

import java.net.URL;

import net.sf.jasperreports.engine.JREmptyDataSource;

/**
 * Data source and content for consumables delivery report.
 *
 */
public class MilkingConsumablesReport extends DataSourceReport implements QuotationReport {

    /**
     * Template name for subreport in summary plan.
     */
    private static final String SUBREPORT_PLAN_TEMPLATE = "/templates/jasper/milking-consumables-plan.jasper";

    /**
     * Report building block: header.
     */
    protected final MilkingReportHeader header = new MilkingReportHeader();

    /**
     * Report building block: summary.
     */
    protected final MilkingDeliverySummary summary = new MilkingDeliverySummary();

    /**
     * Associated quotation.
     */
    protected MilkingQuotation quotation;

    /**
     * Creates a new instance using the locale set for the user.
     */
    public MilkingConsumablesReport() {
        // Resolves the user's locale once, then goes through the locale constructor.
        this(AsqLocale.getUserAsqLocale());
    }

    /**
     * Creates a new instance using the given locale.
     */
    public MilkingConsumablesReport(AsqLocale locale) {
        // Chains to the four-argument constructor instead of the parent, so block registration
        // happens in exactly one place.
        this("/templates/jasper/milking-consumables.jasper", Report.ORIENTATION.PORTRAIT,
                Report.REPORT_TYPE.MILKING_CONSUMABLE_DELIVERY_REPORT, locale);
    }

    /**
     * Creates a new instance using the given template, orientation, report type and locale.
     */
    public MilkingConsumablesReport(String templateName, ORIENTATION orientation, REPORT_TYPE type, AsqLocale locale) {
        // Subclasses calling this constructor still get the header and summary blocks registered
        // after the parent is set up.
        super(templateName, orientation, type, locale);
        initReportElements(header, summary);
    }

    @Override
    public MilkingQuotation getQuotation() {
        return quotation;
    }

    @Override
    public void setQuotation(QuotationModel quotation) {
        // The cast throws ClassCastException for non-milking quotations; null is accepted and
        // forwarded to both blocks.
        this.quotation = (MilkingQuotation) quotation;
        header.setQuotation(quotation);
        summary.setQuotation(quotation);
    }

    @Override
    protected void fillParameters() {
        super.fillParameters();
        // A one-record empty source makes the main band print once, with content supplied through
        // parameters and the plan subreport.
        setDatasource(new JREmptyDataSource(1));
        final URL logoUrl = getClass().getResource("/img/BralaDor_Logo.png");
        final URL warnUrl = getClass().getResource("/img/alert.png");
        final URL headerSubreportUrl = getClass().getResource("/templates/jasper/milking-header.jasper");
        // The plan subreport path is a private constant, so a subclass with another template still
        // receives this plan subreport unless it overrides this method.
        final URL planSubreportUrl = getClass().getResource(SUBREPORT_PLAN_TEMPLATE);
        final URL inserviceImageUrl = getClass().getResource("/img/in-service-image.png");

        parameters.put("imgLogo", logoUrl);
        parameters.put("warnImg", warnUrl);
        parameters.put("headerSubreport", headerSubreportUrl);
        parameters.put("planSubreport", planSubreportUrl);
        parameters.put("inserviceImgLogo", inserviceImageUrl);
    }

    @Override
    public ReportTxtExporter getTxtExporter(String fileName) {
        // Returns the same exporter type as the delivery timeline report, built around this report
        // instance.
        return new ConsumablesReportExporter(fileName, this);
    }

}
