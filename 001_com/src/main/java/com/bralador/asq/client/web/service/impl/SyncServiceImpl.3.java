package com.bralador.asq.client.web.service.impl;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.CountryService;
import com.bralador.asq.client.service.LanguageService;
import com.bralador.asq.client.service.PublishService;
import com.bralador.asq.client.service.UserService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.controller.main.MainSceneController;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.NotificationHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.web.service.GenericRemoteService;
import com.bralador.asq.client.web.service.RemoteApaService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.StringEncryptorService;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.database.entities.Country;
import com.bralador.asq.database.entities.Language;
import com.bralador.asq.database.entities.NotificationGroup;
import com.bralador.asq.database.entities.Publish;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.rest.ErrorResponse;
import com.bralador.asq.rest.MetadataResponse;
import com.bralador.asq.rest.crypto.EncryptedData;
import com.bralador.asq.rest.model.UserRestModel;
import java.sql.Timestamp;
import java.util.Date;
import java.util.ResourceBundle;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation class of the sync service.
 *
 */
@Slf4j
@Service("syncService")
@Scope("prototype")
public class SyncServiceImpl extends GenericRemoteService implements SyncService {

    /** Reference to the remote APA service component. */
    @Autowired
    private transient RemoteApaService remoteApaService;

    /** Reference to the application service component. */
    @Autowired
    private transient ApplicationService applicationService;

    /** Reference to the encryptor service component. */
    @Autowired
    private transient StringEncryptorService stringEncryptorService;

    /** Reference to the user service. */
    @Autowired
    private UserService userService;

    /**
     * Synchronization of binary data.
     *
     * @param publishBinaryData the binary data object
     * @param publishService    the publish service
     * @return ExecutionResult result of execution
     * @throws ServiceException service exception
     */
    private ExecutionResult syncBinaryData(final Publish publishBinaryData, final PublishService publishService) throws ServiceException {
        log.debug("syncBinaryData({}, {})", publishBinaryData, publishService);

        final ExecutionResult result = new ExecutionResult();
        // Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f...] form and throws
        // IllegalArgumentException otherwise. The parsed value is the reference date used when no
        // binary data publish record exists yet.
        final Timestamp timestamp = Timestamp.valueOf(AsqConstants.DATA_SYNC_START_DATE);

        Date gCalendar;
        if (publishBinaryData == null) {
            gCalendar = timestamp;
        } else {
            gCalendar = publishBinaryData.getTs();
        }

        final User activeUser = UserSession.getInstance().getActiveUser();
        final EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
        // The check and the download below are sent the same type, credentials and reference date.
        MetadataResponse response = remoteApaService.checkUpdates("BINARY_DATA", encryptedData, gCalendar);

        // On a remote error nothing is processed and successful is never set here. The callers
        // check isSuccessful and return before touching the last sync date.
        if (response.getError() != null) {
            final ErrorResponse error = response.getError();
            result.setServiceError("Sync service", error.getErrorCode(), error.getErrorMessage());
            return result;
        }
        if (response.isUpdates()) {
            response = remoteApaService.getUpdates("BINARY_DATA", encryptedData, gCalendar);
            if (response.getError() != null) {
                final ErrorResponse error = response.getError();
                result.setServiceError("Sync service", error.getErrorCode(), error.getErrorMessage());
                return result;
            }

            // Interruption is checked once, after both remote calls and before any local
            // processing starts.
            checkIfThreadInterrupted();
            processLicenses(response, activeUser);
            processPictures(response);
            processSfcPictures(response);
            // Publishes are processed last, so if an earlier processing step throws,
            // processPublishes is not reached for this type.
            processPublishes(response, publishService, "BINARY_DATA");
        } else {
            log.debug("syncBinaryData() checkBinaryUpdates returned no updates");
        }

        // Success is reported both when updates were processed and when the server had none.
        result.setSuccessful(true);
        return result;
    }

