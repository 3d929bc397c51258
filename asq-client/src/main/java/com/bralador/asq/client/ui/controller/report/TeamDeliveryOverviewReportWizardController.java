/*
 * Drives a two-step JavaFX wizard that builds a delivery overview report for customers the user
 * picks. In the first step a sortable, searchable, multi-select table shows the customers that the
 * dialog hands over in beforeShow. In the second step the user sets a date range, item and
 * contract options and at least one of five output checkboxes. customerList holds every
 * non-deleted customer, filteredCustomerList holds the part matching the search, and the table
 * selection is what goes into the report. Show report and Excel export both collect the controls
 * into DeliveryOverviewReportParams. A background task then reloads quotations for the selected
 * customers inside one Spring transaction before a preview or decimal selector dialog opens.
 */
package com.bralador.asq.client.ui.controller.report;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.CalculationResult;
import com.bralador.asq.client.report.DeliveryOverviewReport;
import com.bralador.asq.client.report.Report;
import com.bralador.asq.client.report.beans.DeliveryOverviewReportParams;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AbstractFormController;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.UiUtils;
import com.bralador.asq.client.ui.component.AsqCheckBoxControl;
import com.bralador.asq.client.ui.component.AsqComboBoxValueControl;
import com.bralador.asq.client.ui.component.AsqDateField;
import com.bralador.asq.client.ui.component.AsqTableView;
import com.bralador.asq.client.ui.dialog.TeamDeliveryOverviewReportWizardDialog;
import com.bralador.asq.client.ui.task.AsqCommonTask;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.entities.Customer;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import lombok.extern.slf4j.Slf4j;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

/**
 * Defines the report wizard for delivery overview report
 */
@Slf4j
public class TeamDeliveryOverviewReportWizardController extends AbstractFormController {

    /**
     * Shortest search text that filters the table; with fewer characters, e.g. two, the full
     * customer list is shown again.
     */
    private static final int MIN_SEARCH_CHARS = 3;

    /**
     * Every non-deleted customer taken from the dialog in beforeShow; the search always filters
     * from this full list, never from the previous result.
     */
    private final ObservableList<Customer> customerList = FXCollections.observableArrayList();
    /**
     * Customers currently shown in the table; the table sees them through a SortedList built in
     * initialize, so changing this list refreshes the rows.
     */
    private final ObservableList<Customer> filteredCustomerList = FXCollections.observableArrayList();

    @FXML
    protected ProgressIndicator progressIndicator;

    private ApplicationService applicationService;
    private UserDataService userDataService;

    /**
     * Replaced in initialize by the table selection model's selected items, so from then on it
     * tracks the current selection instead of being a separate list.
     */
    private ObservableList<Customer> selectedCustomerList = FXCollections.observableArrayList();

    @FXML
    private TextField txtCustomerSearch;

    @FXML
    private Button btNext;

    @FXML
    private Button btShowReport;

    @FXML
    private Button btExportExcel;

    @FXML
    private AsqTableView<Customer> customerTable;

    @FXML
    private TableColumn<Customer, String> userNameColumn;

    @FXML
    private TableColumn<Customer, String> customerNameColumn;

    @FXML
    private TableColumn<Customer, String> notesColumn;

    @FXML
    private StackPane spCustomersDialogSubcaption;

    @FXML
    private StackPane spDataDialogSubcaption;

    @FXML
    private StackPane spCustomersContent;

    @FXML
    private StackPane spDataContent;

    @FXML
    private AsqDateField deliveryFromDate;

    @FXML
    private AsqDateField deliveryToDate;

    @FXML
    private AsqComboBoxValueControl<DeliveryOverviewReportItemOption> cbItems;

    @FXML
    private AsqComboBoxValueControl<DeliveryOverviewReportContractOption> cbContracts;

    @FXML
    private CheckBox cbIncludeAdditionalArticles;

    @FXML
    private AsqCheckBoxControl cbTotalForAllCustomers;

    @FXML
    private AsqCheckBoxControl cbContractTotals;

    @FXML
    private AsqCheckBoxControl cbTotalForEachContract;

    @FXML
    private AsqCheckBoxControl cbMonthlyScheduleForEachCustomer;

    @FXML
    private AsqCheckBoxControl cbMonthlyScheduleForEachContract;

    @FXML
    private HBox hbLeftButtonBoxCustomers;

    @FXML
    private HBox hbRightButtonBoxCustomers;

    @FXML
    private HBox hbRightButtonBoxData;

