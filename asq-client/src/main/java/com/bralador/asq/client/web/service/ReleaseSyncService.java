package com.bralador.asq.client.web.service;

import com.bralador.asq.client.ui.ExecutionResult;

/**
 * The service interface declares all needed methods to retrieve the latest version available on the remote ASQ server and all the needed components to start an automatic
 * upgrade.
 * 
 */
public interface ReleaseSyncService {

	/**
	 * Invokes wsdl service to check if a new version of the installer is available. If yes, the corresponding record will be inserted in LocalEventQueue table.
	 * 
	 * @return result of service execution for the new version of the installer.
	 * @throws ServiceException
	 */
	ExecutionResult checkReleaseInfo() throws ServiceException;

	/**
	 * Invokes wsdl service to check if a new version of the installer is available. If yes, the corresponding record will be inserted in LocalEventQueue table.
	 * 
	 * @param executionResult
	 * @return result of service execution for the new version of the installer.
	 * @throws ServiceException
	 */
	ExecutionResult checkReleaseInfo(final ExecutionResult executionResult) throws ServiceException;
}