    /**
     * Synchronization of binary data.
     *
     * @return ExecutionResult result of execution
     * @throws ServiceException service exception
     */
    @Override
    public ExecutionResult syncBinaryData() throws ServiceException {
        log.debug("syncBinaryData() Synchronization of Binary Data started");
        final User activeUser = UserSession.getInstance().getActiveUser();
        final PublishService publishService = new PublishService();
        // May be null when no binary data record exists locally; the private overload then falls
        // back to the start date.
        final Publish publishBinaryData = publishService.getBinaryData();

        final ExecutionResult result = syncBinaryData(publishBinaryData, publishService);
        if (!result.isSuccessful()) {
            return result;
        }

        // The last sync date is set only after the data sync succeeded; a failed result returns
        // before it.
        processUserPreferences(activeUser, true, false);
        activeUser.setLastSyncDate(new Date());
        userService.updateLastSyncDate(activeUser);
        loadApplicationConfigurations(activeUser);

        log.debug("syncBinaryData() Synchronization finished");
        return result;
    }

    /**
     * Synchronization of custom notification list.
     *
     * @return ExecutionResult result of execution
     * @throws ServiceException service exception
     */
    @Override
    public ExecutionResult syncCustomNotificationList() throws ServiceException {
        log.debug("syncCustomNotificationList() Synchronization of Custom Notifications started");
        final User activeUser = UserSession.getInstance().getActiveUser();
        final PublishService publishService = new PublishService();
        final Publish publishCustomNotificationList = publishService.getCustomNotificationList();

        final ExecutionResult result = syncCustomNotificationList(publishCustomNotificationList, publishService);
        if (!result.isSuccessful()) {
            return result;
        }

        processUserPreferences(activeUser, true, false);
        activeUser.setLastSyncDate(new Date());
        userService.updateLastSyncDate(activeUser);
        loadApplicationConfigurations(activeUser);

        log.debug("syncCustomNotificationList() Synchronization finished");
        return result;
    }

    /**
     * Synchronization of custom notification list.
     *
     * @param publishCustomNotificationList the publish object for custom notification list
     * @param publishService                the publish service
     * @return ExecutionResult result of execution
     * @throws ServiceException service exception
     */
    private ExecutionResult syncCustomNotificationList(final Publish publishCustomNotificationList, final PublishService publishService) throws ServiceException {
        log.debug("syncCustomNotificationList({}, {})", publishCustomNotificationList, publishService);
        final ExecutionResult result = new ExecutionResult();
        // Reference date used when no custom notification publish record exists yet.
        final Timestamp timestamp = Timestamp.valueOf(AsqConstants.DATA_SYNC_START_DATE);

        Date gCalendar;
        if (publishCustomNotificationList == null) {
            gCalendar = timestamp;
        } else {
            gCalendar = publishCustomNotificationList.getTs();
        }
        final User activeUser = UserSession.getInstance().getActiveUser();
        final EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
        MetadataResponse response = remoteApaService.checkUpdates("CUSTOM_NOTIFICATIONS", encryptedData, gCalendar);

        if (response.getError() != null) {
            final ErrorResponse error = response.getError();
            result.setServiceError("Sync service", error.getErrorCode(), error.getErrorMessage());
            return result;
        }
        if (response.isUpdates()) {
            response = remoteApaService.getUpdates("CUSTOM_NOTIFICATIONS", encryptedData, gCalendar);
            if (response.getError() != null) {
                final ErrorResponse error = response.getError();
                result.setServiceError("Sync service", error.getErrorCode(), error.getErrorMessage());
                return result;
            }

            // As with binary data, interruption is checked after the download and before local
            // processing.
            checkIfThreadInterrupted();
            processCustomNotifications(response);
            processPublishes(response, publishService, "CUSTOM_NOTIFICATIONS");
        } else {
            log.debug("syncDealerPriceList() checkPLUpdates returned no updates");
        }

        result.setSuccessful(true);
        return result;
    }

