/*
 * Group editing pane for cooling quotations: the constructor swaps in a cooling subsystems tab and
 * makes it the active tab, and the factory overrides build the cooling parts-and-consumables tab,
 * the cooling service-tasks tab and the shared additional-articles tab. Each created tab is stored
 * in the matching field and also returned.
 */
package com.bralador.asq.client.ui.controller.cooling;

import com.bralador.asq.client.ui.controller.CommonGroupEditPane;
import com.bralador.asq.client.ui.controller.GroupEditTabControl;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.articles.AdditionalArticlesTab;
import com.bralador.asq.client.ui.controller.sfc.CoolingPartsConsumablesTab;
import com.bralador.asq.client.ui.controller.sfc.CoolingServiceTasksTab;

public class CoolingGroupEditPane extends CommonGroupEditPane {
    /**
     *
     * @param parentControl GroupsControl
     */
    public CoolingGroupEditPane(GroupsControl parentControl) {
        super(parentControl);
        // Runs after the super constructor, replacing whatever subsystems tab it set, so the
        // cooling version is used and shown first.
        subsystemsTab = new CoolingSubsystemsTab(parentControl);
        activeTabControl = subsystemsTab;
    }


    @Override
    protected GroupEditTabControl createPartsConsumablesTab(GroupsControl parentControl) {
        partsConsumablesTab = new CoolingPartsConsumablesTab(parentControl);
        // The read-only flag is copied once at creation rather than bound, so this tab does not
        // follow later readOnly changes by itself.
        partsConsumablesTab.setReadOnly(readOnly.getValue());

        return partsConsumablesTab;
    }

    @Override
    protected GroupEditTabControl createServiceTasksTab(GroupsControl parentControl) {
        serviceTasksTab = new CoolingServiceTasksTab(parentControl);
        // Same one-time read-only copy as for the parts tab.
        serviceTasksTab.setReadOnly(readOnly.getValue());

        return serviceTasksTab;
    }

    @Override
    protected GroupEditTabControl createAdditionalArticlesTab(GroupsControl parentControl) {
        additionalArticlesTab = new AdditionalArticlesTab(parentControl);
        // The additional-articles tab is the shared type, not a cooling subclass; it gets the same
        // one-time read-only copy.
        additionalArticlesTab.setReadOnly(readOnly.getValue());

        return additionalArticlesTab;
    }

}
