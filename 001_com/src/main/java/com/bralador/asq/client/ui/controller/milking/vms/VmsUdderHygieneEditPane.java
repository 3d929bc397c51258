package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.milking.UdderHygieneEditPane;

/**
 * The shared udder hygiene edit pane, loaded from the VMS scene file.
 */
public class VmsUdderHygieneEditPane extends UdderHygieneEditPane {

    public VmsUdderHygieneEditPane(GroupsControl parentControl) {
        super(parentControl, "fxml/milking/vms/udderHygieneEditPane.fxml");
    }
}
