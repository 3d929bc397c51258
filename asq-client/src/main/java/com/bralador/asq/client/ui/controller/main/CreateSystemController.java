/*
 * Drives the dialog that creates a new system quotation under a workspace node, either filled from
 * a chosen template or created empty. beforeShow reads the parent control, system instance name,
 * workspace controller and template list from the CreateSystemDialog stage, so it must run before
 * either create handler. The template path can first add a farm and/or barn as the new parent,
 * then adds a quotation through QuotationService and fills it from the template on the database
 * executor. It then saves the quotation on a separate thread and saves its liner guide data, and
 * only after that adds it to the workspace and closes the stage. A weak listener on the main
 * scene's sync flag keeps the template section and create buttons in step with that flag until
 * disposeReferences releases it.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.service.quotation.TemplateService;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.controller.WorkspaceControl;
import com.bralador.asq.client.ui.controller.site.BarnPane;
import com.bralador.asq.client.ui.controller.site.FarmPane;
import com.bralador.asq.client.ui.dialog.CreateSystemDialog;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.FillQuotationTask;
import com.bralador.asq.database.concurrency.SaveQuotationLinerGuideDataTask;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.Site;
import com.bralador.asq.database.entities.Template;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ProgressIndicator;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CreateSystemController extends AbstractController implements WeakContainer {


    /**
     * Set in beforeShow from the dialog; used to add farms, barns and quotations to the workspace.
     */
    private WorkspaceController workspaceController;

    /**
     * Name of the system instance the quotation is created for; also the key for the template
     * lookup in getAvailableTemplatesForSystem.
     */
    private String systemInstanceName;

    /**
     * Workspace node the dialog was opened from; it is the parent when neither the farm nor the
     * barn checkbox is selected.
     */
    private WorkspaceControl parentControl;

    private transient TemplateService templateService;

    /**
     * Mirrors the main scene's sync flag: when true, the template list is disabled, no row is
     * preselected and btnCreate stays disabled, which leaves only the create-new path.
     */
    private boolean syncImportLocalCountryTemplate;

    /**
     * Holds the listener registered in initialize so disposeReferences can detach it.
     */
    private WeakAdapter weak;

    @FXML
    private Button btnCreate;
    @FXML
    private Button btnCreateNew;
    @FXML
    private Button btnCancel;
    @FXML
    private TemplateSection templateSection;
    @FXML
    private CheckBox checkAddFarm;
    @FXML
    private CheckBox checkAddBarn;

    /**
     * Hidden at start; shown while a create runs and hidden again on failure or when the save task
     * finalizes.
     */
    @FXML
    private ProgressIndicator progressIndicator;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        templateService = ApplicationContext.getBean(TemplateService.class);

        ApplicationService applicationService =	ApplicationContext.getBean(ApplicationService.class);
        MainSceneController mainSceneController = applicationService.getMainSceneController();
        // Reads the flag's current value once; the listener below keeps it up to date afterwards.
        syncImportLocalCountryTemplate = mainSceneController.isSyncCheckLocalCountryTemplateImportProperty();
        progressIndicator.setVisible(false);

        weak = new WeakAdapter();
        // On each change of the sync flag, this re-reads the flag and toggles the template
        // section, then schedules refresh on the FX thread, which reloads the templates and resets
        // the create buttons.
        weak.addChangeListener(mainSceneController.syncCheckLocalCountryTemplateImportProperty(), (observable, oldValue, newValue) -> {
            syncImportLocalCountryTemplate = mainSceneController.isSyncCheckLocalCountryTemplateImportProperty();
            templateSection.setDisabledTemplate(syncImportLocalCountryTemplate);
            Platform.runLater(this::refresh);
        });
    }

    @Override
    public void beforeShow() {
        // The stage is cast to CreateSystemDialog; the three fields read here stay null until this
        // runs, so every handler depends on beforeShow having been called.
        parentControl = ((CreateSystemDialog)getStage()).getParentControl();
        systemInstanceName = ((CreateSystemDialog)getStage()).getSystemInstanceName();
        workspaceController = ((CreateSystemDialog)getStage()).getWorkspaceController();

        checkAddFarm.setDisable(false);
        // The barn option starts enabled only when the parent control's type is 1;
        // handleAddFarmClick also enables it once add-farm is checked.
        checkAddBarn.setDisable(parentControl.getControlType() != 1);

        List<Template> templates = ((CreateSystemDialog)getStage()).getTemplates();
        templateSection.setDisabledTemplate(syncImportLocalCountryTemplate);
        templateSection.setTemplates(templates);
        // The first template is preselected only when templates are usable; with sync on the
        // selection stays empty, so handleCreateAction returns early.
        if(!syncImportLocalCountryTemplate){
            templateSection.selectFirstRow();
        }
       
    }

    @Override
    public void afterShow() {
        // Sets the create buttons' enabled state and focus once the dialog is visible.
        initCreateButtons();
    }

    @FXML
    protected void handleCancelAction() {
        getStage().close();
    }
    
    @FXML
    protected void handleCreateAction() {
        // Without a selected template there is nothing to fill from, so the click is ignored and
        // no UI state changes.
        if (templateSection.getSelectedTemplate() == null) {
            return;
        }

        // A progress of -1 makes the JavaFX indicator indeterminate; all three buttons are
        // disabled so a second create cannot start while this one runs.
        progressIndicator.setProgress(-1f);
        progressIndicator.setVisible(true);
        btnCreateNew.setDisable(true);
        btnCreate.setDisable(true);
        btnCancel.setDisable(true);

        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

        try
        {
            // prepare parent for quotation
            WorkspaceControl control = prepareParentControl();
            
            // create the quotation and fill it from the selected template
            Site site = (Site) control.getObject();
            // The quotation is added for the site taken from the prepared control; the cast above
            // requires that control's object to be a Site.
            QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
            Quotation quotation = quotationService.addNew(systemInstanceName, site, resourceBundle);

            // fillQuotation only submits its task and returns, so the dialog stays open until the
            // save chain closes it.
            fillQuotation(control, quotation);
        } 
        catch (ServiceException ex) 
        {
            // Only Cancel is re-enabled here; both create buttons stay disabled, so after an error
            // the user can only close the dialog.
            progressIndicator.setVisible(false);
            btnCancel.setDisable(false);
            applicationService.showErrorDialog(resourceBundle.getString("CreateSystemController.error.createQuotation"));            

            // The details carry the exception message and the selected template's string form for
            // the notification entry.
            String details = "Exception thrown while attempting to create quotation from template:\n" +
                             ex.getMessage() + "\n" +
                             "Template:\n" +
                             templateSection.getSelectedTemplate();

            // Besides the modal error dialog, a notification at level 3 is inserted into a newly
            // created notification group.
            com.bralador.asq.client.ui.controller.main.MainSceneController.NotificationBuilder
                    .createNotification()
                    .withNotificationGroup(applicationService.createNotificationGroup())
                    .withNotificationLevel(3)
                    .withNotificationText(resourceBundle.getString("CreateSystemController.error.createQuotation"))
                    .withNotificationDetails(details)
                    .insert();
        }
    }

    /**
     * Creates a quotation without a template through the workspace controller, then closes the
     * stage whether or not creation succeeded.
     */
    @FXML
    protected void handleCreateNewAction() {

        progressIndicator.setProgress(-1f);
        progressIndicator.setVisible(true);
        btnCreateNew.setDisable(true);
        btnCreate.setDisable(true);
        btnCancel.setDisable(true);

        try
        {
            // prepare parent for quotation
            WorkspaceControl control = prepareParentControl();
            // Unlike the template path, this adds the quotation by name directly, so the stage can
            // close straight after.
            workspaceController.addNewQuotation(control, systemInstanceName);
        } 
        catch (ServiceException ex) 
        {
            ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            applicationService.showErrorDialog(resourceBundle.getString("CreateSystemController.error.createQuotation"));            

            String details = "Exception thrown while attempting to create quotation from template:\n" +
                             ex.getMessage() + "\n" +
                             "Template:\n" +
                             templateSection.getSelectedTemplate();

            com.bralador.asq.client.ui.controller.main.MainSceneController.NotificationBuilder
                    .createNotification()
                    .withNotificationGroup(applicationService.createNotificationGroup())
                    .withNotificationLevel(3)
                    .withNotificationText(resourceBundle.getString("CreateSystemController.error.createQuotation"))
                    .withNotificationDetails(details)
                    .insert();
        }		
        
        // Reached both on success and after the error has been reported.
        getStage().close();
    }
    
    /**
     * Returns the workspace node that will own the new quotation. With farm and barn both checked,
     * a new farm is added, then a new barn inside it, and the barn is returned; with only barn
     * checked, the barn goes under parentControl; with neither checked, parentControl itself is
     * returned.
     */
    private WorkspaceControl prepareParentControl() throws ServiceException 
    {
        // prepare parent for quotation
        FarmPane farmPane = null;
        WorkspaceControl resultedControl = null;
        
        if (checkAddFarm.isSelected()) 
        {
            farmPane = workspaceController.addNewFarm(true);
            resultedControl = farmPane;
        }

        if (checkAddBarn.isSelected()) 
        {
            BarnPane barnPane;
            // The barn is nested in the farm just created when there is one, otherwise it goes
            // under the dialog's parent.
            if (farmPane != null) {
                barnPane = workspaceController.addNewBarn(farmPane, true);
            } else {
                barnPane = workspaceController.addNewBarn(parentControl, true);
            }
            resultedControl = barnPane;
        }
        
        if (resultedControl == null) {
            resultedControl = parentControl;
        }        
        
        return resultedControl;
    }
    
    @FXML
    protected void handleAddFarmClick() {
        // Barn stays enabled when add-farm is checked, since the barn then goes into the new farm,
        // or when the parent's type is 1. When it becomes disabled, its selection is cleared so
        // prepareParentControl cannot add a barn from a hidden tick.
        checkAddBarn.setDisable(!checkAddFarm.isSelected() && parentControl.getControlType() != 1);
        if (checkAddBarn.isDisable()) {
            checkAddBarn.setSelected(false);
        }
    }

    /**
     * Chains three asynchronous steps: FillQuotationTask on the database executor; on success, a
     * SaveQuotationTask on its own thread; then SaveQuotationLinerGuideDataTask on the executor,
     * whose success adds the model to the workspace and closes the stage.
     */
    private void fillQuotation(WorkspaceControl control, final Quotation quotation) 
    {
        // fill quotation from the selected template
        FillQuotationTask fillQuotationTask = new FillQuotationTask("filling quotation from template");
        fillQuotationTask.setQuotationCriteria(quotation);
        fillQuotationTask.setTemplateCriteria(templateSection.getSelectedTemplate());

        EventHandler<WorkerStateEvent> successEventHandler = event -> {

            // Builds the model from the quotation entity the fill task has filled; the nested task
            // and handlers capture it.
            QuotationModel quotationModel = QuotationBuilder
                    .create()
                    .withSystemInstanceName(systemInstanceName)
                    .withQuotation(quotation)
                    .build();

            // The imported flag stays set while the save runs and is cleared again in
            // finalizeTask.
            quotationModel.setImported(true);
            quotationModel.getQuotationAnimalTypes();
            MaintenancePlan maintenancePlan = quotationModel.getMaintenancePlan();
            // Maintenance parameters are actualized and details filled before the save task is
            // created, so the saved model includes them.
            maintenancePlan.actualizeMaintenanceParameters();
            quotationModel.fillDetails();

            log.debug("resulted quotationModel {}", quotationModel);

            SaveQuotationTask task = new SaveQuotationTask("saving quotation from new template", resourceBundle) {

                @Override
                protected void handleSuccess() {
                    // The liner guide data comes from the filled quotation entity, not from the
                    // model.
                    SaveQuotationLinerGuideDataTask saveQuotationLinerGuideDataTask = new SaveQuotationLinerGuideDataTask();
                    saveQuotationLinerGuideDataTask.setQuotationCriteria(quotationModel);
                    saveQuotationLinerGuideDataTask.setQuotationLinerGuideDataList(quotation.getQuotationLinerGuideDataList());

                    EventHandler<WorkerStateEvent> successEventHandler = saveEvent -> {

                        log.debug("Saving quotation liner guide data list of size: {}", quotation.getQuotationLinerGuideDataList().size());

                        // The model joins the workspace under the prepared control only after its
                        // liner guide data has been saved, and only then does the dialog close.
                        workspaceController.addNewQuotation(control, quotationModel);
                        CreateSystemController.this.getStage().close();
                    };

                    DatabaseExecutor.getInstance().submitDbTask(saveQuotationLinerGuideDataTask, successEventHandler);
                    DatabaseExecutor.getInstance().executeSubmittedTasks();
                }

                @Override
                protected void finalizeTask() {
                    // Clears the imported flag and re-enables only Cancel; the create buttons stay
                    // disabled.
                    quotationModel.setImported(false);
                    progressIndicator.setVisible(false);
                    btnCancel.setDisable(false);
                }
            };

            task.setQuotationModelCriteria(quotationModel);
            // The save runs on a plain new thread, not on the database executor.
            Thread thread = new Thread(task);
            thread.start();
        };

        // When the fill fails, the UI is unlocked as in the ServiceException case and nothing is
        // shown to the user; the message is only logged.
        EventHandler<WorkerStateEvent> failedEventHandler = event -> 
        {
            progressIndicator.setVisible(false);
            btnCancel.setDisable(false);
            
            StringBuilder sb = new StringBuilder();
            Worker w = event.getSource();
            if (w != null) {
                Throwable throwable = w.getException();
                if (throwable != null) {
                    // The cause's message is preferred. For example, a wrapper whose cause says
                    // "timeout" yields ": timeout", and an exception without a cause contributes
                    // its own message.
                    if (throwable.getCause() != null) {
                        sb.append(": ").append(throwable.getCause().getMessage());
                    } else {
                        sb.append(": ").append(throwable.getMessage());
                    }
                    log.debug(sb.toString(), throwable);
                }
            }
            log.error("Task {} failed {}", fillQuotationTask, sb);
        };

        DatabaseExecutor.getInstance().submitDbTask(fillQuotationTask, successEventHandler, failedEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Runs through runLater when the sync flag changes; it resets the buttons, reloads the
     * templates for systemInstanceName and preselects the first row only when templates are
     * usable.
     */
    private void refresh(){
        initCreateButtons();
        templateSection.refreshTemplates(getAvailableTemplatesForSystem());
        if(!syncImportLocalCountryTemplate){
            templateSection.selectFirstRow();
        }
        
    }

    private List<Template> getAvailableTemplatesForSystem(){
        List<Template> availableTemplatesForSystem;
        try {
            availableTemplatesForSystem=templateService.getTemplatesForSystem(this.systemInstanceName);
        } catch (ServiceException exception) {
            log.error("Exception thrown while checking templates in the database: {}", exception.getMessage());
            availableTemplatesForSystem = new ArrayList<>();
        }
        return availableTemplatesForSystem;
    }
    
    private void initCreateButtons(){
        // With sync off, btnCreate is enabled and focused; with sync on, it is disabled and focus
        // moves to btnCreateNew, which this method never disables.
        if(!syncImportLocalCountryTemplate){
            this.btnCreate.setDisable(false);
            this.btnCreate.requestFocus();
        } else {
            this.btnCreate.setDisable(true);
            this.btnCreateNew.requestFocus();
        }
    }

    @Override
    public void disposeReferences() {
        // Detaches the listener added in initialize, so later changes to the sync flag no longer
        // call refresh on this controller.
        weak.dispose();
    }
    
}
