/*
 * Loads the top-level system parameters for a named system instance as a background task. The
 * instance name is set before running, and call reports progress around the lookup through
 * QuotationService. A null name yields an empty list.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.database.entities.Param;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadQuotationTopSystemParamsTask extends AbstractDbTask<List<Param>> {

	private String systemInstanceNameCriteria;

	public LoadQuotationTopSystemParamsTask() {
	}

	public void setSystemInstanceNameCriteria(String systemInstanceNameCriteria) {
		this.systemInstanceNameCriteria = systemInstanceNameCriteria;
	}

	@Override
	protected List<Param> call() throws Exception {

		updateProgress(0, 1);
		List<Param> systemParams = getTopSystemParams();
		updateProgress(1, 1);
		return systemParams;
	}

	private List<Param> getTopSystemParams() throws SQLException {

		log.debug("Fetching params from database");
		QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
		List<Param> systemParams = new ArrayList<>();
		// Only a null name is screened out here; any non-null name is passed to getTopSystemParams
		// as given.
		if (systemInstanceNameCriteria != null) {
			systemParams = quotationService.getTopSystemParams(systemInstanceNameCriteria);
		}
		return systemParams;
	}
}
