/*
 * Builds REST models from local rows and sends them out, and writes template and supplier data
 * received from outside into local tables. Each outgoing call follows the same path: load a root
 * record, copy its own columns with a create*Model method, load each child table through its
 * injected service, map those rows one by one, and replace links to parent records with ids the
 * remote side recognises, then make a single UserDataService call. Quotation sync also builds an
 * in-memory quotation model and recalculates it to produce delivery rows. Country templates travel
 * both ways: export reads every local template with its twelve child tables, while import deletes
 * local country templates absent from the response and creates the missing ones inside one
 * transaction. Suppliers are upserted row by row.
 */
package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.ConsumableDelivery;
import com.bralador.asq.client.model.ConsumableModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.MaintenanceVisitTypeLabourTimeService;
import com.bralador.asq.client.service.UserSupplierService;
import com.bralador.asq.client.service.milking.DosageService;
import com.bralador.asq.client.service.milking.QuotationDetergentService;
import com.bralador.asq.client.service.milking.QuotationLinerGuideDataService;
import com.bralador.asq.client.service.milking.QuotationLinerGuideHerdStandardDeviationService;
import com.bralador.asq.client.service.quotation.AdditionalArticleService;
import com.bralador.asq.client.service.quotation.ArgumentService;
import com.bralador.asq.client.service.quotation.AssetService;
import com.bralador.asq.client.service.quotation.AssetVmsService;
import com.bralador.asq.client.service.quotation.DiscountService;
import com.bralador.asq.client.service.quotation.QuotationAdvisoryContractParameterService;
import com.bralador.asq.client.service.quotation.QuotationAnimalTypeService;
import com.bralador.asq.client.service.quotation.QuotationGroupService;
import com.bralador.asq.client.service.quotation.QuotationPartService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.service.quotation.QuotationSfcService;
import com.bralador.asq.client.service.quotation.QuotationSystemGroupService;
import com.bralador.asq.client.service.quotation.TemplateAdditionalArticleService;
import com.bralador.asq.client.service.quotation.TemplateAdvisoryContractParameterService;
import com.bralador.asq.client.service.quotation.TemplateAnimalTypeService;
import com.bralador.asq.client.service.quotation.TemplateAssetService;
import com.bralador.asq.client.service.quotation.TemplateAssetVmsInstanceService;
import com.bralador.asq.client.service.quotation.TemplateDetergentService;
import com.bralador.asq.client.service.quotation.TemplateDosageService;
import com.bralador.asq.client.service.quotation.TemplateGroupService;
import com.bralador.asq.client.service.quotation.TemplatePlantParameterService;
import com.bralador.asq.client.service.quotation.TemplateService;
import com.bralador.asq.client.service.quotation.TemplateSfcService;
import com.bralador.asq.client.service.quotation.TemplateSystemParameterService;
import com.bralador.asq.client.service.quotation.TemplateVmsParameterService;
import com.bralador.asq.client.service.quotation.VisitService;
import com.bralador.asq.client.service.quotation.VisitTaskService;
import com.bralador.asq.client.service.quotation.VmsInstanceService;
import com.bralador.asq.client.service.site.AddressService;
import com.bralador.asq.client.service.site.BarnService;
import com.bralador.asq.client.service.site.ContactService;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.service.site.FarmService;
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
import com.bralador.asq.client.service.snapshot.SnapshotSfcService;
import com.bralador.asq.client.service.snapshot.SnapshotVisitTaskService;
import com.bralador.asq.client.service.snapshot.SnapshotVmsInstanceService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.RemoteLocalDataSyncService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.entities.AdditionalArticle;
import com.bralador.asq.database.entities.Address;
import com.bralador.asq.database.entities.Argument;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.AssetVmsInstance;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Contact;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.DiscountInterest;
import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.MaintenanceVisitTypeLabourTime;
import com.bralador.asq.database.entities.Part;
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
import com.bralador.asq.database.entities.Template;
import com.bralador.asq.database.entities.TemplateAdditionalArticle;
import com.bralador.asq.database.entities.TemplateAdvisoryContractParameter;
import com.bralador.asq.database.entities.TemplateAnimalType;
import com.bralador.asq.database.entities.TemplateAsset;
import com.bralador.asq.database.entities.TemplateAssetVmsInstance;
import com.bralador.asq.database.entities.TemplateDetergent;
import com.bralador.asq.database.entities.TemplateDosage;
import com.bralador.asq.database.entities.TemplateGroup;
import com.bralador.asq.database.entities.TemplatePlantParameter;
import com.bralador.asq.database.entities.TemplateSfc;
import com.bralador.asq.database.entities.TemplateSystemParameter;
import com.bralador.asq.database.entities.TemplateVmsParameter;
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
import com.bralador.asq.rest.TemplateResponse;
import com.bralador.asq.rest.model.template.TemplateAdditionalArticleRestModel;
import com.bralador.asq.rest.model.template.TemplateAdvisoryContractParameterRestModel;
import com.bralador.asq.rest.model.template.TemplateAnimalTypeRestModel;
import com.bralador.asq.rest.model.template.TemplateAssetRestModel;
import com.bralador.asq.rest.model.template.TemplateAssetVmsInstanceRestModel;
import com.bralador.asq.rest.model.template.TemplateDetergentRestModel;
import com.bralador.asq.rest.model.template.TemplateDosageRestModel;
import com.bralador.asq.rest.model.template.TemplateGroupRestModel;
import com.bralador.asq.rest.model.template.TemplatePlantParameterRestModel;
import com.bralador.asq.rest.model.template.TemplateRestModel;
import com.bralador.asq.rest.model.template.TemplateSfcRestModel;
import com.bralador.asq.rest.model.template.TemplateSystemParameterRestModel;
import com.bralador.asq.rest.model.template.TemplateVmsParameterRestModel;
import com.bralador.asq.rest.model.user.AddressRestModel;
import com.bralador.asq.rest.model.user.BarnRestModel;
import com.bralador.asq.rest.model.user.ContactRestModel;
import com.bralador.asq.rest.model.user.CustomerRestModel;
import com.bralador.asq.rest.model.user.FarmRestModel;
import com.bralador.asq.rest.model.user.QuotationAdditionalArticleRestModel;
import com.bralador.asq.rest.model.user.QuotationAdvisoryContractParameterRestModel;
import com.bralador.asq.rest.model.user.QuotationAnimalTypeRestModel;
import com.bralador.asq.rest.model.user.QuotationArgumentRestModel;
import com.bralador.asq.rest.model.user.QuotationAssetRestModel;
import com.bralador.asq.rest.model.user.QuotationAssetVmsInstanceRestModel;
import com.bralador.asq.rest.model.user.QuotationDeliveryDataRestModel;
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
import com.bralador.asq.rest.model.user.UserSupplierRestModel;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Turns local entities into REST models and pushes them through UserDataService and
 * RemoteLocalDataSyncService. It also pulls country templates and suppliers into the local
 * database. A parent record is referenced by its transfer id once it has one, otherwise by its
 * local id.
 */
@Service("localDataSyncService")
public class LocalDataSyncServiceImpl implements LocalDataSyncService {

	/**
	 * Writes debug traces for quotation sync and for both template directions, and the error code
	 * and message when a template export fails.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(LocalDataSyncServiceImpl.class);
	/**
	 * The remote sync bean is selected by name.
	 */
	@Autowired
	@Qualifier("remoteLocalDataSyncService")
	private RemoteLocalDataSyncService remoteLocalDataSyncService;
	@Autowired
	private AdditionalArticleService additionalArticleService;
	@Autowired
	private ArgumentService argumentService;
	@Autowired
	private AssetService assetService;
	@Autowired
	private DosageService dosageService;
	@Autowired
	private VisitService visitService;
	/**
	 * Returns every labour time row of a quotation entity; processQuotation adds them to the model
	 * only when the returned list is non-empty.
	 */
	@Autowired
	private MaintenanceVisitTypeLabourTimeService visitTypeLabourTimeService;
	/**
	 * findByQuotation returns a single row or null for the quotation entity; the snapshot side
	 * uses a list-returning service for the same kind of data instead.
	 */
	@Autowired
	private QuotationAdvisoryContractParameterService advisoryContractParameterService;
	@Autowired
	private VisitTaskService visitTaskService;
	@Autowired
	private QuotationDetergentService quotationDetergentService;
	@Autowired
	private QuotationGroupService quotationGroupService;
	@Autowired
	private QuotationPartService quotationPartService;
	@Autowired
	private QuotationSfcService quotationSfcService;
	@Autowired
	private QuotationAnimalTypeService quotationAnimalTypeService;
	@Autowired
	private DiscountService discountService;
	/**
	 * getAssetVmsInstances takes the quotation entity itself rather than its id.
	 */
	@Autowired
	private AssetVmsService assetVmsService;
	/**
	 * getVmsInstances also takes the quotation entity, not its id.
	 */
	@Autowired
	private VmsInstanceService vmsInstanceService;
	/**
	 * Serves three kinds of lookup: stored quotations behind renewal and original contract links,
	 * the quotation a snapshot belongs to, and the member quotations of a system group.
	 */
	@Autowired
	private QuotationService quotationService;
	/**
	 * Resolves the parent customer whose transfer or local id is sent beside farm, quotation and
	 * system group saves, and supplies the validated flag that gates delivery data.
	 */
	@Autowired
	private CustomerService customerService;
	/**
	 * Provides a customer's farm list during import, a barn's parent farm in processBarn and a
	 * quotation's farm in processQuotation.
	 */
	@Autowired
	private FarmService farmService;
	/**
	 * Provides a farm's barn list during import and a quotation's barn in processQuotation.
	 */
	@Autowired
	private BarnService barnService;
	/**
	 * Every contact lookup in this class goes through getAddressContacts with an address id;
	 * contacts are never fetched by customer, farm or barn id.
	 */
	@Autowired
	private ContactService contactService;
	/**
	 * Every customer, farm and barn address is loaded through this service by the owner's stored
	 * address id.
	 */
	@Autowired
	private AddressService addressService;
	@Autowired
	private ApplicationService applicationService;
	@Autowired
	private QuotationSystemGroupService quotationSystemGroupService;
	/**
	 * Used by both template directions: export reads every template, while import lists country
	 * templates and all templates, and creates, updates, clears and deletes them.
	 */
	@Autowired
	private TemplateService templateService;
	@Autowired
	private TemplateSystemParameterService templateSystemParameterService;
	@Autowired
	private TemplatePlantParameterService templatePlantParameterService;
	@Autowired
	private TemplateAdvisoryContractParameterService templateAdvisoryContractParameterService;
	@Autowired
	private TemplateGroupService templateGroupService;
	@Autowired
	private TemplateAssetService templateAssetService;
	@Autowired
	private TemplateDosageService templateDosageService;
	@Autowired
	private TemplateDetergentService templateDetergentService;
	@Autowired
	private TemplateAdditionalArticleService templateAdditionalArticleService;
	@Autowired
	private TemplateVmsParameterService templateVmsParameterService;
	@Autowired
	private TemplateAssetVmsInstanceService templateAssetVmsInstanceService;
	@Autowired
	private TemplateSfcService templateSfcService;
	@Autowired
	private TemplateAnimalTypeService templateAnimalTypeService;
	/**
	 * Used only by fillSupplierData, to look up, insert and update supplier rows by the remote id.
	 */
	@Autowired
	private transient UserSupplierService userSupplierService;
	@Autowired
	private QuotationLinerGuideDataService quotationLinerGuideService;
	@Autowired
	private QuotationLinerGuideHerdStandardDeviationService quotationLinerGuideHerdStandardDeviationService;
	@Autowired
	private SnapshotVmsInstanceService snapshotVmsInstanceService;
	/**
	 * Queried once per snapshot maintenance visit, keyed by the snapshot id and the visit row's
	 * own id.
	 */
	@Autowired
	private SnapshotVisitTaskService snapshotVisitTaskService;
	@Autowired
	private SnapshotMaintenanceVisitService snapshotMaintenanceVisitService;
	@Autowired
	private SnapshotAssetService snapshotAssetService;
	@Autowired
	private SnapshotAssetVmsInstanceService snapshotAssetVmsInstanceService;
	@Autowired
	private SnapshotDetergentService snapshotDetergentService;
	@Autowired
	private SnapshotDiscountsInterestService snapshotDiscountsInterestService;
	@Autowired
	private SnapshotDosageService snapshotDosageService;
	@Autowired
	private SnapshotGroupService snapshotGroupService;
	@Autowired
	private SnapshotPartService snapshotPartService;
	@Autowired
	private SnapshotAdditionalArticleService snapshotAdditionalArticleService;
	@Autowired
	private SnapshotPlantParameterService snapshotPlantParameterService;
	@Autowired
	private SnapshotSfcService snapshotSfcService;
	@Autowired
	private SnapshotAdvisoryContractParameterService snapshotAdvisoryContractParameterService;
	/**
	 * Receives every per-record save, remove, move and import call made here; template export and
	 * template import go through remoteLocalDataSyncService instead.
	 */
	@Autowired
	private UserDataService userDataService;

	/**
	 * Sends one customer with its address and the contacts of that address. Farms and barns are
	 * not included; processFarm and processBarn send those.
	 */
	@Override
	public void processCustomer(ExecutionResult result, Customer customer) throws ServiceException {
		// createCustomerModel fills only the customer's own columns; the address and its contacts
		// are attached to the returned model in the steps below.
		CustomerRestModel customerModel = createCustomerModel(customer);

		Address address = addressService.getAddress(customer.getAddressId());
		// Contacts are fetched by address id, so when there is no address neither address nor
		// contacts are sent.
		if (address != null) {
			customerModel.setAddress(createAddressModel(address));

			// The contact lookup reuses the customer's address id, the same key that found the
			// address, so the contacts sent are those of that address.
			List<Contact> contacts = contactService.getAddressContacts(customer.getAddressId());
			for (Contact contact : contacts) {
				// Contacts are appended to the model's list in the order the service returns them.
				customerModel.getContacts().add(createContactModel(contact));
			}
		}

		// The same ExecutionResult instance is handed on; this method writes nothing to it itself.
		userDataService.saveCustomer(result, customerModel);
	}

	/**
	 * Only the customer's own fields are sent.
	 */
	@Override
	public void removeCustomer(ExecutionResult result, Customer customer) throws ServiceException {
		// No address, contact, farm or barn lookup happens for a removal; the model still carries
		// the deleted flag and both ids as stored.
		CustomerRestModel customerModel = createCustomerModel(customer);
		userDataService.removeCustomer(result, customerModel);
	}

	/**
	 * Sends the whole tree in one call: each customer with its farms, each farm with its barns,
	 * and at every level the address and its contacts. Each node costs one address query and one
	 * contact query. A customer with 2 farms of 3 barns each costs 1 + 2 + 6 = 9 of each.
	 */
	@Override
	public void importCustomers(ExecutionResult result, List<Customer> customers) throws ServiceException {
		// Models are only collected here and sent in the single importCustomers call at the end,
		// so an exception while building any customer leaves nothing sent.
		List<CustomerRestModel> models = new ArrayList<>();

		for (Customer customer : customers) {
			// The customer level keeps the null-address guard of processCustomer; the farm and
			// barn levels below map their addresses without one.
			Address address = addressService.getAddress(customer.getAddressId());
			// The customer model is built before the address check, so a customer without an
			// address is still part of the import.
			CustomerRestModel customerModel = createCustomerModel(customer);
			if (address != null) {
				customerModel.setAddress(createAddressModel(address));
				// Contacts are read only when the address was found, using the customer's address
				// id.
				List<Contact> contacts = contactService.getAddressContacts(customer.getAddressId());
				for (Contact contact : contacts) {
					customerModel.getContacts().add(createContactModel(contact));
				}
			}
			// Farms and barns are nested inside the customer model here, unlike in
			// processCustomer.
			List<Farm> farms = farmService.getFarms(customer);
			// Farms are fetched with the customer entity; each gets its address and contacts in
			// the same way processFarm builds them.
			for (Farm farm : farms) {
				Address farmAddress = addressService.getAddress(farm.getAddressId());
				FarmRestModel farmModel = createFarmModel(farm);
				// The farm's address id must resolve to a stored address, since createAddressModel
				// reads the record's fields directly.
				farmModel.setAddress(createAddressModel(farmAddress));
				// Farm contacts are read by the farm's address id and attached before the barns
				// are processed.
				List<Contact> farmContacts = contactService.getAddressContacts(farm.getAddressId());
				for (Contact contact : farmContacts) {
					farmModel.getContacts().add(createContactModel(contact));
				}
				// Barns are fetched with the farm entity and nested one level deeper, each with
				// its own address and contacts.
				List<Barn> barns = barnService.getBarns(farm);
				for (Barn barn : barns) {
					Address barnAddress = addressService.getAddress(barn.getAddressId());
					BarnRestModel barnModel = createBarnModel(barn);
					// Same precondition at barn level: the barn's address id must resolve to a
					// stored address.
					barnModel.setAddress(createAddressModel(barnAddress));
					// Barn contacts come from the barn's own address id, not from the farm's.
					List<Contact> barnContacts = contactService.getAddressContacts(barn.getAddressId());
					for (Contact contact : barnContacts) {
						barnModel.getContacts().add(createContactModel(contact));
					}
					// Each barn joins its farm's list only after its contacts are filled.
					farmModel.getBarns().add(barnModel);
				}
				// A farm is attached to its customer after all of its barns; a farm with no barns
				// is sent with an empty barn list.
				customerModel.getFarms().add(farmModel);
			}
			// A customer with no farms is still sent, with an empty farm list.
			models.add(customerModel);
		}

		// An empty input list still produces one call, with an empty model list.
		userDataService.importCustomers(result, models);
	}

	/**
	 * Only the customer's own fields go with the move; the new owner id is passed separately.
	 */
	@Override
	public void moveCustomer(ExecutionResult result, Customer customer, Integer ownerId) throws ServiceException {
		// The userId copied into this model is the currently stored owner; it is not replaced by
		// ownerId here.
		CustomerRestModel customerModel = createCustomerModel(customer);
		userDataService.moveCustomer(result, customerModel, ownerId);
	}

	/**
	 * Maps each customer exactly as moveCustomer does and sends all of them to one new owner in a
	 * single call.
	 */
	@Override
	public void moveCustomers(ExecutionResult result, List<Customer> customers, Integer ownerId) throws ServiceException {
		// An empty list still reaches the remote call.
		List<CustomerRestModel> customerModels = customers.stream().map(this::createCustomerModel).collect(Collectors.toList());
		userDataService.moveCustomers(result, customerModels, ownerId);
	}

	/**
	 * Ids pass through NumericUtils.getInt. The public notes are sent as the customer description.
	 */
	private CustomerRestModel createCustomerModel(Customer record) {
		CustomerRestModel model = new CustomerRestModel();
		// Both the local id and the transfer id are sent for the customer itself; the
		// transfer-or-local choice applies only where a customer is referenced as a parent of
		// another record.
		model.setId(NumericUtils.getInt(record.getId()));
		model.setUserId(NumericUtils.getInt(record.getUserId()));
		model.setTransferId(NumericUtils.getInt(record.getTransferId()));
		model.setCustomerName(record.getCustomerName());
		model.setCustomerMainPhone(record.getCustomerMainPhone());
		model.setCustomerMobilePhone(record.getCustomerMobilePhone());
		model.setCustomerDescr(record.getPublicNotes());
		model.setValidated(record.isValidated());
		// The address id is copied even when processCustomer later finds no address for it.
		model.setAddressId(NumericUtils.getInt(record.getAddressId()));
		model.setSiteLatitude(record.getSiteLatitude());
		model.setSiteLongitude(record.getSiteLongitude());
		// Created and updated timestamps pass through unconverted, whereas quotation dates go
		// through TemporalUtils.
		model.setCreated(record.getCreated());
		model.setUpdated(record.getUpdated());
		model.setActive(record.getActive());
		model.setOrganisationCode(record.getOrganisationCode());
		model.setCustomerVatNo(record.getCustomerVatNo());
		model.setCustomerEmail(record.getCustomerEmail());
		model.setCustomerSapid(record.getCustomerSapId());
		// The deleted flag is included, so this one model serves save, remove, move and import
		// calls alike.
		model.setDeleted(record.isDeleted());
		return model;
	}

