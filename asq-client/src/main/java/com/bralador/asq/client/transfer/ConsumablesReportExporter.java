package com.bralador.asq.client.transfer;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.report.QuotationReport;
import com.bralador.asq.database.entities.Customer;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Exports all consumable deliveries of the quotation.
 */
public class ConsumablesReportExporter extends AbstractConsumableDeliveryExporter {

    protected QuotationModel quotation;

    public ConsumablesReportExporter(String fileName, QuotationReport report) {
        super(fileName, report);
        this.quotation = report.getQuotation();
    }

    @Override
    public Customer getCustomer() {
        return quotation.getCustomer();
    }

    /**
     * Exports data to local storage.
     *
     * @throws IOException is thrown when data are not write.
     */
    @Override
    public void export() throws IOException {
        // prepare must run before exportData, which only writes the months and articles that
        // prepare gathered into the inherited maps.
        prepare(quotation);
        try (FileOutputStream fos = new FileOutputStream(fileName)) {
            exportData(fos);
        }
    }


}
