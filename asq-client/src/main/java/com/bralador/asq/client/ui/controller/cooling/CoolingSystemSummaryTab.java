/*
 * Controller for the summary tab of a cooling-system quotation. It copies a CoolingQuotation into
 * the form controls through fillDetails and refreshParameterValues, and copies them back through
 * fillQuotationWithFormData. It also runs the contract amendment, PDF import and PDF export
 * actions on new threads. initialize binds most controls' disabled state to the inherited readOnly
 * property and registers listeners that reload the allowed visit types when the visit frequency
 * changes, swap the public and personal notes that share one text area, and keep the sign date in
 * step with the signed checkbox. setParent must be called before fillDetails with a quotation,
 * before initValidations and before any action handler, because they reach the quotation, the
 * validator and the button pane through parent.
 */
package com.bralador.asq.client.ui.controller.cooling;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.FrequencyUnits;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.transfer.QuotationContractExporter;
import com.bralador.asq.client.transfer.QuotationContractImporter;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.component.AsqButtonPane;
import com.bralador.asq.client.ui.component.AsqCheckBoxControl;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqDateFieldControl;
import com.bralador.asq.client.ui.component.AsqLabelControl;
import com.bralador.asq.client.ui.component.AsqMultiChoiceControl;
import com.bralador.asq.client.ui.component.AsqMultiControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.controller.AbstractSystemPane;
import com.bralador.asq.client.ui.controller.CommonSummaryTab;
import com.bralador.asq.client.ui.controller.ContainerEditControl;
import com.bralador.asq.client.ui.controller.MonthFrequencyWrapper;
import com.bralador.asq.client.ui.task.AsqCommonTask;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.FileHelper;
import com.bralador.asq.client.util.NodeElementHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.client.validation.ContractValidationInput;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.database.cache.AnimalTypeFactoryBean;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadVisitTypesTask;
import com.bralador.asq.database.concurrency.SaveSnapshotTask;
import com.bralador.asq.database.entities.AnimalType;
import com.bralador.asq.database.entities.Param;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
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
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import lombok.Getter;
import lombok.Setter;

public class CoolingSystemSummaryTab extends CommonSummaryTab {

    /**
     * Allowed visit types for the selected visit frequency, used as the agreed-first-service
     * combo's items. It is replaced wholesale by the synchronous load in fillDetails and by the
     * asynchronous load in loadAndProcessAllowedVisitTypes.
     */
    private ObservableList<VisitType> visitTypes;
    /**
     * Holds exactly two choices, 6 and 12 months, built in initialize. Index 1 (12 months) is the
     * default that fillDetails selects when nothing usable is saved.
     */
    private ObservableList<MonthFrequencyWrapper> frequencies;
    /**
     * Owning edit pane, set through setParent. It supplies the quotation being edited (getObject),
     * the validator and the system pane with its button pane.
     */
    private CoolingSystemEditPane parent;

    @FXML private AsqTextFieldControl txtSystemName;
    
    @FXML private AsqMultiControl comboAnimalTypes; 
    @FXML private AsqMultiChoiceControl<AnimalType> animalTypes;
    
    @FXML private AsqDateFieldControl dateInstall;
    @FXML private AsqTextFieldControl txtSerialNumber;
    @FXML private AsqTextFieldControl txtCoolingTanksAmount;
    @FXML private AsqTextFieldControl txtBufferSystemsAmount;
    
    @FXML private VBox fieldContainer3;
    @FXML private AsqComboBoxControl<MonthFrequencyWrapper> comboFrequencyOfVisits;
    @FXML private AsqComboBoxControl<VisitType> comboAgreedFirstServiceType;
    @FXML private AsqDateFieldControl dateStart;
    @FXML private AsqDateFieldControl dateEnd;
    @FXML private AsqDateFieldControl dateAgreedFirstService;
    @Getter @Setter
    @FXML private AsqCheckBoxControl contractSigned;
    @FXML private AsqDateFieldControl contractSignDate;

    @FXML private AsqCheckBoxControl transferIncompleteTasks;
    @FXML private AsqDateFieldControl latestAmendmentDate;
    @FXML private ToggleGroup tgNotes;
    @FXML private ToggleButton btnPublicNotes;
    @FXML private ToggleButton btnPersonalNotes;
    @FXML private TextArea txtNotes;
    /**
     * Text of whichever notes kind is not shown in txtNotes. The toggle listener swaps it with the
     * text area contents on each switch, so both public and personal notes survive switching.
     */
    private String notes;
    @FXML private AsqTextFieldControl txtDeliveryInterval;
    @FXML private AsqDateFieldControl deliveryDate;
    @FXML private Text txtReferenceNumber;

