/*
 * Edits and charts a three-by-three grid of herd measurements held in a HerdMatrix, as one sub-tab
 * of the liner guide. The matrix is either taken from the LinerGuideController, which keeps it for
 * other code, or built from locally stored records loaded through DatabaseExecutor. Nine text
 * fields mirror its cells: each field edit writes its cell, marks the form unpersisted and
 * rebuilds the charts, and persist writes all nine cells back as records. Excel template export
 * and import run on background threads and hand their UI work back through PlatformHelper.run. The
 * valuesSetProgrammatically flag is the shared state that keeps the field and tab listeners from
 * reacting to changes made by the code itself.
 */
package com.bralador.asq.client.ui.controller.liner.guide;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.transfer.LinerGuideHerdExporter;
import com.bralador.asq.client.transfer.LinerGuideHerdImporter;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.component.AsqTextField;
import com.bralador.asq.client.ui.controller.milking.AbstractLinerGuideSubTab;
import com.bralador.asq.client.ui.task.AsqCommonTask;
import com.bralador.asq.client.util.ChartHelper;
import com.bralador.asq.client.util.FileHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadLocalLinerGuideDataTask;
import com.bralador.asq.database.concurrency.SaveLocalLinerGuideDataTask;
import com.bralador.asq.database.entities.LocalLinerGuideData;
import com.bralador.asq.liner.guide.enumeration.LinerGuideParameterTypeEnum;
import com.bralador.asq.liner.guide.model.herd.HerdMatrix;
import com.bralador.asq.liner.guide.model.herd.MeasurementKey;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.StringUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.chart.BubbleChart;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.AnchorPane;
import javafx.stage.FileChooser;

import lombok.extern.slf4j.Slf4j;

/**
 * The Class HerdParametersTab.
 */
@Slf4j
public class HerdParametersTab extends AbstractLinerGuideSubTab {

	/**
	 * Width handed to ChartHelper for the bar chart, the bubble chart in its container and the
	 * bubble chart shown in the dialog, so all three are laid out at the same width.
	 */
	private static final int GRAPH_WIDTH = 800;

	/**
	 * The liner guide controller.
	 */
	private final LinerGuideController linerGuideController;

	/**
	 * The application service
	 */
	private ApplicationService applicationService;

	// short input fields

	/**
	 * The txt field for short thin
	 */
	@FXML
	private AsqTextField txtShortThin;


	/**
	 * The txt field for short average
	 */
	@FXML
	private AsqTextField txtShortAverage;


	/**
	 * The txt field for short wide
	 */
	@FXML
	private AsqTextField txtShortWide;



	// average input field


	/**
	 * The txt field for average thin
	 */
	@FXML
	private AsqTextField txtAverageThin;


	/**
	 * The txt field for average average
	 */
	@FXML
	private AsqTextField txtAverageAverage;


	/**
	 * The txt field for average wide
	 */
	@FXML
	private AsqTextField txtAverageWide;


	// long input field


	/**
	 * The txt field for long thin
	 */
	@FXML
	private AsqTextField txtLongThin;


	/**
	 * The txt field for long average
	 */
	@FXML
	private AsqTextField txtLongAverage;


	/**
	 * The txt field for long wide
	 */
	@FXML
	private AsqTextField txtLongWide;


	/**
	 * The TabPane
	 */
	@FXML
	private TabPane chartTabPane;

	/**
	 * The bar chart tab
	 */
	@FXML
	private Tab tabBarChart;


	/**
	 * The bubble chart tab
	 */
	@FXML
	private Tab tabBubbleChart;

	/**
	 * The bar chart container
	 */
	@FXML
	private AnchorPane barChartContainer;

	/**
	 * The bubble chart container
	 */
	@FXML
	private AnchorPane bubbleChartContainer;

	/**
	 * The helper attribute that suppresses the listeners while values are changed by the code itself
	 */
	private boolean valuesSetProgrammatically;

