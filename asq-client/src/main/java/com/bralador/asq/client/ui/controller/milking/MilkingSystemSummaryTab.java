/*
 * Drives the summary tab of a milking system edit form. It loads the style, type and model
 * choices, copies a MilkingQuotation into the controls with fillDetails, and writes them back with
 * fillQuotationWithFormData. Listeners keep dependent fields such as visit frequency, the agreed
 * first service spinner, seasonal downtime dates and animal compatibility warnings consistent with
 * each other. The owning MilkingSystemEditPane, given through setParent, supplies the quotation
 * object, the validator and the business checks, and is asked to switch into or out of VMS mode.
 * The valuesSetProgrammatically and textSetProgrammatically flags are raised around code-driven
 * updates so listeners skip the cascades meant for user edits. Contract amendment, PDF import and
 * PDF export run on background threads and hand UI updates back through PlatformHelper.run.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.FrequencyUnits;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.enumeration.ConsumableEntityTypeEnum;
import com.bralador.asq.client.model.milking.MilkingMaintenancePlan;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.impl.MilkingSupportContractTypeServiceImpl;
import com.bralador.asq.client.transfer.QuotationContractExporter;
import com.bralador.asq.client.transfer.QuotationContractImporter;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.component.AsqButtonPane;
import com.bralador.asq.client.ui.component.AsqCheckBoxControl;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqDateField;
import com.bralador.asq.client.ui.component.AsqDateFieldControl;
import com.bralador.asq.client.ui.component.AsqLabelControl;
import com.bralador.asq.client.ui.component.AsqMultiChoiceControl;
import com.bralador.asq.client.ui.component.AsqMultiControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.component.AsqTooltipControl;
import com.bralador.asq.client.ui.controller.AbstractSystemPane;
import com.bralador.asq.client.ui.controller.CommonSummaryTab;
import com.bralador.asq.client.ui.controller.ContainerEditControl;
import com.bralador.asq.client.ui.controller.VisitFrequencyWrapper;
import com.bralador.asq.client.ui.task.AsqCommonTask;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.FileHelper;
import com.bralador.asq.client.util.NodeElementHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.validation.ContractValidationInput;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.client.validation.SeasonalMilkingValidationInput;
import com.bralador.asq.database.cache.AnimalTypeFactoryBean;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.ConsumableEntityTypeFactoryBean;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadSystemStylesTask;
import com.bralador.asq.database.concurrency.LoadSystemTypesTask;
import com.bralador.asq.database.concurrency.LoadVisitTypesTask;
import com.bralador.asq.database.concurrency.SaveSnapshotTask;
import com.bralador.asq.database.entities.AnimalType;
import com.bralador.asq.database.entities.ConsumableEntityType;
import com.bralador.asq.database.entities.FrequencyUnit;
import com.bralador.asq.database.entities.MilkingSupportContractType;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.ModelAnimalType;
import com.bralador.asq.database.entities.Param;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationStyle;
import com.bralador.asq.database.entities.QuotationType;
import com.bralador.asq.database.entities.StyleAnimalType;
import com.bralador.asq.database.entities.TypeAnimalType;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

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
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.util.StringConverter;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * Controller behind the milking summary FXML. initialize wires bindings and listeners once;
 * afterwards the parent pane calls fillDetails to load a quotation, initValidations to register
 * rules, and fillQuotationWithFormData to read the form back. Disabling is layered: the inherited
 * readOnly flag blocks almost everything, while disableParameterControls and disableStyleCombobox
 * add the extra locks used in VMS mode, and most parameter controls are disabled when either flag
 * is true.
 */
@Slf4j
public class MilkingSystemSummaryTab extends CommonSummaryTab {

    /**
     * Set by the success handler of the style-loading task; fillDetails looks the quotation's
     * style up in this list by id, so it must already be loaded when fillDetails runs.
     */
    private ObservableList<QuotationStyle> styles;
    /**
     * Types of the current style, replaced by the asynchronous loader after a user style change
     * and loaded synchronously by fillDetails.
     */
    private ObservableList<QuotationType> types;
    /**
     * Models of the current type; the type listener and fillDetails reload it synchronously from
     * quotationService, and switchMilkingToVmsType scans it for the VMS model.
     */
    private ObservableList<Model> models;
    /**
     * Wrappers of the visit types allowed for the selected frequency, rebuilt both by the
     * asynchronous loader and synchronously in fillMaintenanceComboBoxes.
     */
    private ObservableList<MilkingVisitTypeWrapper> visitTypes;
    /**
     * Fixed hour-based frequency choices of 1000, 2000, 4000 and 8000, offered when the
     * maintenance plan is heavy loaded; index 1, the 2000 entry, is the fallback selection.
     */
    private ObservableList<VisitFrequencyWrapper> hours;
    /**
     * Month-based frequency choices of 6 and 12, offered when the plan is not heavy loaded; index
     * 1, the 12 entry, is the fallback selection.
     */
    private ObservableList<VisitFrequencyWrapper> months;
    /**
     * Owning edit pane, read lazily inside listeners and actions, so setParent must be called
     * before the user can interact with the tab.
     */
    private MilkingSystemEditPane parent;
    /**
     * Choices from 1 up to MilkingQuotation.MAX_NUMBER_OF_DAILY_CLEANINGS, built in initialize.
     */
    private ObservableList<Integer> cleaningSessionsCounts;
    /**
     * Extra lock on the parameter controls, raised in VMS mode; controls bound to it are disabled
     * when it or readOnly is true.
     */
    private BooleanProperty disableParameterControls;
    /**
     * Extra lock on the style combo only, set by switchToVmsMode and cleared again after
     * switchMilkingToVmsType has refilled the form.
     */
    private BooleanProperty disableStyleCombobox;
    @FXML
    private AsqTextFieldControl txtSystemName;
    @FXML
    private AsqComboBoxControl<QuotationStyle> comboMilkingStyle;
    @FXML
    private AsqComboBoxControl<QuotationType> comboMilkingType;
    @FXML
    private AsqComboBoxControl<Model> comboMilkingModel;
    @FXML
    private AsqMultiControl comboAnimalTypes;
    @FXML
    private AsqMultiChoiceControl<AnimalType> animalTypes;
    @FXML
    private AsqDateFieldControl dateInstall;
    @FXML
    private AsqTextFieldControl txtMilkingUnitsCount;
    @FXML
    private AsqTextFieldControl txtMilkingCowsCount;
    @FXML
    private AsqTextFieldControl txtMilkingCowsInHour;
    @FXML
    private AsqTextFieldControl txtMilkingSessionsCount;
    @FXML
    private AsqTextFieldControl txtMilkingCowsCountIn3or4;
    @FXML
    private AsqTextFieldControl txtCleaningLength;
    @FXML
    private AsqTextFieldControl txtYieldPerCow;
    @FXML
    private AsqComboBoxControl<VisitFrequencyWrapper> comboFrequencyOfVisits;
    @FXML
    private AsqTextFieldControl txtAgreedServiceInterval;
    @FXML
    private AsqMultiControl agreedFirstServiceType;
    @FXML
    private ImageView agreedFirstServiceTypeInfo;
    @FXML
    private Spinner<Integer> agreedFirstServiceTypeSpinner;
    @FXML
    private AsqDateFieldControl dateStart;
    @FXML
    private AsqDateFieldControl dateEnd;
    @FXML
    private AsqDateFieldControl dateAgreedFirstService;
    @FXML
    private ToggleGroup tgNotes;
    @FXML
    private ToggleButton btnPublicNotes;
    @FXML
    private ToggleButton btnPersonalNotes;
    @FXML
    private TextArea txtNotes;
    @FXML
    @Getter
    @Setter
    private AsqCheckBoxControl contractSigned;
    @FXML
    private AsqDateFieldControl contractSignDate;
    @FXML
    private AsqCheckBoxControl transferIncompleteTasks;
    @FXML
    private AsqDateFieldControl latestAmendmentDate;
    @FXML
    private AsqDateFieldControl lastKnownServiceDate;
    @FXML
    private AsqLabelControl lblOperationSinceLastKnownService;
    @FXML
    private AsqLabelControl lblOperationSinceInstallation;
    @FXML
    private AsqLabelControl lblRecommmendedNextServiceDate;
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
    private ImageView imgWarn;
    @FXML
    private ImageView imgWarnStyle;
    @FXML
    private ImageView imgWarnType;
    @FXML
    private ImageView imgWarnModel;
    @FXML
    private VBox rightContainer;
    @FXML
    private StackPane additionalParameterPane;
    @FXML
    private VBox additionalParameterFieldContainer;
    @FXML
    private StackPane seasonalMilkingCaption;
    @FXML
    private StackPane seasonalMilkingPane;
    @FXML
    private AsqDateField downtimeFromDate;
    @FXML
    private AsqDateField downtimeToDate;
    @FXML
    private AsqDateFieldControl downtimeMaintenanceDate;
    @FXML
    private AsqDateFieldControl downtimeConsumableDeliveryDate;
    @FXML
    private AsqMultiChoiceControl<ConsumableEntityType> deliverableConsumables;
    @FXML
    private VBox maintenancePlanningFieldContainer;
    @FXML
    private AsqComboBoxControl<MilkingSupportContractType> comboMilkingSupportContractType;
    @FXML
    private Text txtReferenceNumber;
    @FXML
    private Button btnAmendContractDate;
    @FXML
    private AsqLabelControl lblUploadContract;
    @FXML
    private Button btnUploadReplacePdf;
    @FXML
    private Hyperlink hLinkUploadReplacePdfName;
    /**
     * Raised only while the sessions-count listener restores the previous text, so that restore is
     * not itself validated again.
     */
    private boolean textSetProgrammatically;
    /**
     * Raised while code fills or resets controls; the combo, date and frequency listeners check it
     * and skip their user-driven reloads and resets.
     */
    private boolean valuesSetProgrammatically;
    /**
     * Holds the text of whichever note kind is not shown in txtNotes; the notes toggle listener
     * swaps it with the text area content.
     */
    private String notes;
    /**
     * True while the quotation is in voluntary milking mode; passed to the seasonal milking
     * validation so those rules can take the mode into account.
     */
    private BooleanProperty voluntaryMilkingProperty;
    /**
     * When true, dateAgreedFirstService is disabled through its binding; set while the seasonal
     * downtime covers the contract start.
     */
    private BooleanProperty lockAgreedFirstServiceInput;
    /**
     * Filtered view of the spinner's full value list; its predicate keeps only multiples of the
     * current step, so the arrows move in that step.
     */
    private FilteredList<Integer> agreedFirstServiceTypeFilteredValues;
    /**
     * Tooltip on the info icon beside the spinner, rewritten by updateWithCorrectSpinnerValue
     * whenever the value exceeds 8000.
     */
    private Tooltip agreedFirstServiceTypeInfoTooltip;
    /**
     * Remembered support contract type written to the quotation by fillQuotationWithFormData; it
     * survives the combo being removed from the layout in VMS mode.
     */
    private MilkingSupportContractType milkingSupportContractType;
    /**
     * Amendment counter copied from the quotation and incremented by the amend action; null means
     * no count has been loaded.
     */
    private Integer amendmentCount;
    /**
     * Per-country switch read from the active user; when false the animal type combo is hidden and
     * no compatibility warnings are computed.
     */
    private boolean enforceAnimalCompatibility;
    /**
     * True for service technicians, who may still edit the public notes on a read-only quotation.
     */
    private BooleanProperty serviceTechnician;

    /**
     * Upper bound for the agreed first service spinner; larger values are lowered to the largest
     * multiple of the step, e.g. 99000 - 99000 % 2000 = 98000 for a step of 2000.
     */
    private static final int AGREED_FIRST_SERVICE_TYPE_MAX_HOURS = 99000;
    /**
     * Five characters: a typed entry longer than this, such as "123456", is replaced with the
     * clamped maximum instead of being parsed.
     */
    private static final int AGREED_FIRST_SERVICE_TYPE_MAX_STRING_LENGHT = 5;
    /**
     * The spinner list holds 0, 1000, ... up to 99 * 1000 = 99000, plus a leading null entry.
     */
    private static final int AGREED_FIRST_SERVICE_TYPE_MAX_THOUSAND_HOURS = 99;

    /**
     * Graphic options passed when marking the cleaning length field invalid, so the error also
     * shows as a warning tooltip.
     */
    private static final GraphicOptionEnum[] OPTIONS = {
        GraphicOptionEnum.DEFAULT_OPTIONS,
        GraphicOptionEnum.SHOW_WARNING_TOOLTIP
    };

    @Override
    public String getSceneFile() {
        return "fxml/milking/systemSummaryTab.fxml";
    }

