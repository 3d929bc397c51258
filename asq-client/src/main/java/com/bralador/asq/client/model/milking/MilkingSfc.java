/*
 * Decides whether a milking service-frequency entry has a problem by comparing the requested
 * service interval with the entry's frequency, and gives typed access to its asset's milking
 * quotation.
 */
package com.bralador.asq.client.model.milking;

import com.bralador.asq.client.model.AbstractSfcModel;
import com.bralador.asq.client.model.FrequencyUnits;
import com.bralador.asq.client.util.Utils;

public class MilkingSfc extends AbstractSfcModel {
	
	private static final long serialVersionUID = 8471338548835488479L;


	public MilkingSfc() {
		super();
	}
	
	@Override
	public Boolean hasProblems() {
		if (requestedServiceInterval == null) {
			return false;
		}
		
		// -1 flags a problem, while 0 or a missing unit does not; a monthly request is compared
		// with the frequency converted from hours to months, and any other unit with the raw
		// frequency.
		switch (requestedServiceInterval) {
		case -1:
			return true;
		case 0:
			return false;
		default:
			if (requestedFrequencyUnit == null) {
				return false;
			}
			if (requestedFrequencyUnit.equals(FrequencyUnits.getInstance().getMonthUnit())) {
				return requestedServiceInterval.compareTo(Utils.convertFrequencyHoursToMonths(frequency)) > 0;
			} else {
				return requestedServiceInterval > frequency;
			}
		}
	}
	
	public MilkingQuotation getQuotation() {
		if (asset != null)
			return (MilkingQuotation)asset.getQuotation();
		else return null;
	}

}
