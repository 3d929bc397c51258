package com.bralador.asq.client.model.cooling;

import static java.math.BigDecimal.ZERO;
import static java.math.MathContext.DECIMAL64;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.CleaningCalculator;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.ui.controller.cooling.CleaningIntervalChoiceEnum;
import com.bralador.asq.database.entities.QuotationDetergent;

import java.math.BigDecimal;
import java.math.RoundingMode;

import lombok.extern.slf4j.Slf4j;

/**
 * Class for calculation of a cooling quotation cleaning consumption.
 * <br>The input data are taken from the related {@link CoolingCalculationContext}: cleaning volume, tank body,
 * check cycle count, total cycle count, dosage sum and detergent.
 * <br>The output results are {@link #getCleaningSessionsCountPerYear()},  {@link #getCleaningSessionsCountPerMonth()},
 * {@link #getCleaningConsumptionPerDay()}, {@link #getCleaningConsumptionPerYear()}, {@link #getCleaningConsumptionPerMonth()},
 * {@link #getCleaningConcentrateConsumptionPerDay()}, {@link #getCleaningConcentrateConsumptionPerYear()},
 * {@link #getCleaningConcentrateConsumptionPerMonth()}.
 */
@Slf4j
public class CoolingCleaningCalculator extends CleaningCalculator {

	private static final long serialVersionUID = 3996816200110971278L;
	/** Cleaning sessions count per month. */
	private BigDecimal cleaningSessionsCountPerMonth = ZERO;
	/** Cleaning sessions count per year. */
	private BigDecimal cleaningSessionsCountPerYear = ZERO;
	/** Cleaning consumption per day. */
	private BigDecimal cleaningConsumptionPerDay = ZERO;
	/** Cleaning concentrate consumption per day. */
	private BigDecimal cleaningConcentrateConsumptionPerDay = ZERO;
	/** Cleaning consumption per month. */
	private BigDecimal cleaningConsumptionPerMonth = ZERO;
	/** Cleaning concentrate consumption per month. */
	private BigDecimal cleaningConcentrateConsumptionPerMonth = ZERO;
	/** Cleaning consumption per year. */
	private BigDecimal cleaningConsumptionPerYear = ZERO;
	/** Cleaning concentrate consumption per year. */
	private BigDecimal cleaningConcentrateConsumptionPerYear = ZERO;

	/**
	 * The constructor always hands the base class a CoolingCalculationContext built from the same
	 * quotation model.
	 */
	public CoolingCleaningCalculator(QuotationModel quotationModel) {
		super(quotationModel, new CoolingCalculationContext(quotationModel));
	}

	/**
	 * Gets the cooling calculation context.
	 *
	 * @return calculation context.
	 */
	public CoolingCalculationContext getContext() {
		// The cast holds because the constructor passes a CoolingCalculationContext to the base
		// class.
		return (CoolingCalculationContext) context;
	}

