/*
 * Shows all active custom additional articles in a table, filtered by article number, with bulk
 * delete and a per-row edit button. The complete list loaded from the service sits in
 * customArticleData. Listeners rebuild filteredCustomArticleData, the table's items, whenever that
 * list or the filter text changes, and then reapply the sort order. Each edit cell receives
 * refreshCustomArticleProperty; setting it to true schedules a reload from the service and resets
 * the flag. The selection listener disables the delete button whenever the selection becomes
 * empty.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.CustomAdditionalArticleService;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.entities.CustomAdditionalArticle;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

public class PriceCustomArticlesDialogController extends AbstractController {

	/**
	 * Every active article as returned by the service; it is changed only through
	 * loadCustomAdditionalArticlesFromDatabase.
	 */
	private final ObservableList<CustomAdditionalArticle> customArticleData = FXCollections.observableArrayList();
	/**
	 * The table's items: the subset of customArticleData that passes matchesFilter, rebuilt on
	 * every change.
	 */
	private final ObservableList<CustomAdditionalArticle> filteredCustomArticleData = FXCollections.observableArrayList();
	@FXML
	private TableView<CustomAdditionalArticle> customArticleTable;
	@FXML
	private TableColumn<CustomAdditionalArticle, Boolean> checkboxColumn;
	@FXML
	private TableColumn<CustomAdditionalArticle, String> customArticleNumberColumn;
	@FXML
	private TableColumn<CustomAdditionalArticle, String> customArticleNameColumn;
	@FXML
	private TableColumn<CustomAdditionalArticle, BigDecimal> customArticleValueColumn;
	@FXML
	private TableColumn<CustomAdditionalArticle, String> customArticleTypeColumn;
	@FXML
	private TableColumn<CustomAdditionalArticle, Void> customArticleActionColumn;
	@FXML
	private Button btnDeleteSelected;
	@FXML
	private AsqTextFieldControl customArticleNumber;
	@FXML
	private ProgressIndicator progressIndicator;
	private ApplicationService applicationService;
	private CustomAdditionalArticleService customAdditionalArticleService;
	private WeakAdapter weak;
	private SimpleBooleanProperty refreshCustomArticleProperty;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);

		weak = WeakAdapter.instantiate(weak);

		applicationService = ApplicationContext.getBean(ApplicationService.class);
		customAdditionalArticleService = ApplicationContext.getBean(CustomAdditionalArticleService.class);
		refreshCustomArticleProperty = new SimpleBooleanProperty(false);

		// The checkbox column always gets FALSE as its value; nothing is read from the article.
		checkboxColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(Boolean.FALSE));

		customArticleNumberColumn.setCellValueFactory(new PropertyValueFactory<>("articleNumber"));
		customArticleNameColumn.setCellValueFactory(new PropertyValueFactory<>("articleName"));

		customArticleValueColumn.setCellValueFactory(new PropertyValueFactory<>("articlePrice"));
		// Sorts prices in BigDecimal numeric order.
		customArticleValueColumn.setComparator(Comparator.naturalOrder());

		customArticleTypeColumn.setCellValueFactory(cellData -> {
			final CustomAdditionalArticle customArticle = cellData.getValue();
			return new ReadOnlyObjectWrapper<>(customArticle.getEntityType().getName());
		});

		customArticleActionColumn.setCellFactory(new CustomAdditionalArticleActionCellFactory() {

			@Override
			public TableCell<CustomAdditionalArticle, Void> call(final TableColumn<CustomAdditionalArticle, Void> param) {
				// Every edit cell shares the same refresh flag, so an edit saved from any row
				// triggers the reload registered below.
				return new CustomAdditionalArticleActionCell(new Button(resourceBundle.getString("customArticles.column.priceAction.btnEdit")), refreshCustomArticleProperty);
			}

		});

		customArticleTable.setItems(filteredCustomArticleData);
		customArticleTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

		weak = new WeakAdapter();

		// the data listener
		weak.addListChangeListener(customArticleData, change -> updateFilteredData());

		// the selection listener
		weak.addListChangeListener(customArticleTable.getSelectionModel().getSelectedItems(), change ->
				btnDeleteSelected.setDisable(change.getList().isEmpty())
		);

		// the filter listener
		weak.addChangeListener(customArticleNumber.textProperty(), (observable, oldValue, newValue) -> updateFilteredData());

		// the refresh custom article listener
		weak.addChangeListener(refreshCustomArticleProperty(), (observable, oldValue, newValue) -> {
			// Only a change to true triggers a reload.
			if (newValue) {
				// The reload runs later on the FX thread, after the current change notification
				// has finished. The flag is then reset to false so that the next set(true) is
				// again a change and fires this listener.
				Platform.runLater(() -> {
					loadCustomAdditionalArticlesFromDatabase();
					setRefreshCustomArticleProperty(false);
				});
			}
		});

		// Initial load; clearing and filling customArticleData fires the data listener, which
		// fills the table.
		loadCustomAdditionalArticlesFromDatabase();
		progressIndicator.setVisible(false);
	}

	@FXML
	protected void handleDeleteSelectedAction(ActionEvent event) {
		if (applicationService.showConfirmDialog(resourceBundle.getString("priceCustomArticlesDialogController.confirm.message.deleteSelected"))) {
			// The live selection list is handed to the service; the reload afterwards drops
			// deleted rows and rebuilds the filtered view.
			final List<CustomAdditionalArticle> customArticles = customArticleTable.getSelectionModel().getSelectedItems();
			customAdditionalArticleService.deleteActiveRecordsByIds(customArticles);
			loadCustomAdditionalArticlesFromDatabase();
		}
	}

	@FXML
	protected void handleCloseAction(ActionEvent event) {
		getStage().close();
	}

	public boolean isRefreshCustomArticleProperty() {
		return refreshCustomArticleProperty.get();
	}

	public void setRefreshCustomArticleProperty(final boolean refreshCustomArticleProperty) {
		this.refreshCustomArticleProperty.set(refreshCustomArticleProperty);
	}

	public SimpleBooleanProperty refreshCustomArticleProperty() {
		return refreshCustomArticleProperty;
	}

	private void loadCustomAdditionalArticlesFromDatabase() {
		// clear and addAll each fire the data listener, so the filtered list is rebuilt twice per
		// load.
		customArticleData.clear();
		customArticleData.addAll(customAdditionalArticleService.getAllActiveRecords());
	}

	private void updateFilteredData() {
		filteredCustomArticleData.clear();
		// Keeps the order of customArticleData; the table's sort order is applied afterwards.
		for (CustomAdditionalArticle customAdditionalArticle : customArticleData) {
			if (matchesFilter(customAdditionalArticle)) {
				filteredCustomArticleData.add(customAdditionalArticle);
			}
		}
		reapplyTableSortOrder();
	}

	private boolean matchesFilter(CustomAdditionalArticle customAdditionalArticle) {
		String filterString = customArticleNumber.getText();
		if (filterString == null || filterString.isEmpty()) {
			// No filter
			return true;
		}

		// Case-insensitive substring match on the article number using the session's active
		// locale, so the filter "ab" matches "XAB-12".
		Locale locale = UserSession.getInstance().getActiveLocale().toLocale();
		String lowerCaseFilterString = filterString.toLowerCase(locale);

		if (customAdditionalArticle.getArticleNumber().toLowerCase(locale).contains(lowerCaseFilterString)) {
			// Filter matches article number
			return true;
		} else {
			// Does not match
			return false;
		}
	}

	/**
	 * Reapply the table order after items are readded to the table
	 */
	private void reapplyTableSortOrder() {
		// The copy keeps the sort columns after the live list is cleared; clearing and re-adding
		// them makes the table sort the rebuilt items again by the same columns.
		List<TableColumn<CustomAdditionalArticle, ?>> sortOrder = new ArrayList<>(customArticleTable.getSortOrder());

		customArticleTable.getSortOrder().clear();
		customArticleTable.getSortOrder().addAll(sortOrder);
	}

}
