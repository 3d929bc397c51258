/*
 * Dialog controller that lists snapshot quotations as contract appendices and lets the user pick
 * several of them for a report. initialize sets up the columns, row styling and a selection
 * listener that enables OK only while rows are selected. beforeShow, which must come after it,
 * loads the snapshots from the owning dialog and focuses the first valid one. Rows that fail the
 * milking parameter check are greyed out and shielded from mouse and some keyboard selection, and
 * the OK handler filters them out again before opening either the agreed maintenance plan wizard
 * or a report preview.
 */
package com.bralador.asq.client.ui.controller.quotation;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.enumeration.AgreedMaintenancePlanDialogModeEnum;
import com.bralador.asq.client.report.MultipleQuotationMaintenancePlanReport;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.component.table.TableColumnResizer;
import com.bralador.asq.client.ui.controller.AbstractSystemPane;
import com.bralador.asq.client.ui.dialog.AppendicesContractDialog;
import com.bralador.asq.client.util.QuotationParameterUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.WeakAdapter;

import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

public class AppendicesContractDialogController extends AbstractController {

	/**
	 * Relative width weights handed to TableColumnResizer for the three columns, in a 1:3:3 ratio.
	 */
	private static final double CHECKBOX_COLUMN_WIDTH_WEIGHT = 1.0;
	private static final double APPENDICES_NAME_COLUMN_WIDTH_WEIGHT = 3.0;
	private static final double APPENDICES_DATE_COLUMN_WIDTH_WEIGHT = 3.0;

	/**
	 * Backing list of the table; it stays empty until beforeShow fills it, so the placeholder
	 * label shows until then.
	 */
	private final ObservableList<QuotationModel> observableSnapshotQuotationModels =
			FXCollections.observableArrayList();

	@FXML
	private StackPane appendicesTablePane;

	@FXML
	private TableView<QuotationModel> appendicesTable;

	@FXML
	private TableColumn<QuotationModel, Boolean> checkboxColumn;

	@FXML
	private TableColumn<QuotationModel, String> appendicesNameColumn;

	@FXML
	private TableColumn<QuotationModel, String> appendicesDateColumn;

	@FXML
	private Button btnOk;

	private ApplicationService applicationService;
	private List<QuotationModel> snapshotQuotations;
	private AbstractSystemPane<?> parentPane;
	/**
	 * True while the table selection is non-empty; OK and the cancel confirmation both read it.
	 */
	private BooleanProperty somethingSelected;
	private WeakAdapter weak;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		super.initialize(location, resources);

		applicationService = ApplicationContext.getBean(ApplicationService.class);

		somethingSelected = new SimpleBooleanProperty(this, "somethingSelected", false);
		// OK stays disabled until at least one row is selected.
		btnOk.disableProperty().bind(somethingSelected.not());

