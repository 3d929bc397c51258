/*
 * Builds the cooling consumables delivery report from a cooling quotation, with a header element
 * and a delivery summary element that both receive the quotation in setQuotation. fillParameters
 * runs the base step, which fills those elements and puts them into the parameters, then sets a
 * one-record empty datasource and adds the logo, warning image, in-service image, header subreport
 * and plan subreport URLs.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.report.beans.consumables.CoolingDeliverySummary;
import com.bralador.asq.client.report.beans.cooling.CoolingReportHeader;
import com.bralador.asq.client.transfer.ConsumablesReportExporter;
import com.bralador.asq.client.transfer.ReportTxtExporter;

import java.net.URL;

import net.sf.jasperreports.engine.JREmptyDataSource;

public class CoolingConsumablesReport extends DataSourceReport implements QuotationReport {

	/**
	 * Compiled subreport whose URL is passed as the planSubreport parameter.
	 */
	private static final String SUBREPORT_PLAN_TEMPLATE = "/templates/jasper/cooling-consumables-plan.jasper";
	private final CoolingDeliverySummary summary;
	private final CoolingReportHeader header = new CoolingReportHeader();
	private CoolingQuotation quotation;

	public CoolingConsumablesReport() {
		this(AsqLocale.getUserAsqLocale());
	}

	public CoolingConsumablesReport(AsqLocale locale) {
		super("/templates/jasper/cooling-consumables.jasper", ORIENTATION.PORTRAIT,
				REPORT_TYPE.COOLING_CONSUMABLE_DELIVERY_REPORT, locale);
		summary = new CoolingDeliverySummary();
		initReportElements(header, summary);
	}

	@Override
	public CoolingQuotation getQuotation() {
		return quotation;
	}

	@Override
	public void setQuotation(QuotationModel quotation) {
		// A non-cooling quotation fails here with ClassCastException, before either element is
		// updated.
		this.quotation = (CoolingQuotation) quotation;
		header.setQuotation(quotation);
		summary.setQuotation(quotation);
	}

	@Override
	protected void fillParameters() {
		super.fillParameters();
		// One empty record renders the main band once, and its data comes from parameters.
		setDatasource(new JREmptyDataSource(1));
		URL logoUrl = getClass().getResource("/img/BralaDor_Logo.png");
		URL warnUrl = getClass().getResource("/img/alert.png");
		URL headerSubreportUrl = getClass().getResource("/templates/jasper/cooling-header.jasper");
		URL planSubreportUrl = getClass().getResource(SUBREPORT_PLAN_TEMPLATE);
		URL inserviceImageUrl = getClass().getResource("/img/in-service-image.png");

		parameters.put("imgLogo", logoUrl);
		parameters.put("warnImg", warnUrl);
		parameters.put("headerSubreport", headerSubreportUrl);
		parameters.put("planSubreport", planSubreportUrl);
		parameters.put("inserviceImgLogo", inserviceImageUrl);
	}

	@Override
	public ReportTxtExporter getTxtExporter(String fileName) {
		// Shares the consumables text exporter with the delivery timeline report.
		return new ConsumablesReportExporter(fileName, this);
	}

}
