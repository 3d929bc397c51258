/*
 * Wraps an installation type for display. It keeps the numeric type for lookups, while toString
 * returns the text stored under its bundle key in the system resource bundle;
 * ResourceBundle.getString throws MissingResourceException when that key is absent.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.model.enumeration.InstallationTypeEnum;

import java.util.ResourceBundle;

public class InstallationTypeEnumWrapper {
    private final ResourceBundle resourceBundle;

    private final Integer type;

    private final String bundleKey;

    public InstallationTypeEnumWrapper(InstallationTypeEnum value) {

        super();

        this.type = value.getType();

        this.bundleKey = value.getBundleKey();

        this.resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
    }

    @Override
    public String toString() {
        return resourceBundle.getString(bundleKey);
    }

    public Integer getType() {
        return type;
    }

}
