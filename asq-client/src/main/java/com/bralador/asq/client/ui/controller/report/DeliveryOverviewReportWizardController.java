/*
 * A two-step wizard picks customers and then report options for the delivery overview report, and
 * from there either shows a report preview or opens an Excel decimal selector. In the customer
 * step, customerList holds every non-deleted customer handed over by the dialog in beforeShow.
 * filteredCustomerList holds the current search result, which the table shows sorted, and
 * selectedCustomerList follows the table selection. In the data step, the check boxes and combo
 * boxes are read into DeliveryOverviewReportParams. A background task then deletes and reloads the
 * selected customers' quotations in one database transaction before the preview or export step
 * runs. initialize must run before beforeShow, because beforeShow fills the lists that the table
 * is already bound to.
 */
package com.bralador.asq.client.ui.controller.report;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.CalculationResult;
import com.bralador.asq.client.model.enumeration.DeliveryOverviewReportContractOptionEnum;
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
import com.bralador.asq.client.ui.dialog.DeliveryOverviewReportWizardDialog;
import com.bralador.asq.client.ui.task.AsqCommonTask;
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
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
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

@Slf4j
public class DeliveryOverviewReportWizardController extends AbstractFormController {
    /**
     * Search text shorter than this, including empty text, shows the full list; for example "m"
     * shows every customer and "mi" filters by name.
     */
    private static final int MIN_SEARCH_CHARS = 2;

    /**
     * Filled once in beforeShow, and every search filters this full list rather than the previous
     * result.
     */
    private final ObservableList<Customer> customerList = FXCollections.observableArrayList();
    /**
     * Search result the table shows through a SortedList, so replacing its content re-sorts the
     * rows by the table's current column sort.
     */
    private final ObservableList<Customer> filteredCustomerList = FXCollections.observableArrayList();

    @FXML
    protected ProgressIndicator progressIndicator;
    private ApplicationService applicationService;
    private UserDataService userDataService;
    /**
     * initialize replaces this with the selection model's selected-items list, so it follows the
     * table selection and is what the report params receive.
     */
    private ObservableList<Customer> selectedCustomerList = FXCollections.observableArrayList();

    // customer dialog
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
    private TableColumn<Customer, String> nameColumn;
    @FXML
    private TableColumn<Customer, String> notesColumn;

    // Active dialog subcaption
    @FXML
    private StackPane spCustomersDialogSubcaption;
    @FXML
    private StackPane spDataDialogSubcaption;
    // Dialog container
    @FXML
    private StackPane spCustomersContent;
    @FXML
    private StackPane spDataContent;

    // Data dialog components:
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

    // Button boxes
    @FXML
    private HBox hbLeftButtonBoxCustomers;
    @FXML
    private HBox hbRightButtonBoxCustomers;
    @FXML
    private HBox hbRightButtonBoxData;

    /**
     * Null until initialize calls changeWizardDialog, so that first call passes the inequality
     * check and sets up the customer step.
     */
    private ActiveWizardDialogEnum activeWizardDialog;
    /**
     * Number of validated customers in customerList, counted in beforeShow;
     * handleSelectValidatedAction compares selections against it.
     */
    private int validatedCustomerCount;


    /*--------------------
     * Setup
     * ------------------*/
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // init services
        this.applicationService = ApplicationContext.getBean(ApplicationService.class);
        this.userDataService = ApplicationContext.getBean(UserDataService.class);

        // disable buttons
        btNext.setDisable(true);
        btShowReport.setDisable(true);
        btExportExcel.setDisable(true);

        // init progress indicator
        progressIndicator.setVisible(false);

