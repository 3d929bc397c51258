/*
 * Builds a consumables delivery plan for a quotation: a grid of delivery dates over the contract
 * period, plus the amount each consumable gets on each grid date. calculate() first copies the
 * delivery interval, first delivery date and contract dates from the quotation, using setters that
 * clear the `calculated` flag. It then rebuilds everything in doCalculate() only when that flag is
 * false. doCalculate() builds the date grid (plain or seasonal), collects the consumables, and
 * hands each consumable to a scheduling method chosen by its kind; most of these methods first lay
 * out timed usages and then fold them into grid windows. The grid, export dates and consumables
 * are shared state rewritten on each calculation, and the query methods read them as the last
 * calculation left them.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.enumeration.ConsumableEntityTypeEnum;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.enumeration.ConsumptionUnitEnum;
import com.bralador.asq.client.model.milking.DeliveryInterval;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.model.milking.UsagePeriodHelper;
import com.bralador.asq.client.model.milking.seasonal.SeasonalMilkingHelper;
import com.bralador.asq.client.model.milking.seasonal.SeasonalMilkingPeriod;
import com.bralador.asq.client.model.milking.vms.VmsCalculator;
import com.bralador.asq.client.service.quotation.PartService;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.VmsUtils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances hold mutable calculation state and nothing here is synchronized; getDates() and
 * getExportDates() hand out the internal lists themselves.
 */
