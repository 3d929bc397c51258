package com.bralador.asq.client.report;

import com.bralador.asq.client.model.QuotationModel;

/**
 * Contract for reports relative to a quotation.
 *
 */
public interface QuotationReport extends Report {

    /**
     * Sets the quotation to report about.
     *
     * @param quotation
     *            the quotation
     */
    void setQuotation(QuotationModel quotation);

    /**
     * Returns the quotation about which this report is generated.
     *
     * @return the quotation
     */
    QuotationModel getQuotation();
}