	/**
	 * Performs all consumption calculations.
	 */
	@Override
	protected void doCalculate() {
		CoolingCalculationContext calculationContext = getContext();
		AssetModel modelTankBody = calculationContext.getTankBody();
		// Results are reset first. A missing tank body or a caught ArithmeticException then leaves
		// zeros instead of the previous calculation's values.
		resetResults();

		// tankBody can be null. Initial value of result fields will be returned.
		if (modelTankBody != null) {
			try {
				// A null choice makes the switch throw NullPointerException. The catch below
				// handles only ArithmeticException, so that exception escapes.
				CleaningIntervalChoiceEnum cleaningIntervalChoice = modelTankBody.getCleaningIntervalChoice();
				Integer cleaningInterval = modelTankBody.getCleaningInterval();
				// Both cycle counts are unboxed in the guards and in BigDecimal.valueOf, so a null
				// count throws NullPointerException.
				Integer checkCycleCount = calculationContext.getCheckCycleCount();
				Integer totalCycleCount = calculationContext.getTotalCycleCount();
				BigDecimal cleaningVolume = calculationContext.getCleaningVolume();
				// The volume is converted before any formula uses it, so every consumption result
				// is in the tank body's measurement unit.
				cleaningVolume = convertCleaningVolumeToUserUnits(cleaningVolume, modelTankBody.getMeasurementUnit());
				// dosageSum must be non-null whenever a consumption guard passes, because multiply
				// would otherwise throw.
				BigDecimal dosageSum = calculationContext.getDosageSum();
				QuotationDetergent detergent = calculationContext.getDetergent();
				BigDecimal daysPerYear = BigDecimal.valueOf(365);
				BigDecimal hoursPerDay = BigDecimal.valueOf(24);
				// Every consumption formula divides by this, so dosageSum always enters as a value
				// divided by 100.
				BigDecimal onePercent = BigDecimal.valueOf(100);
				BigDecimal divisor;
				switch (cleaningIntervalChoice) {
					case USE_INTERVAL_IN_HOURS_BETWEEN_CLEANINGS:
						// Example: checkCycleCount 2, totalCycleCount 4, interval 12 hours gives
						// 365*24*2 / (4*12) = 17520 / 48 = 365 sessions per year. Session counts
						// are always rounded up to whole numbers.
						if (cleaningInterval != null
								&& totalCycleCount != 0 && cleaningInterval != 0) {
							// cleaningSessionsCountPerYear = 365 * 24 * checkCycleCount / (totalCycleCount * cleaningInterval)
							cleaningSessionsCountPerYear = daysPerYear
									.multiply(hoursPerDay, DECIMAL64)
									.multiply(BigDecimal.valueOf(checkCycleCount), DECIMAL64)
									.divide(
											BigDecimal.valueOf(totalCycleCount)
													.multiply(BigDecimal.valueOf(cleaningInterval), DECIMAL64),
											DECIMAL64)
									.setScale(0, RoundingMode.UP);
						}

						// Consumption keeps DECIMAL64 precision (16 significant digits) and is not
						// rounded. Example: volume 200, dosageSum 0.5, totalCycleCount 4, interval
						// 12 gives divisor 4800 and 8760*200*0.5 / 4800 = 182.5 per year.
						if (cleaningInterval != null && cleaningVolume != null
								&& totalCycleCount != 0 && cleaningInterval != 0) {
							// divisor = 100 * totalCycleCount * cleaningInterval
							divisor = onePercent.multiply(BigDecimal.valueOf(totalCycleCount), DECIMAL64);
							divisor = divisor.multiply(BigDecimal.valueOf(cleaningInterval), DECIMAL64);

							cleaningConsumptionPerDay = cleaningVolume.multiply(dosageSum, DECIMAL64);
							cleaningConsumptionPerDay = cleaningConsumptionPerDay
								.divide(divisor, DECIMAL64);
							cleaningConcentrateConsumptionPerDay = consumptionToConcentrateConsumption(cleaningConsumptionPerDay, detergent);

							// cleaningConsumptionPerYear = 365 * 24 * cleaningVolume * dosageSum / divisor
							cleaningConsumptionPerYear = daysPerYear.multiply(hoursPerDay, DECIMAL64);
							cleaningConsumptionPerYear = cleaningConsumptionPerYear.multiply(cleaningVolume, DECIMAL64);
							cleaningConsumptionPerYear = cleaningConsumptionPerYear.multiply(dosageSum, DECIMAL64);

							cleaningConsumptionPerYear = cleaningConsumptionPerYear.divide(divisor, DECIMAL64);
							cleaningConcentrateConsumptionPerYear = consumptionToConcentrateConsumption(cleaningConsumptionPerYear, detergent);
						}
						break;
					case USE_NUMBER_OF_CLEANINGS_DAILY:
						// No zero check on the interval is needed here because it only multiplies.
						// A zero interval yields 0 sessions. Example: checkCycleCount 1,
						// totalCycleCount 2, 3 cleanings daily gives 365*1*3 / 2 = 547.5, rounded
						// up to 548.
						if (cleaningInterval != null && totalCycleCount != 0) {
							// days per year: 365
							// checkCycleCount per total cycles number: checkCycleCount/totalCycleCount
							// number per day: cleaningInterval
							cleaningSessionsCountPerYear = daysPerYear
								.multiply(BigDecimal.valueOf(checkCycleCount), DECIMAL64)
								.multiply(BigDecimal.valueOf(cleaningInterval), DECIMAL64)
								.divide(BigDecimal.valueOf(totalCycleCount), DECIMAL64)
								.setScale(0, RoundingMode.UP);
						}

						if (cleaningInterval != null && cleaningVolume != null && totalCycleCount != 0) {
							divisor = onePercent.multiply(BigDecimal.valueOf(totalCycleCount), DECIMAL64);

							// cleaningConsumptionPerDay = cleaningInterval * cleaningVolume * dosageSum / (24 * divisor)
							cleaningConsumptionPerDay = BigDecimal.valueOf(cleaningInterval)
								.multiply(cleaningVolume, DECIMAL64)
								.multiply(dosageSum, DECIMAL64)
								.divide(hoursPerDay.multiply(divisor, DECIMAL64), DECIMAL64);
							cleaningConcentrateConsumptionPerDay = consumptionToConcentrateConsumption(cleaningConsumptionPerDay, detergent);

							// cleaningConsumptionPerYear = 365 * cleaningInterval * cleaningVolume * dosageSum / divisor
							cleaningConsumptionPerYear = daysPerYear.multiply(BigDecimal.valueOf(cleaningInterval), DECIMAL64)
								.multiply(cleaningVolume, DECIMAL64)
								.multiply(dosageSum, DECIMAL64)
								.divide(divisor, DECIMAL64);

							cleaningConcentrateConsumptionPerYear = consumptionToConcentrateConsumption(cleaningConsumptionPerYear, detergent);
						}

						break;
					case USE_INTERVAL_IN_DAYS_BETWEEN_CLEANINGS:
						// Example: checkCycleCount 1, totalCycleCount 1, every 2 days gives 365 /
						// 2 = 182.5, rounded up to 183.
						if (cleaningInterval != null && totalCycleCount != 0 && cleaningInterval != 0) {
							// days per year: 365
							// total cycles number in days: totalCycleCount*cleaningInterval
							// checkCycleCount per year: (checkCycleCount * 365)
							cleaningSessionsCountPerYear = daysPerYear.multiply(BigDecimal.valueOf(checkCycleCount), DECIMAL64);
							cleaningSessionsCountPerYear = cleaningSessionsCountPerYear.divide(
								BigDecimal.valueOf(totalCycleCount)
									.multiply(BigDecimal.valueOf(cleaningInterval), DECIMAL64),
								DECIMAL64);
							cleaningSessionsCountPerYear = cleaningSessionsCountPerYear.setScale(0,
								RoundingMode.UP);
						}

						if (cleaningInterval != null && cleaningVolume != null
								&& totalCycleCount != 0 && cleaningInterval != 0) {
							// divisor = 100 * totalCycleCount * cleaningInterval
							divisor = onePercent.multiply(BigDecimal.valueOf(totalCycleCount), DECIMAL64);
							divisor = divisor.multiply(BigDecimal.valueOf(cleaningInterval), DECIMAL64);

							// cleaningConsumptionPerDay = cleaningVolume * dosageSum / (24 * divisor)
							cleaningConsumptionPerDay = cleaningVolume
								.multiply(dosageSum, DECIMAL64);
							cleaningConsumptionPerDay = cleaningConsumptionPerDay
								.divide(hoursPerDay.multiply(divisor, DECIMAL64), DECIMAL64);
							cleaningConcentrateConsumptionPerDay = consumptionToConcentrateConsumption(
								cleaningConsumptionPerDay, detergent);

							// cleaningConsumptionPerYear = 365 * cleaningVolume * dosageSum / divisor
							cleaningConsumptionPerYear = daysPerYear
								.multiply(cleaningVolume, DECIMAL64);
							cleaningConsumptionPerYear = cleaningConsumptionPerYear
								.multiply(dosageSum, DECIMAL64);

							cleaningConsumptionPerYear = cleaningConsumptionPerYear
								.divide(divisor, DECIMAL64);
							cleaningConcentrateConsumptionPerYear = consumptionToConcentrateConsumption(
								cleaningConsumptionPerYear, detergent);
						}
						break;
					default:
						throw new IllegalStateException("Invalid CleaningInterval choice!");
				}
				// Monthly sessions come from the already rounded yearly count and are rounded up
				// again, e.g. 365 / 12 = 30.4 becomes 31. If a guard skipped the yearly
				// calculation, this stays 0.
				cleaningSessionsCountPerMonth = cleaningSessionsCountPerYear.divide(BigDecimal.valueOf(12), DECIMAL64).setScale(0, RoundingMode.UP);
				cleaningConsumptionPerMonth = cleaningConsumptionPerYear.divide(BigDecimal.valueOf(12), DECIMAL64);
				// Monthly concentrate is converted from monthly consumption, not taken from the
				// yearly concentrate value.
				cleaningConcentrateConsumptionPerMonth = consumptionToConcentrateConsumption(cleaningConsumptionPerMonth, detergent);
			} catch (ArithmeticException e) {
				// Fields assigned before the exception keep their new values. The rest stay at
				// zero from resetResults.
				log.error("ArithmeticException in doCalculate: {}", e.getMessage());
				log.debug(e.getMessage(), e);
			}

			log.debug("cleaningSessionsCountPerYear = {}", cleaningSessionsCountPerYear);
			log.debug("cleaningConsumptionPerDay = {}", cleaningConsumptionPerDay);
			log.debug("cleaningConcentrateConsumptionPerDay = {}", cleaningConcentrateConsumptionPerDay);
			log.debug("cleaningConsumptionPerMonth = {}", cleaningConsumptionPerMonth);
			log.debug("cleaningConcentrateConsumptionPerMonth = {}", cleaningConcentrateConsumptionPerMonth);
			log.debug("cleaningConsumptionPerYear = {}", cleaningConsumptionPerYear);
			log.debug("cleaningConcentrateConsumptionPerYear = {}", cleaningConcentrateConsumptionPerYear);
		}
	}

