/*
 * Edit tab for the summary of one VMS milking system quotation, loaded from an FXML scene.
 * initialize wires the controls once, loads milking styles from the database and installs
 * listeners. fillDetails then copies a MilkingQuotation into the form, and
 * fillQuotationWithFormData copies the form back. The remaining handlers do four things: amend the
 * contract date, import or export the contract PDF on background threads, and flag selected animal
 * types that the chosen style or type does not support. The parent MilkingSystemEditPane must be
 * set through setParent before any method that reads parent.getObject() runs.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.transfer.QuotationContractExporter;
import com.bralador.asq.client.transfer.QuotationContractImporter;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.component.AsqButtonPane;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqDateFieldControl;
import com.bralador.asq.client.ui.component.AsqLabelControl;
import com.bralador.asq.client.ui.component.AsqMultiChoiceControl;
import com.bralador.asq.client.ui.component.AsqMultiControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.component.AsqTooltipControl;
import com.bralador.asq.client.ui.controller.AbstractSystemPane;
import com.bralador.asq.client.ui.controller.CommonSummaryTab;
import com.bralador.asq.client.ui.controller.ContainerEditControl;
import com.bralador.asq.client.ui.controller.milking.MilkingSystemEditPane;
import com.bralador.asq.client.ui.task.AsqCommonTask;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.FileHelper;
import com.bralador.asq.client.util.NodeElementHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.VmsUtils;
import com.bralador.asq.client.validation.ContractValidationInput;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.database.cache.AnimalTypeFactoryBean;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadSystemStylesTask;
import com.bralador.asq.database.concurrency.LoadSystemTypesTask;
import com.bralador.asq.database.concurrency.SaveSnapshotTask;
import com.bralador.asq.database.entities.AbstractTranslatableEntity;
import com.bralador.asq.database.entities.AnimalType;
import com.bralador.asq.database.entities.QuotationStyle;
import com.bralador.asq.database.entities.QuotationType;
import com.bralador.asq.database.entities.StyleAnimalType;
import com.bralador.asq.database.entities.TypeAnimalType;
import com.bralador.asq.utils.StringUtils;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import lombok.extern.slf4j.Slf4j;

/**
 * readOnly, weak, resourceBundle and quotationService are not declared here, so they come from
 * CommonSummaryTab; every control binding and listener below relies on them.
 */
@Slf4j
public class VmsSystemSummaryTab extends CommonSummaryTab {
	public static final String STYLE_ASQ_COMBO_PANE_BOTTOM = "asq-combo-pane-bottom";

	/**
	 * Items for the style combo, replaced when the asynchronous style load succeeds; fillDetails
	 * searches this list, so it must be filled before a quotation is shown.
	 */
	private ObservableList<QuotationStyle> styles;
	/**
	 * Items for the type combo; they are reloaded whenever the style changes, asynchronously from
	 * the listener or synchronously in fillDetails.
	 */
	private ObservableList<QuotationType> types;

	// main control
	private MilkingSystemEditPane parent;
	/**
	 * Values 1 to MilkingQuotation.MAX_NUMBER_OF_DAILY_CLEANINGS, built in initialize; fillDetails
	 * picks the stored session count from this list.
	 */
	private ObservableList<Integer> cleaningSessionsCounts;

	// UI controls
	@FXML
	private AsqTextFieldControl txtSystemName;
	@FXML
	private AsqComboBoxControl<QuotationStyle> comboMilkingStyle;
	@FXML
	private AsqComboBoxControl<QuotationType> comboMilkingType;
	@FXML
	private AsqMultiControl comboAnimalTypes;
	@FXML
	private AsqMultiChoiceControl<AnimalType> animalTypes;
	@FXML
	private AsqTextFieldControl txtYieldPerCow;
	@FXML
	private AsqDateFieldControl latestAmendmentDate;
	@FXML
	private Button btnAmendContractDate;
	@FXML
	private ToggleGroup tgNotes;
	@FXML
	private ToggleButton btnPublicNotes;
	@FXML
	private ToggleButton btnPersonalNotes;
	@FXML
	private TextArea txtNotes;
	@FXML
	private AsqTextFieldControl txtPumpRunningHours;
	@FXML
	private AsqTextFieldControl txtCompressorRunningHours;
	@FXML
	private AsqComboBoxControl<Integer> comboNumCleaningSessions;
	@FXML
	private AsqTextFieldControl txtDeliveryInterval;
	@FXML
	private AsqDateFieldControl deliveryDate;
	@FXML
	private ImageView imgWarnStyle;
	@FXML
	private ImageView imgWarnType;
	@FXML
	private VBox rightContainer;
	@FXML
	private StackPane additionalParameterPane;
	@FXML
	private VBox additionalParameterFieldContainer;
	@FXML
	private VBox maintenancePlanningFieldContainer;
	@FXML
	private Text txtReferenceNumber;
	@FXML
	private AsqLabelControl lblUploadContract;
	@FXML
	private Button btnUploadReplacePdf;
	@FXML
	private Hyperlink hLinkUploadReplacePdfName;

