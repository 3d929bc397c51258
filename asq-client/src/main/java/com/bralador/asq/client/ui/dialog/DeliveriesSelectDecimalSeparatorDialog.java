/*
 * Opens the decimal separator dialog for deliveries, keeping the quotation model it was opened for
 * and loading content from the report FXML. It is resizable and transparent. With no width or
 * height overrides, its size comes from AbstractDialog.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.model.AbstractQuotationModel;
import com.bralador.asq.client.ui.AbstractDialog;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class DeliveriesSelectDecimalSeparatorDialog extends AbstractDialog {
	
	private final AbstractQuotationModel parentQuotation;

	public DeliveriesSelectDecimalSeparatorDialog(Stage owner, final AbstractQuotationModel parentQuotation) {
		super(owner);
		this.parentQuotation = parentQuotation;
		setResizable(true);
	}

	@Override
	protected String getSceneFile() {
		return "fxml/report/deliveriesSelectDecimalSeparatorDialog.fxml";
	}

	@Override
	protected final StageStyle getDialogStyle() {
		return StageStyle.TRANSPARENT;
	}

	public AbstractQuotationModel getParentQuotation() {
		return parentQuotation;
	}

}
