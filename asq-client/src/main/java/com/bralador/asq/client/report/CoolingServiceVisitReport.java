/*
 * Builds the cooling service visit report from a visit model. setVisit keeps the visit, gives the
 * visit's quotation, cast to CoolingQuotation, to the header, and gives the visit itself to the
 * visit table. fillParameters runs the base element fill, then sets a one-record empty datasource
 * and adds URLs for the logo, the cooling header, the SFC and additional-articles subreports and
 * the in-service image.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.report.beans.cooling.CoolingReportHeader;
import com.bralador.asq.client.report.beans.cooling.CoolingServiceVisitTable;
import com.bralador.asq.client.transfer.ReportTxtExporter;
import com.bralador.asq.client.transfer.ServiceVisitExporter;

import java.net.URL;

import net.sf.jasperreports.engine.JREmptyDataSource;

public class CoolingServiceVisitReport extends DataSourceReport implements ServiceVisitReport {

	/**
	 * Parameter keys for the two subreport URLs; they are the same keys the feeding visit report
	 * uses.
	 */
	private static final String SUBREPORT_SFC_PARAMETER_NAME = "sfcSubreport";
	private static final String SUBREPORT_ADDITIONAL_ARTICLES_PARAMETER_NAME = "additionalArticlesSubreport";
	private final CoolingReportHeader header = new CoolingReportHeader();
	private final CoolingServiceVisitTable serviceVisitTable = new CoolingServiceVisitTable();
	private VisitModel visit;

	public CoolingServiceVisitReport() {
		this(AsqLocale.getUserAsqLocale());
	}

	public CoolingServiceVisitReport(AsqLocale locale) {
		super("/templates/jasper/cooling-service-visit.jasper", ORIENTATION.PORTRAIT,
				REPORT_TYPE.COOLING_SERVICE_VISIT_REPORT, locale);
		initReportElements(header, serviceVisitTable);
	}

	@Override
	public final VisitModel getVisit() {
		return visit;
	}

	@Override
	public final void setVisit(VisitModel visit) {
		this.visit = visit;
		// visit must be non-null, and its quotation must be a CoolingQuotation or null, or else
		// ClassCastException is thrown.
		CoolingQuotation quotation = (CoolingQuotation)visit.getQuotation();
		header.setQuotation(quotation);
		serviceVisitTable.setVisit(visit);
	}

	@Override
	protected void fillParameters() {
		super.fillParameters();
		URL logoUrl = getClass().getResource("/img/BralaDor_Logo.png");
		URL sfcSubreportUrl = getClass().getResource("/templates/jasper/visit-sfc.jasper");
		URL headerSubreportUrl = getClass().getResource("/templates/jasper/cooling-header.jasper");
		URL subreportUrl = getClass().getResource("/templates/jasper/visit-additional-articles.jasper");
		URL inserviceImageUrl = getClass().getResource("/img/in-service-image.png"); 

		// Placing this after the URL lookups has no effect on the result; one empty record prints
		// the page once.
		setDatasource(new JREmptyDataSource(1));
		parameters.put("imgLogo", logoUrl);
		parameters.put("headerSubreport", headerSubreportUrl);
		parameters.put(SUBREPORT_SFC_PARAMETER_NAME, sfcSubreportUrl);
		parameters.put(SUBREPORT_ADDITIONAL_ARTICLES_PARAMETER_NAME, subreportUrl);
		parameters.put("inserviceImgLogo", inserviceImageUrl);
	}

	@Override
	public ReportTxtExporter getTxtExporter(String fileName) {
		// Text export goes through the service visit exporter with this report.
		return new ServiceVisitExporter(fileName, this);
	}

}
