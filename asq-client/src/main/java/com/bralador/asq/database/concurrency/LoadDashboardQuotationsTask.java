/*
 * Loads dashboard quotations either all at once or for a given list of dealers, returning an empty
 * list when neither applies. The loadAll flag overrides any dealers that were set.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.DashboardService;
import com.bralador.asq.database.entities.DashboardDealer;
import com.bralador.asq.database.entities.DashboardQuotation;
import com.bralador.asq.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadDashboardQuotationsTask extends AbstractDbTask<List<DashboardQuotation>> {

	// services
	private final DashboardService dashboardService = ApplicationContext.getBean(DashboardService.class);

	private List<DashboardDealer> dashboardDealers;

	private boolean loadAll;

	public void setDashboardDealers(List<DashboardDealer> dashboardDealers) {
		this.dashboardDealers = dashboardDealers;
	}

	public void setLoadAll(boolean loadAll) {
		this.loadAll = loadAll;
	}

	@Override
	protected List<DashboardQuotation> call() throws Exception {
		updateProgress(0, 1);

		// Logs both criteria so the chosen branch can be traced from the debug log.
		log.debug("loadAll: {}", loadAll);
		log.debug("dashboardDealers: {}", dashboardDealers);

		List<DashboardQuotation> dashboardQuotations;
		if (loadAll) {
			dashboardQuotations = dashboardService.getAllDashboardQuotations();
		} else if (CollectionUtils.isEmpty(dashboardDealers)) {
			dashboardQuotations = new ArrayList<>();
		} else {
			dashboardQuotations = dashboardService.getDashboardQuotationsByDealers(dashboardDealers);
		}
		updateProgress(1, 1);
		return dashboardQuotations;
	}

	@Override
	protected String getTaskInfo() {
		return "LoadDashboardQuotationsTask()";
	}
}
