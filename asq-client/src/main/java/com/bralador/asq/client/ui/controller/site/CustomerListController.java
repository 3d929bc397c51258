/*
 * Drives the customer list screen: customers are loaded from the database in the background into
 * an observable list, shown through a filtered and then sorted view in a one-column table, and the
 * table height and a validated-percentage label are kept in step with that data. The
 * active/inactive combo box decides which customers are loaded and counted, while the name field
 * and the validated combo box only replace the in-memory predicate in refilterData. A new customer
 * is edited in a fixed-height pane placed at the top of the content pane, and refilterData
 * discards that pane again. Excel validation and import, export and template download share the
 * global progress bar, the wait cursor and one Timeline that delays each background thread by 100
 * ms. Listeners go through a WeakAdapter created in initialize and released in disposeReferences.
 */
package com.bralador.asq.client.ui.controller.site;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.CountryService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.transfer.CustomerData;
import com.bralador.asq.client.transfer.CustomerListExporter;
import com.bralador.asq.client.transfer.CustomerListImporter;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AsqComboBoxValueControl;
import com.bralador.asq.client.ui.component.AsqTableView;
import com.bralador.asq.client.ui.controller.main.MainSceneController;
import com.bralador.asq.client.ui.dialog.CustomersImportDialog;
import com.bralador.asq.client.ui.task.AsqCommonTask;
import com.bralador.asq.client.util.FileHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadCustomersTask;
import com.bralador.asq.database.concurrency.LoadValidatedCustomersTask;
import com.bralador.asq.database.entities.Contact;
import com.bralador.asq.database.entities.Country;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.util.Duration;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * Controller for the customer list screen.
 */
@Slf4j
public class CustomerListController extends AbstractController implements WeakContainer {

    /**
     * Delay in milliseconds, added as a key frame to the shared Timeline so that each validation,
     * import or export thread starts only after the timeline finishes.
     */
    private static final Duration DELAY_DURATION = new Duration(100D);
    /**
     * Classpath location of the spreadsheet template that downloadTemplateAction copies; it is
     * resolved through the context class loader, so it has to be packaged with the application
     * resources.
     */
    private static final String CUSTOMER_UPLOAD_TEMPLATE = "doc/customer_upload_template.xlsx";

    /**
     * The customer list.
     */
    private final ObservableList<Customer> customerList = FXCollections.observableArrayList();

    /**
     * The filtered cutomer list.
     */
    private final FilteredList<Customer> filteredData = new FilteredList<>(customerList, p -> true);

    /**
     * Timeline used to delay the start of background tasks.
     */
    private final Timeline timer = new Timeline();

    /**
     * The site service instance.
     */
    private SiteService siteService;

    /**
     * The application service instance.
     */
    private ApplicationService applicationService;

    /**
     * The customer table.
     */
    @FXML
    private AsqTableView<Customer> customerTable;

    /**
     * {@link TableColumn} used as normal column.
     */
    @FXML
    private TableColumn<Customer, Customer> customerColumn;

    /**
     * Customer name filter.
     */
    @FXML
    private TextField customerName;

    /**
     * The pane for the new customer.
     */
    private StackPane newCustomerPane;

    /**
     * SearchButton.
     */
    @FXML
    private Button searchButton;

    /**
     * Manage Access Button.
     */
    @FXML
    private Button manageAccessButton;

    /**
     * Button for the CET import dialog; initCetImportCustomerButton takes it out of leftHBox when
     * the active user's country does not allow CET import.
     */
    @FXML
    private Button cetImportCustomerButton;

    /**
     * scrollPane
     */
    @FXML
    private ScrollPane scrollPane;

    /**
     * Parent of the table area; addCustomerAction inserts the new-customer pane as its first child
     * and refilterData removes it again.
     */
    @FXML
    private VBox contentPane;


    /**
     * Receives the validated percentage text built in updateValidatedCustomerCount.
     */
    @FXML
    private Label lblValidatedCustomers;

    /**
     * Chooses active or inactive customers; its key becomes the active criterion of the load task,
     * the count task and the export, so a change here reloads from the database instead of just
     * refiltering.
     */
    @FXML
    private AsqComboBoxValueControl<ActiveFilterOption> cbActiveFilter;

    /**
     * Chooses all, validated or non-validated customers; it is applied only in memory by the
     * predicate set in refilterData.
     */
    @FXML
    private AsqComboBoxValueControl<ValidatedFilterOption> cbValidatedFilter;

