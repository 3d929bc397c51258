/*
 * Holds the editable parameters of one VMS instance inside a milking quotation and ties it to the
 * quotation's asset tables through its ordnum. The constructors bind the instance to the
 * quotation, build its maintenance plan and an empty cycle matrix, and take its VMS asset from the
 * "Subsystem VMS" subsystem of groups whose grouping type is 6. The entity constructor then copies
 * the persisted values and looks up the visit type and support contract type through services. The
 * option methods install or remove components on the assets of grouping-type-7 subsystems, found
 * by subsystem name and this ordnum, and drop the matching visit tasks when an option is removed.
 * Dosage sums and cycle counts come from this instance only while cleaningRoutineOrdnum equals
 * ordnum; otherwise they are read from the instance that number names. Running-hour and test-date
 * defaults walk the plan's visits in list order and stop at the given visit's date.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.cooling.CycleMatrix;
import com.bralador.asq.client.model.milking.MilkingMaintenancePlan;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.model.milking.vms.VmsMaintenancePlan;
import com.bralador.asq.client.service.VmsSupportContractTypeService;
import com.bralador.asq.client.service.quotation.CompatibilityService;
import com.bralador.asq.client.service.quotation.ComponentService;
import com.bralador.asq.client.service.quotation.VisitTypeService;
import com.bralador.asq.client.ui.controller.CleaningDetergentTypeEnum;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.VmsUtils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.database.entities.VmsInstance;
import com.bralador.asq.database.entities.VmsSupportContractType;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Besides the parameter fields, the class keeps the cleaning cycle matrix and four dosage sums,
 * and it reads the quotation's groups, subsystems and assets for everything that concerns
 * installed components.
 */
public class VmsInstanceModel implements MaintainedInstance, Cloneable {

    /**
     * Public default of 2.3 sessions per cow; once set on an instance with 60 cows,
     * getMilkingsPerDay gives 2.3 × 60 = 138.0.
     */
    public static final BigDecimal DEFAULT_MILKING_SESSIONS_COUNT_PER_COW = BigDecimal.valueOf(2.3);

    public static final Integer DEFAULT_DAILY_CLEANING_SESSIONS = 3;

    public static final Integer DEFAULT_PUMP_RUNNING_HOURS = 0;

    public static final Integer DEFAULT_COMPRESSOR_RUNNING_HOURS = 0;

    public static final int FIRST_INDEX = 0;

    private static final Logger LOGGER = LoggerFactory.getLogger(VmsInstanceModel.class);

    private static final long serialVersionUID = -6387196770255637860L;

    /**
     * Final, created once in the constructor around this instance; getVisits and every
     * visit-scanning default below read the visit list of this plan.
     */
    private final MaintenancePlan maintenancePlan;

    /**
     * Typed as MilkingQuotation because the constructor casts the QuotationModel it receives, so
     * passing a quotation of any other type fails there with ClassCastException.
     */
    private final MilkingQuotation quotation;

    private String componentName;

    private String serialNumber;

    /**
     * Key used for every asset lookup in the quotation's subsystems; setOrdnum changes only this
     * field, while updateOrdnum first renumbers the assets stored under the old value.
     */
    private Integer ordnum;

    /**
     * Asset taken from "Subsystem VMS" at this ordnum; getComponent, getVmsModel,
     * getPlantStartDate and the name methods all read through it, and the plant start date is
     * stored on it rather than on this class.
     */
    private AssetModel vmsAsset;

    private Integer milkingCowsCount;

    /**
     * Stays null until it is set or loaded from an entity; getMilkingsPerDay then returns zero.
     */
    private BigDecimal milkingSessionsCountPerCow;

    private Integer cleaningSessionsCount;

    private boolean onlineCellCounter;

    private boolean milkSampler;

    private boolean herdNavigator;

    private boolean steamBackFlush;

    private boolean sandBedding;

    /**
     * Besides getContractDuration, this date is the fallback starting point for the running-hour
     * estimates when no earlier visit has actual hours recorded.
     */
    private LocalDate contractStartDate;

    private LocalDate contractEndDate;

    private LocalDate agreedFirstServiceDate;

    private VisitType agreedFirstVisitType;

    private LocalDate lastKnownServiceDate;

    private String publicNotes;

    private String personalNotes;

    private boolean contractSigned;

    private LocalDate contractSignDate;

    private Integer initialPumpRunningHours;

    private Integer initialCompressorRunningHours;

    /**
     * Starts with zero cycles and is replaced by intializeCycleMatrix; cycle counts are read from
     * it only while this instance uses its own cleaning schedule.
     */
    private CycleMatrix matrix;

    /**
     * The four dosage sums start at zero and change only through addDosageSum and
     * subtractDosageSum, with DECIMAL64 rounding.
     */
    private BigDecimal alkalineDosageSum;

    private BigDecimal secondAlkalineDosageSum;

    private BigDecimal acidDosageSum;

    private BigDecimal sanitizerDosageSum;

    private VmsSupportContractType supportContractType;

    private BigDecimal yearlySupportFee;

    private boolean useSponges;

    private boolean useHydraulicOil;

    /**
     * Ordnum of the instance whose cleaning schedule this one follows; it defaults to this
     * instance's own ordnum, which makes isUsingOwnCleaningSchedule true.
     */
    private Integer cleaningRoutineOrdnum;

    private boolean hn500Separate;

    private boolean teatCleaningAdditive;

    private boolean samplerIntake;

    private boolean plasticGripper;

    private boolean batchMilking;

    private boolean vmsHwFrm2025;

    private boolean milkCellAnalysis;

    /**
     * Parent values loaded from the entity; the two parent test dates are the starting results of
     * the visit-bounded test-date defaults.
     */
    private Integer parentOrdnum;

    private LocalDate parentReducedTestDate;

    private LocalDate parentFullTestDate;

    private LocalDate herdNavigatorInstallationDate;

    private String deviceId;

    private boolean skippedFirstHydraulicOilVisit;

    private boolean transferIncompleteTasks;

    private boolean liquidDispenser;

    /**
     * Order inside this constructor: fields and plan first, then the zeroed sums, then the asset
     * lookup that depends on ordnum.
     */
    public VmsInstanceModel(QuotationModel quotation, Integer ordnum) {
        // The cast fixes the quotation type for the whole object; the milking-specific calls below
        // rely on it.
        this.quotation = (MilkingQuotation) quotation;
        this.ordnum = ordnum;
        // Pointing the cleaning routine at itself by default means a new instance reads its own
        // matrix and dosage sums.
        this.cleaningRoutineOrdnum = ordnum;
        // The plan is given this object while the remaining fields are still unset.
        this.maintenancePlan = new VmsMaintenancePlan(this);
        // A matrix of zero cycles so cycle calls have a target before intializeCycleMatrix is
        // called.
        this.matrix = new CycleMatrix(0);
        // Zero rather than null so the first addDosageSum or subtractDosageSum has a value to
        // build on.
        this.alkalineDosageSum = BigDecimal.ZERO;
        this.secondAlkalineDosageSum = BigDecimal.ZERO;
        this.acidDosageSum = BigDecimal.ZERO;
        this.sanitizerDosageSum = BigDecimal.ZERO;

        // Set assets
        for (GroupModel group : quotation.getGroups()) {

            // VMS
            if (group.getGroupingType().equals(6)) {
                // If several groups have grouping type 6, each match overwrites vmsAsset, so the
                // asset from the last such group in getGroups order is kept.
                SubsystemModel subsystem = quotation.findSubsystemInGroup("Subsystem VMS", group);
                this.vmsAsset = subsystem.getAsset(ordnum);
            }
        }
    }

    public VmsInstanceModel(QuotationModel quotation) {
        // Delegates with ordnum 0, so the asset at position 0 of "Subsystem VMS" is taken and the
        // cleaning routine also points at 0.
        this(quotation, 0);
    }

