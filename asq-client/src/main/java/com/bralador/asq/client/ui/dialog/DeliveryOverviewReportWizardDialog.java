/*
 * Opens the delivery overview report wizard as a resizable, transparent 580 by 480 dialog holding
 * an observable list of customer entities. The constructor stores the list by reference, and
 * getCustomerList returns it unchanged for the content loaded from the report FXML.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.database.entities.Customer;

import javafx.collections.ObservableList;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class DeliveryOverviewReportWizardDialog extends AbstractDialog {

	private static final Double DIALOG_WIDTH = 580.0d;
	private static final Double DIALOG_HEIGHT = 480.0d;
	private final ObservableList<Customer> customerList;

	public DeliveryOverviewReportWizardDialog(final Stage owner, final ObservableList<Customer> customerList) {
		super(owner);
		this.customerList = customerList;
		setResizable(true);
	}

	public ObservableList<Customer> getCustomerList() {
		return customerList;
	}

	@Override
	protected String getSceneFile() {
		return "fxml/report/deliveryOverviewReportWizard.fxml";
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