	/**
	 * Set to true only for the length of fillDetails, so the style listener does not start an
	 * asynchronous type reload that would overwrite the type being restored.
	 */
	private boolean valuesSetProgrammatically;
	/**
	 * Holds whichever notes text is not on screen: the personal notes while the public toggle is
	 * active, and the public notes otherwise.
	 */
	private String notes;
	/**
	 * Read once per tab from the active user's country; when false, the incompatible-animal
	 * warnings are never turned on.
	 */
	private boolean enforceAnimalCompatibility;
	/**
	 * Null until a quotation supplies a count; the amend action increments it and
	 * fillQuotationWithFormData writes it back only when it is non-null.
	 */
	private Integer amendmentCount;
	/**
	 * Observable wrapper around the user's technician flag, so it can be combined with readOnly in
	 * the disable bindings.
	 */
	private BooleanProperty serviceTechnician;

	@Override
	public String getSceneFile() {
		return "fxml/milking/vms/vmsSystemSummaryTab.fxml";
	}

	/**
	 * Order matters here: styles must be requested before any quotation is filled, and the upload
	 * label and amendment field start hidden (null quotation) until fillDetails passes real data.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);

		enforceAnimalCompatibility = UserSession.getInstance().getActiveUser().getCountry().isEnforceAnimalCompatibility();

		serviceTechnician = new SimpleBooleanProperty(this, "serviceTechnician", false);
		serviceTechnician.set(UserSession.getInstance().getActiveUser().isServiceTechnician());

		comboMilkingStyle.setFormatter(AbstractTranslatableEntity::getName);
		comboMilkingType.setFormatter(AbstractTranslatableEntity::getName);

		txtSystemName.disableProperty().bind(readOnly);
		txtYieldPerCow.disableProperty().bind(readOnly);
		// Notes stay editable for service technicians even in read-only mode. With readOnly true
		// and technician true, the binding is true AND false, so the field is enabled.
		txtNotes.disableProperty().bind(readOnly.and(serviceTechnician.not()));
		txtPumpRunningHours.disableProperty().bind(readOnly);
		txtCompressorRunningHours.disableProperty().bind(readOnly);
		comboNumCleaningSessions.disableProperty().bind(readOnly);
		btnPublicNotes.disableProperty().bind(readOnly.and(serviceTechnician.not()));
		// Unlike the public toggle, the personal toggle gets no technician exception, so a
		// technician in read-only mode can edit only the public notes.
		btnPersonalNotes.disableProperty().bind(readOnly);
		txtDeliveryInterval.disableProperty().bind(readOnly);
		deliveryDate.disableProperty().bind(readOnly);
		btnUploadReplacePdf.disableProperty().bind(readOnly);
		// In read-only mode the upload button is both disabled and hidden.
		btnUploadReplacePdf.visibleProperty().bind(readOnly.not());

		comboAnimalTypes.setVisible(false);

		loadAndProcessSystemStyles();

		refreshUploadContract(null);
		initLatestAmendmentDate(null);
		// The amendment date is shown but never typed; it only changes through the amend action or
		// fillDetails.
		latestAmendmentDate.setDisableDateField(true);

		// Reacts only to user selections. A new style starts the type reload, refreshes the style
		// warning and hides the type warning, because the type selection is cleared when the
		// reload arrives.
		weak.addChangeListener(comboMilkingStyle.selectedItemProperty(), (observable, oldQuotationStyle, newValue) -> {
			QuotationStyle newQuotationStyle = newValue;
			if (!valuesSetProgrammatically) {
				if (newQuotationStyle != null) {
					loadAndProcessSystemTypes(newQuotationStyle);
					if (enforceAnimalCompatibility) {
						initStyleAnimalTypeImgWarns(newQuotationStyle.getStyleId());
					}
					imgWarnType.setVisible(false);
				} else {
					// With no style there are no types to choose, so the type combo is locked and
					// emptied, and both warnings are dropped.
					comboMilkingType.setDisable(true);
					comboMilkingType.select(null);
                    imgWarnStyle.setVisible(false);
                    imgWarnType.setVisible(false);
				}
			}
		});
		// Both combos start disabled; nothing in this class enables them.
		comboMilkingStyle.setDisable(true);
		comboMilkingType.setDisable(true);

		// Re-checks compatibility on every change to the animal selection. An empty selection
		// cannot be incompatible, so both warnings are hidden even when enforcement is off.
		weak.addListChangeListener(animalTypes.getSelectionModel().getSelectedItems(), c -> {
			log.debug("animalTypes selectedItems size: {}", c.getList().size());
			if (c.getList().isEmpty()) {
				imgWarnStyle.setVisible(false);
				imgWarnType.setVisible(false);
			} else if (enforceAnimalCompatibility) {
				if (comboMilkingStyle.getSelectedItem() != null) {
					initStyleAnimalTypeImgWarns(comboMilkingStyle.getSelectedItem().getStyleId());
				}
				if (comboMilkingType.getSelectedItem() != null) {
					initTypeAnimalTypeImgWarns(comboMilkingType.getSelectedItem().getTypeId());
				}
			}
		});
        AnimalTypeFactoryBean animalTypeFactoryBean = ApplicationCache.getInstance().getCacheBean(AnimalTypeFactoryBean.class);
        Map<Long, AnimalType> animalTypesMap = animalTypeFactoryBean.getAnimalTypeMap();
        // The selectable animal types are every entry of the cached map, copied into a new list so
        // the control does not hold the cache's own collection.
        ObservableList<AnimalType> animalTypeList = FXCollections.observableArrayList(new ArrayList<>(animalTypesMap.values()));
		animalTypes.setItems(animalTypeList);
		// Keeps two texts in one TextArea. On a real switch, the text on screen goes into notes
		// and the stored text comes back. Example: with public shown as "A" and notes = "B",
		// switching to personal leaves notes = "A" and shows "B".
		weak.addChangeListener(tgNotes.selectedToggleProperty(), (observable, oldValue, newValue) -> {
			if (newValue == null) {
				// clicking the selected toggle deselects it; treat it as switching to the other one
				if (oldValue == btnPublicNotes) {
					tgNotes.selectToggle(btnPersonalNotes);
				} else if (oldValue == btnPersonalNotes) {
					tgNotes.selectToggle(btnPublicNotes);
				}
				// The reselect fires this listener again with a non-null value, and that second
				// call does the swap, so this call must stop here to avoid swapping twice.
				return;
			}

			String oldNotes = notes;
			notes = txtNotes.getText();
			txtNotes.setText(oldNotes);
		});
		cleaningSessionsCounts = FXCollections.observableList(new ArrayList<>());
		for (int i = 1; i <= MilkingQuotation.MAX_NUMBER_OF_DAILY_CLEANINGS.intValue(); i++) {
			cleaningSessionsCounts.add(i);
		}
		comboNumCleaningSessions.setItems(cleaningSessionsCounts);
		// No session count is preselected until fillDetails supplies one.
		comboNumCleaningSessions.select(null);

		txtSystemName.setText("");
	}

	public final void setParent(MilkingSystemEditPane parent) {
		this.parent = parent;
	}

	@FXML
	private void handleAmendContractDateAction() {
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		if (!applicationService.checkOnline()) {
			return;
		}

		if (isConfirmDialog()) {
			ContainerEditControl<?> editControl = parent.getSystemPane().getContainerEditControl();
			if (editControl.isInputValid() && editControl.isBusinessDataValid()) {
				// A null count becomes 0 and any other count goes up by one, so 2 becomes 3.
				amendmentCount = amendmentCount != null ? amendmentCount + 1 : 0;
				latestAmendmentDate.setValue(LocalDate.now());
				fillQuotationWithFormData(parent.getObject());

				AbstractSystemPane<?> systemPane = parent.getSystemPane();
				// Buttons stay disabled through both background saves; saveSnapshot's finalizeTask
				// turns them back on.
				systemPane.getButtonPane().disableButtons();
				btnAmendContractDate.setDisable(true);
				SaveQuotationTask task = new SaveQuotationTask("saving snapshot from quotation", resourceBundle) {

					@Override
					protected void handleSuccess() {
						// The snapshot is taken only after the quotation save succeeds, so it
						// reflects the amended data.
						saveSnapshot(systemPane);
					}

				};

				task.setQuotationModelCriteria(parent.getObject());
				new Thread(task).start();
			}
		}
	}

	@FXML
	private void handleUploadContractFromPdfAction(ActionEvent event) {
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		if (!applicationService.checkOnline()) {
			return;
		}

		FileChooser fileChooser = new FileChooser();
		ExtensionFilter extFilter = new ExtensionFilter(resourceBundle.getString("systemSummaryTab.fileChooser.fileType.extension"),
				"*.pdf");

		fileChooser.setInitialDirectory(new File(applicationService.getDefaultFolder()));
		fileChooser.getExtensionFilters().add(extFilter);

		File file = fileChooser.showOpenDialog(applicationService.getCurrentStage());
		if (FileHelper.fileChosen(file)) {
			// 4 MB upload limit
			if (file.length() > 4194304L) {
				applicationService.showErrorDialog(resourceBundle.getString("systemSummaryTab.uploadPdf.error.fileTooLarge"));
				return;
			}
			// The folder of the chosen file becomes the default for the next file dialog.
			applicationService.updateDefaultFolder(file.getParent());
			applicationService.showGlobalProgressBar("systemSummaryTab.uploadPdf.progress.importing");
			AsqCommonTask<Void> task = new AsqCommonTask<Void>("import Quotation Contract",
					resourceBundle.getString("systemSummaryTab.uploadPdf.error.import"),
					resourceBundle.getString("systemSummaryTab.uploadPdf.error.import")) {
				@Override
				protected Void call() throws Exception {
					// Runs inside call() on the worker thread.
					changeCursor(applicationService, Cursor.DEFAULT);
					QuotationContractImporter importer = new QuotationContractImporter(file);
					importer.setQuotationCriteria(parent.getObject());
					ExecutionResult executionResult = importer.importFile();
					// Dialogs and control updates are handed to PlatformHelper.run because call()
					// executes off the JavaFX thread. The link is refreshed even when the import
					// fails.
					PlatformHelper.run(() -> {
						applicationService.hideGlobalProgressBar();
						if (!executionResult.isSuccessful()) {
							applicationService
									.showErrorDialog(resourceBundle.getString("systemSummaryTab.uploadPdf.error.import"));
						}
						refreshHLinkUploadReplacePdfName(parent.getObject());
					});
					return null;
				}

				@Override
				protected void finalizeTask() {
					// Hides the progress bar again after completion; both the success path and
					// finalizeTask hide it.
					applicationService.hideGlobalProgressBar();
				}
			};
			new Thread(task).start();
		}
	}

	@FXML
	private void handleUploadContractToPdfAction(ActionEvent event) {
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		if (!applicationService.checkOnline()) {
			return;
		}

		File file = getExportFile();
		if (FileHelper.fileChosen(file)) {
			applicationService.showGlobalProgressBar("systemSummaryTab.uploadPdf.progress.exporting");
			applicationService.updateDefaultFolder(file.getParent());
			AsqCommonTask<Void> task = new AsqCommonTask<Void>("export Quotation Contract",
					resourceBundle.getString("systemSummaryTab.uploadPdf.error.export"),
					resourceBundle.getString("systemSummaryTab.uploadPdf.error.export")) {
				@Override
				protected Void call() throws Exception {
					QuotationContractExporter exporter = new QuotationContractExporter(file);
					exporter.setQuotationCriteria(parent.getObject());
					boolean resultSave = exporter.export();
					PlatformHelper.run(() -> {
						applicationService.hideGlobalProgressBar();
						if (!resultSave) {
							applicationService
									.showErrorDialog(resourceBundle.getString("systemSummaryTab.uploadPdf.error.export"));
						}
					});
					return null;
				}

				@Override
				protected void finalizeTask() {
					applicationService.hideGlobalProgressBar();
				}
			};
			new Thread(task).start();
		}
	}

	/**
	 * Builds a save dialog limited to PDF files, opening in the remembered default folder and
	 * suggesting the quotation's stored contract file name; it returns null when the user cancels.
	 */
	private File getExportFile() {
		FileChooser fileChooser = new FileChooser();
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		String defaultFolder = applicationService.getDefaultFolder();
		ExtensionFilter extFilter = new ExtensionFilter(resourceBundle.getString("systemSummaryTab.fileChooser.fileType.extension"),
				"*.pdf");
		fileChooser.setInitialDirectory(new File(defaultFolder));
		fileChooser.getExtensionFilters().add(extFilter);
		fileChooser.setInitialFileName(parent.getObject().getUploadContractFileName());
		return fileChooser.showSaveDialog(applicationService.getCurrentStage());
	}

