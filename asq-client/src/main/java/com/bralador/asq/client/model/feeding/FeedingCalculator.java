/*
 * Computes the sum of a feeding quotation and fills its visits with service tasks. calculate()
 * runs a fixed sequence of steps on the quotation: reset group sums, drop incomplete visit tasks,
 * compute each group's sums, adjust visit tasks and labour times, and total the labour. It then
 * reads the total and calls calculateAssets(); any exception becomes an error in the returned
 * result. calculatePartQuantity and prepareVisitTasks both use the requested interval and unit
 * when the SFC's interval is overridden, and otherwise the SFC's own. Both also apply a rule that
 * drops every third visit for one feeding-station part. The quotation is held twice: as the
 * inherited quotation field and as the cast feeding field.
 */
package com.bralador.asq.client.model.feeding;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AbstractCalculator;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.CalculationResult;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.util.ErrorReportHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.entities.FrequencyUnit;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.rest.model.user.ErrorRestModel;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import lombok.extern.slf4j.Slf4j;

/**
 * Class FeedingCalculator is responsible for the overall calculation process for feeding quotation.
 */
@Slf4j
public class FeedingCalculator extends AbstractCalculator {

	private static final long serialVersionUID = -3914938034418801083L;

    /**
     * Same object as the inherited quotation field, typed as FeedingQuotation so that
     * feeding-specific calls such as getTotalSum() and calculateAssets() need no cast.
     */
    private final FeedingQuotation feeding;


    /**
     * Throws ClassCastException when the quotation is not a FeedingQuotation; otherwise both
     * fields refer to the one quotation object.
     */
    public FeedingCalculator(QuotationModel quotation) {
        this.quotation = quotation;
        feeding = (FeedingQuotation) quotation;
    }


    /**
     * Calculates quotation sum.
     *
     * @return result of the calculation, with error messages if the calculation failed
     */
    @Override
    public CalculationResult calculate() {
        // The result object is reused between runs, so it is emptied first; otherwise messages
        // from an earlier run would be returned again.
        result.clear();
        log.debug("*** START CALCULATION OF QUOTATION SUM ***");
        try {
	        // step 1 - initialization
	        log.debug("*** STEP 1 - INITIALIZATION ***");
            resetGroupSums();
	        // step 2 - erasing incompleted visit tasks
	        log.debug("*** STEP 2 - ERASING INCOMPLETED VISIT TASKS ***");
            clearIncompleteVisitTasks();
	        // step 3 - recursive calculation of costs in each group
	        log.debug("*** STEP 3 - CALCULATION OF SFC ***");
            calculateGroupSums();
	        // step 4 - adding parts to visits
	        log.debug("*** STEP 4 - ADJUSTING VISIT TASKS ***");
            adjustVisitTasks();
	        // step 5 - setting labor times to visits
	        log.debug("*** STEP 5 - ADJUSTING VISIT LABOR TIMES ***");
            adjustVisitLabourTimes();
	        // step 6 - calculate labour and services sum
	        log.debug("*** STEP 6 - CALCULATION OF LABOR HOURS ***");
            calculateLaborSum();

            // The total is only logged here; it is not put into the returned result.
            BigDecimal quotationSum = feeding.getTotalSum();
            log.debug("Quotation price = {}", quotationSum);

	        feeding.calculateAssets();

            log.debug("*** END CALCULATION OF QUOTATION SUM ***");
        }
        catch (Exception exc) {
            // When the exception wraps another, the wrapped exception's message is reported
            // instead of the outer one; the full stack trace goes to the debug log only.
            String exceptionMessage;
            if (exc.getCause() != null)
                exceptionMessage = exc.getCause().getMessage();
            else
                exceptionMessage = exc.getMessage();
            log.error("Exception in calculation of quotation {}\nException message: {}", this, exceptionMessage);
            log.debug(exc.getMessage(), exc);

            // The same message goes into the result for the caller and, when the session is
            // online, to the server through UserDataService; offline, the error is only logged and
            // returned.
            result.setErrorsFound(true);
            result.addErrorMessage(exceptionMessage);
            if (UserSession.getInstance().isOnline()) {
                ErrorRestModel error = ErrorReportHelper.createCalculationError(feeding, exceptionMessage);
                UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
                userDataService.saveError(error);
            }
        }

        return result;
    }


    /**
     * Passes this calculator to each group's calculateSubsystemSum. Groups with grouping type 4
     * are handled differently: they get the quotation's additional-part sum as their part sum.
     */
    private void calculateGroupSums() {
	    for (GroupModel group : feeding.getGroups()) {
		    // group calculation
		    if (4 == group.getGroupingType().intValue()) {
			    // calculation of sum of additional parts in quotation
			    BigDecimal groupPartSum = getAdditionalPartSum();
			    group.setPartSum(groupPartSum);
		    } else {
			    // calculation of costs in each group
			    group.calculateSubsystemSum(this);
		    }
	    }
    }


