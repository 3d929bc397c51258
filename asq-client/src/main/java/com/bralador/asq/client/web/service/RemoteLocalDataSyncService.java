package com.bralador.asq.client.web.service;

import com.bralador.asq.rest.TemplateResponse;
import com.bralador.asq.rest.model.template.TemplateRestModel;

import java.util.List;

/**
 * Template data moves both ways: export sends a list of template models, and import fetches by
 * profile id.
 */
public interface RemoteLocalDataSyncService {

	/**
	 * Export the local country template data to master database
	 * 
	 * @return
	 */
	TemplateResponse exportLocalCountryTemplateData(List<TemplateRestModel> exportData);

	/**
	 * Import the country template data from master database
	 * 
	 * @return
	 */
	TemplateResponse importLocalCountryTemplateData(Integer profileId);
}
