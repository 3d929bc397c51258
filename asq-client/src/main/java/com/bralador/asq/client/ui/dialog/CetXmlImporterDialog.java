/*
 * Holds a customer entity and a Runnable for the CET XML importer dialog, shown resizable with a
 * transparent stage style from the site FXML. Width and height are not overridden, so the size
 * comes from AbstractDialog.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.database.entities.Customer;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class CetXmlImporterDialog extends AbstractDialog {

	private final Customer customer;
	private final Runnable runnable;

	public CetXmlImporterDialog(Stage owner, final Customer customer, final Runnable runnable) {
		super(owner);
		this.customer = customer;
		this.runnable = runnable;
		setResizable(true);
	}

	@Override
	protected String getSceneFile() {
		return "fxml/site/cetXmlImporterDialog.fxml";
	}

	@Override
	protected final StageStyle getDialogStyle() {
		return StageStyle.TRANSPARENT;
	}

	public Customer getCustomer() {
		return customer;
	}

	public Runnable getRunnable() {
		return runnable;
	}

}
