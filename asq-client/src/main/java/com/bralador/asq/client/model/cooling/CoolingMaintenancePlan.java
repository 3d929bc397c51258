package com.bralador.asq.client.model.cooling;

import com.bralador.asq.client.model.AbstractQuotationMaintenancePlan;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.database.entities.VisitType;

import java.math.BigDecimal;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the cooling visit plan from the quotation parameters. Completed visits are kept, existing
 * open visits are reused when their visit time matches, and new visits are added up to the
 * contract end date.
 */
public class CoolingMaintenancePlan extends AbstractQuotationMaintenancePlan {
	private static final Logger LOGGER = LoggerFactory.getLogger(CoolingMaintenancePlan.class);

	private static final long serialVersionUID = -477403118271107737L;

	/**
	 * Visit frequencies wrap after this many months, e.g. 42 + 12 = 54 becomes 6.
	 */
	public static final int MAX_MONTHS_LIMIT = 48;

	public CoolingMaintenancePlan(QuotationModel quotationModel) {
		this.quotation = quotationModel;
	}

	@Override
	protected void doCalculate() {
		LOGGER.debug("*** START CALCULATION OF COOLING MAINTENANCE PLAN ***");
		// Parameters must be read first because getTotalVisitTime depends on them. Visits are
		// sorted before preparation because each visit is compared with its predecessor.
		getQuotationParameters();
		sortVisits();
		prepareVisits();
		calculatePlan();
		// Drops visits that were neither completed nor matched by calculatePlan. The second sort
		// then places the visits appended at the end into order.
		removeObsoleteVisits();
		sortVisits();
		calculated = true;
		LOGGER.debug("new visit's list size = {}", visits.size());
		LOGGER.debug("*** END CALCULATION OF COOLING MAINTENANCE PLAN ***");
	}

	@Override
	public void initVisits() {
		// Only runs while calculated is false, and doCalculate sets it to true.
		if (!calculated) {
			doCalculate();
		}
	}

	/**
	 * Gets quotation parameters using by calculations of maintenance plan.
	 */
	private void getQuotationParameters() {
		BigDecimal freqOfVisitsField = quotation.getParameterValue("Param Cooling frequency of visits");
		// Defaults to 12 months when the parameter is absent. intValue drops any fraction.
		frequencyOfVisits = freqOfVisitsField == null ? 12 : freqOfVisitsField.intValue();
		LOGGER.debug("Frequency of visits in months = {}", frequencyOfVisits);
		BigDecimal startCalculationField = quotation.getParameterValue("Param Cooling agreed first service type");
		// Defaults to the frequency of visits when the parameter is absent.
		currentVisitFrequency = startCalculationField == null ? frequencyOfVisits : startCalculationField.intValue();
		LOGGER.debug("Agreed first service type in months = {}", currentVisitFrequency);
		currentVisitDate = quotation.getAgreedFirstServiceDate();
		LOGGER.debug("Agreed first service date = {}", currentVisitDate);
	}

	/**
	 * Prepare visits: find last completed visit in list of visits, calculate all visits' time and set all visits to obsolete.
	 */
	private void prepareVisits() {
		lastCompletedVisit = null;
		int totalVisitTime = getTotalVisitTime();

		// prepare single visits one by one
		for (int i = 0; i < visits.size(); i++) {
			VisitModel visit = visits.get(i);
			visit.setObsolete(true);
			visit.setVisitTime(totalVisitTime);
			// if visit completed frequency is not set
			if (visit.getVisitCompletedFrequency() == null) {
				int difference = visit.getVisitType().getVisitFrequency();
				// if there is any previous visit
				if (i > 0) {
					// get previous visit
					VisitModel previousVisit = visits.get(i - 1);
					// if previous visit is greater than current visit (i.e. 12 in previous visit and 1 in current visit)
					if (previousVisit.getVisitType().getVisitFrequency() > visit.getVisitType().getVisitFrequency()) {
						// Visit frequencies wrap here at 12. Example: previous 12, current 1 gives
						// 12 + 1 - 12 = 1.
						difference = 12 + visit.getVisitType().getVisitFrequency() - previousVisit.getVisitType().getVisitFrequency();
					} else {
						difference = visit.getVisitType().getVisitFrequency() - previousVisit.getVisitType().getVisitFrequency();
					}
				}
				LOGGER.debug("difference = {}", difference);
				totalVisitTime += difference;
			} else {
				LOGGER.debug("visit completed frequency = {}", visit.getVisitCompletedFrequency());
				// A recorded completed frequency replaces the computed difference.
				totalVisitTime += visit.getVisitCompletedFrequency();
			}
		}

		for (Iterator<VisitModel> iterator = visits.iterator(); iterator.hasNext(); ) {
			VisitModel visit = iterator.next();
			if (visit.isVisitCompleted() != null && visit.isVisitCompleted()) {
				// leave visit if is completed
				LOGGER.debug("Found completed visit {}", visit);
				visit.setObsolete(false);
				// Because the list is sorted, this ends as the last completed visit in order.
				lastCompletedVisit = visit;
			} else {
				// remove visit if params is changed
				if (isParamsChanged()) {
					// Open visits are removed only when parameters changed. Otherwise they stay
					// marked obsolete and can be reused by calculatePlan.
					iterator.remove();
				}
			}
		}
		LOGGER.debug("Found {} visits in quotation", visits.size());
		LOGGER.debug("Last completed visit = {}", lastCompletedVisit);
	}

