/*
 * Wraps the team-related remote calls, each a POST to its own URI from AsqConfiguration that
 * returns a TeamResponse. Every method runs the same loop: it reads the session token from
 * UserSession, sends the request, and on an error reply logs it and uses one attempt. When the
 * inherited check marks the error as an invalid token, the active user's password is re-encrypted
 * and passed to RemoteApaService to get a new token. A false result from that refresh returns the
 * error reply immediately. The first reply without an error ends the loop.
 */
package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.RestUtils;
import com.bralador.asq.client.web.service.GenericRemoteService;
import com.bralador.asq.client.web.service.RemoteApaService;
import com.bralador.asq.client.web.service.RemoteTeamSyncService;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.rest.ErrorResponse;
import com.bralador.asq.rest.TeamResponse;
import com.bralador.asq.rest.crypto.EncryptedData;
import com.bralador.asq.rest.params.AccessRights;
import com.bralador.asq.rest.params.ChangeTeam;
import com.bralador.asq.rest.params.CheckUpdates;

import java.util.Date;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClient;

@Slf4j
@Service("remoteTeamSyncService")
public class RemoteTeamSyncServiceImpl extends GenericRemoteService implements RemoteTeamSyncService {

    /**
     * Called only after an invalid-token error, to exchange the re-encrypted password for a new
     * session token.
     */
    @Autowired
    private RemoteApaService remoteApaService;

    /**
     * Provides the REST client settings and the team endpoint URIs.
     */
    @Autowired
    private AsqConfiguration configuration;

