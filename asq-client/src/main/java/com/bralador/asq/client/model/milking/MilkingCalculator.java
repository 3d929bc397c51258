/*
 * Prices a milking service quotation. calculate() runs a fixed sequence: it reads quotation
 * parameters into fields, computes each group's part and consumable sums, then adjusts visit
 * tasks, visit labour times and the labour sum, and records any exception on the shared result.
 * The consumable methods each derive an exchange interval and a contract quantity for one asset or
 * detergent. They write both back onto that object and either return its price or add it to the
 * quotation's per-type sums. The interval methods decide whether an SFC is serviced by months or
 * by hours, and they place tasks on visits whose time is a multiple of the resulting interval.
 * Most of these methods read the parameter fields that initQuotationParameters fills, so those
 * fields must be loaded first; several public entry points reload them themselves.
 */
package com.bralador.asq.client.model.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.model.AbstractCalculator;
import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.CalculationResult;
import com.bralador.asq.client.model.CleaningCalculationContext;
import com.bralador.asq.client.model.ConsumableModel;
import com.bralador.asq.client.model.ConsumableUsage;
import com.bralador.asq.client.model.ConsumableUsagePlanner;
import com.bralador.asq.client.model.FrequencyUnits;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.ParameterModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.enumeration.ConsumptionUnitEnum;
import com.bralador.asq.client.model.milking.seasonal.SeasonalMilkingHelper;
import com.bralador.asq.client.model.milking.seasonal.SeasonalMilkingPeriod;
import com.bralador.asq.client.service.GroupConsumableTypeService;
import com.bralador.asq.client.service.MeasurementService;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.ui.controller.CleaningDetergentTypeEnum;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.client.util.ErrorReportHelper;
import com.bralador.asq.client.util.Preconditions;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.entities.Cartridge;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.DilutionRate;
import com.bralador.asq.database.entities.Filter;
import com.bralador.asq.database.entities.GroupConsumableType;
import com.bralador.asq.database.entities.Liner;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.QuotationAdvisoryContractParameter;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.database.entities.Sfc;
import com.bralador.asq.database.entities.Tube;
import com.bralador.asq.rest.model.user.ErrorRestModel;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import lombok.extern.slf4j.Slf4j;

/**
 * Keeps per-run state in fields (parameters, sub-calculators, load flag, run flag), so its methods
 * depend on values left by earlier calls on the same instance; each instance is bound to the
 * quotation passed to its constructor.
 */
@Slf4j
public class MilkingCalculator extends AbstractCalculator {

	/**
	 * Scale passed to every setScale call for quantities, intervals and day counts, so they become
	 * whole numbers; each call chooses its own rounding direction (UP for package counts, DOWN for
	 * most intervals).
	 */
	public static final int SCALE = 0;
	/**
	 * Day caps used by calculateLinerExchangeIntervalInDays together with the FREQUENCY_MILKINGS
	 * thresholds below: a liner replace frequency up to 1500 is capped at 90 days, up to 2500 at
	 * 180 days, up to 5000 at 365 days, and anything above 5000 keeps its computed day count.
	 */
	public static final int EXCHANGE_INTERVAL_DAYS_90 = 90;
	public static final int EXCHANGE_INTERVAL_DAYS_180 = 180;
	public static final int EXCHANGE_INTERVAL_DAYS_365 = 365;
	public static final int FREQUENCY_MILKINGS_1500 = 1500;
	public static final int FREQUENCY_MILKINGS_2500 = 2500;
	public static final int FREQUENCY_MILKINGS_5000 = 5000;
	public static final int FREQUENCY_MILKINGS_10000 = 10000;
	/**
	 * Percentage tolerance in convertSfcMonthsToHours: the first visit time at or past the target
	 * interval is kept only if it exceeds the target by no more than 15 percent.
	 */
	protected static final Integer WCF_INTERVAL_THRESHOLD = 15;
	/**
	 * Upper bound of the visit-time scan in convertSfcMonthsToHours; if no multiple of the visit
	 * step up to this value reaches the target interval, the loop ends and the method returns 0.
	 */
	protected static final Integer WCF_MAX_INTERVAL = 240000;
	protected static final int ALKALINE_TYPE = 1;
	protected static final int ACID_TYPE = 2;
	protected static final int SANITIZER_TYPE = 3;
	/**
	 * Liners per milking unit, passed as quantityPerMU when liner quantities are computed from a
	 * Liner entity.
	 */
	protected static final int LINERS_PER_UNIT = 4;
	/**
	 * Cartridges per milking unit, used unless the cartridge is a replacement kit, which counts as
	 * one per unit.
	 */
	protected static final int CARTRIDGES_PER_UNIT = 4;
	private static final long serialVersionUID = -2958862606027000514L;
	/**
	 * System bundle loaded once in the constructor; it supplies the message texts handed to
	 * Preconditions.preventDivisionByZero.
	 */
	protected final ResourceBundle resourceBundle;
	/**
	 * Same object as the inherited quotation field, cast once so milking-specific getters need no
	 * cast; the constructor throws ClassCastException for a quotation that is not a
	 * MilkingQuotation.
	 */
	protected final MilkingQuotation milking;
	/**
	 * Contract dates and period lengths copied from the quotation by initQuotationParameters;
	 * quantity methods start from these totals and replace them with a shorter span when an asset
	 * has its own first delivery date or seasonal milking applies.
	 */
	protected LocalDate contractStartDate;
	protected LocalDate contractEndDate;
	protected int totalHoursInServicePeriod;
	protected int totalDaysInServicePeriod;
	protected int totalWeeksInServicePeriod;
	protected int totalMonthsInServicePeriod;
	/**
	 * Herd parameters filled by initQuotationParameters; getNumberOfMilkingsPerDay and the liner,
	 * tube and filter formulas divide or multiply by them, so they must be loaded before any
	 * quantity is computed.
	 */
	protected BigDecimal numberOfCows;
	protected BigDecimal numberOfMilkings;
	/**
	 * Cows milked at a third or fourth session; when the parameter is absent it defaults to the
	 * cow count, which makes the subtraction in getNumberOfMilkingsPerDay zero.
	 */
	protected BigDecimal numberOfCowsMilkedAt3or4;
	protected BigDecimal numberOfMilkingUnits;
	/**
	 * Quotation-wide cleaning water volume and unit, used when a detergent has no positive volume
	 * of its own; the unit may be replaced lazily by the session volume unit.
	 */
	protected BigDecimal cleaningWaterVolume;
	protected BigDecimal numberOfCleanings;
	protected MeasurementUnit cleaningWaterVolumeUnit;
	/**
	 * Sub-calculators fetched from the quotation at the start of each calculate(); the teat dip,
	 * towel and one-argument detergent consumption methods work through them and their shared
	 * contexts.
	 */
	protected MilkingCleaningCalculator cleaningCalculator;
	protected UdderHygieneCalculator hygieneCalculator;
	/**
	 * Cached load flag of the maintenance plan; starts FALSE and is refreshed by calculate(),
	 * isHeavyLoaded() and calculatePartQuantity() outside a run. Pre-WCF interval and unit choices
	 * switch on it, and it is unboxed there, so it must never be set to null.
	 */
	private Boolean heavyLoaded;
	/**
	 * True only while calculate() is running; calculatePartQuantity checks it to skip re-reading
	 * the load flag that calculate() has just set.
	 */
	private boolean calculateValues;

	/**
	 * Stores the quotation both as the inherited field and as a MilkingQuotation, and loads the
	 * system bundle once; the load flag starts FALSE until a maintenance plan is consulted.
	 */
	public MilkingCalculator(QuotationModel quotation) {
		this.quotation = quotation;
		this.milking = (MilkingQuotation) quotation;
		heavyLoaded = Boolean.FALSE;
		resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
	}

	/**
	 * Tube exchanges for short shelf life seasonal delivery: one initial exchange plus the
	 * helper's downtime-period count after first delivery, divided by deliveryInterval/12 and
	 * truncated. Example: count 2 and interval 6 give 6/12 = 0.5 and 2/0.5 = 4, so the result is
	 * 5. A zero deliveryInterval throws ArithmeticException, which each caller catches.
	 */
	private static BigDecimal calculateShortShelfTubeExchanges(final SeasonalMilkingHelper seasonalMilkingHelper,
			final BigDecimal deliveryInterval) {
		return BigDecimal.ONE.add(
				BigDecimal.valueOf(seasonalMilkingHelper.getDowntimePeriodCountAfterFirstDelivery()).divide(
						deliveryInterval.divide(BigDecimal.valueOf(12L), MathContext.DECIMAL64),
						MathContext.DECIMAL64).setScale(SCALE, RoundingMode.DOWN), MathContext.DECIMAL64);
	}

