package com.bralador.asq.client.web.service.impl;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.service.PublishService;
import com.bralador.asq.client.service.UserService;
import com.bralador.asq.client.service.quotation.AssetService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.web.service.GenericRemoteService;
import com.bralador.asq.client.web.service.RemoteApaService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.Currency;
import com.bralador.asq.database.entities.EntityType;
import com.bralador.asq.database.entities.Publish;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.entities.UserPreference;
import com.bralador.asq.rest.ErrorResponse;
import com.bralador.asq.rest.MetadataResponse;
import com.bralador.asq.rest.crypto.EncryptedData;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Prototype scope gives every lookup of this bean its own instance, so the sync state held in the
 * fields below belongs to one run and is not shared between callers.
 */
@Service("syncService")
@Slf4j
@Scope("prototype")
public class SyncServiceImpl extends GenericRemoteService implements SyncService {

    @Autowired
    private transient RemoteApaService remoteApaService;
    @Autowired
    private AssetService assetService;
    @Autowired
    private UserService userService;

    private transient boolean bundleRefreshRequired;
    private transient StringBuilder articleNotificationText;
    private transient StringBuilder quotationNotificationText;
    private List<Asset> assets;

    /**
     * Applies the user's stored language and country to the session, then rebuilds the translation
     * cache so that cached texts match the session.
     */
    @Override
    public void setupUserEnvironment(final User user) {
        // The preference object is dereferenced straight away, so the user service must return one
        // for every user passed here.
        final UserPreference userPreference = userService.getUserPreference(user);
        // A missing language keeps the locale the session already has.
        if (userPreference.getLanguage() != null) {
            UserSession.getInstance().setActiveLocale(new AsqLocale(userPreference.getLanguage()));
        }
        // Without a country the active currency stays as it was. With a country, its currency is
        // applied even when it is null, which clears the active currency.
        if (user.getCountry() != null) {
            log.debug("User country is set to: {}, {}", user.getCountry().getCountryId(), user.getCountry().getName());
            final Currency defaultCurrency = user.getCountry().getCurrency();
            UserSession.getInstance().setActiveCurrency(defaultCurrency);
            log.debug("Default currency is updated to: {}, {}", defaultCurrency == null ? null : defaultCurrency.getCurrencyId(),
                    defaultCurrency == null ? null : defaultCurrency.getName());
        }
        final TranslationMapFactoryBean cacheBean = (TranslationMapFactoryBean) ApplicationCache.getInstance()
                .getCacheBean(TranslationMapFactoryBean.class);
        // Runs whether or not the locale or currency changed. The reset must come before the
        // re-init so the rebuilt map does not keep stale entries.
        cacheBean.resetCache();
        cacheBean.reInitCache();
    }

