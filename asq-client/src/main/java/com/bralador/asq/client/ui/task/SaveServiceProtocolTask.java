/*
 * Saves a visit's service protocol as a background task and reports the outcome to the user.
 * call() brackets saveProtocol with progress updates and stores its flag in the shared result.
 * saveProtocol returns false at once when offline; otherwise it saves visitModelCriteria and hands
 * the follow-up to PlatformHelper.run. That follow-up runs finalizeTask, then either syncs the
 * stored quotation and calls handleSuccess, or reports the save errors through handleError.
 * setVisitModelCriteria must be called before the task runs, and handleSuccess and finalizeTask
 * are empty hooks for subclasses.
 */
package com.bralador.asq.client.ui.task;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.CalculationResult;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.ui.controller.main.MainSceneController;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Quotation;

import java.util.ResourceBundle;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SaveServiceProtocolTask extends AbstractTask<Boolean> {

    /**
     * Looked up once from ApplicationContext in the constructor; used for the online check and for
     * every error dialog and notification group.
     */
    protected final ApplicationService applicationService;

    protected final transient ResourceBundle resourceBundle;

    /**
     * Must be set through setVisitModelCriteria before the task runs, because saveProtocol calls
     * save() and getQuotation() on it and both error reports print its toString().
     */
    protected transient VisitModel visitModelCriteria;

    public SaveServiceProtocolTask(String taskName, ResourceBundle resourceBundle) {
        super(taskName);
        applicationService = ApplicationContext.getBean(ApplicationService.class);
        this.resourceBundle = resourceBundle;
    }

    public void setVisitModelCriteria(VisitModel visitModelCriteria) {
        this.visitModelCriteria = visitModelCriteria;
    }

    @Override
    protected Boolean call() throws ServiceException {
        // Progress has just two points, 0 of 1 before saving and 1 of 1 after, with no steps in
        // between.
        updateProgress(0, 1);
        // The flag is stored in result, inherited from AbstractTask, so anything that later reads
        // result sees the same value that call returns.
        result.setSuccessful(saveProtocol());
        updateProgress(1, 1);
        return result.isSuccessful();
    }

    private Boolean saveProtocol() throws ServiceException {
        // When offline the task reports false at once: nothing is saved and no dialog is shown
        // here.
        if (!applicationService.checkOnline()) return false;

        /* Save protocol */
        final CalculationResult saveResult = visitModelCriteria.save();

        /* Finish task */
        PlatformHelper.run(() -> {
            // saveProtocol returns true whatever saveResult holds, so save errors reach the user
            // only through handleError, not through the task's flag; finalizeTask runs first in
            // both branches.
            finalizeTask();

            if (!saveResult.isErrorsFound()) {
                final QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
                final LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);
                // The quotation is read back from storage by the id of the visit's quotation
                // before it is synced, rather than using the object held by the visit.
                Quotation quotation = quotationService.getStoredQuotation(visitModelCriteria.getQuotation().getId());

                try {
                    // The sync writes into the same result object; if it throws, the error is
                    // logged and shown in a dialog, but handleSuccess below still runs.
                    localDataSyncService.processQuotation(result, quotation);
                } catch (ServiceException exc) {
                    log.error(exc.getMessage(), exc);
                    applicationService.showErrorDialog(resourceBundle.getString("QuotationService.error.updateQuotation"));
                }

                handleSuccess();
            } else {
                handleError(saveResult);
            }
        });

        return true;
    }

    /**
     * Shows the generic save-error dialog, then inserts a level-3 notification whose details hold
     * one "Exception: " line per error message followed by the visit's toString. For messages a
     * and b the details read: the header line, "Exception: a", "Exception: b", "Visit details:",
     * and then the visit.
     */
    protected void handleError(CalculationResult calculationResult) {
        applicationService.showErrorDialog(resourceBundle.getString("VmsServiceProtocolController.error.savingProtocol"));
        StringBuilder sb = new StringBuilder(100);
        sb.append("Cannot save service visit protocol:\n");

        for (String errorMessage : calculationResult.getErrorMessages()) {
            sb.append("Exception: ").append(errorMessage).append('\n');
        }

        sb.append("Visit details:\n").append(visitModelCriteria.toString());

        MainSceneController.NotificationBuilder.createNotification()
                .withNotificationGroup(applicationService.createNotificationGroup())
                .withNotificationLevel(3)
                .withNotificationText(resourceBundle.getString("VmsServiceProtocolController.error.savingProtocol"))
                .withNotificationDetails(sb.toString())
                .insert();
    }

    /**
     * Empty hook for subclasses, called after a save without errors and after the quotation sync
     * attempt.
     */
    protected void handleSuccess() {

    }

    @Override
    protected void finalizeTask() {

    }

    /**
     * Called with the message of an exception raised during the task; it reports through the same
     * dialog text and level-3 notification as handleError, with that message in place of the error
     * list.
     */
    @Override
    protected void handleException(String exceptionMessage) {
        applicationService.showErrorDialog(resourceBundle.getString("VmsServiceProtocolController.error.savingProtocol"));
        StringBuilder sb = new StringBuilder(1024);
        sb.append("Exception thrown while attempting to save service visit protocol:\n").append(exceptionMessage)
                .append("\nVisit details:\n").append(visitModelCriteria.toString());

        MainSceneController.NotificationBuilder.createNotification()
                .withNotificationGroup(applicationService.createNotificationGroup())
                .withNotificationLevel(3)
                .withNotificationText(resourceBundle.getString("VmsServiceProtocolController.error.savingProtocol"))
                .withNotificationDetails(sb.toString())
                .insert();
    }
}
