package com.bralador.asq.client.web.service;

import com.bralador.asq.rest.VersionResponse;

/**
 * The service interface declares all needed methods to retrieve the latest version available on the remote ASQ server and all the needed components to start an automatic
 * upgrade.
 * 
 */
@FunctionalInterface
public interface RemoteReleaseSyncService {

	/**
	 * Get Release information from server database
	 * 
	 * @return
	 */
	VersionResponse getReleaseInfo();
}
