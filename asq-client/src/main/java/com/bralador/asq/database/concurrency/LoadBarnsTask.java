/*
 * Loads the barns of one farm through SiteService, returning an empty list when no farm criteria
 * was set. The service is resolved from ApplicationContext when the task object is created.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Farm;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadBarnsTask extends AbstractDbTask<List<Barn>> {

	// services
	private final SiteService siteService = ApplicationContext.getBean(SiteService.class);

	// criteria
	private Farm farmCriteria;

	public void setFarmCriteria(Farm farmCriteria) {
		this.farmCriteria = farmCriteria;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected List<Barn> call() throws Exception {
		updateProgress(0, 1);
		List<Barn> barns = getBarns();
		updateProgress(1, 1);
		return barns;
	}

	private List<Barn> getBarns() throws SQLException {
		log.debug("Fetching barns from database");
		List<Barn> barns = new ArrayList<>();
		if (farmCriteria != null) {
			barns = siteService.getBarns(farmCriteria);
		}
		return barns;
	}

	@Override
	protected String getTaskInfo() {
		// Includes the farm's toString, so the text reads "LoadBarnsTask(null)" when no farm was
		// set.
		return "LoadBarnsTask(" + farmCriteria + ")";
	}
}
