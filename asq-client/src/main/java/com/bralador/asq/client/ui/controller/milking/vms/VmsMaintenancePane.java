/*
 * Shows the VMS maintenance plan of a quotation as a calendar pane, with the drawing inherited
 * from CalendarPane. setQuotation copies the quotation's VMS instances into the pane's list, and
 * refresh recalculates the quotation's maintenance plan before redrawing, so setQuotation must be
 * called first. When details are filled or an instance is added or removed, the pane sets top
 * margins that place the companion calendar pane and the groups control below it in their
 * StackPane. Clicking a visit opens the service visit dialog, and visit types with order numbers
 * 3, 6, 9 and 12 are emphasized.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.MaintainedInstance;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.controller.MaintenancePaneControl;
import com.bralador.asq.client.ui.controller.calendar.CalendarPane;
import com.bralador.asq.database.entities.VisitType;

import java.util.ArrayList;

import javafx.geometry.Insets;
import javafx.scene.layout.StackPane;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class VmsMaintenancePane extends CalendarPane implements MaintenancePaneControl {

    /**
     * Visit type order numbers that getEmphasizedFlag marks as emphasized.
     */
    private static final int VISIT_3 = 3;
    private static final int VISIT_6 = 6;
    private static final int VISIT_9 = 9;
    private static final int VISIT_12 = 12;

    public VmsMaintenancePane() {
        super();
    }

    @Override
    public final void setQuotation(QuotationModel quotation) {
        this.quotation = quotation;

        // A new list is built on each call, so adding or removing in this list leaves the
        // collection returned by getVmsInstances unchanged.
        instances = new ArrayList<>();
        instances.addAll(quotation.getVmsInstances());
    }
    
    @Override
    public void refresh() {
        log.debug("refresh pane");
        
        // The plan is recalculated before redrawing so the pane shows visits derived from the
        // current quotation data.
        quotation.calculateMaintenancePlan();
        refreshPane();
    }
    
    @Override
    protected void fillDetails() {
        super.fillDetails();

        // Margins are set after the inherited fill, because the rows it builds decide this pane's
        // workspace height.
        updateRelatedControlMargins();
    }

    @Override
    public double getWorkspaceHeight() {
        // The height grows by 23 for each row on top of a fixed 61; with 4 rows it is 61 + 92 =
        // 153.
        return 61 + rows.size() * 23;
    }

    @Override
    protected void processClick(final VisitModel visit) {
        super.processClick(visit);

        final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        // The dialog opens on the main stage and is read-only whenever this pane is.
        AsqDialogBuilder.createServiceVisitDialog(applicationService.getMainSceneController().getStage(), null, visit, readOnly.getValue())
            .withTitle(resourceBundle.getString("ServiceVisitDialog.title.serviceVisit")).show();
    }

    @Override
    protected boolean getEmphasizedFlag(final VisitType visitType) {
        final Integer orderNumber = visitType.getOrdnum();
        // The Integer is unboxed for each comparison, so only the order numbers 3, 6, 9 and 12
        // give true.
        return orderNumber == VISIT_3 || orderNumber == VISIT_6 || orderNumber == VISIT_9 || orderNumber == VISIT_12;
    }

    @Override
    public void refreshPanes() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addInstance(MaintainedInstance instance) {
        super.addInstance(instance);
        updateRelatedControlMargins();
    }

    @Override
    public void removeInstance(MaintainedInstance removedInstance) {
        super.removeInstance(removedInstance);
        updateRelatedControlMargins();
    }
    
    /**
     * Puts the companion pane directly below this one and the groups control below both. Example:
     * this pane 153 high and the other 107 high gives the other pane a top margin of 153 and the
     * groups control 260; without a companion pane its height counts as 0 and only the groups
     * control moves.
     */
    private void updateRelatedControlMargins() {
        double otherCalendarPaneHeight;
        if(otherCalendarPane == null) {
            otherCalendarPaneHeight = 0;
        } else {
            otherCalendarPaneHeight = otherCalendarPane.getWorkspaceHeight();
            StackPane.setMargin(otherCalendarPane.getNode(), new Insets(getWorkspaceHeight(), 0, 0, 0));
        }

        if(groupsControl != null) {
            StackPane.setMargin(groupsControl.getNode(), new Insets(getWorkspaceHeight() + otherCalendarPaneHeight, 0, 0, 0));
        }
    }
}
