/*
 * Contract for a node in the workspace tree: each control has a numeric type, a wrapped model
 * object, a parent and child controls, and a StackPane holding its children's nodes, plus expand
 * and selection state, layout height and lazy loading of children.
 */
package com.bralador.asq.client.ui.controller;

import java.util.List;

import javafx.scene.layout.StackPane;

public interface WorkspaceControl {
	Boolean isExpanded();
	void setExpanded(Boolean isExpanded);

	Boolean isSelected();
	void setSelected(Boolean isSelected);

	int getControlType();

	Object getObject();

	void setParentControl(WorkspaceControl parent);

	WorkspaceControl getParentControl();

	Boolean hasChildren();

	List<WorkspaceControl> getChildControls();

	void addChildSystemControl(WorkspaceControl child);

	void addChildSystemControl(WorkspaceControl child, int index);

	void removeChildControl(WorkspaceControl child);

	StackPane getContentsPane();

	public double getWorkspaceHeight();

	public int getQuotationLastPosition();

	public void loadChildren();

	boolean isChildrenLoaded();


}
