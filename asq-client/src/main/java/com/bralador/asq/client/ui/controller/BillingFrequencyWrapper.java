/*
 * Wraps a billing frequency code so that a list or combo box shows its localized name, with a "not
 * defined" label for null. The resource bundle is fetched once per wrapper, in the constructor,
 * and toString formats the code through Utils.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.util.Utils;

import java.util.ResourceBundle;

/**
 * Wrapper class supporting sort and display for an order frequency.
 *
 */
public class BillingFrequencyWrapper {

    /**
     * These are frequency codes, not month counts: BI_MONTHLY is code 3 but spans 2 months, and
     * QUAD_MONTHLY is code 6 with a 4-month span.
     */
    public static final int BILLING_FREQUENCY_ANNUALLY = 1;
    public static final int BILLING_FREQUENCY_MONTHLY = 2;
    public static final int BILLING_FREQUENCY_BI_MONTHLY = 3;
    public static final int BILLING_FREQUENCY_QUARTERLY = 4;
    public static final int BILLING_FREQUENCY_HALF_YEAR = 5;
    public static final int BILLING_FREQUENCY_QUAD_MONTHLY = 6;

    /**
     * The month spans for the multi-month frequencies are kept apart from the codes above and must
     * not be passed where a code is expected.
     */
    public static final int BILLING_FREQUENCY_BI_MONTHLY_MONTHS = 2;
    public static final int BILLING_FREQUENCY_QUARTERLY_MONTHS = 3;
    public static final int BILLING_FREQUENCY_HALF_YEAR_MONTHS = 6;
    public static final int BILLING_FREQUENCY_HALF_FOUR_MONTHS = 4;
    
    
    private final Integer frequency;
    private final ResourceBundle resourceBundle;

    public BillingFrequencyWrapper(Integer frequency) {
        this.frequency = frequency;
        this.resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
    }

    @Override
    public String toString() {
        // A null frequency skips Utils entirely and shows the bundle's not-defined label.
        return frequency != null
                ? Utils.getQuotationBillingFrequency(resourceBundle, frequency, false)
                : resourceBundle.getString("milkingEditPane.label.notDefined");
    }
    
    

    public Integer getFrequency() {
        return frequency;
    }
}
