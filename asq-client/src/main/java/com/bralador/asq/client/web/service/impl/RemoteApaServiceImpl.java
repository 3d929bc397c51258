/*
 * Client-side gateway to the remote account and metadata endpoints: each public method builds a
 * request parameter object, posts it with the shared REST client to a URI from AsqConfiguration,
 * logs any error in the reply and returns the response body. Calls that carry the session token
 * run inside a retry loop. When the error is recognised as an invalid token,
 * updateUserSessionToken authenticates the active user again and stores the new token in
 * UserSession, and the request is rebuilt and sent again. checkUpdates and getUpdates hand the
 * actual call to private overloads that pick the endpoint from the publish type.
 */
package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.UserService;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.RestUtils;
import com.bralador.asq.client.web.service.GenericRemoteService;
import com.bralador.asq.client.web.service.RemoteApaService;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.entities.UserPreference;
import com.bralador.asq.rest.AuthResponse;
import com.bralador.asq.rest.ErrorResponse;
import com.bralador.asq.rest.MetadataResponse;
import com.bralador.asq.rest.crypto.EncryptedData;
import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.UserRestModel;
import com.bralador.asq.rest.params.AccessUser;
import com.bralador.asq.rest.params.ActivateUser;
import com.bralador.asq.rest.params.AuthUser;
import com.bralador.asq.rest.params.ChangeCountry;
import com.bralador.asq.rest.params.ForgetMe;
import com.bralador.asq.rest.params.MetadataParams;

import java.util.Date;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link RemoteApaService} interface.
 * 
 */
@Slf4j @Service("remoteApaService")
public class RemoteApaServiceImpl extends GenericRemoteService implements RemoteApaService {

  /**
   * Supplies every endpoint URI and is passed to RestUtils to obtain the REST client.
   */
  @Autowired
  private AsqConfiguration configuration;
  
