/*
 * Exports consumable delivery data for several quotations, either to the named file or to an
 * in-memory stream. Both paths call the private export, which prepares every quotation in list
 * order and then writes the data once.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.report.MultipleQuotationConsumableDeliveryReport;
import com.bralador.asq.database.entities.Customer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class MultipleQuotationConsumableDeliveryExporter extends AbstractConsumableDeliveryExporter {

    protected final List<QuotationModel> quotations;

    public MultipleQuotationConsumableDeliveryExporter(String fileName,
            MultipleQuotationConsumableDeliveryReport report) {
        super(fileName, report);
        quotations = report.getQuotations();
    }

    @Override
    public Customer getCustomer() {
        // Takes the customer of the first quotation only, and an empty list makes List.get throw.
        return quotations.get(0).getCustomer();
    }

    @Override
    public void export() throws IOException {
        // try-with-resources closes the file even when writing fails.
        try (FileOutputStream fos = new FileOutputStream(fileName);) {
            export(fos);
        }
    }

    private void export(OutputStream stream) throws IOException {
        quotations.forEach(this::prepare);
        exportData(stream);
    }

    @Override
    public ByteArrayOutputStream exportAsStream() throws IOException {
        var baos = new ByteArrayOutputStream();
        export(baos);
        return baos;
    }
}
