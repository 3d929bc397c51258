/*
 * Edits one VMS instance of a milking quotation in a JavaFX form and writes the form back into the
 * shared VmsInstanceModel. The parent tab supplies the VMS model list through setComponentsList,
 * then hands over an instance through setVmsInstance, which fills every control. Change listeners
 * enforce option rules while the user edits: which herd navigators and sampler intakes fit the
 * chosen model, whether teat cleaning additive, batch milking and the premium support contract are
 * allowed. The valuesSetProgrammatically flag makes those listeners ignore changes the code makes
 * itself. updateInstanceWithData copies the controls into a model, and isPersisted and
 * isHnOrOccChanged run it on a clone to detect unsaved or relevant changes.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.comparator.VmsInstanceModelComparator;
import com.bralador.asq.client.comparator.VmsInstanceModelHnOccComparator;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.VmsSupportContractTypeService;
import com.bralador.asq.client.service.quotation.CompatibilityService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.ui.AbstractForm;
import com.bralador.asq.client.ui.component.AsqCheckBoxControl;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqDateFieldControl;
import com.bralador.asq.client.ui.component.AsqFavoriteComboBoxControl;
import com.bralador.asq.client.ui.component.AsqHerdNavigatorControl;
import com.bralador.asq.client.ui.component.AsqLabelControl;
import com.bralador.asq.client.ui.component.AsqSamplerIntakeControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.component.AsqTooltipControl;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.VmsUtils;
import com.bralador.asq.client.validation.ContractValidationInput;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.client.web.service.LicenseService;
import com.bralador.asq.client.web.service.NoLicensesWithTypeException;
import com.bralador.asq.database.dao.ComponentDao;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.database.entities.VmsSupportContractType;
import com.bralador.asq.utils.ObjectUtils;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * Any method that fills controls sets valuesSetProgrammatically before its writes and clears it
 * afterwards, so listeners can tell user edits apart from the form's own updates. Without that
 * guard, filling the form would rerun selection defaults, confirmation dialogs and contract checks
 * on every stored value.
 */
@Slf4j
public class VmsInstanceEditPane extends AbstractForm {

    /**
     * Null component passed to updateSamplerIntake to clear the sampler intake selection; together
     * with a disabled flag of true it also unticks and locks the intake list.
     */
    public static final Component EMPTY_VALUE = null;
    /**
     * Position of the compatible sampler intake that updateSamplerIntakeSelection picks
     * automatically when exactly one choice, or a milk cell analysis choice, applies.
     */
    public static final int FIRST_INDEX = 0;
    /**
     * Upper bound of the decimal range validation on the average milking sessions per cow; the
     * lower bound is 0, so 2.5 passes and 5.5 is flagged.
     */
    private static final int MAX_MILKING_SESSIONS = 5;
    /**
     * Largest copy count offered by the copy dialog; the choices run from 1 up to this value.
     */
    private static final Integer MAX_VMS_TO_COPY = 10;
    /**
     * Resolved in initialize from the application context and used for every confirm and warning
     * dialog, so it is null before initialize has run.
     */
    private ApplicationService applicationService;

    /**
     * Resolved once in initialize and used for the sampler intake compatibility lists;
     * isTcaCompatible resolves its own local copy instead.
     */
    private CompatibilityService compatibilityService;

    /**
     * Herd navigator and milk cell analysis components loaded in initialize by configured id; each
     * stays null when its key has no id, and the code compares selections against them with
     * equals.
     */
    private Component herdNavigator100;
    private Component herdNavigator500;
    private Component milkCellAnalysis;
    /**
     * Model being edited; the listeners that react to user input read it without a null check, so
     * they rely on setVmsInstance having supplied a non-null instance.
     */
    private VmsInstanceModel instance;
    /**
     * Filled by setComponentsList; fillDetails iterates over it, so setComponentsList must run
     * before the first setVmsInstance.
     */
    private ObservableList<Component> components;
    /**
     * Reused backing list of ccHerdNavigator, cleared and refilled by updateHerdNavigatorList
     * whenever the VMS model changes.
     */
    private ObservableList<Component> herdNavigators;
    /**
     * Reused backing list of ccSamplerIntake; an empty list keeps the sampler intake locked, as
     * isInitSamplerIntakeSelection checks its size.
     */
    private ObservableList<Component> samplerIntakes;
    /**
     * Fixed choices 1 to 4 for daily cleaning sessions; a stored count outside that range leaves
     * the combo with no selection.
     */
    private ObservableList<Integer> cleaningSessionsCounts;
    /**
     * Visit types for the VMS model, wrapped for the combo; fillDetails uses the first entry as
     * the default agreed first visit type.
     */
    private ObservableList<VmsVisitTypeWrapper> visitTypes;
    /**
     * Receives the add, remove, copy and protocol actions of the buttons; setParentControl must be
     * called before those buttons are clicked.
     */
    private VmsSummaryTab parentControl;
    /**
     * Marks that initializeControls has run, so bindings and validators are installed only on the
     * first fillDetails call.
     */
    private boolean initialized;
    /**
     * True while the form writes values itself; every user-reaction listener except the notes
     * toggle and the contract-signed box returns early while it is set.
     */
    private boolean valuesSetProgrammatically;
    @FXML
    private Button btnAdd;
    @FXML
    private Button btnRemove;
    @FXML
    private Button btnOpenProtocol;
    @FXML
    private Button btnCopyVms;
    @FXML
    private AsqFavoriteComboBoxControl<Component> comboVmsModel;
    @FXML
    private AsqTextFieldControl txtComponentName;
    @FXML
    private AsqDateFieldControl plantStartDate;
    @FXML
    private AsqTextFieldControl txtSerialNumber;
    @FXML
    private AsqTextFieldControl txtNumMilkingCows;
    @FXML
    private AsqTextFieldControl txtAvgMilkingSessions;
    @FXML
    private AsqComboBoxControl<Integer> comboNumCleaningSessions;
    @FXML
    private AsqCheckBoxControl cbUseSponges;
    @FXML
    private AsqCheckBoxControl cbUseHydraulicOil;
    @FXML
    private VBox fieldContainer2;
    @FXML
    private AsqCheckBoxControl cbOnlineCellCounter;
    @FXML
    private AsqCheckBoxControl cbMilkSampler;
    @FXML
    private AsqHerdNavigatorControl<Component> ccHerdNavigator;
    @FXML
    private AsqSamplerIntakeControl<Component> ccSamplerIntake;
    @FXML
    private AsqCheckBoxControl cbSteamBackFlush;
    @FXML
    private AsqCheckBoxControl cbSandBedding;
    @FXML
    private AsqCheckBoxControl cbTeatCleaningAdditive;
    @FXML
    private AsqCheckBoxControl cbBatchMilking;
    @FXML
    private AsqCheckBoxControl cbVmsHwFrm2025;
    @FXML
    private AsqCheckBoxControl cbMilkCellAnalysis;
    @FXML
    private AsqCheckBoxControl cbPlasticGripper;
    @FXML
    private AsqCheckBoxControl cbLiquidDispenser;
    @FXML
    private ImageView imgInfoVmsHwFrm2025;
    @FXML
    private ImageView imgInfoPlasticGripper;
    @FXML
    private ImageView imgInfoOnlineCellCounter;
    @FXML
    private ImageView imgInfoMilkSampler;
    @FXML
    private ImageView imgInfoHerdNavigator;
    @FXML
    private ImageView imgInfoSamplerIntake;
    @FXML
    private ImageView imgInfoMilkCellAnalysis;
    @FXML
    private ImageView imgInfoSteamBackFlush;
    @FXML
    private ImageView imgInfoSandBedding;
    @FXML
    private ImageView imgInfoTeatCleaningAdditive;
    @FXML
    private ImageView imgInfoLiquidDispenser;
    @FXML
    private ImageView imgInfoVmsSubsystem;
    @FXML
    private TextArea txtNotes;
    @FXML
    private ToggleGroup tgNotes;
    @FXML
    private ToggleButton btnPublicNotes;
    @FXML
    private ToggleButton btnPersonalNotes;
    /**
     * Text of the notes category that is not currently shown in txtNotes; the toggle listener
     * swaps it with the visible text.
     */
    private String notes;
    @FXML
    private AsqDateFieldControl lastKnownServiceDate;
    @FXML
    private AsqLabelControl lblOperationSinceLastKnownService;
    @FXML
    private AsqLabelControl lblOperationSinceInstallation;
    @FXML
    private AsqComboBoxControl<VmsVisitTypeWrapper> comboAgreedFirstServiceType;
    @FXML
    private AsqLabelControl lblRecommmendedNextServiceDate;
    @FXML
    private AsqDateFieldControl dateAgreedFirstService;
    @FXML
    private AsqDateFieldControl dateStart;
    @FXML
    private AsqDateFieldControl dateEnd;
    @FXML
    @Getter
    @Setter
    private AsqCheckBoxControl cbContractSigned;
    @FXML
    private AsqDateFieldControl contractSignDate;
    @FXML
    private AsqCheckBoxControl cbTransferIncompleteTasks;
    @FXML
    private AsqTextFieldControl txtPumpRunningHours;
    @FXML
    private AsqTextFieldControl txtCompressorRunningHours;
    @FXML
    private AsqComboBoxControl<VmsSupportContractType> comboVmsSupportContractType;
    @FXML
    private VBox fieldContainer3;
    @FXML
    private Text txtBraladorPlus;
    @FXML
    private StackPane spBraladorPlus;
    @FXML
    private AsqTextFieldControl txtDeviceId;
    /**
     * Full list of support contract types, offered only for models that allow a support contract.
     */
    private ObservableList<VmsSupportContractType> vmsSupportContractTypes;
    /**
     * Only the Standard and Plus types, offered for models without support contract availability
     * so Premium cannot be chosen there.
     */
    private ObservableList<VmsSupportContractType> nonPremiumVmsSupportContractTypes;
    /**
     * One-entry list holding an unsaved type named from the resource bundle; a type without id
     * like this one is stored as null by updateInstanceWithData.
     */
    private ObservableList<VmsSupportContractType> vmsSupportContractTypesNA;
    /**
     * First type flagged as default in the loaded list, or null when none is flagged; selected
     * whenever the instance has no stored type.
     */
    private VmsSupportContractType defaultVmsSupportContractType;
    /**
     * Drives the disable state of the support contract combo;
     * updateVmsSupportContractTypeBasedOnSelection sets it from the form's readOnly value rather
     * than binding it.
     */
    private BooleanProperty supportContractReadOnly;
    /**
     * Configured ids of the three contract tiers, compared by value to classify a selection as
     * upgrade or downgrade.
     */
    private Long vmsSupportContractTypeIdStandard;
    private Long vmsSupportContractTypeIdPlus;
    private Long vmsSupportContractTypeIdPremium;
    /**
     * Id of the contract type last loaded from or written to the instance; it is the baseline for
     * deciding whether a new selection upgrades to or downgrades from Premium.
     */
    private Long vmsSupportContractTypeIdCurrent;
    /**
     * Configured ids of the VMS models that decide herd navigator choices and plastic gripper
     * availability; any of them may be null when its key is not configured.
     */
    private Long vmsV300BfrId;
    private Long vmsV300FdaId;
    private Long vmsV310Id;
    /**
     * Set when the instance has no installed component or no instance is given; it lets a model
     * choice preselect the HW 2025 FRM option.
     */
    private boolean isNewInstance;
    /**
     * Per-option locks combined with readOnly in initializeControls; teat cleaning additive starts
     * unlocked, the others start locked until a rule enables them.
     */
    private BooleanProperty tcaReadOnly;
    private BooleanProperty samplerIntakeReadOnly;
    private BooleanProperty batchMilkingReadOnly;
    private BooleanProperty vmsHwFrm2025ReadOnly;
    private BooleanProperty milkCellAnalysisReadOnly;

