/*
 * Decides whether a cooling service frequency's requested interval deviates from the recommended
 * one by converting both to days through FrequencyUnits. A requested value of -1 always counts, 0
 * never counts, and null counts as no request.
 */
package com.bralador.asq.client.model.cooling;

import com.bralador.asq.client.model.AbstractSfcModel;
import com.bralador.asq.client.model.FrequencyUnits;

public class CoolingSfc extends AbstractSfcModel {

    private static final long serialVersionUID = -126416496810362967L;

    /**
     * Reports a problem only when the requested interval is longer in days. For example, a
     * requested interval of 90 days against a recommended 60 returns true.
     */
    @Override
    public Boolean hasProblems() {
        if (requestedServiceInterval == null) {
            return false;
        }
        switch (requestedServiceInterval) {
            case -1:
                return true;
            case 0:
                return false;
            default:
                int requestedDays = FrequencyUnits.getInstance().getIntervalDays(requestedServiceInterval,
                        requestedFrequencyUnit);
                int recommendedDays = FrequencyUnits.getInstance().getIntervalDays(frequency, frequencyUnit);
                return requestedDays > recommendedDays;
        }
    }

    @Override
    public Boolean isIntervalOverridden() {
        if (requestedServiceInterval == null || requestedFrequencyUnit == null) {
            return false;
        }
        switch (requestedServiceInterval) {
            case -1:
                return true;
            case 0:
                return false;
            default:
                int requestedDays = FrequencyUnits.getInstance().getIntervalDays(requestedServiceInterval,
                        requestedFrequencyUnit);
                int recommendedDays = FrequencyUnits.getInstance().getIntervalDays(frequency, frequencyUnit);
                return requestedDays != recommendedDays;
        }
    }
}
