/*
 * Builds the service-visit schedule for a milking quotation. Voluntary (VMS) quotations hand the
 * work to each VMS instance's own plan; other quotations lay out visits here. For the latter,
 * doCalculate reads the quotation parameters, marks every existing visit obsolete, keeps the
 * completed ones, and then walks forward up to the contract end. The walk starts from the agreed
 * first service date or from the last completed visit. Heavy-loaded plans step by days, with visit
 * types counted in hours that wrap at 8000. Other plans step by months, with types that wrap at
 * 48. Visits that fall in a seasonal downtime move to the downtime maintenance date.
 */
package com.bralador.asq.client.model.milking;

import com.bralador.asq.client.model.AbstractQuotationMaintenancePlan;
import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.seasonal.SeasonalMilkingHelper;
import com.bralador.asq.client.model.milking.seasonal.SeasonalMilkingPeriod;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Much of the state lives in inherited fields such as visits, currentVisitDate,
 * currentVisitFrequency and frequencyOfVisits. getQuotationParameters overwrites these and the
 * plan loops advance them. Running the calculation steps out of order would reuse stale values.
 */
public class MilkingMaintenancePlan extends AbstractQuotationMaintenancePlan {
    /**
     * Yearly operation hours from which the plan is heavy loaded.
     */
    public static final int HOURS_PER_YEAR_LIMIT = 2000;
    /**
     * Max hours to request first service hours.
     */
    public static final int MAX_HOURS_LIMIT = HOURS_PER_YEAR_LIMIT * 4;
    /**
     * Max service interval in months.
     */
    public static final int MAX_MONTHS_LIMIT = 48;
    private static final long serialVersionUID = -4130606226113320983L;
    private static final Logger LOGGER = LoggerFactory.getLogger(MilkingMaintenancePlan.class);
    // 365 days = 1 year
    private static final int RECOMMENDED_SERVICE_INTERVAL_LIMIT = 365;
    /**
     * This is the same object as the inherited quotation, cast once here. A quotation that is not
     * a MilkingQuotation fails in the constructor with ClassCastException.
     */
    private final MilkingQuotation milking;
    /**
     * Hours per day, zero until actualizeLengthOfOperationHoursDay runs. It drives isHeavyLoaded,
     * the recommended interval and the hour totals below.
     */
    private BigDecimal lengthOfOperationHoursDay;
    /**
     * Read straight from quotation parameters for VMS quotations, so it becomes null when the
     * parameter is absent; the pump and compressor getters then return null.
     */
    private BigDecimal lengthOfPumpRunningHoursDay;
    private BigDecimal lengthOfCompressorRunningHoursYear;
    /**
     * Null until actualizeDaysDuringSeasonalDowntime runs, so calculateDowntimeHours needs that
     * call first for seasonal quotations.
     */
    private BigDecimal daysDuringSeasonalDowntime;
    /**
     * Current service interval in days.
     */
    private int serviceIntervalInDays;
    /**
     * Snapshot of isHeavyLoaded() taken in getQuotationParameters. isUseMonthsInterval and
     * calculateNextVisitFrequencyInHours read this field rather than recomputing, so they reflect
     * the last calculation.
     */
    private boolean heavyLoaded;

    /**
     * Construct new milking maintenance plan.
     *
     * @param quotation base quotation
     */
    public MilkingMaintenancePlan(final QuotationModel quotation) {
        this.quotation = quotation;
        this.milking = (MilkingQuotation) quotation;
        // These start at zero so that the BigDecimal arithmetic and isHeavyLoaded have a value
        // before any actualize call.
        this.lengthOfOperationHoursDay = BigDecimal.ZERO;
        this.lengthOfPumpRunningHoursDay = BigDecimal.ZERO;
        this.lengthOfCompressorRunningHoursYear = BigDecimal.ZERO;
    }

    /**
     * Both early returns skip setting calculated. So for a non-voluntary quotation without a first
     * service date, initVisits retries doCalculate every time.
     */
    @Override
    protected void doCalculate() {
        // means it is a VMS
        if (milking.isVoluntary()) {
            calculateVmsMaintenancePlans();
            return;
        }

        LOGGER.debug("*** START CALCULATION OF MILKING MAINTENANCE PLAN ***");

        if (milking.getAgreedFirstServiceDate() == null) { //no first service date set so far, nothing to calculate
            return;
        }
        //load actual values at the start of calculation
        getQuotationParameters();
        // The helper is fetched only for seasonal quotations. isServiceDuringDowntime dereferences
        // it only when isSeasonalMilking is true, so the null is never used.
        final SeasonalMilkingHelper seasonalMilkingHelper;
        if (milking.isSeasonalMilking()) {
            seasonalMilkingHelper = milking.getSeasonalMilkingHelper();
        } else {
            seasonalMilkingHelper = null;
        }

        // Sorting before prepareVisits matters, because type differences are taken between
        // neighbours in list order.
        sortVisits();
        prepareVisits();
        if (heavyLoaded) {
            calculatePlanInHours(seasonalMilkingHelper);
        } else {
            calculatePlanInMonths(seasonalMilkingHelper);
        }
        // Obsolete flags are final by this point: unmatched old visits, and reused downtime visits
        // moved past the contract end, stay obsolete. The list is sorted again because new visits
        // were appended at its end.
        removeObsoleteVisits();
        sortVisits();
        calculated = true;
        LOGGER.debug("new visit's list size = {}", visits.size());
        LOGGER.debug("*** END CALCULATION OF MILKING MAINTENANCE PLAN ***");
    }

