/*
 * Pairs a contract filter enum key with its label. Lombok's @Getter provides getKey and getValue,
 * and neither field changes after construction.
 */
package com.bralador.asq.client.ui.controller.report;

import com.bralador.asq.client.model.enumeration.DeliveryOverviewReportContractOptionEnum;
import lombok.Getter;

/**
 * Combo entry for the delivery overview contract filter. The key drives the report, while toString supplies the
 * translated label the combo shows.
 */
@Getter
public class DeliveryOverviewReportContractOption {

    private final DeliveryOverviewReportContractOptionEnum key;
    /**
     * Given by the caller at construction.
     */
    private final String value;

    public DeliveryOverviewReportContractOption(DeliveryOverviewReportContractOptionEnum key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        // Returning the label lets the combo box display the entry without a converter.
        return value;
    }
}
