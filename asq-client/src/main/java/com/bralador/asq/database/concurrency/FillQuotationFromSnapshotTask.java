/*
 * Fills quotations with snapshot data for one quotation id as a database task, then runs
 * finalizeTask on the FX thread. The caller sets the quotation id, the quotation list and the
 * appendices-contract flag before submitting. The name given to the constructor is what
 * getTaskInfo reports in logs.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.snapshot.SnapshotService;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Quotation;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FillQuotationFromSnapshotTask extends AbstractDbTask<Void> {

    protected final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
    private final SnapshotService snapshotService = ApplicationContext.getBean(SnapshotService.class);

    private final transient String taskName;

    /**
     * Passed whole to SnapshotService together with quotationId.
     */
    protected List<Quotation> quotationCriterias;

    private Long quotationId;

	/**
	 * False unless setAppendicesContract is called before the task runs.
	 */
	private boolean appendicesContract;

    public FillQuotationFromSnapshotTask(final String taskName) {

        this.taskName = taskName;

		this.appendicesContract = false;
    }

    @Override
    protected Void call() throws Exception {
        updateProgress(0l, 1l);

        fillQuotation();

        updateProgress(1l, 1l);
        return null;
    }

    @Override
    protected String getTaskInfo() {
        return taskName;
    }

    public Void fillQuotation() throws ServiceException {
        log.debug("Filling quotation with snapshot data");

        // Both the id and the list must be set; otherwise nothing is filled, but finalizeTask is
        // still queued.
        if (quotationId != null && quotationCriterias != null) {
			snapshotService.fillQuotationWithSnapshotData(quotationId, quotationCriterias, appendicesContract);
            log.debug("snapshotQuotation {}", quotationCriterias);
        }
        // Reached only if the fill did not throw; on a ServiceException the exception listener in
        // AbstractDbTask calls finalizeTask instead.
        PlatformHelper.run(this::finalizeTask);
        return null;
    }

    public void setQuotationId(final Long quotationId) {
        this.quotationId = quotationId;
    }

    public void setQuotationCriterias(final List<Quotation> quotationCriterias) {
        this.quotationCriterias = quotationCriterias;
    }

    public void setAppendicesContract(final boolean appendicesContract) {
        this.appendicesContract = appendicesContract;
    }

}
