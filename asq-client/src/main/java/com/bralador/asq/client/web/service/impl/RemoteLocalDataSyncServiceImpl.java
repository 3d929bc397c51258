/*
 * Sends the local country's template list to the remote export endpoint and fetches a country's
 * templates from the import endpoint, each as a POST carrying the current session token. Both
 * methods share one retry loop. Each pass rebuilds the request from UserSession and treats a reply
 * with its error field set as a failure. When the inherited check flags an invalid token, the loop
 * re-encrypts the active user's password and asks RemoteApaService for a new token before trying
 * again. It stops on the first error-free reply, when attempts run out, or when the refresh
 * returns false.
 */
package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.RestUtils;
import com.bralador.asq.client.web.service.GenericRemoteService;
import com.bralador.asq.client.web.service.RemoteApaService;
import com.bralador.asq.client.web.service.RemoteLocalDataSyncService;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.rest.ErrorResponse;
import com.bralador.asq.rest.TemplateResponse;
import com.bralador.asq.rest.crypto.EncryptedData;
import com.bralador.asq.rest.model.template.TemplateRestModel;
import com.bralador.asq.rest.params.ExportTemplateData;
import com.bralador.asq.rest.params.ImportTemplateData;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClient;

@Slf4j
@Service("remoteLocalDataSyncService")
public class RemoteLocalDataSyncServiceImpl extends GenericRemoteService implements RemoteLocalDataSyncService {

    /**
     * Used only to request a fresh session token after an invalid-token error.
     */
    @Autowired
    private RemoteApaService remoteApaService;

    /**
     * Supplies the settings for RestUtils.getRestClient and both endpoint URIs.
     */
    @Autowired
    private AsqConfiguration configuration;

    /**
     * Returns the first reply without an error, or the last error reply once attempts are used up.
     * For example, with a retry count of 3 and three error replies, three POSTs are sent and the
     * third reply is returned. A count of zero or less sends nothing and returns null.
     */
    @Override
    public TemplateResponse exportLocalCountryTemplateData(List<TemplateRestModel> templates) {
        log.debug("exportLocalCountryTemplateData({})", templates);
        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT;
        TemplateResponse response = null;

        while (repeatCount > 0) {
            // Built inside the loop so each attempt reads the session token again, which lets a
            // token refreshed on the previous pass be sent.
            ExportTemplateData params = ExportTemplateData.builder()
                .token(UserSession.getInstance().getSessionToken())
                .templates(templates)
                .build();

            RestClient restClient = RestUtils.getRestClient(configuration);
            // Under RestClient's default status handling, a 4xx or 5xx reply throws from retrieve,
            // so such failures leave the method instead of being retried.
            ResponseEntity<TemplateResponse> result = restClient.post()
                .uri(configuration.getRestTemplateExportUri())
                .body(params)
                .retrieve()
                .toEntity(TemplateResponse.class);
            // A null body falls through to the success branch and is returned as null.
            response = result.getBody();

            if (response != null && response.getError() != null) {
                ErrorResponse error = response.getError();
                String errorDetails = "exportLocalCountryTemplateData() returned error " + error.getErrorCode() + ": "
                    + error.getErrorMessage();
                log.error(errorDetails);

                // Only invalid-token errors trigger a refresh; other errors just use one attempt
                // and retry with the same token.
                if (isInvalidTokenErrorResponse(error)) {
                    User activeUser = UserSession.getInstance().getActiveUser();
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());

                    // A false result returns the error reply at once rather than retrying with a
                    // token that still fails.
                    if (remoteApaService.updateUserSessionToken(encryptedData) == false) {
                        return response;
                    }
                }
                repeatCount--;
            } else {
                log.debug("exportLocalCountryTemplateData() completed successfully");
                // Zeroing the counter ends the loop so the successful reply is returned.
                repeatCount = 0;
            }
        }

        return response;
    }

    /**
     * Uses the same retry and refresh flow as export, but sends only the token and country id to
     * the import URI.
     */
    @Override
    public TemplateResponse importLocalCountryTemplateData(Integer countryId) {
        log.debug("importLocalCountryTemplateData({})", countryId);
        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT;
        TemplateResponse response = null;

        while (repeatCount > 0) {
            ImportTemplateData params = ImportTemplateData.builder()
                .token(UserSession.getInstance().getSessionToken())
                .countryId(countryId)
                .build();

            RestClient restClient = RestUtils.getRestClient(configuration);
            ResponseEntity<TemplateResponse> result = restClient.post()
                .uri(configuration.getRestTemplateImportUri())
                .body(params)
                .retrieve()
                .toEntity(TemplateResponse.class);
            response = result.getBody();

            if (response != null && response.getError() != null) {
                ErrorResponse error = response.getError();
                String errorDetails = "importLocalCountryTemplateData() returned error " + error.getErrorCode() + ": "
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
                log.debug("importLocalCountryTemplateData() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }
}
