/*
 * Calendar pane that shows the combined maintenance plan of several quotations. setQuotations must
 * be called before refresh: it stores the quotations and builds the inherited instances list,
 * which drives the calendar rows. refresh loads details and recalculates each quotation's
 * maintenance plan, then redraws the pane. Clicking a visit opens a service visit dialog built
 * around a maintenance pane matching the visit's quotation type. The export-related overrides and
 * refreshPanes throw UnsupportedOperationException, and the export button is hidden.
 */
package com.bralador.asq.client.ui.controller.quotation.grouping;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.MaintainedInstance;
import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.controller.MaintenancePaneControl;
import com.bralador.asq.client.ui.controller.VisitPane;
import com.bralador.asq.client.ui.controller.calendar.CalendarPane;
import com.bralador.asq.client.ui.controller.calendar.CalendarRow;
import com.bralador.asq.client.ui.controller.calendar.QuotationCalendarRow;
import com.bralador.asq.client.ui.controller.cooling.CoolingMaintenancePane;
import com.bralador.asq.client.ui.controller.feeding.FeedingMaintenancePane;
import com.bralador.asq.client.ui.controller.milking.MilkingMaintenancePane;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.utils.CollectionUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import lombok.extern.slf4j.Slf4j;

import net.fortuna.ical4j.model.Calendar;

/**
 * QuotationSystemGroupMaintenancePane is a special calendar pane to display the maintenance plan for an ASQ
 * consisting of multiple quotations.
 */
@Slf4j
public class QuotationSystemGroupMaintenancePane extends CalendarPane implements MaintenancePaneControl {

    /**
     * Fixed heading height added before the per-row height in getWorkspaceHeight.
     */
    private static final double HEADING_HEIGHT = 61d;
    /**
     * Visit order numbers that getEmphasizedFlag highlights.
     */
    private static final int VISIT_3 = 3;
    private static final int VISIT_6 = 6;
    private static final int VISIT_9 = 9;
    private static final int VISIT_12 = 12;

    /**
     * Empty until setQuotations is called; a refresh on an empty list only redraws the pane.
     */
    private List<QuotationModel> quotations = new ArrayList<>();

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);

        lblInstanceNameColumn.setText(resourceBundle.getString("quotationSystemGroupMaintenancePane.label.column.serviceName"));
        // Hidden because every export override in this pane throws.
        btnExport.setVisible(false);
    }

    public final void setQuotations(List<QuotationModel> quotations) {
        // The given list itself is stored, and refresh later iterates over it.
        this.quotations = quotations;

        // collect instances
        instances = new ArrayList<>();
        for (QuotationModel quotationModel : quotations) {
            // A voluntary quotation contributes one row per VMS instance instead of a row for
            // itself; for example, a voluntary quotation with two VMS instances plus one other
            // quotation gives three instances.
            if (quotationModel.isVoluntary()) {
                for (VmsInstanceModel vmsInstance : quotationModel.getVmsInstances()) {
                    instances.add(vmsInstance);
                }
            } else {
                instances.add(quotationModel);
            }            
        }
    }

    @Override
    public void refresh() {
        log.debug("refresh pane");
        // update maintenance plan per quotation
        for (QuotationModel quotationModel : quotations) {
            // Every plan is recalculated, even one that already has visits; only plans with no
            // visits get their details loaded first.
            MaintenancePlan maintenancePlan = quotationModel.getMaintenancePlan();

            // maintenance plan not yet calculated?
            if (CollectionUtils.isEmpty(maintenancePlan.getVisits())) {
                // load details for quotation
                quotationModel.loadDetails();

                // force re-calculation of maintenance plan
                maintenancePlan.setCalculated(Boolean.FALSE);
            }
            // (re-)calculate maintenance plan
            maintenancePlan.calculate();
        }
        // The pane is redrawn once, after all plans have been recalculated.
        refreshPane();
    }

    @Override
    public double getWorkspaceHeight() {
        // Uses 23 per row, so four rows give 61 + 4 × 23 = 153; the preferred height is also set
        // as a side effect.
        double calculatedHeight = HEADING_HEIGHT + rows.size() * 23.0;
        setPrefHeight(calculatedHeight);
        return calculatedHeight;
    }

    @Override
    protected void processClick(VisitModel visit) {
        super.processClick(visit);

        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        QuotationModel visitQuotation = visit.getQuotation();
        VisitPane visitPane = null;

        // create maintenance pane for clicked instance
        if (visitQuotation instanceof MilkingQuotation) {
            MilkingMaintenancePane milkingMaintenancePane = new MilkingMaintenancePane();
            milkingMaintenancePane.setQuotation(visitQuotation);
            visitPane = new VisitPane(milkingMaintenancePane);
        } else if (visitQuotation instanceof CoolingQuotation) {
            CoolingMaintenancePane coolingMaintenancePane = new CoolingMaintenancePane();
            coolingMaintenancePane.setQuotation(visitQuotation);
            visitPane = new VisitPane(coolingMaintenancePane);
        } else if (visitQuotation instanceof FeedingQuotation) {
            FeedingMaintenancePane feedingMaintenancePane = new FeedingMaintenancePane();
            feedingMaintenancePane.setQuotation(visitQuotation);
            visitPane = new VisitPane(feedingMaintenancePane);
        }

        if (visitPane != null) {
            // The dialog is owned by the main stage and receives the pane's current read-only
            // state.
            AsqDialogBuilder.createServiceVisitDialog(applicationService.getMainSceneController().getStage(), visitPane, visit, readOnly.getValue())
                .withTitle(resourceBundle.getString("ServiceVisitDialog.title.serviceVisit"))
                .show();
        }
    }

    // visits with order number 3, 6, 9 or 12 are emphasized
    @Override
    protected boolean getEmphasizedFlag(VisitType visitType) {
        log.debug("getEmphasizedFlag({})", visitType);
        // ordnum must be non-null, because comparing it with the int constants unboxes it.
        Integer ordnum = visitType.getOrdnum();
        return ordnum == VISIT_3 || ordnum == VISIT_6 || ordnum == VISIT_9 || ordnum == VISIT_12;
    }

    @Override
    public void refreshPanes() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected CalendarRow createCalendarRow(MaintainedInstance instance) {
        CalendarRow row;
        // Quotation instances, meaning non-voluntary quotations, get a QuotationCalendarRow; VMS
        // instances fall back to the row that CalendarPane creates.
        if (instance instanceof QuotationModel) {
            row = new QuotationCalendarRow(this);
            row.setInstance(instance);
        } else {
            row = super.createCalendarRow(instance);
        }
        return row;
    }

    @Override
    protected void doExportCalendar(QuotationModel quotation, boolean includePdf, boolean includeTxt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void exportToCalendar(QuotationModel quotation) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected Calendar prepareCalendarInstance(QuotationModel quotation, boolean includePdf, boolean includeTxt, File pdfDirectory) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected String prepareFilename(String customerName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