	/**
	 * Steps run in a fixed order because each one reads state the earlier ones set: maintenance
	 * plan and load flag, cleared group sums and visit tasks, parameters, group sums, visit task
	 * adjustment, labour times, labour sum. The plan is calculated before the try block, so its
	 * exceptions reach the caller instead of the result. Any exception inside the try stops the
	 * remaining steps. It is recorded on the result using the cause's message when there is a
	 * cause, and it is also sent through UserDataService when the session is online. The result is
	 * returned in both cases.
	 */
	@Override
	public CalculationResult calculate() {
		// The result object is reused across runs, so its previous errors and messages are cleared
		// first.
		result.clear();
		calculateValues = true;
		cleaningCalculator = milking.getCleaningCalculator();
		hygieneCalculator = milking.getUdderHygieneCalculator();
		log.debug("*** START CALCULATION OF MILKING QUOTATION SUM ***");
		MilkingMaintenancePlan maintenancePlan = milking.getMilkingMaintenancePlan();
		// The plan must compute before isHeavyLoaded is read, otherwise the flag would reflect its
		// previous state.
		maintenancePlan.doCalculate();
		heavyLoaded = maintenancePlan.isHeavyLoaded();
		log.debug("heavyLoaded = {}", heavyLoaded);
		try {
			log.debug("*** STEP 1 - INITIALIZATION ***");
			// Clears the group sums and the per-type liner, filter, tube and oil sums, which
			// calculateConsumable only adds to; skipping this would double them on a second run.
			resetGroupSums();
			log.debug("*** STEP 2 - RESET VISIT TASKS ***");
			resetVisitTasks(false);
			log.debug("*** STEP 3 - RETRIEVING QUOTATION PARAMETERS ***");
			// Parameters are read after the resets and before any sum, because the consumable,
			// interval and per-unit methods below all read these fields.
			initQuotationParameters();
			log.debug("*** STEP 4 - CALCULATION OF SFC ***");
			calculateGroupSums();
			log.debug("*** STEP 5 - ADJUSTING VISIT TASKS ***");
			adjustVisitTasks();
			log.debug("*** STEP 6 - ADJUSTING VISIT LABOR TIMES ***");
			adjustVisitLabourTimes();
			log.debug("*** STEP 7 - CALCULATION OF LABOR HOURS ***");
			calculateLaborSum();
			// The total is read here only for the debug log; it is not stored on the result.
			final BigDecimal quotationSum = milking.getTotalSum();
			log.debug("Quotation price = {}", quotationSum);
			log.debug("*** END CALCULATION OF MILKING QUOTATION SUM ***");
		} catch (Exception exc) {
			String exceptionMessage;
			if (exc.getCause() != null) {
				exceptionMessage = exc.getCause().getMessage();
			} else {
				exceptionMessage = exc.getMessage();
			}
			log.error("Exception in calculation of quotation {}\nException message: {}", this, exceptionMessage);
			log.debug(exceptionMessage, exc);
			result.setErrorsFound(true);
			result.addErrorMessage(exceptionMessage);
			// The error is sent to the server only when the session is online; offline it exists
			// only in the log and the result.
			if (UserSession.getInstance().isOnline()) {
				final ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, exceptionMessage);
				UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
				userDataService.saveError(error);
			}
		}
		// Cleared after the try as well as after a caught failure, so later calls to
		// calculatePartQuantity refresh the load flag themselves.
		calculateValues = false;
		return result;
	}

	/**
	 * Copies quotation parameters into fields. The three herd values go through the inherited
	 * getParameterValue, while the cows at the third or fourth session are read straight from the
	 * quotation so that a missing value can be detected and replaced by the cow count. The period
	 * lengths (hours, days, weeks, months) come from the quotation's own counts. The cleaning
	 * volume parameter model is dereferenced directly, so that parameter must exist on the
	 * quotation.
	 */
	private void initQuotationParameters() {
		this.numberOfMilkingUnits = getParameterValue("Param Number Of Milking Units");
		this.numberOfCows = getParameterValue("Param Number Of Milking Cows");
		this.numberOfMilkings = getParameterValue("Param Number Of Milking Sessions");
		this.numberOfCowsMilkedAt3or4 = quotation.getParameterValue("Param Number Of Cows Milked At 3rd or 4th Session");
		if (numberOfCowsMilkedAt3or4 == null) {
			numberOfCowsMilkedAt3or4 = this.numberOfCows;
		}
		this.contractStartDate = quotation.getContractStartDate();
		this.contractEndDate = quotation.getContractEndDate();
		this.totalHoursInServicePeriod = quotation.getTotalHoursCountInQuotation();
		log.debug("totalHoursInServicePeriod={}", totalHoursInServicePeriod);
		this.totalDaysInServicePeriod = quotation.getTotalDaysCountInQuotation();
		log.debug("totalDaysInServicePeriod={}", totalDaysInServicePeriod);
		this.totalWeeksInServicePeriod = quotation.getWeekCountInQuotation();
		log.debug("totalWeeksInServicePeriod={}", this.totalWeeksInServicePeriod);
		this.totalMonthsInServicePeriod = quotation.getMonthCountInQuotation();
		log.debug("totalMonthsInServicePeriod={}", totalMonthsInServicePeriod);
		final ParameterModel cleaningWaterVolumeParam = quotation.getParameterModel("Param Cleaning Water volume");
		this.cleaningWaterVolume = cleaningWaterVolumeParam.getParameterValue();
		this.cleaningWaterVolumeUnit = cleaningWaterVolumeParam.getParameterMeasurementUnit();
		this.numberOfCleanings = quotation.getParameterValue("Param Number Of Cleaning Sessions");
	}

	/**
	 * Public re-read of the parameter fields for callers outside calculate(), such as the dynamic
	 * consumable MILKINGS branch and calculateFirstDeliveryDate, which need current herd values
	 * before computing milkings per day.
	 */
	@Override
	public void actualizeQuotationParameters() {
		initQuotationParameters();
	}

	/**
	 * Dispatches on each group's grouping type: 1 has the group compute its subsystem and
	 * consumable sums with this calculator as callback; 2 is udder hygiene; 3 is CIP cleaning; 4
	 * is additional parts and consumables; 9 is advisory technical services, plus digital services
	 * when the configuration enables that feature; 10 is advisory contract services. Types 2 to 10
	 * overwrite the group's sums rather than add to them. Any other type throws
	 * IllegalStateException, which calculate() records as an error, stopping the remaining groups.
	 */
	private void calculateGroupSums() {
		List<GroupModel> groups = milking.getGroups();
		for (GroupModel group : groups) {
			switch (group.getGroupingType()) {
			case 1:
				group.calculateSubsystemSum(this);
				group.calculateConsumableSum(this);
				break;
			case 2:
				BigDecimal groupConsumableSum = getUdderHygieneTotalSum();
				group.setConsumableSum(groupConsumableSum);
				break;
			case 3:
				BigDecimal groupCipCleaningConsumableSum = getCipCleaningTotalSum();
				group.setConsumableSum(groupCipCleaningConsumableSum);
				break;
			case 4:
				BigDecimal groupPartSum = getAdditionalPartSum();
				group.setPartSum(groupPartSum);
				BigDecimal groupAdditionalConsumableSum = getAdditionalConsumableSum();
				group.setConsumableSum(groupAdditionalConsumableSum);
				break;
			case 9:
				BigDecimal groupAdvisoryPartSum = getAdvisoryTechnicalServicesSum();
				group.setPartSum(groupAdvisoryPartSum);
				AsqConfiguration asqConfiguration = ApplicationContext.getBean(AsqConfiguration.class);
				// The digital services sum is set only when the feature is on; otherwise the group
				// keeps whatever digital sum it already holds.
				if (asqConfiguration.isShowFrmFeature()) {
					BigDecimal groupDigitalPartSum = getDigitalServicesSum();
					group.setDigitalServicesSum(groupDigitalPartSum);
				}
				break;
			case 10:
				BigDecimal groupAdvisoryContractPartSum = getAdvisoryContractServicesSum();
				group.setPartSum(groupAdvisoryContractPartSum);
				break;
			default:
				throw new IllegalStateException("Invalid group type!");
			}
		}
	}

	/**
	 * Reads the flag from the plan without recalculating the plan, and refreshes the cached field
	 * as a side effect, so interval decisions made after this call see the plan's current state.
	 */
	public Boolean isHeavyLoaded() {
		MilkingMaintenancePlan maintenancePlan = milking.getMilkingMaintenancePlan();
		heavyLoaded = maintenancePlan.isHeavyLoaded();
		log.debug("heavyLoaded = {}", heavyLoaded);
		return heavyLoaded;
	}

	public MilkingQuotation getMilking() {
		return milking;
	}

	/**
	 * True only when the SFC has a frequency unit, its subsystem matches the teat spray robot
	 * instance key, and that unit matches the milkings unit key; the null check comes first so the
	 * last test never dereferences a missing unit.
	 */
	public boolean isTeatSprayRobot(SfcModel sfc) {
		return sfc.getFrequencyUnit() != null
				&& Utils.isInstanceKeyFound("Subsystem Teat Spray Robot", sfc.getSubsystemId())
				&& Utils.isInstanceKeyFound("Frequency Unit Milkings", sfc.getFrequencyUnit().getId());
	}

	/**
	 * Decides months versus hours for a non-pre-WCF SFC. The month interval is the requested max
	 * interval when it is overridden with a positive value, otherwise the SFC's own interval. The
	 * hour interval is the requested service interval when overridden, otherwise getFrequency.
	 * Months win when hours ÷ months exceeds the plan's monthly operating hours. Example: 3000 h
	 * over 12 months gives 250 per month; with 300 running hours per month, 250 > 300 is false and
	 * hours apply, but with 200 the result is months. An empty month interval gives hours.
	 */
	protected boolean isSfcUseMonths(SfcModel sfc) {
		boolean maxIntervalOverridden = isMaxIntervalOverridden(sfc);
		Integer currentServiceInterval = maxIntervalOverridden ? sfc.getRequestedMaxInterval() : sfc.getInterval();
		boolean forceRequestedInterval = sfc.getAsset().getGroup().isForceRequestedInterval();
		boolean intervalOverridden = TemporalUtils.nullSafetyBoolean(sfc.isIntervalOverridden());
		// A group that forces requested intervals, with an overridden service interval and no max
		// interval override, always uses hours, whatever the comparison below would say.
		if (forceRequestedInterval) {
			if (intervalOverridden && !maxIntervalOverridden) {
				return false;
			}
		}
		if (!NumericUtils.isEmpty(currentServiceInterval)) {
			MilkingMaintenancePlan maintenancePlan = milking.getMilkingMaintenancePlan();
			BigDecimal runningHours = maintenancePlan.getLengthOfOperationHoursMonth();
			Integer requestedServiceInterval = intervalOverridden ? sfc.getRequestedServiceInterval() : getFrequency(sfc);
			BigDecimal whichever = BigDecimal.valueOf(requestedServiceInterval).divide(BigDecimal.valueOf(currentServiceInterval), MathContext.DECIMAL64);
			return whichever.compareTo(runningHours) > 0;
		}
		return false;
	}

	/**
	 * Pre-WCF quotations use months exactly when the cached load flag is false; all others use the
	 * per-SFC comparison. The result depends on heavyLoaded being current.
	 */
	public boolean isUseMonthsInterval(SfcModel sfc) {
		return milking.isPreWcf() ? !heavyLoaded : isSfcUseMonths(sfc);
	}

	/**
	 * Turns a month interval into an hour interval aligned to the visit grid. The monthly running
	 * hours come from the visit frequency and the agreed interval when the agreed interval is set,
	 * otherwise from the plan; both are rounded up. The target is running hours × months. Visit
	 * times step by the visit frequency. The first step at or past the target is kept if it is
	 * within 115 percent of the target, otherwise the step before it is used. Example: frequency
	 * 500 and agreed 30 days give 500/30 × 365/12 ≈ 506.9, so 507; for 6 months the target is 3042
	 * and the limit 3498.3; 3500 exceeds it, so the result is 3000. The result is 0 when the
	 * frequency parameter is missing or no step qualifies.
	 */
	protected Integer convertSfcMonthsToHours(Integer intervalInMonths) {
		int finalInterval = 0;
		BigDecimal visitFrequency = milking.getParameterValue("Param Frequency Of Visits every ... hours");
		log.debug("WCF_INTERVAL_THRESHOLD: {}", WCF_INTERVAL_THRESHOLD);
		log.debug("visitFrequency: {}", visitFrequency);
		if (visitFrequency != null) {
			BigDecimal agreedInterval = milking.getParameterValue("Param Agreed Service Interval every ... days");
			log.debug("agreedInterval: {}", agreedInterval);
			int runningHours;
			if (!NumericUtils.isEmpty(agreedInterval)) {
				// Visits per day (frequency ÷ agreed days) scaled by 365/12, then rounded up to
				// whole hours.
				runningHours = visitFrequency.divide(agreedInterval, MathContext.DECIMAL64)
						.multiply(BigDecimal.valueOf(365L), MathContext.DECIMAL64)
						.divide(BigDecimal.valueOf(12L), MathContext.DECIMAL64)
						.setScale(SCALE, RoundingMode.UP).intValue();
				log.debug("runningHours (new version): {}", runningHours);
			} else {
				// Without an agreed interval, the plan's monthly operating hours are used
				// directly, rounded up.
				runningHours =
						milking.getMilkingMaintenancePlan().getLengthOfOperationHoursMonth()
								.setScale(SCALE, RoundingMode.UP).intValue();
				log.debug("runningHours (old version): {}", runningHours);
			}
			final BigDecimal interval =
					BigDecimal.valueOf(runningHours).multiply(BigDecimal.valueOf(intervalInMonths), MathContext.DECIMAL64);
			log.debug("interval: {}", interval);
			// The target raised by WCF_INTERVAL_THRESHOLD percent; a step may overshoot the target
			// up to this value.
			final BigDecimal percent =
					interval.add(
							interval.multiply(BigDecimal.valueOf(WCF_INTERVAL_THRESHOLD), MathContext.DECIMAL64).divide(
									BigDecimal.valueOf(100L), MathContext.DECIMAL64),
							MathContext.DECIMAL64);
			log.debug("percent: {}", percent);
			// The step is truncated to an int, so a fractional visit frequency loses its fraction
			// and every result is a multiple of this step, or 0.
			final int visitStep = (int) visitFrequency.doubleValue();
			log.debug("visitStep: {}", visitStep);
			int currVisitTime = visitStep;
			int prevVisitTime = visitStep;
			while (currVisitTime <= WCF_MAX_INTERVAL) {
				if (BigDecimal.valueOf(currVisitTime).compareTo(interval) < 0) {
					prevVisitTime = currVisitTime;
					currVisitTime += visitStep;
				} else {
					// The first step at or past the target is kept if it is within tolerance;
					// otherwise the previous step is used. When the very first step already
					// overshoots, prevVisitTime still equals that step.
					if (percent.compareTo(BigDecimal.valueOf((currVisitTime))) >= 0) {
						finalInterval = currVisitTime;
					} else {
						finalInterval = prevVisitTime;
					}
					break;
				}
			}
			log.debug("finalInterval: {}", finalInterval);
		}
		return finalInterval;
	}

	/**
	 * Total part quantity over the contract: the number of visits whose time is an exact multiple
	 * of the final interval, times the per-visit quantity. An excluded interval, or an excluded
	 * max interval when months apply, gives zero. For non-pre-WCF quotations a month interval is
	 * converted to hours first. Example: interval 2000 with visits at 1000, 2000, 3000 and 4000
	 * counts 2; for a one-time SFC the count stops at 1.
	 */
	private BigDecimal doCalculationOfPartQuantity(SfcModel sfc) {
		if (sfc.isIntervalExcluded() || (isUseMonthsInterval(sfc) && sfc.isMaxIntervalExcluded())) {
			return BigDecimal.ZERO;
		}
		final Integer replacementInterval = getReplacementInterval(sfc);
		final boolean isSfcUseMonths = isUseMonthsInterval(sfc);
		final Integer finalInterval = !(isSfcUseMonths && !milking.isPreWcf()) ? replacementInterval : convertSfcMonthsToHours(replacementInterval);
		log.debug("before wcf: {}, replacementInterval = {}; useMonths = {}", milking.isPreWcf(), finalInterval,
				isSfcUseMonths);
		// Zero happens when conversion finds no step or the SFC has no interval; returning here
		// also keeps the modulo below from dividing by zero.
		if (finalInterval == 0) {
			log.warn("Replacement Interval was zero for SFC: {}", sfc.getFullDetails());
			return BigDecimal.ZERO;
		}
		int visitCount = 0;
		// Visits without a time are skipped here, whereas prepareVisitTasks falls back to the
		// visit type's frequency, so the two can count different visits.
		visitLoop: for (VisitModel visit : getVisits()) {
			if (visit.getVisitTime() == null) {
				continue;
			}
			final int visitTime = visit.getVisitTime();
			log.debug("visitTime = {}", visitTime);
			final int remainder = visitTime % finalInterval;
			if (remainder != 0) {
				continue;
			}
			visitCount++;
			if (sfc.isOneTime() || sfc.isRequestedOneTime()) {
				break visitLoop;
			}
		}
		log.debug("Visits count = {}", visitCount);
		final BigDecimal oneVisitQuantity = calculateOneVisitQuantity(sfc);
		final BigDecimal totalPartQuantity = BigDecimal.valueOf(visitCount).multiply(oneVisitQuantity, MathContext.DECIMAL64);
		log.debug("Total parts quantity = {}", totalPartQuantity);
		return totalPartQuantity;
	}

	/**
	 * Teat spray robots get a computed hour interval, which re-reads the parameter fields as a
	 * side effect. Month-unit frequencies are scaled by 1000/6 in integer arithmetic (12 becomes
	 * 2000, 7 becomes 1166). Other frequencies are returned as stored.
	 */
	private Integer getFrequency(SfcModel sfc) {
		Integer frequency = sfc.getFrequency();
		if (isTeatSprayRobot(sfc)) {
			return calculateTeatSprayRobotIntervalInHours(sfc);
		} else if (isFrequencyInMonth(sfc)) {
			return frequency * 1000 / 6;
		}
		return frequency;
	}

	/**
	 * Compares unit ids rather than objects, so a different instance of the month unit still
	 * matches.
	 */
	private boolean isFrequencyInMonth(SfcModel sfc) {
		return sfc.getFrequencyUnit() != null &&
				sfc.getFrequencyUnit().getId().equals(FrequencyUnits.getInstance().getMonthUnit().getId());
	}

	/**
	 * Part quantity entry point used both during calculate() and from elsewhere. Outside a run it
	 * re-reads the load flag, because the interval choice depends on it; inside a run, calculate()
	 * has already set it. When the inherited isRequestedOptionalEnable check holds, the quantity
	 * is zero.
	 */
	@Override
	public BigDecimal calculatePartQuantity(SfcModel sfc) {
		log.debug("calling calculatePartQuantity({})...", sfc);
		if (!calculateValues) {
			MilkingMaintenancePlan maintenancePlan = milking.getMilkingMaintenancePlan();
			this.heavyLoaded = maintenancePlan.isHeavyLoaded();
			log.debug("heavyLoaded = {}", heavyLoaded);
		}
		return isRequestedOptionalEnable(sfc) ? BigDecimal.ZERO : doCalculationOfPartQuantity(sfc);
	}

	/**
	 * Adds or updates a task on every visit whose time is a multiple of the final interval, using
	 * the same interval rule as doCalculationOfPartQuantity, and stops after the first match for
	 * one-time SFCs. Visits without their own time use their visit type's frequency. The per-visit
	 * quantity is computed only when the SFC has a part, and it is truncated to an int when
	 * stored. A zero interval logs a warning and adds nothing.
	 */
	@Override
	public void prepareVisitTasks(SfcModel sfc) {
		log.debug("calling prepareVisitTasks({})...", sfc);
		BigDecimal oneVisitQuantity = BigDecimal.ZERO;
		if (sfc.hasPart()) {
			oneVisitQuantity = calculateOneVisitQuantity(sfc);
		}
		final Integer replacementInterval = getReplacementInterval(sfc);
		final boolean isSfcUseMonths = isUseMonthsInterval(sfc);
		Integer finalInterval;
		if (!isSfcUseMonths || milking.isPreWcf()) {
			finalInterval = replacementInterval;
		} else {
			finalInterval = convertSfcMonthsToHours(replacementInterval);
		}
		if (finalInterval == 0) {
			log.warn("Replacement Interval was zero for SFC: {}", sfc.getFullDetails());
		} else {
			log.debug("before wcf: {}, replacementInterval = {}; useMonths = {}", milking.isPreWcf(), finalInterval,
					isSfcUseMonths);
			visitLoop : for (VisitModel visit : getVisits()) {
				final int visitTime = getVisitTime(visit);
				final int remainder = visitTime % finalInterval;
				if (remainder == 0) {
					log.debug("insert visitTask to visit with visitTime = {}", visit.getVisitTime());
					addVisitTask(visit, sfc, oneVisitQuantity.intValue());
					if (sfc.isOneTime() || sfc.isRequestedOneTime()) {
						break visitLoop;
					}
				}
			}
		}
	}

	private int getVisitTime(VisitModel visit) {
		return visit.getVisitTime() != null ? visit.getVisitTime() : visit.getVisitType().getVisitFrequency();
	}

	/**
	 * If a task for this SFC already exists on the visit, only its agreed interval, unit, excluded
	 * part quantity, obsolete flag and picture are refreshed, and the method returns. Tasks
	 * carrying an additional part are never treated as matches. Otherwise, unless the SFC is
	 * optional-enabled, a new task is filled from the asset and the SFC. The agreed interval
	 * encodes the state: -1 means excluded; otherwise it is the requested service interval, the
	 * requested max interval (months), or the replacement interval.
	 */
	private void addVisitTask(VisitModel visit, SfcModel sfc, Integer oneVisitQuantity) {
		AssetModel asset = sfc.getAsset();
		for (VisitTaskModel task : visit.getTasks()) {
			if (!task.hasAdditionalPart() && isTaskExists(task, sfc)) {

				// task already exists in the visit
				if (sfc.isIntervalExcluded()) {
					// Don't use doCalculationOfPartQuantity(sfc) because it sums visits and we need
					// a value only for one visit
					// Make this part excluded from maintenance by request from customer
					log.debug("Part {} excluded from maintenance by request from customer", sfc.getPart());
					// -1 marks the task as excluded from maintenance, and the part quantity is
					// zeroed so this visit carries no part.
					task.setAgreedInterval(-1);
					if (sfc.hasPart()) {
						task.setPartQuantity(0);
					}
				} else if (isUseMonthsInterval(sfc) && sfc.isMaxIntervalExcluded()) {
					// Make this part excluded from maintenance by request from customer
					log.debug("Part with max interval {} excluded from maintenance by request from customer", sfc.getPart());
					task.setAgreedInterval(-1);
					if (sfc.hasPart()) {
						task.setPartQuantity(0);
					}
				} else {
					// An overridden service interval takes precedence over a max interval
					// override; the max override applies only to non-pre-WCF quotations and is
					// always stored with the month unit. When neither applies, the existing agreed
					// interval is left unchanged.
					if (sfc.isIntervalOverridden()) {
						log.debug("Part {} service frequency is overridden by request from customer", sfc.getPart());
						task.setAgreedInterval(sfc.getRequestedServiceInterval());
						if (sfc.getRequestedFrequencyUnit() != null) {
							task.setAgreedFrequencyUnitId(sfc.getRequestedFrequencyUnit().getId());
						} else {
							task.setAgreedFrequencyUnitId(null);
						}
					} else if (!milking.isPreWcf() && sfc.isMaxIntervalOverridden()) {
						log.debug("Part {} service interval is overridden by request from customer", sfc.getPart());
						task.setAgreedInterval(sfc.getRequestedMaxInterval());
						task.setAgreedFrequencyUnitId(FrequencyUnits.getInstance().getMonthUnit().getId());
					}
				}

				// consider can a serviceTask be obsolete or not
				task.setObsolete(isRequestedOptionalEnable(sfc));

				// Save the picture of the SFC in the task
				Sfc sfcEntity = sfc.getSfc();
				if (sfcEntity != null) {
					task.setSfcPicture(sfcEntity.getSfcPicture());
				}
				// we already have an existing task
				return;
			}
		}

		// Optional-enabled SFCs never get a new task, although a matching existing task was kept
		// above and flagged obsolete.
		if (isRequestedOptionalEnable(sfc)) {
			return;
		}
		VisitTaskModel visitTask = visit.addTask();

		final Integer recommendedInterval = getRecommendedInterval(sfc);
		final Integer replacementInterval = getReplacementInterval(sfc);
		final Long frequencyUnitId;
		// The unit follows the same rule as the interval: pre-WCF uses hours when heavy loaded and
		// months otherwise; other quotations use the per-SFC month comparison.
		if (milking.isPreWcf()) {
			frequencyUnitId = heavyLoaded ? FrequencyUnits.getInstance().getHourUnit().getId() : FrequencyUnits
					.getInstance().getMonthUnit().getId();
		} else {
			frequencyUnitId = isSfcUseMonths(sfc) ? FrequencyUnits.getInstance().getMonthUnit().getId()
					: FrequencyUnits.getInstance().getHourUnit().getId();
		}
		visitTask.setGroup(asset.getGroup());
		visitTask.setSubsystem(asset.getSubsystem());
		visitTask.setAssetOrdnum(asset.getAssetOrdnum());
		visitTask.setComponent(sfc.getComponent());
		visitTask.setServiceTask(sfc.getServiceTask());
		visitTask.setSfcPicture(sfc.getSfc().getSfcPicture());
		visitTask.setTaskPriority(sfc.getSfc().getTaskPriority());
		visitTask.setRecommendedInterval(recommendedInterval);
		visitTask.setRecommendedFrequencyUnitId(frequencyUnitId);
		// Placeholder only; every branch below overwrites it with -1, a requested value or the
		// replacement interval.
		visitTask.setAgreedInterval(0);
		if (sfc.hasPart()) {
			visitTask.setPart(sfc.getPart());
			// Price and currency are set only when a price exists for the part; otherwise both
			// stay unset on the task.
			Price price = getPartPrice(sfc.getPart().getPartId());
			if (price != null) {
				visitTask.setPartPrice(price.getPriceValue());
				visitTask.setPartCurrency(price.getCurrency());
			}
		}
		if (sfc.isIntervalExcluded()) {
			// Don't use doCalculationOfPartQuantity(sfc) because it sums tasks
			// and we need a value only for one task
			// Make this part excluded from maintenance by request from customer
			log.debug("SFC {} excluded from maintenance by request from customer", sfc);
			visitTask.setAgreedInterval(-1);
			if (sfc.hasPart()) {
				visitTask.setPartQuantity(0);
			}
		} else if (isUseMonthsInterval(sfc) && sfc.isMaxIntervalExcluded()) {
			log.debug("SFC max interval {} excluded from maintenance by request from customer", sfc);
			visitTask.setAgreedInterval(-1);
			if (sfc.hasPart()) {
				visitTask.setPartQuantity(0);
			}
		} else {
			if (sfc.isIntervalOverridden()) {
				log.debug("SFC {} service frequency is overridden by request from customer", sfc);
				visitTask.setAgreedInterval(sfc.getRequestedServiceInterval());
				if (sfc.getRequestedFrequencyUnit() != null) {
					visitTask.setAgreedFrequencyUnitId(sfc.getRequestedFrequencyUnit().getId());
				} else {
					visitTask.setAgreedFrequencyUnitId(null);
				}
			} else if (!milking.isPreWcf() && sfc.isMaxIntervalOverridden()) {
				log.debug("SFC {} service interval is overridden by request from customer", sfc);
				visitTask.setAgreedInterval(sfc.getRequestedMaxInterval());
				visitTask.setAgreedFrequencyUnitId(FrequencyUnits.getInstance().getMonthUnit().getId());
			} else {
				// The default case pairs the replacement interval with the unit chosen above, and
				// both come from the same months-versus-hours decision.
				visitTask.setAgreedInterval(replacementInterval);
				visitTask.setAgreedFrequencyUnitId(frequencyUnitId);
			}
			if (sfc.hasPart()) {
				visitTask.setPartQuantity(oneVisitQuantity);
			}
		}

		// Reference to the task the SFC originates from
		visitTask.setRefTaskId(sfc.getTaskId());
	}

	/**
	 * Matches on service task id, asset position, component id and originating task id; the
	 * originating ids may be null on both sides and still match. Part ids are compared only when
	 * both sides have a part, so a task and an SFC where only one has a part can still match.
	 */
	private boolean isTaskExists(VisitTaskModel task, SfcModel sfc) {
		AssetModel asset = sfc.getAsset();
		boolean taskExists = task.getServiceTask().getId().equals(sfc.getServiceTask().getId())
				&& task.getAssetOrdnum().equals(asset.getAssetOrdnum())
				&& task.getComponent().getId().equals(sfc.getComponent().getId())
				&& Objects.equals(task.getRefTaskId(), sfc.getTaskId());
		if (sfc.hasPart() && task.hasPart()) {
			taskExists = taskExists && task.getPart().getPartId().equals(sfc.getPart().getPartId());
		}
		return taskExists;
	}

	/**
	 * Milkings per milking unit per day. When cows milked at the third or fourth session is
	 * positive: cows × sessions ÷ units − (cows − those cows) ÷ units. Example: 120 cows, 3
	 * sessions, 4 units and 60 cows at the third session give 90 − 15 = 75. Otherwise the result
	 * is cows × sessions ÷ units. Zero units throws ArithmeticException, which most callers catch.
	 */
	@Override
	protected BigDecimal getNumberOfMilkingsPerDay() {
		BigDecimal selMilkingsPerDay;
		if (numberOfCowsMilkedAt3or4.compareTo(BigDecimal.ZERO) > 0) {
			selMilkingsPerDay = numberOfCows.multiply(numberOfMilkings, MathContext.DECIMAL64)
					.divide(numberOfMilkingUnits, MathContext.DECIMAL64)
					.subtract(
							numberOfCows
									.subtract(numberOfCowsMilkedAt3or4, MathContext.DECIMAL64)
									.divide(numberOfMilkingUnits, MathContext.DECIMAL64),
							MathContext.DECIMAL64);
		} else {
			selMilkingsPerDay = numberOfCows.multiply(numberOfMilkings, MathContext.DECIMAL64).divide(numberOfMilkingUnits,
					MathContext.DECIMAL64);
		}
		log.debug("Selected milkings' count per day = {}", selMilkingsPerDay);
		return selMilkingsPerDay;
	}

	/**
	 * Uses the asset's requested max interval when it is set and non-zero, otherwise the liner's
	 * own, and passes four liners per unit together with the liner's replace frequency and package
	 * size.
	 */
	protected void calculateLinerQuantity(final AssetModel asset, final Liner liner, boolean seasonalMilking,
			boolean shortShelf) {
		Integer maxInterval = isRequestedMaxInterval(asset) ? asset.getRequestedMaxInterval() : liner.getLinerMaxInterval();
		calculateLinerQuantity(asset, seasonalMilking, shortShelf, BigDecimal.valueOf(LINERS_PER_UNIT),
				BigDecimal.valueOf(maxInterval), BigDecimal.valueOf(liner.getLinerReplaceFrequency()),
				liner.getConsumableQuantityInPackage());
	}

	/**
	 * Requires both the override flag and a positive requested value, so a flag set with 0 falls
	 * back to the SFC's own interval.
	 */
	protected boolean isMaxIntervalOverridden(SfcModel sfc) {
		return sfc.isMaxIntervalOverridden() && sfc.getRequestedMaxInterval() > 0;
	}

	/**
	 * The exchange interval in hours is requested milkings ÷ milkings per day × 24, truncated.
	 * Without requested milkings it is the smaller of maxInterval × 730 and replaceFrequency ÷
	 * milkings per day × 24, truncated. Example: max 6 gives 4380; replace 2500 at 75 per day
	 * gives 33.33 × 24 = 800, so 800 is used. The contract quantity is units × replacements ×
	 * per-unit count ÷ package size, rounded up. Arithmetic errors set the consumable quantity to
	 * zero and are reported, not rethrown.
	 */
	protected void calculateLinerQuantity(final AssetModel asset, final boolean seasonalMilking,
			final boolean shortShelf, final BigDecimal quantityPerMU, final BigDecimal maxInterval,
			final BigDecimal replaceFrequency, final BigDecimal quantityInPackage) {
		try {
			final BigDecimal selMilkingsPerDay = getNumberOfMilkingsPerDay();
			log.debug("asset.getRequestedMilkingsNumber() = {}", asset.getRequestedMilkingsNumber());
			BigDecimal curExchInterv;
			// A positive requested milkings number replaces both limits; zero or null falls
			// through to the max-interval and frequency comparison.
			if (asset.getRequestedMilkingsNumber() != null && asset.getRequestedMilkingsNumber() > 0) {
				curExchInterv =
						BigDecimal.valueOf(asset.getRequestedMilkingsNumber())
								.divide(selMilkingsPerDay, MathContext.DECIMAL64)
								.multiply(BigDecimal.valueOf(24L), MathContext.DECIMAL64)
								.setScale(SCALE, RoundingMode.DOWN);
			} else {
				log.debug("consumable maxInterval = {}", maxInterval);
				final BigDecimal maxIntervalInHours =
						maxInterval.multiply(BigDecimal.valueOf(730L), MathContext.DECIMAL64);
				log.debug("maxInterval = {}", maxIntervalInHours);
				final BigDecimal freqInterval =
						replaceFrequency.divide(selMilkingsPerDay, MathContext.DECIMAL64)
								.multiply(BigDecimal.valueOf(24L), MathContext.DECIMAL64)
								.setScale(SCALE, RoundingMode.DOWN);
				log.debug("freqInterval = {}", freqInterval);
				// On a tie the frequency interval is chosen, since the comparison is
				// greater-or-equal.
				if (maxIntervalInHours.compareTo(freqInterval) >= 0) {
					curExchInterv = freqInterval;
				} else {
					curExchInterv = maxIntervalInHours;
				}
			}
			log.debug("Selected liner exchange interval in hours = {}", curExchInterv);
			asset.setExchangeInterval(curExchInterv.intValue());
			int hoursInServicePeriod = this.totalHoursInServicePeriod;

			Preconditions.preventDivisionByZero(quantityInPackage,
					resourceBundle.getString("Preconditions.divisionByZero.quantityInPackage"),
					asset.getConsumable().getConsumableArticleNumber(),
					asset.getConsumable().getName(),
					asset.getConsumable().getConsumableType().getName(),
					asset.getGroup().getName());

			BigDecimal totalQuantity;
			// Seasonal milking counts only the seasonal hours. For short shelf life each period is
			// rounded up on its own, so the total can exceed one rounding of the whole span; e.g.
			// two periods needing 2.1 packages each give 6, not 5.
			if (seasonalMilking) {
				final SeasonalMilkingHelper seasonalMilkingHelper = buildSeasonalMilkingHelper(asset.getFirstDeliveryDate());
				hoursInServicePeriod = seasonalMilkingHelper.getTotalPeriodLenghInHours(true);
				if (shortShelf) {
					totalQuantity = BigDecimal.ZERO;
					List<SeasonalMilkingPeriod> periods = seasonalMilkingHelper.getPeriods(true);
					for (SeasonalMilkingPeriod period : periods) {
						totalQuantity = totalQuantity.add(
								calculateLinerQuantityForPeriod(
										period.getLenghtInHours(),
										curExchInterv,
										quantityPerMU,
										quantityInPackage),
								MathContext.DECIMAL64);
					}
				} else {
					totalQuantity = calculateLinerQuantityForPeriod(
							hoursInServicePeriod,
							curExchInterv,
							quantityPerMU,
							quantityInPackage);
				}
			} else {
				// Outside seasonal milking, an asset with its own first delivery date is counted
				// from that date to the contract end instead of over the whole contract.
				if (asset.getFirstDeliveryDate() != null) {
					hoursInServicePeriod = TemporalUtils.hoursBetween(asset.getFirstDeliveryDate(), getContractEndDate());
				}
				totalQuantity = calculateLinerQuantityForPeriod(
						hoursInServicePeriod,
						curExchInterv,
						quantityPerMU,
						quantityInPackage);
			}
			// Packages per delivery: units × per-unit count ÷ package size, rounded up; e.g. 10
			// units × 4 ÷ 8 = 5.
			final BigDecimal quantityPerDelivery = numberOfMilkingUnits.multiply(quantityPerMU, MathContext.DECIMAL64)
					.divide(quantityInPackage, MathContext.DECIMAL64)
					.setScale(SCALE, RoundingMode.UP);
			asset.setQuantity(quantityPerDelivery);
			log.debug("Selected liner quantity per contract = {}", totalQuantity);
			asset.setConsumableQuantity(totalQuantity);
			// When delivery starts before the contract, the first delivery date used in the
			// calculation is derived from an estimated usage schedule; otherwise it is the asset's
			// own date.
			if (isFirstDeliveryDateBeforeContract(asset)) {
				checkAndSetCalculationFirstDeliveryDate(asset, seasonalMilking);
			} else {
				asset.setCalculationFirstDeliveryDate(asset.getFirstDeliveryDate());
			}
		} catch (ArithmeticException ex) {
			log.error("ArithmeticException in calculateLinerQuantity() {}", ex.getMessage());
			log.debug(ex.getMessage(), ex);

			asset.setConsumableQuantity(BigDecimal.ZERO);
			if (UserSession.getInstance().isOnline()) {
				final ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
				UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
				userDataService.saveError(error);
			}
		}
	}

	/**
	 * The exchange interval comes from getExchangeInterval, and the per-delivery quantity is units
	 * × per-unit count ÷ package size, rounded up. The contract quantity is the total item count
	 * of the deliverable entries in the cartridge usage schedule that ConsumableUsagePlanner
	 * builds in hours. Arithmetic errors set the quantity to zero and are reported when online.
	 */
	protected void calculateCartridgeQuantity(final AssetModel asset, final boolean seasonalMilking,
			final BigDecimal quantityPerMU, final BigDecimal maxInterval, final BigDecimal replaceFrequency,
			final BigDecimal quantityInPackage) {
		try {
			BigDecimal curExchInterv = getExchangeInterval(asset, maxInterval, replaceFrequency);
			log.debug("Selected cartridge exchange interval in hours = {}", curExchInterv);
			asset.setExchangeInterval(curExchInterv.intValue());

			final BigDecimal quantityPerDelivery = numberOfMilkingUnits.multiply(quantityPerMU, MathContext.DECIMAL64)
					.divide(quantityInPackage, MathContext.DECIMAL64)
					.setScale(SCALE, RoundingMode.UP);
			asset.setQuantity(quantityPerDelivery);

			ConsumableModel consumable = new ConsumableModel(asset);
			List<ConsumableUsage> calculateUsageSchedule = ConsumableUsagePlanner
					.calculateCartridgeUsageSchedule((MilkingQuotation) quotation,
							quantityPerDelivery,
							consumable,
							ChronoUnit.HOURS,
							seasonalMilking);

			BigDecimal totalQuantity = BigDecimal.valueOf(calculateUsageSchedule.stream()
					.filter(ConsumableUsage::isDeliverable)
					.mapToInt(ConsumableUsage::getItemCount)
					.sum());

			log.debug("Selected cartridge quantity per contract = {}", totalQuantity);
			asset.setConsumableQuantity(totalQuantity);
			if (isFirstDeliveryDateBeforeContract(asset)) {
				checkAndSetCalculationFirstDeliveryDate(asset, seasonalMilking);
			} else {
				asset.setCalculationFirstDeliveryDate(asset.getFirstDeliveryDate());
			}
		} catch (ArithmeticException ex) {
			log.error("ArithmeticException in calculateCartridgeQuantity() {}", ex.getMessage());
			log.debug(ex.getMessage(), ex);

			asset.setConsumableQuantity(BigDecimal.ZERO);
			if (UserSession.getInstance().isOnline()) {
				final ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
				UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
				userDataService.saveError(error);
			}
		}
	}

	/**
	 * Replacement kits count one per unit, other cartridges four. When the quotation's SMT kit
	 * flag is exactly FALSE, the replace frequency and the max interval are halved with integer
	 * division (3000 becomes 1500, 7 becomes 3); a null flag is not FALSE, so nothing is halved.
	 */
	private void calculateCartridgeQuantity(AssetModel asset, Cartridge cartridge, boolean seasonalMilking) {
		final BigDecimal quantityPerMU = cartridge.isReplacementKit() ? BigDecimal.ONE : BigDecimal.valueOf(CARTRIDGES_PER_UNIT);
		final boolean nonUseCartridgeSmtKit = Boolean.FALSE.equals(milking.getUseCartridgeSmtKit());
		final int maxInterval = getMaxInterval(asset, cartridge);

		final int cartridgeReplaceFrequency = nonUseCartridgeSmtKit ? cartridge.getReplaceFrequency() / 2 : cartridge.getReplaceFrequency();

		calculateCartridgeQuantity(asset, seasonalMilking, quantityPerMU, BigDecimal.valueOf(maxInterval), BigDecimal.valueOf(cartridgeReplaceFrequency), cartridge.getConsumableQuantityInPackage());
	}

	private int getMaxInterval(AssetModel asset, Cartridge cartridge) {
		final boolean nonUseCartridgeSmtKit = Boolean.FALSE.equals(milking.getUseCartridgeSmtKit());
		int maxInterval = isRequestedMaxInterval(asset) ? asset.getRequestedMaxInterval() : cartridge.getMaxInterval();
		return nonUseCartridgeSmtKit ? maxInterval / 2 : maxInterval;
	}

	/**
	 * With a positive requested milkings number the interval is milkings ÷ milkings per day × 24,
	 * halved when the SMT kit flag is FALSE; the halving happens here because this branch ignores
	 * the already-halved inputs. Example: 2000 at 80 per day gives 25 × 24 = 600, or 300 when
	 * halved. Otherwise it is the smaller of maxInterval × 730 and the frequency interval, the
	 * same as for liners.
	 */
	private BigDecimal getExchangeInterval(AssetModel asset, BigDecimal maxInterval, BigDecimal replaceFrequency) {
		final BigDecimal selMilkingsPerDay = getNumberOfMilkingsPerDay();
		Integer requestedMilkingsNumber = asset.getRequestedMilkingsNumber();
		log.debug("asset.getRequestedMilkingsNumber() = {}", requestedMilkingsNumber);
		if (requestedMilkingsNumber != null && requestedMilkingsNumber > 0) {
			BigDecimal exchangeInterval = BigDecimal.valueOf(requestedMilkingsNumber)
					.divide(selMilkingsPerDay, MathContext.DECIMAL64)
					.multiply(BigDecimal.valueOf(24L), MathContext.DECIMAL64);

			boolean nonUseCartridgeSmtKit = Boolean.FALSE.equals(milking.getUseCartridgeSmtKit());
			return nonUseCartridgeSmtKit ? exchangeInterval.divide(BigDecimal.TWO, MathContext.DECIMAL64)
					.setScale(SCALE, RoundingMode.DOWN) : exchangeInterval.setScale(SCALE, RoundingMode.DOWN);
		} else {
			log.debug("consumable maxInterval = {}", maxInterval);
			final BigDecimal maxIntervalInHours = maxInterval.multiply(BigDecimal.valueOf(730L), MathContext.DECIMAL64);
			log.debug("maxInterval = {}", maxIntervalInHours);
			final BigDecimal freqInterval = replaceFrequency
					.divide(selMilkingsPerDay, MathContext.DECIMAL64)
					.multiply(BigDecimal.valueOf(24L), MathContext.DECIMAL64)
					.setScale(SCALE, RoundingMode.DOWN);
			log.debug("freqInterval = {}", freqInterval);
			return maxIntervalInHours.compareTo(freqInterval) >= 0 ? freqInterval : maxIntervalInHours;
		}
	}

	/**
	 * Units × replacements in the period × per-unit count ÷ package size, rounded up once at the
	 * end; used for liners and for each seasonal period.
	 */
	private BigDecimal calculateLinerQuantityForPeriod(int periodLenghtInHours, BigDecimal curLinerExchInterv,
			BigDecimal quantityPerMU, BigDecimal quantityInPackage) {
		return numberOfMilkingUnits
				.multiply(calculateReplacementsForPeriod(periodLenghtInHours, curLinerExchInterv), MathContext.DECIMAL64)
				.multiply(quantityPerMU, MathContext.DECIMAL64)
				.divide(quantityInPackage, MathContext.DECIMAL64)
				.setScale(SCALE, RoundingMode.UP);
	}

	/**
	 * Also zeroes the per-type sums that calculateConsumable adds to, so repeated runs start from
	 * zero.
	 */
	@Override
	protected void resetGroupSums() {
		super.resetGroupSums();
		milking.setLinerOrCartridgeSum(BigDecimal.ZERO);
		milking.setFilterSum(BigDecimal.ZERO);
		milking.setTubeSum(BigDecimal.ZERO);
		milking.setOilSum(BigDecimal.ZERO);
	}

	/**
	 * The running total lives in the inherited sum field because the lambdas cannot reassign a
	 * local variable; other methods reuse that field, so its value only holds until the next such
	 * call. An arithmetic error makes the whole group zero, even for items already summed.
	 */
	public BigDecimal getUdderHygieneTotalSum() {
		try {
			sum = BigDecimal.ZERO;
			quotation.runForInstalledTeatdips(teatdip -> {
				log.debug("Installed teatdip: {}", teatdip);
				BigDecimal teatdipSum = getTeatdipSum(teatdip);
				sum = sum.add(teatdipSum);
			});
			quotation.runForInstalledConsumables(towel -> {
				log.debug("Installed towel: {}", towel);
				BigDecimal towelSum = getTowelSum(towel);
				sum = sum.add(towelSum);
			}, ConsumableTypeEnum.UDDER_TOWEL.getConsumableType());
			return sum;
		} catch (ArithmeticException ex) {
			log.error("ArithmeticException in getUdderHygieneTotalSum() {}", ex.getMessage());
			log.debug(ex.getMessage(), ex);
			if (UserSession.getInstance().isOnline()) {
				final ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
				UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
				userDataService.saveError(error);
			}
			return BigDecimal.ZERO;
		}
	}

	/**
	 * Loads the detergent and its per-cow consumption into the hygiene calculator's shared context
	 * before asking for consumption, then writes the package count and exchange interval back onto
	 * the quotation detergent.
	 */
	private BigDecimal getTeatdipSum(QuotationDetergent quoteDetergent) {
		UdderHygieneCalculationContext context = hygieneCalculator.getContext();
		context.setDetergent(quoteDetergent);
		context.setConsumptionPerCow(quoteDetergent.getConsumptionPerCow());
		DetergentConsumption detergentConsumption = hygieneCalculator.getTeatdipConsumption();
		quoteDetergent.setConsumableQuantity(detergentConsumption.getTotalDrumOrPackageCount());
		quoteDetergent.setExchangeInterval(detergentConsumption.getExchangeInterval());
		log.debug("Resulted consumption = {}", detergentConsumption);
		return detergentConsumption.getTotalSum();
	}

	/**
	 * Same pattern as getTeatdipSum: the towel asset goes into the shared context, and the package
	 * count and exchange interval are written back onto the asset.
	 */
	private BigDecimal getTowelSum(AssetModel assetModel) {
		UdderHygieneCalculationContext context = hygieneCalculator.getContext();
		context.setAssetModel(assetModel);
		TowelConsumption consumption = hygieneCalculator.getTowelConsumption();
		assetModel.setConsumableQuantity(consumption.getTotalDrumOrPackageCount());
		assetModel.setExchangeInterval(consumption.getExchangeInterval());
		log.debug("Resulted consumption = {}", consumption);
		return consumption.getTotalSum();
	}

	/**
	 * Chooses a quantity method by the consumable type's entity name; dynamically added assets
	 * take precedence over the type. Each method writes the quantity onto the asset, and that
	 * quantity is read back and multiplied by the unit price; a missing price value counts as
	 * zero. The total is added to the quotation's per-type sum chosen by entity name, even for
	 * dynamically added assets. Without a price the result is zero and no sum changes. An unknown
	 * type keeps quantity zero.
	 */
	@Override
	public BigDecimal calculateConsumable(final AssetModel asset) {
		BigDecimal totalConsumableSum = BigDecimal.ZERO;
		final Consumable consumable = asset.getConsumable();
		log.debug("Selected asset consumable = {}", consumable);
		log.debug("Selected asset consumable type = {}", asset.getConsumableType());
		final boolean seasonalMilking = milking.isSeasonalMilking();
		ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
		BigDecimal consumableQuantity = BigDecimal.ZERO;
		if (asset.getDynamicallyAdded()) {
			calculateDynamicConsumableConsumptionAndQuantity(asset, consumable);
			consumableQuantity = asset.getConsumableQuantity();
		} else if ("liner".equals(asset.getConsumableType().getEntityTypeName())) {
			// When no liner is found for the consumable, no calculation runs and the quantity
			// already on the asset is priced.
			Liner liner = consumableService.getLinerForConsumable(consumable);
			if (liner != null) {
				// Short shelf life applies when the parameter equals 1; any other value or a
				// missing parameter means one calculation over the whole span.
				boolean shortShelf = NumericUtils.areBigDecimalsEqual(
						BigDecimal.ONE, getParameterValue("Param Seasonal Milking deliver liners"));
				calculateLinerQuantity(asset, liner, seasonalMilking, shortShelf);
			}
			consumableQuantity = asset.getConsumableQuantity();
		} else if ("cartridge".equals(asset.getConsumableType().getEntityTypeName())) {
			Cartridge cartridge = consumableService.getCartridgeForConsumable(consumable);
			calculateCartridgeQuantity(asset, cartridge, seasonalMilking);
			consumableQuantity = asset.getConsumableQuantity();
		} else if ("tube".equals(asset.getConsumableType().getEntityTypeName())) {
			final Tube tube = consumableService.getTubeForConsumable(consumable);
			log.debug("Tube consumabletype = {}", asset.getConsumableType().getName());
			final boolean shortShelf = NumericUtils.areBigDecimalsEqual(
				BigDecimal.ONE,
				getParameterValue("Param Seasonal Milking deliver tubes")
			);
			// Tube subtypes are told apart by instance keys on the consumable type id: additional
			// tubes, short milk tubes and short pulse tubes; everything else uses the general tube
			// calculation.
			if (Utils.isInstanceKeyFound("Consumable Type Additional Tube",
					asset.getConsumableType().getConsumableTypeId())) {
				calculateAdditionalTubeQuantity(asset, tube, seasonalMilking, shortShelf);
			} else if (Utils.isInstanceKeyFound("Consumable Type Short Milk Tube",
					asset.getConsumableType().getConsumableTypeId())) {
				calculateShortMilkTubeQuantity(asset, tube, seasonalMilking, shortShelf);
			} else if (Utils.isInstanceKeyFound("Consumable Type Short pulse tube",
				asset.getConsumableType().getConsumableTypeId())) {
				calculateShortPulseTubeQuantity(asset, tube, seasonalMilking, shortShelf);
			} else {
				calculateTubeQuantity(asset, tube, seasonalMilking, shortShelf);
			}
			consumableQuantity = asset.getConsumableQuantity();
		} else if ("filter".equals(asset.getConsumableType().getEntityTypeName())) {
			final Filter filter = consumableService.getFilterForConsumable(consumable);
			// The number of filtration units is the quantity of the filter subsystem's component
			// asset, or zero when no component is selected, which makes every filter quantity
			// zero.
			final AssetModel filteringUnitAsset = quotation.findComponentAssetBySubsystemName("Subsystem Filter");
			BigDecimal numberOfFiltrationUnits = BigDecimal.ZERO;
			if (filteringUnitAsset.getComponent() != null) {
				log.debug("Milk filtration unit {}", filteringUnitAsset.getComponent());
				numberOfFiltrationUnits = filteringUnitAsset.getQuantity();
			}
			log.debug("Number of milk filtration units {}", numberOfFiltrationUnits);
			boolean shortShelf = NumericUtils.areBigDecimalsEqual(
					BigDecimal.ONE, getParameterValue("Param Seasonal Milking deliver filters"));
			calculateFilterQuantity(asset, filter, numberOfFiltrationUnits, seasonalMilking, shortShelf);
			consumableQuantity = asset.getConsumableQuantity();
		} else if ("oil".equals(asset.getConsumableType().getEntityTypeName())) {
			log.debug("Vacuum pump oil consumable found");
			boolean shortShelf = NumericUtils.areBigDecimalsEqual(
					BigDecimal.ONE, getParameterValue("Param Seasonal Milking deliver oil"));
			calculateOilQuantity(asset, seasonalMilking, shortShelf);
			consumableQuantity = asset.getConsumableQuantity();
		}
		final Price price = getConsumablePrice(consumable.getId());
		if (price != null) {
			final BigDecimal unitPrice = (price.getPriceValue() != null) ? price.getPriceValue() : BigDecimal.ZERO;
			totalConsumableSum = consumableQuantity.multiply(unitPrice, MathContext.DECIMAL64);
			if (null != asset.getConsumableType().getEntityTypeName()) {
				switch (asset.getConsumableType().getEntityTypeName()) {
				case "liner":
				case "cartridge":
					milking.addLinerOrCartridgeSum(totalConsumableSum);
					break;
				case "tube":
					milking.addTubeSum(totalConsumableSum);
					break;
				case "filter":
					milking.addFilterSum(totalConsumableSum);
					break;
				case "oil":
					milking.addOilSum(totalConsumableSum);
					break;
				default:
					break;
				}
			}
			log.debug("Total Price for Consumable = {}", totalConsumableSum);
		}
		return totalConsumableSum;
	}

	/**
	 * Usage per consumption interval is the inherited dynamic consumption times the asset's
	 * multiplier (1 when unset). Divided by the package size, converted into the link's unit when
	 * the unit categories match, it gives packages per interval. CONTRACT rounds that up once.
	 * MILKINGS, HOURS, DAYS, WEEKS and MONTHS pass a period length and the consumption interval to
	 * calculateDynamicConsumableQuantityForPeriod. The period is the whole contract, the span from
	 * first delivery, the seasonal total, or each seasonal period for short shelf life. A null or
	 * unknown unit gives zero. A ServiceException is logged and leaves the asset's quantity
	 * unchanged.
	 */
	@Override
	public void calculateDynamicConsumableConsumptionAndQuantity(AssetModel asset, Consumable consumable) {
		GroupConsumableTypeService groupConsumableTypeService = ApplicationContext.getBean(GroupConsumableTypeService.class);
		try {
			GroupConsumableType groupConsumableLink = groupConsumableTypeService.getGroupConsumableType(asset.getGroup().getId(),
					asset.getConsumableTypeId());
			ConsumptionUnitEnum consumptionUnit = ConsumptionUnitEnum.getEnum(groupConsumableLink.getConsumptionUnit());
			BigDecimal consumption = calculateDynamicConsumableConsumption(asset, consumable, groupConsumableLink,
					consumptionUnit);
			final boolean seasonalMilking = milking.isSeasonalMilking();
			boolean shortShelf = milking.isConsumableTypeShortShelfLife(asset.getConsumableType());
			BigDecimal consumptionMultiplier = asset.getConsumptionMultiplier() != null ? asset.getConsumptionMultiplier() :
					BigDecimal.ONE;
			if (consumptionMultiplier != null) {
				final BigDecimal adjustedConsumption = consumption.multiply(consumptionMultiplier, MathContext.DECIMAL64);
				final BigDecimal consumptionInterval = BigDecimal.valueOf(groupConsumableLink.getConsumptionInterval());
				final MeasurementUnit consumableMeasurementUnit = consumable.getMeasurementUnit();
				MeasurementService measurementService = ApplicationContext.getBean(MeasurementService.class);
				final MeasurementUnit linkMeasurementUnit =
						measurementService.getMeasurementUnit(groupConsumableLink.getMeasurementUnitId());
				asset.setConsumptionMeasuremenUnit(linkMeasurementUnit);
				BigDecimal consumableQuantityInPackage = consumable.getConsumableQuantityInPackage();
				// Conversion happens only when both units share a category; otherwise the package
				// size is used in the consumable's own unit.
				if (consumableMeasurementUnit.getMeasurementUnitType().getMeasurementUnitCategory()
						.equals(linkMeasurementUnit.getMeasurementUnitType().getMeasurementUnitCategory())) {
					ConversionHelper conversionHelper = new ConversionHelper();
					consumableQuantityInPackage = conversionHelper.convertValue(
							consumableQuantityInPackage, consumableMeasurementUnit, linkMeasurementUnit);
					log.debug("Converted [{} {}] to [{} {}]", consumable.getConsumableQuantityInPackage(),
							consumableMeasurementUnit.getName(), consumableQuantityInPackage, linkMeasurementUnit.getName());
				}
				final BigDecimal packagesPerInterval = adjustedConsumption.divide(consumableQuantityInPackage,
						MathContext.DECIMAL64);
				BigDecimal consumableQuantity;
				if (consumptionUnit == null) {
					consumableQuantity = BigDecimal.ZERO;
				} else {
					switch (consumptionUnit) {
						case CONTRACT:
							consumableQuantity = BigDecimal.ONE.multiply(packagesPerInterval, MathContext.DECIMAL64)
									.setScale(SCALE, RoundingMode.UP);
							break;
						case MILKINGS:
							// Milkings in the span are milkings per day × days. Parameters are
							// re-read first because this can run outside calculate(). The exchange
							// interval is then stored in hours: interval × 24 ÷ milkings per day,
							// truncated; e.g. 1000 milkings at 75 per day give 320 hours, and the
							// interval unit switches to HOURS.
							int milkingDaysInServicePeriod = this.totalDaysInServicePeriod;
							actualizeQuotationParameters();
							final BigDecimal numberOfMilkingsPerDay = getNumberOfMilkingsPerDay();
							if (seasonalMilking) {
								final SeasonalMilkingHelper seasonalMilkingHelper =
										buildSeasonalMilkingHelper(asset.getFirstDeliveryDate());
								milkingDaysInServicePeriod = seasonalMilkingHelper.getTotalPeriodLenghInDays(true);
								if (shortShelf) {
									consumableQuantity = BigDecimal.ZERO;
									List<SeasonalMilkingPeriod> periods = seasonalMilkingHelper.getPeriods(true);
									for (SeasonalMilkingPeriod period : periods) {
										BigDecimal milkingsInServicePeriod = numberOfMilkingsPerDay
												.multiply(BigDecimal.valueOf(period.getLenghtInDays()), MathContext.DECIMAL64);
										consumableQuantity = consumableQuantity.add(calculateDynamicConsumableQuantityForPeriod(
												milkingsInServicePeriod,
												consumptionInterval,
												packagesPerInterval),
												MathContext.DECIMAL64);
									}
								} else {
									BigDecimal milkingsInServicePeriod = numberOfMilkingsPerDay
											.multiply(BigDecimal.valueOf(milkingDaysInServicePeriod), MathContext.DECIMAL64);
									consumableQuantity = calculateDynamicConsumableQuantityForPeriod(
											milkingsInServicePeriod,
											consumptionInterval,
											packagesPerInterval);
								}
							} else {
								if (asset.getFirstDeliveryDate() != null) {
									milkingDaysInServicePeriod = TemporalUtils
											.daysBetween(asset.getFirstDeliveryDate(), contractEndDate);
								}
								final BigDecimal milkingsInServicePeriod = numberOfMilkingsPerDay
										.multiply(BigDecimal.valueOf(milkingDaysInServicePeriod), MathContext.DECIMAL64);
								consumableQuantity = calculateDynamicConsumableQuantityForPeriod(
										milkingsInServicePeriod,
										consumptionInterval,
										packagesPerInterval);
							}
							Integer consumptionIntervalInHours = consumptionInterval.multiply(
										BigDecimal.valueOf(24L), MathContext.DECIMAL64)
									.divide(numberOfMilkingsPerDay, MathContext.DECIMAL64)
									.setScale(SCALE, RoundingMode.DOWN)
									.intValue();
							log.debug("[{}] Milkings interval has been re-calculated to [{}] Hours. Milkings per day: [{}]",
									consumptionInterval, consumptionIntervalInHours, numberOfMilkingsPerDay);
							asset.setExchangeInterval(consumptionIntervalInHours);
							asset.setConsumptionIntervalUnit(ConsumptionUnitEnum.HOURS);
							break;
						case HOURS:
							int hoursInServicePeriod = this.totalHoursInServicePeriod;
							if (seasonalMilking) {
								final SeasonalMilkingHelper seasonalMilkingHelper = buildSeasonalMilkingHelper(asset.getFirstDeliveryDate());
								hoursInServicePeriod = seasonalMilkingHelper.getTotalPeriodLenghInHours(true);
								if (shortShelf) {
									consumableQuantity = BigDecimal.ZERO;
									List<SeasonalMilkingPeriod> periods = seasonalMilkingHelper.getPeriods(true);
									for (SeasonalMilkingPeriod period : periods) {
										consumableQuantity = consumableQuantity.add(calculateDynamicConsumableQuantityForPeriod(
												period.getLenghtInHours(),
												consumptionInterval,
												packagesPerInterval),
												MathContext.DECIMAL64);
									}
								} else {
									consumableQuantity = calculateDynamicConsumableQuantityForPeriod(
											hoursInServicePeriod,
											consumptionInterval,
											packagesPerInterval);
								}
							} else {
								if (asset.getFirstDeliveryDate() != null) {
									hoursInServicePeriod = TemporalUtils.hoursBetween(asset.getFirstDeliveryDate(), contractEndDate);
								}
								consumableQuantity = calculateDynamicConsumableQuantityForPeriod(
										hoursInServicePeriod,
										consumptionInterval,
										packagesPerInterval);
							}
							break;
						case DAYS:
							int daysInServicePeriod = this.totalDaysInServicePeriod;
							if (seasonalMilking) {
								final SeasonalMilkingHelper seasonalMilkingHelper =
										buildSeasonalMilkingHelper(asset.getFirstDeliveryDate());
								daysInServicePeriod = seasonalMilkingHelper.getTotalPeriodLenghInDays(true);
								if (shortShelf) {
									consumableQuantity = BigDecimal.ZERO;
									List<SeasonalMilkingPeriod> periods = seasonalMilkingHelper.getPeriods(true);
									for (SeasonalMilkingPeriod period : periods) {
										consumableQuantity = consumableQuantity.add(calculateDynamicConsumableQuantityForPeriod(
												period.getLenghtInDays(),
												consumptionInterval,
												packagesPerInterval),
												MathContext.DECIMAL64);
									}
								} else {
									consumableQuantity = calculateDynamicConsumableQuantityForPeriod(
											daysInServicePeriod,
											consumptionInterval,
											packagesPerInterval);
								}
							} else {
								if (asset.getFirstDeliveryDate() != null) {
									daysInServicePeriod = TemporalUtils.daysBetween(asset.getFirstDeliveryDate(),
											contractEndDate);
								}
								consumableQuantity = calculateDynamicConsumableQuantityForPeriod(
										daysInServicePeriod,
										consumptionInterval,
										packagesPerInterval);
							}
							break;
						case WEEKS:
							int weeksInServicePeriod = this.totalWeeksInServicePeriod;
							if (seasonalMilking) {
								final SeasonalMilkingHelper seasonalMilkingHelper =
										buildSeasonalMilkingHelper(asset.getFirstDeliveryDate());
								weeksInServicePeriod = seasonalMilkingHelper.getTotalPeriodLenghInWeeks(true);
								if (shortShelf) {
									consumableQuantity = BigDecimal.ZERO;
									List<SeasonalMilkingPeriod> periods = seasonalMilkingHelper.getPeriods(true);
									for (SeasonalMilkingPeriod period : periods) {
										consumableQuantity = consumableQuantity.add(calculateDynamicConsumableQuantityForPeriod(
												period.getLenghtInWeeks(),
												consumptionInterval, packagesPerInterval), MathContext.DECIMAL64);
									}
								} else {
									consumableQuantity = calculateDynamicConsumableQuantityForPeriod(
											weeksInServicePeriod,
											consumptionInterval,
											packagesPerInterval);
								}
							} else {
								if (asset.getFirstDeliveryDate() != null) {
									weeksInServicePeriod = TemporalUtils
											.weeksBetween(asset.getFirstDeliveryDate(), contractEndDate);
								}
								consumableQuantity = calculateDynamicConsumableQuantityForPeriod(
										weeksInServicePeriod,
										consumptionInterval,
										packagesPerInterval);
							}
							break;
						case MONTHS:
							// The month count is read from the quotation here rather than from the
							// month field filled by initQuotationParameters.
							int monthsInServicePeriod = quotation.getMonthCountInQuotation();
							if (seasonalMilking) {
								final SeasonalMilkingHelper seasonalMilkingHelper =
										buildSeasonalMilkingHelper(asset.getFirstDeliveryDate());
								monthsInServicePeriod = seasonalMilkingHelper.getTotalPeriodLenghInMonths(true);
								if (shortShelf) {
									consumableQuantity = BigDecimal.ZERO;
									List<SeasonalMilkingPeriod> periods = seasonalMilkingHelper.getPeriods(true);
									for (SeasonalMilkingPeriod period : periods) {
										consumableQuantity = consumableQuantity.add(calculateDynamicConsumableQuantityForPeriod(
												period.getLenghtInMonths(),
												consumptionInterval,
												packagesPerInterval), MathContext.DECIMAL64);
									}
								} else {
									consumableQuantity = calculateDynamicConsumableQuantityForPeriod(
											monthsInServicePeriod,
											consumptionInterval,
											packagesPerInterval);
								}
							} else {
								if (asset.getFirstDeliveryDate() != null) {
									monthsInServicePeriod = TemporalUtils.monthsBetween(asset.getFirstDeliveryDate(), contractEndDate);
								}
								consumableQuantity = calculateDynamicConsumableQuantityForPeriod(
										monthsInServicePeriod,
										consumptionInterval,
										packagesPerInterval);
							}
							break;
						default:
							consumableQuantity = BigDecimal.ZERO;
							break;
					}
				}
				// Unless the quotation is imported, the resulting quantity is passed to
				// Preconditions.preventDivisionByZero with the linked-consumption message and the
				// consumable's details.
				if(!milking.isImported()) {
					Preconditions.preventDivisionByZero(
							consumableQuantity,
							resourceBundle.getString("Preconditions.divisionByZero.linkedConsumableConsumption"),
							consumable.getConsumableArticleNumber(),
							consumable.getName(),
							consumable.getConsumableType().getName(),
							asset.getGroup().getName());
				}
				asset.setConsumableQuantity(consumableQuantity);
			}
		} catch (ServiceException e) {
			log.error(e.getMessage(), e);
		}

	}

	/**
	 * Yearly oil litres are the sum over pump assets of count × consumption × plan yearly hours ×
	 * 0.001; pumps without a component, consumption or count are skipped. The exchange interval is
	 * 365 ÷ litres per year × package size × 24, truncated. Example: 2 pumps × 5 × 4000 h × 0.001
	 * = 40 L; a 5 L package gives 9.125 × 5 × 24 = 1095 hours. The quantity is the number of
	 * replacements in the span, with no unit multiplier.
	 */
	protected void calculateOilQuantity(final AssetModel asset, final boolean seasonalMilking, final boolean shortShelf) {
		BigDecimal millilitersToLiters = new BigDecimal("0.001");
		try {
			final SubsystemModel vacuumPumpSubsystem = quotation.findSubsystemInGroup("Subsystem Vacuum Pump",
					asset.getGroup());
			// Zeroed before the work starts, so an exception thrown before the final assignment
			// leaves zero rather than a previous result.
			asset.setConsumableQuantity(BigDecimal.ZERO);
			final Consumable oil = asset.getConsumable();
			BigDecimal selOilConsumPerYear = BigDecimal.ZERO;
			for (AssetModel pumpAsset : vacuumPumpSubsystem.getAssets()) {
				if (pumpAsset.getComponent() != null) {
					log.debug("Vacuum pump {}", pumpAsset.getComponent());
					BigDecimal pumpConsumption = pumpAsset.getComponent().getComponentConsumption();
					log.debug("Vacuum pump oil consumption in ml/h = {}", pumpConsumption);
					BigDecimal pumpCount = pumpAsset.getQuantity();
					log.debug("Vacuum pump quantity = {}", pumpCount);
					if (pumpConsumption != null && pumpCount != null) {
						selOilConsumPerYear = selOilConsumPerYear.add(pumpCount
								.multiply(pumpConsumption, MathContext.DECIMAL64)
								.multiply(milking.getMilkingMaintenancePlan().getLengthOfOperationHoursYear(),
										MathContext.DECIMAL64)
								.multiply(millilitersToLiters, MathContext.DECIMAL64), MathContext.DECIMAL64);
					}
				}
			}
			log.debug("Selected oil consumption per year in liters = {}", selOilConsumPerYear);

			Preconditions.preventDivisionByZero(selOilConsumPerYear,
					resourceBundle.getString("Preconditions.divisionByZero.calculatedConsumptionPerYear"),
					oil.getConsumableArticleNumber(),
					oil.getName(),
					oil.getConsumableType().getName(),
					asset.getGroup().getName());

			final BigDecimal selOilExchInterv = BigDecimal.valueOf(365L)
					.divide(selOilConsumPerYear, MathContext.DECIMAL64)
					.multiply(oil.getConsumableQuantityInPackage(), MathContext.DECIMAL64)
					.multiply(BigDecimal.valueOf(24L), MathContext.DECIMAL64)
					.setScale(SCALE, RoundingMode.DOWN);
			log.debug("Selected oil exchange interval in hours = {}", selOilExchInterv);
			asset.setExchangeInterval(selOilExchInterv.intValue());
			int hoursInServicePeriod = this.totalHoursInServicePeriod;
			BigDecimal oilQuantity;
			if (seasonalMilking) {
				final SeasonalMilkingHelper seasonalMilkingHelper = buildSeasonalMilkingHelper(asset.getFirstDeliveryDate());
				hoursInServicePeriod = seasonalMilkingHelper.getTotalPeriodLenghInHours(true);
				if (shortShelf) {
					oilQuantity = BigDecimal.ZERO;
					List<SeasonalMilkingPeriod> periods = seasonalMilkingHelper.getPeriods(true);
					for (SeasonalMilkingPeriod period : periods) {
						oilQuantity = oilQuantity.add(
								calculateReplacementsForPeriod(period.getLenghtInHours(), selOilExchInterv),
								MathContext.DECIMAL64);
					}
				} else {
					oilQuantity = calculateReplacementsForPeriod(hoursInServicePeriod, selOilExchInterv);
				}
			} else {
				if (asset.getFirstDeliveryDate() != null) {
					hoursInServicePeriod = TemporalUtils.hoursBetween(asset.getFirstDeliveryDate(), getContractEndDate());
				}
				oilQuantity = calculateReplacementsForPeriod(hoursInServicePeriod, selOilExchInterv);
			}
			log.debug("Selected oil quantity per contract = {}", oilQuantity);
			asset.setConsumableQuantity(oilQuantity);
		} catch (ArithmeticException ex) {
			log.error("ArithmeticException in calculateOilQuantity() {}", ex.getMessage());
			log.debug(ex.getMessage(), ex);

			asset.setConsumableQuantity(BigDecimal.ZERO);
			if (UserSession.getInstance().isOnline()) {
				final ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
				UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
				userDataService.saveError(error);
			}
		}
	}

	/**
	 * A requested milkings number of -2 is kept as is for both intervals, so the exchange interval
	 * is not positive and the calculation needs no interval. A positive value and the tube's max
	 * interval are each multiplied by 730 to give the exchange interval. The quantity is computed
	 * only when isCalculationRequired allows it, which reads the exchange interval stored just
	 * before, so the two steps must stay in this order. On an arithmetic error the exchange
	 * interval is set to 1 and the error is reported when online.
	 */
	private void calculateAdditionalTubeQuantity(final AssetModel asset, final Tube tube,
												   final boolean seasonalMilking, final boolean shortShelf) {
		final BigDecimal assetQuantity = asset.getQuantity();
		try {
			BigDecimal deliveryInterval;
			BigDecimal curTubeExchInterv;
			if (asset.getRequestedMilkingsNumber() != null) {
				if (asset.getRequestedMilkingsNumber() == -2) {
					deliveryInterval = BigDecimal.valueOf(asset.getRequestedMilkingsNumber());
					curTubeExchInterv = BigDecimal.valueOf(asset.getRequestedMilkingsNumber());
				} else if (asset.getRequestedMilkingsNumber() > 0) {
					deliveryInterval = BigDecimal.valueOf(asset.getRequestedMilkingsNumber());
					curTubeExchInterv = BigDecimal.valueOf(asset.getRequestedMilkingsNumber()).multiply(
							BigDecimal.valueOf(730L), MathContext.DECIMAL64);
				} else {
					deliveryInterval = BigDecimal.valueOf(tube.getTubeMaxInterval());
					curTubeExchInterv = BigDecimal.valueOf(tube.getTubeMaxInterval()).multiply(
							BigDecimal.valueOf(730L), MathContext.DECIMAL64);
				}
			} else {
				deliveryInterval = BigDecimal.valueOf(tube.getTubeMaxInterval());
				curTubeExchInterv = BigDecimal.valueOf(tube.getTubeMaxInterval()).multiply(
						BigDecimal.valueOf(730L), MathContext.DECIMAL64);
			}
			log.debug("Selected additional tube exchange interval in hours = {}", curTubeExchInterv);
			asset.setExchangeInterval(curTubeExchInterv.intValue());
			final BigDecimal tubeQuantity;
			if (isCalculationRequired(asset, ChronoUnit.HOURS, seasonalMilking)) {
				final MeasurementUnit tubeMeasurementUnit = tube.getMeasurementUnit();
				final ConversionHelper conversionHelper = new ConversionHelper();
				final boolean isLength = conversionHelper.isLength(tubeMeasurementUnit);
				final boolean isCoils = Utils.isInstanceKeyFound("Measurement Unit Coils", tube.getMeasurementUnitId());
				int hoursInServicePeriod = this.totalHoursInServicePeriod;
				if (seasonalMilking) {
					final SeasonalMilkingHelper seasonalMilkingHelper =
							buildSeasonalMilkingHelper(asset.getCalculationFirstDeliveryDate());
					hoursInServicePeriod = seasonalMilkingHelper.getTotalPeriodLenghInHours(true);
					// Short shelf life is used only with a positive interval; otherwise the whole
					// seasonal span goes through the period calculation, which handles a
					// non-positive interval as a single supply.
					if (shortShelf && curTubeExchInterv.compareTo(BigDecimal.ZERO) > 0) {
						BigDecimal fullExchanges = calculateShortShelfTubeExchanges(seasonalMilkingHelper, deliveryInterval);
						log.debug("Full exchanges = {}", fullExchanges);
						// Tubes measured in length or coils are counted in native units ×
						// exchanges, rounded up; pieces are asset quantity × exchanges ÷ package
						// size, rounded up.
						if (isLength || isCoils) {
							BigDecimal assetQuantityInNativeUnits = isLength ?
									conversionHelper.convertToNative(assetQuantity, tubeMeasurementUnit) :
									assetQuantity;
							if (curTubeExchInterv.compareTo(BigDecimal.ZERO) > 0) {
								tubeQuantity = assetQuantityInNativeUnits.multiply(
												fullExchanges,
												MathContext.DECIMAL64)
										.setScale(SCALE, RoundingMode.UP);
							} else {
								tubeQuantity = assetQuantityInNativeUnits.setScale(SCALE, RoundingMode.UP);
							}
						} else {
							if (curTubeExchInterv.compareTo(BigDecimal.ZERO) > 0) {
								tubeQuantity = assetQuantity.multiply(fullExchanges)
										.divide(tube.getConsumableQuantityInPackage(),
												MathContext.DECIMAL64)
										.setScale(SCALE, RoundingMode.UP);
							} else {
								tubeQuantity = assetQuantity.divide(tube.getConsumableQuantityInPackage(),
												MathContext.DECIMAL64)
										.setScale(SCALE, RoundingMode.UP);
							}
						}
					} else {
						tubeQuantity = calculateAdditionalTubeQuantityForPeriod(
								hoursInServicePeriod,
								curTubeExchInterv,
								isLength,
								isCoils,
								assetQuantity,
								tubeMeasurementUnit,
								tube
						);
					}
				} else {
					if (asset.getCalculationFirstDeliveryDate() != null) {
						hoursInServicePeriod = TemporalUtils.hoursBetween(asset.getCalculationFirstDeliveryDate(),
								getContractEndDate());
					}
					tubeQuantity = calculateAdditionalTubeQuantityForPeriod(
							hoursInServicePeriod,
							curTubeExchInterv,
							isLength,
							isCoils,
							assetQuantity,
							tubeMeasurementUnit,
							tube
					);
				}
			} else {
				tubeQuantity = BigDecimal.ZERO;
			}
			asset.setConsumableQuantity(tubeQuantity);
		} catch (final ArithmeticException ex) {
			log.error("ArithmeticException in calculateAdditionalTubeQuantity() {}", ex.getMessage());
			log.debug(ex.getMessage(), ex);
			asset.setExchangeInterval(1);
			if (UserSession.getInstance().isOnline()) {
				final ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
				UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
				userDataService.saveError(error);
			}
		}
	}

	/**
	 * Exchanges over the period times the asset quantity. Length and coil tubes use native units
	 * and no package division; pieces are divided by the package size. A non-positive interval
	 * supplies the asset quantity once, without exchanges.
	 */
	private BigDecimal calculateAdditionalTubeQuantityForPeriod(int periodLenghtInHours, BigDecimal curTubeExchInterv,
		   boolean isLength, boolean isCoils, BigDecimal assetQuantity, MeasurementUnit tubeMeasurementUnit, Tube tube) {
		BigDecimal fullExchanges = calculateReplacementsForPeriod(periodLenghtInHours, curTubeExchInterv);
		final BigDecimal tubeQuantity;
		if (isLength || isCoils) {
			ConversionHelper conversionHelper = new ConversionHelper();
			final BigDecimal assetQuantityInNativeUnits = isLength ?
					conversionHelper.convertToNative(assetQuantity, tubeMeasurementUnit) :
					assetQuantity;
			if (curTubeExchInterv.compareTo(BigDecimal.ZERO) > 0) {
				tubeQuantity = assetQuantityInNativeUnits.multiply(
								fullExchanges,
								MathContext.DECIMAL64)
						.setScale(SCALE, RoundingMode.UP);
			} else {
				tubeQuantity = assetQuantityInNativeUnits.setScale(SCALE, RoundingMode.UP);
			}
		} else {
			if (curTubeExchInterv.compareTo(BigDecimal.ZERO) > 0) {
				tubeQuantity = assetQuantity.multiply(fullExchanges)
						.divide(tube.getConsumableQuantityInPackage(),
								MathContext.DECIMAL64)
						.setScale(SCALE, RoundingMode.UP);
			} else {
				tubeQuantity = assetQuantity.divide(tube.getConsumableQuantityInPackage(),
								MathContext.DECIMAL64)
						.setScale(SCALE, RoundingMode.UP);
			}
		}
		return tubeQuantity;
	}

	/**
	 * Filters per period are days × milking sessions × filtration units × asset quantity ÷ package
	 * size, rounded up. Example: 365 days × 2 × 1 × 1 ÷ 100 = 7.3, so 8. The exchange interval is
	 * derived back from the result: days ÷ filters × 24, truncated, so 365 ÷ 8 × 24 = 1095 hours;
	 * zero filters leave it at 0. For short shelf life the per-period sums are compared against
	 * the seasonal total days.
	 */
	private void calculateFilterQuantity(final AssetModel asset, final Filter filter,
									   final BigDecimal numberOfFiltrationUnits, final boolean seasonalMilking,
									   final boolean shortShelf) {
		try {
			final BigDecimal assetQuantity = asset.getQuantity();
			int daysInServicePeriod = this.totalDaysInServicePeriod;
			BigDecimal filterQuantity;
			if (seasonalMilking) {
				final SeasonalMilkingHelper seasonalMilkingHelper = buildSeasonalMilkingHelper(asset.getFirstDeliveryDate());
				daysInServicePeriod = seasonalMilkingHelper.getTotalPeriodLenghInDays(true);
				if (shortShelf) {
					filterQuantity = BigDecimal.ZERO;
					List<SeasonalMilkingPeriod> periods = seasonalMilkingHelper.getPeriods(true);
					for (SeasonalMilkingPeriod period : periods) {
						filterQuantity = filterQuantity.add(
								calculateFilterQuantityForPeriod(
										period.getLenghtInDays(),
										numberOfFiltrationUnits,
										assetQuantity,
										filter
								),
								MathContext.DECIMAL64
						);
					}
				} else {
					filterQuantity = calculateFilterQuantityForPeriod(
							daysInServicePeriod,
							numberOfFiltrationUnits,
							assetQuantity,
							filter
					);
				}
			} else {
				if (asset.getFirstDeliveryDate() != null) {
					daysInServicePeriod = TemporalUtils.daysBetween(asset.getFirstDeliveryDate(), getContractEndDate());
				}
				filterQuantity = calculateFilterQuantityForPeriod(
						daysInServicePeriod,
						numberOfFiltrationUnits,
						assetQuantity,
						filter
				);
			}
			BigDecimal curFilterExchInterv = BigDecimal.ZERO;
			if (filterQuantity.compareTo(BigDecimal.ZERO) > 0) {
				curFilterExchInterv =
						BigDecimal.valueOf(daysInServicePeriod)
						.divide(filterQuantity, MathContext.DECIMAL64)
						.multiply(BigDecimal.valueOf(24L), MathContext.DECIMAL64)
						.setScale(SCALE, RoundingMode.DOWN);
			}
			log.debug("Selected filter exchange interval in hours = {}", curFilterExchInterv);
			asset.setExchangeInterval(curFilterExchInterv.intValue());
			log.debug("Selected filter quantity per contract = {}", filterQuantity);
			asset.setConsumableQuantity(filterQuantity);
		} catch (ArithmeticException ex) {
			log.error("ArithmeticException in calculateFilterQuantity() {}", ex.getMessage());
			log.debug(ex.getMessage(), ex);

			asset.setConsumableQuantity(BigDecimal.ZERO);
			if (UserSession.getInstance().isOnline()) {
				final ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
				UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
				userDataService.saveError(error);
			}
		}
	}

	private BigDecimal calculateFilterQuantityForPeriod(int periodLenghtInDays, BigDecimal numberOfFiltrationUnits,
								BigDecimal assetQuantity, Filter filter) {
		final BigDecimal filterAmount =
				BigDecimal.valueOf(periodLenghtInDays).multiply(numberOfMilkings, MathContext.DECIMAL64)
				.multiply(numberOfFiltrationUnits, MathContext.DECIMAL64)
				.multiply(assetQuantity, MathContext.DECIMAL64);
		return filterAmount.divide(filter.getConsumableQuantityInPackage(),
				MathContext.DECIMAL64)
				.setScale(SCALE, RoundingMode.UP);
	}

	/**
	 * The exchange interval is the requested number, or the tube's max interval, × 730. The
	 * exchange count comes from the short shelf life formula or from the replacements in the span,
	 * and is then multiplied by the units and by the per-unit quantity. Length and coil tubes are
	 * converted to native units, and units × quantity is rounded up before multiplying by the
	 * exchanges. When no calculation is required, the quantity is zero.
	 */
	protected void calculateTubeQuantity(final AssetModel asset, final Tube tube, final boolean seasonalMilking,
									   final boolean shortShelf) {
		try {
			final BigDecimal assetQuantity = asset.getQuantity();
			final BigDecimal deliveryInterval;
			BigDecimal curTubeExchInterv;
			if (asset.getRequestedMilkingsNumber() != null && asset.getRequestedMilkingsNumber() > 0) {
				deliveryInterval = BigDecimal.valueOf(asset.getRequestedMilkingsNumber());
				curTubeExchInterv = deliveryInterval.multiply(BigDecimal.valueOf(730L), MathContext.DECIMAL64);
			} else {
				deliveryInterval = BigDecimal.valueOf(tube.getTubeMaxInterval());
				curTubeExchInterv = deliveryInterval.multiply(BigDecimal.valueOf(730L), MathContext.DECIMAL64);
			}
			log.debug("Selected tube exchange interval in hours = {}", curTubeExchInterv);
			asset.setExchangeInterval(curTubeExchInterv.intValue());
			int hoursInServicePeriod = this.totalHoursInServicePeriod;
			BigDecimal tubeQuantity;
			if (isCalculationRequired(asset, ChronoUnit.HOURS, seasonalMilking)) {
				if (seasonalMilking) {
					final SeasonalMilkingHelper seasonalMilkingHelper =
							buildSeasonalMilkingHelper(asset.getCalculationFirstDeliveryDate());
					hoursInServicePeriod = seasonalMilkingHelper.getTotalPeriodLenghInHours(true);
					if (shortShelf) {
						tubeQuantity = calculateShortShelfTubeExchanges(seasonalMilkingHelper, deliveryInterval);
					} else {
						tubeQuantity = calculateReplacementsForPeriod(hoursInServicePeriod, curTubeExchInterv);
					}
				} else {
					if (asset.getCalculationFirstDeliveryDate() != null) {
						hoursInServicePeriod = TemporalUtils.hoursBetween(asset.getCalculationFirstDeliveryDate(),
								getContractEndDate());
					}
					tubeQuantity = calculateReplacementsForPeriod(hoursInServicePeriod, curTubeExchInterv);
				}
				final MeasurementUnit tubeMeasurementUnit = tube.getMeasurementUnit();
				final ConversionHelper conversionHelper = new ConversionHelper();
				final boolean isLength = conversionHelper.isLength(tubeMeasurementUnit);
				final boolean isCoils = Utils.isInstanceKeyFound("Measurement Unit Coils", tube.getMeasurementUnitId());
				if (isLength || isCoils) {
					final BigDecimal assetQuantityInNativeUnits = isLength ?
							conversionHelper.convertToNative(assetQuantity, tubeMeasurementUnit) :
							assetQuantity;
					tubeQuantity = numberOfMilkingUnits
							.multiply(assetQuantityInNativeUnits, MathContext.DECIMAL64)
							.setScale(SCALE, RoundingMode.UP)
							.multiply(tubeQuantity, MathContext.DECIMAL64);
				} else {
					tubeQuantity = numberOfMilkingUnits.multiply(tubeQuantity, MathContext.DECIMAL64);
				}
			} else {
				tubeQuantity = BigDecimal.ZERO;
			}
			log.debug("Selected tube quantity per contract = {}", tubeQuantity);
			asset.setConsumableQuantity(tubeQuantity);
		} catch (final ArithmeticException ex) {
			log.error("ArithmeticException in calculateTubeQuantity() {}", ex.getMessage());
			log.debug(ex.getMessage(), ex);
			asset.setConsumableQuantity(BigDecimal.ZERO);
			if (UserSession.getInstance().isOnline()) {
				final ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
				UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
				userDataService.saveError(error);
			}
		}
	}

	/**
	 * Milkings per day are checked through Preconditions.preventDivisionByZero before any
	 * division. A positive requested milkings number gives milkings ÷ per day × 24, rounded up.
	 * Otherwise the interval is the smaller of the max interval × 730 and the frequency interval,
	 * truncated; the max interval is the requested one when set and non-zero, else the tube's. The
	 * quantity is units × replacements × asset quantity ÷ package size, rounded up, per span or
	 * per seasonal period.
	 */
	protected void calculateShortMilkTubeQuantity(final AssetModel asset, final Tube tube,
			final boolean seasonalMilking, final boolean shortShelf) {
		try {
			final BigDecimal selMilkingsPerDay = getNumberOfMilkingsPerDay();

			Preconditions.preventDivisionByZero(selMilkingsPerDay,
					resourceBundle.getString("Preconditions.divisionByZero.milkingsPerDay"),
					tube.getConsumableArticleNumber(),
					tube.getName(),
					tube.getConsumableType().getName(),
					asset.getGroup().getName());

			log.debug("asset.getRequestedMilkingsNumber() = {}", asset.getRequestedMilkingsNumber());
			final BigDecimal curExchInterv;
			if (asset.getRequestedMilkingsNumber() != null && asset.getRequestedMilkingsNumber() > 0) {
				curExchInterv =
						BigDecimal.valueOf(asset.getRequestedMilkingsNumber())
								.divide(selMilkingsPerDay, MathContext.DECIMAL64)
								.multiply(BigDecimal.valueOf(24L), MathContext.DECIMAL64)
								.setScale(SCALE, RoundingMode.UP);
			} else {
				final Integer tubeMaxInterval = isRequestedMaxInterval(asset) ? asset.getRequestedMaxInterval() :
						tube.getTubeMaxInterval();
				log.debug("tube.getLinerMaxInterval() = {}", tubeMaxInterval);
				final BigDecimal maxInterval =
						BigDecimal.valueOf(tubeMaxInterval).multiply(BigDecimal.valueOf(730L), MathContext.DECIMAL64);
				log.debug("maxInterval = {}", maxInterval);
				final BigDecimal freqInterval =
						BigDecimal.valueOf(tube.getTubeReplaceFrequency())
								.divide(selMilkingsPerDay, MathContext.DECIMAL64)
								.multiply(BigDecimal.valueOf(24L), MathContext.DECIMAL64)
								.setScale(SCALE, RoundingMode.DOWN);
				log.debug("freqInterval = {}", freqInterval);
				if (maxInterval.compareTo(freqInterval) >= 0) {
					curExchInterv = freqInterval;
				} else {
					curExchInterv = maxInterval;
				}
			}
			log.debug("Selected short milking tube exchange interval in hours = {}", curExchInterv);
			asset.setExchangeInterval(curExchInterv.intValue());
			int hoursInServicePeriod = this.totalHoursInServicePeriod;
			BigDecimal tubeQuantity;
			if (seasonalMilking) {
				final SeasonalMilkingHelper seasonalMilkingHelper = buildSeasonalMilkingHelper(asset.getFirstDeliveryDate());
				hoursInServicePeriod = seasonalMilkingHelper.getTotalPeriodLenghInHours(true);
				if (shortShelf) {
					tubeQuantity = BigDecimal.ZERO;
					List<SeasonalMilkingPeriod> periods = seasonalMilkingHelper.getPeriods(true);
					for (SeasonalMilkingPeriod period : periods) {
						tubeQuantity = tubeQuantity.add(
								calculateShortMilkTubeQuantityForPeriod(
										period.getLenghtInHours(),
										curExchInterv,
										tube,
										asset.getQuantity()),
								MathContext.DECIMAL64
						);
					}
				} else {
					tubeQuantity = calculateShortMilkTubeQuantityForPeriod(
							hoursInServicePeriod,
							curExchInterv,
							tube,
							asset.getQuantity()
					);
				}
			} else {
				if (asset.getFirstDeliveryDate() != null) {
					hoursInServicePeriod = TemporalUtils.hoursBetween(asset.getFirstDeliveryDate(), getContractEndDate());
				}
				tubeQuantity = calculateShortMilkTubeQuantityForPeriod(
						hoursInServicePeriod,
						curExchInterv,
						tube,
						asset.getQuantity()
				);
			}
			log.debug("Selected liner quantity per contract = {}", tubeQuantity);
			asset.setConsumableQuantity(tubeQuantity);
		} catch (final ArithmeticException ex) {
			log.error("ArithmeticException in calculateLinerQuantity() {}", ex.getMessage());
			log.debug(ex.getMessage(), ex);

			asset.setConsumableQuantity(BigDecimal.ZERO);
			if (UserSession.getInstance().isOnline()) {
				final ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
				UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
				userDataService.saveError(error);
			}
		}
	}

	/**
	 * The same formula as the liner period helper, with the asset quantity in place of the fixed
	 * per-unit count and the tube's package size as divisor.
	 */
	private BigDecimal calculateShortMilkTubeQuantityForPeriod(int periodLenghtInHours, BigDecimal curLinerExchInterv,
			Tube tube, BigDecimal assetQuantity) {
		return numberOfMilkingUnits
				.multiply(calculateReplacementsForPeriod(periodLenghtInHours, curLinerExchInterv), MathContext.DECIMAL64)
				.multiply(assetQuantity, MathContext.DECIMAL64)
				.divide(tube.getConsumableQuantityInPackage(), MathContext.DECIMAL64)
				.setScale(SCALE, RoundingMode.UP);
	}

	/**
	 * Tubes counted in pieces use the raw interval (the requested number or the tube's max
	 * interval, not multiplied by 730), a month-based span and a MONTHS schedule check. Length and
	 * coil tubes use interval × 730, hours and an HOURS check. In the piece branch without a first
	 * delivery date, the months run from the contract start. Each branch passes an exchange count
	 * to its quantity helper, and a quantity that is not required is zero.
	 */
	protected void calculateShortPulseTubeQuantity(final AssetModel asset, final Tube tube,
												   final boolean seasonalMilking, final boolean shortShelf) {
		try {
			final BigDecimal tubesPerMp = asset.getQuantity();
			final MeasurementUnit tubeMeasurementUnit = tube.getMeasurementUnit();
			final ConversionHelper conversionHelper = new ConversionHelper();
			final boolean isLength = conversionHelper.isLength(tubeMeasurementUnit);
			final boolean isCoils = Utils.isInstanceKeyFound("Measurement Unit Coils", tube.getMeasurementUnitId());
			BigDecimal tubeQuantity;
			if (!isLength && !isCoils) {
				final BigDecimal deliveryInterval;
				BigDecimal curTubeExchInterv;
				if (asset.getRequestedMilkingsNumber() != null && asset.getRequestedMilkingsNumber() > 0) {
					deliveryInterval = BigDecimal.valueOf(asset.getRequestedMilkingsNumber());
					curTubeExchInterv = BigDecimal.valueOf(asset.getRequestedMilkingsNumber());
				} else {
					deliveryInterval = BigDecimal.valueOf(tube.getTubeMaxInterval());
					curTubeExchInterv = BigDecimal.valueOf(tube.getTubeMaxInterval());
				}
				log.debug("Selected tube exchange interval in hours = {}", curTubeExchInterv);
				asset.setExchangeInterval(curTubeExchInterv.intValue());
				if (isCalculationRequired(asset, ChronoUnit.MONTHS, seasonalMilking)) {
					if (seasonalMilking) {
						SeasonalMilkingHelper seasonalMilkingHelper =
								buildSeasonalMilkingHelper(asset.getCalculationFirstDeliveryDate());
						final int monthsInServicePeriod = seasonalMilkingHelper.getTotalPeriodLenghInMonths(true);
						if (shortShelf) {
							BigDecimal exchanges = calculateShortShelfTubeExchanges(seasonalMilkingHelper, deliveryInterval);
							tubeQuantity = calculateShortPulseTubeQuantityPiecesForPeriod(
									tubesPerMp, monthsInServicePeriod, curTubeExchInterv, tube, exchanges);
						} else {
							BigDecimal exchanges = calculateReplacementsForPeriod(monthsInServicePeriod, curTubeExchInterv);
							tubeQuantity = calculateShortPulseTubeQuantityPiecesForPeriod(
									tubesPerMp, monthsInServicePeriod, curTubeExchInterv, tube, exchanges);
						}
					} else {
						int monthsInServicePeriod;
						if (asset.getCalculationFirstDeliveryDate() != null) {
							monthsInServicePeriod = TemporalUtils.monthsBetween(asset.getCalculationFirstDeliveryDate(),
									getContractEndDate(), true);
						} else {
							monthsInServicePeriod = TemporalUtils.monthsBetween(
									getContractStartDate(), getContractEndDate(), true);
						}
						BigDecimal exchanges = calculateReplacementsForPeriod(monthsInServicePeriod, curTubeExchInterv);
						tubeQuantity = calculateShortPulseTubeQuantityPiecesForPeriod(
								tubesPerMp, monthsInServicePeriod, curTubeExchInterv, tube, exchanges);
					}
				} else {
					tubeQuantity = BigDecimal.ZERO;
				}
			} else {
				final BigDecimal deliveryInterval;
				BigDecimal curTubeExchInterv;
				if (asset.getRequestedMilkingsNumber() != null && asset.getRequestedMilkingsNumber() > 0) {
					deliveryInterval = BigDecimal.valueOf(asset.getRequestedMilkingsNumber());
					curTubeExchInterv = deliveryInterval.multiply(BigDecimal.valueOf(730L), MathContext.DECIMAL64);
				} else {
					deliveryInterval = BigDecimal.valueOf(tube.getTubeMaxInterval());
					curTubeExchInterv = deliveryInterval.multiply(BigDecimal.valueOf(730L), MathContext.DECIMAL64);
				}
				log.debug("Selected tube exchange interval in hours = {}", curTubeExchInterv);
				asset.setExchangeInterval(curTubeExchInterv.intValue());
				if (isCalculationRequired(asset, ChronoUnit.HOURS, seasonalMilking)) {
					int hoursInServicePeriod = this.totalHoursInServicePeriod;

					if (seasonalMilking) {
						final SeasonalMilkingHelper seasonalMilkingHelper = buildSeasonalMilkingHelper(
								asset.getCalculationFirstDeliveryDate());
						hoursInServicePeriod = seasonalMilkingHelper.getTotalPeriodLenghInHours(true);
						if (shortShelf) {
							BigDecimal exchanges = calculateShortShelfTubeExchanges(seasonalMilkingHelper, deliveryInterval);
							tubeQuantity = calculateShortPulseTubeQuantityNonPiecesForPeriod(
									isLength, tubesPerMp, tubeMeasurementUnit, exchanges);
						} else {
							BigDecimal exchanges = calculateReplacementsForPeriod(hoursInServicePeriod, curTubeExchInterv);
							tubeQuantity = calculateShortPulseTubeQuantityNonPiecesForPeriod(
									isLength, tubesPerMp, tubeMeasurementUnit, exchanges);
						}
					} else {
						if (asset.getCalculationFirstDeliveryDate() != null) {
							hoursInServicePeriod = TemporalUtils.hoursBetween(asset.getCalculationFirstDeliveryDate(),
									getContractEndDate());
						}
						BigDecimal exchanges = calculateReplacementsForPeriod(hoursInServicePeriod, curTubeExchInterv);
						tubeQuantity = calculateShortPulseTubeQuantityNonPiecesForPeriod(
								isLength, tubesPerMp, tubeMeasurementUnit, exchanges);
					}
				} else {
					tubeQuantity = BigDecimal.ZERO;
				}
			}
			log.debug("Selected tube quantity per contract = {}", tubeQuantity);
			asset.setConsumableQuantity(tubeQuantity);
		} catch (final ArithmeticException ex) {
			log.error("ArithmeticException in calculateTubeQuantity() {}", ex.getMessage());
			log.debug(ex.getMessage(), ex);
			asset.setConsumableQuantity(BigDecimal.ZERO);
			if (UserSession.getInstance().isOnline()) {
				final ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
				UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
				userDataService.saveError(error);
			}
		}
	}

	/**
	 * Calculates the package count for tubes counted in pieces; the count is raised until the packages
	 * cover the given number of full exchanges.
	 */
	private BigDecimal calculateShortPulseTubeQuantityPiecesForPeriod(BigDecimal tubesPerMp, int monthsInServicePeriod,
			BigDecimal curTubeExchInterv, Tube tube, BigDecimal fullExchanges) {
		// First estimate: units × tubes per unit × months ÷ (interval × package size), rounded up.
		// Example: 10 units, 2 tubes, 24 months, interval 6 and package 10 give 480 ÷ 60 = 8
		// packages.
		BigDecimal tubeQuantity = numberOfMilkingUnits.multiply(tubesPerMp, MathContext.DECIMAL64)
				.multiply(BigDecimal.valueOf(monthsInServicePeriod));
		BigDecimal pcsPerExchange = curTubeExchInterv.multiply(tube.getConsumableQuantityInPackage(), MathContext.DECIMAL64);
		tubeQuantity = tubeQuantity.divide(pcsPerExchange, MathContext.DECIMAL64).setScale(SCALE, RoundingMode.UP);
		// Exchanges these packages cover: 8 × 10 ÷ 20 = 4. If 5 exchanges are needed, one package
		// is added at a time (9 covers 4.5, 10 covers 5), so the result is 10.
		BigDecimal exchangesFromCalculatedPackages = tubeQuantity
				.multiply(tube.getConsumableQuantityInPackage(), MathContext.DECIMAL64)
				.divide(numberOfMilkingUnits.multiply(tubesPerMp, MathContext.DECIMAL64), MathContext.DECIMAL64);
		if (exchangesFromCalculatedPackages.compareTo(fullExchanges) < 0) {
			while ((exchangesFromCalculatedPackages = tubeQuantity.multiply(tube.getConsumableQuantityInPackage(),
					MathContext.DECIMAL64)
					.divide(numberOfMilkingUnits.multiply(tubesPerMp, MathContext.DECIMAL64), MathContext.DECIMAL64))
					.compareTo(
							fullExchanges) < 0) {
				tubeQuantity = tubeQuantity.add(BigDecimal.ONE, MathContext.DECIMAL64);
			}
		}
		return tubeQuantity;
	}

	/**
	 * Calculates the quantity for tubes measured in length or coils for the given number of exchanges.
	 */
	private BigDecimal calculateShortPulseTubeQuantityNonPiecesForPeriod(boolean isLength,
			BigDecimal tubesPerMp, MeasurementUnit tubeMeasurementUnit, BigDecimal fullExchanges) {
		ConversionHelper conversionHelper = new ConversionHelper();
		final BigDecimal tubesPerMpInNativeUnits = isLength ?
				conversionHelper.convertToNative(tubesPerMp, tubeMeasurementUnit) :
				tubesPerMp;
		// Units × quantity per unit in native units is rounded up before multiplying by the
		// exchanges, so a fractional exchange count can still give a fractional result.
		return numberOfMilkingUnits.multiply(tubesPerMpInNativeUnits, MathContext.DECIMAL64).setScale(SCALE, RoundingMode.UP)
				.multiply(fullExchanges, MathContext.DECIMAL64);
	}

	/**
	 * Sums the price of every installed cleaning detergent through the shared sum field;
	 * getCleaningDetergentSum catches its own arithmetic errors and returns zero for that
	 * detergent, so one failure does not zero the others.
	 */
	public BigDecimal getCipCleaningTotalSum() {
		try {
			sum = BigDecimal.ZERO;
			quotation.runForInstalledCleaningDetergents(quoteDetergent -> {
				log.debug("Installed detergent: {}", quoteDetergent);
				BigDecimal detergentSum = getCleaningDetergentSum(quoteDetergent);
				sum = sum.add(detergentSum);
			});
			return sum;
		} catch (ArithmeticException ex) {
			log.error("ArithmeticException in getCipCleaningTotalSum(): {}", ex.getMessage());
			log.debug(ex.getMessage(), ex);
			if (UserSession.getInstance().isOnline()) {
				final ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
				UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
				userDataService.saveError(error);
			}
			return BigDecimal.ZERO;
		}
	}

	/**
	 * Uses the cleaning calculator fetched by calculate(), so before the first run the field is
	 * empty; getDetergentQuantity passes its own calculator through the three-argument version.
	 */
	protected BigDecimal getCleaningDetergentConsumptionPerDay(QuotationDetergent quoteDetergent,
			CleaningDetergentTypeEnum detergentType) {
		return getCleaningDetergentConsumptionPerDay(quoteDetergent, detergentType, cleaningCalculator);
	}

	/**
	 * A detergent with an overridden schedule returns Utils.getConsumptionPeriod and skips the
	 * calculator. Otherwise the shared cleaning context receives the dosage sum and cycle count
	 * for this detergent type, the total cycle count, the session count and the effective water
	 * volume, in that order, before consumption per day is read.
	 */
	protected BigDecimal getCleaningDetergentConsumptionPerDay(QuotationDetergent quoteDetergent,
			CleaningDetergentTypeEnum detergentType, MilkingCleaningCalculator cleaningCalculator) {
		if (quoteDetergent.isOverrideSchedule()) {
			return Utils.getConsumptionPeriod(quoteDetergent);
		}
		final BigDecimal checkDosageSum = milking.getDosageSum(detergentType);
		log.debug("checkDosageSum = {}", checkDosageSum);
		CleaningCalculationContext context = cleaningCalculator.getContext();
		context.setDetergent(quoteDetergent);
		context.setDosageSum(checkDosageSum);
		BigDecimal volume = getCleaningWaterVolume(quoteDetergent);
		context.setCleaningVolume(volume);
		Integer checkCycleCount = milking.getCycleCount(detergentType);
		Integer totalCycleCount = milking.getTotalCycleCount();
		context.setCheckCycleCount(checkCycleCount);
		context.setTotalCycleCount(totalCycleCount);
		context.setSessionsCount(milking.getNumberOfCleanings());
		final BigDecimal consumptionPerDay = cleaningCalculator.getCleaningConsumptionPerDay();
		log.debug("Consumption of ready-to-use detergent per week = {}", consumptionPerDay);
		return consumptionPerDay;
	}

	/**
	 * Days run from the detergent's first delivery, when it is set, to the contract end; seasonal
	 * milking replaces them with the seasonal total. Packages are per-day consumption × days ×
	 * conversion ÷ package size, rounded up. Example: 0.5 × 365 × 1 ÷ 20 = 9.125, so 10. The
	 * exchange interval is days ÷ packages × 24, truncated (876 hours here). A null conversion,
	 * which occurs when there is no dilution or the physical state is unrecognised, gives zero
	 * packages and interval 0.
	 */
	public BigDecimal getCleaningDetergentSum(final QuotationDetergent quoteDetergent) {
		try {
			int daysInServicePeriod = this.totalDaysInServicePeriod;
			if (quoteDetergent.getFirstDeliveryDate() != null) {
				daysInServicePeriod =
						TemporalUtils.daysBetween(TemporalUtils.asLocalDate(quoteDetergent.getFirstDeliveryDate()), getContractEndDate());
			}
			final Detergent detergent = quoteDetergent.getDetergent();
			final BigDecimal[] conversionAndConsumptionPerDay = getConversionAndConsumptionPerDay(quoteDetergent);
			final BigDecimal consumptionPerDay = conversionAndConsumptionPerDay[1];
			final BigDecimal conversion = conversionAndConsumptionPerDay[0];
			BigDecimal detergentQuantity = BigDecimal.ZERO;
			// The seasonal and non-seasonal paths use the same formula; only the day count
			// differs, unless short shelf life rounds each period on its own.
			if (conversion != null) {
				if (milking.isSeasonalMilking()) {
					final SeasonalMilkingHelper seasonalMilkingHelper =
							buildSeasonalMilkingHelper(TemporalUtils.asLocalDate(quoteDetergent.getFirstDeliveryDate()));
					daysInServicePeriod = seasonalMilkingHelper.getTotalPeriodLenghInDays(true);
					final boolean shortShelf = NumericUtils.areBigDecimalsEqual(
							BigDecimal.ONE, getParameterValue("Param Seasonal Milking deliver detergents"));
					if (shortShelf) {
						detergentQuantity = calcDetergentQuantityByShortShelf(
								seasonalMilkingHelper,
								detergent,
								conversion,
								consumptionPerDay
						);
					} else {
						detergentQuantity =
								consumptionPerDay.multiply(BigDecimal.valueOf(daysInServicePeriod), MathContext.DECIMAL64)
										.multiply(conversion, MathContext.DECIMAL64)
										.divide(detergent.getConsumableQuantityInPackage(), MathContext.DECIMAL64)
										.setScale(SCALE, RoundingMode.UP);
					}
				} else {
					detergentQuantity =
							consumptionPerDay.multiply(BigDecimal.valueOf(daysInServicePeriod), MathContext.DECIMAL64)
									.multiply(conversion, MathContext.DECIMAL64)
									.divide(detergent.getConsumableQuantityInPackage(), MathContext.DECIMAL64)
									.setScale(SCALE, RoundingMode.UP);
				}
			}
			log.debug("Selected detergent quantity per contract = {}", detergentQuantity);
			quoteDetergent.setConsumableQuantity(detergentQuantity);
			BigDecimal curDetergentExchInterv = BigDecimal.ZERO;
			if (detergentQuantity.compareTo(BigDecimal.ZERO) > 0) {
				curDetergentExchInterv =
						BigDecimal.valueOf(daysInServicePeriod).divide(detergentQuantity, MathContext.DECIMAL64)
								.multiply(BigDecimal.valueOf(24L), MathContext.DECIMAL64)
								.setScale(SCALE, RoundingMode.DOWN);
			}
			log.debug("Selected detergent exchange interval in hours = {}", curDetergentExchInterv);
			quoteDetergent.setExchangeInterval(curDetergentExchInterv.intValue());
			BigDecimal detergentSum = BigDecimal.ZERO;
			Price price = getConsumablePrice(detergent.getId());
			if (price != null) {
				final BigDecimal unitPrice = (price.getPriceValue() != null) ? price.getPriceValue() : BigDecimal.ZERO;
				detergentSum = detergentQuantity.multiply(unitPrice, MathContext.DECIMAL64);
				log.debug("Total Price for detergent = {}", detergentSum);
			}
			return detergentSum;
		} catch (ArithmeticException ex) {
			log.error("ArithmeticException in getCleaningDetergentSum(): {}", ex.getMessage());
			log.debug(ex.getMessage(), ex);

			if (UserSession.getInstance().isOnline()) {
				final ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
				UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
				userDataService.saveError(error);
			}
			return BigDecimal.ZERO;
		}
	}

	/**
	 * Returns the per-period short shelf life quantity only for seasonal milking with a known
	 * conversion; every other case returns zero, including non-seasonal quotations.
	 */
	public BigDecimal getDetergentQuantity(QuotationDetergent quoteDetergent, MilkingCleaningCalculator cleaningCalculator) {
		BigDecimal[] conversionAndConsumptionPerDay = getConversionAndConsumptionPerDay(quoteDetergent, cleaningCalculator);
		final BigDecimal consumptionPerDay = conversionAndConsumptionPerDay[1];
		final BigDecimal conversion = conversionAndConsumptionPerDay[0];
		if (milking.isSeasonalMilking() && conversion != null) {
			SeasonalMilkingHelper seasonalMilkingHelper =
					buildSeasonalMilkingHelper(TemporalUtils.asLocalDate(quoteDetergent.getFirstDeliveryDate()));
			return calcDetergentQuantityByShortShelf(seasonalMilkingHelper, quoteDetergent.getDetergent(), conversion,
					consumptionPerDay);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * Falls back to the session's volume unit and caches it in the field, so later direct reads of
	 * the field see the fallback.
	 */
	protected MeasurementUnit getCleaningWaterVolumeUnit() {
		if (cleaningWaterVolumeUnit == null) {
			cleaningWaterVolumeUnit = UserSession.getInstance().getVolumeUnit();
		}
		return cleaningWaterVolumeUnit;
	}

	/**
	 * The detergent's own volume wins when its integer part is positive, so a value below 1 such
	 * as 0.5 counts as unset; next comes the quotation's cleaning volume, then zero.
	 */
	protected BigDecimal getCleaningWaterVolume(QuotationDetergent quoteDetergent) {
		final BigDecimal selectedCleaningWaterVolume = quoteDetergent.getCleaningVolume();
		BigDecimal volume = BigDecimal.ZERO;

		if ((selectedCleaningWaterVolume != null) && (selectedCleaningWaterVolume.intValue() > 0)) {
			volume = selectedCleaningWaterVolume;
		} else if (cleaningWaterVolume != null) {
			volume = cleaningWaterVolume;
		}
		log.debug("resulted volume = {}", volume);
		return volume;
	}

	/**
	 * Mirrors the volume choice: the detergent's chosen unit when its own volume is used and a
	 * unit is set, else the quotation unit. It reads the field directly, without the session
	 * fallback in getCleaningWaterVolumeUnit.
	 */
	protected MeasurementUnit getVolumeMeasurementUnit(QuotationDetergent quoteDetergent) {
		final BigDecimal selectedCleaningWaterVolume = quoteDetergent.getCleaningVolume();
		MeasurementUnit volumeUnit;

		if ((selectedCleaningWaterVolume != null) && (selectedCleaningWaterVolume.intValue() > 0)) {

			// take the volume unit chosen for the detergent
			final MeasurementUnit detergentVolumeMeasurementUnit = quoteDetergent.getUserMeasurementUnit();

			if (detergentVolumeMeasurementUnit == null) {
				volumeUnit = cleaningWaterVolumeUnit;
			} else {
				volumeUnit = detergentVolumeMeasurementUnit;
			}

		} else {
			volumeUnit = cleaningWaterVolumeUnit;
		}

		return volumeUnit;
	}

	/**
	 * Each article recomputes its total quantity before its sum is read; totals here include
	 * interest, unlike the advisory and digital service sums below.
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
	 * Adds the predefined advisory services, taken from the map's values, and the additional ones;
	 * each article recomputes its quantity first.
	 */
	public BigDecimal getAdvisoryTechnicalServicesSum() {
		log.debug("Calculate advisory technical services sum");
		BigDecimal groupPartSum = BigDecimal.ZERO;
		for (final AdditionalArticleModel article : milking.getPredefinedAdvisoryServices().values()) {
			article.calculateTotalQuantity();
			groupPartSum = groupPartSum.add(article.getTotalSum(), MathContext.DECIMAL64);
		}
		for (final AdditionalArticleModel article : milking.getAdditionalAdvisoryServices()) {
			article.calculateTotalQuantity();
			groupPartSum = groupPartSum.add(article.getTotalSum(), MathContext.DECIMAL64);
		}
		log.debug("Advisory technical services sum = {}", groupPartSum);
		return groupPartSum;
	}

	/**
	 * Adds the predefined and additional contract service articles, then the travel, time and
	 * visit costs from the quotation's advisory contract parameter, which is zero when the
	 * parameter is absent.
	 */
	public BigDecimal getAdvisoryContractServicesSum() {
		log.debug("Calculate advisory contract services sum");
		BigDecimal groupPartSum = BigDecimal.ZERO;
		for (final AdditionalArticleModel article : milking.getPredefinedAdvisoryContractServices().values()) {
			article.calculateTotalQuantity();
			groupPartSum = groupPartSum.add(article.getTotalSum(), MathContext.DECIMAL64);
		}
		for (final AdditionalArticleModel article : milking.getAdditionalPartAdvisoryContractServices()) {
			article.calculateTotalQuantity();
			groupPartSum = groupPartSum.add(article.getTotalSum(), MathContext.DECIMAL64);
		}

		final BigDecimal totalAdvisoryContractServiceParameter = calculateTotalAdvisoryContractServiceParameter();
		groupPartSum = groupPartSum.add(totalAdvisoryContractServiceParameter, MathContext.DECIMAL64);
		log.debug("Advisory contract services sum = {}", groupPartSum);
		return groupPartSum;
	}

	/**
	 * Only the predefined digital services are counted; each one recomputes its quantity before
	 * its total is read.
	 */
	public BigDecimal getDigitalServicesSum() {
		log.debug("Calculate digital services sum");
		BigDecimal groupPartSum = BigDecimal.ZERO;
		for (final AdditionalArticleModel article : milking.getPredefinedDigitalServices().values()) {
			article.calculateTotalQuantity();
			groupPartSum = groupPartSum.add(article.getTotalSum(), MathContext.DECIMAL64);
		}
		log.debug("Digital services sum = {}", groupPartSum);
		return groupPartSum;
	}

	/**
	 * Read from the quotation on every call, so it reflects changes made after the last parameter
	 * load, unlike the contractStartDate field.
	 */
	public LocalDate getContractStartDate() {
		return quotation.getContractStartDate();
	}

	public LocalDate getContractEndDate() {
		return quotation.getContractEndDate();
	}

	/**
	 * The total divided by the cow count, rounded up to 2 decimals; a non-positive count gives
	 * zero. The count is the field loaded by initQuotationParameters.
	 */
	public BigDecimal getQuotationTotalSumPerCow() {
		try {
			sum = BigDecimal.ZERO;
			if (numberOfCows.compareTo(BigDecimal.ZERO) > 0) {
				sum = quotation.getTotalSum().divide(numberOfCows, MathContext.DECIMAL64).setScale(2, RoundingMode.UP);
			}
			return sum;
		} catch (ArithmeticException ex) {
			log.error("ArithmeticException in getQuotationTotalSumPerCow(): {}", ex.getMessage());
			log.debug(ex.getMessage(), ex);

			if (UserSession.getInstance().isOnline()) {
				final ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
				UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
				userDataService.saveError(error);
			}
			return BigDecimal.ZERO;
		}
	}

	/**
	 * The same as the per-cow figure, divided by milking units instead.
	 */
	public BigDecimal getQuotationTotalSumPerUnit() {
		try {
			sum = BigDecimal.ZERO;
			if (numberOfMilkingUnits.compareTo(BigDecimal.ZERO) > 0) {
				sum = quotation.getTotalSum().divide(numberOfMilkingUnits, MathContext.DECIMAL64).setScale(2, RoundingMode.UP);
			}
			return sum;
		} catch (ArithmeticException ex) {
			log.error("ArithmeticException in getQuotationTotalSumPerUnit(): {}", ex.getMessage());
			log.debug(ex.getMessage(), ex);

			if (UserSession.getInstance().isOnline()) {
				final ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
				UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
				userDataService.saveError(error);
			}
			return BigDecimal.ZERO;
		}
	}

	/**
	 * Voluntary quotations measure days between the VMS instance contract dates; others use the
	 * quotation's contract dates. The total divided by those days is rounded up to 2 decimals.
	 */
	public BigDecimal getQuotationTotalSumPerDay() {
		try {
			sum = BigDecimal.ZERO;
			final BigDecimal daysInServicePeriod = getDaysInServicePeriod();
			log.debug("Total amount of days in service period = {}", this.totalDaysInServicePeriod);
			if (daysInServicePeriod.compareTo(BigDecimal.ZERO) > 0) {
				sum = quotation.getTotalSum().divide(daysInServicePeriod, MathContext.DECIMAL64).setScale(2, RoundingMode.UP);
			}
			return sum;
		} catch (ArithmeticException ex) {
			log.error("ArithmeticException in getQuotationTotalSumPerDay(): {}", ex.getMessage());
			log.debug(ex.getMessage(), ex);

			if (UserSession.getInstance().isOnline()) {
				final ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
				UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
				userDataService.saveError(error);
			}
			return BigDecimal.ZERO;
		}
	}

	public BigDecimal getQuotationTotalSumPerMonth() {
		try {
			sum = BigDecimal.ZERO;
			LocalDate startDate;
			LocalDate endDate;
			if (quotation.isVoluntary()) {
				startDate = Utils.getVmsContractStartDate(quotation.getVmsInstances());
				endDate = Utils.getVmsContractEndDate(quotation.getVmsInstances());
			} else {
				startDate = quotation.getContractStartDate();
				endDate = quotation.getContractEndDate();
			}
			// Months between the chosen dates; the monthly figure is rounded HALF_DOWN, unlike the
			// other per-period figures, which round up.
			final BigDecimal monthsInServicePeriod =
					BigDecimal.valueOf(TemporalUtils.monthsBetween(startDate, endDate));
			log.debug("Total amount of months in service period = {}", monthsInServicePeriod);
			if (monthsInServicePeriod.compareTo(BigDecimal.ZERO) > 0) {
				sum = quotation.getTotalSum().divide(monthsInServicePeriod, MathContext.DECIMAL64)
						.setScale(2, RoundingMode.HALF_DOWN);
			}
			return sum;
		} catch (ArithmeticException ex) {
			log.error("ArithmeticException in getQuotationTotalSumPerMonth(): {}", ex.getMessage());
			log.debug(ex.getMessage(), ex);
			if (UserSession.getInstance().isOnline()) {
				final ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
				UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
				userDataService.saveError(error);
			}
			return BigDecimal.ZERO;
		}
	}

	/**
	 * The daily figure is rounded up to 2 decimals before multiplying by 365, so rounding is
	 * scaled up too. Example: 10000 over 730 days gives 13.6986, then 13.70 × 365 = 5000.50.
	 */
	public BigDecimal getQuotationTotalSumPerYear() {
		try {
			sum = BigDecimal.ZERO;
			final BigDecimal daysInServicePeriod = getDaysInServicePeriod();
			log.debug("Total amount of years in service period = {}",
					daysInServicePeriod.divide(BigDecimal.valueOf(365L), MathContext.DECIMAL64)
							.setScale(2, RoundingMode.HALF_DOWN));
			if (daysInServicePeriod.compareTo(BigDecimal.ZERO) > 0) {
				sum = quotation.getTotalSum().divide(daysInServicePeriod, MathContext.DECIMAL64)
						.setScale(2, RoundingMode.UP);
				sum = sum.multiply(BigDecimal.valueOf(365L));
			}
			return sum;
		} catch (ArithmeticException ex) {
			log.error("ArithmeticException in getQuotationTotalSumPerYear(): {}", ex.getMessage());
			log.debug(ex.getMessage(), ex);
			if (UserSession.getInstance().isOnline()) {
				final ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
				UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
				userDataService.saveError(error);
			}
			return BigDecimal.ZERO;
		}
	}

	/**
	 * The total divided by the summed visit labour times, rounded up to 2 decimals; zero labour
	 * gives zero.
	 */
	public BigDecimal getQuotationTotalSumPerWorkingHours() {
		try {
			BigDecimal totalWorkingHours = getTotalWorkingHours();
			if (totalWorkingHours.compareTo(BigDecimal.ZERO) > 0) {
				log.debug("Total working hours in service period = {}", totalWorkingHours);
				return quotation.getTotalSum().divide(totalWorkingHours, MathContext.DECIMAL64).setScale(2, RoundingMode.UP);
			} else {
				return BigDecimal.ZERO;
			}
		} catch (ArithmeticException exception) {
			log.error("ArithmeticException in getQuotationTotalSumPerWorkingHours(): {}", exception.getMessage());
			log.debug(exception.getMessage(), exception);
			if (UserSession.getInstance().isOnline()) {
				final ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, exception.getMessage());
				UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
				userDataService.saveError(error);
			}
			return BigDecimal.ZERO;
		}
	}

	/**
	 * Visits without a labour time are skipped, not treated as errors.
	 */
	protected BigDecimal getTotalWorkingHours() {
		return milking.getVisits().stream()
				.map(VisitModel::getVisitLaborTime)
				.filter(Objects::nonNull)
				.reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	private BigDecimal getDaysInServicePeriod() {
		LocalDate startDate;
		LocalDate endDate;
		if (quotation.isVoluntary()) {
			startDate = Utils.getVmsContractStartDate(quotation.getVmsInstances());
			endDate = Utils.getVmsContractEndDate(quotation.getVmsInstances());
		} else {
			startDate = quotation.getContractStartDate();
			endDate = quotation.getContractEndDate();
		}
		return BigDecimal.valueOf(TemporalUtils.daysBetween(startDate, endDate));
	}

	/**
	 * Milk over the period is yield per cow ÷ 365 × service days × cows, and the result is the
	 * total sum per unit of that milk. A null yield returns null. A non-positive product is
	 * returned as it is, without division.
	 */
	public BigDecimal getQuotationInvestmentPerKgOfMilk() {
		try {
			BigDecimal investment = milking.getYieldPerCow();
			if (investment != null) {
				investment = investment.divide(BigDecimal.valueOf(365L), MathContext.DECIMAL64);
				investment = investment.multiply(BigDecimal.valueOf(this.totalDaysInServicePeriod), MathContext.DECIMAL64);
				investment = investment.multiply(numberOfCows, MathContext.DECIMAL64);
				if (investment.compareTo(BigDecimal.ZERO) > 0) {
					investment = quotation.getTotalSum().divide(investment, MathContext.DECIMAL64);
				}
			}
			return investment;
		} catch (ArithmeticException ex) {
			log.error("ArithmeticException in getQuotationInvestmentPerKgOfMilk(): {}", ex.getMessage());
			log.debug(ex.getMessage(), ex);
			if (UserSession.getInstance().isOnline()) {
				final ErrorRestModel error = ErrorReportHelper.createCalculationError(milking, ex.getMessage());
				UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
				userDataService.saveError(error);
			}
			return BigDecimal.ZERO;
		}
	}

	public BigDecimal calculateSupportTotal() {
		return calculateSupportFee();
	}

	/**
	 * The yearly fee times whole contract years; a null fee gives zero.
	 */
	public BigDecimal calculateSupportFee() {
		BigDecimal yearlySupportFee = quotation.getYearlySupportFee();
		if (yearlySupportFee == null) {
			return BigDecimal.ZERO;
		}
		return yearlySupportFee.multiply(getContractYears(), MathContext.DECIMAL64);
	}

	/**
	 * Duration ÷ 365.24, rounded half up: 1095 gives 2.998, so 3; 900 gives 2.464, so 2.
	 */
	private BigDecimal getContractYears() {
		Integer contractDuration = quotation.getContractDuration();
		return BigDecimal.valueOf(contractDuration)
				.divide(BigDecimal.valueOf(365.24), MathContext.DECIMAL64)
				.setScale(0, RoundingMode.HALF_UP);
	}

	/**
	 * This calculator adds no emergency fee, so it always returns zero.
	 */
	public BigDecimal calculateEmergencyFee() {
		return BigDecimal.ZERO;
	}

	protected BigDecimal getServiceCoPaymentFee() {
		return BigDecimal.ZERO;
	}

	/**
	 * When an asset's delivery starts before the contract, a usage schedule is estimated from its
	 * stored exchange interval. An empty schedule means no quantity is needed in the contract, and
	 * false is returned. Otherwise the first usage, clamped to the contract start, becomes the
	 * calculation first delivery date. Later deliveries just copy the asset's date. Callers must
	 * store the exchange interval before calling.
	 */
	private boolean isCalculationRequired(AssetModel asset, ChronoUnit chronoUnit, boolean seasonalMilking) {
		boolean calculate = true;
		if (asset.getFirstDeliveryDate() != null && asset.getFirstDeliveryDate().isBefore(getContractStartDate())) {
			List<ConsumableUsage> estimatedUsageSchedule = estimateUsageSchedule(
					asset.getExchangeInterval(), asset, chronoUnit, seasonalMilking);
			if (!CollectionUtils.isEmpty(estimatedUsageSchedule)) {
				ConsumableUsage firstUsage = estimatedUsageSchedule.getFirst();
				setCalculationFirstDeliveryDate(asset, firstUsage);
			} else {
				calculate = false;
			}
		} else {
			asset.setCalculationFirstDeliveryDate(asset.getFirstDeliveryDate());
		}
		return calculate;
	}

	/**
	 * Builds the spans to walk. Seasonal milking uses a pre-contract span from first delivery to
	 * the day before contract start, merged with the seasonal periods; otherwise one span runs
	 * from first delivery to contract end. Inside each span points step by the increment. The very
	 * first point is the initial delivery and is not recorded, and every later point is recorded
	 * with count 0. A non-positive increment stops at once and returns an empty list. Example:
	 * points on day 0 (skipped), day 30 and day 60 of a 70-day span give two entries.
	 */
	private List<ConsumableUsage> estimateUsageSchedule(int intervalIncrement, AssetModel asset,
					ChronoUnit intervalChronoUnit, boolean seasonalMilking) {
		List<ConsumableUsage> estimatedSchedule = new ArrayList<>();
		final boolean shortShelf;
		List<SeasonalMilkingPeriod> periods;
		if (seasonalMilking) {
			MilkingQuotation milkingQuotation = ((MilkingQuotation) quotation);
			SeasonalMilkingHelper seasonalMilkingHelper = SeasonalMilkingHelper
					.Builder.createSeasonalMilkingHelperForPeriod(getContractStartDate(), getContractEndDate())
					.withQuotationFirstDelivery(quotation.getFirstDeliveryDate())
					.withDowntimePeriod(milkingQuotation.getDowntimeFromDate(), milkingQuotation.getDowntimeToDate())
					.withDowntimeConsumableDelivery(milkingQuotation.getDowntimeConsumableDeliveryDate())
					.build();
			shortShelf = milkingQuotation.isConsumableTypeShortShelfLife(asset.getConsumableType());
			periods = new ArrayList<>();
			SeasonalMilkingPeriod period = new SeasonalMilkingPeriod(asset.getFirstDeliveryDate(),
					getContractStartDate().minusDays(1), true);
			periods.add(period);
			periods.addAll(seasonalMilkingHelper.getPeriods(true));
			periods = SeasonalMilkingHelper.mergePeriods(periods);
			periods.forEach(item -> log.debug(item.toString()));
		} else {
			SeasonalMilkingPeriod period = new SeasonalMilkingPeriod(asset.getFirstDeliveryDate(), getContractEndDate(), true);
			periods = new ArrayList<>();
			periods.add(period);
			shortShelf = false;
		}
		LocalDateTime nextUsageDateTime = null;
		int offset = 0;
		boolean initialDelivery = true;
		for (SeasonalMilkingPeriod period : periods) {
			if (nextUsageDateTime == null) {
				nextUsageDateTime = period.getStart().atStartOfDay();
			} else {
				nextUsageDateTime = period.getStart().atStartOfDay().plus(offset, intervalChronoUnit);
			}
			if (intervalIncrement <= 0) {
				break;
			}
			while (TemporalUtils.isBetweenDates(nextUsageDateTime, period.getStart().atStartOfDay(), period.getEnd().atStartOfDay(),
					true, true)) {
				if (initialDelivery) {
					initialDelivery = false;
				} else {
					estimatedSchedule.add(new ConsumableUsage(nextUsageDateTime, 0));
				}
				nextUsageDateTime = nextUsageDateTime.plus(intervalIncrement, intervalChronoUnit);
			}
			// For seasonal milking without short shelf life, the overshoot past a span's end is
			// carried as an offset into the next span's start, so the rhythm continues across
			// downtime; with short shelf life each span restarts at its own start.
			if (seasonalMilking && !shortShelf) {
				offset = Math.toIntExact(
						intervalChronoUnit.between(period.getEnd().atStartOfDay(), nextUsageDateTime));
			}
		}
		estimatedSchedule.forEach(item -> log.debug("estimateUsageSchedule() new usage: {}", item.toString()));
		return estimatedSchedule;
	}

	/**
	 * Uses an hour schedule; when it is empty, the calculation first delivery date is left
	 * unchanged.
	 */
	private void checkAndSetCalculationFirstDeliveryDate(AssetModel asset, boolean seasonalMilking) {
		List<ConsumableUsage> estimatedUsageSchedule = estimateUsageSchedule(
				asset.getExchangeInterval(), asset, ChronoUnit.HOURS, seasonalMilking);
		if (!CollectionUtils.isEmpty(estimatedUsageSchedule)) {
			setCalculationFirstDeliveryDate(asset, estimatedUsageSchedule.getFirst());
		}
	}

	/**
	 * A first usage that falls before the contract start is moved to the contract start; otherwise
	 * its date is used.
	 */
	private void setCalculationFirstDeliveryDate(AssetModel asset, ConsumableUsage firstUsage) {
		LocalDate calculationFirstDeliveryDate;
		if (firstUsage.getUsageDateTime().isBefore(getContractStartDate().atStartOfDay())) {
			calculationFirstDeliveryDate = getContractStartDate();
		} else {
			calculationFirstDeliveryDate = firstUsage.getUsageDateTime().toLocalDate();
		}
		asset.setCalculationFirstDeliveryDate(calculationFirstDeliveryDate);
		log.debug("setCalculationFirstDeliveryDate() calculationFirstDeliveryDate: {}", calculationFirstDeliveryDate);
	}

	private boolean isFirstDeliveryDateBeforeContract(AssetModel asset) {
		LocalDate firstDeliveryDate = asset.getFirstDeliveryDate();
		return firstDeliveryDate != null && firstDeliveryDate.isBefore(getContractStartDate());
	}

	/**
	 * The same limits as the liner quantity path, without requested milkings. Parameters and
	 * milkings per day come from the quotation's own calculator, which is re-initialised first.
	 * Zero milkings per day give a frequency interval of 0, and since that is the smaller value
	 * the result is 0. Example: max 6 gives 4380; replace 2000 at 80 per day gives 600, so 600.
	 */
	@Override
	public BigDecimal calculateLinerExchangeIntervalInHours(final AssetModel asset, final Liner liner) {
		final Integer linerMaxInterval = isRequestedMaxInterval(asset) ? asset.getRequestedMaxInterval() :
				liner.getLinerMaxInterval();
		final BigDecimal maxInterval = BigDecimal.valueOf(linerMaxInterval);
		final BigDecimal maxIntervalInHours = maxInterval.multiply(BigDecimal.valueOf(730L), MathContext.DECIMAL64);

		milking.getMilkingCalculator().actualizeQuotationParameters(); // Re-init quotation parameters
		final BigDecimal replaceFrequency = BigDecimal.valueOf(liner.getLinerReplaceFrequency());
		final BigDecimal numberOfMilkingsPerDay = milking.getMilkingCalculator().getNumberOfMilkingsPerDay();

		final BigDecimal freqInterval = BigDecimal.ZERO.compareTo(numberOfMilkingsPerDay) == 0
				? BigDecimal.ZERO
				: replaceFrequency.divide(numberOfMilkingsPerDay, MathContext.DECIMAL64)
				.multiply(BigDecimal.valueOf(24L), MathContext.DECIMAL64)
				.setScale(SCALE, RoundingMode.DOWN);
		final BigDecimal exchangeIntervalInHours;
		if (maxIntervalInHours.compareTo(freqInterval) >= 0) {
			exchangeIntervalInHours = freqInterval;
		} else {
			exchangeIntervalInHours = maxIntervalInHours;
		}
		return exchangeIntervalInHours;
	}

	/**
	 * Hours ÷ 24, truncated, then capped by the liner's replace frequency class. Example: 2400
	 * hours give 100 days; a frequency of 1500 caps that at 90, while 2000 keeps 100.
	 */
	@Override
	public BigDecimal calculateLinerExchangeIntervalInDays(final Liner liner,
			final BigDecimal exchangeIntervalInHours) {
		final BigDecimal exchangeIntervalInDays = exchangeIntervalInHours.divide(BigDecimal.valueOf(24L), MathContext.DECIMAL64)
				.setScale(SCALE, RoundingMode.DOWN);

		final BigDecimal limitedExchangeIntervalInDays;
		if (liner.getLinerReplaceFrequency() <= FREQUENCY_MILKINGS_1500) {
			limitedExchangeIntervalInDays =
					BigDecimal.valueOf(EXCHANGE_INTERVAL_DAYS_90).min(exchangeIntervalInDays);
		} else if (liner.getLinerReplaceFrequency() > FREQUENCY_MILKINGS_1500
				&& liner.getLinerReplaceFrequency() <= FREQUENCY_MILKINGS_2500) {
			limitedExchangeIntervalInDays =
					BigDecimal.valueOf(EXCHANGE_INTERVAL_DAYS_180).min(exchangeIntervalInDays);
		} else if (liner.getLinerReplaceFrequency() > FREQUENCY_MILKINGS_2500
				&& liner.getLinerReplaceFrequency() <= FREQUENCY_MILKINGS_5000) {
			limitedExchangeIntervalInDays =
					BigDecimal.valueOf(EXCHANGE_INTERVAL_DAYS_365).min(exchangeIntervalInDays);
		} else {
			limitedExchangeIntervalInDays = exchangeIntervalInDays;
		}
		return limitedExchangeIntervalInDays;
	}

	/**
	 * Hour interval for a teat spray robot measured in milkings. With more than two sessions the
	 * daily milkings are 2 × cows plus (sessions − 2) × cows milked at the third or fourth
	 * session. With two or fewer they are cows × sessions. The
	 * frequency divided by daily milkings (integer division) gives the days. That day count is
	 * compared with the plan's yearly operation hours, which decide between the two rounding rules
	 * below. Parameters are re-read first because this runs from interval lookups outside
	 * calculate().
	 */
	public int calculateTeatSprayRobotIntervalInHours(SfcModel sfc) {
		initQuotationParameters();
		final BigDecimal defaultCount = BigDecimal.valueOf(2);
		final BigDecimal milkingsInDay = numberOfMilkings.compareTo(defaultCount) > 0
				? getMilkingsInDayForSessionMoreThenTwo(defaultCount)
				: numberOfCows.multiply(numberOfMilkings, MathContext.DECIMAL64);
		// Integer division: frequency 100000 with 200 milkings a day gives 500 days. A day count
		// whose integer part is 0 throws ArithmeticException.
		int intervalInDays = sfc.getFrequency() / milkingsInDay.intValue();
		int maxIntervalInDays = milking.getMilkingMaintenancePlan().getLengthOfOperationHoursYear().intValue();
		// Example: 500 days against yearly hours of 8000 is not smaller, so
		// getRoundIntervalInHours(500) is used; with yearly hours of 400 the max-interval rule
		// applies.
		return maxIntervalInDays < intervalInDays
				? getRoundMaxIntervalInHours(sfc.getInterval(), maxIntervalInDays)
				: getRoundIntervalInHours(intervalInDays);
	}

	/**
	 * (distance cost × distance + time cost × time + fixed fee) × (on-farm visits + scan quantity
	 * + visits on additional articles), rounded half up to 2 decimals. A cost pair with a null
	 * member counts as zero. Example: 0.5 × 40 + 30 × 1 + 50 = 100, with 4 + 1 + 3 visits, gives
	 * 800.00.
	 */
	public BigDecimal calculateTotalAdvisoryContractServiceParameter(BigDecimal costDistance, BigDecimal distance,
			BigDecimal costTime, BigDecimal time, BigDecimal fixedVisitFee, Integer onFarmVisit,
			Integer milkingPerformanceScan) {
		final BigDecimal costDistanceTotal = costDistance != null && distance != null
				? costDistance.multiply(distance, MathContext.DECIMAL64) : BigDecimal.ZERO;
		final BigDecimal costTimeTotal = costTime != null && time != null
				? costTime.multiply(time, MathContext.DECIMAL64) : BigDecimal.ZERO;
		final BigDecimal fixedVisitFeeTotal = fixedVisitFee != null
				? fixedVisitFee : BigDecimal.ZERO;
		final BigDecimal costDistanceAndTimeAndFixed = costDistanceTotal
				.add(costTimeTotal, MathContext.DECIMAL64).add(fixedVisitFeeTotal, MathContext.DECIMAL64);
		final Integer countVisits = getCountVisits();
		final long visitTotal = onFarmVisit.longValue() + milkingPerformanceScan.longValue() + countVisits;
		return costDistanceAndTimeAndFixed.multiply(BigDecimal.valueOf(visitTotal),
				MathContext.DECIMAL64).setScale(2, RoundingMode.HALF_UP);
	}

	private BigDecimal calculateTotalAdvisoryContractServiceParameter() {
		final QuotationAdvisoryContractParameter advisoryContractParameter = quotation.getQuotationAdvisoryContractParameter();
		if (advisoryContractParameter != null) {
			final BigDecimal costDistance = advisoryContractParameter.getTravelCostDistance();
			final BigDecimal distance = advisoryContractParameter.getDistance();
			final BigDecimal costTime = advisoryContractParameter.getTravelCostTime();
			final BigDecimal time = advisoryContractParameter.getTravelTime();
			final BigDecimal fixedVisitFee = advisoryContractParameter.getFixedVisitFee();
			final Integer onFarmVisit = advisoryContractParameter.getAdvisoryServiceVisit();
			final Integer milkingPerformanceScan = getMilkingPerformanceScan();

			return calculateTotalAdvisoryContractServiceParameter(costDistance, distance,
					costTime, time, fixedVisitFee, onFarmVisit, milkingPerformanceScan);
		}

		return BigDecimal.ZERO;
	}

	/**
	 * Visits from the additional contract service articles, where articles without a visit count
	 * add nothing.
	 */
	private Integer getCountVisits() {
		return ((MilkingQuotation) quotation).getAdditionalPartAdvisoryContractServices().stream()
				.filter(additionalArticleModel -> additionalArticleModel.getCountVisits() != null)
				.mapToInt(AdditionalArticleModel::getCountVisits).sum();
	}

	/**
	 * The article quantity of the first predefined contract service whose short name matches the
	 * quotation kind, or 0 when none matches.
	 */
	private Integer getMilkingPerformanceScan() {
		final List<Long> articleQuantities =
				((MilkingQuotation) quotation).getPredefinedAdvisoryContractServices()
				.values().stream()
				.filter(this::isEqualsShortNamePerformanceScanAdditional)
				.map(AdditionalArticleModel::getArticleQuantity).toList();
		return articleQuantities.isEmpty() ? 0 : articleQuantities.getFirst().intValue();
	}

	private boolean isEqualsShortNamePerformanceScanAdditional(final AdditionalArticleModel additionalArticle) {
		final String assetShortName = additionalArticle.getShortName();
		return quotation.isVoluntary()
				? assetShortName.equals("VMCFS")
				: assetShortName.equals("CMPS");
	}

	/**
	 * 2 × cows plus (sessions − 2) × cows at the third or fourth session; e.g. 100 cows, 3
	 * sessions and 40 such cows give 240.
	 */
	private BigDecimal getMilkingsInDayForSessionMoreThenTwo(final BigDecimal defaultCount) {
		final BigDecimal doubleNumberOfCows = numberOfCows.multiply(defaultCount, MathContext.DECIMAL64);
		final BigDecimal numberOfCowsMilkedMoreThenTwo = numberOfMilkings.subtract(defaultCount)
				.multiply(numberOfCowsMilkedAt3or4, MathContext.DECIMAL64);
		return doubleNumberOfCows.add(numberOfCowsMilkedMoreThenTwo);
	}

	/**
	 * (months × yearly hours) ÷ 12, truncated, then cut down to a multiple of 1000; e.g. 7 months
	 * and 8000 give 4666, so 4000.
	 */
	private int getRoundMaxIntervalInHours(int maxIntervalInMonths, int maxIntervalInDays) {
		int currentMaxIntervalInDays = (maxIntervalInMonths * maxIntervalInDays) / 12;
		return  currentMaxIntervalInDays - (currentMaxIntervalInDays % 1000);
	}

	/**
	 * Days × daily operating hours, truncated, then cut down to a multiple of the visit frequency;
	 * e.g. 500 × 20 = 10000 with frequency 750 gives 9750. A frequency below 1 makes the modulo
	 * throw ArithmeticException.
	 */
	private int getRoundIntervalInHours(int intervalInDays) {
		final BigDecimal lengthOfOperationHoursDay = milking.getMilkingMaintenancePlan().getLengthOfOperationHoursDay();
		int intervalInHours = BigDecimal.valueOf(intervalInDays)
				.multiply(lengthOfOperationHoursDay, MathContext.DECIMAL64)
				.setScale(SCALE, RoundingMode.DOWN)
				.intValue();
		return intervalInHours - (intervalInHours % getFrequencyOfVisitsInHours());
	}

	private int getFrequencyOfVisitsInHours() {
		// intValue truncates, so a fractional frequency parameter loses its fraction.
		return milking.getParameterValue("Param Frequency Of Visits every ... hours").intValue();
	}

	/**
	 * The interval shown as recommended ignores every customer override. Pre-WCF quotations use
	 * the hour frequency when heavy loaded and the SFC interval otherwise; other quotations use
	 * the SFC interval for months and the frequency for hours.
	 */
	private Integer getRecommendedInterval(SfcModel sfc) {
		Integer result;
		if (milking.isPreWcf()) {
			if (heavyLoaded) {
				if (isTeatSprayRobot(sfc)) {
					result = calculateTeatSprayRobotIntervalInHours(sfc);
				} else
					result = getFrequency(sfc);
			} else
				result = sfc.getInterval();
		} else {
			if (isSfcUseMonths(sfc)) {
				result = sfc.getInterval();
			} else
				result = getFrequency(sfc);
		}
		return result;
	}

	/**
	 * Pre-WCF quotations take the heavy-loaded interval or the SFC interval. Otherwise a group
	 * that forces requested intervals returns the requested max interval or the requested service
	 * interval when either override is set. Failing that, the month or hour interval is chosen,
	 * and each one honours its own override.
	 */
	private Integer getReplacementInterval(SfcModel sfc) {
		// Before WCF maintenance
		if (milking.isPreWcf()) {
			return heavyLoaded ? getPreWcfHeavyLoadedInterval(sfc) : sfc.getInterval();
		}

		boolean forceRequestedInterval = sfc.getAsset().getGroup().isForceRequestedInterval();
		boolean maxIntervalOverridden = TemporalUtils.nullSafetyBoolean(sfc.isMaxIntervalOverridden());
		boolean intervalOverridden = TemporalUtils.nullSafetyBoolean(sfc.isIntervalOverridden());
		// If force requested intervals and we have override interval or max interval
		if (forceRequestedInterval && TemporalUtils.isForceRequestedInterval(maxIntervalOverridden, intervalOverridden)) {
			return maxIntervalOverridden ? sfc.getRequestedMaxInterval() : sfc.getRequestedServiceInterval();
		}

		return isSfcUseMonths(sfc)
				? maxIntervalOverridden ? sfc.getRequestedMaxInterval() : sfc.getInterval()
				: intervalOverridden ? sfc.getRequestedServiceInterval() : getFrequency(sfc);
	}

	/**
	 * The same force test as in getReplacementInterval, exposed for callers that only need the
	 * flag.
	 */
	public boolean isForceRequestedInterval(SfcModel sfc) {
		boolean forceRequestedInterval = sfc.getAsset().getGroup().isForceRequestedInterval();
		boolean maxIntervalOverridden = TemporalUtils.nullSafetyBoolean(sfc.isMaxIntervalOverridden());
		boolean intervalOverridden = TemporalUtils.nullSafetyBoolean(sfc.isIntervalOverridden());
		return forceRequestedInterval
				&& TemporalUtils.isForceRequestedInterval(maxIntervalOverridden, intervalOverridden);
	}

	/**
	 * Teat spray robots always get their computed interval, even when overridden; other SFCs get
	 * the requested service interval when overridden, else the frequency.
	 */
	private Integer getPreWcfHeavyLoadedInterval(SfcModel sfc) {
		if (isTeatSprayRobot(sfc)) {
			return calculateTeatSprayRobotIntervalInHours(sfc);
		} else
			return sfc.isIntervalOverridden() ? sfc.getRequestedServiceInterval() : getFrequency(sfc);
	}

	/**
	 * For a given detergent calculates the required quantity as the sum of the quantities of each seasonal period.
	 */
	private BigDecimal calcDetergentQuantityByShortShelf(SeasonalMilkingHelper seasonalMilkingHelper,
				Detergent detergent, BigDecimal conversion, BigDecimal consumptionPerDay) {
		BigDecimal detergentQuantity = BigDecimal.ZERO;
		List<SeasonalMilkingPeriod> periods = seasonalMilkingHelper.getPeriods(true);
		for (SeasonalMilkingPeriod period : periods) {
			// Each period is rounded up on its own, so the sum can exceed the rounded whole-span
			// quantity.
			detergentQuantity = detergentQuantity.add(
					consumptionPerDay.multiply(BigDecimal.valueOf(period.getLenghtInDays()), MathContext.DECIMAL64)
							.multiply(conversion, MathContext.DECIMAL64)
							.divide(detergent.getConsumableQuantityInPackage(), MathContext.DECIMAL64)
							.setScale(SCALE, RoundingMode.UP)
			);
		}
		return detergentQuantity;
	}

	/**
	 * Returns a conversion coefficient calculated for the given detergent and the daily consumption
	 */
	private BigDecimal[] getConversionAndConsumptionPerDay(QuotationDetergent quoteDetergent) {
		return this.getConversionAndConsumptionPerDay(quoteDetergent, null);
	}

	/**
	 * Returns a conversion coefficient calculated for the given detergent and the daily consumption
	 *
	 * @param cleaningCalculator Optional calculator; when null the calculator of this quotation is used
	 */
	private BigDecimal[] getConversionAndConsumptionPerDay(QuotationDetergent quoteDetergent, MilkingCleaningCalculator cleaningCalculator) {
		// The daily consumption is first computed in water volume terms and then scaled by the
		// detergent's dilution.
		final CleaningDetergentTypeEnum detergentType = CleaningDetergentTypeEnum.getEnum(quoteDetergent, true);
		BigDecimal consumptionPerDay = cleaningCalculator != null
				? getCleaningDetergentConsumptionPerDay(quoteDetergent, detergentType, cleaningCalculator)
				: getCleaningDetergentConsumptionPerDay(quoteDetergent, detergentType);
		final Detergent detergent = quoteDetergent.getDetergent();
		String physicalState = detergent.getDetergentPowderOrLiq();
		BigDecimal density = detergent.getDetergentDensityKgLiter();
		final DilutionRate dilutionRate = quoteDetergent.getDilutionRate();
		BigDecimal conversion = null;
		if (dilutionRate != null) {
			final BigDecimal dilutionValue = dilutionRate.getDilution();
			if (dilutionValue != null) {
				// Powder multiplies by dilution and density, and its conversion is 1. Liquid
				// multiplies by dilution and converts from the water volume unit to the
				// detergent's unit. Any other state, a missing dilution rate or a missing dilution
				// value leaves the conversion null, and callers then produce zero quantity.
				if ("Powder".equals(physicalState)) {
					consumptionPerDay = consumptionPerDay.multiply(dilutionValue, MathContext.DECIMAL64)
							.multiply(density, MathContext.DECIMAL64);
					conversion = BigDecimal.ONE;
				} else if ("Liquid".equals(physicalState)) {
					consumptionPerDay = consumptionPerDay.multiply(dilutionValue, MathContext.DECIMAL64);
					ConversionHelper conversionHelper = new ConversionHelper();
					conversion = conversionHelper.getConversionValue(getCleaningWaterVolumeUnit(),
							detergent.getMeasurementUnit());
				}
			}
		}
		log.debug("conversion = {}", conversion);
		return new BigDecimal[] { conversion, consumptionPerDay };
	}

	/**
	 * Builds the seasonal milking helper for the contract period and the given consumable first delivery
	 *
	 * @param firstDeliveryDate first delivery date of the consumable
	 */
	private SeasonalMilkingHelper buildSeasonalMilkingHelper(LocalDate firstDeliveryDate) {
		return SeasonalMilkingHelper.Builder.createSeasonalMilkingHelperForPeriod(getContractStartDate(), getContractEndDate())
				.withQuotationFirstDelivery(milking.getFirstDeliveryDate())
				.withConsumableFirstDelivery(firstDeliveryDate)
				.withDowntimePeriod(milking.getDowntimeFromDate(), milking.getDowntimeToDate())
				.withDowntimeConsumableDelivery(milking.getDowntimeConsumableDeliveryDate())
				.build();
	}

	/**
	 * Milking days are milkings ÷ milkings per day, rounded up; e.g. 1500 at 80 per day gives
	 * 18.75, so 19. The date is the contract start plus those days, capped at the contract end
	 * when one is given. A null start returns null. Parameters are re-read first, since this runs
	 * outside calculate().
	 */
	public LocalDate calculateFirstDeliveryDate(LocalDate contractStartDate, LocalDate contractEndDate, int milkings) {
		LocalDate firstDeliveryDate = null;
		if (contractStartDate != null) {
			actualizeQuotationParameters();
			BigDecimal numberOfMilkingsPerDay = getNumberOfMilkingsPerDay();
			int milkingDays = BigDecimal.valueOf(milkings).divide(numberOfMilkingsPerDay, MathContext.DECIMAL64)
				.setScale(0, RoundingMode.UP).intValue();
			firstDeliveryDate = contractStartDate.plusDays(milkingDays);
			if (contractEndDate != null && firstDeliveryDate.isAfter(contractEndDate)) {
				firstDeliveryDate = contractEndDate;
			}
		}
		return firstDeliveryDate;
	}

	/**
	 * A requested max interval counts only when the asset exists and the value is non-null and
	 * non-zero; otherwise the consumable's own max interval applies.
	 */
	private boolean isRequestedMaxInterval(AssetModel asset) {
	 	return asset != null
				&& asset.getRequestedMaxInterval() != null
				&& !asset.getRequestedMaxInterval().equals(0);
	}
}