	/**
	 * The matrix
	 */
	private HerdMatrix matrix;


	/**
	 * Constructor.
	 *
	 * @param linerGuideController linerGuideController to associate
	 */
	public HerdParametersTab(final LinerGuideController linerGuideController) {
		super();
		// The controller is assigned before loadFxml is called, so any code run during loading can
		// already reach it.
		this.linerGuideController = linerGuideController;
		loadFxml();
	}

	@Override
	public String getSceneFile() {
		return "fxml/main/herdParametersTab.fxml";
	}

	@Override
	public void initialize(final URL url, final ResourceBundle rb) {

		if (log.isDebugEnabled()) {
			log.debug("initialize");
		}

		// The parent is initialized first; readOnly, formPersisted, weak and resourceBundle, used
		// below, are not declared in this class.
		super.initialize(url, rb);

		// The service is fetched once here for the bubble chart dialog; the export, import and
		// cursor code look it up again locally.
		applicationService = ApplicationContext.getBean(ApplicationService.class);
		// A freshly initialized tab starts as persisted, so nothing counts as unsaved before a
		// value is edited.
		formPersisted.set(true);

		// Each field is disabled while readOnly is true; the binding follows later changes of
		// readOnly without further code.
		txtShortThin.disableProperty().bind(readOnly);
		txtShortAverage.disableProperty().bind(readOnly);
		txtShortWide.disableProperty().bind(readOnly);

		txtAverageThin.disableProperty().bind(readOnly);
		txtAverageAverage.disableProperty().bind(readOnly);
		txtAverageWide.disableProperty().bind(readOnly);

		txtLongThin.disableProperty().bind(readOnly);
		txtLongAverage.disableProperty().bind(readOnly);
		txtLongWide.disableProperty().bind(readOnly);

		// add listeners to update measurement text fields
		addMeasurementChangeListener(txtShortThin, new MeasurementKey(0, 0));
		// Keys are (row, column): row 0 short, 1 average, 2 long; column 0 thin, 1 average, 2
		// wide, the same layout used by persist, loadLocalLinerGuideData and
		// updateHerdInputsFromMatrix.
		addMeasurementChangeListener(txtShortAverage, new MeasurementKey(0, 1));
		addMeasurementChangeListener(txtShortWide, new MeasurementKey(0, 2));

		addMeasurementChangeListener(txtAverageThin, new MeasurementKey(1, 0));
		addMeasurementChangeListener(txtAverageAverage, new MeasurementKey(1, 1));
		addMeasurementChangeListener(txtAverageWide, new MeasurementKey(1, 2));

		addMeasurementChangeListener(txtLongThin, new MeasurementKey(2, 0));
		addMeasurementChangeListener(txtLongAverage, new MeasurementKey(2, 1));
		addMeasurementChangeListener(txtLongWide, new MeasurementKey(2, 2));

		valuesSetProgrammatically = true;

		// add listeners for tab changes
		SingleSelectionModel<Tab> selectionModel = chartTabPane.getSelectionModel();
		// Reacts only to selections made by the user: when the bubble chart tab is picked, the
		// previous tab is selected again and the bubble chart opens in a dialog instead, so the
		// tab pane keeps showing the bar chart.
		weak.addChangeListener(selectionModel.selectedItemProperty(), (observable, oldValue, newValue) -> {
			if (!valuesSetProgrammatically) {
				if (ChartHelper.isBubbleChartTab(resourceBundle, newValue.getText())) {
					// Reselecting fires this listener once more, but then the new value is the old
					// tab, which is not the bubble tab, so no second dialog opens.
					selectionModel.select(oldValue); // reset unwanted switch

					// bubble chart tab was clicked and therefore we have to open a new dialog with the proper parent
					final BubbleChart bubbleChart = ChartHelper.prepareCustomBubbleChart(matrix, resourceBundle, true, GRAPH_WIDTH);
					// The dialog gets a chart freshly built from the current matrix and uses the
					// main scene's stage as its owner.
					AsqDialogBuilder.createLinerGuideBubbleChartDialog(applicationService.getMainSceneController().getStage(), bubbleChart).show();
				}
			}
		});
		valuesSetProgrammatically = false;
	}

