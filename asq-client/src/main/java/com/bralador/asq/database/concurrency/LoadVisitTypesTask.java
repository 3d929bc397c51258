/*
 * Loads visit types through QuotationService, using one of three queries. The query is chosen by
 * allowedCriteria and a start frequency. All visit types are loaded when allowedCriteria is false.
 * Allowed types for the system instance are loaded when it is true. Those allowed types are
 * narrowed from a start frequency and unit when the frequency is above zero. No query runs without
 * a system instance name.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.database.entities.VisitType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadVisitTypesTask extends AbstractDbTask<List<VisitType>> {

    /**
     * Defaults select the plain visit-type query. A start frequency of 0 keeps the allowed query
     * unfiltered until setStartCriteria supplies a positive value.
     */
    private Boolean allowedCriteria = false;
    private String systemInstanceNameCriteria;
    private Integer startFrequencyCriteria = 0;
    private Long frequencyUnitIdCriteria = 0L;

    @Override
    protected List<VisitType> call() throws Exception {
        updateProgress(0, 1);
        // Checked before any branch, so even the plain query, which does not use the name, needs a
        // name to run. This path returns an empty list before the closing progress update.
        if (systemInstanceNameCriteria == null) {
            return new ArrayList<>();
        }
        List<VisitType> visitTypes;
        // Example: with allowedCriteria true and start frequency 2, the filtered query runs; with
        // allowedCriteria true and start frequency 0, the unfiltered allowed query runs; with
        // allowedCriteria false, getVisitTypes runs whatever the frequency.
        if (allowedCriteria) {
            if (startFrequencyCriteria > 0) {
                visitTypes = getFilteredAllowedVisitTypes();
            } else {
                visitTypes = getAllowedVisitTypes();
            }
        } else {
            visitTypes = getVisitTypes();
        }
        updateProgress(1, 1);
        return visitTypes;
    }

    public void setAllowedCriteria(Boolean allowedCriteria) {
        this.allowedCriteria = allowedCriteria;
    }

    /**
     * Sets frequency and unit together because the filtered query always takes both. They take
     * effect only when allowedCriteria is true and the frequency is positive.
     */
    public void setStartCriteria(Integer startFrequency, Long frequencyUnitId) {
        this.startFrequencyCriteria = startFrequency;
        this.frequencyUnitIdCriteria = frequencyUnitId;
    }

    public void setSystemInstanceNameCriteria(String systemInstanceNameCriteria) {
        this.systemInstanceNameCriteria = systemInstanceNameCriteria;
    }

    private List<VisitType> getAllowedVisitTypes() throws SQLException {
        log.debug("Fetching allowed visit types from database");
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
        return quotationService.getAllowedVisitTypes(systemInstanceNameCriteria);
    }

    /**
     * Passes the system name, start frequency and unit id to the three-argument overload of
     * getAllowedVisitTypes.
     */
    private List<VisitType> getFilteredAllowedVisitTypes() throws SQLException {
        log.debug("Fetching allowed visit types from database starting from {} {}",
                startFrequencyCriteria,
                frequencyUnitIdCriteria);
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
        return quotationService.getAllowedVisitTypes(systemInstanceNameCriteria,
                startFrequencyCriteria,
                frequencyUnitIdCriteria);
    }

    /**
     * Does not pass the system instance name, so the result does not depend on it.
     */
    private List<VisitType> getVisitTypes() throws SQLException {
        log.debug("Fetching visit types from database");
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
        return quotationService.getVisitTypes();
    }

}
