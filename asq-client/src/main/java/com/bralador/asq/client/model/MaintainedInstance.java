/*
 * Contract for a translatable entity under maintenance: it exposes its quotation, instance name,
 * visits and contract date range, and holds a settable maintenance plan plus a call to calculate
 * it.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.database.entities.TranslatableEntity;

import java.time.LocalDate;
import java.util.List;

public interface MaintainedInstance extends TranslatableEntity {

	public QuotationModel getQuotation();
	
	public String getInstanceName();
	
	/**
	 * @return - maintenance Plan
	 */
	public MaintenancePlan getMaintenancePlan();
	
	public void setMaintenancePlan(MaintenancePlan maintenancePlan);
	
	public void calculateMaintenancePlan();
	
	public List<VisitModel> getVisits();
	
	public LocalDate getContractStartDate();

	public LocalDate getContractEndDate();
}
