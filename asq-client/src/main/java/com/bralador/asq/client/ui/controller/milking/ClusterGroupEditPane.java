/*
 * Edit pane for a cluster group: the milking group edit pane plus a liner guide tab built on the
 * same parent control, with its button and text made visible.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ui.controller.GroupsControl;

/**
 * Create edit pane for Cluster Group
 *
 */
public class ClusterGroupEditPane extends MilkingGroupEditPane {

    public ClusterGroupEditPane(GroupsControl parentControl) {
        super(parentControl);
        linerGuideTab = new LinerGuideTab(parentControl);
    }

    @Override
    public void initializeButtonVisibility() {
        btnLinerGuide.setVisible(true);
        txtLinerGuide.setVisible(true);
    }

}
