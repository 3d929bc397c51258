/*
 * Works out teat dip or towel consumption for a milking quotation, in the mode the context
 * selects. doCalculate first resets the output fields and the Consumption object for that mode. In
 * teat-dip mode it then fills daily, weekly and yearly volume and concentrate figures, an exchange
 * interval, usage days, drum count and price. In towel mode it fills monthly and yearly package
 * counts, an exchange interval, usage days, package count and price. Usage days and drum counts
 * come from stepping through the contract by the exchange interval, either over yearly usage
 * windows built from start and end months or over seasonal periods outside downtime. Every public
 * getter calls the inherited calculate() before returning these shared fields.
 */
package com.bralador.asq.client.model.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.ConsumableCalculationContext;
import com.bralador.asq.client.model.ConsumableCalculator;
import com.bralador.asq.client.model.milking.seasonal.SeasonalMilkingHelper;
import com.bralador.asq.client.model.milking.seasonal.SeasonalMilkingPeriod;
import com.bralador.asq.client.service.MeasurementService;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * Lombok generates the static log field used for every debug trace and for the error logged when
 * arithmetic fails.
 */
@Slf4j
public class UdderHygieneCalculator extends ConsumableCalculator {

	private static final long serialVersionUID = 6224479885898375320L;


	/*
	 * output
	 */

	// consumption from milking parameters
	protected BigDecimal consumptionPerDayInUserUnits = BigDecimal.ZERO;
	/**
	 * Daily volume multiplied by conversion and then re-expressed in the user's matching volume
	 * unit; the weekly, yearly and concentrate figures in teat-dip mode are all derived from it.
	 */
	protected BigDecimal consumptionPerDay = BigDecimal.ZERO;
	protected BigDecimal consumptionPerWeek = BigDecimal.ZERO;
	/**
	 * Assigned only in towel mode, as the packages needed for a 30-day month.
	 */
	protected BigDecimal consumptionPerMonth = BigDecimal.ZERO;
	/**
	 * Shared by both modes: teat dip volume over daysPerYear, or towel packages over
	 * longestUsagePerYear days of use.
	 */
	protected BigDecimal consumptionPerYear = BigDecimal.ZERO;

	// concentrate consumption from milking parameters
	protected BigDecimal concentrateConsumptionPerDay = BigDecimal.ZERO;
	protected BigDecimal concentrateConsumptionPerWeek = BigDecimal.ZERO;
	protected BigDecimal concentrateConsumptionPerYear = BigDecimal.ZERO;

	/**
	 * Replaced by resetResults at the start of each doCalculate run, with a DetergentConsumption
	 * in teat-dip mode or a TowelConsumption in towel mode; the fill methods write usage days,
	 * drum or package count and exchange interval into it.
	 */
	protected Consumption consumption;

	/**
	 * Factor from the per-cow dose unit to the detergent's volume unit, set by
	 * fillConversionFromMiniToStandardUnits; it starts at one and resetResults does not touch it.
	 */
	protected BigDecimal conversion = BigDecimal.ONE;

    /**
     * Days of use in the longest yearly usage window, written by fillConsumption or
     * fillUsageConsumption and read by calculateTowelConsumption for the yearly towel figure; it
     * stays zero when no usage period could be filled.
     */
    private BigDecimal longestUsagePerYear;


	/**
	 * Builds its own UdderHygieneCalculationContext from the quotation.
	 */
	public UdderHygieneCalculator(MilkingQuotation quotation) {
		super(quotation, new UdderHygieneCalculationContext(quotation));
	}

    /**
     * Accepts any ConsumableCalculationContext, but getContext casts it, so a context of another
     * type throws ClassCastException at the first calculation.
     */
    public UdderHygieneCalculator(MilkingQuotation quotation, ConsumableCalculationContext context) {
        super(quotation, context);
    }

	/**
	 * The inherited context field is held under the general type; this narrows it for the mode
	 * flags and herd figures used throughout.
	 */
	public final UdderHygieneCalculationContext getContext() {
		return (UdderHygieneCalculationContext) context;
	}


	/*
	 * calculations
	 */