    /**
     * One-time full load of all data categories for a user who has never synced. It runs in one
     * transaction with a 1800-second (30-minute) timeout, and a ServiceException rolls back
     * everything written. Spring evicts the measurement caches after the method returns, even when
     * nothing was loaded. When an exception is thrown, they are not evicted.
     */
    @Override
    @Transactional(timeout = 1800, rollbackFor = ServiceException.class)
    @CacheEvict(value = { "measurement", "measurements", "allMeasurements" }, allEntries = true)
    public ExecutionResult init() throws ServiceException {
        log.debug("init() Data initialization started");
        final ExecutionResult result = new ExecutionResult();
        final User activeUser = UserSession.getInstance().getActiveUser();
        // if last sync date is not null, then data was initialized before
        // return. Nothing to initialize
        if (activeUser.getLastSyncDate() == null) {
            // A single request brings the data of every category, unlike the incremental syncs,
            // which ask per category.
            final MetadataResponse response = remoteApaService.getInitData();
            final PublishService publishService = new PublishService();

            // Returns before the local cache is cleared or anything is written, so a server error
            // leaves the local state as it was.
            if (response.getError() != null) {
                final ErrorResponse error = response.getError();
                result.setServiceError("Init service", error.getErrorCode(), error.getErrorMessage());
                return result;
            }
            // Cleared before loading, so nothing cached from the old data is read while the new
            // records are stored.
            ApplicationCache.getInstance().clearCache();
            processLanguages(response);
            processUiTranslations(response);
            processPublishes(response, publishService, "USER_INTERFACE");
            // The entity types returned here are post-processed only after the translation keys
            // are stored. Keep processMdTranslationKeys between the two calls.
            final List<EntityType> updatableEntityTypes = processEntityTypes(response);
            processMdTranslationKeys(response);
            postProcessEntityTypes(updatableEntityTypes);
            processMdTranslations(response);
            processCurrencies(response);
            processCountries(response);
            processRegions(response);
            processDistricts(response);
            processDealerships(response, activeUser);
            processInstanceKeys(response);
            processFormulaParameters(response);
            processServiceTypes(response);
            processServicePersons(response);
            processServiceTasks(response);
            processAnimalTypes(response);
            processSystems(response);
            processSystemParameters(response);
            processSystemStyles(response);
            processSystemTypes(response);
            processModels(response);
            processGroups(response);
            processSubSystems(response);
            processParts(response);
            processComponents(response);
            processComponentCompatibilityKeys(response);
            processSystemStylesToSystemTypes(response);
            processSystemTypesToModels(response);
            processModelToGroups(response);
            processSubsystemGroupKeys(response);
            processSubsystemSubsystems(response);
            processSubsystemModelLinks(response);
            processGroupsToSubSystems(response);
            processComponentToComponentCompatibilities(response);
            processComponentToModelCompatibilities(response);
            processComponentToSystemTypeCompatibilities(response);
            processFrequencyUnits(response);
            processSfcTaskModules(response);
            processSfcTaskStatuses(response);
            processSfcs(response);
            processMeasurementSystems(response);
            processMeasurementUnitTypes(response);
            processMeasurementUnits(response);
            processMeasurementUnitConversions(response);
            processDetergentApplicationMethods(response);
            processDetergentToComponentCompatibilities(response);
            processDetergentToModelCompatibilities(response);
            processPhysicalStates(response);
            processDilutionRates(response);
            processConsumableEntityTypes(response);
            processConsumableTypes(response);
            processConsumables(response);
            processConsumablesToComponentCompatibilities(response);
            processConsumablesToConsumableCompatibilities(response);
            processConsumablesToDetergentApplicationMethods(response);
            processMaintenanceVisitTypes(response);
            processMaintenanceVisitTypeSystems(response);
            processContactRoles(response);
            processVmsSupportContractTypes(response);
            processMilkingSupportContractTypes(response);
            processGroupConsumableTypes(response);
            processConsumableDilutionRates(response);
            processLinerGuideParameters(response);
            processLinerGuideScores(response);
            processLinerParameterValues(response);
            processSystemStylesToAnimalTypes(response);
            processSystemTypesToAnimalTypes(response);
            processModelsToAnimalTypes(response);
            processComponentsToAnimalTypes(response);
            processConsumablesToAnimalTypes(response);

            // Each publish record is written after the data of its category. The later incremental
            // sync for that category uses this record's timestamp as its starting point.
            processPublishes(response, publishService, "BUSINESS_DATA");
            // User preferences are processed after business data and before any prices are stored.
            processUserPreferences(activeUser, false, false);
            processCountryPrices(response, activeUser);
            processPublishes(response, publishService, "PRICE_LIST");
            processDealerPrices(response, activeUser);
            processPublishes(response, publishService, "DEALER_PRICE_LIST");
            processLicenses(response, activeUser);
            processPictures(response);
            processSfcPictures(response);
            processPublishes(response, publishService, "BINARY_DATA");
            processCustomNotifications(response);
            processPublishes(response, publishService, "CUSTOM_NOTIFICATIONS");
            // The cache is reset only once every category is stored, so it reflects the complete
            // new data set.
            ApplicationCache.getInstance().resetCache();

            // A non-null last sync date is what makes later calls to init skip loading, so it is
            // set only after every step has succeeded.
            activeUser.setLastSyncDate(new Date());
            userService.updateLastSyncDate(activeUser);

            if (bundleRefreshRequired) {
                ResourceBundleHelper.getInstance().resetSystemBundle();
            }

            loadApplicationConfigurations(activeUser);
        }
        log.debug("init() Data initialization finished");
        result.setSuccessful(true);
        return result;
    }

