/*
 * Computes the price sums of a VMS milking service quotation and the visit tasks behind them.
 * calculate() runs fixed steps in order. It reads the contract window from all VMS instances,
 * marks existing visit tasks obsolete and computes each group's part and consumable sums. It then
 * re-adds the tasks each SFC's visit schedule requires, drops whatever stayed obsolete, and totals
 * labour and the quotation price. For interval-driven SFCs, calculateVisitCount picks a
 * running-hours path or a months path; these call findVisit or findVisitUsingMaxIntervals
 * repeatedly, stepping from one chosen visit to the next through a CalculationContext and
 * attaching tasks via addVisitTask. hydraulicOilSum is state shared within one group pass:
 * getPartsSum adds hydraulic oil totals to it, and the type 6 group branch reads it.
 */
package com.bralador.asq.client.model.milking.vms;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.formula.FormulaCalculator;
import com.bralador.asq.client.formula.FormulaTypeEnum;
import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.CalculationResult;
import com.bralador.asq.client.model.CleaningCalculationContext;
import com.bralador.asq.client.model.FrequencyUnits;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.ParameterModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.SubsystemTreeSection;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum;
import com.bralador.asq.client.model.milking.MilkingCalculator;
import com.bralador.asq.client.model.milking.MilkingMaintenancePlan;
import com.bralador.asq.client.service.PriceService;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.service.quotation.ServiceTaskService;
import com.bralador.asq.client.ui.controller.CleaningDetergentTypeEnum;
import com.bralador.asq.client.util.ErrorReportHelper;
import com.bralador.asq.client.util.Preconditions;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.VmsUtils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.dao.ComponentDao;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.Filter;
import com.bralador.asq.database.entities.FrequencyUnit;
import com.bralador.asq.database.entities.Liner;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.database.entities.ServiceTask;
import com.bralador.asq.database.entities.Sfc;
import com.bralador.asq.database.entities.Tube;
import com.bralador.asq.rest.model.user.ErrorRestModel;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.ObjectUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.IntStream;

import lombok.extern.slf4j.Slf4j;

/**
 * Calculates service needs for VMS System, its sums and valid VMS requalification times.
 * <p>
 * The idea is to calculate needed service points for the specified time, forwarding to next calculation point at lowest
 * available needed service point interval.
 * <p>
 * The implementation first searches the next needed service point at the standard interval, then within +/-10% of
 * that interval. If nothing is found, it searches any visit between the last service point and the end of servicing.
 */
@Slf4j
public class VmsCalculator extends MilkingCalculator {

    public static final int MAX_VMS_SERVICE = 12;

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = -5411967380031360063L;

    /**
     * Component for HerdNavigator500.
     */
    private final Component herdNavigator500;
    
    /**
     * Hydraulic oil summary.
     */
    private BigDecimal hydraulicOilSum;

    /**
     * Creates new VMS quotation calculator.
     * @param quotation Associated VMS quotation
     */
    public VmsCalculator(final QuotationModel quotation) {
        super(quotation);
        // Resolves the component id for the instance key "Component HN500" and loads that
        // component once per calculator. When the key gives no id the field stays null, and the
        // equals test in addVisitTask then matches no SFC component, so no per-visit quantity is
        // taken from a quantity formula.
        Long hn500Id = Utils.getInstanceId("Component HN500");
        ComponentDao componentDao = ApplicationContext.getBean(ComponentDao.class);
        herdNavigator500 = hn500Id != null ? componentDao.findById(hn500Id) : null;
    }