    public VmsInstanceModel(QuotationModel quotation, VmsInstance entity) {
        // The delegated constructor runs first with the entity's ordnum, so the asset lookup,
        // plan, matrix and zero sums are in place before the persisted values are copied.
        this(quotation, entity.getOrdnum());

        this.componentName = entity.getComponentName();
        this.serialNumber = entity.getSerialNumber();
        this.milkingCowsCount = entity.getMilkingCowsCount();
        this.milkingSessionsCountPerCow = entity.getMilkingSessionsCountPerCow();
        this.cleaningSessionsCount = entity.getCleaningSessionsCount();
        this.onlineCellCounter = entity.getOnlineCellCounter();
        this.milkSampler = entity.getMilkSampler();
        this.herdNavigator = entity.getHerdNavigator();
        // Entity dates are converted with TemporalUtils.asLocalDate; the same conversion is used
        // for every date field copied here.
        this.herdNavigatorInstallationDate = TemporalUtils.asLocalDate(entity.getHerdNavigatorInstallationDate());
        this.hn500Separate = entity.getHn500Separate();
        this.steamBackFlush = entity.getSteamBackFlush();
        this.sandBedding = entity.getSandBedding();
        this.teatCleaningAdditive = entity.getTeatCleaningAdditive();
        this.samplerIntake = entity.isSamplerIntake();
        this.plasticGripper = entity.isPlasticGripper();
        this.batchMilking = entity.isBatchMilking();
        this.vmsHwFrm2025 = entity.isVmsHwFrm2025();
        this.milkCellAnalysis = entity.isMilkCellAnalysis();
        this.liquidDispenser = entity.isLiquidDispenser();
        this.contractStartDate = TemporalUtils.asLocalDate(entity.getContractStartDate());
        this.contractEndDate = TemporalUtils.asLocalDate(entity.getContractEndDate());
        this.agreedFirstServiceDate = TemporalUtils.asLocalDate(entity.getAgreedFirstServiceDate());
        // Resolved through the service by id; a ServiceException leaves the visit type null after
        // logging instead of failing the load.
        this.agreedFirstVisitType = getVisitType(entity.getAgreedFirstVisitTypeId());
        this.lastKnownServiceDate = TemporalUtils.asLocalDate(entity.getLastKnownServiceDate());
        this.publicNotes = entity.getPublicNotes();
        this.personalNotes = entity.getPersonalNotes();
        this.contractSigned = entity.isContractSigned();
        this.contractSignDate = TemporalUtils.asLocalDate(entity.getContractSignDate());
        this.initialPumpRunningHours = entity.getInitialPumpRunningHours();
        this.initialCompressorRunningHours = entity.getInitialCompressorRunningHours();
        // Same pattern as the visit type: the contract type is fetched by id and stays null if the
        // service throws.
        this.supportContractType = getVmsSupportContractType(entity.getSupportContractTypeId());
        this.yearlySupportFee = entity.getYearlySupportFee();
        this.useSponges = entity.getUseSponges();
        this.useHydraulicOil = entity.getUseHydraulicOil();
        // Overrides the default set by the delegated constructor, so a loaded instance may follow
        // another instance's cleaning schedule.
        this.cleaningRoutineOrdnum = entity.getCleaningRoutineOrdnum();
        this.parentOrdnum = entity.getParentOrdnum();
        this.parentReducedTestDate = TemporalUtils.asLocalDate(entity.getParentReducedTestDate());
        this.parentFullTestDate = TemporalUtils.asLocalDate(entity.getParentFullTestDate());
        this.deviceId = entity.getDeviceId();
        this.skippedFirstHydraulicOilVisit = entity.isSkippedFirstHydraulicOilVisit();
        this.transferIncompleteTasks = entity.isTransferIncompleteTasks();
    }

    /**
     * Replaces the whole matrix with a new one of the given size, dropping any checked cycles; the
     * dosage sums are not reset here.
     */
    public void intializeCycleMatrix(int cleaningCycleCount) {
        this.matrix = new CycleMatrix(cleaningCycleCount);
    }

    /**
     * Creates a new VisitTypeService for each call, unlike the other lookups that take their
     * service from ApplicationContext; on ServiceException both the id and the stack trace are
     * logged and null is returned.
     */
    private VisitType getVisitType(Long visitTypeId) {
        VisitType visitType = null;
        try {
            VisitTypeService visitTypeService = new VisitTypeService();
            visitType = visitTypeService.getVisitType(visitTypeId);
        } catch (ServiceException ex) {
            LOGGER.error("Exception while fetching visitType with id {}", visitTypeId);
            LOGGER.error(ex.getMessage(), ex);
        }
        return visitType;
    }

    /**
     * The service comes from ApplicationContext; a ServiceException is logged at error level with
     * its stack trace and yields null.
     */
    private VmsSupportContractType getVmsSupportContractType(Long vmsSupportContractTypeId) {
        VmsSupportContractType vmsSupportContractType = null;
        try {
            VmsSupportContractTypeService vmsSupportContractTypeService = ApplicationContext
                    .getBean(VmsSupportContractTypeService.class);
            vmsSupportContractType = vmsSupportContractTypeService.getVmsSupportContractType(vmsSupportContractTypeId);
        } catch (ServiceException ex) {
            LOGGER.error("Exception while fetching VmsSupportContractType with id {}", vmsSupportContractTypeId);
            LOGGER.error(ex.getMessage(), ex);
        }
        return vmsSupportContractType;
    }

    /**
     * With a support contract, as decided by VmsUtils.isSupportContract, maintenance starts at the
     * plant start date (the VMS asset's installation date); otherwise it starts at
     * contractStartDate.
     */
    public LocalDate getStartDateForMaintenance() {
        LocalDate result = null;
        if (isSupportContract()) {
            result = getPlantStartDate();
        } else {
            result = getContractStartDate();
        }
        return result;
    }

    /*=========================================================================
    INSTANCE COMPUTATION
    =========================================================================*/
    @Override
    public final MaintenancePlan getMaintenancePlan() {
        return maintenancePlan;
    }

    @Override
    public void setMaintenancePlan(MaintenancePlan plan) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void calculateMaintenancePlan() {
        maintenancePlan.calculate();
    }

    @Override
    public final List<VisitModel> getVisits() {
        // The plan field is assigned in every constructor, but the check still returns an empty
        // list when it is null.
        if (maintenancePlan != null) {
            return maintenancePlan.getVisits();
        }

        return new ArrayList<>();
    }

    public QuotationCalculator getCalculator() {
        return null;
    }

    public void setCalculator(QuotationCalculator calculator) {
    }

    public CalculationResult calculateQuotation() {
        return null;
    }

    /*=========================================================================
    INSTANCE PARAMETERS
    =========================================================================*/
    public final String getComponentName() {
        return componentName;
    }

    public final void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public final String getSerialNumber() {
        return serialNumber;
    }

    public final void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Integer getOrdnum() {
        return ordnum;
    }

    public final void setOrdnum(Integer ordnum) {
        this.ordnum = ordnum;
    }

    public final AssetModel getVmsAsset() {
        return vmsAsset;
    }

    public final void setVmsAsset(AssetModel vmsAsset) {
        this.vmsAsset = vmsAsset;
    }

    public final Integer getMilkingCowsCount() {
        return milkingCowsCount;
    }

    public final void setMilkingCowsCount(Integer milkingCowsCount) {
        this.milkingCowsCount = milkingCowsCount;
    }

    public final BigDecimal getMilkingSessionsCountPerCow() {
        return milkingSessionsCountPerCow;
    }

    public final void setMilkingSessionsCountPerCow(BigDecimal milkingSessionsCountPerCow) {
        this.milkingSessionsCountPerCow = milkingSessionsCountPerCow;
    }

    public final Integer getCleaningSessionsCount() {
        return cleaningSessionsCount;
    }

    public final void setCleaningSessionsCount(Integer cleaningSessionsCount) {
        this.cleaningSessionsCount = cleaningSessionsCount;
    }

    public final boolean isOnlineCellCounter() {
        return onlineCellCounter;
    }

    public final void setOnlineCellCounter(boolean onlineCellCounter) {
        this.onlineCellCounter = onlineCellCounter;
    }

    public final boolean isMilkSampler() {
        return milkSampler;
    }