    /**
     * Reads the inputs in a fixed order: day interval, heavyLoaded, frequencyOfVisits, first visit
     * type, first service date. The day interval falls back to recommendedServiceInterval when the
     * parameter is absent or 0. heavyLoaded must come before frequencyOfVisits because it picks
     * the default unit: 2000 hours when heavy, 12 months otherwise.
     */
    private void getQuotationParameters() {
        final BigDecimal agreedField = quotation.getParameterValue("Param Agreed Service Interval every ... days");
        // intValue truncates, so an agreed value of 182.9 days becomes 182.
        final int selectedServiceInterval = agreedField == null ? 0 : agreedField.intValue();
        LOGGER.debug("Agreed service interval in days = {}", selectedServiceInterval);
        LOGGER.debug("Recommended service interval in days = {}", recommendedServiceInterval);
        serviceIntervalInDays = selectedServiceInterval == 0 ? recommendedServiceInterval : selectedServiceInterval;
        LOGGER.debug("Result service interval in days = {}", serviceIntervalInDays);
        final BigDecimal freqOfVisitsField = quotation.getParameterValue("Param Frequency Of Visits every ... hours");
        heavyLoaded = isHeavyLoaded();
        LOGGER.debug("isHeavyLoaded() = {}", heavyLoaded);
        if (heavyLoaded) {
            frequencyOfVisits = freqOfVisitsField == null ? HOURS_PER_YEAR_LIMIT : freqOfVisitsField.intValue();
        } else {
            frequencyOfVisits = freqOfVisitsField == null ? 12 : freqOfVisitsField.intValue();
        }
        LOGGER.debug("Frequency of visits = {}", frequencyOfVisits);

        final BigDecimal startCalculationField = quotation.getParameterValue("Param Agreed First Service Time");
        // The first visit type defaults to one step, e.g. 2000 for a heavy plan with no parameters
        // set.
        currentVisitFrequency = startCalculationField == null ? frequencyOfVisits : startCalculationField.intValue();
        LOGGER.debug("Agreed first service type = {}", currentVisitFrequency);

        currentVisitDate = quotation.getAgreedFirstServiceDate();
        LOGGER.debug("Agreed first service date = {}", currentVisitDate);
    }

    /**
     * Renumbers every existing visit with a running visitTime and marks it obsolete. It then keeps
     * completed visits and, when parameters changed, drops the rest. The plan loops later revive a
     * surviving visit only if its visitTime equals their running total.
     */
    private void prepareVisits() {
        LOGGER.debug("prepareVisits()");

        lastCompletedVisit = null;
        int totalVisitTime = getTotalVisitTime();

        // For month plans the base is converted from hours with truncation to whole thousands,
        // e.g. 5500 becomes 5 * 6 = 30.
        if (isUseMonthsInterval()) {
            totalVisitTime = convertVisitFrequencyFromHourToMonth(totalVisitTime);
        }

        // All existing visits are obsolete by default.
        for (int index = 0; index < visits.size(); index++) {
            VisitModel visit = visits.get(index);
            //all visits will be calculated again, the flag may be reset to non obsolete later after final check
            visit.setObsolete(true);
            // Each visit gets the total before its own step is added. With base T and types 12,
            // 24, 48 (no completed frequency), the times become T, T + 12 and T + 24.
            visit.setVisitTime(totalVisitTime);
            if (visit.getVisitCompletedFrequency() == null) {
                // The first visit steps by its own type value; later visits step by the gap to the
                // previous visit's type.
                int difference = visit.getVisitType().getVisitFrequency();
                if (index > 0) {
                    final VisitModel previousVisit = visits.get(index - 1);
                    if (previousVisit.getVisitType().getVisitFrequency() > visit.getVisitType().getVisitFrequency()) { //ex: 48 -> 12
                        // Month types wrap at 48 and hour types at 8000: a previous visit at 48
                        // followed by one at 12 gives 48 + 12 - 48 = 12 months.
                        difference = (isUseMonthsInterval() ? MAX_MONTHS_LIMIT : MAX_HOURS_LIMIT) + visit.getVisitType().getVisitFrequency() - previousVisit.getVisitType().getVisitFrequency(); //wrap around the type range
                    } else {
                        difference = visit.getVisitType().getVisitFrequency() - previousVisit.getVisitType().getVisitFrequency();
                    }
                }
                LOGGER.debug("difference = {}", difference);
                totalVisitTime += difference;
            } else {
                //visits with a completed frequency advance by that frequency
                LOGGER.debug("visit completed frequency = {}", visit.getVisitCompletedFrequency());
                // A stored completed frequency overrides the type gap, so a visit planned with
                // 2000-hour steps advances the total by 2000 whatever its type.
                totalVisitTime += visit.getVisitCompletedFrequency();
            }
        }

        //keep completed visits and remove the not completed ones if the parameters were changed
        for (Iterator<VisitModel> iterator = visits.iterator(); iterator.hasNext(); ) {
            final VisitModel visit = iterator.next();
            if (visit.isVisitCompleted() != null && visit.isVisitCompleted()) {
                LOGGER.debug("Found completed visit {}", visit);
                // The visit isn't obsolete anymore.
                visit.setObsolete(false);
                lastCompletedVisit = visit;

            } else if (isParamsChanged()) {
                // Removing through the iterator avoids ConcurrentModificationException inside the
                // loop.
                iterator.remove();
            }
        }
        LOGGER.debug("Found {} visits in quotation", visits.size());
        LOGGER.debug("Last completed visit = {}", lastCompletedVisit);
    }

