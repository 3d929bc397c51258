/*
 * Reads a CET VMS export and turns it into a voluntary milking quotation. Parsing fills the maps
 * in three places: top panel values go into topDataItemMap, per-robot end panel items go into the
 * vms* maps keyed by robot number, and the first non-empty graphic area compressor value goes into
 * airCompressorComponent. doImportFile then builds one CetVmsInstance per robot.
 * fillCetVmsQuotationCriteria(Site) builds the quotation, adds those instances, fills groups with
 * assets and consumables, and writes a report from three keyed maps. Callers must run the import
 * before fillCetVmsQuotationCriteria, and read the result with getMilkingQuotationCriteria
 * afterwards.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.SubsystemTreeNode;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.cet.CetExport;
import com.bralador.asq.client.model.cet.CetVmsInstance;
import com.bralador.asq.client.model.cet.DataItemTypeEnum;
import com.bralador.asq.client.model.enumeration.InterestApplicationFrequencyEnum;
import com.bralador.asq.client.model.milking.MilkingCalculator;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.model.milking.vms.VmsCalculator;
import com.bralador.asq.client.service.InstanceKeyService;
import com.bralador.asq.client.service.VmsSupportContractTypeService;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.service.quotation.ComponentService;
import com.bralador.asq.client.service.quotation.ModelService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.service.quotation.StyleService;
import com.bralador.asq.client.service.quotation.TypeService;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationStyle;
import com.bralador.asq.database.entities.QuotationType;
import com.bralador.asq.database.entities.Site;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.database.entities.VmsSupportContractType;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.StringUtils;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import lombok.extern.slf4j.Slf4j;

/**
 * Imports a CET VMS export file into a milking quotation.
 */
@Slf4j
public class CetVmsImporter extends FileImporter {

	/**
	 * Article numbers passed to ConsumableService.getByArticleNumber: vacuum pump oil, and short
	 * milk tube for FDA or BFR food legislation.
	 */
	public static final String CET_VACUUM_PUMP_OIL_ARTICLE_NUMBER = "88606810";
	public static final String CET_SHORT_MILK_TUBE_FDA_ARTICLE_NUMBER = "90744904";
	public static final String CET_SHORT_MILK_TUBE_BFR_ARTICLE_NUMBER = "90744903";

	/**
	 * Prefix that end panel item types must start with before they are matched against the
	 * per-robot patterns.
	 */
	private static final String ASQ_EXPORT_VMS = "ASQEXPORT_VMS";
	private static final String VMS_V300 = "300";
	private static final String VMS_V310 = "310";
	private static final String BFR = "BFR";
	private static final String FDA = "FDA";
	/**
	 * Liner types that are mapped to shells only when FOODLEGISLATION is FDA. Liner article lookup
	 * does not apply that check.
	 */
	private static final String CLUSTER_COMPONENT_FDA_1 = "FDA1";
	private static final String CLUSTER_COMPONENT_FDA_2 = "FDA2";
	private static final String HZ50 = "HZ50";
	private static final String HZ60 = "HZ60";
	private static final String YES = "YES";
	private static final String DEL_PRO = "DELPRO";
	private static final String DVP = "DVP";
	private static final String VRS = "VRS";
	private static final String FRM = "FRM";

	/**
	 * Report key "id:ordnum". Subsystem 17 at asset slot 0 gives "17:0". All three report maps
	 * share this key space, so a key recorded as not valid hides the same key from the success and
	 * not-found lists.
	 */
	private static final String KEY_FORMATTER = "%s:%d";
	private static final String VALUE_SHORT_FORMATTER = "%s";
	private static final String VALUE_NORMAL_FORMATTER = "%s - %s";
	/**
	 * Per-robot report heading built from the group name and a 1-based robot number, so ordnum 0
	 * prints as "model 1".
	 */
	private static final String MODEL_TITLE = "%s model %d";
	/**
	 * Backflush values that make a robot the link target for the Pure Cup Flush asset. The match
	 * is exact and case-sensitive through List.contains.
	 */
	private static final List<String> PURE_CUP_FLUSH_VALID_COMPONENT_VALUE = Arrays.asList(
		"CUPFLUSHCHLORINE", "CUPFLUSHOERACETICACID");

	/**
	 * Group 1 is the robot number inside an item type, so "ASQEXPORT_VMS2MODEL" yields 2.
	 * matches() requires the whole type to fit, so a suffixed type is ignored.
	 */
	private static final Pattern PATTERN_VMS_MODEL = Pattern.compile("ASQEXPORT_VMS(\\d+)MODEL");
	private static final Pattern PATTERN_VMS_OCC = Pattern.compile("ASQEXPORT_VMS(\\d+)OCC");
	private static final Pattern PATTERN_VMS_MILKSAMPLER = Pattern.compile("ASQEXPORT_VMS(\\d+)MILKSAMPLER");
	private static final Pattern PATTERN_VMS_BACKFLUSH = Pattern.compile("ASQEXPORT_VMS(\\d+)BACKFLUSH");

	/**
	 * Applied only to the first space-separated token of SYS_LASTTRANSACTIONTIME.
	 */
	private static final String DATE_FORMAT = "M/d/yyyy";

	/**
	 * Milking sessions per cow that every imported VMS instance receives.
	 */
	private static final BigDecimal DEFAULT_CET_MILKING_SESSIONS_COUNT_PER_COW = BigDecimal.valueOf(2.8);

	private final ComponentService componentService;
	private final ConsumableService consumableService;
	/**
	 * Keyed by the robot number read from the export. Only robots with an entry here exist; the
	 * OCC, sampler and backflush maps accept a key only after it appears here.
	 */
	private final Map<Integer, String> vmsModelMap = new HashMap<>();
	private final Map<Integer, Boolean> vmsOccMap = new HashMap<>();
	private final Map<Integer, Boolean> vmsMilkSamplerMap = new HashMap<>();
	private final Map<Integer, String> vmsMilkBackFlushMap = new HashMap<>();
	/**
	 * Pre-filled with null for every accepted type, so its key set acts as the list of top panel
	 * types read from the file.
	 */
	private final Map<DataItemTypeEnum, String> topDataItemMap = iniTopDataItemMap();
	/**
	 * Lookup tables from CET codes to component instance keys or liner article numbers. Lookups
	 * are exact, case-sensitive HashMap gets.
	 */
	private final Map<String, String> vacuumPumpComponentMap = iniVacuumPumpComponentMap();
	private final Map<String, String> shellComponentMap = iniClusterComponentMap();
	private final Map<String, String> linerConsumableMap = iniClusterConsumableMap();
	/**
	 * One entry per robot, built by calculateVmsInstancesCriteria with ordnums 0, 1, 2 in
	 * ascending robot number order.
	 */
	private final List<CetVmsInstance> vmsInstancesCriteria = new ArrayList<>();
	/**
	 * Insertion-ordered, so the report lists entries in the order the group trees were walked.
	 * Per-robot headings are stored as keys equal to their own text.
	 */
	private final Map<String, String> successfullyImportedMap = new LinkedHashMap<>();
	private final Map<String, String> notImportedWithNotValidValueMap = new LinkedHashMap<>();
	private final Map<String, String> notFoundMap = new LinkedHashMap<>();
	/**
	 * Value of the first ASQEXPORT_SF4 graphic area item with a non-empty value; HZ50 or HZ60
	 * selects a compressor component.
	 */
	private String airCompressorComponent;
	/**
	 * Stays null until fillCetVmsQuotationCriteria completes without a ServiceException.
	 */
	private MilkingQuotation quotationCriteria;
	/**
	 * Ordnum of the first robot, in ascending robot order, whose backflush value qualifies; empty
	 * when none qualifies.
	 */
	private Optional<Integer> linkVmsInstanceOrdnumForPureCupFlush = Optional.empty();

	/**
	 * Constructor.
	 *
	 * @param file
	 *            the file to import.
	 */
	public CetVmsImporter(File file) {
		// The file is read later, in doImportFile, because the maps start empty.
		super(file);

		componentService = ApplicationContext.getBean(ComponentService.class);
		consumableService = ApplicationContext.getBean(ConsumableService.class);
	}

	/**
	 * Constructor with an already parsed property list.
	 *
	 * @param file
	 *            the file to import
	 * @param propertyList
	 *            the parsed CET property list
	 */
	public CetVmsImporter(File file, CetExport.PropertyList propertyList) {
		// Beans are looked up before initPropertyList, which reads the supplied list into the maps
		// at once.
		super(file);

		componentService = ApplicationContext.getBean(ComponentService.class);
		consumableService = ApplicationContext.getBean(ConsumableService.class);

		// When this yields at least one VMS model, doImportFile skips reading the file; otherwise
		// the file is parsed anyway.
		initPropertyList(propertyList);
	}

	@Override
	protected void doValidation() {
		// No checks are made; validation always reports success.
		validationResult.setSuccessful(true);
	}

