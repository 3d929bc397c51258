/*
 * Collects a component model name and a component name, taken from either a VMS instance or an
 * asset, for the Premium Support report's VMS rows.
 */
package com.bralador.asq.client.report.beans.milking.vms;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.VmsInstanceModel;

/**
 * Model for the VMS part of the Premium Support datasource.
 */
public class VmsPremiumSupportInstanceField {
    private String componentModel;
    private String componentName;

    public VmsPremiumSupportInstanceField(VmsInstanceModel vmsInstance) {
        // componentModel stays null when there is no component. componentName is copied as is and
        // may be null.
        if (vmsInstance.getComponent() != null)
            componentModel = vmsInstance.getComponent().getName();
        componentName = vmsInstance.getComponentName();
    }

    public VmsPremiumSupportInstanceField(AssetModel asset) {
        // Uses the same rules as the VMS instance constructor, applied to the asset's component.
        if (asset.getComponent() != null)
            componentModel = asset.getComponent().getName();
        componentName = asset.getComponentName();
    }

    public String getComponentModel() {
        return componentModel;
    }

    public void setComponentModel(String componentModel) {
        this.componentModel = componentModel;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }
}
