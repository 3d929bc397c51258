/*
 * Pairs an item filter enum key with its display text. Lombok's @Getter generates getKey and
 * getValue, and both fields are final.
 */
package com.bralador.asq.client.ui.controller.report;

import com.bralador.asq.client.model.enumeration.DeliveryOverviewReportItemOptionEnum;
import lombok.Getter;

/**
 * Combo entry for the delivery overview item filter. The key drives the report, while toString supplies the
 * translated label the combo shows.
 */
@Getter
public class DeliveryOverviewReportItemOption {

    private final DeliveryOverviewReportItemOptionEnum key;
    /**
     * Supplied by the caller.
     */
    private final String value;

    public DeliveryOverviewReportItemOption(DeliveryOverviewReportItemOptionEnum key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        // A combo box shows this label as is, with no converter needed.
        return value;
    }
}