    /**
     * Fetches and applies user-interface changes published since the stored USER_INTERFACE
     * publish. Errors come back in the result and nothing is written for them.
     */
    private ExecutionResult syncUserInterface(final Publish publishUserInterface, final PublishService publishService)
            throws ServiceException {
        log.debug("syncUserInterface({}, {})", publishUserInterface, publishService);
        final ExecutionResult result = new ExecutionResult();
        // Timestamp.valueOf needs the format yyyy-[m]m-[d]d hh:mm:ss[.f...]. Any other constant
        // value throws IllegalArgumentException here, before any request is made.
        final Timestamp timestamp = Timestamp.valueOf(AsqConstants.DATA_SYNC_START_DATE);
        final Date lastSyncDate;
        // No publish record means this category was never synced. In that case the fixed start
        // date is the baseline, so the request covers everything published since then.
        if (publishUserInterface == null) {
            lastSyncDate = timestamp;
        } else {
            lastSyncDate = publishUserInterface.getTs();
        }
        final User activeUser = UserSession.getInstance().getActiveUser();
        final EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
        // The cheap update check comes first. The full download is requested only when the server
        // reports updates, and it uses the same baseline and credentials.
        MetadataResponse response = remoteApaService.checkUpdates("USER_INTERFACE", encryptedData, lastSyncDate);
        if (response.getError() != null) {
            final ErrorResponse error = response.getError();
            result.setServiceError("Sync service", error.getErrorCode(), error.getErrorMessage());
            return result;
        }
        if (response.isUpdates()) {
            response = remoteApaService.getUpdates("USER_INTERFACE", encryptedData, lastSyncDate);
            if (response.getError() != null) {
                final ErrorResponse error = response.getError();
                result.setServiceError("Sync service", error.getErrorCode(), error.getErrorMessage());
                return result;
            }
            // Checked after the download and before the first local write, so a cancelled run
            // leaves the local data untouched.
            checkIfThreadInterrupted();
            processUiTranslations(response);
            processPublishes(response, publishService, "USER_INTERFACE");
            if (bundleRefreshRequired) {
                ResourceBundleHelper.getInstance().resetSystemBundle();
            }
        } else {
            log.debug("syncUserInterface() checkUIUpdates returned no updates");
        }
        result.setSuccessful(true);
        return result;
    }

    /**
     * On failure, the preferences and the user's last sync date are left as they were, so the next
     * run starts from the same baseline.
     */
    @Override
    public ExecutionResult syncUserInterface() throws ServiceException {
        log.debug("syncUserInterface() Synchronization of User interface started");
        final User activeUser = UserSession.getInstance().getActiveUser();
        final PublishService publishService = new PublishService();
        final Publish publishUserInterface = publishService.getUserInterface();
        final ExecutionResult result = syncUserInterface(publishUserInterface, publishService);
        if (!result.isSuccessful()) {
            return result;
        }
        processUserPreferences(activeUser, true, false);
        activeUser.setLastSyncDate(new Date());
        userService.updateLastSyncDate(activeUser);
        loadApplicationConfigurations(activeUser);
        log.debug("syncUserInterface() Synchronization finished");
        return result;
    }