    /**
     * Builds a click handler that opens the given file with the desktop's default application;
     * when the desktop API is unsupported the click does nothing, and an IOException from opening
     * is only logged.
     */
    private static EventHandler<Event> getInfoHandler(String licenseFilePath) {
        final File licenseFile = new File(licenseFilePath);
        return event -> {
            if (Desktop.isDesktopSupported()) {
                try {
                    Desktop.getDesktop().open(licenseFile);
                } catch (IOException exception) {
                    log.error(exception.getMessage(), exception);
                }
            }
        };
    }

    /**
     * Resolves services, loads reference data such as visit types, contract types and special
     * components, and registers every listener; control bindings and validators are set up later,
     * on the first fillDetails.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        applicationService = ApplicationContext.getBean(ApplicationService.class);
        compatibilityService = ApplicationContext.getBean(CompatibilityService.class);

        // Hides the device id caption and its pane for countries where device ids are disabled;
        // the text field itself is not touched here.
        if (!UserSession.getInstance().getActiveUser().getCountry().isEnableDeviceId()) {
            txtBraladorPlus.setVisible(false);
            spBraladorPlus.setVisible(false);
        }

        // Form validity is recomputed only when a contract date field loses focus, not on each
        // keystroke, so a half-typed date is not judged.
        weak.addChangeListener(dateStart.dateFieldFocusedProperty(), (observable, oldValue, newValue) -> {
            if (!newValue) {
                formValid.set(isBusinessDataValid());
            }
        });
        weak.addChangeListener(dateEnd.dateFieldFocusedProperty(), (observable, oldValue, newValue) -> {
            if (!newValue) {
                formValid.set(isBusinessDataValid());
            }
        });
        // Visit types are fetched for the milking system and VMS model keys; each is wrapped
        // before it goes into the combo.
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
        Long systemId = Utils.getInstanceId("System Milking");
        Long modelId = Utils.getInstanceId("Model VMS");
        List<VisitType> visitTypesList = quotationService.getVisitTypes(systemId, modelId);
        visitTypes = FXCollections.observableArrayList();
        for (VisitType visitType : visitTypesList) {
            visitTypes.add(new VmsVisitTypeWrapper(visitType));
        }
        comboAgreedFirstServiceType.setItems(visitTypes);

        // Ticking the box enables the sign date (unless the form is read-only) and stamps today;
        // unticking clears and disables it; transitions from or to null are ignored, and this
        // listener runs even while values are set programmatically.
        weak.addChangeListener(cbContractSigned.selectedProperty(), (observable, oldValue, newValue) -> {
            if (Boolean.TRUE.equals(oldValue) && Boolean.FALSE.equals(newValue)) {
                contractSignDate.setValue(null);
                contractSignDate.setDisable(true);
            } else if (Boolean.FALSE.equals(oldValue) && Boolean.TRUE.equals(newValue)) {
                contractSignDate.setDisable(readOnly.getValue());
                contractSignDate.setValue(LocalDate.now());
            }
        });
        // Offers 1 to 4 cleaning sessions with nothing preselected; fillDetails later picks the
        // stored or default count.
        cleaningSessionsCounts = FXCollections.observableList(new ArrayList<>());
        cleaningSessionsCounts.add(1);
        cleaningSessionsCounts.add(2);
        cleaningSessionsCounts.add(3);
        cleaningSessionsCounts.add(4);
        comboNumCleaningSessions.setItems(cleaningSessionsCounts);
        comboNumCleaningSessions.select(null);

        herdNavigators = FXCollections.observableList(new ArrayList<>());
        samplerIntakes = FXCollections.observableList(new ArrayList<>());
        // Loads HN100, HN500 and milk cell analysis once by configured id; a missing id yields
        // null instead of a lookup.
        ComponentDao componentDao = ApplicationContext.getBean(ComponentDao.class);
        Long hn100Id = Utils.getInstanceId("Component HN100");
        herdNavigator100 = hn100Id != null ? componentDao.findById(hn100Id) : null;
        Long hn500Id = Utils.getInstanceId("Component HN500");
        herdNavigator500 = hn500Id != null ? componentDao.findById(hn500Id) : null;
        Long milkCellAnalysisId = Utils.getInstanceId("Component Milk Cell Analysis");
        milkCellAnalysis = milkCellAnalysisId != null ? componentDao.findById(milkCellAnalysisId) : null;

        vmsV300BfrId = Utils.getInstanceId("Component VMS V300 (BfR)");
        vmsV300FdaId = Utils.getInstanceId("Component VMS V300 (FDA)");
        vmsV310Id = Utils.getInstanceId("Component VMS V310");
        // All five locks share the property name readOnly but are separate objects; only
        // tcaReadOnly starts unlocked.
        tcaReadOnly = new SimpleBooleanProperty(this, "readOnly", false);
        batchMilkingReadOnly = new SimpleBooleanProperty(this, "readOnly", true);
        vmsHwFrm2025ReadOnly = new SimpleBooleanProperty(this, "readOnly", true);
        samplerIntakeReadOnly = new SimpleBooleanProperty(this, "readOnly", true);
        milkCellAnalysisReadOnly = new SimpleBooleanProperty(this, "readOnly", true);

        // Typing a component name writes straight into the instance, unlike most fields, which are
        // only copied by updateInstanceWithData.
        weak.addChangeListener(txtComponentName.textProperty(), (observable, oldValue, newValue) -> {
            if (!valuesSetProgrammatically) {
                instance.setComponentName(newValue);
            }
        });

        // The new model is stored on the instance first because each following update reads
        // instance.getComponent() or getVmsModel(); then the contract list, herd navigator and
        // sampler intake choices, teat cleaning compatibility and the option check boxes are
        // refreshed in that order.
        weak.addChangeListener(comboVmsModel.selectedItemProperty(), (observable, oldValue, newValue) -> {
            if (!valuesSetProgrammatically) {
                instance.setComponent(newValue);
                updateVmsSupportContractTypeBasedOnSelection();
                updateHerdNavigatorSelection(false);
                updateSamplerIntakeSelection(false);
                updateCompatibility();
                refreshPlasticGripperOptionField();
                refreshVmsHwFrm2025OptionField(isSupportContractAvailable(newValue));
                refreshMilkCellAnalysisOptionField(isSupportContractAvailable(newValue));
                // For a new instance whose model allows a support contract, the HW 2025 FRM option
                // is ticked after refreshVmsHwFrm2025OptionField has restored the stored flag, so
                // the default wins.
                if (isNewInstance) {
                    if (isSupportContractAvailable(instance.getVmsModel())) {
                        cbVmsHwFrm2025.setSelected(true);
                    }
                }
            }
        });

        // Ticking the herd navigator enables its list, picks a default navigator and sampler
        // intake and fills the installation date; unticking clears the choice and hides the
        // separate option. Both paths then re-evaluate whether a sampler intake may be chosen.
        weak.addChangeListener(ccHerdNavigator.selectedProperty(), (observable, oldValue, newValue) -> {
            if (!valuesSetProgrammatically) {
                if (newValue) {
                    ccHerdNavigator.setDisableList(false);
                    updateHerdNavigatorSelection(false);
                    updateSamplerIntakeSelection(false);
                    updateHerdNavigatorInstallationDate();
                } else {
                    ccHerdNavigator.setDisableList(true);
                    ccHerdNavigator.select(null);
                    ccHerdNavigator.setSeparate(false);
                    ccHerdNavigator.setSeparateVisible(false);
                }

                updateSamplerIntakeReadOnly();
            }
        });

        // Only HN500 offers the separate option, and choosing HN500 turns it on; any other choice,
        // or none, hides and clears it. The sampler intake default is recomputed because
        // compatibility depends on the navigator.
        weak.addChangeListener(ccHerdNavigator.selectedItemProperty(), (observable, oldValue, newValue) -> {
            if (!valuesSetProgrammatically) {
                if (newValue != null && newValue.equals(herdNavigator500)) {
                    ccHerdNavigator.setSeparateVisible(true);
                    ccHerdNavigator.setSeparate(true);
                } else {
                    ccHerdNavigator.setSeparate(false);
                    ccHerdNavigator.setSeparateVisible(false);
                }
                updateSamplerIntakeSelection(false);
            }
        });

        // Leaving the plant start date field and setting a non-null value both fill an empty herd
        // navigator installation date from it.
        weak.addChangeListener(plantStartDate.dateFieldFocusedProperty(), (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            if (!valuesSetProgrammatically) {
                if (!newValue) {
                    updateHerdNavigatorInstallationDate();
                }
            }
        });

        weak.addChangeListener(plantStartDate.valueProperty(), (ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) -> {
            if (!valuesSetProgrammatically) {
                if (newValue != null) {
                    updateHerdNavigatorInstallationDate();
                }
            }
        });

        // Batch milking is allowed only when cows times sessions stays at or below 100, using the
        // current sessions text; clearing the cow count unticks and locks the option.
        weak.addChangeListener(txtNumMilkingCows.textProperty(), (observable, oldValue, newValue) -> {
            if (!valuesSetProgrammatically) {
                if (!StringUtils.isEmpty(newValue)) {
                    final BigDecimal milkingSessions = StringUtils.parseBigDecimal(txtAvgMilkingSessions.getText());
                    boolean batchMilking = isBatchMilking(Integer.valueOf(newValue), milkingSessions);
                    initBatchMilking(batchMilking);
                } else {
                    cbBatchMilking.setSelected(false);
                    batchMilkingReadOnly.set(true);
                }
            }
        });

        // Mirrors the cow count listener: the cow count may be empty here, in which case
        // isBatchMilking receives null and returns false, locking batch milking.
        weak.addChangeListener(txtAvgMilkingSessions.textProperty(), (observable, oldValue, newValue) -> {
            if (!valuesSetProgrammatically) {
                if (!StringUtils.isEmpty(newValue)) {
                    final BigDecimal milkingSessions = StringUtils.parseBigDecimal(newValue);
                    final String milkingCowsText = txtNumMilkingCows.getText();
                    final Integer milkingCowsCount = StringUtils.isEmpty(milkingCowsText) ? null : Integer.valueOf(milkingCowsText);
                    boolean batchMilking = isBatchMilking(milkingCowsCount, milkingSessions);
                    initBatchMilking(batchMilking);
                } else {
                    cbBatchMilking.setSelected(false);
                    batchMilkingReadOnly.set(true);
                }
            }
        });

        // Loads all support contract types and remembers the first one flagged as default; the
        // loop stops at the first match.
        VmsSupportContractTypeService vmsSupportContractTypeService = ApplicationContext.getBean(VmsSupportContractTypeService.class);
        List<VmsSupportContractType> vmsSupportContractTypeList = vmsSupportContractTypeService.getVmsSupportContractTypes();
        vmsSupportContractTypes = FXCollections.observableArrayList();
        vmsSupportContractTypes.setAll(vmsSupportContractTypeList);
        for (VmsSupportContractType vmsSupportContractType : vmsSupportContractTypeList) {
            if (vmsSupportContractType.getDefaultContractType()) {
                defaultVmsSupportContractType = vmsSupportContractType;
                break;
            }
        }
        // Keeps only types whose id equals the Standard or Plus id; every other type, Premium
        // included, is skipped by the continue.
        nonPremiumVmsSupportContractTypes = FXCollections.observableArrayList();
        for (VmsSupportContractType vmsSupportContractType : vmsSupportContractTypeList) {
            if (!vmsSupportContractType.getId().equals(Utils.getInstanceId("VMS Support Contract Type Standard"))
                    && !vmsSupportContractType.getId().equals(Utils.getInstanceId("VMS Support Contract Type Plus"))) {
                continue;
            }
            nonPremiumVmsSupportContractTypes.add(vmsSupportContractType);
        }
        VmsSupportContractType vmsSupportContractTypeNA = new VmsSupportContractType();
        vmsSupportContractTypeNA.setName(resourceBundle.getString("VmsInstanceEditPane.supportContract.na"));
        vmsSupportContractTypesNA = FXCollections.observableArrayList();
        vmsSupportContractTypesNA.add(vmsSupportContractTypeNA);
        // Starts unlocked; updateVmsSupportContractTypeBasedOnSelection later aligns it with
        // readOnly.
        supportContractReadOnly = new SimpleBooleanProperty(this, "readOnly", false);
        vmsSupportContractTypeIdStandard = Utils.getInstanceId("VMS Support Contract Type Standard");
        vmsSupportContractTypeIdPlus = Utils.getInstanceId("VMS Support Contract Type Plus");
        vmsSupportContractTypeIdPremium = Utils.getInstanceId("VMS Support Contract Type Premium");
        // A missing support contract description for the user's language is only logged at debug
        // level; the combo then hides its info icon instead of offering a handler.
        String licenseFilePath = null;
        try {
            LicenseService licenseService = ApplicationContext.getBean(LicenseService.class);
            licenseFilePath = licenseService.retrieveFilePathFor("SUPPORT_CONTRACT_DESCRIPTION", UserSession.getInstance().getActiveLocale().getLanguageCode());
        } catch (NoLicensesWithTypeException exception) {
            log.debug(exception.getMessage(), exception);
        }
        if (licenseFilePath != null) {
            comboVmsSupportContractType.setOnInfo(getInfoHandler(licenseFilePath));
        } else {
            comboVmsSupportContractType.setShowInfo(false);
        }
        // Classifies a user's contract choice against vmsSupportContractTypeIdCurrent: moving to
        // Premium from none, Standard or Plus runs the Premium duration and timing checks, and
        // moving from Premium to Standard or Plus asks for confirmation. A failed check or a
        // declined dialog restores the stored type.
        weak.addChangeListener(comboVmsSupportContractType.selectedItemProperty(), (observable, oldValue, newValue) -> {

            if (valuesSetProgrammatically) {
                return;
            }
            // Without all three tier ids no upgrade or downgrade can be classified, so the choice
            // is left unchecked after a warning.
            if (ObjectUtils.atLeastOneIsNull(vmsSupportContractTypeIdStandard, vmsSupportContractTypeIdPlus, vmsSupportContractTypeIdPremium)) {
                log.warn("The system is incorrectly configured. One of VMS Support Contract Types was null. " +
                                "vmsSupportContractTypeIdStandard={},vmsSupportContractTypeIdPlus={},vmsSupportContractTypeIdPremium={}",
                        vmsSupportContractTypeIdStandard, vmsSupportContractTypeIdPlus, vmsSupportContractTypeIdPremium);
                return;
            }
            if (newValue != null) {
                final Long newSupportContractTypeId = newValue.getId();
                // Example: current Plus and new Premium is an upgrade; current Premium and new
                // Premium is neither, so no check runs.
                boolean upgradingContract = newSupportContractTypeId.equals(vmsSupportContractTypeIdPremium)
                        && (vmsSupportContractTypeIdCurrent == null || vmsSupportContractTypeIdCurrent.equals(vmsSupportContractTypeIdStandard) || vmsSupportContractTypeIdCurrent.equals(vmsSupportContractTypeIdPlus));

                boolean downgradingContract = (newSupportContractTypeId.equals(vmsSupportContractTypeIdStandard) || newSupportContractTypeId.equals(vmsSupportContractTypeIdPlus))
                        && vmsSupportContractTypeIdCurrent != null && vmsSupportContractTypeIdCurrent.equals(vmsSupportContractTypeIdPremium);
                if (upgradingContract) {
                    final int contractDuration = TemporalUtils.daysBetween(dateStart.getValue(), dateEnd.getValue());
                    boolean batchMilking = cbBatchMilking.isSelected();
                    if (!isPremiumContractValid(contractDuration, batchMilking)) {
                        resetVmsSupportContractType();
                    }
                } else if (downgradingContract) {
                    if (!applicationService.showConfirmDialogWithCustomOK(
                            resourceBundle.getString("VmsInstanceEditPane.confirm.supportContractType.downgrade"),
                            resourceBundle.getString("VmsInstanceEditPane.button.makeChange"))) {
                        resetVmsSupportContractType();
                    }
                }
            }
        });

        // Only when the stored contract is Premium and both dates are set, a changed start date is
        // checked with the Premium rules; on failure the field is reset to the instance's contract
        // start date.
        weak.addChangeListener(dateStart.valueProperty(), (observable, oldValue, newValue) -> {
            if (!valuesSetProgrammatically && isSupportContractAvailable(instance.getVmsModel())) {
                if (vmsSupportContractTypeIdCurrent != null) {
                    final boolean isPremium = vmsSupportContractTypeIdCurrent.equals(vmsSupportContractTypeIdPremium);
                    if (isPremium && !ObjectUtils.atLeastOneIsNull(newValue, dateEnd.getValue())) {
                        final int contractDuration = TemporalUtils.daysBetween(newValue, dateEnd.getValue());
                        boolean batchMilking = cbBatchMilking.isSelected();
                        if (!isPremiumContractValid(contractDuration, batchMilking)) {
                            // The reset goes through PlatformHelper.run instead of setting the
                            // field within this listener, and resetDateField raises the flag so
                            // the reset value is not checked again.
                            PlatformHelper.run(() -> resetDateField(dateStart, instance.getContractStartDate()), true);
                        }
                    }
                }
            }
        });

        // Same rule as for the start date, checked against the new end date and reset to the
        // instance's contract end date on failure.
        weak.addChangeListener(dateEnd.valueProperty(), (observable, oldValue, newValue) -> {
            if (!valuesSetProgrammatically && isSupportContractAvailable(instance.getVmsModel())) {
                if (vmsSupportContractTypeIdCurrent != null) {
                    final boolean isPremium = vmsSupportContractTypeIdCurrent.equals(vmsSupportContractTypeIdPremium);
                    if (isPremium && !ObjectUtils.atLeastOneIsNull(newValue, dateStart.getValue())) {
                        final int contractDuration = TemporalUtils.daysBetween(dateStart.getValue(), newValue);
                        boolean batchMilking = cbBatchMilking.isSelected();
                        if (!isPremiumContractValid(contractDuration, batchMilking)) {
                            PlatformHelper.run(() -> resetDateField(dateEnd, instance.getContractEndDate()), true);
                        }
                    }
                }
            }
        });

        // A toggle group can end up with no selection when the active button is clicked again;
        // that case selects the other button, which makes the listener fire again with a non-null
        // value and swap the texts.
        weak.addChangeListener(tgNotes.selectedToggleProperty(), (observable, oldValue, newValue) -> {
            if (newValue == null) {
                if (oldValue == btnPublicNotes) {
                    tgNotes.selectToggle(btnPersonalNotes);
                } else if (oldValue == btnPersonalNotes) {
                    tgNotes.selectToggle(btnPublicNotes);
                }
                return;
            }
            // Swaps the visible and hidden notes: the text on screen becomes the stored hidden
            // text and the previously hidden text is shown.
            String oldNotes = notes;
            notes = txtNotes.getText();
            txtNotes.setText(oldNotes);
        });

        // Like the component name, the device id goes straight into the instance on every user
        // edit.
        weak.addChangeListener(txtDeviceId.textProperty(), (observable, oldValue, newValue) -> {
            if (!valuesSetProgrammatically) {
                instance.setDeviceId(newValue);
            }
        });

        // Ticking or unticking milk cell analysis changes which sampler intakes are compatible, so
        // the default intake is recomputed.
        weak.addChangeListener(cbMilkCellAnalysis.selectedProperty(), (observable, oldValue, newValue) -> {
            if (!valuesSetProgrammatically) {
                updateSamplerIntakeSelection(false);
            }
        });
    }

    /**
     * Returns false as soon as one Premium rule fails, showing a warning or a declined
     * confirmation; durations are in days, so 1461 passes, 1460 is too short and 1469 is too long
     * unless batch milking is ticked. When the duration fits, the contract start date decides the
     * dialog: later than today or today asks for confirmation, earlier by more than 365 days is
     * refused, otherwise confirmation is asked.
     */
    private boolean isPremiumContractValid(int contractDuration, boolean batchMilking) {
        boolean result = true;
        // 4 * 365 + 1 is 1461 days, the shortest Premium duration accepted.
        if (contractDuration < 4 * 365 + 1) {
            applicationService.showWarningDialogLarge(
                    resourceBundle.getString("VmsInstanceEditPane.warning.supportContractType.contractDurationTooShort"));
            result = false;
        } else if (contractDuration > 4 * 365 + 8 && !batchMilking) {
            applicationService.showWarningDialogLarge(
                    resourceBundle.getString("VmsInstanceEditPane.warning.supportContractType.contractDurationTooLong"));
            result = false;
        } else {
            final LocalDate today = LocalDate.now();
            // Compared against the contract start field, not the plant start date, even though the
            // dialog key speaks of the plant start date.
            if (today.isBefore(dateStart.getValue())) {
                if (!applicationService.showConfirmDialogWithCustomOK(
                        resourceBundle.getString("VmsInstanceEditPane.confirm.supportContractType.changeBeforePlantStartDate"),
                        resourceBundle.getString("VmsInstanceEditPane.button.understood"))) {
                    result = false;
                }
            } else if (today.isAfter(dateStart.getValue())) {
                // Example: 300 days after the start asks for confirmation; 366 days is refused
                // with a warning.
                final int daysSincePlantStart = TemporalUtils.daysBetween(dateStart.getValue(), today);
                if (daysSincePlantStart > 1 * 365) {
                    applicationService.showWarningDialogLarge(
                            resourceBundle.getString("VmsInstanceEditPane.warning.supportContractType.changesAfterAYear"));
                    result = false;
                } else {
                    if (!applicationService.showConfirmDialogWithCustomOK(
                            resourceBundle.getString("VmsInstanceEditPane.confirm.supportContractType.changesWithinAYear"),
                            resourceBundle.getString("VmsInstanceEditPane.button.understood"))) {
                        result = false;
                    }
                }
            } else {
                // Reached when the start date is today; handled like a change within the first
                // year.
                if (!applicationService.showConfirmDialogWithCustomOK(
                        resourceBundle.getString("VmsInstanceEditPane.confirm.supportContractType.changesWithinAYear"),
                        resourceBundle.getString("VmsInstanceEditPane.button.understood"))) {
                    result = false;
                }
            }
        }

        return result;
    }