    public final void setMilkSampler(boolean milkSampler) {
        this.milkSampler = milkSampler;
    }

    public final boolean isHerdNavigator() {
        return herdNavigator;
    }

    public final void setHerdNavigator(boolean herdNavigator) {
        this.herdNavigator = herdNavigator;
    }

    public LocalDate getHerdNavigatorInstallationDate() {
        return herdNavigatorInstallationDate;
    }

    public void setHerdNavigatorInstallationDate(LocalDate herdNavigatorInstallationDate) {
        this.herdNavigatorInstallationDate = herdNavigatorInstallationDate;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isSkippedFirstHydraulicOilVisit() {
        return skippedFirstHydraulicOilVisit;
    }

    public void setSkippedFirstHydraulicOilVisit(boolean skippedFirstHydraulicOilVisit) {
        this.skippedFirstHydraulicOilVisit = skippedFirstHydraulicOilVisit;
    }

    public boolean isTransferIncompleteTasks() {
        return transferIncompleteTasks;
    }

    public void setTransferIncompleteTasks(boolean transferIncompleteTasks) {
        this.transferIncompleteTasks = transferIncompleteTasks;
    }

    public final boolean isSteamBackFlush() {
        return steamBackFlush;
    }

    public final void setSteamBackFlush(boolean steamBackFlush) {
        this.steamBackFlush = steamBackFlush;
    }

    public final boolean isSandBedding() {
        return sandBedding;
    }

    public final void setSandBedding(boolean sandBedding) {
        this.sandBedding = sandBedding;
    }

    @Override
    public final LocalDate getContractStartDate() {
        return contractStartDate;
    }

    public final void setContractStartDate(LocalDate contractStartDate) {
        this.contractStartDate = contractStartDate;
    }

    @Override
    public final LocalDate getContractEndDate() {
        return contractEndDate;
    }

    public final void setContractEndDate(LocalDate contractEndDate) {
        this.contractEndDate = contractEndDate;
    }

    public final LocalDate getAgreedFirstServiceDate() {
        return agreedFirstServiceDate;
    }

    public final void setAgreedFirstServiceDate(LocalDate agreedFirstServiceDate) {
        this.agreedFirstServiceDate = agreedFirstServiceDate;
    }

    public final LocalDate getLastKnownServiceDate() {
        return lastKnownServiceDate;
    }

    public final void setLastKnownServiceDate(LocalDate lastKnownServiceDate) {
        this.lastKnownServiceDate = lastKnownServiceDate;
    }

    public final String getPublicNotes() {
        return publicNotes;
    }

    public final void setPublicNotes(String notes) {
        this.publicNotes = notes;
    }

    public final boolean isContractSigned() {
        return contractSigned;
    }

    public final void setContractSigned(boolean contractSigned) {
        this.contractSigned = contractSigned;
    }

    public final LocalDate getContractSignDate() {
        return contractSignDate;
    }

    public final void setContractSignDate(LocalDate contractSignDate) {
        this.contractSignDate = contractSignDate;
    }

    public final Integer getInitialPumpRunningHours() {
        return initialPumpRunningHours;
    }

    public final void setInitialPumpRunningHours(Integer initialPumpRunningHours) {
        this.initialPumpRunningHours = initialPumpRunningHours;
    }

    public final Integer getInitialCompressorRunningHours() {
        return initialCompressorRunningHours;
    }

    public final void setInitialCompressorRunningHours(Integer initialCompressorRunningHours) {
        this.initialCompressorRunningHours = initialCompressorRunningHours;
    }

    /*=========================================================================
    Named parameters
    =========================================================================*/
    @Override
    public final QuotationModel getQuotation() {
        return quotation;
    }

    @Override
    public final String getInstanceName() {
        String result = "";
        if (vmsAsset != null) {
            if (!Utils.isTranslationEmpty(vmsAsset.getComponent())) {
                result = vmsAsset.getComponent().getName();
            }
        }
        return result;
    }

    /**
     * Same value as getVmsModel; setComponent writes straight to the asset without the task
     * cleanup and recount done by setVmsModel.
     */
    public final Component getComponent() {
        return vmsAsset.getComponent();
    }

    public final void setComponent(Component component) {
        vmsAsset.setComponent(component);
    }

    /**
     * The plant start date lives on the VMS asset, so setPlantStartDate changes the installation
     * date that getStartDateForMaintenance and getOperationSinceInstallationDate read.
     */
    public final LocalDate getPlantStartDate() {
        return vmsAsset.getInstallationDate();
    }

    public final void setPlantStartDate(LocalDate date) {
        vmsAsset.setInstallationDate(date);
    }

    public final VisitType getAgreedFirstVisitType() {
        return agreedFirstVisitType;
    }

    public final void setAgreedFirstVisitType(VisitType agreedFirstVisitType) {
        this.agreedFirstVisitType = agreedFirstVisitType;
    }

    /**
     * The daily hours come from the quotation, so every instance of the same quotation uses one
     * shared rate.
     */
    public final BigDecimal lengthOfOperationHoursDay() {
        return quotation.getLengthOfPumpOperationHoursDay();
    }

    /**
     * Hours since the last known service: with no date, or a date after today, the result is zero;
     * otherwise the days counted by TemporalUtils.daysBetween are multiplied by the daily rate,
     * e.g. 10 days at 20 hours per day gives 200.
     */
    public final BigDecimal getOperationSinceLastServiceDate() {
        if (getLastKnownServiceDate() == null) {
            return BigDecimal.ZERO;
        }
        LocalDate startDate = getLastKnownServiceDate();
        LocalDate now = LocalDate.now();
        if (startDate.isAfter(now)) {
            return BigDecimal.ZERO;
        }
        int days = TemporalUtils.daysBetween(startDate, now);
        return lengthOfOperationHoursDay().multiply(BigDecimal.valueOf(days), MathContext.DECIMAL64);
    }

    /**
     * Same computation as getOperationSinceLastServiceDate but starting at the plant start date;
     * for example 365 days at 8.5 hours per day gives 3102.5.
     */
    public final BigDecimal getOperationSinceInstallationDate() {
        if (getPlantStartDate() == null) {
            return BigDecimal.ZERO;
        }
        LocalDate now = LocalDate.now();
        if (getPlantStartDate().isAfter(now)) {
            return BigDecimal.ZERO;
        }
        int days = TemporalUtils.daysBetween(getPlantStartDate(), now);
        return lengthOfOperationHoursDay().multiply(BigDecimal.valueOf(days), MathContext.DECIMAL64);
    }

    /**
     * Adds 6 months for batch milking and 4 otherwise to the last known service date; plusMonths
     * clamps to the end of a shorter month, so day 31 moved into a 30-day month gives day 30. With
     * no last service date the result is null.
     */
    public final LocalDate getRecommendedDateOfNextService() {
        LocalDate result = null;
        if (this.lastKnownServiceDate != null) {

            LocalDate startDate = this.lastKnownServiceDate;
            // Visit frequency in months: batch milking or continuous milking
            int visitFrequency = this.batchMilking ? 6 : 4;
            result = startDate.plusMonths(visitFrequency);
        }
        return result;
    }

    /**
     * True only for a date strictly before today; today itself and null both give false.
     */
    public final boolean isNextServiceDateInThePast(LocalDate recommmendedDate) {
        boolean result = false;
        if (recommmendedDate != null) {
            if (recommmendedDate.isBefore(LocalDate.now())) {
                result = true;
            }
        }
        return result;
    }

    public final VmsSupportContractType getSupportContractType() {
        return supportContractType;
    }

    public final void setSupportContractType(VmsSupportContractType supportContractType) {
        this.supportContractType = supportContractType;
    }

    public final BigDecimal getYearlySupportFee() {
        return yearlySupportFee;
    }

    public final void setYearlySupportFee(BigDecimal yearlySupportFee) {
        this.yearlySupportFee = yearlySupportFee;
    }

    public final String getPersonalNotes() {
        return personalNotes;
    }

    public final void setPersonalNotes(String personalNotes) {
        this.personalNotes = personalNotes;
    }

    public boolean isUseSponges() {
        return useSponges;
    }

    public void setUseSponges(boolean useSponges) {
        this.useSponges = useSponges;
    }

    public boolean isUseHydraulicOil() {
        return useHydraulicOil;
    }

    public void setUseHydraulicOil(boolean useHydraulicOil) {
        this.useHydraulicOil = useHydraulicOil;
    }

    public Integer getCleaningRoutineOrdnum() {
        return cleaningRoutineOrdnum;
    }

    public final void setCleaningRoutineOrdnum(Integer cleaningRoutineOrdnum) {
        this.cleaningRoutineOrdnum = cleaningRoutineOrdnum;
    }

    /**
     * Compares with equals, so two equal Integer values count as the same schedule; for example
     * ordnum 2 with cleaningRoutineOrdnum 0 makes the dosage and cycle reads go to instance 0.
     */
    public boolean isUsingOwnCleaningSchedule() {
        return ordnum.equals(cleaningRoutineOrdnum);
    }

    public boolean isHn500Separate() {
        return hn500Separate;
    }

    public void setHn500Separate(boolean hn500Separate) {
        this.hn500Separate = hn500Separate;
    }

    public boolean isTeatCleaningAdditive() {
        return teatCleaningAdditive;
    }

    public void setTeatCleaningAdditive(boolean teatCleaningAdditive) {
        this.teatCleaningAdditive = teatCleaningAdditive;
    }

    public boolean isSamplerIntake() {
        return samplerIntake;
    }

    public void setSamplerIntake(boolean samplerIntake) {
        this.samplerIntake = samplerIntake;
    }

    public boolean isPlasticGripper() {
        return plasticGripper;
    }

    public void setPlasticGripper(boolean plasticGripper) {
        this.plasticGripper = plasticGripper;
    }

    public boolean isBatchMilking() {
        return batchMilking;
    }

    public void setBatchMilking(boolean batchMilking) {
        this.batchMilking = batchMilking;
    }

    public boolean isVmsHwFrm2025() {
        return vmsHwFrm2025;
    }

    public void setVmsHwFrm2025(boolean vmsHwFrm2025) {
        this.vmsHwFrm2025 = vmsHwFrm2025;
    }

    public boolean isMilkCellAnalysis() {
        return milkCellAnalysis;
    }

    public void setMilkCellAnalysis(boolean milkCellAnalysis) {
        this.milkCellAnalysis = milkCellAnalysis;
    }

    public Integer getParentOrdnum() {
        return parentOrdnum;
    }

    public void setParentOrdnum(Integer parentOrdnum) {
        this.parentOrdnum = parentOrdnum;
    }

    public LocalDate getParentReducedTestDate() {
        return parentReducedTestDate;
    }

    public void setParentReducedTestDate(LocalDate parentReducedTestDate) {
        this.parentReducedTestDate = parentReducedTestDate;
    }

    public LocalDate getParentFullTestDate() {
        return parentFullTestDate;
    }

    public void setParentFullTestDate(LocalDate parentFullTestDate) {
        this.parentFullTestDate = parentFullTestDate;
    }

    public boolean isLiquidDispenser() {
        return liquidDispenser;
    }

    public void setLiquidDispenser(boolean liquidDispenser) {
        this.liquidDispenser = liquidDispenser;
    }

    /*=========================================================================
    DATA COPYING
    =========================================================================*/
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the field references, so the copy shares the quotation and the other
        // object fields with this instance; only the VMS asset is replaced with the result of
        // vmsAsset.clone().
        VmsInstanceModel clone = (VmsInstanceModel) super.clone();
        clone.setVmsAsset((AssetModel) vmsAsset.clone());
        return clone;
    }