    /**
     * Runs once after FXML injection: reads the user's country and role settings, binds disable
     * states, starts loading styles, and registers every listener through the inherited weak
     * helper. The listeners call into parent only when they fire, so this method can run before
     * setParent.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // Fixed for the lifetime of the tab; later calls never re-read it, so switching the user's
        // country needs a new tab.
        enforceAnimalCompatibility = UserSession.getInstance().getActiveUser().getCountry().isEnforceAnimalCompatibility();
        serviceTechnician = new SimpleBooleanProperty(this, "serviceTechnician", false);
        serviceTechnician.set(UserSession.getInstance().getActiveUser().isServiceTechnician());

        // The three cascading combos show each entity's name as its display text.
        comboMilkingStyle.setFormatter(c -> c.getName());
        comboMilkingType.setFormatter(c -> c.getName());
        comboMilkingModel.setFormatter(c -> c.getName());

        // default -> not voluntary milking
        voluntaryMilkingProperty = new SimpleBooleanProperty(this, "voluntaryMilkingProperty", false);

        // Unlocked by default; the downtime maintenance date listener locks it and any seasonal
        // reset unlocks it.
        lockAgreedFirstServiceInput = new SimpleBooleanProperty(false);

        disableStyleCombobox = new SimpleBooleanProperty();
        disableParameterControls = new SimpleBooleanProperty();
        // Both extra locks start equal to readOnly; switchToVmsMode and switchMilkingToVmsType
        // change them afterwards.
        disableStyleCombobox.setValue(readOnly.getValue());
        disableParameterControls.setValue(readOnly.getValue());

        txtSystemName.disableProperty().bind(readOnly);
        comboMilkingStyle.disableProperty().bind(disableStyleCombobox.or(readOnly));
        dateInstall.disableProperty().bind(disableParameterControls.or(readOnly));
        txtMilkingUnitsCount.disableProperty().bind(disableParameterControls.or(readOnly));
        txtMilkingCowsCount.disableProperty().bind(disableParameterControls.or(readOnly));
        txtMilkingCowsInHour.disableProperty().bind(disableParameterControls.or(readOnly));
        txtMilkingSessionsCount.disableProperty().bind(disableParameterControls.or(readOnly));
        txtCleaningLength.disableProperty().bind(disableParameterControls.or(readOnly));
        txtYieldPerCow.disableProperty().bind(readOnly);
        comboFrequencyOfVisits.disableProperty().bind(disableParameterControls.or(readOnly));
        agreedFirstServiceTypeSpinner.disableProperty().bind(disableParameterControls.or(readOnly));
        dateStart.disableProperty().bind(disableParameterControls.or(readOnly));
        dateEnd.disableProperty().bind(disableParameterControls.or(readOnly));
        // The agreed first service date has a third lock, so seasonal downtime can freeze it even
        // on an editable quotation.
        dateAgreedFirstService.disableProperty().bind(disableParameterControls.or(lockAgreedFirstServiceInput).or(readOnly));
        // The text area is disabled only when the quotation is read-only and the user is not a
        // service technician.
        txtNotes.disableProperty().bind(readOnly.and(serviceTechnician.not()));
        contractSigned.disableProperty().bind(disableParameterControls.or(readOnly));
        transferIncompleteTasks.disableProperty().bind(disableParameterControls.or(readOnly));
        lastKnownServiceDate.disableProperty().bind(disableParameterControls.or(readOnly));
        txtPumpRunningHours.disableProperty().bind(readOnly);
        txtCompressorRunningHours.disableProperty().bind(readOnly);
        comboNumCleaningSessions.disableProperty().bind(readOnly);
        btnPublicNotes.disableProperty().bind(readOnly.and(serviceTechnician.not()));
        // Personal notes have no technician exception, unlike the public notes button above.
        btnPersonalNotes.disableProperty().bind(readOnly);
        txtDeliveryInterval.disableProperty().bind(readOnly);
        deliveryDate.disableProperty().bind(readOnly);
        downtimeFromDate.disableProperty().bind(readOnly);
        downtimeToDate.disableProperty().bind(readOnly);
        downtimeMaintenanceDate.disableProperty().bind(readOnly);
        downtimeConsumableDeliveryDate.disableProperty().bind(readOnly);
        deliverableConsumables.disableProperty().bind(readOnly);
        animalTypes.disableProperty().bind(readOnly);
        btnUploadReplacePdf.disableProperty().bind(readOnly);
        // The upload button is hidden, not just disabled, on read-only quotations.
        btnUploadReplacePdf.visibleProperty().bind(readOnly.not());

        if (!enforceAnimalCompatibility) {
            // Without compatibility enforcement the animal type combo is hidden, while the
            // multi-choice list stays in use for the quotation's selection.
            comboAnimalTypes.setVisible(false);
        }

        // Starts in non-VMS layout: removes the additional parameter container and places the
        // support contract combo into the maintenance planning container.
        toggleAdditionalParameterPane(false);

        // load Styles
        loadAndProcessSystemStyles();
        // With null, both helpers hide the amendment date and label the upload button for a first
        // upload with no file link.
        initLatestAmendmentDate(null);
        refreshUploadContract(null);
        // The amendment date is display-only; it is set by code from the quotation or by the amend
        // action.
        latestAmendmentDate.setDisableDateField(true);

        // User style changes load that style's types asynchronously and recheck style
        // compatibility; clearing the style empties and disables the type combo, which cascades to
        // the model combo through the type listener.
        weak.addChangeListener(comboMilkingStyle.selectedItemProperty(), (observable, oldValue, newValue) -> {
            QuotationStyle oldQuotationStyle = oldValue;
            QuotationStyle newQuotationStyle = newValue;

            if (!valuesSetProgrammatically) {
                if (newQuotationStyle != null) {
                    loadAndProcessSystemTypes(newQuotationStyle);
                    if (enforceAnimalCompatibility) {
                        initStyleAnimalTypeImgWarns(newQuotationStyle.getStyleId());
                    }
                    // Type and model warnings are hidden because their selections will be replaced
                    // once the new types load.
                    imgWarnType.setVisible(false);
                    imgWarnModel.setVisible(false);
                } else {
                    comboMilkingType.setDisable(true);
                    comboMilkingType.select(null);

                    imgWarnStyle.setVisible(false);
                    imgWarnType.setVisible(false);
                    imgWarnModel.setVisible(false);
                }
            }
        });

        // Type and model combos start disabled and empty and are enabled only once their parent
        // choice has supplied items.
        comboMilkingType.setDisable(true);
        comboMilkingType.select(null);

        // A user type change either switches the quotation to VMS after confirmation, or loads
        // that type's models and leaves VMS mode when the quotation was voluntary.
        weak.addChangeListener(comboMilkingType.selectedItemProperty(), (observable, oldValue, newValue) -> {
            QuotationType oldQuotationType = oldValue;
            QuotationType newQuotationType = newValue;

            if (!valuesSetProgrammatically) {
                if (newQuotationType != null) {
                    // The VMS branch is chosen when the type id matches the "System Type VMS"
                    // instance key.
                    if (Utils.isInstanceKeyFound("System Type VMS", newQuotationType.getTypeId())) {
                        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
                        if (applicationService.showConfirmDialog(resourceBundle.getString("milkingEditPane.warning.switchToVms"))) {
                            // The parent drives the VMS switch; the model warning is hidden
                            // because a VMS quotation carries no user-chosen model.
                            parent.switchMilkingToVmsType();

                            // voluntary milking type as selected, no milking model
                            imgWarnModel.setVisible(false);
                            if (enforceAnimalCompatibility) {
                                initTypeAnimalTypeImgWarns(newQuotationType.getTypeId());
                            }
                        } else {
                            // Declining restores the previous type under the guard, so the restore
                            // does not re-enter this listener and ask again.
                            valuesSetProgrammatically = true;
                            comboMilkingType.select(oldQuotationType);
                            valuesSetProgrammatically = false;
                        }
                    } else {
                        MilkingQuotation quotation = parent.getObject();
                        // Choosing a non-VMS type on a voluntary quotation turns VMS mode off both
                        // on the parent and on its system pane.
                        if (quotation.isVoluntary()) {
                            parent.switchToVmsMode(false);
                            parent.getSystemPane().switchToVmsMode(false);
                        }
                        // Models are fetched synchronously here, unlike the asynchronous type load
                        // after a style change.
                        models = FXCollections.observableList(quotationService.getSystemModels(newQuotationType));
                        comboMilkingModel.setItems(models);
                        // The model combo stays editable only if a model list came back and the
                        // quotation is not read-only.
                        comboMilkingModel.setDisable((models != null) ? readOnly.getValue() : true);
                        comboMilkingModel.select(null);

                        imgWarnModel.setVisible(false);

                        if (enforceAnimalCompatibility) {
                            initTypeAnimalTypeImgWarns(newQuotationType.getTypeId());
                        }
                    }
                } else {
                    // With no type, the model combo is cleared and locked until a type is chosen
                    // again.
                    comboMilkingModel.setDisable(true);
                    comboMilkingModel.select(null);

                    imgWarnType.setVisible(false);
                    imgWarnModel.setVisible(false);
                }
            }
        });

        comboMilkingModel.setDisable(true);
        comboMilkingModel.select(null);

        // A user-cleared model locks the combo; a chosen model triggers a compatibility check when
        // enforcement is on.
        weak.addChangeListener(comboMilkingModel.selectedItemProperty(), (observable, oldValue, newValue) -> {
            Model oldModel = oldValue;
            Model newModel = newValue;

            if (!valuesSetProgrammatically) {
                if (newModel == null) {
                    comboMilkingModel.setDisable(true);
                    comboMilkingModel.select(null);
                    imgWarnModel.setVisible(false);
                } else {
                    if (enforceAnimalCompatibility) {
                        initModelAnimalTypeImgWarns(newModel.getModelId());
                    }
                }
            }
        });

        // Re-evaluates all three warning icons whenever the animal type selection changes; an
        // empty selection simply hides them, since there is nothing to be incompatible.
        weak.addListChangeListener(animalTypes.getSelectionModel().getSelectedItems(), (ListChangeListener<? super AnimalType>) c -> {
            log.debug("animalTypes selectedItems size: {}", c.getList().size());

            if (c.getList().isEmpty()) {
                imgWarnStyle.setVisible(false);
                imgWarnType.setVisible(false);
                imgWarnModel.setVisible(false);
            } else if (enforceAnimalCompatibility) {
                if (comboMilkingStyle.getSelectedItem() != null) {
                    initStyleAnimalTypeImgWarns(comboMilkingStyle.getSelectedItem().getStyleId());
                }
                if (comboMilkingType.getSelectedItem() != null) {
                    initTypeAnimalTypeImgWarns(comboMilkingType.getSelectedItem().getTypeId());
                }
                if (comboMilkingModel.getSelectedItem() != null) {
                    initModelAnimalTypeImgWarns(comboMilkingModel.getSelectedItem().getModelId());
                }
            }
        });

        // The hour list is built once and reused by fillMaintenanceComboBoxes for heavy loaded
        // plans.
        hours = FXCollections.observableList(new ArrayList<>());

        hours.add(new VisitFrequencyWrapper(BigDecimal.valueOf(1000), FrequencyUnits.getInstance().getHourUnit()));
        hours.add(new VisitFrequencyWrapper(BigDecimal.valueOf(2000), FrequencyUnits.getInstance().getHourUnit()));
        hours.add(new VisitFrequencyWrapper(BigDecimal.valueOf(4000), FrequencyUnits.getInstance().getHourUnit()));
        hours.add(new VisitFrequencyWrapper(BigDecimal.valueOf(8000), FrequencyUnits.getInstance().getHourUnit()));

        // On every frequency change, including code-driven ones, builds a throwaway quotation from
        // the form to decide the warning icon; only user changes go on to reload visit types and
        // rescale the spinner.
        weak.addChangeListener(comboFrequencyOfVisits.selectedItemProperty(), (observable, oldValue, newValue) -> {
            VisitFrequencyWrapper newFrequency = newValue;

            if (newFrequency != null) {
                // A fresh Quotation on the same system keeps the real quotation untouched while
                // the form data is evaluated.
                Quotation quotation = new Quotation(parent.getObject().getSystem());
                MilkingQuotation validatableQuotation = QuotationBuilder.create()
                        .withSystemInstanceName("System Milking")
                        .withQuotation(quotation)
                        .buildMilking();

                parent.fillQuotationWithFormData(validatableQuotation);
                MilkingMaintenancePlan maintenancePlan = validatableQuotation.getMilkingMaintenancePlan();
                maintenancePlan.actualizeMaintenanceParameters();
                // The frequency is compared with 2000 for a heavy loaded plan and 12 otherwise;
                // e.g. a heavy plan with 4000 or 8000 shows the warning, while 1000 or 2000 hides
                // it.
                int yearLimit = maintenancePlan.isHeavyLoaded() ? 2000 : 12;
                if (newFrequency.getValue().compareTo(BigDecimal.valueOf(yearLimit)) > 0) {
                    imgWarn.setVisible(true);
                } else {
                    imgWarn.setVisible(false);
                }
            }

            // Code-driven selections stop here, after the warning update, so
            // fillMaintenanceComboBoxes does not trigger a second visit type load.
            if (valuesSetProgrammatically) {
                return;
            }

            if (newFrequency != null) {
                // The new frequency both restricts the allowed visit types and changes the spinner
                // step, so the spinner list is refiltered and its value rounded.
                loadAndProcessAllowedVisitTypes(newFrequency.getValue().intValue(), newFrequency.getFrequencyUnit().getId());
                updateAgreeFirstServiceTypeValues();
            }
        });

        months = FXCollections.observableList(new ArrayList<>());

        months.add(new VisitFrequencyWrapper(BigDecimal.valueOf(6), FrequencyUnits.getInstance().getMonthUnit()));
        months.add(new VisitFrequencyWrapper(BigDecimal.valueOf(12), FrequencyUnits.getInstance().getMonthUnit()));

        // Keeps the milking sessions count within 1 to 4 and enables the 3rd/4th-session cow count
        // only when more than two sessions are entered.
        weak.addChangeListener(txtMilkingSessionsCount.textProperty(), (observable, oldValue, newValue) -> {
            String oldText = oldValue;
            String newText = newValue;
            if (newText == null) {
                return;
            }

            if (!textSetProgrammatically) {
                BigDecimal milkingSessionsCount = StringUtils.parseBigDecimal(newText);
                if (milkingSessionsCount != null) {
                    // Up to 2 sessions clears and locks the 3rd/4th field; above 4 rejects the
                    // edit; 3 or 4 clears the field and enables it unless a lock is active. E.g.
                    // typing 5 restores the previous text.
                    if (milkingSessionsCount.compareTo(BigDecimal.valueOf(2)) <= 0) {
                        txtMilkingCowsCountIn3or4.setText("");
                        txtMilkingCowsCountIn3or4.setDisable(true);
                    } else if (milkingSessionsCount.compareTo(BigDecimal.valueOf(4)) > 0) {
                        // Raising the flag stops the restored text from being processed again by
                        // this same listener.
                        textSetProgrammatically = true;
                        txtMilkingSessionsCount.setText(oldText);
                        textSetProgrammatically = false;
                    } else {
                        txtMilkingCowsCountIn3or4.setText("");
                        txtMilkingCowsCountIn3or4.setDisable(readOnly.getValue() || disableParameterControls.getValue());
                    }
                } else {
                    // Text that cannot be parsed is treated like 3 or 4 sessions: the dependent
                    // field is cleared and enabled unless locked.
                    txtMilkingCowsCountIn3or4.setText("");
                    txtMilkingCowsCountIn3or4.setDisable(readOnly.getValue() || disableParameterControls.getValue());
                }
            }
        });

        // When the 3rd/4th-session field loses focus empty, it takes over the total cow count; the
        // operation hours check runs only if the whole form is valid.
        weak.addChangeListener(txtMilkingCowsCountIn3or4.textFieldFocusedProperty(), (observable, oldValue, newValue) -> {
            Boolean newFocused = newValue;
            if (newFocused.booleanValue() == false) {
                parent.checkBusinessDataValid();
                if (StringUtils.isEmpty(txtMilkingCowsCountIn3or4.getText())) {
                    txtMilkingCowsCountIn3or4.setText(txtMilkingCowsCount.getText());
                }

                if (parent.isFormValid()) {
                    checkQuotationOperationHoursInYear();
                }
            }
        });

        // The three capacity fields share one focus-loss handler that validates, recalculates
        // operation hours and may default the agreed service interval.
        initTextFieldListener(txtMilkingCowsCount);

        initTextFieldListener(txtMilkingCowsInHour);

        initTextFieldListener(txtMilkingSessionsCount);

        // The result of isBusinessDataValid is read before checkBusinessDataValid runs, and then
        // decides how the cleaning length field is marked.
        weak.addChangeListener(txtCleaningLength.textFieldFocusedProperty(), new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                Boolean newFocused = newValue;
                if (newFocused.booleanValue() == false) {
                    boolean cleaningCyclesResult = parent.isBusinessDataValid();
                    parent.checkBusinessDataValid();
                    if (cleaningCyclesResult) {
                        // this.getClass() is the anonymous listener class here, used as the key
                        // under which the field's validity is recorded.
                        txtCleaningLength.setValid(this.getClass());
                    } else {
                        txtCleaningLength.setInvalid(
                            this.getClass(),
                            resourceBundle.getString("milkingSystemEditPane.error.lengthOfCleaningCycles"),
                            OPTIONS);
                    }
                    // Operation hours and the default service interval are recalculated only when
                    // the whole form is valid.
                    if (parent.isFormValid()) {
                        checkQuotationOperationHoursInYear();
                        initAgreedServiceIntervalByDefaultValue();
                    }
                }
            }
        });

        // Leaving the milking units field may fill the agreed service interval once all its inputs
        // are present.
        weak.addChangeListener(txtMilkingUnitsCount.textFieldFocusedProperty(), (observable, oldValue, newValue) -> {
            Boolean newFocused = newValue;
            if (newFocused.booleanValue() == false) {
                initAgreedServiceIntervalByDefaultValue();
            }
        });

        // A user-entered installation date recomputes the projected operation time and may seed
        // the last known service date and the agreed first service spinner.
        weak.addChangeListener(dateInstall.valueProperty(), (observable, oldValue, newValue) -> {
            LocalDate oldDate = oldValue;
            LocalDate newDate = newValue;

            if (valuesSetProgrammatically) {
                return;
            }

            // predict the value in the field
            BigDecimal projectedOperationSinceInstallationDate = parent.getObject().getOperationSinceInstallationDate(newDate);

            // Display the predicted value
            lblOperationSinceInstallation.setValue(StringUtils.convertBigDecimal(projectedOperationSinceInstallationDate));

            // In case the 'agreed first service time' control is empty, update its value following the new lblOperationSinceInstallation value
            if (newDate != null) {
                // An empty last known service date starts at the installation date.
                if (lastKnownServiceDate.getValue() == null) {
                    lastKnownServiceDate.setValue(newDate);
                }

                // Only an empty spinner is seeded, rounding the projection up to the step: 4500
                // with a step of 2000 becomes 6000, and 700 with a step of 1000 becomes 1000.
                if (agreedFirstServiceTypeSpinner.getValue() == null && projectedOperationSinceInstallationDate != null) {
                    // then update the Agreed First Service value
                    int spinnerStep = calculateAgreedFirstServiceTypeStep();

                    updateWithCorrectSpinnerValue(NumericUtils.getInt(projectedOperationSinceInstallationDate),
                        spinnerStep,
                        true);
                }
            }
        });

        // Leaving the interval field revalidates and refills the interval if it was left empty.
        weak.addChangeListener(txtAgreedServiceInterval.textFieldFocusedProperty(), (observable, oldValue, newValue) -> {
            Boolean newFocused = newValue;
            if (newFocused.booleanValue() == false) {
                parent.checkBusinessDataValid();
                initAgreedServiceIntervalByDefaultValue();
            }
        });

        // Validation runs when the frequency popup closes, not on each selection.
        weak.addChangeListener(comboFrequencyOfVisits.popupFocusedProperty(), (observable, oldValue, newValue) -> {
            Boolean newFocused = newValue;
            if (newFocused.booleanValue() == false) {
                parent.checkBusinessDataValid();
            }
        });

        /*
		 * The following values are used to simulate the strange spinner behaviour using a filtered list
		 */
        // prepare list for spinner
        ObservableList<Integer> agreedFirstServiceTypeValues = FXCollections.observableArrayList();
        // A leading null entry lets the spinner show an empty value, which the converter renders
        // as "".
        agreedFirstServiceTypeValues.add(null);
        // 100 values, 0 to 99000 in steps of 1000, so any step used by the filter that divides
        // 1000-multiples finds its entries here.
        for (int i = 0; i <= AGREED_FIRST_SERVICE_TYPE_MAX_THOUSAND_HOURS; i++) {
            int value = i * 1000;
            agreedFirstServiceTypeValues.add(value);
        }

