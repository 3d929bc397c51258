/*
 * Fetches dashboard data from the remote service for the current session, posting the session
 * token as the request body. When the reply carries an error that isInvalidTokenErrorResponse
 * accepts, it authenticates again through RemoteApaService.updateUserSessionToken. That call
 * stores a new token in UserSession, and the request is then repeated up to the configured retry
 * count.
 */
package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.RestUtils;
import com.bralador.asq.client.web.service.GenericRemoteService;
import com.bralador.asq.client.web.service.RemoteApaService;
import com.bralador.asq.client.web.service.RemoteDashboardSyncService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.rest.DashboardResponse;
import com.bralador.asq.rest.ErrorResponse;
import com.bralador.asq.rest.crypto.EncryptedData;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link RemoteDashboardSyncService} interface.
 * 
 */
@Slf4j @Service("remoteDashboardSyncService")
public class RemoteDashboardSyncServiceImpl extends GenericRemoteService implements RemoteDashboardSyncService {

  /**
   * Used only to refresh the session token; the refreshed token lands in UserSession, where the
   * next pass reads it.
   */
  @Autowired
  private RemoteApaService remoteApaService;
  
  @Autowired
  private AsqConfiguration configuration;
  
  /**
   * {@inheritDoc}
   */
  @Override
  public DashboardResponse getDashboardData() throws ServiceException {
    log.debug("getDashboardData()");
    
    // If token refresh is needed, we need to repeat remote call
    int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT;
    
    // Remains null if the retry count is zero or less, since the loop then never runs.
    DashboardResponse response = null;
    while (repeatCount > 0) {
      
      // Perform remote call
      ResponseEntity<DashboardResponse> result = RestUtils.getRestClient(configuration).post()
          .uri(configuration.getRestDashboardDataUri())
          .body(UserSession.getInstance().getSessionToken())
          .retrieve()
          .toEntity(DashboardResponse.class);
      response = result.getBody();
      
      // Analyze response
      if (response != null && response.getError() != null) {
        // Process error
        ErrorResponse error = response.getError();
        String errorDetails = "getDashboardData() returned error " + 
            error.getErrorCode() + ": " + error.getErrorMessage();
        log.error(errorDetails);
        
        if (isInvalidTokenErrorResponse(error)) {
          User activeUser = UserSession.getInstance().getActiveUser();
          // The encrypted data is derived from the password stored on the active user.
          EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
          boolean successful = remoteApaService.updateUserSessionToken(encryptedData);
          if (!successful) {
            return response; // Failed to update token
          }
          // Each token refresh uses up one attempt; when the attempts run out, the last error
          // response is returned.
          repeatCount--;
        } else {
          return response; // Error is not caused by the session token
        }
      } else {
        log.debug("getDashboardData() completed successfully");
        // A null body also takes this branch and is returned as null.
        repeatCount = 0;
      }
    }
    return response;
  }
}