	/**
	 * Returns true only when the user presses the custom yes button. The message includes the
	 * contract sign date taken from the quotation's VMS instances.
	 */
	private boolean isConfirmDialog() {
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		return applicationService.showConfirmDialogWithCustomOK(Utils.getAmendmentDateMessage(resourceBundle, getContractSignDate()),
				resourceBundle.getString("common.yes.btn"));
	}

	private LocalDate getContractSignDate() {
		return Utils.getVmsContractStartDate(parent.getObject().getVmsInstances());
	}

	/**
	 * Saves a snapshot of the quotation. Its finalizeTask re-enables the button pane, the renewal
	 * button and the amend button, then rebuilds the summary button with the new amendment count.
	 */
	private void saveSnapshot(AbstractSystemPane<?> systemPane) {
		AsqButtonPane<?> buttonPane = systemPane.getButtonPane();
		SaveSnapshotTask task = new SaveSnapshotTask("Saving snapshot from quotation", resourceBundle) {

			@Override
			protected void finalizeTask() {
				buttonPane.enableButtons();
				buttonPane.setDisabledRenewalContractButton(false);
				btnAmendContractDate.setDisable(false);
				systemPane.initializeSummaryButton(amendmentCount);
			}

		};
		task.setQuotationCriteria(parent.getObject());
		new Thread(task).start();
	}

