package com.bralador.asq.client.ui.task;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.controller.main.MainSceneController;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.TeamSyncService;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.TeamUser;

import java.util.List;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;

import lombok.Generated;

public class ChangeCustomersOwnerTask extends AbstractTask<Void> {

  protected final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
  protected final TeamSyncService teamSyncService = ApplicationContext.getBean(TeamSyncService.class);
  protected final transient ResourceBundle resourceBundle;

  protected transient List<Customer> customersCriteria;
  protected transient TeamUser newOwnerCriteria;
  protected transient EventHandler<Event> onCloseAction;

  public ChangeCustomersOwnerTask(String taskName, ResourceBundle resourceBundle) {
    super(taskName);

    this.resourceBundle = resourceBundle;
  }

  public void setCriteria(List<Customer> customersCriteria, TeamUser newOwnerCriteria) {
    this.customersCriteria = customersCriteria;
    this.newOwnerCriteria = newOwnerCriteria;
  }

  @Override
  protected Void call() throws ServiceException {
    updateProgress(0, 1);

    final TeamUser teamUser = UserSession.getInstance().getTeamUser();

    if (teamUser != null && !newOwnerCriteria.getUserId().equals(teamUser.getUserId())) {
      teamSyncService.changeCustomersOwner(
          result,
          customersCriteria,
          newOwnerCriteria);
    } else {
      result.setSuccessful(true);
    }

    PlatformHelper.run(
        () -> {
          finalizeTask();

          if (result.isSuccessful()) {
            // 28: synchronization type for a multiple customers owner change
            AsqDialogBuilder.createSynchronizeProgressWindow(
                    applicationService.getCurrentStage(),
                    28,
                    customersCriteria,
                    newOwnerCriteria.getUserId())
                .withTitle(
                    applicationService
                        .getResourceBundle()
                        .getString("SynchronizeProgressWindow.title"))
                .withOnCloseAction(onCloseAction)
                .show();

            handleSuccess();
          } else {
            handleError(result);
          }
        });

    updateProgress(1, 1);

    return null;
  }

  protected void handleError(ExecutionResult result) {
    applicationService.showErrorDialog(
        resourceBundle.getString("ManageAccessController.error.changeOwner"));

    final StringBuilder sb = new StringBuilder(100);
    sb.append("Cannot change owner:\n")
        .append(result.getNotification())
        .append("\nCustomers details:\n");

    customersCriteria.forEach(customer -> sb.append(customer).append("\n"));

    MainSceneController.NotificationBuilder.createNotification()
        .withNotificationGroup(applicationService.createNotificationGroup())
        .withNotificationLevel(3)
        .withNotificationText(resourceBundle.getString("ManageAccessController.error.changeOwner"))
        .withNotificationDetails(sb.toString())
        .insert();
  }

  protected void handleSuccess() {}

  @Override
  protected void finalizeTask() {}

  @Override
  protected void handleException(String exceptionMessage) {

    applicationService.showErrorDialog(
        resourceBundle.getString("ManageAccessController.error.changeOwner"));

    final StringBuilder sb = new StringBuilder(1024);
    sb.append("Exception thrown while attempting to change owner to the customer:\n")
        .append(exceptionMessage)
        .append("\nCustomers details:\n");

    customersCriteria.forEach(customer -> sb.append(customer).append("\n"));

    MainSceneController.NotificationBuilder.createNotification()
        .withNotificationGroup(applicationService.createNotificationGroup())
        .withNotificationLevel(3)
        .withNotificationText(resourceBundle.getString("ManageAccessController.error.changeOwner"))
        .withNotificationDetails(sb.toString())
        .insert();
  }

  @Generated
  public void setCustomersCriteria(List<Customer> customersCriteria) {
    this.customersCriteria = customersCriteria;
  }

  @Generated
  public void setNewOwnerCriteria(TeamUser newOwnerCriteria) {
    this.newOwnerCriteria = newOwnerCriteria;
  }

  @Generated
  public void setOnCloseAction(EventHandler<Event> onCloseAction) {
    this.onCloseAction = onCloseAction;
  }
}