    @FXML private Button btnAmendContractDate;
    @FXML private AsqLabelControl lblUploadContract;
    @FXML private Button btnUploadReplacePdf;
    @FXML private Hyperlink hLinkUploadReplacePdfName;

    /**
     * True only while fillDetails runs, so the frequency listener ignores selections made while a
     * quotation is being loaded.
     */
    private boolean valuesSetProgrammatically;
    /**
     * Amendment counter. fillQuotationWithFormData writes it back to the quotation only when it is
     * non-null; null means no amendment has been recorded.
     */
    private Integer amendmentCount;

    // true if the active user is a service technician
    private BooleanProperty serviceTechnician; 
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        serviceTechnician = new SimpleBooleanProperty(this, "serviceTechnician", false);
        // Read once from the active user at initialization, then combined with readOnly below to
        // decide whether the notes stay editable.
        serviceTechnician.set(UserSession.getInstance().getActiveUser().isServiceTechnician());
        
        frequencies = FXCollections.observableList(new ArrayList<MonthFrequencyWrapper>());
        frequencies.add(new MonthFrequencyWrapper(BigDecimal.valueOf(6)));
        frequencies.add(new MonthFrequencyWrapper(BigDecimal.valueOf(12)));
        comboFrequencyOfVisits.setItems(frequencies);
        // Starts with no frequency selected; fillDetails later picks the quotation's value or the
        // 12-month default.
        comboFrequencyOfVisits.select(null);

        // While read only, the upload/replace PDF button is both disabled and hidden.
        btnUploadReplacePdf.disableProperty().bind(this.readOnly);
        btnUploadReplacePdf.visibleProperty().bind(this.readOnly.not());

        // The listeners below are registered through the adapter held in the inherited weak field
        // rather than directly on the properties.
        weak = WeakAdapter.instantiate(weak);

        // When the user picks a frequency, the allowed visit types are reloaded for that many
        // months. For example, choosing 6 requests the types allowed for a 6-month start
        // frequency, and the success handler then clears the agreed-first-service selection.
        weak.addChangeListener(comboFrequencyOfVisits.selectedItemProperty(), 
               (observable, oldValue, newValue) -> {
            // Skipped while fillDetails is loading, because fillDetails loads the visit types
            // itself and selects the saved one, which this asynchronous reload would clear.
            if(valuesSetProgrammatically) {
                return;
            }
            if (newValue != null) {
                loadAndProcessAllowedVisitTypes(
                        newValue.getValue().intValue(),
                        FrequencyUnits.getInstance().getMonthUnit().getId());
            }
        });
        
        txtSystemName.setText("");
        
        weak.addChangeListener(tgNotes.selectedToggleProperty(),
               (observable, oldValue, newValue) -> {
            // A toggle group lets the selected button be clicked off, leaving none selected.
            // Instead the other notes button is selected, so clicking Public while it is active
            // switches to Personal. That selection fires this listener again with a non-null
            // value, and that second call performs the swap.
            if (newValue == null) {
                if (oldValue == btnPublicNotes) {
                    tgNotes.selectToggle(btnPersonalNotes);
                } else if (oldValue == btnPersonalNotes) {
                    tgNotes.selectToggle(btnPublicNotes);
                }
                return;
            }
            // Swap: the text being left is kept in notes and the stored text of the other kind is
            // shown. Example: public text 'A' is shown and personal 'B' is in notes; switching to
            // Personal leaves notes='A' and shows 'B'.
            String oldNotes = notes;
            notes = txtNotes.getText();
            txtNotes.setText(oldNotes);
        });        

        txtSystemName.disableProperty().bind(this.readOnly);
        dateInstall.disableProperty().bind(this.readOnly);
        txtSerialNumber.disableProperty().bind(this.readOnly);

        // Param Cooling frequency of visits
        comboFrequencyOfVisits.disableProperty().bind(this.readOnly);
        // Param Cooling agreed first service type
        comboAgreedFirstServiceType.disableProperty().bind(this.readOnly);
        
        dateStart.disableProperty().bind(this.readOnly);
        dateEnd.disableProperty().bind(this.readOnly);
        dateAgreedFirstService.disableProperty().bind(this.readOnly);

        // service technician can edit notes even if it's readonly
        txtNotes.disableProperty().bind(this.readOnly.and(this.serviceTechnician.not()));
        // The public notes button follows the same rule as the text area: it is disabled only when
        // the tab is read only and the user is not a service technician. btnPersonalNotes follows
        // readOnly alone.
        btnPublicNotes.disableProperty().bind(this.readOnly.and(this.serviceTechnician.not()));
        btnPersonalNotes.disableProperty().bind(this.readOnly);
        contractSigned.disableProperty().bind(this.readOnly);
        transferIncompleteTasks.disableProperty().bind(this.readOnly);
        
