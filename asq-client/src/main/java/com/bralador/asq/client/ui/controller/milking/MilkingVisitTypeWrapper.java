/*
 * Wraps a VisitType so its toString shows the visit frequency and name.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.VisitType;

public class MilkingVisitTypeWrapper {

    private final VisitType value;

    public MilkingVisitTypeWrapper(VisitType value) {
        this.value = value;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(20);
        // Needs both name and frequency, otherwise the text falls back to the type ID, e.g.
        // "VisitType ID=7".
        if (value.getName() != null && value.getVisitFrequency() != null) {
            // Below 1000 the frequency is converted first. From 1000 up it is printed raw, e.g.
            // frequency 2000 named N gives "2000 (N)".
            if (value.getVisitFrequency().intValue() < 1000) {
                sb.append(Utils.convertFrequencyMonthsToHours(value.getVisitFrequency().intValue()))
                        .append(" (")
                        .append(value.getName())
                        .append(')');
            } else {
                sb.append(value.getVisitFrequency())
                        .append(" (")
                        .append(value.getName())
                        .append(')');
            }
            return sb.toString();
        }
        return sb.append("VisitType ID=").append(value.getTypeId()).toString();
    }

    public VisitType getValue() {
        return value;
    }
}
