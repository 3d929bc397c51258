/*
 * Wraps a month number from 1 to 12 and shows its translated name. The resource bundle is fetched
 * when the object is built. toString maps the number to one of twelve bundle keys and looks that
 * key up in the stored bundle.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.internationalization.ResourceBundleHelper;

import java.util.ResourceBundle;

/**
 * A month of the year (1 to 12) shown by its translated name.
 */
public class MonthWrapper {

    /**
     * Ordered January to December, so month n sits at index n minus 1.
     */
    private static final String[] MONTH_NAMES = {"calculatorPane.label.January",
                                                 "calculatorPane.label.February",
                                                 "calculatorPane.label.March",
                                                 "calculatorPane.label.April",
                                                 "calculatorPane.label.May",
                                                 "calculatorPane.label.June",
                                                 "calculatorPane.label.July",
                                                 "calculatorPane.label.August",
                                                 "calculatorPane.label.September",
                                                 "calculatorPane.label.October",
                                                 "calculatorPane.label.November",
                                                 "calculatorPane.label.December"};

    /**
     * Boxed from the int constructor argument, so it is never null.
     */
    private final Integer value;
    private final ResourceBundle resourceBundle;

    public MonthWrapper(int value) {
        this.value = value;
        // The bundle is read once here. toString always uses the bundle obtained at construction.
        this.resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
    }

    public Integer getValue() {
        return value;
    }

    @Override
    public String toString() {
        // For example, value 3 reads index 2, the March key. A value outside 1 to 12 throws
        // ArrayIndexOutOfBoundsException.
        return resourceBundle.getString(MONTH_NAMES[value - 1]);
    }
}
