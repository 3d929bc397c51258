/*
 * Downloads reference data, prices, pictures, licenses and custom notifications from the remote
 * service into the local database, and runs the activation, login, remember-me, super-user access
 * and country-change calls that come before a download. The login methods send credentials to
 * RemoteApaService and pass a good AuthResponse to processAuthResponse, which creates or refreshes
 * the local User and puts it in UserSession. Each sync type reads its stored Publish timestamp,
 * calls checkUpdates and then getUpdates, runs a fixed chain of process methods, and finally
 * stores the new server timestamp. Those methods share per-instance flags, text buffers and an
 * inactive-component set, so successive calls on one instance are not independent.
 */
package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.service.ActivationService;
import com.bralador.asq.client.service.AnimalTypeService;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.ComponentAnimalTypeService;
import com.bralador.asq.client.service.ConsumableAnimalTypeService;
import com.bralador.asq.client.service.CountryPriceService;
import com.bralador.asq.client.service.CountryService;
import com.bralador.asq.client.service.CurrencyService;
import com.bralador.asq.client.service.CustomNotificationService;
import com.bralador.asq.client.service.DealershipService;
import com.bralador.asq.client.service.DistrictService;
import com.bralador.asq.client.service.EntityTypeService;
import com.bralador.asq.client.service.FormulaParameterService;
import com.bralador.asq.client.service.FrequencyUnitService;
import com.bralador.asq.client.service.GroupConsumableTypeService;
import com.bralador.asq.client.service.InstanceKeyService;
import com.bralador.asq.client.service.LanguageService;
import com.bralador.asq.client.service.MdTranslationService;
import com.bralador.asq.client.service.MeasurementSystemService;
import com.bralador.asq.client.service.MeasurementUnitConversionService;
import com.bralador.asq.client.service.MeasurementUnitService;
import com.bralador.asq.client.service.MeasurementUnitTypeService;
import com.bralador.asq.client.service.MilkingSupportContractTypeService;
import com.bralador.asq.client.service.ModelAnimalTypeService;
import com.bralador.asq.client.service.PhysicalStateService;
import com.bralador.asq.client.service.PictureService;
import com.bralador.asq.client.service.PreferenceService;
import com.bralador.asq.client.service.PriceService;
import com.bralador.asq.client.service.PublishService;
import com.bralador.asq.client.service.RegionService;
import com.bralador.asq.client.service.SfcPictureService;
import com.bralador.asq.client.service.StyleAnimalTypeService;
import com.bralador.asq.client.service.SubsystemGroupKeyService;
import com.bralador.asq.client.service.SubsystemModelLinkService;
import com.bralador.asq.client.service.SubsystemSubsystemService;
import com.bralador.asq.client.service.TypeAnimalTypeService;
import com.bralador.asq.client.service.UiTranslationService;
import com.bralador.asq.client.service.UserService;
import com.bralador.asq.client.service.VmsSupportContractTypeService;
import com.bralador.asq.client.service.milking.App2DetService;
import com.bralador.asq.client.service.milking.AppmethodService;
import com.bralador.asq.client.service.milking.CartridgeService;
import com.bralador.asq.client.service.milking.ConsumableComponentCompatibilityService;
import com.bralador.asq.client.service.milking.ConsumableConsumableCompatibilityService;
import com.bralador.asq.client.service.milking.ConsumableEntityTypeService;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.service.milking.ConsumableTypeService;
import com.bralador.asq.client.service.milking.DetergentComponentCompatibilityService;
import com.bralador.asq.client.service.milking.DetergentDilutionRateService;
import com.bralador.asq.client.service.milking.DetergentModelCompatibilityService;
import com.bralador.asq.client.service.milking.DetergentService;
import com.bralador.asq.client.service.milking.DilutionRateService;
import com.bralador.asq.client.service.milking.FilterService;
import com.bralador.asq.client.service.milking.LinerGuideParameterService;
import com.bralador.asq.client.service.milking.LinerGuideScoreService;
import com.bralador.asq.client.service.milking.LinerParameterValueService;
import com.bralador.asq.client.service.milking.LinerService;
import com.bralador.asq.client.service.milking.OilService;
import com.bralador.asq.client.service.milking.QuotationDetergentService;
import com.bralador.asq.client.service.milking.TowelService;
import com.bralador.asq.client.service.milking.TubeService;
import com.bralador.asq.client.service.quotation.AssetService;
import com.bralador.asq.client.service.quotation.ComponentCompatibilityKeyService;
import com.bralador.asq.client.service.quotation.ComponentComponentCompatibilityService;
import com.bralador.asq.client.service.quotation.ComponentModelCompatibilityService;
import com.bralador.asq.client.service.quotation.ComponentService;
import com.bralador.asq.client.service.quotation.ComponentSystemTypeCompatibilityService;
import com.bralador.asq.client.service.quotation.Gro2subService;
import com.bralador.asq.client.service.quotation.GroupService;
import com.bralador.asq.client.service.quotation.GroupingService;
import com.bralador.asq.client.service.quotation.Mod2groService;
import com.bralador.asq.client.service.quotation.ModelService;
import com.bralador.asq.client.service.quotation.ParamService;
import com.bralador.asq.client.service.quotation.PartPartService;
import com.bralador.asq.client.service.quotation.PartService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.service.quotation.ServicePersonService;
import com.bralador.asq.client.service.quotation.ServiceTaskService;
import com.bralador.asq.client.service.quotation.ServiceTypeService;
import com.bralador.asq.client.service.quotation.SfcService;
import com.bralador.asq.client.service.quotation.SfcTaskModuleService;
import com.bralador.asq.client.service.quotation.SfcTaskStatusService;
import com.bralador.asq.client.service.quotation.Sty2typService;
import com.bralador.asq.client.service.quotation.StyleService;
import com.bralador.asq.client.service.quotation.SubsystemService;
import com.bralador.asq.client.service.quotation.SystemService;
import com.bralador.asq.client.service.quotation.TemplateDetergentService;
import com.bralador.asq.client.service.quotation.Typ2modService;
import com.bralador.asq.client.service.quotation.TypeService;
import com.bralador.asq.client.service.quotation.VisitTypeService;
import com.bralador.asq.client.service.quotation.VisitTypeSystemService;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.service.site.RoleService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.controller.main.MainSceneController;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.NotificationHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.GenericRemoteService;
import com.bralador.asq.client.web.service.LicenseService;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.RemoteApaService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.StringEncryptorService;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.AnimalType;
import com.bralador.asq.database.entities.App2Det;
import com.bralador.asq.database.entities.Appmethod;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.Cartridge;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.ComponentAnimalType;
import com.bralador.asq.database.entities.ComponentCompatibilityKey;
import com.bralador.asq.database.entities.ComponentComponentCompatibility;
import com.bralador.asq.database.entities.ComponentModelCompatibility;
import com.bralador.asq.database.entities.ComponentSystemTypeCompatibility;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableAnimalType;
import com.bralador.asq.database.entities.ConsumableComponentCompatibility;
import com.bralador.asq.database.entities.ConsumableConsumableCompatibility;
import com.bralador.asq.database.entities.ConsumableEntityType;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Country;
import com.bralador.asq.database.entities.Currency;
import com.bralador.asq.database.entities.CustomNotification;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Dealership;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.DetergentComponentCompatibility;
import com.bralador.asq.database.entities.DetergentDilutionRate;
import com.bralador.asq.database.entities.DetergentModelCompatibility;
import com.bralador.asq.database.entities.DilutionRate;
import com.bralador.asq.database.entities.District;
import com.bralador.asq.database.entities.EntityType;
import com.bralador.asq.database.entities.Filter;
import com.bralador.asq.database.entities.FormulaParameter;
import com.bralador.asq.database.entities.FrequencyUnit;
import com.bralador.asq.database.entities.Gro2sub;
import com.bralador.asq.database.entities.GroupConsumableType;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.InstanceKey;
import com.bralador.asq.database.entities.Language;
import com.bralador.asq.database.entities.License;
import com.bralador.asq.database.entities.Liner;
import com.bralador.asq.database.entities.LinerGuideParameter;
import com.bralador.asq.database.entities.LinerGuideScore;
import com.bralador.asq.database.entities.LinerParameterValue;
import com.bralador.asq.database.entities.MdTranslation;
import com.bralador.asq.database.entities.MdTranslationKey;
import com.bralador.asq.database.entities.MeasurementSystem;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.MeasurementUnitConversion;
import com.bralador.asq.database.entities.MeasurementUnitType;
import com.bralador.asq.database.entities.MilkingSupportContractType;
import com.bralador.asq.database.entities.Mod2gro;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.ModelAnimalType;
import com.bralador.asq.database.entities.NotificationGroup;
import com.bralador.asq.database.entities.Oil;
import com.bralador.asq.database.entities.Param;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.PartPart;
import com.bralador.asq.database.entities.PhysicalState;
import com.bralador.asq.database.entities.Picture;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.Publish;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationStyle;
import com.bralador.asq.database.entities.QuotationSystem;
import com.bralador.asq.database.entities.QuotationType;
import com.bralador.asq.database.entities.Region;
import com.bralador.asq.database.entities.Role;
import com.bralador.asq.database.entities.ServicePerson;
import com.bralador.asq.database.entities.ServiceTask;
import com.bralador.asq.database.entities.ServiceType;
import com.bralador.asq.database.entities.Sfc;
import com.bralador.asq.database.entities.SfcPicture;
import com.bralador.asq.database.entities.SfcTaskModule;
import com.bralador.asq.database.entities.SfcTaskStatus;
import com.bralador.asq.database.entities.Sty2typ;
import com.bralador.asq.database.entities.StyleAnimalType;
import com.bralador.asq.database.entities.Subsystem;
import com.bralador.asq.database.entities.SubsystemGroupKey;
import com.bralador.asq.database.entities.SubsystemModelLink;
import com.bralador.asq.database.entities.SubsystemSubsystem;
import com.bralador.asq.database.entities.Towel;
import com.bralador.asq.database.entities.Tube;
import com.bralador.asq.database.entities.Typ2mod;
import com.bralador.asq.database.entities.TypeAnimalType;
import com.bralador.asq.database.entities.UiTranslation;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.entities.UserPreference;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.database.entities.VisitTypeSystem;
import com.bralador.asq.database.entities.VmsSupportContractType;
import com.bralador.asq.database.entities.builders.LicenseBuilder;
import com.bralador.asq.database.enumeration.PriceType;
import com.bralador.asq.rest.AuthResponse;
import com.bralador.asq.rest.ErrorResponse;
import com.bralador.asq.rest.MetadataResponse;
import com.bralador.asq.rest.crypto.EncryptedData;
import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.CountryRestModel;
import com.bralador.asq.rest.model.GroupConsumableTypeRestModel;
import com.bralador.asq.rest.model.UserRestModel;
import com.bralador.asq.rest.model.metadata.AnimalTypeRestModel;
import com.bralador.asq.rest.model.metadata.ComponentAnimalTypeRestModel;
import com.bralador.asq.rest.model.metadata.ComponentCompatibilityKeyRestModel;
import com.bralador.asq.rest.model.metadata.ComponentComponentCompatibilityRestModel;
import com.bralador.asq.rest.model.metadata.ComponentModelCompatibilityRestModel;
import com.bralador.asq.rest.model.metadata.ComponentRestModel;
import com.bralador.asq.rest.model.metadata.ComponentSystemTypeCompatibilityRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableAnimalTypeRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableComponentCompatibilityRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableConsumableCompatibilityRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableDetergentApplicationMethodRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableDilutionRateRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableEntityTypeRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableTypeRestModel;
import com.bralador.asq.rest.model.metadata.ContactRoleRestModel;
import com.bralador.asq.rest.model.metadata.CountryPriceRestModel;
import com.bralador.asq.rest.model.metadata.CurrencyRestModel;
import com.bralador.asq.rest.model.metadata.CustomNotificationRestModel;
import com.bralador.asq.rest.model.metadata.DealerPriceRestModel;
import com.bralador.asq.rest.model.metadata.DealershipRestModel;
import com.bralador.asq.rest.model.metadata.DetergentApplicationMethodComponentCompatibilityRestModel;
import com.bralador.asq.rest.model.metadata.DetergentApplicationMethodModelCompatibilityRestModel;
import com.bralador.asq.rest.model.metadata.DetergentApplicationMethodRestModel;
import com.bralador.asq.rest.model.metadata.DilutionRateRestModel;
import com.bralador.asq.rest.model.metadata.DistrictRestModel;
import com.bralador.asq.rest.model.metadata.EntityTypeRestModel;
import com.bralador.asq.rest.model.metadata.FormulaParameterRestModel;
import com.bralador.asq.rest.model.metadata.FrequencyUnitRestModel;
import com.bralador.asq.rest.model.metadata.Group2SubSystemRestModel;
import com.bralador.asq.rest.model.metadata.GroupRestModel;
import com.bralador.asq.rest.model.metadata.InstanceKeyRestModel;
import com.bralador.asq.rest.model.metadata.LanguageRestModel;
import com.bralador.asq.rest.model.metadata.LicenseRestModel;
import com.bralador.asq.rest.model.metadata.LinerGuideParameterRestModel;
import com.bralador.asq.rest.model.metadata.LinerGuideScoreRestModel;
import com.bralador.asq.rest.model.metadata.LinerParameterValueRestModel;
import com.bralador.asq.rest.model.metadata.MaintenanceVisitTypeRestModel;
import com.bralador.asq.rest.model.metadata.MaintenanceVisitTypeSystemRestModel;
import com.bralador.asq.rest.model.metadata.MdTranslationKeyRestModel;
import com.bralador.asq.rest.model.metadata.MdTranslationRestModel;
import com.bralador.asq.rest.model.metadata.MeasurementSystemRestModel;
import com.bralador.asq.rest.model.metadata.MeasurementUnitConversionRestModel;
import com.bralador.asq.rest.model.metadata.MeasurementUnitRestModel;
import com.bralador.asq.rest.model.metadata.MeasurementUnitTypeRestModel;
import com.bralador.asq.rest.model.metadata.MilkingSupportContractTypeRestModel;
import com.bralador.asq.rest.model.metadata.Model2GroupRestModel;
import com.bralador.asq.rest.model.metadata.ModelAnimalTypeRestModel;
import com.bralador.asq.rest.model.metadata.ModelRestModel;
import com.bralador.asq.rest.model.metadata.PartPartRestModel;
import com.bralador.asq.rest.model.metadata.PartRestModel;
import com.bralador.asq.rest.model.metadata.PhysicalStateRestModel;
import com.bralador.asq.rest.model.metadata.PictureRestModel;
import com.bralador.asq.rest.model.metadata.PublishRestModel;
import com.bralador.asq.rest.model.metadata.RegionRestModel;
import com.bralador.asq.rest.model.metadata.ServicePersonRestModel;
import com.bralador.asq.rest.model.metadata.ServiceTaskRestModel;
import com.bralador.asq.rest.model.metadata.ServiceTypeRestModel;
import com.bralador.asq.rest.model.metadata.SfcPictureRestModel;
import com.bralador.asq.rest.model.metadata.SfcRestModel;
import com.bralador.asq.rest.model.metadata.SfcTaskModuleRestModel;
import com.bralador.asq.rest.model.metadata.SfcTaskStatusRestModel;
import com.bralador.asq.rest.model.metadata.Style2TypeRestModel;
import com.bralador.asq.rest.model.metadata.SubSystemRestModel;
import com.bralador.asq.rest.model.metadata.SubsystemGroupKeyRestModel;
import com.bralador.asq.rest.model.metadata.SubsystemModelLinkRestModel;
import com.bralador.asq.rest.model.metadata.SubsystemSubsystemRestModel;
import com.bralador.asq.rest.model.metadata.SystemParameterRestModel;
import com.bralador.asq.rest.model.metadata.SystemRestModel;
import com.bralador.asq.rest.model.metadata.SystemStyleAnimalTypeRestModel;
import com.bralador.asq.rest.model.metadata.SystemStyleRestModel;
import com.bralador.asq.rest.model.metadata.SystemTypeAnimalTypeRestModel;
import com.bralador.asq.rest.model.metadata.SystemTypeRestModel;
import com.bralador.asq.rest.model.metadata.Type2ModelRestModel;
import com.bralador.asq.rest.model.metadata.UiTranslationRestModel;
import com.bralador.asq.rest.model.metadata.VmsSupportContractTypeRestModel;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.Constants;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.XMLDateUtils;

