/*
 * Adds quotation-backed state to the base plan: interval and frequency fields that subclasses
 * fill, final getters that replace the base class's zero defaults, and a plant start date read
 * from the linked quotation.
 */
package com.bralador.asq.client.model;

import java.time.LocalDate;

public abstract class AbstractQuotationMaintenancePlan extends AbstractMaintenancePlan {

    private static final long serialVersionUID = -8445696547774108363L;

    protected LocalDate currentVisitDate;

    /**
     * Current visit frequency
     */
    protected int currentVisitFrequency;

    /**
     * recommendedServiceInterval
     */
    protected int recommendedServiceInterval;

    /**
     * frequencyOfVisits
     */
    protected int frequencyOfVisits;
    
    /**
     * Quotation
     */
    protected QuotationModel quotation;

    /**
     * Last completed visit
     */
    protected VisitModel lastCompletedVisit;

    @Override
    public final int getRecommendedServiceInterval() {
        return this.recommendedServiceInterval;
    }

    @Override
    public final int getFrequencyOfVisits() {
        return this.frequencyOfVisits;
    }

    @Override
    public LocalDate getPlantStartDate() {
        // quotation must be set before this call, or it throws NullPointerException.
        return quotation.getPlantInstallationDate();
    }

    /**
     * @return The total visit time
     */
    public abstract int getTotalVisitTime();
}
