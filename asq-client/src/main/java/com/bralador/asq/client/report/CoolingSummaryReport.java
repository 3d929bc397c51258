/*
 * Builds the cooling summary report from a cooling quotation, using the plan web view stylesheet
 * instead of the default one. A header element and a summary element both receive the quotation in
 * setQuotation. fillParameters runs the base element fill, sets a one-record empty datasource,
 * adds the logo, header and plan subreport and in-service image URLs, and adds the quotation's
 * terms-of-service flag.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.report.beans.cooling.CoolingReportHeader;
import com.bralador.asq.client.report.beans.cooling.CoolingSummary;
import com.bralador.asq.client.transfer.ReportTxtExporter;
import com.bralador.asq.client.transfer.SummaryReportExporter;

import java.net.URL;

import net.sf.jasperreports.engine.JREmptyDataSource;

public class CoolingSummaryReport extends DataSourceReport implements QuotationReport {

	private static final String SUBREPORT_PLAN_TEMPLATE = "/templates/jasper/cooling-summary-plan.jasper";
	private final CoolingReportHeader header = new CoolingReportHeader();
	private final CoolingSummary summary;
	private CoolingQuotation quotation;

	public CoolingSummaryReport() {
		this(AsqLocale.getUserAsqLocale());
	}

	public CoolingSummaryReport(AsqLocale locale) {
		super("/templates/jasper/cooling-summary.jasper", ORIENTATION.PORTRAIT, REPORT_TYPE.COOLING_SUMMARY_REPORT,
				locale, "/styles/bralador-plan-webview.css");
		summary = new CoolingSummary();
		initReportElements(header, summary);
	}

	@Override
	public CoolingQuotation getQuotation() {
		return quotation;
	}

	@Override
	public void setQuotation(QuotationModel quotation) {
		// Throws ClassCastException for any quotation that is not a cooling quotation.
		this.quotation = (CoolingQuotation) quotation;
		header.setQuotation(quotation);
		summary.setQuotation(quotation);
	}

	@Override
	protected void fillParameters() {
		super.fillParameters();		
		setDatasource(new JREmptyDataSource(1));
		URL logoUrl = getClass().getResource("/img/BralaDor_Logo.png");

		URL headerSubreportUrl = getClass().getResource("/templates/jasper/cooling-header.jasper");
		URL planSubreportUrl = getClass().getResource(SUBREPORT_PLAN_TEMPLATE);
		URL inserviceImageUrl = getClass().getResource("/img/in-service-image.png");
		parameters.put("imgLogo", logoUrl);
		parameters.put("headerSubreport", headerSubreportUrl);
		parameters.put("planSubreport", planSubreportUrl);
		// setQuotation must have been called with a non-null quotation before filling, or this
		// line throws NullPointerException.
		parameters.put("useBraladorTermsOfService", quotation.isUseBraladorTermsOfService());
		parameters.put("inserviceImgLogo", inserviceImageUrl);

	}

	@Override
	public ReportTxtExporter getTxtExporter(String fileName) {
		// Text export uses the summary exporter.
		return new SummaryReportExporter(fileName, this);
	}

}
