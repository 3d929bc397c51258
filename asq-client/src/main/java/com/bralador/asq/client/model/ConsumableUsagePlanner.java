/*
 * Builds the dated schedule of cartridge usages for a milking quotation's contract. The contract
 * is split into milking periods, one for the whole contract or several around a seasonal downtime,
 * and each period is filled with usages spaced by the consumable's exchange interval. When
 * seasonal milking applies to a consumable that is not short shelf life, the gap left after one
 * period's last usage carries into the start of the next.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.client.model.milking.MilkingCalculator;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.model.milking.seasonal.SeasonalMilkingHelper;
import com.bralador.asq.client.model.milking.seasonal.SeasonalMilkingPeriod;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumableUsagePlanner {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConsumableUsagePlanner.class);

    private ConsumableUsagePlanner() {
    }

    public static List<ConsumableUsage> calculateCartridgeUsageSchedule(MilkingQuotation milkingQuotation,
            BigDecimal calculatedItemsPerUsage, ConsumableModel consumable,
            ChronoUnit intervalChronoUnit, boolean seasonalMilking) {
        MilkingCalculator milkingCalculator = milkingQuotation.getMilkingCalculator();
        LocalDate contractStartDate = milkingCalculator.getContractStartDate();
        LocalDate contractEndDate = milkingCalculator.getContractEndDate();

        List<SeasonalMilkingPeriod> periods = getMilkingPeriods(seasonalMilking, contractStartDate, contractEndDate, milkingQuotation);

        // Items per usage round up to whole packages: 2.3 becomes 3.
        int packagesPerDelivery = calculatedItemsPerUsage.setScale(0, RoundingMode.UP).intValue();
        boolean calculateOffsetAcrossDowntime = seasonalMilking && !milkingQuotation.isConsumableTypeShortShelfLife(consumable.getConsumableType());
        int intervalIncrement = consumable.getExchangeInterval();
        LocalDate consumableFirstDeliveryDate = consumable.getFirstDeliveryDate();

        // Stays zero unless offsets are carried, so later periods otherwise start exactly at their
        // own start.
        int offset = 0;
        LocalDateTime nextUsageDateTime = null;
        List<ConsumableUsage> usageList = new ArrayList<>();

        // Loop over each period (sub-season)
        for (SeasonalMilkingPeriod period : periods) {
            if (period.getStart() == null || period.getEnd() == null) {
                continue;
            }

            LocalDateTime periodStart = period.getStart().atStartOfDay();

            // The first delivery date (or the period start) is only used for the first period;
            // later periods start at their own start plus the offset carried over from the previous period
            nextUsageDateTime = nextUsageDateTime == null
                    ? (consumableFirstDeliveryDate != null ? consumableFirstDeliveryDate.atStartOfDay() : periodStart)
                    : periodStart.plus(offset, intervalChronoUnit);

            // A non-positive exchange interval yields a single usage at the first date and ends
            // the whole schedule, not just this period.
            if (intervalIncrement <= 0) {
                usageList.add(new ConsumableUsage(nextUsageDateTime, packagesPerDelivery, true));
                break;
            }

            LocalDateTime periodEnd = period.getEnd().atStartOfDay();

            // Steps forward by the interval while the date stays inside the period as
            // TemporalUtils.isBetweenDates judges it; the first date outside becomes the basis for
            // the offset.
            while (TemporalUtils.isBetweenDates(nextUsageDateTime, periodStart, periodEnd, true, true)) {
                usageList.add(new ConsumableUsage(nextUsageDateTime, packagesPerDelivery, true));
                nextUsageDateTime = nextUsageDateTime.plus(intervalIncrement, intervalChronoUnit);
            }

            if (calculateOffsetAcrossDowntime) {
                // Carry-over example: with days as the unit, if the next step would land 15 days
                // after the period's end, the offset is 15 and the next period's first usage is
                // its start plus 15 days. Math.toIntExact throws if the gap does not fit in an
                // int.
                offset = Math.toIntExact(intervalChronoUnit.between(periodEnd, nextUsageDateTime));
            }
        }

        usageList.forEach(item -> LOGGER.debug("calculateUsageSchedule() new usage: {}", item.toString()));

        return usageList;
    }

    /**
     * Seasonal milking asks SeasonalMilkingHelper for the periods between the contract dates,
     * shaped by the quotation's downtime range and downtime delivery date; otherwise one period
     * spans the whole contract.
     */
    private static List<SeasonalMilkingPeriod> getMilkingPeriods(boolean seasonalMilking, LocalDate contractStartDate,
            LocalDate contractEndDate, MilkingQuotation milkingQuotation) {
        List<SeasonalMilkingPeriod> periods;

        if (seasonalMilking) {
            periods = SeasonalMilkingHelper.Builder.createSeasonalMilkingHelperForPeriod(contractStartDate, contractEndDate)
                    .withDowntimePeriod(milkingQuotation.getDowntimeFromDate(), milkingQuotation.getDowntimeToDate())
                    .withDowntimeConsumableDelivery(milkingQuotation.getDowntimeConsumableDeliveryDate())
                    .build()
                    .getPeriods(true);
        } else {
            periods = Collections.singletonList(new SeasonalMilkingPeriod(contractStartDate, contractEndDate, true));
        }

        return periods;
    }

}