	@Override
	protected void doImportFile() {
		// vmsModelMap is non-empty only when a property list with valid models was already parsed,
		// so the file is read at most once for such an importer.
		if (vmsModelMap.isEmpty()) {
			doImportData();
		}

		// Runs even after a failed parse; with no models it adds nothing and leaves importResult
		// as the parse set it.
		calculateVmsInstancesCriteria();
	}

	/**
	 * Builds the quotation only when robots were found; otherwise quotationCriteria stays null.
	 * Instances are added before any asset step because initAssetComponent links every asset to
	 * getVmsInstances().getFirst(). The report is built last, after every not-valid entry has been
	 * recorded. A ServiceException marks the import failed and discards the partial quotation.
	 */
	public void fillCetVmsQuotationCriteria(Site site) {
		try {
			if (!vmsInstancesCriteria.isEmpty()) {
				// quotation data
				QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
				Quotation quotation = quotationService.addNew("System Milking", site, resourceBundle);
				MilkingQuotation quotationModel = (MilkingQuotation) QuotationBuilder.create()
					.withSystemInstanceName("System Milking").withQuotation(quotation).build();

				// default style, type and model
				InstanceKeyService instanceKeyService = ApplicationContext.getBean(InstanceKeyService.class);
				StyleService styleService = new StyleService();
				// Style, type and model are resolved from instance keys to ids, then loaded
				// through their services.
				Long styleAmsId = instanceKeyService.getInstanceId("System Style AMS");
				QuotationStyle style = styleService.getStyle(styleAmsId);
				quotationModel.setStyle(style);
				TypeService typeService = new TypeService();
				Long typeVmsId = instanceKeyService.getInstanceId("System Type VMS");
				QuotationType type = typeService.getType(typeVmsId);
				quotationModel.setType(type);
				ModelService modelService = new ModelService();
				Long modelVmsId = instanceKeyService.getInstanceId("Model VMS");
				Model model = modelService.getModel(modelVmsId);
				quotationModel.setModel(model);

				// default parameters
				quotationModel.getQuotationAnimalTypes();
				// Sets the voluntary milking mode and the imported flag before parameters are
				// written.
				quotationModel.switchToVoluntary();
				quotationModel.setImported(true);
				quotationModel
					.setInterestApplicationFrequency(InterestApplicationFrequencyEnum.ANNUAL.getFrequencyInMonths());
				quotationModel.setParameterValue("Param Number of Daily Cleaning Sessions",
					BigDecimal.valueOf(MilkingQuotation.DEFAULT_DAILY_CLEANING_SESSIONS));
				// Requires a logged-in user whose country has a default delivery interval; that
				// value becomes the delivery interval parameter.
				Integer defaultDeliveryInterval = UserSession.getInstance().getActiveUser().getCountry()
					.getDefaultDeliveryInterval();
				quotationModel.setParameterValue("Param Milking Delivery Interval in months",
					BigDecimal.valueOf(defaultDeliveryInterval));

				// default maintenance plan item visit period
				MaintenancePlan maintenancePlan = quotationModel.getMaintenancePlan();
				// Refreshes maintenance parameters before fillDetails builds the groups and
				// subsystems that the asset lookups search.
				maintenancePlan.actualizeMaintenanceParameters();

				// model initialization
				quotationModel.fillDetails();

				// add vms instances
				for (CetVmsInstance cetVmsInstance : vmsInstancesCriteria) {
					addVmsInstance(quotationModel, cetVmsInstance);
				}

				// Counts are recalculated only after all robots are added, so they cover every
				// instance.
				quotationModel.calculateVmsInstancesCount();
				quotationModel.calculateVmsMilkingCowsCount();

				// vms group section
				if (DEL_PRO.equalsIgnoreCase(topDataItemMap.get(DataItemTypeEnum.TYPEOFHM))) {
					initAssetComponent(quotationModel, "Grouping Herd Management", "Subsystem System Processor",
						"Component BralaDor System Controller", 0, BigDecimal.ONE);
				}

				initHerdManagementGroup(quotationModel);
				// Sort gates start at slot 0; the gate steps leave no not-valid entries when their
				// counts are missing.
				initVmsCowTrafficSubSystemSortGate(quotationModel);

				// vms group options section
				initAirCompressorGroup(quotationModel);
				initVacuumSystemGroup(quotationModel);
				initVmsClusterGroup(quotationModel);

				// notification
				importResult.setNotification(initAndGetCetImportMessage(quotationModel));

				log.debug("resulted quotationModel {}", quotationModel);
				quotationCriteria = quotationModel;
			}
		} catch (ServiceException exception) {
			log.error(exception.getMessage(), exception);
			importResult.setSuccessful(false);
		}
	}

	/**
	 * Empty until fillCetVmsQuotationCriteria has run without a ServiceException.
	 */
	public Optional<MilkingQuotation> getMilkingQuotationCriteria() {
		return Optional.ofNullable(quotationCriteria);
	}

	/**
	 * Creates one VmsInstanceModel from a robot's criteria. Fixed defaults cover gripper,
	 * hydraulic oil, sponges, cleaning sessions and running hours. Milk sampler, sand bedding and
	 * OCC come from the export, and Herd Navigator follows the model. componentIds gathers the ids
	 * of installed option components and is handed to installOnlineCellCounterOption. The contract
	 * runs four years from the export's start date with a Premium support contract.
	 */
	private void addVmsInstance(MilkingQuotation quotationModel, CetVmsInstance cetVmsInstance)
		throws ServiceException {
		ComponentService componentService = ApplicationContext.getBean(ComponentService.class);
		VmsSupportContractTypeService vmsSupportContractTypeService = ApplicationContext
			.getBean(VmsSupportContractTypeService.class);
		VmsInstanceModel vmsInstance = new VmsInstanceModel(quotationModel, cetVmsInstance.getOrdnum());
		// getVmsInstanceModelId maps every value other than the two V300 keys to V310.
		Long vmsModelId = getVmsInstanceModelId(cetVmsInstance.getVmsModel());
		Component vmsModel = componentService.getComponent(vmsModelId);

		vmsInstance.setVmsModel(vmsModel);
		vmsInstance.setPlantStartDate(cetVmsInstance.getContractStartDate());
		vmsInstance.setMilkingSessionsCountPerCow(DEFAULT_CET_MILKING_SESSIONS_COUNT_PER_COW);
		vmsInstance.setCleaningSessionsCount(VmsInstanceModel.DEFAULT_DAILY_CLEANING_SESSIONS);
		vmsInstance.setAndCalculateMilkingCowsCount(cetVmsInstance.getCountMilkingCows());
		vmsInstance.setUseSponges(true);
		vmsInstance.setUseHydraulicOil(true);
		vmsInstance.setPlasticGripper(true);
		vmsInstance.installOption("Subsystem Plastic Gripper", "Component Plastic Gripper", true);
		List<Long> componentIds = new ArrayList<>();
		componentIds.add(Utils.getInstanceId("Component Plastic Gripper"));
		vmsInstance.setVmsHwFrm2025(false);
		vmsInstance.installOption("Subsystem VMS HW 2025 FRM", "Component VMS HW 2025 FRM", false);
		vmsInstance.setMilkCellAnalysis(false);
		vmsInstance.installOption("Subsystem Milk Cell Analysis", "Component Milk Cell Analysis", false);

		// Unboxes the criteria flag; calculateVmsInstancesCriteria always sets it through
		// getOrDefault(key, false).
		boolean milkSamplerSelected = cetVmsInstance.getMilkSampler();
		vmsInstance.setMilkSampler(milkSamplerSelected);
		vmsInstance.installOption("Subsystem VMS Milk Sampler", "Component VMSMilkSampler", milkSamplerSelected);

		if (milkSamplerSelected) {
			componentIds.add(Utils.getInstanceId("Component VMSMilkSampler"));
		}

		// Herd Navigator is switched on only for the V310 model.
		boolean isHerdNavigator = "Component VMS V310".equalsIgnoreCase(cetVmsInstance.getVmsModel());
		vmsInstance.setHerdNavigator(isHerdNavigator);
		vmsInstance.setHn500Separate(false);

		if (isHerdNavigator) {
			Component hn100 = componentService.getComponent(Utils.getInstanceId("Component HN100"));
			vmsInstance.installOption("Subsystem Herd Navigator", hn100, true);
			vmsInstance.setHerdNavigatorInstallationDate(cetVmsInstance.getContractStartDate());
			// getComponent may return null here; the id is collected only when the component was
			// found.
			Optional.ofNullable(hn100).ifPresent(component -> componentIds.add(component.getId()));
		}

		vmsInstance.setSamplerIntake(false);
		// Re-installs the currently installed sampler intake option, marked as not selected.
		vmsInstance.installOption("Subsystem Sampler Intake",
			vmsInstance.getInstalledOption("Subsystem Sampler Intake"), false);
		vmsInstance.setSteamBackFlush(false);
		vmsInstance.installOption("Subsystem Steam Back Flush", "Component SteamBackFlush", false);
		boolean sandBeddingSelected = cetVmsInstance.getSandbedding();
		vmsInstance.setSandBedding(sandBeddingSelected);

		vmsInstance.installOption("Subsystem Sand Bedding", "Component SandBedding", sandBeddingSelected);

		if (sandBeddingSelected) {
			componentIds.add(Utils.getInstanceId("Component SandBedding"));
		}

		vmsInstance.setTeatCleaningAdditive(false);
		vmsInstance.installOption("Subsystem Teat Cleaning Additive", "Component Teat Cleaning Additive", false);
		boolean onlineCellCounterSelected = cetVmsInstance.getOcc();
		vmsInstance.setOnlineCellCounter(onlineCellCounterSelected);
		// Receives the gripper, sampler, Herd Navigator and sand bedding ids gathered above.
		vmsInstance.installOnlineCellCounterOption(componentIds, onlineCellCounterSelected);

		vmsInstance.setBatchMilking(false);
		vmsInstance.setVmsHwFrm2025(false);
		vmsInstance.setMilkCellAnalysis(false);
		vmsInstance.setPublicNotes(resourceBundle.getString("customerMainPane.importCetVms.public.note"));
		LocalDate contractStartDate = cetVmsInstance.getContractStartDate();
		vmsInstance.setContractStartDate(contractStartDate);
		// End date is exactly four years after the start date.
		vmsInstance.setContractEndDate(contractStartDate.plusYears(4));
		// Lowest visit type id for milking VMS; null when none exists.
		vmsInstance.setAgreedFirstVisitType(getFirstVmsVisitType());
		vmsInstance.setAgreedFirstServiceDate(contractStartDate);
		VmsSupportContractType vmsSupportContractType = vmsSupportContractTypeService
			.getVmsSupportContractType(
				Utils.getInstanceId("VMS Support Contract Type Premium"));
		vmsInstance.setSupportContractType(vmsSupportContractType);
		vmsInstance.setInitialPumpRunningHours(VmsInstanceModel.DEFAULT_PUMP_RUNNING_HOURS);
		vmsInstance.setInitialCompressorRunningHours(VmsInstanceModel.DEFAULT_COMPRESSOR_RUNNING_HOURS);

		// Instances are appended in criteria order, so with ordnums 0, 1, 2 the list position
		// follows the ordnum that initAssetComponent uses in get(linkVmsOrdnum).
		quotationModel.getVmsInstances().add(vmsInstance);
	}

