/*
 * Loads dashboard dealers either for a whole dealer group or for a single username. A non-empty
 * username takes precedence over the group.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.DashboardService;
import com.bralador.asq.database.entities.DashboardDealer;
import com.bralador.asq.database.entities.DashboardDealerGroup;
import com.bralador.asq.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LoadDashboardDealersTask extends AbstractDbTask<List<DashboardDealer>> {

	// services
	private final DashboardService dashboardService = ApplicationContext.getBean(DashboardService.class);

	private String dealerUsername;
	private DashboardDealerGroup dealerGroup;

	public void setDealerUsername(String dealerUsername) {
		this.dealerUsername = dealerUsername;
	}

	public void setDealerGroup(DashboardDealerGroup dealerGroup) {
		this.dealerGroup = dealerGroup;
	}

	@Override
	protected List<DashboardDealer> call() throws Exception {
		updateProgress(0, 1);
		List<DashboardDealer> dashboardDealers;
		// In group mode, dealerGroup is a precondition, since its id is read directly.
		if (StringUtils.isEmpty(dealerUsername)) {
			dashboardDealers = dashboardService.getDashboardDealers(dealerGroup.getId());
		} else {
			// Username mode returns a list of at most one dealer, which is empty when the lookup
			// finds nobody.
			dashboardDealers = new ArrayList<>();
			DashboardDealer dashboardDealer = dashboardService.getDashboardDealerByUsername(dealerUsername);
			if (dashboardDealer != null) {
				dashboardDealers.add(dashboardDealer);
			}
		}
		updateProgress(1, 1);
		return dashboardDealers;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getTaskInfo() {
		return "LoadDashboardDealersTask()";
	}

}
