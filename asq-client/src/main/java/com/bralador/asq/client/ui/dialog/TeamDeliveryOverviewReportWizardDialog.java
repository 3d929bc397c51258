/*
 * Describes a resizable, transparent report wizard dialog whose scene comes from the team delivery
 * overview FXML and which passes a customer list to that scene through getCustomerList. Its
 * starting size is 700 by 600, and the size and style getters are final, so subclasses keep them.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.database.entities.Customer;

import javafx.collections.ObservableList;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class TeamDeliveryOverviewReportWizardDialog extends AbstractDialog {

    private static final Double DIALOG_WIDTH = 700.0;
    private static final Double DIALOG_HEIGHT = 600.0;

    /**
     * Stored by reference, so changes made elsewhere to the observable list are seen by whoever
     * reads it here.
     */
    private final ObservableList<Customer> customerList;

    public TeamDeliveryOverviewReportWizardDialog(Stage owner, final ObservableList<Customer> customerList) {
        super(owner);
        this.customerList = customerList;
        setResizable(true);
    }

    public ObservableList<Customer> getCustomerList() {
        return customerList;
    }

    @Override
    protected String getSceneFile() {
        return "fxml/report/teamDeliveryOverviewReportWizard.fxml";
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