	/**
	 * DSG5 gates and smart selection gates share the Sort Gate subsystem. The second call starts
	 * at the slot returned by the first. With a DSG5 count of 2, DSG5 fills slot 0 with quantity 2
	 * and the smart gate goes to slot 1. Without DSG5 the smart gate uses slot 0.
	 */
	private void initVmsCowTrafficSubSystemSortGate(MilkingQuotation quotationModel) throws ServiceException {
		int assetOrdnum = initVmsCowTrafficSubSystemSortGate(quotationModel,
			DataItemTypeEnum.ASQEXPORT_NOOFDSG5, "Component BralaDor sort gate DSG5", 0);

		initVmsCowTrafficSubSystemSortGate(quotationModel,
			DataItemTypeEnum.ASQEXPORT_NOOFVMSGATESSG, "Component Smart Selection Gate", assetOrdnum);
	}

	private int initVmsCowTrafficSubSystemSortGate(MilkingQuotation quotationModel, DataItemTypeEnum typeEnum,
		String componentInstanceKey, int assetOrdnum) throws ServiceException {
		// A missing, non-numeric, zero or negative count skips this gate and records nothing in
		// the report maps.
		Optional<Integer> countOptional = parsePositiveInt(topDataItemMap.get(typeEnum));

		if (countOptional.isPresent()) {
			return initAssetComponent(quotationModel, "Grouping VMS Cow Traffic",
				"Subsystem Sort Gate", componentInstanceKey, assetOrdnum,
				BigDecimal.valueOf(countOptional.get()));
		}

		return assetOrdnum;
	}

	/**
	 * An empty type does nothing. DEL_PRO, ignoring case, installs the processor. Any other value
	 * is listed as not valid.
	 */
	private void initHerdManagementGroup(MilkingQuotation quotationModel) throws ServiceException {
		String assetValue = topDataItemMap.get(DataItemTypeEnum.TYPEOFHM);

		if (!StringUtils.isEmpty(assetValue)) {
			int assetOrdnum = 0;

			if (DEL_PRO.equalsIgnoreCase(assetValue)) {
				initAssetComponent(quotationModel, "Grouping Herd Management",
					"Subsystem System Processor",
					"Component BralaDor System Controller", assetOrdnum, BigDecimal.ONE);
			} else {
				putNotValidValueToMap(quotationModel, "Grouping Herd Management",
					"Subsystem System Processor", assetOrdnum);
			}
		}
	}

	/**
	 * Needs both a positive compressor count and a 50 or 60 Hz value; if either is missing, the
	 * slot is listed as not valid.
	 */
	private void initAirCompressorGroup(MilkingQuotation quotationModel) throws ServiceException {
		Optional<Integer> countOptional = parsePositiveInt(
			topDataItemMap.get(DataItemTypeEnum.ASQEXPORT_NOOFAIRCOMPRESSOR));
		Optional<String> airCompressorComponentInstanceKey = getAirCompressorComponentInstanceKey();
		int assetOrdnum = 0;

		if (countOptional.isPresent() && airCompressorComponentInstanceKey.isPresent()) {
			initAssetComponent(quotationModel, "Grouping VMS Air Compressor",
				"Subsystem Air Compressor", airCompressorComponentInstanceKey.get(),
				0, BigDecimal.valueOf(countOptional.get()));
		} else {
			putNotValidValueToMap(quotationModel, "Grouping VMS Air Compressor",
				"Subsystem Air Compressor", assetOrdnum);
		}
	}

	/**
	 * One positive pump count drives the pump, flow regulator, lubricator and both regulators, all
	 * at slot 0 with the same quantity. Without a count all five subsystems are listed as not
	 * valid. The interceptor vessel has its own count.
	 */
	private void initVacuumSystemGroup(MilkingQuotation quotationModel) throws ServiceException {
		int assetOrdnum = 0;
		Optional<Integer> countVacuumPumpOptional = parsePositiveInt(
			topDataItemMap.get(DataItemTypeEnum.ASQEXPORT_VACUUMPUMPNO));

		if (countVacuumPumpOptional.isPresent()) {
			BigDecimal count = BigDecimal.valueOf(countVacuumPumpOptional.get());
			// An unknown pump code rejects both the pump and its flow regulator, and no pump oil
			// is set.
			Optional<String> vacuumPumpComponentInstanceKey = getVacuumPumpComponentInstanceKey();

			if (vacuumPumpComponentInstanceKey.isPresent()) {
				initAssetComponent(quotationModel, "Grouping VMS Vacuum System",
					"Subsystem Vacuum Pump",
					vacuumPumpComponentInstanceKey.get(), assetOrdnum, count);
				initAssetComponent(quotationModel, "Grouping VMS Vacuum System",
					"Subsystem Flow Regulator", "Component FRV", assetOrdnum, count);
				initAssetVacuumPumpOilConsumable(quotationModel, assetOrdnum);
			} else {
				putNotValidValueToMap(quotationModel, "Grouping VMS Vacuum System",
					"Subsystem Vacuum Pump", assetOrdnum);
				putNotValidValueToMap(quotationModel, "Grouping VMS Vacuum System",
					"Subsystem Flow Regulator", assetOrdnum);
			}

			// The lubricator is installed only when PUMPSTYLE equals DVP, ignoring case.
			Optional<String> braladorLubricatorInstanceKey = Optional
				.ofNullable(topDataItemMap.get(DataItemTypeEnum.PUMPSTYLE))
				.filter(pumpStyle -> DVP.equalsIgnoreCase(pumpStyle))
				.map(value -> "Component BralaDor Lubricator");

			if (braladorLubricatorInstanceKey.isPresent()) {
				initAssetComponent(quotationModel, "Grouping VMS Vacuum System",
					"Subsystem Vacuum Lubrication System",
					braladorLubricatorInstanceKey.get(), assetOrdnum, count);
			} else {
				putNotValidValueToMap(quotationModel, "Grouping VMS Vacuum System",
					"Subsystem Vacuum Lubrication System", assetOrdnum);
			}

			// VRS and FRM each install a regulator and its slave. Any other value leaves both
			// slots untouched and records nothing.
			String itemTypeValue = topDataItemMap.get(DataItemTypeEnum.ASQEXPORT_VACUUMREGULATOR);

			if (VRS.equalsIgnoreCase(itemTypeValue)) {
				initAssetComponent(quotationModel, "Grouping VMS Vacuum System",
					"Subsystem Vacuum Regulator",
					"Component VRS/VRM1500", assetOrdnum, count);
				initAssetComponent(quotationModel, "Grouping VMS Vacuum System",
					"Subsystem Regulator Slave", "Component VRM1500",
					assetOrdnum, count);
			} else if (FRM.equalsIgnoreCase(itemTypeValue)) {
				initAssetComponent(quotationModel, "Grouping VMS Vacuum System",
					"Subsystem Vacuum Regulator", "Component MVR", assetOrdnum,
					count);
				initAssetComponent(quotationModel, "Grouping VMS Vacuum System",
					"Subsystem Regulator Slave", "Component MVR-s", assetOrdnum,
					count);
			}
		} else {
			putNotValidValueToMap(quotationModel, "Grouping VMS Vacuum System",
				"Subsystem Vacuum Pump", assetOrdnum);
			putNotValidValueToMap(quotationModel, "Grouping VMS Vacuum System",
				"Subsystem Flow Regulator", assetOrdnum);
			putNotValidValueToMap(quotationModel, "Grouping VMS Vacuum System",
				"Subsystem Vacuum Lubrication System", assetOrdnum);
			putNotValidValueToMap(quotationModel, "Grouping VMS Vacuum System",
				"Subsystem Vacuum Regulator", assetOrdnum);
			putNotValidValueToMap(quotationModel, "Grouping VMS Vacuum System",
				"Subsystem Regulator Slave", assetOrdnum);
		}

		// A missing or non-positive vessel count leaves the slot untouched and records nothing.
		Optional<Integer> countInterceptorOptional = parsePositiveInt(
			topDataItemMap.get(DataItemTypeEnum.ASQEXPORT_VACUUMPUMPNOOFCIV));

		if (countInterceptorOptional.isPresent()) {
			initAssetComponent(quotationModel, "Grouping VMS Vacuum System",
				"Subsystem Interceptor Vessel", "Component CIV75/110", assetOrdnum,
				BigDecimal.valueOf(countInterceptorOptional.get()));
		}
	}

