/*
 * Pane built from an FXML scene named by the subclass, whose grid is rebuilt by fillDetails on
 * expand or refresh and emptied on collapse. It holds the quotation and links to the groups,
 * system-edit and other calendar panes that its owner sets. Calendar export runs in steps:
 * exportToCalendar asks which attachments to include, and doExportCalendar may ask for a PDF
 * folder and shows the global progress bar. After a 500 ms timeline it starts a background thread
 * that builds the iCalendar into the shared calendar field, and on success asks for a target file
 * and writes it. The calendar field is written by that thread, read by the save step and reset to
 * null afterwards.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.Workspace;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.Expandable;
import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.ui.dialog.model.DialogOption;
import com.bralador.asq.client.ui.task.BackgroundTask;
import com.bralador.asq.client.util.CalendarHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.UserSessionInstanceWorkspaceHelper;
import com.bralador.asq.database.entities.Customer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.util.Duration;

import lombok.extern.slf4j.Slf4j;

import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.validate.ValidationException;

/**
 * Base implementation of {@link MaintenancePaneControl}.
 */
@Slf4j
public abstract class AbstractMaintenancePane extends StackPane implements Initializable, Expandable, MaintenancePaneControl {

    /** Calendar file name */
    private static final String CALENDAR_FILE_NAME = "maintenance schedule.ics";
    /** Default customer name */
    private static final String UNKNOWN_CUSTOMER = "Unknown Customer";
    /** Calendar file extensions */
    private static final String CALENDAR_FILE_EXTENSION = "*.ics";
    /** Delay to export the calendar in ms */
    private static final Duration DELAY_DURATION = new Duration(500);

    /** Flag for indicating if component is editable. */
    protected final BooleanProperty readOnly = new SimpleBooleanProperty(this, "readOnly", false);
    /** Temporal timer to pause the exporting calendar task */
    private final Timeline timer = new Timeline();
    /** The group panes control. */
    protected GroupsControl groupsControl;
    /**
     * Edit pane notified by refreshSystemEditPane; may stay null, in which case that call does
     * nothing.
     */
    protected SystemEditControl systemEditControl;
    /** The quotation. */
    protected QuotationModel quotation;
    /** A reference to the other calendar pane */
    protected MaintenancePaneControl otherCalendarPane;
    /** The resource bundle */
    protected ResourceBundle resourceBundle;
    /** The control panels. */
    protected transient Map<Integer, VisitPane> controls;
    /** Max count of rows */
    protected Integer maxRows = 0;

    /** Calendar */
    private Calendar calendar;

    /**
     * Emptied by collapse and refresh through PlatformHelper.deepClearChildren before subclasses
     * refill it.
     */
    @FXML
    protected GridPane gridPane;

    /**
     * Starts disabled in initialize; only setBtnExportDisable enables it.
     */
    @FXML
    protected Button btnExport;

    /**
     * Instantiates a new maintenance pane (load FXML).
     */
    public AbstractMaintenancePane() {
        // getSceneFile is called here, during the superclass constructor, so a subclass
        // implementation must not depend on its own instance fields, which are not yet assigned.
        loadFxml();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Invoked during FXML loading, so the injected btnExport is available here.
        log.debug("initialize " + getClass().getSimpleName());

        resourceBundle = rb;
        // The controls map exists only after this runs; fillDetails clears it, so expand or
        // refresh before initialize would hit a null map.
        this.controls = new HashMap<>();
        btnExport.setDisable(true);
    }

    /** Load FXML pane. */
    private void loadFxml() {
        UiInitializer.loadFxmlResource(this, getSceneFile());
    }

    /** Fills the pane details. */
    protected void fillDetails() {

        controls.clear();
    }

    protected abstract String getSceneFile();

    @Override
    public QuotationModel getQuotation() {
        return quotation;
    }

    @Override
    public void setQuotation(QuotationModel quotation) {
        this.quotation = quotation;
    }

    @Override
    public void setSystemEditControl(SystemEditControl systemEditControl) {
        this.systemEditControl = systemEditControl;
    }

    @Override
    public void setGroupsControl(GroupsControl groupsControl) {
        this.groupsControl = groupsControl;
    }