	/**
	 * Adds a listener to a text field so that the chart will be updated after a value change
	 *
	 * @param textField the input text field
	 * @param measurementKey the measurement key for the matrix
	 */
	private void addMeasurementChangeListener(final AsqTextField textField, final MeasurementKey measurementKey) {
		weak.addChangeListener(textField.textProperty(), (observable, oldValue, newValue) -> {
			if (!valuesSetProgrammatically) {
				// Raised before any change so that setText(oldValue) below, which fires this same
				// listener again, is ignored instead of being parsed a second time.
				valuesSetProgrammatically = true;

				Integer defaultValue = 0;
				// An emptied field counts as 0, so clearing a field stores 0 in the matrix; any
				// other text goes through parseInteger.
				Integer parsedInteger = StringUtils.isEmpty(newValue) ? defaultValue : StringUtils.parseInteger(newValue);

				// When parseInteger yields null the edit is rejected: the field returns to its
				// previous text and the matrix, the persisted state and the charts stay as they
				// were.
				if (parsedInteger == null) {
					textField.setText(oldValue);
				} else {
					// A valid edit marks the form unsaved, writes the cell and flags the matrix as
					// changed by hand, all before the charts are rebuilt from it.
					setPersisted(false);
					matrix.setMeasurement(measurementKey, parsedInteger);
					matrix.setManuallyModified(true);

					// refresh all charts
					refreshCharts();
				}

				valuesSetProgrammatically = false;
			}
		});
	}

	@Override
	public void initializeControls() {
		if (log.isDebugEnabled()) {
			log.debug("initialize");
		}

		valuesSetProgrammatically = true;

		// The database is read only when neither this tab nor the controller holds a matrix;
		// otherwise the controller's matrix is adopted, so this tab and the controller refer to
		// one object.
		if (matrix == null && linerGuideController.getHerdMatrix() == null) {
			// The load completes in its success handler, which fills the fields and charts;
			// nothing is filled here on this path.
			PlatformHelper.run(this::loadLocalLinerGuideData, true);
		} else {
			matrix = linerGuideController.getHerdMatrix();
			updateHerdInputsFromMatrix(matrix);
			// The form is marked saved whenever it is filled from the controller's matrix.
			setPersisted(true);
			refreshCharts();
		}

		valuesSetProgrammatically = false;
	}

	@Override
	public void setPersisted(final boolean isPersisted) {
		// formPersisted belongs to the parent; this tab sets it directly, with no further checks.
		formPersisted.set(isPersisted);
	}