public class ConsumablesDeliveryPlan implements Serializable
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ConsumablesDeliveryPlan.class);
    private static final long serialVersionUID = 4554563163903795733L;
    /**
     * Used only until the first calculate(), which replaces the interval with the quotation
     * parameter or the country default.
     */
    private static final int     DEFAULT_CONSUMABLE_DELIVERY_INTERVAL = 1; // 1 month
    /**
     * Threshold in the tube methods: when one package covers two or more exchanges, the exchange
     * interval is stretched instead of changing packages per delivery.
     */
    private static final BigDecimal BIG_DECIMAL_TWO = BigDecimal.valueOf( 2 );

    /**
     * Delivery grid with one entry per delivery date, each carrying an empty flag that the final
     * pass of calculateDeliverySchedule sets from the consumables' delivery dates.
     */
    private final List<ConsumablesDeliveryPlanDate> dates = new ArrayList<>();
    /**
     * Export dates keep the day of month of the first delivery, whereas the non-seasonal grid
     * dates are moved to day 1.
     */
    private final List<LocalDate>                   exportDates = new ArrayList<>();

    private final QuotationModel quotation;
    /**
     * Rebuilt from the quotation on every recalculation and cleared when the inputs are
     * incomplete.
     */
    private final List<ConsumableModel>         consumables = new ArrayList<>();
    private Integer                             deliveryInterval;
    private LocalDate                           firstDeliveryDate;
    private LocalDate                           startDate;
    private LocalDate                           endDate;
    /**
     * Set when an installed asset consumable reported a warn sign in the last calculation;
     * detergents, additional articles and sponges never set it.
     */
    private boolean                             warnSign;
    /**
     * Cleared by every setter and by setChanged(), and set only at the end of a full
     * doCalculate(). An early return for incomplete inputs therefore leaves it false, and the next
     * calculate() tries again.
     */
    private Boolean                             calculated = false;

    /**
     * Dates start null and the interval at its default; nothing is computed until calculate() or a
     * getter that calls it.
     */
    public ConsumablesDeliveryPlan( QuotationModel quotation )
    {
        this.quotation = quotation;
        deliveryInterval = DEFAULT_CONSUMABLE_DELIVERY_INTERVAL;
        firstDeliveryDate = null;
        startDate = null;
        endDate = null;
    }

    public final Integer getDeliveryInterval()
    {
        return( deliveryInterval );
    }

    /**
     * Each setter clears `calculated` even when the value is unchanged; getQuotationParameters()
     * avoids needless recalculation by calling setters only when a value differs.
     */
    public final void setDeliveryInterval( Integer deliveryInterval )
    {
        this.deliveryInterval = deliveryInterval;
        calculated = false;
    }

    public final LocalDate getFirstDeliveryDate()
    {
        return( firstDeliveryDate );
    }

    public final void setFirstDeliveryDate( LocalDate firstDeliveryDate )
    {
        this.firstDeliveryDate = firstDeliveryDate;
        calculated = false;
    }

    public final LocalDate getStartDate()
    {
        return( startDate );
    }

    public final void setStartDate( LocalDate startDate )
    {
        this.startDate = startDate;
        calculated = false;
    }

    public final LocalDate getEndDate()
    {
        return( endDate );
    }

    public final void setEndDate( LocalDate endDate )
    {
        this.endDate = endDate;
        calculated = false;
    }

    /**
     * Brings the plan up to date, then returns the internal list itself, so callers see later
     * recalculations and any change they make alters the plan.
     */
    public final List<ConsumablesDeliveryPlanDate> getDates()
    {
        calculate();
        return( dates );
    }

    public final List<LocalDate> getExportDates()
    {
        calculate();
        return( exportDates );
    }

    /**
     * Forces the next calculate() to rebuild, for quotation changes such as consumables or
     * quantities that getQuotationParameters() does not compare.
     */
    public final void setChanged()
    {
        calculated = false;
    }

    /**
     * Syncing runs first on every call, so a changed quotation parameter or contract date clears
     * `calculated` before the check below.
     */
    public final void calculate()
    {
        getQuotationParameters();

        if( !calculated )
        {
            doCalculate();
        }
    }

    /**
     * Overridable; calculate() calls it only when `calculated` is false.
     */
    protected void doCalculate()
    {
        // A plan needs a start point (first delivery or contract start), an end date and a
        // positive interval. Otherwise all outputs are cleared and `calculated` stays false, so
        // this check is repeated on every call.
        if( (firstDeliveryDate == null && startDate == null) || endDate == null || deliveryInterval == null || deliveryInterval <= 0 )
        {
            warnSign = false;
            dates.clear();
            exportDates.clear();
            consumables.clear();
            return;
        }

        // Defaults the first delivery to the contract start. The field is written directly rather
        // than through the setter, so `calculated` is not cleared by this step.
        if( firstDeliveryDate == null )
        {
            firstDeliveryDate = startDate;
        }

        LOGGER.debug( "*** START CALCULATION OF CONSUMABLES DELIVERY PLAN ***" );
        LOGGER.debug( "firstDeliveryDate = {}", firstDeliveryDate );
        LOGGER.debug( "startDate = {}", startDate );
        LOGGER.debug( "endDate = {}", endDate );
        LOGGER.debug( "deliveryInterval = {}", deliveryInterval );

        // Outputs are cleared before rebuilding because the grid builders and the consumable
        // collection append to these lists.
        warnSign = false;
        dates.clear();
        exportDates.clear();
        consumables.clear();

        boolean seasonalMilking = false;

        // Only milking quotations can be seasonal; cooling and other quotations always get the
        // plain monthly grid.
        if( quotation instanceof MilkingQuotation )
        {
            MilkingQuotation milkingQuotation = (MilkingQuotation)quotation;
            seasonalMilking = milkingQuotation.isSeasonalMilking();

            if( seasonalMilking )
            {
                // The seasonal helper derives grid and export dates from the contract period, the
                // quotation's downtime window, the downtime delivery date and the interval.
                SeasonalMilkingHelper seasonalMilkingHelper = SeasonalMilkingHelper.Builder.createSeasonalMilkingHelperForPeriod( getStartDate(), getEndDate() )
                                                                                    .withQuotationFirstDelivery( getFirstDeliveryDate() )
                                                                                    .withDowntimePeriod( milkingQuotation.getDowntimeFromDate(), milkingQuotation.getDowntimeToDate() )
                                                                                    .withDowntimeConsumableDelivery( milkingQuotation.getDowntimeConsumableDeliveryDate() )
                                                                                    .withDeliveryInterval( deliveryInterval )
                                                                                    .build();
                calculateDeliveryDates( seasonalMilkingHelper );
            }
            else
            {
                calculateDeliveryDates();
            }
        }
        else
        {
            calculateDeliveryDates();
        }

        // Scheduling must come after both the grid and the consumable list exist, because it fills
        // each consumable's deliveries against `dates`.
        getInstalledConsumables();

        calculateDeliverySchedule( seasonalMilking );

        calculated = true;

        LOGGER.debug( "*** END CALCULATION OF CONSUMABLES DELIVERY PLAN ***" );
    }

    /**
     * Copies the plan inputs from the quotation into the fields. Each of the four blocks compares
     * the field with the quotation value and calls the setter only on a change or a null
     * transition, so `calculated` is cleared only when an input really changed.
     */
    private void getQuotationParameters()
    {
        String parameterName = "";

        // The delivery interval in months is read from a parameter whose name depends on the
        // quotation subtype.
        if( quotation instanceof MilkingQuotation )
        {
            parameterName = "Param Milking Delivery Interval in months";
        }

        if( quotation instanceof CoolingQuotation )
        {
            parameterName = "Param Cooling Delivery Interval in months";
        }

        BigDecimal fieldValue = quotation.getParameterValue( parameterName );

        // Without that parameter, the interval falls back to the active user's country default.
        if( fieldValue == null )
        {
            fieldValue = BigDecimal.valueOf( UserSession.getInstance().getActiveUser().getCountry().getDefaultDeliveryInterval() );
        }

        // intValue() drops any fraction, so a parameter of 2.5 gives an interval of 2 months.
        if( deliveryInterval != null && fieldValue != null )
        {
            if( !deliveryInterval.equals( fieldValue.intValue() ) )
            {
                setDeliveryInterval( fieldValue.intValue() );
            }
        }
        else if( fieldValue != null && deliveryInterval == null )
        {
            setDeliveryInterval( fieldValue.intValue() );
        }
        else if( fieldValue == null && deliveryInterval != null )
        {
            setDeliveryInterval( null );
        }

        // The quotation's first delivery date overrides the plan's. When the quotation has none, a
        // plan value (including one defaulted from the start date in doCalculate()) is reset to
        // null through the setter, which clears `calculated`.
        if( firstDeliveryDate != null && quotation.getFirstDeliveryDate() != null )
        {
            if( !firstDeliveryDate.equals( quotation.getFirstDeliveryDate() ) )
            {
                setFirstDeliveryDate( quotation.getFirstDeliveryDate() );
            }
        }
        else if( firstDeliveryDate == null && quotation.getFirstDeliveryDate() != null )
        {
            setFirstDeliveryDate( quotation.getFirstDeliveryDate() );
        }
        else if( firstDeliveryDate != null && quotation.getFirstDeliveryDate() == null )
        {
            setFirstDeliveryDate( null );
        }

        // Use the VMS contract date as default, use the standard contract date if no VMS.
        LocalDate contractStartDate;
        LocalDate contractEndDate;

        if( quotation.isVoluntary() )
        {
            // Get the VMS period
            contractStartDate = Utils.getVmsContractStartDate( quotation.getVmsInstances() );
            contractEndDate = Utils.getVmsContractEndDate( quotation.getVmsInstances() );
        }
        else
        {
            // No VMS
            contractStartDate = quotation.getContractStartDate();
            contractEndDate = quotation.getContractEndDate();
        }

        // Start and end follow the same sync pattern. A null contract end clears endDate, which
        // makes the next doCalculate() return at its guard.
        if( startDate != null && contractStartDate != null )
        {
            if( !startDate.equals( contractStartDate ) )
            {
                setStartDate( contractStartDate );
            }
        }
        else if( startDate == null && contractStartDate != null )
        {
            setStartDate( contractStartDate );
        }
        else if( startDate != null && contractStartDate == null )
        {
            setStartDate( null );
        }

        if( endDate != null && contractEndDate != null )
        {
            if( !endDate.equals( contractEndDate ) )
            {
                setEndDate( contractEndDate );
            }
        }
        else if( endDate == null && contractEndDate != null )
        {
            setEndDate( contractEndDate );
        }
        else if( endDate != null && contractEndDate == null )
        {
            setEndDate( null );
        }
    }

    /**
     * Builds the non-seasonal grid by stepping deliveryInterval months from day 1 of the first
     * delivery month up to endDate inclusive. Example: first delivery on day 15 of month M,
     * interval 2, end on day 10 of month M+5 gives grid dates on day 1 of M, M+2 and M+4; M+6 is
     * past the end.
     */
    private void calculateDeliveryDates()
    {
        LocalDate curDate = firstDeliveryDate == null
                            ? startDate.withDayOfMonth( 1 )
                            : firstDeliveryDate.withDayOfMonth( 1 );

        // The isEqual test makes endDate itself inclusive; a first delivery after endDate leaves
        // the grid empty.
        while( curDate.isBefore( endDate ) || curDate.isEqual( endDate ) )
        {
            dates.add( new ConsumablesDeliveryPlanDate( curDate ) );
            curDate = curDate.plusMonths( deliveryInterval );
        }

        LOGGER.debug( "new delivery date's list size = {}", dates.size() );

        // Export dates use the same stepping without moving to day 1. Each step adds to the
        // previous result, so a day clamped by plusMonths stays clamped: a first delivery on day
        // 31 stepped monthly drops to day 30 at the first 30-day month and keeps that lower day
        // afterwards.
        curDate = firstDeliveryDate == null
                  ? startDate
                  : firstDeliveryDate;

        while( curDate.isBefore( endDate ) || curDate.isEqual( endDate ) )
        {
            exportDates.add( curDate );
            curDate = curDate.plusMonths( deliveryInterval );
        }

        exportDates.forEach(item -> LOGGER.debug( "Export date: {}", item ));

        LOGGER.debug( "new export delivery date's list size = {}", exportDates.size() );
    }

    /**
     * Seasonal variant: grid and export dates are taken from the helper as it returns them, with
     * no day-1 normalisation in this method.
     */
    private void calculateDeliveryDates( SeasonalMilkingHelper seasonalMilkingHelper )
    {
        List<LocalDate> deliveryDates = seasonalMilkingHelper.getDeliveryDates();

        for( LocalDate deliveryDate : deliveryDates )
        {
            dates.add( new ConsumablesDeliveryPlanDate( deliveryDate ) );
        }

        LOGGER.debug( "new delivery date's list size = {}", dates.size() );

        exportDates.addAll( seasonalMilkingHelper.getExportDeliveryDates() );

        LOGGER.debug( "new export delivery date's list size = {}", exportDates.size() );
    }

    /**
     * Fills `consumables` in a fixed order: installed assets, detergents, quotation-wide
     * additional articles, additional articles of each group, then at most one sponge consumable
     * for voluntary quotations.
     */
    private void getInstalledConsumables()
    {
        quotation.runForInstalledConsumables( asset -> {
            LOGGER.debug( "found asset = {}", asset );
            ConsumableModel consumable = new ConsumableModel( asset );

            // warnSign is only ever set to true here; doCalculate() reset it to false beforehand.
            if( consumable.hasWarnSign() )
            {
                warnSign = true;
            }

            consumables.add( consumable );
        } );

        quotation.runForInstalledDetergents( detergent -> {
            LOGGER.debug( "found detergent = {}", detergent );
            ConsumableModel consumable = new ConsumableModel( detergent );

            consumables.add( consumable );
        } );

        quotation.runForAdditionalConsumables( article -> {
            LOGGER.debug( "found additional article = {}", article );
            ConsumableModel consumable = new ConsumableModel( article );

            consumables.add( consumable );
        } );

        // Each group gets its own callback run with the group passed in; every reported article
        // becomes a new ConsumableModel, with no duplicate check against earlier entries.
        for( GroupModel group : quotation.getGroups() )
        {
            quotation.runForAdditionalConsumables( article -> {
                LOGGER.debug( "found additional article = {} in group {}", article, group );
                ConsumableModel consumable = new ConsumableModel( article );

                consumables.add( consumable );
            }, group );
        }

        if( quotation.isVoluntary() )
        {
            // Add VMS sponges
            PartService partService = ApplicationContext.getBean( PartService.class );

            try
            {
                // The part is looked up by its fixed article number. A missing part only logs a
                // warning, and no sponge consumable is added.
                Part part = partService.getPart( "91309280" );

                if( part == null )
                {
                    LOGGER.warn( "Configuration issue. No sponges (part) found for article {}", "91309280" );
                }
                else
                {
                    // The cast relies on voluntary quotations returning a VmsCalculator; any other
                    // calculator would make it throw ClassCastException.
                    VmsCalculator calculator = (VmsCalculator)quotation.getCalculator();
                    List<VmsInstanceModel> vmsInstances = quotation.getVmsInstances();
                    BigDecimal calculatedSpongeQuantity = BigDecimal.ZERO;
                    Map<VmsInstanceModel, BigDecimal> spongeVmsInstances = new HashMap<>();

                    // Only instances flagged to use sponges contribute. Each instance's quantity
                    // is kept in the map, so the sponge schedule can plan usage per instance up to
                    // that instance's contract end; the summed quantity becomes the calculated
                    // amount.
                    for( VmsInstanceModel vmsInstance : vmsInstances )
                    {
                        if( vmsInstance.isUseSponges() )
                        {
                            BigDecimal quantity = calculator.calculateSpongeQuantity( vmsInstance );
                            calculatedSpongeQuantity = calculatedSpongeQuantity.add( quantity, MathContext.DECIMAL64 );

                            spongeVmsInstances.put( vmsInstance, quantity );
                        }
                    }

                    if( !spongeVmsInstances.isEmpty() )
                    {
                        ConsumableModel consumable = new ConsumableModel( part, spongeVmsInstances );
                        // intValue() truncates the sum, so instance quantities 2.6 and 3.7 sum to
                        // 6.3 and give a calculated amount of 6.
                        consumable.setCalculatedAmount( calculatedSpongeQuantity == null ? 0 : calculatedSpongeQuantity.intValue() );

                        consumables.add( consumable );
                    }
                }
            }
            catch( ServiceException ex )
            {
                LOGGER.warn( "Possible configuration issue. Error while loading sponges (part)", ex );
            }
        }
    }

    /**
     * Schedules consumables in list order, choosing the method by a fixed precedence: dynamically
     * added ones first, then single-delivery ones, then by consumable type. Every branch fills the
     * consumable's deliveries and total amount.
     */
    private void calculateDeliverySchedule( boolean seasonalMilking )
    {
        Set<LocalDate> deliveryDateSet = new HashSet<>();

        consumables.forEach( consumable -> {
            // No need to check for 0 consumable amount, because schedule will be
            // calculated for empty consumables, too (in order to have some deliveries).

            if( consumable.isDynamicallyAdded() )
            {
                calculateDynamicConsumableDeliverySchedule( consumable, seasonalMilking );
            }
            else if( consumable.isSingleDelivery() )
            {
                // A single delivery puts the whole amount on the first grid date: the entered
                // quantity when measured in meters, otherwise the calculated amount.
                if( consumable.isMeters() )
                {
                    // Delivery quantity is the quantity measured in meters
                    consumable.addDelivery( dates.getFirst().getDate(), consumable.getQuantity().intValue() );
                    consumable.setTotalAmount( consumable.getQuantity() );
                }
                else
                {
                    consumable.addDelivery( dates.getFirst().getDate(), consumable.getCalculatedAmount().intValue() );
                    consumable.setTotalAmount( consumable.getCalculatedAmount() );
                }

                dates.get( 0 ).setEmpty( false );
            }
            else
            {
                ConsumableTypeEnum consumableTypeEnum = ConsumableTypeEnum.getEnum( consumable.getConsumableType() );

                switch( consumableTypeEnum )
                {
                    case SHORT_PULSE_TUBE:
                    {
                        // Tubes measured in meters use the generic schedule; otherwise packages
                        // are fitted to exchanges by the short pulse tube rules.
                        if( consumable.isMeters() )
                        {
                            calculateDeliverySchedule( consumable, seasonalMilking );
                        }
                        else
                        {
                            calculateShortPulseTubeDeliverySchedule( consumable, seasonalMilking );
                        }

                        break;
                    }
                    // Sponges ignore seasonal milking: their usage is always planned as one
                    // non-seasonal period per VMS instance.
                    case SPONGES:
                    {
                        calculateSpongeDeliverySchedule( consumable );
                        break;
                    }
                    case CARTRIDGE:
                    {
                        calculateCartridgeDeliverySchedule( consumable, seasonalMilking );
                        break;
                    }
                    case ADDITIONAL_TUBE:
                    {
                        if( consumable.isMeters() )
                        {
                            calculateDeliverySchedule( consumable, seasonalMilking );
                        }
                        else
                        {
                            calculateAdditionalTubeDeliverySchedule( consumable, seasonalMilking );
                        }

                        break;
                    }
                    default:
                    {
                        calculateDeliverySchedule( consumable, seasonalMilking );
                        break;
                    }
                }   // switch( consumableTypeEnum )
            }   // end else

            List<ConsumableDelivery> deliveries = consumable.getDeliveries();
            LOGGER.debug( "resulted schedule for consumable {}:", consumable );
            deliveries.forEach(item -> LOGGER.debug( "item = {}", item ));

            // A mismatch between delivered total and calculated amount is only logged; the
            // consumable keeps its schedule.
            if( !consumable.getTotalAmount().equals( consumable.getCalculatedAmount() ) )
            {
                LOGGER.warn( "Found discrepancy between calculated amount {} and total delivery amount {}!",
                             consumable.getCalculatedAmount(), consumable.getTotalAmount() );
            }

            // Delivery dates of all consumables are pooled so the final pass can mark a grid date
            // non-empty when any consumable delivers on it. That pass overrides every setEmpty
            // call made by the scheduling methods.
            deliveryDateSet.addAll( consumable.getDeliveryDates() );
        } );

        // Set empty flags on delivery plan dates
        dates.forEach( date -> date.setEmpty( !deliveryDateSet.contains( date.getDate() ) ) );
    }

    /**
     * Lays out timed usages of one consumable over its usage periods, spaced by intervalIncrement
     * units of intervalChronoUnit, until deliverableItems are used up. Each usage carries
     * packagesPerDelivery items. Items still left after the last period go into one usage at that
     * period's end, so the remaining counter reaches zero whenever at least one period exists.
     */
    private List<ConsumableUsage> calculateUsageSchedule( BigDecimal calculatedItemsPerUsage,
                                                          int deliverableItems,
                                                          int intervalIncrement,
                                                          ConsumableModel consumable,
                                                          ChronoUnit intervalChronoUnit,
                                                          LocalDate contractStartDate,
                                                          LocalDate contractEndDate,
                                                          boolean seasonalMilking )
    {
        List<ConsumableUsage> result = new ArrayList<>();
        boolean shortShelf;

        List<SeasonalMilkingPeriod> periods;

        // Seasonal milking takes its periods from the helper, built with the consumable's own
        // first delivery. It also checks whether the type has short shelf life, which controls the
        // carry-over below.
        if( seasonalMilking )
        {
            MilkingQuotation milkingQuotation = (MilkingQuotation)quotation;

            SeasonalMilkingHelper seasonalMilkingHelper =
                SeasonalMilkingHelper.Builder.createSeasonalMilkingHelperForPeriod( contractStartDate, contractEndDate )
                                          .withQuotationFirstDelivery( milkingQuotation.getFirstDeliveryDate() )
                                          .withConsumableFirstDelivery( consumable.getFirstDeliveryDate() )
                                          .withDowntimePeriod( milkingQuotation.getDowntimeFromDate(), milkingQuotation.getDowntimeToDate() )
                                          .withDowntimeConsumableDelivery( milkingQuotation.getDowntimeConsumableDeliveryDate() )
                                          .build();

            shortShelf = milkingQuotation.isConsumableTypeShortShelfLife( consumable.getConsumableType() );
            periods = seasonalMilkingHelper.getPeriods( true );
        }
        else
        {
            // Non-seasonal plans use one period from the consumable's first delivery (or the given
            // start) to the given end.
            LocalDate periodStart;

            if( consumable.getFirstDeliveryDate() != null )
            {
                periodStart = consumable.getFirstDeliveryDate();
            }
            else
            {
                periodStart = contractStartDate;
            }

            SeasonalMilkingPeriod period = new SeasonalMilkingPeriod( periodStart, contractEndDate, true );
            periods = new ArrayList<>();
            periods.add( period );

            shortShelf = false;
        }

        LocalDateTime nextUsageDateTime = null;
        int offset = 0;
        // Items per usage are rounded up: 1.2 becomes 2, and an exact 3 stays 3.
        int packagesPerDelivery = calculatedItemsPerUsage.setScale( 0, RoundingMode.UP ).intValue();
        int remainingPackagesToDeliver = deliverableItems;
        LocalDateTime lastDateTime = null;

        // Each period restarts the sequence at its start, shifted by `offset` units carried over
        // from the previous period.
        for( SeasonalMilkingPeriod period : periods )
        {
            if( nextUsageDateTime == null )
            {
                nextUsageDateTime = period.getStart().atStartOfDay();
            }
            else
            {
                nextUsageDateTime = period.getStart()
                                          .atStartOfDay()
                                          .plus( offset, intervalChronoUnit );
            }

            lastDateTime = period.getEnd().atStartOfDay();

            // A non-positive increment cannot step, so one usage is placed at the first period
            // start and the rest falls to the leftover step below.
            if( intervalIncrement <= 0 )
            {
                result.add( new ConsumableUsage( nextUsageDateTime, packagesPerDelivery ) );
                // The counter drops by at most what is left, but each usage still records the full
                // packagesPerDelivery. So 7 items at 3 per usage produce three usages of 3 while
                // the counter goes 4, 1, 0.
                remainingPackagesToDeliver -= remainingPackagesToDeliver > packagesPerDelivery
                                              ? packagesPerDelivery
                                              : remainingPackagesToDeliver;
                break;
            }

            // Steps while the usage time lies within the period, as tested by
            // TemporalUtils.isBetweenDates, and items remain.
            while( TemporalUtils.isBetweenDates( nextUsageDateTime, period.getStart().atStartOfDay(), period.getEnd().atStartOfDay(), true, true )
                   && remainingPackagesToDeliver > 0 )
            {
                result.add( new ConsumableUsage( nextUsageDateTime, packagesPerDelivery ) );
                remainingPackagesToDeliver -= remainingPackagesToDeliver > packagesPerDelivery
                                              ? packagesPerDelivery
                                              : remainingPackagesToDeliver;
                nextUsageDateTime = nextUsageDateTime.plus( intervalIncrement, intervalChronoUnit );
            }

            // For seasonal consumables without short shelf life, the overshoot past the period end
            // is kept so the rhythm continues across downtime. With a 30-day increment and a last
            // usage 10 days before the end, offset is 20, and the next period's first usage falls
            // 20 days after its start. Short shelf life consumables restart at each period start.
            if( seasonalMilking && !shortShelf )
            {
                offset = Math.toIntExact( intervalChronoUnit.between( period.getEnd().atStartOfDay(), nextUsageDateTime ) );
            }
        }

        // Items not placed within the periods all go into one usage at the last period's end.
        if( remainingPackagesToDeliver > 0 && lastDateTime != null )
        {
            LOGGER.debug( "calculateUsageSchedule() deliver remaining {} packages at {}", remainingPackagesToDeliver, lastDateTime );
            result.add( new ConsumableUsage( lastDateTime, remainingPackagesToDeliver ) );
            remainingPackagesToDeliver -= remainingPackagesToDeliver;
        }

        // A non-zero remainder is possible only when there was no period at all.
        if( remainingPackagesToDeliver != 0 )
        {
            LOGGER.warn( "calculateUsageSchedule() consumable usage calculation incorret. Remaining package count: {}.", remainingPackagesToDeliver );
        }

        result.forEach(item -> LOGGER.debug( "calculateUsageSchedule() new usage: {}", item.toString() ));

        return result;
    }

    /**
     * Convenience overload that plans over the plan's own startDate and endDate.
     */
    private List<ConsumableUsage> calculateUsageSchedule( BigDecimal calculatedItemsPerDelivery,
                                                          int deliverablePackages,
                                                          int intervalIncrement,
                                                          ConsumableModel consumable,
                                                          ChronoUnit intervalChronoUnit,
                                                          boolean seasonalMilking )
    {
        return calculateUsageSchedule( calculatedItemsPerDelivery, deliverablePackages, intervalIncrement, consumable, intervalChronoUnit, startDate, endDate, seasonalMilking );
    }

    /**
     * Consumables with both a usage start and end month follow the usage-period schedules; any
     * other consumable is spread evenly over the contract. Seasonal milking switches each to its
     * seasonal counterpart.
     */
    private void calculateDeliverySchedule( ConsumableModel consumable, boolean seasonalMilking )
    {
        if( TemporalUtils.isMonth( consumable.getUsageStartMonth() ) && TemporalUtils.isMonth( consumable.getUsageEndMonth() ) )
        {
            if( seasonalMilking )
            {
                calculateUsagePeriodDeliveryScheduleSeasonal( consumable );
            }
            else
            {
                calculateUsagePeriodDeliverySchedule( consumable );
            }
        }
        else
        {
            if( seasonalMilking )
            {
                calculateTotalDeliveryScheduleSeasonal( consumable );
            }
            else
            {
                calculateTotalDeliverySchedule( consumable );
            }
        }
    }

    /**
     * Spreads a consumable used only in certain months of each year over the grid. It builds one
     * usage interval per contract year, then walks the grid, counting one exchange every
     * exchangeInterval hours in the part of each grid window that overlaps the current interval.
     * An interval needing an initial delivery first reserves a grid date, whose amount is later
     * swapped in from the first real delivery.
     */
    private void calculateUsagePeriodDeliverySchedule( ConsumableModel consumable )
    {
        LOGGER.debug( "calculateUsagePeriodDeliverySchedule({})", consumable );

        List<ConsumableDelivery> deliveries = consumable.getDeliveries();
        int totalCount = 0;
        LocalDateTime contractStartDateTime = startDate.atStartOfDay();
        // The contract end is made exclusive (midnight after endDate), so usages on endDate itself
        // are still counted.
        LocalDateTime contractEndDateTime = endDate.plusDays( 1 ).atStartOfDay();
        LocalDateTime consumableFirstDeliveryDate =
            consumable.getFirstDeliveryDate() != null ? consumable.getFirstDeliveryDate().atStartOfDay() : null;

        LOGGER.debug( "contractStartDateTime = {}", contractStartDateTime );
        LOGGER.debug( "contractEndDateTime = {}", contractEndDateTime );
        LOGGER.debug( "consumableFirstDeliveryDate = {}", consumableFirstDeliveryDate );

        int exchangeInterval = consumable.getExchangeInterval();

        // The usage window is first built in startDate's year, from day 1 of the start month to
        // the last instant of the end month.
        LocalDateTime startUsageDateTime = startDate.withMonth( consumable.getUsageStartMonth() ).withDayOfMonth( 1 ).atStartOfDay();
        LocalDate usageEndMonth = startUsageDateTime.withMonth( consumable.getUsageEndMonth() ).toLocalDate();
        LocalDate lastDayOfMonth = usageEndMonth.with( TemporalAdjusters.lastDayOfMonth() );
        LocalDateTime endUsageDateTime = lastDayOfMonth.atTime( LocalTime.MAX );

        // A window that wraps the year, such as months 11 to 2, ends before it starts, so its end
        // moves to the next year.
        if( endUsageDateTime.isBefore( startUsageDateTime ) )
        {
            endUsageDateTime = endUsageDateTime.plusYears( 1 );
        }

        // A window ending before the contract starts moves a whole year later, so the first
        // interval can overlap the contract.
        if( endUsageDateTime.isBefore( contractStartDateTime ) )
        {
            startUsageDateTime = startUsageDateTime.plusYears( 1 );
            endUsageDateTime = endUsageDateTime.plusYears( 1 );
        }

        LOGGER.debug( "startUsageDateTime = {}", startUsageDateTime );
        LOGGER.debug( "endUsageDateTime = {}", endUsageDateTime );

        boolean startFromFirstDeliveryDate = false; // current date starts from usage start date

        if( consumableFirstDeliveryDate != null )
        {
            // first delivery should start from specific date
            startFromFirstDeliveryDate = true;

            if( consumableFirstDeliveryDate.isEqual( startUsageDateTime ) ||
                consumableFirstDeliveryDate.isAfter( startUsageDateTime ) )
            {
                // also usage end date should be changed if it is before first delivery date
                while( endUsageDateTime.isBefore( consumableFirstDeliveryDate ) )
                {
                    endUsageDateTime = endUsageDateTime.plusYears( 1 );
                }

                LOGGER.debug( "new endUsageDateTime = {}", endUsageDateTime );
                // or if it is not after the usage start date, then do not adjust usage end date
            }
        }

        // Although a consumable is usually connected to a specified duration (usage start and end months) to be used, a common situation
        // on the contract is that the customer gets stocks for many years ahead. In such situation, we need to use the following list of usage
        // intervals in order to reset the offset generated due to the consistent exchangeInterval in the consumable.

        List<DeliveryInterval<LocalDateTime>> usageIntervals = new ArrayList<>();

        boolean firstYear = true;

        int orderNumber = 1;

        // One interval per calendar year from the contract start year to the contract end year.
        // The year comes from the loop; the adjusted window only supplies month, day and time.
        for( int year = contractStartDateTime.getYear(); year <= contractEndDateTime.getYear(); ++year )
        {
            LocalDateTime initialDelivery = null;
            LocalDateTime intervalStart = startUsageDateTime.withYear( year );
            LocalDateTime intervalStartEnd;

            // For wrapping windows the interval ends in the following year, e.g. from the start of
            // month 11 in year Y to the end of month 2 in year Y+1.
            if( consumable.getUsageEndMonth() < consumable.getUsageStartMonth() )
            {
                intervalStartEnd = endUsageDateTime.withYear( year + 1 );
            }
            else
            {
                intervalStartEnd = endUsageDateTime.withYear( year );
            }

            // Without a consumable first delivery date the initial delivery stays unset;
            // the date is identified later within the consumable delivery scheduling loop.
            if( consumable.isFirstYearOnly() )
            {
                // First-year-only consumables get the initial delivery in the first loop year
                // only. Other consumables get the first delivery date moved into each year, so
                // when a first delivery date exists every interval carries one.
                if( firstYear )
                {
                    if( consumableFirstDeliveryDate != null )
                    {
                        initialDelivery = consumableFirstDeliveryDate;
                    }

                    firstYear = false;
                }
            }
            else
            {
                if( consumableFirstDeliveryDate != null )
                {
                    initialDelivery = consumableFirstDeliveryDate.withYear( year );
                }
            }

            // Interval ends are clipped to the exclusive contract end, and intervals starting at
            // or after it are dropped, so orderNumber counts only kept intervals.
            if( intervalStartEnd.isAfter( contractEndDateTime ) )
            {
                intervalStartEnd = contractEndDateTime;
            }

            if( intervalStart.isBefore( contractEndDateTime ) )
            {
                usageIntervals.add( new DeliveryInterval<>( initialDelivery, intervalStart, intervalStartEnd, orderNumber ) );
                ++orderNumber;
            }
        }

        usageIntervals.forEach(interval -> LOGGER.debug( interval.toString() ));

        // Counting starts at the consumable's first delivery when one is set, otherwise at the
        // usage start of the first window.
        LocalDateTime currentDateTime = startFromFirstDeliveryDate ? consumableFirstDeliveryDate : startUsageDateTime;
        int packagesPerDelivery;

        // Each exchange uses `quantity` packages when the consumable multiplies quantity, else one
        // package.
        if( consumable.isMultiplyQuantity() )
        {
            packagesPerDelivery = consumable.getQuantity();
        }
        else
        {
            packagesPerDelivery = 1; // default: one package per usage
        }

        // The calculated amount caps the sum of counted packages across all grid dates.
        int totalPackagesToDeliver = consumable.getCalculatedAmount();
        int currentIntervalIndex = 0;

        if( !usageIntervals.isEmpty() )
        {
            ConsumablesDeliveryPlanDate preDelivery = null;
            ConsumableDelivery consumablePreDelivery = null;
            boolean prepareForSwap = false;
            ListIterator<ConsumablesDeliveryPlanDate> iterator = dates.listIterator();

            // Each grid date covers the window from its date to the same day deliveryInterval
            // months later. A delivery entry is added for every visited grid date, even when its
            // count is zero.
            while( iterator.hasNext() )
            {
                ConsumablesDeliveryPlanDate delivery = iterator.next();
                LocalDate date = delivery.getDate();
                LocalDateTime deliveryStartDateTime = date.atStartOfDay();
                LOGGER.debug( "deliveryStartDateTime = {}", deliveryStartDateTime );
                LocalDateTime deliveryEndDateTime = date.plusMonths( deliveryInterval ).atStartOfDay();
                LOGGER.debug( "deliveryEndDateTime = {}", deliveryEndDateTime );
                int count = 0;

                // Once all intervals are used up, the rest of the grid is not visited, so those
                // grid dates get no delivery entries.
                if( currentIntervalIndex >= usageIntervals.size() )
                {
                    break;
                }

                DeliveryInterval<LocalDateTime> currentInterval = usageIntervals.get( currentIntervalIndex );

                // Skips intervals that ended before this grid date and restarts counting at the
                // new interval's start, dropping any remaining offset from the previous interval.
                while( deliveryStartDateTime.isAfter( currentInterval.getIntervalEnd() ) )
                {
                    LOGGER.debug( "delivery {}-{} is after current interval end date {}, skip to next interval", deliveryStartDateTime, deliveryEndDateTime,
                                  currentInterval.getIntervalEnd() );

                    ++currentIntervalIndex;

                    if( currentIntervalIndex >= usageIntervals.size() )
                    {
                        break;
                    }

                    currentInterval = usageIntervals.get( currentIntervalIndex );
                    currentDateTime = currentInterval.getIntervalStart();
                }

                // A grid window matches when its date lies within the interval (both ends
                // inclusive), or when it starts before the interval and reaches past the interval
                // start. In the second case, the grid date just before the usage months receives
                // their first exchanges.
                if( ( deliveryStartDateTime.isAfter( currentInterval.getIntervalStart() ) || deliveryStartDateTime.isEqual( currentInterval.getIntervalStart() ) ) &&
                    ( deliveryStartDateTime.isBefore( currentInterval.getIntervalEnd() ) || deliveryStartDateTime.isEqual( currentInterval.getIntervalEnd() ) ) ||
                    ( deliveryStartDateTime.isBefore( currentInterval.getIntervalStart() ) && deliveryEndDateTime.isAfter( currentInterval.getIntervalStart() ) ) )
                {
                    LOGGER.debug( "delivery {}-{} is within current interval", deliveryStartDateTime, deliveryEndDateTime );

                    // A non-positive exchange interval counts nothing, leaving zero-amount
                    // deliveries on every visited grid date.
                    if( exchangeInterval > 0 )
                    {
                        if( !currentInterval.isInitialDeliveryRequired() || currentInterval.isInitialDeliveryPerformed() )
                        {
                            // Three alternatives:
                            // 1. delivery is totally included into usage period,
                            // 2. delivery ends after usage period end date (usage period changes its year),
                            // 3. delivery is not (yet) included into usage period (defined with a small period until monthly deliveries begin during usage period)

                            LocalDateTime deliverUntilDate = deliveryEndDateTime.isAfter( currentInterval.getIntervalEnd() )
                                                             ? currentInterval.getIntervalEnd()
                                                             : deliveryEndDateTime;

                            // Counts exchanges from currentDateTime up to and including the window
                            // end, or the interval end if that is earlier. Example: with
                            // exchangeInterval 720 hours and a 31-day window starting at
                            // currentDateTime, exchanges fall at hours 0 and 720, giving a count
                            // of 2. The next window then resumes at hour 1440.
                            while( currentDateTime.isBefore( deliverUntilDate ) || currentDateTime.isEqual( deliverUntilDate ) )
                            {
                                // Once totalCount reaches the calculated amount, further exchanges
                                // add zero packages but still advance the time.
                                int actualPackagesForDelivery = totalCount + packagesPerDelivery > totalPackagesToDeliver
                                                                ? totalPackagesToDeliver - totalCount
                                                                : packagesPerDelivery;

                                LOGGER.debug( "new package(s) required on = {}, delivery amount = {}", currentDateTime, actualPackagesForDelivery );
                                count += actualPackagesForDelivery;
                                totalCount += actualPackagesForDelivery;
                                currentDateTime = currentDateTime.plusHours( exchangeInterval );
                            }

                            // When counting ran past the interval end, move to the next interval.
                            // If there is none, currentIntervalIndex equals the size and the loop
                            // stops at the next grid date.
                            if( currentDateTime.isAfter( currentInterval.getIntervalEnd() ) )
                            {
                                ++currentIntervalIndex;

                                if( currentIntervalIndex < usageIntervals.size() )
                                {
                                    // Skip to next consumable usage period
                                    DeliveryInterval<LocalDateTime> nextInterval = usageIntervals.get( currentIntervalIndex );
                                    currentDateTime = nextInterval.getIntervalStart();
                                }
                            }
                        }
                        else
                        {
                            // An interval that needs an initial delivery it has not had yet
                            // reserves this grid date instead of counting.
                            preDelivery = delivery;
                            prepareForSwap = true;
                        }

                        // On the last grid date, with nothing counted and no deliveries recorded,
                        // one exchange's packages go to the first grid date so the consumable
                        // still gets a delivery.
                        if( !iterator.hasNext() && totalCount == 0 )
                        {
                            LOGGER.debug( "Add at least one delivery" );

                            if( deliveries.isEmpty() )
                            {
                                totalCount += packagesPerDelivery;
                                consumable.addDelivery( dates.get( 0 ).getDate(), totalCount );
                                dates.get( 0 ).setEmpty( false );
                            }
                        }
                    }
                }
                else
                {
                    LOGGER.debug( "skipping delivery {}-{}", deliveryStartDateTime, deliveryEndDateTime );
                }

                // Recorded even with a count of 0; the returned entry is kept for the pre-delivery
                // swap.
                ConsumableDelivery consumableDelivery = consumable.addDelivery( date, count );

                // After reserving, the interval is marked as having had its initial delivery and
                // counting restarts at the interval start, so later grid dates count normally.
                if( prepareForSwap )
                {
                    consumablePreDelivery = consumableDelivery;
                    currentInterval.setInitialDeliveryPerformed( true );
                    currentDateTime = currentInterval.getIntervalStart();

                    prepareForSwap = false;
                }

                if( count > 0 )
                {
                    delivery.setEmpty( false );

                    // The first grid date that counts packages after a reservation gives its
                    // amount to the reserved date and is left empty. Example: with an earlier
                    // reserved date and a later count of 3, the earlier date gets 3 and the later
                    // one 0.
                    if( currentInterval.isInitialDeliveryRequired() && currentInterval.isInitialDeliveryPerformed() )
                    {
                        // Swap pre-delivery with a usage delivery containing same quantity of packages:
                        if( preDelivery != null && consumablePreDelivery != null )
                        {
                            LOGGER.debug( "swapping first usage delivery {} with pre-delivery = {}", delivery, preDelivery );
                            LOGGER.debug( "swapping first usage consumable delivery {} with consumable pre-delivery = {}", consumableDelivery, consumablePreDelivery );

                            preDelivery.setEmpty( false );
                            delivery.setEmpty( true );

                            consumablePreDelivery.setAmount( consumableDelivery.getAmount() );
                            consumableDelivery.setAmount( 0 );

                            preDelivery = null;
                            consumablePreDelivery = null;
                        }
                    }
                }
            }
        }

        // The total includes the fallback packages, if any; it is what the discrepancy check
        // compares with the calculated amount.
        consumable.setTotalAmount( totalCount );
    }

    /**
     * Seasonal counterpart. UsagePeriodHelper produces usage intervals from the contract period,
     * usage months, first-year-only flag, first delivery and the seasonal helper's periods. Usages
     * are laid out every exchangeInterval hours within each interval, then folded into the grid by
     * calculateDeliveryScheduleGeneric.
     */
    private void calculateUsagePeriodDeliveryScheduleSeasonal( ConsumableModel consumable )
    {
        LOGGER.debug( "calculateUsagePeriodDeliveryScheduleSeasonal({})", consumable );

        List<ConsumableUsage> consumableUsages = new ArrayList<>();
        int exchangeInterval = consumable.getExchangeInterval();
        MilkingQuotation milkingQuotation = (MilkingQuotation)quotation;

        LocalDate contractStartDate = milkingQuotation.getContractStartDate();
        // The end is made exclusive as the day after the contract end.
        LocalDate contractEndDate = milkingQuotation.getContractEndDate().plusDays( 1 );
        LocalDate consumableFirstDeliveryDate = consumable.getFirstDeliveryDate() == null
                                                ? null
                                                : consumable.getFirstDeliveryDate();
        LocalDateTime consumableFirstDeliveryDateTime = consumable.getFirstDeliveryDate() == null
                                                        ? null
                                                        : consumable.getFirstDeliveryDate().atStartOfDay();

        SeasonalMilkingHelper seasonalHelper = SeasonalMilkingHelper.Builder.createSeasonalMilkingHelperForPeriod( contractStartDate, contractEndDate )
                .withDowntimePeriod( milkingQuotation.getDowntimeFromDate(), milkingQuotation.getDowntimeToDate() )
                .withQuotationFirstDelivery( milkingQuotation.getFirstDeliveryDate() )
                .withConsumableFirstDelivery( consumableFirstDeliveryDate )
                .build();

        UsagePeriodHelper usageHelper = UsagePeriodHelper.Builder.createUsagePeriodHelper( contractStartDate.atStartOfDay(),
                                                                                           contractEndDate.atStartOfDay(),
                                                                                           consumable.getUsageStartMonth(),
                                                                                           consumable.getUsageEndMonth() )
                                                                  .withFirstYearOnly( consumable.isFirstYearOnly() )
                                                                  .withFirstDelivery( consumableFirstDeliveryDateTime )
                                                                  .withDowntimePeriods( seasonalHelper.getPeriods( false ) )
                                                                  .build();
        boolean shortShelf = milkingQuotation.isConsumableTypeShortShelfLife( consumable.getConsumableType() );
        List<DeliveryInterval<LocalDateTime>> usageIntervals = usageHelper.getUsageIntervals();

        int offsetHours = 0;
        int remainingPackagesToDeliver = consumable.getCalculatedAmount();
        int packagesPerDelivery;

        if( consumable.isMultiplyQuantity() )
        {
            packagesPerDelivery = consumable.getQuantity();
        }
        else
        {
            packagesPerDelivery = 1; // default: one package per usage
        }

        for( DeliveryInterval<LocalDateTime> interval : usageIntervals )
        {
            LocalDateTime periodStart = interval.getIntervalStart();
            LocalDateTime periodEnd = interval.getIntervalEnd();
            LocalDateTime nextUsageDateTime;

            // Short shelf life consumables start fresh at each interval start; others resume the
            // hourly rhythm carried in offsetHours.
            if( shortShelf )
            {
                nextUsageDateTime = periodStart;
            }
            else
            {
                nextUsageDateTime = periodStart.plusHours( offsetHours );
                offsetHours = 0;
            }

            // Both interval bounds are inclusive, and each usage records packagesPerDelivery even
            // when fewer packages remain.
            while( ( nextUsageDateTime.isBefore( periodEnd ) ||
                     nextUsageDateTime.isEqual( periodEnd ) ) &&
                   remainingPackagesToDeliver > 0 )
            {
                consumableUsages.add( new ConsumableUsage( nextUsageDateTime, packagesPerDelivery ) );
                remainingPackagesToDeliver -= remainingPackagesToDeliver > packagesPerDelivery
                                              ? packagesPerDelivery
                                              : remainingPackagesToDeliver;
                nextUsageDateTime = nextUsageDateTime.plusHours( exchangeInterval );
            }

            if( !shortShelf )
            {
                // The carry-over is the hours from the interval end to the next pending usage.
                // With exchangeInterval 100 and a last usage 40 hours before the end, the next
                // interval starts its usages 60 hours in.
                offsetHours = Math.toIntExact( ChronoUnit.HOURS.between( periodEnd, nextUsageDateTime ) );
                LOGGER.debug( "new offset = {}", offsetHours );
            }
        }

        // Unlike calculateUsageSchedule, leftovers are not placed at a final date; they only
        // produce this warning.
        if( remainingPackagesToDeliver != 0 )
        {
            LOGGER.warn( "calculateUsagePeriodDeliveryScheduleSeasonal() consumable usage calculation incorrect. Remaining package count: {}.", remainingPackagesToDeliver );
        }

        // exchangeInterval is passed as the increment only to choose the grouping branch; a
        // non-positive value puts the whole calculated amount on the first grid date.
        int deliveredPackages = calculateDeliveryScheduleGeneric( consumable.getCalculatedAmount(), exchangeInterval, consumable, true, consumableUsages );
        consumable.setTotalAmount( deliveredPackages );
    }

    /**
     * Evenly spread schedule for consumables without usage months. It counts one exchange every
     * exchangeInterval hours, from the consumable's first delivery (or contract start) until the
     * exclusive contract end, into the grid window where each falls. Counting stops early once the
     * cumulative quantity would exceed the calculated amount.
     */
    private void calculateTotalDeliverySchedule( ConsumableModel consumable )
    {
        LOGGER.debug( "calculateDeliverySchedule({})", consumable );

        List<ConsumableDelivery> deliveries = consumable.getDeliveries();
        int totalCount = 0;
        LocalDateTime curDateTime;

        if( consumable.getFirstDeliveryDate() != null )
        {
            curDateTime = consumable.getFirstDeliveryDate().atStartOfDay();
        }
        else
        {
            curDateTime = startDate.atStartOfDay();
        }

        LocalDateTime contractEndDateTime = endDate.plusDays( 1 ).atStartOfDay();
        int exchangeInterval;

        // A missing exchange interval is treated as 0, which counts nothing and leaves only
        // zero-amount entries.
        if( consumable.getExchangeInterval() != null )
        {
            exchangeInterval = consumable.getExchangeInterval();
        }
        else
        {
            exchangeInterval = 0;
        }

        boolean redundantDelivery = false;
        ListIterator<ConsumablesDeliveryPlanDate> iterator = dates.listIterator();

        while( iterator.hasNext() )
        {
            ConsumablesDeliveryPlanDate delivery = iterator.next();
            LocalDate date = delivery.getDate();
            LocalDateTime deliveryEndDateTime = date.plusMonths( deliveryInterval ).atStartOfDay();
            LOGGER.debug( "deliveryEndDateTime = {}", deliveryEndDateTime );
            int count = 0;

            if( exchangeInterval > 0 )
            {
                // Only the window end and contract end bound the count, so exchanges dated before
                // the first grid date are counted on the first grid date. Example: 168-hour
                // exchanges starting on a grid date with a 30-day window fall on days 0, 7, 14, 21
                // and 28, a count of 5.
                while( curDateTime.isBefore( deliveryEndDateTime ) && curDateTime.isBefore( contractEndDateTime ) )
                {
                    LOGGER.debug( "curDateTime = {}", curDateTime );

                    ++count;
                    ++totalCount;
                    curDateTime = curDateTime.plusHours( exchangeInterval );
                }

                // On the last grid date, with nothing counted and no deliveries yet, one exchange
                // is put on the first grid date.
                if( !iterator.hasNext() && totalCount == 0 )
                {
                    LOGGER.debug( "Add at least one delivery" );

                    if( deliveries.isEmpty() )
                    {
                        ++totalCount;
                        consumable.addDelivery( dates.getFirst().getDate(), totalCount, true );
                        dates.getFirst().setEmpty( false );
                    }
                }
            }

            if( count > 0 )
            {
                delivery.setEmpty( false );
            }

            // Check if delivery with current consumable will exceed the amount that needed to be delivered.
            if( checkForRedundantDelivery( consumable, totalCount, count, date ) )
            {
                // Break to avoid consumables delivered in excess.
                totalCount = consumable.getCalculatedAmount();
                redundantDelivery = true;
                break;
            }

            // Reached only while the cumulative quantity stays within the calculated amount.
            consumable.addDelivery( date, count, true );
        }

        // After a redundant delivery the total is already the calculated amount, so it is not multiplied
        if( !redundantDelivery && consumable.isMultiplyQuantity() )
        {
            // Totals count exchanges, so they are multiplied by the per-exchange quantity: 12
            // exchanges of 2 give 24.
            consumable.setTotalAmount( totalCount * consumable.getQuantity() );
        }
        else
        {
            consumable.setTotalAmount( totalCount );
        }
    }

    /**
     * Seasonal counterpart: usages of itemsPerDelivery every exchangeInterval hours over the
     * seasonal periods via calculateUsageSchedule, then grouped onto the grid. The total is what
     * the grouping delivered.
     */
    private void calculateTotalDeliveryScheduleSeasonal( ConsumableModel consumable )
    {
        LOGGER.debug( "calculateTotalDeliveryScheduleSeasonal({})", consumable );

        int exchangeInterval = consumable.getExchangeInterval();
        int deliverablePackages = consumable.getCalculatedAmount();
        BigDecimal itemsPerDelivery;

        if( consumable.isMultiplyQuantity() )
        {
            itemsPerDelivery = BigDecimal.valueOf( consumable.getQuantity() );
        }
        else
        {
            itemsPerDelivery = BigDecimal.ONE;
        }

        int deliveredItems = calculateDeliveryScheduleGeneric( itemsPerDelivery, deliverablePackages, exchangeInterval, consumable, ChronoUnit.HOURS, true );
        consumable.setTotalAmount( deliveredItems );
    }

    /**
     * Plans sponge usage per VMS instance in days, merges the usages, and folds them into whole
     * packages on the grid.
     */
    private void calculateSpongeDeliverySchedule( ConsumableModel consumable )
    {
        LOGGER.debug( "calculateSpongeDeliverySchedule({})", consumable );

        // A requested sponge service interval from the modified SFCs takes precedence over the
        // consumable's exchange interval; either value is used as a step in days.
        Integer spongeRequestedServiceInterval = VmsUtils.getSpongeRequestedServiceInterval( quotation.getModifiedSfcs() );
        int spongeDeliveryInterval = spongeRequestedServiceInterval != null ? spongeRequestedServiceInterval : consumable.getExchangeInterval();
        Map<VmsInstanceModel, BigDecimal> spongeVmsInstances = consumable.getSpongeVmsInstances();
        List<ConsumableUsage> consumableUsageSchedule = new ArrayList<>();

        // For sponge, it's different. We need to calculate the usage, then assign it to deliveries according to delivery intervals

        // Calculate the usage for given contract period
        for( VmsInstanceModel spongeVmsInstance : spongeVmsInstances.keySet() )
        {
            // Items per instance are the instance's sponge quantity, truncated, times pieces per
            // package: 3.8 with 12 pieces per package gives 36 items.
            int deliverableItems = spongeVmsInstances.get( spongeVmsInstance ).intValue() * consumable.getQuantityInPackage().intValue();

            // Each instance is planned as one item per usage, from the plan's first delivery (or
            // the consumable's own, when set) to the instance's contract end, never seasonally.
            consumableUsageSchedule.addAll( calculateUsageSchedule( BigDecimal.ONE, deliverableItems, spongeDeliveryInterval, consumable,
                                                                    ChronoUnit.DAYS, firstDeliveryDate, spongeVmsInstance.getContractEndDate(), false ) );
        }

        // The per-instance lists are merged and sorted in ConsumableUsage's natural order, because
        // the grouping step consumes them in a single forward pass.
        Collections.sort( consumableUsageSchedule );

        LOGGER.debug( "calculateSpongeDeliverySchedule(): Sorted usage schedule" );
        consumableUsageSchedule.forEach(item -> LOGGER.debug( item.toString() ));

        int deliveredPackages = calculateSpongeDeliveryScheduleBasedOnUsage( consumable.getCalculatedAmount(), spongeDeliveryInterval, consumable, consumableUsageSchedule );
        consumable.setTotalAmount( deliveredPackages );
    }

    /**
     * Folds sorted sponge usages into whole packages per grid window from date i-1 to date i. A
     * package is counted each time the running item sum reaches a package's content. Leftover
     * items at the window end open one more package, whose unused pieces carry into the next
     * window as a negative balance.
     */
    private int calculateSpongeDeliveryScheduleBasedOnUsage( int deliverablePackages,
                                                             int intervalIncrement,
                                                             ConsumableModel consumable,
                                                             List<ConsumableUsage> consumableUsageSchedule )
    {
        LOGGER.debug( "calculateSpongeDeliveryScheduleBasedOnUsage()" );

        List<ConsumableDelivery> deliveries = consumable.getDeliveries();
        int pcsPerPackage = consumable.getQuantityInPackage();
        int deliveredPackages = 0;

        if( dates.size() > 1 && intervalIncrement > 0 )
        {
            Iterator<ConsumableUsage> iterator = consumableUsageSchedule.iterator();

            if( iterator.hasNext() )
            {
                ConsumableUsage consumableUsage = null;
                ConsumablesDeliveryPlanDate currentDelivery = null;
                LocalDate currentDeliveryDate = null;
                int itemsForDelivery = 0;
                int packagesForDelivery = 0;

                // n grid dates give n-1 windows; the last grid date only receives leftovers.
                for( int i = 1; i < dates.size(); ++i )
                {
                    // Compare current date with the previous one and sum up all consumable usages which
                    // occurred between them to a single delivery (one on the previous date).

                    ConsumablesDeliveryPlanDate deliveryOne = dates.get( i - 1 );
                    LocalDate deliveryOneDate = deliveryOne.getDate();
                    LocalDateTime deliveryOneDateTime = deliveryOneDate.atStartOfDay();

                    ConsumablesDeliveryPlanDate deliveryTwo = dates.get( i );
                    LocalDate deliveryTwoDate = deliveryTwo.getDate();
                    LocalDateTime deliveryTwoDateTime = deliveryTwoDate.atStartOfDay();

                    if( consumableUsage == null )
                    {
                        consumableUsage = iterator.next();
                    }

                    LocalDateTime consumableUsageDateTime = consumableUsage.getUsageDateTime();

                    // A usage earlier than the window start is not consumed here; it stays current
                    // until the leftover step after the loop.
                    if( consumableUsageDateTime.isEqual( deliveryOneDateTime ) || consumableUsageDateTime.isAfter( deliveryOneDateTime ) )
                    {
                        if( currentDeliveryDate == null )
                        {
                            currentDeliveryDate = deliveryOneDate;
                        }

                        while( ( consumableUsage.getUsageDateTime().isEqual( deliveryOneDateTime ) || consumableUsage.getUsageDateTime().isAfter( deliveryOneDateTime ) ) &&
                               consumableUsage.getUsageDateTime().isBefore( deliveryTwoDateTime ) )
                        {
                            consumableUsage.setDelivered( true );
                            itemsForDelivery += consumableUsage.getItemCount();

                            // Only one package can be taken per usage, which suffices because each
                            // sponge usage carries a single item.
                            if( itemsForDelivery >= pcsPerPackage )
                            {
                                ++packagesForDelivery;
                                itemsForDelivery -= pcsPerPackage;
                            }

                            if( !iterator.hasNext() )
                            {
                                break;
                            }

                            consumableUsage = iterator.next();
                        }

                        // Example with 10 pieces per package and 23 items in a window: packages
                        // are counted at items 10 and 20, then the 3 left open a third package and
                        // leave -7, so the next window's first 7 items are already covered.
                        if( itemsForDelivery > 0 )
                        {
                            ++packagesForDelivery;
                            itemsForDelivery -= pcsPerPackage;
                        }

                        // Packages are booked on currentDeliveryDate, which starts at the first
                        // window with usage and afterwards points at the next window's start. The
                        // empty flag is cleared on deliveryOne.
                        if( packagesForDelivery > 0 )
                        {
                            consumable.addDelivery( currentDeliveryDate, packagesForDelivery );
                            deliveryOne.setEmpty( false );
                            deliveredPackages += packagesForDelivery;
                            packagesForDelivery = 0;
                            currentDeliveryDate = deliveryTwoDate;
                            currentDelivery = deliveryTwo;
                        }
                        else
                        {
                            // keep the date for later use (when assigning the delivery)
                            currentDeliveryDate = deliveryTwoDate;
                            currentDelivery = deliveryTwo;
                        }
                    }
                }

                // assign remaining usage delivery to last delivery
                if( consumableUsage != null && !consumableUsage.isDelivered() )
                {
                    // A current usage not yet delivered, and every usage after it, is added to the
                    // leftover items.
                    consumableUsage.setDelivered( true );
                    itemsForDelivery += consumableUsage.getItemCount();
                }

                while( iterator.hasNext() )
                {
                    consumableUsage = iterator.next();
                    consumableUsage.setDelivered( true );
                    itemsForDelivery += consumableUsage.getItemCount();
                }

                // Leftover items are rounded up to whole packages on the last processed window's
                // end date, or on the final grid date when no window was processed. Example: a
                // carried -7 plus 12 items gives 5 items, one package; a negative total adds
                // nothing.
                if( itemsForDelivery > 0 )
                {
                    ConsumablesDeliveryPlanDate lastDelivery;

                    if( currentDelivery == null )
                    {
                        lastDelivery = dates.get( dates.size() - 1 );
                    }
                    else
                    {
                        lastDelivery = currentDelivery;
                    }

                    if( packagesForDelivery == 0 )
                    {
                        packagesForDelivery = BigDecimal.valueOf( itemsForDelivery )
                                                        .divide( BigDecimal.valueOf( pcsPerPackage ), MathContext.DECIMAL64 )
                                                        .setScale( 0, RoundingMode.UP )
                                                        .intValue();
                    }

                    consumable.addDelivery( lastDelivery.getDate(), packagesForDelivery );
                    lastDelivery.setEmpty( false );
                    deliveredPackages += packagesForDelivery;
                }
            }
        }
        else
        {
            LOGGER.debug( "Add at least one delivery" );

            // With fewer than two grid dates or no positive interval, the whole amount goes to the
            // first grid date, and only when the consumable has no deliveries yet.
            if( deliveries.isEmpty() )
            {
                consumable.addDelivery( dates.get( 0 ).getDate(), deliverablePackages );
                dates.get( 0 ).setEmpty( false );
                deliveredPackages = deliverablePackages;
            }
        }

        consumableUsageSchedule.forEach(item -> LOGGER.debug( "calculateDeliveryScheduleGeneric() processed consumable usage: {}", item.toString() ));

        return deliveredPackages;
    }

    /**
     * Derives packages per delivery and delivery spacing from a consumption rate: the consumable
     * uses `quantity` units every exchangeInterval interval units, and a package holds
     * quantityInPackage units.
     */
    private void calculateDynamicConsumableDeliverySchedule( ConsumableModel consumable, boolean seasonalMilking )
    {
        LOGGER.debug( "calculateDynamicConsumableDeliverySchedule({})", consumable );

        BigDecimal consumptionInterval = BigDecimal.valueOf( consumable.getExchangeInterval() );
        BigDecimal calculatedConsumption = BigDecimal.valueOf( consumable.getQuantity() );
        BigDecimal quantityInPackage = BigDecimal.valueOf( consumable.getQuantityInPackage() );
        MeasurementUnit consumableMeasurementUnit = consumable.getMeasurementUnit();
        MeasurementUnit consumptionMeasurementUnit = consumable.getConsumptionMeasurementUnit();

        // Package content is converted to the consumption unit only when both units share a
        // category; otherwise it is used as given.
        if( consumableMeasurementUnit.getMeasurementUnitType().getMeasurementUnitCategory().equals( consumptionMeasurementUnit.getMeasurementUnitType().getMeasurementUnitCategory() ) )
        {
            ConversionHelper conversionHelper = new ConversionHelper();
            quantityInPackage = conversionHelper.convertValue( quantityInPackage, consumableMeasurementUnit, consumptionMeasurementUnit );
            LOGGER.debug( "Converted [{} {}] to [{} {}]", consumable.getQuantityInPackage(), consumableMeasurementUnit.getName(), quantityInPackage,
                         consumptionMeasurementUnit.getName() );
        }

        ConsumptionUnitEnum consumptionUnit = consumable.getConsumptionIntervalUnit();

        // Estimates how long one package lasts as interval × package content ÷ consumption.
        // Example: 20 units used every 7 days from 5-unit packages gives 7 × 5 ÷ 20 = 1.75.
        BigDecimal estimatedDeliveryInterval = consumptionInterval.multiply( quantityInPackage, MathContext.DECIMAL64 )
                                                                  .divide( calculatedConsumption, MathContext.DECIMAL64 );

        BigDecimal packagesPerInterval = BigDecimal.ONE;
        BigDecimal calculatedDeliveryInterval = estimatedDeliveryInterval;
        BigDecimal calculatedPackagesPerDelivery = packagesPerInterval;

        // Packages are added until their combined lasting time reaches the consumption interval:
        // 1.75, 3.5, 5.25, 7.0 gives 4 packages every 7. A 50-unit package lasting 17.5 stays at 1
        // package.
        while( calculatedDeliveryInterval.compareTo( consumptionInterval ) < 0 )
        {
            calculatedDeliveryInterval = calculatedDeliveryInterval.add( estimatedDeliveryInterval, MathContext.DECIMAL64 );
            calculatedPackagesPerDelivery = calculatedPackagesPerDelivery.add( BigDecimal.ONE );
        }

        // The spacing is truncated to whole units, so 17.5 becomes 17.
        int intervalIncrement = calculatedDeliveryInterval.setScale( 0, RoundingMode.DOWN ).intValue();
        ChronoUnit intervalChronoUnit;

        // HOURS and MILKINGS both step in hours. A missing or other unit steps in millennia, which
        // leaves room for only one stepped usage in a contract period, with the rest placed at the
        // period end.
        if( null == consumptionUnit )
        {
            intervalChronoUnit = ChronoUnit.MILLENNIA;
        }
        else
        {
            switch( consumptionUnit )
            {
                case HOURS:
                case MILKINGS:
                {
                    intervalChronoUnit = ChronoUnit.HOURS;
                    break;
                }

                case DAYS:
                {
                    intervalChronoUnit = ChronoUnit.DAYS;
                    break;
                }

                case WEEKS:
                {
                    intervalChronoUnit = ChronoUnit.WEEKS;
                    break;
                }

                case MONTHS:
                {
                    intervalChronoUnit = ChronoUnit.MONTHS;
                    break;
                }

                default:
                {
                    intervalChronoUnit = ChronoUnit.MILLENNIA;
                }
            }
        }

        LOGGER.debug( "calculateDynamicConsumableDeliverySchedule: deliver {} packages each {} {}", calculatedPackagesPerDelivery, calculatedDeliveryInterval, intervalChronoUnit );

        int deliveredPackages = calculateDeliveryScheduleGeneric( calculatedPackagesPerDelivery, consumable.getCalculatedAmount(), intervalIncrement, consumable, intervalChronoUnit, seasonalMilking );
        consumable.setTotalAmount( deliveredPackages );
    }

    /**
     * Plans usages with calculateUsageSchedule over the plan's contract dates and folds them into
     * the grid.
     */
    private int calculateDeliveryScheduleGeneric( BigDecimal calculatedItemsPerDelivery,
                                                  int deliverablePackages,
                                                  int intervalIncrement,
                                                  ConsumableModel consumable,
                                                  ChronoUnit intervalChronoUnit,
                                                  boolean seasonalMilking )
    {
        List<ConsumableUsage> consumableUsageSchedule = calculateUsageSchedule( calculatedItemsPerDelivery, deliverablePackages, intervalIncrement, consumable, intervalChronoUnit, seasonalMilking );

        return calculateDeliveryScheduleGeneric( deliverablePackages, intervalIncrement, consumable, seasonalMilking, consumableUsageSchedule );
    }

    /**
     * Folds a usage list into grid deliveries. Usages dated from grid date i-1 up to grid date i
     * are summed onto date i-1, and usages left after the last window go onto the final grid date.
     * For seasonal milking, deliveries are then moved onto empty downtime-month grid dates, and
     * some short shelf life downtime deliveries are spread over years.
     */
    private int calculateDeliveryScheduleGeneric( int deliverablePackages,
                                                  int intervalIncrement,
                                                  ConsumableModel consumable,
                                                  boolean seasonalMilking,
                                                  List<ConsumableUsage> consumableUsageSchedule )
    {
        LOGGER.debug( "calculateDeliveryScheduleGeneric()" );

        List<ConsumableDelivery> deliveries = consumable.getDeliveries();
        int deliveredPackages = 0;

        // Grouping needs two grid dates to form a window and a positive increment; otherwise the
        // fallback at the end applies.
        if( dates.size() > 1 && intervalIncrement > 0 )
        {
            Iterator<ConsumableUsage> iterator = consumableUsageSchedule.iterator();

            if( iterator.hasNext() )
            {
                ConsumableUsage consumableUsage = null;

                for( int i = 1; i < dates.size(); ++i )
                {
                    // Compare current date with the previous one and sum up all consumable usages which
                    // occurred between them to a single delivery (one on the previous date).

                    ConsumablesDeliveryPlanDate deliveryOne = dates.get( i - 1 );
                    LocalDate deliveryOneDate = deliveryOne.getDate();
                    LocalDateTime deliveryOneDateTime = deliveryOneDate.atStartOfDay();

                    ConsumablesDeliveryPlanDate deliveryTwo = dates.get( i );
                    LocalDate deliveryTwoDate = deliveryTwo.getDate();
                    LocalDateTime deliveryTwoDateTime = deliveryTwoDate.atStartOfDay();

                    if( consumableUsage == null )
                    {
                        consumableUsage = iterator.next();
                    }

                    // A usage earlier than deliveryOne is never advanced here, so it and all later
                    // usages end up on the final grid date.
                    if( consumableUsage.getUsageDateTime().isEqual( deliveryOneDateTime ) || consumableUsage.getUsageDateTime().isAfter( deliveryOneDateTime ) )
                    {
                        int packagesForDelivery = 0;

                        while( ( consumableUsage.getUsageDateTime().isEqual( deliveryOneDateTime ) || consumableUsage.getUsageDateTime().isAfter( deliveryOneDateTime ) ) &&
                               consumableUsage.getUsageDateTime().isBefore( deliveryTwoDateTime ) )
                        {
                            // Non-deliverable usages add nothing, but the iterator still moves
                            // past them.
                            if( consumableUsage.isDeliverable() )
                            {
                                consumableUsage.setDelivered( true );
                                packagesForDelivery += consumableUsage.getItemCount();
                            }

                            if( !iterator.hasNext() )
                            {
                                break;
                            }

                            consumableUsage = iterator.next();
                        }

                        // Example with grid dates on day 1 of months M and M+1 and usages of 2
                        // packages on days 1, 11 and 21 of M: one delivery of 6 is booked on M's
                        // date.
                        if( packagesForDelivery > 0 )
                        {
                            consumable.addDelivery( deliveryOneDate, packagesForDelivery );
                            deliveryOne.setEmpty( false );
                            deliveredPackages += packagesForDelivery;
                        }
                    }
                }

                // assign remaining usage delivery to last delivery
                int remainingPackagesForDelivery = 0;

                if( consumableUsage != null && consumableUsage.isDeliverable() && !consumableUsage.isDelivered() )
                {
                    remainingPackagesForDelivery = consumableUsage.getItemCount();
                    consumableUsage.setDelivered( true );
                }

                while( iterator.hasNext() )
                {
                    consumableUsage = iterator.next();

                    if( consumableUsage.isDeliverable() )
                    {
                        remainingPackagesForDelivery += consumableUsage.getItemCount();
                        consumableUsage.setDelivered( true );
                    }
                }

                if( remainingPackagesForDelivery > 0 )
                {
                    ConsumablesDeliveryPlanDate lastDelivery = dates.get( dates.size() - 1 );
                    consumable.addDelivery( lastDelivery.getDate(), remainingPackagesForDelivery );
                    lastDelivery.setEmpty( false );
                    deliveredPackages += remainingPackagesForDelivery;
                }
            }

            if( seasonalMilking )
            {
                LOGGER.debug( "Consumable downtime delivery will occur each {} year(s).", consumable.getDowntimeDeliveryFrequency() );

                MilkingQuotation milkingQuotation = (MilkingQuotation)quotation;
                // The downtime delivery month comes from the quotation's downtime consumable
                // delivery date. Without one it is 0, which no month value matches, so no swap
                // happens.
                int consumableDowntimeDeliveryMonth = milkingQuotation.getDowntimeConsumableDeliveryDate() != null
                                                      ? milkingQuotation.getDowntimeConsumableDeliveryDate().getMonthValue()
                                                      : 0;

                // Built once before any swap and not refreshed when deliveries move.
                Set<LocalDate> deliverySet = new HashSet<>();

                // Add already added dates in a set for easy lookup
                for( ConsumableDelivery delivery : deliveries )
                {
                    deliverySet.add( delivery.getDate() );
                }

                ConsumableDelivery delivery = null;
                boolean proceedToNextDelivery = false;
                // One iterator over the consumable's deliveries is shared by all grid dates, so
                // candidate deliveries advance in list order across the whole grid instead of
                // restarting for each grid date.
                Iterator<ConsumableDelivery> deliveryIterator = deliveries.iterator();

                for( ConsumablesDeliveryPlanDate date : dates )
                {
                    LocalDate localDate = date.getDate();
                    LocalDate localDatePlusInterval = localDate.plusMonths( deliveryInterval );

                    // A downtime-month grid date with no delivery of this consumable may take over
                    // the next delivery dated strictly after it and at most one interval later.
                    // Example with interval 1: an empty grid date on day 1 of the downtime month
                    // pulls a delivery on day 1 of the following month onto itself.
                    if( localDate.getMonthValue() == consumableDowntimeDeliveryMonth &&
                        !deliverySet.contains( localDate ) )
                    {
                        // consumable downtime delivery date will be switched (i.e. delivery with whole month downtime)
                        if( delivery == null && deliveryIterator.hasNext() )
                        {
                            delivery = deliveryIterator.next();
                        }

                        if( delivery != null )
                        {
                            LocalDate possibleSwapDate = delivery.getDate();

                            if( localDatePlusInterval.isAfter( possibleSwapDate ) ||
                                localDatePlusInterval.isEqual( possibleSwapDate  ))
                            {
                                do
                                {
                                    if( proceedToNextDelivery && deliveryIterator.hasNext() )
                                    {
                                        delivery = deliveryIterator.next();
                                        possibleSwapDate = delivery.getDate();
                                    }

                                    if( !possibleSwapDate.isAfter( localDate ) ||
                                        possibleSwapDate.minusMonths( deliveryInterval ).isAfter( localDate ) )
                                    {
                                        proceedToNextDelivery = true;
                                    }
                                    else
                                    {
                                        LOGGER.debug( "Swap seasonal milking consumable downtime delivery from {} to {}", delivery.getDate(), localDate );

                                        date.setEmpty( false );
                                        delivery.setDate( localDate );
                                        break;
                                    }
                                }
                                while( deliveryIterator.hasNext() );
                            }
                        }
                    }
                }

                // Special handling of short shelf life consumable downtime delivery
                boolean shortShelf = milkingQuotation.isConsumableTypeShortShelfLife( consumable.getConsumableType() );

                // For short shelf life consumables whose downtime deliveries happen only every few
                // years, downtime-month deliveries that come sooner than that frequency after the
                // last kept delivery are pushed later.
                if( shortShelf && consumable.getDowntimeDeliveryFrequency() > 1 )
                {
                    LOGGER.debug( "Non-each year delivery detected due to consumable delivery interval larger than 12 months." );

                    deliveries.forEach(item -> LOGGER.debug( "Before adjustment. Consumable Delivery: {}", item.toString() ));

                    ConsumableDelivery lastDelivery = null;

                    for( ConsumableDelivery consumableDelivery : deliveries )
                    {
                        LocalDate date = consumableDelivery.getDate();

                        if( lastDelivery == null )
                        {
                            lastDelivery = consumableDelivery;
                            continue;
                        }

                        // lastDelivery starts at the first delivery and moves only when a delivery
                        // is shifted, so each comparison is against the first delivery or the last
                        // shifted one.
                        if( date.getMonthValue() == consumableDowntimeDeliveryMonth )
                        {
                            int yearsBetween = date.getYear() - lastDelivery.getDate().getYear();

                            if( yearsBetween < consumable.getDowntimeDeliveryFrequency() )
                            {
                                LocalDate lastDeliveryDate = lastDelivery.getDate();
                                LocalDate newDate;

                                // Example with frequency 2 and downtime month 6, for a delivery in
                                // month 6 of year Y+1: after a month-6 delivery in year Y, it
                                // moves to month 6 of Y+2. After a month-3 delivery in Y it keeps
                                // year Y+1; after a month-9 delivery in Y it moves to Y+2.
                                if( lastDeliveryDate.getMonthValue() == consumableDowntimeDeliveryMonth )
                                {
                                    newDate = lastDelivery.getDate().plusYears( consumable.getDowntimeDeliveryFrequency() );
                                }
                                else if( lastDeliveryDate.withMonth( consumableDowntimeDeliveryMonth ).isAfter( lastDeliveryDate ) )
                                {
                                    newDate = date.withYear( lastDeliveryDate.getYear() ).plusYears( consumable.getDowntimeDeliveryFrequency() - 1L );
                                }
                                else
                                {
                                    newDate = date.withYear( lastDeliveryDate.getYear() ).plusYears( consumable.getDowntimeDeliveryFrequency() );
                                }

                                LOGGER.debug( "Switching delivery date from {} to {}.", date, newDate );

                                // A shift past the contract end is skipped, and lastDelivery stays
                                // where it was.
                                if( newDate.isAfter( milkingQuotation.getContractEndDate() ) )
                                {
                                    LOGGER.warn( "New date {} is after contract end date {}. Skipping adjustment.", newDate, milkingQuotation.getContractEndDate() );
                                    continue;
                                }

                                consumableDelivery.setDate( newDate );
                                lastDelivery = consumableDelivery;
                            }
                        }
                    }

                    // Prepare the set again
                    deliverySet = new HashSet<>();

                    // Add already added dates in a set for easy lookup
                    for( ConsumableDelivery consumableDelivery : deliveries )
                    {
                        deliverySet.add( consumableDelivery.getDate() );
                    }

                    // Then update dates' empty flag
                    for( ConsumablesDeliveryPlanDate date : dates )
                    {
                        // Only clears empty flags; grid dates left behind by a shifted delivery
                        // keep their flag until the final pass in calculateDeliverySchedule.
                        if( deliverySet.contains( date.getDate() ) )
                        {
                            date.setEmpty( false );
                        }
                    }

                    deliveries.forEach(item -> LOGGER.debug( "After adjustment. Consumable Delivery: {}", item.toString() ));
                }
            } // if seasonal milking
        }
        else
        {
            LOGGER.debug( "Add at least one delivery" );

            // Fallback: the whole amount goes to the first grid date when the grid is not empty
            // and the consumable has no deliveries yet.
            if( deliveries.isEmpty() && !dates.isEmpty() )
            {
                consumable.addDelivery( dates.get( 0 ).getDate(), deliverablePackages );
                dates.get( 0 ).setEmpty( false );
                deliveredPackages = deliverablePackages;
            }
        }

        consumableUsageSchedule.forEach(item -> LOGGER.debug( "calculateDeliveryScheduleGeneric() processed consumable usage: {}", item.toString() ));

        return deliveredPackages;
    }

    /**
     * Fits whole packages to tube exchanges stepped in months; replacements is how many exchanges
     * one package covers. Two or more stretch the interval by its whole part (package 4, quantity
     * 2, interval 6 gives one package every 12). Less than one raises packages per delivery,
     * rounded half up (package 1, quantity 3 gives 3). From one to two changes nothing.
     */
    private void calculateShortPulseTubeDeliverySchedule( ConsumableModel consumable, boolean seasonalMilking )
    {
        LOGGER.debug( "calculateShortPulseTubeDeliverySchedule({})", consumable );

        BigDecimal replacements = BigDecimal.valueOf( consumable.getQuantityInPackage() ).divide( BigDecimal.valueOf( consumable.getQuantity() ), MathContext.DECIMAL64 );
        int exchangeInterval = consumable.getExchangeInterval();
        int packagesPerDelivery = BigDecimal.ONE.intValue();

        if( replacements.compareTo( BIG_DECIMAL_TWO ) >= 0 )
        {
            exchangeInterval = BigDecimal.valueOf( exchangeInterval ).multiply( replacements.setScale( 0, RoundingMode.DOWN ), MathContext.DECIMAL64 ).intValue();
        }
        else if( replacements.compareTo( BigDecimal.ONE ) < 0 )
        {
            packagesPerDelivery = BigDecimal.ONE.divide( replacements, MathContext.DECIMAL64 ).setScale( 0, RoundingMode.HALF_UP ).intValue();
        }

        int deliveredPackages = calculateDeliveryScheduleGeneric( BigDecimal.valueOf( packagesPerDelivery ), consumable.getCalculatedAmount(), exchangeInterval, consumable, ChronoUnit.MONTHS, seasonalMilking );
        consumable.setTotalAmount( deliveredPackages );
    }

    /**
     * Same fitting as for short pulse tubes, but stepping in hours and rounding packages per
     * delivery up. Package 3, quantity 4 gives 1 ÷ 0.75 ≈ 1.33, so 2 packages, where half-up
     * rounding would give 1.
     */
    private void calculateAdditionalTubeDeliverySchedule( ConsumableModel consumable, boolean seasonalMilking )
    {
        LOGGER.debug( "calculateAdditionalTubeDeliverySchedule({})", consumable );

        BigDecimal replacements = BigDecimal.valueOf( consumable.getQuantityInPackage() ).divide( BigDecimal.valueOf( consumable.getQuantity() ), MathContext.DECIMAL64 );
        int exchangeInterval = consumable.getExchangeInterval();
        int packagesPerDelivery = BigDecimal.ONE.intValue();

        if( replacements.compareTo( BIG_DECIMAL_TWO ) >= 0 )
        {
            exchangeInterval = BigDecimal.valueOf( exchangeInterval ).multiply( replacements.setScale( 0, RoundingMode.DOWN ), MathContext.DECIMAL64 ).intValue();
        }
        else if( replacements.compareTo( BigDecimal.ONE ) < 0 )
        {
            packagesPerDelivery = BigDecimal.ONE.divide( replacements, MathContext.DECIMAL64 ).setScale( 0, RoundingMode.UP ).intValue();
        }

        int deliveredPackages = calculateDeliveryScheduleGeneric( BigDecimal.valueOf( packagesPerDelivery ), consumable.getCalculatedAmount(), exchangeInterval, consumable, ChronoUnit.HOURS, seasonalMilking );
        consumable.setTotalAmount( deliveredPackages );
    }

    /**
     * Cartridge usages come from ConsumableUsagePlanner with the quantity as items per usage; the
     * exchange interval only selects the grouping branch. The cast relies on the quotation being a
     * milking quotation.
     */
    private void calculateCartridgeDeliverySchedule( ConsumableModel consumable, boolean seasonalMilking )
    {
        LOGGER.debug( "calculateCartridgeDeliverySchedule({})", consumable );

        MilkingQuotation milkingQuotation = (MilkingQuotation)quotation;
        List<ConsumableUsage> usageSchedule = ConsumableUsagePlanner.calculateCartridgeUsageSchedule( milkingQuotation, BigDecimal.valueOf( consumable.getQuantity() ), consumable,
                                                                                                                                   ChronoUnit.HOURS, seasonalMilking );
        int deliveredPackages = calculateDeliveryScheduleGeneric( consumable.getCalculatedAmount(), consumable.getExchangeInterval(), consumable, seasonalMilking, usageSchedule );
        consumable.setTotalAmount( deliveredPackages );
    }

    /**
     * Check the delivery in the plan with consumables delivery list to
     * eliminate delivery in excess of needed amount. If the delivery is
     * redundant, the still needed part of the count is added to the
     * consumable's delivery list.
     *
     * @param consumable the consumable.
     * @param totalCount the amount of consumable counted up to and including
     *                   the current date.
     * @param count      the delivery amount.
     * @param date       the current delivery date.
     *
     * @return <code>true</code> if the total amount exceeds the consumable's
     *         calculated amount.
     */
    private boolean checkForRedundantDelivery( ConsumableModel consumable, int totalCount, int count, LocalDate date )
    {
        int totalQuantity = consumable.isMultiplyQuantity()
                            ? totalCount * consumable.getQuantity()
                            : totalCount;
        Integer calculatedAmount = consumable.getCalculatedAmount();

        if( totalQuantity > calculatedAmount )
        {
            LOGGER.debug( "in check to avoid redundant delivery" );

            // Example: calculated amount 10, quantity 2 multiplied, totalCount 6 after a count of
            // 3. The quantity 12 exceeds the amount by 2, so a delivery of 1 is added and the
            // caller stops counting.
            int diff = totalQuantity - calculatedAmount;

            if( count > diff )
            {
                consumable.addDelivery( date, count - diff );
            }

            return true;
        }

        return false;
    }

    /**
     * Returns the internal list as the last calculation left it; calculate() is not called.
     */
    public final List<ConsumableModel> getConsumables()
    {
        return( consumables );
    }

    /**
     * Results follow argument order, and a consumable appears once per matching argument, so
     * passing a type twice lists its consumables twice.
     */
    public List<ConsumableModel> getConsumables( ConsumableEntityTypeEnum... consumableEntityTypes )
    {
        List<ConsumableModel> result = new ArrayList<>();

        for( ConsumableEntityTypeEnum consumableEntityType : consumableEntityTypes )
        {
            consumables.forEach( consumable -> {
                if( consumable.getConsumableType().getConsumableEntityType().equals( consumableEntityType.getConsumableEntityType() ) )
                {
                    result.add( consumable );
                }
            } );
        }

        return( result );
    }

    public List<ConsumableModel> getConsumables( ConsumableTypeEnum... consumableTypes )
    {
        List<ConsumableModel> result = new ArrayList<>();

        for( ConsumableTypeEnum consumableType : consumableTypes )
        {
            consumables.forEach( consumable -> {
                if( consumable.getConsumableType().equals( consumableType.getConsumableType() ) )
                {
                    result.add( consumable );
                }
            } );
        }

        return( result );
    }

    /**
     * Matches consumables via ConsumableModel.equals against a probe built from the asset, and
     * concatenates the delivery times of every match. No recalculation is done.
     */
    public List<LocalDateTime> getSchedule( AssetModel asset )
    {
        List<LocalDateTime> result = new ArrayList<>();
        ConsumableModel seekConsumable = new ConsumableModel( asset );

        consumables.forEach( consumable -> {
            if( consumable.equals( seekConsumable ) )
            {
                result.addAll( consumable.getDeliveryDateTimes() );
            }
        } );

        return( result );
    }

    /**
     * Same lookup as for assets, with the probe built from the detergent.
     */
    public List<LocalDateTime> getSchedule( QuotationDetergent detergent )
    {
        List<LocalDateTime> result = new ArrayList<>();
        ConsumableModel seekConsumable = new ConsumableModel( detergent );

        consumables.forEach( consumable -> {
            if( consumable.equals( seekConsumable ) )
            {
                result.addAll( consumable.getDeliveryDateTimes() );
            }
        } );

        return( result );
    }

    /**
     * Delivery times are concatenated in argument order, then consumable order, without sorting or
     * removing duplicates.
     */
    public List<LocalDateTime> getSchedule( ConsumableTypeEnum... consumableTypes )
    {
        List<LocalDateTime> result = new ArrayList<>();

        for( ConsumableTypeEnum consumableType : consumableTypes )
        {
            consumables.forEach( consumable -> {
                if( consumable.getConsumableType().equals( consumableType.getConsumableType() ) )
                {
                    result.addAll( consumable.getDeliveryDateTimes() );
                }
            } );
        }

        return( result );
    }

    public List<LocalDateTime> getSchedule( ConsumableEntityTypeEnum consumableEntityType )
    {
        List<LocalDateTime> result = new ArrayList<>();

        consumables.forEach( consumable -> {
            if( consumable.getConsumableType().getConsumableEntityType().equals( consumableEntityType.getConsumableEntityType() ) )
            {
                result.addAll( consumable.getDeliveryDateTimes() );
            }
        } );

        return( result );
    }

    /**
     * Each consumable decides through its runIf callback whether it is alkaline; the delivery
     * times of those that are get collected. The acid, sanitizer and dipping variants below work
     * the same way.
     */
    public List<LocalDateTime> getAlkalineSchedule()
    {
        List<LocalDateTime> result = new ArrayList<>();

        consumables.forEach( consumable -> consumable.runIfAlkaline( x -> result.addAll( x.getDeliveryDateTimes() ) ) );

        return( result );
    }

    public List<LocalDateTime> getAcidSchedule()
    {
        List<LocalDateTime> result = new ArrayList<>();

        consumables.forEach( consumable -> consumable.runIfAcid( x -> result.addAll( x.getDeliveryDateTimes() ) ) );

        return( result );
    }

    public List<LocalDateTime> getSanitizerSchedule()
    {
        List<LocalDateTime> result = new ArrayList<>();

        consumables.forEach( consumable -> consumable.runIfSanitizer( x -> result.addAll( x.getDeliveryDateTimes() ) ) );

        return( result );
    }

    public List<LocalDateTime> getPreDippingSchedule()
    {
        List<LocalDateTime> result = new ArrayList<>();

        consumables.forEach( consumable -> consumable.runIfPreDipping( x -> result.addAll( x.getDeliveryDateTimes() ) ) );

        return( result );
    }

    public List<LocalDateTime> getPostDippingSchedule()
    {
        List<LocalDateTime> result = new ArrayList<>();

        consumables.forEach( consumable -> consumable.runIfPostDipping( x -> result.addAll( x.getDeliveryDateTimes() ) ) );

        return( result );
    }

    /**
     * Returns on the first consumable of a listed type with a warn sign, checking types in
     * argument order.
     */
    public boolean getWarnSign( ConsumableTypeEnum... consumableTypes )
    {
        for( ConsumableTypeEnum consumableType : consumableTypes )
        {
            for( ConsumableModel consumable : consumables )
            {
                if( consumable.getConsumableType().equals( consumableType.getConsumableType() ) && consumable.hasWarnSign() )
                {
                    return( true );
                }
            }
        }

        return( false );
    }

    public boolean getWarnSign( ConsumableEntityTypeEnum consumableEntityType )
    {
        for( ConsumableModel consumable : consumables )
        {
            if( consumable.getConsumableType().getConsumableEntityType().equals( consumableEntityType.getConsumableEntityType() ) && consumable.hasWarnSign() )
            {
                return( true );
            }
        }

        return( false );
    }

    /**
     * Lists inputs and flags only; the computed lists are not included, and no calculation is
     * triggered.
     */
    @Override
    public String toString()
    {
        return "ConsumablesDeliveryPlan{" + "deliveryInterval=" + deliveryInterval + ", firstDeliveryDate="
               + firstDeliveryDate + ", startDate=" + startDate + ", endDate=" + endDate + ", warnSign=" + warnSign
               + ", calculated=" + calculated + '}';
    }

    /**
     * Reflects the last calculation only: false after an early return for incomplete inputs, and
     * not refreshed by this call.
     */
    public boolean hasWarnSign()
    {
        return warnSign;
    }
}