    @Override
    public String getSceneFile() {
        return "fxml/milking/vms/vmsInstanceEditPane.fxml";
    }

    /**
     * Runs once, from the first fillDetails: binds each control's disable state to readOnly,
     * adding the per-option locks for teat cleaning additive, batch milking, HW 2025 FRM, milk
     * cell analysis and sampler intake, then sets formatters and registers validators.
     */
    private void initializeControls() {
        btnAdd.visibleProperty().bind(readOnly.not());
        btnRemove.visibleProperty().bind(readOnly.not());
        comboVmsModel.disableProperty().bind(readOnly);
        txtComponentName.disableProperty().bind(readOnly);
        plantStartDate.disableProperty().bind(readOnly);
        txtSerialNumber.disableProperty().bind(readOnly);
        txtNumMilkingCows.disableProperty().bind(readOnly);
        txtAvgMilkingSessions.disableProperty().bind(readOnly);
        comboNumCleaningSessions.disableProperty().bind(readOnly);
        cbOnlineCellCounter.disableProperty().bind(readOnly);
        cbMilkSampler.disableProperty().bind(readOnly);
        ccHerdNavigator.disableProperty().bind(readOnly);
        cbSteamBackFlush.disableProperty().bind(readOnly);
        cbSandBedding.disableProperty().bind(readOnly);
        // A combined binding disables the control when the form is read-only or the option's own
        // lock is set, so rules can lock an option without touching readOnly.
        cbTeatCleaningAdditive.disableProperty().bind(readOnly.or(tcaReadOnly));
        cbBatchMilking.disableProperty().bind(readOnly.or(batchMilkingReadOnly));
        cbVmsHwFrm2025.disableProperty().bind(readOnly.or(vmsHwFrm2025ReadOnly));
        cbMilkCellAnalysis.disableProperty().bind(readOnly.or(milkCellAnalysisReadOnly));
        ccSamplerIntake.disableProperty().bind(readOnly.or(samplerIntakeReadOnly));
        cbPlasticGripper.disableProperty().bind(readOnly);
        cbContractSigned.disableProperty().bind(readOnly);
        cbTransferIncompleteTasks.disableProperty().bind(readOnly);
        txtNotes.disableProperty().bind(readOnly);
        btnPublicNotes.disableProperty().bind(readOnly);
        btnPersonalNotes.disableProperty().bind(readOnly);
        // The liquid dispenser caption comes from the configured component name rather than the
        // resource bundle.
        cbLiquidDispenser.setCaption(Utils.getInstanceComponentName("Component Liquid Dispenser L100"));
        cbLiquidDispenser.disableProperty().bind(readOnly);
        lastKnownServiceDate.disableProperty().bind(readOnly);
        comboAgreedFirstServiceType.disableProperty().bind(readOnly);
        dateAgreedFirstService.disableProperty().bind(readOnly);
        dateStart.disableProperty().bind(readOnly);
        dateEnd.disableProperty().bind(readOnly);
        txtPumpRunningHours.disableProperty().bind(readOnly);
        txtCompressorRunningHours.disableProperty().bind(readOnly);
        // This combo is bound only to supportContractReadOnly, which
        // updateVmsSupportContractTypeBasedOnSelection copies from readOnly, so it follows
        // readOnly only after that method runs.
        comboVmsSupportContractType.disableProperty().bind(supportContractReadOnly);
        // Unlike the herd navigator and sampler intake formatters, this one has no null guard, so
        // it expects only non-null models.
        comboVmsModel.setFormatter(component -> component.getName().toUpperCase());
        ccHerdNavigator.setFormatter(component -> component != null ? component.getName().toUpperCase() : "");
        ccSamplerIntake.setFormatter(component -> component != null ? component.getName().toUpperCase() : "");
        cbUseSponges.disableProperty().bind(readOnly);
        cbUseHydraulicOil.disableProperty().bind(readOnly);
        txtDeviceId.disableProperty().bind(readOnly);

        ContractValidationInput contractInput = new ContractValidationInput(dateStart, dateEnd,
                plantStartDate, dateAgreedFirstService, lastKnownServiceDate,
                plantStartDate, comboVmsModel, comboAgreedFirstServiceType);

        // Validator chain: a model must be chosen, average milking sessions must lie between 0 and
        // MAX_MILKING_SESSIONS, the contract dates are checked together, and herd navigator and
        // sampler intake need a choice when their boxes are ticked.
        validator.addMandatoryRequirement(comboVmsModel, resourceBundle.getString("VmsInstanceEditPane.prompt.validation.specifyVmsModel"),
                GraphicOptionEnum.HIGHLIGHT_CAPTION, GraphicOptionEnum.SHOW_WARNING_TOOLTIP)
                .addDecimalRangeValidation(txtAvgMilkingSessions, 0, MAX_MILKING_SESSIONS,
                        resourceBundle.getString("common.error.inputInvalid"), GraphicOptionEnum.SHOW_ERROR_CAPTION)
                .addVmsContractValidation(contractInput, resourceBundle.getString("common.error.inputInvalid"))
                .addHerdNavigatorValidation(ccHerdNavigator,
                        resourceBundle.getString("VmsInstanceEditPane.prompt.validation.specifyHerdNavigator"), plantStartDate, GraphicOptionEnum.HIGHLIGHT_CAPTION, GraphicOptionEnum.SHOW_WARNING_TOOLTIP)
                .addSamplerIntakeValidation(ccSamplerIntake, resourceBundle.getString("VmsInstanceEditPane.prompt.validation.specifySamplerIntake"), GraphicOptionEnum.HIGHLIGHT_CAPTION, GraphicOptionEnum.SHOW_WARNING_TOOLTIP);
        initialized = true;
    }