	@Override
	protected void doCalculate() {
		// The detergent and asset model are both read up front, but each branch uses only one of
		// them.
		UdderHygieneCalculationContext hygieneContext = getContext();
		QuotationDetergent quoteDetergent = hygieneContext.getDetergent();
		AssetModel assetModel = hygieneContext.getAssetModel();

		// Teat-dip mode: dose per cow times milkings per day gives the daily volume, which is then
		// scaled to a week, a year and concentrate amounts.
		if (hygieneContext.isTeadtipMode()) {
			resetResults(quoteDetergent);

			// When consumptionPerCow is null the block below is skipped, so every figure keeps the
			// zero set by resetResults.
			BigDecimal consumptionPerCow = hygieneContext.getConsumptionPerCow();
			BigDecimal numberOfMilkings = hygieneContext.getNumberOfMilkings();
			BigDecimal numberOfCows = hygieneContext.getNumberOfCows();
            BigDecimal numberOfCowsMilkedAt3or4 = hygieneContext.getNumberOfCowsMilkedAt3or4();

			// calculation
			if (consumptionPerCow != null) {
				// Must run before the daily volume is computed, since it sets the conversion field
				// that the formulas below multiply by.
				MeasurementUnit volumeMeasurementUnit = fillConversionFromMiniToStandardUnits(quoteDetergent, hygieneContext);
				ConversionHelper conversionHelper = new ConversionHelper();
				MeasurementUnit userAnalogueVolumeMeasurementUnit = conversionHelper.findMatchingMeasureUnitInPreferences(volumeMeasurementUnit);

				// An ArithmeticException from any step is logged and swallowed; fields computed
				// before the failure keep their new values, later ones stay at zero.
				try {
	                // amount of teatdip consumed in a day
	                // If > 2 milkings are done, the extra ones (>2) apply only to the cows milked 3 or 4 times.
	                if (numberOfMilkings.compareTo(new BigDecimal(2)) > 0) {

	                    // (numberOfMilkings - 2) * numberOfCowsMilkedAt3or4
	                    BigDecimal extraCows = numberOfMilkings
	                    		.subtract(BigDecimal.valueOf(2), MathContext.DECIMAL64)
	                    		.multiply(numberOfCowsMilkedAt3or4, MathContext.DECIMAL64);

	                    // (numberOfCows * 2 + extraCows) * consumptionPerCow
	                    consumptionPerDayInUserUnits =
	                    		numberOfCows
	                    		.multiply(BigDecimal.valueOf(2), MathContext.DECIMAL64)
	                    		.add(extraCows, MathContext.DECIMAL64)
	                            .multiply(consumptionPerCow, MathContext.DECIMAL64);

	                    // Same volume as above, multiplied by conversion. Example: 3 milkings, 100
	                    // cows, 20 of them milked 3 or 4 times and a dose of 10 give extraCows =
	                    // (3-2)*20 = 20 and (100*2+20)*10 = 2200 before conversion.
	                    consumptionPerDay =
	                    		numberOfCows
	                    		.multiply(BigDecimal.valueOf(2), MathContext.DECIMAL64)
	                    		.add(extraCows, MathContext.DECIMAL64)
	                            .multiply(consumptionPerCow, MathContext.DECIMAL64)
	                            .multiply(conversion, MathContext.DECIMAL64);

                        // Moves the value from the detergent's volume unit to the user's preferred
                        // matching unit, so consumptionPerDay and consumptionPerDayInUserUnits end
                        // up in different units.
                        consumptionPerDay = conversionHelper.convertValue(consumptionPerDay, volumeMeasurementUnit, userAnalogueVolumeMeasurementUnit);
	                } else {
	                    // cows * milkings * consumptionPerCow
	                    consumptionPerDayInUserUnits = numberOfCows
	                    		.multiply(numberOfMilkings, MathContext.DECIMAL64)
	                            .multiply(consumptionPerCow, MathContext.DECIMAL64);

	                    // Up to two milkings every cow is counted at every milking: 100 cows, 2
	                    // milkings and a dose of 10 give 2000 before conversion.
	                    consumptionPerDay = numberOfCows
	                    		.multiply(numberOfMilkings, MathContext.DECIMAL64)
	                            .multiply(consumptionPerCow, MathContext.DECIMAL64)
	                            .multiply(conversion, MathContext.DECIMAL64);

                        consumptionPerDay = conversionHelper.convertValue(consumptionPerDay, volumeMeasurementUnit, userAnalogueVolumeMeasurementUnit);
					}

					// amount of teatdip consumed in one week
					consumptionPerWeek = calculateConsumptionForInterval(consumptionPerDay, BigDecimal.valueOf(7));

                    // Yearly figures use 365 days, minus downtime when the quotation uses seasonal
                    // milking.
                    BigDecimal daysPerYear;
                    // Only a MilkingQuotation carries the seasonal flag and dates, so the cast is
                    // guarded by instanceof.
                    if (quotation instanceof MilkingQuotation && ((MilkingQuotation) quotation).isSeasonalMilking()) {
                        MilkingQuotation milkingQuotation = (MilkingQuotation) quotation;
                        // The helper is given the contract span, both first-delivery dates and the
                        // downtime window, but only its downtime length is used here.
                        SeasonalMilkingHelper seasonalMilkingHelper = SeasonalMilkingHelper.Builder.createSeasonalMilkingHelperForPeriod(milkingQuotation.getContractStartDate(), milkingQuotation.getContractEndDate())
                                .withQuotationFirstDelivery(milkingQuotation.getFirstDeliveryDate())
                                .withConsumableFirstDelivery(TemporalUtils.asLocalDate(quoteDetergent.getFirstDeliveryDate()))
                                .withDowntimePeriod(milkingQuotation.getDowntimeFromDate(), milkingQuotation.getDowntimeToDate())
                                .withDowntimeConsumableDelivery(milkingQuotation.getDowntimeConsumableDeliveryDate())
                                .build();
                        // A downtime of 60 days gives 305 days; setScale(0, UP) keeps the result a
                        // whole day count.
                        daysPerYear = BigDecimal.valueOf(365).subtract(BigDecimal.valueOf(seasonalMilkingHelper.getDowntimePeriodLengthInDays()), MathContext.DECIMAL64).setScale(0, RoundingMode.UP);
                    } else {
                        daysPerYear = BigDecimal.valueOf(365);
                    }

					// amount of teatdip consumed in one year
					consumptionPerYear = calculateConsumptionForInterval(consumptionPerDay, daysPerYear);

					// Concentrate figures need the detergent entity; without it
					// concentrateConsumptionPerDay stays zero, and the weekly and yearly figures
					// below become zero as well.
					if (quoteDetergent.getDetergent() != null) {
						// concentrate amount of detergent consumed in a day
						concentrateConsumptionPerDay = getConcentrateConsumption(quoteDetergent, consumptionPerDay);
					}

					// concentrate amount of detergent consumed in one week
					concentrateConsumptionPerWeek =
							calculateConsumptionForInterval(concentrateConsumptionPerDay, BigDecimal.valueOf(7));

					// concentrate amount of detergent consumed in one year
					concentrateConsumptionPerYear =
							calculateConsumptionForInterval(concentrateConsumptionPerDay, daysPerYear);

					// calculate consumption object
					calculateTeatdipConsumption(quoteDetergent);
				} catch (ArithmeticException ex) {
					// Only the message goes to the error log; the stack trace is logged at debug
					// level.
					log.error("ArithmeticException in doCalculate: {}", ex.getMessage());
					log.debug(ex.getMessage(), ex);
				}
			}

			// These traces also run when the dose is missing, so all-zero values mean either no
			// dose or an arithmetic failure.
			log.debug("consumptionPerDayInUserUnits = {}", consumptionPerDayInUserUnits);
			log.debug("consumptionPerDay = {}", consumptionPerDay);
            log.debug("consumptionPerWeek = {}", consumptionPerWeek);
            log.debug("consumptionPerYear = {}", consumptionPerYear);
            log.debug("concentrateConsumptionPerDay = {}", concentrateConsumptionPerDay);
            log.debug("concentrateConsumptionPerWeek = {}", concentrateConsumptionPerWeek);
            log.debug("concentrateConsumptionPerYear = {}", concentrateConsumptionPerYear);
		} else if (hygieneContext.isTowelMode()) {
		    // Towel mode starts from a fresh TowelConsumption with monthly, yearly and
		    // longestUsagePerYear figures zeroed; the teat-dip fields are left as they were.
		    resetResults(assetModel);

            calculateTowelConsumption(assetModel);

		    log.debug("consumptionPerMonth = {}", consumptionPerMonth);
            log.debug("consumptionPerYear = {}", consumptionPerYear);
            log.debug("longestUsagePerYear = {}", longestUsagePerYear);

		}
	}