    /**
     * Walks forward by serviceIntervalInDays days and frequencyOfVisits hours per visit. From day
     * 0 of a 365-day contract with a 250-day interval, visits land on days 0 and 250. A missing
     * end date or a non-positive interval leaves visits as prepareVisits left them.
     */
    private void calculatePlanInHours(final SeasonalMilkingHelper seasonalMilkingHelper) {
        LOGGER.debug("calculatePlanInHours()");

        if (quotation.getContractEndDate() == null || serviceIntervalInDays <= 0) {
            return;
        }

        int totalVisitTime = getTotalVisitTime();

        // When resuming after a completed visit, the next time, date and type all continue from
        // it. A completed type 8000 with 2000-hour steps gives 10000, which is normalised below to
        // 2000.
        if (lastCompletedVisit != null) {
            totalVisitTime = lastCompletedVisit.getVisitTime() + frequencyOfVisits;
            currentVisitDate = lastCompletedVisit.getVisitDate().plusDays(serviceIntervalInDays);
            currentVisitFrequency = lastCompletedVisit.getVisitType().getVisitFrequency() + frequencyOfVisits;
        }

        LOGGER.debug("Result date of first service = {}", currentVisitDate);
        LOGGER.debug("Agreeed first visit type in UI = {}", currentVisitFrequency);
        // Maps positive values into 1..8000 and keeps exact multiples at 8000 instead of 0: 16000
        // becomes 8000, 9500 becomes 1500.
        currentVisitFrequency = currentVisitFrequency % MAX_HOURS_LIMIT == 0 ? MAX_HOURS_LIMIT : currentVisitFrequency % MAX_HOURS_LIMIT;
        LOGGER.debug("Agreeed first visit type recalculated mod 8000 = {}", currentVisitFrequency);
        final LocalDate downtimeMaintenanceDate = milking.getDowntimeMaintenanceDate();
        final LocalDate downtimeFromDate = milking.getDowntimeFromDate();
        final LocalDate downtimeToDate = milking.getDowntimeToDate();
        // Run until current date is same as contract end date or before.
        while (currentVisitDate.compareTo(quotation.getContractEndDate()) <= 0) {
            boolean found = false;

            for (VisitModel visit : visits) {
                // Only an unfinished visit whose visitTime equals the running total is reused. The
                // first match wins and the search breaks, so at most one existing visit is updated
                // per step.
                if ((visit.isVisitCompleted() == null || !visit.isVisitCompleted()) &&
                        visit.getVisitTime().equals(totalVisitTime)) {
                    LOGGER.debug("Found visit {}", visit);
                    visit.setObsolete(false);
                    visit.setVisitCompleted(false);
                    visit.setVisitCompletedFrequency(frequencyOfVisits);
                    final LocalDate visitDate;
                    if (isSeasonalDowntimeAndDowntimeMaintenanceDateDefined() && isServiceDuringDowntime(currentVisitDate, seasonalMilkingHelper)) {
                        visit.setDowntime(true);
                        // The visit goes on the downtime maintenance date, while currentVisitDate
                        // moves to the downtime end so the next step counts from there. A reused
                        // visit pushed past the contract end is flagged obsolete, but the loop
                        // carries on.
                        visitDate = calculateDateForVisitOnDowntime(currentVisitDate, downtimeFromDate, downtimeMaintenanceDate);
                        if (visitDate.isAfter(milking.getContractEndDate())) {
                            visit.setObsolete(true);
                        }
                        //first we use "currentVisitDate", the old "currentVisitDate" is need for the formula
                        final boolean incrementYear = currentVisitDate.getMonthValue() > downtimeToDate.getMonthValue();
                        currentVisitDate = TemporalUtils.adjustLocalDateWithYearFrom(downtimeToDate, currentVisitDate, incrementYear);
                    } else {
                        visit.setDowntime(false);
                        visitDate = currentVisitDate;
                    }
                    visit.setVisitDate(visitDate);

                    final VisitType curVisitType = getVisitType(currentVisitFrequency);
                    visit.setVisitType(curVisitType);
                    totalVisitTime += frequencyOfVisits;
                    found = true;
                    break;
                }
            }

            if (!found) {
                final VisitModel newVisit = new VisitModel(milking);
                final LocalDate visitDate;
                if (isSeasonalDowntimeAndDowntimeMaintenanceDateDefined() && isServiceDuringDowntime(currentVisitDate, seasonalMilkingHelper)) {
                    newVisit.setDowntime(true);
                    visitDate = calculateDateForVisitOnDowntime(currentVisitDate, downtimeFromDate, downtimeMaintenanceDate);
                    // A new visit whose moved date lies past the contract end stops the whole
                    // loop, so no later visits are created.
                    if (visitDate.isAfter(milking.getContractEndDate())) {
                        break;
                    }
                    //first we use "currentVisitDate", the old "currentVisitDate" is need for the formula
                    final boolean incrementYear = currentVisitDate.getMonthValue() > downtimeToDate.getMonthValue();
                    currentVisitDate = TemporalUtils.adjustLocalDateWithYearFrom(downtimeToDate, currentVisitDate, incrementYear);
                } else {
                    visitDate = currentVisitDate;
                }
                newVisit.setVisitDate(visitDate);
                newVisit.setVisitCompleted(false);
                newVisit.setVisitCompletedFrequency(frequencyOfVisits);
                final VisitType curVisitType = getVisitType(currentVisitFrequency);
                newVisit.setVisitType(curVisitType);
                newVisit.setVisitTime(totalVisitTime);
                LOGGER.debug("New visit added: {}", newVisit);
                totalVisitTime += frequencyOfVisits;
                visits.add(newVisit);
            }
            // Added after any downtime shift, so the step after a downtime visit starts from the
            // downtime end.
            currentVisitDate = currentVisitDate.plusDays(serviceIntervalInDays);

            // Increase for next visit.
            currentVisitFrequency += frequencyOfVisits;
            // Keeps types within 1..8000, e.g. 7000 + 2000 = 9000 becomes 1000.
            if (currentVisitFrequency > MAX_HOURS_LIMIT) {
                currentVisitFrequency -= MAX_HOURS_LIMIT;
            }
        }
    }