    /*=========================================================================
    COMPUTATION functions
    =========================================================================*/
    public final Integer getContractDuration() {
        // Day count from contractStartDate to contractEndDate as computed by
        // TemporalUtils.daysBetween.
        return TemporalUtils.daysBetween(contractStartDate, contractEndDate);
    }

    public final Component getVmsModel() {
        return vmsAsset.getComponent();
    }

    /**
     * Changing the model: when a model was already set, the removable visit tasks of the asset go
     * first, then the new component is set with quantity one; passing null removes the tasks,
     * clears the component and sets quantity zero. Both paths end with the quotation recounting
     * its VMS instances.
     */
    public final void setVmsModel(Component vmsModel) {
        if (vmsModel != null) {

            // Remove visit tasks if not a new model
            if (vmsAsset.getComponent() != null) {
                // Tasks are only removed when a previous model existed; setting the first model on
                // an empty asset keeps the existing tasks.
                removeVisitTasksForAsset(vmsAsset);
            }

            // Set VMS Model and assign only one
            vmsAsset.setComponent(vmsModel);
            vmsAsset.setQuantity(BigDecimal.ONE);

        } else {

            // Remove visit tasks for this vmsAsset
            removeVisitTasksForAsset(vmsAsset);

            // Set null Model and assign zero
            vmsAsset.setComponent(null);
            vmsAsset.setQuantity(BigDecimal.ZERO);
        }
        // Recalculate count of VMS instances
        quotation.calculateVmsInstancesCount();
    }

    /**
     * Unlike setMilkingCowsCount, this also makes the quotation recompute its milking cow figures
     * from the new value.
     */
    public final void setAndCalculateMilkingCowsCount(Integer milkingCowsCount) {
        this.milkingCowsCount = milkingCowsCount;
        quotation.calculateVmsMilkingCowsCount();
    }

    /**
     * The component id is derived from componentName by Utils.getInstanceId, and the asset at this
     * ordnum is handled in every grouping-type-7 group that has the named subsystem. Installing
     * fetches the component for each such group; removing drops the asset's removable visit tasks
     * and calls removeVmsOption.
     */
    public final void installOption(String subsystemName, String componentName, Boolean installed) {
        Long componentId = Utils.getInstanceId(componentName);
        for (GroupModel group : quotation.getGroups()) {

            // Options
            if (group.getGroupingType().equals(7)) {
                SubsystemModel subsystemOption = quotation.findSubsystemInGroup(subsystemName, group);
                AssetModel optionToInstall = subsystemOption.getAsset(ordnum);

                // Parameter installation logic
                if (installed) {
                    ComponentService componentService = ApplicationContext.getBean(ComponentService.class);
                    try {
                        // If getComponent throws, the error is logged and the asset keeps its
                        // previous component, yet the quantity below is still set to one.
                        optionToInstall.setComponent(componentService.getComponent(componentId));
                    } catch (ServiceException ex) {
                        LOGGER.error("Exception raised while calling getComponent({}): {}", componentId, ex.getMessage());
                        LOGGER.debug(ex.getMessage(), ex);
                    }
                    optionToInstall.setQuantity(BigDecimal.ONE);

                } else {

                    // Remove option
                    // Should remove tasks by the given option
                    removeVisitTasksForAsset(optionToInstall);
                    // Task removal comes first and matches on the asset's ordnum, subsystem id and
                    // group id as they are at that moment.
                    optionToInstall.removeVmsOption();
                }
            }
        }
    }

    /**
     * Same loop as the name-based overload, but with the component passed in; installed true with
     * a null component takes the removal branch.
     */
    public final void installOption(String subsystemName, Component component, Boolean installed) {
        for (GroupModel group : quotation.getGroups()) {

            // Options
            if (group.getGroupingType().equals(7)) {
                SubsystemModel subsystemOption = quotation.findSubsystemInGroup(subsystemName, group);
                AssetModel optionAsset = subsystemOption.getAsset(ordnum);

                // Parameter installation logic
                if (installed && component != null) {
                    optionAsset.setComponent(component);
                    optionAsset.setQuantity(BigDecimal.ONE);
                } else {

                    // Remove option
                    // Should remove tasks by the given option
                    removeVisitTasksForAsset(optionAsset);
                    optionAsset.removeVmsOption();
                }
            }
        }
    }

