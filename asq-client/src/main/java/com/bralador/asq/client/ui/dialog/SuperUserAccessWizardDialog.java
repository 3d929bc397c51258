/*
 * Resizable, transparent-style wizard with its layout from superUserAccessWizard.fxml. It takes no
 * data beyond its owner stage, so the scene works without any input from the caller.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.ui.AbstractDialog;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class SuperUserAccessWizardDialog extends AbstractDialog {

    private static final Double DIALOG_WIDTH = 800.0;
    private static final Double DIALOG_HEIGHT = 600.0;

    public SuperUserAccessWizardDialog(Stage owner) {
        super(owner);
        setResizable(true);
    }

    @Override
    protected String getSceneFile() {
        return "fxml/main/superUserAccessWizard.fxml";
    }

    @Override
    protected final StageStyle getDialogStyle() {
        return StageStyle.TRANSPARENT;
    }
}