    /**
     * Incremental business-data sync. Returns notification details built from the article and
     * quotation texts gathered during processing.
     */
    private ExecutionResult syncBusinessData(final Publish publishBusinessData, final PublishService publishService)
            throws ServiceException {
        log.debug("syncBusinessData({}, {})", publishBusinessData, publishService);
        final ExecutionResult result = new ExecutionResult();
        final Timestamp timestamp = Timestamp.valueOf(AsqConstants.DATA_SYNC_START_DATE);
        final Date lastSyncDate;
        if (publishBusinessData == null) {
            lastSyncDate = timestamp;
        } else {
            lastSyncDate = publishBusinessData.getTs();
        }
        final User activeUser = UserSession.getInstance().getActiveUser();
        final EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
        MetadataResponse response = remoteApaService.checkUpdates("BUSINESS_DATA", encryptedData, lastSyncDate);
        // Both buffers are reset before the error checks. Every path that reaches the end of this
        // method therefore finds them non-null, and they are empty when the server has no updates.
        articleNotificationText = new StringBuilder();
        quotationNotificationText = new StringBuilder();
        if (response.getError() != null) {
            final ErrorResponse error = response.getError();
            result.setServiceError("Sync service", error.getErrorCode(), error.getErrorMessage());
            return result;
        }
        if (response.isUpdates()) {
            response = remoteApaService.getUpdates("BUSINESS_DATA", encryptedData, lastSyncDate);
            if (response.getError() != null) {
                final ErrorResponse error = response.getError();
                result.setServiceError("Sync service", error.getErrorCode(), error.getErrorMessage());
                return result;
            }

            // Checked after the download and before the inactive-component ids are cleared or any
            // record is written.
            checkIfThreadInterrupted();
            // clearing set of inactive components
            this.clearInactiveComponentsIds();
            assets = assetService.getAllRecords();
            // Same order as in init, except that each postProcess step here runs directly after
            // the entities it follows.
            processLanguages(response);
            final List<EntityType> updatableEntityTypes = processEntityTypes(response);
            processMdTranslationKeys(response);
            postProcessEntityTypes(updatableEntityTypes);
            processMdTranslations(response);
            processCurrencies(response);
            processCountries(response);
            processRegions(response);
            processDistricts(response);
            processInstanceKeys(response);
            processFormulaParameters(response);
            processServiceTypes(response);
            processServicePersons(response);
            processServiceTasks(response);
            processAnimalTypes(response);
            processSystems(response);
            processSystemParameters(response);
            processSystemStyles(response);
            processSystemTypes(response);
            processModels(response);
            processGroups(response);
            processSubSystems(response);
            processParts(response);
            processComponents(response);
            postProcessComponents(response);
            processComponentCompatibilityKeys(response);
            processSystemStylesToSystemTypes(response);
            processSystemTypesToModels(response);
            processModelToGroups(response);
            processSubsystemGroupKeys(response);
            processSubsystemSubsystems(response);
            processSubsystemModelLinks(response);
            processGroupsToSubSystems(response);
            processComponentToComponentCompatibilities(response);
            processComponentToModelCompatibilities(response);
            processComponentToSystemTypeCompatibilities(response);
            processFrequencyUnits(response);
            processSfcTaskModules(response);
            processSfcTaskStatuses(response);
            processSfcs(response);
            postProcessSfcs(response);
            processMeasurementSystems(response);
            processMeasurementUnitTypes(response);
            processMeasurementUnits(response);
            processMeasurementUnitConversions(response);
            processDetergentApplicationMethods(response);
            processDetergentToComponentCompatibilities(response);
            processDetergentToModelCompatibilities(response);
            processPhysicalStates(response);
            processDilutionRates(response);
            processConsumableEntityTypes(response);
            processConsumableTypes(response);
            processConsumables(response);
            postProcessConsumables(response);
            processConsumablesToComponentCompatibilities(response);
            processConsumablesToConsumableCompatibilities(response);
            processConsumablesToDetergentApplicationMethods(response);
            processMaintenanceVisitTypes(response);
            processMaintenanceVisitTypeSystems(response);
            processContactRoles(response);
            processVmsSupportContractTypes(response);
            processMilkingSupportContractTypes(response);
            processGroupConsumableTypes(response);
            processConsumableDilutionRates(response);
            processLinerGuideParameters(response);
            processLinerGuideScores(response);
            processLinerParameterValues(response);
            processSystemStylesToAnimalTypes(response);
            processSystemTypesToAnimalTypes(response);
            processModelsToAnimalTypes(response);
            processComponentsToAnimalTypes(response);
            processConsumablesToAnimalTypes(response);
            // The publish timestamp is moved forward only after all business data is stored. A
            // failure before this point makes the next sync request the same changes again.
            processPublishes(response, publishService, "BUSINESS_DATA");
            if (bundleRefreshRequired) {
                ResourceBundleHelper.getInstance().resetSystemBundle();
            }
            // The cache is reset after the system bundle. postProcessDilutionRates runs only after
            // this reset, so keep it last.
            ApplicationCache.getInstance().resetCache();
            postProcessDilutionRates();
        } else {
            log.debug("syncBusinessData() checkMDUpdates returned no updates");
        }
        // Article texts come first, then quotation texts. The result is empty when there were no
        // updates.
        result.setNotificationDetails(articleNotificationText.toString() + quotationNotificationText.toString());
        result.setSuccessful(true);
        return result;
    }

    @Override
    public ExecutionResult syncBusinessData() throws ServiceException {
        log.debug("syncBusinessData() Synchronization of Business data started");
        final User activeUser = UserSession.getInstance().getActiveUser();
        final PublishService publishService = new PublishService();
        final Publish publishBusinessData = publishService.getBusinessData();
        final ExecutionResult result = syncBusinessData(publishBusinessData, publishService);
        if (!result.isSuccessful()) {
            return result;
        }
        processUserPreferences(activeUser, true, false);
        activeUser.setLastSyncDate(new Date());
        userService.updateLastSyncDate(activeUser);
        loadApplicationConfigurations(activeUser);
        log.debug("syncBusinessData() Synchronization finished");
        return result;
    }