    /**
     * Sends the token with the given timestamp. The result is the first error-free reply, the last
     * error reply after all attempts, or null if the body is empty or the retry count is not
     * positive.
     */
    @Override
    public TeamResponse checkUpdates(Date timestamp) {
        log.debug("checkUpdates({})", timestamp);
        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT;
        TeamResponse response = null;

        while (repeatCount > 0) {
            // Rebuilt on each pass so the request carries whatever token the session holds after a
            // refresh on the previous attempt.
            CheckUpdates params = CheckUpdates.builder()
                .token(UserSession.getInstance().getSessionToken())
                .timestamp(timestamp)
                .build();

            RestClient restClient = RestUtils.getRestClient(configuration);
            // Under RestClient's default handling, an HTTP error status makes retrieve throw, so
            // only errors reported inside the body are retried here.
            ResponseEntity<TeamResponse> result = restClient.post()
                .uri(configuration.getRestTeamCheckUri())
                .body(params)
                .retrieve()
                .toEntity(TeamResponse.class);
            response = result.getBody();

            // A null body skips this branch and is returned as if successful.
            if (response != null && response.getError() != null) {
                ErrorResponse error = response.getError();
                String errorDetails = "checkUpdates() returned error " + error.getErrorCode() + ": "
                    + error.getErrorMessage();
                log.error(errorDetails);

                // The token is refreshed only for invalid-token errors; any other error is retried
                // unchanged.
                if (isInvalidTokenErrorResponse(error)) {
                    User activeUser = UserSession.getInstance().getActiveUser();
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());

                    // Returning here stops further attempts that would fail again with the same
                    // token.
                    if (remoteApaService.updateUserSessionToken(encryptedData) == false) {
                        return response;
                    }
                }
                // Every error pass uses one attempt. With a retry count of 3 and repeated errors,
                // three requests are sent and the third error reply is returned.
                repeatCount--;
            } else {
                log.debug("checkUpdates() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }

    @Override
    public TeamResponse syncTeamData() {
        log.debug("syncTeamData()");
        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT;
        TeamResponse response = null;

        while (repeatCount > 0) {
            RestClient restClient = RestUtils.getRestClient(configuration);
            ResponseEntity<TeamResponse> result = restClient.post()
                .uri(configuration.getRestTeamSyncUri())
                .body(UserSession.getInstance().getSessionToken())
                .retrieve()
                .toEntity(TeamResponse.class);
            response = result.getBody();

            if (response != null && response.getError() != null) {
                ErrorResponse error = response.getError();
                String errorDetails = "syncTeamData() returned error " + error.getErrorCode() + ": "
                    + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {
                    User activeUser = UserSession.getInstance().getActiveUser();
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());

                    if (remoteApaService.updateUserSessionToken(encryptedData) == false) {
                        return response;
                    }
                }
                repeatCount--;
            } else {
                log.debug("syncTeamData() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }

    /**
     * Forwards the old and new user ids, the customer id and the installation id to the rights URI
     * exactly as given, under the same retry rules.
     */
    @Override
    public TeamResponse syncAccessRights(Integer oldUserId, Integer newUserId,
                                    Integer customerId, String customerInstallationId) {
        log.debug("syncAccessRights({}, {}, {}, {})", oldUserId, newUserId,
            customerId, customerInstallationId);
        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT;
        TeamResponse response = null;

        while (repeatCount > 0) {
            // Rebuilt each attempt for the same reason as in checkUpdates: the token may change
            // between passes.
            AccessRights params = AccessRights.builder()
                .token(UserSession.getInstance().getSessionToken())
                .oldUserId(oldUserId)
                .newUserId(newUserId)
                .customerId(customerId)
                .customerInstallationId(customerInstallationId)
                .build();

            RestClient restClient = RestUtils.getRestClient(configuration);
            ResponseEntity<TeamResponse> result = restClient.post()
                .uri(configuration.getRestTeamRightsUri())
                .body(params)
                .retrieve()
                .toEntity(TeamResponse.class);
            response = result.getBody();

            if (response != null && response.getError() != null) {
                ErrorResponse error = response.getError();
                String errorDetails = "syncAccessRights() returned error " + error.getErrorCode() + ": "
                    + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {
                    User activeUser = UserSession.getInstance().getActiveUser();
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());

                    if (remoteApaService.updateUserSessionToken(encryptedData) == false) {
                        return response;
                    }
                }
                repeatCount--;
            } else {
                log.debug("syncAccessRights() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }
    
    @Override
    public TeamResponse getCountryTeams() {
        log.debug("getCountryTeams()");
        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT;
        TeamResponse response = null;

        while (repeatCount > 0) {
            RestClient restClient = RestUtils.getRestClient(configuration);
            ResponseEntity<TeamResponse> result = restClient.post()
                .uri(configuration.getRestTeamCountryUri())
                .body(UserSession.getInstance().getSessionToken())
                .retrieve()
                .toEntity(TeamResponse.class);
            response = result.getBody();

            if (response != null && response.getError() != null) {
                ErrorResponse error = response.getError();
                String errorDetails = "getCountryTeams() returned error " + error.getErrorCode() + ": "
                    + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {
                    User activeUser = UserSession.getInstance().getActiveUser();
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());

                    if (remoteApaService.updateUserSessionToken(encryptedData) == false) {
                        return response;
                    }
                }
                repeatCount--;
            } else {
                log.debug("getCountryTeams() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }
    
    @Override
    public TeamResponse changeTeam(Integer teamId) {
        log.debug("changeTeam({})", teamId);
        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT;
        TeamResponse response = null;

        while (repeatCount > 0) {
            ChangeTeam params = ChangeTeam.builder()
                .token(UserSession.getInstance().getSessionToken())
                .teamId(teamId)
                .build();

            RestClient restClient = RestUtils.getRestClient(configuration);
            ResponseEntity<TeamResponse> result = restClient.post()
                .uri(configuration.getRestTeamChangeUri())
                .body(params)
                .retrieve()
                .toEntity(TeamResponse.class);
            response = result.getBody();

            if (response != null && response.getError() != null) {
                ErrorResponse error = response.getError();
                String errorDetails = "changeTeam() returned error " + error.getErrorCode() + ": "
                    + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {
                    User activeUser = UserSession.getInstance().getActiveUser();
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());

                    if (remoteApaService.updateUserSessionToken(encryptedData) == false) {
                        return response;
                    }
                }
                repeatCount--;
            } else {
                log.debug("changeTeam() completed successfully");
                // Zeroing the counter is the only way the loop ends on success.
                repeatCount = 0;
            }
        }

        return response;
    }
}