    /**
     * Works only on the first grouping-type-7 group and does nothing when there is none.
     * Installing picks the first component compatible with any of the given ids, or falls back to
     * the component named "Component OnlineCellCounter"; removing drops the asset's removable
     * visit tasks and calls removeVmsOption.
     */
    public final void installOnlineCellCounterOption(List<Long> componentIds, Boolean installed) {
        GroupModel groupOption = this.getGroupVmsOption();
        if (groupOption != null) {
            SubsystemModel subsystemOptionOcc = quotation.findSubsystemInGroup("Subsystem OCC Online Cell Counter",
                    groupOption);
            AssetModel optionAssetOcc = subsystemOptionOcc.getAsset(ordnum);
            // Parameter installation logic
            if (installed) {
                List<Component> componentsCompatible = this.getComponentCompatibleByComponentById(componentIds, groupOption);
                // Example: for ids [a, b], if a cannot be fetched it is dropped, and if b yields
                // compatible components [x, y], then x is installed; an empty result list uses the
                // fallback lookup instead.
                Component componentOccOption = !componentsCompatible.isEmpty() ? componentsCompatible.get(0)
                        : this.getOccComponentById("Component OnlineCellCounter");
                optionAssetOcc.setComponent(componentOccOption);
                optionAssetOcc.setQuantity(BigDecimal.ONE);
            } else {
                // Remove option
                // Should remove tasks by the given option
                this.removeVisitTasksForAsset(optionAssetOcc);
                optionAssetOcc.removeVmsOption();
            }
        }
    }

    /**
     * Scans grouping-type-7 groups in order and returns the component of the first asset at this
     * ordnum that exists and reports isComponentInstalled; null when no group has one.
     */
    public final Component getInstalledOption(String subsystemName) {
        Component optionComponent = null;
        for (GroupModel group : quotation.getGroups()) {

            // Options
            if (!group.getGroupingType().equals(7)) {
                continue;
            }
            SubsystemModel optionSubsystem = quotation.findSubsystemInGroup(subsystemName, group);
            AssetModel optionAsset = optionSubsystem.getAsset(ordnum);
            if (optionAsset != null && optionAsset.isComponentInstalled()) {
                optionComponent = optionAsset.getComponent();
                break;
            }
        }
        return optionComponent;
    }

    /**
     * Returns the asset at this ordnum from the first grouping-type-7 group, whether or not a
     * component is installed on it; null only when no such group exists.
     */
    public final AssetModel getVmsOption(String subsystemName) {
        for (GroupModel group : quotation.getGroups()) {

            // Options
            if (group.getGroupingType().equals(7)) {
                SubsystemModel optionSubsystem = quotation.findSubsystemInGroup(subsystemName, group);
                return optionSubsystem.getAsset(ordnum);
            }
        }
        return null;
    }

    /**
     * Removes every asset stored under this ordnum: the VMS asset from grouping-type-6 groups and
     * the assets of eleven option subsystems from grouping-type-7 groups, then unlinks this
     * instance from the vmsInstances lists of all quotation assets. The subsystem names here match
     * the ones in updateOrdnum, so an added option subsystem belongs in both lists.
     */
    public final void clearInstance() {
        LOGGER.debug("calling clearInstance()...");
        LOGGER.debug("instance={}", this);

        // Remove VMS assets from subsystems
        for (GroupModel group : quotation.getGroups()) {

            // VMS
            if (group.getGroupingType().equals(6)) {
                SubsystemModel subsystem = quotation.findSubsystemInGroup("Subsystem VMS", group);
                subsystem.removeAsset(ordnum);
            }

            // Options
            if (group.getGroupingType().equals(7)) {
                SubsystemModel subsystem = quotation.findSubsystemInGroup("Subsystem OCC Online Cell Counter", group);
                subsystem.removeAsset(ordnum);

                // Remove milk sampler
                subsystem = quotation.findSubsystemInGroup("Subsystem VMS Milk Sampler", group);
                subsystem.removeAsset(ordnum);

                // Remove herd navigator
                subsystem = quotation.findSubsystemInGroup("Subsystem Herd Navigator", group);
                subsystem.removeAsset(ordnum);

                // Remove steam back flush
                subsystem = quotation.findSubsystemInGroup("Subsystem Steam Back Flush", group);
                subsystem.removeAsset(ordnum);

                // Remove sand bedding
                subsystem = quotation.findSubsystemInGroup("Subsystem Sand Bedding", group);
                subsystem.removeAsset(ordnum);

                // Remove Teat Cleaning Additive
                subsystem = quotation.findSubsystemInGroup("Subsystem Teat Cleaning Additive", group);
                subsystem.removeAsset(ordnum);

                // Remove sampler intake
                subsystem = quotation.findSubsystemInGroup("Subsystem Sampler Intake", group);
                subsystem.removeAsset(ordnum);

                // Remove plastic gripper
                subsystem = quotation.findSubsystemInGroup("Subsystem Plastic Gripper", group);
                subsystem.removeAsset(ordnum);

                // Remove VMS HW 2025 FRM
                subsystem = quotation.findSubsystemInGroup("Subsystem VMS HW 2025 FRM", group);
                subsystem.removeAsset(ordnum);

                // Remove milk cell analysis
                subsystem = quotation.findSubsystemInGroup("Subsystem Milk Cell Analysis", group);
                subsystem.removeAsset(ordnum);

                // Remove Liquid Dispenser L100
                subsystem = quotation.findSubsystemInGroup("Subsystem Liquid Dispenser L100", group);
                subsystem.removeAsset(ordnum);
            }
        }

        // Remove VMS instances from other assets
        for (Map.Entry<SubsystemModel, List<AssetModel>> entry : quotation.getAssets().entrySet()) {
            List<AssetModel> subsystemAssets = entry.getValue();
            for (AssetModel asset : subsystemAssets) {
                List<VmsInstanceModel> vmsInstances = asset.getVmsInstances();
                // equals is not overridden in this class, so only this exact object is matched and
                // removed.
                if (vmsInstances.contains(this)) {
                    vmsInstances.remove(this);
                }
            }
        }
    }

    /**
     * Moves every asset of this instance from the current ordnum to newOrdnum in the same
     * subsystems that clearInstance handles, then updates the field. Visit tasks that carry the
     * old asset ordnum are not changed here; updateVisitTasksForAsset does that for one asset.
     */
    public final void updateOrdnum(Integer newOrdnum) {
        LOGGER.debug("calling updateOrdnum({})...", newOrdnum);
        LOGGER.debug("instance={}", this);

        // Update ordnum of VMS assets in subsystems
        for (GroupModel group : quotation.getGroups()) {

            // VMS
            if (group.getGroupingType().equals(6)) {
                SubsystemModel subsystem = quotation.findSubsystemInGroup("Subsystem VMS", group);
                // The lookups use the current ordnum, which is why the field is only reassigned
                // after the loop.
                subsystem.getAsset(ordnum).setAssetOrdnum(newOrdnum);
            }

            // Options
            if (group.getGroupingType().equals(7)) {
                SubsystemModel subsystem = quotation.findSubsystemInGroup("Subsystem OCC Online Cell Counter", group);
                subsystem.getAsset(ordnum).setAssetOrdnum(newOrdnum);

                // Update milk sampler
                subsystem = quotation.findSubsystemInGroup("Subsystem VMS Milk Sampler", group);
                subsystem.getAsset(ordnum).setAssetOrdnum(newOrdnum);

                // Update herd navigator
                subsystem = quotation.findSubsystemInGroup("Subsystem Herd Navigator", group);
                subsystem.getAsset(ordnum).setAssetOrdnum(newOrdnum);

                // Update steam back flush
                subsystem = quotation.findSubsystemInGroup("Subsystem Steam Back Flush", group);
                subsystem.getAsset(ordnum).setAssetOrdnum(newOrdnum);

                // Update sand bedding
                subsystem = quotation.findSubsystemInGroup("Subsystem Sand Bedding", group);
                subsystem.getAsset(ordnum).setAssetOrdnum(newOrdnum);

                // Update Teat Cleaning Additive
                subsystem = quotation.findSubsystemInGroup("Subsystem Teat Cleaning Additive", group);
                subsystem.getAsset(ordnum).setAssetOrdnum(newOrdnum);

                // Update sampler intake
                subsystem = quotation.findSubsystemInGroup("Subsystem Sampler Intake", group);
                subsystem.getAsset(ordnum).setAssetOrdnum(newOrdnum);

                // Update plastic gripper
                subsystem = quotation.findSubsystemInGroup("Subsystem Plastic Gripper", group);
                subsystem.getAsset(ordnum).setAssetOrdnum(newOrdnum);

                // Update VMS HW 2025 FRM
                subsystem = quotation.findSubsystemInGroup("Subsystem VMS HW 2025 FRM", group);
                subsystem.getAsset(ordnum).setAssetOrdnum(newOrdnum);

                // Update milk cell analysis
                subsystem = quotation.findSubsystemInGroup("Subsystem Milk Cell Analysis", group);
                subsystem.getAsset(ordnum).setAssetOrdnum(newOrdnum);

                // Update Liquid Dispenser L100
                subsystem = quotation.findSubsystemInGroup("Subsystem Liquid Dispenser L100", group);
                subsystem.getAsset(ordnum).setAssetOrdnum(newOrdnum);
            }
        }
        // Assigned last; setting it earlier would make the getAsset(ordnum) lookups above search
        // for the new number.
        ordnum = newOrdnum;
    }

