/*
 * Shared base for quotation calculators: it holds the quotation being priced, a CalculationResult
 * that collects errors, and a scratch sum, and supplies pricing steps that subclasses combine.
 * Labor cost takes the labour hours of all visits times an hourly rate, compounds interest over
 * the quotation length through calculateSumWithInterest, and then adds mileage per visit type.
 * Part and consumable quantities come from formulas run by FormulaCalculator or from consumption
 * links, and additional articles are priced and attached to visits as tasks. Task upkeep relies on
 * an order: resetVisitTasks flags tasks obsolete, addVisitTask revives or creates the ones still
 * needed, and adjustVisitTasks deletes what stays flagged. Several hooks throw
 * UnsupportedOperationException here and must be overridden by any subclass whose calculations
 * reach them.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.formula.FormulaCalculationContext;
import com.bralador.asq.client.formula.FormulaCalculator;
import com.bralador.asq.client.formula.FormulaTypeEnum;
import com.bralador.asq.client.model.enumeration.CalculationTypeEnum;
import com.bralador.asq.client.model.enumeration.ConsumptionUnitEnum;
import com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum;
import com.bralador.asq.client.model.enumeration.InterestApplicationFrequencyEnum;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.GroupConsumableTypeService;
import com.bralador.asq.client.service.MeasurementService;
import com.bralador.asq.client.service.PriceService;
import com.bralador.asq.client.service.quotation.ServiceTaskService;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.DiscountInterest;
import com.bralador.asq.database.entities.GroupConsumableType;
import com.bralador.asq.database.entities.Liner;
import com.bralador.asq.database.entities.MaintenanceVisitTypeLabourTime;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.ServiceTask;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * Nearly every method reads the protected quotation field, so a subclass has to assign it before
 * calling them, or they fail with NullPointerException. The result and sum fields belong to the
 * instance, so two calculations run at once on one calculator would share them.
 */
@Slf4j
abstract public class AbstractCalculator implements QuotationCalculator {

    /**
     * Multiplier used twice in calculateMileageCost: once on every mileage cost, and once more
     * when the labour time of the visit type is above DEFAULT_TIME_MILEAGE_COST.
     */
    public static final BigDecimal TIME_RATE_MILEAGE_COST = new BigDecimal(2);

    /**
     * Compared against the labour time of a visit type in calculateMileageCost; a labour time
     * above 9 doubles the mileage cost once more.
     */
    public static final BigDecimal DEFAULT_TIME_MILEAGE_COST = new BigDecimal(9);
    
    public static final int DEFAULT_SCALE_BIG_DECIMAL = 2;
    
	private static final long serialVersionUID = 8476818302385779565L;
        
    /**
     * One result object for the calculator's lifetime; doCalculationOfOneVisitQuantity adds error
     * messages to it when a formula throws, and getResult hands out this same instance.
     */
    protected final CalculationResult result = new CalculationResult();

    /**
     * Quotation under calculation; it is read by nearly every method and written by
     * calculateLaborSum, calculateMileageCost and the delivery date fill-in of
     * getAdditionalPartSum.
     */
    protected QuotationModel quotation;

   	/**
   	 * Accumulator for getAdditionalPartSum; it is a field because the lambda passed to
   	 * runForAdditionalParts cannot reassign a local variable.
   	 */
   	protected BigDecimal sum;

    /*
     * Clears the tasks of visits which are not completed
     */
    protected void clearIncompleteVisitTasks() {
       // Completed visits keep their tasks; every other visit has its task list emptied in place,
       // so tasks for it must be added again afterwards.
       for (VisitModel visit : quotation.getVisits()) {
            if (!visit.isVisitCompleted()) {
                visit.getTasks().clear();
            }
        }
    }

    /*
     * Resets the part, consumable and digital services sums of all groups
     */
    protected void resetGroupSums() {

        // A null group list is tolerated and leaves nothing to reset.
        List<GroupModel> groups = quotation.getGroups();

        if (groups != null) {

            for (GroupModel group : groups) {
                group.setPartSum(BigDecimal.ZERO);
                group.setConsumableSum(BigDecimal.ZERO);
                group.setDigitalServicesSum(BigDecimal.ZERO);
            }
        }
    }

    /**
     * % Calculation of labor sum
     *
     */
    protected void calculateLaborSum() {

        // Totals the labour hours of all visits, prices them at the hourly labor rate valid on the
        // quotation's price date, compounds LABOR interest, stores the result as the labor sum and
        // then computes mileage. Example: visits of 2.5 and 3 hours at a rate of 40 give 5.5 x 40
        // = 220 before interest.
        BigDecimal totalLaborSum = BigDecimal.ZERO;

        PriceService priceService = new PriceService();
        BigDecimal laborCost = BigDecimal.ZERO;

        // If the price lookup throws ServiceException the error is only logged and laborCost stays
        // zero, so the labor sum comes out as zero instead of the call failing.
        try {
            // The date that selects which labor price applies comes from
            // calculateQuotationSignDate, given the signed flag and the contract sign date
            // converted to Date.
            Date priceDate = quotation.calculateQuotationSignDate(quotation.isContractSigned(), TemporalUtils.asDate(quotation.getContractSignDate()));
            laborCost = priceService.getLaborCost(quotation.getLaborType(), priceDate);
        } catch (ServiceException e) {
            log.error(e.getMessage(), e);
        }

        log.debug("Labor cost per hour = {}", laborCost);

        for (VisitModel visit : quotation.getVisits()) {

            // Visits without a labour time add nothing instead of failing on null.
            if (visit.getVisitLaborTime() != null) {
                // % Labor time per visit is set
                totalLaborSum = totalLaborSum.add(visit.getVisitLaborTime(), MathContext.DECIMAL64);
            }
        }

        log.debug("Total labor sum in hours = {}", totalLaborSum);

        // Hours times hourly rate, kept to DECIMAL64 precision of 16 significant digits.
        totalLaborSum = totalLaborSum.multiply(laborCost, MathContext.DECIMAL64);
        // Interest is compounded onto the money amount, after the hours were priced, not onto the
        // hours themselves.
        totalLaborSum = calculateSumWithInterest(DiscountInterestTypeEnum.LABOR, totalLaborSum);

        log.debug("Total labor sum = {}", totalLaborSum);

        quotation.setLaborSum(totalLaborSum);

        // calculateMileageCost stores the mileage on the quotation itself; it returns null when
        // travel cost or distance is missing, and then the quotation keeps its previous
        // laborMileage.
        BigDecimal mileageCost = calculateMileageCost();
        if (mileageCost != null) {
            quotation.setLaborMileage(mileageCost);
            log.debug("Mileage Cost = {}", mileageCost);
        }
    }
    
