package com.bralador.asq.client.model.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.model.AbstractQuotationModel;
import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.FrequencyUnits;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.InvocableMethod;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.cooling.CycleMatrix;
import com.bralador.asq.client.model.enumeration.ConsumableEntityTypeEnum;
import com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum;
import com.bralador.asq.client.model.milking.seasonal.SeasonalMilkingHelper;
import com.bralador.asq.client.model.milking.vms.VmsCalculator;
import com.bralador.asq.client.model.milking.vms.VmsUdderHygieneCalculator;
import com.bralador.asq.client.service.EntityTypeService;
import com.bralador.asq.client.service.MilkingSupportContractTypeService;
import com.bralador.asq.client.service.quotation.PartService;
import com.bralador.asq.client.ui.controller.CleaningDetergentTypeEnum;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.VmsUtils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.AbstractSupportContractType;
import com.bralador.asq.database.entities.AdditionalArticle;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableEntityType;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.DiscountInterest;
import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.database.entities.EntityType;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.database.entities.Visit;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.io.Serial;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import static java.math.MathContext.DECIMAL64;

/**
 * Milking Quotation.
 *
 */
@Slf4j
public class MilkingQuotation extends AbstractQuotationModel implements Serializable {
    /**
     * The name of the Param: number of milking units field.
     */
    public static final String NUMBER_OF_MILKING_UNITS = "Param Number Of Milking Units";
    /**
     * The name of the Param: number of milking cows field.
     */
    public static final String NUMBER_OF_MILKING_COWS = "Param Number Of Milking Cows";
    /**
     * The name of the Param: number of cows milked in hour field.
     */
    public static final String NUMBER_OF_COWS_MILKED_IN_HOUR = "Param Number Of Cows Milked In Hour";
    /**
     * The name of the Param: number of milking sessions field.
     */
    public static final String NUMBER_OF_MILKING_SESSIONS = "Param Number Of Milking Sessions";
    /**
     * The name of the Param: hours for one cleaning cycle field.
     */
    public static final String LENGTH_OF_CLEANING_CYCLE = "Param Length Of One Cleaning Cycle (hours)";
    /**
     * Sessions above this count use the 3rd/4th-session cow count in the operation hours and the
     * daily milking totals.
     */
    public static final int DEFAULT_NUMBER_OF_MILKINGS_PER_DAY = 2;
    public static final int DEFAULT_NUMBER_OF_ADDITIONAL_SEASONS = 2;
    public static final int MAX_NUMBER_OF_MILKINGS_PER_DAY = 4;
    public static final String NUMBER_OF_COWS_MILKED_AT_3_OR_4 = "Param Number Of Cows Milked At 3rd or 4th Session";
    /**
     * The name of the Param: frequency of visits in hours field.
     */
    public static final String FREQUENCY_OF_VISITS_IN_HOURS = "Param Frequency Of Visits every ... hours";
    /**
     * The name of the Param: Agreed service interval days field.
     */
    public static final String AGREED_SERVICE_INTERVAL_DAYS = "Param Agreed Service Interval every ... days";
    /**
     * The name of the Param: Start of calculations time field.
     */
    public static final String START_OF_CALCULATIONS_HOURS = "Param Agreed First Service Time";
    /**
     * The name of the Param: Validation message - Length of operation hours day should be lower as 24.
     */
    public static final String LENGTH_OF_OPERATION_NOT_EXCEED_24 =
            "Param Length of operations (hours a day) should not exceed 24.";
    /**
     * The name of the Param: Number of cleaning sessions.
     */
    public static final String NUMBER_OF_CLEANING_SESSIONS = "Param Number Of Cleaning Sessions";
    /**
     * The name of the Param: Cleaning Water volume.
     */
    public static final String CLEANING_WATER_VOLUME = "Param Cleaning Water volume";
    /**
     * The name of the Param: Water hardness.
     */
    public static final String WATER_HARDNESS = "Param Water Hardness";
    /**
     * The name of the Param: Last Known Service date.
     */
    public static final String LAST_KNOWN_SERVICE_DATE = "Last Known Service Date";
    /**
     * The name of the Param: Param Milking Delivery Interval.
     */
    public static final String DELIVERY_INTERVAL_IN_MONTHS = "Param Milking Delivery Interval in months";
    /**
     * The default Param: Param Milking Delivery Interval value.
     */
    public static final Integer DEFAULT_DELIVERY_INTERVAL_IN_MONTHS = 3;
    /**
     * Pump running hours per day.
     */
    public static final String VMS_PUMP_RUNNING_HOURS_PER_DAY = "Param VMS Pump running hours per day";
    /**
     * Compressor running hours per year.
     */
    public static final String VMS_COMPRESSOR_RUNNING_HOURS_PER_YEAR = "Param VMS Compressor running hours per year";
    /**
     * Holds the ordnum of the VMS whose cleaning routine applies to all. removeVmsInstance keeps
     * it in step when instances are renumbered.
     */
    public static final String APPLY_CLEANING_ROUTINE_TO_ALL_VMS = "Param Apply cleaning routine to all VMS";
    /**
     * Defaults applied by switchToVoluntary.
     */
    public static final Integer VMS_DEFAULT_PUMP_RUNNING_HOURS_PER_DAY = 22;
    public static final Integer VMS_DEFAULT_COMPRESSOR_RUNNING_HOURS_PER_YEAR = 2000;
    /**
     * Fields specific for the seasonal ASQ
     */
    public static final String PARAM_DAILY_CLEANING_SESSIONS = "Param Number of Daily Cleaning Sessions";
    /**
     * Each seasonal delivery flag counts as on only when its parameter equals 1.
     */
    public static final String PARAM_SEASONAL_MILKING_DELIVER_TUBES = "Param Seasonal Milking deliver tubes";
    public static final String PARAM_SEASONAL_MILKING_DELIVER_OIL = "Param Seasonal Milking deliver oil";
    public static final String PARAM_SEASONAL_MILKING_DELIVER_FILTERS = "Param Seasonal Milking deliver filters";
    public static final String PARAM_SEASONAL_MILKING_DELIVER_DETERGENTS = "Param Seasonal Milking deliver detergents";
    public static final String PARAM_SEASONAL_MILKING_DELIVER_LINERS = "Param Seasonal Milking deliver liners";
    public static final String PARAM_SEASONAL_MILKING_DELIVER_TEAT_DIPS = "Param Seasonal Milking deliver teatdips";
    public static final String PARAM_SEASONAL_MILKING_DELIVER_TOWELS = "Param Seasonal Milking deliver towels";
    public static final String PARAM_SEASONAL_MILKING_DELIVER_CARTRIDGES = "Param Seasonal Milking deliver cartridges";
    /**
     * The name of the Param: Milking Cleaning cycle count.
     */
    public static final String CLEANING_CYCLE_COUNT = "Param Milking Cleaning cycle count";
    /**
     * Used when neither the parameter nor any dosage gives a cleaning cycle count.
     */
    public static final int DEFAULT_CLEANING_CYCLE_COUNT = 5;
    /**
     * Last fallback in getNumberOfCleanings.
     */
    public static final Integer DEFAULT_DAILY_CLEANING_SESSIONS = 3;
    public static final Integer MAX_NUMBER_OF_DAILY_CLEANINGS = 4;
    /**
     * Used by getMilkingUnitPerYear; other methods here use the literal 365.
     */
    public static final Integer DAYS_OF_YEAR = 365;
    /**
     * The version of the class for serialization.
     */
    @Serial
    private static final long serialVersionUID = -8070966182982292142L;
    /**
     * The limit for determining an error (20 days).
     */
    private static final long LIMIT = 20L;
    /**
     * Predefined advisory services.
     */
    private final Map<String, AdditionalArticleModel> predefinedAdvisoryServices = new HashMap<>();
    /**
     * Predefined advisory contract services.
     */
    private final Map<String, AdditionalArticleModel> predefinedAdvisoryContractServices = new HashMap<>();
    /**
     * Predefined digital services.
     */
    private final Map<String, AdditionalArticleModel> predefinedDigitalServices = new HashMap<>();
    /**
     * Additional advisory services.
     */
    private final List<AdditionalArticleModel> additionalAdvisoryServices = new ArrayList<>();
    /**
     * Additional advisory contract part services.
     */
    private final List<AdditionalArticleModel> additionalPartAdvisoryContractServices = new ArrayList<>();
    /**
     * The liners consumable sum;.
     */
    private BigDecimal linerOrCartridgeSum = BigDecimal.ZERO;
    /**
     * The tubes consumable sum;.
     */
    private BigDecimal tubeSum = BigDecimal.ZERO;
    /**
     * The filters consumable sum;.
     */
    private BigDecimal filterSum = BigDecimal.ZERO;
    /**
     * The oil consumable sum;.
     */
    private BigDecimal oilSum = BigDecimal.ZERO;
    /**
     * The matrix of cleaning cycles for Milking entity.
     */
    private CycleMatrix matrix = new CycleMatrix(0);
    /**
     * Dosage alkaline sum.
     */
    private BigDecimal alkalineDosageSum;
    /**
     * Dosage second alkaline sum.
     */
    private BigDecimal secondAlkalineDosageSum;
    /**
     * Dosage acid sum.
     */
    private BigDecimal acidDosageSum;
    /**
     * Dosage sanitizer sum.
     */
    private BigDecimal sanitizerDosageSum;
    /**
     * The downtime period from date of a seasonal milking.
     */
    private LocalDate downtimeFromDate;
    /**
     * The downtime period to date of a seasonal milking.
     */
    private LocalDate downtimeToDate;
    /**
     * The downtime maintenance date of a seasonal milking.
     */
    private LocalDate downtimeMaintenanceDate;
    /**
     * The downtime consumable delivery date of a seasonal milking.
     */
    private LocalDate downtimeConsumableDeliveryDate;
    /**
     * Flag showing whether the liners and tubes should be compared and discount applied separately or not.
     */
    private boolean calculateLinersAndTubesSeparately;
    /**
     * Set only through its setter; getTotalSum writes totalSum instead.
     */
    private BigDecimal totalSumQuotation;
    /**
     * Quotation price change flag.
     */
    private boolean isQuotationPriceChangeFlag;
    /**
     * Flag indicating whether a quotation is incompatible.
     */
    private boolean inCompatible;

    /**
     * Returns the flag indicating whether a quotation is incompatible.
     *
     * @return the flag indicating whether a quotation is incompatible.
     */
    public boolean isInCompatible() {
        return inCompatible;
    }

    /**
     * Sets the flag indicating whether a quotation is incompatible.
     *
     * @param inCompatible the flag indicating whether a quotation is incompatible
     */
    public void setInCompatible(boolean inCompatible) {
        this.inCompatible = inCompatible;
    }

    /**
     * Returns the total quotation sum.
     *
     * @return the total quotation sum
     */
    public BigDecimal getTotalSumQuotation() {
        return totalSumQuotation;
    }

    /**
     * Sets the total quotation sum.
     *
     * @param totalSumQuotation the total quotation sum
     */
    public void setTotalSumQuotation(BigDecimal totalSumQuotation) {
        this.totalSumQuotation = totalSumQuotation;
    }

    /**
     * Returns the quotation price change flag.
     *
     * @return the quotation price change flag
     */
    public boolean isQuotationPriceChangeFlag() {
        return isQuotationPriceChangeFlag;
    }

    /**
     * Sets the quotation price change flag.
     *
     * @param isQuotationPriceChangeFlag the quotation price change flag
     */
    public void setQuotationPriceChangeFlag(boolean isQuotationPriceChangeFlag) {
        this.isQuotationPriceChangeFlag = isQuotationPriceChangeFlag;
    }

    /**
     * Init this quotation model from stored quotation.
     *
     * @param quotation the stored quotation
     */
    @Override
    public void initSystem(Quotation quotation) {
        super.initSystem(quotation);
        // Seasonal dates and consumable sums are set after the superclass init. initFields runs
        // last and depends on isVoluntary.
        initSeasonalMilkingFields(quotation);
        initConsumableSums();
        initFields(quotation);
    }

