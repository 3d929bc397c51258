package com.bralador.asq.client.web.service;

import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.database.entities.User;

/**
 * Top-level account and sync flows, each returning an ExecutionResult. Credentials arrive here as
 * plain strings, whereas RemoteApaService takes EncryptedData. The account calls declare no
 * checked exception: activate, authenticate, rememberMe, forgetMe, access and changeCountry. The
 * sync calls declare ServiceException. Per the docs, init is meant for a first start when the user
 * has no local data. processBackgroundUpdates takes no return value and dispatches events into the
 * result it is given. access and changeCountry act remotely and then read user data locally.
 */
public interface SyncService {

	/**
	 * Activate User on remote database
	 * 
	 * @param username
	 * @param password
	 * @param activationCode
	 * @return
	 */
	ExecutionResult activate(String username, String password, String activationCode);

	/**
	 * Authenticate User on remote database
	 * 
	 * @param username
	 * @param password
	 * @param rememberMe
	 * @param initSync
	 * @return
	 */
	ExecutionResult authenticate(String username, String password, boolean rememberMe, boolean initSync);

	/**
	 * Authenticate User on remote database using the remember me token
	 * 
	 * @param username
	 * @param token
	 * @return
	 */
	ExecutionResult rememberMe(String username, String token);

	/**
	 * Disable the remember me function
	 * 
	 * @param username
	 * @return
	 */
	ExecutionResult forgetMe(final String username);

	/**
	 * Remotely : Switch User for a backend user
	 * Locally : Get user data from local.
	 * 
	 * @param userId
	 * @return
	 */
	ExecutionResult access(final Integer userId);

	/**
	 * Remotely : Change User Country
	 * Locally : Get user data from local.
	 * 
	 * @param profileId
	 * @return
	 */
	ExecutionResult changeCountry(final Integer profileId);

	/**
	 * Check server for available updates
	 * 
	 * @return
	 * @throws ServiceException
	 */
	ExecutionResult checkUpdates() throws ServiceException;

	/**
	 * Local User data initialization when the application is started for the first time and the User has no data in local database.
	 * 
	 * @return
	 */
	ExecutionResult init() throws ServiceException;

	/**
	 * Synchronize Local database with Remote database
	 * 
	 * @return
	 * @throws ServiceException
	 */
	ExecutionResult sync() throws ServiceException;

	/**
	 * Synchronize Local binary data (template images, PDFs) with Remote database, based on hashValue
	 * 
	 * @return
	 * @throws ServiceException
	 */
	ExecutionResult syncBinaryData() throws ServiceException;

	/**
	 * Synchronize STANDARD Price List items with Remote database
	 * 
	 * @return
	 * @throws ServiceException
	 */
	ExecutionResult syncPriceList() throws ServiceException;

	/**
	 * Synchronize DEALER (Special) Price List items with Remote database
	 * 
	 * @return
	 * @throws ServiceException
	 */
	ExecutionResult syncDealerPriceList() throws ServiceException;

	/**
	 * Synchronize UserInterface data with Remote database
	 * 
	 * @return
	 * @throws ServiceException
	 */
	ExecutionResult syncUserInterface() throws ServiceException;

	/**
	 * Synchronize Business data with Remote database
	 * 
	 * @return
	 * @throws ServiceException
	 */
	ExecutionResult syncBusinessData() throws ServiceException;

	/**
	 * Synchronize CustomNotifications with Remote database For teams
	 * 
	 * @return
	 * @throws ServiceException
	 */
	ExecutionResult syncCustomNotificationList() throws ServiceException;

	/**
	 * Initialize User environment in User session
	 * 
	 * @param user
	 */
	void setupUserEnvironment(User user);

	/**
	 * Dispatch all remote, auto-generated events according to metadata received from the service.
	 * 
	 * @param execResult
	 *            The {@link ExecutionResult} the events are dispatched to.
	 */
	void processBackgroundUpdates(final ExecutionResult execResult);

}