    /**
     * Holds the toolbar buttons; the two init methods remove buttons from it and nothing in this
     * class adds them back.
     */
    @FXML
    private HBox leftHBox;

    /**
     * The weak adapter.
     */
    private WeakAdapter weak;

    /**
     * The order of steps matters: the table chain, listeners and combo-box defaults are set up
     * before loads are queued, and the active filter must already have a selection when
     * loadAllCustomers and loadValidatedCustomerCount read its key.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        // Sets the expiration label from a fresh country lookup before the first load;
        // loadAllCustomers repeats this on each reload.
        updateExpirationLabelVisibility();

        // Services are fetched from the application context here, so these fields stay null until
        // initialize has run.
        siteService = ApplicationContext.getBean(SiteService.class);
        applicationService = ApplicationContext.getBean(ApplicationService.class);
        // Each cell gets the whole Customer as its value, which is what lets the column comparator
        // below compare Customer objects by their natural order.
        customerColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue()));

        // Listeners registered through this adapter are released together in disposeReferences.
        weak = new WeakAdapter();

        // add listeners
        weak.addChangeListener(customerName.focusedProperty(), (observable, oldValue, newValue) -> {
            customerName.setTooltip(new Tooltip("Hello"));
            // When the name field gains focus the search button becomes the default button, so
            // pressing Enter in the field runs searchAction.
            if (newValue) {
                searchButton.setDefaultButton(true);
            }
        });
        // A change of sort direction hides the column, re-sorts the backing customerList in place
        // and, after a 100 ms delay, resizes the table to the filtered row count before showing
        // the column again.
        weak.addInvalidationListener(customerColumn.sortTypeProperty(), observable -> {
            log.debug("Sort type property changed!");
            customerColumn.setVisible(false);
            if (resortCustomerListIfRequired()) {
                // delay the table height resizing
                final Timer timer = new Timer(true);
                // A daemon java.util.Timer does the delay, so a pending resize does not keep the
                // JVM alive; its task runs on the timer thread and therefore hands the UI changes
                // to PlatformHelper.run.
                timer.schedule(new TimerTask() {
                    public void run() {
                        PlatformHelper.run(() -> {
                            // Height is 58 per visible row plus 26 for the header; for example 10
                            // filtered rows give 10 * 58 + 26 = 606.
                            setCustomerTableHeight((filteredData.size() * 58D) + 26D);
                            customerColumn.setVisible(true);
                        });
                    }
                }, 100L);
            }
        });

        // Makes customerColumn the table's sort column, ascending by Customer natural order, so
        // the table comparator that the SortedList binds to below is in place from the start.
        customerTable.getSortOrder().add(customerColumn);
        customerColumn.setSortable(true);
        customerColumn.setSortType(TableColumn.SortType.ASCENDING);
        customerColumn.setComparator(Comparator.naturalOrder());

        // placeholder shown when the search result is empty
        final Label placeholderLabel = new Label(rb.getString("customerList.table.emptySearchResult"));
        customerTable.setPlaceholder(new StackPane(placeholderLabel));

        // Data flows customerList, then filteredData for the predicate, then sortedData for the
        // table comparator, then the table; changes go to customerList and show up through both
        // views.
        final SortedList<Customer> sortedData = new SortedList<>(filteredData);
        sortedData.comparatorProperty().bind(customerTable.comparatorProperty());
        customerTable.setItems(sortedData);

        // Active customers are the default, so the first load asks for active ones.
        ActiveFilterOption defaultActiveFilterOption = new ActiveFilterOption(ActiveFilterOptionsEnum.ACTIVE, resourceBundle.getString("CustomerListController.cb.option.customers.active"));
        ObservableList<ActiveFilterOption> activeFilterData = FXCollections.observableArrayList();
        activeFilterData.add(defaultActiveFilterOption);
        activeFilterData.add(new ActiveFilterOption(ActiveFilterOptionsEnum.NOT_ACTIVE, resourceBundle.getString("CustomerListController.cb.option.customers.notActive")));
        cbActiveFilter.setItems(activeFilterData);
        // The default is selected before the listener is attached, so it does not trigger a load;
        // the first load is queued explicitly further down.
        cbActiveFilter.select(defaultActiveFilterOption);
        // Both the list and the count depend on the active criterion, so a change reloads both.
        weak.addChangeListener(cbActiveFilter.selectedItemProperty(), (observable, oldValue, newValue) -> {
            PlatformHelper.run(this::loadAllCustomers);
            PlatformHelper.run(this::loadValidatedCustomerCount);
        });

        PlatformHelper.run(this::loadAllCustomers);
        // The column takes 90 % of the table width, e.g. 900 of 1000 pixels.
        customerColumn.prefWidthProperty().bind(customerTable.widthProperty().multiply(0.9D));

        ValidatedFilterOption defaultValidatedFilterOption = new ValidatedFilterOption(ValidatedFilterOptionsEnum.ALL, resourceBundle.getString("CustomerListController.cb.option.validatedCustomers.all"));
        ObservableList<ValidatedFilterOption> validatedFilterData = FXCollections.observableArrayList();
        validatedFilterData.add(defaultValidatedFilterOption);
        validatedFilterData.add(new ValidatedFilterOption(ValidatedFilterOptionsEnum.VALIDATED, resourceBundle.getString("CustomerListController.cb.option.validatedCustomers.validated")));
        validatedFilterData.add(new ValidatedFilterOption(ValidatedFilterOptionsEnum.NON_VALIDATED, resourceBundle.getString("CustomerListController.cb.option.validatedCustomers.nonValidated")));
        cbValidatedFilter.setItems(validatedFilterData);
        // Selected before the listener is attached, so the start-up predicate from the
        // FilteredList constructor, which accepts every customer, stays until the first refilter.
        cbValidatedFilter.select(defaultValidatedFilterOption);
        // The validated option only changes the in-memory predicate, so no database load is
        // needed.
        weak.addChangeListener(cbValidatedFilter.selectedItemProperty(), (observable, oldValue, newValue) -> refilterData());

        // Either button may be removed from the toolbar depending on the user's role and country.
        initManageAccessButton();
        initCetImportCustomerButton();

        //Task to load and set number of validated customers
        PlatformHelper.run(this::loadValidatedCustomerCount);
    }

    /**
     * The percentage divides the count by the size of the full loaded customerList, not the
     * filtered view, and rounds half-up to two places: 7 of 20 gives 35.00, 1 of 3 gives 33.33,
     * and an empty list gives 0 instead of dividing by zero. The count and the list come from
     * separate tasks, so the ratio uses whatever list is present when the count arrives.
     */
    private void updateValidatedCustomerCount(int validatedCustomerCount) {
        double ratio = !customerList.isEmpty() ? ((double) validatedCustomerCount / customerList.size()) * 100 : 0;

        lblValidatedCustomers.setText(MessageFormat.format(resourceBundle.getString("CustomerListController.label.customersValidatedPercentage"), BigDecimal.valueOf(ratio).setScale(2, RoundingMode.HALF_UP)));
    }