    /**
     * Synchronization of data with remote server.
     *
     * @return ExecutionResult result of execution
     * @throws ServiceException service exception
     */
    @Override
    @Transactional(timeout = 1800, rollbackFor = ServiceException.class)
    public ExecutionResult sync() throws ServiceException {
        // Runs in one transaction of at most 1800 seconds (30 minutes). Only a thrown
        // ServiceException or an unchecked exception rolls it back. A failed result returned below
        // does not, so types synced before the failure keep their changes.
        log.debug("sync() Synchronization started");
        final User activeUser = UserSession.getInstance().getActiveUser();
        final PublishService publishService = new PublishService();
        // All publish records are read before the first sync, so each type uses the reference date
        // it had when sync() started.
        final Publish publishUserInterface = publishService.getUserInterface();
        final Publish publishBusinessData = publishService.getBusinessData();
        final Publish publishPriceList = publishService.getPriceList();
        final Publish publishDealerPriceList = publishService.getDealerPriceList();
        final Publish publishBinaryData = publishService.getBinaryData();
        final Publish publishCustomNotificationList = publishService.getCustomNotificationList();

        // The types run in this fixed order, and the first failure stops the rest. User
        // preferences and the last sync date are then left as they were.
        ExecutionResult result = syncUserInterface(publishUserInterface, publishService);
        if (!result.isSuccessful()) {
            return result;
        }
        result = syncBusinessData(publishBusinessData, publishService);
        if (!result.isSuccessful()) {
            return result;
        }
        result = syncPriceList(publishPriceList, publishService);
        if (!result.isSuccessful()) {
            return result;
        }
        result = syncDealerPriceList(publishDealerPriceList, publishService);
        if (!result.isSuccessful()) {
            return result;
        }
        result = syncBinaryData(publishBinaryData, publishService);
        if (!result.isSuccessful()) {
            return result;
        }
        result = syncCustomNotificationList(publishCustomNotificationList, publishService);
        if (!result.isSuccessful()) {
            return result;
        }

        processUserPreferences(activeUser, true, false);
        activeUser.setLastSyncDate(new Date());
        userService.updateLastSyncDate(activeUser);
        loadApplicationConfigurations(activeUser);

        log.debug("sync() Synchronization finished");
        return result;
    }

    /**
     * Check for updates at remote server.
     *
     * @return ExecutionResult result of execution
     * @throws ServiceException service exception
     */
    @Override
    @Transactional(timeout = 1800, rollbackFor = ServiceException.class)
    public ExecutionResult checkUpdates() throws ServiceException {
        log.debug("checkUpdates() Updates check started");
        final ExecutionResult result = new ExecutionResult();

        final User activeUser = UserSession.getInstance().getActiveUser();
        final PublishService publishService = new PublishService();
        final Publish publishBinaryData = publishService.getBinaryData();

        final EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());

        Date gCalendar;
        final Timestamp timestamp = Timestamp.valueOf(AsqConstants.DATA_SYNC_START_DATE);
        if (publishBinaryData == null) {
            gCalendar = timestamp;
        } else {
            gCalendar = publishBinaryData.getTs();
        }
        MetadataResponse response = remoteApaService.checkUpdates("BINARY_DATA", encryptedData, gCalendar);

        if (response.getError() != null) {
            final ErrorResponse error = response.getError();
            result.setServiceError("Check service", error.getErrorCode(), error.getErrorMessage());
            return result;
        }
        // The last-call time and update flag are recorded before any sync starts, so they stay
        // stored when the sync below returns a failed result. A thrown ServiceException rolls back
        // the whole method, this write included.
        processPublishUpdates(publishBinaryData, "BINARY_DATA", response.isUpdates(), timestamp, publishService);
        if (response.isUpdates()) {
            // The public syncBinaryData() reads the binary data record anew through its own
            // PublishService, after processPublishUpdates has written it.
            result.setResult(syncBinaryData());
            if (result.isSuccessful()) {
                final ResourceBundle resourceBundle = applicationService.getResourceBundle();
                final String success = resourceBundle.getString("SyncController.syncBinaryDataCompleted.text");
                // The notification is built through PlatformHelper.run, not on this thread. The
                // text is looked up beforehand, so the task only captures the final string.
                PlatformHelper.run(() -> {
                    final NotificationGroup notificationGroup = applicationService.createNotificationGroup();
                    MainSceneController.NotificationBuilder.createNotification()
                            .withNotificationGroup(notificationGroup)
                            .withNotificationLevel(1)
                            .withNotificationText(success);
                    NotificationHelper.insertNotificationGroupToOverviewPane(notificationGroup);
                });
            }
        }

