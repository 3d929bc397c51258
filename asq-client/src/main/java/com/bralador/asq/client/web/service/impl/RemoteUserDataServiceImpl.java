/*
 * Sends each user-data operation to a remote REST service as a POST, using a client that RestUtils
 * builds from the injected configuration, and returns the server's UserResponse to the caller.
 * Every public method builds its request from the session token held by the UserSession singleton,
 * sends it, and then checks the error field of the response. If the inherited check says the error
 * is an invalid token, the method logs in again through RemoteApaService with the active user's
 * encrypted password and resends with the token then held by the session. Any other error is
 * resent unchanged until the retry count from AsqConstants runs out. Apart from the session
 * singleton and the injected collaborators, methods keep no state between calls.
 */
package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.RestUtils;
import com.bralador.asq.client.web.service.GenericRemoteService;
import com.bralador.asq.client.web.service.RemoteApaService;
import com.bralador.asq.client.web.service.RemoteUserDataService;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.rest.ErrorResponse;
import com.bralador.asq.rest.UserResponse;
import com.bralador.asq.rest.crypto.EncryptedData;
import com.bralador.asq.rest.model.user.BarnRestModel;
import com.bralador.asq.rest.model.user.CustomerMigrationRestModel;
import com.bralador.asq.rest.model.user.CustomerRestModel;
import com.bralador.asq.rest.model.user.ErrorRestModel;
import com.bralador.asq.rest.model.user.FarmRestModel;
import com.bralador.asq.rest.model.user.LocalEventQueueRestModel;
import com.bralador.asq.rest.model.user.QuotationRestModel;
import com.bralador.asq.rest.model.user.QuotationSystemGroupRestModel;
import com.bralador.asq.rest.model.user.QuotationUploadContractRestModel;
import com.bralador.asq.rest.model.user.SnapshotRestModel;
import com.bralador.asq.rest.model.user.UserSupplierRestModel;
import com.bralador.asq.rest.params.BackupCustomers;
import com.bralador.asq.rest.params.CopyQuotation;
import com.bralador.asq.rest.params.GetComponent;
import com.bralador.asq.rest.params.GetConsumable;
import com.bralador.asq.rest.params.GetCustomer;
import com.bralador.asq.rest.params.GetCustomerByIds;
import com.bralador.asq.rest.params.GetQuotation;
import com.bralador.asq.rest.params.GetQuotationUploadContract;
import com.bralador.asq.rest.params.GetQuotations;
import com.bralador.asq.rest.params.ImportCustomers;
import com.bralador.asq.rest.params.MigrationParams;
import com.bralador.asq.rest.params.MoveCustomer;
import com.bralador.asq.rest.params.MoveCustomers;
import com.bralador.asq.rest.params.ProcessEvents;
import com.bralador.asq.rest.params.RemoveBarn;
import com.bralador.asq.rest.params.RemoveCustomer;
import com.bralador.asq.rest.params.RemoveFarm;
import com.bralador.asq.rest.params.RemoveQuotationSystemGroup;
import com.bralador.asq.rest.params.RestoreCustomers;
import com.bralador.asq.rest.params.SaveBarn;
import com.bralador.asq.rest.params.SaveCustomer;
import com.bralador.asq.rest.params.SaveError;
import com.bralador.asq.rest.params.SaveFarm;
import com.bralador.asq.rest.params.SaveQuotation;
import com.bralador.asq.rest.params.SaveQuotationSystemGroup;
import com.bralador.asq.rest.params.SaveQuotationUploadContract;
import com.bralador.asq.rest.params.SaveSnapshot;
import com.bralador.asq.rest.params.SaveSuppliers;
import com.bralador.asq.rest.params.UsersAccess;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Slf4j
@Service("remoteUserDataService")
public class RemoteUserDataServiceImpl extends GenericRemoteService implements RemoteUserDataService {

    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteUserDataServiceImpl.class);

    /**
     * Used only after an invalid-token error. When its updateUserSessionToken call returns true,
     * the loop tries again. The next attempt rereads the session token, so the refresh has an
     * effect only if that call stores the new token in UserSession.
     */
    @Autowired
    private RemoteApaService remoteApaService;
    /**
     * Supplies the settings passed to RestUtils on every attempt and the endpoint URI for each
     * operation. Each method reads its own URI getter, so pointing an operation at a new endpoint
     * means changing only that getter call.
     */
    @Autowired
    private AsqConfiguration configuration;



    /**
     * Sends the customer list to the migration endpoint wrapped in MigrationParams and returns the
     * last UserResponse received. That is one of four things: a success; the error left once the
     * attempts are used up; the invalid-token error when logging in again fails; or null, if the
     * body was empty or the retry count starts at zero or below and the loop never runs.
     */
    @Override
    public UserResponse checkDataMigration(List<CustomerMigrationRestModel> customers) {
        // SLF4J formats the placeholder only when debug is enabled, so the possibly large list is
        // rendered into text only in that case.
        LOGGER.debug("checkDataMigration({})", customers);

        // Both kinds of failure share this counter: an invalid-token error and any other server
        // error each use one attempt, and success sets it to zero. Example with a count of 3: a
        // token error comes back, login succeeds and 2 attempts are left; the second send
        // succeeds, the count is set to 0, and that response is returned.
        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        // The loop exits on success, when the attempts run out, or early through the return in the
        // re-authentication branch. Exceptions thrown by the HTTP call are not caught here; they
        // leave the method in the middle of the loop and reach the caller.
        while (repeatCount > 0) {

            // Built again on every pass so that the token is reread from UserSession after a new
            // login. Building it once before the loop would resend the expired token each time.
            MigrationParams params = MigrationParams.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .data(customers)
                    .build();

            // A client is obtained from RestUtils on every attempt. The params object becomes the
            // POST body, and the reply body is mapped onto UserResponse.
            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserMigrationUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            // May be null when the reply has no body. A null response skips the error branch,
            // reaches the else that sets the count to zero, and is returned to the caller as null.
            response = result.getBody();


            // The server reports failures inside a normal response through its error field, so
            // this check, not the HTTP call, decides whether to try again.
            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "checkDataMigration() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                // Only the invalid-token case logs in again. Any other error falls through to the
                // decrement below and is resent unchanged with the same token.
                if (isInvalidTokenErrorResponse(error)) {

                    // The new login reuses the stored password of the user the session currently
                    // holds. The inherited generateEncryptedPassword encrypts it before it is
                    // sent.
                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    // If logging in again fails, the invalid-token error response is returned at
                    // once and any attempts still left are skipped.
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    // The continue skips the decrement below, so a token error uses exactly one
                    // attempt, not two.
                    --repeatCount;
                    continue;
                }
                // Errors that are not about the token are resent as they are, so the same request
                // repeats until the count reaches zero and the last error response is returned.
                --repeatCount;
            } else {
                log.debug("checkDataMigration() completed successfully");
                // Setting the count to zero ends the while loop, and the response just read is
                // returned below.
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Fetches one customer by id from the customer-get endpoint, using the same login-and-retry
     * loop as checkDataMigration. The id is not checked here; it goes into GetCustomer as given,
     * and the server's reply decides the outcome.
     */
    @Override
    public UserResponse getCustomer(Integer customerId) {
        LOGGER.debug("getCustomer({})", customerId);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // Token and id are paired again on each attempt, so a token refreshed on the previous
            // pass is picked up here.
            GetCustomer params = GetCustomer.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .customerId(customerId)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserCustomerGetUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            // The body is the only result kept; the HTTP status and headers in the entity are not
            // looked at.
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "getCustomer() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                // On a token error the method logs in again and repeats the same lookup with the
                // same customerId. Other errors use an attempt and repeat the lookup unchanged.
                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("getCustomer() completed successfully");
                // Once a success is seen the loop ends, so a successful lookup is never sent
                // twice.
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Fetches several customers in one request by sending the id list in GetCustomerByIds to the
     * customers-by-ids endpoint. The list is sent as given, so how an empty or null list is
     * handled is up to the server.
     */
    @Override
    public UserResponse getCustomers(List<Integer> customerIds) {
        LOGGER.debug("getCustomer({})", customerIds);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // The same list reference goes into new params on each pass; whatever the list holds
            // when the request is sent is what gets serialized.
            GetCustomerByIds params = GetCustomerByIds.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .customerIds(customerIds)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserCustomersIdsUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "getCustomers() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    // If the new login fails, the invalid-token error response is returned as it
                    // is. Callers then see the same error shape whether the lookup or the login
                    // failed.
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("getCustomers() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Lists the customers for the session without any filter. Unlike the overload that takes ids,
     * no params object is built: the bare session token is the whole POST body, sent to the
     * customers-list endpoint.
     */
    @Override
    public UserResponse getCustomers() {
        LOGGER.debug("getCustomer()");

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // The token is read from UserSession inside the request chain itself, so each retry
            // after a successful login sends the new token.
            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserCustomersUri())
                    .body(UserSession.getInstance().getSessionToken())
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();

            // Same outcome rules as the other methods: an invalid-token error triggers a new
            // login, any other error uses an attempt, and success or an empty body ends the loop.
            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "getCustomer() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("getCustomer() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Requests the team customer list from its own endpoint, sending only the raw session token as
     * the body, like the no-argument getCustomers. Only the response tells the caller whether it
     * got a list or the error left after the retries.
     */
    @Override
    public UserResponse getTeamCustomers() {
        LOGGER.debug("getTeamCustomers()");

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // Because the token string itself is the body, the endpoint receives no params
            // wrapper; that is why no builder appears in this loop.
            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserCustomersTeamUri())
                    .body(UserSession.getInstance().getSessionToken())
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();

            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "getTeamCustomers() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    // A failed login hands back the token error unchanged. A successful one starts
                    // the next pass, which reads the token from the session again in the request
                    // chain above.
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("getTeamCustomers() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Loads one quotation by id through GetQuotation and the quotation-get endpoint. Nothing here
     * looks at the response beyond its error field, so what the caller receives is exactly what
     * the server sent.
     */
    @Override
    public UserResponse getQuotation(Integer quotationId) {
        LOGGER.debug("getQuotation({})", quotationId);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // Each retry builds a new GetQuotation carrying the current token and the same
            // quotationId.
            GetQuotation params = GetQuotation.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .quotationId(quotationId)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserQuotationGetUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "getQuotation() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                // Reached only for errors other than an invalid token; the lookup is then sent
                // again unchanged while attempts remain.
                --repeatCount;
            } else {
                log.debug("getQuotation() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Fetches quotations for a list of customer ids. The parameter is named customers but holds
     * Integer values; it is placed in GetQuotations and posted to the quotations endpoint.
     */
    @Override
    public UserResponse getQuotations(List<Integer> customers) {
        LOGGER.debug("getQuotation({})", customers);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            GetQuotations params = GetQuotations.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .customers(customers)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserQuotationsUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "getQuotations() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                // Each failed attempt caused by an expired token triggers one new login. With a
                // count of 2: the first token error leads to a successful login and 1 attempt
                // left; a second token error leads to another login and 0 left. The loop then ends
                // and the second error response is returned.
                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("getQuotations() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Posts a full customer model to the customer-save endpoint inside SaveCustomer and returns
     * the reply. Because errors other than an invalid token are resent, a save the server rejects
     * is tried up to the full retry count before its error comes back.
     */
    @Override
    public UserResponse saveCustomer(CustomerRestModel customer) {
        LOGGER.debug("saveCustomer({})", customer);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // The customer reference is wrapped again on each attempt; this method does not change
            // the model.
            SaveCustomer params = SaveCustomer.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .customer(customer)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserCustomerSaveUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "saveCustomer() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    // A refused login returns the token error without saving. The caller can tell
                    // this case from a rejected save only by the error code in the response.
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("saveCustomer() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Saves a farm under the given customer. Both customerId and the farm model go into SaveFarm,
     * so each attempt sends the owning customer's id together with the farm data.
     */
    @Override
    public UserResponse saveFarm(Integer customerId, FarmRestModel farm) {
        LOGGER.debug("saveFarm({}, {})", customerId, farm);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // All three fields are set again on every pass; only the token can differ between
            // passes, and only after a successful new login.
            SaveFarm params = SaveFarm.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .customerId(customerId)
                    .farm(farm)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserFarmSaveUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "saveFarm() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                // An error that is not about the token repeats the same save until the attempts
                // run out; the last error response is what is returned.
                --repeatCount;
            } else {
                log.debug("saveFarm() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Saves a barn under the farm identified by farmId, the same pattern as saveFarm one level
     * down. The result is whatever UserResponse the barn-save endpoint returns after the retry
     * loop.
     */
    @Override
    public UserResponse saveBarn(Integer farmId, BarnRestModel barn) {
        LOGGER.debug("saveBarn({}, {})", farmId, barn);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // The farm id and barn model are fixed for the whole call; each pass changes only the
            // token taken from the session.
            SaveBarn params = SaveBarn.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .farmId(farmId)
                    .barn(barn)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserBarnSaveUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "saveBarn() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("saveBarn() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Saves a quotation for a customer. originalQuotationId is passed on unchanged in
     * SaveQuotation next to the quotation model; what it means is decided by the server, and this
     * method does nothing else with it.
     */
    @Override
    public UserResponse saveQuotation(Integer customerId, QuotationRestModel quotation, Integer originalQuotationId) {
        LOGGER.debug("saveQuotation({}, {}, {})", customerId, quotation, originalQuotationId);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // All four values go into the builder as given on every pass, including a null
            // originalQuotationId.
            SaveQuotation params = SaveQuotation.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .customerId(customerId)
                    .quotation(quotation)
                    .originalQuotationId(originalQuotationId)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserQuotationSaveUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "saveQuotation() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                // On an invalid token the whole quotation is sent again after the new login, not a
                // partial update.
                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("saveQuotation() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Saves a quotation system group for a customer through SaveQuotationSystemGroup and the
     * quotation-group save endpoint, with the same retry and login rules as the other save
     * methods.
     */
    @Override
    public UserResponse saveQuotationSystemGroup(Integer customerId, QuotationSystemGroupRestModel quotationSystemGroup) {
        LOGGER.debug("saveQuotationSystemGroup({}, {})", customerId, quotationSystemGroup);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // The customer id and group model stay the same across attempts; only the token is
            // reread after a new login.
            SaveQuotationSystemGroup params = SaveQuotationSystemGroup.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .customerId(customerId)
                    .quotationSystemGroup(quotationSystemGroup)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserQuotationGroupSaveUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "saveQuotationSystemGroup() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("saveQuotationSystemGroup() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Stores a snapshot for the quotation with the given quotationId, sending both in SaveSnapshot
     * to the snapshot-save endpoint. The response returned is the last one received.
     */
    @Override
    public UserResponse saveSnapshot(Integer quotationId, SnapshotRestModel snapshot) {
        LOGGER.debug("saveSnapshot({}, {})", quotationId, snapshot);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // The params are rebuilt each pass so that the snapshot goes out with the current
            // session token.
            SaveSnapshot params = SaveSnapshot.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .quotationId(quotationId)
                    .snapshot(snapshot)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserSnapshotSaveUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "saveSnapshot() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("saveSnapshot() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Asks the server to remove a customer, sending the whole CustomerRestModel in RemoveCustomer
     * rather than an id. An error that is not about the token repeats the removal request until
     * the attempts are used up.
     */
    @Override
    public UserResponse removeCustomer(CustomerRestModel customer) {
        LOGGER.debug("removeCustomer({})", customer);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // The model is sent as given; which of its fields identify the customer is up to the
            // server.
            RemoveCustomer params = RemoveCustomer.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .customer(customer)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserCustomerRemoveUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "removeCustomer() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("removeCustomer() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Removes a farm by posting its model in RemoveFarm. Unlike saveFarm, no customer id is sent:
     * the farm model is the only data besides the token.
     */
    @Override
    public UserResponse removeFarm(FarmRestModel farm) {
        LOGGER.debug("removeFarm({})", farm);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            RemoveFarm params = RemoveFarm.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .farm(farm)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserFarmRemoveUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "removeFarm() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    // A failed login ends the call with the token error and no further removal
                    // attempts.
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("removeFarm() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Removes a barn by posting its model in RemoveBarn to the barn-remove endpoint. As in
     * removeFarm, no parent id goes with it.
     */
    @Override
    public UserResponse removeBarn(BarnRestModel barn) {
        LOGGER.debug("removeBarn({})", barn);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // Rebuilt on each pass for the current token; the barn model itself does not change
            // between attempts.
            RemoveBarn params = RemoveBarn.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .barn(barn)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserBarnRemoveUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "removeBarn() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("removeBarn() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Removes a quotation system group by sending its model in RemoveQuotationSystemGroup. Unlike
     * saveQuotationSystemGroup, no customer id is sent.
     */
    @Override
    public UserResponse removeQuotationSystemGroup(QuotationSystemGroupRestModel quotationSystemGroup) {
        LOGGER.debug("removeQuotationSystemGroup({})", quotationSystemGroup);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            RemoveQuotationSystemGroup params = RemoveQuotationSystemGroup.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .quotationSystemGroup(quotationSystemGroup)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserQuotationGroupRemoveUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "removeQuotationSystemGroup() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                // Other errors use an attempt and repeat the removal unchanged.
                --repeatCount;
            } else {
                log.debug("removeQuotationSystemGroup() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Sends a batch of customer models to the import endpoint in one ImportCustomers request. The
     * whole list goes out on each attempt, so a resend after an error carries every customer
     * again.
     */
    @Override
    public UserResponse importCustomers(List<CustomerRestModel> customers) {
        LOGGER.debug("importCustomers({})", customers);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // The list is not split into smaller requests; its size sets the size of every POST
            // body.
            ImportCustomers params = ImportCustomers.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .customers(customers)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserCustomersImportUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "importCustomers() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("importCustomers() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Reassigns one customer to the owner identified by ownerId, posting the customer model and
     * the owner id together in MoveCustomer to the customer-move endpoint.
     */
    @Override
    public UserResponse moveCustomer(CustomerRestModel customer, Integer ownerId) {
        LOGGER.debug("moveCustomer({}, {})", customer, ownerId);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // Both values are fixed for the call; a retry sends the same move with whatever token
            // the session then holds.
            MoveCustomer params = MoveCustomer.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .customer(customer)
                    .ownerId(ownerId)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserCustomerMoveUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "moveCustomer() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("moveCustomer() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Batch form of moveCustomer: every customer in the list goes to the same ownerId in a single
     * MoveCustomers request to the customers-move endpoint.
     */
    @Override
    public UserResponse moveCustomers(List<CustomerRestModel> customers, Integer ownerId) {
        LOGGER.debug("moveCustomer({}, {})", customers, ownerId);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // The whole list and the owner id are wrapped again on each pass, so a retry repeats
            // the entire batch move.
            MoveCustomers params = MoveCustomers.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .customers(customers)
                    .ownerId(ownerId)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserCustomersMoveUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "moveCustomers() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("moveCustomers() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }





    /**
     * Lists backups by posting the bare session token to the backups-list endpoint, the same body
     * shape as getCustomers() and checkEvents().
     */
    @Override
    public UserResponse getBackups() {
        LOGGER.debug("getBackups()");

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // No params object is built here; the token read at this point is the one used, so a
            // login that refreshed it is picked up on the next pass.
            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserBackupsListUri())
                    .body(UserSession.getInstance().getSessionToken())
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "getBackups() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("getBackups() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Requests backups of the customers whose Integer ids are in the list, sent through
     * BackupCustomers to the customers-backup endpoint. Unlike importCustomers, ids are sent here
     * rather than full models.
     */
    @Override
    public UserResponse backupCustomers(List<Integer> customers) {
        LOGGER.debug("backupCustomers({})", customers);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // The id list is placed in the params as given each time, including when a retry
            // follows an error.
            BackupCustomers params = BackupCustomers.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .customers(customers)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserCustomersBackupUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "backupCustomers() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("backupCustomers() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Restores customers from the entries listed in backups, an Integer list sent as the backups
     * field of RestoreCustomers to the customers-restore endpoint.
     */
    @Override
    public UserResponse restoreCustomers(List<Integer> backups) {
        LOGGER.debug("restoreCustomers({})", backups);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            RestoreCustomers params = RestoreCustomers.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .backups(backups)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserCustomersRestoreUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "restoreCustomers() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                // A restore the server rejects for a reason other than the token is sent again
                // until the attempts are used up; the last error is returned.
                --repeatCount;
            } else {
                log.debug("restoreCustomers() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Asks the events-check endpoint for pending events, sending only the session token as the
     * body. What comes back is whatever UserResponse the server builds; this method reads only its
     * error field.
     */
    @Override
    public UserResponse checkEvents() {
        LOGGER.debug("checkEvents()");

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // As in the other token-only methods, the token is read inside the request chain on
            // every attempt.
            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserEventsCheckUri())
                    .body(UserSession.getInstance().getSessionToken())
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "checkEvents() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("checkEvents() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Sends the local event queue entries in one ProcessEvents request to the events-process
     * endpoint. Because of the retry loop, an error other than an invalid token sends the whole
     * list again.
     */
    @Override
    public UserResponse processEvents(List<LocalEventQueueRestModel> events) {
        LOGGER.debug("processEvents({})", events);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // Each pass wraps the same events list with the current token; the list is not trimmed
            // between attempts.
            ProcessEvents params = ProcessEvents.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .events(events)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserEventsProcessUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "processEvents() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("processEvents() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Reports an ErrorRestModel to the error-save endpoint through SaveError. Its own failures
     * follow the same loop: they are logged through log.error and resent, and nothing here calls
     * saveError again, so reporting never recurses.
     */
    @Override
    public UserResponse saveError(ErrorRestModel systemError) {
        LOGGER.debug("saveError({})", systemError);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // The error model is sent as given on each attempt.
            SaveError params = SaveError.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .systemError(systemError)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserErrorSaveUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "saveError() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("saveError() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Fetches a single component by componentId through GetComponent and the user-data component
     * endpoint, with the shared login-and-retry handling.
     */
    @Override
    public UserResponse getComponent(Integer componentId) {
        LOGGER.debug("getComponent({})", componentId);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // Rebuilt each pass so that the id travels with the current token.
            GetComponent params = GetComponent.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .componentId(componentId)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserDataComponentUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "getComponent() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("getComponent() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Fetches a single consumable by consumableId through GetConsumable and the user-data
     * consumable endpoint; the same retry rules as getComponent apply.
     */
    @Override
    public UserResponse getConsumable(Integer consumableId) {
        LOGGER.debug("getConsumable({})", consumableId);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // The consumable id is fixed for the whole call; only the token can change between
            // passes.
            GetConsumable params = GetConsumable.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .consumableId(consumableId)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserDataConsumableUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "getConsumable() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("getConsumable() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Sends a search string in UsersAccess to the users-access endpoint and returns the server's
     * reply. The string is not trimmed or checked here, so empty or null values go to the server
     * as given.
     */
    @Override
    public UserResponse getUsersForAccess(String search) {
        LOGGER.debug("getUsersForAccess({})", search);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // Token and search text are paired on each attempt; a new login changes only the
            // token.
            UsersAccess params = UsersAccess.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .search(search)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserUsersAccessUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "getUsersForAccess() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("getUsersForAccess() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Asks the server to copy the quotation with quotationId, with the number of copies given by
     * copies, both sent in CopyQuotation. Because errors other than an invalid token are resent, a
     * rejected copy request is tried again until the attempts run out.
     */
    @Override
    public UserResponse copyQuotation(Integer quotationId, Integer copies) {
        LOGGER.debug("copyQuotation({}, {})", quotationId, copies);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // The copies value is passed through as given; it is not checked here against zero or
            // negative values.
            CopyQuotation params = CopyQuotation.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .quotationId(quotationId)
                    .copies(copies)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserQuotationCopyUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "copyQuotation() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) {  // This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }
                --repeatCount;
            } else {
                log.debug("copyQuotation() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Saves an upload contract for a quotation by sending the model in
     * SaveQuotationUploadContract. Its endpoint comes from getUserQuotationContractSaveUri, a
     * getter named differently from the getRest… getters the other methods use.
     */
    @Override
    public UserResponse saveQuotationContract(QuotationUploadContractRestModel quotationUploadContract) {
        LOGGER.debug("saveQuotationContract({})", quotationUploadContract);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // Rebuilt each pass so that the contract model goes out with the current session
            // token.
            SaveQuotationUploadContract params = SaveQuotationUploadContract.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .quotationUploadContract(quotationUploadContract)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getUserQuotationContractSaveUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "saveQuotationContract() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) { //  This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }

                // Errors other than an invalid token use an attempt and resend the same contract
                // unchanged.
                --repeatCount;
            } else {
                log.debug("saveQuotationContract() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Fetches the upload contract of the quotation with quotationId through
     * GetQuotationUploadContract, using the contract-get URI from getUserQuotationContractGetUri.
     */
    @Override
    public UserResponse getQuotationContract(Integer quotationId) {
        LOGGER.debug("getQuotationContract({})", quotationId);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // The quotation id is the only lookup key sent; the rest of the body is the token.
            GetQuotationUploadContract params = GetQuotationUploadContract.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .quotationId(quotationId)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getUserQuotationContractGetUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "getQuotationContract() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) { //  This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }

                --repeatCount;
            } else {
                log.debug("getQuotationContract() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


    /**
     * Saves a list of supplier models in one SaveSuppliers request to the suppliers-save endpoint,
     * with the same retry and login handling. The full list is resent on every retry.
     */
    @Override
    public UserResponse saveSuppliers(List<UserSupplierRestModel> suppliers) {
        LOGGER.debug("saveSuppliers({})", suppliers);

        int repeatCount = AsqConstants.WEB_SERVICE_RETRY_COUNT; //  # of times to repeat request if token has expired
        UserResponse response = null;

        while (repeatCount > 0) {

            // The list reference is wrapped again each pass; its current contents are what gets
            // serialized.
            SaveSuppliers params = SaveSuppliers.builder()
                    .token(UserSession.getInstance().getSessionToken())
                    .suppliers(suppliers)
                    .build();

            ResponseEntity<UserResponse> result = RestUtils.getRestClient(configuration)
                    .post()
                    .uri(configuration.getRestUserSuppliersSaveUri())
                    .body(params)
                    .retrieve()
                    .toEntity(UserResponse.class);
            response = result.getBody();


            if ((response != null) && (response.getError() != null)) {
                ErrorResponse error = response.getError();
                String errorDetails = "saveSuppliers() returned error " + error.getErrorCode() + ": " + error.getErrorMessage();
                log.error(errorDetails);

                if (isInvalidTokenErrorResponse(error)) {

                    User activeUser = UserSession.getInstance().getActiveUser();

                    // Need to re-authenticate and get a new token
                    EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
                    if (!remoteApaService.updateUserSessionToken(encryptedData)) { //  This function will update the token if successful
                        return response;
                    }

                    --repeatCount;
                    continue;
                }

                // Reached for errors that are not about the token; the save is resent until the
                // count reaches zero, and the last error response is then returned below.
                --repeatCount;
            } else {
                log.debug("saveSuppliers() completed successfully");
                repeatCount = 0;
            }
        }

        return response;
    }


}
