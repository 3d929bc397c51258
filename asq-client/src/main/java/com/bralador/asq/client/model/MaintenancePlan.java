/*
 * Serializable contract for a schedule of maintenance visits: it calculates the plan, tracks
 * whether that was done, adds and removes visits, and reports the first, next and last visits,
 * their types, and the service interval and frequency.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.database.entities.VisitType;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.List;

public interface MaintenancePlan extends Serializable {

    void calculate();

    Boolean isCalculated();

    void setCalculated(Boolean calculated);
    
    void initVisits();

    VisitModel addVisit(VisitModel last);

    List<VisitModel> getVisits();

    VisitModel getFirstVisit();

    VisitType getFirstVisitType();

    VisitType getVisitType(int i);

    void removeVisit(VisitModel remove);

    String getFullDetails();
    
    public int getRecommendedServiceInterval();
    
    public int getFrequencyOfVisits();

    /**
     * Does nothing by default; implementations override it to refresh their parameters.
     */
    public default void actualizeMaintenanceParameters() {
    }
    
    public VisitModel getNextVisit();
    
    public VisitType getNextVisitType();
    
    public LocalDate getNextServiceDate();

    public LocalDate getPlantStartDate();
    
    public void setParamsChanged(boolean paramsChanged);
    
    /**
     * Defaults to false, so an implementation that does not override it reports unchanged
     * parameters whatever setParamsChanged was given.
     */
    public default boolean isParamsChanged() {
        return false;
    }
    
    public VisitModel getLastVisit();
    
    public Integer calculateNextVisitFrequency(Integer currentVisitFrequency);

}