    @Override
    public void setOtherCalendarPane(MaintenancePaneControl otherCalendarPane) {
        this.otherCalendarPane = otherCalendarPane;
    }

    @Override
    public Node getNode() {
        return this;
    }

    @Override
    public void expand() {
        log.debug("expand");
        // Expanding rebuilds the content without clearing the grid first, unlike refresh.
        fillDetails();
    }

    @Override
    public void collapse() {
        log.debug("collapse");
        PlatformHelper.deepClearChildren(gridPane);
    }

    @Override
    public void refresh() {
        log.debug("refresh items");
        // Clearing before fillDetails keeps the old nodes from staying in the grid next to the new
        // ones.
        PlatformHelper.deepClearChildren(gridPane);
        fillDetails();
    }

    @Override
    public void refreshSystemEditPane() {
        log.debug("Refresh edit pane...");

        if (systemEditControl != null) {
            systemEditControl.refreshPane();
        }
    }

    @Override
    public BooleanProperty readOnlyProperty() {
        return readOnly;
    }

    @Override
    public void setReadOnly(Boolean readOnly) {
        this.readOnly.setValue(readOnly);
    }

    @Override
    public Boolean isReadOnly() {
        return readOnly.getValue();
    }

    /** Export to calendar global */
    protected void exportToCalendar(QuotationModel quotation) {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

        // The two DialogOption objects are kept in local variables so their checkbox states can be
        // read after the dialog closes.
        List<DialogOption> dialogOptions = new ArrayList<>();
        DialogOption serviceProtocolReports =
                new DialogOption("serviceProtocolReports", resourceBundle.getString("exportCalendar.attachment.confirmation.option.serviceProtocolReports"), false);
        dialogOptions.add(serviceProtocolReports);
        DialogOption consumableShoppingLists =
                new DialogOption("consumableShoppingLists", resourceBundle.getString("exportCalendar.attachment.confirmation.option.consumableShoppingLists"), false);
        dialogOptions.add(consumableShoppingLists);

        boolean result =
                applicationService.showConfirmDialogWithCheckboxes(resourceBundle.getString("common.dialog.confirm.title"),
                        resourceBundle.getString("exportCalendar.attachment.confirmation.header"), dialogOptions);

        // When the dialog is not confirmed, nothing is exported and the checkbox states are
        // ignored.
        if (result) {
            // The service-protocol option becomes includePdf and the consumable-list option
            // becomes includeTxt.
            doExportCalendar(quotation, serviceProtocolReports.getSelected().getValue(), consumableShoppingLists.getSelected().getValue());
        }
    }

    /**
     * Create calendar instance
     * 
     * @param quotation The quotation
     * @param includePdf Include pdf
     * @param includeTxt Include txt
     * @param directoryToAttachments The directory for the attachments
     * @return The calendar instance
     */
    protected Calendar prepareCalendarInstance(QuotationModel quotation, boolean includePdf, boolean includeTxt, File directoryToAttachments) {
        return CalendarHelper.getInstance().exportToCalendar(quotation, includePdf, includeTxt, directoryToAttachments);
    }

    /**
     * Format filename
     * 
     * @param customerName Customer name
     * @return The file name
     */
    protected String prepareFilename(String customerName) {
        // Reads the quotation field rather than a parameter; for customer "Customer A" and system
        // instance "System 1" the result is "Customer A System 1 maintenance schedule.ics".
        return customerName + " " + quotation.getSystemInstanceName() + " " + CALENDAR_FILE_NAME;
    }

