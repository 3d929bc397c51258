/*
 * A JavaFX controller for the customer pane at the root of a workspace, which shows the customer's
 * name, address and audit stamps and builds the child panes below it. fillDetails first replaces
 * the local quotations with a fresh copy from the service when the user is online. It then submits
 * database tasks for quotation system groups, customer quotations and, for non-team workspaces,
 * old quotations. Farms are requested only from inside the quotations task's handler. The add
 * buttons route new farms, barns and system quotations to the selected workspace control by its
 * control type, and a refresh clears the inherited child list and counters and runs fillDetails
 * again.
 */
package com.bralador.asq.client.ui.controller.site;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.Workspace;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.quotation.TemplateService;
import com.bralador.asq.client.service.site.AddressService;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.component.AsqButtonPane;
import com.bralador.asq.client.ui.component.AsqScrollPane;
import com.bralador.asq.client.ui.controller.AbstractContainerPane;
import com.bralador.asq.client.ui.controller.ContainerEditControl;
import com.bralador.asq.client.ui.controller.WorkspaceControl;
import com.bralador.asq.client.ui.controller.main.WorkspaceController;
import com.bralador.asq.client.ui.controller.quotation.grouping.QuotationSystemGroupPane;
import com.bralador.asq.client.ui.dialog.CetVmsImportDialog;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.UserSessionInstanceWorkspaceHelper;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadFarmsTask;
import com.bralador.asq.database.concurrency.LoadQuotationsSystemGroupsTask;
import com.bralador.asq.database.concurrency.LoadQuotationsTask;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationSystemGroup;
import com.bralador.asq.database.entities.Template;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;

import java.net.URL;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import lombok.extern.slf4j.Slf4j;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

/**
 * Root container pane for a Customer; its control type is 0, which addQuotation routes back to
 * this pane.
 */
@Slf4j
public class CustomerMainPane extends AbstractContainerPane<Customer> {

    // Services. //
    private ApplicationService applicationService;

    // FXML UI controls. //
    @FXML
    private StackPane stackPane;
    @FXML
    private CustomerEditPane customerEditPane;
    @FXML
    private Text txtCustomerName;
    @FXML
    private Text txtCustomerAddress;
    @FXML
    private Text txtCreated;
    @FXML
    private Text txtModified;
    @FXML
    private AsqScrollPane scrollPane;
    @FXML
    private Button btnAddFarm;
    @FXML
    private Button btnAddBarn;
    @FXML
    private Button btnAddMilking;
    @FXML
    private Button btnAddFeeding;
    @FXML
    private Button btnAddCooling;
    @FXML
    private Button btnAddVmsCetImport;
    /**
     * True when the active user's country has no CET import; combined with readOnly it disables
     * the import button.
     */
    protected BooleanProperty disabled;
    /**
     * A message set through setNotification and shown once in a CetVmsImportDialog on the next
     * fillDetails.
     */
    protected String notification;

