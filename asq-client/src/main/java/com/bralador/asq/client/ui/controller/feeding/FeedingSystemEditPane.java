/*
 * Edits one feeding-system quotation in a JavaFX form. initialize builds the fixed choice lists,
 * validation rules and read-only bindings, fillDetails copies a quotation (or defaults when it is
 * null) into the controls, and fillQuotationWithFormData copies the controls back. Saving runs
 * update then persist: update fills a throwaway copy, compares it with the edited quotation and
 * asks about contract signing and maintenance-plan changes, then persist refills the real
 * quotation and saves it on a new thread. The notes buffer, amendmentCount and the
 * createdOriginalContract and recalculatedRenewalContract flags carry state between these steps
 * and the save tasks' callbacks. Separate actions amend a signed contract's date and upload or
 * export its PDF.
 */
package com.bralador.asq.client.ui.controller.feeding;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.comparator.ParameterComparator;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum;
import com.bralador.asq.client.model.enumeration.InterestApplicationFrequencyEnum;
import com.bralador.asq.client.model.enumeration.LaborTypeEnum;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.quotation.PartService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.transfer.QuotationContractExporter;
import com.bralador.asq.client.transfer.QuotationContractImporter;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.component.AsqButtonPane;
import com.bralador.asq.client.ui.component.AsqCheckBoxControl;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqComboBoxValueControl;
import com.bralador.asq.client.ui.component.AsqDateFieldControl;
import com.bralador.asq.client.ui.component.AsqLabelControl;
import com.bralador.asq.client.ui.component.AsqMultiChoiceControl;
import com.bralador.asq.client.ui.component.AsqMultiControl;
import com.bralador.asq.client.ui.component.AsqTextField;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.controller.AbstractContainerEditPane;
import com.bralador.asq.client.ui.controller.AbstractSystemPane;
import com.bralador.asq.client.ui.controller.BillingFrequencyWrapper;
import com.bralador.asq.client.ui.controller.BulkOrderWrapper;
import com.bralador.asq.client.ui.controller.CompleteDeliveryWrapper;
import com.bralador.asq.client.ui.controller.EnumWrapper;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.MaintenancePaneControl;
import com.bralador.asq.client.ui.controller.MonthFrequencyWrapper;
import com.bralador.asq.client.ui.controller.SystemEditControl;
import com.bralador.asq.client.ui.controller.UserSupplierWrapper;
import com.bralador.asq.client.ui.controller.helper.DiscountInterestHelper;
import com.bralador.asq.client.ui.task.AsqCommonTask;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.FileHelper;
import com.bralador.asq.client.util.NodeElementHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.validation.ContractValidationInput;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.database.cache.AnimalTypeFactoryBean;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.DbTask;
import com.bralador.asq.database.concurrency.SaveSnapshotTask;
import com.bralador.asq.database.entities.AbstractTranslatableEntity;
import com.bralador.asq.database.entities.AnimalType;
import com.bralador.asq.database.entities.Param;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.utils.CurrencyUtils;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.ObjectUtils;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;

/**
 * Edits FeedingQuotation objects through the generic container edit pane. getObject(), readOnly,
 * validator, weak, resourceBundle, txtUpdated, txtUpdatedBy and containerControl are not declared
 * here and reach this class through its supertypes.
 */
public class FeedingSystemEditPane extends AbstractContainerEditPane<FeedingQuotation> implements SystemEditControl {

    /**
     * Refilled by Utils.prepareSuppliers on every fillDetails call and then searched by supplier
     * id to preselect comboSuppliers. Being final, the same list object is reused for every
     * quotation shown.
     */
    private final ObservableList<UserSupplierWrapper> suppliers = FXCollections.observableArrayList();
    @FXML
    protected Button btnDetail;
    /**
     * Loaded once in initialize from the visit types allowed for "System Feeding". fillDetails
     * falls back to the entry at index 1, so it needs at least two entries or get(1) throws
     * IndexOutOfBoundsException.
     */
    private ObservableList<VisitType> visitTypes;
    /**
     * Fixed month intervals 2, 4, 6 and 12. Index 2, the 6-month entry, is the fallback when the
     * quotation has no usable frequency value.
     */
    private ObservableList<MonthFrequencyWrapper> frequencies;
    /**
     * Built in initialize in the order 1, 2, 3, 4, 6, 5. The fallback is index 1, the wrapper for
     * frequency 2, not the first item.
     */
    private ObservableList<BillingFrequencyWrapper> billingFrequencies;
    /**
     * Listed in the order 1, 4, 5, 6, 7, 2, 3. fillDetails has no fallback for a null bulk order,
     * so the combo then keeps its previous selection.
     */
    private ObservableList<BulkOrderWrapper> bulkOrders;
    /**
     * Index 0, frequency 1, is the default. fillQuotationWithFormData also writes 1 when nothing
     * is selected.
     */
    private ObservableList<CompleteDeliveryWrapper> completeDeliveries;
    /**
     * Holds the annual and six-monthly options. The annual one at index 0 is the default for new
     * quotations and for a null stored frequency.
     */
    private ObservableList<EnumWrapper> interestApplications;
    /**
     * Payment terms offered in the combo. 30 is selected by value when the quotation has none.
     */
    private ObservableList<Integer> paymentTerms;
    private QuotationService quotationService;
    /**
     * Stays null until the DbTask in loadAndProcessLaborTypes succeeds, and is then replaced by
     * the loaded list. fillDetails reads it to pick the labor type.
     */
    private ObservableList<Part> laborTypes;
    /**
     * Set by persist when the quotation has a renewal contract and the user confirms
     * recalculation. The save task's finalizeTask then recalculates the renewal contracts and
     * clears it.
     */
    private boolean recalculatedRenewalContract;
    /**
     * Set by update on the first signing of a contract with no amendment date. It makes persist's
     * success handler start saveOriginalContract and keeps the buttons disabled. Only that
     * snapshot task's finalizeTask clears it, so after a failed save it stays set for the next
     * successful one.
     */
    private boolean createdOriginalContract;


    @FXML
    private AsqTextFieldControl txtSystemName;
    /**
     * Hidden in initialize when the user's country does not enforce animal compatibility.
     */
    @FXML
    private AsqMultiControl comboAnimalTypes;
    /**
     * Validated as mandatory, so at least one animal type has to be selected. Its selection is
     * copied into the quotation's selected animal types by fillAnimalTypes.
     */
    @FXML
    private AsqMultiChoiceControl<AnimalType> animalTypes;
    @FXML
    private AsqDateFieldControl dateInstall;
    /**
     * This and the other equipment-count fields down to txtBufferTablesAmount are only written by
     * refreshParameterValues from the quotation's amounts. fillQuotationWithFormData never reads
     * them.
     */
    @FXML
    private AsqTextFieldControl txtCalfFeedersAmount;
    @FXML
    private AsqTextFieldControl txtFeedWagonsAmount;
    @FXML
    private AsqTextFieldControl txtDispensersAmount;
    @FXML
    private AsqTextFieldControl txtMixerWagonsAmount;
    @FXML
    private AsqTextFieldControl txtAugersAmount;
    @FXML
    private AsqTextFieldControl txtConveyorsAmount;
    @FXML
    private AsqTextFieldControl txtBufferTablesAmount;
    /**
     * Its caption is replaced in fillDetails by the upper-cased name of the frequency system
     * parameter when that parameter exists.
     */
    @FXML
    private AsqComboBoxControl<MonthFrequencyWrapper> comboFrequencyOfVisits;
    @FXML
    private AsqComboBoxControl<VisitType> comboAgreedFirstServiceType;
    @FXML
    private AsqDateFieldControl dateStart;
    @FXML
    private AsqDateFieldControl dateEnd;
    @FXML
    private AsqDateFieldControl dateAgreedFirstService;
    @FXML
    private AsqLabelControl lblPartSum;
    @FXML
    private AsqLabelControl lblConsumableSum;
    @FXML
    private AsqLabelControl lblTotalSum;
    @FXML
    private AsqLabelControl lblLaborSum;
    @FXML
    private AsqComboBoxValueControl<Part> comboLaborType;
    @FXML
    private TextArea txtNotes;
    @FXML
    private VBox quotationResultsFieldContainer;
    /**
     * The header discount and interest are not stored. handleOnApplyAction copies them into the
     * part, consumable and labor fields.
     */
    @FXML
    private AsqTextField txtHeaderDiscount;
    @FXML
    private AsqTextField txtHeaderInterest;
    @FXML
    private Button btnApply;
    @FXML
    private CheckBox checkPartDiscount;
    @FXML
    private AsqTextField txtPartDiscount;
    @FXML
    private AsqTextField txtPartInterest;
    @FXML
    private AsqTextField txtPartFixedDiscount;
    @FXML
    private CheckBox checkConsumableDiscount;
    @FXML
    private AsqTextField txtConsumableDiscount;
    @FXML
    private AsqTextField txtConsumableInterest;
    @FXML
    private AsqTextField txtConsumableFixedDiscount;
    @FXML
    private CheckBox checkLaborDiscount;
    @FXML
    private AsqTextField txtLaborDiscount;
    @FXML
    private AsqTextField txtLaborInterest;
    @FXML
    private AsqTextField txtLaborFixedDiscount;
    /**
     * The four dealer-flag boxes are gathered into checkDealerFlags and handled only through
     * DiscountInterestHelper.
     */
    @FXML
    private CheckBox checkLaborDealerFlag;
    @FXML
    private CheckBox checkAdditionalArticlesDealerFlag;
    @FXML
    private CheckBox checkPartsDealerFlag;
    @FXML
    private CheckBox checkConsumableDealerFlag;
    @FXML
    private CheckBox checkAdditionalArticlesDiscount;
    @FXML
    private AsqTextField txtAdditionalArticlesDiscount;
    @FXML
    private AsqTextField txtAdditionalArticlesInterest;
    @FXML
    private AsqTextField txtAdditionalArticlesFixedDiscount;
    @FXML
    private AsqLabelControl lblPartDiscountSum;
    @FXML
    private AsqLabelControl lblConsumableDiscountSum;
    @FXML
    private AsqLabelControl lblLaborDiscountSum;
    @FXML
    private AsqLabelControl lblAdditionalArticlesDiscountSum;
    @FXML
    private AsqComboBoxControl<BillingFrequencyWrapper> comboBillingFrequency;
    @FXML
    private AsqComboBoxControl<Integer> comboPaymentTerm;
    @FXML
    private AsqComboBoxControl<EnumWrapper> comboInterestApplication;
    /**
     * The listener added in initialize clears and disables contractSignDate when this is unticked
     * and fills in today when it is ticked. Its state also decides whether lblUploadContract is
     * shown.
     */
    @FXML
    private AsqCheckBoxControl contractSigned;
    @FXML
    private AsqDateFieldControl contractSignDate;
    @FXML
    private AsqCheckBoxControl transferIncompleteTasks;
    /**
     * Its date field is disabled in initialize. It is set by fillDetails and by the amend action,
     * and copied into the quotation only when not null.
     */
    @FXML
    private AsqDateFieldControl latestAmendmentDate;
    @FXML
    private Text txtLaborTotal;
    /**
     * Accepts 0 to 99999999.99. An empty text is saved as a null fixed labor fee, and fillDetails
     * shows the stored fee with 2 decimals.
     */
    @FXML
    private AsqTextFieldControl txtFixedLaborFee;
    @FXML
    private AsqCheckBoxControl checkTermsOfService;
    @FXML
    private AsqComboBoxControl<UserSupplierWrapper> comboSuppliers;
    /**
     * Two toggles share one text area. The text of the hidden kind is parked in the notes field
     * and swapped back in by the listener in initialize.
     */
    @FXML
    private ToggleGroup tgNotes;
    @FXML
    private ToggleButton btnPublicNotes;
    @FXML
    private ToggleButton btnPersonalNotes;
    @FXML
    private AsqLabelControl lbLaborMileage;
    @FXML
    private CheckBox sapIntegrated;
    @FXML
    private AsqCheckBoxControl orderCombination;
    @FXML
    private AsqComboBoxControl<BulkOrderWrapper> comboBulkOrder;
    @FXML
    private AsqComboBoxControl<CompleteDeliveryWrapper> comboCompleteDelivery;
    @FXML
    private Text txtReferenceNumber;
    /**
     * Disabled while an amendment save and its snapshot run, and re-enabled by their finalizeTask
     * methods. Other panes can also toggle it through setDisableAmendContractDateButton.
     */
    @FXML
    private Button btnAmendContractDate;
    /**
     * Hidden for users who are only service technicians.
     */
    @FXML
    private VBox rightContainer;
    /**
     * Its visibility follows the contractSigned checkbox each time refreshUploadContract runs.
     */
    @FXML
    private AsqLabelControl lblUploadContract;
    /**
     * Hidden and disabled when readOnly is true. refreshHLinkUploadReplacePdfName switches its
     * text between the upload and replace wording.
     */
    @FXML
    private Button btnUploadReplacePdf;
    /**
     * Shows the stored contract file name and is only visible when one exists.
     */
    @FXML
    private Hyperlink hLinkUploadReplacePdfName;


