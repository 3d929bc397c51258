package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.comparator.TemplateComparator;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.quotation.TemplateService;
import com.bralador.asq.client.ui.AbstractFormController;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.component.AsqCheckBoxControl;
import com.bralador.asq.client.ui.component.AsqTextAreaControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.dialog.EditTemplateDialog;
import com.bralador.asq.client.ui.task.AsqCommonTask;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.RemoveTemplateTask;
import com.bralador.asq.database.concurrency.SaveTemplateTask;
import com.bralador.asq.database.entities.Template;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

/**
 * Controller class for edit template scene. It is opened as dialog window which allows
 * you to change *some* template properties. It can also be used to save existing quotation as template.
 *
 */
@Slf4j
public class EditTemplateController extends AbstractFormController {

    /**
     * Refers to source quotation for template to be created.
     */
    private QuotationModel quotation;

    /**
     * Template being edited.
     */
    private Template template;
    /**
     * Same as original clone of template entity, before editing.
     */
    private Template originalTemplate;

    @FXML
    private Text txtCaption;
    @FXML
    private Text txtSubCaption;
    @FXML
    private AsqTextFieldControl txtTemplateName;
    @FXML
    private AsqTextAreaControl txtTemplateDescription;
    @FXML
    private AsqTextFieldControl txtTemplateComments;
    @FXML
    private AsqCheckBoxControl checkCountryTemplate;
    @FXML
    private Button btnSave;
    @FXML
    private Button btnCancel;
    @FXML
    private Button btnRemove;
    @FXML
    private ProgressIndicator progressIndicator;

    /**
     * Used to disable change listeners while the controls are filled
     * from the model, so only user input updates the template.
     */
    private boolean textSetProgrammatically;

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        progressIndicator.setVisible(false);
        // Initialize model fields in order to see prompt text for fields
        txtTemplateName.setText("");
        txtTemplateDescription.setText("");
        txtTemplateComments.setText("");

        if (!UserSession.getInstance().getActiveUser().isCountryAdministrator()) {
            checkCountryTemplate.setVisible(false);
        }

        // Listeners for change in some template fields
        weak.addChangeListener(txtTemplateName.textProperty(), (observable, oldValue, newValue) -> {
            // While beforeShow() fills the controls, this flag is set so the listeners do not
            // write the same values back into the template. Only user edits reach the template.
            if (textSetProgrammatically) return;
            template.setTemplateName(newValue);
        });

        weak.addChangeListener(txtTemplateComments.textProperty(), (observable, oldValue, newValue) -> {
            if (textSetProgrammatically) return;
            template.setTemplateComments(newValue);
        });

        weak.addChangeListener(checkCountryTemplate.selectedProperty(), (observable, oldValue, newValue) -> {
            if (textSetProgrammatically) return;
            template.setCountryTemplate(newValue);
        });

