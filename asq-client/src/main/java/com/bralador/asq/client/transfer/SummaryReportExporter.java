/*
 * Writes a quotation report to the file named at construction. Each export calls prepare with the
 * quotation before exportData writes into the file stream, which try-with-resources then closes.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.report.QuotationReport;

import java.io.FileOutputStream;
import java.io.IOException;

public class SummaryReportExporter extends AbstractMaintenancePlanExporter {
	
	private final QuotationModel quotation;

	public SummaryReportExporter(String fileName, QuotationReport report) {
		super(fileName, report);
		this.quotation = report.getQuotation();
	}
	
	@Override
	public void export() throws IOException {
		prepare(quotation);
		try (FileOutputStream fos = new FileOutputStream(fileName)) {
			exportData(fos);
		}
	}
}
