package com.bralador.asq.client.web.service;

import com.bralador.asq.rest.AuthResponse;
import com.bralador.asq.rest.MetadataResponse;
import com.bralador.asq.rest.crypto.EncryptedData;

import java.util.Date;

/**
 * Raw calls to the remote server. Passwords and remember-me tokens are passed as EncryptedData,
 * the same type that GenericRemoteService.generateEncryptedPassword builds. Only authRememberMe
 * and getInitData declare the checked ServiceException. accessUser, changeUserCountry and
 * getInitData take no credentials at all. stopRememberMe takes only the username.
 */
public interface RemoteApaService {

	/**
	 * Activate User on remote database
	 * 
	 * @param username
	 * @param password
	 * @param activationCode
	 * @param language
	 * @return
	 */
	AuthResponse activateUser(String username, EncryptedData password, String activationCode, String language);

	/**
	 * Authenticate User on remote database
	 * 
	 * @param username
	 * @param password
	 * @param language
	 * @param rememberMe
	 * @return
	 */
	AuthResponse authenticateUser(String username, EncryptedData password, String language, boolean rememberMe);

	/**
	 * Authenticate User on remote database using the remember me token
	 * 
	 * @param username
	 * @param token
	 * @param language
	 * @return
	 * @throws ServiceException
	 */
	AuthResponse authRememberMe(String username, EncryptedData token, String language) throws ServiceException;

	/**
	 * Disable the remember me function
	 * 
	 * @param username
	 */
	AuthResponse stopRememberMe(String username);

	/**
	 * Allow backend users to access a user
	 * 
	 * @param userId
	 * @return
	 */
	AuthResponse accessUser(Integer userId);

	/**
	 * Change country or profile.
	 * 
	 * @param profileId
	 * @return
	 */
	AuthResponse changeUserCountry(final Integer profileId);

	/**
	 * Get initial meta data from server database
	 * 
	 * @return
	 */
	MetadataResponse getInitData() throws ServiceException;

	/**
	 * Check if there are new updates available for the user
	 * 
	 * @param publishType
	 * @param password
	 * @param lastUpdate
	 * @return
	 */
	MetadataResponse checkUpdates(String publishType, EncryptedData password, Date lastUpdate);

	/**
	 * Get User updates from master database
	 * 
	 * @param publishType
	 * @param password
	 * @param lastSyncDate
	 * @return
	 */
	MetadataResponse getUpdates(String publishType, EncryptedData password, Date lastSyncDate);

	/**
	 * Update user session token on remote database
	 * 
	 * @param sessionToken
	 * @return
	 */
	boolean updateUserSessionToken(EncryptedData sessionToken);
}
