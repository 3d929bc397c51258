/*
 * Keeps the local database in step with a remote user-data service. Public methods send or fetch
 * customers, farms, barns, quotations, snapshots, contracts, events and suppliers through
 * remoteUserDataService, then copy the server's answer into local tables through the injected
 * entity services. Each remote call returns a UserResponse: if it carries an error, the method
 * records it in the caller's ExecutionResult and uploads it through saveError; otherwise it writes
 * local rows and marks the result successful. Loading creates each customer, farm, quotation,
 * visit and snapshot row before the rows nested under it, and deletion clears quotation details
 * before quotations and those before site records. Three lazily filled id sets record which
 * subsystems, components and consumables exist locally, so a quotation row that names an unknown
 * component or consumable first fetches that reference data from the server.
 */
package com.bralador.asq.client.web.service.impl;

import static com.bralador.asq.utils.NumericUtils.getLong;
import static com.bralador.asq.utils.TemporalUtils.asDate;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.enumeration.DetergentUsageTypeEnum;
import com.bralador.asq.client.service.MaintenanceVisitTypeLabourTimeService;
import com.bralador.asq.client.service.PhysicalStateService;
import com.bralador.asq.client.service.TeamService;
import com.bralador.asq.client.service.UserSupplierService;
import com.bralador.asq.client.service.milking.CartridgeService;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.service.milking.ConsumableTypeService;
import com.bralador.asq.client.service.milking.DetergentService;
import com.bralador.asq.client.service.milking.DosageService;
import com.bralador.asq.client.service.milking.FilterService;
import com.bralador.asq.client.service.milking.LinerService;
import com.bralador.asq.client.service.milking.OilService;
import com.bralador.asq.client.service.milking.QuotationDetergentService;
import com.bralador.asq.client.service.milking.QuotationLinerGuideDataService;
import com.bralador.asq.client.service.milking.QuotationLinerGuideHerdStandardDeviationService;
import com.bralador.asq.client.service.milking.TowelService;
import com.bralador.asq.client.service.milking.TubeService;
import com.bralador.asq.client.service.quotation.AdditionalArticleService;
import com.bralador.asq.client.service.quotation.ArgumentService;
import com.bralador.asq.client.service.quotation.AssetService;
import com.bralador.asq.client.service.quotation.AssetVmsService;
import com.bralador.asq.client.service.quotation.ComponentService;
import com.bralador.asq.client.service.quotation.DiscountService;
import com.bralador.asq.client.service.quotation.QuotationAdvisoryContractParameterService;
import com.bralador.asq.client.service.quotation.QuotationAnimalTypeService;
import com.bralador.asq.client.service.quotation.QuotationGroupService;
import com.bralador.asq.client.service.quotation.QuotationPartService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.service.quotation.QuotationSfcService;
import com.bralador.asq.client.service.quotation.QuotationSystemGroupService;
import com.bralador.asq.client.service.quotation.SubsystemService;
import com.bralador.asq.client.service.quotation.VisitService;
import com.bralador.asq.client.service.quotation.VisitTaskService;
import com.bralador.asq.client.service.quotation.VmsInstanceService;
import com.bralador.asq.client.service.site.AddressService;
import com.bralador.asq.client.service.site.BarnService;
import com.bralador.asq.client.service.site.ContactService;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.service.site.FarmService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.service.snapshot.SnapshotAdditionalArticleService;
import com.bralador.asq.client.service.snapshot.SnapshotAdvisoryContractParameterService;
import com.bralador.asq.client.service.snapshot.SnapshotAssetService;
import com.bralador.asq.client.service.snapshot.SnapshotAssetVmsInstanceService;
import com.bralador.asq.client.service.snapshot.SnapshotDetergentService;
import com.bralador.asq.client.service.snapshot.SnapshotDiscountsInterestService;
import com.bralador.asq.client.service.snapshot.SnapshotDosageService;
import com.bralador.asq.client.service.snapshot.SnapshotGroupService;
import com.bralador.asq.client.service.snapshot.SnapshotMaintenanceVisitService;
import com.bralador.asq.client.service.snapshot.SnapshotPartService;
import com.bralador.asq.client.service.snapshot.SnapshotPlantParameterService;
import com.bralador.asq.client.service.snapshot.SnapshotService;
import com.bralador.asq.client.service.snapshot.SnapshotSfcService;
import com.bralador.asq.client.service.snapshot.SnapshotVisitTaskService;
import com.bralador.asq.client.service.snapshot.SnapshotVmsInstanceService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.util.ErrorReportHelper;
import com.bralador.asq.client.web.service.RemoteUserDataService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.entities.AdditionalArticle;
import com.bralador.asq.database.entities.Address;
import com.bralador.asq.database.entities.Argument;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.AssetVmsInstance;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Cartridge;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Contact;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.DiscountInterest;
import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.Filter;
import com.bralador.asq.database.entities.Liner;
import com.bralador.asq.database.entities.MaintenanceVisitTypeLabourTime;
import com.bralador.asq.database.entities.Oil;
import com.bralador.asq.database.entities.PhysicalState;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationAdvisoryContractParameter;
import com.bralador.asq.database.entities.QuotationAnimalType;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.database.entities.QuotationGroup;
import com.bralador.asq.database.entities.QuotationLinerGuideData;
import com.bralador.asq.database.entities.QuotationLinerGuideHerdStandardDeviation;
import com.bralador.asq.database.entities.QuotationPart;
import com.bralador.asq.database.entities.QuotationSfc;
import com.bralador.asq.database.entities.QuotationSystemGroup;
import com.bralador.asq.database.entities.TeamUser;
import com.bralador.asq.database.entities.Towel;
import com.bralador.asq.database.entities.Tube;
import com.bralador.asq.database.entities.UserSupplier;
import com.bralador.asq.database.entities.Visit;
import com.bralador.asq.database.entities.VisitTask;
import com.bralador.asq.database.entities.VmsInstance;
import com.bralador.asq.database.entities.snapshot.Snapshot;
import com.bralador.asq.database.entities.snapshot.SnapshotAdditionalArticle;
import com.bralador.asq.database.entities.snapshot.SnapshotAdvisoryContractParameter;
import com.bralador.asq.database.entities.snapshot.SnapshotAsset;
import com.bralador.asq.database.entities.snapshot.SnapshotAssetVmsInstance;
import com.bralador.asq.database.entities.snapshot.SnapshotDetergent;
import com.bralador.asq.database.entities.snapshot.SnapshotDiscountsInterest;
import com.bralador.asq.database.entities.snapshot.SnapshotDosage;
import com.bralador.asq.database.entities.snapshot.SnapshotGroup;
import com.bralador.asq.database.entities.snapshot.SnapshotMaintenanceVisit;
import com.bralador.asq.database.entities.snapshot.SnapshotPart;
import com.bralador.asq.database.entities.snapshot.SnapshotPlantParameter;
import com.bralador.asq.database.entities.snapshot.SnapshotSfc;
import com.bralador.asq.database.entities.snapshot.SnapshotVisitTask;
import com.bralador.asq.database.entities.snapshot.SnapshotVmsInstance;
import com.bralador.asq.rest.ErrorResponse;
import com.bralador.asq.rest.UserResponse;
import com.bralador.asq.rest.model.UserRestModel;
import com.bralador.asq.rest.model.metadata.ComponentRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableRestModel;
import com.bralador.asq.rest.model.user.AddressRestModel;
import com.bralador.asq.rest.model.user.BarnRestModel;
import com.bralador.asq.rest.model.user.ContactRestModel;
import com.bralador.asq.rest.model.user.CustomerInfoRestModel;
import com.bralador.asq.rest.model.user.CustomerMigrationRestModel;
import com.bralador.asq.rest.model.user.CustomerRestModel;
import com.bralador.asq.rest.model.user.ErrorRestModel;
import com.bralador.asq.rest.model.user.FarmRestModel;
import com.bralador.asq.rest.model.user.LocalEventQueueRestModel;
import com.bralador.asq.rest.model.user.QuotationAdditionalArticleRestModel;
import com.bralador.asq.rest.model.user.QuotationAdvisoryContractParameterRestModel;
import com.bralador.asq.rest.model.user.QuotationAnimalTypeRestModel;
import com.bralador.asq.rest.model.user.QuotationArgumentRestModel;
import com.bralador.asq.rest.model.user.QuotationAssetRestModel;
import com.bralador.asq.rest.model.user.QuotationAssetVmsInstanceRestModel;
import com.bralador.asq.rest.model.user.QuotationDetergentRestModel;
import com.bralador.asq.rest.model.user.QuotationDiscountInterestRestModel;
import com.bralador.asq.rest.model.user.QuotationDosageRestModel;
import com.bralador.asq.rest.model.user.QuotationGroupRestModel;
import com.bralador.asq.rest.model.user.QuotationLinerGuideDataRestModel;
import com.bralador.asq.rest.model.user.QuotationLinerGuideHerdStdevRestModel;
import com.bralador.asq.rest.model.user.QuotationMaintenanceVisitRestModel;
import com.bralador.asq.rest.model.user.QuotationMaintenanceVisitTypeLabourTimeRestModel;
import com.bralador.asq.rest.model.user.QuotationPartRestModel;
import com.bralador.asq.rest.model.user.QuotationRestModel;
import com.bralador.asq.rest.model.user.QuotationSfcRestModel;
import com.bralador.asq.rest.model.user.QuotationSystemGroupRestModel;
import com.bralador.asq.rest.model.user.QuotationUploadContractRestModel;
import com.bralador.asq.rest.model.user.QuotationVisitTaskRestModel;
import com.bralador.asq.rest.model.user.QuotationVmsInstanceRestModel;
import com.bralador.asq.rest.model.user.SnapshotAdditionalArticleRestModel;
import com.bralador.asq.rest.model.user.SnapshotAdvisoryContractParameterRestModel;
import com.bralador.asq.rest.model.user.SnapshotAssetRestModel;
import com.bralador.asq.rest.model.user.SnapshotAssetVmsInstanceRestModel;
import com.bralador.asq.rest.model.user.SnapshotDetergentRestModel;
import com.bralador.asq.rest.model.user.SnapshotDiscountInterestRestModel;
import com.bralador.asq.rest.model.user.SnapshotDosageRestModel;
import com.bralador.asq.rest.model.user.SnapshotGroupRestModel;
import com.bralador.asq.rest.model.user.SnapshotMaintenanceVisitRestModel;
import com.bralador.asq.rest.model.user.SnapshotPartRestModel;
import com.bralador.asq.rest.model.user.SnapshotPlantParameterRestModel;
import com.bralador.asq.rest.model.user.SnapshotRestModel;
import com.bralador.asq.rest.model.user.SnapshotSfcRestModel;
import com.bralador.asq.rest.model.user.SnapshotVisitTaskRestModel;
import com.bralador.asq.rest.model.user.SnapshotVmsInstanceRestModel;
import com.bralador.asq.rest.model.user.UserAccessRestModel;
import com.bralador.asq.rest.model.user.UserSupplierRestModel;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.XMLDateUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as the bean userDataService. No scope annotation is given, so it is a singleton and
 * the three id caches below are shared by every caller. Each public method runs in a transaction
 * limited to 1800 seconds, and rollbackFor adds the checked ServiceException to the unchecked
 * exceptions that Spring already rolls back on. Remote errors are written into ExecutionResult
 * rather than thrown, so on their own they do not roll back local writes made earlier in the same
 * call.
 */
@Service("userDataService")
@Transactional(timeout = 1800, rollbackFor = ServiceException.class)
public class UserDataServiceImpl implements UserDataService {

	private static final Logger LOGGER = LoggerFactory.getLogger(UserDataServiceImpl.class);


	/* Services */

