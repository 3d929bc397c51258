/*
 * Shows a progress window for backup and restore work, choosing its FXML by an integer operation
 * code. The short constructor leaves the customer and backup lists empty. The long one copies the
 * given lists into the window's own lists, so later caller edits do not reach them. The size is
 * fixed at 510 by 310.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.rest.model.user.CustomerRestModel;

import java.util.ArrayList;
import java.util.List;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class BackupProgressWindow extends AbstractDialog {

	public static final int OPERATION_BACKUP_DATA = 1;

	public static final int OPERATION_RESTORE_DATA = 2;

	public static final int OPERATION_BACKUP_AUTO = 3;

	private final int operation;

	/**
	 * Initialised empty and never replaced, so getCustomers never returns null, even when null is
	 * passed to the constructor.
	 */
	private final List<CustomerRestModel> customers = new ArrayList<>();

	private final List<Integer> backups = new ArrayList<>();

	public BackupProgressWindow(final Stage owner, final int operation) {
		super(owner);
		this.operation = operation;
	}

	public BackupProgressWindow(final Stage owner, final int operation, final List<CustomerRestModel> customers, final List<Integer> backups) {
		super(owner);
		this.operation = operation;
		if (customers != null) {
			this.customers.clear();
			this.customers.addAll(customers);
		}
		if (backups != null) {
			this.backups.clear();
			this.backups.addAll(backups);
		}
	}

	public int getOperation() {
		return operation;
	}

	public List<CustomerRestModel> getCustomers() {
		return customers;
	}

	public List<Integer> getBackups() {
		return backups;
	}
	
	@Override
	protected String getSceneFile() {
		String sceneFile = null;
		switch (operation) {
		case OPERATION_BACKUP_DATA:
		case OPERATION_BACKUP_AUTO:
			sceneFile = "fxml/main/backup.fxml";
			break;
		case OPERATION_RESTORE_DATA:
			sceneFile = "fxml/main/restore.fxml";
			break;
		// Any code other than the three constants, for example 0, falls back to the backup scene.
		default:
			sceneFile = "fxml/main/backup.fxml";
			break;
		}
		return sceneFile;
	}
	
	@Override
	protected StageStyle getDialogStyle() {
		return StageStyle.TRANSPARENT;
	}


	@Override
	protected final Double getDialogWidth() {
		return 510.0d;
	}

	@Override
	protected final Double getDialogHeight() {
		return 310.0d;
	}
	
	
}
