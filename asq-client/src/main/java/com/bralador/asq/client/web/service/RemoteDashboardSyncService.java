package com.bralador.asq.client.web.service;

import com.bralador.asq.rest.DashboardResponse;

/**
 * Retrieves dashboard data from the remote ASQ server.
 * 
 */
public interface RemoteDashboardSyncService {

	/**
	 * Raw server response; failures may also surface as the checked ServiceException.
	 */
	DashboardResponse getDashboardData() throws ServiceException;
}