	/**
	 * Asynchronous type load for the given style. On success the list is stored in types, and the
	 * combo update plus the cleared selection are handed to PlatformHelper.run.
	 */
	private void loadAndProcessSystemTypes(QuotationStyle systemStyle) {
		LoadSystemTypesTask loadSystemTypesTask = new LoadSystemTypesTask();
		loadSystemTypesTask.setSystemStyleCriteria(systemStyle);

		EventHandler<WorkerStateEvent> successEventHandler = event -> {
			types = FXCollections.observableList(loadSystemTypesTask.getValue());
			PlatformHelper.run(() -> {
				comboMilkingType.setItems(types);
				comboMilkingType.select(null);
			});
		};
		// Submitting only queues the task; executeSubmittedTasks is what starts it.
		DatabaseExecutor.getInstance().submitDbTask(loadSystemTypesTask, successEventHandler);
		DatabaseExecutor.getInstance().executeSubmittedTasks();
	}

	/**
	 * Loads the styles for the fixed instance name "System Milking". The success handler fills the
	 * style combo and clears its selection.
	 */
	private void loadAndProcessSystemStyles() {
		LoadSystemStylesTask loadSystemStylesTask = new LoadSystemStylesTask();
		loadSystemStylesTask.setSystemInstanceNameCriteria("System Milking");

		EventHandler<WorkerStateEvent> successEventHandler = event -> {
			styles = FXCollections.observableList(loadSystemStylesTask.getValue());
			comboMilkingStyle.setItems(styles);
			comboMilkingStyle.select(null);
		};
		DatabaseExecutor.getInstance().submitDbTask(loadSystemStylesTask, successEventHandler);
		DatabaseExecutor.getInstance().executeSubmittedTasks();
	}

