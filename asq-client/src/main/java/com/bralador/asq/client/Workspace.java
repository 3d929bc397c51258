/*
 * Holds the client's shared session state: the active customer, the currently selected workspace
 * control, a change timestamp, a read-only flag and a notification text. setSelectedControl keeps
 * at most one control marked as selected by deselecting the previous one before replacing it, and
 * initWorkspace uses it to clear the selection.
 */
package com.bralador.asq.client;

import com.bralador.asq.client.ui.controller.WorkspaceControl;
import com.bralador.asq.database.entities.Customer;

import java.util.Date;

public class Workspace {

	private Customer activeCustomer;
	private WorkspaceControl selectedControl;
	/**
	 * Set to the construction time and replaced only through setChanged.
	 */
	private Date changed;
	private Boolean readOnly = false;
	private String notification;

	public Workspace() {
		changed = new Date();
	}

	/**
	 * Goes through setSelectedControl so that any previously selected control is deselected before
	 * the field becomes null.
	 */
	public void initWorkspace() {
		setSelectedControl(null);
	}

	public Customer getActiveCustomer() {
		return activeCustomer;
	}

	public void setActiveCustomer(Customer activeCustomer) {
		this.activeCustomer = activeCustomer;
	}

	public Date getChanged() {
		return changed;
	}

	public void setChanged(Date changed) {
		this.changed = changed;
	}

	public WorkspaceControl getSelectedControl() {
		return selectedControl;
	}

	public String getNotification() {
		return notification;
	}

	public void setNotification(String notification) {
		this.notification = notification;
	}

	/**
	 * Selecting the control already held, by equals, returns early without deselecting it. This
	 * method never calls setSelected(true) on the new control, and a null argument simply clears
	 * the selection.
	 */
	public void setSelectedControl(WorkspaceControl selectedControl) {
		if (this.selectedControl != null) {
			if (this.selectedControl.equals(selectedControl)) {
				return;
			}
			this.selectedControl.setSelected(false);
		}
		this.selectedControl = selectedControl;
	}

	public Boolean isReadOnly() {
		return this.readOnly;
	}

	public void setReadOnly(Boolean readOnly) {
		this.readOnly = readOnly;
	}
}