        //non editable
        latestAmendmentDate.setDisableDateField(true);

        // Called with null before any quotation is loaded. This hides the amendment date row, sets
        // the upload button to its upload text and hides the file link. fillDetails calls both
        // again with the real quotation.
        initLatestAmendmentDate(null);
        refreshUploadContract(null);
        
        // Only a true-to-false or false-to-true change acts here; a change from or to null leaves
        // the sign date untouched.
        weak.addChangeListener(contractSigned.selectedProperty(),
               (observable, oldValue, newValue) -> {
            //unchecked: reset and disable the sign date
            if (Boolean.TRUE.equals(oldValue) && Boolean.FALSE.equals(newValue)) { 
                contractSignDate.setValue(null);
                contractSignDate.setDisable(true);
            } else {
                //checked: enable the sign date unless read only and default it to today
                if (Boolean.FALSE.equals(oldValue) && Boolean.TRUE.equals(newValue)) {
                    // When a quotation is being loaded, fillDetails overwrites this today default
                    // with the saved sign date, because it sets contractSigned before
                    // contractSignDate.
                    contractSignDate.setDisable(readOnly.getValue());
                    contractSignDate.setValue(LocalDate.now());
                }
            }
        });

        // delivery
        txtDeliveryInterval.disableProperty().bind(this.readOnly);
        deliveryDate.disableProperty().bind(this.readOnly);
        animalTypes.disableProperty().bind(this.readOnly);
        
