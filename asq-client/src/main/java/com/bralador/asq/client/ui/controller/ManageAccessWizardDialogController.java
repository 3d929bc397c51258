/*
 * Drives a two-step dialog that gives ownership of the selected customers to another team user. On
 * the CUSTOMERS step the table lists the customers taken from the dialog in beforeShow, and Next
 * stays disabled until at least one row is selected. On the MANAGE_ACCESS step the team user
 * section, filled by a background database load, picks the new owner. changeWizardDialog swaps the
 * visible panes and the buttons in the bar. The confirm action drops customers the chosen user
 * already owns, asks for confirmation and runs the change on its own thread, closing the dialog
 * when it ends.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.AsqDialog;
import com.bralador.asq.client.ui.component.table.TableColumnResizer;
import com.bralador.asq.client.ui.controller.team.TeamUserSection;
import com.bralador.asq.client.ui.dialog.ManageAccessWizardDialog;
import com.bralador.asq.client.ui.task.ChangeCustomersOwnerTask;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadTeamUsersTask;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.TeamUser;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ManageAccessWizardDialogController extends AbstractController {

    /**
     * Relative weights passed to the column resizer; the name column is weighted six times the
     * checkbox column.
     */
    private static final double CHECKBOX_COLUMN_WIDTH_WEIGHT = 1;
    private static final double CUSTOMER_NAME_COLUMN_WIDTH_WEIGHT = 6;
    /**
     * Backing list of the customer table, filled in beforeShow and also used as the total row
     * count when Select all decides whether every row is selected.
     */
    private final ObservableList<Customer> observableCustomers = FXCollections.observableArrayList();
    /**
     * Holds the latest team user load; cleared and refilled on the FX thread before it is handed
     * to the team user section.
     */
    private final List<TeamUser> users = new ArrayList<>();

    @FXML private StackPane customerTablePane;
    @FXML private StackPane teamUserSectionSubCaption;
    @FXML private StackPane customerTablePaneSubCaption;
    @FXML private TeamUserSection teamUserSection;
    @FXML private HBox buttonPane;
    @FXML private Button btnCancel;
    @FXML private Button btnNext;
    @FXML private Button btnSelectAll;
    @FXML private Button btnBack;
    @FXML private Button btnManageAccess;

    @FXML private TableView<Customer> customerTable;
    @FXML private TableColumn<Customer, Boolean> checkboxColumn;
    @FXML private TableColumn<Customer, String> customerNameColumn;

    /**
     * User id of the first customer passed in, given to the team user section together with the
     * loaded users.
     */
    private Long customerUserId;
    private ApplicationService applicationService;
    /**
     * True while the table selection is non-empty; it drives the disabled state of Next and
     * whether Cancel asks for confirmation.
     */
    private BooleanProperty somethingSelected;
    /**
     * Null until the first changeWizardDialog call in initialize, so that first call always
     * applies the CUSTOMERS layout.
     */
    private ActiveWizardDialogEnum activeWizardDialog;
    private WeakAdapter weak;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);
        applicationService = ApplicationContext.getBean(ApplicationService.class);

        somethingSelected = new SimpleBooleanProperty(this, "somethingSelected", false);
        // Binding the inverse keeps Next disabled whenever nothing is selected, so the second step
        // is not reached with an empty selection.
        btnNext.disableProperty().bind(somethingSelected.not());

        weak = WeakAdapter.instantiate(weak);

        // Each change of the selected items recomputes the flag from the list's emptiness, so both
        // row clicks and Select all update it.
        weak.addListChangeListener(customerTable.getSelectionModel().getSelectedItems(),
                change -> somethingSelected.set(!change.getList().isEmpty()));

        changeWizardDialog(ActiveWizardDialogEnum.CUSTOMERS);

        // The factory ignores the row, so every checkbox cell starts unchecked; only the Select
        // all handler replaces this factory.
        checkboxColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(Boolean.FALSE));
        customerNameColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper( cellData.getValue().getCustomerName()));

        TableColumnResizer.forTable(customerTable)
                .withColumn(checkboxColumn, CHECKBOX_COLUMN_WIDTH_WEIGHT)
                .withColumn(customerNameColumn, CUSTOMER_NAME_COLUMN_WIDTH_WEIGHT)
                .withWeakAdapter(weak)
                .resize()
                .preventColumnReorder();

        Label placeholderLabel = new Label(resources.getString("manageAccessWizardDialog.customerTable.noData"));
        customerTable.setPlaceholder(new StackPane(placeholderLabel));
        // Multiple selection lets several customers be moved to one new owner in a single run.
        customerTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        customerTable.setItems(observableCustomers);
    }

    @Override
    public void beforeShow() {
        ManageAccessWizardDialog manageAccessWizardDialog = (ManageAccessWizardDialog) getStage();
        List<Customer> customers = manageAccessWizardDialog.getCustomers();
        observableCustomers.addAll(customers);
        // The dialog must supply a non-empty customer list, because the first customer's user id
        // is read here and later passed to the team user section.
        customerUserId = customers.get(0).getUserId();
        loadTeamUsers();
    }

    @Override
    public void afterShow() {
        btnSelectAll.requestFocus();
    }

    @FXML
    protected void handleCancelAction(ActionEvent event) {
        // The dialog stays open only when a selection exists and the user declines the
        // confirmation.
        if (isCloseCurrentStage()) {
            getStage().close();
        }
    }

    @FXML
    protected void handleManageAccessAction(ActionEvent event) {

        // When offline, or when the team user section reports no change, the button just closes
        // the dialog and no customer is touched.
        if(applicationService.checkOnline() && teamUserSection.isChanged() ){
            TeamUser candidate = teamUserSection.getOwnerRow().getUser();
            // Customers whose user id already equals the candidate's are dropped; with A owned by
            // user 5, B owned by user 7 and candidate 7, only A is listed and changed.
            List<Customer> customers = customerTable.getSelectionModel().getSelectedItems().stream()
                    .filter(customer -> !customer.getUserId().equals(candidate.getUserId()))
                    .collect(Collectors.toList());
            // The confirmation text receives the quoted customer names as argument 0 and the
            // candidate's username as argument 1.
            String msg = MessageFormat.format(resourceBundle.getString("manageAccessWizardDialog.confirm.message"),
                    getCustomerNamesMsg(customers),
                    candidate.getUsername());

            // Declining leaves the dialog open on the second step.
            if (applicationService.showConfirmDialogVariableHeight(msg)) {
                changeCustomerOwner(customers, candidate);
            }
        } else{
            getStage().close();
        }
    }

    /**
     * Quotes each name and joins them with a comma and space, so A and B give "A", "B"; an empty
     * list gives an empty string.
     */
    private String getCustomerNamesMsg(List<Customer>customers){
        return customers.stream()
                .map(customer -> "\"" + customer.getCustomerName()+"\"")
                .collect(Collectors.joining(", "));
    }

    @FXML
    protected void handleBackAction(ActionEvent event) {
        changeWizardDialog(ActiveWizardDialogEnum.CUSTOMERS);
    }

    @FXML
    protected void handleNextAction(ActionEvent event) {
        changeWizardDialog(ActiveWizardDialogEnum.MANAGE_ACCESS);
    }

    @FXML
    protected void handleSelectAllAction(ActionEvent event) {
        TableView.TableViewSelectionModel<Customer> tableViewSelectionModel = customerTable.getSelectionModel();

        // Acts as a toggle: when the selection count equals the row count it clears, otherwise it
        // selects every row; with an empty table both counts are zero, so it clears.
        if (isCheckboxColumnAllSelected(tableViewSelectionModel.getSelectedItems())) {
            tableViewSelectionModel.clearSelection();
        } else {
            tableViewSelectionModel.selectAll();
        }

        // Computed after the toggle, so the value reflects the new selection.
        Boolean allSelected = tableViewSelectionModel.getSelectedItems().isEmpty() ? Boolean.FALSE : Boolean.TRUE;
        // Replaces the factory so every row's checkbox shows this one value, and refresh redraws
        // the cells that already exist.
        checkboxColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(allSelected));
        customerTable.refresh();
    }

    private Boolean isCheckboxColumnAllSelected(ObservableList<Customer> selectedItems) {
        // Compares only the counts, not which customers are selected.
        return observableCustomers.size() == selectedItems.size();
    }

    private boolean isCloseCurrentStage() {
        // Asks for confirmation only when something is selected; with no selection it returns true
        // without showing a dialog.
        return (somethingSelected.getValue() && applicationService.showConfirmDialog(resourceBundle.getString("manageAccessWizardDialog.confirm.cancelChanges")))
                || !somethingSelected.getValue();
    }

    private void loadTeamUsers() {
        log.debug("loadTeamUsers");
        LoadTeamUsersTask loadTeamUsersTask = new LoadTeamUsersTask();
        // Requests all team users rather than a filtered set.
        loadTeamUsersTask.setAllUsersCriteria(true);

        // Runs when the task succeeds; the users are copied and given to the section inside
        // PlatformHelper.run, and the executor is unlocked there, after the section has them.
        EventHandler<WorkerStateEvent> successEventHandler = event -> {
            List<TeamUser> resultList = loadTeamUsersTask.getValue();
            log.debug("{} team member(s) found", resultList.size());
            PlatformHelper.run(() -> {
                users.clear();
                users.addAll(resultList);
                teamUserSection.setUsers(users, customerUserId);
                DatabaseExecutor.getInstance().unlockExecutor();
            });
        };
        // Submit, lock, then execute: the executor stays locked while this load runs and is
        // unlocked by the success handler above.
        DatabaseExecutor.getInstance().submitDbTask(loadTeamUsersTask, successEventHandler);
        DatabaseExecutor.getInstance().lockExecutor();
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    private void changeWizardDialog(ActiveWizardDialogEnum newWizardDialog) {
        ObservableList<Node> childrenButtonPane = buttonPane.getChildren();

        // Asking for the step already shown does nothing, so repeated Back or Next clicks leave
        // the layout alone.
        if (newWizardDialog != activeWizardDialog) {
            switch (newWizardDialog) {
                case CUSTOMERS:
                    customerTablePane.setVisible(true);
                    customerTablePaneSubCaption.setVisible(true);

                    teamUserSection.setVisible(false);
                    teamUserSectionSubCaption.setVisible(false);

                    // The contains checks keep the button bar free of duplicates, since JavaFX
                    // rejects a node added twice to the same parent.
                    if (childrenButtonPane.contains(btnBack)) {
                        childrenButtonPane.remove(btnBack);
                    }

                    if (childrenButtonPane.contains(btnManageAccess)) {
                        childrenButtonPane.remove(btnManageAccess);
                    }

                    // Select all is appended before Next, so it sits to its left; focus moves to
                    // Next only when Next was just added.
                    if (!childrenButtonPane.contains(btnSelectAll)) {
                        childrenButtonPane.add(btnSelectAll);
                    }

                    if (!childrenButtonPane.contains(btnNext)) {
                        childrenButtonPane.add(btnNext);
                        btnNext.requestFocus();
                    }

                    break;
                case MANAGE_ACCESS:
                    customerTablePane.setVisible(false);
                    customerTablePaneSubCaption.setVisible(false);

                    teamUserSection.setVisible(true);
                    teamUserSectionSubCaption.setVisible(true);

                    if (childrenButtonPane.contains(btnSelectAll)) {
                        childrenButtonPane.remove(btnSelectAll);
                    }

                    if (childrenButtonPane.contains(btnNext)) {
                        childrenButtonPane.remove(btnNext);
                    }

                    // Back is appended before Manage access, and focus moves to Manage access when
                    // it is added.
                    if (!childrenButtonPane.contains(btnBack)) {
                        childrenButtonPane.add(btnBack);
                    }

                    if (!childrenButtonPane.contains(btnManageAccess)) {
                        childrenButtonPane.add(btnManageAccess);
                        btnManageAccess.requestFocus();
                    }
                    break;
                default:
                    throw new AssertionError("Unsupported mode: " + newWizardDialog.name());
            }
            // Recorded only after the layout change, so a later call for the same step is skipped.
            activeWizardDialog = newWizardDialog;
        }
    }

    private void changeCustomerOwner(List<Customer> customers, TeamUser newOwner) {
        log.debug("changeCustomerOwner({})", newOwner.getUserId());
        // These buttons stay disabled while the background task runs, so the dialog can't be
        // cancelled or submitted again meanwhile.
        btnBack.setDisable(true);
        btnCancel.setDisable(true);
        btnManageAccess.setDisable(true);

        ChangeCustomersOwnerTask task = new ChangeCustomersOwnerTask("ChangeCustomerOwnerTask", resourceBundle) {
            @Override protected void handleSuccess() {
                // Workspace caption clearing for the moved customers is posted through
                // PlatformHelper.run; then the stage is closed and an ON_CLOSE_ACTION event is
                // fired at it for its listeners.
                PlatformHelper.run(() -> applicationService.getMainSceneController().clearAllWorkspacePaneCaptions(customers));
                getStage().close();
                Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));
            }

            @Override protected void finalizeTask(){
                // Re-enables the three buttons and closes the stage.
                btnBack.setDisable(false);
                btnCancel.setDisable(false);
                btnManageAccess.setDisable(false);
                getStage().close();
            }
        };

        // Criteria are set before the thread starts; the task runs on a new plain thread, not
        // through the database executor.
        task.setCriteria(customers, newOwner);
        new Thread(task).start();
    }

    /**
     * The two wizard steps that changeWizardDialog switches between.
     */
    private enum ActiveWizardDialogEnum {
        CUSTOMERS,
        MANAGE_ACCESS;
    }

}