	/**
	 * Copies a quotation into the form with listener reactions suppressed. A null quotation resets
	 * the fields to blanks and preselects the default animal type.
	 */
	public void fillDetails(MilkingQuotation quotation) {
		valuesSetProgrammatically = true;

        AnimalTypeFactoryBean animalTypeFactoryBean = ApplicationCache.getInstance().getCacheBean(AnimalTypeFactoryBean.class);
        AnimalType defaultAnimalType = animalTypeFactoryBean.getDefaultAnimalType();
		if (quotation != null) {
			txtSystemName.setText(quotation.getName());
			QuotationStyle newStyle = quotation.getStyle();
			// Styles are matched by id against the loaded list rather than by the quotation's own
			// object, so the combo selects an item it already holds. An empty style clears both
			// combos.
			if (!Utils.isTranslationEmpty(newStyle)) {
				for (QuotationStyle style : styles) {
					if (style.getStyleId().compareTo(newStyle.getStyleId()) == 0) {
						comboMilkingStyle.select(style);
						break;
					}
				}

				// Types are fetched synchronously here, so the stored type can be selected at once
				// instead of waiting for the listener's asynchronous load.
				types = FXCollections.observableList(quotationService.getSystemTypes(newStyle));
				comboMilkingType.setItems(types);

				QuotationType newType = quotation.getType();
				if (!Utils.isTranslationEmpty(newType)) {
					for (QuotationType type : types) {
						if (type.getTypeId().compareTo(newType.getTypeId()) == 0) {
							comboMilkingType.select(type);
							break;
						}
					}
				} else {
					comboMilkingType.select(null);
				}
			} else {
				comboMilkingStyle.select(null);
				comboMilkingType.select(null);
			}

			List<AnimalType> animalTypeList = quotation.getQuotationAnimalTypes();

			// Adds each stored animal type to the current selection, which fires the selection
			// listener once per type.
			for (AnimalType animalType : animalTypeList) {
				animalTypes.getSelectionModel().select(animalType);
			}

			setControlValue(txtPumpRunningHours, "Param VMS Pump running hours per day", quotation);
			setControlValue(txtCompressorRunningHours, "Param VMS Compressor running hours per year", quotation);

			// A missing session count falls back to
			// MilkingQuotation.DEFAULT_DAILY_CLEANING_SESSIONS. The value is compared as an int,
			// so a stored 2.7 matches 2, and a value outside 1 to MAX selects nothing new.
			BigDecimal numDailyCleaningSessions = quotation.getParameterValue("Param Number of Daily Cleaning Sessions");
			if (numDailyCleaningSessions == null) {
				numDailyCleaningSessions = BigDecimal.valueOf(MilkingQuotation.DEFAULT_DAILY_CLEANING_SESSIONS.intValue());
			}
			for (Integer value : cleaningSessionsCounts) {
				if (value.intValue() == numDailyCleaningSessions.intValue()) {
					comboNumCleaningSessions.select(value);
					break;
				}
			}

			txtYieldPerCow.setText(StringUtils.convertBigDecimal(quotation.getYieldPerCow(), 2));
			// The public notes go on screen and the personal notes go into notes, which assumes
			// the public toggle is the active one at this point.
			txtNotes.setText(quotation.getPublicNotes());
			notes = quotation.getPersonalNotes();
			BigDecimal numDeliveryInterval = quotation.getParameterValue("Param Milking Delivery Interval in months");
			// Without a stored delivery interval, the country's default interval is shown.
			if (numDeliveryInterval == null) {
				numDeliveryInterval = BigDecimal.valueOf(UserSession.getInstance().getActiveUser().getCountry().getDefaultDeliveryInterval().intValue());
			}
			txtDeliveryInterval.setText(StringUtils.convertBigDecimal(numDeliveryInterval));
			deliveryDate.setValue(quotation.getFirstDeliveryDate());

			txtReferenceNumber.setText(quotation.getSystemReferenceNumber());

			// The warnings are recalculated after style, type and animals are all set, because the
			// listeners either skipped this work or ran before the style and type were chosen.
			if (enforceAnimalCompatibility) {
				if (comboMilkingStyle.getSelectedItem() != null) {
					initStyleAnimalTypeImgWarns(comboMilkingStyle.getSelectedItem().getStyleId());
				}
				if (comboMilkingType.getSelectedItem() != null) {
					initTypeAnimalTypeImgWarns(comboMilkingType.getSelectedItem().getTypeId());
				}
			}
			amendmentCount = quotation.getAmendmentCount();
			// The date is copied only for a positive count, so a count of 0 or null leaves the
			// field as it was.
			if (amendmentCount != null && amendmentCount.intValue() > 0) {
				LocalDate quotationLatestAmendmentDate = quotation.getLatestAmendmentDate();
				latestAmendmentDate.setValue(quotationLatestAmendmentDate);
			}
			refreshUploadContract(quotation);
			// Visibility of the amendment date follows parent.getObject() rather than the
			// quotation argument.
			initLatestAmendmentDate(parent.getObject());

		} else {
			txtSystemName.setText("");
			comboMilkingStyle.select(null);
			comboMilkingType.select(null);
			animalTypes.getSelectionModel().select(defaultAnimalType);
			txtDeliveryInterval.setText("");
			deliveryDate.setValue(null);
			txtNotes.setText("");
		}

		valuesSetProgrammatically = false;
	}