    /**
     * Keys of the validated combo box; the switch in refilterData handles all three.
     */
    private enum ValidatedFilterOptionsEnum {
        ALL, VALIDATED, NON_VALIDATED
    }

    /**
     * Keys of the active combo box; ACTIVE is passed on as an active criterion of true and
     * NOT_ACTIVE as false.
     */
    private enum ActiveFilterOptionsEnum {
        ACTIVE, NOT_ACTIVE
    }

    /**
     * Pairs a filter key with its localized label; Lombok generates the getters and setters, and
     * the key is what the code compares.
     */
    @Setter
    @Getter
    private static class ValidatedFilterOption {
        private ValidatedFilterOptionsEnum key;
        private String value;

        public ValidatedFilterOption(ValidatedFilterOptionsEnum key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Returns only the localized label, so anything that displays the option through toString
         * shows the label rather than the key.
         */
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Same pairing for the active filter; loads and export read its key.
     */
    @Setter
    @Getter
    private static class ActiveFilterOption {
        private ActiveFilterOptionsEnum key;
        private String value;

        public ActiveFilterOption(ActiveFilterOptionsEnum key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Applies the current search criteria to the customer list.
     */
    @FXML
    protected void searchAction() {
        // Only re-applies the in-memory predicate; nothing is reloaded from the database.
        refilterData();
    }

    /**
     * Refreshes this Page.
     */
    public final void refresh() {
        // Reload and button setup go into one queued block and the refilter into a second one, so
        // the refilter also closes any open new-customer pane.
        PlatformHelper.run(() -> {
            loadAllCustomers();
            initManageAccessButton();
            initCetImportCustomerButton();
        });
        PlatformHelper.run(this::refilterData);
    }

    /**
     * Removes the given customer from the customer list.
     *
     * @param customer the customer to remove
     */
    public final void removeCustomer(final Customer customer) {
        // Removing from the backing list is enough for the filtered and sorted views built on it
        // to drop the row.
        this.customerList.remove(customer);
        this.filteredData.remove(customer);

        // 58 = customer row height; 26 = table header row height
        setCustomerTableHeight(filteredData.size() * 58D + 26);
        // With no customers left there is nothing to manage access for, so the button is disabled.
        manageAccessButton.setDisable(customerList.isEmpty());
    }

    /**
     * Filters the data.
     */
    public void refilterData() {
        // Any unsaved new-customer pane is discarded: hidden, its children deep-cleared, detached
        // from contentPane and the reference nulled so addCustomerAction builds a fresh one next
        // time.
        if (newCustomerPane != null) {
            // hide the new customer pane
            newCustomerPane.setVisible(false);

            PlatformHelper.deepClearChildren(newCustomerPane);
            contentPane.getChildren().remove(newCustomerPane);
            newCustomerPane = null;
        }

        // The predicate reads the name field and validated option each time it runs, so customers
        // added to the list later are checked against the current inputs; setting a new predicate
        // makes the FilteredList re-evaluate every customer.
        filteredData.setPredicate(customer -> {
            final String customerNameFilter = this.customerName.getText();
            final ValidatedFilterOption selectedFilterOption = this.cbValidatedFilter.getSelectedItem();
            // Both sides are lower-cased with the active user's locale, so matching ignores case
            // under that locale's rules.
            AsqLocale activeLocale = UserSession.getInstance().getActiveLocale();

            boolean filterOk = switch (selectedFilterOption.getKey()) {
                case ALL -> true;
                case VALIDATED -> customer.isValidated();
                case NON_VALIDATED -> !customer.isValidated();
            };

            // The name must contain the filter as a substring, e.g. filter "bak" matches "Bakery
            // North"; an empty filter accepts every name.
            boolean nameOk = StringUtils.isEmpty(customerNameFilter) ||
                    customer.getCustomerName().toLowerCase(activeLocale.toLocale()).contains(customerNameFilter.toLowerCase(activeLocale.toLocale()));

            // A customer also passes when its SAP id contains the filter text, e.g. "100" matches
            // id "A1002" even if the name does not; a null id is skipped rather than matched.
            if (StringUtils.isEmpty(customerNameFilter) || (customer.getCustomerSapId() != null &&
                    customer.getCustomerSapId().toLowerCase(activeLocale.toLocale()).contains(customerNameFilter.toLowerCase(activeLocale.toLocale())))) {
                nameOk = true;
            }

            // The validated choice and the name-or-id match must both hold.
            return filterOk && nameOk;
        });

        // 58 = customer row height; 26 = table header row height
        setCustomerTableHeight((filteredData.size() * 58D) + 26);
        // Forces the cells to redraw after the predicate change.
        customerTable.refresh();
        // Also re-sorts the backing list so its order follows the column's sort direction.
        resortCustomerListIfRequired();
        // Worker Task to load and set number of validated customers
        PlatformHelper.run(this::loadValidatedCustomerCount);
    }

    /**
     * Create a new customer with the main customer data.
     */
    @FXML
    protected void addCustomerAction() {
        // check if one Customer is already in creation
        if ((newCustomerPane != null) && (newCustomerPane.isVisible())) {
            // expand all TitledPanes
            for (final Node node : newCustomerPane.getChildren()) {
                // When a new customer is already being edited, no second one is created; its
                // titled panes are expanded, the view scrolls to the top and the method returns.
                if (node instanceof TitledPane) {
                    // expand the existing one
                    final TitledPane titledPane = (TitledPane) node;
                    if (!titledPane.isExpanded()) {
                        titledPane.setExpanded(true);
                    }
                }
            }

            // move the scrollbar to top
            scrollPane.setVvalue(0D);

            return;
        }

        // A fresh pane is created on each call that gets past the check above.
        newCustomerPane = new StackPane();
        newCustomerPane.getStyleClass().add("new-customer-pane");
        // The pane is pinned to 664 pixels high before it is shown.
        setNewCustomerPaneHeight();
        // show the new customer pane
        newCustomerPane.setVisible(true);

        // The new customer is added to customerList at once, so it appears in the table when it
        // passes the current filter, before it is saved anywhere.
        final Customer customer = siteService.createCustomer();
        customer.setCustomerName(resourceBundle.getString("CustomerListController.text.newCustomer"));

        // addContact may return null; the default contact names are only set when a contact
        // exists.
        final Contact contact = customer.addContact();
        customerList.add(customer);
        // 58 = customer row height; 26 = table header row height
        setCustomerTableHeight(filteredData.size() * 58D + 26);

        if (contact != null) {
            contact.setContactFirstName(resourceBundle.getString("ContactEditPane.text.newContactFirstName"));
            contact.setContactLastName(resourceBundle.getString("ContactEditPane.text.newContactLastName"));
        }

        // The editing form is created inside newCustomerPane and bound to the new customer.
        final CustomerTitledPane customerTitledPane = new CustomerTitledPane(newCustomerPane);
        customerTitledPane.setObject(customer);

        final TitledPane titledPane = customerTitledPane.getTitledPane();
        titledPane.setExpanded(true);
        // The form gets 2-pixel side margins and its width follows the pane.
        StackPane.setMargin(titledPane, new Insets(0D, 2D, 0D, 2D));

        newCustomerPane.getChildren().add(titledPane);
        titledPane.prefWidthProperty().bind(newCustomerPane.widthProperty());

        // make sure the new customer pane is added to the top of the content pane
        contentPane.getChildren().addFirst(newCustomerPane);
    }

    /**
     * Each reload refreshes the expiration label first and then starts the database load.
     */
    private void loadAllCustomers() {
        log.debug("loadAllCustomers");
        updateExpirationLabelVisibility();
        loadAndProcessCustomers();
    }

    /**
     * Label whose visibility follows the country's traffic-light flag; if it was not injected,
     * updateExpirationLabelVisibility does nothing.
     */
    @FXML
    private Label lblExpiration;

    /**
     * The country is looked up on the calling thread; a null country or any exception, including a
     * missing user or central country inside the try, leaves the label visible.
     */
    private void updateExpirationLabelVisibility() {
        if (lblExpiration != null) {
            // default to true if anything goes wrong
            boolean showTrafficLight = true;

            try {
                // fetch a fresh country from the DB
                Country country = new CountryService().getCountry(
                        UserSession.getInstance().getActiveUser().getCentralCountry().getCountryId()
                );

                if (country != null) {
                    showTrafficLight = country.isShowTrafficLight();
                }
            } catch (Exception exc) {
                log.error("Failed to fetch fresh country from DB", exc);
            }

            // Copied into a final variable so the queued lambda can use it.
            final boolean visible = showTrafficLight;
            PlatformHelper.run(() -> lblExpiration.setVisible(visible));
        }
    }

    /**
     * The whole customerList is replaced in the success handler with clear and addAll, so the
     * filtered view re-applies the current predicate, the table height is recomputed from the new
     * filtered size and the backing list is re-sorted.
     */
    private void loadAndProcessCustomers() {
        LoadCustomersTask loadCustomersTask = new LoadCustomersTask();
        loadCustomersTask.setActiveCriteria(cbActiveFilter.getSelectedItem().getKey().equals(ActiveFilterOptionsEnum.ACTIVE));

        EventHandler<WorkerStateEvent> successEventHandler = event -> {
            final List<Customer> resultList = loadCustomersTask.getValue();
            PlatformHelper.run(() -> {
                customerList.clear();
                customerList.addAll(resultList);
                // 58 = customer row height; 26 = table header row height
                setCustomerTableHeight(filteredData.size() * 58D + 26);
                resortCustomerListIfRequired();
                manageAccessButton.setDisable(customerList.isEmpty());
            });
        };

        // The task and its success handler are submitted and the executor is then asked to run the
        // submitted tasks; the result is read inside the handler through getValue.
        DatabaseExecutor.getInstance().submitDbTask(loadCustomersTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * The count comes from the database for the active criterion only, so the name and validated
     * filters do not change it even though refilterData asks for it again.
     */
    private void loadValidatedCustomerCount() {
        LoadValidatedCustomersTask loadValidatedCustomersTask = new LoadValidatedCustomersTask();
        loadValidatedCustomersTask.setActiveCriteria(cbActiveFilter.getSelectedItem().getKey().equals(ActiveFilterOptionsEnum.ACTIVE));

        EventHandler<WorkerStateEvent> successEventHandler = event -> {
            final int result = loadValidatedCustomersTask.getValue();
            PlatformHelper.run(() -> updateValidatedCustomerCount(result));
        };

        DatabaseExecutor.getInstance().submitDbTask(loadValidatedCustomersTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Sorts the customer list according to the state of the {@link CustomerListController#customerColumn}.
     */
    private boolean resortCustomerListIfRequired() {
        boolean sortingOccurred = false;
        if (customerColumn.getSortType() == TableColumn.SortType.ASCENDING) {
            log.debug("Sort ASCENDING");
            FXCollections.sort(customerList, Comparator.naturalOrder());
            sortingOccurred = true;
        } else if (customerColumn.getSortType() == TableColumn.SortType.DESCENDING) {
            log.debug("Sort DESCENDING");
            FXCollections.sort(customerList, Comparator.naturalOrder());
            FXCollections.reverse(customerList);
            sortingOccurred = true;
        }
        return sortingOccurred;
    }

    @Override
    public void disposeReferences() {
        // The adapter is created in initialize, so this must not run before initialize.
        weak.dispose();
    }

    /**
     * Min, max and preferred height are equal, so the layout cannot stretch or shrink the pane.
     */
    private void setNewCustomerPaneHeight() {
        final double height = 664D;
        log.debug("setNewCustomerPaneHeight = {}", height);
        newCustomerPane.setMinHeight(height);
        newCustomerPane.setMaxHeight(height);
        newCustomerPane.setPrefHeight(height);
    }

    /**
     * Setting min, max and preferred height to one value pins the table to the height computed by
     * callers from the row count.
     */
    private void setCustomerTableHeight(double newHeight) {
        log.debug("setCustomerTableHeight = {}", newHeight);
        customerTable.setMinHeight(newHeight);
        customerTable.setMaxHeight(newHeight);
        customerTable.setPrefHeight(newHeight);
    }

    /**
     * Import happens in two phases: the chosen xlsx file is validated in the background, the
     * result is shown in a dialog, and only a YES answer passes the same importer on to
     * uploadFile; cancelling the chooser does nothing.
     */
    @FXML
    protected void uploadAction() {
        FileChooser fileChooser = new FileChooser();
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        String defaultFolder = applicationService.getDefaultFolder();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(resourceBundle.getString("CustomerListController.fileChooser.fileTypeXlsx"), "*.xlsx");
        // The chooser opens in the stored default folder, which is updated below to the chosen
        // file's folder for the next time.
        fileChooser.setInitialDirectory(new File(defaultFolder));
        fileChooser.getExtensionFilters().add(extFilter);

        File file = fileChooser.showOpenDialog(this.getStage());

        if (FileHelper.fileChosen(file)) {
            // The bar may still be bound to an earlier task, so it is unbound and reset to 0
            // before being shown; it is bound to the new task just before the timeline plays.
            applicationService.getGlobalProgressBar().progressProperty().unbind();
            applicationService.getGlobalProgressBar().progressProperty().setValue(0);
            applicationService.showGlobalProgressBar("CustomerListController.progress.validation");
            changeCursor(Cursor.WAIT);
            applicationService.updateDefaultFolder(file.getParent());

            final AsqCommonTask<Void> task = new AsqCommonTask<Void>("validating excel file with customers", resourceBundle.getString("CustomerListController.error.validation"), resourceBundle.getString("CustomerListController.error.validation")) {
                @Override
                protected Void call() throws Exception {
                    CustomerListImporter importer = new CustomerListImporter(file);
                    // Importer progress becomes task progress, e.g. done 30 of total 120 gives
                    // 0.25 on the bound bar.
                    importer.setProgressAction(() -> updateProgress(importer.getDone(), importer.getTotal()));
                    ExecutionResult validationResult = importer.validate();
                    log.debug("validationResult = {}", validationResult);

                    // call runs on a plain background thread, so the dialog and the follow-up are
                    // handed to PlatformHelper.run.
                    PlatformHelper.run(() -> {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                            log.error(ex.getMessage());
                        }
                        applicationService.hideGlobalProgressBar();
                        changeCursor(Cursor.DEFAULT);
                        CustomersImportDialog dialog = new CustomersImportDialog(validationResult);
                        Optional<ButtonType> dialogResult = applicationService.showCustomDialog(dialog);
                        // Only a button with YES data continues; any other button or closing the
                        // dialog leaves the file unimported.
                        if (dialogResult.isPresent() && dialogResult.get().getButtonData() == ButtonBar.ButtonData.YES) {
                            uploadFile(importer);
                        }
                    });
                    return null;
                }

                // Hides the bar and restores the cursor, repeating what the queued block does.
                @Override
                protected void finalizeTask() {
                    applicationService.hideGlobalProgressBar();
                    changeCursor(Cursor.DEFAULT);
                }
            };

            // The shared Timeline delays the start: a 100 ms key frame is added and onFinished,
            // replaced on every action, starts a new thread running this task.
            timer.getKeyFrames().add(new KeyFrame(DELAY_DURATION));
            timer.setOnFinished((e) -> new Thread(task).start());
            // Bound before play so the first progress update already reaches the bar.
            applicationService.getGlobalProgressBar().progressProperty().bind(task.progressProperty());
            timer.play();
        }
    }

    /**
     * Second phase: reuses the importer that was validated, with the progress bar reset and
     * switched to the import message.
     */
    private void uploadFile(CustomerListImporter importer) {
        applicationService.getGlobalProgressBar().progressProperty().unbind();
        applicationService.getGlobalProgressBar().progressProperty().setValue(0);
        applicationService.showGlobalProgressBar("CustomerListController.progress.import");
        changeCursor(Cursor.WAIT);

        final AsqCommonTask<Void> task = new AsqCommonTask<Void>("importing excel file with customers", resourceBundle.getString("CustomerListController.error.import"), resourceBundle.getString("CustomerListController.error.import")) {
            @Override
            protected Void call() throws Exception {
                // The progress action is set again because progress must now go to this new task's
                // updateProgress.
                importer.setProgressAction(() -> updateProgress(importer.getDone(), importer.getTotal()));
                ExecutionResult importResult = importer.importFile();
                log.debug("importResult = {}", importResult);
                PlatformHelper.run(() -> {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        log.error(ex.getMessage());
                        log.debug(ex.getMessage(), ex);
                    }
                    applicationService.hideGlobalProgressBar();
                    changeCursor(Cursor.DEFAULT);
                    // On success the list and the validated count are both reloaded; on failure
                    // only an error dialog is shown and the list stays as it was.
                    if (importResult.isSuccessful()) {
                        applicationService.showInfoDialog(resourceBundle.getString("CustomerListController.message.importFinished"));
                        PlatformHelper.run(CustomerListController.this::loadAllCustomers);
                        PlatformHelper.run(CustomerListController.this::loadValidatedCustomerCount);
                    } else {
                        applicationService.showErrorDialog(resourceBundle.getString("CustomerListController.error.import"));
                    }
                });
                return null;
            }

            @Override
            protected void finalizeTask() {
                applicationService.hideGlobalProgressBar();
                changeCursor(Cursor.DEFAULT);
            }
        };

        timer.getKeyFrames().add(new KeyFrame(DELAY_DURATION));
        timer.setOnFinished((e) -> new Thread(task).start());
        applicationService.getGlobalProgressBar().progressProperty().bind(task.progressProperty());
        timer.play();
    }

    /**
     * Copies the bundled template to the chosen file, replacing an existing file; on an
     * IOException the user gets an error dialog and a level 3 notification carrying the exception
     * message.
     */
    @FXML
    protected void downloadTemplateAction() {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        final File file = getExportFile();

        if (FileHelper.fileChosen(file)) {
            // The context class loader resolves the template from the application classpath.
            final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

            try (InputStream inputStream = classLoader.getResourceAsStream(CUSTOMER_UPLOAD_TEMPLATE)) {
                assert inputStream != null;
                Files.copy(inputStream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                applicationService.showInfoDialog(resourceBundle.getString("CustomerListController.message.downloadTemplateFinished"));
            } catch (IOException ex) {
                log.error("Exception while copying file: {}", ex.getMessage());
                log.debug(ex.getMessage(), ex);
                applicationService.showErrorDialog(resourceBundle.getString("CustomerListController.error.downloadTemplate"));

                // add notification as well
                MainSceneController.NotificationBuilder.createNotification().
                        withNotificationGroup(applicationService.createNotificationGroup()).
                        withNotificationLevel(3).
                        withNotificationText(resourceBundle.getString("CustomerListController.error.downloadTemplate")).
                        withNotificationDetails("Exception thrown while copying file:\n" + ex.getMessage()).
                        insert();
            }
        }
    }

    /**
     * Save dialog used by both export and template download: xlsx filter, default folder and a
     * suggested name of customers.xlsx; cancelling returns null, which callers check through
     * FileHelper.fileChosen.
     */
    private File getExportFile() {
        FileChooser fileChooser = new FileChooser();
        String defaultFolder = applicationService.getDefaultFolder();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(resourceBundle.getString("CustomerListController.fileChooser.fileTypeXlsx"), "*.xlsx");
        fileChooser.setInitialDirectory(new File(defaultFolder));
        fileChooser.getExtensionFilters().add(extFilter);
        fileChooser.setInitialFileName("customers.xlsx");

        return fileChooser.showSaveDialog(this.getStage());
    }

    /**
     * Does nothing when there is no stage yet.
     */
    private void changeCursor(Cursor cursor) {
        if (getStage() != null) {
            getStage().getScene().setCursor(cursor);
        }
    }

    /**
     * The active flag is read here, before the thread starts, so the background code does not
     * touch the combo box; the export receives only that flag, not the name or validated filters
     * or the table rows.
     */
    @FXML
    protected void exportAction() {
        File file = getExportFile();
        if (FileHelper.fileChosen(file)) {
            boolean showActive = cbActiveFilter.getSelectedItem().getKey().equals(ActiveFilterOptionsEnum.ACTIVE);

            applicationService.getGlobalProgressBar().progressProperty().unbind();
            applicationService.getGlobalProgressBar().progressProperty().setValue(0);
            applicationService.showGlobalProgressBar("CustomerListController.progress.exporting");
            changeCursor(Cursor.WAIT);
            applicationService.updateDefaultFolder(file.getParent());

            final AsqCommonTask<Void> task = new AsqCommonTask<Void>("exporting customers to excel", resourceBundle.getString("CustomerListController.error.export"), resourceBundle.getString("CustomerListController.error.export")) {
                @Override
                protected Void call() throws Exception {
                    CustomerData data = new CustomerData();
                    data.retrieveData(showActive);

                    CustomerListExporter excelExporter = new CustomerListExporter(file, data);
                    excelExporter.setProgressAction(() -> updateProgress(excelExporter.getDone(), excelExporter.getTotal()));
                    // A false result leads to the error dialog instead of the info dialog.
                    boolean resultSave = excelExporter.export();

                    PlatformHelper.run(() -> {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                            log.error(ex.getMessage());
                            log.debug(ex.getMessage(), ex);
                        }

                        applicationService.hideGlobalProgressBar();
                        changeCursor(Cursor.DEFAULT);

                        if (resultSave) {
                            applicationService.showInfoDialog(resourceBundle.getString("CustomerListController.message.exportFinished"));
                        } else {
                            applicationService.showErrorDialog(resourceBundle.getString("CustomerListController.error.export"));
                        }
                    });

                    return null;
                }

                @Override
                protected void finalizeTask() {
                    applicationService.hideGlobalProgressBar();
                    changeCursor(Cursor.DEFAULT);
                }
            };

            timer.getKeyFrames().add(new KeyFrame(DELAY_DURATION));
            timer.setOnFinished((e) -> new Thread(task).start());

            applicationService.getGlobalProgressBar().progressProperty().bind(task.progressProperty());
            timer.play();
        }
    }

    /**
     * The dialog receives the full loaded customerList, not the filtered view, in the order last
     * set by resortCustomerListIfRequired.
     */
    @FXML
    protected void deliveryOverviewAction() {
        final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        AsqDialogBuilder.createDeliveryOverviewReportWizardDialog(applicationService.getMainSceneController().getStage(), customerList).show();
    }

    @FXML
    protected void manageAccessAction() {
        final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        AsqDialogBuilder.createManageAccessWizardDialog(applicationService.getMainSceneController().getStage(), customerList).show();
    }

    /**
     * Uses the service field set in initialize.
     */
    @FXML
    protected void cetImportCustomerAction() {
        AsqDialogBuilder.createCetXmlImporterDialog(applicationService.getMainSceneController().getStage()).show();
    }

    /**
     * Runs on initialize and on each refresh; removing a button that is already gone just leaves
     * the list unchanged.
     */
    private void initManageAccessButton() {
        final ObservableList<Node> buttons = leftHBox.getChildren();
        if (!UserSession.getInstance().isTeamLeader()) {
            buttons.remove(manageAccessButton);
        }
    }

    /**
     * CET import is offered only when the active user's country has its CET import flag set.
     */
    private void initCetImportCustomerButton() {
        final ObservableList<Node> buttons = leftHBox.getChildren();
        if (!UserSession.getInstance().getActiveUser().getCountry().isCetImport()) {
            buttons.remove(cetImportCustomerButton);
        }
    }
}