	@Autowired
	private AddressService addressService;
	@Autowired
	private BarnService barnService;
	@Autowired
	private CartridgeService cartridgeService;
	@Autowired
	private ComponentService componentService;
	@Autowired
	private ConsumableService consumableService;
	@Autowired
	private ConsumableTypeService consumableTypeService;
	@Autowired
	private ContactService contactService;
	@Autowired
	private CustomerService customerService;
	@Autowired
	private DetergentService detergentService;
	@Autowired
	private FarmService farmService;
	@Autowired
	private QuotationService quotationService;
	@Autowired
	private AdditionalArticleService quotationAdditionalArticleService;
	@Autowired
	private QuotationAdvisoryContractParameterService quotationAdvisoryContractParameterService;
	@Autowired
	private QuotationAnimalTypeService quotationAnimalTypeService;
	@Autowired
	private ArgumentService quotationArgumentService;
	@Autowired
	private AssetService quotationAssetService;
	@Autowired
	private AssetVmsService quotationAssetVmsInstanceService;
	@Autowired
	private QuotationDetergentService quotationDetergentService;
	@Autowired
	private DiscountService quotationDiscountInterestService;
	@Autowired
	private DosageService quotationDosageService;
	@Autowired
	private QuotationGroupService quotationGroupService;
	@Autowired
	private QuotationLinerGuideDataService quotationLinerGuideDataService;
	@Autowired
	private QuotationLinerGuideHerdStandardDeviationService quotationLinerGuideHerdStdevService;
	/**
	 * Typed as VisitService. createQuotationMaintenanceVisit stores quotation Visit rows through
	 * it, deleteCustomer removes them per customer, and adjustSequences adjusts its sequence.
	 */
	@Autowired
	private VisitService quotationMaintenanceVisitService;
	@Autowired
	private MaintenanceVisitTypeLabourTimeService quotationMaintenanceVisitTypeLabourTimeService;
	@Autowired
	private QuotationPartService quotationPartService;
	@Autowired
	private QuotationSfcService quotationSfcService;
	@Autowired
	private VisitTaskService quotationVisitTaskService;
	@Autowired
	private VmsInstanceService quotationVmsInstanceService;
	@Autowired
	private QuotationSystemGroupService quotationSystemGroupService;
	@Autowired
	private SnapshotService snapshotService;
	@Autowired
	private SnapshotAdditionalArticleService snapshotAdditionalArticleService;
	@Autowired
	private SnapshotAdvisoryContractParameterService snapshotAdvisoryContractParameterService;
	@Autowired
	private SnapshotAssetService snapshotAssetService;
	@Autowired
	private SnapshotAssetVmsInstanceService snapshotAssetVmsInstanceService;
	@Autowired
	private SnapshotDetergentService snapshotDetergentService;
	@Autowired
	private SnapshotDiscountsInterestService snapshotDiscountInterestService;
	@Autowired
	private SnapshotDosageService snapshotDosageService;
	@Autowired
	private SnapshotGroupService snapshotGroupService;
	@Autowired
	private SnapshotMaintenanceVisitService snapshotMaintenanceVisitService;
	@Autowired
	private SnapshotPartService snapshotPartService;
	@Autowired
	private SnapshotPlantParameterService snapshotPlantParameterService;
	@Autowired
	private SnapshotSfcService snapshotSfcService;
	@Autowired
	private SnapshotVisitTaskService snapshotVisitTaskService;
	@Autowired
	private SnapshotVmsInstanceService snapshotVmsInstanceService;
	/**
	 * Most public methods start with one call through this service and then branch on whether the
	 * UserResponse carries an error. restoreCustomer, the cleanup and delete methods and
	 * adjustSequences write only locally, although restoreCustomer reaches the server indirectly
	 * through loadQuotations.
	 */
	@Autowired
	private RemoteUserDataService remoteUserDataService;
	@Autowired
	private SiteService siteService;
	@Autowired
	private TeamService teamService;
	@Autowired
	private TowelService towelService;
	/**
	 * Injected as the concrete LocalDataSyncServiceImpl. It is used only for fillSupplierData:
	 * with the server's reply in saveUserSuppliers, and with each team member's suppliers in
	 * loadTeamCustomers.
	 */
	@Autowired
	private LocalDataSyncServiceImpl localDataSyncService;
	/**
	 * Used only by the supplier resolution helpers, to test whether a supplier id exists locally
	 * and to list a user's suppliers.
	 */
	@Autowired
	private UserSupplierService userSupplierService;


	/**
	 * Lazy cache of subsystem ids that exist locally, filled by getSystemSubsystems on first use
	 * while it is empty. Nothing in this class adds a fetched subsystem, so an unknown subsystem
	 * id stays unknown. Asset and component references to such an id are set to null instead of
	 * being loaded.
	 */
	private final Set<Integer> subsystems = new HashSet<>();
	/**
	 * Lazy cache of locally stored component ids. It is filled from componentService while empty
	 * and extended by loadComponent after each fetched component, so a second asset, part or task
	 * with the same component id does not fetch it again.
	 */
	private final Set<Integer> components = new HashSet<>();
	/**
	 * Lazy cache of locally stored consumable ids, kept like the component cache. loadConsumable
	 * adds each id it creates, and detergent ids are checked against this same set.
	 */
	private final Set<Integer> consumables = new HashSet<>();


