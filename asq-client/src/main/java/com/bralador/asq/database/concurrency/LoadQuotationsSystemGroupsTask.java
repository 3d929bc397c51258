/*
 * Loads quotation system groups as a background task for a single scope: customer, farm or barn.
 * Any combination of criteria may be set. Both getTaskInfo and the fetch check them in the same
 * order (customer, then farm, then barn) and use the first non-null one. With none set, the result
 * is an empty list and the task info reads "LoadQuotationsSystemGroupsTask(null)".
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.QuotationSystemGroup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadQuotationsSystemGroupsTask extends AbstractDbTask<List<QuotationSystemGroup>> {

	private Customer customerCriteria;
	private Farm farmCriteria;
	private Barn barnCriteria;
	
	public void setCustomerCriteria(Customer customerCriteria)
	{
		this.customerCriteria = customerCriteria;
	}

	public void setFarmCriteria(Farm farmCriteria) {
		
		this.farmCriteria = farmCriteria;
	}
	
	public void setBarnCriteria(Barn barnCriteria) {
		
		this.barnCriteria = barnCriteria;
	}
	
	@Override
	protected String getTaskInfo()
	{
		// Follows the same priority as getQuotationSystemGroups, so the reported criterion is the
		// one actually queried. For example, with both farm and barn set, the farm appears.
		if (customerCriteria != null) {
			return "LoadQuotationsSystemGroupsTask(" + customerCriteria + ")";
		}
		
		if (farmCriteria != null) {
			return "LoadQuotationsSystemGroupsTask(" + farmCriteria + ")";
		}
		
		if (barnCriteria != null) {
			return "LoadQuotationsSystemGroupsTask(" + barnCriteria + ")";
		}
		
		return "LoadQuotationsSystemGroupsTask(null)";
	}
	
	@Override
	protected List<QuotationSystemGroup> call() throws Exception {
        
		updateProgress(0, 1);
		List<QuotationSystemGroup> quotationSystemGroups = getQuotationSystemGroups();
		updateProgress(1, 1);
		return quotationSystemGroups;
	}

	private List<QuotationSystemGroup> getQuotationSystemGroups() throws SQLException {
		
		log.debug("Fetching quotations system groups from database");
		QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
		List<QuotationSystemGroup> quotations = new ArrayList<>();
		// The customer takes priority over farm and barn. If all three are set, only the
		// customer's groups are fetched and the other two criteria are ignored.
		if (customerCriteria != null)
		{
			quotations = quotationService.getCustomerQuotationSystemGroups(customerCriteria);
		}
		else if (farmCriteria != null) {
			quotations = quotationService.getFarmQuotationSystemGroups(farmCriteria);
		}
		else if (barnCriteria != null) {
			quotations = quotationService.getBarnQuotationSystemGroups(barnCriteria);
		}

		return quotations;
	}
}
