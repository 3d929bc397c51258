/*
 * Opens the feeding service visit report for the visit this controller holds. It sorts the
 * quotation's visits by priority and takes the first one whose visit date equals the current
 * visit's date. It then sets that visit on a new report and shows it in a preview dialog on the
 * main stage.
 */
package com.bralador.asq.client.ui.controller.feeding;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.report.FeedingServiceVisitReport;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.controller.main.ServiceVisitController;
import com.bralador.asq.client.util.TaskPriorityUtil;

import java.util.List;

public class FeedingServiceVisitController extends ServiceVisitController {

    @Override
    protected void showReport() {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        QuotationModel quotation = visit.getQuotation();
        FeedingServiceVisitReport report = new FeedingServiceVisitReport();
        List<VisitModel> visitModels = TaskPriorityUtil.collectAndSortByPriority(quotation.getVisits());
        for (VisitModel feedingVisit : visitModels) {
            // Visits are matched by date, not by identity. If several visits share the date, the
            // first in priority order wins, and if none match, no dialog opens.
            if (feedingVisit.getVisitDate().equals(visit.getVisitDate())) {
                report.setVisit(feedingVisit);
                AsqDialogBuilder
                        .createPreviewReportDialog(applicationService.getMainSceneController().getStage(), report)
                        .withTitle(resourceBundle.getString("PreviewReportController.title.previewReport"))
                        .show();
                break;
            }
        }
    }
}