	/**
	 * Fills conversion between mini and standard units and returns the volume unit of the detergent
	 */
	protected MeasurementUnit fillConversionFromMiniToStandardUnits(QuotationDetergent quoteDetergent,
			UdderHygieneCalculationContext hygieneContext) {
	    // A per-cow unit set on the context takes precedence; the quotation detergent's user unit
	    // is the fallback.
	    MeasurementUnit consumptionPerCowMeasurementUnit = hygieneContext.getConsumptionPerCowMeasurementUnit() == null ?
                quoteDetergent.getUserMeasurementUnit() : hygieneContext.getConsumptionPerCowMeasurementUnit();
		MeasurementUnit measurementUnit = quoteDetergent.getDetergent().getMeasurementUnit();
		MeasurementUnit volumeMeasurementUnit;
		// A detergent measured by weight is matched with the volume unit of the same measurement
		// system, fetched through the MeasurementService bean, so the dose can still be converted
		// as a volume.
		if (MeasurementUnit.WEIGHT_UNIT.equals(measurementUnit.getMeasurementUnitTypeId())) {
            MeasurementService measurementService = ApplicationContext.getBean(MeasurementService.class);
            volumeMeasurementUnit = measurementService.getMeasurementUnit(MeasurementUnit.VOLUME_UNIT, measurementUnit.getMeasurementSystemId());
        } else {
            volumeMeasurementUnit = measurementUnit;
        }

		ConversionHelper conversionHelper = new ConversionHelper();
		// Stores the factor in the conversion field, which doCalculate and
		// calculateTeatdipConsumption read afterwards.
		conversion = conversionHelper.getConversionValue(consumptionPerCowMeasurementUnit, volumeMeasurementUnit);
		log.debug("conversion = {}", conversion);

		// The caller needs this unit to convert the daily volume into the user's preferred unit.
		return volumeMeasurementUnit;
	}

	/**
	 * Scales a daily amount to an interval: 7 for a week, daysPerYear for a year.
	 */
	private BigDecimal calculateConsumptionForInterval(
			BigDecimal consumptionPerIntervalUnit, BigDecimal intervalUnitAmount) {
		return consumptionPerIntervalUnit.multiply(intervalUnitAmount, MathContext.DECIMAL64);
	}

	/**
	 * Provides access to teatdip consumption
	 */
	public final DetergentConsumption getTeatdipConsumption() {
		// calculate() runs first so the result reflects the current context; the cast assumes the
		// run was in teat-dip mode.
		calculate();
		return (DetergentConsumption) consumption;
	}

    /**
     * Towel-mode counterpart of getTeatdipConsumption; the cast assumes the run was in towel mode.
     */
    public final TowelConsumption getTowelConsumption() {
        calculate();
        return (TowelConsumption) consumption;
    }

