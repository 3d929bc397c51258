/*
 * Reloads a quotation's details through QuotationService on a worker task, reporting progress from
 * zero to done around the reload. With no criteria set, the task does nothing but still completes
 * its progress and returns null.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.database.entities.Quotation;

import java.sql.SQLException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ReloadQuotationDetailsTask extends AbstractDbTask<Void> {
    private Quotation quotationCriteria;

    public void setQuotationCriteria(Quotation quotationCriteria) {
        this.quotationCriteria = quotationCriteria;
    }

    @Override
    protected Void call() throws Exception {
        updateProgress(0L, 1L);
        reloadQuotation();
        updateProgress(1L, 1L);
        return null;
    }

    private Void reloadQuotation() throws SQLException {
        log.debug("Reloading quotation from database");

        // The service bean is looked up on each run instead of being held in a field.
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
        if (quotationCriteria != null) {
            quotationService.reloadQuotationDetails(quotationCriteria);
        }
        return null;
    }
}