        // Again... this is needed to ensure that the spinner can behaves like we want
        agreedFirstServiceTypeFilteredValues = new FilteredList<>(agreedFirstServiceTypeValues, o -> true);
        // The spinner iterates the filtered view, so changing the predicate changes which values
        // the arrows step through.
        SpinnerValueFactory<Integer> valueFactory = new SpinnerValueFactory.ListSpinnerValueFactory<>(agreedFirstServiceTypeFilteredValues);
        // Converts between spinner values and editor text, mapping the null entry to an empty
        // string.
        valueFactory.setConverter(new StringConverter<Integer>() {

            @Override
            public String toString(Integer object) {
                String result;
                if (object == null) {
                    result = "";
                } else {
                    result = object.toString();
                }
                return result;
            }

            @Override
            public Integer fromString(String string) {
                // only numbers are converted, anything else becomes 0
                if (string.matches("[0-9]+")) {
                    // Digit-only text is parsed; anything else, including the empty string,
                    // becomes 0.
                    return Integer.valueOf(string);
                } else {
                    return 0;
                }
            }
        });

        // Focus loss on the spinner control itself only triggers business validation; rounding
        // happens in the editor listener below.
        agreedFirstServiceTypeSpinner.setValueFactory(valueFactory);
        weak.addChangeListener(agreedFirstServiceTypeSpinner.focusedProperty(), (observable, oldValue, newValue) -> {
            Boolean newFocused = newValue;
            if (newFocused.booleanValue() == false) {
                parent.checkBusinessDataValid();
            }
        });

        TextField spinnerTextField = agreedFirstServiceTypeSpinner.getEditor();
        weak.addChangeListener(spinnerTextField.textProperty(), (observable, oldValue, newValue) -> {
            String newText = newValue;
            // Strips non-digits while typing, e.g. "12a3" becomes "123"; the corrected text passes
            // this check on the next notification.
            if (!newText.matches("\\d*")) {
                spinnerTextField.setText(newText.replaceAll("[^\\d]", ""));
            }
        });

        // When the editor loses focus, its raw text is turned into a valid multiple of the step:
        // empty becomes 2000, over-long input becomes the clamped maximum, and anything else is
        // rounded down.
        weak.addChangeListener(spinnerTextField.focusedProperty(), (observable, oldValue, newValue) -> {
            Boolean newFocused = newValue;
            if (newFocused.booleanValue() == false) {
                String value = spinnerTextField.getText();
                int spinnerStep = calculateAgreedFirstServiceTypeStep();
                if (StringUtils.isEmpty(value)) {
                    // 2000 is set and then passed through the rounding rules, which keep it at
                    // 2000 whether it is above or below the step.
                    int intValue = Integer.valueOf(2000);
                    agreedFirstServiceTypeSpinner.getValueFactory().setValue(intValue);
                    updateWithCorrectSpinnerValue(intValue, spinnerStep, false);
                } else if (value.length() > AGREED_FIRST_SERVICE_TYPE_MAX_STRING_LENGHT) {
                    // For a step of 8000: 99000 - 99000 % 8000 = 99000 - 3000 = 96000.
                    int newIntValue = AGREED_FIRST_SERVICE_TYPE_MAX_HOURS - (AGREED_FIRST_SERVICE_TYPE_MAX_HOURS % spinnerStep);
                    agreedFirstServiceTypeSpinner.getValueFactory().setValue(newIntValue);
                    spinnerTextField.setText(String.valueOf(newIntValue));
                } else {
                    // At most five digits, so parsing cannot overflow an int here; the rounding
                    // helper also clamps values above 99000.
                    int intValue = Integer.valueOf(value);
                    updateWithCorrectSpinnerValue(intValue, spinnerStep, false);
                }
                parent.checkBusinessDataValid();
            }
        });
        // The info icon stays hidden until the spinner value exceeds 8000.
        agreedFirstServiceTypeInfoTooltip = new Tooltip();
        Tooltip.install(agreedFirstServiceTypeInfo, agreedFirstServiceTypeInfoTooltip);
        agreedFirstServiceTypeInfo.setVisible(false);

        // Unchecking the contract signed box clears and locks the sign date; checking it enables
        // the date unless read-only and fills it with today.
        weak.addChangeListener(contractSigned.selectedProperty(), (observable, oldValue, newValue) -> {
            Boolean oldSigned = oldValue;
            Boolean newSigned = newValue;
            if (Boolean.TRUE.equals(oldSigned) && Boolean.FALSE.equals(newSigned)) {
                // forced reset contract signed date
                contractSignDate.setValue(null);
                contractSignDate.setDisable(true);
            } else if (Boolean.FALSE.equals(oldSigned) && Boolean.TRUE.equals(newSigned)) {
                contractSignDate.setDisable(readOnly.getValue());
                contractSignDate.setValue(LocalDate.now());
            }
        });

        // Public and personal notes share one text area; switching the toggle swaps the text area
        // content with the notes field, so both texts survive the switch.
        weak.addChangeListener(tgNotes.selectedToggleProperty(), (observable, oldValue, newValue) -> {
            Toggle oldToggle = oldValue;
            Toggle newToggle = newValue;

            // Deselecting the active toggle selects the other one instead, so one note kind is
            // always selected; that reselection runs this listener again and performs the swap.
            if (newToggle == null) {
                if (oldToggle == btnPublicNotes) {
                    tgNotes.selectToggle(btnPersonalNotes);
                } else if (oldToggle == btnPersonalNotes) {
                    tgNotes.selectToggle(btnPublicNotes);
                }
                return;
            }

            // E.g. with public text "A" shown and notes holding personal "B", switching to
            // personal leaves notes = "A" and shows "B".
            String oldNotes = notes;
            notes = txtNotes.getText();
            txtNotes.setText(oldNotes);
        });

        // The generic warning tooltip on imgWarn is installed once; the frequency listener only
        // toggles the icon's visibility.
        AsqTooltipControl warning = new AsqTooltipControl(resourceBundle.getString("default.warnSign.description"));
        AsqTooltipControl.install(imgWarn, warning);

        imgWarn.setVisible(false);

        // Fills the cleaning session combo from 1 to the maximum, with no preselection until
        // fillDetails picks one.
        cleaningSessionsCounts = FXCollections.observableList(new ArrayList<>());
        for (int i = 1; i <= MilkingQuotation.MAX_NUMBER_OF_DAILY_CLEANINGS.intValue(); i++) {
            cleaningSessionsCounts.add(Integer.valueOf(i));
        }
        comboNumCleaningSessions.setItems(cleaningSessionsCounts);
        comboNumCleaningSessions.select(null);

        // Clears the name and read-only labels so an empty form shows no leftover values.
        txtSystemName.setText("");
        lblOperationSinceLastKnownService.setValue("");
        lblOperationSinceInstallation.setValue("");
        lblRecommmendedNextServiceDate.setValue("");

        // The consumable choices come from the application cache map's values, in the map's
        // iteration order.
        ConsumableEntityTypeFactoryBean consumableEntityTypeFactoryBean = ApplicationCache
                .getInstance()
                .getCacheBean(ConsumableEntityTypeFactoryBean.class);
        Map<Long, ConsumableEntityType> consumableEntityTypes = consumableEntityTypeFactoryBean
                .getConsumableEntityTypeMap();
        ObservableList<ConsumableEntityType> consumableEntityTypeList = FXCollections
                .observableArrayList(new ArrayList<>(consumableEntityTypes.values()));
        deliverableConsumables.setItems(consumableEntityTypeList);

        // Animal type choices come from the cached map in the same way.
        AnimalTypeFactoryBean animalTypeFactoryBean = ApplicationCache.getInstance()
                .getCacheBean(AnimalTypeFactoryBean.class);
        Map<Long, AnimalType> animalTypesMap = animalTypeFactoryBean.getAnimalTypeMap();
        ObservableList<AnimalType> animalTypeList = FXCollections.observableArrayList(new ArrayList<>(animalTypesMap.values()));
        animalTypes.setItems(animalTypeList);

        // Clearing the downtime start clears the end date and the dependent seasonal fields;
        // setting a start where there was none fills the seasonal defaults.
        weak.addChangeListener(downtimeFromDate.valueProperty(), (observable, oldValue, newValue) -> {
            LocalDate oldDate = oldValue;
            LocalDate newDate = newValue;

            if (valuesSetProgrammatically) {
                return;
            }
            // The guard is raised around the reset so this listener skips updates while it is in
            // progress.
            valuesSetProgrammatically = true;

            if (newDate == null) {
                PlatformHelper.run(() -> resetSeasonalMilkingFields(false, downtimeToDate), true);
            } else if (oldDate == null && downtimeToDate != null) {
                PlatformHelper.run(() -> resetSeasonalMilkingFields(true, downtimeToDate), true);
            }
            valuesSetProgrammatically = false;
        });

        // Mirrors the start-date listener for the end date, clearing the start date when the end
        // is cleared.
        weak.addChangeListener(downtimeToDate.valueProperty(), (observable, oldValue, newValue) -> {
            LocalDate oldDate = oldValue;
            LocalDate newDate = newValue;

            if (valuesSetProgrammatically) {
                return;
            }
            valuesSetProgrammatically = true;

            if (newDate == null) {
                PlatformHelper.run(() -> resetSeasonalMilkingFields(false, downtimeFromDate), true);
            } else if (oldDate == null && downtimeFromDate != null) {
                PlatformHelper.run(() -> resetSeasonalMilkingFields(true, downtimeFromDate), true);
            }
            valuesSetProgrammatically = false;
        });