	@Override
	public void persist() {
		SaveLocalLinerGuideDataTask saveLocalLinerGuideDataTask = new SaveLocalLinerGuideDataTask();
		// The nine cells are saved as records of the herd parameter type, each identified by the
		// instance ID built from its row and column label.
		saveLocalLinerGuideDataTask.setLinerGuideParameterTypeCriteria(LinerGuideParameterTypeEnum.HERD_PARAMETER);

		List<LocalLinerGuideData> localLinerGuideDataList = new ArrayList<LocalLinerGuideData>();
		saveLocalLinerGuideDataTask.setLocalLinerGuideDataList(localLinerGuideDataList);

		// add for each measurement a LocalLinerGuideData
		localLinerGuideDataList.add(new LocalLinerGuideData(Utils.getInstanceId("Liner Guide Parameter Teat Size Short Thin"), matrix.getMeasurement(new MeasurementKey(0, 0)), null, null));
		// Labels follow the key layout, Short for row 0, Average for row 1, Long for row 2, with
		// Thin, Average and Wide as columns 0 to 2; only the integer value is given, the two other
		// arguments stay null.
		localLinerGuideDataList.add(new LocalLinerGuideData(Utils.getInstanceId("Liner Guide Parameter Teat Size Short Average"), matrix.getMeasurement(new MeasurementKey(0, 1)), null, null));
		localLinerGuideDataList.add(new LocalLinerGuideData(Utils.getInstanceId("Liner Guide Parameter Teat Size Short Wide"), matrix.getMeasurement(new MeasurementKey(0, 2)), null, null));

		localLinerGuideDataList.add(new LocalLinerGuideData(Utils.getInstanceId("Liner Guide Parameter Teat Size Average Thin"), matrix.getMeasurement(new MeasurementKey(1, 0)), null, null));
		localLinerGuideDataList.add(new LocalLinerGuideData(Utils.getInstanceId("Liner Guide Parameter Teat Size Average Average"), matrix.getMeasurement(new MeasurementKey(1, 1)), null, null));
		localLinerGuideDataList.add(new LocalLinerGuideData(Utils.getInstanceId("Liner Guide Parameter Teat Size Average Wide"), matrix.getMeasurement(new MeasurementKey(1, 2)), null, null));

		localLinerGuideDataList.add(new LocalLinerGuideData(Utils.getInstanceId("Liner Guide Parameter Teat Size Long Thin"), matrix.getMeasurement(new MeasurementKey(2, 0)), null, null));
		localLinerGuideDataList.add(new LocalLinerGuideData(Utils.getInstanceId("Liner Guide Parameter Teat Size Long Average"), matrix.getMeasurement(new MeasurementKey(2, 1)), null, null));
		localLinerGuideDataList.add(new LocalLinerGuideData(Utils.getInstanceId("Liner Guide Parameter Teat Size Long Wide"), matrix.getMeasurement(new MeasurementKey(2, 2)), null, null));

		// Runs only when the save task succeeds, so the form is marked saved only after the
		// database task has finished without error.
		final EventHandler<WorkerStateEvent> successEventHandler = new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(final WorkerStateEvent event) {
				log.debug("Saving local liner guide data list for type {}", LinerGuideParameterTypeEnum.HERD_PARAMETER);

				// copy the saved measurements into the controller's matrix
				linerGuideController.getHerdMatrix().copyMeasurements(matrix);
				setPersisted(true);
			}
		};

