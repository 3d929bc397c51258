/*
 * Gathers what the create-system dialog holds: the workspace controller, the parent workspace
 * control, an instance name and a template list. All four are set once in the constructor and
 * exposed through getters. The dialog opens at 880 by 460 from the createSystem FXML, with a
 * transparent style and resizing turned on.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.client.ui.controller.WorkspaceControl;
import com.bralador.asq.client.ui.controller.main.WorkspaceController;
import com.bralador.asq.database.entities.Template;

import java.util.List;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class CreateSystemDialog extends AbstractDialog {

	private final WorkspaceControl parentControl;
	/**
	 * Kept as given, so a null or empty name passes through to getSystemInstanceName unchanged.
	 */
	private final String systemInstanceName;
	private final List<Template> templates;
	private final WorkspaceController workspaceController;

	public CreateSystemDialog(Stage owner, WorkspaceController workspaceController, WorkspaceControl parentControl, final String systemInstanceName, final List<Template> templates) {
		super(owner);
		this.workspaceController = workspaceController;
		this.parentControl = parentControl;
		this.systemInstanceName = systemInstanceName;
		this.templates = templates;
		setResizable(true);
	}

	@Override
	protected String getSceneFile() {
		return "fxml/main/createSystem.fxml";
	}

	@Override
	protected final Double getDialogWidth() {
		return 880d;
	}

	@Override
	protected final Double getDialogHeight() {
		return 460d;
	}

	@Override
	protected final StageStyle getDialogStyle() {
		return StageStyle.TRANSPARENT;
	}

	public WorkspaceControl getParentControl() {
		return parentControl;
	}

	public String getSystemInstanceName() {
		return systemInstanceName;
	}

	public List<Template> getTemplates() {
		return templates;
	}

	public WorkspaceController getWorkspaceController() {
		return workspaceController;
	}

}
