/*
 * Builds the cooling consumables delivery timeline report from a cooling quotation. The header and
 * delivery details elements are registered at construction and setQuotation passes the quotation
 * to both. fillParameters first runs the base step, in which these elements fill their details and
 * become parameters. It then sets a one-record empty datasource and adds URLs for the logo, status
 * images and the header and timeline subreports.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.report.beans.consumables.DeliveryDetails;
import com.bralador.asq.client.report.beans.cooling.CoolingReportHeader;
import com.bralador.asq.client.transfer.ConsumablesReportExporter;
import com.bralador.asq.client.transfer.ReportTxtExporter;

import java.net.URL;

import net.sf.jasperreports.engine.JREmptyDataSource;

public class CoolingConsumablesDeliveryReport extends DataSourceReport implements QuotationReport {

	private final DeliveryDetails details;
	private final CoolingReportHeader header = new CoolingReportHeader();
	private CoolingQuotation quotation;

	public CoolingConsumablesDeliveryReport() {
		this(AsqLocale.getUserAsqLocale());
	}

	public CoolingConsumablesDeliveryReport(AsqLocale locale) {
		super("/templates/jasper/cooling-consumables-delivery.jasper", ORIENTATION.PORTRAIT,
				REPORT_TYPE.COOLING_CONSUMABLE_DELIVERY_TIMELINE_REPORT, locale);
		details = new DeliveryDetails();
		initReportElements(header, details);
	}

	@Override
	public CoolingQuotation getQuotation() {
		return quotation;
	}

	@Override
	public void setQuotation(QuotationModel quotation) {
		// A quotation that is not a CoolingQuotation throws ClassCastException; a null one passes
		// the cast and is forwarded as null.
		this.quotation = (CoolingQuotation) quotation;	
		header.setQuotation(quotation);
		details.setQuotation(quotation);

	}

	@Override
	protected void fillParameters() {
		super.fillParameters();		
		// A single empty record makes the detail band print once, and all content comes from
		// parameters and subreports.
		setDatasource(new JREmptyDataSource(1));
		// Each missing resource yields a null URL, which is stored under its parameter key all the
		// same.
		URL logoUrl = getClass().getResource("/img/BralaDor_Logo.png");
		URL warnUrl = getClass().getResource("/img/alert.png");
		URL greenDotUrl = getClass().getResource("/img/green-dot.png");
		URL blueDotUrl = getClass().getResource("/img/blue-dot.png");
		URL headerSubreportUrl = getClass().getResource("/templates/jasper/cooling-header.jasper");
		URL timelineSubreportUrl = getClass().getResource("/templates/jasper/delivery-timeline.jasper");
		URL inserviceImageUrl = getClass().getResource("/img/in-service-image.png");
		parameters.put("imgLogo", logoUrl);
		parameters.put("headerSubreport", headerSubreportUrl);
		parameters.put("timelineSubreport", timelineSubreportUrl);
		parameters.put("warnImg", warnUrl);
		parameters.put("greenDotImg", greenDotUrl);
		parameters.put("blueDotImg", blueDotUrl);
		parameters.put("inserviceImgLogo", inserviceImageUrl);
	}

	@Override
	public ReportTxtExporter getTxtExporter(String fileName) {
		// Text export goes through the consumables exporter, which receives this report.
		return new ConsumablesReportExporter(fileName, this);
	}

}
