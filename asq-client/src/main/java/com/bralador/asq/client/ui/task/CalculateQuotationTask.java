/*
 * Runs a quotation calculation as a background task and reports the outcome to the user. The
 * caller sets quotationModelCriteria first. call asks it to calculateQuotation, then through
 * PlatformHelper.run calls finalizeTask and either handleSuccess or handleError, depending on
 * whether the CalculationResult found errors. Both error paths show the same localized dialog and
 * insert a level-3 notification whose details end with the quotation's full details.
 */
package com.bralador.asq.client.ui.task;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.CalculationResult;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.controller.main.MainSceneController;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.web.service.ServiceException;

import java.util.ResourceBundle;

public class CalculateQuotationTask extends AbstractTask<Boolean> {

  protected final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

  protected final transient ResourceBundle resourceBundle;

  protected transient QuotationModel quotationModelCriteria;

  public CalculateQuotationTask(String taskName, ResourceBundle resourceBundle) {
    super(taskName);

    this.resourceBundle = resourceBundle;
  }

  public void setQuotationModelCriteria(final QuotationModel quotationModelCriteria) {
    this.quotationModelCriteria = quotationModelCriteria;
  }

  @Override
  protected Boolean call() throws ServiceException {
    updateProgress(0, 1);

    // calculateQuotation returns true even when the CalculationResult has errors, so result stays
    // successful. Calculation errors reach the user through handleError rather than through the
    // task result.
    result.setSuccessful(calculateQuotation());

    updateProgress(1, 1);

    return result.isSuccessful();
  }

  private Boolean calculateQuotation() throws ServiceException {
    CalculationResult calculationResult = quotationModelCriteria.calculateQuotation();

    PlatformHelper.run(
        () -> {
          finalizeTask();

          // finalizeTask has already run by this point, so it precedes whichever outcome handler
          // is chosen.
          if (!calculationResult.isErrorsFound()) {
            handleSuccess();
          } else {
            handleError(calculationResult);
          }
        });

    return true;
  }

  protected void handleError(CalculationResult calculationResult) {

    applicationService.showErrorDialog(
        resourceBundle.getString("MilkingSystemPane.error.calculationQuotation"));

    // 100 is only the initial capacity, and the builder grows for any number of messages. Each
    // error message becomes its own "Exception: ..." line, so two messages give two lines before
    // the quotation details.
    final StringBuilder sb = new StringBuilder(100);

    sb.append("Cannot calculate quotation:\n");

    for (String errorMessage : calculationResult.getErrorMessages()) {
      sb.append("Exception: ").append(errorMessage).append('\n');
    }

    sb.append("Quotation details:\n").append(quotationModelCriteria.getFullDetails());

    MainSceneController.NotificationBuilder.createNotification()
        .withNotificationGroup(applicationService.createNotificationGroup())
        .withNotificationLevel(3)
        .withNotificationText(
            resourceBundle.getString("MilkingSystemPane.error.calculationQuotation"))
        .withNotificationDetails(sb.toString())
        .insert();
  }

  protected void handleSuccess() {}

  @Override
  protected void finalizeTask() {}

  /**
   * Reports a failure given as a single message string, so unlike handleError the details hold
   * just that message, followed by the quotation details.
   */
  @Override
  protected void handleException(String exceptionMessage) {

    applicationService.showErrorDialog(
        resourceBundle.getString("MilkingSystemPane.error.calculationQuotation"));

    final StringBuilder sb = new StringBuilder(1024);

    sb.append("Exception thrown while attempting to save quotation:\n")
        .append(exceptionMessage)
        .append("\nQuotation details:\n")
        .append(quotationModelCriteria.getFullDetails());

    MainSceneController.NotificationBuilder.createNotification()
        .withNotificationGroup(applicationService.createNotificationGroup())
        .withNotificationLevel(3)
        .withNotificationText(
            resourceBundle.getString("MilkingSystemPane.error.calculationQuotation"))
        .withNotificationDetails(sb.toString())
        .insert();
  }
}