    /**
     * Towel mode: counts the packages needed to give every cow a towel at one change, derives the
     * change interval from uses per towel, turns changes per month, per longest yearly usage and
     * over the contract into package counts, and prices the total. Nothing is computed when the
     * asset model has no consumable.
     */
    protected void calculateTowelConsumption(AssetModel assetModel) {
        log.debug("calculateTowelConsumption({})", assetModel);

        Consumable consumable = assetModel.getConsumable();
        if (consumable != null) {
            UdderHygieneCalculationContext hygieneContext = getContext();

            BigDecimal numberOfMilkings = hygieneContext.getNumberOfMilkings();
            BigDecimal numberOfCows = hygieneContext.getNumberOfCows();
            BigDecimal numberOfCowsMilkedAt3or4 = hygieneContext.getNumberOfCowsMilkedAt3or4();

            // If > 2 milkings are done, the extra ones (>2) apply only to the share of cows milked 3 or 4 times.
            BigDecimal defaultMilkingsPerDay = BigDecimal.valueOf(2);
            // Milkings per day averaged over the herd: 3 milkings, 100 cows and 20 cows milked
            // more often give 2 + 20/100*(3-2) = 2.2. A zero cow count makes divide throw
            // ArithmeticException.
            if (numberOfMilkings.compareTo(defaultMilkingsPerDay) > 0) {
                numberOfMilkings = defaultMilkingsPerDay.add(numberOfCowsMilkedAt3or4
                                .divide(numberOfCows, MathContext.DECIMAL64)
                                .multiply(numberOfMilkings.subtract(defaultMilkingsPerDay, MathContext.DECIMAL64)),
                        MathContext.DECIMAL64);
            }
            log.debug("numberOfMilkings={}", numberOfMilkings);

            // Packages for one full change, rounded up: 100 cows and 30 towels per package give
            // 3.33, so 4.
            BigDecimal packagesForChange = numberOfCows.divide(
                    consumable.getConsumableQuantityInPackage(), MathContext.DECIMAL64
            ).setScale(0, RoundingMode.UP);
            log.debug("packagesForChange={}", packagesForChange);

            // The asset model's quantity is overwritten with the packages per change.
            assetModel.setQuantity(packagesForChange);

            // ratio between the towels in the packages needed for one change and the number of cows
            // value is at least 1
            BigDecimal leftoverRatio = packagesForChange.multiply(
                    consumable.getConsumableQuantityInPackage(), MathContext.DECIMAL64
            ).divide(numberOfCows, MathContext.DECIMAL64);
            // With 4 packages of 30 towels for 100 cows the ratio is 120/100 = 1.2; rounding
            // packagesForChange up keeps it at 1 or more.
            log.debug("leftoverRatio={}", leftoverRatio);

            // hours between towel changes
            BigDecimal exchangeInterval = BigDecimal.ZERO;
            // A towel used usesPerTowel times lasts 24*uses/milkings hours: 2 uses at 2.2 milkings
            // give about 21.8 hours. Zero or negative uses leave the interval at 0, which means no
            // changes at all.
            if (assetModel.getUsesPerTowel().intValue() > 0) {
                exchangeInterval = BigDecimal.valueOf(24).multiply(
                        BigDecimal.valueOf(assetModel.getUsesPerTowel().intValue()), MathContext.DECIMAL64
                ).divide(numberOfMilkings, MathContext.DECIMAL64);
            }
            // The interval is stored truncated to whole hours (21 in the example) before
            // calculateAndFillConsumption, which reads it to step through the usage period.
            consumption.setExchangeInterval(exchangeInterval.intValue());

            // calculate usage days and number of changes
            calculateAndFillConsumption(assetModel.getUsageStartMonth(), assetModel.getUsageEndMonth(),
                    assetModel.getFirstYearOnly(), assetModel.getFirstDeliveryDate());

            //toweling per month
            BigDecimal towelChanges = BigDecimal.ZERO;
            // Changes in a 30-day month: 720 hours / 21.8 gives 33.
            if (exchangeInterval.compareTo(BigDecimal.ZERO) > 0) {
                towelChanges = BigDecimal.valueOf(30)
                        .multiply(BigDecimal.valueOf(24), MathContext.DECIMAL64)
                        .divide(exchangeInterval, MathContext.DECIMAL64);
            }
            // In the example 33 changes with a ratio of 1.2 and 4 packages per change give
            // ceil(27.5) = 28 changes, so 112 packages.
            consumptionPerMonth = adjustAndCalculateTotalPackages(towelChanges, leftoverRatio, packagesForChange);

            // The yearly figure uses longestUsagePerYear days in place of 30; with a zero interval
            // consumptionPerYear stays zero.
            if (exchangeInterval.compareTo(BigDecimal.ZERO) > 0) {
                towelChanges = longestUsagePerYear
                        .multiply(BigDecimal.valueOf(24), MathContext.DECIMAL64)
                        .divide(exchangeInterval, MathContext.DECIMAL64);
                consumptionPerYear = adjustAndCalculateTotalPackages(towelChanges, leftoverRatio, packagesForChange);
            }

            // turn the number of changes into the total number of packages
            consumption.setTotalDrumOrPackageCount(adjustAndCalculateTotalPackages(
                    consumption.getTotalDrumOrPackageCount(),
                    leftoverRatio,
                    packagesForChange));

            // recalculate exchange interval using adjusted number of towels
            if (consumption.getTotalDrumOrPackageCount().compareTo(BigDecimal.ZERO) > 0) {
                // By this point the count holds packages, because the change count from
                // calculateAndFillConsumption was just passed through
                // adjustAndCalculateTotalPackages. The quotation's total hours divided by that
                // count replace the earlier interval, truncated to whole hours.
                exchangeInterval = BigDecimal.valueOf(quotation.getTotalHoursCountInQuotation().intValue()).divide(
                        consumption.getTotalDrumOrPackageCount(),
                        MathContext.DECIMAL64);
                consumption.setExchangeInterval(exchangeInterval.intValue());
            }
            log.debug("exchangeInterval={}", consumption.getExchangeInterval());


            //calculate price
            Price price = quotation.getConsumablePrice(assetModel.getConsumable().getId());
            // Price is looked up by consumable id; a missing price leaves totalSum unset, and a
            // null price value counts as zero.
            if (price != null) {
                BigDecimal unitPrice = price.getPriceValue() != null ? price.getPriceValue() : BigDecimal.ZERO;
                BigDecimal totalSum = consumption.getTotalDrumOrPackageCount().multiply(unitPrice, MathContext.DECIMAL64);
                consumption.setTotalSum(totalSum);
            }
        }
    }

    /**
     * Spare towels left by rounding packages up cover part of the next change, so the changes are
     * divided by leftoverRatio, rounded up to whole changes and multiplied by packages per change.
     * leftoverRatio must not be zero.
     */
    private BigDecimal adjustAndCalculateTotalPackages(BigDecimal towelChanges, BigDecimal leftoverRatio, BigDecimal packagesForChange) {
        // adjust towel changes for fractional part
        BigDecimal adjustedTowelChanges = towelChanges
                .divide(leftoverRatio, MathContext.DECIMAL64).setScale(0, RoundingMode.UP);

        // calculate total number of packages
        return adjustedTowelChanges.multiply(packagesForChange, MathContext.DECIMAL64);
    }

    /**
     * Without a use-until date the context's end date bounds the period.
     */
    private void calculateAndFillConsumption(Integer usageStartMonth, Integer usageEndMonth, Boolean firstYearOnly, LocalDate firstDeliveryDate) {
        calculateAndFillConsumption(usageStartMonth, usageEndMonth, firstYearOnly, firstDeliveryDate, null);
    }