    public final FeedingQuotation getFeeding() {
    	return feeding;
    }

    /**
     * Calculates parts quantity for specified <code>SfcModel</code> instance.
     *
     * @param sfc <code>SfcModel</code> instance to calculate
     * @return total parts quantity in quotation
     */
    @Override
	public BigDecimal calculatePartQuantity(SfcModel sfc) {
        log.debug("calling calculatePartQuantity({})...", sfc);

        // Excluded intervals, and SFCs for which isRequestedOptionalEnable holds, contribute no
        // parts.
        if (sfc.isIntervalExcluded() || isRequestedOptionalEnable(sfc))
            return BigDecimal.ZERO;

        Integer replacementInterval;
	    FrequencyUnit replacementFrequencyUnit;
	    if (sfc.isIntervalOverridden()) {
		    replacementInterval = sfc.getRequestedServiceInterval();
		    replacementFrequencyUnit = sfc.getRequestedFrequencyUnit();
        } else {
            replacementInterval = sfc.getFrequency();
		    replacementFrequencyUnit = sfc.getFrequencyUnit();
        }
        log.debug("replacementInterval = {}", replacementInterval);
        log.debug("replacementFrequencyUnit = {}", replacementFrequencyUnit);

	    QuotationModel sfcQuotation = sfc.getAsset().getQuotation();
        BigDecimal oneVisitQuantity = calculateOneVisitQuantity(sfc);

        // With a monthly interval of 1 every visit counts. Under the exclusion rule, integer
        // division drops one visit in three: 10 visits give 10 - 10/3 = 7, which is then
        // multiplied by the per-visit quantity.
        if (Utils.isInstanceKeyFound("Frequency Unit Months", replacementFrequencyUnit.getId())) {
            boolean enableExcludeServiceTask = isEnableExcludeServiceTask(sfc);
            if (replacementInterval == 1) {
                int visitCount = getVisits().size();
	            if (enableExcludeServiceTask) {
		            // delete every third visit in the quotation
		            visitCount = visitCount - visitCount / 3;
	            }
	            log.debug("Month count in quotation = {}", visitCount);
                BigDecimal totalPartQuantity = BigDecimal.valueOf(visitCount).multiply(oneVisitQuantity, MathContext.DECIMAL64);
                log.debug("Total parts quantity = {}", totalPartQuantity);
                return totalPartQuantity;
            } else {
                // For other monthly intervals only visits whose visitTime is a multiple of the
                // interval count. For example, interval 6 over times 6, 9, 12, 18 counts 6, 12 and
                // 18; under the exclusion rule every third matching visit is skipped, leaving 2.
                int visitCount = 0;
	            int countExcludeServiceTask = 0;
	            for (VisitModel visit : getVisits()) {
		            int visitTime = visit.getVisitTime();
		            int remainder = visitTime % replacementInterval;
		            if (remainder == 0) {
			            if (enableExcludeServiceTask) {
				            // delete every third visit in the quotation
						    countExcludeServiceTask++;
				            if (countExcludeServiceTask % 3 != 0) {
					            visitCount++;
				            }
		                } else
		                    visitCount++;
		            }
	            }
                log.debug("Visits count = {}", visitCount);
                BigDecimal totalPartQuantity = BigDecimal.valueOf(visitCount).multiply(oneVisitQuantity, MathContext.DECIMAL64);
                log.debug("Total parts quantity = {}", totalPartQuantity);
                return totalPartQuantity;
            }
	    }
	    else if (Utils.isInstanceKeyFound("Frequency Unit Weeks", replacementFrequencyUnit.getId())) {
		    // Weekly parts are prorated over the week count of the SFC's own asset quotation:
		    // weeks divided by interval, times per-visit quantity, rounded up to whole parts. For
		    // example, 50 weeks, interval 4 and quantity 1 give 12.5, which rounds up to 13.
		    Integer weekCount = sfcQuotation.getWeekCountInQuotation();
		    log.debug("Week count in quotation = {}", weekCount);
		    BigDecimal totalPartQuantity = BigDecimal.valueOf(weekCount)
				    .divide(BigDecimal.valueOf(replacementInterval), MathContext.DECIMAL64)
				    .multiply(oneVisitQuantity, MathContext.DECIMAL64)
				    .setScale(0, RoundingMode.UP);
		    log.debug("Total parts quantity for weeks = {}", totalPartQuantity);
		    return totalPartQuantity;
	    } else {
		    // Any other unit, days included, contributes no parts here.
		    log.warn("Wrong frequency unit in calculatePartQuantity() {}", replacementFrequencyUnit);
		    return BigDecimal.ZERO;
	    }
    }


