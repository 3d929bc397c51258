/*
 * Loads the quotation types that belong to one quotation style through QuotationService. Progress
 * moves from 0 of 1 to 1 of 1 around the query. Without a style set, the task returns an empty
 * list and the service is not called.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.database.entities.QuotationStyle;
import com.bralador.asq.database.entities.QuotationType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadSystemTypesTask extends AbstractDbTask<List<QuotationType>> {

    /**
     * The style whose types are loaded; it must be set through the setter before the task runs.
     */
    private QuotationStyle systemStyleCriteria;

    public void setSystemStyleCriteria(QuotationStyle systemStyleCriteria) {
        this.systemStyleCriteria = systemStyleCriteria;
    }

    @Override
    protected List<QuotationType> call() throws Exception {
        updateProgress(0, 1);
        // The local variable is named styles but holds QuotationType values returned by
        // getSystemTypes.
        List<QuotationType> styles = getSystemTypes();
        updateProgress(1, 1);
        return styles;
    }

    private List<QuotationType> getSystemTypes() throws SQLException {
        log.debug("Fetching system types for system style {} from database", systemStyleCriteria);
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
        // Starts empty so that a missing style gives an empty list rather than null.
        List<QuotationType> styles = new ArrayList<>();
        if (systemStyleCriteria != null) {
            styles = quotationService.getSystemTypes(systemStyleCriteria);
        }
        return styles;
    }

}