        // customer table columns
        nameColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getCustomerName()));
        notesColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getPublicNotes()));

        UiUtils.setNoContentText(customerTable, rb.getString("DeliveryOverviewReportWizard.customerTable.noData"));

        // The comparator binding lets column-header sorting work while the search code only swaps
        // the content of filteredCustomerList; the name column is the initial sort.
        SortedList<Customer> sortedCustomerList = new SortedList<>(filteredCustomerList);
        sortedCustomerList.comparatorProperty().bind(customerTable.comparatorProperty());
        customerTable.setItems(sortedCustomerList);
        customerTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        customerTable.getSortOrder().add(nameColumn);
        // This must come after MULTIPLE mode is set, because the select-all and select-validated
        // handlers depend on it.
        selectedCustomerList = customerTable.getSelectionModel().getSelectedItems();

        // Next is enabled only while at least one customer is selected, which keeps the data step
        // from being reached with an empty selection.
        weak.addListChangeListener(customerTable.getSelectionModel().getSelectedItems(), c -> btNext.setDisable(c.getList().isEmpty()));

        // search text field
        weak.addChangeListener(txtCustomerSearch.textProperty(), (ov, oldValue, newValue) -> {
            // Filters only when the text really changed, counting null to text as a change, so
            // setting the same value again does not refilter.
            if (oldValue == null && newValue != null || oldValue != null && !oldValue.equals(newValue)) {
                if (newValue != null && newValue.length() >= MIN_SEARCH_CHARS) {
                    setSearch(newValue);
                } else {
                    clearSearch();
                }
            }
        });

        // Shows the customer step first and records it as the active step.
        changeWizardDialog(ActiveWizardDialogEnum.CUSTOMERS);

        initCbItems();
        initCbContracts();

        // The check boxes start from the options stored in the user session.
        UserSession instance = UserSession.getInstance();

        cbIncludeAdditionalArticles.setSelected(instance.isDeliveryOverviewIncludeAdditionalArticlesOption());
        cbTotalForAllCustomers.setSelected(instance.isDeliveryOverviewTotalForAllCustomersOption());
        cbContractTotals.setSelected(instance.isDeliveryOverviewContractTotalOption());
        cbTotalForEachContract.setSelected(instance.isDeliveryOverviewTotalForEachContractOption());
        cbMonthlyScheduleForEachCustomer.setSelected(instance.isDeliveryOverviewMonthlyScheduleCustomerOption());
        cbMonthlyScheduleForEachContract.setSelected(instance.isDeliveryOverviewMonthlyScheduleContractOption());

        // Must run after the check boxes are restored, so the report buttons match the restored
        // options.
        checkSelectedOptions();
    }

    @Override
    public void beforeShow() {
        // initialize customers data
        for (Customer customer : ((DeliveryOverviewReportWizardDialog)getStage()).getCustomerList()) {
            // Deleted customers are left out of the wizard entirely, so they can be neither
            // searched nor selected.
            if (!customer.isDeleted()) {
                customerList.add(customer);
            }
        }

        for (final Customer customer : customerList) {
            if (customer.isValidated()) {
                ++validatedCustomerCount;
            }
        }

        // With no search typed, the table shows all customers.
        filteredCustomerList.addAll(customerList);
    }

    /*--------------------
     * Event handlers
     * ------------------*/
    @FXML
    protected void handleSelectAllAction() {
        // Toggle by count: with 5 rows shown and 5 selected it clears the selection, and with 5
        // shown and 3 selected it selects all shown rows.
        if (filteredCustomerList.size() == selectedCustomerList.size()) {
            // All selected -> deselect all
            customerTable.getSelectionModel().clearSelection();
        } else {
            customerTable.getSelectionModel().selectAll();
        }
    }

    @FXML
    protected void handleSelectValidatedAction() {
        // Counts the validated customers in the current selection, to decide whether the selection
        // already equals the validated set.
        int selectedValidatedCustomerCount = 0;

        for (final Customer customer : customerTable.getSelectionModel().getSelectedItems()) {
            if (customer.isValidated()) {
                ++selectedValidatedCustomerCount;
            }
        }

        // Deselects only when the selection is exactly the validated customers; for example with 4
        // validated, selecting those 4 and nothing else clears them, while 3 of them, or 4 plus
        // one other, selects the validated ones.
        boolean select = selectedValidatedCustomerCount != validatedCustomerCount ||
            selectedCustomerList.size() != validatedCustomerCount;

        // Clearing first drops any non-validated customers from the selection in both branches.
        customerTable.getSelectionModel().clearSelection();

        if (select) {
            // Only validated customers present in the current search result are selected.
            for (final Customer customer : filteredCustomerList) {
                if (customer.isValidated()) {
                    customerTable.getSelectionModel().select(customer);
                }
            }
        }
    }

    @FXML
    protected void handleCancelAction() {
        // The wizard closes only after the user confirms the cancel warning.
        if (applicationService.showConfirmDialog(resourceBundle.getString("DeliveryOverviewReportWizard.warning.cancel"))) {
            getStage().close();
        }
    }

    @FXML
    protected void handleNextAction() {
        changeWizardDialog(ActiveWizardDialogEnum.DATA);
    }

    @FXML
    void handleOptionSelect() {
        checkSelectedOptions();
    }

    /**
     * The report buttons are enabled when at least one of the five output options is checked; the
     * additional-articles box does not count toward this.
     */
    private void checkSelectedOptions() {
        if (!cbTotalForAllCustomers.isSelected() && !cbContractTotals.isSelected()
            && !cbTotalForEachContract.isSelected() && !cbMonthlyScheduleForEachCustomer.isSelected()
            && !cbMonthlyScheduleForEachContract.isSelected()) {
            btShowReport.setDisable(true);
            btExportExcel.setDisable(true);
        } else {
            btShowReport.setDisable(false);
            btExportExcel.setDisable(false);
        }
    }

    @FXML
    protected void handleBackAction() {
        changeWizardDialog(ActiveWizardDialogEnum.CUSTOMERS);
    }

    @FXML
    protected void handleShowReportAction() {
        // Params are read on the UI thread before the task starts, so later edits to the dialog do
        // not change this run.
        DeliveryOverviewReportParams params = getDeliveryOverviewParams();

        // Handed to initAndCreateReport and run only after the quotations are reloaded; it first
        // undoes the busy state that initAndCreateReport set.
        Runnable runnable = () -> {
            progressIndicator.setVisible(false);
            btShowReport.setDisable(false);
            btExportExcel.setDisable(false);

            Report report = new DeliveryOverviewReport(params);

            // When the result reports errors, only the first message is shown and no preview
            // opens; a null result goes straight to the preview.
            CalculationResult result = report.getResult();
            if (result != null) {
                if (result.isErrorsFound()) {
                    applicationService.showErrorDialog(result.getErrorMessages().get(0));
                    return;
                }
            }

            AsqDialogBuilder
                .createPreviewReportDialog(applicationService.getMainSceneController().getStage(), report)
                .withTitle(resourceBundle.getString("PreviewReportController.title.previewReport"))
                .show();
        };

        initAndCreateReport(params, runnable);
    }

    @FXML
    protected void handleExportExcelAction() {
        DeliveryOverviewReportParams params = getDeliveryOverviewParams();

        // Same reload step as the preview, but it then opens a decimal selector dialog with the
        // params instead of building the report here.
        Runnable runnable = () -> {
            progressIndicator.setVisible(false);
            btShowReport.setDisable(false);
            btExportExcel.setDisable(false);

            AsqDialogBuilder.createSelectDecimalSelectorDialog(applicationService.getMainSceneController().getStage(), params).show();
        };

        initAndCreateReport(params, runnable);
    }

    /**
     * Shared by both actions; the buttons stay disabled while the task runs, so a second reload
     * cannot start until the runnable or finalizeTask enables them again.
     */
    private void initAndCreateReport(final DeliveryOverviewReportParams params, final Runnable runnable) {
        btShowReport.setDisable(true);
        btExportExcel.setDisable(true);

        // A negative progress value puts the JavaFX ProgressIndicator into its indeterminate,
        // spinning state.
        progressIndicator.setProgress(-1.0);
        progressIndicator.setVisible(true);

        AsqCommonTask<Void> task = new AsqCommonTask<Void>("init report data",
            resourceBundle.getString("deliveryOverviewReportWizard.error.initReportData"),
            resourceBundle.getString("deliveryOverviewReportWizard.error.initReportData.text")) {
            @Override
            protected Void call() throws Exception {
                loadCustomerQuotations(params);
                // The UI work in the runnable goes through PlatformHelper.run and does not run
                // directly on this worker thread. It runs after the quotations are reloaded. If
                // loading the quotations fails, the task fails and the runnable does not run.
                PlatformHelper.run(runnable);
                return null;
            }

            @Override
            protected void finalizeTask() {
                // Runs when loading fails: the dialog can be used again.
                progressIndicator.setVisible(false);
                btShowReport.setDisable(false);
                btExportExcel.setDisable(false);
            }
        };

        // A new thread per run keeps the database reload off the UI thread.
        final Thread th = new Thread(task);
        th.start();
    }

    /**
     * Does nothing when the requested step is already active; otherwise it shows that step's
     * caption, content and button boxes and hides the other step's.
     */
    private void changeWizardDialog(ActiveWizardDialogEnum newWizardDialog) {
        if (newWizardDialog != activeWizardDialog) {
            switch (newWizardDialog) {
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
                    // Reached only if a constant is added to the enum without a matching case
                    // here.
                    throw new AssertionError("Unsupported mode: " + newWizardDialog.name());
            }
            activeWizardDialog = newWizardDialog;
        }
    }

    private enum ActiveWizardDialogEnum {
        CUSTOMERS, DATA
    }


    /**
     * Builds a new params object from the current state of every wizard control and from the live
     * customer selection.
     */
    private DeliveryOverviewReportParams getDeliveryOverviewParams() {
        final DeliveryOverviewReportParams params = new DeliveryOverviewReportParams();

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

    /**
     * Options come from the resource bundle, and the preselected entry is matched against the
     * value saved in the user session.
     */
    private void initCbItems() {
        final ObservableList<DeliveryOverviewReportItemOption> itemList = Utils.initDeliveryOverviewReportItemOptions(resourceBundle);
        cbItems.setItems(itemList);
        DeliveryOverviewReportItemOption deliveryOverviewReportItemOption = Utils.getSavedDeliveryOverviewReportItemOption(itemList,
            UserSession.getInstance().getDeliveryOverviewItemOption());
        cbItems.select(deliveryOverviewReportItemOption);
    }

    /**
     * Same pattern as initCbItems, for the contract options.
     */
    private void initCbContracts() {
        final ObservableList<DeliveryOverviewReportContractOption> contractList =
            Utils.initDeliveryOverviewReportContractOptions(resourceBundle);
        cbContracts.setItems(contractList);
        DeliveryOverviewReportContractOption deliveryOverviewReportContractOption = Utils.getSavedDeliveryOverviewReportContractOption(contractList,
            UserSession.getInstance().getDeliveryOverviewContractOption());
        cbContracts.setSelectedItem(deliveryOverviewReportContractOption);
    }

    private DeliveryOverviewReportContractOption createDeliveryOverviewReportContractOption(final DeliveryOverviewReportContractOptionEnum contractOptionEnum,
                                                                                            final String contractOptionValue) {
        return new DeliveryOverviewReportContractOption(contractOptionEnum, contractOptionValue);
    }

    // *******************
    // *
    // * Search handling
    // *
    // *******************
    private void setSearch(String searchString) {
        // The search and each customer name are both upper-cased with the user's locale, so
        // matching is a case-insensitive substring test; for example "mi" matches "Smith Farm".
        log.debug("setSearch({})", searchString);

        final String search = searchString.toUpperCase(AsqLocale.getUserLocale());
        // Clearing and refilling replaces the rows the table shows.
        filteredCustomerList.clear();
        filteredCustomerList.addAll(filterCustomerSearch(search));
    }

    private void clearSearch() {
        filteredCustomerList.clear();
        filteredCustomerList.addAll(customerList);
    }

    private List<Customer> filterCustomerSearch(final String search) {
        return customerList.stream()
            .filter(customer -> filterCustomerSearch(customer, search))
            .collect(Collectors.toList());
    }

    /**
     * Only the customer name is searched; notes are not.
     */
    private boolean filterCustomerSearch(final Customer customer, final String search) {
        return containsCustomerSearch(customer.getCustomerName(), search);
    }

    /**
     * A customer with no name never matches a search.
     */
    private boolean containsCustomerSearch(final String originStr, final String search) {
        if (originStr != null) {
            return originStr.toUpperCase(AsqLocale.getUserLocale()).contains(search);
        }

        return false;
    }

    /**
     * Local records of the selected customers are deleted first and then reloaded by transfer id.
     * This order must be kept. Both run in one transaction, rolled back unless the reload
     * succeeds, so a failed reload keeps the local records. The sets drop duplicate ids, and an
     * empty selection skips both calls.
     */
    private void loadCustomerQuotations(final DeliveryOverviewReportParams params) {
        // The transaction is started by hand so that the delete and the reload share one unit of
        // work.
        PlatformTransactionManager transactionManager = ApplicationContext.getBean(PlatformTransactionManager.class);
        TransactionStatus transaction = transactionManager.getTransaction(TransactionDefinition.withDefaults());
        try {
            Set<Long> customerIds = new HashSet<>();
            Set<Integer> customerTransferIds = new HashSet<>();

            for (Customer customer : params.getCustomerList()) {
                // A customer created here (not yet stored under its server id) keeps its own quotations.
                if (!customer.getId().equals(customer.getTransferId())) {
                    continue;
                }
                customerIds.add(customer.getId());
                // loadQuotations takes integer ids, so each transfer id is narrowed with intValue.
                customerTransferIds.add(customer.getTransferId().intValue());
            }

            // The flag starts true and is checked after loadQuotations; when no ids are collected
            // it stays true and the empty transaction commits.
            ExecutionResult result = new ExecutionResult();
            result.setSuccessful(true);

            if (!customerTransferIds.isEmpty()) {
                // clear customer records
                userDataService.deleteCustomer(customerIds, false);

                userDataService.loadQuotations(result, new ArrayList<>(customerTransferIds));

                if (!result.isSuccessful()) {
                    // Throwing skips the commit, so the finally block rolls back the delete and
                    // the task fails without running the UI runnable.
                    throw new IllegalStateException("Loading quotations failed");
                }
            }
            transactionManager.commit(transaction);
        } catch (ServiceException exc) {
            log.error(exc.getMessage(), exc);
            throw new IllegalStateException(exc.getMessage(), exc);
        } finally {
            // Rolls back whenever the commit was not reached, including runtime errors thrown by
            // deleteCustomer or loadQuotations.
            if (!transaction.isCompleted()) {
                transactionManager.rollback(transaction);
            }
        }
    }

}
