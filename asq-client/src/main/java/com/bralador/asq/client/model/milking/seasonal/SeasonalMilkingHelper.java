package com.bralador.asq.client.model.milking.seasonal;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Tube;
import com.bralador.asq.utils.ObjectUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.Month;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeasonalMilkingHelper {

	private static final Logger LOGGER = LoggerFactory.getLogger(SeasonalMilkingHelper.class);

	private final LocalDate contractFrom;
	private final LocalDate contractTo;
	private final List<SeasonalMilkingPeriod> periods = new ArrayList<>();
	private final List<LocalDate> deliveryDates = new ArrayList<>();
	private final List<LocalDate> exportDeliveryDates = new ArrayList<>();
	private final List<Integer> contractYears = new ArrayList<>();

	private LocalDate quotationFirstDelivery;
	private LocalDate consumableFirstDelivery;
	private LocalDate downtimeFrom;
	private LocalDate downtimeTo;
	private LocalDate downtimeConsumableDelivery;
	private Integer deliveryInterval;

	/**
	 * Only the builder creates instances, and every calculation runs once inside build().
	 */
	private SeasonalMilkingHelper(LocalDate contractFrom, LocalDate contractTo) {
		this.contractFrom = contractFrom;
		this.contractTo = contractTo;
	}

	/**
	 * Merge the given periods into a new list
	 *
	 * @param periodsToMerge the periods to merge
	 *
	 * @return the new list of merged periods
	 */
	public static List<SeasonalMilkingPeriod> mergePeriods(List<SeasonalMilkingPeriod> periodsToMerge) {
		// The input must be sorted by start, because only consecutive periods are compared. Joined
		// periods are merged into the earlier input object itself, so the input's periods are
		// changed. An empty input gives an empty list.
		List<SeasonalMilkingPeriod> result = new ArrayList<>();

		SeasonalMilkingPeriod previousPeriod = null;
		Iterator<SeasonalMilkingPeriod> iterator = periodsToMerge.iterator();
		while (iterator.hasNext()) {
			SeasonalMilkingPeriod period = iterator.next();
			if (previousPeriod == null) {
				result.add(period);
				previousPeriod = period;
			} else {
				if ((period.isActive() == previousPeriod.isActive())
						&& TemporalUtils.daysBetween(previousPeriod.getEnd(), period.getStart(), true) == 1) {
					previousPeriod.merge(period);
				} else {
					result.add(period);
					previousPeriod = period;
				}
			}
		}

		return result;
	}

	/**
	 * Calculate the downtime delivery frequency; for tubes it is derived from the milkings number divided by 12,
	 * for all other consumables it is 1
	 *
	 * @param asset          the asset to calculate the delivery frequency for
	 * @param consumableType the consumable type
	 * @return the downtime delivery frequency
	 */
	public static int calculateDowntimeDeliveryFrequency(AssetModel asset, ConsumableType consumableType) {
		int result;

		ConsumableTypeEnum consumableTypeEnum = ConsumableTypeEnum.getEnum(consumableType);
		// A null enum here throws NullPointerException on the switch.
		switch (consumableTypeEnum) {
			case MILK_TUBE:
			case SHORT_PULSE_TUBE:
			case ADDITIONAL_TUBE:
			case TWIN_PULSE_TUBE:
				BigDecimal deliveryInterval;
				if (asset.getRequestedMilkingsNumber() != null && asset.getRequestedMilkingsNumber() > 0) {
					// Override the default delivery frequency for tubes using the requested milkings number of the asset
					deliveryInterval = BigDecimal.valueOf(asset.getRequestedMilkingsNumber());
				} else {
					// Use the maximum interval of the tube as default delivery frequency
					ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
					Tube tube = consumableService.getTubeForConsumable(asset.getConsumable());
					deliveryInterval = BigDecimal.valueOf(tube.getTubeMaxInterval());
				}
				// The interval is divided by 12 and rounded up. Example: 30 gives 2.5, which
				// becomes 3; 12 gives 1.
				result = deliveryInterval
						.divide(BigDecimal.valueOf(12), MathContext.DECIMAL64)
						.setScale(0, RoundingMode.UP)
						.intValueExact();
				break;
			default:
				result = 1;
				break;
		}

		return result;
	}

	/**
	 * Requires downtimeFrom and downtimeTo to be set; the loop reads both without null checks.
	 */
	private void calculatePeriods() {
		if (deliveryInterval == null) {
			deliveryInterval = 1;
		}

		LocalDate contractStart = getContractStart();

		// Only months are compared: Nov-Feb wraps the year end, so each year's downtime runs from
		// November to February of the next year. A same-month range is never treated as wrapping.
		boolean incrementDowntimeToYear = downtimeFrom.getMonthValue() > downtimeTo.getMonthValue();
		for (int currentYear = contractStart.getYear(); currentYear <= contractTo.getYear(); currentYear++) {
			contractYears.add(currentYear);

			// downtime period for the currently evaluated year
			LocalDate adjustedDowntimeFrom = downtimeFrom.withYear(currentYear);
			LocalDate adjustedDowntimeTo = downtimeTo.withYear(incrementDowntimeToYear ? currentYear + 1 : currentYear);

			LocalDate periodStart = adjustedDowntimeFrom.isBefore(contractStart) ? contractStart : adjustedDowntimeFrom;
			// A downtime that starts after contractTo gets an end before its start; the length
			// check below drops it.
			LocalDate periodEnd = adjustedDowntimeTo.isAfter(contractTo) ? contractTo : adjustedDowntimeTo;

			SeasonalMilkingPeriod seasonalPeriod = new SeasonalMilkingPeriod(periodStart, periodEnd, false);
			if (seasonalPeriod.getLenghtInDays() > 0) {
				periods.add(seasonalPeriod);
			}

			// milking period start
			LocalDate yearStart = incrementDowntimeToYear
					? downtimeTo.withYear(currentYear).plusDays(1)
					: LocalDate.of(currentYear, Month.JANUARY, 01);
			// milking period end
			LocalDate yearEnd = LocalDate.of(currentYear, Month.DECEMBER, 31);

			periodStart = yearStart.isBefore(contractStart) ? contractStart : yearStart;
			// Skipped when the year's milking start already lies inside this year's downtime,
			// leaving no milking before it.
			if (!TemporalUtils.isBetweenDates(periodStart, adjustedDowntimeFrom, adjustedDowntimeTo, true, true)) {
				periodEnd = adjustedDowntimeFrom.isAfter(contractTo) ? contractTo : adjustedDowntimeFrom.minusDays(1);

				seasonalPeriod = new SeasonalMilkingPeriod(periodStart, periodEnd, true);
				if (seasonalPeriod.getLenghtInDays() > 0) {
					periods.add(seasonalPeriod);
				}
			}

			periodEnd = yearEnd.isAfter(contractTo) ? contractTo : yearEnd;
			// Skipped when the year end falls inside the downtime, as with a wrapping downtime, so
			// no milking follows it.
			if (!TemporalUtils.isBetweenDates(periodEnd, adjustedDowntimeFrom, adjustedDowntimeTo, true, true)) {
				periodStart = adjustedDowntimeTo.isBefore(contractStart) ? contractStart : adjustedDowntimeTo.plusDays(1L);

				seasonalPeriod = new SeasonalMilkingPeriod(periodStart, periodEnd, true);
				if (seasonalPeriod.getLenghtInDays() > 0) {
					periods.add(seasonalPeriod);
				}
			}
		}

		// Sorting must come before merging, because merging only joins neighbouring periods. The
		// per-year pieces end on Dec 31 and start on Jan 1, so they are merged into continuous
		// periods.
		Collections.sort(periods);
		List<SeasonalMilkingPeriod> mergedPeriods = mergePeriods();
		periods.clear();
		periods.addAll(mergedPeriods);

		periods.forEach(item -> LOGGER.debug(item.toString()));
	}

	private LocalDate getFirstDeliveryDate() {
		LocalDate firstDelivery;

		// Uses the later of the two first-delivery dates, or whichever one is set. Null when
		// neither is set.
		if (ObjectUtils.allAreNull(quotationFirstDelivery, consumableFirstDelivery)) {
			firstDelivery = null;
		} else {
			if (quotationFirstDelivery != null && consumableFirstDelivery != null) {
				firstDelivery = TemporalUtils.latestDate(quotationFirstDelivery, consumableFirstDelivery);
			} else {
				firstDelivery = consumableFirstDelivery == null ? quotationFirstDelivery : consumableFirstDelivery;
			}
		}

		return firstDelivery;
	}

	/**
	 * Periods never start before the first delivery. Example: contract from Jan 1 with first
	 * delivery Mar 15 gives Mar 15.
	 */
	private LocalDate getContractStart() {
		LocalDate firstDelivery = getFirstDeliveryDate();
		return firstDelivery == null ? contractFrom : TemporalUtils.latestDate(firstDelivery, contractFrom);
	}

	/**
	 * Merge the current period into a new list
	 *
	 * @return the new list of periods
	 */
	private List<SeasonalMilkingPeriod> mergePeriods() {
		return mergePeriods(periods);
	}

	/**
	 * Dates are normalised to the 1st of the month. The interval count restarts at the start month
	 * of each active period. The interval must be at least 1, otherwise the loop never advances.
	 */
	private void calculateDeliveryDates() {
		int interval = deliveryInterval == null ? 1 : deliveryInterval;
		List<SeasonalMilkingPeriod> activePeriods = getPeriods(true);
		for (SeasonalMilkingPeriod activePeriod : activePeriods) {
			LocalDate startMonth = activePeriod.getStart().withDayOfMonth(1);
			LocalDate endMonth = activePeriod.getEnd().withDayOfMonth(1);
			for (LocalDate currentMonth = startMonth; currentMonth.isBefore(endMonth)
					|| currentMonth.isEqual(endMonth); currentMonth = currentMonth.plusMonths(interval)) {
				deliveryDates.add(currentMonth);
			}
		}

		if (downtimeConsumableDelivery != null) {
			for (Integer year : contractYears) {
				// Downtime deliveries are checked against contractFrom, not the delivery-adjusted
				// start. Existing months are not added twice.
				LocalDate monthStart = downtimeConsumableDelivery.withDayOfMonth(1).withYear(year);
				if ((monthStart.isAfter(contractFrom) || monthStart.isEqual(contractFrom))
						&& (monthStart.isBefore(contractTo) || monthStart.isEqual(contractTo))
						&& !deliveryDates.contains(monthStart)) {
					deliveryDates.add(monthStart);
				}
			}
			Collections.sort(deliveryDates);
		}
	}

	/**
	 * Keeps the actual day of month. The loop stops, rather than skips, at the first date outside
	 * the contract or already listed, so a duplicate ends that period's series.
	 */
	private void calculateExportDeliveryDates() {
		int interval = deliveryInterval == null ? 1 : deliveryInterval;
		List<SeasonalMilkingPeriod> activePeriods = getPeriods(true);
		for (SeasonalMilkingPeriod activePeriod : activePeriods) {
			LocalDate startMonth = activePeriod.getStart();
			LocalDate endMonth = activePeriod.getEnd();
			for (LocalDate currentMonth = startMonth; (currentMonth.isBefore(endMonth)
						|| currentMonth.isEqual(endMonth))
					&& (currentMonth.isAfter(contractFrom) || currentMonth.isEqual(contractFrom))
					&& (currentMonth.isBefore(contractTo) || currentMonth.isEqual(contractTo))
					&& !exportDeliveryDates.contains(currentMonth);
					currentMonth = currentMonth.plusMonths(interval)) {
				exportDeliveryDates.add(currentMonth);
			}
		}

		if (downtimeConsumableDelivery != null) {
			for (Integer year : contractYears) {
				// withYear turns Feb 29 into Feb 28 in non-leap years.
				LocalDate currentYearDowntimeDelivery = downtimeConsumableDelivery.withYear(year);
				if ((currentYearDowntimeDelivery.isAfter(contractFrom) || currentYearDowntimeDelivery.isEqual(contractFrom))
						&& (currentYearDowntimeDelivery.isBefore(contractTo) || currentYearDowntimeDelivery.isEqual(contractTo))
						&& !exportDeliveryDates.contains(currentYearDowntimeDelivery)) {
					exportDeliveryDates.add(currentYearDowntimeDelivery);
				}
			}
			Collections.sort(exportDeliveryDates);
		}
	}

	/**
	 * Get the list of the seasonal period filtered by active property
	 *
	 * @param active the active type to filter by
	 *
	 * @return the list of seasonal periods
	 */
	public List<SeasonalMilkingPeriod> getPeriods(boolean active) {
		List<SeasonalMilkingPeriod> result = new ArrayList<>();
		for (SeasonalMilkingPeriod period : periods) {
			if (period.isActive() == active) {
				result.add(period);
			}
		}

		return result;
	}

	/**
	 * Get the total period length in hours filtered by active property
	 *
	 * @param active the active type to filter by
	 *
	 * @return the total length in hours
	 */
	public int getTotalPeriodLenghInHours(boolean active) {
		int result = 0;
		for (SeasonalMilkingPeriod period : periods) {
			if (period.isActive() == active) {
				result += period.getLenghtInHours();
			}
		}

		return result;
	}

	/**
	 * Get the total period length in days filtered by active property
	 *
	 * @param active the active type to filter by
	 *
	 * @return the total length in days
	 */
	public int getTotalPeriodLenghInDays(boolean active) {
		int result = 0;
		for (SeasonalMilkingPeriod period : periods) {
			if (period.isActive() == active) {
				result += period.getLenghtInDays();
			}
		}

		return result;
	}

	/**
	 * Get the total period length in weeks filtered by active property
	 *
	 * @param active the active type to filter by
	 *
	 * @return the total length in weeks
	 */
	public int getTotalPeriodLenghInWeeks(boolean active) {
		int result = 0;
		for (SeasonalMilkingPeriod period : periods) {
			if (period.isActive() == active) {
				result += period.getLenghtInWeeks();
			}
		}

		return result;
	}

	/**
	 * Get the total period length in months filtered by active property
	 *
	 * @param active the active type to filter by
	 *
	 * @return the total length in months
	 */
	public int getTotalPeriodLenghInMonths(boolean active) {
		int result = 0;
		for (SeasonalMilkingPeriod period : periods) {
			if (period.isActive() == active) {
				result += period.getLenghtInMonths();
			}
		}

		return result;
	}

	/**
	 * Calculates the highest downtime period length in days
	 *
	 * @return the highest downtime period length in days
	 */
	public int getDowntimePeriodLengthInDays() {
		// The longest single downtime, not the sum. Returns 0 when there is no downtime.
		int result = 0;
		for (SeasonalMilkingPeriod period : periods) {
			if (!period.isActive() && period.getLenghtInDays() > result) {
				result = period.getLenghtInDays();
			}
		}
		return result;
	}

	/**
	 * Get the seasonal consumable merged calendar delivery dates at the first of each month
	 *
	 * @return the list of seasonal consumable merged calendar delivery dates at the first of each month
	 */
	public List<LocalDate> getDeliveryDates() {
		// The internal list is returned, so changes by the caller affect this helper.
		return deliveryDates;
	}

	/**
	 * Get the seasonal consumable merged delivery dates within the contract period, keeping their day of month
	 *
	 * @return the list of seasonal consumable merged delivery dates within the contract period
	 */
	public List<LocalDate> getExportDeliveryDates() {
		return exportDeliveryDates;
	}

	/**
	 * Get the downtime period count from the first delivery of the consumable
	 *
	 * @return the downtime period count from the first delivery
	 */
	public int getDowntimePeriodCountAfterFirstDelivery() {
		int result = 0;
		LocalDate contractStart = getContractStart();
		for (SeasonalMilkingPeriod period : periods) {
			// Strictly after: a downtime clamped to begin exactly on the contract start is not
			// counted.
			if (!period.isActive() && period.getStart().isAfter(contractStart)) {
				result++;
			}
		}
		return result;
	}

	/**
	 * A builder class for {@link SeasonalMilkingHelper} objects
	 */
	public static class Builder {

		private final SeasonalMilkingHelper helper;

		private Builder(LocalDate contractFrom, LocalDate contractTo) {
			helper = new SeasonalMilkingHelper(contractFrom, contractTo);
		}

		/**
		 * Create a new builder for seasonal milking period business case
		 *
		 * @param contractFrom the contract validity period start
		 * @param contractTo the contract validity period end
		 *
		 * @return the builder instance
		 */
		public static Builder createSeasonalMilkingHelperForPeriod(LocalDate contractFrom, LocalDate contractTo) {
			return new Builder(contractFrom, contractTo);
		}

		/**
		 * Add the quotation first delivery date reference
		 *
		 * @param quotationFirstDelivery the quotation first delivery date reference
		 *
		 * @return the builder instance
		 */
		public Builder withQuotationFirstDelivery(LocalDate quotationFirstDelivery) {
			helper.quotationFirstDelivery = quotationFirstDelivery;
			return this;
		}

		/**
		 * Add the consumable first delivery date reference
		 *
		 * @param consumableFirstDelivery the consumable first delivery date reference
		 *
		 * @return the builder instance
		 */
		public Builder withConsumableFirstDelivery(LocalDate consumableFirstDelivery) {
			helper.consumableFirstDelivery = consumableFirstDelivery;
			return this;
		}

		/**
		 * Add the downtime period reference
		 *
		 * @param downtimeFrom the downtime period reference beginning
		 * @param downtimeTo the downtime period reference end
		 *
		 * @return the builder instance
		 */
		public Builder withDowntimePeriod(LocalDate downtimeFrom, LocalDate downtimeTo) {
			helper.downtimeFrom = downtimeFrom;
			helper.downtimeTo = downtimeTo;
			return this;
		}

		/**
		 * Add the downtime consumable delivery reference
		 *
		 * @param downtimeConsumableDelivery the downtime consumable delivery reference
		 *
		 * @return the builder instance
		 */
		public Builder withDowntimeConsumableDelivery(LocalDate downtimeConsumableDelivery) {
			helper.downtimeConsumableDelivery = downtimeConsumableDelivery;
			return this;
		}

		/**
		 * Add the delivery interval reference
		 *
		 * @param deliveryInterval the delivery interval reference
		 *
		 * @return the builder instance
		 */
		public Builder withDeliveryInterval(Integer deliveryInterval) {
			helper.deliveryInterval = deliveryInterval;
			return this;
		}

		/**
		 * Constructs the {@link SeasonalMilkingHelper} calculating all the available seasonal milking periods
		 *
		 * @return the seasonal milking period business case helper
		 */
		public SeasonalMilkingHelper build() {
			// Periods must be calculated first, because both delivery calculations read the active
			// periods and contractYears.
			helper.calculatePeriods();
			helper.calculateDeliveryDates();
			helper.calculateExportDeliveryDates();
			return helper;
		}
	}
}
