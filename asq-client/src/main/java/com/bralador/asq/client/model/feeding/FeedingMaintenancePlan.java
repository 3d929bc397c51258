package com.bralador.asq.client.model.feeding;

import com.bralador.asq.client.model.AbstractQuotationMaintenancePlan;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.database.entities.VisitType;

import java.math.BigDecimal;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the visit list of a feeding quotation in month steps, with visit types taken from "System
 * Feeding".
 */
public class FeedingMaintenancePlan extends AbstractQuotationMaintenancePlan {

	private static final Logger LOGGER = LoggerFactory.getLogger(FeedingMaintenancePlan.class);

	private static final long serialVersionUID = -2419179583172601725L;


	public FeedingMaintenancePlan(QuotationModel quotation) {
		this.quotation = quotation;
	}


	/**
	 * The order matters. Parameters feed getTotalVisitTime(). Visits must be sorted before
	 * prepareVisits() because visit times accumulate in list order. Obsolete visits can only be
	 * removed after calculatePlan() has marked the reused ones. New visits are appended, hence the
	 * final sort.
	 */
	@Override
	protected void doCalculate() {
		LOGGER.debug("*** START CALCULATION OF FEEDING MAINTENANCE PLAN ***");

		// set visit frequency, first visit date, first visit frequency
		getQuotationParameters();

		// sort visit list
		sortVisits();

		// set visit times and frequencies for visits, process completed visits
		prepareVisits();

		// processing all visits
		calculatePlan();

		// delete unused visits
		removeObsoleteVisits();

		// sort visits
		sortVisits();

		calculated = true;

		LOGGER.debug("new visit's list size = {}", visits.size());
		LOGGER.debug("*** END CALCULATION OF FEEDING MAINTENANCE PLAN ***");
	}


	/**
	 * Retrieves plan parameters for current {@link FeedingQuotation}
	 */
	private void getQuotationParameters() {
		BigDecimal freqOfVisitsField = quotation.getParameterValue("Param Frequency of visits in months");
		// When the parameter is missing, visits default to every 6 months, and the first service
		// type defaults to that frequency.
		frequencyOfVisits = (freqOfVisitsField == null) ? 6 : freqOfVisitsField.intValue();
		LOGGER.debug("Frequency of visits in months = {}", frequencyOfVisits);

		BigDecimal startCalculationField = quotation.getParameterValue("Param Agreed first service type");
		currentVisitFrequency = (startCalculationField == null) ? frequencyOfVisits : startCalculationField.intValue();
		LOGGER.debug("Agreed first service type in months = {}", currentVisitFrequency);

		currentVisitDate = quotation.getAgreedFirstServiceDate();
		LOGGER.debug("Agreed first service date = {}", currentVisitDate);
	}



	/**
	 * Set visit times and frequencies for visits, process completed visits
	 */
	private void prepareVisits() {
		lastCompletedVisit = null;
		int totalVisitTime = getTotalVisitTime();

		// set visit times and frequencies for all visits
		for (int index = 0; index < visits.size(); index++) {
			VisitModel visit = visits.get(index);
			// Every visit starts out obsolete; only completed visits and those reused by
			// calculatePlan() are kept.
			visit.setObsolete(true); // make visits 'obsolete'
			// A visit gets the running total before its own difference is added.
			visit.setVisitTime(totalVisitTime);
			// for not completed visits - set visit frequency
			if (visit.getVisitCompletedFrequency() == null) {
				int difference = visit.getVisitType().getVisitFrequency();
				// if not first visit in quotation
				if (index > 0) {
					VisitModel previousVisit = visits.get(index - 1);
					if (previousVisit.getVisitType().getVisitFrequency() > visit.getVisitType().getVisitFrequency()) {
						// current visit is next year
						difference = 12 + visit.getVisitType().getVisitFrequency() - previousVisit.getVisitType().getVisitFrequency();
					} else
						difference = visit.getVisitType().getVisitFrequency() - previousVisit.getVisitType().getVisitFrequency();
				}
				LOGGER.debug("difference = {}", difference);
				totalVisitTime += difference;
			} else {
				// for completed visit - set the agreed visit frequency
				LOGGER.debug("visit completed frequency = {}", visit.getVisitCompletedFrequency());
				totalVisitTime += visit.getVisitCompletedFrequency();
			}
		}

		// find the last completed visit
		Iterator<VisitModel> iterator = visits.iterator();
		while (iterator.hasNext()) {
			VisitModel visit = iterator.next();
			// completed visits are kept in the plan
			if (visit.isVisitCompleted() != null && visit.isVisitCompleted()) {
				LOGGER.debug("Found completed visit {}", visit);
				visit.setObsolete(false);
				lastCompletedVisit = visit;
			} else if (isParamsChanged()) {
				// if parameters of calculation changed lead to removing old visits
				iterator.remove();
			}
		}

		LOGGER.debug("Found {} visits in quotation", visits.size());
		LOGGER.debug("Last completed visit = {}", lastCompletedVisit);

	}