		// The task is queued with its success handler and the queue is run right away; loading
		// below uses the same submit-then-execute pair.
		DatabaseExecutor.getInstance().submitDbTask(saveLocalLinerGuideDataTask, successEventHandler);
		DatabaseExecutor.getInstance().executeSubmittedTasks();

	}

	/**
	 * The loading method
	 */
	private void loadLocalLinerGuideData() {
		LoadLocalLinerGuideDataTask loadLocalLinerGuideDataTask = new LoadLocalLinerGuideDataTask();
		// Reads the stored records of the herd parameter type and turns them into the matrix
		// shared with the controller.
		loadLocalLinerGuideDataTask.setLinerGuideParameterTypeCriteria(LinerGuideParameterTypeEnum.HERD_PARAMETER);

		final EventHandler<WorkerStateEvent> successEventHandler = new EventHandler<WorkerStateEvent>() {

			public void handle(final WorkerStateEvent event) {
				// getValue is read in the success handler, when the task has finished and its
				// result is set.
				List<LocalLinerGuideData> localLinerGuideData = loadLocalLinerGuideDataTask.getValue();
				log.debug("Getting quotation liner guide data list. {} quotation liner guide data found", localLinerGuideData.size());

				Map<MeasurementKey, Integer> measurementMap = new HashMap<>();

				// Each record whose parameter ID matches one of the nine instance IDs is stored
				// under its cell key, which also carries that ID; records with any other ID are
				// skipped. Example: a record with the Long Wide ID and value 7 lands at key (2, 2)
				// with value 7.
				for (LocalLinerGuideData localLinerGuideDataElement : localLinerGuideData) {

					if (Utils.getInstanceId("Liner Guide Parameter Teat Size Short Thin").equals(localLinerGuideDataElement.getLinerGuideParameterId())) {
						measurementMap.put(new MeasurementKey(0, 0, localLinerGuideDataElement.getLinerGuideParameterId()), localLinerGuideDataElement.getValueInteger());
					} else if (Utils.getInstanceId("Liner Guide Parameter Teat Size Short Average").equals(localLinerGuideDataElement.getLinerGuideParameterId())) {
						measurementMap.put(new MeasurementKey(0, 1, localLinerGuideDataElement.getLinerGuideParameterId()), localLinerGuideDataElement.getValueInteger());
					} else if (Utils.getInstanceId("Liner Guide Parameter Teat Size Short Wide").equals(localLinerGuideDataElement.getLinerGuideParameterId())) {
						measurementMap.put(new MeasurementKey(0, 2, localLinerGuideDataElement.getLinerGuideParameterId()), localLinerGuideDataElement.getValueInteger());
					} else if (Utils.getInstanceId("Liner Guide Parameter Teat Size Average Thin").equals(localLinerGuideDataElement.getLinerGuideParameterId())) {
						measurementMap.put(new MeasurementKey(1, 0, localLinerGuideDataElement.getLinerGuideParameterId()), localLinerGuideDataElement.getValueInteger());
					} else if (Utils.getInstanceId("Liner Guide Parameter Teat Size Average Average").equals(localLinerGuideDataElement.getLinerGuideParameterId())) {
						measurementMap.put(new MeasurementKey(1, 1, localLinerGuideDataElement.getLinerGuideParameterId()), localLinerGuideDataElement.getValueInteger());
					} else if (Utils.getInstanceId("Liner Guide Parameter Teat Size Average Wide").equals(localLinerGuideDataElement.getLinerGuideParameterId())) {
						measurementMap.put(new MeasurementKey(1, 2, localLinerGuideDataElement.getLinerGuideParameterId()), localLinerGuideDataElement.getValueInteger());
					} else if (Utils.getInstanceId("Liner Guide Parameter Teat Size Long Thin").equals(localLinerGuideDataElement.getLinerGuideParameterId())) {
						measurementMap.put(new MeasurementKey(2, 0, localLinerGuideDataElement.getLinerGuideParameterId()), localLinerGuideDataElement.getValueInteger());
					} else if (Utils.getInstanceId("Liner Guide Parameter Teat Size Long Average").equals(localLinerGuideDataElement.getLinerGuideParameterId())) {
						measurementMap.put(new MeasurementKey(2, 1, localLinerGuideDataElement.getLinerGuideParameterId()), localLinerGuideDataElement.getValueInteger());
					} else if (Utils.getInstanceId("Liner Guide Parameter Teat Size Long Wide").equals(localLinerGuideDataElement.getLinerGuideParameterId())) {
						measurementMap.put(new MeasurementKey(2, 2, localLinerGuideDataElement.getLinerGuideParameterId()), localLinerGuideDataElement.getValueInteger());
					}

				}

				// With no matching record, an empty matrix is built that still knows the nine IDs,
				// given in row order from short thin to long wide.
				if (measurementMap.isEmpty()) {
					matrix = HerdMatrix.emptyMatrix(
							Utils.getInstanceId("Liner Guide Parameter Teat Size Short Thin"),
							Utils.getInstanceId("Liner Guide Parameter Teat Size Short Average"),
							Utils.getInstanceId("Liner Guide Parameter Teat Size Short Wide"),

							Utils.getInstanceId("Liner Guide Parameter Teat Size Average Thin"),
							Utils.getInstanceId("Liner Guide Parameter Teat Size Average Average"),
							Utils.getInstanceId("Liner Guide Parameter Teat Size Average Wide"),

							Utils.getInstanceId("Liner Guide Parameter Teat Size Long Thin"),
							Utils.getInstanceId("Liner Guide Parameter Teat Size Long Average"),
							Utils.getInstanceId("Liner Guide Parameter Teat Size Long Wide")
					);
				} else {
					// Otherwise the matrix is built from the cells found and stamped with the
					// current time.
					matrix = new HerdMatrix(measurementMap, new Date());
				}

				// share the matrix with the controller
				linerGuideController.setHerdMatrix(matrix);

				updateHerdInputsFromMatrix(matrix);
				// Freshly loaded values match the database, so the form is marked saved before the
				// charts are drawn.
				setPersisted(true);
				refreshCharts();
			}
		};

		DatabaseExecutor.getInstance().submitDbTask(loadLocalLinerGuideDataTask, successEventHandler);
		DatabaseExecutor.getInstance().executeSubmittedTasks();
	}


	/**
	 * Updates the herd input's from the given matrix
	 *
	 * @param herdMatrix the matrix whose measurements are shown
	 */
	public void updateHerdInputsFromMatrix(final HerdMatrix herdMatrix) {
		// Raised across all nine setText calls so none of them counts as an edit that writes back
		// into the matrix or marks the form unsaved.
		valuesSetProgrammatically = true;

		// short input fields
		txtShortThin.setText(StringUtils.convertInteger(herdMatrix.getMeasurement(new MeasurementKey(0, 0))));
		// convertInteger turns each stored integer into the field's text; the key for each field
		// matches the one given to its listener in initialize.
		txtShortAverage.setText(StringUtils.convertInteger(herdMatrix.getMeasurement(new MeasurementKey(0, 1))));
		txtShortWide.setText(StringUtils.convertInteger(herdMatrix.getMeasurement(new MeasurementKey(0, 2))));

		// average input fields
		txtAverageThin.setText(StringUtils.convertInteger(herdMatrix.getMeasurement(new MeasurementKey(1, 0))));
		txtAverageAverage.setText(StringUtils.convertInteger(herdMatrix.getMeasurement(new MeasurementKey(1, 1))));
		txtAverageWide.setText(StringUtils.convertInteger(herdMatrix.getMeasurement(new MeasurementKey(1, 2))));

		// long input fields
		txtLongThin.setText(StringUtils.convertInteger(herdMatrix.getMeasurement(new MeasurementKey(2, 0))));
		txtLongAverage.setText(StringUtils.convertInteger(herdMatrix.getMeasurement(new MeasurementKey(2, 1))));
		txtLongWide.setText(StringUtils.convertInteger(herdMatrix.getMeasurement(new MeasurementKey(2, 2))));

		// Cleared here, so a caller that raised the flag itself finds it cleared once this
		// returns.
		valuesSetProgrammatically = false;
	}


	/**
	 * Refreshes all charts containing herd values into their containers
	 */
	private synchronized void refreshCharts() {
		if (log.isDebugEnabled()) {
			log.debug("refreshCharts()");
		}

		// The bar chart rebuild and the tab switching are handed to PlatformHelper.run as two
		// separate runs.
		PlatformHelper.run(this::refreshBarChart);

		PlatformHelper.run(() -> {
			// select bubble chart, force loading of bubble chart first and select the bar chart tab afterwards
			valuesSetProgrammatically = true;
			// The flag stops the selection listener from taking these two selections as a click on
			// the bubble tab, which would otherwise open the dialog on every refresh.
			chartTabPane.getSelectionModel().select(tabBubbleChart);
			chartTabPane.getSelectionModel().select(tabBarChart);
			valuesSetProgrammatically = false;
		});

	}

	/**
	 * Refreshes the bar chart containing herd values into the bar chart container
	 */
	private synchronized void refreshBarChart() {
		if (log.isDebugEnabled()) {
			log.debug("refreshBarChart()");
		}

		// The container holds a single chart: the old one is removed before a new one built from
		// the current matrix is added, so repeated refreshes never stack charts.
		barChartContainer.getChildren().clear();
		barChartContainer.getChildren().add(ChartHelper.prepareBarChart(matrix, resourceBundle, true, GRAPH_WIDTH));
	}


	/**
	 * Refreshes the bubble chart containing herd values into the bubble chart container
	 */
	private void refreshBubbleChart() {
		if (log.isDebugEnabled()) {
			log.debug("refreshBubbleChart()");
		}

		// Same clear-then-add pattern as the bar chart, so the bubble container also holds one
		// chart at a time.
		bubbleChartContainer.getChildren().clear();
		bubbleChartContainer.getChildren().add(ChartHelper.prepareCustomBubbleChart(matrix, resourceBundle, true, GRAPH_WIDTH));
	}


	/**
	 * Allows the user to choose where he wants to save the file.
	 *
	 * @return the file to save to
	 */
	private File getExportFile() {
		FileChooser fileChooser = new FileChooser();

		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		String defaultFolder = applicationService.getDefaultFolder();

		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(
				resourceBundle.getString("HerdParametersTab.fileChooser.fileTypeXlsx"), "*.xlsx");
		// The chooser starts in the folder kept by the application service; the download handler
		// stores the parent of the picked file back as the new default.
		fileChooser.setInitialDirectory(new File(defaultFolder));
		fileChooser.getExtensionFilters().add(extFilter);
		fileChooser.setInitialFileName("herd-measurements-template.xlsx");
		// showSaveDialog returns null when the user cancels, and that null is what
		// FileHelper.fileChosen is then given.
		return fileChooser.showSaveDialog(applicationService.getCurrentStage());
	}

	/**
	 * This method will export the herd measurements template into an Excel file chosen by the user.
	 *
	 * @param event handle event
	 */
	@FXML
	protected void handleBtnDownloadTemplateAction(final ActionEvent event) {
		if (log.isDebugEnabled()) {
			log.debug("handleBtnDownloadTemplateAction()");
		}

		final File file = getExportFile();
		final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

		// Nothing happens when no file was chosen; otherwise the progress bar is shown before the
		// export moves to a background thread.
		if (FileHelper.fileChosen(file)) {
			applicationService.showGlobalProgressBar("HerdParametersTab.progress.exporting");
			applicationService.updateDefaultFolder(file.getParent());

			// The same localized export error text is passed as both error arguments of
			// AsqCommonTask.
			final AsqCommonTask<Void> task = new AsqCommonTask<Void>("export herd parameters template", resourceBundle.getString("HerdParametersTab.error.export"), resourceBundle.getString("HerdParametersTab.error.export")) {

				@Override
				protected Void call() throws Exception {
					final LinerGuideHerdExporter exporter = new LinerGuideHerdExporter(file);
					// The export runs off the FX thread; its boolean result picks between the
					// finished message and the error dialog, both opened through
					// PlatformHelper.run because JavaFX dialogs belong on the FX thread.
					final boolean resultSave = exporter.export();

					PlatformHelper.run(() -> {
						applicationService.hideGlobalProgressBar();
						if (resultSave) {
							applicationService.showInfoDialog(resourceBundle.getString("HerdParametersTab.message.exportFinished"));
						} else {
							applicationService.showErrorDialog(resourceBundle.getString("HerdParametersTab.error.export"));
						}
					});

					return null;
				}

				@Override
				protected void finalizeTask() {
					// The progress bar is also hidden from this hook of AsqCommonTask, apart from
					// the result reported in call.
					applicationService.hideGlobalProgressBar();
				}

			};

			// A plain new thread runs the task, so call never blocks the FX thread.
			new Thread(task).start();
		}
	}

	/**
	 * This method will allow the user to choose a file to import the herd measurements from.
	 *
	 * @param event handle event
	 */
	@FXML
	protected void handleBtnImportExcelAction(final ActionEvent event) {
		if (log.isDebugEnabled()) {
			log.debug("handleBtnImportExcelAction()");
		}

		// Same chooser setup as getExportFile, but as an open dialog without a suggested file
		// name.
		FileChooser fileChooser = new FileChooser();


		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		String defaultFolder = applicationService.getDefaultFolder();

		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(
				resourceBundle.getString("HerdParametersTab.fileChooser.fileTypeXlsx"), "*.xlsx");
		fileChooser.setInitialDirectory(new File(defaultFolder));
		fileChooser.getExtensionFilters().add(extFilter);
		final File file = fileChooser.showOpenDialog(applicationService.getCurrentStage());

		if (FileHelper.fileChosen(file)) {
			applicationService.showGlobalProgressBar("HerdParametersTab.progress.importing");
			// The wait cursor stays until the UI block in call or finalizeTask resets it to the
			// default.
			changeCursor(Cursor.WAIT);

			applicationService.updateDefaultFolder(file.getParent());

			final AsqCommonTask<Void> task = new AsqCommonTask<Void>("import herd parameters", resourceBundle.getString("HerdParametersTab.error.import"), 
					resourceBundle.getString("HerdParametersTab.error.import")) {


				@Override
				protected Void call() throws Exception {
					// The importer receives this tab's current matrix object, and the UI block
					// below refills the fields from that same object.
					final LinerGuideHerdImporter importer = new LinerGuideHerdImporter(file, matrix);
					final ExecutionResult executionResult = importer.importFile();

					// UI task
					PlatformHelper.run(() -> {
						applicationService.hideGlobalProgressBar();
						changeCursor(Cursor.DEFAULT);

						if (executionResult.isSuccessful()) {

							// Without warnings the importer's success message is shown;
							// isExcludedMeasurementMessage picks a plain info dialog when true and
							// a scrollable one when false.
							if (CollectionUtils.isEmpty(executionResult.getMessages())) {
								if (importer.isExcludedMeasurementMessage()) {
									applicationService.showInfoDialog(importer.getSuccessfullyMessage());
								} else {
									applicationService.showInfoDialogWithScroll(importer.getSuccessfullyMessage());
								}
							} else {
								// Warnings are listed under a localized heading, one per line:
								// messages "A" and "B" give the heading, then A, then B, each
								// followed by a newline.
								StringBuilder sb = new StringBuilder();
								sb.append(resourceBundle.getString("HerdParametersTab.message.importedWithWarnings")).append('\n');

								for (String message : executionResult.getMessages()) {
									sb.append(message).append('\n');
								}

								applicationService.showInfoDialog(sb.toString());
							}

							// Because the flag suppresses the field listeners, the form is
							// marked unpersisted here.
							updateHerdInputsFromMatrix(matrix);
							setPersisted(false);
							refreshCharts();
						} else {
							// On failure only the error dialog is shown; the fields, charts and
							// persisted flag are not refreshed.
							applicationService.showErrorDialog(resourceBundle.getString("HerdParametersTab.error.import"));
						}
					});

					return null;
				}

				// Resets the progress bar and cursor from the AsqCommonTask hook, as the UI block
				// in call also does.
				protected void finalizeTask() {
					applicationService.hideGlobalProgressBar();
					changeCursor(Cursor.DEFAULT);
				}
			};

			new Thread(task).start();
		}
	}



	/**
	 * Changes the cursor of the application
	 */
	private void changeCursor(final Cursor cursor) {
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

		// Without a current stage there is no scene whose cursor could change, so the call does
		// nothing.
		if (applicationService.getCurrentStage() != null) {
			applicationService.getCurrentStage().getScene().setCursor(cursor);
		}
	}

}