	/**
	 * The shell passes a null count, so its quantity comes from calculateDefaultCount, and it is
	 * not linked to an extra robot. Liners are set only when the shell was resolved. A short milk
	 * tube is tried regardless of the shell result. Pure Cup Flush is linked to the first
	 * qualifying robot.
	 */
	private void initVmsClusterGroup(MilkingQuotation quotationModel) throws ServiceException {
		int assetOrdnum = 0;
		Optional<String> shellComponentInstanceKey = getShellComponentInstanceKey();

		if (shellComponentInstanceKey.isPresent()) {
			String componentInstanceKey = shellComponentInstanceKey.get();
			initAssetComponent(quotationModel, "Grouping VMS Cluster",
				"Subsystem Shell",
				componentInstanceKey, assetOrdnum, null, false);
			initAssetLinerConsumable(quotationModel, assetOrdnum);
		} else {
			putNotValidValueToMap(quotationModel, "Grouping VMS Cluster",
				"Subsystem Shell", assetOrdnum);
		}

		initAssetShortMilkTubeConsumable(quotationModel, assetOrdnum);

		if (linkVmsInstanceOrdnumForPureCupFlush.isPresent()) {
			initAssetComponent(quotationModel, "Grouping VMS Cluster",
				"Subsystem Pure Cup Flush",
				"Component PCF Mixing unit 0,2-2%", assetOrdnum, BigDecimal.ONE,
				linkVmsInstanceOrdnumForPureCupFlush.get());
		} else {
			putNotValidValueToMap(quotationModel, "Grouping VMS Cluster",
				"Subsystem Pure Cup Flush", assetOrdnum);
		}
	}

	/**
	 * Only HZ50 or HZ60, ignoring case, maps to a compressor component; null or any other value
	 * gives empty.
	 */
	private Optional<String> getAirCompressorComponentInstanceKey() {
		if (airCompressorComponent != null) {
			if (HZ50.equalsIgnoreCase(airCompressorComponent)) {
				return Optional.of("Component AtlasCopco SF4 50Hz fn API744000");
			} else if (HZ60.equalsIgnoreCase(airCompressorComponent)) {
				return Optional.of("Component AtlasCopco SF4 60Hz fn API744000");
			}
		}

		return Optional.empty();
	}

	/**
	 * Uses an exact map lookup, so "DVP900NFO" resolves but a lowercase code gives empty.
	 */
	private Optional<String> getVacuumPumpComponentInstanceKey() {
		String vacuumPumpType = topDataItemMap.get(DataItemTypeEnum.ASQEXPORT_VACUUMPUMPTYPE);

		if (StringUtils.isEmpty(vacuumPumpType)) {
			return Optional.empty();
		}

		String vacuumPumpInstanceKey = vacuumPumpComponentMap.get(vacuumPumpType);
		return StringUtils.isEmpty(vacuumPumpInstanceKey) ? Optional.empty() : Optional.of(vacuumPumpInstanceKey);
	}

	/**
	 * FDA1 and FDA2 resolve only when FOODLEGISLATION is FDA. For example, FDA2 with BFR gives
	 * empty, and the shell is then listed as not valid.
	 */
	private Optional<String> getShellComponentInstanceKey() {
		String shellType = topDataItemMap.get(DataItemTypeEnum.ASQEXPORT_VMSCLUSTERLINERTYPE);

		if (StringUtils.isEmpty(shellType)) {
			return Optional.empty();
		}

		if (shellType.equalsIgnoreCase(CLUSTER_COMPONENT_FDA_1) || shellType.equalsIgnoreCase(CLUSTER_COMPONENT_FDA_2)) {
			String bfrFda = topDataItemMap.get(DataItemTypeEnum.FOODLEGISLATION);

			if (StringUtils.isEmpty(bfrFda) || !FDA.equalsIgnoreCase(bfrFda)) {
				return Optional.empty();
			}
		}

		String shellInstanceKey = shellComponentMap.get(shellType);
		return StringUtils.isEmpty(shellInstanceKey) ? Optional.empty() : Optional.of(shellInstanceKey);
	}

	/**
	 * Fills slot assetOrdnum, links it to the first robot and returns the next free slot.
	 */
	private int initAssetComponent(MilkingQuotation quotationModel, String groupInstanceKey,
		String subsystemInstanceKey, String componentInstanceKey, int assetOrdnum, BigDecimal count)
		throws ServiceException {
		return initAssetComponent(quotationModel, groupInstanceKey, subsystemInstanceKey, componentInstanceKey,
			assetOrdnum, count, true, 0);
	}

	/**
	 * Lets the caller drop the extra robot link, as the shell step does.
	 */
	private void initAssetComponent(MilkingQuotation quotationModel, String groupInstanceKey,
		String subsystemInstanceKey, String componentInstanceKey, int assetOrdnum, BigDecimal count,
		boolean isServiceLinkVms) throws ServiceException {
		initAssetComponent(quotationModel, groupInstanceKey, subsystemInstanceKey, componentInstanceKey,
			assetOrdnum, count, isServiceLinkVms, 0);
	}

	/**
	 * Links the asset to the robot with the given ordnum in addition to the first robot.
	 */
	private void initAssetComponent(MilkingQuotation quotationModel, String groupInstanceKey,
		String subsystemInstanceKey, String componentInstanceKey, int assetOrdnum, BigDecimal count,
		int linkVmsOrdnum) throws ServiceException {
		initAssetComponent(quotationModel, groupInstanceKey, subsystemInstanceKey, componentInstanceKey,
			assetOrdnum, count, true, linkVmsOrdnum);
	}

	/**
	 * Finds the asset slot for the subsystem at assetOrdnum and fills it only when the component
	 * instance also exists. The slot gets the quantity, the contract start date, a compatible flag
	 * and its robot links. It returns assetOrdnum + 1 only when the slot was filled, so a slot at
	 * 0 returns 1, and a missing slot or component returns 0. getFirst throws
	 * NoSuchElementException on an empty instance list, so at least one robot must already be
	 * added.
	 */
	private int initAssetComponent(MilkingQuotation quotationModel, String groupInstanceKey,
		String subsystemInstanceKey, String componentInstanceKey, int assetOrdnum,
		BigDecimal count, boolean isServiceLinkVms, int linkVmsOrdnum)
		throws ServiceException {
		Optional<AssetModel> optionalAsset = getAssetModel(quotationModel, groupInstanceKey, assetOrdnum,
			Utils.getInstanceId(subsystemInstanceKey));

		if (optionalAsset.isPresent()) {
			AssetModel asset = optionalAsset.get();
			Optional<Component> componentOptional = Optional
				.ofNullable(componentService.getComponent(Utils.getInstanceId(componentInstanceKey)));

			if (componentOptional.isPresent()) {
				Component component = componentOptional.get();
				asset.setComponent(component);
				// A null count falls back to the asset's default count for the component.
				asset.setQuantity(count != null ? count : asset.calculateDefaultCount(component));
				asset.setInstallationDate(quotationModel.getContractStartDate());
				asset.setCompatibleFlag(1);
				asset.addVmsInstance(quotationModel.getVmsInstances().getFirst());
				asset.setCompatibleFlag(1);

				if (isServiceLinkVms) {
					asset.addVmsInstance(quotationModel.getVmsInstances().get(linkVmsOrdnum));
				}

				assetOrdnum++;
			}
		}

		return assetOrdnum;
	}