    /**
     * Creates and adds of visit tasks for each quotation and its parts. They will show part's name, part count, price, labor time.
     *
     * @param sfc <code>SfcModel</code> instance to add part
     */
    @Override
	public void prepareVisitTasks(SfcModel sfc) {
        Integer replacementInterval;
	    FrequencyUnit replacementFrequencyUnit;
        // Stays zero when the SFC has no part. It is passed on through intValue(), so any fraction
        // of a part is dropped.
        BigDecimal oneVisitQuantity = BigDecimal.ZERO;

        // fields 'recommended*' are filled in addVisitTask() method
        if (sfc.hasPart())
		    oneVisitQuantity = calculateOneVisitQuantity(sfc);

        if (sfc.isIntervalOverridden()) {
            replacementInterval = sfc.getRequestedServiceInterval();
            replacementFrequencyUnit = sfc.getRequestedFrequencyUnit();
        } else {
            replacementInterval = sfc.getFrequency();
	        replacementFrequencyUnit = sfc.getFrequencyUnit();
        }
        // Unlike the counter in calculatePartQuantity, this one advances for every visit,
        // completed ones included, before the completed check. The skipped third visits are
        // therefore positions in the whole visit list.
        boolean enableExcludeServiceTask = isEnableExcludeServiceTask(sfc);
        // count visit in order to determine whether at the next visit it is necessary to delete tasks
        int countExcludeServiceTask = 0;
	    for (VisitModel visit : getVisits()) {
            if (enableExcludeServiceTask) {
	            // delete every third visit in the quotation
	            countExcludeServiceTask++;
	            if (countExcludeServiceTask % 3 == 0)
	                    continue;
	            }

		        if (visit.isVisitCompleted())
			        continue;

		    // Day- and week-based SFCs, and monthly ones with interval 1, get a task on every
		    // remaining visit; a one-time SFC stops after its first task.
		    if (Utils.isInstanceKeyFound("Frequency Unit Days", replacementFrequencyUnit.getId())) {
			    addVisitTask(visit, sfc, oneVisitQuantity.intValue());
                if (sfc.isOneTime() || sfc.isRequestedOneTime())
                    break;
            } else if (Utils.isInstanceKeyFound("Frequency Unit Weeks", replacementFrequencyUnit.getId())) {
                addVisitTask(visit, sfc, oneVisitQuantity.intValue());
                if (sfc.isOneTime() || sfc.isRequestedOneTime())
                    break;
            } else if (Utils.isInstanceKeyFound("Frequency Unit Months", replacementFrequencyUnit.getId()) && replacementInterval == 1) {
                addVisitTask(visit, sfc, oneVisitQuantity.intValue());
                if (sfc.isOneTime() || sfc.isRequestedOneTime())
                    break;
            } else {
                // For other monthly intervals, a visit whose time is a multiple of the chosen
                // interval gets a full task. Otherwise, if the time is a multiple of the SFC's own
                // frequency, the visit gets an empty task. For example, with requested interval 6
                // and own frequency 3, times 6 and 12 get tasks and 3 and 9 get empty ones;
                // without an override both checks use the same number, so no empty task arises.
                int visitTime = visit.getVisitTime();
                int remainder = visitTime % replacementInterval;
                if (remainder == 0) {
                    addVisitTask(visit, sfc, oneVisitQuantity.intValue());
				    if (sfc.isOneTime() || sfc.isRequestedOneTime())
					    break;
				} else {
                    remainder = visitTime % sfc.getFrequency();
                    if (remainder == 0) {
                        addEmptyVisitTask(visit, sfc, oneVisitQuantity.intValue());
	            if (sfc.isOneTime() || sfc.isRequestedOneTime())
		            break;
	}
                    else
		                continue;
                }
	        }
        }
    }


