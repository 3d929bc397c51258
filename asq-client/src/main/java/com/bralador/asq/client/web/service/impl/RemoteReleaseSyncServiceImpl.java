/*
 * Fetches release information by posting the bare session token to the remote version endpoint,
 * with the same retry loop as the other remote services. An error reply is logged and costs one
 * attempt. An invalid-token error first triggers a token refresh through RemoteApaService, and a
 * false refresh result returns the error reply at once.
 */
package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.RestUtils;
import com.bralador.asq.client.web.service.GenericRemoteService;
import com.bralador.asq.client.web.service.RemoteApaService;
import com.bralador.asq.client.web.service.RemoteReleaseSyncService;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.rest.ErrorResponse;
import com.bralador.asq.rest.VersionResponse;
import com.bralador.asq.rest.crypto.EncryptedData;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClient;

@Slf4j
public class RemoteReleaseSyncServiceImpl extends GenericRemoteService implements RemoteReleaseSyncService {

    @Autowired
    private AsqConfiguration configuration;

    @Autowired
    private RemoteApaService remoteApaService;

    /**
     * Returns the first reply without an error, the last error reply when attempts run out, or
     * null when the body is empty or the retry count is zero or less.
     */
    @Override
    public VersionResponse getReleaseInfo() {
        log.debug("getReleaseInfo()");
        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT;
        VersionResponse response = null;

        while (repeatCount > 0) {
            RestClient restClient = RestUtils.getRestClient(configuration);
            // The body is the session token string itself rather than a parameter object, and it
            // is read again on every attempt so a refreshed token is used.
            ResponseEntity<VersionResponse> result = restClient.post()
                .uri(configuration.getRestVersionDataUri())
                .body(UserSession.getInstance().getSessionToken())
                .retrieve()
                .toEntity(VersionResponse.class);
            response = result.getBody();

            // A null body skips this branch and counts as success.
            if (response != null && response.getError() != null) {
                ErrorResponse error = response.getError();
                String errorDetails = "getReleaseInfo() returned error " + error.getErrorCode() + ": "
                    + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {
                    User activeUser = UserSession.getInstance().getActiveUser();
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());

                    if (remoteApaService.updateUserSessionToken(encryptedData) == false) {
                        return response;
                    }
                }
                // Any error, token-related or not, costs one attempt.
                repeatCount--;
            } else {
                log.debug("getReleaseInfo() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }
}