        // When a maintenance date is picked and both downtime dates and the contract start exist,
        // locks the agreed first service date to the maintenance date if the contract start falls
        // inside the downtime, and unlocks it otherwise.
        weak.addChangeListener(downtimeMaintenanceDate.valueProperty(), (observable, oldValue, newValue) -> {
            LocalDate newDate = newValue;

            if (valuesSetProgrammatically) {
                return;
            }
            valuesSetProgrammatically = true;

            if (newDate != null && downtimeFromDate.getValue() != null && downtimeToDate.getValue() != null
                    && dateStart.getValue() != null) {
                LocalDate downtimeFromLocalDate = downtimeFromDate.getValue();
                LocalDate downtimeToLocalDate = downtimeToDate.getValue();
                LocalDate contractStartLocalDate = dateStart.getValue();

                // The downtime dates are re-anchored on the contract start's year through
                // TemporalUtils, so only month and day of the stored downtime matter.
                LocalDate adjustedDowntimeFromDate = TemporalUtils
                        .adjustLocalDateWithYearFrom(downtimeFromLocalDate, contractStartLocalDate, false);

                // A downtime period whose 'to' month lies before its 'from' month ends in the following year
                boolean incrementYear = downtimeFromLocalDate.getMonthValue() > downtimeToLocalDate.getMonthValue();

                // E.g. a downtime from November to February gives incrementYear true (11 > 2), so
                // the end date is anchored one year after the start date.
                LocalDate adjustedDowntimeToDate = TemporalUtils
                        .adjustLocalDateWithYearFrom(downtimeToLocalDate, contractStartLocalDate, incrementYear);

                // Whether the contract start lies within the re-anchored downtime decides between
                // lock and unlock.
                if (TemporalUtils.isBetweenDates(contractStartLocalDate, adjustedDowntimeFromDate, adjustedDowntimeToDate,
                    false, false)) {
                    PlatformHelper.run(() -> lockOrUnlockAgreedFirstServiceDate(true, newDate));
                } else {
                    PlatformHelper.run(() -> lockOrUnlockAgreedFirstServiceDate(false, null));
                }
            }

            valuesSetProgrammatically = false;
        });