    /**
     * Null until the first changeWizardDialog call in initialize, which is why that call applies
     * the CUSTOMERS layout.
     */
    private ActiveWizardDialogEnum activeWizardDialog;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        applicationService = ApplicationContext.getBean(ApplicationService.class);
        userDataService = ApplicationContext.getBean(UserDataService.class);
        // All three action buttons start disabled: Next is enabled by the selection listener below
        // and the two report buttons by checkSelectedOptions at the end of this method.
        btNext.setDisable(true);
        btShowReport.setDisable(true);
        btExportExcel.setDisable(true);
        progressIndicator.setVisible(false);

        // Initializes the table columns
        userNameColumn.setCellValueFactory(cellData ->
                new ReadOnlyObjectWrapper(cellData.getValue().getUserFullName()));
        customerNameColumn.setCellValueFactory(cellData ->
                new ReadOnlyObjectWrapper(cellData.getValue().getCustomerName()));
        notesColumn.setCellValueFactory(cellData ->
                new ReadOnlyObjectWrapper(cellData.getValue().getPublicNotes()));

        // Text shown when the table is empty
        UiUtils.setNoContentText(customerTable, rb.getString("DeliveryOverviewReportWizard.customerTable.noData"));

        // Add observable list data to the table
        SortedList<Customer> sortedCustomerList = new SortedList<>(filteredCustomerList);
        // Binding the comparator lets column header clicks sort the shown rows while the search
        // keeps replacing the unsorted list underneath.
        sortedCustomerList.comparatorProperty().bind(customerTable.comparatorProperty());
        customerTable.setItems(sortedCustomerList);

        customerTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // Default sort is by user full name, then by customer name for rows with the same user.
        customerTable.getSortOrder().add(userNameColumn);
        customerTable.getSortOrder().add(customerNameColumn);
        
        // From here on this field is a live view of the selection, read by the select handlers and
        // by getDeliveryOverviewParams.
        selectedCustomerList = customerTable.getSelectionModel().getSelectedItems();

        // Next is enabled only while at least one customer is selected.
        weak.addListChangeListener(customerTable.getSelectionModel().getSelectedItems(),
                c -> btNext.setDisable(c.getList().isEmpty()));
        weak.addChangeListener(txtCustomerSearch.textProperty(), (ObservableValue<? extends String> ov,
                String oldValue, String newValue) -> {
            // Reacts only to a real text change, so setting the same text again does not rebuild
            // the filtered list.
            if ((oldValue == null && newValue != null) ||
                    (oldValue != null && !oldValue.equals(newValue))) {

                // Example: typing "ab" leaves or restores the full list, while typing "abc"
                // filters it.
                if (newValue != null && newValue.length() >= MIN_SEARCH_CHARS) {
                    setSearch(newValue);
                } else {
                    clearSearch();
                }
            }
        });

        changeWizardDialog(ActiveWizardDialogEnum.CUSTOMERS);

        // Item and contract combos are filled before the checkboxes are restored; each preselects
        // the option saved in the user session.
        initCbItems();
        initCbContracts();