	private Optional<AssetModel> getAssetModel(MilkingQuotation quotationModel, String groupInstanceKey, int assetOrdnum,
		Long subsystemId) {
		// Tries an existing component asset first; the fallback reads the slot from the subsystem
		// found in the group, so the subsystem key must belong to that group.
		Optional<AssetModel> componentAsset = Optional
			.ofNullable(quotationModel.findComponentAsset(subsystemId, assetOrdnum));

		if (componentAsset.isPresent()) {
			return componentAsset;
		} else {
			Long groupId = Utils.getInstanceId(groupInstanceKey);
			SubsystemModel subsystem = quotationModel.findSubsystemInGroup(subsystemId, groupId);
			return Optional.ofNullable(subsystem.getAsset(assetOrdnum));
		}
	}

	/**
	 * Looks up the pump oil by article number; if it is not found, the pump oil type is listed as
	 * not valid at this slot.
	 */
	private void initAssetVacuumPumpOilConsumable(MilkingQuotation quotationModel, int assetOrdnum) {
		Optional<Consumable> consumableOptional = Optional
			.ofNullable(consumableService.getByArticleNumber(CET_VACUUM_PUMP_OIL_ARTICLE_NUMBER));

		if (consumableOptional.isPresent()) {
			initAssetConsumable(quotationModel, consumableOptional.get(), "Grouping VMS Vacuum System",
				assetOrdnum);
		} else {
			putNotValidValueToMap(consumableService.getVacuumPumpOilType(), assetOrdnum);
		}
	}

	/**
	 * An unknown food legislation lists the short milk tube type as not valid. A known article
	 * that is not in the catalogue records nothing, and the report later shows the empty slot as
	 * not found.
	 */
	private void initAssetShortMilkTubeConsumable(MilkingQuotation quotationModel, int assetOrdnum) {
		Optional<String> shortMilkTubeArticleNumber = getShortMilkTubeArticleNumber();

		if (shortMilkTubeArticleNumber.isPresent()) {
			Optional<Consumable> consumableOptional = Optional
				.ofNullable(consumableService.getByArticleNumber(shortMilkTubeArticleNumber.get()));
			consumableOptional.ifPresent(consumable -> initAssetConsumable(quotationModel, consumable,
				"Grouping VMS Cluster", assetOrdnum));
		} else {
			putNotValidValueToMap(consumableService.getShortMilkTube(), assetOrdnum);
		}
	}

	/**
	 * Keys use the consumable type id, the same key space that initConsumablesCetImportMessage
	 * checks.
	 */
	private void putNotValidValueToMap(ConsumableType consumableType, int assetOrdnum) {
		String key = String.format(KEY_FORMATTER, consumableType.getConsumableTypeId(), assetOrdnum);
		notImportedWithNotValidValueMap.put(key, String.format(VALUE_SHORT_FORMATTER, consumableType.getName()));
	}

	/**
	 * Handles liners the same way, using the article number derived from the cluster liner type.
	 */
	private void initAssetLinerConsumable(MilkingQuotation quotationModel, int assetOrdnum) {
		Optional<String> linerArticleNumber = getLinerArticleNumber();

		if (linerArticleNumber.isPresent()) {
			Optional<Consumable> consumableOptional = Optional
				.ofNullable(consumableService.getByArticleNumber(linerArticleNumber.get()));
			consumableOptional.ifPresent(consumable -> initAssetConsumable(quotationModel, consumable,
				"Grouping VMS Cluster", assetOrdnum));
		} else {
			putNotValidValueToMap(consumableService.getLinerType(), assetOrdnum);
		}
	}

	/**
	 * Fills the first consumable slot in the group whose ordnum and consumable type match the
	 * selected consumable, then recalculates it. Nothing happens when the group is absent or no
	 * slot matches. The cast fails with ClassCastException if the quotation's calculator is not a
	 * VmsCalculator.
	 */
	private void initAssetConsumable(MilkingQuotation quotationModel, Consumable selectedConsumable,
		String groupInstanceKey, int assetOrdnum) {
		Long groupInstanceId = Utils.getInstanceId(groupInstanceKey);
		if (quotationModel.getGroupsMap().containsKey(groupInstanceId)) {
			GroupModel groupModel = quotationModel.getGroupsMap().get(groupInstanceId);
			MilkingCalculator calculator = (VmsCalculator) quotationModel.getCalculator();

			groupModel.getConsumables()
				.stream()
				.filter(consumable -> isValidConsumableBySelected(assetOrdnum, consumable, selectedConsumable))
				.findFirst()
				.ifPresent(assetModel -> {
					assetModel.setConsumable(selectedConsumable);
					assetModel.setMeasurementUnit(selectedConsumable.getMeasurementUnit());
					// First delivery is the start date parsed from the export again, not read from
					// the quotation.
					assetModel.setFirstDeliveryDate(getContractStartDate());
					assetModel.setCompatibleFlag(1);

					// Only short milk tubes get their quantity overwritten with the per-unit
					// default.
					if (isCountFieldModify(selectedConsumable.getConsumableType())) {
						assetModel.setQuantity(AsqConstants.SHORT_MILK_TUBES_PER_MILKING_UNIT_DEFAULT);
					}

					calculator.calculateConsumable(assetModel);
				});
		}
	}

	/**
	 * True only when the type id is the one registered for short milk tubes.
	 */
	private boolean isCountFieldModify(ConsumableType consumableType) {
		return Utils.isInstanceKeyFound("Consumable Type Short Milk Tube", consumableType.getConsumableTypeId());
	}

	/**
	 * FDA or BFR, ignoring case, selects the article; a missing or other value gives empty.
	 */
	private Optional<String> getShortMilkTubeArticleNumber() {
		String bfrFda = topDataItemMap.get(DataItemTypeEnum.FOODLEGISLATION);

		if (FDA.equalsIgnoreCase(bfrFda)) {
			return Optional.of(CET_SHORT_MILK_TUBE_FDA_ARTICLE_NUMBER);
		} else if (BFR.equalsIgnoreCase(bfrFda)) {
			return Optional.of(CET_SHORT_MILK_TUBE_BFR_ARTICLE_NUMBER);
		}

		return Optional.empty();
	}

	/**
	 * Unlike the shell lookup, this applies no food legislation check; it is reached only after
	 * the shell has resolved.
	 */
	private Optional<String> getLinerArticleNumber() {
		String shellType = topDataItemMap.get(DataItemTypeEnum.ASQEXPORT_VMSCLUSTERLINERTYPE);

		if (StringUtils.isEmpty(shellType)) {
			return Optional.empty();
		}

		String shellInstanceKey = linerConsumableMap.get(shellType);
		return StringUtils.isEmpty(shellInstanceKey) ? Optional.empty() : Optional.of(shellInstanceKey);
	}

	/**
	 * Matches on slot ordnum and consumable type equality; the selected consumable may be of any
	 * type.
	 */
	private boolean isValidConsumableBySelected(int assetOrdnum, AssetModel consumable, Consumable consumableOil) {
		return consumable.getAssetOrdnum() == assetOrdnum
			&& consumable.getConsumableType().equals(consumableOil.getConsumableType());
	}

	/**
	 * Unmarshals the whole file into CetExport through a StAX reader and passes its property list
	 * to initPropertyList. Any parse or I/O failure marks the import failed and leaves the maps
	 * empty, so no robots are built. The stream is closed by try-with-resources and the reader
	 * explicitly.
	 */
	private void doImportData() {
		try (InputStream inputStream = new FileInputStream(file)) {
			JAXBContext context = JAXBContext.newInstance(CetExport.class);
			Unmarshaller unmarshaller = context.createUnmarshaller();
			// DTDs and external entities are disabled to prevent XXE
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader reader = inputFactory.createXMLStreamReader(inputStream);
			CetExport cetExport = (CetExport) unmarshaller.unmarshal(reader);
			reader.close();
			initPropertyList(cetExport.getPropertyList());
		} catch (JAXBException | XMLStreamException | IOException exception) {
			log.error(exception.getMessage(), exception);
			importResult.setSuccessful(false);
		}
	}

