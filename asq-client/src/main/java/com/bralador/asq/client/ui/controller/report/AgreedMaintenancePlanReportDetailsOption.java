/*
 * Pairs an enum key with a display label. Lombok's @Getter generates getKey and getValue. Only the
 * label is shown to the user.
 */
package com.bralador.asq.client.ui.controller.report;

import com.bralador.asq.client.model.enumeration.AgreedMaintenancePlanReportDetailsOptionEnum;
import lombok.Getter;

/**
 * Combo entry for the agreed maintenance plan report detail choice. The key drives the report, while toString supplies the
 * translated label the combo shows.
 */
@Getter
public class AgreedMaintenancePlanReportDetailsOption {

    private final AgreedMaintenancePlanReportDetailsOptionEnum key;
    /**
     * Given by the caller; the label shown for this entry.
     */
    private final String value;

    public AgreedMaintenancePlanReportDetailsOption(AgreedMaintenancePlanReportDetailsOptionEnum key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        // A combo box shows this text without needing a StringConverter.
        return value;
    }
}