    /**
     * calculate usage days and number of changes for the usage period
     */
    private void calculateAndFillConsumption(Integer usageStartMonth, Integer usageEndMonth, Boolean firstYearOnly,
                                             LocalDate firstDeliveryDate, LocalDate useUntilDate) {
        log.debug("calculateAndFillConsumption({}, {}, {}, {})", usageStartMonth, usageEndMonth, firstYearOnly, firstDeliveryDate);

        UdderHygieneCalculationContext hygieneContext = getContext();

        // get quotation time interval
        LocalDate contractStartDate = hygieneContext.getStartDate();
        // A use-until date replaces the contract end. With no start or end date nothing is filled,
        // and consumption keeps zero usage days and no drum count.
        LocalDate contractEndDate = useUntilDate != null ? useUntilDate : hygieneContext.getEndDate();
        if (contractStartDate == null || contractEndDate == null) {
            return;
        }

        LocalDateTime startDateTime = contractStartDate.atStartOfDay();
        // The end is the midnight after the last day, so the last contract day counts in full.
        LocalDateTime endDateTime = contractEndDate.plusDays(1).atStartOfDay(); //use until the end of the day

        // correct usage period if needed
        if (TemporalUtils.isMonth(usageStartMonth) && TemporalUtils.isMonth(usageEndMonth)) {
            // Usage window in the contract start's year, from the first day of the start month to
            // the first day after the end month. With months 11 and 2 the end (first day of month
            // 3) lies before the start (first day of month 11), so it moves one year on.
            LocalDateTime startUsageDateTime = contractStartDate.withMonth(usageStartMonth).withDayOfMonth(1).atStartOfDay();
            LocalDateTime endUsageDateTime = startUsageDateTime.withMonth(usageEndMonth).withDayOfMonth(1).plusMonths(1);
            if (endUsageDateTime.isBefore(startUsageDateTime)) {
                endUsageDateTime = endUsageDateTime.plusYears(1);
            }
            // A window that ended before the contract started is moved as a whole to the next
            // year.
            if (endUsageDateTime.isBefore(startDateTime)) {
                startUsageDateTime = startUsageDateTime.plusYears(1);
                endUsageDateTime = endUsageDateTime.plusYears(1);
            }
            log.debug("startUsageDateTime = {}", startUsageDateTime);
            log.debug("endUsageDateTime = {}", endUsageDateTime);

            // A null firstYearOnly is treated as false.
            Boolean isFirstYearOnly = (firstYearOnly == null) ? Boolean.FALSE : firstYearOnly;
            LocalDateTime firstYearDeliveryStartDateTime = null;
            LocalDateTime firstYearDeliveryEndDateTime = null;
            LocalDateTime firstDeliveryDateTime = null;
            // adjust the period to the first delivery date
            if (firstDeliveryDate != null) {
                log.debug("firstDeliveryDateTime = {}", firstDeliveryDateTime);
                firstDeliveryDateTime = firstDeliveryDate.atStartOfDay();

                // First-year-only keeps the regular window for later years and builds a separate
                // first window from the delivery to the window end, moved forward by whole years
                // until it is no longer before the delivery.
                if (isFirstYearOnly) {
                    firstYearDeliveryStartDateTime = firstDeliveryDateTime;
                    firstYearDeliveryEndDateTime = LocalDateTime.from(endUsageDateTime);
                    while (firstYearDeliveryEndDateTime.isBefore(firstYearDeliveryStartDateTime)) {
                        firstYearDeliveryEndDateTime = firstYearDeliveryEndDateTime.plusYears(1);
                    }

                } else {
                    // Otherwise a delivery after the window start moves the start to the delivery,
                    // and the end is pushed on by whole years until it is not before the delivery.
                    if (firstDeliveryDateTime.isAfter(startUsageDateTime)) {
                        startUsageDateTime = firstDeliveryDateTime;
                        log.debug("new startUsageDateTime = {}", startUsageDateTime);
                        while (endUsageDateTime.isBefore(firstDeliveryDateTime)) {
                            endUsageDateTime = endUsageDateTime.plusYears(1);
                        }
                        log.debug("new endUsageDateTime = {}", endUsageDateTime);
                    }
                }
            }

            // Hands the window, the optional first-year window and the exclusive contract end to
            // fillUsageConsumption, which counts drums per yearly window.
            fillUsageConsumption(firstYearDeliveryStartDateTime, firstYearDeliveryEndDateTime, startUsageDateTime,
                    endUsageDateTime, contractEndDate, isFirstYearOnly, firstDeliveryDateTime);

        } else if (firstDeliveryDate != null) {
            // Without both usage months the whole span is used, beginning at the first delivery
            // when one is given.
            LocalDateTime firstDeliveryDateTime = firstDeliveryDate.atStartOfDay();
            fillConsumption(firstDeliveryDateTime, endDateTime);
        } else {
            // Neither usage months nor a delivery date: drums are counted from contract start to
            // the exclusive end.
            fillConsumption(startDateTime, endDateTime);
        }
    }