    /**
     * Matching and downtime handling are the same as in calculatePlanInHours. Dates step by
     * frequencyOfVisits months, and types are month counts that wrap at 48 through
     * calculateVisitFrequency. It needs a start date, an end date and a positive step; otherwise
     * visits stay as prepareVisits left them.
     */
    private void calculatePlanInMonths(SeasonalMilkingHelper seasonalMilkingHelper) {
        LOGGER.debug("calculatePlanInMonths()");
        if (currentVisitDate == null || quotation.getContractEndDate() == null || frequencyOfVisits <= 0) {
            // Skip calculation if start or end date or frequency of visits are not defined.
            return;
        }

        // Converts the hour-based first visit type to months with truncation: 4000 / 1000 * 6 =
        // 24, and any value under 1000 gives 0.
        currentVisitFrequency = currentVisitFrequency / 1000 * 6;
        int totalVisitTime = getTotalVisitTime();

        if (lastCompletedVisit != null) {
            totalVisitTime = lastCompletedVisit.getVisitTime() + frequencyOfVisits;
            // Unlike hour mode, the resume date steps by whole months. LocalDate.plusMonths
            // clamps, so the 31st plus one month lands on the last day of a shorter month.
            currentVisitDate = lastCompletedVisit.getVisitDate().plusMonths(frequencyOfVisits);
            currentVisitFrequency = calculateVisitFrequency(lastCompletedVisit.getVisitType().getVisitFrequency());
        }

        final LocalDate downtimeMaintenanceDate = milking.getDowntimeMaintenanceDate();
        final LocalDate downtimeFromDate = milking.getDowntimeFromDate();
        final LocalDate downtimeToDate = milking.getDowntimeToDate();

        // Labor times are collected once, from the visits that survived prepareVisits. They are
        // reapplied only to new visits planned on exactly the same date, checked before any
        // downtime shift.
        final Map<LocalDate, BigDecimal> visitLaborTimes = getVisitLaborTimes();

        while (!currentVisitDate.isAfter(quotation.getContractEndDate())) {
            boolean found = false;
            for (VisitModel visit : visits) {
                if ((visit.isVisitCompleted() == null || !visit.isVisitCompleted()) && visit.getVisitTime().equals(totalVisitTime)) {
                    LOGGER.debug("Found visit {}", visit);
                    visit.setObsolete(false);
                    visit.setVisitCompleted(false);
                    visit.setVisitCompletedFrequency(frequencyOfVisits);
                    // Here the type is set before the downtime shift. It depends only on
                    // currentVisitFrequency, so the order does not change the result.
                    final VisitType curVisitType = getVisitType(currentVisitFrequency);
                    visit.setVisitType(curVisitType);
                    final LocalDate visitDate;
                    if (isSeasonalDowntimeAndDowntimeMaintenanceDateDefined() && isServiceDuringDowntime(currentVisitDate, seasonalMilkingHelper)) {
                        visit.setDowntime(true);
                        visitDate = calculateDateForVisitOnDowntime(currentVisitDate, downtimeFromDate, downtimeMaintenanceDate);
                        if (visitDate.isAfter(milking.getContractEndDate())) {
                            visit.setObsolete(true);
                        }
                        final boolean incrementYear = currentVisitDate.getMonthValue() > downtimeToDate.getMonthValue();
                        currentVisitDate = TemporalUtils.adjustLocalDateWithYearFrom(downtimeToDate, currentVisitDate, incrementYear);
                    } else {
                        visit.setDowntime(false);
                        visitDate = currentVisitDate;
                    }
                    visit.setVisitDate(visitDate);
                    totalVisitTime += frequencyOfVisits;
                    found = true;
                    break;
                }
            }
            if (!found) {
                final VisitModel newVisit = new VisitModel(milking);
                if (visitLaborTimes.containsKey(currentVisitDate)) {
                    newVisit.setVisitLaborTime(visitLaborTimes.get(currentVisitDate));
                }
                final LocalDate visitDate;
                if (isSeasonalDowntimeAndDowntimeMaintenanceDateDefined() && isServiceDuringDowntime(currentVisitDate, seasonalMilkingHelper)) {
                    newVisit.setDowntime(true);
                    visitDate = calculateDateForVisitOnDowntime(currentVisitDate, downtimeFromDate, downtimeMaintenanceDate);
                    if (visitDate.isAfter(milking.getContractEndDate())) {
                        break;
                    }
                    final boolean incrementYear = currentVisitDate.getMonthValue() > downtimeToDate.getMonthValue();
                    currentVisitDate = TemporalUtils.adjustLocalDateWithYearFrom(downtimeToDate, currentVisitDate, incrementYear);
                } else {
                    visitDate = currentVisitDate;
                }
                newVisit.setVisitDate(visitDate);
                newVisit.setVisitCompleted(false);
                newVisit.setVisitCompletedFrequency(frequencyOfVisits);
                final VisitType curVisitType = getVisitType(currentVisitFrequency);
                newVisit.setVisitType(curVisitType);
                newVisit.setVisitTime(totalVisitTime);
                LOGGER.debug("New visit added: {}", newVisit);
                totalVisitTime += frequencyOfVisits;
                visits.add(newVisit);
            }
            // Steps from the possibly shifted date; if a shift left it on 15 March, 6-month steps
            // next land on 15 September.
            currentVisitDate = currentVisitDate.plusMonths(frequencyOfVisits);
            // Month types wrap at 48: 36 + 12 = 48 stays 48, and 48 + 12 = 60 becomes 12.
            currentVisitFrequency = calculateVisitFrequency(currentVisitFrequency);
        }
    }