        // Hides the animal-type combo when the user's country does not enforce animal
        // compatibility; the multi-choice list below is filled either way.
        if (!UserSession.getInstance().getActiveUser().getCountry()
                .isEnforceAnimalCompatibility()) {
            comboAnimalTypes.setVisible(false);
        }        
        AnimalTypeFactoryBean animalTypeFactoryBean 
                = ApplicationCache.getInstance().getCacheBean(AnimalTypeFactoryBean.class);
        Map<Long, AnimalType> animalTypesMap = animalTypeFactoryBean.getAnimalTypeMap();
        ObservableList<AnimalType> animalTypeList
                = FXCollections.observableArrayList(new ArrayList(animalTypesMap.values()));
        animalTypes.setItems(animalTypeList);
    }

    @Override
    public String getSceneFile() {
        return "fxml/cooling/systemSummaryTab.fxml";
    }

    /**
     * Records a contract amendment. It proceeds only when online, when a sign date is set, when
     * the user confirms, and when the edit control's input and business data are valid. It stamps
     * today as the latest amendment date, advances the counter and copies the form into the
     * quotation. It then saves the quotation on a new thread and, after a successful save, saves a
     * snapshot.
     */
    @FXML
    private void handleAmendContractDateAction(ActionEvent event) {
        ApplicationService applicationService 
                = ApplicationContext.getBean(ApplicationService.class);
        if (!applicationService.checkOnline()) {
            return;
        }

        boolean contractDateSelected = contractSignDate.getValue() != null;
        if (contractDateSelected && isConfirmDialog()) {
            ContainerEditControl<?> editControl 
                    = parent.getSystemPane().getContainerEditControl();
            if (!editControl.isInputValid() || !editControl.isBusinessDataValid()) {
                return;
            }
            latestAmendmentDate.setValue(LocalDate.now());
            // The first amendment is numbered 0: null becomes 0, then 0 becomes 1, and so on.
            amendmentCount = (amendmentCount != null) ? (amendmentCount + 1) : 0;
            // The form is copied after the date and count are set, so both reach the quotation
            // before it is saved.
            fillQuotationWithFormData(parent.getObject());
            AbstractSystemPane<?> systemPane = parent.getSystemPane();
            // The button pane and the amend button stay disabled until the snapshot task's
            // finalizeTask re-enables them.
            systemPane.getButtonPane().disableButtons();
            btnAmendContractDate.setDisable(true);

            SaveQuotationTask task 
                = new SaveQuotationTask("saving snapshot from quotation", resourceBundle) {

                @Override
                protected void handleSuccess() {
                    // The snapshot is taken only from handleSuccess, so it follows a completed
                    // save of the quotation.
                    saveSnapshot(systemPane);
                }
            };
            task.setQuotationModelCriteria(parent.getObject());
            new Thread(task).start();
        }
    }
    
    /**
     * Lets the user pick a PDF contract, imports it into the quotation on a new thread, then
     * refreshes the file-name link.
     */
    @FXML
    private void handleUploadContractFromPdfAction(ActionEvent event) {
        ApplicationService applicationService 
                = ApplicationContext.getBean(ApplicationService.class);
        if (!applicationService.checkOnline()) {
            return;
        }
        
        final FileChooser fileChooser = new FileChooser();
        final ExtensionFilter extFilter  
            = new ExtensionFilter(resourceBundle.getString("systemSummaryTab.fileChooser.fileType.extension"),
                "*.pdf");
        fileChooser.setInitialDirectory(new File(applicationService.getDefaultFolder()));
        fileChooser.getExtensionFilters().add(extFilter);
        final File file = fileChooser.showOpenDialog(applicationService.getCurrentStage());
        if (FileHelper.fileChosen(file)) {
            // Files longer than 4194304 bytes are rejected with an error dialog before any
            // progress bar or import starts.
            if (file.length() > 4194304L) {
                applicationService.showErrorDialog(
                        resourceBundle.getString("systemSummaryTab.uploadPdf.error.fileTooLarge"));
                return;
            }            
            // The chosen file's folder becomes the default folder for the next file chooser.
            applicationService.updateDefaultFolder(file.getParent());
            applicationService.showGlobalProgressBar("systemSummaryTab.uploadPdf.progress.importing");
            
            AsqCommonTask<Void> task
                = new AsqCommonTask<Void>("import Quotation Contract",
                        resourceBundle.getString("systemSummaryTab.uploadPdf.error.import"),
                        resourceBundle.getString("systemSummaryTab.uploadPdf.error.import")) {

                @Override
                protected Void call() throws Exception {
                    // Sets the scene cursor back to the default, but only when a stage is current.
                    changeCursor(applicationService, Cursor.DEFAULT);

                    QuotationContractImporter importer 
                            = new QuotationContractImporter(file);
                    importer.setQuotationCriteria(parent.getObject());
                    final ExecutionResult executionResult = importer.importFile();
                    // The progress bar, error dialog and link are updated inside
                    // PlatformHelper.run. The link is refreshed whether or not the import
                    // succeeded, so it reflects whatever file name the quotation now holds.
                    PlatformHelper.run(() -> {
                        applicationService.hideGlobalProgressBar();
                        if (!executionResult.isSuccessful()) {
                            applicationService.showErrorDialog(resourceBundle.getString(
                                    "systemSummaryTab.uploadPdf.error.import"));
                        }
                        refreshHLinkUploadReplacePdfName(parent.getObject());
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
     * Writes the quotation's contract to a PDF the user chooses, on a new thread. A false result
     * from the exporter shows the export error dialog.
     */
    @FXML
    private void handleUploadContractToPdfAction(ActionEvent event) {
        ApplicationService applicationService 
                = ApplicationContext.getBean(ApplicationService.class);
        if (!applicationService.checkOnline()) {
            return;
        }
        
        final File file = getExportFile();
        if (FileHelper.fileChosen(file)) {
            applicationService.showGlobalProgressBar("systemSummaryTab.uploadPdf.progress.exporting");
            applicationService.updateDefaultFolder(file.getParent());
            
            AsqCommonTask<Void> task
                = new AsqCommonTask<Void>("export Quotation Contract",
                        resourceBundle.getString("systemSummaryTab.uploadPdf.error.export"),
                        resourceBundle.getString("systemSummaryTab.uploadPdf.error.export")) {

                @Override
                protected Void call() throws Exception {
                    QuotationContractExporter exporter 
                            = new QuotationContractExporter(file);
                    exporter.setQuotationCriteria(parent.getObject());
                    final boolean resultSave = exporter.export();
                    PlatformHelper.run(() -> {
                        applicationService.hideGlobalProgressBar();
                        if (!resultSave) {
                            applicationService.showErrorDialog(resourceBundle.getString(
                                    "systemSummaryTab.uploadPdf.error.export"));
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
     * The save dialog opens in the default folder, is limited to PDFs and is pre-filled with the
     * quotation's uploaded contract file name.
     */
    private File getExportFile() {
        final FileChooser fileChooser = new FileChooser();
        ApplicationService applicationService 
                = ApplicationContext.getBean(ApplicationService.class);
        String defaultFolder = applicationService.getDefaultFolder();
        final ExtensionFilter extFilter  
            = new ExtensionFilter(resourceBundle.getString("systemSummaryTab.fileChooser.fileType.extension"),
                "*.pdf");
        fileChooser.setInitialDirectory(new File(defaultFolder));
        fileChooser.getExtensionFilters().add(extFilter);
        fileChooser.setInitialFileName(parent.getObject().getUploadContractFileName());
        return fileChooser.showSaveDialog(applicationService.getCurrentStage());
    }
    
    /**
     * Saves a snapshot of the quotation on a new thread. Its finalizeTask re-enables the button
     * pane, the renewal contract button and the amend button, and passes the current
     * amendmentCount to the system pane's summary button.
     */
    private void saveSnapshot(final AbstractSystemPane<?> systemPane) {
        final AsqButtonPane<?> buttonPane = systemPane.getButtonPane();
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
     * Shows the amendment message built for the current sign date, with a custom Yes button, and
     * returns the user's answer.
     */
    private boolean isConfirmDialog() {
        ApplicationService applicationService
                = ApplicationContext.getBean(ApplicationService.class);
        return applicationService.showConfirmDialogWithCustomOK(
                Utils.getAmendmentDateMessage(resourceBundle, 
                        contractSignDate.getValue()), 
                        resourceBundle.getString("common.yes.btn"));
    }
    
    /**
     * Loads a quotation into the controls, or clears them for null. Visit types are loaded
     * synchronously here, unlike in the frequency listener, so the saved agreed-first-service type
     * can be selected at once. The method ends with refreshParameterValues, called after
     * valuesSetProgrammatically is cleared.
     */
    public void fillDetails(final CoolingQuotation quotation) {
        valuesSetProgrammatically = true;
        AnimalTypeFactoryBean animalTypeFactoryBean 
                = ApplicationCache.getInstance().getCacheBean(AnimalTypeFactoryBean.class);
        AnimalType defaultAnimalType = animalTypeFactoryBean.getDefaultAnimalType();
        // The selection is cleared first, so only the quotation's animal types, or the default
        // type, end up selected.
        animalTypes.getSelectionModel().clearSelection();
        
        if (quotation != null) {
            txtSystemName.setText(quotation.getName());
            txtSerialNumber.setText(quotation.getSerialNumber());

            // Param Cooling frequency of visits
            Param paramFrequency 
                = quotationService.getSystemParam("Param Cooling frequency of visits");
            // The caption comes from the system parameter's name. Without that parameter, or
            // without a saved value, 12 months (index 1) is selected.
            if (paramFrequency != null) {
                comboFrequencyOfVisits.setCaption(paramFrequency.getName().toUpperCase());
                MonthFrequencyWrapper newFrequency = 
                        new MonthFrequencyWrapper(quotation.
                                getParameterValue("Param Cooling frequency of visits"));
                if (newFrequency.getValue() != null) {    
                    for (MonthFrequencyWrapper frequency : frequencies) {             
                        // compareTo is used rather than equals, so a saved 12.00 still matches the
                        // 12-month choice. A value other than 6 or 12 matches nothing and leaves
                        // the combo's previous selection in place.
                        if (frequency.getValue().compareTo(newFrequency.getValue()) == 0) {
                            comboFrequencyOfVisits.select(frequency);
                        }          
                    }
                } else {
                    //Default
                    comboFrequencyOfVisits.select(frequencies.get(1));
                }
            } else {
                //Default
                comboFrequencyOfVisits.select(frequencies.get(1));
            }

            // Param Cooling agreed first service type -> filtered by the result of Param Cooling frequency of visits
            if (comboFrequencyOfVisits.getSelectedItem() != null) {
                // load the allowed visit types synchronously
                int frequencyOfVisits
                        = comboFrequencyOfVisits.getSelectedItem().getValue().intValue();
                Long frequencyUnitId = FrequencyUnits.getInstance().getMonthUnit().getId();
                // Runs the same query the listener runs asynchronously, but on the calling thread:
                // the types allowed for "System Cooling" at the chosen number of months.
                final List<VisitType> result = 
                        quotationService.getAllowedVisitTypes("System Cooling", 
                                frequencyOfVisits, frequencyUnitId);
                visitTypes
                        = FXCollections.observableArrayList(result);
                comboAgreedFirstServiceType.setItems(visitTypes);
                Param paramStart 
                   = quotationService.getSystemParam("Param Cooling agreed first service type");

                // Both default branches select the second allowed visit type, so they need the
                // result to hold at least two types.
                if (paramStart != null) {
                    comboAgreedFirstServiceType.setCaption(paramStart.getName().toUpperCase());
                    BigDecimal newParamStart
                       = quotation.getParameterValue("Param Cooling agreed first service type");
                    if (newParamStart != null) {
                        for (VisitType visitType : visitTypes) {
                            // The saved value is matched against each type's visit frequency. For
                            // example, a saved 6 selects the type whose frequency compares equal
                            // to 6, the value fillQuotationWithFormData stores.
                            if (visitType.getVisitFrequency().compareTo(newParamStart.intValue()) == 0) {
                                comboAgreedFirstServiceType.select(visitType);
                            }
                        }
                    } else {
                        //Default
                        comboAgreedFirstServiceType.select(visitTypes.get(1));
                    }
                } else {
                    //Default
                    comboAgreedFirstServiceType.select(visitTypes.get(1));
                }
            }

            dateInstall.setValue(quotation.getPlantInstallationDate());
            dateAgreedFirstService.setValue(quotation.getAgreedFirstServiceDate());
            dateStart.setValue(quotation.getContractStartDate());
            dateEnd.setValue(quotation.getContractEndDate());

            // The notes kind that matches the current toggle goes into the text area and the other
            // kind into notes, in line with the swap the toggle listener performs.
            if (tgNotes.getSelectedToggle() == btnPersonalNotes) {
                txtNotes.setText(quotation.getPersonalNotes());
                notes = quotation.getPublicNotes();
            } else {
                txtNotes.setText(quotation.getPublicNotes());
                notes = quotation.getPersonalNotes();
            }

            // Order matters: selecting the checkbox can fire the signed listener, which sets
            // today's date, so the saved sign date is written afterwards and wins.
            contractSigned.setSelected(quotation.isContractSigned());

            if (quotation.isContractSigned()) {
                contractSignDate.setValue(quotation.getContractSignDate());
            } else {
                // Cleared and disabled explicitly, because if the checkbox was already unchecked
                // no change event reaches the listener.
                contractSignDate.setValue(null);
                contractSignDate.setDisable(true);
            }
            transferIncompleteTasks.setSelected(quotation.isTransferIncompleteTasks());
            LocalDate quotationLatestAmendmentDate = quotation.getLatestAmendmentDate();
            latestAmendmentDate.setValue(quotationLatestAmendmentDate);
            // The count is kept only when an amendment date exists. initLatestAmendmentDate below
            // can still set it from the quotation when Utils.isAmendSignedContract accepts it.
            amendmentCount 
               = (quotationLatestAmendmentDate != null) ? quotation.getAmendmentCount() : null;

            BigDecimal numDeliveryInterval
               = quotation.getParameterValue("Param Cooling Delivery Interval in months");
            // A missing delivery interval falls back to the integer default of the active user's
            // country.
            if (numDeliveryInterval == null) {
                numDeliveryInterval 
                    = BigDecimal.valueOf(UserSession.getInstance().getActiveUser()
                        .getCountry()
                        .getDefaultDeliveryInterval().intValue());
            }            
            txtDeliveryInterval.setText(StringUtils.convertBigDecimal(numDeliveryInterval));
            
            deliveryDate.setValue(quotation.getFirstDeliveryDate());
            txtReferenceNumber.setText(quotation.getSystemReferenceNumber());
            
            // These two calls use parent.getObject() rather than the quotation argument.
            initLatestAmendmentDate(parent.getObject());
            refreshUploadContract(parent.getObject());
            
            final List<AnimalType> animalTypeList = quotation.getQuotationAnimalTypes();
            // Each saved animal type is added to the multi-choice selection.
            for (AnimalType animalType : animalTypeList) {
                animalTypes.getSelectionModel().select(animalType);
            }
        } else {
            // With no quotation, every field is blanked, the signed box is unchecked, the sign
            // date is disabled, and only the cache's default animal type is selected.
            txtSystemName.setText("");
            txtSerialNumber.setText("");

            comboFrequencyOfVisits.select(null);
            comboAgreedFirstServiceType.select(null);

            dateInstall.setValue(null);
            dateAgreedFirstService.setValue(null);
            dateStart.setValue(null);
            dateEnd.setValue(null);

            txtNotes.setText("");
            notes = null;

            contractSigned.setSelected(false);
            transferIncompleteTasks.setSelected(false);
            contractSignDate.setValue(null);
            contractSignDate.setDisable(true);
            
            txtDeliveryInterval.setText("");
            deliveryDate.setValue(null);
            
            animalTypes.getSelectionModel().select(defaultAnimalType);
        }
        valuesSetProgrammatically = false;
        // Runs after the flag is cleared, so any frequency selection change it makes triggers the
        // visit-type reload.
        refreshParameterValues(quotation);
    }
    
    /**
     * Replaces the quotation's selected animal types with the current multi-choice selection; an
     * empty selection leaves that list empty.
     */
    private void fillAnimalTypes(CoolingQuotation quotation) {
        quotation.getSelectedAnimalTypes().clear();
        for (AnimalType animalType 
                : animalTypes.getSelectionModel().getSelectedItems()) {
            quotation.getSelectedAnimalTypes().add(animalType);
        }
    }
    
    /**
     * Refreshes the cooling tank and buffer system amounts and reselects the saved frequency by
     * the same compareTo match as fillDetails. For null, only the two amounts are blanked.
     */
    public void refreshParameterValues(CoolingQuotation quotation) {
        if (quotation != null) {
            txtCoolingTanksAmount.setText(StringUtils.convertBigDecimal(quotation.getCoolingTanksAmount()));
            txtBufferSystemsAmount.setText(StringUtils.convertBigDecimal(quotation.getBufferSystemsAmount()));
            // Param Cooling frequency of visits
            MonthFrequencyWrapper newFrequency = 
                    new MonthFrequencyWrapper(quotation
                            .getParameterValue("Param Cooling frequency of visits"));
            if (newFrequency.getValue() != null) {
                for(MonthFrequencyWrapper frequency : frequencies) {             
                    if (frequency.getValue().compareTo(newFrequency.getValue()) == 0) {
                        comboFrequencyOfVisits.select(frequency);
                    }          
                }
            }
        } else {
            txtCoolingTanksAmount.setText("");
            txtBufferSystemsAmount.setText("");
        }
    }
    
    /**
     * Builds a task for the allowed visit types of "System Cooling" starting at startFrequency in
     * the given unit. It submits the task with a success handler, then runs the submitted tasks.
     */
    private void loadAndProcessAllowedVisitTypes(Integer startFrequency, 
            Long frequencyUnitId) {
        final LoadVisitTypesTask loadAllowedVisitTypesTask = new LoadVisitTypesTask();
        loadAllowedVisitTypesTask.setAllowedCriteria(true);
        loadAllowedVisitTypesTask.setSystemInstanceNameCriteria("System Cooling");
        loadAllowedVisitTypesTask.setStartCriteria(startFrequency, frequencyUnitId);
        
        EventHandler<WorkerStateEvent> successEventHandler
            = new EventHandler<WorkerStateEvent>() {

                @Override
                public void handle(WorkerStateEvent t) {
                    // On success the combo gets the new list and loses its selection, so a type
                    // chosen under the old frequency cannot stay selected.
                    visitTypes = FXCollections.observableArrayList(loadAllowedVisitTypesTask.getValue());
                    PlatformHelper.run(() -> {
                        comboAgreedFirstServiceType.setItems(visitTypes);
                        comboAgreedFirstServiceType.select(null);
                    });
                }
            };
        DatabaseExecutor.getInstance().submitDbTask(loadAllowedVisitTypesTask, 
                successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();         
    }

    /**
     * Copies the control values back into the quotation, the reverse of fillDetails. A combo with
     * nothing selected stores a null parameter value.
     */
    public void fillQuotationWithFormData(CoolingQuotation quotation) {
        quotation.setName(txtSystemName.getText());
        quotation.setSerialNumber(txtSerialNumber.getText());
        
        fillAnimalTypes(quotation);

        // Param Cooling frequency of visits
        if (comboFrequencyOfVisits.getSelectedItem() != null) {
            quotation.setParameterValue("Param Cooling frequency of visits", 
                    comboFrequencyOfVisits.getSelectedItem().getValue());
        } else {
            quotation.setParameterValue("Param Cooling frequency of visits", null);
        }
        // Param Cooling agreed first service type
        if (comboAgreedFirstServiceType.getSelectedItem() != null) {
            // Stores the chosen visit type's frequency as the parameter; fillDetails matches on
            // this value when reloading.
            quotation.setParameterValue("Param Cooling agreed first service type",
                    new BigDecimal(comboAgreedFirstServiceType.getSelectedItem().getVisitFrequency()));
        } else {
            quotation.setParameterValue("Param Cooling agreed first service type", null);
        }

        quotation.setPlantInstallationDate(dateInstall.getValue());
        quotation.setAgreedFirstServiceDate(dateAgreedFirstService.getValue());
        quotation.setContractStartDate(dateStart.getValue());
        quotation.setContractEndDate(dateEnd.getValue());

        quotation.setContractSigned(contractSigned.isSelected());

        if (contractSigned.isSelected()) {
            quotation.setContractSignDate(contractSignDate.getValue());
        } else {
            quotation.setContractSignDate(null);
        }
        quotation.setTransferIncompleteTasks(transferIncompleteTasks.isSelected());
        LocalDate amendmentDate = latestAmendmentDate.getValue();
        // The amendment date and count are written only when set, so an empty field never erases
        // values already on the quotation.
        if (amendmentDate != null){
            quotation.setLatestAmendmentDate(amendmentDate);
        }
        if (amendmentCount != null) {
            quotation.setAmendmentCount(amendmentCount);
        }
        // Prices are refreshed only after the signed flag and sign date are stored, because the
        // call reads them back from the quotation.
        quotation.refreshQuotationPrices(quotation.isContractSigned(), 
                TemporalUtils.asDate(quotation.getContractSignDate()));
        // Needs a notes toggle to be selected. The text area goes to the selected kind and notes
        // to the other; with neither button selected, the notes are not written.
        if (tgNotes.getSelectedToggle().equals(btnPublicNotes)) {
            quotation.setPublicNotes(txtNotes.getText());
            quotation.setPersonalNotes(notes);
        } else if (tgNotes.getSelectedToggle().equals(btnPersonalNotes)) {
            quotation.setPublicNotes(notes);
            quotation.setPersonalNotes(txtNotes.getText());
        }
        // delivery
        getControlValue(txtDeliveryInterval, "Param Cooling Delivery Interval in months", 
                quotation);
        quotation.setFirstDeliveryDate(deliveryDate.getValue());
    }

    public final void setParent(CoolingSystemEditPane parent) {
        this.parent = parent;
    }

    /**
     * Registers these checks on the parent's validator: a mandatory system name, a mandatory
     * animal-type choice, a delivery interval in the range 1 to 12, and a contract validation over
     * the contract dates, the delivery controls and both visit combos.
     */
    public void initValidations() {
        ContractValidationInput contractInput
           = new ContractValidationInput(dateStart, dateEnd, dateInstall,
                 dateAgreedFirstService, deliveryDate, txtDeliveryInterval,
                 comboFrequencyOfVisits, comboAgreedFirstServiceType);

        parent.getValidator()
                .addMandatoryRequirement(txtSystemName,
                        resourceBundle.getString(
                                "MilkingSystemEditPane.prompt.validation.specifySystemName"),
                        GraphicOptionEnum.HIGHLIGHT_CAPTION, GraphicOptionEnum.SET_PROMPT_TEXT)
                .addMultiChoiceMandatoryRequirement(animalTypes,
                        resourceBundle.getString(
                                "systemEditPane.prompt.validation.specifyAnimalType"))
                .addDecimalRangeValidation(txtDeliveryInterval, 
                        Integer.valueOf(1),
                        Integer.valueOf(12),
                        resourceBundle.getString("common.error.inputInvalid"),
                        GraphicOptionEnum.SHOW_ERROR_CAPTION)
                .addContractValidation(contractInput,
                        resourceBundle.getString("common.error.inputInvalid"));
    }

    /**
     * Lets callers re-evaluate the amendment date row after the quotation changes.
     */
    public void refreshLatestAmendmentDate(final CoolingQuotation cooling) {
        initLatestAmendmentDate(cooling);
    }
    
    /**
     * The amendment date row is shown only for a non-null quotation that
     * Utils.isAmendSignedContract accepts. In that case amendmentCount is taken from the
     * quotation; otherwise the counter is left as it was.
     */
    private void initLatestAmendmentDate(final CoolingQuotation cooling) {
        boolean amendmentDateVisible
            = (cooling != null) && Utils.isAmendSignedContract(cooling);
        if (amendmentDateVisible) {
            amendmentCount = cooling.getAmendmentCount();
        }
        NodeElementHelper.initCurrentNodeVisible(fieldContainer3.getChildren(),
                transferIncompleteTasks, latestAmendmentDate, amendmentDateVisible);
    }
    
    public void setDisableAmendContractDateButton(boolean disable) {
        btnAmendContractDate.setDisable(disable);
    }
    
    /**
     * Passes the signed checkbox state to NodeElementHelper to choose between the sign date and
     * the upload label in fieldContainer3, then refreshes the PDF button and link.
     */
    public void refreshUploadContract(final CoolingQuotation cooling) {
        NodeElementHelper.initCurrentNodeVisible(fieldContainer3.getChildren(),
                contractSignDate, lblUploadContract, contractSigned.isSelected());
        refreshHLinkUploadReplacePdfName(cooling);
    }
    
    private void refreshHLinkUploadReplacePdfName(final CoolingQuotation cooling) {
        // A non-empty uploaded file name switches the button to its replace text and shows the
        // name as an enabled link. Otherwise the button shows its upload text and the link is
        // hidden and disabled.
        if ((cooling != null) && !StringUtils.isEmpty(cooling.getUploadContractFileName())) {
            btnUploadReplacePdf.setText(resourceBundle.getString("systemSummaryTab.replacePdf.button"));
            hLinkUploadReplacePdfName.setVisible(true);
            hLinkUploadReplacePdfName.setDisable(false);
            hLinkUploadReplacePdfName.setText(cooling.getUploadContractFileName());
        } else {
            btnUploadReplacePdf.setText(resourceBundle.getString("systemSummaryTab.uploadPdf.button"));
            hLinkUploadReplacePdfName.setVisible(false);
            hLinkUploadReplacePdfName.setDisable(true);
        }
    }
    
    /**
     * Does nothing when no stage is current.
     */
    private void changeCursor(ApplicationService applicationService, Cursor cursor) {
        if (applicationService.getCurrentStage() != null) {
            applicationService.getCurrentStage().getScene().setCursor(cursor);
        }
    }

}
