/*
 * Edits one maintenance visit of a quotation in a dialog and saves the whole quotation. beforeShow
 * takes the visit and the read-only flag from the ServiceVisitDialog stage and fills the controls
 * with textSetProgrammatically raised, so the change listeners set up in initialize enable Save
 * only for user edits. btnSaveAction writes the control values back to the visit and carries the
 * completed flag and labour time over to other visits of the same maintenance plan. update() then
 * saves the quotation on a background thread and fires ON_SAVED_ACTION on success. btnReportAction
 * recalculates the quotation in the background and hands over to the showReport hook.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.CalculationResult;
import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.component.AsqCheckBoxControl;
import com.bralador.asq.client.ui.component.AsqDateFieldControl;
import com.bralador.asq.client.ui.component.AsqLabelControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.dialog.ServiceVisitDialog;
import com.bralador.asq.client.ui.task.CalculateQuotationTask;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.entities.MaintenanceVisitTypeLabourTime;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressIndicator;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ServiceVisitController extends AbstractController {

    /**
     * Holds the read-only state after setReadOnly has applied the service technician exemption;
     * initialize binds the checkboxes, the date field and the Save button's visibility to it.
     */
    protected final BooleanProperty readOnly = new SimpleBooleanProperty ( this, "readOnly", false );

    /**
     * The visit being edited, which stays null until beforeShow takes it from the dialog, so the
     * action handlers depend on beforeShow having run.
     */
    protected VisitModel visit;

    @FXML
    protected AsqLabelControl lblVisitDate;
    @FXML
    protected AsqLabelControl lblVisitType;
    @FXML
    protected AsqCheckBoxControl chkVisitCompleted;
    @FXML
    protected AsqCheckBoxControl chkTransferIncompleteTasks;
    @FXML
    protected AsqTextFieldControl txtLaborTime;
    @FXML
    protected AsqDateFieldControl actualServiceDate;
    @FXML
    protected Button btnReport;
    @FXML
    protected Button btnSave;
    @FXML
    protected Button btnClose;
    @FXML
    protected ProgressIndicator progressIndicator;

    /**
     * Raised while beforeShow fills the controls, so the listeners ignore those changes and Save
     * stays disabled until the user edits something.
     */
    private boolean textSetProgrammatically;
    /*
     * ============================================================================================
     * Initialization
     * ============================================================================================
     */

    @Override
    public void initialize ( final URL url, final ResourceBundle rb ) {
        super.initialize ( url, rb );

        // reset the initial values of the controls
        btnSave.setDisable ( true );
        progressIndicator.setVisible ( false );
        lblVisitType.setValue ( "" );
        lblVisitDate.setValue ( "" );
        chkVisitCompleted.setSelected ( false );
        chkTransferIncompleteTasks.setSelected ( false );
        txtLaborTime.setText ( "" );
        actualServiceDate.setValue ( null );

        // add listeners
        final WeakAdapter weak = new WeakAdapter ();
        // Any user edit enables Save. Non-empty text that StringUtils.parseBigDecimal returns null
        // for is cleared, so typing a letter after "1.5" empties the field. Clearing calls this
        // listener again with an empty value, which only enables Save and skips parsing.
        weak.addChangeListener ( txtLaborTime.textProperty ( ), ( final ObservableValue<? extends String> ov, final String oldValue, final String newValue ) -> {
            if ( textSetProgrammatically ) return;

            btnSave.setDisable ( false );
            if ( !StringUtils.isEmpty ( newValue ) ) {
                final BigDecimal d = StringUtils.parseBigDecimal ( newValue );
                if ( d == null ) txtLaborTime.setText ( "" );
            }

        } );

        weak.addChangeListener ( actualServiceDate.valueProperty ( ), ( final ObservableValue<? extends LocalDate> ov, final LocalDate oldValue, final LocalDate newValue ) -> {
            if ( textSetProgrammatically ) return;

            // Enables Save only on a real change: null to a date, a date to null, or one date to a
            // different one. Setting the same date again, or null over null, does nothing.
            if ( ( newValue == null && oldValue != null ) || ( newValue != null && !newValue.equals ( oldValue ) ) ) btnSave.setDisable ( false );
        } );

        // properties binding
        chkVisitCompleted.disableProperty ( ).bind ( readOnly );
        chkTransferIncompleteTasks.disableProperty ( ).bind ( readOnly );
        actualServiceDate.disableProperty ( ).bind ( readOnly );
        // Save is hidden rather than disabled in read-only mode. The labour time field is not
        // bound here because its disabled state also depends on the completed checkbox; see
        // beforeShow and chkCompletedAction.
        btnSave.visibleProperty ( ).bind ( readOnly.not () );

    }

    @Override
    public void beforeShow () {

        textSetProgrammatically = true;

        // The stage must be a ServiceVisitDialog, otherwise the cast throws ClassCastException.
        visit = ( ( ServiceVisitDialog ) getStage () ).getVisitModel ();

        // Read-only is applied before the labour time field below, because that field's disabled
        // state reads it.
        setReadOnly ( ( ( ServiceVisitDialog ) getStage () ).isReadOnly () );

        // The type label is filled only when Utils.isTranslationEmpty returns false; otherwise it
        // keeps the empty value set in initialize.
        if ( !Utils.isTranslationEmpty ( visit.getVisitType () ) ) lblVisitType.setValue ( visit.getVisitType ().getName () );

        lblVisitDate.setValue ( ExtendedStringUtils.convertLocalDate ( visit.getVisitDate () ) );

        // A null completed flag on the visit is shown as unchecked.
        final Boolean completed = visit.isVisitCompleted () != null ? visit.isVisitCompleted () : false;
        chkVisitCompleted.setSelected ( completed );
        chkTransferIncompleteTasks.setSelected ( visit.isTransferIncompleteTasks () );
        // Labour time is editable only for an incomplete visit outside read-only mode; either
        // completed or read-only being true disables it.
        txtLaborTime.setDisable ( completed || readOnly.getValue () );
        // Labour time is shown with two decimals through StringUtils.convertBigDecimal.
        txtLaborTime.setText ( StringUtils.convertBigDecimal ( visit.getVisitLaborTime (), 2 ) );
        actualServiceDate.setValue ( visit.getActualServiceDate () );

        textSetProgrammatically = false;

    }

    @Override
    public void afterShow () {
        // Focus goes to Report, which stays visible in read-only mode, unlike Save.
        btnReport.requestFocus ();
    }

    /*
     * ============================================================================================
     * Actions
     * ============================================================================================
     */

    @FXML
    protected void btnCloseAction () {
        getStage ().close ();
    }

    @FXML
    protected void btnSaveAction () {
        // A progress of -1 makes the JavaFX ProgressIndicator indeterminate. Report and Save stay
        // disabled during the save. finalizeTask in update() re-enables Report, but only the error
        // and exception handlers re-enable Save, so after a successful save it stays disabled
        // until the next edit.
        progressIndicator.setProgress ( -1d );
        progressIndicator.setVisible ( true );
        btnReport.setDisable ( true );
        btnSave.setDisable ( true );

        final QuotationModel quotation = visit.getQuotation ();
        if ( quotation == null ) {
            // Without a quotation the control values are not copied to the visit.
            log.error ( "Visit quotation is NULL. {}", visit );
        } else {

            visit.setVisitCompleted ( chkVisitCompleted.isSelected () );
            visit.setTransferIncompleteTasks ( chkTransferIncompleteTasks.isSelected () );

            // Save actual service date
            visit.setActualServiceDate ( actualServiceDate.getValue () );

            //  update visit labor time
            BigDecimal oldLaborTime = visit.getVisitLaborTime ();
            // An empty field stores null as the labour time; otherwise the parsed value is stored.
            // oldLaborTime is kept so the loop below can find sibling visits that still share the
            // previous value.
            BigDecimal newLaborTime = null;
            if ( !StringUtils.isEmpty ( txtLaborTime.getText () ) ) newLaborTime = StringUtils.parseBigDecimal ( txtLaborTime.getText () );
            visit.setVisitLaborTime ( newLaborTime );
            log.debug ( "newLaborTime = {}", newLaborTime );

            // Update labour time groups
            if ( newLaborTime != null ) updateMaintenanceVisitTypeLabourTime ( quotation, newLaborTime );

            // Update Visits
            final MaintenancePlan maintenancePlan = quotation.getMaintenancePlan ();
            // Keeps completion ordered by date. Take visits A, B and C in date order: completing B
            // also completes A, and unchecking B clears completion on C. Visits with the same date
            // as this one are left alone, because isBefore and isAfter are both false for them.
            for ( final VisitModel quotationVisit : maintenancePlan.getVisits () ) {

                // Copy the visit completed value to all previous
                if ( visit.isVisitCompleted () && quotationVisit.getVisitDate ().isBefore ( visit.getVisitDate () )
                        && !Boolean.TRUE.equals ( quotationVisit.isVisitCompleted () ) ) {
                    log.debug ( "quotationVisit date {}", quotationVisit.getVisitDate () );
                    log.debug ( "setting completed value to true" );
                    quotationVisit.setVisitCompleted ( true );
                }

                // Copy the visit not completed value to all after
                if ( !visit.isVisitCompleted () && quotationVisit.getVisitDate ().isAfter ( visit.getVisitDate () )
                        && Boolean.TRUE.equals ( quotationVisit.isVisitCompleted () ) ) {
                    log.debug ( "quotationVisit date {}", quotationVisit.getVisitDate () );
                    log.debug ( "setting completed value to false" );
                    quotationVisit.setVisitCompleted ( false );
                }

            }

            // Copy the labour time to all similar types
            for ( final VisitModel quotationVisit : maintenancePlan.getVisits () ) {
                // This visit already holds the new value, so it is skipped. Every other incomplete
                // visit whose type has the same visit frequency is a candidate.
                if ( quotationVisit.equals ( visit ) ) continue;

                if ( !Boolean.TRUE.equals ( quotationVisit.isVisitCompleted () ) && quotationVisit.getVisitType ().getVisitFrequency ().equals ( visit.getVisitType ().getVisitFrequency () ) ) {
                    log.debug ( "quotationVisit date {}", quotationVisit.getVisitDate () );
                    log.debug ( "quotationVisit completed {}", quotationVisit.isVisitCompleted () );
                    log.debug ( "quotationVisit labor time {}", quotationVisit.getVisitLaborTime () );
                    final BigDecimal laborTime = quotationVisit.getVisitLaborTime ();
                    // Only visits whose labour time is null or still equal to the old value are
                    // overwritten, so values changed one by one survive. Example: old 2.00 and new
                    // 3.00 turn siblings with null or 2.00 into 3.00, while a sibling with 2.50
                    // keeps it. BigDecimal.equals also compares scale, so 2.0 does not match 2.00.
                    // An emptied field copies null in the same way.
                    if ( laborTime == null || laborTime.equals ( oldLaborTime ) ) {
                        log.debug ( "copying value" );
                        quotationVisit.setVisitLaborTime ( newLaborTime );
                    }
                }
            }

        }
        update ();
    }

    @FXML
    protected void btnReportAction () {
        log.debug ( "Service visit report starts..." );
        progressIndicator.setProgress ( -1d );
        progressIndicator.setVisible ( true );
        btnReport.setDisable ( true );
        // The calculation runs on a new thread. handleSuccess calls showReport, and finalizeTask
        // re-enables Report and hides the progress indicator.
        final CalculateQuotationTask task = new CalculateQuotationTask ( "calculating quotation", resourceBundle ) {
            @Override
            protected void handleSuccess () {
                showReport ();
            }

            @Override
            protected void finalizeTask () {
                btnReport.setDisable ( false );
                progressIndicator.setVisible ( false );
            }

        };
        task.setQuotationModelCriteria ( visit.getQuotation () );
        new Thread ( task ).start ();

    }

    /*
     * Override in subclasses
     */
    protected void showReport () {
    }

    @FXML
    protected void chkCompletedAction () {
        log.debug ( "chkCompletedAction status completed = {}", chkVisitCompleted.isSelected () );
        // Applies the same rule as beforeShow: labour time is editable only while the box is
        // unchecked and the dialog is not read-only. Any toggle enables Save, even one that is
        // toggled back.
        txtLaborTime.setDisable ( chkVisitCompleted.isSelected () || readOnly.getValue () );

        btnSave.setDisable ( false );

    }

    @FXML
    protected void chkTransferIncompleteTasksAction () {
        log.debug ( "chkTransferIncompleteTasksAction status transfer = {}", chkTransferIncompleteTasks.isSelected () );

        btnSave.setDisable ( false );

    }

    /**
     * Saves the quotation of the visit in a background task.
     */
    private void update () {

        // On success, ON_SAVED_ACTION is fired on the dialog stage for its listeners. A failure
        // reported either as a CalculationResult or as an exception message re-enables Report and
        // Save, shows an error dialog and inserts a level 3 notification with the quotation's full
        // details.
        final SaveQuotationTask task = new SaveQuotationTask ( "saving quotation", resourceBundle ) {

            @Override
            protected void handleSuccess () {
                Event.fireEvent ( ServiceVisitController.this.getStage (), new Event ( ServiceVisitDialog.ON_SAVED_ACTION ) );
            }

            @Override
            protected void handleError ( final CalculationResult calculationResult ) {
                btnReport.setDisable ( false );
                btnSave.setDisable ( false );

                applicationService.showErrorDialog ( resourceBundle.getString ( "MilkingSystemPane.error.calculationQuotation" ) );
                MainSceneController.NotificationBuilder.createNotification ().withNotificationGroup ( applicationService.createNotificationGroup () ).withNotificationLevel ( 3 )
                        .withNotificationText ( resourceBundle.getString ( "MilkingSystemPane.error.calculationQuotation" ) )
                        .withNotificationDetails ( "Cannot calculate quotation:\n" + quotationModelCriteria.getFullDetails () ).insert ();

            }

            @Override
            protected void handleException ( final String exceptionMessage ) {
                btnReport.setDisable ( false );
                btnSave.setDisable ( false );

                applicationService.showErrorDialog ( resourceBundle.getString ( "MilkingSystemPane.error.calculationQuotation" ) );

                MainSceneController.NotificationBuilder.createNotification ().withNotificationGroup ( applicationService.createNotificationGroup () ).withNotificationLevel ( 3 )
                        .withNotificationText ( resourceBundle.getString ( "MilkingSystemPane.error.calculationQuotation" ) ).withNotificationDetails ( "Exception thrown while attempting to save quotation:\n"
                                + exceptionMessage + "\nQuotation details:\n" + quotationModelCriteria.getFullDetails () )
                        .insert ();

            }

            @Override
            protected void finalizeTask () {
                btnReport.setDisable ( false );
                progressIndicator.setVisible ( false );
            }

        };

        task.setQuotationModelCriteria ( visit.getQuotation () );
        // The task runs on a new thread, so btnSaveAction returns before the save finishes.
        new Thread ( task ).start ();
    }

    /**
     * Gets the value of the property readOnly.
     *
     * @return the value of the property readOnly.
     */
    public BooleanProperty readOnlyProperty () {
        return this.readOnly;
    }

    /**
     * Sets the value of the property readOnly.
     *
     * @param readOnly the value to set for the property readOnly.
     */
    public void setReadOnly ( final Boolean readOnly ) {
        // Service Technicians are not affected by read only mode
        this.readOnly.setValue ( readOnly && !UserSession.getInstance ().getActiveUser ().isServiceTechnician () );
    }

    /**
     * Returns the stored value, which is false for a service technician even when the dialog asked
     * for read-only.
     */
    public Boolean isReadOnly () {
        return this.readOnly.getValue ();
    }

    /**
     * Update visit type labour time for the visit type shown in this controller. Will add a new one if nothing exists for the visit.
     *
     * @param quotation the quotation of the visit
     * @param newLaborTime the labour time to set
     */
    private void updateMaintenanceVisitTypeLabourTime ( final QuotationModel quotation, final BigDecimal newLaborTime ) {
        // The calculator keys its labour time entries by visit type id; an existing entry for this
        // visit's type is updated in place.
        final Map<Long, MaintenanceVisitTypeLabourTime> visitTypeLabourTimeMap = quotation.getCalculator ().getVisitTypeLabourTimeGroupByVisitType ();
        final Long visitTypeId = visit.getVisitType ().getTypeId ();
        if ( visitTypeLabourTimeMap.containsKey ( visitTypeId ) ) {
            final MaintenanceVisitTypeLabourTime visitTypeLabourTime = visitTypeLabourTimeMap.get ( visitTypeId );
            visitTypeLabourTime.setVisitTypeLaborTime ( newLaborTime );
        } else {
            // When no entry exists, a new one linked to this quotation and visit type is appended
            // to the quotation's visit type labour times; the calculator map itself is not changed
            // here.
            final MaintenanceVisitTypeLabourTime newVisitTypeLabourTime = new MaintenanceVisitTypeLabourTime ();
            newVisitTypeLabourTime.setVisitTypeId ( visitTypeId );
            newVisitTypeLabourTime.setQuotationId ( quotation.getId () );
            newVisitTypeLabourTime.setVisitTypeLaborTime ( newLaborTime );
            quotation.getVisitTypeLabourTimes ().add ( newVisitTypeLabourTime );
        }
    }

}
