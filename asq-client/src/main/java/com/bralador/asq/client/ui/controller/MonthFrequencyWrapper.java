/*
 * Shows a BigDecimal month interval as localized text built from the system resource bundle.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ResourceBundle;

public class MonthFrequencyWrapper extends BigDecimalWrapper {

    private final ResourceBundle resourceBundle;

    public MonthFrequencyWrapper(BigDecimal value) {
        super(value);
        // The bundle is fetched once per wrapper, in the constructor.
        this.resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
    }

    @Override
    public String toString() {
        String result;
        // A value such as 3 gives the every label, the converted number and the months label
        // joined by single spaces; a null value gives the not-defined label instead.
        if(super.getValue() != null) {
            result = resourceBundle.getString("milkingEditPane.label.every") + " " + StringUtils.convertBigDecimal(super.getValue()) + " " + resourceBundle.getString("feedingEditPane.label.months");
        } else {
            result = resourceBundle.getString("milkingEditPane.label.notDefined");
        }

        return result;
    }
}
