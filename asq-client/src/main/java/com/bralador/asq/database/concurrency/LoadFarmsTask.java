/*
 * Fetches the farms of one customer as a background task. The SiteService bean is resolved once,
 * when the task object is built, so the application context must already be available at
 * construction time. The customer criterion is set afterwards and read during call.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadFarmsTask extends AbstractDbTask<List<Farm>> {

	private final SiteService siteService = ApplicationContext.getBean(SiteService.class);
	
	private Customer customerCriteria;
	
	public void setCustomerCriteria(Customer customerCriteria)
	{
		this.customerCriteria = customerCriteria;
	}
	
	@Override
	protected List<Farm> call() throws Exception {
		
		updateProgress(0, 1);
		List<Farm> farms = getFarms();
		updateProgress(1, 1);
		return farms;
	}

	private List<Farm> getFarms() throws SQLException {
		
		log.debug("Fetching farms from database");
		List<Farm> farms = new ArrayList<>();
		// With no customer set, an empty ArrayList is returned without querying.
		if (customerCriteria != null)
		{
			farms = siteService.getFarms(customerCriteria);
		}
		return farms;
	}

	@Override
	protected String getTaskInfo()
	{
		return "LoadFarmsTask(" + customerCriteria + ")";
	}
}
