/*
 * Fetches the country teams from the remote team sync service, but only while the application
 * reports itself online. Both services are resolved from ApplicationContext when the task is
 * created.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.TeamSyncService;
import com.bralador.asq.rest.model.team.TeamCountryRestModel;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadCountryTeamsTask extends AbstractDbTask<List<TeamCountryRestModel>> {

	// services
	private final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

	private final TeamSyncService teamSyncService = ApplicationContext.getBean(TeamSyncService.class);

	@Override
	protected List<TeamCountryRestModel> call() throws Exception {
		updateProgress(0, 1);
		List<TeamCountryRestModel> teams = new ArrayList<>();
		// When offline, no request is made and the task returns an empty list.
		if (applicationService.isOnline()) {
			try {
				ExecutionResult result = new ExecutionResult();
				List<TeamCountryRestModel> models = teamSyncService.getCountryTeams(result);
				// The service reports failure through the ExecutionResult passed in, so its list
				// is kept only when the result is successful. A ServiceException is logged and
				// also leaves the list empty.
				if (result.isSuccessful()) {
					teams.addAll(models);
				}
			} catch (ServiceException exc) {
				log.error(exc.getMessage(), exc);
			}
		}
		updateProgress(1, 1);
		return teams;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getTaskInfo() {
		return "LoadCountryTeamsTask()";
	}

}