	/**
	 * Registers the form rules with the parent validator. The name is mandatory, yield per cow
	 * must lie in 0.01 to 99999999.99 and the delivery interval in 1 to 12, plus contract checks
	 * on the delivery, running-hour and style/type fields in voluntary mode.
	 */
	public void initValidations() {

		ContractValidationInput contractInput = new ContractValidationInput(null, null, null, null, deliveryDate, null,
				txtDeliveryInterval, txtPumpRunningHours, txtCompressorRunningHours, null, null, null, null, null,
				comboMilkingStyle, comboMilkingType, null, null);
		contractInput.setVoluntary(true);

		parent.getValidator()
				.addMandatoryRequirement(txtSystemName, resourceBundle.getString("MilkingSystemEditPane.prompt.validation.specifySystemName"),
						GraphicOptionEnum.HIGHLIGHT_CAPTION, GraphicOptionEnum.SET_PROMPT_TEXT)
				.addDecimalRangeValidation(txtYieldPerCow, Double.valueOf(0.01), Double.valueOf(99999999.99),
						resourceBundle.getString("common.error.inputInvalid"), GraphicOptionEnum.SHOW_ERROR_CAPTION)
				.addDecimalRangeValidation(txtDeliveryInterval, Integer.valueOf(1), Integer.valueOf(12),
						resourceBundle.getString("common.error.inputInvalid"), GraphicOptionEnum.SHOW_ERROR_CAPTION)
				.addContractValidation(contractInput, resourceBundle.getString("common.error.inputInvalid"));
	}