    protected void doExportCalendar(QuotationModel quotation, boolean includePdf, boolean includeTxt) {
        // Drops any calendar left from an earlier run before a new one is built.
        calendar = null;
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        File pdfDirectory;

        // A folder is asked for only when the quotation is voluntary and PDFs are wanted;
        // otherwise pdfDirectory stays null.
        if (quotation.isVoluntary() && includePdf) {
            // if voluntary, ask for pdf directory
            File defaultDirectory = new File(applicationService.getDefaultFolder());
            DirectoryChooser chooser = new DirectoryChooser();
            chooser.setTitle(resourceBundle.getString("exportCalendar.savePdfDialog.title"));
            chooser.setInitialDirectory(defaultDirectory);
            pdfDirectory = chooser.showDialog(groupsControl.getStage());
            // A cancelled chooser gives null, and the export stops here, before the progress bar
            // is shown.
            if (null == pdfDirectory || !pdfDirectory.isDirectory()) {
                return;
            }
        } else {
            pdfDirectory = null;
        }

        // A bound property cannot be set directly, so any earlier binding is removed before the
        // value is changed.
        applicationService.getGlobalProgressBar().progressProperty().unbind();
        // A negative progress value puts the JavaFX progress bar into indeterminate mode.
        applicationService.getGlobalProgressBar().progressProperty().setValue(-1);
        applicationService.showGlobalProgressBar("exportCalendar.label.exporting");

        BackgroundTask task = new BackgroundTask("exporting calendar to ical") {

            @Override
            protected void proceedTask() {
                log.debug("BackgroundTask.proceedTask()");

                // The quotation is recalculated first so the calendar is built from current
                // figures.
                quotation.calculateQuotation();
                // Stores the result in the shared field for the save step in succeeded.
                calendar = prepareCalendarInstance(quotation, includePdf, includeTxt, pdfDirectory);
            }

            @Override
            protected void succeeded() {
                log.debug("BackgroundTask.succeeded()");

                applicationService.hideGlobalProgressBar();

                // The file chooser and the write run inside PlatformHelper.run, separate from the
                // background work.
                PlatformHelper.run(() -> {
                    if (calendar != null) {
                        // The workspace is looked up by the quotation's customer id; with no
                        // active customer the name falls back to "Unknown Customer".
                        Workspace workspace = UserSessionInstanceWorkspaceHelper.getCurrentWorkspace(getQuotation().getCustomer().getId());
                        Customer customer = workspace.getActiveCustomer();

                        String customerName = customer != null ? customer.getCustomerName() : UNKNOWN_CUSTOMER;
                        String defaultFolder = applicationService.getDefaultFolder();
                        FileChooser fileChooser = new FileChooser();
                        fileChooser.setTitle(resourceBundle.getString("exportCalendar.saveCalendarDialog.title"));
                        fileChooser.setInitialDirectory(new File(defaultFolder));
                        fileChooser.setInitialFileName(prepareFilename(customerName));
                        fileChooser.getExtensionFilters().add(
                                new FileChooser.ExtensionFilter(resourceBundle.getString("exportCalendar.saveCalendarDialog.extension"), CALENDAR_FILE_EXTENSION));
                        // Returns null when the user cancels, in which case nothing is written.
                        File file = fileChooser.showSaveDialog(groupsControl.getStage());

                        if (file != null) {
                            // Remembers the chosen file's folder as the default for later dialogs.
                            applicationService.updateDefaultFolder(file.getParent());

                            try {
                                FileOutputStream output = new FileOutputStream(file);
                                CalendarOutputter outputter = new CalendarOutputter();
                                outputter.output(calendar, output);
                            } catch (ValidationException | IOException ex) {
                                // Validation and I/O errors are logged and reported in an error
                                // dialog; they are not rethrown.
                                log.error("Exception while exporting visits to iCalendar: {}", ex);
                                applicationService.showErrorDialog(resourceBundle.getString("exportCalendar.error.exportToCalendar"));
                            }
                        }

                        // Dropped once the save attempt is done, whatever its result.
                        calendar = null;
                    }
                });
            }

            @Override
            protected void finalizeTask() {
                // Hides the progress bar and drops the calendar reference.
                applicationService.hideGlobalProgressBar();

                calendar = null;
            }
        };

        // The key frame has no values and only sets the timeline's length to DELAY_DURATION.
        timer.getKeyFrames().add(new KeyFrame(DELAY_DURATION, new KeyValue[] {}));
        // The task starts on a new thread only when the timeline finishes, so the UI thread is
        // never blocked by the calendar build.
        timer.setOnFinished((timerEvent) -> new Thread(task).start());
        timer.play();
    }

    @Override
    public final void setBtnExportDisable(boolean disable) {
        btnExport.setDisable(disable);
    }
}
