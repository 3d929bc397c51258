/*
 * Produces the milking service visit report from a visit rather than a quotation. Construction
 * selects the service visit template and registers a milking header block and a service visit
 * table block. setVisit stores the visit, gives the table the visit, and gives the header the
 * visit's quotation cast to MilkingQuotation. fillParameters adds the logo, the checked and
 * unchecked markers, and four subreport URLs under fixed keys. sortTasks reorders the visit's own
 * task list in place, using the quotation's groups, so it needs setVisit to have run.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.comparator.ServiceProtocolTaskComparator;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.beans.milking.MilkingReportHeader;
import com.bralador.asq.client.report.beans.milking.MilkingServiceVisitTable;
import com.bralador.asq.client.transfer.ReportTxtExporter;
import com.bralador.asq.client.transfer.ServiceVisitExporter;

import java.net.URL;
import java.util.Collections;

import net.sf.jasperreports.engine.JREmptyDataSource;

/**
 * Data source and content for milking service visit report.
 *
 */
public class MilkingServiceVisitReport extends DataSourceReport implements ServiceVisitReport {

    /**
     * Parameter name jasper sub report SFC.
     */
    private static final String SUBREPORT_SFC_PARAMETER_NAME = "sfcSubreport";

    /**
     * Parameter name jasper sub report additional articles.
     */
    private static final String SUBREPORT_ADDITIONAL_ARTICLES_PARAMETER_NAME = "additionalArticlesSubreport";

    /**
     * Parameter name jasper sub report advisory technical services.
     */
    private static final String SUBREPORT_ADVISORY_TECHNICAL_SERVICES_PARAMETER_NAME = "advisoryServicesSubreport";

    /**
     * Report building block: header.
     */
    private final MilkingReportHeader header = new MilkingReportHeader();

    /**
     * Report building block: service protocol.
     */
    private final MilkingServiceVisitTable serviceVisitTable = new MilkingServiceVisitTable();

    /**
     * Visit this report is about.
     */
    private VisitModel visit;

    /**
     * Creates a new instance using the locale set for the user.
     */
    public MilkingServiceVisitReport() {
        // Uses the user's locale and delegates to the locale constructor.
        this(AsqLocale.getUserAsqLocale());
    }

    /**
     * Creates a new instance using the given locale.
     */
    public MilkingServiceVisitReport(AsqLocale locale) {
        // No stylesheet path is passed, so the four-argument parent constructor is used.
        super("/templates/jasper/milking-service-visit.jasper", Report.ORIENTATION.PORTRAIT,
                Report.REPORT_TYPE.MILKING_SERVICE_VISIT_REPORT, locale);
        initReportElements(header, serviceVisitTable);
    }

    @Override
    public final VisitModel getVisit() {
        return visit;
    }

    @Override
    public void setVisit(VisitModel visit) {
        // A null visit throws a NullPointerException on the next line, after the field has already
        // been overwritten.
        this.visit = visit;
        // The header needs a milking quotation, so a visit whose quotation is of another type
        // throws ClassCastException here, before the table is updated.
        final MilkingQuotation quotation = (MilkingQuotation) visit.getQuotation();
        header.setQuotation(quotation);
        serviceVisitTable.setVisit(visit);
    }

    @Override
    protected void fillParameters() {
        super.fillParameters();

        final URL logoUrl = getClass().getResource("/img/BralaDor_Logo.png");
        final URL checkedUrl = getClass().getResource("/img/done-checked.png");
        final URL uncheckedUrl = getClass().getResource("/img/done-unchecked.png");
        final URL headerSubreportUrl = getClass().getResource("/templates/jasper/milking-header.jasper");
        final URL sfcSubreportUrl = getClass().getResource("/templates/jasper/milking-visit-sfc.jasper");
        final URL addSubreportUrl = getClass().getResource("/templates/jasper/milking-visit-additional-articles.jasper");
        final URL advSubreportUrl = getClass().getResource("/templates/jasper/milking-visit-advisory-services.jasper");
        final URL inserviceImageUrl = getClass().getResource("/img/in-service-image.png");

        // Set after the URL lookups but before the puts; the one empty record makes the main band
        // print once.
        setDatasource(new JREmptyDataSource(1));
        parameters.put("imgLogo", logoUrl);
        parameters.put("doneChecked", checkedUrl);
        parameters.put("doneUnchecked", uncheckedUrl);
        parameters.put("headerSubreport", headerSubreportUrl);
        // The three subreport keys use the named constants, while the header subreport and images
        // use literal keys.
        parameters.put(SUBREPORT_SFC_PARAMETER_NAME, sfcSubreportUrl);
        parameters.put(SUBREPORT_ADDITIONAL_ARTICLES_PARAMETER_NAME, addSubreportUrl);
        parameters.put(SUBREPORT_ADVISORY_TECHNICAL_SERVICES_PARAMETER_NAME, advSubreportUrl);
        parameters.put("inserviceImgLogo", inserviceImageUrl);
    }

    @Override
    public ReportTxtExporter getTxtExporter(String fileName) {
        // Overrides the Report default, which throws UnsupportedOperationException.
        return new ServiceVisitExporter(fileName, this);
    }

    public void sortTasks() {
        // Collections.sort is stable, so tasks the comparator treats as equal keep their order.
        // The list returned by getTasks must be modifiable, because it is sorted in place rather
        // than copied.
        Collections.sort(visit.getTasks(), new ServiceProtocolTaskComparator(visit.getQuotation().getGroups()));
    }
}