	/**
	 * Teat-dip mode: turns the daily concentrate into a package exchange interval in hours, counts
	 * usage days and drums over the delivery period, then stores total concentrate consumption and
	 * the price of the drums.
	 */
	protected void calculateTeatdipConsumption(QuotationDetergent quoteDetergent) {
		log.debug("calling calculateTeatdipConsumption({})", quoteDetergent);
		log.debug("Consumption of teatdip per day = {}", consumptionPerDayInUserUnits);

		Detergent detergent = quoteDetergent.getDetergent();
		// Based on the volume in the per-cow dose unit and then multiplied by conversion into the
		// detergent's unit, not on consumptionPerDay as the daily concentrate figure is.
		BigDecimal concentrateConsumption = getConcentrateConsumption(quoteDetergent, consumptionPerDayInUserUnits);
		log.debug("Concentrate consumption of teatdip per day = {}", concentrateConsumption);
		BigDecimal concentrateConsumptionInStandardUnits =
				concentrateConsumption.multiply(conversion, MathContext.DECIMAL64);

		log.debug("Concentrate consumption (standard units) of teatdip per day = {}", concentrateConsumptionInStandardUnits);

		MeasurementUnit measurementUnit = detergent.getMeasurementUnit();

		// hours until a package is used up
		if (concentrateConsumptionInStandardUnits.compareTo(BigDecimal.ZERO) > 0 && conversion!= null && conversion.compareTo(BigDecimal.ZERO) > 0 && detergent.getConsumableQuantityInPackage() != null) {
			// Hours a package lasts: package quantity / daily concentrate * 24, truncated. A
			// package of 20 used at 2.5 per day lasts 8 days, so 192 hours.
			BigDecimal exchangeInterval =
			        detergent.getConsumableQuantityInPackage()
					        .divide(concentrateConsumptionInStandardUnits, MathContext.DECIMAL64)
					        .multiply(BigDecimal.valueOf(24), MathContext.DECIMAL64)
					        .setScale(0, RoundingMode.DOWN);
			consumption.setExchangeInterval(exchangeInterval.intValue());
		} else {
			// A zero interval makes both fill methods count no drums.
			consumption.setExchangeInterval(0);
		}

		// time delivery positioning
		LocalDate firstDeliveryDate = quoteDetergent.getFirstDeliveryDate()==null? null: TemporalUtils.asLocalDate(quoteDetergent.getFirstDeliveryDate());
        // Passed on so a consumable's own end date can cut the counted period short.
        LocalDate useUntilDate = TemporalUtils.asLocalDate(quoteDetergent.getUseUntilDate());
		calculateAndFillConsumption(quoteDetergent.getUsageStartMonth(), quoteDetergent.getUsageEndMonth(), quoteDetergent.getFirstYearOnly(), firstDeliveryDate, useUntilDate);

		// set consumption for quotation period
		if (conversion != null) {
			// Daily concentrate times the usage days counted above, then converted into the
			// standard user unit of the detergent's measurement unit.
			BigDecimal totalConsumption =
					concentrateConsumptionInStandardUnits
							.multiply(BigDecimal.valueOf(consumption.getUsageDayCount()), MathContext.DECIMAL64);

            BigDecimal conversionToUserUnits = getConversionToStandardUserUnits(measurementUnit);
            consumption.setTotalConsumption(totalConsumption.multiply(conversionToUserUnits, MathContext.DECIMAL64));
		}

        // Cost is drums counted times unit price; without a price entry totalSum stays unset, and
        // a null price value counts as zero.
        Price price = quotation.getConsumablePrice(detergent.getId());
        if (price != null) {
            BigDecimal unitPrice = price.getPriceValue() != null ? price.getPriceValue() : BigDecimal.ZERO;
            BigDecimal totalSum = consumption.getTotalDrumOrPackageCount().multiply(unitPrice, MathContext.DECIMAL64);
            consumption.setTotalSum(totalSum);
        }

		log.debug("teatdipConsumption = {}", consumption);
	}

	/**
	 * Provides access to resulting consumption per day
	 */
	public final BigDecimal getConsumptionPerDay() {
		// Each getter triggers calculate() before returning its field.
		calculate();
		return consumptionPerDay;
	}

	/**
	 * Provides access to resulting consumption per week
	 */
	public final BigDecimal getConsumptionPerWeek() {
		calculate();
		return consumptionPerWeek;
	}

	/**
	 * Provides access to resulting consumption per month
	 */
	public final BigDecimal getConsumptionPerMonth() {
		// Only towel mode assigns this field.
		calculate();
		return consumptionPerMonth;
	}

	/**
	 * Provides access to resulting consumption per year
	 */
	public final BigDecimal getConsumptionPerYear() {
		calculate();
		return consumptionPerYear;
	}

    /**
     * Provides access to resulting concentrate consumption per day
     */
    public final BigDecimal getConcentrateConsumptionPerDay() {
        calculate();
        return concentrateConsumptionPerDay;
    }

	/**
	 * Provides access to resulting concentrate consumption per week
	 */
	public final BigDecimal getConcentrateConsumptionPerWeek() {
		calculate();
		return concentrateConsumptionPerWeek;
	}

	/**
	 * Provides access to resulting concentrate consumption per year
	 */
	public final BigDecimal getConcentrateConsumptionPerYear() {
		calculate();
		return concentrateConsumptionPerYear;
	}


    /**
     * Starts a teat-dip run from zero with a fresh DetergentConsumption; consumptionPerMonth,
     * longestUsagePerYear and conversion are not reset here.
     */
    protected void resetResults(QuotationDetergent quoteDetergent) {
        consumption = new DetergentConsumption(quoteDetergent);

        consumptionPerDayInUserUnits = BigDecimal.ZERO;
        consumptionPerDay = BigDecimal.ZERO;
        consumptionPerWeek = BigDecimal.ZERO;
        consumptionPerYear = BigDecimal.ZERO;

        concentrateConsumptionPerDay = BigDecimal.ZERO;
        concentrateConsumptionPerWeek = BigDecimal.ZERO;
        concentrateConsumptionPerYear = BigDecimal.ZERO;
    }

    /**
     * Starts a towel run with a fresh TowelConsumption; the daily, weekly and concentrate fields
     * keep earlier values.
     */
    protected void resetResults(AssetModel assetModel) {
        consumption = new TowelConsumption(assetModel);

        longestUsagePerYear = BigDecimal.ZERO;
        consumptionPerMonth = BigDecimal.ZERO;
        consumptionPerYear = BigDecimal.ZERO;

    }

