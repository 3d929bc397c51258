/*
 * Passes the visit and read-only flag to ServiceProtocolDialog unchanged and only swaps the scene
 * for the VMS service protocol FXML.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.model.VisitModel;

import javafx.stage.Stage;

public class VmsServiceProtocolDialog extends ServiceProtocolDialog {

    public VmsServiceProtocolDialog(Stage owner, VisitModel visit, Boolean readOnly) {
        super(owner, visit, readOnly);
    }

    @Override
    protected String getSceneFile() {
        return "fxml/milking/vms/vmsServiceProtocolPane.fxml";
    }
}
