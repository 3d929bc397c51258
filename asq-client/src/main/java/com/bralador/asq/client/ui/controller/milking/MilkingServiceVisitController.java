/*
 * Relabels the report button of the service visit dialog. It opens the protocol dialog for the
 * quotation visit with the same visit date and then closes itself. Voluntary quotations search the
 * VMS instance's visits in priority order and open the VMS protocol dialog. Other quotations
 * search the quotation's visits and open the milking protocol dialog.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.controller.main.ServiceVisitController;
import com.bralador.asq.client.util.TaskPriorityUtil;

import java.util.List;

public class MilkingServiceVisitController extends ServiceVisitController {

	@Override
	public void beforeShow() {
		super.beforeShow();

		btnReport.setText(resourceBundle.getString("serviceVisitController.button.openProtocol"));
	}

	@Override
	protected void showReport() {
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

		MilkingQuotation milking = (MilkingQuotation) visit.getQuotation();
		if (milking.isVoluntary()) {
			// Because the visits are sorted by priority first, the highest-ranked visit on the
			// same date is the one opened.
			List<VisitModel> visitModels = TaskPriorityUtil.collectAndSortByPriority(visit.getVmsInstance().getVisits());

			for (VisitModel visitModel : visitModels) {
				// Visits are matched by visit date, not by identity.
				if (visitModel.getVisitDate().equals(visit.getVisitDate())) {
					AsqDialogBuilder.createVmsServiceProtocolDialog(applicationService.getMainSceneController().getStage(), visitModel, readOnly.getValue()) //
							.withTitle(resourceBundle.getString("VmsServiceProtocolController.title")) //
							.show();

					// This dialog closes only after a protocol dialog has opened. With no match,
					// nothing opens and this dialog stays open.
					this.getStage().close();
					return;
				}
			}
		} else {
			for (VisitModel visitModel : milking.getVisits()) {
				if (visitModel.getVisitDate().equals(visit.getVisitDate())) {

					AsqDialogBuilder.createMilkingServiceProtocolDialog(applicationService.getMainSceneController().getStage(), visitModel, readOnly.getValue()) //
							.withTitle(resourceBundle.getString("VmsServiceProtocolController.title")) //
							.show();

					this.getStage().close();
					return;
				}
			}
		}
	}

}