    /**
     * Incremental sync of country prices only. It follows the same check, download and publish
     * sequence as the other categories.
     */
    private ExecutionResult syncPriceList(final Publish publishPriceList, final PublishService publishService)
            throws ServiceException {
        log.debug("syncPriceList({}, {})", publishPriceList, publishService);
        final ExecutionResult result = new ExecutionResult();
        final Timestamp timestamp = Timestamp.valueOf(AsqConstants.DATA_SYNC_START_DATE);
        final Date lastSyncDate;
        if (publishPriceList == null) {
            lastSyncDate = timestamp;
        } else {
            lastSyncDate = publishPriceList.getTs();
        }
        final User activeUser = UserSession.getInstance().getActiveUser();
        final EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
        MetadataResponse response = remoteApaService.checkUpdates("PRICE_LIST", encryptedData, lastSyncDate);
        if (response.getError() != null) {
            final ErrorResponse error = response.getError();
            result.setServiceError("Sync service", error.getErrorCode(), error.getErrorMessage());
            return result;
        }
        if (response.isUpdates()) {
            response = remoteApaService.getUpdates("PRICE_LIST", encryptedData, lastSyncDate);
            if (response.getError() != null) {
                final ErrorResponse error = response.getError();
                result.setServiceError("Sync service", error.getErrorCode(), error.getErrorMessage());
                return result;
            }
            checkIfThreadInterrupted();
            processCountryPrices(response, activeUser);
            processPublishes(response, publishService, "PRICE_LIST");
        } else {
            log.debug("syncPriceList() checkPLUpdates returned no updates");
        }
        result.setSuccessful(true);
        return result;
    }

    /**
     * Public entry point for the price list. Preferences, the last sync date and application
     * configurations are updated only after a successful sync.
     */
    @Override
    public ExecutionResult syncPriceList() throws ServiceException {
        log.debug("syncPriceList() Synchronization of Price list started");
        final User activeUser = UserSession.getInstance().getActiveUser();
        final PublishService publishService = new PublishService();
        final Publish publishPriceList = publishService.getPriceList();
        final ExecutionResult result = syncPriceList(publishPriceList, publishService);
        if (!result.isSuccessful()) {
            return result;
        }
        processUserPreferences(activeUser, true, false);
        activeUser.setLastSyncDate(new Date());
        userService.updateLastSyncDate(activeUser);
        loadApplicationConfigurations(activeUser);
        log.debug("syncPriceList() Synchronization finished");
        return result;
    }

    /**
     * Same sequence as syncPriceList, but for dealer prices and the DEALER_PRICE_LIST publish.
     */
    @Override
    public ExecutionResult syncDealerPriceList() throws ServiceException {
        log.debug("syncDealerPriceList() Synchronization of Dealer Price list started");
        final User activeUser = UserSession.getInstance().getActiveUser();
        final PublishService publishService = new PublishService();
        final Publish publishPriceList = publishService.getDealerPriceList();
        final ExecutionResult result = syncDealerPriceList(publishPriceList, publishService);
        if (!result.isSuccessful()) {
            return result;
        }
        processUserPreferences(activeUser, true, false);
        activeUser.setLastSyncDate(new Date());
        userService.updateLastSyncDate(activeUser);
        loadApplicationConfigurations(activeUser);
        log.debug("syncDealerPriceList() Synchronization finished");
        return result;
    }

    /**
     * Incremental dealer-price sync. Errors are returned in the result, and the publish timestamp
     * is moved forward only after the prices are stored.
     */
    private ExecutionResult syncDealerPriceList(final Publish publishPriceList, final PublishService publishService)
            throws ServiceException {
        log.debug("syncDealerPriceList({}, {})", publishPriceList, publishService);
        final ExecutionResult result = new ExecutionResult();
        final Timestamp timestamp = Timestamp.valueOf(AsqConstants.DATA_SYNC_START_DATE);
        // A missing publish record falls back to the fixed start date, exactly as in the other
        // categories.
        final Date lastSyncDate = publishPriceList == null ? timestamp : publishPriceList.getTs();
        final User activeUser = UserSession.getInstance().getActiveUser();
        final EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
        MetadataResponse response = remoteApaService.checkUpdates("DEALER_PRICE_LIST", encryptedData, lastSyncDate);
        if (response.getError() != null) {
            final ErrorResponse error = response.getError();
            result.setServiceError("Sync service", error.getErrorCode(), error.getErrorMessage());
            return result;
        }
        if (response.isUpdates()) {
            response = remoteApaService.getUpdates("DEALER_PRICE_LIST", encryptedData, lastSyncDate);
            if (response.getError() != null) {
                final ErrorResponse error = response.getError();
                result.setServiceError("Sync service", error.getErrorCode(), error.getErrorMessage());
                return result;
            }

            checkIfThreadInterrupted();
            processDealerPrices(response, activeUser);
            processPublishes(response, publishService, "DEALER_PRICE_LIST");
        } else {
            log.debug("syncDealerPriceList() checkPLUpdates returned no updates");
        }
        result.setSuccessful(true);
        return result;
    }
}