    /**
     * Creates and adds visit task for specified <code>VisitModel</code> instance.
     *
     * @param visit <code> VisitModel </code> instance to store visit task
     * @param sfc <code>SfcModel</code> instance for creating visit task
     * @param oneVisitQuantity parts quantity for one visit
     */
    private void addVisitTask(VisitModel visit, SfcModel sfc, Integer oneVisitQuantity) {
        final AssetModel asset = sfc.getAsset();
	    // The task is added to the visit before the optional check, so an optional SFC still
	    // leaves a task, marked obsolete and otherwise unfilled.
	    VisitTaskModel visitTask = visit.addTask();
		if (isRequestedOptionalEnable(sfc)) {
			visitTask.setObsolete(true);
			return;
		}
        visitTask.setGroup(asset.getGroup());
        visitTask.setSubsystem(asset.getSubsystem());
        visitTask.setAssetOrdnum(asset.getAssetOrdnum());
        visitTask.setComponent(sfc.getComponent());
        visitTask.setServiceTask(sfc.getServiceTask());
		visitTask.setSfcPicture(sfc.getSfc().getSfcPicture());
		visitTask.setTaskPriority(sfc.getSfc().getTaskPriority());
	    visitTask.setRecommendedInterval(sfc.getFrequency());
	    visitTask.setRecommendedFrequencyUnitId(sfc.getFrequencyUnit().getId());
        // Starts at 0 and is overwritten below: -1 (with part quantity 0) for excluded SFCs,
        // otherwise the requested or the recommended interval.
        visitTask.setAgreedInterval(0);

        if (sfc.hasPart()) {
            visitTask.setPart(sfc.getPart());
	        // Price and currency stay unset when the quotation has no price for the part.
	        Price price = quotation.getPartPrice(sfc.getPart().getPartId());
	        if (price != null) {
		        visitTask.setPartPrice(price.getPriceValue());
		        visitTask.setPartCurrency(price.getCurrency());
	        }
        }

	    if (sfc.isIntervalExcluded()) {
            log.debug("SFC {} excluded from maintenance by request from customer", sfc);
            visitTask.setAgreedInterval(-1);

        if (sfc.hasPart())
                visitTask.setPartQuantity(0);
        } else {
            if (sfc.isIntervalOverridden()) {
                log.debug("SFC {} service interval is overridden by request from customer", sfc);
                visitTask.setAgreedInterval(sfc.getRequestedServiceInterval());
                // A null requested unit is kept as a null agreed unit id; there is no fallback to
                // the SFC's own unit.
                if (sfc.getRequestedFrequencyUnit() != null)
				    visitTask.setAgreedFrequencyUnitId(sfc.getRequestedFrequencyUnit().getId());
                else
                    visitTask.setAgreedFrequencyUnitId(null);
            }
            else {
                visitTask.setAgreedInterval(sfc.getFrequency());
			    visitTask.setAgreedFrequencyUnitId(sfc.getFrequencyUnit().getId());
            }
            if (sfc.hasPart()) {
                visitTask.setPartQuantity(oneVisitQuantity);
		    }
	    }
        // Links the task back to its SFC's task id; this is set on every non-obsolete task,
        // excluded ones included.
        visitTask.setRefTaskId(sfc.getTaskId());
    }


    /**
     * Creates and adds empty visit task for specified {@link VisitModel} instance.
     *
     * @param visit {@link VisitModel} instance to store visit task
     * @param sfc {@link SfcModel} instance for creating visit task
     * @param oneVisitQuantity parts quantity for one visit
     */
	private void addEmptyVisitTask(VisitModel visit, SfcModel sfc, Integer oneVisitQuantity) {
		// Sets the same fields as addVisitTask, but without optional or excluded handling and
		// without a reference task id. The agreed interval and unit always come from the requested
		// values.
		final AssetModel asset = sfc.getAsset();
		VisitTaskModel visitTask = visit.addTask();
		visitTask.setGroup(asset.getGroup());
		visitTask.setSubsystem(asset.getSubsystem());
		visitTask.setAssetOrdnum(asset.getAssetOrdnum());
		visitTask.setComponent(sfc.getComponent());
		visitTask.setServiceTask(sfc.getServiceTask());
		visitTask.setTaskPriority(sfc.getSfc().getTaskPriority());
		visitTask.setSfcPicture(sfc.getSfc().getSfcPicture());
		visitTask.setRecommendedInterval(sfc.getFrequency());
		visitTask.setRecommendedFrequencyUnitId(sfc.getFrequencyUnit().getId());
		visitTask.setAgreedInterval(0);

		if (sfc.hasPart()) {
			visitTask.setPart(sfc.getPart());
			Price price = quotation.getPartPrice(sfc.getPart().getPartId());
			if (price != null) {
				visitTask.setPartPrice(price.getPriceValue());
				visitTask.setPartCurrency(price.getCurrency());
			}
			visitTask.setPartQuantity(oneVisitQuantity);

		}
		visitTask.setAgreedInterval(sfc.getRequestedServiceInterval());
		if (sfc.getRequestedFrequencyUnit() != null)
			visitTask.setAgreedFrequencyUnitId(sfc.getRequestedFrequencyUnit().getId());
		else
			visitTask.setAgreedFrequencyUnitId(null);
	}


	/**
	 * The every-third-visit exclusion applies only to a part with one fixed article number on the
	 * feeding station subsystem; SFCs without a part never qualify.
	 */
	private boolean isEnableExcludeServiceTask(SfcModel sfc) {
		return Utils.isInstanceKeyFound("Subsystem Feeding Station", sfc.getSubsystemId())
				&& sfc.getPart() != null
				&& sfc.getPart().getPartArticleNumber().equals("4786048323");
	}

}
