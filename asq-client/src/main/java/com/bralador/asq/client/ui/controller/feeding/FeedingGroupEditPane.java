/*
 * Feeding variant of the group edit pane. It makes a `FeedingSubsystemsTab` the initial active tab
 * and creates feeding-specific parts/consumables and service task tabs plus a general additional
 * articles tab. Each created tab receives the current read-only state.
 */
package com.bralador.asq.client.ui.controller.feeding;

import com.bralador.asq.client.ui.controller.CommonGroupEditPane;
import com.bralador.asq.client.ui.controller.GroupEditTabControl;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.articles.AdditionalArticlesTab;
import com.bralador.asq.client.ui.controller.sfc.FeedingPartsConsumablesTab;
import com.bralador.asq.client.ui.controller.sfc.FeedingServiceTasksTab;

public class FeedingGroupEditPane extends CommonGroupEditPane {

  public FeedingGroupEditPane(GroupsControl parentControl) {
    super(parentControl);

    // Assigned after the super constructor, replacing whatever subsystems tab it set, and made the
    // active tab.
    subsystemsTab = new FeedingSubsystemsTab(parentControl);
    activeTabControl = subsystemsTab;

  }

  @Override
  protected GroupEditTabControl createPartsConsumablesTab(GroupsControl parentControl) {
    partsConsumablesTab = new FeedingPartsConsumablesTab(parentControl);
    // Read-only is copied once as a value, so later changes are not pushed to the tab by this
    // code.
    partsConsumablesTab.setReadOnly(readOnly.getValue());
    return partsConsumablesTab;
  }

  @Override
  protected GroupEditTabControl createServiceTasksTab(GroupsControl parentControl) {
    serviceTasksTab = new FeedingServiceTasksTab(parentControl);
    serviceTasksTab.setReadOnly(readOnly.getValue());
    return serviceTasksTab;
  }

  @Override
  protected GroupEditTabControl createAdditionalArticlesTab(GroupsControl parentControl) {
    additionalArticlesTab = new AdditionalArticlesTab(parentControl);
    additionalArticlesTab.setReadOnly(readOnly.getValue());
    return additionalArticlesTab;
  }

}
