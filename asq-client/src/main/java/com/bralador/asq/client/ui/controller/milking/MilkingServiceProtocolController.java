/*
 * Specialises the service protocol dialog for milking quotations. Before showing, it takes the
 * quotation from the dialog's visit. The caption shows the visit type name, the service interval
 * in hours and a date, and View opens a preview of a milking service visit report for the selected
 * item.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.MilkingServiceVisitReport;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.controller.main.ServiceProtocolController;
import com.bralador.asq.client.ui.dialog.ServiceProtocolDialog;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.utils.StringUtils;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.text.Text;

public class MilkingServiceProtocolController extends ServiceProtocolController {

	@FXML
	private transient Text txtServiceType;

	@Override
	@FXML
	protected void btnViewClick(ActionEvent event) {
		MilkingServiceVisitReport report = new MilkingServiceVisitReport();
		report.setVisit(selectionModel.getSelectedItem());

		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

		AsqDialogBuilder.createPreviewReportDialog(applicationService.getMainSceneController().getStage(), report) //
				.withTitle(resourceBundle.getString("PreviewReportController.title.previewReport")) //
				.show();

	}

	@Override
	public void beforeShow() {
		super.beforeShow();
		// The stage must be a ServiceProtocolDialog. The quotation is taken from its visit because
		// getServiceType casts it to MilkingQuotation.
		VisitModel visit = ((ServiceProtocolDialog) getStage()).getVisit();
		this.quotation = visit.getQuotation();

	}

	@Override
	protected void fillCaption(VisitModel visit) {
		txtServiceVisit.setText(visit.getVisitType().getName().toUpperCase());
		txtServiceType.setText(getServiceType(visit));
		String visitDate;
		// The actual service date wins over the planned visit date. With neither, the date is
		// blank.
		if (visit.getActualServiceDate() != null) {
			visitDate = ExtendedStringUtils.convertLocalDate(visit.getActualServiceDate());
		} else if (visit.getVisitDate() != null) {
			visitDate = ExtendedStringUtils.convertLocalDate(visit.getVisitDate());
		} else {
			visitDate = "";
		}

		txtVisitDate.setText(resourceBundle.getString("VmsServiceProtocolController.label.visitDate") + ": " + visitDate);
	}

	private String getServiceType(VisitModel visit) {

		if (visit != null && visit.getVisitType() != null) {
			VisitType visitType = visit.getVisitType();
			// Heavy loaded plans already store the frequency in hours; other plans store months,
			// which are converted to hours.
			boolean heavyLoaded = ((MilkingQuotation) quotation).getMilkingMaintenancePlan().isHeavyLoaded();
			if (heavyLoaded) {
				return StringUtils.convertInteger(visitType.getVisitFrequency()) + resourceBundle.getString("MaintenancePlanPane.label.h");
			}
			return StringUtils.convertInteger(Utils.convertFrequencyMonthsToHours(visitType.getVisitFrequency()))
					+ resourceBundle.getString("MaintenancePlanPane.label.h");
		} else {
			// A missing visit or visit type gives an empty label.
			return "";
		}
	}

}
