/*
 * Resizable, transparent-style dialog for grouping the systems of a quotation, with its layout
 * from the grouping FXML. Its size is 580 by 480, taken from class constants. It keeps the
 * QuotationModel and the WorkspaceController it was given and exposes both, so the scene's code
 * can work on the quotation and reach the workspace.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.client.ui.controller.main.WorkspaceController;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class QuotationSystemGroupDialog extends AbstractDialog {

    private static final Double DIALOG_WIDTH = 580.0;
    private static final Double DIALOG_HEIGHT = 480.0;

    private final QuotationModel quotation;

    private final WorkspaceController workspaceController;

    /**
     * Takes the workspace controller before the quotation, the reverse of the field order.
     */
    public QuotationSystemGroupDialog(Stage owner, WorkspaceController workspaceController, QuotationModel quotation) {
        super(owner);
        this.quotation = quotation;
        this.workspaceController = workspaceController;
        setResizable(true);
    }

    public QuotationModel getQuotation() {
        return quotation;
    }

    public WorkspaceController getWorkspaceController() {
        return workspaceController;
    }

    @Override
    protected String getSceneFile() {
        return "fxml/quotation/grouping/quotationSystemGroupDialog.fxml";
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