        // Validation
        validator.addMandatoryRequirement(txtTemplateName,
                resourceBundle.getString("EditTemplateController.prompt.validation.specifyTemplateName"),
                GraphicOptionEnum.HIGHLIGHT_CAPTION, GraphicOptionEnum.SET_PROMPT_TEXT);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void beforeShow() {
        // Provide stage's template and quotation for this controller
        this.quotation = ((EditTemplateDialog) getStage()).getQuotation();
        this.template = ((EditTemplateDialog) getStage()).getTemplate();

        // Country Technician templates should be Country Templates
        if (((EditTemplateDialog) getStage()).isTechnician()) {
            // These flags are forced before the base copy is taken, so for a technician they count
            // as the original state and do not make the form look edited.
            template.setCountryTemplate(true);
            template.setTechnicianTemplate(true);
            checkCountryTemplate.setDisable(true);
        }

        // Copy current object to compare with it later
        updateBaseTemplate();

        // To avoid unnecessary events
        textSetProgrammatically = true;

        // If quotation is not null, then we have to save quotation as template,
        // otherwise we have to edit existing template
        if (quotation != null) {
            txtCaption.setText(resourceBundle.getString("EditTemplateDialog.title.saveAsTemplate"));
            txtSubCaption.setText(resourceBundle.getString("EditTemplateController.label.specifyParameters"));
            // Remove is only offered when an existing template is edited, never when a quotation
            // is being saved as a template.
            btnRemove.setVisible(false);
        } else {
            txtCaption.setText(resourceBundle.getString("EditTemplateDialog.title.systemTemplate"));
            txtSubCaption.setText(resourceBundle.getString("EditTemplateController.label.editParameters"));
            // Removing is allowed only for system templates
            btnRemove.setVisible(true);
        }

        // Fill the controls with the model's data
        if (template != null) {
            txtTemplateName.setText(template.getTemplateName());
            txtTemplateDescription.setText(template.getTemplateDescription());
            txtTemplateComments.setText(template.getTemplateComments());
            checkCountryTemplate.setSelected(template.isCountryTemplate());
            if (template.isTechnicianTemplate()) {
                checkCountryTemplate.setDisable(true);
            }
        }

        // Listeners are active again from here on, so every later change in these controls updates
        // the template.
        textSetProgrammatically = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void afterShow() {
        // Set the initial focus
        txtTemplateName.requestFocus();
    }

    /**
     * Handles event "Cancel" button pressed.
     */
    @FXML
    protected void handleCancelAction() {
        // If form is not persisted, ask user if next action aborts editing
        if (!isPersisted()) {
            // isPersisted() compares the template with the copy taken in beforeShow(). The user is
            // asked only when they differ.
            ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            if (applicationService.showConfirmDialog(resourceBundle.getString("EditTemplateController.warning.discardChanges"))) {
                getStage().close();
            }
        } else {
            getStage().close();
        }
    }

    /**
     * Handles event "Save" button pressed.
     */
    @FXML
    protected void handleSaveAction() {
        // Validate the input and data. If the data is valid, save data,
        // otherwise report on incorrectly filled field
        if (isInputValid()) {
            // There can be another template with the same name
            TemplateService templateService = ApplicationContext.getBean(TemplateService.class);
            // A template with no id has not been stored yet. A stored template with the same name
            // and system id is a clash.
            if (template.getId() == null) {
                try {
                    Template seekTemplate = templateService.getTemplateByNameAndSystemId(
                            template.getTemplateName(), template.getSystemId());
                    if (seekTemplate == null) {
                        // There is no template with such name, continue operation
                        update();
                    } else {
                        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
                        if (applicationService.showConfirmDialog(
                                resourceBundle.getString("EditTemplateController.warning.overwriteTemplate"))) {
                            // Taking over the stored template's id makes the following save write
                            // onto that record instead of adding a second one with the same name.
                            template.setId(seekTemplate.getId());
                            update();
                        }
                    }
                } catch (ServiceException ex) {
                    // On a lookup failure nothing is saved and the dialog stays open with its
                    // controls enabled, so the user can try again.
                    log.error("Exception thrown while checking templates in the database: {}", ex.getMessage());
                }
            } else {
                // Here we update existing template. It is possible that template with new name is already in database
                try {
                    // The template's own id is passed as well, so a match means another template
                    // already has the new name.
                    Template seekTemplate = templateService.getTemplateByNameAndSystemId(
                            template.getTemplateName(), template.getSystemId(), template.getId());

                    if (seekTemplate == null) {
                        // No template with a name currently set. Continue with the editing
                        update();
                    } else {
                        // There is other template with the same name
                        // Notify the user for possible action
                        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
                        if (applicationService.showConfirmDialog(
                                resourceBundle.getString("EditTemplateController.warning.overwriteTemplate"))) {
                            // Original template should be removed prior to saving the work
                            overwriteTemplate(seekTemplate);
                        }
                    }
                } catch (ServiceException exception) {
                    log.error("Exception thrown while checking templates in the database: {}",
                            exception.getMessage());
                    log.debug(exception.getMessage(), exception);
                }
            }
        }
    }

    /**
     * Handles event "Remove" button pressed.
     */
    @FXML
    protected void handleRemoveAction() {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        if (applicationService.showConfirmDialog(
                resourceBundle.getString("EditTemplateController.warning.deleteTemplate"))) {
            removeTemplate();
        }
    }

    /**
     * Stores a clone of the template entity to compare the edited one with later.
     */
    private void updateBaseTemplate() {
        try {
            // The base copy is a clone so that setter calls on the edited template do not change
            // it as well.
            originalTemplate = (template == null ? null : (Template) template.clone());
        } catch (CloneNotSupportedException exception) {
            // Without a clone the base is the same object, so the comparison always reports no
            // changes and Cancel never asks for confirmation.
            originalTemplate = template;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPersisted() {
        // Each call also refreshes formPersisted as a side effect, not only the returned value.
        formPersisted.set((new TemplateComparator()).compare(template, originalTemplate) == 0);
        return formPersisted.getValue();
    }

    /**
     * Saves the editing template based on the user input, and closes the window on success.
     * In fact, there is no measure here to check the validity of the data. It should be
     * checked in the calling method.
     */
    @Override
    public void update() {
        // Prevent user editing and display progress bar.
        disableFieldsAndButtons(true);

        // Both paths are asynchronous. When a quotation is present, the template save starts only
        // from the quotation task's success handler.
        if (quotation != null) {
            // Before saving template, we have to save quotation
            saveQuotation();
        } else {
            saveTemplate();
        }
    }

    /**
     * Saves quotation from given criteria.
     */
    private void saveQuotation() {
        // handleSuccess chains the template save, so a failed quotation save never leads to a
        // template save.
        SaveQuotationTask task = new SaveQuotationTask("saving quotation", resourceBundle) {

            /**
             * {@inheritDoc}
             */
            @Override
            protected void handleSuccess() {
                // After quotation is saved, we can save template criteria
                EditTemplateController.this.disableFieldsAndButtons(true);
                EditTemplateController.this.saveTemplate();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            protected void finalizeTask() {
                // Runs after a failed save as well, so the dialog can be used again.
                EditTemplateController.this.disableFieldsAndButtons(false);
            }
        };

        task.setQuotationModelCriteria(quotation);
        new Thread(task).start();
    }

    /**
     * Executes save template task in the database executor context.
     */
    private void saveTemplate() {

        SaveTemplateTask saveTemplateTask = new SaveTemplateTask("saving template from quotation") {
            /**
             * {@inheritDoc}
             */
            @Override
            protected void finalizeTask() {
                // Re-enables the controls that update() disabled before the save started.
                EditTemplateController.this.disableFieldsAndButtons(false);
            }
        };
        saveTemplateTask.setQuotationCriteria(quotation);
        saveTemplateTask.setTemplateCriteria(template);

        // On success, queue country template synchronization and close the dialog
        EventHandler<WorkerStateEvent> successEventHandler = event -> {
            // Country templates have to be synchronized with other PCUs from single country
            insertSyncQueueCountryTemplate();
            // The dialog closes only from the success handler. After a failed save it stays open.
            getStage().close();
        };

        // The task is submitted first and then run together with anything else already submitted.
        DatabaseExecutor.getInstance().submitDbTask(saveTemplateTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Removes the edited template from the database.
     */
    private void removeTemplate() {
        RemoveTemplateTask removeTemplateTask = new RemoveTemplateTask("removing template");
        removeTemplateTask.setTemplateCriteria(template);

        // On success, queue country template synchronization and close the dialog
        EventHandler<WorkerStateEvent> successEventHandler = event -> {

            // Additional measures. Country templates have to be synchronized with administration
            // database for automatic synchronization between other PCUs
            insertSyncQueueCountryTemplate();
            getStage().close();
        };

        DatabaseExecutor.getInstance().submitDbTask(removeTemplateTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Adds an entry to sync queue for country templates.
     */
    private void insertSyncQueueCountryTemplate() {
        // The sync runs on its own thread and is started from the success handlers, so the dialog
        // may already be closed when it finishes.
        AsqCommonTask<Void> task = new AsqCommonTask<>(
                "insert CountryTemplate into SyncQueue",
                resourceBundle.getString("EditTemplateController.error.insertSyncQueueCountryTemplate"),
                resourceBundle.getString("EditTemplateController.error.insertSyncQueueCountryTemplate")) {
            @Override
            protected Void call() throws Exception {
                LocalDataSyncService localSyncService = ApplicationContext.getBean(LocalDataSyncService.class);
                ExecutionResult result = localSyncService.processCountryTemplateData();
                if (!result.isSuccessful()) {
                    // call() runs on the background thread started below, so the error dialog is
                    // handed to PlatformHelper.run instead of being shown from here. All result
                    // messages are joined one per line.
                    PlatformHelper.run(() -> applicationService.showErrorDialog(String.join("\n", result.getMessages())));
                }
                return null;
            }
        };
        new Thread(task).start();
    }

    /**
     * Removes the existing template with the same name from the database, and saves
     * the edited one after it has been removed.
     */
    private void overwriteTemplate(Template removedTemplate) {
        // The save is chained in the success handler so that it never runs before the conflicting
        // template has been removed.
        RemoveTemplateTask removeTemplateTask = new RemoveTemplateTask("removing existing template");
        removeTemplateTask.setTemplateCriteria(removedTemplate);
        // Once the existing template is removed, save the edited one
        EventHandler<WorkerStateEvent> successEventHandler = event -> {
            // update() runs again from here, keeping the edited template's id so its record is updated.
            update();
        };
        DatabaseExecutor.getInstance().submitDbTask(removeTemplateTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * true shows the progress indicator and locks the dialog while a database task runs. false
     * hides the indicator and unlocks the controls listed here.
     */
    private void disableFieldsAndButtons(boolean disabled) {
        if (disabled) {
            // The indeterminate mode is set only when showing, because no real progress value is
            // reported.
            progressIndicator.setProgress(ProgressIndicator.INDETERMINATE_PROGRESS);
        }
        progressIndicator.setVisible(disabled);
        txtTemplateName.setDisable(disabled);
        txtTemplateComments.setDisable(disabled);
        checkCountryTemplate.setDisable(disabled);
        btnSave.setDisable(disabled);
        btnCancel.setDisable(disabled);
        btnRemove.setDisable(disabled);
    }

}
