/*
 * Decides, for a feeding service frequency item, whether the requested service interval overrides
 * or conflicts with the system interval. Both checks convert the two interval/unit pairs into days
 * before comparing.
 */
package com.bralador.asq.client.model.feeding;

import com.bralador.asq.client.model.AbstractSfcModel;
import com.bralador.asq.client.model.FrequencyUnits;

public class FeedingSfc extends AbstractSfcModel {

	/** Serialization UID */
	private static final long serialVersionUID = 5900738334907381594L;

	@Override
	public Boolean isIntervalOverridden() {
		// Without both a requested interval and a unit there is nothing to override.
		if (requestedServiceInterval == null || requestedFrequencyUnit == null) {
			return false;
		}

		switch (requestedServiceInterval) {
		// The sentinel -1 counts as overridden and as a problem, while 0 counts as neither.
		case -1:
			return true;
		case 0:
			return false;
		default:
			final FrequencyUnits instance = FrequencyUnits.getInstance();
			final int requestedVisitDays = instance.getIntervalDays(requestedServiceInterval, requestedFrequencyUnit);
			final int systemVisitDays = instance.getIntervalDays(frequency, frequencyUnit);
			// Any difference in days counts, so a shorter request overrides as well as a longer
			// one.
			return requestedVisitDays != systemVisitDays;
		}
	}

	@Override
	public Boolean hasProblems() {
		// Only the interval is checked for null here, so the requested unit reaches
		// getIntervalDays as it is.
		if (requestedServiceInterval == null) {
			return false;
		}

		switch (requestedServiceInterval) {
		case -1:
			return true;
		case 0:
			return false;
		default:
			final FrequencyUnits instance = FrequencyUnits.getInstance();
			final int requestedVisitDays = instance.getIntervalDays(requestedServiceInterval, requestedFrequencyUnit);
			final int systemVisitDays = instance.getIntervalDays(frequency, frequencyUnit);
			// Only a request longer than the system interval is a problem; for example, 180
			// requested days against 90 system days gives true.
			return requestedVisitDays > systemVisitDays;
		}
	}

}
