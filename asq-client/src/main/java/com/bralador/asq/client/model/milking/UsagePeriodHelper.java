/*
 * Splits a contract into usage windows that repeat the same calendar span each year, optionally
 * cuts them around downtime periods, and measures the longest total usage. The Builder fixes the
 * contract and usage bounds and takes the optional first-delivery, first-year-only and downtime
 * settings. build() then computes the windows per year, then cuts them against downtime.
 * getLongestUsagePeriod adds up intervals that share an order number.
 */
package com.bralador.asq.client.model.milking;

import com.bralador.asq.client.model.milking.seasonal.SeasonalMilkingPeriod;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsagePeriodHelper {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(UsagePeriodHelper.class);

    private final LocalDateTime contractStart;

    private final LocalDateTime contractEnd;

    private final LocalDateTime usageStart;

    private final LocalDateTime usageEnd;

    /**
     * True when the usage span ends in a later calendar year than it starts, e.g. November to
     * March; each year's window then ends in the following year.
     */
    private final boolean usageOverYearChange;

    private LocalDateTime firstDelivery;

    private boolean firstYearOnly;

    private List<SeasonalMilkingPeriod> downtimePeriods;

    private List<DeliveryInterval<LocalDateTime>> usageIntervals = new ArrayList<>();

    private UsagePeriodHelper(LocalDateTime contractStart, LocalDateTime contractEnd, LocalDateTime usageStart,
            LocalDateTime usageEnd) {
        this.contractStart = contractStart;
        this.contractEnd = contractEnd;
        this.usageStart = usageStart;
        this.usageEnd = usageEnd;
        this.usageOverYearChange = (usageEnd.getYear() > usageStart.getYear());
    }

    private void calculatePeriods() {
        int year = contractStart.getYear();
        boolean firstYear = true;
        int orderNumber = 1;
        // Builds one candidate window per calendar year, from the contract start's year through
        // its end's year; withYear moves 29 February to the 28th in non-leap years.
        for ( ; year <= contractEnd.getYear() ; ++year) {
            LocalDateTime initialDelivery = null;
            LocalDateTime intervalStart = usageStart.withYear(year);
            LocalDateTime intervalEnd = usageEnd.withYear(usageOverYearChange ? year+1: year);
            // Skips years whose window ends before the contract start.
            if (intervalEnd.isBefore(contractStart)) {
                continue;
            }
            // With firstYearOnly, only the first window kept past the contract-start check gets
            // firstDelivery, unchanged; otherwise each window gets firstDelivery moved to that
            // window's year.
            if (firstYearOnly) {
                if (firstYear) {
                    if (firstDelivery != null) {
                        initialDelivery = firstDelivery;
                    }
                    firstYear = false;
                }
            } else {
                if (firstDelivery != null) {
                    initialDelivery = firstDelivery.withYear(year);
                }
            }
            // Only the end is clipped to the contract; the start keeps its calendar date even if
            // it falls before contractStart.
            if (intervalEnd.isAfter(contractEnd)) {
                intervalEnd = contractEnd;
            }
            // A window starting at or after the contract end is dropped and uses no order number;
            // a contract from March to June two years later, with usage November to March, yields
            // windows 1 and 2 only.
            if(intervalStart.isBefore(contractEnd)) {
                usageIntervals.add(new DeliveryInterval<>(initialDelivery, intervalStart, intervalEnd, orderNumber));
                orderNumber++;
            }
        }
        usageIntervals.forEach(item -> LOGGER.debug(item.toString()));
    }

    private void reCalculatePeriodsWithDowntime() {
        List<DeliveryInterval<LocalDateTime>> usageIntervalsWithDowntime = new ArrayList<>();

        for (DeliveryInterval<LocalDateTime> usageInterval : usageIntervals) {
            boolean overlapsWithDowntime = false;
            // Each downtime is tested against the original interval, so every piece is cut from
            // the full interval. A start inside the interval yields a part ending at midnight on
            // the day before; an end inside yields a part starting at midnight on the day after.
            for (SeasonalMilkingPeriod downtimePeriod : downtimePeriods) {
                if(TemporalUtils.isBetweenDates(
                        downtimePeriod.getStart(), 
                        usageInterval.getIntervalStart().toLocalDate(), 
                        usageInterval.getIntervalEnd().toLocalDate(), 
                        false, false)) {
                    DeliveryInterval<LocalDateTime> interval = usageInterval.copyWithNewEndDate(
                            downtimePeriod.getStart().atStartOfDay().minusDays(1));
                    usageIntervalsWithDowntime.add(interval);
                    overlapsWithDowntime = true;
                }
                if (TemporalUtils.isBetweenDates(
                        downtimePeriod.getEnd(), 
                        usageInterval.getIntervalStart().toLocalDate(), 
                        usageInterval.getIntervalEnd().toLocalDate(), 
                        false, false)) {
                    DeliveryInterval<LocalDateTime> interval = usageInterval.copyWithNewStartDate(
                            downtimePeriod.getEnd().atStartOfDay().plusDays(1));
                    usageIntervalsWithDowntime.add(interval);
                    overlapsWithDowntime = true;
                }
            }
            // A downtime that starts before and ends after the interval matches neither test, so
            // that interval is kept whole.
            if (!overlapsWithDowntime) {
                usageIntervalsWithDowntime.add(usageInterval);
            }
        }
        usageIntervals = usageIntervalsWithDowntime;
        usageIntervals.forEach(item -> LOGGER.debug(item.toString()));
    }

    public List<DeliveryInterval<LocalDateTime>> getUsageIntervals() {
        return usageIntervals;
    }

    /**
     * Sums day lengths per order number and returns the largest sum, or 0 when there are no
     * intervals; pieces of 40 and 60 days in window 1 and 90 days in window 2 give 100.
     */
    public int getLongestUsagePeriod() {
        int longestPeriodLenght = 0;
        Map<Integer, Integer> map = new HashMap<>();
        for (DeliveryInterval<LocalDateTime> usageInterval : usageIntervals) {
            int orderNumber = usageInterval.getOrderNumber();
            int length;
            if (map.containsKey(orderNumber)) {
                length = map.get(orderNumber).intValue() + usageInterval.getLenghtInDays();
            } else {
                length = usageInterval.getLenghtInDays();
            }
            map.put(orderNumber, length);
        }
        for (Integer value : map.values()) {
            if (value.intValue() > longestPeriodLenght) {
                longestPeriodLenght = value.intValue();
            }
        }
        
        return longestPeriodLenght;
    }

    public static class Builder {
        private final UsagePeriodHelper helper;

        private Builder(LocalDateTime contractStart, LocalDateTime contractEnd, LocalDateTime usageStart, LocalDateTime usageEnd) {
            helper = new UsagePeriodHelper(contractStart, contractEnd, usageStart, usageEnd);
        }

        public static Builder createUsagePeriodHelper(LocalDateTime contractStart, LocalDateTime contractEnd, LocalDateTime usageStart, LocalDateTime usageEnd) {
            return new Builder(contractStart, contractEnd, usageStart, usageEnd);
        }

        /**
         * Places the span in the contract start's year, from the first of usageStartMonth to the
         * first of the month after usageEndMonth. With a May start and months 11 and 2, the end
         * falls before the start and moves a year, giving November 1 to March 1. A span ending
         * before the contract start, such as months 1 to 3, moves a whole year later.
         */
        public static Builder createUsagePeriodHelper(LocalDateTime contractStart, LocalDateTime contractEnd, int usageStartMonth, int usageEndMonth) {
            LocalDateTime startUsageDateTime = contractStart.withMonth(usageStartMonth).withDayOfMonth(1).truncatedTo(ChronoUnit.DAYS);
            LocalDateTime endUsageDateTime = contractStart.withMonth(usageEndMonth).withDayOfMonth(1).plusMonths(1).truncatedTo(ChronoUnit.DAYS);
            if (endUsageDateTime.isBefore(startUsageDateTime)) {
                endUsageDateTime = endUsageDateTime.plusYears(1);
            }
            if (endUsageDateTime.isBefore(contractStart)) {
                startUsageDateTime = startUsageDateTime.plusYears(1);
                endUsageDateTime = endUsageDateTime.plusYears(1);
            }
            return new Builder(contractStart, contractEnd, startUsageDateTime, endUsageDateTime);
        }

        public Builder withFirstDelivery(LocalDateTime firstDelivery) {
            this.helper.firstDelivery = firstDelivery;
            return this;
        }
        
        public Builder withFirstYearOnly(boolean firstYearOnly) {
            this.helper.firstYearOnly = firstYearOnly;
            return this;
        }

        public Builder withDowntimePeriods(List<SeasonalMilkingPeriod> downtimePeriods) {
            this.helper.downtimePeriods = downtimePeriods;
            return this;
        }

        /**
         * Downtime splitting must follow calculatePeriods because it works on the windows that
         * step produced; a second build call would append the windows again, so call it once per
         * builder.
         */
        public UsagePeriodHelper build() {
            this.helper.calculatePeriods();

            if (!CollectionUtils.isEmpty(this.helper.downtimePeriods)) {
                this.helper.reCalculatePeriodsWithDowntime();
            }

            return this.helper;
        }

    }

}