	/**
	 * Creates one criteria per robot in ascending robot number. Ordnums are renumbered from 0, so
	 * robots 1 and 3 become ordnums 0 and 1. All robots share the per-robot cow count, sand
	 * bedding and start date. Success is set only here; when no models exist, importResult is left
	 * unchanged.
	 */
	private void calculateVmsInstancesCriteria() {
		if (!vmsModelMap.isEmpty()) {
			Integer countMilkingCows = getCountMilkingCow();
			// Sand bedding is on only for YES, ignoring case.
			Boolean sandbedding = YES.equalsIgnoreCase(topDataItemMap.get(DataItemTypeEnum.ASQEXPORT_SANDBEDDING));
			// AtomicInteger allows the counter to be updated inside the lambda.
			AtomicInteger ordnum = new AtomicInteger(0);
			LocalDate startDate = getContractStartDate();

			vmsModelMap.entrySet()
				.stream()
				.sorted(Map.Entry.comparingByKey())
				.forEach(entry -> {
					CetVmsInstance cetVmsInstance = CetVmsInstance.of();
					cetVmsInstance.setOrdnum(ordnum.getAndIncrement());
					String vmsModel = entry.getValue();
					cetVmsInstance.setVmsModel(vmsModel);
					cetVmsInstance.setContractStartDate(startDate);
					cetVmsInstance.setCountMilkingCows(countMilkingCows);
					cetVmsInstance.setSandbedding(sandbedding);
					Integer key = entry.getKey();
					cetVmsInstance.setOcc(vmsOccMap.getOrDefault(key, false));
					cetVmsInstance.setMilkSampler(vmsMilkSamplerMap.getOrDefault(key, false));
					vmsInstancesCriteria.add(cetVmsInstance);

					// Only the first qualifying robot is kept, because later matches see the
					// Optional already present.
					if (!linkVmsInstanceOrdnumForPureCupFlush.isPresent()
						&& isPresentVmsInstanceOrdnumForPureCupFlush(key)) {
						linkVmsInstanceOrdnumForPureCupFlush = Optional.of(cetVmsInstance.getOrdnum());
					}
				});

			importResult.setSuccessful(!vmsInstancesCriteria.isEmpty());
		}
	}

	/**
	 * False when the robot has no backflush entry or its value is not one of the two accepted
	 * values.
	 */
	private boolean isPresentVmsInstanceOrdnumForPureCupFlush(Integer key) {
		return Optional.ofNullable(vmsMilkBackFlushMap.get(key))
			.filter(PURE_CUP_FLUSH_VALID_COMPONENT_VALUE::contains)
			.isPresent();
	}

	/**
	 * Reads the three panel sources in a fixed order. Top panel values must come first because
	 * getComponentVms reads FOODLEGISLATION while mapping end panel models. Duplicate top panel
	 * types overwrite earlier ones, while duplicate per-robot end panel items keep the first value
	 * through putIfAbsent. Finally three end panel types override their top panel values.
	 */
	private void initPropertyList(CetExport.PropertyList propertyList) {
		CetExport.TopPanelPropertyList topPanelPropertyList = propertyList.getTopPanelPropertyList();

		if (topPanelPropertyList != null) {
			List<CetExport.DataItem> items = topPanelPropertyList.getItems();

			if (!CollectionUtils.isEmpty(items)) {
				items.stream()
					.filter(item -> DataItemTypeEnum.getByType(item.getType()).isPresent())
					.forEach(item -> {
						Optional<DataItemTypeEnum> type = DataItemTypeEnum.getByType(item.getType());

						if (type.isPresent()) {
							DataItemTypeEnum dataItemTypeEnum = type.get();

							// Only types pre-filled by iniTopDataItemMap are stored; any other
							// recognised type is ignored.
							if (topDataItemMap.containsKey(dataItemTypeEnum)) {
								topDataItemMap.put(dataItemTypeEnum, item.getValue());
							}
						}
					});
			}
		}

		List<CetExport.GraphicAreaPropertyList> graphicAreaPropertyLists = propertyList.getGraphicAreaPropertyLists();

		if (!CollectionUtils.isEmpty(graphicAreaPropertyLists)) {
			// Only the first non-empty ASQEXPORT_SF4 item across all graphic areas is kept.
			graphicAreaPropertyLists.stream()
				.flatMap(el -> el.getItems().stream())
				.filter(item -> isValidDataItem(item, DataItemTypeEnum.ASQEXPORT_SF4))
				.findFirst()
				.ifPresent(item -> airCompressorComponent = item.getValue());
		}

		CetExport.EndPanelPropertyList endPanelPropertyList = propertyList.getEndPanelPropertyList();

		if (endPanelPropertyList != null) {
			List<CetExport.DataItem> items = endPanelPropertyList.getItems();

			if (!CollectionUtils.isEmpty(items)) {
				List<CetExport.DataItem> dataItems = items.stream()
					.filter(item -> item.getType().startsWith(ASQ_EXPORT_VMS))
					.toList();

				// Models are read first so that the OCC, sampler and backflush passes can skip
				// robots without a resolved model.
				dataItems.forEach(item -> {
					Matcher matcher = PATTERN_VMS_MODEL.matcher(item.getType());

					if (matcher.matches()) {
						int ordnum = Integer.parseInt(matcher.group(1));
						// Robots whose model value cannot be mapped are left out of vmsModelMap
						// and so are not imported at all.
						Optional<String> componentVms = getComponentVms(item);
						componentVms.ifPresent(vms -> vmsModelMap.putIfAbsent(ordnum, vms));
					}
				});

				dataItems.forEach(item -> {
					Matcher matcher = PATTERN_VMS_OCC.matcher(item.getType());

					if (matcher.matches()) {
						int ordnum = Integer.parseInt(matcher.group(1));

						if (vmsModelMap.containsKey(ordnum)) {
							// YES, ignoring case, means installed; any other value stores false.
							vmsOccMap.putIfAbsent(ordnum, YES.equalsIgnoreCase(item.getValue()));
						}
					}
				});

				dataItems.forEach(item -> {
					Matcher matcher = PATTERN_VMS_MILKSAMPLER.matcher(item.getType());

					if (matcher.matches()) {
						int ordnum = Integer.parseInt(matcher.group(1));

						if (vmsModelMap.containsKey(ordnum)) {
							vmsMilkSamplerMap.putIfAbsent(ordnum, YES.equalsIgnoreCase(item.getValue()));
						}
					}
				});

				dataItems.forEach(item -> {
					Matcher matcher = PATTERN_VMS_BACKFLUSH.matcher(item.getType());

					if (matcher.matches()) {
						int ordnum = Integer.parseInt(matcher.group(1));

						if (vmsModelMap.containsKey(ordnum)) {
							vmsMilkBackFlushMap.putIfAbsent(ordnum, item.getValue());
						}
					}
				});

				// DSG5 count, air compressor count and liner type from the end panel replace the
				// top panel values, even when the end panel value is empty.
				initComponentFromEndPanelProperty(items);
			}
		}
	}

	/**
	 * "310" maps to V310. "300" maps to the BfR or FDA V300 variant according to FOODLEGISLATION,
	 * ignoring case. Any other value, or "300" with missing or unknown legislation, gives empty.
	 * The value comparison is exact.
	 */
	private Optional<String> getComponentVms(CetExport.DataItem item) {
		String value = item.getValue();

		if (VMS_V310.equals(value)) {
			return Optional.of("Component VMS V310");
		} else if (VMS_V300.equals(value)) {
			String bfrFda = topDataItemMap.get(DataItemTypeEnum.FOODLEGISLATION);

			if (StringUtils.isEmpty(bfrFda)) {
				return Optional.empty();
			} else if (BFR.equalsIgnoreCase(bfrFda)) {
				return Optional.of("Component VMS V300 (BfR)");
			} else if (FDA.equalsIgnoreCase(bfrFda)) {
				return Optional.of("Component VMS V300 (FDA)");
			}
		}

		return Optional.empty();
	}

	/**
	 * Case-insensitive match on the two V300 keys; any other string, including null, resolves to
	 * the V310 id.
	 */
	private Long getVmsInstanceModelId(String vmsModel) {
		if ("Component VMS V300 (BfR)".equalsIgnoreCase(vmsModel)) {
			return Utils.getInstanceId("Component VMS V300 (BfR)");
		} else if ("Component VMS V300 (FDA)".equalsIgnoreCase(vmsModel)) {
			return Utils.getInstanceId("Component VMS V300 (FDA)");
		}

		return Utils.getInstanceId("Component VMS V310");
	}

