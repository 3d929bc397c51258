/*
 * Loads every ungrouped quotation of one customer through QuotationService, with progress moving
 * from 0 of 1 to 1 of 1 around the query. A null customer produces an empty list without a service
 * call. The task label includes the customer so runs for different customers can be told apart.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Quotation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadUngroupedQuotationsTask extends AbstractDbTask<List<Quotation>> {

    /**
     * The customer whose ungrouped quotations are loaded; set it before the task runs.
     */
    private Customer customerCriteria;

    public void setCustomerCriteria(Customer customerCriteria) {
        this.customerCriteria = customerCriteria;
    }

    @Override
    protected String getTaskInfo() {
        // String concatenation prints null when no customer is set, so the label never fails.
        return "LoadUngroupedQuotationsTask(" + customerCriteria + ")";
    }

    @Override
    protected List<Quotation> call() throws Exception {
        updateProgress(0, 1);
        List<Quotation> quotations = getUngroupedQuotations();
        updateProgress(1, 1);
        return quotations;
    }

    private List<Quotation> getUngroupedQuotations() throws SQLException {
        log.debug("Fetching ungrouped quotations from database");
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
        // Starts empty and is replaced only for a non-null customer.
        List<Quotation> quotations = new ArrayList<>();
        if (customerCriteria != null) {
            quotations = quotationService.getAllUngroupedCustomerQuotations(customerCriteria);
        }
        return quotations;
    }

}
