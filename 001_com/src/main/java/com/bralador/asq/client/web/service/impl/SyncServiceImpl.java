package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.ActivationService;
import com.bralador.asq.client.service.AnimalTypeService;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.ComponentAnimalTypeService;
import com.bralador.asq.client.service.ConsumableAnimalTypeService;
import com.bralador.asq.client.service.CountryPriceService;
import com.bralador.asq.client.service.CountryService;
import com.bralador.asq.client.service.CustomNotificationService;
import com.bralador.asq.client.service.DistrictService;
import com.bralador.asq.client.service.EntityTypeService;
import com.bralador.asq.client.service.GroupConsumableTypeService;
import com.bralador.asq.client.service.MilkingSupportContractTypeService;
import com.bralador.asq.client.service.ModelAnimalTypeService;
import com.bralador.asq.client.service.PreferenceService;
import com.bralador.asq.client.service.PublishService;
import com.bralador.asq.client.service.RegionService;
import com.bralador.asq.client.service.SfcPictureService;
import com.bralador.asq.client.service.StyleAnimalTypeService;
import com.bralador.asq.client.service.TypeAnimalTypeService;
import com.bralador.asq.client.service.UserService;
import com.bralador.asq.client.service.VmsSupportContractTypeService;
import com.bralador.asq.client.service.milking.App2DetService;
import com.bralador.asq.client.service.milking.DetergentComponentCompatibilityService;
import com.bralador.asq.client.service.milking.DetergentDilutionRateService;
import com.bralador.asq.client.service.milking.DetergentModelCompatibilityService;
import com.bralador.asq.client.service.milking.DilutionRateService;
import com.bralador.asq.client.service.milking.LinerGuideParameterService;
import com.bralador.asq.client.service.milking.LinerGuideScoreService;
import com.bralador.asq.client.service.milking.LinerParameterValueService;
import com.bralador.asq.client.service.milking.QuotationDetergentService;
import com.bralador.asq.client.service.quotation.AssetService;
import com.bralador.asq.client.service.quotation.ComponentService;
import com.bralador.asq.client.service.quotation.GroupService;
import com.bralador.asq.client.service.quotation.PartPartService;
import com.bralador.asq.client.service.quotation.PartService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.service.quotation.ServiceTaskService;
import com.bralador.asq.client.service.quotation.SfcService;
import com.bralador.asq.client.service.quotation.SfcTaskModuleService;
import com.bralador.asq.client.service.quotation.SfcTaskStatusService;
import com.bralador.asq.client.service.quotation.TemplateDetergentService;
import com.bralador.asq.client.service.quotation.VisitTypeSystemService;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.web.service.GenericRemoteService;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.RemoteApaService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.StringEncryptorService;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.Country;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.rest.AuthResponse;
import com.bralador.asq.rest.ErrorResponse;
import com.bralador.asq.rest.crypto.EncryptedData;
import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.CountryRestModel;
import com.bralador.asq.rest.model.UserRestModel;
import com.bralador.asq.utils.Constants;

import jakarta.xml.ws.WebServiceException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Remote synchronization service. Handles activation, authentication,
 * remember-me and country-change flows and stores the authenticated user's
 * data locally.
 */
@Slf4j
@Service(value = "syncService")
@Scope(value = "prototype")
public class SyncServiceImpl extends GenericRemoteService implements SyncService {

	/**
	 * Message key shared by the remote error code 100 and WebServiceException handling.
	 */
	private static final String ERROR_CONNECTION_REFUSED = "login.error.connectionRefused";
	private static final String NOTIFICATION_CUSTOMER_INFO = "Customer: ";

	private final Set<Long> inactiveComponentsIds = new HashSet<>();

	@Autowired
	private transient RemoteApaService remoteApaService;

	@Autowired
	private transient LocalDataSyncService localSyncService;

	@Autowired
	private transient VisitTypeSystemService visitTypeSystemService;

	@Autowired
	private transient SfcService sfcService;

	@Autowired
	private transient SfcTaskModuleService sfcTaskModuleService;

	@Autowired
	private transient SfcTaskStatusService sfcTaskStatusService;

	@Autowired
	private transient PartService partService;

	@Autowired
	private transient PartPartService partPartService;

	@Autowired
	private transient ComponentService componentService;

	@Autowired
	private transient EntityTypeService entityTypeService;

	@Autowired
	private transient ServiceTaskService serviceTaskService;

