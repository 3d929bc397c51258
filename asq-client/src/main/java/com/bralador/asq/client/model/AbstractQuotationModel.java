/*
 * Holds the editable in-memory form of a quotation: it is built from a stored Quotation entity,
 * computes price and discount totals, and writes its state back into that entity on save.
 * initSystem copies the scalar fields, parameters, groups and discounts and loads the price
 * tables. The heavier details (subsystem trees, consumables, VMS instances, visits, modified SFCs)
 * load lazily through loadDetails and fillDetails while partiallyLoaded is true.
 * calculateQuotation loads details, runs the maintenance plan and delegates to the
 * QuotationCalculator, which the non-additional and total sum methods also need. save clears each
 * child list of the stored entity, rebuilds it from the model, stops early once a copy step
 * records an error in the CalculationResult, and then persists through QuotationService.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum;
import com.bralador.asq.client.model.enumeration.LaborTypeEnum;
import com.bralador.asq.client.service.EntityTypeService;
import com.bralador.asq.client.service.PriceService;
import com.bralador.asq.client.service.quotation.GroupService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.cache.AnimalTypeFactoryBean;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.entities.AbstractSupportContractType;
import com.bralador.asq.database.entities.AdditionalArticle;
import com.bralador.asq.database.entities.Address;
import com.bralador.asq.database.entities.AnimalType;
import com.bralador.asq.database.entities.Argument;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.AssetVmsInstance;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.DiscountInterest;
import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.database.entities.EntityType;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.Gro2sub;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.MaintenanceVisitTypeLabourTime;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.Param;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationAdvisoryContractParameter;
import com.bralador.asq.database.entities.QuotationAnimalType;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.database.entities.QuotationGroup;
import com.bralador.asq.database.entities.QuotationPart;
import com.bralador.asq.database.entities.QuotationSfc;
import com.bralador.asq.database.entities.QuotationStyle;
import com.bralador.asq.database.entities.QuotationSystem;
import com.bralador.asq.database.entities.QuotationSystemGroup;
import com.bralador.asq.database.entities.QuotationType;
import com.bralador.asq.database.entities.Sfc;
import com.bralador.asq.database.entities.Site;
import com.bralador.asq.database.entities.Subsystem;
import com.bralador.asq.database.entities.SubsystemGroupHolder;
import com.bralador.asq.database.entities.SubsystemSubsystem;
import com.bralador.asq.database.entities.Visit;
import com.bralador.asq.database.entities.VisitTask;
import com.bralador.asq.database.entities.VmsInstance;
import com.bralador.asq.database.entities.VmsSupportContractType;
import com.bralador.asq.database.models.PricedEntityModel;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.Constants;
import com.bralador.asq.utils.ObjectUtils;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * Base implementation of QuotationModel whose lists and maps are shared with the group, asset and
 * VMS instance models that receive this instance in their constructors; subclasses fill in the
 * empty hook methods. clone relies on Object.clone, so a clone shares every list, map and entity
 * reference with the instance it was cloned from.
 */
@Slf4j
public abstract class AbstractQuotationModel implements QuotationModel, Cloneable
{
    /**
     * Message parts joined as prefix, parameter name or id, and the system suffix, giving "No
     * parameter with name X allowed in system S" in the IllegalArgumentException thrown by the
     * parameter accessors.
     */
    private static final String PARAM_NO_NAME_ERROR_STR = "No parameter with name ";
    private static final String PARAM_NO_ID_ERROR_STR = "No parameter with id ";
    private static final String PARAM_SYSTEM_ERROR_STR = " allowed in system ";
    private static final long serialVersionUID = -7233726018833076626L;

    /**
     * Built with a reference back to this model; it is recomputed only when calculateDeliveryPlan
     * is called, and setDeliveryPlanObsolete only flags it as changed.
     */
    protected final ConsumablesDeliveryPlan deliveryPlan = new ConsumablesDeliveryPlan(this);
    /**
     * Groups in the order they were added; addGroup also puts each one into groupsMap under its
     * id, and initGroups clears only this list while clearDetails clears both.
     */
    protected final List<GroupModel> groups = new ArrayList<>();
    /**
     * Keyed by Param id; a TreeMap, so save writes the arguments and parameterString prints them
     * in ascending id order. Only params of the current system are present, which is what makes
     * the accessors throw for any other parameter.
     */
    protected final Map<Long, ParameterModel> parameters = new TreeMap<>();
    /**
     * Assets per subsystem, iterated by save to write asset and VMS links and by
     * setPlantInstallationDate to move default dates. As a TreeMap without a comparator it needs
     * SubsystemModel keys that are mutually comparable.
     */
    protected final Map<SubsystemModel, List<AssetModel>> assets = new TreeMap<>();
    /**
     * SFC settings that differ from defaults; filled by initSfcs and addModifiedSfc and written
     * back by fillModifiedSfcs as either part rows or plain SFC rows.
     */
    protected final List<SfcModel> modifiedSfcs = new ArrayList<>();
    protected final List<QuotationDetergent> detergents = new ArrayList<>();
    protected final List<Dosage> dosages = new ArrayList<>();
    protected final List<AdditionalArticleModel> additionalArticles = new ArrayList<>();
    protected final List<VmsInstanceModel> vmsInstances = new ArrayList<>();
    /**
     * The find-or-create helpers below take the first entry whose type matches, so at most one
     * entry per DiscountInterestTypeEnum value is read even if the stored list holds more.
     */
    protected final List<DiscountInterest> discountsAndInterests = new ArrayList<>();

    /**
     * Group lookup by id, fed by both addGroup overloads and cleared only by clearDetails.
     */
    private final Map<Long, GroupModel> groupsMap = new TreeMap<>();
    /**
     * Subsystem lookup by group and subsystem id, read by findSubsystemInGroup; fillDetails and
     * clearDetails clear it, and a TreeMap key requires GroupSubsystemLink to be comparable.
     */
    private final Map<GroupSubsystemLink, SubsystemModel> subsystemsMap = new TreeMap<>();

    /**
     * Dealer-or-country prices as of priceDate, keyed by priced entity id; getConsumablePrice
     * looks here first.
     */
    private final Map<Long, Price> consumablePrices = new HashMap<>();
    private final Map<Long, Price> partPrices = new HashMap<>();
    /**
     * Prices as of activePriceDate, used by the price getters for ids that have no entry in the
     * sign-date maps.
     */
    private final Map<Long, Price> activeConsumablePrices = new HashMap<>();
    private final Map<Long, Price> activePartPrices = new HashMap<>();

    /**
     * Labour time per visit type, loaded from the entity in fillDetails and written back unchanged
     * in save.
     */
    private final List<MaintenanceVisitTypeLabourTime> visitTypeLabourTimes = new ArrayList<>();

    /**
     * Entity the model was built from; initSystem must set it before fillDetails, save,
     * getQuotationAnimalTypes or the detergent and dosage adders are used, because each reads or
     * writes it directly.
     */
    protected Quotation storedQuotation;
    protected MaintenancePlan maintenancePlan;
    protected QuotationCalculator calculator;
    /**
     * Starts true and is cleared only at the end of fillDetails; while true, loadDetails reloads
     * everything and fillDetails also rebuilds consumables, VMS instances, visits, SFCs and
     * prices.
     */
    protected boolean partiallyLoaded = true;
    protected boolean imported;
    protected Long id;
    protected Long transferId;
    protected String quotationName;
    protected Integer quotationOrdnum;
    protected Long customerId;
    protected Customer customer;
    protected Farm farm;
    protected Barn barn;
    protected QuotationSystem system;
    protected QuotationType type;
    protected QuotationStyle style;
    protected Model model;
    protected LocalDate contractStartDate;
    protected LocalDate contractEndDate;
    protected LocalDate plantInstallationDate;
    protected LocalDate agreedFirstServiceDate;
    protected LocalDate lastKnownServiceDate;
    protected String publicNotes;
    protected String personalNotes;
    /**
     * Sums and discounts start at zero but initFields overwrites them with whatever the entity
     * holds, which may be null; most totals methods therefore test them for null before use.
     */
    protected BigDecimal laborSum = BigDecimal.ZERO;
    protected BigDecimal partDiscount = BigDecimal.ZERO;
    protected BigDecimal consumableDiscount = BigDecimal.ZERO;
    protected BigDecimal laborDiscount = BigDecimal.ZERO;
    protected BigDecimal totalSum = BigDecimal.ZERO;
    protected Integer billingFrequency;
    protected Integer paymentTerm;
    protected String contractSapId;
    protected String wbsElement;
    protected Integer bulkOrder;
    protected Integer completeDelivery;
    protected boolean contractSigned;
    protected LocalDate contractSignDate;
    protected BigDecimal yieldPerCow;
    protected String serialNumber;
    protected boolean quotationActive;
    protected Timestamp updated;
    protected LocalDate firstDeliveryDate;
    protected Integer interestApplicationFrequency;
    protected BigDecimal laborMileage = BigDecimal.ZERO;
    protected BigDecimal laborTravelCost = BigDecimal.ZERO;
    protected BigDecimal laborTravelDistance = BigDecimal.ZERO;
    protected AbstractSupportContractType supportContractType;
    protected BigDecimal yearlySupportFee = BigDecimal.ZERO;
    protected boolean sapIntegrated;
    protected boolean orderCombination;
    protected Long originalContractQuotationId;
    protected Long renewalContractQuotationId;
    protected Integer runningHours;
    protected String systemReferenceNumber;

    private BigDecimal fixedLaborFee = BigDecimal.ZERO;
    private LaborTypeEnum laborType;
    private boolean showPartDiscount;
    private boolean showConsumableDiscount;
    private boolean showLaborDiscount;
    private boolean partDealerFlag;
    private boolean consumableDealerFlag;
    private boolean laborDealerFlag;
    private boolean useBraladorTermsOfService;
    private String updatedBy;
    private QuotationSystemGroup quotationSystemGroup;
    /**
     * Date the sign-date price maps were loaded for; null until the first refresh, so that first
     * refresh always loads.
     */
    private Date priceDate;
    /**
     * Date the active price maps were loaded for; compared with the current date to skip reloads.
     */
    private Date activePriceDate;
    private Integer installationType;
    private Integer amendmentCount;
    private LocalDate latestAmendmentDate;
    private boolean preWcf;
    private boolean transferIncompleteTasks;
    private Integer userSupplierId;
    private String uploadContractFileName;
    private Boolean useCartridgeSmtKit;
    private Boolean useCartridgeDeliveryFirst;
    /**
     * Animal types written into the entity by save; replaced wholesale by setSelectedAnimalTypes
     * and by getQuotationAnimalTypes.
     */
    private List<AnimalType> selectedAnimalTypes = new ArrayList<>();

    /**
     * Advisory contract parameter taken from the entity in fillDetails and written back twice
     * during save, once in copyFields and once directly.
     */
    private QuotationAdvisoryContractParameter quotationAdvisoryContractParameter;

    /**
     * Entry point after construction. The order matters: storedQuotation must be set before
     * initDiscounts, which reads the field rather than the argument, and initFields must run
     * before initPrices because the price refresh reads id, amendmentCount, latestAmendmentDate
     * and model.
     */
    @Override
    public void initSystem(final Quotation quotation)
    {
        storedQuotation = quotation;
        initFields(quotation);
        initParameters(quotation);
        initGroups(quotation);
        initDiscounts();
        // VMS instances are not loaded yet, so for a voluntary model no sign date is found here
        // and prices load for the current date; initQuotationDetails refreshes again once the
        // instances exist.
        initPrices(quotation);
    }

    /**
     * Copies every scalar field of the entity into the model; copyFields writes most of them back
     * in the same form, converting between Date and LocalDate through TemporalUtils.
     */
    private void initFields(final Quotation quotation)
    {
        id = quotation.getId();
        transferId = quotation.getTransferId();
        quotationName = quotation.getQuotationName();
        quotationOrdnum = quotation.getQuotationOrdnum();
        customerId = quotation.getCustomerId();
        customer = quotation.getCustomer();
        farm = quotation.getFarm();
        barn = quotation.getBarn();
        system = quotation.getSystem();
        type = quotation.getType();
        style = quotation.getStyle();
        model = quotation.getModel();
        contractStartDate = TemporalUtils.asLocalDate(quotation.getQuotationContractStartDate());
        contractEndDate = TemporalUtils.asLocalDate(quotation.getQuotationContractEndDate());
        plantInstallationDate = TemporalUtils.asLocalDate(quotation.getQuotationPlantInstallationDate());
        agreedFirstServiceDate = TemporalUtils.asLocalDate(quotation.getQuotationAgreedFirstServiceDate());
        lastKnownServiceDate = TemporalUtils.asLocalDate(quotation.getQuotationLastKnownServiceDate());
        publicNotes = quotation.getQuotationNotes();
        personalNotes = quotation.getPersonalNotes();
        // These BigDecimal values come straight from the entity, so a null column replaces the
        // zero default.
        laborSum = quotation.getQuotationLaborSum();
        partDiscount = quotation.getQuotationPartDiscount();
        consumableDiscount = quotation.getQuotationConsumableDiscount();
        laborDiscount = quotation.getQuotationLaborDiscount();
        billingFrequency = quotation.getQuotationBillingFrequency();
        paymentTerm = quotation.getQuotationPaymentTerm();
        contractSapId = quotation.getContractSapId();
        wbsElement = quotation.getWbsElement();
        sapIntegrated = quotation.isSapIntegrated();
        orderCombination = quotation.isOrderCombination();
        bulkOrder = quotation.getQuotationBulkOrder();
        completeDelivery = quotation.getQuotationCompleteDelivery();
        contractSigned = quotation.isQuotationContractSigned();
        contractSignDate = TemporalUtils.asLocalDate(quotation.getQuotationContractSignDate());
        yieldPerCow = quotation.getQuotationYieldPerCow();
        fixedLaborFee = quotation.getAdditionalLaborFee();
        showPartDiscount = quotation.isShowPartDiscount();
        showConsumableDiscount = quotation.isShowConsumableDiscount();
        showLaborDiscount = quotation.isShowLaborDiscount();
        partDealerFlag = quotation.isPartDealerFlag();
        consumableDealerFlag = quotation.isConsumableDealerFlag();
        laborDealerFlag = quotation.isLaborDealerFlag();
        useBraladorTermsOfService = quotation.isUseBraladorTermsOfService();
        serialNumber = quotation.getSerialNumber();
        quotationActive = quotation.isQuotationActive();
        updated = quotation.getUpdated();
        updatedBy = quotation.getUpdatedBy();
        // A null stored labor type falls back to LABOR1, which keeps laborType non-null for
        // copyFields, where its id is read without a check.
        laborType = quotation.getLaborType() != null ? LaborTypeEnum.getType(quotation.getLaborType()) : LaborTypeEnum.LABOR1;
        firstDeliveryDate = TemporalUtils.asLocalDate(quotation.getFirstDeliveryDate());
        interestApplicationFrequency = quotation.getInterestApplicationFrequency();
        quotationSystemGroup = quotation.getQuotationSystemGroup();
        installationType = quotation.getInstallationType();
        laborMileage = quotation.getQuotationLaborMileage();
        laborTravelCost = quotation.getQuotationLaborTravelCost();
        laborTravelDistance = quotation.getQuotationLaborTravelDistance();
        yearlySupportFee = quotation.getYearlySupportFee();
        originalContractQuotationId = quotation.getOriginalContractQuotationId();
        renewalContractQuotationId = quotation.getRenewalContractQuotationId();
        runningHours = quotation.getRunningHours();
        systemReferenceNumber = quotation.getSystemReferenceNumber();
        amendmentCount = quotation.getAmendmentCount();
        latestAmendmentDate = TemporalUtils.asLocalDate(quotation.getLatestAmendmentDate());
        preWcf = quotation.isPreWcf();
        transferIncompleteTasks = quotation.isTransferIncompleteTasks();
        userSupplierId = quotation.getUserSupplierId();
        uploadContractFileName = quotation.getUploadContractFileName();
        useCartridgeSmtKit = quotation.getUseCartridgeSmtKit();
        useCartridgeDeliveryFirst = quotation.getUseCartridgeDeliveryFirst();
    }

    /**
     * Builds one ParameterModel for every Param the system allows, whether or not the quotation
     * stored an Argument for it, so values can be set later for any allowed param. A null system
     * leaves the map empty and every parameter accessor then throws.
     */
    private void initParameters(final Quotation quotation)
    {
        parameters.clear();
        if (quotation.getSystem() != null) {

            Collection<Param> params = quotation.getSystem().getParams();
            for (Param param : params) {
                ParameterModel parameterModel = new ParameterModel(param);
                Argument argument = quotation.getArgument(param);
                // A stored argument overrides the model's value; its measurement unit is applied
                // only when present, so a null stored unit keeps whatever unit the ParameterModel
                // constructor set.
                if (argument != null) {
                    parameterModel.setParameterValue(argument.getArgumentDatum());
                    if (argument.getArgumentMeasurementUnit() != null) {
                        parameterModel.setParameterMeasurementUnit(argument.getArgumentMeasurementUnit());
                    }
                }
                // Keyed by param id; two params with the same id leave only the later model.
                parameters.put(param.getParamId(), parameterModel);
            }
        }
    }

    /**
     * Rebuilds the group list from the entity's groups, each receiving the full stored asset list
     * to pick its own assets from.
     */
    private void initGroups(final Quotation quotation)
    {
        groups.clear();
        for (QuotationGroup quotationGroup : quotation.getQuotationGroupList()) {
            addGroup(quotationGroup, quotation.getAssetList());
        }
    }

    /**
     * Uses the stored signing flag and date, not the model's current ones, so edits not yet saved
     * do not affect the prices loaded at init.
     */
    private void initPrices(Quotation quotation)
    {
        refreshQuotationPrices(quotation.isQuotationContractSigned(), quotation.getQuotationContractSignDate());
    }

    /**
     * For a voluntary model the arguments are ignored and the earliest sign date among signed VMS
     * instances is used; for example, instances signed on day 12 and day 7 of one month give day
     * 7. Otherwise the given date is returned only when the contract is signed, and null means no
     * signing date applies.
     */
    @Override
    public Date calculateQuotationSignDate(boolean contractSigned, Date contractSignDate)
    {
        Date signDate = null;
        if (isVoluntary()) {
            for (VmsInstanceModel vmsInstanceModel : vmsInstances) {
                Date vmsSignDate = TemporalUtils.asDate(vmsInstanceModel.getContractSignDate());
                // The first signed instance always sets the date because signDate is still null;
                // each later one replaces it only if it signed earlier.
                if (vmsInstanceModel.isContractSigned() && (signDate == null || signDate.after(vmsSignDate))) {
                    signDate = vmsSignDate;
                }
            }
        } else if (contractSigned) {
            signDate = contractSignDate;
        }
        return signDate;
    }