	/**
	 * Maps both the postal and the legal address. sameAsLegalAddress is passed as stored, without
	 * copying fields from one address to the other.
	 */
	private AddressRestModel createAddressModel(Address record) {
		AddressRestModel model = new AddressRestModel();
		// Like the other models, an address carries both its local id and its transfer id.
		model.setId(NumericUtils.getInt(record.getId()));
		model.setTransferId(NumericUtils.getInt(record.getTransferId()));
		model.setAddressCountryId(NumericUtils.getInt(record.getAddressCountryId()));
		model.setStreetAddress(record.getStreetAddress());
		model.setStreetAddress2(record.getStreetAddress2());
		model.setCity(record.getCity());
		model.setZipCode(record.getZipCode());
		// The legal block mirrors the postal block field for field, so an address column present
		// in both blocks needs two mappings here.
		model.setLegalAddressCountryId(NumericUtils.getInt(record.getAddressLegalCountryId()));
		model.setLegalStreetAddress(record.getLegalStreetAddress());
		model.setLegalStreetAddress2(record.getLegalStreetAddress2());
		model.setLegalCity(record.getLegalCity());
		model.setLegalZipCode(record.getLegalZipCode());
		model.setSameAsLegalAddress(record.isSameAsLegalAddress());
		return model;
	}

	/**
	 * A contact is sent without an id of its own. Its only link to other records is the address
	 * id, plus its order number.
	 */
	private ContactRestModel createContactModel(Contact record) {
		ContactRestModel model = new ContactRestModel();
		model.setContactOrdnum(record.getContactOrdnum());
		model.setContactFirstName(record.getContactFirstName());
		model.setContactLastName(record.getContactLastName());
		model.setContactMainPhone(record.getContactMainPhone());
		model.setContactMobilePhone(record.getContactMobilePhone());
		model.setContactComments(record.getContactComments());
		model.setContactEmail(record.getContactEmail());
		// Role and address ids go through NumericUtils.getInt like the other ids; the name, phone,
		// comment and email fields are copied as stored.
		model.setContactRoleId(NumericUtils.getInt(record.getContactRoleId()));
		model.setAddressId(NumericUtils.getInt(record.getAddressId()));
		// The model's active flag is read from isContactActive rather than from a shared active
		// column.
		model.setActive(record.isContactActive());
		return model;
	}

	/**
	 * Unlike processCustomer, this maps the address without checking for null first. The parent
	 * customer is referenced by its transfer id, or by its local id while it has none.
	 */
	@Override
	public void processFarm(ExecutionResult result, Farm farm) throws ServiceException {
		Address address = addressService.getAddress(farm.getAddressId());
		// The farm model keeps the local customer id; the id chosen below travels as a separate
		// argument to saveFarm.
		FarmRestModel farmModel = createFarmModel(farm);
		farmModel.setAddress(createAddressModel(address));

		// Contacts are read with the farm's address id, the same key used for the address above.
		List<Contact> contacts = contactService.getAddressContacts(farm.getAddressId());
		for (Contact contact : contacts) {
			farmModel.getContacts().add(createContactModel(contact));
		}

		// The farm's customer is resolved here only to pick the id the remote side knows it by.
		Customer customer = customerService.getCustomer(farm.getCustomerId());
		// Example: customer 12 with an empty transfer id is sent as 12; after it receives transfer
		// id 3400, the same farm is sent under 3400.
		Integer customerId = NumericUtils.isEmpty(customer.getTransferId()) ? NumericUtils.getInt(customer.getId()) : NumericUtils.getInt(customer.getTransferId());
		// saveFarm gets the chosen parent id beside the model, so the model's own customerId field
		// stays local.
		userDataService.saveFarm(result, customerId, farmModel);
	}

	@Override
	public void removeFarm(ExecutionResult result, Farm farm) throws ServiceException {
		// As with customers, only the farm's own columns are sent for a removal; address, contacts
		// and barns are not loaded.
		FarmRestModel farmModel = createFarmModel(farm);
		userDataService.removeFarm(result, farmModel);
	}

	/**
	 * The farm's public notes are sent as farm notes.
	 */
	private FarmRestModel createFarmModel(Farm record) {
		FarmRestModel model = new FarmRestModel();
		// Local id and transfer id both travel; customerId here is the local parent id.
		model.setId(NumericUtils.getInt(record.getId()));
		model.setTransferId(NumericUtils.getInt(record.getTransferId()));
		model.setCustomerId(NumericUtils.getInt(record.getCustomerId()));
		model.setFarmMainPhone(record.getFarmMainPhone());
		model.setFarmMobilePhone(record.getFarmMobilePhone());
		model.setFarmName(record.getFarmName());
		model.setFarmNotes(record.getPublicNotes());
		model.setAddressId(NumericUtils.getInt(record.getAddressId()));
		model.setSiteLatitude(record.getSiteLatitude());
		model.setSiteLongitude(record.getSiteLongitude());
		model.setActive(record.getActive());
		return model;
	}

	/**
	 * Same shape as processFarm, one level down. The parent farm is referenced by its transfer id,
	 * or by its local id while it has none.
	 */
	@Override
	public void processBarn(ExecutionResult result, Barn barn) throws ServiceException {
		// The barn address is mapped without a null check, as at farm level, so the barn's address
		// id must resolve to a stored address.
		Address address = addressService.getAddress(barn.getAddressId());
		BarnRestModel barnModel = createBarnModel(barn);
		barnModel.setAddress(createAddressModel(address));

		List<Contact> contacts = contactService.getAddressContacts(barn.getAddressId());
		for (Contact contact : contacts) {
			barnModel.getContacts().add(createContactModel(contact));
		}

		// The farm is loaded only to pick its id; the barn model keeps the local farm id set by
		// createBarnModel.
		Farm farm = farmService.getFarm(barn.getFarmId());
		// Example: farm 7 with an empty transfer id is sent as 7; with transfer id 880 it is sent
		// as 880.
		Integer farmId = NumericUtils.isEmpty(farm.getTransferId()) ? NumericUtils.getInt(farm.getId()) : NumericUtils.getInt(farm.getTransferId());
		userDataService.saveBarn(result, farmId, barnModel);
	}

	@Override
	public void removeBarn(ExecutionResult result, Barn barn) throws ServiceException {
		// Only the barn's own columns are sent for a removal; no address or contact lookup is
		// made.
		BarnRestModel barnModel = createBarnModel(barn);
		userDataService.removeBarn(result, barnModel);
	}

	/**
	 * The barn's public notes are sent as barn comments.
	 */
	private BarnRestModel createBarnModel(Barn record) {
		BarnRestModel model = new BarnRestModel();
		model.setId(NumericUtils.getInt(record.getId()));
		model.setTransferId(NumericUtils.getInt(record.getTransferId()));
		model.setBarnName(record.getBarnName());
		model.setBarnLocation(record.getBarnLocation());
		// farmId here is the local parent id; processBarn passes the remote-facing farm id
		// separately.
		model.setFarmId(NumericUtils.getInt(record.getFarmId()));
		model.setBarnComments(record.getPublicNotes());
		model.setAddressId(NumericUtils.getInt(record.getAddressId()));
		model.setSiteLatitude(record.getSiteLatitude());
		model.setSiteLongitude(record.getSiteLongitude());
		model.setActive(record.getActive());
		return model;
	}

	@Override
	public void processQuotation(ExecutionResult result, Quotation quotation) throws ServiceException {
		// Delegates with no original quotation id.
		this.processQuotation(result, quotation, null);
	}

	/**
	 * Sends one quotation with all of its child collections. Links to the farm, the barn and the
	 * contract quotations are rewritten to those records' transfer ids. originalQuotationId is
	 * passed through unchanged and is null when this is reached through the two-argument overload.
	 */
	@Override
	public void processQuotation(ExecutionResult result, Quotation quotation, Integer originalQuotationId) throws ServiceException {
		// The quotation and the original quotation id are logged through their string forms at
		// debug level.
		LOGGER.debug("processQuotation({}, {})", quotation, originalQuotationId);

		// createQuotationModel fills every flat column with local ids; the steps below overwrite
		// selected link ids and then append the child collections.
		QuotationRestModel quotationModel = createQuotationModel(quotation);

		// createQuotationModel already copied the local farm id. When the quotation has a farm,
		// that id is replaced with the farm's transfer id; otherwise the copied value stays.
		if (!NumericUtils.isEmpty(quotation.getFarmId())) {
			// For a non-empty farm id the farm must exist; its transfer id is sent with no
			// fallback to the local farm id, unlike the customer id further down.
			Farm farm = farmService.getFarm(quotation.getFarmId());
			quotationModel.setFarmId(NumericUtils.getInt(farm.getTransferId()));
		}

		if (!NumericUtils.isEmpty(quotation.getBarnId())) {
			// Same rule for the barn: a non-empty barn id must resolve, and the barn's transfer id
			// is sent without a local fallback.
			Barn barn = barnService.getBarn(quotation.getBarnId());
			quotationModel.setBarnId(NumericUtils.getInt(barn.getTransferId()));
		}

		// The renewal and original contract links point to other stored quotations and are
		// rewritten to their transfer ids in the same way.
		if (!NumericUtils.isEmpty(quotation.getRenewalContractQuotationId())) {
			// The renewal link is read through getStoredQuotation, so it must name a stored
			// quotation; its transfer id is sent without a local fallback.
			Quotation stored = quotationService.getStoredQuotation(quotation.getRenewalContractQuotationId());
			quotationModel.setRenewalContractQuotationId(NumericUtils.getInt(stored.getTransferId()));
		}

		if (!NumericUtils.isEmpty(quotation.getOriginalContractQuotationId())) {
			// The original contract link follows the same lookup and the same no-fallback rule as
			// the renewal link.
			Quotation stored = quotationService.getStoredQuotation(quotation.getOriginalContractQuotationId());
			quotationModel.setOriginalContractQuotationId(NumericUtils.getInt(stored.getTransferId()));
		}

		// If no system group is found for the quotation's group id, the model carries no system
		// group.
		QuotationSystemGroup quotationSystemGroup = quotationSystemGroupService.getQuotationSystemGroup(quotation.getQuotationSystemGroupId());
		if (quotationSystemGroup != null) {
			// The attached group carries only its id pair, its local customer id and its name; its
			// member quotations are not loaded here.
			QuotationSystemGroupRestModel model = createQuotationSystemGroupModel(quotationSystemGroup);
			quotationModel.setQuotationSystemGroup(model);
		}

		// From here each block reads one child table, maps it and appends to the matching list on
		// the model; the blocks write to separate lists, so their order only sets the order of
		// queries.
		List<AdditionalArticle> articles = additionalArticleService.getAdditionalArticlesByQuotation(quotation.getId());
		quotationModel.getAdditionalArticles().addAll(processQuotationAdditionalArticles(articles));

		// At most one advisory contract parameter row is sent per quotation, so that list ends up
		// with one entry or none.
		QuotationAdvisoryContractParameter advisoryContractParameter = advisoryContractParameterService.findByQuotation(quotation);
		if (advisoryContractParameter != null) {
			quotationModel.getAdvisoryContractParameters().add(createQuotationAdvisoryContractParameterModel(advisoryContractParameter));
		}

		// Animal types, arguments, assets, detergents, discounts, dosages, groups, both liner
		// guide tables, visits, parts and sfcs are all read by the local quotation id.
		List<QuotationAnimalType> animalTypes = quotationAnimalTypeService.getQuotationAnimalTypes(quotation.getId());
		quotationModel.getAnimalTypes().addAll(processQuotationAnimalTypes(animalTypes));

		List<Argument> arguments = argumentService.getArguments(quotation.getId());
		quotationModel.getArguments().addAll(processQuotationArguments(arguments));

		List<Asset> assets = assetService.getAssets(quotation.getId());
		quotationModel.getAssets().addAll(processQuotationAssets(assets));

		// Asset VMS instances are looked up with the quotation entity rather than its id, as are
		// the advisory parameter, the labour times and the VMS instances.
		List<AssetVmsInstance> assetVmsInstances = assetVmsService.getAssetVmsInstances(quotation);
		quotationModel.getAssetVmsInstances().addAll(processQuotationAssetVmsInstances(assetVmsInstances));

		List<QuotationDetergent> detergents = quotationDetergentService.getQuotationDetergents(quotation.getId());
		quotationModel.getDetergents().addAll(processQuotationDetergents(detergents));

		List<DiscountInterest> discounts = discountService.getQuotationDiscountsInterests(quotation.getId());
		quotationModel.getDiscountInterests().addAll(processQuotationDiscountInterests(discounts));

		List<Dosage> dosages = dosageService.getDosages(quotation.getId());
		quotationModel.getDosages().addAll(processQuotationDosages(dosages));

		List<QuotationGroup> groups = quotationGroupService.getQuotationGroups(quotation.getId());
		quotationModel.getGroups().addAll(processQuotationGroups(groups));

		List<QuotationLinerGuideData> quotationLinerGuideData = quotationLinerGuideService.getQuotationLinerGuideData(quotation.getId());
		quotationModel.getLinerGuideData().addAll(processQuotationLinerGuideData(quotationLinerGuideData));

		List<QuotationLinerGuideHerdStandardDeviation> quotationLinerGuideHerdStandardDeviations = quotationLinerGuideHerdStandardDeviationService.getQuotationLinerGuideHerdStandardDeviations(quotation.getId());
		quotationModel.getLinerGuideHerdStdevs().addAll(processQuotationLinerGuideHerdStdev(quotationLinerGuideHerdStandardDeviations));

		// Visit mapping is declared to throw ServiceException; if it does, the method leaves
		// before saveQuotation is called and nothing is sent.
		List<Visit> visits = visitService.getMaintenanceVisits(quotation.getId());
		quotationModel.getMaintenanceVisits().addAll(processQuotationMaintenanceVisits(visits));

		// Labour times are added only when the list is non-empty. The other collections are added
		// even when they are empty.
		List<MaintenanceVisitTypeLabourTime> maintenanceVisitTypeLabourTime = visitTypeLabourTimeService.getAllByQuotation(quotation);
		if (!CollectionUtils.isEmpty(maintenanceVisitTypeLabourTime)) {
			quotationModel.getMaintenanceVisitTypeLabourTimes().addAll(processQuotationMaintenanceVisitTypeLabourTimes(maintenanceVisitTypeLabourTime));
		}

		List<QuotationPart> parts = quotationPartService.getQuotationParts(quotation.getId());
		quotationModel.getParts().addAll(processQuotationParts(parts));

		List<QuotationSfc> sfcs = quotationSfcService.getQuotationSfcs(quotation.getId());
		quotationModel.getSfcs().addAll(processQuotationSfcs(sfcs));

		// These are the stored VMS rows sent as models; processQuotationDeliveryData separately
		// reads the quotation entity's own VMS instance list.
		List<VmsInstance> vmsInstances = vmsInstanceService.getVmsInstances(quotation);
		quotationModel.getVmsInstances().addAll(processQuotationVmsInstances(vmsInstances));
		// Delivery data is built after all child rows are in place. That step rebuilds and
		// recalculates the quotation on its own.
		quotationModel.getDeliveryData().addAll(processQuotationDeliveryData(quotation));

		// The remote side identifies the customer by its transfer id, or by its local id while no
		// transfer id is set. For example, id 42 with an empty transfer id sends 42; a transfer id
		// of 1007 sends 1007.
		Customer customer = customerService.getCustomer(quotation.getCustomerId());
		Integer customerId = NumericUtils.isEmpty(customer.getTransferId()) ? NumericUtils.getInt(customer.getId()) : NumericUtils.getInt(customer.getTransferId());

		// saveQuotation receives the chosen customer id and originalQuotationId beside the model,
		// while the model's own customerId stays local.
		userDataService.saveQuotation(result, customerId, quotationModel, originalQuotationId);
	}

	/**
	 * Sends the group with only the flat fields of each member quotation. Child collections and
	 * the farm and barn id rewriting done in processQuotation are not applied here.
	 */
	@Override
	public void processQuotationSystemGroup(ExecutionResult result, QuotationSystemGroup quotationSystemGroup) throws ServiceException {
		// The group model is built first and its member quotations are appended to it below.
		QuotationSystemGroupRestModel quotationSystemGroupModel = createQuotationSystemGroupModel(quotationSystemGroup);

		// Members come back through the group entity in the service's order, and each carries the
		// local system group id copied by createQuotationModel.
		List<Quotation> quotations = quotationService.getQuotations(quotationSystemGroup);
		// Each member is mapped flat; a group with no member quotations is still saved with an
		// empty list.
		for (Quotation quotation : quotations) {
			quotationSystemGroupModel.getQuotations().add(createQuotationModel(quotation));
		}

		// The owning customer is sent by transfer id, falling back to its local id while it has
		// none.
		Customer customer = customerService.getCustomer(quotationSystemGroup.getCustomerId());
		Integer customerId = NumericUtils.isEmpty(customer.getTransferId()) ? NumericUtils.getInt(customer.getId()) : NumericUtils.getInt(customer.getTransferId());
		// The group and all of its members go out in one save call.
		userDataService.saveQuotationSystemGroup(result, customerId, quotationSystemGroupModel);
	}

	/**
	 * Only a single id is known, so it is used as both id and transfer id.
	 */
	@Override
	public void removeQuotationSystemGroup(ExecutionResult result, Integer quotationSystemGroupId) throws ServiceException {
		// Name and customer id stay unset; only the id pair identifies the group to remove.
		QuotationSystemGroupRestModel quotationSystemGroupModel = new QuotationSystemGroupRestModel();
		quotationSystemGroupModel.setId(quotationSystemGroupId);
		quotationSystemGroupModel.setTransferId(quotationSystemGroupId);

		userDataService.removeQuotationSystemGroup(result, quotationSystemGroupModel);
	}