    /**
     * Keyed by visit date. Collectors.toMap throws IllegalStateException when two visits with
     * labor times share a date.
     */
    private Map<LocalDate,BigDecimal> getVisitLaborTimes(){
        return visits.stream()
                .filter(visitModel->visitModel.getVisitLaborTime()!= null)
                .collect(Collectors.toMap(VisitModel::getVisitDate,VisitModel::getVisitLaborTime));
    }

    /**
     * incrementYear is set only when the downtime starts in a later month than the maintenance
     * month and the visit month is also past it. Example: downtime from November, maintenance in
     * February, visit in December gives 11 > 2 and 12 > 2. The visit-month test reads the
     * currentVisitDate field, which every caller also passes as serviceVisitDate.
     */
    private LocalDate calculateDateForVisitOnDowntime(LocalDate serviceVisitDate, LocalDate downtimeFromDate, LocalDate downtimeMaintenanceDate) {
        LocalDate newVisitDate;
        final boolean incrementYear = downtimeFromDate.getMonthValue() > downtimeMaintenanceDate.getMonthValue() && currentVisitDate.getMonthValue() > downtimeMaintenanceDate.getMonthValue();
        newVisitDate = TemporalUtils.adjustLocalDateWithYearFrom(downtimeMaintenanceDate, serviceVisitDate, incrementYear);
        LOGGER.debug("Service visit on {} occurs during downtime and be moved to {} instead.", serviceVisitDate, newVisitDate);
        return newVisitDate;
    }

