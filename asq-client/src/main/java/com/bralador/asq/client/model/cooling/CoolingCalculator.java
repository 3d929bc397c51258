/*
 * Works out the price sums of a cooling quotation and builds its visit tasks. calculate() runs a
 * fixed sequence of steps on the shared quotation: it clears earlier results, reads the service
 * period length, fills each group's sums by grouping type, adjusts visit tasks and labour, and
 * then computes assets. The part, visit-task and detergent methods are reached from that flow.
 * Accumulating methods store their running total in the inherited sum field and change it inside
 * lambdas. The period fields and the cleaning calculator's context are shared state, so parameters
 * must be read before any detergent sums are computed.
 */
package com.bralador.asq.client.model.cooling;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AbstractCalculator;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.CalculationResult;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.ui.controller.CleaningDetergentTypeEnum;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.client.util.ErrorReportHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.DilutionRate;
import com.bralador.asq.database.entities.FrequencyUnit;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.rest.model.user.ErrorRestModel;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CoolingCalculator extends AbstractCalculator {

    private static final long serialVersionUID = -1952172711415544021L;

    /**
     * The same object as quotation, cast to the cooling type; the constructor throws
     * ClassCastException for any other quotation.
     */
    private final CoolingQuotation cooling;
    /**
     * Taken from the quotation. getDetergentSum rewrites its context for every tank body before
     * asking it for consumption.
     */
    private final CoolingCleaningCalculator cleaningCalculator;

    /**
     * Both period fields stay 0 until getQuotationParameters runs, either from calculate or from
     * actualizeQuotationParameters. The hours value is the default detergent period in
     * getDetergentSum.
     */
    private int totalDaysInServicePeriod;
    private int totalHoursInServicePeriod;

    public CoolingCalculator(final QuotationModel quotation) {
        super();
        this.quotation = quotation;
        this.cooling = (CoolingQuotation) quotation;
        this.cleaningCalculator = cooling.getCleaningCalculator();
    }

    @Override
    public CalculationResult calculate() {
        // The result object is reused between runs, so messages and error flags from a previous
        // calculation are dropped here first.
        result.clear();
        log.debug("*** START CALCULATION OF QUOTATION SUM ***");
        try {
            log.debug("*** STEP 1 - INITIALIZATION ***");
            resetGroupSums();

            log.debug("*** STEP 2 - ERASING INCOMPLETED VISIT TASKS ***");
            clearIncompleteVisitTasks();

            log.debug("*** STEP 3 - RETRIEVING QUOTATION PARAMETERS ***");
            // Must precede calculateGroupSums, because grouping type 5 derives detergent
            // quantities from totalHoursInServicePeriod.
            getQuotationParameters();

            log.debug("*** STEP 4 - CALCULATION OF SFC ***");
            calculateGroupSums();

            log.debug("*** STEP 5 - ADJUSTING VISIT TASKS ***");
            adjustVisitTasks();

            log.debug("*** STEP 6 - ADJUSTING VISIT LABOR TIMES ***");
            adjustVisitLabourTimes();

            log.debug("*** STEP 7 - CALCULATION OF LABOR HOURS ***");
            calculateLaborSum();

            // The total is only read and logged here; it is not stored in the result.
            final BigDecimal quotationSum = cooling.getTotalSum();
            log.debug("Quotation price = {}", quotationSum);

            cooling.calculateAssets();
            log.debug("*** END CALCULATION OF QUOTATION SUM ***");

        } catch (final Exception exc) {
            // The cause's message is preferred, so a wrapped exception reports the underlying
            // failure. Any exception aborts the remaining steps, leaving earlier steps' changes in
            // place.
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
            // Report the error when online
            if (UserSession.getInstance().isOnline()) {
                final ErrorRestModel error = ErrorReportHelper.createCalculationError(cooling, exceptionMessage);
                final UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
                userDataService.saveError(error);
            }
        }

        return result;
    }

    /**
     * Reads the service period length in days and hours from the quotation
     */
    private void getQuotationParameters() {
        totalDaysInServicePeriod = quotation.getTotalDaysCountInQuotation();
        log.debug("totalDaysInServicePeriod={}", totalDaysInServicePeriod);

        totalHoursInServicePeriod = quotation.getTotalHoursCountInQuotation();
        log.debug("totalHoursInServicePeriod={}", totalHoursInServicePeriod);
    }

    @Override
    public void actualizeQuotationParameters() {
        getQuotationParameters();
    }

    private void calculateGroupSums() {

        // Each group is dispatched on its grouping type. An unknown type throws, and calculate
        // turns that into an error result, so later groups are not processed.
        for (final GroupModel group : cooling.getGroups()) {

            switch (group.getGroupingType()) {

            case 1:
                group.calculateSubsystemSum(this);
                break;

            // Type 4 receives both a part sum and a consumable sum. Type 5 receives only a
            // consumable sum, built from the installed cleaning detergents.
            case 4:
                final BigDecimal groupPartSum = getAdditionalPartSum();
                group.setPartSum(groupPartSum);

                final BigDecimal groupAdditionalConsumableSum = getAdditionalConsumableSum();
                group.setConsumableSum(groupAdditionalConsumableSum);
                break;

            case 5:
                final BigDecimal groupCoolingTankConsumableSum = getCoolingTankCleaningSum();
                group.setConsumableSum(groupCoolingTankConsumableSum);
                break;
            default:
                throw new IllegalStateException("Invalid group type!");
            }
        }
    }

    /**
     * Calculates the total quantity of a part over the quotation
     */
    @Override
    public BigDecimal calculatePartQuantity(final SfcModel sfc) {
        log.debug("calling calculatePartQuantity({})...", sfc);
        // Excluded SFCs and SFCs made obsolete by another optional selection contribute no parts.
        if (sfc.isIntervalExcluded() || isRequestedOptionalEnable(sfc)) {
            return BigDecimal.ZERO;
        }

        Integer replacementInterval;
        FrequencyUnit replacementFrequencyUnit;
        // A requested interval may lack its own unit; in that case the SFC's default unit applies.
        if (sfc.isIntervalOverridden()) {
            replacementInterval = sfc.getRequestedServiceInterval();
            replacementFrequencyUnit = sfc.getRequestedFrequencyUnit() != null ? sfc.getRequestedFrequencyUnit()
                    : sfc.getFrequencyUnit();
        } else {
            replacementInterval = sfc.getFrequency();
            replacementFrequencyUnit = sfc.getFrequencyUnit();
        }
        log.debug("replacementInterval = {}", replacementInterval);
        log.debug("replacementFrequencyUnit = {}", replacementFrequencyUnit);

        final QuotationModel sfcQuotation = sfc.getAsset().getQuotation();
        final BigDecimal oneVisitQuantity = calculateOneVisitQuantity(sfc);

        // Only month units are counted. Any other unit logs a warning and yields zero.
        if (Utils.isInstanceKeyFound("Frequency Unit Months", replacementFrequencyUnit.getId())) {
            // An interval of 1 means every month, so the quantity is the month count times the
            // per-visit quantity, for example 12 × 2 = 24.
            if (replacementInterval == 1) {
                final Integer monthCount = sfcQuotation.getMonthCountInQuotation();
                log.debug("Month count in quotation = {}", monthCount);
                final BigDecimal totalPartQuantity = BigDecimal.valueOf(monthCount).multiply(oneVisitQuantity,
                        MathContext.DECIMAL64);
                log.debug("Total parts quantity = {}", totalPartQuantity);
                return totalPartQuantity;
            }
            // For longer intervals, visits whose visit time is a multiple of the interval are
            // counted, including completed visits. Example: interval 3 with visit times 1 to 12
            // matches 3, 6, 9 and 12, giving 4 visits; with 2 parts per visit that is 8.
            int visitCount = 0;
            for (final VisitModel visit : getVisits()) {
                if (visit == null) {
                    continue;
                }
                int visitTime = visit.getVisitTime();
                int remainder = visitTime % replacementInterval;
                if (remainder == 0) {
                    ++visitCount;
                }
            }
            log.debug("Visits count = {}", visitCount);
            final BigDecimal totalPartQuantity = BigDecimal.valueOf(visitCount).multiply(oneVisitQuantity,
                    MathContext.DECIMAL64);
            log.debug("Total parts quantity = {}", totalPartQuantity);
            return totalPartQuantity;
        }
        log.warn("Wrong frequency unit in calculatePartQuantity() {}", replacementFrequencyUnit);
        return BigDecimal.ZERO;
    }

    /**
     * Adds visit tasks for the sfc to the visits that are not completed
     */
    @Override
    public void prepareVisitTasks(final SfcModel sfc) {
        // Stays zero for SFCs without a part. It is truncated to an int when tasks are added.
        BigDecimal oneVisitQuantity = BigDecimal.ZERO;
        if (sfc.hasPart()) {
            oneVisitQuantity = calculateOneVisitQuantity(sfc);
        }
        // Only the interval matters here; the frequency unit is not checked, unlike in
        // calculatePartQuantity.
        Integer replacementInterval;
        if (sfc.isIntervalOverridden()) {
            replacementInterval = sfc.getRequestedServiceInterval();
        } else {
            replacementInterval = sfc.getFrequency();
        }

        for (final VisitModel visit : getVisits()) {
            if (visit.isVisitCompleted()) {
                continue;
            }
            int visitTime = visit.getVisitTime();
            // Add data for replacement SFC
            int remainder = visitTime % replacementInterval;
            if (remainder == 0) {
                addVisitTask(visit, sfc, oneVisitQuantity.intValue());
                // One-time SFCs stop after the first visit that receives a task.
                if (sfc.isOneTime() || sfc.isRequestedOneTime()) {
                    break;
                }
                continue;
            }
            // Add empty data for delivery SFC
            remainder = visitTime % sfc.getFrequency();
            if (remainder != 0) {
                continue;
            }
            addEmptyVisitTask(visit, sfc, oneVisitQuantity.intValue());
            if (sfc.isOneTime() || sfc.isRequestedOneTime()) {
                break;
            }
        }
    }

    /**
     * Adds visits task to calculated visit taken from sfc (frequency and unit).
     */
    private void addVisitTask(final VisitModel visit, final SfcModel sfc, final Integer oneVisitQuantity) {
        final AssetModel asset = sfc.getAsset();
        // The task is attached before the optional check, so an obsolete SFC still leaves a task
        // in the visit, marked obsolete and with no other fields set.
        final VisitTaskModel visitTask = visit.addTask();

        // The sfc is obsolete because of another option selection
        if (isRequestedOptionalEnable(sfc)) {
            visitTask.setObsolete(true);
            return;
        }

        visitTask.setGroup(asset.getGroup());
        visitTask.setSubsystem(asset.getSubsystem());
        visitTask.setAssetOrdnum(asset.getAssetOrdnum());
        visitTask.setComponent(sfc.getComponent());
        visitTask.setServiceTask(sfc.getServiceTask());
        visitTask.setSfcPicture(sfc.getSfc().getSfcPicture());
        visitTask.setTaskPriority(sfc.getSfc().getTaskPriority());

        // The recommended values always come from the SFC's own frequency. The agreed interval
        // starts at 0 and is overwritten by one of the branches below.
        visitTask.setRecommendedInterval(sfc.getFrequency());
        visitTask.setRecommendedFrequencyUnitId(sfc.getFrequencyUnit().getId());
        visitTask.setAgreedInterval(0);

        if (sfc.hasPart()) {
            visitTask.setPart(sfc.getPart());
            // If the quotation has no price for the part, the task's price and currency stay
            // unset.
            final Price price = quotation.getPartPrice(sfc.getPart().getPartId());
            if (price != null) {
                visitTask.setPartPrice(price.getPriceValue());
                visitTask.setPartCurrency(price.getCurrency());
            }
        }

        if (sfc.isIntervalExcluded()) {
            log.debug("SFC {} excluded from maintenance by request from customer", sfc);
            // -1 marks an interval excluded by the customer, and the part quantity is forced to 0.
            visitTask.setAgreedInterval(-1);
            if (sfc.hasPart()) {
                visitTask.setPartQuantity(0);
            }
        } else {
            if (sfc.isIntervalOverridden()) {
                log.debug("SFC {} service interval is overridden by request from customer", sfc);
                visitTask.setAgreedInterval(sfc.getRequestedServiceInterval());
                // A missing requested unit is stored as null, with no fallback to the SFC's unit.
                if (sfc.getRequestedFrequencyUnit() != null) {
                    visitTask.setAgreedFrequencyUnitId(sfc.getRequestedFrequencyUnit().getId());
                } else {
                    visitTask.setAgreedFrequencyUnitId(null);
                }
            } else {
                visitTask.setAgreedInterval(sfc.getFrequency());
                visitTask.setAgreedFrequencyUnitId(sfc.getFrequencyUnit().getId());
            }
            if (sfc.hasPart()) {
                visitTask.setPartQuantity(oneVisitQuantity);
            }
        }
        visitTask.setRefTaskId(sfc.getTaskId());
    }

    /**
     * Adds visits task without parts to calculated visit taken from sfc (frequency and unit).
     */
    private void addEmptyVisitTask(final VisitModel visit, final SfcModel sfc, final Integer oneVisitQuantity) {

        final AssetModel asset = sfc.getAsset();
        final VisitTaskModel visitTask = visit.addTask();

        visitTask.setGroup(asset.getGroup());
        visitTask.setSubsystem(asset.getSubsystem());
        visitTask.setAssetOrdnum(asset.getAssetOrdnum());
        visitTask.setComponent(sfc.getComponent());
        visitTask.setServiceTask(sfc.getServiceTask());
        visitTask.setSfcPicture(sfc.getSfc().getSfcPicture());
        visitTask.setTaskPriority(sfc.getSfc().getTaskPriority());

        visitTask.setRecommendedInterval(sfc.getFrequency());
        visitTask.setRecommendedFrequencyUnitId(sfc.getFrequencyUnit().getId());
        visitTask.setAgreedInterval(0);

        if (sfc.hasPart()) {
            visitTask.setPart(sfc.getPart());
            final Price price = quotation.getPartPrice(sfc.getPart().getPartId());
            if (price != null) {
                visitTask.setPartPrice(price.getPriceValue());
                visitTask.setPartCurrency(price.getCurrency());
            }
            visitTask.setPartQuantity(oneVisitQuantity);
        }
        // Overwrites the 0 set above, even when the interval is not overridden.
        visitTask.setAgreedInterval(sfc.getRequestedServiceInterval());
        if (sfc.getRequestedFrequencyUnit() != null) {
            visitTask.setAgreedFrequencyUnitId(sfc.getRequestedFrequencyUnit().getId());
        } else {
            visitTask.setAgreedFrequencyUnitId(null);
        }
    }

    /**
     * Uses the inherited sum field because the lambda cannot reassign a local variable. Each
     * article's total quantity is recalculated before its sum with interest is added, and the
     * field keeps the result afterwards.
     */
    public BigDecimal getAdditionalConsumableSum() {

        log.debug("Calculate additional consumables sum");
        sum = BigDecimal.ZERO;
        quotation.runForAdditionalConsumables(article -> {
            article.calculateTotalQuantity();
            sum = sum.add(article.getTotalSumWithInterest(), MathContext.DECIMAL64);
        });
        log.debug("Additional consumables sum = {}", sum);

        return sum;
    }

    /**
     * getDetergentSum catches its own ArithmeticException, so this catch covers arithmetic
     * failures elsewhere in the loop. Either way the group falls back to zero.
     */
    public BigDecimal getCoolingTankCleaningSum() {
        try {

            sum = BigDecimal.ZERO;

            final TankBodyMap tankBodies = cooling.getTankBodyMap();
            quotation.runForInstalledCleaningDetergents(quoteDetergent -> {
                BigDecimal detergentSum;
                log.debug("Installed detergent: {}", quoteDetergent);

                detergentSum = getDetergentSum(tankBodies, quoteDetergent);
                // Added without a MathContext, so this addition is exact.
                sum = sum.add(detergentSum);
            });

            return sum;

        } catch (final ArithmeticException ex) {
            log.error("ArithmeticException in getCoolingTankCleaningSum() {}", ex.getMessage());
            log.debug(ex.getMessage(), ex);
            // Report the error when online
            if (UserSession.getInstance().isOnline()) {
                final ErrorRestModel error = ErrorReportHelper.createCalculationError(cooling, ex.getMessage());
                final UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
                userDataService.saveError(error);
            }
            return BigDecimal.ZERO;
        }
    }

    /**
     * Calculate detergent usage sum
     *
     * @param tankBodies
     *            - tank bodies
     * @param quoteDetergent
     *            - quotation detergent
     * @return the detergent usage sum
     */
    private BigDecimal getDetergentSum(final TankBodyMap tankBodies, final QuotationDetergent quoteDetergent) {
        // Adds daily consumption over all tank bodies, then derives the exchange interval: package
        // quantity divided by consumption, rounded down. Packages needed are the period hours
        // divided by that interval, rounded up, and the cost is the package count times the unit
        // price. The exchange interval and quantity are also written back to the quotation
        // detergent.
        try {

            BigDecimal consumptionPerDay;

            BigDecimal curDetergentExchInterv;
            BigDecimal detergentQuantity;

            final Detergent detergent = quoteDetergent.getDetergent();
            final CleaningDetergentTypeEnum detergentType = CleaningDetergentTypeEnum.getEnum(quoteDetergent, false);
            final String physicalState = detergent.getDetergentPowderOrLiq();
            final DilutionRate dilutionRate = quoteDetergent.getDilutionRate();

            consumptionPerDay = BigDecimal.ZERO;

            BigDecimal volume;
            MeasurementUnit volumeUnits;

            for (final Map.Entry<String, TankBodyModel> entry : tankBodies.getTankBodies().entrySet()) {

                final TankBodyModel tankBodyModel = entry.getValue();
                final AssetModel tankBody = tankBodyModel.getTankBody();
                // Sanitizers use each tank body's disinfection volume; every other detergent type
                // uses its cleaning volume.
                if (CleaningDetergentTypeEnum.SANITIZER.equals(detergentType)) {
                    volume = tankBody.getDisinfectionVolume();
                } else {
                    volume = tankBody.getCleaningVolume();
                }
                volumeUnits = tankBody.getMeasurementUnit();
                log.debug("volume = {}", volume);

                final BigDecimal checkDosageSum = tankBodyModel.getDosageSum(detergentType);
                final Integer checkCycleCount = tankBodyModel.getCycleCount(detergentType);
                final Integer totalCycleCount = tankBodyModel.getTotalCycleCount();
                log.debug("tankBodyModel = {}", tankBodyModel);
                log.debug("checkCycleCount = {}", checkCycleCount);
                log.debug("totalCycleCount = {}", totalCycleCount);
                log.debug("checkDosageSum = {}", checkDosageSum);

                // The context is shared and overwritten for each tank body. It must be fully set
                // before getCleaningConsumptionPerDay, whose value depends on it.
                final CoolingCalculationContext context = cleaningCalculator.getContext();
                context.setTankBody(tankBody);
                context.setCheckCycleCount(checkCycleCount);
                context.setTotalCycleCount(totalCycleCount);
                context.setCleaningVolume(volume);
                context.setDosageSum(checkDosageSum);
                context.setDetergent(quoteDetergent);

                // Consumption for one unit is scaled by the tank body quantity.
                BigDecimal tankConsumptionPerDay = cleaningCalculator.getCleaningConsumptionPerDay()
                        .multiply(tankBody.getQuantity(), MathContext.DECIMAL64);

                BigDecimal conversion = null;
                // Conversion applies only when the volume unit, dilution rate and dilution value
                // are all present. Powder uses factor 1, and liquid converts from the tank volume
                // unit to the detergent's unit. Otherwise the consumption is added unscaled; the
                // dilution value itself is only tested, not multiplied in.
                if (volumeUnits != null && dilutionRate != null) {
                    final BigDecimal dilutionValue = dilutionRate.getDilution();
                    if (dilutionValue != null) {
                        if ("Powder".equals(physicalState)) {
                            conversion = BigDecimal.ONE;
                        } else if ("Liquid".equals(physicalState)) {
                            final ConversionHelper conversionHelper = new ConversionHelper();
                            conversion = conversionHelper.getConversionValue(volumeUnits, detergent.getMeasurementUnit());
                        }
                    }
                }
                log.debug("conversion = {}", conversion);
                if (conversion != null) {
                    tankConsumptionPerDay = tankConsumptionPerDay.multiply(conversion, MathContext.DECIMAL64);
                }
                consumptionPerDay = consumptionPerDay.add(tankConsumptionPerDay, MathContext.DECIMAL64);

            }
            curDetergentExchInterv = BigDecimal.ZERO;
            // The interval stays zero when there is no consumption or no package quantity.
            if (consumptionPerDay.compareTo(BigDecimal.ZERO) > 0 && detergent.getConsumableQuantityInPackage() != null) {
                // Example: a package quantity of 20 with consumption 3 gives 6.67, rounded down to
                // 6.
                curDetergentExchInterv = detergent.getConsumableQuantityInPackage().divide(consumptionPerDay, MathContext.DECIMAL64)
                        .setScale(0, RoundingMode.DOWN);
            }
            log.debug("Selected detergent exchange interval in hours = {}", curDetergentExchInterv);
            // Stored before the quantity division, so a zero interval is kept even if that
            // division then fails.
            quoteDetergent.setExchangeInterval(curDetergentExchInterv.intValue());

            int hoursInServicePeriod = totalHoursInServicePeriod;
            // When a first delivery date exists, the period runs from that date to the contract
            // end instead of the whole service period.
            if (quoteDetergent.getFirstDeliveryDate() != null) {
                hoursInServicePeriod = TemporalUtils.hoursBetween(TemporalUtils.asLocalDate(quoteDetergent.getFirstDeliveryDate()),
                        quotation.getContractEndDate());
            }

            // Example: 100 hours divided by an interval of 6 is 16.67, rounded up to 17 packages.
            // A zero interval throws ArithmeticException here.
            detergentQuantity = BigDecimal.valueOf(hoursInServicePeriod).divide(curDetergentExchInterv, MathContext.DECIMAL64)
                    .setScale(0, RoundingMode.UP);
            log.debug("Selected detergent quantity per contract = {}", detergentQuantity);
            quoteDetergent.setConsumableQuantity(detergentQuantity);

            BigDecimal detergentSum = BigDecimal.ZERO;
            // Without a consumable price the sum is zero, although the quantity has already been
            // stored.
            final Price price = quotation.getConsumablePrice(detergent.getId());
            if (price != null) {

                // Price for one package of detergent
                final BigDecimal unitPrice = (price.getPriceValue() != null ? price.getPriceValue() : BigDecimal.ZERO);

                // Total for all detergents
                detergentSum = detergentQuantity.multiply(unitPrice, MathContext.DECIMAL64);

                log.debug("Total Price for detergent = {}", detergentSum);
            }

            return detergentSum;

        } catch (final ArithmeticException ex) {
            log.error("ArithmeticException in getDetergentSum() {}", ex.getMessage());
            log.debug(ex.getMessage(), ex);
            // Report the error when online
            if (UserSession.getInstance().isOnline()) {
                final ErrorRestModel error = ErrorReportHelper.createCalculationError(cooling, ex.getMessage());
                final UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
                userDataService.saveError(error);
            }
            return BigDecimal.ZERO;
        }
    }

}