    public CustomerMainPane(WorkspaceController workspaceController, Stage stage) {
        super(workspaceController, stage, null, true);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The inherited setup runs before the inherited buttonPane and readOnly are used below.
        super.initialize(url, rb);

        // Initialize AsqButtonPane.
        buttonPane.initializeButtons(AsqButtonPane.BUTTON.CANCEL, AsqButtonPane.BUTTON.SAVE);

        // Looked up once and kept for the dialogs and handlers of this pane.
        applicationService = ApplicationContext.getBean(ApplicationService.class);

        // The captions stay blank until fillDetails sets them from a customer.
        txtCustomerName.setText("");
        txtCustomerAddress.setText("");
        // Starts false and is set below from the active user's country.
        disabled = new SimpleBooleanProperty(this, "disabled", false);

        // Bind controls. //
        customerEditPane.readOnlyProperty().bind(readOnly);
        // Save and cancel are hidden whenever the pane is read-only, and the binding follows later
        // changes.
        buttonPane.visibleProperty().bind(readOnly.not());

        // These bindings disable the add buttons while readOnly is true and enable them again when
        // it turns false.
        btnAddFarm.disableProperty().bind(readOnly);
        btnAddBarn.disableProperty().bind(readOnly);
        btnAddMilking.disableProperty().bind(readOnly);
        btnAddFeeding.disableProperty().bind(readOnly);
        btnAddCooling.disableProperty().bind(readOnly);
        // Bind btnAddVmsCetImport availability/visibility depending on the country defined in the active user.
        boolean enableBtnAddVmsCetImport = UserSession.getInstance().getActiveUser().getCountry().isCetImport();
        disabled.set(!enableBtnAddVmsCetImport);
        // The import button is disabled when either the pane is read-only or the country has no
        // CET import.
        btnAddVmsCetImport.disableProperty().bind(readOnly.or(disabled));
        // Visibility is set once here and is not bound, so it does not follow later changes of the
        // user or country.
        btnAddVmsCetImport.setVisible(enableBtnAddVmsCetImport);
    }

    @Override
    protected void fillDetails(Customer customer) {
        log.debug("fillDetails({})", customer);
        super.fillDetails(customer);
        txtCustomerName.setText(customer.getCustomerName());
        AddressService addressService = ApplicationContext.getBean(AddressService.class);
        txtCustomerAddress.setText(addressService.getFormattedAddress(customer.getAddress()));
        // Rendered as the converted timestamp, the localized "by" label and the user name, each
        // separated by a single space.
        txtCreated.setText(ExtendedStringUtils.convertDateTime(customer.getCreated()) + " " + resourceBundle.getString("customerMainPane.label.by") + " " + customer.getCreatedBy());
        txtModified.setText(ExtendedStringUtils.convertDateTime(customer.getUpdated()) + " " + resourceBundle.getString("customerMainPane.label.by") + " " + customer.getUpdatedBy());
        // This reload runs in the calling thread before the tasks below are submitted, so they
        // read the refreshed local copy.
        initCustomerQuotations(customer);
        // Group panes and quotation panes come from separate tasks, and each handler calls
        // placeControls after adding its panes.
        loadAndProcessQuotationSystemGroups(customer);
        loadAndProcessCustomerQuotations(customer);
        if (!StringUtils.isEmpty(notification)) {
            // The dialog is deferred to the FX thread, and notification is cleared inside the same
            // runnable, so a later fillDetails does not show it again.
            Platform.runLater(() -> {
                applicationService.showCustomDialog(new CetVmsImportDialog(notification));
                notification = null;
            });
        }

        // Old quotations are looked up only outside team workspaces.
        if (!workspaceController.isTeamWorkspace()) {
            // Load old quotations in order to inform the user.
            loadAndProcessCustomerOldQuotations(customer);
        }
    }

    /**
     * This runs only for a non-null customer while the user is online. The local copy is deleted
     * and the quotations are reloaded from the service in one transaction, which is rolled back
     * unless the reload succeeds, so a failed reload keeps the local copy. A ServiceException or a
     * failed result is only logged, so the pane still loads the local copy, as it does offline.
     */
    private void initCustomerQuotations(Customer customer) {
        // Check that customer not null and that user online.
        // A customer created here (not yet stored under its server id) keeps its own quotations.
        if (customer != null && UserSession.getInstance().isOnline() && customer.getId().equals(customer.getTransferId())) {
            // Replace the local customer data with the quotations loaded from the service.
            ExecutionResult result = new ExecutionResult();
            PlatformTransactionManager transactionManager = ApplicationContext.getBean(PlatformTransactionManager.class);
            // The transaction is opened with default settings before the delete, so the delete and
            // the reload are committed or rolled back together.
            TransactionStatus transaction = transactionManager.getTransaction(TransactionDefinition.withDefaults());
            try {
                UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
                userDataService.deleteCustomer(customer.getId(), false);
                // The transfer id is converted with NumericUtils.getInt before it is passed to the
                // service, which fills the result.
                userDataService.loadQuotations(result, NumericUtils.getInt(customer.getTransferId()));
            } catch (ServiceException exc) {
                log.error(exc.getMessage(), exc);
            } finally {
                // The finally block also runs for an unchecked exception; the transaction is ended
                // and the exception then leaves fillDetails.
                if (result.isSuccessful()) {
                    transactionManager.commit(transaction);
                } else {
                    transactionManager.rollback(transaction);
                }
            }
            // Check execution result for errors.
            if (!result.isSuccessful()) {
                log.error(result.toString());
            }
        }
    }