		initAppendicesTable();
		weak = WeakAdapter.instantiate(weak);
		// On each selection change the flag is recomputed from the current selected list, so
		// deselecting the last row disables OK again.
		weak.addListChangeListener(appendicesTable.getSelectionModel().getSelectedItems(),
				change -> somethingSelected.set(!change.getList().isEmpty()));
	}

	private void initAppendicesTable() {
		// Checkbox column
		checkboxColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(Boolean.FALSE));

		// Appendices name column
		appendicesNameColumn
				.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(getAppendicesName(cellData.getValue())));

		// Latest amendment date column
		appendicesDateColumn.setCellValueFactory(
				cellData -> new ReadOnlyObjectWrapper<>(getValidLatestAmendmentDate(cellData.getValue())));

		TableColumnResizer.forTable(appendicesTable)
				.withColumn(checkboxColumn, CHECKBOX_COLUMN_WIDTH_WEIGHT)
				.withColumn(appendicesNameColumn, APPENDICES_NAME_COLUMN_WIDTH_WEIGHT)
				.withColumn(appendicesDateColumn, APPENDICES_DATE_COLUMN_WIDTH_WEIGHT)
				.withWeakAdapter(weak)
				.resize()
				.preventColumnReorder();

		Label placeholderLabel = new Label(resourceBundle.getString("appendicesContractDialog.appendicesTable.noData"));
		appendicesTable.setPlaceholder(new StackPane(placeholderLabel));

		// Multiple selection lets the user pick several appendices for one combined report.
		appendicesTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		appendicesTable.setItems(observableSnapshotQuotationModels);

		// Grey out rows of quotations that are invalid by milking parameters and keep them from being selected
		appendicesTable.setRowFactory(tableView -> {
			TableRow<QuotationModel> row = new TableRow<>() {
				@Override
				protected void updateItem(QuotationModel item, boolean empty) {
					super.updateItem(item, empty);

					// Rows are reused for different items, so style and tooltip must be reset
					// here, or an empty or valid row would keep a previous invalid row's grey
					// look.
					if (empty || item == null) {
						setStyle("");
						setTooltip(null);
					} else {
						boolean isValid = QuotationParameterUtils.isValidMilkingQuotationByMilkingParameter(item);
						if (!isValid) {
							setStyle("-fx-opacity: 0.5; -fx-background-color: #f4f4f4;");
							setTooltip(new Tooltip(resourceBundle.getString("milkingSystemPane.snapshot.unavailable.message")));
						} else {
							setStyle("");
							setTooltip(null);
						}
					}
				}
			};

			// A filter runs before the row's own mouse handling, so consuming the press stops a
			// click on an invalid row from selecting it.
			row.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
				QuotationModel item = row.getItem();
				if (item != null && !QuotationParameterUtils.isValidMilkingQuotationByMilkingParameter(item)) {
					event.consume();
				}
			});

			return row;
		});

		// Disable select-all shortcut and space selection
		appendicesTable.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
			// Shortcut+A would select every row, invalid ones included, so it is swallowed.
			if (event.isShortcutDown() && event.getCode() == KeyCode.A) {
				event.consume();
				return;
			}

			// Space is consumed whenever a row has focus, valid or not, so it can never toggle
			// that row's selection.
			if (event.getCode() == KeyCode.SPACE) {
				QuotationModel focusedItem = appendicesTable.getFocusModel().getFocusedItem();
				if (focusedItem != null) {
					event.consume();
				}
			}
		});
	}

	private void focusFirstValidQuotation() {
		// Deferred to a later pass on the FX thread, so the focus request runs after beforeShow
		// returns and the rows just added can be focused and scrolled to.
		Platform.runLater(() -> {
			for (int i = 0; i < observableSnapshotQuotationModels.size(); i++) {
				QuotationModel quotation = observableSnapshotQuotationModels.get(i);
				if (QuotationParameterUtils.isValidMilkingQuotationByMilkingParameter(quotation)) {
					appendicesTable.requestFocus();
					// This moves focus only and does not select the row, so OK stays disabled
					// until the user selects something.
					appendicesTable.getFocusModel().focus(i);
					appendicesTable.scrollTo(i);
					break;
				}
			}
		});
	}

	private String getValidLatestAmendmentDate(QuotationModel quotationModel) {
		LocalDate latestAmendmentDate = quotationModel.getLatestAmendmentDate();
		// A missing date shows as "---"; otherwise LocalDate.toString gives ISO yyyy-MM-dd text.
		return (latestAmendmentDate != null) ? latestAmendmentDate.toString() : "---";
	}

	private String getAppendicesName(QuotationModel snapshotQuotation) {
		// For example, an amendment count of 2 gives the localized appendix label followed by "
		// 2".
		return resourceBundle.getString("appendicesContractDialog.appendicesTable.column.appendix") + " " + snapshotQuotation.getAmendmentCount();
	}

	@Override
	public void beforeShow() {
		// The cast requires that this controller's stage is an AppendicesContractDialog; any other
		// stage type throws ClassCastException.
		AppendicesContractDialog appendicesContractDialog = (AppendicesContractDialog) getStage();
		parentPane = appendicesContractDialog.getParentPane();
		snapshotQuotations = appendicesContractDialog.getSnapshotQuotations();
		// Snapshots are appended rather than replacing the list, so a second beforeShow call would
		// list each one twice.
		observableSnapshotQuotationModels.addAll(snapshotQuotations);
		focusFirstValidQuotation();
	}

	@FXML
	protected void handleCancelAction(ActionEvent event) {
		if (isCloseCurrentStage()) {
			getStage().close();
		}
	}

	@FXML
	protected void handleAppendicesAction(ActionEvent event) {
		// Filtering again is needed because invalid rows can still be selected in ways the filters
		// do not block, such as with the arrow keys; only mouse presses, Shortcut+A and Space are
		// stopped.
		List<QuotationModel> validSelections = appendicesTable.getSelectionModel()
				.getSelectedItems()
				.stream()
				.filter(QuotationParameterUtils::isValidMilkingQuotationByMilkingParameter)
				.toList();

		// If every selected row is invalid, nothing happens and the dialog stays open.
		if (!validSelections.isEmpty()) {
			getStage().close();

			// The report path depends on the system of the first snapshot in the dialog's full
			// list, not on the selected rows.
			if (Utils.isMilkingSystem(snapshotQuotations.getFirst().getSystem())) {
				AsqDialogBuilder
						.createAgreedMaintenancePlanReportWizardDialog(
								applicationService.getMainSceneController().getStage(),
								validSelections,
								AgreedMaintenancePlanDialogModeEnum.REPORT,
								true)
						.show();
			} else {
				// For other systems, one maintenance plan report is built from all valid
				// selections and opened in a preview over the current stage.
				MultipleQuotationMaintenancePlanReport.Builder reportBuilder = MultipleQuotationMaintenancePlanReport.Builder
						.newMultiSnapshotQuotationReport(validSelections, null, true);

				AsqDialogBuilder.createPreviewReportDialog(applicationService.getCurrentStage(), reportBuilder.build())
						.withTitle(resourceBundle.getString("PreviewReportController.title.previewReport"))
						.show();
			}
		}
	}

	/**
	 * With rows selected, the dialog closes only if the user confirms discarding changes; with
	 * nothing selected it closes at once without asking.
	 */
	private boolean isCloseCurrentStage() {
		return (somethingSelected.getValue() && applicationService.showConfirmDialog(resourceBundle.getString(
				"appendicesContractDialog.confirm.cancelChanges"))) || !somethingSelected.getValue();
	}
}
