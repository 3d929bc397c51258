/*
 * Sets up the group edit pane for VMS groups by hiding the additional-articles button and
 * supplying VMS-specific summary, parts-and-consumables and service-tasks tabs, with the summary
 * tab active first.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.ui.controller.CommonGroupEditPane;
import com.bralador.asq.client.ui.controller.GroupEditTabControl;
import com.bralador.asq.client.ui.controller.GroupsControl;

public class VmsGroupEditPane extends CommonGroupEditPane {

    public VmsGroupEditPane(GroupsControl parentControl) {

        super(parentControl);

        btnAdditionalArticles.setVisible(false);

        subsystemsTab = new VmsSummaryTab(parentControl, this);
        activeTabControl = subsystemsTab;
    }

    @Override
    protected GroupEditTabControl createPartsConsumablesTab(GroupsControl parentControl) {
        partsConsumablesTab = new VmsPartsConsumablesTab(parentControl);
        // Each new tab takes the pane's read-only value at creation time; it is copied, not bound.
        partsConsumablesTab.setReadOnly(readOnly.getValue());
        return partsConsumablesTab;
    }

    @Override
    protected GroupEditTabControl createServiceTasksTab(GroupsControl parentControl) {
        serviceTasksTab = new VmsServiceTasksTab(parentControl);
        serviceTasksTab.setReadOnly(readOnly.getValue());
        return serviceTasksTab;
    }
}
