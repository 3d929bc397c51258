/*
 * Resizable, transparent-style dialog around one Customer, with its layout from manageAccess.fxml.
 * Its size is a fixed 590 by 460 returned by the final size hooks.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.database.entities.Customer;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class ManageAccessDialog extends AbstractDialog {

    /**
     * Set once in the constructor and exposed through getCustomer.
     */
    private final Customer customer;

    public ManageAccessDialog(Stage owner, Customer customer) {
        super(owner);
        this.customer = customer;
        setResizable(true);
    }

    @Override
    protected String getSceneFile() {
        return "fxml/main/manageAccess.fxml";
    }

    @Override
    protected final Double getDialogWidth() {
        return 590.0;
    }

    @Override
    protected final Double getDialogHeight() {
        return 460.0;
    }

    @Override
    protected final StageStyle getDialogStyle() {
        return StageStyle.TRANSPARENT;
    }

    public Customer getCustomer() {
        return customer;
    }
}
