/*
 * Produces the milking consumables delivery timeline report. The constructor builds a delivery
 * details block, then registers it with a milking header block. setQuotation stores a
 * milking-typed copy of the quotation and passes the original argument to both blocks.
 * fillParameters adds the logo, the warning and coloured-dot images, and the header and timeline
 * subreport URLs, none of which depend on the quotation. Text export uses a
 * ConsumablesReportExporter, which it shares with MilkingConsumablesReport.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.beans.consumables.DeliveryDetails;
import com.bralador.asq.client.report.beans.milking.MilkingReportHeader;
import com.bralador.asq.client.transfer.ConsumablesReportExporter;
import com.bralador.asq.client.transfer.ReportTxtExporter;

import java.net.URL;

import net.sf.jasperreports.engine.JREmptyDataSource;

/**
 * Data source and content for consumables delivery report.
 *
 */
public class MilkingConsumablesDeliveryReport extends DataSourceReport implements QuotationReport {

    /**
     * Report building block: details.
     */
    private final DeliveryDetails details;

    /**
     * Report building block: header.
     */
    private final MilkingReportHeader header = new MilkingReportHeader();

    /**
     * Quotation for which this report is generated.
     */
    private MilkingQuotation quotation;

    /**
     * Creates a new instance using the locale set for the user.
     */
    public MilkingConsumablesDeliveryReport() {
        // Uses the user's locale and delegates, so the template and block setup live only in the
        // locale constructor.
        this(AsqLocale.getUserAsqLocale());
    }

    /**
     * Creates a new instance using the given locale.
     */
    public MilkingConsumablesDeliveryReport(AsqLocale locale) {
        // Unlike the summary reports, no stylesheet path is passed, so the four-argument parent
        // constructor is used.
        super("/templates/jasper/milking-consumables-delivery.jasper", Report.ORIENTATION.PORTRAIT,
                Report.REPORT_TYPE.MILKING_CONSUMABLE_DELIVERY_TIMELINE_REPORT, locale);
        // The field is final and has no initializer, so it must be assigned here, before
        // initReportElements receives it.
        details = new DeliveryDetails();
        initReportElements(header, details);
    }

    @Override
    public MilkingQuotation getQuotation() {
        return quotation;
    }

    @Override
    public void setQuotation(QuotationModel quotation) {
        // A quotation that is not a MilkingQuotation makes the cast throw ClassCastException
        // before either block is updated.
        this.quotation = (MilkingQuotation) quotation;
        // The blocks receive the QuotationModel argument itself, not the cast field; both refer to
        // the same object.
        header.setQuotation(quotation);
        details.setQuotation(quotation);
    }

    @Override
    protected void fillParameters() {
        super.fillParameters();
        // With one empty record, the detail band prints once and every value comes from parameters
        // or subreports.
        setDatasource(new JREmptyDataSource(1));
        final URL logoUrl = getClass().getResource("/img/BralaDor_Logo.png");

        // Class.getResource returns null when a path is missing from the classpath, and that null
        // is what gets stored under the key.
        final URL warnUrl = getClass().getResource("/img/alert.png");
        final URL greenDotUrl = getClass().getResource("/img/green-dot.png");
        final URL blueDotUrl = getClass().getResource("/img/blue-dot.png");
        final URL headerSubreportUrl = getClass().getResource("/templates/jasper/milking-header.jasper");
        final URL timelineSubreportUrl = getClass().getResource("/templates/jasper/delivery-timeline.jasper");
        final URL inserviceImageUrl = getClass().getResource("/img/in-service-image.png");

        parameters.put("imgLogo", logoUrl);
        parameters.put("headerSubreport", headerSubreportUrl);
        // Only this report supplies timelineSubreport and the dot images, which the delivery
        // timeline template reads by these keys.
        parameters.put("timelineSubreport", timelineSubreportUrl);
        parameters.put("warnImg", warnUrl);
        parameters.put("greenDotImg", greenDotUrl);
        parameters.put("blueDotImg", blueDotUrl);
        parameters.put("inserviceImgLogo", inserviceImageUrl);

    }

    @Override
    public ReportTxtExporter getTxtExporter(String fileName) {
        return new ConsumablesReportExporter(fileName, this);
    }

}
