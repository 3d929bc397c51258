/*
 * Works out cleaning-detergent figures for a milking quotation: sessions, and diluted and
 * concentrate consumption, per day, month and year. Each getter calls the inherited calculate()
 * before returning a field. doCalculate resets all nine results to zero, then fills them from the
 * cleaning context and a days-per-year count. That count is 365 days, minus the downtime length
 * when the quotation uses seasonal milking. A month is a flat 30 times the daily figure, and
 * results whose inputs are missing stay at zero.
 */
package com.bralador.asq.client.model.milking;

import com.bralador.asq.client.model.CleaningCalculationContext;
import com.bralador.asq.client.model.CleaningCalculator;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.milking.seasonal.SeasonalMilkingHelper;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MilkingCleaningCalculator extends CleaningCalculator {

	private static final long serialVersionUID = 3762073550325755378L;

	/**
	 * Results are held as fields so each getter can return the value left by the latest
	 * calculation; all start at zero and are reset to zero.
	 */
	private BigDecimal cleaningSessionsCountPerDay = BigDecimal.ZERO;
	private BigDecimal cleaningSessionsCountPerMonth = BigDecimal.ZERO;
	private BigDecimal cleaningSessionsCountPerYear = BigDecimal.ZERO;
	private BigDecimal cleaningConsumptionPerDay = BigDecimal.ZERO;
	private BigDecimal cleaningConcentrateConsumptionPerDay = BigDecimal.ZERO;
	private BigDecimal cleaningConsumptionPerMonth = BigDecimal.ZERO;
	private BigDecimal cleaningConcentrateConsumptionPerMonth = BigDecimal.ZERO;
	private BigDecimal cleaningConsumptionPerYear = BigDecimal.ZERO;
	private BigDecimal cleaningConcentrateConsumptionPerYear = BigDecimal.ZERO;

	public MilkingCleaningCalculator(QuotationModel quotation) {
		super(quotation);
	}

	@Override
	public CleaningCalculationContext getContext() {
		// Assumes the inherited context is a CleaningCalculationContext; any other type makes this
		// cast throw ClassCastException.
		return (CleaningCalculationContext) context;
	}

	@Override
	protected void doCalculate() {
		CleaningCalculationContext cleaningContext = getContext();
		
		// Clearing first means a run with missing inputs leaves zeros rather than figures from an
		// earlier run.
		resetResults();
		
		Integer sessionsPerDay = cleaningContext.getSessionsCount();
		Integer checkedCycleCount = cleaningContext.getCheckCycleCount();
		Integer cyclesCount = cleaningContext.getTotalCycleCount();
		BigDecimal volume = cleaningContext.getCleaningVolume();
		BigDecimal dosage = cleaningContext.getDosageSum();
		QuotationDetergent detergent = cleaningContext.getDetergent();
		
		// Computed before the null checks below, so it runs even when nothing else can be
		// calculated; in seasonal mode it reads the detergent's first delivery date.
		BigDecimal daysPerYear = calculateDaysPerYear(detergent);

		// The cycle count must be non-zero because it is the divisor; e.g. 2 checked cycles of 6,
		// with 3 sessions a day, give 2 × 3 / 6 = 1 cleaning session a day.
		if (sessionsPerDay != null && checkedCycleCount != null && cyclesCount != null && cyclesCount != 0) {
			cleaningSessionsCountPerDay = BigDecimal.valueOf(checkedCycleCount)
					.multiply(BigDecimal.valueOf(sessionsPerDay), MathContext.DECIMAL64)
					.divide(BigDecimal.valueOf(cyclesCount), MathContext.DECIMAL64);

			// Yearly sessions are rounded up to a whole number, so 365 days × 1.1 sessions = 401.5
			// becomes 402; the daily value keeps its fraction.
			cleaningSessionsCountPerYear = daysPerYear.multiply(cleaningSessionsCountPerDay, MathContext.DECIMAL64).setScale(0,
					RoundingMode.UP);
		}

		final BigDecimal percent = BigDecimal.valueOf(100);
		// Dosage is treated as a percentage, hence the factor of 100: 2 sessions × 50 volume × 0.5
		// dosage / (100 × 4 cycles) = 0.125 per day.
		if (sessionsPerDay != null && volume != null && dosage != null && cyclesCount != null && cyclesCount != 0) {
			BigDecimal perYearDivisor = percent.multiply(BigDecimal.valueOf(cyclesCount), MathContext.DECIMAL64);

			cleaningConsumptionPerDay = BigDecimal.valueOf(sessionsPerDay).multiply(volume, MathContext.DECIMAL64)
					.multiply(dosage, MathContext.DECIMAL64).divide(perYearDivisor, MathContext.DECIMAL64);

			cleaningConcentrateConsumptionPerDay = consumptionToConcentrateConsumption(cleaningConsumptionPerDay, detergent);

			// Uses the same formula as the daily figure scaled by daysPerYear, computed from the
			// raw inputs rather than from the daily result.
			cleaningConsumptionPerYear = daysPerYear.multiply(BigDecimal.valueOf(sessionsPerDay), MathContext.DECIMAL64)
					.multiply(volume, MathContext.DECIMAL64).multiply(dosage, MathContext.DECIMAL64).divide(perYearDivisor,
							MathContext.DECIMAL64);

			cleaningConcentrateConsumptionPerYear = consumptionToConcentrateConsumption(cleaningConsumptionPerYear, detergent);

		}

		// Runs even when both branches above were skipped, so the monthly figures then come out as
		// zero; sessions per month are rounded up like the yearly count.
		cleaningSessionsCountPerMonth = cleaningSessionsCountPerDay.multiply(BigDecimal.valueOf(30), MathContext.DECIMAL64)
				.setScale(0, RoundingMode.UP);
		cleaningConsumptionPerMonth = cleaningConsumptionPerDay.multiply(BigDecimal.valueOf(30), MathContext.DECIMAL64);
		cleaningConcentrateConsumptionPerMonth = consumptionToConcentrateConsumption(cleaningConsumptionPerMonth, detergent);

		log.debug("cleaningSessionsCountPerDay = {}", cleaningSessionsCountPerDay);
		log.debug("cleaningSessionsCountPerYear = {}", cleaningSessionsCountPerYear);
		log.debug("cleaningConsumptionPerDay = {}", cleaningConsumptionPerDay);
		log.debug("cleaningConcentrateConsumptionPerDay = {}", cleaningConcentrateConsumptionPerDay);
		log.debug("cleaningConsumptionPerMonth = {}", cleaningConsumptionPerMonth);
		log.debug("cleaningConcentrateConsumptionPerMonth = {}", cleaningConcentrateConsumptionPerMonth);
		log.debug("cleaningConsumptionPerYear = {}", cleaningConsumptionPerYear);
		log.debug("cleaningConcentrateConsumptionPerYear = {}", cleaningConcentrateConsumptionPerYear);


	}

	public BigDecimal getCleaningSessionsCountPerMonth() {
		calculate();
		return cleaningSessionsCountPerMonth;
	}

	public BigDecimal getCleaningSessionsCountPerYear() {
		calculate();
		return cleaningSessionsCountPerYear;
	}

	public BigDecimal getCleaningConsumptionPerDay() {
		calculate();
		return cleaningConsumptionPerDay;
	}

	public BigDecimal getCleaningConsumptionPerMonth() {
		calculate();
		return cleaningConsumptionPerMonth;
	}

	public BigDecimal getCleaningConsumptionPerYear() {
		calculate();
		return cleaningConsumptionPerYear;
	}

	public BigDecimal getCleaningConcentrateConsumptionPerMonth() {
		calculate();
		return cleaningConcentrateConsumptionPerMonth;
	}
	
	public BigDecimal getCleaningConcentrateConsumptionPerYear() {
		calculate();
		return cleaningConcentrateConsumptionPerYear;
	}
	
	private void resetResults() {
		cleaningSessionsCountPerDay = BigDecimal.ZERO;
		cleaningSessionsCountPerMonth = BigDecimal.ZERO;
		cleaningSessionsCountPerYear = BigDecimal.ZERO;
		cleaningConsumptionPerDay = BigDecimal.ZERO;
		cleaningConsumptionPerMonth = BigDecimal.ZERO;
		cleaningConsumptionPerYear = BigDecimal.ZERO;
		cleaningConcentrateConsumptionPerDay = BigDecimal.ZERO;
		cleaningConcentrateConsumptionPerMonth = BigDecimal.ZERO;
		cleaningConcentrateConsumptionPerYear = BigDecimal.ZERO;
	}
	
	
	/**
	 * For a seasonal quotation, builds a SeasonalMilkingHelper from the contract, first-delivery
	 * and downtime dates and subtracts its downtime length from 365, e.g. 60 downtime days give
	 * 305; otherwise returns 365 whether or not the year is a leap year.
	 */
	private BigDecimal calculateDaysPerYear(QuotationDetergent detergent) {
		MilkingQuotation milkingQuotation = (MilkingQuotation)quotation;
		if (milkingQuotation.isSeasonalMilking()) {
			SeasonalMilkingHelper seasonalMilkingHelper = SeasonalMilkingHelper.Builder
					.createSeasonalMilkingHelperForPeriod(milkingQuotation.getContractStartDate(), milkingQuotation.getContractEndDate())
					.withQuotationFirstDelivery(milkingQuotation.getFirstDeliveryDate())
					.withConsumableFirstDelivery(TemporalUtils.asLocalDate(detergent.getFirstDeliveryDate()))
					.withDowntimePeriod(milkingQuotation.getDowntimeFromDate(), milkingQuotation.getDowntimeToDate())
					.withDowntimeConsumableDelivery(milkingQuotation.getDowntimeConsumableDeliveryDate())
					.build();
			return BigDecimal.valueOf(365).subtract(BigDecimal.valueOf(seasonalMilkingHelper.getDowntimePeriodLengthInDays()), MathContext.DECIMAL64);
		}
		
		return BigDecimal.valueOf(365);
	}

}
