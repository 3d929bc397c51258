/*
 * Edits a three-by-three grid of herd measurements for the active group's quotation, keeping a
 * saved baseline matrix and a working matrix that it shares with the parent liner guide tab. Each
 * text field edit writes into the working matrix. It then sets the persisted flag by comparing the
 * two matrices and redraws the bar chart. Saving is a chain of database tasks, each submitted from
 * the success handler of the one before: the nine values, then an update timestamp, then, when
 * samples exist, the standard deviation. Loading maps stored rows back onto matrix keys. Excel
 * template export and import run on background threads and report back through PlatformHelper.run.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.chart.CircularBubbleChart;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.transfer.LinerGuideHerdExporter;
import com.bralador.asq.client.transfer.LinerGuideHerdImporter;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.component.AsqTextField;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.task.AsqCommonTask;
import com.bralador.asq.client.util.ChartHelper;
import com.bralador.asq.client.util.FileHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadQuotationLinerGuideDataTask;
import com.bralador.asq.database.concurrency.SaveQuotationLinerGuideDataTask;
import com.bralador.asq.database.concurrency.SaveQuotationLinerGuideHerdStandardDeviationTask;
import com.bralador.asq.database.entities.QuotationLinerGuideData;
import com.bralador.asq.liner.guide.enumeration.LinerGuideParameterTypeEnum;
import com.bralador.asq.liner.guide.model.herd.HerdMatrix;
import com.bralador.asq.liner.guide.model.herd.MeasurementKey;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.StringUtils;

import java.io.File;
import java.net.URL;
import java.sql.Timestamp;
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

@Slf4j
public class HerdParametersTab extends AbstractLinerGuideSubTab {

	/**
	 * Width for the bar chart embedded in the tab; GRAPH_LARGE_WIDTH is used for the bubble chart
	 * shown in its own dialog.
	 */
	private static final int GRAPH_WIDTH = 700;
	private static final int GRAPH_LARGE_WIDTH = 800;

	/**
	 * The nine fields form a grid: initialize ties each one to a MeasurementKey whose first index
	 * follows the first word of its name (Short 0, Average 1, Long 2) and whose second index
	 * follows the last word (Thin 0, Average 1, Wide 2).
	 */
	@FXML
	private AsqTextField txtShortThin;
	@FXML
	private AsqTextField txtShortAverage;
	@FXML
	private AsqTextField txtShortWide;
	@FXML
	private AsqTextField txtAverageThin;
	@FXML
	private AsqTextField txtAverageAverage;
	@FXML
	private AsqTextField txtAverageWide;
	@FXML
	private AsqTextField txtLongThin;
	@FXML
	private AsqTextField txtLongAverage;
	@FXML
	private AsqTextField txtLongWide;

	@FXML
	private TabPane chartTabPane;

	@FXML
	private Tab tabBarChart;

	@FXML
	private Tab tabBubbleChart;

	@FXML
	private AnchorPane barChartContainer;

	@FXML
	private AnchorPane bubbleChartContainer;

	/**
	 * Baseline values as last loaded or saved, and the copy that field edits and imports change;
	 * formPersisted is true only while measurementsAreEqual finds no difference between them.
	 */
	private HerdMatrix originalMatrix;
	private HerdMatrix modifiedMatrix;
	/**
	 * Re-entrancy guard: while true, the field and tab listeners ignore changes, so text set by
	 * code is not written back into the matrix and tab switches made by code do not open the
	 * bubble chart dialog.
	 */
	private boolean valuesSetProgrammatically;
	private ApplicationService applicationService;

	/**
	 * The group control, active group and parent tab are stored before loadFxml runs, because the
	 * handlers and load logic read them.
	 */
	public HerdParametersTab(final GroupsControl groupControl, final LinerGuideTab parentTab) {
		this.groupControl = groupControl;
		activeGroup = groupControl.getActiveGroup();
		this.parentTab = parentTab;
		loadFxml();
	}

	@Override
	public String getSceneFile() {
		return "fxml/milking/herdParametersTab.fxml";
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		log.debug("initialize");
		super.initialize(url, rb);
		applicationService = ApplicationContext.getBean(ApplicationService.class);
		// Starts as persisted; the real state is set once the matrices are loaded or taken from
		// the parent tab.
		formPersisted.set(true);
		// Every input is disabled whenever the inherited readOnly property is true, so a read-only
		// form can't reach the edit listeners.
		txtShortThin.disableProperty().bind(readOnly);
		txtShortAverage.disableProperty().bind(readOnly);
		txtShortWide.disableProperty().bind(readOnly);
		txtAverageThin.disableProperty().bind(readOnly);
		txtAverageAverage.disableProperty().bind(readOnly);
		txtAverageWide.disableProperty().bind(readOnly);
		txtLongThin.disableProperty().bind(readOnly);
		txtLongAverage.disableProperty().bind(readOnly);
		txtLongWide.disableProperty().bind(readOnly);

		// Each field is wired to its fixed grid cell; persist, loadQuotationLinerGuideData and
		// updateHerdInputsFromMatrix must use the same key for a given cell.
		addMeasurementChangeListener(txtShortThin, new MeasurementKey(0, 0));
		addMeasurementChangeListener(txtShortAverage, new MeasurementKey(0, 1));
		addMeasurementChangeListener(txtShortWide, new MeasurementKey(0, 2));

		addMeasurementChangeListener(txtAverageThin, new MeasurementKey(1, 0));
		addMeasurementChangeListener(txtAverageAverage, new MeasurementKey(1, 1));
		addMeasurementChangeListener(txtAverageWide, new MeasurementKey(1, 2));

		addMeasurementChangeListener(txtLongThin, new MeasurementKey(2, 0));
		addMeasurementChangeListener(txtLongAverage, new MeasurementKey(2, 1));
		addMeasurementChangeListener(txtLongWide, new MeasurementKey(2, 2));

		valuesSetProgrammatically = true;
		// add change listener for the tab pane
		final SingleSelectionModel<Tab> selectionModel = chartTabPane.getSelectionModel();
		// A user click on the bubble chart tab never stays selected: the previous tab is selected
		// again and the bubble chart, built from the working matrix at the large width, opens in a
		// dialog over the main stage.
		weak.addChangeListener(selectionModel.selectedItemProperty(), (observable, oldValue, newValue) -> {
			// handle the change listener only if the value has been changed by the user
			if (!valuesSetProgrammatically && ChartHelper.isBubbleChartTab(resourceBundle, newValue.getText())) {
				// switch back to the old value to avoid that the bubble tab is selected
				selectionModel.select(oldValue);
				// prepare bubble chart
				final BubbleChart bubbleChart = ChartHelper.prepareCustomBubbleChart(modifiedMatrix, resourceBundle,
						true, GRAPH_LARGE_WIDTH);
				// show bubble chart
				AsqDialogBuilder.createLinerGuideBubbleChartDialog(applicationService.getMainSceneController().getStage(),
						bubbleChart).show();
			}
		});
		valuesSetProgrammatically = false;
	}

	private boolean isBubbleChartTab(final Tab chartTab) {
		return chartTab.getText().equals(resourceBundle.getString("herdParametersTab.tab.bubbleChart"));
	}

	/**
	 * Writes a field's edits into one cell of the working matrix. Empty text counts as 0. If
	 * StringUtils.parseInteger returns null, for example on text that is not a whole number, the
	 * field reverts to its old text. The guard is set first, so that revert does not re-enter this
	 * listener.
	 */
	private void addMeasurementChangeListener(final AsqTextField textField,
	                                          final MeasurementKey measurementKey) {
		weak.addChangeListener(textField.textProperty(), (observable, oldValue, newValue) -> {
			if (!valuesSetProgrammatically) {
				valuesSetProgrammatically = true;
				Integer parsedInteger = 0;
				if (!StringUtils.isEmpty(newValue)) {
					parsedInteger = StringUtils.parseInteger(newValue);
				}
				if (parsedInteger == null) {
					textField.setText(oldValue);
				} else {
					// An accepted value also marks the matrix as manually modified, and the
					// persisted flag follows from comparing against the baseline; typing a cell
					// back to its saved value makes the form persisted again.
					modifiedMatrix.setMeasurement(measurementKey, parsedInteger);
					modifiedMatrix.setManuallyModified(true);
					formPersisted.set(originalMatrix.measurementsAreEqual(modifiedMatrix));
					PlatformHelper.run(() -> refreshCharts(), true);
				}
				valuesSetProgrammatically = false;
			}
		});
	}

	@Override
	public void initializeControls() {
		log.debug("initialize");

		valuesSetProgrammatically = true;

		// The database is only read when neither this tab nor the parent holds a matrix; otherwise
		// the parent's matrices are reused, so switching tabs keeps unsaved edits.
		if ((originalMatrix == null && parentTab.getOriginalHerdMatrix() == null)
				|| (modifiedMatrix == null && parentTab.getModifiedHerdMatrix() == null)) {
			loadQuotationLinerGuideData();
		} else {
			originalMatrix = parentTab.getOriginalHerdMatrix();
			modifiedMatrix = parentTab.getModifiedHerdMatrix();
			// The guard set above stays on through this call, and updateHerdInputsFromMatrix
			// clears it on return; the last line of this method clears it again for the load path.
			updateHerdInputsFromMatrix(modifiedMatrix);
			setPersisted(originalMatrix.measurementsAreEqual(modifiedMatrix));
			refreshCharts();
		}

		valuesSetProgrammatically = false;
	}

	@Override
	public void setPersisted(final boolean isPersisted) {
		formPersisted.set(isPersisted);
	}

	/**
	 * Saves the nine working values as HERD_PARAMETER rows, keyed by the same instance ids that
	 * loadQuotationLinerGuideData matches. Only after that task's success handler runs does the
	 * chain continue to saveUpdatedDate.
	 */
	@Override
	public void persist() {
		SaveQuotationLinerGuideDataTask saveQuotationLinerGuideDataTask = new SaveQuotationLinerGuideDataTask();

		QuotationModel quotation = activeGroup.getQuotation();
		saveQuotationLinerGuideDataTask.setQuotationCriteria(quotation);
		saveQuotationLinerGuideDataTask.setLinerGuideParameterTypeCriteria(LinerGuideParameterTypeEnum.HERD_PARAMETER);

		List<QuotationLinerGuideData> quotationLinerGuideDataList = new ArrayList<>();
		saveQuotationLinerGuideDataTask.setQuotationLinerGuideDataList(quotationLinerGuideDataList);

		// Each row carries the quotation id, the cell's parameter id and the cell value; the last
		// two constructor arguments stay null here, while saveUpdatedDate fills the fifth with a
		// timestamp.
		quotationLinerGuideDataList.add(new QuotationLinerGuideData(quotation.getId(),
				Utils.getInstanceId("Liner Guide Parameter Teat Size Short Thin"),
				modifiedMatrix.getMeasurement(new MeasurementKey(0, 0)), null, null));
		quotationLinerGuideDataList.add(new QuotationLinerGuideData(quotation.getId(),
				Utils.getInstanceId("Liner Guide Parameter Teat Size Short Average"),
				modifiedMatrix.getMeasurement(new MeasurementKey(0, 1)), null, null));
		quotationLinerGuideDataList.add(new QuotationLinerGuideData(quotation.getId(),
				Utils.getInstanceId("Liner Guide Parameter Teat Size Short Wide"),
				modifiedMatrix.getMeasurement(new MeasurementKey(0, 2)), null, null));

		quotationLinerGuideDataList.add(new QuotationLinerGuideData(quotation.getId(),
				Utils.getInstanceId("Liner Guide Parameter Teat Size Average Thin"),
				modifiedMatrix.getMeasurement(new MeasurementKey(1, 0)), null, null));
		quotationLinerGuideDataList.add(new QuotationLinerGuideData(quotation.getId(),
				Utils.getInstanceId("Liner Guide Parameter Teat Size Average Average"),
				modifiedMatrix.getMeasurement(new MeasurementKey(1, 1)), null, null));
		quotationLinerGuideDataList.add(new QuotationLinerGuideData(quotation.getId(),
				Utils.getInstanceId("Liner Guide Parameter Teat Size Average Wide"),
				modifiedMatrix.getMeasurement(new MeasurementKey(1, 2)), null, null));

		quotationLinerGuideDataList.add(new QuotationLinerGuideData(quotation.getId(),
				Utils.getInstanceId("Liner Guide Parameter Teat Size Long Thin"),
				modifiedMatrix.getMeasurement(new MeasurementKey(2, 0)), null, null));
		quotationLinerGuideDataList.add(new QuotationLinerGuideData(quotation.getId(),
				Utils.getInstanceId("Liner Guide Parameter Teat Size Long Average"),
				modifiedMatrix.getMeasurement(new MeasurementKey(2, 1)), null, null));
		quotationLinerGuideDataList.add(new QuotationLinerGuideData(quotation.getId(),
				Utils.getInstanceId("Liner Guide Parameter Teat Size Long Wide"),
				modifiedMatrix.getMeasurement(new MeasurementKey(2, 2)), null, null));

		EventHandler<WorkerStateEvent> successEventHandler = new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				log.debug("Saving quotation liner guide data list for type {}",
						LinerGuideParameterTypeEnum.HERD_PARAMETER);
				// Saved values become the new baseline both here and in the parent tab, so later
				// edits are compared against what was just stored.
				originalMatrix.copyMeasurements(modifiedMatrix);
				parentTab.getOriginalHerdMatrix().copyMeasurements(modifiedMatrix);
				saveUpdatedDate();
			}
		};

		DatabaseExecutor.getInstance().submitDbTask(saveQuotationLinerGuideDataTask, successEventHandler);
		DatabaseExecutor.getInstance().executeSubmittedTasks();
	}

	/**
	 * Second step of persist: stores one HERD_PARAMETER_INPUT row whose only value is the current
	 * time. The row uses its own parameter id, which has no grid cell.
	 */
	private void saveUpdatedDate() {
		SaveQuotationLinerGuideDataTask saveQuotationLinerGuideDataTask = new SaveQuotationLinerGuideDataTask();

		QuotationModel quotation = activeGroup.getQuotation();
		saveQuotationLinerGuideDataTask.setQuotationCriteria(quotation);
		saveQuotationLinerGuideDataTask.setLinerGuideParameterTypeCriteria(LinerGuideParameterTypeEnum.HERD_PARAMETER_INPUT);

		List<QuotationLinerGuideData> quotationLinerGuideDataList = new ArrayList<>();
		saveQuotationLinerGuideDataTask.setQuotationLinerGuideDataList(quotationLinerGuideDataList);

		quotationLinerGuideDataList.add(new QuotationLinerGuideData(quotation.getId(),
				Utils.getInstanceId("Liner Guide Parameter Teat Size Matrix Updated"),
				null, null, new Timestamp(System.currentTimeMillis())));

		EventHandler<WorkerStateEvent> successEventHandler = new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				log.debug("Saving quotation liner guide data list for type {}",
						LinerGuideParameterTypeEnum.HERD_PARAMETER_INPUT);

				// The standard deviation is saved only when the working matrix reports measurement
				// samples, so an ordinary save of edited values stops here.
				if (modifiedMatrix.isMeasurementSamplesAvailable()) {
					saveStandardDeviation();
				}
			}
		};

		DatabaseExecutor.getInstance().submitDbTask(saveQuotationLinerGuideDataTask, successEventHandler);
		DatabaseExecutor.getInstance().executeSubmittedTasks();
	}

	/**
	 * Last step of the save chain: hands the whole working matrix to the standard deviation task.
	 */
	private void saveStandardDeviation() {
		SaveQuotationLinerGuideHerdStandardDeviationTask saveTask = new SaveQuotationLinerGuideHerdStandardDeviationTask();

		QuotationModel quotation = activeGroup.getQuotation();
		saveTask.setQuotationCriteria(quotation);
		saveTask.setHerdMatrix(modifiedMatrix);

		EventHandler<WorkerStateEvent> successEventHandler = new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				log.debug("Saving quotation liner guide herd standard deviation");
				// Clearing the samples after a successful save means a later persist does not
				// write the same deviation again unless new samples are added.
				modifiedMatrix.resetMeasurementSamples();
			}
		};

		DatabaseExecutor.getInstance().submitDbTask(saveTask, successEventHandler);
		DatabaseExecutor.getInstance().executeSubmittedTasks();
	}

	/**
	 * Loads the HERD_PARAMETER rows for the quotation, builds both matrices and publishes them to
	 * the parent tab. The fields, persisted flag and charts are then updated from the success
	 * handler.
	 */
	private void loadQuotationLinerGuideData() {
		LoadQuotationLinerGuideDataTask loadQuotationLinerGuideDataTask = new LoadQuotationLinerGuideDataTask();

		loadQuotationLinerGuideDataTask.setQuotationCriteria(activeGroup.getQuotation());
		loadQuotationLinerGuideDataTask.setLinerGuideParameterTypeCriteria(LinerGuideParameterTypeEnum.HERD_PARAMETER);

		EventHandler<WorkerStateEvent> successEventHandler = new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				List<QuotationLinerGuideData> quotationLinerGuideData = loadQuotationLinerGuideDataTask.getValue();

				log.debug("Getting quotation liner guide data list. {} quotation liner guide data found",
						quotationLinerGuideData.size());

				// Rows are sorted into grid cells by comparing their parameter id with the nine
				// instance ids; a row with any other id is not mapped. The key keeps the id so the
				// matrix can be saved under it again.
				Map<MeasurementKey, Integer> measurementMap = new HashMap<>();
				for (QuotationLinerGuideData data : quotationLinerGuideData) {
					if (Utils.getInstanceId("Liner Guide Parameter Teat Size Short Thin").equals(data.getLinerGuideParameterId())) {
						measurementMap.put(new MeasurementKey(0, 0, data.getLinerGuideParameterId()), data.getValueInteger());
					} else if (Utils.getInstanceId("Liner Guide Parameter Teat Size Short Average").equals(data.getLinerGuideParameterId())) {
						measurementMap.put(new MeasurementKey(0, 1, data.getLinerGuideParameterId()), data.getValueInteger());
					} else if (Utils.getInstanceId("Liner Guide Parameter Teat Size Short Wide").equals(data.getLinerGuideParameterId())) {
						measurementMap.put(new MeasurementKey(0, 2, data.getLinerGuideParameterId()), data.getValueInteger());
					} else if (Utils.getInstanceId("Liner Guide Parameter Teat Size Average Thin").equals(data.getLinerGuideParameterId())) {
						measurementMap.put(new MeasurementKey(1, 0, data.getLinerGuideParameterId()), data.getValueInteger());
					} else if (Utils.getInstanceId("Liner Guide Parameter Teat Size Average Average").equals(data.getLinerGuideParameterId())) {
						measurementMap.put(new MeasurementKey(1, 1, data.getLinerGuideParameterId()), data.getValueInteger());
					} else if (Utils.getInstanceId("Liner Guide Parameter Teat Size Average Wide").equals(data.getLinerGuideParameterId())) {
						measurementMap.put(new MeasurementKey(1, 2, data.getLinerGuideParameterId()), data.getValueInteger());
					} else if (Utils.getInstanceId("Liner Guide Parameter Teat Size Long Thin").equals(data.getLinerGuideParameterId())) {
						measurementMap.put(new MeasurementKey(2, 0, data.getLinerGuideParameterId()), data.getValueInteger());
					} else if (Utils.getInstanceId("Liner Guide Parameter Teat Size Long Average").equals(data.getLinerGuideParameterId())) {
						measurementMap.put(new MeasurementKey(2, 1, data.getLinerGuideParameterId()), data.getValueInteger());
					} else if (Utils.getInstanceId("Liner Guide Parameter Teat Size Long Wide").equals(data.getLinerGuideParameterId())) {
						measurementMap.put(new MeasurementKey(2, 2, data.getLinerGuideParameterId()), data.getValueInteger());
					}
				}

				// With no matching rows, both matrices are created empty with the nine ids.
				// Otherwise both are built from the same map and the current date, so a fresh load
				// starts out persisted.
				if (measurementMap.isEmpty()) {
					originalMatrix = HerdMatrix.emptyMatrix(Utils.getInstanceId("Liner Guide Parameter Teat Size Short Thin"),
							Utils.getInstanceId("Liner Guide Parameter Teat Size Short Average"), Utils.getInstanceId("Liner Guide Parameter Teat Size Short Wide"),
							Utils.getInstanceId("Liner Guide Parameter Teat Size Average Thin"), Utils.getInstanceId("Liner Guide Parameter Teat Size Average Average"),
							Utils.getInstanceId("Liner Guide Parameter Teat Size Average Wide"), Utils.getInstanceId("Liner Guide Parameter Teat Size Long Thin"),
							Utils.getInstanceId("Liner Guide Parameter Teat Size Long Average"), Utils.getInstanceId("Liner Guide Parameter Teat Size Long Wide"));
					modifiedMatrix = HerdMatrix.emptyMatrix(Utils.getInstanceId("Liner Guide Parameter Teat Size Short Thin"),
							Utils.getInstanceId("Liner Guide Parameter Teat Size Short Average"), Utils.getInstanceId("Liner Guide Parameter Teat Size Short Wide"),
							Utils.getInstanceId("Liner Guide Parameter Teat Size Average Thin"), Utils.getInstanceId("Liner Guide Parameter Teat Size Average Average"),
							Utils.getInstanceId("Liner Guide Parameter Teat Size Average Wide"), Utils.getInstanceId("Liner Guide Parameter Teat Size Long Thin"),
							Utils.getInstanceId("Liner Guide Parameter Teat Size Long Average"), Utils.getInstanceId("Liner Guide Parameter Teat Size Long Wide"));
				} else {
					originalMatrix = new HerdMatrix(measurementMap, new Date());
					modifiedMatrix = new HerdMatrix(measurementMap, new Date());
				}

				// Sharing the new matrices with the parent tab lets initializeControls skip the
				// database on later visits.
				parentTab.setOriginalHerdMatrix(originalMatrix);
				parentTab.setModifiedHerdMatrix(modifiedMatrix);

				updateHerdInputsFromMatrix(modifiedMatrix);

				setPersisted(originalMatrix.measurementsAreEqual(modifiedMatrix));
				refreshCharts();
			}
		};

		DatabaseExecutor.getInstance().submitDbTask(loadQuotationLinerGuideDataTask, successEventHandler);
		DatabaseExecutor.getInstance().executeSubmittedTasks();
	}

	/**
	 * Fills the nine fields from a matrix through StringUtils.convertInteger. The guard stops the
	 * field listeners from writing the values back or changing the persisted flag.
	 */
	public void updateHerdInputsFromMatrix(final HerdMatrix herdMatrix) {
		valuesSetProgrammatically = true;
		txtShortThin.setText(StringUtils.convertInteger(herdMatrix.getMeasurement(new MeasurementKey(0, 0))));
		txtShortAverage.setText(StringUtils.convertInteger(herdMatrix.getMeasurement(new MeasurementKey(0, 1))));
		txtShortWide.setText(StringUtils.convertInteger(herdMatrix.getMeasurement(new MeasurementKey(0, 2))));
		txtAverageThin.setText(StringUtils.convertInteger(herdMatrix.getMeasurement(new MeasurementKey(1, 0))));
		txtAverageAverage.setText(StringUtils.convertInteger(herdMatrix.getMeasurement(new MeasurementKey(1, 1))));
		txtAverageWide.setText(StringUtils.convertInteger(herdMatrix.getMeasurement(new MeasurementKey(1, 2))));
		txtLongThin.setText(StringUtils.convertInteger(herdMatrix.getMeasurement(new MeasurementKey(2, 0))));
		txtLongAverage.setText(StringUtils.convertInteger(herdMatrix.getMeasurement(new MeasurementKey(2, 1))));
		txtLongWide.setText(StringUtils.convertInteger(herdMatrix.getMeasurement(new MeasurementKey(2, 2))));
		valuesSetProgrammatically = false;
	}

	/**
	 * Queues a redraw of the bar chart and a tab switch through PlatformHelper.run.
	 */
	protected synchronized void refreshCharts() {
		log.debug("refreshCharts()");
		PlatformHelper.run(this::refreshBarChart);
		// Selecting the bubble tab and then the bar tab under the guard leaves the bar chart tab
		// selected without the selection listener opening the bubble chart dialog.
		PlatformHelper.run(() -> {
			valuesSetProgrammatically = true;
			chartTabPane.getSelectionModel().select(tabBubbleChart);
			chartTabPane.getSelectionModel().select(tabBarChart);
			valuesSetProgrammatically = false;
		});
	}

	/**
	 * Replaces the container's content with a new bar chart drawn from the working matrix; the
	 * container is cleared first so charts don't pile up.
	 */
	private synchronized void refreshBarChart() {
		log.debug("refreshBarChart()");
		barChartContainer.getChildren().clear();
		barChartContainer.getChildren().add(ChartHelper.prepareBarChart(modifiedMatrix, resourceBundle, true, GRAPH_WIDTH));
	}

	private void refreshBubbleChart() {
		log.debug("refreshBubbleChart()");
		bubbleChartContainer.getChildren().forEach(child -> ((CircularBubbleChart) child).cleanup());
		bubbleChartContainer.getChildren().clear();
		bubbleChartContainer.getChildren()
				.add(ChartHelper.prepareCustomBubbleChart(modifiedMatrix, resourceBundle, true, GRAPH_WIDTH));
	}

	/**
	 * Opens a save dialog for an .xlsx file, starting in the application's default folder with a
	 * template file name. The chooser returns null when the user cancels.
	 */
	private File getExportFile() {
		final FileChooser fileChooser = new FileChooser();
		final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		final String defaultFolder = applicationService.getDefaultFolder();
		final FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(
				resourceBundle.getString("HerdParametersTab.fileChooser.fileTypeXlsx"), "*.xlsx");
		fileChooser.setInitialDirectory(new File(defaultFolder));
		fileChooser.getExtensionFilters().add(extFilter);
		fileChooser.setInitialFileName("herd-measurements-template.xlsx");
		return fileChooser.showSaveDialog(groupControl.getStage());
	}

	/**
	 * Writes the herd template to the chosen file on a new thread while the global progress bar
	 * shows. The chosen folder becomes the default for the next chooser.
	 */
	@FXML
	protected void handleBtnDownloadTemplateAction(final ActionEvent event) {
		log.debug("handleBtnDownloadTemplateAction()");
		final File file = getExportFile();
		final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		if (FileHelper.fileChosen(file)) {
			applicationService.showGlobalProgressBar("HerdParametersTab.progress.exporting");
			applicationService.updateDefaultFolder(file.getParent());
			final AsqCommonTask<Void> task = new AsqCommonTask<Void>("export herd parameters template",
					resourceBundle.getString("HerdParametersTab.error.export"),
					resourceBundle.getString("HerdParametersTab.error.export")) {

				@Override
				protected Void call() throws Exception {
					// The export runs off the UI thread; its result is shown through
					// PlatformHelper.run, an info dialog on success and the export error dialog
					// otherwise.
					final LinerGuideHerdExporter exporter = new LinerGuideHerdExporter(file);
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

				// finalizeTask hides the progress bar as well, so the bar is not left showing when
				// the task ends another way.
				@Override
				protected void finalizeTask() {
					applicationService.hideGlobalProgressBar();
				}
			};
			new Thread(task).start();
		}
	}

	/**
	 * Reads an .xlsx file chosen by the user on a new thread, showing the progress bar and a wait
	 * cursor. Once the result is back, the fields, charts and persisted flag are refreshed from
	 * the working matrix.
	 */
	@FXML
	protected void handleBtnImportExcelAction(final ActionEvent event) {
		log.debug("handleBtnImportExcelAction()");
		final FileChooser fileChooser = new FileChooser();
		final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		final String defaultFolder = applicationService.getDefaultFolder();
		final FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(
				resourceBundle.getString("HerdParametersTab.fileChooser.fileTypeXlsx"), "*.xlsx");
		fileChooser.setInitialDirectory(new File(defaultFolder));
		fileChooser.getExtensionFilters().add(extFilter);
		final File file = fileChooser.showOpenDialog(groupControl.getStage());
		if (FileHelper.fileChosen(file)) {
			applicationService.showGlobalProgressBar("HerdParametersTab.progress.importing");
			changeCursor(Cursor.WAIT);
			applicationService.updateDefaultFolder(file.getParent());
			final AsqCommonTask<Void> task = new AsqCommonTask<Void>("import herd parameters",
					resourceBundle.getString("HerdParametersTab.error.import"),
					resourceBundle.getString("HerdParametersTab.error.import")) {

				@Override
				protected Void call() throws Exception {

					// The importer is given the working matrix itself, and the success path reads
					// the fields and charts back from that same matrix.
					final LinerGuideHerdImporter importer = new LinerGuideHerdImporter(file, modifiedMatrix);
					final ExecutionResult executionResult = importer.importFile();

					PlatformHelper.run(() -> {
						applicationService.hideGlobalProgressBar();
						changeCursor(Cursor.DEFAULT);
						if (executionResult.isSuccessful()) {
							// A clean import shows the importer's own success message, in a plain
							// dialog when isExcludedMeasurementMessage is true and in a scrolling
							// one otherwise. With warnings, the heading and each message go on
							// separate lines: two messages "a" and "b" give "heading\na\nb\n".
							if (CollectionUtils.isEmpty(executionResult.getMessages())) {
								if (importer.isExcludedMeasurementMessage()) {
									applicationService.showInfoDialog(importer.getSuccessfullyMessage());

								} else {
									applicationService.showInfoDialogWithScroll(importer.getSuccessfullyMessage());
								}
							} else {
								final StringBuilder sb = new StringBuilder();
								sb.append(resourceBundle.getString("HerdParametersTab.message.importedWithWarnings")).append('\n');
								for (final String message : executionResult.getMessages()) {
									sb.append(message).append('\n');
								}
								applicationService.showInfoDialog(sb.toString());
							}

							// The persisted flag is set before the fields are refilled;
							// updateHerdInputsFromMatrix raises the guard, so refilling does not
							// recompute it.
							formPersisted.set(originalMatrix.measurementsAreEqual(modifiedMatrix));
							updateHerdInputsFromMatrix(modifiedMatrix);
							refreshCharts();
						} else {
							applicationService.showErrorDialog(resourceBundle.getString("HerdParametersTab.error.import"));
						}
					});
					return null;
				}

				// Resets the progress bar and the cursor too, matching what the success path does.
				@Override
				protected void finalizeTask() {
					applicationService.hideGlobalProgressBar();
					changeCursor(Cursor.DEFAULT);
				}

			};
			new Thread(task).start();
		}
	}

	/**
	 * Does nothing when the group control has no stage yet, so import works even without a window
	 * to show the cursor on.
	 */
	private void changeCursor(final Cursor cursor) {
		if (groupControl.getStage() != null) {
			groupControl.getStage().getScene().setCursor(cursor);
		}
	}

}