    /**
     * Counts drums or towel changes over one span by stepping from its start in exchange-interval
     * hours, and records the usage days; with seasonal milking it steps through the active
     * seasonal periods instead of the span.
     */
    private void fillConsumption(LocalDateTime startDateTime, LocalDateTime endDateTime) {
        BigDecimal drumsCount = BigDecimal.ZERO;
        LocalDateTime curDateTime = startDateTime;
        UdderHygieneCalculationContext hygieneContext = getContext();

        boolean seasonalMilking;
        boolean shortShelf;
        // shortShelf comes from a quotation parameter for the current mode and decides below
        // whether each seasonal period starts a fresh drum.
        if(quotation instanceof MilkingQuotation) {
            MilkingQuotation milking = (MilkingQuotation) quotation;
            seasonalMilking = milking.isSeasonalMilking();
            if (hygieneContext.isTeadtipMode()) {
                shortShelf = NumericUtils.areBigDecimalsEqual(BigDecimal.ONE, getParameterValue("Param Seasonal Milking deliver teatdips"));
            } else if (hygieneContext.isTowelMode()) {
                shortShelf = NumericUtils.areBigDecimalsEqual(BigDecimal.ONE, getParameterValue("Param Seasonal Milking deliver towels"));
            } else {
                shortShelf = false;
            }
        } else {
            seasonalMilking = false;
            shortShelf = false;
        }

        // calculate number of drums
        Integer exchangeInterval = consumption.getExchangeInterval();
        log.debug("exchangeInterval = {}", exchangeInterval);

        int usageDaysCount;

        // Seasonal path: usage days and periods come from the helper, which is given startDateTime
        // as the consumable's first delivery; endDateTime plays no part here.
        if(seasonalMilking) {
            MilkingQuotation milking = (MilkingQuotation) quotation;
            SeasonalMilkingHelper seasonalHelper = SeasonalMilkingHelper.Builder.createSeasonalMilkingHelperForPeriod(milking.getContractStartDate(), milking.getContractEndDate())
                    .withDowntimePeriod(milking.getDowntimeFromDate(), milking.getDowntimeToDate())
                    .withQuotationFirstDelivery(milking.getFirstDeliveryDate())
                    .withConsumableFirstDelivery(startDateTime.toLocalDate())
                    .build();
            // Days of use in a year are 365 minus the downtime length.
            longestUsagePerYear = BigDecimal.valueOf(365).subtract(BigDecimal.valueOf(seasonalHelper.getDowntimePeriodLengthInDays()), MathContext.DECIMAL64);

            usageDaysCount = seasonalHelper.getTotalPeriodLenghInDays(true);
            List<SeasonalMilkingPeriod> activePeriods = seasonalHelper.getPeriods(true);
            int offsetHours = 0;
            for (SeasonalMilkingPeriod period : activePeriods) {
                LocalDateTime periodStart = period.getStart().atStartOfDay();
                LocalDateTime periodEnd = period.getEnd().atStartOfDay();

                if(shortShelf) {
                    curDateTime = periodStart;
                } else {
                    // Without shortShelf the hours by which the last drum ran past the previous
                    // period's end delay the first drum here. With a 100-hour period and a 48-hour
                    // interval, drums at hours 0, 48 and 96 leave 44 hours that carry into the
                    // next period.
                    curDateTime = periodStart.plusHours(offsetHours);
                    offsetHours = 0;
                }

                // without an exchange interval no drums are needed
                if (exchangeInterval > 0) {
                    // The period end is inclusive, so a drum starting exactly at the end still
                    // counts.
                    while (curDateTime.isBefore(periodEnd) || curDateTime.isEqual(periodEnd)){
                        log.debug("new drum on date = {}", curDateTime);
                        drumsCount = drumsCount.add(BigDecimal.ONE, MathContext.DECIMAL64);
                        curDateTime = curDateTime.plusHours(exchangeInterval);
                    }

                    if(!shortShelf) {
                        // Math.toIntExact throws ArithmeticException if the hour offset exceeds
                        // the int range.
                        offsetHours = Math.toIntExact(ChronoUnit.HOURS.between(periodEnd, curDateTime));
                        log.debug("new offset = {}", offsetHours);
                    }
                }
            }

        } else {
            // With zero days or a zero interval no drums are counted.
            usageDaysCount = TemporalUtils.daysBetween(startDateTime, endDateTime);
            if (exchangeInterval > 0 && usageDaysCount > 0) {
                // The end is inclusive: 3 days with a 24-hour interval give drums at hours 0, 24,
                // 48 and 72, so 4.
                while (curDateTime.isBefore(endDateTime) || curDateTime.isEqual(endDateTime)) {
                    log.debug("new drum on date = {}", curDateTime);
                    drumsCount = drumsCount.add(BigDecimal.ONE, MathContext.DECIMAL64);
                    curDateTime = curDateTime.plusHours(exchangeInterval);
                }
            }
            // The non-seasonal path counts a full 365-day year as the longest usage.
            longestUsagePerYear = BigDecimal.valueOf(365);
        }

        consumption.setUsageDayCount(usageDaysCount);
        consumption.setTotalDrumOrPackageCount(drumsCount);
    }


