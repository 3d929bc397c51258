package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.ui.UiConst;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.milking.UdderHygieneEditPane;

/**
 * The shared udder hygiene edit pane, loaded from the VMS scene file.
 */
public class VmsUdderHygieneEditPane extends UdderHygieneEditPane {

    public VmsUdderHygieneEditPane(GroupsControl parentControl) {
        super(parentControl, "fxml/milking/vms/udderHygieneEditPane.fxml");
    }

    /**
     * The teat dip tab of a VMS quotation is the VMS one, which counts the VMS units and their
     * milkings a day instead of milking sessions.
     */
    @Override
    protected void initializeTabs(GroupsControl parentControl) {
        udderHygieneTeatdipTab = new VmsUdderHygieneTeatdipsTab(parentControl, UiConst.VMS_UDDER_HYGIENE_TEADTIPS_TAB_SCENE);
        udderHygieneTeatdipTab.setGroup(group);
        udderHygieneTeatdipTab.setReadOnly(readOnly.getValue());
        contentsPane.getChildren().add(udderHygieneTeatdipTab.getNode());
        activeTabControl = udderHygieneTeatdipTab;
    }
}
