/*
 * Builds the feeding service visit report from a visit model. setVisit stores the visit, gives the
 * visit's quotation, cast to FeedingQuotation, to the feeding header, and gives the visit to the
 * visit table. fillParameters runs the base element fill, then sets a one-record empty datasource
 * and adds the URLs for the logo, feeding header, SFC and additional-articles subreports and
 * in-service image.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.report.beans.feeding.FeedingReportHeader;
import com.bralador.asq.client.report.beans.feeding.FeedingServiceVisitTable;
import com.bralador.asq.client.transfer.ReportTxtExporter;
import com.bralador.asq.client.transfer.ServiceVisitExporter;

import java.net.URL;

import net.sf.jasperreports.engine.JREmptyDataSource;

public class FeedingServiceVisitReport extends DataSourceReport implements ServiceVisitReport {

	/**
	 * These keys match the ones in the cooling visit report, so both reports can supply the shared
	 * visit subreports.
	 */
	private static final String SUBREPORT_SFC_PARAMETER_NAME = "sfcSubreport";
	private static final String SUBREPORT_ADDITIONAL_ARTICLES_PARAMETER_NAME = "additionalArticlesSubreport";
	private final FeedingReportHeader header = new FeedingReportHeader();
	private final FeedingServiceVisitTable serviceVisitTable = new FeedingServiceVisitTable();
	private VisitModel visit;

	public FeedingServiceVisitReport() {
		this(AsqLocale.getUserAsqLocale());
	}

	public FeedingServiceVisitReport(AsqLocale locale) {
		super("/templates/jasper/feeding-service-visit.jasper", ORIENTATION.PORTRAIT,
				REPORT_TYPE.FEEDING_SERVICE_VISIT_REPORT, locale);
		initReportElements(header, serviceVisitTable);
	}

	@Override
	public final VisitModel getVisit() {
		return visit;
	}

	@Override
	public final void setVisit(VisitModel visit) {
		this.visit = visit;
		// visit must be non-null, and a quotation that is neither a FeedingQuotation nor null
		// throws ClassCastException.
		FeedingQuotation quotation = (FeedingQuotation) visit.getQuotation();
		header.setQuotation(quotation);
		serviceVisitTable.setVisit(visit);
	}

	@Override
	protected void fillParameters() {
		super.fillParameters();

		URL logoUrl = getClass().getResource("/img/BralaDor_Logo.png");
		URL headerSubreportUrl = getClass().getResource("/templates/jasper/feeding-header.jasper");
		URL sfcSubreportUrl = getClass().getResource("/templates/jasper/visit-sfc.jasper");
		URL subreportUrl = getClass().getResource("/templates/jasper/visit-additional-articles.jasper");
		URL inserviceImageUrl = getClass().getResource("/img/in-service-image.png"); 		
		// One empty record prints the main band once; every value comes from parameters and
		// subreports.
		setDatasource(new JREmptyDataSource(1));
		parameters.put("imgLogo", logoUrl);
		parameters.put("headerSubreport", headerSubreportUrl);
		parameters.put(SUBREPORT_SFC_PARAMETER_NAME, sfcSubreportUrl);
		parameters.put(SUBREPORT_ADDITIONAL_ARTICLES_PARAMETER_NAME, subreportUrl);
		parameters.put("inserviceImgLogo", inserviceImageUrl);
	}

	@Override
	public ReportTxtExporter getTxtExporter(String fileName) {
		// Uses the same service visit text exporter as the cooling visit report.
		return new ServiceVisitExporter(fileName, this);
	}

}