	@Autowired
	private transient VmsSupportContractTypeService vmsSupportContractTypeService;

	@Autowired
	private transient MilkingSupportContractTypeService milkingSupportContractTypeService;

	@Autowired
	private transient GroupConsumableTypeService groupConsumableTypeService;

	@Autowired
	private transient DilutionRateService dilutionRateService;

	@Autowired
	private transient DetergentDilutionRateService detergentDilutionRateService;

	@Autowired
	private transient QuotationDetergentService quotationDetergentService;

	@Autowired
	private transient TemplateDetergentService templateDetergentService;

	@Autowired
	private transient App2DetService detergentAppplicationMethodService;

	@Autowired
	private transient DetergentModelCompatibilityService detergentModelCompatibilityService;

	@Autowired
	private transient DetergentComponentCompatibilityService detergentComponentCompatibilityService;

	@Autowired
	private transient RegionService regionService;

	@Autowired
	private transient DistrictService districtService;

	@Autowired
	private AssetService assetService;

	@Autowired
	private QuotationService quotationService;

	@Autowired
	private CustomerService customerService;

	@Autowired
	private transient GroupService groupService;

	@Autowired
	private transient LinerGuideParameterService linerGuideParameterService;

	@Autowired
	private transient LinerGuideScoreService linerGuideScoreService;

	@Autowired
	private transient LinerParameterValueService linerParameterValueService;

	@Autowired
	private transient AnimalTypeService animalTypeService;

	@Autowired
	private transient ComponentAnimalTypeService componentAnimalTypeService;

	@Autowired
	private transient ConsumableAnimalTypeService consumableAnimalTypeService;

	@Autowired
	private transient ModelAnimalTypeService modelAnimalTypeService;

	@Autowired
	private transient StyleAnimalTypeService styleAnimalTypeService;

	@Autowired
	private transient TypeAnimalTypeService typeAnimalTypeService;

	@Autowired
	private transient CustomNotificationService customNotificationService;

	@Autowired
	private transient ApplicationService applicationService;

	@Autowired
	private transient StringEncryptorService stringEncryptorService;

	@Autowired
	private PreferenceService preferenceService;

	@Autowired
	private SfcPictureService sfcPictureService;

	@Autowired
	private UserService userService;

	private transient boolean updateSystemStyleSystemTypes;
	private transient boolean updateSystemTypeModels;
	private transient boolean updateModelGroups;
	private transient boolean updateSubsystemSubsystems;
	private transient boolean updateSubsystemModels;
	private transient boolean updateGroupSubSystems;
	private transient boolean updateComponentComponents;
	private transient boolean updateComponentModels;
	private transient boolean updateComponentSystemTypes;
	private transient boolean updateConsumableComponents;
	private transient boolean updateConsumableConsumables;
	private transient boolean updateSystemStylesAnimalTypes;
	private transient boolean updateSystemTypesAnimalTypes;
	private transient boolean updateModelsAnimalTypes;
	private transient boolean updateComponentsAnimalTypes;
	private transient boolean updateConsumablesAnimalTypes;
	private transient boolean dilutionRatesUpdated;
	private transient boolean bundleRefreshRequired;

	private transient StringBuilder articleNotificationText;
	private transient StringBuilder quotationNotificationText;

	private List<Asset> assets;

	@Override
	public ExecutionResult activate(String username, String password, String activationCode) {
		log.debug("activate() Activation started");
		ExecutionResult result = new ExecutionResult();

		try {
			String installationId = UserSession.getInstance().getInstallation().getInstallationId();

			// Only the encrypted form is sent remotely. The plain password is still needed
			// afterwards to update the local user.
			EncryptedData encryptedData = generateEncryptedPassword(password);
			AuthResponse response = remoteApaService.activateUser(username, encryptedData, activationCode, installationId);

			// Remote errors return before any local state is touched.
			if (response.getError() != null) {
				ErrorResponse error = response.getError();
				result.setServiceError("Activation service", error.getErrorCode(), error.getErrorMessage());
				return result;
			}

			// This runs before the installation is saved. If it throws, the installation is not
			// saved and the session stays offline.
			processAuthResponse(response, username, password);

			ActivationService activationService = new ActivationService();
			activationService.saveInstallation();
			UserSession.getInstance().setOnline(true);
			log.debug("activate() Activation finished");

			result.setSuccessful(true);
			return result;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			result.setSuccessful(false);
			result.setNotification(e.getMessage());
			result.setNotificationDetails(e.getMessage());
			return result;
		}
	}

