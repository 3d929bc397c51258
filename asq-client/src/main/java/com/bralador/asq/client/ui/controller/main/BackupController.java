package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.AsqDialog;
import com.bralador.asq.client.ui.dialog.BackupProgressWindow;
import com.bralador.asq.client.ui.task.SyncTask;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.web.service.DashboardSyncService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.rest.model.user.CustomerRestModel;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.Button;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * Drives the backup/restore progress window. Operations 1 and 3 both back up, 2 restores, and any
 * other value starts no task.
 */
@Slf4j
public class BackupController extends AbstractController {
	// Need access to properties
	@Setter
	private int operation;
	@Setter
	private List<CustomerRestModel> customers;
	@Setter
	private List<Integer> backups;
	private SyncTask task;
	@FXML
	private Button cancelBtn;

	/**
	 * Entry point after all the @FXML annotated members have been injected.
	 */
	@Override
	public void beforeShow() {
		// Propagate the bar processing parameters to local variables
		//
		setOperation(((BackupProgressWindow) getStage()).getOperation());
		// The customer list is used only by the backup path. The wizard passes it as the live
		// table selection.
		setCustomers(((BackupProgressWindow) getStage()).getCustomers());
		// The backup ids are used only by the restore path. The backup wizard passes null here for
		// operation 1.
		setBackups(((BackupProgressWindow) getStage()).getBackups());
	}

	/**
	 * Entry point after all the @FXML annotated members have been injected.
	 */
	@Override
	public void afterShow() {
		// Force wait cursor
		//
		getScene().setCursor(Cursor.WAIT);

		// Start processing in a background thread
		//
		if (operation == 1) { // Operation 1 - backup
			cancelBtn.setVisible(false);
			backupData();
		} else if (operation == 3) { // Operation 3 - backup
			cancelBtn.setVisible(false);
			backupData();
		} else if (operation == 2) { // Operation 2 - restore data
			cancelBtn.setVisible(false);
			restoreData();
		}
	}

	/**
	 * Start backing up data action.
	 */
	public void backupData() {
		// Backup of data from server
		//
		task = new SyncTask(getStage(), resourceBundle, "backup data",
				resourceBundle.getString("BackupController.error.backupData"),
				resourceBundle.getString("BackupController.error.backupData.text")) {
			@Override
			protected void proceedTask() {
				UserDataService service = ApplicationContext.getBean(UserDataService.class);
				try {
					// Collects transfer ids in customer order. An empty customer list sends an
					// empty id list to the server.
					List<Integer> transferIds = new ArrayList<>();
					for (CustomerRestModel customer : customers) {
						transferIds.add(customer.getTransferId());
					}
					// Backup selected customers
					//
					service.backupCustomers(result, transferIds);

					// Save latest backup timestamp if server operation went well
					//
					if (result.isSuccessful()) {
						// The timestamp is saved only when the server reported success. The
						// ServiceException branch marks the result unsuccessful, so it skips this.
						applicationService.saveLastBackupTimestamp();
						result.setNotification(resourceBundle.getString("BackupController.backupCompleted.text"));
					}
				} catch (ServiceException exc) {
					log.error(exc.getMessage(), exc);
					result.setSuccessful(false);
					result.setNotification(resourceBundle.getString("BackupController.error.backupData.text"));
					result.setNotificationDetails(exc.getMessage());
				}

				// Runs after success and failure alike, so the main scene refreshes either way. It
				// is handed to PlatformHelper rather than called directly from this background
				// task body.
				PlatformHelper.run(() -> applicationService.getMainSceneController().refreshAfterBackupData());
			}

			// Success and error both fire ON_CLOSE_ACTION at this stage, so the progress window
			// closes whatever the outcome.
			@Override
			protected void handleSuccess() {
				super.handleSuccess();

				// Terminate this controller's foster stage
				//
				PlatformHelper.run(() -> Event.fireEvent(BackupController.this.getStage(),
						new Event(AsqDialog.ON_CLOSE_ACTION)));
			}

			@Override
			protected void handleError() {
				super.handleError();

				// Terminate this controller's foster stage
				//
				PlatformHelper.run(() -> Event.fireEvent(BackupController.this.getStage(),
						new Event(AsqDialog.ON_CLOSE_ACTION)));
			}
		};

		// Start the task
		//
		task.startTask();
	}

	/**
	 * Start restore data action.
	 */
	public void restoreData() {
		// Restore data from server. Need to restore all selected customers
		//
		task = new SyncTask(getStage(), resourceBundle, "restoring data",
				resourceBundle.getString("BackupController.error.restoreData"),
				resourceBundle.getString("BackupController.error.restoreData.text")) {
			@Override
			protected void proceedTask() {
				UserDataService service = ApplicationContext.getBean(UserDataService.class);
				try {
					// Need to restore all selected customers
					//
					List<CustomerRestModel> restored = service.restoreCustomers(result, backups);
					// Restoring has two steps: fetch the customer models for the backup ids, then
					// restore each one. The loop stops at the first failing customer, and
					// customers restored before it stay restored.
					if (result.isSuccessful()) {
						for (CustomerRestModel customer : restored) {
							service.restoreCustomer(result, customer);
							if (!result.isSuccessful()) {
								break;
							}
						}
					}

					// Save latest backup timestamp if server operation went well
					//
					if (result.isSuccessful()) {
						// Reached only if every customer restored, since any failure leaves the
						// shared result unsuccessful.
						applicationService.saveLastBackupTimestamp();
						result.setNotification(resourceBundle.getString("BackupController.restoreCompleted.text"));

						// Need to reload dashboard data from repository
						//
						DashboardSyncService dashboardSyncService = ApplicationContext.getBean(DashboardSyncService.class);
						// The reloaded dashboard data travels back in the result and is set only
						// on success.
						result.setResult(dashboardSyncService.getDashboardData(result));
					}
				} catch (ServiceException exc) {
					log.error(exc.getMessage(), exc);
					result.setSuccessful(false);
					result.setNotification(resourceBundle.getString("BackupController.error.restoreData.text"));
					result.setNotificationDetails(exc.getMessage());
				}

				PlatformHelper.run(() -> applicationService.getMainSceneController().refreshAfterBackupData());
			}
		};

		// Start the task
		//
		task.startTask();
	}

	/**
	 * Attempt to cancel ongoing synchronization action.
	 * 
	 * @param event FX ActionEvent instance
	 */
	@FXML
	private void cancelAction(final ActionEvent event) {
		// Call task cancellation method
		//
		if (task != null) { // Null check anyway
			task.cancelTask(resourceBundle.getString("Synchronization.text.taskCancelledByUser"),
					resourceBundle.getString("Synchronization.text.taskCancelledByUser.details"),
					2, false);
		}
	}
}