	/**
	 * Adding a top panel type requires a key here, because initPropertyList stores only types
	 * already present as keys.
	 */
	private Map<DataItemTypeEnum, String> iniTopDataItemMap() {
		Map<DataItemTypeEnum, String> topDataItemMap = new EnumMap<>(DataItemTypeEnum.class);
		topDataItemMap.put(DataItemTypeEnum.FOODLEGISLATION, null);
		topDataItemMap.put(DataItemTypeEnum.TOTAL_MILKING_COWS, null);
		topDataItemMap.put(DataItemTypeEnum.ASQEXPORT_SANDBEDDING, null);
		topDataItemMap.put(DataItemTypeEnum.SYS_LASTTRANSACTIONTIME, null);
		topDataItemMap.put(DataItemTypeEnum.TYPEOFHM, null);
		topDataItemMap.put(DataItemTypeEnum.ASQEXPORT_NOOFDSG5, null);
		topDataItemMap.put(DataItemTypeEnum.ASQEXPORT_NOOFVMSGATESSG, null);
		topDataItemMap.put(DataItemTypeEnum.ASQEXPORT_NOOFAIRCOMPRESSOR, null);
		topDataItemMap.put(DataItemTypeEnum.ASQEXPORT_VACUUMPUMPTYPE, null);
		topDataItemMap.put(DataItemTypeEnum.ASQEXPORT_VACUUMPUMPNO, null);
		topDataItemMap.put(DataItemTypeEnum.ASQEXPORT_VACUUMPUMPNOOFCIV, null);
		topDataItemMap.put(DataItemTypeEnum.ASQEXPORT_VACUUMREGULATOR, null);
		topDataItemMap.put(DataItemTypeEnum.PUMPSTYLE, null);
		topDataItemMap.put(DataItemTypeEnum.ASQEXPORT_VMSCLUSTERLINERTYPE, null);

		return topDataItemMap;
	}

	/**
	 * Several CET pump codes share one component, for example DVP800 and DVP900NFO.
	 */
	private Map<String, String> iniVacuumPumpComponentMap() {
		Map<String, String> vacuumPumpComponentMap = new HashMap<>();
		vacuumPumpComponentMap.put("LVP7000", "Component LVP7000");
		vacuumPumpComponentMap.put("LVP4500", "Component LVP4500");
		vacuumPumpComponentMap.put("DVP1200", "Component DVP1200/1400F");
		vacuumPumpComponentMap.put("DVP2700NFO", "Component DVP2300/2700F");
		vacuumPumpComponentMap.put("LVP3000", "Component LVP3000");
		vacuumPumpComponentMap.put("DVP1600", "Component DVP1600/2000F");
		vacuumPumpComponentMap.put("DVP800", "Component DVP800/900F");
		vacuumPumpComponentMap.put("LVP6000", "Component LVP6000");
		vacuumPumpComponentMap.put("DVP900NFO", "Component DVP800/900F");
		vacuumPumpComponentMap.put("LVP8500", "Component LVP8500");
		vacuumPumpComponentMap.put("DVP2000NFO", "Component DVP1600/2000F");
		vacuumPumpComponentMap.put("DVP2300", "Component DVP2300/2700F");
		vacuumPumpComponentMap.put("DVP1400NFO", "Component DVP1200/1400F");

		return vacuumPumpComponentMap;
	}

	private Map<String, String> iniClusterComponentMap() {
		Map<String, String> clusterComponents = new HashMap<>();
		clusterComponents.put("VMS20MCLOVER", "Component VMS Shell, standard");
		clusterComponents.put("VMS18M", "Component VMS Shell, standard");
		clusterComponents.put("VMS20M", "Component VMS Shell, standard");
		clusterComponents.put("VMS20MSTCLOVER", "Component VMS Shell, long");
		clusterComponents.put("VMS18MST", "Component VMS Shell, long");
		clusterComponents.put("VMS20MST", "Component VMS Shell, long");
		clusterComponents.put(CLUSTER_COMPONENT_FDA_1, "Component VMS Shell, standard");
		clusterComponents.put(CLUSTER_COMPONENT_FDA_2, "Component VMS Shell, long");

		return clusterComponents;
	}

	/**
	 * Same keys as the shell map, pointing to liner article numbers used with getByArticleNumber.
	 */
	private Map<String, String> iniClusterConsumableMap() {
		Map<String, String> clusterConsumables = new HashMap<>();
		clusterConsumables.put("VMS20MCLOVER", "87629580");
		clusterConsumables.put("VMS18M", "89550880");
		clusterConsumables.put("VMS20M", "92725980");
		clusterConsumables.put("VMS20MSTCLOVER", "88789380");
		clusterConsumables.put("VMS18MST", "86184280");
		clusterConsumables.put("VMS20MST", "94921280");
		clusterConsumables.put(CLUSTER_COMPONENT_FDA_1, "89880480");
		clusterConsumables.put(CLUSTER_COMPONENT_FDA_2, "91718580");

		return clusterConsumables;
	}

	/**
	 * Splits the total herd evenly across robots with integer division, dropping the remainder:
	 * 130 cows on 3 robots gives 43 each. A missing or non-numeric total gives 65 per robot.
	 */
	private Integer getCountMilkingCow() {
		Optional<Integer> totalMilkingCowsOptional = parseInt(topDataItemMap.get(DataItemTypeEnum.TOTAL_MILKING_COWS));

		if (totalMilkingCowsOptional.isPresent()) {
			Integer totalMilkingCows = totalMilkingCowsOptional.get();

			return vmsModelMap.isEmpty()
				? totalMilkingCows
				: totalMilkingCows / vmsModelMap.size();
		}

		return 65;
	}

	/**
	 * A null or non-numeric value makes Integer.parseInt throw NumberFormatException and returns
	 * empty. Surrounding spaces are not trimmed, so " 5" gives empty.
	 */
	private Optional<Integer> parseInt(String numberPart) {
		try {
			return Optional.of(Integer.parseInt(numberPart));
		} catch (NumberFormatException exception) {
			return Optional.empty();
		}
	}

	/**
	 * Also rejects zero and negative values, so a count of 0 is treated like a missing one.
	 */
	private Optional<Integer> parsePositiveInt(String numberPart) {
		return parseInt(numberPart).filter(count -> count > 0);
	}

	/**
	 * Parses the date token before the first space with DATE_FORMAT. A null or blank value, or a
	 * token that does not parse, falls back to today's date.
	 */
	private LocalDate getContractStartDate() {
		String contractStartDate = topDataItemMap.get(DataItemTypeEnum.SYS_LASTTRANSACTIONTIME);

		if (contractStartDate != null && !contractStartDate.trim().isEmpty()) {
			try {
				String datePart = contractStartDate.split(" ")[0];
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern(DATE_FORMAT);

				return LocalDate.parse(datePart, formatter);
			} catch (DateTimeParseException exception) {
				return LocalDate.now();
			}
		}

		return LocalDate.now();
	}

	private VisitType getFirstVmsVisitType() {
		QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
		Long systemId = Utils.getInstanceId("System Milking");
		Long modelId = Utils.getInstanceId("Model VMS");
		List<VisitType> visitTypes = quotationService.getVisitTypes(systemId, modelId);

		// Picks the visit type with the lowest type id; null when the list is empty.
		return visitTypes.stream().min(Comparator.comparing(VisitType::getTypeId)).orElse(null);
	}

	/**
	 * Writes straight into topDataItemMap. The types allowed here are already keys there, so the
	 * key set does not grow.
	 */
	private void initComponentFromEndPanelProperty(List<CetExport.DataItem> dataItems) {
		dataItems.stream()
			.filter(this::isComponentFromEndPanelProperty)
			.forEach(item -> DataItemTypeEnum.getByType(item.getType())
				.ifPresent(dataItemTypeEnum -> topDataItemMap.put(dataItemTypeEnum, item.getValue())));
	}

	private boolean isComponentFromEndPanelProperty(CetExport.DataItem dataItem) {
		return DataItemTypeEnum.getByType(dataItem.getType())
			.map(this::isComponentFromEndPanelProperty)
			.orElse(false);
	}

	/**
	 * The three end panel types that take precedence over the top panel.
	 */
	private boolean isComponentFromEndPanelProperty(DataItemTypeEnum itemTypeEnum) {
		return itemTypeEnum.equals(DataItemTypeEnum.ASQEXPORT_NOOFDSG5)
			|| itemTypeEnum.equals(DataItemTypeEnum.ASQEXPORT_NOOFAIRCOMPRESSOR)
			|| itemTypeEnum.equals(DataItemTypeEnum.ASQEXPORT_VMSCLUSTERLINERTYPE);
	}

	private boolean isValidDataItem(CetExport.DataItem item, DataItemTypeEnum dataItemTypeEnum) {
		// Compares the item type with the enum constant name, ignoring case, and requires a
		// non-empty value.
		return item.getType().equalsIgnoreCase(dataItemTypeEnum.name()) && !item.getValue().isEmpty();
	}

	/**
	 * The success and not-found sections always have headings, even when empty; the not-valid
	 * section appears only when it has entries. Each entry goes on its own line.
	 */
	private String initAndGetCetImportMessage(MilkingQuotation quotationModel) {
		initCetImportMessage(quotationModel);
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append('\n')
			.append(resourceBundle.getString("cetVmsImporter.message.successfully.imported"))
			.append('\n');
		successfullyImportedMap.values().forEach(value -> stringBuilder.append(value).append('\n'));

		if (!notImportedWithNotValidValueMap.isEmpty()) {
			stringBuilder.append('\n')
				.append(resourceBundle.getString("cetVmsImporter.message.not.imported.value.errors"))
				.append('\n');
			notImportedWithNotValidValueMap.values().forEach(value -> stringBuilder.append(value).append('\n'));
		}

		stringBuilder.append('\n')
			.append(resourceBundle.getString("cetVmsImporter.message.not.found.import"))
			.append('\n');
		notFoundMap.values().forEach(value -> stringBuilder.append(value).append('\n'));

		return stringBuilder.toString();
	}