  /**
   * {@inheritDoc}
   */
  @Override
  public AuthResponse activateUser(String username, EncryptedData encryptedData, String activationCode, String installationId) {
    log.debug("activateUser()");
    
    // Activation sends no session token, so there is no retry loop here; an error is only logged
    // and the response goes back to the caller unchanged.
    ActivateUser params = ActivateUser.builder().username(username)
        .encryptedData(encryptedData)
        .installationId(installationId)
        .activationCode(activationCode)
        .build();
    
    // Perform remote call
    ResponseEntity<AuthResponse> result = RestUtils.getRestClient(configuration).post()
        .uri(configuration.getRestActivateUserUri())
        .body(params)
        .retrieve()
        .toEntity(AuthResponse.class);
    // The body may be null; the check below then takes the success branch and null is returned.
    AuthResponse response = result.getBody();
    
    // Analyze response
    if (response != null && response.getError() != null) {
      // Process error
      ErrorResponse error = response.getError();
      String errorDetails = "activateUser() returned error " + 
          error.getErrorCode() + ": " + error.getErrorMessage();
      log.error(errorDetails);
      
    } else {
      log.debug("activateUser() completed successfully");
    }
    return response;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public AuthResponse authenticateUser(String username, EncryptedData encryptedData, String installationId, boolean rememberMe) {
    log.debug("authenticateUser()");
    
    // Perform remote call
    AuthResponse response = authUser(username, encryptedData, installationId, rememberMe);
    
    // Analyze response
    if (response != null && response.getError() != null) {
      // Process error
      ErrorResponse error = response.getError();
      String errorDetails = "authenticateUser() returned error " + 
          error.getErrorCode() + ": " + error.getErrorMessage();
      log.error(errorDetails);
      
    } else {
      log.debug("authenticateUser() completed successfully");
    }
    return response;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public AuthResponse authRememberMe(String username, EncryptedData encryptedData, String installationId) {
    log.debug("authRememberMe()");
    
    // Unlike authUser, this builder sets no rememberMe value, and the request goes to the
    // remember-me URI instead of the authentication URI.
    AuthUser params = AuthUser.builder().username(username)
        .encryptedData(encryptedData)
        .installationId(installationId)
        .appVersion(UserSession.getInstance().getAsqReleaseVersion())
        .build();
    
    // Peform remote call
    ResponseEntity<AuthResponse> result = RestUtils.getRestClient(configuration).post()
        .uri(configuration.getRestRememberMeUri())
        .body(params)
        .retrieve()
        .toEntity(AuthResponse.class);
    AuthResponse response = result.getBody();
    
    // Analyze response
    if (response != null && response.getError() != null) {
      // Process error
      ErrorResponse error = response.getError();
      String errorDetails = "authRememberMe() returned error " + 
          error.getErrorCode() + ": " + error.getErrorMessage();
      log.error(errorDetails);
      
    } else {
      log.debug("authRememberMe() completed successfully");
    }
    return response;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public AuthResponse stopRememberMe(String installationId) {
    log.debug("stopRememberMe({})", installationId);
    
    // If token refresh is needed, we need to repeat remote request
    int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT;
    // Stays null if the retry count is zero or less, because the loop then never runs and null is
    // returned.
    AuthResponse response = null;
    
    while (repeatCount > 0) {
      // The parameters are rebuilt on every pass so that a token refreshed by
      // updateUserSessionToken in the previous pass is read from UserSession and sent.
      ForgetMe params = ForgetMe.builder()
          .token(UserSession.getInstance().getSessionToken())
          .installationId(installationId) 
          .build();
    
      // Peform remote call
      ResponseEntity<AuthResponse> result = RestUtils.getRestClient(configuration).post()
          .uri(configuration.getRestForgetMeUri())
          .body(params)
          .retrieve()
          .toEntity(AuthResponse.class);
      response = result.getBody();
      
      // Analyze response
      if (response != null && response.getError() != null) {
        // Process error
        ErrorResponse error = response.getError();
        String errorDetails = "stopRememberMe() returned error " + 
            error.getErrorCode() + ": " + error.getErrorMessage();
        log.error(errorDetails);
        
        // Only an invalid-token error leads to a retry; the password stored on the active user is
        // turned into encrypted data and used to authenticate again.
        if (isInvalidTokenErrorResponse(error)) {
          User activeUser = UserSession.getInstance().getActiveUser();
          EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
          boolean successful = updateUserSessionToken(encryptedData);
          if (!successful) {
            return response; // Failed to update token
          }
          // Each refresh uses up one attempt; if every attempt ends in an invalid-token error, the
          // loop exits and the last error response is returned. Example: with a count of 2, two
          // token errors in a row return the second error.
          repeatCount--;
        } else {
          return response; // Error is not caused by the session token
        }
      } else {
        log.debug("stopRememberMe() completed successfully");
        // Setting the counter to zero ends the loop; a null body also lands here and is returned
        // as null.
        repeatCount = 0;
      }
    }
    return response;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public AuthResponse accessUser(Integer userId) {
    log.debug("accessUser({})", userId);
    
    // If token refresh is needed, we need to repeat remote request
    int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT;
    AuthResponse response = null;
    
    while (repeatCount > 0) {
      // Same token-refresh loop as stopRememberMe; the user id is sent with whatever token
      // UserSession holds at the start of each pass.
      AccessUser params = AccessUser.builder()
          .token(UserSession.getInstance().getSessionToken())
          .userId(userId) 
          .build();
    
      // Peform remote call
      ResponseEntity<AuthResponse> result = RestUtils.getRestClient(configuration).post()
          .uri(configuration.getRestAccessUserUri())
          .body(params)
          .retrieve()
          .toEntity(AuthResponse.class);
      response = result.getBody();
      
      // Analyze response
      if (response != null && response.getError() != null) {
        // Process error
        ErrorResponse error = response.getError();
        String errorDetails = "accessUser() returned error " + 
            error.getErrorCode() + ": " + error.getErrorMessage();
        log.error(errorDetails);
        
        if (isInvalidTokenErrorResponse(error)) {
          User activeUser = UserSession.getInstance().getActiveUser();
          EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
          boolean successful = updateUserSessionToken(encryptedData);
          if (!successful) {
            return response; // Failed to update token
          }
          repeatCount--;
        } else {
          return response; // Error is not caused by the session token
        }
      } else {
        log.debug("accessUser() completed successfully");
        repeatCount = 0;
      }
    }
    return response;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public AuthResponse changeUserCountry(Integer countryId) {
    log.debug("changeUserCountry({})", countryId);
    
    // If token refresh is needed, we need to repeat remote request
    int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT;
    AuthResponse response = null;
    
    while (repeatCount > 0) {
      // Same retry pattern; the country id is resent unchanged on each pass, and only the token
      // can differ.
      ChangeCountry params = ChangeCountry.builder()
          .token(UserSession.getInstance().getSessionToken())
          .countryId(countryId) 
          .build();
    
      // Peform remote call
      ResponseEntity<AuthResponse> result = RestUtils.getRestClient(configuration).post()
          .uri(configuration.getRestChangeCountryUri())
          .body(params)
          .retrieve()
          .toEntity(AuthResponse.class);
      response = result.getBody();
      
      // Analyze response
      if (response != null && response.getError() != null) {
        // Process error
        ErrorResponse error = response.getError();
        String errorDetails = "changeUserCountry() returned error " + 
            error.getErrorCode() + ": " + error.getErrorMessage();
        log.error(errorDetails);
        
        if (isInvalidTokenErrorResponse(error)) {
          User activeUser = UserSession.getInstance().getActiveUser();
          EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
          boolean successful = updateUserSessionToken(encryptedData);
          if (!successful) {
            return response; // Failed to update token
          }
          repeatCount--;
        } else {
          return response; // Error is not caused by the session token
        }
      } else {
        log.debug("changeUserCountry() completed successfully");
        repeatCount = 0;
      }
    }
    return response;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public MetadataResponse getInitData() {
    log.debug("getInitData()");
    
    // If token refresh is needed, we need to repeat remote request
    int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT;
    MetadataResponse response = null;
    
    // Each pass posts the current session token itself as the request body, with no parameter
    // object, so a refreshed token is picked up on the next pass.
    while (repeatCount > 0) {
    
      // Peform remote call
      ResponseEntity<MetadataResponse> result = RestUtils.getRestClient(configuration).post()
          .uri(configuration.getRestMetadataInitUri())
          .body(UserSession.getInstance().getSessionToken())
          .retrieve()
          .toEntity(MetadataResponse.class);
      response = result.getBody();
      
      // Analyze response
      if (response != null && response.getError() != null) {
        // Process error
        ErrorResponse error = response.getError();
        String errorDetails = "getInitData() returned error " + 
            error.getErrorCode() + ": " + error.getErrorMessage();
        log.error(errorDetails);
        
        if (isInvalidTokenErrorResponse(error)) {
          User activeUser = UserSession.getInstance().getActiveUser();
          EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
          boolean successful = updateUserSessionToken(encryptedData);
          if (!successful) {
            return response; // Failed to update token
          }
          repeatCount--;
        } else {
          return response; // Error is not caused by the session token
        }
      } else {
        log.debug("getInitData() completed successfully");
        repeatCount = 0;
      }
    }
    return response;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public MetadataResponse checkUpdates(String publishType, EncryptedData encryptedData, Date timestamp) {
    log.debug("checkUpdates()");
    
    // If token refresh is needed, we need to repeat remote request
    int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT;
    MetadataResponse response = null;
    
    while (repeatCount > 0) {
      // The private overload reads the token from UserSession on each call, so a refreshed token
      // is used on the retry. A null return for an unknown publish type is treated like a
      // successful reply and returned.
      response = checkUpdates(publishType, timestamp);
      
      // Analyze response
      if (response != null && response.getError() != null) {
        // Process error
        ErrorResponse error = response.getError();
        String errorDetails = "checkUpdates() returned error " + 
            error.getErrorCode() + ": " + error.getErrorMessage();
        log.error(errorDetails);
        
        if (isInvalidTokenErrorResponse(error)) {
          // Unlike the methods above, the refresh uses the encrypted data given by the caller
          // rather than data generated from the stored password.
          boolean successful = updateUserSessionToken(encryptedData);
          if (!successful) {
            return response; // Failed to update token
          }
          repeatCount--;
        } else {
          return response; // Error is not caused by the session token
        }
      } else {
        log.debug("checkUpdates() completed successfully");
        repeatCount = 0;
      }
    }
    return response;
  }

  /**
   * Builds the metadata request for the active user's language and the given timestamp, then posts
   * it to the check endpoint chosen by publishType.
   */
  private MetadataResponse checkUpdates(String publishType, Date timestamp) {
    User activeUser = UserSession.getInstance().getActiveUser();
    UserService userService = ApplicationContext.getBean(UserService.class);
    UserPreference userPreference = userService.getUserPreference(activeUser);
    // Falls back to language id 1 when the user's preference has no language set.
    int languageId;
    if (userPreference.getLanguage() != null) {
      languageId = userPreference.getLanguage().getId().intValue();
    } else {
      languageId = 1; // default
    }
              
    MetadataParams params = MetadataParams.builder()
        .token(UserSession.getInstance().getSessionToken())
        .languageId(languageId) 
        .timestamp(timestamp)  
        .build();
    
    String restUri;
    // A null publishType makes this string switch throw NullPointerException; an unmatched value
    // skips the remote call.
    switch(publishType) {
    case "USER_INTERFACE":
      restUri = configuration.getRestCheckUiUri();
      break;
    case "BUSINESS_DATA":
      restUri = configuration.getRestCheckMdUri();
      break;
    case "PRICE_LIST":
      restUri = configuration.getRestCheckPlUri();
      break;
    case "DEALER_PRICE_LIST":
      restUri = configuration.getRestCheckDplUri();
      break;
    case "BINARY_DATA":
      restUri = configuration.getRestCheckBinaryUri();
      break;
    case "CUSTOM_NOTIFICATIONS":
      restUri = configuration.getRestCheckNotificationUri();
      break;
    // No request is sent in this case, and the public caller receives a null response.
    default:
      return null;
    }
      
    // Peform remote call
    ResponseEntity<MetadataResponse> result = RestUtils.getRestClient(configuration).post()
        .uri(restUri)
        .body(params)
        .retrieve()
        .toEntity(MetadataResponse.class);
    return result.getBody();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public MetadataResponse getUpdates(String publishType, EncryptedData encryptedData, Date timestamp) {
    log.debug("getUpdates()");
    
    // If token refresh is needed, we need to repeat remote request
    int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT;
    MetadataResponse response = null;
    
    while (repeatCount > 0) {
      // Mirrors the checkUpdates loop; only the private overload differs, posting to the update
      // endpoints rather than the check endpoints.
      response = getUpdates(publishType, timestamp);
      
      // Analyze response
      if (response != null && response.getError() != null) {
        // Process error
        ErrorResponse error = response.getError();
        String errorDetails = "getUpdates() returned error " + 
            error.getErrorCode() + ": " + error.getErrorMessage();
        log.error(errorDetails);
        
        if (isInvalidTokenErrorResponse(error)) {
          boolean successful = updateUserSessionToken(encryptedData);
          if (!successful) {
            return response; // Failed to update token
          }
          repeatCount--;
        } else {
          return response; // Error is not caused by the session token
        }
      } else {
        log.debug("getUpdates() completed successfully");
        repeatCount = 0;
      }
    }
    return response;
  }

  /**
   * Builds the same parameters as the private checkUpdates; the switch maps each publish type to
   * the matching update URI instead.
   */
  private MetadataResponse getUpdates(String publishType, Date timestamp) {
    User activeUser = UserSession.getInstance().getActiveUser();
    UserService userService = ApplicationContext.getBean(UserService.class);
    UserPreference userPreference = userService.getUserPreference(activeUser);
    int languageId;
    if (userPreference.getLanguage() != null) {
      languageId = userPreference.getLanguage().getId().intValue();
    } else {
      languageId = 1; // default
    }
              
    MetadataParams params = MetadataParams.builder()
        .token(UserSession.getInstance().getSessionToken())
        .languageId(languageId) 
        .timestamp(timestamp)
        .build();
    
    String restUri;
    switch(publishType) {
    case "USER_INTERFACE":
      restUri = configuration.getRestUpdatesUiUri();
      break;
    case "BUSINESS_DATA":
      restUri = configuration.getRestUpdatesMdUri();
      break;
    case "PRICE_LIST":
      restUri = configuration.getRestUpdatesPlUri();
      break;
    case "DEALER_PRICE_LIST":
      restUri = configuration.getRestUpdatesDplUri();
      break;
    case "BINARY_DATA":
      restUri = configuration.getRestUpdatesBinaryUri();
      break;
    case "CUSTOM_NOTIFICATIONS":
      restUri = configuration.getRestUpdatesNotificationUri();
      break;
    default:
      return null;
    }
      
    // Peform remote call
    ResponseEntity<MetadataResponse> result = RestUtils.getRestClient(configuration).post()
        .uri(restUri)
        .body(params)
        .retrieve()
        .toEntity(MetadataResponse.class);
    return result.getBody();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean updateUserSessionToken(EncryptedData encryptedData) {
    // Reads the active user and installation from UserSession, so both must be set before a token
    // refresh can be attempted.
    User activeUser = UserSession.getInstance().getActiveUser();
    String installationId = UserSession.getInstance().getInstallation().getInstallationId();
    
    log.debug("updateUserSessionToken({})", activeUser.getUsername());

    // Stays false unless a response without an error arrives, so callers stop retrying on any
    // failure.
    boolean updated = false;
    try {
      // Perform remote call
      AuthResponse response = authUser(activeUser.getUsername(), encryptedData, installationId, false);
      
      if (response != null && response.getError() != null) {
        // Process error
        ErrorResponse error = response.getError();
        log.error("updateUserSessionToken() authenticateUser returned error {}: {}", 
            error.getErrorCode(), error.getErrorMessage());
              
      } else if(response != null) {
        // The retrying callers read the token from UserSession, so storing it here is what lets
        // their next pass send the new token.
        Token token = response.getToken(); // Add new remote sesssion token to active session
        UserSession.getInstance().setSessionToken(token);
        UserRestModel userModel = response.getUser(); // save remote user coming with response 
        UserSession.getInstance().setRemoteUser(userModel);
        log.debug("updateUserSessionToken() User session token retrieval finished");
        updated = true;
      }
      
    } catch (Exception exc) {
      // Any exception from the call, including one thrown by the REST client, is logged and
      // reported as false rather than propagated.
      log.error(exc.getMessage(), exc);
    }
    return updated;
  }
  
  /**
   * Sends an authentication request for the given credentials.
   */
  private AuthResponse authUser(String username, EncryptedData encryptedData, String installationId, boolean rememberMe) {
    // Sends the release version from UserSession as appVersion along with the credentials.
    AuthUser params = AuthUser.builder().username(username)
        .encryptedData(encryptedData)
        .installationId(installationId) 
        .rememberMe(rememberMe) 
        .appVersion(UserSession.getInstance().getAsqReleaseVersion())
        .build();

    // Peform remote call
    ResponseEntity<AuthResponse> result = RestUtils.getRestClient(configuration).post()
        .uri(configuration.getRestAuthenticateUserUri())
        .body(params)
        .retrieve()
        .toEntity(AuthResponse.class);
    return result.getBody();
  }

}