	/**
	 * Copies the quotation's own columns. Ids that point to other records, such as farm, barn,
	 * contract quotations and system group, are local ids at this point, and processQuotation
	 * overwrites some of them. Dates go through TemporalUtils.asLocalDate.
	 */
	private QuotationRestModel createQuotationModel(Quotation record) {
		QuotationRestModel model = new QuotationRestModel();
		// The id pair comes first; the rest copies column by column, so each new quotation column
		// needs its own line here.
		model.setId(NumericUtils.getInt(record.getId()));
		model.setTransferId(NumericUtils.getInt(record.getTransferId()));
		model.setQuotationOrdnum(record.getQuotationOrdnum());
		model.setQuotationName(record.getQuotationName());
		model.setCustomerId(NumericUtils.getInt(record.getCustomerId()));

		// System, style, type and model ids are copied as local ids; no caller in this class
		// rewrites them.
		model.setQuotationSystemId(NumericUtils.getInt(record.getQuotationSystemId()));
		model.setQuotationStyleId(NumericUtils.getInt(record.getQuotationStyleId()));
		model.setQuotationTypeId(NumericUtils.getInt(record.getQuotationTypeId()));
		model.setQuotationModelId(NumericUtils.getInt(record.getQuotationModelId()));

		// Each date column is converted on its own with TemporalUtils.asLocalDate.
		model.setQuotationStartDate(TemporalUtils.asLocalDate(record.getQuotationContractStartDate()));
		model.setQuotationEndDate(TemporalUtils.asLocalDate(record.getQuotationContractEndDate()));
		model.setQuotationPlantInstallationDate(TemporalUtils.asLocalDate(record.getQuotationPlantInstallationDate()));
		model.setQuotationAgreedFirstServiceDate(TemporalUtils.asLocalDate(record.getQuotationAgreedFirstServiceDate()));

		// Both the quotation notes and the personal notes are copied, so both texts leave the
		// local database with the quotation.
		model.setQuotationNotes(record.getQuotationNotes());
		model.setPersonalNotes(record.getPersonalNotes());
		model.setQuotationLaborSum(record.getQuotationLaborSum());
		model.setQuotationPartDiscount(record.getQuotationPartDiscount());
		model.setQuotationConsumableDiscount(record.getQuotationConsumableDiscount());
		model.setQuotationLaborDiscount(record.getQuotationLaborDiscount());
		model.setQuotationBillingFrequency(record.getQuotationBillingFrequency());
		model.setQuotationPaymentTerm(record.getQuotationPaymentTerm());
		model.setQuotationContractSigned(record.isQuotationContractSigned());
		model.setQuotationContractSignedDate(TemporalUtils.asLocalDate(record.getQuotationContractSignDate()));
		model.setActive(record.isQuotationActive());
		model.setQuotationLastKnownServiceDate(TemporalUtils.asLocalDate(record.getQuotationLastKnownServiceDate()));
		model.setQuotationYieldPerCow(record.getQuotationYieldPerCow());
		model.setAdditionalLaborFee(record.getAdditionalLaborFee());
		model.setShowPartDiscount(record.isShowPartDiscount());
		model.setShowConsumableDiscount(record.isShowConsumableDiscount());
		model.setShowLaborDiscount(record.isShowLaborDiscount());
		model.setPartDealerFlag(record.isPartDealerFlag());
		model.setConsumableDealerFlag(record.isConsumableDealerFlag());
		model.setLaborDealerFlag(record.isLaborDealerFlag());
		model.setUseBraladorTermsOfService(record.isUseBraladorTermsOfService());
		// Farm and barn ids are local here; processQuotation replaces them with transfer ids when
		// non-empty, and processQuotationSystemGroup leaves them local.
		model.setFarmId(NumericUtils.getInt(record.getFarmId()));
		model.setBarnId(NumericUtils.getInt(record.getBarnId()));
		model.setQuotationTotalSum(record.getQuotationTotalSum());
		model.setLaborType(record.getLaborType());
		model.setFirstDeliveryDate(TemporalUtils.asLocalDate(record.getFirstDeliveryDate()));
		model.setDowntimeFromDate(TemporalUtils.asLocalDate(record.getDowntimeFromDate()));
		model.setDowntimeToDate(TemporalUtils.asLocalDate(record.getDowntimeToDate()));
		model.setDowntimeMaintenanceDate(TemporalUtils.asLocalDate(record.getDowntimeMaintenanceDate()));
		model.setDowntimeConsumableDeliveryDate(TemporalUtils.asLocalDate(record.getDowntimeConsumableDeliveryDate()));
		model.setInterestApplicationFrequency(record.getInterestApplicationFrequency());
		// The system group id stays local on every path in this class; processQuotation does not
		// rewrite it.
		model.setQuotationSystemGroupId(NumericUtils.getInt(record.getQuotationSystemGroupId()));
		model.setInstallationType(record.getInstallationType());
		model.setQuotationLaborMileage(record.getQuotationLaborMileage());
		model.setQuotationLaborTravelCost(record.getQuotationLaborTravelCost());
		model.setQuotationLaborTravelDistance(record.getQuotationLaborTravelDistance());
		model.setSupportContractTypeId(NumericUtils.getInt(record.getSupportContractTypeId()));
		model.setYearlySupportFee(record.getYearlySupportFee());
		model.setContractSapid(record.getContractSapId());
		model.setWbsElement(record.getWbsElement());
		model.setQuotationSapIntegrated(record.isSapIntegrated());
		model.setQuotationOrderCombination(record.isOrderCombination());
		model.setQuotationBulkOrder(record.getQuotationBulkOrder());
		model.setQuotationCompleteDelivery(record.getQuotationCompleteDelivery());
		// Both contract links are local ids here; processQuotation overwrites each one only when
		// it is non-empty, otherwise this copied value is what gets sent.
		model.setOriginalContractQuotationId(NumericUtils.getInt(record.getOriginalContractQuotationId()));
		model.setRenewalContractQuotationId(NumericUtils.getInt(record.getRenewalContractQuotationId()));
		model.setRunningHours(record.getRunningHours());
		model.setSystemReferenceNumber(record.getSystemReferenceNumber());
		model.setAmendmentCount(record.getAmendmentCount());
		model.setLatestAmendmentDate(TemporalUtils.asLocalDate(record.getLatestAmendmentDate()));
		model.setPreWcf(record.isPreWcf());
		model.setTransferIncompleteTasks(record.isTransferIncompleteTasks());
		// The supplier id is copied without NumericUtils conversion.
		model.setUserSupplierId(record.getUserSupplierId());
		model.setUseCartridgeSmtKit(record.getUseCartridgeSmtKit());
		model.setUseCartridgeDeliveryFirst(record.getUseCartridgeDeliveryFirst());

		return model;
	}

	/**
	 * Used both for the group attached to a quotation and for a group sent on its own; customerId
	 * is the local id in both cases.
	 */
	private QuotationSystemGroupRestModel createQuotationSystemGroupModel(QuotationSystemGroup record) {
		QuotationSystemGroupRestModel model = new QuotationSystemGroupRestModel();
		model.setId(NumericUtils.getInt(record.getId()));
		model.setTransferId(NumericUtils.getInt(record.getTransferId()));
		model.setCustomerId(NumericUtils.getInt(record.getCustomerId()));
		model.setGroupName(record.getGroupName());
		return model;
	}

	/**
	 * Each process* list helper maps its records one to one in input order. An empty input gives
	 * an empty list.
	 */
	private List<QuotationAdditionalArticleRestModel> processQuotationAdditionalArticles(List<AdditionalArticle> records) {
		List<QuotationAdditionalArticleRestModel> models = new ArrayList<>();
		// forEach with a lambda is enough here because mapping an article throws no checked
		// exception, unlike visit mapping.
		records.forEach(record -> models.add(createQuotationAdditionalArticleModel(record)));
		return models;
	}

	/**
	 * Sends the row's own id with its local quotation, entity, original entity and group ids;
	 * quantities, intervals and unit ids pass through NumericUtils.getInt.
	 */
	private QuotationAdditionalArticleRestModel createQuotationAdditionalArticleModel(AdditionalArticle record) {
		QuotationAdditionalArticleRestModel model = new QuotationAdditionalArticleRestModel();
		model.setId(NumericUtils.getInt(record.getId()));
		model.setQuotationId(NumericUtils.getInt(record.getQuotationId()));
		model.setEntityTypeId(NumericUtils.getInt(record.getEntityTypeId()));
		model.setEntityId(NumericUtils.getInt(record.getEntityId()));
		model.setArticleNumber(record.getArticleNumber());
		model.setArticleName(record.getArticleName());
		model.setArticleQuantity(NumericUtils.getInt(record.getArticleQuantity()));
		model.setArticlePrice(record.getArticlePrice());
		model.setDeliveryInterval(NumericUtils.getInt(record.getDeliveryInterval()));
		model.setDeliveryVisits(record.getDeliveryVisits());
		model.setFrequencyUnitId(NumericUtils.getInt(record.getFrequencyUnitId()));
		model.setGroupId(NumericUtils.getInt(record.getGroupId()));
		// Only the delivery date is converted; created and updated pass through as stored.
		model.setDeliveryDate(TemporalUtils.asLocalDate(record.getDeliveryDate()));
		model.setShortName(record.getShortName());
		model.setOriginalEntityId(NumericUtils.getInt(record.getOriginalEntityId()));
		model.setApplyDiscount(record.isApplyDiscount());
		model.setApplyInterest(record.isApplyInterest());
		model.setSystemDealerPrice(record.isSystemDealerPrice());
		model.setCountVisits(record.getCountVisits());
		model.setCreated(record.getCreated());
		model.setUpdated(record.getUpdated());
		return model;
	}

	/**
	 * No row id is sent; the quotation id alone ties this row to its quotation.
	 */
	private QuotationAdvisoryContractParameterRestModel createQuotationAdvisoryContractParameterModel(QuotationAdvisoryContractParameter record) {
		QuotationAdvisoryContractParameterRestModel model = new QuotationAdvisoryContractParameterRestModel();
		model.setQuotationId(NumericUtils.getInt(record.getQuotationId()));
		model.setTravelCostDistance(record.getTravelCostDistance());
		model.setDistance(record.getDistance());
		model.setTravelCostTime(record.getTravelCostTime());
		model.setTravelTime(record.getTravelTime());
		model.setAdvisoryServiceVisit(record.getAdvisoryServiceVisit());
		model.setAdvisoryServiceStartDate(TemporalUtils.asLocalDate(record.getAdvisoryServiceStartDate()));
		model.setAdvisoryServiceEndDate(TemporalUtils.asLocalDate(record.getAdvisoryServiceEndDate()));
		model.setFixedVisitFee(record.getFixedVisitFee());
		// A missing include-in-summary flag is sent as false rather than null.
		model.setIncludeInSummary(record.getIncludeInSummary() != null ? record.getIncludeInSummary() : false);
		return model;
	}