	/**
	 * Gets cleaning sessions count per year.
	 *
	 * @return cleaning sessions count per year.
	 */
	public BigDecimal getCleaningSessionsCountPerYear() {
		// Every getter calls calculate() in the base class before reading its field.
		calculate();
		return cleaningSessionsCountPerYear;
	}

	/**
	 * Gets cleaning sessions count per month.
	 *
	 * @return cleaning sessions count per month.
	 */
	public BigDecimal getCleaningSessionsCountPerMonth() {
		calculate();
		return cleaningSessionsCountPerMonth;
	}

	/**
	 * Gets cleaning consumption per day.
	 *
	 * @return cleaning consumption per day.
	 */
	public BigDecimal getCleaningConsumptionPerDay() {
		calculate();
		return cleaningConsumptionPerDay;
	}

	/**
	 * Gets cleaning consumption per year.
	 *
	 * @return cleaning consumption per year.
	 */
	public BigDecimal getCleaningConsumptionPerYear() {
		calculate();
		return cleaningConsumptionPerYear;
	}

	/**
	 * Gets cleaning consumption per month.
	 *
	 * @return cleaning consumption per month.
	 */
	public BigDecimal getCleaningConsumptionPerMonth() {
		calculate();
		return cleaningConsumptionPerMonth;
	}