	/**
	 * Copies the form into the quotation. An empty style or type selection keeps the quotation's
	 * previous value instead of clearing it, while yield, session count and delivery date are
	 * cleared when empty.
	 */
	public void fillQuotationWithFormData(MilkingQuotation quotation) {
		quotation.setName(txtSystemName.getText());
		if (comboMilkingStyle.getSelectedItem() != null) {
			quotation.setStyle(comboMilkingStyle.getSelectedItem());
		}
		if (comboMilkingType.getSelectedItem() != null) {
			quotation.setType(comboMilkingType.getSelectedItem());
		}
		fillAnimalTypes(quotation);

		getControlValue(txtPumpRunningHours, "Param VMS Pump running hours per day", quotation);
		getControlValue(txtCompressorRunningHours, "Param VMS Compressor running hours per year", quotation);

		if (comboNumCleaningSessions.getSelectedItem() != null) {
			// The selected count is stored as a BigDecimal parameter; with no selection the
			// parameter is set to null.
			quotation.setParameterValue("Param Number of Daily Cleaning Sessions", BigDecimal.valueOf(comboNumCleaningSessions.getSelectedItem().intValue()));
		} else {
			quotation.setParameterValue("Param Number of Daily Cleaning Sessions", null);
		}

		// business view
		if (!StringUtils.isEmpty(txtYieldPerCow.getText())) {
			quotation.setYieldPerCow(StringUtils.parseBigDecimal(txtYieldPerCow.getText()));
		} else {
			quotation.setYieldPerCow(null);
		}

		// Undoes the toggle swap when saving. The visible text belongs to the active toggle and
		// notes holds the other text, so both fields are saved no matter which one is shown.
		if (tgNotes.getSelectedToggle().equals(btnPublicNotes)) {
			quotation.setPublicNotes(txtNotes.getText());
			quotation.setPersonalNotes(notes);
		} else if (tgNotes.getSelectedToggle().equals(btnPersonalNotes)) {
			quotation.setPublicNotes(notes);
			quotation.setPersonalNotes(txtNotes.getText());
		}

		getControlValue(txtDeliveryInterval, "Param Milking Delivery Interval in months", quotation);
		quotation.setFirstDeliveryDate(deliveryDate.getValue());

		// A null date or a null count never overwrites the quotation's stored value.
		LocalDate amendmentDate = latestAmendmentDate.getValue();
		if (amendmentDate != null) {
			quotation.setLatestAmendmentDate(amendmentDate);
		}

		if (amendmentCount != null) {
			quotation.setAmendmentCount(amendmentCount);
		}

	}

	/**
	 * Shows the amendment date only when Utils treats the quotation as an amendable signed
	 * contract. In that case the field count is reloaded from the quotation, and otherwise the
	 * field count is left unchanged.
	 */
	private void initLatestAmendmentDate(MilkingQuotation milking) {
		boolean amendmentDateVisible = milking != null && Utils.isAmendSignedContract(milking);
		if (amendmentDateVisible) {
			amendmentCount = milking.getAmendmentCount();
		}

		NodeElementHelper.initCurrentNodeVisible(maintenancePlanningFieldContainer.getChildren(), null, latestAmendmentDate,
				amendmentDateVisible);
	}

	/**
	 * Replaces the quotation's selected animal types with the current selection; clearing first
	 * keeps types that were deselected from surviving.
	 */
	private void fillAnimalTypes(MilkingQuotation quotation) {
		quotation.getSelectedAnimalTypes().clear();
		for (AnimalType animalType : animalTypes.getSelectionModel().getSelectedItems()) {
			quotation.getSelectedAnimalTypes().add(animalType);
		}
	}

	/**
	 * Shows the style warning icon, with a tooltip naming the offending animals, when any selected
	 * animal type is not allowed for the style; otherwise the icon is hidden.
	 */
	private void initStyleAnimalTypeImgWarns(Long styleId) {
		String incompatibleStyleAnimalType = getIncompatibleStyleAnimalType(styleId);
		if (!incompatibleStyleAnimalType.isEmpty()) {
			String message = MessageFormat.format(resourceBundle.getString("systemEditPane.warnSign.description"),
					incompatibleStyleAnimalType);
			AsqTooltipControl warningIncompatible = new AsqTooltipControl(message);
			AsqTooltipControl.install(imgWarnStyle, warningIncompatible);
			imgWarnStyle.setVisible(true);
		} else {
			imgWarnStyle.setVisible(false);
		}

		String message = MessageFormat.format(resourceBundle.getString("systemEditPane.warnSign.description"),
				incompatibleStyleAnimalType);
		AsqTooltipControl warningIncompatible = new AsqTooltipControl(message);
		AsqTooltipControl.install(imgWarnStyle, warningIncompatible);
	}

