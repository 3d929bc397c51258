/*
 * Runs one of three quotation-grouping actions on a worker task, then opens a synchronize progress
 * window for the affected group. The caller picks the action by which setters it calls before the
 * task runs. A base quotation alone ungroups it, and a base quotation plus a list groups them into
 * a new system group. With no base quotation, a set system group is disbanded. call wraps perform
 * between a start and an end progress update; only the grouping path returns a group, while the
 * other paths, and a task with nothing set, return null.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationSystemGroup;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class QuotationSystemGroupingTask extends AbstractDbTask<QuotationSystemGroup> {

    private final ApplicationService applicationService;
    private final QuotationService quotationService;
    private final transient String taskName;
    /**
     * Decides the branch in perform: when it is non-null, quotationSystemGroup is ignored.
     */
    private QuotationModel baseQuotation;
    private List<Quotation> quotationsForGrouping;
    private QuotationSystemGroup quotationSystemGroup;

    public QuotationSystemGroupingTask(String taskName) {
        this.taskName = taskName;
        applicationService = ApplicationContext.getBean(ApplicationService.class);
        quotationService = ApplicationContext.getBean(QuotationService.class);
    }

    public void setBaseQuotation(QuotationModel baseQuotation) {
        this.baseQuotation = baseQuotation;
    }

    public void setQuotationsForGrouping(List<Quotation> quotationsForGrouping) {
        this.quotationsForGrouping = quotationsForGrouping;
    }

    public void setQuotationSystemGroup(QuotationSystemGroup quotationSystemGroup) {
        this.quotationSystemGroup = quotationSystemGroup;
    }

    @Override
    protected QuotationSystemGroup call() throws Exception {
        updateProgress(0L, 1L);
        QuotationSystemGroup result = perform();
        updateProgress(1L, 1L);
        return result;
    }

    @Override
    protected String getTaskInfo() {
        return taskName;
    }

    /**
     * A ServiceException from any service call propagates out of call before the matching progress
     * window is requested.
     */
    private QuotationSystemGroup perform() throws ServiceException {
        log.debug("Perform quotation group/ungroup action");
        QuotationSystemGroup result = null;
        if (baseQuotation != null) {
            if (quotationsForGrouping == null) {
                // Captured before ungroupQuotation runs, so the window gets the group the
                // quotation belonged to at the start, whatever the ungroup call changes on the
                // model; the lambda also needs this effectively final local.
                QuotationSystemGroup baseSystemGroup = baseQuotation.getQuotationSystemGroup();
                // Ungroup
                quotationService.ungroupQuotation(baseQuotation);
                PlatformHelper.run(() -> AsqDialogBuilder
                        .createSynchronizeProgressWindow(applicationService.getCurrentStage(),
                                15,
                                baseSystemGroup.getId())
                        .withTitle(applicationService.getResourceBundle().getString("SynchronizeProgressWindow.title"))
                        .show());
            } else {
                // The new group is both returned as the task value and used for the window's group
                // id.
                QuotationSystemGroup newSystemGroup = quotationService.groupQuotations(baseQuotation, quotationsForGrouping);
                result = newSystemGroup;
                PlatformHelper.run(() -> AsqDialogBuilder
                        .createSynchronizeProgressWindow(applicationService.getCurrentStage(),
                                15,
                                newSystemGroup.getId())
                        .withTitle(applicationService.getResourceBundle().getString("SynchronizeProgressWindow.title"))
                        .show());
            }

        } else {
            if (quotationSystemGroup != null) {
                // The id is read before disbandQuotationGroup runs, so the window still receives
                // it once the group is disbanded.
                Long quotationSystemGroupId = quotationSystemGroup.getId();
                quotationService.disbandQuotationGroup(quotationSystemGroup);
                // Unlike the group and ungroup paths, this window is created with 21 rather than
                // 15 as its second argument.
                PlatformHelper.run(() -> AsqDialogBuilder
                        .createSynchronizeProgressWindow(applicationService.getCurrentStage(),
                                21,
                                quotationSystemGroupId)
                        .withTitle(applicationService.getResourceBundle().getString("SynchronizeProgressWindow.title"))
                        .show());
            }
        }
        return result;
    }
}