	@Override
	public List<CustomerMigrationRestModel> verifyDataMigration(final ExecutionResult result, final List<CustomerMigrationRestModel> customers)
			throws ServiceException {
		LOGGER.debug("verifyDataMigration({}, {})", result, customers.size());
		// The list stays empty when the server reports an error, so the caller gets an empty list
		// rather than null and must check result to tell failure from "none migrated".
		final List<CustomerMigrationRestModel> migrated = new ArrayList<>();
		// The server decides which of the given customers count as migrated. This method writes
		// nothing locally.
		final UserResponse response = remoteUserDataService.checkDataMigration(customers);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			migrated.addAll(response.getMigration());
			LOGGER.debug("verifyDataMigration({})", migrated.size());
			result.setSuccessful(true);
		}
		return migrated;
	}


	@Override
	public void loadCustomer(final ExecutionResult result, final Integer customerId) throws ServiceException {
		LOGGER.debug("loadCustomer({}, {}}", result, customerId);
		final UserResponse response = remoteUserDataService.getCustomer(customerId);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			// An empty customer list still counts as success, and nothing is deleted or created.
			// Only the first customer is used, even if the server returns more.
			if (!response.getCustomers().isEmpty()) {
				final CustomerRestModel customer = response.getCustomers().getFirst();
				// full=true removes every local customer whose transfer id equals this server id,
				// together with its sites and quotations. The old copy is therefore replaced by
				// the insert below rather than duplicated.
				deleteCustomer(getLong(customer.getId()), true);
				// withDetails=true makes createCustomer clear the id caches and call
				// loadQuotations. That is a second remote request, and it reports any error into
				// the same result.
				createCustomer(result, customer, true);
				// Session customer info is refreshed only after the customer rows have been
				// written.
				updateCustomerInfo(response.getSystemInfo());
			}
			result.setSuccessful(true);
		}
	}


	@Override
	public void loadCustomers(final ExecutionResult result, final List<Integer> customerIds) throws ServiceException {
		LOGGER.debug("loadCustomer({}, {}}", result, customerIds.stream().map(Object::toString).collect(Collectors.joining(", ")));
		final UserResponse response = remoteUserDataService.getCustomers(customerIds);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			if (!response.getCustomers().isEmpty()) {
				// Each customer is replaced in turn, delete first and then create with its
				// quotations. A ServiceException from any step propagates out of this
				// transactional method, which rolls back what was written so far.
				for (final CustomerRestModel customer : response.getCustomers()) {
					deleteCustomer(getLong(customer.getId()), true);
					createCustomer(result, customer, true);
				}
				// Customer info is applied once after the loop, not per customer.
				updateCustomerInfo(response.getSystemInfo());
			}
			result.setSuccessful(true);
		}
	}


	@Override
	public void loadCustomers(final ExecutionResult result) throws ServiceException {
		LOGGER.debug("loadCustomers({})", result);
		// Unlike loadCustomer, nothing local is deleted before the inserts, and no quotations are
		// loaded.
		final UserResponse response = remoteUserDataService.getCustomers();
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			/* Without details (quotations) */
			createCustomers(result, response, false);
			updateCustomerInfo(response.getSystemInfo());
			result.setSuccessful(true);
		}
	}


	@Override
	public void loadTeamCustomers(final ExecutionResult result) throws ServiceException {
		LOGGER.debug("loadTeamCustomers({})", result);
		/* First cleanup team user's data */
		cleanupTeamData(true);
		/* Then load selected team user's data */
		final UserResponse response = remoteUserDataService.getTeamCustomers();
		/* Remove TeamUser data only if result is not empty */
		if (!CollectionUtils.isEmpty(response.getCustomers())) {
			// The cleanupTeamData(true) call above removes the customers of every other team
			// member. This second pass with false removes the current user's own customers, but
			// only when the server sent at least one customer, so an empty team result leaves the
			// user's local data alone. It runs before the error check, so only the customer list
			// decides it.
			cleanupTeamData(false);
		}
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			/* Without details (quotations) */
			createCustomers(result, response, false);
			// The team's customers are created without quotations, after which customer info and
			// every member's suppliers are stored.
			updateCustomerInfo(response.getSystemInfo());
			/* Update suppliers */
			updateSuppliers(response.getMembers());
			result.setSuccessful(true);
		}
	}


	@Override
	public void loadQuotation(final ExecutionResult result, final Integer quotationId) throws ServiceException {
		LOGGER.debug("loadQuotation({}, {})", result, quotationId);
		final UserResponse response = remoteUserDataService.getQuotation(quotationId);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			// Follows the same steps as createQuotations: the quotation row first, then each
			// detail list in a fixed order, then snapshots. Creating assets, parts, visit tasks
			// and detergents may fetch missing components or consumables from the server along the
			// way. Nothing local is deleted first.
			for (final QuotationRestModel quotation : response.getQuotations()) {
				createQuotation(quotation);
				for (final QuotationVmsInstanceRestModel model : quotation.getVmsInstances()) {
					createQuotationVmsInstance(model);
				}
				for (final QuotationAdditionalArticleRestModel model : quotation.getAdditionalArticles()) {
					createQuotationAdditionalArticle(model);
				}
				for (final QuotationAdvisoryContractParameterRestModel model : quotation.getAdvisoryContractParameters()) {
					createQuotationAdvisoryContractParameter(model);
				}
				for (final QuotationAnimalTypeRestModel model : quotation.getAnimalTypes()) {
					createQuotationAnimalType(model);
				}
				for (final QuotationArgumentRestModel model : quotation.getArguments()) {
					createQuotationArgument(model);
				}
				for (final QuotationAssetRestModel model : quotation.getAssets()) {
					createQuotationAsset(model);
				}
				for (final QuotationAssetVmsInstanceRestModel model : quotation.getAssetVmsInstances()) {
					createQuotationAssetVmsInstance(model);
				}
				for (final QuotationDetergentRestModel model : quotation.getDetergents()) {
					createQuotationDetergent(model);
				}
				for (final QuotationDiscountInterestRestModel model : quotation.getDiscountInterests()) {
					createQuotationDiscountInterest(model);
				}
				for (final QuotationDosageRestModel model : quotation.getDosages()) {
					createQuotationDosage(model);
				}
				for (final QuotationGroupRestModel model : quotation.getGroups()) {
					createQuotationGroup(model);
				}
				for (final QuotationLinerGuideDataRestModel model : quotation.getLinerGuideData()) {
					createQuotationLinerGuideData(model);
				}
				for (final QuotationLinerGuideHerdStdevRestModel model : quotation.getLinerGuideHerdStdevs()) {
					createQuotationLinerGuideHerdStdev(model);
				}
				for (final QuotationMaintenanceVisitRestModel model : quotation.getMaintenanceVisits()) {
					createQuotationMaintenanceVisit(model);
				}
				for (final QuotationMaintenanceVisitTypeLabourTimeRestModel model : quotation.getMaintenanceVisitTypeLabourTimes()) {
					createQuotationMaintenanceVisitTypeLabourTime(model);
				}
				for (final QuotationPartRestModel model : quotation.getParts()) {
					createQuotationPart(model);
				}
				for (final QuotationSfcRestModel model : quotation.getSfcs()) {
					createQuotationSfc(model);
				}
				// Snapshots come last. Their supplier fallback reads the local customer row
				// through resolveUserId, so that customer should already be stored.
				loadSnapshots(quotation);
			}
			result.setSuccessful(true);
		}
	}


	@Override
	public void loadQuotations(final ExecutionResult result, final Integer customerId) throws ServiceException {
		LOGGER.debug("loadQuotations({}, {})", result, customerId);
		final List<Integer> customers = new ArrayList<>();
		// The id is wrapped in a one-element list so both overloads share one remote request.
		customers.add(customerId);
		loadQuotations(result, customers);
	}


	@Override
	public void loadQuotations(final ExecutionResult result, final List<Integer> customers) throws ServiceException {
		LOGGER.debug("loadQuotations({}, {})", result, customers);
		final UserResponse response = remoteUserDataService.getQuotations(customers);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			// Inserts without removing existing local quotations of these customers.
			// createCustomer reaches this only after loadCustomer or restoreCustomer has deleted
			// the old copy.
			createQuotations(response.getQuotations());
			result.setSuccessful(true);
		}
	}


	@Override
	public void saveCustomer(final ExecutionResult result, final CustomerRestModel customer) throws ServiceException {
		LOGGER.debug("saveCustomer({}, {})", result, customer.getId());
		final UserResponse response = remoteUserDataService.saveCustomer(customer);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			// The saved customer is read from the first list element. List.getFirst throws
			// NoSuchElementException if that list is empty.
			final CustomerRestModel updatedCustomer = response.getCustomers().getFirst();
			LOGGER.debug("saveCustomer({})", updatedCustomer.getId());
			// Only a customer whose model has no transfer id, as NumericUtils.isEmpty judges it,
			// is linked. The server's id is passed first and the local id second. A customer that
			// already has a transfer id is not relinked on later saves.
			if (NumericUtils.isEmpty(customer.getTransferId())) {
				customerService.updateTransferId(getLong(updatedCustomer.getId()), getLong(customer.getId()));
				// Address ids are linked only when both the sent and the returned customer carry
				// an address. If either side lacks one, the step is skipped.
				if (customer.getAddress() != null && updatedCustomer.getAddress() != null) {
					addressService.updateTransferId(getLong(updatedCustomer.getAddress().getId()), getLong(customer.getAddress().getId()));
				}
			}
			result.setSuccessful(true);
		}
	}


	@Override
	public void saveFarm(final ExecutionResult result, final Integer customerId, final FarmRestModel farm) throws ServiceException {
		LOGGER.debug("saveFarm({}, {}, {})", result, customerId, farm.getId());
		final UserResponse response = remoteUserDataService.saveFarm(customerId, farm);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			final FarmRestModel updatedFarm = response.getFarms().getFirst();
			LOGGER.debug("saveFarm({})", updatedFarm.getId());
			// Uses the same linking rule as saveCustomer, applied to the farm and its address.
			// customerId is only sent to the server.
			if (NumericUtils.isEmpty(farm.getTransferId())) {
				farmService.updateTransferId(getLong(updatedFarm.getId()), getLong(farm.getId()));
				if (farm.getAddress() != null && updatedFarm.getAddress() != null) {
					addressService.updateTransferId(getLong(updatedFarm.getAddress().getId()), getLong(farm.getAddress().getId()));
				}
			}
			result.setSuccessful(true);
		}
	}


	@Override
	public void saveBarn(final ExecutionResult result, final Integer farmId, final BarnRestModel barn) throws ServiceException {
		LOGGER.debug("saveBarn({}, {}, {})", result, farmId, barn.getId());
		final UserResponse response = remoteUserDataService.saveBarn(farmId, barn);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			final BarnRestModel updatedBarn = response.getBarns().getFirst();
			LOGGER.debug("saveBarn({})", updatedBarn.getId());
			// Uses the same linking rule as saveCustomer, applied to the barn and its address.
			// farmId is only sent to the server.
			if (NumericUtils.isEmpty(barn.getTransferId())) {
				barnService.updateTransferId(getLong(updatedBarn.getId()), getLong(barn.getId()));
				if (barn.getAddress() != null && updatedBarn.getAddress() != null) {
					addressService.updateTransferId(getLong(updatedBarn.getAddress().getId()), getLong(barn.getAddress().getId()));
				}
			}
			result.setSuccessful(true);
		}
	}


	@Override
	public void saveQuotation(final ExecutionResult result, final Integer customerId, final QuotationRestModel quotation, final Integer originalQuotationId)
			throws ServiceException {
		LOGGER.debug("saveQuotation({}, {}, {}, {})", result, customerId, quotation.getId(), originalQuotationId);
		final UserResponse response = remoteUserDataService.saveQuotation(customerId, quotation, originalQuotationId);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			final QuotationRestModel updatedQuotation = response.getQuotations().getFirst();
			LOGGER.debug("saveQuotation({})", updatedQuotation.getId());
			// Links the quotation only if its model has no transfer id yet. The server's id is
			// passed first and the local id second.
			if (NumericUtils.isEmpty(quotation.getTransferId())) {
				quotationService.updateTransferId(getLong(updatedQuotation.getId()), getLong(quotation.getId()));
			}
			// The system group is linked separately from the quotation. This runs even when the
			// quotation already had a transfer id, provided the group has none and both the sent
			// and the returned quotation carry a group.
			if (quotation.getQuotationSystemGroup() != null && updatedQuotation.getQuotationSystemGroup() != null
					&& NumericUtils.isEmpty(quotation.getQuotationSystemGroup().getTransferId())) {
				quotationSystemGroupService.updateTransferId(
						getLong(updatedQuotation.getQuotationSystemGroup().getId()),
						getLong(quotation.getQuotationSystemGroup().getId()));
			}
			// Runs on every successful save. The reference number is taken from the server's copy
			// and written to the row keyed by the local quotation id.
			quotationService.updateSystemReferenceNumber(getLong(quotation.getId()), updatedQuotation.getSystemReferenceNumber());

			updateCustomerInfo(response.getSystemInfo());

			result.setSuccessful(true);
		}
	}


	@Override
	public void saveQuotationSystemGroup(final ExecutionResult result, final Integer customerId, final QuotationSystemGroupRestModel quotationSystemGroup)
			throws ServiceException {
		LOGGER.debug("saveQuotationSystemGroup({}, {}, {})", result, customerId, quotationSystemGroup.getId());
		final UserResponse response = remoteUserDataService.saveQuotationSystemGroup(customerId, quotationSystemGroup);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			// Here the saved group comes back in a single field rather than as a list.
			final QuotationSystemGroupRestModel updatedQuotationSystemGroup = response.getQuotationSystemGroup();
			LOGGER.debug("saveQuotationSystemGroup({})", updatedQuotationSystemGroup.getId());
			// Same rule as the other save methods: link only while the sent group has no transfer
			// id, passing the server id first.
			if (NumericUtils.isEmpty(quotationSystemGroup.getTransferId())) {
				quotationSystemGroupService.updateTransferId(getLong(updatedQuotationSystemGroup.getId()), getLong(quotationSystemGroup.getId()));
			}
			result.setSuccessful(true);
		}
	}


	@Override
	public void saveSnapshot(final ExecutionResult result, final Integer quotationId, final SnapshotRestModel snapshot) throws ServiceException {
		LOGGER.debug("saveSnapshot({}, {}, {})", result, quotationId, snapshot.getId());
		final UserResponse response = remoteUserDataService.saveSnapshot(quotationId, snapshot);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			// The saved snapshot comes back in a single field. It is linked to the local snapshot
			// id only while the sent model has no transfer id.
			final SnapshotRestModel updatedSnapshot = response.getSnapshot();
			LOGGER.debug("saveSnapshot({})", updatedSnapshot.getId());
			if (NumericUtils.isEmpty(snapshot.getTransferId())) {
				snapshotService.updateTransferId(getLong(updatedSnapshot.getId()), getLong(snapshot.getId()));
			}
			result.setSuccessful(true);
		}
	}


	@Override
	public void removeCustomer(final ExecutionResult result, final CustomerRestModel customer) throws ServiceException {
		LOGGER.debug("removeCustomer({}, {})", result, customer.getId());
		final UserResponse response = remoteUserDataService.removeCustomer(customer);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			// The returned customer is used only for the log. No local row is deleted and session
			// customer info is not refreshed, unlike in removeFarm and removeBarn.
			final CustomerRestModel updatedCustomer = response.getCustomers().getFirst();
			LOGGER.debug("removeCustomer({})", updatedCustomer.getId());
			result.setSuccessful(true);
		}
	}


	@Override
	public void removeFarm(final ExecutionResult result, final FarmRestModel farm) throws ServiceException {
		LOGGER.debug("removeFarm({}, {})", result, farm.getId());
		final UserResponse response = remoteUserDataService.removeFarm(farm);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			final FarmRestModel updatedFarm = response.getFarms().getFirst();
			LOGGER.debug("removeFarm({})", updatedFarm.getId());
			// Session customer info is the only local state that changes here. The farm's local
			// rows are not deleted by this method.
			updateCustomerInfo(response.getSystemInfo());
			result.setSuccessful(true);
		}
	}


	@Override
	public void removeBarn(final ExecutionResult result, final BarnRestModel barn) throws ServiceException {
		LOGGER.debug("removeBarn({}, {})", result, barn.getId());
		final UserResponse response = remoteUserDataService.removeBarn(barn);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			final BarnRestModel updatedBarn = response.getBarns().getFirst();
			LOGGER.debug("removeBarn({})", updatedBarn.getId());
			// Session customer info is the only local state that changes here. The barn's local
			// rows are not deleted.
			updateCustomerInfo(response.getSystemInfo());
			result.setSuccessful(true);
		}
	}


	@Override
	public void removeQuotationSystemGroup(final ExecutionResult result, final QuotationSystemGroupRestModel quotationSystemGroup) throws ServiceException {
		LOGGER.debug("removeQuotationSystemGroup({}, {})", result, quotationSystemGroup.getId());
		final UserResponse response = remoteUserDataService.removeQuotationSystemGroup(quotationSystemGroup);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			result.setSuccessful(true);
		}
	}


	@Override
	public void importCustomers(final ExecutionResult result, final List<CustomerRestModel> customers) throws ServiceException {
		LOGGER.debug("importCustomers({})", result);
		final UserResponse response = remoteUserDataService.importCustomers(customers);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			// Both arguments of each updateTransferId call come from the server's reply: its id
			// first and its transfer id second, the same order the save methods use. The walk
			// covers customers, their farms, those farms' barns and each address present.
			// Contacts, system groups and quotations are not relinked here.
			for (final CustomerRestModel customer : response.getCustomers()) {
				LOGGER.debug("importCustomers(customer: {}, {})", customer.getTransferId(), customer.getId());
				customerService.updateTransferId(getLong(customer.getId()), getLong(customer.getTransferId()));
				if (customer.getAddress() != null) {
					addressService.updateTransferId(getLong(customer.getAddress().getId()), getLong(customer.getAddress().getTransferId()));
				}
				for (final FarmRestModel farm : customer.getFarms()) {
					LOGGER.debug("importCustomers(farm: {}, {})", farm.getTransferId(), farm.getId());
					farmService.updateTransferId(getLong(farm.getId()), getLong(farm.getTransferId()));
					if (farm.getAddress() != null) {
						addressService.updateTransferId(getLong(farm.getAddress().getId()), getLong(farm.getAddress().getTransferId()));
					}
					for (final BarnRestModel barn : farm.getBarns()) {
						LOGGER.debug("importCustomers(barn: {}, {})", barn.getTransferId(), barn.getId());
						barnService.updateTransferId(getLong(barn.getId()), getLong(barn.getTransferId()));
						if (barn.getAddress() != null) {
							addressService.updateTransferId(getLong(barn.getAddress().getId()), getLong(barn.getAddress().getTransferId()));
						}
					}
				}
			}
			result.setSuccessful(true);
		}
	}


	@Override
	public void moveCustomer(final ExecutionResult result, final CustomerRestModel customer, final Integer ownerId) throws ServiceException {
		LOGGER.debug("moveCustomer({}, {}, {})", result, customer.getId(), ownerId);
		final UserResponse response = remoteUserDataService.moveCustomer(customer, ownerId);
		if (response.getError() != null) {
			reportError(result, response.getError());
			/* Follow owner changes */
			updateCustomerInfo(response.getSystemInfo());
		}
		else {
			result.setSuccessful(true);
		}
	}


	@Override
	public void moveCustomers(final ExecutionResult result, final List<CustomerRestModel> customers, final Integer ownerId) throws ServiceException {
		// The comma-separated id list exists only for the debug log. A null id in the list would
		// throw NullPointerException here, before any remote call.
		final String customerIdsStr = customers.stream().map(CustomerRestModel::getId).map(Object::toString).collect(Collectors.joining(", "));
		LOGGER.debug("moveCustomers({}, {}, {})", result, customerIdsStr, ownerId);
		final UserResponse response = remoteUserDataService.moveCustomers(customers, ownerId);
		if (response.getError() != null) {
			reportError(result, response.getError());
			/* Follow owner changes */
			updateCustomerInfo(response.getSystemInfo());
		}
		else {
			result.setSuccessful(true);
		}
	}


	@Override
	public List<CustomerRestModel> getBackups(final ExecutionResult result) throws ServiceException {
		LOGGER.debug("getBackups({})", result);
		final UserResponse response = remoteUserDataService.getBackups();
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			result.setSuccessful(true);
		}
		// The customer list is returned from both branches, so callers tell a failure from an
		// empty backup list through result.
		return response.getCustomers();
	}


	@Override
	public void backupCustomers(final ExecutionResult result, final List<Integer> customers) throws ServiceException {
		LOGGER.debug("backupCustomers({}, {})", result, customers);
		final UserResponse response = remoteUserDataService.backupCustomers(customers);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			result.setSuccessful(true);
		}
	}


	@Override
	public List<CustomerRestModel> restoreCustomers(final ExecutionResult result, final List<Integer> backups) throws ServiceException {
		LOGGER.debug("restoreCustomers({}, {})", result, backups);
		final UserResponse response = remoteUserDataService.restoreCustomers(backups);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			// Restored customers are handed back to the caller rather than written locally. Only
			// session customer info is refreshed here.
			updateCustomerInfo(response.getSystemInfo());
			result.setSuccessful(true);
		}
		return response.getCustomers();
	}


	@Override
	public List<LocalEventQueueRestModel> checkEvents(final ExecutionResult result) throws ServiceException {
		LOGGER.debug("checkEvents({})", result);
		final UserResponse response = remoteUserDataService.checkEvents();
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			result.setSuccessful(true);
		}
		// Events are returned from both branches. Whether they are valid is known only from
		// result.
		return response.getEvents();
	}


	@Override
	public void processEvents(final ExecutionResult result, final List<LocalEventQueueRestModel> events) throws ServiceException {
		LOGGER.debug("processEvents({}, {})", result, events.size());
		// The events are passed to the server as they are. No local state changes, whatever the
		// outcome.
		final UserResponse response = remoteUserDataService.processEvents(events);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			result.setSuccessful(true);
		}
	}


	@Override
	public void restoreCustomer(final ExecutionResult result, final CustomerRestModel customer) throws ServiceException {
		// No remote call is made directly. The given model replaces the local copy by deleting and
		// then creating with details, and that detail step fetches the customer's quotations from
		// the server.
		deleteCustomer(getLong(customer.getId()), true);
		createCustomer(result, customer, true);
		result.setSuccessful(true);
	}


	@Override
	public void saveError(final ErrorRestModel error) {
		LOGGER.debug("saveError({})", error.getErrorMsg());
		// The response is ignored, so a failed upload produces no further report. reportError
		// depends on this because it calls saveError itself.
		remoteUserDataService.saveError(error);
	}


	@Override
	public void cleanupLocalData() throws ServiceException {
		/* At first, delete quotation details */
		quotationVisitTaskService.deleteAllRecords();
		// Quotation detail tables are emptied before snapshots and quotations. System groups
		// follow, and the site tables go last, with customers at the very end. Reference data such
		// as components, consumables and suppliers is left in place.
		quotationDetergentService.deleteAllRecords();
		quotationGroupService.deleteAllRecords();
		quotationPartService.deleteAllRecords();
		quotationSfcService.deleteAllRecords();
		quotationAnimalTypeService.deleteAllRecords();
		quotationMaintenanceVisitService.deleteAllRecords();
		quotationMaintenanceVisitTypeLabourTimeService.deleteAllRecords();
		quotationDosageService.deleteAllRecords();
		quotationDiscountInterestService.deleteAllRecords();
		quotationAssetVmsInstanceService.deleteAllRecords();
		quotationVmsInstanceService.deleteAllRecords();
		quotationAssetService.deleteAllRecords();
		quotationArgumentService.deleteAllRecords();
		quotationAdditionalArticleService.deleteAllRecords();
		quotationLinerGuideDataService.deleteAllRecords();
		quotationLinerGuideHerdStdevService.deleteAllRecords();
		quotationAdvisoryContractParameterService.deleteAllRecords();
		// Snapshots are cleared after every quotation detail table and before the quotations
		// themselves.
		snapshotService.deleteAllRecords();
		quotationService.deleteAllRecords();
		quotationSystemGroupService.deleteAllRecords();
		contactService.deleteAllRecords();
		addressService.deleteAllRecords();
		barnService.deleteAllRecords();
		farmService.deleteAllRecords();
		customerService.deleteAllRecords();
	}


	@Override
	public void cleanupTeamData(final boolean isTeamUser) throws ServiceException {
		// Requires a team user in UserSession. Its team id selects whose customers are examined.
		final TeamUser currentUser = UserSession.getInstance().getTeamUser();
		final Iterator<TeamUser> teamUsers = teamService.getTeamUsers(currentUser.getTeamId()).iterator();
		while (teamUsers.hasNext()) {
			final TeamUser teamUser = teamUsers.next();
			// The flag decides which side is wiped. With true the condition holds for every member
			// other than the current user; with false it holds only for the current user. Example:
			// with team users 5 (current) and 8, true deletes 8's customers and false deletes 5's.
			if (isTeamUser != teamUser.getUserId().equals(currentUser.getUserId())) {
				final Iterator<Customer> customers = siteService.getTeamCustomers(teamUser, "").iterator();
				while (customers.hasNext()) {
					// Each customer is deleted by its transfer id with full=true, which removes
					// its sites and quotations as well.
					deleteCustomer(customers.next().getTransferId(), true);
				}
			}
		}
	}


	@Override
	public void adjustSequences() throws ServiceException {
		// Eleven services are asked to adjust their sequences. Except for snapshots, each matches
		// a create method below that writes the server's id straight into the id column.
		quotationMaintenanceVisitService.adjustSequence();
		quotationDosageService.adjustSequence();
		quotationAdditionalArticleService.adjustSequence();
		quotationLinerGuideHerdStdevService.adjustSequence();
		snapshotService.adjustSequence();
		quotationService.adjustSequence();
		barnService.adjustSequence();
		farmService.adjustSequence();
		quotationSystemGroupService.adjustSequence();
		customerService.adjustSequence();
		addressService.adjustSequence();
	}


	@Override
	public void loadComponent(final Integer componentId) throws ServiceException {
		LOGGER.debug("loadComponent({})", componentId);
		final UserResponse response = remoteUserDataService.getComponent(componentId);
		if (response.getError() != null) {
			// Without an ExecutionResult, the error is only uploaded through saveError. The create
			// method that called this then goes on to store its row with the component id
			// unchanged.
			reportError(response.getError());
		}
		else if (response.getComponent() != null) {
			final ComponentRestModel model = response.getComponent();
			// getSystemSubsystems never fetches from the server, so a subsystem unknown locally is
			// removed from the model before the record is built.
			if (model.getSubSystemId() != null && !getSystemSubsystems().contains(model.getSubSystemId())) {
				/* We shouldn't load not existing subsystem here */
				model.setSubSystemId(null);
			}
			// The trailing comments name each constructor argument. The fifth argument is a fixed
			// value passed as it is.
			final Component record = new Component(
					getLong(model.getId()), // id
					getLong(model.getTranslationKeyId()), // translationKeyId
					getLong(model.getSubSystemId()), // subSystemId
					model.getArticleNumber(), // articleNumber
					Integer.valueOf(2),
					model.getCapacity(), // capacity
					model.getConsumption(), // consumption
					model.getInstallationDate(), // installationDate
					model.getCountRequired(), // countRequired
					model.getDefaultCountFormulaValue(), // defaultCountFormulaValue
					model.isSupplementaryCountRequired(), // supplementaryCountRequired
					model.getSupplementaryDefaultCountFormulaValue(), // supplementaryDefaultCountFormulaValue
					model.getSupportContractAvailable(), // supportContractAvailable
					model.isPulsatorIncluded(), // pulsatorIncluded
					model.isAcrIncluded()); // acrIncluded
			record.setDefaultCleaningVolume(model.getDefaultCleaningVolume());
			record.setDefaultDisinfectionVolume(model.getDefaultDisinfectionVolume());
			record.setFavorite(model.getRating());
			// A null exclusion flag from the server is stored as false.
			record.setExcludeEmergencyServiceCountry(model.getExcludeEmergencyServiceCountry() != null ? model.getExcludeEmergencyServiceCountry() : false);
			componentService.create(record);

			// The requested id goes into the cache, not model.getId(). The checks in the create
			// methods test this same requested id.
			components.add(componentId);
		}
	}


	@Override
	public void loadConsumable(final Integer consumableId) throws ServiceException {
		LOGGER.debug("loadConsumable({})", consumableId);
		final UserResponse response = remoteUserDataService.getConsumable(consumableId);
		if (response.getError() != null) {
			reportError(response.getError());
		}
		else if (response.getConsumable() != null) {
			final ConsumableRestModel model = response.getConsumable();
			// The generic consumable row is written first. A type-specific row using the same id
			// may follow.
			final Consumable record = new Consumable(
					getLong(model.getId()),
					getLong(model.getTranslationKeyId()),
					getLong(model.getConsumableTypeId()),
					getLong(model.getMeasurementUnitId()),
					model.getArticleNumber(),
					model.getGrospCode(),
					model.getQtyInPackage(),
					Integer.valueOf(2));
			consumableService.create(record);

			// Added to the cache before the subtype row is built, so a later reference to this id
			// counts as present even if building the subtype row throws.
			consumables.add(consumableId);

			// The subtype comes from the local consumable type table, using the type id just
			// stored. If no type is found, only the generic row exists.
			final ConsumableType consumableType = consumableTypeService.getConsumableType(record.getConsumableTypeId());
			if (consumableType != null) {
				// Each case label's comment names the subtype it creates, and values without a
				// case add nothing. Each subtype row gets record.getId() as both of its first two
				// constructor arguments.
				switch (consumableType.getConsumableEntityTypeId().intValue()) {
					case 1: { /* Tube */
						// TubeService is created with new here, like OilService, FilterService,
						// PhysicalStateService and LinerService below, so it is not a Spring bean.
						// Towel, cartridge and detergent rows go through injected services
						// instead.
						final TubeService tubeService = new TubeService();
						final Tube tube = new Tube(record.getId(), record.getId(),
								model.getBfrFda(), model.getReplaceFrequency(), model.getMaxInterval());
						tubeService.create(tube);
						break;
					}
					case 2: { /* Oil */
						final OilService oilService = new OilService();
						final Oil oil = new Oil(record.getId(), record.getId());
						oilService.create(oil);
						break;
					}
					case 3: { /* Filter */
						final FilterService filterService = new FilterService();
						final Filter filter = new Filter(record.getId(), record.getId());
						filterService.create(filter);
						break;
					}
					// Values 4 and 6 both produce a Detergent row.
					case 4:
					case 6: { /* Detergent */
						final PhysicalStateService physicalStateService = new PhysicalStateService();
						final PhysicalState physicalState = physicalStateService.getPhysicalState(getLong(model.getPhysicalStateId()));
						// If the physical state id is not found locally, the detergent is still
						// created rather than the load failing.
						final String powderOrLiq = physicalState != null ? physicalState.getName() : "";
						final Detergent detergent = new Detergent(record.getId(), record.getId(), null,
								model.getDensity(), powderOrLiq);
						detergentService.create(detergent);
						break;
					}
					case 5: { /* Liner */
						final LinerService linerService = new LinerService();
						final Liner liner = new Liner(record.getId(), record.getId(),
								model.getBfrFda(), model.getReplaceFrequency(), model.getMaxInterval(),
								getLong(model.getDescriptionTranslationKeyId()));
						linerService.create(liner);
						break;
					}
					case 7: { /* Towel */
						final Towel towel = new Towel(record.getId(), record.getId(), model.getUsesPerTowel());
						towelService.create(towel);
						break;
					}
					case 8: { /* Cartridge */
						final Cartridge cartridge = new Cartridge(record.getId(), record.getId(),
								model.getBfrFda(), model.getReplaceFrequency(), model.getMaxInterval());
						cartridgeService.create(cartridge);
						break;
					}
					default:
						break;
				}
			}
		}
	}


	@Override
	public void deleteCustomer(final Long customerId, final boolean full) throws ServiceException {
		// Matches on transfer id, so every local copy linked to this server id is handled, whether
		// that is several or none. None makes the call a no-op.
		final List<Customer> customers = customerService.getAllByTransferId(customerId);
		for (final Customer customer : customers) {
			// Detail tables are cleared by the local customer id, in the same order as
			// cleanupLocalData but limited to one customer. Snapshots and then quotations follow
			// them.
			quotationVisitTaskService.deleteVisitTasks(customer.getId());
			quotationDetergentService.deleteQuotationDetergents(customer.getId());
			quotationGroupService.deleteQuotationGroups(customer.getId());
			quotationPartService.deleteQuotationParts(customer.getId());
			quotationSfcService.deleteQuotationSfcs(customer.getId());
			quotationAnimalTypeService.deleteQuotationAnimalTypes(customer.getId());
			quotationMaintenanceVisitService.deleteMaintenanceVisits(customer.getId());
			quotationMaintenanceVisitTypeLabourTimeService.deleteMaintenanceVisitTypeLabourTimes(customer.getId());
			quotationDosageService.deleteDosages(customer.getId());
			quotationDiscountInterestService.deleteQuotationDiscountsInterests(customer.getId());
			quotationAssetVmsInstanceService.deleteAssetVmsInstances(customer.getId());
			quotationVmsInstanceService.deleteVmsInstances(customer.getId());
			quotationAssetService.deleteAssets(customer.getId());
			quotationArgumentService.deleteArguments(customer.getId());
			quotationAdditionalArticleService.deleteAdditionalArticlesByCustomer(customer.getId());
			quotationLinerGuideDataService.deleteQuotationLinerGuideData(customer.getId());
			quotationLinerGuideHerdStdevService.deleteQuotationLinerGuideHerdStandardDeviations(customer.getId());
			quotationAdvisoryContractParameterService.deleteAdvisoryContractParameters(customer.getId());
			snapshotService.deleteByCustomer(customer.getId());
			quotationService.deleteQuotations(customer.getId());
			// With full=false the customer, farms, barns, contacts, addresses and system groups
			// remain, and only the quotation side is emptied. With true the whole customer goes.
			if (full) {
				quotationSystemGroupService.deleteQuotationSystemGroups(customer.getId());
				contactService.deleteContacts(customer.getId());
				addressService.deleteAddresses(customer.getId());
				barnService.deleteBarns(customer.getId());
				farmService.deleteFarms(customer.getId());
				customerService.deleteCustomers(customer.getId());
			}
		}
	}


	@Override
	public void deleteCustomer(final Set<Long> customerIds, final boolean full) throws ServiceException {
		// Each id is processed independently, and an empty set does nothing.
		for (final Long customerId : customerIds) {
			deleteCustomer(customerId, full);
		}
	}


	@Override
	public List<UserAccessRestModel> getUsersForAccess(final ExecutionResult result, final String search) {
		LOGGER.debug("getUsersForAccess({})", search);
		// Declares no checked exception. The user list is returned from both branches, with
		// success shown only in result.
		final UserResponse response = remoteUserDataService.getUsersForAccess(search);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			result.setSuccessful(true);
		}
		return response.getUsers();
	}


	@Override
	public void copyQuotation(final ExecutionResult result, final Integer quotationId, final Integer copies) throws ServiceException {
		LOGGER.debug("copyQuotation({}, {}, {})", result, quotationId, copies);
		// copies is passed to the server unchanged. Whatever quotations come back are inserted
		// locally with their details and snapshots.
		final UserResponse response = remoteUserDataService.copyQuotation(quotationId, copies);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			createQuotations(response.getQuotations());

			updateCustomerInfo(response.getSystemInfo());

			result.setSuccessful(true);
		}
	}


	@Override
	public void saveQuotationContract(final ExecutionResult result, final QuotationUploadContractRestModel quotationUploadContract) {
		LOGGER.debug("saveQuotationContract({}, {})", result, quotationUploadContract);
		final UserResponse response = remoteUserDataService.saveQuotationContract(quotationUploadContract);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			final QuotationUploadContractRestModel quotationContractRestModel = response.getQuotationUploadContractRestModel();
			// The server's id is written into the caller's model, so later calls on the same
			// object refer to the stored contract. Nothing is saved locally.
			quotationUploadContract.setId(quotationContractRestModel.getId());
			LOGGER.debug("saveQuotationContract({})", quotationContractRestModel.getId());
			result.setSuccessful(true);
		}
	}


	@Override
	public Optional<QuotationUploadContractRestModel> getQuotationContract(final ExecutionResult result, final Integer quotationId) {
		LOGGER.debug("getQuotationContract({}, {})", result, quotationId);
		final UserResponse response = remoteUserDataService.getQuotationContract(quotationId);
		if (response.getError() != null) {
			reportError(result, response.getError());
			return Optional.empty();
		}
		LOGGER.debug("getQuotationContract({})", response.getQuotationUploadContractRestModel());
		result.setSuccessful(true);
		// ofNullable turns a successful reply without a contract into an empty Optional. An empty
		// result therefore means either an error, shown in result, or no contract.
		return Optional.ofNullable(response.getQuotationUploadContractRestModel());
	}


	@Override
	public void saveUserSuppliers(final ExecutionResult result, final List<UserSupplierRestModel> suppliers) throws ServiceException {
		LOGGER.debug("saveUserSuppliers({}, {})", result, suppliers);
		final UserResponse response = remoteUserDataService.saveSuppliers(suppliers);
		if (response.getError() != null) {
			reportError(result, response.getError());
		}
		else {
			// The server's list is stored locally rather than the one that was sent, so the local
			// copy matches what the server returned.
			final List<UserSupplierRestModel> updatedSuppliers = response.getSuppliers();
			LOGGER.debug("saveUserSuppliers({})", updatedSuppliers);
			/* Save updated suppliers locally */
			localDataSyncService.fillSupplierData(updatedSuppliers);
			result.setSuccessful(true);
		}
	}


	private void createCustomers(final ExecutionResult result, final UserResponse response, final boolean withDetails) throws ServiceException {
		// Marks result successful after the loop, and callers set it again. A ServiceException
		// from any customer leaves it unset.
		for (final CustomerRestModel customer : response.getCustomers()) {
			createCustomer(result, customer, withDetails);
		}
		result.setSuccessful(true);
	}


	private void createAddress(final AddressRestModel model) throws ServiceException {
		final Address record = new Address();
		record.setId(getLong(model.getId()));
		// Both the id and the transfer id take the server's id. Customers, farms, barns, system
		// groups and quotations follow the same convention.
		record.setTransferId(getLong(model.getId()));
		record.setAddressCountryId(getLong(model.getAddressCountryId()));
		record.setStreetAddress(model.getStreetAddress());
		record.setStreetAddress2(model.getStreetAddress2());
		record.setCity(model.getCity());
		record.setZipCode(model.getZipCode());
		record.setAddressLegalCountryId(getLong(model.getLegalAddressCountryId()));
		record.setLegalStreetAddress(model.getLegalStreetAddress());
		record.setLegalStreetAddress2(model.getLegalStreetAddress2());
		record.setLegalCity(model.getLegalCity());
		record.setLegalZipCode(model.getLegalZipCode());
		record.setSameAsLegalAddress(model.isSameAsLegalAddress());
		addressService.create(record);
	}


	private void createContact(final ContactRestModel model) throws ServiceException {
		// No id or transfer id is copied from the model, unlike the other site records. A contact
		// is tied to its address through addressId.
		final Contact record = new Contact();
		record.setContactOrdnum(model.getContactOrdnum());
		record.setContactFirstName(model.getContactFirstName());
		record.setContactLastName(model.getContactLastName());
		record.setContactMainPhone(model.getContactMainPhone());
		record.setContactMobilePhone(model.getContactMobilePhone());
		record.setContactComments(model.getContactComments());
		record.setContactEmail(model.getContactEmail());
		record.setContactRoleId(getLong(model.getContactRoleId()));
		record.setAddressId(getLong(model.getAddressId()));
		record.setContactActive(model.isActive());
		contactService.create(record);
	}


	private void createCustomer(final ExecutionResult result, final CustomerRestModel model, final boolean withDetails) throws ServiceException {
		// Addresses and contacts are inserted before the customer, farm or barn that points at
		// them, and each farm is inserted before its barns.
		if (model.getAddress() != null) {
			createAddress(model.getAddress());
		}
		for (final ContactRestModel contact : model.getContacts()) {
			createContact(contact);
		}
		final Customer record = new Customer();
		record.setId(getLong(model.getId()));
		record.setTransferId(getLong(model.getId()));
		record.setUserId(getLong(model.getUserId()));
		record.setUserFullName(model.getUserFullName());
		record.setCustomerName(model.getCustomerName());
		record.setCustomerMainPhone(model.getCustomerMainPhone());
		record.setCustomerMobilePhone(model.getCustomerMobilePhone());
		record.setPublicNotes(model.getCustomerDescr());
		record.setValidated(model.isValidated());
		record.setSiteLatitude(model.getSiteLatitude());
		record.setSiteLongitude(model.getSiteLongitude());
		record.setAddressId(getLong(model.getAddressId()));
		record.setActive(model.isActive());
		record.setOrganisationCode(model.getOrganisationCode());
		record.setCustomerVatNo(model.getCustomerVatNo());
		record.setCustomerEmail(model.getCustomerEmail());
		record.setCustomerSapId(model.getCustomerSapid());
		record.setDeleted(model.isDeleted());
		// Server timestamps arrive as XML date values and are converted by XMLDateUtils. The
		// server's version becomes the local modification number.
		record.setCreated(XMLDateUtils.toTimestamp(model.getCreated()));
		record.setUpdated(XMLDateUtils.toTimestamp(model.getUpdated()));
		record.setCreatedBy(model.getCreatedByName());
		record.setUpdatedBy(model.getUpdatedByName());
		record.setModificationNum(model.getVersion());
		record.setContracts(model.getContracts());
		record.setSystems(model.getSystems());
		customerService.create(record);
		for (final FarmRestModel farm : model.getFarms()) {
			if (farm.getAddress() != null) {
				createAddress(farm.getAddress());
			}
			for (final ContactRestModel contact : farm.getContacts()) {
				createContact(contact);
			}
			createFarm(farm);
			for (final BarnRestModel barn : farm.getBarns()) {
				if (barn.getAddress() != null) {
					createAddress(barn.getAddress());
				}
				for (final ContactRestModel contact : barn.getContacts()) {
					createContact(contact);
				}
				createBarn(barn);
			}
		}
		for (final QuotationSystemGroupRestModel systemGroup : model.getQuotationSystemGroups()) {
			createQuotationSystemGroup(systemGroup);
		}
		if (withDetails) {
			// The id caches are emptied before this customer's quotations load. The next lookup
			// then rereads ids from the local tables instead of using whatever an earlier customer
			// left in them.
			subsystems.clear();
			components.clear();
			consumables.clear();
			// Calls the public single-id overload, which sends one remote request per customer.
			// Its errors land in the same result.
			loadQuotations(result, model.getId());
		}
	}


	private void createFarm(final FarmRestModel model) throws ServiceException {
		final Farm record = new Farm();
		record.setId(getLong(model.getId()));
		record.setTransferId(getLong(model.getId()));
		// Links to its customer and address through the server ids in the model, which are the ids
		// those rows were just given.
		record.setCustomerId(getLong(model.getCustomerId()));
		record.setAddressId(getLong(model.getAddressId()));
		record.setFarmName(model.getFarmName());
		record.setFarmMainPhone(model.getFarmMainPhone());
		record.setFarmMobilePhone(model.getFarmMobilePhone());
		record.setPublicNotes(model.getFarmNotes());
		record.setSiteLatitude(model.getSiteLatitude());
		record.setSiteLongitude(model.getSiteLongitude());
		record.setActive(model.isActive());
		record.setCreated(XMLDateUtils.toTimestamp(model.getCreated()));
		record.setUpdated(XMLDateUtils.toTimestamp(model.getUpdated()));
		record.setCreatedBy(model.getCreatedByName());
		record.setUpdatedBy(model.getUpdatedByName());
		record.setModificationNum(model.getVersion());
		farmService.create(record);
	}


	private void createBarn(final BarnRestModel model) throws ServiceException {
		final Barn record = new Barn();
		record.setId(getLong(model.getId()));
		record.setTransferId(getLong(model.getId()));
		// Links to its farm and address through the server ids in the model, in the same way as
		// createFarm.
		record.setFarmId(getLong(model.getFarmId()));
		record.setAddressId(getLong(model.getAddressId()));
		record.setBarnName(model.getBarnName());
		record.setBarnLocation(model.getBarnLocation());
		record.setPublicNotes(model.getBarnComments());
		record.setSiteLatitude(model.getSiteLatitude());
		record.setSiteLongitude(model.getSiteLongitude());
		record.setActive(model.isActive());
		record.setCreated(XMLDateUtils.toTimestamp(model.getCreated()));
		record.setUpdated(XMLDateUtils.toTimestamp(model.getUpdated()));
		record.setCreatedBy(model.getCreatedByName());
		record.setUpdatedBy(model.getUpdatedByName());
		record.setModificationNum(model.getVersion());
		barnService.create(record);
	}


	private void createQuotationSystemGroup(final QuotationSystemGroupRestModel model) throws ServiceException {
		// Groups are created per customer, after all farms and barns and before any quotation that
		// refers to them through quotationSystemGroupId.
		final QuotationSystemGroup record = new QuotationSystemGroup();
		record.setId(getLong(model.getId()));
		record.setTransferId(getLong(model.getId()));
		record.setCustomerId(getLong(model.getCustomerId()));
		record.setGroupName(model.getGroupName());
		quotationSystemGroupService.create(record);
	}


	private void createQuotations(final List<QuotationRestModel> quotations) throws ServiceException {
		// For each quotation: the main row, then the detail lists in a fixed order, then its
		// snapshots. Creating an asset, part, detergent or visit task may first fetch missing
		// reference data.
		for (final QuotationRestModel quotation : quotations) {
			createQuotation(quotation);
			for (final QuotationVmsInstanceRestModel model : quotation.getVmsInstances()) {
				createQuotationVmsInstance(model);
			}
			for (final QuotationAdditionalArticleRestModel model : quotation.getAdditionalArticles()) {
				createQuotationAdditionalArticle(model);
			}
			for (final QuotationAdvisoryContractParameterRestModel model : quotation.getAdvisoryContractParameters()) {
				createQuotationAdvisoryContractParameter(model);
			}
			for (final QuotationAnimalTypeRestModel model : quotation.getAnimalTypes()) {
				createQuotationAnimalType(model);
			}
			for (final QuotationArgumentRestModel model : quotation.getArguments()) {
				createQuotationArgument(model);
			}
			for (final QuotationAssetRestModel model : quotation.getAssets()) {
				createQuotationAsset(model);
			}
			for (final QuotationAssetVmsInstanceRestModel model : quotation.getAssetVmsInstances()) {
				createQuotationAssetVmsInstance(model);
			}
			for (final QuotationDetergentRestModel model : quotation.getDetergents()) {
				createQuotationDetergent(model);
			}
			for (final QuotationDiscountInterestRestModel model : quotation.getDiscountInterests()) {
				createQuotationDiscountInterest(model);
			}
			for (final QuotationDosageRestModel model : quotation.getDosages()) {
				createQuotationDosage(model);
			}
			for (final QuotationGroupRestModel model : quotation.getGroups()) {
				createQuotationGroup(model);
			}
			for (final QuotationLinerGuideDataRestModel model : quotation.getLinerGuideData()) {
				createQuotationLinerGuideData(model);
			}
			for (final QuotationLinerGuideHerdStdevRestModel model : quotation.getLinerGuideHerdStdevs()) {
				createQuotationLinerGuideHerdStdev(model);
			}
			for (final QuotationMaintenanceVisitRestModel model : quotation.getMaintenanceVisits()) {
				createQuotationMaintenanceVisit(model);
			}
			for (final QuotationMaintenanceVisitTypeLabourTimeRestModel model : quotation.getMaintenanceVisitTypeLabourTimes()) {
				createQuotationMaintenanceVisitTypeLabourTime(model);
			}
			for (final QuotationPartRestModel model : quotation.getParts()) {
				createQuotationPart(model);
			}
			for (final QuotationSfcRestModel model : quotation.getSfcs()) {
				createQuotationSfc(model);
			}
			loadSnapshots(quotation);
		}
	}


	private void createQuotation(final QuotationRestModel model) throws ServiceException {
		final Quotation record = new Quotation();
		record.setId(getLong(model.getId()));
		record.setTransferId(getLong(model.getId()));
		record.setQuotationOrdnum(model.getQuotationOrdnum());
		record.setQuotationName(model.getQuotationName());
		record.setCustomerId(getLong(model.getCustomerId()));
		record.setQuotationSystemId(getLong(model.getQuotationSystemId()));
		record.setQuotationStyleId(getLong(model.getQuotationStyleId()));
		record.setQuotationTypeId(getLong(model.getQuotationTypeId()));
		record.setQuotationModelId(getLong(model.getQuotationModelId()));
		// asDate converts the date-only fields, while created, updated and other timestamps go
		// through XMLDateUtils.toTimestamp.
		record.setQuotationContractStartDate(asDate(model.getQuotationStartDate()));
		record.setQuotationContractEndDate(asDate(model.getQuotationEndDate()));
		record.setQuotationPlantInstallationDate(asDate(model.getQuotationPlantInstallationDate()));
		record.setQuotationAgreedFirstServiceDate(asDate(model.getQuotationAgreedFirstServiceDate()));
		record.setQuotationNotes(model.getQuotationNotes());
		record.setPersonalNotes(model.getPersonalNotes());
		record.setCreated(XMLDateUtils.toTimestamp(model.getCreated()));
		record.setUpdated(XMLDateUtils.toTimestamp(model.getUpdated()));
		record.setCreatedBy(model.getCreatedByName());
		record.setUpdatedBy(model.getUpdatedByName());
		record.setModificationNum(model.getVersion());
		record.setQuotationLaborSum(model.getQuotationLaborSum());
		record.setQuotationPartDiscount(model.getQuotationPartDiscount());
		record.setQuotationConsumableDiscount(model.getQuotationConsumableDiscount());
		record.setQuotationLaborDiscount(model.getQuotationLaborDiscount());
		record.setQuotationBillingFrequency(model.getQuotationBillingFrequency());
		record.setQuotationPaymentTerm(model.getQuotationPaymentTerm());
		record.setQuotationContractSigned(model.isQuotationContractSigned());
		record.setQuotationContractSignDate(asDate(model.getQuotationContractSignedDate()));
		record.setQuotationActive(model.isActive());
		record.setQuotationLastKnownServiceDate(asDate(model.getQuotationLastKnownServiceDate()));
		record.setQuotationYieldPerCow(model.getQuotationYieldPerCow());
		record.setAdditionalLaborFee(model.getAdditionalLaborFee());
		record.setShowPartDiscount(model.isShowPartDiscount());
		record.setShowConsumableDiscount(model.isShowConsumableDiscount());
		record.setShowLaborDiscount(model.isShowLaborDiscount());
		record.setPartDealerFlag(model.isPartDealerFlag());
		record.setConsumableDealerFlag(model.isConsumableDealerFlag());
		record.setLaborDealerFlag(model.isLaborDealerFlag());
		record.setUseBraladorTermsOfService(model.isUseBraladorTermsOfService());
		record.setFarmId(getLong(model.getFarmId()));
		record.setBarnId(getLong(model.getBarnId()));
		record.setLaborType(model.getLaborType());
		record.setFirstDeliveryDate(asDate(model.getFirstDeliveryDate()));
		record.setDowntimeFromDate(asDate(model.getDowntimeFromDate()));
		record.setDowntimeToDate(asDate(model.getDowntimeToDate()));
		record.setDowntimeMaintenanceDate(asDate(model.getDowntimeMaintenanceDate()));
		record.setDowntimeConsumableDeliveryDate(asDate(model.getDowntimeConsumableDeliveryDate()));
		record.setInterestApplicationFrequency(model.getInterestApplicationFrequency());
		record.setQuotationSystemGroupId(getLong(model.getQuotationSystemGroupId()));
		record.setInstallationType(model.getInstallationType());
		record.setQuotationLaborMileage(model.getQuotationLaborMileage());
		record.setQuotationLaborTravelCost(model.getQuotationLaborTravelCost());
		record.setQuotationLaborTravelDistance(model.getQuotationLaborTravelDistance());
		record.setSupportContractTypeId(getLong(model.getSupportContractTypeId()));
		record.setYearlySupportFee(model.getYearlySupportFee());
		record.setContractSapId(model.getContractSapid());
		record.setWbsElement(model.getWbsElement());
		record.setSapIntegrated(model.isQuotationSapIntegrated());
		record.setOrderCombination(model.isQuotationOrderCombination());
		record.setQuotationBulkOrder(model.getQuotationBulkOrder());
		record.setQuotationCompleteDelivery(model.getQuotationCompleteDelivery());
		record.setOriginalContractQuotationId(getLong(model.getOriginalContractQuotationId()));
		record.setRenewalContractQuotationId(getLong(model.getRenewalContractQuotationId()));
		record.setRunningHours(model.getRunningHours());
		record.setSystemReferenceNumber(model.getSystemReferenceNumber());
		record.setAmendmentCount(model.getAmendmentCount());
		record.setLatestAmendmentDate(asDate(model.getLatestAmendmentDate()));
		record.setPreWcf(model.isPreWcf());
		record.setTransferIncompleteTasks(model.isTransferIncompleteTasks());
		// Must come after setCustomerId, because the resolver takes the customer id from this
		// record to find a fallback supplier.
		record.setUserSupplierId(resolveUserSupplierId(model.getUserSupplierId(), record.getCustomerId()));
		record.setUploadContractFileName(model.getUploadContractFileName());
		record.setUseCartridgeSmtKit(model.getUseCartridgeSmtKit());
		record.setUseCartridgeDeliveryFirst(model.getUseCartridgeDeliveryFirst());
		quotationService.create(record);
	}


	/**
	 * Resolves supplier id using following strategy:
	 * 1. Use supplier id only if such supplier exists locally
	 * 2. Search for supplier by user id
	 * 3. Get first supplier of the user
	 * 4. Use null as last resort
	 *
	 * @param supplierId optional supplier id
	 * @param customerId optional customer id
	 * @return valid supplier id or null
	 */
	private Integer resolveUserSupplierId(final Integer supplierId, final Long customerId) {
		// A null input is returned unchanged, so the fallbacks below apply only to an id that was
		// given but is not found locally.
		if (supplierId == null) {
			/* Nothing to resolve */
			return null;
		}
		/* 1. If supplier by given id exists return the id */
		if (isSupplierExists(supplierId)) {
			/* Supplier with given id exists locally */
			return supplierId;
		}
		/* 2. Try to get user id and search for his suppliers */
		final Integer userId = resolveUserId(customerId);
		// Example: supplier 7 is missing locally, the customer's user is 42, and that user's
		// suppliers are 3 and then 9, so 3 is returned. With no user id, or a user without
		// suppliers, the result is null.
		if (userId != null) {
			/* Look for suppliers with found user id */
			final List<UserSupplier> suppliers = userSupplierService.findByUserId(userId);
			if (!CollectionUtils.isEmpty(suppliers)) {
				/* 3. Return the first supplier of the user */
				return suppliers.getFirst().getId();
			}
		}
		/* 4. Last resort: assign null */
		return null;
	}


	private Integer resolveUserId(final Long customerId) {
		if (customerId != null) {
			// A lookup failure is logged at warn level and treated like a missing customer, so the
			// session fallbacks still apply.
			try {
				final Customer customer = customerService.getCustomer(customerId);
				if (customer != null && customer.getUserId() != null) {
					/* Return user id from the customer is available. */
					return customer.getUserId().intValue();
				}
			}
			catch (final ServiceException e) {
				LOGGER.warn("Failed to get customer by id {}: {}", customerId, e.getMessage());
			}
		}
		// Fallback order: the customer's user, then the session's remote user, then the active
		// local user. The result is null only when all three are missing.
		if (UserSession.getInstance().getRemoteUser() != null) {
			/* Re-use session remote user id known from the session */
			return UserSession.getInstance().getRemoteUser().getId();
		}
		/* Use most probably supported local active user id */
		return (UserSession.getInstance().getActiveUser() != null && UserSession.getInstance().getActiveUser().getId() != null)
				? UserSession.getInstance().getActiveUser().getId().intValue()
				: null;
	}


	private boolean isSupplierExists(final Integer supplierId) {
		// Returns false for null without calling findById.
		return supplierId != null && userSupplierService.findById(supplierId) != null;
	}


	private void createQuotationAdditionalArticle(final QuotationAdditionalArticleRestModel model) throws ServiceException {
		final AdditionalArticle record = new AdditionalArticle();
		// Keeps the server's id. Advisory contract parameters, dosages, herd deviations and visits
		// do the same, while the other detail rows are created without one.
		record.setId(getLong(model.getId()));
		record.setQuotationId(getLong(model.getQuotationId()));
		record.setEntityTypeId(getLong(model.getEntityTypeId()));
		record.setEntityId(getLong(model.getEntityId()));
		record.setArticleNumber(model.getArticleNumber());
		record.setArticleName(model.getArticleName());
		record.setArticleQuantity(getLong(model.getArticleQuantity()));
		record.setArticlePrice(model.getArticlePrice());
		record.setDeliveryInterval(getLong(model.getDeliveryInterval()));
		record.setDeliveryVisits(model.getDeliveryVisits());
		record.setFrequencyUnitId(getLong(model.getFrequencyUnitId()));
		record.setGroupId(getLong(model.getGroupId()));
		record.setDeliveryDate(asDate(model.getDeliveryDate()));
		record.setShortName(model.getShortName());
		record.setOriginalEntityId(getLong(model.getOriginalEntityId()));
		record.setApplyDiscount(model.isApplyDiscount());
		record.setApplyInterest(model.isApplyInterest());
		record.setSystemDealerPrice(model.isSystemDealerPrice());
		record.setCountVisits(model.getCountVisits());
		record.setCreated(XMLDateUtils.toTimestamp(model.getCreated()));
		record.setUpdated(XMLDateUtils.toTimestamp(model.getUpdated()));
		quotationAdditionalArticleService.create(record);
	}


	private void createQuotationAdvisoryContractParameter(final QuotationAdvisoryContractParameterRestModel model) throws ServiceException {
		// Keeps the server id, and dates go through asDate. No reference data is checked.
		final QuotationAdvisoryContractParameter record = new QuotationAdvisoryContractParameter();
		record.setId(getLong(model.getId()));
		record.setQuotationId(getLong(model.getQuotationId()));
		record.setTravelCostDistance(model.getTravelCostDistance());
		record.setDistance(model.getDistance());
		record.setTravelCostTime(model.getTravelCostTime());
		record.setTravelTime(model.getTravelTime());
		record.setAdvisoryServiceVisit(model.getAdvisoryServiceVisit());
		record.setAdvisoryServiceStartDate(asDate(model.getAdvisoryServiceStartDate()));
		record.setAdvisoryServiceEndDate(asDate(model.getAdvisoryServiceEndDate()));
		record.setFixedVisitFee(model.getFixedVisitFee());
		record.setIncludeInSummary(model.isIncludeInSummary());
		quotationAdvisoryContractParameterService.create(record);
	}


	private void createQuotationAnimalType(final QuotationAnimalTypeRestModel model) throws ServiceException {
		// A link row holding only the quotation and the animal type.
		final QuotationAnimalType record = new QuotationAnimalType();
		record.setQuotationId(getLong(model.getQuotationId()));
		record.setAnimalTypeId(getLong(model.getAnimalTypeId()));
		quotationAnimalTypeService.create(record);
	}


	private void createQuotationArgument(final QuotationArgumentRestModel model) throws ServiceException {
		// Stores one parameter value for the quotation, tagged with its system parameter and
		// measurement unit ids.
		final Argument record = new Argument();
		record.setArgumentDatum(model.getArgumentDatum());
		record.setArgumentParentQuotationId(getLong(model.getQuotationId()));
		record.setArgumentParamId(getLong(model.getSystemParameterId()));
		record.setArgumentMeasurementUnitId(getLong(model.getMeasurementUnitId()));
		quotationArgumentService.create(record);
	}


	private void createQuotationAsset(final QuotationAssetRestModel model) throws ServiceException {
		// The component and consumable rows must exist locally before the asset row that points at
		// them. Ids absent from the caches are fetched from the server one at a time.
		if (model.getComponentId() != null && !getSystemComponents().contains(model.getComponentId())) {
			/* Load component missing locally */
			loadComponent(model.getComponentId());
		}
		if (model.getConsumableId() != null && !getSystemConsumables().contains(model.getConsumableId())) {
			/* Load consumable missing locally */
			loadConsumable(model.getConsumableId());
		}
		// Subsystems are never fetched, so the model's unknown subsystem id is set to null here,
		// which also changes the caller's object.
		if (model.getSubsystemId() != null && !getSystemSubsystems().contains(model.getSubsystemId())) {
			/* We shouldn't load not existing subsystem here */
			model.setSubsystemId(null);
		}
		final Asset record = new Asset();
		record.setAssetInstallationDate(asDate(model.getAssetInstallationDate()));
		record.setAssetParentQuotationId(getLong(model.getQuotationId()));
		record.setAssetComponentId(getLong(model.getComponentId()));
		record.setAssetOrdnum(model.getAssetOrdnum());
		record.setParentAssetOrdnum(model.getParentAssetOrdnum());
		record.setGroupId(getLong(model.getGroupId()));
		record.setAssetType(model.getAssetType());
		record.setConsumableId(getLong(model.getConsumableId()));
		record.setConsumableTypeId(getLong(model.getConsumableTypeId()));
		record.setAssetMeasurementUnitId(getLong(model.getMeasurementUnitId()));
		record.setAssetQuantity(model.getAssetQuantity());
		record.setAssetSupplementaryQuantity(model.getAssetSupplementaryQuantity());
		record.setAssetConsumableQuantity(model.getAssetConsumableQuantity());
		record.setSubsystemId(getLong(model.getSubsystemId()));
		record.setAssetCompatibleFlag(model.getAssetCompatibleFlag());
		record.setAssetRequestIntervalFlag(model.getAssetRequestIntervalFlag());
		record.setEntityId(getLong(model.getAssetEntityId()));
		record.setAssetExchangeInterval(model.getAssetExchangeInterval());
		record.setAdditional(model.isAdditional());
		record.setRequestedMilkingsNumber(model.getRequestedMilkingsNumber());
		record.setFirstDeliveryDate(asDate(model.getFirstDeliveryDate()));
		record.setCleaningVolume(model.getCleaningVolume());
		record.setDisinfectionVolume(model.getDisinfectionVolume());
		record.setCleaningIntervalChoice(model.getCleaningIntervalChoice());
		record.setCleaningInterval(model.getCleaningInterval());
		record.setComponentName(model.getComponentName());
		record.setConsumptionMultiplier(model.getConsumptionMultiplier());
		record.setDynamicallyAdded(model.isDynamicallyAdded());
		record.setUsageStartMonth(model.getUsageStartMonth());
		record.setUsageEndMonth(model.getUsageEndMonth());
		record.setFirstYearOnly(model.isFirstYearOnly());
		record.setUsesPerTowel(model.getUsesPerTowel());
		record.setRequestedMaxInterval(model.getRequestedMaxInterval());
		quotationAssetService.create(record);
	}


	private void createQuotationAssetVmsInstance(final QuotationAssetVmsInstanceRestModel model) throws ServiceException {
		// Links an asset and a VMS instance of the same quotation by their ordinal numbers rather
		// than by ids.
		final AssetVmsInstance record = new AssetVmsInstance();
		record.setQuotationId(getLong(model.getQuotationId()));
		record.setAssetOrdnum(model.getAssetOrdnum());
		record.setVmsInstanceOrdnum(model.getVmsInstanceOrdnum());
		record.setSubsystemId(getLong(model.getSubsystemId()));
		quotationAssetVmsInstanceService.create(record);
	}


	private void createQuotationDetergent(final QuotationDetergentRestModel model) throws ServiceException {
		// The detergent id is checked against the consumable cache because loadConsumable stores
		// detergents as consumables.
		if (model.getDetergentId() != null && !getSystemConsumables().contains(model.getDetergentId())) {
			/* Load consumable missing locally */
			loadConsumable(model.getDetergentId());
		}
		final QuotationDetergent record = new QuotationDetergent();
		record.setQuotationId(getLong(model.getQuotationId()));
		record.setDetergentId(getLong(model.getDetergentId()));
		record.setApplicationMethodId(getLong(model.getAppmethodId()));
		record.setConsumptionPerCow(model.getConsumptionPerCow());
		record.setUserMeasurementUnitId(getLong(model.getUserMeasurementUnitId()));
		record.setConsumableQuantity(model.getConsumableQuantity());
		record.setExchangeInterval(model.getExchangeInterval());
		record.setOrdnum(model.getOrdnum());
        record.setFirstDeliveryDate(asDate(model.getFirstDeliveryDate()));
		record.setUsageStartMonth(model.getUsageStartMonth());
		record.setUsageEndMonth(model.getUsageEndMonth());
        // The raw usage code is mapped through DetergentUsageTypeEnum.getType before it is stored.
        record.setUsageTypeCode(DetergentUsageTypeEnum.getType(model.getUsageTypeCode()));
        record.setCleaningVolume(model.getCleaningVolume());
        record.setFirstYearOnly(model.isFirstYearOnly());
		record.setDilutionRateId(getLong(model.getDilutionRateId()));
		record.setUseUntilDate(asDate(model.getUseUntilDate()));
		record.setOverrideSchedule(model.isOverrideSchedule());
		record.setDrumsDeliveredPerYear(model.getDrumsDeliveredPerYear());
		quotationDetergentService.create(record);
	}


	private void createQuotationDiscountInterest(final QuotationDiscountInterestRestModel model) throws ServiceException {
		// One row per discount or interest type of the quotation, with no id from the server.
		final DiscountInterest record = new DiscountInterest();
		record.setQuotationId(getLong(model.getQuotationId()));
		record.setDiscountInterestType(model.getDiscountInterestType());
		record.setShowDiscount(model.isShowDiscount());
		record.setDiscount(model.getDiscount());
		record.setInterest(model.getInterest());
		record.setDealerFlag(model.isDealerFlag());
		record.setFixedDiscount(model.getFixedDiscount());
		quotationDiscountInterestService.create(record);
	}


	private void createQuotationDosage(final QuotationDosageRestModel model) throws ServiceException {
		// Keeps the server's id and copies the cleaning dosages and their checked flags as they
		// are.
		final Dosage record = new Dosage();
		record.setId(getLong(model.getId()));
		record.setDosageParentQuotationId(getLong(model.getQuotationId()));
		record.setCleaningNumber(model.getDosageCleaningNumber());
		record.setDayNumber(model.getDosageDayNumber());
		record.setAlkalineDosage(model.getDosageAlkaline());
		record.setAcidDosage(model.getDosageAcid());
		record.setSanitizerDosage(model.getDosageSanitizer());
		record.setAlkalineChecked(model.isDosageAlkalineChecked());
		record.setAcidChecked(model.isDosageAcidChecked());
		record.setSanitizerChecked(model.isDosageSanitizerChecked());
		record.setSecondAlkalineDosage(model.getDosageSecondAlkaline());
		record.setSecondAlkalineChecked(model.isDosageSecondAlkalineChecked());
		record.setSubsystemId(getLong(model.getSubsystemId()));
		record.setAssetOrdnum(model.getAssetOrdnum());
		quotationDosageService.create(record);
	}


	private void createQuotationGroup(final QuotationGroupRestModel model) throws ServiceException {
		// The model's group id becomes the quo2gro grouping id, and the sums are copied as they
		// are.
		final QuotationGroup record = new QuotationGroup();
		record.setQuo2groQuotationId(getLong(model.getQuotationId()));
		record.setQuo2groGroupingId(getLong(model.getGroupId()));
		record.setQuo2groNotes(model.getGroupNotes());
		record.setUpdated(XMLDateUtils.toTimestamp(model.getUpdated()));
		record.setQuo2groPartSum(model.getPartSum());
		record.setQuo2groConsumableSum(model.getConsumableSum());
		record.setQuo2groDigitalServicesSum(model.getDigitalServicesSum());
		record.setForceRequestedInterval(model.isForceRequestedInterval());
		quotationGroupService.create(record);
	}


	private void createQuotationLinerGuideData(final QuotationLinerGuideDataRestModel model) throws ServiceException {
		// One row per liner guide parameter. The value sits in an integer, boolean or timestamp
		// column.
		final QuotationLinerGuideData record = new QuotationLinerGuideData();
		record.setQuotationId(getLong(model.getQuotationId()));
		record.setLinerGuideParameterId(getLong(model.getLinerGuideParameterId()));
		record.setValueInteger(model.getValueInteger());
		record.setValueBoolean(model.getValueBoolean());
		record.setValueTimestamp(XMLDateUtils.toTimestamp(model.getValueTimestamp()));
		quotationLinerGuideDataService.create(record);
	}


	private void createQuotationLinerGuideHerdStdev(final QuotationLinerGuideHerdStdevRestModel model) throws ServiceException {
		// Keeps the server's id. The imported timestamp goes through XMLDateUtils.
		final QuotationLinerGuideHerdStandardDeviation record = new QuotationLinerGuideHerdStandardDeviation();
		record.setId(getLong(model.getId()));
		record.setQuotationId(getLong(model.getQuotationId()));
		record.setLength(model.getLength());
		record.setWidth(model.getWidth());
		record.setImportedTimestamp(XMLDateUtils.toTimestamp(model.getImportedTimestamp()));
		quotationLinerGuideHerdStdevService.create(record);
	}


	private void createQuotationMaintenanceVisit(final QuotationMaintenanceVisitRestModel model) throws ServiceException {
		final Visit record = new Visit();
		// The subsystem id is copied without getLong, as the setter takes the model's type
		// directly.
		record.setId(getLong(model.getId()));
		record.setVisitParentQuotationId(getLong(model.getQuotationId()));
		record.setVisitTypeId(getLong(model.getVisitTypeId()));
		record.setVisitCompleted(model.isVisitCompleted());
		record.setVisitDate(asDate(model.getVisitDate()));
		record.setActualServiceDate(asDate(model.getActualServiceDate()));
		record.setVisitLaborTime(model.getVisitLaborTime());
		record.setVisitCompletedFrequency(model.getVisitCompletedFrequency());
		record.setAssetOrdnum(model.getAssetOrdnum());
		record.setSubsystemId(model.getSubsystemId());
		record.setActualPumpRunningHours(model.getActualPumpRunningHours());
		record.setActualCompressorRunningHours(model.getActualCompressorRunningHours());
		record.setReducedTest(model.isReducedTest());
		record.setReducedTestDate(asDate(model.getReducedTestDate()));
		record.setFullTest(model.isFullTest());
		record.setFullTestDate(asDate(model.getFullTestDate()));
		record.setNotes(model.getNotes());
		record.setDowntime(model.isDowntime());
		record.setTransferIncompleteTasks(model.isTransferIncompleteTasks());
		quotationMaintenanceVisitService.create(record);
		// Tasks are created after their visit row, and each task may fetch its component from the
		// server first.
		for (final QuotationVisitTaskRestModel task : model.getVisitTasks()) {
			createQuotationVisitTask(task);
		}
	}


	private void createQuotationMaintenanceVisitTypeLabourTime(final QuotationMaintenanceVisitTypeLabourTimeRestModel model) throws ServiceException {
		// One row per visit type of the quotation, holding its labour time.
		final MaintenanceVisitTypeLabourTime record = new MaintenanceVisitTypeLabourTime();
		record.setQuotationId(getLong(model.getQuotationId()));
		record.setVisitTypeId(getLong(model.getVisitTypeId()));
		record.setVisitTypeLaborTime(model.getVisitTypeLaborTime());
		quotationMaintenanceVisitTypeLabourTimeService.create(record);
	}


	private void createQuotationPart(final QuotationPartRestModel model) throws ServiceException {
		// A part's component is fetched from the server when the component cache lacks it.
		if (model.getComponentId() != null && !getSystemComponents().contains(model.getComponentId())) {
			/* Load component missing locally */
			loadComponent(model.getComponentId());
		}
		final QuotationPart record = new QuotationPart();
		record.setQuotationId(getLong(model.getQuotationId()));
		record.setPartId(getLong(model.getPartId()));
		record.setRequestedServiceInterval(model.getRequestedServiceInterval());
		record.setRequestedFixedSchedule(model.getRequestedFixedSchedule());
		record.setDiscountPrice(model.getDiscountPrice());
		record.setGroupId(getLong(model.getGroupId()));
		record.setComponentId(getLong(model.getComponentId()));
		record.setAssetOrdnum(model.getAssetOrdnum());
		record.setSubsystemId(model.getSubsystemId());
		record.setServiceTaskId(model.getServiceTaskId());
		record.setFrequencyUnitId(getLong(model.getFrequencyUnitId()));
		record.setRequestedOneTime(model.isRequestedOneTime());
		record.setRequestedMaxInterval(model.getRequestedMaxInterval());
		quotationPartService.create(record);
	}


	private void createQuotationSfc(final QuotationSfcRestModel model) throws ServiceException {
		// Created without an id, and no reference data is checked.
		final QuotationSfc record = new QuotationSfc();
		record.setQuotationId(getLong(model.getQuotationId()));
		record.setSfcId(getLong(model.getSfcId()));
		record.setGroupId(getLong(model.getGroupId()));
		record.setAssetOrdnum(model.getAssetOrdnum());
		record.setRequestedServiceInterval(model.getRequestedServiceInterval());
		record.setFrequencyUnitId(getLong(model.getFrequencyUnitId()));
		record.setRequestedOneTime(model.isRequestedOneTime());
		record.setRequestedMaxInterval(model.getRequestedMaxInterval());
		quotationSfcService.create(record);
	}


	private void createQuotationVisitTask(final QuotationVisitTaskRestModel model) throws ServiceException {
		if (model.getComponentId() != null && !getSystemComponents().contains(model.getComponentId())) {
			/* Load component missing locally */
			loadComponent(model.getComponentId());
		}
		final VisitTask record = new VisitTask();
		// Linked to its visit through the maintenance visit id, which
		// createQuotationMaintenanceVisit stored as the visit row's id.
		record.setVisitId(getLong(model.getMaintenanceVisitId()));
		record.setQuotationId(getLong(model.getQuotationId()));
		record.setComponentId(getLong(model.getComponentId()));
		record.setTaskId(getLong(model.getServiceTaskId()));
		record.setPartId(getLong(model.getPartId()));
		record.setPartQuantity(model.getPartQuantity());
		record.setPartPrice(model.getPartPrice());
		record.setPartCurrencyId(getLong(model.getPartCurrencyId()));
		record.setGroupId(getLong(model.getGroupId()));
		record.setSubsystemId(getLong(model.getSubsystemId()));
		record.setRecommendedInterval(model.getRecommendedInterval());
		record.setAgreedInterval(model.getAgreedInterval());
		record.setGroupOrdnum(model.getGroupOrdnum());
		record.setSubsystemOrdnum(model.getSubsystemOrdnum());
		record.setAssetOrdnum(model.getAssetOrdnum());
		record.setRecommendedFrequencyUnitId(getLong(model.getRecommendedFrequencyUnitId()));
		record.setAgreedFrequencyUnitId(getLong(model.getAgreedFrequencyUnitId()));
		record.setRefTaskId(model.getRefTaskId());
		record.setTaskPriority(model.getTaskPriority());
		record.setTaskModule(model.getTaskModule());
		record.setTaskStatus(model.getTaskStatus());
		record.setDone(model.isDone());
		record.setComments(model.getComments());
		record.setTransferred(model.isTransferred());
		record.setTransferredComments(model.getTransferredComments());
		// The model's updated timestamp is stored as the task's updated time.
		record.setTaskUpdated(XMLDateUtils.toTimestamp(model.getUpdated()));
		quotationVisitTaskService.create(record);
	}


	private void createQuotationVmsInstance(final QuotationVmsInstanceRestModel model) throws ServiceException {
		// Created without an id. Dates go through asDate and reference ids through getLong.
		final VmsInstance record = new VmsInstance();
		record.setQuotationId(getLong(model.getQuotationId()));
		record.setOrdnum(model.getOrdnum());
		record.setSerialNumber(model.getSerialNumber());
		record.setMilkingCowsCount(model.getMilkingCowsCount());
		record.setMilkingSessionsCountPerCow(model.getMilkingSessionsCountPerCow());
		record.setCleaningSessionsCount(model.getCleaningSessionsCount());
		record.setInitialPumpRunningHours(model.getInitialPumpRunningHours());
		record.setInitialCompressorRunningHours(model.getInitialCompressorRunningHours());
		record.setOnlineCellCounter(model.isOnlineCellCounter());
		record.setHerdNavigator(model.isHerdNavigator());
		record.setHn500Separate(model.isHn500Separate());
		record.setMilkSampler(model.isMilkSampler());
		record.setSandBedding(model.isSandBedding());
		record.setSteamBackFlush(model.isSteamBackFlush());
		record.setTeatCleaningAdditive(model.isTeatCleaningAdditive());
		record.setSamplerIntake(model.isSamplerIntake());
		record.setPlasticGripper(model.isPlasticGripper());
		record.setBatchMilking(model.isBatchMilking());
		record.setVmsHwFrm2025(model.isVmsHwFrm2025());
		record.setMilkCellAnalysis(model.isMilkCellAnalysis());
		record.setAgreedFirstServiceDate(asDate(model.getAgreedFirstServiceDate()));
		record.setAgreedFirstVisitTypeId(getLong(model.getAgreedFirstVisitTypeId()));
		record.setContractStartDate(asDate(model.getContractStartDate()));
		record.setContractEndDate(asDate(model.getContractEndDate()));
		record.setLastKnownServiceDate(asDate(model.getLastKnownServiceDate()));
		record.setPublicNotes(model.getNotes());
		record.setContractSigned(model.isContractSigned());
		record.setContractSignDate(asDate(model.getContractSignDate()));
		record.setComponentName(model.getComponentName());
		record.setSupportContractTypeId(getLong(model.getSupportContractTypeId()));
		record.setYearlySupportFee(model.getYearlySupportFee());
		record.setUseSponges(model.isUseSponges());
		record.setUseHydraulicOil(model.isUseHydraulicOil());
		record.setCleaningRoutineOrdnum(model.getCleaningRoutineOrdnum());
		record.setParentOrdnum(model.getParentOrdnum());
		record.setParentReducedTestDate(asDate(model.getParentReducedTestDate()));
		record.setParentFullTestDate(asDate(model.getParentFullTestDate()));
		record.setHerdNavigatorInstallationDate(asDate(model.getHerdNavigatorInstallationDate()));
		record.setDeviceId(model.getDeviceId());
		record.setSkippedFirstHydraulicOilVisit(model.isSkippedFirstHydraulicOilVisit());
		record.setTransferIncompleteTasks(model.isTransferIncompleteTasks());
		record.setLiquidDispenser(model.isLiquidDispenser());
		quotationVmsInstanceService.create(record);
	}


	private void createQuotationSnapshot(final SnapshotRestModel model, final Integer supplierId) throws ServiceException {
		final Snapshot record = new Snapshot();
		// init fills the record from the model, and the supplier id is then overwritten according
		// to the rule below.
		record.init(model);
		// Example: if the snapshot names supplier 12 and 12 exists locally, it is kept; otherwise
		// the quotation-level id resolved by loadSnapshots is used, which may be null.
		if (isSupplierExists(model.getUserSupplierId())) {
			/* Preserve original supplier id if such supplier exists */
			record.setUserSupplierId(model.getUserSupplierId());
		}
		else {
			/* Use resolved supplier id */
			record.setUserSupplierId(supplierId);
		}
		snapshotService.create(record);
	}


	private void loadSnapshots(final QuotationRestModel quotation) throws ServiceException {
		LOGGER.debug("loadSnapshots({})", quotation.getId());
		final Long customerId = getLong(quotation.getCustomerId());
		// Resolved once per quotation and reused for each of its snapshots. The user fallback
		// needs the local customer row to exist already.
		final Integer supplierId = resolveUserSupplierId(quotation.getUserSupplierId(), customerId);
		for (final SnapshotRestModel snapshot : quotation.getSnapshots()) {
			// Each snapshot row is written before its child lists, and maintenance visits bring
			// their tasks with them.
			createQuotationSnapshot(snapshot, supplierId);
			for (final SnapshotAdditionalArticleRestModel model : snapshot.getAdditionalArticles()) {
				createSnapshotAdditionalArticle(model);
			}
			for (final SnapshotAdvisoryContractParameterRestModel model : snapshot.getAdvisoryContractParameters()) {
				createSnapshotAdvisoryContractParameter(model);
			}
			for (final SnapshotAssetRestModel model : snapshot.getAssets()) {
				createSnapshotAsset(model);
			}
			for (final SnapshotAssetVmsInstanceRestModel model : snapshot.getAssetVmsInstances()) {
				createSnapshotAssetVmsInstance(model);
			}
			for (final SnapshotDetergentRestModel model : snapshot.getDetergents()) {
				createSnapshotDetergent(model);
			}
			for (final SnapshotDiscountInterestRestModel model : snapshot.getDiscountInterests()) {
				createSnapshotDiscountInterest(model);
			}
			for (final SnapshotDosageRestModel model : snapshot.getDosages()) {
				createSnapshotDosage(model);
			}
			for (final SnapshotGroupRestModel model : snapshot.getGroups()) {
				createSnapshotGroup(model);
			}
			for (final SnapshotMaintenanceVisitRestModel model : snapshot.getMaintenanceVisits()) {
				createSnapshotMaintenanceVisit(model);
			}
			for (final SnapshotPartRestModel model : snapshot.getParts()) {
				createSnapshotPart(model);
			}
			for (final SnapshotPlantParameterRestModel model : snapshot.getPlantParameters()) {
				createSnapshotPlantParameter(model);
			}
			for (final SnapshotSfcRestModel model : snapshot.getSfcs()) {
				createSnapshotSfc(model);
			}
			for (final SnapshotVmsInstanceRestModel model : snapshot.getVmsInstances()) {
				createSnapshotVmsInstance(model);
			}
		}
	}


	private void createSnapshotAdditionalArticle(final SnapshotAdditionalArticleRestModel model) throws ServiceException {
		// Snapshot child rows need no reference-data checks. Each one is filled by its own init
		// method and stored directly, unlike quotation assets and parts.
		final SnapshotAdditionalArticle record = new SnapshotAdditionalArticle();
		record.init(model);
		snapshotAdditionalArticleService.create(record);
	}


	private void createSnapshotAdvisoryContractParameter(final SnapshotAdvisoryContractParameterRestModel model) throws ServiceException {
		final SnapshotAdvisoryContractParameter record = new SnapshotAdvisoryContractParameter();
		record.init(model);
		snapshotAdvisoryContractParameterService.create(record);
	}


	private void createSnapshotAsset(final SnapshotAssetRestModel model) throws ServiceException {
		final SnapshotAsset record = new SnapshotAsset();
		record.init(model);
		snapshotAssetService.create(record);
	}


	private void createSnapshotAssetVmsInstance(final SnapshotAssetVmsInstanceRestModel model) throws ServiceException {
		final SnapshotAssetVmsInstance record = new SnapshotAssetVmsInstance();
		record.init(model);
		snapshotAssetVmsInstanceService.create(record);
	}


	private void createSnapshotDetergent(final SnapshotDetergentRestModel model) throws ServiceException {
		final SnapshotDetergent record = new SnapshotDetergent();
		record.init(model);
		snapshotDetergentService.create(record);
	}


	private void createSnapshotDiscountInterest(final SnapshotDiscountInterestRestModel model) throws ServiceException {
		final SnapshotDiscountsInterest record = new SnapshotDiscountsInterest();
		record.init(model);
		snapshotDiscountInterestService.create(record);
	}


	private void createSnapshotDosage(final SnapshotDosageRestModel model) throws ServiceException {
		final SnapshotDosage record = new SnapshotDosage();
		record.init(model);
		snapshotDosageService.create(record);
	}


	private void createSnapshotGroup(final SnapshotGroupRestModel model) throws ServiceException {
		final SnapshotGroup record = new SnapshotGroup();
		record.init(model);
		snapshotGroupService.create(record);
	}


	private void createSnapshotMaintenanceVisit(final SnapshotMaintenanceVisitRestModel model) throws ServiceException {
		// The visit row is stored before its tasks, in the same order used for quotation visits.
		final SnapshotMaintenanceVisit record = new SnapshotMaintenanceVisit();
		record.init(model);
		snapshotMaintenanceVisitService.create(record);
		for (final SnapshotVisitTaskRestModel task : model.getVisitTasks()) {
			createSnapshotVisitTask(task);
		}
	}


	private void createSnapshotPart(final SnapshotPartRestModel model) throws ServiceException {
		final SnapshotPart record = new SnapshotPart();
		record.init(model);
		snapshotPartService.create(record);
	}


	private void createSnapshotPlantParameter(final SnapshotPlantParameterRestModel model) throws ServiceException {
		final SnapshotPlantParameter record = new SnapshotPlantParameter();
		record.init(model);
		snapshotPlantParameterService.create(record);
	}


	private void createSnapshotSfc(final SnapshotSfcRestModel model) throws ServiceException {
		final SnapshotSfc record = new SnapshotSfc();
		record.init(model);
		snapshotSfcService.create(record);
	}


	private void createSnapshotVisitTask(final SnapshotVisitTaskRestModel model) throws ServiceException {
		final SnapshotVisitTask record = new SnapshotVisitTask();
		record.init(model);
		snapshotVisitTaskService.create(record);
	}


	private void createSnapshotVmsInstance(final SnapshotVmsInstanceRestModel model) throws ServiceException {
		final SnapshotVmsInstance record = new SnapshotVmsInstance();
		record.init(model);
		snapshotVmsInstanceService.create(record);
	}


	private void reportError(final ErrorResponse error) {
		// Used by the reference-data loaders, which have no ExecutionResult. The uploaded text is
		// the error code, a colon and the message: code 500 with text Timeout becomes "500:
		// Timeout".
		saveError(ErrorReportHelper.createServiceError(String.valueOf(error.getErrorCode()).concat(": ").concat(error.getErrorMessage())));
	}


	private void reportError(final ExecutionResult result, final ErrorResponse error) {
		// Records the error in result under the name User data service, then uploads the same
		// "code: message" text through saveError.
		result.setServiceError("User data service", error.getErrorCode(), error.getErrorMessage());
		saveError(ErrorReportHelper.createServiceError(String.valueOf(error.getErrorCode()).concat(": ").concat(error.getErrorMessage())));
	}


	private Set<Integer> getSystemSubsystems() throws ServiceException {
		// Loads from a new SubsystemService only while the set is empty. If no subsystems exist
		// locally, the query runs again on every call.
		if (subsystems.isEmpty()) {
			final SubsystemService subsystemService = new SubsystemService();
			subsystems.addAll(subsystemService.getAllSubsystemIds());
		}
		return subsystems;
	}


	private Set<Integer> getSystemComponents() throws ServiceException {
		if (components.isEmpty()) {
			// Loads from the component table only while the set is empty. An empty table therefore
			// means a fresh query on each call.
			components.addAll(componentService.getAllComponentIds());
		}
		return components;
	}


	private Set<Integer> getSystemConsumables() throws ServiceException {
		if (consumables.isEmpty()) {
			// Loads from the consumable table only while the set is empty. An empty table
			// therefore means a fresh query on each call.
			consumables.addAll(consumableService.getAllConsumableIds());
		}
		return consumables;
	}


	private void updateCustomerInfo(final List<CustomerInfoRestModel> info) {
		// Entries are keyed by customer id and replaced. Customers not in the list keep any entry
		// they already had in the session.
		for (final CustomerInfoRestModel model : info) {
			UserSession.getInstance().getCustomerInfo().put(model.getCustomerId(), model);
		}
	}


	private void updateSuppliers(final List<UserRestModel> users) throws ServiceException {
		// Each member's supplier list is stored through its own fillSupplierData call.
		for (final UserRestModel user : users) {
			localDataSyncService.fillSupplierData(user.getSuppliers());
		}
	}


}
