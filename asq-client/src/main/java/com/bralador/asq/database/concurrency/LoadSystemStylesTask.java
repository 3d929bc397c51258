/*
 * Loads the quotation styles available for a system instance, identified by its name, through
 * QuotationService. Progress moves from 0 of 1 to 1 of 1 around the query. A null name means no
 * query runs and an empty list is returned.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.database.entities.QuotationStyle;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadSystemStylesTask extends AbstractDbTask<List<QuotationStyle>> {

    /**
     * The system instance name the styles are looked up by; it must be set before the task runs.
     */
    private String systemInstanceNameCriteria;

    public void setSystemInstanceNameCriteria(String systemInstanceNameCriteria) {
        this.systemInstanceNameCriteria = systemInstanceNameCriteria;
    }

    @Override
    protected List<QuotationStyle> call() throws Exception {
        updateProgress(0, 1);
        List<QuotationStyle> styles = getSystemStyles();
        updateProgress(1, 1);
        return styles;
    }

    private List<QuotationStyle> getSystemStyles() throws SQLException {
        // The name is passed as a log argument, so a null name shows in the debug line as well.
        log.debug("Fetching system styles for system {} from database", systemInstanceNameCriteria);
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
        // Replaced by the service result only for a non-null name.
        List<QuotationStyle> styles = new ArrayList<>();
        if (systemInstanceNameCriteria != null) {
            styles = quotationService.getSystemStyles(systemInstanceNameCriteria);
        }
        return styles;
    }

}
