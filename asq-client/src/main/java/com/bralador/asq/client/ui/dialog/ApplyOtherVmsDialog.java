/*
 * Builds the resizable, transparent 580 by 480 dialog loaded from the milking VMS
 * applyOtherVmsDialog FXML. The constructor records the VmsSummaryTab that opened it, the current
 * VmsInstanceModel and a list of instance models. The getters return exactly those references,
 * with no filtering or checking between the current instance and the list.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.client.ui.controller.milking.vms.VmsSummaryTab;

import java.util.List;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class ApplyOtherVmsDialog extends AbstractDialog {

	private static final Double DIALOG_WIDTH = 580.0d;
	private static final Double DIALOG_HEIGHT = 480.0d;

	private final VmsInstanceModel currentVmsInstanceModel;
	private final List<VmsInstanceModel> vmsInstanceModels;
	private final VmsSummaryTab parentPane;

	public ApplyOtherVmsDialog(final Stage owner, final VmsSummaryTab parentPane, final VmsInstanceModel currentVmsInstanceModel, final List<VmsInstanceModel> vmsInstanceModels) {
		super(owner);
		this.parentPane = parentPane;
		this.currentVmsInstanceModel = currentVmsInstanceModel;
		// The list is stored by reference, not copied, so edits the caller makes later are visible
		// through getVmsInstanceModels.
		this.vmsInstanceModels = vmsInstanceModels;
		setResizable(true);
	}

	public VmsInstanceModel getCurrentVmsInstanceModel() {
		return currentVmsInstanceModel;
	}

	public List<VmsInstanceModel> getVmsInstanceModels() {
		return vmsInstanceModels;
	}

	public VmsSummaryTab getParentPane() {
		return parentPane;
	}

	@Override
	protected String getSceneFile() {
		return "fxml/milking/vms/applyOtherVmsDialog.fxml";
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