    /**
     *
     * Calculation of SUM with interest rate (labor, parts and consumables sums).
     *
     * @param interestTypeEnum
     * @param sum
     * @return
     */
    @Override
    public BigDecimal calculateSumWithInterest(final DiscountInterestTypeEnum interestTypeEnum, final BigDecimal sum) {

        // Multiplies sum by the compound factor from calculateInterestRate. Example: 1000 at 5
        // percent with 2 applications gives 1000 x 1.1025 = 1102.5; an interest of 0 gives factor
        // 1 and the sum comes back unchanged.
        BigDecimal sumWithInterest = sum;

        BigDecimal interestRate = calculateInterestRate(interestTypeEnum);

        // The factor is (1 + interest / 100) raised to the application count, so it equals zero
        // only for an interest of -100 with a positive count; that case returns the sum unchanged
        // instead of zeroing it.
        if (!NumericUtils.areBigDecimalsEqual(BigDecimal.ZERO, interestRate)) {

            log.debug("calculateSumWithInterest({}). Interest rate {} will be applied on SUM {}.", interestTypeEnum, interestRate, sum);

            sumWithInterest = sumWithInterest.multiply(interestRate, MathContext.DECIMAL64);
        }

        return sumWithInterest;
    }

    /**
     *
     * Calculation of interest part of the Sum with interest.
     *
     * @param interestTypeEnum
     * @param sum
     * @return
     */
    @Override
    public BigDecimal calculateInterestFromSumWithInterest(final DiscountInterestTypeEnum interestTypeEnum, final BigDecimal sum) {

        // Inverse of calculateSumWithInterest: it recovers the interest part of an already
        // compounded amount as sum - sum / factor. Example: 1102.5 with factor 1.1025 gives 1102.5
        // - 1000 = 102.5.
        BigDecimal interestFromSum = BigDecimal.ZERO;

        BigDecimal interestRate = calculateInterestRate(interestTypeEnum);

        // The guard also keeps the divide below from dividing by a zero factor, which would throw
        // ArithmeticException.
        if (!NumericUtils.areBigDecimalsEqual(BigDecimal.ZERO, interestRate)) {

            interestFromSum = sum.subtract(sum.divide(interestRate, MathContext.DECIMAL64), MathContext.DECIMAL64);

            log.debug("calculateInterestFromSumWitInterest({}). SUM {} divided by interest rate {} and then subtracted from orignal SUM = {}.", interestTypeEnum, sum, interestRate, interestFromSum);
        }

        return interestFromSum;
    }

    /**
     *
     * Calculation of interest rate (labor, parts and consumables sums).
     *
     * @param interestTypeEnum
     * @return
     */
    protected BigDecimal calculateInterestRate(final DiscountInterestTypeEnum interestTypeEnum) {
		
        // Returns a growth factor, not a percentage. Example: interest 5 on a 400-day quotation
        // with annual application gives 400 / 366 rounded down = 1 and factor 1.05; with six-month
        // application 400 / 183 rounds down to 2 and the factor is 1.1025.
        DiscountInterest discountInterest = quotation.getDiscountInterest(interestTypeEnum);
        // interestRate = (1 + interest / 100)^numberOfApplications

        BigDecimal interestRate = discountInterest.getInterest().divide(BigDecimal.valueOf(100), MathContext.DECIMAL64);
        // When the count is 0 the power yields exactly 1, so no interest is charged; a 365-day
        // quotation with annual application gives 365 / 366 rounded down = 0.
        int numberOfInterestRateApplications = calculateNumberOfInterestRateApplications();
        return BigDecimal.ONE.add(interestRate, MathContext.DECIMAL64).pow(numberOfInterestRateApplications, MathContext.DECIMAL64);
    }

	
    /**
     * Calculate number of application of the interest rate based on the contractual interest application frequency.
     * 
     * @return 
     */
    protected int calculateNumberOfInterestRateApplications() {
        // Passes the quotation's frequency in months and its total day count; intValue cannot lose
        // anything, because the callee returns a whole number.
        BigDecimal numberOfApplications = calculateNumberOfInterestRateApplications(quotation.getInterestApplicationFrequency(), quotation.getTotalDaysCountInQuotation());
        log.debug("calculateNumberOfInterestRateApplications(). Calculated number of interest rate applications: {}", numberOfApplications);
        return numberOfApplications.intValue();
    }

    /**
     * Calculate number of application of the interest rate based on contractual interest application frequency and quotation period length.
     *
     * @param interestApplicationFrequency - interest application frequency in months
     * @param daysInPeriod - length of the period (quotation) in days
     * @return
     */
    final protected BigDecimal calculateNumberOfInterestRateApplications(Integer interestApplicationFrequency, final Integer daysInPeriod) {
        // Only annual and six-month frequencies depend on the period length, dividing days by 366
        // or 183 and rounding down; null and every other frequency give one application. Example:
        // 730 days gives 730 / 366 = 1.99, so 1, annually, and 730 / 183 = 3.99, so 3, every six
        // months.
        BigDecimal numberOfApplications;
        if (interestApplicationFrequency == null) {
            numberOfApplications = BigDecimal.ONE;
        } else if (InterestApplicationFrequencyEnum.ANNUAL.equalsFrequencyInMonths(interestApplicationFrequency)
                || InterestApplicationFrequencyEnum.EVERY_6_MONTHS.equalsFrequencyInMonths(interestApplicationFrequency)) {
            BigDecimal daysDivisor = InterestApplicationFrequencyEnum.ANNUAL.equalsFrequencyInMonths(interestApplicationFrequency)
                    ? BigDecimal.valueOf(366) : BigDecimal.valueOf(183);
            // RoundingMode.DOWN drops a partial period so it never counts as an application;
            // daysInPeriod is unboxed here, so it must not be null on this branch.
            numberOfApplications = BigDecimal.valueOf(daysInPeriod).divide(daysDivisor, MathContext.DECIMAL64).setScale(0, RoundingMode.DOWN);
        } else {
            // Any other frequency applies the interest rate once
            numberOfApplications = BigDecimal.ONE;
        }
        return numberOfApplications;
    }

    @Override
    public final CalculationResult getResult() {
        // Same instance on every call, so a caller holding it also sees errors added by later
        // calculations.
        return result;
    }

    @Override
    public final List<VisitModel> getVisits() {
        return quotation.getVisits();
    }