	@Override
	public ExecutionResult authenticate(String username, String password, boolean release, boolean rememberMe) {
		log.debug("authenticate() Authentication started");
		ExecutionResult result = new ExecutionResult();

		try {
			String installationId = UserSession.getInstance().getInstallation().getInstallationId();

			EncryptedData encryptedData = generateEncryptedPassword(password);
			// Preferences are loaded before the remote call, so they are in place even when
			// authentication fails.
			preferenceService.loadPreferences();
			AuthResponse response = remoteApaService.authenticateUser(username, encryptedData, installationId, rememberMe);

			if (response.getError() != null) {
				ErrorResponse error = response.getError();
				// Error code 100 is reported as a refused connection, the same key used for a
				// WebServiceException. Any other code is reported as wrong credentials.
				if (error.getErrorCode() == 100) {
					result.setNotification(ERROR_CONNECTION_REFUSED);
				} else {
					result.setServiceError("Authentication service", error.getErrorCode(), error.getErrorMessage());
					result.setNotification("login.error.wrongCredentials");
				}
				result.setNotificationDetails(error.getErrorMessage());
				return result;
			}

			processAuthResponse(response, username, password);
			// User preferences and environment are applied only when release is set. Otherwise
			// only the session and local user are updated.
			if (release) {
				User user = UserSession.getInstance().getActiveUser();
				processUserPreferences(user, false, true);
				setupUserEnvironment(user);
			}
			log.debug("authenticate() Authentication finished");

			result.setSuccessful(true);
			return result;
		} catch (WebServiceException exc) {
			log.error(exc.getMessage(), exc);
			result.setSuccessful(false);
			result.setNotification(ERROR_CONNECTION_REFUSED);
			result.setNotificationDetails(exc.getMessage());
			return result;
		} catch (Exception exc) {
			log.error(exc.getMessage(), exc);
			result.setSuccessful(false);
			result.setNotification("login.error.exception");
			result.setNotificationDetails(exc.getMessage());
			return result;
		}
	}

	@Override
	public ExecutionResult rememberMe(String username, String password) {
		log.debug("rememberMe() Authentication started");
		ExecutionResult result = new ExecutionResult();

		try {
			String installationId = UserSession.getInstance().getInstallation().getInstallationId();

			EncryptedData encryptedData = generateEncryptedPassword(password);
			preferenceService.loadPreferences();
			AuthResponse response = remoteApaService.authRememberMe(username, encryptedData, installationId);

			if (response.getError() != null) {
				ErrorResponse error = response.getError();
				if (error.getErrorCode() == 100) {
					result.setNotification(ERROR_CONNECTION_REFUSED);
				} else {
					result.setServiceError("Authentication service", error.getErrorCode(), error.getErrorMessage());
					result.setNotification("login.error.wrongCredentials");
				}
				result.setNotificationDetails(error.getErrorMessage());
			} else {
				processAuthResponse(response, username, password);
				log.debug("rememberMe() Authentication finished");

				result.setSuccessful(true);
			}
		} catch (WebServiceException exc) {
			log.error(exc.getMessage(), exc);
			result.setNotification(ERROR_CONNECTION_REFUSED);
			result.setNotificationDetails(exc.getMessage());
		} catch (Exception exc) {
			log.error(exc.getMessage(), exc);
			result.setNotification("login.error.exception");
			result.setNotificationDetails(exc.getMessage());
		}
		return result;
	}

	@Override
	public ExecutionResult forgetMe(String installationId) {
		log.debug("forgetMe({}) Stop Remember Me functionality started.", installationId);
		ExecutionResult result = new ExecutionResult();

		try {
			AuthResponse response = remoteApaService.stopRememberMe(installationId);
			if (response.getError() != null) {
				ErrorResponse error = response.getError();
				result.setSuccessful(false);
				result.setNotificationDetails(error.getErrorMessage());
			} else {
				log.debug("forgetMe({}) Stop Remember Me functionality successful!", installationId);
				result.setSuccessful(true);
			}
		} catch (WebServiceException exc) {
			log.error(exc.getMessage(), exc);
			result.setNotification(ERROR_CONNECTION_REFUSED);
			result.setNotificationDetails(exc.getMessage());
		} catch (Exception exc) {
			log.error(exc.getMessage(), exc);
			result.setNotificationDetails(exc.getMessage());
		}

		return result;
	}

