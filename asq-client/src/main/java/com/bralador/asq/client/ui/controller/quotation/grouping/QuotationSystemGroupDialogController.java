/*
 * Lets the user choose other quotations to group with a base quotation under one quotation system
 * group. initialize sets up the table columns, the selection tracking and the filtered list.
 * beforeShow must run after it: it reads the base quotation and workspace controller from the
 * owning dialog stage, hides the base quotation through the filter, and starts a background load
 * of ungrouped quotations, using the base quotation's customer as criteria. handleGroupAction
 * first checks the online state and asks for confirmation, then submits a grouping task. When that
 * task succeeds, the dialog closes, the customer workspace is refreshed with the new group, and a
 * close event is fired on the stage.
 */
package com.bralador.asq.client.ui.controller.quotation.grouping;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.AsqDialog;
import com.bralador.asq.client.ui.component.table.TableColumnResizer;
import com.bralador.asq.client.ui.controller.main.WorkspaceController;
import com.bralador.asq.client.ui.dialog.QuotationSystemGroupDialog;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadUngroupedQuotationsTask;
import com.bralador.asq.database.concurrency.QuotationSystemGroupingTask;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationStyle;
import com.bralador.asq.database.entities.QuotationSystem;
import com.bralador.asq.database.entities.QuotationSystemGroup;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.util.Callback;

import lombok.extern.slf4j.Slf4j;

/**
 * Dialog for grouping of selected Quotations with a base Quotation under one Quotation System Group.
 */
@Slf4j
public class QuotationSystemGroupDialogController extends AbstractController {

    /**
     * Relative width weights handed to TableColumnResizer for the checkbox, system type and name
     * columns; they add up to 10.
     */
    private static final double CHECKBOX_COLUMN_WIDTH_WEIGHT = 1.0;
    private static final double SYSTEM_TYPE_COLUMN_WIDTH_WEIGHT = 4.0;
    private static final double SYSTEM_NAME_COLUMN_WIDTH_WEIGHT = 5.0;

    /**
     * Backing list, filled only by the success handler of the load task; the table never shows it
     * directly, only through filteredData.
     */
    private final ObservableList<Quotation> quotationList = FXCollections.observableArrayList();
    /**
     * Starts with an accept-all predicate, so nothing is hidden until beforeShow swaps in one that
     * excludes the base quotation.
     */
    private final FilteredList<Quotation> filteredData = new FilteredList<>(quotationList, q -> true);
    @FXML
    private Text txtSubCaption;
    @FXML
    private TableView<Quotation> quotationTable;
    @FXML
    private TableColumn<Quotation, Boolean> checkboxColumn;
    @FXML
    private TableColumn<Quotation, String> systemTypeColumn;
    @FXML
    private TableColumn<Quotation, String> systemNameColumn;
    @FXML
    private Button btnGroup;
    @FXML
    private Button btnCancel;
    @FXML
    private ProgressIndicator progressIndicator;
    private ApplicationService applicationService;
    /**
     * True while the table selection is non-empty; it enables btnGroup, decides whether cancelling
     * asks for confirmation, and decides whether grouping runs or the dialog just closes.
     */
    private BooleanProperty somethingSelected;
    /**
     * Base quotation taken from the dialog stage in beforeShow; it is null until then.
     */
    private QuotationModel quotation;
    private WorkspaceController workspaceController;
    private WeakAdapter weak;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        // Created before the column resizer and the selection listener below, because both
        // register through this adapter.
        weak = WeakAdapter.instantiate(weak);

        somethingSelected = new SimpleBooleanProperty(this, "somethingSelected", false);
        btnGroup.disableProperty().bind(somethingSelected.not());

        applicationService = ApplicationContext.getBean(ApplicationService.class);
        // Stays hidden until a grouping task is running.
        progressIndicator.setVisible(false);

