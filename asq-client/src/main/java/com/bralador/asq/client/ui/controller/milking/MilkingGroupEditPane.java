/*
 * Assembles the milking group edit pane: the constructor creates the subsystems tab and makes it
 * active, and the overrides below supply milking versions of the parts-and-consumables and
 * service-tasks tabs plus the shared additional-articles tab.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ui.controller.CommonGroupEditPane;
import com.bralador.asq.client.ui.controller.GroupEditTabControl;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.articles.AdditionalArticlesTab;
import com.bralador.asq.client.ui.controller.sfc.MilkingPartsConsumablesTab;
import com.bralador.asq.client.ui.controller.sfc.MilkingServiceTasksTab;

public class MilkingGroupEditPane extends CommonGroupEditPane {

    public MilkingGroupEditPane(GroupsControl parentControl) {
        super(parentControl);
        subsystemsTab = new MilkingSubsystemsTab(parentControl);
        activeTabControl = subsystemsTab;
    }

    /**
     * Each factory stores the new tab in the inherited field before returning it, and applies the
     * read-only value only as it stands at creation.
     */
    @Override
    protected GroupEditTabControl createPartsConsumablesTab(GroupsControl parentControl) {
        partsConsumablesTab = new MilkingPartsConsumablesTab(parentControl);
        partsConsumablesTab.setReadOnly(readOnly.getValue());
        return partsConsumablesTab;
    }

    @Override
    protected GroupEditTabControl createServiceTasksTab(GroupsControl parentControl) {
        serviceTasksTab = new MilkingServiceTasksTab(parentControl);
        serviceTasksTab.setReadOnly(readOnly.getValue());
        return serviceTasksTab;
    }

    @Override
    protected GroupEditTabControl createAdditionalArticlesTab(GroupsControl parentControl) {
        // This tab uses the general additional articles class rather than a milking one.
        additionalArticlesTab = new AdditionalArticlesTab(parentControl);
        additionalArticlesTab.setReadOnly(readOnly.getValue());
        return additionalArticlesTab;
    }
}