    @Override
    public CalculationResult calculate() {
        // The shared result is cleared first so error flags and messages from an earlier run do
        // not leak into this one; the same object is returned at the end, also after a failure.
        result.clear();
        // Both helper calculators are refreshed from the milking model on every run.
        // getCleaningDetergentConsumptionPerDay writes into cleaningCalculator's context, so this
        // assignment must happen before the group sums of step 4.
        cleaningCalculator = milking.getCleaningCalculator();
        hygieneCalculator = milking.getUdderHygieneCalculator();
        // The stored total is read before any step can change it, so step 8 compares the new price
        // with the price left by the previous run.
        BigDecimal quotationSumOld = milking.getTotalSumQuotation();
        log.debug("*** START CALCULATION OF VMS QUOTATION SUM ***");
        try {
            // Step 1: Initialization.
            log.debug("*** STEP 1 - INITIALIZATION ***");
            resetGroupSums();
            // Step 2: Retrieve quotation parameters.
            log.debug("*** STEP 2 - RETRIEVING QUOTATION PARAMETERS ***");
            // Must run before step 4: it rebuilds the contract window and
            // totalHoursInServicePeriod, which the oil and short milk tube quantities use as their
            // default period.
            getQuotationParameters();
            // Step 3: Reset VisitTasks, set obsolete property.
            log.debug("*** STEP 3 - RESET VISIT TASKS ***");
            // Passing false marks only regular, non-transferred tasks obsolete. Step 5 reactivates
            // every task an SFC schedule still needs and deletes the rest, so these two steps have
            // to stay together and in this order.
            resetVisitTasks(false);
            // Step 4: Calculate the sums of SFCs.
            log.debug("*** STEP 4 - CALCULATION OF SFC ***");
            // Each group receives its part and consumable sums here; the type 6 branch also fills
            // hydraulicOilSum through getPartsSum before reading it.
            calculateGroupSums();
            // Step 5: Add new or activate visit tasks for possible sfc changes.
            log.debug("*** STEP 5 - ADJUSTING VISIT TASKS ***");
            adjustVisitTasks();
            // Step 6: Adjust the visit varying labor times.
            log.debug("*** STEP 6 - ADJUSTING VISIT LABOR TIMES ***");
            // Labour times are adjusted once the task set is final, and calculateLaborSum reads
            // these per-visit times, so steps 6 and 7 must keep their order.
            adjustVisitLabourTimes();
            // Step 7: Calculate the labour sum.
            log.debug("*** STEP 7 - CALCULATION OF LABOR HOURS ***");
            calculateLaborSum();
            // Step 8: Calculate the total sum.
            BigDecimal quotationSum = milking.getTotalSum();
            log.debug("Quotation price = {}", quotationSum);
            // Equal totals set the change flag to true and keep the stored total; any difference,
            // or no previous total at all, clears the flag and stores the new total. compareTo is
            // used, so 100.0 and 100.00 count as equal.
            if (quotationSumOld != null && (quotationSum.compareTo(quotationSumOld) == 0)) {
                milking.setQuotationPriceChangeFlag(true);
            } else {
                milking.setQuotationPriceChangeFlag(false);
                milking.setTotalSumQuotation(quotationSum);
            }
            log.debug("*** END CALCULATION OF VMS QUOTATION SUM ***");
        } catch (Exception exc) {
            // The cause's message is taken when the exception has a cause, else its own message.
            // That text is logged, added to the result and flagged as an error, so callers get a
            // failed result rather than a thrown exception from the steps.
            String exceptionMessage;
            if (exc.getCause() != null) {
                exceptionMessage = exc.getCause().getMessage();
            } else {
                exceptionMessage = exc.getMessage();
            }
            log.error("Exception in calculation of quotation {}\nException message: {}", this, exceptionMessage);
            log.debug(exc.getMessage(), exc);
            result.setErrorsFound(true);
            result.addErrorMessage(exceptionMessage);
            // Only an online session also reports the error to the server; offline, the error
            // exists only in the returned result and the log.
            if (UserSession.getInstance().isOnline()) {
                // Save error on the server
                ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, exceptionMessage);
                UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
                userDataService.saveError(error);
            }
        }
        return result;
    }

    /**
     * Loads the milking unit and cow counts, zeroes the milkings and three-or-four-times counts,
     * and rebuilds the contract window from scratch. Repeated calls therefore never keep bounds
     * left over from an earlier set of instances.
     */
    private void getQuotationParameters() {
        // Get number of milking units
        this.numberOfMilkingUnits = getParameterValue("Param Number Of Milking Units");

        // Get number of milking cows
        this.numberOfCows = getParameterValue("Param Number Of Milking Cows");

        // Get milkings per day per cow
        this.numberOfMilkings = BigDecimal.ZERO;

        this.numberOfCowsMilkedAt3or4 = BigDecimal.ZERO;
        this.contractStartDate = null;
        this.contractEndDate = null;

        // Calculate start and end dates of the quotation contract based on start and end dates of all VMS instances
        for (VmsInstanceModel vmsInstance : milking.getVmsInstances()) {
            // The first instance seeds each bound and later instances only widen it: instances
            // covering days 0 to 365 and 60 to 540 give a window from day 0 to day 540. An
            // instance whose start or end date is null does not move that bound.
            if (this.contractStartDate == null) {
                this.contractStartDate = vmsInstance.getContractStartDate();
            }
            if (this.contractEndDate == null) {
                this.contractEndDate = vmsInstance.getContractEndDate();
            }
            if (vmsInstance.getContractStartDate() != null && this.contractStartDate.isAfter(vmsInstance.getContractStartDate())) {
                this.contractStartDate = vmsInstance.getContractStartDate();
            }
            if (vmsInstance.getContractEndDate() != null && this.contractEndDate.isBefore(vmsInstance.getContractEndDate())) {
                this.contractEndDate = vmsInstance.getContractEndDate();
            }
        }

        if (this.contractStartDate == null || this.contractEndDate == null) {
            this.totalDaysInServicePeriod = 0;
            this.totalHoursInServicePeriod = 0;
        }
        // Hours, days, weeks and months are all measured over the same start and end found above,
        // so the four totals describe one period.
        this.totalHoursInServicePeriod = TemporalUtils.hoursBetween(this.contractStartDate, this.contractEndDate);
        log.debug("totalHoursInServicePeriod={}", totalHoursInServicePeriod);
        this.totalDaysInServicePeriod = TemporalUtils.daysBetween(this.contractStartDate, this.contractEndDate);
        log.debug("totalDaysInServicePeriod={}", totalDaysInServicePeriod);
        this.totalWeeksInServicePeriod = TemporalUtils.weeksBetween(this.contractStartDate, this.contractEndDate);
        log.debug("totalWeeksInServicePeriod={}", totalWeeksInServicePeriod);
        this.totalMonthsInServicePeriod = TemporalUtils.monthsBetween(this.contractStartDate, this.contractEndDate);
        log.debug("totalMonthsInServicePeriod={}", totalMonthsInServicePeriod);

        // The cleaning water volume and its measurement unit come from one parameter model and are
        // stored together for the inherited cleaning calculations.
        ParameterModel cleaningWaterVolumeParam = quotation.getParameterModel("Param Cleaning Water volume");
        this.cleaningWaterVolume = cleaningWaterVolumeParam.getParameterValue();
        this.cleaningWaterVolumeUnit = cleaningWaterVolumeParam.getParameterMeasurementUnit();
    }

    @Override
    public void actualizeQuotationParameters() {
        // Refreshes only the parameters and the contract window, without recomputing sums or
        // touching visit tasks.
        getQuotationParameters();
    }

    @Override
    protected void calculateLaborSum() {
        BigDecimal totalLaborSum = BigDecimal.ZERO;

        // A failing price lookup is logged and leaves laborCost at zero, so the labour sum becomes
        // zero instead of aborting the whole calculation.
        PriceService priceService = new PriceService();
        BigDecimal laborCost = BigDecimal.ZERO;
        try {
            // The price date comes from calculateQuotationSignDate, given whether the contract is
            // signed and its sign date; getVmsTotalSum uses the same rule for the sponge price.
            Date priceDate = quotation.calculateQuotationSignDate(quotation.isContractSigned(), TemporalUtils.asDate(quotation.getContractSignDate()));
            laborCost = priceService.getLaborCost(quotation.getLaborType(), priceDate);
        } catch (ServiceException e) {
            log.error(e.getMessage(), e);
        }

        log.debug("Labor cost per hour = {}", laborCost);

        // Hours are summed over every visit of every instance, skipping visits without a labour
        // time. Visits of 2.5 and 3 hours give 5.5 hours; at 40 per hour that is 220 before
        // interest.
        for (final VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
            for (final VisitModel visit : vmsInstance.getVisits()) {
                if (visit.getVisitLaborTime() != null) {
                    totalLaborSum = totalLaborSum.add(visit.getVisitLaborTime(), MathContext.DECIMAL64);
                }
            }
        }
        log.debug("Total labor sum in hours = {}", totalLaborSum);
        totalLaborSum = totalLaborSum.multiply(laborCost, MathContext.DECIMAL64);
        // Interest for the LABOR type is applied by the inherited calculateSumWithInterest, after
        // hours have been turned into money.
        totalLaborSum = calculateSumWithInterest(DiscountInterestTypeEnum.LABOR, totalLaborSum);
        log.debug("Total labor sum = {}", totalLaborSum);
        quotation.setLaborSum(totalLaborSum);
        // Mileage is written only when a cost comes back; on null the quotation keeps its earlier
        // laborMileage.
        BigDecimal mileageCost = calculateMileageCost();
        if (mileageCost != null) {
            quotation.setLaborMileage(mileageCost);
            log.debug("Mileage Cost = {}", mileageCost);
        }
    }

    /**
     * Dispatches on each group's grouping type. Type 1 lets the group compute its own subsystem
     * and consumable sums with this calculator. Types 2, 4, 6, 7, 8, 9 and 10 use the helper for
     * their kind. Any other type throws IllegalStateException, which calculate turns into an error
     * result. A null group list computes nothing.
     */
    private void calculateGroupSums() {
        List<GroupModel> groups = milking.getGroups();
        if (groups != null) {
            // Reset once per pass, before any group. getPartsSum adds hydraulic oil part totals
            // here instead of into the part sum it returns.
            hydraulicOilSum = BigDecimal.ZERO;
            for (GroupModel group : groups) {
                switch (group.getGroupingType()) {
                    case 1:
                        group.calculateSubsystemSum(this);
                        group.calculateConsumableSum(this);
                        break;
                    case 2: {
                        BigDecimal groupUdderHygieneConsumableSum = getUdderHygieneTotalSum();
                        group.setConsumableSum(groupUdderHygieneConsumableSum);
                        break;
                    }
                    case 4: {
                        BigDecimal groupAdditionalPartSum = getAdditionalPartSum();
                        group.setPartSum(groupAdditionalPartSum);
                        BigDecimal groupAdditionalConsumableSum = getAdditionalConsumableSum();
                        group.setConsumableSum(groupAdditionalConsumableSum);
                        break;
                    }
                    case 6: {
                        // getVmsTotalSum has to run before hydraulicOilSum is read on the next
                        // lines, because it is what accumulates that sum for the VMS assets. The
                        // oil total then becomes both this group's consumable sum and part of the
                        // milking oil sum.
                        BigDecimal groupVmsPartSum = getVmsTotalSum();
                        group.setPartSum(groupVmsPartSum);
                        group.setConsumableSum(hydraulicOilSum);
                        milking.addOilSum(hydraulicOilSum);
                        log.debug("calculateGroupSums(). adding hydraulic oil sum: {} ", hydraulicOilSum);
                        break;
                    }
                    case 7: {
                        BigDecimal groupVmsOptionsPartSum = getVmsOptionsSum(group);
                        group.setPartSum(groupVmsOptionsPartSum);
                        break;
                    }
                    case 8: {
                        BigDecimal groupCipCleaningConsumableSum = getCipCleaningTotalSum();
                        group.setConsumableSum(groupCipCleaningConsumableSum);
                        break;
                    }
                    case 9: {
                        BigDecimal groupAdvisoryTechnicalPartSum = getAdvisoryTechnicalServicesSum();
                        group.setPartSum(groupAdvisoryTechnicalPartSum);
                        break;
                    }
                    case 10: {
                        BigDecimal groupAdvisoryContractPartSum = getAdvisoryContractServicesSum();
                        group.setPartSum(groupAdvisoryContractPartSum);
                        break;
                    }
                    default:
                        throw new IllegalStateException("Invalid group type!");
                }
            }
        }
    }

    @Override
    protected void adjustVisitTasks() {
        for (final VmsInstanceModel vmsInstanceModel : milking.getVmsInstances()) {
            adjustVisitTasks(vmsInstanceModel);
        }
    }

    private void adjustVisitTasks(final VmsInstanceModel vmsInstanceModel) {
        // Tasks of the base VMS asset are added for every instance. Each option below is added
        // only when its asset exists and VmsUtils reports its component installed.
        addVisitTasks(vmsInstanceModel, vmsInstanceModel.getVmsAsset());

        addVisitTasks(vmsInstanceModel, "Subsystem OCC Online Cell Counter");
        addVisitTasks(vmsInstanceModel, "Subsystem VMS Milk Sampler");

        // Herd Navigator goes through the three-argument overload with true, so its tasks go only
        // to visits dated on or after the instance's Herd Navigator installation date.
        AssetModel herdNavigatorAsset = vmsInstanceModel.getVmsOption("Subsystem Herd Navigator");
        if(VmsUtils.isComponentInstalled(herdNavigatorAsset)) {
        	addVisitTasks(vmsInstanceModel, herdNavigatorAsset, true);
        }
        
        addVisitTasks(vmsInstanceModel, "Subsystem Steam Back Flush");
        addVisitTasks(vmsInstanceModel, "Subsystem Sand Bedding");
        addVisitTasks(vmsInstanceModel, "Subsystem Teat Cleaning Additive");
        addVisitTasks(vmsInstanceModel, "Subsystem Sampler Intake");
        addVisitTasks(vmsInstanceModel, "Subsystem Plastic Gripper");
        addVisitTasks(vmsInstanceModel, "Subsystem VMS HW 2025 FRM");
        addVisitTasks(vmsInstanceModel, "Subsystem Milk Cell Analysis");
        addVisitTasks(vmsInstanceModel, "Subsystem Liquid Dispenser L100");

        // Remove tasks that were not reactivated
        for (final VisitModel visitModel : vmsInstanceModel.getVisits()) {
            // A task still obsolete here was neither reactivated nor newly created by
            // addVisitTask, or was created obsolete for an unused hydraulic oil part. Removal goes
            // through the iterator because removing from the list inside a for-each loop would
            // throw ConcurrentModificationException.
            final Iterator<VisitTaskModel> iterator = visitModel.getTasks().iterator();
            while (iterator.hasNext()) {
                final VisitTaskModel visitTask = iterator.next();
                if (visitTask.isObsolete()) {
                    iterator.remove();
                }
            }
        }
    }

    private void addVisitTasks(VmsInstanceModel vmsInstance, String subsystemInstanceName) {
        // A missing or not installed option adds nothing, so every named option can be listed for
        // every instance regardless of its configuration.
        AssetModel asset = vmsInstance.getVmsOption(subsystemInstanceName);
        if(VmsUtils.isComponentInstalled(asset)) {
            addVisitTasks(vmsInstance, asset);
        }
    }
    
    private void addVisitTasks(final VmsInstanceModel vmsInstance, final AssetModel asset) {
    	addVisitTasks(vmsInstance, asset, false);
    }

    private void addVisitTasks(final VmsInstanceModel vmsInstance, final AssetModel asset, boolean isHerdNavigator) {
    	// The installation date is read for every asset but consulted only when isHerdNavigator is
    	// true, since the offset check short-circuits otherwise.
    	final LocalDate herdNavigatorInstallationDate = VmsUtils.getHerdNavigatorInstallationDate(vmsInstance);
        final List<VisitModel> visitModels = vmsInstance.getVisits();
        boolean supportContractAvailable = TemporalUtils.nullSafetyBoolean(vmsInstance.getComponent().getSupportContractAvailable());
        boolean skippedFirstHydraulicOilVisit = vmsInstance.isSkippedFirstHydraulicOilVisit();
        
        // For each visit index and each SFC of the asset, a task is added when the visit type's
        // ordinal occurs in the SFC's visit schedule. With schedule 3,6,9,12, a visit of ordinal 6
        // gets a task and a visit of ordinal 5 gets none.
        IntStream.range(0, visitModels.size()).forEach(index -> {
            asset.getSfcModels().forEach(sfc -> {
                // SFCs for which VmsUtils.isOccIsaiSafe is false for this instance are skipped for
                // every visit.
                boolean occIsaiSafe = VmsUtils.isOccIsaiSafe(vmsInstance, sfc, true);
                if (occIsaiSafe) {
                	VmsSfc vmsSfc = (VmsSfc) sfc;
                    final VisitModel visit = visitModels.get(index);
                    boolean isVisitScheduleOffset = !isHerdNavigator || isVisitScheduleOffset(herdNavigatorInstallationDate, visit.getVisitDate());
                    Integer visitOrdnum = visit.getVisitType().getOrdnum();
                    List<Integer> visitSchedules = VmsUtils.getVisitOrdnumSchedule(vmsSfc);
                    // The skip decision is made once per visit and SFC. It sits in an
                    // AtomicBoolean because the lambda below may only use effectively final locals
                    // yet must clear it. The first matching schedule entry is swallowed, and any
                    // further matching entry would add the task.
                    AtomicBoolean skippedVisitTask = isSkippedVisitTask(index, vmsSfc, visitSchedules, visitModels, visitOrdnum, supportContractAvailable, skippedFirstHydraulicOilVisit);
                    
                   visitSchedules.forEach(visitSchedule -> {
                        // A visit whose type has no ordinal never matches a schedule entry.
                        if (visitOrdnum != null && visitOrdnum.equals(visitSchedule) && isVisitScheduleOffset) {
                        	if (!skippedVisitTask.get()) {
                        		// The quantity per task is the SFC's raw product quantity, the
                        		// same per-visit figure calculatePartQuantity(VmsSfc,
                        		// VmsInstanceModel) multiplies.
                        		addVisitTask(vmsSfc, visit, sfc.getQuantityProduct());	
	                        } else {
	                        	skippedVisitTask.set(false);
	                        }
                        }
                    });
       
                }
            });
        });
    }

    private boolean isHydraulicOilPart(SfcModel vmsSfc) {
        // The same article number literal is compared in getPartsSum and addVisitTask, so these
        // three checks must change together. An SFC without a part is never treated as hydraulic
        // oil.
        return vmsSfc.hasPart() && "95662030".equals(vmsSfc.getPart().getPartArticleNumber());
    }

    private boolean isVisitScheduleOffset(LocalDate herdNavigatorInstallationDate, LocalDate currentVisitDate) {
        // True when the visit falls on or after the installation date. A null installation date
        // makes isEqual throw NullPointerException, so callers need a date.
        return (currentVisitDate.isEqual(herdNavigatorInstallationDate))
                || (currentVisitDate.isAfter(herdNavigatorInstallationDate));
    }

    @Override
    protected boolean isSfcUseMonths(SfcModel sfc) {
        // The months figure is the requested max interval when that is overridden, else the SFC
        // interval.
        Integer interval = isMaxIntervalOverridden(sfc) ? sfc.getRequestedMaxInterval() : sfc.getInterval();
        BigDecimal runningHours = getLengthOfOperationHoursMonth();

        // Months are turned into operating hours and compared with the hour interval. 12 months at
        // 500 hours per month is 6000 hours; against an 8000 hour frequency the method returns
        // true and the months limit governs, while against 5000 hours it returns false.
        BigDecimal whichever = BigDecimal.valueOf(interval).multiply(runningHours, MathContext.DECIMAL64);
        
        // booleanValue() is called on the wrapper, so a null override flag throws
        // NullPointerException here instead of counting as false.
        Integer replacementInterval = sfc.isIntervalOverridden().booleanValue() ? sfc.getRequestedServiceInterval() : sfc.getFrequency();
        
        /* 
         * If calculated interval from running hours is lower then service interval.
         * (returning value -1, 0 -> equals or 1 greater than). 
         * It means same calculation will be applied as for months interval.
         */
        return whichever.compareTo(BigDecimal.valueOf(replacementInterval)) < 0;
    }

    private Integer getReplacementInterval(SfcModel sfc) {
        // Returns the replacement interval in operating hours. A group that forces requested
        // intervals wins when TemporalUtils agrees, taking the requested max interval converted to
        // hours or else the requested service interval. Next, when months govern, the max interval
        // is converted to hours. Otherwise the requested or default frequency is used.
        boolean forceRequestedInterval = sfc.getAsset().getGroup().isForceRequestedInterval();
        boolean maxIntervalOverridden = TemporalUtils.nullSafetyBoolean(isMaxIntervalOverridden(sfc));
        boolean intervalOverridden = TemporalUtils.nullSafetyBoolean(sfc.isIntervalOverridden());
        
        if (forceRequestedInterval && TemporalUtils.isForceRequestedInterval(maxIntervalOverridden, intervalOverridden)) {
            return maxIntervalOverridden ? this.convertSfcMonthsToHours(sfc.getRequestedMaxInterval()) : sfc.getRequestedServiceInterval();
        } else if (isUseMonthsInterval(sfc)) {
            // A 6 month max interval, for example, becomes hours through convertSfcMonthsToHours,
            // including its threshold percentage.
            Integer interval = maxIntervalOverridden ? sfc.getRequestedMaxInterval() : sfc.getInterval();
            return convertSfcMonthsToHours(interval);
        }

        return intervalOverridden ? sfc.getRequestedServiceInterval() : sfc.getFrequency();
    }
    
    @Override
    public BigDecimal calculatePartQuantity(SfcModel sfc) {
    	// Excluded and requested-optional SFCs return zero before any visit search, so no tasks
    	// are added for them on this path.
    	if (isIntervalExcluded(sfc) || isRequestedOptionalEnable(sfc)) {
    		return BigDecimal.ZERO;
    	}

    	Integer replacementInterval = getReplacementInterval(sfc);
        log.debug("replacementInterval = {}", replacementInterval);
        
        BigDecimal oneVisitQuantity = calculateOneVisitQuantity(sfc);
        // calculateVisitCount both picks the visits and adds a visit task for the SFC to each of
        // them, so calling this method also changes the visits.
        List<VisitModel> visits = calculateVisitCount((VmsSfc) sfc, replacementInterval, oneVisitQuantity.intValue());
        log.debug("Visits count = {}", visits.size());

        // Total is visits times per-visit quantity: 4 visits × 2 parts = 8.
        BigDecimal totalPartQuantity = BigDecimal.valueOf(visits.size()).multiply(oneVisitQuantity, MathContext.DECIMAL64);
        log.debug("Total parts quantity = {}", totalPartQuantity);
        
        return totalPartQuantity;
    }
    
    @Override
    protected Integer convertSfcMonthsToHours(Integer intervalInMonths) {
        log.debug("WCF_INTERVAL_THRESHOLD: {}", WCF_INTERVAL_THRESHOLD);
        // Monthly operating hours are rounded up to whole hours before being multiplied by the
        // months.
        int runningHours = getLengthOfOperationHoursMonth().setScale(0, RoundingMode.UP).intValue();   // old version
        log.debug("runningHours (old version): {}", runningHours);
        BigDecimal interval = BigDecimal.valueOf(runningHours).multiply(BigDecimal.valueOf(intervalInMonths), MathContext.DECIMAL64);
        log.debug("interval: {}", interval);
        // WCF_INTERVAL_THRESHOLD percent is added and the result truncated. With 500.3 hours per
        // month rounded to 501 and 6 months, the interval is 3006; a threshold of 10 would give
        // 3006 + 300.6 = 3306.6, returned as 3306.
        BigDecimal percent = interval.add(interval.multiply(BigDecimal.valueOf(WCF_INTERVAL_THRESHOLD), MathContext.DECIMAL64).divide(BigDecimal.valueOf(100), MathContext.DECIMAL64), MathContext.DECIMAL64);
        log.debug("percent: {}", percent);
        return percent.intValue();
    }
    
    /**
     *  Returns value of {@link SfcModel#isIntervalExcluded()}, or of
     *  {@link SfcModel#isMaxIntervalExcluded()} when the months interval is used.
     *  
     * @param sfc - service fee calculation
     * @return the validation result
     */
    private boolean isIntervalExcluded(SfcModel sfc) {
    	// isUseMonthsInterval is inherited; the max interval exclusion matters only when months
    	// govern the SFC.
    	return sfc.isIntervalExcluded() || (isUseMonthsInterval(sfc) && sfc.isMaxIntervalExcluded());
    }
    
    /**
     * Returns approximate, number of pump operation hours per case of days in a month.
     *
     * @return the pump operation hours per month
     */
    private BigDecimal getLengthOfOperationHoursMonth() {
        // divide with only a RoundingMode keeps the scale of the product, so the result is rounded
        // to that scale. 20 hours per day gives 7300 / 12 = 608.33, returned as 608, while 20.0
        // gives 608.3.
        return milking.getLengthOfPumpOperationHoursDay().multiply(BigDecimal.valueOf(365), MathContext.DECIMAL64)
        .divide(BigDecimal.valueOf(12), RoundingMode.HALF_UP);
    }
    
    /**
     * Calculate quantity of parts used for SFC. The following attributes are used to get the result:
     * <ul>
     *   <li>regular quantity for one visit;</li>
     *   <li>number of visits of the VMS instance matching the visit schedule of the SFC.</li>
     * </ul>
     * 
     * @param sfc the SFC
     * @param vmsInstance the VMS instance of quotation
     * @return the calculated quantity of parts
     */
    public BigDecimal calculatePartQuantity(final VmsSfc sfc, final VmsInstanceModel vmsInstance) {
        log.debug("calling calculatePartQuantity({})...", sfc);
        // SFCs rejected by VmsUtils.isOccIsaiSafe for this instance contribute zero.
        boolean occIsaiSafe = VmsUtils.isOccIsaiSafe(vmsInstance, sfc, true);
        if (occIsaiSafe) {
	        boolean supportContractAvailable = TemporalUtils.nullSafetyBoolean(vmsInstance.getComponent().getSupportContractAvailable());
	        boolean skippedFirstHydraulicOilVisit = vmsInstance.isSkippedFirstHydraulicOilVisit();
	        
	        Integer visitCount = 0;
	        String visitSchedule = VmsUtils.getVisitSchedule(sfc);
	        List<VisitModel> vmsInstanceVisits = vmsInstance.getVisits();
	        // The full twelve-entry schedule counts every visit of the instance without comparing
	        // ordinals.
	        if ("1,2,3,4,5,6,7,8,9,10,11,12".equals(visitSchedule)) {
	        	visitCount = vmsInstanceVisits.size();
	        	// Within a full schedule, one visit is dropped for hydraulic oil under a support
	        	// contract when the first visit has ordinal 1 and the instance has not marked its
	        	// first oil visit as skipped: 12 visits become 11.
	        	boolean isSkipOneVisit = !skippedFirstHydraulicOilVisit && isHydraulicOilPart(sfc) && supportContractAvailable && !vmsInstanceVisits.isEmpty() && getFirstVisitOrdnum(vmsInstanceVisits) == 1;
	        	if (isSkipOneVisit) {
	        		visitCount--;
	        	}
	        } else {
		        // Other schedules count visits whose type ordinal occurs in the schedule, except a
		        // visit flagged by isSkippedVisitTask. numberVisits passes the visit's list index,
		        // the same index addVisitTasks uses, so counts and tasks agree.
		        List<Integer> visitScheduleOrdnums = VmsUtils.getVisitOrdnumSchedule(visitSchedule);
	            int numberVisits = 0;
	            for (final VisitModel visit : vmsInstanceVisits) {
	                Integer visitOrdnum = visit.getVisitType().getOrdnum();
	                AtomicBoolean skippedVisitTask = isSkippedVisitTask(numberVisits, sfc, visitScheduleOrdnums, vmsInstanceVisits, visitOrdnum, supportContractAvailable, skippedFirstHydraulicOilVisit);
	                for (final Integer scheduleOrdnum : visitScheduleOrdnums) {
	                    // A visit counts once per schedule entry equal to its ordinal, so without
	                    // duplicate entries it counts at most once.
	                    if (visitOrdnum.equals(scheduleOrdnum) && !skippedVisitTask.get()) {
	                        visitCount++;
	                    }
	                }
	                numberVisits++;
	            }
	        }
	        
	        // The SFC's product quantity is used per visit as it stands: 11 visits × 2 = 22.
	        BigDecimal oneVisitQuantity = BigDecimal.valueOf(sfc.getQuantityProduct());
	        log.debug("One visit quantity = {}. Visits count = {}", oneVisitQuantity, visitCount);
	        return BigDecimal.valueOf(visitCount).multiply(oneVisitQuantity, MathContext.DECIMAL64);
        } else {
        	return BigDecimal.ZERO;
        }
    }
    
    /**
     * Calculate quantity of parts used for HerdNavigator. The following attributes are used to get the result:
     * <ul>
     *   <li>regular quantity for one visit;</li>
     *   <li>number of scheduled visits on or after the HerdNavigator installation date.</li>
     * </ul>
     * 
     * @param sfc the SFC
     * @param vmsInstance the VMS instance of quotation
     * @return the calculated quantity of parts
     */
    public BigDecimal calculateHerdNavigatorQuantity(final VmsSfc sfc, final VmsInstanceModel vmsInstance) {
        log.debug("calling calculateHerdNavigatorQuantity({})...", sfc);
        LocalDate herdNavigatorInstallationDate = VmsUtils.getHerdNavigatorInstallationDate(vmsInstance);
        String visitSchedule = VmsUtils.getVisitSchedule(sfc);
        Integer visitCount = 0;
        // All visits count only when the schedule is full and installation is on or before the
        // plant start date. Otherwise each visit counts once per matching schedule entry, and only
        // when it is dated on or after installation.
        if ("1,2,3,4,5,6,7,8,9,10,11,12".equals(visitSchedule) && 
    		(herdNavigatorInstallationDate != null && !herdNavigatorInstallationDate.isAfter(vmsInstance.getPlantStartDate()))) {
        	visitCount = vmsInstance.getVisits().size();
        } else {
	        for (final VisitModel visit : vmsInstance.getVisits()) {
	            // Ordinals are compared as strings against the comma-split schedule.
	            String visitOrdnum = visit.getVisitType().getOrdnum().toString();
	            for (final String scheduleOrdnum : visitSchedule.split(",")) {
	                if (visitOrdnum.equals(scheduleOrdnum) && isVisitScheduleOffset(herdNavigatorInstallationDate, visit.getVisitDate())) {
	                	visitCount++;
	                }
	            }
	        }
        }
        // Unlike calculatePartQuantity(VmsSfc, VmsInstanceModel), the per-visit quantity here
        // comes from calculateOneVisitQuantity.
        BigDecimal oneVisitQuantity = calculateOneVisitQuantity(sfc);
        log.debug("One visit quantity = {}. Visits count = {}", oneVisitQuantity, visitCount);
        return BigDecimal.valueOf(visitCount).multiply(oneVisitQuantity, MathContext.DECIMAL64);
    }
    
    /**
     * Calculate the service points of VMS quotation.
     *
     * @param sfc the SFC
     * @param replacementInterval replacement interval
     * @param oneVisitQuantity one visit quantity
     * @return service points according current quotation {@link CalculationContext}.
     */
    private List<VisitModel> calculateVisitCount(VmsSfc sfc, Integer replacementInterval, Integer oneVisitQuantity) {
        log.debug("calling calculateVisitCount({}, {})...", sfc, replacementInterval);

        try {
            // The context carries the SFC, its linked VMS instances, the window, the current
            // boundaries and the visits chosen so far through the whole search.
            CalculationContext context = new CalculationContext(sfc);
            context.setReplacementInterval(replacementInterval);
            log.debug("asset = {}", context.getAsset());
            log.debug("ratio = replacementInterval.divide(sfc.getInterval()) = {} % {}", replacementInterval, sfc.getInterval());
            
            Component component = sfc.getComponent();
			ServiceTask serviceTask = sfc.getServiceTask();
			// The SFC interval is checked for zero before it becomes a divisor, with component and
			// task names passed in for the message.
			Preconditions.preventDivisionByZero(sfc.getInterval(),
					this.resourceBundle.getString("Preconditions.divisionByZero.sfcInterval"),
					component.getArticleNumber(), component.getName(),
					serviceTask.getName(), serviceTask.getServiceType().getName());
            
            // ratio is hours per month of max interval: 3306 hours over a 6 month interval gives
            // 551.
            BigDecimal ratio = BigDecimal.valueOf(replacementInterval).divide(BigDecimal.valueOf(sfc.getInterval()), MathContext.DECIMAL64);
            log.debug("ratio = {}", ratio);
            
            AssetModel asset = context.getAsset();
            SubsystemModel subsystem = context.getSubsystem();
            // A quotation with an original contract id is a renewal. For compressors and vacuum
            // pumps, a renewal's start moves to the first linked instance's contract start instead
            // of the asset installation date.
            boolean renewalContract = asset.getQuotation().getOriginalContractQuotationId() != null;
            Integer initialRunningHours = 0;
            LocalDate startDate = asset.getInstallationDate();
            LocalDate endDate = null;
            MilkingMaintenancePlan maintenancePlan = milking.getMilkingMaintenancePlan();
            
            // Compressor assets use compressor running hours and the largest initial compressor
            // hours among the linked instances. They then take the earliest contract start and the
            // latest contract end of those instances.
            if (Utils.isInstanceKeyFound("Subsystem Air Compressor", subsystem.getId())) {
                context.setLengthOfOperationsPerMonth(maintenancePlan.getLengthOfCompressorRunningHoursMonth());
                context.setLengthOfOperationsPerDay(maintenancePlan.getLengthOfCompressorRunningHoursDay());
                
                List<VmsInstanceModel> vmsInstanceModels = context.getLinkedVmsInstances();
	            if (renewalContract && !vmsInstanceModels.isEmpty()) {
	                startDate = vmsInstanceModels.get(0).getContractStartDate();
	            }
	               
                for (VmsInstanceModel vmsInstance : vmsInstanceModels) {
                    if (initialRunningHours.compareTo(vmsInstance.getInitialCompressorRunningHours()) < 0) {
                        initialRunningHours = vmsInstance.getInitialCompressorRunningHours();
                    }

                    LocalDate contractStartDate = vmsInstance.getContractStartDate();
                    if (startDate == null || contractStartDate != null && startDate.isAfter(contractStartDate)) {
                        startDate = contractStartDate;
                    }

                    if (endDate == null || vmsInstance.getContractEndDate() != null
                            && endDate.isBefore(vmsInstance.getContractEndDate())) {
                        endDate = vmsInstance.getContractEndDate();
                    }
                }
            } else {
                context.setLengthOfOperationsPerMonth(maintenancePlan.getLengthOfPumpRunningHoursMonth());
                context.setLengthOfOperationsPerDay(maintenancePlan.getLengthOfPumpRunningHoursDay());
                // Vacuum pumps mirror the compressor branch, using pump running hours and initial
                // pump hours.
                if (Utils.isInstanceKeyFound("Subsystem Vacuum Pump", subsystem.getId())) {
                    List<VmsInstanceModel> vmsInstanceModels = context.getLinkedVmsInstances();

	            	if (renewalContract && !vmsInstanceModels.isEmpty()) {
	                    startDate = vmsInstanceModels.get(0).getContractStartDate();
	                }
	
	                for (VmsInstanceModel vmsInstance : vmsInstanceModels) {
                        if (initialRunningHours.compareTo(vmsInstance.getInitialPumpRunningHours()) < 0) {
                            initialRunningHours = vmsInstance.getInitialPumpRunningHours();
                        }

                        if (startDate == null || vmsInstance.getContractStartDate() != null
                                && startDate.isAfter(vmsInstance.getContractStartDate())) {
                            startDate = vmsInstance.getContractStartDate();
                        }

                        if (endDate == null || vmsInstance.getContractEndDate() != null
                                && endDate.isBefore(vmsInstance.getContractEndDate())) {
                            endDate = vmsInstance.getContractEndDate();
                        }
                    }
                } else {
                    // Other subsystems start from the earliest of the asset installation date and
                    // the instances' maintenance start dates; their initial hours stay zero.
                    for (VmsInstanceModel vmsInstance : context.getLinkedVmsInstances()) {
                        if (startDate == null || vmsInstance.getStartDateForMaintenance() != null
                                && startDate.isAfter(vmsInstance.getStartDateForMaintenance())) {
                            startDate = vmsInstance.getStartDateForMaintenance();
                        }

                        if (endDate == null || vmsInstance.getContractEndDate() != null
                                && endDate.isBefore(vmsInstance.getContractEndDate())) {
                            endDate = vmsInstance.getContractEndDate();
                        }
                    }
                }
            }

            log.debug("lengthOfOperationsPerMonth = {}", context.getLengthOfOperationsPerMonth());
            log.debug("initialRunningHours = {}", initialRunningHours);
            log.debug("startDate = {}", startDate);
            log.debug("endDate = {}", endDate);
            // Without both a start and an end there is nothing to search, so no visits are
            // returned and no tasks are added.
            if (startDate == null || endDate == null) {
                return new ArrayList<>();
            }
            
            context.setInitialRunningHours(initialRunningHours);
            context.setStartDate(startDate);
            context.setEndDate(endDate);

            // When ratio reaches the monthly operating hours, the hour interval is not used up
            // before the month interval, so months decide. With ratio 551 against 608 hours per
            // month, 3306 hours run out after about 5.4 months, before 6 months, so the hours path
            // is taken.
            if (ratio.compareTo(context.getLengthOfOperationsPerMonth()) >= 0) {
                // replacement interval is based on months
                log.debug("calculation based on month max interval");
                return calculateVisitsUsingMaxIntervals(context, oneVisitQuantity);
            } else {
                // replacement interval is based on running hours
                log.debug("calculation based on running hours per month");
                return calculateVisitsUsingHours(context, oneVisitQuantity);
            }
        } catch (ArithmeticException ex) {
            // Arithmetic errors, such as a remainder by a zero replacement interval, return an
            // empty list; the error is logged and, when online, sent to the server.
            log.error("ArithmeticException in calculateVisitCount: {}", ex.getMessage());
            log.debug(ex.getMessage(), ex);

            if (UserSession.getInstance().isOnline()) {
                // Save error on the server
                ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
                UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
                userDataService.saveError(error);
            }

            return new ArrayList<>();
        }
    }

    /**
     * Calculates count of visits that contain references to specified additional article model.
     *
     * @param additionalArticle additional article
     * @param oneVisitQuantity one visit quantity
     * @return count of visits
     */
    public Long calculateVisitCount(AdditionalArticleModel additionalArticle, Integer oneVisitQuantity) {
        log.debug("calling calculateVisitCount({})...", additionalArticle);

        try {
            List<VisitModel> visits = new ArrayList<>();
            // The context for an article uses pump running hours and the window spanning its
            // linked instances.
            CalculationContext context = prepareContext(additionalArticle);
            if (context.getStartDate() != null && context.getEndDate() != null) {
                // Visit intervals that list ordinals, none of them 0, select every visit of every
                // quotation instance whose type ordinal is listed. Otherwise the hours path runs
                // when NumericUtils does not report the replacement interval empty, and zero
                // visits result if it does.
                if (!context.getVisitIntervals().isEmpty() && !context.getVisitIntervals().contains(0)) {
                    for (VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
                        for (VisitModel visit : vmsInstance.getVisits()) {
                            if (context.getVisitIntervals().contains(visit.getVisitType().getOrdnum())) {
                                visits.add(visit);
                            }
                        }
                    }
                } else {
                    log.debug("calculation based on running hours per month");
                    if (!NumericUtils.isEmpty(context.getReplacementInterval())) {
                        visits = calculateVisitsUsingHours(context, oneVisitQuantity);
                    }
                }
            }

            log.debug("Visits count = {}", visits.size());
            return (long) visits.size();
        } catch (ArithmeticException ex) {
            log.error("ArithmeticException in calculateVisitCount for additionalArticle: {}", ex.getMessage());
            log.debug(ex.getMessage(), ex);

            if (UserSession.getInstance().isOnline()) {
                // Save error on the server
                ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
                UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
                userDataService.saveError(error);
            }

            // A failure returns 0 after logging and, when online, reporting to the server.
            return 0L;
        }
    }

    /**
     * Calculates visits based on running hours using specified calculation context.
     *
     * @param context current calculation context
     * @param oneVisitQuantity One visit quantity
     * @return list of visits
     */
    private List<VisitModel> calculateVisitsUsingHours(CalculationContext context, Integer oneVisitQuantity) {
        LocalDate startDate = context.getStartDate();

        log.debug("remainder = context.getInitialRunningHours() % context.getReplacementInterval() = {} % {}",
                context.getInitialRunningHours(), context.getReplacementInterval());
        // remainder is the part of the current interval already used by initial running hours.
        // 7000 hours with a 3000 hour interval gives 1000, so the first service is due after 2000
        // more hours.
        Integer remainder = context.getInitialRunningHours() % context.getReplacementInterval();
        log.debug("remainder = {}", remainder);
        context.setRunningHours(BigDecimal.valueOf(context.getReplacementInterval() - remainder));
        log.debug("running hours = {}", context.getRunningHours());
        // The first window is shifted by the same remainder: 0.9 × 3000 − 1000 = 1700 and 1.1 ×
        // 3000 − 1000 = 2300 hours.
        context.setLowBoundary(
                BigDecimal.valueOf(context.getReplacementInterval()).multiply(BigDecimal.valueOf(0.9), MathContext.DECIMAL64)
                        .subtract(
                                BigDecimal.valueOf(remainder), MathContext.DECIMAL64));
        log.debug("lowBoundary = {}", context.getLowBoundary());
        context.setHighBoundary(
                BigDecimal.valueOf(context.getReplacementInterval()).multiply(BigDecimal.valueOf(1.1), MathContext.DECIMAL64)
                        .subtract(BigDecimal.valueOf(remainder),
                                MathContext.DECIMAL64));
        log.debug("highBoundary = {}", context.getHighBoundary());

        context.setServiceDate(startDate);
        // The first search starts at the context start date; a null result leaves the visit list
        // empty.
        VisitModel seekVisit = findVisit(context);
        if (seekVisit != null) {
            boolean oneTime = false;

            context.addVisit(seekVisit);

            VmsSfc sfc = context.getSfc();
            if (sfc != null) {
                addVisitTask(sfc, seekVisit, oneVisitQuantity);
                // A one-time SFC that is not on a fixed schedule gets a task only on this first
                // visit; later visits are still collected and counted.
                oneTime = !sfc.isFixedSchedule() && (sfc.isOneTime() || sfc.isRequestedOneTime());
            }

            context.setServiceDate(seekVisit.getVisitDate());

            // nextServiceDate is set by each findVisit call. The loop stops once that date passes
            // the end date, or when findVisit returns null.
            while (context.getNextServiceDate().isBefore(context.getEndDate())
                    || context.getNextServiceDate().isEqual(context.getEndDate())) {
                // After the first service the remainder no longer applies: running hours are 3000
                // and the window runs from 2700 to 3300 hours.
                context.setRunningHours(BigDecimal.valueOf(context.getReplacementInterval()));
                log.debug("running hours = {}", context.getRunningHours());
                context.setLowBoundary(
                        BigDecimal.valueOf(context.getReplacementInterval()).multiply(BigDecimal.valueOf(0.9), MathContext.DECIMAL64));
                log.debug("lowBoundary = {}", context.getLowBoundary());
                context.setHighBoundary(
                        BigDecimal.valueOf(context.getReplacementInterval()).multiply(BigDecimal.valueOf(1.1), MathContext.DECIMAL64));
                log.debug("highBoundary = {}", context.getHighBoundary());

                seekVisit = findVisit(context);
                if (seekVisit == null) {
                    break;
                }

                context.addVisit(seekVisit);

                if (sfc != null && !oneTime) {
                    addVisitTask(sfc, seekVisit, oneVisitQuantity);
                }

                // Each found visit becomes the base date for the next search.
                context.setServiceDate(seekVisit.getVisitDate());
            }
        }

        logVisits(context.getVisits());
        return context.getVisits();
    }

    /**
     * Finds a visit with type that maximally suits the next service point needs.
     * <ul>
     * <li>first search for a visit exactly at the next service point;</li>
     * <li>else, search for a visit within 10% before, then 10% after the next service point;</li>
     * <li>else, search for a visit between the last service point and the next service point;</li>
     * <li>else, search for a visit between the next service point and the contract end;</li>
     * <li>else, no visit found.</li>
     * </ul>
     *
     * @param context current calculation context
     * @return visit or null if's no visit
     */
    private VisitModel findVisit(CalculationContext context) {

        boolean found = false;
        VisitModel seekVisit = null;
        Integer daysCount;
        LocalDate serviceDate;
        LocalDate curDate;

        // calculate the number of days after which we get to the next visit if everything
        // goes to the plan
        log.debug("Integer daysCount = context.getRunningHours().divide(context.getLengthOfOperationsPerDay()) = {} / {}", context.getRunningHours(),
                context.getLengthOfOperationsPerDay());
        // daysCount is running hours over daily operating hours, truncated: 2000 hours at 20 hours
        // per day is 100 days. Zero daily hours leave it at 0, and the method returns null, which
        // also keeps the later divisions by daily hours from dividing by zero.
        daysCount = 0;

        if (!context.getLengthOfOperationsPerDay().equals(BigDecimal.ZERO)) {
            daysCount = context.getRunningHours().divide(context.getLengthOfOperationsPerDay(), MathContext.DECIMAL64)
                    .setScale(0, RoundingMode.DOWN).intValue();
        }
        log.debug("daysCount = {}", daysCount);

        if (daysCount == 0) {
            return null;
        }

        // The due date is the last service date plus daysCount.
        serviceDate = context.getServiceDate().plusDays(daysCount);
        log.debug("nextServiceDate = {}", serviceDate);

        // Stored before the end check so the caller's loop sees a due date past the end and stops.
        context.setNextServiceDate(serviceDate);
        // we have run out the contract
        if (serviceDate.isAfter(context.getEndDate())) {
            return null;
        }

        // first search for a visit with a date exactly equal to the service date
        for (VmsInstanceModel vmsInstance : context.getLinkedVmsInstances()) {
            // An exact date match breaks only this inner loop, so a later instance with a visit on
            // the same date replaces the match.
            for (VisitModel visit : vmsInstance.getVisits()) {
                if (serviceDate.isEqual(visit.getVisitDate())) {
                    log.debug("found visit with visit date equal to serviceDate = {}", visit);
                    found = true;
                    seekVisit = visit;
                    break;
                }
            }
        }

        // search for a visit with a date in 10% period before the service date
        if (!found) {
            // calculate the number of days to the earliest acceptable service date
            daysCount = context.getLowBoundary().divide(context.getLengthOfOperationsPerDay(), MathContext.DECIMAL64)
                    .setScale(0,
                            RoundingMode.DOWN)
                    .intValue();
            // Low boundary in days, truncated: 1700 hours at 20 per day gives 85 days after the
            // last service.
            log.debug("low boundary daysCount = {}", daysCount);

            // find the latest visit between the earliest acceptable date and "serviceDate"
            curDate = context.getServiceDate().plusDays(daysCount);
            // curDate is raised to each hit, so the latest visit from the low day up to, but
            // excluding, the due date wins regardless of list order. A visit on the last service
            // date itself is excluded.
            for (VmsInstanceModel vmsInstance : context.getLinkedVmsInstances()) {
                for (VisitModel visit : vmsInstance.getVisits()) {
                    if ((curDate.isEqual(visit.getVisitDate()) || curDate.isBefore(visit.getVisitDate()))
                            && serviceDate.isAfter(visit.getVisitDate())
                            && !context.getServiceDate().isEqual(visit.getVisitDate())) {
                        // closest visit
                        seekVisit = visit;
                        curDate = visit.getVisitDate();
                    }
                }
            }

            // if successful return the result
            if (seekVisit != null) {
                log.debug("found visit with visit date in 10% period before serviceDate = {}", seekVisit);
                found = true;
            }
        }

        // search for a visit with a date in 10% period after the service date
        if (!found) {
            // calculate the number of days to the latest acceptable service date
            daysCount = context.getHighBoundary().divide(context.getLengthOfOperationsPerDay(), MathContext.DECIMAL64)
                    .setScale(0,
                            RoundingMode.DOWN)
                    .intValue();
            // High boundary in days: 2300 hours at 20 per day gives 115 days after the last
            // service.
            log.debug("high boundary daysCount = {}", daysCount);

            // find the earliest visit between "serviceDate" and the latest acceptable date
            curDate = context.getServiceDate().plusDays(daysCount);
            // curDate is lowered to each hit, so the earliest visit after the due date and no
            // later than the high day wins.
            for (VmsInstanceModel vmsInstance : context.getLinkedVmsInstances()) {
                for (VisitModel visit : vmsInstance.getVisits()) {
                    if ((curDate.isEqual(visit.getVisitDate()) || curDate.isAfter(visit.getVisitDate()))
                            && serviceDate.isBefore(visit.getVisitDate())) {
                        // closest visit
                        seekVisit = visit;
                        curDate = visit.getVisitDate();
                    }
                }
            }

            // if successful return the result
            if (seekVisit != null) {
                log.debug("found visit with visit date in 10% period after serviceDate = {}", seekVisit);
                found = true;
            }
        }

        // then search for a visit with a date in interval
        // between the last service date and "serviceDate"
        if (!found) {
            // Fallback: the latest visit after the last service date and before the due date. It
            // can lie earlier than the low boundary.
            curDate = context.getServiceDate();
            for (VmsInstanceModel vmsInstance : context.getLinkedVmsInstances()) {
                for (VisitModel visit : vmsInstance.getVisits()) {
                    if ((curDate.isEqual(visit.getVisitDate()) || curDate.isBefore(visit.getVisitDate()))
                            && serviceDate.isAfter(visit.getVisitDate())
                            && !context.getServiceDate().isEqual(visit.getVisitDate())) {
                        // closest visit
                        seekVisit = visit;
                        curDate = visit.getVisitDate();
                    }
                }
            }

            // if successful return the result
            if (seekVisit != null) {
                log.debug("found visit with visit date before serviceDate = {}", seekVisit);
                found = true;
            }
        }

        // then search for a visit with a date in interval
        // between "serviceDate" and the contract end date
        if (!found) {
            // Last fallback: the earliest visit after the due date and no later than the contract
            // end.
            curDate = context.getEndDate();
            for (VmsInstanceModel vmsInstance : context.getLinkedVmsInstances()) {
                for (VisitModel visit : vmsInstance.getVisits()) {
                    if ((curDate.isEqual(visit.getVisitDate()) || curDate.isAfter(visit.getVisitDate()))
                            && serviceDate.isBefore(visit.getVisitDate())) {
                        // closest visit
                        seekVisit = visit;
                        curDate = visit.getVisitDate();
                    }
                }
            }

            // if successful return the result
            if (seekVisit != null) {
                log.debug("found visit with visit date after serviceDate = {}", seekVisit);
            }
        }

        // Null when no visit satisfies any of the searches.
        return seekVisit;
    }

    /**
     * Calculates visits based on max interval months using specified calculation context.
     *
     * @param context current calculation context
     * @param oneVisitQuantity one visit quantity
     * @return list of visits
     */
    private List<VisitModel> calculateVisitsUsingMaxIntervals(CalculationContext context, Integer oneVisitQuantity) {
        LocalDate startDate = context.getStartDate();
        VmsSfc sfc = context.getSfc();
        // Max interval in months, taking the requested one when it is overridden.
        Integer interval = getMaxInterval(sfc);
        
        Long subsystemId = context.getSubsystem().getId();
		// For compressors and vacuum pumps, the replacement interval is replaced by the max
		// interval converted to hours by Utils, so the remainder below is taken against that
		// interval.
		if (Utils.isInstanceKeyFound("Subsystem Air Compressor", subsystemId) || Utils.isInstanceKeyFound("Subsystem Vacuum Pump", subsystemId)) {
			Integer replacementInterval = Utils.convertFrequencyMonthsToHours(interval);
			context.setReplacementInterval(replacementInterval);
        }
		
        // Months to days: 6 × 365 / 12 = 182.5 days.
        BigDecimal maxInterval = BigDecimal.valueOf(interval).multiply(BigDecimal.valueOf(365), MathContext.DECIMAL64)
                .divide(BigDecimal.valueOf(12), MathContext.DECIMAL64);

        log.debug("remainder = context.getInitialRunningHours() % context.getReplacementInterval() = {} % {}",
                context.getInitialRunningHours(), context.getReplacementInterval());
        // Same remainder as on the hours path. A zero replacement interval throws
        // ArithmeticException here, which calculateVisitCount catches.
        Integer remainder = context.getInitialRunningHours() % context.getReplacementInterval();
        log.debug("remainder = {}", remainder);
        // The first window shrinks in proportion to the hours already run. With 182.5 days,
        // remainder 1000 and interval 3000, the max interval is 182.5 − 60.83 = 121.67 days, the
        // low boundary 164.25 − 60.83 = 103.42 and the high boundary 200.75 − 60.83 = 139.92.
        context.setMaxInterval(maxInterval.subtract(maxInterval.multiply(BigDecimal.valueOf(remainder), MathContext.DECIMAL64)
                .divide(BigDecimal.valueOf(context.getReplacementInterval()), MathContext.DECIMAL64),
                MathContext.DECIMAL64));
        log.debug("max interval in days = {}", context.getMaxInterval());
        context.setLowBoundary(maxInterval.multiply(BigDecimal.valueOf(0.9), MathContext.DECIMAL64).subtract(
                maxInterval.multiply(BigDecimal.valueOf(remainder), MathContext.DECIMAL64).divide(
                        BigDecimal.valueOf(context.getReplacementInterval()), MathContext.DECIMAL64),
                MathContext.DECIMAL64));
        log.debug("lowBoundary = {}", context.getLowBoundary());
        context.setHighBoundary(
                maxInterval.multiply(BigDecimal.valueOf(1.1), MathContext.DECIMAL64).subtract(
                        maxInterval.multiply(BigDecimal.valueOf(remainder), MathContext.DECIMAL64)
                                .divide(BigDecimal.valueOf(context.getReplacementInterval()), MathContext.DECIMAL64),
                        MathContext.DECIMAL64));
        log.debug("highBoundary = {}", context.getHighBoundary());

        context.setServiceDate(startDate);
        // The search starts at the context start date; later searches start at each chosen visit.
        VisitModel seekVisit = findVisitUsingMaxIntervals(context);
        if (seekVisit != null) {
            boolean oneTime = false;

            context.addVisit(seekVisit);

            if (sfc != null) {
            	addVisitTask(sfc, seekVisit, oneVisitQuantity);
                oneTime = !sfc.isFixedSchedule() && (sfc.isOneTime() || sfc.isRequestedOneTime());
            }

            context.setServiceDate(seekVisit.getVisitDate());

            while (context.getNextServiceDate().isBefore(context.getEndDate())
                    || context.getNextServiceDate().isEqual(context.getEndDate())) {
                // Later windows use the full interval: 182.5 days, low 164.25 and high 200.75.
                context.setMaxInterval(maxInterval);
                log.debug("max interval in days = {}", context.getMaxInterval());
                context.setLowBoundary(maxInterval.multiply(BigDecimal.valueOf(0.9), MathContext.DECIMAL64));
                log.debug("lowBoundary = {}", context.getLowBoundary());
                context.setHighBoundary(maxInterval.multiply(BigDecimal.valueOf(1.1), MathContext.DECIMAL64));
                log.debug("highBoundary = {}", context.getHighBoundary());

                seekVisit = findVisitUsingMaxIntervals(context);
                if (seekVisit == null) {
                    break;
                }

                context.addVisit(seekVisit);

                if (sfc != null && !oneTime) {
                    addVisitTask(sfc, seekVisit, oneVisitQuantity);
                }

                context.setServiceDate(seekVisit.getVisitDate());
            }
        }
        
        logVisits(context.getVisits());
        
        return context.getVisits();
    }

    private Integer getMaxInterval(VmsSfc sfc) {
        return (isMaxIntervalOverridden(sfc)) ? sfc.getRequestedMaxInterval() : sfc.getInterval();
    }

    /**
     * Sums sponge packages over all milking instances; instances not using sponges add zero.
     */
    public BigDecimal calculateTotalSpongeQuantity() {
        BigDecimal totalSpongeQuantity = BigDecimal.ZERO;
        for (VmsInstanceModel vmsInstance : milking.getVmsInstances()) {
        	totalSpongeQuantity = totalSpongeQuantity.add(calculateSpongeQuantity(vmsInstance), MathContext.DECIMAL64);
        }
        return totalSpongeQuantity;
    }

    public BigDecimal calculateSpongeQuantity(VmsInstanceModel vmsInstance) {
    	BigDecimal spongeQuantity = BigDecimal.ZERO;
            if (vmsInstance.isUseSponges()) {
	        // The replacement interval comes from the quotation's modified SFCs and is shared by
	        // all instances.
	        Integer spongeRequestedServiceInterval = VmsUtils.getSpongeRequestedServiceInterval(quotation.getModifiedSfcs());
	        spongeQuantity = calculateSpongeQuantity(vmsInstance, spongeRequestedServiceInterval);
            }
        return spongeQuantity;
    }

    public BigDecimal calculateSpongeQuantity(VmsInstanceModel vmsInstance, Integer replacementInterval) {
        BigDecimal daysInContract = BigDecimal.valueOf(vmsInstance.getContractDuration());
        // A null or zero interval falls back to 30 days, which also keeps the division below away
        // from zero.
        int currentReplacementInterval = ((replacementInterval != null && replacementInterval != 0) ? replacementInterval : 30);
        // Ten pieces per package. 730 contract days at 30 days give 24.33, rounded up to 25
        // pieces, then 2.5 packages, rounded up to 3.
        BigDecimal piecesPerPackage = BigDecimal.valueOf(10L);

        // Contract duration divided by replacement interval gives the sponges, rounded up to whole packages.
        BigDecimal spongeQuantity = daysInContract.divide(BigDecimal.valueOf(currentReplacementInterval), MathContext.DECIMAL64)
        		.setScale(0, RoundingMode.UP).divide(piecesPerPackage, MathContext.DECIMAL64).setScale(0, RoundingMode.UP);
        log.debug("calculateSpongeQuantity(). calculated quantity = {}", spongeQuantity);
        return spongeQuantity;
    }

    private void logVisits(List<VisitModel> visits) {
        StringBuilder s = new StringBuilder("Visit dates: ");
        visits.forEach(visit -> s.append(visit.getVisitDate()).append(' '));
        log.debug(s.toString());
    }

    /**
     * Finds a visit with type that maximally suits the next service needs.
     * <ul>
     * <li>first search for a visit exactly at the next service need;</li>
     * <li>else, search for a visit within 10% before, then 10% after the next service need;</li>
     * <li>else, search for a visit between the last service point and the next service need;</li>
     * <li>else, search for a visit between the next service need and the contract end;</li>
     * <li>else, no visit found.</li>
     * </ul>
     * 
     * @param context
     *            current calculation context
     * @return visit or null if's no visit
     */
    private VisitModel findVisitUsingMaxIntervals(CalculationContext context) {

        // Runs the same five searches as findVisit, but maxInterval and both boundaries are
        // already in days. No division by daily hours is needed, so a zero daily rate does not
        // stop this path.
        boolean found = false;
        VisitModel seekVisit = null;
        Integer daysCount;
        LocalDate serviceDate;
        LocalDate curDate;

        // calculate the number of days after which we get to the next visit if everything
        // goes to the plan
        daysCount = context.getMaxInterval().setScale(0, RoundingMode.DOWN).intValue();
        // 121.67 days truncates to 121; an interval below one day gives 0 and ends the search.
        log.debug("daysCount = {}", daysCount);
        
        if (daysCount == 0) {
            return null;
        }

        serviceDate = context.getServiceDate().plusDays(daysCount);
        log.debug("nextServiceDate = {}", serviceDate);

        // Stored before the end check so the loop in calculateVisitsUsingMaxIntervals stops on a
        // due date past the end.
        context.setNextServiceDate(serviceDate);
        // we have run out the contract
        if (serviceDate.isAfter(context.getEndDate())) {
            return null;
        }

        // first search for a visit with a date exactly equal to the service date
        for (VmsInstanceModel vmsInstance : context.getLinkedVmsInstances()) {
            for (VisitModel visit : vmsInstance.getVisits()) {
                if (serviceDate.isEqual(visit.getVisitDate())) {
                    log.debug("found visit with visit date equal to serviceDate = {}", visit);
                    found = true;
                    seekVisit = visit;
                    break;
                }
            }
        }

        // search for a visit with a date in 10% period before the service date
        if (!found) {
            // calculate the number of days to the earliest acceptable service date
            daysCount = context.getLowBoundary()
                    .setScale(0,
                            RoundingMode.DOWN)
                    .intValue();
            // Low boundary truncated: 103.42 becomes 103 days after the last service.
            log.debug("low boundary daysCount = {}", daysCount);
            
            // find the latest visit between the earliest acceptable date and "serviceDate"
            curDate = context.getServiceDate().plusDays(daysCount);
            for (VmsInstanceModel vmsInstance : context.getLinkedVmsInstances()) {
                for (VisitModel visit : vmsInstance.getVisits()) {
                    if ((curDate.isEqual(visit.getVisitDate()) || curDate.isBefore(visit.getVisitDate()))
                            && serviceDate.isAfter(visit.getVisitDate())
                            && !context.getServiceDate().isEqual(visit.getVisitDate())) {
                        // closest visit
                        seekVisit = visit;
                        curDate = visit.getVisitDate();
                    }
                }
            }

            // if successful return the result
            if (seekVisit != null) {
                log.debug("found visit with visit date in 10% period before serviceDate = {}", seekVisit);
                found = true;
            }
        }

        // search for a visit with a date in 10% period after the service date
        if (!found) {
            // calculate the number of days to the latest acceptable service date
            daysCount = context.getHighBoundary()
                    .setScale(0,
                            RoundingMode.DOWN)
                    .intValue();
            // High boundary truncated: 139.92 becomes 139 days after the last service.
            log.debug("high boundary daysCount = {}", daysCount);

            // find the earliest visit between "serviceDate" and the latest acceptable date
            curDate = context.getServiceDate().plusDays(daysCount);
            for (VmsInstanceModel vmsInstance : context.getLinkedVmsInstances()) {
                for (VisitModel visit : vmsInstance.getVisits()) {
                    if ((curDate.isEqual(visit.getVisitDate()) || curDate.isAfter(visit.getVisitDate()))
                            && serviceDate.isBefore(visit.getVisitDate())) {
                        // closest visit
                        seekVisit = visit;
                        curDate = visit.getVisitDate();
                    }
                }
            }

            // if successful return the result
            if (seekVisit != null) {
                log.debug("found visit with visit date in 10% period after serviceDate = {}", seekVisit);
                found = true;
            }
        }

        // then search for a visit with a date in interval
        // between the last service date and "serviceDate"
        if (!found) {
            // Fallback: the latest visit strictly between the last service date and the due date.
            curDate = context.getServiceDate();
            for (VmsInstanceModel vmsInstance : context.getLinkedVmsInstances()) {
                for (VisitModel visit : vmsInstance.getVisits()) {
                    if ((curDate.isEqual(visit.getVisitDate()) || curDate.isBefore(visit.getVisitDate()))
                            && serviceDate.isAfter(visit.getVisitDate())
                            && !context.getServiceDate().isEqual(visit.getVisitDate())) {
                        // closest visit
                        seekVisit = visit;
                        curDate = visit.getVisitDate();
                    }
                }
            }

            // if successful return the result
            if (seekVisit != null) {
                log.debug("found visit with visit date before serviceDate = {}", seekVisit);
                found = true;
            }
        }

        // then search for a visit with a date in interval
        // between "serviceDate" and the contract end date
        if (!found) {
            // Last fallback: the earliest visit after the due date and no later than the contract
            // end.
            curDate = context.getEndDate();
            for (VmsInstanceModel vmsInstance : context.getLinkedVmsInstances()) {
                for (VisitModel visit : vmsInstance.getVisits()) {
                    if ((curDate.isEqual(visit.getVisitDate()) || curDate.isAfter(visit.getVisitDate()))
                            && serviceDate.isBefore(visit.getVisitDate())) {
                        // closest visit
                        seekVisit = visit;
                        curDate = visit.getVisitDate();
                    }
                }
            }

            // if successful return the result
            if (seekVisit != null) {
                log.debug("found visit with visit date after serviceDate = {}", seekVisit);
            }
        }

        return seekVisit;
    }

    @Override
    protected void calculateLinerQuantity(final AssetModel asset, final Liner liner, final boolean seasonalMilking, final boolean shortShelf) {
        // Liner packages follow the total milkings over each instance's period. The exchange
        // interval in hours is derived from the longest instance period.
        try {
            BigDecimal linerQuantity = BigDecimal.ZERO;
            int maxDaysInContract = 0;
            for (VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
                // An instance missing its contract dates, or missing both its maintenance start
                // and the asset's first delivery, ends the loop, so instances listed after it add
                // no milkings.
                if ((vmsInstance.getStartDateForMaintenance() == null && asset.getFirstDeliveryDate() == null)
                        || vmsInstance.getContractEndDate() == null || vmsInstance.getContractStartDate() == null) {
                    break;
                }
                LocalDate startDate;
                // Counting starts at the later of the contract start and the asset's first
                // delivery.
                if (vmsInstance.getContractStartDate() != null && asset.getFirstDeliveryDate() != null) {
                    startDate = isDeliveryDateBeforeStartDate(asset, vmsInstance) ? vmsInstance.getContractStartDate()
                            : asset.getFirstDeliveryDate();
                } else if (vmsInstance.getContractStartDate() != null) {
                	startDate = vmsInstance.getContractStartDate();
                } else {
                	startDate = isDeliveryDateBeforeStartDate(asset, vmsInstance) ? vmsInstance.getContractStartDate() : asset.getFirstDeliveryDate();
                }
                
                // Records the start used; with several instances, the last one processed wins.
                asset.setCalculationFirstDeliveryDate(startDate);
                int daysInContract = TemporalUtils.daysBetween(startDate, vmsInstance.getContractEndDate());
                if (daysInContract > maxDaysInContract) {
                    maxDaysInContract = daysInContract;
                }

                // Milkings over the period are cows × sessions per cow per day × days: 60 × 2.8 ×
                // 365 = 61320.
                if (vmsInstance.getMilkingSessionsCountPerCow() != null && vmsInstance.getMilkingCowsCount() != null) {
                    linerQuantity = linerQuantity.add(BigDecimal.valueOf(vmsInstance.getMilkingCowsCount())
                            .multiply(vmsInstance.getMilkingSessionsCountPerCow(), MathContext.DECIMAL64)
                            .multiply(BigDecimal.valueOf(daysInContract), MathContext.DECIMAL64), MathContext.DECIMAL64);
                }
            }
            
            final BigDecimal replacementInterval;
            // A positive requested milkings number overrides the liner's replace frequency.
            if (asset.getRequestedMilkingsNumber() != null && asset.getRequestedMilkingsNumber().compareTo(0) > 0) {
            	replacementInterval = BigDecimal.valueOf(asset.getRequestedMilkingsNumber());
            } else {
            	replacementInterval = BigDecimal.valueOf(liner.getLinerReplaceFrequency());
            }
			// Both divisors are checked before dividing, with the liner and group names passed in
			// for the message.
			Preconditions.preventDivisionByZero(replacementInterval,
					this.resourceBundle.getString("Preconditions.divisionByZero.replacementInterval"),
					liner.getConsumableArticleNumber(), liner.getName(),
					liner.getConsumableType().getName(), asset.getGroup().getName());
			Preconditions.preventDivisionByZero(liner.getConsumableQuantityInPackage(),
					this.resourceBundle.getString("Preconditions.divisionByZero.quantityInPackage"),
					liner.getConsumableArticleNumber(), liner.getName(),
					liner.getConsumableType().getName(), asset.getGroup().getName());
			// Milkings over the interval are rounded up, multiplied by 4, then divided by the
			// package size and rounded up: 61320 / 2500 = 24.53 → 25, × 4 = 100, / 20 = 5
			// packages.
			linerQuantity = linerQuantity.divide(replacementInterval, MathContext.DECIMAL64)
            		.setScale(0, RoundingMode.UP).multiply(BigDecimal.valueOf(4), MathContext.DECIMAL64)
            		.divide(liner.getConsumableQuantityInPackage(), MathContext.DECIMAL64).setScale(0, RoundingMode.UP);
            log.debug("Selected liner quantity per contract = {}", linerQuantity);
            asset.setConsumableQuantity(linerQuantity);
            BigDecimal curLinerExchInterv = BigDecimal.ZERO;
            if (linerQuantity.compareTo(BigDecimal.ZERO) > 0) {
                // Longest contract days over packages, converted to hours and truncated: 365 / 5 ×
                // 24 = 1752. Zero packages leave the interval at 0.
                curLinerExchInterv = BigDecimal.valueOf(maxDaysInContract).divide(linerQuantity, MathContext.DECIMAL64)
                        .multiply(BigDecimal.valueOf(24), MathContext.DECIMAL64).setScale(0, RoundingMode.DOWN);
            }
            log.debug("Selected liner exchange interval in hours = {}", curLinerExchInterv);
            asset.setExchangeInterval(curLinerExchInterv.intValue());
        } catch (ArithmeticException ex) {
            log.error("ArithmeticException in calculateLinerQuantity(): {}", ex.getMessage());
            log.debug(ex.getMessage(), ex);

            // On an arithmetic failure the liner quantity becomes zero; the exchange interval is
            // not updated.
            asset.setConsumableQuantity(BigDecimal.ZERO);

            if (UserSession.getInstance().isOnline()) {
                // Save error on the server
                ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
                UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
                userDataService.saveError(error);
            }
        }
    }
    
    private boolean isDeliveryDateBeforeStartDate(final AssetModel asset, final VmsInstanceModel vmsInstance) {
    	// Both dates must be non-null; isBefore throws NullPointerException on a null argument.
    	return asset.getFirstDeliveryDate().isBefore(vmsInstance.getContractStartDate());
    }

    private BigDecimal getVmsTotalSum() {
        BigDecimal totalSum = BigDecimal.ZERO;

        PriceService priceService = new PriceService();
        BigDecimal spongePrice = BigDecimal.ZERO;
        // A failing sponge price lookup is logged and leaves the price at zero, so sponges add
        // nothing to the sum.
        try {
            Date priceDate = quotation.calculateQuotationSignDate(quotation.isContractSigned(), TemporalUtils.asDate(quotation.getContractSignDate()));
            spongePrice = priceService.getPriceByArticleNumber("91309280", priceDate);
        } catch (ServiceException e) {
            log.error(e.getMessage(), e);
        }

        // Sum of VMS Instances (prices) including sponges
        for (VmsInstanceModel vmsInstance : milking.getVmsInstances()) {
            // Each instance adds its VMS asset part sum plus its sponge packages times the sponge
            // price.
            totalSum = totalSum.add(getVmsInstanceSum(vmsInstance));
            totalSum = totalSum.add(calculateSpongeQuantity(vmsInstance).multiply(spongePrice, MathContext.DECIMAL64), MathContext.DECIMAL64);
        }

        return totalSum;
    }

    private BigDecimal getVmsInstanceSum(VmsInstanceModel vmsInstance) {
        return getPartsSum(vmsInstance.getVmsAsset(), vmsInstance, true);
    }

    private BigDecimal getPartsSum(final AssetModel asset, final VmsInstanceModel vmsInstance, final boolean vmsGroup) {
        // Herd Navigator subsystems count parts by installation date through
        // calculateHerdNavigatorQuantity; all others go through calculatePartQuantity(VmsSfc,
        // VmsInstanceModel).
        boolean herdNavigatorAssetSelected = Utils.isInstanceKeyFound("Subsystem Herd Navigator", asset.getSubsystem().getId());
        BigDecimal resultSum = BigDecimal.ZERO;
        for (SfcModel sfc : asset.getSfcModels()) {
            if (sfc.hasPart()) {
                Part part = sfc.getPart();
                
                boolean includePart = true;
                // In the VMS group only service kits count, plus the hydraulic oil part when the
                // instance uses hydraulic oil. Option groups pass false and count every part.
                if (vmsGroup && !part.isServiceKit()) {
                	if ("95662030".equals(part.getPartArticleNumber())) {
                		includePart = vmsInstance.isUseHydraulicOil();
                	} else {
                		includePart = false;
                	}
                }
                if (includePart) {
	                log.debug("Replacement part = {}", part.getName());
	
	                // SFCs without a product quantity are skipped entirely.
	                if (sfc.getQuantityProduct() != null) {
	                    VmsSfc vmsSfc = (VmsSfc) sfc;
	                    
	                        // Requested-optional SFCs get a zero quantity and therefore zero cost.
	                        BigDecimal partQuantity = isRequestedOptionalEnable(sfc) ? BigDecimal.ZERO :
	                        	herdNavigatorAssetSelected ? calculateHerdNavigatorQuantity(vmsSfc, vmsInstance) : 
	                        	calculatePartQuantity(vmsSfc, vmsInstance);
	                        Price price = quotation.getPartPrice(sfc.getPart().getPartId());
	                        // Parts without a price are skipped; a price whose value is null
	                        // counts as zero.
	                        if (price != null) {
	                            log.debug("Part price = {} {}", price.getPriceValue(), price.getCurrency());
	                            BigDecimal unitPrice = price.getPriceValue() != null ? price.getPriceValue() : BigDecimal.ZERO;
	                            BigDecimal totalPartSum = partQuantity.multiply(unitPrice, MathContext.DECIMAL64);
	                            // Hydraulic oil totals go to hydraulicOilSum instead of the
	                            // returned sum, so calculateGroupSums can book them as the group's
	                            // consumable sum. For example, 11 × 30 = 330 is added to the oil
	                            // sum.
	                            if ("95662030".equals(part.getPartArticleNumber())) {
	                                hydraulicOilSum = hydraulicOilSum.add(totalPartSum, MathContext.DECIMAL64);
	                            } else {
	                            	resultSum = resultSum.add(totalPartSum, MathContext.DECIMAL64);
	                            }
	                            log.debug("Total Price for Part = {}", totalPartSum);	
	                        }
	                }
                }
            }
        }
        return resultSum;
    }

	private BigDecimal getVmsOptionsSum(GroupModel group) {
		BigDecimal totalSum = BigDecimal.ZERO;
        // Sums options section by section, using each section's root subsystem.
        for (final SubsystemTreeSection section : group.getSubsystemTreeSections()) {
        	SubsystemModel subsystem = section.getRoot().getSubsystem();
            totalSum = totalSum.add(getVmsOptionSum(subsystem), MathContext.DECIMAL64);
        }
		return totalSum;
	}

	private BigDecimal getVmsOptionSum(SubsystemModel subsystem) {
		BigDecimal resultSum = BigDecimal.ZERO;
	    for (AssetModel asset : subsystem.getAssets()) {
	        // The asset ordinal selects the VMS instance whose visits are counted for this option
	        // asset.
	        VmsInstanceModel vmsInstance = milking.findVmsInstance(asset.getAssetOrdnum());
	        resultSum = resultSum.add(getPartsSum(asset, vmsInstance, false));
	    }
		return resultSum;
	}
    
    /**
     * Adds new visit task for the given SFC and visit.
     * 
     * @param sfc the SFC instance
     * @param visit the association {@link VisitModel}
     * @param oneVisitQuantity the part quantity for one visit
     */
    private void addVisitTask(final VmsSfc sfc, final VisitModel visit, final Integer oneVisitQuantity) {
        final AssetModel asset = sfc.getAsset();
        VisitTaskModel visitTask = null;

        // An existing task with the same priority, service task, asset ordinal, component and
        // reference task id is updated and reactivated instead of duplicated. Tasks carrying
        // additional parts are never considered for this match.
        for (VisitTaskModel task : visit.getTasks()) {
            if (!task.hasAdditionalPart()) {
                if (isTaskExists(sfc, task, asset)) {
                    // Exclusion sets the agreed interval to −1 and, for part SFCs, the quantity to
                    // zero. The other branches update only the interval and unit, leaving the
                    // existing part quantity as it was.
                    if (sfc.isIntervalExcluded()) {
                        log.debug("SFC {} excluded from maintenance by request from customer", sfc);
                        task.setAgreedInterval(-1);
                        if (sfc.hasPart()) {
                            task.setPartQuantity(0);
                        }
                    } else if (isUseMonthsInterval(sfc) && sfc.isMaxIntervalExcluded()) {
                        log.debug("SFC max interval {} excluded from maintenance by request from customer", sfc);
                        task.setAgreedInterval(-1);
                        if (sfc.hasPart()) {
                            task.setPartQuantity(0);
                        }
                    } else if (sfc.isIntervalOverridden()) {
                        log.debug("SFC {} service interval is overridden by request from customer", sfc);
                        FrequencyUnit requestedFrequencyUnit = sfc.getRequestedFrequencyUnit();
                        task.setAgreedFrequencyUnitId(requestedFrequencyUnit != null ? requestedFrequencyUnit.getId() : null);
                        task.setAgreedInterval(sfc.getRequestedServiceInterval());
                    } else if (isUseMonthsInterval(sfc) && sfc.isMaxIntervalOverridden()) {
                        log.debug("SFC max interval {} service interval is overridden by request from customer", sfc);
                        task.setAgreedInterval(sfc.getRequestedMaxInterval());
                        task.setAgreedFrequencyUnitId(FrequencyUnits.getInstance().getMonthUnit().getId());
                    }
                    // Clearing obsolete keeps this task from being removed by the cleanup loop in
                    // adjustVisitTasks.
                    task.setObsolete(false);

                    Sfc sfcEntity = sfc.getSfc();
                    if (sfcEntity != null) {
                        task.setSfcPicture(sfcEntity.getSfcPicture());
                    }

                    return;	// Task exists stop 
                }
            }
        }

        // No match was found, so a new task is created on the visit and filled from the SFC.
        visitTask = visit.addTask();

        // Attach group, subsystem and asset of the SFC to the new visit task
        visitTask.setGroup(asset.getGroup());
        visitTask.setSubsystem(asset.getSubsystem());
        visitTask.setAssetOrdnum(asset.getAssetOrdnum());

        visitTask.setComponent(sfc.getComponent());
        visitTask.setServiceTask(sfc.getServiceTask());
        visitTask.setSfcPicture(sfc.getSfc().getSfcPicture());
        visitTask.setRecommendedInterval(sfc.getFrequency());

        // 0 is a placeholder; one of the branches below always sets the agreed interval.
        visitTask.setAgreedInterval(0);
        if (sfc.getFrequencyUnit() != null) {
            visitTask.setRecommendedFrequencyUnitId(sfc.getFrequencyUnit().getId());
        }
        
        // Starts as the caller's per-visit quantity; only the formula branch below changes it.
        Integer visitQuantity = oneVisitQuantity;
        if (sfc.hasPart()) {
            Part part = sfc.getPart();
            visitTask.setPart(part);
            Price price = quotation.getPartPrice(sfc.getPart().getPartId());
            if (price != null) {
                visitTask.setPartPrice(price.getPriceValue());
                visitTask.setPartCurrency(price.getCurrency());
            }
            // Hydraulic oil on an instance that does not use it gets a task created already
            // obsolete, so the cleanup loop in adjustVisitTasks removes it.
            if ("95662030".equals(part.getPartArticleNumber())
            		&& !visit.getVmsInstance().isUseHydraulicOil()) {
            	visitTask.setObsolete(true);
            } else if (sfc.getQuantityFormula() != null && sfc.getComponent() != null && sfc.getComponent().equals(this.herdNavigator500)) {
				FormulaCalculator formulaCalculator = new FormulaCalculator(sfc.getQuantityFormula(), FormulaTypeEnum.SFC_REQUIRED_PART_COUNT);
				formulaCalculator.setQuotation(this.quotation);
				formulaCalculator.setSfc(sfc);
				formulaCalculator.setGroup(asset.getGroup());
				formulaCalculator.setSubsystem(asset.getSubsystem());
				visitQuantity = formulaCalculator.calculateBigDecimal(asset.getAssetOrdnum()).intValue();
			}
			
        } 

        // Precedence matches the update path above: exclusion, then months exclusion, then
        // interval override, then months override, then the SFC's own frequency and unit.
        if (sfc.isIntervalExcluded()) {
            log.debug("SFC {} excluded from maintenance by request from customer.", sfc);
            visitTask.setAgreedInterval(-1);
            visitTask.setPartQuantity(0);
        } else if (isUseMonthsInterval(sfc) && sfc.isMaxIntervalExcluded()) {
            log.debug("SFC max interval {} excluded from maintenance by request from customer", sfc);
            visitTask.setAgreedInterval(-1);
            if (sfc.hasPart()) {
                visitTask.setPartQuantity(0);
            }
        } else {
            if (sfc.isIntervalOverridden()) {
                log.debug("SFC {} service interval is overridden by request from customer.", sfc);
                FrequencyUnit requestedFrequencyUnit = sfc.getRequestedFrequencyUnit();
                visitTask.setAgreedFrequencyUnitId(requestedFrequencyUnit != null ? requestedFrequencyUnit.getId() : null);
                visitTask.setAgreedInterval(sfc.getRequestedServiceInterval());
            } else if (isUseMonthsInterval(sfc) && sfc.isMaxIntervalOverridden()) {
                log.debug("SFC max interval {} service interval is overridden by request from customer", sfc);
                visitTask.setAgreedInterval(sfc.getRequestedMaxInterval());
                visitTask.setAgreedFrequencyUnitId(FrequencyUnits.getInstance().getMonthUnit().getId());
            } else {
                FrequencyUnit frequencyUnit = sfc.getFrequencyUnit();
                visitTask.setAgreedFrequencyUnitId(frequencyUnit != null ? frequencyUnit.getId() : null);
                visitTask.setAgreedInterval(sfc.getFrequency());
            }
            // The part quantity is set only on this non-excluded path; excluded tasks get 0.
            visitTask.setPartQuantity(visitQuantity);
        }

        // The reference id and task metadata are copied so isTaskExists can find this task again
        // on the next run.
        visitTask.setRefTaskId(sfc.getTaskId());
        visitTask.setTaskModule(sfc.getTaskModule());
        visitTask.setTaskStatus(sfc.getTaskStatus());
        visitTask.setTaskPriority(sfc.getTaskPriority());
    }


	/**
	 * Checks whether the given visit task belongs to the given SFC and asset.
	 */
	private boolean isTaskExists(final VmsSfc sfc, VisitTaskModel task, final AssetModel asset) {
		// A null priority, service task, asset ordinal or component on the task throws
		// NullPointerException. The reference task id is compared with Objects.equals, so two
		// nulls match.
		return task.getTaskPriority().equals(sfc.getTaskPriority())
		        && task.getServiceTask().getId().equals(sfc.getServiceTask().getId())
		        && task.getAssetOrdnum().equals(asset.getAssetOrdnum())
		        && task.getComponent().getId().equals(sfc.getComponent().getId())
		        && Objects.equals(task.getRefTaskId(), sfc.getTaskId());
	}
    
    
    @Override
    protected BigDecimal getCleaningDetergentConsumptionPerDay(final QuotationDetergent quoteDetergent, 
    		CleaningDetergentTypeEnum detergentType) {
        // An overridden schedule returns Utils' consumption for the detergent and skips the
        // per-instance loop.
        if (quoteDetergent.isOverrideSchedule()) {
        	return Utils.getConsumptionPeriod(quoteDetergent);
        }
        
        BigDecimal consumptionPerDay = BigDecimal.ZERO;
        // The shared cleaning context is overwritten with each instance's volume, dosage, cycles
        // and sessions before that instance's daily consumption is requested and added. Instances
        // using 1.2 and 0.8 per day give 2.0. cleaningCalculator must already have been set by
        // calculate.
        for (VmsInstanceModel vmsInstance : milking.getVmsInstances()) {
            
        	BigDecimal checkDosageSum = vmsInstance.getDosageSum(detergentType);
            log.debug("vmsInstance = {}", vmsInstance);
            log.debug("checkDosageSum = {}", checkDosageSum);
            
            BigDecimal volume = getCleaningWaterVolume(quoteDetergent);
            CleaningCalculationContext context = cleaningCalculator.getContext();
            context.setCleaningVolume(volume);
            context.setDetergent(quoteDetergent);
            context.setDosageSum(checkDosageSum);

            Integer checkCycleCount = vmsInstance.getCycleCount(detergentType);
            context.setCheckCycleCount(checkCycleCount);
            Integer totalCycleCount = vmsInstance.getTotalCycleCount();
            context.setTotalCycleCount(totalCycleCount);
            context.setSessionsCount(vmsInstance.getCleaningSessionsCount());
            
            consumptionPerDay = consumptionPerDay.add(cleaningCalculator.getCleaningConsumptionPerDay(), MathContext.DECIMAL64);
        }
        log.debug("Consumption of ready-to-use detergent per day = {}", consumptionPerDay);
        return consumptionPerDay;
    }

    /**
     * @return the contractStartDate
     */
    @Override
    public LocalDate getContractStartDate() {
        // Returns the window start computed by getQuotationParameters.
        return contractStartDate;
    }

    /**
     * @return the contractEndDate
     */
    @Override
    public LocalDate getContractEndDate() {
        return contractEndDate;
    }

    @Override
    public void prepareVisitTasks(SfcModel sfc) {
        log.debug("calling prepareVisitTasks({})...", sfc);

        // The SFC must be a VmsSfc; otherwise this cast throws ClassCastException.
        VmsSfc vmsSfc = (VmsSfc) sfc;
        AssetModel asset = sfc.getAsset();
        List<VmsInstanceModel> vmsInstanceModels = milking.getVmsInstances();

        // A fixed schedule needs at least one instance; otherwise the interval path below runs.
        boolean fixedSchedule = !vmsInstanceModels.isEmpty() && sfc.getSfc().isFixedSchedule();
        if (fixedSchedule) {
            // VMS with calendar maintenance plan
            log.debug("Preparing VisitTasks with fixed schedule!");
            VmsInstanceModel vmsInstanceWithEarliestContract = asset.getVmsInstanceWithEarliestContract();
            // With several instances, the one with the earliest contract is used when it is known;
            // otherwise the first instance's visits get the tasks.
            VmsInstanceModel vmsInstance = (vmsInstanceModels.size() > 1 && vmsInstanceWithEarliestContract != null)
                    ? vmsInstanceWithEarliestContract
                    : vmsInstanceModels.get(0);
            for (VisitModel visit : vmsInstance.getVisits()) {
                String visitOrdnum = visit.getVisitType().getOrdnum().toString();
                for (String visitSchedule : VmsUtils.getVisitSchedule(vmsSfc).split(",")) {
                    if (visitOrdnum.equals(visitSchedule)) {
                        // assign task
                        addVisitTask(vmsSfc, visit, sfc.getQuantityProduct());
                    }
                }
            }
        } else {
            // Non-fixed SFCs compute the interval and per-visit quantity as calculatePartQuantity
            // does. calculateVisitCount is called for the tasks it adds, and its returned list is
            // only logged. SFCs without a part use a zero quantity.
            BigDecimal oneVisitQuantity = BigDecimal.ZERO;
            if (sfc.hasPart()) {
                oneVisitQuantity = calculateOneVisitQuantity(sfc);
            }
            Integer replacementInterval = getReplacementInterval(sfc);
            log.debug("replacementInterval = {}", replacementInterval);
            List<VisitModel> visits = calculateVisitCount(vmsSfc, replacementInterval, oneVisitQuantity.intValue());
            log.debug("Visits count = {}", visits.size());
        }
    }

    @Override
    public BigDecimal calculateLinkedConsumable(AssetModel asset) {
        BigDecimal totalConsumableSum = BigDecimal.ZERO;
        Consumable consumable = asset.getConsumable();
        log.debug("Selected asset consumable = {}", consumable);

        log.debug("Selected asset consumable type = {}", asset.getConsumableType());
        BigDecimal consumableQuantity = BigDecimal.ZERO;
        // Only filter consumables get a quantity here; any other type keeps zero, so its cost is
        // zero.
        if ("filter".equals(asset.getConsumableType().getEntityTypeName())) {
            calculateFilterQuantity(asset);
            consumableQuantity = asset.getConsumableQuantity();
        }
        Price price = quotation.getConsumablePrice(consumable.getId());
        if (price != null) {
            BigDecimal unitPrice = price.getPriceValue() != null ? price.getPriceValue() : BigDecimal.ZERO;
            totalConsumableSum = consumableQuantity.multiply(unitPrice, MathContext.DECIMAL64);
            // Filter costs are also added to the milking's filter sum.
            if ("filter".equals(asset.getConsumableType().getEntityTypeName())) {
                milking.addFilterSum(totalConsumableSum);
            }
            log.debug("Total Price for Consumable = {}", totalConsumableSum);
        }
        return totalConsumableSum;
    }

    private void calculateFilterQuantity(final AssetModel asset) {
        try {
            LocalDate startDate = null;
            LocalDate endDate = null;
            // The contract window spans the earliest start and the latest end across instances.
            for (VmsInstanceModel vmsInstance : milking.getVmsInstances()) {
                if (startDate == null) {
                    startDate = vmsInstance.getContractStartDate();
                }
                if (vmsInstance.getContractStartDate() != null
                        && vmsInstance.getContractStartDate().isBefore(startDate)) {
                    startDate = vmsInstance.getContractStartDate();
                }
                if (endDate == null) {
                    endDate = vmsInstance.getContractEndDate();
                }
                if (vmsInstance.getContractEndDate() != null && vmsInstance.getContractEndDate().isAfter(endDate)) {
                    endDate = vmsInstance.getContractEndDate();
                }
            }
            
            // An asset first delivery date replaces the start, whether it is earlier or later than
            // the contract start.
            if (asset.getFirstDeliveryDate() != null) {
            	startDate = asset.getFirstDeliveryDate();
            }

            // Without dates, the asset's quantity and exchange interval stay as they were.
            if (startDate == null || endDate == null) {
                log.debug("Cannot determine contract start and/or end date = {}, {}", startDate, endDate);
                return;
            }
            int daysInContract = TemporalUtils.daysBetween(startDate, endDate);

            BigDecimal dailyCleanings = quotation.getParameterValue("Param Number of Daily Cleaning Sessions");
            ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
            Filter filter = consumableService.getFilterForConsumable(asset.getConsumable());
            BigDecimal numberOfFiltrationUnits = BigDecimal.ZERO;
            if (asset.getComponent() != null && asset.getQuantity() != null) {
                log.debug("linked milk filtration unit {}", asset.getComponent());
                numberOfFiltrationUnits = asset.getQuantity();
            }
            log.debug("Number of linked milk filtration units = {}", numberOfFiltrationUnits);
            BigDecimal filterSocksQuantity = asset.getSupplementaryQuantity();
            log.debug("Number of filter socks used = {}", filterSocksQuantity);
            // Daily cleanings × filtration units × socks × days, rounded up: 2 × 1 × 1 × 365 = 730
            // filters.
            BigDecimal filterAmount = dailyCleanings.multiply(numberOfFiltrationUnits, MathContext.DECIMAL64)
            			.multiply(filterSocksQuantity, MathContext.DECIMAL64)
            			.multiply(BigDecimal.valueOf(daysInContract), MathContext.DECIMAL64).setScale(0, RoundingMode.UP);
            log.debug("Required filters amount = {}", filterAmount);

			Preconditions.preventDivisionByZero(filter.getConsumableQuantityInPackage(),
					this.resourceBundle.getString("Preconditions.divisionByZero.calculatedQuantity"),
					filter.getConsumableArticleNumber(), filter.getName(),
					filter.getConsumableType().getName(), asset.getGroup().getName());

			// Packages: 730 / 100 = 7.3, rounded up to 8. Zero packages are then checked before
			// the interval division.
			BigDecimal filterQuantity = filterAmount.divide(filter.getConsumableQuantityInPackage(),
					MathContext.DECIMAL64).setScale(0, RoundingMode.UP);
			Preconditions.preventDivisionByZero(filterQuantity,
					this.resourceBundle.getString("Preconditions.divisionByZero.calculatedQuantity"),
					filter.getConsumableArticleNumber(), filter.getName(),
					filter.getConsumableType().getName(), asset.getGroup().getName());
			
			// Exchange interval: 365 / 8 × 24 = 1095 hours, truncated.
			BigDecimal curFilterExchInterv = BigDecimal.valueOf(daysInContract)
					.divide(filterQuantity, MathContext.DECIMAL64)
					.multiply(BigDecimal.valueOf(24), MathContext.DECIMAL64).setScale(0, RoundingMode.DOWN);
			log.debug("Selected filter exchange interval in hours = {}", curFilterExchInterv);
			asset.setExchangeInterval(curFilterExchInterv.intValue());
			log.debug("Selected filter quantity per contract = {}", filterQuantity);
            asset.setConsumableQuantity(filterQuantity);
        } catch (ArithmeticException ex) {
            log.error("ArithmeticException in calculateFilterQuantity() {}", ex.getMessage());
            log.debug(ex.getMessage(), ex);

            asset.setConsumableQuantity(BigDecimal.ZERO);

            if (UserSession.getInstance().isOnline()) {
                // Save error on the server
                ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
                UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
                userDataService.saveError(error);
            }
        }
    }

    @Override
    protected void calculateOilQuantity(final AssetModel asset, final boolean seasonalMilking, final boolean shortShelf) {

        final BigDecimal millilitersToLiters = new BigDecimal("0.001");

        try {
            // Oil use comes from the vacuum pumps in the same group as the oil asset.
            SubsystemModel vacuumPumpSubsystem = quotation.findSubsystemInGroup("Subsystem Vacuum Pump",
                    asset.getGroup());
            // The quantity is zeroed first so an early failure leaves zero instead of a stale
            // value.
            asset.setConsumableQuantity(BigDecimal.ZERO);

            Consumable oil = asset.getConsumable();
            BigDecimal selOilConsumPerYear = BigDecimal.ZERO;
            for (AssetModel pumpAsset : vacuumPumpSubsystem.getAssets()) {
                if (pumpAsset.getComponent() != null) {
					log.debug("Vacuum pump {}", pumpAsset.getComponent());
					BigDecimal pumpConsumption = pumpAsset.getComponent().getComponentConsumption();
					log.debug("Vacuum pump oil consumption in ml/h = {}", pumpConsumption);
					BigDecimal pumpCount = pumpAsset.getQuantity();
					log.debug("Vacuum pump quantity = {}", pumpCount);
					if (pumpConsumption != null && pumpCount != null) {
						BigDecimal lengthOfPumpRunningHoursYear = milking.getMilkingMaintenancePlan()
								.getLengthOfPumpRunningHoursYear();
						// Litres per year are pumps × ml per hour × yearly pump hours × 0.001: 1 ×
						// 10 × 5000 × 0.001 = 50.
						selOilConsumPerYear = selOilConsumPerYear.add(
								pumpCount.multiply(pumpConsumption, MathContext.DECIMAL64)
										.multiply(lengthOfPumpRunningHoursYear, MathContext.DECIMAL64)
										.multiply(millilitersToLiters, MathContext.DECIMAL64), MathContext.DECIMAL64);
					}
				}
            }
            log.debug("Selected oil consumption per year in liters = {}", selOilConsumPerYear);
			Preconditions.preventDivisionByZero(selOilConsumPerYear,
					this.resourceBundle.getString("Preconditions.divisionByZero.calculatedConsumptionPerYear"),
					oil.getConsumableArticleNumber(), oil.getName(),
					oil.getConsumableType().getName(), asset.getGroup().getName());
			// Exchange interval = 365 / yearly litres × package quantity × 24 hours, truncated:
			// 365 / 50 × 5 × 24 = 876.
			BigDecimal selOilExchInterv = BigDecimal.valueOf(365)
					.divide(selOilConsumPerYear, MathContext.DECIMAL64)
					.multiply(oil.getConsumableQuantityInPackage(), MathContext.DECIMAL64)
					.multiply(BigDecimal.valueOf(24), MathContext.DECIMAL64).setScale(0, RoundingMode.DOWN);
            log.debug("Selected oil exchange interval in hours = {}", selOilExchInterv);
            asset.setExchangeInterval(selOilExchInterv.intValue());
            // Counts from the asset's first delivery to the contract end when a delivery date is
            // set, else over the whole service period.
            int hoursInServicePeriod = totalHoursInServicePeriod;
            if (asset.getFirstDeliveryDate() != null) {
            	hoursInServicePeriod = TemporalUtils.hoursBetween(asset.getFirstDeliveryDate(), getContractEndDate());
            }
            
			Preconditions.preventDivisionByZero(selOilExchInterv,
					this.resourceBundle.getString("Preconditions.divisionByZero.calculatedExchangeInterval"),
					oil.getConsumableArticleNumber(), oil.getName(),
					oil.getConsumableType().getName(), asset.getGroup().getName());
            // Packages: 8760 / 876 = 10, rounded up.
            BigDecimal oilQuantity = BigDecimal.valueOf(hoursInServicePeriod)
                    .divide(selOilExchInterv, MathContext.DECIMAL64).setScale(0, RoundingMode.UP);
            log.debug("Selected oil quantity per contract = {}", oilQuantity);
            asset.setConsumableQuantity(oilQuantity);
        } catch (ArithmeticException ex) {
            log.error("ArithmeticException in calculateOilQuantity() {}", ex.getMessage());
            log.debug(ex.getMessage(), ex);

            asset.setConsumableQuantity(BigDecimal.ZERO);

            if (UserSession.getInstance().isOnline()) {
                // Save error on the server
                ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
                UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
                userDataService.saveError(error);
            }
        }
    }

    @Override
    protected void calculateShortMilkTubeQuantity(final AssetModel asset, final Tube tube, final boolean seasonalMilking,
            final boolean shortShelf) {
        try {
            BigDecimal assetQuantity = asset.getQuantity();
            BigDecimal tubeDeliveryCount = BigDecimal.ZERO;
            LocalDate calculationFirstDeliveryDate = null;
            for (VmsInstanceModel vmsInstance : milking.getVmsInstances()) {
                log.debug("found next VMS {}", vmsInstance.getComponentName());
                BigDecimal milkingsPerDay = vmsInstance.getMilkingsPerDay();
                log.debug("milkingsPerDay = {}", milkingsPerDay);
                // Instances with zero milkings per day add no deliveries.
                if (!NumericUtils.areBigDecimalsEqual(milkingsPerDay, BigDecimal.ZERO)) {
                    final BigDecimal replacementInterval;
                    if (asset.getRequestedMilkingsNumber() != null && asset.getRequestedMilkingsNumber().compareTo(0) > 0) {
                    	replacementInterval = BigDecimal.valueOf(asset.getRequestedMilkingsNumber());
                    } else {
                    	replacementInterval = BigDecimal.valueOf(tube.getTubeReplaceFrequency());
                    }
                    log.debug("replacementInterval = {}", replacementInterval);

                   	Preconditions.preventDivisionByZero(milkingsPerDay,
							this.resourceBundle.getString("Preconditions.divisionByZero.milkingsPerDay"),
							tube.getConsumableArticleNumber(), tube.getName(),
							tube.getConsumableType().getName(), asset.getGroup().getName());
					// Hours between tube changes are milkings per change / milkings per day × 24:
					// 5000 / 150 × 24 = 800.
					BigDecimal milkingsInterval = replacementInterval.divide(milkingsPerDay, MathContext.DECIMAL64)
							.multiply(BigDecimal.valueOf(24), MathContext.DECIMAL64);
                    log.debug("milkingsInterval in hours = {}", milkingsInterval);

                    LocalDate startDateForMaintenance = vmsInstance.getContractStartDate();
                    boolean calculateQuantity = true;
                    LocalDate firstDeliveryDate = asset.getFirstDeliveryDate();
                    // A tube delivered before this instance's contract start gets its first change
                    // estimated one interval after delivery.
                    if (firstDeliveryDate != null && firstDeliveryDate.isBefore(startDateForMaintenance))  {
                        log.debug("asset firstDeliveryDate {} is before maintenance start date {}", firstDeliveryDate,
                                startDateForMaintenance);
                        // calculate longValue using round up
                        long milkingsIntervalLong = milkingsInterval.setScale(0, RoundingMode.UP).longValueExact();
                        firstDeliveryDate = firstDeliveryDate.atStartOfDay().plus(milkingsIntervalLong, ChronoUnit.HOURS).toLocalDate();
                        log.debug("first replacement is estimated at = {}", firstDeliveryDate);
                        // An estimate still before the contract start counts from the contract
                        // start instead.
                        if (firstDeliveryDate.isBefore(startDateForMaintenance)) {
                            firstDeliveryDate = startDateForMaintenance;
                            
                            // calculationFirstDeliveryDate keeps the earliest start found across
                            // instances.
                            if (calculationFirstDeliveryDate == null || calculationFirstDeliveryDate.isAfter(firstDeliveryDate)) {
                                calculationFirstDeliveryDate = firstDeliveryDate;
                            }
                        } else if (firstDeliveryDate.isAfter(vmsInstance.getContractEndDate())) {
                            // An estimate after this instance's contract end adds no deliveries
                            // for it.
                            calculateQuantity = false;
                        } else {
                            if (calculationFirstDeliveryDate == null || calculationFirstDeliveryDate.isAfter(firstDeliveryDate)) {
                                calculationFirstDeliveryDate = firstDeliveryDate;
                            }
                        }
                    }
                    if (calculateQuantity) {
                        int vmsServicePeriod;
                        // Hours run from the later of the delivery estimate and the contract start
                        // to the contract end.
                        if (firstDeliveryDate != null && firstDeliveryDate.compareTo(startDateForMaintenance) > 0) {
                        	vmsServicePeriod = TemporalUtils.hoursBetween(firstDeliveryDate, vmsInstance.getContractEndDate());
                        } else {
                        	vmsServicePeriod = TemporalUtils.hoursBetween(startDateForMaintenance, vmsInstance.getContractEndDate());
                        }
                        log.debug("vmsServicePeriod in hours = {}", vmsServicePeriod);
						Preconditions.preventDivisionByZero(milkingsInterval,
								this.resourceBundle.getString(
										"Preconditions.divisionByZero.calculatedMilkingsInterval"),
								tube.getConsumableArticleNumber(), tube.getName(),
								tube.getConsumableType().getName(), asset.getGroup().getName());
						// 8760 / 800 = 10.95, rounded up to 11 deliveries.
						BigDecimal milkingCount = BigDecimal.valueOf(vmsServicePeriod)
								.divide(milkingsInterval, MathContext.DECIMAL64).setScale(0, RoundingMode.UP);

                        tubeDeliveryCount = tubeDeliveryCount.add(milkingCount);
                        log.debug("calculate using milkings tubeDeliveryCount = {}", milkingCount);
                    } else {
                        log.debug("tube quantity calculation skipped for = {}", vmsInstance);
                    }
                }
            }

            asset.setCalculationFirstDeliveryDate(calculationFirstDeliveryDate);
            // The exchange interval uses the hours from the earliest computed delivery to the
            // quotation end, or the whole period when no delivery was computed. Zero deliveries
            // give an interval of 0.
            int hoursInServicePeriod = totalHoursInServicePeriod;
            if (asset.getCalculationFirstDeliveryDate() != null) {
                hoursInServicePeriod = TemporalUtils.hoursBetween(asset.getCalculationFirstDeliveryDate(), getContractEndDate());
            }
            log.debug("total tubeDeliveryCount = {}", tubeDeliveryCount);
            BigDecimal curTubeExchInterv;
            if (NumericUtils.areBigDecimalsEqual(tubeDeliveryCount, BigDecimal.ZERO)) {
            	curTubeExchInterv = BigDecimal.ZERO;
            } else {
            	curTubeExchInterv = BigDecimal.valueOf(hoursInServicePeriod)
                        .divide(tubeDeliveryCount, MathContext.DECIMAL64).setScale(0, RoundingMode.UP);
            }
            log.debug("Selected tube exchange interval in hours = {}", curTubeExchInterv);
            asset.setExchangeInterval(curTubeExchInterv.intValue());
            
            // Tubes are the asset quantity times the deliveries summed over instances: 4 × 11 =
            // 44.
            BigDecimal tubeQuantity = assetQuantity.multiply(tubeDeliveryCount, MathContext.DECIMAL64);
            log.debug("Selected tube quantity per contract = {}", tubeQuantity);
            asset.setConsumableQuantity(tubeQuantity);
        } catch (ArithmeticException ex) {
            log.error("ArithmeticException in calculateShortMilkTubeQuantity() {}", ex.getMessage());
            log.debug(ex.getMessage(), ex);

            asset.setConsumableQuantity(BigDecimal.ZERO);

            if (UserSession.getInstance().isOnline()) {
                // Save error on the server
                ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
                UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
                userDataService.saveError(error);
            }
        }
    }
    
    @Override
    protected void calculateShortPulseTubeQuantity(AssetModel asset, Tube tube, boolean seasonalMilking, boolean shortShelf) {
    	// Pulse tubes use the inherited generic tube calculation.
    	calculateTubeQuantity(asset, tube, seasonalMilking, shortShelf);
    }

    private CalculationContext prepareContext(AdditionalArticleModel additionalArticle) {
        CalculationContext context = new CalculationContext(additionalArticle);

        MilkingMaintenancePlan maintenancePlan = milking.getMilkingMaintenancePlan();
        // Additional articles always use pump running hours; the window spans the earliest start
        // to the latest end across linked instances.
        context.setLengthOfOperationsPerMonth(maintenancePlan.getLengthOfPumpRunningHoursMonth());
        context.setLengthOfOperationsPerDay(maintenancePlan.getLengthOfPumpRunningHoursDay());
        LocalDate startDate = null;
        LocalDate endDate = null;
        for (VmsInstanceModel vmsInstance : context.getLinkedVmsInstances()) {
            if (startDate == null || vmsInstance.getContractStartDate() != null
                    && startDate.isAfter(vmsInstance.getContractStartDate())) {
                startDate = vmsInstance.getContractStartDate();
            }

            if (endDate == null || vmsInstance.getContractEndDate() != null
                    && endDate.isBefore(vmsInstance.getContractEndDate())) {
                endDate = vmsInstance.getContractEndDate();
            }
        }
        log.debug("lengthOfOperationsPerMonth = {}", context.getLengthOfOperationsPerMonth());
        log.debug("startDate = {}", startDate);
        log.debug("endDate = {}", endDate);
        context.setStartDate(startDate);
        context.setEndDate(endDate);

        return context;
    }

    @Override
    public int calculateVisitTasks(AdditionalArticleModel article) throws ServiceException {
        ServiceTaskService serviceTaskService = ApplicationContext.getBean(ServiceTaskService.class);
        String typeEntityType = article.getEntityType().getType();

        GroupModel articleGroup = null;
        ServiceTask articleTask;
        int groupType;

        // Part articles use grouping type 4 and the additional part task. Advisory contract
        // services use type 10 and all others type 9, both with the perform service task.
        if (typeEntityType.equals("Part")) {
            articleTask = serviceTaskService.getServiceTask(Utils
                    .getInstanceId("ServiceTask Replace additional part"));
            groupType = 4;
        } else {
            articleTask = serviceTaskService.getServiceTask(Utils
                    .getInstanceId("ServiceTask Perform service"));
            groupType = typeEntityType.equals("AdvisoryContractService") ? 10
                    : 9;
        }

        // The first group of that type is used; articleGroup stays null when there is none.
        for (GroupModel group : quotation.getGroups()) {
            if (group.getGroupingType().equals(groupType)) {
                articleGroup = group;
                break;
            }
        }

        int count = 0;
        boolean oneTime = false;
        boolean taskAlreadyVisited = false;
        try {
            CalculationContext context = prepareContext(article);
            if (context.getStartDate() == null || context.getEndDate() == null) {
                // no visits
                return count;
            }

            // Listed ordinals attach tasks to matching visits of every instance. An ordinal 0 or,
            // without ordinals, a zero delivery interval means one-time delivery; otherwise the
            // hours path picks the visits.
            if (!context.getVisitIntervals().isEmpty()) {
                if (context.getVisitIntervals().contains(0)) {
                    oneTime = true;
                } else {
                    for (VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
                        for (VisitModel visit : vmsInstance.getVisits()) {
                            if (context.getVisitIntervals().contains(visit.getVisitType().getOrdnum())) {
                                log.debug("found visit with visit number equal to deliveryVisit = {}", visit);
                                addVisitTask(article, visit, articleGroup, articleTask);
                                count++;
                            }
                        }
                    }
                }
            } else {
                if (0 != article.getDeliveryInterval()) {
                    log.debug("calculation based on running hours per month");
                    // The article quantity is truncated to int for the hours path.
                    List<VisitModel> visits = calculateVisitsUsingHours(context, article.getArticleQuantity().intValue());
                    for (VisitModel visit : visits) {
                        addVisitTask(article, visit, articleGroup, articleTask);
                    }
                    count = visits.size();
                } else {
                    oneTime = true;
                }
            }

            // A one-time delivery attaches a task to the first visit dated exactly on the delivery
            // date, searching instances in order. count is 1 even when no visit matches.
            if (oneTime) {
                for (VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
                    if (!taskAlreadyVisited) {
                        for (VisitModel visit : vmsInstance.getVisits()) {
                            if (article.getDeliveryDate().isEqual(visit.getVisitDate())) {
                                // found the exact visit
                                taskAlreadyVisited = true;
                                log.debug("found visit with visit date equal to deliveryDate = {}", visit);
                                addVisitTask(article, visit, articleGroup, articleTask);
                                break;
                            }
                        }
                    }
                }
                count = 1;
            }

        } catch (ArithmeticException ex) {
            log.error("ArithmeticException in calculateVisitTasks: {}", ex.getMessage());
            log.debug(ex.getMessage(), ex);

            if (UserSession.getInstance().isOnline()) {
                // Save error on the server
                ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
                UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
                userDataService.saveError(error);
            }
        }

        log.debug("Visits count = {}", count);
        return count;
    }

    @Override
    public void resetVisitTasks(boolean resetAdditional) {
        for (VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
            for (VisitModel visit : vmsInstance.getVisits()) {
                for (VisitTaskModel visitTask : visit.getTasks()) {
                    // Transferred tasks are never marked. Additional-part tasks are marked only
                    // when resetAdditional is true, and calculate passes false.
                    if (!visitTask.isTransferred()
                            && (!visitTask.hasAdditionalPart() || resetAdditional)) {
                        visitTask.setObsolete(true);
                    }
                }
            }
        }
    }
    
    @Override
    public BigDecimal calculateSupportTotal() {
	    // The support total is the emergency fee plus the support fee.
	    BigDecimal emergencyFee = calculateEmergencyFee();
	    BigDecimal supportFee = calculateSupportFee();
	    return emergencyFee.add(supportFee, MathContext.DECIMAL64);
    }
    
    /**
     * Calculates support fee from quotation.
     * 
     * @return the total sum
     */
    @Override
    public BigDecimal calculateSupportFee() {
    	List<VmsInstanceModel> vmsInstances = quotation.getVmsInstances();
    	BigDecimal supportTotalSum = BigDecimal.ZERO; 
        for (final VmsInstanceModel vmsInstance : vmsInstances) {
        	if (vmsInstance.isSupportContract()) {
	            // Years are contract days / 365.24, rounded half up: 1096 days gives 3.0008, so 3
	            // years; 547 days gives 1.4977, so 1.
	            BigDecimal multiplier = BigDecimal.valueOf(vmsInstance.getContractDuration())
	                    .divide(BigDecimal.valueOf(365.24), MathContext.DECIMAL64) // tropical year
	                    .setScale(0, RoundingMode.HALF_UP);
	            // A null yearly fee counts as zero.
	            BigDecimal yearlySupportFee = vmsInstance.getYearlySupportFee() == null ? BigDecimal.ZERO : vmsInstance.getYearlySupportFee();
	            BigDecimal supportFee = yearlySupportFee.multiply(multiplier, MathContext.DECIMAL64);
	            supportTotalSum = supportTotalSum.add(supportFee, MathContext.DECIMAL64);
        	}
        }
        return supportTotalSum;
    }
    
    /**
     * Calculates emergency fee
     * 
     * @return the total sum
     */
    @Override
    public BigDecimal calculateEmergencyFee() {
        // Eight yearly fee variants are looked up by article code: with or without sand bedding,
        // HN100 or not, and new or renewal.
        BigDecimal serviceFeeNoSand = VmsUtils.getServiceFeeByArticle(quotation, "ESFNSB");
        BigDecimal serviceFeeWithSand = VmsUtils.getServiceFeeByArticle(quotation, "ESFWSB");
        BigDecimal serviceFeeHN100NoSand = VmsUtils.getServiceFeeByArticle(quotation, "ESFHNSB");
        BigDecimal serviceFeeHN100WithSand = VmsUtils.getServiceFeeByArticle(quotation, "ESFHWSB");
        BigDecimal serviceFeeRenewalNoSand = VmsUtils.getServiceFeeByArticle(quotation, "EFRENEWNSB");
        BigDecimal serviceFeeRenewalWithSand = VmsUtils.getServiceFeeByArticle(quotation, "EFRENEWWSB");
        BigDecimal serviceFeeRenewalHN100NoSand = VmsUtils.getServiceFeeByArticle(quotation, "EFRENEWNSBHN100");
        BigDecimal serviceFeeRenewalHN100WithSand = VmsUtils.getServiceFeeByArticle(quotation, "EFRENEWWSBHN100");
        
        final Long hn100Id = Utils.getInstanceId("Component HN100");
        final boolean isRenewal = quotation.getOriginalContractQuotationId() != null;
        
    	BigDecimal supportTotalSum = BigDecimal.ZERO; 
        for (final VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
        	if (vmsInstance.isSupportContract()) {
				BigDecimal yearlyEmergencyFee = BigDecimal.ZERO;
				// Only premium support contracts get a non-zero yearly fee. A Herd Navigator
				// instance uses HN100 rates when its installed option is HN100 and standard rates
				// for another installed component; without an installed option it gets zero.
				if (vmsInstance.isPremiumContract()) {
					if (vmsInstance.isHerdNavigator()) {
						AssetModel herdNavigatorAsset = vmsInstance
								.getVmsOption("Subsystem Herd Navigator");
						if (herdNavigatorAsset != null && herdNavigatorAsset.isComponentInstalled()) {
							if (herdNavigatorAsset.getComponent().getId().equals(hn100Id)) { // HN100
								if (vmsInstance.isSandBedding()) {
									yearlyEmergencyFee = isRenewal ? serviceFeeRenewalHN100WithSand : serviceFeeHN100WithSand;
								} else {
									yearlyEmergencyFee = isRenewal ? serviceFeeRenewalHN100NoSand : serviceFeeHN100NoSand;
								}
							} else {
								if (vmsInstance.isSandBedding()) {
									yearlyEmergencyFee = isRenewal ? serviceFeeRenewalWithSand : serviceFeeWithSand;
								} else {
									yearlyEmergencyFee = isRenewal ? serviceFeeRenewalNoSand : serviceFeeNoSand;
								}
							}
						}
					} else {
						if (vmsInstance.isSandBedding()) {
							yearlyEmergencyFee = isRenewal ? serviceFeeRenewalWithSand : serviceFeeWithSand;
						} else {
							yearlyEmergencyFee = isRenewal ? serviceFeeRenewalNoSand : serviceFeeNoSand;
						}
					}
				}
				
				// The yearly fee is multiplied by the renewal or standard year count from
				// VmsUtils.
				BigDecimal emergencyFee = yearlyEmergencyFee.multiply(isRenewal ? VmsUtils.EMERGENCY_FEE_RENEWAL_YEARS : VmsUtils.EMERGENCY_FEE_YEARS, MathContext.DECIMAL64);
				supportTotalSum = supportTotalSum.add(emergencyFee, MathContext.DECIMAL64);
        	}
        }
        return supportTotalSum;
    }

    @Override
    protected BigDecimal getServiceCoPaymentFee() {
		return VmsUtils.getServiceFeeByArticle(quotation, "ESCPF");
	}

    @Override
    protected int calculateNumberOfInterestRateApplications() {
        // With no start or no end, a single interest application is assumed.
        LocalDate startDate = Utils.getVmsContractStartDate(quotation.getVmsInstances());
        LocalDate endDate = Utils.getVmsContractEndDate(quotation.getVmsInstances());
        BigDecimal numberOfApplications;
        if (ObjectUtils.atLeastOneIsNull(startDate, endDate)) {
            numberOfApplications = BigDecimal.ONE;
        } else {
            numberOfApplications = calculateNumberOfInterestRateApplications(quotation.getInterestApplicationFrequency(), TemporalUtils.daysBetween(startDate, endDate));
        }
        log.debug("calculateNumberOfInterestRateApplications(). Calculated number of interest rate applications: {}", numberOfApplications);
        return numberOfApplications.intValue();
    }

    @Override
    public BigDecimal getNumberOfMilkingsPerDay() {
        // The result depends on today's date: only instances whose contract covers today, both
        // ends included, add their milkings per day.
        LocalDate today = LocalDate.now();

        BigDecimal numberOfMilkingsPerDay = BigDecimal.ZERO;
        for (VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
    		if ((today.isAfter(vmsInstance.getContractStartDate()) || today.equals(vmsInstance.getContractStartDate()))
    				&& (today.isBefore(vmsInstance.getContractEndDate()) || today.equals(vmsInstance.getContractEndDate()))) {
		        numberOfMilkingsPerDay = numberOfMilkingsPerDay.add(vmsInstance.getMilkingsPerDay(), MathContext.DECIMAL64);
    		}
        }

        return numberOfMilkingsPerDay;
    }
    
	@Override
	protected BigDecimal getTotalWorkingHours() {
		// Sums all visit labour times, skipping nulls; the result is zero when there are no
		// visits.
		return milking.getVmsInstances().stream()               // Stream <VmsInstanceModel>
				.map(VmsInstanceModel::getVisits)
				.flatMap(Collection::stream)                    // Stream <VisitModel>
				.map(VisitModel::getVisitLaborTime)             // Stream <BigDecimal>
                .filter(Objects::nonNull)
				.reduce(BigDecimal.ZERO, BigDecimal::add);
	}
	
	private AtomicBoolean isSkippedVisitTask(int index, VmsSfc vmsSfc, List<Integer> visitSchedules, List<VisitModel> visitModels, Integer visitOrdnum, boolean supportContractAvailable, boolean skippedFirstHydraulicOilVisit) {
		// An instance that already skipped its first oil visit skips nothing more.
		if (skippedFirstHydraulicOilVisit) {
			return new AtomicBoolean(false);
		}
		
		// Skipping needs hydraulic oil under a support contract, a visit index below 12, and a
		// schedule whose first ordinal is at least the first visit's ordinal.
		boolean skippedVisitTask = index < 12 && isHydraulicOilPart(vmsSfc) && !visitSchedules.isEmpty() && visitSchedules.get(0) >= getFirstVisitOrdnum(visitModels) && supportContractAvailable;
		AtomicBoolean atomicSkippedVisitTask = new AtomicBoolean(skippedVisitTask);
		if (atomicSkippedVisitTask.get()) {
			// Of those, only a visit whose ordinal equals the schedule's first ordinal is skipped.
			// With schedule 1,5,9 and a first visit of ordinal 1, the ordinal 1 visit is skipped
			// and the ordinal 5 visit is not.
			atomicSkippedVisitTask.set(visitSchedules.get(0).equals(visitOrdnum));
		}
		return atomicSkippedVisitTask;
	}
	
	private Integer getFirstVisitOrdnum(List<VisitModel> visitModels) {
		// The list must be non-empty; callers check it or iterate over it first.
		return visitModels.get(0).getVisitType().getOrdnum();
	}

}