import jakarta.xml.ws.WebServiceException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Caching;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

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
	 * Notification key used for two cases: remote error code 100 and a thrown WebServiceException.
	 * The caller therefore shows one message whether the server reported the refusal or the
	 * connection itself failed.
	 */
	private static final String ERROR_CONNECTION_REFUSED = "login.error.connectionRefused";
	private static final String NOTIFICATION_CUSTOMER_INFO = "Customer: ";

	/**
	 * Ids of components that postProcessComponents gave status 2 during the current business-data
	 * update. postProcessSfcs reads this set to leave the SFCs of those components unchanged.
	 * syncBusinessData empties it before each run, so ids from an earlier run never leak into the
	 * next one.
	 */
	private final Set<Long> inactiveComponentsIds = new HashSet<>();

	/** Reference to the remote APA service component. */
	@Autowired
	private transient RemoteApaService remoteApaService;

	/**
	 * Receives the remote user's supplier list as the last step of processAuthResponse, after the
	 * user has been placed in the session.
	 */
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

	/**
	 * Used at two points in a business-data chain. processConsumables deletes the dilution-rate
	 * links of each updated detergent, and processConsumableDilutionRates later creates the links
	 * carried in the response.
	 */
	@Autowired
	private transient DetergentDilutionRateService detergentDilutionRateService;

	/**
	 * Used only by postProcessDilutionRates, together with templateDetergentService, to fill in
	 * dilution rates that stored quotations lack after rate data arrived.
	 */
	@Autowired
	private transient QuotationDetergentService quotationDetergentService;

	@Autowired
	private transient TemplateDetergentService templateDetergentService;

	/**
	 * Manages App2Det rows. processConsumables deactivates them for each updated detergent, and
	 * processConsumablesToDetergentApplicationMethods creates or updates the rows listed in the
	 * response with status 1.
	 */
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

	/**
	 * Loads the snapshot held in the assets field at the start of a business-data update.
	 */
	@Autowired
	private AssetService assetService;

	/**
	 * Together with customerService and groupService, turns affected assets into readable
	 * customer, quotation and group text in quotationNotificationText.
	 */
	@Autowired
	private QuotationService quotationService;

	@Autowired
	private CustomerService customerService;

	/**
	 * Used for grouping lookups in the link processors and for group names in notification text.
	 * processGroups and processComponentCompatibilityKeys create their own GroupingService instead
	 * of using this field.
	 */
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

	/** Reference to the application service component. */
	@Autowired
	private transient ApplicationService applicationService;

	/** Reference to the encryptor service component. */
	@Autowired
	private transient StringEncryptorService stringEncryptorService;

	/**
	 * Its loadPreferences call runs before the remote call in authenticate and rememberMe, but not
	 * in activate or access.
	 */
	@Autowired
	private PreferenceService preferenceService;

	@Autowired
	private SfcPictureService sfcPictureService;

	/** Reference to the user service. */
	@Autowired
	private UserService userService;

	/**
	 * The update flags gate the link-table processors. When an entity processor receives rows, it
	 * sets the flags of every link touching that entity, and each gated processor then deletes its
	 * whole table and rebuilds it from the response. Nothing in this class sets a flag back to
	 * false. This flag is set by processSystemStyles and processSystemTypes and gates
	 * processSystemStylesToSystemTypes.
	 */
	private transient boolean updateSystemStyleSystemTypes;

	/**
	 * Set by processSystemTypes and processModels. It gates the type-to-model rebuild.
	 */
	private transient boolean updateSystemTypeModels;
	/**
	 * Set by processGroups and processModels. It gates the model-to-group rebuild.
	 */
	private transient boolean updateModelGroups;
	/**
	 * Set by processSubsystemGroupKeys and processSubSystems. It gates the subsystem-subsystem
	 * rebuild. updateSubsystemModels below is set by the same two methods and gates the
	 * subsystem-model links.
	 */
	private transient boolean updateSubsystemSubsystems;
	private transient boolean updateSubsystemModels;
	/**
	 * Set by processGroups and processSubSystems. It gates the group-to-subsystem rebuild.
	 */
	private transient boolean updateGroupSubSystems;
	/**
	 * The three component link flags are set by both processComponentCompatibilityKeys and
	 * processComponents. processModels also sets updateComponentModels, and processSystemTypes
	 * also sets updateComponentSystemTypes.
	 */
	private transient boolean updateComponentComponents;
	private transient boolean updateComponentModels;
	private transient boolean updateComponentSystemTypes;

	/**
	 * Set by processComponents and by processConsumables. It gates the consumable-to-component
	 * rebuild. updateConsumableConsumables below is set only by processConsumables.
	 */
	private transient boolean updateConsumableComponents;
	private transient boolean updateConsumableConsumables;

	/**
	 * These flags gate the five animal-type link rebuilds. Each is set by the processor of the
	 * entity on the left side of its link: processSystemStyles, processSystemTypes, processModels,
	 * processComponents and processConsumables.
	 */
	private transient boolean updateSystemStylesAnimalTypes;
	private transient boolean updateSystemTypesAnimalTypes;
	private transient boolean updateModelsAnimalTypes;
	private transient boolean updateComponentsAnimalTypes;
	private transient boolean updateConsumablesAnimalTypes;

	/**
	 * Set when processDilutionRates or processConsumableDilutionRates receives rows.
	 * postProcessDilutionRates then fills missing rates in stored quotations and templates.
	 */
	private transient boolean dilutionRatesUpdated;
	/**
	 * Set by processMdTranslations and processUiTranslations when they write rows. init and the
	 * sync methods then reset the system resource bundle once, instead of once per translation.
	 */
	private transient boolean bundleRefreshRequired;

	/**
	 * Collects old and new article lines from processComponents, processConsumables and
	 * processParts. syncBusinessData creates a new builder on each call and returns its text,
	 * followed by quotationNotificationText, as the notification details.
	 */
	private transient StringBuilder articleNotificationText;

	/**
	 * Collects one header line and then one customer, quotation and group line for each stored
	 * asset affected by an article change. It is filled by the same three processors as
	 * articleNotificationText.
	 */
	private transient StringBuilder quotationNotificationText;

	/**
	 * All stored assets, read once at the start of a business-data update before any processor
	 * runs. The three article-change processors scan this list to find quotations that use a
	 * replaced component, consumable or part.
	 */
	private List<Asset> assets;

	/**
	 * Sends the credentials and activation code together with this installation's id. On success,
	 * processAuthResponse stores the user, the installation is saved and the session is marked
	 * online. Any exception, including the ServiceException thrown for an unknown user, turns into
	 * an unsuccessful result that carries the exception message. Nothing propagates to the caller.
	 */
	@Override
	public ExecutionResult activate(String username, String password, String activationCode) {
		log.debug("activate() Activation started");
		ExecutionResult result = new ExecutionResult();

		try {
			String installationId = UserSession.getInstance().getInstallation().getInstallationId();

			// The encrypted form is what goes to the remote call. The plain password is passed to
			// processAuthResponse, which stores it on the session user for later sync calls.
			EncryptedData encryptedData = generateEncryptedPassword(password);
			AuthResponse response = remoteApaService.activateUser(username, encryptedData, activationCode, installationId);

			// A remote error ends activation before anything is written locally. The result stays
			// unsuccessful and carries the service name, error code and message.
			if (response.getError() != null) {
				ErrorResponse error = response.getError();
				result.setServiceError("Activation service", error.getErrorCode(), error.getErrorMessage());
				return result;
			}

			processAuthResponse(response, username, password);

			// Runs only after processAuthResponse has returned normally, so a failed or rejected
			// login never reaches saveInstallation or the online flag.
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

	/**
	 * Works like activate, but loads preferences first and sorts failures into notification keys.
	 * Remote code 100 and WebServiceException give connection refused, other remote errors give
	 * wrong credentials, and any other exception gives login.error.exception. With release set,
	 * the stored user's preferences are also refreshed and the locale, currency and translation
	 * cache are set up.
	 */
	@Override
	public ExecutionResult authenticate(String username, String password, boolean release, boolean rememberMe) {
		log.debug("authenticate() Authentication started");
		ExecutionResult result = new ExecutionResult();

		try {
			String installationId = UserSession.getInstance().getInstallation().getInstallationId();

			EncryptedData encryptedData = generateEncryptedPassword(password);
			preferenceService.loadPreferences();
			AuthResponse response = remoteApaService.authenticateUser(username, encryptedData, installationId, rememberMe);

			if (response.getError() != null) {
				ErrorResponse error = response.getError();
				// Code 100 sets only the notification key. Every other code also records the
				// service error on the result, which then carries both.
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
			// With release false, the user is stored in the session but its preferences, locale,
			// currency and translation cache are left unchanged.
			if (release) {
				User user = UserSession.getInstance().getActiveUser();
				// Runs as a first call (country, central country and names from the remote user).
				// Because release is true, processUserPreferences does not save the language
				// preference.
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

	/**
	 * Uses the same error mapping as authenticate, but calls authRememberMe and returns from a
	 * single point at the end. The result is marked successful only on the path where
	 * processAuthResponse completed. No preference or environment setup follows.
	 */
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

	/**
	 * Asks the server to stop remember-me for the given installation and changes nothing locally.
	 * A remote error or an exception other than WebServiceException sets only the details, without
	 * a notification key.
	 */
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

	/**
	 * Super-user access to another account by id. The username comes from the response and no
	 * password is passed, so processAuthResponse stores a null password on the session user.
	 * Preferences are then refreshed as a first call. The language preference is saved only if the
	 * session does not report super-user access, and then the environment is set up.
	 */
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

	/**
	 * Only asks the server to change the user's country. No local state changes here.
	 * processAuthResponse applies a remote country that differs from the local one at the next
	 * login.
	 */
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
	 * Applies a successful AuthResponse. It stores the token and versions in the session, then
	 * updates the matching local user from the remote model or inserts a new one on an initial run
	 * or super-user access. After that it applies a remote country change, replaces the user's
	 * country list and publishes the user and remote model to the session. It throws
	 * ServiceException for an unknown username outside those two cases.
	 */
	private void processAuthResponse(AuthResponse response, String username, String password) throws ServiceException {
		log.debug("Remote application version: {}; Java version: {}", response.getAppVersion(), response.getJavaVersion());

		Token token = response.getToken();
		UserRestModel userModel = response.getUser();
		UserSession.getInstance().setSessionToken(token);
		UserSession.getInstance().setRemoteVersion(response.getAppVersion());
		// An upgrade is flagged only when the server sends a Java version that differs from
		// Constants.getJavaVersion(). For example, server 17 against a local 11 gives true, and a
		// null server version always gives false.
		UserSession.getInstance().setRequireUpgrade(response.getJavaVersion() != null && response.getJavaVersion().intValue() != Constants.getJavaVersion());

		CountryService countryService = new CountryService();

		User user = userService.findByUsername(username);
		if (user != null) {
			// The password just accepted by the server overwrites the stored one before the other
			// fields are copied.
			userService.updatePassword(user, password);

			// True when the local user has no dealership id but the remote user has one, or when
			// both have one and the names differ. For example, a local North against a remote
			// South reprocesses the dealership. A remote user without a dealership never triggers
			// the update.
			boolean updateDealership = ((user.getDealershipId() == null && userModel.getDealership() != null) || (user.getDealership() != null && userModel.getDealership() != null && !user.getDealership().getName().equals(userModel.getDealership().getCompanyName())));
			if (updateDealership) {
				processDealerships(userModel, user);
			}

			// All role and permission flags are copied from the remote model on every login, so a
			// change made on the server takes effect at the next login.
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
			// A user unknown locally is created only on the database's initial run or for
			// super-user access. Any other login with an unknown username fails here.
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

			// A new user starts with country and central country both set to the remote country.
			// The remote-country block below therefore finds no difference for it.
			user.setAgreementAccepted(userModel.isAgreementAccepted());
			Country country = countryService.getCountry(userModel.getCountry().getId().longValue());
			user.setCountry(country);
			user.setCentralCountry(country);
		}

		// Sync the user's country when it was changed remotely.
		if (userModel.getCountry() != null) {
			// The remote country always becomes the central country. When it differs from the
			// user's current country, the user is updated, the business-data and price-list
			// publish state is reset through PublishService, and all country prices are deleted,
			// since stored prices carry the old country's currency.
			Country country = countryService.getCountry(userModel.getCountry().getId().longValue());
			if (country != null) {
				user.setCentralCountry(country);
				if (!country.getCountryId().equals(user.getCountry().getCountryId())) {
					user.setCountry(country);
					userService.update(user);
					PublishService publishService = new PublishService();
					publishService.resetBusinessData();
					publishService.resetPriceList();

					CountryPriceService countryPriceService = new CountryPriceService();
					countryPriceService.deleteAllPrices();
				}
			}
		}

		// If we have super user access then don't alter user countries, otherwise set all from remote.
		if (!token.isSuperUserAccess() && !response.getCountries().isEmpty()) {
			// Keeps the local countries whose ids appear in the remote list, in local order, and
			// drops remote ids unknown locally. For example, local 1, 2, 3 with remote 3, 1, 9
			// gives 1, 3. Super-user access or an empty remote list leaves the user's countries as
			// they were.
			List<Country> countries = new ArrayList<>();
			for (Country country : countryService.getAllCountries()) {
				for (CountryRestModel countryModel : response.getCountries()) {
					if (country.getCountryId().intValue() == countryModel.getId().intValue()) {
						countries.add(country);
						break;
					}
				}
			}
			user.setCountries(countries);
		}
		// The plain password stays on the session user. Every later sync call encrypts
		// activeUser.getPassword() again for the remote request.
		user.setPassword(password);
		UserSession.getInstance().setActiveUser(user);

		UserSession.getInstance().setRemoteUser(userModel);
		localSyncService.fillSupplierData(userModel.getSuppliers());
	}

	/**
	 * Applies the stored language preference as the active locale when one is set, and the user's
	 * country currency, which may be null, as the active currency. It then resets and
	 * re-initialises the translation map cache so texts follow the new locale.
	 * loadApplicationConfigurations performs only the first two steps.
	 */
	@Override
	public void setupUserEnvironment(final User user) {
		final UserPreference userPreference = userService.getUserPreference(user);
		if (userPreference.getLanguage() != null) {
			UserSession.getInstance().setActiveLocale(new AsqLocale(userPreference.getLanguage()));
		}
		if (user.getCountry() != null) {
			log.debug("User country is set to: {}, {}", user.getCountry().getCountryId(), user.getCountry().getName());
			final Currency defaultCurrency = user.getCountry().getCurrency();
			UserSession.getInstance().setActiveCurrency(defaultCurrency);
			log.debug("Default currency is updated to: {}, {}", defaultCurrency == null ? null : defaultCurrency.getCurrencyId(),
					defaultCurrency == null ? null : defaultCurrency.getName());
		}
		final TranslationMapFactoryBean cacheBean = ApplicationCache.getInstance()
				.getCacheBean(TranslationMapFactoryBean.class);
		cacheBean.resetCache();
		cacheBean.reInitCache();
	}

	/**
	 * Full import for a user who has never synced. A null lastSyncDate triggers it, and any other
	 * date makes the call a no-op that still reports success. The work runs in one transaction
	 * rolled back on ServiceException, and lastSyncDate is set only after every step, so a failed
	 * import is attempted again on the next call.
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
			// One getInitData call returns every section at once. The incremental syncs, by
			// contrast, check and fetch one publish type at a time.
			final MetadataResponse response = remoteApaService.getInitData();
			final PublishService publishService = new PublishService();

			if (response.getError() != null) {
				final ErrorResponse error = response.getError();
				result.setServiceError("Init service", error.getErrorCode(), error.getErrorMessage());
				return result;
			}
			// The application cache is cleared before any write and reset after the last one, so
			// no entry cached before the import survives it.
			ApplicationCache.getInstance().clearCache();
			// The order follows dependencies: languages and texts first, entity types before
			// translation keys, lookups such as currencies and countries before the rows that use
			// them, and base entities before their link tables, which accept only rows whose two
			// ends already exist locally.
			processLanguages(response);
			processUiTranslations(response);
			// Each processPublishes call stores the server timestamp of one publish type right
			// after that type's data. A later incremental sync of that type asks only for changes
			// since this point.
			processPublishes(response, publishService, "USER_INTERFACE");
			// Entity types are written without new translation key ids. The key rows themselves
			// reference entity types, so the ids are applied by postProcessEntityTypes once
			// processMdTranslationKeys has stored the keys.
			final List<EntityType> updatableEntityTypes = processEntityTypes(response);
			processMdTranslationKeys(response);
			postProcessEntityTypes(updatableEntityTypes);
			processMdTranslations(response);
			processCurrencies(response);
			processCountries(response);
			processRegions(response);
			processDistricts(response);
			// Every dealership in the response is stored and assigned in turn to the active user,
			// so the last one listed stays assigned.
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

			// Unlike syncBusinessData, this chain runs no post-processing of missing components,
			// SFCs or consumables and no dilution-rate fill.
			processPublishes(response, publishService, "BUSINESS_DATA");
			// Runs as a first call, setting the user's country from the remote user or the default
			// country. processCountryPrices and processDealerPrices below read that country's
			// currency.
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
			ApplicationCache.getInstance().resetCache();

			// Stamped only after all writes, which is what turns later init calls into no-ops.
			activeUser.setLastSyncDate(new Date());
			userService.updateLastSyncDate(activeUser);

			// Set by either translation processor above. The bundle is rebuilt once for the whole
			// import.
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
	 * Incremental UI-text sync. With no stored publish row it asks for everything since
	 * AsqConstants.DATA_SYNC_START_DATE, otherwise for changes since the stored timestamp.
	 * checkUpdates comes first and getUpdates follows only when updates are reported. Either
	 * remote error ends with an unsuccessful result and no local write. An active session user is
	 * required, since its password is encrypted for both calls.
	 */
	private ExecutionResult syncUserInterface(final Publish publishUserInterface, final PublishService publishService)
			throws ServiceException {
		log.debug("syncUserInterface({}, {})", publishUserInterface, publishService);
		final ExecutionResult result = new ExecutionResult();
		final Timestamp timestamp = Timestamp.valueOf(AsqConstants.DATA_SYNC_START_DATE);
		final Date lastSyncDate;
		if (publishUserInterface == null) {
			lastSyncDate = timestamp;
		} else {
			lastSyncDate = publishUserInterface.getTs();
		}
		final User activeUser = UserSession.getInstance().getActiveUser();
		final EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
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
			// The check sits between the download and the first write. An interrupted thread
			// aborts with a ServiceException before anything is stored, and the transactional
			// callers roll back on it.
			checkIfThreadInterrupted();
			processUiTranslations(response);
			// The timestamp is stored after the translations, so a failure between the two keeps
			// the old timestamp and the same range is fetched again next time.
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
	 * Public entry that runs one UI sync. On success it refreshes name and email from the remote
	 * user, stamps lastSyncDate and reapplies locale and currency. A failed sync is returned as it
	 * is, without stamping the date. Unlike sync, this method carries no transactional annotation.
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
	 * Incremental master-data sync, the longest chain. It resets both notification buffers. When
	 * updates exist, it clears the inactive-component set, takes the asset snapshot and runs the
	 * init order plus the post-processing of components, SFCs and consumables, which gives status
	 * 2 to stored rows missing from the response's id lists.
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
		// A new builder on each call keeps earlier runs' text out of this result. The builders are
		// created even when the check reports an error.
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

			checkIfThreadInterrupted();
			// clearing set of inactive components
			this.clearInactiveComponentsIds();
			// Read before any processor writes, so components, consumables or parts created in
			// this run never appear in the affected-quotation scan.
			assets = assetService.getAllRecords();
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
			// Runs right after processComponents and before postProcessSfcs, because it fills the
			// inactive-component set that postProcessSfcs consults.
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
			// The inactive-component set is complete by this point, because postProcessComponents
			// ran earlier in the chain.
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
			// Placed after processConsumables so that consumables just created from this response
			// count as present.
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
			processPublishes(response, publishService, "BUSINESS_DATA");
			if (bundleRefreshRequired) {
				ResourceBundleHelper.getInstance().resetSystemBundle();
			}
			ApplicationCache.getInstance().resetCache();
			// Runs after the cache reset. It fills dilution rates missing from stored quotations
			// and templates whenever rate data arrived.
			postProcessDilutionRates();
		} else {
			log.debug("syncBusinessData() checkMDUpdates returned no updates");
		}
		// The details hold the article text followed by the quotation text. Both are empty when
		// nothing was replaced or no updates came. For example, one changed component used by one
		// quotation gives a header and old/new lines, then a second header and one customer,
		// quotation, group and component line.
		result.setNotificationDetails(articleNotificationText.toString() + quotationNotificationText.toString());
		result.setSuccessful(true);
		return result;
	}

	/**
	 * Same wrapper as the public syncUserInterface. It runs the private chain and, only on
	 * success, refreshes the user, stamps lastSyncDate and reapplies locale and currency.
	 */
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
	 * Country-price sync for one publish type. It uses the same since-date rule and the same two
	 * remote calls as the other types. processCountryPrices gives every new price the currency of
	 * the active user's country, so that country must be set.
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
	 * Public wrapper around the private price-list sync. The user is stamped and refreshed only
	 * after a successful run.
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
	 * Public wrapper for dealer prices. It reads the dealer price-list publish row, syncs it, and
	 * on success refreshes, stamps and reapplies the configuration like the other wrappers.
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
	 * Dealer-price counterpart of syncPriceList, using the DEALER_PRICE_LIST publish type.
	 * processDealerPrices likewise takes the currency from the active user's country.
	 */
	private ExecutionResult syncDealerPriceList(final Publish publishPriceList, final PublishService publishService)
			throws ServiceException {
		log.debug("syncDealerPriceList({}, {})", publishPriceList, publishService);
		final ExecutionResult result = new ExecutionResult();
		final Timestamp timestamp = Timestamp.valueOf(AsqConstants.DATA_SYNC_START_DATE);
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
		final Timestamp timestamp = Timestamp.valueOf(AsqConstants.DATA_SYNC_START_DATE);

		Date lastUpdate;
		if (publishBinaryData == null) {
			lastUpdate = timestamp;
		} else {
			lastUpdate = publishBinaryData.getTs();
		}

		final User activeUser = UserSession.getInstance().getActiveUser();
		final EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
		MetadataResponse response = remoteApaService.checkUpdates("BINARY_DATA", encryptedData, lastUpdate);

		if (response.getError() != null) {
			final ErrorResponse error = response.getError();
			result.setServiceError("Sync service", error.getErrorCode(), error.getErrorMessage());
			return result;
		}
		if (response.isUpdates()) {
			response = remoteApaService.getUpdates("BINARY_DATA", encryptedData, lastUpdate);
			if (response.getError() != null) {
				final ErrorResponse error = response.getError();
				result.setServiceError("Sync service", error.getErrorCode(), error.getErrorMessage());
				return result;
			}

			checkIfThreadInterrupted();
			// Licenses are stored with the active user's country code and the code of each
			// license's locally stored language.
			processLicenses(response, activeUser);
			processPictures(response);
			processSfcPictures(response);
			// Storing the binary-data timestamp last means a failed picture or license write
			// repeats the whole binary range on the next run.
			processPublishes(response, publishService, "BINARY_DATA");
		} else {
			log.debug("syncBinaryData() checkBinaryUpdates returned no updates");
		}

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
		final Publish publishBinaryData = publishService.getBinaryData();

		final ExecutionResult result = syncBinaryData(publishBinaryData, publishService);
		if (!result.isSuccessful()) {
			return result;
		}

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

		// Runs only the notification step. The refresh below is skipped if it fails.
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
		final Timestamp timestamp = Timestamp.valueOf(AsqConstants.DATA_SYNC_START_DATE);

		Date lastUpdate;
		if (publishCustomNotificationList == null) {
			lastUpdate = timestamp;
		} else {
			lastUpdate = publishCustomNotificationList.getTs();
		}
		final User activeUser = UserSession.getInstance().getActiveUser();
		final EncryptedData encryptedData = generateEncryptedPassword(activeUser.getPassword());
		// Same check-then-fetch pattern as the other types, under the CUSTOM_NOTIFICATIONS publish
		// type.
		MetadataResponse response = remoteApaService.checkUpdates("CUSTOM_NOTIFICATIONS", encryptedData, lastUpdate);

		if (response.getError() != null) {
			final ErrorResponse error = response.getError();
			result.setServiceError("Sync service", error.getErrorCode(), error.getErrorMessage());
			return result;
		}
		if (response.isUpdates()) {
			response = remoteApaService.getUpdates("CUSTOM_NOTIFICATIONS", encryptedData, lastUpdate);
			if (response.getError() != null) {
				final ErrorResponse error = response.getError();
				result.setServiceError("Sync service", error.getErrorCode(), error.getErrorMessage());
				return result;
			}

			checkIfThreadInterrupted();
			// Notifications are stored first and the publish timestamp second, so a failure
			// repeats the same range.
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
		log.debug("sync() Synchronization started");
		final User activeUser = UserSession.getInstance().getActiveUser();
		final PublishService publishService = new PublishService();
		// All six publish rows are read before any step runs. Each step writes only its own type's
		// row, so every step's since-date is the one stored before this sync began.
		final Publish publishUserInterface = publishService.getUserInterface();
		final Publish publishBusinessData = publishService.getBusinessData();
		final Publish publishPriceList = publishService.getPriceList();
		final Publish publishDealerPriceList = publishService.getDealerPriceList();
		final Publish publishBinaryData = publishService.getBinaryData();
		final Publish publishCustomNotificationList = publishService.getCustomNotificationList();

		// Steps run in a fixed order and the first unsuccessful result is returned as it is. Since
		// no exception is thrown on that path, the rollback rule does not apply and the earlier
		// steps' writes remain.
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

		// Reached only when all six steps succeed. The returned result is the custom-notification
		// step's result.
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

		Date lastUpdate;
		final Timestamp timestamp = Timestamp.valueOf(AsqConstants.DATA_SYNC_START_DATE);
		if (publishBinaryData == null) {
			lastUpdate = timestamp;
		} else {
			lastUpdate = publishBinaryData.getTs();
		}
		// Only the binary-data type is checked here. The other types are handled by sync or
		// processBackgroundUpdates.
		MetadataResponse response = remoteApaService.checkUpdates("BINARY_DATA", encryptedData, lastUpdate);

		if (response.getError() != null) {
			final ErrorResponse error = response.getError();
			result.setServiceError("Check service", error.getErrorCode(), error.getErrorMessage());
			return result;
		}
		// The check itself (call time, update flag) is recorded before any download, so it is kept
		// even when the nested sync fails.
		processPublishUpdates(publishBinaryData, "BINARY_DATA", response.isUpdates(), timestamp, publishService);
		if (response.isUpdates()) {
			// The public syncBinaryData reads the publish row and asks the server again before
			// downloading, then stamps lastSyncDate.
			result.setResult(syncBinaryData());
			if (result.isSuccessful()) {
				final ResourceBundle resourceBundle = applicationService.getResourceBundle();
				final String success = resourceBundle.getString("SyncController.syncBinaryDataCompleted.text");
				// A success notice is posted only when the nested sync reports success. A failure
				// produces no notice.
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
		// Set to true once the check succeeded, whatever the nested sync reported through
		// setResult.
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
		// Checks five publish types in turn; binary data is not one of them. Each type that
		// reports updates is synced through its public method and a notice is posted on success. A
		// remote error on one check is logged and the pass moves to the next type. Any exception
		// ends the pass and is only logged, so callers see outcomes only through result.
		try {
			final User activeUser = UserSession.getInstance().getActiveUser();
			// The password is encrypted here directly instead of through the helper used
			// elsewhere. This lets the DTO also carry the super-user flag and the remote user's id
			// when the session reports super-user access.
			final com.bralador.asq.crypto.data.EncryptedData encryptedData = stringEncryptorService.encrypt(activeUser.getPassword());
			final EncryptedData encryptedDataDto = new EncryptedData();
			encryptedDataDto.setData(encryptedData.getData());
			if (UserSession.getInstance().isSuperUserAccess()) {
				encryptedDataDto.setSuperUserAccess(true);
				encryptedDataDto.setAccessUserId(UserSession.getInstance().getRemoteUser().getId());
			}
			boolean updated = false;
			Date lastUpdate;
			MetadataResponse response;

			final Timestamp timestamp = Timestamp.valueOf(AsqConstants.DATA_SYNC_START_DATE);

			// Load publish objects
			final PublishService publishService = new PublishService();
			final Publish publishUserInterface = publishService.getUserInterface();
			final Publish publishBusinessData = publishService.getBusinessData();
			final Publish publishPriceList = publishService.getPriceList();
			final Publish publishDealerPriceList = publishService.getDealerPriceList();
			final Publish publishCustomNotificationList = publishService.getCustomNotificationList();

			final ResourceBundle resourceBundle = applicationService.getResourceBundle();

			// Same fallback as the private sync methods: with no stored publish row the check
			// starts from AsqConstants.DATA_SYNC_START_DATE.
			lastUpdate = (publishUserInterface == null) ? timestamp : publishUserInterface.getTs();
			response = remoteApaService.checkUpdates("USER_INTERFACE", encryptedDataDto, lastUpdate);
			if (response.getError() != null) {
				final ErrorResponse error = response.getError();
				log.error(error.getErrorMessage());
			} else {
				// The check is recorded whether or not updates exist, so the stored update flag
				// always reflects the latest check.
				processPublishUpdates(publishUserInterface, "USER_INTERFACE", response.isUpdates(), timestamp, publishService);
				if (response.isUpdates()) {
					updated = true;
					// The public method asks the server again, writes the data and stamps
					// lastSyncDate. Its outcome is passed into result, and the success check below
					// reads it.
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

			lastUpdate = (publishBusinessData == null) ? timestamp : publishBusinessData.getTs();
			response = remoteApaService.checkUpdates("BUSINESS_DATA", encryptedDataDto, lastUpdate);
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
							PlatformHelper.run(() -> applicationService.showInfoDialogWithScroll(result.getNotificationDetails()), true);
						}
					}
				}
			}

			lastUpdate = (publishPriceList == null) ? timestamp : publishPriceList.getTs();
			response = remoteApaService.checkUpdates("PRICE_LIST", encryptedDataDto, lastUpdate);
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

			lastUpdate = (publishDealerPriceList == null) ? timestamp : publishDealerPriceList.getTs();
			response = remoteApaService.checkUpdates("DEALER_PRICE_LIST", encryptedDataDto, lastUpdate);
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

			lastUpdate = (publishCustomNotificationList == null) ? timestamp : publishCustomNotificationList.getTs();
			response = remoteApaService.checkUpdates("CUSTOM_NOTIFICATIONS", encryptedDataDto, lastUpdate);
			if (response.getError() != null) {
				final ErrorResponse error = response.getError();
				log.error(error.getErrorMessage());
			} else {
				// For this last type, user data and locale/currency are refreshed after every
				// successful check, with or without updates. Changes from the earlier steps
				// therefore reach the session even when no notifications changed.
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

			// The main scene reloads its custom notification group and refreshes only if at least
			// one type was synced in this pass.
			if (updated) {
				PlatformHelper.run(() -> {
					final MainSceneController mainSceneController = applicationService.getMainSceneController();
					mainSceneController.loadCustomNotificationGroup();
					mainSceneController.refreshAfterSynchronizeData();
				});
			}
		} catch (final Exception exc) {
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
		// A new row gets initDate as its timestamp, so the next sync still asks for everything
		// since the start date. Only lastCall and the flags record the check. For example, a first
		// check at 10:00 stores ts as the start date, lastCall 10:00, numberUpdates 0 and the
		// reported update flag.
		final long updated = System.currentTimeMillis();

		if (publish == null) {
			final Publish newPublish = new Publish(publishType, initDate);
			newPublish.setLastCall(new Timestamp(updated));
			newPublish.setNumberUpdates(0);
			newPublish.setUpdateAvailable(updatesAvailable);
			publishService.create(newPublish);
		} else {
			publish.setLastCall(new Timestamp(updated));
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
		final LanguageService languageService = new LanguageService();
		final CountryService countryService = new CountryService();

		// Fallbacks for a missing remote user, a missing country or language, or an id unknown
		// locally: the default country and the language with code en.
		Country userCountry = countryService.getDefaultCountry();
		Language userLanguage = languageService.getLanguageByLanguageCode("en");

		final UserRestModel remoteUser = UserSession.getInstance().getRemoteUser();
		// Name and email are refreshed from the remote user on every call, first or subsequent.
		if (remoteUser != null) {
			activeUser.setFirstName(remoteUser.getFirstName());
			activeUser.setLastName(remoteUser.getLastName());
			activeUser.setEmail(remoteUser.getEmail());
		}

		// Only for the initial call
		if (!isSubsequentCall) {
			// Country and language are provisioned only on a first call. Subsequent sync calls
			// leave the stored country untouched.
			if (remoteUser != null) {
				// If there is a user country provision it
				if (remoteUser.getCountry() != null) {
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

			// Both country fields get the same value. With no remote user this is the default
			// country.
			activeUser.setCountry(userCountry);
			activeUser.setCentralCountry(userCountry);
			// The language preference is saved only on a normal first call. Super-user access and
			// release calls never write it.
			if (!UserSession.getInstance().isSuperUserAccess() && !release) {
				userService.saveUserPreference(activeUser, userLanguage);
			}
		}
		// The user row is written on every call, so the name and email refresh above is always
		// persisted.
		userService.update(activeUser);
	}

	/**
	 * Creates or updates compatibility keys by id and skips any key whose component or grouping is
	 * not stored locally, so processComponents and processGroups run earlier in both chains. Any
	 * received key sets the three component link flags, so those tables are rebuilt even if no
	 * component changed.
	 */
	private void processComponentCompatibilityKeys(MetadataResponse response) throws ServiceException {
		if(!CollectionUtils.isEmpty(response.getComponentCompatibilityKeys())) {
			updateComponentComponents = true;
			updateComponentModels = true;
			updateComponentSystemTypes = true;

			GroupingService groupingService = new GroupingService();
			ComponentCompatibilityKeyService service = new ComponentCompatibilityKeyService();
			for(ComponentCompatibilityKeyRestModel model : response.getComponentCompatibilityKeys()) {
				Component component = componentService.getComponent(NumericUtils.getLong(model.getComponentId()));
				Grouping grouping = groupingService.getGrouping(NumericUtils.getLong(model.getGroupId()));

				if(component != null && grouping!=null) {
					ComponentCompatibilityKey record = service.getComponentCompatibilityKey(NumericUtils.getLong(model.getId()));

					if (record != null) {
						record.setComponentId(NumericUtils.getLong(model.getComponentId()));
						record.setGroupId(NumericUtils.getLong(model.getGroupId()));
						service.update(record);
					} else {
						record = new ComponentCompatibilityKey(
								NumericUtils.getLong(model.getId()),
								NumericUtils.getLong(model.getComponentId()),
								NumericUtils.getLong(model.getGroupId())
						);
						service.create(record);
					}
				}
			}
		}
	}

	/**
	 * Creates or updates components by id. For an existing component whose article number changed
	 * (case-insensitive), it appends old/new lines to articleNotificationText and an
	 * affected-quotation line for every matching snapshot asset. New components produce no
	 * notification. Receiving any component forces every component link rebuild plus the
	 * consumable-component and component-animal ones.
	 */
	private void processComponents(MetadataResponse response) throws ServiceException {
		if(!CollectionUtils.isEmpty(response.getComponents())) {
			updateComponentComponents = true;
			updateComponentModels = true;
			updateComponentSystemTypes = true;
			updateConsumableComponents = true;
			updateComponentsAnimalTypes = true;
			for(ComponentRestModel model : response.getComponents()) {
				Component record = componentService.getComponent(NumericUtils.getLong(model.getId()));
				if(record != null) {

					// Comparison ignores case, so a change only in letter case adds no
					// notification, but the new spelling is still stored below.
					if(!record.getArticleNumber().equalsIgnoreCase(model.getArticleNumber())) {
						if(articleNotificationText.isEmpty()){
							articleNotificationText.append("The following articles have been replaced: \n");
						}
						String oldArticleNumber = record.getArticleNumber();
						final String oldComponentName = record.getName();
						final String newArticleNumber = model.getArticleNumber();
						// The new name starts as the local translation of the new key and is
						// replaced by any translation this response carries for that key. The loop
						// does not filter by language, so with several languages the last matching
						// entry wins.
						String newComponentName =  Utils.translate(NumericUtils.getLong(model.getTranslationKeyId()));
						List<MdTranslationRestModel> mdTranslation = response.getMdTranslations();
						if(!CollectionUtils.isEmpty(mdTranslation)){
							for (MdTranslationRestModel mdTranslationModel : mdTranslation) {

								if(mdTranslationModel.getTranslationKeyId().equals(model.getTranslationKeyId())){
									newComponentName  = mdTranslationModel.getTranslation();
								}

							}
						}

						articleNotificationText.append("Old Component: ").append(oldArticleNumber).append(' ').append(oldComponentName).append("\n");
						articleNotificationText.append("New Component: ").append(newArticleNumber).append(' ').append(newComponentName).append("\n");

						// Check if any existing quotations are affected:
						for(Asset asset : assets) {
							// Only component-type assets in the snapshot whose component id
							// matches are considered. Each one with a stored quotation adds a
							// line. For example, two assets of one quotation for this component
							// add two lines.
							if(asset.getAssetType().equals(Asset.ASSET_TYPE_COMPONENT) && asset.getAssetComponentId().equals(NumericUtils.getLong(model.getId()))) {

								if(quotationNotificationText.isEmpty()){
									quotationNotificationText.append("The following quotations are affected: \n");
								}

								Quotation quotation = quotationService.getStoredQuotation(asset.getAssetParentQuotationId());
								if(quotation!= null) {
									final Customer customer = customerService.getCustomer(quotation.getCustomerId());
									quotationNotificationText.append("Customer: ");
									if(customer!=null && customer.getCustomerName() != null){
										quotationNotificationText.append(customer.getCustomerName());
									}
									quotationNotificationText.append(", Quotation: ").append(quotation.getQuotationName());
									Grouping grouping = groupService.getGrouping(asset.getGroupId());
									if(grouping!=null) {
										quotationNotificationText.append(", Group: ").append(grouping.getName());
									}
									quotationNotificationText.append(", Component: ").append(newComponentName).append("\n");
								}

							}
						}

					}

					record.setArticleNumber(model.getArticleNumber());
					record.setComponentStatus(model.getActivityStatusId());
					record.setComponentCapacity(model.getCapacity());
					record.setComponentConsumption(model.getConsumption());
					record.setTranslationKeyId(NumericUtils.getLong(model.getTranslationKeyId()));
					record.setSubsystemId(NumericUtils.getLong(model.getSubSystemId()));
					record.setInstallationDateEditable(model.getInstallationDate());
					record.setCountEditable(model.getCountRequired());
					record.setDefaultCountFormula(model.getDefaultCountFormulaValue());
					record.setSupplementaryCountEditable(model.isSupplementaryCountRequired());
					record.setSupplementaryDefaultCountFormula(model.getSupplementaryDefaultCountFormulaValue());
					record.setDefaultCleaningVolume(model.getDefaultCleaningVolume());
					record.setDefaultDisinfectionVolume(model.getDefaultDisinfectionVolume());
					record.setPulsatorIncluded(model.isPulsatorIncluded());
					record.setAcrIncluded(model.isAcrIncluded());
					// A locally set favorite (non-null and non-zero) is kept. Only an unset one
					// takes the remote rating.
					if((record.getFavorite() == null) || (record.getFavorite().intValue()==0)){
						record.setFavorite(model.getRating());
					}
					record.setExcludeEmergencyServiceCountry(model.getExcludeEmergencyServiceCountry());
					record.setSupportContractAvailable(model.getSupportContractAvailable());
					record.setModelKey(model.getModelKey());
					componentService.update(record);
				} else {
					// New components take the remote rating as their favorite directly, since
					// there is no local value to keep.
					record = new Component(
							NumericUtils.getLong(model.getId()),
							NumericUtils.getLong(model.getTranslationKeyId()),
							NumericUtils.getLong(model.getSubSystemId()),
							model.getArticleNumber(),
							model.getActivityStatusId(),
							model.getCapacity(),
							model.getConsumption(),
							model.getInstallationDate(),
							model.getCountRequired(),
							model.getDefaultCountFormulaValue(),
							model.isSupplementaryCountRequired(),
							model.getSupplementaryDefaultCountFormulaValue(),
							model.getSupportContractAvailable(),
							model.isPulsatorIncluded(),
							model.isAcrIncluded()
							);
					record.setDefaultCleaningVolume(model.getDefaultCleaningVolume());
					record.setDefaultDisinfectionVolume(model.getDefaultDisinfectionVolume());
					record.setFavorite(model.getRating());
					record.setExcludeEmergencyServiceCountry(model.getExcludeEmergencyServiceCountry());
					record.setModelKey(model.getModelKey());
					componentService.create(record);
				}
			}
		}
	}

	/**
	 * Runs only when the response carries the list of current component ids. Every stored
	 * component not in that list gets status 2 and its id added to inactiveComponentsIds. For
	 * example, stored 1, 2, 3 with ids 1 and 3 marks component 2. The scan compares each stored
	 * component against each listed id.
	 */
	private void postProcessComponents(MetadataResponse response) throws ServiceException {
		if(!CollectionUtils.isEmpty(response.getComponentIds())) {
			final List<Component> components = componentService.getComponents();
			for(Component component : components) {
				// Components missing from the response's id list are set as inactive
				boolean isFound = false;

				for(Integer id : response.getComponentIds()) {
					if(component.getId().intValue() == id.intValue()) {
						isFound = true;
						break;
					}
				}

				if(!isFound) {
					Component record = componentService.getComponent(component.getId());
					if(record != null) {
						record.setComponentStatus(2);
						componentService.update(record);
						addInactiveComponentId(component.getComponentId());
					}
				}
			}
		}
	}

	/**
	 * Creates or updates groupings by id. For an existing group it deletes that group's
	 * consumable-type rows, and processGroupConsumableTypes recreates them from the response later
	 * in the same run. Any received group forces the model-group and group-subsystem rebuilds.
	 */
	private void processGroups(MetadataResponse response) throws ServiceException {
		if(!CollectionUtils.isEmpty(response.getGroups())) {
			updateModelGroups = true;
			updateGroupSubSystems = true;
			GroupingService service = new GroupingService();
			for(GroupRestModel model : response.getGroups()) {
				Grouping record = service.getGrouping(NumericUtils.getLong(model.getId()));
				if(record != null) {
					record.setTranslationKeyId(NumericUtils.getLong(model.getTranslationKeyId()));
					record.setGroupingStatus(model.getActivityStatusId());
					record.setGroupingType(model.getGroupType());
					service.update(record);
					groupConsumableTypeService.deleteGroupConsumableTypes(record.getGroupingId());
				} else {
					record = new Grouping(
							NumericUtils.getLong(model.getId()),
							NumericUtils.getLong(model.getTranslationKeyId()),
							model.getActivityStatusId(),
							model.getGroupType());
					service.create(record);
				}
			}
		}
	}

	/**
	 * The caches are cleared only after the models are written. An exception leaves them as they
	 * were. Spring applies none of the CacheEvict annotations on the process methods, which are
	 * protected and called from inside this class, so each one clears the same caches itself.
	 */
	@Caching(evict = { @CacheEvict(value = "model", allEntries = true),
					   @CacheEvict(value = "models", allEntries = true),
					   @CacheEvict(value = "allModels", allEntries = true) })
	protected void processModels(MetadataResponse response) throws ServiceException {
		// Any received model forces the type-model, model-group, component-model and model-animal
		// link rebuilds.
		if(!CollectionUtils.isEmpty(response.getModels())) {
			updateSystemTypeModels = true;
			updateModelGroups = true;
			updateComponentModels = true;
			updateModelsAnimalTypes = true;
			ModelService service = new ModelService();
			for(ModelRestModel model : response.getModels()) {
				Model record = service.getModel(NumericUtils.getLong(model.getId()));
				if(record != null) {
					record.setTranslationKeyId(NumericUtils.getLong(model.getTranslationKeyId()));
					record.setModelStatus(model.getActivityStatusId());
					service.update(record);
				} else {
					record = new Model(
							NumericUtils.getLong(model.getId()),
							NumericUtils.getLong(model.getTranslationKeyId()),
							model.getActivityStatusId());
					service.create(record);
				}
			}
		}
		ApplicationContext.evictCaches("model", "models", "allModels");
	}

	/**
	 * Finds the entry named publishName in the response and stores its server timestamp, creating
	 * the row if it is absent. That timestamp is the since-date of the next incremental sync of
	 * this type. Existing rows take the response's update flag. A null list, or no entry with this
	 * name, leaves the stored row unchanged.
	 */
	private void processPublishes(MetadataResponse response, PublishService publishService, String publishName) throws ServiceException {
		if(response.getPublishes() != null) {
			for(PublishRestModel model : response.getPublishes()) {
				if(publishName.equals(model.getName())) {
					Publish record = publishService.getPublish(publishName);
					if(record != null) {
						record.setTs(XMLDateUtils.toTimestamp(model.getTs()));
						record.setUpdateAvailable(response.isUpdates());
						publishService.update(record);
					} else {
						record = new Publish(publishName, XMLDateUtils.toTimestamp(model.getTs()));
						publishService.create(record);
					}
				}
			}

		}
	}

	@Caching(evict = { @CacheEvict(value = "role", allEntries = true),
				       @CacheEvict(value = "allRoles", allEntries = true)})
	protected void processContactRoles(MetadataResponse response) throws ServiceException {
		// Creates or updates contact roles by id. Only the translation key is stored, so the
		// displayed name comes from the master-data translations.
		if(!CollectionUtils.isEmpty(response.getContactRoles())) {
			RoleService service = new RoleService();
			for(ContactRoleRestModel model : response.getContactRoles()) {
				Role record = service.getRole(NumericUtils.getLong(model.getId()));
				if(record != null) {
					record.setTranslationKeyId(NumericUtils.getLong(model.getTranslationKeyId()));
					service.update(record);
				} else {
					record = new Role(
							NumericUtils.getLong(model.getId()),
							NumericUtils.getLong(model.getTranslationKeyId()));
					service.create(record);
				}
			}
		}
		ApplicationContext.evictCaches("role", "allRoles");
	}

	@Caching(evict = { @CacheEvict(value = "maintenanceVisitTypes", allEntries = true ), @CacheEvict(value = "allowedVisitTypes", allEntries = true ) })
	protected void processMaintenanceVisitTypes(MetadataResponse response) throws ServiceException {
		// Creates or updates visit types by id, including frequency, frequency unit, whether an
		// initial visit is allowed, and the order number used for sorting.
		if(!CollectionUtils.isEmpty(response.getMaintenanceVisitTypes())) {
			VisitTypeService service = new VisitTypeService();
			for(MaintenanceVisitTypeRestModel model : response.getMaintenanceVisitTypes()) {
				VisitType record = service.getVisitType(NumericUtils.getLong(model.getId()));
				if(record != null) {
					record.setTranslationKeyId(NumericUtils.getLong(model.getTranslationKeyId()));
					record.setVisitFrequency(model.getVisitFrequency());
					record.setVisitFrequencyUnitId(NumericUtils.getLong(model.getVisitFrequencyUnitId()));
					record.setInitialVisitAllowed(model.getInitialVisitAllowed());
					record.setOrdnum(model.getOrdnum());
					service.update(record);
				} else {
					record = new VisitType(
							NumericUtils.getLong(model.getId()),
							NumericUtils.getLong(model.getTranslationKeyId()),
							model.getVisitFrequency(),
							NumericUtils.getLong(model.getVisitFrequencyUnitId()),
							model.getInitialVisitAllowed(),
							model.getOrdnum());
					service.create(record);
				}
			}
		}
		ApplicationContext.evictCaches("maintenanceVisitTypes", "allowedVisitTypes");
	}

	@Caching(evict = { @CacheEvict(value = "maintenanceVisitTypeSystems", allEntries = true ) })
	protected void processMaintenanceVisitTypeSystems(MetadataResponse response) throws ServiceException {
		// Rows are keyed by the pair of visit type id and system id. An existing pair only has its
		// model id replaced, and pairs absent from the response stay stored.
		if(!CollectionUtils.isEmpty(response.getMaintenanceVisitTypeSystems())) {
			for(MaintenanceVisitTypeSystemRestModel model : response.getMaintenanceVisitTypeSystems()) {
				VisitTypeSystem record = visitTypeSystemService.getVisitTypeSystem(NumericUtils.getLong(model.getMaintenanceVisitTypeId()), NumericUtils.getLong(model.getSystemId()));
				if(record != null) {
					record.setModelId(NumericUtils.getLong(model.getModelId()));
					visitTypeSystemService.update(record);
				} else {
					record = new VisitTypeSystem(
							NumericUtils.getLong(model.getMaintenanceVisitTypeId()),
							NumericUtils.getLong(model.getSystemId()),
							NumericUtils.getLong(model.getModelId()));
					visitTypeSystemService.create(record);
				}
			}
		}
		ApplicationContext.evictCaches("maintenanceVisitTypeSystems");
	}

	/**
	 * Creates or updates currencies by id with symbol and both ISO codes. It runs before
	 * processCountries, which stores a currency id on each country.
	 */
	private void processCurrencies(MetadataResponse response) throws ServiceException {
		if(!CollectionUtils.isEmpty(response.getCurrencies())) {
			CurrencyService service = new CurrencyService();
			for(CurrencyRestModel model : response.getCurrencies()) {
				Currency record = service.getCurrency(NumericUtils.getLong(model.getId()));
				if(record != null) {
					record.setTranslationKeyId(NumericUtils.getLong(model.getTranslationKeyId()));
					record.setCurrencySymbol(model.getCurrencySymbol());
					record.setIsoCode(model.getIsoCode());
					record.setIsoCodeAlpha(model.getIsoCodeAlpha());
					service.update(record);
				} else {
					record = new Currency(
							NumericUtils.getLong(model.getId()),
							NumericUtils.getLong(model.getTranslationKeyId()),
							model.getCurrencySymbol(),
							model.getIsoCode(),
							model.getIsoCodeAlpha()
							);
					service.create(record);
				}
			}
		}
	}

	@Caching(evict = { @CacheEvict(value = "consumableEntityType", allEntries = true),
			@CacheEvict(value = "consumableEntityTypes", allEntries = true)})
	protected void processConsumableEntityTypes(MetadataResponse response) throws ServiceException {
		// The service comes from the application context rather than being constructed. The type
		// name and translation key are replaced on existing rows.
		if(!CollectionUtils.isEmpty(response.getConsumableEntityTypes())) {
			ConsumableEntityTypeService service = ApplicationContext.getBean(ConsumableEntityTypeService.class);
			for(ConsumableEntityTypeRestModel model : response.getConsumableEntityTypes()) {
				ConsumableEntityType record = service.getConsumableEntityType(NumericUtils.getLong(model.getId()));
				if(record != null) {
					record.setTypeName(model.getTypeName());
					record.setTranslationKeyId(NumericUtils.getLong(model.getTranslationKeyId()));
					service.update(record);
				} else {
					record = new ConsumableEntityType(
							NumericUtils.getLong(model.getId()),
							model.getTypeName(),
							NumericUtils.getLong(model.getTranslationKeyId()));
					service.create(record);
				}
			}
		}
		ApplicationContext.evictCaches("consumableEntityType", "consumableEntityTypes");
	}

	@Caching(evict = {
		@CacheEvict(value = "consumableType", allEntries = true),
		@CacheEvict(value = "consumableTypes", allEntries = true)
	})
	protected void processConsumableTypes(MetadataResponse response) throws ServiceException {
		// Runs after processConsumableEntityTypes, because each type stores the entity type id
		// that processConsumables uses to choose a subtype table.
		if (!CollectionUtils.isEmpty(response.getConsumableTypes())) {

			ConsumableTypeService service = ApplicationContext.getBean(ConsumableTypeService.class);

			ConsumableType record;
			for (ConsumableTypeRestModel model : response.getConsumableTypes()) {
				record = service.getConsumableType(NumericUtils.getLong(model.getId()));
				if (record != null) {
					record.setTranslationKeyId(NumericUtils.getLong(model.getTranslationKeyId()));
					record.setConsumableEntityTypeId(NumericUtils.getLong(model.getConsumableEntityTypeId()));
					service.update(record);
				} else {
					record = new ConsumableType(NumericUtils.getLong(model.getId()), NumericUtils.getLong(model.getTranslationKeyId()),
							NumericUtils.getLong(model.getConsumableEntityTypeId()));
					service.create(record);
				}
			}
		}
		ApplicationContext.evictCaches("consumableType", "consumableTypes");
	}

	/**
	 * Creates or updates consumables by id, with the same article-change notifications as
	 * processComponents. It then creates or updates the subtype row chosen by the consumable
	 * type's entity type. For updated detergents it also deletes dilution-rate links and
	 * deactivates application methods, which later processors in the chain restore from the
	 * response.
	 */
	private void processConsumables(MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getConsumables())) {

			// Must be updated
			updateConsumableComponents = true;
			updateConsumableConsumables = true;
			updateConsumablesAnimalTypes = true;

			PhysicalStateService physicalStateService = new PhysicalStateService();
			ConsumableService service = ApplicationContext.getBean(ConsumableService.class);
			ConsumableTypeService typeService = ApplicationContext.getBean(ConsumableTypeService.class);
			DetergentService detergentService = ApplicationContext.getBean(DetergentService.class);
			FilterService filterService = new FilterService();
			LinerService linerService = new LinerService();
			OilService oilService = new OilService();
			TubeService tubeService = new TubeService();
			TowelService towelService = ApplicationContext.getBean(TowelService.class);
			CartridgeService cartridgeService = ApplicationContext.getBean(CartridgeService.class);

			Consumable record;
			for (ConsumableRestModel model : response.getConsumables()) {

				// Records whether the consumable already existed, so the matching subtype row is
				// updated rather than created.
				boolean update;

				record = service.getConsumable(NumericUtils.getLong(model.getId()));
				if (record != null) {

					// A case-insensitive article comparison, as for components. The new name again
					// prefers the last matching translation in this response.
					if(!record.getConsumableArticleNumber().equalsIgnoreCase(model.getArticleNumber())) {
						if(articleNotificationText.isEmpty())
							articleNotificationText.append("The following articles have been replaced: \n");

						String oldArticleNumber = record.getConsumableArticleNumber();
						String oldConsumableName = record.getName();

						String newArticleNumber = model.getArticleNumber();
						String newConsumableName = Utils.translate(NumericUtils.getLong(model.getTranslationKeyId()));
						if (!CollectionUtils.isEmpty(response.getMdTranslations())) {
							for (MdTranslationRestModel mdTranslationModel : response.getMdTranslations()) {
								if(mdTranslationModel.getTranslationKeyId().equals(model.getTranslationKeyId())) {
									newConsumableName = mdTranslationModel.getTranslation();
								}
							}
						}

						articleNotificationText.append("Old Consumable: ").append(oldArticleNumber).append(' ').append(oldConsumableName).append("\n");
						articleNotificationText.append("New Consumable: ").append(newArticleNumber).append(' ').append(newConsumableName).append("\n");

						// Only consumable-type assets whose consumable id matches are considered,
						// each adding one line when its quotation is stored.
						for(Asset asset: assets) {
							if (asset.getAssetType().equals(Asset.ASSET_TYPE_CONSUMABLE) && asset.getConsumableId().equals(NumericUtils.getLong(model.getId()))) {
								if(quotationNotificationText.isEmpty())
									quotationNotificationText.append("The following quotations are affected: \n");
								Quotation quotation = quotationService.getStoredQuotation(asset.getAssetParentQuotationId());
								if (quotation != null) {
									Customer customer = customerService.getCustomer(quotation.getCustomerId());
									quotationNotificationText.append("Customer: ");
									if (customer != null && customer.getCustomerName() != null)
										quotationNotificationText.append(customer.getCustomerName());
									quotationNotificationText.append(", Quotation: ").append(quotation.getQuotationName());

									Grouping grouping = groupService.getGrouping(asset.getGroupId());
									if(grouping != null)
										quotationNotificationText.append(", Group: ").append(grouping.getName());

									quotationNotificationText.append(", Consumable: ").append(newConsumableName).append("\n");
								}
							}
						}
					}

					record.setTranslationKeyId(NumericUtils.getLong(model.getTranslationKeyId()));
					record.setConsumableTypeId(NumericUtils.getLong(model.getConsumableTypeId()));
					record.setMeasurementUnitId(NumericUtils.getLong(model.getMeasurementUnitId()));
					record.setConsumableArticleNumber(model.getArticleNumber());
					record.setConsumableGrospCode(model.getGrospCode());
					record.setConsumableQuantityInPackage(model.getQtyInPackage());
					record.setConsumableStatus(model.getActivityStatusId());
					service.update(record);

					update = true;
				} else {
					record = new Consumable(NumericUtils.getLong(model.getId()), NumericUtils.getLong(model.getTranslationKeyId()),
							NumericUtils.getLong(model.getConsumableTypeId()), NumericUtils.getLong(model.getMeasurementUnitId()),
							model.getArticleNumber(), model.getGrospCode(), model.getQtyInPackage(), model.getActivityStatusId());
					service.create(record);

					update = false;
				}

				// The subtype comes from the stored consumable type. An unknown type id skips the
				// subtype row, and so do entity type ids not covered by the switch.
				final ConsumableType typeRecord = typeService.getConsumableType(record.getConsumableTypeId());
				if (typeRecord != null) {
					// Entity types: 1 tube, 2 oil, 3 filter, 4/6 detergent, 5 liner, 7 towel, 8 cartridge
					switch (typeRecord.getConsumableEntityTypeId().intValue()) {
						case 1: {
							if (update) {
								// Every subtype row uses the consumable id both as its own id and
								// as its consumable reference. An existing consumable with no
								// subtype row gets none created on update.
								final Tube tube = tubeService.getTube(record.getId());
								if (tube != null) {
									tube.setTubeBfrOrFda(model.getBfrFda());
									tube.setTubeReplaceFrequency(model.getReplaceFrequency());
									tube.setTubeMaxInterval(model.getMaxInterval());
									tubeService.update(tube);
								}
							} else {
								final Tube tube = new Tube(record.getId(), record.getId(), model.getBfrFda(),
										model.getReplaceFrequency(), model.getMaxInterval());
								tubeService.create(tube);
							}
							break;
						}
						// Oil and filter rows take no fields from the response. An existing row is
						// written back as it is, and a missing one is created on insert.
						case 2: {
							if (update) {
								final Oil oil = oilService.getOil(record.getId());
								if (oil != null) {
									oilService.update(oil);
								}
							} else {
								final Oil oil = new Oil(record.getId(), record.getId());
								oilService.create(oil);
							}
							break;
						}
						case 3: {
							if (update) {
								final Filter filter = filterService.getFilter(record.getId());
								if (filter != null) {
									filterService.update(filter);
								}
							} else {
								final Filter filter = new Filter(record.getId(), record.getId());
								filterService.create(filter);
							}
							break;
						}
						case 4:
						case 6: {
							String powderOrLiq = "";
							final PhysicalState physicalState = physicalStateService
									.getPhysicalState(NumericUtils.getLong(model.getPhysicalStateId()));
							// powderOrLiq is the physical state's name, or empty when the id is
							// unknown locally. processPhysicalStates runs before
							// processConsumables in both chains.
							if (physicalState != null) {
								powderOrLiq = physicalState.getName();
							}

							final BigDecimal recommendedDosing = null;

							if (update) {
								final Detergent detergent = detergentService.getDetergent(record.getId());
								if (detergent != null) {
									detergent.setDetergentRecommendedDosing(recommendedDosing);
									detergent.setDetergentDensityKgLiter(model.getDensity());
									detergent.setDetergentPowderOrLiq(powderOrLiq);
									detergentService.update(detergent);

									// Remove previously set dilution rates and deactivate application methods
									detergentDilutionRateService.deleteByDetergentId(detergent.getDetergentId());
									detergentAppplicationMethodService
											.deactivateByDetergentId(detergent.getDetergentId());
								}
							} else {
								final Detergent detergent = new Detergent(record.getId(), record.getId(),
										recommendedDosing, model.getDensity(), powderOrLiq);
								detergentService.create(detergent);
							}
							break;
						}
						case 5: {
							if (update) {
								Liner liner = linerService.getLiner(record.getId());
								if (liner != null) {
									liner.setLinerBfrOrFda(model.getBfrFda());
									liner.setLinerReplaceFrequency(model.getReplaceFrequency());
									liner.setLinerMaxInterval(model.getMaxInterval());
									liner.setDescriptionTranslationKeyId(
											NumericUtils.getLong(model.getDescriptionTranslationKeyId()));
									linerService.update(liner);
								}
							} else {
								final Liner liner = new Liner(record.getId(), record.getId(), model.getBfrFda(),
										model.getReplaceFrequency(), model.getMaxInterval(),
										NumericUtils.getLong(model.getDescriptionTranslationKeyId()));
								linerService.create(liner);
							}
							break;
						}
						case 7: {
							if (update) {
								Towel towel = towelService.getObject(record.getId());
								if (towel != null) {
									towel.setUsesPerTowel(model.getUsesPerTowel());
									towelService.update(towel);
								}
							} else {
								final Towel towel = new Towel(record.getId(), record.getId(), model.getUsesPerTowel());
								towelService.create(towel);
							}
							break;
						}
						case 8: {
							if (update) {
								Cartridge cartridge = cartridgeService.getObject(record.getId());
								if (cartridge != null) {
									cartridge.setBfrOrFda(model.getBfrFda());
									cartridge.setReplaceFrequency(model.getReplaceFrequency());
									cartridge.setMaxInterval(model.getMaxInterval());
									cartridgeService.update(cartridge);
								}
							} else {
								final Cartridge cartridge = new Cartridge(record.getId(), record.getId(),
										model.getBfrFda(), model.getReplaceFrequency(), model.getMaxInterval());
								cartridgeService.create(cartridge);
							}

							// For one specific cartridge article number, the same fields are also
							// stored as a liner row through processLiners, so that article has
							// both rows.
							if(record.getConsumableArticleNumber().equals("2150004719")) {
								processLiners(linerService, record, model);
							}
							break;
						}
						default: {
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Same marking as postProcessComponents, applied to consumables missing from the response's id
	 * list, but no ids are recorded. It runs only when that list is present and non-empty.
	 */
	private void postProcessConsumables(MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getConsumableIds())) {
			ConsumableService service = ApplicationContext.getBean(ConsumableService.class);
			List<Consumable> consumables = service.getConsumableIds();
			for (Consumable consumable : consumables) {
				boolean isFound = false;
				for (Integer id : response.getConsumableIds()) {
					if (consumable.getId().intValue() == id.intValue()) {
						isFound = true;
						break;
					}
				}

				if (!isFound) {
					Consumable record = service.getConsumable(consumable.getId());
					if (record != null) {
						record.setConsumableStatus(2);
						service.update(record);
					}
				}
			}
		}
	}

	private void processConsumablesToComponentCompatibilities(final MetadataResponse response)
			throws ServiceException {
		// Process ConsumablesToComponentCompatibilities only if ConsumableComponents
		// has been updated
		if (updateConsumableComponents) {
			final ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
			final ConsumableComponentCompatibilityService service = new ConsumableComponentCompatibilityService();
			final ComponentCompatibilityKeyService componentCompatibilityKeyService = new ComponentCompatibilityKeyService();
			ConsumableComponentCompatibility record;
			Consumable consumable;
			Component component;
			ComponentCompatibilityKey componentCompatibilityKey;
			// The table is emptied whenever the flag is set, even when the response carries no
			// list. An update to components or consumables without compatibility data therefore
			// leaves no rows.
			service.deleteAll();

			if (response.getConsumableComponentCompatibilities() != null) {
				for (ConsumableComponentCompatibilityRestModel model : response
						.getConsumableComponentCompatibilities()) {
					consumable = consumableService.getConsumable(NumericUtils.getLong(model.getConsumableId()));
					// A row is created only when the consumable, the compatibility key and that
					// key's component all exist locally.
					if (consumable != null) {
						componentCompatibilityKey = componentCompatibilityKeyService
								.getComponentCompatibilityKey(NumericUtils.getLong(model.getComponentCompatibilityKeyId()));
						if (componentCompatibilityKey != null) {
							component = componentService.getComponent(componentCompatibilityKey.getComponentId());
							if (component != null) {
								record = new ConsumableComponentCompatibility(NumericUtils.getLong(model.getConsumableId()),
										NumericUtils.getLong(model.getComponentCompatibilityKeyId()));
								service.create(record);
							}
						}
					}
				}
			}
		}
	}

	private void processConsumablesToConsumableCompatibilities(final MetadataResponse response)
			throws ServiceException {
		// Process ConsumablesToConsumableCompatibilities only if ConsumableConsumables
		// has been updated
		if (updateConsumableConsumables) {
			final ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
			final ConsumableConsumableCompatibilityService service = new ConsumableConsumableCompatibilityService();
			ConsumableConsumableCompatibility record;
			Consumable consumable1;
			Consumable consumable2;
			// Full rebuild, like the consumable-component one. Both consumables of a pair must
			// exist locally for the pair to be stored.
			service.deleteAll();

			if (response.getConsumableConsumableCompatibilities() != null) {
				for (ConsumableConsumableCompatibilityRestModel model : response
						.getConsumableConsumableCompatibilities()) {
					consumable1 = consumableService.getConsumable(NumericUtils.getLong(model.getConsumableId1()));
					consumable2 = consumableService.getConsumable(NumericUtils.getLong(model.getConsumableId2()));
					if (consumable1 != null && consumable2 != null) {
						record = new ConsumableConsumableCompatibility(NumericUtils.getLong(model.getConsumableId1()),
								NumericUtils.getLong(model.getConsumableId2()));
						service.create(record);
					}
				}
			}
		}
	}

	private void processDetergentToComponentCompatibilities(final MetadataResponse response)
			throws ServiceException {

		// A full replace whenever the response carries the list, even an empty one; a null list
		// (no change) keeps the stored rows. Entries missing either id are skipped, and no check is
		// made that the ids exist locally.
		if (response.getDetergentApplicationMethodComponentCompatibilities() != null) {
			detergentComponentCompatibilityService.deleteAll();
			for (DetergentApplicationMethodComponentCompatibilityRestModel model : response
					.getDetergentApplicationMethodComponentCompatibilities()) {
				if (model.getDetergentApplicationMethodId() != null && model.getComponentId() != null) {
					detergentComponentCompatibilityService.create(new DetergentComponentCompatibility(
							NumericUtils.getLong(model.getDetergentApplicationMethodId()), NumericUtils.getLong(model.getComponentId())));
				}
			}
		}
	}

	private void processDetergentToModelCompatibilities(final MetadataResponse response)
			throws ServiceException {

		// Same replace rule as the detergent component compatibilities: when the list is present,
		// everything is deleted first, and only entries with both ids set are recreated.
		if (response.getDetergentApplicationMethodModelCompatibilities() != null) {
			detergentModelCompatibilityService.deleteAll();
			for (DetergentApplicationMethodModelCompatibilityRestModel model : response
					.getDetergentApplicationMethodModelCompatibilities()) {
				if (model.getDetergentApplicationMethodId() != null && model.getModelId() != null) {
					detergentModelCompatibilityService.create(new DetergentModelCompatibility(
							NumericUtils.getLong(model.getDetergentApplicationMethodId()), NumericUtils.getLong(model.getModelId())));
				}
			}
		}
	}

	/**
	 * Creates or updates App2Det rows keyed by the (consumable, method) pair and sets status 1 on
	 * each, the value new rows also get. Rows of an updated detergent that the response omits keep
	 * the state deactivateByDetergentId left them in. No flag gates this method, and it never
	 * deletes.
	 */
	private void processConsumablesToDetergentApplicationMethods(final MetadataResponse response) throws ServiceException {
		if (response.getConsumableDetergentApplicationMethods() != null) {
			for (final ConsumableDetergentApplicationMethodRestModel metadata : response.getConsumableDetergentApplicationMethods()) {
				final App2Det row = detergentAppplicationMethodService.getApp2Det(NumericUtils.getLong(metadata.getConsumableId()), NumericUtils.getLong(metadata.getDetergentApplicationMethodId()));
				if (row == null) {
					final App2Det entity = new App2Det(NumericUtils.getLong(metadata.getConsumableId()), NumericUtils.getLong(metadata.getDetergentApplicationMethodId()), NumericUtils.getLong(metadata.getMeasurementUnitId()), metadata.getDefaultConsumption(), Integer.valueOf(1));
					detergentAppplicationMethodService.create(entity);
				} else {
					row.setMeasurementUnitId(NumericUtils.getLong(metadata.getMeasurementUnitId()));
					row.setDefaultConsumptionPerCow(metadata.getDefaultConsumption());
					row.setStatus(1);
					detergentAppplicationMethodService.update(row);
				}
			}
		}
	}

	/**
	 * Creates or updates physical states by id. Their names become the powder-or-liquid text of
	 * detergents in processConsumables.
	 */
	private void processPhysicalStates(final MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getPhysicalStates())) {
			final PhysicalStateService service = new PhysicalStateService();
			for (final PhysicalStateRestModel metadata : response.getPhysicalStates()) {
				final PhysicalState row = service.getPhysicalState(NumericUtils.getLong(metadata.getId()));
				if (row != null) {
					row.setTranslationKeyId(NumericUtils.getLong(metadata.getTranslationKeyId()));
					service.update(row);
				} else {
					final PhysicalState entity = new PhysicalState(NumericUtils.getLong(metadata.getId()), NumericUtils.getLong(metadata.getTranslationKeyId()));
					service.create(entity);
				}
			}
		}
	}

	/**
	 * Creates or updates the liner row that shares the consumable's id, using the same fields as
	 * the liner case in processConsumables.
	 */
	private void processLiners(final LinerService linerService, final Consumable row, final ConsumableRestModel metadata) throws ServiceException {
		Liner entityRow = linerService.getLiner(row.getId());
		if (entityRow != null) {
			entityRow.setLinerBfrOrFda(metadata.getBfrFda());
			entityRow.setLinerReplaceFrequency(metadata.getReplaceFrequency());
			entityRow.setLinerMaxInterval(metadata.getMaxInterval());
			entityRow.setDescriptionTranslationKeyId(NumericUtils.getLong(metadata.getDescriptionTranslationKeyId()));
			linerService.update(entityRow);
		} else {
			entityRow = new Liner(row.getId(), row.getId(), metadata.getBfrFda(), metadata.getReplaceFrequency(), metadata.getMaxInterval(), NumericUtils.getLong(metadata.getDescriptionTranslationKeyId()));
			linerService.create(entityRow);
		}
	}

	/**
	 * Creates or updates detergent application methods with their pre/post application type. They
	 * run before the compatibility and App2Det processors, which refer to them by id.
	 */
	private void processDetergentApplicationMethods(final MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getDetergentApplicationMethods())) {
			final AppmethodService service = new AppmethodService();
			for (final DetergentApplicationMethodRestModel metadata : response.getDetergentApplicationMethods()) {
				final Appmethod row = service.getAppmethod(NumericUtils.getLong(metadata.getId()));
				if (row != null) {
					row.setTranslationKeyId(NumericUtils.getLong(metadata.getTranslationKeyId()));
					row.setAppmethodPrePost(metadata.getApplicationType());
					service.update(row);
				} else {
					final Appmethod entity = new Appmethod(NumericUtils.getLong(metadata.getId()), NumericUtils.getLong(metadata.getTranslationKeyId()), metadata.getApplicationType());
					service.create(entity);
				}
			}
		}
	}

	/**
	 * The whole cache is cleared only after the rates are written. A thrown exception leaves the
	 * cache unchanged.
	 */
	@Caching(evict = {@CacheEvict(value = "allDilutionRates", allEntries = true)})
	protected void processDilutionRates(final MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getDilutionRates())) {
			// Any received rate sets the flag that makes postProcessDilutionRates fill missing
			// rates at the end of a business-data sync.
			dilutionRatesUpdated = true;
			for (final DilutionRateRestModel metadata : response.getDilutionRates()) {
				final DilutionRate row = dilutionRateService.getDilutionRate(NumericUtils.getLong(metadata.getId()));
				if (row == null) {
					final DilutionRate entity = new DilutionRate(NumericUtils.getLong(metadata.getId()), metadata.getDilution());
					dilutionRateService.create(entity);
				} else {
					row.setId(NumericUtils.getLong(metadata.getId()));
					row.setDilution(metadata.getDilution());
					dilutionRateService.update(row);
				}
			}
		}
		ApplicationContext.evictCaches("allDilutionRates");
	}

	@Caching(evict = {@CacheEvict(value = "allDetergentDilutionRates", allEntries = true)})
	protected void processConsumableDilutionRates(final MetadataResponse response) throws ServiceException {
		// Only creates detergent-rate links and never updates them. The old links of an updated
		// detergent were deleted in processConsumables, which runs earlier. Entries for
		// consumables with no detergent row are skipped with a debug log.
		if (!CollectionUtils.isEmpty(response.getConsumableDilutionRates())) {
			final ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
			dilutionRatesUpdated = true;
			for (final ConsumableDilutionRateRestModel metadata : response.getConsumableDilutionRates()) {
				final Long consumableId = NumericUtils.getLong(metadata.getConsumableId());
				final Detergent row = consumableService.getDetergent(consumableId);
				if (row == null) {
					// Consumable dilution rates may reference consumables that are not detergents; skip those
					log.debug("No detergent with id={} found. Most likely consumable is not detergent.", consumableId);
					continue;
				}
				final DetergentDilutionRate entity = new DetergentDilutionRate(consumableId, NumericUtils.getLong(metadata.getDilutionRateId()));
				detergentDilutionRateService.create(entity);
			}
		}
		ApplicationContext.evictCaches("allDetergentDilutionRates");
	}

	@Caching(evict = {@CacheEvict(value = "measurement", allEntries = true), @CacheEvict(value = "measurements", allEntries = true), @CacheEvict(value = "allMeasurements", allEntries = true)})
	protected void processMeasurementUnitConversions(final MetadataResponse response) throws ServiceException {
		// Keyed by the ordered pair of source unit and target unit, so a conversion and its
		// reverse are separate rows. The value passes through NumericUtils.getBigDecimal.
		if (!CollectionUtils.isEmpty(response.getMeasurementUnitConversions())) {
			final MeasurementUnitConversionService service = new MeasurementUnitConversionService();
			for (final MeasurementUnitConversionRestModel metadata : response.getMeasurementUnitConversions()) {
				final MeasurementUnitConversion row = service.getMeasurementUnitConversion(NumericUtils.getLong(metadata.getMeasurementUnitFromId()), NumericUtils.getLong(metadata.getMeasurementUnitToId()));
				if (row != null) {
					row.setConversionValue(NumericUtils.getBigDecimal(metadata.getConversionValue()));
					service.update(row);
				} else {
					final MeasurementUnitConversion entity = new MeasurementUnitConversion(NumericUtils.getLong(metadata.getMeasurementUnitFromId()), NumericUtils.getLong(metadata.getMeasurementUnitToId()), NumericUtils.getBigDecimal(metadata.getConversionValue()));
					service.create(entity);
				}
			}
		}
		ApplicationContext.evictCaches("measurement", "measurements", "allMeasurements");
	}

	@Caching(evict = {@CacheEvict(value = "measurement", allEntries = true), @CacheEvict(value = "measurements", allEntries = true), @CacheEvict(value = "allMeasurements", allEntries = true)})
	protected void processMeasurementUnits(final MetadataResponse response) throws ServiceException {
		// The short-name key is stored as the unit's main translation key and the full-name key in
		// its own field. The system and unit type ids come from the two processors that run before
		// this one.
		if (!CollectionUtils.isEmpty(response.getMeasurementUnits())) {
			final MeasurementUnitService service = new MeasurementUnitService();
			for (final MeasurementUnitRestModel metadata : response.getMeasurementUnits()) {
				final MeasurementUnit row = service.getMeasurementUnit(NumericUtils.getLong(metadata.getId()));
				if (row != null) {
					row.setTranslationKeyId(NumericUtils.getLong(metadata.getShortNameTranslationKeyId()));
					row.setFullNameTranslationKeyId(NumericUtils.getLong(metadata.getFullNameTranslationKeyId()));
					row.setMeasurementSystemId(NumericUtils.getLong(metadata.getMeasurementSystemId()));
					row.setMeasurementUnitTypeId(NumericUtils.getLong(metadata.getMeasurementUnitTypeId()));
					service.update(row);
				} else {
					final MeasurementUnit entity = new MeasurementUnit(NumericUtils.getLong(metadata.getId()), NumericUtils.getLong(metadata.getShortNameTranslationKeyId()),
																	   NumericUtils.getLong(metadata.getFullNameTranslationKeyId()), NumericUtils.getLong(metadata.getMeasurementSystemId()),
																	   NumericUtils.getLong(metadata.getMeasurementUnitTypeId()));
					service.create(entity);
				}
			}
		}
		ApplicationContext.evictCaches("measurement", "measurements", "allMeasurements");
	}

	@Caching(evict = {@CacheEvict(value = "measurement", allEntries = true), @CacheEvict(value = "measurements", allEntries = true), @CacheEvict(value = "allMeasurements", allEntries = true)})
	protected void processMeasurementUnitTypes(final MetadataResponse response) throws ServiceException {
		// Updates the description and category of existing unit types and creates unknown ones by
		// id.
		if (!CollectionUtils.isEmpty(response.getMeasurementUnitTypes())) {
			final MeasurementUnitTypeService service = new MeasurementUnitTypeService();
			for (final MeasurementUnitTypeRestModel metadata : response.getMeasurementUnitTypes()) {
				final MeasurementUnitType row = service.getMeasurementUnitType(NumericUtils.getLong(metadata.getId()));
				if (row != null) {
					row.setMeasurementUnitTypeDescr(metadata.getDescription());
					row.setMeasurementUnitCategory(NumericUtils.getLong(metadata.getMeasurementUnitCategory()));
					service.update(row);
				} else {
					final MeasurementUnitType entity = new MeasurementUnitType(NumericUtils.getLong(metadata.getId()), metadata.getDescription(), NumericUtils.getLong(metadata
						.getMeasurementUnitCategory()));
					service.create(entity);
				}
			}
		}
		ApplicationContext.evictCaches("measurement", "measurements", "allMeasurements");
	}

	@Caching(evict = {@CacheEvict(value = "measurement", allEntries = true), @CacheEvict(value = "measurements", allEntries = true), @CacheEvict(value = "allMeasurements", allEntries = true)})
	protected void processMeasurementSystems(final MetadataResponse response) throws ServiceException {
		// First of the four measurement processors in both chains, followed by unit types, units
		// and conversions. Each clears the same three caches after writing.
		if (!CollectionUtils.isEmpty(response.getMeasurementSystems())) {
			final MeasurementSystemService service = new MeasurementSystemService();
			for (final MeasurementSystemRestModel metadata : response.getMeasurementSystems()) {
				final MeasurementSystem row = service.getMeasurementSystem(NumericUtils.getLong(metadata.getId()));
				if (row != null) {
					row.setTranslationKeyId(NumericUtils.getLong(metadata.getTranslationKeyId()));
					service.update(row);
				} else {
					final MeasurementSystem entity = new MeasurementSystem(NumericUtils.getLong(metadata.getId()), NumericUtils.getLong(metadata.getTranslationKeyId()));
					service.create(entity);
				}
			}
		}
		ApplicationContext.evictCaches("measurement", "measurements", "allMeasurements");
	}

	private void processFrequencyUnits(final MetadataResponse response) throws ServiceException {
		// Creates or updates frequency units by id. SFCs and visit types store these ids as their
		// frequency unit.
		if (!CollectionUtils.isEmpty(response.getFrequencyUnits())) {
			final FrequencyUnitService service = ApplicationContext.getBean(FrequencyUnitService.class);
			for (final FrequencyUnitRestModel metadata : response.getFrequencyUnits()) {
				final FrequencyUnit row = service.getFrequencyUnit(NumericUtils.getLong(metadata.getId()));
				if (row != null) {
					row.setDescription(metadata.getDescription());
					row.setTranslationKeyId(NumericUtils.getLong(metadata.getTranslationKeyId()));
					service.update(row);
				} else {
					final FrequencyUnit entity = new FrequencyUnit(NumericUtils.getLong(metadata.getId()), metadata.getDescription(), NumericUtils.getLong(metadata.getTranslationKeyId()));
					service.create(entity);
				}
			}
		}
	}

	private void processSfcTaskModules(final MetadataResponse response) throws ServiceException {
		// Unlike most processors, this one reads the list without a null check, so a null list
		// throws NullPointerException and an empty one does nothing. The same holds for the
		// task-status and SFC processors below.
		if (!response.getSfcTaskModules().isEmpty()) {
			for (final SfcTaskModuleRestModel restModel : response.getSfcTaskModules()) {
				SfcTaskModule row = sfcTaskModuleService.getSfcTaskModule(NumericUtils.getLong(restModel.getId()));
				if (row != null) {
					row.setTranslationKeyId(NumericUtils.getLong(restModel.getTranslationKeyId()));
					row.setDescription(restModel.getDescription());
					sfcTaskModuleService.update(row);
				} else {
					row = new SfcTaskModule();
					row.setId(NumericUtils.getLong(restModel.getId()));
					row.setTranslationKeyId(NumericUtils.getLong(restModel.getTranslationKeyId()));
					row.setDescription(restModel.getDescription());
					sfcTaskModuleService.create(row);
				}
			}
		}
	}

	private void processSfcTaskStatuses(final MetadataResponse response) throws ServiceException {
		// Creates or updates task statuses by id. A new row is built through setters rather than a
		// constructor.
		if (!response.getSfcTaskStatuses().isEmpty()) {
			for (final SfcTaskStatusRestModel restModel : response.getSfcTaskStatuses()) {
				SfcTaskStatus row = sfcTaskStatusService.getSfcTaskStatus(NumericUtils.getLong(restModel.getId()));
				if (row != null) {
					row.setTranslationKeyId(NumericUtils.getLong(restModel.getTranslationKeyId()));
					row.setDescription(restModel.getDescription());
					sfcTaskStatusService.update(row);
				} else {
					row = new SfcTaskStatus();
					row.setId(NumericUtils.getLong(restModel.getId()));
					row.setTranslationKeyId(NumericUtils.getLong(restModel.getTranslationKeyId()));
					row.setDescription(restModel.getDescription());
					sfcTaskStatusService.create(row);
				}
			}
		}
	}

	private void processSfcs(final MetadataResponse response) throws ServiceException {
		// Creates or updates SFC rows by id. An SFC naming a part that is not stored locally is
		// skipped, neither created nor updated. One without a part id is always taken.
		// processParts runs earlier in both chains, so parts from the same response are found.
		if (!response.getSfcs().isEmpty()) {
			for (final SfcRestModel restModel : response.getSfcs()) {
				Sfc sfcRow = sfcService.getSfc(NumericUtils.getLong(restModel.getId()));
				boolean partExists = true;
				if (restModel.getPartId() != null) {
					final Part partRow = partService.getPart(NumericUtils.getLong(restModel.getPartId()));
					if (partRow == null) {
						partExists = false;
					}
				}
				if (partExists) {
					if (sfcRow != null) {
						sfcRow.setComponentId(NumericUtils.getLong(restModel.getComponentId()));
						sfcRow.setServiceTaskId(NumericUtils.getLong(restModel.getServiceTaskId()));
						sfcRow.setPartId(NumericUtils.getLong(restModel.getPartId()));
						sfcRow.setFormulaId(NumericUtils.getLong(restModel.getFormulaId()));
						sfcRow.setFrequency(restModel.getFrequency());
						sfcRow.setFrequencyUnitId(NumericUtils.getLong(restModel.getFrequencyUnitId()));
						sfcRow.setInterval(restModel.getInterval());
						sfcRow.setRequiredQuantity(restModel.getRequiredQty());
						sfcRow.setQuantityProduct(restModel.getQtyProduct());
						sfcRow.setQuantityFormula(restModel.getQtyFormula());
						sfcRow.setSfcStatus(restModel.getActivityStatusId());
						sfcRow.setTaskId(restModel.getTaskId());
						sfcRow.setTaskPriority(restModel.getTaskPriority());
						sfcRow.setTaskStatusId(restModel.getTaskStatusId());
						sfcRow.setOneTime(restModel.isOneTime());
						sfcRow.setFixedSchedule(restModel.isFixedSchedule());
						sfcRow.setVisitSchedule(restModel.getVisitSchedule());
						sfcRow.setTaskModuleId(restModel.getTaskModuleId());
						sfcRow.setOptional(restModel.isOptional());
						sfcService.update(sfcRow);
					} else {
						sfcRow = new Sfc(NumericUtils.getLong(restModel.getId()), NumericUtils.getLong(restModel.getComponentId()), NumericUtils.getLong(restModel.getServiceTaskId()),
										 NumericUtils.getLong(restModel.getPartId()), NumericUtils.getLong(restModel.getFormulaId()), restModel.getFrequency(), restModel.getInterval(),
										 restModel.getRequiredQty(), restModel.getQtyProduct(), restModel.getQtyFormula(), NumericUtils.getLong(restModel.getFrequencyUnitId()),
										 restModel.getActivityStatusId(), restModel.getTaskId(), restModel.getTaskPriority(), restModel.getTaskStatusId(), restModel.isOneTime(),
										 restModel.isFixedSchedule(), restModel.getVisitSchedule(), restModel.getTaskModuleId(), restModel.isOptional());
						sfcService.create(sfcRow);
					}
				}
			}
		}
	}

	/**
	 * Gives status 2 to stored SFCs absent from the response's id list, except those whose
	 * component is in inactiveComponentsIds for this run. For example, SFC 7 missing from the list
	 * but belonging to component 4, which was just marked, keeps its status.
	 */
	private void postProcessSfcs(final MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getSfcIds())) {
			for (final Sfc sfc : sfcService.getSfcs()) {
				boolean isFound = false;
				for (final Integer id : response.getSfcIds()) {
					if (id.intValue() == sfc.getId().intValue()) {
						isFound = true;
						break;
					}
				}
				if (!isFound) {
					final Sfc row = sfcService.getSfc(sfc.getId());
					if ((row != null) && !isExistsInactiveComponentId(row.getComponentId())) {
						row.setSfcStatus(2);
						sfcService.update(row);
					}
				}
			}
		}
	}

	/**
	 * Full rebuild when the flag is set. All rows are deleted, then each response row is recreated
	 * if its compatibility key and system type exist locally. A null list with the flag set leaves
	 * the table empty.
	 */
	private void processComponentToSystemTypeCompatibilities(MetadataResponse metaResponse)
		throws ServiceException {
		if (updateComponentSystemTypes) {
			ComponentCompatibilityKeyService ccKeyService = new ComponentCompatibilityKeyService();
			TypeService tService = new TypeService();
			ComponentSystemTypeCompatibilityService csCompatService = new ComponentSystemTypeCompatibilityService();

			csCompatService.deleteAll();

			if (metaResponse.getComponentSystemTypeCompatibilities() != null) {
				for (ComponentSystemTypeCompatibilityRestModel cscModel : metaResponse
					.getComponentSystemTypeCompatibilities()) {
					ComponentCompatibilityKey ccKey = ccKeyService.getComponentCompatibilityKey(NumericUtils
								.getLong(cscModel.getComponentCompatibilityKeyId()));
					QuotationType sType = tService.getType(NumericUtils.getLong(cscModel.getSystemTypeId()));
					if (ccKey != null && sType != null) {
						ComponentSystemTypeCompatibility csCompat = new ComponentSystemTypeCompatibility(
								NumericUtils.getLong(cscModel.getComponentCompatibilityKeyId()), NumericUtils
									.getLong(cscModel.getSystemTypeId()));
						csCompatService.create(csCompat);
					}
				}
			}
		}
	}

	/**
	 * Same rebuild rule for component-model rows, which also store whether the component is the
	 * default for that model.
	 */
	private void processComponentToModelCompatibilities(MetadataResponse metaResponse)
		throws ServiceException {
		if (updateComponentModels) {
			ComponentCompatibilityKeyService ccKeyService = new ComponentCompatibilityKeyService();
			ModelService mService = new ModelService();
			ComponentModelCompatibilityService cmCompatService = new ComponentModelCompatibilityService();

			cmCompatService.deleteAll();

			if (metaResponse.getComponentModelCompatibilities() != null) {
				for (ComponentModelCompatibilityRestModel cmcModel : metaResponse
					.getComponentModelCompatibilities()) {
					ComponentCompatibilityKey ccKey = ccKeyService.getComponentCompatibilityKey(NumericUtils
								.getLong(cmcModel.getComponentCompatibilityKeyId()));
					Model model = mService.getModel(NumericUtils.getLong(cmcModel.getModelId()));
					if (ccKey != null && model != null) {
						ComponentModelCompatibility cmCompat = new ComponentModelCompatibility(NumericUtils
							.getLong(cmcModel.getComponentCompatibilityKeyId()), NumericUtils.getLong(cmcModel
							.getModelId()), cmcModel.getDefaultForModel());

						cmCompatService.create(cmCompat);
					}
				}
			}
		}
	}

	/**
	 * Same rebuild rule for component pairs. Both compatibility keys must exist locally for the
	 * pair to be stored.
	 */
	private void processComponentToComponentCompatibilities(MetadataResponse metaResponse)
		throws ServiceException {
		if (updateComponentComponents) {
			ComponentCompatibilityKeyService ccKeyService = new ComponentCompatibilityKeyService();
			ComponentComponentCompatibilityService ccCompatService = new ComponentComponentCompatibilityService();

			ccCompatService.deleteAll();

			if (metaResponse.getComponentComponentCompatibilities() != null) {
				for (ComponentComponentCompatibilityRestModel ccModel : metaResponse
					.getComponentComponentCompatibilities()) {
					ComponentCompatibilityKey ccKey1 = ccKeyService.getComponentCompatibilityKey(NumericUtils
								.getLong(ccModel.getComponentCompatibilityKeyId1()));
					ComponentCompatibilityKey ccKey2 = ccKeyService.getComponentCompatibilityKey(NumericUtils
								.getLong(ccModel.getComponentCompatibilityKeyId2()));
					if (ccKey1 != null && ccKey2 != null) {
						ComponentComponentCompatibility cCompat = new ComponentComponentCompatibility(
								NumericUtils.getLong(ccModel.getComponentCompatibilityKeyId1()), NumericUtils
									.getLong(ccModel.getComponentCompatibilityKeyId2()));
						ccCompatService.create(cCompat);
					}
				}
			}
		}
	}

	/**
	 * Creates or updates subsystem group keys by id, skipping keys whose group or subsystem is
	 * unknown locally. Any received key forces the subsystem-subsystem and subsystem-model
	 * rebuilds.
	 */
	private void processSubsystemGroupKeys(MetadataResponse metaResponse) throws ServiceException {
		if (!CollectionUtils.isEmpty(metaResponse.getSubsystemGroupKeys())) {
			updateSubsystemSubsystems = true;
			updateSubsystemModels = true;
			SubsystemService sService = new SubsystemService();
			SubsystemGroupKeyService sgkService = ApplicationContext.getBean(SubsystemGroupKeyService.class);
			for (SubsystemGroupKeyRestModel sgkModel : metaResponse.getSubsystemGroupKeys()) {
				Grouping group = groupService.getGrouping(NumericUtils.getLong(sgkModel.getGroupId()));
				Subsystem subsystem = sService.getSubsystem(NumericUtils.getLong(sgkModel.getSubsystemId()));
				if (group != null && subsystem != null) {
					SubsystemGroupKey sub = sgkService.getSubsystemGroupKey(NumericUtils.getLong(sgkModel
								.getId()));
					if (sub != null) {
						sub.setSubsystemId(NumericUtils.getLong(sgkModel.getSubsystemId()));
						sub.setGroupId(NumericUtils.getLong(sgkModel.getGroupId()));
						sgkService.update(sub);
					}
					else {
						sub = new SubsystemGroupKey(NumericUtils.getLong(sgkModel.getId()), NumericUtils
									.getLong(sgkModel.getSubsystemId()), NumericUtils.getLong(sgkModel
									.getGroupId()));
						sgkService.create(sub);
					}
				}
			}
		}
	}

	/**
	 * Full rebuild of subsystem-subsystem rows with their order number. Each row needs its
	 * subsystem and group key stored locally.
	 */
	private void processSubsystemSubsystems(MetadataResponse metaResponse) throws ServiceException {
		if (updateSubsystemSubsystems) {
			SubsystemService sService = new SubsystemService();
			SubsystemGroupKeyService sgkService = ApplicationContext.getBean(SubsystemGroupKeyService.class);
			SubsystemSubsystemService ssService = ApplicationContext.getBean(SubsystemSubsystemService.class);
			ssService.deleteAll();

			if (metaResponse.getSubsystemSubsystems() != null) {
				for (SubsystemSubsystemRestModel ssModel : metaResponse.getSubsystemSubsystems()) {
					Subsystem subsystem = sService.getSubsystem(NumericUtils.getLong(ssModel.getSubsystemId()));
					SubsystemGroupKey sub = sgkService.getSubsystemGroupKey(NumericUtils.getLong(ssModel
								.getSubsystemGroupKeyId()));
					if (subsystem != null && sub != null) {
						SubsystemSubsystem ss = new SubsystemSubsystem(NumericUtils.getLong(ssModel
									.getSubsystemGroupKeyId()), NumericUtils.getLong(ssModel.getSubsystemId()),
								ssModel.getOrderNumber());
						ssService.create(ss);
					}
				}
			}
		}
	}

	/**
	 * Full rebuild of subsystem-model links. Each link needs its model and subsystem group key
	 * stored locally.
	 */
	private void processSubsystemModelLinks(MetadataResponse metaResponse) throws ServiceException {
		if (updateSubsystemModels) {
			ModelService mService = new ModelService();
			SubsystemGroupKeyService sgkService = ApplicationContext.getBean(SubsystemGroupKeyService.class);
			SubsystemModelLinkService smlService = ApplicationContext
					.getBean(SubsystemModelLinkService.class);
			smlService.deleteAll();
			if (metaResponse.getSubsystemModelLinks() != null) {
				for (SubsystemModelLinkRestModel smlModel : metaResponse.getSubsystemModelLinks()) {
					Model model = mService.getModel(NumericUtils.getLong(smlModel.getModelId()));
					SubsystemGroupKey sub = sgkService.getSubsystemGroupKey(NumericUtils.getLong(smlModel
								.getSubsystemGroupKeyId()));
					if (model != null && sub != null) {
						SubsystemModelLink smKey = new SubsystemModelLink(NumericUtils.getLong(smlModel
									.getSubsystemGroupKeyId()), NumericUtils.getLong(smlModel.getModelId()));
						smlService.create(smKey);
					}
				}
			}
		}
	}   

	/**
	 * Full rebuild of group-to-subsystem rows, keeping the subsystem order. Rows with an unknown
	 * group or subsystem are dropped.
	 */
	private void processGroupsToSubSystems(MetadataResponse metaResponse) throws ServiceException {
		if (updateGroupSubSystems) {
			SubsystemService subsystemService = new SubsystemService();
			Gro2subService g2sService = new Gro2subService();
			g2sService.deleteAll();

			if (metaResponse.getGroup2SubSystems() != null) {
				for (Group2SubSystemRestModel g2sModel : metaResponse.getGroup2SubSystems()) {
					Grouping grouping = groupService.getGrouping(NumericUtils.getLong(g2sModel.getGroupId()));
					Subsystem subsystem = subsystemService.getSubsystem(NumericUtils.getLong(g2sModel
								.getSubSystemId()));
					if (grouping != null && subsystem != null) {
						Gro2sub g2s = new Gro2sub(NumericUtils.getLong(g2sModel.getGroupId()), NumericUtils
							.getLong(g2sModel.getSubSystemId()), g2sModel.getSubSystemOrder());
						g2sService.create(g2s);
					}
				}
			}
		}
	}

	/**
	 * Full rebuild of model-to-group rows, keeping the group order.
	 */
	private void processModelToGroups(MetadataResponse metaResponse) throws ServiceException {
		if (updateModelGroups) {
			ModelService mService = new ModelService();
			Mod2groService m2gService = new Mod2groService();
			m2gService.deleteAll();

			if (metaResponse.getModel2Groups() != null) {
				for (Model2GroupRestModel m2gModel : metaResponse.getModel2Groups()) {
					Model model = mService.getModel(NumericUtils.getLong(m2gModel.getModelId()));
					Grouping group = groupService.getGrouping(NumericUtils.getLong(m2gModel.getGroupId()));
					if (model != null && group != null) {
						Mod2gro m2g = new Mod2gro(NumericUtils.getLong(m2gModel.getModelId()), NumericUtils
							.getLong(m2gModel.getGroupId()), m2gModel.getGroupOrder());
						m2gService.create(m2g);
					}
				}
			}
		}
	}

	/**
	 * Full rebuild of type-to-model rows, keeping the model order. The type and model must both
	 * exist locally.
	 */
	private void processSystemTypesToModels(MetadataResponse metaResponse) throws ServiceException {
		if (updateSystemTypeModels) {
			TypeService tService = new TypeService();
			ModelService mService = new ModelService();
			Typ2modService t2mService = new Typ2modService();
			t2mService.deleteAll();

			if (metaResponse.getType2Models() != null) {
				for (Type2ModelRestModel t2mModel : metaResponse.getType2Models()) {
					QuotationType type = tService.getType(NumericUtils.getLong(t2mModel.getTypeId()));
					Model model = mService.getModel(NumericUtils.getLong(t2mModel.getModelId()));
					if (type != null && model != null) {
						Typ2mod t2m = new Typ2mod(NumericUtils.getLong(t2mModel.getTypeId()), NumericUtils
							.getLong(t2mModel.getModelId()), t2mModel.getModelOrder());
						t2mService.create(t2m);
					}
				}
			}
		}
	}

	/**
	 * Full rebuild of style-to-type rows, keeping the type order.
	 */
	private void processSystemStylesToSystemTypes(MetadataResponse metaResponse) throws ServiceException {
		if (updateSystemStyleSystemTypes) {
			TypeService tService = new TypeService();
			StyleService sService = new StyleService();
			Sty2typService s2tService = new Sty2typService();
			s2tService.deleteAll();

			if (metaResponse.getStyle2Types() != null) {
				for (Style2TypeRestModel s2tModel : metaResponse.getStyle2Types()) {
					QuotationType type = tService.getType(NumericUtils.getLong(s2tModel.getTypeId()));
					QuotationStyle style = sService.getStyle(NumericUtils.getLong(s2tModel.getStyleId()));
					if (type != null && style != null) {
						Sty2typ s2t = new Sty2typ(NumericUtils.getLong(s2tModel.getStyleId()), NumericUtils
							.getLong(s2tModel.getTypeId()), s2tModel.getTypeOrder());
						s2tService.create(s2t);
					}
				}
			}
		}
	}

	/**
	 * Creates or updates parts by id, then replaces each received part's child parts. For an
	 * existing part whose article number changed, it appends old/new lines and finds affected
	 * quotations through the component of an SFC that uses the part.
	 */
	private void processParts(MetadataResponse metaResponse) throws ServiceException {
		if (!CollectionUtils.isEmpty(metaResponse.getParts())) {

			for (PartRestModel partModel : metaResponse.getParts()) {
				Part part = partService.getPart(NumericUtils.getLong(partModel.getId()));
				if (part != null) {
					if (!part.getPartArticleNumber().equalsIgnoreCase(partModel.getArticleNumber())) {
						if (articleNotificationText.isEmpty()) {
							articleNotificationText.append("The following articles have been replaced: \n");
						}
						String oldArticleNumber = part.getPartArticleNumber();
						String oldPartName = part.getName();
						String newArticleNumber = partModel.getArticleNumber();
						String newPartName = Utils.translate(NumericUtils.getLong(partModel
								.getTranslationKeyId()));
						if (!CollectionUtils.isEmpty(metaResponse.getMdTranslations())) {
							for (MdTranslationRestModel translationModel : metaResponse.getMdTranslations()) {
								if (translationModel.getTranslationKeyId().equals(
										partModel.getTranslationKeyId())) {
									newPartName = translationModel.getTranslation();
								}
							}
						}

						articleNotificationText.append("Old Part: ").append(oldArticleNumber).append(' ').append(
								oldPartName).append("\n").append("New Part: ").append(newArticleNumber).append(' ').append(
								newPartName).append("\n");

						// The component for affected quotations comes from the first stored SFC
						// that references this part. compId stays 0 when no SFC does.
						List<Sfc> sfcList = sfcService.getSfcs();
						Long compId = 0L;
						for (Sfc sfc : sfcList) {
							if (sfc.getPartId() != null && sfc.getPartId().equals(part.getPartId())) {
								compId = sfc.getComponentId();
								break;
							}
						}

						for (Asset asset : assets) {
							// Only component-type assets for that one component are considered,
							// each adding a line naming the new part.
							if (asset.getAssetType().equals(Asset.ASSET_TYPE_COMPONENT) && asset.getAssetComponentId().equals(compId)) {
								if (quotationNotificationText.isEmpty()) {
									quotationNotificationText.append("The following quotations are affected: \n");
								}   
								Quotation quotation = quotationService.getStoredQuotation(asset.getAssetParentQuotationId());
								if (quotation != null) {
									Customer customer = customerService.getCustomer(quotation.getCustomerId());
									quotationNotificationText.append("Customer: ");
									if (customer != null && customer.getCustomerName() != null) {
										quotationNotificationText.append(customer.getCustomerName());
									}
									quotationNotificationText.append(", Quotation: ").append(quotation.getQuotationName());
									Grouping grouping = groupService.getGrouping(asset.getGroupId());
									if (grouping != null) {
										quotationNotificationText.append(", Group: ").append(grouping.getName());
									}
									quotationNotificationText.append(", Part: ").append(newPartName).append("\n");
								}
							}
						}
					}

					part.setTranslationKeyId(NumericUtils.getLong(partModel.getTranslationKeyId()));
					part.setPartArticleNumber(partModel.getArticleNumber());
					part.setPartStatus(partModel.getActivityStatusId());
					part.setServiceKit(partModel.isServiceKit());
					part.setAdvisoryTechnicalService(partModel.isAdvisoryTechnicalService());
					part.setAdvisoryContractService(partModel.isAdvisoryContractService());
					part.setDigitalService(partModel.isDigitalService());
					part.setShortName(partModel.getShortName());
					partService.update(part);
				   
				}
				else {
					// New parts are created with 0 in the constructor's fourth argument. Only
					// existing parts go through the article-change check.
					part = new Part(NumericUtils.getLong(partModel.getId()), NumericUtils
						.getLong(partModel.getTranslationKeyId()), partModel.getArticleNumber(), 0, partModel
						.getActivityStatusId(), partModel.isServiceKit(), partModel.isAdvisoryTechnicalService(),
							partModel.isAdvisoryContractService(), partModel.isDigitalService(),
							partModel.getShortName());
					partService.create(part);
				}
				
				// The child list is replaced for every received part, whether it was new or
				// already stored.
				processPartsParts(partModel, part);
			}
		}
	}

	/**
	 * Deletes the part's stored children and creates one row per child entry. Ids are converted
	 * through intValue to long. The child list is iterated without a null check, and an empty list
	 * leaves the part without children.
	 */
	private void processPartsParts(PartRestModel partModel, Part part)
	throws ServiceException {

		partPartService.deleteChildren(part.getPartId());
		for (PartPartRestModel pp : partModel.getChildPartList()) {
			PartPart newPP = new PartPart();
			newPP.setParentPartId((long) pp.getParentPartId().intValue());
			newPP.setChildPartId((long) pp.getChildPartId().intValue());
			newPP.setQuantity(pp.getQuantity());
			partPartService.create(newPP);
		}
	}

	/**
	 * Creates or updates subsystems by id. Any received subsystem forces the group-subsystem,
	 * subsystem-subsystem and subsystem-model rebuilds.
	 */
	private void processSubSystems(MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getSubSystems())) {
			updateGroupSubSystems = true;
			updateSubsystemSubsystems = true;
			updateSubsystemModels = true;
			SubsystemService subsystemService = new SubsystemService();
			for (SubSystemRestModel subsystemModel : response.getSubSystems()) {
				Subsystem subsystem = subsystemService.getSubsystem(NumericUtils.getLong(subsystemModel.getId()));
				if (subsystem != null) {
					subsystem.setTranslationKeyId(NumericUtils.getLong(subsystemModel.getTranslationKeyId()));
					subsystem.setSubsystemDescr(subsystemModel.getDescription());
					subsystem.setSubsystemStatus(subsystemModel.getActivityStatusId());
					subsystem.setAdditionalInformationTranslationKeyId(NumericUtils.getLong(subsystemModel.getAdditionalInformationTranslationKeyId()));
					subsystemService.update(subsystem);
				} else {
					subsystem = new Subsystem(
							NumericUtils.getLong(subsystemModel.getId()),
							NumericUtils.getLong(subsystemModel.getTranslationKeyId()),
							subsystemModel.getDescription(),
							subsystemModel.getActivityStatusId(),
							NumericUtils.getLong(subsystemModel.getAdditionalInformationTranslationKeyId()));
					subsystemService.create(subsystem);
				}
			}
		}
	}

	@Caching(evict = {@CacheEvict(value = "systemStyle", allEntries = true),
			@CacheEvict(value = "systemStyles", allEntries = true)})
	protected void processSystemStyles(MetadataResponse response) throws ServiceException {
		// Any received style forces the style-type and style-animal rebuilds. Existing styles also
		// have their system id replaced.
		if (!CollectionUtils.isEmpty(response.getSystemStyles())) {
			updateSystemStyleSystemTypes = true;
			updateSystemStylesAnimalTypes = true;
			StyleService styleService = new StyleService();
			for (SystemStyleRestModel systemStyleModel : response.getSystemStyles()) {
				QuotationStyle systemStyle = styleService.getStyle(NumericUtils.getLong(systemStyleModel.getId()));
				if (systemStyle != null) {
					systemStyle.setStyleSystemId(NumericUtils.getLong(systemStyleModel.getSystemId()));
					systemStyle.setTranslationKeyId(NumericUtils.getLong(systemStyleModel.getTranslationKeyId()));
					systemStyle.setStyleStatus(systemStyleModel.getActivityStatusId());
					styleService.update(systemStyle);
				} else {
					systemStyle = new QuotationStyle(
							NumericUtils.getLong(systemStyleModel.getId()),
							NumericUtils.getLong(systemStyleModel.getSystemId()),
							NumericUtils.getLong(systemStyleModel.getTranslationKeyId()),
							systemStyleModel.getActivityStatusId());
					styleService.create(systemStyle);
				}
			}
		}
		ApplicationContext.evictCaches("systemStyle", "systemStyles");
	}

	@Caching(evict = {@CacheEvict(value = "systemType", allEntries = true),
			@CacheEvict(value = "systemTypes", allEntries = true)})
	protected void processSystemTypes(MetadataResponse response) throws ServiceException {
		// Any received system type forces the style-type, type-model, component-system-type and
		// type-animal rebuilds.
		if (!CollectionUtils.isEmpty(response.getSystemTypes())) {
			updateSystemStyleSystemTypes = true;
			updateSystemTypeModels = true;
			updateComponentSystemTypes = true;
			updateSystemTypesAnimalTypes = true;
			TypeService systemTypeService = new TypeService();
			for (SystemTypeRestModel typeModel : response.getSystemTypes()) {
				QuotationType systemType = systemTypeService.getType(NumericUtils.getLong(typeModel.getId()));
				if (systemType != null) {
					systemType.setTranslationKeyId(NumericUtils.getLong(typeModel.getTranslationKeyId()));
					systemType.setTypeStatus(typeModel.getActivityStatusId());
					systemTypeService.update(systemType);
				} else {
					systemType = new QuotationType(
							NumericUtils.getLong(typeModel.getId()),
							NumericUtils.getLong(typeModel.getTranslationKeyId()),
							typeModel.getActivityStatusId());
					systemTypeService.create(systemType);
				}
			}
		}
		ApplicationContext.evictCaches("systemType", "systemTypes");
	}

	/**
	 * Creates or updates system parameters by id, with system, measurement unit, order number and
	 * minimum/maximum values.
	 */
	private void processSystemParameters(MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getSystemParameters())) {
			ParamService systemParameterService = new ParamService();
			for (SystemParameterRestModel systemParameterModel : response.getSystemParameters()) {
				Param systemParameter = systemParameterService.getParam(NumericUtils.getLong(systemParameterModel.getId()));
				if (systemParameter != null) {
					systemParameter.setTranslationKeyId(NumericUtils.getLong(systemParameterModel.getTranslationKeyId()));
					systemParameter.setSystemId(NumericUtils.getLong(systemParameterModel.getSystemId()));
					systemParameter.setMeasurementUnitId(NumericUtils.getLong(systemParameterModel.getMeasurementUnitId()));
					systemParameter.setParamOrdnum(systemParameterModel.getOrderNumber());
					systemParameter.setParamMin(systemParameterModel.getMinValue());
					systemParameter.setParamMax(systemParameterModel.getMaxValue());
					systemParameterService.update(systemParameter);
				} else {
					systemParameter = new Param(
							NumericUtils.getLong(systemParameterModel.getId()),
							NumericUtils.getLong(systemParameterModel.getTranslationKeyId()),
							NumericUtils.getLong(systemParameterModel.getSystemId()),
							NumericUtils.getLong(systemParameterModel.getMeasurementUnitId()),
							systemParameterModel.getOrderNumber(),
							systemParameterModel.getMinValue(),
							systemParameterModel.getMaxValue());
					systemParameterService.create(systemParameter);
				}
			}
		}
	}

	/**
	 * Creates or updates systems by id. It runs before parameters and styles, which store a system
	 * id.
	 */
	private void processSystems(MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getSystems())) {
			SystemService systemService = new SystemService();
			for (SystemRestModel systemModel : response.getSystems()) {
				QuotationSystem qsystem = systemService.getSystem(NumericUtils.getLong(systemModel.getId()));
				if (qsystem != null) {
					qsystem.setTranslationKeyId(NumericUtils.getLong(systemModel.getTranslationKeyId()));
					qsystem.setSystemStatus(systemModel.getActivityStatusId());
					systemService.update(qsystem);
				} else {
					qsystem = new QuotationSystem(
							NumericUtils.getLong(systemModel.getId()),
							NumericUtils.getLong(systemModel.getTranslationKeyId()),
							systemModel.getActivityStatusId());
					systemService.create(qsystem);
				}
			}
		}
	}

	/**
	 * Creates or updates service tasks by id. processServiceTypes and processServicePersons run
	 * just before, because each task stores their ids.
	 */
	private void processServiceTasks(MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getServiceTasks())) {
			for (ServiceTaskRestModel serviceTaskModel : response.getServiceTasks()) {
				ServiceTask serviceTask = serviceTaskService.getServiceTask(NumericUtils.getLong(serviceTaskModel.getId()));
				if (serviceTask != null) {
					serviceTask.setServiceTypeId(NumericUtils.getLong(serviceTaskModel.getServiceTypeId()));
					serviceTask.setServicePersonId(NumericUtils.getLong(serviceTaskModel.getServicePersonId()));
					serviceTask.setTranslationKeyId(NumericUtils.getLong(serviceTaskModel.getTranslationKeyId()));
					serviceTask.setServiceTaskStatus(serviceTaskModel.getActivityStatusId());
					serviceTaskService.update(serviceTask);
				} else {
					serviceTask = new ServiceTask(
							NumericUtils.getLong(serviceTaskModel.getId()),
							NumericUtils.getLong(serviceTaskModel.getServiceTypeId()),
							NumericUtils.getLong(serviceTaskModel.getServicePersonId()),
							NumericUtils.getLong(serviceTaskModel.getTranslationKeyId()),
							serviceTaskModel.getActivityStatusId());
					serviceTaskService.create(serviceTask);
				}
			}
		}
	}

	/**
	 * Creates or updates service persons by id with only a translation key.
	 */
	private void processServicePersons(MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getServicePersons())) {
			ServicePersonService servicePersonService = new ServicePersonService();
			for (ServicePersonRestModel serviceModel : response.getServicePersons()) {
				ServicePerson servicePerson = servicePersonService.getServicePerson(NumericUtils.getLong(serviceModel.getId()));
				if (servicePerson != null) {
					servicePerson.setTranslationKeyId(NumericUtils.getLong(serviceModel.getTranslationKeyId()));
					servicePersonService.update(servicePerson);
				} else {
					servicePerson = new ServicePerson(
							NumericUtils.getLong(serviceModel.getId()),
							NumericUtils.getLong(serviceModel.getTranslationKeyId()));
					servicePersonService.create(servicePerson);
				}
			}
		}
	}

	/**
	 * Creates or updates service types by id with translation key and order number.
	 */
	private void processServiceTypes(MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getServiceTypes())) {
			ServiceTypeService serviceTypeService = new ServiceTypeService();
			for (ServiceTypeRestModel serviceModel : response.getServiceTypes()) {
				ServiceType serviceType = serviceTypeService.getServiceType(NumericUtils.getLong(serviceModel.getId()));
				if (serviceType != null) {
					serviceType.setTranslationKeyId(NumericUtils.getLong(serviceModel.getTranslationKeyId()));
					serviceType.setServiceTypeOrder(serviceModel.getOrderNumber());
					serviceTypeService.update(serviceType);
				} else {
					serviceType = new ServiceType(
							NumericUtils.getLong(serviceModel.getId()),
							NumericUtils.getLong(serviceModel.getTranslationKeyId()),
							serviceModel.getOrderNumber());
					serviceTypeService.create(serviceType);
				}
			}
		}
	}

	/**
	 * Creates or updates formula parameters by id. processInstanceKeys runs just before, because
	 * each parameter stores an instance key id.
	 */
	private void processFormulaParameters(MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getFormulaParameters())) {
			FormulaParameterService service = new FormulaParameterService();
			for (FormulaParameterRestModel parameterModel : response.getFormulaParameters()) {
				FormulaParameter parameter = service.getFormulaParameter(NumericUtils.getLong(parameterModel.getId()));
				if (parameter != null) {
					parameter.setName(parameterModel.getName());
					parameter.setParameterKey(parameterModel.getParameter());
					parameter.setInstanceKeyId(NumericUtils.getLong(parameterModel.getInstanceKeyId()));
					service.update(parameter);
				} else {
					parameter = new FormulaParameter(
							NumericUtils.getLong(parameterModel.getId()),
							parameterModel.getName(),
							parameterModel.getParameter(),
							NumericUtils.getLong(parameterModel.getInstanceKeyId()));
					service.create(parameter);
				}
			}
		}
	}

	/**
	 * Creates or updates instance keys by id, each linking a name and key to an entity instance
	 * and entity type.
	 */
	private void processInstanceKeys(MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getInstanceKeys())) {
			InstanceKeyService service = ApplicationContext.getBean(InstanceKeyService.class);
			for (InstanceKeyRestModel instanceKeyModel : response.getInstanceKeys()) {
				InstanceKey instanceKey = service.getInstanceKey(NumericUtils.getLong(instanceKeyModel.getId()));
				if (instanceKey != null) {
					instanceKey.setName(instanceKeyModel.getName());
					instanceKey.setInstanceKey(instanceKeyModel.getInstanceKey());
					instanceKey.setEntityInstanceId(NumericUtils.getLong(instanceKeyModel.getEntityInstanceId()));
					instanceKey.setEntityTypeId(NumericUtils.getLong(instanceKeyModel.getEntityTypeId()));
					service.update(instanceKey);
				} else {
					instanceKey = new InstanceKey(
							NumericUtils.getLong(instanceKeyModel.getId()),
							instanceKeyModel.getName(),
							instanceKeyModel.getInstanceKey(),
							NumericUtils.getLong(instanceKeyModel.getEntityInstanceId()),
							NumericUtils.getLong(instanceKeyModel.getEntityTypeId()));
					service.create(instanceKey);
				}
			}
		}
	}

	@Caching(evict = {@CacheEvict(value = "country", allEntries = true),
			@CacheEvict(value = "allCountries", allEntries = true)})
	protected void processCountries(MetadataResponse response) throws ServiceException {
		// Creates or updates countries with their feature switches. After each write, if the
		// active user's country equals the one just written, the user's reference is replaced by
		// this object, so the session user holds the refreshed country.
		if (!CollectionUtils.isEmpty(response.getCountries())) {
			User activeUser = UserSession.getInstance().getActiveUser();
			CountryService countryService = new CountryService();
			Country country;
			for (CountryRestModel countryModel : response.getCountries()) {
				Long currencyId = NumericUtils.getLong(countryModel.getCurrencyId());
				Long translationKeyId = NumericUtils.getLong(countryModel.getTranslationKeyId());
				Date disableIsaiRenewalUntilDate = countryModel.getDisableIsaiRenewalUntilDate();
				boolean enforceAnimalCompatibility = countryModel.isEnforceAnimalCompatibility();
				boolean enableIsaiRenewalUpgrade = countryModel.isEnableIsaiRenewalUpgrade();
				boolean enableDeviceId = countryModel.isEnableDeviceId();
				boolean cetImport = countryModel.isCetImport();
				boolean enableBatchMilking = countryModel.isEnableBatchMilking();
				boolean editableSapId = countryModel.isEditableSapId();
				Integer defaultDeliveryInterval = countryModel.getDefaultDeliveryInterval();
				boolean showTrafficLight = countryModel.isShowTrafficLight();

				country = countryService.getCountry(NumericUtils.getLong(countryModel.getId()));
				if (country != null) {
					country.setCountryCode(countryModel.getCode());
					country.setCountryFullName(countryModel.getFullName());
					country.setTranslationKeyId(translationKeyId);
					country.setCurrencyId(currencyId);
					country.setEnforceAnimalCompatibility(enforceAnimalCompatibility);
					country.setDisableIsaiRenewalUntilDate(disableIsaiRenewalUntilDate);
					country.setEnableIsaiRenewalUpgrade(enableIsaiRenewalUpgrade);
					country.setEnableDeviceId(enableDeviceId);
					country.setCetImport(cetImport);
					country.setEnableBatchMilking(enableBatchMilking);
					country.setEditableSapId(editableSapId);
					country.setDefaultDeliveryInterval(defaultDeliveryInterval);
					country.setShowTrafficLight(showTrafficLight);
					countryService.update(country);
				} else {
					country = new Country(
							NumericUtils.getLong(countryModel.getId()),
							countryModel.getCode(),
							countryModel.getFullName(),
							translationKeyId,
							currencyId,
							enforceAnimalCompatibility,
							disableIsaiRenewalUntilDate,
							enableIsaiRenewalUpgrade,
							enableDeviceId,
							cetImport,
							enableBatchMilking,
							editableSapId,
							defaultDeliveryInterval,
							showTrafficLight);
					countryService.create(country);
				}
				if (activeUser.getCountry() != null && activeUser.getCountry().equals(country)) {
					activeUser.setCountry(country);
				}
			}
		}
		ApplicationContext.evictCaches("country", "allCountries");
	}

	private void processRegions(MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getRegions())) {
			for (RegionRestModel regionModel : response.getRegions()) {
				Region region = regionService.getRegion(NumericUtils.getLong(regionModel.getId()));
				if (region != null) {
					region.setCountryId(NumericUtils.getLong(regionModel.getCountryId()));
					region.setTranslationKeyId(NumericUtils.getLong(regionModel.getTranslationKeyId()));
					region.setDescription(regionModel.getDescription());
					region.setStatus(regionModel.getStatusId());
					regionService.update(region);
				} else {
					region = new Region(
							NumericUtils.getLong(regionModel.getId()),
							NumericUtils.getLong(regionModel.getCountryId()),
							NumericUtils.getLong(regionModel.getTranslationKeyId()),
							regionModel.getDescription(),
							regionModel.getStatusId());
					regionService.create(region);
				}
			}
		}
	}

	private void processDistricts(MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getDistricts())) {
			for (DistrictRestModel districtModel : response.getDistricts()) {
				District district = districtService.getDistrict(NumericUtils.getLong(districtModel.getId()));
				if (district != null) {
					district.setRegionId(NumericUtils.getLong(districtModel.getRegionId()));
					district.setTranslationKeyId(NumericUtils.getLong(districtModel.getTranslationKeyId()));
					district.setDescription(districtModel.getDescription());
					district.setStatus(districtModel.getStatusId());
					districtService.update(district);
				} else {
					district = new District(
							NumericUtils.getLong(districtModel.getId()),
							NumericUtils.getLong(districtModel.getRegionId()),
							NumericUtils.getLong(districtModel.getTranslationKeyId()),
							districtModel.getDescription(),
							districtModel.getStatusId());
					districtService.create(district);
				}
			}
		}
	}

	/**
	 * Stores every dealership in the response and assigns each in turn to the active user, saving
	 * the user each time. With several entries the last one stays assigned; for example, A then B
	 * gives two user updates and ends with B. A null or empty list changes nothing.
	 */
	private void processDealerships(MetadataResponse response, User activeUser) throws ServiceException {
		if (response.getDealerships() != null) {
			if (!CollectionUtils.isEmpty(response.getDealerships())) {
				DealershipService dealershipService = new DealershipService();
				Dealership dealership;
				for (DealershipRestModel dealershipRestModel : response.getDealerships()) {
					dealership = dealershipService.getDealership(NumericUtils.getLong(dealershipRestModel.getId()));
					if (dealership != null) {
						dealership.setCompanySapId(NumericUtils.getLong(dealershipRestModel.getCompanySapId()));
						dealership.setName(dealershipRestModel.getCompanyName());
						dealership.setCountryId(NumericUtils.getLong(dealershipRestModel.getCountryId()));
						dealershipService.update(dealership);
					} else {
						dealership = new Dealership(
								NumericUtils.getLong(dealershipRestModel.getId()),
								NumericUtils.getLong(dealershipRestModel.getCompanySapId()),
								dealershipRestModel.getCompanyName(),
								NumericUtils.getLong(dealershipRestModel.getCountryId()));
						dealershipService.create(dealership);
					}
					activeUser.setDealershipId(dealership.getId());
					activeUser.setDealership(dealership);
					userService.updateDealership(activeUser);
				}
			}
		}
	}

	/**
	 * Used by processAuthResponse. The remote user's dealership is stored and assigned only if its
	 * country already exists locally. Otherwise the user keeps its current dealership.
	 */
	private void processDealerships(UserRestModel user, User activeUser) throws ServiceException {
		if (user.getDealership() != null) {
			DealershipService dealershipService = new DealershipService();
			CountryService countryService = new CountryService();
			DealershipRestModel dealershipRestModel = user.getDealership();
			Country country = countryService.getCountry(NumericUtils.getLong(dealershipRestModel.getCountryId()));
			if (country != null) {
				Dealership dealership = dealershipService.getDealership(NumericUtils.getLong(dealershipRestModel.getId()));
				if (dealership != null) {
					dealership.setCompanySapId(NumericUtils.getLong(dealershipRestModel.getCompanySapId()));
					dealership.setName(dealershipRestModel.getCompanyName());
					dealership.setCountryId(NumericUtils.getLong(dealershipRestModel.getCountryId()));
					dealershipService.update(dealership);
				} else {
					dealership = new Dealership(
							NumericUtils.getLong(dealershipRestModel.getId()),
							NumericUtils.getLong(dealershipRestModel.getCompanySapId()),
							dealershipRestModel.getCompanyName(),
							NumericUtils.getLong(dealershipRestModel.getCountryId()));
					dealershipService.create(dealership);
				}
				activeUser.setDealershipId(dealership.getId());
				activeUser.setDealership(dealership);
				userService.updateDealership(activeUser);
			}
		}
	}

	/**
	 * The caches are cleared only after the prices are written. A ServiceException or runtime
	 * failure leaves the cached prices in place.
	 */
	@Caching(evict = {
			@CacheEvict(value = "pricesAll", allEntries = true),
			@CacheEvict(value = "pricesByArticle", allEntries = true)
		})
	protected void processCountryPrices(final MetadataResponse response,
			final User activeUser)
			throws ServiceException {
		// An empty or null list returns before the explicit eviction at the end, so the caches are
		// cleared only after prices were written.
		if (CollectionUtils.isEmpty(response.getCountryPrices())) {
			return;
		}
		final CountryPriceService countryPriceService = new CountryPriceService();
		// The currency comes from the active user's country, which must be set beforehand, and it
		// is given to every new price whatever the remote price carries.
		final Currency defaultCurrency = activeUser.getCountry().getCurrency();
		for (final CountryPriceRestModel remoteCountryPrice : response.getCountryPrices()) {
			final Long entityTypeId = NumericUtils.getLong(remoteCountryPrice.getEntityTypeId());
			final java.sql.Timestamp startDate;
			final java.sql.Timestamp endDate;

			Price countryPrice = countryPriceService.getCountryPrice(NumericUtils
					.getLong(remoteCountryPrice.getId()));

			if (remoteCountryPrice.getStartDate() != null) {
				startDate = XMLDateUtils.toTimestamp(remoteCountryPrice.getStartDate());
			} else {
				startDate = null;
			}

			if (remoteCountryPrice.getEndDate() != null) {
				endDate = XMLDateUtils.toTimestamp(remoteCountryPrice.getEndDate());
			} else {
				endDate = null;
			}

			// New prices take all fields. Existing ones change only value, status, hidden flag and
			// dates, keeping id, entity, currency, version and price type.
			if (countryPrice == null) {
				countryPrice = new Price();
				countryPrice.setId(NumericUtils.getLong(remoteCountryPrice.getId()));
				countryPrice.setEntityId(NumericUtils.getLong(remoteCountryPrice
						.getEntityInstanceId()));
				countryPrice.setEntityTypeId(entityTypeId);
				countryPrice.setPriceValue(remoteCountryPrice.getPriceValue());
				countryPrice.setStatusId(NumericUtils.getLong(remoteCountryPrice
						.getStatusId()));
				countryPrice.setHidden(remoteCountryPrice.isHidden());
				countryPrice.setStartDate(startDate);
				countryPrice.setEndDate(endDate);
				// currency is taken from the user's country
				countryPrice.setCurrencyId(defaultCurrency.getCurrencyId());
				countryPrice.setVersion(remoteCountryPrice.getVersion());
				countryPrice.setPriceType(PriceType.COUNTRY_PRICE);

				countryPriceService.create(countryPrice);
			} else {
				countryPrice.setPriceValue(remoteCountryPrice.getPriceValue());
				countryPrice.setStatusId(NumericUtils.getLong(remoteCountryPrice
						.getStatusId()));
				countryPrice.setHidden(remoteCountryPrice.isHidden());
				countryPrice.setStartDate(startDate);
				countryPrice.setEndDate(endDate);

				countryPriceService.update(countryPrice);
			}
		}
		ApplicationContext.evictCaches("pricesAll", "pricesByArticle");
	}

	@Caching(evict = {
			@CacheEvict(value = "allDealerPrices", allEntries = true) 
	})
	protected void processDealerPrices(final MetadataResponse response, 
			final User activeUser) 
			throws ServiceException {
		// Maps each remote dealer price to a Price without an id, using the user's country
		// currency, and passes the whole list to saveDealerPrice in one call. An empty list skips
		// the save but still evicts the cache.
		final List<DealerPriceRestModel> dealerPriceModels = response.getDealerPrices();
		if (!CollectionUtils.isEmpty(dealerPriceModels)) {
			final Currency defaultCurrency = activeUser.getCountry().getCurrency();
			final PriceService priceService = new PriceService();
			final List<Price> importDealerPrices = dealerPriceModels.
																																																							stream().
																																																							map((dealerPriceModel) -> {
																																																								final Price price = new Price();
									price.setEntityId(NumericUtils.getLong(dealerPriceModel.getEntityInstanceId()));
									price.setEntityTypeId(NumericUtils.getLong(dealerPriceModel.getEntityTypeId()));
									price.setCurrencyId(defaultCurrency.getCurrencyId()); // currency is taken from the user's country
									price.setStatusId(NumericUtils.getLong(dealerPriceModel.getStatusId()));
									price.setHidden(dealerPriceModel.isHidden());
									price.setPriceValue(dealerPriceModel.getPriceValue());
									return price;							
																																																							}).
					collect(Collectors.toList());
			priceService.saveDealerPrice(importDealerPrices);
		}
		ApplicationContext.evictCaches("allDealerPrices");
	}

	@Caching(evict = { @CacheEvict(value = "allCustomNotifications", allEntries = true) })
	protected void processCustomNotifications(final MetadataResponse response)
			throws ServiceException {
		// Creates or updates notifications by their notification id. Fields are copied from the
		// rest model by the entity's own update method or constructor.
		final List<CustomNotificationRestModel> customNotificationResponseModels = response.getCustomNotifications();
		if (!CollectionUtils.isEmpty(customNotificationResponseModels)) {
			for (final CustomNotificationRestModel customNotificationResponseModel : customNotificationResponseModels) {
				CustomNotification customNotification = customNotificationService.getByCustomNotificationId(
						NumericUtils.getLong(customNotificationResponseModel.getId()));
				if (customNotification != null) {
					customNotification.update(customNotificationResponseModel);
					customNotificationService.update(customNotification);
				} else {
					customNotification = new CustomNotification(customNotificationResponseModel);
					customNotificationService.create(customNotification);
				}
			}
		}
		ApplicationContext.evictCaches("allCustomNotifications");
	}

	/**
	 * First deletes any stored translation for the same language and key, then creates or updates
	 * by id, so one pair never has two rows. For example, a stored row 5 (language 1, key 10) and
	 * a remote row 7 for the same pair delete 5 and create 7. If the stored row already has id 7,
	 * it is deleted and then created again.
	 */
	private void processMdTranslations(final MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getMdTranslations())) {
			final MdTranslationService translationService = new MdTranslationService();
			for (final MdTranslationRestModel item : response.getMdTranslations()) {
				MdTranslation mdTranslation = translationService.getMdTranslation(
						NumericUtils.getLong(item.getLanguageId()),
						NumericUtils.getLong(item.getTranslationKeyId()));

				if (mdTranslation != null) {
					translationService.delete(mdTranslation.getId());
				}

				mdTranslation = translationService.getMdTranslation(NumericUtils.getLong(item
						.getId()));

				if (mdTranslation != null) {
					mdTranslation.setLanguageId(NumericUtils.getLong(item.getLanguageId()));
					mdTranslation
							.setTranslationKeyId(NumericUtils.getLong(item.getTranslationKeyId()));
					mdTranslation.setTranslationValue(item.getTranslation());

					translationService.update(mdTranslation);
				} else {
					mdTranslation = new MdTranslation(NumericUtils.getLong(item.getId()),
							NumericUtils.getLong(item.getLanguageId()),
							NumericUtils.getLong(item.getTranslationKeyId()),
							item.getTranslation());

					translationService.create(mdTranslation);
				}
			}

			bundleRefreshRequired = true;
		}
	}

	/**
	 * Creates or updates translation keys by id with their entity type id. It runs between
	 * processEntityTypes and postProcessEntityTypes.
	 */
	private void processMdTranslationKeys(final MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getMdTranslationKeys())) {
			final MdTranslationService translationService = new MdTranslationService();
			for (final MdTranslationKeyRestModel item : response.getMdTranslationKeys()) {
				MdTranslationKey mdTranslationKey = translationService
						.getMdTranslationKey(NumericUtils.getLong(item.getId()));

				if (mdTranslationKey != null) {
					mdTranslationKey.setEntityTypeId(NumericUtils.getLong(item.getEntityTypeId()));

					translationService.update(mdTranslationKey);
				} else {
					mdTranslationKey = new MdTranslationKey(NumericUtils.getLong(item.getId()),
							NumericUtils.getLong(item.getEntityTypeId()));

					translationService.create(mdTranslationKey);
				}
			}
		}
	}

	/**
	 * Returns the entity types whose translation key must still be saved. For example, a stored
	 * type with key 10 and a remote key 12 has its name saved now and key 12 set only in memory. A
	 * null remote key leaves the stored one. New types are created with the name only and are
	 * always returned.
	 */
	private List<EntityType> processEntityTypes(final MetadataResponse response) throws ServiceException {
		final List<EntityType> updatableEntityTypes = new ArrayList<EntityType>();
		if (!CollectionUtils.isEmpty(response.getEntityTypes())) {
			for (final EntityTypeRestModel item : response.getEntityTypes()) {
				EntityType entityType = entityTypeService.getEntityType(NumericUtils.getLong(item.getId()));

				if (entityType != null) {
					entityType.setType(item.getName());

					entityTypeService.update(entityType);

					final Long translationKeyId = NumericUtils.getLong(item.getTranslationKeyId());
					if ((translationKeyId != null) && !translationKeyId.equals(entityType.getTranslationKeyId())) {
						entityType.setTranslationKeyId(translationKeyId);
						updatableEntityTypes.add(entityType);
					}
				} else {
					entityType = new EntityType(NumericUtils.getLong(item.getId()), item.getName());

					entityTypeService.create(entityType);
					entityType.setTranslationKeyId(NumericUtils.getLong(item.getTranslationKeyId()));

					updatableEntityTypes.add(entityType);
				}
			}
		}
		return updatableEntityTypes;
	}

	@Caching(evict = {
			@CacheEvict(value = "allLanguages", allEntries = true),
			@CacheEvict(value = "language", allEntries = true) })
	protected void processLanguages(final MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getLanguages())) {
			final LanguageService languageService = new LanguageService();
			for (final LanguageRestModel remoteLanguage : response.getLanguages()) {
				Language language = languageService.getLanguage(NumericUtils.getLong(remoteLanguage
						.getId()));

				if (language != null) {
					language.setTranslationKeyId(NumericUtils.getLong(remoteLanguage
							.getTranslationKeyId()));
					language.setLanguageCode(remoteLanguage.getLanguageCode());

					languageService.update(language);
				} else {
					language = new Language(NumericUtils.getLong(remoteLanguage.getId()),
							NumericUtils.getLong(remoteLanguage.getTranslationKeyId()),
							remoteLanguage.getLanguageCode());

					languageService.create(language);
				}
			}
		}
		ApplicationContext.evictCaches("allLanguages", "language");
	}

	/**
	 * Same delete-then-write as processMdTranslations, but the unique pair is the language id and
	 * the translation key string.
	 */
	private void processUiTranslations(final MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getUiTranslations())) {
			final UiTranslationService uiTranslationService = new UiTranslationService();
			for (final UiTranslationRestModel remoteUiTranslation : response.getUiTranslations()) {
				UiTranslation uiTranslation = uiTranslationService.getUiTranslation(
						NumericUtils.getLong(remoteUiTranslation.getLanguageId()),
						remoteUiTranslation.getTranslationKey());

				if (uiTranslation != null) {
					uiTranslationService.delete(uiTranslation.getId());
				}

				uiTranslation = uiTranslationService.getUiTranslation(NumericUtils
						.getLong(remoteUiTranslation.getId()));

				if (uiTranslation != null) {
					uiTranslation.setLanguageId(NumericUtils.getLong(remoteUiTranslation
							.getLanguageId()));
					uiTranslation.setTranslationKey(remoteUiTranslation.getTranslationKey());
					uiTranslation.setTranslationValue(remoteUiTranslation.getTranslationValue());

					uiTranslationService.update(uiTranslation);
				} else {
					uiTranslation = new UiTranslation(NumericUtils.getLong(remoteUiTranslation
							.getId()),
							NumericUtils.getLong(remoteUiTranslation.getLanguageId()),
							remoteUiTranslation.getTranslationKey(),
							remoteUiTranslation.getTranslationValue());

					uiTranslationService.create(uiTranslation);
				}
			}

			bundleRefreshRequired = true;
		}
	}

	/**
	 * Applies the stored language preference to the session locale and the country's currency,
	 * which may be null, as the active currency. It runs after each successful sync so changes
	 * from the sync take effect. Unlike setupUserEnvironment, it leaves the translation cache as
	 * it is.
	 */
	private void loadApplicationConfigurations(final User activeUser) {
		final UserPreference userPreference = userService.getUserPreference(activeUser);
		if(userPreference.getLanguage() != null) {
			UserSession.getInstance().setActiveLocale(new AsqLocale(userPreference.getLanguage()));
		}
		if (activeUser.getCountry() != null) {
			log.debug("User country is updated to: {}, {}", activeUser.getCountry().getCountryId(),
					activeUser.getCountry().getName());
			final Currency defaultCurrency = activeUser.getCountry().getCurrency();
			UserSession.getInstance().setActiveCurrency(defaultCurrency);
			log.debug("Default currency is updated to: {}, {}", (defaultCurrency == null
					? null
					: defaultCurrency.getCurrencyId()), defaultCurrency == null ? null : defaultCurrency.getName());
		}
	}

	/**
	 * Saves the translation key ids that processEntityTypes set in memory, now that the key rows
	 * exist.
	 */
	private void postProcessEntityTypes(final List<EntityType> updateableEntityTypes) throws ServiceException {
		if (!CollectionUtils.isEmpty(updateableEntityTypes)) {
			for (final EntityType updateableEntityType : updateableEntityTypes) {
				entityTypeService.update(updateableEntityType);
			}
		}
	}

	/**
	 * getBinaryData() is used without a null check. Existing pictures are updated with their
	 * previous file name passed alongside the new content, and new ones are created with the
	 * content.
	 */
	private void processPictures(final MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getBinaryData().getPictures())) {
			final PictureService pictureService = ApplicationContext.getBean(PictureService.class);
			for (final PictureRestModel remotePicture : response.getBinaryData().getPictures()) {
				Picture picture = pictureService.getPicture(NumericUtils.getLong(remotePicture.getId()));

				if (picture != null) {
					final String oldFileName = picture.getFileName();
					picture.setComponentId(NumericUtils.getLong(remotePicture.getComponentId()));
					picture.setFileName(remotePicture.getFileName());
					picture.setPictureSize(remotePicture.getPictureSize());
					picture.setContentType(remotePicture.getContentType());
					picture.setPictureType(NumericUtils.getLong(remotePicture.getPictureType()));
					picture.setPictureActive(NumericUtils.getLong(remotePicture.getPictureActive()));					

					pictureService.update(picture, oldFileName, remotePicture.getPicture());
				} else {
					picture = new Picture(
							NumericUtils.getLong(remotePicture.getId()),
							NumericUtils.getLong(Integer.valueOf(remotePicture.getComponentId())),
							remotePicture.getFileName(), Long.valueOf(remotePicture.getPictureSize()),
							remotePicture.getContentType(),
							NumericUtils.getLong(remotePicture.getPictureType()),
							NumericUtils.getLong(remotePicture.getPictureActive()));


					pictureService.create(picture, remotePicture.getPicture());
				}
			}
		}
	}

	/**
	 * Stores or updates the SFC pictures of the metadata response.
	 *
	 * @param response the metadata response
	 */	
	private void processSfcPictures(final MetadataResponse response) throws ServiceException {
		// Same pattern as processPictures for SFC pictures. A new row is built from the rest model
		// by SfcPicture.valueOf.
		final List<SfcPictureRestModel> sfcPictures = response.getBinaryData().getSfcPictures();
		if (!CollectionUtils.isEmpty(sfcPictures)) {
			for (final SfcPictureRestModel remoteSfcPicture : sfcPictures) {				
				SfcPicture sfcPicture = sfcPictureService.getSfcPicture(NumericUtils.getLong(remoteSfcPicture.getId()));

				if (sfcPicture != null) {					
					final String oldFullFileName = sfcPicture.getPictureFileName();
					sfcPicture.setSfcId(NumericUtils.getLong(remoteSfcPicture.getSfcId()));
					sfcPicture.setFileName(remoteSfcPicture.getFileName());
					sfcPicture.setPictureSize(remoteSfcPicture.getPictureSize());
					sfcPicture.setContentType(remoteSfcPicture.getContentType());
					sfcPicture.setPictureActive(NumericUtils.getLong(remoteSfcPicture.getPictureActive()));

					sfcPictureService.update(sfcPicture, oldFullFileName, remoteSfcPicture.getPicture());
				} else {					
					sfcPicture = SfcPicture.valueOf(remoteSfcPicture);					
					sfcPictureService.create(sfcPicture, remoteSfcPicture.getPicture());
				}				
			}
		}
	}

	/**
	 * Finds licenses by license number. The language code comes from the locally stored language,
	 * and the country code from the active user's country, for both new and updated licenses. New
	 * licenses are built with a null id and the signature converted to a string.
	 */
	private void processLicenses(final MetadataResponse response, final User activeUser) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getBinaryData().getLicenses())) {
			final LicenseService licenseService = ApplicationContext.getBean(LicenseService.class);
			final LanguageService languageService = new LanguageService();

			for (final LicenseRestModel item : response.getBinaryData().getLicenses()) {
				License license = licenseService.getLicense(item.getLicenseNumber());				
				final String languageCode = languageService.getLanguage(NumericUtils.getLong(item.getLanguageId())).getLanguageCode();

				if (license != null) {
					license.setLicenseAnnotation(item.getLicenseAnnotation());
					license.setLicenseNumber(item.getLicenseNumber());
					license.setLicenseSignature(item.getLicenseSignature());
					license.setLanguageCode(languageCode);
					license.setCountryCode(activeUser.getCountry().getCountryCode());


					licenseService.update(license, item.getLicenseContent());
				} else {
					license = LicenseBuilder
							.create()
							.newLicense(null)
							.withAnnotation(item.getLicenseAnnotation())
							.withLicenseType(item.getLicenseType())
							.withSignature(StringUtils.byteArrayToString(item.getLicenseSignature()))
							.withLicenseNumber(item.getLicenseNumber())
							.forLanguageWithCode(languageCode)
							.withCountryWithCode(activeUser.getCountry().getCountryCode()).build();

					licenseService.create(license, item.getLicenseContent());
				}
			}
		}
	}

	/**
	 * Thread.interrupted() clears the interrupt flag while testing it, so a cancellation is
	 * reported once, as this ServiceException. The transactional entry points roll back on that
	 * exception.
	 */
	private void checkIfThreadInterrupted() throws ServiceException {
		if (Thread.interrupted()) {
			throw new ServiceException("Task was cancelled");
		}
	}

	/**
	 * Creates or updates VMS support contract types by id, with translation key and default
	 * contract type.
	 */
	private void processVmsSupportContractTypes(final MetadataResponse response)
			throws ServiceException {
		final List<VmsSupportContractTypeRestModel> vmsSupportContractTypeResponseModels = response.getVmsSupportContractTypes();
		if (!CollectionUtils.isEmpty(vmsSupportContractTypeResponseModels)) {
			for (final VmsSupportContractTypeRestModel vmsSupportContractTypeResponseModel : vmsSupportContractTypeResponseModels) {
				VmsSupportContractType vmsSupportContractType = vmsSupportContractTypeService.getVmsSupportContractType(
						NumericUtils.getLong(vmsSupportContractTypeResponseModel.getId()));
				if (vmsSupportContractType != null) {
					vmsSupportContractType.setTranslationKeyId(
							NumericUtils.getLong(vmsSupportContractTypeResponseModel.getTranslationKeyId()));
					vmsSupportContractType.setDefaultContractType(vmsSupportContractTypeResponseModel.getDefaultContractType());
					vmsSupportContractTypeService.update(vmsSupportContractType);
				} else {
					vmsSupportContractType = new VmsSupportContractType(
							NumericUtils.getLong(vmsSupportContractTypeResponseModel.getId()),
							NumericUtils.getLong(vmsSupportContractTypeResponseModel.getTranslationKeyId()),
							vmsSupportContractTypeResponseModel.getDefaultContractType());
					vmsSupportContractTypeService.create(vmsSupportContractType);
				}
			}
		}
	}

	/**
	 * Same create-or-update as the VMS contract types, for milking support contract types.
	 */
	private void processMilkingSupportContractTypes(final MetadataResponse response)
			throws ServiceException {
		final List<MilkingSupportContractTypeRestModel> milkingSupportContractTypeResponseModels = response.getMilkingSupportContractTypes();
		if (!CollectionUtils.isEmpty(milkingSupportContractTypeResponseModels)) {
			for (final MilkingSupportContractTypeRestModel milkingSupportContractTypeResponseModel : milkingSupportContractTypeResponseModels) {
				MilkingSupportContractType milkingSupportContractType = milkingSupportContractTypeService.getMilkingSupportContractType(
						NumericUtils.getLong(milkingSupportContractTypeResponseModel.getId()));
				if (milkingSupportContractType != null) {
					milkingSupportContractType.setTranslationKeyId(
							NumericUtils.getLong(milkingSupportContractTypeResponseModel.getTranslationKeyId()));
					milkingSupportContractType.setDefaultContractType(milkingSupportContractTypeResponseModel.getDefaultContractType());
					milkingSupportContractTypeService.update(milkingSupportContractType);
				} else {
					milkingSupportContractType = new MilkingSupportContractType(
							NumericUtils.getLong(milkingSupportContractTypeResponseModel.getId()),
							NumericUtils.getLong(milkingSupportContractTypeResponseModel.getTranslationKeyId()),
							milkingSupportContractTypeResponseModel.getDefaultContractType());
					milkingSupportContractTypeService.create(milkingSupportContractType);
				}
			}
		}
	}

	/**
	 * Method used to obtain the GroupConsumableTypes from the MetadataResponse object 
	 * and if these are present then push them to the local database.
	 *
	 * @param response MetadataResponse entity.
	 * @throws com.bralador.asq.client.web.service.ServiceException Exception for the cases when an exception was thrown in invoked remote service call.
	 */
	private void processGroupConsumableTypes(MetadataResponse response) throws ServiceException {
		// Creates a row for every received entry without looking for an existing one. The rows of
		// updated groups were deleted by processGroups earlier in the same run.
		final List<GroupConsumableTypeRestModel> groupConsumableTypes = response.getGroupConsumableTypes();
		if (!CollectionUtils.isEmpty(groupConsumableTypes)) {
			// save new data ...
			for (final GroupConsumableTypeRestModel model: groupConsumableTypes) {
				final GroupConsumableType record = new GroupConsumableType();
				record.setId(NumericUtils.getLong(model.getId()));
				record.setGroupId(NumericUtils.getLong(model.getGroupId()));
				record.setConsumableTypeId(NumericUtils.getLong(model.getConsumableTypeId()));
				record.setSubsystemId(NumericUtils.getLong(model.getSubsystemId()));
				record.setCalculationType(model.getCalculationType());
				record.setMultiplyByInput(model.isMultiplyByInput());
				record.setMeasurementUnitId(NumericUtils.getLong(model.getMeasurementUnitId()));
				record.setConsumptionInterval(model.getConsumptionInterval());
				record.setConsumptionUnit(model.getConsumptionUnit());
				record.setFormula(model.getFormulaStr());

				groupConsumableTypeService.create(record);
			}
		}
	}

	/**
	 * Method aligns the existing liner guide parameters from the local database
	 * with the information received from the server: unknown entries are created,
	 * existing ones are updated.
	 *  
	 * @param response MetadataResponse where the updated liner guide parameters entry is stored 
	 * @throws ServiceException Exception for the cases when an exception was thrown in invoked remote service call.
	 */
	@Caching(evict = { @CacheEvict(value = "allLinerGuideParameters", allEntries = true) })
	protected void processLinerGuideParameters(MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getLinerGuideParameters())) {
			for (final LinerGuideParameterRestModel model: response.getLinerGuideParameters()) {
				LinerGuideParameter record = linerGuideParameterService.getLinerGuideParameter(NumericUtils.getLong(model.getId()));
				if (record == null) {
					record = new LinerGuideParameter(
							NumericUtils.getLong(model.getId()), NumericUtils.getLong(model.getTranslationKeyId()), model.getDescription(),
							model.getParameterType(), model.getValueType());
					linerGuideParameterService.create(record);
				} else {
					record.setTranslationKeyId(NumericUtils.getLong(model.getTranslationKeyId()));
					record.setDescription(model.getDescription());
					record.setParameterType(model.getParameterType());
					record.setValueType(model.getValueType());
					linerGuideParameterService.update(record);
				}
			}
		}
		ApplicationContext.evictCaches("allLinerGuideParameters");
	}

	/**
	 * Method performs the update of "liner guide scores" entries received from the MetadataResponse.
	 * 
	 * @param response MetadataResponse where the liner guide scores entries are stored.
	 * @throws ServiceException Exception for the cases when an exception was thrown in invoked remote service call.
	 */
	@Caching(evict = { @CacheEvict(value = "allLinerGuideScores", allEntries = true) })
	protected void processLinerGuideScores(MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getLinerGuideScores())) {
			for (final LinerGuideScoreRestModel model: response.getLinerGuideScores()) {
				LinerGuideScore record = linerGuideScoreService.getLinerGuideScore(NumericUtils.getLong(model.getId()));
				if (record == null) {
					record = new LinerGuideScore(NumericUtils.getLong(model.getId()),
							NumericUtils.getLong(model.getLinerGuideParameterId()), model.getScore());
					linerGuideScoreService.create(record);
				} else {
					// Only the score changes on an existing row. Its parameter id stays as first
					// stored.
					record.setScore(model.getScore());
					linerGuideScoreService.update(record);
				}
			}
		}
		ApplicationContext.evictCaches("allLinerGuideScores");
	}

	/**
	 * Method performs the parsing of liner parameter values received from MetadataResponse.
	 * If these are not empty then they are stored in local DB.
	 * 
	 * @param response MetadataResponse object where the liner parameter value entries are stored.
	 * @throws ServiceException Exception for the cases when an exception was thrown in invoked remote service call.
	 */
	private void processLinerParameterValues(MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getLinerParameterValues())) {
			for (final LinerParameterValueRestModel model: response.getLinerParameterValues()) {
				LinerParameterValue record = linerParameterValueService.getLinerParameterValue(NumericUtils.getLong(model.getId()));
				if (record == null) {
					record = new LinerParameterValue(NumericUtils.getLong(model.getId()),
							NumericUtils.getLong(model.getConsumableId()), NumericUtils.getLong(model.getLinerGuideParameterId()),
							NumericUtils.getLong(model.getValueParameterId()), model.getValue());
					linerParameterValueService.create(record);
				} else {
					// Existing rows change only the value parameter id and the value. Consumable
					// and parameter ids are fixed when the row is created.
					record.setValueParameterId(NumericUtils.getLong(model.getValueParameterId()));
					record.setValue(model.getValue());
					linerParameterValueService.update(record);
				}
			}
		}
	}

	/**
	 * Method used to obtain the AnimalTypes from the MetadataResponse object and if
	 * these are present then merge them into the local database.
	 * 
	 * @param response MetadataResponse entity.
	 * @throws ServiceException Exception for the cases when an exception was thrown in invoked remote service call.
	 */
	private void processAnimalTypes(MetadataResponse response) throws ServiceException {
		final List<AnimalTypeRestModel> animalTypes = response.getAnimalTypes();
		if (!CollectionUtils.isEmpty(animalTypes)) {
			for (AnimalTypeRestModel model: animalTypes) {
				// Creates or updates animal types by id with description, translation key and
				// default marker. The five animal link processors later require these rows.
				AnimalType record = animalTypeService.getAnimalType(NumericUtils.getLong(model.getId()));
				if (record != null) {
					record.setDescription(model.getDescription());
					record.setTranslationKeyId(NumericUtils.getLong(model.getTranslationKeyId()));
					record.setDefaultAnimalType(model.getDefaultAnimalType());

					animalTypeService.update(record);
				} else {
					record = new AnimalType(NumericUtils.getLong(model.getId()),
							model.getDescription(), NumericUtils.getLong(model.getTranslationKeyId()),
							model.getDefaultAnimalType());

					animalTypeService.create(record);
				}
			}
		}
	}

	/**
	 * Method used to get the new established system styles to animal types relations 
	 * from the MetadataResponse and if these are valid store them in the local database.
	 *
	 * @param response MetadataResponse where the new system styles to animal types relations are found.
	 * @throws ServiceException Exception for the cases when an exception was thrown in invoked remote service call.
	 */
	private void processSystemStylesToAnimalTypes(MetadataResponse response) throws ServiceException {
		if (updateSystemStylesAnimalTypes) {
			final StyleService styleService = new StyleService();
			// The table is cleared whenever the flag is set and rebuilt only from rows whose style
			// and animal type exist. A null list leaves it empty.
			styleAnimalTypeService.deleteStylesAnimalTypes();

			if (response.getStylesAnimals() != null) {
				// collect the styles to animal types relations ...
				for (SystemStyleAnimalTypeRestModel model : response.getStylesAnimals()) {
					final QuotationStyle style = styleService.getStyle(NumericUtils.getLong(model.getSystemStyleId()));
					final AnimalType animalType = animalTypeService.getAnimalType(NumericUtils.getLong(model.getAnimalTypeId()));

					if (style != null && animalType != null) {
						final StyleAnimalType record = new StyleAnimalType(NumericUtils.getLong(model.getSystemStyleId()),
								NumericUtils.getLong(model.getAnimalTypeId()));

						styleAnimalTypeService.create(record);
					}
				}
			}
		}
	}

	/**
	 * Method used to get the new established system types to animal types relations 
	 * from the MetadataResponse and if these are valid store them in the local database.
	 * 
	 * @param response MetadataResponse where the new system types to animal types relations are found.
	 * @throws ServiceException Exception for the cases when an exception was thrown in invoked remote service call.
	 */
	private void processSystemTypesToAnimalTypes(MetadataResponse response) throws ServiceException {
		if (updateSystemTypesAnimalTypes) {
			final TypeService typeService = new TypeService();
			// Same clear-and-rebuild as the style links, checking the system type and the animal
			// type.
			typeAnimalTypeService.deleteTypesAnimalTypes();

			if (response.getTypesAnimals() != null) {
				// collect the types to animal types relations ...
				for (SystemTypeAnimalTypeRestModel model: response.getTypesAnimals()) {
					final QuotationType type = typeService.getType(NumericUtils.getLong(model.getSystemTypeId()));
					final AnimalType animalType = animalTypeService.getAnimalType(NumericUtils.getLong(model.getAnimalTypeId()));

					if (type != null && animalType != null) {
						final TypeAnimalType record = new TypeAnimalType(NumericUtils.getLong(model.getSystemTypeId()),
								NumericUtils.getLong(model.getAnimalTypeId()));

						typeAnimalTypeService.create(record);
					}
				}
			}
		}
	}

	/**
	 * Method build the new models to animal types relations from the MetadataResponse 
	 * entity and if these are valid then replaces their copies in the local database.
	 * 
	 * @param response MetadataResponse where the new models to animal types relations are found.
	 * @throws ServiceException Exception for the cases when an exception was thrown in invoked remote service call.
	 */
	private void processModelsToAnimalTypes(MetadataResponse response) throws ServiceException {
		if (updateModelsAnimalTypes) {
			final ModelService modelService = new ModelService();
			// Same clear-and-rebuild, checking model and animal type. The flag is set by
			// processModels.
			modelAnimalTypeService.deleteModelsAnimalTypes();

			if (response.getModelsAnimals() != null) {
				// collect the models to animal types relations ...
				for (ModelAnimalTypeRestModel model: response.getModelsAnimals()) {
					final Model systemModel = modelService.getModel(NumericUtils.getLong(model.getModelId()));
					final AnimalType animalType = animalTypeService.getAnimalType(NumericUtils.getLong(model.getAnimalTypeId()));

					if (systemModel != null && animalType != null) {
						final ModelAnimalType record = new ModelAnimalType(NumericUtils.getLong(model.getModelId()),
								NumericUtils.getLong(model.getAnimalTypeId()));

						modelAnimalTypeService.create(record);
					}
				}
			}
		}
	}

	/**
	 * Method used to obtain the new components to animal types relations from the MetadataResponse 
	 * and if these are valid it stores them in the local database.
	 * 
	 * @param response MetadataResponse where the new components to animal types relations are found.
	 * @throws ServiceException Exception for the cases when an exception was thrown in invoked remote service call.
	 */
	private void processComponentsToAnimalTypes(MetadataResponse response) throws ServiceException {
		if (updateComponentsAnimalTypes) {
			// Same clear-and-rebuild, checking component and animal type. The flag is set by
			// processComponents.
			componentAnimalTypeService.deleteComponentsAnimalTypes();

			if (response.getComponentsAnimals() != null) {
				// collect the components to animal types relations ...
				for (ComponentAnimalTypeRestModel model: response.getComponentsAnimals()) {
					final Component component = componentService.getComponent(NumericUtils.getLong(model.getComponentId()));
					final AnimalType animalType = animalTypeService.getAnimalType(NumericUtils.getLong(model.getAnimalTypeId()));

					if (component != null && animalType != null) {
						final ComponentAnimalType record = new ComponentAnimalType(NumericUtils.getLong(model.getComponentId()),
								NumericUtils.getLong(model.getAnimalTypeId()));

						componentAnimalTypeService.create(record);
					}
				}
			}
		}
	}

	/**
	 * Method used to obtain the consumables to animal types relations from the 
	 * MetadataResponse and if these are valid then stores them in the local database.
	 * 
	 * @param response MetadataResponse object where the consumable to animal types relations are found.
	 * 
	 * @throws ServiceException Exception for the cases when an exception was thrown in invoked remote service call.
	 */
	private void processConsumablesToAnimalTypes(MetadataResponse response) throws ServiceException {
		if (updateConsumablesAnimalTypes) {
			// Same clear-and-rebuild, checking consumable and animal type. The consumable service
			// is fetched only when a list is present.
			consumableAnimalTypeService.deleteConsumablesAnimalTypes();

			if (response.getConsumablesAnimals() != null) {
				final ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);

				// collect the consumables to animal types relations ...
				for (ConsumableAnimalTypeRestModel model: response.getConsumablesAnimals()) {
					final Consumable consumable = consumableService.getConsumable(NumericUtils.getLong(model.getConsumableId()));
					final AnimalType animalType = animalTypeService.getAnimalType(NumericUtils.getLong(model.getAnimalTypeId()));

					if (consumable != null && animalType != null) {
						final ConsumableAnimalType record = new ConsumableAnimalType(NumericUtils.getLong(model.getConsumableId()),
								NumericUtils.getLong(model.getAnimalTypeId()));

						consumableAnimalTypeService.create(record);
					}
				}
			}
		}
	}

	/**
	 * Method take the post processing actions after the dilution rates synchronization step.
	 * 
	 * @throws ServiceException Exception for the cases when an exception was thrown in invoked remote service call.
	 */
	private void postProcessDilutionRates() throws ServiceException {
		// Called only at the end of syncBusinessData. The flag is set by either dilution-rate
		// processor.
		if (dilutionRatesUpdated) {
			// check if missing the user defined quotations dilution rates...
			quotationDetergentService.updateMissingDilutionRates();
			// check if missing the user defined quotation templates dilutions rates...
			templateDetergentService.updateMissingDilutionRates();
		}
	}

	// tracks the ids of the inactive components found during the sync process ...
	/**
	 * Method used to keep track of an inactive component id found while processing the components data creation and update.
	 * 
	 * @param componentId Long object representing the inactive component unique identifier
	 */
	private void addInactiveComponentId(Long componentId) {
		// Called by postProcessComponents for each component it marks.
		inactiveComponentsIds.add(componentId);
	}

	/**
	 * Method clears the inactive components ids collector.
	 */
	private void clearInactiveComponentsIds() {
		// Called at the start of each business-data update, so only the current run's marks count.
		inactiveComponentsIds.clear();
	}

	/**
	 * Method used to verify if a particular component has or not an inactive status.
	 * 
	 * @param componentId Long instance representing the possible inactive component unique identifier.
	 * 
	 * @return <code>true</code> - the specified component id was located in the inactive components ids collector.
	 */
	private boolean isExistsInactiveComponentId(Long componentId) {
		// Read by postProcessSfcs to spare the SFCs of components marked in this run.
		return inactiveComponentsIds.contains(componentId);
	}


}
