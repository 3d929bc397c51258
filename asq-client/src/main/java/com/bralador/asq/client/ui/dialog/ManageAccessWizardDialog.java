/*
 * Resizable, transparent-style wizard over a list of customers. Its layout comes from
 * manageAccessWizardDialog.fxml, which lies at the fxml root rather than under fxml/main.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.database.entities.Customer;

import java.util.List;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class ManageAccessWizardDialog extends AbstractDialog {

    /**
     * 580 by 460, boxed as Double because the overridden size hooks return Double.
     */
    private static final Double DIALOG_WIDTH = 580.0;
    private static final Double DIALOG_HEIGHT = 460.0;

    /**
     * Stored by reference, so later changes the caller makes to the list show through
     * getCustomers.
     */
    private final List<Customer> customers;

    public ManageAccessWizardDialog(Stage owner, List<Customer> customers) {
        super(owner);
        this.customers = customers;
        setResizable(true);
    }

    public List<Customer> getCustomers() {
        return customers;
    }

    @Override
    protected String getSceneFile() {
        return "fxml/manageAccessWizardDialog.fxml";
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
