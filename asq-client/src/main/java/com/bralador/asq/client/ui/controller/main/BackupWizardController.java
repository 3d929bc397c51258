/*
 * Lets the user pick one or more customers from a filterable, sortable table and, after
 * confirming, opens the backup progress window for them. beforeShow copies the dialog's customers
 * into customerList. Listeners on that list and on the filter text both rebuild
 * filteredCustomerList. A SortedList wraps the filtered list, so the table's column sorting
 * applies on top of the filter. The backup button is enabled only while at least one row is
 * selected, and the live selection is passed to the progress window.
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
import com.bralador.asq.client.ui.dialog.BackupWizardDialog;
import com.bralador.asq.rest.model.user.CustomerRestModel;

import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.StackPane;

public class BackupWizardController extends AbstractFormController {

	private final ObservableList<CustomerRestModel> customerList = FXCollections.observableArrayList();
	private final ObservableList<CustomerRestModel> filteredCustomerList = FXCollections.observableArrayList();
	private ApplicationService applicationService;
	private ObservableList<CustomerRestModel> selectedCustomerList = FXCollections.observableArrayList();

	@FXML
	private StackPane tblCustomers;
	@FXML
	private AsqTableView<CustomerRestModel> customersTable;
	@FXML
	private TableColumn<CustomerRestModel, String> customerNameColumn;
	@FXML
	private Button btnBackupCustomers;
	@FXML
	private AsqTextFieldControl filterCustomerName;

	/**
	 * Initialize stage related objects here.
	 */
	@Override
	public void initialize(final URL url, final ResourceBundle rb) {
		super.initialize(url, rb);

		// Cache application service instance
		//
		applicationService = ApplicationContext.getBean(ApplicationService.class);

		// Create action button
		//
		btnBackupCustomers.setDisable(true);
		btnBackupCustomers.setDefaultButton(true);
		btnBackupCustomers.getStyleClass().add("button-active");

		// Create customer list table
		//
		customerNameColumn.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getCustomerName())
				.getReadOnlyProperty());
		UiUtils.setNoContentText(customersTable, rb.getString("BackupRestoreWizard.customerTable.noData"));
		// The table shows a sorted view of the filtered list, not customerList itself. Binding the
		// comparator lets header clicks re-sort it, and adding customerNameColumn to the sort
		// order makes sorting by name the initial order.
		SortedList<CustomerRestModel> sortedCustomerList = new SortedList<>(filteredCustomerList);
		sortedCustomerList.comparatorProperty().bind(customersTable.comparatorProperty());
		customersTable.setItems(sortedCustomerList);
		customersTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		customersTable.getSortOrder().add(customerNameColumn);
		// This replaces the empty list from the field initializer with the table's live selection
		// list rather than a copy, so handleBackupCustomersAction always reads the current
		// selection.
		selectedCustomerList = customersTable.getSelectionModel().getSelectedItems();

		// Set up weak listeners addresses the classical handler "onXXX" from the controller
		//
		weak.addListChangeListener(customersTable.getSelectionModel().getSelectedItems(), c -> {
			// The button starts disabled because nothing is selected yet. From then on it is
			// enabled exactly while the selection is non-empty.
			btnBackupCustomers.setDisable(c.getList().isEmpty());
		});

		// The setAll in beforeShow fires this listener, and that is what does the first filter
		// pass. Without it the table would stay empty until the filter text changed.
		weak.<CustomerRestModel> addListChangeListener(customerList, change -> {
			updateFilteredData();
		});

		weak.<String> addChangeListener(filterCustomerName.textProperty(), (observable, oldValue, newValue) -> {
			updateFilteredData();
		});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void beforeShow() {
		// setAll replaces the contents instead of appending, so running beforeShow again does not
		// duplicate customers.
		customerList.setAll(((BackupWizardDialog) getStage()).getCustomerList());
	}

	/**
	 * When user hits the cancel button, close wizard.
	 * 
	 * @param event FX ActionEvent instance
	 */
	@FXML
	protected void handleCancelAction(final ActionEvent event) {
		// Ask for confirmation before cancelling action
		//
		if (applicationService.showConfirmDialog(resourceBundle.getString("BackupWizard.warning.cancel"))) {
			getStage().close();
		}
	}

	/**
	 * When user hits the apply button, handle backup action then exit wizard
	 * 
	 * @param event FX ActionEvent instance
	 */
	@FXML
	protected void handleBackupCustomersAction(final ActionEvent event) {
		if (!selectedCustomerList.isEmpty()
				&& applicationService.showConfirmDialog(resourceBundle.getString("OverviewController.confirmation.backup"))) {
			// The wizard closes before the progress window opens, and the progress window is
			// parented to the application's current stage. Operation 1 is handled as a backup by
			// BackupController, which reads only the customers, so no backup ids are passed.
			getStage().close();

			// Display backup progress window
			//
			AsqDialogBuilder
					.createBackupProgressWindow(applicationService.getCurrentStage(), 1, selectedCustomerList, null)
					.withTitle(resourceBundle.getString("BackupProgressWindow.title.backup")).show();
		}
	}

	/**
	 * Refresh filtered customer list.
	 */
	private void updateFilteredData() {
		// The list is rebuilt from scratch on every change, so rows that no longer match drop out
		// and new matches reappear in customerList order.
		filteredCustomerList.clear();
		filteredCustomerList.addAll(getFilteredCustomers());
	}

	private List<CustomerRestModel> getFilteredCustomers() {
		return customerList.stream().filter(this::matchesFilter).collect(Collectors.toList());
	}

	private boolean matchesFilter(CustomerRestModel customerModel) {
		String filterString = filterCustomerName.getText();

		// Only a null or empty filter keeps every customer. Whitespace is not trimmed, so a filter
		// of a single space keeps only names that contain a space.
		if (filterString == null || filterString.isEmpty()) {
			// No filter, always match
			//
			return true;
		}

		// Filter matches customer name
		//
		Locale locale = UserSession.getInstance().getActiveLocale().toLocale();
		// Both sides are lowercased with the session's active locale, which makes this a
		// case-insensitive substring test. For example, the filter "an" matches both "Hansen" and
		// "ANNA".
		String lowerCaseFilterString = filterString.toLowerCase(locale);
		if (customerModel.getCustomerName().toLowerCase(locale).contains(lowerCaseFilterString)) {
			return true;
		}

		return false;
	}
}
