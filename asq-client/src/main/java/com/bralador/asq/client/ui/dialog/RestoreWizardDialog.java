/*
 * Resizable, transparent-style wizard, sized 580 by 480 and loaded from restoreWizard.fxml, that
 * presents a list of CustomerRestModel backup entries.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.rest.model.user.CustomerRestModel;

import javafx.collections.ObservableList;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class RestoreWizardDialog extends AbstractDialog {

    private static final Double DIALOG_WIDTH = 580.0;
    private static final Double DIALOG_HEIGHT = 480.0;

    /**
     * An ObservableList kept by reference, so listeners registered on it see entries the caller
     * adds or removes after the dialog opens.
     */
    private final ObservableList<CustomerRestModel> backupList;

    public RestoreWizardDialog(Stage owner, ObservableList<CustomerRestModel> backupList) {
        super(owner);
        this.backupList = backupList;
        setResizable(true);
    }

    public ObservableList<CustomerRestModel> getBackupList() {
        return backupList;
    }

    @Override
    protected String getSceneFile() {
        return "fxml/main/restoreWizard.fxml";
    }

    @Override
    protected final Double getDialogWidth() {
        return DIALOG_WIDTH;
    }

    @Override
    protected final Double getDialogHeight() {
        return DIALOG_HEIGHT;
    }

    @Override
    protected final StageStyle getDialogStyle() {
        return StageStyle.TRANSPARENT;
    }
}