	@Override
	public ExecutionResult access(Integer userId) {
		log.debug("access({}) Super user access started.", userId);
		ExecutionResult result = new ExecutionResult();

		try {
			AuthResponse response = remoteApaService.accessUser(userId);

			if (response.getError() != null) {
				ErrorResponse error = response.getError();
				if (error.getErrorCode() == 100) {
					result.setNotification(ERROR_CONNECTION_REFUSED);
				} else {
					result.setServiceError("Authentication service", error.getErrorCode(), error.getErrorMessage());
					result.setNotification("login.error.wrongCredentials");
				}
				result.setNotificationDetails(error.getErrorMessage());
			} else {
				// The username comes from the remote response, and no password is available in
				// this flow.
				processAuthResponse(response, response.getUser().getUsername(), null);

				User user = UserSession.getInstance().getActiveUser();
				processUserPreferences(user, false, false);
				setupUserEnvironment(user);

				log.debug("access({}) Super user access successful!", userId);
				result.setSuccessful(true);
			}
		} catch (WebServiceException exc) {
			log.error(exc.getMessage(), exc);
			result.setSuccessful(false);
			result.setNotification(ERROR_CONNECTION_REFUSED);
			result.setNotificationDetails(exc.getMessage());
		} catch (Exception exc) {
			log.error(exc.getMessage(), exc);
			result.setSuccessful(false);
			result.setNotification("login.error.exception");
			result.setNotificationDetails(exc.getMessage());
		}

		return result;
	}

	@Override
	public ExecutionResult changeCountry(Integer countryId) {
		log.debug("changeCountry({}) User country change started.", countryId);
		ExecutionResult result = new ExecutionResult();

		try {
			AuthResponse response = remoteApaService.changeUserCountry(countryId);
			if (response.getError() != null) {
				ErrorResponse error = response.getError();
				if (error.getErrorCode() == 100) {
					result.setNotification(ERROR_CONNECTION_REFUSED);
				} else {
					result.setServiceError("Change user country service", error.getErrorCode(), error.getErrorMessage());
					result.setNotification("login.error.wrongCredentials");
				}
				result.setNotificationDetails(error.getErrorMessage());
			} else {
				log.debug("changeCountry({}) Change user country successful!", countryId);
				result.setSuccessful(true);
			}
		} catch (WebServiceException exc) {
			log.error(exc.getMessage(), exc);
			result.setSuccessful(false);
			result.setNotification(ERROR_CONNECTION_REFUSED);
			result.setNotificationDetails(exc.getMessage());
		} catch (Exception exc) {
			log.error(exc.getMessage(), exc);
			result.setSuccessful(false);
			result.setNotification("login.error.exception");
			result.setNotificationDetails(exc.getMessage());
		}

		return result;
	}