    /**
     *
     * Calculation of the number of parts/consumables needed for one visit.
     * Information and warning message is sent to the log. Only error message is added into the validation result.
     *
     * @param sfc
     * @return
     */
    @Override
    public BigDecimal calculateOneVisitQuantity(SfcModel sfc) {

        // Returns the count of a part or consumable needed per visit. With a formula the value
        // comes from doCalculationOfOneVisitQuantity through the context; without one it is the
        // product quantity times the asset quantity, taken as one when the asset quantity is
        // missing. Example: product quantity 4 and asset quantity 3 give 12.
        log.debug("calling calculateOneVisitQuantity({})...", sfc);

        // An optional SFC which is not requested has no quantity
        if (isRequestedOptionalEnable(sfc)) {
            return BigDecimal.ZERO;
        }

        // Result (Quantity for one visit)
        BigDecimal oneVisitQuantity = BigDecimal.ZERO;

        // SFC calculation context
        FormulaCalculationContext context = new FormulaCalculationContext(sfc);

        if (sfc.getQuantityFormula() != null) {

            doCalculationOfOneVisitQuantity(context);
            oneVisitQuantity = context.getOneVisitQuantity();

        } else {
            log.warn("Empty sfc formula! Using default calculation formula.");
            // With neither a formula nor a product quantity the result stays zero; intValue drops
            // any fractional part of the product quantity before multiplying.
            if (sfc.getQuantityProduct() != null) {
                BigDecimal assetQuantity = context.getAssetQuantity() != null ? context.getAssetQuantity() : BigDecimal.ONE;
                oneVisitQuantity = BigDecimal.valueOf(sfc.getQuantityProduct().intValue()).multiply(assetQuantity, MathContext.DECIMAL64);
            }
        }

        log.debug("Parts quantity for one visit = {}", oneVisitQuantity);

        return oneVisitQuantity;
    }

    protected void doCalculationOfOneVisitQuantity(FormulaCalculationContext context) {

        // Runs the SFC quantity formula for the context's asset and writes the outcome back with
        // setOneVisitQuantity. The stored value is never null or negative: a null or negative
        // result becomes zero, and an exception becomes zero plus an error entry in result.
        AssetModel asset = context.getAsset();

        BigDecimal oneVisitQuantity;
		// % Executing quantity formula
        try {
            // The calculator gets the quotation, SFC, group and subsystem of the asset, and the
            // formula is evaluated for the asset's ordinal number.
            FormulaCalculator formulaCalculator = new FormulaCalculator(context.getQuantityFormula(), FormulaTypeEnum.SFC_REQUIRED_PART_COUNT);
            formulaCalculator.setQuotation(asset.getQuotation());
            formulaCalculator.setSfc(context.getSfc());
            formulaCalculator.setGroup(asset.getGroup());
            formulaCalculator.setSubsystem(asset.getSubsystem());
            oneVisitQuantity = formulaCalculator.calculateBigDecimal(asset.getAssetOrdnum());

            // % Result must be obtained, otherwise the model is not correctly configured (formula is erronous)
            // % Result must be ZERO or Positive
            if (oneVisitQuantity == null) {

                // A null result is only logged, not recorded in result, so the calculation goes on
                // with zero and result shows no error for it.
                log.error("Error in FormulaCalculator:\nError: {}\nFormula: {}\nAsset: {}\nProduct quantity: {}\nQuotation details: {}", "oneVisitQuantity == null", context.getQuantityFormula(), asset, context.getQuantityProduct(), asset.getQuotation().getQuotationDetails());

                oneVisitQuantity = BigDecimal.ZERO;

            }

            // Negative results are clamped with a warning; for example -1.5 becomes 0.
            if (BigDecimal.ZERO.compareTo(oneVisitQuantity) > 0) {

                log.warn("Warning in FormulaCalculator:\noneVisitQuantity = {}, set to zero!\nFormula: {}\nAsset: {}\nProduct quantity: {}", oneVisitQuantity, context.getQuantityFormula(), asset, context.getQuantityProduct());

                oneVisitQuantity = BigDecimal.ZERO;
            }

        } catch (Exception ex) {

            // The cause's message is used when there is a cause, else the exception's own; this
            // text goes into both the log and the error message stored in result.
            String exceptionMessage;

            if (ex.getCause() != null) {
                exceptionMessage = ex.getCause().getMessage();
            } else {
                exceptionMessage = ex.getMessage();
            }

            oneVisitQuantity = BigDecimal.ZERO;

            // % Action is required on exception -> error message and the result set to zero
            log.error("Exception in FormulaCalculator:\nException: {}\nFormula: {}\nAsset: {}\nProduct quantity: {}\nQuotation details: {}", exceptionMessage, context.getQuantityFormula(), asset, context.getQuantityProduct(), asset.getQuotation().getQuotationDetails());

            log.debug(exceptionMessage, ex);

            StringBuilder sb = new StringBuilder(100);

            sb.append("Exception in FormulaCalculator:")
                    .append("\nFormula: ").append(context.getQuantityFormula())
                    .append("\nAsset: ").append(asset)
                    .append("\nProduct quantity: ").append(context.getQuantityProduct())
                    .append("\nException: ").append(exceptionMessage);

            // Only this exception path marks the result as having errors, which is what callers of
            // getResult will see.
            result.setErrorsFound(true);
            result.addErrorMessage(sb.toString());
        }

        context.setOneVisitQuantity(oneVisitQuantity);
    }

    /**
     *
     * Additional parts calculation which doesn't have the quotation itself.
     *
     * @return
     */
	protected BigDecimal getAdditionalPartSum() {
		
        // Resets the sum field, then for each additional article fills in a missing first-visit
        // delivery date on milking quotations, recomputes the article's total quantity and adds
        // its total with interest.
        log.debug("Calculate additional parts sum");
        sum = BigDecimal.ZERO;

        quotation.runForAdditionalParts(article -> {
            // Articles delivered on the first visit without a delivery date get the contract start date of a milking quotation

            boolean dateNotSet;
            // deliveryVisits holds comma-separated visit numbers; Integer.parseInt throws
            // NumberFormatException on any entry that is not a plain integer, including one with
            // spaces around it.
            if (StringUtils.isNotBlank(article.getDeliveryVisits())) {
                List<Integer> visitIntervals = new ArrayList<>();
                for (String selectedVisit : article.getDeliveryVisits().split(",")) {
                    visitIntervals.add(Integer.parseInt(selectedVisit));
                }
                if (!visitIntervals.isEmpty()) {
                    // Visit number 0 stands for the first visit, and only a missing date is
                    // filled. Example: "0,3" with no delivery date gives dateNotSet true. A value
                    // made only of commas splits into nothing, which the isEmpty branch treats as
                    // needing no date.
                    dateNotSet = visitIntervals.contains(0) && article.getDeliveryDate() == null;
                } else {
                    dateNotSet = false;
                }

            } else {
                // Without visit numbers a delivery interval of 0 plays the same role; Long.equals
                // treats a null interval as not equal, so it gives false instead of failing.
                dateNotSet = Long.valueOf(0).equals(article.getDeliveryInterval()) && article.getDeliveryDate() == null;
            }
            // Other quotation types leave a missing date as it is.
            if (dateNotSet && quotation instanceof MilkingQuotation) {
                MilkingQuotation milkingQuotation = (MilkingQuotation) quotation;
                LocalDate startDate = null;
                // Voluntary milking uses the earliest contract start date among the VMS instances;
                // a plain milking quotation uses its own contract start date.
                if (milkingQuotation.isVoluntary()) {
                    for (VmsInstanceModel vmsInstance : milkingQuotation.getVmsInstances()) {
                        if (vmsInstance != null) {
                            // startDate is seeded from the first non-null instance, and each later
                            // instance with an earlier date replaces it.
                            if (startDate == null) {
                                startDate = vmsInstance.getContractStartDate();
                            }
                            if (vmsInstance.getContractStartDate() != null) {
                                if (startDate.isAfter(vmsInstance.getContractStartDate())) {
                                    startDate = vmsInstance.getContractStartDate();
                                }
                            }
                        }
                    }
                    // If no instance yields a date, null is written back as the delivery date.
                    article.setDeliveryDate(startDate);
                } else {
                    article.setDeliveryDate(milkingQuotation.getContractStartDate());
                }
            }
            // The total quantity is recomputed only after the date may have been set, so anything
            // it derives from the delivery date sees the value just assigned.
            article.calculateTotalQuantity();
            // Each article's total already includes its interest; nothing more is compounded here.
            sum = sum.add(article.getTotalSumWithInterest(), MathContext.DECIMAL64);
        });
        log.debug("Additional parts sum = {}", sum);

        return sum;
    }

