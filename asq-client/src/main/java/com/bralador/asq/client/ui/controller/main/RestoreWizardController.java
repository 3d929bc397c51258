/*
 * Lets the user pick customers from a backup list, choose one backup per customer, and start the
 * restore in a backup progress window. beforeShow loads the customers from the RestoreWizardDialog
 * stage into customerList and enters each one in selectedBackups with no backup chosen. The filter
 * text and list listeners copy the matching customers into filteredCustomerList, which the table
 * shows through a sorted view. Each row's combo box writes its chosen backup id into
 * selectedBackups, and the restore button is enabled only while every selected customer has a
 * backup chosen. Restoring closes the wizard and passes the chosen backup ids on.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AbstractFormController;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.UiUtils;
import com.bralador.asq.client.ui.component.AsqTableView;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.dialog.RestoreWizardDialog;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.rest.model.user.BackupRestModel;
import com.bralador.asq.rest.model.user.CustomerRestModel;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.StringConverter;

public class RestoreWizardController extends AbstractFormController {

    private final ObservableList<CustomerRestModel> customerList = FXCollections.observableArrayList();
    private final ObservableList<CustomerRestModel> filteredCustomerList = FXCollections.observableArrayList();
    /**
     * Maps customer id to chosen backup id; null means no backup has been chosen yet, which
     * isSelected treats as incomplete.
     */
    private final Map<Integer, Integer> selectedBackups = new HashMap<>();
    private ApplicationService applicationService;
    @FXML
    private AsqTableView<CustomerRestModel> customersTable;
    @FXML
    private TableColumn<CustomerRestModel, String> customerNameColumn;
    @FXML
    private TableColumn<CustomerRestModel, List<BackupRestModel>> backupDateColumn;
    @FXML
    private Button btnRestoreCustomers;
    @FXML
    private AsqTextFieldControl filterCustomerName;
    /**
     * After initialize this holds the table's live selected items, so it follows the current
     * selection.
     */
    private ObservableList<CustomerRestModel> selectedCustomerList = FXCollections.observableArrayList();

    @Override
    public void initialize(final URL url, final ResourceBundle rb) {
        super.initialize(url, rb);

        applicationService = ApplicationContext.getBean(ApplicationService.class);
        weak = new WeakAdapter();

        btnRestoreCustomers.setDisable(true);
        // As the default button, it is fired by Enter whenever it is enabled.
        btnRestoreCustomers.setDefaultButton(true);
        btnRestoreCustomers.getStyleClass().add("button-active");

        customerNameColumn.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getCustomerName()).getReadOnlyProperty());
        final PropertyValueFactory<CustomerRestModel, List<BackupRestModel>> backupDateColumnFactory = new PropertyValueFactory<>("backups");
        backupDateColumn.setCellValueFactory(backupDateColumnFactory);
        // Each cell gets its own combo box and its own value listener, registered when the cell is
        // created.
        backupDateColumn.setCellFactory(col -> {
            final ComboBox<BackupRestModel> comboBox = new ComboBox<>();
            comboBox.setConverter(new StringConverter<>() {
                @Override
                public String toString(final BackupRestModel object) {
                    // A backup is shown as its formatted creation date and time.
                    return ExtendedStringUtils.convertDateTime(object.getCreated());
                }

                @Override
                public BackupRestModel fromString(final String string) {
                    // Maps shown text back to the first item whose formatted date equals it, or
                    // null; two backups with the same formatted date resolve to the first one.
                    return comboBox.getItems().stream()
                            .filter(cb -> ExtendedStringUtils.convertDateTime(cb.getCreated()).equals(string))
                            .findFirst()
                            .orElse(null);
                }
            });
            comboBox.setCellFactory(listView -> new ListCell<>() {
                @Override
                public void updateItem(final BackupRestModel backup, final boolean empty) {
                    super.updateItem(backup, empty);
                    if (empty) {
                        setText(null);
                    } else {
                        setText(ExtendedStringUtils.convertDateTime(backup.getCreated()));
                    }
                }
            });
            weak.addChangeListener(comboBox.valueProperty(), (ov, oldValue, newValue) -> {
                // A null value leaves the stored choice untouched.
                if (newValue != null) {
                    // Keyed by the backup's own customer id, so the choice is stored for the
                    // customer the row belongs to.
                    selectedBackups.put(newValue.getCustomerId(), newValue.getId());
                    btnRestoreCustomers.setDisable(!isSelected());
                }
            });
            return new TableCell<>() {
                @Override
                public void updateItem(final List<BackupRestModel> backups, final boolean empty) {
                    super.updateItem(backups, empty);
                    if (empty) {
                        setGraphic(null);
                    } else {
                        // Cells are reused for other rows, so the items and the value are reset on
                        // each update.
                        comboBox.getItems().setAll(backups);
                        // Shows the customer's stored pick, else preselects the first backup, which
                        // the listener above stores. The list must not be empty, since getFirst
                        // throws on an empty list.
                        final Integer storedId = selectedBackups.get(backups.getFirst().getCustomerId());
                        comboBox.setValue(backups.stream()
                                .filter(b -> storedId != null && storedId.equals(b.getId()))
                                .findFirst()
                                .orElse(backups.getFirst()));
                        setGraphic(comboBox);
                    }
                }
            };
        });
        UiUtils.setNoContentText(customersTable, rb.getString("BackupRestoreWizard.customerTable.noData"));
        // Binding to the table's comparator makes header clicks sort the filtered list; the table
        // starts sorted by customer name.
        final SortedList<CustomerRestModel> sortedCustomerList = new SortedList<>(filteredCustomerList);
        sortedCustomerList.comparatorProperty().bind(customersTable.comparatorProperty());
        customersTable.setItems(sortedCustomerList);
        customersTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        customersTable.getSortOrder().add(customerNameColumn);
        selectedCustomerList = customersTable.getSelectionModel().getSelectedItems();

        // Checked again on every selection change, because a newly selected customer may have no
        // backup chosen.
        weak.addListChangeListener(customersTable.getSelectionModel().getSelectedItems(), c -> btnRestoreCustomers.setDisable(!isSelected()));

        // the data listeners
        weak.addListChangeListener(customerList, (ListChangeListener.Change<? extends CustomerRestModel> change) -> updateFilteredData());
        weak.addChangeListener(filterCustomerName.textProperty(), (observable, oldValue, newValue) -> updateFilteredData());
    }

    @Override
    public void beforeShow() {
        // setAll fires the data listener, which fills the filtered list and thereby the table.
        customerList.setAll(((RestoreWizardDialog) getStage()).getBackupList());
        for (final CustomerRestModel customer : customerList) {
            // Every loaded customer starts with no chosen backup.
            selectedBackups.put(customer.getId(), null);
        }
    }

    @FXML
    protected void handleCancelAction() {
        if (applicationService.showConfirmDialog(resourceBundle.getString("BackupRestoreWizard.warning.cancel"))) {
            getStage().close();
        }
    }

    @FXML
    protected void handleRestoreCustomersAction() {
        // The confirmation text receives the number of selected customers.
        if (isSelected() && applicationService.showConfirmDialog(MessageFormat.format(resourceBundle.getString("OverviewController.confirmation.restore.customers"), selectedCustomerList.size()))) {
            // The wizard closes before the progress window opens; the selection list is still read
            // below.
            getStage().close();
            final List<Integer> backups = new ArrayList<>();
            for (final CustomerRestModel customer : selectedCustomerList) {
                // One id per selected customer, in selection order; isSelected has already checked
                // that none is null.
                backups.add(selectedBackups.get(customer.getId()));
            }
            AsqDialogBuilder.createBackupProgressWindow(applicationService.getCurrentStage(),
                            2,
                            null,
                            backups)
                    .withTitle(resourceBundle.getString("BackupProgressWindow.title.restore"))
                    .show();
        }
    }

    /**
     * True only when at least one customer is selected and each selected customer has a backup id
     * in selectedBackups; an empty selection gives false.
     */
    private boolean isSelected() {
        boolean selected = false;
        if (!selectedCustomerList.isEmpty()) {
            selected = true;
            for (final CustomerRestModel customer : selectedCustomerList) {
                if (selectedBackups.get(customer.getId()) == null) {
                    selected = false;
                    break;
                }
            }
        }
        return selected;
    }

    private void updateFilteredData() {
        // Rebuilds the whole list in customerList order; sorting comes from the SortedList on top
        // of it.
        filteredCustomerList.clear();
        filteredCustomerList.addAll(getFilteredCustomers());
    }

    private List<CustomerRestModel> getFilteredCustomers() {
        return customerList.stream()
                .filter(this::matchesFilter)
                .collect(Collectors.toList());
    }

    private boolean matchesFilter(final CustomerRestModel customerModel) {
        final String filterString = filterCustomerName.getText();
        if (filterString == null || filterString.isEmpty()) {
            // No filter
            return true;
        }
        final Locale locale = UserSession.getInstance().getActiveLocale().toLocale();
        final String lowerCaseFilterString = filterString.toLowerCase(locale);
        // Case-insensitive substring match on the customer name using the session's active locale.
        return customerModel.getCustomerName().toLowerCase(locale).contains(lowerCaseFilterString);
    }
}