	/**
	 * VMS groups are reported first, robot by robot, so their headings come before other groups.
	 * All other groups are walked through their full subsystem trees and consumables.
	 */
	private void initCetImportMessage(MilkingQuotation quotationModel) {
		initCetImportMessageVmsGroup(quotationModel);
		quotationModel.getGroups().stream()
			.filter(this::isNotVmsGroup)
			.forEach(group -> {
				group.getSubsystemTreeSections().forEach(section -> initCetImportMessage(section.getRoot()));
				initConsumablesCetImportMessage(group);
			});
	}

	/**
	 * True for every group except the VMS and VMS Options groups, which are reported per robot
	 * instead.
	 */
	private boolean isNotVmsGroup(GroupModel groupModel) {
		Long groupId = groupModel.getId();

		return !groupId.equals(Utils.getInstanceId("Grouping VMS"))
			&& !groupId.equals(Utils.getInstanceId("Grouping VMS Options"));
	}

	private void initConsumablesCetImportMessage(GroupModel group) {
		List<AssetModel> consumables = group.getConsumables();
		consumables.forEach(asset -> {
			// Consumable keys pair the type id with the slot ordnum, matching
			// putNotValidValueToMap(ConsumableType, int).
			String key = String.format(KEY_FORMATTER, asset.getConsumableType().getConsumableTypeId(),
				asset.getAssetOrdnum());

			if (asset.getConsumable() != null) {
				if (!notImportedWithNotValidValueMap.containsKey(key)) {
					successfullyImportedMap.put(key,
						String.format(VALUE_NORMAL_FORMATTER, asset.getConsumableType().getName(),
							asset.getConsumable().getName()));
				}
			} else if (!notImportedWithNotValidValueMap.containsKey(key)) {
				notFoundMap.put(key, String.format(VALUE_SHORT_FORMATTER, asset.getConsumableType().getName()));
			}
		});
	}

	/**
	 * Depth-first walk: a node's assets are reported before its children.
	 */
	private void initCetImportMessage(SubsystemTreeNode subsystemTreeNode) {
		SubsystemModel subsystem = subsystemTreeNode.getSubsystem();
		List<AssetModel> assets = subsystem.getAssets();
		assets.forEach(asset -> initCetImportMessage(asset, subsystem));
		initCetImportMessageChildren(subsystemTreeNode);
	}

	/**
	 * A slot with a component is counted as imported and an empty slot as not found; keys already
	 * flagged as not valid are skipped in both cases. A repeated key replaces the text but keeps
	 * its first position.
	 */
	private void initCetImportMessage(AssetModel asset, SubsystemModel subsystem) {
		String key = String.format(KEY_FORMATTER, subsystem.getId(), asset.getAssetOrdnum());

		if (asset.getComponent() != null) {
			if (!notImportedWithNotValidValueMap.containsKey(key)) {
				successfullyImportedMap.put(key,
					String.format(VALUE_NORMAL_FORMATTER, subsystem.getName(), asset.getComponent().getName()));
			}
		} else if (!notImportedWithNotValidValueMap.containsKey(key)) {
			notFoundMap.put(key, String.format(VALUE_SHORT_FORMATTER, subsystem.getName()));
		}
	}

	private void initCetImportMessageChildren(SubsystemTreeNode subsystemTreeNode) {
		subsystemTreeNode.getChildren().forEach(this::initCetImportMessage);
	}

	/**
	 * For each robot ordnum, the heading and then the VMS and VMS Options entries for that slot
	 * are added. Nothing is reported when the VMS group is missing.
	 */
	private void initCetImportMessageVmsGroup(MilkingQuotation quotationModel) {
		Optional<GroupModel> optionalVmsGroupModel = quotationModel.getGroups().stream()
			.filter(group -> group.getId().equals(Utils.getInstanceId("Grouping VMS")))
			.findFirst();

		Optional<GroupModel> optionalVmsOptionGroupModel = quotationModel.getGroups().stream()
			.filter(group -> group.getId().equals(Utils.getInstanceId("Grouping VMS Options")))
			.findFirst();
		List<Integer> vmsInstanceOrdnums = quotationModel.getVmsInstances().stream()
			.map(VmsInstanceModel::getOrdnum)
			.toList();

		vmsInstanceOrdnums.forEach(ordnum -> optionalVmsGroupModel.ifPresent(vmsGroupModel -> {
			String title = String.format(MODEL_TITLE, vmsGroupModel.getName(), ordnum + 1);
			vmsGroupModel.getSubsystemTreeSections()
				.forEach(section -> initCetImportMessage(section.getRoot(), title, ordnum));
			initConsumablesCetImportMessage(vmsGroupModel, ordnum);

			optionalVmsOptionGroupModel.ifPresent(vmsOptionGroupModel -> {
				vmsOptionGroupModel.getSubsystemTreeSections()
					.forEach(section -> initCetImportMessage(section.getRoot(), title, ordnum));
				initConsumablesCetImportMessage(vmsOptionGroupModel, ordnum);
			});
		}));
	}

	/**
	 * Same classification as the group-wide version, but limited to consumables in the given
	 * robot's slot.
	 */
	private void initConsumablesCetImportMessage(GroupModel group, int ordnum) {
		List<AssetModel> consumables = group.getConsumables();
		consumables.stream()
			.filter(assetModel -> assetModel.getAssetOrdnum() == ordnum)
			.forEach(asset -> {
				String key = String.format(KEY_FORMATTER, asset.getConsumableType().getConsumableTypeId(),
					asset.getAssetOrdnum());

				if (asset.getConsumable() != null) {
					if (!notImportedWithNotValidValueMap.containsKey(key)) {
						successfullyImportedMap.put(key,
							String.format(VALUE_NORMAL_FORMATTER, asset.getConsumableType().getName(),
								asset.getConsumable().getName()));
					}
				} else if (!notImportedWithNotValidValueMap.containsKey(key)) {
					notFoundMap.put(key, String.format(VALUE_SHORT_FORMATTER, asset.getConsumableType().getName()));
				}
			});
	}

	/**
	 * The robot heading is added once, before that robot's first entry in each report map, so the
	 * entries appear grouped under it.
	 */
	private void initCetImportMessage(SubsystemTreeNode subsystemTreeNode, String title, int ordnum) {
		SubsystemModel subsystem = subsystemTreeNode.getSubsystem();
		List<AssetModel> assets = subsystem.getAssets();
		assets.stream()
			.filter(assetModel -> assetModel.getAssetOrdnum() == ordnum)
			.forEach(asset -> {
				String key = String.format(KEY_FORMATTER, subsystem.getId(), asset.getAssetOrdnum());

				if (asset.getComponent() != null) {
					if (!notImportedWithNotValidValueMap.containsKey(key)) {
						if (!successfullyImportedMap.containsKey(title)) {
							successfullyImportedMap.put(title, title);
						}

						successfullyImportedMap.put(key,
							String.format(VALUE_NORMAL_FORMATTER, subsystem.getName(), asset.getComponent().getName()));
					}
				} else if (!notImportedWithNotValidValueMap.containsKey(key)) {
					if (!notFoundMap.containsKey(title)) {
						notFoundMap.put(title, title);
					}

					notFoundMap.put(key, String.format(VALUE_SHORT_FORMATTER, subsystem.getName()));
				}
			});
		initCetImportMessageChildren(subsystemTreeNode, title, ordnum);
	}

	private void initCetImportMessageChildren(SubsystemTreeNode subsystemTreeNode, String title, int ordnum) {
		for (SubsystemTreeNode childSubsystemTreeNode : subsystemTreeNode.getChildren()) {
			initCetImportMessage(childSubsystemTreeNode, title, ordnum);
		}
	}

	/**
	 * Records the subsystem name only when the slot exists. The entry then appears in the
	 * not-valid section and blocks success and not-found entries with the same key.
	 */
	private void putNotValidValueToMap(MilkingQuotation quotationModel, String groupInstanceKey,
		String subsystemInstanceKey, int assetOrdnum) {
		Optional<AssetModel> optionalAsset = getAssetModel(quotationModel, groupInstanceKey, assetOrdnum,
			Utils.getInstanceId(subsystemInstanceKey));
		optionalAsset.ifPresent(assetModel -> {
			String key = String.format(KEY_FORMATTER, Utils.getInstanceId(subsystemInstanceKey), assetOrdnum);
			notImportedWithNotValidValueMap.put(key, String.format(VALUE_SHORT_FORMATTER, assetModel.getSubsystem().getName()));
		});
	}

}
