/*
 * Exports maintenance plans for several quotations: the private export prepares each quotation of
 * the report in order and writes once, either into the named file or into a returned byte buffer.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.report.MultipleQuotationMaintenancePlanReport;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class MultipleQuotationMaintenancePlanExporter extends AbstractMaintenancePlanExporter {

    protected final List<QuotationModel> quotations;

    public MultipleQuotationMaintenancePlanExporter(String fileName, MultipleQuotationMaintenancePlanReport report) {
        super(fileName, report);
        quotations = report.getQuotations();
    }

    @Override
    public void export() throws IOException {
        // try-with-resources closes the file stream, including when exportData throws.
        try (var fos = new FileOutputStream(fileName)) {
            export(fos);
        }
    }

    private void export(OutputStream stream) throws IOException {
        quotations.forEach(this::prepare);
        exportData(stream);
    }

    @Override
    public ByteArrayOutputStream exportAsStream() throws IOException {
        // On this path the data stays in memory and nothing is written to disk.
        var baos = new ByteArrayOutputStream();
        export(baos);
        return baos;
    }
}