    /**
     * Fetches every priced entity's price valid at the given date and splits them into the part
     * and consumable maps. The lookups and the fetch happen before the maps are cleared, so a
     * ServiceException thrown there is only logged and the maps keep their previous contents.
     */
    private void loadAndFillPrices(Map<Long, Price> partPriceList, Map<Long, Price> consumablePriceList, Date priceDate)
    {
        PriceService priceService = new PriceService();
        EntityTypeService entityTypeService = ApplicationContext.getBean(EntityTypeService.class);

        try {
            EntityType consumableEntityTypeByType = entityTypeService.getEntityTypeByType("Consumable");
            EntityType partEntityTypeByType = entityTypeService.getEntityTypeByType("Part");

            List<PricedEntityModel> priceModels = priceService.getAllPricedEntityPrices(priceDate);
            partPriceList.clear();
            consumablePriceList.clear();

            Price price;
            for (PricedEntityModel priceModel : priceModels) {
                // A dealer price wins only when it exists and has a value; a dealer price with a
                // null value falls back to the country price.
                price = priceModel.getDealerPrice() != null && priceModel.getDealerPrice().getPriceValue() != null ? priceModel.getDealerPrice() : priceModel.getCountryPrice();
                // Entries with no usable price are left out, so the price getters return null for
                // those ids.
                if (price != null && price.getPriceValue() != null) {
                    // Prices of entity types other than part and consumable are ignored.
                    if (Objects.equals(priceModel.getPricedEntityTypeId(), partEntityTypeByType.getId())) {
                        partPriceList.put(priceModel.getPricedEntityId(), price);
                    } else if (Objects.equals(priceModel.getPricedEntityTypeId(), consumableEntityTypeByType.getId())) {
                        consumablePriceList.put(priceModel.getPricedEntityId(), price);
                    }
                }
            }
        } catch (ServiceException ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * Keeps two price sets: one as of the contract sign date and one as of today, reloading each
     * only when its date changed. A snapshot quotation uses its latest amendment date as today so
     * its prices stay fixed.
     */
    @Override
    public void refreshQuotationPrices(boolean quotationContractSigned, Date quotationContractSignDate)
    {
        log.debug("refreshQuotationPrices()");
        // new Date() carries milliseconds, so for a live quotation activePriceDate almost never
        // equals nowDate and the active maps reload on nearly every call; a snapshot's fixed
        // amendment date lets the equality check skip the reload.
        Date nowDate = isSnapshotQuotation() ? TemporalUtils.asDate(latestAmendmentDate) : new Date();
        Date calculatedQuotationSignDate = calculateQuotationSignDate(quotationContractSigned, quotationContractSignDate);
        if (calculatedQuotationSignDate != null) {
            // The sign-date maps are reloaded only when the sign date moved, for example after
            // another VMS instance was signed earlier.
            if (Objects.equals(priceDate, calculatedQuotationSignDate)) {
                log.debug("refreshQuotationPrices(). No need to refresh for quotationContractSignDate={}", calculatedQuotationSignDate);
            } else {
                log.debug("refreshQuotationPrices(). Refreshing for quotationContractSignDate={}", calculatedQuotationSignDate);
                loadAndFillPrices(partPrices, consumablePrices, calculatedQuotationSignDate);
                priceDate = calculatedQuotationSignDate;
            }
            if (Objects.equals(activePriceDate, nowDate)) {
                log.debug("refreshQuotationPrices(). No need to refresh for nowDate={}", nowDate);
            } else {
                log.debug("refreshQuotationPrices(). Refreshing for nowDate={}", nowDate);
                loadAndFillPrices(activePartPrices, activeConsumablePrices, nowDate);
                activePriceDate = nowDate;
            }

        } else if (!Objects.equals(priceDate, nowDate) || !Objects.equals(activePriceDate, nowDate)) {
            log.debug("refreshQuotationPrices(). Refreshing for quotationContractSignDate and nowDate={}", nowDate);
            loadAndFillPrices(partPrices, consumablePrices, nowDate);
            activePartPrices.clear();
            activePartPrices.putAll(partPrices);
            activeConsumablePrices.clear();
            activeConsumablePrices.putAll(consumablePrices);
            // Since priceDate now holds the current date, a later signing yields a different date
            // and forces the sign-date maps to reload.
            priceDate = nowDate;
            activePriceDate = nowDate;
        } else {
            log.debug("refreshQuotationPrices(). No need to refresh for quotationContractSignDate and nowDate={}", nowDate);
        }
    }

    /**
     * Runs only from fillDetails while partiallyLoaded, after initVmsInstances, so the price
     * refresh here sees the VMS sign dates that were missing during initSystem.
     */
    protected void initQuotationDetails()
    {
        log.debug("calling initQuotationDetails()...");
        initVisits();
        initSfcs();
        initPrices(storedQuotation);
    }

    /**
     * Adds the entity's DiscountInterest objects themselves, so setting a discount on the model
     * changes the same objects the entity holds.
     */
    protected void initDiscounts()
    {
        getDiscountsAndInterests().clear();
        for (DiscountInterest discount : storedQuotation.getDiscountList()) {
            getDiscountsAndInterests().add(discount);
        }
    }

    /**
     * Does nothing until setMaintenancePlan has been called; otherwise it replaces the plan's
     * visits with one VisitModel per stored visit and then lets the plan initialize them.
     */
    protected void initVisits()
    {
        if (maintenancePlan != null) {
            maintenancePlan.getVisits().clear();
            for (Visit visit : storedQuotation.getVisitList()) {
                maintenancePlan.addVisit(new VisitModel(this, visit));
            }
            maintenancePlan.initVisits();
        }
    }

    /**
     * Keeps stored part rows only when they use the service task matched by spongeSelected or
     * carry a service task on their Sfc, and keeps plain SFC rows only when they have a service
     * task.
     */
    protected void initSfcs()
    {
        modifiedSfcs.clear();
        /* Load modified Sfcs saved earlier. */
        for (QuotationPart quotePart : storedQuotation.getQuotationPartList()) {
            SfcModel sfcModel = SfcBuilder.newSfcModel(this).withQuotationPart(quotePart).build();
            Sfc sfc = sfcModel.getSfc();
            // spongeSelected is checked first, and it reads the SfcModel's own service task id.
            if (spongeSelected(sfcModel) || (sfc != null && sfc.getServiceTask() != null)) {
                modifiedSfcs.add(sfcModel);
            }
        }
        for (QuotationSfc quotationSfc : storedQuotation.getQuotationSfcList()) {
            SfcModel sfc = SfcBuilder.newSfcModel(this).withQuotationSfc(quotationSfc).build();
            if (sfc.getServiceTask() != null) {
                modifiedSfcs.add(sfc);
            }
        }
    }

    /**
     * Final: loadDetails runs first so the details exist, then the maintenance plan, then the
     * calculator. Both maintenancePlan and calculator must be set beforehand, since neither is
     * null-checked.
     */
    @Override
    public final CalculationResult calculateQuotation()
    {
        log.debug("calling calculateQuotation()...");
        // Logs the model through toString before details are loaded, so the debug line shows the
        // partially loaded state.
        log.debug("Calculated quotation:\n{}\n", this);
        loadDetails();
        calculateMaintenancePlan();
        return calculator.calculate();
    }

    @Override
    public final void calculateMaintenancePlan()
    {
        maintenancePlan.calculate();
    }

    /**
     * Without a plan a fresh empty list is returned, and anything added to it is lost.
     */
    @Override
    public final List<VisitModel> getVisits()
    {
        if (maintenancePlan != null) {
            return maintenancePlan.getVisits();
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public final ConsumablesDeliveryPlan getDeliveryPlan()
    {
        return deliveryPlan;
    }

    @Override
    public void calculateDeliveryPlan()
    {
        deliveryPlan.calculate();
    }

    @Override
    public void setDeliveryPlanObsolete()
    {
        deliveryPlan.setChanged();
    }

    /**
     * Cheap after the first full load; reloadDetails resets the flag to force the full path again.
     */
    @Override
    public final void loadDetails()
    {
        if (partiallyLoaded) {
            fillDetails();
        }
    }

    /**
     * Asks GroupService for the groupings that belong to this quotation and rebuilds from them.
     */
    @Override
    public final void fillDetails()
    {
        GroupService groupService = ApplicationContext.getBean(GroupService.class);
        List<Grouping> groupings = groupService.getSubsystemGroups(this);
        fillDetails(groupings);
    }

    /**
     * Rebuilds every group's subsystem tree for the given groupings. A grouping matching an
     * existing GroupModel by id reuses it, otherwise a new group is added. Subsystems become tree
     * roots unless a holder of the same group lists them as a child; children are attached
     * afterwards by fillChildren. The rest of the details are then loaded, computed and linked.
     */
    @Override
    public void fillDetails(List<Grouping> groupings)
    {
        log.debug("calling fillDetails()...");
        log.debug("selected quotation id = {}", id);
        // Both lookup maps are cleared before rebuilding, so for the rest of this call they hold
        // no entries from the previous load.
        assets.clear();
        subsystemsMap.clear();
        GroupService groupService = ApplicationContext.getBean(GroupService.class);
        // Holders describe parent-child subsystem links and compatibility for the groupings under
        // the current model, and are used both to choose roots and to fill children.
        List<SubsystemGroupHolder> subsystemGroupHolders = groupService.getSubsystemGroupHolders(groupings, model);

        for (Grouping grouping : groupings) {
            GroupModel group = null;
            boolean found = false;
            for (GroupModel groupModel : groups) {
                // Linear search by numeric id; compareTo equal to zero means the same id.
                if (groupModel.getId().compareTo(grouping.getGroupingId()) == 0) {
                    group = groupModel;
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Groupings not yet in the model are appended with the stored assets, so a newly
                // selected grouping gets a fresh GroupModel.
                group = addGroup(grouping, storedQuotation.getAssetList());
            }
            if (group != null) {
                // The tree is cleared first, so calling fillDetails again rebuilds the sections
                // rather than appending to them.
                group.getSubsystemTree().clear();
                for (Gro2sub g2s : grouping.getGro2subList()) {
                    boolean isChild = false;
                    boolean isCompatible = true;
                    Subsystem subsystem = g2s.getSubsystem();
                    for (SubsystemGroupHolder subsystemGroupHolder : subsystemGroupHolders) {
                        // Only holders of this grouping count; the same subsystem may be a child
                        // in one group and a root in another.
                        if (subsystemGroupHolder.getSubsystemGroupKey().getGroupId().equals(grouping.getGroupingId())) {
                            for (SubsystemSubsystem subsystemSubsystem : subsystemGroupHolder.getChildSubsystems()) {
                                if (subsystemSubsystem.getSubsystemId().equals(subsystem.getSubsystemId())) {
                                    isChild = true;
                                    break;
                                }
                            }
                            // The holder whose key names this exact subsystem decides
                            // compatibility; if several match, the last one read wins, and with
                            // none it stays true.
                            if (subsystemGroupHolder.getSubsystemGroupKey().getSubsystemId().equals(subsystem.getSubsystemId())) {
                                isCompatible = subsystemGroupHolder.isCompatible();
                            }
                        }
                    }

                    // Child subsystems get no section of their own; fillChildren later places them
                    // under their parents.
                    if (!isChild) {
                        SubsystemTreeSection section = group.getSubsystemTree().addSection();
                        SubsystemModel subsystemModel = new SubsystemModel(group, subsystem, storedQuotation.getAssetList(), isCompatible);
                        section.setRootSubsystem(subsystemModel);
                    }
                }
                group.getSubsystemTree().fillChildren(storedQuotation.getAssetList(), subsystemGroupHolders);
                // Consumables are rebuilt from the entity only on a full load, so consumable edits
                // made since then survive a plain refresh of the trees.
                if (partiallyLoaded) {
                    group.reloadConsumables(storedQuotation.getAssetList());
                }
            }
        }
        // Additional articles are always rebuilt from the stored entity, so article edits not yet
        // saved are dropped by any call of fillDetails.
        initAdditionalArticles();
        if (partiallyLoaded) {
            // VMS instances load before initQuotationDetails so that the visit models and the
            // price refresh inside it can see them.
            initVmsInstances();
            initQuotationDetails();
        }
        // Recomputes total quantities of the just-rebuilt articles.
        calculateAdditionalArticles();

        AsqConfiguration asqConfiguration = ApplicationContext.getBean(AsqConfiguration.class);
        if (asqConfiguration.isShowFrmFeature()) {
            // Hook for subclasses, run only when the configuration enables the feature behind
            // isShowFrmFeature.
            calculateDigitalServices();
        }
        // Restores the asset-to-VMS-instance links from the stored rows; this needs both the asset
        // trees and the VMS instances built above. Rows whose asset or instance is not found are
        // skipped.
        for (AssetVmsInstance assetVmsInstance : storedQuotation.getAssetVmsInstanceList()) {
            AssetModel asset = findComponentAsset(assetVmsInstance.getSubsystemId(), assetVmsInstance.getAssetOrdnum());
            VmsInstanceModel vmsInstance = findVmsInstance(assetVmsInstance.getVmsInstanceOrdnum());
            if (asset != null && vmsInstance != null) {
                asset.setExcludeSubSystemCheckBox(assetVmsInstance.getExcludeSubSystem());
                asset.addVmsInstance(vmsInstance);
            }
        }
        initVisitTypeLabourTimes();
        setQuotationAdvisoryContractParameter(storedQuotation.getQuotationAdvisoryContractParameter());
        // Cleared last, so an exception earlier in this method leaves the flag true and the next
        // loadDetails retries the full load.
        partiallyLoaded = false;
        log.debug("resulted quotation: {}", this);
    }

    /**
     * One VmsInstanceModel per stored instance, in stored order, each holding a reference back to
     * this model.
     */
    private void initVmsInstances()
    {
        vmsInstances.clear();
        for (VmsInstance instance : storedQuotation.getVmsInstanceList()) {
            vmsInstances.add(new VmsInstanceModel(this, instance));
        }
    }

    /**
     * Replaces the article list with models of the stored articles; each model keeps the entity it
     * came from.
     */
    protected void initAdditionalArticles()
    {
        additionalArticles.clear();
        for (AdditionalArticle article : storedQuotation.getAdditionalArticleList()) {
            additionalArticles.add(new AdditionalArticleModel(this, article));
        }
    }

    /**
     * Takes the entity's labour-time objects themselves, so the model and entity share those
     * records.
     */
    protected void initVisitTypeLabourTimes()
    {
        visitTypeLabourTimes.clear();
        visitTypeLabourTimes.addAll(storedQuotation.getMaintenanceVisitTypeLabourTimeList());
    }

    /**
     * Each article works out its own total quantity; this must follow initAdditionalArticles so
     * the fresh models are covered.
     */
    protected void calculateAdditionalArticles()
    {
        for (AdditionalArticleModel additionalArticleModel : additionalArticles) {
            additionalArticleModel.calculateTotalQuantity();
        }
    }

    /**
     * Empty here; subclasses override it to compute digital services during fillDetails.
     */
    protected void calculateDigitalServices()
    {
    }

    @Override
    public final List<GroupModel> getGroups()
    {
        return groups;
    }

    @Override
    public final MaintenancePlan getMaintenancePlan()
    {
        return maintenancePlan;
    }

    @Override
    public final void setMaintenancePlan(MaintenancePlan plan)
    {
        maintenancePlan = plan;
    }

    @Override
    public final Map<SubsystemModel, List<AssetModel>> getAssets()
    {
        return assets;
    }

    @Override
    public final List<SfcModel> getModifiedSfcs()
    {
        return modifiedSfcs;
    }

    /**
     * Merges an SFC into the list. A match needs equal group, subsystem, component, service task
     * and asset ordnum, and either both with the same part or both without a part; a match takes
     * over the new settings in place so references to the listed model stay valid, otherwise the
     * SFC is appended. For example, a part SFC never matches a part-less one with the same other
     * keys, so both end up listed.
     */
    @Override
    public void addModifiedSfc(SfcModel sfc)
    {
        boolean found = false;
        for (SfcModel modifiedSfc : modifiedSfcs) {
            if (modifiedSfc.getGroupId().compareTo(sfc.getGroupId()) == 0
                    && modifiedSfc.getSubsystemId().compareTo(sfc.getSubsystemId()) == 0
                    && modifiedSfc.getComponent().getComponentId().compareTo(sfc.getComponent().getComponentId()) == 0
                    && (modifiedSfc.hasPart() && sfc.hasPart()
                    && modifiedSfc.getPart().getPartId().compareTo(sfc.getPart().getPartId()) == 0
                    || (!modifiedSfc.hasPart() && !sfc.hasPart()))
                    && modifiedSfc.getServiceTaskId().compareTo(sfc.getServiceTaskId()) == 0
                    && modifiedSfc.getAssetOrdnum().compareTo(sfc.getAssetOrdnum()) == 0) {
                modifiedSfc.setInterval(sfc.getInterval());
                modifiedSfc.setFrequency(sfc.getFrequency());
                modifiedSfc.setFrequencyUnit(sfc.getFrequencyUnit());
                modifiedSfc.setQuantityFormula(sfc.getQuantityFormula());
                modifiedSfc.setServiceTask(sfc.getServiceTask());
                modifiedSfc.setRequestedServiceInterval(sfc.getRequestedServiceInterval());
                modifiedSfc.setRequestedFixedSchedule(sfc.getRequestedFixedSchedule());
                modifiedSfc.setRequestedFrequencyUnit(sfc.getRequestedFrequencyUnit());
                modifiedSfc.setRequestedOneTime(sfc.isRequestedOneTime());
                modifiedSfc.setRequestedMaxInterval(sfc.getRequestedMaxInterval());
                modifiedSfc.setRequestedOptional(sfc.isRequestedOptional());
                modifiedSfc.setDiscountPrice(sfc.getDiscountPrice());
                found = true;
                break;
            }
        }
        if (!found) {
            modifiedSfcs.add(sfc);
        }
    }

    /**
     * Adds an empty quotation-level article; save writes it only once name, number, price and
     * quantity are all filled in.
     */
    @Override
    public final AdditionalArticleModel addAdditionalArticle()
    {
        AdditionalArticleModel article = new AdditionalArticleModel(this, null);
        additionalArticles.add(article);
        return article;
    }

    /**
     * Same as above but bound to a group, so getAdditionalArticles(group) and the group-level
     * runFor methods will find it.
     */
    @Override
    public final AdditionalArticleModel addAdditionalArticle(GroupModel group)
    {
        AdditionalArticleModel article = new AdditionalArticleModel(this, null, group);
        additionalArticles.add(article);
        return article;
    }

    /**
     * Removes by equals; removing an article that is not in the list does nothing.
     */
    @Override
    public final void removeAdditionalArticle(AdditionalArticleModel article)
    {
        additionalArticles.remove(article);
    }

    @Override
    public final List<QuotationDetergent> getDetergents()
    {
        return detergents;
    }

    @Override
    public final List<Dosage> getDosages()
    {
        return dosages;
    }

    @Override
    public final List<DiscountInterest> getDiscountsAndInterests()
    {
        return discountsAndInterests;
    }

    public final Map<Long, ParameterModel> getParameters()
    {
        return parameters;
    }

    /**
     * The name is resolved to an instance id through Utils.getInstanceId and then looked up among
     * this system's params; a name outside the system raises IllegalArgumentException with the
     * system in the message.
     */
    @Override
    public void setParameterValue(String parameterName, BigDecimal value)
    {
        Long paramId = Utils.getInstanceId(parameterName);
        ParameterModel parameterModel = parameters.get(paramId);
        if (parameterModel != null) {
            parameterModel.setParameterValue(value);
        } else {
            throw new IllegalArgumentException(PARAM_NO_NAME_ERROR_STR + parameterName + PARAM_SYSTEM_ERROR_STR + system);
        }
    }

    /**
     * Looks up by the Param's id directly, so no name resolution is involved; a param outside the
     * current system throws.
     */
    @Override
    public void setParameterValue(Param param, BigDecimal value)
    {
        ParameterModel parameterModel = parameters.get(param.getParamId());
        if (parameterModel != null) {
            parameterModel.setParameterValue(value);
        } else {
            throw new IllegalArgumentException(PARAM_NO_ID_ERROR_STR + param.getParamId() + PARAM_SYSTEM_ERROR_STR + system);
        }
    }

    /**
     * Sets value and unit together so the unit stays consistent with the value; the unit is
     * written even when null.
     */
    @Override
    public void setParameterValue(String parameterName, BigDecimal value, MeasurementUnit unit)
    {
        Long paramId = Utils.getInstanceId(parameterName);
        ParameterModel parameterModel = parameters.get(paramId);
        if (parameterModel != null) {
            parameterModel.setParameterValue(value);
            parameterModel.setParameterMeasurementUnit(unit);
        } else {
            throw new IllegalArgumentException(PARAM_NO_NAME_ERROR_STR + parameterName + PARAM_SYSTEM_ERROR_STR + system);
        }
    }

    /**
     * Returns the value of the parameter with the given name for
     * this quotation. Note that the parameter name should match exactly, i.e
     * "OffFarmCowAmount" is not the same parameter as "OffFarmCowAmount2".
     * <p>
     * If no parameter with the given name is allowed in the selected system of
     * this quotation, an <code>IllegalArgumentException</code> is thrown.
     */
    @Override
    public BigDecimal getParameterValue(String parameterName)
    {
        // Unlike the setters, an unknown name is caught here and gives null with an error log,
        // because a TreeMap with natural ordering rejects a null key. A known name outside the
        // system still throws, and a known param with no value also returns null.
        Long paramId = Utils.getInstanceId(parameterName);
        if (null == paramId) {
            log.error("No parameter with name " + parameterName + " is defined in the database.");
            return null;
        }
        ParameterModel parameterModel = parameters.get(paramId);
        if (parameterModel != null) {
            return parameterModel.getParameterValue();
        } else {
            throw new IllegalArgumentException(PARAM_NO_NAME_ERROR_STR + parameterName + PARAM_SYSTEM_ERROR_STR + system);
        }
    }

    /**
     * Throws for a param outside the system; a param inside it may still return null when no value
     * was stored or set.
     */
    public BigDecimal getParameterValue(Param param)
    {
        ParameterModel parameterModel = parameters.get(param.getParamId());
        if (parameterModel != null) {
            return parameterModel.getParameterValue();
        } else {
            throw new IllegalArgumentException(PARAM_NO_ID_ERROR_STR + param.getParamId() + PARAM_SYSTEM_ERROR_STR + system);
        }
    }

    /**
     * Returns the whole model so callers can read or change both value and unit; unknown or
     * disallowed names throw.
     */
    @Override
    public ParameterModel getParameterModel(String parameterName)
    {
        Long paramId = Utils.getInstanceId(parameterName);
        ParameterModel parameterModel = parameters.get(paramId);
        if (parameterModel != null) {
            return parameterModel;
        } else {
            throw new IllegalArgumentException(PARAM_NO_NAME_ERROR_STR + parameterName + PARAM_SYSTEM_ERROR_STR + system);
        }
    }

    /**
     * Registers a group from a Grouping under the grouping id; no duplicate check, so a second add
     * appends another list entry and replaces the map entry.
     */
    @Override
    public GroupModel addGroup(Grouping grouping, List<Asset> assets)
    {
        GroupModel group = new GroupModel(grouping, assets);
        group.setQuotation(this);
        groups.add(group);
        groupsMap.put(grouping.getGroupingId(), group);
        return group;
    }

    /**
     * Registers a group rebuilt from a stored QuotationGroup under the id the GroupModel reports;
     * same duplicate behaviour as the other overload.
     */
    @Override
    public GroupModel addGroup(QuotationGroup quotationGroup, List<Asset> assets)
    {
        GroupModel group = new GroupModel(quotationGroup, assets);
        group.setQuotation(this);
        groups.add(group);
        groupsMap.put(group.getId(), group);
        return group;
    }

    /**
     * Reads a parameter and records its name in the caller's list when the value is null, so
     * callers can report all missing inputs at once; a name unknown to the database also counts as
     * missing, while a disallowed one throws.
     */
    protected BigDecimal checkNull(String parameterName, List<String> parameterNames)
    {
        BigDecimal value = getParameterValue(parameterName);
        if (value == null) {
            parameterNames.add(parameterName);
        }
        return value;
    }

    @Override
    public final Quotation getStoredQuotation()
    {
        return storedQuotation;
    }

    @Override
    public final LocalDate getPlantInstallationDate()
    {
        return plantInstallationDate;
    }

    /**
     * When a date was already set, assets still on the old default (no date, or exactly the old
     * date) move to the new one, while assets with their own dates stay. For example, with an old
     * date of day 1 and assets on day 1 and day 15, changing to day 3 moves only the first. When
     * no date was set before, no asset is touched.
     */
    @Override
    public final void setPlantInstallationDate(LocalDate date)
    {
        if (this.plantInstallationDate != null) {
            changeAssetsInstallationDate(this.plantInstallationDate, date);
        }
        this.plantInstallationDate = date;
    }

    @Override
    public final Long getId()
    {
        return id;
    }

    @Override
    public final Long getTransferId()
    {
        return transferId;
    }

    @Override
    public final String getName()
    {
        return quotationName;
    }

    @Override
    public final void setName(String quotationName)
    {
        this.quotationName = quotationName;
    }

    @Override
    public String getName(AsqLocale locale)
    {
        return getName();
    }

    /**
     * Returns the most specific site known: barn, else farm, else customer.
     */
    @Override
    public final Site getParentSite()
    {
        if (barn != null)
            return barn;
        else if (farm != null)
            return farm;
        else
            return customer;
    }

    @Override
    public final Long getCustomerId()
    {
        return customerId;
    }

    @Override
    public final Customer getCustomer()
    {
        return customer;
    }

    @Override
    public final Farm getFarm()
    {
        return farm;
    }

    @Override
    public final Barn getBarn()
    {
        return barn;
    }

    @Override
    public final QuotationSystem getSystem()
    {
        return system;
    }

    @Override
    public final void setSystem(QuotationSystem system)
    {
        this.system = system;
    }

    @Override
    public final QuotationType getType()
    {
        return type;
    }

    @Override
    public final void setType(QuotationType type)
    {
        this.type = type;
    }

    @Override
    public final QuotationStyle getStyle()
    {
        return style;
    }

    @Override
    public final void setStyle(QuotationStyle style)
    {
        this.style = style;
    }

    @Override
    public final Model getModel()
    {
        return model;
    }

    @Override
    public final void setModel(Model model)
    {
        this.model = model;
    }

    @Override
    public final LocalDate getContractStartDate()
    {
        return contractStartDate;
    }

    @Override
    public final void setContractStartDate(LocalDate startDate)
    {
        this.contractStartDate = startDate;
    }

    @Override
    public final LocalDate getContractEndDate()
    {
        return contractEndDate;
    }

    @Override
    public final void setContractEndDate(LocalDate endDate)
    {
        this.contractEndDate = endDate;
    }

    @Override
    public final LocalDate getAgreedFirstServiceDate()
    {
        return agreedFirstServiceDate;
    }

    @Override
    public final void setAgreedFirstServiceDate(LocalDate agreedFirstServiceDate)
    {
        this.agreedFirstServiceDate = agreedFirstServiceDate;
    }

    @Override
    public final String getPublicNotes()
    {
        return publicNotes;
    }

    @Override
    public final void setPublicNotes(String notes)
    {
        this.publicNotes = notes;
    }

    @Override
    public final String getPersonalNotes()
    {
        return personalNotes;
    }

    @Override
    public final void setPersonalNotes(String notes)
    {
        this.personalNotes = notes;
    }

    @Override
    public final BigDecimal getLaborSum()
    {
        return laborSum;
    }

    @Override
    public final void setLaborSum(BigDecimal laborSum)
    {
        this.laborSum = laborSum;
    }

    @Override
    public final BigDecimal getPartDiscount()
    {
        return partDiscount;
    }

    @Override
    public final void setPartDiscount(BigDecimal partDiscount)
    {
        this.partDiscount = partDiscount;
    }

    @Override
    public final BigDecimal getConsumableDiscount()
    {
        return consumableDiscount;
    }

    @Override
    public final void setConsumableDiscount(BigDecimal consumableDiscount)
    {
        this.consumableDiscount = consumableDiscount;
    }

    @Override
    public final BigDecimal getLaborDiscount()
    {
        return laborDiscount;
    }

    @Override
    public final void setLaborDiscount(BigDecimal laborDiscount)
    {
        this.laborDiscount = laborDiscount;
    }

    @Override
    public final Integer getBillingFrequency()
    {
        return billingFrequency;
    }

    @Override
    public final void setBillingFrequency(Integer billingFrequency)
    {
        this.billingFrequency = billingFrequency;
    }

    @Override
    public final Integer getPaymentTerm()
    {
        return paymentTerm;
    }

    @Override
    public final void setPaymentTerm(Integer paymentTerm)
    {
        this.paymentTerm = paymentTerm;
    }

    @Override
    public final String getContractSapId()
    {
        return contractSapId;
    }

    @Override
    public final void setContractSapId(String contractSapId)
    {
        this.contractSapId = contractSapId;
    }

    @Override
    public final String getWbsElement()
    {
        return wbsElement;
    }

    @Override
    public final void setWbsElement(String wbsElement)
    {
        this.wbsElement = wbsElement;
    }

    @Override
    public final boolean isSapIntegrated()
    {
        return sapIntegrated;
    }

    @Override
    public final void setSapIntegrated(boolean sapIntegrated)
    {
        this.sapIntegrated = sapIntegrated;
    }

    @Override
    public final boolean isOrderCombination()
    {
        return orderCombination;
    }

    @Override
    public final void setOrderCombination(boolean orderCombination)
    {
        this.orderCombination = orderCombination;
    }

    @Override
    public final Integer getBulkOrder()
    {
        return bulkOrder;
    }

    @Override
    public final void setBulkOrder(Integer bulkOrder)
    {
        this.bulkOrder = bulkOrder;
    }

    @Override
    public final Integer getCompleteDelivery()
    {
        return completeDelivery;
    }

    @Override
    public final void setCompleteDelivery(Integer completeDelivery)
    {
        this.completeDelivery = completeDelivery;
    }

    @Override
    public final QuotationCalculator getCalculator()
    {
        return calculator;
    }

    @Override
    public final void setCalculator(QuotationCalculator calculator)
    {
        this.calculator = calculator;
    }

    public final Timestamp getUpdated()
    {
        // Both accessors route the value through TemporalUtils.safeCopyOfTimestamp instead of
        // assigning the field directly.
        return TemporalUtils.safeCopyOfTimestamp(updated);
    }

    public final void setUpdated(final Timestamp updated)
    {
        this.updated = TemporalUtils.safeCopyOfTimestamp(updated);
    }

    @Override
    public final boolean isContractSigned()
    {
        return contractSigned;
    }

    @Override
    public final void setContractSigned(boolean contractSigned)
    {
        this.contractSigned = contractSigned;
    }

    @Override
    public final LocalDate getContractSignDate()
    {
        return contractSignDate;
    }

    @Override
    public final void setContractSignDate(LocalDate contractSignDate)
    {
        this.contractSignDate = contractSignDate;
    }

    @Override
    public final boolean isQuotationActive()
    {
        return quotationActive;
    }

    @Override
    public final void setQuotationActive(boolean quotationActive)
    {
        this.quotationActive = quotationActive;
    }

    @Override
    public final LocalDate getLastKnownServiceDate()
    {
        return lastKnownServiceDate;
    }

    @Override
    public final void setLastKnownServiceDate(LocalDate lastKnownServiceDate)
    {
        this.lastKnownServiceDate = lastKnownServiceDate;
    }

    public final BigDecimal getYieldPerCow()
    {
        return yieldPerCow;
    }

    public final void setYieldPerCow(BigDecimal yieldPerCow)
    {
        this.yieldPerCow = yieldPerCow;
    }

    @Override
    public Integer getInterestApplicationFrequency()
    {
        return interestApplicationFrequency;
    }

    @Override
    public void setInterestApplicationFrequency(Integer interestApplicationFrequency)
    {
        this.interestApplicationFrequency = interestApplicationFrequency;
    }

    @Override
    public Integer getMonthCountInQuotation()
    {
        // The four duration counts use contract start and end dates, so they depend on both being
        // set.
        return TemporalUtils.monthsBetween(contractStartDate, contractEndDate);
    }

    @Override
    public Integer getWeekCountInQuotation()
    {
        return TemporalUtils.weeksBetween(contractStartDate, contractEndDate);
    }

    @Override
    public Integer getTotalDaysCountInQuotation()
    {
        return TemporalUtils.daysBetween(contractStartDate, contractEndDate);
    }

    @Override
    public Integer getTotalHoursCountInQuotation()
    {
        return TemporalUtils.hoursBetween(contractStartDate, contractEndDate);
    }

    @Override
    public final boolean isPartiallyLoaded()
    {
        return partiallyLoaded;
    }

    @Override
    public final boolean isImported()
    {
        return imported;
    }

    @Override
    public final void setImported(boolean imported)
    {
        this.imported = imported;
    }

    /**
     * Rebuilds the stored entity's child lists from the model in a fixed order, then persists it.
     * Each copy step reports problems through calculationResult; after a failing step the method
     * returns without persisting, leaving the entity's lists partly rebuilt in memory.
     */
    @Override
    public void save(CalculationResult calculationResult) throws ServiceException
    {
        /* Copy fields. */
        copyFields();

        /* Copy parameters. */
        storedQuotation.getArgumentList().clear();
        // Every allowed parameter becomes an Argument, including those whose value is null, in
        // ascending param id order.
        for (Map.Entry<Long, ParameterModel> entry : parameters.entrySet()) {
            ParameterModel parameterModel = entry.getValue();
            Argument argument = storedQuotation.addArgument();
            argument.setArgumentParentQuotationId(id);
            argument.setArgumentParamId(entry.getKey());
            argument.setArgumentDatum(parameterModel.getParameterValue());
            argument.setArgumentMeasurementUnit(parameterModel.getParameterMeasurementUnit());
        }

        // The join list is cleared and rebuilt from selectedAnimalTypes, so an empty selection
        // stores no animal types.
        storedQuotation.getQuotationAnimalTypeList().clear();
        fillSelectedAnimalTypes();

        /* Copy details. */
        storedQuotation.getQuotationGroupList().clear();
        // Assets are cleared once here and re-added group by group: component assets from the
        // subsystem trees, then the group's consumable assets.
        storedQuotation.getAssetList().clear();
        for (GroupModel group : groups) {
            QuotationGroup quotationGroup = storedQuotation.addQuotationGroup(group.getId());
            quotationGroup.setQuo2groPartSum(group.getPartSum());
            quotationGroup.setQuo2groConsumableSum(group.getConsumableSum());
            quotationGroup.setQuo2groDigitalServicesSum(group.getDigitalServicesSum());
            quotationGroup.setQuo2groNotes(group.getPublicNotes());
            quotationGroup.setPersonalNotes(group.getPersonalNotes());
            quotationGroup.setForceRequestedInterval(group.isForceRequestedInterval());
            quotationGroup.setUpdated(group.getUpdated());

            for (SubsystemTreeSection section : group.getSubsystemTreeSections()) {
                fillAssets(calculationResult, section.getRoot());
                // Stops on the first section that fails; later sections and groups are not
                // written.
                if (calculationResult.isErrorsFound()) {
                    return;
                }
            }

            // Consumable failures are recorded but not checked here; the check after
            // fillModifiedSfcs stops the save.
            for (AssetModel asset : group.getConsumables()) {
                fillConsumableAsset(calculationResult, asset);
            }
        }

        storedQuotation.getQuotationPartList().clear();
        storedQuotation.getQuotationSfcList().clear();
        // Part SFCs and plain SFCs go to separate entity lists, so both are cleared before
        // refilling.
        fillModifiedSfcs(calculationResult);
        if (calculationResult.isErrorsFound()) {
            return;
        }

        storedQuotation.getQuotationDetergentList().clear();
        // The same QuotationDetergent objects held by the model are re-added to the entity.
        for (QuotationDetergent detergent : detergents) {
            storedQuotation.addQuotationDetergent(detergent);
        }

        storedQuotation.getDosageList().clear();
        for (Dosage dosage : dosages) {
            storedQuotation.addDosage(dosage);
        }

        storedQuotation.getDiscountList().clear();
        for (DiscountInterest discount : discountsAndInterests) {
            storedQuotation.addDiscount(discount);
        }

        storedQuotation.getVisitList().clear();
        // Requires maintenancePlan to be set; each visit and its tasks are copied, and the first
        // failing visit stops the save.
        for (VisitModel visitModel : maintenancePlan.getVisits()) {
            fillVisit(calculationResult, visitModel);
            if (calculationResult.isErrorsFound()) {
                return;
            }
        }

        storedQuotation.getMaintenanceVisitTypeLabourTimeList().clear();
        // Copies the shared labour-time objects back unchanged.
        storedQuotation.getMaintenanceVisitTypeLabourTimeList().addAll(visitTypeLabourTimes);

        storedQuotation.getAdditionalArticleList().clear();
        for (AdditionalArticleModel articleModel : additionalArticles) {
            // Articles lacking a name, number, price or quantity are silently left out of the
            // saved quotation.
            if (!StringUtils.isEmpty(articleModel.getArticleName()) && !StringUtils.isEmpty(articleModel.getArticleNumber()) && articleModel.getArticlePrice() != null && articleModel.getArticleQuantity() != null) {
                fillAdditionalArticle(articleModel);
            }
        }
        
        // Hooks for subclasses; empty here.
        copyAdvisoryServices();
        
        copyAdvisoryContractServices();
        
        // Digital services are copied only when the configuration enables the feature behind
        // isShowFrmFeature, matching the condition used when loading.
        AsqConfiguration asqConfiguration = ApplicationContext.getBean(AsqConfiguration.class);
        if (asqConfiguration.isShowFrmFeature()) {
            copyDigitalServices();
        }

        storedQuotation.setQuotationAdvisoryContractParameter(quotationAdvisoryContractParameter);
        
        /* Copy VMS instances. */
        storedQuotation.getVmsInstanceList().clear();
        // Only instances whose VMS asset has its component installed are written, together with
        // their visits.
        for (VmsInstanceModel vmsInstance : vmsInstances) {
            if (vmsInstance.getVmsAsset().isComponentInstalled()) {
                fillVmsInstance(calculationResult, vmsInstance);
                if (calculationResult.isErrorsFound()) {
                    return;
                }
            }
        }
        storedQuotation.getAssetVmsInstanceList().clear();
        // Asset-to-instance links are rebuilt only from assets present in the assets map.
        for (Map.Entry<SubsystemModel, List<AssetModel>> entry : assets.entrySet()) {
            List<AssetModel> subsystemAssets = entry.getValue();
            for (AssetModel asset : subsystemAssets) {
                fillAssetVmsInstances(asset);
            }
        }
        
        /* Save or update the stored quotation. */
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
        // Persists the entity with its children through QuotationService.
        quotationService.updateWithTeam(storedQuotation);

        /* Set updated time and who made the update. */
        updated = storedQuotation.getUpdated();
        updatedBy = storedQuotation.getUpdatedBy();
    }

    /**
     * Subclass hook for advisory services; empty here.
     */
    protected void copyAdvisoryServices() {
    }
    
    protected void copyAdvisoryContractServices() {
    }
 
    /**
     * Subclass hook for digital services, called by save only when the feature flag is on.
     */
    protected void copyDigitalServices() {
    }

    /**
     * Writes the model's scalar fields into the entity, converting LocalDate values back to Date;
     * identity and site fields such as id, customer, farm and barn are not written here. totalSum
     * is whatever the last getTotalSum call left, so that call should come before a save to store
     * a current total.
     */
    protected void copyFields()
    {
        storedQuotation.setQuotationName(quotationName);
        storedQuotation.setQuotationOrdnum(quotationOrdnum);
        storedQuotation.setSystem(system);
        storedQuotation.setType(type);
        storedQuotation.setStyle(style);
        storedQuotation.setModel(model);
        storedQuotation.setQuotationContractStartDate(TemporalUtils.asDate(contractStartDate));
        storedQuotation.setQuotationContractEndDate(TemporalUtils.asDate(contractEndDate));
        storedQuotation.setQuotationPlantInstallationDate(TemporalUtils.asDate(plantInstallationDate));
        storedQuotation.setQuotationAgreedFirstServiceDate(TemporalUtils.asDate(agreedFirstServiceDate));
        storedQuotation.setQuotationLastKnownServiceDate(TemporalUtils.asDate(lastKnownServiceDate));
        storedQuotation.setQuotationNotes(publicNotes);
        storedQuotation.setPersonalNotes(personalNotes);
        storedQuotation.setQuotationLaborSum(laborSum);
        storedQuotation.setQuotationPartDiscount(partDiscount);
        storedQuotation.setQuotationConsumableDiscount(consumableDiscount);
        storedQuotation.setQuotationLaborDiscount(laborDiscount);
        storedQuotation.setQuotationBillingFrequency(billingFrequency);
        storedQuotation.setQuotationPaymentTerm(paymentTerm);
        storedQuotation.setSapIntegrated(sapIntegrated);
        storedQuotation.setOrderCombination(orderCombination);
        storedQuotation.setQuotationBulkOrder(bulkOrder);
        storedQuotation.setQuotationCompleteDelivery(completeDelivery);
        storedQuotation.setQuotationContractSigned(contractSigned);
        storedQuotation.setQuotationContractSignDate(TemporalUtils.asDate(contractSignDate));
        storedQuotation.setQuotationYieldPerCow(yieldPerCow);
        storedQuotation.setQuotationActive(quotationActive);
        storedQuotation.setAdditionalLaborFee(fixedLaborFee);
        storedQuotation.setShowPartDiscount(showPartDiscount);
        storedQuotation.setShowConsumableDiscount(showConsumableDiscount);
        storedQuotation.setShowLaborDiscount(showLaborDiscount);
        storedQuotation.setPartDealerFlag(partDealerFlag);
        storedQuotation.setConsumableDealerFlag(consumableDealerFlag);
        storedQuotation.setLaborDealerFlag(laborDealerFlag);
        storedQuotation.setUseBraladorTermsOfService(useBraladorTermsOfService);
        storedQuotation.setSerialNumber(serialNumber);
        storedQuotation.setUpdated(updated);
        storedQuotation.setQuotationTotalSum(totalSum);
        // laborType must not be null here; initFields and the LABOR1 default normally ensure that.
        storedQuotation.setLaborType(laborType.getId());
        storedQuotation.setFirstDeliveryDate(TemporalUtils.asDate(firstDeliveryDate));
        storedQuotation.setInterestApplicationFrequency(interestApplicationFrequency);
        storedQuotation.setInstallationType(installationType);
        storedQuotation.setQuotationLaborMileage(laborMileage);
        storedQuotation.setQuotationLaborTravelCost(laborTravelCost);
        storedQuotation.setQuotationLaborTravelDistance(laborTravelDistance);
        // Stores only the id of the support contract type, or null when no type is set.
        storedQuotation.setSupportContractTypeId(getSupportContractTypeId());
        storedQuotation.setYearlySupportFee(yearlySupportFee);
        storedQuotation.setOriginalContractQuotationId(originalContractQuotationId);
        storedQuotation.setRenewalContractQuotationId(renewalContractQuotationId);
        storedQuotation.setRunningHours(runningHours);
        storedQuotation.setSystemReferenceNumber(systemReferenceNumber);
        storedQuotation.setAmendmentCount(amendmentCount);
        storedQuotation.setLatestAmendmentDate(TemporalUtils.asDate(latestAmendmentDate));
        storedQuotation.setPreWcf(preWcf);
        storedQuotation.setTransferIncompleteTasks(transferIncompleteTasks);
        storedQuotation.setUserSupplierId(userSupplierId);
        storedQuotation.setUploadContractFileName(uploadContractFileName);
        storedQuotation.setUseCartridgeSmtKit(useCartridgeSmtKit);
        storedQuotation.setUseCartridgeDeliveryFirst(useCartridgeDeliveryFirst);
        storedQuotation.setQuotationAdvisoryContractParameter(quotationAdvisoryContractParameter);
    }

    /**
     * Writes the installed component assets of one tree node as ASSET_TYPE_COMPONENT rows, then
     * recurses into its children depth-first. A NullPointerException while copying an asset is
     * turned into an error message on calculationResult and stops this node's loop, and the
     * children are then skipped too.
     */
    private void fillAssets(CalculationResult calculationResult, SubsystemTreeNode subsystemTreeNode)
    {
        for (AssetModel assetModel : subsystemTreeNode.getSubsystem().getAssets()) {
            try {
                // Assets whose component is not installed produce no row at all.
                if (assetModel.isComponentInstalled()) {
                    Component component = assetModel.getComponent();
                    Asset asset = storedQuotation.addAsset(component, assetModel.getGroup().getId(), Asset.ASSET_TYPE_COMPONENT);
                    asset.setSubsystemId(subsystemTreeNode.getSubsystem().getId());
                    asset.setAssetOrdnum(assetModel.getAssetOrdnum());
                    asset.setParentAssetOrdnum(assetModel.getParentAssetOrdnum());
                    // Without an installed consumable the consumable fields are explicitly set to
                    // null.
                    if (assetModel.isConsumableInstalled()) {
                        asset.setAssetConsumable(assetModel.getConsumable());
                        asset.setAssetConsumableType(assetModel.getConsumableType());
                    } else {
                        asset.setAssetConsumable(null);
                        asset.setAssetConsumableType(null);
                    }
                    asset.setAssetMeasurementUnit(assetModel.getMeasurementUnit());
                    asset.setAssetQuantity(assetModel.getQuantity());
                    asset.setAssetSupplementaryQuantity(assetModel.getSupplementaryQuantity());
                    asset.setAssetConsumableQuantity(assetModel.getConsumableQuantity());
                    asset.setAssetExchangeInterval(assetModel.getExchangeInterval());
                    asset.setAssetCompatibleFlag(assetModel.getCompatibleFlag());
                    asset.setAssetRequestIntervalFlag(assetModel.getRequestIntervalFlag());
                    asset.setAdditional(assetModel.isAdditional());
                    // An asset without its own installation date takes the quotation's default,
                    // which is the plant installation date here.
                    if (assetModel.getInstallationDate() != null) {
                        asset.setAssetInstallationDate(TemporalUtils.asDate(assetModel.getInstallationDate()));
                    } else {
                        asset.setAssetInstallationDate(TemporalUtils.asDate(assetModel.getQuotation().getDefaultInstallationDate()));
                    }
                    asset.setFirstDeliveryDate(TemporalUtils.asDate(assetModel.getFirstDeliveryDate()));
                    asset.setCleaningVolume(assetModel.getCleaningVolume());
                    asset.setDisinfectionVolume(assetModel.getDisinfectionVolume());
                    // Only the choice's value is stored, and only when a choice was made.
                    if (assetModel.getCleaningIntervalChoice() != null) {
                        asset.setCleaningIntervalChoice(assetModel.getCleaningIntervalChoice().getValue());
                    }
                    asset.setCleaningInterval(assetModel.getCleaningInterval());
                    asset.setComponentName(assetModel.getComponentName());
                    asset.setConsumptionMultiplier(assetModel.getConsumptionMultiplier());
                    asset.setDynamicallyAdded(assetModel.getDynamicallyAdded());
                    asset.setUsageStartMonth(assetModel.getUsageStartMonth());
                    asset.setUsageEndMonth(assetModel.getUsageEndMonth());
                    asset.setFirstYearOnly(assetModel.getFirstYearOnly());
                    asset.setUsesPerTowel(assetModel.getUsesPerTowel());
                    asset.setReplacementKit(assetModel.getReplacementKit());
                    
                }
            } catch (NullPointerException npe) {
                // The message uses the cause's text when there is one, else the exception's own,
                // and includes the asset so the failing row can be found.
                StringBuilder sb = new StringBuilder(256);
                String exceptionMessage;
                if (npe.getCause() != null) {
                    exceptionMessage = npe.getCause().getMessage();
                } else {
                    exceptionMessage = npe.getMessage();
                }
                sb.append("Exception in copying values\nException message: ").append(exceptionMessage).append("\nCurrent Asset: ").append(assetModel);
                log.error(sb.toString());
                log.debug(exceptionMessage, npe);
                calculationResult.setErrorsFound(true);
                calculationResult.addErrorMessage(sb.toString());
                break;
            }
        }
        if (calculationResult.isErrorsFound()) {
            return;
        }
        fillChildrenAssets(calculationResult, subsystemTreeNode);
    }

    /**
     * Visits each child in order; the recursion ends at nodes without children.
     */
    private void fillChildrenAssets(CalculationResult calculationResult, SubsystemTreeNode subsystemTreeNode)
    {
        for (SubsystemTreeNode childSubsystemTreeNode : subsystemTreeNode.getChildren()) {
            fillAssets(calculationResult, childSubsystemTreeNode);
        }
    }

    /**
     * Writes a group-level consumable asset as an ASSET_TYPE_CONSUMABLE row with no subsystem;
     * assets without an installed consumable are skipped. Errors are recorded on calculationResult
     * without stopping the caller's loop.
     */
    private void fillConsumableAsset(CalculationResult calculationResult, AssetModel assetModel)
    {
        try {
            if (assetModel.isConsumableInstalled()) {
                Consumable consumable = assetModel.getConsumable();
                Asset asset = storedQuotation.addAsset(consumable, assetModel.getGroup().getId(), Asset.ASSET_TYPE_CONSUMABLE);
                // A null subsystem id marks the row as a group-level consumable rather than one
                // attached to a component.
                asset.setSubsystemId(null);
                asset.setAssetOrdnum(assetModel.getAssetOrdnum());
                asset.setAssetConsumable(consumable);
                asset.setAssetConsumableType(assetModel.getConsumableType());
                asset.setAssetMeasurementUnit(assetModel.getMeasurementUnit());
                asset.setAssetQuantity(assetModel.getQuantity());
                asset.setAssetSupplementaryQuantity(assetModel.getSupplementaryQuantity());
                asset.setAssetConsumableQuantity(assetModel.getConsumableQuantity());
                asset.setAssetExchangeInterval(assetModel.getExchangeInterval());
                asset.setAssetCompatibleFlag(assetModel.getCompatibleFlag());
                asset.setAssetRequestIntervalFlag(assetModel.getRequestIntervalFlag());
                asset.setAdditional(assetModel.isAdditional());
                if (assetModel.getInstallationDate() != null) {
                    asset.setAssetInstallationDate(TemporalUtils.asDate(assetModel.getInstallationDate()));
                } else {
                    asset.setAssetInstallationDate(TemporalUtils.asDate(assetModel.getQuotation().getDefaultInstallationDate()));
                }
                // Copied only when set, leaving the entity's own value otherwise.
                if (assetModel.getRequestedMilkingsNumber() != null) {
                    asset.setRequestedMilkingsNumber(assetModel.getRequestedMilkingsNumber());
                }
                asset.setRequestedMaxInterval(assetModel.getRequestedMaxInterval());
                asset.setFirstDeliveryDate(TemporalUtils.asDate(assetModel.getFirstDeliveryDate()));
                asset.setConsumptionMultiplier(assetModel.getConsumptionMultiplier());
                asset.setDynamicallyAdded(assetModel.getDynamicallyAdded());
                asset.setUsageStartMonth(assetModel.getUsageStartMonth());
                asset.setUsageEndMonth(assetModel.getUsageEndMonth());
                asset.setFirstYearOnly(assetModel.getFirstYearOnly());
                asset.setUsesPerTowel(assetModel.getUsesPerTowel());
                asset.setReplacementKit(assetModel.getReplacementKit());
            }
        } catch (NullPointerException npe) {
            StringBuilder sb = new StringBuilder(256);
            String exceptionMessage;
            if (npe.getCause() != null) {
                exceptionMessage = npe.getCause().getMessage();
            } else {
                exceptionMessage = npe.getMessage();
            }
            sb.append("Exception in copying values\nException message: ").append(exceptionMessage).append("\nCurrent Asset: ").append(assetModel);
            log.error(sb.toString());
            log.debug(exceptionMessage, npe);
            calculationResult.setErrorsFound(true);
            calculationResult.addErrorMessage(sb.toString());
        }
    }

    /**
     * Writes each modified SFC as a part row when it has a part, else as a plain SFC row; the
     * first NullPointerException is recorded and stops the loop.
     */
    private void fillModifiedSfcs(CalculationResult calculationResult)
    {
        for (SfcModel sfc : modifiedSfcs) {
            try {
                if (sfc.hasPart()) {
                    storedQuotation.addQuotationPart(sfc);
                } else {
                    storedQuotation.addQuotationSfc(sfc);
                }
            } catch (NullPointerException npe) {
                StringBuilder sb = new StringBuilder(256);
                String exceptionMessage;
                if (npe.getCause() != null) {
                    exceptionMessage = npe.getCause().getMessage();
                } else {
                    exceptionMessage = npe.getMessage();
                }
                sb.append("Exception in copying values\nException message: ").append(exceptionMessage).append("\nCurrent SFC: ").append(sfc);
                log.error(sb.toString());
                log.debug(exceptionMessage, npe);
                calculationResult.setErrorsFound(true);
                calculationResult.addErrorMessage(sb.toString());
                break;
            }
        }
    }

    /**
     * Creates one join record per selected animal type, linking it to the entity and the current
     * quotation id.
     */
    private void fillSelectedAnimalTypes()
    {
        for (AnimalType animalType : selectedAnimalTypes) {
            QuotationAnimalType quotationAnimalType = new QuotationAnimalType();
            quotationAnimalType.setAnimalType(animalType);
            quotationAnimalType.setAnimalTypeId(animalType.getId());
            quotationAnimalType.setQuotation(storedQuotation);
            quotationAnimalType.setQuotationId(id);
            storedQuotation.getQuotationAnimalTypeList().add(quotationAnimalType);
        }
    }

    /**
     * Appends one visit and all its tasks to the entity. taskModel tracks the task being copied so
     * an error message can name it; a NullPointerException is recorded on calculationResult
     * instead of propagating.
     */
    private void fillVisit(CalculationResult calculationResult, VisitModel visitModel)
    {
        VisitTaskModel taskModel = null;
        try {
            Visit visit = storedQuotation.addVisit();
            visit.setId(visitModel.getVisitId());
            visit.setVisitDate(TemporalUtils.asDate(visitModel.getVisitDate()));
            visit.setActualServiceDate(TemporalUtils.asDate(visitModel.getActualServiceDate()));
            visit.setVisitCompleted(visitModel.isVisitCompleted());
            visit.setVisitCompletedFrequency(visitModel.getVisitCompletedFrequency());
            visit.setVisitType(visitModel.getVisitType());
            visit.setVisitLaborTime(visitModel.getVisitLaborTime());
            // A visit tied to a VMS instance stores that instance's ordnum and the id of the
            // instance's VMS subsystem, narrowed to int.
            if (visitModel.getVmsInstance() != null) {
                VmsInstanceModel vmsInstance = visitModel.getVmsInstance();
                visit.setAssetOrdnum(vmsInstance.getOrdnum());
                visit.setSubsystemId(vmsInstance.getVmsAsset().getSubsystem().getId().intValue());
            }
            visit.setActualPumpRunningHours(visitModel.getActualPumpRunningHours());
            visit.setActualCompressorRunningHours(visitModel.getActualCompressorRunningHours());
            visit.setFullTest(visitModel.isFullTest());
            visit.setFullTestDate(TemporalUtils.asDate(visitModel.getFullTestDate()));
            visit.setReducedTest(visitModel.isReducedTest());
            visit.setReducedTestDate(TemporalUtils.asDate(visitModel.getReducedTestDate()));
            visit.setNotes(visitModel.getNotes());
            visit.setDowntime(visitModel.isDowntime());
            visit.setTransferIncompleteTasks(visitModel.isTransferIncompleteTasks());
            for (VisitTaskModel task : visitModel.getTasks()) {
                taskModel = task;
                VisitTask newTask = visit.addTask();
                newTask.setAgreedInterval(task.getAgreedInterval());
                newTask.setAgreedFrequencyUnitId(task.getAgreedFrequencyUnitId());
                newTask.setGroupId(task.getGroup().getId());
                newTask.setGroupOrdnum(task.getGroupOrdnum());
                newTask.setAssetOrdnum(task.getAssetOrdnum());
                if (task.getComponent() != null) {
                    newTask.setComponentId(task.getComponent().getComponentId());
                }
                if (task.getPart() != null) {
                    newTask.setPartId(task.getPart().getPartId());
                }
                if (task.getPartCurrency() != null) {
                    newTask.setPartCurrencyId(task.getPartCurrency().getCurrencyId());
                }
                newTask.setPartPrice(task.getPartPrice());
                newTask.setPartQuantity(task.getPartQuantity());
                newTask.setRecommendedInterval(task.getRecommendedInterval());
                newTask.setRecommendedFrequencyUnitId(task.getRecommendedFrequencyUnitId());
                if (task.getSubsystem() != null) {
                    newTask.setSubsystemId(task.getSubsystem().getId());
                    newTask.setSubsystemOrdnum(task.getSubsystemOrdnum());
                }
                // The task's service task and visit must be set; a missing one ends up as a
                // recorded error through the catch below.
                newTask.setTaskId(task.getServiceTask().getId());
                newTask.setVisitId(task.getVisit().getVisitId());
                newTask.setRefTaskId(task.getRefTaskId());
                newTask.setTaskPriority(task.getTaskPriority());
                newTask.setTaskModule(task.getTaskModule());
                newTask.setTaskStatus(task.getTaskStatus());
                newTask.setDone(task.isDone());
                newTask.setComments(task.getComments());
                // A task that is done, marked for transfer and not yet transferred is flagged as
                // transferred during save, and its transfer comments become transferred comments.
                // The model itself changes, so a second save does not repeat this.
                if (!task.isTransferred() && task.isDone() && task.isTransfer()) {
                    task.setTransferred(true);
                    task.setTransferredComments(task.getTransferComments());
                }
                newTask.setTransferred(task.isTransferred());
                newTask.setTransferredComments(task.getTransferredComments());
            }
        } catch (NullPointerException npe) {
            StringBuilder sb = new StringBuilder(256);
            String exceptionMessage;
            if (npe.getCause() != null) {
                exceptionMessage = npe.getCause().getMessage();
            } else {
                exceptionMessage = npe.getMessage();
            }
            sb.append("Exception in copying values\nException message: ").append(exceptionMessage).append("\nCurrent Visit: ").append(visitModel)
                    .append("\nCurrent Visit Task: ").append(taskModel);
            log.error(sb.toString());
            log.debug(exceptionMessage, npe);
            calculationResult.setErrorsFound(true);
            calculationResult.addErrorMessage(sb.toString());
        }
    }

    /**
     * Appends one AdditionalArticle row from the model; articles without a group get a null group
     * id. The model is then pointed at the new row through setEntity.
     */
    protected void fillAdditionalArticle(AdditionalArticleModel articleModel)
    {
        AdditionalArticle article = storedQuotation.addAdditionalArticle();
        
        article.setId(articleModel.getId());
        article.setGroupId(articleModel.getGroup() != null ? articleModel.getGroup().getId() : null);
        article.setArticleName(articleModel.getArticleName());
        article.setArticleNumber(articleModel.getArticleNumber());
        article.setArticlePrice(articleModel.getArticlePrice());
        article.setArticleQuantity(articleModel.getArticleQuantity());
        article.setDeliveryDate(TemporalUtils.asDate(articleModel.getDeliveryDate()));
        article.setDeliveryInterval(articleModel.getDeliveryInterval());
        article.setDeliveryVisits(articleModel.getDeliveryVisits());
        article.setEntityId(articleModel.getEntityId());
        article.setEntityType(articleModel.getEntityType());
        // Requires an entity type on the article, since its id is read without a check.
        article.setEntityTypeId(articleModel.getEntityType().getId());
        article.setFrequencyUnitId(articleModel.getFrequencyUnitId());
        article.setShortName(articleModel.getShortName());
        article.setOriginalEntityId(articleModel.getOriginalEntityId());
        article.setApplyDiscount(articleModel.isApplyDiscount());
        article.setApplyInterest(articleModel.isApplyInterest());
        article.setSystemDealerPrice(articleModel.isSystemDealerPrice());
        article.setCountVisits(articleModel.getCountVisits());
        article.setCreated(TemporalUtils.asDate(articleModel.getCreated()));
        article.setUpdated(TemporalUtils.asDate(articleModel.getUpdated()));
        articleModel.setEntity(article);
    }

    /**
     * Appends one VMS instance row and, through fillVisit, the instance's own visits into the
     * entity's shared visit list; a failing visit stops the copy before the remaining fields are
     * set.
     */
    private void fillVmsInstance(CalculationResult calculationResult, VmsInstanceModel vmsInstance)
    {
        VmsInstance instance = storedQuotation.addVmsInstance();
        instance.setQuotationId(vmsInstance.getQuotation().getId());
        instance.setOrdnum(vmsInstance.getOrdnum());
        instance.setSubsystemId(vmsInstance.getVmsAsset().getSubsystem().getId());
        instance.setComponentName(vmsInstance.getComponentName());
        instance.setSerialNumber(vmsInstance.getSerialNumber());
        instance.setMilkingCowsCount(vmsInstance.getMilkingCowsCount());
        instance.setMilkingSessionsCountPerCow(vmsInstance.getMilkingSessionsCountPerCow());
        instance.setCleaningSessionsCount(vmsInstance.getCleaningSessionsCount());
        instance.setOnlineCellCounter(vmsInstance.isOnlineCellCounter());
        instance.setMilkSampler(vmsInstance.isMilkSampler());
        instance.setHerdNavigator(vmsInstance.isHerdNavigator());
        instance.setHn500Separate(vmsInstance.isHn500Separate());
        instance.setSteamBackFlush(vmsInstance.isSteamBackFlush());
        instance.setSandBedding(vmsInstance.isSandBedding());
        instance.setTeatCleaningAdditive(vmsInstance.isTeatCleaningAdditive());
        instance.setSamplerIntake(vmsInstance.isSamplerIntake());
        instance.setPlasticGripper(vmsInstance.isPlasticGripper());
        instance.setBatchMilking(vmsInstance.isBatchMilking());
        instance.setVmsHwFrm2025(vmsInstance.isVmsHwFrm2025());
        instance.setMilkCellAnalysis(vmsInstance.isMilkCellAnalysis());
        instance.setContractStartDate(TemporalUtils.asDate(vmsInstance.getContractStartDate()));
        instance.setContractEndDate(TemporalUtils.asDate(vmsInstance.getContractEndDate()));
        instance.setAgreedFirstServiceDate(TemporalUtils.asDate(vmsInstance.getAgreedFirstServiceDate()));
        if (vmsInstance.getAgreedFirstVisitType() != null) {
            instance.setAgreedFirstVisitTypeId(vmsInstance.getAgreedFirstVisitType().getTypeId());
        } else {
            instance.setAgreedFirstVisitTypeId(null);
        }
        instance.setLastKnownServiceDate(TemporalUtils.asDate(vmsInstance.getLastKnownServiceDate()));
        instance.setContractSigned(vmsInstance.isContractSigned());
        instance.setContractSignDate(TemporalUtils.asDate(vmsInstance.getContractSignDate()));
        instance.setInitialPumpRunningHours(vmsInstance.getInitialPumpRunningHours());
        instance.setInitialCompressorRunningHours(vmsInstance.getInitialCompressorRunningHours());
        instance.setPublicNotes(vmsInstance.getPublicNotes());
        instance.setPersonalNotes(vmsInstance.getPersonalNotes());
        for (VisitModel visitModel : vmsInstance.getVisits()) {
            fillVisit(calculationResult, visitModel);
            if (calculationResult.isErrorsFound()) {
                return;
            }
        }
        // The support contract id is null both when no type is set and when the type has no id
        // yet.
        VmsSupportContractType supportContractType = vmsInstance.getSupportContractType();
        if (supportContractType != null) {
            if (supportContractType.getId() != null) {
                instance.setSupportContractTypeId(supportContractType.getId());
            } else {
                instance.setSupportContractTypeId(null);
            }
        } else {
            instance.setSupportContractTypeId(null);
        }
        instance.setYearlySupportFee(vmsInstance.getYearlySupportFee());
        instance.setUseSponges(vmsInstance.isUseSponges());
        instance.setUseHydraulicOil(vmsInstance.isUseHydraulicOil());
        instance.setCleaningRoutineOrdnum(vmsInstance.getCleaningRoutineOrdnum());
        instance.setParentOrdnum(vmsInstance.getParentOrdnum());
        instance.setParentReducedTestDate(TemporalUtils.asDate(vmsInstance.getParentReducedTestDate()));
        instance.setParentFullTestDate(TemporalUtils.asDate(vmsInstance.getParentFullTestDate()));
        instance.setHerdNavigatorInstallationDate(TemporalUtils.asDate(vmsInstance.getHerdNavigatorInstallationDate()));
        instance.setDeviceId(vmsInstance.getDeviceId());
        instance.setSkippedFirstHydraulicOilVisit(vmsInstance.isSkippedFirstHydraulicOilVisit());
        instance.setTransferIncompleteTasks(vmsInstance.isTransferIncompleteTasks());
        instance.setLiquidDispenser(vmsInstance.isLiquidDispenser());
    }

    /**
     * Writes one link row per VMS instance attached to the asset, recording the asset's ordnum and
     * subsystem id and its exclude-subsystem choice.
     */
    private void fillAssetVmsInstances(AssetModel asset)
    {
        for (VmsInstanceModel vmsInstance : asset.getVmsInstances()) {
            AssetVmsInstance assetVmsInstance = storedQuotation.addAssetVmsInstance();
            assetVmsInstance.setAssetOrdnum(asset.getAssetOrdnum());
            SubsystemModel subsystem = asset.getSubsystem();
            assetVmsInstance.setSubsystemId(subsystem.getId());
            assetVmsInstance.setVmsInstanceOrdnum(vmsInstance.getOrdnum());
            assetVmsInstance.setExcludeSubSystem(asset.getExcludeSubSystemCheckBox());
        }
    }

    /**
     * Delegates deletion of the stored entity to QuotationService; the model's own state is left
     * untouched.
     */
    @Override
    public void remove() throws ServiceException
    {
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
        quotationService.remove(storedQuotation);
    }

    /**
     * Sums all groups, additional ones included, skipping null sums; DECIMAL64 limits each
     * addition to 16 significant digits with half-even rounding.
     */
    @Override
    public BigDecimal getConsumableSum()
    {
        BigDecimal result = BigDecimal.ZERO;
        for (GroupModel group : groups) {
            BigDecimal sum = group.getConsumableSum();
            if (sum != null) {
                result = result.add(sum, MathContext.DECIMAL64);
            }
        }
        return result;
    }

    @Override
    public BigDecimal getPartSum()
    {
        BigDecimal result = BigDecimal.ZERO;
        for (GroupModel group : groups) {
            BigDecimal sum = group.getPartSum();
            if (sum != null) {
                result = result.add(sum, MathContext.DECIMAL64);
            }
        }
        return result;
    }

    /**
     * This method calculates the Part Discount Sum which is part sum None Additional
     * multiplied by Part Discount percent +  the part discount fixed amount.
     *
     * @return part discount sum
     */
    public BigDecimal getPartDiscountSum()
    {
        // Example: a non-additional part sum of 2000 with a 5 percent discount gives 100, plus a
        // fixed discount of 30 gives 130; a fixed discount of 2500 would exceed 2000 and be capped
        // to 2000. The part sum already includes interest, and reading the discount record creates
        // an empty PARTS record when none exists.
        BigDecimal partDiscountSum = BigDecimal.ZERO;
        BigDecimal partSum = getNonAdditionalPartSum();
        if (partDiscount != null) {
            DiscountInterest discountInterest = getDiscountInterest(DiscountInterestTypeEnum.PARTS);
            partDiscountSum = partSum.multiply(partDiscount, MathContext.DECIMAL64).divide(BigDecimal.valueOf(100), MathContext.DECIMAL64).add(discountInterest.getFixedDiscount(),
                                                                                                                                                MathContext.DECIMAL64);
            // force that the discounted value must be less or equal as the original value
            if (partDiscountSum.compareTo(partSum) > 0) {
                partDiscountSum = partSum;
            }
        }
        return partDiscountSum;
    }

    /**
     * This method calculates the Consumable Discount Sum which is consumable sum None Additional
     * multiplied by Consumable Discount percent +  the consumable discount fixed amount.
     *
     * @return consumable discount sum
     */
    public BigDecimal getConsumableDiscountSum()
    {
        // Same rule as for parts: with a non-additional consumable sum of 400, 10 percent and a
        // fixed 15, the result is 55, capped to 400 at most. Looking up the record may add an
        // empty CONSUMABLES entry to the list.
        BigDecimal consumableDiscountSum = BigDecimal.ZERO;
        BigDecimal consumableSum = getNonAdditionalConsumableSum();
        if (consumableDiscount != null) {
            DiscountInterest discountInterest = getDiscountInterest(DiscountInterestTypeEnum.CONSUMABLES);
            consumableDiscountSum = consumableSum.multiply(consumableDiscount, MathContext.DECIMAL64).divide(BigDecimal.valueOf(100), MathContext.DECIMAL64).add(
                    discountInterest.getFixedDiscount(), MathContext.DECIMAL64);

            // force that the discounted value must be less or equal as the original value
            if (consumableDiscountSum.compareTo(consumableSum) > 0) {
                consumableDiscountSum = consumableSum;
            }
        }
        return consumableDiscountSum;
    }

    /**
     * This method calculates the Labor Discount Sum which is the
     * Labor Sum multiplied by Labor Discount percent + the labor discount
     * fixed amount.
     *
     * @return labor discount sum
     */
    public BigDecimal getLaborDiscountSum()
    {
        // Only laborSum is discounted; fixedLaborFee and mileage are not. Example: laborSum 300 at
        // 10 percent plus a fixed 20 gives 50, and the result is capped at 300.
        BigDecimal laborDiscountSum = BigDecimal.ZERO;
        if (laborDiscount != null) {
            DiscountInterest discountInterest = getDiscountInterest(DiscountInterestTypeEnum.LABOR);
            laborDiscountSum = laborSum.multiply(laborDiscount, MathContext.DECIMAL64).divide(BigDecimal.valueOf(100), MathContext.DECIMAL64).add(discountInterest.getFixedDiscount(),
                                                                                                                                                  MathContext.DECIMAL64);
            // force that the discounted value must be less or equal as the original value
            if (laborDiscountSum.compareTo(laborSum) > 0) {
                laborDiscountSum = laborSum;
            }
        }
        return laborDiscountSum;
    }

    /**
     * This method calculates the Discount Sum which is part discount sum +
     * consumable discount sum + labor discount sum + additional_article discount_sum.
     *
     * @return discount sum
     */
    public BigDecimal getDiscountSum()
    {
        // Each part adds with 16-digit precision; the additional article discount comes from the
        // groups rather than from a stored percentage.
        BigDecimal result = BigDecimal.ZERO;
        result = result.add(getPartDiscountSum(), MathContext.DECIMAL64);
        result = result.add(getConsumableDiscountSum(), MathContext.DECIMAL64);
        result = result.add(getLaborDiscountSum(), MathContext.DECIMAL64);
        result = result.add(getAdditionalArticlesDiscountSum(), MathContext.DECIMAL64);
        return result;
    }

    /**
     * This method calculates the Total Sum before discount which is the
     * Groups total sum + Labor sum + fixed labor fee.
     *
     * @return total sum before discount
     */
    public BigDecimal getTotalSumWithoutDiscount()
    {
        // Includes every group, additional ones too, at their totals without discount, plus
        // laborSum and fixedLaborFee; mileage and interest are not added here.
        BigDecimal result = BigDecimal.ZERO;
        for (GroupModel group : groups) {
            BigDecimal sum = group.getTotalSum(false);
            if (sum != null) {
                result = result.add(sum, MathContext.DECIMAL64);
            }
        }
        if (laborSum != null) {
            result = result.add(laborSum, MathContext.DECIMAL64);
        }
        if (fixedLaborFee != null) {
            result = result.add(fixedLaborFee, MathContext.DECIMAL64);
        }
        return result;
    }

    /**
     * This method calculates the total labor sum of the Quotation.
     *
     * @return labor total sum
     */
    public BigDecimal getLaborTotalSum()
    {
        // Adds mileage on top of laborSum and fixedLaborFee, each skipped when null; no discount
        // is applied.
        BigDecimal result = BigDecimal.ZERO;
        if (laborSum != null) {
            result = result.add(laborSum, MathContext.DECIMAL64);
        }
        if (fixedLaborFee != null) {
            result = result.add(fixedLaborFee, MathContext.DECIMAL64);
        }
        if (laborMileage != null) {
            result = result.add(laborMileage, MathContext.DECIMAL64);
        }
        return result;
    }

    /**
     * This method calculates the total additional consumable sum of
     * all Quotation Groups.
     *
     * @return sum
     */
    @Override
    public BigDecimal getAdditionalConsumableSum()
    {
        // A group of grouping type 4 counts with its whole consumable sum, while other groups
        // contribute only their additional consumable sum.
        BigDecimal sum = BigDecimal.ZERO;
        for (GroupModel group : groups) {
            if (group.getGroupingType().equals(4)) {
                sum = sum.add(group.getConsumableSum(), MathContext.DECIMAL64);
            } else {
                if (group.getAdditionalConsumableSum() != null) {
                    sum = sum.add(group.getAdditionalConsumableSum(), MathContext.DECIMAL64);
                }
            }
        }
        return sum;
    }

    /**
     * This method calculates the total additional part sum of all
     * Quotation Groups.
     *
     * @return sum
     */
    @Override
    public BigDecimal getAdditionalPartSum()
    {
        // Same split as for consumables: grouping type 4 counts with its whole part sum, other
        // groups only with their additional parts.
        BigDecimal sum = BigDecimal.ZERO;
        for (GroupModel group : groups) {
            if (group.getGroupingType().equals(4)) {
                sum = sum.add(group.getPartSum(), MathContext.DECIMAL64);
            } else {
                if (group.getAdditionalPartSum() != null) {
                    sum = sum.add(group.getAdditionalPartSum(), MathContext.DECIMAL64);
                }
            }
        }
        return sum;
    }

    @Override
    public BigDecimal getAdditionalConsumablesDiscountSum()
    {
        // Adds each group's additional consumable discount, with no null check on the group value.
        BigDecimal discountSum = BigDecimal.ZERO;
        for (GroupModel group : groups) {
            discountSum = discountSum.add(group.getAdditionalConsumablesDiscountSum(), MathContext.DECIMAL64);
        }
        return discountSum;
    }

    @Override
    public BigDecimal getAdditionalPartsDiscountSum()
    {
        BigDecimal discountSum = BigDecimal.ZERO;
        for (GroupModel group : groups) {
            discountSum = discountSum.add(group.getAdditionalPartsDiscountSum(), MathContext.DECIMAL64);
        }
        return discountSum;
    }

    @Override
    public BigDecimal getAdditionalArticlesDiscountSum()
    {
        // Sums the groups' additional discounts; getDiscountSum and getTotalSum both use this
        // figure.
        BigDecimal discountSum = BigDecimal.ZERO;
        for (GroupModel group : groups) {
            discountSum = discountSum.add(group.getAdditionalDiscountSum(), MathContext.DECIMAL64);
        }
        return discountSum;
    }

    /**
     * This method calculates the total advisory technical sum of Quotation
     */
    @Override
    public BigDecimal getAdvisoryTechnicalServicesSum()
    {
        // Zero here; subclasses with advisory services override it.
        return BigDecimal.ZERO;
    }

    /**
     * This method calculates the total advisory contract sum of Quotation
     */
    @Override
    public BigDecimal getAdvisoryContractServicesSum()
    {
        // Zero here; subclasses with advisory contracts override it.
        return BigDecimal.ZERO;
    }

    /**
     * This method calculates the total digital services sum of Quotation
     */
    @Override
    public BigDecimal getDigitalServicesSum()
    {
        // Zero here; subclasses with digital services override it.
        return BigDecimal.ZERO;
    }

    /**
     * This method calculates the total additional sum of all
     * Quotation Groups.
     *
     * @return sum
     */
    @Override
    public BigDecimal getAdditionalTotalSum()
    {
        // Combines both additional figures: whole sums for grouping type 4 and additional parts
        // plus consumables for the rest, without null checks on the group values.
        BigDecimal sum = BigDecimal.ZERO;
        for (GroupModel group : groups) {
            if (group.getGroupingType().equals(4)) {
                sum = sum.add((group.getConsumableSum().add(group.getPartSum(), MathContext.DECIMAL64)), MathContext.DECIMAL64);
            } else {
                sum = sum.add(group.getAdditionalPartSum(), MathContext.DECIMAL64);
                sum = sum.add(group.getAdditionalConsumableSum(), MathContext.DECIMAL64);
            }
        }
        return sum;
    }

    /**
     * This method calculates the total consumable sum of all
     * Quotation Groups with interest applied. Ignores groups of grouping types 4, 9 and 10.
     *
     * @return sum
     */
    @Override
    public BigDecimal getNonAdditionalConsumableSum()
    {
        // Groups of types 4, 9 and 10 are left out, null sums skipped, and the calculator then
        // applies consumable interest, so calculator must be set. The percentage discount is
        // computed on this interest-inclusive figure.
        BigDecimal result = BigDecimal.ZERO;
        for (GroupModel group : groups) {
            Integer groupingType = group.getGroupingType();
            if (!groupingType.equals(4) && !groupingType.equals(9) && !groupingType.equals(10)) {
                BigDecimal sum = group.getConsumableSum();
                if (sum != null) {
                    result = result.add(sum, MathContext.DECIMAL64);
                }
            }
        }

        result = calculator.calculateSumWithInterest(DiscountInterestTypeEnum.CONSUMABLES, result);
        return result;
    }

    /**
     * This method calculates the total part sum of all
     * Quotation Groups with interest applied. Ignores groups of grouping types 4, 9 and 10.
     *
     * @return sum
     */
    @Override
    public BigDecimal getNonAdditionalPartSum()
    {
        // Same exclusions as the consumable variant, with part interest applied through the
        // calculator.
        BigDecimal result = BigDecimal.ZERO;
        for (GroupModel group : groups) {
            Integer groupingType = group.getGroupingType();
            if (!groupingType.equals(4) && !groupingType.equals(9) && !groupingType.equals(10)) {
                BigDecimal sum = group.getPartSum();
                if (sum != null) {
                    result = result.add(sum, MathContext.DECIMAL64);
                }
            }
        }
        result = calculator.calculateSumWithInterest(DiscountInterestTypeEnum.PARTS, result);
        return result;
    }

    /**
     * Calculates the group total sum of all non additional groups
     *
     * @return total sum of all non additional groups
     */
    protected BigDecimal calculateGroupTotalSum()
    {
        // Excludes only grouping type 4; groups of types 9 and 10 still count here.
        BigDecimal result = BigDecimal.ZERO;
        for (GroupModel group : groups) {
            if (!group.getGroupingType().equals(4)) {
                BigDecimal sum = group.getTotalSum(false);
                if (sum != null) {
                    result = result.add(sum, MathContext.DECIMAL64);
                }
            }
        }

        return result;
    }

    @Override
    public BigDecimal getTotalSum()
    {
        // Total = non-type-4 group totals + interest on parts and consumables + laborSum +
        // fixedLaborFee + mileage - the three discounts + type-4 group totals and other groups'
        // additional sums - additional article discounts. Example: 1000 + 30 interest + 280 labor
        // items - 100 discounts + 340 additional - 15 = 1535.
        BigDecimal result = calculateGroupTotalSum();
        // Only the interest portion, derived by the calculator from the interest-inclusive sums,
        // is added, since the group totals already hold the base amounts.
        result = result.add(calculator.calculateInterestFromSumWithInterest(DiscountInterestTypeEnum.PARTS, getNonAdditionalPartSum()))
                .add(calculator.calculateInterestFromSumWithInterest(DiscountInterestTypeEnum.CONSUMABLES, getNonAdditionalConsumableSum()));
        if (laborSum != null) {
            result = result.add(laborSum, MathContext.DECIMAL64);
        }
        if (fixedLaborFee != null) {
            result = result.add(fixedLaborFee, MathContext.DECIMAL64);
        }
        if (laborMileage != null) {
            result = result.add(laborMileage, MathContext.DECIMAL64);
        }
        // Each discount is subtracted only when its percentage is set; getPartDiscountSum
        // recomputes the non-additional part sum internally.
        if (partDiscount != null) {
            result = result.subtract(getPartDiscountSum(), MathContext.DECIMAL64);
        }
        if (consumableDiscount != null) {
            result = result.subtract(getConsumableDiscountSum(), MathContext.DECIMAL64);
        }
        if (laborDiscount != null) {
            result = result.subtract(getLaborDiscountSum(), MathContext.DECIMAL64);
        }
        for (GroupModel group : groups) {
            if (group.getGroupingType().equals(4)) {
                BigDecimal sum = group.getTotalSum(false);
                if (sum != null) {
                    result = result.add(sum, MathContext.DECIMAL64);
                }
            } else {
                if (group.getAdditionalPartSum() != null) {
                    result = result.add(group.getAdditionalPartSum(), MathContext.DECIMAL64);
                }
                if (group.getAdditionalConsumableSum() != null) {
                    result = result.add(group.getAdditionalConsumableSum(), MathContext.DECIMAL64);
                }
            }
        }
        result = result.subtract(getAdditionalArticlesDiscountSum(), MathContext.DECIMAL64);
        // Stored so copyFields can write the latest total on the next save.
        totalSum = result;
        return result;
    }

    @Override
    public AssetModel findComponentAssetBySubsystemName(String subsystemName)
    {
        // Resolves the name to an id and looks for asset ordnum 0 only.
        Long subsystemId = Utils.getInstanceId(subsystemName);
        return findComponentAsset(subsystemId, 0);
    }
    
    /**
     * Returns every asset with this subsystem id from the first tree node that has any, searching
     * groups and sections in order; an empty list means none.
     */
    @Override
    public List<AssetModel> findComponentAsset(final Long subsystemId) 
    {
        for (GroupModel group : groups) {
            for (SubsystemTreeSection section : group.getSubsystemTreeSections()) {
                List<AssetModel> foundAssets = findComponentAssetInSubsystem(section.getRoot(), subsystemId);
                if (!foundAssets.isEmpty()) {
                    return foundAssets;
                }
            }
        }
            
        return new ArrayList<>();
    }
    
    @Override
    public AssetModel findComponentAsset(Long subsystemId, Integer assetOrdnum)
    {
        // Depth-first across groups, then sections, returning the first asset with this subsystem
        // id and ordnum, or null.
        AssetModel foundAsset = null;
        for (GroupModel group : groups) {
            for (SubsystemTreeSection section : group.getSubsystemTreeSections()) {
                foundAsset = findComponentAssetInSubsystem(section.getRoot(), subsystemId, assetOrdnum);
                if (foundAsset != null) {
                    return foundAsset;
                }
            }
        }
        return foundAsset;
    }

    @Override
    public AssetModel findComponentAsset(Long groupId, final Long subsystemId, final Integer assetOrdnum)
    {
        // Same search, limited to the group with the given id; a null groupId throws when
        // compared.
        AssetModel foundAsset = null;
        for (GroupModel groupModel : groups) {
            if (groupId.equals(groupModel.getId())) {
                for (SubsystemTreeSection section : groupModel.getSubsystemTreeSections()) {
                    foundAsset = findComponentAssetModelInSubsystemAndGroup(section.getRoot(), groupId, subsystemId, assetOrdnum);
                    if (foundAsset != null) {
                        return foundAsset;
                    }
                }
            }
        }
        return foundAsset;
    }
    
    /**
     * Checks the node's own assets before descending into its children.
     */
    private AssetModel findComponentAssetInSubsystem(SubsystemTreeNode subsystemTreeNode, Long subsystemId, Integer assetOrdnum)
    {
        for (AssetModel asset : subsystemTreeNode.getSubsystem().getAssets()) {
            if (subsystemId.equals(asset.getSubsystem().getId()) && assetOrdnum.equals(asset.getAssetOrdnum())) {
                return asset;
            }
        }
        return findComponentAssetInSubsystemChildren(subsystemTreeNode, subsystemId, assetOrdnum);
    }

    private AssetModel findComponentAssetInSubsystemChildren(SubsystemTreeNode subsystemTreeNode, Long subsystemId,
            Integer assetOrdnum)
    {
        // Stops at the first child subtree that contains a match.
        AssetModel foundAsset = null;
        for(SubsystemTreeNode childSubsystemTreeNode : subsystemTreeNode.getChildren()) {
            foundAsset = findComponentAssetInSubsystem(childSubsystemTreeNode, subsystemId, assetOrdnum);
            if (foundAsset != null) {
                break;
            }
        }
        return foundAsset;
    }

    private List<AssetModel> findComponentAssetInSubsystem(SubsystemTreeNode subsystemTreeNode, Long subsystemId)
    {
        // Collects all matching assets of one node; only when the node has none does the search
        // move down to the children.
        List<AssetModel> assetModels = subsystemTreeNode.getSubsystem().getAssets().stream()
                .filter(assetModel -> subsystemId.equals(assetModel.getSubsystem().getId()))
                .collect(Collectors.toList());
        if (!assetModels.isEmpty()) {
            return assetModels;
        }
        return findComponentAssetInSubsystemChildren(subsystemTreeNode, subsystemId);
    }

    private List<AssetModel> findComponentAssetInSubsystemChildren(SubsystemTreeNode subsystemTreeNode, Long subsystemId)
    {
        for(SubsystemTreeNode childSubsystemTreeNode : subsystemTreeNode.getChildren()) {
            List<AssetModel> foundAssets = findComponentAssetInSubsystem(childSubsystemTreeNode, subsystemId);
            if (!foundAssets.isEmpty()) {
                return foundAssets;
            }
        }
        return new ArrayList<>();
    }

    @Override
    public SubsystemModel findSubsystemInGroup(String subsystemName, GroupModel group)
    {
        // The name resolves to an id; the lookup then depends on subsystemsMap having been filled
        // for this group.
        Long subsystemId = Utils.getInstanceId(subsystemName);
        return subsystemsMap.get(new GroupSubsystemLink(group.getId(), subsystemId));
    }

    @Override
    public SubsystemModel findSubsystemInGroup(Long subSystemId, Long groupId)
    {
        return subsystemsMap.get(new GroupSubsystemLink(groupId, subSystemId));
    }

    /**
     * Also compares the asset's own group id, so assets reached through another group's tree do
     * not match.
     */
    private AssetModel findComponentAssetModelInSubsystemAndGroup(SubsystemTreeNode subsystemTreeNode, Long groupId, Long subsystemId,
            Integer assetOrdnum)
    {
        for (AssetModel asset : subsystemTreeNode.getSubsystem().getAssets()) {
            if (groupId.equals(asset.getGroup().getId())
                    && subsystemId.equals(asset.getSubsystem().getId())
                    && assetOrdnum.equals(asset.getAssetOrdnum())) {
                return asset;
            }
        }
        return findComponentAssetModelInSubsystemAndGroupChildren(subsystemTreeNode, groupId, subsystemId, assetOrdnum);
    }
    
    private AssetModel findComponentAssetModelInSubsystemAndGroupChildren(SubsystemTreeNode subsystemTreeNode, Long groupId,
            Long subsystemId, Integer assetOrdnum)
    {
        AssetModel foundAsset = null;
        for(SubsystemTreeNode childSubsystemTreeNode : subsystemTreeNode.getChildren()) {
            foundAsset = findComponentAssetModelInSubsystemAndGroup(childSubsystemTreeNode, groupId, subsystemId, assetOrdnum);
            if (foundAsset != null) {
                break;
            }
        }
        return foundAsset;
    }

    @Override
    public AssetModel findNonAdditionalComponentAsset(Long groupId, final Long subsystemId, final Integer assetOrdnum)
    {
        // Like findComponentAsset with a group, but additional assets are skipped.
        AssetModel foundAsset = null;
        for (GroupModel group : groups) {
            if (groupId.equals(group.getId())) {
                for (SubsystemTreeSection section : group.getSubsystemTreeSections()) {
                    foundAsset = findNonAdditionalComponentAssetInSubsystemAndGroup(section.getRoot(), groupId, subsystemId, assetOrdnum);
                    if (foundAsset != null) {
                        return foundAsset;
                    }
                }
            }
        }
        return foundAsset;
    }

    @Override
    public List<AssetModel> findNonAdditionalComponentAssets(final Long groupId, final Long subsystemId,
            final Integer assetOrdnum)
    {
        for (GroupModel group : groups) {
            if (groupId.equals(group.getId())) {
                for (SubsystemTreeSection section : group.getSubsystemTreeSections()) {
                    List<AssetModel> foundAssets = findNonAdditionalComponentAssetsInSubsystemAndGroup(section.getRoot(), groupId,
                            subsystemId, assetOrdnum);
                    if (!CollectionUtils.isEmpty(foundAssets)) {
                        return foundAssets;
                    }
                }
            }
        }
        // Returns null, not an empty list, when no group section yields a match.
        return null;
    }

    private AssetModel findNonAdditionalComponentAssetInSubsystemAndGroup(SubsystemTreeNode subsystemTreeNode, Long groupId,
            Long subsystemId, Integer assetOrdnum)
    {
        for (AssetModel asset : subsystemTreeNode.getSubsystem().getAssets()) {
            if (groupId.equals(asset.getGroup().getId())
                    && subsystemId.equals(asset.getSubsystem().getId())
                    && assetOrdnum.equals(asset.getAssetOrdnum())
                    && !asset.isAdditional()) {
                return asset;
            }
        }
        return findNonAdditionalComponentAssetInSubsystemAndGroupChildren(subsystemTreeNode, groupId, subsystemId, assetOrdnum);
    }

    private List<AssetModel> findNonAdditionalComponentAssetsInSubsystemAndGroup(SubsystemTreeNode subsystemTreeNode,
            final Long groupId, final Long subsystemId, final Integer assetOrdnum)
    {
        // All matching assets of the node are returned together; an empty result moves the search
        // to the children.
        List<AssetModel> foundAssets = subsystemTreeNode.getSubsystem().getAssets().stream()
                .filter(assetModel -> isNonAdditionalComponentAssetsInSubsystemAndGroup(assetModel, groupId, subsystemId, assetOrdnum))
                .collect(Collectors.toList());
        return foundAssets.isEmpty() ? findNonAdditionalComponentAssetsInSubsystemAndGroupChildren(subsystemTreeNode, groupId, subsystemId,
                assetOrdnum) : foundAssets;
    }

    private boolean isNonAdditionalComponentAssetsInSubsystemAndGroup(AssetModel assetModel,
            final Long groupId, final Long subsystemId, final Integer assetOrdnum)
    {
        Integer currentAssetOrdnum = assetModel.getAssetOrdnum();
        // Matches the asset with the requested ordnum, and also any asset whose ordnum is above
        // BASIC_ASSET_ORDNUM and whose parent ordnum is the requested one; additional assets never
        // match. With BASIC_ASSET_ORDNUM as B, asking for ordnum B also returns an asset numbered
        // B+1 whose parent ordnum is B.
        return groupId.equals(assetModel.getGroup().getId())
                && subsystemId.equals(assetModel.getSubsystem().getId())
                && (assetOrdnum.equals(currentAssetOrdnum) || (currentAssetOrdnum > Constants.BASIC_ASSET_ORDNUM && assetModel.getParentAssetOrdnum().equals(assetOrdnum)))
                && !assetModel.isAdditional();
    }

    private AssetModel findNonAdditionalComponentAssetInSubsystemAndGroupChildren(SubsystemTreeNode subsystemTreeNode, Long groupId,
            Long subsystemId, Integer assetOrdnum)
    {
        AssetModel foundAsset = null;
        for(SubsystemTreeNode childSubsystemTreeNode : subsystemTreeNode.getChildren()) {
            foundAsset = findNonAdditionalComponentAssetInSubsystemAndGroup(childSubsystemTreeNode, groupId, subsystemId, assetOrdnum);
            if (foundAsset != null) {
                break;
            }
        }
        return foundAsset;
    }

    private List<AssetModel> findNonAdditionalComponentAssetsInSubsystemAndGroupChildren(SubsystemTreeNode subsystemTreeNode, Long groupId,
            Long subsystemId, Integer assetOrdnum)
    {
        for(SubsystemTreeNode childSubsystemTreeNode : subsystemTreeNode.getChildren()) {
            List<AssetModel> foundAssets = findNonAdditionalComponentAssetsInSubsystemAndGroup(childSubsystemTreeNode, groupId,
                    subsystemId, assetOrdnum);
            if (!CollectionUtils.isEmpty(foundAssets)) {
                return foundAssets;
            }
        }
        return new ArrayList<>();
    }

    @Override
    public AssetModel findNonAdditionalComponentAssetByGroupAndComponentId(Long groupingId, Long componentId)
    {
        // Always null in this class.
        return null;
    }

    @Override
    public AssetModel findNonAdditionalConsumableAssetByConsumableType(final Long consumableTypeId)
    {
        // Returns the first non-additional consumable of the given type, scanning groups in order;
        // consumables without a type are skipped.
        for (GroupModel group : groups) {
            for (AssetModel asset : group.getConsumables()) {
                if (asset.getConsumableType() != null && asset.getConsumableType().getConsumableTypeId().equals(consumableTypeId) && !asset.isAdditional()) {
                    return asset;
                }
            }
        }
        return null;
    }

    @Override
    public String getFullDetails()
    {
        // Joins the model's summary with parameters, groups, detergents, dosages, the plan's
        // details and the entity's own details.
        StringBuilder sb = new StringBuilder(1024);
        sb.append(this).append(parameterString()).append(groupString()).append(detergentString()).append(dosageString());
        if (maintenancePlan != null) {
            sb.append(maintenancePlan.getFullDetails());
        }
        sb.append("\nStored quotation details:\n").append(storedQuotation.getFullDetails());
        return sb.toString();
    }

    protected String parameterString()
    {
        // Entries are joined with a separator only between them, so no separator trails the last
        // one; a null entry prints as #NULL#.
        String separator = "\n-- ";

        StringBuilder sb = new StringBuilder(256);
        sb.append("\nQuotation Parameters:");

        for (Iterator<Map.Entry<Long, ParameterModel>> it = parameters.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, ParameterModel> entry = it.next();
            ParameterModel parameter = entry.getValue();
            sb.append(parameter != null ? parameter : "#NULL#");
            if (it.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    protected String groupString()
    {
        String separator = "\n-- ";

        StringBuilder sb = new StringBuilder(256);
        sb.append("\nQuotation Groups:");
        for (Iterator<GroupModel> it = groups.iterator(); it.hasNext(); ) {
            GroupModel group = it.next();
            sb.append(group != null ? group.getFullDetails() : "#NULL#");
            if (it.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    protected String dosageString()
    {
        String separator = "\n-- ";

        StringBuilder sb = new StringBuilder(256);
        sb.append("\nQuotation Detergent Dosages:");
        for (Iterator<Dosage> it = dosages.iterator(); it.hasNext(); ) {
            Dosage dosage = it.next();
            sb.append(dosage != null ? dosage : "#NULL#");
            if (it.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    protected String detergentString()
    {
        String separator = "\n-- ";

        StringBuilder sb = new StringBuilder(256);
        sb.append("\nQuotation Detergents:");
        for (Iterator<QuotationDetergent> it = detergents.iterator(); it.hasNext(); ) {
            QuotationDetergent detergent = it.next();
            sb.append(detergent != null ? detergent : "#NULL#");
            if (it.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    @Override
    public String getQuotationDetails()
    {
        StringBuilder sb = new StringBuilder(256);
        sb.append(this).append(parameterString()).append(groupString());
        return sb.toString();
    }

    @Override
    public final Map<Long, GroupModel> getGroupsMap()
    {
        return groupsMap;
    }

    @Override
    public final Map<GroupSubsystemLink, SubsystemModel> getSubsystemsMap()
    {
        return subsystemsMap;
    }

    /**
     * Moves assets from the previous default date to the new one, including assets with no date,
     * as described in setPlantInstallationDate.
     */
    private void changeAssetsInstallationDate(LocalDate previousDate, LocalDate newDate)
    {
        for (Map.Entry<SubsystemModel, List<AssetModel>> entry : assets.entrySet()) {
            List<AssetModel> subsystemAssets = entry.getValue();
            for (AssetModel asset : subsystemAssets) {
                if (asset.getInstallationDate() == null || asset.getInstallationDate().equals(previousDate)) {
                    asset.setInstallationDate(newDate);
                }
            }
        }
    }
    
    @Override
    public String getSystemInstanceName()
    {
        // Returns null when no system or no system id is set.
        if (getSystem() != null && getSystem().getSystemId() != null) {
            return Utils.getSystemInstanceName(getSystem().getSystemId());
        }
        return null;
    }
    
    @Override
    public final List<AdditionalArticleModel> getAdditionalArticles()
    {
        return additionalArticles;
    }

    @Override
    public final List<AdditionalArticleModel> getAdditionalArticles(GroupModel group)
    {
        // A null group selects the quotation-level articles; otherwise articles whose group id
        // equals the given group's id are returned, in list order, in a new list.
        List<AdditionalArticleModel> additionalArticlesList = new ArrayList<>();
        for (AdditionalArticleModel additionalArticle : additionalArticles) {
            if (group == null && additionalArticle.getGroup() == null) {
                additionalArticlesList.add(additionalArticle);
            } else if (group != null && additionalArticle.getGroup() != null && ObjectUtils.isEqual(group.getId(), additionalArticle.getGroup().getId())) {
                additionalArticlesList.add(additionalArticle);
            }
        }
        return additionalArticlesList;
    }

    @Override
    public final BigDecimal getFixedLaborFee()
    {
        return fixedLaborFee;
    }

    @Override
    public final void setFixedLaborFee(BigDecimal fixedLaborFee)
    {
        this.fixedLaborFee = fixedLaborFee;
    }

    @Override
    public final boolean isShowPartDiscount()
    {
        return showPartDiscount;
    }

    @Override
    public final void setShowPartDiscount(boolean showPartDiscount)
    {
        this.showPartDiscount = showPartDiscount;
    }

    @Override
    public final boolean isShowConsumableDiscount()
    {
        return showConsumableDiscount;
    }

    @Override
    public final void setShowConsumableDiscount(boolean showConsumableDiscount)
    {
        this.showConsumableDiscount = showConsumableDiscount;
    }

    @Override
    public final boolean isShowLaborDiscount()
    {
        return showLaborDiscount;
    }

    @Override
    public final void setShowLaborDiscount(boolean showLaborDiscount)
    {
        this.showLaborDiscount = showLaborDiscount;
    }

    @Override
    public boolean isPartDealerFlag()
    {
        return partDealerFlag;
    }

    @Override
    public void setPartDealerFlag(boolean partDealerFlag)
    {
        this.partDealerFlag = partDealerFlag;
    }

    @Override
    public boolean isConsumableDealerFlag()
    {
        return consumableDealerFlag;
    }

    @Override
    public void setConsumableDealerFlag(boolean consumableDealerFlag)
    {
        this.consumableDealerFlag = consumableDealerFlag;
    }

    @Override
    public boolean isLaborDealerFlag()
    {
        return laborDealerFlag;
    }

    @Override
    public void setLaborDealerFlag(boolean laborDealerFlag)
    {
        this.laborDealerFlag = laborDealerFlag;
    }

    public final boolean isUseBraladorTermsOfService()
    {
        return useBraladorTermsOfService;
    }

    public final void setUseBraladorTermsOfService(boolean useBraladorTermsOfService)
    {
        this.useBraladorTermsOfService = useBraladorTermsOfService;
    }

    public String getSerialNumber()
    {
        return this.serialNumber;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public final String getUpdatedBy()
    {
        return updatedBy;
    }

    public final void setUpdatedBy(String updatedBy)
    {
        this.updatedBy = updatedBy;
    }

    public Integer getInstallationType()
    {
        return this.installationType;
    }

    public void setInstallationType(Integer installationType)
    {
        this.installationType = installationType;
    }

    public BigDecimal getLaborMileage()
    {
        return laborMileage;
    }

    @Override
    public void setLaborMileage(BigDecimal mileage)
    {
        laborMileage = mileage;
    }

    @Override
    public BigDecimal getLaborTravelCost()
    {
        return laborTravelCost;
    }

    @Override
    public void setLaborTravelCost(BigDecimal laborTravelCost)
    {
        this.laborTravelCost = laborTravelCost;
    }

    @Override
    public BigDecimal getLaborTravelDistance()
    {
        return laborTravelDistance;
    }

    @Override
    public void setLaborTravelDistance(BigDecimal laborTravelDistance)
    {
        this.laborTravelDistance = laborTravelDistance;
    }

    @Override
    public AbstractSupportContractType getSupportContractType()
    {
        return this.supportContractType;
    }

    @Override
    public void setSupportContractType(AbstractSupportContractType supportContractType)
    {
        this.supportContractType = supportContractType;
    }

    @Override
    public BigDecimal getYearlySupportFee()
    {
        return this.yearlySupportFee;
    }

    @Override
    public void setYearlySupportFee(BigDecimal yearlySupportFee)
    {
        this.yearlySupportFee = yearlySupportFee;
    }

    @Override
    public Long getOriginalContractQuotationId()
    {
        return originalContractQuotationId;
    }

    @Override
    public void setOriginalContractQuotationId(Long originalContractQuotationId)
    {
        this.originalContractQuotationId = originalContractQuotationId;
    }

    @Override
    public Long getRenewalContractQuotationId()
    {
        return renewalContractQuotationId;
    }

    @Override
    public void setRenewalContractQuotationId(Long renewalContractQuotationId)
    {
        this.renewalContractQuotationId = renewalContractQuotationId;
    }

    @Override
    public Integer getRunningHours()
    {
        return runningHours;
    }

    @Override
    public void setRunningHours(Integer runningHours)
    {
        this.runningHours = runningHours;
    }

    @Override
    public String getSystemReferenceNumber()
    {
        return systemReferenceNumber;
    }

    @Override
    public void setSystemReferenceNumber(String systemReferenceNumber)
    {
        this.systemReferenceNumber = systemReferenceNumber;
    }

    @Override
    public Integer getAmendmentCount()
    {
        return amendmentCount;
    }

    @Override
    public void setAmendmentCount(Integer amendmentCount)
    {
        this.amendmentCount = amendmentCount;
    }

    @Override
    public LocalDate getLatestAmendmentDate()
    {
        return latestAmendmentDate;
    }

    @Override
    public void setLatestAmendmentDate(LocalDate latestAmendmentDate)
    {
        this.latestAmendmentDate = latestAmendmentDate;
    }

    @Override
    public boolean isPreWcf()
    {
        return preWcf;
    }

    @Override
    public void setPreWcf(boolean preWcf)
    {
        this.preWcf = preWcf;
    }

    @Override
    public boolean isTransferIncompleteTasks()
    {
        return transferIncompleteTasks;
    }

    @Override
    public void setTransferIncompleteTasks(boolean transferIncompleteTasks)
    {
        this.transferIncompleteTasks = transferIncompleteTasks;
    }

    @Override
    public Integer getUserSupplierId()
    {
        return userSupplierId;
    }

    @Override
    public void setUserSupplierId(Integer userSupplierId)
    {
        this.userSupplierId = userSupplierId;
    }

    @Override
    public String getUploadContractFileName()
    {
        return uploadContractFileName;
    }

    @Override
    public void setUploadContractFileName(String uploadContractFileName)
    {
        this.uploadContractFileName = uploadContractFileName;
    }

    @Override
    public Boolean getUseCartridgeSmtKit()
    {
        return useCartridgeSmtKit;
    }

    @Override
    public void setUseCartridgeSmtKit(Boolean useCartridgeSmtKit)
    {
        this.useCartridgeSmtKit = useCartridgeSmtKit;
    }

    @Override
    public Boolean getUseCartridgeDeliveryFirst()
    {
        return useCartridgeDeliveryFirst;
    }

    @Override
    public void setUseCartridgeDeliveryFirst(Boolean useCartridgeDeliveryFirst)
    {
        this.useCartridgeDeliveryFirst = useCartridgeDeliveryFirst;
    }

    @Override
    public final QuotationDetergent addDetergent(Detergent detergent)
    {
        QuotationDetergent quo2det = new QuotationDetergent(detergent);
        quo2det.setParentQuotation(storedQuotation);
        detergents.add(quo2det);
        return quo2det;
    }

    @Override
    public final void removeDetergent(QuotationDetergent rec)
    {
        detergents.remove(rec);
    }

    @Override
    public final Dosage addDosage()
    {
        Dosage dosage = new Dosage();
        dosage.setParentQuotation(storedQuotation);
        dosages.add(dosage);
        return dosage;
    }

    @Override
    public final void removeDosage(Dosage dosage)
    {
        dosages.remove(dosage);
    }

    @Override
    public final LocalDate getFirstDeliveryStartDate()
    {
        // Example: a contract starting on day 31 of a month gives day 1 of the same month; null
        // when no start date is set.
        return contractStartDate == null ? null : contractStartDate.minusDays(30);
    }

    @Override
    public void reloadDetails(List<Grouping> groupings)
    {
        // Forces the full load path, so consumables, VMS instances, visits and prices are rebuilt
        // from the stored entity.
        partiallyLoaded = true;
        fillDetails(groupings);
    }

    @Override
    public final List<VmsInstanceModel> getVmsInstances()
    {
        return vmsInstances;
    }

    @Override
    public final VmsInstanceModel addVmsInstance(int cleaningCycleCount)
    {
        // The new ordnum is the current count, so with three instances the next one gets ordnum 3;
        // defaults come from VmsInstanceModel and the contract starts today.
        Integer ordnum = vmsInstances.size();
        VmsInstanceModel vmsInstance = new VmsInstanceModel(this, ordnum);
        vmsInstance.setMilkingSessionsCountPerCow(VmsInstanceModel.DEFAULT_MILKING_SESSIONS_COUNT_PER_COW);
        vmsInstance.setCleaningSessionsCount(VmsInstanceModel.DEFAULT_DAILY_CLEANING_SESSIONS);
        vmsInstance.setContractStartDate(LocalDate.now());
        vmsInstance.setInitialPumpRunningHours(VmsInstanceModel.DEFAULT_PUMP_RUNNING_HOURS);
        vmsInstance.setInitialCompressorRunningHours(VmsInstanceModel.DEFAULT_COMPRESSOR_RUNNING_HOURS);
        vmsInstance.intializeCycleMatrix(cleaningCycleCount);
        vmsInstances.add(vmsInstance);
        return vmsInstance;
    }

    @Override
    public final VmsInstanceModel addVmsInstance(VmsInstanceModel vmsInstance, final Integer copy, int cleaningCycleCount)
    {
        // Builds a new instance that copies the source's settings, options, contract data and
        // notes but not its visits.
        Integer ordnum = vmsInstances.size();
        VmsInstanceModel newVmsInstance = new VmsInstanceModel(this, ordnum);
        newVmsInstance.setVmsModel(vmsInstance.getVmsModel());
        // With a copy number the name gets it in brackets: name "A" with copy 2 becomes "A (2)", a
        // null name becomes "(2)"; without a copy number the name is kept as it is.
        newVmsInstance.setComponentName(getComponentName(vmsInstance, copy));
        newVmsInstance.setPlantStartDate(vmsInstance.getPlantStartDate());
        newVmsInstance.setSerialNumber(vmsInstance.getSerialNumber());
        newVmsInstance.setMilkingSessionsCountPerCow(vmsInstance.getMilkingSessionsCountPerCow());
        newVmsInstance.setCleaningSessionsCount(vmsInstance.getCleaningSessionsCount());
        newVmsInstance.setAndCalculateMilkingCowsCount(vmsInstance.getMilkingCowsCount());
        newVmsInstance.setUseSponges(vmsInstance.isUseSponges());
        newVmsInstance.setUseHydraulicOil(vmsInstance.isUseHydraulicOil());

        // Collects component ids of the selected options; only ids added before
        // installOnlineCellCounterOption are passed to it.
        List<Long> componentIds = new ArrayList<>();

        boolean milkSamplerSelected = vmsInstance.isMilkSampler();
        if (milkSamplerSelected) {
            componentIds.add(Utils.getInstanceId("Component VMSMilkSampler"));
        }
        newVmsInstance.setMilkSampler(milkSamplerSelected);
        newVmsInstance.installOption("Subsystem VMS Milk Sampler", "Component VMSMilkSampler", milkSamplerSelected);

        boolean steamBackFlushSelected = vmsInstance.isSteamBackFlush();
        if (steamBackFlushSelected) {
            componentIds.add(Utils.getInstanceId("Component SteamBackFlush"));
        }
        newVmsInstance.setSteamBackFlush(steamBackFlushSelected);
        newVmsInstance.installOption("Subsystem Steam Back Flush", "Component SteamBackFlush", steamBackFlushSelected);

        boolean sandBeddingSelected = vmsInstance.isSandBedding();
        if (sandBeddingSelected) {
            componentIds.add(Utils.getInstanceId("Component SandBedding"));
        }
        newVmsInstance.setSandBedding(sandBeddingSelected);
        newVmsInstance.installOption("Subsystem Sand Bedding", "Component SandBedding", sandBeddingSelected);

        boolean herdNavigatorSelected = vmsInstance.isHerdNavigator();
        if (herdNavigatorSelected) {
            // For these two options the source's installed option and its id are copied rather
            // than an id looked up by name.
            componentIds.add(vmsInstance.getInstalledOption("Subsystem Herd Navigator").getId());
            newVmsInstance.setHerdNavigatorInstallationDate(vmsInstance.getHerdNavigatorInstallationDate());
        }
        newVmsInstance.setHerdNavigator(herdNavigatorSelected);
        newVmsInstance.installOption("Subsystem Herd Navigator", vmsInstance.getInstalledOption("Subsystem Herd Navigator"), herdNavigatorSelected);
        newVmsInstance.setHn500Separate(vmsInstance.isHn500Separate());
        boolean teatCleaningAdditiveSelected = vmsInstance.isTeatCleaningAdditive();
        if (teatCleaningAdditiveSelected) {
            componentIds.add(Utils.getInstanceId("Component Teat Cleaning Additive"));
        }
        newVmsInstance.setTeatCleaningAdditive(teatCleaningAdditiveSelected);
        newVmsInstance.installOption("Subsystem Teat Cleaning Additive", "Component Teat Cleaning Additive", teatCleaningAdditiveSelected);

        boolean samplerIntakeSelected = vmsInstance.isSamplerIntake();
        if (samplerIntakeSelected) {
            componentIds.add(vmsInstance.getInstalledOption("Subsystem Sampler Intake").getId());
        }
        newVmsInstance.setSamplerIntake(samplerIntakeSelected);
        newVmsInstance.installOption("Subsystem Sampler Intake", vmsInstance.getInstalledOption("Subsystem Sampler Intake"), samplerIntakeSelected);

        Boolean plasticGripperSelected = vmsInstance.isPlasticGripper();
        if (plasticGripperSelected) {
            componentIds.add(Utils.getInstanceId("Component Plastic Gripper"));
        }
        newVmsInstance.setPlasticGripper(plasticGripperSelected);
        newVmsInstance.installOption("Subsystem Plastic Gripper", "Component Plastic Gripper", plasticGripperSelected);

        boolean vmsHwFrm2025Selected = vmsInstance.isVmsHwFrm2025();
        if (vmsHwFrm2025Selected) {
            componentIds.add(Utils.getInstanceId("Component VMS HW 2025 FRM"));
        }
        newVmsInstance.setVmsHwFrm2025(vmsHwFrm2025Selected);
        newVmsInstance.installOption("Subsystem VMS HW 2025 FRM", "Component VMS HW 2025 FRM", vmsHwFrm2025Selected);

        boolean milkCellAnalysisSelected = vmsInstance.isMilkCellAnalysis();
        if (milkCellAnalysisSelected) {
            componentIds.add(Utils.getInstanceId("Component Milk Cell Analysis"));
        }
        newVmsInstance.setMilkCellAnalysis(milkCellAnalysisSelected);
        newVmsInstance.installOption("Subsystem Milk Cell Analysis", "Component Milk Cell Analysis", milkCellAnalysisSelected);

        boolean onlineCellCounterSelected = vmsInstance.isOnlineCellCounter();
        newVmsInstance.setOnlineCellCounter(onlineCellCounterSelected);
        // Receives the ids gathered so far; the liquid dispenser id added below is not part of
        // that list.
        newVmsInstance.installOnlineCellCounterOption(componentIds, onlineCellCounterSelected);
        
        boolean liquidDispenserSelected = vmsInstance.isLiquidDispenser();
        if (liquidDispenserSelected) {
            componentIds.add(Utils.getInstanceId("Component Liquid Dispenser L100"));
        }
        newVmsInstance.setLiquidDispenser(liquidDispenserSelected);
        newVmsInstance.installOption("Subsystem Liquid Dispenser L100", "Component Liquid Dispenser L100", liquidDispenserSelected);

        newVmsInstance.setBatchMilking(vmsInstance.isBatchMilking());
        newVmsInstance.setPersonalNotes(vmsInstance.getPersonalNotes());
        newVmsInstance.setPublicNotes(vmsInstance.getPublicNotes());
        newVmsInstance.setLastKnownServiceDate(vmsInstance.getLastKnownServiceDate());
        newVmsInstance.setAgreedFirstVisitType(vmsInstance.getAgreedFirstVisitType());
        newVmsInstance.setAgreedFirstServiceDate(vmsInstance.getAgreedFirstServiceDate());
        newVmsInstance.setContractStartDate(vmsInstance.getContractStartDate());
        newVmsInstance.setContractEndDate(vmsInstance.getContractEndDate());
        newVmsInstance.setContractSigned(vmsInstance.isContractSigned());
        newVmsInstance.setContractSignDate(vmsInstance.getContractSignDate());
        newVmsInstance.setSupportContractType(vmsInstance.getSupportContractType());
        newVmsInstance.setInitialPumpRunningHours(vmsInstance.getInitialPumpRunningHours());
        newVmsInstance.setInitialCompressorRunningHours(vmsInstance.getInitialCompressorRunningHours());
        newVmsInstance.setYearlySupportFee(vmsInstance.getYearlySupportFee());
        newVmsInstance.setDeviceId(vmsInstance.getDeviceId());

        // Runs last so the cleaning cycle matrix is built for the fully configured instance.
        newVmsInstance.intializeCycleMatrix(cleaningCycleCount);

        vmsInstances.add(newVmsInstance);
        return newVmsInstance;
    }
    
    @Override
    public void removeVmsInstance(VmsInstanceModel vmsInstance)
    {
        vmsInstances.remove(vmsInstance);
    }
    
    @Override
    public final VmsInstanceModel findVmsInstance(final Integer ordnum)
    {
        // Returns the first instance with the given ordnum, or null; a null ordnum throws when
        // compared.
        for (VmsInstanceModel vmsInstance : vmsInstances) {
            if (ordnum.equals(vmsInstance.getOrdnum())) {
                return vmsInstance;
            }
        }
        
        return null;
    }
    
    @Override
    public void clearDetails()
    {
        // Clears the loaded details and sets the flag so the next loadDetails rebuilds them;
        // additional articles, discounts, visits and labour times are kept.
        partiallyLoaded = true;
        groups.clear();
        assets.clear();
        groupsMap.clear();
        subsystemsMap.clear();
        dosages.clear();
        detergents.clear();
        modifiedSfcs.clear();
        vmsInstances.clear();
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Shallow copy: the clone shares all lists, maps and entities with this instance.
        return super.clone();
    }

    @Override
    public LocalDate getDefaultInstallationDate()
    {
        return plantInstallationDate;
    }

    @Override
    public LocalDate getDefaultFirstDeliveryDate()
    {
        return contractStartDate;
    }

    @Override
    public QuotationSystemGroup getQuotationSystemGroup()
    {
        return quotationSystemGroup;
    }

    @Override
    public void removeVisitTasksForAsset(AssetModel asset)
    {
        // Concrete Quotation will implement this if needed.
    }

    @Override
    public void updateVisitTasksForAsset(AssetModel asset, Integer newOrdnum)
    {
        // Concrete Quotation will implement this if needed.
    }

    /**
     * An index out of range is logged and gives null instead of an exception.
     */
    @Override
    public AdditionalArticleModel findAdditionalArticle(int index)
    {
        try {
            return additionalArticles.get(index);
        } catch (IndexOutOfBoundsException ex) {
            log.error("Cannot find Additional Article with index {}. Exception message {}", index, ex.getMessage());
            log.debug(ex.getMessage(), ex);
            return null;
        }
    }

    @Override
    public LocalDate getMaxContractEndDate() {
        return contractEndDate;
    }

    @Override
    public final Address getAddress()
    {
        // Uses the farm's address when a farm is set, otherwise the customer's.
        if (farm != null) {
            return farm.getAddress();
        }
        return customer.getAddress();
    }

    @Override
    public Boolean isVoluntary()
    {
        // Voluntary means the model's id matches the "Model VMS" instance key; with no model it is
        // false.
        if (model != null) {
            return Utils.isInstanceKeyFound("Model VMS", model.getModelId());
        }
        return false;
    }

    @Override
    public LaborTypeEnum getLaborType()
    {
        return laborType;
    }

    @Override
    public void setLaborType(LaborTypeEnum laborType)
    {
        this.laborType = laborType;
    }

    @Override
    public final LocalDate getFirstDeliveryDate()
    {
        return firstDeliveryDate;
    }

    @Override
    public final void setFirstDeliveryDate(LocalDate firstDeliveryDate)
    {
        this.firstDeliveryDate = firstDeliveryDate;
    }

    @Override
    public void runForSubsystems(InvocableMethod<SubsystemModel> action)
    {
        // Each group applies the action to its own subsystems; the runFor methods below follow the
        // same delegation.
        groups.forEach(group -> group.runForSubsystems(action));
    }

    @Override
    public void runForInstalledAssets(InvocableMethod<AssetModel> action)
    {
        groups.forEach(group -> group.runForInstalledAssets(action));
    }

    @Override
    public void runForInstalledDetergents(InvocableMethod<QuotationDetergent> action)
    {
        // Skips null entries and entries without a detergent.
        for (QuotationDetergent detergent : detergents) {
            if (detergent != null && detergent.getDetergent() != null) {
                action.invoke(detergent);
            }
        }
    }

    @Override
    public void runForInstalledCleaningDetergents(InvocableMethod<QuotationDetergent> action)
    {
        for (QuotationDetergent detergent : detergents) {
            if (detergent != null && detergent.getDetergent() != null) {
                // Only the five cleaning types listed reach the action; other types fall through
                // the switch, and an unknown type yields a null enum and is skipped.
                ConsumableTypeEnum consumableType = ConsumableTypeEnum.getEnum(detergent.getDetergent().getConsumableType());
                if (consumableType != null) {
                    switch (consumableType) {
                        case ALKALINE:
                        case ACID:
                        case SANITIZER:
                        case ALKALINE_SANITIZER:
                        case ACID_SANITIZER:
                            action.invoke(detergent);
                    }
                }
            }
        }
    }

    @Override
    public void runForInstalledTeatdips(InvocableMethod<QuotationDetergent> action)
    {
        for (QuotationDetergent detergent : detergents) {
            if (detergent != null && detergent.getDetergent() != null) {
                // Only the three dipping types reach the action; all other types are ignored.
                ConsumableTypeEnum consumableType = ConsumableTypeEnum.getEnum(detergent.getDetergent().getConsumableType());
                if (consumableType != null) {
                    switch (consumableType) {
                        case PRE_DIPPING:
                        case POST_DIPPING:
                        case PRE_POST_DIPPING:
                            action.invoke(detergent);
                    }
                }
            }
        }
    }

    @Override
    public void runForInstalledConsumables(InvocableMethod<AssetModel> action)
    {
        groups.forEach(group -> group.runForInstalledConsumables(action));
    }

    @Override
    public void runForInstalledConsumables(InvocableMethod<AssetModel> action, ConsumableType consumableType)
    {
        // Delegates with a type filter that each group applies to its consumables.
        groups.forEach(group -> group.runForInstalledConsumables(action, consumableType));
    }

    @Override
    public void runForAdditionalParts(InvocableMethod<AdditionalArticleModel> action)
    {
        // Only quotation-level articles whose entity type is "Part" are passed on; group-bound
        // ones use the overload below.
        additionalArticles.forEach(article -> {
            if (article.getGroup() == null && article.getEntityType().getType().equals("Part")) {
                action.invoke(article);
            }
        });
    }

    @Override
    public void runForAdditionalParts(InvocableMethod<AdditionalArticleModel> action, GroupModel group)
    {
        // Only articles bound to the given group, compared by id, with entity type "Part".
        additionalArticles.forEach(article -> {
            if (article.getGroup() != null && article.getGroup().getId().equals(group.getId()) && article.getEntityType().getType().equals("Part")) {
                action.invoke(article);
            }
        });
    }

    @Override
    public void runForAdditionalConsumables(InvocableMethod<AdditionalArticleModel> action)
    {
        // Quotation-level consumable articles only.
        additionalArticles.forEach(article -> {
            if (article.getGroup() == null && article.getEntityType().getType().equals("Consumable")) {
                action.invoke(article);
            }
        });
    }

    @Override
    public void runForAdditionalConsumables(InvocableMethod<AdditionalArticleModel> action, GroupModel group)
    {
        // Consumable articles bound to the given group only.
        additionalArticles.forEach(article -> {
            if (article.getGroup() != null && article.getGroup().getId().equals(group.getId()) && article.getEntityType().getType().equals("Consumable")) {
                action.invoke(article);
            }
        });
    }

    @Override
    public void runForVisitTasks(InvocableMethod<VisitTaskModel> action)
    {
        // Requires maintenancePlan; runs the action on every task of every visit in plan order.
        for (VisitModel visit : maintenancePlan.getVisits()) {
            for (VisitTaskModel visitTask : visit.getTasks()) {
                action.invoke(visitTask);
            }
        }
    }

    @Override
    public DiscountInterest getDiscountInterest(DiscountInterestTypeEnum discountType)
    {
        // Find-or-create: the first record of the type is returned, otherwise a new one is added
        // to the list, so a plain read can leave an extra empty record that save will then
        // persist.
        DiscountInterest seekDiscount = null;
        for (DiscountInterest discount : discountsAndInterests) {
            if (discount.getDiscountInterestType().equals(discountType.getValue())) {
                seekDiscount = discount;
                break;
            }
        }
        if (seekDiscount == null) {
            seekDiscount = new DiscountInterest();
            discountsAndInterests.add(seekDiscount);
            seekDiscount.setDiscountInterestType(discountType.getValue());
        }
        return seekDiscount;
    }

    @Override
    public void setDiscount(DiscountInterestTypeEnum discountType, BigDecimal newValue)
    {
        // Sets the percentage on the record of this type, creating it when missing, with the same
        // lookup as getDiscountInterest.
        DiscountInterest seekDiscount = null;
        for (DiscountInterest discount : discountsAndInterests) {
            if (discount.getDiscountInterestType().equals(discountType.getValue())) {
                seekDiscount = discount;
                break;
            }
        }
        if (seekDiscount == null) {
            seekDiscount = new DiscountInterest();
            discountsAndInterests.add(seekDiscount);
            seekDiscount.setDiscountInterestType(discountType.getValue());
        }
        seekDiscount.setDiscount(newValue);
    }

    @Override
    public void setInterest(DiscountInterestTypeEnum interestType, BigDecimal newValue)
    {
        // Sets the interest value on the record of this type, creating the record when missing.
        DiscountInterest seekInterest = null;
        for (DiscountInterest interest : discountsAndInterests) {
            if (interest.getDiscountInterestType().equals(interestType.getValue())) {
                seekInterest = interest;
                break;
            }
        }
        if (seekInterest == null) {
            seekInterest = new DiscountInterest();
            discountsAndInterests.add(seekInterest);
            seekInterest.setDiscountInterestType(interestType.getValue());
        }
        seekInterest.setInterest(newValue);
    }

    @Override
    public void setShowDiscount(DiscountInterestTypeEnum discountType, Boolean newValue)
    {
        // Same find-or-create lookup; only the show flag is changed.
        DiscountInterest seekDiscount = null;
        for (DiscountInterest discount : discountsAndInterests) {
            if (discount.getDiscountInterestType().equals(discountType.getValue())) {
                seekDiscount = discount;
                break;
            }
        }
        if (seekDiscount == null) {
            seekDiscount = new DiscountInterest();
            discountsAndInterests.add(seekDiscount);
            seekDiscount.setDiscountInterestType(discountType.getValue());
        }
        seekDiscount.setShowDiscount(newValue);
    }

    @Override
    public void setDealerflag(DiscountInterestTypeEnum discountType, Boolean newValue)
    {
        // Same find-or-create lookup; only the dealer flag is changed.
        DiscountInterest seekDiscount = null;
        for (DiscountInterest discount : discountsAndInterests) {
            if (discount.getDiscountInterestType().equals(discountType.getValue())) {
                seekDiscount = discount;
                break;
            }
        }
        if (seekDiscount == null) {
            seekDiscount = new DiscountInterest();
            discountsAndInterests.add(seekDiscount);
            seekDiscount.setDiscountInterestType(discountType.getValue());
        }
        seekDiscount.setDealerFlag(newValue);
    }

    @Override
    public void setFixedDiscount(DiscountInterestTypeEnum discountType, BigDecimal newValue)
    {
        // Same find-or-create lookup; the fixed amount set here is what the discount sums add
        // after the percentage.
        DiscountInterest seekDiscount = null;
        for (DiscountInterest discount : discountsAndInterests) {
            if (discount.getDiscountInterestType().equals(discountType.getValue())) {
                seekDiscount = discount;
                break;
            }
        }
        if (seekDiscount == null) {
            seekDiscount = new DiscountInterest();
            discountsAndInterests.add(seekDiscount);
            seekDiscount.setDiscountInterestType(discountType.getValue());
        }
        seekDiscount.setFixedDiscount(newValue);
    }
    
    @Override
    public Price getPartPrice(Long partId)
    {
        // The sign-date price wins; the current price is used only for ids absent from the
        // sign-date map. A part priced at both dates gets the sign-date price, while one priced
        // only today gets today's.
        return partPrices.containsKey(partId) ? partPrices.get(partId) : activePartPrices.get(partId);
    }

    @Override
    public Price getConsumablePrice(Long consumableId)
    {
        // Same preference order as getPartPrice, for consumables.
        return consumablePrices.containsKey(consumableId) ? consumablePrices.get(consumableId) : activeConsumablePrices.get(consumableId);
    }

    @Override
    public void updateConsumablesDeliveryDate()
    {
        log.debug("updateConsumablesDeliveryDate()");

        // Finds the earliest contract start among VMS instances, for example day 5 among days 20,
        // 5 and 12, and does nothing when no instance has a start date.
        LocalDate contractEarliestDate = null;
        for (VmsInstanceModel instance : vmsInstances) {
            // An instance with no start date can set the value only while it is still null, and a
            // later dated instance then replaces it.
            if (contractEarliestDate == null || (instance.getContractStartDate() != null && instance.getContractStartDate().isBefore(contractEarliestDate))) {
                contractEarliestDate = instance.getContractStartDate();
            }
        }
        if (contractEarliestDate != null) {
            updateConsumablesDeliveryDate(contractEarliestDate);
        }
    }

    @Override
    public void updateConsumablesDeliveryDate(LocalDate contractStartDate)
    {
        log.debug("updateConsumablesDeliveryDate({})", contractStartDate);

        // Moves each consumable's first delivery forward to the contract start when it is earlier;
        // null delivery dates are left alone.
        runForInstalledConsumables(asset -> {
            if (asset.getFirstDeliveryDate() != null && asset.getFirstDeliveryDate().isBefore(contractStartDate)) {
                log.debug("Changing first delivery date for Consumable {}", asset.getConsumable());
                asset.setFirstDeliveryDate(contractStartDate);
            }
        });

        // Same rule for installed detergents, which store their delivery date as a Date.
        runForInstalledDetergents(detergent -> {
            LocalDate deliveryDate = TemporalUtils.asLocalDate(detergent.getFirstDeliveryDate());
            if (deliveryDate != null && deliveryDate.isBefore(contractStartDate)) {
                log.debug("Changing first delivery date for Detergent {}", detergent.getDetergent());
                detergent.setFirstDeliveryDate(TemporalUtils.asDate(contractStartDate));
            }
        });
    }

    @Override
    public final Integer getContractDuration()
    {
        // Days between contract start and end, the same figure getTotalDaysCountInQuotation
        // returns.
        return TemporalUtils.daysBetween(contractStartDate, contractEndDate);
    }

    private Long getSupportContractTypeId()
    {
        if (supportContractType != null) {
            return supportContractType.getId();
        }
        return null;
    }

    private boolean spongeSelected(SfcModel sfcModel)
    {
        // Compares by int value so two different Long objects with the same value still match; a
        // missing id for either side throws.
        return Utils.getInstanceId("ServiceTask Replace Sponge").intValue() == sfcModel.getServiceTaskId().intValue();
    }

    private String getComponentName(VmsInstanceModel vmsInstance, final Integer copy)
    {
        if (copy != null) {
            StringBuilder stringBuilder = new StringBuilder();
            if (vmsInstance.getComponentName() != null) {
                stringBuilder.append(vmsInstance.getComponentName()).append(' ');
            }
            stringBuilder.append('(').append(copy).append(')');
            return stringBuilder.toString();
        }
        
        return vmsInstance.getComponentName();
    }

    private boolean isSnapshotQuotation()
    {
        // A quotation with no id but with an amendment count and date is treated as a snapshot,
        // whose prices are fixed at the amendment date.
        return id == null && amendmentCount != null && latestAmendmentDate != null;
    }

    @Override
    public List<AnimalType> getQuotationAnimalTypes()
    {
        // Reads the stored entity rather than the selection; when none is stored, the cached
        // default animal type is used. The result also replaces selectedAnimalTypes, so a later
        // save writes it.
        List<AnimalType> list = new ArrayList<>();
        for (QuotationAnimalType animalType : storedQuotation.getQuotationAnimalTypeList()) {
            list.add(animalType.getAnimalType());
        }
        if (list.isEmpty()) { // Default value for existing quotation that  had no animal type
            AnimalTypeFactoryBean animalTypeFactoryBean = ApplicationCache.getInstance().getCacheBean(AnimalTypeFactoryBean.class);
            AnimalType defaultAnimalType = animalTypeFactoryBean.getDefaultAnimalType();
            list.add(defaultAnimalType);
        }
        setSelectedAnimalTypes(list);
        return list;
    }

    @Override
    public List<AnimalType> getSelectedAnimalTypes()
    {
        return selectedAnimalTypes;
    }

    @Override
    public void setSelectedAnimalTypes(List<AnimalType> selectedAnimalTypes)
    {
        // Keeps the caller's list itself, so later changes to that list show up here and in the
        // next save.
        this.selectedAnimalTypes = selectedAnimalTypes;
    }

    @Override
    public List<MaintenanceVisitTypeLabourTime> getVisitTypeLabourTimes()
    {
        return visitTypeLabourTimes;
    }

    @Override
    public void setVisitTypeLabourTimes(List<MaintenanceVisitTypeLabourTime> visitTypeLabourTimes)
    {
        // Appends to the current list without clearing it first.
        this.visitTypeLabourTimes.addAll(visitTypeLabourTimes);
    }
    
    @Override
    public QuotationAdvisoryContractParameter getQuotationAdvisoryContractParameter()
    {
        return quotationAdvisoryContractParameter;
    }

    @Override
    public void setQuotationAdvisoryContractParameter(QuotationAdvisoryContractParameter quotationAdvisoryContractParameter)
    {
        this.quotationAdvisoryContractParameter = quotationAdvisoryContractParameter;
    }
    
    @Override
    public void addMaintenanceVisitTypeLabourTime(Long visitTypeId, BigDecimal labourTime)
    {
        // Adds a new record bound to the current id; fillDetails replaces the list from the
        // entity, so records added before a reload are lost.
        MaintenanceVisitTypeLabourTime visitTypeLabourTime = new MaintenanceVisitTypeLabourTime();
        visitTypeLabourTime.setQuotationId(id);
        visitTypeLabourTime.setVisitTypeId(visitTypeId);
        visitTypeLabourTime.setVisitTypeLaborTime(labourTime);
        visitTypeLabourTimes.add(visitTypeLabourTime);
    }

    @Override
    public String toString()
    {
        // Used by the debug logs in calculateQuotation and fillDetails; getParentSite picks the
        // barn, farm or customer shown.
        return "QuotationModel{" +
                "maintenancePlan=" + maintenancePlan +
                ", id=" + id +
                ", transferId=" + transferId +
                ", quotationName=" + quotationName +
                ", quotationOrdnum=" + quotationOrdnum +
                ", parentSite=" + getParentSite() +
                ", system=" + system +
                ", type=" + type +
                ", style=" + style +
                ", model=" + model +
                ", contractStartDate=" + contractStartDate +
                ", contractEndDate=" + contractEndDate +
                ", plantInstallationDate=" + plantInstallationDate +
                ", agreedFirstServiceDate=" + agreedFirstServiceDate +
                ", lastKnownServiceDate=" + lastKnownServiceDate +
                ", laborSum=" + laborSum +
                ", partDiscount=" + partDiscount +
                ", consumableDiscount=" + consumableDiscount +
                ", laborDiscount=" + laborDiscount +
                ", billingFrequency=" + billingFrequency +
                ", paymentTerm=" + paymentTerm +
                ", contractSigned=" + contractSigned +
                ", contractSignDate=" + contractSignDate +
                ", yieldPerCow=" + yieldPerCow +
                ", serialNumber=" + serialNumber +
                ", quotationActive=" + quotationActive +
                ", updated=" + updated +
                ", updatedBy=" + updatedBy +
                ", laborType=" + laborType +
                ", firstDeliveryDate=" + firstDeliveryDate +
                ", partiallyLoaded=" + partiallyLoaded +
                ", quotationSystemGroup=" + quotationSystemGroup +
                ", installationType=" + installationType +
                ", laborMileage=" + laborMileage +
                ", laborTravelCost=" + laborTravelCost +
                ", laborTravelDistance=" + laborTravelDistance +
                ", supportContractType=" + supportContractType +
                ", yearlySupportFee=" + yearlySupportFee +
                ", originalContractQuotationId=" + originalContractQuotationId +
                ", renewalContractQuotationId=" + renewalContractQuotationId +
                ", runningHours=" + runningHours +
                ", systemReferenceNumber=" + systemReferenceNumber +
                ", amendmentCount=" + amendmentCount +
                ", latestAmendmentDate=" + latestAmendmentDate +
                ", preWcf=" + preWcf +
                ", transferIncompleteTasks=" + transferIncompleteTasks +
                ", userSupplierId=" + userSupplierId +
                ", uploadContractFileName=" + uploadContractFileName +
                ", selectedAnimalTypes=" + selectedAnimalTypes +
                ", visitTypeLabourTimes=" + visitTypeLabourTimes +
                ", quotationAdvisoryContractParameter=" + quotationAdvisoryContractParameter +
                ", useCartridgeSmtKit=" + useCartridgeSmtKit +
                ", useCartridgeDeliveryFirst=" + useCartridgeDeliveryFirst +
                '}';
    }
}