        // Restores the last used output options from the user session, then derives the report
        // button state from them.
        UserSession instance = UserSession.getInstance();
        cbIncludeAdditionalArticles.setSelected(instance.isDeliveryOverviewIncludeAdditionalArticlesOption());
        cbTotalForAllCustomers.setSelected(instance.isDeliveryOverviewTotalForAllCustomersOption());
        cbContractTotals.setSelected(instance.isDeliveryOverviewContractTotalOption());
        cbTotalForEachContract.setSelected(instance.isDeliveryOverviewTotalForEachContractOption());
        cbMonthlyScheduleForEachCustomer.setSelected(instance.isDeliveryOverviewMonthlyScheduleCustomerOption());
        cbMonthlyScheduleForEachContract.setSelected(instance.isDeliveryOverviewMonthlyScheduleContractOption());
        checkSelectedOptions();
    }

    /**
     * Number of validated customers in the full customerList, counted in beforeShow and used by
     * handleSelectValidatedAction to tell when exactly the validated ones are selected.
     */
    private int validatedCustomerCount;

    @Override
    public void beforeShow() {
        // Deleted customers are dropped here, so they never appear in the table, the search
        // results or the report.
        for (Customer customer : ((TeamDeliveryOverviewReportWizardDialog) getStage()).getCustomerList()) {
            if (!customer.isDeleted()) {
                customerList.add(customer);
            }
        }
        for (Customer customer : customerList) {
            if (customer.isValidated()) {
                validatedCustomerCount++;
            }
        }
        // With no search text yet, the table starts with every loaded customer.
        filteredCustomerList.addAll(customerList);
    }

    @FXML
    protected void handleSelectAllAction(ActionEvent event) {
        // Toggles the selection: if every shown row is selected, e.g. 10 of 10, it is cleared;
        // otherwise, e.g. 7 of 10, all shown rows are selected.
        if (filteredCustomerList.size() == selectedCustomerList.size()) {
            customerTable.getSelectionModel().clearSelection();
        } else {
            customerTable.getSelectionModel().selectAll();
        }
    }

    @FXML
    protected void handleSelectValidatedAction(ActionEvent event) {
        // Counts validated customers in the current selection before it is cleared.
        int selectedValidatedCustomerCount = 0;
        for (Customer customer : customerTable.getSelectionModel().getSelectedItems()) {
            if (customer.isValidated()) {
                selectedValidatedCustomerCount++;
            }
        }
        customerTable.getSelectionModel().clearSelection();
        // Acts as a toggle: with 3 validated customers overall and exactly those 3 selected, both
        // counts match and the selection stays cleared; any other selection is replaced by the
        // validated customers among the shown rows.
        if (selectedValidatedCustomerCount != validatedCustomerCount || selectedCustomerList.size() != validatedCustomerCount) {
            for (Customer customer : filteredCustomerList) {
                if (customer.isValidated()) {
                    customerTable.getSelectionModel().select(customer);
                }
            }
        }
    }

    @FXML
    protected void handleCancelAction(ActionEvent event) {
        // Closes the wizard only after the user confirms; otherwise the dialog and its selection
        // stay as they are.
        if(applicationService.showConfirmDialog(resourceBundle.getString("DeliveryOverviewReportWizard.warning.cancel"))) {
            getStage().close();
        }
    }

    @FXML
    protected void handleNextAction(ActionEvent event) {
        changeWizardDialog(ActiveWizardDialogEnum.DATA);
    }

    @FXML
    void handleOptionSelect(ActionEvent event) {
        checkSelectedOptions();
    }

    /**
     * The report buttons are enabled only while at least one of the five output checkboxes is
     * selected; the item and contract combos and the additional articles checkbox do not count.
     */
    private void checkSelectedOptions() {
        if (cbTotalForAllCustomers.isSelected() ||
                cbContractTotals.isSelected() ||
                cbTotalForEachContract.isSelected() ||
                cbMonthlyScheduleForEachCustomer.isSelected() ||
                cbMonthlyScheduleForEachContract.isSelected()) {
            btShowReport.setDisable(false);
            btExportExcel.setDisable(false);
        } else {
            btShowReport.setDisable(true);
            btExportExcel.setDisable(true);
        }
    }

    @FXML
    protected void handleBackAction(ActionEvent event) {
        changeWizardDialog(ActiveWizardDialogEnum.CUSTOMERS);
    }

    @FXML
    protected void handleShowReportAction(ActionEvent event) {
        // Params are read from the controls here, before the background load starts, so later
        // changes in the dialog do not affect this run.
        DeliveryOverviewReportParams params = getDeliveryOverviewParams();

        // Runs only after the quotations are loaded; it hides the progress indicator and
        // re-enables the buttons that initAndCreateReport disabled.
        Runnable runnable = () -> {
            progressIndicator.setVisible(false);
            btShowReport.setDisable(false);
            btExportExcel.setDisable(false);

            // The report is built from the same params that drove the quotation reload.
            Report report = new DeliveryOverviewReport(params);

            // In case of an error, do not display preview
            CalculationResult result = report.getResult();
            if(result != null && result.isErrorsFound()) {
                // Only the first error message is shown, even when the result holds several.
                applicationService.showErrorDialog(result.getErrorMessages().get(0));
            } else {
                AsqDialogBuilder.createPreviewReportDialog(
                        applicationService.getMainSceneController().getStage(), report)
                        .withTitle(resourceBundle.getString("PreviewReportController.title.previewReport"))
                        .show();
            }
        };

        initAndCreateReport(params, runnable);
    }

    @FXML
    protected void handleExportExcelAction(ActionEvent event) {
        DeliveryOverviewReportParams params = getDeliveryOverviewParams();

        // Unlike the preview path, no report is built here; the decimal selector dialog receives
        // the params.
        Runnable runnable = () -> {
            progressIndicator.setVisible(false);
            btShowReport.setDisable(false);
            btExportExcel.setDisable(false);

            AsqDialogBuilder.createSelectDecimalSelectorDialog(
                    applicationService.getMainSceneController().getStage(), params)
                    .show();
        };

        initAndCreateReport(params, runnable);
    }

    private void setSearch(String searchString) {
        log.debug("setSearch({})", searchString);
        // Upper-casing both sides with the user's locale makes the match case-insensitive, e.g.
        // "nor" finds "Northfield Farm".
        String search = searchString.toUpperCase(AsqLocale.getUserLocale());
        filteredCustomerList.clear();
        filteredCustomerList.addAll(filterCustomerSearch(search));
    }

    /**
     * Filters the full customerList, so both narrowing and widening the search text work from the
     * same source.
     */
    private List<Customer> filterCustomerSearch(String search) {
        return customerList.stream()
                .filter(customer -> filterCustomerSearch(customer, search))
                .collect(Collectors.toList());
    }

    private boolean filterCustomerSearch(Customer customer, String search) {

        // A customer matches when the search text is part of its customer name or of its user's
        // full name.
        return containsCustomerSearch(customer.getCustomerName(), search)
                || containsCustomerSearch(customer.getUserFullName(), search);
    }

    private boolean containsCustomerSearch(String originStr, String search) {
        // A missing name never matches.
        if (originStr != null) {
            return originStr.toUpperCase(AsqLocale.getUserLocale()).contains(search);
        }
        return false;
    }

    /**
     * Restores every loaded customer when the search text is shorter than MIN_SEARCH_CHARS.
     */
    private void clearSearch() {
        filteredCustomerList.clear();
        filteredCustomerList.addAll(customerList);
    }

    @Override
    public void update() {
        boolean needToSaveQuotation = false;

        if(needToSaveQuotation) {
            SaveQuotationTask task = new SaveQuotationTask("saving template from quotation", resourceBundle);

            Thread thread = new Thread(task);
            thread.start();
        }
    }

    private void changeWizardDialog(ActiveWizardDialogEnum newWizardDialog) {
        // Switching to the step already shown does nothing.
        if(newWizardDialog != activeWizardDialog) {
            // Each step shows its own subcaption, content pane and button boxes and hides those of
            // the other step.
            switch(newWizardDialog) {
                case CUSTOMERS:
                    spCustomersDialogSubcaption.setVisible(true);
                    spCustomersContent.setVisible(true);
                    spDataDialogSubcaption.setVisible(false);
                    spDataContent.setVisible(false);
                    hbLeftButtonBoxCustomers.setVisible(true);
                    hbRightButtonBoxCustomers.setVisible(true);
                    hbRightButtonBoxData.setVisible(false);

                    break;
                case DATA:
                    spCustomersDialogSubcaption.setVisible(false);
                    spCustomersContent.setVisible(false);
                    spDataDialogSubcaption.setVisible(true);
                    spDataContent.setVisible(true);
                    hbLeftButtonBoxCustomers.setVisible(false);
                    hbRightButtonBoxCustomers.setVisible(false);
                    hbRightButtonBoxData.setVisible(true);

                    break;
                default:
                    // Only reachable if a constant is added to ActiveWizardDialogEnum without a
                    // matching case here.
                    throw new AssertionError("Unsupported mode: " + newWizardDialog.name());
            }
            activeWizardDialog = newWizardDialog;
        }
    }

    /**
     * Builds a new params object from the current customer selection and every option and date
     * control.
     */
    private DeliveryOverviewReportParams getDeliveryOverviewParams() {
        DeliveryOverviewReportParams params = new DeliveryOverviewReportParams();
        params.setCustomerList(selectedCustomerList);
        params.setItemOption(cbItems.getSelectedItem());
        params.setContractOption(cbContracts.getSelectedItem());
        params.setIncludeAdditionalArticles(cbIncludeAdditionalArticles.isSelected());
        params.setTotalForAllCustomers(cbTotalForAllCustomers.isSelected());
        params.setContractTotals(cbContractTotals.isSelected());
        params.setTotalForEachContract(cbTotalForEachContract.isSelected());
        params.setMonthlyScheduleCustomer(cbMonthlyScheduleForEachCustomer.isSelected());
        params.setMonthlyScheduleContract(cbMonthlyScheduleForEachContract.isSelected());
        params.setFromDate(deliveryFromDate.getValue());
        params.setToDate(deliveryToDate.getValue());
        return params;
    }

    private void initCbItems() {
        ObservableList<DeliveryOverviewReportItemOption> itemList = Utils.initDeliveryOverviewReportItemOptions(resourceBundle);
        cbItems.setItems(itemList);

        DeliveryOverviewReportItemOption deliveryOverviewReportItemOption = Utils.getSavedDeliveryOverviewReportItemOption(itemList, UserSession.getInstance().getDeliveryOverviewItemOption());
        cbItems.select(deliveryOverviewReportItemOption);
    }

    private void initCbContracts() {
        ObservableList<DeliveryOverviewReportContractOption> contractList = Utils.initDeliveryOverviewReportContractOptions(resourceBundle);
        cbContracts.setItems(contractList);

        DeliveryOverviewReportContractOption deliveryOverviewReportContractOption = Utils.getSavedDeliveryOverviewReportContractOption(contractList, UserSession.getInstance().getDeliveryOverviewContractOption());
        cbContracts.setSelectedItem(deliveryOverviewReportContractOption);
    }

    private void loadCustomerQuotations(DeliveryOverviewReportParams params) {
        // The delete and the reload below share one transaction, rolled back unless the reload
        // succeeds, so a failed reload keeps the local records.
        PlatformTransactionManager transactionManager = ApplicationContext.getBean(PlatformTransactionManager.class);
        TransactionStatus transaction = transactionManager.getTransaction(TransactionDefinition.withDefaults());
        try {
            // Sets drop duplicate ids, so each customer is deleted and reloaded once even if it
            // appears twice in the list.
            Set<Long> customerIds = new HashSet<>();
            Set<Integer> customerTransferIds = new HashSet<>();
            for (Customer customer : params.getCustomerList()) {
                // A customer created here (not yet stored under its server id) keeps its own
                // quotations; every other one, the team view's reload of the user's own included,
                // is reloaded from the server.
                if (customer.getId().equals(customer.getTransferId())) {
                    // Example: a customer with id 5 and transfer id 5 adds 5 to both sets; one
                    // with id 7 and transfer id 12 adds nothing.
                    customerIds.add(customer.getId());
                    customerTransferIds.add(customer.getTransferId().intValue());
                }
            }
            // Starts as successful, so the check below fails only when loadQuotations marks the
            // result unsuccessful.
            ExecutionResult result = new ExecutionResult();
            result.setSuccessful(true);
            // With no customer to reload, nothing is deleted or loaded. Otherwise the delete for
            // these ids runs before quotations are loaded for the same customers.
            if (!customerTransferIds.isEmpty()) {
                userDataService.deleteCustomer(customerIds, false);
                userDataService.loadQuotations(result, new ArrayList<>(customerTransferIds));
                if (!result.isSuccessful()) {
                    // Throwing here skips the commit, so the finally block rolls back the delete.
                    throw new IllegalStateException("Loading quotations failed");
                }
            }
            transactionManager.commit(transaction);
        } catch (ServiceException exc) {
            log.error(exc.getMessage(), exc);
            throw new IllegalStateException(exc.getMessage(), exc);
        } finally {
            // Any path that did not reach the commit, whether a service error, an unsuccessful
            // load or another runtime error, ends with a rollback here.
            if (!transaction.isCompleted()) {
                transactionManager.rollback(transaction);
            }
        }
    }

    private void initAndCreateReport(DeliveryOverviewReportParams params, Runnable runnable) {
        // Prevents a second run while this one loads; the buttons are enabled again by the
        // runnable or by finalizeTask.
        btShowReport.setDisable(true);
        btExportExcel.setDisable(true);
        progressIndicator.setProgress(ProgressIndicator.INDETERMINATE_PROGRESS);
        progressIndicator.setVisible(true);

        // Besides the task name, the task receives two localized strings read from the resource
        // bundle under the initReportData error keys.
        AsqCommonTask<Void> task = new AsqCommonTask<Void>("init report data",
                resourceBundle.getString("deliveryOverviewReportWizard.error.initReportData"),
                resourceBundle.getString("deliveryOverviewReportWizard.error.initReportData.text")) {

            @Override
            protected Void call() throws Exception {
                // Loading runs on the background thread. The runnable is handed to
                // PlatformHelper.run only after loading returns successfully.
                loadCustomerQuotations(params);
                PlatformHelper.run(runnable);
                return null;
            }

            @Override
            protected void finalizeTask() {
                // Runs when loading fails: the dialog can be used again.
                progressIndicator.setVisible(false);
                checkSelectedOptions();
            }
        };

        // Loading runs on a new thread so the dialog stays responsive; the button and progress
        // changes above are made before it starts.
        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * The two wizard steps: customer selection first, then report dates and options.
     */
    private enum ActiveWizardDialogEnum {
        CUSTOMERS,
        DATA;
    }
}