	private List<QuotationAnimalTypeRestModel> processQuotationAnimalTypes(List<QuotationAnimalType> records) {
		List<QuotationAnimalTypeRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createQuotationAnimalTypeModel(record)));
		return models;
	}

	/**
	 * The row is nothing but a pair of quotation and animal type ids.
	 */
	private QuotationAnimalTypeRestModel createQuotationAnimalTypeModel(QuotationAnimalType record) {
		QuotationAnimalTypeRestModel model = new QuotationAnimalTypeRestModel();
		model.setQuotationId(NumericUtils.getInt(record.getQuotationId()));
		model.setAnimalTypeId(NumericUtils.getInt(record.getAnimalTypeId()));
		return model;
	}

	private List<QuotationArgumentRestModel> processQuotationArguments(List<Argument> records) {
		List<QuotationArgumentRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createQuotationArgumentModel(record)));
		return models;
	}

	/**
	 * Argument rows carry no id of their own; the parent quotation id and the system parameter id
	 * are their only links, and the datum is copied as stored.
	 */
	private QuotationArgumentRestModel createQuotationArgumentModel(Argument record) {
		QuotationArgumentRestModel model = new QuotationArgumentRestModel();
		model.setArgumentDatum(record.getArgumentDatum());
		model.setQuotationId(NumericUtils.getInt(record.getArgumentParentQuotationId()));
		model.setSystemParameterId(NumericUtils.getInt(record.getArgumentParamId()));
		model.setMeasurementUnitId(NumericUtils.getInt(record.getArgumentMeasurementUnitId()));
		return model;
	}

	private List<QuotationAssetRestModel> processQuotationAssets(List<Asset> records) {
		List<QuotationAssetRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createQuotationAssetModel(record)));
		return models;
	}

	/**
	 * No asset id is sent; assets are tied to each other by assetOrdnum and parentAssetOrdnum, and
	 * to their quotation by the parent quotation id.
	 */
	private QuotationAssetRestModel createQuotationAssetModel(Asset record) {
		QuotationAssetRestModel model = new QuotationAssetRestModel();
		model.setAssetInstallationDate(TemporalUtils.asLocalDate(record.getAssetInstallationDate()));
		model.setQuotationId(NumericUtils.getInt(record.getAssetParentQuotationId()));
		model.setComponentId(NumericUtils.getInt(record.getAssetComponentId()));
		model.setAssetOrdnum(record.getAssetOrdnum());
		model.setParentAssetOrdnum(record.getParentAssetOrdnum());
		model.setGroupId(NumericUtils.getInt(record.getGroupId()));
		model.setAssetType(record.getAssetType());
		model.setConsumableId(NumericUtils.getInt(record.getConsumableId()));
		model.setConsumableTypeId(NumericUtils.getInt(record.getConsumableTypeId()));
		model.setMeasurementUnitId(NumericUtils.getInt(record.getAssetMeasurementUnitId()));
		model.setAssetQuantity(record.getAssetQuantity());
		model.setAssetSupplementaryQuantity(record.getAssetSupplementaryQuantity());
		model.setAssetConsumableQuantity(record.getAssetConsumableQuantity());
		model.setSubsystemId(NumericUtils.getInt(record.getSubsystemId()));
		model.setAssetCompatibleFlag(record.getAssetCompatibleFlag());
		model.setAssetRequestIntervalFlag(record.getAssetRequestIntervalFlag());
		model.setAssetEntityId(NumericUtils.getInt(record.getEntityId()));
		model.setAssetExchangeInterval(record.getAssetExchangeInterval());
		model.setAdditional(record.isAdditional());
		model.setRequestedMilkingsNumber(record.getRequestedMilkingsNumber());
		model.setFirstDeliveryDate(TemporalUtils.asLocalDate(record.getFirstDeliveryDate()));
		model.setCleaningVolume(record.getCleaningVolume());
		model.setDisinfectionVolume(record.getDisinfectionVolume());
		model.setCleaningIntervalChoice(record.getCleaningIntervalChoice());
		model.setCleaningInterval(record.getCleaningInterval());
		model.setComponentName(record.getComponentName());
		model.setConsumptionMultiplier(record.getConsumptionMultiplier());
		model.setDynamicallyAdded(record.getDynamicallyAdded());
		model.setUsageStartMonth(record.getUsageStartMonth());
		model.setUsageEndMonth(record.getUsageEndMonth());
		model.setFirstYearOnly(record.getFirstYearOnly());
		model.setUsesPerTowel(record.getUsesPerTowel());
		model.setRequestedMaxInterval(record.getRequestedMaxInterval());
		return model;
	}

	private List<QuotationAssetVmsInstanceRestModel> processQuotationAssetVmsInstances(List<AssetVmsInstance> records) {
		List<QuotationAssetVmsInstanceRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createQuotationAssetVmsInstanceModel(record)));
		return models;
	}

	/**
	 * The asset-to-VMS link is expressed only by the asset order number, the VMS instance order
	 * number and the subsystem id.
	 */
	private QuotationAssetVmsInstanceRestModel createQuotationAssetVmsInstanceModel(AssetVmsInstance record) {
		QuotationAssetVmsInstanceRestModel model = new QuotationAssetVmsInstanceRestModel();
		model.setQuotationId(NumericUtils.getInt(record.getQuotationId()));
		model.setAssetOrdnum(record.getAssetOrdnum());
		model.setSubsystemId(NumericUtils.getInt(record.getSubsystemId()));
		model.setVmsInstanceOrdnum(record.getVmsInstanceOrdnum());
		return model;
	}

	private List<QuotationDetergentRestModel> processQuotationDetergents(List<QuotationDetergent> records) {
		List<QuotationDetergentRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createQuotationDetergentModel(record)));
		return models;
	}

	/**
	 * usageTypeCode is unwrapped through getId, so the code object must be non-null; ordnum is
	 * copied as stored, unlike the snapshot mapping, which passes it through nonNullValueOf.
	 */
	private QuotationDetergentRestModel createQuotationDetergentModel(QuotationDetergent record) {
		QuotationDetergentRestModel model = new QuotationDetergentRestModel();
		model.setQuotationId(NumericUtils.getInt(record.getQuotationId()));
		model.setDetergentId(NumericUtils.getInt(record.getDetergentId()));
		model.setAppmethodId(NumericUtils.getInt(record.getApplicationMethodId()));
		model.setConsumptionPerCow(record.getConsumptionPerCow());
		model.setUserMeasurementUnitId(NumericUtils.getInt(record.getUserMeasurementUnitId()));
		model.setConsumableQuantity(record.getConsumableQuantity());
		model.setExchangeInterval(record.getExchangeInterval());
		model.setOrdnum(record.getOrdnum());
		model.setFirstDeliveryDate(TemporalUtils.asLocalDate(record.getFirstDeliveryDate()));
		model.setUsageStartMonth(record.getUsageStartMonth());
		model.setUsageEndMonth(record.getUsageEndMonth());
		// The usage type is sent as the id of its code object.
		model.setUsageTypeCode(record.getUsageTypeCode().getId());
		model.setCleaningVolume(record.getCleaningVolume());
		model.setFirstYearOnly(record.getFirstYearOnly());
		model.setDilutionRateId(NumericUtils.getInt(record.getDilutionRateId()));
		model.setUseUntilDate(TemporalUtils.asLocalDate(record.getUseUntilDate()));
		model.setOverrideSchedule(record.isOverrideSchedule());
		model.setDrumsDeliveredPerYear(record.getDrumsDeliveredPerYear());
		return model;
	}

	private List<QuotationDiscountInterestRestModel> processQuotationDiscountInterests(List<DiscountInterest> records) {
		List<QuotationDiscountInterestRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createQuotationDiscountInterestModel(record)));
		return models;
	}

	/**
	 * Discount rows carry no id; the type, show flag, discount, interest, dealer flag and fixed
	 * discount are copied as stored.
	 */
	private QuotationDiscountInterestRestModel createQuotationDiscountInterestModel(DiscountInterest record) {
		QuotationDiscountInterestRestModel model = new QuotationDiscountInterestRestModel();
		model.setQuotationId(NumericUtils.getInt(record.getQuotationId()));
		model.setDiscountInterestType(record.getDiscountInterestType());
		model.setShowDiscount(record.isShowDiscount());
		model.setDiscount(record.getDiscount());
		model.setInterest(record.getInterest());
		model.setDealerFlag(record.getDealerFlag());
		model.setFixedDiscount(record.getFixedDiscount());
		return model;
	}

	private List<QuotationDosageRestModel> processQuotationDosages(List<Dosage> records) {
		List<QuotationDosageRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createQuotationDosageModel(record)));
		return models;
	}

	/**
	 * Like additional articles, liner guide herd deviations and visits, dosages send their own id;
	 * the other quotation child rows do not.
	 */
	private QuotationDosageRestModel createQuotationDosageModel(Dosage record) {
		QuotationDosageRestModel model = new QuotationDosageRestModel();
		model.setId(NumericUtils.getInt(record.getId()));
		model.setQuotationId(NumericUtils.getInt(record.getDosageParentQuotationId()));
		model.setDosageCleaningNumber(record.getCleaningNumber());
		model.setDosageDayNumber(record.getDayNumber());
		model.setDosageAlkaline(record.getAlkalineDosage());
		model.setDosageAcid(record.getAcidDosage());
		model.setDosageSanitizer(record.getSanitizerDosage());
		model.setDosageAlkalineChecked(record.getAlkalineChecked());
		model.setDosageAcidChecked(record.getAcidChecked());
		model.setDosageSanitizerChecked(record.getSanitizerChecked());
		model.setDosageSecondAlkaline(record.getSecondAlkalineDosage());
		model.setDosageSecondAlkalineChecked(record.getSecondAlkalineChecked());
		model.setSubsystemId(NumericUtils.getInt(record.getSubsystemId()));
		model.setAssetOrdnum(record.getAssetOrdnum());
		return model;
	}

	private List<QuotationGroupRestModel> processQuotationGroups(List<QuotationGroup> records) {
		List<QuotationGroupRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createQuotationGroupModel(record)));
		return models;
	}

	/**
	 * The three sums are copied as stored; nothing in this class recalculates them before sending.
	 */
	private QuotationGroupRestModel createQuotationGroupModel(QuotationGroup record) {
		QuotationGroupRestModel model = new QuotationGroupRestModel();
		model.setQuotationId(NumericUtils.getInt(record.getQuo2groQuotationId()));
		model.setGroupId(NumericUtils.getInt(record.getQuo2groGroupingId()));
		model.setGroupNotes(record.getQuo2groNotes());
		model.setUpdated(record.getUpdated());
		model.setPartSum(record.getQuo2groPartSum());
		model.setConsumableSum(record.getQuo2groConsumableSum());
		model.setDigitalServicesSum(record.getQuo2groDigitalServicesSum());
		model.setForceRequestedInterval(record.isForceRequestedInterval());
		return model;
	}

	private List<QuotationLinerGuideDataRestModel> processQuotationLinerGuideData(List<QuotationLinerGuideData> records) {
		List<QuotationLinerGuideDataRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createQuotationLinerGuideDataModel(record)));
		return models;
	}

	/**
	 * All three value columns are copied, whichever of them holds data.
	 */
	private QuotationLinerGuideDataRestModel createQuotationLinerGuideDataModel(QuotationLinerGuideData record) {
		QuotationLinerGuideDataRestModel model = new QuotationLinerGuideDataRestModel();
		model.setQuotationId(NumericUtils.getInt(record.getQuotationId()));
		model.setLinerGuideParameterId(NumericUtils.getInt(record.getLinerGuideParameterId()));
		model.setValueInteger(record.getValueInteger());
		model.setValueBoolean(record.getValueBoolean());
		model.setValueTimestamp(record.getValueTimestamp());
		return model;
	}

	private List<QuotationLinerGuideHerdStdevRestModel> processQuotationLinerGuideHerdStdev(List<QuotationLinerGuideHerdStandardDeviation> records) {
		List<QuotationLinerGuideHerdStdevRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createQuotationLinerGuideHerdStdevModel(record)));
		return models;
	}

	/**
	 * Sends its own id, the quotation id, length, width and the imported timestamp as stored.
	 */
	private QuotationLinerGuideHerdStdevRestModel createQuotationLinerGuideHerdStdevModel(QuotationLinerGuideHerdStandardDeviation record) {
		QuotationLinerGuideHerdStdevRestModel model = new QuotationLinerGuideHerdStdevRestModel();
		model.setId(NumericUtils.getInt(record.getId()));
		model.setQuotationId(NumericUtils.getInt(record.getQuotationId()));
		model.setLength(record.getLength());
		model.setWidth(record.getWidth());
		model.setImportedTimestamp(record.getImportedTimestamp());
		return model;
	}

	/**
	 * A plain loop is used instead of forEach because mapping a visit can throw the checked
	 * ServiceException, which a lambda passed to forEach cannot rethrow.
	 */
	private List<QuotationMaintenanceVisitRestModel> processQuotationMaintenanceVisits(List<Visit> records) throws ServiceException {
		List<QuotationMaintenanceVisitRestModel> models = new ArrayList<>();
		for (Visit record : records) {
			models.add(createQuotationMaintenanceVisitModel(record));
		}
		return models;
	}

	/**
	 * Each visit model also carries its tasks, loaded per visit. A quotation with 5 visits
	 * therefore costs 5 extra task queries.
	 */
	private QuotationMaintenanceVisitRestModel createQuotationMaintenanceVisitModel(Visit record) throws ServiceException {
		QuotationMaintenanceVisitRestModel model = new QuotationMaintenanceVisitRestModel();
		// The visit's own local id becomes the model id; the tasks below set their
		// maintenanceVisitId from their own visit id.
		model.setId(NumericUtils.getInt(record.getId()));
		model.setQuotationId(NumericUtils.getInt(record.getVisitParentQuotationId()));
		model.setVisitTypeId(NumericUtils.getInt(record.getVisitTypeId()));
		model.setVisitCompleted(record.getVisitCompleted());
		model.setVisitDate(TemporalUtils.asLocalDate(record.getVisitDate()));
		model.setActualServiceDate(TemporalUtils.asLocalDate(record.getActualServiceDate()));
		model.setVisitLaborTime(record.getVisitLaborTime());
		model.setVisitCompletedFrequency(record.getVisitCompletedFrequency());
		// A missing asset order number is sent as 0 rather than null.
		model.setAssetOrdnum(record.getAssetOrdnum() != null ? record.getAssetOrdnum().intValue() : 0);
		// The subsystem id is passed without getInt here, unlike most ids in this class.
		model.setSubsystemId(record.getSubsystemId());
		model.setActualPumpRunningHours(record.getActualPumpRunningHours());
		model.setActualCompressorRunningHours(record.getActualCompressorRunningHours());
		model.setReducedTest(record.isReducedTest());
		model.setReducedTestDate(TemporalUtils.asLocalDate(record.getReducedTestDate()));
		model.setFullTest(record.isFullTest());
		model.setFullTestDate(TemporalUtils.asLocalDate(record.getFullTestDate()));
		model.setNotes(record.getNotes());
		model.setDowntime(record.isDowntime());
		model.setTransferIncompleteTasks(record.isTransferIncompleteTasks());

		// Tasks are looked up by both the visit id and the visit's parent quotation id.
		List<VisitTask> tasks = visitTaskService.getVisitTasks(record.getId(), record.getVisitParentQuotationId());
		// Tasks are appended in the order getVisitTasks returns them.
		model.getVisitTasks().addAll(processQuotationVisitTasks(tasks));
		return model;
	}

	private List<QuotationVisitTaskRestModel> processQuotationVisitTasks(List<VisitTask> records) {
		List<QuotationVisitTaskRestModel> models = new ArrayList<>();
		// Tasks can use forEach because createQuotationVisitTaskModel declares no checked
		// exception.
		records.forEach(record -> models.add(createQuotationVisitTaskModel(record)));
		return models;
	}

	/**
	 * Public, unlike the other row mappers; in this class it is called from
	 * processQuotationVisitTasks. The task id becomes serviceTaskId and the visit id becomes
	 * maintenanceVisitId.
	 */
	public QuotationVisitTaskRestModel createQuotationVisitTaskModel(VisitTask record) {
		QuotationVisitTaskRestModel model = new QuotationVisitTaskRestModel();
		model.setMaintenanceVisitId(NumericUtils.getInt(record.getVisitId()));
		model.setQuotationId(NumericUtils.getInt(record.getQuotationId()));
		model.setComponentId(NumericUtils.getInt(record.getComponentId()));
		model.setServiceTaskId(NumericUtils.getInt(record.getTaskId()));
		model.setPartId(NumericUtils.getInt(record.getPartId()));
		model.setPartQuantity(record.getPartQuantity());
		model.setPartPrice(record.getPartPrice());
		model.setPartCurrencyId(NumericUtils.getInt(record.getPartCurrencyId()));
		model.setGroupId(NumericUtils.getInt(record.getGroupId()));
		model.setSubsystemId(NumericUtils.getInt(record.getSubsystemId()));
		model.setRecommendedInterval(record.getRecommendedInterval());
		model.setAgreedInterval(record.getAgreedInterval());
		model.setGroupOrdnum(record.getGroupOrdnum());
		model.setSubsystemOrdnum(record.getSubsystemOrdnum());
		model.setAssetOrdnum(record.getAssetOrdnum());
		model.setRecommendedFrequencyUnitId(NumericUtils.getInt(record.getRecommendedFrequencyUnitId()));
		model.setAgreedFrequencyUnitId(NumericUtils.getInt(record.getAgreedFrequencyUnitId()));
		model.setRefTaskId(record.getRefTaskId());
		model.setTaskPriority(record.getTaskPriority());
		model.setTaskModule(record.getTaskModule());
		model.setTaskStatus(record.getTaskStatus());
		model.setDone(record.isDone());
		model.setComments(record.getComments());
		model.setTransferred(record.isTransferred());
		model.setTransferredComments(record.getTransferredComments());
		// The model's updated value is the task's own update time, not the visit's.
		model.setUpdated(record.getTaskUpdated());
		return model;
	}

	private List<QuotationMaintenanceVisitTypeLabourTimeRestModel> processQuotationMaintenanceVisitTypeLabourTimes(List<MaintenanceVisitTypeLabourTime> records) {
		List<QuotationMaintenanceVisitTypeLabourTimeRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createQuotationMaintenanceVisitTypeLabourTimeModel(record)));
		return models;
	}

	/**
	 * Only the quotation id, the visit type id and that type's labour time are sent.
	 */
	private QuotationMaintenanceVisitTypeLabourTimeRestModel createQuotationMaintenanceVisitTypeLabourTimeModel(MaintenanceVisitTypeLabourTime record) {
		QuotationMaintenanceVisitTypeLabourTimeRestModel model = new QuotationMaintenanceVisitTypeLabourTimeRestModel();
		model.setQuotationId(NumericUtils.getInt(record.getQuotationId()));
		model.setVisitTypeId(NumericUtils.getInt(record.getVisitTypeId()));
		model.setVisitTypeLaborTime(record.getVisitTypeLaborTime());
		return model;
	}

	private List<QuotationPartRestModel> processQuotationParts(List<QuotationPart> records) {
		List<QuotationPartRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createQuotationPartModel(record)));
		return models;
	}

	/**
	 * Each part row ties a part to a group, component, asset order number, subsystem and service
	 * task; the requested interval, fixed schedule, one-time, maximum interval and optional
	 * settings are copied as stored.
	 */
	private QuotationPartRestModel createQuotationPartModel(QuotationPart record) {
		QuotationPartRestModel model = new QuotationPartRestModel();
		model.setQuotationId(NumericUtils.getInt(record.getQuotationId()));
		model.setPartId(NumericUtils.getInt(record.getPartId()));
		model.setRequestedServiceInterval(record.getRequestedServiceInterval());
		model.setRequestedFixedSchedule(record.getRequestedFixedSchedule());
		model.setDiscountPrice(record.getDiscountPrice());
		model.setGroupId(NumericUtils.getInt(record.getGroupId()));
		model.setComponentId(NumericUtils.getInt(record.getComponentId()));
		model.setAssetOrdnum(record.getAssetOrdnum());
		model.setSubsystemId(record.getSubsystemId());
		model.setServiceTaskId(record.getServiceTaskId());
		model.setFrequencyUnitId(NumericUtils.getInt(record.getFrequencyUnitId()));
		model.setRequestedOneTime(record.isRequestedOneTime());
		model.setRequestedMaxInterval(record.getRequestedMaxInterval());
		model.setRequestedOptional(record.isRequestedOptional());
		return model;
	}

	private List<QuotationSfcRestModel> processQuotationSfcs(List<QuotationSfc> records) {
		List<QuotationSfcRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createQuotationSfcModel(record)));
		return models;
	}

	/**
	 * Unlike part rows, sfc rows carry no component, subsystem or service task id and no fixed
	 * schedule.
	 */
	private QuotationSfcRestModel createQuotationSfcModel(QuotationSfc record) {
		QuotationSfcRestModel model = new QuotationSfcRestModel();
		model.setQuotationId(NumericUtils.getInt(record.getQuotationId()));
		model.setSfcId(NumericUtils.getInt(record.getSfcId()));
		model.setGroupId(NumericUtils.getInt(record.getGroupId()));
		model.setAssetOrdnum(record.getAssetOrdnum());
		model.setRequestedServiceInterval(record.getRequestedServiceInterval());
		model.setFrequencyUnitId(NumericUtils.getInt(record.getFrequencyUnitId()));
		model.setRequestedOneTime(record.isRequestedOneTime());
		model.setRequestedMaxInterval(record.getRequestedMaxInterval());
		return model;
	}

	private List<QuotationVmsInstanceRestModel> processQuotationVmsInstances(List<VmsInstance> records) {
		List<QuotationVmsInstanceRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createQuotationVmsInstanceModel(record)));
		return models;
	}

	/**
	 * Public notes are sent as the instance notes; dates go through TemporalUtils and the
	 * equipment flags are copied as stored.
	 */
	private QuotationVmsInstanceRestModel createQuotationVmsInstanceModel(VmsInstance record) {
		QuotationVmsInstanceRestModel model = new QuotationVmsInstanceRestModel();
		model.setQuotationId(NumericUtils.getInt(record.getQuotationId()));
		model.setOrdnum(record.getOrdnum());
		model.setSerialNumber(record.getSerialNumber());
		model.setMilkingCowsCount(record.getMilkingCowsCount());
		model.setMilkingSessionsCountPerCow(record.getMilkingSessionsCountPerCow());
		model.setCleaningSessionsCount(record.getCleaningSessionsCount());
		model.setInitialPumpRunningHours(record.getInitialPumpRunningHours());
		model.setInitialCompressorRunningHours(record.getInitialCompressorRunningHours());
		model.setOnlineCellCounter(record.getOnlineCellCounter());
		model.setHerdNavigator(record.getHerdNavigator());
		model.setHn500Separate(record.getHn500Separate());
		model.setMilkSampler(record.getMilkSampler());
		model.setSandBedding(record.getSandBedding());
		model.setSteamBackFlush(record.getSteamBackFlush());
		model.setTeatCleaningAdditive(record.getTeatCleaningAdditive());
		model.setSamplerIntake(record.isSamplerIntake());
		model.setPlasticGripper(record.isPlasticGripper());
		model.setBatchMilking(record.isBatchMilking());
		model.setVmsHwFrm2025(record.isVmsHwFrm2025());
		model.setMilkCellAnalysis(record.isMilkCellAnalysis());
		model.setAgreedFirstServiceDate(TemporalUtils.asLocalDate(record.getAgreedFirstServiceDate()));
		model.setAgreedFirstVisitTypeId(NumericUtils.getInt(record.getAgreedFirstVisitTypeId()));
		model.setContractStartDate(TemporalUtils.asLocalDate(record.getContractStartDate()));
		model.setContractEndDate(TemporalUtils.asLocalDate(record.getContractEndDate()));
		model.setLastKnownServiceDate(TemporalUtils.asLocalDate(record.getLastKnownServiceDate()));
		model.setNotes(record.getPublicNotes());
		model.setContractSigned(record.isContractSigned());
		model.setContractSignDate(TemporalUtils.asLocalDate(record.getContractSignDate()));
		model.setComponentName(record.getComponentName());
		model.setSupportContractTypeId(NumericUtils.getInt(record.getSupportContractTypeId()));
		model.setYearlySupportFee(record.getYearlySupportFee());
		model.setUseSponges(record.getUseSponges());
		model.setUseHydraulicOil(record.getUseHydraulicOil());
		model.setCleaningRoutineOrdnum(record.getCleaningRoutineOrdnum());
		model.setParentOrdnum(record.getParentOrdnum());
		model.setParentReducedTestDate(TemporalUtils.asLocalDate(record.getParentReducedTestDate()));
		model.setParentFullTestDate(TemporalUtils.asLocalDate(record.getParentFullTestDate()));
		model.setHerdNavigatorInstallationDate(TemporalUtils.asLocalDate(record.getHerdNavigatorInstallationDate()));
		model.setDeviceId(record.getDeviceId());
		model.setSkippedFirstHydraulicOilVisit(record.isSkippedFirstHydraulicOilVisit());
		model.setTransferIncompleteTasks(record.isTransferIncompleteTasks());
		model.setLiquidDispenser(record.isLiquidDispenser());
		return model;
	}

	/**
	 * All child rows are read by the local snapshot id. The snapshot is attached to its quotation
	 * through the quotation's transfer id, or through its local id while it has none.
	 */
	@Override
	public void processSnapshot(ExecutionResult result, Snapshot snapshot) throws ServiceException {
		// Every block below has the same shape, getSnapshotData with the snapshot id, then map,
		// then append; a new snapshot table follows the same three steps.
		SnapshotRestModel snapshotModel = createSnapshotModel(snapshot);

		List<SnapshotAdditionalArticle> articles = snapshotAdditionalArticleService.getSnapshotData(snapshot.getId());
		snapshotModel.getAdditionalArticles().addAll(processSnapshotAdditionalArticles(articles));

		// Advisory parameters come as a list here and all of them are sent, whereas the quotation
		// side sends at most one row.
		List<SnapshotAdvisoryContractParameter> advisoryContractParameters = snapshotAdvisoryContractParameterService.getSnapshotData(snapshot.getId());
		snapshotModel.getAdvisoryContractParameters().addAll(processSnapshotAdvisoryContractParameters(advisoryContractParameters));

		List<SnapshotAsset> assets = snapshotAssetService.getSnapshotData(snapshot.getId());
		snapshotModel.getAssets().addAll(processSnapshotAssets(assets));

		List<SnapshotAssetVmsInstance> assetVmsInstances = snapshotAssetVmsInstanceService.getSnapshotData(snapshot.getId());
		snapshotModel.getAssetVmsInstances().addAll(processSnapshotAssetVmsInstances(assetVmsInstances));

		List<SnapshotDetergent> detergents = snapshotDetergentService.getSnapshotData(snapshot.getId());
		snapshotModel.getDetergents().addAll(processSnapshotDetergents(detergents));

		List<SnapshotDiscountsInterest> discounts = snapshotDiscountsInterestService.getSnapshotData(snapshot.getId());
		snapshotModel.getDiscountInterests().addAll(processSnapshotDiscountInterests(discounts));

		List<SnapshotDosage> dosages = snapshotDosageService.getSnapshotData(snapshot.getId());
		snapshotModel.getDosages().addAll(processSnapshotDosages(dosages));

		List<SnapshotGroup> groups = snapshotGroupService.getSnapshotData(snapshot.getId());
		snapshotModel.getGroups().addAll(processSnapshotGroups(groups));

		// Visit mapping is declared to throw ServiceException; if it does, saveSnapshot is never
		// reached.
		List<SnapshotMaintenanceVisit> visits = snapshotMaintenanceVisitService.getSnapshotData(snapshot.getId());
		snapshotModel.getMaintenanceVisits().addAll(processSnapshotMaintenanceVisits(visits));

		List<SnapshotPart> parts = snapshotPartService.getSnapshotData(snapshot.getId());
		snapshotModel.getParts().addAll(processSnapshotParts(parts));

		List<SnapshotPlantParameter> plantParameters = snapshotPlantParameterService.getSnapshotData(snapshot.getId());
		snapshotModel.getPlantParameters().addAll(processSnapshotPlantParameters(plantParameters));

		List<SnapshotSfc> sfcs = snapshotSfcService.getSnapshotData(snapshot.getId());
		snapshotModel.getSfcs().addAll(processSnapshotSfcs(sfcs));

		List<SnapshotVmsInstance> vmsInstances = snapshotVmsInstanceService.getSnapshotData(snapshot.getId());
		snapshotModel.getVmsInstances().addAll(processSnapshotVmsInstances(vmsInstances));

		// createSnapshotModel leaves the quotation id unset; the resolved id is set on the model
		// and also passed to the save call.
		Quotation quotation = quotationService.getStoredQuotation(snapshot.getQuotationId());
		// Example: quotation 55 with an empty transfer id is sent as 55; once it has transfer id
		// 2310, that value is sent instead.
		Integer quotationId = NumericUtils.isEmpty(quotation.getTransferId()) ? NumericUtils.getInt(quotation.getId()) : NumericUtils.getInt(quotation.getTransferId());
		snapshotModel.setQuotationId(quotationId);

		// The same quotation id appears twice: on the model and as the save call's parent
		// argument.
		userDataService.saveSnapshot(result, quotationId, snapshotModel);
	}

	/**
	 * Copies the snapshot's own columns. The quotation id is filled in by processSnapshot.
	 */
	private SnapshotRestModel createSnapshotModel(Snapshot record) {
		SnapshotRestModel model = new SnapshotRestModel();
		// Unlike createQuotationModel, no customer, farm, barn, contract link or system group id
		// is copied; the snapshot's only parent link is its quotation.
		model.setId(NumericUtils.getInt(record.getId()));
		model.setTransferId(NumericUtils.getInt(record.getTransferId()));
		model.setName(record.getName());
		// The snapshot's style, type and model columns map to the model's system-prefixed fields.
		model.setSystemId(NumericUtils.getInt(record.getSystemId()));
		model.setSystemStyleId(NumericUtils.getInt(record.getStyleId()));
		model.setSystemTypeId(NumericUtils.getInt(record.getTypeId()));
		model.setSystemModelId(NumericUtils.getInt(record.getModelId()));
		model.setContractStartDate(TemporalUtils.asLocalDate(record.getContractStartDate()));
		model.setContractEndDate(TemporalUtils.asLocalDate(record.getContractEndDate()));
		model.setPlantInstallationDate(TemporalUtils.asLocalDate(record.getPlantInstallationDate()));
		model.setAgreedFirstServiceDate(TemporalUtils.asLocalDate(record.getAgreedFirstServiceDate()));
		model.setLastKnownServiceDate(TemporalUtils.asLocalDate(record.getLastKnownServiceDate()));
		model.setLaborSum(record.getLaborSum());
		model.setPartDiscount(record.getPartDiscount());
		model.setConsumableDiscount(record.getConsumableDiscount());
		model.setLaborDiscount(record.getLaborDiscount());
		model.setBillingFrequency(record.getBillingFrequency());
		model.setPaymentTerm(record.getPaymentTerm());
		model.setContractSigned(record.isContractSigned());
		model.setContractSignedDate(TemporalUtils.asLocalDate(record.getContractSignDate()));
		model.setYieldPerCow(record.getYieldPerCow());
		model.setAdditionalLaborFee(record.getAdditionalLaborFee());
		model.setShowPartDiscount(record.isShowPartDiscount());
		model.setShowConsumableDiscount(record.isShowConsumableDiscount());
		model.setShowLaborDiscount(record.isShowLaborDiscount());
		model.setInstallationType(record.getInstallationType());
		model.setQuotationTotalSum(record.getQuotationTotalSum());
		model.setLaborType(record.getLaborType());
		model.setFirstDeliveryDate(TemporalUtils.asLocalDate(record.getFirstDeliveryDate()));
		model.setDowntimeFromDate(TemporalUtils.asLocalDate(record.getDowntimeFromDate()));
		model.setDowntimeToDate(TemporalUtils.asLocalDate(record.getDowntimeToDate()));
		model.setDowntimeMaintenanceDate(TemporalUtils.asLocalDate(record.getDowntimeMaintenanceDate()));
		model.setDowntimeConsumableDeliveryDate(TemporalUtils.asLocalDate(record.getDowntimeConsumableDeliveryDate()));
		model.setInterestApplicationFrequency(record.getInterestApplicationFrequency());
		model.setLaborMileage(record.getLaborMileage());
		model.setLaborTravelCost(record.getLaborTravelCost());
		model.setLaborTravelDistance(record.getLaborTravelDistance());
		model.setSupportContractTypeId(NumericUtils.getInt(record.getSupportContractTypeId()));
		model.setYearlySupportFee(record.getYearlySupportFee());
		model.setPartDealerFlag(record.isPartDealerFlag());
		model.setConsumableDealerFlag(record.isConsumableDealerFlag());
		model.setLaborDealerFlag(record.isLaborDealerFlag());
		model.setQuotationCompleteDelivery(record.getCompleteDelivery());
		model.setRunningHours(record.getRunningHours());
		model.setAmendmentCount(record.getAmendmentCount());
		model.setLatestAmendmentDate(TemporalUtils.asLocalDate(record.getLatestAmendmentDate()));
		model.setPreWcf(record.isPreWcf());
		model.setTransferIncompleteTasks(record.isTransferIncompleteTasks());
		model.setUserSupplierId(record.getUserSupplierId());
		model.setUseCartridgeSmtKit(record.getUseCartridgeSmtKit());
		model.setUseCartridgeDeliveryFirst(record.getUseCartridgeDeliveryFirst());
		return model;
	}

	private List<SnapshotAdditionalArticleRestModel> processSnapshotAdditionalArticles(List<SnapshotAdditionalArticle> records) {
		List<SnapshotAdditionalArticleRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createSnapshotAdditionalArticleModel(record)));
		return models;
	}

	/**
	 * Sends its own id and snapshot id; unlike the quotation mapping it carries no quotation id
	 * and no created or updated timestamps.
	 */
	private SnapshotAdditionalArticleRestModel createSnapshotAdditionalArticleModel(SnapshotAdditionalArticle record) {
		SnapshotAdditionalArticleRestModel model = new SnapshotAdditionalArticleRestModel();
		model.setId(NumericUtils.getInt(record.getId()));
		model.setSnapshotId(NumericUtils.getInt(record.getSnapshotId()));
		model.setDeliveryDate(TemporalUtils.asLocalDate(record.getDeliveryDate()));
		model.setDeliveryInterval(NumericUtils.getInt(record.getDeliveryInterval()));
		model.setDeliveryVisits(record.getDeliveryVisits());
		model.setOriginalEntityId(NumericUtils.getInt(record.getOriginalEntityId()));
		model.setEntityTypeId(NumericUtils.getInt(record.getEntityTypeId()));
		model.setEntityId(NumericUtils.getInt(record.getEntityId()));
		model.setGroupId(NumericUtils.getInt(record.getGroupId()));
		model.setFrequencyUnitId(NumericUtils.getInt(record.getFrequencyUnitId()));
		model.setArticleQuantity(NumericUtils.getInt(record.getArticleQuantity()));
		model.setSystemDealerPrice(record.isSystemDealerPrice());
		model.setApplyDiscount(record.isApplyDiscount());
		model.setApplyInterest(record.isApplyInterest());
		model.setShortName(record.getShortName());
		model.setArticleName(record.getArticleName());
		model.setArticlePrice(record.getArticlePrice());
		model.setArticleNumber(record.getArticleNumber());
		model.setCountVisits(record.getCountVisits());
		return model;
	}

	private List<SnapshotAdvisoryContractParameterRestModel> processSnapshotAdvisoryContractParameters(List<SnapshotAdvisoryContractParameter> records) {
		List<SnapshotAdvisoryContractParameterRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createSnapshotAdvisoryContractParameterModel(record)));
		return models;
	}

	/**
	 * Same fields as the quotation advisory mapping, including the false default for the summary
	 * flag, keyed by snapshot id instead of quotation id.
	 */
	private SnapshotAdvisoryContractParameterRestModel createSnapshotAdvisoryContractParameterModel(SnapshotAdvisoryContractParameter record) {
		SnapshotAdvisoryContractParameterRestModel model = new SnapshotAdvisoryContractParameterRestModel();
		model.setSnapshotId(NumericUtils.getInt(record.getSnapshotId()));
		model.setTravelCostDistance(record.getTravelCostDistance());
		model.setDistance(record.getDistance());
		model.setTravelCostTime(record.getTravelCostTime());
		model.setTravelTime(record.getTravelTime());
		model.setAdvisoryServiceVisit(record.getAdvisoryServiceVisit());
		model.setAdvisoryServiceStartDate(TemporalUtils.asLocalDate(record.getAdvisoryServiceStartDate()));
		model.setAdvisoryServiceEndDate(TemporalUtils.asLocalDate(record.getAdvisoryServiceEndDate()));
		model.setFixedVisitFee(record.getFixedVisitFee());
		// As for quotations, a missing include-in-summary flag is sent as false.
		model.setIncludeInSummary(record.getIncludeInSummary() != null ? record.getIncludeInSummary() : false);
		return model;
	}

	private List<SnapshotAssetRestModel> processSnapshotAssets(List<SnapshotAsset> records) {
		List<SnapshotAssetRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createSnapshotAssetModel(record)));
		return models;
	}

	/**
	 * Field for field this mirrors createQuotationAssetModel, with the snapshot id in place of the
	 * quotation id and getters without the asset prefix.
	 */
	private SnapshotAssetRestModel createSnapshotAssetModel(SnapshotAsset record) {
		SnapshotAssetRestModel model = new SnapshotAssetRestModel();
		model.setSnapshotId(NumericUtils.getInt(record.getSnapshotId()));
		model.setAssetInstallationDate(TemporalUtils.asLocalDate(record.getInstallationDate()));
		model.setFirstDeliveryDate(TemporalUtils.asLocalDate(record.getFirstDeliveryDate()));
		model.setComponentId(NumericUtils.getInt(record.getComponentId()));
		model.setAssetOrdnum(record.getOrdnum());
		model.setParentAssetOrdnum(record.getParentOrdnum());
		model.setGroupId(NumericUtils.getInt(record.getGroupId()));
		model.setAssetType(record.getAssetType());
		model.setConsumableId(NumericUtils.getInt(record.getConsumableId()));
		model.setConsumableTypeId(NumericUtils.getInt(record.getConsumableTypeId()));
		model.setMeasurementUnitId(NumericUtils.getInt(record.getMeasurementUnitId()));
		model.setAssetQuantity(record.getQuantity());
		model.setAssetSupplementaryQuantity(record.getSupplementaryQuantity());
		model.setAssetConsumableQuantity(record.getConsumableQuantity());
		model.setSubsystemId(NumericUtils.getInt(record.getSubsystemId()));
		model.setAssetEntityId(NumericUtils.getInt(record.getEntityId()));
		model.setAssetCompatibleFlag(record.getCompatibleFlag());
		model.setAssetRequestIntervalFlag(record.getRequestIntervalFlag());
		model.setRequestedMilkingsNumber(record.getRequestedMilkingsNumber());
		model.setAssetExchangeInterval(record.getExchangeInterval());
		model.setAdditional(record.getAdditional());
		model.setCleaningIntervalChoice(record.getCleaningIntervalChoice());
		model.setCleaningInterval(record.getCleaningInterval());
		model.setCleaningVolume(record.getCleaningVolume());
		model.setDisinfectionVolume(record.getDisinfectionVolume());
		model.setComponentName(record.getComponentName());
		model.setConsumptionMultiplier(record.getConsumptionMultiplier());
		model.setDynamicallyAdded(record.getDynamicallyAdded());
		model.setUsageStartMonth(record.getUsageStartMonth());
		model.setUsageEndMonth(record.getUsageEndMonth());
		model.setFirstYearOnly(record.getFirstYearOnly());
		model.setUsesPerTowel(record.getUsesPerTowel());
		model.setRequestedMaxInterval(record.getRequestedMaxInterval());
		return model;
	}

	private List<SnapshotAssetVmsInstanceRestModel> processSnapshotAssetVmsInstances(List<SnapshotAssetVmsInstance> records) {
		List<SnapshotAssetVmsInstanceRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createSnapshotAssetVmsInstanceModel(record)));
		return models;
	}

	/**
	 * Only the snapshot form carries excludeSubsystem; the quotation asset VMS mapping has no such
	 * field.
	 */
	private SnapshotAssetVmsInstanceRestModel createSnapshotAssetVmsInstanceModel(SnapshotAssetVmsInstance record) {
		SnapshotAssetVmsInstanceRestModel model = new SnapshotAssetVmsInstanceRestModel();
		model.setSnapshotId(NumericUtils.getInt(record.getSnapshotId()));
		model.setSubsystemId(NumericUtils.getInt(record.getSubsystemId()));
		model.setAssetOrdnum(record.getAssetOrdnum());
		model.setVmsInstanceOrdnum(record.getVmsInstanceOrdnum());
		model.setExcludeSubsystem(record.getExcludeSubSystem());
		return model;
	}

	private List<SnapshotDetergentRestModel> processSnapshotDetergents(List<SnapshotDetergent> records) {
		List<SnapshotDetergentRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createSnapshotDetergentModel(record)));
		return models;
	}

	/**
	 * The usage type is read as a plain id here, with no code object to unwrap as on the quotation
	 * side.
	 */
	private SnapshotDetergentRestModel createSnapshotDetergentModel(SnapshotDetergent record) {
		SnapshotDetergentRestModel model = new SnapshotDetergentRestModel();
		model.setSnapshotId(NumericUtils.getInt(record.getSnapshotId()));
		model.setDetergentId(NumericUtils.getInt(record.getDetergentId()));
		model.setAppmethodId(NumericUtils.getInt(record.getApplicationMethodId()));
		model.setConsumptionPerCow(record.getConsumptionPerCow());
		model.setUserMeasurementUnitId(NumericUtils.getInt(record.getUserMeasurementUnitId()));
		model.setConsumableQuantity(record.getConsumableQuantity());
		model.setExchangeInterval(record.getExchangeInterval());
		// The mapper reads a stored ordnum 0 (the first cooling alkaline) back as null.
		model.setOrdnum(NumericUtils.nonNullValueOf(record.getOrdnum()));
		model.setFirstDeliveryDate(TemporalUtils.asLocalDate(record.getFirstDeliveryDate()));
		model.setUsageStartMonth(record.getUsageStartMonth());
		model.setUsageEndMonth(record.getUsageEndMonth());
		model.setUsageTypeCode(record.getUsageTypeCodeId());
		model.setCleaningVolume(record.getCleaningVolume());
		model.setFirstYearOnly(record.getFirstYearOnly());
		model.setDilutionRateId(NumericUtils.getInt(record.getDilutionRateId()));
		model.setUseUntilDate(TemporalUtils.asLocalDate(record.getUseUntilDate()));
		model.setOverrideSchedule(record.isOverrideSchedule());
		model.setDrumsDeliveredPerYear(record.getDrumsDeliveredPerYear());
		return model;
	}

	private List<SnapshotDiscountInterestRestModel> processSnapshotDiscountInterests(List<SnapshotDiscountsInterest> records) {
		List<SnapshotDiscountInterestRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createSnapshotDiscountInterestModel(record)));
		return models;
	}

	/**
	 * Mirrors the quotation discount mapping with the snapshot id; the show flag is read through
	 * getShowDiscount.
	 */
	private SnapshotDiscountInterestRestModel createSnapshotDiscountInterestModel(SnapshotDiscountsInterest record) {
		SnapshotDiscountInterestRestModel model = new SnapshotDiscountInterestRestModel();
		model.setSnapshotId(NumericUtils.getInt(record.getSnapshotId()));
		model.setDiscountInterestType(record.getDiscountInterestType());
		model.setShowDiscount(record.getShowDiscount());
		model.setDiscount(record.getDiscount());
		model.setInterest(record.getInterest());
		model.setDealerFlag(record.getDealerFlag());
		model.setFixedDiscount(record.getFixedDiscount());
		return model;
	}

	private List<SnapshotDosageRestModel> processSnapshotDosages(List<SnapshotDosage> records) {
		List<SnapshotDosageRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createSnapshotDosageModel(record)));
		return models;
	}

	/**
	 * No row id is sent for snapshot dosages, unlike quotation dosages.
	 */
	private SnapshotDosageRestModel createSnapshotDosageModel(SnapshotDosage record) {
		SnapshotDosageRestModel model = new SnapshotDosageRestModel();
		model.setSnapshotId(NumericUtils.getInt(record.getSnapshotId()));
		model.setSubsystemId(NumericUtils.getInt(record.getSubsystemId()));
		model.setCleaningNumber(record.getCleaningNumber());
		model.setDayNumber(record.getDayNumber());
		model.setAlkaline(record.getAlkalineDosage());
		model.setAcid(record.getAcidDosage());
		model.setSanitizer(record.getSanitizerDosage());
		model.setAlkalineChecked(record.getAlkalineChecked());
		model.setAcidChecked(record.getAcidChecked());
		model.setSanitizerChecked(record.getSanitizerChecked());
		model.setSecondAlkaline(record.getSecondAlkalineDosage());
		model.setSecondAlkalineChecked(record.getSecondAlkalineChecked());
		model.setAssetOrdnum(record.getAssetOrdnum());
		return model;
	}

	private List<SnapshotGroupRestModel> processSnapshotGroups(List<SnapshotGroup> records) {
		List<SnapshotGroupRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createSnapshotGroupModel(record)));
		return models;
	}

	/**
	 * Notes and the updated time are not part of the snapshot group, and the digital services sum
	 * is read from getServicesSum.
	 */
	private SnapshotGroupRestModel createSnapshotGroupModel(SnapshotGroup record) {
		SnapshotGroupRestModel model = new SnapshotGroupRestModel();
		model.setSnapshotId(NumericUtils.getInt(record.getSnapshotId()));
		model.setGroupId(NumericUtils.getInt(record.getGroupingId()));
		model.setPartSum(record.getPartSum());
		model.setConsumableSum(record.getConsumableSum());
		model.setDigitalServicesSum(record.getServicesSum());
		model.setForceRequestedInterval(record.isForceRequestedInterval());
		return model;
	}

	/**
	 * Same plain loop as for quotation visits, so the checked ServiceException can propagate.
	 */
	private List<SnapshotMaintenanceVisitRestModel> processSnapshotMaintenanceVisits(List<SnapshotMaintenanceVisit> records) throws ServiceException {
		List<SnapshotMaintenanceVisitRestModel> models = new ArrayList<>();
		for (SnapshotMaintenanceVisit record : records) {
			models.add(createSnapshotMaintenanceVisitModel(record));
		}
		return models;
	}

	/**
	 * The model id comes from the visit id. The task lookup below uses the snapshot id and the
	 * row's own id.
	 */
	private SnapshotMaintenanceVisitRestModel createSnapshotMaintenanceVisitModel(SnapshotMaintenanceVisit record) throws ServiceException {
		SnapshotMaintenanceVisitRestModel model = new SnapshotMaintenanceVisitRestModel();
		model.setId(NumericUtils.getInt(record.getVisitId()));
		model.setSnapshotId(NumericUtils.getInt(record.getSnapshotId()));
		model.setVisitTypeId(NumericUtils.getInt(record.getVisitTypeId()));
		model.setSubsystemId(record.getSubsystemId());
		model.setVisitCompleted(record.getVisitCompleted());
		model.setVisitLaborTime(record.getVisitLaborTime());
		model.setVisitCompletedFrequency(record.getVisitCompletedFrequency());
		// The asset order number is copied as is, without the null-to-0 default that the quotation
		// visit mapping applies.
		model.setAssetOrdnum(record.getAssetOrdnum());
		model.setActualCompressorRunningHours(record.getActualCompressorRunningHours());
		model.setActualPumpRunningHours(record.getActualPumpRunningHours());
		model.setReducedTest(record.isReducedTest());
		model.setDowntime(record.isDowntime());
		model.setFullTest(record.isFullTest());
		model.setVisitDate(TemporalUtils.asLocalDate(record.getVisitDate()));
		model.setActualServiceDate(TemporalUtils.asLocalDate(record.getActualServiceDate()));
		model.setReducedTestDate(TemporalUtils.asLocalDate(record.getReducedTestDate()));
		model.setFullTestDate(TemporalUtils.asLocalDate(record.getFullTestDate()));
		model.setTransferIncompleteTasks(record.isTransferIncompleteTasks());

		List<SnapshotVisitTask> tasks = snapshotVisitTaskService.getSnapshotDataByVisitId(record.getSnapshotId(), record.getId());
		model.getVisitTasks().addAll(processSnapshotVisitTasks(tasks));
		return model;
	}

	private List<SnapshotVisitTaskRestModel> processSnapshotVisitTasks(List<SnapshotVisitTask> records) {
		List<SnapshotVisitTaskRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createSnapshotVisitTaskModel(record)));
		return models;
	}

	/**
	 * Public like createQuotationVisitTaskModel; unlike it, no comments field is copied and the
	 * asset order number goes through nonNullValueOf.
	 */
	public SnapshotVisitTaskRestModel createSnapshotVisitTaskModel(SnapshotVisitTask record) {
		SnapshotVisitTaskRestModel model = new SnapshotVisitTaskRestModel();
		model.setMaintenanceVisitId(NumericUtils.getInt(record.getVisitId()));
		model.setSnapshotId(NumericUtils.getInt(record.getSnapshotId()));
		model.setSubsystemId(NumericUtils.getInt(record.getSubsystemId()));
		model.setComponentId(NumericUtils.getInt(record.getComponentId()));
		model.setServiceTaskId(NumericUtils.getInt(record.getTaskId()));
		model.setPartId(NumericUtils.getInt(record.getPartId()));
		model.setPartCurrencyId(NumericUtils.getInt(record.getPartCurrencyId()));
		model.setGroupId(NumericUtils.getInt(record.getGroupId()));
		model.setAgreedFrequencyUnitId(NumericUtils.getInt(record.getAgreedFrequencyUnitId()));
		model.setRecommendedFrequencyUnitId(NumericUtils.getInt(record.getRecommendedFrequencyUnitId()));
		model.setRefTaskId(record.getRefTaskId());
		model.setAssetOrdnum(NumericUtils.nonNullValueOf(record.getAssetOrdnum()));

		model.setPartQuantity(record.getPartQuantity());
		model.setPartPrice(record.getPartPrice());
		model.setRecommendedInterval(record.getRecommendedInterval());
		model.setAgreedInterval(record.getAgreedInterval());
		model.setGroupOrdnum(record.getGroupOrdnum());
		model.setSubsystemOrdnum(record.getSubsystemOrdnum());
		model.setTaskPriority(record.getTaskPriority());
		model.setTaskModule(record.getTaskModule());
		model.setTaskStatus(record.getTaskStatus());
		model.setDone(record.isDone());
		model.setTransferred(record.isTransferred());
		model.setTransferredComments(record.getTransferredComments());
		model.setUpdated(record.getTaskUpdated());
		return model;
	}

	private List<SnapshotPartRestModel> processSnapshotParts(List<SnapshotPart> records) {
		List<SnapshotPartRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createSnapshotPartModel(record)));
		return models;
	}

	/**
	 * Mirrors createQuotationPartModel with the snapshot id in place of the quotation id.
	 */
	private SnapshotPartRestModel createSnapshotPartModel(SnapshotPart record) {
		SnapshotPartRestModel model = new SnapshotPartRestModel();
		model.setSnapshotId(NumericUtils.getInt(record.getSnapshotId()));
		model.setPartId(NumericUtils.getInt(record.getPartId()));
		model.setGroupId(NumericUtils.getInt(record.getGroupId()));
		model.setRequestedServiceInterval(record.getRequestedServiceInterval());
		model.setDiscountPrice(record.getDiscountPrice());
		model.setDiscountPrice(record.getDiscountPrice());
		model.setComponentId(NumericUtils.getInt(record.getComponentId()));
		model.setSubsystemId(record.getSubsystemId());
		model.setAssetOrdnum(record.getAssetOrdnum());
		model.setServiceTaskId(record.getServiceTaskId());
		model.setFrequencyUnitId(NumericUtils.getInt(record.getFrequencyUnitId()));
		model.setRequestedFixedSchedule(record.getRequestedFixedSchedule());
		model.setRequestedOneTime(record.isRequestedOneTime());
		model.setRequestedMaxInterval(record.getRequestedMaxInterval());
		model.setRequestedOptional(record.isRequestedOptional());
		return model;
	}

	private List<SnapshotPlantParameterRestModel> processSnapshotPlantParameters(List<SnapshotPlantParameter> records) {
		List<SnapshotPlantParameterRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createSnapshotPlantParameterModel(record)));
		return models;
	}

	/**
	 * Plant parameters are sent only for snapshots in this class; processQuotation has no plant
	 * parameter block.
	 */
	private SnapshotPlantParameterRestModel createSnapshotPlantParameterModel(SnapshotPlantParameter record) {
		SnapshotPlantParameterRestModel model = new SnapshotPlantParameterRestModel();
		model.setSnapshotId(NumericUtils.getInt(record.getSnapshotId()));
		model.setMilkingUnitsNumber(record.getMilkingUnitsNumber());
		model.setMilkingCowsNumber(record.getMilkingCowsNumber());
		model.setMilkingSessionsNumber(record.getMilkingSessionsNumber());
		model.setCowsMilkedInOneHour(record.getCowsMilkedInOneHour());
		model.setCowsMilkedAt34Session(record.getCowsMilkedAt34Session());
		model.setCleaningCycleLength(record.getCleaningCycleLength());
		model.setNumberOfCleaningSessions(record.getNumberOfCleaningSessions());
		model.setWaterHardness(record.getWaterHardness());
		model.setCleaningWaterVolume(record.getCleaningWaterVolume());
		model.setWaterVolumeMeasurementUnitId(NumericUtils.getInt(record.getWaterVolumeMeasurementUnitId()));
		model.setPumpRunningHours(record.getPumpRunningHours());
		model.setCompressorRunningHours(record.getCompressorRunningHours());
		model.setDailyCleaningSession(record.getDailyCleaningSessions());
		model.setApplyCleaningRoutineOrdnum(record.getApplyCleaningRoutineOrnum());
		model.setFrequencyOfVisits(record.getFrequencyOfVisits());
		model.setAgreedFirstServiceType(record.getAgreedFirstServiceType());
		model.setStartOfCalculationsHours(record.getStartOfCalcHours());
		model.setAgreedServiceIntervalDays(record.getAgreedServiceIntervalDays());
		return model;
	}

	private List<SnapshotSfcRestModel> processSnapshotSfcs(List<SnapshotSfc> records) {
		List<SnapshotSfcRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createSnapshotSfcModel(record)));
		return models;
	}

	/**
	 * Same fields as the quotation sfc mapping, keyed by snapshot id.
	 */
	private SnapshotSfcRestModel createSnapshotSfcModel(SnapshotSfc record) {
		SnapshotSfcRestModel model = new SnapshotSfcRestModel();
		model.setSnapshotId(NumericUtils.getInt(record.getSnapshotId()));
		model.setSfcId(NumericUtils.getInt(record.getSfcId()));
		model.setRequestedServiceInterval(record.getRequestedServiceInterval());
		model.setGroupId(NumericUtils.getInt(record.getGroupId()));
		model.setAssetOrdnum(record.getAssetOrdnum());
		model.setFrequencyUnitId(NumericUtils.getInt(record.getFrequencyUnitId()));
		model.setRequestedOneTime(record.isRequestedOneTime());
		model.setRequestedMaxInterval(record.getRequestedMaxInterval());
		return model;
	}

	private List<SnapshotVmsInstanceRestModel> processSnapshotVmsInstances(List<SnapshotVmsInstance> records) {
		List<SnapshotVmsInstanceRestModel> models = new ArrayList<>();
		records.forEach(record -> models.add(createSnapshotVmsInstanceModel(record)));
		return models;
	}

	/**
	 * Unlike the quotation VMS mapping, no notes field is copied.
	 */
	private SnapshotVmsInstanceRestModel createSnapshotVmsInstanceModel(SnapshotVmsInstance record) {
		SnapshotVmsInstanceRestModel model = new SnapshotVmsInstanceRestModel();
		model.setSnapshotId(NumericUtils.getInt(record.getSnapshotId()));
		model.setOrdnum(record.getOrdnum());
		model.setMilkingCowsCount(record.getMilkingCowsCount());
		model.setSerialNumber(record.getSerialNumber());
		model.setMilkingSessionsCountPerCow(record.getMilkingSessionsCountPerCow());
		model.setCleaningSessionsCount(record.getCleaningSessionsCount());
		model.setOnlineCellCounter(record.getOnlineCellCounter());
		model.setMilkSampler(record.getMilkSampler());
		model.setHerdNavigator(record.getHerdNavigator());
		model.setSteamBackFlush(record.getSteamBackFlush());
		model.setSandBedding(record.getSandBedding());
		model.setTeatCleaningAdditive(record.getTeatCleaningAdditive());
		model.setSamplerIntake(record.isSamplerIntake());
		model.setPlasticGripper(record.isPlasticGripper());
		model.setBatchMilking(record.isBatchMilking());
		model.setVmsHwFrm2025(record.isVmsHwFrm2025());
		model.setMilkCellAnalysis(record.isMilkCellAnalysis());
		model.setHn500Separate(record.getHn500Separate());
		model.setInitialCompressorRunningHours(record.getInitialCompressorRunningHours());
		model.setInitialPumpRunningHours(record.getInitialPumpRunningHours());
		model.setComponentName(record.getComponentName());
		model.setSupportContractTypeId(NumericUtils.getInt(record.getSupportContractTypeId()));
		model.setYearlySupportFee(record.getYearlySupportFee());
		model.setUseHydraulicOil(record.getUseHydraulicOil());
		model.setUseSponges(record.getUseSponges());
		model.setCleaningRoutineOrdnum(record.getCleaningRoutineOrdnum());
		model.setContractStartDate(TemporalUtils.asLocalDate(record.getContractStartDate()));
		model.setContractEndDate(TemporalUtils.asLocalDate(record.getContractEndDate()));
		model.setContractSignDate(TemporalUtils.asLocalDate(record.getContractSignDate()));
		model.setContractSigned(record.isContractSigned());
		model.setAgreedFirstServiceDate(TemporalUtils.asLocalDate(record.getAgreedFirstServiceDate()));
		model.setAgreedFirstVisitTypeId(NumericUtils.getInt(record.getAgreedFirstVisitTypeId()));
		model.setLastKnownServiceDate(TemporalUtils.asLocalDate(record.getLastKnownServiceDate()));
		model.setParentFullTestDate(TemporalUtils.asLocalDate(record.getParentFullTestDate()));
		model.setParentReducedTestDate(TemporalUtils.asLocalDate(record.getParentReducedTestDate()));
		model.setHerdNavigatorInstallationDate(TemporalUtils.asLocalDate(record.getHerdNavigatorInstallationDate()));
		model.setDeviceId(record.getDeviceId());
		model.setSkippedFirstHydraulicOilVisit(record.isSkippedFirstHydraulicOilVisit());
		model.setTransferIncompleteTasks(record.isTransferIncompleteTasks());
		model.setLiquidDispenser(record.isLiquidDispenser());
		return model;
	}

	/**
	 * Builds the delivery rows sent with a quotation: consumable deliveries from the delivery
	 * plan, plus parts due at planned visits. The quotation is rebuilt through QuotationBuilder
	 * and recalculated here. The result is empty unless the customer is validated and the relevant
	 * contract is signed.
	 */
	private List<QuotationDeliveryDataRestModel> processQuotationDeliveryData(Quotation quotation) throws ServiceException {
		// Stays empty on every path that leaves quotationModel null.
		List<QuotationDeliveryDataRestModel> deliveryData = new ArrayList<>();
		// The customer is loaded here separately from the lookup processQuotation makes after this
		// method returns.
		Customer customer = customerService.getCustomer(quotation.getCustomerId());
		// quotation.getSystem() must be non-null, and the name is computed before the validation
		// check, so this line runs for every customer.
		String systemInstanceName = Utils.getSystemInstanceName(quotation.getSystem().getSystemId());
		// Set only by a branch whose signature check passes; null at the end means no delivery
		// rows at all.
		QuotationModel quotationModel = null;
		// A customer that is not validated skips the switch entirely. So an unrecognised system
		// name throws only for validated customers.
		if (customer.isValidated()) {
			// Exactly three system instance names are handled. Any other name throws
			// IllegalStateException, which is not caught here and ends the whole quotation sync.
			switch (systemInstanceName) {
				case "System Milking":
					// The builder receives the system instance name and the quotation entity; the
					// milking model it returns is what the signature checks below read.
					MilkingQuotation milking = QuotationBuilder.create().withSystemInstanceName(systemInstanceName).withQuotation(quotation).buildMilking();
					// For a voluntary milking system the quotation-level signature is not checked.
					// One VMS instance with a signed contract is enough, and the loop stops at the
					// first one. With no signed instance nothing is produced.
					if (milking.isVoluntary()) {
						// This check reads the entity's VMS instance list, while the visit
						// collection further down reads the built model's instances.
						for (VmsInstance vmsInstance : quotation.getVmsInstanceList()) {
							if (vmsInstance.isContractSigned()) {
								quotationModel = milking;
								break;
							}
						}
					} else if (milking.isContractSigned()) {
						// A non-voluntary milking quotation depends on the quotation-level
						// signature alone.
						quotationModel = milking;
					}
					break;
				case "System Feeding":
					// Feeding and cooling differ from each other only in the builder method; both
					// depend on the quotation-level signature.
					FeedingQuotation feeding = QuotationBuilder.create().withSystemInstanceName(systemInstanceName).withQuotation(quotation).buildFeeding();
					if (feeding.isContractSigned()) {
						quotationModel = feeding;
					}
					break;
				case "System Cooling":
					CoolingQuotation cooling = QuotationBuilder.create().withSystemInstanceName(systemInstanceName).withQuotation(quotation).buildCooling();
					if (cooling.isContractSigned()) {
						quotationModel = cooling;
					}
					break;
				default:
					throw new IllegalStateException("Invalid system!");
			}
		}
		// Only a branch whose signature check passed reaches the calculation; otherwise the empty
		// list is returned and no calculation runs.
		if (quotationModel != null) {
			// Maintenance parameters are brought up to date before the quotation is calculated,
			// and the delivery plan is calculated last. The loops below read the delivery plan and
			// the visits only after all three steps have run.
			MaintenancePlan maintenancePlan = quotationModel.getMaintenancePlan();
			maintenancePlan.actualizeMaintenanceParameters();

			quotationModel.calculateQuotation();
			quotationModel.calculateDeliveryPlan();

			// Each delivery of each consumable in the calculated plan is checked; the article
			// number comes from the consumable, the quantity and date from the delivery.
			for (ConsumableModel consumable : quotationModel.getDeliveryPlan().getConsumables()) {
				for (ConsumableDelivery delivery : consumable.getDeliveries()) {
					// intValue() truncates, so only an amount of at least 1 yields a row. An
					// amount of 0.8 is dropped, while 2.5 passes and is sent as 2.5, not 2.
					if (delivery.getAmount().intValue() > 0) {
						// A fresh row object is made per kept delivery, so no field carries over
						// between rows.
						QuotationDeliveryDataRestModel deliveryModel = new QuotationDeliveryDataRestModel();
						// Delivery rows carry the quotation's transfer id as it stands, with no
						// fallback to the local id.
						deliveryModel.setQuotationId(NumericUtils.getInt(quotation.getTransferId()));
						// Consumable rows use entity type 9; part rows further down use 10.
						deliveryModel.setEntityTypeId(9);
						deliveryModel.setArticleNumber(consumable.getArticleNumber());
						deliveryModel.setQuantity(delivery.getAmount());
						// The date comes from the plan's delivery, not from any quotation date.
						deliveryModel.setDeliveryDate(delivery.getDate());
						deliveryData.add(deliveryModel);
					}
				}
			}

			// A voluntary milking system collects visits from every non-null VMS instance. Other
			// milking systems, feeding and cooling use the quotation's own visit list.
			List<VisitModel> visits = new ArrayList<>();
			// The pattern binds milking in the same test; feeding and cooling models take the else
			// branch.
			if (quotationModel instanceof MilkingQuotation milking) {
				if (milking.isVoluntary()) {
					for (VmsInstanceModel vmsInstance : milking.getVmsInstances()) {
						if (vmsInstance != null) {
							// Visits of all instances are concatenated in instance order into one
							// list.
							visits.addAll(vmsInstance.getVisits());
						}
					}
				} else {
					// Here visits is replaced by the model's own list; the loops below only read
					// it.
					visits = milking.getVisits();
				}
			} else {
				// Feeding and cooling models supply their own visit list.
				visits = quotationModel.getVisits();
			}

			// Each task of each visit is checked; a visit without tasks contributes nothing.
			for (VisitModel visit : visits) {
				for (VisitTaskModel visitTask : visit.getTasks()) {
					// A row object is built for every task but added only when every filter below
					// passes.
					QuotationDeliveryDataRestModel deliveryModel = new QuotationDeliveryDataRestModel();
					// getGroup must return a group, since its id is read by the next test.
					GroupModel group = visitTask.getGroup();
					// exclude the part coming from the additional article
					if (!Utils.isInstanceKeyFound("Grouping Additional Articles", group.getId())) {
						// Only tasks that have a part can produce a row.
						if (visitTask.hasPart()) {
							// The part object is read once and used for the service kit check, the
							// article number check and the row itself.
							Part part = visitTask.getPart();
							// The same truncation applies here: a part quantity below 1 gives no
							// row.
							if (visitTask.getPartQuantity().intValue() > 0) {
								// includePart starts true, so parts outside the VMS group and VMS
								// service kits pass this stage; only non-kit VMS parts are
								// narrowed below.
								boolean includePart = true;
								// Read before the group test because the hydraulic oil rule needs
								// the visit's instance, which may be null.
								VmsInstanceModel vmsInstance = visit.getVmsInstance();
								// exclude vms parts except for service kits
								if (Utils.isInstanceKeyFound("Grouping VMS", group.getId()) && !part.isServiceKit()) {
									// only include oil for vms with hydraulic oil
									if ("95662030".equals(part.getPartArticleNumber())) {
										// A visit without a VMS instance never receives this
										// article.
										includePart = vmsInstance != null && vmsInstance.isUseHydraulicOil();
									} else {
										// never include any other vms parts unless they are service kits
										includePart = false;
									}
								}
								// A part with an empty article number is skipped even after
								// passing the group filters. Its delivery date is the planned
								// visit date.
								if (includePart && !StringUtils.isEmpty(part.getPartArticleNumber())) {
									deliveryModel.setQuotationId(NumericUtils.getInt(quotation.getTransferId()));
									deliveryModel.setEntityTypeId(10);
									deliveryModel.setArticleNumber(part.getPartArticleNumber());
									// The part quantity is sent in full, as consumable amounts
									// are.
									deliveryModel.setQuantity(visitTask.getPartQuantity());
									deliveryModel.setDeliveryDate(visit.getVisitDate());

									// Part rows are appended after all consumable rows, so the
									// returned list holds consumables first.
									deliveryData.add(deliveryModel);
								}
							}
						}
					}
				}
			}
		}
		// A validated customer with a signed contract can still get an empty list when no delivery
		// or part passes the filters.
		return deliveryData;
	}

	/**
	 * Each processCountryTemplate* helper appends the rows of one child table to the template
	 * model. Each row's local id is sent as its object id.
	 */
	private void processCountryTemplateAdditionalArticles(TemplateRestModel local) {
		// Reads rows with NumericUtils.getLong of local.getObjectId, so it must run while that
		// field holds the local template id, as processCountryTemplateData arranges.
		for (TemplateAdditionalArticle record : templateAdditionalArticleService.getTemplateAdditionalArticles(NumericUtils.getLong(local.getObjectId()))) {
			TemplateAdditionalArticleRestModel model = new TemplateAdditionalArticleRestModel();
			// The row's templateId is sent as stored, so it is the local template id even when the
			// template is exported under a different object id.
			model.setObjectId(NumericUtils.getInt(record.getId()));
			model.setTemplateId(NumericUtils.getInt(record.getTemplateId()));
			model.setEntityTypeId(NumericUtils.getInt(record.getEntityTypeId()));
			model.setEntityId(NumericUtils.getInt(record.getEntityId()));
			model.setArticleNumber(record.getArticleNumber());
			model.setArticleName(record.getArticleName());
			model.setArticleQuantity(NumericUtils.getInt(record.getArticleQuantity()));
			model.setArticlePrice(record.getArticlePrice());
			model.setDeliveryInterval(NumericUtils.getInt(record.getDeliveryInterval()));
			model.setDeliveryVisits(record.getDeliveryVisits());
			model.setFrequencyUnitId(NumericUtils.getInt(record.getFrequencyUnitId()));
			model.setGroupId(NumericUtils.getInt(record.getGroupId()));
			model.setShortName(record.getShortName());
			model.setOriginalEntityId(NumericUtils.getInt(record.getOriginalEntityId()));
			model.setApplyDiscount(record.isApplyDiscount());
			model.setApplyInterest(record.isApplyInterest());
			model.setSystemDealerPrice(record.isSystemDealerPrice());
			model.setCountVisits(record.getCountVisits());
			local.getAdditionalArticles().add(model);
		}
	}

	private void processCountryTemplateAssets(TemplateRestModel local) {
		// Ordnum, asset type and compatible flag go through getInt here, while the quotation asset
		// mapping copies ordnum and type as stored.
		for (TemplateAsset record : templateAssetService.getTemplateAssets(NumericUtils.getLong(local.getObjectId()))) {
			TemplateAssetRestModel model = new TemplateAssetRestModel();
			model.setObjectId(NumericUtils.getInt(record.getId()));
			model.setTemplateId(NumericUtils.getInt(record.getTemplateId()));
			model.setComponentId(NumericUtils.getInt(record.getComponentId()));
			model.setOrdnum(NumericUtils.getInt(record.getOrdnum()));
			model.setParentOrdnum(record.getParentOrdnum());
			model.setGroupingId(NumericUtils.getInt(record.getGroupingId()));
			model.setAssetType(NumericUtils.getInt(record.getAssetType()));
			model.setConsumableId(NumericUtils.getInt(record.getConsumableId()));
			model.setConsumableTypeId(NumericUtils.getInt(record.getConsumableTypeId()));
			model.setMeasurementUnitId(NumericUtils.getInt(record.getMeasurementUnitId()));
			model.setQuantity(record.getQuantity());
			model.setSupplementaryQuantity(record.getSupplementaryQuantity());
			model.setConsumableQuantity(record.getConsumableQuantity());
			model.setSubsystemId(NumericUtils.getInt(record.getSubsystemId()));
			model.setCompatibleFlag(NumericUtils.getInt(record.getCompatibleFlag()));
			model.setEntityId(NumericUtils.getInt(record.getEntityId()));
			model.setIsAdditional(record.getIsAdditional());
			model.setCleaningVolume(record.getCleaningVolume());
			model.setDisinfectionVolume(record.getDisinfectionVolume());
			model.setCleaningIntervalChoice(record.getCleaningIntervalChoice());
			model.setCleaningInterval(record.getCleaningInterval());
			model.setDynamicallyAdded(record.getDynamicallyAdded());
			model.setUsageStartMonth(record.getUsageStartMonth());
			model.setUsageEndMonth(record.getUsageEndMonth());
			model.setFirstYearOnly(record.getFirstYearOnly());
			model.setUsesPerTowel(record.getUsesPerTowel());
			model.setRequestedMilkingsNumber(record.getRequestedMilkingsNumber());
			model.setConsumptionMultiplier(record.getConsumptionMultiplier());
			model.setRequestedMaxInterval(record.getRequestedMaxInterval());
			local.getAssets().add(model);
		}
	}

	private void processCountryTemplateAssetVmsInstances(TemplateRestModel local) {
		// The link is again expressed by subsystem id and the two order numbers.
		for (TemplateAssetVmsInstance record : templateAssetVmsInstanceService.getTemplateAssetVmsInstances(NumericUtils.getLong(local.getObjectId()))) {
			TemplateAssetVmsInstanceRestModel model = new TemplateAssetVmsInstanceRestModel();
			model.setObjectId(NumericUtils.getInt(record.getId()));
			model.setTemplateId(NumericUtils.getInt(record.getTemplateId()));
			model.setSubsystemId(record.getSubsystemId());
			model.setAssetOrdnum(record.getAssetOrdnum());
			model.setVmsInstanceOrdnum(record.getVmsInstanceOrdnum());
			local.getAssetVmsInstances().add(model);
		}
	}

	private void processCountryTemplateDetergents(TemplateRestModel local) {
		// No exchange interval, first delivery date or use-until date is exported; usage months
		// and the usage type code go through getInt.
		for (TemplateDetergent record : templateDetergentService.getTemplateDetergents(NumericUtils.getLong(local.getObjectId()))) {
			TemplateDetergentRestModel model = new TemplateDetergentRestModel();
			model.setObjectId(NumericUtils.getInt(record.getId()));
			model.setTemplateId(NumericUtils.getInt(record.getTemplateId()));
			model.setDetergentId(NumericUtils.getInt(record.getDetergentId()));
			model.setAppmethodId(NumericUtils.getInt(record.getAppmethodId()));
			model.setConsumptionPerCow(record.getConsumptionPerCow());
			model.setUserMeasurementUnitId(NumericUtils.getInt(record.getUserMeasurementUnitId()));
			model.setConsumableQuantity(record.getConsumableQuantity());
			model.setOrdnum(NumericUtils.getInt(record.getOrdnum()));
			model.setUsageStartMonth(NumericUtils.getInt(record.getUsageStartMonth()));
			model.setUsageEndMonth(NumericUtils.getInt(record.getUsageEndMonth()));
			model.setUsageTypeCode(NumericUtils.getInt(record.getUsageTypeCode()));
			model.setCleaningVolume(record.getCleaningVolume());
			model.setFirstYearOnly(record.getFirstYearOnly());
			model.setOverrideSchedule(record.isOverrideSchedule());
			model.setDrumsDeliveredPerYear(record.getDrumsDeliveredPerYear());
			model.setDilutionRateId(NumericUtils.getInt(record.getDilutionRateId()));
			local.getDetergents().add(model);
		}
	}

	private void processCountryTemplateDosages(TemplateRestModel local) {
		// Cleaning and day numbers go through getInt; the dosage amounts and checked flags are
		// copied as stored.
		for (TemplateDosage record : templateDosageService.getTemplateDosages(NumericUtils.getLong(local.getObjectId()))) {
			TemplateDosageRestModel model = new TemplateDosageRestModel();
			model.setObjectId(NumericUtils.getInt(record.getId()));
			model.setTemplateId(NumericUtils.getInt(record.getTemplateId()));
			model.setCleaningNumber(NumericUtils.getInt(record.getCleaningNumber()));
			model.setDayNumber(NumericUtils.getInt(record.getDayNumber()));
			model.setAlkaline(record.getAlkaline());
			model.setAcid(record.getAcid());
			model.setSanitizer(record.getSanitizer());
			model.setAlkalineChecked(record.getAlkalineChecked());
			model.setAcidChecked(record.getAcidChecked());
			model.setSanitizerChecked(record.getSanitizerChecked());
			model.setSecondAlkaline(record.getSecondAlkaline());
			model.setSecondAlkalineChecked(record.getSecondAlkalineChecked());
			model.setSubsystemId(NumericUtils.getInt(record.getSubsystemId()));
			model.setAssetOrdnum(record.getAssetOrdnum());
			local.getDosages().add(model);
		}
	}

	private void processCountryTemplateGroups(TemplateRestModel local) {
		// Template groups carry public notes and the force flag, but no sums.
		for (TemplateGroup record : templateGroupService.getTemplateGroups(NumericUtils.getLong(local.getObjectId()))) {
			TemplateGroupRestModel model = new TemplateGroupRestModel();
			model.setObjectId(NumericUtils.getInt(record.getId()));
			model.setTemplateId(NumericUtils.getInt(record.getTemplateId()));
			model.setGroupId(NumericUtils.getInt(record.getGroupId()));
			model.setPublicNotes(record.getPublicNotes());
			model.setForceRequestedInterval(record.isForceRequestedInterval());
			local.getGroups().add(model);
		}
	}

	private void processCountryTemplatePlantParameters(TemplateRestModel local) {
		// Also carries the transfer-incomplete-tasks flag and both cartridge settings, which the
		// snapshot plant mapping does not send.
		for (TemplatePlantParameter record : templatePlantParameterService.getTemplatePlantParameters(NumericUtils.getLong(local.getObjectId()))) {
			TemplatePlantParameterRestModel model = new TemplatePlantParameterRestModel();
			model.setObjectId(NumericUtils.getInt(record.getId()));
			model.setTemplateId(NumericUtils.getInt(record.getTemplateId()));
			model.setMilkingUnitsNumber(record.getMilkingUnitsNumber());
			model.setMilkingCowsNumber(record.getMilkingCowsNumber());
			model.setMilkingSessionsNumber(record.getMilkingSessionsNumber());
			model.setCowsMilkedInOneHour(record.getCowsMilkedInOneHour());
			model.setCowsMilkedAt34Session(record.getCowsMilkedAt34Session());
			model.setCleaningCycleLength(record.getCleaningCycleLength());
			model.setNumberOfCleaningSessions(record.getNumberOfCleaningSessions());
			model.setWaterHardness(record.getWaterHardness());
			model.setCleaningWaterVolume(record.getCleaningWaterVolume());
			model.setWaterVolumeMeasurementUnitId(NumericUtils.getInt(record.getWaterVolumeMeasurementUnitId()));
			model.setPumpRunningHours(record.getPumpRunningHours());
			model.setCompressorRunningHours(record.getCompressorRunningHours());
			model.setDailyCleaningSessions(record.getDailyCleaningSessions());
			model.setApplyCleaningRoutineOrdnum(record.getApplyCleaningRoutineOrnum());
			model.setTransferIncompleteTasks(record.isTransferIncompleteTasks());
			model.setUseCartridgeSmtKit(record.getUseCartridgeSmtKit());
			model.setUseCartridgeDeliveryFirst(record.getUseCartridgeDeliveryFirst());
			local.getPlantParameters().add(model);
		}
	}

	private void processCountryTemplateAdvisoryContractParameters(TemplateRestModel local) {
		// No include-in-summary flag and no service start or end dates are exported for template
		// advisory parameters.
		for (TemplateAdvisoryContractParameter record : templateAdvisoryContractParameterService.getTemplateAdvisoryContractParameters(NumericUtils.getLong(local.getObjectId()))) {
			TemplateAdvisoryContractParameterRestModel model = new TemplateAdvisoryContractParameterRestModel();
			model.setObjectId(NumericUtils.getInt(record.getId()));
			model.setTemplateId(NumericUtils.getInt(record.getTemplateId()));
			model.setTravelCostDistance(record.getTravelCostDistance());
			model.setDistance(record.getDistance());
			model.setTravelCostTime(record.getTravelCostTime());
			model.setTravelTime(record.getTravelTime());
			model.setFixedVisitFee(record.getFixedVisitFee());
			model.setAdvisoryServiceVisit(record.getAdvisoryServiceVisit());
			local.getAdvisoryContractParameters().add(model);
		}
	}

	private void processCountryTemplateSfcs(TemplateRestModel local) {
		// Template sfc rows also carry part, component and service task ids, the fixed schedule
		// and the optional flag, which the quotation sfc mapping does not send.
		for (TemplateSfc record : templateSfcService.getTemplateSfcs(NumericUtils.getLong(local.getObjectId()))) {
			TemplateSfcRestModel model = new TemplateSfcRestModel();
			model.setObjectId(NumericUtils.getInt(record.getId()));
			model.setTemplateId(NumericUtils.getInt(record.getTemplateId()));
			model.setSfcId(NumericUtils.getInt(record.getSfcId()));
			model.setGroupId(NumericUtils.getInt(record.getGroupId()));
			model.setAssetOrdnum(record.getAssetOrdnum());
			model.setRequestedServiceInterval(record.getRequestedServiceInterval());
			model.setRequestedFixedSchedule(record.getRequestedFixedSchedule());
			model.setFrequencyUnitId(NumericUtils.getInt(record.getFrequencyUnitId()));
			model.setPartId(record.getPartId());
			model.setComponentId(record.getComponentId());
			model.setServiceTaskId(record.getServiceTaskId());
			model.setRequestedOneTime(record.isRequestedOneTime());
			model.setRequestedMaxInterval(record.getRequestedMaxInterval());
			model.setRequestedOptional(record.isRequestedOptional());
			local.getSfcs().add(model);
		}
	}

	private void processCountryTemplateSystemParameters(TemplateRestModel local) {
		// Only style, type, model, public notes and labour type are exported per system parameter
		// row.
		for (TemplateSystemParameter record : templateSystemParameterService.getTemplateSystemParameters(NumericUtils.getLong(local.getObjectId()))) {
			TemplateSystemParameterRestModel model = new TemplateSystemParameterRestModel();
			model.setObjectId(NumericUtils.getInt(record.getId()));
			model.setTemplateId(NumericUtils.getInt(record.getTemplateId()));
			model.setStyleId(NumericUtils.getInt(record.getStyleId()));
			model.setTypeId(NumericUtils.getInt(record.getTypeId()));
			model.setModelId(NumericUtils.getInt(record.getModelId()));
			model.setPublicNotes(record.getPublicNotes());
			model.setLaborType(record.getLaborType());
			local.getSystemParameters().add(model);
		}
	}

	private void processCountryTemplateVmsParameters(TemplateRestModel local) {
		// No serial number, running hours, contract fields or dates are exported for template VMS
		// parameters.
		for (TemplateVmsParameter record : templateVmsParameterService.getTemplateVmsParameters(NumericUtils.getLong(local.getObjectId()))) {
			TemplateVmsParameterRestModel model = new TemplateVmsParameterRestModel();
			model.setObjectId(NumericUtils.getInt(record.getId()));
			model.setTemplateId(NumericUtils.getInt(record.getTemplateId()));
			model.setOrdnum(record.getOrdnum());
			model.setMilkingCowsCount(record.getMilkingCowsCount());
			model.setMilkingSessionsCountPerCow(record.getMilkingSessionsCountPerCow());
			model.setCleaningSessionsCount(record.getCleaningSessionsCount());
			model.setOnlineCellCounter(record.isOnlineCellCounter());
			model.setMilkSampler(record.isMilkSampler());
			model.setHerdNavigator(record.isHerdNavigator());
			model.setSteamBackFlush(record.isSteamBackFlush());
			model.setSandBedding(record.isSandBedding());
			model.setYearlySupportFee(record.getYearlySupportFee());
			model.setPublicNotes(record.getPublicNotes());
			model.setUseSponges(record.isUseSponges());
			model.setUseHydraulicOil(record.isUseHydraulicOil());
			model.setCleaningRoutineOrdnum(record.getCleaningRoutineOrdnum());
			model.setHn500Separate(record.getHn500Separate());
			model.setTeatCleaningAdditive(record.isTeatCleaningAdditive());
			model.setSamplerIntake(record.isSamplerIntake());
			model.setPlasticGripper(record.isPlasticGripper());
			model.setBatchMilking(record.isBatchMilking());
			model.setVmsHwFrm2025(record.isVmsHwFrm2025());
			model.setMilkCellAnalysis(record.isMilkCellAnalysis());
			model.setTransferIncompleteTasks(record.isTransferIncompleteTasks());
			model.setLiquidDispenser(record.isLiquidDispenser());
			local.getVmsParameters().add(model);
		}
	}

	private void processCountryTemplateAnimalTypes(TemplateRestModel local) {
		// Only the animal type id is exported besides the id pair.
		for (TemplateAnimalType record : templateAnimalTypeService.getTemplateAnimalTypes(NumericUtils.getLong(local.getObjectId()))) {
			TemplateAnimalTypeRestModel model = new TemplateAnimalTypeRestModel();
			model.setObjectId(NumericUtils.getInt(record.getId()));
			model.setTemplateId(NumericUtils.getInt(record.getTemplateId()));
			model.setAnimalTypeId(NumericUtils.getInt(record.getAnimalTypeId()));
			local.getAnimalTypeModels().add(model);
		}
	}

	/**
	 * Exports every local template, with all of its child collections, to the remote service in
	 * one call. The outcome is reported in a fresh ExecutionResult.
	 */
	@Override
	public ExecutionResult processCountryTemplateData() throws ServiceException {
		// A new result object is created here, unlike the methods that receive one from their
		// caller.
		ExecutionResult result = new ExecutionResult();

		// One entry per template, in the order getTemplates returns them.
		List<TemplateRestModel> data = new ArrayList<>();
		// Every template returned by getTemplates is exported, whatever its flags; the country and
		// technician flags travel with it.
		for (Template template : templateService.getTemplates()) {
			TemplateRestModel local = new TemplateRestModel();
			// The owner id is copied as stored.
			local.setOwnerId(template.getOwnerId());
			// A template keeps the object id it was imported with. A template without one is
			// exported under its local id.
			Integer objectId = template.getObjectId() != null ? template.getObjectId() : NumericUtils.getInt(template.getId());
			// Example: template 40 without an object id is exported as 40; one imported with
			// object id 915 is exported as 915, though its children are still looked up under 40.
			local.setObjectId(objectId);
			// The system id goes through getInt; name, description and comments are copied as
			// stored.
			local.setSystemId(NumericUtils.getInt(template.getSystemId()));
			local.setTemplateName(template.getTemplateName());
			local.setTemplateDescription(template.getTemplateDescription());
			local.setTemplateComments(template.getTemplateComments());
			local.setCountryTemplate(template.isCountryTemplate());
			local.setTechnicianTemplate(template.isTechnicianTemplate());
			// Every child lookup below reads local.getObjectId(). Child rows are stored under the
			// local template id, so that id is set for the lookups and the chosen object id is
			// restored afterwards.
			local.setObjectId(NumericUtils.getInt(template.getId()));
			// The twelve helpers each append to their own list on the model, so their order only
			// changes the order of queries.
			processCountryTemplateAdditionalArticles(local);
			processCountryTemplateAssets(local);
			processCountryTemplateAssetVmsInstances(local);
			processCountryTemplateDetergents(local);
			processCountryTemplateDosages(local);
			processCountryTemplateGroups(local);
			processCountryTemplatePlantParameters(local);
			processCountryTemplateSfcs(local);
			processCountryTemplateSystemParameters(local);
			processCountryTemplateVmsParameters(local);
			processCountryTemplateAnimalTypes(local);
			processCountryTemplateAdvisoryContractParameters(local);
			// Must come after the last helper: a helper moved below this line would look up child
			// rows under the exported object id.
			local.setObjectId(objectId);
			// The model is added only after its children are collected and its object id restored.
			data.add(local);
		}

		// All templates go in one request; an exception while building any of them means nothing
		// is sent.
		TemplateResponse response = remoteLocalDataSyncService.exportLocalCountryTemplateData(data);
		// A null response counts as success. Only an explicit error in the response marks the
		// result as failed.
		if (response != null && response.getError() != null) {
			ErrorResponse error = response.getError();
			result.setSuccessful(false);
			// The error code and message from the response are stored with this service name.
			result.setServiceError("Country template data synchronization service", error.getErrorCode(), error.getErrorMessage());
			LOGGER.error("processCountryTemplateData() Error occurred {}: {}", error.getErrorCode(), error.getErrorMessage());
		} else {
			result.setSuccessful(true);
			LOGGER.debug("processCountryTemplateData() Completed successfully");
		}
		return result;
	}

	/**
	 * Each importCountryTemplate* helper creates one local row per remote child model. The row is
	 * tied to the local template id passed in and gets a new id on create. Integer ids from the
	 * model are widened to Long with NumericUtils.getLong.
	 */
	private void importCountryTemplateAdditionalArticles(TemplateRestModel template, Long templateId) throws ServiceException {
		// Iterates the model's child list; an empty list creates no rows.
		for (TemplateAdditionalArticleRestModel model : template.getAdditionalArticles()) {
			TemplateAdditionalArticle record = new TemplateAdditionalArticle();
			record.setTemplateId(templateId);
			record.setEntityTypeId(NumericUtils.getLong(model.getEntityTypeId()));
			record.setEntityId(NumericUtils.getLong(model.getEntityId()));
			record.setArticleNumber(model.getArticleNumber());
			record.setArticleName(model.getArticleName());
			record.setArticleQuantity(NumericUtils.getLong(model.getArticleQuantity()));
			record.setArticlePrice(model.getArticlePrice());
			record.setDeliveryInterval(NumericUtils.getLong(model.getDeliveryInterval()));
			record.setDeliveryVisits(model.getDeliveryVisits());
			record.setFrequencyUnitId(NumericUtils.getLong(model.getFrequencyUnitId()));
			record.setGroupId(NumericUtils.getLong(model.getGroupId()));
			record.setShortName(model.getShortName());
			record.setOriginalEntityId(NumericUtils.getLong(model.getOriginalEntityId()));
			record.setApplyDiscount(model.isApplyDiscount());
			record.setApplyInterest(model.isApplyInterest());
			record.setSystemDealerPrice(model.isSystemDealerPrice());
			record.setCountVisits(model.getCountVisits());
			// One create call per row; the new ids are not kept because nothing here refers to
			// these rows again.
			templateAdditionalArticleService.create(record);
		}
	}

	private void importCountryTemplateAssets(TemplateRestModel template, Long templateId) throws ServiceException {
		for (TemplateAssetRestModel model : template.getAssets()) {
			TemplateAsset record = new TemplateAsset();
			record.setTemplateId(templateId);
			record.setComponentId(NumericUtils.getLong(model.getComponentId()));
			// Ordnum is widened back to Long, the reverse of the getInt narrowing applied on
			// export.
			record.setOrdnum(NumericUtils.getLong(model.getOrdnum()));
			record.setParentOrdnum(model.getParentOrdnum());
			record.setGroupingId(NumericUtils.getLong(model.getGroupingId()));
			record.setAssetType(NumericUtils.getLong(model.getAssetType()));
			record.setConsumableId(NumericUtils.getLong(model.getConsumableId()));
			record.setConsumableTypeId(NumericUtils.getLong(model.getConsumableTypeId()));
			record.setMeasurementUnitId(NumericUtils.getLong(model.getMeasurementUnitId()));
			record.setQuantity(model.getQuantity());
			record.setSupplementaryQuantity(model.getSupplementaryQuantity());
			record.setConsumableQuantity(model.getConsumableQuantity());
			record.setSubsystemId(NumericUtils.getLong(model.getSubsystemId()));
			record.setCompatibleFlag(NumericUtils.getLong(model.getCompatibleFlag()));
			record.setEntityId(NumericUtils.getLong(model.getEntityId()));
			record.setIsAdditional(model.getIsAdditional());
			record.setCleaningVolume(model.getCleaningVolume());
			record.setDisinfectionVolume(model.getDisinfectionVolume());
			record.setCleaningIntervalChoice(model.getCleaningIntervalChoice());
			record.setCleaningInterval(model.getCleaningInterval());
			record.setDynamicallyAdded(model.getDynamicallyAdded());
			record.setUsageStartMonth(model.getUsageStartMonth());
			record.setUsageEndMonth(model.getUsageEndMonth());
			record.setFirstYearOnly(model.getFirstYearOnly());
			record.setUsesPerTowel(model.getUsesPerTowel());
			record.setRequestedMilkingsNumber(model.getRequestedMilkingsNumber());
			record.setConsumptionMultiplier(model.getConsumptionMultiplier());
			record.setRequestedMaxInterval(model.getRequestedMaxInterval());
			templateAssetService.create(record);
		}
	}

	private void importCountryTemplateAssetVmsInstances(TemplateRestModel template, Long templateId) throws ServiceException {
		for (TemplateAssetVmsInstanceRestModel model : template.getAssetVmsInstances()) {
			TemplateAssetVmsInstance record = new TemplateAssetVmsInstance();
			record.setTemplateId(templateId);
			// Subsystem id and both order numbers are stored as received.
			record.setSubsystemId(model.getSubsystemId());
			record.setAssetOrdnum(model.getAssetOrdnum());
			record.setVmsInstanceOrdnum(model.getVmsInstanceOrdnum());
			templateAssetVmsInstanceService.create(record);
		}
	}

	private void importCountryTemplateDetergents(TemplateRestModel template, Long templateId) throws ServiceException {
		// Reads back the same columns the export writes, so exchange interval, first delivery date
		// and use-until date are absent in both directions.
		for (TemplateDetergentRestModel model : template.getDetergents()) {
			TemplateDetergent record = new TemplateDetergent();
			record.setTemplateId(templateId);
			record.setDetergentId(NumericUtils.getLong(model.getDetergentId()));
			record.setAppmethodId(NumericUtils.getLong(model.getAppmethodId()));
			record.setConsumptionPerCow(model.getConsumptionPerCow());
			record.setUserMeasurementUnitId(NumericUtils.getLong(model.getUserMeasurementUnitId()));
			record.setConsumableQuantity(model.getConsumableQuantity());
			record.setOrdnum(NumericUtils.getLong(model.getOrdnum()));
			record.setUsageStartMonth(NumericUtils.getLong(model.getUsageStartMonth()));
			record.setUsageEndMonth(NumericUtils.getLong(model.getUsageEndMonth()));
			record.setUsageTypeCode(NumericUtils.getLong(model.getUsageTypeCode()));
			record.setCleaningVolume(model.getCleaningVolume());
			record.setFirstYearOnly(model.getFirstYearOnly());
			record.setOverrideSchedule(model.isOverrideSchedule());
			record.setDrumsDeliveredPerYear(model.getDrumsDeliveredPerYear());
			record.setDilutionRateId(NumericUtils.getLong(model.getDilutionRateId()));
			templateDetergentService.create(record);
		}
	}

	private void importCountryTemplateDosages(TemplateRestModel template, Long templateId) throws ServiceException {
		// Cleaning and day numbers are widened to Long; amounts and checked flags are stored as
		// received.
		for (TemplateDosageRestModel model : template.getDosages()) {
			TemplateDosage record = new TemplateDosage();
			record.setTemplateId(templateId);
			record.setCleaningNumber(NumericUtils.getLong(model.getCleaningNumber()));
			record.setDayNumber(NumericUtils.getLong(model.getDayNumber()));
			record.setAlkaline(model.getAlkaline());
			record.setAcid(model.getAcid());
			record.setSanitizer(model.getSanitizer());
			record.setAlkalineChecked(model.getAlkalineChecked());
			record.setAcidChecked(model.getAcidChecked());
			record.setSanitizerChecked(model.getSanitizerChecked());
			record.setSecondAlkaline(model.getSecondAlkaline());
			record.setSecondAlkalineChecked(model.getSecondAlkalineChecked());
			record.setSubsystemId(NumericUtils.getLong(model.getSubsystemId()));
			record.setAssetOrdnum(model.getAssetOrdnum());
			templateDosageService.create(record);
		}
	}

	private void importCountryTemplateGroups(TemplateRestModel template, Long templateId) throws ServiceException {
		// Only group id, public notes and the force flag are stored.
		for (TemplateGroupRestModel model : template.getGroups()) {
			TemplateGroup record = new TemplateGroup();
			record.setTemplateId(templateId);
			record.setGroupId(NumericUtils.getLong(model.getGroupId()));
			record.setPublicNotes(model.getPublicNotes());
			record.setForceRequestedInterval(model.isForceRequestedInterval());
			templateGroupService.create(record);
		}
	}

	private void importCountryTemplatePlantParameters(TemplateRestModel template, Long templateId) throws ServiceException {
		// Stores the same columns the plant parameter export sends, including both cartridge
		// settings.
		for (TemplatePlantParameterRestModel model : template.getPlantParameters()) {
			TemplatePlantParameter record = new TemplatePlantParameter();
			record.setTemplateId(templateId);
			record.setMilkingUnitsNumber(model.getMilkingUnitsNumber());
			record.setMilkingCowsNumber(model.getMilkingCowsNumber());
			record.setMilkingSessionsNumber(model.getMilkingSessionsNumber());
			record.setCowsMilkedInOneHour(model.getCowsMilkedInOneHour());
			record.setCowsMilkedAt34Session(model.getCowsMilkedAt34Session());
			record.setCleaningCycleLength(model.getCleaningCycleLength());
			record.setNumberOfCleaningSessions(model.getNumberOfCleaningSessions());
			record.setWaterHardness(model.getWaterHardness());
			record.setCleaningWaterVolume(model.getCleaningWaterVolume());
			record.setWaterVolumeMeasurementUnitId(NumericUtils.getLong(model.getWaterVolumeMeasurementUnitId()));
			record.setPumpRunningHours(model.getPumpRunningHours());
			record.setCompressorRunningHours(model.getCompressorRunningHours());
			record.setDailyCleaningSessions(model.getDailyCleaningSessions());
			record.setApplyCleaningRoutineOrnum(model.getApplyCleaningRoutineOrdnum());
			record.setTransferIncompleteTasks(model.isTransferIncompleteTasks());
			record.setUseCartridgeSmtKit(model.getUseCartridgeSmtKit());
			record.setUseCartridgeDeliveryFirst(model.getUseCartridgeDeliveryFirst());
			templatePlantParameterService.create(record);
		}
	}

	private void importCountryTemplateAdvisoryContractParameters(TemplateRestModel template, Long templateId) throws ServiceException {
		// Stores the six advisory columns the export sends; nothing else is set.
		for (TemplateAdvisoryContractParameterRestModel model : template.getAdvisoryContractParameters()) {
			TemplateAdvisoryContractParameter record = new TemplateAdvisoryContractParameter();
			record.setTemplateId(templateId);
			record.setTravelCostDistance(model.getTravelCostDistance());
			record.setDistance(model.getDistance());
			record.setTravelCostTime(model.getTravelCostTime());
			record.setTravelTime(model.getTravelTime());
			record.setFixedVisitFee(model.getFixedVisitFee());
			record.setAdvisoryServiceVisit(model.getAdvisoryServiceVisit());
			templateAdvisoryContractParameterService.create(record);
		}
	}

	private void importCountryTemplateSfcs(TemplateRestModel template, Long templateId) throws ServiceException {
		// Part, component and service task ids are stored as received, without getLong.
		for (TemplateSfcRestModel model : template.getSfcs()) {
			TemplateSfc record = new TemplateSfc();
			record.setTemplateId(templateId);
			record.setSfcId(NumericUtils.getLong(model.getSfcId()));
			record.setGroupId(NumericUtils.getLong(model.getGroupId()));
			record.setAssetOrdnum(model.getAssetOrdnum());
			record.setRequestedServiceInterval(model.getRequestedServiceInterval());
			record.setRequestedFixedSchedule(model.getRequestedFixedSchedule());
			record.setFrequencyUnitId(NumericUtils.getLong(model.getFrequencyUnitId()));
			record.setPartId(model.getPartId());
			record.setComponentId(model.getComponentId());
			record.setServiceTaskId(model.getServiceTaskId());
			record.setRequestedOneTime(model.isRequestedOneTime());
			record.setRequestedMaxInterval(model.getRequestedMaxInterval());
			record.setRequestedOptional(model.isRequestedOptional());
			templateSfcService.create(record);
		}
	}

	private void importCountryTemplateSystemParameters(TemplateRestModel template, Long templateId) throws ServiceException {
		// Style, type and model ids are widened to Long; notes and labour type are stored as
		// received.
		for (TemplateSystemParameterRestModel model : template.getSystemParameters()) {
			TemplateSystemParameter record = new TemplateSystemParameter();
			record.setTemplateId(templateId);
			record.setStyleId(NumericUtils.getLong(model.getStyleId()));
			record.setTypeId(NumericUtils.getLong(model.getTypeId()));
			record.setModelId(NumericUtils.getLong(model.getModelId()));
			record.setPublicNotes(model.getPublicNotes());
			record.setLaborType(model.getLaborType());
			templateSystemParameterService.create(record);
		}
	}

	private void importCountryTemplateVmsParameters(TemplateRestModel template, Long templateId) throws ServiceException {
		// Stores the same VMS columns the export sends, flag for flag.
		for (TemplateVmsParameterRestModel model : template.getVmsParameters()) {
			TemplateVmsParameter record = new TemplateVmsParameter();
			record.setTemplateId(templateId);
			record.setOrdnum(model.getOrdnum());
			record.setMilkingCowsCount(model.getMilkingCowsCount());
			record.setMilkingSessionsCountPerCow(model.getMilkingSessionsCountPerCow());
			record.setCleaningSessionsCount(model.getCleaningSessionsCount());
			record.setOnlineCellCounter(model.isOnlineCellCounter());
			record.setMilkSampler(model.isMilkSampler());
			record.setHerdNavigator(model.isHerdNavigator());
			record.setSteamBackFlush(model.isSteamBackFlush());
			record.setSandBedding(model.isSandBedding());
			record.setYearlySupportFee(model.getYearlySupportFee());
			record.setPublicNotes(model.getPublicNotes());
			record.setUseSponges(model.isUseSponges());
			record.setUseHydraulicOil(model.isUseHydraulicOil());
			record.setCleaningRoutineOrdnum(model.getCleaningRoutineOrdnum());
			record.setHn500Separate(model.getHn500Separate());
			record.setTeatCleaningAdditive(model.isTeatCleaningAdditive());
			record.setSamplerIntake(model.isSamplerIntake());
			record.setPlasticGripper(model.isPlasticGripper());
			record.setBatchMilking(model.isBatchMilking());
			record.setVmsHwFrm2025(model.isVmsHwFrm2025());
			record.setMilkCellAnalysis(model.isMilkCellAnalysis());
			record.setTransferIncompleteTasks(model.isTransferIncompleteTasks());
			record.setLiquidDispenser(model.isLiquidDispenser());
			templateVmsParameterService.create(record);
		}
	}

	private void importCountryTemplateAnimalTypes(TemplateRestModel template, Long templateId) throws ServiceException {
		// Stores only the animal type id against the new template.
		for (TemplateAnimalTypeRestModel model : template.getAnimalTypeModels()) {
			TemplateAnimalType record = new TemplateAnimalType();
			record.setTemplateId(templateId);
			record.setAnimalTypeId(NumericUtils.getLong(model.getAnimalTypeId()));
			templateAnimalTypeService.create(record);
		}
	}

	/**
	 * Runs as one transaction of up to 1800 seconds (30 minutes). ServiceException is a checked
	 * exception, and Spring rolls back by default only on unchecked ones. The rollbackFor setting
	 * is what undoes earlier deletes and inserts when a later create throws.
	 */
	@Override
	@Transactional(timeout = 1800, rollbackFor = ServiceException.class)
	public void importLocalCountryTemplateData(ExecutionResult result) throws ServiceException {
		LOGGER.debug("importLocalCountryTemplateData() started");

		// The country comes from the active user of the current session, so this needs a logged-in
		// user.
		Integer countryId = UserSession.getInstance().getActiveUser().getCountryId().intValue();

		// The response must be non-null, since its error field is read next.
		TemplateResponse response = remoteLocalDataSyncService.importLocalCountryTemplateData(countryId);
		// On a remote error nothing local is read or written, and the result is never marked
		// successful.
		if (response.getError() != null) {
			ErrorResponse error = response.getError();
			// The service name recorded here differs from the one used by the export.
			result.setServiceError("Country template synchronization service", error.getErrorCode(), error.getErrorMessage());
		} else {

			// First pass: any local country template that matches no remote template is removed.
			// The match key is system, name and description. The template's child rows are cleared
			// before the template row itself is deleted.
			for (Template template : templateService.getCountryTemplates()) {
				// found is reset for each local country template.
				boolean found = false;
				// Linear scan: with 20 local and 30 remote templates this pass makes up to 20 × 30
				// = 600 comparisons.
				for (TemplateRestModel model : response.getTemplates()) {
					// Both passes use the same three-field key.
					if (isEqualBySystemAndNameAndDescription(template, model)) {
						found = true;
						break;
					}
				}

				if (!found) {
					templateService.clearTemplateData(template.getId());
					// The second pass fetches its match list only after these deletes have run.
					templateService.delete(template.getId());
				}
			}

			// Second pass: each remote template is matched against the list from getTemplates
			// rather than getCountryTemplates, using the same key as above.
			List<Template> countryTemplates = templateService.getTemplates();
			// Each remote template either refreshes the first local match or becomes a new local
			// template with all of its children.
			for (TemplateRestModel model : response.getTemplates()) {
				boolean found = false;
				for (Template template : countryTemplates) {
					if (isEqualBySystemAndNameAndDescription(template, model)) {
						found = true;
						// A matched template only gets its owner, object id and comments
						// refreshed. Its child rows are not imported again.
						checkAndUpdateTemplateByModel(model, template);
						// Stops at the first match, so if several local templates share the key
						// only the first in list order is refreshed.
						break;
					}
				}

				// An unmatched remote template is created together with all of its child rows
				// below.
				if (!found) {
					Template record = new Template();
					record.setSystemId(NumericUtils.getLong(model.getSystemId()));
					record.setOwnerId(model.getOwnerId());
					// The remote object id stored here is the id the export later sends for this
					// template.
					record.setObjectId(model.getObjectId());
					record.setTemplateName(model.getTemplateName());
					record.setTemplateDescription(model.getTemplateDescription());
					record.setTemplateComments(model.getTemplateComments());
					record.setCountryTemplate(model.isCountryTemplate());
					record.setTechnicianTemplate(model.isTechnicianTemplate());
					// recordId is the Long every import helper below attaches its rows to.
					Long recordId = templateService.create(record);
					// The new record joins the match list, so a later entry in the same response
					// with the same system, name and description matches it instead of being
					// created twice. For example, two such entries give one new template, and the
					// second entry only goes through checkAndUpdateTemplateByModel.
					countryTemplates.add(record);
					// Child rows are attached to the id returned by templateService.create.
					// Template ids carried inside the remote child models are never used.
					importCountryTemplateAdditionalArticles(model, recordId);
					importCountryTemplateAssets(model, recordId);
					importCountryTemplateAssetVmsInstances(model, recordId);
					importCountryTemplateDetergents(model, recordId);
					importCountryTemplateDosages(model, recordId);
					importCountryTemplateGroups(model, recordId);
					importCountryTemplatePlantParameters(model, recordId);
					importCountryTemplateSfcs(model, recordId);
					importCountryTemplateSystemParameters(model, recordId);
					importCountryTemplateVmsParameters(model, recordId);
					importCountryTemplateAnimalTypes(model, recordId);
					// The twelve import helpers write to separate tables, so their order only sets
					// the order of inserts.
					importCountryTemplateAdvisoryContractParameters(model, recordId);
				}
			}

			LOGGER.debug("importLocalCountryTemplateData() completed successfully");
			// Reached only when both passes finish without an exception.
			result.setSuccessful(true);
		}
	}

	/**
	 * Owner and object id are filled in only when they are null locally and are never overwritten.
	 * Comments follow the remote value whenever they differ, and two nulls count as equal. The
	 * template is written only when at least one field changed.
	 */
	private void checkAndUpdateTemplateByModel(TemplateRestModel model, Template template) throws ServiceException {
		boolean update = false;
		// Example: local owner null, object id 915, comments "old" against remote comments "new":
		// the owner is filled, 915 is kept, the comments are replaced, and one update call
		// follows.
		if (template.getOwnerId() == null) {
			template.setOwnerId(model.getOwnerId());
			update = true;
		}
		if (template.getObjectId() == null) {
			// The object id stored here becomes the id the export sends for this template.
			template.setObjectId(model.getObjectId());
			update = true;
		}
		// Objects.equals treats a null and a non-null comment as different, so a remote null also
		// clears a local comment.
		if (!Objects.equals(model.getTemplateComments(), template.getTemplateComments())) {
			template.setTemplateComments(model.getTemplateComments());
			update = true;
		}
		if (update) {
			// One update call covers every field changed above.
			templateService.update(template);
		}
	}

	/**
	 * Templates match on system id, name and description, compared with equals on the local
	 * values, so those three must be non-null locally. Comments are not part of the key.
	 */
	private boolean isEqualBySystemAndNameAndDescription(Template template, TemplateRestModel model) {
		// Example: local system 3, name "Basic", description "Barn" matches a remote model with
		// system 3 and the same two strings; changing only the description makes the import delete
		// the old local country template, if no other remote entry matches it, and create a new
		// one.
		return template.getSystemId().equals(NumericUtils.getLong(model.getSystemId())) && template.getTemplateName().equals(model.getTemplateName())
				&& template.getTemplateDescription().equals(model.getTemplateDescription());
	}

	/**
	 * Upsert keyed by the remote supplier id. An existing local row is updated; otherwise a new
	 * row is inserted with that same id, so local and remote supplier ids stay equal.
	 */
	@Override
	public void fillSupplierData(List<UserSupplierRestModel> suppliers) throws ServiceException {
		// Each supplier is written by its own insert or update call; an empty list does nothing.
		for (UserSupplierRestModel model : suppliers) {
			// findById with the remote id decides between update and insert.
			UserSupplier record = userSupplierService.findById(model.getId());
			boolean update;
			if (record == null) {
				record = new UserSupplier();
				update = false;
			} else {
				update = true;
			}
			// The remote id is set in both branches, so an update never changes the row's id.
			record.setId(model.getId());
			// Every listed column is overwritten from the model on update as well as on insert.
			record.setUserId(model.getUserId());
			record.setCompanyName(model.getCompanyName());
			record.setCompanyRegNumber(model.getCompanyRegNumber());
			record.setAddress(model.getAddress());
			record.setMainPhone(model.getMainPhone());
			record.setMobilePhone(model.getMobilePhone());

			if (update) {
				userSupplierService.update(record);
			} else {
				// New rows go through insert with the id already set from the model.
				userSupplierService.insert(record);
			}
		}
	}
}
