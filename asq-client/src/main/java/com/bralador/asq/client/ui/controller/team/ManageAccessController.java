/*
 * Backs the dialog that hands a customer to a different owner. beforeShow takes the customer from
 * the ManageAccessDialog and loads every team user through DatabaseExecutor, locking the executor
 * until the results have been handed to the user section. On cancel, the user is asked to confirm
 * only if something changed. On save, the dialog simply closes when offline or unchanged. If the
 * chosen owner differs from the current one and the user confirms, a ChangeCustomerOwnerTask runs
 * on its own thread; while it runs the buttons are disabled and a spinner is shown.
 */
package com.bralador.asq.client.ui.controller.team;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.AsqDialog;
import com.bralador.asq.client.ui.dialog.ManageAccessDialog;
import com.bralador.asq.client.ui.task.ChangeCustomerOwnerTask;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadTeamUsersTask;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.TeamUser;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressIndicator;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ManageAccessController extends AbstractController {

    /**
     * One list is reused for the life of the dialog: each load clears it and refills it inside the
     * success handler.
     */
    private final List<TeamUser> users = new ArrayList<>();

    /**
     * Set only in beforeShow; the save path and the owner-change task both read it.
     */
    private Customer customer;

    @FXML
    private Button btnSave;

    @FXML
    private Button btnCancel;

    @FXML
    private TeamUserSection teamUserSection;

    @FXML
    private ProgressIndicator progressIndicator;

    private ApplicationService applicationService;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        applicationService = ApplicationContext.getBean(ApplicationService.class);

        // Hidden until an owner change starts.
        progressIndicator.setVisible(false);
    }

    @Override
    public void beforeShow() {
        // The cast requires this controller's stage to be a ManageAccessDialog, and it must
        // succeed before save can work, because customer comes only from here.
        customer = ((ManageAccessDialog) getStage()).getCustomer();
        
        loadTeamUsers();
    }

    private void loadTeamUsers() {
        log.debug("loadTeamUsers");

        LoadTeamUsersTask loadTeamUsersTask = new LoadTeamUsersTask();
        // Asks for all users rather than a filtered subset.
        loadTeamUsersTask.setAllUsersCriteria(true);
        EventHandler<WorkerStateEvent> successEventHandler = (WorkerStateEvent event) -> {
            List<TeamUser> resultList = loadTeamUsersTask.getValue();
            log.debug("{} team member(s) found", resultList.size());
            // The list update, the section refresh and the unlock all run together inside
            // PlatformHelper.run, so the executor stays locked until the section has its users.
            PlatformHelper.run(() -> {
                users.clear();
                users.addAll(resultList);
                teamUserSection.setUsers(users, customer);

                DatabaseExecutor.getInstance().unlockExecutor();
            });
        };
        DatabaseExecutor.getInstance().submitDbTask(loadTeamUsersTask, successEventHandler);
        // The lock is taken after the task is queued and before execution starts; the only release
        // in this class is in the success handler above.
        DatabaseExecutor.getInstance().lockExecutor();
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    @Override
    public void afterShow() {
        // Focus goes to Save once the dialog is visible.
        btnSave.requestFocus();
    }

    @FXML
    protected void handleCancelAction(ActionEvent event) {
        // Closing with unsaved changes needs confirmation; with no changes the dialog closes at
        // once.
        if (teamUserSection.isChanged()) {
            if (applicationService.showConfirmDialog(resourceBundle.getString("ManageAccessController.confirm.cancelChanges"))) {
                getStage().close();
            }
        } else {
            getStage().close();
        }
    }

    @FXML
    protected void handleSaveAction() {
        // Offline or unchanged, the dialog closes and no owner change is attempted.
        if (!applicationService.checkOnline() || !teamUserSection.isChanged()) {
            getStage().close(); // Close manage access dialog without changing owner.
        } else {
            final TeamUser candidate = teamUserSection.getOwnerRow().getUser();
            // User ids are compared; if the chosen owner is already the owner, nothing happens and
            // the dialog stays open.
            if (!customer.getUserId().equals(candidate.getUserId())) {
                // The customer name and the candidate's username fill arguments 0 and 1 of the
                // localized confirmation text.
                String message = MessageFormat.format(
                        resourceBundle.getString("ManageAccessController.confirm.message"), customer.getCustomerName(),
                        candidate.getUsername());
                if (applicationService.showConfirmDialogWithCustomOK(message,
                        resourceBundle.getString("common.confirm.btn"))) {
                    changeCustomerOwner(candidate);
                }
            }
        }
    }

    private void changeCustomerOwner(TeamUser newOwner) {
        log.debug("changeCustomerOwner({}, {})", customer.getUserId(), newOwner.getUserId());

        // The spinner shows and both buttons are disabled, so neither a second save nor a cancel
        // can start while the task runs.
        progressIndicator.setProgress(ProgressIndicator.INDETERMINATE_PROGRESS);
        progressIndicator.setVisible(true);
        btnSave.setDisable(true);
        btnCancel.setDisable(true);

        ChangeCustomerOwnerTask task = new ChangeCustomerOwnerTask(
                "ChangeCustomerOwnerTask", resourceBundle) {
            @Override
            protected void handleSuccess() {
                PlatformHelper.run(() -> {
                    applicationService.getMainSceneController().clearAllWorkspacePaneCaptions(customer);
                });
                    getStage().close();
                Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
            }

            @Override
            protected void finalizeTask() {
                progressIndicator.setVisible(false);
                btnSave.setDisable(false);
                btnCancel.setDisable(false);
            }
        };
        // The task gets both the customer and the new owner before it starts.
        task.setCriteria(customer, newOwner);
        // Runs on a separate plain thread, not through DatabaseExecutor.
        new Thread(task).start();
    }
}
