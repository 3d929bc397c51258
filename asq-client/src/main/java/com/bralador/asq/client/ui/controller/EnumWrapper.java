/*
 * Adapts two enumerations to one display type: each constructor keeps an Integer key and a
 * resource bundle key, and toString resolves that key in the system bundle fetched at
 * construction.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.model.enumeration.DecimalSeparatorValueEnum;
import com.bralador.asq.client.model.enumeration.InterestApplicationFrequencyEnum;

import java.util.ResourceBundle;

public class EnumWrapper {

    private final Integer key;
    private final String bundleKey;
    /**
     * Only the DecimalSeparatorValueEnum constructor sets this, so separator labels show in upper
     * case while interest frequency labels keep the bundle's casing.
     */
    private final boolean upperCase;
    private final ResourceBundle resourceBundle;

    public EnumWrapper(InterestApplicationFrequencyEnum value) {
        key = value.getFrequencyInMonths();
        bundleKey = value.getBundleKey();
        upperCase = false;
        this.resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
    }

    public EnumWrapper(DecimalSeparatorValueEnum value) {
        key = value.getKey();
        bundleKey = value.getBundleKey();
        upperCase = true;
        this.resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
    }

    @Override
    public String toString() {
        // Looked up on every call; a key missing from the bundle makes getString throw
        // MissingResourceException.
        String string = resourceBundle.getString(bundleKey);
        return upperCase ? string.toUpperCase() : string;
    }

    public Integer getKey() {
        return key;
    }

}
