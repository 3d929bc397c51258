package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.PriceService;
import com.bralador.asq.client.service.SyncQueueService;
import com.bralador.asq.client.service.UserService;
import com.bralador.asq.client.transfer.PriceExporter;
import com.bralador.asq.client.transfer.PriceImporter;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.controller.price.PriceActionCell;
import com.bralador.asq.client.ui.controller.price.PriceActionCellFactory;
import com.bralador.asq.client.ui.task.AsqCommonTask;
import com.bralador.asq.client.util.FileHelper;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.client.web.service.ExternalDealershipPriceVersionService;
import com.bralador.asq.client.web.service.ExternalDealershipService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Dealership;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.enumeration.PriceType;
import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.StringUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.FileChooser;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class PriceController extends AbstractController implements WeakContainer {

	public static final String EMPTY_VALUE = "";

	/**
	 * Contains all records of the table.
	 */
	private final ObservableList<Price> priceData = FXCollections.observableArrayList();
	/**
	 * Contains the records which respects the article number filter.
	 */
	private final ObservableList<Price> filteredPriceData = FXCollections.observableArrayList();

	@FXML
	private AsqTextFieldControl extDealershipPriceVersionId;
	@FXML
	private TableView<Price> priceTable;
	@FXML
	private TableColumn<Price, String> articleNumberColumn;
	@FXML
	private TableColumn<Price, String> articleNameColumn;
	@FXML
	private TableColumn<Price, String> priceValueColumn;
	@FXML
	private TableColumn<Price, String> priceCurrencyColumn;
	@FXML
	private TableColumn<Price, String> priceOriginColumn;
	@FXML
	private TableColumn<Price, Void> priceActionColumn;
	@FXML
	private Button btnPublishAndExport;
	@FXML
	private Button btnPublishDealerPrice;

	@FXML
	private ProgressIndicator progressIndicator;

	@FXML
	private AsqTextFieldControl articleNumber;

	private ExternalDealershipService externalDealershipService;
	private ExternalDealershipPriceVersionService externalDealershipPriceVersionService;
	private UserService userService;
	private SyncQueueService syncQueueService;
	private PriceService priceService;
	private WeakAdapter weak;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);

		userService = ApplicationContext.getBean(UserService.class);
		syncQueueService = ApplicationContext.getBean(SyncQueueService.class);
		priceService = new PriceService();

		initializeExternalDealershipPriceVersioning();
		initializePublishDealerPrice();

		articleNumberColumn.setCellValueFactory(new PropertyValueFactory<>("articleNumber"));
		articleNameColumn.setCellValueFactory(new PropertyValueFactory<>("articleNameTranslation"));
		priceValueColumn.setCellValueFactory(cellData -> {
			Price price = cellData.getValue();
			// A null row shows an empty string instead of a formatted amount.
			String result = price != null ? StringUtils.convertCurrency(price.getPriceValue()) : EMPTY_VALUE;
			return new ReadOnlyObjectWrapper<>(result);
		});

		// Special comparator for price that ignores currency and thousand separators
		priceValueColumn.setComparator((Comparator<String>) (v1, v2) -> Double.compare(initDoubleValue(v1), initDoubleValue(v2)));
		priceCurrencyColumn.setCellValueFactory(new PropertyValueFactory<>("currencyIsoCodeAlpha"));
		// The origin label is looked up in the resource bundle for each cell value, so it follows
		// the active language.
		priceOriginColumn.setCellValueFactory(cellData -> {
			Price price = cellData.getValue();
			String result = EMPTY_VALUE;
			// Price types other than country and dealer show an empty origin.
			if (PriceType.COUNTRY_PRICE.equals(price.getPriceType())) {
				result = resourceBundle.getString("PriceController.priceOrigin.countryPrice");
			} else if (PriceType.DEALER_PRICE.equals(price.getPriceType())) {
				result = resourceBundle.getString("PriceController.priceOrigin.dealerPrice");
			}
			return new ReadOnlyObjectWrapper<>(result);
		});
		priceActionColumn.setCellFactory(new PriceActionCellFactory() {

			@Override
			public TableCell<Price, Void> call(TableColumn<Price, Void> param) {
				// Each action cell gets its own Edit button with a localized label.
				return new PriceActionCell(new Button(resourceBundle.getString("prices.column.priceAction.btnEdit")));

			}
		});
		// The table is bound to the filtered copy, not to priceData. Rows appear only through
		// updateFilteredData.
		priceTable.setItems(filteredPriceData);

		weak = new WeakAdapter();
		// Any change to priceData rebuilds the filtered list. A reload fires this twice, once for
		// clear and once for addAll.
		weak.addListChangeListener(priceData, change -> updateFilteredData());

		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		MainSceneController mainSceneController = applicationService.getMainSceneController();
		weak.addChangeListener(mainSceneController.refreshPricesPropertyProperty(), (observable, oldValue, newValue) -> {
			if (newValue) {
				// This runs on the FX thread because the reload touches the table's backing lists.
				// It also covers a flag set from another thread.
				Platform.runLater(() -> {
					loadPricesFromDatabase();
					priceTable.refresh();
					refreshBtnPublishDealerPrice();
					// A change listener fires only when the value changes. Resetting the flag to
					// false lets the next request to set it true trigger another reload.
					mainSceneController.setRefreshPricesProperty(false);
				});
			}
		});

		// This runs after the list listener is registered, so the first load already fills the
		// filtered list.
		loadPricesFromDatabase();
		progressIndicator.setVisible(false);
	}

	/**
	 * Extract, clean and parse price string to avoid currency and thousand
	 * separators during ordering.
	 *
	 * @param value price with some format to extract
	 * @return double price value
	 */
	private double initDoubleValue(String value) {
		// Commas become dots and every character other than a digit or dot is dropped before
		// parsing. For example, "12,50 €" becomes "12.50" and sorts as 12.5.
		return Double.parseDouble(value.replaceAll(",", ".").replaceAll("[^0-9.]", ""));
	}

	/**
	 * Initialize contextual external dealership price versioning.
	 */
	private void initializeExternalDealershipPriceVersioning() {
		// get active user
		User user = UserSession.getInstance().getActiveUser();

		// init external dealership price versioning service and set current value
		// accessible to all users
		externalDealershipPriceVersionService = ApplicationContext.getBean(ExternalDealershipPriceVersionService.class);
		try {
			// The version is shown to every user and the field is read-only. If the service fails,
			// the field is left unchanged and the error is only logged.
			extDealershipPriceVersionId.setText(externalDealershipPriceVersionService.getPriceListVersionOrCreate().toString());
		} catch (ServiceException e) {
			log.error(e.getMessage(), e);
		}

		// disable external dealership price versioning id field
		extDealershipPriceVersionId.setDisable(true);

		// if active user is not an external dealership user, don't present external
		// dealership price versioning id field and don't present publish and export
		// button
		if (!userService.isUserExternalDealer(user)) {
			log.debug("initializeExternalDealershipPriceVersioning(). User is not External Dealer.");
			// Binding managed to visible makes the hidden field give up its layout space instead
			// of leaving a gap.
			extDealershipPriceVersionId.managedProperty().bind(extDealershipPriceVersionId.visibleProperty());
			extDealershipPriceVersionId.setVisible(false);
			btnPublishAndExport.managedProperty().bind(btnPublishAndExport.visibleProperty());
			btnPublishAndExport.setVisible(false);
		}
		// if active user is not a local administrator, don't present publish and export
		// button
		else if (!userService.isDealerPricesPublishAllowed(user)) {
			log.debug("initializeExternalDealershipPriceVersioning(). User is not Local Administrator.");
			btnPublishAndExport.managedProperty().bind(btnPublishAndExport.visibleProperty());
			btnPublishAndExport.setVisible(false);
		} else if (!UserSession.getInstance().isOnline()) {
			log.debug("initializeExternalDealershipPriceVersioning(). APA is not reachable.");
			// disable publishAndExport button in case APA is not reachable
			btnPublishAndExport.managedProperty().bind(btnPublishAndExport.disabledProperty());
			btnPublishAndExport.setDisable(true);
		} else {
			log.debug("initializeExternalDealershipPriceVersioning(). Else.");
			// externalDealershipService is assigned only here, for an online external dealer who
			// may publish. In every other branch the publish-and-export button is hidden or
			// disabled, and that button is the only path that uses this service.
			externalDealershipService = ApplicationContext.getBean(ExternalDealershipService.class);
		}
	}

	/**
	 * Initialize publishing contextual Dealer Price.
	 */
	private void initializePublishDealerPrice() {
		User user = UserSession.getInstance().getActiveUser();
		// Users who are not dealer group admins never see the publish button.
		// refreshBtnPublishDealerPrice skips hidden buttons.
		if (!user.isDealerGroupAdmin()) {
			log.debug("initializeExternalDealershipPriceVersioning(). User is not Dealer Group Administrator.");
			btnPublishDealerPrice.managedProperty().bind(btnPublishDealerPrice.visibleProperty());
			btnPublishDealerPrice.setVisible(false);
		} else if (!UserSession.getInstance().isOnline()) {
			log.debug("initializeExternalDealershipPriceVersioning(). APA is not reachable.");
			btnPublishDealerPrice.managedProperty().bind(btnPublishDealerPrice.disabledProperty());
			btnPublishDealerPrice.setDisable(true);
		} else if (!isPublishDataReady()) {
			log.debug("initializeExternalDealershipPriceVersioning(). Publish data is not reachable.");
			btnPublishDealerPrice.managedProperty().bind(btnPublishDealerPrice.disabledProperty());
			btnPublishDealerPrice.setDisable(true);
		}
	}

	/**
	 * Checks whether there are dealer prices to be published on the APA. We must
	 * have at least one price entry to activate the push button.
	 */
	private boolean isPublishDataReady() {
		List<Price> dealerPrices = priceService.getAllRecordsByPublish();
		return !dealerPrices.isEmpty();
	}

	/**
	 * Loads all the active prices from the database and adds them to the priceData
	 */
	private void loadPricesFromDatabase() {
		// The list is cleared first. If the service throws, the table stays empty rather than
		// showing stale rows.
		priceData.clear();
		try {
			priceData.addAll(priceService.getAllActivePrices());
		} catch (ServiceException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Triggers the refresh of the filter. This happens automatically when the
	 * priceData changes (e.g. when create dialog saves new price), but not if the
	 * searchPattern changes (e.g. when user types the partNumber into the search
	 * field).
	 * 
	 * @param event
	 */
	@FXML
	protected void searchAction(ActionEvent event) {
		updateFilteredData();
	}

	/**
	 * Updates filteredPriceData based on the search criteria
	 */
	private void updateFilteredData() {
		filteredPriceData.clear();

		for (Price p : priceData) {
			if (matchesFilter(p)) {
				filteredPriceData.add(p);
			}
		}

		// The filtered list is rebuilt in source order, so the current column sort must be applied
		// again.
		reapplyTableSortOrder();
	}

	/**
	 * Returns true if the price matches the current filter, otherwise false.
	 * 
	 * @param price
	 * @return true if matches; otherwise false
	 */
	private boolean matchesFilter(Price price) {
		String filterString = articleNumber.getText();
		// A null or empty filter matches every price.
		if (filterString == null || filterString.isEmpty()) {
			// No filter --> Add all.
			return true;
		}

		Locale locale = UserSession.getInstance().getActiveLocale().toLocale();
		String lowerCaseFilterString = filterString.toLowerCase(locale);

		// This is a case-insensitive substring match that uses the active locale. For example,
		// "ab1" matches "XAB12".
		return (price.getArticleNumber().toLowerCase(locale).contains(lowerCaseFilterString));
	}

	/**
	 * Keep the sort order - This is required as FilteredList does not allow a
	 * SortedList to be used in the tableview So, we have to manually detect a
	 * change in the ObservableList and then reapply the sort order to the
	 * tableview.
	 */
	private void reapplyTableSortOrder() {
		@SuppressWarnings("unchecked")
		List<TableColumn<Price, ?>> sortOrder = new ArrayList<>(priceTable.getSortOrder());
		priceTable.getSortOrder().clear();
		priceTable.getSortOrder().addAll(sortOrder);
	}

	@FXML
	protected void importAction(ActionEvent event) {
		FileChooser fileChooser = new FileChooser();
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		String defaultFolder = applicationService.getDefaultFolder();

		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(resourceBundle.getString("PriceController.fileChooser.fileTypeXlsx"), "*.xlsx");
		fileChooser.setInitialDirectory(new File(defaultFolder));
		fileChooser.getExtensionFilters().add(extFilter);
		File file = fileChooser.showOpenDialog(getStage());
		// A cancelled dialog yields no file, and nothing is started in that case.
		if (FileHelper.fileChosen(file)) {
			applicationService.showGlobalProgressBar("PriceController.progress.importing");
			changeCursor(Cursor.WAIT);
			// The chosen folder becomes the starting folder for the next dialog.
			applicationService.updateDefaultFolder(file.getParent());

			AsqCommonTask<Void> task = new AsqCommonTask<Void>("import prices", resourceBundle.getString("PriceController.error.importPrices"),
					resourceBundle.getString("PriceController.error.importPrices")) {

				@Override
				protected Void call() throws Exception {
					PriceImporter importer = new PriceImporter(file, externalDealershipPriceVersionService, userService);

					final ExecutionResult executionResult = importer.importFile();
					// The import runs on a worker thread. Every dialog and control update is
					// handed back to the FX thread here.
					com.bralador.asq.client.util.PlatformHelper.run(() -> {
						applicationService.hideGlobalProgressBar();
						changeCursor(Cursor.DEFAULT);
						if (executionResult.isSuccessful()) {
							if (CollectionUtils.isEmpty(executionResult.getMessages())) {
								applicationService.showInfoDialog(resourceBundle.getString("PriceController.message.importPricesFinished"));

								// Publishing is re-enabled only after a clean import with no
								// warnings. An import with warnings leaves the button as it was.
								btnPublishDealerPrice.setDisable(false);
							} else {
								StringBuilder sb = new StringBuilder();
								sb.append(resourceBundle.getString("PriceController.message.importPricesFinishedWithWarnings")).append('\n');
								for (String message : executionResult.getMessages()) {
									sb.append(message).append('\n');
								}
								applicationService.showInfoDialog(sb.toString());
							}

							// Only external dealers see the version field, so only they need it
							// refreshed after an import.
							if (userService.isUserExternalDealer(UserSession.getInstance().getActiveUser())) {
								try {
									extDealershipPriceVersionId.setText(externalDealershipPriceVersionService.getPriceListVersionOrCreate().toString());
								} catch (ServiceException e) {
									log.error(e.getMessage(), e);
								}
							}
						} else {
							applicationService.showErrorDialog(resourceBundle.getString("PriceController.error.importPrices"));
						}

						// The reload happens on both success and failure, so the table always
						// reflects what the import left in the database.
						loadPricesFromDatabase();
					});
					return null;
				}

				@Override
				protected void finalizeTask() {
					applicationService.hideGlobalProgressBar();
					changeCursor(Cursor.DEFAULT);
				}
			};

			// The task runs on its own thread so the FX thread stays responsive during the file
			// work.
			new Thread(task).start();

		}
	}

	@FXML
	protected void exportAction(ActionEvent event) {
		File file = getExportFile();
		if (FileHelper.fileChosen(file)) {
			ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
			applicationService.showGlobalProgressBar("PriceController.progress.exporting");
			changeCursor(Cursor.WAIT);
			applicationService.updateDefaultFolder(file.getParent());

			AsqCommonTask<Void> task = new AsqCommonTask<Void>("export prices", resourceBundle.getString("PriceController.error.exportPrices"),
					resourceBundle.getString("PriceController.error.exportPrices")) {

				@Override
				protected Void call() throws Exception {
					PriceExporter excelExporter = new PriceExporter(file);
					boolean resultSave = excelExporter.export();
					com.bralador.asq.client.util.PlatformHelper.run(() -> {
						applicationService.hideGlobalProgressBar();
						changeCursor(Cursor.DEFAULT);
						if (resultSave) {
							applicationService.showInfoDialog(resourceBundle.getString("PriceController.message.exportPricesFinished"));
						} else {
							applicationService.showErrorDialog(resourceBundle.getString("PriceController.error.exportPrices"));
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

			new Thread(task).start();

		}
	}

	private File getExportFile() {
		FileChooser fileChooser = new FileChooser();
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		String defaultFolder = applicationService.getDefaultFolder();

		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(resourceBundle.getString("PriceController.fileChooser.fileTypeXlsx"), "*.xlsx");
		fileChooser.setInitialDirectory(new File(defaultFolder));
		fileChooser.getExtensionFilters().add(extFilter);
		// This is the suggested name for a plain export. The user can change it in the dialog.
		fileChooser.setInitialFileName("prices.xlsx");
		return fileChooser.showSaveDialog(getStage());
	}

	@Override
	public void disposeReferences() {
		// This releases the listeners registered through the WeakAdapter in initialize.
		weak.dispose();
	}

	/**
	 * Logic to handle publishing dealer prices and export to excel document.
	 */
	@FXML
	protected void publishAndExportAction(ActionEvent event) throws ServiceException {

		// get latest external dealership price versioning id from APA
		Integer nextVersion = getExternalDealershipPriceVersion(UserSession.getInstance().getSessionToken()) + 1;

		// opens file save dialog
		File file = getExternalDealersipPriceVersionExportFile(nextVersion);

		// in case a file has been chosen
		if (FileHelper.fileChosen(file)) {

			ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
			applicationService.showGlobalProgressBar("PriceController.progress.exporting");
			changeCursor(Cursor.WAIT);
			applicationService.updateDefaultFolder(file.getParent());

			AsqCommonTask<Void> task = new AsqCommonTask<Void>("publish and export prices", resourceBundle.getString("PriceController.error.exportPrices"),
					resourceBundle.getString("PriceController.error.exportPrices")) {

				@Override
				protected Void call() throws Exception {

					// export all dealer prices to excel document
					PriceExporter excelExporter = new PriceExporter(file, true, nextVersion);
					boolean saveResult = excelExporter.export();
					com.bralador.asq.client.util.PlatformHelper.run(() -> {
						applicationService.hideGlobalProgressBar();
						changeCursor(Cursor.DEFAULT);
						if (saveResult) {
							try {
								// use new id and update APA
								incrementAndGetPriceVersion(UserSession.getInstance().getSessionToken());

								// This runs only after the file was saved and the server increment
								// returned. If the increment throws, the local version is not
								// stored. The local value is nextVersion, which was computed
								// before the save dialog opened, so it matches the version written
								// into the file.
								externalDealershipPriceVersionService.createOrUpdate(nextVersion);

								extDealershipPriceVersionId.setText(externalDealershipPriceVersionService.getPriceListVersionOrCreate().toString());

								applicationService.showInfoDialog(resourceBundle.getString("PriceController.message.exportPricesFinished"));
							} catch (ServiceException e) {
								log.error(e.getMessage(), e);
								applicationService.showErrorDialog(resourceBundle.getString("PriceController.error.exportPrices"));
							}
						} else {
							applicationService.showErrorDialog(resourceBundle.getString("PriceController.error.exportPrices"));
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
			new Thread(task).start();
		}
	}

	@FXML
	protected void publishByDealerGroupAdminAction(ActionEvent event) {
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		if (applicationService.showConfirmDialog(resourceBundle.getString("prices.button.publish-dealer-prices.message"))) {
			try {
				// The button is disabled only after the queue insert succeeds. On failure it stays
				// enabled so the user can retry.
				syncQueueService.insertDealerPrices();
				btnPublishDealerPrice.setDisable(true);
			} catch (ServiceException exception) {
				log.error(exception.getMessage(), exception);
			}
		}
	}

	@FXML
	protected void customArticleAction(ActionEvent event) {
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		// The dialog is owned by the main scene's stage, not by this controller's stage.
		AsqDialogBuilder.createPriceCustomArticlesDialog(applicationService.getMainSceneController().getStage()).show();
	}

	private void changeCursor(Cursor cursor) {
		// getStage() can return null before the view is attached to a window, so cursor changes
		// are skipped then.
		if (getStage() != null) {
			getStage().getScene().setCursor(cursor);
		}
	}

	/**
	 * Get a file save dialog for given external dealership price versioning id.
	 * 
	 * @param version id version
	 * @return file
	 */
	private File getExternalDealersipPriceVersionExportFile(Integer version) {
		// init file name based on active user's dealership
		Dealership dealership = UserSession.getInstance().getActiveUser().getDealership();
		// A user without a dealership gets the prefix "na", so the suggested file name is never
		// built from null.
		String dealershipName = dealership == null ? "na" : dealership.getName();
		// Dealership "North" with version 8 gives "North_prices_version_8.xlsx".
		String fileName = new StringBuilder(dealershipName).append("_prices_version_").append(version).append(".xlsx").toString();

		FileChooser fileChooser = new FileChooser();
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		String defaultFolder = applicationService.getDefaultFolder();

		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(resourceBundle.getString("PriceController.fileChooser.fileTypeXlsx"), "*.xlsx");
		fileChooser.setInitialDirectory(new File(defaultFolder));
		fileChooser.getExtensionFilters().add(extFilter);
		fileChooser.setInitialFileName(fileName);

		return fileChooser.showSaveDialog(getStage());
	}

	/**
	 * Increment external dealership price version id and get back new value as well.
	 * 
	 * @param token session
	 * @return id
	 * @throws ServiceException Exception that informs about failure on getting the
	 *                          price version.
	 */
	private Integer incrementAndGetPriceVersion(Token token) throws ServiceException {
		return externalDealershipService.incrementAndGetPriceVersion(token).getVersion();
	}

	/**
	 * Get latest external dealership price version id.
	 * 
	 * @param sessionToken session
	 * @return versioning id
	 * @throws ServiceException Exception that informs about failure on getting the
	 *                          price version.
	 */
	private Integer getExternalDealershipPriceVersion(Token sessionToken) throws ServiceException {
		return externalDealershipService.getExternalDealershipPriceVersion(sessionToken).getVersion();
	}

	/**
	 * Check to see if we must the activate the button to publish dealer price to
	 * APA.
	 */
	private void refreshBtnPublishDealerPrice() {
		// This only ever enables the button, never disables it. A hidden button, shown only to
		// dealer group admins, is left untouched.
		if (btnPublishDealerPrice.isVisible()) {
			User user = UserSession.getInstance().getActiveUser();
			if (user.isDealerGroupAdmin() && isPublishDataReady()) {
				btnPublishDealerPrice.setDisable(false);
			}
		}
	}
}