    /**
     * Copies the instance into the controls, or resets them to defaults when the instance is null;
     * the flag stays raised during the copy so listeners do not react. The order matters in
     * places, for example the option fields are refreshed before their stored flags are applied.
     */
    private void fillDetails() {
        if (!initialized) {
            initializeControls();
        }
        // Raised before any control changes, so the cascade of listener updates is suppressed
        // while stored values are loaded.
        valuesSetProgrammatically = true;
        boolean batchMilkingEnabled = UserSession.getInstance().getActiveUser().getCountry().isEnableBatchMilking();
        if (instance != null) {
            // An asset without an installed component counts as new; the model combo is still
            // matched below in case the instance already names a model.
            if (!instance.getVmsAsset().isComponentInstalled()) {
                comboVmsModel.select(null); // new instance without added components
                isNewInstance = true;
            }
            // Matches the stored model against the list from setComponentsList; a model not in
            // that list leaves the combo empty.
            for (Component component : components) {
                if (component.equals(instance.getVmsModel())) {
                    comboVmsModel.select(component);
                    break;
                }
            }
            txtComponentName.setText(instance.getComponentName());
            plantStartDate.setValue(instance.getPlantStartDate());
            txtSerialNumber.setText(instance.getSerialNumber());
            setControlValue(txtNumMilkingCows, instance.getMilkingCowsCount());
            // One decimal place, so a stored 2.45 sessions is shown rounded to one digit by
            // StringUtils.convertBigDecimal.
            setControlValue(txtAvgMilkingSessions, instance.getMilkingSessionsCountPerCow(), 1);
            if (instance.getCleaningSessionsCount() == null) { // Default cleaning sessions count when not set
                instance.setCleaningSessionsCount(VmsInstanceModel.DEFAULT_DAILY_CLEANING_SESSIONS);
            }
            // Selects the combo entry equal to the stored count; a count of 5 matches nothing and
            // leaves the combo empty.
            for (Integer count : cleaningSessionsCounts) {
                if (count.compareTo(instance.getCleaningSessionsCount()) == 0) {
                    comboNumCleaningSessions.select(count);
                    break;
                }
            }
            cbOnlineCellCounter.setSelected(instance.isOnlineCellCounter());
            cbMilkSampler.setSelected(instance.isMilkSampler());
            ccHerdNavigator.setSelected(instance.isHerdNavigator());
            ccHerdNavigator.setSeparate(instance.isHn500Separate());
            // The herd navigator installation date is taken from VmsUtils for the instance rather
            // than read from a single field.
            ccHerdNavigator.setHerdNavigatorInstallationDate(VmsUtils.getHerdNavigatorInstallationDate(instance));
            cbSteamBackFlush.setSelected(instance.isSteamBackFlush());
            cbSandBedding.setSelected(instance.isSandBedding());
            cbTeatCleaningAdditive.setSelected(instance.isTeatCleaningAdditive());
            // Refreshing the plastic gripper field ticks it for the supported models; the stored
            // flag applied a few lines later overrides that default.
            refreshPlasticGripperOptionField();
            refreshVmsHwFrm2025OptionField(isSupportContractAvailable(instance.getVmsModel()));
            refreshMilkCellAnalysisOptionField(isSupportContractAvailable(instance.getVmsModel()));
            cbPlasticGripper.setSelected(instance.isPlasticGripper());
            cbLiquidDispenser.setSelected(instance.isLiquidDispenser());
            lastKnownServiceDate.setValue(instance.getLastKnownServiceDate());
            lblOperationSinceLastKnownService.setValue(StringUtils.convertBigDecimal(instance.getOperationSinceLastServiceDate()));
            lblOperationSinceInstallation.setValue(StringUtils.convertBigDecimal(instance.getOperationSinceInstallationDate()));
            // A missing agreed visit type defaults to the first loaded visit type; with no visit
            // types getFirst throws NoSuchElementException.
            if (instance.getAgreedFirstVisitType() == null) {
                instance.setAgreedFirstVisitType(visitTypes.getFirst().getValue());
            }
            for (VmsVisitTypeWrapper visitType : visitTypes) {
                if (visitType.getValue().equals(instance.getAgreedFirstVisitType())) {
                    comboAgreedFirstServiceType.select(visitType);
                    break;
                }
            }
            // Shows the instance's recommended next service date, styled as an error when the date
            // is in the past.
            recalculateRecommendedDate();
            dateAgreedFirstService.setValue(instance.getAgreedFirstServiceDate());
            dateStart.setValue(instance.getContractStartDate());
            dateEnd.setValue(instance.getContractEndDate());
            // Ticking the box from stored data also fires the contract-signed listener, which
            // stamps today; the next lines set the stored sign date instead, or clear and disable
            // it.
            cbContractSigned.setSelected(instance.isContractSigned());
            if (instance.isContractSigned()) {
                contractSignDate.setValue(instance.getContractSignDate());
            } else {
                contractSignDate.setValue(null);
                contractSignDate.setDisable(true);
            }
            cbTransferIncompleteTasks.setSelected(instance.isTransferIncompleteTasks());
            setControlValue(txtPumpRunningHours, instance.getInitialPumpRunningHours());
            setControlValue(txtCompressorRunningHours, instance.getInitialCompressorRunningHours());
            // Whichever notes toggle is active shows its text, and the other category goes into
            // the hidden notes field.
            if (btnPublicNotes.equals(tgNotes.getSelectedToggle())) {
                txtNotes.setText(instance.getPublicNotes());
                notes = instance.getPersonalNotes();
            } else if (btnPersonalNotes.equals(tgNotes.getSelectedToggle())) {
                txtNotes.setText(instance.getPersonalNotes());
                notes = instance.getPublicNotes();
            }
            // Records the stored contract type as the baseline for upgrade and downgrade checks
            // before the combo is refilled.
            vmsSupportContractTypeIdCurrent = instance.getSupportContractType() == null ? null : instance.getSupportContractType().getId();
            updateVmsSupportContractTypeBasedOnSelection();
            updateHerdNavigatorSelection(true);
            updateCompatibility();
            // The sampler intake list is rebuilt before the selection, and the stored intake is
            // restored only when a herd navigator or milk cell analysis makes an intake possible.
            updateSamplerIntakes();
            updateSamplerIntakeSelection(isInitSamplerIntakeSelection());
            cbUseSponges.setSelected(instance.isUseSponges());
            cbUseHydraulicOil.setSelected(instance.isUseHydraulicOil());
            txtDeviceId.setText(instance.getDeviceId());
            // Batch milking eligibility comes from the stored counts, not the text fields, though
            // both hold the same values at this point.
            boolean batchMilking = isBatchMilking();
            initBatchMilking(batchMilking);
            // The option stays visible for an instance that already uses batch milking even when
            // the user's country does not enable it.
            cbBatchMilking.setVisible(batchMilkingEnabled || instance.isBatchMilking());
            // Shows info icons for subsystems that carry additional information in the quotation.
            initAdditionalInformationForVmsSubsystems();
        } else {
            // Clear all details
            isNewInstance = true;
            // Defaults for an empty form: one average milking session value from the model
            // constants, contract start today, every option unticked and each rule-controlled
            // option locked.
            comboVmsModel.select(null);
            txtComponentName.setText("");
            plantStartDate.setValue(null);
            txtSerialNumber.setText("");
            txtNumMilkingCows.setText("");
            txtAvgMilkingSessions.setText(StringUtils.convertBigDecimal(VmsInstanceModel.DEFAULT_MILKING_SESSIONS_COUNT_PER_COW, 1));
            comboNumCleaningSessions.select(null);
            cbOnlineCellCounter.setSelected(false);
            cbMilkSampler.setSelected(false);
            ccHerdNavigator.setSelected(false);
            ccHerdNavigator.select(null);
            ccHerdNavigator.setDisableList(true);
            ccHerdNavigator.setSeparate(false);
            ccHerdNavigator.setSeparateVisible(false);
            // Clears, unticks and locks the sampler intake before its lock property is set.
            updateSamplerIntake(EMPTY_VALUE, true);
            samplerIntakeReadOnly.set(true);
            cbSteamBackFlush.setSelected(false);
            cbSandBedding.setSelected(false);
            cbTeatCleaningAdditive.setSelected(false);
            batchMilkingReadOnly.set(true);
            cbBatchMilking.setSelected(false);
            cbBatchMilking.setVisible(batchMilkingEnabled);
            cbPlasticGripper.setSelected(false);
            cbVmsHwFrm2025.setSelected(false);
            cbMilkCellAnalysis.setSelected(false);
            cbLiquidDispenser.setSelected(false);
            lastKnownServiceDate.setValue(null);
            lblOperationSinceLastKnownService.setValue("");
            lblOperationSinceInstallation.setValue("");
            comboAgreedFirstServiceType.select(null);
            lblRecommmendedNextServiceDate.setValue("");
            dateAgreedFirstService.setValue(null);
            dateStart.setValue(LocalDate.now());
            dateEnd.setValue(null);
            cbContractSigned.setSelected(false);
            cbTransferIncompleteTasks.setSelected(false);
            contractSignDate.setValue(null);
            // Pump and compressor running hours start from the model's defaults instead of blank.
            txtPumpRunningHours.setText(VmsInstanceModel.DEFAULT_PUMP_RUNNING_HOURS.toString());
            txtCompressorRunningHours.setText(VmsInstanceModel.DEFAULT_COMPRESSOR_RUNNING_HOURS.toString());
            txtNotes.setText("");
            comboVmsSupportContractType.select(null);
            cbUseSponges.setSelected(false);
            cbUseHydraulicOil.setSelected(false);
            txtDeviceId.setText("");
            // Without a model neither HW 2025 FRM nor milk cell analysis is available, so both are
            // unticked, locked and removed from the container.
            refreshVmsHwFrm2025OptionField(false);
            refreshMilkCellAnalysisOptionField(false);
        }
        // Runs for both branches so the sampler intake lock always reflects the loaded herd
        // navigator and milk cell analysis state.
        updateSamplerIntakeReadOnly();
        valuesSetProgrammatically = false;
    }

