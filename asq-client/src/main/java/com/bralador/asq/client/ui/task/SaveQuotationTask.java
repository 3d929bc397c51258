/*
 * Saves a quotation in the background and syncs it. call reports progress around saveQuotation,
 * which calculates and saves the quotation, plus a parent renewal quotation when one is set. The
 * rest goes through PlatformHelper.run: the stored quotation is passed to
 * LocalDataSyncService.processQuotation, or the calculation errors are reported. handleError and
 * handleException both produce an error dialog and a level-3 notification.
 */
package com.bralador.asq.client.ui.task;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.CalculationResult;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.ui.controller.main.MainSceneController;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Quotation;

import java.util.ResourceBundle;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SaveQuotationTask extends AbstractTask<Boolean> {

    protected final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

    protected final transient ResourceBundle resourceBundle;

    /**
     * Must be set before the task runs; every path after the online check reads it.
     */
    @Setter
    protected transient QuotationModel quotationModelCriteria;

    /**
     * Optional; when set, it is saved with the id of the quotation above as its renewal contract
     * quotation id, and its transfer id is passed when syncing.
     */
    @Setter
    protected transient QuotationModel parentQuotationCriteria;

    public SaveQuotationTask(final String taskName, final ResourceBundle resourceBundle) {
        super(taskName);
        this.resourceBundle = resourceBundle;
    }

    @Override
    protected Boolean call() throws ServiceException {
        updateProgress(0, 1);
        // false only when offline; otherwise true even when the calculation found errors, which go
        // through handleError instead.
        result.setSuccessful(saveQuotation());
        updateProgress(1, 1);
        return result.isSuccessful();
    }

    private Boolean saveQuotation() throws ServiceException {
        // The online check comes before any calculation, so an offline client saves nothing and
        // neither hook runs.
        if(!applicationService.checkOnline()) {
            return false;
        }

        final CalculationResult calculationResult = quotationModelCriteria.calculateQuotation();

        if(!calculationResult.isErrorsFound()) {
            quotationModelCriteria.save(calculationResult);
        }

        // The parent is saved after the child, taking the child's id read after the child's save,
        // and it reuses the child's calculation result.
        if (!calculationResult.isErrorsFound() && parentQuotationCriteria != null) {
            parentQuotationCriteria.setRenewalContractQuotationId(quotationModelCriteria.getId());
            parentQuotationCriteria.save(calculationResult);
        }
        // Everything in this block runs through PlatformHelper.run and can finish after call has
        // returned; the true below shows only that the save step was reached.
        PlatformHelper.run(() -> {
            finalizeTask();
            if(!calculationResult.isErrorsFound()) {
                final QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
                final LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);
                final Quotation quotation = quotationService.getStoredQuotation(quotationModelCriteria.getId());
                try {
                    if(parentQuotationCriteria != null) {
                        final Quotation parentQuotation = quotationService.getStoredQuotation(parentQuotationCriteria.getId());
                        // The parent's stored transfer id is passed as an int via intValue.
                        localDataSyncService.processQuotation(this.result, quotation, parentQuotation.getTransferId().intValue());
                    } else {
                        localDataSyncService.processQuotation(this.result, quotation);
                    }
                    handleSuccess();
                } catch(final ServiceException exc) {
                    log.error(exc.getMessage(), exc);
                    applicationService.showErrorDialog(this.resourceBundle.getString("QuotationService.error.updateQuotation"));
                }
            } else {
                handleError(calculationResult);
            }
        });
        return true;
    }

    /**
     * After the dialog, builds details as "Cannot calculate quotation:" with one "Exception: ..."
     * line per error message, then the quotation's full details, and inserts them as a level-3
     * notification in a new group.
     */
    protected void handleError(final CalculationResult calculationResult) {
        applicationService.showErrorDialog(resourceBundle.getString("MilkingSystemPane.error.calculationQuotation"));
        final StringBuilder sb = new StringBuilder(100);
        sb.append("Cannot calculate quotation:\n");
        for(String errorMessage : calculationResult.getErrorMessages()) {
            sb.append("Exception: ").append(errorMessage).append('\n');
        }
        sb.append("Quotation details:\n").append(quotationModelCriteria.getFullDetails());
        MainSceneController.NotificationBuilder.createNotification().withNotificationGroup(applicationService.createNotificationGroup()).withNotificationLevel(3)
                .withNotificationText(resourceBundle.getString("MilkingSystemPane.error.calculationQuotation"))
                .withNotificationDetails(sb.toString()).insert();
    }

    /**
     * Called inside the PlatformHelper.run block only after processQuotation returns without a
     * ServiceException.
     */
    protected void handleSuccess() {
        // currently does nothing but can be overridden by subclasses
    }

    /**
     * Runs first inside the PlatformHelper.run block, before both the success and error branches,
     * but is not reached when the online check fails.
     */
    @Override
    protected void finalizeTask() {
        // currently does nothing but can be overridden by subclasses
    }

    /**
     * Same dialog and notification shape as handleError, but the details start with the exception
     * message instead of the calculation errors.
     */
    @Override
    protected void handleException(final String exceptionMessage) {
        applicationService.showErrorDialog(resourceBundle.getString("MilkingSystemPane.error.calculationQuotation"));
        final StringBuilder sb = new StringBuilder(1024);
        sb.append("Exception thrown while attempting to save quotation:\n").append(exceptionMessage)
                .append("\nQuotation details:\n").append(quotationModelCriteria.getFullDetails());
        MainSceneController.NotificationBuilder.createNotification().withNotificationGroup(applicationService.createNotificationGroup()).withNotificationLevel(3)
                .withNotificationText(resourceBundle.getString("MilkingSystemPane.error.calculationQuotation"))
                .withNotificationDetails(sb.toString()).insert();
    }
}