	private String getIncompatibleStyleAnimalType(Long styleId) {
		List<Long> animalTypeIds = quotationService.getStyleAnimalTypesByStyleId(styleId).stream().map(StyleAnimalType::getAnimalTypeId)
				.collect(Collectors.toList());

		return getIncompatibleAnimalType(animalTypeIds);
	}

	/**
	 * Returns the names of selected animal types whose id is not in the allowed list, joined with
	 * ", ". Example: with Cow (1) and Goat (3) selected and allowed ids [1, 2], the result is
	 * "Goat". An empty string means everything is compatible.
	 */
	private String getIncompatibleAnimalType(List<Long> animalTypeIds) {
		String incompatibleAnimalType = animalTypes.getSelectionModel().getSelectedItems().stream()
				.filter(animalType -> !animalTypeIds.contains(animalType.getId())).map(AnimalType::getName)
				.collect(Collectors.joining(", "));
		return incompatibleAnimalType;
	}

	/**
	 * Same check as for the style, using the type's allowed animal types and the type warning
	 * icon.
	 */
	private void initTypeAnimalTypeImgWarns(Long typeId) {
		String incompatibleTypeAnimalType = getIncompatibleTypeAnimalType(typeId);
		if (!incompatibleTypeAnimalType.isEmpty()) {
			String message = MessageFormat.format(resourceBundle.getString("systemEditPane.warnSign.description"),
					incompatibleTypeAnimalType);
			AsqTooltipControl warningIncompatible = new AsqTooltipControl(message);
			AsqTooltipControl.install(imgWarnType, warningIncompatible);
			imgWarnType.setVisible(true);
		} else {
			imgWarnType.setVisible(false);
		}
	}

	private String getIncompatibleTypeAnimalType(Long typeId) {
		List<Long> animalTypeIds = quotationService.getTypeAnimalTypesByStyleId(typeId).stream().map(TypeAnimalType::getAnimalTypeId)
				.collect(Collectors.toList());
		return getIncompatibleAnimalType(animalTypeIds);
	}

	/**
	 * Public entry point so the parent pane can refresh the amendment date after saving.
	 */
	public void refreshLatestAmendmentDate(MilkingQuotation milking) {
		initLatestAmendmentDate(milking);
	}

	/**
	 * Shows the upload label only once VmsUtils reports the quotation's VMS contract as signed,
	 * then refreshes the button text and the file link.
	 */
	public void refreshUploadContract(MilkingQuotation milking) {
		boolean isUploadContractVisible = milking != null && VmsUtils.isVmsContractSigned(milking.getVmsInstances());
		NodeElementHelper.initCurrentNodeVisible(maintenancePlanningFieldContainer.getChildren(), null, lblUploadContract,
				isUploadContractVisible);
		refreshHLinkUploadReplacePdfName(milking);
	}

	/**
	 * With a stored contract file name, the button reads as replace and the link shows that name;
	 * without one, the button reads as upload and the link is hidden and disabled.
	 */
	private void refreshHLinkUploadReplacePdfName(MilkingQuotation milking) {
		if (milking != null && !StringUtils.isEmpty(milking.getUploadContractFileName())) {
			btnUploadReplacePdf.setText(resourceBundle.getString("systemSummaryTab.replacePdf.button"));
			hLinkUploadReplacePdfName.setVisible(true);
			hLinkUploadReplacePdfName.setDisable(false);
			hLinkUploadReplacePdfName.setText(milking.getUploadContractFileName());
		} else {
			btnUploadReplacePdf.setText(resourceBundle.getString("systemSummaryTab.uploadPdf.button"));
			hLinkUploadReplacePdfName.setVisible(false);
			hLinkUploadReplacePdfName.setDisable(true);
		}
	}

	/**
	 * Does nothing when there is no current stage, since there is then no scene whose cursor could
	 * be set.
	 */
	private void changeCursor(ApplicationService applicationService, Cursor cursor) {
		if (applicationService.getCurrentStage() != null) {
			applicationService.getCurrentStage().getScene().setCursor(cursor);
		}
	}
}