    /**
     * Checks batch milking eligibility from the instance's stored cow and session counts; the
     * instance must not be null.
     */
    private boolean isBatchMilking() {
        return isBatchMilking(instance.getMilkingCowsCount(), instance.getMilkingSessionsCountPerCow());
    }

    /**
     * Eligible when cows times sessions per cow is at most 100; either value missing means not
     * eligible. Example: 40 cows at 2.5 sessions gives 100 and is eligible, 41 cows gives 102.5
     * and is not.
     */
    private boolean isBatchMilking(Integer milkingCowsCount, BigDecimal milkingSessionsCountPerCow) {
        if (milkingCowsCount == null || milkingSessionsCountPerCow == null) {
            return false;
        } else {
            // DECIMAL64 keeps the product exact enough for the comparison with 100.
            BigDecimal cowCountBySession = BigDecimal.valueOf(milkingCowsCount).multiply(milkingSessionsCountPerCow, MathContext.DECIMAL64);
            return cowCountBySession.compareTo(BigDecimal.valueOf(100)) <= 0;
        }
    }

    /**
     * Unlocks the box only when batch milking is eligible, and ticks it only if the instance also
     * has batch milking stored; an ineligible count always leaves it unticked and locked.
     */
    private void initBatchMilking(boolean batchMilking) {
        batchMilkingReadOnly.set(!batchMilking);
        cbBatchMilking.setSelected(batchMilking && instance.isBatchMilking());
    }

    /**
     * Chooses between the full and the Standard and Plus contract lists by model, then selects the
     * stored type or the default; the flag keeps the contract listener from treating this as a
     * user choice.
     */
    private void updateVmsSupportContractTypeBasedOnSelection() {
        valuesSetProgrammatically = true;
        // The model read here must already be on the instance, so the model listener stores it
        // before calling.
        if (isSupportContractAvailable(instance.getVmsModel())) {
            comboVmsSupportContractType.setItems(vmsSupportContractTypes);
            if (instance.getSupportContractType() == null) {
                comboVmsSupportContractType.select(defaultVmsSupportContractType);
            } else {
                comboVmsSupportContractType.select(instance.getSupportContractType());
            }
            // Both branches mirror readOnly into the combo's own lock, because the combo is not
            // bound to readOnly.
            supportContractReadOnly.set(readOnly.get());
        } else {
            comboVmsSupportContractType.setItems(nonPremiumVmsSupportContractTypes);
            if (instance.getSupportContractType() == null) {
                comboVmsSupportContractType.select(defaultVmsSupportContractType);
            } else {
                comboVmsSupportContractType.select(instance.getSupportContractType());
            }
            supportContractReadOnly.set(readOnly.get());
        }
        valuesSetProgrammatically = false;
    }

    /**
     * Locks and unticks teat cleaning additive when the quotation's VMS options group offers no
     * compatible teat cleaning component for the VMS asset; otherwise the option is unlocked.
     * Nothing changes when the instance has no VMS asset.
     */
    private void updateCompatibility() {
        AssetModel vmsAsset = instance.getVmsAsset();
        if (vmsAsset != null) {
            GroupModel group = null;
            // Finds the first group of the asset's quotation whose id matches the VMS options
            // grouping key; without a match the group stays null and the additive counts as
            // incompatible.
            for (GroupModel groupModel : vmsAsset.getQuotation().getGroups()) {
                if (Utils.isInstanceKeyFound("Grouping VMS Options", groupModel.getId())) {
                    group = groupModel;
                    break;
                }
            }
            boolean tcaCompatible = isTcaCompatible(group);
            isPcfSelected();

            if (tcaCompatible) {
                tcaReadOnly.set(false);
            } else {
                cbTeatCleaningAdditive.setSelected(false);
                tcaReadOnly.set(true);
            }
        }
    }

