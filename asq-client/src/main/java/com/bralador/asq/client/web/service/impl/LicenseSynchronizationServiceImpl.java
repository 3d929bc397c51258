/*
 * Fetches license data and license translations from two REST endpoints with the caller's token,
 * each inside a loop of at most five posts. A response without an error ends the loop. An
 * invalid-token error refreshes the session token from the active user's encrypted password and
 * retries, giving up with an empty list or null if the refresh fails. Unlike the dealership calls,
 * which retry on any error, these throw an unrecoverable web-service client exception at once for
 * any other error.
 */
package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.util.RestUtils;
import com.bralador.asq.client.web.service.GenericRemoteService;
import com.bralador.asq.client.web.service.LicenseSynchronizationService;
import com.bralador.asq.client.web.service.RemoteApaService;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.rest.ErrorResponse;
import com.bralador.asq.rest.LicenseResponse;
import com.bralador.asq.rest.crypto.EncryptedData;
import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.license.LicenseData;
import com.bralador.asq.rest.model.license.LicenseTranslations;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Slf4j
@Service("licenseSynchronizationService")
public class LicenseSynchronizationServiceImpl extends GenericRemoteService implements LicenseSynchronizationService {

	@Autowired
	private RemoteApaService remoteApaService;

	@Autowired
	private AsqConfiguration configuration;

	@Override
	public List<LicenseData> retrieveLicensingData(Token token) {
		log.debug("retrieveLicensingData({})", token);
		// A fixed count of five is used here rather than AsqConstants.WEB_SERVICE_RETRY_COUNT.
		int repeatCount = 5;
		LicenseResponse response = null;
		while (repeatCount-- > 0) {
			ResponseEntity<LicenseResponse> result = RestUtils.getRestClient(configuration).post()
					.uri(configuration.getRestLicenseDataUri())
					.body(token)
					.retrieve()
					.toEntity(LicenseResponse.class);

			response = result.getBody();
			// A null body takes the success branch; the loop ends and the final check returns an
			// empty list.
			if (response != null && response.getError() != null) {
				ErrorResponse error = response.getError();
				String errorDetails = "retrieveLicensingData() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
				log.error(errorDetails);

				if (isInvalidTokenErrorResponse(error)) {
					// retrieve the user's data
					User activeUser = UserSession.getInstance().getActiveUser();
					EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
					if (!remoteApaService.updateUserSessionToken(encryptedData)) {
						// A failed refresh yields an empty list rather than an exception, so
						// callers cannot tell it apart from having no licenses.
						return new ArrayList<>();
					}
				} else {
					// Non-token errors end the call immediately instead of consuming the remaining
					// attempts.
					throw ExceptionFactory.createUnrecoverableWebServiceClientException(response.getError());
				}
			} else {
				log.debug("retrieveLicensingData() completed successfully");
				// Setting 0 stops the loop, because the next check compares 0 > 0.
				repeatCount = 0;
			}
		}

		// If all five attempts return invalid-token and every refresh succeeds, the loop ends
		// holding the last error response, and its getLicenseDataList is returned.
		return response != null ? response.getLicenseDataList() : new ArrayList<>();
	}

	@Override
	public LicenseTranslations retrieveTranslationData(Token token) {
		log.debug("retrieveTranslationData({})", token);
		int repeatCount = 5;
		LicenseResponse response = null;
		while (repeatCount-- > 0) {
			ResponseEntity<LicenseResponse> result = RestUtils.getRestClient(configuration).post()
					.uri(configuration.getRestLicenseTranslationUri())
					.body(token)
					.retrieve()
					.toEntity(LicenseResponse.class);

			response = result.getBody();
			if (response != null && response.getError() != null) {
				ErrorResponse error = response.getError();
				String errorDetails = "retrieveTranslationData() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
				log.error(errorDetails);

				if (isInvalidTokenErrorResponse(error)) {
					// retrieve the user's data
					User activeUser = UserSession.getInstance().getActiveUser();
					EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
					if (!remoteApaService.updateUserSessionToken(encryptedData)) {
						// A failed refresh yields null here, where the licensing call returns an
						// empty list.
						return null;
					}
				} else {
					throw ExceptionFactory.createUnrecoverableWebServiceClientException(response.getError());
				}
			} else {
				log.debug("retrieveTranslationData() completed successfully");
				repeatCount = 0;
			}
		}

		// A null body, or an exhausted loop of invalid-token responses, makes this return null or
		// the last error response's translations.
		return response != null ? response.getLicenseTranslations() : null;
	}
}