    // to switch between public and personal notes
    private String notes;
    /**
     * This and the next four arrays have one slot per DiscountInterestTypeEnum constant, at
     * getValue() - 1. They are always passed together to DiscountInterestHelper, so one index
     * means the same discount type in all five.
     */
    private AsqTextField[] txtInterests;
    private AsqTextField[] txtDiscounts;
    private AsqTextField[] txtFixedDiscounts;
    private CheckBox[] checkDiscounts;
    private CheckBox[] checkDealerFlags;
    /**
     * Built with the feeding discount and interest types. It validates, resets, fills and reads
     * back the five control arrays.
     */
    private DiscountInterestHelper discountInterestHelper;
    /**
     * Null until a quotation supplies it. The amend action turns null into 0 and adds one to any
     * other value, and fillQuotationWithFormData copies it only when not null.
     */
    private Integer amendmentCount;
    /**
     * Held as a property so it can be combined with readOnly in the notes bindings.
     */
    private BooleanProperty serviceTechnician;


    /**
     * Button action opening the labor and mileage detail dialog.
     *
     * @param event the event
     */
    @FXML
    protected void btnDetailsClick(ActionEvent event) {
        // The dialog is opened on the main scene's stage, with the edited quotation and this pane.
        // btnDetail itself is disabled while readOnly is true.
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        AsqDialogBuilder.createQuotationLabourAndMileageDialog(
                applicationService.getMainSceneController().getStage(), getObject(), this).show();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Superclass setup runs first. Everything below uses the inherited validator, weak
        // listener helper, readOnly property and resourceBundle.
        super.initialize(url, rb);

        User activeUser = UserSession.getInstance().getActiveUser();

        // Only the right-hand container is hidden. The fields bound below behave as for other
        // users.
        if (activeUser.isServiceTechnicianOnly()) {
            rightContainer.setVisible(false);
        }
        // purpose: if service technician, make notes textarea editable
        this.serviceTechnician = new SimpleBooleanProperty(this, "serviceTechnician", false);
        // Read once when the pane initializes. The notes controls use it to stay editable for
        // service technicians even when readOnly is true.
        this.serviceTechnician.set(UserSession.getInstance().getActiveUser().isServiceTechnician());

        // purpose: prepare automatic discount and interest
        this.discountInterestHelper = new DiscountInterestHelper(resourceBundle,
                DiscountInterestTypeEnum.getFeedingDiscountsAndInterests());


        // Kept in a field because fillDetails later reads system parameters through it.
        quotationService = ApplicationContext.getBean(QuotationService.class);

        // Registered through the weak listener helper. Selecting the other notes toggle swaps the
        // text area and the notes buffer. Clicking the already-selected toggle clears the group,
        // and the listener then selects the other toggle instead.
        this.weak.addChangeListener(this.tgNotes.selectedToggleProperty(), (observable, oldValue, newValue) -> {
            // A null new value means the group was cleared. The other toggle is selected, which
            // fires this listener again with a non-null value and performs the swap.
            if (newValue == null) {
                // purpose: keep one notes toggle selected
                if (oldValue == this.btnPublicNotes) {
                    this.tgNotes.selectToggle(this.btnPersonalNotes);
                } else if (oldValue == this.btnPersonalNotes) {
                    this.tgNotes.selectToggle(this.btnPublicNotes);
                }
                return;
            }
            // purpose: elsewhere switch between notes
            String oldNotes = this.notes;
            this.notes = this.txtNotes.getText();
            this.txtNotes.setText(oldNotes);
        });


        // Groups the contract dates and the two visit combos so the contract validation can check
        // them together.
        ContractValidationInput contractInput = new ContractValidationInput(this.dateStart, this.dateEnd,
                this.dateInstall, this.dateAgreedFirstService, this.comboFrequencyOfVisits,
                this.comboAgreedFirstServiceType);
        // Requires a system name and at least one animal type, and limits the fixed labor fee to 0
        // to 99999999.99. The contract rule covers the dates and combos grouped above.
        this.validator.addMandatoryRequirement(this.txtSystemName,
                        resourceBundle.getString("MilkingSystemEditPane.prompt.validation.specifySystemName"),
                        GraphicOptionEnum.HIGHLIGHT_CAPTION, GraphicOptionEnum.SET_PROMPT_TEXT)
                .addMultiChoiceMandatoryRequirement(this.animalTypes,
                        resourceBundle.getString("systemEditPane.prompt.validation.specifyAnimalType"))
                .addDecimalRangeValidation(this.txtFixedLaborFee, 0, 99999999.99,
                        resourceBundle.getString("common.error.inputInvalid"),
                        GraphicOptionEnum.SHOW_ERROR_CAPTION)
                .addContractValidation(contractInput,
                        resourceBundle.getString("common.error.inputInvalid"));

        // The list order sets the order shown in the combo. fillDetails falls back to
        // billingFrequencies.get(1), which is frequency 2.
        this.billingFrequencies = FXCollections.observableList(new ArrayList<>());
        this.billingFrequencies.add(new BillingFrequencyWrapper(1));
        this.billingFrequencies.add(new BillingFrequencyWrapper(2));
        this.billingFrequencies.add(new BillingFrequencyWrapper(3));
        this.billingFrequencies.add(new BillingFrequencyWrapper(4));
        this.billingFrequencies.add(new BillingFrequencyWrapper(6));
        this.billingFrequencies.add(new BillingFrequencyWrapper(5));

        // Shown in this order. The values are only matched by number in fillDetails and
        // fillQuotationWithFormData.
        this.bulkOrders = FXCollections.observableList(new ArrayList<>());
        this.bulkOrders.add(new BulkOrderWrapper(1));
        this.bulkOrders.add(new BulkOrderWrapper(4));
        this.bulkOrders.add(new BulkOrderWrapper(5));
        this.bulkOrders.add(new BulkOrderWrapper(6));
        this.bulkOrders.add(new BulkOrderWrapper(7));
        this.bulkOrders.add(new BulkOrderWrapper(2));
        this.bulkOrders.add(new BulkOrderWrapper(3));
        this.comboBulkOrder.setItems(this.bulkOrders);

        this.completeDeliveries = FXCollections.observableList(new ArrayList<>());
        this.completeDeliveries.add(new CompleteDeliveryWrapper(1));
        this.completeDeliveries.add(new CompleteDeliveryWrapper(2));
        this.completeDeliveries.add(new CompleteDeliveryWrapper(3));
        this.comboCompleteDelivery.setItems(this.completeDeliveries);

        this.interestApplications = FXCollections.observableList(new ArrayList<>());
        this.interestApplications.add(new EnumWrapper(InterestApplicationFrequencyEnum.ANNUAL));
        this.interestApplications.add(new EnumWrapper(InterestApplicationFrequencyEnum.EVERY_6_MONTHS));
        this.comboInterestApplication.setItems(this.interestApplications);

        // Slots are placed by getValue() - 1, so every enum value has to lie between 1 and
        // values().length or the assignment throws ArrayIndexOutOfBoundsException.
        this.txtInterests = new AsqTextField[DiscountInterestTypeEnum.values().length];
        this.txtInterests[DiscountInterestTypeEnum.PARTS.getValue() - 1] = this.txtPartInterest;
        this.txtInterests[DiscountInterestTypeEnum.LABOR.getValue() - 1] = this.txtLaborInterest;
        this.txtInterests[DiscountInterestTypeEnum.CONSUMABLES.getValue() - 1] = this.txtConsumableInterest;
        this.txtInterests[DiscountInterestTypeEnum.ADDITIONAL_ARTICLES.getValue() - 1] = this.txtAdditionalArticlesInterest;

        this.txtDiscounts = new AsqTextField[DiscountInterestTypeEnum.values().length];
        this.txtDiscounts[DiscountInterestTypeEnum.PARTS.getValue() - 1] = this.txtPartDiscount;
        this.txtDiscounts[DiscountInterestTypeEnum.LABOR.getValue() - 1] = this.txtLaborDiscount;
        this.txtDiscounts[DiscountInterestTypeEnum.CONSUMABLES.getValue() - 1] = this.txtConsumableDiscount;
        this.txtDiscounts[DiscountInterestTypeEnum.ADDITIONAL_ARTICLES.getValue() - 1] = this.txtAdditionalArticlesDiscount;


        this.txtFixedDiscounts = new AsqTextField[DiscountInterestTypeEnum.values().length];
        this.txtFixedDiscounts[DiscountInterestTypeEnum.PARTS.getValue() - 1] = this.txtPartFixedDiscount;
        this.txtFixedDiscounts[DiscountInterestTypeEnum.LABOR.getValue() - 1] = this.txtLaborFixedDiscount;
        this.txtFixedDiscounts[DiscountInterestTypeEnum.CONSUMABLES.getValue() - 1] = this.txtConsumableFixedDiscount;
        this.txtFixedDiscounts[DiscountInterestTypeEnum.ADDITIONAL_ARTICLES.getValue() - 1] = this.txtAdditionalArticlesFixedDiscount;

        this.checkDiscounts = new CheckBox[DiscountInterestTypeEnum.values().length];
        this.checkDiscounts[DiscountInterestTypeEnum.PARTS.getValue() - 1] = this.checkPartDiscount;
        this.checkDiscounts[DiscountInterestTypeEnum.LABOR.getValue() - 1] = this.checkLaborDiscount;
        this.checkDiscounts[DiscountInterestTypeEnum.CONSUMABLES.getValue() - 1] = this.checkConsumableDiscount;
        this.checkDiscounts[DiscountInterestTypeEnum.ADDITIONAL_ARTICLES.getValue() - 1] =
                this.checkAdditionalArticlesDiscount;

        this.checkDealerFlags = new CheckBox[DiscountInterestTypeEnum.values().length];
        this.checkDealerFlags[DiscountInterestTypeEnum.PARTS.getValue() - 1] = this.checkPartsDealerFlag;
        this.checkDealerFlags[DiscountInterestTypeEnum.LABOR.getValue() - 1] = this.checkLaborDealerFlag;
        this.checkDealerFlags[DiscountInterestTypeEnum.CONSUMABLES.getValue() - 1] = this.checkConsumableDealerFlag;
        this.checkDealerFlags[DiscountInterestTypeEnum.ADDITIONAL_ARTICLES.getValue() - 1] =
                this.checkAdditionalArticlesDealerFlag;


        // The helper gets the readOnly property along with the arrays, so its validations can take
        // the read-only state into account.
        this.discountInterestHelper.initializeValidations(this.txtInterests, this.txtDiscounts, this.checkDiscounts,
                this.checkDealerFlags, this.txtFixedDiscounts, this.validator, this.readOnly);

        // fillDetails selects a stored term only when it equals one of these. For example, a
        // stored 25 matches nothing, and the combo keeps its previous selection.
        this.paymentTerms = FXCollections.observableList(new ArrayList<>());
        this.paymentTerms.add(8);
        this.paymentTerms.add(10);
        this.paymentTerms.add(15);
        this.paymentTerms.add(20);
        this.paymentTerms.add(30);
        this.paymentTerms.add(45);
        this.paymentTerms.add(60);

        // combo frequency of visits
        this.frequencies = FXCollections.observableList(new ArrayList<>());
        this.frequencies.add(new MonthFrequencyWrapper(BigDecimal.valueOf(2)));
        this.frequencies.add(new MonthFrequencyWrapper(BigDecimal.valueOf(4)));
        this.frequencies.add(new MonthFrequencyWrapper(BigDecimal.valueOf(6)));
        this.frequencies.add(new MonthFrequencyWrapper(BigDecimal.valueOf(12)));
        this.comboFrequencyOfVisits.setItems(this.frequencies);
        // Starts with nothing selected. fillDetails chooses the value for each quotation.
        this.comboFrequencyOfVisits.select(null);

        // combo agreed first service type
        this.visitTypes = FXCollections.observableList(quotationService.getAllowedVisitTypes("System Feeding"));
        this.comboAgreedFirstServiceType.setItems(this.visitTypes);
        this.comboAgreedFirstServiceType.select(null);

        // Each editable control below is disabled while readOnly is true, so read-only mode needs
        // no per-control code elsewhere.
        this.txtSystemName.disableProperty().bind(this.readOnly);
        this.dateInstall.disableProperty().bind(this.readOnly);
        this.comboFrequencyOfVisits.disableProperty().bind(this.readOnly);
        this.comboAgreedFirstServiceType.disableProperty().bind(this.readOnly);
        this.dateStart.disableProperty().bind(this.readOnly);
        this.dateEnd.disableProperty().bind(this.readOnly);
        this.dateAgreedFirstService.disableProperty().bind(this.readOnly);
        // Disabled only when readOnly is true and the user is not a service technician. A
        // technician can still edit the notes of a read-only quotation.
        this.txtNotes.disableProperty().bind(this.readOnly.and(this.serviceTechnician.not()));
        this.contractSigned.disableProperty().bind(this.readOnly);
        this.transferIncompleteTasks.disableProperty().bind(this.readOnly);

        this.txtHeaderInterest.disableProperty().bind(this.readOnly);
        this.txtHeaderDiscount.disableProperty().bind(this.readOnly);
        this.btnApply.disableProperty().bind(this.readOnly);

        this.txtPartInterest.disableProperty().bind(this.readOnly);
        this.txtPartDiscount.disableProperty().bind(this.readOnly);
        this.txtPartFixedDiscount.disableProperty().bind(this.readOnly);
        this.checkPartDiscount.disableProperty().bind(this.readOnly);

        this.txtConsumableInterest.disableProperty().bind(this.readOnly);
        this.txtConsumableDiscount.disableProperty().bind(this.readOnly);
        this.txtConsumableFixedDiscount.disableProperty().bind(this.readOnly);
        this.checkConsumableDiscount.disableProperty().bind(this.readOnly);

        this.txtLaborInterest.disableProperty().bind(this.readOnly);
        this.txtLaborDiscount.disableProperty().bind(this.readOnly);
        this.txtLaborFixedDiscount.disableProperty().bind(this.readOnly);
        this.checkLaborDiscount.disableProperty().bind(this.readOnly);

        // The additional-articles text fields are hidden, but their checkbox is still bound to
        // readOnly and their values still go through the helper arrays.
        this.txtAdditionalArticlesInterest.setVisible(false);
        this.txtAdditionalArticlesDiscount.setVisible(false);
        this.txtAdditionalArticlesFixedDiscount.setVisible(false);
        this.checkAdditionalArticlesDiscount.disableProperty().bind(this.readOnly);

        this.comboBillingFrequency.disableProperty().bind(this.readOnly);
        this.comboPaymentTerm.disableProperty().bind(this.readOnly);
        this.comboInterestApplication.disableProperty().bind(this.readOnly);

        this.sapIntegrated.disableProperty().bind(this.readOnly);
        this.orderCombination.disableProperty().bind(this.readOnly);
        this.comboBulkOrder.disableProperty().bind(this.readOnly);
        this.comboCompleteDelivery.disableProperty().bind(this.readOnly);

        this.checkTermsOfService.disableProperty().bind(this.readOnly);
        this.comboSuppliers.disableProperty().bind(this.readOnly);
        // Follows the same rule as the text area, so a technician can still reach the public notes
        // in read-only mode. The personal toggle is plainly disabled in read-only mode.
        this.btnPublicNotes.disableProperty().bind(this.readOnly.and(this.serviceTechnician.not()));
        this.btnPersonalNotes.disableProperty().bind(this.readOnly);
        this.comboLaborType.disableProperty().bind(this.readOnly);
        // The latest amendment date is for display only. It is changed in code by fillDetails and
        // the amend action.
        this.latestAmendmentDate.setDisableDateField(true);

        this.animalTypes.disableProperty().bind(this.readOnly);


        this.btnDetail.disableProperty().bind(this.readOnly);

        this.btnUploadReplacePdf.disableProperty().bind(this.readOnly);
        // In read-only mode the upload button is hidden as well as disabled.
        this.btnUploadReplacePdf.visibleProperty().bind(this.readOnly.not());

        if (!UserSession.getInstance().getActiveUser().getCountry().isEnforceAnimalCompatibility()) {
            this.comboAnimalTypes.setVisible(false);
        }

        // With no quotation yet, these calls hide the amendment date, set the label visibility
        // from the still-unticked contract box and show the upload wording on the PDF button.
        initLatestAmendmentDate(null);
        refreshUploadContract(null);

        //Animal types
        AnimalTypeFactoryBean animalTypeFactoryBean =
                ApplicationCache.getInstance().getCacheBean(AnimalTypeFactoryBean.class);
        // All animal types from the application cache are offered. Their order is the iteration
        // order of the cached map's values.
        Map<Long, AnimalType> animalTypesMap = animalTypeFactoryBean.getAnimalTypeMap();
        ObservableList<AnimalType> animalTypeList =
                FXCollections.observableArrayList(new ArrayList<>(animalTypesMap.values()));
        this.animalTypes.setItems(animalTypeList);


        // Only true-to-false and false-to-true changes act. Unticking empties and disables the
        // sign date. Ticking sets today and enables the date unless readOnly is true. The listener
        // also fires when fillDetails changes the box, so fillDetails then writes the stored sign
        // date over today's.
        this.weak.addChangeListener((ObservableValue<Boolean>) this.contractSigned.selectedProperty(),
                (observable, oldValue, newValue) -> {
                    if (Boolean.TRUE.equals(oldValue) && Boolean.FALSE.equals(newValue)) {
                        contractSignDate.setValue(null);
                        contractSignDate.setDisable(true);
                    } else if (Boolean.FALSE.equals(oldValue) && Boolean.TRUE.equals(newValue)) {
                        contractSignDate.setDisable(readOnly.getValue());
                        contractSignDate.setValue(LocalDate.now());
                    }

                });

        // warn when the default terms of service get unchecked
        this.weak.addChangeListener((ObservableValue<Boolean>) this.checkTermsOfService.selectedProperty(),
                new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable,
                                        Boolean oldValue, Boolean newValue) {
                        // Only a change from checked to unchecked shows the warning. It also fires
                        // when fillDetails unticks a box that was ticked for the previous
                        // quotation.
                        if (Boolean.TRUE.equals(oldValue) && Boolean.FALSE.equals(newValue)) {
                            ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
                            applicationService.showWarningDialog(FeedingSystemEditPane.this.resourceBundle
                                    .getString("useDefaultTerms.warning.text"));
                        }
                    }
                });

        this.comboBillingFrequency.setItems(this.billingFrequencies);
        this.comboPaymentTerm.setItems(this.paymentTerms);
        this.txtFixedLaborFee.setText("");
        // The fixed labor fee field shows the active currency name as its unit. The sum labels
        // below get the name appended as text in fillDetails and refreshPane.
        String currencyName = Utils.getActiveCurrencyName();
        this.txtFixedLaborFee.setMeasurementUnit(currencyName);
        this.txtFixedLaborFee.disableProperty().bind(this.readOnly);
        this.txtLaborTotal.setText("");
        this.txtSystemName.setText("");

        this.lblPartSum.setValue("");
        this.lblPartDiscountSum.setValue("");
        this.lblConsumableSum.setValue("");
        this.lblConsumableDiscountSum.setValue("");
        this.lblLaborSum.setValue("");
        this.lbLaborMileage.setValue("");
        this.lblLaborDiscountSum.setValue("");
        this.lblAdditionalArticlesDiscountSum.setValue("");
        this.lblTotalSum.setValue("");

        // combo labor type
        this.comboLaborType.setFormatter(AbstractTranslatableEntity::getName);
        // The labor type list arrives asynchronously. Until its success handler runs, laborTypes
        // is null and the combo has no items.
        loadAndProcessLaborTypes();
        // Both save-related flags start cleared for a freshly initialized pane.
        this.recalculatedRenewalContract = false;
        this.createdOriginalContract = false;
    }


    @Override
    public String getSceneFile() {
        // The @FXML fields above are injected from the controls declared in this FXML resource.
        return "fxml/feeding/feedingEditPane.fxml";
    }

    /**
     * Fetches labor-type parts through PartService inside a DbTask. The success handler stores the
     * result in laborTypes and puts it into the combo with nothing selected. The task is submitted
     * and then run together with any other submitted tasks. If the load does not succeed, the
     * handler never runs and laborTypes stays null.
     */
    private void loadAndProcessLaborTypes() {
        // labor types db task
        DbTask<List<Part>> loadTask = new DbTask<>() {

            @Override
            protected List<Part> processTask() throws Exception {
                PartService partService = ApplicationContext.getBean(PartService.class);
                return partService.getLaborTypes();
            }
        };

        // load labor types event handler
        EventHandler<WorkerStateEvent> successEventHandler = new EventHandler<>() {
            @Override
            public void handle(WorkerStateEvent t) {
                FeedingSystemEditPane.this.laborTypes = FXCollections.observableList(loadTask.getValue());
                FeedingSystemEditPane.this.comboLaborType.setItems(FeedingSystemEditPane.this.laborTypes);
                FeedingSystemEditPane.this.comboLaborType.select(null);
            }
        };

        DatabaseExecutor.getInstance().submitDbTask(loadTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Shows a quotation, or form defaults when the argument is null. Shared resets run first, then
     * each control is set from the quotation with a fallback for missing or unmatched values, and
     * validation marks are cleared last.
     */
    @Override
    protected void fillDetails(FeedingQuotation quotation) {
        //Animal types
        AnimalTypeFactoryBean animalTypeFactoryBean =
                ApplicationCache.getInstance().getCacheBean(AnimalTypeFactoryBean.class);
        // A new quotation starts with this cache default selected as its animal type.
        AnimalType defaultAnimalType = animalTypeFactoryBean.getDefaultAnimalType();

        Utils.prepareSuppliers(quotation, this.suppliers, this.comboSuppliers);
        // Each fill starts on the public notes toggle, so the text area holds the public notes.
        this.tgNotes.selectToggle(this.btnPublicNotes);
        // Cleared before selecting, so animal types of the previously shown quotation do not stay
        // selected.
        this.animalTypes.getSelectionModel().clearSelection();

        // A null quotation resets every control to the defaults of a new entry: annual interest,
        // billing frequency 2, payment term 30, the first complete-delivery option, SAP
        // integration and order combination on, terms of service ticked.
        if (quotation == null) {
            this.txtSystemName.setText("");
            this.comboFrequencyOfVisits.select(null);
            this.comboAgreedFirstServiceType.select(null);
            this.dateInstall.setValue(null);
            this.dateAgreedFirstService.setValue(null);
            this.dateStart.setValue(null);
            this.dateEnd.setValue(null);

            this.discountInterestHelper.resetUiValues(this.txtInterests, this.txtDiscounts, this.checkDiscounts,
                    this.checkDealerFlags, this.txtFixedDiscounts);

            this.checkTermsOfService.setSelected(true);

            // Written after the public toggle was selected at the top of this method. Selecting it
            // after these writes would fire the swap listener and exchange the two texts.
            this.txtNotes.setText("");
            this.notes = null;
            this.txtUpdated.setText("");
            this.txtUpdatedBy.setText("");

            this.comboInterestApplication.select(this.interestApplications.getFirst());
            this.comboBillingFrequency.select(this.billingFrequencies.get(1));
            this.comboPaymentTerm.select(30);
            this.comboCompleteDelivery.select(this.completeDeliveries.getFirst());
            this.sapIntegrated.setSelected(true);
            this.orderCombination.setSelected(true);

            this.lblPartSum.setValue("");
            this.lblPartDiscountSum.setValue("");
            this.lblConsumableSum.setValue("");
            this.lblConsumableDiscountSum.setValue("");
            this.lblLaborDiscountSum.setValue("");
            this.txtLaborTotal.setText("");
            this.lblLaborSum.setValue("");
            this.lbLaborMileage.setValue("");
            this.txtFixedLaborFee.setText("");
            this.lblAdditionalArticlesDiscountSum.setValue("");
            this.lblTotalSum.setValue("");

            this.contractSigned.setSelected(false);
            this.transferIncompleteTasks.setSelected(false);
            this.contractSignDate.setValue(null);
            this.contractSignDate.setDisable(true);
            // Uses the loaded labor types, so this line relies on loadAndProcessLaborTypes having
            // finished.
            this.comboLaborType.select(this.laborTypes.getFirst());

            this.animalTypes.getSelectionModel().select(defaultAnimalType);
        } else {
            this.txtSystemName.setText(quotation.getName());

            // Discounts, interests, their checkboxes and dealer flags all come from the quotation
            // through the helper.
            this.discountInterestHelper
                    .fillFormWithQuotationData(quotation, this.txtInterests, this.txtDiscounts, this.checkDiscounts,
                            this.checkDealerFlags, this.txtFixedDiscounts);
            // The loop stops at the first key match. A stored value that matches no option leaves
            // the combo on its previous selection, and only null falls back to annual.
            Integer interestApplicationFrequency = quotation.getInterestApplicationFrequency();
            if (interestApplicationFrequency != null) {
                for (EnumWrapper frequency : this.interestApplications) {
                    if ((interestApplicationFrequency.compareTo(frequency.getKey()) == 0)) {
                        this.comboInterestApplication.select(frequency);
                        break;
                    }
                }
            } else {
                this.comboInterestApplication.select(this.interestApplications.getFirst());
            }

            Integer billingFrequency = quotation.getBillingFrequency();
            if (billingFrequency != null) {
                // There is no break, so every match is selected in turn and the last one stays.
                // With the distinct frequencies listed in initialize, at most one matches.
                for (BillingFrequencyWrapper frequency : this.billingFrequencies) {
                    if ((billingFrequency.compareTo(frequency.getFrequency()) == 0)) {
                        this.comboBillingFrequency.select(frequency);
                    }
                }
            } else {
                this.comboBillingFrequency.select(this.billingFrequencies.get(1));
            }

            Integer paymentTerm = quotation.getPaymentTerm();
            if (paymentTerm != null) {
                for (Integer term : this.paymentTerms) {
                    if ((paymentTerm.compareTo(term) == 0)) {
                        this.comboPaymentTerm.select(term);
                    }
                }
            } else {
                this.comboPaymentTerm.select(30);
            }

            // A null bulk order has no fallback. The combo keeps whatever was selected for the
            // previous quotation.
            Integer bulkOrder = quotation.getBulkOrder();
            if (bulkOrder != null) {
                for (BulkOrderWrapper order : this.bulkOrders) {
                    if ((bulkOrder.compareTo(order.getBulkOrder()) == 0)) {
                        this.comboBulkOrder.select(order);
                        break;
                    }
                }
            }

            Integer completeDelivery = quotation.getCompleteDelivery();
            if (completeDelivery != null) {
                for (CompleteDeliveryWrapper delivery : this.completeDeliveries) {
                    if ((completeDelivery.compareTo(delivery.getCompleteDelivery()) == 0)) {
                        this.comboCompleteDelivery.select(delivery);
                        break;
                    }
                }
            } else {
                this.comboCompleteDelivery.select(this.completeDeliveries.getFirst());
            }

            // Matches the stored supplier id with equals. With no stored id, the first supplier is
            // chosen if the list has any, and an unmatched id leaves the combo as it was.
            Integer userSupplierId = quotation.getUserSupplierId();
            if (userSupplierId != null) {
                for (UserSupplierWrapper supplier : this.suppliers) {
                    if (supplier.getId().equals(userSupplierId)) {
                        this.comboSuppliers.select(supplier);
                        break;
                    }
                }
            } else {
                if (!this.suppliers.isEmpty()) {
                    this.comboSuppliers.select(this.suppliers.getFirst());
                }
            }
            this.sapIntegrated.setSelected(quotation.isSapIntegrated());
            this.orderCombination.setSelected(quotation.isOrderCombination());

            // The frequency is stored as a named quotation parameter. When the system parameter
            // exists, its upper-cased name becomes the combo caption and the stored value is
            // matched with compareTo. A missing parameter or value falls back to
            // frequencies.get(2), 6 months.
            Param paramFrequency = this.quotationService.getSystemParam("Param Frequency of visits in months");
            if (paramFrequency != null) {
                this.comboFrequencyOfVisits.setCaption(paramFrequency.getName().toUpperCase());
                MonthFrequencyWrapper newFrequency =
                        new MonthFrequencyWrapper(quotation.getParameterValue(
                                "Param Frequency of visits in months"));
                if (newFrequency.getValue() != null) {
                    for (MonthFrequencyWrapper frequency : this.frequencies) {
                        if (frequency.getValue().compareTo(newFrequency.getValue()) == 0) {
                            this.comboFrequencyOfVisits.select(frequency);
                        }
                    }
                } else {
                    this.comboFrequencyOfVisits.select(this.frequencies.get(2));
                }
            } else {
                this.comboFrequencyOfVisits.select(this.frequencies.get(2));
            }

            // The stored BigDecimal is reduced with intValue, which drops any fraction (2.7
            // becomes 2), and is compared with each visit type's frequency. Without a match the
            // previous selection stays. A missing parameter or value selects visitTypes.get(1).
            Param paramStart = this.quotationService.getSystemParam("Param Agreed first service type");
            if (paramStart != null) {
                this.comboAgreedFirstServiceType.setCaption(paramStart.getName().toUpperCase());
                BigDecimal newParamStart =
                        quotation.getParameterValue("Param Agreed first service type");
                if (newParamStart != null) {
                    for (VisitType visitType : this.visitTypes) {
                        if ((visitType.getVisitFrequency()
                                .compareTo(Integer.valueOf(newParamStart.intValue())) == 0)) {
                            this.comboAgreedFirstServiceType.select(visitType);
                        }
                    }
                } else {
                    this.comboAgreedFirstServiceType.select(this.visitTypes.get(1));
                }
            } else {
                this.comboAgreedFirstServiceType.select(this.visitTypes.get(1));
            }

            this.dateInstall.setValue(quotation.getPlantInstallationDate());
            this.dateAgreedFirstService.setValue(quotation.getAgreedFirstServiceDate());

            // A quotation without a start date shows today. Unless the user clears the field,
            // update then sees a start date differing from the stored null, and
            // checkMaintenanceParamsInQuotation asks to confirm maintenance-plan changes.
            LocalDate contractStartDate = quotation.getContractStartDate();
            if (contractStartDate == null) {
                contractStartDate = LocalDate.now();
            }
            this.dateStart.setValue(contractStartDate);
            this.dateEnd.setValue(quotation.getContractEndDate());

            this.checkTermsOfService.setSelected(quotation.isUseBraladorTermsOfService());

            String currencyName;
            // Written after the public toggle was selected, so the area holds the public notes and
            // the buffer the personal ones, matching what the toggle listener expects.
            this.txtNotes.setText(quotation.getPublicNotes());
            this.notes = quotation.getPersonalNotes();
            this.txtUpdated.setText(
                    this.resourceBundle.getString("milkingEditPane.label.updated") + " " + ExtendedStringUtils
                            .convertDateTime(quotation.getUpdated()));
            this.txtUpdatedBy.setText(
                    this.resourceBundle.getString("label.updatedBy") + " " + this.getObject().getUpdatedBy());
            currencyName = Utils.getActiveCurrencyName();
            // Adds the non-additional and additional part sums with MathContext.DECIMAL64, that is
            // 16 significant digits rounded half-even, before formatting the total as currency.
            this.lblPartSum.setValue(StringUtils.convertCurrency(
                    quotation.getNonAdditionalPartSum().add(quotation.getAdditionalPartSum(), MathContext.DECIMAL64)) +
                        " " +
                        currencyName);
            this.lblPartDiscountSum.setValue(StringUtils.convertCurrency(quotation.getPartDiscountSum()) + " " + currencyName);
            this.lblConsumableSum.setValue(
                    StringUtils.convertCurrency(quotation.getNonAdditionalConsumableSum()
                            .add(quotation.getAdditionalConsumableSum(), MathContext.DECIMAL64)) + " " + currencyName);
            this.lblConsumableDiscountSum.setValue(StringUtils.convertCurrency(quotation.getConsumableDiscountSum()) +
                    " " + currencyName);
            this.lblLaborDiscountSum.setValue(StringUtils.convertCurrency(quotation.getLaborDiscountSum()) + " " + currencyName);
            this.txtLaborTotal.setText(StringUtils.convertCurrency(quotation.getLaborTotalSum()) + " " + currencyName);
            this.lblLaborSum.setValue(StringUtils.convertCurrency(quotation.getLaborSum()) + " " + currencyName);
            // The mileage goes through CurrencyUtils.convertToCurrency with the currency name,
            // while the other sums are formatted and then suffixed by hand.
            this.lbLaborMileage.setValue(CurrencyUtils.convertToCurrency(quotation.getLaborMileage(), currencyName));
            this.txtFixedLaborFee
                    .setText(StringUtils.convertBigDecimal(quotation.getFixedLaborFee(), 2));
            this.lblAdditionalArticlesDiscountSum.setValue(
                    StringUtils.convertCurrency(quotation.getAdditionalArticlesDiscountSum()) + " " + currencyName);
            this.lblTotalSum.setValue(StringUtils.convertCurrency(quotation.getTotalSum()) + " " + currencyName);

            // Ticking the box here fires the listener set up in initialize, which sets today. The
            // next line then replaces that with the stored sign date.
            this.contractSigned.setSelected(quotation.isContractSigned());
            if (quotation.isContractSigned()) {
                this.contractSignDate.setValue(quotation.getContractSignDate());
            } else {
                this.contractSignDate.setValue(null);
                this.contractSignDate.setDisable(true);
            }
            this.transferIncompleteTasks.setSelected(quotation.isTransferIncompleteTasks());

            // The latest amendment date is shown only when the count is above zero. A null or zero
            // count empties it.
            this.amendmentCount = quotation.getAmendmentCount();
            if (this.amendmentCount != null && this.amendmentCount > 0) {
                LocalDate quotationLatestAmendmentDate = quotation.getLatestAmendmentDate();
                this.latestAmendmentDate.setValue(quotationLatestAmendmentDate);
            } else {
                this.latestAmendmentDate.setValue(null);
            }

            // Prices are recomputed with the stored signing state. The sign date is passed as a
            // Date converted from the LocalDate.
            quotation.refreshQuotationPrices(quotation.isContractSigned(),
                    TemporalUtils.asDate(quotation.getContractSignDate()));
            // Matches the stored enum to a loaded part by article number. Without a match the
            // combo keeps its previous value, and a null labor type selects the first loaded part.
            LaborTypeEnum selectedLaborType = quotation.getLaborType();
            if (selectedLaborType != null) {
                for (Part laborType : this.laborTypes) {
                    if (laborType.getPartArticleNumber().equals(selectedLaborType.getArticle())) {
                        this.comboLaborType.select(laborType);
                        break;
                    }
                }
            } else {
                this.comboLaborType.select(this.laborTypes.getFirst());
            }
            this.txtReferenceNumber.setText(quotation.getSystemReferenceNumber());
            // These three calls read this.getObject(), not the quotation argument.
            refreshParameterValues();
            initLatestAmendmentDate(this.getObject());
            refreshUploadContract(this.getObject());
            // Selection comes from getQuotationAnimalTypes, while fillAnimalTypes writes back to
            // getSelectedAnimalTypes.
            List<AnimalType> animalTypeList = quotation.getQuotationAnimalTypes();

            for (AnimalType animalType : animalTypeList) {
                this.animalTypes.getSelectionModel().select(animalType);
            }

        }
        // Runs last, so validation marks raised by the programmatic changes above or left by a
        // previous quotation are removed.
        clearValidations();
    }


    @Override
    public void refresh() {
        // Used after a save through refreshPane to show the new update time, editor,
        // amendment-date visibility and contract file state without refilling the form.
        this.txtUpdated.setText(
                this.resourceBundle.getString("feedingEditPane.label.updated") + " " +
                        ExtendedStringUtils.convertDateTime(this.getObject().getUpdated()));
        this.txtUpdatedBy.setText(this.resourceBundle.getString("label.updatedBy") + " " + this.getObject().getUpdatedBy());
        initLatestAmendmentDate(this.getObject());
        refreshUploadContract(this.getObject());
    }
    /**
     * Replaces the quotation's selected animal types with the current multi-choice selection. An
     * empty selection leaves an empty list, which the mandatory rule in initialize is meant to
     * block.
     */
    private void fillAnimalTypes(FeedingQuotation quotation) {
        quotation.getSelectedAnimalTypes().clear();
        for (AnimalType animalType : this.animalTypes.getSelectionModel().getSelectedItems()) {
            quotation.getSelectedAnimalTypes().add(animalType);
        }
    }

    /**
     * Writes every editable control into the given quotation. update calls it on a throwaway copy
     * and persist then calls it on the real quotation, so the totals pane set at the end holds the
     * real quotation after a save.
     */
    private void fillQuotationWithFormData(FeedingQuotation quotation) {
        quotation.setName(this.txtSystemName.getText());
        fillAnimalTypes(quotation);

        this.discountInterestHelper.updateQuotationWithFormData(quotation, this.txtInterests, this.txtDiscounts,
                this.checkDiscounts, this.checkDealerFlags, this.txtFixedDiscounts);

        // Optional combos map to null when nothing is selected, so an empty choice clears the
        // stored value.
        if (this.comboInterestApplication.getSelectedItem() != null) {
            quotation.setInterestApplicationFrequency(this.comboInterestApplication.getSelectedItem().getKey());
        } else {
            quotation.setInterestApplicationFrequency(null);
        }

        if (this.comboFrequencyOfVisits.getSelectedItem() != null) {
            quotation.setParameterValue("Param Frequency of visits in months",
                    this.comboFrequencyOfVisits.getSelectedItem().getValue());
        } else {
            quotation.setParameterValue("Param Frequency of visits in months", null);
        }
        if (this.comboAgreedFirstServiceType.getSelectedItem() != null) {
            // The agreed first service type is stored as the visit type's frequency wrapped in a
            // BigDecimal, the form fillDetails reads back with intValue.
            quotation.setParameterValue("Param Agreed first service type", new BigDecimal(
                    this.comboAgreedFirstServiceType.getSelectedItem().getVisitFrequency().intValue()));
        } else {
            quotation.setParameterValue("Param Agreed first service type", null);
        }

        if (this.comboBillingFrequency.getSelectedItem() != null) {
            quotation.setBillingFrequency(this.comboBillingFrequency.getSelectedItem().getFrequency());
        } else {
            quotation.setBillingFrequency(null);
        }

        if (this.comboPaymentTerm.getSelectedItem() != null) {
            quotation.setPaymentTerm(this.comboPaymentTerm.getSelectedItem());
        } else {
            quotation.setPaymentTerm(null);
        }
        quotation.setSapIntegrated(this.sapIntegrated.isSelected());
        quotation.setOrderCombination(this.orderCombination.isSelected());

        // Without a selected bulk order the stored value is left unchanged rather than cleared.
        if (this.comboBulkOrder.getSelectedItem() != null) {
            quotation.setBulkOrder(this.comboBulkOrder.getSelectedItem().getBulkOrder());
        }

        if (this.comboCompleteDelivery.getSelectedItem() != null) {
            quotation.setCompleteDelivery(this.comboCompleteDelivery.getSelectedItem().getCompleteDelivery());
        } else {
            // No complete-delivery choice stores 1, the value of the default option.
            quotation.setCompleteDelivery(1);
        }

        if (this.comboSuppliers.getSelectedItem() != null) {
            quotation.setUserSupplierId(this.comboSuppliers.getSelectedItem().getId());
        } else {
            quotation.setUserSupplierId(null);
        }

        quotation.setPlantInstallationDate(this.dateInstall.getValue());
        quotation.setAgreedFirstServiceDate(this.dateAgreedFirstService.getValue());
        quotation.setContractStartDate(this.dateStart.getValue());
        quotation.setContractEndDate(this.dateEnd.getValue());

        quotation.setContractSigned(this.contractSigned.isSelected());
        // An unsigned contract never keeps a sign date, even if the date field still holds one.
        if (this.contractSigned.isSelected()) {
            quotation.setContractSignDate(this.contractSignDate.getValue());
        } else {
            quotation.setContractSignDate(null);
        }
        quotation.setTransferIncompleteTasks(this.transferIncompleteTasks.isSelected());

        // The amendment date and count are copied only when present, so on the copy made in update
        // they keep the values QuotationBuilder gave it.
        LocalDate amendmentDate = this.latestAmendmentDate.getValue();
        if (amendmentDate != null) {
            quotation.setLatestAmendmentDate(amendmentDate);
        }
        if (this.amendmentCount != null) {
            quotation.setAmendmentCount(this.amendmentCount);
        }


        // Recomputes prices with the sign state and date written just above.
        quotation.refreshQuotationPrices(quotation.isContractSigned(),
                TemporalUtils.asDate(quotation.getContractSignDate()));


        // StringUtils.isEmpty decides between parsing and storing null. The range check itself
        // belongs to the validator set up in initialize.
        if (!StringUtils.isEmpty(this.txtFixedLaborFee.getText())) {
            quotation.setFixedLaborFee(StringUtils.parseBigDecimal(this.txtFixedLaborFee.getText()));
        } else {
            quotation.setFixedLaborFee(null);
        }

        quotation.setUseBraladorTermsOfService(this.checkTermsOfService.isSelected());

        // purpose: save notes according to selected toggle button
        if (this.tgNotes.getSelectedToggle().equals(this.btnPublicNotes)) {
            quotation.setPublicNotes(this.txtNotes.getText());
            quotation.setPersonalNotes(this.notes);
        } else if (this.tgNotes.getSelectedToggle().equals(this.btnPersonalNotes)) {
            quotation.setPublicNotes(this.notes);
            quotation.setPersonalNotes(this.txtNotes.getText());
        }
        // Finds the enum constant whose article equals the chosen part's article number. If none
        // matches, or nothing is selected, the quotation's labor type is left unchanged.
        if (this.comboLaborType.getSelectedItem() != null) {
            Part selectedLaborType = this.comboLaborType.getSelectedItem();
            for (LaborTypeEnum laborType : LaborTypeEnum.values()) {
                if (laborType.getArticle().equals(selectedLaborType.getPartArticleNumber())) {
                    quotation.setLaborType(laborType);
                    break;
                }
            }
        }

        // The totals pane receives the quotation just filled.
        FeedingTotalsPane feedingTotalsPane = this.getSystemPane().getAdditionalTotalsPane();
        feedingTotalsPane.setQuotation(quotation);
    }

    @Override
    public void update() {
        // Nothing is saved or changed while the application reports itself offline.
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        if (!applicationService.checkOnline()) {
            return;
        }

        FeedingQuotation realQuotation = this.getObject();
        // The copy starts from a new Quotation for the same system, so comparisons use the form
        // values without touching the edited quotation before the user has confirmed.
        Quotation quotation = new Quotation(realQuotation.getSystem());

        FeedingQuotation validatableQuotation = QuotationBuilder.create()
                .withSystemInstanceName("System Feeding").withQuotation(quotation).buildFeeding();

        fillQuotationWithFormData(validatableQuotation);


        boolean originalContract = false;
        // A quotation signed in the form but not yet signed in storage needs confirmation.
        // Declining unticks the box, whose listener clears the sign date. The copy still says
        // signed, but persist refills the real quotation from the form, so the save goes out
        // unsigned.
        if (validatableQuotation.isContractSigned() && !realQuotation.isContractSigned()) {
            if (!applicationService.showConfirmDialogWithCustomOK(
                    this.resourceBundle.getString("systemEditPane.warning.contractSigned"),
                    this.resourceBundle.getString("systemEditPane.warning.contractSigned.verify.Button"))) {
                this.contractSigned.setSelected(Boolean.FALSE);
            } else {//If contract is not signed yet
                // This is the first signing with no amendment date yet. Once the maintenance plan
                // step has passed, amendment count 0 and today's date mark the original contract.
                // createdOriginalContract makes persist store a snapshot of it after a successful
                // save.
                if (realQuotation.getLatestAmendmentDate() == null) {
                    originalContract = true;
                }
            }
        }

        // Any change to the agreed first service date, the contract dates, or the two visit
        // parameters asks for confirmation. Cancelling ends the save here, before the real
        // quotation or any flag has been changed.
        if (checkMaintenanceParamsInQuotation(validatableQuotation)) {
            if (!applicationService.showConfirmDialog(
                    this.resourceBundle.getString("FeedingSystemEditPane.confirm.maintenancePlan.changes"))) {
                return;
            }
            // Only a change in visit frequency or first service type marks the plan's parameters
            // as changed. Date changes alone just mark the plan as not calculated.
            if (isVisitTasksClearingRequired(validatableQuotation)) {
                realQuotation.getMaintenancePlan().setParamsChanged(true);
            }
            realQuotation.getMaintenancePlan().setCalculated(false);
        }
        // Runs only after the maintenance question has been passed. Amendment count 0 with today's
        // date marks the original contract on the real quotation before persist fills and saves
        // it.
        if (originalContract) {
            realQuotation.setAmendmentCount(0);
            realQuotation.setLatestAmendmentDate(LocalDate.now());
            this.createdOriginalContract = true;
        }
        // The consumables delivery date moves only when the real quotation already had a start
        // date and the form's differs. A first start date does not trigger it.
        if (realQuotation.getContractStartDate() != null &&
                !realQuotation.getContractStartDate().equals(validatableQuotation.getContractStartDate())) {
            realQuotation.updateConsumablesDeliveryDate(validatableQuotation.getContractStartDate());
        }

        // A changed transfer setting is pushed into every visit of the maintenance plan, so the
        // plan matches the quotation flag.
        if (validatableQuotation.isTransferIncompleteTasks() != realQuotation.isTransferIncompleteTasks()) {
            for (VisitModel visit : realQuotation.getMaintenancePlan().getVisits()) {
                visit.setTransferIncompleteTasks(validatableQuotation.isTransferIncompleteTasks());
            }
        }
        // persist refills the real quotation from the form and may still stop at the
        // renewal-contract confirmation.
        persist();
    }

    @FXML
    private void handleAmendContractDateAction(ActionEvent event) {
        // The amendment needs to be online, like a normal save.
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        if (!applicationService.checkOnline()) {
            return;
        }

        boolean contractDateSelected = this.contractSignDate.getValue() != null;

        // The checks run left to right and short-circuit. Without a sign date no dialog appears,
        // and the inherited input and business checks only run after the user confirms.
        if ((contractDateSelected && isConfirmDialog()) && isInputValid() && isBusinessDataValid()) {
            //Set the latest amendment date and increases amendment count
            this.latestAmendmentDate.setValue(LocalDate.now());
            // Example: a count of 2 becomes 3. A null count becomes 0, not 1.
            this.amendmentCount = this.amendmentCount != null ? this.amendmentCount + 1 : 0;

            //Fill quotation with Amender data
            fillQuotationWithFormData(this.getObject());

            // The buttons and the amend button stay disabled until finalizeTask in saveSnapshot
            // re-enables them, or until the quotation save fails.
            getSystemPane().getButtonPane().disableButtons();
            // Disabled here because this button is not part of the button pane disabled just
            // above.
            this.btnAmendContractDate.setDisable(true);

            SaveQuotationTask task = new SaveQuotationTask("saving snapshot from quotation", this.resourceBundle) {
                // Set only in handleSuccess, so finalizeTask can tell a failed save from a
                // successful one.
                private boolean saved;

                @Override
                protected void handleSuccess() {
                    this.saved = true;
                    // A successful save chains into the snapshot task, which re-enables the
                    // buttons when it finishes.
                    FeedingSystemEditPane.this.saveSnapshot(FeedingSystemEditPane.this.getSystemPane());
                }

                @Override
                protected void finalizeTask() {
                    // finalizeTask runs before handleSuccess, so this is checked once the task's
                    // own handling is done.
                    PlatformHelper.run(() -> {
                        // Buttons come back here only when the save failed. Otherwise the snapshot
                        // task's finalizeTask re-enables them.
                        if (!this.saved) {
                            FeedingSystemEditPane.this.getSystemPane().getButtonPane().enableButtons();
                            FeedingSystemEditPane.this.btnAmendContractDate.setDisable(false);
                        }
                    }, true);
                }
            };

            // The task saves the real quotation on its own thread. Results come back through
            // handleSuccess and finalizeTask.
            task.setQuotationModelCriteria(this.getObject());
            new Thread(task).start();

        }
    }

    /**
     * Saves a snapshot of the current quotation on a new thread. Its finalizeTask re-enables the
     * button pane, the renewal-contract button and the amend button, and rebuilds the summary
     * button from the updated amendmentCount.
     */
    private void saveSnapshot(AbstractSystemPane<?> systemPane) {
        AsqButtonPane<?> buttonPane = systemPane.getButtonPane();
        SaveSnapshotTask task = new SaveSnapshotTask("Saving snapshot from quotation", this.resourceBundle) {
            @Override
            protected void finalizeTask() {
                buttonPane.enableButtons();
                buttonPane.setDisabledRenewalContractButton(false);
                FeedingSystemEditPane.this.btnAmendContractDate.setDisable(false);
                systemPane.initializeSummaryButton(FeedingSystemEditPane.this.amendmentCount);
            }
        };
        task.setQuotationCriteria(this.getObject());
        new Thread(task).start();
    }


    @FXML
    private void handleUploadContractFromPdfAction(ActionEvent event) {
        // Uploading a contract PDF needs to be online.
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

        if (!applicationService.checkOnline()) {
            return;
        }

        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(
                this.resourceBundle.getString("systemSummaryTab.fileChooser.fileType.extension"), "*.pdf");
        fileChooser.setInitialDirectory(new File(applicationService.getDefaultFolder()));
        fileChooser.getExtensionFilters().add(extFilter);

        // The chooser offers only *.pdf files and opens in the remembered default folder.
        File file = fileChooser.showOpenDialog(applicationService.getCurrentStage());

        if (FileHelper.fileChosen(file)) {
            // 4194304 bytes is 4 * 1024 * 1024. Larger files are refused before the progress bar
            // or the task starts.
            if (file.length() > 4194304)//4M
            {
                applicationService.showErrorDialog(
                        this.resourceBundle.getString("systemSummaryTab.uploadPdf.error.fileTooLarge"));
                return;
            }
            // The chosen file's folder becomes the next default folder.
            applicationService.updateDefaultFolder(file.getParent());
            applicationService.showGlobalProgressBar("systemSummaryTab.uploadPdf.progress.importing");

            AsqCommonTask<Void> task = new AsqCommonTask<>("import Quotation Contract",
                    this.resourceBundle.getString("systemSummaryTab.uploadPdf.error.import"),
                    this.resourceBundle.getString("systemSummaryTab.uploadPdf.error.import")) {

                @Override
                protected Void call() throws Exception {
                    FeedingSystemEditPane.this.changeCursor(this.applicationService, Cursor.DEFAULT);

                    QuotationContractImporter importer = new QuotationContractImporter(file);
                    importer.setQuotationCriteria(FeedingSystemEditPane.this.getObject());
                    // The import result is reported back through PlatformHelper.run. The file link
                    // is refreshed whether or not the import succeeded, and a failure shows the
                    // import error dialog.
                    ExecutionResult executionResult = importer.importFile();

                    PlatformHelper.run(() -> {
                        this.applicationService.hideGlobalProgressBar();

                        if (!executionResult.isSuccessful()) {
                            this.applicationService.showErrorDialog(FeedingSystemEditPane.this.resourceBundle.
                                    getString("systemSummaryTab.uploadPdf.error.import"));
                        }
                        FeedingSystemEditPane.this.refreshHLinkUploadReplacePdfName(
                                FeedingSystemEditPane.this.getObject());
                    });

                    return null;
                }

                @Override
                protected void finalizeTask() {
                    // The progress bar is hidden here as well, so it also goes away when call()
                    // throws before reaching its own hide.
                    this.applicationService.hideGlobalProgressBar();
                }

            };
            new Thread(task).start();
        }


    }

    @FXML
    private void handleUploadContractToPdfAction(ActionEvent event) {
        // Exporting the stored contract PDF needs to be online.
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

        if (!applicationService.checkOnline()) {
            return;
        }
        // A cancelled save dialog gives no file, and then nothing else happens.
        File file = getExportFile();
        if (FileHelper.fileChosen(file)) {
            applicationService.showGlobalProgressBar("systemSummaryTab.uploadPdf.progress.exporting");
            applicationService.updateDefaultFolder(file.getParent());

            AsqCommonTask<Void> task = new AsqCommonTask<>("export Quotation Contract",
                    this.resourceBundle.getString("systemSummaryTab.uploadPdf.error.export"),
                    this.resourceBundle.getString("systemSummaryTab.uploadPdf.error.export")) {

                @Override
                protected Void call() throws Exception {
                    QuotationContractExporter exporter = new QuotationContractExporter(file);
                    exporter.setQuotationCriteria(FeedingSystemEditPane.this.getObject());
                    // export returns false on failure, which shows the export error dialog after
                    // the progress bar is hidden.
                    boolean resultSave = exporter.export();

                    PlatformHelper.run(() -> {
                        this.applicationService.hideGlobalProgressBar();
                        if (!resultSave) {
                            this.applicationService.showErrorDialog(FeedingSystemEditPane.this.resourceBundle.
                                    getString("systemSummaryTab.uploadPdf.error.export"));
                        }
                    });
                    return null;
                }

                @Override
                protected void finalizeTask() {
                    this.applicationService.hideGlobalProgressBar();
                }

            };
            new Thread(task).start();
        }
    }

    /**
     * Opens a save dialog limited to *.pdf, starting in the default folder and suggesting the
     * uploaded contract's file name. FileChooser.showSaveDialog returns null when the user
     * cancels.
     */
    private File getExportFile() {
        FileChooser fileChooser = new FileChooser();
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        String defaultFolder = applicationService.getDefaultFolder();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(
                this.resourceBundle.getString("systemSummaryTab.fileChooser.fileType.extension"), "*.pdf");
        fileChooser.setInitialDirectory(new File(defaultFolder));
        fileChooser.getExtensionFilters().add(extFilter);
        fileChooser.setInitialFileName(this.getObject().getUploadContractFileName());
        return fileChooser.showSaveDialog(applicationService.getCurrentStage());
    }

    /**
     * The confirmation text is built from the current sign date, and the OK button is labelled
     * with the common yes text.
     */
    private boolean isConfirmDialog() {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        return applicationService.showConfirmDialogWithCustomOK(
                Utils.getAmendmentDateMessage(this.resourceBundle, this.contractSignDate.getValue()),
                this.resourceBundle.getString("common.yes.btn"));

    }

    /**
     * Reports whether any value the maintenance plan depends on differs between the form copy and
     * the edited quotation. Each date is compared null-aware: both null counts as equal, one null
     * as changed, otherwise compareTo. The two visit parameters go through ParameterComparator.
     */
    private boolean checkMaintenanceParamsInQuotation(FeedingQuotation quotation) {
        FeedingQuotation originalQuotation = this.getObject();
        LocalDate selectedAgreedFirstServiceDate = quotation.getAgreedFirstServiceDate();
        LocalDate quotationAgreedFirstServiceDate = originalQuotation.getAgreedFirstServiceDate();
        if (!ObjectUtils.allAreNull(selectedAgreedFirstServiceDate, quotationAgreedFirstServiceDate)) {
            // Reached only when at least one date is set, so the compareTo in the third clause
            // runs only when neither is null.
            if (((selectedAgreedFirstServiceDate == null) && (quotationAgreedFirstServiceDate != null)) ||
                    ((quotationAgreedFirstServiceDate == null) && (selectedAgreedFirstServiceDate != null)) ||
                    (selectedAgreedFirstServiceDate.compareTo(quotationAgreedFirstServiceDate) != 0)) {
                return true;
            }
        }

        LocalDate selectedContractStartDate = quotation.getContractStartDate();
        LocalDate quotationContractStartDate = originalQuotation.getContractStartDate();
        if (!ObjectUtils.allAreNull(selectedContractStartDate, quotationContractStartDate)) {
            if (((selectedContractStartDate == null) && (quotationContractStartDate != null)) ||
                    ((quotationContractStartDate == null) && (selectedContractStartDate != null)) ||
                    (selectedContractStartDate.compareTo(quotationContractStartDate) != 0)) {
                return true;
            }
        }

        LocalDate selectedContractEndDate = quotation.getContractEndDate();
        LocalDate quotationContractEndDate = originalQuotation.getContractEndDate();
        if (!ObjectUtils.allAreNull(selectedContractEndDate, quotationContractEndDate)) {
            if (((selectedContractEndDate == null) && (quotationContractEndDate != null)) ||
                    ((quotationContractEndDate == null) && (selectedContractEndDate != null)) ||
                    (selectedContractEndDate.compareTo(quotationContractEndDate) != 0)) {
                return true;
            }
        }

        if (new ParameterComparator("Param Frequency of visits in months").compare(quotation, originalQuotation) != 0) {
            return true;
        }
        return new ParameterComparator("Param Agreed first service type").compare(quotation, originalQuotation) != 0;
    }

    /**
     * Narrower than checkMaintenanceParamsInQuotation. Only the visit frequency and first service
     * type parameters count, so date changes alone do not require clearing visit tasks.
     */
    private boolean isVisitTasksClearingRequired(FeedingQuotation quotation) {
        FeedingQuotation originalQuotation = getObject();
        if (!(new ParameterComparator(
                "Param Frequency of visits in months").compare(quotation, originalQuotation) == 0)) {
            return true;
        } else {
            return new ParameterComparator("Param Agreed first service type").compare(quotation, originalQuotation) !=
                    0;
        }
    }

    /**
     * Persist.
     */
    protected void persist() {
        // For a quotation with a renewal contract, the user has to accept recalculation first.
        // Cancelling returns before buttons are disabled or the form is copied into the quotation.
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        FeedingQuotation feedingQuotation = this.getObject();
        if (feedingQuotation.getRenewalContractQuotationId() != null) {
            if (!applicationService.showConfirmDialogWithCustomOK(
                    this.resourceBundle.getString("systemPane.button.recalculateButton.message"),
                    this.resourceBundle.getString("systemPane.button.recalculateButton.button"))) {
                return;
            }
            this.recalculatedRenewalContract = true;
        }

        // The button pane is disabled before the task starts and re-enabled in finalizeTask or by
        // saveOriginalContract.
        final AsqButtonPane<?> buttonPane = this.containerControl.getButtonPane();
        buttonPane.disableButtons();
        buttonPane.showSavingMessage();

        // The real quotation is filled on the UI thread before the save thread starts.
        fillQuotationWithFormData(feedingQuotation);

        // Saves the filled quotation on a new thread. handleSuccess refreshes this pane and any
        // groups and maintenance panes, fires ON_SAVED_ACTION, and starts the original-contract
        // snapshot when one is pending.
        SaveQuotationTask task = new SaveQuotationTask("saving quotation", this.resourceBundle) {
            // Tells finalizeTask whether handleSuccess ran.
            private boolean saved;

            @Override
            protected void handleSuccess() {
                this.saved = true;
                FeedingSystemEditPane.this.refreshPane();

                GroupsControl feedingGroupsPane =
                        FeedingSystemEditPane.this.getSystemPane().getGroupsPaneControl();
                if (feedingGroupsPane != null) {
                    feedingGroupsPane.refresh();
                }

                MaintenancePaneControl feedingMaintenancePane =
                        FeedingSystemEditPane.this.getSystemPane().getMaintenancePaneControl();
                if (feedingMaintenancePane != null) {
                    feedingMaintenancePane.refresh();
                }

                // send event to ASQ pane that entity has been saved from this controller
                Event.fireEvent(FeedingSystemEditPane.this,
                        new Event(AbstractContainerEditPane.ON_SAVED_ACTION));

                buttonPane.showSavedMessage();
                if (FeedingSystemEditPane.this.createdOriginalContract) {
                    FeedingSystemEditPane.this.saveOriginalContract();
                }
            }

            @Override
            protected void finalizeTask() {
                AbstractSystemPane<?> systemPane = (AbstractSystemPane<?>) FeedingSystemEditPane.this.containerControl;
                // Renewal contracts are recalculated at the end of the task whether or not the
                // save succeeded, and the flag is cleared.
                if (FeedingSystemEditPane.this.recalculatedRenewalContract) {
                    systemPane.recalculateRenewalContracts();
                    FeedingSystemEditPane.this.recalculatedRenewalContract = false;
                }
                // While the original-contract snapshot is pending, the buttons stay disabled.
                // saveOriginalContract re-enables them and clears the flag in its own
                // finalizeTask. finalizeTask runs before handleSuccess, so this is checked once
                // the task's own handling is done.
                PlatformHelper.run(() -> {
                    // Buttons are re-enabled after a failed save, or after a successful one with
                    // no snapshot pending. A successful save with createdOriginalContract set
                    // leaves them to saveOriginalContract.
                    if (!this.saved || !FeedingSystemEditPane.this.createdOriginalContract) {

                        buttonPane.enableButtons();
                    }
                }, true);

            }
        };
        task.setQuotationModelCriteria(feedingQuotation);
        new Thread(task).start();
    }

    /**
     * Saves a snapshot of the just-saved original contract. Its finalizeTask rebuilds the summary
     * button from the quotation's amendment count, re-enables the buttons and clears
     * createdOriginalContract.
     */
    private void saveOriginalContract() {
        QuotationModel quotationModel = this.getObject();
        SaveSnapshotTask task = new SaveSnapshotTask("Saving snapshot from quotation", this.resourceBundle) {
            @Override
            protected void finalizeTask() {
                AbstractSystemPane<?> systemPane = (AbstractSystemPane<?>) FeedingSystemEditPane.this.containerControl;
                systemPane.initializeSummaryButton(quotationModel.getAmendmentCount());
                FeedingSystemEditPane.this.containerControl.getButtonPane().enableButtons();
                FeedingSystemEditPane.this.createdOriginalContract = false;

            }
        };
        task.setQuotationCriteria(quotationModel);
        new Thread(task).start();
    }


    @Override
    public void refreshPane() {
        // Called after a save. It refreshes the update info and equipment counts, then the sum
        // labels. The form's editable fields are left as they are.
        refresh();
        refreshParameterValues();

        FeedingQuotation feeding = getObject();
        String currencyName;
        // The same label formatting as fillDetails. With no quotation every sum label is emptied,
        // but txtFixedLaborFee is not touched.
        if (feeding != null) {
            currencyName = Utils.getActiveCurrencyName();
            this.lblPartSum.setValue(StringUtils.convertCurrency(
                    feeding.getNonAdditionalPartSum().add(feeding.getAdditionalPartSum(), MathContext.DECIMAL64)) +
                    " " +
                    currencyName);
            this.lblPartDiscountSum.setValue(StringUtils.convertCurrency(feeding.getPartDiscountSum()) + " " + currencyName);
            this.lblConsumableSum.setValue(
                    StringUtils.convertCurrency(feeding.getNonAdditionalConsumableSum()
                            .add(feeding.getAdditionalConsumableSum(), MathContext.DECIMAL64)) + " " + currencyName);
            this.lblConsumableDiscountSum.setValue(StringUtils.convertCurrency(feeding.getConsumableDiscountSum()) + " " +
                    currencyName);
            this.lblLaborDiscountSum.setValue(StringUtils.convertCurrency(feeding.getLaborDiscountSum()) + " " + currencyName);
            this.txtLaborTotal.setText(StringUtils.convertCurrency(feeding.getLaborTotalSum()) + " " + currencyName);
            this.lblLaborSum.setValue(StringUtils.convertCurrency(feeding.getLaborSum()) + " " + currencyName);
            this.lbLaborMileage.setValue(CurrencyUtils.convertToCurrency(feeding.getLaborMileage(), currencyName));
            this.lblAdditionalArticlesDiscountSum.setValue(
                    StringUtils.convertCurrency(feeding.getAdditionalArticlesDiscountSum()) + " " + currencyName);
            this.lblTotalSum.setValue(StringUtils.convertCurrency(feeding.getTotalSum()) + " " + currencyName);
        } else {
            this.lblPartSum.setValue("");
            this.lblPartDiscountSum.setValue("");
            this.lblConsumableSum.setValue("");
            this.lblConsumableDiscountSum.setValue("");
            this.lblLaborDiscountSum.setValue("");
            this.txtLaborTotal.setText("");
            this.lblLaborSum.setValue("");
            this.lbLaborMileage.setValue("");
            this.lblAdditionalArticlesDiscountSum.setValue("");
            this.lblTotalSum.setValue("");
        }
    }

    /**
     * Lets other panes enable or disable the amend button directly.
     */
    public void setDisableAmendContractDateButton(boolean disable) {
        this.btnAmendContractDate.setDisable(disable);
    }


    /**
     * Fills the read-only equipment counts from the quotation, or empties them when there is none.
     */
    private void refreshParameterValues() {
        FeedingQuotation feeding = getObject();
        if (feeding != null) {
            this.txtCalfFeedersAmount.setText(StringUtils.convertBigDecimal(feeding.getCalfFeedersAmount()));
            this.txtFeedWagonsAmount.setText(StringUtils.convertBigDecimal(feeding.getFeedWagonsAmount()));
            this.txtDispensersAmount.setText(StringUtils.convertBigDecimal(feeding.getDispensersAmount()));
            this.txtMixerWagonsAmount.setText(StringUtils.convertBigDecimal(feeding.getMixerWagonsAmount()));
            this.txtAugersAmount.setText(StringUtils.convertBigDecimal(feeding.getAugersAmount()));
            this.txtBufferTablesAmount.setText(StringUtils.convertBigDecimal(feeding.getBufferTablesAmount()));
            this.txtConveyorsAmount.setText(StringUtils.convertBigDecimal(feeding.getConveyorsAmount()));
        } else {
            this.txtCalfFeedersAmount.setText("");
            this.txtFeedWagonsAmount.setText("");
            this.txtDispensersAmount.setText("");
            this.txtMixerWagonsAmount.setText("");
            this.txtAugersAmount.setText("");
            this.txtBufferTablesAmount.setText("");
            this.txtConveyorsAmount.setText("");
        }
    }

    /**
     * The container is cast to FeedingSystemPane, so using this pane in any other container throws
     * ClassCastException here.
     */
    private FeedingSystemPane getSystemPane() {
        return (FeedingSystemPane) this.getContainerControl();
    }

    /**
     * The amendment date row is visible only for a quotation that Utils.isAmendSignedContract
     * accepts. In that case amendmentCount is also reloaded from the quotation. With null, the row
     * is hidden and amendmentCount is left as it was.
     */
    private void initLatestAmendmentDate(FeedingQuotation feeding) {
        boolean amendmentDateVisible = feeding != null && Utils.isAmendSignedContract(feeding);
        if (amendmentDateVisible) {
            this.amendmentCount = feeding.getAmendmentCount();
        }

        NodeElementHelper.initCurrentNodeVisible(this.quotationResultsFieldContainer.getChildren(),
                this.contractSignDate, this.latestAmendmentDate, amendmentDateVisible);
    }


    @FXML
    public void handleOnApplyAction() {
        // Discount and interest are checked separately. With discount "5" and interest "abc", only
        // the three discount fields get "5". The additional-articles fields are never filled here.
        if (NumericUtils.isValidDouble(this.txtHeaderDiscount.getText())) {
            this.txtPartDiscount
                    .setText(this.txtHeaderDiscount.getText());
            this.txtConsumableDiscount
                    .setText(this.txtHeaderDiscount.getText());
            this.txtLaborDiscount
                    .setText(this.txtHeaderDiscount.getText());
        }
        if (NumericUtils.isValidDouble(this.txtHeaderInterest.getText())) {
            this.txtPartInterest
                    .setText(this.txtHeaderInterest.getText());
            this.txtConsumableInterest
                    .setText(this.txtHeaderInterest.getText());
            this.txtLaborInterest
                    .setText(this.txtHeaderInterest.getText());
        }
    }

    /**
     * The upload label follows the contractSigned checkbox as it is at call time, not the
     * quotation. fillDetails calls this after setting the checkbox.
     */
    public void refreshUploadContract(FeedingQuotation feeding) {
        NodeElementHelper.initCurrentNodeVisible(this.quotationResultsFieldContainer.getChildren(),
                this.contractSignDate, this.lblUploadContract, this.contractSigned.isSelected());
        refreshHLinkUploadReplacePdfName(feeding);
    }

    private void refreshHLinkUploadReplacePdfName(FeedingQuotation feeding) {
        // With a stored file name the button offers to replace the file and the link shows the
        // name. Otherwise the button offers an upload and the link is hidden and disabled.
        if (feeding != null && !StringUtils.isEmpty(feeding.getUploadContractFileName())) {
            this.btnUploadReplacePdf.setText(this.resourceBundle.getString("systemSummaryTab.replacePdf.button"));
            this.hLinkUploadReplacePdfName.setVisible(true);
            this.hLinkUploadReplacePdfName.setDisable(false);
            this.hLinkUploadReplacePdfName.setText(feeding.getUploadContractFileName());
        } else {
            this.btnUploadReplacePdf.setText(this.resourceBundle.getString("systemSummaryTab.uploadPdf.button"));
            this.hLinkUploadReplacePdfName.setVisible(false);
            this.hLinkUploadReplacePdfName.setDisable(true);
        }
    }

    private void changeCursor(ApplicationService applicationService, Cursor cursor) {
        // Skipped when there is no current stage, so no scene is looked up on a null stage.
        if (applicationService.getCurrentStage() != null) {
            applicationService.getCurrentStage().getScene().setCursor(cursor);
        }
    }


}
