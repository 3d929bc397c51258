/*
 * Saves a snapshot of a quotation and hands it to local data sync, on a worker task. It first
 * polls the stored quotation until it has a transfer id. It then inserts the snapshot row, inserts
 * its data from the quotation model, reloads the snapshot and passes it to
 * LocalDataSyncService.processSnapshot. ServiceExceptions are logged rather than thrown, and
 * finalizeTask is scheduled through PlatformHelper.run once these steps end, whether they succeed
 * or fail that way.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.service.snapshot.SnapshotService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.snapshot.Snapshot;
import com.bralador.asq.utils.NumericUtils;

import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * Only quotationCriteria gets a generated setter, since every other field is final and set in the
 * constructor.
 */
@Setter
@Slf4j
public class SaveSnapshotTask extends AbstractDbTask<Void> {
    private final ApplicationService applicationService;
    private final QuotationService quotationService;
    private final SnapshotService snapshotService;
    private final transient String taskName;
    private final transient ResourceBundle resourceBundle;
    private QuotationModel quotationCriteria;

    public SaveSnapshotTask(String taskName, ResourceBundle resourceBundle) {
        this.taskName = taskName;
        this.resourceBundle = resourceBundle;
        applicationService = ApplicationContext.getBean(ApplicationService.class);
        quotationService = ApplicationContext.getBean(QuotationService.class);
        snapshotService = ApplicationContext.getBean(SnapshotService.class);
    }

    @Override
    protected Void call() throws Exception {
        updateProgress(0L, 1L);
        saveSnapshot();
        updateProgress(1L, 1L);
        return null;
    }

    @Override
    protected String getTaskInfo() {
        return taskName;
    }

    private void saveSnapshot() {
        log.debug("Saving snapshot to the database");
        try {
            if (quotationCriteria != null) {
                Quotation quotation = quotationService.getStoredQuotation(quotationCriteria.getId());
                try {
                    // wait until the quotation has been given a transfer id
                    while (NumericUtils.isEmpty(quotation.getTransferId())) {
                        Thread.sleep(TimeUnit.SECONDS.toMillis(1));
                        quotation = quotationService.getStoredQuotation(quotationCriteria.getId());
                    }
                } catch (InterruptedException interrupted) {
                    log.debug("SaveSnapshotTask {}", interrupted.getMessage());
                }
                // A null id skips the data insert and the sync.
                Long snapshotId = snapshotService.insertSnapshotFromQuotation(quotation);
                if (snapshotId != null) {
                    // Snapshot data is taken from the in-memory quotation model, while the
                    // snapshot row came from the stored quotation.
                    snapshotService.insertSnapshotDataFromQuotation(snapshotId, quotationCriteria);
                    LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);
                    try {
                        Snapshot snapshot = snapshotService.getSnapshotDataById(snapshotId);
                        // A fresh ExecutionResult is passed in and not read afterwards.
                        ExecutionResult executionResult = new ExecutionResult();
                        localDataSyncService.processSnapshot(executionResult, snapshot);
                    } catch (ServiceException exc) {
                        log.error(exc.getMessage(), exc);
                        applicationService.showErrorDialog(resourceBundle.getString("QuotationService.error.updateQuotation"));
                    }
                }
            }
        } catch (ServiceException exc) {
            log.error("Exception raised while calling saveSnapshot({}): {}", quotationCriteria.getId(), exc.getMessage());
            log.debug(exc.getMessage(), exc);
        }
        PlatformHelper.run(this::finalizeTask);
    }
}