        // Column 1 Checkbox
        checkboxColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(Boolean.FALSE));

        // Column 2 System Type
        final Long milkingSystemId = Utils.getInstanceId("System Milking");
        final Long vmsModelId = Utils.getInstanceId("Model VMS");
        systemTypeColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<Quotation, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(TableColumn.CellDataFeatures<Quotation, String> cellData) {
                // Get quotation item
                Quotation quotationItem = cellData.getValue();
                // System
                QuotationSystem quotationSystem = quotationItem.getSystem();
                // Style
                QuotationStyle quotationStyle = quotationItem.getStyle();
                // Model
                Model quotationModel = quotationItem.getModel();

                String systemName;
                // For the milking system the name gets a suffix in parentheses, for example "Name
                // (ModelName)" for the VMS model or "Name (StyleName)" when a style is set; other
                // systems show the plain name. getSystem() must not return null here.
                if (Objects.equals(quotationSystem.getSystemId(), milkingSystemId)) {
                    String systemNameFormat = "%s (%s)";
                    // When a quotation has the VMS model and also a style, the model name is used
                    // and the style is ignored.
                    if (quotationModel != null && Objects.equals(quotationModel.getModelId(), vmsModelId)) {
                        systemName = String.format(systemNameFormat, quotationSystem.getName(), quotationModel.getName());
                    } else if (quotationStyle != null) {
                        systemName = String.format(systemNameFormat, quotationSystem.getName(), quotationStyle.getName());
                    } else {
                        systemName = quotationSystem.getName();
                    }
                } else {
                    systemName = quotationSystem.getName();
                }
                return new ReadOnlyObjectWrapper<>(systemName);
            }
        });

        // Column 3 Quotation Name
        systemNameColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getQuotationName()));

        TableColumnResizer.forTable(quotationTable)
            .withColumn(checkboxColumn, CHECKBOX_COLUMN_WIDTH_WEIGHT)
            .withColumn(systemTypeColumn, SYSTEM_TYPE_COLUMN_WIDTH_WEIGHT)
            .withColumn(systemNameColumn, SYSTEM_NAME_COLUMN_WIDTH_WEIGHT)
            .withWeakAdapter(weak)
            .resize()
            .preventColumnReorder();

        // Shown whenever filteredData is empty, for example while the load is still running or
        // when the customer has no other ungrouped quotations.
        Label placeholderLabel = new Label(rb.getString("QuotationSystemGroupDialogController.quotationTable.noData"));
        quotationTable.setPlaceholder(new StackPane(placeholderLabel));
        quotationTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // Any change to the selection updates somethingSelected, so clearing the selection
        // disables the group button right away.
        weak.addListChangeListener(quotationTable.getSelectionModel().getSelectedItems(), c -> {
            somethingSelected.set(!c.getList().isEmpty());
        });

        // The table is bound to the filtered view, so the base quotation stays hidden even when
        // the load returns it.
        quotationTable.setItems(filteredData);
    }

    @Override
    public void beforeShow() {
        // The stage must be a QuotationSystemGroupDialog, otherwise these casts throw
        // ClassCastException.
        quotation = ((QuotationSystemGroupDialog) getStage()).getQuotation();
        workspaceController = ((QuotationSystemGroupDialog) getStage()).getWorkspaceController();

        // Rows are matched by id rather than by object identity, so the base quotation needs a
        // non-null id.
        filteredData.setPredicate(q -> !quotation.getId().equals(q.getId()));
        txtSubCaption.setText(MessageFormat.format(resourceBundle.getString("quotationSystemGroupDialog.label.groupSystemWith"), quotation.getName()));
        loadUngroupedQuotations();
    }

    private void loadUngroupedQuotations() {
        log.debug("loadUngroupedQuotations");
        Customer customer = quotation.getCustomer();
        LoadUngroupedQuotationsTask loadUngroupedQuotationsTask = new LoadUngroupedQuotationsTask();
        loadUngroupedQuotationsTask.setCustomerCriteria(customer);
        EventHandler<WorkerStateEvent> successEventHandler = new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                List<Quotation> resultList = loadUngroupedQuotationsTask.getValue();
                log.debug("{} ungrouped quotation(s) found", resultList.size());
                // The results are appended to the backing list; filteredData applies the predicate
                // to them, so the base quotation never appears in the table.
                quotationList.addAll(resultList);

                // Releases the executor lock that loadUngroupedQuotations takes once the task is
                // submitted.
                PlatformHelper.run(DatabaseExecutor.getInstance()::unlockExecutor);
            }
        };
        EventHandler<WorkerStateEvent> failedEventHandler = (WorkerStateEvent we) ->
            PlatformHelper.run(DatabaseExecutor.getInstance()::unlockExecutor);
        DatabaseExecutor.getInstance().submitDbTask(loadUngroupedQuotationsTask, successEventHandler, failedEventHandler);
        // The lock is taken after the task is submitted and before execution starts; the success
        // and failure handlers are the only places that release it.
        DatabaseExecutor.getInstance().lockExecutor();
        // Runs every task submitted to the executor so far, not only the load task.
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    @FXML
    protected void handleCancelAction(final ActionEvent event) {
        // Confirmation is asked only when rows are selected; if the user declines, the dialog
        // stays open and the selection is kept.
        if (somethingSelected.getValue()) {
            String message = resourceBundle.getString("QuotationSystemGroupDialogController.confirm.cancelChanges");
            if (applicationService.showConfirmDialog(message)) {
                getStage().close();
            }
        } else {
            getStage().close();
        }
    }

    @FXML
    protected void handleGroupAction(final ActionEvent event) {
        // Check online state
        if (!applicationService.checkOnline()) {
            // When offline, the method returns without closing the dialog, and the selection stays
            // as it was.
            return;
        }

        if (somethingSelected.getValue()) {
            // collect selected quotations
            TableView.TableViewSelectionModel<Quotation> selectionModel = quotationTable.getSelectionModel();
            // A copy is needed because clearSelection below empties the live selected-items list
            // before the task reads it.
            final List<Quotation> selectedItems = new ArrayList<>(selectionModel.getSelectedItems());

            // User confirm performing grouping
            String confirmMessage = MessageFormat.format(resourceBundle.getString("QuotationSystemGroupDialogController.confirm.performGrouping"),
                quotation.getName(), selectedItems.size());

            // Declining leaves the dialog open with its selection untouched.
            if (applicationService.showConfirmDialog(confirmMessage)) {
                // clear selection
                selectionModel.clearSelection();

                // Indicate background activities
                progressIndicator.setProgress(-1.0d);
                progressIndicator.setVisible(true);
                // Cancel is disabled so the dialog cannot be closed while grouping is in progress.
                btnCancel.setDisable(true);

                // Create and launch database task for grouping
                final QuotationSystemGroupingTask task = new QuotationSystemGroupingTask("Grouping Quotations");
                task.setBaseQuotation(quotation);
                task.setQuotationsForGrouping(selectedItems);

                // Success post-processing
                EventHandler<WorkerStateEvent> successEventHandler = (WorkerStateEvent we) -> {
                    // Extract grouping result
                    QuotationSystemGroup quotationSystemGroup = task.getValue();
                    // On success, the order is: close the stage, refresh the workspace with the
                    // base quotation's farm, barn and the new group, fire ON_CLOSE_ACTION on the
                    // stage, then reset the indicator and the cancel button.
                    log.debug("Quotations grouped under {}", quotationSystemGroup);

                    // Close Quotation Group Dialog
                    getStage().close();

                    // Refresh presentation of grouped or regrouped quotations in Customer Workspace
                    workspaceController.getParentControl().refreshCustomerWorkspace(
                        quotation.getFarm(),
                        quotation.getBarn(),
                        quotationSystemGroup);

                    // Signal that the dialog has been closed
                    Event.fireEvent(getStage(), new Event(AsqDialog.ON_CLOSE_ACTION));

                    progressIndicator.setVisible(false);
                    btnCancel.setDisable(false);
                };

                // Error post-processing if something went wrong
                EventHandler<WorkerStateEvent> failedEventHandler = (WorkerStateEvent we) -> {
                    // On failure only the indicator and the cancel button are restored; the
                    // selection was already cleared, so the user must reselect rows before
                    // grouping again.
                    progressIndicator.setVisible(false);
                    btnCancel.setDisable(false);
                };

                // Submit task for execution
                DatabaseExecutor.getInstance().submitDbTask(task, successEventHandler, failedEventHandler);

                // Execute all tasks submitted to DB executor
                DatabaseExecutor.getInstance().executeSubmittedTasks();
            }
        } else {
            // With nothing selected, grouping just closes the dialog without asking for
            // confirmation.
            getStage().close();
        }
    }
}