        log.debug("checkUpdates() Updates check finished");
        // The check is reported successful whether or not the sync started above succeeded. The
        // sync outcome is only handed to setResult.
        result.setSuccessful(true);
        return result;
    }

    /**
     * Do background synchronization of all publish types that have updates.
     *
     * @param result virtual result holder
     */
    @Override
    @Transactional(timeout = 1800, rollbackFor = ServiceException.class)
    public void processBackgroundUpdates(final ExecutionResult result) {
        // Five publish types are checked in a fixed order. Binary data is not among them;
        // checkUpdates() covers it.
        try {
            final User activeUser = UserSession.getInstance().getActiveUser();
            // The request credentials are built by hand here rather than with
            // generateEncryptedPassword. Under super user access they also carry the flag and the
            // remote user's id.
            final com.bralador.asq.crypto.data.EncryptedData encryptedData = stringEncryptorService.encrypt(activeUser.getPassword());
            final EncryptedData encryptedDataDto = new EncryptedData();
            encryptedDataDto.setData(encryptedData.getData());
            if (UserSession.getInstance().isSuperUserAccess()) {
                encryptedDataDto.setSuperUserAccess(true);
                encryptedDataDto.setAccessUserId(UserSession.getInstance().getRemoteUser().getId());
            }
            boolean updated = false;
            Date gCalendar;
            MetadataResponse response;

            // The start date is the reference for any type without a publish record. It is also
            // passed to processPublishUpdates for records it has to create.
            final Timestamp timestamp = Timestamp.valueOf(AsqConstants.DATA_SYNC_START_DATE);

            // Load publish objects
            final PublishService publishService = new PublishService();
            final Publish publishUserInterface = publishService.getUserInterface();
            final Publish publishBusinessData = publishService.getBusinessData();
            final Publish publishPriceList = publishService.getPriceList();
            final Publish publishDealerPriceList = publishService.getDealerPriceList();
            final Publish publishCustomNotificationList = publishService.getCustomNotificationList();

            final ResourceBundle resourceBundle = applicationService.getResourceBundle();

            gCalendar = (publishUserInterface == null) ? timestamp : publishUserInterface.getTs();
            response = remoteApaService.checkUpdates("USER_INTERFACE", encryptedDataDto, gCalendar);
            // A failed check for one type is only logged, and the method moves on to the next
            // type. The publish record of the failed type is left untouched.
            if (response.getError() != null) {
                final ErrorResponse error = response.getError();
                log.error(error.getErrorMessage());
            } else {
                processPublishUpdates(publishUserInterface, "USER_INTERFACE", response.isUpdates(), timestamp, publishService);
                if (response.isUpdates()) {
                    updated = true;
                    result.setResult(syncUserInterface());
                    if (result.isSuccessful()) {
                        final String success = resourceBundle.getString("SyncController.syncUserInterfaceCompleted.text");
                        PlatformHelper.run(() -> {
                            final NotificationGroup notificationGroup = applicationService.createNotificationGroup();
                            MainSceneController.NotificationBuilder.createNotification()
                                    .withNotificationGroup(notificationGroup)
                                    .withNotificationLevel(1)
                                    .withNotificationText(success);
                            NotificationHelper.insertNotificationGroupToOverviewPane(notificationGroup);
                        });
                    }
                }
            }

            gCalendar = (publishBusinessData == null) ? timestamp : publishBusinessData.getTs();
            response = remoteApaService.checkUpdates("BUSINESS_DATA", encryptedDataDto, gCalendar);
            if (response.getError() != null) {
                final ErrorResponse error = response.getError();
                log.error(error.getErrorMessage());
            } else {
                processPublishUpdates(publishBusinessData, "BUSINESS_DATA", response.isUpdates(), timestamp, publishService);
                if (response.isUpdates()) {
                    updated = true;
                    result.setResult(syncBusinessData());
                    if (result.isSuccessful()) {
                        final String success = resourceBundle.getString("SyncController.syncBusinessDataCompleted.text");
                        PlatformHelper.run(() -> {
                            final NotificationGroup notificationGroup = applicationService.createNotificationGroup();
                            MainSceneController.NotificationBuilder.createNotification()
                                    .withNotificationGroup(notificationGroup)
                                    .withNotificationLevel(1)
                                    .withNotificationText(success);
                            NotificationHelper.insertNotificationGroupToOverviewPane(notificationGroup);
                        });
                        // Show business data notification details pop-up
                        if (result.getNotificationDetails() != null && !result.getNotificationDetails().trim().isEmpty()) {
                            // Shown only when the business data sync left non-blank details.
                            PlatformHelper.run(() -> applicationService.showInfoDialogWithScroll(result.getNotificationDetails()), true);
                        }
                    }
                }
            }

            gCalendar = (publishPriceList == null) ? timestamp : publishPriceList.getTs();
            response = remoteApaService.checkUpdates("PRICE_LIST", encryptedDataDto, gCalendar);
            if (response.getError() != null) {
                final ErrorResponse error = response.getError();
                log.error(error.getErrorMessage());
            } else {
                processPublishUpdates(publishPriceList, "PRICE_LIST", response.isUpdates(), timestamp, publishService);
                if (response.isUpdates()) {
                    updated = true;
                    result.setResult(syncPriceList());
                    if (result.isSuccessful()) {
                        final String success = resourceBundle.getString("SyncController.syncPriceListCompleted.text");
                        PlatformHelper.run(() -> {
                            final NotificationGroup notificationGroup = applicationService.createNotificationGroup();
                            MainSceneController.NotificationBuilder.createNotification()
                                    .withNotificationGroup(notificationGroup)
                                    .withNotificationLevel(1)
                                    .withNotificationText(success);
                            NotificationHelper.insertNotificationGroupToOverviewPane(notificationGroup);
                        });
                    }
                }
            }

            gCalendar = (publishDealerPriceList == null) ? timestamp : publishDealerPriceList.getTs();
            response = remoteApaService.checkUpdates("DEALER_PRICE_LIST", encryptedDataDto, gCalendar);
            if (response.getError() != null) {
                final ErrorResponse error = response.getError();
                log.error(error.getErrorMessage());
            } else {
                processPublishUpdates(publishDealerPriceList, "DEALER_PRICE_LIST", response.isUpdates(), timestamp, publishService);
                if (response.isUpdates()) {
                    updated = true;
                    result.setResult(syncDealerPriceList());
                    if (result.isSuccessful()) {
                        final String success = resourceBundle.getString("SyncController.syncDealerPriceListCompleted.text");
                        PlatformHelper.run(() -> {
                            final NotificationGroup notificationGroup = applicationService.createNotificationGroup();
                            MainSceneController.NotificationBuilder.createNotification()
                                    .withNotificationGroup(notificationGroup)
                                    .withNotificationLevel(1)
                                    .withNotificationText(success);
                            NotificationHelper.insertNotificationGroupToOverviewPane(notificationGroup);
                        });
                    }
                }
            }

            gCalendar = (publishCustomNotificationList == null) ? timestamp : publishCustomNotificationList.getTs();
            response = remoteApaService.checkUpdates("CUSTOM_NOTIFICATIONS", encryptedDataDto, gCalendar);
            if (response.getError() != null) {
                final ErrorResponse error = response.getError();
                log.error(error.getErrorMessage());
            } else {
                // Preferences and configurations are refreshed on every successful check of this
                // last type. This happens whether or not it reports updates, and before its own
                // sync runs.
                processPublishUpdates(publishCustomNotificationList, "CUSTOM_NOTIFICATIONS", response.isUpdates(), timestamp, publishService);
                // Refresh the stored user data
                processUserPreferences(activeUser, true, false);

                // Load metadata configuration that may have changed during synchronization
                loadApplicationConfigurations(activeUser);

                if (response.isUpdates()) {
                    updated = true;
                    result.setResult(syncCustomNotificationList());
                }
            }

            // The main scene is refreshed when any type reported updates, even if the sync of that
            // type did not succeed.
            if (updated) {
                PlatformHelper.run(() -> {
                    final MainSceneController mainSceneController = applicationService.getMainSceneController();
                    mainSceneController.loadCustomNotificationGroup();
                    mainSceneController.refreshAfterSynchronizeData();
                });
            }
        } catch (final Exception exc) {
            // Every exception, a ServiceException included, is logged and swallowed here. The
            // transaction is therefore not rolled back by it and the caller never sees it. Types
            // after the failing step stay unchecked until the next run.
            log.error(exc.getMessage(), exc);
        }
    }

    /**
     * Records the last update check of a publish type, creating the publish object if missing.
     *
     * @param publish          the publish object
     * @param publishType      the publish type
     * @param updatesAvailable indicates whether updates are available or not
     * @param initDate         the init date
     * @param publishService   the publish service
     * @throws ServiceException service exception
     */
    private void processPublishUpdates(final Publish publish, final String publishType, final boolean updatesAvailable, final Timestamp initDate,
                                       final PublishService publishService) throws ServiceException {
        // A single clock reading per check becomes the last-call time.
        final long updated = System.currentTimeMillis();

        // A missing record is created here from the type and initDate, so later checks find one.
        if (publish == null) {
            final Publish newPublish = new Publish(publishType, initDate);
            newPublish.setLastCall(new Timestamp(updated));
            newPublish.setNumberUpdates(0);
            newPublish.setUpdateAvailable(updatesAvailable);
            publishService.create(newPublish);
        } else {
            publish.setLastCall(new Timestamp(updated));
            // The update counter is reset to zero on every check, with or without updates.
            publish.setNumberUpdates(0);
            publish.setUpdateAvailable(updatesAvailable);
            publishService.update(publish);
        }
    }

    /**
     * Process/Update user preferences.
     *
     * @param activeUser       the active user object
     * @param isSubsequentCall true for synchronization calls excluding the insert process
     * @param release          the release  flag
     * @throws ServiceException service exception
     */
    private void processUserPreferences(final User activeUser, final boolean isSubsequentCall, final boolean release) throws ServiceException {
        // Every call in this class passes isSubsequentCall true and release false. Those calls
        // only copy name and email and save the user.
        final LanguageService languageService = new LanguageService();
        final CountryService countryService = new CountryService();

        // These defaults, the default country and English, are kept when the remote user has no
        // usable country or language.
        Country userCountry = countryService.getDefaultCountry();
        Language userLanguage = languageService.getLanguageByLanguageCode("en");

        final UserRestModel remoteUser = UserSession.getInstance().getRemoteUser();
        // Name and email are copied from the remote user on every call. Without a remote user the
        // stored values are kept.
        if (remoteUser != null) {
            activeUser.setFirstName(remoteUser.getFirstName());
            activeUser.setLastName(remoteUser.getLastName());
            activeUser.setEmail(remoteUser.getEmail());
        }

        // Only for the initial call
        if (!isSubsequentCall) {
            if (remoteUser != null) {
                // If there is a user country provision it
                if (remoteUser.getCountry() != null) {
                    // A country id not known locally leaves the default in place.
                    final Country country = countryService.getCountry(remoteUser.getCountry().getId().longValue());
                    if (country != null) {
                        userCountry = country;
                    }
                }

                // If there is a user language provision it
                if (remoteUser.getLanguage() != null) {
                    final Language language = languageService.getLanguage(remoteUser.getLanguage().getId().longValue());
                    if (language != null && remoteUser.getLanguage() != null) {
                        userLanguage = language;
                    }
                }
            }

            activeUser.setCountry(userCountry);
            // The language preference is saved only outside super user access and release mode.
            // The country is set in every case.
            if (!UserSession.getInstance().isSuperUserAccess() && !release) {
                userService.saveUserPreference(activeUser, userLanguage);
            }
        }
        // The user is written back on every call, initial or subsequent.
        userService.update(activeUser);
    }

}