    @Override
    public void actualizeQuotationParameters() {
        // Throws here; the MILKINGS case of calculateDynamicConsumableConsumptionAndQuantity calls
        // it, so a subclass that reaches that case must override it.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public BigDecimal calculateConsumable(AssetModel asset) {
        // Throws; a subclass must override this, and the linked variant below, before either is
        // called.
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    public BigDecimal calculateLinkedConsumable(AssetModel asset) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

	
    @Override
    public void calculateDynamicConsumableConsumptionAndQuantity(final AssetModel asset, Consumable consumable) {

        // Looks up the link between the asset's group and consumable type and computes consumption
        // through calculateDynamicConsumableConsumption. Only when the asset has a consumption
        // multiplier does it go on to turn that consumption into a package count for the service
        // period. Without a multiplier the asset's consumable quantity is left as it was.
        GroupConsumableTypeService groupConsumableTypeService = ApplicationContext.getBean(GroupConsumableTypeService.class);

        // A ServiceException from either lookup is logged and swallowed, so the asset keeps the
        // values written before the failure.
        try {
            final GroupConsumableType groupConsumableLink = groupConsumableTypeService.getGroupConsumableType(asset.getGroup().getId(), asset.getConsumableTypeId());
			// % Calculate consumable consumption
            // % calculateDynamicConsumableConsumption sets asset exchange interval, consumption interval unit and quantity
            ConsumptionUnitEnum consumptionUnit = ConsumptionUnitEnum.getEnum(groupConsumableLink.getConsumptionUnit());

            BigDecimal consumption = calculateDynamicConsumableConsumption(asset, consumable, groupConsumableLink, consumptionUnit);

            if (asset.getConsumptionMultiplier() != null) {
                // % Multiply consumption by consumption multiplier
                consumption = consumption.multiply(asset.getConsumptionMultiplier(), MathContext.DECIMAL64);

                // intValue drops any fraction of the configured consumption interval.
                BigDecimal consumptionInterval = BigDecimal.valueOf(groupConsumableLink.getConsumptionInterval().intValue());

                MeasurementUnit consumableMeasurementUnit = consumable.getMeasurementUnit();
                MeasurementService measurementService = ApplicationContext.getBean(MeasurementService.class);
                MeasurementUnit linkMeasurementUnit = measurementService.getMeasurementUnit(groupConsumableLink.getMeasurementUnitId());
                // The asset records the link's measurement unit whether or not a conversion
                // follows.
                asset.setConsumptionMeasuremenUnit(linkMeasurementUnit);
                BigDecimal consumableQuantityInPackage = consumable.getConsumableQuantityInPackage();
                // package quantity is converted only between units of the same category
                if (consumableMeasurementUnit.getMeasurementUnitType().getMeasurementUnitCategory().equals(linkMeasurementUnit.getMeasurementUnitType().getMeasurementUnitCategory())) {
                    ConversionHelper conversionHelper = new ConversionHelper();
                    // Brings the package size into the link's unit so consumption and package size
                    // are in the same unit before dividing; across categories the raw package size
                    // is used.
                    consumableQuantityInPackage = conversionHelper.convertValue(consumableQuantityInPackage, consumableMeasurementUnit, linkMeasurementUnit);
                    log.debug("Converted [{} {}] to [{} {}]", consumable.getConsumableQuantityInPackage(), consumableMeasurementUnit.getName(), consumableQuantityInPackage, linkMeasurementUnit.getName());
                }
                // Packages needed per consumption interval. Example: consumption 12 with 5 per
                // package gives 2.4. A zero package quantity makes this divide throw
                // ArithmeticException, which the catch for ServiceException does not handle.
                BigDecimal packagesPerInterval = consumption.divide(consumableQuantityInPackage, MathContext.DECIMAL64);

                BigDecimal consumableQuantity;

                // A null consumption unit gives a quantity of zero instead of entering the switch,
                // where it would throw NullPointerException.
                if (consumptionUnit == null) {
                    consumableQuantity = BigDecimal.ZERO;
                } else {

                    switch (consumptionUnit) {
                        case HOURS:
                            // The whole quotation length is the default; an asset with a first
                            // delivery date counts only from that date to the contract end. Days,
                            // weeks, months and milking days follow the same pattern.
                            int hoursInServicePeriod = quotation.getTotalHoursCountInQuotation();
                            if (asset.getFirstDeliveryDate() != null) {
                                hoursInServicePeriod = TemporalUtils.hoursBetween(asset.getFirstDeliveryDate(), quotation.getContractEndDate());
                            }
                            // Example: 8760 hours, an interval of 500 hours and 2.4 packages per
                            // interval give 8760 / 500 = 17.52, rounded up to 18 intervals, times
                            // 2.4 = 43.2, rounded up to 44 packages.
                            consumableQuantity = calculateDynamicConsumableQuantityForPeriod(hoursInServicePeriod, consumptionInterval, packagesPerInterval);
                            break;
                        case DAYS:
                            int daysInServicePeriod = quotation.getTotalDaysCountInQuotation();
                            if (asset.getFirstDeliveryDate() != null) {
                                daysInServicePeriod = TemporalUtils.daysBetween(asset.getFirstDeliveryDate(), quotation.getContractEndDate());
                            }
                            consumableQuantity = calculateDynamicConsumableQuantityForPeriod(daysInServicePeriod, consumptionInterval, packagesPerInterval);
                            break;
                        case WEEKS:
                            int weeksInServicePeriod = quotation.getWeekCountInQuotation();
                            if (asset.getFirstDeliveryDate() != null) {
                                weeksInServicePeriod = TemporalUtils.weeksBetween(asset.getFirstDeliveryDate(), quotation.getContractEndDate());
                            }
                            consumableQuantity = calculateDynamicConsumableQuantityForPeriod(weeksInServicePeriod, consumptionInterval, packagesPerInterval);
                            break;
                        case MONTHS:
                            int monthsInServicePeriod = quotation.getMonthCountInQuotation();
                            if (asset.getFirstDeliveryDate() != null) {
                                monthsInServicePeriod = TemporalUtils.monthsBetween(asset.getFirstDeliveryDate(), quotation.getContractEndDate());
                            }
                            consumableQuantity = calculateDynamicConsumableQuantityForPeriod(monthsInServicePeriod, consumptionInterval, packagesPerInterval);
                            break;
                        case MILKINGS:
                            // % Milkings in service period = number of milkings per day x days of service provision
                            int milkingDaysInServicePeriod = quotation.getTotalDaysCountInQuotation();
                            if (asset.getFirstDeliveryDate() != null) {
                                milkingDaysInServicePeriod = TemporalUtils.daysBetween(asset.getFirstDeliveryDate(), quotation.getContractEndDate());
                            }
                            // % Calculate number of milkings per day and assign consumption and exchange interval
                            actualizeQuotationParameters();
                            // In this class both this call and the preceding
                            // actualizeQuotationParameters throw UnsupportedOperationException
                            // unless a subclass overrides them.
                            BigDecimal numberOfMilkingsPerDay = getNumberOfMilkingsPerDay();
                            // Example: 3 milkings per day over 365 days give 1095 milkings, which
                            // are then divided into intervals like the other units.
                            BigDecimal milkingsInServicePeriod = numberOfMilkingsPerDay.multiply(BigDecimal.valueOf(milkingDaysInServicePeriod), MathContext.DECIMAL64);
                            consumableQuantity = calculateDynamicConsumableQuantityForPeriod(milkingsInServicePeriod, consumptionInterval, packagesPerInterval);
                            // % Exchange interval in hours for the asset
                            Integer consumptionIntervalInHours = consumptionInterval.multiply(BigDecimal.valueOf(24), MathContext.DECIMAL64)
                                    .divide(numberOfMilkingsPerDay, MathContext.DECIMAL64)
                                    .setScale(0, RoundingMode.DOWN).intValue();
                            // Example of the conversion above: an interval of 1000 milkings at 3
                            // milkings per day gives 1000 x 24 / 3 = 8000 hours, with any fraction
                            // dropped.
                            log.debug("[{}] Milkings interval has been re-calculated to [{}] Hours. Milkings per day: [{}]", consumptionInterval, consumptionIntervalInHours, numberOfMilkingsPerDay);
                            // Overwrites the milkings-based interval and unit set by
                            // calculateDynamicConsumableConsumption, so the asset ends with an
                            // interval in hours and unit HOURS.
                            asset.setExchangeInterval(consumptionIntervalInHours);
                            asset.setConsumptionIntervalUnit(ConsumptionUnitEnum.HOURS);
                            break;
                        case CONTRACT:
                            // % Quantity per contract = 1 x packages per interval, rounded up
                            consumableQuantity = BigDecimal.ONE.multiply(packagesPerInterval, MathContext.DECIMAL64).setScale(0, RoundingMode.UP);
                            break;
                        default:
                            consumableQuantity = BigDecimal.ZERO;
                            break;
                    }
                }
                asset.setConsumableQuantity(consumableQuantity);
            }
        } catch (ServiceException e) {

            log.error(e.getMessage(), e);

        }

    }

    /**
     *
     * Calculating number of interval replacements for given period length and interval length.
     *
     * Rounding UP is applied.
     *
     * @param periodLenght - given period length (any unit)
     * @param interval - given interval length (any unit - same as period length unit)
     * @return
     */
    final protected BigDecimal calculateReplacementsForPeriod(final BigDecimal periodLenght, final BigDecimal interval) {
        // A partial last interval counts as a full replacement: 100 / 30 = 3.33 gives 4. An
        // interval of zero throws ArithmeticException.
        return periodLenght.divide(interval, MathContext.DECIMAL64).setScale(0, RoundingMode.UP);
    }

    /**
     *
     * Calculating number of interval replacements for given period length and interval length.
     *
     * Rounding UP is applied.
     *
     * @param periodLenght - given period length (any unit)
     * @param interval - given interval length (any unit - same as period length unit)
     * @return
     */
    final protected BigDecimal calculateReplacementsForPeriod(final int periodLenght, final BigDecimal interval) {
        return calculateReplacementsForPeriod(BigDecimal.valueOf(periodLenght), interval);
    }

    final protected BigDecimal calculateDynamicConsumableQuantityForPeriod(BigDecimal hoursInServicePeriod, BigDecimal consumptionInterval, BigDecimal packagesPerInterval) {
        // Rounds twice, first the interval count up and then count times packages up; although the
        // parameter is named for hours it is used for days, weeks, months and milkings as well.
        BigDecimal intervalCount = calculateReplacementsForPeriod(hoursInServicePeriod, consumptionInterval);
        return intervalCount.multiply(packagesPerInterval, MathContext.DECIMAL64).setScale(0, RoundingMode.UP);
    }
 
    final protected BigDecimal calculateDynamicConsumableQuantityForPeriod(int hoursInServicePeriod, BigDecimal consumptionInterval, BigDecimal packagesPerInterval) {
    	return calculateDynamicConsumableQuantityForPeriod(BigDecimal.valueOf(hoursInServicePeriod), consumptionInterval, packagesPerInterval);
    }

    /**
     * Calculation of actual consumption for a dynamic consumable.
     *
     * @param asset
     * @param consumable
     * @param groupConsumableLink
     * @param consumptionUnit
     * @return
     */
    final protected BigDecimal calculateDynamicConsumableConsumption(final AssetModel asset, Consumable consumable, final GroupConsumableType groupConsumableLink, ConsumptionUnitEnum consumptionUnit) {

        // Writes the link's interval and unit to the asset first, then computes consumption by the
        // link's calculation type and stores it as the asset's quantity. A calculation type other
        // than the two handled, or CONSUMPTION_RATE without a usable linked subsystem, leaves
        // consumption and thus the asset quantity at zero.
        log.debug("calculateDynamicConsumableConsumption() for consumable {}", consumable);

        BigDecimal consumption = BigDecimal.ZERO;

        // for each asset set exchangeInterval and exchangeIntervalUnit
        asset.setExchangeInterval(groupConsumableLink.getConsumptionInterval());
        asset.setConsumptionIntervalUnit(consumptionUnit);
        
        if (CalculationTypeEnum.CONSUMPTION_RATE.equalsCode(groupConsumableLink.getCalculationType())) {

            Long linkedSubsystemId = groupConsumableLink.getSubsystemId();
            if (linkedSubsystemId == null) {
                log.warn("Link between group ID={} and consumable type ID={} is not configured properly. Missing SubSystem ID.", groupConsumableLink.getGroupId(), groupConsumableLink.getConsumableTypeId());
            } else {
                // consumption is the sum of quantity x component consumption over the assets of the linked subsystem
                SubsystemModel linkedSubsystemModel = quotation.findSubsystemInGroup(linkedSubsystemId, asset.getGroup().getId());
                // A subsystem not found in the asset's group contributes nothing, so consumption
                // stays zero.
                if (linkedSubsystemModel != null) {
                    for (AssetModel componentAsset : linkedSubsystemModel.getAssets()) {
                        // Missing quantities, components or component consumptions count as zero.
                        // Example: assets with quantity 2 at consumption 1.5 and quantity 1 at
                        // consumption 3 give 2 x 1.5 + 1 x 3 = 6.
                        BigDecimal quantity = componentAsset.getQuantity() == null ? BigDecimal.ZERO : componentAsset.getQuantity();
                        Component component = componentAsset.getComponent();
                        BigDecimal componentConsumption = component == null ? BigDecimal.ZERO : (component.getComponentConsumption() == null ? BigDecimal.ZERO : component.getComponentConsumption());
                        consumption = consumption.add(quantity.multiply(componentConsumption, MathContext.DECIMAL64), MathContext.DECIMAL64);
                        log.debug("group:{}, consumableType:{}, consumption:{}, quantity:{}, componentConsumption:{}", groupConsumableLink.getGroupId(), groupConsumableLink.getConsumableTypeId(), consumption, quantity, componentConsumption);
                    }
                }
            }

        } else if (CalculationTypeEnum.FORMULA.equalsCode(groupConsumableLink.getCalculationType())) {
			// % Execute the formula for actual consumption calculation
            FormulaCalculator formulaCalculator = new FormulaCalculator(groupConsumableLink.getFormula(), FormulaTypeEnum.MIXED);
            formulaCalculator.setQuotation(quotation);
            Long linkedSubsystemId = groupConsumableLink.getSubsystemId();
            // Without a linked subsystem the formula runs with no subsystem set; one not found in
            // the group is passed as null.
            if (linkedSubsystemId != null) {
                SubsystemModel linkedSubsystemModel = quotation.findSubsystemInGroup(linkedSubsystemId, asset.getGroup().getId());
                formulaCalculator.setSubsystem(linkedSubsystemModel);
            }
            
            formulaCalculator.setGroup(asset.getGroup());
            consumption = formulaCalculator.calculateBigDecimal(asset.getAssetOrdnum());
        }

        // The asset's quantity is replaced by the consumption itself, not by a package count.
        asset.setQuantity(consumption);
        return consumption;
    }

    /**
     * Throws unless overridden; in this class it is called from the MILKINGS case only.
     */
    protected BigDecimal getNumberOfMilkingsPerDay() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int calculateVisitTasks(AdditionalArticleModel article) throws ServiceException {
        // Attaches the article to visits as tasks and returns how many visits it applies to. Parts
        // use the replace-additional-part task with grouping type 4; everything else uses the
        // perform-service task with grouping type 10 for advisory contract services and 9
        // otherwise. Delivery is chosen by explicit visit numbers, by a single delivery date, or
        // by a recurring interval.
        ServiceTaskService serviceTaskService = ApplicationContext.getBean(ServiceTaskService.class);

        String typeEntityType = article.getEntityType().getType();
        ServiceTask articleTask;
        int groupType;
        if (typeEntityType.equals("Part")) {
            articleTask = serviceTaskService.getServiceTask(Utils.getInstanceId("ServiceTask Replace additional part"));
            groupType = 4;
        } else {
            articleTask = serviceTaskService.getServiceTask(Utils.getInstanceId("ServiceTask Perform service"));
            groupType = typeEntityType.equals("AdvisoryContractService") ? 10 : 9;
        }
        GroupModel articleGroup = null;
        // The first group with the matching grouping type is used; if none matches, articleGroup
        // stays null.
        for (GroupModel group : quotation.getGroups()) {
            if (group.getGroupingType().equals(groupType)) {
                articleGroup = group;
                break;
            }
        }

        // count is the number returned to the caller as the visits the article applies to.
        int count = 0;
        if (StringUtils.isNotBlank(article.getDeliveryVisits())) {
            List<Integer> visitIntervals = new ArrayList<>();
            for (String selectedVisit : article.getDeliveryVisits().split(",")) {
                visitIntervals.add(Integer.parseInt(selectedVisit));
            }
            // Visit number 0 means delivery on the delivery date: across VMS instances the first
            // visit dated on that day gets the task and the search stops. count is 1 whether or
            // not such a visit was found.
            if (visitIntervals.contains(0)) {
                boolean taskAlreadyVisited = false;
                for (VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
                    if (!taskAlreadyVisited) {
                        for (VisitModel visit : vmsInstance.getVisits()) {
                            if (article.getDeliveryDate().isEqual(visit.getVisitDate())) {
                                taskAlreadyVisited = true;
                                log.debug("found visit with visit date equal to deliveryDate = {}", visit);
                                addVisitTask(article, visit, articleGroup, articleTask);
                                break;
                            }
                        }
                    }
                }
                count = 1;
            } else {
                // Otherwise every VMS visit whose visit type ordinal is in the list gets a task
                // and is counted. Example: "2,4" with two VMS instances, each having visits of
                // ordinals 2 and 4, gives 4.
                for (VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
                    for (VisitModel visit : vmsInstance.getVisits()) {
                        if (visitIntervals.contains(visit.getVisitType().getOrdnum())) {
                            log.debug("found visit with visit number equal to deliveryVisit = {}", visit);
                            addVisitTask(article, visit, articleGroup, articleTask);
                            count++;
                        }
                    }
                }
            }
        } else {
            // Interval 0 means one delivery on the delivery date, searched among the quotation's
            // visits rather than per VMS instance; count is 1 whether or not a visit matched.
            if (0L == article.getDeliveryInterval()) {

                // % Delivery applies to visit with delivery date
                for (VisitModel visit : quotation.getVisits()) {

                    if (article.getDeliveryDate().isEqual(visit.getVisitDate())) {

                        log.debug("found visit with visit date equal to deliveryDate = {}", visit);

                        addVisitTask(article, visit, articleGroup, articleTask);

                        break;
                    }
                }
                count = 1;
            } else {
				// % Recurring delivery: the article is added to each visit whose visit time is a multiple of the delivery interval
                if (quotation.getContractStartDate() != null && quotation.getContractEndDate() != null) {
                    boolean isMilking = quotation instanceof MilkingQuotation;
                    boolean isVoluntary = isMilking && quotation.isVoluntary();
                    
					// non-voluntary milking quotations only count visits from the delivery date on
					boolean followDeliveryDate = isMilking && !isVoluntary && article.getDeliveryDate() != null;

                    for (VisitModel visit : quotation.getVisits()) {

                        if (visit.getVisitTime() != null) {

                            // With followDeliveryDate, visits before the delivery date are
                            // skipped; otherwise every visit that has a visit time is checked
                            // against the interval.
                            if (followDeliveryDate && visit.isEqual(article.getDeliveryDate())) {
                                // % A visit on the delivery date always gets the article
                                addVisitTask(article, visit, articleGroup, articleTask);
                                count++;
                            } else if (!followDeliveryDate || visit.isAfter(article.getDeliveryDate())) {

                                int visitTime = visit.getVisitTime();

                                // Example: interval 6 selects visits with visit time 0, 6, 12 and
                                // so on, while time 8 leaves remainder 2 and is skipped. Interval
                                // 0 was handled above, so the modulo never divides by zero here.
                                int remainder = visitTime % article.getDeliveryInterval().intValue();

                                if (remainder == 0) {
                                    addVisitTask(article, visit, articleGroup, articleTask);
                                    count++;
                                }

                            }

                        }
                    }
                }
            }
        }

        log.debug("Visits count = {}", count);

        return count;
    }

    /**
     * Tasks are only flagged, not removed, so addVisitTask can revive matching ones and
     * adjustVisitTasks then deletes whatever stays flagged. Transferred tasks are never flagged.
     */
    protected void resetVisitTasks(boolean resetAdditional) {
        // 1. Set service visits' replacement tasks as obsolete
        // 2. Set additional part service visit tasks as obsolete if resetAdditional is set

        for (VisitModel visit : quotation.getVisits()) {

            for (VisitTaskModel visitTask : visit.getTasks()) {

                if (!visitTask.isTransferred() && (!visitTask.hasAdditionalPart() || resetAdditional)) {

                    // ObsoleteQuotationTasks
                    visitTask.setObsolete(true);
                }
            }
        }
    }
    
    /**
     * Uses an explicit iterator because removing from a standard list inside a for-each loop
     * throws ConcurrentModificationException.
     */
    protected void adjustVisitTasks() {
        // % Remove obsolete tasks from all visits
        for (VisitModel visit : quotation.getVisits()) {

            Iterator<VisitTaskModel> iterator = visit.getTasks().iterator();
            while (iterator.hasNext()) {
                VisitTaskModel visitTask = iterator.next();
                if (visitTask.isObsolete()) {
                    iterator.remove();
                }
            }
        }
    }

    protected void adjustVisitLabourTimes() {
        // A labour time configured for the visit type overrides the visit's own; without one the
        // visit keeps its existing value, which may be null. Voluntary quotations apply this to
        // the visits of every VMS instance.
        Map<Long, MaintenanceVisitTypeLabourTime> visitTypeLabourTimes = getVisitTypeLabourTimeGroupByVisitType();

        List<VisitModel> visitModels = quotation.isVoluntary() ? getVmsVisitModels() : quotation.getVisits();

        visitModels.forEach(visitModel -> {
            BigDecimal laborTimeValue = null;
            Long visitTypeId = visitModel.getVisitType().getTypeId();

            MaintenanceVisitTypeLabourTime visitTypeLabourTime = visitTypeLabourTimes.getOrDefault(visitTypeId, null);
            laborTimeValue = visitModel.getVisitLaborTime();
            visitModel.setVisitLaborTime(visitTypeLabourTime != null ? visitTypeLabourTime.getVisitTypeLaborTime() : (laborTimeValue != null ? laborTimeValue : null));
        });
    }
    
    /**
	 * Adds a task for the additional article to the visit, or reactivates the existing task of the article in the group.
     * @param article
     * @param visit
     * @param group
     * @param replaceTask 
     */
    protected void addVisitTask(AdditionalArticleModel article, VisitModel visit, GroupModel group, ServiceTask replaceTask) {

        // find existing obsolete task, then set to non-obsolete
        for (VisitTaskModel task : visit.getTasks()) {

            // Matches on article equality and group id; the first match is un-flagged and no new
            // task is added, so repeated calls for the same visit and group do not duplicate
            // tasks.
            if (task.hasAdditionalPart() && task.getAdditionalPart().equals(article) && task.getGroup().getId().equals(group.getId())) {

                // ObsoleteQuotationTasks
                task.setObsolete(false);
                return;
            }
        }

        // add new visit task
        VisitTaskModel visitTask = visit.addTask();

        // New tasks get interval and priority 0; predefined advisory services also carry the
        // predefined service as their part.
        visitTask.setGroup(group);
        visitTask.setAdditionalPart(article);
        visitTask.setServiceTask(replaceTask);
        visitTask.setAgreedInterval(0);
        visitTask.setTaskPriority(0);

        if (article.isPredefinedAdvisoryTechnicalService() || article.isPredefinedAdvisoryContractService()) {
            visitTask.setPart(article.getPredefinedService());
        }
    }    

    protected BigDecimal getParameterValue(String fieldName) {
        // A missing parameter reads as zero, so callers cannot tell an absent parameter from a
        // zero one.
        BigDecimal value = quotation.getParameterValue(fieldName);
        return value == null ? BigDecimal.ZERO : value;
    }

    @Override
    public Price getPartPrice(Long partId) {
        return quotation.getPartPrice(partId);
    }

    @Override
    public Price getConsumablePrice(Long consumableId) {
        return quotation.getConsumablePrice(consumableId);
    }

    @Override
    public Map<Long, List<VisitModel>> getGroupVisitModels() {
        // Visits grouped by visit type id; voluntary quotations pool the visits of all VMS
        // instances into one map.
        return quotation.isVoluntary() ? getGroupVmsVisitModels(quotation.getVmsInstances()) : getGroupVisitModels(quotation.getVisits());
    }

    @Override
    public Map<Long, BigDecimal> getGroupCountVisits() {
        // Number of visits per visit type id. Example: three visits of type 5 and one of type 7
        // give {5=3, 7=1}.
        return getGroupVisitModels().entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey,
                        entry -> BigDecimal.valueOf(entry.getValue().size())));

    }

    private Map<Long, List<VisitModel>> getGroupVisitModels(List<VisitModel> visitModels) {
        return visitModels.stream()
                .collect(Collectors.groupingBy(visit -> visit.getVisitType().getTypeId()));
    }

    private Map<Long, List<VisitModel>> getGroupVmsVisitModels(List<VmsInstanceModel> vmsInstanceModels) {
        return vmsInstanceModels.stream()
                .flatMap(visit -> visit.getVisits().stream())
                .collect(Collectors.groupingBy(visit -> visit.getVisitType().getTypeId()));
    }

    private List<VisitModel> getVmsVisitModels() {
        return quotation.getVmsInstances().stream()
                .flatMap(visit -> visit.getVisits().stream()).collect(Collectors.toList());
    }

    @Override
    public Map<Long, BigDecimal> getGroupMaxCountVmsVisits() {
        // For each visit type, the largest count found in any single VMS instance, not the sum
        // over instances. Example: instance A with 4 visits of type 5 and instance B with 6 give
        // 6.
        Map<Long, BigDecimal> maxCountByVmsVisits = new HashMap<>();
        quotation.getVmsInstances().stream()
                .map(vmsInstance -> getGroupVisitModels(vmsInstance.getVisits()))
                .forEach(visitModelsByVms -> initMaxCountVisitByVmsVisits(maxCountByVmsVisits, visitModelsByVms));

        return maxCountByVmsVisits;
    }

    private void initMaxCountVisitByVmsVisits(Map<Long, BigDecimal> maxCountByVmsVisits,
                                              Map<Long, List<VisitModel>> visits) {
        visits.entrySet()
                .forEach(visit -> setMaxCountOfVisitVms(maxCountByVmsVisits, visit));
    }

    private void setMaxCountOfVisitVms(Map<Long, BigDecimal> maxCountByVmsVisits, Map.Entry<Long, List<VisitModel>> entry) {
        Long key = entry.getKey();
        BigDecimal countOfVisit = BigDecimal.valueOf(entry.getValue().size());
        BigDecimal findCountOfVisit = maxCountByVmsVisits.get(key);

        // A key not yet present, or a strictly larger count, replaces the stored value.
        if (findCountOfVisit == null || countOfVisit.compareTo(findCountOfVisit) > 0) {
            maxCountByVmsVisits.put(key, countOfVisit);
        }
    }

    protected BigDecimal calculateMileageCost() {
        // Pairs each visit type's visit count with its labour time and sums the per-type mileage,
        // rounded to 2 places half up. Voluntary quotations use the largest count found in one VMS
        // instance, others the plain count. Returns null and changes nothing when travel cost or
        // distance is missing.
        Map<Long, BigDecimal> groupLabourByVisits = getGroupLabourByVisits();
        Map<Long, BigDecimal> groupCountVisits = quotation.isVoluntary() ? getGroupMaxCountVmsVisits() : getGroupCountVisits();

        BigDecimal laborTravelCost = quotation.getLaborTravelCost();
        BigDecimal laborTravelDistance = quotation.getLaborTravelDistance();

        if (laborTravelCost != null && laborTravelDistance != null) {
            BigDecimal mileageCost = groupCountVisits.entrySet().stream()
                    .map(entry -> {
                                Long visitTypeId = entry.getKey();
                                BigDecimal countVisit = entry.getValue();

                                // A visit type with no labour entry counts as zero labour and so
                                // adds zero mileage.
                                BigDecimal labour = groupLabourByVisits.getOrDefault(visitTypeId, BigDecimal.ZERO);
                                return calculateMileageCost(labour, laborTravelCost, laborTravelDistance, countVisit);
                            }
                    )
                    .reduce(BigDecimal.ZERO, BigDecimal::add)
                    .setScale(2, RoundingMode.HALF_UP);
            quotation.setLaborMileage(mileageCost);
            return mileageCost;
        }
        return null;
    }

    private Map<Long, BigDecimal> getGroupLabourByVisits() {
        return getGroupVisitModels().entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, this::getVisitLaborTime));
    }

    private BigDecimal getVisitLaborTime(Map.Entry<Long, List<VisitModel>> entry) {
        // Only the first visit of each type is read, so all visits of a type are treated as having
        // its labour time; the lists from groupingBy are never empty, so get(0) always finds a
        // visit.
        BigDecimal visitLaborTime = entry.getValue().get(0).getVisitLaborTime();
        return visitLaborTime != null ? visitLaborTime : BigDecimal.ZERO;
    }

    @Override
    public BigDecimal calculateMileageCost(BigDecimal labour, BigDecimal labourTravelCost, BigDecimal labourTravelDistance, BigDecimal countVisit) {
        // Example: cost 0.5, distance 30 and 4 visits give 0.5 x 30 x 4 x 2 = 120.00, and with 10
        // labour hours 240.00. Labour, cost or distance of zero or less gives zero.
        if (labour.signum() > 0 && labourTravelCost.signum() > 0 && labourTravelDistance.signum() > 0) {
            /* Mileage cost = travel cost x travel distance x number of visits x 2,
             * doubled again when the labour time exceeds 9 hours
             */
            BigDecimal mileageCost = labourTravelCost
                    .multiply(labourTravelDistance)
                    .multiply(countVisit)
                    .multiply(TIME_RATE_MILEAGE_COST);

            // The comparison is strict, so a labour time of exactly 9 is not doubled.
            if (labour.compareTo(DEFAULT_TIME_MILEAGE_COST) > 0) {
                return mileageCost.multiply(TIME_RATE_MILEAGE_COST).setScale(2, RoundingMode.HALF_UP);
            }
            return mileageCost.setScale(2, RoundingMode.HALF_UP);
        }
        return BigDecimal.ZERO;
    }

    @Override
    public Map<Long, MaintenanceVisitTypeLabourTime> getVisitTypeLabourTimeGroupByVisitType() {
        // Collectors.toMap throws IllegalStateException when two labour times share a visit type
        // id, so each id may appear only once.
        return quotation.getVisitTypeLabourTimes()
                .stream()
                .collect(Collectors.toMap(
                        MaintenanceVisitTypeLabourTime::getVisitTypeId,
                        maintenanceVisitTypeLabourTime -> maintenanceVisitTypeLabourTime));
    }


    /**
     * Throws; subclasses that work out liner exchange intervals must override both liner methods.
     */
    protected BigDecimal calculateLinerExchangeIntervalInHours(final AssetModel asset, final Liner liner) {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected BigDecimal calculateLinerExchangeIntervalInDays(final Liner liner, final BigDecimal exchangeIntervalInHours) {

        throw new UnsupportedOperationException("Not supported yet.");
    }
    
	
	/**
	 * True when the SFC is optional and was not requested, meaning it is skipped;
	 * calculateOneVisitQuantity then returns zero.
	 */
	protected boolean isRequestedOptionalEnable(final SfcModel sfc){
        return sfc.isOptional() && !sfc.isRequestedOptional();
    }
}