    /**
     * True only if the compatibility service lists the teat cleaning additive component for the
     * VMS asset in that group; a null group or an asset without component gives false.
     */
    private boolean isTcaCompatible(GroupModel group) {
        boolean result = false;
        if (group != null) {
            SubsystemModel subsystem = instance.getQuotation().findSubsystemInGroup("Subsystem Teat Cleaning Additive", group);
            CompatibilityService compatibilityService = ApplicationContext.getBean(CompatibilityService.class);
            AssetModel asset = instance.getVmsAsset();
            if (asset.getComponent() != null) {
                List<Component> tcaCompatibleComponents = compatibilityService.getCompatibleComponents(asset, subsystem, group);
                for (Component component : tcaCompatibleComponents) {
                    if (Utils.isInstanceKeyFound("Component Teat Cleaning Additive", component.getId())) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Looks for this instance, by ordnum, among the VMS instances of every asset in the pure cup
     * flush subsystem of the VMS cluster group; true on a match.
     */
    private boolean isPcfSelected() {
        boolean result = false;
        AssetModel vmsAsset = instance.getVmsAsset();
        if (vmsAsset != null) {
            Long groupId = Utils.getInstanceId("Grouping VMS Cluster");
            GroupModel group = null;
            for (GroupModel groupModel : vmsAsset.getQuotation().getGroups()) {
                if (groupModel.getId() != null && groupModel.getId().equals(groupId)) {
                    group = groupModel;
                    break;
                }
            }
            if (group != null) {
                SubsystemModel subsystem = instance.getQuotation().findSubsystemInGroup("Subsystem Pure Cup Flush", group);
                for (AssetModel asset : subsystem.getAssets()) {
                    for (VmsInstanceModel vmsInstance : asset.getVmsInstances()) {
                        if (vmsInstance.getOrdnum().equals(instance.getOrdnum())) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds the herd navigator choices from the model: V300 BfR or FDA offer HN100 and HN500,
     * V310 offers only HN100, any other model only HN500, each only if it was found and is active.
     * Callers must ensure the instance has a component.
     */
    private void updateHerdNavigatorList() {
        herdNavigators.clear();

        if (instance.getComponent().getId().equals(vmsV300BfrId)
                || instance.getComponent().getId().equals(vmsV300FdaId)) {
            if (herdNavigator100 != null && herdNavigator100.isActive()) {
                herdNavigators.add(herdNavigator100);
            }
            if (herdNavigator500 != null && herdNavigator500.isActive()) {
                herdNavigators.add(herdNavigator500);
            }
        } else if (instance.getComponent().getId().equals(vmsV310Id)) {
            if (herdNavigator100 != null && herdNavigator100.isActive()) {
                herdNavigators.add(herdNavigator100);
            }
        } else {
            if (herdNavigator500 != null && herdNavigator500.isActive()) {
                herdNavigators.add(herdNavigator500);
            }
        }
        ccHerdNavigator.setItems(herdNavigators);
    }

    /**
     * With init, restores the installed herd navigator of a stored instance; without it, applies
     * model defaults: V310 ticks and picks HN100, V300 models keep the user's state, other models
     * pick HN500 with the separate option on when the box is already ticked. A missing model
     * clears everything.
     */
    private void updateHerdNavigatorSelection(boolean init) {
        valuesSetProgrammatically = true;
        if (instance.getComponent() != null) {
            updateHerdNavigatorList();

            // The installed option is selected even if it is not in the rebuilt list, since no
            // membership check is made.
            if (init) {
                if (instance.isHerdNavigator()) {
                    ccHerdNavigator.select(instance.getInstalledOption("Subsystem Herd Navigator"));
                    ccHerdNavigator.setDisableList(false);
                    updateSamplerIntakeReadOnly();
                } else {
                    ccHerdNavigator.select(null);
                    ccHerdNavigator.setDisableList(true);
                }

            } else {
                if (instance.getComponent().getId().equals(vmsV310Id)) {
                    if (herdNavigator100 != null && herdNavigator100.isActive()) {
                        ccHerdNavigator.setSelected(true);
                        ccHerdNavigator.select(herdNavigator100);
                    }
                } else if (instance.getComponent().getId().equals(vmsV300BfrId)
                        || instance.getComponent().getId().equals(vmsV300FdaId)) {
                    // do nothing
                } else {
                    if (ccHerdNavigator.isSelected() && herdNavigator500 != null && herdNavigator500.isActive()) {
                        ccHerdNavigator.select(herdNavigator500);
                        ccHerdNavigator.setSeparateVisible(true);
                        ccHerdNavigator.setSeparate(true);
                        updateSamplerIntakeReadOnly();
                    }
                }
                // Only unlocks the list here; an unticked herd navigator keeps whatever disable
                // state it had.
                if (ccHerdNavigator.isSelected()) {
                    ccHerdNavigator.setDisableList(false);
                }
            }

        } else {
            ccHerdNavigator.setSelected(false);
            ccHerdNavigator.select(null);
            ccHerdNavigator.setDisableList(true);
        }
        // Final rule for every path: the separate option is shown only while HN500 is selected and
        // is cleared otherwise, leaving its value as set when HN500 stays selected.
        if (ccHerdNavigator.getSelectedItem() != null && ccHerdNavigator.getSelectedItem().equals(herdNavigator500)) {
            ccHerdNavigator.setSeparateVisible(true);
        } else {
            ccHerdNavigator.setSeparate(false);
            ccHerdNavigator.setSeparateVisible(false);
        }
        valuesSetProgrammatically = false;
    }

    /**
     * Restores the stored contract type, or the default when none is stored, after a failed
     * Premium check or a declined downgrade; nothing is reset when the model lacks support
     * contract availability.
     */
    private void resetVmsSupportContractType() {
        valuesSetProgrammatically = true;
        Component selectedComponent = instance.getComponent();
        if (selectedComponent != null && selectedComponent.getSupportContractAvailable() != null &&
                selectedComponent.getSupportContractAvailable()) {
            if (instance.getSupportContractType() == null) {
                comboVmsSupportContractType.select(defaultVmsSupportContractType);
            } else {
                comboVmsSupportContractType.select(instance.getSupportContractType());
            }
        }
        valuesSetProgrammatically = false;
    }

    /**
     * Writes the old date back with the flag raised so the date listeners do not check it again.
     */
    private void resetDateField(AsqDateFieldControl dateField, LocalDate oldDateValue) {
        valuesSetProgrammatically = true;
        dateField.setValue(oldDateValue);
        valuesSetProgrammatically = false;
    }

    /**
     * Shows the instance's recommended next service date and switches the label to error style
     * when instance.isNextServiceDateInThePast reports it.
     */
    private void recalculateRecommendedDate() {
        LocalDate recommendedDate = instance.getRecommendedDateOfNextService();
        lblRecommmendedNextServiceDate.setValue(ExtendedStringUtils.convertLocalDate(recommendedDate));
        // Possible service date expired, check here if recommended date is in the past
        if (instance.isNextServiceDateInThePast(recommendedDate)) {
            lblRecommmendedNextServiceDate.setErrorStyle();
        } else {
            lblRecommmendedNextServiceDate.setNormalStyle();
        }
    }

    /**
     * Shows an integer as text, or an empty field for null.
     */
    private void setControlValue(AsqTextFieldControl control, Integer value) {
        if (value != null) {
            control.setText(value.toString());
        } else {
            control.setText("");
        }
    }

    /**
     * Shows a decimal rounded to the given number of places, or an empty field for null.
     */
    private void setControlValue(AsqTextFieldControl control, BigDecimal value, int precision) {
        if (value != null) {
            control.setText(StringUtils.convertBigDecimal(value, precision));
        } else {
            control.setText("");
        }
    }

    @FXML
    protected final void handleBtnAddClick(MouseEvent event) {
        log.debug("Adding new VMS to quotation");
        parentControl.addVmsInstance();
    }

    /**
     * Removal happens only after the user confirms the delete warning.
     */
    @FXML
    protected final void handleBtnRemoveClick(MouseEvent event) {
        if (applicationService.showConfirmDialog(resourceBundle.getString("system.warning.deleteVmsInstance"))) {
            log.debug("Removing VMS from quotation");
            parentControl.removeVmsInstance();
        }
    }

    @FXML
    protected final void handleBtnOpenProtocolClick(MouseEvent event) {
        log.debug("Open service protocol");
        parentControl.openServiceProtocol();
    }

    /**
     * Offers copy counts from 1 to MAX_VMS_TO_COPY with 1 preselected and asks the parent to make
     * that many copies; a null result skips copying.
     */
    @FXML
    protected final void handleBtnCopyVmsClick(MouseEvent event) {
        log.debug("Copy VMS");
        final List<Integer> choices = new ArrayList<>();
        for (int choice = 1; choice <= MAX_VMS_TO_COPY; choice++) {
            choices.add(choice);
        }
        Integer result = applicationService.showConfirmDialogWithChoice(
                resourceBundle.getString("common.dialog.confirm.title"),
                resourceBundle.getString("vmsInstanceEditPane.copy.confirmation.header"),
                resourceBundle.getString("vmsInstanceEditPane.copy.confirmation.content"),
                choices,
                1
        );
        log.debug("Copy VMS number of copies: {}", result);
        if (result != null) {
            parentControl.copyVmsInstance(result);
        }
    }

    /**
     * Disables all four action buttons; enableButtons turns them back on. These calls set the
     * disable state directly and do not touch the visibility bound to readOnly.
     */
    public void disableButtons() {
        btnAdd.setDisable(true);
        btnRemove.setDisable(true);
        btnOpenProtocol.setDisable(true);
        btnCopyVms.setDisable(true);
    }

    public void enableButtons() {
        btnAdd.setDisable(false);
        btnRemove.setDisable(false);
        btnOpenProtocol.setDisable(false);
        btnCopyVms.setDisable(false);
    }

    public VmsInstanceModel getVmsInstance() {
        return instance;
    }

    /**
     * Replaces the edited instance and refills every control from it; setComponentsList must have
     * run first.
     */
    public void setVmsInstance(VmsInstanceModel instance) {
        log.debug("Setting VMS Instance for editing: {}", instance);
        this.instance = instance;
        fillDetails();
    }

    /**
     * Wraps the given list, so the model combo shows that list's contents rather than a copy.
     */
    public void setComponentsList(List<Component> componentsList) {
        components = FXCollections.observableList(componentsList);
        comboVmsModel.setItems(components);
    }

    /**
     * A read-only form always counts as persisted. Otherwise the controls are written into a clone
     * and compared with the stored instance, so the check does not alter the model; if cloning
     * fails the live instance itself is used.
     */
    @Override
    public boolean isPersisted() {
        VmsInstanceModel validatedInstance;
        if (readOnly.getValue()) {
            formPersisted.set(true);
        } else {
            try {
                validatedInstance = instance == null ? null : (VmsInstanceModel) instance.clone();
            } catch (CloneNotSupportedException ex) {
                log.warn("Cannot clone VmsInstanceModel {}", instance);
                validatedInstance = instance;
            }
            if (validatedInstance != null) {
                updateInstanceWithData(validatedInstance);
            }
            // VmsInstanceModelComparator decides which fields count; zero means the form holds no
            // unsaved change.
            boolean isPersisted = new VmsInstanceModelComparator().compare(instance, validatedInstance) == 0;
            formPersisted.set(isPersisted);
        }
        return formPersisted.getValue();
    }

    public void updateInstanceWithData() {
        updateInstanceWithData(instance);
    }

    /**
     * Writes every control into the given model, including installed subsystem options, notes,
     * contract data and support contract type. It also updates vmsSupportContractTypeIdCurrent,
     * even when the target is a clone.
     */
    public void updateInstanceWithData(VmsInstanceModel instance) {
        instance.setVmsModel(comboVmsModel.getSelectedItem());
        instance.setComponentName(txtComponentName.getText());
        instance.setPlantStartDate(plantStartDate.getValue());
        instance.setSerialNumber(txtSerialNumber.getText());
        instance.setAndCalculateMilkingCowsCount(StringUtils.parseInteger(txtNumMilkingCows.getText()));
        // Milking sessions parsing with decimal support
        instance.setMilkingSessionsCountPerCow(StringUtils.parseBigDecimal(txtAvgMilkingSessions.getText()));
        instance.setCleaningSessionsCount(comboNumCleaningSessions.getSelectedItem());
        instance.setBatchMilking(cbBatchMilking.isSelected());
        // Gathers the ids of ticked options; the options handled above the online cell counter
        // call are already in it when it is passed there.
        List<Long> componentIds = new ArrayList<>();
        boolean milkSamplerSelected = cbMilkSampler.isSelected();
        instance.setMilkSampler(milkSamplerSelected);
        if (milkSamplerSelected) {
            componentIds.add(Utils.getInstanceId("Component VMSMilkSampler"));
        }
        instance.installOption("Subsystem VMS Milk Sampler", "Component VMSMilkSampler", milkSamplerSelected);
        boolean herdNavigatorSelected = ccHerdNavigator.isSelected();
        instance.setHerdNavigator(herdNavigatorSelected);
        if (herdNavigatorSelected) {
            // A ticked herd navigator with no chosen item adds no id, but the option is still
            // installed with a null component.
            Optional.ofNullable(ccHerdNavigator.getSelectedItem()).ifPresent(component -> componentIds.add(component.getId()));
        }
        instance.installOption("Subsystem Herd Navigator", ccHerdNavigator.getSelectedItem(), herdNavigatorSelected);
        // The separate flag is stored only for HN500; any other navigator stores false even if the
        // control still holds true.
        instance.setHn500Separate(isHn500Selected() ? ccHerdNavigator.isSeparate() : false);
        instance.setHerdNavigatorInstallationDate(ccHerdNavigator.getHerdNavigatorInstallationDate());
        boolean samplerIntakeSelected = ccSamplerIntake.isSelected();
        instance.setSamplerIntake(samplerIntakeSelected);
        if (samplerIntakeSelected) {
            // A ticked sampler intake may still have no selected item; only a selected one is added.
            Optional.ofNullable(ccSamplerIntake.getSelectedItem()).ifPresent(component -> componentIds.add(component.getId()));
        }
        instance.installOption("Subsystem Sampler Intake", ccSamplerIntake.getSelectedItem(), samplerIntakeSelected);
        boolean steamBackFlushSelected = cbSteamBackFlush.isSelected();
        instance.setSteamBackFlush(steamBackFlushSelected);
        if (steamBackFlushSelected) {
            componentIds.add(Utils.getInstanceId("Component SteamBackFlush"));
        }
        instance.installOption("Subsystem Steam Back Flush", "Component SteamBackFlush", steamBackFlushSelected);
        boolean sandBeddingSelected = cbSandBedding.isSelected();
        instance.setSandBedding(sandBeddingSelected);
        if (sandBeddingSelected) {
            componentIds.add(Utils.getInstanceId("Component SandBedding"));
        }
        instance.installOption("Subsystem Sand Bedding", "Component SandBedding", sandBeddingSelected);
        boolean teatCleaningAdditiveSelected = cbTeatCleaningAdditive.isSelected();
        instance.setTeatCleaningAdditive(teatCleaningAdditiveSelected);
        if (teatCleaningAdditiveSelected) {
            componentIds.add(Utils.getInstanceId("Component Teat Cleaning Additive"));
        }
        instance.installOption("Subsystem Teat Cleaning Additive", "Component Teat Cleaning Additive", teatCleaningAdditiveSelected);
        boolean plasticGripperSelected = cbPlasticGripper.isSelected();
        instance.setPlasticGripper(plasticGripperSelected);
        if (plasticGripperSelected) {
            componentIds.add(Utils.getInstanceId("Component Plastic Gripper"));
        }
        instance.installOption("Subsystem Plastic Gripper", "Component Plastic Gripper", plasticGripperSelected);
        boolean vmsHwFrm2025Selected = cbVmsHwFrm2025.isSelected();
        instance.setVmsHwFrm2025(vmsHwFrm2025Selected);
        if (vmsHwFrm2025Selected) {
            componentIds.add(Utils.getInstanceId("Component VMS HW 2025 FRM"));
        }
        instance.installOption("Subsystem VMS HW 2025 FRM", "Component VMS HW 2025 FRM", vmsHwFrm2025Selected);
        boolean milkCellAnalysisSelected = cbMilkCellAnalysis.isSelected();
        instance.setMilkCellAnalysis(milkCellAnalysisSelected);
        if (milkCellAnalysisSelected) {
            componentIds.add(Utils.getInstanceId("Component Milk Cell Analysis"));
        }
        instance.installOption("Subsystem Milk Cell Analysis", "Component Milk Cell Analysis", milkCellAnalysisSelected);
        boolean onlineCellCounterSelected = cbOnlineCellCounter.isSelected();
        instance.setOnlineCellCounter(onlineCellCounterSelected);
        instance.installOnlineCellCounterOption(componentIds, onlineCellCounterSelected);
        boolean liquidDispenserSelected = cbLiquidDispenser.isSelected();
        instance.setLiquidDispenser(liquidDispenserSelected);
        if (liquidDispenserSelected) {
            componentIds.add(Utils.getInstanceId("Component Liquid Dispenser L100"));
        }
        instance.installOption("Subsystem Liquid Dispenser L100", "Component Liquid Dispenser L100", liquidDispenserSelected);
        // The visible notes text goes to the category of the active toggle and the hidden text to
        // the other one.
        if (tgNotes.getSelectedToggle().equals(btnPublicNotes)) {
            instance.setPublicNotes(txtNotes.getText());
            instance.setPersonalNotes(notes);
        } else if (tgNotes.getSelectedToggle().equals(btnPersonalNotes)) {
            instance.setPublicNotes(notes);
            instance.setPersonalNotes(txtNotes.getText());
        }
        instance.setLastKnownServiceDate(lastKnownServiceDate.getValue());
        if (comboAgreedFirstServiceType.getSelectedItem() != null) {
            instance.setAgreedFirstVisitType(comboAgreedFirstServiceType.getSelectedItem().getValue());
        } else {
            instance.setAgreedFirstVisitType(null);
        }
        instance.setAgreedFirstServiceDate(dateAgreedFirstService.getValue());
        instance.setContractStartDate(dateStart.getValue());
        instance.setContractEndDate(dateEnd.getValue());
        instance.setContractSigned(cbContractSigned.isSelected());
        // A sign date is stored only while the contract is signed, and prices are refreshed with
        // that signed state and date.
        if (cbContractSigned.isSelected()) {
            instance.setContractSignDate(contractSignDate.getValue());
        } else {
            instance.setContractSignDate(null);
        }
        instance.setTransferIncompleteTasks(cbTransferIncompleteTasks.isSelected());
        instance.refreshQuotationPrices(instance.isContractSigned(), TemporalUtils.asDate(instance.getContractSignDate()));
        instance.setInitialPumpRunningHours(StringUtils.parseInteger(txtPumpRunningHours.getText()));
        instance.setInitialCompressorRunningHours(StringUtils.parseInteger(txtCompressorRunningHours.getText()));

        VmsSupportContractType selectedSupportContractType = comboVmsSupportContractType.getSelectedItem();

        // A null selection and a type without id both store no support contract type.
        if (selectedSupportContractType != null) {
            if (selectedSupportContractType.getId() != null) {
                instance.setSupportContractType(selectedSupportContractType);
            } else {
                instance.setSupportContractType(null);
            }
        } else {
            instance.setSupportContractType(null);
        }
        // Keeps the upgrade and downgrade baseline in step with what was just written.
        vmsSupportContractTypeIdCurrent = instance.getSupportContractType() == null ? null : instance.getSupportContractType().getId();

        instance.setUseSponges(cbUseSponges.isSelected());
        instance.setUseHydraulicOil(cbUseHydraulicOil.isSelected());
        instance.setDeviceId(txtDeviceId.getText());
    }

    /**
     * Returns false as soon as the agreed visit type, agreed first service date, contract start,
     * contract end or batch milking differ between the form and the instance; two nulls count as
     * equal. Example: stored end date set and form end date cleared gives false.
     */
    public boolean checkMaintenanceParams() {
        VisitType visitType = comboAgreedFirstServiceType.getSelectedItem() != null ? comboAgreedFirstServiceType.getSelectedItem().getValue() : null;
        // Visit types are compared with equals; the checks before the equals call cover the cases
        // where either side is null.
        if (ObjectUtils.allAreNull(instance.getAgreedFirstVisitType(), visitType)) {
            // leave as is
        } else if ((instance.getAgreedFirstVisitType() == null && visitType != null)
                || (visitType == null && instance.getAgreedFirstVisitType() != null)
                || (!instance.getAgreedFirstVisitType().equals(visitType))) {
            return false;
        }
        LocalDate selectedAgreedFirstServiceDate = dateAgreedFirstService.getValue();
        LocalDate agreedFirstServiceDate = instance.getAgreedFirstServiceDate();
        if (ObjectUtils.allAreNull(selectedAgreedFirstServiceDate, agreedFirstServiceDate)) {
            // leave as is
        } else if ((selectedAgreedFirstServiceDate == null && agreedFirstServiceDate != null)
                || (agreedFirstServiceDate == null && selectedAgreedFirstServiceDate != null)
                || (selectedAgreedFirstServiceDate.compareTo(agreedFirstServiceDate) != 0)) {
            return false;
        }

        // Shares the start date comparison with isContractStartDateChanged.
        if (isContractStartDateChanged()) {
            return false;
        }
        LocalDate selectedContractEndDate = dateEnd.getValue();
        LocalDate contractEndDate = instance.getContractEndDate();
        if (ObjectUtils.allAreNull(selectedContractEndDate, contractEndDate)) {
            // leave as is
        } else if ((selectedContractEndDate == null && contractEndDate != null)
                || (contractEndDate == null && selectedContractEndDate != null)
                || (selectedContractEndDate.compareTo(contractEndDate) != 0)) {
            return false;
        }
        // The form value is boxed, so the null check never fails and the comparison is a plain
        // flag comparison.
        boolean batchMilking = instance.isBatchMilking();
        Boolean selectedBatchMilking = cbBatchMilking.isSelected();
        if (selectedBatchMilking != null  && batchMilking != selectedBatchMilking) {
            return false;
        }
        return true;
    }

    /**
     * True when the start date field differs from the stored contract start date, including when
     * only one of them is null.
     */
    public boolean isContractStartDateChanged() {
        boolean result = false;

        LocalDate selectedContractStartDate = dateStart.getValue();
        LocalDate contractStartDate = instance.getContractStartDate();
        if (ObjectUtils.allAreNull(selectedContractStartDate, contractStartDate)) {
            // leave as is
        } else if ((selectedContractStartDate == null && contractStartDate != null)
                || (contractStartDate == null && selectedContractStartDate != null)
                || (selectedContractStartDate.compareTo(contractStartDate) != 0)) {
            result = true;
        }

        return result;
    }

    /**
     * True when the transfer incomplete tasks box differs from the stored flag.
     */
    public boolean isTransferIncompleteTasksChanged() {
        return instance.isTransferIncompleteTasks() != cbTransferIncompleteTasks.isSelected();
    }

    public Button getRemoveButton() {
        return btnRemove;
    }

    public void setParentControl(VmsSummaryTab parentControl) {
        this.parentControl = parentControl;
    }

    /**
     * Refreshes the derived labels, the recommended next service date and the two operation
     * figures, from the instance.
     */
    public void recalculateParams() {
        recalculateRecommendedDate();
        lblOperationSinceLastKnownService.setValue(StringUtils.convertBigDecimal(instance.getOperationSinceLastServiceDate()));
        lblOperationSinceInstallation.setValue(StringUtils.convertBigDecimal(instance.getOperationSinceInstallationDate()));
    }

    /**
     * Same clone-and-compare approach as isPersisted, using VmsInstanceModelHnOccComparator; a
     * read-only form always reports no change.
     */
    public boolean isHnOrOccChanged() {
        boolean result = false;
        if (!readOnly.getValue()) {
            VmsInstanceModel validatedInstance;
            try {
                validatedInstance = instance == null ? null : (VmsInstanceModel) instance.clone();
            } catch (CloneNotSupportedException ex) {
                log.warn("Cannot clone VmsInstanceModel {}", instance);
                validatedInstance = instance;
            }
            if (validatedInstance != null) {
                updateInstanceWithData(validatedInstance);
            }
            result = new VmsInstanceModelHnOccComparator().compare(instance, validatedInstance) != 0;
        }
        return result;
    }

    /**
     * True only when the herd navigator box is ticked and HN500 is the chosen item.
     */
    public boolean isHn500Selected() {
        return ccHerdNavigator.isSelected() && ccHerdNavigator.getSelectedItem() != null && ccHerdNavigator.getSelectedItem().equals(herdNavigator500);
    }

    /**
     * The separate flag counts only together with a selected HN500.
     */
    public boolean isHn500Separate() {
        return isHn500Selected() && ccHerdNavigator.isSeparate();
    }

    /**
     * Rebuilds the compatible sampler intakes, then with init restores the stored intake, or
     * without it picks a default: the first compatible intake when milk cell analysis is ticked,
     * the only one when an active herd navigator is selected and exactly one fits, otherwise none.
     * updateSamplerIntakeReadOnly then locks and clears it when no intake may be chosen.
     */
    private void updateSamplerIntakeSelection(boolean init) {
        valuesSetProgrammatically = true;
        if (instance.getComponent() != null) {
            updateSamplerIntakes();
            if (init) {
                if (instance.isSamplerIntake()) {
                    updateSamplerIntake(instance.getInstalledOption("Subsystem Sampler Intake"), false);
                } else {
                    updateSamplerIntake(EMPTY_VALUE, true);
                }
            } else {
                // Milk cell analysis takes precedence over the herd navigator, matching
                // getSamplerIntakesByComponentCompatible; in the last case the list stays enabled
                // and ticked with no item chosen.
                if (cbMilkCellAnalysis.isSelected() && !samplerIntakes.isEmpty()) {
                    updateSamplerIntake(samplerIntakes.get(FIRST_INDEX), false);
                } else if (selectedHerdNavigator() && samplerIntakes.size() == 1) {
                    updateSamplerIntake(samplerIntakes.get(FIRST_INDEX), false);
                } else {
                    updateSamplerIntake(EMPTY_VALUE, false);
                }
            }
        } else {
            updateSamplerIntake(EMPTY_VALUE, true);
        }
        updateSamplerIntakeReadOnly();
        valuesSetProgrammatically = false;
    }

    /**
     * True only for a ticked herd navigator whose chosen component is active.
     */
    private boolean selectedHerdNavigator() {
        Component component = ccHerdNavigator.getSelectedItem();
        return ccHerdNavigator.isSelected() && component != null && component.isActive();
    }

    /**
     * Selects the component and couples the list state to it: disabled means unticked, enabled
     * means ticked.
     */
    private void updateSamplerIntake(Component component, boolean disabled) {
        ccSamplerIntake.select(component);
        ccSamplerIntake.setDisableList(disabled);
        ccSamplerIntake.setSelected(!disabled);
    }

    /**
     * Unlocks the sampler intake only when a herd navigator or milk cell analysis is active and at
     * least one compatible intake exists; otherwise it is locked, cleared and unticked.
     */
    private void updateSamplerIntakeReadOnly() {
        if (isInitSamplerIntakeSelection()) {
            samplerIntakeReadOnly.set(false);
        } else {
            samplerIntakeReadOnly.set(true);
            updateSamplerIntake(EMPTY_VALUE, true);
        }
    }

    /**
     * Replaces the intake list with intakes that fit both the VMS model and the selected herd
     * navigator or milk cell analysis. If either side has no compatible intakes the list is left
     * empty; without a VMS options group the previous list is kept.
     */
    private void updateSamplerIntakes() {
        Optional<GroupModel> groupOptional = getVmsOptionsGroupModel();
        if (groupOptional.isPresent()) {
            samplerIntakes.clear();
            GroupModel group = groupOptional.get();

            List<Component> samplerIntakesByModelCompatible = getSamplerIntakesByModelCompatible(group);
            List<Component> samplerIntakesByComponentCompatible = getSamplerIntakesByComponentCompatible(group);
            if (!samplerIntakesByModelCompatible.isEmpty() && !samplerIntakesByComponentCompatible.isEmpty()) {
                Set<Component> samplerIntakesByModelAndComponentCompatible = compatibilityService.getSamplerIntakesByModelAndComponentCompatible(samplerIntakesByModelCompatible, samplerIntakesByComponentCompatible);
                samplerIntakes.addAll(samplerIntakesByModelAndComponentCompatible);
            }
            ccSamplerIntake.setItems(samplerIntakes);
        }
    }

    /**
     * Looks up the VMS options group of the instance's quotation.
     */
    private Optional<GroupModel> getVmsOptionsGroupModel() {
        return getGroupModel("Grouping VMS Options");
    }

    /**
     * Null-safe lookup of the first quotation group whose id matches the given key; an absent
     * instance, quotation or group list, or no match, yields an empty Optional.
     */
    private Optional<GroupModel> getGroupModel(String entityInstanceName) {
        return Optional.ofNullable(instance)
                .map(VmsInstanceModel::getQuotation)
                .map(QuotationModel::getGroups)
                .flatMap(groups -> groups.stream().filter(groupModel -> Utils.isInstanceKeyFound(entityInstanceName, groupModel.getId())).findFirst());
    }

    /**
     * Lists the sampler intakes compatible with the ticked milk cell analysis or, failing that,
     * with the ticked herd navigator; with neither, or no group, the list is empty.
     */
    private List<Component> getSamplerIntakesByComponentCompatible(GroupModel group) {
        if (group != null) {
            SubsystemModel subsystem = instance.getQuotation().findSubsystemInGroup("Subsystem Sampler Intake", group);
            if (cbMilkCellAnalysis.isSelected() && milkCellAnalysis != null) {
                return compatibilityService.getCompatibleComponents(milkCellAnalysis, subsystem, group);
            }
            Component currentHerdNavigator = ccHerdNavigator.getSelectedItem();
            if (ccHerdNavigator.isSelected() && currentHerdNavigator != null) {
                return compatibilityService.getCompatibleComponents(currentHerdNavigator, subsystem, group);
            }

        }
        return new ArrayList<>();
    }

    /**
     * Lists the sampler intakes compatible with the VMS asset; empty without a group or when the
     * asset has no component.
     */
    private List<Component> getSamplerIntakesByModelCompatible(GroupModel group) {
        if (group != null) {
            SubsystemModel subsystem = instance.getQuotation().findSubsystemInGroup("Subsystem Sampler Intake", group);
            AssetModel asset = instance.getVmsAsset();
            if (asset.getComponent() != null) {
                return compatibilityService.getCompatibleComponents(asset, subsystem, group);
            }
        }
        return new ArrayList<>();
    }


    /**
     * Copies the plant start date into the herd navigator installation date only if none is set,
     * the navigator is ticked and a plant start date exists, so an existing installation date is
     * never overwritten.
     */
    private void updateHerdNavigatorInstallationDate() {
        LocalDate plantStartDateValue = plantStartDate.getValue();
        if (ccHerdNavigator.getHerdNavigatorInstallationDate() == null && ccHerdNavigator.isSelected() && plantStartDateValue != null) {
            ccHerdNavigator.setHerdNavigatorInstallationDate(plantStartDateValue);
            ccHerdNavigator.setHerdNavigatorInstallationDateText(ExtendedStringUtils.convertLocalDate(plantStartDateValue));
        }
    }


    /**
     * For V300 or V310 models the plastic gripper is ticked and shown, otherwise unticked and
     * removed from the container; showing it for a model always ticks it, whatever was stored.
     */
    private void refreshPlasticGripperOptionField() {
        if (isPlasticGripperEnable()) {
            cbPlasticGripper.setSelected(true);
            if (!fieldContainer2.getChildren().contains(cbPlasticGripper)) {
                // Position 1 places the gripper after HW 2025 FRM, which is added at the top when
                // unlocked; with HW 2025 FRM locked it goes first.
                int plasticGripperIndex = vmsHwFrm2025ReadOnly.get() ? 0 : 1;
                fieldContainer2.getChildren().add(plasticGripperIndex, cbPlasticGripper);
            }
        } else {
            cbPlasticGripper.setSelected(false);
            fieldContainer2.getChildren().remove(cbPlasticGripper);
        }
    }

    /**
     * True when the instance's component has an id equal to one of the V300 BfR, V300 FDA or V310
     * ids; no component or no id gives false.
     */
    private boolean isPlasticGripperEnable() {
        Component vmsInstanceComponent = instance.getComponent();
        if (vmsInstanceComponent == null) {
            return false;
        }
        final Long vmsInstanceComponentId = vmsInstanceComponent.getId();
        return vmsInstanceComponentId != null && (vmsInstanceComponentId.equals(vmsV300BfrId)
                || vmsInstanceComponentId.equals(vmsV300FdaId) || vmsInstanceComponentId.equals(vmsV310Id));
    }

    /**
     * When enabled, unlocks HW 2025 FRM, restores the stored flag and puts the box at the top of
     * the container; otherwise unticks, locks and removes it.
     */
    private void refreshVmsHwFrm2025OptionField(boolean vmsHwFrm2025Enable) {
        vmsHwFrm2025ReadOnly.set(!vmsHwFrm2025Enable);
        if (vmsHwFrm2025Enable) {
            cbVmsHwFrm2025.setSelected(instance != null && instance.isVmsHwFrm2025());
            if (!fieldContainer2.getChildren().contains(cbVmsHwFrm2025)) {
                fieldContainer2.getChildren().addFirst(cbVmsHwFrm2025);
            }
        } else {
            cbVmsHwFrm2025.setSelected(false);
            fieldContainer2.getChildren().remove(cbVmsHwFrm2025);
        }
    }

    /**
     * When enabled, unlocks milk cell analysis, restores the stored flag and puts the box right
     * after the sampler intake control; otherwise unticks, locks and removes it.
     */
    private void refreshMilkCellAnalysisOptionField(boolean milkCellAnalysisEnable) {
        milkCellAnalysisReadOnly.set(!milkCellAnalysisEnable);
        if (milkCellAnalysisEnable) {
            cbMilkCellAnalysis.setSelected(instance != null && instance.isMilkCellAnalysis());
            if (!fieldContainer2.getChildren().contains(cbMilkCellAnalysis)) {
                // indexOf returns -1 when the sampler intake control is not in the container, so
                // the box then goes to position 0.
                int index = fieldContainer2.getChildren().indexOf(ccSamplerIntake) + 1;
                fieldContainer2.getChildren().add(index, cbMilkCellAnalysis);
            }
        } else {
            cbMilkCellAnalysis.setSelected(false);
            fieldContainer2.getChildren().remove(cbMilkCellAnalysis);
        }
    }

    /**
     * Null-safe check of the model's support contract availability flag; a null model or a null
     * flag means no.
     */
    private boolean isSupportContractAvailable(Component vmsInstanceComponent) {
        return vmsInstanceComponent != null && vmsInstanceComponent.getSupportContractAvailable() != null
                && vmsInstanceComponent.getSupportContractAvailable();
    }

    /**
     * A sampler intake may be chosen only when an active herd navigator is selected or milk cell
     * analysis is ticked, and at least one compatible intake exists.
     */
    private boolean isInitSamplerIntakeSelection() {
        return (selectedHerdNavigator() || cbMilkCellAnalysis.isSelected()) && !samplerIntakes.isEmpty();
    }

    /**
     * Sets up info tooltips for the VMS subsystem and each VMS option subsystem found in the
     * matching quotation groups; a missing group skips its icons.
     */
    private void initAdditionalInformationForVmsSubsystems() {
        QuotationModel quotation = instance.getQuotation();
        Optional<GroupModel> groupVms = getGroupModel("Grouping VMS");
        groupVms.ifPresent(group -> initAdditionalInfoForVmsOptionsSubsystem(quotation, group, "Subsystem VMS", imgInfoVmsSubsystem));
        Optional<GroupModel> groupVmsOptions = getVmsOptionsGroupModel();
        if (groupVmsOptions.isPresent()) {
            GroupModel group = groupVmsOptions.get();
            initAdditionalInfoForVmsOptionsSubsystem(quotation, group, "Subsystem OCC Online Cell Counter", imgInfoOnlineCellCounter);
            initAdditionalInfoForVmsOptionsSubsystem(quotation, group, "Subsystem VMS Milk Sampler", imgInfoMilkSampler);
            initAdditionalInfoForVmsOptionsSubsystem(quotation, group, "Subsystem Herd Navigator", imgInfoHerdNavigator);
            initAdditionalInfoForVmsOptionsSubsystem(quotation, group, "Subsystem Steam Back Flush", imgInfoSteamBackFlush);
            initAdditionalInfoForVmsOptionsSubsystem(quotation, group, "Subsystem Sand Bedding", imgInfoSandBedding);
            initAdditionalInfoForVmsOptionsSubsystem(quotation, group, "Subsystem Teat Cleaning Additive", imgInfoTeatCleaningAdditive);
            initAdditionalInfoForVmsOptionsSubsystem(quotation, group, "Subsystem Liquid Dispenser L100", imgInfoLiquidDispenser);
            initAdditionalInfoForVmsOptionsSubsystem(quotation, group, "Subsystem Sampler Intake", imgInfoSamplerIntake);
            initAdditionalInfoForVmsOptionsSubsystem(quotation, group, "Subsystem Plastic Gripper", imgInfoPlasticGripper);
            initAdditionalInfoForVmsOptionsSubsystem(quotation, group, "Subsystem VMS HW 2025 FRM", imgInfoVmsHwFrm2025);
            initAdditionalInfoForVmsOptionsSubsystem(quotation, group, "Subsystem Milk Cell Analysis", imgInfoMilkCellAnalysis);
        }
    }

    /**
     * Installs a tooltip with the subsystem's additional information on its info icon and makes
     * the icon visible; an empty text leaves the icon untouched, so this method never hides an
     * icon.
     */
    private void initAdditionalInfoForVmsOptionsSubsystem(QuotationModel quotation, GroupModel group, String entityInstanceName, ImageView imgInfo) {
        SubsystemModel subsystem = quotation.findSubsystemInGroup(entityInstanceName, group);
        String additionalInformation = subsystem.getAdditionalInformation();
        if (!StringUtils.isEmpty(additionalInformation)) {
            AsqTooltipControl infoTooltip = new AsqTooltipControl(additionalInformation, true);
            AsqTooltipControl.install(imgInfo, infoTooltip);
            imgInfo.setVisible(true);
        }
    }

}
