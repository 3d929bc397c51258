/*
 * Milking variant of ServiceProtocolDialog: it keeps the parent's full-screen sizing, visit and
 * read-only flag, and only supplies the milking protocol FXML.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.model.VisitModel;

import javafx.stage.Stage;

public class MilkingServiceProtocolDialog extends ServiceProtocolDialog {

    public MilkingServiceProtocolDialog(Stage owner, VisitModel visit, Boolean readOnly) {
        super(owner, visit, readOnly);
    }

    @Override
    protected String getSceneFile() {
        return "fxml/milking/serviceProtocolPane.fxml";
    }

}