    /**
     * Counts drums and usage days over yearly usage windows repeated up to the contract end, or
     * over the seasonal usage intervals from UsagePeriodHelper when milking is seasonal, and
     * stores both on consumption.
     */
    private void fillUsageConsumption(LocalDateTime firstYearDeliveryStartDateTime, LocalDateTime firstYearDeliveryEndDateTime,
                                      LocalDateTime startUsageDateTime, LocalDateTime endUsageDateTime,
                                      LocalDate contractEndDate, boolean firstYearOnly, LocalDateTime firstDeliveryDate) {
        log.debug("fillDetergentUsageConsumption({}, {}, {}, {}, {})", firstYearDeliveryStartDateTime, firstYearDeliveryEndDateTime,
                startUsageDateTime, endUsageDateTime, contractEndDate);

        UdderHygieneCalculationContext hygieneContext = getContext();
        // Exclusive end, so the last contract day is covered.
        LocalDateTime endDateTime = contractEndDate.plusDays(1).atStartOfDay();

        // calculate number of drums
        BigDecimal drumsCount = BigDecimal.ZERO;

        boolean seasonalMilking;
        boolean shortShelf;
        if(quotation instanceof MilkingQuotation) {
            MilkingQuotation milking = (MilkingQuotation) quotation;
            seasonalMilking = milking.isSeasonalMilking();
            if (hygieneContext.isTeadtipMode()) {
                shortShelf = NumericUtils.areBigDecimalsEqual(BigDecimal.ONE, getParameterValue("Param Seasonal Milking deliver teatdips"));
            } else if (hygieneContext.isTowelMode()) {
                shortShelf = NumericUtils.areBigDecimalsEqual(BigDecimal.ONE, getParameterValue("Param Seasonal Milking deliver towels"));
            } else {
                shortShelf = false;
            }
        } else {
            seasonalMilking = false;
            shortShelf = false;
        }

        Integer exchangeInterval = consumption.getExchangeInterval();
        log.debug("exchangeInterval = {}", exchangeInterval);

        // The first-year window is used only when both its ends exist and it starts no earlier
        // than the regular window.
        boolean firstYearDeliveryDiffers = firstYearDeliveryStartDateTime != null && firstYearDeliveryEndDateTime != null
                && (firstYearDeliveryStartDateTime.isAfter(startUsageDateTime) || firstYearDeliveryStartDateTime.isEqual(startUsageDateTime));

        LocalDateTime curStartDateTime = firstYearDeliveryDiffers? firstYearDeliveryStartDateTime : startUsageDateTime;
        int usageDaysCount = 0;
        if(!seasonalMilking) {
            // longest usage period per year
            UsagePeriodHelper usageHelper = UsagePeriodHelper.Builder.createUsagePeriodHelper(curStartDateTime, endDateTime, startUsageDateTime, endUsageDateTime)
                    .withFirstYearOnly(firstYearOnly)
                    .withFirstDelivery(firstDeliveryDate)
                    .build();

            // The helper gives the days of the longest yearly window, which the towel yearly
            // figure depends on.
            longestUsagePerYear = BigDecimal.valueOf(usageHelper.getLongestUsagePeriod());

            LocalDateTime curEndDateTime =  firstYearDeliveryDiffers? firstYearDeliveryEndDateTime : endUsageDateTime;
            boolean firstYear = true;

            while (curStartDateTime.isBefore(endDateTime) || curStartDateTime.isEqual(endDateTime)) {
                int daysCountInPeriod;
                // A window that runs past the contract is clipped to the contract end.
                if (curEndDateTime.isBefore(endDateTime)) {
                    daysCountInPeriod = TemporalUtils.daysBetween(curStartDateTime, curEndDateTime);
                } else {
                    daysCountInPeriod = TemporalUtils.daysBetween(curStartDateTime, endDateTime);
                }
                log.debug("daysCountInPeriod = {}", daysCountInPeriod);
                usageDaysCount += daysCountInPeriod;

                LocalDateTime curDateTime = curStartDateTime;
                // Drums are counted only when the interval is positive and the clipped window has
                // days; stepping is inclusive of the window end.
                if (exchangeInterval > 0 && daysCountInPeriod > 0) {
                    if (curEndDateTime.isBefore(endDateTime)) {
                        while (curDateTime.isBefore(curEndDateTime) || curDateTime.isEqual(curEndDateTime)) {
                            log.debug("new drum on date = {}", curDateTime);
                            drumsCount = drumsCount.add(BigDecimal.ONE, MathContext.DECIMAL64);
                            curDateTime = curDateTime.plusHours(exchangeInterval);
                        }

                    } else {
                        while (curDateTime.isBefore(endDateTime) || curDateTime.isEqual(endDateTime)) {
                            log.debug("new drum on date = {}", curDateTime);
                            drumsCount = drumsCount.add(BigDecimal.ONE, MathContext.DECIMAL64);
                            curDateTime = curDateTime.plusHours(exchangeInterval);
                        }
                    }
                }

                // After a distinct first-year window, the next pass resumes from the regular
                // window one year on, not from the first-year window.
                if (firstYearDeliveryDiffers && firstYear) {
                    curStartDateTime = startUsageDateTime.plusYears(1);
                    curEndDateTime = endUsageDateTime.plusYears(1);
                    firstYear = false;
                } else {
                    curStartDateTime = curStartDateTime.plusYears(1);
                    curEndDateTime = curEndDateTime.plusYears(1);
                }
            }
        } else {

            // The helper covers the contract up to the day after its end; getPeriods(false) is
            // handed to UsagePeriodHelper as downtime periods, which it combines with the usage
            // windows into intervals.
            MilkingQuotation milking = (MilkingQuotation) quotation;
            SeasonalMilkingHelper seasonalHelper = SeasonalMilkingHelper.Builder.createSeasonalMilkingHelperForPeriod(milking.getContractStartDate(), contractEndDate.plusDays(1))
                    .withDowntimePeriod(milking.getDowntimeFromDate(), milking.getDowntimeToDate())
                    .withQuotationFirstDelivery(milking.getFirstDeliveryDate())
                    .withConsumableFirstDelivery(firstDeliveryDate == null ? null : firstDeliveryDate.toLocalDate())
                    .build();

            UsagePeriodHelper usageHelper = UsagePeriodHelper.Builder.createUsagePeriodHelper(curStartDateTime, endDateTime, startUsageDateTime, endUsageDateTime)
                    .withFirstYearOnly(firstYearOnly)
                    .withFirstDelivery(firstDeliveryDate)
                    .withDowntimePeriods(seasonalHelper.getPeriods(false))
                    .build();

            longestUsagePerYear = BigDecimal.valueOf(usageHelper.getLongestUsagePeriod());

            List<DeliveryInterval<LocalDateTime>> usageIntervals = usageHelper.getUsageIntervals();

            int offsetHours = 0;
            for (DeliveryInterval<LocalDateTime> interval : usageIntervals) {
                LocalDateTime periodStart = interval.getIntervalStart();
                LocalDateTime periodEnd = interval.getIntervalEnd();
                // Usage days add up over all intervals, whether or not drums are counted.
                usageDaysCount += TemporalUtils.daysBetween(periodStart, periodEnd);

                LocalDateTime curDateTime;
                if(shortShelf) {
                    curDateTime = periodStart;
                } else {
                    // Carries the overrun hours of the last drum into this interval unless
                    // shortShelf is set, as in fillConsumption.
                    curDateTime = periodStart.plusHours(offsetHours);
                    offsetHours = 0;
                }

                // without an exchange interval no drums are needed
                if (exchangeInterval > 0) {
                    while (curDateTime.isBefore(periodEnd) || curDateTime.isEqual(periodEnd)){
                        log.debug("new drum on date = {}", curDateTime);
                        drumsCount = drumsCount.add(BigDecimal.ONE, MathContext.DECIMAL64);
                        curDateTime = curDateTime.plusHours(exchangeInterval);
                    }

                    if(!shortShelf) {
                        offsetHours = Math.toIntExact(ChronoUnit.HOURS.between(periodEnd, curDateTime));
                        log.debug("new offset = {}", offsetHours);
                    }
                }
            }
        }

        // Both values replace whatever an earlier fill left on consumption.
        consumption.setUsageDayCount(usageDaysCount);
        consumption.setTotalDrumOrPackageCount(drumsCount);
    }

}