	/**
	 * Gets cleaning concentrate consumption per day.
	 *
	 * @return cleaning concentrate consumption per day.
	 */
	public BigDecimal getCleaningConcentrateConsumptionPerDay() {
		calculate();
		return cleaningConcentrateConsumptionPerDay;
	}

	/**
	 * Gets cleaning concentrate consumption per year.
	 *
	 * @return cleaning concentrate consumption per year.
	 */
	public BigDecimal getCleaningConcentrateConsumptionPerYear() {
		calculate();
		return cleaningConcentrateConsumptionPerYear;
	}

	/**
	 * Gets cleaning concentrate consumption per month.
	 *
	 * @return cleaning concentrate consumption per month.
	 */
	public BigDecimal getCleaningConcentrateConsumptionPerMonth() {
		calculate();
		return cleaningConcentrateConsumptionPerMonth;
	}

	/**
	 * Resets calculation results.
	 */
	private void resetResults() {
		cleaningSessionsCountPerMonth = ZERO;
		cleaningSessionsCountPerYear = ZERO;
		cleaningConsumptionPerDay = ZERO;
		cleaningConsumptionPerMonth = ZERO;
		cleaningConsumptionPerYear = ZERO;
		cleaningConcentrateConsumptionPerDay = ZERO;
		cleaningConcentrateConsumptionPerMonth = ZERO;
		cleaningConcentrateConsumptionPerYear = ZERO;
	}
}