    /**
     * Initialize the quotation details.
     */
    @Override
    protected void initQuotationDetails() {
        super.initQuotationDetails();
        // Detergents come before dosages. initDosages reads only dosages, but both lists are
        // rebuilt from the stored quotation.
        initDetergents();
        initDosages();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initVisits() {
        // Without a maintenance plan, no visits are loaded at all.
        if (maintenancePlan != null) {
            maintenancePlan.getVisits().clear();
            if (isVoluntary()) {
                // In voluntary mode each stored visit goes to the VMS instance with the same
                // ordnum. A visit matching no instance is dropped. The visit's asset ordnum must
                // be non-null because equals is called on it.
                for (Visit visit : storedQuotation.getVisitList()) {
                    for (VmsInstanceModel vmsInstance : vmsInstances) {
                        if (visit.getAssetOrdnum().equals(vmsInstance.getOrdnum())) {
                            vmsInstance.getMaintenancePlan().addVisit(new VisitModel(vmsInstance, visit));
                        }
                    }
                }
            } else {
                for (Visit visit : storedQuotation.getVisitList()) {
                    maintenancePlan.addVisit(new VisitModel(this, visit));
                }
            }
            maintenancePlan.initVisits();
        }
    }

    /**
     * Initialize detergents for the quotation.
     */
    private void initDetergents() {
        getDetergents().clear();
        for (QuotationDetergent detergent : storedQuotation.getQuotationDetergentList()) {
            getDetergents().add(detergent);
        }
    }

    /**
     * Initialize dosages for the quotation.
     */
    private void initDosages() {
        // The sums are reset before loadDosages adds to them, so loading again does not double
        // count. Until this method runs, the sums are null, and addDosageSum, subtractDosageSum
        // and getDosageSum see null.
        alkalineDosageSum = BigDecimal.ZERO;
        secondAlkalineDosageSum = BigDecimal.ZERO;
        acidDosageSum = BigDecimal.ZERO;
        sanitizerDosageSum = BigDecimal.ZERO;
        getDosages().clear();
        for (Dosage dosage : storedQuotation.getDosageList()) {
            getDosages().add(dosage);
        }
        // Dosages are copied first because getCleaningCycleCount scans them for the highest
        // cleaning number. The matrix is then built with that size before loadDosages marks cycles
        // in it.
        int cleaningCycleCount = getCleaningCycleCount();
        if (isVoluntary()) {
            for (VmsInstanceModel instance : vmsInstances) {
                instance.intializeCycleMatrix(cleaningCycleCount);
            }
        } else {
            matrix = new CycleMatrix(cleaningCycleCount);
        }
        loadDosages();
    }

    /**
     * Inits the additional article.
     */
    @Override
    protected void initAdditionalArticles() {
        additionalArticles.clear();
        additionalAdvisoryServices.clear();
        predefinedAdvisoryContractServices.clear();
        additionalPartAdvisoryContractServices.clear();
        // Articles are routed by entity type name. For advisory technical, contract and digital
        // services, a non-null entity id marks a predefined catalog entry keyed by article number;
        // a later entry with the same number replaces an earlier one.
        for (AdditionalArticle article : storedQuotation.getAdditionalArticleList()) {
            String typeEntityType = article.getEntityType().getType();
            AdditionalArticleModel additional = new AdditionalArticleModel(this, article);
            if (typeEntityType.equals("AdvisoryTechnicalService")) {
                if (additional.getEntityId() != null) {
                    predefinedAdvisoryServices.put(additional.getArticleNumber(), additional);
                } else {
                    additionalAdvisoryServices.add(additional);
                }
            } else if (typeEntityType.equals("AdvisoryContractService")) {
                if (additional.getEntityId() != null) {
                    predefinedAdvisoryContractServices.put(additional.getArticleNumber(), additional);
                }
            } else if (typeEntityType.equals("DigitalService")) {
                if (additional.getEntityId() != null) {
                    // Digital services are loaded only while the FRM feature is on. The same check
                    // guards the catalog merge below.
                    AsqConfiguration asqConfiguration = ApplicationContext.getBean(AsqConfiguration.class);
                    if (asqConfiguration.isShowFrmFeature()) {
                        predefinedDigitalServices.put(additional.getArticleNumber(), additional);
                    }
                }
            } else {
                if (isAdditionalPartAdvisoryContractService(additional, typeEntityType)) {
                    additionalPartAdvisoryContractServices.add(additional);
                } else {
                    // A one-time article (interval 0) with a quantity but no delivery date is
                    // given the contract start date. Long.valueOf(0L).equals also handles a null
                    // interval.
                    if (Long.valueOf(0L).equals(article.getDeliveryInterval())
                            && article.getArticleQuantity() != null && article.getDeliveryDate() == null) {
                        article.setDeliveryDate(storedQuotation.getQuotationContractStartDate());
                    }
                    additionalArticles.add(new AdditionalArticleModel(this, article));
                }
            }
        }
        // Stored entries are loaded first so that the catalog merge keeps their quantities and
        // only refreshes names and prices, or adds entries that are missing.
        initPredefinedAdvisoryTechnicalServices();
        initPredefinedAdvisoryContractServices();
        AsqConfiguration asqConfiguration = ApplicationContext.getBean(AsqConfiguration.class);
        if (asqConfiguration.isShowFrmFeature()) {
            initPredefinedDigitalServices();
        }
    }

    /**
     * Verifies whether the additional article is an additional advisory contract service and not an installation part from the catalog.
     *
     * @param additional     the additional article
     * @param typeEntityType the Entity type belonging to the additional article
     * @return a boolean indicating whether the additional article is an additional advisory contract service and not an installation part from the
     * catalog.
     */
    private boolean isAdditionalPartAdvisoryContractService(AdditionalArticleModel additional, String typeEntityType) {
        boolean result;
        GroupModel group = additional.getGroup();
        // Only catalog-free parts (no entity id) in a group of grouping type 10 qualify. Any other
        // part becomes a regular additional article.
        result = (additional.getEntityId() == null
                && typeEntityType.equals("Part")
                && group != null
                && group.getGroupingType() != null
                && group.getGroupingType().equals(10));
        return result;
    }

    /**
     * Init predefined advisory services from the part catalog.
     */
    private void initPredefinedAdvisoryTechnicalServices() {
        EntityTypeService entityTypeService = ApplicationContext.getBean(EntityTypeService.class);
        PartService partService = ApplicationContext.getBean(PartService.class);
        try {
            EntityType entityType = entityTypeService.getEntityTypeByType("AdvisoryTechnicalService");
            // Existing entries keep their quantity and get the catalog name, short name and price.
            // Without a catalog price, the stored price stays.
            for (Part predefinedAdvisoryService : partService.getPredefinedAdvisoryTechnicalServices()) {
                AdditionalArticleModel advisoryService =
                        predefinedAdvisoryServices.get(predefinedAdvisoryService.getPartArticleNumber());
                if (advisoryService == null) {
                    advisoryService = new AdditionalArticleModel(this, predefinedAdvisoryService, entityType);
                    predefinedAdvisoryServices.put(predefinedAdvisoryService.getPartArticleNumber(), advisoryService);
                } else {
                    advisoryService.setArticleName(predefinedAdvisoryService.getName());
                    advisoryService.setShortName(predefinedAdvisoryService.getShortName());
                    Price price = getPartPrice(predefinedAdvisoryService.getPartId());
                    if (price != null) {
                        advisoryService.setArticlePrice(price.getPriceValue());
                    }
                }
            }
        } catch (ServiceException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Init predefined advisory contract services from the part catalog.
     */
    private void initPredefinedAdvisoryContractServices() {
        EntityTypeService entityTypeService = ApplicationContext.getBean(EntityTypeService.class);
        PartService partService = ApplicationContext.getBean(PartService.class);
        // Entries belonging to the other system kind are dropped before merging. Voluntary drops
        // CMPS and CMPQS; regular drops VMCFS and VMCFQS.
        clearPredefinedAdvisoryContractServicesByVmsOrCmc();
        try {
            EntityType entityType =
                    entityTypeService.getEntityTypeByType("AdvisoryContractService");
            partService.getPredefinedAdvisoryContractServices().stream()
                    .filter(this::filterPredefinedAdvisoryContractServices)
                    .forEach(part -> initPredefinedAdvisoryContractServices(part, entityType));
        } catch (ServiceException exception) {
            log.error(exception.getMessage(), exception);
        }
    }

    /**
     * Clear Predefined Advisory Contract Services by CMC or VMS.
     */
    private void clearPredefinedAdvisoryContractServicesByVmsOrCmc() {
        // Keys are collected into a list first so the map is not modified while its values are
        // being streamed. Removal uses the article number, which matches the keys used by every
        // put.
        List<String> AdditionalArticleNumbers =
                predefinedAdvisoryContractServices.values().stream().filter(this::filterForRemoveByVmsOrCmc)
                        .map(AdditionalArticleModel::getArticleNumber).toList();
        AdditionalArticleNumbers.forEach(predefinedAdvisoryContractServices::remove);
    }

    /**
     * Verifies whether the VMS or CMC additional article should be removed from the predefined list.
     *
     * @param additionalArticleModel the VMS or CMC additional article
     * @return a boolean indicating whether the VMS or CMC additional article should be removed from the predefined list.
     */
    private boolean filterForRemoveByVmsOrCmc(AdditionalArticleModel additionalArticleModel) {
        String shortName = additionalArticleModel.getShortName();
        // The short name must be non-null here.
        return isVoluntary()
                ? shortName.equals("CMPS") || shortName.equals("CMPQS")
                : shortName.equals("VMCFS") || shortName.equals("VMCFQS");
    }

    /**
     * Init predefined advisory contract service from the predefined catalog list.
     *
     * @param predefinedAdvisoryContractService the predefined advisory contract service
     * @param entityType                        the entity type
     */
    private void initPredefinedAdvisoryContractServices(Part predefinedAdvisoryContractService,
                                                        EntityType entityType) {
        String partArticleNumber = predefinedAdvisoryContractService.getPartArticleNumber();
        AdditionalArticleModel advisoryContractService = predefinedAdvisoryContractServices.get(partArticleNumber);
        if (advisoryContractService == null) {
            advisoryContractService = new AdditionalArticleModel(this, predefinedAdvisoryContractService, entityType);
            predefinedAdvisoryContractServices.put(partArticleNumber, advisoryContractService);
        } else {
            advisoryContractService.setArticleName(predefinedAdvisoryContractService.getName());
            advisoryContractService.setShortName(predefinedAdvisoryContractService.getShortName());
            Price price = getPartPrice(predefinedAdvisoryContractService.getPartId());
            if (price != null) {
                advisoryContractService.setArticlePrice(price.getPriceValue());
            }
        }
    }

    /**
     * The filter for predefined advisory contract services from the part catalog.
     *
     * @param predefinedAdvisoryContractService the predefined advisory contract service
     * @return true if the predefined advisory contract service is acceptable for the predefined advisory contract services, otherwise false
     */
    private Boolean filterPredefinedAdvisoryContractServices(Part predefinedAdvisoryContractService) {
        String shortName = predefinedAdvisoryContractService.getShortName();
        // Only the current kind's scan and quick scan, plus DAOF, DAOL and MRA, are accepted. A
        // null short name throws.
        return isAdvisoryContractServiceScan(shortName)
                || isAdvisoryContractServiceQuickScan(shortName)
                || shortName.equals("DAOF")
                || shortName.equals("DAOL")
                || shortName.equals("MRA");
    }

    /**
     * Verifies whether the short name complies to short names of CMC Scan or VMS Full Scan.
     *
     * @param shortName the short name
     * @return a boolean indicating whether the short name complies to short names of CMC Scan or VMS Full Scan.
     */
    private boolean isAdvisoryContractServiceScan(String shortName) {
        return isVoluntary()
                ? shortName.equals("VMCFS")
                : shortName.equals("CMPS");
    }

    /**
     * Verifies whether the short name complies to short names of CMC Quick Scan or VMS Full Quick Scan.
     *
     * @param shortName the short name
     * @return a boolean indicating whether the short name complies to short names of CMC Quick Scan or VMS Full Quick Scan.
     */
    private boolean isAdvisoryContractServiceQuickScan(String shortName) {
        return isVoluntary()
                ? shortName.equals("VMCFQS")
                : shortName.equals("CMPQS");
    }

    /**
     * Init predefined digital services from the part catalog.
     */
    private void initPredefinedDigitalServices() {
        EntityTypeService entityTypeService = ApplicationContext.getBean(EntityTypeService.class);
        PartService partService = ApplicationContext.getBean(PartService.class);
        try {
            EntityType entityType = entityTypeService.getEntityTypeByType("DigitalService");
            for (Part predefinedDigitalService : partService.getPredefinedDigitalServices()) {
                AdditionalArticleModel digitalService =
                        predefinedDigitalServices.get(predefinedDigitalService.getPartArticleNumber());
                if (digitalService == null) {
                    // A new digital service starts with one unit per milking unit (0 if unset,
                    // fractional part dropped), delivered every 1 month. Existing entries keep
                    // their quantity.
                    BigDecimal numberOfMilkingUnits = getParameterValue(NUMBER_OF_MILKING_UNITS);
                    Long milkingUnits = numberOfMilkingUnits != null ? numberOfMilkingUnits.longValue() : 0L;

                    digitalService = new AdditionalArticleModel(this, predefinedDigitalService, entityType);
                    digitalService.setArticleQuantity(milkingUnits);
                    digitalService.setDeliveryInterval(1L);
                    digitalService.setFrequencyUnitId(FrequencyUnits.getInstance().getMonthUnit().getId());

                    predefinedDigitalServices.put(predefinedDigitalService.getPartArticleNumber(), digitalService);
                } else {
                    digitalService.setArticleName(predefinedDigitalService.getName());
                    digitalService.setShortName(predefinedDigitalService.getShortName());
                    Price price = getPartPrice(predefinedDigitalService.getPartId());
                    if (price != null) {
                        digitalService.setArticlePrice(price.getPriceValue());
                    }
                }
            }
        } catch (ServiceException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Init the specific fields for a seasonal milking quotation.
     *
     * @param quotation the stored quotation
     */
    private void initSeasonalMilkingFields(Quotation quotation) {
        downtimeFromDate = TemporalUtils.asLocalDate(quotation.getDowntimeFromDate());
        downtimeToDate = TemporalUtils.asLocalDate(quotation.getDowntimeToDate());
        downtimeMaintenanceDate = TemporalUtils.asLocalDate(quotation.getDowntimeMaintenanceDate());
        downtimeConsumableDeliveryDate = TemporalUtils.asLocalDate(quotation.getDowntimeConsumableDeliveryDate());
    }

    /**
     * Calculates the total quantities of the additional articles and advisory services.
     */
    @Override
    protected void calculateAdditionalArticles() {
        super.calculateAdditionalArticles();
        calculateAdvisoryTechnicalServices();
        calculateAdvisoryContractServices();
    }

    /**
     * Calculates the total quantities of the advisory technical services.
     */
    private void calculateAdvisoryTechnicalServices() {
        for (AdditionalArticleModel advisoryService : predefinedAdvisoryServices.values()) {
            advisoryService.calculateTotalQuantity();
        }
        for (AdditionalArticleModel advisoryService : additionalAdvisoryServices) {
            advisoryService.calculateTotalQuantity();
        }
    }

    /**
     * Calculates the total quantities of the advisory contract services.
     */
    private void calculateAdvisoryContractServices() {
        for (AdditionalArticleModel advisoryService : predefinedAdvisoryContractServices.values()) {
            advisoryService.calculateTotalQuantity();
        }
        for (AdditionalArticleModel advisoryService : additionalPartAdvisoryContractServices) {
            advisoryService.calculateTotalQuantity();
        }
    }

    @Override
    protected void calculateDigitalServices() {
        for (AdditionalArticleModel digitalService : predefinedDigitalServices.values()) {
            digitalService.calculateTotalQuantity();
        }
    }

    @Override
    protected void copyAdvisoryServices() {
        // Predefined services are always copied. Additional ones only when name, number, price and
        // quantity are all set, so incomplete rows are not saved.
        for (AdditionalArticleModel advisoryService : predefinedAdvisoryServices.values()) {
            fillAdditionalArticle(advisoryService);
        }
        for (AdditionalArticleModel advisoryService : additionalAdvisoryServices) {
            if (!StringUtils.isEmpty(advisoryService.getArticleName())
                    && !StringUtils.isEmpty(advisoryService.getArticleNumber())
                    && advisoryService.getArticlePrice() != null
                    && advisoryService.getArticleQuantity() != null) {
                fillAdditionalArticle(advisoryService);
            }
        }
    }

    /**
     * Copies the advisory contract services into storedQuotation.
     */
    @Override
    protected void copyAdvisoryContractServices() {
        predefinedAdvisoryContractServices.values().forEach(this::fillAdditionalArticle);
        additionalPartAdvisoryContractServices.forEach(advisoryPartService -> {
                    // Incomplete rows are left out, as for additional advisory services.
                    if (!StringUtils.isEmpty(advisoryPartService.getArticleName())
                            && !StringUtils.isEmpty(advisoryPartService.getArticleNumber())
                            && advisoryPartService.getArticlePrice() != null
                            && advisoryPartService.getArticleQuantity() != null) {
                        fillAdditionalArticle(advisoryPartService);
                    }
                }
        );
    }

    /**
     * Every predefined digital service is copied, whatever its quantity.
     */
    @Override
    protected void copyDigitalServices() {
        for (AdditionalArticleModel digitalService : predefinedDigitalServices.values()) {
            fillAdditionalArticle(digitalService);
        }
    }

    /**
     * Copies the seasonal quotation specific fields into the storedQuotation.
     */
    private void copySeasonalMilkingFields() {
        storedQuotation.setDowntimeFromDate(TemporalUtils.asDate(downtimeFromDate));
        storedQuotation.setDowntimeToDate(TemporalUtils.asDate(downtimeToDate));
        storedQuotation.setDowntimeMaintenanceDate(TemporalUtils.asDate(downtimeMaintenanceDate));
        storedQuotation.setDowntimeConsumableDeliveryDate(TemporalUtils.asDate(downtimeConsumableDeliveryDate));
    }

    /**
     * Copies the fields.
     */
    @Override
    protected void copyFields() {
        super.copyFields();
        copySeasonalMilkingFields();
    }

    /**
     * Pre validate the recommended service interval.
     *
     * @return the names of the missing or invalid parameters
     */
    public List<String> prevalidateRecommendedServiceInterval() {
        List<String> ret = prevalidateLengthOfOperationHours();
        checkNull(FREQUENCY_OF_VISITS_IN_HOURS, ret);
        return ret;
    }

    /**
     * Recommended service interval in days.
     *
     * @return the value
     */
    public int recommendedServiceInterval() {
        BigDecimal fieldValue = getParameterValue(FREQUENCY_OF_VISITS_IN_HOURS);
        double curFreqOVisit = (fieldValue == null ? 0 : fieldValue.doubleValue());
        double selHoursOperatDay = lengthOfOperationHoursDay().doubleValue();
        // Truncates toward zero. Example: 500 hours between visits at 8 operation hours a day
        // gives 62 days, not 62.5. A missing visit frequency gives 0.
        return (int) (curFreqOVisit / selHoursOperatDay);
    }

    /**
     * Pre validate the recommended date of the first service.
     *
     * @return the names of the missing or invalid parameters
     */
    public List<String> prevalidateRecommendedDateOfFirstService() {
        List<String> ret = prevalidateRecommendedServiceInterval();
        if (contractStartDate == null) {
            ret.add("Contract Start Date");
        }
        return ret;
    }

    /**
     * Calculates the length of operation hours in one month.
     *
     * @return the hours
     */
    public BigDecimal lengthOfOperationHoursMonth() {
        // 365 / 12 days per month. The quotient keeps the scale of the dividend, rounded half-up.
        // Example: a daily value of 8.0 gives 2920.0 / 12 = 243.3.
        return lengthOfOperationHoursDay().multiply(BigDecimal.valueOf(365L)).divide(BigDecimal.valueOf(12L),
                                                                                     RoundingMode.HALF_UP);
    }

    /**
     * Calculates the length of operation hours in one year.
     *
     * @return the hours
     */
    public BigDecimal lengthOfOperationHoursYear() {
        return lengthOfOperationHoursDay().multiply(BigDecimal.valueOf(365L));
    }

    /**
     * @return the contract length, in days
     */
    public int totalDaysInServicePeriod() {
        return TemporalUtils.daysBetween(contractStartDate, contractEndDate);
    }

    /**
     * Calculates the length of operations day.
     * <p>
     * Milking sessions * cleaning cycle hours
     * + milking cows / cows milked in hour * milking sessions
     * - for more than two sessions, the cows not milked at the 3rd or 4th session / cows milked in hour
     * <p>
     *
     * @return the hours
     */
    public BigDecimal lengthOfOperationHoursDay() {
        BigDecimal fieldValue = getParameterValue(NUMBER_OF_MILKING_SESSIONS);
        if (fieldValue == null) {
            // A missing session count is taken as DEFAULT_NUMBER_OF_MILKINGS_PER_DAY.
            fieldValue = BigDecimal.valueOf(DEFAULT_NUMBER_OF_MILKINGS_PER_DAY);
        }
        int selNbrMilkSess = fieldValue.intValue();
        BigDecimal lengthOfCleaningFieldValue = getParameterValue(LENGTH_OF_CLEANING_CYCLE);
        double selHourClean = (lengthOfCleaningFieldValue == null ? 0D : lengthOfCleaningFieldValue.doubleValue());
        BigDecimal numberOfMilkingCowsFieldValue = getParameterValue(NUMBER_OF_MILKING_COWS);
        int selNbrMilkCows = (numberOfMilkingCowsFieldValue == null ? 0 : numberOfMilkingCowsFieldValue.intValue());
        BigDecimal numberOfCowsMilkedInHoursFieldValue = getParameterValue(NUMBER_OF_COWS_MILKED_IN_HOUR);
        // A missing cows-per-hour value counts as 1, so the milking term becomes cows × sessions
        // hours. prevalidateLengthOfOperationHours reports both a missing value and a zero one.
        double selNbrCowsMilkedHour = (numberOfCowsMilkedInHoursFieldValue == null ? 1D :
                numberOfCowsMilkedInHoursFieldValue.doubleValue());
        int selBlnNbrMilkSessAbove2 = selNbrMilkSess > DEFAULT_NUMBER_OF_MILKINGS_PER_DAY ? 1 : 0;
        double extra = 0D;
        // The correction applies only above two sessions, and only when at least one cow is
        // entered for the 3rd or 4th session. With none entered, extra stays 0 and every cow is
        // counted for every session. The correction is subtracted once, however many sessions
        // there are above two.
        if (selNbrMilkSess > DEFAULT_NUMBER_OF_MILKINGS_PER_DAY) {
            BigDecimal numberOfCowsMilkedAt3Or4FieldValue = getParameterValue(NUMBER_OF_COWS_MILKED_AT_3_OR_4);
            int selNbrCowsMilked3Or4 =
                    numberOfCowsMilkedAt3Or4FieldValue == null ? 0 : numberOfCowsMilkedAt3Or4FieldValue.intValue();
            int selBlnCowsMilked3Or4 = selNbrCowsMilked3Or4 >= 1 ? 1 : 0;
            extra = selBlnNbrMilkSessAbove2 * selBlnCowsMilked3Or4 *
                    ((double) (selNbrMilkCows - selNbrCowsMilked3Or4) / selNbrCowsMilkedHour);
        }
        // Double division by zero does not throw, so extra may already be Infinity or NaN when
        // cows per hour is 0. This guard discards it and returns 0. Example: 3 sessions, 0.5 h
        // cleaning, 120 cows, 60 cows per hour and 40 cows at the 3rd or 4th session give 3 × 0.5
        // + 120 / 60 × 3 − (120 − 40) / 60 = 1.5 + 6 − 1.333… = 6.1666… hours.
        double operationHours = Double.compare(selNbrCowsMilkedHour, 0D) == 0
                ? 0D : selNbrMilkSess * selHourClean + ((double) selNbrMilkCows / selNbrCowsMilkedHour) *
                selNbrMilkSess - extra;
        // Locale.ENGLISH fixes '.' as the decimal separator whatever the JVM default locale is, so
        // the string can be parsed back. The pattern keeps at least one and at most six fraction
        // digits, rounded half-even by DecimalFormat: 6.1666… becomes "6.166667" and 5 becomes
        // "5.0".
        String formatted = new DecimalFormat("#.0#####", new DecimalFormatSymbols(Locale.ENGLISH)).format(operationHours);
        return StringUtils.parseBigDecimal(formatted);
    }

    /**
     * Calculates the recommended date of first service.
     * <p>
     * Recommended service interval = Param Agreed Service Interval every ___days
     * Contract Start Date + Recommended service Interval in days
     * <p>
     *
     * @return the date
     */
    public LocalDate recommendedDateOfFirstService() {
        BigDecimal agreedField = getParameterValue(AGREED_SERVICE_INTERVAL_DAYS);
        // An agreed interval of 0 or unset falls back to the recommended interval.
        int selServIntervalOverride = agreedField == null ? 0 : agreedField.intValue();
        int sdaUsedServInterval =
                selServIntervalOverride == 0 ? recommendedServiceInterval() : selServIntervalOverride;
        // Without a contract start date there is no recommended date, even though the interval is
        // computed first.
        if (contractStartDate == null) {
            return null;
        }
        return contractStartDate.plusDays(sdaUsedServInterval);
    }

    /**
     * Post validate the length of operation hours.
     *
     * @return the names of the missing parameters or the validation message
     */
    public List<String> postvalidateLengthOfOperationHours() {
        List<String> ret = prevalidateLengthOfOperationHours();
        if (!ret.isEmpty()) {
            return ret;
        }
        if (!isLengthOfOperationHoursDayValid()) {
            ret.add(LENGTH_OF_OPERATION_NOT_EXCEED_24);
        }
        return ret;
    }

    /**
     * Checks that length of operation hours day is Valid. It should not exceed 24.
     *
     * @return true if the length of operation hours day does not exceed 24
     */
    public boolean isLengthOfOperationHoursDayValid() {
        boolean result = true;
        int compareTo = lengthOfOperationHoursDay().compareTo(BigDecimal.valueOf(24));
        if (compareTo > 0) {
            result = false;
        }
        return result;
    }

    /**
     * Checks that service date is Valid.
     *
     * @return false if the agreed and recommended first service dates differ by more than the limit
     */
    public boolean isAgreedFirstServiceDateValid() {
        LocalDate recommendedDateOfFirstService = recommendedDateOfFirstService();
        log.debug("Agreed date of first service = {}", agreedFirstServiceDate);
        log.debug("Recommended date of first service = {}", recommendedDateOfFirstService);
        if (agreedFirstServiceDate != null && recommendedDateOfFirstService != null) {
            // The gap counts in either direction. Exactly 20 days is still valid, 21 is not. If
            // either date is missing, the check passes.
            long days = Math.abs(ChronoUnit.DAYS.between(agreedFirstServiceDate, recommendedDateOfFirstService));
            log.debug("Difference in days = {}", days);
            if (days > LIMIT) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks that contract end date is Valid.
     * It should not be before the first service date.
     *
     * @return false if the first service date is after the contract end date
     */
    public boolean isContractEndDateValid() {
        boolean result = true;
        LocalDate recommendedDateOfFirstService = recommendedDateOfFirstService();
        log.debug("Recommended date of first service = {}", recommendedDateOfFirstService);
        log.debug("Agreed date of first service = {}", agreedFirstServiceDate);
        log.debug("Contract start date = {}", contractStartDate);
        log.debug("Contract end date = {}", contractEndDate);
        // The agreed date takes priority over the recommended one. A first service on the contract
        // end date itself is still valid.
        LocalDate date = agreedFirstServiceDate != null ? agreedFirstServiceDate : recommendedDateOfFirstService();
        log.debug("Result date of first service = {}", date);

        if (contractEndDate != null && date != null) {
            int compareTo = date.compareTo(contractEndDate);
            if (compareTo > 0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Pre validate length of operation hours month.
     *
     * @return the names of the missing or invalid parameters
     */
    public List<String> prevalidateLengthOfOperationHoursMonth() {
        return prevalidateLengthOfOperationHours();
    }

    /**
     * Pre validate length of operation hours.
     *
     * @return the names of the missing or invalid parameters
     */
    public List<String> prevalidateLengthOfOperationHours() {
        List<String> ret = new ArrayList<>();
        checkNull(LENGTH_OF_CLEANING_CYCLE, ret);
        checkNull(NUMBER_OF_MILKING_COWS, ret);
        BigDecimal selNbrCowsMilkedHour = checkNull(NUMBER_OF_COWS_MILKED_IN_HOUR, ret);
        // A cows-per-hour value below 1 truncates to 0 and is reported as invalid, because
        // lengthOfOperationHoursDay divides by it.
        if (selNbrCowsMilkedHour != null && selNbrCowsMilkedHour.intValue() == 0) {
            ret.add(NUMBER_OF_COWS_MILKED_IN_HOUR);
        }
        checkNull(NUMBER_OF_MILKING_SESSIONS, ret);
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFullDetails() {
        StringBuilder sb = new StringBuilder(1024);
        sb.append(this)
                .append(parameterString())
                .append(groupString())
                .append(detergentString())
                .append(dosageString());
        if (maintenancePlan != null) {
            sb.append(maintenancePlan.getFullDetails());
        }
        sb.append("\nStored quotation details:\n").append(storedQuotation.getFullDetails());
        return sb.toString();
    }

    /**
     * Returns the milking maintenance plan of this quotation.
     *
     * @return the milking maintenance plan of this quotation
     */
    public MilkingMaintenancePlan getMilkingMaintenancePlan() {
        // The cast fails if the plan is not a MilkingMaintenancePlan.
        return (MilkingMaintenancePlan) maintenancePlan;
    }

    /**
     * Returns the total operation time since the last service date in hours.
     *
     * @return the total operation time since the last service date in hours.
     */
    public BigDecimal getOperationSinceLastServiceDate() {
        if (getLastKnownServiceDate() == null) {
            return BigDecimal.ZERO;
        }
        LocalDate startDate = getLastKnownServiceDate();
        LocalDate now = LocalDate.now();
        // A last service date in the future gives zero hours rather than a negative value.
        if (startDate.isAfter(now)) {
            return BigDecimal.ZERO;
        }
        int days = TemporalUtils.daysBetween(startDate, now, true);
        // Hours = daily operation hours × days, rounded to DECIMAL64 (16 significant digits).
        // Example: 6.5 hours over 30 days gives 195.
        return lengthOfOperationHoursDay().multiply(BigDecimal.valueOf(days), DECIMAL64);
    }

    /**
     * Returns the total operation time since a specific date in hours.
     *
     * @return the total operation time since a specific date in hours.
     */
    public BigDecimal getOperationSinceInstallationDate(LocalDate installationDate) {
        if (installationDate == null) {
            return BigDecimal.ZERO;
        }
        LocalDate now = LocalDate.now();
        if (installationDate.isAfter(now)) {
            return BigDecimal.ZERO;
        }
        int days = TemporalUtils.daysBetween(installationDate, now, true);
        return lengthOfOperationHoursDay().multiply(BigDecimal.valueOf(days), DECIMAL64);
    }

    /**
     * Returns the total operation time since installation date in hours.
     *
     * @return the total operation time since installation date in hours.
     */
    public BigDecimal getOperationSinceInstallationDate() {
        return getOperationSinceInstallationDate(plantInstallationDate);
    }

    /**
     * Returns recommended date of next service.
     *
     * @return recommended date of next service.
     */
    public LocalDate getRecommendedDateOfNextService() {
        if (lastKnownServiceDate == null) {
            return null;
        }
        LocalDate startDate = lastKnownServiceDate;
        // maintenancePlan must be a non-null MilkingMaintenancePlan here. This check uses the
        // plan's daily hours, not lengthOfOperationHoursDay().
        if (!isLengthOfOperationHoursDay()) {
            return null;
        }
        return startDate.plusDays(maintenancePlan.getRecommendedServiceInterval());
    }

    /**
     * Returns <tt>true</tt>if the recommended date of next service is in the past, <tt>false</tt> otherwise (including <tt>null</tt> value).
     *
     * @param recommendedDate the recommended date of next service
     * @return <tt>true</tt> if the recommended date of next service is in the past, <tt>false</tt> otherwise (including <tt>null</tt> value).
     */
    public boolean isNextServiceDateInThePast(LocalDate recommendedDate) {
        boolean result = false;
        if (recommendedDate == null) {
            return result;
        }
        // Today itself does not count as in the past.
        if (recommendedDate.isBefore(LocalDate.now())) {
            result = true;
        }
        return result;
    }

    /**
     * Check the completeness of Last Known Service Date field.
     *
     * @return false if the last known service date is before the plant installation date
     */
    public boolean isLastKnownServiceDateValid() {
        boolean result = true;
        if (getLastKnownServiceDate() != null && plantInstallationDate != null) {
            int compareTo = getLastKnownServiceDate().compareTo(plantInstallationDate);
            // A last known service date on the installation day is valid; only an earlier date
            // fails.
            if (compareTo < 0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns the liner consumable sum.
     *
     * @return the liner consumable sum.
     */
    public BigDecimal getLinerOrCartridgeSum() {
        return linerOrCartridgeSum;
    }

    /**
     * Sets the liner consumable sum.
     *
     * @param linerOrCartridgeSum the liner consumable sum.
     */
    public void setLinerOrCartridgeSum(BigDecimal linerOrCartridgeSum) {
        this.linerOrCartridgeSum = linerOrCartridgeSum;
    }

    /**
     * Returns the tube consumables sum.
     *
     * @return the tube consumables sum.
     */
    public BigDecimal getTubeSum() {
        return tubeSum;
    }

    /**
     * Sets the tube consumables sum.
     *
     * @param tubeSum the tube consumables sum.
     */
    public void setTubeSum(BigDecimal tubeSum) {
        this.tubeSum = tubeSum;
    }

    /**
     * Returns the filter consumables sum.
     *
     * @return the filter consumables sum.
     */
    public BigDecimal getFilterSum() {
        return filterSum;
    }

    /**
     * Sets the filter consumables sum.
     *
     * @param filterSum the filter consumables sum.
     */
    public void setFilterSum(BigDecimal filterSum) {
        this.filterSum = filterSum;
    }

    /**
     * Returns the oil consumables sum.
     *
     * @return the oil consumables sum.
     */
    public BigDecimal getOilSum() {
        return oilSum;
    }

    /**
     * Sets the oil consumables sum.
     *
     * @param oilSum the oil consumables sum.
     */
    public void setOilSum(BigDecimal oilSum) {
        this.oilSum = oilSum;
    }

    /**
     * Returns udder hygiene consumable sum with interest.
     *
     * @return udder hygiene consumable sum with interest.
     */
    public BigDecimal getUdderHygieneSum() {
        BigDecimal udderHygieneSum = BigDecimal.ZERO;
        for (GroupModel group : groups) {
            // The first group of type 2 wins. A null grouping type throws here.
            if (group.getGroupingType().equals(2)) {
                udderHygieneSum = group.getConsumableSum();
                break;
            }
        }
        return calculator.calculateSumWithInterest(DiscountInterestTypeEnum.UDDER_HYGIENE, udderHygieneSum);
    }

    /**
     * Returns CIP cleaning consumable sum with interest.
     *
     * @return CIP cleaning consumable sum with interest.
     */
    public BigDecimal getCipCleaningSum() {
        // Only the first group of type 3 or 8 counts here, while getCipCleaningDiscountSum adds up
        // every such group. The grouping type must be non-null because equals is called on it.
        BigDecimal cipCleaningSum = BigDecimal.ZERO;
        for (GroupModel group : groups) {
            if (group.getGroupingType().equals(3) ||
                    group.getGroupingType().equals(8)) {
                cipCleaningSum = group.getConsumableSum();
                break;
            }
        }
        return calculator.calculateSumWithInterest(DiscountInterestTypeEnum.CIP_CLEANING, cipCleaningSum);
    }

    /**
     * Init the consumable sums.
     */
    private void initConsumableSums() {
        this.linerOrCartridgeSum = BigDecimal.ZERO;
        this.tubeSum = BigDecimal.ZERO;
        this.filterSum = BigDecimal.ZERO;
        this.oilSum = BigDecimal.ZERO;
        // In voluntary mode the details are loaded before the groups are summed.
        if (isVoluntary()) {
            loadDetails();
        }
        for (GroupModel group : groups) {
            // Groups matched by these instance keys contribute their whole consumable sum to
            // filters and oil, through the add methods, so interest is applied.
            if (Utils.isInstanceKeyFound("Grouping VMS Delivery Line", group.getId())) {
                addFilterSum(group.getConsumableSum());
            }
            if (Utils.isInstanceKeyFound("Grouping VMS", group.getId())) {
                log.debug("initConsumableSums(). adding hydraulic oil sum to oils", group.getConsumableSum());
                addOilSum(group.getConsumableSum());
            }
            for (AssetModel asset : group.getConsumables()) {
                processConsumable(asset);
            }
        }
    }

    /**
     * Process the components of the asset.
     *
     * @param asset asset
     */
    private void processConsumable(AssetModel asset) {
        // Assets without a consumable or a consumable type are skipped.
        if (asset.getConsumable() == null || asset.getConsumableType() == null) {
            return;
        }
        Consumable consumable = asset.getConsumable();
        log.debug("Selected asset consumable = {}", consumable);
        log.debug("Selected asset consumable type = {}", asset.getConsumableType());
        BigDecimal consumableQuantity = asset.getConsumableQuantity();
        Price price = getConsumablePrice(consumable.getId());
        // A consumable without a price contributes nothing. A price with a null value counts as
        // zero. The quantity must be non-null once a price exists.
        if (price != null) {
            BigDecimal unitPrice = price.getPriceValue() != null ? price.getPriceValue() : BigDecimal.ZERO;
            BigDecimal totalConsumableSum = consumableQuantity.multiply(unitPrice, DECIMAL64);
            if (null != asset.getConsumableType().getEntityTypeName()) {
                switch (asset.getConsumableType().getEntityTypeName()) {
                    case "liner":
                    case "cartridge":
                        addLinerOrCartridgeSum(totalConsumableSum);
                        break;
                    case "tube":
                        addTubeSum(totalConsumableSum);
                        break;
                    case "filter":
                        addFilterSum(totalConsumableSum);
                        break;
                    case "oil":
                        addOilSum(totalConsumableSum);
                        break;
                    // Detergent, teat dip and towel add nothing to these four sums, and neither
                    // does an unknown type name.
                    case "detergent":
                    case "teatdip":
                    case "towel":
                        break;
                }
            }
            log.debug("Total Price for Consumable = {}", totalConsumableSum);
        }
    }

    /**
     * Adds the liner consumable sum.
     *
     * @param linerOrCartridgeSum the liner consumable sum.
     */
    public void addLinerOrCartridgeSum(BigDecimal linerOrCartridgeSum) {
        BigDecimal sumWithInterest =
                calculator.calculateSumWithInterest(DiscountInterestTypeEnum.LINERS, linerOrCartridgeSum);
        this.linerOrCartridgeSum = this.linerOrCartridgeSum.add(sumWithInterest, DECIMAL64);
    }

    /**
     * Adds the tube consumables sum.
     *
     * @param tubeSum the tube consumables sum.
     */
    public void addTubeSum(BigDecimal tubeSum) {
        BigDecimal tubeSumWithInterest = calculator.calculateSumWithInterest(DiscountInterestTypeEnum.TUBES, tubeSum);
        this.tubeSum = this.tubeSum.add(tubeSumWithInterest, DECIMAL64);
    }

    /**
     * Adds the filter consumables sum.
     *
     * @param filterSum the filter consumables sum.
     */
    public void addFilterSum(BigDecimal filterSum) {
        BigDecimal filterSumWithInterest = calculator.calculateSumWithInterest(DiscountInterestTypeEnum.MILK_FILTERS, filterSum);
        this.filterSum = this.filterSum.add(filterSumWithInterest, DECIMAL64);
    }

    /**
     * Adds the oil consumables sum.
     *
     * @param oilSum the oil consumables sum.
     */
    public void addOilSum(BigDecimal oilSum) {
        BigDecimal oilSumWithInterest = calculator.calculateSumWithInterest(DiscountInterestTypeEnum.OIL, oilSum);
        this.oilSum = this.oilSum.add(oilSumWithInterest, DECIMAL64);
    }

    /**
     * Switches calculation to Voluntary.
     */
    public void switchToVoluntary() {
        contractStartDate = null;
        contractEndDate = null;
        plantInstallationDate = null;
        agreedFirstServiceDate = null;
        lastKnownServiceDate = null;
        supportContractType = null;
        setParameterValue(NUMBER_OF_MILKING_UNITS, null);
        setParameterValue(NUMBER_OF_MILKING_COWS, null);
        setParameterValue(NUMBER_OF_COWS_MILKED_IN_HOUR, BigDecimal.ZERO);
        setParameterValue(NUMBER_OF_MILKING_SESSIONS, BigDecimal.ZERO);
        setParameterValue(LENGTH_OF_CLEANING_CYCLE, BigDecimal.ZERO);
        setParameterValue(NUMBER_OF_COWS_MILKED_AT_3_OR_4, BigDecimal.ZERO);
        setParameterValue(FREQUENCY_OF_VISITS_IN_HOURS, null);
        setParameterValue(AGREED_SERVICE_INTERVAL_DAYS, null);
        setParameterValue(START_OF_CALCULATIONS_HOURS, null);
        setParameterValue(NUMBER_OF_CLEANING_SESSIONS, null);
        setParameterValue(CLEANING_CYCLE_COUNT, null);
        setParameterValue(VMS_PUMP_RUNNING_HOURS_PER_DAY, BigDecimal.valueOf(VMS_DEFAULT_PUMP_RUNNING_HOURS_PER_DAY));
        setParameterValue(VMS_COMPRESSOR_RUNNING_HOURS_PER_YEAR, BigDecimal.valueOf(VMS_DEFAULT_COMPRESSOR_RUNNING_HOURS_PER_YEAR));
        clearDetails();
        // VMS pump and compressor defaults (22 hours per day, 2000 hours per year) are set here.
        // switchToRegular nulls them instead. Only this switch also clears supportContractType and
        // CLEANING_CYCLE_COUNT.
        setCalculator(new VmsCalculator(this));
    }

    /**
     * Switches calculations to Regular.
     */
    public void switchToRegular() {
        contractStartDate = null;
        contractEndDate = null;
        plantInstallationDate = null;
        agreedFirstServiceDate = null;
        lastKnownServiceDate = null;
        setParameterValue(NUMBER_OF_MILKING_UNITS, null);
        setParameterValue(NUMBER_OF_MILKING_COWS, null);
        setParameterValue(NUMBER_OF_COWS_MILKED_IN_HOUR, BigDecimal.ZERO);
        setParameterValue(NUMBER_OF_MILKING_SESSIONS, BigDecimal.ZERO);
        setParameterValue(LENGTH_OF_CLEANING_CYCLE, BigDecimal.ZERO);
        setParameterValue(NUMBER_OF_COWS_MILKED_AT_3_OR_4, BigDecimal.ZERO);
        setParameterValue(FREQUENCY_OF_VISITS_IN_HOURS, null);
        setParameterValue(AGREED_SERVICE_INTERVAL_DAYS, null);
        setParameterValue(START_OF_CALCULATIONS_HOURS, null);
        setParameterValue(NUMBER_OF_CLEANING_SESSIONS, null);
        setParameterValue(VMS_PUMP_RUNNING_HOURS_PER_DAY, null);
        setParameterValue(VMS_COMPRESSOR_RUNNING_HOURS_PER_YEAR, null);
        clearDetails();
        // The calculator is replaced last, after clearDetails, so later sums use the regular
        // calculator. getMilkingCalculator casts by mode and relies on this pairing.
        setCalculator(new MilkingCalculator(this));
    }

    /**
     * Returns the name of the system instance.
     *
     * @return the name of the system instance.
     */
    @Override
    public String getInstanceName() {
        return system.getName();
    }

    /**
     * Returns the first VMS instance. If there is none yet, a new one is added using the current cleaning cycle count.
     *
     * @return first instance from vms instances list
     */
    public final VmsInstanceModel getDefaultVmsInstance() {
        // A getter with a side effect: when the list is empty, it adds an instance sized to the
        // current cleaning cycle count.
        if (vmsInstances.isEmpty()) {
            addVmsInstance(getCleaningCycleCount());
        }
        return vmsInstances.get(0);
    }

    /**
     * Returns prevalidation results for the pump operation hours.
     *
     * @return prevalidation results for the pump operation hours.
     */
    public List<String> prevalidateLengthOfPumpOperationHours() {
        List<String> ret = new ArrayList<>();
        checkNull(VMS_PUMP_RUNNING_HOURS_PER_DAY, ret);
        return ret;
    }

    /**
     * Returns the current pump operation hours per day of VMS.
     *
     * @return the current pump operation hours per day of VMS.
     */
    public final BigDecimal getLengthOfPumpOperationHoursDay() {
        BigDecimal value = getParameterValue(VMS_PUMP_RUNNING_HOURS_PER_DAY);
        return (value != null) ? value : BigDecimal.ZERO;
    }

    /**
     * Calculates the Number Of Milking Units equals to valid VMS instances count.
     */
    public void calculateVmsInstancesCount() {
        BigDecimal milkingUnitsCount = null;
        for (VmsInstanceModel vmsInstance : vmsInstances) {
            AssetModel vmsAsset = vmsInstance.getVmsAsset();
            if (vmsAsset != null && vmsAsset.getComponent() != null) {
                // The count stays null, not 0, when no instance has an asset with a component, so
                // the parameter is cleared.
                if (milkingUnitsCount == null) {
                    milkingUnitsCount = BigDecimal.ONE;
                } else {
                    milkingUnitsCount = milkingUnitsCount.add(BigDecimal.ONE);
                }
            }
        }
        setParameterValue(NUMBER_OF_MILKING_UNITS, milkingUnitsCount);
    }

    /**
     * Calculates the Number Of Milking Cows equals to total cows count of VMS instances.
     */
    public void calculateVmsMilkingCowsCount() {
        BigDecimal milkingCowsCount = null;
        for (VmsInstanceModel vmsInstance : vmsInstances) {
            Integer instanceCowsCount = vmsInstance.getMilkingCowsCount();
            if (instanceCowsCount != null) {
                // Null when no instance reports a cow count. Instances without a count are
                // skipped.
                if (milkingCowsCount == null) {
                    milkingCowsCount = BigDecimal.valueOf(instanceCowsCount);
                } else {
                    milkingCowsCount = milkingCowsCount.add(BigDecimal.valueOf(instanceCowsCount));
                }
            }
        }
        setParameterValue(NUMBER_OF_MILKING_COWS, milkingCowsCount);
    }

    /**
     * Removes the VMS instance from the list of VMS instances.
     * All parameters related to the instance ordinal should be updated as well.
     * <p>
     * 1. Remove instance own details.
     * 2. Removes the VMS instance from the list of VMS instances.
     * 3. Clear the "apply cleaning to" value if it matches the removed instance, lower it if it is greater.
     * 4. Lower the ordnum of the following instances.
     * 5. For vms with cleaning routine pointing to the removed vms, readjust it to the current one.
     * 6. Lower the cleaning routine ordnum of the other vms if needed.
     * 7. Lower dosage ordinal if needed.
     * 8. Remove dosages of the removed vms.
     *
     * @param removedInstance the removed instance
     */
    @Override
    public final void removeVmsInstance(VmsInstanceModel removedInstance) {
        // removedIndex is read after clearInstance and after removal from the list. The steps
        // below depend on the removed instance still reporting its old ordnum.
        removedInstance.clearInstance();
        vmsInstances.remove(removedInstance);
        Integer removedIndex = removedInstance.getOrdnum();
        BigDecimal applyCleaningRoutine = getParameterValue(APPLY_CLEANING_ROUTINE_TO_ALL_VMS);
        // The parameter holds a VMS ordnum. It is cleared when that VMS is removed and lowered by
        // one when it sits behind it. Example: removing 2 turns 3 into 2 and turns 2 into null.
        if (applyCleaningRoutine != null) {
            Integer applyCleaningRoutineOrdnum = NumericUtils.getInt(applyCleaningRoutine);
            if (removedIndex.equals(applyCleaningRoutineOrdnum)) {
                setParameterValue(APPLY_CLEANING_ROUTINE_TO_ALL_VMS, null);
            } else {
                if (applyCleaningRoutineOrdnum.compareTo(removedIndex) > 0) {
                    int newRoutineOrdnum = applyCleaningRoutineOrdnum - 1;
                    setParameterValue(APPLY_CLEANING_ROUTINE_TO_ALL_VMS, BigDecimal.valueOf(newRoutineOrdnum));
                }
            }
        }
        // Renumbering runs after the instance has left the list, so only the instances behind it
        // shift down. Example: with instances 1, 2 and 3, removing 2 turns 3 into 2.
        for (VmsInstanceModel vmsInstance : vmsInstances) {
            if (vmsInstance.getOrdnum().compareTo(removedIndex) > 0) {
                Integer newOrdnum = vmsInstance.getOrdnum() - 1;
                vmsInstance.updateOrdnum(newOrdnum);
            }
        }
        // This loop must run after the renumbering above. An instance whose routine pointed at the
        // removed one is pointed at its own new ordnum. Example: removing 2 makes the old instance
        // 3, now 2, point at 2 if it used to point at 2, and at 2 if it used to point at 3.
        for (VmsInstanceModel vmsInstance : vmsInstances) {
            if (vmsInstance.getCleaningRoutineOrdnum().equals(removedIndex)) {
                vmsInstance.setCleaningRoutineOrdnum(vmsInstance.getOrdnum());
            } else if (vmsInstance.getCleaningRoutineOrdnum().compareTo(removedIndex) > 0) {
                vmsInstance.setCleaningRoutineOrdnum(vmsInstance.getCleaningRoutineOrdnum() - 1);
            }
        }

        // Dosages of the removed VMS are only collected inside the loop and removed after it, so
        // the dosage list is not changed while it is being iterated. Dosages of later instances
        // move down one ordnum.
        List<Dosage> dosagesForRemoval = new ArrayList<>();
        for (Dosage dosage : dosages) {
            if (dosage.getAssetOrdnum().equals(removedIndex)) {
                dosagesForRemoval.add(dosage);
            } else if (dosage.getAssetOrdnum().compareTo(removedIndex) > 0) {
                dosage.setAssetOrdnum(dosage.getAssetOrdnum() - 1);
            }
        }
        for (Dosage dosage : dosagesForRemoval) {
            removeDosage(dosage);
        }
    }

    /**
     * Loads dosages for the quotation. For each detergent type loop all cleaning cycles.
     */
    private void loadDosages() {
        for (CleaningDetergentTypeEnum detergentType : CleaningDetergentTypeEnum.values()) {
            for (Dosage dosage : dosages) {
                // Dosages without a checked flag or cleaning number are skipped. In voluntary mode
                // a dosage whose ordnum matches no instance is ignored.
                if (dosage.isChecked(detergentType) == null || dosage.getCleaningNumber() == null) {
                    continue;
                }
                if (dosage.getDosage(detergentType) != null && dosage.isChecked(detergentType)) {
                    if (!isVoluntary()) {
                        checkCycle(detergentType, dosage.getCleaningNumber());
                        addDosageSum(detergentType, dosage.getDosage(detergentType));
                    } else {
                        VmsInstanceModel vmsInstance = findVmsInstance(dosage.getAssetOrdnum());
                        if (vmsInstance != null) {
                            vmsInstance.checkCycle(detergentType, dosage.getCleaningNumber());
                            vmsInstance.addDosageSum(detergentType, dosage.getDosage(detergentType));
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the difference in dosage sum to the remaining sum for the detergent type.
     *
     * @param detergentType the detergent type.
     * @param difference    a difference in dosage sum.
     */
    public final void addDosageSum(CleaningDetergentTypeEnum detergentType, BigDecimal difference) {
        switch (detergentType) {
            case ALKALINE:
                alkalineDosageSum = alkalineDosageSum.add(difference, DECIMAL64);
                break;
            case SECOND_ALKALINE:
                secondAlkalineDosageSum = secondAlkalineDosageSum.add(difference, DECIMAL64);
                break;
            case ACID:
                acidDosageSum = acidDosageSum.add(difference, DECIMAL64);
                break;
            case SANITIZER:
                sanitizerDosageSum = sanitizerDosageSum.add(difference, DECIMAL64);
                break;
            default:
                // Reached only if CleaningDetergentTypeEnum gains a constant that is not handled
                // here.
                throw new IllegalStateException("Invalid Cleaning Detergent type!");
        }
    }

    /**
     * Subtracts the difference in fields for the detergent type.
     *
     * @param detergentType the detergent type.
     * @param difference    a difference in fields.
     */
    public final void subtractDosageSum(CleaningDetergentTypeEnum detergentType, BigDecimal difference) {
        switch (detergentType) {
            case ALKALINE:
                alkalineDosageSum = alkalineDosageSum.subtract(difference, DECIMAL64);
                break;
            case SECOND_ALKALINE:
                secondAlkalineDosageSum = secondAlkalineDosageSum.subtract(difference, DECIMAL64);
                break;
            case ACID:
                acidDosageSum = acidDosageSum.subtract(difference, DECIMAL64);
                break;
            case SANITIZER:
                sanitizerDosageSum = sanitizerDosageSum.subtract(difference, DECIMAL64);
                break;
            default:
                throw new IllegalStateException("Invalid Cleaning Detergent type!");
        }
    }

    /**
     * Returns the dosage sum for the detergent type cycle.
     *
     * @param detergentType the detergent type.
     * @return the dosage sum for the detergent type.
     */
    public final BigDecimal getDosageSum(CleaningDetergentTypeEnum detergentType) {
        BigDecimal result;
        switch (detergentType) {
            case ALKALINE:
                result = alkalineDosageSum;
                break;
            case SECOND_ALKALINE:
                result = secondAlkalineDosageSum;
                break;
            case ACID:
                result = acidDosageSum;
                break;
            case SANITIZER:
                result = sanitizerDosageSum;
                break;
            default:
                throw new IllegalStateException("Invalid Cleaning Detergent type!");
        }
        return result;
    }

    /**
     * Checks the cycle for the detergent type.
     *
     * @param detergentType the detergent type.
     * @param cycleNumber   a cycle number.
     */
    public final void checkCycle(CleaningDetergentTypeEnum detergentType, int cycleNumber) {
        matrix.checkCycle(detergentType, cycleNumber);
    }

    /**
     * Unchecks the cycle for the detergent type.
     *
     * @param detergentType the detergent type.
     * @param cycleNumber   a cycle number.
     */
    public final void uncheckCycle(CleaningDetergentTypeEnum detergentType, int cycleNumber) {
        matrix.uncheckCycle(detergentType, cycleNumber);
    }

    /**
     * Returns the checked cycle count for the detergent type.
     *
     * @param detergentType the detergent type.
     * @return the checked cycle count for the detergent type
     */
    public final int getCycleCount(CleaningDetergentTypeEnum detergentType) {
        return matrix.getCycleCount(detergentType);
    }

    /**
     * Returns the total count of checked cycled for all detergent types.
     *
     * @return the total count of checked cycled for all detergent types
     */
    public final int getTotalCycleCount() {
        return matrix.getTotalCycleCount();
    }

    /**
     * Returns the number of daily cleanings. If the number of cleaning sessions is not set, the number of milking
     * sessions is used; if neither is set, the default of three is returned.
     *
     * @return the number of daily cleanings
     */
    public final int getNumberOfCleanings() {
        BigDecimal numberOfCleaningsValue = getParameterValue(NUMBER_OF_CLEANING_SESSIONS);
        BigDecimal numberOfMilkingsValue = getParameterValue(NUMBER_OF_MILKING_SESSIONS);
        int numberOfCleanings;
        // Falls back from cleaning sessions to milking sessions to 3. Fractional values are
        // truncated.
        if (numberOfCleaningsValue != null) {
            numberOfCleanings = numberOfCleaningsValue.intValue();
        } else if (numberOfMilkingsValue != null) {
            numberOfCleanings = numberOfMilkingsValue.intValue();
        } else {
            numberOfCleanings = DEFAULT_DAILY_CLEANING_SESSIONS;
        }
        return numberOfCleanings;
    }

    /**
     * Clears all details, all cleaning cycles amounts set to zeroes.
     */
    @Override
    public void clearDetails() {
        super.clearDetails();
        // getCleaningCycleCount writes CLEANING_CYCLE_COUNT back. After switchToVoluntary nulls
        // that parameter, this call immediately sets it again from the dosages, or to 5.
        matrix.clear(getCleaningCycleCount());
    }

    /**
     * @return the installation date, depending on the quotation type
     */
    @Override
    public LocalDate getDefaultInstallationDate() {
        if (isVoluntary()) {
            return Utils.getVmsPlantStartDate(vmsInstances);
        }
        return plantInstallationDate;
    }

    /**
     * @return the first delivery date, depending on the quotation type
     */
    @Override
    public LocalDate getDefaultFirstDeliveryDate() {
        if (isVoluntary()) {
            return Utils.getVmsContractStartDate(vmsInstances);
        }
        return contractStartDate;
    }

    /**
     * @return the last delivery date, depending on the quotation type
     */
    @Override
    public LocalDate getMaxContractEndDate() {
        if (isVoluntary()) {
            return Utils.getVmsContractEndDate(vmsInstances);
        }
        return contractEndDate;
    }

    /**
     * Returns the consumable discount sum.
     *
     * @return the consumable discount sum.
     */
    @Override
    public BigDecimal getConsumableDiscountSum() {
        BigDecimal consumableDiscountSum = BigDecimal.ZERO;

        consumableDiscountSum = consumableDiscountSum.add(getCipCleaningDiscountSum(), DECIMAL64);
        consumableDiscountSum = consumableDiscountSum.add(getUdderHygieneDiscountSum(), DECIMAL64);

        // When calculateLinersAndTubesSeparately is set, the liners and tubes discount is left out
        // here. getDiscountSum adds it and getTotalSum subtracts it instead.
        if (!calculateLinersAndTubesSeparately) {
            consumableDiscountSum = consumableDiscountSum.add(getLinersAndTubesDiscountSum(), DECIMAL64);
        }

        if (filterSum != null) {
            DiscountInterest discountInterest = getDiscountInterest(DiscountInterestTypeEnum.MILK_FILTERS);
            // Each discount is a percentage of the sum plus a fixed amount, capped at the sum.
            // Example: 1000 at 5 % plus 20 fixed gives 70. A fixed amount of 2000 would be capped
            // to 1000.
            BigDecimal discountSum = filterSum.multiply(discountInterest.getDiscount(), DECIMAL64)
                    .divide(BigDecimal.valueOf(100), DECIMAL64)
                    .add(discountInterest.getFixedDiscount(), DECIMAL64);

            if (discountSum.compareTo(filterSum) > 0) {
                discountSum = filterSum;
            }
            consumableDiscountSum = consumableDiscountSum.add(discountSum, DECIMAL64);
        }

        if (oilSum != null) {
            DiscountInterest discountInterest = getDiscountInterest(DiscountInterestTypeEnum.OIL);
            BigDecimal discountSum = oilSum.multiply(discountInterest.getDiscount(), DECIMAL64)
                    .divide(BigDecimal.valueOf(100), DECIMAL64)
                    .add(discountInterest.getFixedDiscount(), DECIMAL64);

            if (discountSum.compareTo(oilSum) > 0) {
                discountSum = oilSum;
            }
            consumableDiscountSum = consumableDiscountSum.add(discountSum, DECIMAL64);
        }
        return consumableDiscountSum;
    }

    /**
     * Returns filter consumable discount sum.
     *
     * @return filter consumable discount sum.
     */
    public BigDecimal getFilterDiscountSum() {
        BigDecimal filterDiscountSum = BigDecimal.ZERO;
        if (filterSum != null) {
            DiscountInterest filterDiscount = getDiscountInterest(DiscountInterestTypeEnum.MILK_FILTERS);
            filterDiscountSum = filterDiscountSum.add(filterSum.multiply(filterDiscount.getDiscount(), DECIMAL64)
                                                              .divide(BigDecimal.valueOf(100), DECIMAL64), DECIMAL64)
                    .add(filterDiscount.getFixedDiscount(), DECIMAL64);

            if (filterDiscountSum.compareTo(filterSum) > 0) {
                filterDiscountSum = filterSum;
            }
        }
        return filterDiscountSum;
    }

    /**
     * Returns oil consumable discount sum.
     *
     * @return oil consumable discount sum.
     */
    public BigDecimal getOilDiscountSum() {
        BigDecimal oilDiscountSum = BigDecimal.ZERO;
        if (oilSum != null) {
            DiscountInterest oilDiscount = getDiscountInterest(DiscountInterestTypeEnum.OIL);
            oilDiscountSum = oilDiscountSum.add(oilSum.multiply(oilDiscount.getDiscount(), DECIMAL64)
                                                        .divide(BigDecimal.valueOf(100), DECIMAL64), DECIMAL64)
                    .add(oilDiscount.getFixedDiscount(), DECIMAL64);

            if (oilDiscountSum.compareTo(oilSum) > 0) {
                oilDiscountSum = oilSum;
            }
        }
        return oilDiscountSum;
    }

    /**
     * Returns CIP cleaning consumables discount sum.
     *
     * @return CIP cleaning consumables discount sum.
     */
    public BigDecimal getCipCleaningDiscountSum() {
        BigDecimal cipCleaningDiscountSum = BigDecimal.ZERO;
        for (GroupModel group : groups) {
            switch (group.getGroupingType()) {
                // Every group of type 3 or 8 adds its own capped discount. Interest is applied to
                // each group sum before the discount.
                case 3, 8 -> {
                    BigDecimal cipCleaningSum = calculator
                            .calculateSumWithInterest(DiscountInterestTypeEnum.CIP_CLEANING, group.getConsumableSum());
                    if (cipCleaningSum != null) {
                        DiscountInterest discountInterest = getDiscountInterest(DiscountInterestTypeEnum.CIP_CLEANING);
                        BigDecimal discountSum = cipCleaningSum.multiply(discountInterest.getDiscount(), DECIMAL64)
                                .divide(BigDecimal.valueOf(100), DECIMAL64)
                                .add(discountInterest.getFixedDiscount(), DECIMAL64);

                        if (discountSum.compareTo(cipCleaningSum) > 0) {
                            discountSum = cipCleaningSum;
                        }
                        cipCleaningDiscountSum = cipCleaningDiscountSum.add(discountSum, DECIMAL64);
                    }
                }
                case null, default -> {
                }
            }
        }
        return cipCleaningDiscountSum;
    }

    /**
     * Returns udder hygiene consumables discount sum.
     *
     * @return udder hygiene consumables discount sum.
     */
    public BigDecimal getUdderHygieneDiscountSum() {
        BigDecimal udderHygieneDiscountSum = BigDecimal.ZERO;
        for (GroupModel group : groups) {
            // Null grouping types are skipped here. Each type 2 group adds its own capped
            // discount.
            if (group.getGroupingType() != null && group.getGroupingType().intValue() == 2) {
                BigDecimal udderHygieneSum = calculator
                        .calculateSumWithInterest(DiscountInterestTypeEnum.UDDER_HYGIENE, group.getConsumableSum());
                if (udderHygieneSum != null) {
                    DiscountInterest discountInterest = getDiscountInterest(DiscountInterestTypeEnum.UDDER_HYGIENE);
                    BigDecimal discountSum = udderHygieneSum.multiply(discountInterest.getDiscount(), DECIMAL64)
                            .divide(BigDecimal.valueOf(100), DECIMAL64)
                            .add(discountInterest.getFixedDiscount(), DECIMAL64);

                    if (discountSum.compareTo(udderHygieneSum) > 0) {
                        discountSum = udderHygieneSum;
                    }
                    udderHygieneDiscountSum = udderHygieneDiscountSum.add(discountSum, DECIMAL64);
                }
            }
        }
        return udderHygieneDiscountSum;
    }

    /**
     * Returns liners consumable discount sum.
     *
     * @return liners consumable discount sum.
     */
    public BigDecimal getLinersDiscountSum() {
        BigDecimal linersDiscountSum = BigDecimal.ZERO;
        if (linerOrCartridgeSum != null) {
            DiscountInterest linerDiscount = getDiscountInterest(DiscountInterestTypeEnum.LINERS);
            linersDiscountSum = linersDiscountSum
                    .add(linerOrCartridgeSum.multiply(linerDiscount.getDiscount(), DECIMAL64)
                                 .divide(BigDecimal.valueOf(100), DECIMAL64), DECIMAL64)
                    .add(linerDiscount.getFixedDiscount(), DECIMAL64);

            if (linersDiscountSum.compareTo(linerOrCartridgeSum) > 0) {
                linersDiscountSum = linerOrCartridgeSum;
            }
        }
        return linersDiscountSum;
    }

    /**
     * Returns tubes consumable discount sum.
     *
     * @return tubes consumable discount sum.
     */
    public BigDecimal getTubesDiscountSum() {
        BigDecimal tubesDiscountSum = BigDecimal.ZERO;
        if (tubeSum != null) {
            DiscountInterest tubeDiscount = getDiscountInterest(DiscountInterestTypeEnum.TUBES);
            tubesDiscountSum = tubesDiscountSum.add(tubeSum.multiply(tubeDiscount.getDiscount(), DECIMAL64)
                                                            .divide(BigDecimal.valueOf(100), DECIMAL64), DECIMAL64)
                    .add(tubeDiscount.getFixedDiscount(), DECIMAL64);

            if (tubesDiscountSum.compareTo(tubeSum) > 0) {
                tubesDiscountSum = tubeSum;
            }
        }
        return tubesDiscountSum;
    }

    /**
     * Returns liners and tubes consumable discount sum.
     *
     * @return liners and tubes consumable discount sum.
     */
    public BigDecimal getLinersAndTubesDiscountSum() {
        BigDecimal linersAndTubesDiscountSum = BigDecimal.ZERO;

        // The liner and tube discounts are each capped at their own sum before they are added
        // together.
        if (linerOrCartridgeSum != null) {
            DiscountInterest discountInterest = getDiscountInterest(DiscountInterestTypeEnum.LINERS);
            BigDecimal discountSum = linerOrCartridgeSum.multiply(discountInterest.getDiscount(), DECIMAL64)
                    .divide(BigDecimal.valueOf(100), DECIMAL64)
                    .add(discountInterest.getFixedDiscount(), DECIMAL64);

            if (discountSum.compareTo(linerOrCartridgeSum) > 0) {
                discountSum = linerOrCartridgeSum;
            }
            linersAndTubesDiscountSum = linersAndTubesDiscountSum.add(discountSum, DECIMAL64);
        }

        if (tubeSum != null) {
            DiscountInterest discountInterest = getDiscountInterest(DiscountInterestTypeEnum.TUBES);
            BigDecimal discountSum = tubeSum.multiply(discountInterest.getDiscount(), DECIMAL64)
                    .divide(BigDecimal.valueOf(100), DECIMAL64)
                    .add(discountInterest.getFixedDiscount(), DECIMAL64);

            if (discountSum.compareTo(tubeSum) > 0) {
                discountSum = tubeSum;
            }

            linersAndTubesDiscountSum = linersAndTubesDiscountSum.add(discountSum, DECIMAL64);
        }
        return linersAndTubesDiscountSum;
    }

    /**
     * Returns non-additional consumable sum.
     *
     * @return non-additional consumable sum.
     */
    @Override
    public BigDecimal getNonAdditionalConsumableSum() {
        BigDecimal consumableSum = BigDecimal.ZERO;

        for (GroupModel group : groups) {
            // This switch unboxes the Integer grouping type, so no group may have a null type
            // here. getCipCleaningDiscountSum uses case null and tolerates it. Types 3 and 8 are
            // CIP cleaning and type 2 is udder hygiene; other types add nothing.
            switch (group.getGroupingType()) {
                case 3:
                case 8:
                    BigDecimal cipCleaningSum = calculator
                            .calculateSumWithInterest(DiscountInterestTypeEnum.CIP_CLEANING, group.getConsumableSum());
                    if (cipCleaningSum != null) {
                        consumableSum = consumableSum.add(cipCleaningSum, DECIMAL64);
                    }
                    break;
                case 2:
                    BigDecimal udderHygieneSum = calculator
                            .calculateSumWithInterest(DiscountInterestTypeEnum.UDDER_HYGIENE, group.getConsumableSum());
                    if (udderHygieneSum != null) {
                        consumableSum = consumableSum.add(udderHygieneSum, DECIMAL64);
                    }
                    break;
            }
        }

        if (!calculateLinersAndTubesSeparately) {
            consumableSum = consumableSum.add(getLinersAndTubesSum(), DECIMAL64);
        }

        // The filter, oil, liner and tube sums already include interest, because the add…Sum
        // methods apply it when accumulating. They are therefore added as they are, while the
        // group sums above get interest here.
        if (filterSum != null) {
            consumableSum = consumableSum.add(filterSum, DECIMAL64);
        }
        if (oilSum != null) {
            consumableSum = consumableSum.add(oilSum, DECIMAL64);
        }

        return consumableSum;
    }

    /**
     * Returns liners sum.
     *
     * @return liners sum.
     */
    public BigDecimal getLinersSum() {
        BigDecimal result = BigDecimal.ZERO;

        result = result.add(linerOrCartridgeSum, DECIMAL64);

        return result;
    }

    /**
     * Returns tubes sum.
     *
     * @return tubes sum.
     */
    public BigDecimal getTubesSum() {
        BigDecimal result = BigDecimal.ZERO;

        result = result.add(tubeSum, DECIMAL64);

        return result;
    }

    /**
     * Returns  liners and tubes sum.
     *
     * @return  liners and tubes sum.
     */
    public BigDecimal getLinersAndTubesSum() {
        BigDecimal result = BigDecimal.ZERO;

        result = result.add(linerOrCartridgeSum, DECIMAL64);
        result = result.add(tubeSum, DECIMAL64);

        return result;
    }

    /**
     * Returns the enclosing quotation.
     *
     * @return the enclosing quotation.
     */
    @Override
    public QuotationModel getQuotation() {
        return this;
    }

    @Override
    public void removeVisitTasksForAsset(AssetModel asset) {
        if (isVoluntary()) {
            // Only voluntary quotations and assets with a component are handled here. For regular
            // quotations this does nothing.
            if (asset.getComponent() == null) {
                return;
            }
            for (VmsInstanceModel vmsInstance : vmsInstances) {
                vmsInstance.removeVisitTasksForAsset(asset);
            }
        }
    }

    @Override
    public void updateVisitTasksForAsset(AssetModel asset, Integer newOrdnum) {
        if (isVoluntary()) {
            // Same limits as removeVisitTasksForAsset: voluntary mode and assets with a component
            // only.
            if (asset.getComponent() == null) {
                return;
            }
            for (VmsInstanceModel vmsInstance : vmsInstances) {
                vmsInstance.updateVisitTasksForAsset(asset, newOrdnum);
            }
        }
    }

    /**
     * Returns predefined advisory services.
     *
     * @return predefined advisory services.
     */
    public Map<String, AdditionalArticleModel> getPredefinedAdvisoryServices() {
        return predefinedAdvisoryServices;
    }

    /**
     * Returns the predefined advisory contract services.
     *
     * @return predefined advisory contract services.
     */
    public Map<String, AdditionalArticleModel> getPredefinedAdvisoryContractServices() {
        return predefinedAdvisoryContractServices;
    }

    /**
     * Returns predefined Digital Services.
     *
     * @return predefined Digital Services.
     */
    public Map<String, AdditionalArticleModel> getPredefinedDigitalServices() {
        return predefinedDigitalServices;
    }

    /**
     * Return additional advisory services.
     *
     * @return additional advisory services.
     */
    public final List<AdditionalArticleModel> getAdditionalAdvisoryServices() {
        return additionalAdvisoryServices;
    }

    /**
     * Add a new Advisory service to additional advisory services.
     *
     * @return new AdditionalArticleModel instance.
     */
    public final AdditionalArticleModel addAdditionalAdvisoryService() {
        AdditionalArticleModel article = new AdditionalArticleModel(this, null);
        // The new row is saved only once name, number, price and quantity are filled in; see
        // copyAdvisoryServices.
        additionalAdvisoryServices.add(article);
        return article;
    }

    /**
     * Removes an Additional Advisory Service from the additional advisory services list.
     *
     * @param article - an Additional Advisory Service to remove.
     */
    public void removeAdditionalAdvisoryService(AdditionalArticleModel article) {
        additionalAdvisoryServices.remove(article);
    }

    /**
     * Return Additional Part Advisory Contract Services.
     *
     * @return additional Part Advisory Contract Services.
     */
    public final List<AdditionalArticleModel> getAdditionalPartAdvisoryContractServices() {
        return additionalPartAdvisoryContractServices;
    }

    /**
     * Add a new Additional Part Advisory Contract Services to additional Part Advisory Contract Services.
     *
     * @return new AdditionalArticleModel instance.
     */
    public final AdditionalArticleModel addAdditionalPartAdvisoryContractService(GroupModel group) {
        AdditionalArticleModel article = new AdditionalArticleModel(this, null, group);
        // The new row is saved only once complete; see copyAdvisoryContractServices.
        additionalPartAdvisoryContractServices.add(article);
        return article;
    }

    /**
     * Removes an Additional Part Advisory Contract Service from the additional Part Advisory Contract Services list.
     *
     * @param article the Additional Part Advisory Contract Service to remove
     */
    public void removeAdditionalPartAdvisoryContractService(AdditionalArticleModel article) {
        additionalPartAdvisoryContractServices.remove(article);
    }

    /**
     * Returns the advisory technical services cost sum.
     *
     * @return the advisory technical services sum.
     */
    @Override
    public BigDecimal getAdvisoryTechnicalServicesSum() {
        BigDecimal advisoryServicesSum = BigDecimal.ZERO;
        for (GroupModel group : groups) {
            // There is no break, so the last group of type 9 wins. Interest is applied to the
            // result.
            if (group.getGroupingType().equals(9)) {
                advisoryServicesSum = group.getPartSum();
            }
        }
        return calculator.calculateSumWithInterest(DiscountInterestTypeEnum.ADVISORY_TECHNICAL_SERVICES,
                                                   advisoryServicesSum);
    }

    /**
     * Returns the advisory contract services cost sum.
     *
     * @return the advisory contract service sum.
     */
    @Override
    public BigDecimal getAdvisoryContractServicesSum() {
        BigDecimal advisoryServicesSum = BigDecimal.ZERO;
        for (GroupModel group : groups) {
            // Type 10 is the same grouping type that isAdditionalPartAdvisoryContractService
            // tests. Unlike the technical services sum, no interest is applied here.
            if (group.getGroupingType().equals(10)) {
                advisoryServicesSum = group.getPartSum();
            }
        }
        return advisoryServicesSum;
    }

    /**
     * Returns the advisory technical services discount sum.
     *
     * @return the advisory technical services discount sum.
     */
    public BigDecimal getAdvisoryServicesDiscountSum() {
        BigDecimal discountSum = BigDecimal.ZERO;

        BigDecimal sum = getAdvisoryTechnicalServicesSum();
        if (sum != null) {
            DiscountInterest discount = getDiscountInterest(DiscountInterestTypeEnum.ADVISORY_TECHNICAL_SERVICES);
            discountSum = sum.multiply(discount.getDiscount(), DECIMAL64)
                    .divide(BigDecimal.valueOf(100), DECIMAL64)
                    .add(discount.getFixedDiscount(), DECIMAL64);

            if (discountSum.compareTo(sum) > 0) {
                discountSum = sum;
            }
        }
        return discountSum;
    }

    /**
     * Returns the digital services cost sum.
     *
     * @return the digital service sum.
     */
    @Override
    public BigDecimal getDigitalServicesSum() {
        BigDecimal digitalServicesSum = BigDecimal.ZERO;
        for (GroupModel group : groups) {
            // Digital services are read from the type 9 group, the same group as advisory
            // technical services. A null group value counts as zero.
            if (group.getGroupingType().equals(9)) {
                BigDecimal groupDigitalServicesSum = group.getDigitalServicesSum();
                digitalServicesSum = groupDigitalServicesSum != null ? groupDigitalServicesSum : BigDecimal.ZERO;
            }
        }
        return calculator.calculateSumWithInterest(DiscountInterestTypeEnum.DIGITAL_SERVICES, digitalServicesSum);
    }

    /**
     * Returns the digital services discount sum.
     *
     * @return the digital services discount sum.
     */
    public BigDecimal getDigitalServicesDiscountSum() {
        BigDecimal discountSum = BigDecimal.ZERO;

        BigDecimal sum = getDigitalServicesSum();
        if (sum != null) {
            DiscountInterest discount = getDiscountInterest(DiscountInterestTypeEnum.DIGITAL_SERVICES);
            discountSum = sum.multiply(discount.getDiscount(), DECIMAL64)
                    .divide(BigDecimal.valueOf(100), DECIMAL64)
                    .add(discount.getFixedDiscount(), DECIMAL64);

            if (discountSum.compareTo(sum) > 0) {
                discountSum = sum;
            }
        }
        return discountSum;
    }

    /**
     * Find an Additional Advisory Service with the given index.
     *
     * @param index the index of requested Additional Advisory Service
     * @return found instance or NULL otherwise
     */
    public AdditionalArticleModel findAdditionalAdvisoryService(int index) {
        AdditionalArticleModel result;
        try {
            // An out-of-range index, including a negative one, is logged and returns null.
            result = additionalAdvisoryServices.get(index);
        } catch (IndexOutOfBoundsException ex) {
            log.error("Cannot find Additional Advisory Service with index {}. Exception message {}", index,
                      ex.getMessage());
            log.debug(ex.getMessage(), ex);
            result = null;
        }
        return result;
    }

    /**
     * Find an Additional Part Advisory Contract Service with the given index.
     *
     * @param index the index of requested Additional Part Advisory Contract Service
     * @return found instance or NULL otherwise
     */
    public AdditionalArticleModel findAdditionalPartAdvisoryContractService(int index) {
        AdditionalArticleModel result;
        try {
            result = additionalPartAdvisoryContractServices.get(index);
        } catch (IndexOutOfBoundsException exception) {
            log.error("Cannot find Additional Part Advisory Contract Service with index {}. Exception message {}",
                      index, exception.getMessage());
            log.debug(exception.getMessage(), exception);
            result = null;
        }
        return result;
    }

    /**
     * Find a Part Advisory Technical Service with the given Predefined catalog part.
     *
     * @param part the requested Predefined catalog part
     * @return found instance or NULL otherwise
     */
    public AdditionalArticleModel findPredefinedAdvisoryService(Part part) {
        // part must be non-null. A missing entry is logged and null is returned.
        AdditionalArticleModel article = predefinedAdvisoryServices.get(part.getPartArticleNumber());
        if (article == null) {
            log.error("Cannot find Predefined Advisory Service with article {}", part.getPartArticleNumber());
        }
        return article;
    }

    /**
     * Find an Advisory Contract Service with the given Predefined catalog part.
     *
     * @param part the requested predefined catalog part
     * @return found instance or NULL otherwise
     */
    public AdditionalArticleModel findPredefinedContractAdvisoryService(Part part) {
        AdditionalArticleModel article = predefinedAdvisoryContractServices.get(part.getPartArticleNumber());
        if (article == null) {
            log.error("Cannot find Predefined Advisory Contract Service with article {}", part.getPartArticleNumber());
        }
        return article;
    }

    /**
     * Find a Digital Service with the given Predefined catalog part.
     *
     * @param part the requested Predefined catalog part
     * @return found instance or NULL otherwise
     */
    public AdditionalArticleModel findPredefinedDigitalService(Part part) {
        AdditionalArticleModel article = predefinedDigitalServices.get(part.getPartArticleNumber());
        if (article == null) {
            log.error("Cannot find Predefined Digital Service with article {}", part.getPartArticleNumber());
        }
        return article;
    }

    /**
     * Calculates Discount sum.
     *
     * @return the Discount sum.
     */
    @Override
    public BigDecimal getDiscountSum() {
        BigDecimal result = super.getDiscountSum();

        // Added here only when liners and tubes are handled separately; otherwise
        // getConsumableDiscountSum already includes them.
        if (calculateLinersAndTubesSeparately) {
            result = result.add(getLinersAndTubesDiscountSum(), DECIMAL64);
        }

        result = result.add(getDigitalServicesDiscountSum(), DECIMAL64);

        return result.add(getAdvisoryServicesDiscountSum(), DECIMAL64);
    }

    /**
     * Calculates Total sum.
     *
     * @return the Total sum.
     */
    @Override
    public BigDecimal getTotalSum() {
        BigDecimal result = super.getTotalSum();
        // Each stored consumable sum already includes interest. Only the interest part is
        // extracted and added on top of the base total from the superclass.
        result = result.add(calculator.calculateInterestFromSumWithInterest(DiscountInterestTypeEnum.TUBES,
                                                                            getTubeSum()));
        result = result.add(calculator.calculateInterestFromSumWithInterest(DiscountInterestTypeEnum.LINERS,
                                                                            getLinerOrCartridgeSum()));
        result = result.add(calculator.calculateInterestFromSumWithInterest(DiscountInterestTypeEnum.CIP_CLEANING,
                                                                            getCipCleaningSum()));
        result = result.add(calculator.calculateInterestFromSumWithInterest(DiscountInterestTypeEnum.UDDER_HYGIENE,
                                                                            getUdderHygieneSum()));
        result = result.add(calculator.calculateInterestFromSumWithInterest(DiscountInterestTypeEnum.MILK_FILTERS,
                                                                            getFilterSum()));
        result = result.add(calculator.calculateInterestFromSumWithInterest(DiscountInterestTypeEnum.OIL, getOilSum()));
        result = result.add(calculator.calculateInterestFromSumWithInterest(DiscountInterestTypeEnum.ADVISORY_TECHNICAL_SERVICES,
                                                                            getAdvisoryTechnicalServicesSum()));
        result = result.add(calculator.calculateInterestFromSumWithInterest(DiscountInterestTypeEnum.DIGITAL_SERVICES,
                                                                            getDigitalServicesSum()));

        // Advisory and digital discounts are subtracted here and also added in getDiscountSum. The
        // support contract total comes from the mode-specific calculator.
        result = result.subtract(getAdvisoryServicesDiscountSum(), DECIMAL64);
        result = result.subtract(getDigitalServicesDiscountSum(), DECIMAL64);
        result = result.add(getSupportTotalSum());
        if (calculateLinersAndTubesSeparately) {
            result = result.subtract(getLinersAndTubesDiscountSum(), DECIMAL64);
        }

        // getTotalSum also stores its result in totalSum, so calling it has a side effect.
        // totalSumQuotation is a separate field.
        totalSum = result;
        return result;
    }

    /**
     * Find the proper calculator for current quotation type.
     *
     * @return a Voluntary or Regular calculator
     */
    public MilkingCalculator getMilkingCalculator() {
        // VmsCalculator must be a MilkingCalculator subtype for this return to compile. The casts
        // throw ClassCastException if the calculator does not match the current mode.
        // switchToVoluntary and switchToRegular keep mode and calculator in step.
        if (isVoluntary()) {
            return (VmsCalculator) calculator;
        } else {
            return (MilkingCalculator) calculator;
        }
    }

    /**
     * Find the total support contract sum.
     *
     * @return total support contract sum
     */
    public BigDecimal getSupportTotalSum() {
        return getMilkingCalculator().calculateSupportTotal();
    }

    /**
     * Find the support contract fee sum.
     *
     * @return support contract fee sum
     */
    public BigDecimal getSupportFeeSum() {
        return getMilkingCalculator().calculateSupportFee();
    }

    /**
     * Find the emergency fee sum.
     *
     * @return emergency fee sum
     */
    public BigDecimal getEmergencyFeeSum() {
        return getMilkingCalculator().calculateEmergencyFee();
    }

    /**
     * Find the service co payment fee sum.
     *
     * @return service co payment fee sum
     */
    public BigDecimal getServiceCoPaymentFee() {
        return getMilkingCalculator().getServiceCoPaymentFee();
    }

    /**
     * Returns <tt>true</tt> if the Quotation has at least one VMS Support contract, <tt>false</tt> otherwise.
     *
     * @return <tt>true</tt> if the Quotation has at least one VMS Support contract, <tt>false</tt> otherwise.
     */
    public boolean hasSupportContractVms() {
        boolean hasPremium = false;
        // Regular quotations always return false.
        if (isVoluntary()) {
            hasPremium = VmsUtils.hasAtLeastOneSupportContract(vmsInstances);
        }
        return hasPremium;
    }

    /**
     * Returns <tt>true</tt> if the Quotation has at least one VMS Premium Support contract, <tt>false</tt> otherwise.
     *
     * @return <tt>true</tt> if the Quotation has at least one VMS Premium Support contract, <tt>false</tt> otherwise.
     */
    public boolean hasPremiumVms() {
        boolean hasPremium = false;
        // Regular quotations always return false.
        if (isVoluntary()) {
            hasPremium = VmsUtils.hasAtLeastOnePremiumSupportContract(vmsInstances);
        }
        return hasPremium;
    }

    /**
     * Returns a new cleaning cost calculator.
     *
     * @return the cost calculator.
     */
    @Override
    public MilkingCleaningCalculator getCleaningCalculator() {
        return new MilkingCleaningCalculator(this);
    }

    /**
     * Find proper UDDER HYGIENE calculator for given quotation calculator type.
     *
     * @return a new VMS or regular udder hygiene calculator
     */
    public final UdderHygieneCalculator getUdderHygieneCalculator() {
        // A new calculator is created on every call, matching the current mode.
        if (isVoluntary()) {
            return new VmsUdderHygieneCalculator(this);
        } else {
            return new UdderHygieneCalculator(this);
        }
    }

    /**
     * Sets the flag showing whether liners and tubes should be compared and discount applied separately or not.
     *
     * @param calculateLinersAndTubesSeparately the flag value
     */
    public void setCalculateLinersAndTubesSeparately(boolean calculateLinersAndTubesSeparately) {
        this.calculateLinersAndTubesSeparately = calculateLinersAndTubesSeparately;
    }

    /**
     * Returns the downtime period from date of a seasonal milking.
     *
     * @return the downtime period from date of a seasonal milking.
     */
    public LocalDate getDowntimeFromDate() {
        return downtimeFromDate;
    }

    /**
     * Sets the from date of a seasonal milking.
     *
     * @param downtimeFromDate the from date of a seasonal milking.
     */
    public void setDowntimeFromDate(LocalDate downtimeFromDate) {
        this.downtimeFromDate = downtimeFromDate;
    }

    /**
     * Returns the downtime period to date of a seasonal milking.
     *
     * @return the downtime period to date of a seasonal milking.
     */
    public LocalDate getDowntimeToDate() {
        return downtimeToDate;
    }

    /**
     * Sets the to date of a seasonal milking.
     *
     * @param downtimeToDate the to date of a seasonal milking.
     */
    public void setDowntimeToDate(LocalDate downtimeToDate) {
        this.downtimeToDate = downtimeToDate;
    }

    /**
     * Returns the downtime maintenance date of a seasonal milking.
     *
     * @return the downtime maintenance date of a seasonal milking.
     */
    public LocalDate getDowntimeMaintenanceDate() {
        return downtimeMaintenanceDate;
    }

    /**
     * Sets the maintenance date of a seasonal milking.
     *
     * @param downtimeMaintenanceDate the maintenance date of a seasonal milking.
     */
    public void setDowntimeMaintenanceDate(LocalDate downtimeMaintenanceDate) {
        this.downtimeMaintenanceDate = downtimeMaintenanceDate;
    }

    /**
     * Returns the downtime consumable delivery date of a seasonal milking.
     *
     * @return the downtime consumable delivery date of a seasonal milking.
     */
    public LocalDate getDowntimeConsumableDeliveryDate() {
        return downtimeConsumableDeliveryDate;
    }

    /**
     * Sets the consumable delivery date of a seasonal milking.
     *
     * @param downtimeConsumableDeliveryDate the consumable delivery date of a seasonal milking.
     */
    public void setDowntimeConsumableDeliveryDate(LocalDate downtimeConsumableDeliveryDate) {
        this.downtimeConsumableDeliveryDate = downtimeConsumableDeliveryDate;
    }

    /**
     * Returns true if the quotation is Seasonal Milking
     *
     * @return true if the quotation is Seasonal Milking
     */
    public boolean isSeasonalMilking() {
        // Seasonal only when both downtime dates are set.
        return downtimeFromDate != null && downtimeToDate != null;
    }

    /**
     * If this is a seasonal milking returns the days for the downtime period inside the entire service period.
     *
     * @return the days for the downtime period inside the entire service period
     **/
    public BigDecimal getDaysDuringSeasonalDowntime() {
        // milking is seasonal if downtime dates are not empty
        BigDecimal result = BigDecimal.ZERO;
        if (isSeasonalMilking()) {
            // Downtime dates are placed relative to the contract start. incrementYear is true when
            // the period wraps past year end, for example from month 11 to month 2. A period
            // starting and ending in the same month keeps false.
            LocalDate adjustedFromDate =
                    TemporalUtils.adjustLocalDateWithYearFrom(downtimeFromDate, contractStartDate, false);
            boolean incrementYear = downtimeFromDate.getMonthValue() > downtimeToDate.getMonthValue();
            LocalDate adjustedToDate =
                    TemporalUtils.adjustLocalDateWithYearFrom(downtimeToDate, contractStartDate, incrementYear);

            result = BigDecimal.valueOf(TemporalUtils.daysBetween(adjustedFromDate, adjustedToDate));
        }
        return result;
    }

    /**
     * Return the deliverable consumable entity types from the seasonal milking quotation
     *
     * @param consumableEntityTypes the consumable entity types to filter
     * @return the consumable entity types that are delivered during the seasonal downtime
     */
    public List<ConsumableEntityType> getSeasonalDowntimeDeliverableConsumableEntityTypes(List<ConsumableEntityType> consumableEntityTypes) {
        List<ConsumableEntityType> result = new ArrayList<>();
        for (ConsumableEntityType consumableEntityType : consumableEntityTypes) {
            // && binds tighter than ||, so each type is paired with its own delivery flag. A flag
            // counts as on only when the parameter equals 1.
            if (ConsumableEntityTypeEnum.TUBE.getConsumableEntityType().equals(consumableEntityType)
                    && NumericUtils.areBigDecimalsEqual(BigDecimal.ONE,
                                                        getParameterValue(
                                                                MilkingQuotation.PARAM_SEASONAL_MILKING_DELIVER_TUBES))
                    || ConsumableEntityTypeEnum.OIL.getConsumableEntityType().equals(consumableEntityType)
                    && NumericUtils.areBigDecimalsEqual(BigDecimal.ONE,
                                                        getParameterValue(
                                                                MilkingQuotation.PARAM_SEASONAL_MILKING_DELIVER_OIL))
                    || ConsumableEntityTypeEnum.FILTER.getConsumableEntityType().equals(consumableEntityType)
                    && NumericUtils.areBigDecimalsEqual(BigDecimal.ONE,
                                                        getParameterValue(
                                                                MilkingQuotation.PARAM_SEASONAL_MILKING_DELIVER_FILTERS))
                    || ConsumableEntityTypeEnum.DETERGENT.getConsumableEntityType().equals(consumableEntityType)
                    && NumericUtils.areBigDecimalsEqual(BigDecimal.ONE,
                                                        getParameterValue(
                                                                MilkingQuotation.PARAM_SEASONAL_MILKING_DELIVER_DETERGENTS))
                    || ConsumableEntityTypeEnum.LINER.getConsumableEntityType().equals(consumableEntityType)
                    && NumericUtils.areBigDecimalsEqual(BigDecimal.ONE,
                                                        getParameterValue(
                                                                MilkingQuotation.PARAM_SEASONAL_MILKING_DELIVER_LINERS))
                    || ConsumableEntityTypeEnum.TEATDIP.getConsumableEntityType().equals(consumableEntityType)
                    && NumericUtils.areBigDecimalsEqual(BigDecimal.ONE,
                                                        getParameterValue(
                                                                MilkingQuotation.PARAM_SEASONAL_MILKING_DELIVER_TEAT_DIPS))
                    || ConsumableEntityTypeEnum.TOWELS.getConsumableEntityType().equals(consumableEntityType)
                    && NumericUtils.areBigDecimalsEqual(BigDecimal.ONE,
                                                        getParameterValue(
                                                                MilkingQuotation.PARAM_SEASONAL_MILKING_DELIVER_TOWELS))
                    || ConsumableEntityTypeEnum.CARTRIDGE.getConsumableEntityType().equals(consumableEntityType)
                    && NumericUtils.areBigDecimalsEqual(BigDecimal.ONE,
                                                        getParameterValue(
                                                                MilkingQuotation.PARAM_SEASONAL_MILKING_DELIVER_CARTRIDGES))) {

                result.add(consumableEntityType);
            }
        }

        return result;
    }

    /**
     * Returns flag indicating whether consumable with passed type should be delivered
     * only on the border of the season or should be delivered at all intervals
     *
     * @param consumableType the consumable type
     * @return flag indicating whether consumable with passed type should be delivered
     * only on the border of the season or should be delivered at all intervals
     */
    public boolean isConsumableTypeShortShelfLife(ConsumableType consumableType) {
        boolean shortShelf;
        // A null type name and any unknown name give false. Each known type follows its seasonal
        // delivery flag, on only when it equals 1.
        if (null == consumableType.getEntityTypeName()) {
            shortShelf = false;
        } else {
            switch (consumableType.getEntityTypeName()) {
                case "liner":
                    shortShelf = NumericUtils.areBigDecimalsEqual(BigDecimal.ONE, getParameterValue(
                            PARAM_SEASONAL_MILKING_DELIVER_LINERS));
                    break;
                case "tube":
                    shortShelf = NumericUtils.areBigDecimalsEqual(BigDecimal.ONE, getParameterValue(
                            PARAM_SEASONAL_MILKING_DELIVER_TUBES));
                    break;
                case "filter":
                    shortShelf = NumericUtils.areBigDecimalsEqual(BigDecimal.ONE, getParameterValue(
                            PARAM_SEASONAL_MILKING_DELIVER_FILTERS));
                    break;
                case "oil":
                    shortShelf = NumericUtils.areBigDecimalsEqual(BigDecimal.ONE, getParameterValue(PARAM_SEASONAL_MILKING_DELIVER_OIL));
                    break;
                case "detergent":
                    shortShelf = NumericUtils.areBigDecimalsEqual(BigDecimal.ONE, getParameterValue(
                            PARAM_SEASONAL_MILKING_DELIVER_DETERGENTS));
                    break;
                case "teatdip":
                    shortShelf = NumericUtils.areBigDecimalsEqual(BigDecimal.ONE, getParameterValue(
                            PARAM_SEASONAL_MILKING_DELIVER_TEAT_DIPS));
                    break;
                case "towel":
                    shortShelf = NumericUtils.areBigDecimalsEqual(BigDecimal.ONE, getParameterValue(
                            PARAM_SEASONAL_MILKING_DELIVER_TOWELS));
                    break;
                case "cartridge":
                    shortShelf = NumericUtils.areBigDecimalsEqual(BigDecimal.ONE, getParameterValue(
                            PARAM_SEASONAL_MILKING_DELIVER_CARTRIDGES));
                    break;
                default:
                    shortShelf = false;
                    break;
            }
        }

        return shortShelf;
    }

    /**
     * Run the given invocable method against each visit task.
     *
     * @param action the invocable method
     */
    @Override
    public void runForVisitTasks(InvocableMethod<VisitTaskModel> action) {
        // Voluntary visits belong to the VMS instances, not to the quotation's maintenance plan.
        if (isVoluntary()) {
            for (VmsInstanceModel vmsInstance : vmsInstances) {
                for (VisitModel visit : vmsInstance.getVisits()) {
                    for (VisitTaskModel visitTask : visit.getTasks()) {
                        action.invoke(visitTask);
                    }
                }
            }
        } else {
            super.runForVisitTasks(action);
        }
    }

    /**
     * @return the initialized seasonal milking helper
     **/
    public SeasonalMilkingHelper getSeasonalMilkingHelper() {
        return SeasonalMilkingHelper.Builder.
                createSeasonalMilkingHelperForPeriod(getContractStartDate(), getContractEndDate())
                .withQuotationFirstDelivery(firstDeliveryDate)
                .withDowntimePeriod(downtimeFromDate, downtimeToDate)
                .withDowntimeConsumableDelivery(downtimeConsumableDeliveryDate)
                .build();
    }

    /**
     * Returns the cleaning cycle count for the current quotation system.
     *
     * @return the cleaning cycle count for the current quotation system.
     */
    public final int getCleaningCycleCount() {
        BigDecimal value = getParameterValue(CLEANING_CYCLE_COUNT);
        // The result is the larger of the stored parameter and the highest cleaning number among
        // the dosages. It is 5 when the parameter is unset and no dosage exceeds 0. Examples:
        // parameter 4 with highest dosage cycle 6 gives 6; parameter 7 gives 7. The value is
        // written back, so this getter also sets CLEANING_CYCLE_COUNT.
        int maxCleaningCycleNumber = estimateCleaningCycleCount();
        int cycleCount;
        if (value == null) {
            if (maxCleaningCycleNumber == 0) {
                cycleCount = DEFAULT_CLEANING_CYCLE_COUNT;
            } else {
                cycleCount = maxCleaningCycleNumber;
            }
        } else if (maxCleaningCycleNumber < value.intValue()) {
            cycleCount = value.intValue();
        } else {
            cycleCount = maxCleaningCycleNumber;
        }
        setParameterValue(CLEANING_CYCLE_COUNT, BigDecimal.valueOf(cycleCount));
        return cycleCount;
    }

    /**
     * Find maximum number attained by a dose.
     *
     * @return the maximum number
     */
    private int estimateCleaningCycleCount() {
        int maxCleaningCycleNumber = 0;
        for (Dosage dosage : getDosages()) {
            // The cleaning number is unboxed, so every dosage must have one here, although
            // loadDosages tolerates null.
            if (dosage.getCleaningNumber() > maxCleaningCycleNumber) {
                maxCleaningCycleNumber = dosage.getCleaningNumber();
            }
        }
        return maxCleaningCycleNumber;
    }

    /**
     * Adds a cycle to each detergent type.
     */
    public final void addCycle() {
        matrix.addCycle();
    }

    /**
     * Removes a cycle for each detergent type.
     *
     * @param cycleNumber a cycle number.
     */
    public final void removeCycle(int cycleNumber) {
        matrix.removeCycle(cycleNumber);
    }

    public BigDecimal getMilkingUnitPerYear() {
        BigDecimal milkingUnits = getParameterValue(NUMBER_OF_MILKING_UNITS);
        BigDecimal totalMilking = getTotalMilkingPerDay();
        // Yearly milkings per unit, rounded up at the scale of the dividend. Example: 240 milkings
        // a day × 365 = 87600, over 4 units = 21900; over 7 units, 12514.28… becomes 12515. The
        // milking units parameter must be set and non-zero.
        return BigDecimal.valueOf(DAYS_OF_YEAR).multiply(totalMilking).divide(milkingUnits, RoundingMode.UP);
    }

    public BigDecimal getTotalMilkingPerDay() {
        BigDecimal milkingSessions = getParameterValue(NUMBER_OF_MILKING_SESSIONS);
        BigDecimal milkingCows = getParameterValue(NUMBER_OF_MILKING_COWS);
        BigDecimal cowsMilkedAt3or4Session = getCowsMilkedAt3or4Session();

        // Up to two sessions, every cow counts per session. Above two, only the 3rd/4th-session
        // cows count for the extra sessions. Example: 3 sessions, 100 cows, 40 at the 3rd session
        // gives 2 × 100 + 1 × 40 = 240. Sessions and cows must be set.
        if (milkingSessions.intValue() <= DEFAULT_NUMBER_OF_MILKINGS_PER_DAY) {
            return milkingSessions.multiply(milkingCows);
        }

        return BigDecimal.valueOf(DEFAULT_NUMBER_OF_MILKINGS_PER_DAY)
                .multiply(milkingCows)
                .add(milkingSessions.subtract(BigDecimal.valueOf(DEFAULT_NUMBER_OF_MILKINGS_PER_DAY))
                             .multiply(cowsMilkedAt3or4Session));
    }

    private BigDecimal getCowsMilkedAt3or4Session() {
        // Without a 3rd/4th-session count, all milking cows are assumed.
        return getParameterValue(NUMBER_OF_COWS_MILKED_AT_3_OR_4) != null ?
                getParameterValue(NUMBER_OF_COWS_MILKED_AT_3_OR_4) : getParameterValue(NUMBER_OF_MILKING_COWS);
    }

    /**
     * Init special quotation fields.
     *
     * @param quotation the stored quotation
     */
    private void initFields(Quotation quotation) {
        supportContractType = initSupportContractType(quotation.getSupportContractTypeId());
    }

    private AbstractSupportContractType initSupportContractType(Long id) {
        // Voluntary quotations never carry a milking support contract type. A fetch error is
        // logged and yields null.
        if (id == null || isVoluntary()) {
            return null;
        }
        try {
            MilkingSupportContractTypeService service = ApplicationContext.getBean(MilkingSupportContractTypeService.class);
            return service.getMilkingSupportContractType(id);
        } catch (ServiceException exception) {
            log.error("Exception while fetching MilkingSupportContractType with id {}", id);
            log.error(exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Checks if the length of operation hours per day of the maintenance plan is greater than zero.
     *
     * @return true if length of operation hours per day is greater than zero, false otherwise
     */
    private boolean isLengthOfOperationHoursDay() {
        // The cast fails if maintenancePlan is not a MilkingMaintenancePlan. Only a strictly
        // positive value passes.
        MilkingMaintenancePlan milkingMaintenancePlan = (MilkingMaintenancePlan) maintenancePlan;
        return milkingMaintenancePlan.getLengthOfOperationHoursDay().signum() > 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "MilkingQuotation{" +
                "maintenancePlan=" + maintenancePlan +
                ", quotationId=" + id +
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
                ", quotationActive=" + quotationActive +
                ", linerSum=" + linerOrCartridgeSum +
                ", tubeSum=" + tubeSum +
                ", filterSum=" + filterSum +
                ", oilSum=" + oilSum +
                ", matrix=" + matrix +
                ", alkalineDosageSum=" + alkalineDosageSum +
                ", secondAlkalineDosageSum=" + secondAlkalineDosageSum +
                ", acidDosageSum=" + acidDosageSum +
                ", sanitizerDosageSum=" + sanitizerDosageSum +
                ", updated=" + updated +
                ", firstDeliveryDate=" + firstDeliveryDate +
                ", partiallyLoaded=" + partiallyLoaded +
                ", downtimeFromDate=" + downtimeFromDate +
                ", downtimeToDate=" + downtimeToDate +
                ", downtimeMaintenanceDate=" + downtimeMaintenanceDate +
                ", downtimeConsumableDeliveryDate=" + downtimeConsumableDeliveryDate +
                ", supportContractType=" + supportContractType +
                ", yearlySupportFee=" + yearlySupportFee +
                ", contractSapId=" + contractSapId +
                ", wbsElement=" + wbsElement +
                ", sapIntegrated=" + sapIntegrated +
                ", orderCombination=" + orderCombination +
                ", bulkOrder=" + bulkOrder +
                ", completeDelivery=" + completeDelivery +
                ", systemReferenceNumber=" + systemReferenceNumber +
                '}';
    }
}
