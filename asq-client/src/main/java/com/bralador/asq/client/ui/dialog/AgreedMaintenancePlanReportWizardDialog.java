/*
 * Carries the inputs for the agreed maintenance plan report wizard into a resizable, transparent
 * dialog of 580 by 400. The constructor stores the quotation list, the dialog mode and the
 * appendices flag as given. The getters hand these back to any code that reads the dialog
 * afterwards, and the scene is loaded from the report FXML path.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.enumeration.AgreedMaintenancePlanDialogModeEnum;
import com.bralador.asq.client.ui.AbstractDialog;

import java.util.List;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class AgreedMaintenancePlanReportWizardDialog extends AbstractDialog {

	private static final Double DIALOG_WIDTH = 580.0d;
	private static final Double DIALOG_HEIGHT = 400.0d;

	private final List<QuotationModel> quotations;
	private final AgreedMaintenancePlanDialogModeEnum dialogMode;
	private final Boolean appendicesContract;

	public AgreedMaintenancePlanReportWizardDialog(final Stage owner, final List<QuotationModel> quotations, final AgreedMaintenancePlanDialogModeEnum dialogMode, final Boolean appendicesContract) {
		super(owner);
		// The list reference is kept as passed, not copied, so later changes by the caller show
		// through getQuotations.
		this.quotations = quotations;
		this.dialogMode = dialogMode;
		this.appendicesContract = appendicesContract;
		setResizable(true);
	}

	public List<QuotationModel> getQuotations() {
		return quotations;
	}

	public AgreedMaintenancePlanDialogModeEnum getDialogMode() {
		return dialogMode;
	}
	
	public Boolean isAppendicesContract() {
		return appendicesContract;
	}

	@Override
	protected String getSceneFile() {
		return "fxml/report/agreedMaintenancePlanReportWizard.fxml";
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
