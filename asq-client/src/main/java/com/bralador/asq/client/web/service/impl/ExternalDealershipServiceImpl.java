/*
 * Calls two dealership REST endpoints with the caller's token, each inside the same loop of at
 * most AsqConstants.WEB_SERVICE_RETRY_COUNT posts. A response without an error ends the loop. An
 * invalid-token error refreshes the session token from the active user's encrypted password and
 * retries, returning the error response at once if the refresh fails. Any other error simply
 * retries. The last response received is returned, so callers have to check its error themselves.
 */
package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.RestUtils;
import com.bralador.asq.client.web.service.ExternalDealershipService;
import com.bralador.asq.client.web.service.GenericRemoteService;
import com.bralador.asq.client.web.service.RemoteApaService;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.rest.DealershipResponse;
import com.bralador.asq.rest.ErrorResponse;
import com.bralador.asq.rest.crypto.EncryptedData;
import com.bralador.asq.rest.crypto.Token;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Slf4j
@Service("externalDealershipService")
public class ExternalDealershipServiceImpl extends GenericRemoteService implements ExternalDealershipService {

	@Autowired
	private RemoteApaService remoteApaService;

	@Autowired
	private AsqConfiguration configuration;

	/**
	 * @see com.bralador.asq.client.web.service.ExternalDealershipService#incrementAndGetPriceVersion(com.bralador.asq.rest.crypto.Token)
	 */
	@Override
	public DealershipResponse incrementAndGetPriceVersion(Token token) {
		log.debug("incrementAndGetPriceVersion({})", token);
		int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT;
		DealershipResponse response = null;
		// The post-decrement check runs the body at most WEB_SERVICE_RETRY_COUNT times. For
		// example, with 3 the values 3, 2 and 1 pass and 0 stops the loop.
		while (repeatCount-- > 0) {
			ResponseEntity<DealershipResponse> result = RestUtils.getRestClient(configuration).post()
					.uri(configuration.getRestDealershipIncrementUri())
					.body(token)
					.retrieve()
					.toEntity(DealershipResponse.class);

			// A null body fails the error test and takes the success branch, so the loop ends and
			// null is returned.
			response = result.getBody();
			if (response != null && response.getError() != null) {
				ErrorResponse error = response.getError();
				String errorDetails = "incrementAndGetPriceVersion() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
				log.error(errorDetails);

				// Only an invalid-token error leads to a token refresh; after a successful refresh
				// the loop posts again.
				if (isInvalidTokenErrorResponse(error)) {
					// retrieve the user's data
					User activeUser = UserSession.getInstance().getActiveUser();
					EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
					if (!remoteApaService.updateUserSessionToken(encryptedData)) {
						return response;
					}
				} else {
					// Errors other than an invalid token are retried until the count runs out, and
					// then the last error response is returned.
					continue;
				}
			} else {
				log.debug("incrementAndGetPriceVersion() completed successfully");
				// Setting 0 ends the loop because the next check compares 0 > 0.
				repeatCount = 0;
			}
		}
		return response;
	}

	/**
	 * Same loop and error handling as incrementAndGetPriceVersion, but the post goes to
	 * getRestDealershipVersionUri.
	 */
	@Override
	public DealershipResponse getExternalDealershipPriceVersion(Token token) {
		log.debug("getExternalDealershipPriceVersion({})", token);
		int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT;
		DealershipResponse response = null;
		while (repeatCount-- > 0) {
			ResponseEntity<DealershipResponse> result = RestUtils.getRestClient(configuration).post()
					.uri(configuration.getRestDealershipVersionUri())
					.body(token)
					.retrieve()
					.toEntity(DealershipResponse.class);

			response = result.getBody();
			if (response != null && response.getError() != null) {
				ErrorResponse error = response.getError();
				String errorDetails = "getExternalDealershipPriceVersion() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
				log.error(errorDetails);

				if (isInvalidTokenErrorResponse(error)) {
					// retrieve the user's data
					User activeUser = UserSession.getInstance().getActiveUser();
					EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
					if (!remoteApaService.updateUserSessionToken(encryptedData)) {
						return response;
					}
				} else {
					// As in the increment call, other errors use up the remaining attempts, and
					// the final error response is what gets returned.
					continue;
				}
			} else {
				log.debug("getExternalDealershipPriceVersion() completed successfully");
				repeatCount = 0;
			}
		}
		return response;
	}
}