    /**
     * Returns true as soon as the date falls in any period from getPeriods(false). For
     * non-seasonal quotations it returns false without touching the helper, which may then be
     * null.
     */
    private boolean isServiceDuringDowntime(LocalDate serviceVisitDate, SeasonalMilkingHelper seasonalMilkingHelper) {
        boolean result = false;
        if (milking.isSeasonalMilking()) {
            for (SeasonalMilkingPeriod downtimePeriod : seasonalMilkingHelper.getPeriods(false)) {
                final boolean isDowntimeVisit = TemporalUtils.isBetweenDates(serviceVisitDate, downtimePeriod.getStart(), downtimePeriod.getEnd(), true, true);
                if (isDowntimeVisit) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Both conditions must hold before a visit is relocated. Without a maintenance date there is
     * no target, so the visit keeps its computed date even inside a downtime.
     */
    private boolean isSeasonalDowntimeAndDowntimeMaintenanceDateDefined() {
        return milking.isSeasonalMilking() && milking.getDowntimeMaintenanceDate() != null;
    }

    /**
     * For VMS quotations each instance's own plan is initialised instead. Otherwise parameters are
     * refreshed on every call, but the plan is recalculated only while calculated is false.
     */
    @Override
    public void initVisits() {
        if (milking.isVoluntary()) {
            initVmsVisits();
            return;
        }

        actualizeMaintenanceParameters();
        if (!calculated) {
            doCalculate();
        }
    }

    /**
     * Return hours that the milking equipment runs during a day. Only applicable
     * if pre-WCF.
     *
     * @return length of operation hours per day
     */
    public final BigDecimal getLengthOfOperationHoursDay() {
        return lengthOfOperationHoursDay;
    }


    @Override
    public final void actualizeMaintenanceParameters() {
        if (milking.isVoluntary()) {
            actualizeLengthOfPumpRunningHoursDay();
        } else {
            // Order matters: operation hours must be read before
            // actualizeRecommendedServiceInterval, which uses them both in isHeavyLoaded and as
            // its divisor.
            actualizeLengthOfOperationHoursDay();
            actualizeRecommendedServiceInterval();
            actualizeDaysDuringSeasonalDowntime();
        }
    }

    /**
     * Actualize length of operation hours.
     */
    public final void actualizeLengthOfOperationHoursDay() {
        LOGGER.debug("actualizeLengthOfOperationHoursDay()");
        lengthOfOperationHoursDay = milking.lengthOfOperationHoursDay();
    }

    /**
     * Actualize days during seasonal downtime.
     */
    public final void actualizeDaysDuringSeasonalDowntime() {
        LOGGER.debug("actualizeDaysDuringSeasonalDowntime()");
        daysDuringSeasonalDowntime = milking.getDaysDuringSeasonalDowntime();
    }


    /**
     * Actualize recommended service interval.
     */
    public final void actualizeRecommendedServiceInterval() {
        LOGGER.debug("calling  actualizeRecommendedServiceInterval()...");
        // Heavy plans turn the hour step into days: 2000 / 8 hours per day gives 250 days. With
        // zero hours a non-pre-WCF quotation is still heavy; the double division gives Infinity,
        // which the int cast turns into Integer.MAX_VALUE.
        final double selLengthOfOperationHoursDay = lengthOfOperationHoursDay.doubleValue();
        final BigDecimal fieldValue = quotation.getParameterValue("Param Frequency Of Visits every ... hours");
        if (isHeavyLoaded()) {
            frequencyOfVisits = (fieldValue == null ? HOURS_PER_YEAR_LIMIT : fieldValue.intValue());
            recommendedServiceInterval = (int) (frequencyOfVisits / selLengthOfOperationHoursDay);
        } else {
            frequencyOfVisits = fieldValue == null ? 12 : fieldValue.intValue();
            // Light plans divide a 365-day year by visits per year using integer division. A step
            // of 6 gives 2, so 182 days; 12 gives 365; any step above 12 gives 0 and falls back to
            // 365; a step of 0 throws ArithmeticException.
            final int modOfSelectedMonths = 12 / frequencyOfVisits;
            recommendedServiceInterval = modOfSelectedMonths != 0 ? RECOMMENDED_SERVICE_INTERVAL_LIMIT / modOfSelectedMonths
                    : RECOMMENDED_SERVICE_INTERVAL_LIMIT;
        }
    }

    /**
     * Return hours that the milking equipment runs during a month. Only
     * applicable if pre-WCF.
     *
     * @return length of operation hours per month
     */
    public final BigDecimal getLengthOfOperationHoursMonth() {
        // The result keeps the product's scale: 8 hours gives 2920 / 12 = 243.33, rounded HALF_UP
        // to 243, while 8.5 hours gives 3102.5 / 12, rounded to 258.5.
        return lengthOfOperationHoursDay.multiply(BigDecimal.valueOf(365), MathContext.DECIMAL64).divide(BigDecimal.valueOf(12), RoundingMode.HALF_UP);
    }

    /**
     * Return hours that the milking equipment runs during a year. Only
     * applicable if pre-WCF.
     *
     * @return length of operation hours per year
     */
    public final BigDecimal getLengthOfOperationHoursYear() {
        final BigDecimal downtimeHours = calculateDowntimeHours();
        // Subtracts seasonal downtime: 8 hours a day with 60 downtime days gives 2920 − 480 =
        // 2440.
        return lengthOfOperationHoursDay.multiply(BigDecimal.valueOf(365), MathContext.DECIMAL64).subtract(downtimeHours, MathContext.DECIMAL64);
    }

    /**
     * Return hours of downtime during a year.
     *
     * @return hours of downtime during a year
     */
    public final BigDecimal getHoursDuringSeasonalDowntime() {
        return calculateDowntimeHours();
    }

    private BigDecimal calculateDowntimeHours() {
        BigDecimal hoursDuringDowntime = BigDecimal.ZERO;
        // Non-seasonal quotations always report zero downtime hours.
        if (milking.isSeasonalMilking()) {
            hoursDuringDowntime = lengthOfOperationHoursDay.multiply(daysDuringSeasonalDowntime, MathContext.DECIMAL64);
        }
        return hoursDuringDowntime;
    }

    /**
     * Return quotation type: IVM (C) or WCF.
     *
     * @return quotation is heavy loaded
     */
    public final Boolean isHeavyLoaded() {
        boolean result;
        if (quotation.isPreWcf()) {
            // A pre-WCF plan is heavy at 2000 hours a year or more: 5.48 × 365 = 2000.2 qualifies,
            // while 5.47 × 365 = 1996.55 does not. Other quotations are always heavy.
            result = lengthOfOperationHoursDay.multiply(BigDecimal.valueOf(365), MathContext.DECIMAL64).compareTo(BigDecimal.valueOf(HOURS_PER_YEAR_LIMIT))
                    >= 0;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Check that the length of operation hours per day does not exceed 24.
     *
     * @return length of operation hours is valid
     */
    public final Boolean isLengthOfOperationHoursDayValid() {
        boolean result = true;
        // Exactly 24 still passes; only values above it fail.
        final int compareTo = lengthOfOperationHoursDay.compareTo(BigDecimal.valueOf(24));
        if (compareTo > 0) {
            result = false;
        }
        return result;
    }

    @Override
    public final VisitType getVisitType(final int frequency) {
        // All milking visit types share one category name and are keyed by the frequency given,
        // which is hours in hour plans and months in month plans.
        return fetchVisitType("System Milking", frequency);
    }


    /**
     * Delegates initialisation to each VMS instance's own plan and leaves this plan's visits
     * untouched.
     */
    private void initVmsVisits() {
        for (final VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
            MaintenancePlan maintenancePlan = vmsInstance.getMaintenancePlan();
            maintenancePlan.initVisits();
        }
    }

    /**
     * Calculation is likewise delegated per VMS instance; this plan's own visit list is not
     * changed here.
     */
    private void calculateVmsMaintenancePlans() {
        for (final VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
            vmsInstance.calculateMaintenancePlan();
        }
    }

    public final void actualizeLengthOfPumpRunningHoursDay() {
        LOGGER.debug("calling  actualizeLengthOfPumpRunningHoursDay()...");
        // Stores the values as returned, so a missing parameter makes the field null and the
        // derived getters return null.
        lengthOfPumpRunningHoursDay = quotation.getParameterValue("Param VMS Pump running hours per day");
        lengthOfCompressorRunningHoursYear = quotation.getParameterValue("Param VMS Compressor running hours per year");
    }

    public final BigDecimal getLengthOfPumpRunningHoursYear() {
        // For example, 10 hours a day gives 3650 a year.
        return lengthOfPumpRunningHoursDay != null ? lengthOfPumpRunningHoursDay.multiply(BigDecimal.valueOf(365), MathContext.DECIMAL64) : null;
    }

    public final BigDecimal getLengthOfPumpRunningHoursMonth() {
        // The monthly value keeps the yearly product's scale: 10 hours gives 3650 / 12 = 304.17,
        // rounded to 304.
        return lengthOfPumpRunningHoursDay != null ? lengthOfPumpRunningHoursDay.multiply(BigDecimal.valueOf(365), MathContext.DECIMAL64)
                .divide(BigDecimal.valueOf(12), RoundingMode.HALF_UP) : null;
    }

    public final BigDecimal getLengthOfPumpRunningHoursDay() {
        return lengthOfPumpRunningHoursDay;
    }

    public final BigDecimal getLengthOfCompressorRunningHoursYear() {
        return lengthOfCompressorRunningHoursYear;
    }

    public final BigDecimal getLengthOfCompressorRunningHoursMonth() {
        // Divides at the yearly value's own scale, so 1000 gives 83 while 1000.0 gives 83.3.
        return lengthOfCompressorRunningHoursYear != null ? lengthOfCompressorRunningHoursYear.divide(BigDecimal.valueOf(12), RoundingMode.HALF_UP) : null;
    }

    public final BigDecimal getLengthOfCompressorRunningHoursDay() {
        // Scale 2 is set first so the daily value keeps two decimals: 1000 becomes 1000.00 / 365 =
        // 2.7397, rounded to 2.74.
        return lengthOfCompressorRunningHoursYear != null ? lengthOfCompressorRunningHoursYear.setScale(2, RoundingMode.HALF_UP)
                .divide(BigDecimal.valueOf(365), RoundingMode.HALF_UP) : null;
    }

    @Override
    public Integer calculateNextVisitFrequency(final Integer currentVisitFrequency) {
        // Always answers in hours, even for month plans, because the conversion happens in
        // calculateNextVisitFrequencyInHours.
        return calculateNextVisitFrequencyInHours(currentVisitFrequency);
    }

    private Integer calculateVisitFrequency(final Integer currentVisitFrequency) {
        final int visitFrequency;

        // Subtracts 48 only once, e.g. 36 + 24 = 60 becomes 12.
        visitFrequency = currentVisitFrequency + frequencyOfVisits;
        if (visitFrequency > MAX_MONTHS_LIMIT) {
            return visitFrequency - MAX_MONTHS_LIMIT;
        }
        return visitFrequency;
    }

    private int calculateNextVisitFrequencyInHours(final int currentVisitFrequency) {
        // For month plans both the type and the step are converted to hours first. Type 36 with
        // 12-month steps gives 6000 + 2000 = 8000, which stays at 8000; larger sums wrap once by
        // 8000.
        final int convertedVisitFrequency = heavyLoaded ? currentVisitFrequency
                : convertVisitFrequencyFromMonthToHour(currentVisitFrequency);
        final int convertedFrequencyOfVisit = heavyLoaded ? frequencyOfVisits
                : convertVisitFrequencyFromMonthToHour(frequencyOfVisits);

        int visitFrequency = convertedVisitFrequency + convertedFrequencyOfVisit;

        if (visitFrequency > MAX_HOURS_LIMIT) {
            visitFrequency -= MAX_HOURS_LIMIT;
        }

        return visitFrequency;
    }

    /**
     * Return true if use months interval based on quotation type.
     *
     * @return use months interval based on quotation type
     */
    public boolean isUseMonthsInterval() {
        // Reads the cached heavyLoaded field, so before the first getQuotationParameters call
        // every pre-WCF quotation counts as a month plan.
        return milking.isPreWcf() && !heavyLoaded;
    }

    private int convertVisitFrequencyFromMonthToHour(final int monthsFrequency) {
        // Integer arithmetic: 12 months gives 2000 hours and 1 month gives 166.
        return (monthsFrequency * 1000) / 6;
    }

    private int convertVisitFrequencyFromHourToMonth(final int hoursFrequency) {
        // Truncates to whole thousands first, so 2999 hours gives 2 * 6 = 12 months.
        return (hoursFrequency / 1000) * 6;
    }

    @Override
    public int getTotalVisitTime() {
        // With running hours the total starts one step past them, e.g. 3500 + 2000 = 5500.
        // Otherwise it is the current first visit type.
        return quotation.getRunningHours() != null ? quotation.getRunningHours().intValue() + frequencyOfVisits : currentVisitFrequency;
    }

    @Override
    public String toString() {
        // Reports cached and inherited state as last stored, not freshly computed values such as
        // isHeavyLoaded().
        return "MilkingMaintenancePlan{" +
                "visits=" + visits +
                ", heavyLoaded=" + heavyLoaded +
                ", recommendedServiceInterval=" + recommendedServiceInterval +
                ", frequencyOfVisits=" + frequencyOfVisits +
                ", lengthOfOperationHoursDay=" + lengthOfOperationHoursDay +
                ", serviceIntervalInDays=" + serviceIntervalInDays +
                ", currentVisitDate=" + currentVisitDate +
                ", currentVisitFrequency=" + currentVisitFrequency +
                ", lastCompletedVisit=" + lastCompletedVisit +
                ", lengthOfPumpOperationHoursDay=" + lengthOfPumpRunningHoursDay +
                ", lengthOfCompressorRunningHoursYear=" + lengthOfCompressorRunningHoursYear +
                ", calculated=" + calculated +
                ", paramsChanged=" + paramsChanged +
                '}';
    }
}
