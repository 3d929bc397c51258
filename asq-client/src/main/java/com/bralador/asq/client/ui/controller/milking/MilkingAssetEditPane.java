/*
 * Edits one asset row of a milking quotation in JavaFX: the user picks a compatible component or
 * consumable and enters counts, dates, a component name and VMS service links, and every choice is
 * written back into the pane's AssetModel. The constructor wires the installation type listener,
 * initializeAttributes keeps, removes or rearranges controls according to the attribute set, and
 * initialize attaches the control listeners. load then starts a database task and, once
 * DatabaseExecutor reports completed work, fillDetails fills the controls through
 * PlatformHelper.run. Many rules reach sibling panes through the parent MilkingSubsystemsTab:
 * vacuum pumps drive the oil pane's consumption, claw or shell choices show or hide the cartridge,
 * liner and short milk tube panes, and Pure Cup Flush panes share VMS links. Code-driven updates
 * must raise valuesSetProgrammatically or textSetProgrammatically so the listeners don't treat
 * them as user edits.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.mapping.ServiceLinkMapping;
import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.enumeration.InstallationTypeEnum;
import com.bralador.asq.client.model.milking.MilkingCalculator;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.ComponentAnimalTypeService;
import com.bralador.asq.client.service.MeasurementUnitService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.ui.DimensionValues;
import com.bralador.asq.client.ui.UiUtils;
import com.bralador.asq.client.ui.component.AsqCheckBoxControl;
import com.bralador.asq.client.ui.component.AsqMultiCheckClickEvent;
import com.bralador.asq.client.ui.component.AsqMultiChoiceControl;
import com.bralador.asq.client.ui.component.AsqTextField;
import com.bralador.asq.client.ui.component.AsqTooltipControl;
import com.bralador.asq.client.ui.controller.AbstractAssetEditPane;
import com.bralador.asq.client.ui.controller.AssetEditPaneAttributeEnum;
import com.bralador.asq.client.ui.controller.AssetSection;
import com.bralador.asq.client.ui.controller.ConsumableSection;
import com.bralador.asq.client.ui.controller.GroupEditTabControl;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.VmsUtils;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.client.validation.ValidationRequirement;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadAssetComponentsTask;
import com.bralador.asq.database.concurrency.LoadAssetConsumablesTask;
import com.bralador.asq.database.concurrency.VerifyAssetCompatibilityTask;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.ComponentAnimalType;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.Sfc;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.models.PricedEntityModel;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import lansavo.scene.control.CalendarView;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.RowConstraints;
import javafx.scene.text.Text;
import javafx.stage.Popup;
import javafx.stage.Screen;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MilkingAssetEditPane extends AbstractAssetEditPane {

    /**
     * Yearly milking count below which hideCartridgeConsumable hides the plain cartridge pane; a
     * value of 4999 hides it and 5000 keeps it.
     */
    public static final int MILKING_PER_YEAR_THRESHOLD = 5000;

    private static final String LOG_MESSAGE_ANALOG_MEASUREMENT_UNIT_IN_PREFERENCES =
            "Measurement Unit ID {} is analog for Measurement Unit ID {} according to preferences.";

    private static final String OLG_ROOT = "C:\\OLG";
    private static final String OLG_APP = "BralaDor2.jar";

    /**
     * Upper bound on the length of a component name entered in the inline editor; longer text is
     * cut before it reaches the label and the model.
     */
    private static final int COMPONENT_NAME_MAX_LENGTH = 100;

    /**
     * Caps on VMS links for Pure Cup Flush and Large Herd Milk Transport panes; once a pane holds
     * exactly this many links, getAlreadyDisabledVmsLinks disables every other instance.
     */
    private static final int PURE_CUP_FLUSH_MAX_VMS_LINKS = 4;
    private static final int LHMT_MAX_VMS_LINKS = 10;

    /**
     * Factor applied to a vacuum pump's consumption in showOilConsumption before the volume unit
     * conversion, so 0.02 becomes 20 before the conversion value is applied.
     */
    private static final Long MILLIS_IN_LITER = 1000L;
    private static final String EMPTY_STRING_VALUE = "";

    /**
     * Parent tab used to find sibling panes, toggle their visibility, refresh dependent counts and
     * read the cartridge settings; the constructor casts the given tab to this type.
     */
    protected final MilkingSubsystemsTab parentSubsystemsTab;

    /**
     * Shown first delivery date, starting at today's date; setFirstDeliveryDate keeps this
     * property, the text field and the model's value in step.
     */
    protected final ObjectProperty<LocalDate> firstDeliveryDate = new SimpleObjectProperty<>(this, "firstDeliveryDate",
            LocalDate.now());
    /**
     * One listener instance, passed to UiUtils.assignChangeListener each time the second calendar
     * popup is shown.
     */
    private final PopupListener popupDateListener2 = new PopupListener();
    private final ConversionHelper conversionHelper = new ConversionHelper();
    /**
     * Component to animal type pairs fetched once in the constructor; isGoatCompatible scans them
     * when the short milk tube pane's visibility is decided.
     */
    private final List<ComponentAnimalType> componentAnimalTypes;
    /**
     * Starts true; fillComponentAsset sets it false when the subsystem is incompatible, and from
     * then on verifyAssetCompatibility does nothing for this pane.
     */
    protected boolean isCompatible;
    /**
     * Created on first use by initToggleCartridgeFunctionalityListener and reused; it removes
     * itself after it fires once.
     */
    protected ChangeListener<Boolean> toggleCartridgeFunctionalityListener;
    @FXML
    private HBox leftContainer;
    @FXML
    private TextField txtArticleNumber;
    @FXML
    private Text txtConsumption;
    @FXML
    private AsqMultiChoiceControl<VmsInstanceModel> multiServiceLink;
    @FXML
    private AsqTextField firstDeliveryDateField;
    @FXML
    private ImageView imageCalendar2;
    @FXML
    private transient Button btnOlg;
    @FXML
    private transient Label lblComponentName;
    @FXML
    private GridPane wrappedCountFields;

    @FXML
    private AsqCheckBoxControl chkDeliveryFirst;

    private Popup popupDate2;
    private CalendarView calendarView2;
    /**
     * True only when the SERVICE_LINK attribute was given; every VMS link step checks it first.
     */
    private boolean serviceLink;
    /**
     * Heights recorded after FXML setup so the hidden listener can restore them when the pane is
     * shown again.
     */
    private DimensionValues originalHeightValues;
    /**
     * When false, the next valid count change skips the dependency refresh once and puts the flag
     * back to true; fillComponentAsset sets it false for vacuum pump panes just before writing the
     * loaded count.
     */
    private boolean refreshCountsForDependencyChildren = true;

    public MilkingAssetEditPane(GroupEditTabControl parentSubsystemsTab, AssetModel assetModel, AssetSection section,
                                ConsumableSection consumableSection, Integer assetOrdnum,
                                AssetEditPaneAttributeEnum... attributes) {
        super(assetModel, section, consumableSection, assetOrdnum, "fxml/milking/assetEditPane.fxml", attributes);
        // Must be assigned before addInstallationTypeChangeListener, which reads the tab's
        // installation type combo; a tab that isn't a MilkingSubsystemsTab fails this cast.
        this.parentSubsystemsTab = (MilkingSubsystemsTab) parentSubsystemsTab;
        addInstallationTypeChangeListener();
        isCompatible = true;
        ComponentAnimalTypeService componentAnimalTypeService = ApplicationContext.getBean(ComponentAnimalTypeService.class);
        // Loaded once per pane and kept for the pane's lifetime; isGoatCompatible never reloads
        // it.
        componentAnimalTypes = componentAnimalTypeService.getComponentsAnimalTypes();
    }

    @Override
    protected final void initializeAttributes(AssetEditPaneAttributeEnum... attributes) {
        // Each attribute below either sets up its control or removes it from the grid, and later
        // steps test gridPane membership rather than the attribute list.
        List<AssetEditPaneAttributeEnum> attributesList = new ArrayList<>(Arrays.asList(attributes));

        SubsystemModel subsystemModel = assetModel.getSubsystem();
        GroupModel groupModel = assetModel.getGroup();

        ConsumableType consumableType = assetModel.getConsumableType();

        if (attributesList.contains(AssetEditPaneAttributeEnum.ADD_BUTTON)) {
            log.debug("adding attribute btnAdd");
            btnAdd.visibleProperty().bind(readOnly.not());
        } else {
            buttonPane.getChildren().remove(btnAdd);
        }
        if (attributesList.contains(AssetEditPaneAttributeEnum.REMOVE_BUTTON)) {
            log.debug("adding attribute btnRemove");
            btnRemove.visibleProperty().bind(readOnly.not());
        } else {
            buttonPane.getChildren().remove(btnRemove);
        }
        // The button container is dropped from the left side only when neither the add nor the
        // remove button survived.
        if (buttonPane.getChildren().isEmpty()) {
            leftContainer.getChildren().remove(buttonPane);
        }
        if (attributesList.contains(AssetEditPaneAttributeEnum.COUNT_FIELD_LABEL)) {
            log.debug("adding attribute txtCountLabel");
            // The count label gets text only for the plate cooler subsystem; every other subsystem
            // keeps the label but shows it empty.
            if (Utils.isInstanceKeyFound("Subsystem Plate cooler", subsystemModel.getId())) {
                txtCountLabel.setText(resourceBundle.getString("AssetEditPane.label.numberOfPlateCoolers"));
            } else {
                txtCountLabel.setText("");
            }
        } else {
            gridPane.getChildren().remove(txtCountLabel);
        }
        if (attributesList.contains(AssetEditPaneAttributeEnum.CONSUMPTION)) {
            log.debug("adding attribute txtConsumption");
            txtConsumption.setText("");
        } else {
            gridPane.getChildren().remove(txtConsumption);
        }
        if (attributesList.contains(AssetEditPaneAttributeEnum.COUNT_FIELD)) {
            log.debug("adding attribute countField");
        } else {
            gridPane.getChildren().remove(countField);
        }
        if (attributesList.contains(AssetEditPaneAttributeEnum.SERVICE_LINK)) {
            log.debug("adding attribute multiServiceLink");
            serviceLink = true;

            // The VMS instance tied to this asset's ordinal number decides the exclude checkbox in
            // three cases: a support contract instance, no instance, or an instance without a
            // support contract.
            VmsInstanceModel vmsInstance = getVmsInstance();

            if (vmsInstance != null && vmsInstance.isSupportContract()) {
                setVisibleAndValueForExcludeSubSystemCheckBox(vmsInstance);
            } else if (vmsInstance == null) {

                boolean isPremiumContract = false;

                List<VmsInstanceModel> vmsInstanceList = assetModel.getQuotation().getVmsInstances();
                for (VmsInstanceModel vmsInstanceModel : vmsInstanceList) {
                    if (vmsInstanceModel != null && vmsInstanceModel.isSupportContract() &&
                            vmsInstanceModel.isPremiumContract()) {

                        isPremiumContract = true;
                    }
                }
                if (isPremiumContract) {
                    if (assetModel.getVmsInstances() != null && !assetModel.getVmsInstances().isEmpty()) {
                        excludeSubSystemCheckBox.setVisible(true);
                        excludeSubSystemCheckBox.setSelected(
                                assetModel.getExcludeSubSystemCheckBox() != null
                                        && assetModel.getExcludeSubSystemCheckBox());
                    } else {
                        //hide check box because vms link list is empty
                        excludeSubSystemCheckBox.setVisible(false);
                    }

                } else {
                    gridPane.getChildren().remove(excludeSubSystemCheckBox);
                }
            } else {
                // remove excludeSubSystemCheckBox
                gridPane.getChildren().remove(excludeSubSystemCheckBox);
            }

        } else {
            // Without service links both the link control and the exclude checkbox leave the grid.
            gridPane.getChildren().remove(multiServiceLink);
            gridPane.getChildren().remove(excludeSubSystemCheckBox);

        }
        if (attributesList.contains(AssetEditPaneAttributeEnum.SUPPLEMENTARY_COUNT_FIELD_LABEL)) {
            log.debug("adding attribute txtSupplementaryCountLabel");
            if (Utils.isInstanceKeyFound("Subsystem Plate cooler", subsystemModel.getId())) {
                txtSupplementaryCountLabel.setText(
                        resourceBundle.getString("AssetEditPane.label.numberOfPlateCoolerPlates"));
                // The plate count label wraps at 65 pixels; other subsystems keep the label empty.
                txtSupplementaryCountLabel.setWrappingWidth(65);
            } else {
                txtSupplementaryCountLabel.setText("");
            }
        } else {
            gridPane.getChildren().remove(txtSupplementaryCountLabel);
        }
        if (attributesList.contains(AssetEditPaneAttributeEnum.SUPPLEMENTARY_COUNT_FIELD)) {
            log.debug("adding attribute supplementaryCountField");

        } else {
            gridPane.getChildren().remove(supplementaryCountField);
        }
        if (attributesList.contains(AssetEditPaneAttributeEnum.UNITS_OF_MEASURE)) {
            log.debug("adding attribute txtUom");
            txtUom.setText("");
        } else {
            gridPane.getChildren().remove(txtUom);
        }
        if (attributesList.contains(AssetEditPaneAttributeEnum.CALENDAR)) {
            log.debug("adding attributes imageCalendar and installationDateField");
        } else {
            gridPane.getChildren().remove(imageCalendar);
            gridPane.getChildren().remove(installationDateField);
        }
        if (attributesList.contains(AssetEditPaneAttributeEnum.ARTICLE_NUMBER)) {
            log.debug("adding attribute txtArticleNumber");
            txtArticleNumber.setText("");
        } else {
            gridPane.getChildren().remove(txtArticleNumber);
        }
        if (attributesList.contains(AssetEditPaneAttributeEnum.FIRST_DELIVERY_DATE)) {
            log.debug("adding attributes imageCalendar2 and firstDeliveryDateField");
        } else {
            gridPane.getChildren().remove(imageCalendar2);
            gridPane.getChildren().remove(firstDeliveryDateField);
        }
        if (attributesList.contains(AssetEditPaneAttributeEnum.OLG)) {
            log.debug("adding attributes OLG link");
        } else {
            gridPane.getChildren().remove(btnOlg);
        }
        // With both a first delivery date and a count field, the count moves to column 3 and spans
        // four columns for milk filters or three otherwise.
        if (attributesList.contains(AssetEditPaneAttributeEnum.FIRST_DELIVERY_DATE)
                && attributesList.contains(AssetEditPaneAttributeEnum.COUNT_FIELD)) {
            GridPane.setColumnIndex(countField, 3);
            if (Utils.isInstanceKeyFound("Consumable Type Milk Filter", consumableType.getConsumableTypeId())) {
                GridPane.setColumnSpan(countField, 4);
            } else {
                GridPane.setColumnSpan(countField, 3);
            }
        }
        if (attributesList.contains(AssetEditPaneAttributeEnum.COMPONENT_NAME)) {
            log.debug("adding attribute lblComponentName");
            lblComponentName.setVisible(true);
            // While the component name label is shown, the asset item field is narrowed to a
            // preferred width of 100.
            txtAssetItem.setPrefWidth(100D);
        }

        // Component rows of the VMS Vacuum System group, which have no consumable type, shift the
        // item field and its arrow 65 pixels to the right.
        if (Utils.isInstanceKeyFound("Grouping VMS Vacuum System", groupModel.getId()) && consumableType == null) {

            txtAssetItem.setTranslateX(65);
            fxAssetItemArrow.setTranslateX(65);

        }

        // Count validation exists only when the count field survived the removals above; it
        // requires a count once an item is chosen, and tube entity types get a prompt that also
        // allows a length.
        if (gridPane.getChildren().contains(countField)) {

            String promptText;
            if (consumableType != null && "tube".equals(consumableType.getEntityTypeName())) {
                promptText = resourceBundle.getString("assetEditPane.prompt.validation."
                        + "countOrLengthMandatoryWhenComponentIsFilled");
            } else {
                promptText = resourceBundle.getString("assetEditPane.prompt.validation."
                        + "countMandatoryWhenComponentIsFilled");
            }

            validator.addAssetValidation(countField, txtAssetItem,
                    promptText, GraphicOptionEnum.SET_PROMPT_TEXT);
        }

        // The first delivery date rules follow the quotation's installation type at this point;
        // addInstallationTypeChangeListener replaces them when the type changes.
        if (gridPane.getChildren().contains(firstDeliveryDateField)) {
            MilkingQuotation quotation = (MilkingQuotation) assetModel.getQuotation();
            addFirstDeliveryDataValidation(quotation, quotation.getInstallationType());
        }

        // Only with all five attributes are the count and supplementary controls moved into a two
        // by two grid, labels in column 0 and fields in column 1.
        if (attributesList.contains(AssetEditPaneAttributeEnum.SUPPLEMENTARY_COUNT_FIELD_LABEL)
                && attributesList.contains(AssetEditPaneAttributeEnum.SUPPLEMENTARY_COUNT_FIELD)
                && attributesList.contains(AssetEditPaneAttributeEnum.COUNT_FIELD_LABEL)
                && attributesList.contains(AssetEditPaneAttributeEnum.COUNT_FIELD)
                && attributesList.contains(AssetEditPaneAttributeEnum.SERVICE_LINK)) {
            log.debug("Moving count and supplementary controls to a separate container");
            wrappedCountFields.setVisible(true);
            wrappedCountFields.add(txtCountLabel, 0, 0);
            wrappedCountFields.add(countField, 1, 0);
            wrappedCountFields.add(txtSupplementaryCountLabel, 0, 1);
            wrappedCountFields.add(supplementaryCountField, 1, 1);
            // Spans go back to 1, since the count field may carry a span of 3 or 4 from the layout
            // step above.
            GridPane.setColumnSpan(countField, 1);
            GridPane.setColumnSpan(supplementaryCountField, 1);
            gridPane.getChildren()
                    .removeAll(txtCountLabel, countField, txtSupplementaryCountLabel, supplementaryCountField);

            // The first row of the main grid doubles so both stacked rows fit; a preferred height
            // of 30 becomes 60, and the maximum doubles the same way.
            RowConstraints rowConstraint = gridPane.getRowConstraints().get(0);
            int heightMultiplier = 2;
            rowConstraint.setMaxHeight(rowConstraint.getMaxHeight() * heightMultiplier);
            rowConstraint.setPrefHeight(rowConstraint.getPrefHeight() * heightMultiplier);
        }

        // Child add and remove buttons follow the same rule as the add and remove buttons: bound
        // to not read-only when present, removed otherwise.
        if (attributesList.contains(AssetEditPaneAttributeEnum.ADD_CHILD_BUTTON)) {
            log.debug("adding attribute btnAddChild");
            btnAddChild.visibleProperty().bind(readOnly.not());
        } else {
            buttonPane.getChildren().remove(btnAddChild);
        }
        if (attributesList.contains(AssetEditPaneAttributeEnum.REMOVE_CHILD_BUTTON)) {
            log.debug("adding attribute btnRemoveChild");
            btnRemoveChild.visibleProperty().bind(readOnly.not());
        } else {
            buttonPane.getChildren().remove(btnRemoveChild);
        }
        // The delivery-first listener is attached only when the checkbox is kept.
        if (attributesList.contains(AssetEditPaneAttributeEnum.CARTRIDGES_DELIVERY_FIRST_CHECKBOX)) {
            log.debug("adding attribute chkDeliveryFirst");
            initDeliveryFirstChangeListener();
        } else {
            gridPane.getChildren().remove(chkDeliveryFirst);
        }
    }

    @Override
    protected final void initializeAssetItemListView() {
        // The list view holds a reference to this pane and is capped at 210 pixels high.
        assetItemListView = new MilkingAssetListView(this);
        assetItemListView.setMaxHeight(210);
    }

    @SuppressWarnings("UnnecessarilyFullyQualified")
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // Recorded after super.initialize so the hidden listener below restores the heights from
        // the loaded FXML.
        originalHeightValues = new DimensionValues(getMinHeight(), getPrefHeight(), getMaxHeight());

        // The label gets a hint tooltip; double-clicking it opens the inline editor in
        // handleComponentNameMouseClick.
        lblComponentName.setTooltip(new Tooltip(rb.getString("milkingAssetEditPane.hint.enterComponentName")));

        // An unset exclude flag becomes true before any control reads it.
        if (assetModel.getExcludeSubSystemCheckBox() == null) {
            assetModel.setExcludeSubSystemCheckBox(true);
        }
        // Label changes are stored as the component name only when not set programmatically; the
        // inline editor commits names this way, and updateComponentName raises the flag so its
        // placeholder never becomes the name.
        weak.addChangeListener(lblComponentName.textProperty(), (observableValue, oldValue, newValue) -> {
            if (valuesSetProgrammatically) {
                return;
            }
            assetModel.setComponentName(newValue);
        });
        // Each typed count is checked against a number format and, if valid, stored in the model
        // at once.
        weak.addChangeListener(countTextProperty(), new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldText, String newText) {
                if (!textSetProgrammatically && newText != null) {
                    // enforce format for pcs / tubes
                    if (!StringUtils.isEmpty(newText) && !newText.matches("([0-9]+\\.[0-9]*)|([0-9]*\\.[0-9]+)|([0-9]+\\,[0-9]*)|([0-9]*\\,[0-9]+)|([0-9]+)")) {
                        textSetProgrammatically = true;
                        setCountText(oldText);
                        textSetProgrammatically = false;
                    } else if (!StringUtils.isEmpty(getCountText())) {
                        BigDecimal newValue = StringUtils.parseBigDecimal(getCountText());

                        // The oil pane's shown consumption depends on pump quantities, so it is
                        // recomputed after each valid count.
                        MilkingAssetEditPane oilEditPane =
                                parentSubsystemsTab.findAssetEditPane("Consumable Type Vacuum Pump Oil");
                        if (newValue != null) {
                            assetModel.setQuantity(newValue);
                            if (oilEditPane != null) {
                                showOilConsumption(oilEditPane);
                            }
                            // Dependent child counts are refreshed unless a load set the flag
                            // false; then this one refresh is skipped and the flag set back to
                            // true.
                            if (refreshCountsForDependencyChildren) {
                                parentSubsystemsTab.refreshDefaultCountsForDependencyChildren(assetModel);
                                if (oldText != null && oldText.isEmpty()) {
                                    refreshCountsForDependencyChildren = true;
                                }
                            } else {
                                refreshCountsForDependencyChildren = true;
                            }
                        }
                    }
                }
            }
        });
        // On focus loss the count is stored again and empty text clears the quantity; dependants
        // are refreshed except in vacuum pump panes.
        weak.addChangeListener(countField.focusedProperty(), (observableValue, oldValue, newValue) -> {
            if (!newValue) {
                if (!StringUtils.isEmpty(getCountText())) {
                    BigDecimal parsedValue = StringUtils.parseBigDecimal(getCountText());
                    MilkingAssetEditPane oilEditPane =
                            parentSubsystemsTab.findAssetEditPane("Consumable Type Vacuum Pump Oil");
                    if (parsedValue != null) {
                        assetModel.setQuantity(parsedValue);
                        if (oilEditPane != null) {
                            showOilConsumption(oilEditPane);
                        }
                    }
                } else {
                    assetModel.setQuantity(null);
                }
                if (isRefreshCountsForDependencyChildren()) {
                    parentSubsystemsTab.refreshDefaultCountsForDependencyChildren(assetModel);
                }
            }
        });
        weak.addChangeListener(excludeSubSystemCheckBox.selectedProperty(), (observableValue, oldValue, newValue) -> {
            assetModel.setExcludeSubSystemCheckBox(newValue);
        });
        // Only user selections are handled; programmatic selections raise
        // valuesSetProgrammatically first.
        weak.addChangeListener(selectedAssetItemProperty(), (observableValue, oldValue, newValue) -> {
            if (valuesSetProgrammatically) {
                return;
            }

            log.debug("in selectedAssetItemProperty() changeListener assetItem={}, assetModel={}", newValue,
                    assetModel);
            SubsystemModel subsystem = assetModel.getSubsystem();
            // Subsystem-specific follow-up: a vacuum pump updates the oil pane, a claw or shell
            // shows or hides the cartridge-related panes, and Pure Cup Flush recomputes its
            // disabled VMS links.
            if (subsystem != null) {
                if (Utils.isInstanceKeyFound("Subsystem Vacuum Pump", subsystem.getId())) {
                    MilkingAssetEditPane oilEditPane =
                            parentSubsystemsTab.findAssetEditPane("Consumable Type Vacuum Pump Oil");
                    if (oilEditPane != null) {
                        showOilConsumption(oilEditPane);
                    }
                } else if (Utils.isInstanceKeyFound("Subsystem Claw", subsystem.getId())
                        || Utils.isInstanceKeyFound("Subsystem Shell", subsystem.getId())) {
                    toggleCartridgeFunctionality();
                } else if (Utils.isInstanceKeyFound("Subsystem Pure Cup Flush", subsystem.getId())) {
                    updateDisabledVmsInstances();
                }
            }

            // Oil panes recompute their own consumption too, and the section refreshes its
            // multi-row layout.
            defineOilConsumption();
            if (section != null) {
                section.refreshMultiSection();
            }

            // A new item refreshes the sibling compatibility lists, may auto-link a single VMS
            // instance and, for a changed short milk tube, sets the default count; clearing the
            // item empties the counts and detaches VMS links through beforeRemoveAsset.
            if (newValue != null) {
                log.debug("Refreshing compatibilities for asset: {}", assetModel);
                parentSubsystemsTab.refreshCompatibilityLists(assetModel);
                if (serviceLink) {
                    connectServiceLink();
                }
                if (isCountFieldModify(oldValue, newValue)) {
                    countField.setText(StringUtils.convertBigDecimal(AsqConstants.SHORT_MILK_TUBES_PER_MILKING_UNIT_DEFAULT));
                }
            } else {
                countField.setText("");
                assetModel.setQuantity(null);
                assetModel.setConsumableQuantity(null);
                beforeRemoveAsset();
            }
            // The exclude checkbox is evaluated again, since the selection may have changed the
            // asset's VMS links.
            VmsInstanceModel vmsInstance = getVmsInstance();

            if (vmsInstance != null && vmsInstance.isSupportContract()) {
                setVisibleAndValueForExcludeSubSystemCheckBox(vmsInstance);
            }
            assetItemListView.refreshListCells();
        });
        // On focus loss an unparsable date brings back the text of the last valid date, empty text
        // clears the date, and a valid date is stored; textSetProgrammatically stops the text
        // updates from re-entering this listener.
        weak.addChangeListener(firstDeliveryDateField.focusedProperty(), (observableValue, oldValue, newValue) -> {
            if (!newValue) {
                if (textSetProgrammatically) {
                    return;
                }
                textSetProgrammatically = true;

                if (!StringUtils.isEmpty(getFirstDeliveryDateText())) {
                    LocalDate parsedDate = ExtendedStringUtils.parseLocalDate(getFirstDeliveryDateText());
                    if (parsedDate == null) {
                        setFirstDeliveryDateText(ExtendedStringUtils.convertDate(TemporalUtils.asDate(getFirstDeliveryDate())));
                    } else {
                        setFirstDeliveryDate(parsedDate);
                    }
                } else {
                    setFirstDeliveryDate(null);
                }

                textSetProgrammatically = false;
            }
        });
        // Hiding collapses minimum, preferred and maximum height to 0 so the pane takes no space;
        // showing restores the recorded heights.
        weak.addChangeListener(hiddenProperty(), (observableValue, oldValue, newValue) -> {
            if (newValue) {
                setVisible(false);
                setMinHeight(0D);
                setPrefHeight(0D);
                setMaxHeight(0D);
            } else {
                setVisible(true);
                setMinHeight(originalHeightValues.getMinumumValue());
                setPrefHeight(originalHeightValues.getPreferredValue());
                setMaxHeight(originalHeightValues.getMaximumValue());
            }
        });
    }

    /**
     * True only for short milk tube consumable panes whose new item differs from the old one; when
     * oldValue is null the result is true, because newValue is never null where this is called.
     */
    private boolean isCountFieldModify(AssetItem oldValue, AssetItem newValue) {
        ConsumableType consumableType = assetModel.getConsumableType();
        return consumableType != null && Utils.isInstanceKeyFound("Consumable Type Short Milk Tube",
                consumableType.getConsumableTypeId()) && !newValue.equals(oldValue);
    }

    /**
     * Hiding first clears the target pane's asset through removeAsset, so a hidden pane keeps no
     * selection; showing leaves its data as it was.
     */
    private void findAndToggleConsumableHidden(String consumableType, boolean replacementKit, boolean hidden) {
        MilkingAssetEditPane consumableEditPane =
                parentSubsystemsTab.findAssetEditPane(consumableType, false, replacementKit);
        if (consumableEditPane != null) {
            if (hidden) {
                consumableEditPane.removeAsset();
            }
            parentSubsystemsTab.toggleAssetEditPaneHidden(consumableType, false, replacementKit, hidden);
        }
    }

    /**
     * Acts only for claw and shell panes, because getSelectedClawOrShellComponent is empty for
     * every other subsystem.
     */
    private void toggleCartridgeFunctionality() {
        Optional<Component> selectedComponentOptional = getSelectedClawOrShellComponent();
        if (selectedComponentOptional.isPresent()) {
            MilkingAssetEditPane smtEditPane =
                    parentSubsystemsTab.findAssetEditPane("Consumable Type Short Milk Tube", false, false);
            AssetModel selectedSmtAssetModel = smtEditPane.getAssetModel();

            Component selectedComponent = selectedComponentOptional.get();
            boolean useCartridges = selectedComponent.isUseCartridges();

            // A cartridge component hides the liner pane; the plain cartridge pane follows
            // hideCartridgeConsumable, and the kit cartridge pane shows only when the tab uses the
            // cartridge short milk tube kit. A component without cartridges hides both cartridge
            // panes and shows the liner.
            if (useCartridges) {
                findAndToggleConsumableHidden("Consumable Type Cartridge", false, hideCartridgeConsumable(selectedSmtAssetModel));
                findAndToggleConsumableHidden("Consumable Type Cartridge", true, !parentSubsystemsTab.getUseCartridgeSmtKit());

                findAndToggleConsumableHidden("Consumable Type Liner", false, true);
            } else {
                findAndToggleConsumableHidden("Consumable Type Cartridge", false, true);
                findAndToggleConsumableHidden("Consumable Type Cartridge", true, true);

                findAndToggleConsumableHidden("Consumable Type Liner", false, false);
            }

            // The short milk tube pane is hidden only when the component has no cartridges, no
            // short milk tube consumable is chosen and the component isn't goat compatible; a
            // cartridge component always keeps it shown.
            boolean smtHidden = !useCartridges && !isAssetConsumableSelected(selectedSmtAssetModel)
                    && !isGoatCompatible(selectedComponent.getComponentId());
            findAndToggleConsumableHidden("Consumable Type Short Milk Tube", false, smtHidden);

            // Pane visibility changed, so the parent tab recalculates the workspace height.
            parentSubsystemsTab.adjustWorkspaceHeight();
        }
    }

    private boolean isAssetConsumableSelected(AssetModel assetModel) {
        return assetModel != null && assetModel.getConsumable() != null;
    }

    /**
     * Linear scan of the cached pairs; it stops at the first pair with this component id and the
     * goat animal type.
     */
    private boolean isGoatCompatible(Long selectedComponentId) {
        boolean goatCompatible = false;
        for (ComponentAnimalType componentAnimalType : componentAnimalTypes) {
            if (componentAnimalType.getComponentId().equals(selectedComponentId)
                    && Utils.isInstanceKeyFound("Animal Type Goat", componentAnimalType.getAnimalTypeId())) {
                goatCompatible = true;
                break;
            }
        }
        return goatCompatible;
    }

    /**
     * Empty unless this pane belongs to the shell or claw subsystem; a shell component with
     * consumable compatibility for this ordinal wins over the claw component.
     */
    private Optional<Component> getSelectedClawOrShellComponent() {
        Long subsystemId = assetModel.getSubsystem().getId();

        if (!Utils.isInstanceKeyFound("Subsystem Shell", subsystemId)
                && !Utils.isInstanceKeyFound("Subsystem Claw", subsystemId)) {
            return Optional.empty();
        }

        Optional<Component> selectedClawComponentOptional = parentSubsystemsTab.getMilkingComponentInGroupClusterBySubsystem(assetOrdnum,
                "Subsystem Claw");
        Optional<Component> selectedShellComponentOptional =
                parentSubsystemsTab.getShellComponentWithConsumableCompatibility(assetModel.getSubsystem(),
                        assetOrdnum);
        return selectedShellComponentOptional.isPresent() ? selectedShellComponentOptional :
                selectedClawComponentOptional;
    }

    /**
     * False for a null asset or when a compatible shell component exists; otherwise the plain
     * cartridge is hidden below the yearly threshold, compared as an int, so 4000 hides it and
     * 6000 keeps it.
     */
    private boolean hideCartridgeConsumable(AssetModel asset) {
        if (asset == null) {
            return false;
        }
        Optional<Component> selectedShellComponentOptional =
                parentSubsystemsTab.getShellComponentWithConsumableCompatibility(assetModel.getSubsystem(),
                        assetOrdnum);
        if (selectedShellComponentOptional.isPresent()) {
            return false;
        }
        MilkingQuotation milkingQuotation = (MilkingQuotation) asset.getQuotation();
        return milkingQuotation.getMilkingUnitPerYear().intValue() < MILKING_PER_YEAR_THRESHOLD;
    }

    @Override
    public void load() {
        // Type 1 loads compatible components and type 2 compatible consumables; any other type
        // loads nothing but still registers the completion listener.
        if (assetModel != null) {
            switch (assetModel.getAssetType()) {
                case 1: // component
                    loadAndProcessComponents();
                    break;
                case 2: // consumable
                    loadAndProcessConsumables();
                    break;
                default:
                    break;
            }
        }
        // Created once and reused; on the first completed signal it unregisters itself and runs
        // fillDetails through PlatformHelper.run, so the controls are filled only after the
        // executor reports its work done.
        if (dataLoadedListener == null) {
            dataLoadedListener = (ov, oldValue, newValue) -> {
                log.debug("workCompletedProperty {}->{}", oldValue, newValue);
                if (newValue) {
                    DatabaseExecutor.getInstance().unregisterWorkCompletedListener(dataLoadedListener);
                    PlatformHelper.run(this::fillDetails, true);
                }
            };
        }
        DatabaseExecutor.getInstance().registerWorkCompletedListener(dataLoadedListener);
    }

    /**
     * The success handler stores the loaded components in the model's compatible list, which
     * fillComponentAsset reads later.
     */
    private void loadAndProcessComponents() {
        LoadAssetComponentsTask loadAssetComponentsTask = new LoadAssetComponentsTask();
        loadAssetComponentsTask.setAssetCriteria(assetModel);

        EventHandler<WorkerStateEvent> successEventHandler = event -> {
            List<Component> componentList = loadAssetComponentsTask.getValue();
            log.debug("Getting component list. {} component(s) found", componentList.size());
            assetModel.prepareComponentCompatibleList(componentList);
        };

        DatabaseExecutor.getInstance().submitDbTask(loadAssetComponentsTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Same flow as loadAndProcessComponents, but for consumables and the model's consumable
     * compatible list.
     */
    private void loadAndProcessConsumables() {
        LoadAssetConsumablesTask loadAssetConsumablesTask = new LoadAssetConsumablesTask();
        loadAssetConsumablesTask.setAssetCriteria(assetModel);
        EventHandler<WorkerStateEvent> successEventHandler = event -> {
            List<Consumable> consumableList = loadAssetConsumablesTask.getValue();
            log.debug("Getting consumable list. {} consumable(s) found", consumableList.size());
            assetModel.prepareConsumableCompatibleList(consumableList);
        };

        DatabaseExecutor.getInstance().submitDbTask(loadAssetConsumablesTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fillDetails() {
        // List listeners stay off while the controls are filled, so selection changes aren't
        // treated as user edits; the read-only state also disables the whole pane.
        assetItemListView.disableListeners();
        setDisable(readOnly.getValue());
        if (assetModel != null) {
            switch (assetModel.getAssetType()) {
                case 1: // component
                    fillComponentAsset();
                    // Cartridge visibility is recomputed once the executor next reports completed
                    // work.
                    initToggleCartridgeFunctionalityListener();
                    break;
                case 2: // consumable
                    fillConsumableAsset();
                    break;
                default:
                    break;
            }
        }
        assetItemListView.enableListeners();
        // After filling: the base asset is updated, liner counts are bound to the claw, and oil
        // panes recompute their consumption.
        updateBaseAsset();
        disableAndCalculateCount();
        defineOilConsumption();
    }

    @SuppressWarnings("unchecked")
    protected void fillComponentAsset() {
        ObservableList<AssetItem> compatibleComponents;

        // A missing item list gives an empty choice list instead of failing.
        if (assetModel.getAssetItemList() == null) {
            compatibleComponents = FXCollections.observableArrayList();
        } else {
            compatibleComponents =
                    FXCollections.observableArrayList(assetModel.getAssetItemList().getCompatibleAssetItems());
        }

        setAssetItems(compatibleComponents);
        // The flag is set before the text is written, so a vacuum pump pane's loaded count skips
        // the dependency refresh once; the quantity is formatted with 0 as convertBigDecimal's
        // second argument.
        if (assetModel.getQuantity() != null) {
            refreshCountsForDependencyChildren = isRefreshCountsForDependencyChildren();
            countField.setText(StringUtils.convertBigDecimal(assetModel.getQuantity(), 0));
        } else {
            countField.setText("");
        }
        excludeSubSystemCheckBox.setSelected(assetModel.getExcludeSubSystemCheckBox() != null &&
                assetModel.getExcludeSubSystemCheckBox());

        if (assetModel.getSupplementaryQuantity() != null) {
            // The supplementary quantity is formatted with 3 as the second argument and left empty
            // when unset.
            supplementaryCountField.setText(StringUtils.convertBigDecimal(assetModel.getSupplementaryQuantity(), 3));
        } else {
            supplementaryCountField.setText("");
        }
        imgWarn.setVisible(false);

        SubsystemModel subsystem = assetModel.getSubsystem();
        // An incompatible subsystem shows the warning icon with the subsystem warning and marks
        // the pane incompatible, which disables later compatibility checks.
        if (!subsystem.isCompatible()) {
            isCompatible = false;
            AsqTooltipControl.setTooltip(imgWarn, resourceBundle.getString("AssetEditPane.warning.subsystem"));
            imgWarn.setVisible(true);
        }
        // Selecting under valuesSetProgrammatically keeps the selection listener and the default
        // count writes from firing for loaded data.
        valuesSetProgrammatically = true;
        selectAssetItem(assetModel.getComponent());
        valuesSetProgrammatically = false;

        setInstallationDate(assetModel.getQuotation().getDefaultInstallationDate());

        Long subSystemId = assetModel.getSubsystem().getId();
        Long groupId = assetModel.getGroup().getId();

        // Service link panes list all quotation VMS instances and preselect the ones already
        // linked to this asset.
        if (serviceLink) {
            QuotationModel quotation = assetModel.getQuotation();
            ObservableList<VmsInstanceModel> vmsInstances =
                    FXCollections.observableArrayList(quotation.getVmsInstances());
            ObservableList<VmsInstanceModel> selectedVmsInstances =
                    FXCollections.observableArrayList(assetModel.getVmsInstances());
            multiServiceLink.setItems(vmsInstances);
            for (VmsInstanceModel vmsInstanceModel : selectedVmsInstances) {
                multiServiceLink.getSelectionModel().select(vmsInstanceModel);
            }

            updateDisabledVmsInstances();
            multiServiceLink.setOnMultiChoiceClick(event -> {
                log.debug("handle onClickAction of multiServiceLink");

                // Only multi-check click events are expected from this control; any other event
                // type fails at once.
                if (!(event instanceof AsqMultiCheckClickEvent)) {
                    throw new AssertionError("Unexpected type: " + event);
                }
                @SuppressWarnings("unchecked")
                AsqMultiCheckClickEvent<VmsInstanceModel> clickEvent = (AsqMultiCheckClickEvent<VmsInstanceModel>) event;

                VmsInstanceModel vmsInstance = clickEvent.getObject();
                // Checking links the instance to this asset and its third-level linked assets, and
                // a premium instance shows the exclude checkbox already selected. Unchecking hides
                // the checkbox and removes the instance from the asset and from the same linked
                // assets.
                if (clickEvent.getChecked()) {
                    checkVmsInstance(vmsInstance);
                    if (vmsInstance.isPremiumContract()) {
                        excludeSubSystemCheckBox.setVisible(true);
                        excludeSubSystemCheckBox.setSelected(true);
                    }
                } else {
                    excludeSubSystemCheckBox.setVisible(false);
                    assetModel.removeVmsInstance(vmsInstance);
                    List<Long> thirdLevelServiceLinks = ServiceLinkMapping.getInstance()
                            .getThirdLevelServiceLinks(subSystemId);

                    if (!CollectionUtils.isEmpty(thirdLevelServiceLinks)) {
                        for (Long linkedSubSystemId : thirdLevelServiceLinks) {
                            AssetModel linkedAsset = quotation.findComponentAsset(groupId, linkedSubSystemId,
                                    assetOrdnum);
                            if (linkedAsset != null) {
                                linkedAsset.removeVmsInstance(vmsInstance);
                            }
                        }
                    }
                }
                // This pane's disabled items are recomputed, and for Pure Cup Flush those of the
                // sibling panes as well.
                updateDisabledVmsInstances();
                updateOtherComponents();
            });

            // Service link validation reads the model directly, so it sees the links the click
            // handler just changed.
            validator.addServiceLinkValidation(multiServiceLink, assetModel,
                    resourceBundle.getString("common.error.inputInvalid"), resourceBundle);

        } else {
            // Panes without service links copy the links of the parent subsystem's asset in the
            // same group and ordinal: when the two lists differ, all own links are removed and the
            // parent's are added.
            Long parentSubSystemId = ServiceLinkMapping.getInstance().getReverseThirdLevelServiceLink(subSystemId);
            if (parentSubSystemId != null) {
                QuotationModel quotation = assetModel.getQuotation();
                AssetModel linkedAsset = quotation.findComponentAsset(groupId, parentSubSystemId, assetOrdnum);
                if (linkedAsset != null) {
                    if (!CollectionUtils.areListsEqual(assetModel.getVmsInstances(), linkedAsset.getVmsInstances())) {
                        if (!CollectionUtils.isEmpty(assetModel.getVmsInstances())) {
                            for (VmsInstanceModel vmsInstance : assetModel.getVmsInstances()) {
                                assetModel.removeVmsInstance(vmsInstance);
                            }
                        }
                        if (!CollectionUtils.isEmpty(linkedAsset.getVmsInstances())) {
                            for (VmsInstanceModel vmsInstance : linkedAsset.getVmsInstances()) {
                                assetModel.addVmsInstance(vmsInstance);
                            }
                        }
                    }
                }
            }
        }
        // Shows the stored name, or the placeholder when it is empty.
        updateComponentName(assetModel.getComponentName());
    }

    /**
     * Removing before adding keeps a single entry for the instance on this asset and on each
     * third-level linked asset with the same group and ordinal.
     */
    private void checkVmsInstance(VmsInstanceModel vmsInstance) {
        QuotationModel quotation = assetModel.getQuotation();
        Long subSystemId = assetModel.getSubsystem().getId();
        Long groupId = assetModel.getGroup().getId();
        assetModel.removeVmsInstance(vmsInstance);
        assetModel.addVmsInstance(vmsInstance);
        List<Long> thirdLevelServiceLinks = ServiceLinkMapping.getInstance().getThirdLevelServiceLinks(
                subSystemId);
        if (!CollectionUtils.isEmpty(thirdLevelServiceLinks)) {
            for (Long linkedSubSystemId : thirdLevelServiceLinks) {
                AssetModel linkedAsset = quotation.findComponentAsset(groupId, linkedSubSystemId,
                        assetOrdnum);
                if (linkedAsset != null) {
                    linkedAsset.removeVmsInstance(vmsInstance);
                    linkedAsset.addVmsInstance(vmsInstance);
                }
            }
        }
    }

    /**
     * Outside Pure Cup Flush and Large Herd Milk Transport, support contract instances exclude the
     * rest: with A and B under support and C without, selecting A disables B and C, while
     * selecting C disables A and B. Nothing is disabled when nothing is selected or no instance
     * has a support contract.
     */
    private ObservableList<VmsInstanceModel> calculateDisabledItems() {
        ObservableList<VmsInstanceModel> selectedItems = multiServiceLink.getSelectionModel().getSelectedItems();
        ObservableList<VmsInstanceModel> allItems = multiServiceLink.getItems();
        ObservableList<VmsInstanceModel> disabledItems = FXCollections.observableArrayList();

        if (!Utils.isInstanceKeyFound("Subsystem Pure Cup Flush", assetModel.getSubsystem().getId()) &&
                !Utils.isInstanceKeyFound("Subsystem Large Herd Milk Transport", assetModel.getSubsystem().getId())) {
            if (!CollectionUtils.isEmpty(selectedItems)) {
                boolean hasVms2 = VmsUtils.hasAtLeastOneSupportContract(allItems);
                boolean vms2Selected = VmsUtils.hasAtLeastOneSupportContract(selectedItems);

                if (hasVms2) {
                    if (vms2Selected) {
                        disabledItems.setAll(allItems);

                        for (VmsInstanceModel item : selectedItems) {
                            disabledItems.remove(item);
                        }
                    } else {
                        for (VmsInstanceModel item : allItems) {
                            if (item.isSupportContract()) {
                                disabledItems.add(item);
                            }
                        }
                    }
                }
            }
        } else {
            // Pure Cup Flush and Large Herd Milk Transport instead disable the instances other
            // panes of the same subsystem already use, plus all unselected items once the cap is
            // reached.
            int vmsMaxLinks = PURE_CUP_FLUSH_MAX_VMS_LINKS;
            if (Utils.isInstanceKeyFound("Subsystem Large Herd Milk Transport", assetModel.getSubsystem().getId())) {
                vmsMaxLinks = LHMT_MAX_VMS_LINKS;
            }
            disabledItems.addAll(getAlreadySelectedVmsInstances());
            disabledItems.addAll(getAlreadyDisabledVmsLinks(allItems, selectedItems, vmsMaxLinks));
        }
        return disabledItems;
    }

    /**
     * Unselected items are returned only when the selection size equals the cap exactly: 4 of 6
     * selected on Pure Cup Flush disables the other 2, while 3 selected disables none.
     */
    private ObservableList<VmsInstanceModel> getAlreadyDisabledVmsLinks(ObservableList<VmsInstanceModel> allItems,
                                                                        ObservableList<VmsInstanceModel> selectedItems,
                                                                        int maxVmsLinks) {
        ObservableList<VmsInstanceModel> alreadyDisabledItems = FXCollections.observableArrayList();
        if (selectedItems.size() == maxVmsLinks) {
            alreadyDisabledItems.addAll(getAlreadyDisabledItems(allItems, selectedItems));
        }
        return alreadyDisabledItems;
    }

    /**
     * Keeps the items of allItems that are not in selectedItems, compared by contains.
     */
    private List<VmsInstanceModel> getAlreadyDisabledItems(List<VmsInstanceModel> allItems,
                                                           List<VmsInstanceModel> selectedItems) {
        return allItems.stream().filter(vmsInstanceModel ->
                !isSelectedItem(vmsInstanceModel, selectedItems)).collect(Collectors.toList());
    }

    private boolean isSelectedItem(VmsInstanceModel vmsInstanceModel, List<VmsInstanceModel> selectedItems) {
        return selectedItems.contains(vmsInstanceModel);
    }

    @SuppressWarnings("unchecked")
    private void fillConsumableAsset() {
        ObservableList<AssetItem> compatibleConsumables;
        if (assetModel.getAssetItemList() == null) {
            compatibleConsumables = FXCollections.observableArrayList();
        } else {
            compatibleConsumables = FXCollections.observableArrayList(assetModel.getAssetItemList()
                    .getCompatibleAssetItems());
        }

        // Only active items are offered, but a consumable already stored on the asset stays in the
        // list even if inactive, so the saved choice can still be shown and selected.
        Predicate<AssetItem> activeOnly;
        if (assetModel.getConsumable() != null) {
            activeOnly = d -> Boolean.TRUE.equals(d.getActive()) || d.getId().equals(assetModel
                    .getConsumable().getId());
        } else {
            activeOnly = d -> Boolean.TRUE.equals(d.getActive());
        }
        setAssetItems(compatibleConsumables.filtered(activeOnly));

        // The count is written before the selection, because selectAssetItem may still replace it
        // for some tube types.
        fillCountField();

        Consumable newConsumable = assetModel.getConsumable();
        if (newConsumable != null) {
            valuesSetProgrammatically = true;
            selectAssetItem(newConsumable);
            valuesSetProgrammatically = false;
            // Compatibility is checked only when a stored consumable was selected.
            verifyAssetCompatibility();
        } else {
            selectAssetItem(null);
        }
        // The asset's own installation date wins; otherwise the quotation default is shown.
        if (assetModel.getInstallationDate() != null) {
            setInstallationDate(assetModel.getInstallationDate());
        } else {
            setInstallationDate(assetModel.getQuotation().getDefaultInstallationDate());
        }

        // First delivery date follows the fallback order in the no-argument setFirstDeliveryDate.
        setFirstDeliveryDate();
    }

    /**
     * Writes the chosen item into the model, then syncs the property and the list view;
     * selectAssetItem calls this after updating the texts.
     */
    @Override
    public final void setSelectedAssetItem(AssetItem value) {
        if (value != null) {
            if (value instanceof Component) {
                Component component = (Component) value;
                assetModel.setComponent(component);
                // Count and installation date editability come from the component's flags, and
                // read-only mode disables them in every case.
                countField.setDisable(!component.getCountEditable() || readOnly.getValue());
                imageCalendar.setDisable(!component.getInstallationDateEditable() || readOnly.getValue());
                installationDateField.setDisable(!component.getInstallationDateEditable() || readOnly.getValue());
                multiServiceLink.setDisableControl(readOnly.getValue());
                excludeSubSystemCheckBox.setDisable(readOnly.getValue());
                // Default counts are recalculated on each component change; they are written to
                // the fields only for user-driven selections.
                calculateDefaultCounts(component);
            } else if (value instanceof Consumable) {
                Consumable consumable = (Consumable) value;
                assetModel.setConsumable(consumable);

                // The stored measurement unit becomes the user's preferred analog of the
                // consumable's unit.
                assetModel.setMeasurementUnit(
                        conversionHelper.findMatchingMeasureUnitInPreferences(consumable.getMeasurementUnit()));
            }
        } else {
            // Clearing a component also removes the quotation's visit tasks for this asset;
            // clearing a consumable only nulls it.
            if (Asset.ASSET_TYPE_COMPONENT.equals(assetModel.getAssetType())) {
                assetModel.getQuotation().removeVisitTasksForAsset(assetModel);
                assetModel.setComponent(null);
            } else {
                if (Asset.ASSET_TYPE_CONSUMABLE.equals(assetModel.getAssetType())) {
                    assetModel.setConsumable(null);
                }
            }
        }
        // The property is set first; list listeners are off while the list selects the same value,
        // so the list doesn't echo the change back.
        selectedAssetItem.set(value);
        assetItemListView.disableListeners();
        assetItemListView.getSelectionModel().select(value);
        assetItemListView.enableListeners();
    }

    /**
     * Liner counts aren't typed: the field is disabled and, when a root claw pane exists, bound
     * through weak.stringBindAsDecimalMultiply to the claw's count text with the arguments 3 and
     * 4.
     */
    private void disableAndCalculateCount() {
        if (assetModel.getConsumableType() != null && Utils.isInstanceKeyFound("Consumable Type Liner",
                assetModel.getConsumableType().getConsumableTypeId())) {
            countField.setDisable(true);
            MilkingAssetEditPane clawAssetEditPane = parentSubsystemsTab.findRootAssetEditPane("Subsystem Claw");
            if (clawAssetEditPane != null) {
                weak.stringBindAsDecimalMultiply(countField.textProperty(), clawAssetEditPane.countTextProperty(), 3,
                        4);
            }
        }
    }

    /**
     * Uses the pumps in this group's Vacuum Pump subsystem with a positive consumption. With none,
     * the oil pane's asset is removed; with one, that pump's consumption times 1000 and the unit
     * conversion value is shown without its quantity; with several, each is also multiplied by its
     * quantity and summed. The oil pane stays disabled unless some pump has a positive
     * consumption, and nothing changes when the group has no such subsystem.
     */
    private void showOilConsumption(MilkingAssetEditPane oilEditPane) {
        boolean disable = true;
        int pumpCount = 0;
        int selectedPumpIndex = 0;
        SubsystemModel vacuumPumpSubsystem = assetModel.getQuotation().findSubsystemInGroup("Subsystem Vacuum Pump",
                assetModel.getGroup());
        if (vacuumPumpSubsystem != null) {
            for (AssetModel pumpAsset : vacuumPumpSubsystem.getAssets()) {
                if (pumpAsset.getComponent() != null) {
                    log.debug("Vacuum pump component = {}", pumpAsset.getComponent());
                    BigDecimal consumption = pumpAsset.getComponent().getComponentConsumption();
                    log.debug("Vacuum pump oil consumption in ml/h = {}", consumption);
                    if (consumption != null && consumption.compareTo(BigDecimal.ZERO) > 0) {
                        disable = false;
                        // indexOf gives the last matching pump, which is the only one when
                        // pumpCount ends at 1.
                        selectedPumpIndex = vacuumPumpSubsystem.getAssets().indexOf(pumpAsset);
                        pumpCount++;
                    }
                }
            }

            if (pumpCount == 0) {
                oilEditPane.removeAsset();
            }

            if (pumpCount == 1) {
                AssetModel pumpAsset = vacuumPumpSubsystem.getAssets().get(selectedPumpIndex);
                BigDecimal consumption = pumpAsset.getComponent().getComponentConsumption();
                AssetModel oilAsset = oilEditPane.getAssetModel();
                if (oilAsset.getConsumable() != null) {
                    MeasurementUnit millilitersAnalog = conversionHelper.getMilliLitersAnalog();
                    BigDecimal conversionValue = conversionHelper.getConversionValue(millilitersAnalog,
                            UserSession.getInstance().getVolumeUnit());
                    // For example 0.02 with a conversion value of 1 gives 20, formatted with 2 as
                    // convertBigDecimal's second argument.
                    consumption =
                            consumption.multiply(BigDecimal.valueOf(MILLIS_IN_LITER), MathContext.DECIMAL64)
                                    .multiply(conversionValue, MathContext.DECIMAL64);

                    oilEditPane.txtConsumption.setText(StringUtils.convertBigDecimal(consumption, 2));
                } else {
                    // Without a chosen oil consumable the oil pane is cleared instead.
                    oilEditPane.removeAsset();
                }
            }

            if (pumpCount > 1) {
                BigDecimal totalConsumption = BigDecimal.ZERO;
                for (AssetModel pumpAsset : vacuumPumpSubsystem.getAssets()) {
                    if (pumpAsset.getComponent() != null) {
                        BigDecimal consumption = pumpAsset.getComponent().getComponentConsumption();
                        AssetModel oilAsset = oilEditPane.getAssetModel();
                        if (oilAsset.getConsumable() != null && consumption != null
                                && consumption.compareTo(BigDecimal.ZERO) > 0) {
                            MeasurementUnit millilitersAnalog = conversionHelper.getMilliLitersAnalog();
                            BigDecimal conversionValue =
                                    conversionHelper.getConversionValue(millilitersAnalog,
                                            UserSession.getInstance().getVolumeUnit());
                            // Pumps without a quantity add nothing; 0.01 with quantity 2 plus 0.02
                            // with quantity 1, at conversion value 1, totals 20 plus 20, so 40.
                            BigDecimal quantity = pumpAsset.getQuantity();
                            if (quantity != null) {
                                consumption = consumption.multiply(BigDecimal.valueOf(MILLIS_IN_LITER),
                                        MathContext.DECIMAL64)
                                        .multiply(conversionValue, MathContext.DECIMAL64)
                                        .multiply(quantity, MathContext.DECIMAL64);
                                totalConsumption = totalConsumption.add(consumption, MathContext.DECIMAL64);
                            }
                        }
                    }
                }

                if (totalConsumption.compareTo(BigDecimal.ZERO) > 0) {
                    // Only display if there is anything to display
                    oilEditPane.txtConsumption.setText(StringUtils.convertBigDecimal(totalConsumption, 2));
                }
            }
            // Both containers of the oil pane follow the same disable flag.
            oilEditPane.leftContainer.setDisable(disable);
            oilEditPane.gridPane.setDisable(disable);
        }
    }

    /**
     * Only oil panes act here; they compute their own display from the pumps.
     */
    private void defineOilConsumption() {
        if (assetModel.getConsumableType() != null &&
                Utils.isInstanceKeyFound("Consumable Type Vacuum Pump Oil",
                        assetModel.getConsumableType().getConsumableTypeId())) {
            showOilConsumption(this);
        }
    }

    @Override
    protected void calculateDefaultCounts(Component component) {
        if (!StringUtils.isEmpty(component.getDefaultCountFormula())) {
            BigDecimal defaultCountValue = assetModel.calculateDefaultCount(component);
            if (!valuesSetProgrammatically) {
                countField.setText(StringUtils.convertBigDecimal(defaultCountValue, 3));
            }
        }
        if (Utils.isInstanceKeyFound("Subsystem Plate cooler", assetModel.getSubsystem().getId())) {
            if (!StringUtils.isEmpty(component.getSupplementaryDefaultCountFormula())) {
                BigDecimal supplementaryDefaultCountValue = assetModel.calculateSupplemantaryDefaultCount(component);
                if (!valuesSetProgrammatically) {
                    supplementaryCountField.setText(StringUtils.convertBigDecimal(supplementaryDefaultCountValue, 3));
                }
            }
        }
        if (!valuesSetProgrammatically) {
            parentSubsystemsTab.refreshDefaultCountsForDependencyChildren(assetModel);
        }
    }

    @SuppressWarnings("unchecked")
    protected void verifyAssetCompatibility() {
        // Skipped for panes marked incompatible. With an installed component or consumable, a
        // database task checks compatibility and sets the flag to 1 for compatible or 2 for
        // incompatible; removeAsset resets it to 0. Without an installed item the warning icon is
        // just hidden.
        if (isCompatible) {
            log.debug("calling verifyAssetCompatibility()...");
            if (assetModel.isComponentInstalled() || assetModel.isConsumableInstalled()) {
                VerifyAssetCompatibilityTask verifyAssetCompatibilityTask = new VerifyAssetCompatibilityTask();
                verifyAssetCompatibilityTask.setAssetModelCriteria(assetModel);

                EventHandler<WorkerStateEvent> successEventHandler = new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent t) {
                        boolean incompatible = verifyAssetCompatibilityTask.getValue();
                        List<Long> subsystemIds = verifyAssetCompatibilityTask.getIncompatibleSubsystems();
                        log.debug("Asset {} is incompatible={}", assetModel.getAssetItemName(), incompatible);
                        if (!incompatible) {
                            assetModel.setCompatibleFlag(1);
                        } else {
                            assetModel.setCompatibleFlag(2);
                        }
                        // Control changes go through PlatformHelper.run; subsystem warnings are
                        // added only when incompatible subsystem ids came back, and animal type
                        // warnings only where the user's country enforces animal compatibility.
                        PlatformHelper.run(() -> {
                            log.debug("Will flag {} as incompatible={}", assetModel.getAssetItemName(),
                                    incompatible);
                            if (incompatible && !subsystemIds.isEmpty()) {
                                initImgWarnByIncompatibleSubsystems(subsystemIds);
                            }

                            imgWarn.setVisible(incompatible);
                            if (UserSession.getInstance().getActiveUser().getCountry().isEnforceAnimalCompatibility()) {
                                String incompatibleAnimalType = verifyAssetCompatibilityTask.getIncompatibleAnimalType();
                                if (!StringUtils.isEmpty(incompatibleAnimalType)) {
                                    initImgWarnByIncompatibleAnimalType(incompatibleAnimalType);
                                }
                            }
                        });
                    }
                };
                DatabaseExecutor.getInstance().submitDbTask(verifyAssetCompatibilityTask, successEventHandler);
                DatabaseExecutor.getInstance().executeSubmittedTasks();
            } else {
                if (imgWarn.isVisible()) {
                    imgWarn.setVisible(false);
                }
            }
        }
    }

    /**
     * Switches the item list between filtered and unfiltered, rebuilds the choices and reselects
     * the previous item if it is still listed.
     */
    public void toggleFilterMode() {
        AssetItem newAssetItem = getSelectedAssetItem();
        log.debug("before toggle getSelectedAssetItem()= {}", newAssetItem);
        assetItemListView.disableListeners();
        assetModel.getAssetItemList().setFiltered(!assetModel.getAssetItemList().isFiltered());
        ObservableList<AssetItem> compatibleAssetItems =
                FXCollections.observableArrayList(assetModel.getAssetItemList().getCompatibleAssetItems());

        setAssetItems(compatibleAssetItems);
        assetItemListView.refresh();
        if (newAssetItem != null) {
            for (AssetItem assetItem : compatibleAssetItems) {
                // Matched by id because the rebuilt list may hold other objects; compareTo returns
                // 0 for equal ids.
                if (assetItem.getId().compareTo(newAssetItem.getId()) == 0) {
                    log.debug("Asset item= {}", assetItem);
                    selectAssetItem(assetItem);
                }
            }
        }
        assetItemListView.enableListeners();

        log.debug("after toggle getSelectedComponent()= {}", getSelectedAssetItem());
    }

    @Override
    public void refresh() {
        log.debug("calling refresh()...");
        verifyAssetCompatibility();
    }

    @Override
    public void refreshCompatibilityList() {
        // Rebuilds the choices after compatibility changed elsewhere and checks this asset's
        // compatibility again.
        log.debug("before refresh getSelectedComponent()= {}", getSelectedAssetItem());
        AssetItem newSelectedAssetItem = getSelectedAssetItem();
        assetItemListView.disableListeners();
        ObservableList<AssetItem> compatibleAssetItems =
                FXCollections.observableArrayList(assetModel.getAssetItemList().getCompatibleAssetItems());
        setAssetItems(compatibleAssetItems);
        assetItemListView.refresh();
        if (newSelectedAssetItem != null) {
            // The previous item is searched in the full item list, not only the compatible items,
            // so a choice that became incompatible stays selected; the flag keeps the listeners
            // quiet.
            for (AssetItem assetItem : assetModel.getAssetItemList().getAssetItems()) {
                if (newSelectedAssetItem.getId().compareTo(assetItem.getId()) == 0) {
                    valuesSetProgrammatically = true;
                    selectAssetItem(assetItem);
                    valuesSetProgrammatically = false;
                }
            }
        }
        verifyAssetCompatibility();
        assetItemListView.enableListeners();
        log.debug("after refresh getSelectedComponent()= {}", getSelectedAssetItem());
    }

    @Override
    public void selectAssetItem(AssetItem value) {
        log.debug("In selectAssetItem value= {}", value);
        // Null clears every text and hides the warning and trash icons.
        if (value == null) {
            setAssetItemText("");
            txtArticleNumber.setText("");
            txtUom.setText("");
            txtConsumption.setText("");
            imgWarn.setVisible(false);
            fxAssetItemTrash.setVisible(false);
        } else {
            // - asset item
            setAssetItemText(formatter.format(value));
            // The trash icon is shown for a selected item unless the pane is read-only.
            fxAssetItemTrash.setVisible(!isReadOnly());
            if (value instanceof Consumable) {
                Consumable consumable = (Consumable) value;
                // Vacuum pump oil shows the milliliters analog unit per hour instead of the
                // consumable's own unit.
                if (Utils.isInstanceKeyFound("Consumable Type Vacuum Pump Oil", consumable.getConsumableTypeId())) {
                    // - consumable type 'vacuum pump oil'
                    MeasurementUnit millilitersAnalog = conversionHelper.getMilliLitersAnalog();
                    txtUom.setText(millilitersAnalog.getName() + "/" + resourceBundle.getString("SubsystemConsumableEditPane.label.h"));
                } else {
                    MeasurementUnit measurementUnit = consumable.getMeasurementUnit();
                    // A unit without a translation leaves the unit text empty.
                    if (Utils.isTranslationEmpty(measurementUnit)) {
                        txtUom.setText("");
                    } else {
                        ConsumableType consumableType = assetModel.getConsumableType();
                        Long measurementUnitId = measurementUnit.getMeasurementUnitId();
                        Long consumableTypeId = consumableType.getConsumableTypeId();

                        log.debug("Current Consumable Type ID: {}. Consumable ID: {}. Measurement Unit ID: {}",
                                consumableTypeId, consumable.getConsumableId(), measurementUnitId);

                        // These three flags decide the tube branches below; any other unit falls
                        // through to the general branches.
                        boolean isPieces = Utils.isInstanceKeyFound("Measurement Unit Pieces", measurementUnitId);
                        boolean isCoils = Utils.isInstanceKeyFound("Measurement Unit Coils", measurementUnitId);
                        boolean isMeters = Utils.isInstanceKeyFound("Measurement Unit Meters", measurementUnitId);

                        // Short pulse and additional tubes: pieces get the default count per
                        // milking unit in the preferred pieces unit, while coils or meters clear
                        // the count for user input in the preferred meters unit. If the unit can't
                        // be fetched, both texts are cleared.
                        if ((Utils.isInstanceKeyFound("Consumable Type Short pulse tube", consumableTypeId)
                                || Utils.isInstanceKeyFound("Consumable Type Additional Tube", consumableTypeId))
                                && (isPieces || isCoils || isMeters)) {
                            log.debug("Short Pulse Tubes in pieces or coils.");
                            if (isPieces) {
                                Long measurementUnitPiecesId = Utils.getInstanceId("Measurement Unit Pieces");
                                MeasurementUnit piecesUnit = null;
                                if (measurementUnitPiecesId != null) {
                                    MeasurementUnitService unitService = new MeasurementUnitService();
                                    try {
                                        piecesUnit = unitService.getMeasurementUnit(measurementUnitPiecesId);
                                    } catch (ServiceException e) {
                                        log.error(e.getMessage(), e);
                                    }
                                }
                                if (piecesUnit == null) {
                                    countField.setText("");
                                    txtUom.setText("");
                                } else {
                                    MeasurementUnit usersAnalogForPieces =
                                            conversionHelper.findMatchingMeasureUnitInPreferences(piecesUnit);
                                    log.debug(LOG_MESSAGE_ANALOG_MEASUREMENT_UNIT_IN_PREFERENCES, usersAnalogForPieces.getMeasurementUnitId(), piecesUnit.getMeasurementUnitId());

                                    if (!valuesSetProgrammatically) {
                                        countField.setText(
                                                StringUtils.convertBigDecimal(AsqConstants.SHORT_PULSE_TUBES_PER_MILKING_UNIT_DEFAULT, 3));
                                    }

                                    txtUom.setText(usersAnalogForPieces.getName());
                                }
                            } else {
                                Long measurementUnitMetersId = Utils.getInstanceId("Measurement Unit Meters");
                                MeasurementUnit metersUnit = null;
                                if (measurementUnitMetersId != null) {
                                    MeasurementUnitService unitService = new MeasurementUnitService();
                                    try {
                                        metersUnit = unitService.getMeasurementUnit(measurementUnitMetersId);
                                    } catch (ServiceException exc) {
                                        log.error(exc.getMessage(), exc);
                                    }
                                }
                                if (metersUnit == null) {
                                    countField.setText("");
                                    txtUom.setText("");
                                } else {
                                    MeasurementUnit usersAnalogForMeters =
                                            conversionHelper.findMatchingMeasureUnitInPreferences(metersUnit);
                                    log.debug(LOG_MESSAGE_ANALOG_MEASUREMENT_UNIT_IN_PREFERENCES, usersAnalogForMeters.getMeasurementUnitId(), metersUnit.getMeasurementUnitId());
                                    // meter
                                    if (!valuesSetProgrammatically) {
                                        countField.setText("");
                                    }
                                    countField.setDisable(readOnly.getValue());
                                    txtUom.setText(usersAnalogForMeters.getName());
                                }
                            }
                        } else if ((Utils.isInstanceKeyFound("Consumable Type Milk Tube", consumableTypeId)
                                || Utils.isInstanceKeyFound("Consumable Type Twin pulse tube", consumableTypeId)
                                || Utils.isInstanceKeyFound("Consumable Type Additional Tube", consumableTypeId))
                                && (isPieces || isCoils || isMeters)) {
                            // Milk tubes and twin pulse tubes always show meters: pieces turn the
                            // package quantity into the preferred meters unit and lock the field,
                            // while coils or meters leave the count to the user.
                            log.debug("Tubes in pieces or coils. Recalculating to meters.");

                            Long measurementUnitMetersId = Utils.getInstanceId("Measurement Unit Meters");
                            MeasurementUnit metersUnit = null;
                            if (measurementUnitMetersId != null) {
                                MeasurementUnitService unitService = new MeasurementUnitService();
                                try {
                                    metersUnit = unitService.getMeasurementUnit(measurementUnitMetersId);
                                } catch (ServiceException exc) {
                                    log.error(exc.getMessage(), exc);
                                }
                            }
                            if (metersUnit == null) {
                                countField.setText("");
                                txtUom.setText("");
                            } else {
                                MeasurementUnit usersAnalogForMeters =
                                        conversionHelper.findMatchingMeasureUnitInPreferences(metersUnit);
                                log.debug(LOG_MESSAGE_ANALOG_MEASUREMENT_UNIT_IN_PREFERENCES, usersAnalogForMeters.getMeasurementUnitId(), metersUnit.getMeasurementUnitId());

                                if (isPieces) {
                                    // the count value will be consumableQuantityInPackage converted in meteres
                                    countField.setText(StringUtils.convertBigDecimal(conversionHelper.convertValue(
                                            consumable.getConsumableQuantityInPackage(), metersUnit,
                                            usersAnalogForMeters), 3));
                                    // and disable control
                                    countField.setDisable(true);
                                } else {
                                    if (!valuesSetProgrammatically) {
                                        countField.setText(EMPTY_STRING_VALUE);
                                    }
                                    countField.setDisable(readOnly.getValue());
                                }
                                txtUom.setText(usersAnalogForMeters.getName());
                            }
                        } else if (Utils.isInstanceKeyFound("Consumable Type Short Milk Tube", consumableTypeId)) {
                            // Short milk tubes get the default count only in non-voluntary
                            // quotations without a stored quantity; unlike the other branches this
                            // write doesn't check valuesSetProgrammatically.
                            QuotationModel quotation = assetModel.getQuotation();
                            if (!quotation.isVoluntary() && assetModel.getQuantity() == null) {
                                countField.setText(StringUtils.convertBigDecimal(AsqConstants.SHORT_MILK_TUBES_PER_MILKING_UNIT_DEFAULT, 3));
                            }
                            MeasurementUnit matchingMeasureUnitInPreferences =
                                    conversionHelper.findMatchingMeasureUnitInPreferences(measurementUnit);
                            log.debug(LOG_MESSAGE_ANALOG_MEASUREMENT_UNIT_IN_PREFERENCES, matchingMeasureUnitInPreferences.getMeasurementUnitId(), measurementUnitId);
                            txtUom.setText(matchingMeasureUnitInPreferences.getName());
                            countField.setDisable(readOnly.getValue());
                        } else {
                            // Any other consumable shows the preferred analog of its own unit and
                            // an editable count unless read-only.
                            MeasurementUnit matchingMeasureUnitInPreferences =
                                    conversionHelper.findMatchingMeasureUnitInPreferences(measurementUnit);
                            log.debug(LOG_MESSAGE_ANALOG_MEASUREMENT_UNIT_IN_PREFERENCES, matchingMeasureUnitInPreferences.getMeasurementUnitId(), measurementUnitId);
                            txtUom.setText(matchingMeasureUnitInPreferences.getName());
                            countField.setDisable(readOnly.getValue());
                        }
                    }
                }

                // - article number
                txtArticleNumber.setText(consumable.getConsumableArticleNumber());
            }
        }
        // - select asset item (consumable or component)
        setSelectedAssetItem(value);
    }

    @Override
    public void disposeReferences() {
        // Drops the listeners registered through weak and the references to both calendar popups.
        weak.dispose();
        popupDate = null;
        calendarView = null;
        popupDate2 = null;
        calendarView2 = null;
    }

    @Override
    public boolean hasPrices() {
        // False as soon as one part of the component's SFCs has no price or a zero price; a
        // consumable also needs a nonzero price.
        Component component = assetModel.getComponent();
        QuotationModel quotation = assetModel.getQuotation();
        if (component != null) {
            QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
            // -- check the part prices
            for (Sfc sfc : quotationService.getSfcs(component)) {
                if (sfc.hasPart()) {
                    Price price = quotation.getPartPrice(sfc.getPart().getPartId());
                    if (price == null
                            || price.getPriceValue() == null
                            || price.getPriceValue().compareTo(BigDecimal.ZERO) == 0) {
                        return false;
                    }
                }
            }
        }
        Consumable consumable = assetModel.getConsumable();
        if (consumable != null) {
            // -- check the consumable price
            Price price = quotation.getConsumablePrice(consumable.getId());
            return price != null && price.getPriceValue() != null && price.getPriceValue().compareTo(BigDecimal.ZERO) != 0;
        }
        // An asset with neither a component nor a consumable counts as priced.
        return true;
    }

    @Override
    public void beforeRemoveAsset() {
        log.debug("onBefore removing asset {}", assetModel);
        // Every selected VMS instance is removed from this asset and its third-level linked assets
        // before the selection is cleared; Pure Cup Flush siblings then recompute their disabled
        // items.
        if (serviceLink) {

            QuotationModel quotation = assetModel.getQuotation();
            Long subSystemId = assetModel.getSubsystem().getId();
            Long groupId = assetModel.getGroup().getId();
            for (VmsInstanceModel vmsInstance : multiServiceLink.getSelectionModel().getSelectedItems()) {
                assetModel.removeVmsInstance(vmsInstance);

                List<Long> thirdLevelServiceLinks = ServiceLinkMapping.getInstance()
                        .getThirdLevelServiceLinks(subSystemId);

                if (!CollectionUtils.isEmpty(thirdLevelServiceLinks)) {
                    for (Long linkedSubSystemId : thirdLevelServiceLinks) {
                        AssetModel linkedAsset = quotation.findComponentAsset(groupId, linkedSubSystemId,
                                assetOrdnum);
                        if (linkedAsset != null) {
                            linkedAsset.removeVmsInstance(vmsInstance);
                        }
                    }
                }
            }

            multiServiceLink.getSelectionModel().clearSelection();
        }
        updateOtherComponents();
    }

    @Override
    public void removeAsset() {
        // Resets the pane and the model to an empty row: selection cleared through
        // selectAssetItem(null), counts and flags back to zero or null, dates back to quotation
        // defaults, and the name placeholder shown. VMS links are left alone, since
        // beforeRemoveAsset isn't called here.
        log.debug("removing asset {}", assetModel);
        selectAssetItem(null);
        setInstallationDate(assetModel.getQuotation().getDefaultInstallationDate());
        countField.setText("");
        supplementaryCountField.setText("");
        imgWarn.setVisible(false);
        assetModel.setCompatibleFlag(0);
        assetModel.setRequestIntervalFlag(0);
        assetModel.setQuantity(null);
        assetModel.setConsumableQuantity(null);
        assetModel.setSupplementaryQuantity(null);
        assetModel.setExchangeInterval(null);
        assetModel.setMeasurementUnit(null);
        assetModel.setAdditional(false);
        assetModel.setFirstDeliveryDate(assetModel.getQuotation().getDefaultFirstDeliveryDate());
        assetModel.setComponentName(null);
        updateComponentName(null);
    }

    public List<AssetItem> getMilkingAssetItems() {
        // Returns a new list, empty when the pane has no items yet.
        return getAssetItems() != null ? new ArrayList<>(getAssetItems()) : new ArrayList<>();
    }

    @SuppressWarnings("SameParameterValue")
    @FXML
    protected final void handleCalendar2MouseClicked(MouseEvent event) {
        // A disabled calendar icon ignores clicks; otherwise a new popup is built each time before
        // it is shown.
        if (!imageCalendar2.isDisabled()) {
            initializePopupDate();
            showPopupDate2();
        }
    }

    @SuppressWarnings("UnusedParameters")
    @FXML
    protected final void handleBtnOlgClick(MouseEvent event) {
        log.debug("Trying to start OLG application");
        btnOlg.setDisable(true);
        File olgRoot = new File(OLG_ROOT);
        File olgApp = new File(OLG_ROOT, OLG_APP);
        if (olgApp.exists()) {
            User user = UserSession.getInstance().getActiveUser();
            PlatformHelper.run(() -> {
                try {
                    ProcessBuilder pb = new ProcessBuilder("java", "-jar", OLG_APP, user.getUsername(),
                            user.getPassword());
                    pb.directory(olgRoot);
                    pb.start();
                } catch (IOException e) {
                    log.error("Error running OLG application");
                    log.error(e.getMessage(), e);
                }
            }, true);
        } else {
            ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            // When the application jar isn't found, only a warning dialog is shown.
            applicationService.showWarningDialog(resourceBundle.getString("olg.error.missing"));
        }
        btnOlg.setDisable(false);
    }

    @FXML
    protected final void handleComponentNameMouseClick(MouseEvent event) {
        log.debug("handleComponentNameMouseClick()");
        // Only a double click outside read-only mode opens the inline editor over the name label.
        if (event.getClickCount() == 2 && !readOnly.getValue()) {
            final TextField txtEdit = new TextField();
            txtEdit.setText(assetModel.getComponentName());
            txtEdit.getStyleClass().add("asset-component-name");
            GridPane.setHalignment(txtEdit, HPos.LEFT);
            GridPane.setValignment(txtEdit, VPos.CENTER);
            // The margins place the editor over the label's area of the grid cell.
            GridPane.setMargin(txtEdit, new Insets(2, 150, 3, 120));

            txtEdit.setOnKeyReleased(keyEvent -> {
                switch (keyEvent.getCode()) {
                    case ENTER:
                        String componentName = txtEdit.getText();
                        if (componentName.length() > COMPONENT_NAME_MAX_LENGTH) {
                            txtEdit.setText(componentName.substring(0, COMPONENT_NAME_MAX_LENGTH - 1));
                        }
                        // The label is set while valuesSetProgrammatically is false, so its
                        // listener writes the name into the model; updateComponentName then runs
                        // with the flag raised, so its placeholder isn't stored.
                        lblComponentName.setText(txtEdit.getText());
                        valuesSetProgrammatically = true;
                        updateComponentName(txtEdit.getText());
                        valuesSetProgrammatically = false;
                        lblComponentName.setVisible(true);
                        gridPane.getChildren().remove(txtEdit);

                        event.consume();
                        break;
                    case ESCAPE:
                        // Escape closes the editor and keeps the previous name.
                        log.debug("closing without changes");
                        lblComponentName.setVisible(true);
                        gridPane.getChildren().remove(txtEdit);
                        event.consume();
                        break;
                    default:
                        break;
                }
            });
            // Losing focus commits the text the same way Enter does, including the length cut.
            weak.addChangeListener(txtEdit.focusedProperty(), new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
                                    Boolean newValue) {
                    if (!newValue) {
                        String componentName = txtEdit.getText();

                        if (componentName != null && componentName.length() > COMPONENT_NAME_MAX_LENGTH) {
                            componentName = componentName.substring(0, COMPONENT_NAME_MAX_LENGTH - 1);
                            txtEdit.setText(componentName);
                        }

                        lblComponentName.setText(componentName);
                        valuesSetProgrammatically = true;
                        updateComponentName(componentName);
                        valuesSetProgrammatically = false;
                        lblComponentName.setVisible(true);
                        gridPane.getChildren().remove(txtEdit);
                    }
                }
            });
            lblComponentName.setVisible(false);
            // The editor takes the label's column in row 0 and gets the focus, so clicking
            // elsewhere commits it.
            gridPane.add(txtEdit, GridPane.getColumnIndex(lblComponentName), 0);

            txtEdit.requestFocus();
        }
    }

    @Override
    public final List<VmsInstanceModel> getSelectedVmsInstances() {
        // Live selection of the link control, read by sibling panes in
        // getAlreadySelectedVmsInstances.
        return multiServiceLink.getSelectionModel().getSelectedItems();
    }

    @Override
    public String toString() {
        return "MilkingAssetEditPane{" +
                "assetModel=" + assetModel +
                '}';
    }

    private void initializePopupDate() {
        // The calendar is fixed at 210 by 210 in the user's locale; clicking a date cell hides the
        // popup and drops both references, so the next click builds a new one.
        Locale locale = UserSession.getInstance().getActiveLocale().toLocale();
        calendarView2 = new CalendarView(locale);
        calendarView2.setMinSize(210, 210);
        calendarView2.setPrefSize(210, 210);
        calendarView2.setMaxSize(210, 210);
        calendarView2.setEffect(new DropShadow());
        if (getInstallationDate() != null) {
            calendarView2.setSelectedDate(TemporalUtils.asDate(getInstallationDate()));
        }

        calendarView2.setOnDateCellClickAction(event -> {
            popupDate2.hide();
            popupDate2 = null;
            calendarView2 = null;
        });

        // The popup itself is created through PlatformHelper.run; it hides on escape or a click
        // outside.
        PlatformHelper.run(() -> {
            popupDate2 = new Popup();
            popupDate2.setAutoHide(true);
            popupDate2.setAutoFix(false);
            popupDate2.setConsumeAutoHidingEvents(true);
            popupDate2.setHideOnEscape(true);

            popupDate2.getContent().add(calendarView2);
        });
    }

    @SuppressWarnings({"ConstantConditions"})
    private void showPopupDate2() {
        // The popup sits 400 pixels left of and 15 above the pane's bottom-right corner in screen
        // coordinates.
        double windowX = getScene().getWindow().getX();
        double windowY = getScene().getWindow().getY();
        double sceneX = getScene().getX();
        double sceneY = getScene().getY();
        Bounds layoutBounds = localToScene(this.getLayoutBounds());
        double popupX = windowX + sceneX + layoutBounds.getMaxX() + -400;
        double popupY = windowY + sceneY + layoutBounds.getMaxY() + -15;

        // Positions are clamped to keep the calendar on the primary screen: on a 1920 pixel wide
        // screen an x of 1800 becomes 1710.
        if (popupX > Screen.getPrimary().getBounds().getWidth() - calendarView2.getMinWidth()) {
            popupX = Screen.getPrimary().getBounds().getWidth() - calendarView2.getMinWidth();
        }
        if (popupY > Screen.getPrimary().getBounds().getHeight() - calendarView2.getMinHeight()) {
            popupY = Screen.getPrimary().getBounds().getHeight() - calendarView2.getMinHeight();
        }

        popupDate2.setX(popupX);
        popupDate2.setY(popupY);
        popupDate2.show(getScene().getWindow());
        // The shared listener turns the picked date into the first delivery date.
        UiUtils.assignChangeListener(calendarView2.selectedDateProperty(), popupDateListener2);
    }

    public final String getFirstDeliveryDateText() {
        return firstDeliveryDateTextProperty().get();
    }

    public final void setFirstDeliveryDateText(String value) {
        firstDeliveryDateTextProperty().set(value);
    }

    /**
     * The text comes straight from the field; the parsed date lives apart in firstDeliveryDate.
     */
    public final StringProperty firstDeliveryDateTextProperty() {
        return firstDeliveryDateField.textProperty();
    }

    public final LocalDate getFirstDeliveryDate() {
        return firstDeliveryDateProperty().get();
    }

    /**
     * Keeps the property, the field text and the model in step; the focus listener and the popup
     * both go through here.
     */
    public final void setFirstDeliveryDate(LocalDate value) {
        firstDeliveryDateProperty().set(value);
        setFirstDeliveryDateText(ExtendedStringUtils.convertLocalDate(value));
        assetModel.setFirstDeliveryDate(value);
    }

    public final ObjectProperty<LocalDate> firstDeliveryDateProperty() {
        return firstDeliveryDate;
    }

    private void updateComponentName(String name) {
        // The placeholder shown for an empty name must not reach the asset as its name.
        boolean wasSetProgrammatically = valuesSetProgrammatically;
        // The previous flag is saved and restored, so callers that already raised it keep it
        // raised.
        valuesSetProgrammatically = true;
        if (!readOnly.getValue() && StringUtils.isEmpty(name)) {
            lblComponentName.setText(resourceBundle.getString("milkingAssetEditPane.label.enterComponentName"));
        } else {
            lblComponentName.setText(name);
        }
        valuesSetProgrammatically = wasSetProgrammatically;
        // Style classes are replaced each time: the empty style for empty names and the edit style
        // otherwise; in read-only mode an empty name shows no placeholder.
        lblComponentName.getStyleClass().clear();

        if (StringUtils.isEmpty(name)) {
            lblComponentName.getStyleClass().add("service-protocol-comment-empty-text");
        } else {
            lblComponentName.getStyleClass().add("service-protocol-comment-edit-text");
        }
    }

    @Override
    public Set<PricedEntityModel> getItemsWithoutPrice() {
        // Collects each unpriced part of the component's SFCs and the consumable, where a missing
        // price or a zero value counts as unpriced.
        Set<PricedEntityModel> result = new HashSet<>();
        QuotationModel quotation = assetModel.getQuotation();
        Component component = assetModel.getComponent();
        if (component != null) {
            QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
            // -- check the part prices
            for (Sfc sfc : quotationService.getSfcs(component)) {
                if (sfc.hasPart()) {
                    Part part = sfc.getPart();
                    Price price = quotation.getPartPrice(part.getPartId());
                    if (price == null
                            || price.getPriceValue() == null
                            || price.getPriceValue().compareTo(BigDecimal.ZERO) == 0) {
                        PricedEntityModel model = new PricedEntityModel();
                        model.setPricedEntityArticleNumber(part.getPartArticleNumber());
                        model.setTranslation(part.getName());
                        result.add(model);
                    }
                }
            }
        }
        Consumable consumable = assetModel.getConsumable();
        if (consumable != null) {
            // -- check the consumable price
            Price price = quotation.getConsumablePrice(consumable.getId());
            if (price == null
                    || price.getPriceValue() == null
                    || price.getPriceValue().compareTo(BigDecimal.ZERO) == 0) {
                PricedEntityModel model = new PricedEntityModel();
                model.setPricedEntityArticleNumber(consumable.getConsumableArticleNumber());
                model.setTranslation(consumable.getName());
                model.setPricedEntityTypeId(Long.MIN_VALUE); // Consumable price type
                result.add(model);
            }
        }
        return result;
    }

    private void connectServiceLink() {
        QuotationModel quotation = assetModel.getQuotation();
        // Auto-linking happens only in voluntary quotations with exactly one VMS instance and no
        // disabled items: the first item is selected and linked like a user check.
        if (quotation.isVoluntary() && quotation.getVmsInstances().size() == 1) {
            SubsystemModel subsystem = assetModel.getSubsystem();
            if (subsystem != null) {
                if (multiServiceLink.getDisabledItems().isEmpty()) {
                    multiServiceLink.getSelectionModel().select(0);
                    checkVmsInstance(multiServiceLink.getSelectionModel().getSelectedItem());
                }
            }
        }
    }

    public void updateDisabledVmsInstances() {
        // Panes without service links never touch the link control.
        if (serviceLink) {
            multiServiceLink.setDisabledItems(calculateDisabledItems());
        }
    }

    private ObservableList<VmsInstanceModel> getAlreadySelectedVmsInstances() {
        // Walks sibling panes of the same subsystem by index until the tab returns null,
        // collecting links from other ordinals that have an installed component.
        ObservableList<VmsInstanceModel> selectedInstances = FXCollections.observableArrayList();

        Long subsystemId = assetModel.getSubsystem().getId();
        int index = 0;
        while (parentSubsystemsTab.findAssetEditPane(subsystemId, index) != null) {
            MilkingAssetEditPane assetEditPane = parentSubsystemsTab.findAssetEditPane(subsystemId, index);
            if (!assetModel.getAssetOrdnum().equals(assetEditPane.getAssetModel().getAssetOrdnum())
                    && assetEditPane.getAssetModel().isComponentInstalled()
                    && !assetEditPane.getSelectedVmsInstances().isEmpty()) {
                selectedInstances.addAll(assetEditPane.getSelectedVmsInstances());
            }
            index++;
        }

        return selectedInstances;
    }

    private void updateOtherComponents() {
        // Only Pure Cup Flush panes affect each other, so only their siblings recompute; their
        // disabled lists read this pane's selection.
        if (assetModel.getSubsystem() != null) {
            Long subsystemId = assetModel.getSubsystem().getId();

            if (Utils.isInstanceKeyFound("Subsystem Pure Cup Flush", subsystemId)) {
                int index = 0;
                while (parentSubsystemsTab.findAssetEditPane(subsystemId, index) != null) {
                    MilkingAssetEditPane assetEditPane = parentSubsystemsTab.findAssetEditPane(subsystemId, index);
                    if (!assetModel.getAssetOrdnum().equals(assetEditPane.getAssetModel().getAssetOrdnum())) {
                        assetEditPane.updateDisabledVmsInstances();
                    }
                    index++;
                }
            }
        }
    }

    private VmsInstanceModel getVmsInstance() {
        // Looks up the quotation's VMS instance for this asset's ordinal number; null when none is
        // tied to it.
        return assetModel.getQuotation().findVmsInstance(assetModel.getAssetOrdnum());
    }

    private void setVisibleAndValueForExcludeSubSystemCheckBox(VmsInstanceModel vmsInstance) {
        // Premium instances show the checkbox, holding the model's value, while the asset has
        // links; other instances remove it from the grid.
        if (vmsInstance.isPremiumContract()) {
            if (assetModel.getVmsInstances() != null && !assetModel.getVmsInstances().isEmpty()) {
                excludeSubSystemCheckBox.setVisible(true);
                excludeSubSystemCheckBox.setSelected(assetModel.getExcludeSubSystemCheckBox());
            } else {
                //hide check box because vms link list is empty
                excludeSubSystemCheckBox.setVisible(false);
            }
        } else {
            gridPane.getChildren().remove(excludeSubSystemCheckBox);
        }
    }

    private void addInstallationTypeChangeListener() {
        // The first selection, with no old value, is ignored. If first delivery date rules exist,
        // they are replaced by the rules for the new type.
        weak.addChangeListener(parentSubsystemsTab.getComboInstallationType().selectedItemProperty(),
                (ov, oldValue, newValue) -> {
                    if (oldValue == null) {
                        return;
                    }

                    boolean enableToModify = validator.getValidations().stream()
                            .anyMatch(this::constraintFirstDeliveryDateValidator);
                    MilkingQuotation quotation = (MilkingQuotation) assetModel.getQuotation();

                    if (enableToModify) {
                        validator.getValidations().removeIf(this::constraintFirstDeliveryDateValidator);
                        addFirstDeliveryDataValidation(quotation, newValue.getType());
                    }

                    // New installations get the quotation's default first delivery date; every
                    // other type clears it.
                    LocalDate deliveryDate = getDeliveryDate(quotation, newValue.getType());
                    setFirstDeliveryDate(deliveryDate);
                });
    }

    private boolean constraintFirstDeliveryDateValidator(ValidationRequirement validation) {
        // Identifies the validations attached to the first delivery date field.
        return validation.getInputControls().contains(firstDeliveryDateField);
    }

    private LocalDate getDeliveryDate(MilkingQuotation quotation, Integer installationType) {
        if (installationType.equals(InstallationTypeEnum.NEW.getType())) {
            return quotation.getDefaultFirstDeliveryDate();
        }
        return null;
    }

    /**
     * Existing installations need a date before the start date (the VMS start for voluntary
     * quotations, else the contract start), mandatory only once an item is chosen. All other types
     * need a date within the VMS or contract period, outside seasonal downtime for seasonal
     * contracts, and always mandatory.
     */
    private void addFirstDeliveryDataValidation(MilkingQuotation quotation, Integer installationType) {
        String promptText = resourceBundle.getString("assetEditPane.prompt.validation." +
                "firstDeliveryDate");

        if (installationType != null && installationType.equals(InstallationTypeEnum.EXISTING.getType())) {
            LocalDate startDate = quotation.isVoluntary() ?
                    Utils.getVmsContractStartDate(quotation.getVmsInstances()) : quotation.getContractStartDate();
            validator.addLessThenMaxDataValidation(firstDeliveryDateField, startDate,
                    promptText);
            validator.addMandatoryRequirementByAsset(firstDeliveryDateField, txtAssetItem,
                    resourceBundle.getString("contract.validation.supportContractDates"));
        } else {
            if (quotation.isVoluntary()) {
                LocalDate startDate = Utils.getVmsContractStartDate(quotation.getVmsInstances());
                LocalDate endDate = Utils.getVmsContractEndDate(quotation.getVmsInstances());
                validator.addDateRangeValidation(firstDeliveryDateField, startDate, endDate,
                        promptText);
            } else {
                validator.addDateRangeValidation(firstDeliveryDateField, quotation.getContractStartDate(),
                        quotation.getContractEndDate(), promptText);
                if (quotation.isSeasonalMilking()) {
                    validator.addDateNotWithinDowntimeValidation(firstDeliveryDateField, quotation.getContractStartDate(),
                            quotation.getDowntimeFromDate(), quotation.getDowntimeToDate(),
                            quotation.getDowntimeConsumableDeliveryDate(), promptText);
                }
            }
            validator.addMandatoryRequirement(firstDeliveryDateField,
                    resourceBundle.getString("contract.validation.supportContractDates"));
        }
    }

    private boolean isExistingInstallationType() {
        MilkingQuotation milkingQuotation = (MilkingQuotation) assetModel.getQuotation();
        Integer installationType = milkingQuotation.getInstallationType();

        // False when the quotation has no installation type.
        if (installationType == null) {
            return false;
        }

        return milkingQuotation.getInstallationType().equals(InstallationTypeEnum.EXISTING.getType());
    }

    private void setFirstDeliveryDate() {
        // Fallback order: the asset's stored date; none for existing installations; the cartridge
        // date for non-voluntary consumable rows; otherwise the quotation default.
        if (assetModel.getFirstDeliveryDate() != null) {
            setFirstDeliveryDate(assetModel.getFirstDeliveryDate());
        } else if (isExistingInstallationType()) {
            setFirstDeliveryDate(null);
        } else if (!assetModel.getQuotation().isVoluntary() && assetModel.getConsumableType() != null) {
            setFirstDeliveryDate(getCartridgeFirstDeliveryDate());
        } else {
            setFirstDeliveryDate(assetModel.getQuotation().getDefaultFirstDeliveryDate());
        }
    }

    private boolean isRefreshCountsForDependencyChildren() {
        SubsystemModel subsystem = assetModel.getSubsystem();
        if (subsystem != null) {
            // Vacuum pump panes don't refresh dependency children; every other pane, including one
            // with no subsystem, does.
            return !Utils.isInstanceKeyFound("Subsystem Vacuum Pump", subsystem.getId());
        }
        return true;
    }

    private void fillCountField() {
        // An unset quantity shows an empty field.
        String countFieldValue = assetModel.getQuantity() != null ? getCountFieldValue() : EMPTY_STRING_VALUE;
        countField.setText(countFieldValue);
    }

    private String getCountFieldValue() {
        boolean measurementUnitSelected = assetModel.getMeasurementUnit() != null;
        // With a unit set, the quantity is converted into it and the converted value is written
        // back into the model before it is formatted with 3 as the second argument.
        BigDecimal convertedValue = measurementUnitSelected ? conversionHelper.convertValue(assetModel.getQuantity(),
                assetModel.getMeasurementUnit()) : assetModel.getQuantity();

        if (measurementUnitSelected) {
            assetModel.setQuantity(convertedValue);
        }
        return StringUtils.convertBigDecimal(convertedValue, 3);
    }

    private void initToggleCartridgeFunctionalityListener() {
        // One-shot like dataLoadedListener: it unregisters itself and toggles cartridge panes
        // through PlatformHelper.run.
        if (toggleCartridgeFunctionalityListener == null) {
            toggleCartridgeFunctionalityListener = (ov, oldValue, newValue) -> {
                log.debug("workCompletedProperty {}->{}", oldValue, newValue);
                if (newValue) {
                    DatabaseExecutor.getInstance().unregisterWorkCompletedListener(
                            toggleCartridgeFunctionalityListener);
                    PlatformHelper.run(this::toggleCartridgeFunctionality, true);
                }
            };
        }
        DatabaseExecutor.getInstance().registerWorkCompletedListener(toggleCartridgeFunctionalityListener);
    }

    private LocalDate getCartridgeFirstDeliveryDate() {
        MilkingQuotation milkingQuotation = (MilkingQuotation) assetModel.getQuotation();

        // Cartridge entity types use the milking calculator over the contract period with a
        // frequency of 10000 when the replacement kit flag differs from isSwapLogic and 5000 when
        // they match; a kit row with no swap gets 10000, a kit row with swap gets 5000. Other
        // types use the quotation default.
        if (Utils.isInstanceKeyFound("Consumable Entity Type cartridge",
                assetModel.getConsumableType().getConsumableEntityTypeId())) {
            int frequencyMilking = assetModel.getReplacementKit() != isSwapLogic(milkingQuotation) ? 10000 : 5000;
            MilkingCalculator milkingCalculator = milkingQuotation.getMilkingCalculator();
            return milkingCalculator.calculateFirstDeliveryDate(milkingQuotation.getContractStartDate(),
                    milkingQuotation.getContractEndDate(), frequencyMilking);
        }
        return milkingQuotation.getDefaultFirstDeliveryDate();
    }

    private boolean isSwapLogic(MilkingQuotation milkingQuotation) {
        // Unset tab settings count as true, so swap logic holds only when the cartridge kit is
        // used and delivery-first is off.
        boolean useCartridgeSmtKit = parentSubsystemsTab.getUseCartridgeSmtKit() != null ?
                parentSubsystemsTab.getUseCartridgeSmtKit() : true;
        boolean useCartridgeDeliveryFirst = parentSubsystemsTab.getUseCartridgeDeliveryFirst() != null ?
                parentSubsystemsTab.getUseCartridgeDeliveryFirst() : true;
        return useCartridgeSmtKit && !useCartridgeDeliveryFirst;
    }

    public void toggleCheckboxDeliveryFirst(boolean deliveryFirst, boolean updateFirstDeliveryDate) {
        // The flag makes deliveryFirstChangeListener ignore this change, so toggling both panes
        // doesn't start a loop between them.
        valuesSetProgrammatically = true;
        chkDeliveryFirst.setSelected(deliveryFirst);
        if (updateFirstDeliveryDate) {
            setFirstDeliveryDate(getCartridgeFirstDeliveryDate());
        }
        valuesSetProgrammatically = false;
    }

    public void updateFirstDeliveryDate() {
        // Recomputes the cartridge first delivery date from the current tab settings.
        setFirstDeliveryDate(getCartridgeFirstDeliveryDate());
    }

    public void visibleCheckboxDeliveryFirst(boolean visible) {
        chkDeliveryFirst.setVisible(visible);
    }

    private void initDeliveryFirstChangeListener() {
        weak.addChangeListener(chkDeliveryFirst.selectedProperty(), deliveryFirstChangeListener());
    }

    private ChangeListener<Boolean> deliveryFirstChangeListener() {
        // A user toggle is passed to the tab, which updates both cartridge panes of this
        // replacement kit setting.
        return (observable, oldValue, newValue) -> {
            if (isChangedBooleanValue(oldValue, newValue)) {
                parentSubsystemsTab.toggleBothAssetEditPaneCartridgeDeliveryFirst(newValue,
                        assetModel.getReplacementKit());
            }
        };
    }

    private boolean isChangedBooleanValue(Boolean oldValue, Boolean newValue) {
        // Only a real flip between true and false from the user counts; transitions from or to
        // null and programmatic changes return false.
        if (valuesSetProgrammatically) {
            return false;
        }
        return (Boolean.TRUE.equals(oldValue) && Boolean.FALSE.equals(newValue))
                || (Boolean.FALSE.equals(oldValue) && Boolean.TRUE.equals(newValue));
    }

    /**
     * Turns the date picked in the second calendar into the first delivery date through
     * setFirstDeliveryDate.
     */
    private class PopupListener implements ChangeListener<Date> {
        @Override
        public void changed(ObservableValue<? extends Date> ov, Date oldValue, Date newValue) {
            setFirstDeliveryDate(TemporalUtils.asLocalDate(newValue));
        }
    }
}
