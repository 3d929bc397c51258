/*
 * Opens the backup wizard as a resizable, transparent 580 by 480 dialog over its owner stage. It
 * keeps the observable customer list it is given for the content loaded from the backup wizard
 * FXML.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.rest.model.user.CustomerRestModel;

import javafx.collections.ObservableList;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class BackupWizardDialog extends AbstractDialog {

	private static final Double DIALOG_WIDTH = 580.0d;

	private static final Double DIALOG_HEIGHT = 480.0d;

	private final ObservableList<CustomerRestModel> customerList;

	public BackupWizardDialog(Stage owner, final ObservableList<CustomerRestModel> customerList) {
		super(owner);
		// The observable list is kept by reference, so additions or removals by the caller, and
		// any listeners on it, stay shared with this dialog.
		this.customerList = customerList;
		setResizable(true);
	}

	public ObservableList<CustomerRestModel> getCustomerList() {
		return customerList;
	}

	@Override
	protected String getSceneFile() {
		return "fxml/main/backupWizard.fxml";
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