        // Loads the support contract type choices, then listens for selections so a chosen type is
        // remembered.
        initComboMilkingSupportContractType();
        addComboMilkingSupportContractTypeChangeListener();
    }

    /**
     * Amends the contract date: after an online check, a sign date or voluntary quotation, user
     * confirmation and valid data, it bumps the amendment counter, stamps today's date, saves the
     * quotation and then a snapshot on background threads.
     */
    @FXML
    private void handleAmendContractDateAction(ActionEvent event) {

        // Display message if connectivity lost
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        if (!applicationService.checkOnline()) {
            return;
        }

        // Voluntary quotations do not need a sign date; others need contractSignDate set before
        // the confirmation appears.
        boolean contractDateSelected = parent.getObject().isVoluntary() || contractSignDate.getValue() != null;

        if (contractDateSelected && isConfirmDialog()) {
            // only save when the form data is valid
            ContainerEditControl<?> editControl = parent.getSystemPane().getContainerEditControl();
            // Both input validity and business validity of the system pane's edit control are
            // required before anything changes.
            if (editControl.isInputValid() && editControl.isBusinessDataValid()) {
                // A null count becomes 0, otherwise it increases by one, e.g. 0 becomes 1.
                amendmentCount = amendmentCount != null ? amendmentCount + 1 : 0;
                latestAmendmentDate.setValue(LocalDate.now());

                // The form is copied into the parent's quotation after the new count and date are
                // set, so the save carries them.
                fillQuotationWithFormData(parent.getObject());

                AbstractSystemPane<?> systemPane = parent.getSystemPane();
                // Buttons stay disabled until saveSnapshot's finalizeTask re-enables them, which
                // keeps a second amendment from starting meanwhile.
                systemPane.getButtonPane().disableButtons();
                btnAmendContractDate.setDisable(true);

                // The snapshot is taken only from handleSuccess, so a failed quotation save
                // produces no snapshot.
                SaveQuotationTask task = new SaveQuotationTask("saving snapshot from quotation", resourceBundle) {
                    @Override
                    protected void handleSuccess() {
                        saveSnapshot(systemPane);
                    }
                };
                task.setQuotationModelCriteria(parent.getObject());
                new Thread(task).start();
            }
        }
    }

    /**
     * Imports a contract PDF into the parent's quotation: after an online check and a file choice,
     * files above 4 MiB are rejected, the chosen folder is remembered, and the importer runs on a
     * new thread.
     */
    @FXML
    private void handleUploadContractFromPdfAction(ActionEvent event) {

        // Display message if user is offline
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        if (!applicationService.checkOnline()) {
            return;
        }

        FileChooser fileChooser = new FileChooser();

        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(resourceBundle.getString("systemSummaryTab.fileChooser.fileType.extension"),
            "*.pdf");

        // The chooser opens in the user's stored default folder from the application service.
        fileChooser.setInitialDirectory(new java.io.File(applicationService.getDefaultFolder()));

        fileChooser.getExtensionFilters().add(extFilter);

        File file = fileChooser.showOpenDialog(applicationService.getCurrentStage());

        if (FileHelper.fileChosen(file)) {
            // import file
            if (file.length() > 4 * 1024 * 1024) {
                // Reached for files larger than 4 * 1024 * 1024 = 4,194,304 bytes; the import is
                // not started.
                applicationService.showErrorDialog(resourceBundle.getString("systemSummaryTab.uploadPdf.error.fileTooLarge"));
                return;
            }

            // Save selected folder to Profile in Application context and local cache
            applicationService.updateDefaultFolder(file.getParent());

            applicationService.showGlobalProgressBar("systemSummaryTab.uploadPdf.progress.importing");
            // The same message serves as both error texts for the task.
            AsqCommonTask<Void> task = new AsqCommonTask<Void>("import Quotation Contract",
                resourceBundle.getString("systemSummaryTab.uploadPdf.error.import"),
                resourceBundle.getString("systemSummaryTab.uploadPdf.error.import")) {

                @Override
                protected Void call() throws Exception {

                    // Temporarily change the cursor to default
                    changeCursor(applicationService, Cursor.DEFAULT);

                    // The importer writes into the parent's quotation object; the result is only
                    // displayed here, not saved.
                    QuotationContractImporter importer = new QuotationContractImporter(file);
                    importer.setQuotationCriteria(parent.getObject());

                    ExecutionResult executionResult = importer.importFile();

                    // Progress and error handling go through PlatformHelper.run because call
                    // executes on the background thread.
                    PlatformHelper.run(() -> {
                        applicationService.hideGlobalProgressBar();
                        if (!executionResult.isSuccessful()) {
                            applicationService.showErrorDialog(resourceBundle.getString("systemSummaryTab.uploadPdf.error.import"));
                        }
                        // Refresh displayed Hyperlink without saving
                        refreshHLinkUploadReplacePdfName(parent.getObject());
                    });
                    return null;
                }

                // Hides the progress bar again however the task ends, as a second safeguard next
                // to the hide in call.
                @Override
                protected void finalizeTask() {
                    applicationService.hideGlobalProgressBar();
                }
            };
            new Thread(task).start();
        }
    }

    /**
     * Exports the quotation's stored contract to a user-chosen PDF file on a background thread,
     * showing an error dialog if the exporter reports failure.
     */
    @FXML
    private void handleUploadContractToPdfAction(ActionEvent event) {

        // Display message if user is offline
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        if (!applicationService.checkOnline()) {
            return;
        }

        File file = getExportFile();

        if (FileHelper.fileChosen(file)) {
            // export file...

            applicationService.showGlobalProgressBar("systemSummaryTab.uploadPdf.progress.exporting");
            // The folder is remembered before the export runs, so it is kept even when the export
            // fails.
            applicationService.updateDefaultFolder(file.getParent());// Save selected folder to Profile in Application context and local cache

            AsqCommonTask<Void> task = new AsqCommonTask<Void>("export Quotation Contract",
                resourceBundle.getString("systemSummaryTab.uploadPdf.error.export"),
                resourceBundle.getString("systemSummaryTab.uploadPdf.error.export")) {

                @Override
                protected Void call() throws Exception {

                    QuotationContractExporter exporter = new QuotationContractExporter(file);
                    exporter.setQuotationCriteria(parent.getObject());

                    // The exporter's boolean outcome is the only failure signal shown to the user;
                    // exceptions are left to the task's error handling.
                    boolean resultSave = exporter.export();

                    PlatformHelper.run(() -> {
                        applicationService.hideGlobalProgressBar();
                        if (!resultSave) {
                            applicationService.showErrorDialog(resourceBundle.getString("systemSummaryTab.uploadPdf.error.export"));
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
     * Builds a save dialog limited to PDF, opening in the remembered folder and proposing the
     * quotation's uploaded contract file name.
     */
    private File getExportFile() {
        FileChooser fileChooser = new FileChooser();

        // retrieve last used location from local profile, if available
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

        String defaultFolder = applicationService.getDefaultFolder();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(resourceBundle.getString("systemSummaryTab.fileChooser.fileType.extension"),
            "*.pdf");

        fileChooser.setInitialDirectory(new java.io.File(defaultFolder));

        fileChooser.getExtensionFilters().add(extFilter);
        fileChooser.setInitialFileName(parent.getObject().getUploadContractFileName());
        return fileChooser.showSaveDialog(applicationService.getCurrentStage());
    }


    /**
     * Saves a snapshot of the parent's quotation on a new thread and restores the buttons disabled
     * by the amend action when it finishes.
     */
    private void saveSnapshot(AbstractSystemPane<?> systemPane) {
        AsqButtonPane<?> buttonPane = systemPane.getButtonPane();
        SaveSnapshotTask task = new SaveSnapshotTask("Saving snapshot from quotation", resourceBundle) {
            @Override
            protected void finalizeTask() {
                // Reset UI when operation complete
                buttonPane.enableButtons();
                buttonPane.setDisabledRenewalContractButton(false);
                btnAmendContractDate.setDisable(false);
                // The summary button is refreshed with the incremented amendment count from the
                // amend action.
                systemPane.initializeSummaryButton(amendmentCount);
            }
        };
        task.setQuotationCriteria(this.parent.getObject());
        new Thread(task).start();
    }

    /**
     * Shows the amendment confirmation, whose message is built from the effective contract date;
     * returns true only when the user confirms.
     */
    private boolean isConfirmDialog() {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        return applicationService.showConfirmDialogWithCustomOK(Utils.getAmendmentDateMessage(resourceBundle, getContractSignDate()),
            resourceBundle.getString("common.yes.btn"));
    }

    /**
     * Voluntary quotations take their contract date from the VMS instances' start date; all others
     * use the sign date field.
     */
    private LocalDate getContractSignDate() {
        QuotationModel quotationModel = this.parent.getObject();
        return quotationModel.isVoluntary() ? Utils.getVmsContractStartDate(quotationModel.getVmsInstances()) :
            contractSignDate.getValue();
    }

    /**
     * Registers the focus-loss handler shared by the capacity fields: business validation, an
     * operation hours recheck if the form is valid, and the default service interval.
     */
    private void initTextFieldListener(AsqTextFieldControl capacityTextField) {
        weak.addChangeListener(capacityTextField.textFieldFocusedProperty(), (observable, oldValue, newValue) -> {
            Boolean newFocused = newValue;
            if (newFocused.booleanValue() == false) {
                parent.checkBusinessDataValid();
                if (parent.isFormValid()) {
                    checkQuotationOperationHoursInYear();
                }
                initAgreedServiceIntervalByDefaultValue();
            }
        });
    }

    /**
     * Exposes the type selection so the parent can observe type changes.
     */
    public ReadOnlyObjectProperty<QuotationType> getMilkingTypeSelectedItemProperty() {
        return comboMilkingType.selectedItemProperty();
    }

    /**
     * Locking copies the maintenance date into the agreed first service date before disabling it;
     * unlocking leaves the date as it is.
     */
    private void lockOrUnlockAgreedFirstServiceDate(boolean lock, LocalDate downtimeMaintenanceDate) {
        if (lock) {
            dateAgreedFirstService.setValue(downtimeMaintenanceDate);
            lockAgreedFirstServiceInput.set(true);
        } else {
            lockAgreedFirstServiceInput.set(false);
        }
    }

    /**
     * Resets the seasonal downtime section. With defaults, the consumable delivery follows the
     * downtime end and a fixed set of consumables is preselected; without, the other downtime date
     * and everything dependent is cleared. Both paths unlock the agreed first service date.
     */
    private void resetSeasonalMilkingFields(boolean fillWithDefaultValues, AsqDateField secondDowntimePeriodField) {
        if (fillWithDefaultValues) {
            downtimeMaintenanceDate.setValue(null);
            downtimeConsumableDeliveryDate.setValue(downtimeToDate.getValue());
            deliverableConsumables.getSelectionModel().clearSelection();
            // Five consumables are preselected after the clear: liners, tubes, detergents, teat
            // dips and cartridges.
            deliverableConsumables.getSelectionModel()
                    .select(ConsumableEntityTypeEnum.LINER.getConsumableEntityType());
            deliverableConsumables.getSelectionModel().select(ConsumableEntityTypeEnum.TUBE.getConsumableEntityType());
            deliverableConsumables.getSelectionModel()
                    .select(ConsumableEntityTypeEnum.DETERGENT.getConsumableEntityType());
            deliverableConsumables.getSelectionModel()
                    .select(ConsumableEntityTypeEnum.TEATDIP.getConsumableEntityType());
            deliverableConsumables.getSelectionModel()
                    .select(ConsumableEntityTypeEnum.CARTRIDGE.getConsumableEntityType());
            // Refresh redraws the list so the new selection is visible.
            deliverableConsumables.refresh();
        } else {
            // The field passed in is the opposite downtime date to the one the user cleared.
            secondDowntimePeriodField.setValue(null);
            downtimeMaintenanceDate.setValue(null);
            downtimeConsumableDeliveryDate.setValue(null);
            deliverableConsumables.getSelectionModel().clearSelection();
            deliverableConsumables.refresh();
        }
        lockAgreedFirstServiceInput.set(false);
    }

    public final void setParent(MilkingSystemEditPane parent) {
        this.parent = parent;
    }

    /**
     * Loads Visit Types for a given frequency and unit of time.
     *
     * @param startFrequency the starting frequency.
     * @param frequencyUnitId the frequency id's unit (class {@code FrequencyUnit})
     */
    private void loadAndProcessAllowedVisitTypes(Integer startFrequency, Long frequencyUnitId) {
        // load visit types from DB or from DB cache, depend by parameter
        LoadVisitTypesTask loadAllowedVisitTypesTask = new LoadVisitTypesTask();
        // Only visit types allowed for the frequency are requested.
        loadAllowedVisitTypesTask.setAllowedCriteria(true);
        loadAllowedVisitTypesTask.setSystemInstanceNameCriteria("System Milking");
        loadAllowedVisitTypesTask.setStartCriteria(startFrequency, frequencyUnitId);

        // The wrappers are rebuilt from the task's result when the task succeeds.
        EventHandler<WorkerStateEvent> successEventHandler = event -> {
            visitTypes = FXCollections.observableArrayList();
            List<VisitType> result = loadAllowedVisitTypesTask.getValue();
            for (VisitType visitType : result) {
                visitTypes.add(new MilkingVisitTypeWrapper(visitType));
            }
        };
        // Submits the task and starts the executor, so the load begins right away.
        DatabaseExecutor.getInstance().submitDbTask(loadAllowedVisitTypesTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Loads System Types for a given Style.
     *
     * @param systemStyle the system Style to be searched
     */
    private void loadAndProcessSystemTypes(QuotationStyle systemStyle) {
        // load system Types from DB or from DB cache, depending on parameter
        LoadSystemTypesTask loadSystemTypesTask = new LoadSystemTypesTask();
        // The style is the only criterion for the type query.
        loadSystemTypesTask.setSystemStyleCriteria(systemStyle);

        EventHandler<WorkerStateEvent> successEventHandler = event -> {

            types = FXCollections.observableList(loadSystemTypesTask.getValue());
            // Combo updates go through PlatformHelper.run; clearing the selection afterwards makes
            // the type listener disable the model combo.
            PlatformHelper.run(() -> {
                comboMilkingType.setItems(types);
                if (types != null) {
                    comboMilkingType.setDisable(readOnly.getValue());
                } else {
                    comboMilkingType.setDisable(true);
                }
                comboMilkingType.select(null);
            });

        };
        DatabaseExecutor.getInstance().submitDbTask(loadSystemTypesTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Loads all System Styles from the Database.
     */
    private void loadAndProcessSystemStyles() {
        // load system Styles from DB or from DB cache, depend by parameter
        LoadSystemStylesTask loadSystemStylesTask = new LoadSystemStylesTask();
        // Only styles of the milking system instance are requested.
        loadSystemStylesTask.setSystemInstanceNameCriteria("System Milking");

        // After loading, the combo starts without a selection; fillDetails selects the quotation's
        // style by id later.
        EventHandler<WorkerStateEvent> successEventHandler = event -> {
            styles = FXCollections.observableList(loadSystemStylesTask.getValue());
            comboMilkingStyle.setItems(styles);
            comboMilkingStyle.select(null);
        };
        DatabaseExecutor.getInstance().submitDbTask(loadSystemStylesTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Builds a throwaway quotation from the form and, if its operation hours prevalidate cleanly,
     * rebuilds the frequency choices, enables the service interval only for heavy loaded plans,
     * recomputes the recommended interval and shows the totals; otherwise it clears the spinner
     * and frequency.
     */
    private void checkQuotationOperationHoursInYear() {

        MilkingQuotation realQuotation = parent.getObject();
        // A new Quotation on the same system keeps the real quotation untouched while the form is
        // evaluated.
        Quotation quotation = new Quotation(realQuotation.getSystem());

        MilkingQuotation validatableQuotation = QuotationBuilder.create()
                .withSystemInstanceName("System Milking")
                .withQuotation(quotation)
                .buildMilking();
        if (validatableQuotation != null) {
            parent.fillQuotationWithFormData(validatableQuotation);
        }
        // Raised before the combo and spinner updates so the frequency listener only refreshes its
        // warning and does not reload visit types.
        valuesSetProgrammatically = true;
        // An empty list from prevalidation means the operation hour inputs are usable.
        if (validatableQuotation != null && validatableQuotation.prevalidateLengthOfOperationHours().isEmpty()) {
            MilkingMaintenancePlan maintenancePlan = validatableQuotation.getMilkingMaintenancePlan();
            maintenancePlan.actualizeLengthOfOperationHoursDay();
            boolean heavyLoaded = maintenancePlan.isHeavyLoaded();

            fillMaintenanceComboBoxes(validatableQuotation, heavyLoaded);

            // The agreed service interval is only editable for heavy loaded plans.
            txtAgreedServiceInterval.setDisable(!heavyLoaded);

            // The frequency is copied back after fillMaintenanceComboBoxes may have replaced it
            // with a default, so the interval calculation below uses the displayed value.
            if (comboFrequencyOfVisits.getSelectedItem() != null) {
                validatableQuotation.setParameterValue("Param Frequency Of Visits every ... hours",
                    comboFrequencyOfVisits.getSelectedItem().getValue());
            } else {
                validatableQuotation.setParameterValue("Param Frequency Of Visits every ... hours",
                    null);
            }

            maintenancePlan.actualizeRecommendedServiceInterval();

            // The totals pane shows figures from the throwaway quotation, not from the saved one.
            MilkingTotalsPane milkingTotalsPane = parent.getSystemPane().getAdditionalTotalsPane();
            milkingTotalsPane.setQuotation(validatableQuotation);

        } else {
            // When prevalidation fails, the spinner and frequency are cleared; the guard keeps the
            // frequency listener from reloading anything.
            agreedFirstServiceTypeSpinner.getValueFactory().setValue(null);
            comboFrequencyOfVisits.select(null);
        }

        valuesSetProgrammatically = false;
    }

    /**
     * Chooses the frequency list by plan load (hours if heavy loaded, months otherwise), selects
     * the quotation's stored frequency or a default, then reloads allowed visit types and reseeds
     * and rescales the spinner.
     */
    private void fillMaintenanceComboBoxes(MilkingQuotation quotation, boolean isHeavyLoaded) {
        if (isHeavyLoaded) {

            comboFrequencyOfVisits.setItems(hours);

            FrequencyUnit hourUnit = FrequencyUnits.getInstance().getHourUnit();
            // The stored frequency parameter is read as a number and wrapped with the unit chosen
            // for this branch.
            VisitFrequencyWrapper newFrequency = new VisitFrequencyWrapper(
                quotation.getParameterValue("Param Frequency Of Visits every ... hours"),
                hourUnit
            );

            // Entries are matched with compareTo, so scale is ignored: a stored 4000.00 selects
            // the 4000 entry, while 3000 matches nothing and falls back to 2000.
            if (newFrequency.getValue() != null) {
                for (VisitFrequencyWrapper frequency : hours) {
                    if (frequency.getValue().compareTo(newFrequency.getValue()) == 0) {
                        comboFrequencyOfVisits.select(frequency);
                        break;
                    }
                }
                if (comboFrequencyOfVisits.getSelectedItem() == null) {
                    comboFrequencyOfVisits.select(hours.get(1));
                }
            } else {
                comboFrequencyOfVisits.select(hours.get(1));
            }

        } else {
            // For plans that are not heavy loaded, the same matching runs over the month list,
            // falling back to the 12-month entry.
            comboFrequencyOfVisits.setItems(months);

            FrequencyUnit monthUnit = FrequencyUnits.getInstance().getMonthUnit();
            VisitFrequencyWrapper newFrequency = new VisitFrequencyWrapper(
                quotation.getParameterValue("Param Frequency Of Visits every ... hours"),
                monthUnit
            );

            if (newFrequency.getValue() != null) {
                for (VisitFrequencyWrapper frequency : months) {
                    if (frequency.getValue().compareTo(newFrequency.getValue()) == 0) {
                        comboFrequencyOfVisits.select(frequency);
                        break;
                    }
                    if (comboFrequencyOfVisits.getSelectedItem() == null) {
                        comboFrequencyOfVisits.select(months.get(1));
                    }
                }
            } else {
                comboFrequencyOfVisits.select(months.get(1));
            }
        }

        // Visit types are fetched synchronously here, using the unit of the list just chosen.
        if (comboFrequencyOfVisits.getSelectedItem() != null) {
            int frequencyOfVisits = comboFrequencyOfVisits.getSelectedItem().getValue().intValue();
            Long frequencyUnitId;
            if (isHeavyLoaded) {
                frequencyUnitId = FrequencyUnits.getInstance().getHourUnit().getId();
            } else {
                frequencyUnitId = FrequencyUnits.getInstance().getMonthUnit().getId();
            }
            visitTypes = FXCollections.observableArrayList();
            List<VisitType> result = quotationService.getAllowedVisitTypes(
                "System Milking",
                Integer.valueOf(frequencyOfVisits),
                frequencyUnitId);
            for (VisitType visitType : result) {
                visitTypes.add(new MilkingVisitTypeWrapper(visitType));
            }

            // The spinner is seeded from the parent's quotation, not from the argument, which can
            // be the throwaway quotation from checkQuotationOperationHoursInYear.
            BigDecimal newParamStart = parent.getObject().getParameterValue("Param Agreed First Service Time");
            if (newParamStart != null) {
                agreedFirstServiceTypeSpinner.getValueFactory().setValue(NumericUtils.getInt(newParamStart));
            } else {
                agreedFirstServiceTypeSpinner.getValueFactory().setValue(null);
            }

            // Refilters the spinner list for the new frequency step and rounds the seeded value,
            // or uses 2000 when no value is stored.
            updateAgreeFirstServiceTypeValues();
        } else {
            agreedFirstServiceTypeSpinner.getValueFactory().setValue(null);
        }
    }

    /**
     * Copies a quotation into every control, or clears the form for null. The guard stays raised
     * throughout so the combo, date and frequency listeners do not reload or reset what is being
     * filled.
     */
    public void fillDetails(MilkingQuotation quotation) {

        valuesSetProgrammatically = true;

        AnimalTypeFactoryBean animalTypeFactoryBean = ApplicationCache.getInstance()
                .getCacheBean(AnimalTypeFactoryBean.class);
        // The default animal type is only used when clearing the form for a null quotation.
        AnimalType defaultAnimalType = animalTypeFactoryBean.getDefaultAnimalType();

        if (quotation != null) {
            txtSystemName.setText(quotation.getName());

            QuotationStyle newStyle = quotation.getStyle();
            // A style with an empty translation is treated as no style, clearing all three combos.
            if (!Utils.isTranslationEmpty(newStyle)) {
                // Relies on styles having been loaded; the style is matched by id, not by object
                // identity.
                for (QuotationStyle style : styles) {
                    if (style.getStyleId().compareTo(newStyle.getStyleId()) == 0) {
                        comboMilkingStyle.select(style);
                        break;
                    }
                }

                // Types and models are loaded synchronously here so the saved type and model can
                // be selected right away.
                types = FXCollections.observableList(quotationService.getSystemTypes(newStyle));
                comboMilkingType.setItems(types);
                if (types != null) {
                    comboMilkingType.setDisable(readOnly.getValue());
                }

                QuotationType newType = quotation.getType();
                if (!Utils.isTranslationEmpty(newType)) {
                    for (QuotationType type : types) {
                        if (type.getTypeId().compareTo(newType.getTypeId()) == 0) {
                            comboMilkingType.select(type);
                            break;
                        }
                    }

                    models = FXCollections.observableList(quotationService.getSystemModels(newType));
                    comboMilkingModel.setItems(models);
                    if (models != null) {
                        comboMilkingModel.setDisable(readOnly.getValue());
                    }

                    Model newModel = quotation.getModel();
                    if (!Utils.isTranslationEmpty(newModel)) {
                        // A voluntary quotation switches the parent into VMS mode instead of
                        // selecting a model.
                        if (quotation.isVoluntary()) {
                            parent.switchToVmsMode(true);
                        } else {
                            for (Model model : models) {
                                if (model.getModelId().compareTo(newModel.getModelId()) == 0) {
                                    comboMilkingModel.select(model);
                                    break;
                                }
                            }
                        }
                    } else {
                        comboMilkingModel.select(null);
                    }
                } else {
                    comboMilkingType.select(null);
                    comboMilkingModel.select(null);
                }
            } else {
                comboMilkingStyle.select(null);
                comboMilkingType.select(null);
                comboMilkingModel.select(null);
            }

            // Combo and spinner captions come from the parameter definitions, upper-cased.
            Param paramFrequency = quotationService
                    .getSystemParam("Param Frequency Of Visits every ... hours");
            if (paramFrequency != null) {
                comboFrequencyOfVisits.setCaption(paramFrequency.getName().toUpperCase());
            }
            Param paramStart = quotationService.getSystemParam("Param Agreed First Service Time");
            if (paramStart != null) {
                agreedFirstServiceType.setCaption(paramStart.getName().toUpperCase());
            }

            // The 3rd/4th-session count is loaded after the sessions count, since a text change on
            // the sessions field clears that field through its listener.
            setControlValue(txtMilkingUnitsCount, "Param Number Of Milking Units", quotation);
            setControlValue(txtMilkingCowsCount, "Param Number Of Milking Cows", quotation);
            setControlValue(txtMilkingCowsInHour, "Param Number Of Cows Milked In Hour", quotation);
            setControlValue(txtMilkingSessionsCount, "Param Number Of Milking Sessions", quotation);
            setControlValue(txtMilkingCowsCountIn3or4, "Param Number Of Cows Milked At 3rd or 4th Session", quotation);
            // The cleaning cycle length is shown with 2 decimals.
            setControlValue(txtCleaningLength, "Param Length Of One Cleaning Cycle (hours)", quotation, 2);
            setControlValue(txtAgreedServiceInterval, "Param Agreed Service Interval every ... days", quotation);
            setControlValue(txtPumpRunningHours, "Param VMS Pump running hours per day", quotation);
            setControlValue(txtCompressorRunningHours, "Param VMS Compressor running hours per year", quotation);

            // A missing value falls back to MilkingQuotation.DEFAULT_DAILY_CLEANING_SESSIONS.
            BigDecimal numDailyCleaningSessions = quotation
                    .getParameterValue("Param Number of Daily Cleaning Sessions");
            if (numDailyCleaningSessions == null) {
                numDailyCleaningSessions = BigDecimal.valueOf(MilkingQuotation.DEFAULT_DAILY_CLEANING_SESSIONS.intValue());
            }
            // Matches on the integer part, e.g. a stored 3.0 selects 3; a value outside the list
            // leaves the combo unchanged.
            for (Integer value : cleaningSessionsCounts) {
                if (value == numDailyCleaningSessions.intValue()) {
                    comboNumCleaningSessions.select(value);
                    break;
                }
            }

            // Applies the same 2-session rule as the sessions listener, without clearing the
            // loaded value.
            BigDecimal milkingSessionsCount = quotation.getParameterValue("Param Number Of Milking Sessions");
            if (milkingSessionsCount != null) {
                if (milkingSessionsCount.compareTo(BigDecimal.valueOf(2)) <= 0) {
                    txtMilkingCowsCountIn3or4.setDisable(true);
                } else {
                    txtMilkingCowsCountIn3or4.setDisable(readOnly.getValue() || disableParameterControls.getValue());
                }
            } else {
                txtMilkingCowsCountIn3or4.setDisable(readOnly.getValue() || disableParameterControls.getValue());
            }

            dateInstall.setValue(quotation.getPlantInstallationDate());
            dateAgreedFirstService.setValue(quotation.getAgreedFirstServiceDate());

            dateStart.setValue(quotation.getContractStartDate());
            dateEnd.setValue(quotation.getContractEndDate());

            lastKnownServiceDate.setValue(quotation.getLastKnownServiceDate());

            txtYieldPerCow.setText(StringUtils.convertBigDecimal(quotation.getYieldPerCow(), 2));

            // The read-only labels show values the quotation computes from its own dates.
            lblOperationSinceLastKnownService.setValue(StringUtils
                    .convertBigDecimal(quotation.getOperationSinceLastServiceDate()));
            lblOperationSinceInstallation.setValue(StringUtils.convertBigDecimal(quotation.getOperationSinceInstallationDate()));

            LocalDate recommendedDate = quotation.getRecommendedDateOfNextService();

            lblRecommmendedNextServiceDate.setValue(ExtendedStringUtils.convertLocalDate(recommendedDate));

            // A recommended date in the past is highlighted with the error style.
            if (quotation.isNextServiceDateInThePast(recommendedDate)) {
                lblRecommmendedNextServiceDate.setErrorStyle();
            } else {
                lblRecommmendedNextServiceDate.setNormalStyle();
            }

            // Unsigned quotations get an empty, locked sign date.
            contractSigned.setSelected(quotation.isContractSigned());
            if (quotation.isContractSigned()) {
                contractSignDate.setValue(quotation.getContractSignDate());
            } else {
                contractSignDate.setValue(null);
                contractSignDate.setDisable(true);
            }

            transferIncompleteTasks.setSelected(quotation.isTransferIncompleteTasks());

            // Voluntary quotations have no frequency or agreed first service; the interval and
            // sign date are locked.
            if (quotation.isVoluntary()) {
                agreedFirstServiceTypeSpinner.getValueFactory().setValue(null);
                comboFrequencyOfVisits.select(null);
                txtAgreedServiceInterval.setDisable(true);
                contractSignDate.setDisable(true);
            } else {
                // The maintenance parameters are refreshed before reading the heavy-load flag that
                // picks the frequency list.
                MilkingMaintenancePlan maintenancePlan = quotation.getMilkingMaintenancePlan();
                maintenancePlan.actualizeMaintenanceParameters();
                boolean heavyLoaded = maintenancePlan.isHeavyLoaded();

                fillMaintenanceComboBoxes(quotation, heavyLoaded);

                // The interval is editable only for heavy loaded plans on editable quotations.
                txtAgreedServiceInterval.setDisable(!heavyLoaded || readOnly.getValue());
            }

            // The amendment date is shown only after at least one amendment, e.g. a count of 0
            // leaves it unset.
            amendmentCount = quotation.getAmendmentCount();
            if (amendmentCount != null && amendmentCount > 0) {
                LocalDate quotationLatestAmendmentDate = quotation.getLatestAmendmentDate();
                latestAmendmentDate.setValue(quotationLatestAmendmentDate);
            }

            // Public notes go into the text area and personal notes into the notes field.
            txtNotes.setText(quotation.getPublicNotes());
            notes = quotation.getPersonalNotes();

            // A missing delivery interval falls back to the active user's country default.
            BigDecimal numDeliveryInterval = quotation
                    .getParameterValue("Param Milking Delivery Interval in months");
            if (numDeliveryInterval == null) {
                numDeliveryInterval = BigDecimal.valueOf(
                    UserSession.getInstance().getActiveUser().getCountry().getDefaultDeliveryInterval().intValue());
            }
            txtDeliveryInterval.setText(StringUtils.convertBigDecimal(numDeliveryInterval));

            deliveryDate.setValue(quotation.getFirstDeliveryDate());

            downtimeFromDate.setValue(quotation.getDowntimeFromDate());
            downtimeToDate.setValue(quotation.getDowntimeToDate());
            downtimeMaintenanceDate.setValue(quotation.getDowntimeMaintenanceDate());
            downtimeConsumableDeliveryDate.setValue(quotation.getDowntimeConsumableDeliveryDate());
            // The quotation resolves its deliverable consumables against this list's items, so the
            // matching objects can be selected.
            List<ConsumableEntityType> deliverableConsumableEntityTypes = quotation
                    .getSeasonalDowntimeDeliverableConsumableEntityTypes(deliverableConsumables.getItems());
            for (ConsumableEntityType consumableEntityType : deliverableConsumableEntityTypes) {
                deliverableConsumables.getSelectionModel().select(consumableEntityType);
            }
            List<AnimalType> animalTypeList = quotation.getQuotationAnimalTypes();
            for (AnimalType animalType : animalTypeList) {
                animalTypes.getSelectionModel().select(animalType);
            }

            // Reference number is display-only text, not an input control.
            txtReferenceNumber.setText(quotation.getSystemReferenceNumber());

            // Rescales the spinner for the frequency loaded above; a spinner left empty gets 2000.
            updateAgreeFirstServiceTypeValues();
            initMilkingSupportContractType(quotation);
            initLatestAmendmentDate(quotation);
            refreshUploadContract(quotation);

            // Warnings are recomputed after every combo and animal type selection is restored,
            // since the listeners were silenced by the guard.
            if (enforceAnimalCompatibility) {
                if (comboMilkingStyle.getSelectedItem() != null) {
                    initStyleAnimalTypeImgWarns(comboMilkingStyle.getSelectedItem().getStyleId());
                }
                if (comboMilkingType.getSelectedItem() != null) {
                    initTypeAnimalTypeImgWarns(comboMilkingType.getSelectedItem().getTypeId());
                }
                if (comboMilkingModel.getSelectedItem() != null) {
                    initModelAnimalTypeImgWarns(comboMilkingModel.getSelectedItem().getModelId());
                }
            }
            // May fill an empty service interval now that all inputs are loaded.
            initAgreedServiceIntervalByDefaultValue();
        } else {
            // With no quotation, every control is cleared and the default animal type preselected.
            txtSystemName.setText("");

            comboMilkingStyle.select(null);
            comboMilkingType.select(null);
            comboMilkingModel.select(null);
            comboFrequencyOfVisits.select(null);
            agreedFirstServiceTypeSpinner.getValueFactory().setValue(null);

            txtMilkingUnitsCount.setText("");
            txtMilkingCowsCount.setText("");
            txtMilkingCowsInHour.setText("");
            txtMilkingSessionsCount.setText("");
            txtMilkingCowsCountIn3or4.setText("");
            txtCleaningLength.setText("");
            txtAgreedServiceInterval.setText("");

            dateInstall.setValue(null);
            dateAgreedFirstService.setValue(null);

            dateStart.setValue(null);
            dateEnd.setValue(null);

            lastKnownServiceDate.setValue(null);

            txtDeliveryInterval.setText("");
            deliveryDate.setValue(null);

            txtNotes.setText("");

            downtimeFromDate.setValue(null);
            downtimeToDate.setValue(null);
            downtimeMaintenanceDate.setValue(null);
            downtimeConsumableDeliveryDate.setValue(null);
            // Selecting null leaves the consumable list without any selected entry.
            deliverableConsumables.getSelectionModel().select(null);
            animalTypes.getSelectionModel().select(defaultAnimalType);
        }
        // Cleared only at the end, so any listener firing during the fill saw the guard raised.
        valuesSetProgrammatically = false;
    }

    /**
     * Puts the form into VMS or normal layout: locks the style, type, model and parameter
     * controls, shows the VMS-only fields, swaps the parameter pane and, in VMS mode, removes the
     * seasonal milking section.
     */
    public void switchToVmsMode(boolean vmsModeEnable) {

        // A read-only quotation always gets the locked layout, even when VMS mode is off.
        boolean value = readOnly.getValue() || vmsModeEnable;

        disableStyleCombobox.setValue(value);

        comboMilkingType.setDisable(value);
        comboMilkingModel.setDisable(value);

        txtMilkingCowsCountIn3or4.setDisable(value);

        // The pump, compressor and cleaning session controls are visible only in the locked
        // layout.
        txtPumpRunningHours.setVisible(value);
        txtCompressorRunningHours.setVisible(value);
        comboNumCleaningSessions.setVisible(value);

        disableParameterControls.setValue(value);

        toggleAdditionalParameterPane(value);

        // The seasonal section is removed here but never re-added when the mode is turned off.
        if (value) {
            rightContainer.getChildren().remove(seasonalMilkingCaption);
            rightContainer.getChildren().remove(seasonalMilkingPane);
        }
        // Records the requested mode, not the read-only-combined value, for the seasonal
        // validation.
        voluntaryMilkingProperty.set(vmsModeEnable);
    }

    /**
     * Lets the parent block the amend button, for example while other actions run.
     */
    public void setDisableAmendContractDateButton(boolean disable) {
        btnAmendContractDate.setDisable(disable);
    }

    /**
     * In VMS layout the additional parameter container is shown and the support contract combo
     * removed; otherwise the reverse, and the remembered support contract type is reselected when
     * the combo is put back.
     */
    private void toggleAdditionalParameterPane(boolean show) {
        if (show) {
            if (!additionalParameterPane.getChildren().contains(additionalParameterFieldContainer)) {
                additionalParameterPane.getChildren().add(additionalParameterFieldContainer);
            }
            maintenancePlanningFieldContainer.getChildren().remove(comboMilkingSupportContractType);
        } else {
            additionalParameterPane.getChildren().remove(additionalParameterFieldContainer);

            ObservableList<Node> maintenancePlanningList = maintenancePlanningFieldContainer.getChildren();
            if (!maintenancePlanningList.contains(comboMilkingSupportContractType)) {
                maintenancePlanningList.add(comboMilkingSupportContractType);
                comboMilkingSupportContractType.setSelectedItem(milkingSupportContractType);
            }
        }
    }

    /**
     * Converts the quotation to voluntary milking: copies the chosen style and type, picks the VMS
     * model, writes the form into the quotation, switches it, has the parent refill the form, and
     * leaves style and type editable in VMS layout.
     */
    public void switchMilkingToVmsType(MilkingQuotation quotation) {

        // The guard covers the whole conversion, including the nested parent.fillDetails call.
        valuesSetProgrammatically = true;

        comboMilkingModel.setDisable(true);

        txtMilkingCowsCountIn3or4.setDisable(true);

        txtPumpRunningHours.setVisible(true);
        txtCompressorRunningHours.setVisible(true);
        comboNumCleaningSessions.setVisible(true);

        disableParameterControls.setValue(true);

        // fill quotation type, style, model:
        quotation.setStyle(comboMilkingStyle.getSelectedItem());
        quotation.setType(comboMilkingType.getSelectedItem());

        // The type's models are reloaded and each one matching the "Model VMS" instance key is
        // assigned; if several match, the last one wins.
        models = FXCollections.observableList(quotationService.getSystemModels(comboMilkingType.getSelectedItem()));
        for (Model model : models) {
            if (Utils.isInstanceKeyFound("Model VMS", model.getModelId())) {
                quotation.setModel(model);
            }
        }

        // Voluntary quotations carry no support contract type, so the remembered one is dropped
        // before the form data is written.
        this.milkingSupportContractType = null;
        parent.fillQuotationWithFormData(quotation);

        quotation.switchToVoluntary();
        // The parent refills the whole form from the switched quotation.
        parent.fillDetails(quotation);

        // Style and type are unlocked after the refill so the user can still leave VMS by choosing
        // another type.
        disableStyleCombobox.setValue(Boolean.FALSE);
        comboMilkingType.setDisable(Boolean.FALSE);

        rightContainer.getChildren().remove(seasonalMilkingCaption);
        rightContainer.getChildren().remove(seasonalMilkingPane);

        toggleAdditionalParameterPane(true);
        voluntaryMilkingProperty.set(true);
        valuesSetProgrammatically = false;
    }

    /**
     * Reloads only the unit and cow counts from the given quotation.
     */
    public void refreshSystemValues(MilkingQuotation milking) {
        setControlValue(txtMilkingUnitsCount, "Param Number Of Milking Units", milking);
        setControlValue(txtMilkingCowsCount, "Param Number Of Milking Cows", milking);
    }

    /**
     * Registers this tab's rules with the parent's validator: required name and animal types,
     * ranges for yield (0.01 to 99999999.99), service interval (1 to 365 days) and delivery
     * interval (1 to 12 months), plus the combined contract and seasonal milking checks.
     */
    public void initValidations() {

        // Groups the date, capacity and combo controls so the contract validation can check them
        // together.
        ContractValidationInput contractInput = new ContractValidationInput(
                dateStart,
                dateEnd,
                dateInstall,
                dateAgreedFirstService,
                deliveryDate,
                lastKnownServiceDate,
                txtDeliveryInterval,
                txtPumpRunningHours,
                txtCompressorRunningHours,
                txtMilkingUnitsCount,
                txtMilkingCowsCount,
                txtMilkingCowsInHour,
                txtMilkingSessionsCount,
                txtCleaningLength,
                comboMilkingStyle,
                comboMilkingType,
                comboMilkingModel,
                comboFrequencyOfVisits);

        // The seasonal check also receives voluntaryMilkingProperty, so it can take VMS mode into
        // account.
        SeasonalMilkingValidationInput seasonalMilkingValidationInput = new SeasonalMilkingValidationInput(
                dateStart,
                dateEnd,
                deliveryDate,
                dateAgreedFirstService,
                downtimeFromDate,
                downtimeToDate,
                downtimeConsumableDeliveryDate,
                downtimeMaintenanceDate,
                voluntaryMilkingProperty);

        parent.getValidator()
                .addMandatoryRequirement(txtSystemName, resourceBundle.getString("MilkingSystemEditPane.prompt.validation.specifySystemName"),
                    GraphicOptionEnum.HIGHLIGHT_CAPTION, GraphicOptionEnum.SET_PROMPT_TEXT)
                .addMultiChoiceMandatoryRequirement(animalTypes, resourceBundle.getString("systemEditPane.prompt.validation.specifyAnimalType"))
                .addDecimalRangeValidation(txtYieldPerCow, 0.01d, 99999999.99d,
                    resourceBundle.getString("common.error.inputInvalid"), GraphicOptionEnum.SHOW_ERROR_CAPTION)
                .addDecimalRangeValidation(txtAgreedServiceInterval, 1, 365,
                    resourceBundle.getString("common.error.inputInvalid"), GraphicOptionEnum.SHOW_ERROR_CAPTION)
                .addDecimalRangeValidation(txtDeliveryInterval, 1, 12,
                    resourceBundle.getString("common.error.inputInvalid"), GraphicOptionEnum.SHOW_ERROR_CAPTION)
                .addContractValidation(contractInput, resourceBundle.getString("common.error.inputInvalid"))
                .addSeasonalMilkingValidation(seasonalMilkingValidationInput, resourceBundle.getString("common.error.inputInvalid"));
    }

    /**
     * Writes every control into the quotation. Style, type and model are only overwritten when
     * selected, while most other values are set even when empty.
     */
    public void fillQuotationWithFormData(MilkingQuotation quotation) {
        quotation.setName(txtSystemName.getText());
        if (comboMilkingStyle.getSelectedItem() != null) {
            quotation.setStyle(comboMilkingStyle.getSelectedItem());
        }
        if (comboMilkingType.getSelectedItem() != null) {
            quotation.setType(comboMilkingType.getSelectedItem());
        }
        if (comboMilkingModel.getSelectedItem() != null) {
            quotation.setModel(comboMilkingModel.getSelectedItem());
        }

        // The quotation's animal types are replaced by the current selection.
        fillAnimalTypes(quotation);

        getControlValue(txtMilkingUnitsCount, "Param Number Of Milking Units", quotation);
        getControlValue(txtMilkingCowsCount, "Param Number Of Milking Cows", quotation);
        getControlValue(txtMilkingCowsInHour, "Param Number Of Cows Milked In Hour", quotation);
        getControlValue(txtMilkingSessionsCount, "Param Number Of Milking Sessions", quotation);
        getControlValue(txtMilkingCowsCountIn3or4, "Param Number Of Cows Milked At 3rd or 4th Session", quotation);
        getControlValue(txtCleaningLength, "Param Length Of One Cleaning Cycle (hours)", quotation);
        getControlValue(txtAgreedServiceInterval, "Param Agreed Service Interval every ... days", quotation);
        getControlValue(txtPumpRunningHours, "Param VMS Pump running hours per day", quotation);
        getControlValue(txtCompressorRunningHours, "Param VMS Compressor running hours per year", quotation);

        // An empty cleaning session combo stores null rather than a default.
        if (comboNumCleaningSessions.getSelectedItem() != null) {
            quotation.setParameterValue("Param Number of Daily Cleaning Sessions",
                BigDecimal.valueOf(comboNumCleaningSessions.getSelectedItem().intValue()));
        } else {
            quotation.setParameterValue("Param Number of Daily Cleaning Sessions", null);
        }

        // An empty yield stores null; non-empty text is parsed as a decimal.
        if (!StringUtils.isEmpty(txtYieldPerCow.getText())) {
            quotation.setYieldPerCow(StringUtils.parseBigDecimal(txtYieldPerCow.getText()));
        } else {
            quotation.setYieldPerCow(null);
        }

        if (comboFrequencyOfVisits.getSelectedItem() != null) {
            quotation.setParameterValue("Param Frequency Of Visits every ... hours",
                comboFrequencyOfVisits.getSelectedItem().getValue());
        } else {
            quotation.setParameterValue("Param Frequency Of Visits every ... hours", null);
        }

        // Zero or null spinner values are stored as null, e.g. 0 means no agreed first service
        // time.
        Integer agreedFirstServiceTypeValue = agreedFirstServiceTypeSpinner.getValue();
        if (agreedFirstServiceTypeValue != null && agreedFirstServiceTypeValue > 0) {
            quotation.setParameterValue("Param Agreed First Service Time",
                BigDecimal.valueOf(agreedFirstServiceTypeValue.intValue()));
        } else {
            quotation.setParameterValue("Param Agreed First Service Time", null);
        }

        quotation.setPlantInstallationDate(dateInstall.getValue());
        quotation.setAgreedFirstServiceDate(dateAgreedFirstService.getValue());

        quotation.setContractStartDate(dateStart.getValue());
        quotation.setContractEndDate(dateEnd.getValue());

        quotation.setLastKnownServiceDate(lastKnownServiceDate.getValue());

        // Whichever toggle is selected holds the text area content, and the notes field holds the
        // other kind; at least one toggle is expected to be selected, which the toggle listener
        // keeps true.
        if (tgNotes.getSelectedToggle().equals(btnPublicNotes)) {
            quotation.setPublicNotes(txtNotes.getText());
            quotation.setPersonalNotes(notes);
        } else if (tgNotes.getSelectedToggle().equals(btnPersonalNotes)) {
            quotation.setPublicNotes(notes);
            quotation.setPersonalNotes(txtNotes.getText());
        }

        quotation.setContractSigned(contractSigned.isSelected());

        // The sign date is kept only for signed contracts.
        if (contractSigned.isSelected()) {
            quotation.setContractSignDate(contractSignDate.getValue());
        } else {
            quotation.setContractSignDate(null);
        }

        quotation.setTransferIncompleteTasks(transferIncompleteTasks.isSelected());
        quotation.setSupportContractType(this.milkingSupportContractType);

        // Prices are refreshed after the signed flag and sign date are set, since both are passed
        // in.
        quotation.refreshQuotationPrices(
            quotation.isContractSigned(),
            TemporalUtils.asDate(quotation.getContractSignDate()));

        // The delivery interval and date follow the price refresh, as in the original order of the
        // form.
        getControlValue(txtDeliveryInterval, "Param Milking Delivery Interval in months", quotation);
        quotation.setFirstDeliveryDate(deliveryDate.getValue());

        quotation.setDowntimeFromDate(downtimeFromDate.getValue());
        quotation.setDowntimeToDate(downtimeToDate.getValue());
        quotation.setDowntimeMaintenanceDate(downtimeMaintenanceDate.getValue());
        quotation.setDowntimeConsumableDeliveryDate(downtimeConsumableDeliveryDate.getValue());

        // case of latest Amendment date is invisible: no modification and db field is not null
        LocalDate amendmentDate = latestAmendmentDate.getValue();
        if (amendmentDate != null) {
            quotation.setLatestAmendmentDate(amendmentDate);
        }
        // Amendment date and count are only written when present, so an unset field does not wipe
        // the stored value.
        if (amendmentCount != null) {
            quotation.setAmendmentCount(amendmentCount);
        }
        fillDeliverableConsumables(quotation);
    }

    /**
     * Sets all eight seasonal delivery flags to 0, then to 1 for each selected consumable, so
     * deselected consumables are written back as 0.
     */
    private void fillDeliverableConsumables(MilkingQuotation quotation) {
        quotation.setParameterValue("Param Seasonal Milking deliver tubes", BigDecimal.ZERO);
        quotation.setParameterValue("Param Seasonal Milking deliver oil", BigDecimal.ZERO);
        quotation.setParameterValue("Param Seasonal Milking deliver filters", BigDecimal.ZERO);
        quotation.setParameterValue("Param Seasonal Milking deliver detergents", BigDecimal.ZERO);
        quotation.setParameterValue("Param Seasonal Milking deliver liners", BigDecimal.ZERO);
        quotation.setParameterValue("Param Seasonal Milking deliver teatdips", BigDecimal.ZERO);
        quotation.setParameterValue("Param Seasonal Milking deliver towels", BigDecimal.ZERO);
        quotation.setParameterValue("Param Seasonal Milking deliver cartridges", BigDecimal.ZERO);

        ObservableList<ConsumableEntityType> selectedConsumableEntityTypes = deliverableConsumables.getSelectionModel()
                .getSelectedItems();
        // Each selected entry is matched against the enum's consumable entity types with equals;
        // entries matching none of them set no flag.
        for (ConsumableEntityType selectedConsumableEntityType : selectedConsumableEntityTypes) {
            if (ConsumableEntityTypeEnum.TUBE.getConsumableEntityType().equals(selectedConsumableEntityType)) {
                quotation.setParameterValue("Param Seasonal Milking deliver tubes", BigDecimal.ONE);
            } else if (ConsumableEntityTypeEnum.OIL.getConsumableEntityType().equals(selectedConsumableEntityType)) {
                quotation.setParameterValue("Param Seasonal Milking deliver oil", BigDecimal.ONE);
            } else if (ConsumableEntityTypeEnum.FILTER.getConsumableEntityType().equals(selectedConsumableEntityType)) {
                quotation.setParameterValue("Param Seasonal Milking deliver filters", BigDecimal.ONE);
            } else if (ConsumableEntityTypeEnum.DETERGENT.getConsumableEntityType().equals(selectedConsumableEntityType)) {
                quotation.setParameterValue("Param Seasonal Milking deliver detergents", BigDecimal.ONE);
            } else if (ConsumableEntityTypeEnum.LINER.getConsumableEntityType().equals(selectedConsumableEntityType)) {
                quotation.setParameterValue("Param Seasonal Milking deliver liners", BigDecimal.ONE);
            } else if (ConsumableEntityTypeEnum.TEATDIP.getConsumableEntityType().equals(selectedConsumableEntityType)) {
                quotation.setParameterValue("Param Seasonal Milking deliver teatdips", BigDecimal.ONE);
            } else if (ConsumableEntityTypeEnum.TOWELS.getConsumableEntityType().equals(selectedConsumableEntityType)) {
                quotation.setParameterValue("Param Seasonal Milking deliver towels", BigDecimal.ONE);
            } else if (ConsumableEntityTypeEnum.CARTRIDGE.getConsumableEntityType().equals(selectedConsumableEntityType)) {
                quotation.setParameterValue("Param Seasonal Milking deliver cartridges", BigDecimal.ONE);
            }
        }
    }

    /**
     * Clears the quotation's list and adds each selected animal type in selection order.
     */
    private void fillAnimalTypes(MilkingQuotation quotation) {
        quotation.getSelectedAnimalTypes().clear();
        for (AnimalType animalType : animalTypes.getSelectionModel().getSelectedItems()) {
            quotation.getSelectedAnimalTypes().add(animalType);
        }
    }

    /**
     * Refreshes the read-only maintenance labels from the quotation, or blanks them for null.
     */
    public void refreshMaintenanceParams(MilkingQuotation quotation) {
        log.debug("Refreshing maintenance parameters on system Edit pane ...");
        if (quotation != null) {
            lblOperationSinceLastKnownService.setValue(StringUtils
                    .convertBigDecimal(quotation.getOperationSinceLastServiceDate()));
            lblOperationSinceInstallation.setValue(StringUtils.convertBigDecimal(quotation.getOperationSinceInstallationDate()));

            LocalDate recommendedDate = quotation.getRecommendedDateOfNextService();

            lblRecommmendedNextServiceDate.setValue(ExtendedStringUtils.convertLocalDate(recommendedDate));

            if (quotation.isNextServiceDateInThePast(recommendedDate)) {

                lblRecommmendedNextServiceDate.setErrorStyle();
            } else {
                lblRecommmendedNextServiceDate.setNormalStyle();
            }
        } else {
            lblOperationSinceLastKnownService.setValue("");
            lblOperationSinceInstallation.setValue("");
            lblRecommmendedNextServiceDate.setValue("");

        }
    }

    /**
     * Calculates the spinner step by the value of {@code comboFrequencyOfVisits}
     *
     * @return the hour frequency for hour based visits, {@code 2000} for 12 months, otherwise {@code 1000}.
     */
    private int calculateAgreedFirstServiceTypeStep() {
        int spinnerStep;
        FrequencyUnit hourUnit = FrequencyUnits.getInstance().getHourUnit();
        FrequencyUnit monthUnit = FrequencyUnits.getInstance().getMonthUnit();
        VisitFrequencyWrapper visitFrequency = comboFrequencyOfVisits.getSelectedItem();

        if (visitFrequency == null) {
            spinnerStep = 1000;
        } else if (hourUnit.equals(visitFrequency.getFrequencyUnit())) {
            // For hour units the frequency itself is the step, e.g. 4000 hours gives a step of
            // 4000.
            spinnerStep = NumericUtils.getInt(visitFrequency.getValue());
        } else if (monthUnit.equals(visitFrequency.getFrequencyUnit())) {
            // Month frequencies map to fixed steps: 6 months gives 1000 and 12 months gives 2000.
            if (NumericUtils.areBigDecimalsEqual(BigDecimal.valueOf(6), visitFrequency.getValue())) {
                spinnerStep = 1000;
            } else if (NumericUtils.areBigDecimalsEqual(BigDecimal.valueOf(12), visitFrequency.getValue())) {
                spinnerStep = 2000;
            } else {
                spinnerStep = 1000;
            }
        } else {
            spinnerStep = 1000;
        }
        return spinnerStep;
    }

    /*
	 * Updates the Spinner values through the filtered list
     */
    private void updateAgreeFirstServiceTypeValues() {
        int spinnerStep = calculateAgreedFirstServiceTypeStep();

        Integer currentValue = agreedFirstServiceTypeSpinner.getValue();

        // Keeps the null entry and multiples of the step, e.g. a step of 4000 leaves null, 0,
        // 4000, ... 96000.
        agreedFirstServiceTypeFilteredValues
                .setPredicate(value -> (value == null || value % spinnerStep == 0));

        // An empty spinner is filled with 2000, rounded to the step.
        if (currentValue != null) {
            updateWithCorrectSpinnerValue(currentValue, spinnerStep, false);
        } else {
            updateWithCorrectSpinnerValue(2000, spinnerStep, false);
        }
    }

    /**
     * Updates the spinner according the given integer and the {@code spinnerStep}
     *
     * @param intValue : the {@link Integer} selected by the User
     * @param spinnerStep : the frequency of the visits in hours, as calculated by
     * {@code calculateAgreedFirstServiceTypeStep}
     * <ul>
     * <li>if the intValue is smaller than spinnerStep
     * <ul>
     * <li>and useSpinnerStepMinValue is true, it is replaced with spinnerStep.</li>
     * <li>and useSpinnerStepMinValue is false, it is replaced with default value: 2000.</li>
     * </ul>
     * </li>
     * <li>if the intValue is bigger than AGREED_FIRST_SERVICE_TYPE_MAX_HOURS,
     * it is replaced with the biggest multiple of spinnerStep not above AGREED_FIRST_SERVICE_TYPE_MAX_HOURS.</li>
     * <li>if the intValue is not a multiple of spinnerStep,
     * it is replaced with
     * <ul>
     * <li>the nearest bigger multiple of spinnerStep, if useSpinnerStepMinValue is true.</li>
     * <li>the nearest smaller multiple of spinnerStep, if useSpinnerStepMinValue is false.</li>
     * </ul>
     * </li>
     * <li>else if the intValue is bigger than spinnerStep and a multiple of spinnerStep,
     * it is replaced with intValue.
     * </li>
     * </ul>
     * @param useSpinnerStepMinValue : if spinnerStep should be used as minimum value
     */
    private void updateWithCorrectSpinnerValue(Integer intValue, int spinnerStep, boolean useSpinnerStepMinValue) {
        // Values below the step become the step or 2000: 500 with a step of 1000 becomes 1000 if
        // useSpinnerStepMinValue is true, else 2000.
        if (intValue < spinnerStep) {
            int newIntValue;
            String newStringValue;
            if (useSpinnerStepMinValue) {
                newIntValue = spinnerStep;
                newStringValue = String.valueOf(newIntValue);
            } else {
                newIntValue = 2000;
                newStringValue = String.valueOf(newIntValue);
            }
            // Both the value factory and the editor text are set, so the displayed text matches
            // the value right away.
            agreedFirstServiceTypeSpinner.getValueFactory().setValue(newIntValue);
            agreedFirstServiceTypeSpinner.getEditor().setText(newStringValue);
        } else if (intValue > AGREED_FIRST_SERVICE_TYPE_MAX_HOURS) {
            // E.g. 120000 with a step of 2000 becomes 99000 - 1000 = 98000.
            int newIntValue = AGREED_FIRST_SERVICE_TYPE_MAX_HOURS - (AGREED_FIRST_SERVICE_TYPE_MAX_HOURS % spinnerStep);
            agreedFirstServiceTypeSpinner.getValueFactory().setValue(newIntValue);
            agreedFirstServiceTypeSpinner.getEditor().setText(String.valueOf(newIntValue));
        } else if (intValue % spinnerStep > 0) {
            int newIntValue;
            if (useSpinnerStepMinValue) {
                newIntValue = (intValue - intValue % spinnerStep) + spinnerStep;
            } else {
                newIntValue = intValue - (intValue % spinnerStep);
            }
            agreedFirstServiceTypeSpinner.getValueFactory().setValue(newIntValue);
            agreedFirstServiceTypeSpinner.getEditor().setText(String.valueOf(newIntValue));
        } else {
            agreedFirstServiceTypeSpinner.getValueFactory().setValue(intValue);
            agreedFirstServiceTypeSpinner.getEditor().setText(String.valueOf(intValue));
        }

        // Values above 8000 show the info tooltip with the value modulo 8000, using 8000 when the
        // remainder is 0: 10000 shows 2000, and 16000 shows 8000.
        if (agreedFirstServiceTypeSpinner.getValue() > 8000) {
            int firstVisitTypeInMaintenancePlan = agreedFirstServiceTypeSpinner.getValue() % 8000;
            String tooltipMessage = MessageFormat
                    .format(resourceBundle.getString("MilkingSystemSummaryTab.tooltip.agreedFirstServiceTypeInfo"), StringUtils
                            .convertInteger(firstVisitTypeInMaintenancePlan == 0 ? 8000 : firstVisitTypeInMaintenancePlan));
            agreedFirstServiceTypeInfoTooltip.setText(tooltipMessage);
            agreedFirstServiceTypeInfo.setVisible(true);
        } else {
            agreedFirstServiceTypeInfo.setVisible(false);
        }
    }

    /**
     * Loads the support contract type from non-voluntary quotations; with none, the combo shows
     * the "n/a" text and is locked.
     */
    private void initMilkingSupportContractType(MilkingQuotation quotation) {
        if (!quotation.isVoluntary()) {
            this.milkingSupportContractType = (MilkingSupportContractType) quotation.getSupportContractType();
            if (this.milkingSupportContractType != null) {
                comboMilkingSupportContractType.setSelectedItem(this.milkingSupportContractType);
            } else {
                comboMilkingSupportContractType
                        .setText(resourceBundle.getString("milkingInstanceEditPane.supportContract.na"));
                comboMilkingSupportContractType.setDisable(true);
            }
        }
    }

    /**
     * Fills the support contract combo from the service once, during initialize.
     */
    private void initComboMilkingSupportContractType() {
        MilkingSupportContractTypeServiceImpl service = ApplicationContext
                .getBean(MilkingSupportContractTypeServiceImpl.class);
        List<MilkingSupportContractType> milkingSupportContractTypes = service.getMilkingSupportContractTypes();
        ObservableList<MilkingSupportContractType> observableMilkingSupportContractTypes = FXCollections
                .observableArrayList();
        observableMilkingSupportContractTypes.setAll(milkingSupportContractTypes);
        comboMilkingSupportContractType.setItems(observableMilkingSupportContractTypes);
    }

    /**
     * Routes combo selections to changedComboListener so the chosen type is remembered.
     */
    private void addComboMilkingSupportContractTypeChangeListener() {
        weak.addChangeListener(comboMilkingSupportContractType.selectedItemProperty(),
            (observable, oldValue, newValue) -> changedComboListener(oldValue, newValue));
    }

    /**
     * Once a type is selected, a change to null is undone by reselecting the old type, and any
     * other change is remembered. A change that starts from no selection leaves the field
     * untouched.
     */
    private void changedComboListener(MilkingSupportContractType oldValue, MilkingSupportContractType newValue) {
        if (oldValue != null) {
            if (newValue != null) {
                this.milkingSupportContractType = newValue;
            } else {
                this.milkingSupportContractType = oldValue;
                comboMilkingSupportContractType.setSelectedItem(this.milkingSupportContractType);
            }
        }
    }

    /**
     * Public entry point that reapplies the amendment date visibility for the given quotation.
     */
    public void refreshLatestAmendmentDate(MilkingQuotation milking) {
        initLatestAmendmentDate(milking);
    }

    /**
     * Asks NodeElementHelper to arrange contractSignDate and lblUploadContract in the maintenance
     * container according to the signed checkbox, then refreshes the upload button and file link.
     */
    public void refreshUploadContract(MilkingQuotation milking) {
        NodeElementHelper.initCurrentNodeVisible(
            maintenancePlanningFieldContainer.getChildren(),
            this.contractSignDate,
            this.lblUploadContract,
            this.contractSigned.isSelected());
        refreshHLinkUploadReplacePdfName(milking);
    }

    /**
     * With a stored file name, the button reads "replace" and the link shows the name; otherwise
     * the button reads "upload" and the link is hidden and disabled.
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
     * The amendment date is shown only for a non-null quotation that Utils considers an amendable
     * signed contract, in which case its amendment count is also taken over.
     */
    private void initLatestAmendmentDate(MilkingQuotation milking) {
        boolean amendmentDateVisible = milking != null && Utils.isAmendSignedContract(milking);
        if (amendmentDateVisible) {
            amendmentCount = milking.getAmendmentCount();
        }
        NodeElementHelper.initCurrentNodeVisible(
            maintenancePlanningFieldContainer.getChildren(),
            this.transferIncompleteTasks,
            this.latestAmendmentDate,
            amendmentDateVisible);
    }

    /**
     * Shows the model warning icon with a tooltip naming the selected animal types that the model
     * does not support, and hides it when all are supported.
     */
    private void initModelAnimalTypeImgWarns(Long modelId) {
        String incompatibleModelAnimalType = getIncompatibleModelAnimalType(modelId);
        if (!incompatibleModelAnimalType.isEmpty()) {
            String message = MessageFormat
                    .format(resourceBundle.getString("systemEditPane.warnSign.description"), incompatibleModelAnimalType);
            AsqTooltipControl warningIncompatible = new AsqTooltipControl(message);
            AsqTooltipControl.install(imgWarnModel, warningIncompatible);
            imgWarnModel.setVisible(true);
        } else {
            imgWarnModel.setVisible(false);
        }
    }

    /**
     * Collects the model's supported animal type ids and hands them to the shared incompatibility
     * check.
     */
    private String getIncompatibleModelAnimalType(Long modelId) {
        List<Long> animalTypeIds = quotationService.getModelAnimalTypesByModelId(modelId).stream()
                .map(ModelAnimalType::getAnimalTypeId).collect(Collectors.toList());

        return getIncompatibleAnimalType(animalTypeIds);
    }

    /**
     * Same warning logic as for models, applied to the type's icon.
     */
    private void initTypeAnimalTypeImgWarns(Long typeId) {
        String incompatibleTypeAnimalType = getIncompatibleTypeAnimalType(typeId);
        if (!incompatibleTypeAnimalType.isEmpty()) {
            String message = MessageFormat
                    .format(resourceBundle.getString("systemEditPane.warnSign.description"), incompatibleTypeAnimalType);
            AsqTooltipControl warningIncompatible = new AsqTooltipControl(message);
            AsqTooltipControl.install(imgWarnType, warningIncompatible);
            imgWarnType.setVisible(true);
        } else {
            imgWarnType.setVisible(false);
        }
    }

    /**
     * Collects the type's supported animal type ids through quotationService for the shared check.
     */
    private String getIncompatibleTypeAnimalType(Long typeId) {
        List<Long> animalTypeIds = quotationService.getTypeAnimalTypesByStyleId(typeId).stream()
                .map(TypeAnimalType::getAnimalTypeId).collect(Collectors.toList());

        return getIncompatibleAnimalType(animalTypeIds);
    }

    /**
     * Same warning logic applied to the style's icon.
     */
    private void initStyleAnimalTypeImgWarns(Long styleId) {
        String incompatibleStyleAnimalType = getIncompatibleStyleAnimalType(styleId);
        if (!incompatibleStyleAnimalType.isEmpty()) {
            String message = MessageFormat
                    .format(resourceBundle.getString("systemEditPane.warnSign.description"), incompatibleStyleAnimalType);
            AsqTooltipControl warningIncompatible = new AsqTooltipControl(message);
            AsqTooltipControl.install(imgWarnStyle, warningIncompatible);
            imgWarnStyle.setVisible(true);
        } else {
            imgWarnStyle.setVisible(false);
        }

        // The formatted tooltip is installed on imgWarnStyle after either branch, so the icon
        // carries a tooltip even while hidden.
        String message = MessageFormat
                .format(resourceBundle.getString("systemEditPane.warnSign.description"), incompatibleStyleAnimalType);
        AsqTooltipControl warningIncompatible = new AsqTooltipControl(message);
        AsqTooltipControl.install(imgWarnStyle, warningIncompatible);
    }

    private String getIncompatibleStyleAnimalType(Long styleId) {
        List<Long> animalTypeIds = quotationService.getStyleAnimalTypesByStyleId(styleId).stream()
                .map(StyleAnimalType::getAnimalTypeId).collect(Collectors.toList());

        return getIncompatibleAnimalType(animalTypeIds);
    }

    /**
     * Returns the names of the selected animal types whose ids are not in the list, joined with ",
     * ". E.g. selected ids 1 and 3 against allowed [1, 2] yield the name of type 3; an empty
     * result means all are supported.
     */
    private String getIncompatibleAnimalType(List<Long> animalTypeIds) {
        return animalTypes.getSelectionModel().getSelectedItems().stream()
                .filter(animalType -> !animalTypeIds.contains(animalType.getId()))
                .map(AnimalType::getName)
                .collect(Collectors.joining(", "));
    }

    /**
     * Only fills an empty service interval, and only after units, cows, cows per hour, sessions
     * and cleaning length are all entered.
     */
    private void initAgreedServiceIntervalByDefaultValue() {
        if (StringUtils.isEmpty(txtAgreedServiceInterval.getText())) {

            boolean initAgreedServiceInterval = !StringUtils.isEmpty(txtMilkingUnitsCount.getText())
                    && !StringUtils.isEmpty(txtMilkingCowsCount.getText())
                    && !StringUtils.isEmpty(txtMilkingCowsInHour.getText())
                    && !StringUtils.isEmpty(txtMilkingSessionsCount.getText())
                    && !StringUtils.isEmpty(txtCleaningLength.getText());

            if (initAgreedServiceInterval) {
                int recommendedServiceInterval = getRecommendedServiceInterval();
                // Only recommendations above 365 are written, capped at 365; e.g. 400 writes 365,
                // while 200 leaves the field empty.
                if (recommendedServiceInterval > 365) {
                    txtAgreedServiceInterval.setText(String.valueOf(365));
                }
            }
        }
    }

    /**
     * Reads the recommendation from the parent's quotation object rather than from the controls.
     */
    private int getRecommendedServiceInterval() {
        return parent.getObject().getMilkingMaintenancePlan().getRecommendedServiceInterval();
    }

    /**
     * Skips the change when no stage is current.
     */
    private void changeCursor(ApplicationService applicationService, Cursor cursor) {
        if (applicationService.getCurrentStage() != null) {
            applicationService.getCurrentStage().getScene().setCursor(cursor);
        }
    }
}