	/**
	 * Calculate visit plan.
	 */
	private void calculatePlan() {
		CoolingQuotation coolingQuotation = (CoolingQuotation) quotation;

		// A non-positive frequency returns early as well, because plusMonths would never move the
		// date past the contract end and the loop would not end.
		if (currentVisitDate == null || quotation.getContractEndDate() == null) {
			// missing input data
			return;
		} else if (frequencyOfVisits <= 0) {
			// frequency of visits is out of range
			return;
		}

		int totalVisitTime = getTotalVisitTime();

		if (lastCompletedVisit != null) {
			// set frequency as next after last completed visit
			totalVisitTime = lastCompletedVisit.getVisitTime() + frequencyOfVisits;
			currentVisitDate = lastCompletedVisit.getVisitDate().plusMonths(frequencyOfVisits);
			currentVisitFrequency = calculateVisitFrequency(lastCompletedVisit.getVisitType().getVisitFrequency());
		}

		LOGGER.debug("Result date of first service = {}", currentVisitDate);
		// The contract end date itself is included.
		while (currentVisitDate.compareTo(quotation.getContractEndDate()) <= 0) {
			boolean found = false;

			for (VisitModel visitModel : visits) {
				if (visitModel.isVisitCompleted() != null && visitModel.isVisitCompleted()) {
					// skip completed visit
					continue;
				}
				// Open visits are matched by accumulated visit time, not by date.
				if (visitModel.getVisitTime().equals(totalVisitTime)) {
					// found existing visit in quotation - visit will be synchronized
					LOGGER.debug("Found visit {}", visitModel);
					visitModel.setObsolete(false);
					visitModel.setVisitDate(currentVisitDate);
					visitModel.setVisitCompleted(false);
					visitModel.setVisitCompletedFrequency(frequencyOfVisits);
					VisitType curVisitType = getVisitType(currentVisitFrequency);
					visitModel.setVisitType(curVisitType);
					totalVisitTime += frequencyOfVisits;
					found = true;
					break;
				}
			}

			// if visit is not found - create new visit
			if (!found) {
				VisitModel newVisit = new VisitModel(coolingQuotation);
				newVisit.setVisitDate(currentVisitDate);
				newVisit.setVisitCompleted(false);
				VisitType curVisitType = getVisitType(currentVisitFrequency);
				newVisit.setVisitType(curVisitType);
				newVisit.setVisitTime(totalVisitTime);
				newVisit.setVisitCompletedFrequency(frequencyOfVisits);
				visits.add(newVisit);
				LOGGER.debug("New visit added: {}", newVisit);
				totalVisitTime += frequencyOfVisits;
			}

			currentVisitDate = currentVisitDate.plusMonths(frequencyOfVisits);
			currentVisitFrequency = calculateVisitFrequency(currentVisitFrequency);
		}
	}

	@Override
	public VisitType getVisitType(int frequency) {
		return fetchVisitType("System Cooling", frequency);
	}

	@Override
	public Integer calculateNextVisitFrequency(Integer currentVisitFrequency) {
		return calculateVisitFrequency(currentVisitFrequency);
	}

	/**
	 * Calculate new visitFrequency by adding frequency of visits to the current one. The result wraps around after {@link #MAX_MONTHS_LIMIT}.
	 *
	 * @param currentVisitFrequency current
	 * @return new visitFrequency.
	 */
	private Integer calculateVisitFrequency(Integer currentVisitFrequency) {
		Integer visitFrequency = currentVisitFrequency + frequencyOfVisits;
		if (visitFrequency > MAX_MONTHS_LIMIT) {
			visitFrequency -= MAX_MONTHS_LIMIT;
		}
		return visitFrequency;
	}

	/**
	 * Gets total time of all visits. When Running Hours field in quotation is set, returns its value to the plus Frequency Of Visits field. Otherwise, returns Current Visit Frequency.
	 *
	 * @return visits total time.
	 */
	@Override
	public int getTotalVisitTime() {
		// Example: running hours 100 with frequency 12 gives 112.
		return quotation.getRunningHours() != null ? quotation.getRunningHours() + frequencyOfVisits : currentVisitFrequency;
	}

	@Override
	public final String toString() {
		return "CoolingMaintenancePlan{" +
				"visits=" + visits +
				", frequencyOfVisits=" + frequencyOfVisits +
				", currentVisitDate=" + currentVisitDate +
				", currentVisitFrequency=" + currentVisitFrequency +
				", lastCompletedVisit=" + lastCompletedVisit +
				", calculated=" + calculated +
				", paramsChanged=" + paramsChanged +
				'}';
	}
}