    /*=========================================================================
    TRANSLATABLE implementation methods
    =========================================================================*/
    @Override
    public final Long getTranslationKeyId() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void setTranslationKeyId(Long translationKeyId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String getName() {
        StringBuilder sb = new StringBuilder(100);
        if (vmsAsset != null) {
            if (!Utils.isTranslationEmpty(vmsAsset.getComponent())) {
                sb.append(vmsAsset.getComponent().getName());
                if (!StringUtils.isEmpty(componentName)) {
                    sb.append(" - ").append(componentName);
                }
            }
        }
        return sb.toString();
    }

    @Override
    public final void setName(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String getName(AsqLocale locale) {
        StringBuilder sb = new StringBuilder(100);
        if (vmsAsset != null) {
            if (!Utils.isTranslationEmpty(vmsAsset.getComponent())) {
                sb.append(vmsAsset.getComponent().getName(locale));
                if (!StringUtils.isEmpty(componentName)) {
                    sb.append(" - ").append(componentName);
                }
            }
        }
        return sb.toString();
    }

    /*=========================================================================
    EXPECTED Running hours and ESTIMATED running hours if needed
    =========================================================================*/
    public final Integer getEstimatedPumpRunningHours(VisitModel visit) {
        Integer result = null;
        LocalDate dateOfLastInput = null;

        // Find the last done visit with number of hours before the given visit.
        // For subsequent visits we have to estimate it.
        for (VisitModel v : this.getVisits()) {
            // Visits listed at or after the first one with the target date are ignored, including
            // the target visit's own recorded hours.
            if (v.getVisitDate().isEqual(visit.getVisitDate())) {
                break;
            }

            if (v.getActualPumpRunningHours() != null) {
                result = v.getActualPumpRunningHours();
                dateOfLastInput = v.getVisitDate();
            }
        }

        if (result == null) {
            result = initialPumpRunningHours;
        }

        if (dateOfLastInput == null) {
            dateOfLastInput = contractStartDate;
        }

        // If needed based on maintenance plan:
        // we calculate the number of pump running hours based on the last input and current visit date.
        MilkingMaintenancePlan maintenancePlan = quotation.getMilkingMaintenancePlan();
        // The daily rate comes from the quotation's milking maintenance plan, not from this
        // instance's VMS plan; a null rate returns the base hours without any estimate.
        BigDecimal hoursPerDay = maintenancePlan.getLengthOfPumpRunningHoursDay();
        if (hoursPerDay != null) {
            // Estimated hours for the days since the last input, based on hoursPerDay setup.
            int days = TemporalUtils.daysBetween(dateOfLastInput, visit.getVisitDate(), true);
            BigDecimal virtualHours = hoursPerDay.multiply(BigDecimal.valueOf(days), MathContext.DECIMAL64);
            // intValue drops the fraction, so 3 days at 20.5 hours adds 61, not 61.5.
            result = result + virtualHours.intValue();
        }

        return result;
    }

    /**
     * Same estimate as getEstimatedPumpRunningHours, using actual compressor hours,
     * initialCompressorRunningHours and the plan's daily compressor rate; e.g. 500 hours plus 10
     * days at 12 gives 620.
     */
    public final Integer getEstimatedCompressorRunningHours(VisitModel visit) {
        Integer result = null;
        LocalDate dateOfLastInput = null;

        // Find the last done visit with number of hours before the given visit.
        // For subsequent visits we have to estimate it.
        for (VisitModel v : this.getVisits()) {
            if (v.getVisitDate().isEqual(visit.getVisitDate())) {
                break;
            }

            if (v.getActualCompressorRunningHours() != null) {
                result = v.getActualCompressorRunningHours();
                dateOfLastInput = v.getVisitDate();
            }
        }

        if (result == null) {
            result = initialCompressorRunningHours;
        }

        if (dateOfLastInput == null) {
            dateOfLastInput = contractStartDate;
        }

        // If needed based on maintenance plan:
        // we calculate the number of compressor running hours based on the last input and current visit date.
        MilkingMaintenancePlan maintenancePlan = quotation.getMilkingMaintenancePlan();
        BigDecimal hoursPerDay = maintenancePlan.getLengthOfCompressorRunningHoursDay();
        if (hoursPerDay != null) {
            // Estimated hours for the days since the last input, based on hoursPerDay setup.
            int days = TemporalUtils.daysBetween(dateOfLastInput, visit.getVisitDate(), true);
            BigDecimal virtualHours = hoursPerDay.multiply(BigDecimal.valueOf(days), MathContext.DECIMAL64);
            result = result + virtualHours.intValue();
        }

        return result;
    }

    /*=========================================================================
    SUGGESTED Running hours
    =========================================================================*/
    public final Integer getDefaultPumpRunningHours() {
        Integer result = null;
        // Find the last done visit and take the number of hours.
        for (VisitModel v : this.getVisits()) {
            if (v.getActualPumpRunningHours() != null) {
                result = v.getActualPumpRunningHours();
            }
        }

        // If no visit done. We take instance initial value for pump running hours.
        if (result == null) {
            result = initialPumpRunningHours;
        }

        return result;
    }

    /**
     * Same as the no-argument version, but visits from the first one with the given visit's date
     * onward are not considered.
     */
    public final Integer getDefaultPumpRunningHours(VisitModel visit) {
        Integer result = null;
        // Find the last done visit before the given visit and take the number of hours.
        for (VisitModel v : this.getVisits()) {
            if (v.getVisitDate().isEqual(visit.getVisitDate())) {
                break;
            }

            if (v.getActualPumpRunningHours() != null) {
                result = v.getActualPumpRunningHours();
            }
        }

        // If no visit done before. We take instance initial value for pump running hours.
        if (result == null) {
            result = initialPumpRunningHours;
        }

        return result;
    }

    /**
     * Compressor counterpart of getDefaultPumpRunningHours(): last recorded actual compressor
     * hours in the list, else the initial value.
     */
    public final Integer getDefaultCompressorRunningHours() {
        Integer result = null;
        // Find the last done visit in the quotation and take the number of hours.
        for (VisitModel v : this.getVisits()) {
            if (v.getActualCompressorRunningHours() != null) {
                result = v.getActualCompressorRunningHours();
            }
        }

        // If no visit done. We take instance initial value for compressor running hours.
        if (result == null) {
            result = initialCompressorRunningHours;
        }

        return result;
    }

    /**
     * Compressor hours from the last visit before the first one dated like the given visit, else
     * initialCompressorRunningHours.
     */
    public final Integer getDefaultCompressorRunningHours(VisitModel visit) {
        Integer result = null;
        // Find the last done visit before the given visit in the quotation and take the number of hours.
        for (VisitModel v : this.getVisits()) {
            if (v.getVisitDate().isEqual(visit.getVisitDate())) {
                break;
            }
            if (v.getActualCompressorRunningHours() != null) {
                result = v.getActualCompressorRunningHours();
            }
        }

        // If no visit done before. We take instance initial value for compressor running hours.
        if (result == null) {
            result = initialCompressorRunningHours;
        }

        return result;
    }

    /**
     * Returns the planned visit date of the last visit flagged as a reduced test, not its recorded
     * test or service date; null when no visit is flagged, with no fallback to
     * parentReducedTestDate.
     */
    public final LocalDate getDefaultReducedTestDate() {
        LocalDate result = null;
        // Find the last visit with a reduced test.
        for (VisitModel v : this.getVisits()) {
            if (v.isReducedTest()) {
                result = v.getVisitDate();
            }
        }

        return result;
    }

    /**
     * Starts from parentReducedTestDate and, for each earlier flagged visit, takes its reduced
     * test date, else its actual service date, else its planned visit date, so the last flagged
     * visit before the bound wins.
     */
    public final LocalDate getDefaultReducedTestDate(VisitModel visit) {
        LocalDate result = parentReducedTestDate;
        // Find the last visit before the given visit with a reduced test.
        for (VisitModel v : this.getVisits()) {
            if (v.getVisitDate().isEqual(visit.getVisitDate())) {
                break;
            }

            if (v.isReducedTest()) {
                if (v.getReducedTestDate() != null) {
                    result = v.getReducedTestDate();
                } else if (v.getActualServiceDate() != null) {
                    result = v.getActualServiceDate();
                } else {
                    result = v.getVisitDate();
                }
            }
        }

        return result;
    }

    /**
     * Returns the planned visit date of the last visit flagged as a full test, or null when none
     * is flagged.
     */
    public final LocalDate getDefaultFullTestDate() {
        LocalDate result = null;
        // Find the last visit with a full test in the quotation.
        for (VisitModel v : this.getVisits()) {
            if (v.isFullTest()) {
                result = v.getVisitDate();
            }
        }

        return result;
    }

    /**
     * Full-test counterpart of getDefaultReducedTestDate(visit): starts at parentFullTestDate,
     * then prefers each earlier flagged visit's full test date, then actual service date, then
     * visit date.
     */
    public final LocalDate getDefaultFullTestDate(VisitModel visit) {
        LocalDate result = parentFullTestDate;
        // Find the last visit before the given visit with a full test.
        for (VisitModel v : this.getVisits()) {
            if (v.getVisitDate().isEqual(visit.getVisitDate())) {
                break;
            }
            if (v.isFullTest()) {
                if (v.getFullTestDate() != null) {
                    result = v.getFullTestDate();
                } else if (v.getActualServiceDate() != null) {
                    result = v.getActualServiceDate();
                } else {
                    result = v.getVisitDate();
                }
            }
        }

        return result;
    }

    /**
     * Always updates this instance's own sums, whatever cleaningRoutineOrdnum says, while
     * getDosageSum only reads them when the instance uses its own schedule; any detergent type
     * without a case throws IllegalStateException.
     */
    public final void addDosageSum(CleaningDetergentTypeEnum detergentType, BigDecimal sum) {
        switch (detergentType) {
            case ALKALINE:
                alkalineDosageSum = alkalineDosageSum.add(sum, MathContext.DECIMAL64);
                break;
            case SECOND_ALKALINE:
                secondAlkalineDosageSum = secondAlkalineDosageSum.add(sum, MathContext.DECIMAL64);
                break;
            case ACID:
                acidDosageSum = acidDosageSum.add(sum, MathContext.DECIMAL64);
                break;
            case SANITIZER:
                sanitizerDosageSum = sanitizerDosageSum.add(sum, MathContext.DECIMAL64);
                break;
            default:
                throw new IllegalStateException("Invalid Cleaning Detergent type!");
        }
    }

    /**
     * Nothing keeps the sum at or above zero here: 5 minus 7 leaves -2.
     */
    public final void subtractDosageSum(CleaningDetergentTypeEnum detergentType, BigDecimal sum) {
        switch (detergentType) {
            case ALKALINE:
                alkalineDosageSum = alkalineDosageSum.subtract(sum, MathContext.DECIMAL64);
                break;
            case SECOND_ALKALINE:
                secondAlkalineDosageSum = secondAlkalineDosageSum.subtract(sum, MathContext.DECIMAL64);
                break;
            case ACID:
                acidDosageSum = acidDosageSum.subtract(sum, MathContext.DECIMAL64);
                break;
            case SANITIZER:
                sanitizerDosageSum = sanitizerDosageSum.subtract(sum, MathContext.DECIMAL64);
                break;
            default:
                throw new IllegalStateException("Invalid Cleaning Detergent type!");
        }
    }

    /**
     * With its own schedule, the matching stored sum is returned; otherwise the call moves on to
     * the instance with ordnum cleaningRoutineOrdnum, and recursively further, so instance 2
     * pointing to 1 and 1 pointing to 0 reads the sums of instance 0. Such chains need to end at
     * an instance that uses its own schedule.
     */
    public final BigDecimal getDosageSum(CleaningDetergentTypeEnum detergentType) {

        if (isUsingOwnCleaningSchedule()) {

            // Own cleaning
            switch (detergentType) {
                case ALKALINE:
                    return this.alkalineDosageSum;
                case SECOND_ALKALINE:
                    return this.secondAlkalineDosageSum;
                case ACID:
                    return this.acidDosageSum;
                case SANITIZER:
                    return this.sanitizerDosageSum;
                default:
                    throw new IllegalStateException("Invalid Cleaning Detergent type!");
            }

        } else {

            // taken from another
            VmsInstanceModel scheduleInstance = quotation.findVmsInstance(cleaningRoutineOrdnum);
            LOGGER.debug("Using getDosageSum from VMS instance = {}", scheduleInstance);
            return scheduleInstance.getDosageSum(detergentType);
        }
    }

    // Cycle Matrix
    public final void checkCycle(CleaningDetergentTypeEnum detergentType, int cycle) {
        // Checks and unchecks always change this instance's own matrix, even when the count
        // getters read another instance's matrix.
        this.matrix.checkCycle(detergentType, cycle);
    }

    public final void uncheckCycle(CleaningDetergentTypeEnum detergentType, int cycle) {
        this.matrix.uncheckCycle(detergentType, cycle);
    }

    /**
     * Delegates along cleaningRoutineOrdnum just like getDosageSum, until it reaches an instance
     * with its own schedule.
     */
    public final int getCycleCount(CleaningDetergentTypeEnum detergentType) {

        if (isUsingOwnCleaningSchedule()) {
            return this.matrix.getCycleCount(detergentType);
        } else {
            VmsInstanceModel scheduleInstance = quotation.findVmsInstance(cleaningRoutineOrdnum);
            LOGGER.debug("Using getCycleCount from VMS instance = {}", scheduleInstance);
            return scheduleInstance.getCycleCount(detergentType);
        }
    }

    /**
     * Total over all detergent types, taken from the same instance that getCycleCount would use.
     */
    public final int getTotalCycleCount() {

        if (isUsingOwnCleaningSchedule()) {
            return this.matrix.getTotalCycleCount();
        } else {
            VmsInstanceModel scheduleInstance = quotation.findVmsInstance(cleaningRoutineOrdnum);
            LOGGER.debug("Using getTotalCycleCount from VMS instance = {}", scheduleInstance);
            return scheduleInstance.getTotalCycleCount();
        }
    }

    /**
     * Walks this instance's visits and removes each task whose asset ordnum, subsystem id and
     * group id all match the given asset, except tasks kept by isNotRemovedVisitTasksForAsset. The
     * iterator's remove is used because removing through the list while looping over it would
     * throw ConcurrentModificationException.
     */
    public final void removeVisitTasksForAsset(AssetModel asset) {

        // Goes through all the visits
        for (VisitModel visit : getVisits()) {

            // Goes through all tasks
            Iterator<VisitTaskModel> iterator = visit.getTasks().iterator();
            while (iterator.hasNext()) {

                VisitTaskModel visitTask = iterator.next();
                if (isNotRemovedVisitTasksForAsset(visitTask)) {
                    continue;
                }

                // Removes if matches that asset
                if (asset.getAssetOrdnum().equals(visitTask.getAssetOrdnum())
                        && asset.getSubsystem().getId().equals(visitTask.getSubsystem().getId())
                        && asset.getGroup().getId().equals(visitTask.getGroup().getId())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * A task is kept when it has an additional part, is done, or has non-empty comments; only
     * tasks with none of these are removed.
     */
    private boolean isNotRemovedVisitTasksForAsset(final VisitTaskModel visitTask) {
        return visitTask.hasAdditionalPart() || visitTask.isDone() || !StringUtils.isEmpty(visitTask.getComments());
    }

    /**
     * Moves matching tasks to newAssetOrdnum, skipping only additional-part tasks, so done or
     * commented tasks are renumbered even though removal keeps them. Matching uses the asset's
     * current ordnum, so this has to run before the asset itself is renumbered.
     */
    public final void updateVisitTasksForAsset(AssetModel asset, Integer newAssetOrdnum) {

        // Goes through all the visits
        for (VisitModel visit : getVisits()) {

            // Goes through all tasks
            for (VisitTaskModel visitTask : visit.getTasks()) {

                // We don't update additional part tasks
                if (visitTask.hasAdditionalPart()) {
                    continue;
                }

                // Updates ordnum if matches that asset
                if (asset.getAssetOrdnum().equals(visitTask.getAssetOrdnum())
                        && asset.getSubsystem().getId().equals(visitTask.getSubsystem().getId())
                        && asset.getGroup().getId().equals(visitTask.getGroup().getId())) {
                    visitTask.setAssetOrdnum(newAssetOrdnum);
                }
            }
        }
    }

    /**
     * Sessions per cow times cow count, e.g. 2.3 × 60 = 138.0; zero when either value is null.
     */
    public final BigDecimal getMilkingsPerDay() {
        BigDecimal result = BigDecimal.ZERO;
        if (milkingSessionsCountPerCow != null && milkingCowsCount != null) {
            result = milkingSessionsCountPerCow.multiply(BigDecimal.valueOf(milkingCowsCount), MathContext.DECIMAL64);
        }

        return result;
    }

    /**
     * Cycles are added to or removed from this instance's own matrix only.
     */
    public final void addCycle() {
        // Recalculates the matrix
        this.matrix.addCycle();
    }

    public final void removeCycle(int cycle) {
        // Recalculates the matrix
        this.matrix.removeCycle(cycle);
    }

    /**
     * Decided by VmsUtils from this instance; getStartDateForMaintenance picks its start date by
     * this result.
     */
    public final boolean isSupportContract() {
        return VmsUtils.isSupportContract(this);
    }

    public final boolean isPremiumContract() {
        return VmsUtils.isVmsInstancePremium(this);
    }

    /**
     * False when no component is set on the VMS asset; otherwise the component's own
     * support-contract flag decides.
     */
    public final boolean isSupportContractAvailable() {
        return this.getComponent() != null && this.getComponent().getSupportContractAvailable();
    }

    /*
     * Refreshes the prices of the quotation for the given contract sign state and date.
     */
    public void refreshQuotationPrices(boolean contractSigned, Date contractSignDate) {
        LOGGER.debug("refreshQuotationPrices()");

        // Refresh prices
        quotation.refreshQuotationPrices(contractSigned, contractSignDate);
    }

    /**
     * First group with grouping type 7 in getGroups order, or null when none exists.
     */
    private GroupModel getGroupVmsOption() {
        return quotation.getGroups().stream()
                .filter(group -> group.getGroupingType().equals(7))
                .findFirst()
                .orElse(null);
    }

    /**
     * On ServiceException the id and message are logged at error level, the stack trace at debug
     * level, and null is returned for the caller to filter out.
     */
    private Component getComponentById(Long componentId) {
        ComponentService componentService = ApplicationContext.getBean(ComponentService.class);
        try {
            return componentService.getComponent(componentId);
        } catch (ServiceException exception) {
            LOGGER.error("Exception raised while calling getComponent({}): {}", componentId, exception.getMessage());
            LOGGER.debug(exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * The id for the given name comes from Utils.getInstanceId and is then fetched like any other
     * component.
     */
    private Component getOccComponentById(String variableOption) {
        Long occComponentId = Utils.getInstanceId(variableOption);
        return this.getComponentById(occComponentId);
    }

    /**
     * Fetches each id, drops the ones that came back null, and flattens each component's
     * compatible list into one list, keeping the order of the given ids.
     */
    private List<Component> getComponentCompatibleByComponentById(List<Long> componentIds, GroupModel groupOptions) {
        return componentIds.stream()
                .map(this::getComponentById)
                .filter(Objects::nonNull)
                .map(component -> this.getComponentByComponentCompatible(component, groupOptions))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * Asks CompatibilityService for the components compatible with the given one in the OCC
     * subsystem of the option group; an empty list when either argument is null.
     */
    private List<Component> getComponentByComponentCompatible(Component component, GroupModel groupOptions) {
        if (component != null && groupOptions != null) {
            CompatibilityService compatibilityService = ApplicationContext.getBean(CompatibilityService.class);
            SubsystemModel subsystemOptionOcc = quotation.findSubsystemInGroup("Subsystem OCC Online Cell Counter",
                    groupOptions);
            return compatibilityService.getCompatibleComponents(component, subsystemOptionOcc, groupOptions);
        }
        return new ArrayList<>();
    }

    @Override
    public String toString() {
        return "VmsInstanceModel{"
                + "ordnum=" + ordnum
                + ", model=" + vmsAsset.getComponent()
                + ", componentName=" + componentName
                + ", serialNumber=" + serialNumber
                + ", milkingCowsCount=" + milkingCowsCount
                + ", milkingSessionsCountPerCow=" + milkingSessionsCountPerCow
                + ", cleaningSessionsCount=" + cleaningSessionsCount
                + ", onlineCellCounter=" + onlineCellCounter
                + ", milkSampler=" + milkSampler
                + ", herdNavigator=" + herdNavigator
                + ", herdNavigatorInstallationDate=" + herdNavigatorInstallationDate
                + ", steamBackFlush=" + steamBackFlush
                + ", sandBedding=" + sandBedding
                + ", contractStartDate=" + contractStartDate
                + ", contractEndDate=" + contractEndDate
                + ", agreedFirstServiceDate=" + agreedFirstServiceDate
                + ", agreedFirstVisitType=" + agreedFirstVisitType
                + ", lastKnownServiceDate=" + lastKnownServiceDate
                + ", publicNotes=" + publicNotes
                + ", contractSigned=" + contractSigned
                + ", contractSignDate=" + contractSignDate
                + ", initialPumpRunningHours=" + initialPumpRunningHours
                + ", initialCompressorRunningHours=" + initialCompressorRunningHours
                + ", matrix=" + matrix
                + ", alkalineDosageSum=" + alkalineDosageSum
                + ", secondAlkalineDosageSum=" + secondAlkalineDosageSum
                + ", acidDosageSum=" + acidDosageSum
                + ", sanitizerDosageSum=" + sanitizerDosageSum
                + ", useSponges=" + useSponges
                + ", useHydraulicOil=" + useHydraulicOil
                + ", cleaningRoutineOrdnum=" + cleaningRoutineOrdnum
                + ", hn500Separate=" + hn500Separate
                + ", teatCleaningAdditive=" + teatCleaningAdditive
                + ", samplerIntake=" + samplerIntake
                + ", plasticGripper=" + plasticGripper
                + ", batchMilking=" + batchMilking
                + ", vmsHwFrm2025=" + vmsHwFrm2025
                + ", milkCellAnalysis=" + milkCellAnalysis
                + ", parentOrdnum=" + parentOrdnum
                + ", parentReducedTestDate=" + parentReducedTestDate
                + ", parentFullTestDate=" + parentFullTestDate
                + ", deviceId=" + deviceId
                + ", skippedFirstHydraulicOilVisit=" + skippedFirstHydraulicOilVisit
                + ", transferIncompleteTasks=" + transferIncompleteTasks
                + ", liquidDispenser=" + liquidDispenser
                + '}';
    }
}
