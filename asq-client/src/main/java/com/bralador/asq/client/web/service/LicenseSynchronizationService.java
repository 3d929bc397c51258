package com.bralador.asq.client.web.service;

import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.license.LicenseData;
import com.bralador.asq.rest.model.license.LicenseTranslations;

import java.util.List;

/**
 * Synchronization services for License Management System
 * 
 */
public interface LicenseSynchronizationService {

	/**
	 * @param sessionToken
	 * @return A list of {@link LicenseData} elements downloaded from ASQ Web Services, containing all the data of persisted License entities.
	 */
	List<LicenseData> retrieveLicensingData(Token sessionToken);

	/**
	 * @param sessionToken
	 * @return The {@link LicenseTranslations} downloaded from ASQ Web Services, containing all the data of persisted LicenseTranslation entities.
	 */
	LicenseTranslations retrieveTranslationData(Token sessionToken);

}