	private void calculatePlan() {
		FeedingQuotation feeding = (FeedingQuotation) quotation;
		// Nothing is planned without a first date, an end date and a positive frequency. A zero
		// frequency would never advance the date.
		if (currentVisitDate != null && quotation.getContractEndDate() != null && frequencyOfVisits > 0) {
			int totalVisitTime = getTotalVisitTime();
			// Planning resumes one frequency step after the last completed visit, in time, date
			// and type.
			if (lastCompletedVisit != null) {
				totalVisitTime = lastCompletedVisit.getVisitTime() + frequencyOfVisits;
				currentVisitDate = lastCompletedVisit.getVisitDate().plusMonths(frequencyOfVisits);
				currentVisitFrequency = calculateVisitFrequency(lastCompletedVisit.getVisitType().getVisitFrequency());
			}
			LOGGER.debug("Result date of first service = {}", currentVisitDate);

			// now process all visits
			while (currentVisitDate.compareTo(quotation.getContractEndDate()) <= 0) {
				boolean found = false;

				// try to find visit with existing visit time
				for (VisitModel visitModel : visits) {
					// An open visit with the same visit time is reused rather than a new visit
					// being created.
					if ((visitModel.isVisitCompleted() != null && visitModel.isVisitCompleted()) ||
							!visitModel.getVisitTime().equals(totalVisitTime))
						continue;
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

				// if visit not found - insert new visit in the list
				if (!found) {
					VisitModel newVisit = new VisitModel(feeding);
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
	}


	@Override
	public final void initVisits() {
		doCalculate();
	}


	/**
	 * Retrieves visit type according to current type of maintenance.
	 *
	 * @param frequency type of visit
	 * @return {@link VisitType} instance for current type of maintenance plan
	 */
	@Override
	public VisitType getVisitType(int frequency) {
		return fetchVisitType("System Feeding", frequency);
	}


	/**
	 * Calculates next visit type depending on current type.
	 *
	 * @param currentVisitFrequency type of current visit
	 */
	@Override
	public Integer calculateNextVisitFrequency(Integer currentVisitFrequency) {
		return calculateVisitFrequency(currentVisitFrequency);
	}


	private Integer calculateVisitFrequency(Integer currentVisitFrequency) {
		int visitFrequency = currentVisitFrequency + frequencyOfVisits;
		// Wraps into 1..12: 10 + 6 = 16 becomes 4, while 12 stays 12. Only one wrap is applied.
		if (visitFrequency > 12)
			visitFrequency -= 12;
		return visitFrequency;
	}


	@Override
	public int getTotalVisitTime() {
		// With running hours 24 and frequency 6 the start time is 30. Without running hours it is
		// the first visit frequency.
		return (quotation.getRunningHours() != null) ? quotation.getRunningHours() + frequencyOfVisits : currentVisitFrequency;
	}


	@Override
	public final String toString() {
		return "FeedingMaintenancePlan{" +
				"visits=" + visits +
				", frequencyOfVisits=" + frequencyOfVisits +
				", currentVisitDate=" + currentVisitDate +
				", currentVisitFrequency=" + currentVisitFrequency +
				", lastCompletedVisit=" + lastCompletedVisit +
				", calculated=" + calculated +
				", paramsChanged=" + paramsChanged +
				"}";
	}

}