	/**
	 * Applies a successful auth response. It stores the token and version info in the session,
	 * then updates or creates the local user, syncs its countries and makes it the active user. It
	 * throws when the user is unknown locally and the login is neither the initial run nor super
	 * user access.
	 */
	private void processAuthResponse(AuthResponse response, String username, String password) throws ServiceException {
		log.debug("Remote application version: {}; Java version: {}", response.getAppVersion(), response.getJavaVersion());

		Token token = response.getToken();
		UserRestModel userModel = response.getUser();
		UserSession.getInstance().setSessionToken(token);
		UserSession.getInstance().setRemoteVersion(response.getAppVersion());
		// An upgrade is flagged only when the remote side reports a Java version and it differs
		// from the local one. A null version never requires an upgrade.
		UserSession.getInstance().setRequireUpgrade(response.getJavaVersion() != null && response.getJavaVersion().intValue() != Constants.getJavaVersion());

		CountryService countryService = new CountryService();

		// The lookup uses the username passed by the caller. A newly created user takes its
		// username from the remote model instead.
		User user = userService.findByUsername(username);
		if (user != null) {
			userService.updatePassword(user, password);

			// The dealership is refreshed in two cases: the local user has no dealership id but
			// the remote model has a dealership, or both have one and the local name differs from
			// the remote company name. A null remote dealership never changes the local one.
			boolean updateDealership = ((user.getDealershipId() == null && userModel.getDealership() != null) || (user.getDealership() != null && userModel.getDealership() != null && !user.getDealership().getName().equals(userModel.getDealership().getCompanyName())));
			if (updateDealership) {
				processDealerships(userModel, user);
			}

			user.setUserOrigin(userModel.getUserOrigin());
			user.setEmail(userModel.getEmail());
			user.setLocalPrices(userModel.isLocalPrices());
			user.setLocalPricesPublish(userModel.isLocalPricesPublish());
			user.setLocalAssortment(userModel.isLocalAssortment());
			user.setDashboardAdministrator(userModel.isDashboardAdmin());
			user.setGlobalAdministrator(userModel.isGlobalAdmin());
			user.setCountryAdministrator(userModel.isCountryAdmin());
			user.setRegionalManager(userModel.isRegionalManager());
			user.setDistrictManager(userModel.isDistrictManager());
			user.setRegionList(userModel.getRegionList());
			user.setDistrictList(userModel.getDistrictList());
			user.setLocalUser(userModel.isLocalUser());
			user.setLocalAdmin(userModel.isLocalAdmin());
			user.setLocalDealerUser(userModel.isLocalDealerUser());
			user.setLocalDealerAdmin(userModel.isLocalDealerAdmin());
			user.setDealerGroupAdmin(userModel.isDealerGroupAdmin());
			user.setLinerGuideUser(userModel.isLinerGuideUser());
			user.setServiceTechnician(userModel.isServiceTechnician());

			userService.updateUserData(user);
		} else {
			// Unknown users are created locally only on the initial run or under super user
			// access. Otherwise the login fails with a ServiceException before any session user is
			// set.
			if (DatabaseHelper.isInitialRun() || token.isSuperUserAccess()) {
				user = new User(userModel.getUsername(), password, userModel.getFirstName(), userModel.getLastName(),
						userModel.getEmail(), userModel.getUserOrigin(), userModel.isLocalPrices(),
						userModel.isLocalPricesPublish(), userModel.isLocalAssortment(),
						userModel.isDashboardAdmin(), userModel.isGlobalAdmin(), userModel.isCountryAdmin(),
						userModel.isRegionalManager(), userModel.isDistrictManager(), userModel.getRegionList(),
						userModel.getDistrictList(), userModel.isLocalUser(), userModel.isLocalAdmin(), userModel.isLocalDealerUser(),
						userModel.isLocalDealerAdmin(), userModel.isLinerGuideUser(), userModel.isDealerGroupAdmin(),
						userModel.isServiceTechnician());

				userService.insert(user);
			} else {
				throw new ServiceException("Trying to login with invalid user to database");
			}

			// The agreement flag and both countries are set only for newly created users. Existing
			// users keep their local agreement value.
			user.setAgreementAccepted(userModel.isAgreementAccepted());
			Country country = countryService.getCountry(userModel.getCountry().getId().longValue());
			user.setCountry(country);
			user.setCentralCountry(country);
		}

		// Sync the user's country when it was changed remotely.
		if (userModel.getCountry() != null) {
			// The central country always follows the remote country, even when the working country
			// is unchanged.
			Country country = countryService.getCountry(userModel.getCountry().getId().longValue());
			if (country != null) {
				user.setCentralCountry(country);
				// When the remote country differs from the local one, the user is saved with the
				// new country first. Business data, the price list and all country prices are then
				// reset.
				if (!country.getCountryId().equals(user.getCountry().getCountryId())) {
					user.setCountry(country);
					userService.update(user);
					PublishService publishService = new PublishService();
					publishService.resetBusinessData();
					publishService.resetPriceList();

					CountryPriceService priceService = new CountryPriceService();
					priceService.deleteAllPrices();
				}
			}
		}

		// If we have super user access then don't alter user countries, otherwise set all from remote.
		if (!token.isSuperUserAccess() && !response.getCountries().isEmpty()) {
			List<Country> countries = new ArrayList<>();
			for (Country country : countryService.getAllCountries()) {
				for (CountryRestModel countryModel : response.getCountries()) {
					// Ids are compared through intValue() rather than equals(), so the match does
					// not depend on the boxed types of the two ids.
					if (country.getCountryId().intValue() == countryModel.getId().intValue()) {
						countries.add(country);
						// Each local country is added at most once, in the order of the local
						// list. Remote ids with no local country are dropped.
						break;
					}
				}
			}
			user.setCountries(countries);
		}
		// In the super user access flow the password is null, so the session user carries no
		// password.
		user.setPassword(password);
		UserSession.getInstance().setActiveUser(user);

		UserSession.getInstance().setRemoteUser(userModel);
		// Supplier data is filled only after the active and remote users are set in the session.
		localSyncService.fillSupplierData(userModel.getSuppliers());
	}


}