    @Override
    protected void initContainerEditControl() {
        super.initContainerEditControl();
        // Each time the edit control is set up, it is given the inherited customer field t.
        getContainerEditControl().setObject(t);
    }

    /**
     * Loads the local quotations of the customer and adds them as child panes, sorted by the
     * inherited getSortedQuotations.
     */
    private void loadAndProcessCustomerQuotations(Customer customer) {
        LoadQuotationsTask loadQuotationsTask = new LoadQuotationsTask();
        loadQuotationsTask.setCustomerCriteria(customer);
        EventHandler<WorkerStateEvent> successEventHandler = event -> {
            // Add child controls to the workspace.
            List<Quotation> quotations = loadQuotationsTask.getValue();
            addChildQuotations(getSortedQuotations(quotations));
            // Farms are requested only from this handler, so farm panes are added after the
            // quotation panes; if this handler never runs, no farm task is submitted.
            loadAndProcessFarms(customer);
        };
        // Submit the task and execute it.
        DatabaseExecutor.getInstance().submitDbTask(loadQuotationsTask, successEventHandler);
        // Each loader submits its own task and then asks the executor to run the submitted tasks.
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Looks up old quotations of the customer only to tell the user about them; no panes are
     * added.
     */
    private void loadAndProcessCustomerOldQuotations(Customer customer) {
        LoadQuotationsTask loadOldQuotationsTask = new LoadQuotationsTask();
        loadOldQuotationsTask.setOldQuotationsCriteria(customer);
        EventHandler<WorkerStateEvent> successEventHandler = event -> {
            // Inform the user about the old quotations found.
            List<Quotation> quotations = loadOldQuotationsTask.getValue();
            // An empty result shows no dialog; otherwise the names are joined with "; ", so A, B
            // and C become "A; B; C" in the message argument.
            if (!quotations.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (Quotation quotation : quotations) {
                    if (builder.length() > 0) {
                        builder.append("; ");
                    }
                    builder.append(quotation.getQuotationName());
                }
                applicationService.showInfoDialog(MessageFormat.format(resourceBundle.getString("workspace.non-wcf-quotation.warning"), builder.toString()));
            }
        };
        // Submit the task and execute it.
        DatabaseExecutor.getInstance().submitDbTask(loadOldQuotationsTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Creates one QuotationSystemGroupPane per group found for the customer, with this pane as its
     * parent.
     */
    private void loadAndProcessQuotationSystemGroups(Customer customer) {
        LoadQuotationsSystemGroupsTask loadQuotationsSystemGroupsTask = new LoadQuotationsSystemGroupsTask();
        loadQuotationsSystemGroupsTask.setCustomerCriteria(customer);
        EventHandler<WorkerStateEvent> successEventHandler = event -> {
            // Add child controls to the workspace.
            List<QuotationSystemGroup> quotationSystemGroups = loadQuotationsSystemGroupsTask.getValue();
            quotationSystemGroups.forEach(quotationSystemGroup -> {
                QuotationSystemGroupPane quotationSystemGroupPane = new QuotationSystemGroupPane(workspaceController, stage, this, false);
                // Each child pane follows this pane's readOnly state through the binding.
                quotationSystemGroupPane.readOnlyProperty().bind(readOnly);
                quotationSystemGroupPane.setObject(quotationSystemGroup);
                childControls.add(quotationSystemGroupPane);
            });
            // Layout runs once, after all group panes of this result have been added.
            workspaceController.placeControls();
        };
        // Submit the task and execute it.
        DatabaseExecutor.getInstance().submitDbTask(loadQuotationsSystemGroupsTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Creates one FarmPane per farm and restores the expansion state stored by
     * refreshCustomerWorkspace(Farm, Barn, QuotationSystemGroup).
     */
    private void loadAndProcessFarms(Customer customer) {
        LoadFarmsTask loadFarmsTask = new LoadFarmsTask();
        loadFarmsTask.setCustomerCriteria(customer);
        EventHandler<WorkerStateEvent> successEventHandler = event -> {
            // Add child controls to the workspace.
            List<Farm> farms = loadFarmsTask.getValue();
            farms.stream().forEach((farm) -> {
                FarmPane farmPane = new FarmPane(workspaceController, this, stage, false);
                farmPane.readOnlyProperty().bind(readOnly);
                farmPane.setObject(farm);
                // Each farm pane is given the barn and group to expand, so it can open them when
                // its own children are built.
                farmPane.setExpandedBarn(expandedBarn);
                farmPane.setExpandedQuotationSystemGroup(expandedQuotationSystemGroup);
                childControls.add(farmPane);
            });
            workspaceController.placeControls();
            // Expansion is restored only after placeControls has laid out the new farm panes.
            expand(expandedFarm, expandedBarn, expandedQuotationSystemGroup);
        };
        // Submit the task and execute it.
        DatabaseExecutor.getInstance().submitDbTask(loadFarmsTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Updates only the captions and the workspace tab caption; the child panes are not reloaded.
     */
    @Override
    public void refresh() {
        Customer customer = getObject();
        txtCustomerName.setText(customer.getCustomerName());
        AddressService addressService = ApplicationContext.getBean(AddressService.class);
        txtCustomerAddress.setText(addressService.getFormattedAddress(customer.getAddress()));
        applicationService.getMainSceneController().refreshWorkspacePaneCaption(customer);
    }

    /**
     * A ServiceException from the workspace controller is turned into a localized error dialog
     * instead of being passed on.
     */
    public void addNewFarm() {
        try {
            workspaceController.addNewFarm(false);
        } catch (ServiceException exc) {
            applicationService.showErrorDialog(resourceBundle.getString("SiteService.error.insertFarm"));
        }
    }

    /**
     * The new quotation is created with this customer pane as its owner; a ServiceException
     * becomes an error dialog.
     */
    public void addNewQuotation(String systemInstanceName) {
        try {
            workspaceController.addNewQuotation(this, systemInstanceName);
        } catch (ServiceException ex) {
            applicationService.showErrorDialog(resourceBundle.getString("QuotationService.error.insertQuotation"));
        }
    }

    @Override
    @FXML
    protected void handleCaptionPaneClick(MouseEvent event) {
        log.debug("handling mouse click on customer captionPane");
        setSelected(true);
        titledPane.requestFocus();
        if (titledPane.expandedProperty().get()) {
            titledPane.setExpanded(false);
        }
    }

    @FXML
    protected void handleAddFarmAction(ActionEvent event) {
        // Because && short-circuits, the confirm dialog is shown only after the online check
        // passes.
        if (applicationService.checkOnline() && applicationService.showConfirmDialog(resourceBundle.getString("CustomerMainPane.confirm.addFarm"))) {
            Customer customer = getObject();
            if (customer != null) {
                this.addNewFarm();
            } else {
                applicationService.showErrorDialog(resourceBundle.getString("CustomerMainPane.error.selectCustomer"));
            }
        }
    }

    @FXML
    protected void handleAddBarnAction(ActionEvent event) {
        // The online check and the confirmation come first; a barn is then added only when the
        // selected control is a farm.
        if (applicationService.checkOnline() && applicationService.showConfirmDialog(resourceBundle.getString("CustomerMainPane.confirm.addBarn"))) {
            Customer customer = getObject();
            if (customer != null) {
                Workspace workspace = UserSessionInstanceWorkspaceHelper.getCurrentWorkspace(this.getObject());
                if (workspace.getSelectedControl() != null) {
                    WorkspaceControl control = workspace.getSelectedControl();
                    // Control type 1 is a farm.
                    if (control.getControlType() == 1) {
                        ((FarmPane) control).addNewBarn();
                    } else {
                        applicationService.showErrorDialog(resourceBundle.getString("CustomerMainPane.error.selectFarm"));
                    }
                } else {
                    applicationService.showErrorDialog(resourceBundle.getString("CustomerMainPane.error.selectFarm"));
                }
            } else {
                applicationService.showErrorDialog(resourceBundle.getString("CustomerMainPane.error.selectCustomer"));
            }
        }
    }

    /**
     * If templates exist for the system, a dialog lets the user pick one; otherwise, after a
     * confirmation, a plain quotation is added through addQuotation.
     */
    @FXML
    protected void handleAddMilkingSystemAction(ActionEvent event) {
        if (applicationService.checkOnline()) {
            List<Template> templates = getAvailableTemplatesForSystem("System Milking");
            if (!CollectionUtils.isEmpty(templates)) {
                // This customer pane is the default target, and it is replaced only when a farm
                // (1) or barn (2) is selected.
                WorkspaceControl currentControl = this;
                Workspace workspace = UserSessionInstanceWorkspaceHelper.getCurrentWorkspace(this.getObject());
                if (workspace.getSelectedControl() != null) {
                    WorkspaceControl control = workspace.getSelectedControl();
                    // Use the selected farm (1) or barn (2) as target.
                    switch (control.getControlType()) {
                        case 1:
                        case 2:
                            currentControl = control;
                            break;
                        default:
                            break;
                    }
                }
                AsqDialogBuilder.createAddNewSystemDialog(applicationService.getMainSceneController().getStage(), workspaceController,
                        currentControl, "System Milking", templates).show();
            } else if (applicationService.showConfirmDialog(resourceBundle.getString("CustomerMainPane.confirm.addMilkingSystem"))) {
                this.addQuotation("System Milking");
            }
        }
    }

    @FXML
    protected void handleTest(ActionEvent event) {
    }

    /**
     * Follows the same routing as the milking handler, with the feeding system name and its own
     * confirm key.
     */
    @FXML
    protected void handleAddFeedingSystemAction(ActionEvent event) {
        if (applicationService.checkOnline()) {
            List<Template> templates = getAvailableTemplatesForSystem("System Feeding");
            if (!CollectionUtils.isEmpty(templates)) {
                WorkspaceControl currentControl = this;
                Workspace workspace = UserSessionInstanceWorkspaceHelper.getCurrentWorkspace(this.getObject());
                if (workspace.getSelectedControl() != null) {
                    WorkspaceControl control = workspace.getSelectedControl();
                    // Use the selected farm (1) or barn (2) as target.
                    switch (control.getControlType()) {
                        case 1:
                        case 2:
                            currentControl = control;
                            break;
                        default:
                            break;
                    }
                }
                AsqDialogBuilder.createAddNewSystemDialog(applicationService.getMainSceneController().getStage(), workspaceController,
                        currentControl, "System Feeding", templates).show();
            } else if (applicationService.showConfirmDialog(resourceBundle.getString("CustomerMainPane.confirm.addFeedingSystem.1"))) {
                this.addQuotation("System Feeding");
            }
        }
    }

    /**
     * Follows the same routing as the milking handler, with the cooling system name and its own
     * confirm key.
     */
    @FXML
    protected void handleAddCoolingSystemAction(ActionEvent event) {
        if (applicationService.checkOnline()) {
            List<Template> templates = getAvailableTemplatesForSystem("System Cooling");
            if (!CollectionUtils.isEmpty(templates)) {
                WorkspaceControl currentControl = this;
                Workspace workspace = UserSessionInstanceWorkspaceHelper.getCurrentWorkspace(this.getObject());
                if (workspace.getSelectedControl() != null) {
                    WorkspaceControl control = workspace.getSelectedControl();
                    // Use the selected farm (1) or barn (2) as target.
                    switch (control.getControlType()) {
                        case 1:
                        case 2:
                            currentControl = control;
                            break;
                        default:
                            break;
                    }
                }
                AsqDialogBuilder.createAddNewSystemDialog(applicationService.getMainSceneController().getStage(), workspaceController,
                        currentControl, "System Cooling", templates).show();
            } else if (applicationService.showConfirmDialog(resourceBundle.getString("CustomerMainPane.confirm.addCoolingSystem.1"))) {
                this.addQuotation("System Cooling");
            }
        }
    }

    @FXML
    protected void handleAddVmsCetImportAction(ActionEvent event) {
        Stage mainSceneStage = applicationService.getMainSceneController().getStage();
        // The import dialog is given a refreshCustomerWorkspace overload, matched to its callback
        // type, so that the workspace is rebuilt after an import.
        AsqDialogBuilder.createCetXmlImporterDialog(mainSceneStage, this.getObject(), this::refreshCustomerWorkspace).show();
    }

    /**
     * Returns the service's templates for the system name, or null when the lookup throws a
     * ServiceException, which is only logged with its message.
     */
    private List<Template> getAvailableTemplatesForSystem(String systemInstanceName) {
        List<Template> templates = null;
        try {
            TemplateService templateService = ApplicationContext.getBean(TemplateService.class);
            templates = templateService.getTemplatesForSystem(systemInstanceName);
        } catch (ServiceException ex) {
            log.error("Exception thrown while checking templates in the database: {}", ex.getMessage());
        }
        return templates;
    }

    /**
     * Picks the pane that receives a new quotation. With no selection it is this customer pane;
     * types 0, 3, 4 and 5 also go to this pane, 1 to the farm and 2 to the barn. For type 6 the
     * parent's type decides the same way, so a type 6 control under a barn adds to that BarnPane.
     * Any other type throws IllegalStateException.
     */
    private void addQuotation(String systemInstanceName) {
        Customer customer = getObject();
        if (customer != null) {
            Workspace workspace = UserSessionInstanceWorkspaceHelper.getCurrentWorkspace(this.getObject());
            if (workspace.getSelectedControl() != null) {
                WorkspaceControl control = workspace.getSelectedControl();
                // Control types: 0 = customer, 1 = farm, 2 = barn.
                switch (control.getControlType()) {
                    case 0:
                    case 3:
                    case 4:
                    case 5:
                        this.addNewQuotation(systemInstanceName);
                        break;
                    case 1:
                        ((FarmPane) control).addNewQuotation(systemInstanceName);
                        break;
                    case 2:
                        ((BarnPane) control).addNewQuotation(systemInstanceName);
                        break;
                    case 6:
                        // Add the quotation to the parent of the selected control.
                        WorkspaceControl parentPane = control.getParentControl();
                        switch (parentPane.getControlType()) {
                            case 0:
                                this.addNewQuotation(systemInstanceName);
                                break;
                            case 1:
                                ((FarmPane) parentPane).addNewQuotation(systemInstanceName);
                                break;
                            case 2:
                                ((BarnPane) parentPane).addNewQuotation(systemInstanceName);
                                break;
                            default:
                                throw new IllegalStateException("Invalid parent control type!");
                        }
                        break;
                    default:
                        throw new IllegalStateException("Invalid control type!");
                }
            } else {
                this.addNewQuotation(systemInstanceName);
            }
        } else {
            applicationService.showErrorDialog(resourceBundle.getString("CustomerMainPane.error.selectCustomer"));
        }
    }

    @Override
    public final int getControlType() {
        // Final, so a subclass cannot change the 0 that addQuotation and the add handlers compare
        // against.
        return 0;
    }

    @Override
    public double getWorkspaceHeight() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected String getSceneFile() {
        // The FXML resource path for this pane's scene.
        return "fxml/site/customerMainPane.fxml";
    }

    @Override
    protected ContainerEditControl getContainerEditControl() {
        return customerEditPane;
    }

    @Override
    protected void onEditPaneExpand(boolean expanded) {
        // Highlights both captions while the edit pane is open and removes the highlight when it
        // closes.
        if (expanded) {
            txtCustomerName.getStyleClass().add("bralador-titled-pane-text-active");
            txtCustomerAddress.getStyleClass().add("bralador-titled-pane-text-active");
        } else {
            txtCustomerName.getStyleClass().remove("bralador-titled-pane-text-active");
            txtCustomerAddress.getStyleClass().remove("bralador-titled-pane-text-active");
        }
    }

    public final StackPane getStackPane() {
        return stackPane;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void loadChildren() {
    }

    @Override
    public int getQuotationLastPosition() {
        // Child controls minus counted quotations; with 5 children and quotationsSize 2 the result
        // is 3.
        return childControls.size() - quotationsSize;
    }

    @FXML
    protected void handleRefreshAction(ActionEvent event) {
        refreshCustomerWorkspace();
    }

    /**
     * Rebuilds the whole pane for the same customer. The inherited children, the quotation count,
     * the selection and the workspace controls are cleared first, so the panes added by
     * fillDetails start from empty state and a zero count.
     */
    private void refreshCustomerWorkspace() {
        Customer customer = getObject();
        // Clear cache.
        childControls.clear();
        quotationsSize = 0;
        UserSessionInstanceWorkspaceHelper.getCurrentWorkspace(this.getObject()).setSelectedControl(null);
        workspaceController.clearControls();
        applicationService.hideStatusMessage();
        // Fill details.
        fillDetails(customer);
    }

    public void refreshCustomerWorkspace(Farm farm, Barn barn, QuotationSystemGroup quotationSystemGroup) {
        // The expansion targets are stored before the rebuild, so the farm handler can expand them
        // once the new panes are placed.
        expandedFarm = farm;
        expandedBarn = barn;
        expandedQuotationSystemGroup = quotationSystemGroup;
        this.refreshCustomerWorkspace();
    }

    public void refreshCustomerWorkspace(Customer customer) {
        // When the id differs from the transfer id, the full customer is fetched from the service
        // by transfer id and becomes the pane object. On a ServiceException, which is only logged,
        // the current object is kept and the refresh still runs.
        if (!customer.getId().equals(customer.getTransferId())) {
            try {
                CustomerService customerService = ApplicationContext.getBean(CustomerService.class);
                setObject(customerService.getFullCustomer(customer.getTransferId()));
            } catch (ServiceException exc) {
                log.error(exc.getMessage(), exc);
            }
        }
        this.refreshCustomerWorkspace();
    }

    @Override
    protected void onSetSelected(boolean selected) {
    }

    public void setNotification(String notification) {
        // Read by the next fillDetails and cleared after its dialog is shown.
        this.notification = notification;
    }

    public final AsqScrollPane getScrollPane() {
        return scrollPane;
    }

    @Override
    public String toString() {
        return "CustomerMainPane{" + "customer=" + getObject() + ", expanded=" + isExpanded() + ", selected=" + isSelected()
                + ", containerEditControlLoaded=" + isContainerEditControlLoaded() + ", childrenLoaded=" + isChildrenLoaded()
                + ", readOnly=" + isReadOnly() + ", quotationsSize=" + quotationsSize + childControlsString() + '}';
    }

}
