/*
 * Opens the appendices contract dialog at 490 by 460, resizable and transparent, holding a
 * quotation snapshot and the system pane it was opened from. Both are set once in the constructor
 * and only read back through getters. The content comes from the FXML path under the quotation
 * folder.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.client.ui.controller.AbstractSystemPane;

import java.util.List;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class AppendicesContractDialog extends AbstractDialog {
	
	private static final Double DIALOG_WIDTH = 490.0d;
	private static final Double DIALOG_HEIGHT = 460.0d;
	
	private final List<QuotationModel> snapshotQuotations;
	/**
	 * The wildcard type lets a pane of any model type be recorded here.
	 */
	private final AbstractSystemPane<?> parentPane;

	public AppendicesContractDialog(final Stage owner, AbstractSystemPane<?> parentPane, final List<QuotationModel> snapshotQuotations) {
		super(owner);
		this.parentPane = parentPane;
		this.snapshotQuotations = snapshotQuotations;
		setResizable(true);
	}
	
	public List<QuotationModel> getSnapshotQuotations() {
		return snapshotQuotations;
	}
	
	public AbstractSystemPane<?> getParentPane() {
		return parentPane;
	}


	@Override
	protected String getSceneFile() {
		return "fxml/quotation/appendicesContractDialog.fxml";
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
