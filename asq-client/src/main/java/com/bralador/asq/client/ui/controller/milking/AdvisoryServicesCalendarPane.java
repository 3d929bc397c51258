/*
 * Shows a calendar pane for a milking quotation's advisory services and exports their visits as an
 * iCalendar file. The pane has one row per service whose quantity is above zero. setQuotation and
 * refresh rebuild the instance list from the quotation, and fillDetails turns that list into
 * alternately styled grid rows. addInstance and removeInstance change single rows. After each
 * layout change, the groups control is pushed down by this pane's height plus the other calendar
 * pane's height, so it sits below both.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.MaintainedInstance;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.milking.AdvisoryServiceInstance;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.ui.controller.MaintenancePaneControl;
import com.bralador.asq.client.ui.controller.calendar.AdvisoryServicesCalendarRow;
import com.bralador.asq.client.ui.controller.calendar.CalendarPane;
import com.bralador.asq.client.ui.controller.calendar.CalendarRow;
import com.bralador.asq.client.util.CalendarHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.utils.NumericUtils;

import java.io.File;
import java.net.URL;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

import net.fortuna.ical4j.model.Calendar;

@Slf4j
public class AdvisoryServicesCalendarPane extends CalendarPane implements MaintenancePaneControl {

    /**
     * Fixed height above the rows; getWorkspaceHeight adds 23 per row, so 3 rows give 61 + 69 =
     * 130.
     */
    private static final double HEADING_HEIGHT = 61;
    /**
     * Fixed suffix of the export file name built by prepareFilename.
     */
    private static final String CALENDAR_FILE_NAME = "advisory service calendar.ics";

    @FXML
    private Text txtCaption;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);

        // caption
        txtCaption.setText(resourceBundle.getString("advisoryServicesCalendarPane.label.caption.technicalServices"));

        // labels
        lblInstanceNameColumn.setText(resourceBundle.getString("advisoryServicesCalendarPane.label.column.serviceName"));
        lblInstanceProperty1Column.setText(resourceBundle.getString("advisoryServicesCalendarPane.label.column.firstVisitDate"));
        lblInstanceProperty2Column.setText(resourceBundle.getString("advisoryServicesCalendarPane.label.column.interval"));
        lblInstanceProperty3Column.setText(resourceBundle.getString("advisoryServicesCalendarPane.label.column.nextVisitDate"));
    }

    /**
     * Sets the quotation for which technical services to be shown.
     *
     * @param quotation the quotation to set
     */
    @Override
    public final void setQuotation(QuotationModel quotation) {
        // Stored first because refreshManagedInstances reads this field.
        this.quotation = quotation;
        refreshManagedInstances();
    }

    private void refreshManagedInstances() {
        // A new list each time, so a quotation that is not a MilkingQuotation gets an empty list
        // rather than the previous services; fillDetails then draws no rows and disables export.
        instances = new ArrayList<>();
        if (quotation instanceof MilkingQuotation) {
            MilkingQuotation milkingQuotation = (MilkingQuotation) quotation;
            // Predefined services are added first, in the map's value order, then the additional
            // ones in list order.
            Collection<AdditionalArticleModel> predefinedAdvisoryServices = milkingQuotation.getPredefinedAdvisoryServices().values();
            for (AdditionalArticleModel predefinedAdvisoryService : predefinedAdvisoryServices) {
                // Services with a quantity of zero or less get no instance and so no row.
                if (predefinedAdvisoryService.getArticleQuantity() > 0) {
                    instances.add(new AdvisoryServiceInstance(predefinedAdvisoryService));
                }
            }
            List<AdditionalArticleModel> additionalAdvisoryServices = milkingQuotation.getAdditionalAdvisoryServices();
            for (AdditionalArticleModel additionalAdvisoryService : additionalAdvisoryServices) {
                if (additionalAdvisoryService.getArticleQuantity() > 0) {
                    instances.add(new AdvisoryServiceInstance(additionalAdvisoryService));
                }
            }
        }
    }

    @Override
    public void refresh() {
        log.debug("refresh pane");
        refreshManagedInstances();
        // The data is rebuilt on the calling thread before the pane refresh is handed to
        // PlatformHelper.
        PlatformHelper.run(() -> refreshPane(), true);
    }

    @Override
    protected void fillDetails() {
        // set the month to print only to the current date.
        selectedMonth = YearMonth.now();
        fillCaption();
        // rows holds the row controls built below; clearing it keeps a refill from adding them
        // twice.
        rows.clear();
        if (instances != null) {
            log.debug("instances.size={}", instances.size());
            int rowIndex = 0;
            // Export stays disabled only while every instance has no visits; a single visit
            // anywhere enables it, and with no instances it stays disabled.
            boolean btnExportDisable = true;
            for (MaintainedInstance instance : instances) {
                btnExportDisable = btnExportDisable && instance.getVisits().isEmpty();
                CalendarRow row = new AdvisoryServicesCalendarRow(this);
                row.setInstance(instance);
                // Even indexes get the plain style and odd ones the odd style, so rows 0 and 2
                // look alike and row 1 differs.
                if (NumericUtils.isEven(rowIndex)) {
                    row.setStyleClass("calendar-pane-instance");
                } else {
                    row.setStyleClass("calendar-pane-instance-odd");
                }
                rows.add(row);
                // Fixed 23-pixel row, matching the 23 per row used for the grid and workspace
                // heights.
                RowConstraints gridRow = new RowConstraints(23);
                gridPane.getRowConstraints().add(gridRow);
                rowIndex++;
            }
            // Rows are placed from last to first while rowIndex counts back down, so each row
            // still lands at its own index: with 3 rows, rows[2] goes to grid row 2, then rows[1]
            // to 1, then rows[0] to 0.
            for (int i = rows.size(); i > 0; i--) {
                CalendarRow row = rows.get(i - 1);
                rowIndex--;
                gridPane.add(row, 0, rowIndex);
            }

            setBtnExportDisable(btnExportDisable);

        } else {
            log.debug("adding empty calendar row");
            // add an empty row
            CalendarRow row = new CalendarRow(this);
            // When instances is null, one plain row without an instance fills grid row 0, so the
            // pane keeps a row's height.
            row.setInstance(null);
            row.setStyleClass("calendar-pane-instance");
            rows.add(row);
            RowConstraints gridRow = new RowConstraints(23);
            gridPane.getRowConstraints().add(gridRow);
            gridPane.add(row, 0, 0);
        }
        // The grid's preferred height is 23 per row, so 4 rows give 92.
        gridPane.setPrefHeight(23 * rows.size());

        // Runs after the rows change because the margin depends on rows.size().
        updateRelatedControlMargins();
    }

    @Override
    public double getWorkspaceHeight() {
        return HEADING_HEIGHT + rows.size() * 23;
    }

    @Override
    protected void processClick(VisitModel visit) {
        /* not used */
    }

    @Override
    protected boolean getEmphasizedFlag(VisitType visitType) {
        return false;
    }

    @Override
    public void refreshPanes() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addInstance(MaintainedInstance instance) {
        // Appends to the list built by setQuotation or refresh, so that list must already exist.
        instances.add(instance);

        CalendarRow row = new AdvisoryServicesCalendarRow(this);
        row.setInstance(instance);
        // The style is chosen from the row count before the add, so the new row continues the
        // stripe pattern; after the add it goes into the last grid row, rows.size() - 1.
        if (NumericUtils.isEven(rows.size())) {
            row.setStyleClass("calendar-pane-instance");
        } else {
            row.setStyleClass("calendar-pane-instance-odd");
        }
        rows.add(row);
        RowConstraints gridRow = new RowConstraints(23);
        gridPane.getRowConstraints().add(gridRow);
        gridPane.add(row, 0, rows.size() - 1);
        gridPane.setPrefHeight(23 * rows.size());

        updateRelatedControlMargins();
    }

    /**
     * Removes an instance from display.
     *
     * @param removedInstance instance to be removed.
     */
    @Override
    public void removeInstance(MaintainedInstance removedInstance) {
        super.removeInstance(removedInstance);
        // The margin is recalculated after the base class removes the row, so the groups control
        // moves up.
        updateRelatedControlMargins();
    }

    private void updateRelatedControlMargins() {
        if (groupsControl != null) {
            // shift group control down by the height of the existing rows, so the
            // group control is positioned right below the existing rows
            double otherCalendarPaneHeight;
            // With no other pane, only this pane's height counts: 3 rows give a top margin of 130;
            // if the other pane reports 84, the margin becomes 214.
            if (otherCalendarPane == null) {
                otherCalendarPaneHeight = 0;
            } else {
                otherCalendarPaneHeight = otherCalendarPane.getWorkspaceHeight();
            }
            StackPane.setMargin(groupsControl.getNode(), new Insets(getWorkspaceHeight() + otherCalendarPaneHeight, 0, 0, 0));
        }
    }

    @Override
    protected void exportToCalendar(QuotationModel quotation) {
        doExportCalendar(quotation, false, false);
    }

    @Override
    protected String prepareFilename(String customerName) {
        // Joins the customer name, the quotation's system instance name and the fixed suffix with
        // spaces; this uses the pane's quotation field, not a parameter.
        StringBuilder sb = new StringBuilder();
        sb.append(customerName).append(' ').
                append(quotation.getSystemInstanceName()).append(' ').
                append(CALENDAR_FILE_NAME);
        return sb.toString();
    }

    /**
     * Prepares a calendar file for export.
     */
    @Override
    protected Calendar prepareCalendarInstance(QuotationModel quotation, boolean includePdf, boolean includeTxt, File pdfDirectory) {
        // create visit list with customized visit type name
        List<VisitModel> visits = new ArrayList<>();
        for (MaintainedInstance instance : instances) {
            for (VisitModel visit : instance.getVisits()) {
                try {
                    // Each visit is cloned, and the clone's visit type is named after the visit's
                    // notes, so the exported list carries the notes as the type name.
                    VisitModel visitCopy = (VisitModel) visit.clone();
                    visitCopy.getVisitType().setName(visit.getNotes());
                    visits.add(visitCopy);
                } catch (CloneNotSupportedException ex) {
                    // A visit that fails to clone is logged and left out, and the export goes on
                    // with the rest.
                    log.warn("Cloning visit failed", ex);
                }
            }
        }

        // The shared helper builds the calendar from this visit list, using the advisory technical
        // service variant.
        return CalendarHelper.getInstance().exportToCalendar(quotation, includePdf, includeTxt, pdfDirectory, visits,
                CalendarHelper.CalendarVariant.ADVISORY_TECHNICAL_SERVICE_CALENDAR);
    }
}
