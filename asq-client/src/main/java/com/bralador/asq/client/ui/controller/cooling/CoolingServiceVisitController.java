/*
 * Shows a printable preview of the cooling service visit this controller holds. It takes the
 * visit's quotation, orders that quotation's visits by task priority, and passes the first visit
 * whose date equals the current one to a new report shown in a preview dialog owned by the main
 * stage.
 */
package com.bralador.asq.client.ui.controller.cooling;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.report.CoolingServiceVisitReport;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.controller.main.ServiceVisitController;
import com.bralador.asq.client.util.TaskPriorityUtil;

import java.util.List;

/**
 * The Class CoolingServiceVisitController.
 */
public class CoolingServiceVisitController extends ServiceVisitController {



    /* (non-Javadoc)
     * @see com.bralador.asq.client.ui.controller.main.ServiceVisitController#showReport()
     */
    @Override
    protected void showReport() {
        ApplicationService applicationService =
            ApplicationContext.getBean(ApplicationService.class);
        QuotationModel quotation = visit.getQuotation();

        CoolingServiceVisitReport report = new CoolingServiceVisitReport();

        // Ordering first means that when several visits share the same date, the one that sorts
        // first by priority is the one reported.
        List<VisitModel> visitModels = TaskPriorityUtil.collectAndSortByPriority(quotation.getVisits());

        for (VisitModel coolingVisit : visitModels) {

            if (coolingVisit.getVisitDate().equals(visit.getVisitDate())) {
                report.setVisit(coolingVisit);
                AsqDialogBuilder.createPreviewReportDialog(
                        applicationService.getMainSceneController().getStage(),
                        report).withTitle(
                        resourceBundle.getString("PreviewReportController.title.previewReport")).show();
                // The loop stops after the first match, so at most one dialog opens; if no visit
                // date matches, nothing is shown.
                break;
            }

        }
    }


}
